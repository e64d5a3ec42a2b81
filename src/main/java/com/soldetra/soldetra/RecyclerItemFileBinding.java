/*
 * Binds one file row to a FileItem and a FileListModel: their values become checked states, texts,
 * visibilities, alpha and enabled state on fifteen mapped views, and the row's clicks go back to
 * the FileItem. Setters and observable change handlers only set bits in a shared dirty mask under
 * a lock and then request a rebind. executeBindings later snapshots and clears that mask, then
 * recomputes and applies only the values whose bits are set. Each click or long click reaches the
 * FileItem through a numbered listener wrapper, and the number selects the action.
 */
package com.soldetra.soldetra;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ObservableBoolean;
import android.databinding.ObservableFloat;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.Space;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldetra.soldetra.ui.widget.CountDownTextView;
import com.soldetra.soldetra.ui.widget.ViewBindingAdapters;
import com.soldetra.soldetra.ui.wirelessdisk.filelist.FileItem;
import com.soldetra.soldetra.ui.wirelessdisk.filelist.FileListModel;

/**
 * This binding is the target of both listener wrapper types, so one switch on the source id
 * dispatches every row action.
 */
public class RecyclerItemFileBinding extends ViewDataBinding implements com.soldetra.soldetra.generated.callback.OnClickListener.Listener, com.soldetra.soldetra.generated.callback.OnLongClickListener.Listener {

    /**
     * There are no included layouts and no extra id table; mapBindings finds all fifteen views by
     * their position in the array.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = null;
    /**
     * List-wide state. Its highlightEnabled field drives rename visibility, and its showCheckbox
     * field drives delete and actions visibility. Null is allowed and reads as false.
     */
    @Nullable
    private FileListModel mStatus;
    /**
     * The row's item. When it is null, every derived value falls back to false, null, zero or a
     * default visibility, and every click does nothing.
     */
    @Nullable
    private FileItem mViewModel;
    /**
     * Pending-change bit mask, guarded by synchronized(this). Bit 0x1 is highlightEnabled, 0x2
     * showCheckbox, 0x4 iconSize, 0x8 status, 0x10 checked and 0x20 viewModel. Bits 0x40 to 0x800
     * are single viewModel properties, and 0x1000 means a full rebind. The constructor's
     * invalidateAll replaces the starting -1 with 0x1000.
     */
    private long mDirtyFlags = -1;
    @NonNull
    public final CheckBox cbSelect;
    @NonNull
    public final ImageView ivIcon;
    @NonNull
    public final CheckBox cbFavorite;
    @NonNull
    public final RelativeLayout rlItem;
    /**
     * Binding index 0 is the root. It receives the item click, the long click and the background
     * color.
     */
    @NonNull
    private final LinearLayout llContent;
    /**
     * Shown only while viewModel.checked is true, otherwise GONE.
     */
    @NonNull
    private final Space spacer;
    /**
     * Hidden while the checkbox mode is on; otherwise it follows the item's canShare result.
     */
    @NonNull
    private final LinearLayout llActions;
    /**
     * Visible only when the status shows checkboxes and the item is not hidden.
     */
    @NonNull
    private final RelativeLayout rlDelete;
    @NonNull
    private final CheckBox cbEdit;
    @NonNull
    private final RelativeLayout rlRename;
    @NonNull
    private final RelativeLayout rlBody;
    @NonNull
    private final LinearLayout llFooter;
    @NonNull
    private final ImageView ivArrow;
    @NonNull
    public final TextView tvName;
    @NonNull
    public final TextView tvSize;
    /**
     * These wrappers are built once in the constructor and attached only on a full rebind, so
     * property changes keep the same listeners.
     */
    @Nullable
    private final android.view.View.OnClickListener mCallback7;
    @Nullable
    private final android.view.View.OnClickListener mCallback6;
    @Nullable
    private final android.view.View.OnClickListener mCallback5;
    @Nullable
    private final android.view.View.OnClickListener mCallback9;
    @Nullable
    private final android.view.View.OnClickListener mCallback4;
    @Nullable
    private final android.view.View.OnClickListener mCallback3;
    /**
     * The only long-click wrapper; it is attached to llContent.
     */
    @Nullable
    private final android.view.View.OnLongClickListener mLongCallback2;
    @Nullable
    private final android.view.View.OnClickListener mCallback8;
    @Nullable
    private final android.view.View.OnClickListener mCallback1;

