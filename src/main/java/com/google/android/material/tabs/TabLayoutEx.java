package com.google.android.material.tabs;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The app's TabLayout: material's TabLayout under its own name, with a listener type of its own
 * whose callbacks receive TabLayoutEx.Tab (TabLayout.Tab).
 */
public class TabLayoutEx extends TabLayout {

    /**
     * Adds nothing, so any implementation also passes where TabLayout.OnTabSelectedListener is
     * wanted.
     */
    public interface OnTabSelectedListener extends TabLayout.OnTabSelectedListener {
    }

    public TabLayoutEx(Context context) {
        super(context);
    }

    public TabLayoutEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TabLayoutEx(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
