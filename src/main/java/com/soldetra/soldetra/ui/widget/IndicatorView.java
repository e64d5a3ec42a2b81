/*
 * Draws a row of page dots for a ViewPager, with one enlarged selected dot on top. Attributes are
 * read once in the constructor. measureWidth and measureHeight cache mContentWidth, mWidth and
 * mHeight, and onDraw uses those values, so drawing relies on an earlier measure pass.
 * setViewPager takes the page count and current page and registers this view as the pager's
 * listener. Page callbacks move the selected dot and are then passed on to one optional outside
 * listener. A single drawable serves every dot, with its state switched between empty and selected
 * before each draw.
 */
package com.soldetra.soldetra.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.soldetra.soldetra.R;

public class IndicatorView extends View implements ViewPager.OnPageChangeListener {

    private int mCount;
    private int indicatorSize;
    private Drawable indicatorDrawable;
    private int indicatorSpacing;
    private boolean followScroll;
    private int currentPosition;
    private float mOffset;
    private int mWidth;
    private int mHeight;
    private float selectedScale;
    private ViewPager.OnPageChangeListener pageChangeListener;
    private int mContentWidth;

    public IndicatorView(Context context) {
        this(context, null);
    }

    public IndicatorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Attributes are read by index into the IndicatorView styleable array, so the indexes
        // follow the attribute order declared there. Spacing defaults to 20 px, scale to 1 and
        // count to 0.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.IndicatorView);
        indicatorDrawable = ta.getDrawable(1);
        indicatorSpacing = (int) ta.getDimension(2, 20f);
        followScroll = ta.getBoolean(4, false);
        mCount = ta.getInt(0, 0);
        selectedScale = ta.getFloat(3, 1.0f);
        ta.recycle();

        initIndicatorSize();
    }

    private void initIndicatorSize() {
        // The drawable is drawn in a square whose side is its larger intrinsic dimension, so 12 by
        // 8 gives 12. Every dot, selected or not, reuses these bounds.
        indicatorSize = Math.max(indicatorDrawable.getIntrinsicWidth(), indicatorDrawable.getIntrinsicHeight());
        indicatorDrawable.setBounds(0, 0, indicatorSize, indicatorSize);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec));
    }

    private int measureWidth(int measureSpec) {
        int specSize = MeasureSpec.getSize(measureSpec);
        int specMode = MeasureSpec.getMode(measureSpec);
        int result = 0;

        // Example: padding 4 on each side, size 10, count 3 and spacing 20 give 8 + 30 + 40 = 78.
        int contentWidth = getPaddingLeft() + getPaddingRight() + indicatorSize * mCount + indicatorSpacing * (mCount - 1);

        mContentWidth = contentWidth;

        switch (specMode) {
            case MeasureSpec.UNSPECIFIED:
                result = contentWidth;
                break;
            case MeasureSpec.AT_MOST:
                result = Math.min(contentWidth, specSize);
                break;
            case MeasureSpec.EXACTLY:
                // An exact size smaller than the content is replaced by the content width, so an
                // EXACTLY spec cannot shrink the row of dots.
                result = Math.max(contentWidth, specSize);
                break;
        }

        mWidth = result;

        return result;
    }

    private int measureHeight(int measureSpec) {
        int specSize = MeasureSpec.getSize(measureSpec);
        int specMode = MeasureSpec.getMode(measureSpec);
        int result = 0;
        switch (specMode) {
            case MeasureSpec.UNSPECIFIED:
                // The height leaves room for the scaled selected dot: size 10 with scale 1.5 and
                // no padding gives 15. An exact spec is used as given.
                result = (int) (getPaddingTop() + getPaddingBottom() + selectedScale * indicatorSize);
                break;
            case MeasureSpec.AT_MOST:
                result = (int) Math.min(getPaddingTop() + getPaddingBottom() + selectedScale * indicatorSize, specSize);
                break;
            case MeasureSpec.EXACTLY:
                result = specSize;
                break;
        }

        mHeight = result;
        return result;
    }

    @Override
    protected void onDraw(Canvas canvas) {

        canvas.save();
        // Centres the content horizontally. With mWidth 200, content 78 and left padding 4, left
        // is 100 - 39 + 4 = 65, the x of the first dot.
        float left = mWidth / 2 - mContentWidth / 2 + getPaddingLeft();
        canvas.translate(left, getPaddingTop() + (mHeight-indicatorSize)/2);
        for (int i = 0; i < mCount; i++) {

            // Each plain dot is drawn in the empty state, and the canvas then steps one pitch
            // right, so dot i sits at left + i * (size + spacing).
            indicatorDrawable.setState(EMPTY_STATE_SET);
            indicatorDrawable.draw(canvas);

            canvas.translate(indicatorSpacing + indicatorSize, 0);
        }
        canvas.restore();

        // This runs after restore, so it is relative to the unshifted canvas. The selected dot
        // moves one pitch (size + spacing) per page. With followScroll set, mOffset (0..1) slides
        // it between pages. It is centred vertically, as the plain dots are.
        canvas.translate(left + (indicatorSize + indicatorSpacing) * (currentPosition + mOffset),
                getPaddingTop() + (mHeight - selectedScale * indicatorSize) / 2);
        // Scaling after the translate grows the dot from its top-left corner, which is why the
        // vertical translate uses the scaled height. Example: size 10, spacing 20, page 1, offset
        // 0.5 gives x = 65 + 30 * 1.5 = 110.
        canvas.scale(selectedScale, selectedScale);
        indicatorDrawable.setState(SELECTED_STATE_SET);
        indicatorDrawable.draw(canvas);
    }

    public void setViewPager(ViewPager viewPager) {
        if (viewPager == null) {
            return;
        }

        PagerAdapter adapter = viewPager.getAdapter();
        if (adapter == null) {
            throw new RuntimeException("Can not set a ViewPager without PagerAdapter.");
        }

        // The count is read from the adapter once, at this call. A null pager is ignored, while a
        // pager without an adapter throws.
        mCount = adapter.getCount();
        viewPager.addOnPageChangeListener(this);
        currentPosition = viewPager.getCurrentItem();

        // The width depends on the count, so the view is measured again.
        requestLayout();
        invalidate();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        pageChangeListener = listener;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Without followScroll, mOffset stays 0 and the selected dot jumps only when
        // onPageSelected arrives.
        if (followScroll) {
            currentPosition = position;
            mOffset = positionOffset;
            invalidate();
        }

        // In all three callbacks the outside listener is called after the indicator has updated
        // itself, so it sees every event the pager delivers here.
        if (pageChangeListener != null) {
            pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        currentPosition = position;
        invalidate();

        if (pageChangeListener != null) {
            pageChangeListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (pageChangeListener != null) {
            pageChangeListener.onPageScrollStateChanged(state);
        }
    }
}
