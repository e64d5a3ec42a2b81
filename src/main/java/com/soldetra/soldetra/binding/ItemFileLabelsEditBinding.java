/*
 * Holds the views of the item_file_labels_edit layout: a FlowLayout, an input LinearLayout with
 * its EditText and Button, and a TextView, each located through the ids listed in sViewsWithIds.
 * No values are bound. executeBindings only clears the dirty flags, onFieldChange returns false,
 * and setModel stores the LabelEmpty reference. Instances come from the static inflate methods,
 * and callers work with the public view fields directly.
 */
package com.soldetra.soldetra.binding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.soldetra.soldetra.R;
import com.soldetra.soldetra.ui.wirelessdisk.labels.model.LabelEmpty;

public class ItemFileLabelsEditBinding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Maps each view id to its slot in the array returned by mapBindings. Slot 0 is kept for
        // the root.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.id_item_flow_layout, 1); // com.soldetra.soldetra.ui.widget.FlowLayout
        sViewsWithIds.put(R.id.id_label_input_layout, 2); // android.widget.LinearLayout
        sViewsWithIds.put(R.id.id_label_input_et, 3); // android.widget.EditText
        sViewsWithIds.put(R.id.id_label_input_btn, 4); // android.widget.Button
        sViewsWithIds.put(R.id.id_item_label_my_label_tv, 5); // android.widget.TextView
    }
    // views
    @NonNull
    public final com.soldetra.soldetra.ui.widget.FlowLayout flowLayout;
    @NonNull
    private final android.widget.LinearLayout rootLayout;
    @NonNull
    public final android.widget.TextView labelText;
    @NonNull
    public final Button labelInputButton;
    @NonNull
    public final EditText labelInputEditText;
    @NonNull
    public final LinearLayout labelInputLayout;
    // variables
    @Nullable
    private LabelEmpty mModel;

    public ItemFileLabelsEditBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // The 0 passed to super means no observables are registered. The 6 passed to mapBindings
        // covers the root plus the five id-mapped views.
        super(bindingComponent, root, 0);
        final Object[] bindings = mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds);
        this.flowLayout = (com.soldetra.soldetra.ui.widget.FlowLayout) bindings[1];
        this.labelText = (android.widget.TextView) bindings[5];
        this.labelInputButton = (Button) bindings[4];
        this.labelInputEditText = (EditText) bindings[3];
        this.labelInputLayout = (LinearLayout) bindings[2];
        // Only the root's tag is cleared. The other five views are found through sViewsWithIds.
        this.rootLayout = (android.widget.LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    /**
     * Sets 0x2, and the next executeBindings simply resets it to 0.
     */
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // True only between invalidateAll and the next executeBindings.
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Only id 40 is accepted, and any other id returns false.
        boolean variableSet = true;
        if (40 == variableId) {
            setModel((LabelEmpty) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * Stores the reference only. No flag is set and no rebind is requested.
     */
    public void setModel(@Nullable LabelEmpty Model) {
        this.mModel = Model;
    }

    @Override
    protected void executeBindings() {
        // Clearing the flags under the lock makes hasPendingBindings return false afterwards. No
        // view is written.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // batch finished
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
    // dirty flag
    private long mDirtyFlags = 0xFFFFFFFFFFFFFFFFL;
    @NonNull
    public static ItemFileLabelsEditBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ItemFileLabelsEditBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return (ItemFileLabelsEditBinding)DataBindingUtil.inflate(inflater, R.layout.item_file_labels_edit, root, attachToRoot, bindingComponent);
    }
}
