package com.cymerio.qassistant

import com.cymerio.auth.waitUntil
import com.cymerio.auth.signIn
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.cymerio.auth.app
import com.cymerio.auth.clickRow
import com.cymerio.auth.closeScreens
import com.cymerio.auth.dialogOf
import com.cymerio.auth.freshScreens
import com.cymerio.auth.launch
import com.cymerio.auth.routeIntent
import com.cymerio.auth.startedOf
import com.cymerio.qassistant.ui.level.JoinQianMengActivity
import com.cymerio.qassistant.ui.level.WelcomeJoinActivity
import com.cymerio.qassistant.ui.level.dialog.BeXiaoQianDialogFragment
import com.cymerio.qassistant.ui.level.dialog.NoPassAppraisalDialogFragment
import com.cymerio.qassistant.ui.task.TaskActivity
import com.cymerio.server.AgentEndpoints
import com.cymerio.server.AssistantEndpoints
import com.cymerio.server.StandInServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TasksAndLevelTest {

    private val server = StandInServer.shared()

    @Before
    fun setUp() {
        server.reset()
        freshScreens()
    }

    @After
    fun tearDown() = closeScreens()

    @Test
    fun theTaskCentreShowsTheFirstOpenGrowthTaskAndTheDailyTasks() {
        val uid = signIn(server, "13800000022")
        // Marks growth task 1001 finished for this user, which moves the card on to the following
        // task.
        AgentEndpoints.state(server).finishTask(uid, 1001, 1_700_000_000)
        ARouter.getInstance().build("/app/task").navigation(app)
        // The route only starts the activity; building it from the started intent gives the test a
        // screen to inspect.
        val page = launch<TaskActivity>(startedOf(TaskActivity::class.java)!!)

        // Task 1001 is done: the card shows the next open one, 1002.
        val title = page.findViewById<TextView>(R.id.tv_growing_task_title)
        waitUntil(20_000, "the growth task") { title.text.toString() == "发布一篇女神日志" }
        assertEquals("去完成", page.findViewById<TextView>(R.id.btn_growing_task).text.toString())
        val daily = page.findViewById<RecyclerView>(R.id.rv_daily_task)
        waitUntil(20_000, "the daily tasks") { daily.adapter?.itemCount == 7 }
    }

    @Test
    fun joiningAnAgentBindsItAndOpensTheWelcomeWithItsConsultant() {
        val uid = signIn(server, "13800000023")
        ARouter.getInstance().build("/level/join").navigation(app)
        val page = launch<JoinQianMengActivity>(startedOf(JoinQianMengActivity::class.java)!!)

        val list = page.findViewById<RecyclerView>(R.id.rvQianmengList)
        // The two agents come from the seeded server data; row 0's join button is clicked, and
        // that agent's name and consultant are expected in the welcome extras.
        waitUntil(20_000, "the agents") { list.adapter?.itemCount == 2 }
        list.clickRow(0, R.id.btnJoinQianmeng)
        // The join screen is expected to finish itself once the bind succeeds, so finishing is the
        // signal to look for the welcome intent.
        waitUntil(20_000, "the welcome page") { page.isFinishing }
        val welcome = startedOf(WelcomeJoinActivity::class.java)!!
        assertEquals("星河千盟", welcome.getStringExtra("agent_name"))
        assertEquals("xinghe_wx", welcome.getStringExtra("consult_wx"))
        // The server-side record shows the bind reached the server, not only the next screen.
        assertEquals("星河千盟", AssistantEndpoints.state(server).seller(uid).bindAgentName)
    }

    @Test
    fun theMainScreenInvitesAXiaoqianToJoinAndTellsAFrozenOneUntilWhen() {
        val uid = signIn(server, "13800000024")
        val seller = AssistantEndpoints.state(server).seller(uid)
        // A user who is not yet a seller gets the invitation dialog when the main screen starts.
        seller.seller = false
        val main = launch<MainActivity>(routeIntent("/app/main"))
        waitUntil(20_000, "the invitation") { main.dialogOf(BeXiaoQianDialogFragment::class.java)?.view != null }
        main.dialogOf(BeXiaoQianDialogFragment::class.java)!!.requireView().findViewById<TextView>(R.id.btnBeXiaoQian).performClick()
        waitUntil(what = "the agents page") { startedOf(JoinQianMengActivity::class.java) != null }

        // Frozen with a deadline, the same user instead gets the failed-appraisal dialog, whose
        // tip quotes that deadline.
        seller.frozen = true
        seller.frozenUntil = "2027-01-31"
        val again = launch<MainActivity>(routeIntent("/app/main"))
        waitUntil(20_000, "the failed appraisal") { again.dialogOf(NoPassAppraisalDialogFragment::class.java)?.view != null }
        val tip = again.dialogOf(NoPassAppraisalDialogFragment::class.java)!!.requireView().findViewById<TextView>(R.id.tvFinishTimeTip)
        assertEquals("2027-01-31 前完成提现", tip.text.toString())
    }
}
