/*
 * Shows a FileMessageViewModel as an icon and a line of text in a simple disk item, with no click
 * handling. setModel stores the model and marks bit 0, and a property change reported with id 0
 * marks the same bit. executeBindings then clears the flags and redraws both views whenever bit 0,
 * or the full-bind bit 1, is set.
 */
package com.soldetra.soldetra.ui.wirelessdisk.databinding;

import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;

import com.soldetra.soldetra.ui.widget.ViewBindingAdapters;
import com.soldetra.soldetra.ui.wirelessdisk.chat.FileMessageViewModel;

public class DiskItemSimpleBinding extends ViewDataBinding {
  @Nullable private static final ViewDataBinding.IncludedLayouts sIncludes = null;
  /**
   * No view is found by id; all three views are found through binding tags and fill slots 0 to 2.
   */
  @Nullable private static final SparseIntArray sViewsWithIds = null;
  // views
  @NonNull
  public final android.widget.LinearLayout root;
  @NonNull
  public final android.widget.ImageView icon;
  @NonNull
  private final android.widget.TextView titleText;
  // variables
  @Nullable
  private FileMessageViewModel model;

  public DiskItemSimpleBinding(@NonNull android.databinding.DataBindingComponent bindingComponent,
      @NonNull View root) {
    super(bindingComponent, root, 1);
    final Object[] bindings = mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds);

    this.root = (android.widget.LinearLayout) bindings[0];
    this.root.setTag(null);
    this.icon = (android.widget.ImageView) bindings[1];
    this.icon.setTag(null);
    this.titleText = (android.widget.TextView) bindings[2];
    this.titleText.setTag(null);
    setRootTag(root);
    // Invalidate all
    markAllDirty();
  }

  public void markAllDirty() {
    synchronized(this) {
        // Only bit 1 is set here, and the single mask 0x3 in executeBindings includes it, so the
        // next pass rebinds both views.
        mDirtyFlags = 0x2L;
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
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    boolean variableSet = true;
    switch (variableId) {
        case 110 :
            setModel((FileMessageViewModel) variable);
            break;
        default:
            variableSet = false;
            break;
    }
    return variableSet;
  }

  public void setModel(@Nullable FileMessageViewModel model) {
    // The model is registered under local id 0, which is the only case onFieldChange routes to
    // onChangeModel.
    updateRegistration(0, model);
    this.model = model;
    synchronized(this) {
          mDirtyFlags |= 0x1L;
      }
    notifyPropertyChanged(110);
    super.requestRebind();
  }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeModel((FileMessageViewModel) object, fieldId);
        }
        return false;
    }
    private boolean onChangeModel(FileMessageViewModel Model, int fieldId) {
        // Only property id 0 is handled. Any other property id returns false and leaves the flags
        // untouched, so a change to a single getter does not by itself redraw this item.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
                }
            return true;
        }
        return false;
    }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    java.lang.String modelSize = null;
    FileMessageViewModel model = this.model;

    if ((dirtyFlags & 0x3L) != 0) {

                if (model != null) {
                    // The text comes from getMessageText, using the context of the root view; with
                    // no model it stays null.
                    modelSize = model.getMessageText(getRoot().getContext());
                }
    }
    // Both views share one mask, so the icon is set again every time the text is, and
    // setImageThumbnail receives the model even when it is null.
    if ((dirtyFlags & 0x3L) != 0) {

        ViewBindingAdapters.setImageThumbnail(this.icon, model);
        android.databinding.adapters.TextViewBindingAdapter.setText(this.titleText, modelSize);
    }
  }
  // dirty flag: bit 0 the model, bit 1 the first full bind
  private  long mDirtyFlags = 0xffffffffffffffffL;
}
