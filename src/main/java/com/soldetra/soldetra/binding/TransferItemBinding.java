/*
 * Keeps three observers: slot 0 on the model's iconRes ObservableInt, slot 1 on its text
 * ObservableField, and slot 2 on the EmptyState itself. Each observer fires a handler that sets
 * one dirty bit and lets the base class schedule a rebind. executeBindings re-reads only the
 * fields whose masks overlap the pending bits. It passes the icon value to
 * DiskViewUtils.setDrawable and the string to the title TextView. With no model set, an icon value
 * of 0 and a null string are passed on.
 */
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldetra.soldetra.ui.wirelessdisk.recent.DiskViewUtils;
import com.soldetra.soldetra.ui.wirelessdisk.adapter.EmptyState;

/**
 * Shows an EmptyState's iconRes as a drawable and its text as text. The nested observables are
 * re-registered whenever the model is replaced.
 */
public class TransferItemBinding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = null;
    }
    // views
    @NonNull
    private final FrameLayout rootLayout;
    @NonNull
    private final ImageView iconImage;
    @NonNull
    private final TextView titleText;
    // variables
    @Nullable
    private EmptyState viewModel;
    /**
     * Bit 0x1 marks an iconRes change, 0x2 a text change, 0x4 a replaced or changed model and 0x8
     * a full invalidation. The initial -1 marks everything pending before the first pass.
     */
    private long dirtyFlags = -1L;

    public TransferItemBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // The 3 is the number of observer slots, matching the three cases in onFieldChange.
        super(bindingComponent, root, 3);
        // The root sits at slot 0, the icon at 1 and the title at 2, all found by binding tag.
        final Object[] bindings = mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds);
        this.rootLayout = (FrameLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.iconImage = (ImageView) bindings[1];
        this.iconImage.setTag(null);
        this.titleText = (TextView) bindings[2];
        this.titleText.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized(this) {
                dirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Id 39 sets the model, and every other id is refused with false.
        if (39 == variableId) {
            setViewModel((EmptyState) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setViewModel(@Nullable EmptyState ViewModel) {
        // Slot 2 follows the new model right away. The nested observers in slots 0 and 1 move in
        // the next executeBindings, because 0x4 lies in both the icon mask and the text mask.
        updateRegistration(2, ViewModel);
        this.viewModel = ViewModel;
        synchronized(this) {
            dirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(39);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeIconState((ObservableInt) object, fieldId);
            case 1 :
                return onChangeTitle((ObservableField<String>) object, fieldId);
            case 2 :
                return onChangeViewModel((EmptyState) object, fieldId);
        }
        return false;
    }
    /**
     * Like the other two handlers, this one reacts only to field id 0, the id an observable
     * reports when its value is set.
     */
    private boolean onChangeIconState(ObservableInt IconState, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    dirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeTitle(ObservableField<String> Title, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    dirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModel(EmptyState ViewModel, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    dirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            // Taken and cleared under the lock, as in the setters, so bits set during this pass
            // trigger another rebind.
            this.dirtyFlags = 0;
        }
        int viewModelIconStateGet = 0;
        ObservableField<String> viewModelTitle = null;
        EmptyState viewModel = this.viewModel;
        String viewModelTitleGet = null;
        ObservableInt viewModelIconState = null;

        // 0xf matches any pending bit.
        if ((dirtyFlags & 0xfL) != 0) {
            // 0xd covers invalidation, the model and iconRes. Example: a text update sets only
            // 0x2, which matches 0xe but not 0xd, so only the title is rewritten.
            if ((dirtyFlags & 0xdL) != 0) {
                    if (viewModel != null) {
                        // read viewModel.iconRes
                        viewModelIconState = viewModel.iconRes;
                    }
                    // Registers the current ObservableInt, which may be null, so later set calls
                    // on it reach onChangeIconState.
                    updateRegistration(0, viewModelIconState);

                    if (viewModelIconState != null) {
                        // read viewModel.iconState.get()
                        viewModelIconStateGet = viewModelIconState.get();
                    }
            }
            if ((dirtyFlags & 0xeL) != 0) {
                    if (viewModel != null) {
                        // read viewModel.text
                        viewModelTitle = viewModel.text;
                    }
                    // Registers the current text field in slot 1, so its later updates reach
                    // onChangeTitle.
                    updateRegistration(1, viewModelTitle);

                    if (viewModelTitle != null) {
                        // read viewModel.title.get()
                        viewModelTitleGet = viewModelTitle.get();
                    }
            }
        }
        if ((dirtyFlags & 0xdL) != 0) {
            // Uses the same mask as the read above, so the icon is set exactly when it was
            // re-read.
            DiskViewUtils.setDrawable(this.iconImage, viewModelIconStateGet);
        }
        if ((dirtyFlags & 0xeL) != 0) {
            TextViewBindingAdapter.setText(this.titleText, viewModelTitleGet);
        }
    }
}
