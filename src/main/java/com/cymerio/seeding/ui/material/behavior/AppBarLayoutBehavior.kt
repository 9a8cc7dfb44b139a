/*
 * Adjusts how the app bar handles flings inside a CoordinatorLayout. When a non-touch nested
 * pre-scroll arrives while the app bar's offset is zero, the nested scroll on the target is
 * stopped. A finger press cancels a fling that the app bar itself is running. The fling scroller
 * is fetched by reflection through getFieldValue, and if no OverScroller is found, the press goes
 * straight to the default handling.
 */
package com.cymerio.seeding.ui.material.behavior

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.OverScroller

import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.ViewCompat

import com.google.android.material.appbar.AppBarLayout

class AppBarLayoutBehavior : AppBarLayout.Behavior {

    constructor() : super()

    constructor(context: Context?, attr: AttributeSet?) : super(context, attr)

    override fun onNestedPreScroll(coordinatorLayout: CoordinatorLayout, child: AppBarLayout, target: View, dx: Int, dy: Int, consumed: IntArray, type: Int) {
        // TYPE_NON_TOUCH marks fling-driven nested scrolling, and an offset of zero means the app
        // bar is at its resting position; super is still called afterwards.
        if (type == ViewCompat.TYPE_NON_TOUCH && topAndBottomOffset == 0) {
            ViewCompat.stopNestedScroll(target, type)
        }
        super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed, type)
    }

    override fun onInterceptTouchEvent(parent: CoordinatorLayout, child: AppBarLayout, ev: MotionEvent): Boolean {
        if (ev.action == MotionEvent.ACTION_DOWN) {
            val superField = getFieldValue(this, "scroller")
            if (superField != null && superField is OverScroller) {
                /*按下时停止AppBarLayout正在进行的惯性滑动*/
                superField.abortAnimation()
            }
        }
        return super.onInterceptTouchEvent(parent, child, ev)
    }

    /**
     * Returns null and prints the stack trace instead of throwing when obj or fieldName is null,
     * when no class in the chain declares the field, or when reading it fails.
     */
    fun getFieldValue(obj: Any?, fieldName: String?): Any? {
        try {
            // Walks up the class chain from this class until a class declaring the field is found.
            var cls: Class<*>? = obj!!.javaClass
            var field: java.lang.reflect.Field? = null
            while (cls != null && field == null) {
                field = try { cls.getDeclaredField(fieldName) } catch (e: NoSuchFieldException) { null }
                cls = cls.superclass
            }
            field!!.isAccessible = true
            return field.get(obj)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return null
    }

    companion object
}
