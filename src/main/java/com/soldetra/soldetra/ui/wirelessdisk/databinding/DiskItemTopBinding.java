/*
 * Keeps a top-style disk item in step with one FileMessageViewModel. setModel registers for its
 * property changes, and onChangeModel records each property id as a bit in mDirtyFlags.
 * executeBindings then takes and clears those bits under the lock, calls only the getters whose
 * bits are set and writes the results into the matching views. A model replacement also refreshes
 * the icon, the size text from getMessageText and the thumbnail built from getMessage(). Listeners
 * are attached once, on the first full bind, and look up the current model only when an event
 * fires.
 */
package com.soldetra.soldetra.ui.wirelessdisk.databinding;

import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;

import com.soldetra.soldetra.R;
import com.soldetra.soldetra.ui.entity.transfer.TransferBase;
import com.soldetra.soldetra.ui.widget.CountDownTextView;
import com.soldetra.soldetra.ui.widget.ViewBindingAdapters;
import com.soldetra.soldetra.ui.wirelessdisk.chat.FileMessageViewModel;

/**
 * Binds a FileMessageViewModel to the top-style disk item. It sets texts, icons, the progress
 * overlay and visibility of the status and action views, and handles clicks through
 * _internalCallbackOnClick(...) and long clicks through _internalCallbackOnLongClick(...).
 */
