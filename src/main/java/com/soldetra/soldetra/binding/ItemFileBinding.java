/*
 * Binds a file-list row to a LabelFileItem, copying seven observable fields of the model into a
 * checkbox, two text views, an icon thumbnail and two layouts whose visibility swaps with select
 * mode. Each observable is registered under a local id, and its change comes back through
 * onFieldChange, which sets one bit of mDirtyFlags. setModel sets the model bit, invalidateAll
 * sets the full-refresh bit, and both then request a rebind. executeBindings takes and clears the
 * flags under the lock, re-reads only the observables whose masks are hit, and writes only the
 * views those masks cover. Clicks on the root, left and right layouts come back through
 * _internalCallbackOnClick by callback id and go to whatever model is held at click time.
 */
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

import com.soldetra.soldetra.ui.wirelessdisk.labels.files.LabelFileItem;

/**
 * Implements OnClickListener.Listener so the three OnClickListener objects built in the
 * constructor can call back into _internalCallbackOnClick with their own ids.
 */
public class ItemFileBinding extends ViewDataBinding implements OnClickListener.Listener  {

    /**
     * No included layouts and no id lookup table, so every view comes from the mapBindings array
     * by index alone.
     */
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
    private LabelFileItem mModel;

    /**
     * The 7 passed to super is the number of local observable ids, 0 through 6, that onFieldChange
     * handles. The 7 passed to mapBindings is the size of the view array, whose indexes 0 through
     * 6 are read below.
     */
    public ItemFileBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 7);
        final Object[] bindings = mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds);
        this.rootLayout = (android.widget.LinearLayout) bindings[0];
        // Each view's tag is cleared as soon as the view has been taken from the array.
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
        mLeftCallback = new OnClickListener(this, 2);
        mRightCallback = new OnClickListener(this, 3);
        mRootCallback = new OnClickListener(this, 1);
        // Replaces the all-ones starting flags with 0x100. Every mask tested in executeBindings
        // contains 0x100, so the first pass reads every field, with a null model giving defaults,
        // and attaches the click listeners.
        invalidateAll();
    }

    /**
     * Overwrites any pending bits rather than OR-ing them in. That is enough, because 0x100 alone
     * makes the next pass refresh every view and reattach the listeners.
     */
    public void invalidateAll() {
        synchronized(this) {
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
        // Only id 45 is accepted. Any other id returns false and changes nothing. A value that is
        // not a LabelFileItem fails with a ClassCastException at the cast.
        boolean variableSet = true;
        if (45 == variableId) {
            setModel((LabelFileItem) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * Sets the model bit 0x80, which is part of every data mask in executeBindings. The next pass
     * therefore re-reads all seven observables from the new model and re-registers them in place
     * of the old model's fields. With a null model, every registration is given null.
     */
    public void setModel(@Nullable LabelFileItem Model) {
        this.mModel = Model;
        synchronized(this) {
            mDirtyFlags |= 0x80L;
        }
        notifyPropertyChanged(45);
        super.requestRebind();
    }

    /**
     * Local ids match the updateRegistration calls in executeBindings: 0 selected, 1 fileType, 2
     * sizeText, 3 fileName, 4 selectMode, 5 size and 6 name. The handler names differ from the
     * fields: onTitleChanged handles sizeText, onSubtitleChanged handles fileName,
     * onExpandedChanged handles selectMode, onStatusChanged handles fileType and
     * onDescriptionChanged handles name.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onSelectedChanged((ObservableBoolean) object, fieldId);
            case 1 :
                return onStatusChanged((ObservableInt) object, fieldId);
            case 2 :
                return onTitleChanged((ObservableField<java.lang.CharSequence>) object, fieldId);
            case 3 :
                return onSubtitleChanged((ObservableField<String>) object, fieldId);
            case 4 :
                return onExpandedChanged((ObservableBoolean) object, fieldId);
            case 5 :
                return onSizeChanged((ObservableLong) object, fieldId);
            case 6 :
                return onDescriptionChanged((ObservableField<String>) object, fieldId);
        }
        return false;
    }
    /**
     * Each handler sets its single flag bit only for fieldId 0. Any other fieldId returns false,
     * so no rebind follows.
     */
    private boolean onSelectedChanged(ObservableBoolean observable, int fieldId) {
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
    private boolean onStatusChanged(ObservableInt observable, int fieldId) {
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
    private boolean onTitleChanged(ObservableField<java.lang.CharSequence> observable, int fieldId) {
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
    private boolean onSubtitleChanged(ObservableField<String> observable, int fieldId) {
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
    private boolean onExpandedChanged(ObservableBoolean observable, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                    mDirtyFlags |= 0x10L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onSizeChanged(ObservableLong observable, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                    mDirtyFlags |= 0x20L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onDescriptionChanged(ObservableField<String> observable, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                    mDirtyFlags |= 0x40L;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        boolean selectedGet = false;
        int statusGet = 0;
        long sizeGet = 0;
        java.lang.CharSequence titleTextGet = null;
        java.lang.String subtitleTextGet = null;
        java.lang.String descriptionGet = null;
        boolean expandedGet = false;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // The model is read once, so every read in this pass uses the same reference even if
        // setModel runs meanwhile.
        com.soldetra.soldetra.ui.wirelessdisk.labels.files.LabelFileItem model = mModel;
        int rightLayoutVisibility = 0;
        int leftLayoutVisibility = 0;

        // 0x1ff covers all nine flag bits. Each inner mask below is a subset of it, so with no bit
        // set nothing is read or written.
        if ((dirtyFlags & 0x1ffL) != 0) {
                        // 0x181 is full refresh 0x100, model 0x80 and selected 0x1. For example,
                        // toggling selected sets only 0x1, so only this block and the checkbox
                        // write run.
                        if ((dirtyFlags & 0x181L) != 0) {

                                    // read model.selected
                                    android.databinding.ObservableBoolean modelSelected = null;
                        if (model != null) {
                            // read model.selected
                            modelSelected = model.selected;
                        }
                        // Registers selected under local id 0. When the model is null, null is
                        // passed and selectedGet stays false.
                        updateRegistration(0, modelSelected);


                        if (modelSelected != null) {
                            // read model.selected.get()
                            selectedGet = modelSelected.get();
                        }
                }
                        // 0x1e2 is 0x100, 0x80, name 0x40, size 0x20 and fileType 0x2. The three
                        // fields are read together because loadThumbnail takes all of them, so a
                        // change in any one of them reloads the thumbnail with all current values.
                        if ((dirtyFlags & 0x1e2L) != 0) {

                                    // read model.fileType
                                    android.databinding.ObservableInt modelFileType = null;
                                    // read model.size
                                    android.databinding.ObservableLong modelSize = null;
                                    // read model.name
                                    android.databinding.ObservableField<String> modelName = null;
                        if (model != null) {
                            // read model.fileType
                            modelFileType = model.fileType;
                            // read model.size
                            modelSize = model.size;
                            // read model.name
                            modelName = model.name;
                        }
                        updateRegistration(1, modelFileType);
                        updateRegistration(5, modelSize);
                        updateRegistration(6, modelName);


                        if (modelFileType != null) {
                            // read model.fileType.get()
                            statusGet = modelFileType.get();
                        }
                        if (modelSize != null) {
                            // read model.size.get()
                            sizeGet = modelSize.get();
                        }
                        if (modelName != null) {
                            // read model.name.get()
                            descriptionGet = modelName.get();
                        }
                }
                        // 0x184 covers sizeText, whose value goes into titleText.
                        if ((dirtyFlags & 0x184L) != 0) {

                                    // read model.sizeText
                                    android.databinding.ObservableField<java.lang.CharSequence> modelSizeText = null;
                        if (model != null) {
                            // read model.sizeText
                            modelSizeText = model.sizeText;
                        }
                        updateRegistration(2, modelSizeText);


                        if (modelSizeText != null) {
                            // read model.sizeText.get()
                            titleTextGet = modelSizeText.get();
                        }
                }
                        // 0x188 covers fileName, whose value goes into subtitleText.
                        if ((dirtyFlags & 0x188L) != 0) {

                                    // read model.fileName
                                    android.databinding.ObservableField<java.lang.String> modelFileName = null;
                        if (model != null) {
                            // read model.fileName
                            modelFileName = model.fileName;
                        }
                        updateRegistration(3, modelFileName);


                        if (modelFileName != null) {
                            // read model.fileName.get()
                            subtitleTextGet = modelFileName.get();
                        }
                }
                        // 0x190 covers selectMode, which decides which of the two layouts is
                        // shown.
                        if ((dirtyFlags & 0x190L) != 0) {

                                    // read model.selectMode
                                    android.databinding.ObservableBoolean modelSelectMode = null;
                        if (model != null) {
                            // read model.selectMode
                            modelSelectMode = model.selectMode;
                        }
                        updateRegistration(4, modelSelectMode);


                        if (modelSelectMode != null) {
                            // read model.selectMode.get()
                            expandedGet = modelSelectMode.get();
                        }
                if((dirtyFlags & 0x190L) != 0) {
                    if(expandedGet) {
                            dirtyFlags |= 0x400L;
                            dirtyFlags |= 0x1000L;
                    }
                    else {
                            dirtyFlags |= 0x200L;
                            dirtyFlags |= 0x800L;
                    }
                }

                        // select mode shows the right layout and hides the left one
                        rightLayoutVisibility = ((expandedGet) ? (View.VISIBLE) : (View.GONE));
                        leftLayoutVisibility = ((expandedGet) ? (View.GONE) : (View.VISIBLE));
                }
        }
        // batch finished
        if ((dirtyFlags & 0x100L) != 0) {

            // Listeners are set only on a full refresh. setModel alone does not reattach them,
            // which works because each callback reads mModel when the click happens.
            this.rootLayout.setOnClickListener(mRootCallback);
            this.leftLayout.setOnClickListener(mLeftCallback);
            this.rightLayout.setOnClickListener(mRightCallback);
        }
        if ((dirtyFlags & 0x1e2L) != 0) {

            // Gets the name string, the fileType int and the size long. With a null model these
            // are null, 0 and 0.
            com.soldetra.soldetra.ui.wirelessdisk.recent.DiskViewUtils.loadThumbnail(this.icon, descriptionGet, statusGet, sizeGet);
        }
        if ((dirtyFlags & 0x190L) != 0) {

            // The left layout always gets the opposite of the right one. With a null model,
            // selectMode reads false, so the left layout is visible and the right one is gone.
            com.soldetra.soldetra.ui.widget.CountDownTextView.setViewVisibility(this.leftLayout, leftLayoutVisibility);
            com.soldetra.soldetra.ui.widget.CountDownTextView.setViewVisibility(this.rightLayout, rightLayoutVisibility);
        }
        if ((dirtyFlags & 0x181L) != 0) {

            // The checkbox is only written from model.selected, so its state follows the model
            // after each pass.
            CompoundButtonBindingAdapter.setChecked(this.checkBox, selectedGet);
        }
        if ((dirtyFlags & 0x184L) != 0) {

            // titleText shows model.sizeText, and with a null model it receives null.
            TextViewBindingAdapter.setText(this.titleText, titleTextGet);
        }
        if ((dirtyFlags & 0x188L) != 0) {

            TextViewBindingAdapter.setText(this.subtitleText, subtitleTextGet);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int callbackId, View callbackArg) {
        // Root (id 1) calls onItemClick. The left (2) and right (3) layouts both call
        // toggleSelected. A click while no model is set does nothing, and an unknown id is
        // ignored.
        switch (callbackId) {
            case 1: {
                // localize variables for thread safety
                // model
                com.soldetra.soldetra.ui.wirelessdisk.labels.files.LabelFileItem model = mModel;
                // model != null
                boolean modelJavaLangObjectNull = false;

                modelJavaLangObjectNull = (model) != (null);
                if (modelJavaLangObjectNull) {

                    model.onItemClick();
                }
                break;
            }
            case 2: {
                // localize variables for thread safety
                // model
                com.soldetra.soldetra.ui.wirelessdisk.labels.files.LabelFileItem model = mModel;
                // model != null
                boolean modelJavaLangObjectNull = false;

                modelJavaLangObjectNull = (model) != (null);
                if (modelJavaLangObjectNull) {

                    model.toggleSelected();
                }
                break;
            }
            case 3: {
                // localize variables for thread safety
                // model
                com.soldetra.soldetra.ui.wirelessdisk.labels.files.LabelFileItem model = mModel;
                // model != null
                boolean modelJavaLangObjectNull = false;

                modelJavaLangObjectNull = (model) != (null);
                if (modelJavaLangObjectNull) {

                    model.toggleSelected();
                }
                break;
            }
        }
    }
    /**
     * Final, but assigned in the constructor before invalidateAll schedules the first pass that
     * attaches them.
     */
    @Nullable
    private final View.OnClickListener mLeftCallback;
    @Nullable
    private final View.OnClickListener mRightCallback;
    @Nullable
    private final View.OnClickListener mRootCallback;
    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): model.selected
        flag 1 (0x2L): model.fileType
        flag 2 (0x4L): model.sizeText
        flag 3 (0x8L): model.fileName
        flag 4 (0x10L): model.selectMode
        flag 5 (0x20L): model.size
        flag 6 (0x40L): model.name
        flag 7 (0x80L): model
        flag 8 (0x100L): null
    flag mapping end*/
}
