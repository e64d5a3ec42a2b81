/*
 * Connects the fragment_me layout to a MorePageViewModel. It looks up the layout's views once,
 * pushes six observable values from the view model into them, and routes eleven click listeners
 * back to view model methods. A change reaches onFieldChange, which sets a bit in mDirtyFlags and
 * asks for a rebind; executeBindings later takes and clears those bits and refreshes only the
 * views whose bits are set. Each observable is registered again every time its value is re-read,
 * so after setViewModel swaps the view model, change listening moves to the new object's fields.
 * Clicks reach _internalCallbackOnClick by listener id and are dropped while no view model is set.
 */
package com.soldetra.soldetra.binding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ObservableBoolean;
import android.databinding.ObservableInt;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.soldetra.soldetra.R;
import com.soldetra.soldetra.ui.widget.CountDownTextView;

/**
 * Dirty bits are 0x1 showArrow, 0x2 unreadCount, 0x4 subtitleText, 0x8 loginStatus, 0x10
 * versionCode, 0x20 titleText, 0x40 view model replaced or changed as a whole, and 0x80 full
 * rebind. Each value's mask adds 0xc0 to its own bit, so a new view model or a full rebind
 * refreshes every value; for example, showArrow uses 0xc1.
 */
@SuppressWarnings("unchecked")
public class MeFragmentBinding extends ViewDataBinding implements com.soldetra.soldetra.generated.callback.OnClickListener.Listener {

