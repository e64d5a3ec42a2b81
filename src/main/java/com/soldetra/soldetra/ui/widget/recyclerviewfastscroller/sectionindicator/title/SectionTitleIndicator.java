package com.soldetra.soldetra.ui.widget.recyclerviewfastscroller.sectionindicator.title;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.soldetra.soldetra.R;

/**
 * Bubble shown beside a VerticalRecyclerViewFastScroller while its handle is dragged. It holds a
 * title text and a second text (R.id.section_indicator_year_day_text) that subclasses fill in
 * setSection. The scroller moves it with setProgress and shows it only during a drag.
 */
public abstract class SectionTitleIndicator<T> extends FrameLayout {

    private static final long FADE_DURATION = 300;

    private TextView titleText;

    public SectionTitleIndicator(Context context) {
        this(context, null);
    }

    public SectionTitleIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SectionTitleIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.view_section_title_indicator, this, true);
        titleText = (TextView) findViewById(R.id.section_indicator_title_text);
        // Hidden until the first drag; setVisibility keeps working for callers that show or hide
        // the whole scroller.
        setAlpha(0f);
    }

    /** Fills the bubble for the item under the dragged handle. */
    public abstract void setSection(T section);

    public void setTitleText(String text) {
        titleText.setText(text);
    }

    /**
     * Places the bubble at progress (0 = top, 1 = bottom) of its parent's height, kept inside the
     * parent.
     */
    public void setProgress(float progress) {
        View parent = (View) getParent();
        if (parent == null) return;
        float range = parent.getHeight() - getHeight();
        setTranslationY(Math.max(0f, range * progress) - getTop());
    }

    /** Shown at once when a drag starts, faded out when it ends. */
    public void animateIndicator(boolean shown) {
        animate().cancel();
        if (shown) {
            setAlpha(1f);
        } else {
            animate().alpha(0f).setDuration(FADE_DURATION).start();
        }
    }
}
