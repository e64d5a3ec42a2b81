/*
 * Binds a ChoosePathViewModel to a layout with a title text, back and container click targets, two
 * buttons, an item list, and a file list inside a swipe-to-refresh layout. Each observed change
 * sets one bit in mDirtyFlags. executeBindings later reads only the view-model properties whose
 * masks match and pushes their values to the views. The view model and its loading flag are
 * observed as local fields 1 and 0. Clicks and refreshes arrive through numbered callback objects
 * and are routed by source id to view-model methods, and the file list's scroll position is
 * written back to the view model.
 */
package com.soldetra.soldetra.ui;

import android.databinding.DataBindingComponent;
import android.databinding.InverseBindingListener;
import android.databinding.ObservableBoolean;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldetra.soldetra.R;
import com.soldetra.soldetra.ui.widget.ViewBindingAdapters;
import com.soldetra.soldetra.ui.wirelessdisk.choosepath.ChoosePathViewModel;

import java.util.List;

public class WirelessDiskBinding extends ViewDataBinding implements com.soldetra.soldetra.generated.callback.OnClickListener.Listener, com.soldetra.soldetra.generated.callback.OnRefreshListener.Listener {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Views that have ids but no binding expression get indices 11 to 13 in the bindings
        // array.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.group_bottom, 11);
        sViewsWithIds.put(R.id.group_cancel_paste_to_current_dir, 12);
        sViewsWithIds.put(R.id.group_paste_to_current_dir, 13);
    }
    // views
    @NonNull
    public final ImageView ivBack;
    @NonNull
    public final LinearLayout groupBottom;
    @NonNull
    public final LinearLayout groupCancelPasteToCurrentDir;
    @NonNull
    public final LinearLayout groupPasteToCurrentDir;
    @NonNull
    public final FrameLayout flContainer;
    @NonNull
    private final CoordinatorLayout mboundView0;
    @NonNull
    private final LinearLayout mboundView1;
    @NonNull
    private final Button mboundView10;
    @NonNull
    private final TextView mboundView3;
    @NonNull
    private final LinearLayout mboundView5;
    @NonNull
    private final Button mboundView9;
    @NonNull
    public final RecyclerView fileList;
    @NonNull
    public final RecyclerView itemList;
    @NonNull
    public final SwipeRefreshLayout refreshLayout;
    // variables
    @Nullable
    private ChoosePathViewModel mViewModel;
    // listeners
    @Nullable
    private final View.OnClickListener mCallback2;
    @Nullable
    private final View.OnClickListener mCallback3;
    @Nullable
    private final View.OnClickListener mCallback1;
    @Nullable
    private final View.OnClickListener mCallback4;
    @Nullable
    private final SwipeRefreshLayout.OnRefreshListener mRefreshCallback;

    // sync
    private long mDirtyFlags = -1L;

    public WirelessDiskBinding(@NonNull final DataBindingComponent bindingComponent, @NonNull View root) {
        // 2 is the number of observed local fields: 0 for loading and 1 for the view model.
        super(bindingComponent, root, 2);
        // Collects the layout's 14 views by index. The setTag(null) calls below clear the lookup
        // tags on views that carry bindings.
        final Object[] bindings = mapBindings(bindingComponent, root, 14, sIncludes, sViewsWithIds);
        this.ivBack = (ImageView) bindings[2];
        this.ivBack.setTag(null);
        this.groupBottom = (LinearLayout) bindings[11];
        this.groupCancelPasteToCurrentDir = (LinearLayout) bindings[12];
        this.groupPasteToCurrentDir = (LinearLayout) bindings[13];
        this.flContainer = (FrameLayout) bindings[4];
        this.flContainer.setTag(null);
        this.mboundView0 = (CoordinatorLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (LinearLayout) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView10 = (Button) bindings[10];
        this.mboundView10.setTag(null);
        this.mboundView3 = (TextView) bindings[3];
        this.mboundView3.setTag(null);
        this.mboundView5 = (LinearLayout) bindings[5];
        this.mboundView5.setTag(null);
        this.mboundView9 = (Button) bindings[9];
        this.mboundView9.setTag(null);
        this.fileList = (RecyclerView) bindings[8];
        this.fileList.setTag(null);
        this.itemList = (RecyclerView) bindings[6];
        this.itemList.setTag(null);
        this.refreshLayout = (SwipeRefreshLayout) bindings[7];
        this.refreshLayout.setTag(null);

        setRootTag(root);
        // listeners
        this.mCallback2 = new com.soldetra.soldetra.generated.callback.OnClickListener(this, 1);
        this.mCallback3 = new com.soldetra.soldetra.generated.callback.OnClickListener(this, 5);
        this.mCallback1 = new com.soldetra.soldetra.generated.callback.OnClickListener(this, 2);
        this.mCallback4 = new com.soldetra.soldetra.generated.callback.OnClickListener(this, 4);
        this.mRefreshCallback = new com.soldetra.soldetra.generated.callback.OnRefreshListener(this, 3);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x100 is in every mask that executeBindings checks, so the next pass rebinds
                // every view and reattaches the listeners.
                mDirtyFlags = 0x100L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // True while any dirty bit is still waiting for executeBindings.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // 110 is the only variable id this layout accepts. Any other id returns false, so the
        // caller knows nothing was applied, and a variable of the wrong type fails the cast.
        if (110 == variableId) {
            setViewModel((ChoosePathViewModel) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setViewModel(@Nullable ChoosePathViewModel ViewModel) {
        // Moves observation from the previous view model to the new one as local field 1.
        updateRegistration(1, ViewModel);
        this.mViewModel = ViewModel;
        synchronized(this) {
            // 0x2 is in every property mask but not in the listener-only 0x100 check. So all
            // values are re-read, while the listeners stay as they were.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(110);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
        case 0 :
            // Returning true tells the caller that a rebind is needed.
            return onChangeViewModelLoading((ObservableBoolean) object, fieldId);
        case 1 :
            return onChangeViewModel((ChoosePathViewModel) object, fieldId);
        }
        return false;
    }

    private boolean onChangeViewModelLoading(ObservableBoolean ViewModelLoading, int fieldId) {
        // For the ObservableBoolean, id 0 means its value changed.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    // Sets the dirty bit that belongs to the changed view-model property id.
    private boolean onChangeViewModel(ChoosePathViewModel ViewModel, int fieldId) {
        // Id 0 means the whole object changed and marks every property through 0x2. Example: id 73
        // sets 0x8, which only the 0x10a check matches, so only items is re-read and only itemList
        // is refreshed.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        else if (fieldId == 102) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        else if (fieldId == 73) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        else if (fieldId == 26) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        else if (fieldId == 32) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        else if (fieldId == 31) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        else if (fieldId == 4) {
            synchronized(this) {
                    mDirtyFlags |= 0x80L;
            }
            return true;
        }
        // Unknown ids leave the flags unchanged and return false.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Snapshot and clear happen under the lock, so a change that arrives mid-pass sets
            // fresh bits for the next pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        int viewModelApplyText = 0;
        boolean viewModelRightToolVisible = false;
        ChoosePathViewModel viewModel = mViewModel;
        boolean viewModelLoadingGet = false;
        List viewModelFileItems = null;
        int viewModelCurrentDirText = 0;
        ViewBindingAdapters.ScrollPosition viewModelScrollPosition = null;
        ObservableBoolean viewModelLoading = null;
        List viewModelItems = null;

        // 0x1ff covers every bit. When the view model is null, the defaults above (0, false, null)
        // are bound.
        if ((dirtyFlags & 0x1ffL) != 0) {


                if ((dirtyFlags & 0x112L) != 0) {

                        if (viewModel != null) {
                            // read viewModel.fileItems
                            viewModelFileItems = viewModel.getFileItems();
                        }
                }
                if ((dirtyFlags & 0x103L) != 0) {

                        if (viewModel != null) {
                            // read viewModel.loading
                            viewModelLoading = viewModel.loading;
                        }
                        // Re-registers on each loading or view-model change, so a replaced
                        // ObservableBoolean becomes the one observed.
                        updateRegistration(0, viewModelLoading);


                        if (viewModelLoading != null) {
                            // read viewModel.loading.get()
                            viewModelLoadingGet = viewModelLoading.get();
                        }
                }
                if ((dirtyFlags & 0x106L) != 0) {

                        if (viewModel != null) {
                            // read viewModel.currentDirText
                            viewModelCurrentDirText = viewModel.getTitleRes();
                        }
                }
                if ((dirtyFlags & 0x10aL) != 0) {

                        if (viewModel != null) {
                            // read viewModel.items
                            viewModelItems = viewModel.getItems();
                        }
                }
                if ((dirtyFlags & 0x122L) != 0) {

                        if (viewModel != null) {
                            // read viewModel.scrollPosition
                            viewModelScrollPosition = viewModel.getScrollPosition();
                        }
                }
                if ((dirtyFlags & 0x142L) != 0) {

                        if (viewModel != null) {
                            // read viewModel.rightToolVisible
                            viewModelRightToolVisible = viewModel.hasBack();
                        }
                }
                if ((dirtyFlags & 0x182L) != 0) {

                        if (viewModel != null) {
                            // read viewModel.applyText
                            viewModelApplyText = viewModel.getSuccessRes();
                        }
                }
        }
        // Listeners are attached only on a full rebind, because the callback objects are final and
        // never change.
        if ((dirtyFlags & 0x100L) != 0) {
            this.ivBack.setOnClickListener(mCallback2);
            this.flContainer.setOnClickListener(mCallback1);
            this.mboundView10.setOnClickListener(mCallback3);
            this.mboundView9.setOnClickListener(mCallback4);
            ViewBindingAdapters.setOnRefresh(this.refreshLayout, mRefreshCallback);
        }
        // One view-model value, from hasBack, enables or disables both buttons.
        if ((dirtyFlags & 0x142L) != 0) {
            ViewBindingAdapters.setViewEnabled(this.mboundView10, viewModelRightToolVisible);
            ViewBindingAdapters.setViewEnabled(this.mboundView9, viewModelRightToolVisible);
        }
        if ((dirtyFlags & 0x182L) != 0) {
            this.mboundView10.setText(viewModelApplyText);
        }
        if ((dirtyFlags & 0x106L) != 0) {
            this.mboundView3.setText(viewModelCurrentDirText);
        }
        if ((dirtyFlags & 0x112L) != 0) {
            ViewBindingAdapters.setListData(this.fileList, viewModelFileItems);
        }
        if ((dirtyFlags & 0x122L) != 0) {
            // Also passes fileListDataListener, so scrolling writes the position back to the view
            // model.
            ViewBindingAdapters.bindScrollPosition(this.fileList, viewModelScrollPosition, fileListDataListener);
        }
        if ((dirtyFlags & 0x10aL) != 0) {
            ViewBindingAdapters.setListData(this.itemList, viewModelItems);
        }
        if ((dirtyFlags & 0x103L) != 0) {
            this.refreshLayout.setRefreshing(viewModelLoadingGet);
        }
    }

    @Override
    public final void _internalCallbackOnClick(int sourceId, View callbackArg_0) {
        boolean viewModelNotNull;
        switch(sourceId) {
            case 1: {
                // localize variables for thread safety
                ChoosePathViewModel viewModel = mViewModel;
                viewModelNotNull = (viewModel != null);
                if (viewModelNotNull) {
                    viewModel.onClickBack();
                }
                break;
            }
            case 5: {
                // localize variables for thread safety
                ChoosePathViewModel viewModel = mViewModel;
                viewModelNotNull = (viewModel != null);
                if (viewModelNotNull) {
                    viewModel.onConfirmClick();
                }
                break;
            }
            case 2: {
                // localize variables for thread safety
                ChoosePathViewModel viewModel = mViewModel;
                viewModelNotNull = (viewModel != null);
                if (viewModelNotNull) {
                    viewModel.onCancelClick();
                }
                break;
            }
            case 4: {
                // localize variables for thread safety
                ChoosePathViewModel viewModel = mViewModel;
                viewModelNotNull = (viewModel != null);
                if (viewModelNotNull) {
                    viewModel.onAddClick(getRoot().getContext());
                }
                break;
            }
        }
    }

    @Override
    public final void _internalCallbackOnRefresh(int sourceId) {
        boolean viewModelNotNull;
            // localize variables for thread safety
            ChoosePathViewModel viewModel = mViewModel;
            viewModelNotNull = (viewModel != null);
            if (viewModelNotNull) {
                viewModel.loadFiles(true);
            }
    }

    /**
     * Inverse binding: reads fileList's current scroll position and stores it in the view model.
     * It does nothing when no view model is set.
     */
    private InverseBindingListener fileListDataListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Inverse of viewModel.scrollPosition
            ViewBindingAdapters.ScrollPosition viewModelScrollPosition = ViewBindingAdapters.getScrollPosition(fileList);
            ChoosePathViewModel viewModel = mViewModel;
            boolean viewModelNotNull = (viewModel != null);
            if (viewModelNotNull) {
                viewModel.setScrollPosition(viewModelScrollPosition);
            }
        }
    };

}
