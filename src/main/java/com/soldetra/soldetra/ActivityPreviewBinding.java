/*
 * Binds a PreviewViewModel to the preview screen: it fills the title, size, icon, action text,
 * downloading and downloaded texts, a progress weight and a file list, and sets visibility from
 * four ObservableBoolean fields of the item. Setting the item or any observed change only ORs a
 * bit into mDirtyFlags and asks for a rebind. executeBindings later takes and clears those bits in
 * one locked step and updates only the views whose mask meets them. Bit 0x2000 stands for
 * everything and is part of every mask, so the pass after the constructor's invalidateAll fills
 * all views and attaches the two click listeners, whose callbacks act on whatever item is current.
 */
package com.soldetra.soldetra;

import android.databinding.DataBindingComponent;
import android.databinding.ObservableBoolean;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldetra.soldetra.ui.preview.viewmodel.PreviewViewModel;
import com.soldetra.soldetra.ui.widget.AppBarLayout;
import com.soldetra.soldetra.ui.widget.CountDownTextView;
import com.soldetra.soldetra.ui.widget.ViewBindingAdapters;

import java.util.List;

@SuppressWarnings("unchecked")
public class ActivityPreviewBinding extends ViewDataBinding implements com.soldetra.soldetra.generated.callback.OnClickListener.Listener {

    /**
     * There are no included layouts, and the id map supplies slots 14 and 15 of the 16-slot array
     * that mapBindings fills, for the two views located by id.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.tv_empty_tips, 14);
        sViewsWithIds.put(R.id.app_title, 15);
    }
    // views
    @NonNull
    public final AppBarLayout appBar;
    @NonNull
    public final RecyclerView listView;
    @NonNull
    public final TextView emptyTipsText;
    @NonNull
    private final LinearLayout emptyTipsLayout;
    @NonNull
    private final LinearLayout hintLayout;
    @NonNull
    private final LinearLayout timeLayout;
    @NonNull
    private final RelativeLayout rootLayout;
    @NonNull
    private final TextView hintText;
    @NonNull
    private final TextView statusText;
    @NonNull
    private final TextView nameText;
    @NonNull
    private final TextView subtitleText;
    @NonNull
    private final TextView sizeText;
    @NonNull
    private final Button actionButton;
    @NonNull
    private final ImageView thumbImage;
    @NonNull
    private final ImageButton moreButton;
    @NonNull
    private final View divider;
    // variables
    @Nullable
    private PreviewViewModel mItem;
    // dirty flags
    private long mDirtyFlags = -1L;
    // listeners
    private final android.view.View.OnClickListener mAction1Listener;
    /**
     * Both listeners are built once in the constructor with source ids 1 and 2, which
     * _internalCallbackOnClick uses to tell the action button from the more button.
     */
    private final android.view.View.OnClickListener mAction2Listener;

