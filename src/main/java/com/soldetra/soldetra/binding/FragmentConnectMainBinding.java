/*
 * Binds the connect-main fragment layout to a QrCodeViewModel and routes four clicks back to it.
 * The model's unavailable ObservableBoolean drives three things: the alpha of two option layouts,
 * whether three option icons are clickable, and whether the count-down layout is visible.
 * setViewModel and the observers on the model and on that field set bits in dirtyFlags;
 * executeBindings reads and clears those bits under the object's lock and then applies the values.
 * The constructor builds the click listeners once, each with a source id, and
 * _internalCallbackOnClick dispatches on that id to the current model, doing nothing when none is
 * set. The static inflate methods build the layout through DataBindingUtil.
 */
package com.soldetra.soldetra.binding;

import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldetra.soldetra.R;
import com.soldetra.soldetra.ui.widget.CountDownTextView;
import com.soldetra.soldetra.ui.wirelessdisk.qrcode.viewmodel.QrCodeViewModel;

/**
 * Implements the callback Listener interface so that the four listeners built in the constructor
 * can report clicks into _internalCallbackOnClick.
 */
public class FragmentConnectMainBinding extends ViewDataBinding implements com.soldetra.soldetra.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        // Slots 8 to 11 hold views without bound values. Slots 0 to 7 are the tagged views cleared
        // in the constructor.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.group_app_bar, 8);
        sViewsWithIds.put(R.id.file_manager_layout_scan, 9);
        sViewsWithIds.put(R.id.main_connect_down_1, 10);
        sViewsWithIds.put(R.id.main_connect_down_tv, 11);
    }

    /**
     * Bit 0x1 is the view model, 0x2 the unavailable field and 0x4 a full invalidate. It starts at
     * -1, then invalidateAll sets 0x4; access holds the lock on this.
     */
    private long dirtyFlags = -1;
    @NonNull
    public final LinearLayout fileManagerLayoutScan;
    @NonNull
    public final RelativeLayout groupAppBar;
    @NonNull
    public final ImageView backButton;
    @NonNull
    public final TextView connectDownText1;
    @NonNull
    public final TextView connectDownText;
    @NonNull
    private final LinearLayout rootLayout;
    @NonNull
    private final LinearLayout countDownLayout;
    @NonNull
    private final LinearLayout firstOptionLayout;
    @NonNull
    private final ImageView optionIcon1;
    @NonNull
    private final LinearLayout secondOptionLayout;
    @NonNull
    private final ImageView optionIcon2;
    @NonNull
    private final ImageView optionIcon3;
    /**
     * Source ids and their views: 1 (optionOne) is the back button, 2 (optionTwo) is optionIcon1,
     * 3 (optionThree) is optionIcon2 and 4 (optionFour) is optionIcon3.
     */
    @Nullable
    private final View.OnClickListener optionTwoClickListener;
    @Nullable
    private final View.OnClickListener optionThreeClickListener;
    @Nullable
    private final View.OnClickListener optionOneClickListener;
    @Nullable
    private final View.OnClickListener optionFourClickListener;
    @Nullable
    private QrCodeViewModel viewModel;

    public FragmentConnectMainBinding(@NonNull android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Two observable slots: 0 is the view model and 1 is its unavailable field.
        super(bindingComponent, root, 2);
        // 12 slots, indices 0 to 11.
        final Object[] bindings = mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds);
        this.fileManagerLayoutScan = (LinearLayout) bindings[9];
        this.groupAppBar = (RelativeLayout) bindings[8];
        this.backButton = (ImageView) bindings[1];
        this.backButton.setTag(null);
        this.connectDownText1 = (TextView) bindings[10];
        this.connectDownText = (TextView) bindings[11];
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.countDownLayout = (LinearLayout) bindings[2];
        this.countDownLayout.setTag(null);
        this.firstOptionLayout = (LinearLayout) bindings[3];
        this.firstOptionLayout.setTag(null);
        this.optionIcon1 = (ImageView) bindings[4];
        this.optionIcon1.setTag(null);
        this.secondOptionLayout = (LinearLayout) bindings[5];
        this.secondOptionLayout.setTag(null);
        this.optionIcon2 = (ImageView) bindings[6];
        this.optionIcon2.setTag(null);
        this.optionIcon3 = (ImageView) bindings[7];
        this.optionIcon3.setTag(null);
        setRootTag(root);
        // listeners
        optionTwoClickListener = new com.soldetra.soldetra.generated.callback.OnClickListener(this, 2);
        optionThreeClickListener = new com.soldetra.soldetra.generated.callback.OnClickListener(this, 3);
        optionOneClickListener = new com.soldetra.soldetra.generated.callback.OnClickListener(this, 1);
        optionFourClickListener = new com.soldetra.soldetra.generated.callback.OnClickListener(this, 4);
        // The listeners are assigned before invalidateAll, so the first binding pass has them
        // ready to attach.
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            // Besides falling inside mask 0x7, bit 0x4 is the only bit that reattaches the
            // back-button listener.
            dirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // Only id 10 is accepted; any other id returns false.
        if (10 == variableId) {
            setViewModel((QrCodeViewModel) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setViewModel(@Nullable QrCodeViewModel viewModel) {
        // Slot 0, so notifications from the model reach onChangeViewModel.
        updateRegistration(0, viewModel);
        this.viewModel = viewModel;
        synchronized (this) {
            dirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(10);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                return onChangeViewModel((QrCodeViewModel) object, fieldId);
            case 1:
                // Slot 1 is the unavailable field registered in executeBindings.
                return onChangeViewModelFlag((android.databinding.ObservableBoolean) object, fieldId);
        }
        return false;
    }

    private boolean onChangeViewModel(QrCodeViewModel ViewModel, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                    dirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    /**
     * Only field id 0 marks the field dirty and asks for a rebind.
     */
    private boolean onChangeViewModelFlag(android.databinding.ObservableBoolean viewModelUnavailable, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                    dirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            // Snapshot and clear under the lock, so bits set during this pass are kept for the
            // next one.
            this.dirtyFlags = 0;
        }
        int viewModelUnavailable = 0;
        float repeatCountDownAlpha = 0f;
        android.databinding.ObservableBoolean viewModelUnavailableObservable = null;
        QrCodeViewModel viewModel = this.viewModel;
        boolean viewModelUnavailableGet = false;
        boolean sendSure1ViewEnabled = false;

        // 0x7 covers every bit, so any change recomputes all three derived values. Example:
        // unavailable true gives alpha 1.0, the count-down layout GONE and the icons clickable.
        // False, or no model, gives alpha 0.4, VISIBLE and not clickable.
        if ((dirtyFlags & 0x7L) != 0) {



                if (viewModel != null) {
                    // read viewModel.unavailable
                    viewModelUnavailableObservable = viewModel.unavailable;
                }
                // Moves the slot-1 observer to the current model's field, or drops it when there
                // is none.
                updateRegistration(1, viewModelUnavailableObservable);


                if (viewModelUnavailableObservable != null) {
                    // read viewModel.unavailable.get()
                    viewModelUnavailableGet = viewModelUnavailableObservable.get();
                }
            if((dirtyFlags & 0x7L) != 0) {
                if(viewModelUnavailableGet) {
                        dirtyFlags |= 0x10L;
                        dirtyFlags |= 0x40L;
                        dirtyFlags |= 0x100L;
                } else {
                        dirtyFlags |= 0x8L;
                        dirtyFlags |= 0x20L;
                        dirtyFlags |= 0x80L;
                }
            }


                // read viewModel.unavailable.get() ? 1.0f : 0.4f
                repeatCountDownAlpha = viewModelUnavailableGet ? 1.0f : 0.4f;
                // read viewModel.unavailable.get() ? View.GONE : View.VISIBLE
                viewModelUnavailable = viewModelUnavailableGet ? View.GONE : View.VISIBLE;
                // read viewModel.unavailable.get()
                sendSure1ViewEnabled = viewModelUnavailableGet;
        }
        // The back button is wired only on a full invalidate. Replacing the model needs no
        // rewiring because each click reads this.viewModel at that moment.
        if ((dirtyFlags & 0x4L) != 0) {

            this.backButton.setOnClickListener(optionOneClickListener);
        }
        if ((dirtyFlags & 0x7L) != 0) {

            // Hands the computed GONE/VISIBLE value to the project's CountDownTextView visibility
            // adapter.
            CountDownTextView.setViewVisibility(this.countDownLayout, viewModelUnavailable);
            // The library setOnClick adapter attaches the listener and sets the clickable flag
            // from the same value, so the icons lose their clicks while the flag is false.
            android.databinding.adapters.ViewBindingAdapter.setOnClick(this.optionIcon1, optionTwoClickListener, sendSure1ViewEnabled);
            android.databinding.adapters.ViewBindingAdapter.setOnClick(this.optionIcon2, optionThreeClickListener, sendSure1ViewEnabled);
            android.databinding.adapters.ViewBindingAdapter.setOnClick(this.optionIcon3, optionFourClickListener, sendSure1ViewEnabled);
            // setAlpha requires API level 11.
            if(this.getBuildSdkInt() >= 11) {

                this.firstOptionLayout.setAlpha(repeatCountDownAlpha);
                this.secondOptionLayout.setAlpha(repeatCountDownAlpha);
            }
        }
    }
    @Override
    public final void _internalCallbackOnClick(int sourceId, View callbackArg_0) {
        // Each case reads the model field when the click happens and calls nothing if it is null,
        // so clicks before setViewModel or after it is cleared are ignored.
        switch(sourceId) {
            // Source 2 is optionIcon1.
            case 2: {
                com.soldetra.soldetra.ui.wirelessdisk.qrcode.viewmodel.QrCodeViewModel viewModel = this.viewModel;
                // viewModel != null
                boolean viewModelJavaLangObjectNull = false;



                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {


                    viewModel.onRetryClick();
                }
                break;
            }
            // Source 3 is optionIcon2.
            case 3: {
                com.soldetra.soldetra.ui.wirelessdisk.qrcode.viewmodel.QrCodeViewModel viewModel = this.viewModel;
                // viewModel != null
                boolean viewModelJavaLangObjectNull = false;



                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {


                    viewModel.showQrDialog();
                }
                break;
            }
            // Source 1 is the back button.
            case 1: {
                com.soldetra.soldetra.ui.wirelessdisk.qrcode.viewmodel.QrCodeViewModel viewModel = this.viewModel;
                // viewModel != null
                boolean viewModelJavaLangObjectNull = false;



                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {


                    viewModel.onExitClick();
                }
                break;
            }
            // Source 4 is optionIcon3.
            case 4: {
                com.soldetra.soldetra.ui.wirelessdisk.qrcode.viewmodel.QrCodeViewModel viewModel = this.viewModel;
                // viewModel != null
                boolean viewModelJavaLangObjectNull = false;



                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {


                    viewModel.onCloseClick();
                }
                break;
            }
        }
    }
    @NonNull
    public static FragmentConnectMainBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static FragmentConnectMainBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // Inflates fragment_connect_main and casts the binding that DataBindingUtil returns for
        // it.
        return (FragmentConnectMainBinding)android.databinding.DataBindingUtil.inflate(inflater, com.soldetra.soldetra.R.layout.fragment_connect_main, root, attachToRoot, bindingComponent);
    }
}
