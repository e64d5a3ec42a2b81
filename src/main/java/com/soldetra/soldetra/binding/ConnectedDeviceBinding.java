/*
 * Binds a DeviceItemViewModel to a connected-device screen. The item's name, footnote, avatar and
 * connection state, plus two observables it holds (tipResId as an ObservableInt and selected as an
 * ObservableBoolean), are pushed into eight views, and three buttons send clicks back to the item.
 * Every change, whether a new item, a property notification or a full invalidation, only sets bits
 * in dirtyFlags under the object's lock and asks for a rebind. executeBindings later takes and
 * clears those bits and updates just the views whose masks match. Observable slots 0, 1 and 2 hold
 * the count, the selected flag and the item.
 */
package com.soldetra.soldetra.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ObservableBoolean;
import android.databinding.ObservableInt;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.databinding.adapters.ViewBindingAdapter;
import com.soldetra.soldetra.generated.callback.OnClickListener;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldetra.soldetra.R;
import com.soldetra.soldetra.ui.widget.AppBarLayout;
import com.soldetra.soldetra.ui.widget.CountDownTextView;
import com.soldetra.soldetra.ui.widget.ViewBindingAdapters;
import com.soldetra.soldetra.ui.wirelessdisk.chat.DeviceItemViewModel;

/**
 * Implements OnClickListener.Listener so that all three listeners built in the constructor call
 * back into _internalCallbackOnClick, each with its own source id.
 */
public class ConnectedDeviceBinding extends ViewDataBinding implements OnClickListener.Listener {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = null;
    // views
    @NonNull
    public final Button shareButton;
    @NonNull
    private final AppBarLayout appBar;
    @NonNull
    private final ImageView deviceImage;
    @NonNull
    private final LinearLayout rootLayout;
    @NonNull
    private final TextView titleText;
    @NonNull
    private final TextView deviceNameText;
    @NonNull
    private final TextView countText;
    @NonNull
    private final Button disconnectButton;
    @Nullable
    private final View.OnClickListener backClickListener;
    @Nullable
    private final View.OnClickListener shareClickListener;
    @Nullable
    private final View.OnClickListener disconnectClickListener;
    // variables

    @Nullable
    private DeviceItemViewModel item;
    /**
     * Pending-update bits are 0x1 count, 0x2 selected, 0x4 item, 0x8 avatar, 0x10 footnote, 0x20
     * name, 0x40 connected and 0x80 full rebind. The starting value -1 marks everything pending
     * until invalidateAll in the constructor replaces it with 0x80.
     */
    private long dirtyFlags = -1;

