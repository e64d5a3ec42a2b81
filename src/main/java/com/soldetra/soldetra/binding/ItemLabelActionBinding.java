/*
 * Binds a label row to a LabelNode. The node itself, its title and its childrenCount are all
 * registered as observables, and a change to any of them sets a flag bit and leads to a rebind.
 * executeBindings writes childrenCount into titleText and title into subtitleText, re-reading only
 * the fields whose masks are hit. Click listeners are attached to the root and the icon on a full
 * refresh, and a click is routed by callback id to the node held at that moment.
 */
package com.soldetra.soldetra.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ObservableField;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import com.soldetra.soldetra.generated.callback.OnClickListener;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;

import com.soldetra.soldetra.ui.wirelessdisk.labels.model.LabelNode;

/**
 * Row bound to a LabelNode. A root click calls onItemClick, and an icon click calls onMoreClick
 * with the icon view.
 */
public class ItemLabelActionBinding extends ViewDataBinding implements OnClickListener.Listener  {

    /**
     * No included layouts and no id table, so the four views come from the binding array by index.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }
    // views
    @NonNull
    private final android.widget.RelativeLayout rootLayout;
    @NonNull
    public final android.widget.ImageView icon;
    @NonNull
    public final android.widget.TextView titleText;
    @NonNull
    public final android.widget.TextView subtitleText;
    // variables
    @Nullable
    private LabelNode mItem;

    public ItemLabelActionBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // The 3 passed to super matches local ids 0 to 2 (node, title, childrenCount). The 4
        // passed to mapBindings sizes the view array read below.
        super(bindingComponent, root, 3);
        final Object[] bindings = mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds);
        this.icon = (android.widget.ImageView) bindings[3];
        this.icon.setTag(null);
        this.titleText = (android.widget.TextView) bindings[2];
        this.titleText.setTag(null);
        this.subtitleText = (android.widget.TextView) bindings[1];
        this.subtitleText.setTag(null);
        this.rootLayout = (android.widget.RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        setRootTag(root);
        // listeners
        mRootCallback = new OnClickListener(this, 1);
        mIconCallback = new OnClickListener(this, 2);
        // Sets 0x8, which lies in every mask (0xf, 0xb and 0xd). The first pass therefore reads
        // both texts, with defaults when no node is set, and attaches the listeners.
        invalidateAll();
    }

    /**
     * Replaces all pending bits with 0x8, which alone is enough to refresh both texts and reattach
     * the listeners.
     */
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // True while any flag bit is set.
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Only id 42 is accepted. Any other id returns false and leaves mItem unchanged.
        boolean variableSet = true;
        if (42 == variableId) {
            setModel((LabelNode) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * Registers the LabelNode itself under local id 0 before storing it, so a whole-object change
     * on the node sets 0x1 and re-reads both texts. The registration moves from the old node to
     * the new one, and null drops it.
     */
    public void setModel(@Nullable LabelNode Model) {
        updateRegistration(0, Model);
        this.mItem = Model;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(42);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onItemChanged((LabelNode) object, fieldId);
            case 1 :
                return onTitleChanged((ObservableField<String>) object, fieldId);
            case 2 :
                return onSubtitleChanged((ObservableField<String>) object, fieldId);
        }
        return false;
    }
    /**
     * A change reported with any fieldId other than 0 returns false, so no rebind follows.
     */
    private boolean onItemChanged(LabelNode observable, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                    mDirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onTitleChanged(ObservableField<String> observable, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                    mDirtyFlags |= 0x2L;
                }
                return true;
            }
        }
        return false;
    }
    private boolean onSubtitleChanged(ObservableField<String> observable, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                    mDirtyFlags |= 0x4L;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        java.lang.String titleTextGet = null;
        java.lang.String subtitleTextGet = null;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.soldetra.soldetra.ui.wirelessdisk.labels.model.LabelNode item = mItem;

        // 0xf covers all four bits, and both inner masks are subsets of it.
        if ((dirtyFlags & 0xfL) != 0) {
                        // 0xb is full refresh 0x8, title 0x2 and node 0x1. Example: a title change
                        // sets 0x2, so this block runs, while 0x2 & 0xd is 0, so childrenCount is
                        // not re-read.
                        if ((dirtyFlags & 0xbL) != 0) {

                                    // read item.title
                                    android.databinding.ObservableField<java.lang.String> itemTitle = null;
                        if (item != null) {
                            // read item.title
                            itemTitle = item.title;
                        }
                        // Re-registers title under id 1. With a null node, null is passed and
                        // subtitleTextGet stays null.
                        updateRegistration(1, itemTitle);


                        if (itemTitle != null) {
                            // read item.title.get()
                            subtitleTextGet = itemTitle.get();
                        }
                }
                        // 0xd is 0x8, childrenCount 0x4 and node 0x1. The value goes into
                        // titleText.
                        if ((dirtyFlags & 0xdL) != 0) {

                                    // read item.childrenCount
                                    android.databinding.ObservableField<java.lang.String> itemChildrenCount = null;
                        if (item != null) {
                            // read item.childrenCount
                            itemChildrenCount = item.childrenCount;
                        }
                        updateRegistration(2, itemChildrenCount);


                        if (itemChildrenCount != null) {
                            // read item.childrenCount.get()
                            titleTextGet = itemChildrenCount.get();
                        }
                }
        }
        // batch finished
        if ((dirtyFlags & 0x8L) != 0) {

            // Listeners are set only on a full refresh. They need no resetting when the node
            // changes, because each click reads mItem at that moment.
            this.icon.setOnClickListener(mIconCallback);
            this.rootLayout.setOnClickListener(mRootCallback);
        }
        if ((dirtyFlags & 0xdL) != 0) {

            // titleText shows childrenCount, and null when there is no node.
            TextViewBindingAdapter.setText(this.titleText, titleTextGet);
        }
        if ((dirtyFlags & 0xbL) != 0) {

            // subtitleText shows the node's title.
            TextViewBindingAdapter.setText(this.subtitleText, subtitleTextGet);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int callbackId, View callbackArg) {
        // Id 1 is the root and id 2 is the icon. Any other id is ignored, and a click while mItem
        // is null does nothing.
        switch (callbackId) {
            case 1: {
                // localize variables for thread safety
                // item != null
                boolean itemJavaLangObjectNull = false;
                // item
                com.soldetra.soldetra.ui.wirelessdisk.labels.model.LabelNode item = mItem;

                itemJavaLangObjectNull = (item) != (null);
                if (itemJavaLangObjectNull) {

                    item.onItemClick();
                }
                break;
            }
            case 2: {
                // localize variables for thread safety
                // item != null
                boolean itemJavaLangObjectNull = false;
                // item
                com.soldetra.soldetra.ui.wirelessdisk.labels.model.LabelNode item = mItem;

                itemJavaLangObjectNull = (item) != (null);
                if (itemJavaLangObjectNull) {

                    // callbackArg is the clicked view, here the icon itself.
                    item.onMoreClick(callbackArg);
                }
                break;
            }
        }
    }
    /**
     * Final, assigned in the constructor before the first pass attaches them.
     */
    @Nullable
    private final View.OnClickListener mRootCallback;
    @Nullable
    private final View.OnClickListener mIconCallback;
    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): item
        flag 1 (0x2L): item.title
        flag 2 (0x4L): item.childrenCount
        flag 3 (0x8L): null
    flag mapping end*/
}
