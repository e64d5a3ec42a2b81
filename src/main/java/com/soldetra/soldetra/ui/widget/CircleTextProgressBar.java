/*
 * Draws a progress arc with a centered text label. init builds the two paints from the colors and
 * sizes read in the constructor, and onMeasure derives the radius from the smaller side. onDraw
 * sweeps an arc proportional to mProgress over max, clockwise from the 3 o'clock position, then
 * centers the text over the circle.
 */
package com.soldetra.soldetra.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.soldetra.soldetra.R;
import com.soldetra.soldetra.utils.DisplayUtils;

/**
 * 圆环进度条，中间绘制文字
 */

public class CircleTextProgressBar extends View {

    private int radius;
    private String text = "";
    private float mProgress;
    /**
     * Progress is measured against this value; with the default of 10, a progress of 5 sweeps 180
     * degrees.
     */
    private float max = 10f;
    private Paint textPaint;
    private Paint arcPaint;

    private RectF arcRect;//弧形的矩形区域
    private int mTextColor;
    private int textSize;
    private int progressColor;
    private int strokeWidth;

    public CircleTextProgressBar(Context context, @Nullable AttributeSet attrs,int defStyleAttr) {
        super(context, attrs,defStyleAttr);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleTextProgressBar);

        // Styleable indices: 2 is the text color, 3 the text size (default 11dp), 0 the arc color
        // and 1 the stroke width, which defaults to 3 pixels.
        mTextColor = a.getColor(2, ContextCompat.getColor(context, R.color.background_mask));
        textSize = a.getDimensionPixelSize(3, DisplayUtils.dpToPx(11));
        progressColor = a.getColor(0, ContextCompat.getColor(context, R.color.color_primary));
        strokeWidth = a.getDimensionPixelSize(1, 3);

        a.recycle();
        init();
    }

    public CircleTextProgressBar(Context context) {
        this(context,null);
    }

    public CircleTextProgressBar(Context context, @Nullable AttributeSet attrs) {
        this(context,attrs, 0);
    }

    private void init() {
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(mTextColor);
        textPaint.setTextSize(textSize);

        arcPaint = new Paint();
        arcPaint.setColor(progressColor);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(strokeWidth);
        arcPaint.setAntiAlias(true);

        arcRect = new RectF();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // Only an EXACTLY spec uses the given size; AT_MOST and UNSPECIFIED fall back to the
        // suggested minimum. The radius is half the smaller side, so 100x80 gives 40.
        int width = widthMode == MeasureSpec.AT_MOST|| widthMode==MeasureSpec.UNSPECIFIED
                ?getSuggestedMinimumWidth():MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int height = heightMode == MeasureSpec.AT_MOST || heightMode == MeasureSpec.UNSPECIFIED
                ?getSuggestedMinimumHeight():MeasureSpec.getSize(heightMeasureSpec);
        radius = Math.min(width,height)/2;
        setMeasuredDimension(width,height);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Progress above max draws nothing, not even the text.
        if(mProgress>max){
            return;
        }
        float sweepAngle = mProgress / max * 360f;
        int diameter = 2 * radius;
        // The arc's box is the top-left diameter square inset by the stroke width on each side;
        // radius 40 with stroke 3 gives 3 to 77.
        arcRect.set(strokeWidth,strokeWidth,diameter-strokeWidth,diameter-strokeWidth);
        canvas.drawArc(arcRect, 0f, sweepAngle, false, arcPaint);
        //绘制中间的text
        float xOffset = (diameter-textPaint.measureText(text))/2f;

        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // Adding half of ascent minus descent to the vertical center puts the glyphs' middle, not
        // their baseline, on diameter/2.
        float yOffset =  diameter/2 +(Math.abs(fm.ascent) - fm.descent)/2f;
        canvas.drawText(text,xOffset,yOffset,textPaint);
    }

    public void setTextAndProgress(String text,int progress){
        this.text = text;
        mProgress = progress;
        invalidate();
    }

    /**
     * Does not invalidate, so a new max only shows on the next redraw, such as the next
     * setTextAndProgress call.
     */
    public void setMax(int max){
        this.max = max;
    }
}
