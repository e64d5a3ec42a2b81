/*
 * Binds the file-labels action-bar layout to a LabelViewModel and drives only the enabled state of
 * the action-bar title, taken from the model's dirty ObservableBoolean. setViewModel and an
 * observer on that field set bits in dirtyFlags and request a rebind. executeBindings takes and
 * clears the bits under the object's lock, re-reads the field and passes its value to the enabled
 * adapter. The other views are exposed for callers to use directly.
 */
package com.soldetra.soldetra.binding;

import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldetra.soldetra.R;
import com.soldetra.soldetra.ui.widget.AppBarLayout;
import com.soldetra.soldetra.ui.wirelessdisk.labels.model.LabelViewModel;

public class FragmentFileLabelsActionBarBinding extends ViewDataBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        // Slots 2 and 3 hold unbound views; slots 0 and 1 are the root and the title, whose tags
        // are cleared.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.id_file_labels_actionbar, 2);
        sViewsWithIds.put(R.id.id_recycler, 3);
    }

    /**
     * Bit 0x1 is the dirty field, 0x2 the view model and 0x4 a full invalidate. It starts at -1
     * until invalidateAll sets 0x4.
     */
    private long dirtyFlags = -1;
    @NonNull
    public final AppBarLayout appBarLayout;
    @NonNull
    public final TextView actionBarTitle;
    @NonNull
    public final RecyclerView recyclerView;
    @NonNull
    private final RelativeLayout rootLayout;
    @Nullable
    private LabelViewModel viewModel;

    public FragmentFileLabelsActionBarBinding(@NonNull android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // One observable slot, slot 0, for the model's dirty field.
        super(bindingComponent, root, 1);
        final Object[] bindings = mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds);
        this.appBarLayout = (AppBarLayout) bindings[2];
        this.actionBarTitle = (TextView) bindings[1];
        this.actionBarTitle.setTag(null);
        this.recyclerView = (RecyclerView) bindings[3];
        this.rootLayout = (RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 0x4L;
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
        boolean variableSet = true;
        // Only id 67 is accepted; any other id returns false.
        if (67 == variableId) {
            setViewModel((LabelViewModel) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setViewModel(@Nullable LabelViewModel viewModel) {
        // No observer is registered on the model itself. Only replacing the model or a change to
        // its dirty field leads to a rebind.
        this.viewModel = viewModel;
        synchronized (this) {
            dirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(67);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                return onChangeViewModelLoading((android.databinding.ObservableBoolean) object, fieldId);
        }
        return false;
    }

    private boolean onChangeViewModelLoading(android.databinding.ObservableBoolean ViewModelLoading, int fieldId) {
        // Only field id 0 sets bit 0x1; returning true asks the base class for a rebind.
        if (fieldId == 0) {
            synchronized (this) {
                    dirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        android.databinding.ObservableBoolean viewModelLoading = null;
        boolean viewModelLoadingGet = false;
        LabelViewModel viewModel = this.viewModel;
        boolean sendSure1ViewEnabled = false;

        // 0x7 spans every bit, so any change re-reads the field.
        if ((dirtyFlags & 0x7L) != 0) {

                if (viewModel != null) {
                    // read viewModel.dirty
                    viewModelLoading = viewModel.dirty;
                }
            // Moves the slot-0 observer to the current model's field, or removes it when the model
            // or the field is null.
            updateRegistration(0, viewModelLoading);


                // Example: dirty true enables the title. With no model or no field, the value
                // stays false and the title is disabled.
                if (viewModelLoading != null) {
                    // read viewModel.dirty.get()
                    viewModelLoadingGet = viewModelLoading.get();
                }


                // read viewModel.dirty.get()
                sendSure1ViewEnabled = viewModelLoadingGet;
        }
        if ((dirtyFlags & 0x7L) != 0) {

            com.soldetra.soldetra.ui.widget.ViewBindingAdapters.setViewEnabled(this.actionBarTitle, sendSure1ViewEnabled);
        }
    }
}
