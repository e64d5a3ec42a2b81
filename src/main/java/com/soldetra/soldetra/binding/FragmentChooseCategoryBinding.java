/*
 * Binds the choose-category fragment layout to a ChooseViewModel. The constructor looks up eight
 * views, and executeBindings copies the model's send-button text and selected count onto the send
 * button. New values arrive through setViewModel and through observers on the model's
 * sendButtonText and selectedCount fields, which report in through onFieldChange. Each path sets a
 * bit in dirtyFlags and asks for a rebind. executeBindings takes and clears those bits under the
 * object's lock, then refreshes only the properties whose bits are set, so the button text and the
 * alpha/enabled state update independently.
 */
package com.soldetra.soldetra.binding;

import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldetra.soldetra.R;
import com.soldetra.soldetra.ui.wirelessdisk.browse.ChooseViewModel;

public class FragmentChooseCategoryBinding extends ViewDataBinding {

    /**
     * No included layouts, so mapBindings gets null for them.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps the layout ids of views that have no bound values to their slot in the bindings array.
     * Slots 0 and 1, the root and the send button, are not listed here; they are the two views
     * whose tags the constructor clears.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.tool_bar, 2);
        sViewsWithIds.put(R.id.btn_back, 3);
        sViewsWithIds.put(R.id.btn_cancel_choose, 4);
        sViewsWithIds.put(R.id.tl_categories, 5);
        sViewsWithIds.put(R.id.btn_send_sure, 6);
        sViewsWithIds.put(R.id.viewPager, 7);
    }

    /**
     * Bit 0x1 is the title field, 0x2 the count field, 0x4 the view model and 0x8 a full
     * invalidate. The start value -1 sets every bit until the constructor's invalidateAll replaces
     * it with 0x8. All reads and writes hold the lock on this.
     */
    private long dirtyFlags = -1;
    @NonNull
    public final Button sendButton;
    @NonNull
    public final ImageView btnBack;
    @NonNull
    public final TextView cancelChooseText;
    @NonNull
    public final LinearLayout sendButtonContainer;
    @NonNull
    private final RelativeLayout rootLayout;
    @NonNull
    public final TabLayout categoryTabs;
    @NonNull
    public final RelativeLayout toolBar;
    @NonNull
    public final ViewPager categoryPager;
    @Nullable
    private ChooseViewModel viewModel;

