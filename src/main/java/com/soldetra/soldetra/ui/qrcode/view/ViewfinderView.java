/*
 * Draws the overlay above the camera preview. This is a darkened mask outside the framing
 * rectangle given by the ScanCameraManager, corner brackets, and a scan line that moves down the
 * frame. Once scanning is stopped, a translucent fill is added over the frame. Nothing is drawn
 * until setCameraManager has been called and the manager returns a non-null framing rectangle. The
 * animation keeps itself going: onDraw schedules the next redraw itself. A non-null result bitmap
 * replaces the animation and is drawn over the frame, and clearResultBitmap recycles it. Decoder
 * points reach the view through addPossibleResultPoint.
 */
package com.soldetra.soldetra.ui.qrcode.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.google.zxing.ResultPoint;
import com.soldetra.soldetra.R;
import com.soldetra.soldetra.ui.qrcode.camera.ScanCameraManager;
import com.soldetra.soldetra.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * This view is overlaid on top of the camera preview. It adds the viewfinder
 * rectangle and partial transparency outside it, as well as the scan line
 * animation.
 */
public final class ViewfinderView extends View {
    /**
     * Painted over everything outside the frame while no result bitmap is set.
     */
    private final int maskColor;
    private final int resultMaskColor;


    /**
     * One pulse cycle of eight alpha values rising to 255 and back; frameAlphaIndex advances one
     * step per drawn frame and wraps with modulo.
     */
    private static final int[] ALPHA_STEPS = {
            0, 64, 128, 192, 255, 192, 128, 64
    };

    private final Paint paint;
    private final Paint maskPaint;


    private Bitmap resultBitmap;
    private ScanCameraManager cameraManager;
    /*Scan line parameters*/
    private int scanLineOffset = 0;
    /**
     * Reused for the scan line bounds on every frame, so onDraw allocates no Rect.
     */
    private Rect mRect = new Rect();
    private int frameAlphaIndex;
    /**
     * While true, onDraw stops scheduling its delayed redraw and covers the frame with maskPaint.
     */
    private boolean stopScan = false;
    /**
     * Locked on itself while points are added and trimmed.
     */
    private List<ResultPoint> possibleResultPoints;
    private Drawable scanLineDrawable;
    private GradientDrawable gradient;


    // This constructor is used when the class is built from an XML resource.
    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        maskColor = ContextCompat.getColor(getContext(), R.color.background_mask);
        resultMaskColor = ContextCompat.getColor(getContext(), R.color.background_mask);
        int gradientStartColor = ContextCompat.getColor(getContext(), R.color.color_primary);
        int gradientMiddleColor = ContextCompat.getColor(getContext(), R.color.color_primary);
        int gradientEndColor = ContextCompat.getColor(getContext(), R.color.color_primary);


