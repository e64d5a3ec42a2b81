/*
 * Binds a CategoryItem to a row made of a LinearLayout, an ImageView and a TextView. setFileItem
 * stores the item and observes it, onFieldChange turns the item's property notifications into bits
 * in mDirtyFlags, and executeBindings later reads those bits to decide which views to refresh. The
 * name text and the icon visibility (shown only when isFirst is true) are recomputed independently
 * of each other. A click anywhere on the layout toggles the item's selection. Every method that
 * touches mDirtyFlags does so under the binding's own lock, so a change recorded while a pass runs
 * is kept for the next one.
 */
package com.soldetra.soldetra;

import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldetra.soldetra.ui.widget.CountDownTextView;
import com.soldetra.soldetra.ui.wirelessdisk.filelist.CategoryItem;

public class ItemFileBinding extends ViewDataBinding implements com.soldetra.soldetra.generated.callback.OnClickListener.Listener {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = null;
    // views
    @NonNull
    public final TextView nameView;
    @NonNull
    private final LinearLayout layout;
    @NonNull
    private final ImageView iconView;
    // variables
    @Nullable
    private CategoryItem fileItem;
    /**
     * Starts with every bit set; the constructor's invalidateAll overwrites it with 0x8 before the
     * first pass, and executeBindings resets it to zero after each pass.
     */
    private long mDirtyFlags = -1L;
    // listeners
    @Nullable
    private final android.view.View.OnClickListener clickListener;

    public ItemFileBinding(@NonNull android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 1);
        // Three views are mapped from the root: index 0 is the layout, 1 the name text and 2 the
        // icon.
        final Object[] bindings = mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds);
        this.layout = (LinearLayout) bindings[0];
        this.layout.setTag(null);
        this.iconView = (ImageView) bindings[2];
        this.iconView.setTag(null);
        this.nameView = (TextView) bindings[1];
        this.nameView.setTag(null);
        setRootTag(root);
        // listeners
        this.clickListener = new com.soldetra.soldetra.generated.callback.OnClickListener(this, 1);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
                // Bit 0x8 is the only flag that makes executeBindings attach the click listener,
                // and it is also part of both the 0xb and 0xd masks, so a full invalidation
                // refreshes every view.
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
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            // Only variable id 110 is accepted; any other id returns false, and a value of the
            // wrong type fails in the cast.
            if (110 == variableId) {
                setFileItem((CategoryItem) variable);
            }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setFileItem(@Nullable CategoryItem fileItem) {
        // Registering under local field id 0 makes later property changes of this item arrive in
        // onFieldChange with localFieldId 0.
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
     * Maps each notification to its own dirty bit: id 0 sets 0x1 like replacing the item, 68 sets
     * 0x2 and 30 sets 0x4; any other id returns false, so no rebind is requested.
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
        } else if (fieldId == 30) {
            synchronized (this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // The flags are copied and cleared in one locked step so a change arriving while views
            // are being updated sets a fresh bit for another pass instead of being wiped.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // variables
        CategoryItem fileItem = this.fileItem;
        // read fileItem.first
        boolean fileItemFirst = false;
        // read fileItem.name
        String fileItemName = null;
        int iconViewViewVISIBLEViewGONE = 0;
        // Worked example: a notification with field id 30 leaves only 0x4 set; 0x4 & 0xb is zero
        // so the name is not re-read, while 0x4 & 0xd is nonzero so the icon visibility is
        // recomputed.
        if ((dirtyFlags & 0xfL) != 0) {
            if ((dirtyFlags & 0xbL) != 0) {
                    if (fileItem != null) {
                        // read fileItem.name
                        fileItemName = fileItem.getName();
                    }
            }
            if ((dirtyFlags & 0xdL) != 0) {
                    // With no item bound the defaults stand: the name is null and fileItemFirst is
                    // false, which hides the icon with GONE.
                    if (fileItem != null) {
                        // read fileItem.first
                        fileItemFirst = fileItem.isFirst();
                    }
                if((dirtyFlags & 0xdL) != 0) {
                    if(fileItemFirst) {
                            dirtyFlags |= 0x20L;
                    }
                    else {
                            dirtyFlags |= 0x10L;
                    }
                }
                    iconViewViewVISIBLEViewGONE = fileItemFirst ? View.VISIBLE : View.GONE;
            }
        }
        if ((dirtyFlags & 0x8L) != 0) {

                // Attached only on full invalidation, which the constructor triggers, because the
                // listener object never changes.
                this.layout.setOnClickListener(clickListener);
        }
        if ((dirtyFlags & 0xdL) != 0) {

                CountDownTextView.setViewVisibility(this.iconView, iconViewViewVISIBLEViewGONE);
        }
        if ((dirtyFlags & 0xbL) != 0) {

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
        // The item is read at click time rather than captured earlier, so a click reaches whatever
        // item is bound now and does nothing when none is bound.
        if (fileItemJavaLangObjectNull) {


            fileItem.toggleSelection();
        }
    }
}
