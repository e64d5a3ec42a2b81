/*
 * Binds one photo cell of a file list: a FileItem supplies the image, the selection state and the
 * click handling, while a FileListModel supplies a highlightEnabled flag. Three observed slots
 * feed onFieldChange (slot 0 the ObservableBoolean highlightEnabled, slot 1 the FileListModel,
 * slot 2 the FileItem), and each maps its notifications to its own bits in mDirtyFlags.
 * executeBindings turns those bits into the checkbox state, the divider and rootLayout visibility
 * and the image request, reading and observing highlightEnabled only while the item is selectable.
 * Clicks on the image, the root layout and the checkbox, plus a long click on the image, are
 * routed back to the FileItem.
 */
package com.soldetra.soldetra;

import android.databinding.ObservableBoolean;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.soldetra.soldetra.ui.widget.CountDownTextView;
import com.soldetra.soldetra.ui.widget.SquareLayout;
import com.soldetra.soldetra.ui.widget.ViewBindingAdapters;
import com.soldetra.soldetra.ui.wirelessdisk.filelist.FileItem;
import com.soldetra.soldetra.ui.wirelessdisk.filelist.FileListModel;

public class RecyclerItemFilePhotoBinding extends ViewDataBinding implements com.soldetra.soldetra.generated.callback.OnClickListener.Listener, com.soldetra.soldetra.generated.callback.OnLongClickListener.Listener {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = null;
    // views
    @NonNull
    public final CheckBox checkBox;
    @NonNull
    public final RelativeLayout rootLayout;
    @NonNull
    private final SquareLayout squareLayout;
    @NonNull
    private final ImageView imageView;
    @NonNull
    private final View divider;
    // variables
    @Nullable
    private FileListModel fileInfo;
    @Nullable
    private FileItem selectableItem;
    /**
     * Bit layout: 0x1 highlightEnabled, 0x2 fileInfo, 0x4 selectableItem, 0x8 field id 86, 0x10
     * field id 84 and 0x20 full invalidation; the value starts with every bit set until the
     * constructor's invalidateAll replaces it with 0x20.
     */
    private long mDirtyFlags = -1L;
    // listeners
    @Nullable
    private final android.view.View.OnClickListener selectClickListener;
    @Nullable
    private final android.view.View.OnClickListener checkClickListener;
    @Nullable
    private final android.view.View.OnClickListener imageClickListener;
    @Nullable
    private final android.view.View.OnLongClickListener longClickListener;

