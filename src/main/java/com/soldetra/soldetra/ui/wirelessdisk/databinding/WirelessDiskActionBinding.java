/*
 * Binds a FileMessageViewModel to a RelativeLayout with two TextViews: both show the item's
 * message text, and the item's selected ObservableBoolean decides which one is visible. setItem
 * and the observed-field callbacks routed by onFieldChange each OR a bit into mDirtyFlags and
 * request a rebind. executeBindings then reads and clears the flags under the same lock and
 * updates only the views whose bits are set. A click on actionText comes back through
 * _internalCallbackOnClick and is forwarded to the item bound at that moment.
 */
package com.soldetra.soldetra.ui.wirelessdisk.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ObservableBoolean;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldetra.soldetra.ui.widget.CountDownTextView;
import com.soldetra.soldetra.ui.wirelessdisk.chat.FileMessageViewModel;

public class WirelessDiskActionBinding extends ViewDataBinding implements com.soldetra.soldetra.generated.callback.OnClickListener.Listener {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    @NonNull
    private final RelativeLayout rootView;
    @NonNull
    private final TextView leftText;
    @NonNull
    private final TextView actionText;
    @Nullable
    private final View.OnClickListener onActionClickListener;
    @Nullable
    private FileMessageViewModel item;
    /**
     * Bit 1 means the selected flag changed, bit 2 that the item was replaced or changed, and bit
     * 4 the first full bind; starting at -1 keeps hasPendingBindings true until the constructor
     * resets it.
     */
    private long mDirtyFlags = -1L;

    public WirelessDiskActionBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // The 2 is the number of observed slots: slot 0 watches the selected ObservableBoolean and
        // slot 1 watches the item.
        super(bindingComponent, root, 2);
        // Collects the 3 tagged views, with indices 0 to 2 being the root, leftText and
        // actionText; each tag is cleared after lookup.
        Object[] bindings = mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds);
        this.rootView = (RelativeLayout) bindings[0];
        this.rootView.setTag(null);
        this.leftText = (TextView) bindings[1];
        this.leftText.setTag(null);
        this.actionText = (TextView) bindings[2];
        this.actionText.setTag(null);
        setRootTag(root);
        // Callback id 1 is the viewId that _internalCallbackOnClick receives for actionText
        // clicks.
        this.onActionClickListener = new com.soldetra.soldetra.generated.callback.OnClickListener(this, 1);
        this.initDirtyFlags();
    }

    public void initDirtyFlags() {
        synchronized (this) {
            // Setting only bit 4 still causes a full first bind, because every mask tested in
            // executeBindings (7, 6 and 4) includes bit 4.
            this.mDirtyFlags = 4;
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
        // Any other variable id returns false, so the caller can tell the variable does not belong
        // to this layout.
        if (110 == variableId) {
            this.setItem((FileMessageViewModel) variable);
        } else {
            variableSet = false;
        }

        return variableSet;
    }

    public void setItem(@Nullable FileMessageViewModel item) {
        // Points observation slot 1 at the new item before storing it, so field changes on the
        // replaced item stop marking this binding dirty.
        this.updateRegistration(1, item);
        this.item = item;
        synchronized (this) {
            this.mDirtyFlags |= 2L;
        }

        this.notifyPropertyChanged(110);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                return this.onChangeFlag((ObservableBoolean) object, fieldId);
            case 1:
                return this.onChangeItem((FileMessageViewModel) object, fieldId);
            default:
                return false;
        }
    }

    private boolean onChangeFlag(ObservableBoolean flag, int fieldId) {
        // Only field id 0 counts as a change; any other id returns false and leaves the flags
        // untouched.
        if (fieldId == 0) {
            synchronized (this) {
                this.mDirtyFlags |= 1L;
            }
            return true;
        } else {
            return false;
        }
    }

    private boolean onChangeItem(FileMessageViewModel item, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                this.mDirtyFlags |= 2L;
            }

            return true;
        } else {
            return false;
        }
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }

        FileMessageViewModel item = this.item;
        String messageText = null;
        int actionTextVisibility = 0;
        int leftTextVisibility = 0;
        // Mask 7 matches a selected toggle, an item change or the first bind, and in each of these
        // cases the selected flag must be re-read.
        long selectedDirtyFlag = dirtyFlags & 7L;
        if (selectedDirtyFlag != 0L) {
            ObservableBoolean selected = null;
            if (item != null) {
                selected = item.selected;
            }

            // Re-registers slot 0 on every pass, so after an item swap the binding watches the new
            // item's flag instead of the old one; a null item leaves the slot empty.
            this.updateRegistration(0, selected);
            boolean isSelected = false;
            if (selected != null) {
                isSelected = selected.get();
            }

            if (selectedDirtyFlag != 0L) {
                if (isSelected) {
                    dirtyFlags |= 16L;
                    dirtyFlags |= 64L;
                } else {
                    dirtyFlags |= 8L;
                    dirtyFlags |= 32L;
                }
            }

            // 0 and 8 are View.VISIBLE and View.GONE: when selected, leftText shows and actionText
            // hides, and when unselected the reverse; a null item counts as unselected.
            if (isSelected) {
                leftTextVisibility = 0;
            } else {
                leftTextVisibility = 8;
            }

            if (isSelected) {
                actionTextVisibility = 8;
            } else {
                actionTextVisibility = 0;
            }

            // Text needs the root's Context and is refreshed only for an item change or the first
            // bind (mask 6), not for a selected toggle alone; a null item leaves messageText null.
            if ((dirtyFlags & 6L) != 0L && item != null) {
                messageText = item.getMessageText(this.getRoot().getContext());
            }
        }

        if ((dirtyFlags & 6L) != 0L) {
            android.databinding.adapters.TextViewBindingAdapter.setText(this.leftText, messageText);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.actionText, messageText);
        }

        // A selected toggle alone (bit 1) reaches this visibility update but skips the text update
        // above.
        if ((dirtyFlags & 7L) != 0L) {
            CountDownTextView.setViewVisibility(this.leftText, leftTextVisibility);
            CountDownTextView.setViewVisibility(this.actionText, actionTextVisibility);
        }

        if ((dirtyFlags & 4L) != 0L) {
            // The listener is attached only on the first bind; it reads this.item at click time,
            // so later item swaps need no reattachment.
            this.actionText.setOnClickListener(this.onActionClickListener);
        }

    }

    @Override
    public final void _internalCallbackOnClick(int viewId, View view) {
        boolean itemNotNull = false;
        FileMessageViewModel item = this.item;
        itemNotNull = item != null;
        // A click with no item bound does nothing.
        if (itemNotNull) {
            item.onShareDiskClicked();
        }
    }

    static {
        // No views are looked up by id, so the lookup table stays null.
        sViewsWithIds = null;
    }
}
