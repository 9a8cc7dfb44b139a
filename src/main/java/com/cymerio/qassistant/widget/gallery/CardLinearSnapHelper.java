/*
 * Extends the linear snap helper so snapping can be switched off through a public flag, in which
 * case the snap distance is zero on both axes.
 */
package com.cymerio.qassistant.widget.gallery;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

public class CardLinearSnapHelper extends LinearSnapHelper {
    // When set, snapping is suppressed (used at the first and last card)
    public boolean snapDisabled = false;
    @Override
    public int[] calculateDistanceToFinalSnap(@NonNull RecyclerView.LayoutManager layoutManager, @NonNull View targetView) {
        // A zero distance on both axes leaves the target view where it is, so no snap scroll
        // follows.
        if(snapDisabled) {
            return new int[] { 0, 0 };
        }
        return super.calculateDistanceToFinalSnap(layoutManager, targetView);
    }

}
