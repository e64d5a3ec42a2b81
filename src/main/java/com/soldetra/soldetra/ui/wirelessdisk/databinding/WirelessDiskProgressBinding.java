/*
 * Binds a compact transfer progress view to a FileMessageViewModel held in one registration slot.
 * While isInProgress is true, the progress bar is shown and the action button hidden; otherwise
 * the reverse. The title text, thumbnail and action icon also follow the view model. Changes set
 * bits in mDirtyFlags, executeBindings reads and clears them, and bit 0x8 from invalidateAll
 * drives the first full pass and attaches the single action listener.
 */
package com.soldetra.soldetra.ui.wirelessdisk.databinding;

import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.soldetra.soldetra.ui.widget.CountDownTextView;
import com.soldetra.soldetra.ui.wirelessdisk.chat.FileMessageViewModel;

public class WirelessDiskProgressBinding extends android.databinding
        .ViewDataBinding implements com.soldetra.soldetra.generated.callback.OnClickListener
        .Listener {
    @Nullable
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Null because every view here is found through its binding tag, in 5 slots with the root at
     * 0.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = null;
    @android.support.annotation.NonNull
    public final android.widget.LinearLayout rootLayout;
    @android.support.annotation.NonNull
    public final android.widget.ImageView thumbnail;
    @android.support.annotation.NonNull
    private final android.widget.ImageButton actionButton;
    @android.support.annotation.NonNull
    private final android.widget.ProgressBar progressBar;
    @android.support.annotation.NonNull
    private final android.widget.TextView titleText;
    @android.support.annotation.Nullable
    private final android.view.View.OnClickListener actionClickListener;

    @Nullable
    private FileMessageViewModel mViewModel;
    /**
     * Bits: 0x1 is the view model, 0x2 is property 95, 0x4 is property 100 and 0x8 is a full
     * refresh. The 0x10 to 0x80 bits are set only on the local copy inside executeBindings.
     */
    private long mDirtyFlags = -1L;

    public WirelessDiskProgressBinding(@NonNull android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 1);
        final Object[] bindings = mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds);
        this.rootLayout = (android.widget.LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.thumbnail = (android.widget.ImageView) bindings[4];
        this.thumbnail.setTag(null);
        this.actionButton = (android.widget.ImageButton) bindings[1];
        this.actionButton.setTag(null);
        this.progressBar = (android.widget.ProgressBar) bindings[2];
        this.progressBar.setTag(null);
        this.titleText = (android.widget.TextView) bindings[3];
        this.titleText.setTag(null);
        setRootTag(root);
        actionClickListener = new com.soldetra.soldetra.generated.callback.OnClickListener(this, 1);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            // 0x8 here, not 0x80, because this binding has only four input bits and 0x8 is the
            // full-refresh one.
            mDirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
            if (110 == variableId) {
                setViewModel((FileMessageViewModel) variable);
            }
            else {
                variableSet = false;
            }
            return variableSet;
    }

    public void setViewModel(@Nullable FileMessageViewModel ViewModel) {
        updateRegistration(0, ViewModel);
        this.mViewModel = ViewModel;
        synchronized (this) {
            // 0x1 lies in every data mask (0x9, 0xb and 0xd), so a new view model refreshes the
            // whole view except the listener.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(110);
        super.requestRebind();
    }


    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
        case 0 :
            return onChangeViewModel((FileMessageViewModel) object, fieldId);
        }
        return false;
    }

    private boolean onChangeViewModel(FileMessageViewModel ViewModel, int fieldId) {
        // Id 95 affects only the in-progress visibility pair (mask 0xb), and id 100 only the
        // action icon (mask 0xd). Other ids return false.
        switch (fieldId) {
            case 0: {
                synchronized (this) {
                        mDirtyFlags |= 0x1L;
                }
                return true;
            }
            case 95: {
                synchronized (this) {
                        mDirtyFlags |= 0x2L;
                }
                return true;
            }
            case 100: {
                synchronized (this) {
                        mDirtyFlags |= 0x4L;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        // Copies and clears the pending bits under the lock, so changes during this pass schedule
        // a new one.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0L;
        }
        FileMessageViewModel viewModel = mViewModel;
        int progressBarVisibility = 0;
        int actionButtonVisibility;
        String viewModelGetTransferDescription;
        Drawable viewModelGetActionIcon;
        if ((dirtyFlags & 0xfL) != 0L) {
            // For example, isInProgress true gives action button 8 (GONE) and progress bar 0
            // (VISIBLE), and false swaps them. A null view model counts as not in progress.
            long loadingDirty = dirtyFlags & 0xbL;
            if (loadingDirty != 0L) {
                boolean viewModelIsLoading;
                if (viewModel != null) {
                    viewModelIsLoading = viewModel.isInProgress();
                } else {
                    viewModelIsLoading = false;
                }
                dirtyFlags = loadingDirty != 0L
                        ? viewModelIsLoading ? dirtyFlags | 0x20L | 0x80L : dirtyFlags | 0x10L | 0x40L
                        : dirtyFlags;
                actionButtonVisibility = viewModelIsLoading ? 8 : 0;
                progressBarVisibility = viewModelIsLoading ? 0 : 8;
            } else {
                actionButtonVisibility = 0;
            }
            // The title text needs the root view's context and is refreshed only under 0x9, that
            // is a full refresh or a view model change.
            viewModelGetTransferDescription = (dirtyFlags & 0x9L) != 0L && viewModel != null
                    ? viewModel.getMessageText(getRoot().getContext()) : null;
            if ((dirtyFlags & 0xdL) != 0L && viewModel != null) {
                viewModelGetActionIcon = viewModel.getActionIcon();
            } else {
                viewModelGetActionIcon = null;
            }
        } else {
            actionButtonVisibility = 0;
            viewModelGetTransferDescription = null;
            viewModelGetActionIcon = null;
        }
        if ((dirtyFlags & 0x9L) != 0L) {
            // The thumbnail adapter gets the whole view model, which may be null.
            com.soldetra.soldetra.ui.widget.ViewBindingAdapters.setImageThumbnail(this.thumbnail, viewModel);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.titleText, viewModelGetTransferDescription);
        }
        if ((dirtyFlags & 0x8L) != 0L) {
            this.actionButton.setOnClickListener(actionClickListener);
        }
        if ((dirtyFlags & 0xbL) != 0L) {
            CountDownTextView.setViewVisibility(this.actionButton, actionButtonVisibility);
            CountDownTextView.setViewVisibility(this.progressBar, progressBarVisibility);
        }
        // The icon and the visibility are applied separately, so while loading the button is
        // hidden but still receives its current icon.
        if ((dirtyFlags & 0xdL) != 0L) {
            com.soldetra.soldetra.ui.widget.ViewBindingAdapters.setImageButtonDrawable(this.actionButton, viewModelGetActionIcon);
        }
    }

    @Override
    public final void _internalCallbackOnClick(int sourceId, android.view.View view) {
        // Only one listener feeds this callback, so sourceId is ignored. With no view model bound,
        // the click is dropped.
        FileMessageViewModel viewModel = mViewModel;
        boolean viewModelNotNull = viewModel != null;
        if (viewModelNotNull) {


            viewModel.onActionClick();
        }
    }

}
