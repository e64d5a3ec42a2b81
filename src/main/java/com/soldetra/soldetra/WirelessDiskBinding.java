/*
 * Binds a file-chooser screen to a FileChooser view model and sends the screen's taps and
 * pull-to-refresh back to it. The constructor takes each view from the inflated layout by slot
 * index, wraps every tap target in a listener that carries its own mask, and marks the whole
 * binding dirty. Changes in the view model, or in its loading and hasSelection observables, set
 * bits in mDirtyFlags. executeBindings then takes those bits, reads only the values they cover,
 * and writes visibility, text, list data, enabled state, alpha and the refresh indicator. Taps
 * come back through _internalCallbackOnClick, which switches on the mask, and swipes come back
 * through _internalCallbackOnRefresh. The file list's scroll position travels both ways, through
 * bindScrollPosition and adapterCallback.
 */
package com.soldetra.soldetra;

import android.databinding.DataBindingComponent;
import android.databinding.InverseBindingListener;
import android.databinding.ObservableBoolean;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldetra.soldetra.ui.widget.AppBarLayout;
import com.soldetra.soldetra.ui.widget.CountDownTextView;
import com.soldetra.soldetra.ui.widget.ViewBindingAdapters;
import com.soldetra.soldetra.ui.wirelessdisk.chat.FileChooser;
import com.soldetra.soldetra.ui.wirelessdisk.filelist.FileItem;
import com.soldetra.soldetra.ui.wirelessdisk.filelist.CategoryItem;

import java.util.List;

/**
 * One instance is the target of every tap and refresh listener it creates. Both interfaces hand
 * over only a mask (plus the view for taps), so the mask alone picks the view-model call.
 */
public class WirelessDiskBinding extends ViewDataBinding implements com.soldetra.soldetra.generated.callback.OnClickListener.Listener, com.soldetra.soldetra.generated.callback.OnRefreshListener.Listener  {

    /**
     * There are no included layouts, so mapBindings gets null here and looks only at this layout's
     * own views.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps three view ids to slots 41, 42 and 43 of the array that mapBindings fills, so those
     * views are found by id. The constructor reads them into addToDiskLayout, addToDiskEmpty and
     * groupHeaderSelectFile, which get no tag reset, no listener and no bound value.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.add_to_disk_layout, 41);
        sViewsWithIds.put(R.id.add_to_disk_empty, 42);
        sViewsWithIds.put(R.id.group_header_select_file, 43);
    }
    // views
    @NonNull
    public final View addToDiskEmpty;
    @NonNull
    public final LinearLayout addToDiskLayout;
    /**
     * Taps here carry mask 21, which calls cancelSelectionIfActive, not onClickBack.
     */
    @NonNull
    public final ImageButton backButton;
    @NonNull
    public final LinearLayout selectAllLayout;
    @NonNull
    public final RelativeLayout groupHeaderSelectFile;
    @NonNull
    private final RelativeLayout toolbarLayout;
    @NonNull
    private final LinearLayout pageContainer;
    @NonNull
    private final LinearLayout selectionLayout;
    @NonNull
    private final RelativeLayout bottomBarLayout;
    @NonNull
    private final TextView cancelText;
    @NonNull
    private final TextView confirmText;
    @NonNull
    private final TextView copyText;
    @NonNull
    private final TextView moveText;
    @NonNull
    private final TextView deleteText;
    @NonNull
    private final TextView renameText;
    @NonNull
    private final TextView shareText;
    @NonNull
    private final LinearLayout sortLayout;
    @NonNull
    private final AppBarLayout appBar;
    @NonNull
    private final ImageButton sortButton;
    @NonNull
    private final TextView sortLabel;
    @NonNull
    private final TextView pathLabel;
    @NonNull
    private final ImageView refreshIcon;
    @NonNull
    private final TextView selectionLabel;
    @NonNull
    private final ImageButton upButton;
    @NonNull
    private final TextView createFolderText;
    @NonNull
    private final ImageView searchIcon;
    @NonNull
    private final LinearLayout uploadLayout;
    @NonNull
    private final RelativeLayout emptyLayout;
    @NonNull
    private final LinearLayout listHeaderLayout;
    @NonNull
    private final Button confirmButton;
    @NonNull
    private final LinearLayout pasteLayout;
    @NonNull
    private final LinearLayout optionsLayout;
    @NonNull
    private final LinearLayout downloadLayout;
    @NonNull
    private final LinearLayout moveLayout;
    @NonNull
    private final LinearLayout sendLayout;
    @NonNull
    private final LinearLayout renameLayout;
    @NonNull
    private final LinearLayout newFolderLayout;
    @NonNull
    private final LinearLayout deleteLayout;
    @NonNull
    private final LinearLayout copyLayout;
    /**
     * Receives fileItems through setListData and takes part in the two-way scroll binding;
     * adapterCallback reads the position back from this field.
     */
    @NonNull
    public final RecyclerView fileList;
    @NonNull
    public final RecyclerView pathList;
    /**
     * Its refreshing indicator follows viewModel.loading whenever a bit in 0x4005 is dirty, and a
     * swipe on it reaches _internalCallbackOnRefresh through refreshListener.
     */
    @NonNull
    public final SwipeRefreshLayout refreshLayout;
    /**
     * Its text comes from the all-selected state through the 0x80 bit, and a tap carries mask 25,
     * which calls toggleSelectAll.
     */
    @NonNull
    public final TextView selectAllButton;
    @NonNull
    public final TextView tvTitle;
    // variables
    @Nullable
    private FileChooser viewModel;
    // listeners
    @Nullable
    private final android.view.View.OnClickListener upClickListener;
    /**
     * Each listener field holds only a mask; what a tap does is decided in
     * _internalCallbackOnClick, not by the field name. For example, cancelClickListener carries
     * mask 10, which calls openCategory(1), the same call as uploadClickListener with mask 2.
     */
    @Nullable
    private final android.view.View.OnClickListener cancelClickListener;
    @Nullable
    private final android.view.View.OnClickListener deleteTextClickListener;
    /**
     * The only refresh listener, with mask 26. That mask has no case in the click switch because
     * refreshes arrive through _internalCallbackOnRefresh.
     */
    @Nullable
    private final SwipeRefreshLayout.OnRefreshListener refreshListener;
    @Nullable
    private final android.view.View.OnClickListener confirmClickListener;
    @Nullable
    private final android.view.View.OnClickListener createFolderClickListener;
    @Nullable
    private final android.view.View.OnClickListener confirmButtonClickListener;
    @Nullable
    private final android.view.View.OnClickListener renameClickListener;
    @Nullable
    private final android.view.View.OnClickListener selectionClickListener;
    @Nullable
    private final android.view.View.OnClickListener copyClickListener;
    @Nullable
    private final android.view.View.OnClickListener searchClickListener;
    @Nullable
    private final android.view.View.OnClickListener selectionLayoutClickListener;
    @Nullable
    private final android.view.View.OnClickListener backClickListener;
    @Nullable
    private final android.view.View.OnClickListener selectAllClickListener;
    @Nullable
    private final android.view.View.OnClickListener uploadClickListener;
    @Nullable
    private final android.view.View.OnClickListener sortClickListener;
    @Nullable
    private final android.view.View.OnClickListener optionsClickListener;
    @Nullable
    private final android.view.View.OnClickListener newFolderClickListener;
    @Nullable
    private final android.view.View.OnClickListener downloadClickListener;
    @Nullable
    private final android.view.View.OnClickListener moveClickListener;
    @Nullable
    private final android.view.View.OnClickListener deleteLayoutClickListener;
    @Nullable
    private final android.view.View.OnClickListener refreshClickListener;
    @Nullable
    private final android.view.View.OnClickListener copyTextClickListener;
    @Nullable
    private final android.view.View.OnClickListener shareClickListener;
    @Nullable
    private final android.view.View.OnClickListener selectAllLayoutClickListener;
    @Nullable
    private final android.view.View.OnClickListener sendClickListener;
    @Nullable
    private final android.view.View.OnClickListener moveTextClickListener;
    @Nullable
    private final android.view.View.OnClickListener titleBackListener;
    @Nullable
    private final android.view.View.OnClickListener pasteClickListener;
    @Nullable
    private final android.view.View.OnClickListener renameLayoutClickListener;
    @Nullable
    private final android.view.View.OnClickListener sortButtonClickListener;
    // Pushes the file list's scroll position back into the view model
    private InverseBindingListener adapterCallback = new InverseBindingListener() {
        // Called when the scroll binding on fileList reports a changed position. It reads the
        // current position back from the list and stores it with saveScrollState, the reverse of
        // the currentScrollState value that executeBindings pushes in.
        @Override
        public void onChange() {
            ViewBindingAdapters.ScrollPosition value = ViewBindingAdapters.getScrollPosition(fileList);
            // Reads the field once into a local, so the null check and the call use the same
            // object even if setViewModel runs in between.
            FileChooser viewModel = WirelessDiskBinding.this.viewModel;
            boolean viewModelJavaLangObjectNull = (viewModel) != null;
            // With no view model bound, the scroll change is dropped rather than stored.
            if (viewModelJavaLangObjectNull) {
                viewModel.saveScrollState(value);
            }
        }
    };
    /**
     * Bit set of pending changes, read and written only under synchronized(this). Bits 0x1 to
     * 0x2000 come from observable callbacks, and 0x4000 means a full rebind. The starting value of
     * -1 has every bit set until invalidateAll in the constructor replaces it with 0x4000. Higher
     * bits set inside executeBindings live only in its local copy and are never stored here.
     */
    private long mDirtyFlags = -1L;

