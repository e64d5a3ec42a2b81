/*
 * Keeps the views of a grouped disk item in step with one FileMessageViewModel and passes its
 * clicks back to that model. setModel registers for the model's property changes, and
 * onChangeModel turns each changed property id into a bit of mDirtyFlags. Later, executeBindings
 * takes and clears those bits under the lock, calls only the getters whose bits are set and writes
 * the results into the views. The three click listeners are attached once, on the first full bind,
 * and look up the current model only when a click arrives, so replacing the model never requires
 * wiring them again.
 */
package com.soldetra.soldetra.ui.wirelessdisk.databinding;

import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;

import com.soldetra.soldetra.R;
import com.soldetra.soldetra.ui.widget.CountDownTextView;
import com.soldetra.soldetra.ui.widget.ViewBindingAdapters;
import com.soldetra.soldetra.ui.wirelessdisk.chat.FileMessageViewModel;

public class DiskItemGroupBinding extends ViewDataBinding implements com.soldetra.soldetra.generated.callback.OnClickListener.Listener,
    com.soldetra.soldetra.generated.callback.OnLongClickListener.Listener {
  /**
   * There are no included sub-layouts, so mapBindings gets null for them.
   */
  @Nullable private static final ViewDataBinding.IncludedLayouts sIncludes = null;
  @Nullable private static final SparseIntArray sViewsWithIds;
  static {
    SparseIntArray viewsWithIds = new SparseIntArray();
    sViewsWithIds = viewsWithIds;
    // group_content is found by its id instead of by a binding tag and is placed in slot 10 of the
    // array that mapBindings returns.
    sViewsWithIds.put(R.id.group_content, 10);
  }
  // views
  @NonNull
  public final android.widget.LinearLayout root;
  @NonNull
  public final android.widget.RelativeLayout itemLayout;
  @NonNull
  public final android.widget.LinearLayout statusLayout;
  @NonNull
  public final android.widget.ImageView checkIcon;
  @NonNull
  public final android.widget.ImageView icon;
  @NonNull
  private final android.widget.RelativeLayout container;
  @NonNull
  private final android.view.View overlay;
  @NonNull
  private final android.widget.TextView nameText;
  @NonNull
  private final android.widget.ImageView actionIcon;
  @NonNull
  private final android.widget.ImageButton moreButton;
  @NonNull
  public final android.widget.TextView stateText;
  // variables
  @Nullable
  private FileMessageViewModel model;
  // listeners
  @Nullable
  private final android.view.View.OnLongClickListener itemLongClickListener;
  @Nullable
  private final android.view.View.OnClickListener itemClickListener;
  @Nullable
  private final android.view.View.OnClickListener moreClickListener;

  public DiskItemGroupBinding(@NonNull android.databinding.DataBindingComponent bindingComponent,
      @NonNull View root) {
    super(bindingComponent, root, 1);
    // The array has eleven slots: indices 0 to 9 hold views marked with binding tags, and index 10
    // holds the id-mapped group_content view.
    final Object[] bindings = mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds);

    // The field named root holds group_content from slot 10, while the actual root view of the
    // layout is container at slot 0.
    this.root = (android.widget.LinearLayout) bindings[10];
    this.itemLayout = (android.widget.RelativeLayout) bindings[2];
    // Each tagged view has its tag cleared after lookup, so the mapping tag does not stay on the
    // view; the id-mapped view in slot 10 is skipped because it was never tagged.
    this.itemLayout.setTag(null);
    this.statusLayout = (android.widget.LinearLayout) bindings[4];
    this.statusLayout.setTag(null);
    this.checkIcon = (android.widget.ImageView) bindings[3];
    this.checkIcon.setTag(null);
    this.icon = (android.widget.ImageView) bindings[1];
    this.icon.setTag(null);
    this.container = (android.widget.RelativeLayout) bindings[0];
    this.container.setTag(null);
    this.overlay = (android.view.View) bindings[5];
    this.overlay.setTag(null);
    this.nameText = (android.widget.TextView) bindings[6];
    this.nameText.setTag(null);
    this.actionIcon = (android.widget.ImageView) bindings[8];
    this.actionIcon.setTag(null);
    this.moreButton = (android.widget.ImageButton) bindings[9];
    this.moreButton.setTag(null);
    this.stateText = (android.widget.TextView) bindings[7];
    this.stateText.setTag(null);
    setRootTag(root);
    // listeners
    itemLongClickListener = new com.soldetra.soldetra.generated.callback.OnLongClickListener(this, 1);
    itemClickListener = new com.soldetra.soldetra.generated.callback.OnClickListener(this, 2);
    moreClickListener = new com.soldetra.soldetra.generated.callback.OnClickListener(this, 3);
    // Invalidate all
    markAllDirty();
  }

  /**
   * This overwrites the flags with bit 8 alone instead of ORing it in. No pending work is lost,
   * because every mask tested in executeBindings includes 0x100, so the next pass recomputes and
   * reapplies every value.
   */
  public void markAllDirty() {
    synchronized(this) {
        mDirtyFlags = 0x100L;
    }
    requestRebind();
  }

  @Override
  public void invalidateAll() {
    markAllDirty();
  }

  @Override
  public boolean hasPendingBindings() {
    // Any set bit, including the full-bind bit left by the constructor, means a rebind is still
    // owed.
    synchronized(this) {
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    // Only variable id 110 is accepted, and it matches the id that setModel passes to
    // notifyPropertyChanged. A value of another type fails the cast with ClassCastException; any
    // other id changes nothing and returns false.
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
    // The model is registered under local id 0 before it is stored, so its later property changes
    // arrive in onFieldChange with localFieldId 0.
    updateRegistration(0, model);
    this.model = model;
    synchronized(this) {
          // Bit 0 alone is enough for a replaced model, because every value mask includes 0x1.
          mDirtyFlags |= 0x1L;
      }
    notifyPropertyChanged(110);
    super.requestRebind();
  }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Local field id 0, the model, is the only observed object, so every other id reports no
        // change.
        switch (localFieldId) {
            case 0 :
                return onChangeModel((FileMessageViewModel) object, fieldId);
        }
        return false;
    }
    private boolean onChangeModel(FileMessageViewModel Model, int fieldId) {
        // Property id 0 sets the same bit as replacing the model, so every value is read again.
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
        // Any other property id leaves the flags alone and returns false, so that change is not
        // treated as affecting this binding.
        return false;
    }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    // The flags are copied and cleared under the lock, so a change reported while the views are
    // being written sets fresh bits for a later pass instead of being wiped.
    synchronized(this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    // With no model, each value keeps the default set here: not failed, null texts and drawable,
    // progress 0, and both optional views GONE.
    boolean isFailed = false;
    int colorFromResource = 0;
    android.graphics.drawable.Drawable modelControlDrawable = null;
    java.lang.String modelDate = null;
    boolean modelIsFailed = false;
    boolean modelShowProgress = false;
    boolean modelShowMore = false;
    java.lang.String modelState = null;
    // The model is read once into a local variable, so every value in this pass comes from the
    // same object even if setModel replaces it midway.
    FileMessageViewModel model = this.model;
    float modelProgress = 0f;
    int modelMoreVisibilityModelMoreVisibilityAndroidVisibleAndroidViewVisible = 0;
    int modelShowProgressModelShowProgressAndroidViewVisibleAndroidViewGone = 0;

    // 0x1ff covers bits 0 to 8, so this block runs when the model, any of its observed properties
    // or the full-bind bit has changed.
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
            // The colour is resolved against stateText. When isFailed() is true it is
            // R.color.text_warning; otherwise, including when no model is bound, it is
            // R.color.text_tip.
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
                // gives GONE, which takes statusLayout out of the layout.
                modelShowProgressModelShowProgressAndroidViewVisibleAndroidViewGone = ((modelShowProgress) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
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


                modelMoreVisibilityModelMoreVisibilityAndroidVisibleAndroidViewVisible = ((modelShowMore) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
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
    // Listeners are attached only on a full bind. They look up this.model at click time, so a new
    // model does not need them set again.
    if ((dirtyFlags & 0x100L) != 0) {

        ViewBindingAdapters.setOnLongClick(this.itemLayout, itemLongClickListener);
        this.itemLayout.setOnClickListener(itemClickListener);
        this.moreButton.setOnClickListener(moreClickListener);
    }
    // In this phase each view is written only when a bit it depends on is set. For example, a
    // change to property 76 sets 0x4, so only the overlay weight is updated.
    if ((dirtyFlags & 0x103L) != 0) {

        CountDownTextView.setViewVisibility(this.statusLayout, modelShowProgressModelShowProgressAndroidViewVisibleAndroidViewGone);
    }
    // Both images are refreshed only when the model itself is replaced or on a full bind, never on
    // a single property change, and both adapters receive the model even when it is null.
    if ((dirtyFlags & 0x101L) != 0) {

        ViewBindingAdapters.clearImageThumbnail(this.checkIcon, model);
        ViewBindingAdapters.setImageThumbnail(this.icon, model);
    }
    if ((dirtyFlags & 0x105L) != 0) {

        // The float from getProgress goes straight to setViewWeight for the overlay; it is 0 when
        // no model is bound.
        ViewBindingAdapters.setViewWeight(this.overlay, modelProgress);
    }
    if ((dirtyFlags & 0x109L) != 0) {

        // nameText is filled from getDate(), so property 29 drives it.
        android.databinding.adapters.TextViewBindingAdapter.setText(this.nameText, modelDate);
    }
    if ((dirtyFlags & 0x141L) != 0) {

        // actionIcon visibility follows isShowMore(), while moreButton's image below comes from
        // getActionIcon().
        CountDownTextView.setViewVisibility(this.actionIcon, modelMoreVisibilityModelMoreVisibilityAndroidVisibleAndroidViewVisible);
    }
    if ((dirtyFlags & 0x181L) != 0) {

        ViewBindingAdapters.setImageButtonDrawable(this.moreButton, modelControlDrawable);
    }
    if ((dirtyFlags & 0x111L) != 0) {

        android.databinding.adapters.TextViewBindingAdapter.setText(this.stateText, modelState);
    }
    if ((dirtyFlags & 0x121L) != 0) {

        // The text and colour of stateText sit under separate masks, so a change to property 23
        // recolours the text without setting it again.
        this.stateText.setTextColor(colorFromResource);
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
  @Override
  public final void _internalCallbackOnClick(int sourceId, android.view.View callbackArg_0) {
    // model != null
    boolean modelJavaLangObjectNull = false;
    // model
    FileMessageViewModel model = this.model;


    // sourceId 2 comes from itemLayout and 3 from moreButton, matching the constructor; with no
    // model, or any other id, the click is ignored.
    switch(sourceId) {
        case 2: {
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

  // dirty flag: bit 0 the model, bits 1-7 its observed properties, bit 8 the first full bind
  private  long mDirtyFlags = 0xffffffffffffffffL;
}
