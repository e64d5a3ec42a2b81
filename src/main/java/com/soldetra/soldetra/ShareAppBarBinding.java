/*
 * Binds a QrCodeViewModel to a small layout: the model's QR bitmap is shown in an icon, and taps
 * on two views call the model's onShare and onStopShare. Changes reach the views through
 * mDirtyFlags. setItem, invalidateAll and change notifications from the registered model each set
 * a bit and request a rebind. executeBindings later takes and clears those bits and pushes only
 * what they select. Click listeners come back through _internalCallbackOnClick, which reads mItem
 * at tap time, so a model set after inflation is still the one that gets called.
 */
package com.soldetra.soldetra;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldetra.soldetra.ui.widget.AppBarLayout;
import com.soldetra.soldetra.ui.widget.ViewBindingAdapters;
import com.soldetra.soldetra.ui.wirelessdisk.chat.QrCodeViewModel;

public class ShareAppBarBinding extends ViewDataBinding implements com.soldetra.soldetra.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        // Index 4 of the mapped views array is the group_app_bar view, which is found by its id;
        // the views at indexes 0 to 3 are found by binding tags and receive values.
        sViewsWithIds.put(R.id.group_app_bar, 4);
    }
    // views
    @NonNull
    public final AppBarLayout mAppBar;
    @NonNull
    private final LinearLayout mContainer;
    @NonNull
    private final ImageView mIcon;
    @NonNull
    private final LinearLayout mPrimaryButton;
    @NonNull
    private final TextView mSecondaryButton;
    // variables
    @Nullable
    private QrCodeViewModel mItem;
    // listeners
    @Nullable
    private final android.view.View.OnClickListener mSecondaryCallback;
    @Nullable
    private final android.view.View.OnClickListener mPrimaryCallback;

    public ShareAppBarBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // The last argument is the number of observable slots; the single slot 0 holds the item
        // model registered in setItem.
        super(bindingComponent, root, 1);
        final Object[] bindings = mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds);
        this.mAppBar = (AppBarLayout) bindings[4];
        this.mContainer = (LinearLayout) bindings[0];
        this.mContainer.setTag(null);
        this.mIcon = (ImageView) bindings[1];
        this.mIcon.setTag(null);
        this.mPrimaryButton = (LinearLayout) bindings[2];
        this.mPrimaryButton.setTag(null);
        this.mSecondaryButton = (TextView) bindings[3];
        this.mSecondaryButton.setTag(null);
        setRootTag(root);
        // listeners
        mSecondaryCallback = new com.soldetra.soldetra.generated.callback.OnClickListener(this, 2);
        // The ids 1 and 2 given here match the sourceId cases in _internalCallbackOnClick.
        mPrimaryCallback = new com.soldetra.soldetra.generated.callback.OnClickListener(this, 1);
        // Replaces the all-ones initial mDirtyFlags with 0x4, which falls in every mask in
        // executeBindings, so the first pass sets the icon and installs both listeners.
        invalidateAll();
    }

    @Override

    public void invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 0x4L;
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
        // Only variable id 110 is accepted; any other id returns false and the value is ignored.
        if (110 == variableId) {
            setItem((QrCodeViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setItem(@Nullable QrCodeViewModel Item) {
        // Moves the change watch in slot 0 from any earlier model to this one; with null, the slot
        // is simply left empty.
        updateRegistration(0, Item);
        this.mItem = Item;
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
                return onItemChanged((QrCodeViewModel) object, fieldId);
        }
        return false;
    }
    /**
     * Runs when the model in slot 0 notifies. A whole-object change sets 0x1 and field 78 sets
     * 0x2, and both return true so a rebind follows. Any other field returns false and is ignored.
     */
    private boolean onItemChanged(QrCodeViewModel Item, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == 78) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // The bits are copied and cleared under the lock, so a change that arrives while views
            // are being updated sets fresh bits for the next pass and is not lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        Bitmap jItemQrBitmap = null;
        QrCodeViewModel jItem = mItem;

        // Mask 0x7 covers the item bit, the field-78 bit and the full-invalidate bit, so any of
        // them re-reads the bitmap; with no item set, the icon receives null.
        if ((dirtyFlags & 0x7L) != 0) {

            if (jItem != null) {
                // read item.qrBitmap
                jItemQrBitmap = jItem.getQrBitmap();
            }
        }
        if ((dirtyFlags & 0x7L) != 0) {

            ViewBindingAdapters.setImageBitmap(this.mIcon, jItemQrBitmap);
        }
        // Listeners are set only on a full invalidate, because the callback objects are final and
        // read mItem themselves when tapped.
        if ((dirtyFlags & 0x4L) != 0) {

            this.mPrimaryButton.setOnClickListener(mPrimaryCallback);
            this.mSecondaryButton.setOnClickListener(mSecondaryCallback);
        }
    }
    // Listener Stub Implementations
    @Override
    public final void _internalCallbackOnClick(int sourceId, android.view.View callbackArg_0) {
        switch(sourceId) {
            case 1: {
                boolean jItemNotNull = false;
                // item
                QrCodeViewModel jItem = mItem;
                // item != null
                jItemNotNull = jItem != null;
                // A tap while no item is set does nothing.
                if (jItemNotNull) {

                    jItem.onShare();
                }
                break;
            }
            case 2: {
                boolean jItemNotNull = false;
                // item
                QrCodeViewModel jItem = mItem;
                // item != null
                jItemNotNull = jItem != null;
                if (jItemNotNull) {

                    jItem.onStopShare();
                }
                break;
            }
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