    /**
     * Each view is taken from the mapped array by a fixed index and has its tag cleared. The root
     * is then tagged, and the listeners are built before the first full bind is scheduled.
     */
    public RecyclerItemFileBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // 6 is the number of observable local slots, matching cases 0 to 5 in onFieldChange.
        super(bindingComponent, root, 6);
        // 15 is the size of the view array; each index from 0 through 14 is used exactly once
        // below.
        final Object[] bindings = mapBindings(bindingComponent, root, 15, sIncludes, sViewsWithIds);
        this.cbSelect = (CheckBox) bindings[3];
        this.cbSelect.setTag(null);
        this.ivIcon = (ImageView) bindings[5];
        this.ivIcon.setTag(null);
        this.cbFavorite = (CheckBox) bindings[14];
        this.cbFavorite.setTag(null);
        this.rlItem = (RelativeLayout) bindings[2];
        this.rlItem.setTag(null);
        this.llContent = (LinearLayout) bindings[0];
        this.llContent.setTag(null);
        this.spacer = (Space) bindings[1];
        this.spacer.setTag(null);
        this.llActions = (LinearLayout) bindings[10];
        this.llActions.setTag(null);
        this.rlDelete = (RelativeLayout) bindings[11];
        this.rlDelete.setTag(null);
        this.cbEdit = (CheckBox) bindings[12];
        this.cbEdit.setTag(null);
        this.rlRename = (RelativeLayout) bindings[13];
        this.rlRename.setTag(null);
        this.rlBody = (RelativeLayout) bindings[4];
        this.rlBody.setTag(null);
        this.llFooter = (LinearLayout) bindings[6];
        this.llFooter.setTag(null);
        this.ivArrow = (ImageView) bindings[9];
        this.ivArrow.setTag(null);
        this.tvName = (TextView) bindings[8];
        this.tvName.setTag(null);
        this.tvSize = (TextView) bindings[7];
        this.tvSize.setTag(null);
        setRootTag(root);
        // The numbers passed here are the source ids handed back to _internalCallbackOnClick and
        // _internalCallbackOnLongClick.
        this.mCallback7 = new com.soldetra.soldetra.generated.callback.OnClickListener(this, 7);
        this.mCallback6 = new com.soldetra.soldetra.generated.callback.OnClickListener(this, 6);
        this.mCallback5 = new com.soldetra.soldetra.generated.callback.OnClickListener(this, 5);
        this.mCallback9 = new com.soldetra.soldetra.generated.callback.OnClickListener(this, 9);
        this.mCallback4 = new com.soldetra.soldetra.generated.callback.OnClickListener(this, 4);
        this.mCallback3 = new com.soldetra.soldetra.generated.callback.OnClickListener(this, 3);
        this.mLongCallback2 = new com.soldetra.soldetra.generated.callback.OnLongClickListener(this, 2);
        this.mCallback8 = new com.soldetra.soldetra.generated.callback.OnClickListener(this, 8);
        this.mCallback1 = new com.soldetra.soldetra.generated.callback.OnClickListener(this, 1);
        // Sets the full-rebind bit, so the first pass computes every value and attaches the
        // listener wrappers.
        invalidateAll();
    }

    /**
     * This overwrites the mask instead of ORing it. 0x1000 is part of every mask that tests an
     * input bit in executeBindings, so this bit alone recomputes everything.
     */
    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x1000L;
        }
        requestRebind();
    }

    /**
     * Any set bit counts as pending, including one recorded by a field change that has not been
     * executed yet.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Maps variable id 72 to setStatus and id 110 to setViewModel. Any other id returns false and
     * stores nothing. A value of the wrong type fails the cast.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        if (72 == variableId) {
            setStatus((FileListModel) variable);
        }
        else if (110 == variableId) {
            setViewModel((FileItem) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * Slot 3 is moved to the new model before it is stored, so the row follows that object's
     * changes. Bit 0x8 then redoes every value that depends on status.
     */
    public void setStatus(@Nullable FileListModel Status) {
        this.updateRegistration(3, Status);
        this.mStatus = Status;
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        this.notifyPropertyChanged(72);
        super.requestRebind();
    }
    /**
     * Bit 0x20 is in almost every item mask, so replacing the item recomputes the whole row. The
     * exception is rename visibility, which reads only status.
     */
    public void setViewModel(@Nullable FileItem ViewModel) {
        this.updateRegistration(5, ViewModel);
        this.mViewModel = ViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x20L;
        }
        this.notifyPropertyChanged(110);
        super.requestRebind();
    }

    /**
     * localFieldId is the slot given to updateRegistration: 0 highlightEnabled, 1 showCheckbox, 2
     * iconSize, 3 status, 4 checked, 5 viewModel. True means the change was recorded and a rebind
     * is wanted. Unknown slots return false.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeStatusFlag((ObservableBoolean) object, fieldId);
            case 1 :
                return onChangeStatusOther((ObservableBoolean) object, fieldId);
            case 2 :
                return onChangeViewModelAlpha((ObservableFloat) object, fieldId);
            case 3 :
                return onChangeStatus((FileListModel) object, fieldId);
            case 4 :
                return onChangeViewModelFlag((ObservableBoolean) object, fieldId);
            case 5 :
                return onChangeViewModel((FileItem) object, fieldId);
        }
        return false;
    }
    /**
     * Only fieldId 0 is recorded; any other id returns false and leaves the mask unchanged.
     */
    private boolean onChangeStatusFlag(ObservableBoolean StatusFlag, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x2 reaches the delete and actions visibility through masks 0x162a and 0x122a.
     */
    private boolean onChangeStatusOther(ObservableBoolean StatusOther, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x4 matches only mask 0x1024, which re-reads iconSize and resets the icon padding.
     */
    private boolean onChangeViewModelAlpha(ObservableFloat ViewModelAlpha, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    /**
     * Only fieldId 0 on the status object is recorded here. Its two flags report separately
     * through slots 0 and 1.
     */
    private boolean onChangeStatus(FileListModel Status, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x10 matches only mask 0x1030, which refreshes the spacer.
     */
    private boolean onChangeViewModelFlag(ObservableBoolean ViewModelFlag, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    /**
     * Each notified property id sets its own bit, so only the views that read it are rebound. For
     * example, id 81 sets 0x800, which matches only 0x1820 and re-reads the favorite checkbox. Id
     * 2 sets 0x200, which matches 0x162a, 0x122a and 0x1220, the hidden-driven views. Id 0 marks
     * the whole item.
     */
    private boolean onChangeViewModel(FileItem ViewModel, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 0x20L;
            }
            return true;
        }
        else if (fieldId == 3) {
            synchronized(this) {
                mDirtyFlags |= 0x40L;
            }
            return true;
        }
        else if (fieldId == 86) {
            synchronized(this) {
                mDirtyFlags |= 0x80L;
            }
            return true;
        }
        else if (fieldId == 22) {
            synchronized(this) {
                mDirtyFlags |= 0x100L;
            }
            return true;
        }
        else if (fieldId == 2) {
            synchronized(this) {
                mDirtyFlags |= 0x200L;
            }
            return true;
        }
        else if (fieldId == 93) {
            synchronized(this) {
                mDirtyFlags |= 0x400L;
            }
            return true;
        }
        else if (fieldId == 81) {
            synchronized(this) {
                mDirtyFlags |= 0x800L;
            }
            return true;
        }
        return false;
    }

    /**
     * The mask is copied and cleared under the lock, so changes that arrive during the pass set
     * fresh bits for the next pass. Values are computed in dependency order: rename, item values,
     * showCheckbox, then delete and share. Views are touched only after that. Bits from 0x2000 up
     * are ORed into the local copy to record which branch each condition took; 0x400000 and
     * 0x20000000 also gate later reads.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Both inputs are read once into locals, and the whole pass uses these copies.
        FileListModel status = mStatus;
        FileItem viewModel = mViewModel;

        // Rename visibility depends only on the status object (0x8), its highlightEnabled field
        // (0x1) or a full rebind.
        long statusHighlightFlags = dirtyFlags & 0x1009L;
        int rlRenameVisibility;
        if (statusHighlightFlags != 0L) {
            ObservableBoolean statusHighlightEnabled;
            if (status != null) {
                statusHighlightEnabled = status.highlightEnabled;
            } else {
                statusHighlightEnabled = null;
            }
            // Points slot 0 at the current field, or clears the slot when status is null, so
            // changes on a newly set status are observed.
            updateRegistration(0, statusHighlightEnabled);
            boolean highlightEnabled;
            if (statusHighlightEnabled != null) {
                highlightEnabled = statusHighlightEnabled.get();
            } else {
                highlightEnabled = false;
            }
            if (statusHighlightFlags != 0L) {
                dirtyFlags = highlightEnabled ? dirtyFlags | 0x1000000L : dirtyFlags | 0x800000L;
            }
            // For example, highlightEnabled true gives VISIBLE; false, or a null status, gives
            // GONE.
            rlRenameVisibility = highlightEnabled ? View.VISIBLE : View.GONE;
        } else {
            // This value is never applied, because rlRename is set only when mask 0x1009 matches.
            rlRenameVisibility = 0;
        }

        boolean viewModelNotHidden;
        boolean viewModelSelected;
        CharSequence viewModelName;
        CharSequence viewModelFileInfo;
        float viewModelIconSize;
        int tvNameVisibility;
        boolean viewModelOpened;
        int viewModelBackgroundColor;
        int spacerVisibility;
        boolean viewModelEnabled;
        float viewModelAlpha;
        int ivArrowVisibility;
        // Mask 0x1ffe covers every input bit except highlightEnabled, so any item or status change
        // enters this block. Each value inside is gated by its own narrower mask.
        if ((dirtyFlags & 0x1ffeL) != 0L) {
            // File info and name are re-read together, on an item swap or a full rebind only.
            long fileInfoFlags = dirtyFlags & 0x1020L;
            if (fileInfoFlags != 0L) {
                if (viewModel != null) {
                    viewModelFileInfo = viewModel.getFileInfo(getRoot().getContext());
                    viewModelName = viewModel.getName(getRoot().getContext());
                } else {
                    viewModelFileInfo = null;
                    viewModelName = null;
                }
                boolean hasFileInfo = viewModelFileInfo != null;
                if (fileInfoFlags != 0L) {
                    dirtyFlags = hasFileInfo ? dirtyFlags | 0x4000000L : dirtyFlags | 0x2000000L;
                }
                // tvName shows the file info and is GONE when getFileInfo returns null; tvSize
                // gets the name instead.
                tvNameVisibility = hasFileInfo ? View.VISIBLE : View.GONE;
            } else {
                tvNameVisibility = 0;
                viewModelName = null;
                viewModelFileInfo = null;
            }
            // Selection is re-read when property 86 (bit 0x80) or the item changes.
            if ((dirtyFlags & 0x10a0L) != 0L && viewModel != null) {
                viewModelSelected = viewModel.isSelected();
            } else {
                viewModelSelected = false;
            }
            if ((dirtyFlags & 0x1820L) != 0L && viewModel != null) {
                // The value is the attached file's isFlagged result; a null file gives false.
                viewModelOpened = viewModel.getFile() != null && viewModel.getFile().isFlagged();
            } else {
                viewModelOpened = false;
            }
            long enabledFlags = dirtyFlags & 0x1120L;
            if (enabledFlags != 0L) {
                if (viewModel != null) {
                    viewModelEnabled = viewModel.isEnabled();
                } else {
                    viewModelEnabled = false;
                }
                if (enabledFlags != 0L) {
                    dirtyFlags = viewModelEnabled ? dirtyFlags | 0x40000L : dirtyFlags | 0x20000L;
                }
                // For example, isEnabled() false gives alpha 0.4 and disabled views; true gives
                // 1.0.
                viewModelAlpha = viewModelEnabled ? 1.0F : 0.4F;
            } else {
                viewModelEnabled = false;
                // This placeholder is never applied, because alpha and enabled state are set only
                // under the same 0x1120 mask.
                viewModelAlpha = 0.0F;
            }
            if ((dirtyFlags & 0x1024L) != 0L) {
                ObservableFloat viewModelIconSizeField;
                if (viewModel != null) {
                    viewModelIconSizeField = viewModel.iconSize;
                } else {
                    viewModelIconSizeField = null;
                }
                // Slot 2 follows the current item's iconSize field, or is cleared when there is no
                // item.
                updateRegistration(2, viewModelIconSizeField);
                if (viewModelIconSizeField != null) {
                    viewModelIconSize = viewModelIconSizeField.get();
                } else {
                    viewModelIconSize = 0.0F;
                }
            } else {
                viewModelIconSize = 0.0F;
            }
            long spacerFlags = dirtyFlags & 0x1030L;
            if (spacerFlags != 0L) {
                ObservableBoolean viewModelSpacerVisible;
                if (viewModel != null) {
                    viewModelSpacerVisible = viewModel.checked;
                } else {
                    viewModelSpacerVisible = null;
                }
                // Slot 4 follows viewModel.checked, which decides the spacer's visibility.
                updateRegistration(4, viewModelSpacerVisible);
                boolean spacerVisible;
                if (viewModelSpacerVisible != null) {
                    spacerVisible = viewModelSpacerVisible.get();
                } else {
                    spacerVisible = false;
                }
                if (spacerFlags != 0L) {
                    dirtyFlags = spacerVisible ? dirtyFlags | 0x10000L : dirtyFlags | 0x8000L;
                }
                spacerVisibility = spacerVisible ? View.VISIBLE : View.GONE;
            } else {
                spacerVisibility = 0;
            }
            // Hidden is needed both for the arrow (0x1220) and as the checkbox gate (0x162a), so
            // it is read under the wider mask.
            if ((dirtyFlags & 0x162aL) != 0L) {
                boolean viewModelHidden;
                if (viewModel != null) {
                    viewModelHidden = viewModel.isHidden();
                } else {
                    viewModelHidden = false;
                }
                if ((dirtyFlags & 0x1220L) != 0L) {
                    if (viewModelHidden) {
                        dirtyFlags |= 0x10000000L;
                    } else {
                        dirtyFlags |= 0x8000000L;
                    }
                }
                viewModelNotHidden = !viewModelHidden;
                if ((dirtyFlags & 0x162aL) != 0L) {
                    if (viewModelNotHidden) {
                        // 0x400000 marks the not-hidden branch and alone decides whether
                        // showCheckbox is read below.
                        dirtyFlags |= 0x400000L;
                    } else {
                        dirtyFlags |= 0x200000L;
                    }
                }
                if ((dirtyFlags & 0x1220L) != 0L) {
                    // The arrow appears only for hidden items.
                    ivArrowVisibility = viewModelHidden ? View.VISIBLE : View.GONE;
                } else {
                    ivArrowVisibility = 0;
                }
            } else {
                viewModelNotHidden = false;
                ivArrowVisibility = 0;
            }
            if ((dirtyFlags & 0x1060L) != 0L && viewModel != null) {
                // The background color is re-read when property 3 (bit 0x40) or the item changes.
                viewModelBackgroundColor = viewModel.getBackgroundColor();
            } else {
                viewModelBackgroundColor = 0;
            }
        } else {
            // No item-related bit is set, so these defaults are unused: every view that reads them
            // is gated by a mask that also fails.
            viewModelNotHidden = false;
            viewModelSelected = false;
            viewModelName = null;
            viewModelFileInfo = null;
            viewModelIconSize = 0.0F;
            tvNameVisibility = 0;
            viewModelOpened = false;
            viewModelBackgroundColor = 0;
            spacerVisibility = 0;
            viewModelAlpha = 0.0F;
            viewModelEnabled = false;
            ivArrowVisibility = 0;
        }

        // the status checkbox flag is only read when the item is not hidden
        boolean statusShowCheckbox;
        if ((dirtyFlags & 0x400000L) != 0L) {
            ObservableBoolean statusShowCheckboxField;
            if (status != null) {
                statusShowCheckboxField = status.showCheckbox;
            } else {
                statusShowCheckboxField = null;
            }
            // Slot 1 is refreshed only on this not-hidden path.
            updateRegistration(1, statusShowCheckboxField);
            if (statusShowCheckboxField != null) {
                statusShowCheckbox = statusShowCheckboxField.get();
            } else {
                statusShowCheckbox = false;
            }
        } else {
            statusShowCheckbox = false;
        }
        int rlDeleteVisibility;
        // A hidden item forces showCheckbox to false. Trace: not hidden with showCheckbox true
        // gives rlDelete VISIBLE and llActions GONE. A hidden item gives rlDelete GONE, and
        // llActions follows canShare.
        if ((dirtyFlags & 0x162aL) != 0L) {
            if (!viewModelNotHidden) {
                statusShowCheckbox = false;
            }
            if ((dirtyFlags & 0x122aL) != 0L) {
                if (statusShowCheckbox) {
                    dirtyFlags |= 0x100000L;
                } else {
                    dirtyFlags |= 0x80000L;
                }
            }
            if ((dirtyFlags & 0x162aL) != 0L) {
                // 0x20000000 marks the no-checkbox branch and is the only gate for reading
                // canShare.
                dirtyFlags = statusShowCheckbox ? dirtyFlags | 0x40000000L : dirtyFlags | 0x20000000L;
            }
            if ((dirtyFlags & 0x122aL) != 0L && !statusShowCheckbox) {
                rlDeleteVisibility = View.GONE;
            } else {
                // This branch is also reached when only bit 0x400 changed. Its VISIBLE is not
                // applied then, because rlDelete is set only under 0x122a.
                rlDeleteVisibility = View.VISIBLE;
            }
        } else {
            statusShowCheckbox = false;
            rlDeleteVisibility = 0;
        }
        long canShareFlags = dirtyFlags & 0x20000000L;
        int canShareVisibility;
        if (canShareFlags != 0L) {
            // canShare is asked only when checkboxes are off, since llActions ignores it in
            // checkbox mode.
            boolean viewModelCanShare = viewModel != null ? viewModel.canShare() : false;
            if (canShareFlags != 0L) {
                dirtyFlags = viewModelCanShare ? dirtyFlags | 0x2000L : dirtyFlags | 0x4000L;
            }
            canShareVisibility = viewModelCanShare ? View.VISIBLE : View.GONE;
        } else {
            canShareVisibility = 0;
        }
        long llActionsFlags = dirtyFlags & 0x162aL;
        // For example, showCheckbox false and canShare true gives VISIBLE; showCheckbox true gives
        // GONE whatever canShare returns.
        int llActionsVisibility = llActionsFlags != 0L ? statusShowCheckbox ? View.GONE : canShareVisibility : 0;

        if ((dirtyFlags & 0x10a0L) != 0L) {
            // Both checkboxes mirror the same isSelected value.
            android.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.cbSelect, viewModelSelected);
            android.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.cbEdit, viewModelSelected);
        }
        // Listeners are attached only on a full rebind, so property updates never reattach them.
        if ((dirtyFlags & 0x1000L) != 0L) {
            this.cbSelect.setOnClickListener(mCallback4);
            this.cbFavorite.setOnClickListener(mCallback9);
            this.rlItem.setOnClickListener(mCallback3);
            this.llContent.setOnClickListener(mCallback1);
            // Long click goes through a project adapter instead of a direct setter.
            ViewBindingAdapters.setOnLongClick(this.llContent, mLongCallback2);
            this.llActions.setOnClickListener(mCallback5);
            this.rlDelete.setOnClickListener(mCallback6);
            this.cbEdit.setOnClickListener(mCallback7);
            this.rlRename.setOnClickListener(mCallback8);
        }
        if ((dirtyFlags & 0x1024L) != 0L) {
            // The icon's padding takes the iconSize value.
            android.databinding.adapters.ViewBindingAdapter.setPadding(this.ivIcon, viewModelIconSize);
        }
        if ((dirtyFlags & 0x1020L) != 0L) {
            // The icon is loaded from the whole item, so it is refreshed only when the item itself
            // is replaced or on a full rebind.
            ViewBindingAdapters.setImageFromRequest(this.ivIcon, viewModel);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.tvName, viewModelFileInfo);
            CountDownTextView.setViewVisibility(this.tvName, tvNameVisibility);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.tvSize, viewModelName);
        }
        // cbFavorite follows the file's favorite flag, which is re-read when property 81 changes.
        if ((dirtyFlags & 0x1820L) != 0L) {
            android.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.cbFavorite, viewModelOpened);
        }
        if ((dirtyFlags & 0x1060L) != 0L) {
            ViewBindingAdapters.setViewBackground(this.llContent, viewModelBackgroundColor);
        }
        if ((dirtyFlags & 0x1030L) != 0L) {
            CountDownTextView.setViewVisibility(this.spacer, spacerVisibility);
        }
        if (llActionsFlags != 0L) {
            CountDownTextView.setViewVisibility(this.llActions, llActionsVisibility);
        }
        if ((dirtyFlags & 0x122aL) != 0L) {
            CountDownTextView.setViewVisibility(this.rlDelete, rlDeleteVisibility);
        }
        if ((dirtyFlags & 0x1009L) != 0L) {
            CountDownTextView.setViewVisibility(this.rlRename, rlRenameVisibility);
        }
        if ((dirtyFlags & 0x1120L) != 0L) {
            // setAlpha exists from API level 11, so older builds get only the enabled state.
            if(getBuildSdkInt() >= 11) {
                this.rlBody.setAlpha(viewModelAlpha);
                this.llFooter.setAlpha(viewModelAlpha);
            }
            ViewBindingAdapters.setViewEnabled(this.rlBody, viewModelEnabled);
            ViewBindingAdapters.setViewEnabled(this.llFooter, viewModelEnabled);
        }
        if ((dirtyFlags & 0x1220L) != 0L) {
            CountDownTextView.setViewVisibility(this.ivArrow, ivArrowVisibility);
        }
    }
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        switch(sourceId) {
            case 1: {
                // localize variables for thread safety
                // viewModel
                FileItem viewModel = mViewModel;
                // viewModel != null
                boolean viewModelJavaLangObjectNull = false;



                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {



                    viewModel.handleClick();
                }
                break;
            }
            case 5: {
                // localize variables for thread safety
                // viewModel != null
                boolean viewModelJavaLangObjectNull = false;
                // viewModel
                FileItem viewModel = mViewModel;



                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {




                    viewModel.toggleSelection();
                }
                break;
            }
            case 3: {
                // localize variables for thread safety
                // viewModel != null
                boolean viewModelJavaLangObjectNull = false;
                // viewModel
                FileItem viewModel = mViewModel;



                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {




                    viewModel.toggleSelection();
                }
                break;
            }
            case 4: {
                // localize variables for thread safety
                // viewModel != null
                boolean viewModelJavaLangObjectNull = false;
                // viewModel
                FileItem viewModel = mViewModel;



                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {




                    viewModel.toggleSelection();
                }
                break;
            }
            case 9: {
                // localize variables for thread safety
                // viewModel != null
                boolean viewModelJavaLangObjectNull = false;
                // viewModel
                FileItem viewModel = mViewModel;



                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {




                    viewModel.openFolder();
                }
                break;
            }
            case 6: {
                // localize variables for thread safety
                // viewModel != null
                boolean viewModelJavaLangObjectNull = false;
                // viewModel
                FileItem viewModel = mViewModel;



                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {




                    viewModel.toggleSelection();
                }
                break;
            }
            case 8: {
                // localize variables for thread safety
                // viewModel != null
                boolean viewModelJavaLangObjectNull = false;
                // viewModel
                FileItem viewModel = mViewModel;



                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {




                    viewModel.openFolder();
                }
                break;
            }
            case 7: {
                // localize variables for thread safety
                // viewModel != null
                boolean viewModelJavaLangObjectNull = false;
                // viewModel
                FileItem viewModel = mViewModel;



                viewModelJavaLangObjectNull = (viewModel) != (null);
                if (viewModelJavaLangObjectNull) {




                    viewModel.toggleSelection();
                }
                break;
            }
        }
    }
    @Override
    public final boolean _internalCallbackOnLongClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        // viewModel
        FileItem viewModel = mViewModel;
        // viewModel.handleLongClick()
        boolean viewModelHandleLongClick = false;
        // viewModel != null
        boolean viewModelJavaLangObjectNull = false;



        viewModelJavaLangObjectNull = (viewModel) != (null);
        if (viewModelJavaLangObjectNull) {


            viewModelHandleLongClick = viewModel.handleLongClick();
        }
        return viewModelHandleLongClick;
    }
    /**
     * Uses the default binding component set for the app.
     */
    @NonNull
    public static RecyclerItemFileBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static RecyclerItemFileBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        if ("layout/recycler_item_file_0".equals(view.getTag())) {
            return new RecyclerItemFileBinding(bindingComponent, view);
        }
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }
}
