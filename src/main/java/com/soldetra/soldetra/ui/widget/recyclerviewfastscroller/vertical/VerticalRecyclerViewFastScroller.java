/*
 * Keeps a fixed-size handle view in step with how far a RecyclerView has scrolled, and turns
 * touches on the bar into jumps to an item position. The handle is moved on two paths: scroll
 * callbacks divide the scroll offset by the scrollable range, and touches divide the finger's Y by
 * the bar's height. Both paths end in moveHandle. Until setRecyclerView is called with a list that
 * has an adapter, touches are passed to FrameLayout and nothing scrolls.
 */
package com.soldetra.soldetra.ui.widget.recyclerviewfastscroller.vertical;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.soldetra.soldetra.R;
import com.soldetra.soldetra.ui.widget.recyclerviewfastscroller.section.indexer.SectionProvider;
import com.soldetra.soldetra.ui.widget.recyclerviewfastscroller.sectionindicator.title.SectionTitleIndicator;

/**
 * Vertical fast-scroll bar for a RecyclerView. The handle follows the list through the listener
 * from getOnScrollListener, which the caller adds to (and removes from) the RecyclerView. Dragging
 * anywhere on the bar scrolls the list to the same fraction of its items; while dragging, the
 * section indicator, if set, shows the section the adapter (a SectionProvider) gives for that item.
 */
public class VerticalRecyclerViewFastScroller extends FrameLayout {

    /**
     * Sizes in dp, turned into pixels with the display density in the constructor; at density 2
     * the handle is 12 by 96 px.
     */
    private static final int HANDLE_WIDTH_DP = 6;
    private static final int HANDLE_HEIGHT_DP = 48;

    private final View handle;
    private RecyclerView recyclerView;
    private SectionTitleIndicator sectionIndicator;

    private final RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView rv, int dx, int dy) {
            // Scrollable range is the full content height minus the visible part. For a range of
            // 3000, an extent of 1000 and an offset of 1000, progress is 1000 / 2000 = 0.5.
            int range = rv.computeVerticalScrollRange() - rv.computeVerticalScrollExtent();
            // A list that fits on screen cannot scroll; the handle stays at the top.
            float progress = range <= 0 ? 0f : (float) rv.computeVerticalScrollOffset() / range;
            moveHandle(progress);
        }
    };

    public VerticalRecyclerViewFastScroller(Context context) {
        this(context, null);
    }

    public VerticalRecyclerViewFastScroller(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VerticalRecyclerViewFastScroller(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        handle = new View(context);
        handle.setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimary));
        // Pinned to the top right; moveHandle only shifts it down with a Y translation from there.
        addView(handle, new LayoutParams((int) (HANDLE_WIDTH_DP * density),
                (int) (HANDLE_HEIGHT_DP * density), Gravity.RIGHT | Gravity.TOP));
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    public RecyclerView.OnScrollListener getOnScrollListener() {
        return onScrollListener;
    }

    public void setSectionIndicator(SectionTitleIndicator sectionIndicator) {
        this.sectionIndicator = sectionIndicator;
    }

    @Override
    @SuppressWarnings("unchecked")
    public boolean onTouchEvent(MotionEvent event) {
        // Without a list or adapter, touches are left to FrameLayout and nothing scrolls.
        if (recyclerView == null || recyclerView.getAdapter() == null) {
            return super.onTouchEvent(event);
        }
        int action = event.getActionMasked();
        // Lifting or cancelling only hides the indicator; the list stays where the drag left it.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            if (sectionIndicator != null) sectionIndicator.animateIndicator(false);
            return true;
        }
        // Any other action, such as a second pointer, is not handled here.
        if (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_MOVE) {
            return super.onTouchEvent(event);
        }
        int itemCount = recyclerView.getAdapter().getItemCount();
        // Zero height would divide by zero below; an empty list has nothing to jump to, but the
        // touch is still consumed.
        if (itemCount == 0 || getHeight() == 0) return true;
        // The finger's Y is clamped to 0..1 of the bar. With height 1000, Y 250 and 40 items,
        // progress is 0.25 and position is 10. At the bottom, progress 1 gives 40, which is
        // clamped to the last index, 39.
        float progress = Math.max(0f, Math.min(1f, event.getY() / getHeight()));
        int position = Math.min(itemCount - 1, (int) (progress * itemCount));
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // scrollToPositionWithOffset puts the item at the top; scrollToPosition only brings it
        // into view.
        if (layoutManager instanceof LinearLayoutManager) {
            ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(position, 0);
        } else {
            recyclerView.scrollToPosition(position);
        }
        // The handle follows the finger directly, not only through the scroll listener.
        moveHandle(progress);
        if (sectionIndicator != null) {
            // Uses a raw SectionProvider; the section it returns must match the type the
            // indicator's setSection expects.
            if (recyclerView.getAdapter() instanceof SectionProvider) {
                sectionIndicator.setSection(((SectionProvider) recyclerView.getAdapter()).getSection(position));
            }
            sectionIndicator.setProgress(progress);
            // The indicator is made visible only when the drag starts; moves only update its
            // section and position.
            if (action == MotionEvent.ACTION_DOWN) sectionIndicator.animateIndicator(true);
        }
        return true;
    }

    private void moveHandle(float progress) {
        // The free height is the bar minus the handle. With a bar of 1000, a handle of 96 and
        // progress 0.5, the translation is 452. Before layout both heights are 0, so the handle
        // stays at the top.
        handle.setTranslationY(progress * (getHeight() - handle.getHeight()));
    }
}