    /**
     * The 3 passed to the base is the number of observable slots: 0 for loading, 1 for
     * hasSelection and 2 for the view model. These are the same indices used by updateRegistration
     * and switched on in onFieldChange.
     */
    public WirelessDiskBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 3);
        // mapBindings fills 44 slots, 0 to 43, from the layout. Slots 0 to 40 are the views with
        // bound values or listeners, and 41 to 43 come from sViewsWithIds, so the count must cover
        // the highest slot read below.
        final Object[] bindings = mapBindings(bindingComponent, root, 44, sIncludes, sViewsWithIds);
        this.addToDiskEmpty = (View) bindings[42];
        this.addToDiskLayout = (LinearLayout) bindings[41];
        this.backButton = (ImageButton) bindings[25];
        // Clears the view's tag once it has been mapped; every slot-indexed view gets this, while
        // the three id-mapped views do not.
        this.backButton.setTag(null);
        this.selectAllLayout = (LinearLayout) bindings[37];
        this.selectAllLayout.setTag(null);
        this.groupHeaderSelectFile = (RelativeLayout) bindings[43];
        this.toolbarLayout = (RelativeLayout) bindings[0];
        this.toolbarLayout.setTag(null);
        this.pageContainer = (LinearLayout) bindings[1];
        this.pageContainer.setTag(null);
        this.selectionLayout = (LinearLayout) bindings[10];
        this.selectionLayout.setTag(null);
        this.bottomBarLayout = (RelativeLayout) bindings[11];
        this.bottomBarLayout.setTag(null);
        this.cancelText = (TextView) bindings[12];
        this.cancelText.setTag(null);
        this.confirmText = (TextView) bindings[13];
        this.confirmText.setTag(null);
        this.copyText = (TextView) bindings[14];
        this.copyText.setTag(null);
        this.moveText = (TextView) bindings[15];
        this.moveText.setTag(null);
        this.deleteText = (TextView) bindings[16];
        this.deleteText.setTag(null);
        this.renameText = (TextView) bindings[17];
        this.renameText.setTag(null);
        this.shareText = (TextView) bindings[18];
        this.shareText.setTag(null);
        this.sortLayout = (LinearLayout) bindings[19];
        this.sortLayout.setTag(null);
        this.appBar = (AppBarLayout) bindings[2];
        this.appBar.setTag(null);
        this.sortButton = (ImageButton) bindings[20];
        this.sortButton.setTag(null);
        this.sortLabel = (TextView) bindings[21];
        this.sortLabel.setTag(null);
        this.pathLabel = (TextView) bindings[22];
        this.pathLabel.setTag(null);
        this.refreshIcon = (ImageView) bindings[23];
        this.refreshIcon.setTag(null);
        this.selectionLabel = (TextView) bindings[24];
        this.selectionLabel.setTag(null);
        this.upButton = (ImageButton) bindings[26];
        this.upButton.setTag(null);
        this.createFolderText = (TextView) bindings[27];
        this.createFolderText.setTag(null);
        this.searchIcon = (ImageView) bindings[29];
        this.searchIcon.setTag(null);
        this.uploadLayout = (LinearLayout) bindings[3];
        this.uploadLayout.setTag(null);
        this.emptyLayout = (RelativeLayout) bindings[31];
        this.emptyLayout.setTag(null);
        this.listHeaderLayout = (LinearLayout) bindings[35];
        this.listHeaderLayout.setTag(null);
        this.confirmButton = (Button) bindings[36];
        this.confirmButton.setTag(null);
        this.pasteLayout = (LinearLayout) bindings[38];
        this.pasteLayout.setTag(null);
        this.optionsLayout = (LinearLayout) bindings[39];
        this.optionsLayout.setTag(null);
        this.downloadLayout = (LinearLayout) bindings[4];
        this.downloadLayout.setTag(null);
        this.moveLayout = (LinearLayout) bindings[40];
        this.moveLayout.setTag(null);
        this.sendLayout = (LinearLayout) bindings[5];
        this.sendLayout.setTag(null);
        this.renameLayout = (LinearLayout) bindings[6];
        this.renameLayout.setTag(null);
        this.newFolderLayout = (LinearLayout) bindings[7];
        this.newFolderLayout.setTag(null);
        this.deleteLayout = (LinearLayout) bindings[8];
        this.deleteLayout.setTag(null);
        this.copyLayout = (LinearLayout) bindings[9];
        this.copyLayout.setTag(null);
        this.fileList = (RecyclerView) bindings[34];
        this.fileList.setTag(null);
        this.pathList = (RecyclerView) bindings[32];
        this.pathList.setTag(null);
        this.refreshLayout = (SwipeRefreshLayout) bindings[33];
        this.refreshLayout.setTag(null);
        this.selectAllButton = (TextView) bindings[30];
        this.selectAllButton.setTag(null);
        this.tvTitle = (TextView) bindings[28];
        this.tvTitle.setTag(null);
        // Attaches this binding to the root view so it can later be looked up from that view.
        setRootTag(root);
        // listeners
        this.upClickListener = new com.soldetra.soldetra.generated.callback.OnClickListener(this, 22);
        // Every listener is the same class with this object as target and differs only in its
        // mask. Masks 1 to 31 each appear exactly once here, and they are what the two callback
        // methods switch on.
        this.cancelClickListener = new com.soldetra.soldetra.generated.callback.OnClickListener(this, 10);
        this.deleteTextClickListener = new com.soldetra.soldetra.generated.callback.OnClickListener(this, 14);
        this.refreshListener = new com.soldetra.soldetra.generated.callback.OnRefreshListener(this, 26);
        this.confirmClickListener = new com.soldetra.soldetra.generated.callback.OnClickListener(this, 11);
        this.createFolderClickListener = new com.soldetra.soldetra.generated.callback.OnClickListener(this, 23);
        this.confirmButtonClickListener = new com.soldetra.soldetra.generated.callback.OnClickListener(this, 27);
        this.renameClickListener = new com.soldetra.soldetra.generated.callback.OnClickListener(this, 15);
        this.selectionClickListener = new com.soldetra.soldetra.generated.callback.OnClickListener(this, 20);
        this.copyClickListener = new com.soldetra.soldetra.generated.callback.OnClickListener(this, 8);
        this.searchClickListener = new com.soldetra.soldetra.generated.callback.OnClickListener(this, 24);
        this.selectionLayoutClickListener = new com.soldetra.soldetra.generated.callback.OnClickListener(this, 9);
        this.backClickListener = new com.soldetra.soldetra.generated.callback.OnClickListener(this, 21);
        this.selectAllClickListener = new com.soldetra.soldetra.generated.callback.OnClickListener(this, 25);
        this.uploadClickListener = new com.soldetra.soldetra.generated.callback.OnClickListener(this, 2);
        this.sortClickListener = new com.soldetra.soldetra.generated.callback.OnClickListener(this, 18);
        this.optionsClickListener = new com.soldetra.soldetra.generated.callback.OnClickListener(this, 30);
        this.newFolderClickListener = new com.soldetra.soldetra.generated.callback.OnClickListener(this, 6);
        this.downloadClickListener = new com.soldetra.soldetra.generated.callback.OnClickListener(this, 3);
        this.moveClickListener = new com.soldetra.soldetra.generated.callback.OnClickListener(this, 31);
        this.deleteLayoutClickListener = new com.soldetra.soldetra.generated.callback.OnClickListener(this, 7);
        this.refreshClickListener = new com.soldetra.soldetra.generated.callback.OnClickListener(this, 19);
        this.copyTextClickListener = new com.soldetra.soldetra.generated.callback.OnClickListener(this, 12);
        this.shareClickListener = new com.soldetra.soldetra.generated.callback.OnClickListener(this, 16);
        this.selectAllLayoutClickListener = new com.soldetra.soldetra.generated.callback.OnClickListener(this, 28);
        this.sendClickListener = new com.soldetra.soldetra.generated.callback.OnClickListener(this, 4);
        this.moveTextClickListener = new com.soldetra.soldetra.generated.callback.OnClickListener(this, 13);
        this.titleBackListener = new com.soldetra.soldetra.generated.callback.OnClickListener(this, 1);
        this.pasteClickListener = new com.soldetra.soldetra.generated.callback.OnClickListener(this, 29);
        this.renameLayoutClickListener = new com.soldetra.soldetra.generated.callback.OnClickListener(this, 5);
        this.sortButtonClickListener = new com.soldetra.soldetra.generated.callback.OnClickListener(this, 17);
        // Runs last, after every view and listener field is set, because the first executeBindings
        // reads all of them.
        invalidateAll();
    }

    /**
     * Replaces, rather than adds to, the pending bits with 0x4000 alone. Every mask tested in
     * executeBindings contains 0x4000, so the next pass reads every view-model value and writes
     * every view. It is also the only kind of pass that attaches the tap and refresh listeners.
     */
    public void invalidateAll() {
        synchronized (this) {
                mDirtyFlags = 0x4000L;
        }
        // Asks the base class to schedule executeBindings instead of running it now, so several
        // changes in a row share one pass.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // True while any bit is still set, including the -1 start value and any bits added after
        // the last executeBindings snapshot.
        synchronized (this) {
            return mDirtyFlags != 0;
        }
    }

    /**
     * Accepts only variable id 110 and passes it on to setViewModel. Any other id leaves the
     * binding unchanged and returns false, so the caller knows the variable does not belong here.
     * A value of the wrong type for id 110 fails in the cast.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (110 == variableId) {
            setViewModel((FileChooser) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    /**
     * updateRegistration in slot 2 moves the property listener from the previous view model to
     * this one, or removes it when null is passed, before the field changes. Setting 0x4 then
     * covers every mask in executeBindings, so all view-model values are re-read. Listeners are
     * not re-attached, since that needs 0x4000; they reach the view model through this field at
     * tap time anyway.
     */
    public void setViewModel(@Nullable FileChooser viewModel) {
        updateRegistration(2, viewModel);
        this.viewModel = viewModel;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        // Tells anyone observing this binding that variable 110 changed, then asks for a pass that
        // applies the new 0x4 bit.
        notifyPropertyChanged(110);
        super.requestRebind();
    }

    /**
     * Called by the base when an observable registered in a slot fires; localFieldId is that slot.
     * Returning true asks for a rebind and false ignores the change. A slot outside 0 to 2 returns
     * false.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeRefreshing((ObservableBoolean) object, fieldId);
            case 1 :
                return onChangeEditMode((ObservableBoolean) object, fieldId);
            case 2 :
                return onChangeViewModel((FileChooser) object, fieldId);
        }
        return false;
    }
    /**
     * An ObservableBoolean reports its change with field id 0, which maps to 0x1. Only the 0x4005
     * test in executeBindings reads that bit, so the change reaches just the refresh indicator.
     */
    private boolean onChangeRefreshing(ObservableBoolean Refreshing, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    /**
     * Same pattern for slot 1, the hasSelection observable: 0x2 is read only by the 0x4006 test,
     * which sets confirmButton's enabled state.
     */
    private boolean onChangeEditMode(ObservableBoolean EditMode, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    /**
     * Id 0 means the whole view model changed and maps to 0x4, which every executeBindings mask
     * contains. Each other id maps to one bit read by one group: 34 to 0x8 accepting files, 92 to
     * 0x10 not-default mode, 85 to 0x20 select mode, 87 to 0x40 title, 82 to 0x80 all-selected, 94
     * to 0x100 disk mode, 73 to 0x200 path items, 26 to 0x400 file items, 32 to 0x800 scroll, 33
     * to 0x1000 selecting a directory, 83 to 0x2000 selected count. Other ids return false.
     */
    private boolean onChangeViewModel(FileChooser ViewModel, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 0x4L;
            }
            return true;
        }
        else if (fieldId == 34) {
            synchronized(this) {
                mDirtyFlags |= 0x8L;
            }
            return true;
        }
        else if (fieldId == 92) {
            synchronized(this) {
                mDirtyFlags |= 0x10L;
            }
            return true;
        }
        else if (fieldId == 85) {
            synchronized(this) {
                mDirtyFlags |= 0x20L;
            }
            return true;
        }
        else if (fieldId == 87) {
            synchronized(this) {
                mDirtyFlags |= 0x40L;
            }
            return true;
        }
        else if (fieldId == 82) {
            synchronized(this) {
                mDirtyFlags |= 0x80L;
            }
            return true;
        }
        else if (fieldId == 94) {
            synchronized(this) {
                mDirtyFlags |= 0x100L;
            }
            return true;
        }
        else if (fieldId == 73) {
            synchronized(this) {
                mDirtyFlags |= 0x200L;
            }
            return true;
        }
        else if (fieldId == 26) {
            synchronized(this) {
                mDirtyFlags |= 0x400L;
            }
            return true;
        }
        else if (fieldId == 32) {
            synchronized(this) {
                mDirtyFlags |= 0x800L;
            }
            return true;
        }
        else if (fieldId == 33) {
            synchronized(this) {
                mDirtyFlags |= 0x1000L;
            }
            return true;
        }
        else if (fieldId == 83) {
            synchronized(this) {
                mDirtyFlags |= 0x2000L;
            }
            return true;
        }
        return false;
    }

    /**
     * Copies and clears the pending bits under the lock before reading anything. A change that
     * lands during this pass then sets fresh bits and triggers another pass instead of being wiped
     * out.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0L;
        }
        // One read of the field serves the whole pass, so every value comes from the same view
        // model even if setViewModel runs meanwhile.
        FileChooser viewModel = this.viewModel;
        String selectAllButtonText = null;
        String title;
        String selectionLabelText;
        List<FileItem> fileItems;
        ViewBindingAdapters.ScrollPosition scrollPosition;
        List<CategoryItem> pathItems;
        int titleRes;
        int acceptingFilesVisibility;
        int notAcceptingFilesVisibility;
        int notSelectModeVisibility;
        int selectModeVisibility;
        boolean selectingDir;
        int notDefaultModeVisibility;
        boolean selectMode;
        int diskModeVisibility;
        boolean hasSelection;
        boolean refreshing;
        int selectingDirVisibility;
        boolean hasSelectedItems;
        float selectionAlpha;

        // 0x7fff covers all fifteen stored bits. When none is set, every local falls to the
        // defaults in the final else, and every write below is skipped because each write's mask
        // lies inside 0x7fff.
        if ((dirtyFlags & 0x7fffL) != 0L) {
            // read viewModel.fileItems
            if ((dirtyFlags & 0x4404L) != 0L && viewModel != null) {
                fileItems = viewModel.getFileItems();
            } else {
                // Reached when the 0x400 file-item group is not dirty or there is no view model;
                // the list is then handed null.
                fileItems = null;
            }
            // A missing view model counts as zero selected. Example: with 3 selected,
            // hasSelectedItems is true and the alpha becomes 1.0; with 0 selected, it is false and
            // the alpha is 0.4.
            if ((dirtyFlags & 0x6004L) != 0L) {
                // read viewModel.selectedCount > 0
                hasSelectedItems = ((viewModel != null) ? viewModel.getSelectedCount() : 0) > 0;
                if ((dirtyFlags & 0x6004L) != 0L) {
                    if (hasSelectedItems) {
                        // The bits above 0x7fff set here and in later groups exist only in the
                        // local copy. Of all of them, only 0x40000000000 is tested again in this
                        // method.
                        dirtyFlags |= 0x40000L;
                        dirtyFlags |= 0x10000000000L;
                    } else {
                        dirtyFlags |= 0x20000L;
                        dirtyFlags |= 0x8000000000L;
                    }
                }
                selectionAlpha = hasSelectedItems ? 1.0f : 0.4f;
            } else {
                hasSelectedItems = false;
                // These placeholders never reach a view, because the alpha and enabled writes are
                // guarded by the same 0x6004 mask that computes the real values.
                selectionAlpha = 0.0f;
            }
            if ((dirtyFlags & 0x4005L) != 0L) {
                ObservableBoolean loading;
                if (viewModel != null) {
                    // read viewModel.loading
                    loading = viewModel.loading;
                } else {
                    loading = null;
                }
                // Registers slot 0 on whatever loading object the view model holds now, replacing
                // any earlier one, so a later change to it comes back through onChangeRefreshing.
                // A null value clears the slot.
                updateRegistration(0, loading);
                if (loading != null) {
                    // Without a loading object, the indicator is turned off.
                    refreshing = loading.get();
                } else {
                    refreshing = false;
                }
            } else {
                refreshing = false;
            }
            // read viewModel.title
            if ((dirtyFlags & 0x4044L) != 0L && viewModel != null) {
                // The same title string feeds both pathLabel and tvTitle below.
                title = viewModel.getTitle();
            } else {
                title = null;
            }
            // read viewModel.pathItems
            if ((dirtyFlags & 0x4204L) != 0L && viewModel != null) {
                pathItems = viewModel.getPathItems();
            } else {
                pathItems = null;
            }
            // read viewModel.currentScrollState()
            if ((dirtyFlags & 0x4804L) != 0L && viewModel != null) {
                // Paired with adapterCallback: this value is pushed into fileList, and the list's
                // own changes are sent back through saveScrollState.
                scrollPosition = viewModel.currentScrollState();
            } else {
                scrollPosition = null;
            }
            // Selected by the 0x20 bit. selectMode is reused further down for selectAllLayout,
            // where it may be re-read or forced to false after these two visibilities are already
            // set.
            if ((dirtyFlags & 0x4024L) != 0L) {
                if (viewModel != null) {
                    // read viewModel.isSelectMode
                    selectMode = viewModel.isSelectMode();
                } else {
                    selectMode = false;
                }
                if ((dirtyFlags & 0x4024L) != 0L) {
                    if (selectMode) {
                        dirtyFlags |= 0x4000000L;
                        dirtyFlags |= 0x100000000L;
                    } else {
                        dirtyFlags |= 0x2000000L;
                        dirtyFlags |= 0x80000000L;
                    }
                }
                // The two values are complementary. In select mode, sortLabel and selectionLabel
                // show while sortButton and refreshIcon hide; outside it, the reverse.
                selectModeVisibility = selectMode ? View.VISIBLE : View.GONE;
                notSelectModeVisibility = selectMode ? View.GONE : View.VISIBLE;
            } else {
                // 0 equals View.VISIBLE, but these defaults never reach a view, because the writes
                // that use them are guarded by the same 0x4024 mask.
                selectModeVisibility = 0;
                notSelectModeVisibility = 0;
                selectMode = false;
            }
            if ((dirtyFlags & 0x4006L) != 0L) {
                ObservableBoolean viewModelHasSelection;
                if (viewModel != null) {
                    // read viewModel.hasSelection
                    viewModelHasSelection = viewModel.hasSelection;
                } else {
                    viewModelHasSelection = null;
                }
                // Same re-registration as for loading, in slot 1. A null hasSelection clears the
                // slot and leaves the confirm button disabled.
                updateRegistration(1, viewModelHasSelection);
                if (viewModelHasSelection != null) {
                    hasSelection = viewModelHasSelection.get();
                } else {
                    hasSelection = false;
                }
            } else {
                hasSelection = false;
            }
            // Disk mode makes emptyLayout VISIBLE; otherwise it is GONE.
            if ((dirtyFlags & 0x4104L) != 0L) {
                boolean diskMode;
                if (viewModel != null) {
                    // read viewModel.isDiskMode
                    diskMode = viewModel.isDiskMode();
                } else {
                    diskMode = false;
                }
                if ((dirtyFlags & 0x4104L) != 0L) {
                    if (diskMode) {
                        dirtyFlags |= 0x10000L;
                    } else {
                        dirtyFlags |= 0x8000L;
                    }
                }
                diskModeVisibility = diskMode ? View.VISIBLE : View.GONE;
            } else {
                diskModeVisibility = 0;
            }
            // Not-default mode makes sortLayout VISIBLE; otherwise it is GONE.
            if ((dirtyFlags & 0x4014L) != 0L) {
                boolean notDefaultMode;
                if (viewModel != null) {
                    // read viewModel.isNotDefaultMode
                    notDefaultMode = viewModel.isNotDefaultMode();
                } else {
                    notDefaultMode = false;
                }
                if ((dirtyFlags & 0x4014L) != 0L) {
                    if (notDefaultMode) {
                        dirtyFlags |= 0x10000000L;
                    } else {
                        dirtyFlags |= 0x8000000L;
                    }
                }
                notDefaultModeVisibility = notDefaultMode ? View.VISIBLE : View.GONE;
            } else {
                notDefaultModeVisibility = 0;
            }
            // One boolean drives five writes. When the view model accepts files, pageContainer,
            // selectionLayout and listHeaderLayout become VISIBLE, bottomBarLayout becomes GONE,
            // and the title uses title_choose_file_for_send. When it does not, those three hide,
            // the bottom bar shows, and the title uses title_choose_file_for_add.
            if ((dirtyFlags & 0x400cL) != 0L) {
                boolean acceptingFiles;
                if (viewModel != null) {
                    // read viewModel.isAcceptingFiles
                    acceptingFiles = viewModel.isAcceptingFiles();
                } else {
                    acceptingFiles = false;
                }
                if ((dirtyFlags & 0x400cL) != 0L) {
                    if (acceptingFiles) {
                        dirtyFlags |= 0x100000L;
                        dirtyFlags |= 0x40000000L;
                        dirtyFlags |= 0x4000000000L;
                    } else {
                        dirtyFlags |= 0x80000L;
                        dirtyFlags |= 0x20000000L;
                        dirtyFlags |= 0x2000000000L;
                    }
                }
                acceptingFilesVisibility = acceptingFiles ? View.VISIBLE : View.GONE;
                titleRes = acceptingFiles ? R.string.title_choose_file_for_send : R.string.title_choose_file_for_add;
                notAcceptingFilesVisibility = acceptingFiles ? View.GONE : View.VISIBLE;
            } else {
                notAcceptingFilesVisibility = 0;
                acceptingFilesVisibility = 0;
                // A titleRes of 0 never reaches setTitle, which is guarded by the same 0x400c
                // mask.
                titleRes = 0;
            }
            // Each label text is looked up through its own view's resources. When all items are
            // selected, both texts come from btn_disk_selection_select_all; otherwise both come
            // from btn_disk_selection_select_none.
            if ((dirtyFlags & 0x4084L) != 0L) {
                boolean allSelected;
                if (viewModel != null) {
                    // read viewModel.isAllSelected
                    allSelected = viewModel.isAllSelected();
                } else {
                    allSelected = false;
                }
                if ((dirtyFlags & 0x4084L) != 0L) {
                    if (allSelected) {
                        dirtyFlags |= 0x400000L;
                        dirtyFlags |= 0x1000000000L;
                    } else {
                        dirtyFlags |= 0x200000L;
                        dirtyFlags |= 0x800000000L;
                    }
                }
                if (allSelected) {
                    selectAllButtonText = selectAllButton.getResources().getString(R.string.btn_disk_selection_select_all);
                    selectionLabelText = selectionLabel.getResources().getString(R.string.btn_disk_selection_select_all);
                } else {
                    selectAllButtonText = selectAllButton.getResources().getString(R.string.btn_disk_selection_select_none);
                    selectionLabelText = selectionLabel.getResources().getString(R.string.btn_disk_selection_select_none);
                }
            } else {
                selectionLabelText = null;
            }
            // selectingDir is read when any bit of 0x5024 is set, but its visibility only when
            // 0x5004 is. So a change to select mode alone (0x20) re-reads selectingDir for
            // selectAllLayout while leaving the visibility of optionsLayout and moveLayout
            // untouched.
            if ((dirtyFlags & 0x5024L) != 0L) {
                if (viewModel != null) {
                    // read viewModel.isSelectingDir
                    selectingDir = viewModel.isSelectingDir();
                } else {
                    selectingDir = false;
                }
                if ((dirtyFlags & 0x5004L) != 0L) {
                    if (selectingDir) {
                        dirtyFlags |= 0x400000000L;
                    } else {
                        dirtyFlags |= 0x200000000L;
                    }
                }
                // Marks, in the local copy only, that a directory is being selected; the block
                // after this group uses that bit to fetch selectMode again.
                if ((dirtyFlags & 0x5024L) != 0L) {
                    if (selectingDir) {
                        dirtyFlags |= 0x40000000000L;
                    } else {
                        dirtyFlags |= 0x20000000000L;
                    }
                }
                if ((dirtyFlags & 0x5004L) != 0L) {
                    selectingDirVisibility = selectingDir ? View.VISIBLE : View.GONE;
                } else {
                    // This 0 is never written to a view, since the optionsLayout and moveLayout
                    // visibility writes use the same 0x5004 mask.
                    selectingDirVisibility = 0;
                }
            } else {
                selectingDir = false;
                selectingDirVisibility = 0;
            }
        } else {
            // Defaults for a pass with none of the stored bits set. No write's mask can match in
            // that case, so none of these values is used.
            title = null;
            selectionLabelText = null;
            selectAllButtonText = null;
            fileItems = null;
            scrollPosition = null;
            pathItems = null;
            titleRes = 0;
            acceptingFilesVisibility = 0;
            notAcceptingFilesVisibility = 0;
            notSelectModeVisibility = 0;
            selectModeVisibility = 0;
            selectingDir = false;
            notDefaultModeVisibility = 0;
            selectMode = false;
            diskModeVisibility = 0;
            hasSelection = false;
            selectionAlpha = 0.0f;
            hasSelectedItems = false;
            selectingDirVisibility = 0;
            refreshing = false;
        }

        // the select mode is needed again when a directory is being selected
        if ((dirtyFlags & 0x40000000000L) != 0L) {
            // Example: if only 0x1000 is dirty, the 0x4024 group above is skipped and selectMode
            // is still the false default. This read from the view model gives selectAllLayout the
            // real value.
            if (viewModel != null) {
                // read viewModel.isSelectMode
                selectMode = viewModel.isSelectMode();
            }
            // Only adds more local-only bits; nothing below tests them.
            if ((dirtyFlags & 0x4024L) != 0L) {
                if (selectMode) {
                    dirtyFlags |= 0x4000000L;
                    dirtyFlags |= 0x100000000L;
                } else {
                    dirtyFlags |= 0x2000000L;
                    dirtyFlags |= 0x80000000L;
                }
            }
        }
        int selectAllLayoutVisibility;
        // selectAllLayout shows only when a directory is being selected and select mode is on.
        // Example: selectingDir true and selectMode true give VISIBLE; selectingDir false forces
        // selectMode to false here, giving GONE whatever the view model reports.
        if ((dirtyFlags & 0x5024L) != 0L) {
            // read viewModel.isSelectingDir && viewModel.isSelectMode
            if (!selectingDir) {
                // Overwrites the local selectMode after its own two visibilities were computed, so
                // those stay as they were.
                selectMode = false;
            }
            if ((dirtyFlags & 0x5024L) != 0L) {
                if (selectMode) {
                    dirtyFlags |= 0x1000000L;
                } else {
                    dirtyFlags |= 0x800000L;
                }
            }
            selectAllLayoutVisibility = selectMode ? View.VISIBLE : View.GONE;
        } else {
            selectAllLayoutVisibility = 0;
        }

        // Listeners are attached only on a full pass with 0x4000. setViewModel does not re-attach
        // them, and none is needed, since each tap reads the current viewModel field.
        if ((dirtyFlags & 0x4000L) != 0L) {
            this.backButton.setOnClickListener(this.backClickListener);
            this.selectAllLayout.setOnClickListener(this.selectAllLayoutClickListener);
            this.selectionLayout.setOnClickListener(this.selectionLayoutClickListener);
            this.cancelText.setOnClickListener(this.cancelClickListener);
            this.confirmText.setOnClickListener(this.confirmClickListener);
            this.copyText.setOnClickListener(this.copyTextClickListener);
            this.moveText.setOnClickListener(this.moveTextClickListener);
            this.deleteText.setOnClickListener(this.deleteTextClickListener);
            this.renameText.setOnClickListener(this.renameClickListener);
            this.shareText.setOnClickListener(this.shareClickListener);
            // The app bar's back action carries mask 1, which calls onClickBack, like upButton's
            // mask 22.
            this.appBar.setOnClickBack(this.titleBackListener);
            this.sortButton.setOnClickListener(this.sortButtonClickListener);
            this.sortLabel.setOnClickListener(this.sortClickListener);
            this.refreshIcon.setOnClickListener(this.refreshClickListener);
            this.selectionLabel.setOnClickListener(this.selectionClickListener);
            this.upButton.setOnClickListener(this.upClickListener);
            this.createFolderText.setOnClickListener(this.createFolderClickListener);
            this.searchIcon.setOnClickListener(this.searchClickListener);
            this.uploadLayout.setOnClickListener(this.uploadClickListener);
            this.confirmButton.setOnClickListener(this.confirmButtonClickListener);
            this.pasteLayout.setOnClickListener(this.pasteClickListener);
            this.optionsLayout.setOnClickListener(this.optionsClickListener);
            this.downloadLayout.setOnClickListener(this.downloadClickListener);
            this.moveLayout.setOnClickListener(this.moveClickListener);
            this.sendLayout.setOnClickListener(this.sendClickListener);
            this.renameLayout.setOnClickListener(this.renameLayoutClickListener);
            this.newFolderLayout.setOnClickListener(this.newFolderClickListener);
            this.deleteLayout.setOnClickListener(this.deleteLayoutClickListener);
            this.copyLayout.setOnClickListener(this.copyClickListener);
            // Uses a static adapter instead of a setter on the layout; a swipe then arrives at
            // _internalCallbackOnRefresh with mask 26.
            com.soldetra.soldetra.ui.widget.ViewBindingAdapters.setOnRefresh(this.refreshLayout, this.refreshListener);
            this.selectAllButton.setOnClickListener(this.selectAllClickListener);
        }
        if ((dirtyFlags & 0x5024L) != 0L) {
            // Visibility writes go through the static setViewVisibility helper with the values
            // computed above.
            com.soldetra.soldetra.ui.widget.CountDownTextView.setViewVisibility(this.selectAllLayout, selectAllLayoutVisibility);
        }
        if ((dirtyFlags & 0x400cL) != 0L) {
            com.soldetra.soldetra.ui.widget.CountDownTextView.setViewVisibility(this.pageContainer, acceptingFilesVisibility);
            com.soldetra.soldetra.ui.widget.CountDownTextView.setViewVisibility(this.selectionLayout, acceptingFilesVisibility);
            com.soldetra.soldetra.ui.widget.CountDownTextView.setViewVisibility(this.bottomBarLayout, notAcceptingFilesVisibility);
            // Takes a string resource id, not text, so the title comes from one of the two
            // resources chosen by acceptingFiles.
            com.soldetra.soldetra.ui.widget.AppBarLayout.AppBarTitleHelper.setTitle(this.appBar, titleRes);
            com.soldetra.soldetra.ui.widget.CountDownTextView.setViewVisibility(this.listHeaderLayout, acceptingFilesVisibility);
        }
        if ((dirtyFlags & 0x4014L) != 0L) {
            com.soldetra.soldetra.ui.widget.CountDownTextView.setViewVisibility(this.sortLayout, notDefaultModeVisibility);
        }
        if ((dirtyFlags & 0x4024L) != 0L) {
            // sortButton and refreshIcon get the not-select-mode value, and sortLabel and
            // selectionLabel get the select-mode value, so one pair shows while the other is GONE.
            com.soldetra.soldetra.ui.widget.CountDownTextView.setViewVisibility(this.sortButton, notSelectModeVisibility);
            com.soldetra.soldetra.ui.widget.CountDownTextView.setViewVisibility(this.sortLabel, selectModeVisibility);
            com.soldetra.soldetra.ui.widget.CountDownTextView.setViewVisibility(this.refreshIcon, notSelectModeVisibility);
            com.soldetra.soldetra.ui.widget.CountDownTextView.setViewVisibility(this.selectionLabel, selectModeVisibility);
        }
        if ((dirtyFlags & 0x4044L) != 0L) {
            TextViewBindingAdapter.setText(this.pathLabel, title);
            TextViewBindingAdapter.setText(this.tvTitle, title);
        }
        if ((dirtyFlags & 0x4084L) != 0L) {
            // selectionLabel's text comes from the all-selected bit 0x80, while its visibility
            // above comes from select mode, so the two update on separate changes.
            TextViewBindingAdapter.setText(this.selectionLabel, selectionLabelText);
            TextViewBindingAdapter.setText(this.selectAllButton, selectAllButtonText);
        }
        if ((dirtyFlags & 0x4104L) != 0L) {
            com.soldetra.soldetra.ui.widget.CountDownTextView.setViewVisibility(this.emptyLayout, diskModeVisibility);
        }
        if ((dirtyFlags & 0x4006L) != 0L) {
            // The confirm button follows the hasSelection observable, not selectedCount, which
            // drives the options and move layouts instead.
            com.soldetra.soldetra.ui.widget.ViewBindingAdapters.setViewEnabled(this.confirmButton, hasSelection);
        }
        if ((dirtyFlags & 0x6004L) != 0L) {
            // setAlpha exists from API level 11. On older builds the alpha is skipped, but the
            // enabled state below is still set.
            if (getBuildSdkInt() >= 11) {
                this.optionsLayout.setAlpha(selectionAlpha);
                this.moveLayout.setAlpha(selectionAlpha);
            }
            com.soldetra.soldetra.ui.widget.ViewBindingAdapters.setViewEnabled(this.optionsLayout, hasSelectedItems);
            com.soldetra.soldetra.ui.widget.ViewBindingAdapters.setViewEnabled(this.moveLayout, hasSelectedItems);
        }
        if ((dirtyFlags & 0x5004L) != 0L) {
            // The same two layouts get alpha and enabled state from the selected count and
            // visibility from selectingDir, on separate bits.
            com.soldetra.soldetra.ui.widget.CountDownTextView.setViewVisibility(this.optionsLayout, selectingDirVisibility);
            com.soldetra.soldetra.ui.widget.CountDownTextView.setViewVisibility(this.moveLayout, selectingDirVisibility);
        }
        if ((dirtyFlags & 0x4404L) != 0L) {
            // With no view model, this hands null to setListData.
            com.soldetra.soldetra.ui.widget.ViewBindingAdapters.setListData(this.fileList, fileItems);
        }
        if ((dirtyFlags & 0x4804L) != 0L) {
            // adapterCallback is passed along so the list can report scroll changes back into the
            // view model.
            com.soldetra.soldetra.ui.widget.ViewBindingAdapters.bindScrollPosition(this.fileList, scrollPosition, adapterCallback);
        }
        if ((dirtyFlags & 0x4204L) != 0L) {
            com.soldetra.soldetra.ui.widget.ViewBindingAdapters.setListData(this.pathList, pathItems);
        }
        if ((dirtyFlags & 0x4005L) != 0L) {
            // Written only when 0x1, 0x4 or 0x4000 is dirty, so an unrelated change leaves the
            // indicator alone.
            this.refreshLayout.setRefreshing(refreshing);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int mask, android.view.View view) {
        // The mask picks the view-model call, and several masks share one. Every case reads the
        // viewModel field first and does nothing when it is null, and a mask with no case, such as
        // 26, does nothing at all.
        boolean viewModelJavaLangObjectNull = false;
        switch(mask) {
            // Masks 1 (app bar back) and 22 (upButton) both call onClickBack.
            case 1: {
                // localize variables for thread safety
                FileChooser viewModel = this.viewModel;
                viewModelJavaLangObjectNull = (viewModel) != null;
                if (viewModelJavaLangObjectNull) {
                    viewModel.onClickBack();
                }
                break;
            }
            // Masks 2 to 7 call openCategory with 1, 2, 4, 3, 6 and 5 in turn, and masks 10 to 15
            // repeat the same sequence. For example, mask 4 from sendLayout and mask 12 from
            // copyText both call openCategory(4).
            case 2: {
                // localize variables for thread safety
                FileChooser viewModel = this.viewModel;
                viewModelJavaLangObjectNull = (viewModel) != null;
                if (viewModelJavaLangObjectNull) {
                    viewModel.openCategory(1);
                }
                break;
            }
            case 3: {
                // localize variables for thread safety
                FileChooser viewModel = this.viewModel;
                viewModelJavaLangObjectNull = (viewModel) != null;
                if (viewModelJavaLangObjectNull) {
                    viewModel.openCategory(2);
                }
                break;
            }
            case 4: {
                // localize variables for thread safety
                FileChooser viewModel = this.viewModel;
                viewModelJavaLangObjectNull = (viewModel) != null;
                if (viewModelJavaLangObjectNull) {
                    viewModel.openCategory(4);
                }
                break;
            }
            case 5: {
                // localize variables for thread safety
                FileChooser viewModel = this.viewModel;
                viewModelJavaLangObjectNull = (viewModel) != null;
                if (viewModelJavaLangObjectNull) {
                    viewModel.openCategory(3);
                }
                break;
            }
            case 6: {
                // localize variables for thread safety
                FileChooser viewModel = this.viewModel;
                viewModelJavaLangObjectNull = (viewModel) != null;
                if (viewModelJavaLangObjectNull) {
                    viewModel.openCategory(6);
                }
                break;
            }
            case 7: {
                // localize variables for thread safety
                FileChooser viewModel = this.viewModel;
                viewModelJavaLangObjectNull = (viewModel) != null;
                if (viewModelJavaLangObjectNull) {
                    viewModel.openCategory(5);
                }
                break;
            }
            // Masks 8 (copyLayout) and 16 (shareText) call showRootPage; mask 9, from
            // selectionLayout, is the only one that calls showDiskPage.
            case 8: {
                // localize variables for thread safety
                FileChooser viewModel = this.viewModel;
                viewModelJavaLangObjectNull = (viewModel) != null;
                if (viewModelJavaLangObjectNull) {
                    viewModel.showRootPage();
                }
                break;
            }
            case 9: {
                // localize variables for thread safety
                FileChooser viewModel = this.viewModel;
                viewModelJavaLangObjectNull = (viewModel) != null;
                if (viewModelJavaLangObjectNull) {
                    viewModel.showDiskPage();
                }
                break;
            }
            case 10: {
                // localize variables for thread safety
                FileChooser viewModel = this.viewModel;
                viewModelJavaLangObjectNull = (viewModel) != null;
                if (viewModelJavaLangObjectNull) {
                    viewModel.openCategory(1);
                }
                break;
            }
            case 11: {
                // localize variables for thread safety
                FileChooser viewModel = this.viewModel;
                viewModelJavaLangObjectNull = (viewModel) != null;
                if (viewModelJavaLangObjectNull) {
                    viewModel.openCategory(2);
                }
                break;
            }
            case 12: {
                // localize variables for thread safety
                FileChooser viewModel = this.viewModel;
                viewModelJavaLangObjectNull = (viewModel) != null;
                if (viewModelJavaLangObjectNull) {
                    viewModel.openCategory(4);
                }
                break;
            }
            case 13: {
                // localize variables for thread safety
                FileChooser viewModel = this.viewModel;
                viewModelJavaLangObjectNull = (viewModel) != null;
                if (viewModelJavaLangObjectNull) {
                    viewModel.openCategory(3);
                }
                break;
            }
            case 14: {
                // localize variables for thread safety
                FileChooser viewModel = this.viewModel;
                viewModelJavaLangObjectNull = (viewModel) != null;
                if (viewModelJavaLangObjectNull) {
                    viewModel.openCategory(6);
                }
                break;
            }
            case 15: {
                // localize variables for thread safety
                FileChooser viewModel = this.viewModel;
                viewModelJavaLangObjectNull = (viewModel) != null;
                if (viewModelJavaLangObjectNull) {
                    viewModel.openCategory(5);
                }
                break;
            }
            case 16: {
                // localize variables for thread safety
                FileChooser viewModel = this.viewModel;
                viewModelJavaLangObjectNull = (viewModel) != null;
                if (viewModelJavaLangObjectNull) {
                    viewModel.showRootPage();
                }
                break;
            }
            // Masks 17, 21, 23 and 28 (sortButton, backButton, createFolderText, selectAllLayout)
            // call cancelSelectionIfActive. Masks 18, 19 and 24 (sortLabel, refreshIcon,
            // searchIcon) call cancelSelection.
            case 17: {
                // localize variables for thread safety
                FileChooser viewModel = this.viewModel;
                viewModelJavaLangObjectNull = (viewModel) != null;
                if (viewModelJavaLangObjectNull) {
                    viewModel.cancelSelectionIfActive();
                }
                break;
            }
            case 18: {
                // localize variables for thread safety
                FileChooser viewModel = this.viewModel;
                viewModelJavaLangObjectNull = (viewModel) != null;
                if (viewModelJavaLangObjectNull) {
                    viewModel.cancelSelection();
                }
                break;
            }
            case 19: {
                // localize variables for thread safety
                FileChooser viewModel = this.viewModel;
                viewModelJavaLangObjectNull = (viewModel) != null;
                if (viewModelJavaLangObjectNull) {
                    viewModel.cancelSelection();
                }
                break;
            }
            // Masks 20 from selectionLabel and 25 from selectAllButton both call toggleSelectAll.
            case 20: {
                // localize variables for thread safety
                FileChooser viewModel = this.viewModel;
                viewModelJavaLangObjectNull = (viewModel) != null;
                if (viewModelJavaLangObjectNull) {
                    viewModel.toggleSelectAll();
                }
                break;
            }
            case 21: {
                // localize variables for thread safety
                FileChooser viewModel = this.viewModel;
                viewModelJavaLangObjectNull = (viewModel) != null;
                if (viewModelJavaLangObjectNull) {
                    viewModel.cancelSelectionIfActive();
                }
                break;
            }
            case 22: {
                // localize variables for thread safety
                FileChooser viewModel = this.viewModel;
                viewModelJavaLangObjectNull = (viewModel) != null;
                if (viewModelJavaLangObjectNull) {
                    viewModel.onClickBack();
                }
                break;
            }
            case 23: {
                // localize variables for thread safety
                FileChooser viewModel = this.viewModel;
                viewModelJavaLangObjectNull = (viewModel) != null;
                if (viewModelJavaLangObjectNull) {
                    viewModel.cancelSelectionIfActive();
                }
                break;
            }
            case 24: {
                // localize variables for thread safety
                FileChooser viewModel = this.viewModel;
                viewModelJavaLangObjectNull = (viewModel) != null;
                if (viewModelJavaLangObjectNull) {
                    viewModel.cancelSelection();
                }
                break;
            }
            case 25: {
                // localize variables for thread safety
                FileChooser viewModel = this.viewModel;
                viewModelJavaLangObjectNull = (viewModel) != null;
                if (viewModelJavaLangObjectNull) {
                    viewModel.toggleSelectAll();
                }
                break;
            }
            // Masks 27 from confirmButton and 29 from pasteLayout call confirmSelection. Masks 30
            // and 31, from optionsLayout and moveLayout, call confirmSend and confirmOpen.
            case 27: {
                // localize variables for thread safety
                FileChooser viewModel = this.viewModel;
                viewModelJavaLangObjectNull = (viewModel) != null;
                if (viewModelJavaLangObjectNull) {
                    viewModel.confirmSelection();
                }
                break;
            }
            case 28: {
                // localize variables for thread safety
                FileChooser viewModel = this.viewModel;
                viewModelJavaLangObjectNull = (viewModel) != null;
                if (viewModelJavaLangObjectNull) {
                    viewModel.cancelSelectionIfActive();
                }
                break;
            }
            case 29: {
                // localize variables for thread safety
                FileChooser viewModel = this.viewModel;
                viewModelJavaLangObjectNull = (viewModel) != null;
                if (viewModelJavaLangObjectNull) {
                    viewModel.confirmSelection();
                }
                break;
            }
            case 30: {
                // localize variables for thread safety
                FileChooser viewModel = this.viewModel;
                viewModelJavaLangObjectNull = (viewModel) != null;
                if (viewModelJavaLangObjectNull) {
                    viewModel.confirmSend();
                }
                break;
            }
            case 31: {
                // localize variables for thread safety
                FileChooser viewModel = this.viewModel;
                viewModelJavaLangObjectNull = (viewModel) != null;
                if (viewModelJavaLangObjectNull) {
                    viewModel.confirmOpen();
                }
                break;
            }
        }
    }
    /**
     * Every refresh calls loadFiles(true) whatever its mask, and refreshListener is its only
     * source. This binding clears the indicator only through viewModel.loading in a later pass.
     */
    @Override
    public final void _internalCallbackOnRefresh(int mask) {
        // localize variables for thread safety
        FileChooser viewModel = this.viewModel;
        // A swipe with no view model bound is dropped.
        boolean viewModelJavaLangObjectNull = (viewModel) != null;
        if (viewModelJavaLangObjectNull) {
            viewModel.loadFiles(true);
        }
    }
}
