/*
 * Binds a SelectionManager to the recent-visited list screen. It turns the manager's select-all
 * state, labels and selected count into visibility, text, alpha and enabled state on the toolbar
 * views. Four observable fields each own a bit in dirtyFlags, and the model and click listeners
 * own two more. Change handlers and setModel set bits under the object lock, and executeBindings
 * takes and clears them, then updates only the view groups whose bits are set. Three click
 * listeners send edit, clear and select-all taps to the model's methods.
 */
package com.soldetra.soldetra.binding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ObservableBoolean;
import android.databinding.ObservableField;
import android.databinding.ObservableInt;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldetra.soldetra.R;
import com.soldetra.soldetra.ui.widget.AppBarLayout;
import com.soldetra.soldetra.ui.widget.CountDownTextView;
import com.soldetra.soldetra.ui.widget.ViewBindingAdapters;
import com.soldetra.soldetra.ui.wirelessdisk.filelist2.SelectionManager;

public class RecentVisitedBinding extends ViewDataBinding implements com.soldetra.soldetra.generated.callback.OnClickListener.Listener {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    @NonNull
    public final LinearLayout groupSelectAll;
    @NonNull
    public final LinearLayout groupEdit;
    @NonNull
    public final LinearLayout groupDeleteAll;
    @NonNull
    public final LinearLayout groupSelectHint;
    @NonNull
    public final SwipeRefreshLayout swipeRefresh;
    @NonNull
    public final AppBarLayout topToolsBar;
    @NonNull
    public final LinearLayout groupLoading;
    @NonNull
    private final RelativeLayout rootLayout;
    @Nullable
    private final View.OnClickListener clickListener2;
    @Nullable
    private final View.OnClickListener clickListener3;
    @Nullable
    private final View.OnClickListener clickListener1;
    @NonNull
    public final RecyclerView recyclerView;
    @NonNull
    public final TextView tvDelete;
    @NonNull
    public final TextView tvEdit;
    @NonNull
    public final TextView tvClear;
    @NonNull
    public final TextView tvSelectedCount;
    /**
     * Bits for pending updates: 0x1 selectAllLabel, 0x2 allSelected, 0x4 selectedCount, 0x8
     * selectedLabel, 0x10 the model, and 0x20 the click listeners. The constructor's invalidateAll
     * overwrites the all-ones start value with 0x20.
     */
    private long dirtyFlags = 0xFFFFFFFFFFFFFFFFL;

