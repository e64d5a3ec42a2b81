/*
 * Binds a FileMessageViewModel to a file row, covering several views: an icon thumbnail, an action
 * button whose drawable comes from the item, and a status area shown only while the item is in
 * progress. That area holds a view weighted from getProgress, plus size and state texts, with the
 * state text colored by failure. The item is the only observed object. setItem and the per-field
 * callbacks in onChangeItem set dirty bits, and executeBindings reads and clears them under lock,
 * calling only the getters whose bits are set and updating only the matching views. Clicks and
 * long clicks on actionLayout and actionButton return through the two callback methods to the item
 * bound at that moment.
 */
package com.soldetra.soldetra.ui.wirelessdisk.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldetra.soldetra.R;
import com.soldetra.soldetra.ui.widget.CountDownTextView;
import com.soldetra.soldetra.ui.widget.ViewBindingAdapters;
import com.soldetra.soldetra.ui.wirelessdisk.chat.FileMessageViewModel;

public class WirelessDiskItemBinding2 extends ViewDataBinding implements com.soldetra.soldetra.generated.callback.OnClickListener.Listener, com.soldetra.soldetra.generated.callback.OnLongClickListener.Listener {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    /**
     * groupContent is found by resource id rather than by tag, so the binding exposes it but never
     * updates it.
     */
    @NonNull
    public final LinearLayout groupContent;
    @NonNull
    public final LinearLayout statusLayout;
    @NonNull
    public final RelativeLayout actionLayout;
    @NonNull
    public final ImageView iconView;
    @NonNull
    private final RelativeLayout headerLayout;
    @NonNull
    private final ImageButton actionButton;
    @NonNull
    private final ImageView statusIcon;
    @NonNull
    private final View progressView;
    @NonNull
    private final TextView titleText;
    @NonNull
    public final TextView statusText;
    @Nullable
    private final View.OnClickListener onSecondaryClickListener;
    @Nullable
    private final View.OnLongClickListener onLongClickListener;
    @Nullable
    private final View.OnClickListener onPrimaryClickListener;
    @Nullable
    private FileMessageViewModel item;
    /**
     * Bit 1 means the item was replaced or wholly changed, bits 2 to 64 each mean one item
     * property changed, and bit 128 means the first bind; every update mask in executeBindings
     * includes bits 1 and 128 along with its own property bit.
     */
    private long mDirtyFlags;

