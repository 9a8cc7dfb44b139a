package com.cymerio.qassistant

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import org.robolectric.Robolectric

/** An activity showing just this fragment, as a tab host would. */
fun <F : Fragment> host(fragment: F): AppCompatActivity {
    // setup() takes the activity through create, start and resume, so the fragment added next
    // attaches to a live screen.
    val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    // commitNow runs the transaction before returning, so callers can look up the tab's views
    // right away.
    activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment, "tab").commitNow()
    return activity
}

/** The texts of the visible TextViews under a view, in layout order. */
fun View.texts(): List<String> {
    // A hidden view hides its whole subtree, so none of its descendants' texts count.
    if (visibility != View.VISIBLE) return emptyList()
    val own = if (this is TextView && text.isNotEmpty()) listOf(text.toString()) else emptyList()
    if (this !is ViewGroup) return own
    return own + (0 until childCount).flatMap { getChildAt(it).texts() }
}

fun Activity.texts(): List<String> = window.decorView.texts()

/** The visible view showing exactly this text. */
fun View.viewWithText(text: String): View? {
    if (visibility != View.VISIBLE) return null
    if (this is TextView && this.text.toString() == text) return this
    if (this !is ViewGroup) return null
    // Depth first, so the first match in layout order wins; null when no visible view matches.
    return (0 until childCount).asSequence().mapNotNull { getChildAt(it).viewWithText(text) }.firstOrNull()
}
