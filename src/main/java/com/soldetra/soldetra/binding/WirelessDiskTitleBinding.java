/*
 * Binds a date group header row: the root LinearLayout and one TextView show the title observable
 * of a DateGroup. setViewModel registers the group at slot 1, and executeBindings registers its
 * title field at slot 0. Replacing the group or setting its title therefore each set a dirty bit
 * and request a rebind that rewrites the text.
 */
package com.soldetra.soldetra.binding;

import android.databinding.ObservableField;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldetra.soldetra.ui.wirelessdisk.filelist2.DateGroup;

public class WirelessDiskTitleBinding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = null;
    
    /**
     * Bits: 0x1 title changed, 0x2 group set or changed, 0x4 full invalidate. The field is read
     * and cleared only under the lock on this.
     */
    private long dirtyFlags = -1L;
    @Nullable
    private DateGroup viewModel;
    @NonNull
    private final TextView titleText;
    @NonNull
    private final LinearLayout mboundView0;

    public WirelessDiskTitleBinding(@NonNull android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Reserves local field slots 0 and 1 and maps two views: the root at index 0 and the title
        // TextView at index 1.
        super(bindingComponent, root, 2);
        Object[] bindings = mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds);
        this.mboundView0 = (LinearLayout)bindings[0];
        this.mboundView0.setTag(null);
        this.titleText = (TextView)bindings[1];
        this.titleText.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            this.dirtyFlags = 4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if(this.dirtyFlags != 0L) {
                return true;
            }
            return false;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        switch(variableId) {
            case 47:
                setViewModel((DateGroup)variable);
                return true;
        }
        return false;
    }


    public void setViewModel(@Nullable DateGroup ViewModel) {
        // Slot 1 holds the group. A field-0 event from it sets 0x2, just as this setter does.
        updateRegistration(1, ViewModel);
        this.viewModel = ViewModel;
        synchronized(this) {
            this.dirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(47);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch(localFieldId) {
            case 0 :
                return onChangeViewModelTitleText((ObservableField<String>) object, fieldId);
            case 1 :
                return onChangeViewModel((DateGroup) object, fieldId);
        }
        return false;
    }
    /**
     * Only field id 0, sent when the ObservableField's value changes, marks 0x1. Other ids return
     * false and schedule nothing.
     */
    private boolean onChangeViewModelTitleText(ObservableField<String> ViewModelTitleText, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    this.dirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModel(DateGroup ViewModel, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    this.dirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        String viewModelTitleTextGet = null;
        ObservableField<String> viewModelTitleText = null;

        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        DateGroup viewModel = this.viewModel;
        // The 0x7 mask covers all three bits, so any change rereads the title observable and
        // registers slot 0 again. After a group swap, the listener therefore moves to the new
        // group's title. A null group or null title yields null text.
        if ((dirtyFlags & 0x7L) != 0) {


                if (viewModel != null) {
                    // read viewModel.titleText
                    viewModelTitleText = viewModel.title;
                }
                updateRegistration(0, viewModelTitleText);


                // read viewModel.titleText.get()
                viewModelTitleTextGet = viewModelTitleText != null ? viewModelTitleText.get() : null;
        }
        // This uses the same 0x7 mask as the recompute above, so the text is written exactly when
        // it was recomputed, including on the first pass after invalidateAll.
        if ((dirtyFlags & 0x7L) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.titleText, viewModelTitleTextGet);
        }
    }

}