public class DiskItemTopBinding extends ViewDataBinding implements com.soldetra.soldetra.generated.callback.OnClickListener.Listener,
    com.soldetra.soldetra.generated.callback.OnLongClickListener.Listener {
  @Nullable private static final ViewDataBinding.IncludedLayouts sIncludes = null;
  @Nullable private static final SparseIntArray sViewsWithIds;
  static {
    SparseIntArray viewsWithIds = new SparseIntArray();
    sViewsWithIds = viewsWithIds;
    // R.id.top is found by its id and placed in slot 11, which becomes topBar.
    sViewsWithIds.put(R.id.top, 11);
  }
  // views
  @NonNull
  public final android.widget.LinearLayout root;
  @NonNull
  public final android.widget.LinearLayout statusLayout;
  @NonNull
  public final android.widget.ImageView icon;
  @NonNull
  private final android.widget.ImageButton moreButton;
  @NonNull
  private final android.widget.RelativeLayout itemLayout;
  @NonNull
  private final android.widget.ImageView thumbnail;
  @NonNull
  private final android.widget.TextView sizeText;
  @NonNull
  private final android.view.View overlay;
  @NonNull
  private final android.widget.TextView timeText;
  @NonNull
  private final android.widget.ImageView actionIcon;
  @NonNull
  public final android.widget.LinearLayout topBar;
  @NonNull
  public final android.widget.TextView stateText;
  // variables
  @Nullable
  private FileMessageViewModel model;
  // listeners
  @Nullable
  private final android.view.View.OnClickListener moreClickListener;
  @Nullable
  private final android.view.View.OnClickListener itemClickListener;
  @Nullable
  private final android.view.View.OnLongClickListener itemLongClickListener;

  public DiskItemTopBinding(@NonNull android.databinding.DataBindingComponent bindingComponent,
      @NonNull View root) {
    super(bindingComponent, root, 1);
    // The array has twelve slots: 0 to 10 hold views marked with binding tags, and 11 holds the
    // id-mapped top bar.
    final Object[] bindings = mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds);

    // Here root is the actual root view of the layout, from slot 0.
    this.root = (android.widget.LinearLayout) bindings[0];
    // Each tag is cleared after lookup so the mapping tag does not stay on the view; topBar is
    // skipped because it was found by id and carries no such tag.
    this.root.setTag(null);
    this.statusLayout = (android.widget.LinearLayout) bindings[5];
    this.statusLayout.setTag(null);
    this.icon = (android.widget.ImageView) bindings[1];
    this.icon.setTag(null);
    this.moreButton = (android.widget.ImageButton) bindings[10];
    this.moreButton.setTag(null);
    this.itemLayout = (android.widget.RelativeLayout) bindings[2];
    this.itemLayout.setTag(null);
    this.thumbnail = (android.widget.ImageView) bindings[3];
    this.thumbnail.setTag(null);
    this.sizeText = (android.widget.TextView) bindings[4];
    this.sizeText.setTag(null);
    this.overlay = (android.view.View) bindings[6];
    this.overlay.setTag(null);
    this.timeText = (android.widget.TextView) bindings[7];
    this.timeText.setTag(null);
    this.actionIcon = (android.widget.ImageView) bindings[9];
    this.actionIcon.setTag(null);
    this.topBar = (android.widget.LinearLayout) bindings[11];
    this.stateText = (android.widget.TextView) bindings[8];
    this.stateText.setTag(null);
    setRootTag(root);
    // listeners
    moreClickListener = new com.soldetra.soldetra.generated.callback.OnClickListener(this, 3);
    itemClickListener = new com.soldetra.soldetra.generated.callback.OnClickListener(this, 1);
    itemLongClickListener = new com.soldetra.soldetra.generated.callback.OnLongClickListener(this, 2);
    // Invalidate all
    markAllDirty();
  }

  /**
   * The pending bits are replaced by bit 8 alone. Nothing is lost, because every mask in
   * executeBindings includes 0x100, so the next pass reapplies every value.
   */
  public void markAllDirty() {
    synchronized(this) {
        mDirtyFlags = 0x100L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      // Any set bit, including the full-bind bit left by the constructor, means a rebind is still
      // owed.
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    // Only id 110 is accepted, the same id that setModel notifies. A value of the wrong type fails
    // the cast, and any other id returns false.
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
    // The model is registered under local id 0 before it is stored, which is the id that
    // onFieldChange routes to onChangeModel.
    updateRegistration(0, model);
    this.model = model;
    synchronized(this) {
          // Bit 0 alone is enough, because every value mask includes 0x1.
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
        // Property id 0 sets the same bit as replacing the model, so every getter is read again.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
                }
            return true;
        }
        else if (fieldId == 77) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
                }
            return true;
        }
        else if (fieldId == 76) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
                }
            return true;
        }
        else if (fieldId == 29) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
                }
            return true;
        }
        else if (fieldId == 99) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
                }
            return true;
        }
        else if (fieldId == 23) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
                }
            return true;
        }
        else if (fieldId == 24) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
                }
            return true;
        }
        else if (fieldId == 100) {
            synchronized(this) {
                    mDirtyFlags |= 0x80L;
                }
            return true;
        }
        // Any unlisted property id leaves the flags untouched and returns false.
        return false;
    }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    // The flags are copied and cleared under the lock, so changes reported while the views are
    // being written set new bits for a later pass instead of being lost.
    synchronized(this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    // With no model, these defaults apply: not failed, null texts, transfer and drawable, progress
    // 0, and both optional views GONE.
    boolean isFailed = false;
    int colorFromResource = 0;
    TransferBase model__transfer = null;
    android.graphics.drawable.Drawable modelControlDrawable = null;
    java.lang.String modelSize = null;
    boolean modelShowProgress = false;
    java.lang.String modelState = null;
    boolean modelIsFailed = false;
    int modelShowProgressInt0 = 0;
    float modelProgress = 0f;
    java.lang.String modelDate = null;
    // The model is read once into a local variable, so the whole pass uses one object even if
    // setModel swaps it meanwhile.
    FileMessageViewModel model = this.model;
    boolean modelShowMore = false;
    int modelMoreVisibility = 0;

    // 0x1ff spans bits 0 to 8: the model, its seven observed properties and the full-bind bit.
    if ((dirtyFlags & 0x1ffL) != 0) {


        if ((dirtyFlags & 0x121L) != 0) {
            // model == null ? false : model.isFailed()
            modelIsFailed = ((model) == (null)) ? false : model.isFailed();


            if ((dirtyFlags & 0x121L) != 0) {
                if((modelIsFailed)) {
                        dirtyFlags |= 0x1000L;
                } else {
                        dirtyFlags |= 0x800L;
                }
            }

            isFailed = modelIsFailed;
            // The colour is resolved against stateText: text_warning when isFailed() is true,
            // otherwise text_tip, which also applies when no model is bound.
            colorFromResource = ((isFailed) ? (getColorFromResource(stateText, R.color.text_warning)) : (getColorFromResource(stateText, R.color.text_tip)));
        }
        if ((dirtyFlags & 0x111L) != 0) {

                if (model != null) {
                    modelState = model.getState();
                }
        }
        if ((dirtyFlags & 0x105L) != 0) {

                if (model != null) {
                    modelProgress = model.getProgress();
                }
        }
        if ((dirtyFlags & 0x103L) != 0) {

                if (model != null) {
                    modelShowProgress = model.isInProgress();
                }

                if ((dirtyFlags & 0x103L) != 0) {
                    if((modelShowProgress)) {
                            dirtyFlags |= 0x4000L;
                    } else {
                            dirtyFlags |= 0x2000L;
                    }
                }


                // For example, isInProgress() returning true gives VISIBLE; false, or no model,
                // gives GONE.
                modelShowProgressInt0 = ((modelShowProgress) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
        }
        // The size text and the transfer depend only on bits 0 and 8 (mask 0x101), so a change to
        // a single property does not refresh them.
        if ((dirtyFlags & 0x101L) != 0) {

                if (model != null) {
                    modelSize = model.getMessageText(getRoot().getContext());
                    // getMessage() provides the TransferBase that setImageTransferItem uses to
                    // fill the thumbnail.
                    model__transfer = model.getMessage();
                }
        }
        if ((dirtyFlags & 0x141L) != 0) {

                if (model != null) {
                    modelShowMore = model.isShowMore();
                }

                if ((dirtyFlags & 0x141L) != 0) {
                    if((modelShowMore)) {
                            dirtyFlags |= 0x400L;
                    } else {
                            dirtyFlags |= 0x200L;
                    }
                }


                // isShowMore() returning true gives VISIBLE for actionIcon; false, or no model,
                // gives GONE.
                modelMoreVisibility = ((modelShowMore) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
        }
        if ((dirtyFlags & 0x109L) != 0) {

                if (model != null) {
                    modelDate = model.getDate();
                }
        }
        if ((dirtyFlags & 0x181L) != 0) {

                if (model != null) {
                    modelControlDrawable = model.getActionIcon();
                }
        }
    }
    // In this phase each view is written only when one of its bits is set. For example, property
    // 29 sets 0x8, so only timeText changes.
    if ((dirtyFlags & 0x103L) != 0) {

        CountDownTextView.setViewVisibility(this.statusLayout, modelShowProgressInt0);
    }
    if ((dirtyFlags & 0x101L) != 0) {

        // The icon, thumbnail and size text are refreshed together on a model replacement or a
        // full bind; the adapters receive null when no model is bound.
        ViewBindingAdapters.setImageThumbnail(this.icon, model);
        ViewBindingAdapters.setImageTransferItem(this.thumbnail, model__transfer);
        android.databinding.adapters.TextViewBindingAdapter.setText(this.sizeText, modelSize);
    }
    // Listeners are set only on a full bind. They read this.model when they fire, so a new model
    // needs no rewiring.
    if ((dirtyFlags & 0x100L) != 0) {

        this.moreButton.setOnClickListener(moreClickListener);
        this.itemLayout.setOnClickListener(itemClickListener);
        com.soldetra.soldetra.ui.widget.ViewBindingAdapters.setOnLongClick(this.itemLayout, itemLongClickListener);
    }
    if ((dirtyFlags & 0x181L) != 0) {

        // moreButton's image comes from getActionIcon() and is null when no model is bound.
        ViewBindingAdapters.setImageButtonDrawable(this.moreButton, modelControlDrawable);
    }
    if ((dirtyFlags & 0x105L) != 0) {

        // The progress float from getProgress sets the overlay's weight; it is 0 when no model is
        // bound.
        ViewBindingAdapters.setViewWeight(this.overlay, modelProgress);
    }
    if ((dirtyFlags & 0x109L) != 0) {

        // timeText shows getDate(), so property 29 drives it.
        android.databinding.adapters.TextViewBindingAdapter.setText(this.timeText, modelDate);
    }
    if ((dirtyFlags & 0x141L) != 0) {

        CountDownTextView.setViewVisibility(this.actionIcon, modelMoreVisibility);
    }
    if ((dirtyFlags & 0x111L) != 0) {

        android.databinding.adapters.TextViewBindingAdapter.setText(this.stateText, modelState);
    }
    if ((dirtyFlags & 0x121L) != 0) {

        // The colour sits under its own mask, so a change to property 23 recolours stateText
        // without setting its text again.
        this.stateText.setTextColor(colorFromResource);
    }
  }
  @Override
  public final void _internalCallbackOnClick(int sourceId, android.view.View callbackArg_0) {
    // model != null
    boolean modelJavaLangObjectNull = false;
    // model
    FileMessageViewModel model = this.model;


    // sourceId 1 comes from itemLayout and 3 from moreButton; the long click (id 2) goes to the
    // other callback. With no model, the click is ignored.
    switch(sourceId) {
        case 1: {
            // model != null
            modelJavaLangObjectNull = (model) != (null);
            if (modelJavaLangObjectNull) {




                model.onItemClick();
            }
            break;
        }
        case 3: {
            // model != null
            modelJavaLangObjectNull = (model) != (null);
            if (modelJavaLangObjectNull) {




                model.onMoreClick();
            }
            break;
        }
    }
  }
  @Override
  public final boolean _internalCallbackOnLongClick(int sourceId, android.view.View callbackArg_0) {
    boolean isTrue = false;
    // model
    FileMessageViewModel model = this.model;
    // model != null ? model.onLongClick(view) : false
    java.lang.Boolean modelOnLongClickViewBooleanFalse = null;


        isTrue = ((model) != (null));
        if (isTrue) {
            modelOnLongClickViewBooleanFalse = model.onLongClick(callbackArg_0);
        } else {
            modelOnLongClickViewBooleanFalse = false;
        }
        return modelOnLongClickViewBooleanFalse;
  }

  // dirty flag: bit 0 the model, bits 1-7 its observed properties, bit 8 the first full bind
  private  long mDirtyFlags = 0xffffffffffffffffL;
}
