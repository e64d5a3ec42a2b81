/*
 * A ScrollView that reports each scroll change to one registered listener, with all four positions
 * converted from pixels to dp, and that keeps touch events away from ScrollView's own handling, so
 * dragging does not scroll it.
 */
package com.soldetra.soldetra.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

import com.soldetra.soldetra.utils.DisplayUtils;

public class U9ScrollView extends ScrollView {
	private OnScrollListener scrollListener;
	private Context mContext;

	/**
	 * Besides storing the listener, this hides the vertical scrollbar and the horizontal fading
	 * edge. It must be called before any scroll happens, because onScrollChanged calls the
	 * listener without a null check.
	 */
	public void setmU9OnScrollListener(OnScrollListener mU9OnScrollListener) {
		this.scrollListener = mU9OnScrollListener;
		setVerticalScrollBarEnabled(false);
		setHorizontalFadingEdgeEnabled(false);
	}

	public U9ScrollView(Context context) {
		this(context, null);
	}

	public U9ScrollView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public U9ScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
	}

	public interface OnScrollListener {
		void onScrollChanged(int l, int t, int oldl, int oldt);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		// The int casts drop any fractional dp part, so a converted value of 10.7 reaches the
		// listener as 10.
		scrollListener.onScrollChanged((int) DisplayUtils.pxToDp(l),
				(int) DisplayUtils.pxToDp(t), (int) DisplayUtils.pxToDp(oldl),
				(int) DisplayUtils.pxToDp(oldt));

	}

	// Consumes every touch event without passing it to ScrollView.
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return true;
	}

}