    /**
     * There are no included layouts, so mapBindings has nothing to expand.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;

    /**
     * Views without binding expressions are found by id rather than by binding tag; each value is
     * that view's slot in the bindings array.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();

    static {
        // Slots 17 and 18 are the last two of the 19 mapped in the constructor; these views carry
        // no binding tag, so their tags are never cleared.
        sViewsWithIds.put(R.id.banner_container, 17);
        sViewsWithIds.put(R.id.view_ad_banner, 18);
    }

    // views
    @NonNull
    public final FrameLayout adContainer;

    @NonNull
    public final ImageView iconLeft;
    @NonNull
    public final ImageView iconRight;
    @NonNull
    public final ImageView arrowImage;
    @NonNull
    private final RelativeLayout rootLayout;

    @NonNull
    private final LinearLayout headerLayout;

    @NonNull
    private final TextView accountText;

    @NonNull
    private final TextView loginText;

    @NonNull
    private final TextView feedbackText;

    @NonNull
    private final TextView aboutText;

    @NonNull
    private final TextView checkUpdateText;

    @NonNull
    private final LinearLayout logoutLayout;

    @NonNull
    private final FrameLayout vipContainer;

    @NonNull
    public final LinearLayout shareLayout;

    @NonNull
    public final TextView titleText;

    @NonNull
    public final TextView subtitleText;

    @NonNull
    public final ProgressBar progressBar;

    @NonNull
    public final TextView moreText;

    @NonNull
    public final AdView adView;

    // variables
    @Nullable
    private com.soldetra.soldetra.ui.more.settings.MorePageViewModel viewModel;

    // bit set of bindings waiting to be re-run
    private long mDirtyFlags = -1L;

    // listeners
    @Nullable
    private final android.view.View.OnClickListener feedbackClickListener;

    @Nullable
    private final android.view.View.OnClickListener aboutClickListener;

    @Nullable
    private final android.view.View.OnClickListener iconLeftClickListener;

    @Nullable
    private final android.view.View.OnClickListener vipClickListener;

    @Nullable
    private final android.view.View.OnClickListener loginClickListener;

    @Nullable
    private final android.view.View.OnClickListener accountClickListener;

    @Nullable
    private final android.view.View.OnClickListener shareClickListener;

    @Nullable
    private final android.view.View.OnClickListener iconRightClickListener;

    @Nullable
    private final android.view.View.OnClickListener logoutClickListener;

    @Nullable
    private final android.view.View.OnClickListener checkUpdateClickListener;

    @Nullable
    private final android.view.View.OnClickListener moreClickListener;

    /**
     * Receives the already inflated root; the inflate methods below obtain instances through
     * DataBindingUtil.
     */
    public MeFragmentBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // 7 is the number of observable slots, 0 to 6, matching the slot ids given to
        // updateRegistration and handled in onFieldChange.
        super(bindingComponent, root, 7);
        // Returns 19 views indexed by slot: tagged views fill 0 to 16 and the two id-only views
        // fill 17 and 18.
        final Object[] bindings = mapBindings(bindingComponent, root, 19, sIncludes, sViewsWithIds);
        this.adContainer = (FrameLayout) bindings[17];
        this.iconLeft = (ImageView) bindings[3];
        // Clearing the binding tag after lookup leaves the view's tag free for other use; the same
        // step follows every tagged view below.
        this.iconLeft.setTag(null);
        this.iconRight = (ImageView) bindings[2];
        this.iconRight.setTag(null);
        this.arrowImage = (ImageView) bindings[16];
        this.arrowImage.setTag(null);
        this.rootLayout = (RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.headerLayout = (LinearLayout) bindings[1];
        this.headerLayout.setTag(null);
        this.accountText = (TextView) bindings[10];
        this.accountText.setTag(null);
        this.loginText = (TextView) bindings[11];
        this.loginText.setTag(null);
        this.feedbackText = (TextView) bindings[12];
        this.feedbackText.setTag(null);
        this.aboutText = (TextView) bindings[13];
        this.aboutText.setTag(null);
        this.checkUpdateText = (TextView) bindings[14];
        this.checkUpdateText.setTag(null);
        this.logoutLayout = (LinearLayout) bindings[8];
        this.logoutLayout.setTag(null);
        this.vipContainer = (FrameLayout) bindings[9];
        this.vipContainer.setTag(null);
        this.shareLayout = (LinearLayout) bindings[4];
        this.shareLayout.setTag(null);
        this.titleText = (TextView) bindings[5];
        this.titleText.setTag(null);
        this.subtitleText = (TextView) bindings[7];
        this.subtitleText.setTag(null);
        this.progressBar = (ProgressBar) bindings[6];
        this.progressBar.setTag(null);
        this.moreText = (TextView) bindings[15];
        this.moreText.setTag(null);
        this.adView = (AdView) bindings[18];
        // Stores this binding on the root view so it can be fetched back from that view.
        setRootTag(root);
        // listeners
        this.feedbackClickListener = new com.soldetra.soldetra.generated.callback.OnClickListener(this, 8);
        // Each listener is a generated callback holding an id from 1 to 11; on a click it calls
        // _internalCallbackOnClick with that id, which picks the view model method.
        this.aboutClickListener = new com.soldetra.soldetra.generated.callback.OnClickListener(this, 9);
        this.iconLeftClickListener = new com.soldetra.soldetra.generated.callback.OnClickListener(this, 2);
        this.vipClickListener = new com.soldetra.soldetra.generated.callback.OnClickListener(this, 5);
        this.loginClickListener = new com.soldetra.soldetra.generated.callback.OnClickListener(this, 7);
        this.accountClickListener = new com.soldetra.soldetra.generated.callback.OnClickListener(this, 6);
        this.shareClickListener = new com.soldetra.soldetra.generated.callback.OnClickListener(this, 3);
        this.iconRightClickListener = new com.soldetra.soldetra.generated.callback.OnClickListener(this, 1);
        this.logoutClickListener = new com.soldetra.soldetra.generated.callback.OnClickListener(this, 4);
        this.checkUpdateClickListener = new com.soldetra.soldetra.generated.callback.OnClickListener(this, 10);
        this.moreClickListener = new com.soldetra.soldetra.generated.callback.OnClickListener(this, 11);
        // Schedules the first full bind; without it the views would keep their layout values and
        // no listener would be attached.
        invalidateAll();
    }

