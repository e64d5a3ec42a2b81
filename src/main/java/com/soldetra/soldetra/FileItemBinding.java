/*
 * Binds a WifiDiskPresenter to a list-item layout: the wifi label goes into countDownText, the
 * access URL into subtitleText, the connected state picks which of countDownText and
 * countDownContainer is shown, and three clicks call refreshDevice or refreshConnection on the
 * item. setItem, onChangeItem and invalidateAll only set bits in dirtyFlags under a lock and ask
 * for a rebind. executeBindings later takes and clears those bits and updates just the views whose
 * bits are set. The constructor must map every view before calling invalidateAll, because the
 * first binding pass touches them all.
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

import com.soldetra.soldetra.ui.widget.CountDownTextView;
import com.soldetra.soldetra.ui.wirelessdisk.chat.WifiDiskPresenter;

public class FileItemBinding extends ViewDataBinding implements com.soldetra.soldetra.generated.callback.OnClickListener.Listener {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        // Views without a binding tag are found by id and stored at indexes 7 and 8 of the array
        // the constructor reads.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.group_app_bar, 7);
        sViewsWithIds.put(R.id.imageButton, 8);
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
    private final TextView countDownText;
    @NonNull
    private final LinearLayout countDownContainer;
    @NonNull
    private final LinearLayout actionLayout;
    @NonNull
    private final TextView subtitleText;
    @NonNull
    private final TextView actionText;
    private final View.OnClickListener action3Listener;
    private final View.OnClickListener action1Listener;
    private final View.OnClickListener action2Listener;
    private WifiDiskPresenter item;
    /**
     * Bits: 0x1 means the item was replaced or all of its fields changed, 0x2 field 70, 0x4 field
     * 12, 0x8 field 111, 0x10 full invalidation; -1 holds until invalidateAll sets 0x10.
     */
    private long dirtyFlags = -1;

    public FileItemBinding(@NonNull android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The 1 is the number of observed objects; local field id 0 is the item.
        super(bindingComponent, root, 1);
        // 9 is the number of binding slots, indexes 0 to 8.
        final Object[] bindings = mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds);
        this.itemLayout = (LinearLayout) bindings[1];
        this.itemLayout.setTag(null);
        this.iconView = (ImageView) bindings[7];
        this.imageButton = (ImageView) bindings[8];
        this.headerLayout = (LinearLayout) bindings[0];
        this.headerLayout.setTag(null);
        this.countDownText = (TextView) bindings[2];
        this.countDownText.setTag(null);
        this.countDownContainer = (LinearLayout) bindings[3];
        this.countDownContainer.setTag(null);
        this.actionLayout = (LinearLayout) bindings[4];
        this.actionLayout.setTag(null);
        this.subtitleText = (TextView) bindings[5];
        this.subtitleText.setTag(null);
        this.actionText = (TextView) bindings[6];
        this.actionText.setTag(null);
        setRootTag(root);
        this.action3Listener = new com.soldetra.soldetra.generated.callback.OnClickListener(this, 3);
        this.action1Listener = new com.soldetra.soldetra.generated.callback.OnClickListener(this, 1);
        this.action2Listener = new com.soldetra.soldetra.generated.callback.OnClickListener(this, 2);
        invalidateAll();
    }

    @Override

    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 0x10L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // 110 is the variable id for item; any other id is rejected with false.
        if (110 == variableId) {
            setItem((WifiDiskPresenter) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setItem(@Nullable WifiDiskPresenter item) {
        // Moves the property listener to the new item so its later changes reach onFieldChange
        // with local id 0; null just drops the listener.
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
                return onChangeItem((WifiDiskPresenter) object, fieldId);
        }
        return false;
    }

    /**
     * Known field ids return true so the base class schedules a rebind; other ids return false and
     * change nothing.
     */
    private boolean onChangeItem(WifiDiskPresenter Item, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x1L;
            }
            return true;
        } else if (fieldId == 70) {
            synchronized (this) {
                dirtyFlags |= 0x2L;
            }
            return true;
        } else if (fieldId == 12) {
            synchronized (this) {
                dirtyFlags |= 0x4L;
            }
            return true;
        } else if (fieldId == 111) {
            synchronized (this) {
                dirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // Copying and clearing under the lock means a change that arrives during this pass sets
        // fresh bits and gets its own pass instead of being lost.
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        int countDownIsConnectedViewVISIBLEViewGONE = 0;
        boolean itemIsConnected = false;
        java.lang.String ItemAccessUrl = null;
        WifiDiskPresenter item = this.item;
        int countDownIsConnectedViewVISIBLEViewGONECountDownIsConnectedViewVISIBLE3ViewGONE = 0;
        java.lang.String ItemWifiLabel = null;
        // 0x1f covers every input bit, and each mask below includes 0x1 and 0x10, so a new item or
        // a full invalidation refreshes every view. Example: a field 70 change sets 0x2, which
        // meets 0x13, so the label is re-read and set, but it does not meet 0x15 or 0x19, so
        // visibility and the URL stay as they were.
        if ((dirtyFlags & 0x1fL) != 0) {
            if ((dirtyFlags & 0x19L) != 0) {
                // With a null item the texts stay null and itemIsConnected stays false.
                if (item != null) {
                    // read Item.accessUrl
                    ItemAccessUrl = item.getAccessUrl();
                }
            }
            if ((dirtyFlags & 0x13L) != 0) {
                if (item != null) {
                    // read Item.wifiLabel
                    ItemWifiLabel = item.getWifiLabel();
                }
            }
            if ((dirtyFlags & 0x15L) != 0) {
                if (item != null) {
                    // read Item.connected
                    itemIsConnected = item.isConnected();
                }
                if ((dirtyFlags & 0x15L) != 0) {
                    if (itemIsConnected) {

                        dirtyFlags |= 0x40L;
                        dirtyFlags |= 0x100L;
                    } else {

                        dirtyFlags |= 0x20L;
                        dirtyFlags |= 0x80L;
                    }
                }

                // Connected shows countDownText and hides countDownContainer; disconnected,
                // including a null item, does the reverse.
                countDownIsConnectedViewVISIBLEViewGONE = itemIsConnected ? View.VISIBLE : View.GONE;
                countDownIsConnectedViewVISIBLEViewGONECountDownIsConnectedViewVISIBLE3ViewGONE = itemIsConnected ? View.GONE : View.VISIBLE;
            }
        }
        // 0x10 comes only from invalidateAll, so the three listeners are set on the first pass and
        // again only after another invalidateAll.
        if ((dirtyFlags & 0x10L) != 0) {
            this.itemLayout.setOnClickListener(this.action1Listener);
            this.actionLayout.setOnClickListener(this.action2Listener);
            this.actionText.setOnClickListener(this.action3Listener);
        }
        if ((dirtyFlags & 0x13L) != 0) {
            android.databinding.adapters.TextViewBindingAdapter.setText(this.countDownText, ItemWifiLabel);
        }
        if ((dirtyFlags & 0x15L) != 0) {
            CountDownTextView.setViewVisibility(this.countDownText, countDownIsConnectedViewVISIBLEViewGONE);
            CountDownTextView.setViewVisibility(this.countDownContainer, countDownIsConnectedViewVISIBLEViewGONECountDownIsConnectedViewVISIBLE3ViewGONE);
        }
        if ((dirtyFlags & 0x19L) != 0) {
            android.databinding.adapters.TextViewBindingAdapter.setText(this.subtitleText, ItemAccessUrl);
        }
    }

    @Override
    public final void _internalCallbackOnClick(int sourceId, View callbackArg_0) {
        // Ids 1 (itemLayout) and 3 (actionText) both call refreshDevice, and 2 (actionLayout)
        // calls refreshConnection; a click while the item is null does nothing.
        switch (sourceId) {
            case 1: {
                WifiDiskPresenter Item = this.item;
                boolean Item_Boolean0 = false;
                if (Item != null) {
                    Item_Boolean0 = true;

                }
                if (Item_Boolean0) {
                    Item.refreshDevice();
                }
                break;
            }
            case 2: {
                WifiDiskPresenter Item1 = this.item;
                boolean Item1_Boolean0 = false;
                if (Item1 != null) {
                    Item1_Boolean0 = true;

                }
                if (Item1_Boolean0) {
                    Item1.refreshConnection();
                }
                break;
            }
            case 3: {
                WifiDiskPresenter Item2 = this.item;
                boolean Item2_Boolean0 = false;
                if (Item2 != null) {
                    Item2_Boolean0 = true;

                }
                if (Item2_Boolean0) {
                    Item2.refreshDevice();
                }
                break;
            }
        }
    }
}
