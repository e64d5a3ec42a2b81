/*
 * Keeps the device chat screen's views in step with a DeviceChatViewModel. The view model and
 * three of its ObservableBoolean fields (connecting, expanded, showOffline) are watched in four
 * registration slots. Each change sets a bit in mDirtyFlags, and a later executeBindings pass
 * reads and clears those bits and refreshes only the views whose mask overlaps them. Bit 0x80 is
 * set only by invalidateAll, which the constructor calls, so the first pass fills every view and
 * attaches the three click listeners. Clicks come back through _internalCallbackOnClick with each
 * listener's source id and are forwarded to the view model when one is bound.
 */
package com.soldetra.soldetra.ui.wirelessdisk.databinding;

import android.databinding.ObservableBoolean;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.soldetra.soldetra.R;
import com.soldetra.soldetra.ui.widget.CountDownTextView;
import com.soldetra.soldetra.ui.wirelessdisk.chat.DeviceChatViewModel;

import java.util.List;

public class WirelessDiskInfoBinding extends android.databinding
        .ViewDataBinding implements com.soldetra.soldetra.generated.callback.OnClickListener
        .Listener {
    @Nullable
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    @android.support.annotation.NonNull
    public final android.widget.ImageView btnBack;
    @android.support.annotation.NonNull
    public final android.widget.ImageView btnSwitch;
    @android.support.annotation.NonNull
    public final com.soldetra.soldetra.ui.widget.MultiLineEditText inputText;
    @android.support.annotation.NonNull
    private final android.widget.LinearLayout backLayout;
    @android.support.annotation.NonNull
    private final android.widget.ImageView statusIcon;
    @android.support.annotation.NonNull
    private final android.widget.TextView deviceName;
    @android.support.annotation.NonNull
    private final android.widget.Button confirmButton;
    @android.support.annotation.NonNull
    private final android.widget.Button cancelButton;
    /**
     * The three listeners are created once in the constructor with source ids 2, 1 and 3, and that
     * id comes back in _internalCallbackOnClick to pick the view model method.
     */
    @android.support.annotation.Nullable
    private final android.view.View.OnClickListener confirmListener;
    @android.support.annotation.Nullable
    private final android.view.View.OnClickListener backListener;
    @android.support.annotation.Nullable
    private final android.view.View.OnClickListener cancelListener;
    @NonNull
    public final android.widget.LinearLayout rootLayout;
    @NonNull
    public final android.support.v7.widget.RecyclerView fileList;
    @NonNull
    public final android.widget.RelativeLayout titleLayout;
    @NonNull
    public final android.widget.TextView userName;

    @Nullable
    private DeviceChatViewModel mViewModel;
    /**
     * Bit set of pending updates: 0x1, 0x2 and 0x4 for the observables in slots 0, 1 and 2, 0x8
     * for the view model itself, 0x10, 0x20 and 0x40 for view model property ids 108, 18 and 53,
     * and 0x80 for a full refresh. It starts at -1, so every bit reads as pending until the
     * constructor's invalidateAll narrows it to 0x80.
     */
    private long mDirtyFlags = -1L;

    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.btn_back, 9);
        sViewsWithIds.put(R.id.id_title_layout, 10);
        sViewsWithIds.put(R.id.btn_switch, 11);
    }

    public WirelessDiskInfoBinding(@NonNull android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The 4 is the number of observable slots, 0 to 3, that updateRegistration and
        // onFieldChange use.
        super(bindingComponent, root, 4);
        // Collects the root and its bound descendants into a 12-slot array: the root at slot 0,
        // tagged views at slots 1 to 8, and the ids in sViewsWithIds at 9 to 11.
        final Object[] bindings = mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds);
        this.btnBack = (android.widget.ImageView) bindings[9];
        this.btnSwitch = (android.widget.ImageView) bindings[11];
        this.inputText = (com.soldetra.soldetra.ui.widget.MultiLineEditText) bindings[8];
        // Clears the layout's binding tag from each tagged view once it has been mapped.
        this.inputText.setTag(null);
        this.rootLayout = (android.widget.LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.titleLayout = (android.widget.RelativeLayout) bindings[10];
        this.userName = (android.widget.TextView) bindings[2];
        this.userName.setTag(null);
        this.backLayout = (android.widget.LinearLayout) bindings[1];
        this.backLayout.setTag(null);
        this.statusIcon = (android.widget.ImageView) bindings[3];
        this.statusIcon.setTag(null);
        this.deviceName = (android.widget.TextView) bindings[4];
        this.deviceName.setTag(null);
        this.confirmButton = (android.widget.Button) bindings[5];
        this.confirmButton.setTag(null);
        this.cancelButton = (android.widget.Button) bindings[7];
        this.cancelButton.setTag(null);
        this.fileList = (android.support.v7.widget.RecyclerView) bindings[6];
        this.fileList.setTag(null);
        // Stores this binding on the root view so it can be looked up from that view later.
        setRootTag(root);
        confirmListener = new com.soldetra.soldetra.generated.callback.OnClickListener(this, 2);
        backListener = new com.soldetra.soldetra.generated.callback.OnClickListener(this, 1);
        cancelListener = new com.soldetra.soldetra.generated.callback.OnClickListener(this, 3);
        // Sets only bit 0x80 and schedules the first pass. Every view mask contains 0x80, so that
        // pass fills them all.
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            // Replaces the flags instead of ORing them, because 0x80 alone is part of every view's
            // mask and is enough to refresh everything.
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
            // Only variable id 110 is accepted. Any other id returns false so the caller knows
            // this layout has no such variable.
            if (110 == variableId) {
                setViewModel((DeviceChatViewModel) variable);
            }
            else {
                variableSet = false;
            }
            return variableSet;
    }

    public void setViewModel(@Nullable DeviceChatViewModel ViewModel) {
        // Moves slot 3's change listener from the old view model to the new one. A null argument
        // just drops the old registration.
        updateRegistration(3, ViewModel);
        this.mViewModel = ViewModel;
        synchronized (this) {
            // 0x8 is in every data mask, so a new view model refreshes all data-driven views. The
            // listeners, which depend only on 0x80, are not reattached.
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(110);
        super.requestRebind();
    }


    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Routes a change from registration slot n to its handler. As set in executeBindings and
        // setViewModel, slot 0 holds connecting, 1 expanded, 2 showOffline and 3 the view model.
        switch (localFieldId) {
        case 0 :
            return onChangeEnabledFlag((android.databinding.ObservableBoolean) object, fieldId);
        case 1 :
            return onChangeLoadingFlag((android.databinding.ObservableBoolean) object, fieldId);
        case 2 :
            return onChangeDoneFlag((android.databinding.ObservableBoolean) object, fieldId);
        case 3 :
            return onChangeViewModel((DeviceChatViewModel) object, fieldId);
        }
        return false;
    }

    private boolean onChangeEnabledFlag(android.databinding.ObservableBoolean EnabledFlag, int fieldId) {
        // Field id 0 means the whole observable changed. Only then is bit 0x1 set and true
        // returned, so a rebind follows.
        switch (fieldId) {
            case 0: {
                synchronized (this) {
                        mDirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }

    private boolean onChangeLoadingFlag(android.databinding.ObservableBoolean LoadingFlag, int fieldId) {
        // Same rule as slot 0, marking bit 0x2.
        switch (fieldId) {
            case 0: {
                synchronized (this) {
                        mDirtyFlags |= 0x2L;
                }
                return true;
            }
        }
        return false;
    }

    private boolean onChangeDoneFlag(android.databinding.ObservableBoolean DoneFlag, int fieldId) {
        // Same rule as slot 0, marking bit 0x4.
        switch (fieldId) {
            case 0: {
                synchronized (this) {
                        mDirtyFlags |= 0x4L;
                }
                return true;
            }
        }
        return false;
    }

    private boolean onChangeViewModel(DeviceChatViewModel ViewModel, int fieldId) {
        // Id 0 marks the whole view model (0x8). Ids 108, 18 and 53 set 0x10, 0x20 and 0x40, which
        // only the user name, device name and message list masks include. Any other id is ignored
        // and returns false.
        switch (fieldId) {
            case 0: {
                synchronized (this) {
                        mDirtyFlags |= 0x8L;
                }
                return true;
            }
            case 108: {
                synchronized (this) {
                        mDirtyFlags |= 0x10L;
                }
                return true;
            }
            case 18: {
                synchronized (this) {
                        mDirtyFlags |= 0x20L;
                }
                return true;
            }
            case 53: {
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
        // Takes the pending bits and clears them in one locked step. A change that arrives during
        // this pass then sets fresh bits and schedules another pass instead of being lost.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0L;
        }
        // Reads mViewModel once so the whole pass works on a single instance.
        DeviceChatViewModel viewModel = mViewModel;
        // 8 is View.GONE, used for the status icon when it is hidden.
        int hiddenVisibility = 8;
        String viewModelGetUserName;
        String viewModelGetDeviceName;
        List viewModelMessageItems;
        boolean viewModelLoadingFlagGet;
        int cancelButtonVisibility;
        int inputTextVisibility;
        // Every view mask lies within 0xff. If no input bit is set, the values keep their defaults
        // and no view is touched.
        if ((dirtyFlags & 0xffL) != 0L) {
            // 0x8b covers a full refresh, a view model change, or a change in slot 0 or 1. Any of
            // these re-reads connecting and re-registers it in slot 0, so a swapped view model's
            // field is the one watched.
            long loadingFlagDirty = dirtyFlags & 0x8bL;
            if (loadingFlagDirty != 0L) {
                ObservableBoolean viewModelLoadingFlag;
                if (viewModel != null) {
                    viewModelLoadingFlag = viewModel.connecting;
                } else {
                    viewModelLoadingFlag = null;
                }
                updateRegistration(0, viewModelLoadingFlag);
                if (viewModelLoadingFlag != null) {
                    viewModelLoadingFlagGet = viewModelLoadingFlag.get();
                } else {
                    viewModelLoadingFlagGet = false;
                }
                if (loadingFlagDirty != 0L) {
                    if (viewModelLoadingFlagGet) {
                        // 0x200 records that connecting is true. It is the gate tested below
                        // before expanded is read.
                        dirtyFlags |= 0x200L;
                    } else {
                        dirtyFlags |= 0x100L;
                    }
                }
            } else {
                viewModelLoadingFlagGet = false;
            }
            // The user name is fetched only under 0x98: a full refresh, a view model change or
            // property 108.
            viewModelGetUserName = (dirtyFlags & 0x98L) != 0L && viewModel != null ? viewModel.getUserName() : null;
            long doneFlagDirty = dirtyFlags & 0x8cL;
            // showOffline is re-read under 0x8c. For example, true gives cancel button 0 (VISIBLE)
            // and text input 8 (GONE), and false gives the reverse. A null view model or field
            // counts as false.
            if (doneFlagDirty != 0L) {
                ObservableBoolean viewModelDoneFlag;
                if (viewModel != null) {
                    viewModelDoneFlag = viewModel.showOffline;
                } else {
                    viewModelDoneFlag = null;
                }
                updateRegistration(2, viewModelDoneFlag);
                boolean viewModelDoneFlagGet;
                if (viewModelDoneFlag != null) {
                    viewModelDoneFlagGet = viewModelDoneFlag.get();
                } else {
                    viewModelDoneFlagGet = false;
                }
                cancelButtonVisibility = viewModelDoneFlagGet ? 0 : 8;
                inputTextVisibility = viewModelDoneFlagGet ? 8 : 0;
                if (doneFlagDirty != 0L) {
                    if (viewModelDoneFlagGet) {
                        dirtyFlags |= 0x800L | 0x8000L;
                    } else {
                        dirtyFlags |= 0x400L | 0x4000L;
                    }
                }
            } else {
                cancelButtonVisibility = 0;
                inputTextVisibility = 0;
            }
            // The device name is fetched only under 0xa8 (property 18) and the message list only
            // under 0xc8 (property 53), each also on a full refresh or a view model change.
            viewModelGetDeviceName = (dirtyFlags & 0xa8L) != 0L && viewModel != null ? viewModel.getDeviceName() : null;
            viewModelMessageItems = (dirtyFlags & 0xc8L) != 0L && viewModel != null ? viewModel.getMessageItems() : null;
        } else {
            viewModelGetUserName = null;
            viewModelGetDeviceName = null;
            viewModelMessageItems = null;
            viewModelLoadingFlagGet = false;
            cancelButtonVisibility = 0;
            inputTextVisibility = 0;
        }
        // the enabled flag is only read while the loading flag is set
        boolean showStatusIcon;
        if ((dirtyFlags & 0x200L) != 0L) {
            ObservableBoolean viewModelEnabledFlag;
            if (viewModel != null) {
                viewModelEnabledFlag = viewModel.expanded;
            } else {
                viewModelEnabledFlag = null;
            }
            // The icon starts as shown and is hidden when expanded is true. A null view model or a
            // null field counts as false.
            showStatusIcon = true;
            updateRegistration(1, viewModelEnabledFlag);
            if (viewModelEnabledFlag != null ? viewModelEnabledFlag.get() : false) {
                showStatusIcon = false;
            }
        } else {
            showStatusIcon = false;
        }
        // Net rule: the icon shows only when connecting is true and expanded is false. Connecting
        // true with expanded false gives 0; with expanded true it gives hiddenVisibility.
        // Connecting false gives hiddenVisibility whatever expanded holds.
        long statusIconDirty = dirtyFlags & 0x8bL;
        int statusIconVisibility;
        if (statusIconDirty != 0L) {
            if (!viewModelLoadingFlagGet) {
                showStatusIcon = false;
            }
            if (statusIconDirty != 0L) {
                dirtyFlags = showStatusIcon ? dirtyFlags | 0x2000L : dirtyFlags | 0x1000L;
            }
            statusIconVisibility = showStatusIcon ? 0 : hiddenVisibility;
        } else {
            statusIconVisibility = 0;
        }
        if ((dirtyFlags & 0x8cL) != 0L) {
            CountDownTextView.setViewVisibility(this.inputText, inputTextVisibility);
            CountDownTextView.setViewVisibility(this.cancelButton, cancelButtonVisibility);
        }
        if ((dirtyFlags & 0x98L) != 0L) {
            android.databinding.adapters.TextViewBindingAdapter.setText(this.userName, viewModelGetUserName);
        }
        // Listeners are attached only on a full refresh. They read mViewModel at click time, so
        // swapping the view model needs no reattach.
        if ((dirtyFlags & 0x80L) != 0L) {
            this.backLayout.setOnClickListener(backListener);
            this.confirmButton.setOnClickListener(confirmListener);
            this.cancelButton.setOnClickListener(cancelListener);
        }
        if ((dirtyFlags & 0x8bL) != 0L) {
            CountDownTextView.setViewVisibility(this.statusIcon, statusIconVisibility);
        }
        if ((dirtyFlags & 0xa8L) != 0L) {
            android.databinding.adapters.TextViewBindingAdapter.setText(this.deviceName, viewModelGetDeviceName);
        }
        if ((dirtyFlags & 0xc8L) != 0L) {
            // The list adapter receives null when no view model is bound.
            com.soldetra.soldetra.ui.widget.ViewBindingAdapters.setListData(this.fileList, viewModelMessageItems);
        }
    }

    @Override
    public final void _internalCallbackOnClick(int sourceId, android.view.View view) {
        // Source ids match the constructor: 1 is the back layout, 2 the confirm button and 3 the
        // cancel button. With no view model bound, the click is dropped.
        switch(sourceId) {
            case 2: {
                DeviceChatViewModel viewModel = mViewModel;
                boolean viewModelNotNull = viewModel != null;
                if (viewModelNotNull) {


                    viewModel.onMoreClick();
                }
                break;
            }
            case 1: {
                DeviceChatViewModel viewModel = mViewModel;
                boolean viewModelNotNull = viewModel != null;
                if (viewModelNotNull) {


                    viewModel.onClickBack();
                }
                break;
            }
            case 3: {
                DeviceChatViewModel viewModel = mViewModel;
                boolean viewModelNotNull = viewModel != null;
                if (viewModelNotNull) {


                    viewModel.onSendFileClick();
                }
                break;
            }
        }
    }

}
