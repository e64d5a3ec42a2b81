/*
 * Spaces grid cells by column and row. The first column gets extra left space, the last column
 * extra right space, and the first row extra top space, while later rows get a smaller top gap.
 * Drawing is left to the default, so the gaps alone separate cells. The spacings are 10, 5 and 8
 * dp, converted to pixels in the constructor.
 */
package com.soldetra.soldetra.ui.wirelessdisk.decoration;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

import com.soldetra.soldetra.R;
import com.soldetra.soldetra.utils.DisplayUtils;

public class GridItemDecoration extends RecyclerView.ItemDecoration {

    private static final int[] ATTRS = new int[]{
            R.drawable.divider_grid_file_white
    };

    private Drawable mDivider;

    private int footerCount = 1;

    public GridItemDecoration(Context context, int footerCount) {
        mDivider = ContextCompat.getDrawable(context, R.drawable.divider_grid_file_white);
        this.footerCount = footerCount;

        outerSpacing = DisplayUtils.dpToPx(10);
        innerSpacing = DisplayUtils.dpToPx(5);
        bottomSpacing = DisplayUtils.dpToPx(8);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
    }

    /**
     * Reads the column count from a grid or staggered-grid layout manager; any other manager
     * yields 0.
     */
    private int getSpanCount2(RecyclerView recyclerView) {
        // 列数
        int spanCount = 0;
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();

        if (layoutManager instanceof StaggeredGridLayoutManager) {

            spanCount = ((StaggeredGridLayoutManager) layoutManager).getSpanCount();
        } else if (layoutManager instanceof GridLayoutManager) {
            spanCount = ((GridLayoutManager) layoutManager).getSpanCount();
        }
        return spanCount;
    }

    private int outerSpacing;
    private int innerSpacing;
    private int bottomSpacing;

    /**
     * Columns come from the adapter position. With 3 columns, position 2 gives itemCount 3, a
     * multiple of 3, so it is the last column and gets inner plus outer spacing (15 dp) on the
     * right. Position 3 gives 3 % 3 == 0 and gets 15 dp on the left, and position 1 gets neither.
     * A one-column grid always takes the right-side branch. Positions below spanCount form the
     * first row and get 15 dp on top; later rows get 8 dp.
     */
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        int pos = parent.getChildLayoutPosition(view);
        int spanCount = getSpanCount2(parent);
        int right = 0;
        int left = 0;
        int itemCount = pos + 1;
        mDivider.getIntrinsicHeight();
        if (itemCount % spanCount == 0) {
            right = innerSpacing + outerSpacing;
        } else if (pos % spanCount == 0){
            left = innerSpacing + outerSpacing;
        }
        if (itemCount <= spanCount) {
            outRect.set(left, innerSpacing + outerSpacing, right, 0);
        } else {
            outRect.set(left, bottomSpacing, right, 0);
        }
    }
}
