/*
 * Gives a view a rounded-rectangle outline with a fixed corner radius, sized to the view's own
 * width and height from origin zero.
 */
package com.cymerio.framework.view

import android.annotation.TargetApi
import android.graphics.Outline
import android.graphics.Rect
import android.os.Build.VERSION_CODES
import android.view.View
import android.view.ViewOutlineProvider

@TargetApi(VERSION_CODES.LOLLIPOP)
class RoundViewOutlineProvider(private val radius: Float) : ViewOutlineProvider() {
  override fun getOutline(view: View, outline: Outline) {
    view.getGlobalVisibleRect(Rect())
    outline.setRoundRect(Rect(0, 0, view.width, view.height), radius)
  }
}