    public FragmentChooseCategoryBinding(@NonNull android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 3 is the number of observable slots used with updateRegistration: slot 0 is the title
        // field, 1 the count field and 2 the view model.
        super(bindingComponent, root, 3);
        // 8 is the size of the bindings array, indices 0 to 7, which the casts below index into.
        final Object[] bindings = mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds);
        this.sendButton = (Button) bindings[1];
        // Clears the tag mapBindings used to find this view, so the tag is free again.
        this.sendButton.setTag(null);
        this.btnBack = (ImageView) bindings[3];
        this.cancelChooseText = (TextView) bindings[4];
        this.sendButtonContainer = (LinearLayout) bindings[6];
        this.rootLayout = (RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.categoryTabs = (TabLayout) bindings[5];
        this.toolBar = (RelativeLayout) bindings[2];
        this.categoryPager = (ViewPager) bindings[7];
        setRootTag(root);
        // Schedules a first pass that binds every property.
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized (this) {
            // Assigns rather than ORs. Bit 0x8 falls inside every mask executeBindings tests (0xf,
            // 0xd and 0xe), so the next pass refreshes everything.
            dirtyFlags = 0x8L;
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
        // Only id 110 is accepted. Any other id returns false so the caller knows the value was
        // not applied.
        if (110 == variableId) {
            setViewModel((ChooseViewModel) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setViewModel(@Nullable ChooseViewModel viewModel) {
        // Moves the slot-2 observer to the new model, so its own notifications reach
        // onChangeViewModel and a replaced model stops doing so.
        updateRegistration(2, viewModel);
        this.viewModel = viewModel;
        synchronized (this) {
            // 0x4 lies in both 0xd and 0xe, so a new model refreshes both the text and the
            // count-driven state.
            dirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(110);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot the object was registered under in updateRegistration.
        switch (localFieldId) {
            case 0:
                return onChangeViewModelTitle((android.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 1:
                return onChangeViewModelCount((android.databinding.ObservableInt) object, fieldId);
            case 2:
                return onChangeViewModel((ChooseViewModel) object, fieldId);
        }
        return false;
    }

    private boolean onChangeViewModelTitle(android.databinding.ObservableField<java.lang.String> ViewModelTitle, int fieldId) {
        // Only a notification with field id 0 marks the title dirty. Returning true lets the base
        // class schedule a rebind; other ids return false and change nothing.
        if (fieldId == 0) {
            synchronized (this) {
                    dirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelCount(android.databinding.ObservableInt viewModelCount, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                    dirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModel(ChooseViewModel ViewModel, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                    dirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // Copies and zeroes the flags in one locked step. A change that arrives while this
            // pass runs sets fresh bits that survive for the next pass instead of being lost.
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        boolean viewModelCountInt0Int = false;
        android.databinding.ObservableField<java.lang.String> viewModelTitle = null;
        android.databinding.ObservableInt viewModelCount = null;
        java.lang.String viewModelTitleGet = null;
        ChooseViewModel viewModel = this.viewModel;
        int viewModelCountGet0 = 0;
        boolean sendSure1ViewEnabled = false;
        float repeatCountDownAlpha = 0f;

        if ((dirtyFlags & 0xfL) != 0) {
            // 0xd is title, model and invalidate. Example: if only the count changed, the flags
            // are 0x2, 0x2 & 0xd is 0 and the text is not re-read.
            if ((dirtyFlags & 0xdL) != 0) {

                if(viewModel != null) {
                    viewModelTitle = viewModel.sendButtonText;
                }
                // Re-registers slot 0 on whatever field the current model holds. With null it
                // drops the old observer, so swapping the field or the model keeps observation in
                // step.
                updateRegistration(0, viewModelTitle);

                if (viewModelTitle != null) {
                    // read viewModel.title.get()
                    viewModelTitleGet = viewModelTitle.get();
                }
            }
        }
        // Example: a count of 3 gives 3 > 0, so alpha 1.0 and the button is enabled. A count of 0,
        // or no model (which leaves viewModelCountGet0 at 0), gives alpha 0.4 and disabled.
        if ((dirtyFlags & 0xeL) != 0) {

                if (viewModel != null) {
                    // read viewModel.count
                    viewModelCount = viewModel.selectedCount;
                }
            // Same re-registration as slot 0, for the count field in slot 1.
            updateRegistration(1, viewModelCount);


                if (viewModelCount != null) {
                    // read viewModel.count.get()
                    viewModelCountGet0 = viewModelCount.get();
                }


                // read viewModel.count.get() > 0
                viewModelCountInt0Int = (viewModelCountGet0) > (0);
            if((dirtyFlags & 0xeL) != 0) {
                if(viewModelCountInt0Int) {
                        dirtyFlags |= 0x20L;
                        dirtyFlags |= 0x80L;
                } else {
                        dirtyFlags |= 0x10L;
                        dirtyFlags |= 0x40L;
                }
            }


                // read viewModel.count.get() > 0 ? 1.0f : 0.4f
                repeatCountDownAlpha = viewModelCountInt0Int ? 1.0f : 0.4f;
                // read viewModel.count.get() > 0
                sendSure1ViewEnabled = viewModelCountInt0Int;
        }
        if ((dirtyFlags & 0xeL) != 0) {

            // View.setAlpha exists only from API level 11, so older builds keep their alpha.
            if(this.getBuildSdkInt() >= 11) {
                this.sendButton.setAlpha(repeatCountDownAlpha);
            }
            // Passes the enabled flag to the project's view-enabled adapter.
            com.soldetra.soldetra.ui.widget.ViewBindingAdapters.setViewEnabled(this.sendButton, sendSure1ViewEnabled);
        }
        if ((dirtyFlags & 0xdL) != 0) {

            // With no model or no title field, viewModelTitleGet stays null and null is passed as
            // the text.
            android.databinding.adapters.TextViewBindingAdapter.setText(this.sendButton, viewModelTitleGet);
        }
    }
}