        scanLineDrawable = ContextCompat.getDrawable(getContext(), R.drawable.img_qrcode_scan_line);
        gradient = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
                new int[]{gradientStartColor, gradientStartColor, gradientMiddleColor, gradientEndColor, gradientEndColor}
        );
        frameAlphaIndex = 0;

        // Starts with capacity 5; addPossibleResultPoint trims it whenever it passes 20 entries.
        possibleResultPoints = new ArrayList<>(5);

        maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Fill drawn over the frame after scanning stops.
        maskPaint.setColor(DisplayUtils.getColor(R.color.color_transparent_50));
        maskPaint.setStyle(Paint.Style.FILL);
    }

    public void setStopScan(boolean stop) {
        this.stopScan = stop;
    }

    public void setCameraManager(ScanCameraManager cameraManager) {
        this.cameraManager = cameraManager;
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (cameraManager == null) {
            return; // not ready yet, early draw before done configuring
        }

        Rect frame = cameraManager.getFramingRect();
        // Without a frame there is nothing to place the mask around, so not even the mask is
        // drawn.
        if (frame == null) {
            return;
        }

        int width = canvas.getWidth();
        int height = canvas.getHeight();

        // Draw the exterior (i.e. outside the framing rect) darkened
        paint.setColor(resultBitmap != null ? resultMaskColor : maskColor);
        // The four rectangles tile everything outside the frame: full-width strips above and
        // below, and side strips only as tall as the frame, so no area is painted twice.
        canvas.drawRect(0, 0, width, frame.top, paint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
        canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
        canvas.drawRect(0, frame.bottom, width, height, paint);

        if (resultBitmap != null) {
            // Draw the opaque result bitmap over the scanning rectangle
            paint.setAlpha(0xA0);
            // A null source rect scales the whole bitmap into the frame.
            canvas.drawBitmap(resultBitmap, null, frame, paint);
        } else {

            paint.setColor(ContextCompat.getColor(getContext(), R.color.color_primary)); // 扫码框的颜色
            // Each corner bracket is two bars in raw pixels, 15 by 5 and 5 by 15; for example, the
            // top-left one covers left..left+15 by top..top+5 and left..left+5 by top..top+15.
            canvas.drawRect(frame.left, frame.top, frame.left + 15, frame.top + 5, paint);
            canvas.drawRect(frame.left, frame.top, frame.left + 5, frame.top + 15, paint);
            canvas.drawRect(frame.right - 15, frame.top, frame.right, frame.top
                    + 5, paint);
            canvas.drawRect(frame.right - 5, frame.top, frame.right, frame.top
                    + 15, paint);
            canvas.drawRect(frame.left, frame.bottom - 5, frame.left + 15,
                    frame.bottom, paint);
            canvas.drawRect(frame.left, frame.bottom - 15, frame.left + 5,
                    frame.bottom, paint);
            canvas.drawRect(frame.right - 15, frame.bottom - 5, frame.right,
                    frame.bottom, paint);
            canvas.drawRect(frame.right - 5, frame.bottom - 15, frame.right,
                    frame.bottom, paint);

            paint.setColor(ContextCompat.getColor(getContext(), R.color.color_primary));
            // The alpha is set after setColor because setColor also replaces the paint's alpha;
            // with eight steps the pulse repeats every eight frames.
            paint.setAlpha(ALPHA_STEPS[frameAlphaIndex]);
            frameAlphaIndex = (frameAlphaIndex + 1) % ALPHA_STEPS.length;

            // The line moves 5 px per frame. For a 300 px tall frame, offsets 5 to 295 are drawn,
            // and the 60th frame resets the offset to 0 and draws no line.
            scanLineOffset += 5; // 速度
            if (scanLineOffset < (frame.bottom - frame.top)) {
                // The line's bounds reach 6 px past each side of the frame and span 12 px
                // vertically, centred on frame.top + scanLineOffset.
                mRect.set(frame.left - 6, frame.top + scanLineOffset - 6, frame.right + 6, frame.top + 6 + scanLineOffset);
                scanLineDrawable.setBounds(mRect);
                scanLineDrawable.draw(canvas);
                // This full redraw does not check stopScan, so a pass already under way runs to
                // the bottom; the reset frame then stops it unless scanning continues.
                invalidate();
            } else {
                scanLineOffset = 0;
            }

            // Request another update at the animation interval, but only
            // repaint the framing rect,
            // not the entire viewfinder mask.
            if (!stopScan) {
                // Only the frame region is redrawn 80 ms later; the mask outside it is left as it
                // was.
                postInvalidateDelayed(80, frame.left, frame.top, frame.right,
                        frame.bottom);
            }

            if (stopScan) {
                //扫描完成后，应该有个遮罩
                canvas.save();
                // Drawn after the scan line, so the translucent fill covers it.
                canvas.drawRect(frame.left, frame.top, frame.right, frame.bottom,
                        maskPaint);
                canvas.restore();
            }
        }
    }

    /**
     * The field is cleared before recycling, so a later onDraw sees null instead of a recycled
     * bitmap; invalidate then brings back the scan animation.
     */
    public void clearResultBitmap() {
        Bitmap temp = resultBitmap;
        resultBitmap = null;
        if (temp != null) {
            temp.recycle();
        }
        invalidate();
    }

    /**
     * Past 20 entries, the oldest size-10 points are removed, leaving the newest 10; for example,
     * at 21 points the first 11 go.
     */
    public void addPossibleResultPoint(ResultPoint point) {
        synchronized (possibleResultPoints) {
            possibleResultPoints.add(point);
            int size = possibleResultPoints.size();
            if (size > 20) {
                size -= 10;
                possibleResultPoints.subList(0, size).clear();
            }
        }
    }

    /**
     * Drops any callback held by the two drawables, for use when the view is torn down.
     */
    public void detachCallbacks() {
        if (gradient != null) {
            gradient.setCallback(null);
        }
        if (scanLineDrawable != null) {
            scanLineDrawable.setCallback(null);
        }
    }
}