    public ActivityPreviewBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // Five observable slots match the registration ids 0 to 4 used below: four
        // ObservableBooleans of the item plus the item itself.
        super(bindingComponent, root, 5);
        final Object[] bindings = mapBindings(bindingComponent, root, 16, sIncludes, sViewsWithIds);
        // appBar (slot 15) and emptyTipsText (slot 14) come from the id map and are never set in
        // executeBindings, so unlike the other views their tags are left alone.
        this.appBar = (AppBarLayout) bindings[15];
        this.emptyTipsLayout = (LinearLayout) bindings[12];
        this.emptyTipsLayout.setTag(null);
        this.hintLayout = (LinearLayout) bindings[7];
        this.hintLayout.setTag(null);
        this.timeLayout = (LinearLayout) bindings[1];
        this.timeLayout.setTag(null);
        this.rootLayout = (RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.hintText = (TextView) bindings[6];
        this.hintText.setTag(null);
        this.statusText = (TextView) bindings[10];
        this.statusText.setTag(null);
        this.nameText = (TextView) bindings[3];
        this.nameText.setTag(null);
        this.subtitleText = (TextView) bindings[13];
        this.subtitleText.setTag(null);
        this.sizeText = (TextView) bindings[4];
        this.sizeText.setTag(null);
        this.actionButton = (Button) bindings[5];
        this.actionButton.setTag(null);
        this.thumbImage = (ImageView) bindings[2];
        this.thumbImage.setTag(null);
        this.moreButton = (ImageButton) bindings[9];
        this.moreButton.setTag(null);
        this.divider = (View) bindings[8];
        this.divider.setTag(null);
        this.emptyTipsText = (TextView) bindings[14];
        this.listView = (RecyclerView) bindings[11];
        this.listView.setTag(null);
        setRootTag(root);
        // listeners
        mAction1Listener = new com.soldetra.soldetra.generated.callback.OnClickListener(this, 1);
        mAction2Listener = new com.soldetra.soldetra.generated.callback.OnClickListener(this, 2);
        // Marks everything dirty so the first executeBindings run fills every view and attaches
        // the click listeners, which happens only under bit 0x2000.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs, because 0x2000 alone meets every mask checked in
                // executeBindings.
                mDirtyFlags = 0x2000L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Reads under the same lock the writers use, so a bit set by a change on another
            // thread is seen here.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only variable id 110, the item, is accepted; any other id changes nothing and returns
        // false.
        if (110 == variableId) {
            setItem((PreviewViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setItem(@Nullable PreviewViewModel Item) {
        // Slot 4 routes the item's property-change callbacks through onFieldChange to
        // onItemChanged.
        updateRegistration(4, Item);
        this.mItem = Item;
        synchronized(this) {
            // Bit 0x10 is in every mask of executeBindings except the listener mask, so a new item
            // refreshes all item-driven views without reattaching the click listeners.
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(110);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the registration slot: 0 to 3 are the item's isRoot, isEmptyFolder,
        // canOpenFile and isInFolder as registered in executeBindings, and 4 is the item; false
        // means the change dirtied nothing.
        switch (localFieldId) {
            case 0 :
                return onObservableBoolean0Changed((ObservableBoolean) object, fieldId);
            case 1 :
                return onObservableBoolean1Changed((android.databinding.ObservableBoolean) object, fieldId);
            case 2 :
                return onObservableBoolean2Changed((ObservableBoolean) object, fieldId);
            case 3 :
                return onObservableBoolean3Changed((ObservableBoolean) object, fieldId);
            case 4 :
                return onItemChanged((PreviewViewModel) object, fieldId);
        }
        return false;
    }
    private boolean onObservableBoolean0Changed(ObservableBoolean ObservableBoolean0, int fieldId) {
        // ObservableBoolean.set reports its change as BR._all, so that is the only id handled; bit
        // 0x1 drives the time layout.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    /**
     * Slot 1 sets bit 0x2, which drives the empty-tips layout.
     */
    private boolean onObservableBoolean1Changed(ObservableBoolean ObservableBoolean1, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    /**
     * Slot 2 sets bit 0x4, which drives the subtitle's visibility.
     */
    private boolean onObservableBoolean2Changed(ObservableBoolean ObservableBoolean2, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    /**
     * Slot 3 sets bit 0x8, which drives the list's visibility.
     */
    private boolean onObservableBoolean3Changed(ObservableBoolean ObservableBoolean3, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    /**
     * Each property id gets its own bit so only the dependent views rebind; for example id 54 sets
     * 0x20, which meets only mask 0x2030, so only nameText is reset from getTitle. BR._all sets
     * 0x10, the same bit setItem uses.
     */
    private boolean onItemChanged(PreviewViewModel Item, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        else if (fieldId == 54) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        else if (fieldId == 5) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        else if (fieldId == 21) {
            synchronized(this) {
                    mDirtyFlags |= 0x80L;
            }
            return true;
        }
        else if (fieldId == 20) {
            synchronized(this) {
                    mDirtyFlags |= 0x100L;
            }
            return true;
        }
        else if (fieldId == 76) {
            synchronized(this) {
                    mDirtyFlags |= 0x200L;
            }
            return true;
        }
        else if (fieldId == 101) {
            synchronized(this) {
                    mDirtyFlags |= 0x400L;
            }
            return true;
        }
        else if (fieldId == 74) {
            synchronized(this) {
                    mDirtyFlags |= 0x800L;
            }
            return true;
        }
        else if (fieldId == 25) {
            synchronized(this) {
                    mDirtyFlags |= 0x1000L;
            }
            return true;
        }
        // Any other id leaves the flags unchanged.
        return false;
    }

    @Override
    protected void executeBindings() {
        // Taking and resetting the bits in one locked step means a change that arrives while views
        // are being set marks fresh bits for a later pass instead of being lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        PreviewViewModel Item = mItem;
        String downloadedText;
        String title;
        String sizeText;
        String downloadingText;
        List<PreviewViewModel.FileItem> items;
        int statusTextVisibility;
        int emptyTipsVisibility;
        int timeLayoutVisibility;
        int subtitleVisibility;
        int actionTextRes;
        int actionButtonVisibility;
        float progress;
        int listVisibility;
        int hintVisibility;

        // 0x3fff is the union of all fourteen dirty bits; when no bit a value depends on is set,
        // its default is never used, because each setter below checks the same mask its value was
        // computed under.
        if ((dirtyFlags & 0x3fffL) != 0) {
            if ((dirtyFlags & 0x2050L) != 0 && Item != null) {
                actionTextRes = Item.getActionTextRes();
            } else {
                actionTextRes = 0;
            }
            if ((dirtyFlags & 0x2011L) != 0) {
                // Slot 0 is re-registered on each relevant pass so the listener follows the isRoot
                // of whichever item is current; a null item or false gives GONE, true gives
                // VISIBLE.
                ObservableBoolean visibleState = Item != null ? Item.isRoot : null;
                updateRegistration(0, visibleState);
                boolean timeVisible = visibleState != null && visibleState.get();
                dirtyFlags |= timeVisible ? 0x80000L : 0x40000L;
                timeLayoutVisibility = timeVisible ? View.VISIBLE : View.GONE;
            } else {
                timeLayoutVisibility = View.VISIBLE;
            }
            if ((dirtyFlags & 0x2030L) != 0 && Item != null) {
                title = Item.getTitle();
            } else {
                title = null;
            }
            if ((dirtyFlags & 0x2090L) != 0) {
                // A null item counts as not downloaded, giving a visible action button and hidden
                // hint views.
                boolean downloaded = Item != null && Item.isDownloaded();
                if (downloaded) {
                    dirtyFlags |= 0x20000L;
                    dirtyFlags |= 0x2000000L;
                } else {
                    dirtyFlags |= 0x10000L;
                    dirtyFlags |= 0x1000000L;
                }
                // once downloaded the action button gives way to the hint
                actionButtonVisibility = downloaded ? View.GONE : View.VISIBLE;
                hintVisibility = downloaded ? View.VISIBLE : View.GONE;
            } else {
                actionButtonVisibility = View.VISIBLE;
                hintVisibility = View.VISIBLE;
            }
            if ((dirtyFlags & 0x2210L) != 0 && Item != null) {
                progress = Item.getProgress();
            } else {
                // With no item the progress is 0.0F.
                progress = 0.0F;
            }
            if ((dirtyFlags & 0x2810L) != 0 && Item != null) {
                items = Item.getItems();
            } else {
                items = null;
            }
            if ((dirtyFlags & 0x3010L) != 0 && Item != null) {
                downloadedText = Item.getDownloadedText();
            } else {
                downloadedText = null;
            }
            if ((dirtyFlags & 0x2110L) != 0 && Item != null) {
                downloadingText = Item.getDownloadingText();
            } else {
                downloadingText = null;
            }
            if ((dirtyFlags & 0x2012L) != 0) {
                // Slot 1 follows the current item's isEmptyFolder; true shows the empty-tips
                // layout, false or a null item hides it.
                ObservableBoolean isEmptyFolder = Item != null ? Item.isEmptyFolder : null;
                updateRegistration(1, isEmptyFolder);
                boolean emptyFolder = isEmptyFolder != null && isEmptyFolder.get();
                dirtyFlags |= emptyFolder ? 0x8000L : 0x4000L;
                emptyTipsVisibility = emptyFolder ? View.VISIBLE : View.GONE;
            } else {
                emptyTipsVisibility = View.VISIBLE;
            }
            // The size text depends on no single property id, only on a new item (0x10) or a full
            // invalidate.
            sizeText = (dirtyFlags & 0x2010L) != 0 && Item != null ? Item.getSizeText() : null;
            if ((dirtyFlags & 0x2014L) != 0) {
                // canOpenFile sets only the subtitle's visibility; its text comes from
                // getDownloadedText under mask 0x3010, so the two change independently.
                ObservableBoolean subtitleVisible = Item != null ? Item.canOpenFile : null;
                updateRegistration(2, subtitleVisible);
                boolean showSubtitle = subtitleVisible != null && subtitleVisible.get();
                dirtyFlags |= showSubtitle ? 0x200000L : 0x100000L;
                subtitleVisibility = showSubtitle ? View.VISIBLE : View.GONE;
            } else {
                subtitleVisibility = View.VISIBLE;
            }
            if ((dirtyFlags & 0x2018L) != 0) {
                // isInFolder sets only the list's visibility; the list data follows id 74 under
                // mask 0x2810.
                ObservableBoolean isInFolder = Item != null ? Item.isInFolder : null;
                updateRegistration(3, isInFolder);
                boolean inFolder = isInFolder != null && isInFolder.get();
                listVisibility = inFolder ? View.VISIBLE : View.GONE;
                dirtyFlags |= inFolder ? 0x800000L : 0x400000L;
            } else {
                listVisibility = View.VISIBLE;
            }
            if ((dirtyFlags & 0x2410L) != 0) {
                // isOpenAction true shows statusText; false or a null item hides it.
                boolean openAction = Item != null && Item.isOpenAction();
                dirtyFlags |= openAction ? 0x8000000L : 0x4000000L;
                statusTextVisibility = openAction ? View.VISIBLE : View.GONE;
            } else {
                statusTextVisibility = View.VISIBLE;
            }
        } else {
            // Reached only when no bit is set, and then none of the setters below run; these
            // assignments only keep the locals definitely assigned.
            downloadedText = null;
            title = null;
            sizeText = null;
            downloadingText = null;
            items = null;
            statusTextVisibility = View.VISIBLE;
            emptyTipsVisibility = View.VISIBLE;
            timeLayoutVisibility = View.VISIBLE;
            subtitleVisibility = View.VISIBLE;
            actionTextRes = 0;
            actionButtonVisibility = View.VISIBLE;
            hintVisibility = View.VISIBLE;
            progress = 0.0F;
            listVisibility = View.VISIBLE;
        }
        if ((dirtyFlags & 0x2011L) != 0) {
            CountDownTextView.setViewVisibility(this.timeLayout, timeLayoutVisibility);
        }
        if ((dirtyFlags & 0x2410L) != 0) {
            CountDownTextView.setViewVisibility(this.statusText, statusTextVisibility);
        }
        if ((dirtyFlags & 0x2012L) != 0) {
            CountDownTextView.setViewVisibility(this.emptyTipsLayout, emptyTipsVisibility);
        }
        if ((dirtyFlags & 0x3010L) != 0) {
            // subtitleText gets its text and its visibility under separate masks.
            TextViewBindingAdapter.setText(this.subtitleText, downloadedText);
        }
        if ((dirtyFlags & 0x2014L) != 0) {
            CountDownTextView.setViewVisibility(this.subtitleText, subtitleVisibility);
        }
        if ((dirtyFlags & 0x2010L) != 0) {
            // This runs even when Item is null, and bindIcon then receives the null item.
            PreviewViewModel.bindIcon(this.thumbImage, Item);
            TextViewBindingAdapter.setText(this.sizeText, sizeText);
        }
        if ((dirtyFlags & 0x2030L) != 0) {
            TextViewBindingAdapter.setText(this.nameText, title);
        }
        // Listeners are attached only on a full invalidate; they read mItem at click time, so
        // replacing the item needs no reattachment.
        if ((dirtyFlags & 0x2000L) != 0) {
            this.actionButton.setOnClickListener(mAction1Listener);
            this.moreButton.setOnClickListener(mAction2Listener);
        }
        if ((dirtyFlags & 0x2050L) != 0) {
            // With no item actionTextRes stays 0 and that value is what is set.
            this.actionButton.setText(actionTextRes);
        }
        if ((dirtyFlags & 0x2090L) != 0) {
            CountDownTextView.setViewVisibility(this.actionButton, actionButtonVisibility);
            // hintText and hintLayout share one value, so both show only once the item is
            // downloaded.
            CountDownTextView.setViewVisibility(this.hintText, hintVisibility);
            CountDownTextView.setViewVisibility(this.hintLayout, hintVisibility);
        }
        if ((dirtyFlags & 0x2110L) != 0) {
            TextViewBindingAdapter.setText(this.hintText, downloadingText);
        }
        if ((dirtyFlags & 0x2210L) != 0) {
            // The divider gets the progress through setViewWeight, 0.0F when there is no item.
            ViewBindingAdapters.setViewWeight(this.divider, progress);
        }
        if ((dirtyFlags & 0x2018L) != 0) {
            CountDownTextView.setViewVisibility(this.listView, listVisibility);
        }
        if ((dirtyFlags & 0x2810L) != 0) {
            // A null item sends a null list.
            ViewBindingAdapters.setListData(this.listView, items);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // sourceId is the id each listener was built with: 1 is the action button, 2 the more
        // button.
        switch(sourceId) {
            case 1: {
                // localize variables for thread safety
                PreviewViewModel Item = mItem;
                // Clicks with no item bound do nothing.
                if (Item != null) {
                    // Passes the root view's context, the only context this binding holds.
                    Item.onClickAction(getRoot().getContext());
                }
            }
            break;
            case 2: {
                // localize variables for thread safety
                PreviewViewModel Item = mItem;
                if (Item != null) {
                    // The more button (source 2) triggers onClickDownload.
                    Item.onClickDownload();
                }
            }
            break;
        }
    }
}
