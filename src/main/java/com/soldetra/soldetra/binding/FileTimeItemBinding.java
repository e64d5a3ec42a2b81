/*
 * Binds a FileItem to a selectable row made of a time text, a checkbox and a container whose
 * visibility follows whether the item can be selected. The item is observed in slot 0; property
 * notifications set bits in dirtyFlags, and executeBindings applies only the matching view. Clicks
 * on the row and on the checkbox both reach _internalCallbackOnClick and toggle the item's
 * selection. The static bind methods check the view's layout tag before building the binding.
 */
package com.soldetra.soldetra.binding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.CompoundButtonBindingAdapter;
import android.databinding.adapters.TextViewBindingAdapter;
import com.soldetra.soldetra.generated.callback.OnClickListener;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldetra.soldetra.ui.widget.CountDownTextView;
import com.soldetra.soldetra.ui.wirelessdisk.filelist.FileItem;

public class FileTimeItemBinding extends ViewDataBinding implements OnClickListener.Listener {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = null;
    @NonNull
    public final CheckBox selectBox;
    @NonNull
    public final RelativeLayout container;
    @NonNull
    private final LinearLayout itemLayout;
    @NonNull
    private final TextView timeText;
    @Nullable
    private FileItem item;
    @Nullable
    private final android.view.View.OnClickListener rowClickListener;
    @Nullable
    private final android.view.View.OnClickListener checkClickListener;
    /**
     * The bits are 0x1 item, 0x2 selectable, 0x4 selected, 0x8 secondary text and 0x10 full
     * rebind; every view mask includes 0x1 and 0x10.
     */
    private long dirtyFlags = -1;

    public FileTimeItemBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View view) {
        super(bindingComponent, view, 1);
        final Object[] bindings = mapBindings(bindingComponent, view, 4, sIncludes, sViewsWithIds);
        this.selectBox = (CheckBox) bindings[2];
        this.selectBox.setTag(null);
        this.container = (RelativeLayout) bindings[1];
        this.container.setTag(null);
        this.itemLayout = (LinearLayout) bindings[0];
        this.itemLayout.setTag(null);
        this.timeText = (TextView) bindings[3];
        this.timeText.setTag(null);
        setRootTag(view);
        // listeners
        this.rowClickListener = new OnClickListener(this, 1);
        this.checkClickListener = new OnClickListener(this, 2);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Every mask includes 0x10, so a full invalidation refreshes all three views and also
            // reattaches both listeners.
            this.dirtyFlags = 0x10L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // Variable id 110 is the only one accepted; others return false.
        if (110 == variableId) {
            setItem((FileItem) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setItem(@Nullable FileItem item) {
        updateRegistration(0, item);
        this.item = item;
        synchronized (this) {
            // 0x1 reruns every view mask, so setItem(null) clears the time text, unchecks the box
            // and hides the container.
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(110);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object,int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onItemChanged((FileItem) object, fieldId);
        }
        return false;
    }
    private boolean onItemChanged(FileItem item, int fieldId) {
        // Ids 84, 86 and 7 each set one bit that reruns one block. For example, 86 sets 0x4, and
        // mask 0x15 then updates only the checkbox. Id 0 marks the whole item, and unknown ids
        // return false.
        switch (fieldId) {
            case 0: {
                synchronized (this) {
                    dirtyFlags |= 0x1L;
                }
                return true;
            }
            // selectable
            case 84: {
                synchronized (this) {
                    dirtyFlags |= 0x2L;
                }
                return true;
            }
            // selected
            case 86: {
                synchronized (this) {
                    dirtyFlags |= 0x4L;
                }
                return true;
            }
            // secondary text
            case 7: {
                synchronized (this) {
                    dirtyFlags |= 0x8L;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Flags are taken and cleared together under the lock, so changes arriving during the pass
        // start a new pass.
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        java.lang.String itemSecondaryText = null;
        int containerVisibility = 0;
        boolean itemSelected = false;
        boolean itemSelectable = false;
        FileItem item = this.item;

        if ((dirtyFlags & 0x1fL) != 0) {



                if (((dirtyFlags & 0x13L) != 0)) {

                        if (item != null) {
                            // read item.selectable
                            itemSelectable = item.isSelectable();
                        }
                    // A selectable item gives VISIBLE; anything else, including no item, gives
                    // GONE for the container.
                    if((dirtyFlags & 0x13L) != 0) {
                        if (itemSelectable) {
                            dirtyFlags |= 0x40L;
                        } else {
                            dirtyFlags |= 0x20L;
                        }
                    }

                        // read item.selectable ? View.VISIBLE : View.GONE
                        containerVisibility = ((itemSelectable) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
                }
                if (((dirtyFlags & 0x15L) != 0)) {

                        if (item != null) {
                            // read item.selected
                            itemSelected = item.isSelected();
                        }
                }
                if (((dirtyFlags & 0x19L) != 0)) {

                        if (item != null) {
                            // read item.secondaryText
                            itemSecondaryText = item.getSecondaryText();
                        }
                }
        }
        if ((dirtyFlags & 0x15L) != 0) {

            // The box is set from item.isSelected(), so after a click toggles the selection, the
            // box follows the item's state once the item reports id 86.
            CompoundButtonBindingAdapter.setChecked(this.selectBox, itemSelected);
        }
        // Only invalidateAll sets 0x10, so the listeners are attached on a full rebind and not on
        // ordinary item changes.
        if ((dirtyFlags & 0x10L) != 0) {

            this.selectBox.setOnClickListener(this.checkClickListener);
            this.itemLayout.setOnClickListener(this.rowClickListener);
        }
        if ((dirtyFlags & 0x13L) != 0) {

            CountDownTextView.setViewVisibility(this.container, containerVisibility);

        }
        if ((dirtyFlags & 0x19L) != 0) {

            TextViewBindingAdapter.setText(this.timeText, itemSecondaryText);
        }
    }

    @Override
    public final void _internalCallbackOnClick(int sourceId, View callbackArg_0) {
        switch(sourceId) {
            // Both the row (1) and the checkbox (2) call toggleSelection on the item bound at
            // click time; with no item, nothing happens.
            case 1: {
                boolean itemJavaLangObjectNull = false;
                // item
                FileItem item = this.item;
                // item != null
                itemJavaLangObjectNull = (item) != (null);
                // item != null ? item.toggleSelection() : null

                if (itemJavaLangObjectNull) {

                    item.toggleSelection();
                }
                break;
            }
            case 2: {
                // item
                FileItem item = this.item;
                boolean itemJavaLangObjectNull = false;
                // item != null
                itemJavaLangObjectNull = (item) != (null);
                // item != null ? item.toggleSelection() : null

                if (itemJavaLangObjectNull) {

                    item.toggleSelection();
                }
                break;
            }
        }
    }
    @NonNull
    public static FileTimeItemBinding bind(@NonNull View view) {
        // Uses the default binding component from DataBindingUtil.
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static FileTimeItemBinding bind(@NonNull View view, @Nullable DataBindingComponent component) {
        // The view must carry the recycler_item_file_time layout tag. Any other tag, including
        // none, throws a RuntimeException that names the tag found.
        if (!"layout/recycler_item_file_time_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new FileTimeItemBinding(component, view);
    }

}
