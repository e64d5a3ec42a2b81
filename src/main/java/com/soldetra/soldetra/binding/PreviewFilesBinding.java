/*
 * Connects the preview-files layout to a WirelessDiskPreviewViewModel. The constructor maps ten
 * views and three click listeners, and executeBindings pushes four observable values into them.
 * Selection mode shows or hides the selection and action bars together, the selected count dims
 * the third action unless exactly one item is selected, and two text fields fill the app bar title
 * and a label. Observable changes reach onFieldChange, which sets dirty bits and requests a
 * rebind, while clicks go through _internalCallbackOnClick to the view model and are dropped while
 * it is null.
 */
package com.soldetra.soldetra.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ObservableBoolean;
import android.databinding.ObservableInt;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldetra.soldetra.R;
import com.soldetra.soldetra.ui.widget.AppBarLayout;
import com.soldetra.soldetra.ui.widget.CountDownTextView;

/**
 * Binds the preview-files layout to a WirelessDiskPreviewViewModel. Dirty bits are 0x1 titleText, 0x2
 * selectionMode, 0x4 selectedCount, 0x8 selectedCountText, 0x10 view model replaced and 0x20 full rebind. Each value is
 * recomputed when its own bit, 0x10 or 0x20 is set. For example, the title mask is 0x31.
 */
@SuppressWarnings("unchecked")
public class PreviewFilesBinding extends android.databinding.ViewDataBinding implements com.soldetra.soldetra.generated.callback.OnClickListener.Listener {

    /**
     * There are no included layouts to expand.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * These two views have no binding expressions and are found by id; they take slots 8 and 9 of
     * the ten mapped views.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();
    static {
        sViewsWithIds.put(R.id.tv_select_all, 8);
        sViewsWithIds.put(R.id.id_preview_label_files_rv, 9);
    }
    // views
    @NonNull
    public final LinearLayout selectionBar;
    @NonNull
    public final AppBarLayout appBar;
    @NonNull
    public final RecyclerView previewFilesList;
    @NonNull
    public final LinearLayout actionBar;
    @NonNull
    private final RelativeLayout rootLayout;
    @NonNull
    private final LinearLayout secondActionLayout;
    @NonNull
    private final LinearLayout thirdActionLayout;
    /**
     * Found by id, so this binding gives it no text or click listener.
     */
    @NonNull
    public final TextView selectAllText;
    @NonNull
    public final TextView firstActionText;
    @NonNull
    public final TextView labelText;
    // variables
    @Nullable
    private com.soldetra.soldetra.ui.wirelessdisk.labels.model.WirelessDiskPreviewViewModel viewModel;
    // bit set of bindings waiting to be re-run
    private long mDirtyFlags = -1L;
    // listeners
    @Nullable
    private final android.view.View.OnClickListener thirdClickListener;
    @Nullable
    private final android.view.View.OnClickListener firstClickListener;
    @Nullable
    private final android.view.View.OnClickListener secondClickListener;

