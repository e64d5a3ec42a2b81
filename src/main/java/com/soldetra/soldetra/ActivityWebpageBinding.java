/*
 * Binds the webpage screen's views to a WebpageActivity and a WebpageViewModel, which are held in
 * two variables. Setters and view-model change notifications OR bits into mDirtyFlags and request
 * a rebind. executeBindings then takes those bits and clears them under the lock, and updates only
 * what they touch: the title goes to the app bar and the loading state goes to the swipe-refresh
 * spinner. The constructor builds two callback listeners. Back clicks go to the activity's
 * onBackPressed, and a pull-to-refresh goes to the view model's reloadPage with the web view.
 */
package com.soldetra.soldetra;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.SparseIntArray;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.soldetra.soldetra.ui.webpage.WebpageActivity;
import com.soldetra.soldetra.ui.webpage.WebpageViewModel;
import com.soldetra.soldetra.ui.widget.AppBarLayout;
import com.soldetra.soldetra.ui.widget.ViewBindingAdapters;

public class ActivityWebpageBinding extends ViewDataBinding implements com.soldetra.soldetra.generated.callback.OnClickListener.Listener, com.soldetra.soldetra.generated.callback.OnRefreshListener.Listener {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.wv_main, 3);
    }
    // views
    @NonNull
    private final LinearLayout rootLayout;
    @NonNull
    private final AppBarLayout appBar;
    @Nullable
    private final SwipeRefreshLayout.OnRefreshListener refreshListener;
    @Nullable
    private final android.view.View.OnClickListener backListener;
    @Nullable
    private WebpageActivity activity;
    @Nullable
    private WebpageViewModel viewModel;
    /**
     * Pending work as bits: 0x01 view model replaced or fully changed, 0x02 activity set, 0x04
     * title, 0x08 loading, 0x10 full rebind; every read and write is under synchronized(this), and
     * the -1 start value is overwritten by invalidateAll in the constructor.
     */
    private long mDirtyFlags = -1L;
    @NonNull
    public final SwipeRefreshLayout refreshLayout;
    @NonNull
    public final WebView webView;

    public ActivityWebpageBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // The 1 reserves one observable slot, which setViewModel fills with the view model.
        super(bindingComponent, root, 1);
        final Object[] objs = mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds);
        this.rootLayout = (LinearLayout) objs[0];
        this.rootLayout.setTag(null);
        this.appBar = (AppBarLayout) objs[1];
        this.appBar.setTag(null);
        this.refreshLayout = (SwipeRefreshLayout) objs[2];
        this.refreshLayout.setTag(null);
        // The web view came from sViewsWithIds by id, so unlike the tagged views above it has no
        // tag to clear.
        this.webView = (WebView) objs[3];
        setRootTag(root);
        // listeners
        refreshListener = new com.soldetra.soldetra.generated.callback.OnRefreshListener(this, 2);
        backListener = new com.soldetra.soldetra.generated.callback.OnClickListener(this, 1);
        // Runs after both listeners exist because the first executeBindings attaches them under
        // bit 0x10.
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            // Assigns rather than ORs: 0x10 is inside every mask executeBindings tests (0x1d,
            // 0x15, 0x19, 0x10), so this one bit makes it re-read title and loading and reattach
            // the listeners.
            mDirtyFlags = 0x10L;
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
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // Any other id returns false, telling the caller this binding has no such variable.
        if (1 == variableId) {
            setActivity((WebpageActivity) variable);
        } else if (110 == variableId) {
            setViewModel((WebpageViewModel) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }


    public void setActivity(@Nullable WebpageActivity Activity) {
        this.activity = Activity;
        synchronized (this) {
            mDirtyFlags |= 0x02L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    public void setViewModel(@Nullable WebpageViewModel ViewModel) {
        // Slot 0 observes the view model, so its property changes arrive in onFieldChange with
        // localFieldId 0.
        updateRegistration(0, ViewModel);
        this.viewModel = ViewModel;
        synchronized (this) {
            mDirtyFlags |= 0x01L;
        }
        notifyPropertyChanged(110);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeViewModel((WebpageViewModel) object, fieldId);
            default:
                return false;
        }
    }

    /**
     * fieldId 0 marks the whole view model dirty (0x01, inside both the title and loading masks);
     * unrecognised ids return false and set no bit.
     */
    private boolean onChangeViewModel(WebpageViewModel ViewModel, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x01L;
            }
            return true;
        }
        else if (fieldId == 102) {
            // the title of the view model changed
            synchronized (this) {
                mDirtyFlags |= 0x04L;
            }
            return true;
        }
        else if (fieldId == 51) {
            // the loading state of the view model changed
            synchronized (this) {
                mDirtyFlags |= 0x08L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // Taking and zeroing the flags under the lock means bits set while this pass runs are kept
        // for the next pass.
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String viewModelTitle = null;
        com.soldetra.soldetra.ui.webpage.WebpageActivity activity = this.activity;
        boolean viewModelLoading = false;
        com.soldetra.soldetra.ui.webpage.WebpageViewModel viewModel = this.viewModel;

        // Example: after only a title change the flags are 0x04; 0x1d & 0x04 and 0x15 & 0x04 are
        // non-zero so the title is read, but 0x19 & 0x04 is zero, so loading is neither read nor
        // pushed to the spinner. With a null view model the title stays null and loading false.
        if ((0x1dL & dirtyFlags) != 0) {
            if ((dirtyFlags & 0x15L) != 0 && viewModel != null) {
                // read viewModel.title
                viewModelTitle = viewModel.getTitle();
            }
            if ((dirtyFlags & 0x19L) != 0 && viewModel != null) {
                // read viewModel.loading
                viewModelLoading = viewModel.isLoading();
            }
        }

        // Only a full rebind reattaches the listeners, as they are final and fixed at
        // construction.
        if ((0x10L & dirtyFlags) != 0) {
            this.appBar.setOnClickBack(backListener);
            ViewBindingAdapters.setOnRefresh(this.refreshLayout, refreshListener);
        }
        if ((0x15L & dirtyFlags) != 0) {
            AppBarLayout.AppBarTitleHelper.setTitle(this.appBar, viewModelTitle);
        }
        if ((0x19L & dirtyFlags) != 0) {
            this.refreshLayout.setRefreshing(viewModelLoading);
        }
    }

    @Override
    public final void _internalCallbackOnRefresh(int callbackArg_0) {
        com.soldetra.soldetra.ui.webpage.WebpageViewModel viewModel = this.viewModel;
        // A refresh gesture while no view model is set is ignored.
        if (viewModel != null) {
            viewModel.reloadPage(webView);
        }
    }

    @Override
    public final void _internalCallbackOnClick(int sourceId, android.view.View callbackArg_0) {
        com.soldetra.soldetra.ui.webpage.WebpageActivity activity = this.activity;
        // Back clicks reach the activity only after setActivity has supplied a non-null one.
        if (activity != null) {
            activity.onBackPressed();
        }
    }
}