    /**
     * Replaces all pending bits with 0x80 instead of OR-ing; every value mask contains 0x80, so
     * this one bit still refreshes every view and re-attaches the listeners.
     */
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x80L;
        }
        // Asks the framework to run executeBindings later rather than binding right away.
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
        if (52 == variableId) {
            setViewModel((com.soldetra.soldetra.ui.more.settings.MorePageViewModel) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    /**
     * Null is accepted too; after that, every value falls back to false, 0 or null on the next
     * bind, and clicks are ignored.
     */
    public void setViewModel(@Nullable com.soldetra.soldetra.ui.more.settings.MorePageViewModel viewModel) {
        // Slot 6 watches the view model object itself, so its change notifications with field id 0
        // set 0x40 through onChangeViewModel; passing a different object moves the registration
        // off the old one.
        updateRegistration(6, viewModel);
        this.viewModel = viewModel;
        synchronized (this) {
            mDirtyFlags |= 0x40L;
        }
        // Tells observers of this binding that variable 52 changed, then requests the rebind.
        notifyPropertyChanged(52);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                return onChangeViewModelShowArrow((ObservableBoolean) object, fieldId);
            case 1:
                return onChangeViewModelProgressMax((ObservableInt) object, fieldId);
            case 2:
                return onChangeViewModelSubtitle((android.databinding.ObservableField) object, fieldId);
            case 3:
                return onChangeViewModelOnline((ObservableBoolean) object, fieldId);
            case 4:
                return onChangeViewModelProgress((ObservableInt) object, fieldId);
            case 5:
                return onChangeViewModelTitle((android.databinding.ObservableField) object, fieldId);
            case 6:
                return onChangeViewModel((com.soldetra.soldetra.ui.more.settings.MorePageViewModel) object, fieldId);
        }
        return false;
    }

    /**
     * Only field id 0 counts as a change of the whole value and returns true; any other field id
     * is ignored. The handlers below follow the same pattern, each with its own bit.
     */
    private boolean onChangeViewModelShowArrow(ObservableBoolean ViewModelShowArrow, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized (this) {
                    mDirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Slot 1 is viewModel.unreadCount, which drives the progress bar's maximum.
     */
    private boolean onChangeViewModelProgressMax(ObservableInt ViewModelProgressMax, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized (this) {
                    mDirtyFlags |= 0x2L;
                }
                return true;
            }
        }
        return false;
    }

    private boolean onChangeViewModelSubtitle(android.databinding.ObservableField<String> ViewModelSubtitle, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized (this) {
                    mDirtyFlags |= 0x4L;
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Slot 3 is viewModel.loginStatus.
     */
    private boolean onChangeViewModelOnline(ObservableBoolean ViewModelOnline, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized (this) {
                    mDirtyFlags |= 0x8L;
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Slot 4 is viewModel.versionCode, which drives the progress bar's position.
     */
    private boolean onChangeViewModelProgress(ObservableInt ViewModelProgress, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized (this) {
                    mDirtyFlags |= 0x10L;
                }
                return true;
            }
        }
        return false;
    }

    private boolean onChangeViewModelTitle(android.databinding.ObservableField<String> ViewModelTitle, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized (this) {
                    mDirtyFlags |= 0x20L;
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Field id 0 on the view model sets 0x40, which makes executeBindings re-read every value.
     */
    private boolean onChangeViewModel(com.soldetra.soldetra.ui.more.settings.MorePageViewModel ViewModel, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized (this) {
                    mDirtyFlags |= 0x40L;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Taking and clearing the bits under the lock means a change arriving during this pass
        // sets fresh bits and triggers another pass instead of being lost.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        android.graphics.drawable.Drawable moreTextJavaLangObjectNullMoreText = null;
        int showArrowViewVISIBLEViewGONE = 0;
        int onlineViewVISIBLEViewGONE = 0;
        int onlineViewGONEViewVISIBLE = 0;
        // Read once into a local, so the whole pass works on one view model.
        com.soldetra.soldetra.ui.more.settings.MorePageViewModel viewModel = this.viewModel;
        boolean viewModelShowArrow = false;
        ObservableBoolean viewModelShowArrow_1 = null;
        int viewModelUnreadCountGet = 0;
        ObservableInt viewModelUnreadCount = null;
        java.lang.String viewModelSubtitleTextGet = null;
        android.databinding.ObservableField<String> viewModelSubtitleText_1 = null;
        boolean viewModelOnlineGet = false;
        ObservableBoolean viewModelOnline_1 = null;
        int viewModelProgressGet = 0;
        ObservableInt viewModelProgress = null;
        java.lang.String viewModelTitleTextGet = null;
        android.databinding.ObservableField<String> viewModelTitleText = null;

        // 0xff covers all eight bits; when none is set, no observable is read.
        if ((dirtyFlags & 0xffL) != 0) {
            // showArrow is read when its own bit, a new view model or a full rebind is pending.
            if ((dirtyFlags & 0xc1L) != 0) {
                if (viewModel != null) {
                    // read viewModel.showArrow
                    viewModelShowArrow_1 = viewModel.showArrow;
                }
                // Registers slot 0 again with the current observable, or with null when there is
                // no view model, so the slot follows the field now in use.
                updateRegistration(0, viewModelShowArrow_1);

                // A missing view model or field leaves the value false, which hides the arrow and
                // shows the right drawable on moreText.
                if (viewModelShowArrow_1 != null) {
                    // read viewModel.showArrow.get()
                    viewModelShowArrow = viewModelShowArrow_1.get();
                }
                if ((dirtyFlags & 0xc1L) != 0) {
                    if (viewModelShowArrow) {
                        dirtyFlags |= 0x2000L;
                        dirtyFlags |= 0x8000L;
                    } else {
                        dirtyFlags |= 0x1000L;
                        dirtyFlags |= 0x4000L;
                    }
                }
                // read viewModel.showArrow.get() ? android.view.View.VISIBLE : android.view.View.GONE
                showArrowViewVISIBLEViewGONE = ((viewModelShowArrow) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
                // read viewModel.showArrow.get() ? null : @drawable/icon_me_right_more_small
                moreTextJavaLangObjectNullMoreText = ((viewModelShowArrow) ? (null) : (getDrawableFromResource(moreText, R.drawable.icon_me_right_more_small)));
            }
            // unreadCount becomes the progress bar maximum; with no view model it stays 0.
            if ((dirtyFlags & 0xc2L) != 0) {
                if (viewModel != null) {
                    // read viewModel.unreadCount
                    viewModelUnreadCount = viewModel.unreadCount;
                }
                updateRegistration(1, viewModelUnreadCount);

                if (viewModelUnreadCount != null) {
                    // read viewModel.unreadCount.get()
                    viewModelUnreadCountGet = viewModelUnreadCount.get();
                }
            }
            // subtitleText may yield null, which is passed to the text view unchanged.
            if ((dirtyFlags & 0xc4L) != 0) {
                if (viewModel != null) {
                    // read viewModel.subtitleText
                    viewModelSubtitleText_1 = viewModel.subtitleText;
                }
                updateRegistration(2, viewModelSubtitleText_1);

                if (viewModelSubtitleText_1 != null) {
                    // read viewModel.subtitleText.get()
                    viewModelSubtitleTextGet = viewModelSubtitleText_1.get();
                }
            }
            // loginStatus gives two opposite visibilities: true shows logoutLayout and hides
            // vipContainer, false does the reverse, so exactly one of the two is visible.
            if ((dirtyFlags & 0xc8L) != 0) {
                if (viewModel != null) {
                    // read viewModel.loginStatus
                    viewModelOnline_1 = viewModel.loginStatus;
                }
                updateRegistration(3, viewModelOnline_1);

                if (viewModelOnline_1 != null) {
                    // read viewModel.loginStatus.get()
                    viewModelOnlineGet = viewModelOnline_1.get();
                }
                if ((dirtyFlags & 0xc8L) != 0) {
                    if (viewModelOnlineGet) {
                        dirtyFlags |= 0x200L;
                        dirtyFlags |= 0x800L;
                    } else {
                        dirtyFlags |= 0x100L;
                        dirtyFlags |= 0x400L;
                    }
                }
                // read (viewModel.loginStatus.get()) ? android.view.View.GONE : android.view.View.VISIBLE
                onlineViewGONEViewVISIBLE = ((viewModelOnlineGet) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
                // read (viewModel.loginStatus.get()) ? android.view.View.VISIBLE : android.view.View.GONE
                onlineViewVISIBLEViewGONE = ((viewModelOnlineGet) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
            }
            // versionCode becomes the progress bar position; with no view model it stays 0.
            if ((dirtyFlags & 0xd0L) != 0) {
                if (viewModel != null) {
                    // read viewModel.versionCode
                    viewModelProgress = viewModel.versionCode;
                }
                updateRegistration(4, viewModelProgress);

                if (viewModelProgress != null) {
                    // read viewModel.versionCode.get()
                    viewModelProgressGet = viewModelProgress.get();
                }
            }
            // titleText may also yield null.
            if ((dirtyFlags & 0xe0L) != 0) {
                if (viewModel != null) {
                    // read viewModel.titleText
                    viewModelTitleText = viewModel.titleText;
                }
                updateRegistration(5, viewModelTitleText);

                if (viewModelTitleText != null) {
                    // read viewModel.titleText.get()
                    viewModelTitleTextGet = viewModelTitleText.get();
                }
            }
        }

        // Listeners are attached only on a full rebind (0x80). They are final and point back to
        // this binding, so a new view model needs no re-attach: each click reads the current view
        // model.
        if ((dirtyFlags & 0x80L) != 0) {

            this.iconLeft.setOnClickListener(this.iconLeftClickListener);
            this.iconRight.setOnClickListener(this.iconRightClickListener);
            this.accountText.setOnClickListener(this.accountClickListener);
            this.loginText.setOnClickListener(this.loginClickListener);
            this.feedbackText.setOnClickListener(this.feedbackClickListener);
            this.aboutText.setOnClickListener(this.aboutClickListener);
            this.checkUpdateText.setOnClickListener(this.checkUpdateClickListener);
            this.logoutLayout.setOnClickListener(this.logoutClickListener);
            this.vipContainer.setOnClickListener(this.vipClickListener);
            this.shareLayout.setOnClickListener(this.shareClickListener);
            this.moreText.setOnClickListener(this.moreClickListener);
        }
        // arrowImage and the right drawable of moreText exclude each other: true shows the arrow
        // and removes the drawable, false hides the arrow and shows icon_me_right_more_small.
        if ((dirtyFlags & 0xc1L) != 0) {

            CountDownTextView.setViewVisibility(this.arrowImage, showArrowViewVISIBLEViewGONE);
            android.databinding.adapters.TextViewBindingAdapter.setDrawableRight(this.moreText, moreTextJavaLangObjectNullMoreText);
        }
        // Both visibilities are applied through CountDownTextView.setViewVisibility, as for the
        // arrow above.
        if ((dirtyFlags & 0xc8L) != 0) {
            CountDownTextView.setViewVisibility(this.logoutLayout, onlineViewVISIBLEViewGONE);
            CountDownTextView.setViewVisibility(this.vipContainer, onlineViewGONEViewVISIBLE);
        }
        if ((dirtyFlags & 0xe0L) != 0) {
            android.databinding.adapters.TextViewBindingAdapter.setText(this.titleText, viewModelTitleTextGet);
        }
        if ((dirtyFlags & 0xc4L) != 0) {
            android.databinding.adapters.TextViewBindingAdapter.setText(this.subtitleText, viewModelSubtitleTextGet);
        }
        // The maximum is written before the progress because ProgressBar clamps progress to its
        // maximum. With an old max of 0, a new progress of 5 and a new max of 10, setting the
        // progress first would store 0.
        if ((dirtyFlags & 0xc2L) != 0) {
            this.progressBar.setMax(viewModelUnreadCountGet);
        }
        // Runs after setMax whenever both masks are hit, for example on 0x40 or 0x80.
        if ((dirtyFlags & 0xd0L) != 0) {
            this.progressBar.setProgress(viewModelProgressGet);
        }
    }

    // Listener Stub Implementations
    @Override
    public final void _internalCallbackOnClick(int _id, android.view.View _value) {
        // Dispatches by listener id; each case reads the current view model and does nothing when
        // it is null.
        switch (_id) {
            // Id 1 is iconRight.
            case 1: {
                // viewModel
                com.soldetra.soldetra.ui.more.settings.MorePageViewModel viewModel = this.viewModel;
                // viewModel != null
                final boolean viewModelOnClickRight = (viewModel != null);
                if (viewModelOnClickRight) {
                    // viewModel.onWirelessDiskClick()
                    viewModel.onWirelessDiskClick();
                }
                break;
            }
            // Ids 2 and 5 (iconLeft, vipContainer) open the profile; id 3 (shareLayout) invites
            // friends.
            case 2: {
                // viewModel
                com.soldetra.soldetra.ui.more.settings.MorePageViewModel viewModel = this.viewModel;
                // viewModel != null
                final boolean viewModelOnClick = (viewModel != null);
                if (viewModelOnClick) {
                    // viewModel.onProfileClick()
                    viewModel.onProfileClick();
                }
                break;
            }
            case 3: {
                // viewModel
                com.soldetra.soldetra.ui.more.settings.MorePageViewModel viewModel = this.viewModel;
                // viewModel != null
                final boolean viewModelOnClick = (viewModel != null);
                if (viewModelOnClick) {
                    // viewModel.onInviteFriendsClick()
                    viewModel.onInviteFriendsClick();
                }
                break;
            }
            // Id 4 is logoutLayout, which is visible only while loginStatus is true.
            case 4: {
                // viewModel
                com.soldetra.soldetra.ui.more.settings.MorePageViewModel viewModel = this.viewModel;
                // viewModel != null
                final boolean viewModelOnLogout = (viewModel != null);
                if (viewModelOnLogout) {
                    // viewModel.onLogout()
                    viewModel.onLogout();
                }
                break;
            }
            case 5: {
                // viewModel
                com.soldetra.soldetra.ui.more.settings.MorePageViewModel viewModel = this.viewModel;
                // viewModel != null
                final boolean viewModelOnClick = (viewModel != null);
                if (viewModelOnClick) {
                    // viewModel.onProfileClick()
                    viewModel.onProfileClick();
                }
                break;
            }
            // Id 6 is accountText.
            case 6: {
                // viewModel
                com.soldetra.soldetra.ui.more.settings.MorePageViewModel viewModel = this.viewModel;
                // viewModel != null
                final boolean viewModelOnAccountClick = (viewModel != null);
                if (viewModelOnAccountClick) {
                    // viewModel.onAccountClick()
                    viewModel.onAccountClick();
                }
                break;
            }
            // Id 7 is loginText, which also goes to onProfileClick, the same target as ids 2 and
            // 5.
            case 7: {
                // viewModel
                com.soldetra.soldetra.ui.more.settings.MorePageViewModel viewModel = this.viewModel;
                // viewModel != null
                final boolean viewModelOnLogin = (viewModel != null);
                if (viewModelOnLogin) {
                    // viewModel.onProfileClick()
                    viewModel.onProfileClick();
                }
                break;
            }
            // Id 8 is feedbackText, which is routed to onFaqClick.
            case 8: {
                // viewModel
                com.soldetra.soldetra.ui.more.settings.MorePageViewModel viewModel = this.viewModel;
                // viewModel != null
                final boolean viewModelOnFeedBack = (viewModel != null);
                if (viewModelOnFeedBack) {
                    // viewModel.onFaqClick()
                    viewModel.onFaqClick();
                }
                break;
            }
            // Id 9 is aboutText.
            case 9: {
                // viewModel
                com.soldetra.soldetra.ui.more.settings.MorePageViewModel viewModel = this.viewModel;
                // viewModel != null
                final boolean viewModelOnAbout = (viewModel != null);
                if (viewModelOnAbout) {
                    // viewModel.onAboutClick()
                    viewModel.onAboutClick();
                }
                break;
            }
            // Id 10 is checkUpdateText.
            case 10: {
                // viewModel
                com.soldetra.soldetra.ui.more.settings.MorePageViewModel viewModel = this.viewModel;
                // viewModel != null
                final boolean viewModelOnCheckCheck = (viewModel != null);
                if (viewModelOnCheckCheck) {
                    // viewModel.onCheckCheck()
                    viewModel.onCheckCheck();
                }
                break;
            }
            // Id 11 is moreText.
            case 11: {
                // viewModel
                com.soldetra.soldetra.ui.more.settings.MorePageViewModel viewModel = this.viewModel;
                // viewModel != null
                final boolean viewModelMoreSetting = (viewModel != null);
                if (viewModelMoreSetting) {
                    // viewModel.onWirelessDiskSettingClick()
                    viewModel.onWirelessDiskSettingClick();
                }
                break;
            }
        }
    }

    /**
     * Uses the default binding component held by DataBindingUtil.
     */
    @NonNull
    public static MeFragmentBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    /**
     * Inflates fragment_me through DataBindingUtil, which builds this class for that layout; the
     * cast depends on that pairing.
     */
    @NonNull
    public static MeFragmentBinding inflate(@NonNull android.view.LayoutInflater inflater, @Nullable android.view.ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return (MeFragmentBinding) DataBindingUtil.inflate(inflater, R.layout.fragment_me, root, attachToRoot, bindingComponent);
    }
}
