/*
 * Binds one file transfer row to a FileMessageViewModel, which is watched in a single registration
 * slot. View model property changes set bits in mDirtyFlags, and executeBindings reads and clears
 * them to refresh only the affected views. The row shows a thumbnail, an icon and description from
 * the transfer, size and state text, and a state colour that switches to the warning colour on
 * failure. A progress strip takes its weight from getProgress and is hidden when no transfer is in
 * progress. Bit 0x80 from invalidateAll makes the first pass fill everything and attach the click,
 * long-click and action listeners, whose callbacks forward to the view model.
 */
package com.soldetra.soldetra.ui.wirelessdisk.databinding;

import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.soldetra.soldetra.R;
import com.soldetra.soldetra.ui.entity.transfer.TransferBase;
import com.soldetra.soldetra.ui.widget.CountDownTextView;
import com.soldetra.soldetra.ui.wirelessdisk.chat.FileMessageViewModel;

public class WirelessDiskItemBinding extends android.databinding
        .ViewDataBinding implements com.soldetra.soldetra.generated.callback.OnClickListener
        .Listener, com.soldetra.soldetra.generated.callback.OnLongClickListener.Listener {
    @Nullable
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Only the group content container is found by id, at slot 10. Slots 0 to 9 come from binding
     * tags.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    @android.support.annotation.NonNull
    public final android.widget.LinearLayout groupContent;
    @android.support.annotation.NonNull
    public final android.widget.LinearLayout progressLayout;
    @android.support.annotation.NonNull
    public final android.widget.ImageView thumbnail;
    @android.support.annotation.NonNull
    private final android.widget.RelativeLayout itemLayout;
    @android.support.annotation.NonNull
    private final android.widget.ImageButton actionButton;
    @android.support.annotation.NonNull
    private final android.widget.LinearLayout itemContainer;
    @android.support.annotation.NonNull
    private final android.widget.ImageView statusIcon;
    @android.support.annotation.NonNull
    private final android.widget.TextView detailText;
    @android.support.annotation.NonNull
    private final android.view.View progressView;
    @android.support.annotation.NonNull
    private final android.widget.TextView subtitleText;
    /**
     * The three listeners use source ids 3, 1 and 2, given in the constructor and passed back to
     * the callbacks.
     */
    @android.support.annotation.Nullable
    private final android.view.View.OnLongClickListener itemLongClickListener;
    @android.support.annotation.Nullable
    private final android.view.View.OnClickListener actionClickListener;
    @android.support.annotation.Nullable
    private final android.view.View.OnClickListener itemClickListener;
    @NonNull
    public final android.widget.TextView stateText;

    @Nullable
    private FileMessageViewModel mViewModel;
    /**
     * Bits: 0x1 is the view model, 0x2 to 0x40 are property ids 100, 77, 76, 29, 99 and 23 in that
     * order, and 0x80 is a full refresh. The value stays -1 until invalidateAll narrows it.
     */
    private long mDirtyFlags = -1L;

    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.group_content, 10);
    }

    public WirelessDiskItemBinding(@NonNull android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // A single observable slot, used by the view model.
        super(bindingComponent, root, 1);
        // 11 slots: the root at 0, tagged views at 1 to 9, and the id-mapped group content at 10.
        final Object[] bindings = mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds);
        this.groupContent = (android.widget.LinearLayout) bindings[10];
        this.progressLayout = (android.widget.LinearLayout) bindings[5];
        this.progressLayout.setTag(null);
        this.thumbnail = (android.widget.ImageView) bindings[9];
        this.thumbnail.setTag(null);
        this.itemLayout = (android.widget.RelativeLayout) bindings[0];
        this.itemLayout.setTag(null);
        this.actionButton = (android.widget.ImageButton) bindings[1];
        this.actionButton.setTag(null);
        this.itemContainer = (android.widget.LinearLayout) bindings[2];
        this.itemContainer.setTag(null);
        this.statusIcon = (android.widget.ImageView) bindings[3];
        this.statusIcon.setTag(null);
        this.detailText = (android.widget.TextView) bindings[4];
        this.detailText.setTag(null);
        this.progressView = (android.view.View) bindings[6];
        this.progressView.setTag(null);
        this.subtitleText = (android.widget.TextView) bindings[7];
        this.subtitleText.setTag(null);
        this.stateText = (android.widget.TextView) bindings[8];
        this.stateText.setTag(null);
        setRootTag(root);
        itemClickListener = new com.soldetra.soldetra.generated.callback.OnClickListener(this, 2);
        // Click and long click both target itemContainer but are separate listeners with their own
        // source ids.
        itemLongClickListener = new com.soldetra.soldetra.generated.callback.OnLongClickListener(this, 3);
        actionClickListener = new com.soldetra.soldetra.generated.callback.OnClickListener(this, 1);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            // Set rather than ORed, since 0x80 is in every view mask.
            mDirtyFlags = 0x80L;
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
        // Slot 0 now tracks the new view model. A null argument clears it.
        updateRegistration(0, ViewModel);
        this.mViewModel = ViewModel;
        synchronized (this) {
            // 0x1 is in every data mask, so a new view model refreshes all bound data but does not
            // reattach the listeners.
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
        // Id 0 is the whole object (0x1). Each other id refreshes one part: 100 the action icon
        // (0x2), 77 the progress visibility (0x4), 76 the progress weight (0x8), 29 the size
        // (0x10), 99 the state text (0x20) and 23 the state colour (0x40). Unknown ids return
        // false.
        switch (fieldId) {
            case 0: {
                synchronized (this) {
                        mDirtyFlags |= 0x1L;
                }
                return true;
            }
            case 100: {
                synchronized (this) {
                        mDirtyFlags |= 0x2L;
                }
                return true;
            }
            case 77: {
                synchronized (this) {
                        mDirtyFlags |= 0x4L;
                }
                return true;
            }
            case 76: {
                synchronized (this) {
                        mDirtyFlags |= 0x8L;
                }
                return true;
            }
            case 29: {
                synchronized (this) {
                        mDirtyFlags |= 0x10L;
                }
                return true;
            }
            case 99: {
                synchronized (this) {
                        mDirtyFlags |= 0x20L;
                }
                return true;
            }
            case 23: {
                synchronized (this) {
                        mDirtyFlags |= 0x40L;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0L;
        }
        FileMessageViewModel viewModel = mViewModel;
        // Starts at 0 (View.VISIBLE) and switches to 8 (View.GONE) only when the transfer is not
        // in progress.
        int progressLayoutVisibility = 0;
        Drawable viewModelGetActionIcon;
        String viewModelGetTransferSize;
        String viewModelGetTransferDescription;
        TransferBase viewModelGetTransferImage;
        String viewModelGetState;
        int stateTextColor;
        float viewModelGetProgress;
        if ((dirtyFlags & 0xffL) != 0L) {
            // Under 0xc1 (a full refresh, a view model change or property 23), failure is re-read.
            // A failed transfer picks text_warning and any other picks text_tip, resolved through
            // the state view.
            long failedDirty = dirtyFlags & 0xc1L;
            if (failedDirty != 0L) {
                boolean viewModelIsFailed;
                if (viewModel != null) {
                    viewModelIsFailed = viewModel.isFailed();
                } else {
                    viewModelIsFailed = false;
                }
                if (failedDirty != 0L) {
                    dirtyFlags = viewModelIsFailed ? dirtyFlags | 0x200L : dirtyFlags | 0x100L;
                }
                stateTextColor = viewModelIsFailed
                        ? getColorFromResource(this.stateText, R.color.text_warning)
                        : getColorFromResource(this.stateText, R.color.text_tip);
            } else {
                // This zero is never applied, because the colour is set only under the same 0xc1
                // mask that fills it.
                stateTextColor = 0;
            }
            viewModelGetState = (dirtyFlags & 0xa1L) != 0L && viewModel != null ? viewModel.getState() : null;
            // With no view model, 0.0 is passed on as the progress.
            viewModelGetProgress = (dirtyFlags & 0x89L) != 0L && viewModel != null ? viewModel.getProgress() : 0.0F;
            // Under 0x85 the in-progress state is re-read. For example, isInProgress false gives 8
            // and hides the progress layout, while true keeps 0. A null view model counts as not
            // in progress.
            long inProgressDirty = dirtyFlags & 0x85L;
            if (inProgressDirty != 0L) {
                boolean viewModelIsInProgress;
                if (viewModel != null) {
                    viewModelIsInProgress = viewModel.isInProgress();
                } else {
                    viewModelIsInProgress = false;
                }
                if (inProgressDirty != 0L) {
                    dirtyFlags = viewModelIsInProgress ? dirtyFlags | 0x800L : dirtyFlags | 0x400L;
                }
                if (!viewModelIsInProgress) {
                    progressLayoutVisibility = 8;
                }
            }
            // The description and the transfer object share mask 0x81, so no single property id
            // refreshes them: only a full refresh or a whole view model change does. The
            // description is built with the root view's context.
            if ((dirtyFlags & 0x81L) != 0L && viewModel != null) {
                viewModelGetTransferDescription = viewModel.getMessageText(getRoot().getContext());
                viewModelGetTransferImage = viewModel.getMessage();
            } else {
                viewModelGetTransferDescription = null;
                viewModelGetTransferImage = null;
            }
            viewModelGetTransferSize = (dirtyFlags & 0x91L) != 0L && viewModel != null ? viewModel.getSizeText() : null;
            viewModelGetActionIcon = (dirtyFlags & 0x83L) != 0L && viewModel != null ? viewModel.getActionIcon() : null;
        } else {
            viewModelGetActionIcon = null;
            viewModelGetTransferSize = null;
            viewModelGetTransferDescription = null;
            viewModelGetTransferImage = null;
            viewModelGetState = null;
            progressLayoutVisibility = 0;
            stateTextColor = 0;
            viewModelGetProgress = 0.0F;
        }
        if ((dirtyFlags & 0x85L) != 0L) {
            CountDownTextView.setViewVisibility(this.progressLayout, progressLayoutVisibility);
        }
        if ((dirtyFlags & 0x81L) != 0L) {
            // The thumbnail adapter receives the whole view model, which may be null.
            com.soldetra.soldetra.ui.widget.ViewBindingAdapters.setImageThumbnail(this.thumbnail, viewModel);
            com.soldetra.soldetra.ui.widget.ViewBindingAdapters.setImageTransferItem(this.statusIcon, viewModelGetTransferImage);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.detailText, viewModelGetTransferDescription);
        }
        if ((dirtyFlags & 0x80L) != 0L) {
            this.actionButton.setOnClickListener(actionClickListener);
            this.itemContainer.setOnClickListener(itemClickListener);
            com.soldetra.soldetra.ui.widget.ViewBindingAdapters.setOnLongClick(this.itemContainer, itemLongClickListener);
        }
        if ((dirtyFlags & 0x83L) != 0L) {
            // The action icon is applied under 0x83, that is on property 100, a view model change
            // or a full refresh.
            com.soldetra.soldetra.ui.widget.ViewBindingAdapters.setImageButtonDrawable(this.actionButton, viewModelGetActionIcon);
        }
        if ((dirtyFlags & 0x89L) != 0L) {
            // The progress weight follows property 76. The visibility of its layout is decided
            // separately under 0x85.
            com.soldetra.soldetra.ui.widget.ViewBindingAdapters.setViewWeight(this.progressView, viewModelGetProgress);
        }
        if ((dirtyFlags & 0x91L) != 0L) {
            android.databinding.adapters.TextViewBindingAdapter.setText(this.subtitleText, viewModelGetTransferSize);
        }
        if ((dirtyFlags & 0xa1L) != 0L) {
            android.databinding.adapters.TextViewBindingAdapter.setText(this.stateText, viewModelGetState);
        }
        if ((dirtyFlags & 0xc1L) != 0L) {
            this.stateText.setTextColor(stateTextColor);
        }
    }

    @Override
    public final void _internalCallbackOnClick(int sourceId, android.view.View view) {
        // With no view model bound, clicks do nothing. Source 2 (row) calls onItemClick, and 1
        // (action button) calls onActionClick.
        switch(sourceId) {
            case 2: {
                FileMessageViewModel viewModel = mViewModel;
                boolean viewModelNotNull = viewModel != null;
                if (viewModelNotNull) {


                    viewModel.onItemClick();
                }
                break;
            }
            case 1: {
                FileMessageViewModel viewModel = mViewModel;
                boolean viewModelNotNull = viewModel != null;
                if (viewModelNotNull) {


                    viewModel.onActionClick();
                }
                break;
            }
        }
    }

    @Override
    public final boolean _internalCallbackOnLongClick(int sourceId, android.view.View view) {
        // Only one long-click listener exists, so sourceId is not checked. With no view model
        // bound, this returns false, leaving the long click unconsumed.
        FileMessageViewModel viewModel = mViewModel;
        boolean viewModelNotNull = viewModel != null;
        boolean viewModelOnLongClick = false;
        if (viewModelNotNull) {



            viewModelOnLongClick = viewModel.onLongClick(view);
        }
        return viewModelOnLongClick;
    }

}
