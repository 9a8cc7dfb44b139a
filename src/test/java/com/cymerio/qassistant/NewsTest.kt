/*
 * Launches the main activity for a signed-in user and checks the home tab's news bar. Its first
 * two headline slots should show the seeded goods names and earnings, and clicking the previous
 * bar should open the news list route. That list is then laid out by hand to read the sender
 * order. Sign-in happens in setUp, so the test runs as that user.
 */
package com.cymerio.qassistant

import com.cymerio.auth.signIn
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cymerio.auth.app
import com.cymerio.auth.closeScreens
import com.cymerio.auth.freshScreens
import com.cymerio.auth.launch
import com.cymerio.auth.nextStarted
import com.cymerio.auth.routeIntent
import com.cymerio.auth.waitUntil
import com.cymerio.qassistant.news.ui.NewsBarFragment
import com.cymerio.seeding.ui.material.NewMaterialTabMainFragment
import com.cymerio.server.StandInServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The headline ticker on the home tab and the headline list it opens. */
@RunWith(RobolectricTestRunner::class)
class NewsTest {

    private val server = StandInServer.shared()

    @Before
    fun setUp() {
        server.reset()
        freshScreens()
        signIn(server, "13800000023")
    }

    @After
    fun tearDown() = closeScreens()

    @Test
    fun tickerShowsTheHeadlinesAndOpensTheirList() {
        val main = launch<MainActivity>(Intent(app, MainActivity::class.java))
        val home = main.supportFragmentManager.fragments.first { it is NewMaterialTabMainFragment }
        // The bar is a child fragment of the home fragment and may be added after launch, so the
        // test waits for it to exist before reading its view.
        waitUntil(20_000) { home.childFragmentManager.fragments.any { it is NewsBarFragment } }
        val bar = home.childFragmentManager.fragments.first { it is NewsBarFragment }.requireView()
        waitUntil(20_000) { bar.findViewById<TextView>(R.id.goodsNameTv1).text.toString() == "保温杯" }
        assertEquals("赚¥12.5", bar.findViewById<TextView>(R.id.salaryTv1).text.toString())
        assertEquals("帆布包", bar.findViewById<TextView>(R.id.goodsNameTv2).text.toString())
        // Drains the intents started during launch so that the search below only sees what the
        // click starts.
        while (nextStarted() != null) Unit

        bar.findViewById<View>(R.id.previousBar).performClick()
        // Matching on the class name resolved from the route means the test need not name the list
        // activity's class.
        val opened = generateSequence { nextStarted() }.first { it.component?.className == routeIntent("/news/list").component!!.className }
        val list = launch<android.app.Activity>(opened).findViewById<RecyclerView>(R.id.recyclerView)
        // Newest first, then the footer.
        waitUntil(20_000) { list.adapter?.itemCount == 3 }
        // Measuring and laying out the list at a fixed 720 width makes the RecyclerView bind its
        // rows, so getChildAt can reach them.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 720, list.measuredHeight)
        assertEquals(listOf("阿强", "小美"), (0..1).map { list.getChildAt(it).findViewById<TextView>(R.id.senderTv).text.toString() })
    }
}
