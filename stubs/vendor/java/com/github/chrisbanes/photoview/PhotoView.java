/*
 * Stand-in for PhotoView (com.github.chrisbanes.photoview), which no registry serves: the image view
 * the app inflates, loads pictures into and sets click listeners on.
 */
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.util.AttributeSet;
import androidx.appcompat.widget.AppCompatImageView;

/**
 * No zooming or panning, unlike PhotoView.
 */
public class PhotoView extends AppCompatImageView {
  public PhotoView(Context context) {
    this(context, null);
  }

  public PhotoView(Context context, AttributeSet attr) {
    this(context, attr, 0);
  }

  public PhotoView(Context context, AttributeSet attr, int defStyle) {
    super(context, attr, defStyle);
    setScaleType(ScaleType.FIT_CENTER);
  }
}