    public RecyclerItemFilePhotoBinding(@NonNull android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Three observed slots are declared, matching the three cases in onFieldChange.
        super(bindingComponent, root, 3);
        // Five views are mapped: index 0 the square layout, 1 the image, 2 the divider, 3 the root
        // layout and 4 the checkbox.
        final Object[] bindings = mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds);
        this.checkBox = (CheckBox) bindings[4];
        this.checkBox.setTag(null);
        this.rootLayout = (RelativeLayout) bindings[3];
        this.rootLayout.setTag(null);
        this.squareLayout = (SquareLayout) bindings[0];
        this.squareLayout.setTag(null);
        this.imageView = (ImageView) bindings[1];
        this.imageView.setTag(null);
        this.divider = (View) bindings[2];
        this.divider.setTag(null);
        setRootTag(root);
        // listeners
        this.selectClickListener = new com.soldetra.soldetra.generated.callback.OnClickListener(this, 3);
        this.checkClickListener = new com.soldetra.soldetra.generated.callback.OnClickListener(this, 4);
        this.imageClickListener = new com.soldetra.soldetra.generated.callback.OnClickListener(this, 1);
        this.longClickListener = new com.soldetra.soldetra.generated.callback.OnLongClickListener(this, 2);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
                // 0x20 lies inside every mask that executeBindings tests except the 0x200 check,
                // so a full invalidation refreshes all views and attaches all four listeners.
                mDirtyFlags = 0x20L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            // Variable id 72 sets fileInfo and id 110 sets selectableItem; any other id returns
            // false.
            if (72 == variableId) {
                setFileInfo((FileListModel) variable);
            }
            else if (110 == variableId) {
                setSelectableItem((FileItem) variable);
            }
            else {
                variableSet = false;
            }
            return variableSet;
    }

    public void setFileInfo(@Nullable FileListModel fileInfo) {
        // Slot 1 observes the model itself; its highlightEnabled field is observed separately in
        // slot 0 during executeBindings.
        updateRegistration(1, fileInfo);
        this.fileInfo = fileInfo;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(72);
        super.requestRebind();
    }

    public void setSelectableItem(@Nullable FileItem selectableItem) {
        // Slot 2 observes the item, so its property notifications reach onSelectableChanged.
        updateRegistration(2, selectableItem);
        this.selectableItem = selectableItem;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(110);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onSelectedChanged((ObservableBoolean) object, fieldId);
            case 1 :
                return onFileInfoChanged((FileListModel) object, fieldId);
            case 2 :
                return onSelectableChanged((FileItem) object, fieldId);
        }
        return false;
    }

    /**
     * A notification from the observed highlightEnabled marks 0x1, which of the view masks only
     * 0x37 contains, so it reruns the rootLayout visibility alone.
     */
    private boolean onSelectedChanged(ObservableBoolean ObservableBoolean, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    /**
     * Field id 0 marks 0x2, again covered only by 0x37, so a notification from the model affects
     * just the rootLayout visibility; other ids return false.
     */
    private boolean onFileInfoChanged(FileListModel FileListModel, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    /**
     * Field id 0 marks 0x4, which every view mask covers; id 86 marks 0x8, covered only by 0x2c,
     * so it refreshes the checkbox and divider; id 84 marks 0x10, covered only by 0x37, so it
     * refreshes the rootLayout visibility; other ids return false.
     */
    private boolean onSelectableChanged(FileItem selectableItem, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        } else if (fieldId == 86) {
            synchronized (this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        } else if (fieldId == 84) {
            synchronized (this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Reading and clearing the flags in one locked step lets notifications that arrive
            // mid-pass schedule another pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // variables
        FileListModel fileInfo = this.fileInfo;
        FileItem selectableItem = this.selectableItem;
        // read fileInfo.highlightEnabled
        ObservableBoolean fileInfoHighlightEnabled = null;
        // read fileInfo.highlightEnabled.get()
        boolean fileInfoHighlightEnabledGet = false;
        // read selectableItem.selected
        boolean selectableItemSelected = false;
        // read !selectableItem.selected
        boolean selectableItemSelectedNot = false;
        // read selectableItem.selectable
        boolean selectableItemSelectable = false;
        // read !fileInfo.highlightEnabled
        boolean fileInfoHighlightEnabledNot = false;
        int selectableItemSelectedViewVISIBLEViewGONE = 0;
        int selectableItemSelectableViewGONE = 0;

        if ((dirtyFlags & 0x3fL) != 0) {
            // isSelectable is read whenever anything affecting rootLayout visibility changed; a
            // null item counts as not selectable.
            if ((dirtyFlags & 0x37L) != 0) {
                    // read selectableItem.selectable
                    selectableItemSelectable = false;
                if ((selectableItem) != (null)) {
                    // read selectableItem.selectable
                    selectableItemSelectable = selectableItem.isSelectable();
                }
                if((dirtyFlags & 0x37L) != 0) {
                    if(selectableItemSelectable) {
                            // 0x200 is a local marker set only when the item is selectable, and it
                            // gates the highlightEnabled read below.
                            dirtyFlags |= 0x200L;
                    }
                    else {
                            dirtyFlags |= 0x100L;
                    }
                }
            }
            if ((dirtyFlags & 0x2cL) != 0) {
                    // read selectableItem.selected
                    selectableItemSelected = false;
                // A null item counts as unselected, which leaves the checkbox unchecked and the
                // divider GONE.
                if ((selectableItem) != (null)) {
                    // read selectableItem.selected
                    selectableItemSelected = selectableItem.isSelected();
                }
                    // read !selectableItem.selected
                    selectableItemSelectedNot = !selectableItemSelected;
                if((dirtyFlags & 0x2cL) != 0) {
                    if(selectableItemSelectedNot) {
                            dirtyFlags |= 0x800L;
                    }
                    else {
                            dirtyFlags |= 0x400L;
                    }
                }
                    // Example: a selected item gives selectableItemSelectedNot false and the
                    // divider VISIBLE; an unselected one gives GONE.
                    selectableItemSelectedViewVISIBLEViewGONE = selectableItemSelectedNot ? View.GONE : View.VISIBLE;
            }
        }

        // only set when the item is selectable
        if ((dirtyFlags & 0x200L) != 0) {

                // Reached only for selectable items; with a null fileInfo the field stays null,
                // get() is skipped and the negation below yields true.
                if (fileInfo != null) {
                    // read fileInfo.highlightEnabled
                    fileInfoHighlightEnabled = fileInfo.highlightEnabled;
                }
            // Registering slot 0 here points observation at the current model's highlightEnabled,
            // so a later change to it reaches onSelectedChanged.
            updateRegistration(0, fileInfoHighlightEnabled);


                if (fileInfoHighlightEnabled != null) {
                    // read fileInfo.highlightEnabled.get()
                    fileInfoHighlightEnabledGet = fileInfoHighlightEnabled.get();
                }

                    // read !fileInfo.highlightEnabled
                    fileInfoHighlightEnabledNot = !fileInfoHighlightEnabledGet;
        }

        if ((dirtyFlags & 0x37L) != 0) {
                // read selectableItem.selectable ? !fileInfo.highlightEnabled : false
                boolean selectableItemSelectableFileInfoHighlightEnabledNot = selectableItemSelectable && fileInfoHighlightEnabledNot;
                if((dirtyFlags & 0x37L) != 0) {
                    if(selectableItemSelectableFileInfoHighlightEnabledNot) {
                            dirtyFlags |= 0x80L;
                    }
                    else {
                            dirtyFlags |= 0x40L;
                    }
                }
                    selectableItemSelectableViewGONE = selectableItemSelectableFileInfoHighlightEnabledNot ? View.VISIBLE : View.GONE;
        }
        if ((dirtyFlags & 0x2cL) != 0) {

                // Checkbox state and divider visibility both come from isSelected and are
                // refreshed together under 0x2c.
                android.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.checkBox, selectableItemSelected);
                CountDownTextView.setViewVisibility(this.divider, selectableItemSelectedViewVISIBLEViewGONE);
        }
        // Listeners are attached only under 0x20 because the four listener objects are fixed for
        // the binding's life.
        if ((dirtyFlags & 0x20L) != 0) {

                this.checkBox.setOnClickListener(checkClickListener);
                this.rootLayout.setOnClickListener(selectClickListener);
                this.imageView.setOnClickListener(imageClickListener);
                ViewBindingAdapters.setOnLongClick(this.imageView, longClickListener);
        }
        if ((dirtyFlags & 0x37L) != 0) {

                // Uses the value computed above: VISIBLE only when the item is selectable and
                // highlighting is off.
                CountDownTextView.setViewVisibility(this.rootLayout, selectableItemSelectableViewGONE);
        }
        if ((dirtyFlags & 0x24L) != 0) {

                // The image request is re-issued only when the item is replaced or notified with
                // field id 0, or on full invalidation; ids 86 and 84 do not reload it.
                com.soldetra.soldetra.ui.widget.ViewBindingAdapters.setImageFromRequest(this.imageView, selectableItem);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View view) {
        // localize variables for thread safety
        // selectableItem
        FileItem selectableItem = this.selectableItem;
        // selectableItem != null
        boolean selectableItemJavaLangObjectNull = false;



        // The item is read at click time and each case does nothing when none is bound; sources 3
        // and 4, the root layout and the checkbox, both toggle selection, while source 1, the
        // image, calls handleClick.
        switch(sourceId) {
            case 1: {
                // selectableItem
                selectableItem = this.selectableItem;
                // selectableItem != null
                selectableItemJavaLangObjectNull = (selectableItem) != (null);
                if (selectableItemJavaLangObjectNull) {


                    selectableItem.handleClick();
                }
                break;
            }
            case 3: {
                // selectableItem
                selectableItem = this.selectableItem;
                // selectableItem != null
                selectableItemJavaLangObjectNull = (selectableItem) != (null);
                if (selectableItemJavaLangObjectNull) {


                    selectableItem.toggleSelection();
                }
                break;
            }
            case 4: {
                // selectableItem
                selectableItem = this.selectableItem;
                // selectableItem != null
                selectableItemJavaLangObjectNull = (selectableItem) != (null);
                if (selectableItemJavaLangObjectNull) {


                    selectableItem.toggleSelection();
                }
                break;
            }
        }
    }
    @Override
    public final boolean _internalCallbackOnLongClick(int sourceId , android.view.View view) {
        // localize variables for thread safety
        // selectableItem
        FileItem selectableItem = this.selectableItem;
        // selectableItem != null
        boolean selectableItemJavaLangObjectNull = false;
        // selectableItem.handleLongClick()
        boolean selectableItemHandleLongClick = false;



        // selectableItem
        selectableItem = this.selectableItem;
        // selectableItem != null
        selectableItemJavaLangObjectNull = (selectableItem) != (null);
        // Returns the item's handleLongClick result; with no item bound it returns false.
        if (selectableItemJavaLangObjectNull) {


            // selectableItem.handleLongClick()
            selectableItemHandleLongClick = selectableItem.handleLongClick();
        }
        return selectableItemHandleLongClick;
    }
    @NonNull
    public static RecyclerItemFilePhotoBinding bind(@NonNull View view) {
        // Delegates using the library's default binding component.
        return bind(view, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static RecyclerItemFilePhotoBinding bind(@NonNull View view, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // Rejects any root whose tag is not this layout's tag, including an untagged view, with a
        // RuntimeException that reports the tag found.
        if (!"layout/recycler_item_file_photo_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new RecyclerItemFilePhotoBinding(bindingComponent, view);
    }

}
