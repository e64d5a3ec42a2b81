/*
 * Draws a thin line under each list row, inset from the left. It reserves the divider drawable's
 * intrinsic height below every row, and the last footerCount attached children get no line.
 */
package com.soldetra.soldetra.ui.wirelessdisk.decoration;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class ListDividerDecoration extends RecyclerView.ItemDecoration {

    private static final int[] ATTRS = new int[]{
            android.R.attr.listDivider
    };

    private Drawable mDivider;

    private int footerCount = 1;

    public ListDividerDecoration(Context context) {
        this(context,0);
    }

    /**
     * The drawable comes from the theme's listDivider attribute, and the styled-attribute array is
     * recycled once it has been read. The one-argument constructor passes a footerCount of 0.
     */
    public ListDividerDecoration(Context context,int footerCount) {
        final TypedArray a = context.obtainStyledAttributes(ATTRS);
        mDivider = a.getDrawable(0);
        this.footerCount = footerCount;

        a.recycle();
    }

    /**
     * The left inset is 74 dp converted with system density and rounded by the +0.5. At density 2
     * that is 148.5, and the compound assignment truncates padding 16 plus 148.5 to 164. Each line
     * is 1 px tall, placed at the child's bottom plus its bottom margin, whatever offset was
     * reserved.
     */
    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        left += 74 * Resources.getSystem().getDisplayMetrics().density + 0.5f;
        int right = parent.getWidth() - parent.getPaddingRight();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount - footerCount; i++) {
            final View child = parent.getChildAt(i);

            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + 1;

            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(canvas);
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, 0, mDivider.getIntrinsicHeight());
    }
}
