/*
 * Tracks horizontal scrolling of a card list and scales the current card and its neighbours
 * vertically while it moves. attachToRecyclerView registers a scroll listener and the shared snap
 * helper; every nonzero dx is added to totalDx, then updateCurrentPosition picks the card index
 * and updateScale resizes up to three cards. setItemWidth must run after attaching, because it
 * reads the RecyclerView width and seeds totalDx and startOffset with the centring margin. When
 * scrolling stops at totalDx zero or at the last item's offset, snapping is switched off.
 */
package com.cymerio.qassistant.widget.gallery;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Objects;

public class CardScaleHelper {
    /**
     * startOffset is the margin that centres a card; updateScale subtracts it from totalDx.
     */
    public int currentPosition, startOffset;
    /**
     * Running sum of horizontal scroll deltas in pixels, kept across scroll sessions.
     */
    public int totalDx = 0;
    public RecyclerView recyclerView;
    public CardLinearSnapHelper snapHelper = new CardLinearSnapHelper();
    public int itemWidth;

    public void attachToRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView view, int newState) {
                super.onScrollStateChanged(view, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // With itemWidth 300 and 5 items, resting at totalDx 0 or 1200 disables
                    // snapping.
                    snapHelper.snapDisabled = totalDx == 0 ||
                            totalDx == getItemOffset(Objects.requireNonNull(recyclerView.getAdapter()).getItemCount() - 1);
                } else {
                    // Re-enabled while dragging or settling so a snap target is computed normally.
                    snapHelper.snapDisabled = false;
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (dx != 0) {
                    totalDx += dx;
                    updateCurrentPosition();
                    updateScale();
                }

            }

        });
        snapHelper.attachToRecyclerView(recyclerView);
    }

    /**
     * Sets the card width; the cards are centered and rescaled after the next layout pass.
     */
    public void setItemWidth(int itemWidth) {
        if (this.itemWidth != itemWidth) {
            this.itemWidth = itemWidth;
            // A width of 1080 and itemWidth 800 gives (1080 - 800) / 2 = 140.
            totalDx = (recyclerView.getWidth() - itemWidth) / 2;
            startOffset = (recyclerView.getWidth() - itemWidth) / 2;
            // Posted so position and scale are recomputed after the next layout pass, as the
            // method's doc states.
            recyclerView.post(() -> {
                updateCurrentPosition();
                updateScale();
            });
        }
    }

    public final int getItemOffset(int position) {
        return position * itemWidth;
    }

    public final void updateCurrentPosition() {
        // Guards the division below before a width has been set.
        if (itemWidth <= 0) {
            return;
        }
        int lastSelectedPosition = totalDx / itemWidth;
        // The index moves only once totalDx is half a card from the current card's offset; with
        // itemWidth 300, currentPosition 0 and totalDx 320, 320 >= 150, so currentPosition becomes
        // 320 / 300 = 1.
        if (Math.abs(totalDx - (currentPosition * itemWidth)) >= itemWidth / 2) {
            currentPosition = lastSelectedPosition;
        }
    }

    public final void updateScale() {
        // process is how far, in card widths, the list sits from the current card; startOffset
        // 140, itemWidth 800, currentPosition 1 and totalDx 1340 give |1340 - 140 - 800| / 800 =
        // 0.5.
        float process = (float) Math.max(Math.abs(totalDx - startOffset - (currentPosition * itemWidth)) * 1.0 / itemWidth, 0.0001);
        View leftView = null;
        // Neighbours past either end of the list are not looked up; findViewByPosition also
        // returns null for views not laid out, which the checks below absorb.
        if (currentPosition > 0) {
            leftView = Objects.requireNonNull(recyclerView.getLayoutManager()).findViewByPosition(currentPosition - 1);
        }
        View currentView = Objects.requireNonNull(recyclerView.getLayoutManager()).findViewByPosition(currentPosition);
        View rightView = null;
        if (currentPosition < Objects.requireNonNull(recyclerView.getAdapter()).getItemCount() - 1) {
            rightView = recyclerView.getLayoutManager().findViewByPosition(currentPosition + 1);
        }
        if (leftView != null) {
            // At process 0 the neighbours sit at 0.8 and the current card at 1; at 0.5 all three
            // are near 0.9.
            leftView.setScaleY(0.8f + 0.19999999f * process);
        }
        if (currentView != null) {
            currentView.setScaleY(1 - 0.19999999f * process);
        }
        if (rightView != null) {
            rightView.setScaleY(0.8f + 0.19999999f * process);
        }
    }

    public int getCurrentPosition() {
        return currentPosition;
    }
}
