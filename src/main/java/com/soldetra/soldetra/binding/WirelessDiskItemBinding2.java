/*
 * Binds a file list row to a DiskFileItem whose displayed values are separate observable fields.
 * Each observable sits in its own local field slot (0 to 7, with slot 8 for the item itself). A
 * change in any of them sets one dirty bit through onFieldChange and the matching onChange method.
 * executeBindings then recomputes only the values whose bits are set, registers again the
 * observables it reads, and writes the title, subtitle, icon, checkbox, background and the
 * visibility of the item and action layouts. Three click listeners, attached once, send container
 * clicks to the item's onClick and clicks on either inner layout to its toggle.
 */
package com.soldetra.soldetra.binding;

import android.databinding.ObservableBoolean;
import android.databinding.ObservableField;
import android.databinding.ObservableInt;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldetra.soldetra.ui.widget.CountDownTextView;
import com.soldetra.soldetra.ui.widget.ViewBindingAdapters;
import com.soldetra.soldetra.ui.wirelessdisk.recent.DiskViewUtils;
import com.soldetra.soldetra.ui.wirelessdisk.filelist2.DiskFileItem;

public class WirelessDiskItemBinding2 extends ViewDataBinding implements com.soldetra.soldetra.generated.callback.OnClickListener.Listener {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = null;
    
    /**
     * Bit map: 0x1 fileName, 0x2 filePath, 0x4 exists, 0x8 sortKey, 0x10 selected, 0x20 sizeText,
     * 0x40 selectMode, 0x80 fileType, 0x100 the item, 0x200 full invalidate. The field is read and
     * changed only under the lock on this.
     */
    private long dirtyFlags = -1L;
    @Nullable
    private DiskFileItem viewModel;
    @NonNull
    public final LinearLayout container;
    @NonNull
    public final ImageView icon;
    @NonNull
    public final TextView subtitle;
    @NonNull
    public final TextView title;
    @NonNull
    private final LinearLayout itemLayout;
    @NonNull
    private final RelativeLayout actionLayout;
    @NonNull
    private final CheckBox checkBox;
    @Nullable
    private final View.OnClickListener mCallback1;
    @Nullable
    private final View.OnClickListener mCallback2;
    @Nullable
    private final View.OnClickListener mCallback3;

