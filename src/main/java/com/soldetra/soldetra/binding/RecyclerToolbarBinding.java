package com.soldetra.soldetra.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import com.soldetra.soldetra.BR;
import com.soldetra.soldetra.R;
import com.soldetra.soldetra.ui.more.settings.UserGuideViewModel;
import com.soldetra.soldetra.ui.widget.AppBarLayout;
import com.soldetra.soldetra.ui.widget.ViewBindingAdapters;

/**
 * Binds a UserGuideViewModel onto the user guide screen (activity_new_user_guide): a toolbar and
 * a list. The model's items are pushed into the list's adapter, so the adapter has to be set
 * before the first binding pass runs.
 */
public class RecyclerToolbarBinding extends ViewDataBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * The toolbar has no binding expression and is found by id. The value is its slot in the
     * bindings array.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.toolbar, 2);
    }
    // views
    @NonNull
    private final LinearLayout rootLayout;
    @NonNull
    public final RecyclerView recyclerView;
    @NonNull
    public final AppBarLayout toolbar;
    // variables
    @Nullable
    private UserGuideViewModel mItem;
    // dirty flags: 0x1 item, 0x2 full rebind
    private long mDirtyFlags = -1L;

    public RecyclerToolbarBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // One observable slot: the item itself.
        super(bindingComponent, root, 1);
        // Three slots: 0 the root, 1 the list (tag binding_1), 2 the toolbar (by id).
        final Object[] bindings = mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds);
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.recyclerView = (RecyclerView) bindings[1];
        this.recyclerView.setTag(null);
        this.toolbar = (AppBarLayout) bindings[2];
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 0x2L;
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
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        if (110 == variableId) {
            setItem((UserGuideViewModel) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setItem(@Nullable UserGuideViewModel Item) {
        // The observer in slot 0 moves to the new item, so a notifyChange on it re-pushes the
        // list.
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
        // Only a whole-item change counts: the model exposes no per-property ids.
        if (localFieldId == 0 && fieldId == BR._all) {
            synchronized(this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        UserGuideViewModel Item = mItem;
        if ((dirtyFlags & 0x3L) != 0) {
            // A null item clears the list.
            ViewBindingAdapters.setListData(this.recyclerView, Item != null ? Item.getItems() : null);
        }
    }
}
