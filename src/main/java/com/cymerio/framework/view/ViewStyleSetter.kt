/*
 * Rounds a view's corners by clipping it to a rounded-rectangle outline.
 */
package com.cymerio.framework.view

import android.view.View

class ViewStyleSetter(val mView: View) {

  fun setCornerRadius(radius: Float) {
    mView.clipToOutline = true
    mView.outlineProvider = RoundViewOutlineProvider(radius)
  }
}