    public WirelessDiskItemBinding2(@NonNull android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 9 reserves local field slots 0 to 8, and mapBindings collects 7 views. Index 2 is the
        // subtitle and index 3 the title, so the array order differs from the order in which the
        // fields are declared.
        super(bindingComponent, root, 9);
        Object[] bindings = mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds);
        this.container = (LinearLayout)bindings[0];
        this.container.setTag(null);
        this.icon = (ImageView)bindings[1];
        this.icon.setTag(null);
        this.itemLayout = (LinearLayout)bindings[4];
        this.itemLayout.setTag(null);
        this.actionLayout = (RelativeLayout)bindings[5];
        this.actionLayout.setTag(null);
        this.checkBox = (CheckBox)bindings[6];
        this.checkBox.setTag(null);
        this.title = (TextView)bindings[3];
        this.title.setTag(null);
        this.subtitle = (TextView)bindings[2];
        this.subtitle.setTag(null);
        setRootTag(root);
        // Callback ids run opposite to the field names: mCallback1 is id 3 and mCallback3 is id 1.
        // _internalCallbackOnClick dispatches on the id, not the field.
        this.mCallback1 = new com.soldetra.soldetra.generated.callback.OnClickListener(this, 3);
        this.mCallback2 = new com.soldetra.soldetra.generated.callback.OnClickListener(this, 2);
        this.mCallback3 = new com.soldetra.soldetra.generated.callback.OnClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // 0x200 matches every mask in executeBindings, and it is the only bit that attaches
            // the click listeners.
            this.dirtyFlags = 512L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if(this.dirtyFlags != 0L) {
                return true;
            }
            return false;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        switch(variableId) {
            // 46 is the only variable id this layout accepts; any other id returns false.
            case 46:
                setViewModel((DiskFileItem)variable);
                return true;
        }
        return false;
    }


    public void setViewModel(@Nullable DiskFileItem ViewModel) {
        // Slot 8 holds the item itself. A field-0 event from it sets 0x100, just as this setter
        // does.
        updateRegistration(8, ViewModel);
        this.viewModel = ViewModel;
        synchronized(this) {
            // 0x100 is in every recompute mask (0x309, 0x382, 0x304, 0x310, 0x320, 0x340). A new
            // item therefore refreshes all its values, and the next pass registers slots 0 to 7 on
            // the new item's observables.
            this.dirtyFlags |= 0x100L;
        }
        notifyPropertyChanged(46);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch(localFieldId) {
            case 0 :
                return onChangeViewModelTitleText((ObservableField<String>) object, fieldId);
            case 1 :
                return onChangeViewModelIconUrl((ObservableField<String>) object, fieldId);
            case 2 :
                return onChangeViewModelCheckable((ObservableBoolean) object, fieldId);
            case 3 :
                return onChangeViewModelIndex((ObservableInt) object, fieldId);
            case 4 :
                return onChangeViewModelChecked((ObservableBoolean) object, fieldId);
            case 5 :
                return onChangeViewModelSubtitleText((ObservableField<String>) object, fieldId);
            case 6 :
                return onChangeViewModelVisible((ObservableBoolean) object, fieldId);
            case 7 :
                return onChangeViewModelIconResId((ObservableInt) object, fieldId);
            case 8 :
                return onChangeViewModel((DiskFileItem) object, fieldId);
        }
        return false;
    }
    /**
     * Each handler reacts only to field id 0, the id an observable field sends when its value
     * changes. Any other id returns false, so no rebind is scheduled.
     */
    private boolean onChangeViewModelTitleText(ObservableField<String> ViewModelTitleText, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    this.dirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelSubtitleText(ObservableField<String> ViewModelSubtitleText, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    this.dirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelCheckable(ObservableBoolean ViewModelCheckable, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    this.dirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelIconResId(ObservableInt ViewModelIconResId, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    this.dirtyFlags |= 0x80L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelChecked(ObservableBoolean ViewModelChecked, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    this.dirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelIconUrl(ObservableField<String> ViewModelIconUrl, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    this.dirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelVisible(ObservableBoolean ViewModelVisible, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    this.dirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelIndex(ObservableInt ViewModelIndex, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    this.dirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModel(DiskFileItem ViewModel, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    this.dirtyFlags |= 0x100L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // Example: only selected toggled, so the flags are 0x10. Only the outer 0x3ff and the
        // 0x310 mask match, so slot 4 is registered again and only the checkbox is rewritten. The
        // title, icon, background, subtitle and visibilities keep their last values.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        DiskFileItem viewModel = this.viewModel;
        String viewModelTitleTextViewModelIndex = null;
        String viewModelIconUrlGet = null;
        int viewModelIconResIdGet = 0;
        int viewModelCheckableBackground = 0;
        boolean viewModelCheckedGet = false;
        String viewModelSubtitleTextGet = null;
        int viewModelVisibleViewGoneViewVisible = 0;
        int viewModelVisibleViewVisibleViewGone = 0;
        if ((dirtyFlags & 0x3ffL) != 0) {


                // The title combines fileName and sortKey through describeOperation, so a change
                // to either (bit 0x1 or 0x8) recomputes it. A missing observable passes null or 0
                // instead of its value.
                if((dirtyFlags & 0x309L) != 0) {
                        ObservableField<String> viewModelTitleText = null;
                        ObservableInt viewModelIndex = null;

                        if (viewModel != null) {
                            // read viewModel.titleText
                            viewModelTitleText = viewModel.fileName;
                            // read viewModel.index
                            viewModelIndex = viewModel.sortKey;
                        }
                        // Registering again here moves the listeners to the observables of a newly
                        // set item. With a null item, null is passed and the slot stops listening.
                        updateRegistration(0, viewModelTitleText);
                        updateRegistration(3, viewModelIndex);

                        viewModelTitleTextViewModelIndex = DiskViewUtils.describeOperation(viewModelTitleText != null ? viewModelTitleText.get() : null, viewModelIndex != null ? viewModelIndex.get() : 0);
                }
                // The icon depends on both filePath and fileType, so either bit (0x2 or 0x80)
                // reloads it. Missing values give null and 0.
                if((dirtyFlags & 0x382L) != 0) {
                        ObservableField<String> viewModelIconUrl = null;
                        ObservableInt viewModelIconResId = null;

                        if (viewModel != null) {
                            // read viewModel.iconUrl
                            viewModelIconUrl = viewModel.filePath;
                            // read viewModel.iconResId
                            viewModelIconResId = viewModel.fileType;
                        }
                        updateRegistration(1, viewModelIconUrl);
                        updateRegistration(7, viewModelIconResId);

                        viewModelIconUrlGet = viewModelIconUrl != null ? viewModelIconUrl.get() : null;
                        viewModelIconResIdGet = viewModelIconResId != null ? viewModelIconResId.get() : 0;
                }
                if((dirtyFlags & 0x304L) != 0) {
                        ObservableBoolean viewModelCheckable = null;

                        if (viewModel != null) {
                            // read viewModel.checkable
                            viewModelCheckable = viewModel.exists;
                        }
                        updateRegistration(2, viewModelCheckable);

                        // With a null item or a missing exists field, getBackgroundColor receives
                        // false.
                        viewModelCheckableBackground = DiskViewUtils.getBackgroundColor(viewModelCheckable != null ? viewModelCheckable.get() : false);
                }
                if((dirtyFlags & 0x310L) != 0) {
                        ObservableBoolean viewModelChecked = null;

                        if (viewModel != null) {
                            // read viewModel.checked
                            viewModelChecked = viewModel.selected;
                        }
                        updateRegistration(4, viewModelChecked);

                        viewModelCheckedGet = viewModelChecked != null ? viewModelChecked.get() : false;
                }
                if((dirtyFlags & 0x320L) != 0) {
                        ObservableField<String> viewModelSubtitleText = null;

                        if (viewModel != null) {
                            // read viewModel.subtitleText
                            viewModelSubtitleText = viewModel.sizeText;
                        }
                        updateRegistration(5, viewModelSubtitleText);

                        viewModelSubtitleTextGet = viewModelSubtitleText != null ? viewModelSubtitleText.get() : null;
                }
                if((dirtyFlags & 0x340L) != 0) {
                        ObservableBoolean viewModelVisible = null;

                        if (viewModel != null) {
                            // read viewModel.visible
                            viewModelVisible = viewModel.selectMode;
                        }
                        updateRegistration(6, viewModelVisible);

                        // When selectMode is true, itemLayout becomes GONE and actionLayout
                        // VISIBLE; when it is false or missing, the reverse.
                        boolean viewModelVisibleGet = viewModelVisible != null ? viewModelVisible.get() : false;
                        if(viewModelVisibleGet) {
                                dirtyFlags |= 0x2000L;
                        }
                        else {
                                dirtyFlags |= 0x1000L;
                        }


                        // read viewModel.visible ? View.GONE : View.VISIBLE
                        viewModelVisibleViewGoneViewVisible = viewModelVisibleGet ? View.GONE : View.VISIBLE;
                        // read viewModel.visible ? View.VISIBLE : View.GONE
                        viewModelVisibleViewVisibleViewGone = viewModelVisibleGet ? View.VISIBLE : View.GONE;
                        if(!viewModelVisibleGet) {
                                dirtyFlags |= 0x800L;
                        }
                        else {
                                dirtyFlags |= 0x400L;
                        }
                }
        }
        if ((dirtyFlags & 0x304L) != 0) {

            ViewBindingAdapters.setViewBackground(this.container, viewModelCheckableBackground);
        }
        // Only the full-invalidate bit attaches the listeners. Each callback reads this.viewModel
        // when clicked, so a later item swap needs no new listeners.
        if ((dirtyFlags & 0x200L) != 0) {

            this.container.setOnClickListener(mCallback3);
            this.itemLayout.setOnClickListener(mCallback2);
            this.actionLayout.setOnClickListener(mCallback1);
        }
        if ((dirtyFlags & 0x382L) != 0) {

            DiskViewUtils.loadThumbnail(this.icon, viewModelIconUrlGet, viewModelIconResIdGet, 0L);
        }
        if((dirtyFlags & 0x340L) != 0) {

            CountDownTextView.setViewVisibility(this.itemLayout, viewModelVisibleViewGoneViewVisible);
            CountDownTextView.setViewVisibility(this.actionLayout, viewModelVisibleViewVisibleViewGone);
        }
        if ((dirtyFlags & 0x310L) != 0) {

            android.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.checkBox, viewModelCheckedGet);
        }
        if ((dirtyFlags & 0x309L) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.title, viewModelTitleTextViewModelIndex);
        }
        if ((dirtyFlags & 0x320L) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.subtitle, viewModelSubtitleTextGet);
        }
    }

    @Override
    public final void _internalCallbackOnClick(int sourceId, View callbackView) {
        switch(sourceId) {
            case 1: {
                DiskFileItem viewModel = this.viewModel;

                boolean bindingViewModelNotNull = (viewModel) != null;
                if (bindingViewModelNotNull) {

                    viewModel.onClick(callbackView);
                }
            }
            break;
            case 2: {
                DiskFileItem viewModel_1 = this.viewModel;

                boolean bindingViewModelNotNull = (viewModel_1) != null;
                if (bindingViewModelNotNull) {


                    viewModel_1.toggle();
                }
            }
            break;
            case 3: {
                DiskFileItem viewModel_2 = this.viewModel;

                boolean bindingViewModelNotNull = (viewModel_2) != null;
                if (bindingViewModelNotNull) {

                    viewModel_2.toggle();
                }
            }
            break;
        }
    }
}
