/*
 * Binds a FileDetail to the recent-file preview layout. It finds the layout's views once, watches
 * the model's observable fields, and pushes their values into view visibility, the title text and
 * a thumbnail. Each observed input owns one bit in dirtyFlags. Change callbacks and setModel set
 * these bits under the object lock, and executeBindings takes and clears them in one step, then
 * recomputes only the groups of views whose bits are set. Two click listeners route taps on the
 * preview image and the open-file group back to the model, and a pass with no model applies the
 * null-model defaults.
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
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.shizhefei.view.largeimage.LargeImageView;
import com.soldetra.soldetra.R;
import com.soldetra.soldetra.ui.widget.CountDownTextView;
import com.soldetra.soldetra.ui.wirelessdisk.recent.DiskViewUtils;
import com.soldetra.soldetra.ui.wirelessdisk.filelist2.FileDetail;

public class RecentPreviewHistoryFileBinding extends ViewDataBinding implements com.soldetra.soldetra.generated.callback.OnClickListener.Listener {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    @NonNull
    public final ImageButton btnBack;
    @NonNull
    public final Button btnOpenWithOtherApp;
    @NonNull
    public final LinearLayout groupDelete;
    @NonNull
    public final LinearLayout groupShareToFriends;
    @NonNull
    public final LinearLayout groupTools;
    @NonNull
    public final LargeImageView imagePreview;
    @NonNull
    public final RelativeLayout panelPreview;
    @NonNull
    public final ImageView imageThumbnail;
    @NonNull
    private final RelativeLayout rootLayout;
    @NonNull
    private final LinearLayout groupShare;
    @NonNull
    private final LinearLayout groupOpenFile;
    @Nullable
    private final View.OnClickListener clickListener1;
    @Nullable
    private final View.OnClickListener clickListener2;
    @NonNull
    public final TextView tvDelete;
    @NonNull
    public final TextView tvTitle;
    /**
     * Bits for pending updates: 0x1 canOpen, 0x2 fileType, 0x4 fileName, 0x8 checked, 0x10
     * filePath, 0x20 the model itself, and 0x40 the click listeners. The field starts with every
     * bit set, but the constructor's invalidateAll replaces that with 0x40.
     */
    private long dirtyFlags = 0xFFFFFFFFFFFFFFFFL;

    public RecentPreviewHistoryFileBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // 6 is the number of observable slots, local field ids 0 to 5, matching the cases in
        // onFieldChange.
        super(bindingComponent, root, 6);
        // mapBindings fills a 13-entry array with the layout's views. Indices 0 to 7 are views
        // with bound expressions, and 8 to 12 come from sViewsWithIds.
        Object[] bindings = mapBindings(bindingComponent, root, 13, sIncludes, sViewsWithIds);
        this.btnBack = (ImageButton) bindings[9];
        this.btnOpenWithOtherApp = (Button) bindings[8];
        this.groupDelete = (LinearLayout) bindings[11];
        this.groupShareToFriends = (LinearLayout) bindings[10];
        this.groupTools = (LinearLayout) bindings[6];
        // The tag is cleared on each view that receives bound values; views found only by id keep
        // theirs.
        this.groupTools.setTag(null);
        this.imagePreview = (LargeImageView) bindings[1];
        this.imagePreview.setTag(null);
        this.panelPreview = (RelativeLayout) bindings[4];
        this.panelPreview.setTag(null);
        this.imageThumbnail = (ImageView) bindings[3];
        this.imageThumbnail.setTag(null);
        this.rootLayout = (RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.groupShare = (LinearLayout) bindings[2];
        this.groupShare.setTag(null);
        this.groupOpenFile = (LinearLayout) bindings[7];
        this.groupOpenFile.setTag(null);
        this.tvDelete = (TextView) bindings[12];
        this.tvTitle = (TextView) bindings[5];
        this.tvTitle.setTag(null);
        setRootTag(root);
        // The numbers 1 and 2 come back as sourceId in _internalCallbackOnClick, which picks the
        // model method to call.
        this.clickListener1 = new com.soldetra.soldetra.generated.callback.OnClickListener(this, 1);
        this.clickListener2 = new com.soldetra.soldetra.generated.callback.OnClickListener(this, 2);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            // 0x40 marks the one-time binding of the click listeners
            dirtyFlags = 0x40L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Any bit counts as pending, including the listener bit 0x40 alone.
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // 110 is the id this binding accepts for its model; any other id returns false without
        // changing state.
        if (110 == variableId) {
            setModel((FileDetail) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setModel(@Nullable FileDetail model) {
        // Registering the model in slot 5 routes its own whole-object change notifications to
        // onChangeModel, which sets 0x20 again.
        updateRegistration(5, model);
        this.model = model;
        synchronized (this) {
            // 0x20 is part of every group mask (0x61, 0x72, 0x64, 0x68), so a new model, or null,
            // refreshes all bound views.
            dirtyFlags |= 0x20L;
        }
        notifyPropertyChanged(110);
        // Only schedules executeBindings; views change on the next pass, not inside this call.
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot number given to updateRegistration, so each cast matches the
        // observable registered in that slot.
        switch (localFieldId) {
            case 0:
                return onChangeModelSelectable((ObservableBoolean) object, fieldId);
            case 1:
                return onChangeModelCount((ObservableInt) object, fieldId);
            case 2:
                return onChangeModelName((ObservableField<String>) object, fieldId);
            case 3:
                return onChangeModelChecked((ObservableBoolean) object, fieldId);
            case 4:
                return onChangeModelPath((ObservableField<String>) object, fieldId);
            case 5:
                return onChangeModel((FileDetail) object, fieldId);
        }
        return false;
    }

    private boolean onChangeModelSelectable(ObservableBoolean Modelselectable, int fieldId) {
        // fieldId 0 means the observable's value as a whole changed. Any other id is ignored and
        // returns false, so no rebind is requested; the same holds for each handler below.
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeModelCount(ObservableInt Modelcount, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeModelName(ObservableField<String> Modelname, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeModelChecked(ObservableBoolean Modelchecked, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeModelPath(ObservableField<String> Modelpath, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeModel(FileDetail Model, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copying and clearing under the lock means a change that arrives while views are updating
        // sets fresh bits and causes another pass instead of being lost.
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        FileDetail model = this.model;
        String modelPathGet = null;
        String modelNameGet = null;
        int groupToolsVisibility = 0;
        int imagePreviewVisibility = 0;
        int groupShareVisibility = 0;
        int modelCountGet = 0;
        if ((dirtyFlags & 0x7fL) != 0) {
            // canOpen drives two opposite visibilities. True gives imagePreview 0 (VISIBLE) and
            // groupShare 8 (GONE); false, or a null model, gives the reverse.
            if ((dirtyFlags & 0x61L) != 0) {
                ObservableBoolean modelSelectable = null;
                if (model != null) {
                    modelSelectable = model.canOpen;
                }
                // Registering on every pass moves the listener to the current model's field, and a
                // null value clears slot 0.
                updateRegistration(0, modelSelectable);
                boolean modelSelectableGet = false;
                if (modelSelectable != null) {
                    modelSelectableGet = modelSelectable.get();
                }
                if ((dirtyFlags & 0x61L) != 0) {
                    if (modelSelectableGet) {
                        dirtyFlags |= 0x400L;
                    } else {
                        dirtyFlags |= 0x200L;
                    }
                }
                imagePreviewVisibility = modelSelectableGet ? 0 : 8;
                boolean modelNotSelectable = !modelSelectableGet;
                groupShareVisibility = modelNotSelectable ? 0 : 8;
                if ((dirtyFlags & 0x61L) != 0) {
                    if (modelNotSelectable) {
                        dirtyFlags |= 0x100L;
                    } else {
                        dirtyFlags |= 0x80L;
                    }
                }
            }
            // fileType and filePath are read together because the thumbnail needs both. A null
            // model yields type 0 and a null path.
            if ((dirtyFlags & 0x72L) != 0) {
                ObservableInt modelCount = null;
                ObservableField<String> modelPath = null;
                if (model != null) {
                    modelCount = model.fileType;
                    modelPath = model.filePath;
                }
                updateRegistration(1, modelCount);
                updateRegistration(4, modelPath);
                modelCountGet = modelCount != null ? modelCount.get() : 0;
                modelPathGet = modelPath != null ? modelPath.get() : null;
            }
            if ((dirtyFlags & 0x64L) != 0) {
                ObservableField<String> modelName = null;
                if (model != null) {
                    modelName = model.fileName;
                }
                updateRegistration(2, modelName);
                if (modelName != null) {
                    modelNameGet = modelName.get();
                }
            }
            if ((dirtyFlags & 0x68L) != 0) {
                ObservableBoolean modelChecked = null;
                if (model != null) {
                    modelChecked = model.checked;
                }
                updateRegistration(3, modelChecked);
                boolean modelCheckedGet = false;
                if (modelChecked != null) {
                    modelCheckedGet = modelChecked.get();
                }
                if ((dirtyFlags & 0x68L) != 0) {
                    if (modelCheckedGet) {
                        dirtyFlags |= 0x1000L;
                    } else {
                        dirtyFlags |= 0x800L;
                    }
                }
                // checked hides the tools. True gives 8 for both groupTools and panelPreview, and
                // false or a null model gives 0.
                groupToolsVisibility = !modelCheckedGet ? 0 : 8;
            }
        }
        // View writes run after all reads and use the same masks. For example, a pass set off only
        // by fileName (0x4) matches 0x64 alone and touches just tvTitle.
        if ((dirtyFlags & 0x68L) != 0) {
            CountDownTextView.setViewVisibility(this.groupTools, groupToolsVisibility);
            CountDownTextView.setViewVisibility(this.panelPreview, groupToolsVisibility);
        }
        // Listeners are attached only when 0x40 is set, which invalidateAll does.
        if ((dirtyFlags & 0x40L) != 0) {
            this.imagePreview.setOnClickListener(this.clickListener1);
            this.groupOpenFile.setOnClickListener(this.clickListener2);
        }
        if ((dirtyFlags & 0x61L) != 0) {
            CountDownTextView.setViewVisibility(this.imagePreview, imagePreviewVisibility);
            CountDownTextView.setViewVisibility(this.groupShare, groupShareVisibility);
        }
        if ((dirtyFlags & 0x72L) != 0) {
            // Runs when fileType, filePath, the model or the listener bit changes, passing the
            // values read above.
            DiskViewUtils.loadThumbnail(this.imageThumbnail, modelPathGet, modelCountGet, 0L);
        }
        if ((dirtyFlags & 0x64L) != 0) {
            TextViewBindingAdapter.setText(this.tvTitle, modelNameGet);
        }
    }

    // Click callback; sourceId is the id given to the listener in the constructor
    @Override
    public final void _internalCallbackOnClick(int sourceId, View callbackArg_0) {
        // Source 1 is imagePreview and source 2 is groupOpenFile. A click with no model set does
        // nothing.
        switch (sourceId) {
            case 1: {
                FileDetail model = this.model;

                boolean modelSelectableModelSelectablesetViewVisibilitypanelPreview = model != null;
                if (modelSelectableModelSelectablesetViewVisibilitypanelPreview) {
                    model.onPreviewClick();
                }
                break;
            }
            case 2: {
                FileDetail model = this.model;

                boolean modelSelectableModelSelectablesetViewVisibilitygroupSharegroupSharesetViewVisibilitypanelPreview = model != null;
                if (modelSelectableModelSelectablesetViewVisibilitygroupSharegroupSharesetViewVisibilitypanelPreview) {
                    model.onOpenFileClick();
                }
                break;
            }
        }
    }

    @NonNull
    public static RecentPreviewHistoryFileBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Uses the process-wide default DataBindingComponent.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static RecentPreviewHistoryFileBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return (RecentPreviewHistoryFileBinding) DataBindingUtil.inflate(inflater, R.layout.fragment_recent_preview_history_file_layout, root, attachToRoot, bindingComponent);
    }

    /**
     * The current model, written only by setModel and read by executeBindings and the click
     * callback.
     */
    private FileDetail model;

    static {
        // Gives views that have ids but no bound expressions the array slots 8 to 12, so
        // mapBindings can place them. These views are exposed as fields but never updated here.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.btn_open_with_other_app, 8);
        sViewsWithIds.put(R.id.btn_back, 9);
        sViewsWithIds.put(R.id.group_share_to_friends, 10);
        sViewsWithIds.put(R.id.group_delete, 11);
        sViewsWithIds.put(R.id.tv_delete, 12);
    }
}
