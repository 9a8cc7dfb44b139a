/*
 * A RecyclerView that slows flings: each velocity is clamped to plus or minus MAX_FLING_VELOCITY,
 * then scaled to 65 percent before the standard fling runs.
 */
package com.cymerio.qassistant.widget.gallery;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

import com.cymerio.framework.config.RuntimeInfo;
import com.cymerio.framework.context.ContextsKt;

public class SpeedRecyclerView extends RecyclerView {

    /**
     * Computed once when the class loads, from 3000 dp converted to pixels with the app context,
     * so that context must exist before first use.
     */
    public static final int MAX_FLING_VELOCITY = ContextsKt.dp2Px(RuntimeInfo.getAppContext(), 3000.0F);

    public SpeedRecyclerView(Context context) {
        super(context);
    }

    public SpeedRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SpeedRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public final int clampVelocity(int velocity) {
        if (velocity > 0) {
            return Math.min(velocity, MAX_FLING_VELOCITY);
        }
        return Math.max(velocity, -MAX_FLING_VELOCITY);
    }

    @Override
    public boolean fling(int velocityX, int velocityY) {
        velocityX = clampVelocity(velocityX);
        velocityY = clampVelocity(velocityY);
        // With a 9000 px/s cap, a velocity of 12000 is clamped to 9000 and then becomes 5850.
        return super.fling((int) (velocityX * 0.65), (int) (velocityY * 0.65));
    }
}
