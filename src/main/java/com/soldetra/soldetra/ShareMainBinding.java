/*
 * Binds a WirelessDiskViewModel (the main model) and a DeviceListViewModel2 (the list model) to a
 * screen with a title panel, a status icon, a text view, a swipe-to-refresh container and a device
 * list. The main model's observable fields are each registered in a numbered slot, and a change in
 * a slot sets one bit of mDirtyFlags. The setters and invalidateAll also set bits, and each of
 * these calls requests a rebind. executeBindings then snapshots and clears the bits, reads only
 * the values whose masks match, and pushes them to the views through the binding adapters. Taps on
 * the icon and the secondary layout start or stop scanning, and a pull to refresh loads devices;
 * each of these reads mItem at the moment of the event.
 */
package com.soldetra.soldetra;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ObservableBoolean;
import android.databinding.ObservableField;
import android.databinding.ObservableInt;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldetra.soldetra.ui.widget.CountDownTextView;
import com.soldetra.soldetra.ui.widget.ViewBindingAdapters;
import com.soldetra.soldetra.ui.wirelessdisk.migrate.DiskBindingAdapters;
import com.soldetra.soldetra.ui.wirelessdisk.chat.DeviceListViewModel2;
import com.soldetra.soldetra.ui.wirelessdisk.chat.WirelessDiskViewModel;

import java.util.List;

