/*
 * Binds the file list layout to a file browser. Its selectables fill the main list, its getItems()
 * list fills the second list, its loading flag drives the refresh indicator, its page state sets
 * the scroll position, and search mode hides the content area. Setting the browser, or any change
 * observed on it, ORs a bit into mDirtyFlags and requests a rebind. executeBindings takes and
 * clears those bits under the lock and refreshes only the views whose inputs changed. Scrolling
 * the main list writes back to the browser through sectionCallback.
 */
package com.soldetra.soldetra.ui;

import android.databinding.ObservableBoolean;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.soldetra.soldetra.R;
import com.soldetra.soldetra.ui.widget.CountDownTextView;
import com.soldetra.soldetra.ui.widget.ViewBindingAdapters;
import com.soldetra.soldetra.ui.widget.recyclerviewfastscroller.vertical.VerticalRecyclerViewFastScroller;
import com.soldetra.soldetra.ui.wirelessdisk.browse.BaseFileBrowser;
import com.soldetra.soldetra.ui.wirelessdisk.browse.ChooseViewModel;
import com.soldetra.soldetra.ui.wirelessdisk.filemanager.AlbumSectionTitleIndicator;

import java.util.List;

/**
 * Binding for the file list layout. It is the callback target both for the more button's clicks,
 * through _internalCallbackOnClick, and for pull-to-refresh, through _internalCallbackOnRefresh.
 */
