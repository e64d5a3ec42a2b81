/*
 * Binds a check row to a LabelItem: item.checked drives the checkbox and item.text drives
 * labelText. Each field is registered as an observable whose change sets one flag bit. setModel
 * sets the item bit and invalidateAll sets the full-refresh bit. executeBindings then re-reads
 * only what those bits cover. The row has a single click listener, on the root layout, and it
 * forwards the click to item.onCheckedChange.
 */
package com.soldetra.soldetra.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ObservableBoolean;
import android.databinding.ObservableField;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.CompoundButtonBindingAdapter;
import android.databinding.adapters.TextViewBindingAdapter;
import com.soldetra.soldetra.generated.callback.OnClickListener;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;

import com.soldetra.soldetra.ui.wirelessdisk.labels.model.LabelItem;

public class ItemLabelCheckBinding extends ViewDataBinding implements OnClickListener.Listener  {

    /**
     * No included layouts and no id table, so the three views come from the binding array by
     * index.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }
    // views
    @NonNull
    private final android.widget.LinearLayout rootLayout;
    @NonNull
    public final android.widget.TextView labelText;
    @NonNull
    private final android.widget.CheckBox checkBox;
    // variables
    @Nullable
    private LabelItem mItem;

    public ItemLabelCheckBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // The 2 passed to super matches local ids 0 (checked) and 1 (text). The 3 passed to
        // mapBindings sizes the view array.
        super(bindingComponent, root, 2);
        final Object[] bindings = mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds);
        this.labelText = (android.widget.TextView) bindings[2];
        this.labelText.setTag(null);
        this.rootLayout = (android.widget.LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.checkBox = (android.widget.CheckBox) bindings[1];
        this.checkBox.setTag(null);
        setRootTag(root);
        // listeners
        mCallback = new OnClickListener(this, 1);
        invalidateAll();
    }

    /**
     * Sets 0x8, which lies in both data masks (0xd and 0xe) and in the listener mask, so the next
     * pass rewrites everything.
     */
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // True while any flag bit is set.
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
        // Only id 41 is accepted, and any other id returns false.
        if (41 == variableId) {
            setModel((LabelItem) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * Sets 0x4, which is in both 0xd and 0xe but not in 0x8. Both fields are re-read and
     * re-registered, but the root listener is not reattached.
     */
    public void setModel(@Nullable LabelItem Model) {
        this.mItem = Model;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(41);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onCheckedChanged((ObservableBoolean) object, fieldId);
            case 1 :
                return onLabelChanged((ObservableField<String>) object, fieldId);
        }
        return false;
    }
    /**
     * Only fieldId 0 sets the flag. Other ids return false and cause no rebind.
     */
    private boolean onCheckedChanged(ObservableBoolean observable, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                    mDirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onLabelChanged(ObservableField<String> observable, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                    mDirtyFlags |= 0x2L;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        boolean checkedGet = false;
        java.lang.String labelTextGet = null;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.soldetra.soldetra.ui.wirelessdisk.labels.model.LabelItem item = mItem;

        if ((dirtyFlags & 0xfL) != 0) {
                        // 0xd is full refresh 0x8, item 0x4 and checked 0x1. Example: a checked
                        // change sets 0x1, so only this block and the checkbox write run, while
                        // 0x1 & 0xe is 0 and leaves the text untouched.
                        if ((dirtyFlags & 0xdL) != 0) {

                                    // read item.checked
                                    android.databinding.ObservableBoolean itemChecked = null;
                        if (item != null) {
                            // read item.checked
                            itemChecked = item.checked;
                        }
                        // Registers checked under id 0. With a null item, null is passed and
                        // checkedGet stays false.
                        updateRegistration(0, itemChecked);


                        if (itemChecked != null) {
                            // read item.checked.get()
                            checkedGet = itemChecked.get();
                        }
                }
                        // 0xe is 0x8, item 0x4 and text 0x2.
                        if ((dirtyFlags & 0xeL) != 0) {

                                    // read item.text
                                    android.databinding.ObservableField<java.lang.String> itemText = null;
                        if (item != null) {
                            // read item.text
                            itemText = item.text;
                        }
                        updateRegistration(1, itemText);


                        if (itemText != null) {
                            // read item.text.get()
                            labelTextGet = itemText.get();
                        }
                }
        }
        // batch finished
        if ((dirtyFlags & 0xeL) != 0) {

            // Receives null when there is no item.
            TextViewBindingAdapter.setText(this.labelText, labelTextGet);
        }
        if ((dirtyFlags & 0x8L) != 0) {

            // Attached only on a full refresh. The callback reads mItem at click time, so it needs
            // no resetting when the item changes.
            this.rootLayout.setOnClickListener(mCallback);
        }
        if ((dirtyFlags & 0xdL) != 0) {

            // The checkbox reflects item.checked, or false when there is no item.
            CompoundButtonBindingAdapter.setChecked(this.checkBox, checkedGet);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int callbackId, View callbackArg) {

        // localize variables for thread safety
        // item != null
        boolean itemJavaLangObjectNull = false;
        // item
        com.soldetra.soldetra.ui.wirelessdisk.labels.model.LabelItem item = mItem;



        // callbackId is not checked, since only one listener exists. A click with no item does
        // nothing.
        itemJavaLangObjectNull = (item) != (null);
        if (itemJavaLangObjectNull) {



            // The checkbox is not written here. It changes only when a later pass reads a new
            // item.checked value.
            item.onCheckedChange();
        }
    }
    /**
     * Final, assigned in the constructor before invalidateAll schedules the pass that attaches it.
     */
    @Nullable
    private final View.OnClickListener mCallback;
    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): item.checked
        flag 1 (0x2L): item.text
        flag 2 (0x4L): item
        flag 3 (0x8L): null
    flag mapping end*/
}
