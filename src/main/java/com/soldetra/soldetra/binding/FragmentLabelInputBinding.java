/*
 * Holds the views of the label-input layout (app bar, input container, edit text and button) so
 * callers can use them directly. It binds no variables, so executeBindings only clears the dirty
 * bit that invalidateAll sets.
 */
package com.soldetra.soldetra.binding;

import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.soldetra.soldetra.R;
import com.soldetra.soldetra.ui.widget.AppBarLayout;

public class FragmentLabelInputBinding extends ViewDataBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        // Slots 1 to 4 hold the unbound views; slot 0 is the root.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.id_label_appbar_layout, 1);
        sViewsWithIds.put(R.id.id_label_input_layout, 2);
        sViewsWithIds.put(R.id.id_label_input_et, 3);
        sViewsWithIds.put(R.id.id_label_input_btn, 4);
    }

    private long dirtyFlags = -1;
    @NonNull
    public final AppBarLayout appBarLayout;
    @NonNull
    public final Button labelInputButton;
    @NonNull
    public final EditText labelInputEditText;
    @NonNull
    public final LinearLayout labelInputLayout;
    @NonNull
    private final LinearLayout rootLayout;

    public FragmentLabelInputBinding(@NonNull android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // Five slots, indices 0 to 4.
        final Object[] bindings = mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds);
        this.appBarLayout = (AppBarLayout) bindings[1];
        this.labelInputButton = (Button) bindings[4];
        this.labelInputEditText = (EditText) bindings[3];
        this.labelInputLayout = (LinearLayout) bindings[2];
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            // 0x1 is the only bit used.
            dirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Returns true for any id and stores nothing.
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Only clears the flags, which makes hasPendingBindings return false afterwards.
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

}