    /**
     * Receives the already inflated root; views are resolved from binding tags and the id map
     * above.
     */
    public PreviewFilesBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // There are 4 observable slots, 0 to 3, one for each field read in executeBindings.
        super(bindingComponent, root, 4);
        // Tagged views fill slots 0 to 7; previewFilesList and selectAllText come from the id map
        // and keep their tags.
        final Object[] bindings = mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds);
        this.selectionBar = (LinearLayout) bindings[5];
        // Clearing each binding tag after lookup frees the tag for other use.
        this.selectionBar.setTag(null);
        this.appBar = (AppBarLayout) bindings[1];
        this.appBar.setTag(null);
        this.previewFilesList = (RecyclerView) bindings[9];
        this.actionBar = (LinearLayout) bindings[2];
        this.actionBar.setTag(null);
        this.rootLayout = (RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.secondActionLayout = (LinearLayout) bindings[6];
        this.secondActionLayout.setTag(null);
        this.thirdActionLayout = (LinearLayout) bindings[7];
        this.thirdActionLayout.setTag(null);
        this.selectAllText = (TextView) bindings[8];
        this.firstActionText = (TextView) bindings[4];
        this.firstActionText.setTag(null);
        this.labelText = (TextView) bindings[3];
        this.labelText.setTag(null);
        // Stores this binding on the root view.
        setRootTag(root);
        // listeners
        this.thirdClickListener = new com.soldetra.soldetra.generated.callback.OnClickListener(this, 3);
        this.firstClickListener = new com.soldetra.soldetra.generated.callback.OnClickListener(this, 1);
        this.secondClickListener = new com.soldetra.soldetra.generated.callback.OnClickListener(this, 2);
        // Schedules the first full bind, which also attaches the listeners.
        invalidateAll();
    }

    /**
     * Replaces pending bits with 0x20; every mask includes it, so all values are re-read and the
     * listeners attached.
     */
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x20L;
        }
        requestRebind();
    }

    /**
     * True until executeBindings clears the bits.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only id 44 is handled; other ids return false without changing state, and a wrong type for
     * id 44 fails at the cast.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (44 == variableId) {
            setViewModel((com.soldetra.soldetra.ui.wirelessdisk.labels.model.WirelessDiskPreviewViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * The view model object itself is never registered as an observable, so only this setter
     * raises 0x10.
     */
    public void setViewModel(@Nullable com.soldetra.soldetra.ui.wirelessdisk.labels.model.WirelessDiskPreviewViewModel viewModel) {
        this.viewModel = viewModel;
        synchronized(this) {
            mDirtyFlags |= 0x10L;
        }
        // Notifies observers of this binding that variable 44 changed, then schedules the rebind.
        notifyPropertyChanged(44);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Slot numbers are the ones given to updateRegistration in executeBindings: 0 titleText, 1
        // selectionMode, 2 selectedCount, 3 selectedCountText.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelTitle((android.databinding.ObservableField) object, fieldId);
            case 1 :
                return onChangeViewModelVisible((ObservableBoolean) object, fieldId);
            case 2 :
                return onChangeViewModelMode((ObservableInt) object, fieldId);
            case 3 :
                return onChangeViewModelLabel((android.databinding.ObservableField) object, fieldId);
        }
        return false;
    }
    /**
     * Only field id 0 sets the bit and returns true; other field ids are ignored. The three
     * handlers below follow the same pattern with bits 0x2, 0x4 and 0x8.
     */
    private boolean onChangeViewModelTitle(android.databinding.ObservableField<String> ViewModelTitle, int fieldId) {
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
    /**
     * Handles slot 1, selectionMode.
     */
    private boolean onChangeViewModelVisible(ObservableBoolean ViewModelVisible, int fieldId) {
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
    /**
     * Handles slot 2, selectedCount.
     */
    private boolean onChangeViewModelMode(ObservableInt ViewModelMode, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                    mDirtyFlags |= 0x4L;
                }
                return true;
            }
        }
        return false;
    }
    /**
     * Handles slot 3, selectedCountText.
     */
    private boolean onChangeViewModelLabel(android.databinding.ObservableField<String> ViewModelLabel, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                    mDirtyFlags |= 0x8L;
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Reads only the observables whose masks overlap the pending bits and writes only their views;
     * listeners are attached on 0x20 alone.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Bits are taken and cleared under the lock, so a change during the pass sets new bits and
        // schedules another pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String viewModelTitle = null;
        int viewModelVisibleViewVISIBLEViewGONE = 0;
        float viewModelModeInt1Float1_0Float0_4 = 0;
        java.lang.String viewModelLabel = null;
        com.soldetra.soldetra.ui.wirelessdisk.labels.model.WirelessDiskPreviewViewModel viewModel = this.viewModel;
        boolean viewModelVisible = false;
        android.databinding.ObservableField<String> viewModelTitleGet = null;
        boolean viewModelModeInt1 = false;
        android.databinding.ObservableField<String> viewModelLabelGet = null;
        ObservableInt viewModelMode = null;
        ObservableBoolean viewModelVisibleGet = null;

        // 0x3f covers all six bits; when none is set, nothing is read.
        if ((dirtyFlags & 0x3fL) != 0) {
            if ((dirtyFlags & 0x31L) != 0) {
                    if (viewModel != null) {
                        // read viewModel.titleText
                        viewModelTitleGet = viewModel.titleText;
                    }
                    // Registers slot 0 again on the current titleText, or on null when there is no
                    // view model, so a replaced view model stops feeding old values.
                    updateRegistration(0, viewModelTitleGet);

                    // Without a view model or field, the title stays null.
                    if (viewModelTitleGet != null) {
                        // read viewModel.titleText.get()
                        viewModelTitle = viewModelTitleGet.get();
                    }
            }
            // selectionMode gives a single visibility that drives both bars.
            if ((dirtyFlags & 0x32L) != 0) {
                    if (viewModel != null) {
                        // read viewModel.selectionMode
                        viewModelVisibleGet = viewModel.selectionMode;
                    }
                    updateRegistration(1, viewModelVisibleGet);

                    // The default of false hides both bars.
                    if (viewModelVisibleGet != null) {
                        // read viewModel.selectionMode.get()
                        viewModelVisible = viewModelVisibleGet.get();
                    }

                if((dirtyFlags & 0x32L) != 0) {
                    if(viewModelVisible) {
                            dirtyFlags |= 0x200L;
                    }
                    else {
                            dirtyFlags |= 0x100L;
                    }
                }
                    // read viewModel.selectionMode ? View.VISIBLE : View.GONE
                    viewModelVisibleViewVISIBLEViewGONE = ((viewModelVisible) ? (View.VISIBLE) : (View.GONE));
            }
            // For selectedCount, only the result of comparing it with 1 is kept.
            if ((dirtyFlags & 0x34L) != 0) {
                    if (viewModel != null) {
                        // read viewModel.selectedCount
                        viewModelMode = viewModel.selectedCount;
                    }
                    updateRegistration(2, viewModelMode);

                    // A count of 1 gives alpha 1.0; a count of 0 or 3, or a missing field, gives
                    // 0.4.
                    if (viewModelMode != null) {
                        // read viewModel.selectedCount.get() == 1
                        viewModelModeInt1 = viewModelMode.get() == 1;
                    }


                if((dirtyFlags & 0x34L) != 0) {
                    if(viewModelModeInt1) {
                            dirtyFlags |= 0x80L;
                    }
                    else {
                            dirtyFlags |= 0x40L;
                    }
                }
                    // read (viewModel.selectedCount.get() == 1) ? 1.0f : 0.4f
                    viewModelModeInt1Float1_0Float0_4 = ((viewModelModeInt1) ? (1.0f) : (0.4f));
            }
            // selectedCountText may be null and is passed to labelText unchanged.
            if ((dirtyFlags & 0x38L) != 0) {
                    if (viewModel != null) {
                        // read viewModel.selectedCountText
                        viewModelLabelGet = viewModel.selectedCountText;
                    }
                    updateRegistration(3, viewModelLabelGet);

                    if (viewModelLabelGet != null) {
                        // read viewModel.selectedCountText.get()
                        viewModelLabel = viewModelLabelGet.get();
                    }
            }
        }

        // selectionBar and actionBar always get the same visibility, applied through
        // CountDownTextView.setViewVisibility.
        if ((dirtyFlags & 0x32L) != 0) {
            CountDownTextView.setViewVisibility(this.selectionBar, viewModelVisibleViewVISIBLEViewGONE);
            CountDownTextView.setViewVisibility(this.actionBar, viewModelVisibleViewVISIBLEViewGONE);
        }
        // The title goes through AppBarLayout.AppBarTitleHelper.setTitle rather than through a
        // TextView.
        if ((dirtyFlags & 0x31L) != 0) {
            AppBarLayout.AppBarTitleHelper.setTitle(this.appBar, viewModelTitle);
        }
        // The listeners are final, so a new view model needs no re-attach; each click reads the
        // current view model.
        if ((dirtyFlags & 0x20L) != 0) {

            this.secondActionLayout.setOnClickListener(this.secondClickListener);
            this.thirdActionLayout.setOnClickListener(this.thirdClickListener);
            this.firstActionText.setOnClickListener(this.firstClickListener);
        }
        if ((dirtyFlags & 0x34L) != 0) {
            // View.setAlpha exists from API level 11, so older builds keep the layout's alpha.
            if(getBuildSdkInt() >= 11) {
                this.thirdActionLayout.setAlpha(viewModelModeInt1Float1_0Float0_4);
            }
        }
        if ((dirtyFlags & 0x38L) != 0) {
            android.databinding.adapters.TextViewBindingAdapter.setText(this.labelText, viewModelLabel);
        }
    }
    // Listener Stub Implementations
    @Override
    public final void _internalCallbackOnClick(int _id, android.view.View _value) {
        // Each case reads the current view model once and does nothing when it is null.
        switch(_id) {
            // Id 1 is firstActionText, which calls exitSelection.
            case 1: {
                // viewModel
                com.soldetra.soldetra.ui.wirelessdisk.labels.model.WirelessDiskPreviewViewModel viewModel = this.viewModel;
                // viewModel != null
                final boolean viewModelOnSelection = (viewModel != null);
                if (viewModelOnSelection) {
                    // viewModel.exitSelection()
                    viewModel.exitSelection();
                }
                break;
            }
            // Id 2 is secondActionLayout, which is routed to shareSelected.
            case 2: {
                // viewModel
                com.soldetra.soldetra.ui.wirelessdisk.labels.model.WirelessDiskPreviewViewModel viewModel = this.viewModel;
                // viewModel != null
                final boolean viewModelOnDelete = (viewModel != null);
                if (viewModelOnDelete) {
                    // viewModel.shareSelected()
                    viewModel.shareSelected();
                }
                break;
            }
            // Id 3 is thirdActionLayout, the view dimmed to 0.4 unless exactly one item is
            // selected; the lower alpha does not stop this click.
            case 3: {
                // viewModel
                com.soldetra.soldetra.ui.wirelessdisk.labels.model.WirelessDiskPreviewViewModel viewModel = this.viewModel;
                // viewModel != null
                boolean viewModelNotNull = viewModel != null;
                if (viewModelNotNull) {
                    // viewModel.showSelectedFragment()
                    viewModel.showSelectedFragment();
                }
                break;
            }
        }
    }
}