public class ShareMainBinding extends ViewDataBinding implements com.soldetra.soldetra.generated.callback.OnClickListener.Listener, com.soldetra.soldetra.generated.callback.OnRefreshListener.Listener {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        // Views at indexes 8 and 9 are found by id and only exposed as fields; the views at
        // indexes 0 to 7 carry binding tags and receive values.
        sViewsWithIds.put(R.id.group_app_bar, 8);
        sViewsWithIds.put(R.id.file_manager_layout_scan, 9);
    }
    // views
    @NonNull
    public final LinearLayout mScanLayout;
    @NonNull
    public final RelativeLayout mGroupAppBar;
    @NonNull
    public final LinearLayout mTitleLayout;
    @NonNull
    public final ImageView mPrimaryIcon;
    @NonNull
    public final RecyclerView mRecyclerView;
    @NonNull
    private final LinearLayout mRootLayout;
    @NonNull
    private final LinearLayout mSecondaryLayout;
    @NonNull
    private final ImageView mStatusIcon;
    @NonNull
    private final TextView mCountText;
    @NonNull
    public final SwipeRefreshLayout mRefreshLayout;
    // variables
    @Nullable
    private DeviceListViewModel2 mListModel;
    @Nullable
    private WirelessDiskViewModel mItem;
    // listeners
    @Nullable
    private final android.view.View.OnClickListener mSecondaryCallback;
    @Nullable
    private final android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener mRefreshListener;
    @Nullable
    private final android.view.View.OnClickListener mPrimaryCallback;

    public ShareMainBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // There are seven observable slots: 0 panelVisibility, 1 main model, 2 busy, 3 loading, 4
        // index, 5 list model and 6 title. These match the cases in onFieldChange and the
        // updateRegistration calls.
        super(bindingComponent, root, 7);
        final Object[] bindings = mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds);
        this.mScanLayout = (LinearLayout) bindings[9];
        this.mGroupAppBar = (RelativeLayout) bindings[8];
        this.mTitleLayout = (LinearLayout) bindings[3];
        this.mTitleLayout.setTag(null);
        this.mPrimaryIcon = (ImageView) bindings[1];
        this.mPrimaryIcon.setTag(null);
        this.mRecyclerView = (RecyclerView) bindings[7];
        this.mRecyclerView.setTag(null);
        this.mRootLayout = (LinearLayout) bindings[0];
        this.mRootLayout.setTag(null);
        this.mSecondaryLayout = (LinearLayout) bindings[2];
        this.mSecondaryLayout.setTag(null);
        this.mStatusIcon = (ImageView) bindings[4];
        this.mStatusIcon.setTag(null);
        this.mCountText = (TextView) bindings[5];
        this.mCountText.setTag(null);
        this.mRefreshLayout = (SwipeRefreshLayout) bindings[6];
        this.mRefreshLayout.setTag(null);
        setRootTag(root);
        // listeners
        mSecondaryCallback = new com.soldetra.soldetra.generated.callback.OnClickListener(this, 2);
        mRefreshListener = new com.soldetra.soldetra.generated.callback.OnRefreshListener(this, 3);
        mPrimaryCallback = new com.soldetra.soldetra.generated.callback.OnClickListener(this, 1);
        // Sets mDirtyFlags to 0x200, a bit that every mask in executeBindings includes, so the
        // first pass fills all views and installs the listeners.
        invalidateAll();
    }

    @Override

    public void invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 0x200L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            // Id 90 sets the main model and id 79 sets the list model; any other id returns false.
            if (90 == variableId) {
                setMainModel((WirelessDiskViewModel) variable);
            }
            else if (79 == variableId) {
                setListModel((DeviceListViewModel2) variable);
            }
            else {
                variableSet = false;
            }
            return variableSet;
    }

    /**
     * Stores the main model in mItem and watches it in slot 1. Bit 0x2 is part of every main-model
     * mask, so the next pass re-reads all of its values and re-registers its observable fields in
     * slots 0, 2, 3, 4 and 6.
     */
    public void setMainModel(@Nullable WirelessDiskViewModel MainModel) {
        updateRegistration(1, MainModel);
        this.mItem = MainModel;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(90);
        super.requestRebind();
    }
    public void setListModel(@Nullable DeviceListViewModel2 ListModel) {
        // Slot 5 watches the list model; bit 0x20 selects only the items read and the list update,
        // through mask 0x320.
        updateRegistration(5, ListModel);
        this.mListModel = ListModel;
        synchronized(this) {
            mDirtyFlags |= 0x20L;
        }
        notifyPropertyChanged(79);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeCount((ObservableInt) object, fieldId);
            case 1 :
                return onChangeMainModel((WirelessDiskViewModel) object, fieldId);
            case 2 :
                return onChangeBusy((ObservableBoolean) object, fieldId);
            case 3 :
                return onChangeLoading((ObservableBoolean) object, fieldId);
            case 4 :
                return onChangeIndex((ObservableInt) object, fieldId);
            case 5 :
                return onChangeListModel((DeviceListViewModel2) object, fieldId);
            case 6 :
                return onChangeTitle((ObservableField) object, fieldId);
        }
        return false;
    }
    /**
     * Slot 0 holds mainModel.panelVisibility, which is registered in executeBindings. Any change
     * in it sets 0x1, and only the 0x203 title-panel branch reads that bit.
     */
    private boolean onChangeCount(ObservableInt Count, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeMainModel(WirelessDiskViewModel MainModel, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        else if (fieldId == 69) {
            synchronized(this) {
                    mDirtyFlags |= 0x80L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeBusy(ObservableBoolean Busy, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeLoading(ObservableBoolean Loading, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeIndex(ObservableInt Index, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeListModel(DeviceListViewModel2 ListModel, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        else if (fieldId == 9) {
            synchronized(this) {
                    mDirtyFlags |= 0x100L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeTitle(ObservableField<String> Title, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // The bits are snapshotted and cleared under the lock, so a change that arrives while
            // views are being updated sets fresh bits for the next pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        WirelessDiskViewModel jMainModel = mItem;
        DeviceListViewModel2 jListModel = mListModel;
        List jListModelItems = null;
        String jMainModelTitleGet = null;
        int jMainModelPanelVisibilityGet = 0;
        boolean jMainModelBusyGet = false;
        int jMainModelEnabledInt8Int0 = 0;
        boolean jMainModelLoadingGet = false;
        int jMainModelIndexGet = 0;

        // 0x2df is 0x200 + 0x80 + 0x40 + 0x10 + 0x8 + 0x4 + 0x2 + 0x1, which covers every
        // main-model bit. The nested reads are therefore skipped when only list-model bits (0x20,
        // 0x100) are set.
        if ((dirtyFlags & 0x2dfL) != 0) {

            if ((dirtyFlags & 0x203L) != 0) {
                    ObservableInt jMainModelPanelVisibility = null;
                    if (jMainModel != null) {
                        // read mainModel.panelVisibility
                        jMainModelPanelVisibility = jMainModel.panelVisibility;
                    }
                    // Registering on each pass moves the watch to the field object of the current
                    // main model, so replacing the model also moves this slot. A null field leaves
                    // the slot empty, and the default 0 is used.
                    updateRegistration(0, jMainModelPanelVisibility);

                    if (jMainModelPanelVisibility != null) {
                        // read mainModel.panelVisibility.get()
                        jMainModelPanelVisibilityGet = jMainModelPanelVisibility.get();
                    }
            }
            if ((dirtyFlags & 0x282L) != 0) {
                    boolean jMainModelEnabled = false;
                    if (jMainModel != null) {
                        // read mainModel.enabled
                        jMainModelEnabled = jMainModel.isEnabled();
                    }
                if((dirtyFlags & 0x282L) != 0) {
                    if(jMainModelEnabled) {
                            dirtyFlags |= 0x800L;
                    }
                    else {
                            dirtyFlags |= 0x400L;
                    }
                }

                    // read mainModel.enabled ? 8 : 0
                    jMainModelEnabledInt8Int0 = ((jMainModelEnabled) ? (8) : (0));
            }
            // A busy change sets 0x4. Only 0x2df and 0x206 contain that bit, so just this read and
            // the setRefreshing call below run.
            if ((dirtyFlags & 0x206L) != 0) {
                    ObservableBoolean jMainModelBusy = null;
                    if (jMainModel != null) {
                        // read mainModel.busy
                        jMainModelBusy = jMainModel.busy;
                    }
                    updateRegistration(2, jMainModelBusy);

                    if (jMainModelBusy != null) {
                        // read mainModel.busy.get()
                        jMainModelBusyGet = jMainModelBusy.get();
                    }
            }
            if ((dirtyFlags & 0x20aL) != 0) {
                    ObservableBoolean jMainModelLoading = null;
                    if (jMainModel != null) {
                        // read mainModel.loading
                        jMainModelLoading = jMainModel.loading;
                    }
                    updateRegistration(3, jMainModelLoading);

                    if (jMainModelLoading != null) {
                        // read mainModel.loading.get()
                        jMainModelLoadingGet = jMainModelLoading.get();
                    }
            }
            if ((dirtyFlags & 0x212L) != 0) {
                    ObservableInt jMainModelIndex = null;
                    if (jMainModel != null) {
                        // read mainModel.index
                        jMainModelIndex = jMainModel.index;
                    }
                    updateRegistration(4, jMainModelIndex);

                    if (jMainModelIndex != null) {
                        // read mainModel.index.get()
                        jMainModelIndexGet = jMainModelIndex.get();
                    }
            }
            if ((dirtyFlags & 0x242L) != 0) {
                    ObservableField<String> jMainModelTitle = null;
                    if (jMainModel != null) {
                        // read mainModel.title
                        jMainModelTitle = jMainModel.title;
                    }
                    updateRegistration(6, jMainModelTitle);

                    if (jMainModelTitle != null) {
                        // read mainModel.title.get()
                        jMainModelTitleGet = jMainModelTitle.get();
                    }
            }
        }

        // The list items are read when the list model is replaced (0x20), when its field 9 changes
        // (0x100), or on a full invalidate. With no list model set, null is handed to the list
        // adapter.
        if ((dirtyFlags & 0x320L) != 0) {
                if (jListModel != null) {
                    // read listModel.items
                    jListModelItems = jListModel.getItems();
                }
        }
        if ((dirtyFlags & 0x203L) != 0) {

            CountDownTextView.setViewVisibility(this.mTitleLayout, jMainModelPanelVisibilityGet);
        }
        // Listeners are installed only on a full invalidate, because the callback objects are
        // final and look up mItem when they fire.
        if ((dirtyFlags & 0x200L) != 0) {

            this.mPrimaryIcon.setOnClickListener(mPrimaryCallback);
            this.mSecondaryLayout.setOnClickListener(mSecondaryCallback);
            ViewBindingAdapters.setOnRefresh(this.mRefreshLayout, mRefreshListener);
        }
        if ((dirtyFlags & 0x282L) != 0) {

            CountDownTextView.setViewVisibility(this.mSecondaryLayout, jMainModelEnabledInt8Int0);
        }
        if ((dirtyFlags & 0x212L) != 0) {

            DiskBindingAdapters.setShareStatusIcon(this.mStatusIcon, jMainModelIndexGet);
        }
        if ((dirtyFlags & 0x242L) != 0) {

            TextViewBindingAdapter.setText(this.mCountText, jMainModelTitleGet);
        }
        if ((dirtyFlags & 0x320L) != 0) {

            ViewBindingAdapters.setListData(this.mRecyclerView, jListModelItems);
        }
        if ((dirtyFlags & 0x20aL) != 0) {

            // The refresh layout's enabled state follows loading, while the refreshing spinner
            // below follows busy; each is updated only when its own bit or the main-model bit is
            // set.
            ViewBindingAdapters.setViewEnabled(this.mRefreshLayout, jMainModelLoadingGet);
        }
        if ((dirtyFlags & 0x206L) != 0) {

            this.mRefreshLayout.setRefreshing(jMainModelBusyGet);
        }
    }
    // Listener Stub Implementations
    @Override
    public final void _internalCallbackOnClick(int sourceId, android.view.View callbackArg_0) {
        switch(sourceId) {
            case 1: {
                boolean jMainModelNotNull = false;
                // mainModel
                WirelessDiskViewModel jMainModel = mItem;
                // mainModel != null
                jMainModelNotNull = jMainModel != null;
                // A click that arrives while no main model is set is dropped; the refresh callback
                // below does the same.
                if (jMainModelNotNull) {

                    jMainModel.startScanning();
                }
                break;
            }
            case 2: {
                boolean jMainModelNotNull = false;
                // mainModel
                WirelessDiskViewModel jMainModel = mItem;
                // mainModel != null
                jMainModelNotNull = jMainModel != null;
                if (jMainModelNotNull) {

                    jMainModel.stopScanning();
                }
                break;
            }
        }
    }
    @Override
    public final void _internalCallbackOnRefresh(int sourceId) {
        boolean jMainModelNotNull = false;
        // mainModel
        WirelessDiskViewModel jMainModel = mItem;
        // mainModel != null
        jMainModelNotNull = jMainModel != null;
        if (jMainModelNotNull) {

            jMainModel.loadDevices();
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    @NonNull
    public static ShareMainBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Uses the default DataBindingComponent from DataBindingUtil, which may be null.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ShareMainBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        // Inflates fragment_share_main_v3 and returns the binding that DataBindingUtil creates for
        // it, attaching it to root only when attachToRoot is true.
        return DataBindingUtil.<ShareMainBinding>inflate(inflater, R.layout.fragment_share_main_v3, root, attachToRoot, bindingComponent);
    }
}
