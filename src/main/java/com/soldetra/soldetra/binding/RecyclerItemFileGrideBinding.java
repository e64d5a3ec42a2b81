/*
 * Binds one grid cell of a file list to a FileItem and a FileListModel. The setters and the
 * observable handlers in onFieldChange only set bits in dirtyFlags and request a rebind.
 * executeBindings then takes a snapshot of those bits and recomputes only the view values whose
 * mask overlaps them: the check state and overlay, the background colour, the icon and name, and
 * the visibility of itemLayout. Four callbacks numbered 1 to 4 send clicks and the long click to
 * the item, which is read at event time; events are ignored while it is null.
 */
package com.soldetra.soldetra.binding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ObservableBoolean;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.CompoundButtonBindingAdapter;
import android.databinding.adapters.TextViewBindingAdapter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldetra.soldetra.ui.widget.CountDownTextView;
import com.soldetra.soldetra.ui.widget.ViewBindingAdapters;
import com.soldetra.soldetra.ui.wirelessdisk.filelist.FileItem;
import com.soldetra.soldetra.ui.wirelessdisk.filelist.FileListModel;

public class RecyclerItemFileGrideBinding extends ViewDataBinding implements com.soldetra.soldetra.generated.callback.OnClickListener.Listener, com.soldetra.soldetra.generated.callback.OnLongClickListener.Listener {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Null because every view is located by its binding tag, none by id.
        sViewsWithIds = null;
    }
    // views
    @NonNull
    public final CheckBox checkBox;
    @NonNull
    public final RelativeLayout itemLayout;
    @NonNull
    private final LinearLayout contentLayout;
    @NonNull
    private final ImageView iconImage;
    @NonNull
    private final View overlayView;
    @NonNull
    public final TextView nameText;
    // variables
    @Nullable
    private FileListModel viewModel;
    @Nullable
    private FileItem item;
    /**
     * Bits 0x1 to 0x20 record source changes: 0x1 highlightEnabled, 0x2 viewModel, 0x4 item, and
     * 0x8, 0x10 and 0x20 the item fields with ids 3, 86 and 84. Bit 0x40 is a full invalidation.
     * Bits 0x80 to 0x1000 are set only on the local copy inside executeBindings, to record which
     * branch was taken.
     */
    private long dirtyFlags = -1L;
    // listeners
    @Nullable
    private final android.view.View.OnLongClickListener longClickListener;
    @Nullable
    private final android.view.View.OnClickListener itemClickListener;
    @Nullable
    private final android.view.View.OnClickListener checkClickListener;
    @Nullable
    private final android.view.View.OnClickListener contentClickListener;

    public RecyclerItemFileGrideBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // The 3 is the number of observer slots, and their ids 0 to 2 are the cases handled in
        // onFieldChange.
        super(bindingComponent, root, 3);
        // Six slots: the content root at 0, the icon at 1, the overlay at 2, itemLayout at 3, the
        // check box at 4 and the name at 5.
        final Object[] bindings = mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds);
        this.checkBox = (CheckBox) bindings[4];
        this.checkBox.setTag(null);
        this.itemLayout = (RelativeLayout) bindings[3];
        this.itemLayout.setTag(null);
        this.contentLayout = (LinearLayout) bindings[0];
        this.contentLayout.setTag(null);
        this.iconImage = (ImageView) bindings[1];
        this.iconImage.setTag(null);
        this.overlayView = (View) bindings[2];
        this.overlayView.setTag(null);
        this.nameText = (TextView) bindings[5];
        this.nameText.setTag(null);
        setRootTag(root);
        // listeners
        this.longClickListener = new com.soldetra.soldetra.generated.callback.OnLongClickListener(this, 2);
        this.itemClickListener = new com.soldetra.soldetra.generated.callback.OnClickListener(this, 3);
        this.checkClickListener = new com.soldetra.soldetra.generated.callback.OnClickListener(this, 4);
        this.contentClickListener = new com.soldetra.soldetra.generated.callback.OnClickListener(this, 1);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized(this) {
                // 0x40 is in every source mask that executeBindings tests, so a full invalidation
                // recomputes every view.
                dirtyFlags = 0x40L;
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
        // Id 72 sets the view model and id 110 sets the item; any other id returns false.
        if (72 == variableId) {
            setViewModel((FileListModel) variable);
        }
        else if (110 == variableId) {
            setItem((FileItem) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setViewModel(@Nullable FileListModel ViewModel) {
        // Moves the observer in slot 1 to the new model, so its later change notifications reach
        // onChangeViewModel.
        updateRegistration(1, ViewModel);
        this.viewModel = ViewModel;
        synchronized(this) {
            dirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(72);
        super.requestRebind();
    }

    public void setItem(@Nullable FileItem Item) {
        // Moves the observer in slot 2 to the new item, so its property notifications reach
        // onChangeItem.
        updateRegistration(2, Item);
        this.item = Item;
        synchronized(this) {
            dirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(110);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Routes the observer slot that fired to its handler. Each handler returns true only when
        // it set a bit, which is what tells the base class to schedule a rebind.
        switch (localFieldId) {
            case 0 :
                return onChangeEnabled((ObservableBoolean) object, fieldId);
            case 1 :
                return onChangeViewModel((FileListModel) object, fieldId);
            case 2 :
                return onChangeItem((FileItem) object, fieldId);
        }
        return false;
    }
    private boolean onChangeEnabled(ObservableBoolean Enabled, int fieldId) {
        // Field id 0 is the id an observable reports when it changes as a whole; the three
        // handlers treat it as a change to the entire object.
        if (fieldId == 0) {
            synchronized(this) {
                    dirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModel(FileListModel ViewModel, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    dirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeItem(FileItem Item, int fieldId) {
        // Each recognised field id sets its own bit, so only the bindings that depend on it are
        // redone. For example, id 86 sets 0x10, which matches the outer 0x7f test and the 0x54
        // mask (check box and overlay) but not 0x67, 0x44 or 0x4c.
        if (fieldId == 0) {
            synchronized(this) {
                    dirtyFlags |= 0x4L;
            }
            return true;
        }
        else if (fieldId == 3) {
            synchronized(this) {
                    dirtyFlags |= 0x8L;
            }
            return true;
        }
        else if (fieldId == 86) {
            synchronized(this) {
                    dirtyFlags |= 0x10L;
            }
            return true;
        }
        else if (fieldId == 84) {
            synchronized(this) {
                    dirtyFlags |= 0x20L;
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
            this.dirtyFlags = 0;
        }
        int itemLayoutVisibility = 0;
        boolean itemSelectable = false;
        int itemSelectedVISIBLEGONE = 0;
        int itemBackgroundColor = 0;
        boolean itemSelected = false;
        CharSequence itemNameAppContext = null;
        boolean viewModelEnabledNot = false;
        FileListModel viewModel = this.viewModel;
        FileItem item = this.item;

        // 0x7f covers all source bits, so this block runs whenever any input changed.
        if ((dirtyFlags & 0x7fL) != 0) {
            // 0x67 is the set of inputs that the itemLayout visibility depends on: invalidation,
            // the item, its field 84, the model and its highlightEnabled flag.
            if ((dirtyFlags & 0x67L) != 0) {
                if (item != null) {
                    // read item.selectable
                    itemSelectable = item.isSelectable();
                }
                if((dirtyFlags & 0x67L) != 0) {
                    // Bit 0x400, which marks a selectable item, gates the read of highlightEnabled
                    // further down in this pass.
                    if(itemSelectable) {
                            dirtyFlags |= 0x400L;
                    }
                    else {
                            dirtyFlags |= 0x200L;
                    }
                }
            }
            if ((dirtyFlags & 0x54L) != 0) {
                if (item != null) {
                    // read item.selected
                    itemSelected = item.isSelected();
                }

                // read !item.selected
                boolean itemSelectedNot = !itemSelected;
                // A selected item shows the overlay, and an unselected one hides it with GONE.
                itemSelectedVISIBLEGONE = ((itemSelectedNot) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
                if((dirtyFlags & 0x54L) != 0) {
                    if(itemSelectedNot) {
                            dirtyFlags |= 0x1000L;
                    }
                    else {
                            dirtyFlags |= 0x800L;
                    }
                }
            }
            if ((dirtyFlags & 0x44L) != 0) {
                if (item != null) {
                    // read item.getName(AppContext)
                    itemNameAppContext = item.getName(getRoot().getContext());
                }
            }
            if ((dirtyFlags & 0x4cL) != 0) {
                if (item != null) {
                    // read item.backgroundColor
                    itemBackgroundColor = item.getBackgroundColor();
                }
            }
        }

        // Runs only when the item is selectable in this pass, so highlightEnabled is neither read
        // nor observed for a non-selectable item.
        if ((dirtyFlags & 0x400L) != 0) {
            ObservableBoolean viewModelEnabled = null;
            if (viewModel != null) {
                // read viewModel.highlightEnabled
                viewModelEnabled = viewModel.highlightEnabled;
            }
            // Observes the current flag object in slot 0, so toggling it reaches onChangeEnabled
            // and sets 0x1.
            updateRegistration(0, viewModelEnabled);

            // read !viewModel.enabled.get()
            viewModelEnabledNot = (viewModelEnabled != null) ? !viewModelEnabled.get() : true;
        }
        if ((dirtyFlags & 0x67L) != 0) {
            // the item layout is only shown for selectable items while the model is not enabled
            if (!itemSelectable) {
                viewModelEnabledNot = false;
            }
            if((dirtyFlags & 0x67L) != 0) {
                if(viewModelEnabledNot) {
                        dirtyFlags |= 0x100L;
                }
                else {
                        dirtyFlags |= 0x80L;
                }
            }
            // Example: a selectable item with highlightEnabled false keeps true here, so
            // itemLayoutVisibility stays 0 (View.VISIBLE). With highlightEnabled true, or with a
            // non-selectable item, the value is false and the layout becomes GONE.
            if (!viewModelEnabledNot) {
                itemLayoutVisibility = android.view.View.GONE;
            }
        }
        if ((dirtyFlags & 0x54L) != 0) {
            // The check box and the overlay are driven by the same selected value, so they change
            // together.
            CompoundButtonBindingAdapter.setChecked(this.checkBox, itemSelected);
            CountDownTextView.setViewVisibility(this.overlayView, itemSelectedVISIBLEGONE);
        }
        // Listeners are attached only on a full invalidation. They read this.item when fired, so
        // replacing the item needs no reattachment.
        if ((dirtyFlags & 0x40L) != 0) {
            this.checkBox.setOnClickListener(this.checkClickListener);
            this.itemLayout.setOnClickListener(this.itemClickListener);
            this.contentLayout.setOnClickListener(this.contentClickListener);
            ViewBindingAdapters.setOnLongClick(this.contentLayout, this.longClickListener);
        }
        if ((dirtyFlags & 0x67L) != 0) {
            CountDownTextView.setViewVisibility(this.itemLayout, itemLayoutVisibility);
        }
        if ((dirtyFlags & 0x4cL) != 0) {
            // With no item, the background colour passed is 0.
            ViewBindingAdapters.setViewBackground(this.contentLayout, itemBackgroundColor);
        }
        if ((dirtyFlags & 0x44L) != 0) {
            // The image adapter receives the whole item, which may be null here.
            ViewBindingAdapters.setImageRequestPadded(this.iconImage, item);
            TextViewBindingAdapter.setText(this.nameText, itemNameAppContext);
        }
    }
    // Listener Stub Implementations
    @Override
    public final boolean _internalCallbackOnLongClick(int __internalArgId, android.view.View view) {
        // localize variables for thread safety
        FileItem item = this.item;
        // The result is item.handleLongClick(), or false when no item is set.
        boolean itemJavaLangObjectNull = false;
        // item.handleLongClick()
        boolean itemHandleLongClick = false;

        itemJavaLangObjectNull = (item) != (null);
        if (itemJavaLangObjectNull) {
            itemHandleLongClick = item.handleLongClick();
        }
        return itemHandleLongClick;
    }
    @Override
    public final void _internalCallbackOnClick(int __internalArgId, android.view.View view) {
        // Ids 3 and 4 both toggle selection, so a tap on itemLayout and a tap on the check box
        // have the same effect. Id 1, the content area, calls handleClick instead.
        switch(__internalArgId) {
            case 4: {
                FileItem item = this.item;
                boolean itemJavaLangObjectNull = false;

                itemJavaLangObjectNull = (item) != (null);
                if (itemJavaLangObjectNull) {
                    item.toggleSelection();
                }
                break;
            }
            case 3: {
                FileItem item_1 = this.item;
                boolean itemJavaLangObjectNull_1 = false;

                itemJavaLangObjectNull_1 = (item_1) != (null);
                if (itemJavaLangObjectNull_1) {
                    item_1.toggleSelection();
                }
                break;
            }
            case 1: {
                FileItem item_2 = this.item;
                boolean itemJavaLangObjectNull_2 = false;

                itemJavaLangObjectNull_2 = (item_2) != (null);
                if (itemJavaLangObjectNull_2) {
                    item_2.handleClick();
                }
                break;
            }
        }
    }
    @NonNull
    public static RecyclerItemFileGrideBinding bind(@NonNull android.view.View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static RecyclerItemFileGrideBinding bind(@NonNull android.view.View view, @Nullable DataBindingComponent bindingComponent) {
        // Accepts only a view tagged as the root of recycler_item_file_gride. Any other tag,
        // including null, throws a RuntimeException that names the tag found.
        if (!"layout/recycler_item_file_gride_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new RecyclerItemFileGrideBinding(bindingComponent, view);
    }
}
