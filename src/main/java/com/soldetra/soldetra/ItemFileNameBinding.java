/*
 * Binds a CategoryItem to a row that holds only a name TextView inside a clickable LinearLayout.
 * setFileItem stores and observes the item, its notifications set bits in mDirtyFlags, and
 * executeBindings rereads the name whenever any tracked bit is set. A click on the layout toggles
 * the bound item's selection.
 */
package com.soldetra.soldetra;

import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldetra.soldetra.ui.wirelessdisk.filelist.CategoryItem;

public class ItemFileNameBinding extends ViewDataBinding implements com.soldetra.soldetra.generated.callback.OnClickListener.Listener {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = null;
    // views
    @NonNull
    public final TextView nameView;
    @NonNull
    private final LinearLayout layout;
    // variables
    @Nullable
    private CategoryItem fileItem;
    /**
     * Starts with all bits set; the constructor's invalidateAll replaces it with 0x4, the bit that
     * attaches the click listener.
     */
    private long mDirtyFlags = -1L;
    // listeners
    @Nullable
    private final android.view.View.OnClickListener clickListener;

    public ItemFileNameBinding(@NonNull android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 1);
        final Object[] bindings = mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds);
        this.layout = (LinearLayout) bindings[0];
        this.layout.setTag(null);
        this.nameView = (TextView) bindings[1];
        this.nameView.setTag(null);
        setRootTag(root);
        // listeners
        this.clickListener = new com.soldetra.soldetra.generated.callback.OnClickListener(this, 1);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
                // 0x4 lies inside the 0x7 mask as well, so a full invalidation both attaches the
                // listener and rewrites the name.
                mDirtyFlags = 0x4L;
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
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            // Only variable id 110 maps to a field; other ids return false.
            if (110 == variableId) {
                setFileItem((CategoryItem) variable);
            }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setFileItem(@Nullable CategoryItem fileItem) {
        // Observing the item under local field id 0 routes its property notifications to
        // onFieldChange with that id.
        updateRegistration(0, fileItem);
        this.fileItem = fileItem;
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
                return onFileItemChanged((CategoryItem) object, fieldId);
        }
        return false;
    }

    /**
     * Field id 0 sets 0x1 and id 68 sets 0x2; both fall inside 0x7, so either one refreshes the
     * name, while any other id returns false and requests no rebind.
     */
    private boolean onFileItemChanged(CategoryItem CategoryItem, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        } else if (fieldId == 68) {
            synchronized (this) {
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
            // Taking and clearing the flags together under the lock keeps a notification that
            // lands mid-pass for the following pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // variables
        CategoryItem fileItem = this.fileItem;
        // read fileItem.name
        String fileItemName = null;
        // Example: after setFileItem the flags hold 0x1, 0x1 & 0x7 is nonzero, and the name is
        // read; with a null item the text is set to null.
        if ((dirtyFlags & 0x7L) != 0) {
                if (fileItem != null) {
                    // read fileItem.name
                    fileItemName = fileItem.getName();
                }
        }
        if ((dirtyFlags & 0x4L) != 0) {

                // Set only when 0x4 is present, which the constructor's invalidateAll guarantees
                // for the first pass.
                this.layout.setOnClickListener(clickListener);
        }
        if ((dirtyFlags & 0x7L) != 0) {

                android.databinding.adapters.TextViewBindingAdapter.setText(this.nameView, fileItemName);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View view) {
        // localize variables for thread safety
        // fileItem
        CategoryItem fileItem = this.fileItem;
        // fileItem != null
        boolean fileItemJavaLangObjectNull = false;



        // fileItem
        fileItem = this.fileItem;
        // fileItem != null
        fileItemJavaLangObjectNull = (fileItem) != (null);
        // The item is read at click time, so a click with nothing bound is ignored; the source id
        // is not consulted since only one listener exists.
        if (fileItemJavaLangObjectNull) {


            fileItem.toggleSelection();
        }
    }
}