    public WirelessDiskItemBinding2(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // One observed slot: slot 0 is the item.
        super(bindingComponent, root, 1);
        this.mDirtyFlags = -1L;
        // Collects 10 views: indices 0 to 8 come from tags, and index 9 comes from the
        // group_content id registered in sViewsWithIds.
        Object[] bindings = mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds);
        this.groupContent = (LinearLayout) bindings[9];
        this.statusLayout = (LinearLayout) bindings[5];
        this.statusLayout.setTag(null);
        this.actionLayout = (RelativeLayout) bindings[2];
        this.actionLayout.setTag(null);
        this.iconView = (ImageView) bindings[4];
        this.iconView.setTag(null);
        this.headerLayout = (RelativeLayout) bindings[0];
        this.headerLayout.setTag(null);
        this.actionButton = (ImageButton) bindings[1];
        this.actionButton.setTag(null);
        this.statusIcon = (ImageView) bindings[3];
        this.statusIcon.setTag(null);
        this.progressView = (View) bindings[6];
        this.progressView.setTag(null);
        this.titleText = (TextView) bindings[7];
        this.titleText.setTag(null);
        this.statusText = (TextView) bindings[8];
        this.statusText.setTag(null);
        setRootTag(root);
        // These callback ids select branches in the callback methods: 1 is the actionButton click,
        // 2 the actionLayout click and 3 the actionLayout long click.
        this.onSecondaryClickListener = new com.soldetra.soldetra.generated.callback.OnClickListener(this, 2);
        this.onLongClickListener = new com.soldetra.soldetra.generated.callback.OnLongClickListener(this, 3);
        this.onPrimaryClickListener = new com.soldetra.soldetra.generated.callback.OnClickListener(this, 1);
        this.initDirtyFlags();
    }

    public void initDirtyFlags() {
        synchronized (this) {
            // Bit 128 alone matches every mask in executeBindings, including the one-time listener
            // attachment.
            this.mDirtyFlags = 128L;
        }

        this.requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return this.mDirtyFlags != 0L;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        if (110 == variableId) {
            this.setItem((FileMessageViewModel) variable);
        } else {
            variableSet = false;
        }

        return variableSet;
    }

    public void setItem(@Nullable FileMessageViewModel item) {
        this.updateRegistration(0, item);
        this.item = item;
        synchronized (this) {
            this.mDirtyFlags |= 1L;
        }

        this.notifyPropertyChanged(110);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                return this.onChangeItem((FileMessageViewModel) object, fieldId);
            default:
                return false;
        }
    }

    // Each observed property of the item marks its own dirty bit.
    private boolean onChangeItem(FileMessageViewModel item, int fieldId) {
        // Field id 0 sets bit 1, which every update mask includes, so the whole row refreshes;
        // each other id sets one bit that refreshes a single view group. For example, id 100 sets
        // bit 2, and mask 131 then re-reads getActionIcon.
        if (fieldId == 0) {
            synchronized (this) {
                this.mDirtyFlags |= 1L;
            }
            return true;
        }

        if (fieldId == 100) {
            synchronized (this) {
                this.mDirtyFlags |= 2L;
            }
            return true;
        }

        if (fieldId == 77) {
            synchronized (this) {
                this.mDirtyFlags |= 4L;
            }
            return true;
        }

        if (fieldId == 76) {
            synchronized (this) {
                this.mDirtyFlags |= 8L;
            }
            return true;
        }

        if (fieldId == 29) {
            synchronized (this) {
                this.mDirtyFlags |= 16L;
            }
            return true;
        }

        if (fieldId == 99) {
            synchronized (this) {
                this.mDirtyFlags |= 32L;
            }
            return true;
        }

        if (fieldId == 23) {
            synchronized (this) {
                this.mDirtyFlags |= 64L;
            }
            return true;
        }

        // An unrecognised field id returns false, so no rebind is requested.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }

        FileMessageViewModel item = this.item;
        int colorStatusText = 0;
        String sizeText = null;
        int statusLayoutOff = 0;
        String state = null;
        Drawable ivDrawableSource = null;
        float weight = 0.0F;
        // Mask 255 covers every bit that the item callbacks or the first bind can set.
        if ((dirtyFlags & 255L) != 0L) {
            // Mask 193 matches bit 64, bit 1 or the first bind; isFailed then picks the warning
            // color, and otherwise the tip color, with a null item counting as not failed.
            long ivSourceDirtyFlag = dirtyFlags & 193L;
            boolean failed = false;
            if (ivSourceDirtyFlag != 0L) {
                if (item != null) {
                    failed = item.isFailed();
                }

                if (ivSourceDirtyFlag != 0L) {
                    if (failed) {
                        dirtyFlags |= 512L;
                    } else {
                        dirtyFlags |= 256L;
                    }
                }

                if (failed) {
                    colorStatusText = getColorFromResource(this.statusText, R.color.text_warning);
                } else {
                    colorStatusText = getColorFromResource(this.statusText, R.color.text_tip);
                }
            }

            // Each getter runs only when its own mask matches and the item is non-null; otherwise
            // the local keeps its default (null text, weight 0), and the matching update below
            // still writes that default to the view.
            if ((dirtyFlags & 161L) != 0L && item != null) {
                state = item.getState();
            }

            if ((dirtyFlags & 137L) != 0L && item != null) {
                weight = item.getProgress();
            }

            // Mask 133 (bit 4, bit 1 or the first bind) shows statusLayout with 0 (View.VISIBLE)
            // while the item is in progress, and hides it with 8 (View.GONE) otherwise, including
            // when no item is bound.
            long ivGoneDirtyFlag = dirtyFlags & 133L;
            boolean isInProgress = false;
            if (ivGoneDirtyFlag != 0L) {
                if (item != null) {
                    isInProgress = item.isInProgress();
                }

                if (ivGoneDirtyFlag != 0L) {
                    if (isInProgress) {
                        dirtyFlags |= 2048L;
                    } else {
                        dirtyFlags |= 1024L;
                    }
                }

                if (isInProgress) {
                    statusLayoutOff = 0;
                } else {
                    statusLayoutOff = 8;
                }
            }

            if ((dirtyFlags & 145L) != 0L && item != null) {
                sizeText = item.getSizeText();
            }

            if ((dirtyFlags & 131L) != 0L && item != null) {
                ivDrawableSource = item.getActionIcon();
            }
        }

        if ((dirtyFlags & 133L) != 0L) {
            CountDownTextView.setViewVisibility(this.statusLayout, statusLayoutOff);
        }

        if ((dirtyFlags & 128L) != 0L) {
            // Listeners are attached only on the first bind; they read this.item when the event
            // fires, so later item swaps need no reattachment.
            this.actionLayout.setOnClickListener(this.onSecondaryClickListener);
            ViewBindingAdapters.setOnLongClick(this.actionLayout, this.onLongClickListener);
            this.actionButton.setOnClickListener(this.onPrimaryClickListener);
        }

        if ((dirtyFlags & 129L) != 0L) {
            // Thumbnails depend only on which item is bound, so they refresh on a new item or the
            // first bind (mask 129), and they receive null when no item is bound.
            ViewBindingAdapters.setImageThumbnail(this.iconView, item);
            ViewBindingAdapters.clearImageThumbnail(this.statusIcon, item);
        }

        if ((dirtyFlags & 131L) != 0L) {
            ViewBindingAdapters.setImageButtonDrawable(this.actionButton, ivDrawableSource);
        }

        if ((dirtyFlags & 137L) != 0L) {
            // For example, a progress change sets bit 8, mask 137 matches, and the value from
            // getProgress goes to setViewWeight; with no item bound, 0 is passed.
            ViewBindingAdapters.setViewWeight(this.progressView, weight);
        }

        if ((dirtyFlags & 145L) != 0L) {
            android.databinding.adapters.TextViewBindingAdapter.setText(this.titleText, sizeText);
        }

        if ((dirtyFlags & 161L) != 0L) {
            android.databinding.adapters.TextViewBindingAdapter.setText(this.statusText, state);
        }

        if ((dirtyFlags & 193L) != 0L) {
            // The color chosen above is applied whenever mask 193 matches, so a change in failure
            // state recolors the state text even when the text itself is unchanged.
            this.statusText.setTextColor(colorStatusText);
        }
    }

    @Override
    public final void _internalCallbackOnClick(int viewId, View view) {
        boolean itemNotNull;
        switch (viewId) {
            case 1:
                itemNotNull = false;
                FileMessageViewModel primaryItem = this.item;
                itemNotNull = primaryItem != null;
                // Case 1 forwards actionButton clicks to onActionClick and case 2 forwards
                // actionLayout clicks to onItemClick; with no item bound, a click does nothing.
                if (itemNotNull) {
                    primaryItem.onActionClick();
                }
                break;
            case 2:
                itemNotNull = false;
                FileMessageViewModel secondaryItem = this.item;
                itemNotNull = secondaryItem != null;
                if (itemNotNull) {
                    secondaryItem.onItemClick();
                }
                break;
        }

    }

    @Override
    public final boolean _internalCallbackOnLongClick(int viewId, View view) {
        boolean itemNotNull = false;
        FileMessageViewModel item = this.item;
        itemNotNull = item != null;
        // With no item bound, the long click is reported as unhandled (false); otherwise the
        // item's own result is returned to the view.
        return itemNotNull ? item.onLongClick(view) : false;
    }

    static {
        // group_content is the only view found by id rather than by tag, and it is stored at index
        // 9 of the mapped views.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.group_content, 9);
    }
}
