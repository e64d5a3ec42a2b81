/*
 * Static helpers that apply bound values to views. They cover simple setters, list data for a
 * RecyclerView adapter, image loading handed to model objects, and a two-way RecyclerView scroll
 * position. Most image helpers ignore a null model and let the model load into the view.
 * bindScrollPosition restores a ScrollPosition and installs a listener that signals a change once
 * scrolling stops. getScrollPosition then reads the current position, so the two form a round
 * trip.
 */
package com.soldetra.soldetra.ui.widget;

import android.databinding.InverseBindingListener;
import android.databinding.adapters.ListenerUtil;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.soldetra.soldetra.R;
import com.soldetra.soldetra.ui.adapter.AvatarLoader;
import com.soldetra.soldetra.ui.adapter.BaseListAdapter;
import com.soldetra.soldetra.ui.entity.transfer.FileTransferItem;
import com.soldetra.soldetra.ui.entity.transfer.TransferBase;
import com.soldetra.soldetra.ui.preview.viewmodel.PreviewViewModel;
import com.soldetra.soldetra.ui.wirelessdisk.filelist.FileItem;
import com.soldetra.soldetra.ui.wirelessdisk.adapter2.WrapperAdapter;
import com.soldetra.soldetra.ui.wirelessdisk.chat.DeviceViewModel;
import com.soldetra.soldetra.ui.wirelessdisk.chat.FileMessageViewModel;
import com.soldetra.soldetra.utils.DisplayUtils;

import java.util.List;

public class ViewBindingAdapters {

    /**
     * Writes into the existing layout params, so the view must already have them, usually from its
     * parent. requestLayout applies the new height.
     */
    public static void setViewHeight(View view, int viewHeight) {
        view.getLayoutParams().height = viewHeight;
        view.requestLayout();
    }

    public static void setViewEnabled(View view, boolean enabled) {
        view.setEnabled(enabled);
    }

    public static void setViewBackground(View view, @DrawableRes int res) {
        view.setBackgroundResource(res);
    }

    /**
     * Because of the cast, the view must be a child of a LinearLayout; any other params type
     * throws ClassCastException.
     */
    public static void setViewWeight(View view, float weight) {
        ((LinearLayout.LayoutParams) view.getLayoutParams()).weight = weight;
        view.requestLayout();
    }

    /**
     * Marks the child at index as selected and clears the others.
     */
    public static void bindSelectedIndex(LinearLayout layout, int index) {
        // An index outside 0..childCount-1, such as -1, leaves every child unselected.
        for (int i = 0; i < layout.getChildCount(); i++) {
            layout.getChildAt(i).setSelected(i == index);
        }
    }

    public static void setImageRes(ImageView view, @DrawableRes int res) {
        view.setImageResource(res);
    }

    public static void setImageDrawable(ImageView view, Drawable drawable) {
        view.setImageDrawable(drawable);
    }
    public static void setImageBitmap(ImageView view, Bitmap bitmap) {
        view.setImageBitmap(bitmap);
    }

    public static void setOnLongClick(View view, View.OnLongClickListener listener){
        view.setOnLongClickListener(listener);
    }

    public static void setOnRefresh(SwipeRefreshLayout layout, SwipeRefreshLayout.OnRefreshListener listener){
        layout.setOnRefreshListener(listener);
    }

    public static void setListData(RecyclerView recyclerView, List<?> items) {
        // A WrapperAdapter is unwrapped first so the items reach the adapter inside it. The
        // adapter, wrapped or not, must be a BaseListAdapter or the cast throws. A RecyclerView
        // with no adapter is skipped.
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        BaseListAdapter realAdapter;
        if (adapter instanceof WrapperAdapter) {
            realAdapter = (BaseListAdapter) ((WrapperAdapter) adapter).getWrappedAdapter();
        } else {
            realAdapter = (BaseListAdapter) adapter;
        }

        if (realAdapter != null) {
            realAdapter.updateItems(items);
        }
    }

    public static void setImageFromRequest(ImageView view, FileItem fileItem) {
        if (fileItem != null) {
            fileItem.loadIcon(view);
        }
    }

    public static void setImageRequestPadded(ImageView view, FileItem fileItem) {
        if (fileItem != null) {
            // Type 76 gets no padding; any other type is padded 13 dp on each side before its icon
            // loads. This method sets the padding but does not reset it for type 76.
            if (fileItem.getFile().getType() != 76) {
                int padding = DisplayUtils.dpToPx(13);
                view.setPadding(padding, padding, padding, padding);
            }

            fileItem.loadIcon(view);
        }
    }

    public static void setImagePreview(ImageView view, PreviewViewModel.FileItem fileItem) {
        if (fileItem != null) {
            fileItem.loadIcon(view);
        }
    }

