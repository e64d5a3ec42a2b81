/*
 * Binds a WirelessDiskViewModel to a layout holding one RecyclerView, handing the model's items
 * list to the list-data adapter. setItem and change notifications from the model set bits in
 * mDirtyFlags and request a rebind. executeBindings then takes and clears the bits. When any of
 * the three bits is set, it reads getItems and passes the result on, or passes null when no model
 * is set.
 */
package com.soldetra.soldetra;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.soldetra.soldetra.ui.widget.ViewBindingAdapters;
import com.soldetra.soldetra.ui.wirelessdisk.chat.DeviceItemModel;
import com.soldetra.soldetra.ui.wirelessdisk.chat.WirelessDiskViewModel;

import java.util.List;

public class ShareMainHeaderBinding extends ViewDataBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = null;
    // views
    @NonNull
    public final RecyclerView mRecyclerView;
    @NonNull
    private final LinearLayout mContainer;
    // variables
    @Nullable
    private WirelessDiskViewModel mItem;

    public ShareMainHeaderBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // One observable slot: slot 0 holds the item model registered in setItem.
        super(bindingComponent, root, 1);
        final Object[] bindings = mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds);
        this.mContainer = (LinearLayout) bindings[0];
        this.mContainer.setTag(null);
        this.mRecyclerView = (RecyclerView) bindings[1];
        this.mRecyclerView.setTag(null);
        setRootTag(root);
        // Sets 0x4, which falls in mask 0x7, so the first executeBindings pushes the items even
        // before a model is set, giving the list null.
        invalidateAll();
    }

    @Override

    public void invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 0x4L;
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
        // Only variable id 110 is accepted; any other id returns false.
        if (110 == variableId) {
            setItem((WirelessDiskViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setItem(@Nullable WirelessDiskViewModel Item) {
        // Moves the watch in slot 0 from any earlier model to this one, so notifications from the
        // old model no longer cause rebinds.
        updateRegistration(0, Item);
        this.mItem = Item;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(110);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onItemChanged((WirelessDiskViewModel) object, fieldId);
        }
        return false;
    }
    /**
     * A whole-object change sets 0x1 and field 17 sets 0x2. Both fall in mask 0x7, so either one
     * re-reads the items; any other field returns false.
     */
    private boolean onItemChanged(WirelessDiskViewModel Item, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == 17) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // The bits are copied and cleared under the lock so that changes during the update are
            // kept for the next pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        List<DeviceItemModel> jItemItems = null;
        WirelessDiskViewModel jItem = mItem;

        // Mask 0x7 joins the item bit, the field-17 bit and the invalidate bit.
        if ((dirtyFlags & 0x7L) != 0) {

            if (jItem != null) {
                // read item.items
                jItemItems = jItem.getItems();
            }
        }
        if ((dirtyFlags & 0x7L) != 0) {

            ViewBindingAdapters.setListData(this.mRecyclerView, jItemItems);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    @NonNull
    public static ShareMainHeaderBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Uses the default DataBindingComponent from DataBindingUtil, which may be null.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ShareMainHeaderBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return DataBindingUtil.<ShareMainHeaderBinding>inflate(inflater, R.layout.fragment_share_main_header_layout, root, attachToRoot, bindingComponent);
    }
}
