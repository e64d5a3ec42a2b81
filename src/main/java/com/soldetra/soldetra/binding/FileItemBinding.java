/*
 * Binds one DiskBindingAdapters object to a row of two icons and four text views, one of them a
 * CountDownTextView whose type is also set. The item is the only observable, in slot 0. Each
 * property notification sets one bit in dirtyFlags, and executeBindings then reads and applies
 * only the getter and view tied to that bit. A new item or a full invalidation instead sets a bit
 * found in every mask, so all views are refreshed.
 */
package com.soldetra.soldetra.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldetra.soldetra.ui.widget.CountDownTextView;
import com.soldetra.soldetra.ui.wirelessdisk.migrate.DiskBindingAdapters;

public class FileItemBinding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = null;
    @NonNull
    public final ImageView statusIcon;
    @NonNull
    public final TextView primaryText;
    @NonNull
    public final CountDownTextView countdownText;
    @NonNull
    public final TextView secondaryText;
    @NonNull
    public final TextView detailText;
    @NonNull
    private final RelativeLayout rootLayout;
    @NonNull
    private final ImageView badgeIcon;
    @Nullable
    private DiskBindingAdapters item;
    /**
     * The bits are: 0x1 item; 0x2 state for both icons; 0x4 and 0x8 detailText text and
     * visibility; 0x10 and 0x20 secondaryText; 0x40, 0x80 and 0x100 countdownText text, visibility
     * and type; 0x200 and 0x400 primaryText; 0x800 full rebind.
     */
    private long dirtyFlags = -1;

    public FileItemBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View view) {
        super(bindingComponent, view, 1);
        // The seven views arrive at indexes 0 to 6, and each cast depends on that order; the 1
        // passed to super is the single observable slot used for the item.
        final Object[] bindings = mapBindings(bindingComponent, view, 7, sIncludes, sViewsWithIds);
        this.statusIcon = (ImageView) bindings[1];
        this.statusIcon.setTag(null);
        this.primaryText = (TextView) bindings[6];
        this.primaryText.setTag(null);
        this.countdownText = (CountDownTextView) bindings[5];
        this.countdownText.setTag(null);
        this.secondaryText = (TextView) bindings[4];
        this.secondaryText.setTag(null);
        this.detailText = (TextView) bindings[3];
        this.detailText.setTag(null);
        this.rootLayout = (RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.badgeIcon = (ImageView) bindings[2];
        this.badgeIcon.setTag(null);
        setRootTag(view);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x800 is part of every mask below, so this single bit refreshes all seven views.
            this.dirtyFlags = 0x800L;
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
        // Variable id 66 is the only one accepted; any other id returns false.
        if (66 == variableId) {
            setItem((DiskBindingAdapters) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setItem(@Nullable DiskBindingAdapters item) {
        // Slot 0 now listens to the new item instead of the old one, so its notifications arrive
        // in onItemChanged.
        updateRegistration(0, item);
        this.item = item;
        synchronized (this) {
            // 0x1 is in every view mask, so replacing the item refreshes every view.
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(66);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onItemChanged((DiskBindingAdapters) object, fieldId);
        }
        return false;
    }
    private boolean onItemChanged(DiskBindingAdapters item, int fieldId) {
        // Each property id maps to one bit, and that bit together with 0x1 and 0x800 forms the
        // mask of the single block that reads and applies it. For example, id 64 sets 0x4, and
        // mask 0x805 then rereads getInfoText and updates detailText only. Unknown ids return
        // false and cause no rebind.
        switch (fieldId) {
            case 0: {
                synchronized (this) {
                    dirtyFlags |= 0x1L;
                }
                return true;
            }
            // icon
            case 63: {
                synchronized (this) {
                    dirtyFlags |= 0x2L;
                }
                return true;
            }
            // detail text
            case 64: {
                synchronized (this) {
                    dirtyFlags |= 0x4L;
                }
                return true;
            }
            // detail text visibility
            case 65: {
                synchronized (this) {
                    dirtyFlags |= 0x8L;
                }
                return true;
            }
            // secondary text
            case 60: {
                synchronized (this) {
                    dirtyFlags |= 0x10L;
                }
                return true;
            }
            // secondary text visibility
            case 61: {
                synchronized (this) {
                    dirtyFlags |= 0x20L;
                }
                return true;
            }
            // countdown text
            case 57: {
                synchronized (this) {
                    dirtyFlags |= 0x40L;
                }
                return true;
            }
            // countdown text visibility
            case 58: {
                synchronized (this) {
                    dirtyFlags |= 0x80L;
                }
                return true;
            }
            // countdown type
            case 59: {
                synchronized (this) {
                    dirtyFlags |= 0x100L;
                }
                return true;
            }
            // primary text
            case 55: {
                synchronized (this) {
                    dirtyFlags |= 0x200L;
                }
                return true;
            }
            // primary text visibility
            case 56: {
                synchronized (this) {
                    dirtyFlags |= 0x400L;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // Flags are copied and cleared under the lock, so a change raised during this pass
        // schedules a new pass instead of being dropped.
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        DiskBindingAdapters item = this.item;
        java.lang.String primaryTextValue = null;
        java.lang.String secondaryTextValue = null;
        java.lang.String countdownTextValue = null;
        java.lang.String detailTextValue = null;
        // With a null item every int here stays 0, which is View.VISIBLE for the four visibility
        // values, and every string stays null, so the text views show empty and visible.
        int iconRes = 0;
        int countdownTextVisibility = 0;
        int countdownType = 0;
        int detailTextVisibility = 0;
        int secondaryTextVisibility = 0;
        int primaryTextVisibility = 0;

        if ((dirtyFlags & 0xfffL) != 0) {


                if (((dirtyFlags & 0xa01L) != 0)) {

                        if (item != null) {
                            primaryTextValue = item.getSureText();
                        }
                }
                if (((dirtyFlags & 0x803L) != 0)) {

                        if (item != null) {
                            iconRes = item.getState();
                        }
                }
                if (((dirtyFlags & 0x881L) != 0)) {

                        if (item != null) {
                            countdownTextVisibility = item.getCancelVisibility();
                        }
                }
                if (((dirtyFlags & 0x811L) != 0)) {

                        if (item != null) {
                            secondaryTextValue = item.getTitleText();
                        }
                }
                // getCurrentState supplies the countdown type, a value separate from the getState
                // value that drives the icons.
                if (((dirtyFlags & 0x901L) != 0)) {

                        if (item != null) {
                            countdownType = item.getCurrentState();
                        }
                }
                if (((dirtyFlags & 0x841L) != 0)) {

                        if (item != null) {
                            countdownTextValue = item.getCancelText();
                        }
                }
                if (((dirtyFlags & 0x805L) != 0)) {

                        if (item != null) {
                            detailTextValue = item.getInfoText();
                        }
                }
                if (((dirtyFlags & 0x809L) != 0)) {

                        if (item != null) {
                            detailTextVisibility = item.getInfoVisibility();
                        }
                }
                if (((dirtyFlags & 0x821L) != 0)) {

                        if (item != null) {
                            secondaryTextVisibility = item.getProgressVisibility();
                        }
                }
                if (((dirtyFlags & 0xc01L) != 0)) {

                        if (item != null) {
                            primaryTextVisibility = item.getSureVisibility();
                        }
                }
        }
        if ((dirtyFlags & 0x803L) != 0) {

            // statusIcon is the back/close button (MigrateFragment listens to it as id_migrate_back).
            DiskBindingAdapters.setCloseIcon(this.statusIcon, iconRes);
            // The same state value from getState also chooses badgeIcon's image.
            DiskBindingAdapters.setStatusIcon(this.badgeIcon, iconRes);
        }
        if ((dirtyFlags & 0xa01L) != 0) {

            TextViewBindingAdapter.setText(this.primaryText, primaryTextValue);
        }
        if ((dirtyFlags & 0xc01L) != 0) {

            // Visibility for plain TextViews also goes through
            // CountDownTextView.setViewVisibility, using the int read from the item.
            CountDownTextView.setViewVisibility(this.primaryText, primaryTextVisibility);
        }
        if ((dirtyFlags & 0x841L) != 0) {

            TextViewBindingAdapter.setText(this.countdownText, countdownTextValue);
        }
        if ((dirtyFlags & 0x881L) != 0) {

            CountDownTextView.setViewVisibility(this.countdownText, countdownTextVisibility);
        }
        if ((dirtyFlags & 0x901L) != 0) {

            // setType is called directly on the CountDownTextView, and only when 0x100, 0x1 or
            // 0x800 is set.
            this.countdownText.setType(countdownType);
        }
        if ((dirtyFlags & 0x811L) != 0) {

            TextViewBindingAdapter.setText(this.secondaryText, secondaryTextValue);
        }
        if ((dirtyFlags & 0x821L) != 0) {

            CountDownTextView.setViewVisibility(this.secondaryText, secondaryTextVisibility);
        }
        if ((dirtyFlags & 0x805L) != 0) {

            TextViewBindingAdapter.setText(this.detailText, detailTextValue);
        }
        if ((dirtyFlags & 0x809L) != 0) {

            CountDownTextView.setViewVisibility(this.detailText, detailTextVisibility);
        }
    }

}