    public ConnectedDeviceBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View view) {
        // The 3 reserves three observable slots, matching local ids 0 to 2 used by
        // updateRegistration and onFieldChange.
        super(bindingComponent, view, 3);
        // The eight views come back at indexes 0 to 7, and the casts below depend on that order.
        final Object[] bindings = mapBindings(bindingComponent, view, 8, sIncludes, sViewsWithIds);
        this.shareButton = (Button) bindings[6];
        this.shareButton.setTag(null);
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.appBar = (AppBarLayout) bindings[1];
        this.appBar.setTag(null);
        this.deviceImage = (ImageView) bindings[2];
        this.deviceImage.setTag(null);
        this.titleText = (TextView) bindings[3];
        this.titleText.setTag(null);
        this.deviceNameText = (TextView) bindings[4];
        this.deviceNameText.setTag(null);
        this.countText = (TextView) bindings[5];
        this.countText.setTag(null);
        this.disconnectButton = (Button) bindings[7];
        this.disconnectButton.setTag(null);
        setRootTag(view);
        // listeners
        this.backClickListener = new OnClickListener(this, 1);
        this.shareClickListener = new OnClickListener(this, 2);
        this.disconnectClickListener = new OnClickListener(this, 3);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigning 0x80 instead of OR-ing is enough, because every mask tested in
            // executeBindings includes 0x80, so this one bit refreshes every view and reattaches
            // the listeners.
            this.dirtyFlags = 0x80L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // Only variable id 110 is accepted; any other id returns false, so the caller can tell
        // that the variable is not part of this layout.
        if (110 == variableId) {
            setItem((DeviceItemViewModel) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setItem(@Nullable DeviceItemViewModel item) {
        // Registering slot 2 before storing the field makes the new item's property changes arrive
        // through onFieldChange case 2 and stops listening to the previous item.
        updateRegistration(2, item);
        this.item = item;
        synchronized (this) {
            // Bit 0x4 is in every view mask, so a new item refreshes everything. For example,
            // setItem(null) clears the name, hides shareButton and resets its text to the
            // share-disk string.
            dirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(110);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot number passed to updateRegistration; a true result reports that
        // the bindings must run again.
        switch (localFieldId) {
            case 0:
                return onCountChanged((ObservableInt) object, fieldId);
            case 1:
                return onSharingChanged((ObservableBoolean) object, fieldId);
            case 2:
                return onItemChanged((DeviceItemViewModel) object, fieldId);
        }
        return false;
    }

    private boolean onCountChanged(ObservableInt count, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    private boolean onSharingChanged(ObservableBoolean sharing, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    private boolean onItemChanged(DeviceItemViewModel item, int fieldId) {
        // Each recognised property id sets its own bit so that only the matching getter is reread.
        // For example, id 18 sets 0x20, which passes only mask 0xa4 and updates deviceNameText
        // alone. Id 0 marks the whole item, and an unknown id returns false.
        switch (fieldId) {
            case 0: {
                synchronized (this) {
                    dirtyFlags |= 0x4L;
                }
                return true;
            }
            // avatar
            case 71: {
                synchronized (this) {
                    dirtyFlags |= 0x8L;
                }
                return true;
            }
            // device footnote
            case 19: {
                synchronized (this) {
                    dirtyFlags |= 0x10L;
                }
                return true;
            }
            // device name
            case 18: {
                synchronized (this) {
                    dirtyFlags |= 0x20L;
                }
                return true;
            }
            // device connected
            case 97: {
                synchronized (this) {
                    dirtyFlags |= 0x40L;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // Copying and clearing the flags inside the lock means a notification raised during this
        // pass sets fresh bits and triggers another pass instead of being lost.
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        // The null, 0 and false defaults are what the views receive when item, or an observable
        // inside it, is null.
        Bitmap itemDevice = null;
        java.lang.String itemDeviceFootnote = null;
        java.lang.String itemDeviceName = null;
        int countCount = 0;
        java.lang.String shareButtonAndroidStringBtnConnectedDeviceStopShareDiskShareButtonAndroidStringBtnConnectedDeviceShareDisk = null;
        Drawable shareButtonAndroidDrawableRectRedR4dpShareButtonAndroidDrawableRectPrimaryR4dp = null;
        boolean sharingGet = false;
        int deviceConnectedWindowGoneWindowVisible = 0;
        boolean itemDeviceConnected = false;
        DeviceItemViewModel item = this.item;
        ObservableInt count = null;
        ObservableBoolean sharing = null;

        if ((dirtyFlags & 0xffL) != 0) {


                // Each mask is one property bit plus 0x4 and 0x80. Here 0xa4 is name 0x20, so a
                // name change, a new item or a full rebind rereads the name.
                if (((dirtyFlags & 0xa4L) != 0)) {

                    if (item != null) {
                        // read item.deviceName
                        itemDeviceName = item.getDeviceName();
                    }
                }
                if (((dirtyFlags & 0x85L) != 0)) {

                        if (item != null) {
                            // read item.tipResId
                            count = item.tipResId;
                        }
                        // The registration follows whatever ObservableInt the item currently holds
                        // in tipResId, so later changes to it reach onCountChanged. With no item,
                        // null is registered and the old observable is no longer tracked.
                        updateRegistration(0, count);


                        if (count != null) {
                            // read count.get()
                            countCount = count.get();
                        }
                }
                if (((dirtyFlags & 0x94L) != 0)) {

                    if (item != null) {
                        // read item.deviceFootnote
                        itemDeviceFootnote = item.getDeviceFootnote();
                    }
                }
                // When selected is true the button gets the stop-share text and the red
                // background; otherwise it gets the share text and the primary background. A
                // missing item or observable counts as false.
                if (((dirtyFlags & 0x86L) != 0)) {

                        if (item != null) {
                            // read item.selected
                            sharing = item.selected;
                        }
                        // Slot 1 tracks the item's current selected observable, so toggling it
                        // sets only 0x2 and reruns only this block.
                        updateRegistration(1, sharing);


                        if (sharing != null) {
                            // read item.selected.get()
                            sharingGet = sharing.get();
                        }
                    if((dirtyFlags & 0x86L) != 0) {
                        if (sharingGet) {
                            dirtyFlags |= 0x200L;
                            dirtyFlags |= 0x2000L;
                        } else {
                            dirtyFlags |= 0x100L;
                            dirtyFlags |= 0x1000L;
                        }
                    }


                    // read item.selected.get() ? R.string.btn_connected_device_stop_share_disk : R.string.btn_connected_device_share_disk
                    shareButtonAndroidStringBtnConnectedDeviceStopShareDiskShareButtonAndroidStringBtnConnectedDeviceShareDisk = ((sharingGet) ? (this.shareButton.getResources().getString(R.string.btn_connected_device_stop_share_disk)) : (this.shareButton.getResources().getString(R.string.btn_connected_device_share_disk)));
                    // read item.selected.get() ? R.drawable.rect_red_r4dp : R.drawable.rect_primary_r4dp
                    shareButtonAndroidDrawableRectRedR4dpShareButtonAndroidDrawableRectPrimaryR4dp = getDrawableFromResource(this.shareButton, ((sharingGet) ? (R.drawable.rect_red_r4dp) : (R.drawable.rect_primary_r4dp)));
                }
                // Connection state gives VISIBLE when connected and GONE otherwise, including when
                // there is no item.
                if (((dirtyFlags & 0xc4L) != 0)) {

                        if (item != null) {
                            // read item.deviceConnected
                            itemDeviceConnected = item.isDeviceConnected();
                        }
                    if((dirtyFlags & 0xc4L) != 0) {
                        if (itemDeviceConnected) {
                            dirtyFlags |= 0x800L;
                        } else {
                            dirtyFlags |= 0x400L;
                        }
                    }

                        // read item.deviceConnected ? View.VISIBLE : View.GONE
                        deviceConnectedWindowGoneWindowVisible = ((itemDeviceConnected) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
                }
                if (((dirtyFlags & 0x8cL) != 0)) {

                    if (item != null) {
                        // read item.avatar
                        itemDevice = item.getAvatar();
                    }
                }
        }
        // Each view update uses the same mask as the read that produced its value, so no view
        // receives a default that was never computed in this pass.
        if ((dirtyFlags & 0x86L) != 0) {

            ViewBindingAdapter.setBackground(this.shareButton, shareButtonAndroidDrawableRectRedR4dpShareButtonAndroidDrawableRectPrimaryR4dp);
            TextViewBindingAdapter.setText(this.shareButton, shareButtonAndroidStringBtnConnectedDeviceStopShareDiskShareButtonAndroidStringBtnConnectedDeviceShareDisk);
        }
        // The listener objects are final, so they only need attaching on a full rebind.
        if ((dirtyFlags & 0x80L) != 0) {

            this.shareButton.setOnClickListener(this.shareClickListener);
            this.appBar.setOnClickBack(this.backClickListener);
            this.disconnectButton.setOnClickListener(this.disconnectClickListener);
        }
        if ((dirtyFlags & 0xc4L) != 0) {

            // The visibility derived from deviceConnected is applied to shareButton itself.
            CountDownTextView.setViewVisibility(this.shareButton, deviceConnectedWindowGoneWindowVisible);

        }
        if ((dirtyFlags & 0x8cL) != 0) {

            ViewBindingAdapters.setImageBitmap(this.deviceImage, itemDevice);
        }
        if ((dirtyFlags & 0x94L) != 0) {

            TextViewBindingAdapter.setText(this.titleText, itemDeviceFootnote);
        }
        if ((dirtyFlags & 0xa4L) != 0) {

            TextViewBindingAdapter.setText(this.deviceNameText, itemDeviceName);
        }
        if ((dirtyFlags & 0x85L) != 0) {

            // The int overload of TextView.setText treats countCount as a string resource id.
            this.countText.setText(countCount);
        }
    }

    @Override
    public final void _internalCallbackOnClick(int sourceId, View callbackArg_0) {
        // Each case reads this.item at click time, so a click acts on the currently bound item and
        // does nothing when there is none. Source 1 is the app bar's back action, 2 is shareButton
        // and 3 is disconnectButton.
        switch (sourceId) {
            case 1: {
                // item
                DeviceItemViewModel item = this.item;
                boolean itemJavaLangObjectNull = false;
                // item != null
                itemJavaLangObjectNull = (item) != (null);
                // item != null ? item.dismiss() : null

                if (itemJavaLangObjectNull) {

                    item.dismiss();
                }
                break;
            }
            case 2: {
                boolean itemJavaLangObjectNull = false;
                // item
                DeviceItemViewModel item = this.item;
                // item != null
                itemJavaLangObjectNull = (item) != (null);
                // item != null ? item.toggleSelected() : null

                if (itemJavaLangObjectNull) {

                    item.toggleSelected();
                }
                break;
            }
            case 3: {
                boolean itemJavaLangObjectNull = false;
                // item
                DeviceItemViewModel item = this.item;
                // item != null
                itemJavaLangObjectNull = (item) != (null);
                // item != null ? item.disconnect() : null

                if (itemJavaLangObjectNull) {

                    item.disconnect();
                }
                break;
            }
        }
    }
}
