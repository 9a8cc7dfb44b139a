/*
 * Checks the dialog queue and the dialog order manager under Robolectric. Two tests add stub
 * dialogs straight to DialogDataSource and drain it with next() until it returns null. The third
 * test shows real fragments through a BaseActivity's manager, advancing the main looper to see
 * which dialog is on screen after each dismissal.
 */
package com.cymerio.achitecture

import android.os.Looper
import androidx.fragment.app.FragmentManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class DialogQueueTest {

    /**
     * A stub holding only id, priority and parent. show and setOnDismiss do nothing, so only the
     * queue's ordering is exercised.
     */
    private class Queued(private val id: Int, private val priority: Int, private val parent: Int = 0) : IPriorityDialog {
        override fun getDialogId() = id
        override fun getParentId() = parent
        override fun getPriority() = priority
        override fun setOnDismiss(callback: OnDialogDismissListener) {}
        override fun show(manager: FragmentManager?) {}
        override fun getDialogTag() = "d$id"
    }

    @Test
    fun queueOrdersByPriorityThenArrivalAndKeepsOneDialogPerId() {
        val source = DialogDataSource()
        source.add(Queued(1, 1))
        source.add(Queued(2, 2))
        source.add(Queued(3, 1))
        source.add(Queued(3, 1))
        // Priority 2 comes before both priority-1 dialogs, which keep their arrival order, and the
        // second id 3 is dropped, giving 2, 1, 3.
        assertEquals(listOf(2, 1, 3), generateSequence { source.next() }.map { it.getDialogId() }.toList())
    }

    @Test
    fun childDialogsQueueOnlyWithTheirParent() {
        val source = DialogDataSource()
        source.add(Queued(5, 1, parent = 4))
        // A child whose parent hasn't been queued leaves nothing to show.
        assertFalse(source.hasNext())
        source.add(Queued(4, 1))
        source.add(Queued(5, 3, parent = 4))
        source.add(Queued(4, 1))
        // Draining yields only 4. Neither child of 4 comes out, and the second 4 is a duplicate.
        assertEquals(listOf(4), generateSequence { source.next() }.map { it.getDialogId() }.toList())
        assertNull(source.next())
    }

    class Shown(private val id: Int, private val priority: Int) : BaseDialogFragment() {
        /**
         * A no-argument constructor, so the fragment framework can recreate the fragment.
         */
        constructor() : this(0, 0)
        override fun getDialogId() = id
        override fun getPriority() = priority
        override fun getDialogTag() = "dialog$id"
    }

    @Test
    fun managerShowsOneDialogAtATimeInQueueOrder() {
        val activity = Robolectric.buildActivity(BaseActivity::class.java).setup().get()
        val manager = activity.getDialogOrderManager()
        val shown = { activity.supportFragmentManager.fragments.filterIsInstance<Shown>().map { it.getDialogTag() } }
        val first = Shown(1, 1)
        manager.show(first)
        manager.show(Shown(2, 1))
        manager.show(Shown(3, 5))
        shadowOf(Looper.getMainLooper()).idle()
        // Only the first dialog is shown. The others wait, even dialog3 with its higher priority.
        assertEquals(listOf("dialog1"), shown())

        first.dismiss()
        // Advancing the looper lets the next queued dialog appear after the dismissal. The
        // higher-priority dialog3 comes before dialog2.
        shadowOf(Looper.getMainLooper()).idleFor(300, TimeUnit.MILLISECONDS)
        assertEquals(listOf("dialog3"), shown())
        (activity.supportFragmentManager.findFragmentByTag("dialog3") as Shown).dismiss()
        shadowOf(Looper.getMainLooper()).idleFor(300, TimeUnit.MILLISECONDS)
        assertEquals(listOf("dialog2"), shown())
    }
}
