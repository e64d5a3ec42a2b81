/*
 * Binds the album list layout to two objects: an album model whose selectMode switches
 * pull-to-refresh off, and a presenter that supplies the item list, the crumb list, the scroll
 * state, the refreshing flag and whether the content area is shown. Every setter and every
 * observed change ORs a bit into mDirtyFlags and requests a rebind. executeBindings then takes and
 * clears those bits under the lock, rereads only the values whose bits are set, and pushes them
 * into the views. Scrolling the main list flows the other way, through sectionCallback into the
 * presenter.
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
import com.soldetra.soldetra.ui.wirelessdisk.filemanager.AlbumSectionTitleIndicator;
import com.soldetra.soldetra.ui.wirelessdisk.filemanager.browse.AbstractFileManagerPresenter;
import com.soldetra.soldetra.ui.wirelessdisk.filemanager.browse.FileManagerPanel;

import java.util.List;

/**
 * Binding for the album list layout. It also serves as the pull-to-refresh callback target, so
 * refreshLayout reports back through _internalCallbackOnRefresh.
 */
public class AlbumListBinding extends ViewDataBinding implements com.soldetra.soldetra.generated.callback.OnRefreshListener.Listener {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Views that have an id but no binding expression get fixed slots 5, 6 and 7 of the eight
        // mapped by the constructor. Slots 0 to 4 are found through binding tags, which the
        // constructor then clears with setTag(null).
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.ib_more, 5);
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
    private AbstractFileManagerPresenter selectionListener;
    @Nullable
    private FileManagerPanel albumModel;
    // listeners
    @Nullable
    private final android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener refreshListener;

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

    // Writes the list's scroll position back to the presenter
    private android.databinding.InverseBindingListener sectionCallback = new android.databinding.InverseBindingListener() {
        @Override
        public void onChange() {
            // Runs whenever the main list reports a scroll change and reads its current position.
            // With no presenter set, the position is dropped.
            ViewBindingAdapters.ScrollPosition scrollPosition = ViewBindingAdapters.getScrollPosition(AlbumListBinding.this.recyclerView);
            final AbstractFileManagerPresenter selectionListener = AlbumListBinding.this.selectionListener;
            if ((selectionListener) != null) {
                selectionListener.setEmptyState(scrollPosition);
            }
        }
    };
    /**
     * Starting at -1 sets every bit, so the binding counts as pending until invalidateAll narrows
     * the mask to 0x100.
     */
    private long mDirtyFlags = -1L;

    public AlbumListBinding(@NonNull android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 4 is the number of observable slots that updateRegistration and onFieldChange address as
        // localFieldId 0 to 3.
        super(bindingComponent, root, 4);
        final Object[] bindings = mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds);
        this.albumSectionIndicator = (AlbumSectionTitleIndicator) bindings[7];
        this.moreButton = (ImageButton) bindings[5];
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.contentLayout = (RelativeLayout) bindings[1];
        this.contentLayout.setTag(null);
        this.fastScroller = (VerticalRecyclerViewFastScroller) bindings[6];
        this.recyclerView = (RecyclerView) bindings[4];
        this.recyclerView.setTag(null);
        this.secondRecyclerView = (RecyclerView) bindings[2];
        this.secondRecyclerView.setTag(null);
        this.refreshLayout = (SwipeRefreshLayout) bindings[3];
        this.refreshLayout.setTag(null);
        setRootTag(root);
        // listeners
        refreshListener = new com.soldetra.soldetra.generated.callback.OnRefreshListener(this, 1);
        // Comes last because the rebind it schedules reads every view field and the refresh
        // listener.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // This assigns rather than ORs, leaving only the full-rebind bit. Every mask tested in
            // executeBindings contains 0x100, so the next pass recomputes and rebinds every value.
            mDirtyFlags = 0x100L;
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
        // Variable id 72 is the album model and 110 is the presenter. Any other id returns false,
        // which tells the caller the variable does not belong to this layout.
        if (72 == variableId) {
                setAlbumModel((FileManagerPanel) variable);
            }
        else if (110 == variableId) {
                setSelectionListener((AbstractFileManagerPresenter) variable);
            }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setAlbumModel(@Nullable FileManagerPanel AlbumModel) {
        // Slot 2 starts observing the new model, so its notifications reach onAlbumModelChanged
        // and set bit 0x4.
        updateRegistration(2, AlbumModel);
        this.albumModel = AlbumModel;
        synchronized (this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(72);
        super.requestRebind();
    }

    public void setSelectionListener(@Nullable AbstractFileManagerPresenter SelectionListener) {
        // Slot 3 observes the presenter. onSelectionChanged splits its notifications into bits 0x8
        // to 0x80.
        updateRegistration(3, SelectionListener);
        this.selectionListener = SelectionListener;
        synchronized (this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(110);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot passed to updateRegistration: 0 is the presenter's editable
        // flag, 1 the model's selectMode, 2 the model and 3 the presenter. Returning true asks for
        // a rebind.
        switch (localFieldId) {
            case 0 :
            return onLoadingChanged((ObservableBoolean) object, fieldId);
            case 1 :
            return onEmptyChanged((ObservableBoolean) object, fieldId);
            case 2 :
            return onAlbumModelChanged((FileManagerPanel) object, fieldId);
            case 3 :
            return onSelectionChanged((AbstractFileManagerPresenter) object, fieldId);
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

    private boolean onEmptyChanged(ObservableBoolean EmptyChanged, int fieldId) {
        if (fieldId == 0) {
                synchronized (this) {
                        this.mDirtyFlags |= 0x2L;
                    }
                return true;
            }
        return false;
    }

    private boolean onAlbumModelChanged(FileManagerPanel AlbumModelChanged, int fieldId) {
        if (fieldId == 0) {
                synchronized (this) {
                        this.mDirtyFlags |= 0x4L;
                    }
                return true;
            }
        return false;
    }

    private boolean onSelectionChanged(AbstractFileManagerPresenter SelectionChanged, int fieldId) {
        // fieldId 0 means the whole presenter changed, so it sets the same bit as a new presenter.
        // Each other id gets its own bit, so only the values that depend on it are reread: 2 sets
        // 0x10 (visibility), 73 sets 0x20 (crumbs), 26 sets 0x40 (items) and 32 sets 0x80 (scroll
        // state). Unknown ids return false and cause no rebind.
        if (fieldId == 0) {
                synchronized (this) {
                        this.mDirtyFlags |= 0x8L;
                    }
                return true;
            }
        else if (fieldId == 2) {
                synchronized (this) {
                        this.mDirtyFlags |= 0x10L;
                    }
                return true;
            }
        else if (fieldId == 73) {
                synchronized (this) {
                        this.mDirtyFlags |= 0x20L;
                    }
                return true;
            }
        else if (fieldId == 26) {
                synchronized (this) {
                        this.mDirtyFlags |= 0x40L;
                    }
                return true;
            }
        else if (fieldId == 32) {
                synchronized (this) {
                        this.mDirtyFlags |= 0x80L;
                    }
                return true;
            }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // Because the flags are taken and cleared under the lock, a change that arrives during
            // this pass sets fresh bits for a later pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        FileManagerPanel albumModel = this.albumModel;
        AbstractFileManagerPresenter selectionListener = this.selectionListener;
        int contentVisibility = 0;
        boolean refreshEnabled;
        if ((dirtyFlags & 0x106L) != 0) {
            ObservableBoolean selectMode;
            if (albumModel != null) {
                // read albumModel.selectMode
                selectMode = albumModel.selectMode;
            } else {
                selectMode = null;
            }
            refreshEnabled = true;
            // Re-registering slot 1 on every pass keeps the observation on the current model's
            // selectMode. With a null model, null is registered, so the old flag stops being
            // observed.
            updateRegistration(1, selectMode);
            // pull-to-refresh is disabled while in select mode
            if (selectMode != null ? selectMode.get() : false) {
                refreshEnabled = false;
            }
        } else {
            refreshEnabled = false;
        }
        boolean loading;
        List filteredList;
        ViewBindingAdapters.ScrollPosition emptyState;
        List crumbs;
        // 0x1f9 is the union of every presenter bit: full rebind, editable (0x1), the presenter
        // (0x8) and 0x10 to 0x80. Example: fieldId 73 sets 0x20. That bit passes this test and the
        // crumbs mask 0x128 but fails 0x148, so getCrumbs() is reread while getItems() is not
        // called.
        if ((dirtyFlags & 0x1f9L) != 0) {
            // read selectionListener.getItems()
            filteredList = (dirtyFlags & 0x148L) != 0 && selectionListener != null ? selectionListener.getItems() : null;
            if ((dirtyFlags & 0x109L) != 0) {
                ObservableBoolean editable;
                if (selectionListener != null) {
                    // read selectionListener.editable
                    editable = selectionListener.editable;
                } else {
                    editable = null;
                }
                // The editable flag read from slot 0 becomes the refreshing indicator applied at
                // the end of the pass.
                updateRegistration(0, editable);
                if (editable != null) {
                    loading = editable.get();
                } else {
                    loading = false;
                }
            } else {
                loading = false;
            }
            // read selectionListener.getCrumbs()
            crumbs = (dirtyFlags & 0x128L) != 0 && selectionListener != null ? selectionListener.getCrumbs() : null;
            // read selectionListener.getEmptyState()
            emptyState = (dirtyFlags & 0x188L) != 0 && selectionListener != null ? selectionListener.getEmptyState() : null;
            long visibilityFlags = dirtyFlags & 0x118L;
            if (visibilityFlags != 0) {
                boolean fileManager;
                if (selectionListener != null) {
                    // read selectionListener.isFileManager()
                    fileManager = selectionListener.isFileManager();
                } else {
                    fileManager = false;
                }
                if (visibilityFlags != 0) {
                    dirtyFlags = fileManager ? dirtyFlags | 0x400L : dirtyFlags | 0x200L;
                }
                // read selectionListener.isFileManager() ? View.GONE : View.VISIBLE
                if (fileManager) {
                    contentVisibility = 8;
                }
            }
        } else {
            loading = false;
            filteredList = null;
            emptyState = null;
            crumbs = null;
        }
        // Each view update is guarded by the same mask that computed its value. A view is
        // therefore touched only when its value was recomputed, and the null or false defaults
        // never reach a view.
        if ((dirtyFlags & 0x118L) != 0) {
                CountDownTextView.setViewVisibility(this.contentLayout, contentVisibility);
            }
        if ((dirtyFlags & 0x148L) != 0) {
                ViewBindingAdapters.setListData(recyclerView, filteredList);
            }
        if ((dirtyFlags & 0x188L) != 0) {
                ViewBindingAdapters.bindScrollPosition(recyclerView, emptyState, sectionCallback);
            }
        if ((dirtyFlags & 0x128L) != 0) {
                ViewBindingAdapters.setListData(secondRecyclerView, crumbs);
            }
        if ((dirtyFlags & 0x106L) != 0) {
                ViewBindingAdapters.setViewEnabled(refreshLayout, refreshEnabled);
            }
        if ((dirtyFlags & 0x100L) != 0) {
                // The refresh listener is a fixed object, so it is attached only on a full rebind.
                ViewBindingAdapters.setOnRefresh(refreshLayout, refreshListener);
            }
        if ((dirtyFlags & 0x109L) != 0) {
                refreshLayout.setRefreshing(loading);
            }
    }

    // pull-to-refresh callback
    @Override
    public final void _internalCallbackOnRefresh(int mSourceId) {
        // The source id is not checked, because refreshLayout is the only refresh source this
        // binding creates. With no presenter set, a pull does nothing.
        final AbstractFileManagerPresenter selectionListener = this.selectionListener;
        if ((selectionListener) != null) {
                selectionListener.reload(true);
            }
    }
}
