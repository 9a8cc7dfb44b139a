package com.cymerio.framework.view;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

/**
 * Adds gaps between RecyclerView items so that each column gets the same total horizontal spacing.
 */
public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {
    public int spanCount;
    public int spacing;
    public boolean includeEdge;

    /**
     * 添加recyclerview 的间隙
     */
    public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
        this.spanCount = spanCount;
        this.spacing = spacing;
        this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view); // item position
        int column;
        if (view.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams) {
            //如果是使用StaggeredGridLayoutManager 的话, position%3 是不对，不能直接除与 SpanCount,需要使用e()
            column = ((StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams()).getSpanIndex(); // item column
        } else {
            column = position % spanCount;
        }
        // When no span index has been assigned yet, the column falls back to the item position.
        if (column < 0) {
            column = position % spanCount;
        }

        if (includeEdge) {
            //左右都按比例进行留白
            outRect.left = spacing - column * spacing / spanCount; // spacing - column * ((1f / spanCount) * spacing)
            outRect.right = (column + 1) * spacing / spanCount; // (column + 1) * ((1f / spanCount) * spacing)
            //若是非第一换行,则不设置顶部间隔,其他换行都按照设置间隔,底部都设置间隔
            if (position < spanCount) { // top edge
                outRect.top = spacing;
            }
            outRect.bottom = spacing; // item bottom
        } else {
            // Without edges, the outer columns touch the sides. With spanCount 3 and spacing 30,
            // the columns get left/right of 0/20, 10/10 and 20/0.
            outRect.left = column * spacing / spanCount; // column * ((1f / spanCount) * spacing)
            outRect.right = spacing - (column + 1) * spacing / spanCount; // spacing - (column + 1) * ((1f /    spanCount) * spacing)
            if (position < spanCount) { // top edge
                outRect.top = spacing;
            }
            outRect.bottom = spacing; // item bottom
        }

        // For staggered grids the horizontal insets computed above are overwritten: half spacing
        // on each side, plus another half on the outer side of the first and last columns.
        if (view.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams) {
            int columnWithStaggeredGridLayoutManager = ((StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams()).getSpanIndex();
            outRect.left = spacing / 2;
            outRect.right = spacing / 2;
            if (columnWithStaggeredGridLayoutManager == 0) {
                outRect.left += spacing / 2;
            } else if (columnWithStaggeredGridLayoutManager == spanCount - 1) {
                outRect.right += spacing / 2;
            }
        }
    }
}
