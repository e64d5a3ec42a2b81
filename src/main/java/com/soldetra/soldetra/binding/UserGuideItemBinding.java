/*
 * Binds one user guide item layout to a UserGuideViewModel.UserGuideItem: the constructor captures
 * the root LinearLayout, an icon and two text views, then invalidateAll schedules a first bind.
 * setViewModel and change events from the item only set bits in dirtyFlags and request a rebind.
 * executeBindings later takes those bits and writes only the views whose bits are set. The icon,
 * title and subtitle take their visibility from the item's expandable flag, both text views
 * receive its title, and clicks on the subtitle go to the item's onClick.
 */
package com.soldetra.soldetra.binding;

import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldetra.soldetra.ui.more.settings.UserGuideViewModel;
import com.soldetra.soldetra.ui.widget.CountDownTextView;

/**
 * Implements the generated click Listener so that the single OnClickListener made in the
 * constructor, with source id 1, calls back into _internalCallbackOnClick.
 */
public class UserGuideItemBinding extends ViewDataBinding implements com.soldetra.soldetra.generated.callback.OnClickListener.Listener {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = null;
    
    /**
     * Guarded by the lock on this. Change callbacks set bits under the lock, and executeBindings
     * takes and clears them under it too, so a change that lands during a bind is kept for the
     * next pass. The constructor replaces the -1 with 0x10 through invalidateAll.
     */
    private long dirtyFlags = -1L;
    @Nullable
    private UserGuideViewModel.UserGuideItem viewModel;
    @Nullable
    private View view;
    @NonNull
    private final ImageView icon;
    @NonNull
    private final TextView subtitle;
    @NonNull
    private final TextView title;
    @NonNull
    private final LinearLayout mboundView0;
    @Nullable
    private final View.OnClickListener mCallback;

