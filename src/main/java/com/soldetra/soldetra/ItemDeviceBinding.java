/*
 * Binds a DeviceViewModel to one device row: two icons, user name, device name, last-seen text, a
 * status text, an unread badge whose visibility follows hasUnread, and an enabled state with alpha
 * taken from the item's visibleState. Changes only OR bits into mDirtyFlags: 0x1 for a new item,
 * 0x2 for visibleState, 0x4, 0x8 and 0x10 for property ids 50, 106 and 98, and 0x20 for
 * everything. executeBindings takes and clears them under the lock and updates only the views
 * whose mask meets them. The 0x20 pass after construction also wires clickLayout and titleText to
 * the current item's onActionClick and clear.
 */
package com.soldetra.soldetra;

import android.databinding.DataBindingComponent;
import android.databinding.ObservableBoolean;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldetra.soldetra.ui.widget.CountDownTextView;
import com.soldetra.soldetra.ui.widget.ViewBindingAdapters;
import com.soldetra.soldetra.ui.wirelessdisk.chat.DeviceViewModel;

@SuppressWarnings("unchecked")
public class ItemDeviceBinding extends ViewDataBinding implements com.soldetra.soldetra.generated.callback.OnClickListener.Listener {

    /**
     * Every view is found by binding tag, so there is no id map, and all ten views get their tags
     * cleared in the constructor.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = null;
    // views
    @NonNull
    public final ImageView icon1Image;
    @NonNull
    public final ImageView icon2Image;
    @NonNull
    public final TextView userNameText;
    @NonNull
    private final TextView deviceNameText;
    @NonNull
    private final TextView fileInfoText;
    @NonNull
    public final TextView descText;
    @NonNull
    public final TextView statusText;
    @NonNull
    public final TextView titleText;
    @NonNull
    private final LinearLayout clickLayout;
    @NonNull
    private final LinearLayout contentLayout;
    // variables
    @Nullable
    private DeviceViewModel mItem;
    // dirty flags
    private long mDirtyFlags = -1L;
    // listeners
    private final android.view.View.OnClickListener mAction1Listener;
    /**
     * Source ids 1 and 2 let _internalCallbackOnClick tell clickLayout from titleText.
     */
    private final android.view.View.OnClickListener mAction2Listener;