    public RecentVisitedBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // 4 is the number of observable slots, local field ids 0 to 3, matching onFieldChange.
        super(bindingComponent, root, 4);
        // Array slots 0 to 7 hold views with bound values, and 8 to 12 come from sViewsWithIds.
        Object[] bindings = mapBindings(bindingComponent, root, 13, sIncludes, sViewsWithIds);
        this.groupSelectAll = (LinearLayout) bindings[6];
        // The tag is cleared on each view that receives bound values; views looked up only by id
        // keep theirs.
        this.groupSelectAll.setTag(null);
        this.groupEdit = (LinearLayout) bindings[5];
        this.groupEdit.setTag(null);
        this.groupDeleteAll = (LinearLayout) bindings[9];
        this.groupSelectHint = (LinearLayout) bindings[7];
        this.groupSelectHint.setTag(null);
        this.swipeRefresh = (SwipeRefreshLayout) bindings[11];
        this.topToolsBar = (AppBarLayout) bindings[8];
        this.groupLoading = (LinearLayout) bindings[1];
        this.groupLoading.setTag(null);
        this.rootLayout = (RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.recyclerView = (RecyclerView) bindings[12];
        this.tvDelete = (TextView) bindings[10];
        this.tvEdit = (TextView) bindings[2];
        this.tvEdit.setTag(null);
        this.tvClear = (TextView) bindings[4];
        this.tvClear.setTag(null);
        this.tvSelectedCount = (TextView) bindings[3];
        this.tvSelectedCount.setTag(null);
        setRootTag(root);
        // The numbers 1, 2 and 3 return as sourceId in _internalCallbackOnClick, which maps them
        // to model methods.
        this.clickListener2 = new com.soldetra.soldetra.generated.callback.OnClickListener(this, 2);
        this.clickListener3 = new com.soldetra.soldetra.generated.callback.OnClickListener(this, 3);
        this.clickListener1 = new com.soldetra.soldetra.generated.callback.OnClickListener(this, 1);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            // 0x20 marks the one-time binding of the click listeners
            dirtyFlags = 0x20L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Any bit counts as pending, including only the listener bit.
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // 110 is the id this binding accepts for its model; any other id returns false and changes
        // nothing.
        if (110 == variableId) {
            setModel((SelectionManager) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setModel(@Nullable SelectionManager model) {
        // The model is not registered in a slot, so only its four observable fields report
        // changes. 0x10 is set here and nowhere else.
        this.model = model;
        synchronized (this) {
            // 0x10 is in every group mask (0x31, 0x32, 0x34, 0x38), so a new model, or null,
            // refreshes all bound views.
            dirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(110);
        // Schedules executeBindings rather than running it now.
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot given to updateRegistration, and each cast matches the
        // observable registered there.
        switch (localFieldId) {
            case 0:
                return onChangeModelTitle((ObservableField<String>) object, fieldId);
            case 1:
                return onChangeModelLoading((ObservableBoolean) object, fieldId);
            case 2:
                return onChangeModelCount((ObservableInt) object, fieldId);
            case 3:
                return onChangeModelSubtitle((ObservableField<String>) object, fieldId);
        }
        return false;
    }

    private boolean onChangeModelTitle(ObservableField<String> Modeltitle, int fieldId) {
        // fieldId 0 signals a whole-value change. Other ids are ignored and return false so no
        // rebind is requested, and the other handlers follow the same rule.
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeModelLoading(ObservableBoolean Modelloading, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeModelCount(ObservableInt Modelcount, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeModelSubtitle(ObservableField<String> Modelsubtitle, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        float modelEmpty0f0f = 0;
        String modelSubtitleGet = null;
        int modelLoadingGetViewVisibilitygroupLoadingAndroidDatabindingViewDataBindingINVISIBLEGONE = 0;
        synchronized (this) {
            // Taking and clearing the bits in one locked step lets changes that arrive during the
            // update set new bits for another pass.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        boolean modelEmpty = false;
        String modelTitleGet = null;
        SelectionManager model = this.model;

        if ((dirtyFlags & 0x3fL) != 0) {
            // Reads selectAllLabel for tvEdit's text; a null model or field leaves the text null.
            if ((dirtyFlags & 0x31L) != 0) {
                ObservableField<String> modelTitle = null;
                if (model != null) {
                    modelTitle = model.selectAllLabel;
                }
                // Registering on every pass moves the listener to the current model's field, and
                // passing null clears the slot.
                updateRegistration(0, modelTitle);

                if (modelTitle != null) {
                    modelTitleGet = modelTitle.get();
                }
            }
            if ((dirtyFlags & 0x32L) != 0) {
                ObservableBoolean modelLoading = null;
                if (model != null) {
                    modelLoading = model.allSelected;
                }
                updateRegistration(1, modelLoading);

                boolean modelLoadingGet = false;
                if (modelLoading != null) {
                    modelLoadingGet = modelLoading.get();
                }
                if ((dirtyFlags & 0x32L) != 0) {
                    if (modelLoadingGet) {
                        dirtyFlags |= 0x800L;
                    } else {
                        dirtyFlags |= 0x400L;
                    }
                }
                // The edit and loading groups are shown (0) only while allSelected (select mode) is true and removed (8)
                // otherwise. A null model counts as not selecting.
                modelLoadingGetViewVisibilitygroupLoadingAndroidDatabindingViewDataBindingINVISIBLEGONE = !modelLoadingGet ? 8 : 0;
            }
            // selectedCount decides whether the select-all and hint groups are usable. For
            // example, 3 gives alpha 1.0 and enabled, while 0 or a null model gives alpha 0.4 and
            // disabled.
            if ((dirtyFlags & 0x34L) != 0) {
                ObservableInt modelCount = null;
                if (model != null) {
                    modelCount = model.selectedCount;
                }
                updateRegistration(2, modelCount);
                int modelCountGet = modelCount != null ? modelCount.get() : 0;
                modelEmpty = modelCountGet > 0;
                modelEmpty0f0f = modelEmpty ? 1.0F : 0.4F;
                if ((dirtyFlags & 0x34L) != 0) {
                    if (modelEmpty) {
                        dirtyFlags |= 0x80L;
                        dirtyFlags |= 0x200L;
                    } else {
                        dirtyFlags |= 0x40L;
                        dirtyFlags |= 0x100L;
                    }
                }
            }
            // Reads selectedLabel for tvSelectedCount; null when the model or field is missing.
            if ((dirtyFlags & 0x38L) != 0) {
                ObservableField<String> modelSubtitle = null;
                if (model != null) {
                    modelSubtitle = model.selectedLabel;
                }
                updateRegistration(3, modelSubtitle);

                if (modelSubtitle != null) {
                    modelSubtitleGet = modelSubtitle.get();
                }
            }
        }
        // Only views whose inputs changed are written. A pass set off by selectedCount alone (0x4)
        // matches 0x34 and no other mask.
        if ((dirtyFlags & 0x34L) != 0) {
            // View.setAlpha exists only from API level 11, so older platforms get only the enabled
            // state.
            if (getBuildSdkInt() >= 11) {
                this.groupSelectAll.setAlpha(modelEmpty0f0f);
                this.groupSelectHint.setAlpha(modelEmpty0f0f);
            }
            ViewBindingAdapters.setViewEnabled(this.groupSelectAll, modelEmpty);
            ViewBindingAdapters.setViewEnabled(this.groupSelectHint, modelEmpty);
        }
        // Listeners are attached only when 0x20 is set, which invalidateAll does: select-all group
        // to source 3, tvEdit to source 1 and tvClear to source 2.
        if ((dirtyFlags & 0x20L) != 0) {
            this.groupSelectAll.setOnClickListener(this.clickListener3);
            this.tvEdit.setOnClickListener(this.clickListener1);
            this.tvClear.setOnClickListener(this.clickListener2);
        }
        if ((dirtyFlags & 0x32L) != 0) {
            // The same value drives both groups, so groupEdit and groupLoading are always shown or
            // removed together.
            CountDownTextView.setViewVisibility(this.groupEdit, modelLoadingGetViewVisibilitygroupLoadingAndroidDatabindingViewDataBindingINVISIBLEGONE);
            CountDownTextView.setViewVisibility(this.groupLoading, modelLoadingGetViewVisibilitygroupLoadingAndroidDatabindingViewDataBindingINVISIBLEGONE);
        }
        if ((dirtyFlags & 0x31L) != 0) {
            TextViewBindingAdapter.setText(this.tvEdit, modelTitleGet);
        }
        if ((dirtyFlags & 0x38L) != 0) {
            TextViewBindingAdapter.setText(this.tvSelectedCount, modelSubtitleGet);
        }
    }

    // Click callback; sourceId is the id given to the listener in the constructor
    @Override
    public final void _internalCallbackOnClick(int sourceId, View callbackArg_0) {
        // Source 1 (tvEdit) calls toggleSelectAll, source 2 (tvClear) calls updateState, and
        // source 3 (groupSelectAll) calls deleteSelected. With no model set, a click does nothing.
        switch (sourceId) {
            case 1: {
                SelectionManager model = this.model;

                boolean modelEmptyModelCountModelEmpty = model != null;
                if (modelEmptyModelCountModelEmpty) {
                    model.toggleSelectAll();
                }
                break;
            }
            case 2: {
                SelectionManager model = this.model;

                boolean modelEmptyModelCountModelEmpty2ModelEmpty2k = model != null;
                if (modelEmptyModelCountModelEmpty2ModelEmpty2k) {
                    model.updateState();
                }
                break;
            }
            case 3: {
                SelectionManager model = this.model;

                boolean modelEmptyModelCountModelEmptytvEditAndroidDatabindingViewDataBindingINVISIBLEGONEmodelTit = model != null;
                if (modelEmptyModelCountModelEmptytvEditAndroidDatabindingViewDataBindingINVISIBLEGONEmodelTit) {
                    model.deleteSelected();
                }
                break;
            }
        }
    }

    @NonNull
    public static RecentVisitedBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Uses the process-wide default DataBindingComponent.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static RecentVisitedBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return (RecentVisitedBinding) DataBindingUtil.inflate(inflater, R.layout.fragment_recent_visited_layout, root, attachToRoot, bindingComponent);
    }

    /**
     * The current model, written only by setModel and read by executeBindings and the click
     * callback.
     */
    private SelectionManager model;

    static {
        // Gives the toolbar, delete-all group, delete text, swipe layout and list their array
        // slots 8 to 12. They are exposed as fields but never updated by this binding.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.id_top_tools_bar, 8);
        sViewsWithIds.put(R.id.id_recent_del_all, 9);
        sViewsWithIds.put(R.id.tv_delete, 10);
        sViewsWithIds.put(R.id.id_recent_refresh_swipe, 11);
        sViewsWithIds.put(R.id.recycler_view, 12);
    }
}