    public static void setImageThumbnail(ImageView view, FileMessageViewModel fileMessage) {

        if (fileMessage != null) {
            fileMessage.updateDownloadButton(view);
        }
    }

    public static void setImageSetter(ImageView view, DeviceViewModel deviceViewModel) {
        if (deviceViewModel != null) {
            deviceViewModel.loadAvatar(view);
        }
    }

    public static void setImageTransferItem(ImageView view, TransferBase item) {

        // The instanceof test also rejects null, so other TransferBase kinds and null leave the
        // view unchanged.
        if (item instanceof FileTransferItem) {
            AvatarLoader.getInstance().loadFileIcon(view, (FileTransferItem) item);
        }
    }

    public static void clearImageThumbnail(ImageView view, FileMessageViewModel fileMessage) {
        // Requires a non-null fileMessage; loading the thumbnail is left to the model.
        fileMessage.loadThumbnail(view);
    }

    public static void setImageButtonDrawable(ImageButton ib, Drawable drawable) {
        ib.setImageDrawable(drawable);
        // A null drawable disables the button and makes it invisible while keeping its layout
        // space. Any drawable shows the button and enables it again.
        if (drawable == null) {
            ib.setEnabled(false);
            ib.setVisibility(View.INVISIBLE);
        } else {
            ib.setEnabled(true);
            ib.setVisibility(View.VISIBLE);
        }

    }

    public static void bindScrollPosition(RecyclerView view, ScrollPosition newValue, InverseBindingListener listener) {
        // The position is restored only for a LinearLayoutManager and a non-null value, while the
        // listener below is installed in every case.
        if (view.getLayoutManager() != null && newValue != null) {
            if (view.getLayoutManager() instanceof LinearLayoutManager) {
                LinearLayoutManager layoutManager = (LinearLayoutManager) view.getLayoutManager();
                layoutManager.scrollToPositionWithOffset(newValue.position, newValue.offset);
            }
        }

        RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Because the change is reported only at SCROLL_STATE_IDLE, the binding reads the
                // position once per settled scroll instead of on every frame.
                if (listener != null && newState == RecyclerView.SCROLL_STATE_IDLE) {
                    listener.onChange();
                }
            }
        };
        // Replace the scroll listener registered by a previous binding, if any.
        RecyclerView.OnScrollListener oldListener = ListenerUtil
            .trackListener(view, scrollListener, R.id.scrollPosition);
        if (oldListener != null) {
            view.removeOnScrollListener(oldListener);
        }
        view.addOnScrollListener(scrollListener);
    }

    public static ScrollPosition getScrollPosition(RecyclerView view) {
        RecyclerView.LayoutManager layoutManager = view.getLayoutManager();
        if (layoutManager != null && layoutManager instanceof LinearLayoutManager) {

            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
            // Reversed layouts are anchored at the end, so measure the offset from there.
            boolean needsReverse = linearLayoutManager.getStackFromEnd() ^ linearLayoutManager.getReverseLayout();
            // Under XOR, stackFromEnd and reverseLayout both true cancel out, and the normal
            // branch is used.
            OrientationHelper helper = OrientationHelper.createOrientationHelper(linearLayoutManager, linearLayoutManager.getOrientation());

            if (needsReverse) {
                int position = linearLayoutManager.findLastVisibleItemPosition();
                View child = linearLayoutManager.findViewByPosition(position);
                if (child == null) {
                    return null;
                }
                int end = helper.getDecoratedEnd(child);
                // The offset is the pixel distance from the last visible item's decorated end to
                // the end padding edge.
                return new ScrollPosition(position, helper.getEndAfterPadding() - end);
            } else {
                int position = linearLayoutManager.findFirstVisibleItemPosition();
                View child = linearLayoutManager.findViewByPosition(position);
                // Nothing is visible, as with an empty list where the position is -1
                // (NO_POSITION). In that case null is returned, and bindScrollPosition skips
                // scrolling for a null value.
                if (child == null) {
                    return null;
                }
                int start = helper.getDecoratedStart(child);
                // Example: first visible item 4 with its decorated start at -12 and no padding
                // gives ScrollPosition(4, -12). Passing that to scrollToPositionWithOffset puts
                // the item back at -12.
                return new ScrollPosition(position, start - helper.getStartAfterPadding());
            }
        }

        // Any other layout manager, or none at all, has no position to report.
        return null;
    }

    /**
     * Holds an adapter position and a pixel offset from the start edge, or from the end edge in
     * reversed layouts. The outer class reads the private fields directly. The one-argument
     * constructor uses offset 0, which places the item at the edge.
     */
    public static class ScrollPosition {

        private int position;
        private int offset;

        ScrollPosition(int adapterPosition, int offset) {
            this.position = adapterPosition;
            this.offset = offset;
        }

        public ScrollPosition(int adapterPosition) {
            this.position = adapterPosition;
            this.offset = 0;
        }
    }

}
