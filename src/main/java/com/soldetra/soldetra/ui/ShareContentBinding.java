/*
 * Binds a share screen's layout to a ShareContentProviderViewModel. The constructor takes nine
 * views from the inflated root, builds fixed click and refresh listeners, and schedules a full
 * pass. Changes arrive through setPresenter or through observers on the presenter (local slot 1)
 * and on its loading flag (slot 0). Each change sets bits in mDirtyFlags and asks for a rebind.
 * executeBindings then takes those bits and pushes only the affected values (file items,
 * breadcrumbs, scroll position, refreshing state) into the two RecyclerViews and the
 * SwipeRefreshLayout. Clicks and pull-to-refresh come back through the two _internalCallback
 * methods, which forward to the presenter when one is set.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.soldetra.soldetra.R;
import com.soldetra.soldetra.ui.widget.AppBarLayout;
import com.soldetra.soldetra.ui.widget.ViewBindingAdapters;
import com.soldetra.soldetra.ui.wirelessdisk.ShareContentProviderActivity;

import java.util.List;

/**
 * Implementing both Listener interfaces lets one binding receive the callbacks of every listener
 * wrapper it creates, told apart by the sourceId each wrapper was built with.
 */
public class ShareContentBinding extends ViewDataBinding implements com.soldetra.soldetra.generated.callback.OnClickListener.Listener, com.soldetra.soldetra.generated.callback.OnRefreshListener.Listener {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    @NonNull
    public final LinearLayout groupBottom;
    @NonNull
    public final LinearLayout sendButton;
    @NonNull
    public final LinearLayout cancelButton;
    @NonNull
    public final RelativeLayout rootLayout;
    @NonNull
    private final AppBarLayout appBar;
    @NonNull
    private final LinearLayout contentLayout;
    @NonNull
    public final RecyclerView recyclerView;
    @NonNull
    public final RecyclerView deviceList;
    @NonNull
    public final SwipeRefreshLayout swipeRefresh;
    @Nullable
    private final View.OnClickListener sendClickListener;
    @Nullable
    private final View.OnClickListener cancelClickListener;
    @NonNull
    private final android.databinding.InverseBindingListener listCallback;
    @Nullable
    private final SwipeRefreshLayout.OnRefreshListener refreshListener;
    @Nullable
    private final View.OnClickListener backClickListener;
    /**
     * Null until setPresenter is called, and every read of it below checks for null before use.
     */
    @Nullable
    private ShareContentProviderActivity.ShareContentProviderViewModel presenter;
    // Bit flags marking which bindings must be re-evaluated on the next pass
    private long mDirtyFlags;

    static {
        sViewsWithIds.put(R.id.group_bottom, 8);
    }

