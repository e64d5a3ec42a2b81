package com.soldetra.soldetra.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ObservableBoolean;
import android.databinding.ObservableField;
import android.databinding.ObservableInt;
import android.databinding.ObservableLong;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.CompoundButtonBindingAdapter;
import android.databinding.adapters.TextViewBindingAdapter;
import com.soldetra.soldetra.generated.callback.OnClickListener;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;

import com.soldetra.soldetra.ui.wirelessdisk.filelist.model.FileItemModel;

/**
 * Recycle-bin file row (item_recycler_file) bound to a FileItemModel. Selectable mode swaps the
 * left layout for the right one, which holds the check box. A click on the row or the left layout
 * goes to the model's onClick, which toggles only while the item is selectable; a click on the
 * right layout toggles the selection.
 */
public class WirelessDiskItemBinding extends ViewDataBinding implements OnClickListener.Listener {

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
    public final android.widget.LinearLayout rootLayout;
    @NonNull
    public final android.widget.ImageView icon;
    @NonNull
    private final android.widget.LinearLayout leftLayout;
    @NonNull
    private final android.widget.RelativeLayout rightLayout;
    @NonNull
    private final android.widget.CheckBox checkBox;
    @NonNull
    public final android.widget.TextView titleText;
    @NonNull
    public final android.widget.TextView subtitleText;
    // variables
    @Nullable
    private FileItemModel mModel;
    // listeners
    @Nullable
    private final View.OnClickListener mRootCallback;
    @Nullable
    private final View.OnClickListener mLeftCallback;
    @Nullable
    private final View.OnClickListener mRightCallback;
    // dirty flags
    private long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): model.selected
        flag 1 (0x2L): model.depth (file type)
        flag 2 (0x4L): model.name
        flag 3 (0x8L): model.deadlineText
        flag 4 (0x10L): model.selectable
        flag 5 (0x20L): model.size
        flag 6 (0x40L): model.path
        flag 7 (0x80L): model
        flag 8 (0x100L): null
    flag mapping end*/

    public WirelessDiskItemBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // Seven observable slots, 0 to 6. onFieldChange maps slot n to flag bit 1 << n.
        super(bindingComponent, root, 7);
        // Seven views with no ids: 0 root, 1 icon, 2 subtitle, 3 title, 4 left layout, 5 right
        // layout, 6 check box.
        final Object[] bindings = mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds);
        this.rootLayout = (android.widget.LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.icon = (android.widget.ImageView) bindings[1];
        this.icon.setTag(null);
        this.leftLayout = (android.widget.LinearLayout) bindings[4];
        this.leftLayout.setTag(null);
        this.rightLayout = (android.widget.RelativeLayout) bindings[5];
        this.rightLayout.setTag(null);
        this.checkBox = (android.widget.CheckBox) bindings[6];
        this.checkBox.setTag(null);
        this.titleText = (android.widget.TextView) bindings[3];
        this.titleText.setTag(null);
        this.subtitleText = (android.widget.TextView) bindings[2];
        this.subtitleText.setTag(null);
        setRootTag(root);
        // listeners
        mRootCallback = new OnClickListener(this, 1);
        mLeftCallback = new OnClickListener(this, 2);
        mRightCallback = new OnClickListener(this, 3);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // 0x100 is in every mask below, so the first pass reads all fields and attaches the
            // three listeners.
            mDirtyFlags = 0x100L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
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
        if (48 == variableId) {
            setModel((FileItemModel) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setModel(@Nullable FileItemModel Model) {
        this.mModel = Model;
        synchronized(this) {
            // 0x80 is in every field mask, so a new model re-reads all fields and moves all seven
            // registrations.
            mDirtyFlags |= 0x80L;
        }
        notifyPropertyChanged(48);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot passed to updateRegistration; only fieldId 0 (the whole
        // observable) counts. An unknown slot reports no change.
        if (fieldId != 0 || localFieldId < 0 || localFieldId > 6) {
            return false;
        }
        synchronized(this) {
            mDirtyFlags |= 1L << localFieldId;
        }
        return true;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Snapshot and clear under the lock, so changes during this pass set flags for the
            // next one.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        FileItemModel model = mModel;
        boolean selected = false;
        int fileType = 0;
        long size = 0;
        String path = null;
        String name = null;
        String deadlineText = null;
        boolean selectable = false;
        int rightLayoutVisibility = 0;
        int leftLayoutVisibility = 0;

        if ((dirtyFlags & 0x1ffL) != 0) {
            // 0x181 is selected, model and initial.
            if ((dirtyFlags & 0x181L) != 0) {
                ObservableBoolean modelSelected = model != null ? model.selected : null;
                updateRegistration(0, modelSelected);
                selected = modelSelected != null && modelSelected.get();
            }
            // 0x1e2 is depth, size, path, model and initial: the thumbnail needs all three.
            if ((dirtyFlags & 0x1e2L) != 0) {
                ObservableInt modelDepth = model != null ? model.depth : null;
                ObservableLong modelSize = model != null ? model.size : null;
                ObservableField<String> modelPath = model != null ? model.path : null;
                updateRegistration(1, modelDepth);
                updateRegistration(5, modelSize);
                updateRegistration(6, modelPath);
                fileType = modelDepth != null ? modelDepth.get() : 0;
                size = modelSize != null ? modelSize.get() : 0;
                path = modelPath != null ? modelPath.get() : null;
            }
            // 0x184 is name, model and initial.
            if ((dirtyFlags & 0x184L) != 0) {
                ObservableField<String> modelName = model != null ? model.name : null;
                updateRegistration(2, modelName);
                name = modelName != null ? modelName.get() : null;
            }
            // 0x188 is deadlineText, model and initial.
            if ((dirtyFlags & 0x188L) != 0) {
                ObservableField<String> modelDeadlineText = model != null ? model.deadlineText : null;
                updateRegistration(3, modelDeadlineText);
                deadlineText = modelDeadlineText != null ? modelDeadlineText.get() : null;
            }
            // 0x190 is selectable, model and initial.
            if ((dirtyFlags & 0x190L) != 0) {
                ObservableBoolean modelSelectable = model != null ? model.selectable : null;
                updateRegistration(4, modelSelectable);
                selectable = modelSelectable != null && modelSelectable.get();
                // selectable mode shows the right layout (check box) and hides the left one
                rightLayoutVisibility = selectable ? View.VISIBLE : View.GONE;
                leftLayoutVisibility = selectable ? View.GONE : View.VISIBLE;
            }
        }
        if ((dirtyFlags & 0x100L) != 0) {
            // Attached only on the initial pass. The listeners are final and never swapped.
            this.rootLayout.setOnClickListener(mRootCallback);
            this.leftLayout.setOnClickListener(mLeftCallback);
            this.rightLayout.setOnClickListener(mRightCallback);
        }
        if ((dirtyFlags & 0x1e2L) != 0) {
            com.soldetra.soldetra.ui.wirelessdisk.recent.DiskViewUtils.loadThumbnail(this.icon, path, fileType, size);
        }
        if ((dirtyFlags & 0x190L) != 0) {
            com.soldetra.soldetra.ui.widget.CountDownTextView.setViewVisibility(this.leftLayout, leftLayoutVisibility);
            com.soldetra.soldetra.ui.widget.CountDownTextView.setViewVisibility(this.rightLayout, rightLayoutVisibility);
        }
        if ((dirtyFlags & 0x181L) != 0) {
            CompoundButtonBindingAdapter.setChecked(this.checkBox, selected);
        }
        if ((dirtyFlags & 0x184L) != 0) {
            TextViewBindingAdapter.setText(this.titleText, name);
        }
        if ((dirtyFlags & 0x188L) != 0) {
            TextViewBindingAdapter.setText(this.subtitleText, deadlineText);
        }
    }

    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId, View callbackArg_0) {
        // localize variables for thread safety
        FileItemModel model = mModel;
        // With no model set, the click is dropped.
        if (model == null) {
            return;
        }
        switch (sourceId) {
            case 1:
            case 2:
                model.onClick(callbackArg_0);
                break;
            case 3:
                model.toggle();
                break;
        }
    }
}
