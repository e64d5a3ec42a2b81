/*
 * Binds the share-to-friends fragment's views to a FileActions view model. Five observable fields
 * of the view model sit in slots 0 to 4, which executeBindings registers as it reads them, and the
 * view model itself sits in slot 5. Each change ORs a bit into mDirtyFlags. executeBindings then
 * re-reads only the affected values and updates the share button's text, enabled state and
 * visibility, the fading and clickability of three option texts, list and count visibility, and
 * the friends list data. Five click listeners share one callback that switches on their source id
 * to call the matching view-model handler. Static inflate methods create the binding from the
 * fragment_share_to_friends layout.
 */
package com.soldetra.soldetra;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ObservableBoolean;
import android.databinding.ObservableField;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.databinding.adapters.ViewBindingAdapter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldetra.soldetra.ui.widget.AppBarLayout;
import com.soldetra.soldetra.ui.widget.CountDownTextView;
import com.soldetra.soldetra.ui.widget.ViewBindingAdapters;
import com.soldetra.soldetra.ui.wirelessdisk.chat.DeviceItemViewModel2;
import com.soldetra.soldetra.ui.wirelessdisk.chat.FileActions;

import java.util.List;

public class FragmentShareToFriendsBinding extends ViewDataBinding implements com.soldetra.soldetra.generated.callback.OnClickListener.Listener {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        // Only the share container is found by id; it takes index 8 and, having no binding tag, is
        // not untagged below.
        sViewsWithIds.put(R.id.ll_share_container, 8);
    }
    // views
    @NonNull
    private final LinearLayout rootLayout;
    @NonNull
    private final AppBarLayout appBarLayout;
    @NonNull
    private final TextView titleText;
    @NonNull
    private final TextView hintText;
    @NonNull
    private final TextView emptyText;
    @NonNull
    private final Button shareButton;
    @Nullable
    private final android.view.View.OnClickListener backListener;
    @Nullable
    private final android.view.View.OnClickListener shareListener;
    @Nullable
    private final android.view.View.OnClickListener checkListener1;
    @Nullable
    private final android.view.View.OnClickListener checkListener2;
    @Nullable
    private final android.view.View.OnClickListener checkListener3;
    @Nullable
    private View mView;
    @Nullable
    private FileActions shareViewModel;
    /**
     * Bits 0x01 to 0x10 track the observables in slots 0 to 4, 0x20 a replaced or fully changed
     * view model, 0x80 the online device list and 0x100 a full rebind; bits above that are only
     * ORed into the local copy inside executeBindings. All access is under synchronized(this).
     */
    private long mDirtyFlags = -1L;
    @NonNull
    public final LinearLayout shareContainer;
    @NonNull
    public final RecyclerView friendsList;
    @NonNull
    public final TextView countText;

    public FragmentShareToFriendsBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // Six observable slots: the five fields registered during executeBindings plus the view
        // model in slot 5.
        super(bindingComponent, root, 6);
        // Nine view indexes: 0 to 7 are tagged views in the layout and 8 comes from sViewsWithIds.
        final Object[] objs = mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds);
        this.shareContainer = (LinearLayout) objs[8];
        this.rootLayout = (LinearLayout) objs[0];
        this.rootLayout.setTag(null);
        this.appBarLayout = (AppBarLayout) objs[1];
        this.appBarLayout.setTag(null);
        this.titleText = (TextView) objs[2];
        this.titleText.setTag(null);
        this.hintText = (TextView) objs[3];
        this.hintText.setTag(null);
        this.emptyText = (TextView) objs[4];
        this.emptyText.setTag(null);
        this.shareButton = (Button) objs[7];
        this.shareButton.setTag(null);
        this.friendsList = (RecyclerView) objs[6];
        this.friendsList.setTag(null);
        this.countText = (TextView) objs[5];
        this.countText.setTag(null);
        setRootTag(root);
        // listeners
        backListener = new com.soldetra.soldetra.generated.callback.OnClickListener(this, 1);
        // The second argument is the source id passed back to _internalCallbackOnClick: 1 is
        // back, 2 title, 3 hint, 4 empty text and 5 the share button.
        shareListener = new com.soldetra.soldetra.generated.callback.OnClickListener(this, 5);
        // These three are not attached once here; executeBindings passes them on with the current
        // optionsEnabled value whenever that changes.
        checkListener1 = new com.soldetra.soldetra.generated.callback.OnClickListener(this, 2);
        checkListener2 = new com.soldetra.soldetra.generated.callback.OnClickListener(this, 3);
        checkListener3 = new com.soldetra.soldetra.generated.callback.OnClickListener(this, 4);
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            // 256 is 0x100, contained in every mask executeBindings tests (0x121, 0x122, 0x124,
            // 0x128, 0x130, 0x1a0), so the first pass registers and reads all five fields, loads
            // the list and attaches the back and share listeners.
            mDirtyFlags = 256;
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
        if (109 == variableId) {
            setView((View) variable);
        } else if (110 == variableId) {
            setViewModel((FileActions) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }


    public void setView(@Nullable View View) {
        this.mView = View;
    }

    public void setViewModel(@Nullable FileActions ViewModel) {
        // Replacing the view model sets 0x20, which is also in every field mask, so the next pass
        // re-reads each field from the new object and re-registers slots 0 to 4 against it.
        updateRegistration(5, ViewModel);
        this.shareViewModel = ViewModel;
        synchronized (this) {
            mDirtyFlags |= 0x20L;
        }
        notifyPropertyChanged(110);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                // Slot numbers match the updateRegistration calls in executeBindings: slot 0 holds
                // shareButtonText, 1 listVisible, 2 optionsEnabled, 3 shareEnabled and 4
                // shareButtonVisible.
                return onChangeTitle((ObservableField) object, fieldId);
            case 1 :
                return onChangeCanShare((ObservableBoolean) object, fieldId);
            case 2 :
                return onChangeIsEmpty((ObservableBoolean) object, fieldId);
            case 3 :
                return onChangeLoading((ObservableBoolean) object, fieldId);
            case 4 :
                return onChangeShowHint((ObservableBoolean) object, fieldId);
            case 5 :
                return onChangeViewModel((FileActions) object, fieldId);
            default:
                return false;
        }
    }

    /**
     * An observable field reports its changes with fieldId 0; the bit set here, 0x01, lies in mask
     * 0x121, so the share button text is refreshed.
     */
    private boolean onChangeTitle(ObservableField<String> Title, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x01L;
            }
            return true;
        }
        return false;
    }

    /**
     * Bit 0x02 lies in mask 0x122, which drives list and count visibility.
     */
    private boolean onChangeCanShare(ObservableBoolean CanShare, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x02L;
            }
            return true;
        }
        return false;
    }

    /**
     * Bit 0x04 lies in mask 0x124, which drives option alpha and clickability.
     */
    private boolean onChangeIsEmpty(ObservableBoolean IsEmpty, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x04L;
            }
            return true;
        }
        return false;
    }

    /**
     * Bit 0x08 lies in mask 0x128, which drives the share button's enabled state.
     */
    private boolean onChangeLoading(ObservableBoolean Loading, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x08L;
            }
            return true;
        }
        return false;
    }

    /**
     * Bit 0x10 lies in mask 0x130, which drives the share button's visibility.
     */
    private boolean onChangeShowHint(ObservableBoolean ShowHint, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }

    /**
     * fieldId 0 is handled like a replacement and refreshes everything; fieldId 88 sets only 0x80,
     * which of all the masks lies only in 0x1a0, so just the friends list data is reloaded.
     */
    private boolean onChangeViewModel(FileActions ViewModel, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x20L;
            }
            return true;
        }
        else if (fieldId == 88) {
            // the online device list of the view model changed
            synchronized (this) {
                mDirtyFlags |= 0x80L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // Snapshot and clear under the lock, so bits set while binding runs survive for the next
        // pass.
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        FileActions viewModel = shareViewModel;
        float titleAlpha = 0.0f;
        float optionAlpha;
        String shareButtonText;
        List<DeviceItemViewModel2> onlineDeviceList;
        int shareButtonVisibility;
        int listVisibility;
        boolean shareEnabled;
        boolean optionsEnabled;

        // 0x1bf is the union of every bit the field blocks test; if none is set, every value takes
        // the defaults in the else branch and no view below is touched, since every later mask
        // lies within it.
        if ((0x1bfL & dirtyFlags) != 0) {
            if ((dirtyFlags & 0x121L) != 0) {
                ObservableField<String> shareButtonTextField;
                if (viewModel != null) {
                    shareButtonTextField = viewModel.shareButtonText;
                } else {
                    shareButtonTextField = null;
                }
                // Registering on each read keeps slot 0 pointed at the current view model's field,
                // so later edits to that field arrive in onFieldChange as slot 0.
                updateRegistration(0, shareButtonTextField);
                if (shareButtonTextField != null) {
                    shareButtonText = shareButtonTextField.get();
                } else {
                    shareButtonText = null;
                }
            } else {
                shareButtonText = null;
            }
            if ((dirtyFlags & 0x122L) != 0) {
                ObservableBoolean listVisibleField;
                if (viewModel != null) {
                    listVisibleField = viewModel.listVisible;
                } else {
                    listVisibleField = null;
                }
                updateRegistration(1, listVisibleField);
                boolean listVisible;
                if (listVisibleField != null) {
                    listVisible = listVisibleField.get();
                } else {
                    listVisible = false;
                }
                if (listVisible) {
                    dirtyFlags |= 0x400L;
                } else {
                    dirtyFlags |= 0x200L;
                }
                // A true listVisible gives View.VISIBLE to both the list and the count text;
                // false, or a view model without the field, gives View.GONE and removes both from
                // layout.
                listVisibility = listVisible ? View.VISIBLE : View.GONE;
            } else {
                listVisibility = 0;
            }
            // 0x1a0 is view model replaced, device list changed or full rebind; the list comes
            // from a getter, not a registered observable, so only the view model's own
            // notification with fieldId 88 refreshes it after a change.
            if ((dirtyFlags & 0x1a0L) != 0 && viewModel != null) {
                onlineDeviceList = viewModel.getOnlineDeviceList();
            } else {
                onlineDeviceList = null;
            }
            if ((dirtyFlags & 0x124L) != 0) {
                ObservableBoolean optionsEnabledField;
                if (viewModel != null) {
                    optionsEnabledField = viewModel.optionsEnabled;
                } else {
                    optionsEnabledField = null;
                }
                updateRegistration(2, optionsEnabledField);
                if (optionsEnabledField != null) {
                    optionsEnabled = optionsEnabledField.get();
                } else {
                    optionsEnabled = false;
                }
                // disabled options are drawn faded
                titleAlpha = optionsEnabled ? 1.0f : 0.4f;
                // Example: optionsEnabled false gives the title alpha 0.4 and the hint and empty
                // texts 0.3; true gives all three 1.0.
                optionAlpha = optionsEnabled ? 1.0f : 0.3f;
                if (optionsEnabled) {
                    dirtyFlags |= 0x1000L;
                    dirtyFlags |= 0x10000L;
                } else {
                    dirtyFlags |= 0x800L;
                    dirtyFlags |= 0x8000L;
                }
            } else {
                // These defaults are never shown, because the views that use them are updated only
                // under the same 0x124 mask.
                optionAlpha = 0.0f;
                optionsEnabled = false;
            }
            if ((dirtyFlags & 0x128L) != 0) {
                ObservableBoolean shareEnabledField;
                if (viewModel != null) {
                    shareEnabledField = viewModel.shareEnabled;
                } else {
                    shareEnabledField = null;
                }
                updateRegistration(3, shareEnabledField);
                if (shareEnabledField != null) {
                    shareEnabled = shareEnabledField.get();
                } else {
                    shareEnabled = false;
                }
            } else {
                shareEnabled = false;
            }
            if ((dirtyFlags & 0x130L) != 0) {
                ObservableBoolean shareButtonVisibleField;
                if (viewModel != null) {
                    shareButtonVisibleField = viewModel.shareButtonVisible;
                } else {
                    shareButtonVisibleField = null;
                }
                updateRegistration(4, shareButtonVisibleField);
                boolean shareButtonVisible;
                if (shareButtonVisibleField != null) {
                    shareButtonVisible = shareButtonVisibleField.get();
                } else {
                    shareButtonVisible = false;
                }
                if (shareButtonVisible) {
                    dirtyFlags |= 0x4000L;
                } else {
                    dirtyFlags |= 0x2000L;
                }
                // As with the list, a missing field counts as false and hides the share button
                // with View.GONE.
                shareButtonVisibility = shareButtonVisible ? View.VISIBLE : View.GONE;
            } else {
                shareButtonVisibility = 0;
            }
        } else {
            titleAlpha = 0.0f;
            optionAlpha = 0.0f;
            shareButtonText = null;
            onlineDeviceList = null;
            shareButtonVisibility = 0;
            listVisibility = 0;
            shareEnabled = false;
            optionsEnabled = false;
        }

        // Only a full rebind attaches these two listeners; neither depends on a view-model value.
        if ((dirtyFlags & 0x100L) != 0) {
            this.appBarLayout.setOnClickBack(backListener);
            this.shareButton.setOnClickListener(shareListener);
        }
        if ((dirtyFlags & 0x124L) != 0) {
            // View.setAlpha exists only from API level 11, so older builds skip the fading but
            // still get the clickability update below.
            if (getBuildSdkInt() >= 11) {
                this.titleText.setAlpha(titleAlpha);
                this.hintText.setAlpha(optionAlpha);
                this.emptyText.setAlpha(optionAlpha);
            }
            // The adapter takes optionsEnabled as the clickable state together with the listener,
            // so the options follow the same flag that fades them.
            ViewBindingAdapter.setOnClick(this.titleText, checkListener1, optionsEnabled);
            ViewBindingAdapter.setOnClick(this.hintText, checkListener2, optionsEnabled);
            ViewBindingAdapter.setOnClick(this.emptyText, checkListener3, optionsEnabled);
        }
        if ((dirtyFlags & 0x128L) != 0) {
            ViewBindingAdapters.setViewEnabled(this.shareButton, shareEnabled);
        }
        if ((dirtyFlags & 0x121L) != 0) {
            TextViewBindingAdapter.setText(this.shareButton, shareButtonText);
        }
        if ((dirtyFlags & 0x130L) != 0) {
            CountDownTextView.setViewVisibility(this.shareButton, shareButtonVisibility);
        }
        if ((dirtyFlags & 0x122L) != 0) {
            // The count text shares the list's visibility, so the two appear and disappear
            // together.
            CountDownTextView.setViewVisibility(this.friendsList, listVisibility);
            CountDownTextView.setViewVisibility(this.countText, listVisibility);
        }
        if ((dirtyFlags & 0x1a0L) != 0) {
            // A null view model passes a null list here.
            ViewBindingAdapters.setListData(this.friendsList, onlineDeviceList);
        }
    }

    @Override
    public final void _internalCallbackOnClick(int sourceId, android.view.View callbackArg_0) {
        // Each case reads shareViewModel at click time and does nothing if none is set; unknown
        // source ids reach default and are ignored.
        switch(sourceId) {
            case 1: {
                FileActions viewModel = shareViewModel;
                if (viewModel != null) {
                    viewModel.onBackClick();
                }
                break;
            }
            case 2: {
                FileActions viewModel = shareViewModel;
                if (viewModel != null) {
                    viewModel.onTitleTextClick();
                }
                break;
            }
            case 3: {
                FileActions viewModel = shareViewModel;
                if (viewModel != null) {
                    viewModel.onHintTextClick();
                }
                break;
            }
            case 4: {
                FileActions viewModel = shareViewModel;
                if (viewModel != null) {
                    viewModel.onEmptyTextClick();
                }
                break;
            }
            case 5: {
                FileActions viewModel = shareViewModel;
                if (viewModel != null) {
                    viewModel.onShareClick();
                }
                break;
            }
            default:
                break;
        }
    }

    @NonNull
    public static FragmentShareToFriendsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Delegates using the component registered as default on DataBindingUtil.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static FragmentShareToFriendsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        // DataBindingUtil picks the binding for this layout id; the cast relies on that being this
        // class.
        return (FragmentShareToFriendsBinding) DataBindingUtil.inflate(inflater, R.layout.fragment_share_to_friends,
                root, attachToRoot, bindingComponent);
    }
}