    public ShareContentBinding(@NonNull android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The 2 is the number of observable slots this binding watches: slot 0 for the loading
        // flag and slot 1 for the presenter, matching the cases in onFieldChange.
        super(bindingComponent, root, 2);
        // Write half of the two-way scroll binding: when the adapter reports that recyclerView's
        // position changed, the current position is read back and stored with setViewState, while
        // getViewState in executeBindings is the read half. Nothing is stored while no presenter
        // is set.
        this.listCallback = new android.databinding.InverseBindingListener() {
            @Override
            public void onChange() {
                ViewBindingAdapters.ScrollPosition innerBindingScrollPosition1 = ViewBindingAdapters.getScrollPosition(ShareContentBinding.this.recyclerView);
                ShareContentProviderActivity.ShareContentProviderViewModel innerPresenter1 = ShareContentBinding.this.presenter;
                if (innerPresenter1 != null) {
                    innerPresenter1.setViewState(innerBindingScrollPosition1);
                }

            }
        };
        // Every bit is set while the fields are filled in; invalidateAll at the end of the
        // constructor replaces this with the single bit 32.
        this.mDirtyFlags = -1L;
        Object[] bindings = mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds);
        this.rootLayout = (RelativeLayout)bindings[0];
        // Clears the tag mapBindings used to find this view. Each bound view below gets the same
        // treatment, but groupBottom does not, since it was found by id.
        this.rootLayout.setTag((Object)null);
        this.groupBottom = (LinearLayout)bindings[8];
        this.sendButton = (LinearLayout)bindings[6];
        this.sendButton.setTag((Object)null);
        this.cancelButton = (LinearLayout)bindings[7];
        this.cancelButton.setTag((Object)null);
        this.appBar = (AppBarLayout)bindings[1];
        this.appBar.setTag((Object)null);
        this.contentLayout = (LinearLayout)bindings[2];
        this.contentLayout.setTag((Object)null);
        this.recyclerView = (RecyclerView)bindings[5];
        this.recyclerView.setTag((Object)null);
        this.deviceList = (RecyclerView)bindings[3];
        this.deviceList.setTag((Object)null);
        this.swipeRefresh = (SwipeRefreshLayout)bindings[4];
        this.swipeRefresh.setTag((Object)null);
        // Attaches this binding to the root view so it can be looked up again from that view.
        this.setRootTag(root);
        // These ids are the sourceId values that _internalCallbackOnClick switches on, so
        // changing one means changing its case there.
        this.sendClickListener = new com.soldetra.soldetra.generated.callback.OnClickListener(this, 3);
        this.cancelClickListener = new com.soldetra.soldetra.generated.callback.OnClickListener(this, 4);
        this.backClickListener = new com.soldetra.soldetra.generated.callback.OnClickListener(this, 1);
        this.refreshListener = new com.soldetra.soldetra.generated.callback.OnRefreshListener(this, 2);
        // Schedules the first pass, which also installs the listeners built just above.
        this.invalidateAll();
    }

    /**
     * Assigns 32 rather than OR-ing it in. That is enough, because every mask tested in
     * executeBindings includes 32, so a full pass recomputes everything.
     */
    public void invalidateAll() {
        synchronized(this) {
            this.mDirtyFlags = 32L;
        }

        this.requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // True while any change is waiting for the next executeBindings pass.
            return this.mDirtyFlags != 0L;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // Variable id 110 is the only variable this binding accepts; any other id returns false so
        // the caller can tell the variable was not set.
        if (110 == variableId) {
            this.setPresenter((ShareContentProviderActivity.ShareContentProviderViewModel)variable);
        } else {
            variableSet = false;
        }

        return variableSet;
    }

    public void setPresenter(@Nullable ShareContentProviderActivity.ShareContentProviderViewModel Presenter) {
        // Moves the slot-1 observer from the old presenter to the new one, or drops it when null,
        // so later field changes of the new presenter reach onChangePresenter.
        this.updateRegistration(1, Presenter);
        this.presenter = Presenter;
        synchronized(this) {
            this.mDirtyFlags |= 2L;
        }

        this.notifyPropertyChanged(110);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Routes an observed change by the slot it was registered under; returning true tells the
        // base class a bit was set and a rebind is needed.
        switch(localFieldId) {
            case 0:
                return this.onChangeLoading((ObservableBoolean)object, fieldId);
            case 1:
                return this.onChangePresenter((ShareContentProviderActivity.ShareContentProviderViewModel)object, fieldId);
            default:
                return false;
        }
    }

    private boolean onChangeLoading(ObservableBoolean loading, int fieldId) {
        // Any field id other than 0 is ignored, so only a change reported with id 0 marks bit 1
        // and refreshes the spinner state.
        if (fieldId == 0) {
            synchronized(this) {
                this.mDirtyFlags |= 1L;
                return true;
            }
        } else {
            return false;
        }
    }

    private boolean onChangePresenter(ShareContentProviderActivity.ShareContentProviderViewModel Presenter, int fieldId) {
        // Each field id sets its own bit: 0 sets 2, 73 sets 4, 26 sets 8, 32 sets 16. For example,
        // a change with id 26 sets bit 8, which appears only in mask 42, so only the file list is
        // reloaded.
        if (fieldId == 0) {
            synchronized(this) {
                this.mDirtyFlags |= 2L;
                return true;
            }
        } else if (fieldId == 73) {
            synchronized(this) {
                this.mDirtyFlags |= 4L;
                return true;
            }
        } else if (fieldId == 26) {
            synchronized(this) {
                this.mDirtyFlags |= 8L;
                return true;
            }
        } else if (fieldId == 32) {
            synchronized(this) {
                this.mDirtyFlags |= 16L;
                return true;
            }
        } else {
            return false;
        }
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0L;
        boolean androidDatabindingViewDataBindingSafeUnboxLoadingGet = false;
        synchronized(this) {
            // The flags are copied and cleared under the lock, so bits set by another thread
            // during this pass survive for the next one instead of being lost.
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }

        ShareContentProviderActivity.ShareContentProviderViewModel innerPresenter = this.presenter;
        List breadcrumbsPresenterGetBreadcrumbsModelFileModel = null;
        List breadcrumbsModelFileModel = null;
        ViewBindingAdapters.ScrollPosition innerBindingScrollPosition = null;
        // 63 is 1|2|4|8|16|32, so values are fetched whenever any bit is set.
        if ((dirtyFlags & 63L) != 0L) {
            // Mask 42 is 2+8+32: presenter swapped, field 26 changed, or a full pass. With no
            // presenter the list stays null.
            if ((dirtyFlags & 42L) != 0L && innerPresenter != null) {
                breadcrumbsPresenterGetBreadcrumbsModelFileModel = innerPresenter.getFileItems();
            }

            // Mask 35 is 1+2+32. The observer is re-registered on each such pass so slot 0 always
            // follows the current presenter's loading object; when it is null the registration is
            // dropped and the value stays false, stopping the spinner.
            if ((dirtyFlags & 35L) != 0L) {
                ObservableBoolean androidDatabindingViewDataBindingSafeUnboxLoading = innerPresenter != null ? innerPresenter.loading : null;
                this.updateRegistration(0, androidDatabindingViewDataBindingSafeUnboxLoading);
                if (androidDatabindingViewDataBindingSafeUnboxLoading != null) {
                    androidDatabindingViewDataBindingSafeUnboxLoadingGet = androidDatabindingViewDataBindingSafeUnboxLoading.get();
                }
            }

            // Mask 38 is 2+4+32: presenter swapped, field 73 changed, or a full pass.
            if ((dirtyFlags & 38L) != 0L && innerPresenter != null) {
                breadcrumbsModelFileModel = innerPresenter.getBreadcrumbs();
            }

            // Mask 50 is 2+16+32: presenter swapped, field 32 changed, or a full pass.
            if ((dirtyFlags & 50L) != 0L && innerPresenter != null) {
                innerBindingScrollPosition = innerPresenter.getViewState();
            }
        }

        // The listener objects are final and never replaced, so they are attached only on a full
        // pass.
        if ((dirtyFlags & 32L) != 0L) {
            this.sendButton.setOnClickListener(this.sendClickListener);
            this.cancelButton.setOnClickListener(this.cancelClickListener);
            this.appBar.setOnClickBack(this.backClickListener);
            ViewBindingAdapters.setOnRefresh(this.swipeRefresh, this.refreshListener);
        }

        if ((dirtyFlags & 42L) != 0L) {
            // recyclerView shows getFileItems, while deviceList below shows getBreadcrumbs.
            ViewBindingAdapters.setListData(this.recyclerView, breadcrumbsPresenterGetBreadcrumbsModelFileModel);
        }

        if ((dirtyFlags & 50L) != 0L) {
            // listCallback lets the adapter report scrolling back, which feeds setViewState.
            ViewBindingAdapters.bindScrollPosition(this.recyclerView, innerBindingScrollPosition, this.listCallback);
        }

        if ((dirtyFlags & 38L) != 0L) {
            ViewBindingAdapters.setListData(this.deviceList, breadcrumbsModelFileModel);
        }

        if ((dirtyFlags & 35L) != 0L) {
            this.swipeRefresh.setRefreshing(androidDatabindingViewDataBindingSafeUnboxLoadingGet);
        }

    }

    @Override
    public final void _internalCallbackOnClick(int sourceId, View callbackArg_0) {
        ShareContentProviderActivity.ShareContentProviderViewModel presenterVar;
        boolean innerPresenterCast;
        switch(sourceId) {
            case 1:
                innerPresenterCast= false;
                presenterVar = this.presenter;
                innerPresenterCast= presenterVar != null;
                if (innerPresenterCast) {
                    presenterVar.cancelSelection();
                }
                break;
            case 3:
                innerPresenterCast= false;
                presenterVar = this.presenter;
                innerPresenterCast= presenterVar != null;
                if (innerPresenterCast) {
                    presenterVar.cancelSelection();
                }
                break;
            case 4:
                innerPresenterCast= false;
                presenterVar = this.presenter;
                innerPresenterCast= presenterVar != null;
                if (innerPresenterCast) {
                    presenterVar.confirmSelection();
                }
        }

    }

    @Override
    public final void _internalCallbackOnRefresh(int sourceId) {
        boolean innerPresenterCast = false;
        ShareContentProviderActivity.ShareContentProviderViewModel presenter = this.presenter;
        innerPresenterCast = presenter != null;
        if (innerPresenterCast) {
            presenter.loadFiles(true);
        }

    }
}