    public ItemDeviceBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // Two observable slots: 0 for the item, 1 for its visibleState.
        super(bindingComponent, root, 2);
        final Object[] bindings = mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds);
        this.icon1Image = (ImageView) bindings[2];
        this.icon1Image.setTag(null);
        this.icon2Image = (ImageView) bindings[3];
        this.icon2Image.setTag(null);
        this.userNameText = (TextView) bindings[4];
        this.userNameText.setTag(null);
        this.deviceNameText = (TextView) bindings[5];
        this.deviceNameText.setTag(null);
        this.fileInfoText = (TextView) bindings[6];
        this.fileInfoText.setTag(null);
        this.descText = (TextView) bindings[7];
        this.descText.setTag(null);
        this.statusText = (TextView) bindings[8];
        this.statusText.setTag(null);
        this.titleText = (TextView) bindings[9];
        this.titleText.setTag(null);
        this.clickLayout = (LinearLayout) bindings[1];
        this.clickLayout.setTag(null);
        this.contentLayout = (LinearLayout) bindings[0];
        this.contentLayout.setTag(null);
        setRootTag(root);
        // listeners
        mAction1Listener = new com.soldetra.soldetra.generated.callback.OnClickListener(this, 1);
        mAction2Listener = new com.soldetra.soldetra.generated.callback.OnClickListener(this, 2);
        // Marks everything dirty so the first pass fills every view and attaches the listeners.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x20 is part of every mask in executeBindings, so it alone refreshes all views.
                mDirtyFlags = 0x20L;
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
        // Only variable id 49, the item, is accepted; other ids return false.
        if (49 == variableId) {
            setItem((DeviceViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setItem(@Nullable DeviceViewModel Item) {
        // Slot 0 routes the item's property-change callbacks to onItemChanged.
        updateRegistration(0, Item);
        this.mItem = Item;
        synchronized(this) {
            // 0x1 is in every mask except the listener mask 0x20, so a new item refreshes all data
            // views.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(49);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Slot 0 is the item and slot 1 its visibleState as registered in executeBindings; false
        // means nothing was dirtied.
        switch (localFieldId) {
            case 0 :
                return onItemChanged((DeviceViewModel) object, fieldId);
            case 1 :
                return onObservableBoolean0Changed((android.databinding.ObservableBoolean) object, fieldId);
        }
        return false;
    }
    private boolean onObservableBoolean0Changed(ObservableBoolean ObservableBoolean0, int fieldId) {
        // ObservableBoolean.set reports BR._all, the only id handled here; bit 0x2 drives enabled
        // state and alpha.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    /**
     * Each property id maps to one bit; for example id 106 sets 0x8, which meets only mask 0x29,
     * so only the statusText text is reset from getUnreadBadge.
     */
    private boolean onItemChanged(DeviceViewModel Item, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == 50) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        else if (fieldId == 106) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        else if (fieldId == 98) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        // Any other id leaves the flags unchanged.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            // Taking and clearing the bits together means changes during the update set new bits
            // for a later pass.
            mDirtyFlags = 0;
        }
        SpannableString descText;
        java.lang.String fileInfoText;
        java.lang.String userNameText;
        // statusVisibility starts VISIBLE and only becomes GONE under mask 0x31, the only mask
        // under which it is applied.
        int statusVisibility = View.VISIBLE;
        boolean visibleState;
        DeviceViewModel Item = mItem;
        java.lang.String deviceNameText;
        java.lang.String statusText;
        // alphaFloat is read only under mask 0x23, where it has just been set to 1.0f or 0.4f.
        float alphaFloat = 0;
        int deviceIconRes;

        if ((dirtyFlags & 0x3fL) != 0) {
                // Mask 0x21 holds no property bit, so the icon resource and these three texts
                // change only on a new item or full invalidate.
                if ((dirtyFlags & 0x21L) != 0 && Item != null) {
                    deviceIconRes = Item.getDeviceIconRes();
                    deviceNameText = Item.getDeviceName();
                    fileInfoText = Item.getLastSeen();
                    userNameText = Item.getUserName();
                } else {
                    deviceIconRes = 0;
                    deviceNameText = null;
                    fileInfoText = null;
                    userNameText = null;
                }
                // Id 50 (bit 0x4) refreshes descText from getStatusText; a null item gives null.
                descText = (dirtyFlags & 0x25L) != 0 && Item != null ? Item.getStatusText() : null;
                if ((dirtyFlags & 0x23L) != 0) {
                    // Slot 1 is re-registered so it follows the current item's visibleState; a
                    // null item or false gives disabled views at 0.4f alpha.
                    ObservableBoolean enabledState = Item != null ? Item.visibleState : null;
                    updateRegistration(1, enabledState);
                    visibleState = enabledState != null && enabledState.get();
                    if(visibleState) {
                            dirtyFlags |= 0x80L;
                    }
                    else {
                            dirtyFlags |= 0x40L;
                    }
                    // dimmed while disabled
                    alphaFloat = visibleState ? 1.0f : 0.4f;
                } else {
                    visibleState = false;
                }
                if ((dirtyFlags & 0x31L) != 0) {
                    // hasUnread true keeps the badge view VISIBLE; false or a null item sets it
                    // GONE.
                    boolean recentAdded = Item != null && Item.hasUnread();
                    if(recentAdded) {
                            dirtyFlags |= 0x200L;
                    }
                    else {
                            dirtyFlags |= 0x100L;
                    }
                    if (!recentAdded) {
                        statusVisibility = View.GONE;
                    }
                }
                // The badge text follows id 106 (bit 0x8) separately from its visibility under
                // 0x31.
                statusText = (dirtyFlags & 0x29L) != 0 && Item != null ? Item.getUnreadBadge() : null;
        } else {
            // Reached only when no bit is set, and then no setter below runs.
            deviceIconRes = 0;
            visibleState = false;
            statusVisibility = View.VISIBLE;
            userNameText = null;
            descText = null;
            deviceNameText = null;
            fileInfoText = null;
            statusText = null;
        }
        if ((dirtyFlags & 0x23L) != 0) {
            // titleText and clickLayout are enabled and disabled together.
            ViewBindingAdapters.setViewEnabled(this.titleText, visibleState);
            ViewBindingAdapters.setViewEnabled(this.clickLayout, visibleState);
            // setAlpha exists from API 11, so on older builds only the enabled state changes.
            if (getBuildSdkInt() >= 11) {
                this.clickLayout.setAlpha(alphaFloat);
            }
        }
        // Set only on a full invalidate; the callbacks read mItem when clicked.
        if ((dirtyFlags & 0x20L) != 0) {
            this.titleText.setOnClickListener(mAction2Listener);
            this.clickLayout.setOnClickListener(mAction1Listener);
        }
        if ((dirtyFlags & 0x21L) != 0) {
            // icon1Image receives the whole item, while icon2Image receives the resource id, 0
            // with no item.
            ViewBindingAdapters.setImageSetter(this.icon1Image, Item);
            ViewBindingAdapters.setImageRes(this.icon2Image, deviceIconRes);
            TextViewBindingAdapter.setText(this.deviceNameText, deviceNameText);
            TextViewBindingAdapter.setText(this.fileInfoText, fileInfoText);
            TextViewBindingAdapter.setText(this.userNameText, userNameText);
        }
        if ((dirtyFlags & 0x25L) != 0) {
            TextViewBindingAdapter.setText(this.descText, descText);
        }
        if ((dirtyFlags & 0x29L) != 0) {
            TextViewBindingAdapter.setText(this.statusText, statusText);
        }
        if ((dirtyFlags & 0x31L) != 0) {
            // The badge's visibility and its text are set under different masks, so either can
            // change alone.
            CountDownTextView.setViewVisibility(this.statusText, statusVisibility);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // sourceId 1 is clickLayout and 2 is titleText, as given to the listeners in the
        // constructor.
        switch(sourceId) {
            case 1: {
                // localize variables for thread safety
                DeviceViewModel Item = mItem;
                // Clicks with no item bound do nothing.
                if (Item != null) {
                    Item.onActionClick();
                }
            }
            break;
            case 2: {
                // localize variables for thread safety
                DeviceViewModel Item = mItem;
                if (Item != null) {
                    // A titleText click calls clear on the current item.
                    Item.clear();
                }
            }
            break;
        }
    }
}