    /**
     * The 1 passed to super reserves one observed local field slot, slot 0, which setViewModel
     * uses for the item. mapBindings returns the four tagged views of root, and their binding tags
     * are then cleared. invalidateAll comes last so the first executeBindings finds the views and
     * mCallback already assigned.
     */
    public UserGuideItemBinding(@NonNull android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 1);
        Object[] bindings = mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds);
        this.mboundView0 = (LinearLayout)bindings[0];
        this.mboundView0.setTag(null);
        this.icon = (ImageView)bindings[1];
        this.icon.setTag(null);
        this.title = (TextView)bindings[2];
        this.title.setTag(null);
        this.subtitle = (TextView)bindings[3];
        this.subtitle.setTag(null);
        setRootTag(root);
        this.mCallback = new com.soldetra.soldetra.generated.callback.OnClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // 0x10 is the full-invalidate bit. It matches every mask in executeBindings (0x1d,
            // 0x19, 0x15 and 0x10), so the next pass rewrites every view and attaches the click
            // listener.
            this.dirtyFlags = 16L;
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
            case 109:
                setView((View)variable);
                return true;
            case 43:
                setViewModel((com.soldetra.soldetra.ui.more.settings.UserGuideViewModel.UserGuideItem)variable);
                return true;
        }
        return false;
    }

    /**
     * Only stores the value. It sets no dirty bit and requests no rebind, and executeBindings does
     * not read it.
     */
    public void setView(@Nullable View View) {
        this.view = View;
    }


    public void setViewModel(@Nullable com.soldetra.soldetra.ui.more.settings.UserGuideViewModel.UserGuideItem ViewModel) {
        // Registering at slot 0 moves the change listener from any previous item to this one, so
        // later events from it reach onFieldChange with localFieldId 0. A null item leaves the
        // slot with no listener.
        updateRegistration(0, ViewModel);
        this.viewModel = ViewModel;
        synchronized(this) {
            // Bit 0x1 is covered by both the 0x19 and 0x15 masks, so a new item recomputes both
            // the title and the visibilities.
            this.dirtyFlags |= 1L;
        }
        notifyPropertyChanged(43);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch(localFieldId) {
            case 0 :
                return onChangeViewModel((com.soldetra.soldetra.ui.more.settings.UserGuideViewModel.UserGuideItem) object, fieldId);
        }
        return false;
    }
    /**
     * Maps the item's property ids to dirty bits: 0 (a change to the whole object) to 0x1, 103 to
     * 0x4 and 104 to 0x8. Returning true makes the base class schedule a rebind; any other id
     * returns false and is ignored.
     */
    private boolean onChangeViewModel(com.soldetra.soldetra.ui.more.settings.UserGuideViewModel.UserGuideItem ViewModel, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    this.dirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == 103) {
            synchronized(this) {
                    this.dirtyFlags |= 0x4L;
            }
            return true;
        }
        else if (fieldId == 104) {
            synchronized(this) {
                    this.dirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // Copies and clears the flags under the lock, then reads the item outside it. Example:
        // only property 103 changed, so the flags are 0x4. 0x4 & 0x19 is 0, so the title is left
        // alone, while 0x4 & 0x15 is nonzero, so expandable is reread and the three visibilities
        // are applied again.
        long dirtyFlags = 0;
        int viewModelExpandableViewGoneViewVisible = 0;
        String viewModelTitle = null;
        int viewModelExpandableViewVisibleViewGone = 0;
        boolean viewModelExpandable = false;
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        com.soldetra.soldetra.ui.more.settings.UserGuideViewModel.UserGuideItem viewModel = this.viewModel;
        if ((dirtyFlags & 0x1dL) != 0) {


                if ((dirtyFlags & 0x19L) != 0) {
                    if (viewModel != null) {
                        // read viewModel.title
                        viewModelTitle = viewModel.getTitle();
                    }
                }
                // With a null item, expandable stays false, so the icon and title become GONE and
                // the subtitle VISIBLE.
                if((dirtyFlags & 0x15L) != 0) {
                    if (viewModel != null) {
                        // read viewModel.expandable
                        viewModelExpandable = viewModel.isExpandable();
                    }
                    if(viewModelExpandable) {
                            dirtyFlags |= 0x40L;
                            dirtyFlags |= 0x100L;
                    }
                    else {
                            dirtyFlags |= 0x20L;
                            dirtyFlags |= 0x80L;
                    }


                    // read viewModel.expandable ? View.GONE : View.VISIBLE
                    viewModelExpandableViewGoneViewVisible = viewModelExpandable ? View.GONE : View.VISIBLE;
                    // read viewModel.expandable ? View.VISIBLE : View.GONE
                    viewModelExpandableViewVisibleViewGone = viewModelExpandable ? View.VISIBLE : View.GONE;
                }
        }
        // When expandable is true, the icon and title get VISIBLE and the subtitle GONE; when it
        // is false, the reverse.
        if ((dirtyFlags & 0x15L) != 0) {

            CountDownTextView.setViewVisibility(this.icon, viewModelExpandableViewVisibleViewGone);
            CountDownTextView.setViewVisibility(this.title, viewModelExpandableViewVisibleViewGone);
            CountDownTextView.setViewVisibility(this.subtitle, viewModelExpandableViewGoneViewVisible);
        }

        if ((dirtyFlags & 0x19L) != 0) {
            // Both text views receive the same title string, which is null when there is no item.
            android.databinding.adapters.TextViewBindingAdapter.setText(this.title, viewModelTitle);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.subtitle, viewModelTitle);
        }
        // Only the full-invalidate bit attaches the listener, so it is set once after construction
        // rather than on each item change. The callback reads this.viewModel at click time, so it
        // follows later setViewModel calls.
        if ((dirtyFlags & 0x10L) != 0) {

            this.subtitle.setOnClickListener(mCallback);
        }
    }

    @Override
    public final void _internalCallbackOnClick(int sourceId, View callbackView) {
        // Reads the field once into a local so the null check and the call use the same reference.
        // With no item the click is dropped, and sourceId is not consulted.
        com.soldetra.soldetra.ui.more.settings.UserGuideViewModel.UserGuideItem viewModel = this.viewModel;

        boolean bindingViewModelNotNull = (viewModel) != null;
        if (bindingViewModelNotNull) {

            viewModel.onClick(callbackView);
        }
    }
    @NonNull
    public static UserGuideItemBinding inflate(@NonNull View root) {
        return bind(root, android.databinding.DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static UserGuideItemBinding bind(@NonNull View root, @Nullable android.databinding.DataBindingComponent bindingComponent) {
        // Any other tag, including a null one, throws, and the message shows that tag.
        if (!"layout/item_layout_new_user_guide_0".equals(root.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + root.getTag());
        }
        return new UserGuideItemBinding(bindingComponent, root);
    }

}
