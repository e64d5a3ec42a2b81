package com.soldetra.soldetra.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ObservableField;
import android.databinding.ObservableInt;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldetra.soldetra.ui.wirelessdisk.adapter.EmptyState;

/**
 * Placeholder row of a MultiTypeAdapter list (recycler_item_default_empty) bound to an
 * EmptyState, variable 39: binding_1 shows iconRes, binding_2 shows text. Dirty bits: 0x1
 * iconRes changed, 0x2 text changed, 0x4 state replaced, 0x8 full pass.
 */
public class RecyclerItemDefaultEmptyBinding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = null;

    private long dirtyFlags = -1L;
    @Nullable
    private EmptyState state;
    @NonNull
    private final LinearLayout rootLayout;
    @NonNull
    public final ImageView iconView;
    @NonNull
    public final TextView textView;

    public RecyclerItemDefaultEmptyBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // Three observable slots: 0 iconRes, 1 text, 2 the state itself.
        super(bindingComponent, root, 3);
        Object[] bindings = mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds);
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.iconView = (ImageView) bindings[1];
        this.iconView.setTag(null);
        this.textView = (TextView) bindings[2];
        this.textView.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            this.dirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return this.dirtyFlags != 0L;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        if (variableId == 39) {
            setState((EmptyState) variable);
            return true;
        }
        return false;
    }

    public void setState(@Nullable EmptyState state) {
        updateRegistration(2, state);
        this.state = state;
        synchronized (this) {
            this.dirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(39);
        super.requestRebind();
    }

    @Nullable
    public EmptyState getState() {
        return state;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            switch (localFieldId) {
                case 0:
                    this.dirtyFlags |= 0x1L;
                    return true;
                case 1:
                    this.dirtyFlags |= 0x2L;
                    return true;
                case 2:
                    this.dirtyFlags |= 0x4L;
                    return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        EmptyState state = this.state;
        if ((dirtyFlags & 0xdL) != 0) {
            ObservableInt iconRes = state != null ? state.iconRes : null;
            updateRegistration(0, iconRes);
            int res = iconRes != null ? iconRes.get() : 0;
            if (res != 0) {
                this.iconView.setImageResource(res);
            } else {
                this.iconView.setImageDrawable(null);
            }
        }
        if ((dirtyFlags & 0xeL) != 0) {
            ObservableField<String> text = state != null ? state.text : null;
            updateRegistration(1, text);
            TextViewBindingAdapter.setText(this.textView, text != null ? text.get() : null);
        }
    }
}