public class FileListBinding extends ViewDataBinding implements com.soldetra.soldetra.generated.callback.OnClickListener.Listener, com.soldetra.soldetra.generated.callback.OnRefreshListener.Listener {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Only the fast scroller (slot 6) and the section indicator (slot 7) are found by id. The
        // more button sits at tagged slot 2, so the constructor clears its tag along with the
        // others.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.recycler_view_fast_scroller, 6);
        sViewsWithIds.put(R.id.album_selection_indicator, 7);
    }
    // views
    @NonNull
    public final AlbumSectionTitleIndicator albumSectionIndicator;
    @NonNull
    public final ImageButton moreButton;
    // variables
    @Nullable
    private ChooseViewModel listModel;
    @Nullable
    private BaseFileBrowser selectedModel;
    // listeners
    @Nullable
    private final android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener refreshListener;
    @Nullable
    private final android.view.View.OnClickListener moreClickListener;

    @NonNull
    public final VerticalRecyclerViewFastScroller fastScroller;
    @NonNull
    private final LinearLayout rootLayout;
    @NonNull
    public final RelativeLayout contentLayout;
    @NonNull
    public final RecyclerView recyclerView;
    @NonNull
    public final RecyclerView secondRecyclerView;
    @NonNull
    public final SwipeRefreshLayout refreshLayout;

    // Writes the list's scroll position back to the browser
    private android.databinding.InverseBindingListener sectionCallback = new android.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            // Runs when the main list reports a scroll change. With no browser set, the position
            // is dropped.
            ViewBindingAdapters.ScrollPosition scrollPosition = ViewBindingAdapters.getScrollPosition(FileListBinding.this.recyclerView);
            final BaseFileBrowser selectedModel = FileListBinding.this.selectedModel;
            if ((selectedModel) != null) {
                selectedModel.setPageState(scrollPosition);
            }
        }
    };
    /**
     * -1 keeps the binding pending until invalidateAll in the constructor sets exactly 0x80.
     */
    private long mDirtyFlags = -1L;

    public FileListBinding(@NonNull android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Three observable slots, matching the three cases in onFieldChange.
        super(bindingComponent, root, 3);
        final Object[] bindings = mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds);
        this.albumSectionIndicator = (AlbumSectionTitleIndicator) bindings[7];
        this.moreButton = (ImageButton) bindings[2];
        this.moreButton.setTag(null);
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.contentLayout = (RelativeLayout) bindings[1];
        this.contentLayout.setTag(null);
        this.fastScroller = (VerticalRecyclerViewFastScroller) bindings[6];
        this.recyclerView = (RecyclerView) bindings[5];
        this.recyclerView.setTag(null);
        this.secondRecyclerView = (RecyclerView) bindings[3];
        this.secondRecyclerView.setTag(null);
        this.refreshLayout = (SwipeRefreshLayout) bindings[4];
        this.refreshLayout.setTag(null);
        setRootTag(root);
        // listeners
        moreClickListener = new com.soldetra.soldetra.generated.callback.OnClickListener(this, 1);
        refreshListener = new com.soldetra.soldetra.generated.callback.OnRefreshListener(this, 2);
        // Runs last, so the first pass finds every view and both listeners assigned.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x80 is the full-rebind bit. Every mask in executeBindings contains it, so the next
            // pass rebuilds everything, including attaching the two listeners, which happens only
            // under this bit.
            mDirtyFlags = 0x80L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Variable id 72 goes to setListModel and 110 goes to setSelectedModel. Any other id
        // returns false.
        if (72 == variableId) {
                setListModel((ChooseViewModel) variable);
            }
        else if (110 == variableId) {
                setSelectedModel((BaseFileBrowser) variable);
            }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setListModel(@Nullable ChooseViewModel ListModel) {
        this.listModel = ListModel;
    }

    public void setSelectedModel(@Nullable BaseFileBrowser SelectedModel) {
        // Slot 2 now observes the new browser. Bit 0x4 appears in every data mask of
        // executeBindings, so a new browser refreshes every data-driven view.
        updateRegistration(2, SelectedModel);
        this.selectedModel = SelectedModel;
        synchronized (this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(110);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Slot 0 is the browser's loading flag, registered during executeBindings. Slot 2 is the
        // browser itself. Returning true asks for a rebind.
        switch (localFieldId) {
            case 0 :
            return onLoadingChanged((ObservableBoolean) object, fieldId);
            case 1 :
            return onListModelChanged((ChooseViewModel) object, fieldId);
            case 2 :
            return onSelectedModelChanged((BaseFileBrowser) object, fieldId);
        }
        return false;
    }

    private boolean onLoadingChanged(ObservableBoolean LoadingChanged, int fieldId) {
        if (fieldId == 0) {
                synchronized (this) {
                        this.mDirtyFlags |= 0x1L;
                    }
                return true;
            }
        return false;
    }

    private boolean onListModelChanged(ChooseViewModel ListModelChanged, int fieldId) {
        if (fieldId == 0) {
                synchronized (this) {
                        this.mDirtyFlags |= 0x2L;
                    }
                return true;
            }
        return false;
    }

    private boolean onSelectedModelChanged(BaseFileBrowser SelectedModelChanged, int fieldId) {
        // fieldId 0 means the whole browser changed. Every other id sets one bit, so only the
        // dependent views refresh: 2 sets 0x8 (visibility), 73 sets 0x10 (crumbs), 26 sets 0x20
        // (selectables) and 32 sets 0x40 (page state).
        if (fieldId == 0) {
                synchronized (this) {
                        this.mDirtyFlags |= 0x4L;
                    }
                return true;
            }
        else if (fieldId == 2) {
                synchronized (this) {
                        this.mDirtyFlags |= 0x8L;
                    }
                return true;
            }
        else if (fieldId == 73) {
                synchronized (this) {
                        this.mDirtyFlags |= 0x10L;
                    }
                return true;
            }
        else if (fieldId == 26) {
                synchronized (this) {
                        this.mDirtyFlags |= 0x20L;
                    }
                return true;
            }
        else if (fieldId == 32) {
                synchronized (this) {
                        this.mDirtyFlags |= 0x40L;
                    }
                return true;
            }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // The snapshot is taken and cleared under the lock, so changes that land while views
            // are updating set new bits for another pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        BaseFileBrowser selectedModel = this.selectedModel;
        ViewBindingAdapters.ScrollPosition pageState = null;
        int contentVisibility = 0;
        boolean loading;
        List selectableList;
        List crumbs;
        // 0xfd is the union of every bit that any browser value depends on. Example: fieldId 26
        // sets 0x20. That passes 0xfd and 0xa4, so getSelectables() is reread and the main list
        // rebound. It misses 0x94, 0xc4, 0x85 and 0x8c, so crumbs, page state, refreshing and
        // visibility are left untouched.
        if ((dirtyFlags & 0xfdL) != 0) {
            // read selectedModel.getSelectables()
            selectableList = (dirtyFlags & 0xa4L) != 0 && selectedModel != null ? selectedModel.getSelectables() : null;
            if ((dirtyFlags & 0x85L) != 0) {
                ObservableBoolean loadingField;
                if (selectedModel != null) {
                    // read selectedModel.loading
                    loadingField = selectedModel.loading;
                } else {
                    loadingField = null;
                }
                // Registering on each pass moves the observation to the current browser's loading
                // flag. A null browser clears it, and loading falls back to false.
                updateRegistration(0, loadingField);
                if (loadingField != null) {
                    loading = loadingField.get();
                } else {
                    loading = false;
                }
            } else {
                loading = false;
            }
            // read selectedModel.getItems()
            crumbs = (dirtyFlags & 0x94L) != 0 && selectedModel != null ? selectedModel.getItems() : null;
            if ((dirtyFlags & 0xc4L) != 0 && selectedModel != null) {
                // read selectedModel.getPageState()
                pageState = selectedModel.getPageState();
            }
            // 0x8c is the full-rebind bit, the browser (0x4) or property bit 0x8: the inputs to
            // the content visibility.
            long visibilityFlags = dirtyFlags & 0x8cL;
            if (visibilityFlags != 0) {
                boolean contentHidden;
                if (selectedModel != null) {
                    contentHidden = selectedModel.isSearchBrowser();
                } else {
                    contentHidden = false;
                }
                if (visibilityFlags != 0) {
                    dirtyFlags = contentHidden ? dirtyFlags | 0x200L : dirtyFlags | 0x100L;
                }
                // read selectedModel.isSearchBrowser() ? View.GONE : View.VISIBLE
                if (contentHidden) {
                    contentVisibility = 8;
                }
            }
        } else {
            loading = false;
            pageState = null;
            selectableList = null;
            crumbs = null;
        }
        // The click and refresh listeners are fixed objects, so they are set only on a full
        // rebind.
        if ((dirtyFlags & 0x80L) != 0) {
                this.moreButton.setOnClickListener(moreClickListener);
                ViewBindingAdapters.setOnRefresh(refreshLayout, refreshListener);
            }
        if ((dirtyFlags & 0x8cL) != 0) {
                CountDownTextView.setViewVisibility(this.contentLayout, contentVisibility);
            }
        if ((dirtyFlags & 0xa4L) != 0) {
                ViewBindingAdapters.setListData(recyclerView, selectableList);
            }
        if ((dirtyFlags & 0xc4L) != 0) {
                // Registering sectionCallback here is what carries user scrolling back to
                // setPageState.
                ViewBindingAdapters.bindScrollPosition(recyclerView, pageState, sectionCallback);
            }
        if ((dirtyFlags & 0x94L) != 0) {
                ViewBindingAdapters.setListData(secondRecyclerView, crumbs);
            }
        if ((dirtyFlags & 0x85L) != 0) {
                refreshLayout.setRefreshing(loading);
            }
    }

    // pull-to-refresh callback
    @Override
    public final void _internalCallbackOnRefresh(int mSourceId) {
        // The source id is not checked. A pull with no browser set does nothing.
        final BaseFileBrowser selectedModel = this.selectedModel;
        if ((selectedModel) != null) {
                selectedModel.reloadFiles(true);
            }
    }

    // click callback of the more button
    @Override
    public final void _internalCallbackOnClick(int sourceId, android.view.View v) {
        // Only the more button uses this callback, so sourceId is not consulted. The clicked view
        // is passed on to the browser.
        final BaseFileBrowser selectedModel = this.selectedModel;
        if ((selectedModel) != null) {
                selectedModel.onViewReady(v);
            }
    }
}
