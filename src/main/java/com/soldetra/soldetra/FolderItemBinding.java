/*
 * Binds a ChooserActions object to a chooser row whose only bound behaviour is clicks: itemLayout
 * calls onReset, actionLayout calls onConfirm and titleText calls onCancelAction, each on the item
 * held at click time. setItem and onChangeItem mark bit 0x1 and request a rebind, but
 * executeBindings sets no view from the item and acts only when invalidateAll's bit 0x2 is set.
 */
package com.soldetra.soldetra;

import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldetra.soldetra.ui.wirelessdisk.chat.ChooserActions;

public class FolderItemBinding extends ViewDataBinding implements com.soldetra.soldetra.generated.callback.OnClickListener.Listener {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        // These two views carry no binding tag and are looked up by id into indexes 4 and 5.
        sViewsWithIds.put(R.id.group_app_bar, 4);
        sViewsWithIds.put(R.id.imageButton, 5);
    }

    @NonNull
    public final LinearLayout itemLayout;
    @NonNull
    public final ImageView iconView;
    @NonNull
    public final ImageView imageButton;
    @NonNull
    private final LinearLayout headerLayout;
    @NonNull
    private final LinearLayout actionLayout;
    @NonNull
    private final TextView titleText;
    private final View.OnClickListener action1Listener;
    private final View.OnClickListener action2Listener;
    private final View.OnClickListener action3Listener;
    private ChooserActions item;
    /**
     * Bit 0x1 means the item changed. Bit 0x2 means the click listeners still need attaching.
     * Starting at -1 sets every bit, until the constructor's invalidateAll call replaces it.
     */
    private long dirtyFlags = -1;

    public FolderItemBinding(@NonNull android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The 1 is one observed object, with local field id 0 for the item.
        super(bindingComponent, root, 1);
        // 6 binding slots, indexes 0 to 5; the untagged iconView and imageButton fill the last
        // two.
        final Object[] bindings = mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds);
        this.itemLayout = (LinearLayout) bindings[1];
        this.itemLayout.setTag(null);
        this.iconView = (ImageView) bindings[4];
        this.imageButton = (ImageView) bindings[5];
        this.headerLayout = (LinearLayout) bindings[0];
        this.headerLayout.setTag(null);
        this.actionLayout = (LinearLayout) bindings[2];
        this.actionLayout.setTag(null);
        this.titleText = (TextView) bindings[3];
        this.titleText.setTag(null);
        setRootTag(root);
        // The source ids 1 to 3 given here choose the matching case in _internalCallbackOnClick.
        this.action1Listener = new com.soldetra.soldetra.generated.callback.OnClickListener(this, 1);
        this.action2Listener = new com.soldetra.soldetra.generated.callback.OnClickListener(this, 2);
        this.action3Listener = new com.soldetra.soldetra.generated.callback.OnClickListener(this, 3);
        invalidateAll();
    }

    @Override

    public void invalidateAll() {
        synchronized (this) {
            // Replaces every bit, including the constructor's -1, with 0x2 only, so the next pass
            // reattaches listeners.
            dirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Pending means any bit is set, including 0x1 from a new item, even though that bit
            // updates no view.
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // 110 is item's variable id, the same id that setItem announces through
        // notifyPropertyChanged.
        if (110 == variableId) {
            setItem((ChooserActions) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setItem(@Nullable ChooserActions item) {
        // Registers for the new item's property changes under local id 0 and drops any earlier
        // item's registration.
        updateRegistration(0, item);
        this.item = item;
        synchronized (this) {
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(110);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                // Only local id 0 is registered, so any other id is ignored.
                return onChangeItem((ChooserActions) object, fieldId);
        }
        return false;
    }

    private boolean onChangeItem(ChooserActions Item, int fieldId) {
        // Only field 0, which means all properties changed, marks the item dirty; any other field
        // returns false and schedules nothing.
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Taking and zeroing the flags inside the lock keeps a change made during the pass from
        // being cleared before it is seen.
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        ChooserActions item = this.item;
        // Listeners are attached only when invalidateAll has run. A new item does not need them
        // reattached, because each click reads this.item when it happens.
        if ((dirtyFlags & 0x2L) != 0) {
            this.itemLayout.setOnClickListener(this.action1Listener);
            this.actionLayout.setOnClickListener(this.action2Listener);
            this.titleText.setOnClickListener(this.action3Listener);
        }
    }

    @Override
    public final void _internalCallbackOnClick(int sourceId, View callbackArg_0) {
        // Each case re-reads this.item and skips the call when it is null, so clicks before
        // setItem or after setItem(null) do nothing.
        switch (sourceId) {
            case 1: {
                ChooserActions Item = this.item;
                boolean Item_Boolean0 = false;
                if (Item != null) {
                    Item_Boolean0 = true;

                }
                if (Item_Boolean0) {
                    Item.onReset();
                }
                break;
            }
            case 2: {
                ChooserActions Item1 = this.item;
                boolean Item1_Boolean0 = false;
                if (Item1 != null) {
                    Item1_Boolean0 = true;

                }
                if (Item1_Boolean0) {
                    Item1.onConfirm();
                }
                break;
            }
            case 3: {
                ChooserActions Item2 = this.item;
                boolean Item2_Boolean0 = false;
                if (Item2 != null) {
                    Item2_Boolean0 = true;

                }
                if (Item2_Boolean0) {
                    Item2.onCancelAction();
                }
                break;
            }
        }
    }
}
