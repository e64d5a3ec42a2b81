// Stands in for the LargeImageView library (com.shizhefei.view.largeimage), which no registry
// serves. It keeps only what the app calls: setImage(decoder factory | Bitmap | Drawable | resource id)
// and setImageDrawable. A factory image is decoded off the main thread through the library's own task
// queue (c), sampled down to the view (or screen) size; every image is drawn centred and fitted.
package com.shizhefei.view.largeimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.shizhefei.view.largeimage.a.a_2;

import java.io.IOException;

public class LargeImageView extends View {

    private final c taskQueue = new c();
    private DecodeTask decodeTask;
    private Drawable drawable;

    public LargeImageView(Context context) {
        this(context, null);
    }

    public LargeImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LargeImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Shows the image the factory decodes; until it is decoded the view is empty. */
    public void setImage(a_2 factory) {
        show(null);
        if (factory == null) {
            return;
        }
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int w = getWidth() > 0 ? getWidth() : dm.widthPixels;
        int h = getHeight() > 0 ? getHeight() : dm.heightPixels;
        decodeTask = new DecodeTask(factory, w, h);
        taskQueue.c(decodeTask);
    }

    public void setImage(Bitmap bitmap) {
        show(bitmap == null ? null : new BitmapDrawable(getResources(), bitmap));
    }

    public void setImage(Drawable drawable) {
        show(drawable);
    }

    public void setImage(int resId) {
        show(resId == 0 ? null : getResources().getDrawable(resId));
    }

    public void setImageDrawable(Drawable drawable) {
        show(drawable);
    }

    private void show(Drawable d) {
        // A pending decode would overwrite the new image, so it is dropped.
        if (decodeTask != null) {
            taskQueue.b(decodeTask);
            decodeTask = null;
        }
        if (drawable == d) {
            return;
        }
        if (drawable != null) {
            drawable.setCallback(null);
            if (drawable instanceof Animatable) {
                ((Animatable) drawable).stop();
            }
        }
        drawable = d;
        if (d != null) {
            d.setCallback(this);
            // Animated drawables (a GIF from Glide) play while shown.
            if (d instanceof Animatable) {
                ((Animatable) d).start();
            }
        }
        invalidate();
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        return who == drawable || super.verifyDrawable(who);
    }

    @Override
    protected void onDetachedFromWindow() {
        if (decodeTask != null) {
            taskQueue.b(decodeTask);
            decodeTask = null;
        }
        if (drawable instanceof Animatable) {
            ((Animatable) drawable).stop();
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (drawable instanceof Animatable) {
            ((Animatable) drawable).start();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Drawable d = drawable;
        if (d == null) {
            return;
        }
        int vw = getWidth() - getPaddingLeft() - getPaddingRight();
        int vh = getHeight() - getPaddingTop() - getPaddingBottom();
        int dw = d.getIntrinsicWidth();
        int dh = d.getIntrinsicHeight();
        if (vw <= 0 || vh <= 0) {
            return;
        }
        if (dw <= 0 || dh <= 0) {
            // No intrinsic size (a colour, for example): fill the view.
            dw = vw;
            dh = vh;
        }
        // Fit inside the view, keeping the aspect ratio, centred.
        float scale = Math.min((float) vw / dw, (float) vh / dh);
        int w = Math.round(dw * scale);
        int h = Math.round(dh * scale);
        int left = getPaddingLeft() + (vw - w) / 2;
        int top = getPaddingTop() + (vh - h) / 2;
        d.setBounds(left, top, left + w, top + h);
        d.draw(canvas);
    }

    /** Decodes the whole image, sampled down by powers of two to about the target size. */
    private class DecodeTask extends c.a_2 {
        private final a_2 factory;
        private final int targetWidth;
        private final int targetHeight;
        private Bitmap result;

        DecodeTask(a_2 factory, int targetWidth, int targetHeight) {
            this.factory = factory;
            this.targetWidth = targetWidth;
            this.targetHeight = targetHeight;
        }

        @Override
        protected void ed() {
            BitmapRegionDecoder decoder = null;
            try {
                decoder = factory.a();
                int width = decoder.getWidth();
                int height = decoder.getHeight();
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = 1;
                // Halve while the halved image still covers the target, or while it holds more
                // than four targets' worth of pixels (very long or wide images).
                while ((width / (options.inSampleSize * 2) >= targetWidth
                        && height / (options.inSampleSize * 2) >= targetHeight)
                        || (long) (width / options.inSampleSize) * (height / options.inSampleSize)
                        > 4L * targetWidth * targetHeight) {
                    options.inSampleSize *= 2;
                }
                result = decoder.decodeRegion(new Rect(0, 0, width, height), options);
            } catch (IOException | RuntimeException e) {
                result = null;
            } finally {
                if (decoder != null) {
                    decoder.recycle();
                }
            }
        }

        @Override
        protected void ee() {
            if (decodeTask != this) {
                return;
            }
            decodeTask = null;
            if (result != null) {
                show(new BitmapDrawable(getResources(), result));
            }
        }
    }
}
