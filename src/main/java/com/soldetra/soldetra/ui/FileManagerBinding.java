/*
 * Connects a file-manager layout to a FileManagerPanel view model. It caches 51 views, copies the
 * model's observable fields into view visibility, text, alpha, enabled state and pager swiping,
 * and sends clicks from 26 numbered click wrappers back to model actions. A change reaches the
 * views through a bit mask: onFieldChange and setViewModel OR bits into dirtyFlags under the
 * object lock and request a rebind, then executeBindings snapshots and clears the mask, recomputes
 * only the values whose bits are set, and writes them to their views. Each observable read during
 * a pass is registered under a slot from 0 to 11, so its later changes come back through
 * onFieldChange. Search text also flows the other way, from searchEdit into the model's
 * searchKeyword, through searchTextCallback.
 */
package com.soldetra.soldetra.ui;

import android.databinding.DataBindingComponent;
import android.databinding.InverseBindingListener;
import android.databinding.ObservableBoolean;
import android.databinding.ObservableField;
import android.databinding.ObservableInt;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import com.soldetra.soldetra.generated.callback.OnClickListener;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldetra.soldetra.R;
import com.soldetra.soldetra.ui.widget.CountDownTextView;
import com.soldetra.soldetra.ui.widget.FixedViewPager;
import com.soldetra.soldetra.ui.widget.ViewBindingAdapters;
import com.soldetra.soldetra.ui.wirelessdisk.filemanager.view.FileManagerCallback;
import com.soldetra.soldetra.ui.wirelessdisk.filemanager.browse.FileManagerPanel;

/**
 * Implements OnClickListener.Listener so that each numbered click wrapper created in the
 * constructor can call back into _internalCallbackOnClick with its own source id.
 */
public class FileManagerBinding extends ViewDataBinding implements OnClickListener.Listener {

    /**
     * The layout has no included sub-layouts, so mapBindings receives null for its include table.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;

    /**
     * Maps the layout ids of views that have no binding tag to their indexes 41 to 50 in the
     * bindings array. The static block fills the table once, when the class loads, before any
     * constructor uses it.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    /**
     * Kept private only so the first binding pass can attach click wrapper 10 to it, which leads
     * to viewModel.onClickBack().
     */
    @NonNull
    private final LinearLayout categoryLayout;
    /**
     * Kept private only so the first binding pass can attach click wrapper 11 to it, which leads
     * to viewModel.startSelectionMode().
     */
    @NonNull
    private final ImageView categoryIcon;

    // FileManagerCallback fileItem
    @Nullable
    private FileManagerCallback fileItem;
    // FileManagerPanel viewModel
    @Nullable
    private FileManagerPanel viewModel;
    // writes the edited search text back into the view model
    private InverseBindingListener searchTextCallback = new InverseBindingListener() {
        // Runs through the text watcher that the first binding pass installs on searchEdit. It
        // copies the text into viewModel.searchKeyword, which reports through slot 1 and sets bit
        // 0x2, so the next pass writes the same text back; TextViewBindingAdapter.setText skips
        // text equal to the current content, so the round trip does not loop.
        @Override
        public void onChange() {
            String searchTextValue = TextViewBindingAdapter.getTextString(FileManagerBinding.this.searchEdit);

            // The model and its field are read at the moment of the change, so text typed while no
            // model is set, or while searchKeyword is null, is not stored anywhere.
            FileManagerPanel viewModel = FileManagerBinding.this.viewModel;
            if ((viewModel != null)) {
                ObservableField<String> searchKeyword = viewModel.searchKeyword;
                if ((searchKeyword != null)) {
                    searchKeyword.set(searchTextValue);
                }
            }
        }
    };
    /**
     * Starts with every bit set. The constructor's call to invalidateAll replaces this with the
     * single full-rebind bit 0x10000 before any binding pass runs. All reads and writes of this
     * mask happen inside synchronized (this).
     */
    private long dirtyFlags = -1L;

    /**
     * The 12 passed to the base class is the number of observable slots it tracks, and it matches
     * cases 0 to 11 in onFieldChange. mapBindings walks the root once and fills 51 slots. Views at
     * indexes 41 to 50 are found through sViewsWithIds and keep their tags; every other view has
     * its tag cleared with setTag(null) after lookup.
     */
    public FileManagerBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 12);
        final Object[] bindings = mapBindings(bindingComponent, root, 51, sIncludes, sViewsWithIds);
        this.apkFilterLayout = (LinearLayout) bindings[30];
        this.apkFilterLayout.setTag(null);
        this.apkFilterText = (TextView) bindings[39];
        this.apkFilterText.setTag(null);
        this.audioFilterLayout = (LinearLayout) bindings[28];
        this.audioFilterLayout.setTag(null);
        this.audioFilterText = (TextView) bindings[37];
        this.audioFilterText.setTag(null);
        this.backButton = (ImageButton) bindings[12];
        this.backButton.setTag(null);
        this.backLayout = (RelativeLayout) bindings[1];
        this.backLayout.setTag(null);
        this.backupLayout = (RelativeLayout) bindings[8];
        this.backupLayout.setTag(null);
        this.categoryIcon = (ImageView) bindings[21];
        this.categoryIcon.setTag(null);
        this.categoryLayout = (LinearLayout) bindings[19];
        this.categoryLayout.setTag(null);
        this.categoryTabs = (TabLayout) bindings[44];
        this.clearButton = (ImageButton) bindings[9];
        this.clearButton.setTag(null);
        this.closeImage = (ImageView) bindings[46];
        this.contentPager = (FixedViewPager) bindings[22];
        this.contentPager.setTag(null);
        this.deleteLayout = (LinearLayout) bindings[4];
        this.deleteLayout.setTag(null);
        this.dividerView = (View) bindings[7];
        this.dividerView.setTag(null);
        this.documentFilterLayout = (LinearLayout) bindings[27];
        this.documentFilterLayout.setTag(null);
        this.documentFilterText = (TextView) bindings[36];
        this.documentFilterText.setTag(null);
        this.editFileLayout = (LinearLayout) bindings[48];
        this.emptyLayout = (LinearLayout) bindings[24];
        this.emptyLayout.setTag(null);
        this.footerView = (View) bindings[17];
        this.footerView.setTag(null);
        this.headerLayout = (LinearLayout) bindings[0];
        this.headerLayout.setTag(null);
        this.hintLayout = (RelativeLayout) bindings[18];
        this.hintLayout.setTag(null);
        this.imageFilterLayout = (LinearLayout) bindings[26];
        this.imageFilterLayout.setTag(null);
        this.imageFilterText = (TextView) bindings[35];
        this.imageFilterText.setTag(null);
        this.imageView0 = (ImageView) bindings[50];
        this.imageView2 = (ImageView) bindings[49];
        this.mineTipsText = (TextView) bindings[47];
        this.mineYipsLayout = (LinearLayout) bindings[45];
        this.moreButton = (ImageButton) bindings[43];
        this.moveLayout = (LinearLayout) bindings[6];
        this.moveLayout.setTag(null);
        this.otherFilterLayout = (LinearLayout) bindings[32];
        this.otherFilterLayout.setTag(null);
        this.otherFilterText = (TextView) bindings[40];
        this.otherFilterText.setTag(null);
        this.recentButton = (ImageButton) bindings[42];
        this.recentLayout = (RelativeLayout) bindings[23];
        this.recentLayout.setTag(null);
        this.renameText = (TextView) bindings[16];
        this.renameText.setTag(null);
        this.scanLayout = (LinearLayout) bindings[41];
        this.searchEdit = (EditText) bindings[10];
        this.searchEdit.setTag(null);
        this.searchIcon = (ImageView) bindings[11];
        this.searchIcon.setTag(null);
        this.searchLayout = (LinearLayout) bindings[13];
        this.searchLayout.setTag(null);
        this.selectAllIcon = (ImageView) bindings[3];
        this.selectAllIcon.setTag(null);
        this.selectAllLayout = (LinearLayout) bindings[25];
        this.selectAllLayout.setTag(null);
        this.selectAllText = (TextView) bindings[14];
        this.selectAllText.setTag(null);
        this.selectionBar = (LinearLayout) bindings[34];
        this.selectionBar.setTag(null);
        this.selectionCountText = (TextView) bindings[15];
        this.selectionCountText.setTag(null);
        this.shareLayout = (LinearLayout) bindings[5];
        this.shareLayout.setTag(null);
        this.sortIcon = (ImageView) bindings[33];
        this.sortIcon.setTag(null);
        this.sortLayout = (RelativeLayout) bindings[2];
        this.sortLayout.setTag(null);
        this.titleView = (TextView) bindings[20];
        this.titleView.setTag(null);
        this.videoFilterLayout = (LinearLayout) bindings[29];
        this.videoFilterLayout.setTag(null);
        this.videoFilterText = (TextView) bindings[38];
        this.videoFilterText.setTag(null);
        this.zipFilterLayout = (LinearLayout) bindings[31];
        this.zipFilterLayout.setTag(null);
        // Stores this binding on the root view so the binding can later be looked up from that
        // view.
        setRootTag(root);
        // listeners
        this.onShowMoreClick = new OnClickListener(this, 11);
        this.onPasteClick = new OnClickListener(this, 23);
        this.onRecentClick = new OnClickListener(this, 12);
        this.onSearchClick = new OnClickListener(this, 9);
        this.onSortClick = new OnClickListener(this, 21);
        this.onBackClick = new OnClickListener(this, 22);
        this.onBackPressedClick = new OnClickListener(this, 10);
        this.onClearClick = new OnClickListener(this, 7);
        this.onZipFilterClick = new OnClickListener(this, 19);
        this.onOtherFilterClick = new OnClickListener(this, 20);
        this.onSelectAllClick = new OnClickListener(this, 8);
        this.onDeleteClickListener = new OnClickListener(this, 5);
        this.onBackupClick = new OnClickListener(this, 17);
        this.onShareClick = new OnClickListener(this, 4);
        this.onRestoreClick = new OnClickListener(this, 18);
        this.onMoveClick = new OnClickListener(this, 6);
        this.onCreateFolderClick = new OnClickListener(this, 14);
        this.onMineTipsClick = new OnClickListener(this, 26);
        this.onMineYipsClick = new OnClickListener(this, 16);
        this.onAudioFilterClick = new OnClickListener(this, 15);
        this.onDeleteFileClick = new OnClickListener(this, 24);
        this.onRenameClick = new OnClickListener(this, 25);
        this.onScanClick = new OnClickListener(this, 3);
        this.onEditFileClick = new OnClickListener(this, 1);
        this.onCategoryClick = new OnClickListener(this, 13);
        this.onSelectNoneClick = new OnClickListener(this, 2);
        // Sets the full-rebind bit, so the first executeBindings runs every block, including the
        // one-time setup of listeners and the text watcher.
        invalidateAll();
    }

    static {
        // Indexes 41 to 50 continue right after the tagged views 0 to 40, so all 51 slots
        // requested from mapBindings are covered.
        sViewsWithIds.put(R.id.file_manager_layout_scan, 41);
        sViewsWithIds.put(R.id.id_imageButton_recent, 42);
        sViewsWithIds.put(R.id.ib_more, 43);
        sViewsWithIds.put(R.id.tl_categories, 44);
        sViewsWithIds.put(R.id.layout_mine_yips, 45);
        sViewsWithIds.put(R.id.img_mine_close, 46);
        sViewsWithIds.put(R.id.text_mine_tips, 47);
        sViewsWithIds.put(R.id.layout_edit_file, 48);
        sViewsWithIds.put(R.id.imageView2, 49);
        sViewsWithIds.put(R.id.imageView0, 50);
    }

    /**
     * Replaces the mask instead of OR-ing into it. Bit 0x10000 is part of every mask tested in
     * executeBindings, so this single bit makes every block recompute and every view write run.
     */
    @Override
    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 0x10000L;
        }
        requestRebind();
    }

    /**
     * Reports pending work while any bit is set. executeBindings clears the mask to zero at the
     * start of each pass.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return dirtyFlags != 0L;
        }
    }

    /**
     * Sets a layout variable by numeric id: 109 goes to setFileItem and 110 goes to setViewModel.
     * Any other id returns false, which tells the caller that this layout declares no such
     * variable.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        if (109 == variableId) {
            setFileItem((FileManagerCallback) variable);
        } else if (110 == variableId) {
            setViewModel((FileManagerPanel) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    /**
     * Stores the reference only. It sets no dirty bit and requests no rebind, and neither
     * executeBindings nor the click handler reads fileItem.
     */
    public void setFileItem(@Nullable FileManagerCallback fileItem) {
        this.fileItem = fileItem;
    }

    /**
     * The order matters. updateRegistration first moves slot 6 to the new model, or drops it for
     * null, so the model's property changes arrive through onChangeViewModel. Then the field is
     * swapped, bit 0x40 is set, and id 110 is announced to observers of this binding. Every value
     * mask in executeBindings contains 0x40, so a new model refreshes every derived view and
     * re-registers slots 0 to 5 and 7 to 11 against the new model's fields.
     */
    public void setViewModel(@Nullable FileManagerPanel viewModel) {
        updateRegistration(6, viewModel);
        this.viewModel = viewModel;
        synchronized (this) {
            dirtyFlags |= 0x40L;
        }
        notifyPropertyChanged(110);
        super.requestRebind();
    }

    /**
     * The base class calls this when a registered observable reports a change; localFieldId is the
     * slot given to updateRegistration. A handler that returns true has set its bit and makes the
     * base class request a rebind. A result of false, which includes any unknown slot, leaves the
     * change without effect.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Slots map to model fields as follows: 0 multiSelect, 1 searchKeyword, 2 searchActive, 3
        // selectedCount, 4 toolbarVisible, 5 pathTitle, 6 the model itself, 7 selectMode, 8
        // optionText, 9 sortVisible, 10 optionVisible, 11 selectedItemCount.
        switch (localFieldId) {
            case 0:
                return onChangeSelectable((ObservableBoolean) object, fieldId);
            case 1:
                return onChangePath((ObservableField) object, fieldId);
            case 2:
                return onChangeSearchActive((ObservableBoolean) object, fieldId);
            case 3:
                return onChangeSelectedCount((ObservableInt) object, fieldId);
            case 4:
                return onChangeSearchVisible((ObservableBoolean) object, fieldId);
            case 5:
                return onChangeTitle((ObservableField) object, fieldId);
            case 6:
                return onChangeViewModel((FileManagerPanel) object, fieldId);
            case 7:
                return onChangeSelectMode((ObservableBoolean) object, fieldId);
            case 8:
                return onChangeSearchHint((ObservableField) object, fieldId);
            case 9:
                return onChangeSortVisible((ObservableBoolean) object, fieldId);
            case 10:
                return onChangeEmpty((ObservableBoolean) object, fieldId);
            case 11:
                return onChangeSelectedItemCount((ObservableInt) object, fieldId);
        }
        return false;
    }

    /**
     * A fieldId of 0 is the id an observable field sends when its whole value changes; any other
     * id is ignored. A change here sets bit 0x1, which recomputes hintLayout visibility and,
     * together with selectMode, the pager swipe state.
     */
    private boolean onChangeSelectable(ObservableBoolean buf, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    /**
     * Sets bit 0x2 on a whole-value change of searchKeyword, which makes the next pass rewrite
     * searchEdit's text.
     */
    private boolean onChangePath(ObservableField<String> buf, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    /**
     * Sets bit 0x4 on a whole-value change of searchActive, which drives backupLayout visibility.
     */
    private boolean onChangeSearchActive(ObservableBoolean buf, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    /**
     * Sets bit 0x8 on a whole-value change of selectedCount, which drives the alpha, enabled state
     * and visibility of the action rows and the selection count text.
     */
    private boolean onChangeSelectedCount(ObservableInt buf, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }

    /**
     * Sets bit 0x10 on a whole-value change of toolbarVisible, which reruns the block that sets
     * sortIcon's drawable.
     */
    private boolean onChangeSearchVisible(ObservableBoolean buf, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }

    /**
     * Sets bit 0x20 on a whole-value change of pathTitle, which rewrites titleView.
     */
    private boolean onChangeTitle(ObservableField<String> buf, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }

    /**
     * The model's own property ids each map to one bit: 0 means the whole model, which sets bit
     * 0x40 and refreshes everything; 13 sets bit 0x2000, which re-reads isCategoryPage(); 8 sets
     * bit 0x4000, which re-reads getCategoryIconRes(); 82 sets bit 0x8000, which re-reads
     * canSelectAll(). These three getters are not observable fields, so these ids are their only
     * way to refresh.
     */
    private boolean onChangeViewModel(FileManagerPanel viewModel, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x40L;
            }
            return true;
        }
        else if (fieldId == 13) {
            synchronized (this) {
                dirtyFlags |= 0x2000L;
            }
            return true;
        }
        else if (fieldId == 8) {
            synchronized (this) {
                dirtyFlags |= 0x4000L;
            }
            return true;
        }
        else if (fieldId == 82) {
            synchronized (this) {
                dirtyFlags |= 0x8000L;
            }
            return true;
        }
        return false;
    }

    /**
     * Sets bit 0x80 on a whole-value change of selectMode, which swaps the normal-mode and
     * select-mode views and reruns the swipe calculation.
     */
    private boolean onChangeSelectMode(ObservableBoolean buf, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x80L;
            }
            return true;
        }
        return false;
    }

    /**
     * Sets bit 0x100 on a whole-value change of optionText, which rebuilds searchEdit's hint.
     */
    private boolean onChangeSearchHint(ObservableField<String> buf, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x100L;
            }
            return true;
        }
        return false;
    }

    /**
     * Sets bit 0x200 on a whole-value change of sortVisible, which drives emptyLayout visibility.
     */
    private boolean onChangeSortVisible(ObservableBoolean buf, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x200L;
            }
            return true;
        }
        return false;
    }

    /**
     * Sets bit 0x400 on a whole-value change of optionVisible, which drives recentLayout
     * visibility.
     */
    private boolean onChangeEmpty(ObservableBoolean buf, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x400L;
            }
            return true;
        }
        return false;
    }

    /**
     * Sets bit 0x800 on a whole-value change of selectedItemCount, which is passed to
     * selectionBar.
     */
    private boolean onChangeSelectedItemCount(ObservableInt buf, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 0x800L;
            }
            return true;
        }
        return false;
    }

    /**
     * Runs in two phases. First, each block tests its mask, reads its model field, re-registers
     * that field's slot, and derives locals. Then the view writes test the same masks and apply
     * the locals. A block and its view write always share a mask, so a local that is left at its
     * default is never written to a view.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags;
        // The mask is copied and cleared under the lock. A change that arrives during this pass
        // sets fresh bits and schedules another pass instead of being wiped out by this one.
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }
        // The model is read once for the whole pass. A setViewModel call that lands mid-pass sets
        // bit 0x40 again and is picked up by the next pass.
        FileManagerPanel viewModel = this.viewModel;
        float singleSelectedAlpha = 0.0F;
        int selectModeVisibility;
        String titleText;
        String searchHint;
        int normalModeVisibility;
        int categoryPageVisibleOrInvisible;
        String searchKeywordText;
        int otherPageVisibility;
        int categoryIconRes;
        int categoryPageVisibleOrGone;
        int emptyLayoutVisibility;
        boolean selectable;
        boolean notSelectMode;
        int recentLayoutVisibility;
        int singleSelectedVisibility;
        int singleOrNoneVisibility;
        String selectedCountText;
        Drawable sortIconDrawable;
        int backupLayoutVisibility;
        int hintLayoutVisibility;
        String selectAllLabel;
        int selectedItemCount;
        boolean hasSelected;
        boolean singleSelected;
        int multipleSelectedVisibility;
        float hasSelectedAlpha;
        ObservableBoolean selectableField;
        // 0x1efff is the union of every value bit and the full-rebind bit. When none of them is
        // set, the else branch fills the locals with neutral defaults, and the view writes below
        // also skip because their masks are clear.
        if ((dirtyFlags & 0x1efffL) != 0L) {
            // Mask 0x10041 covers a full rebind, a new model, or a multiSelect change. For
            // example, multiSelect true makes hintLayout VISIBLE, while false or no model makes it
            // GONE.
            long selectableDirty = dirtyFlags & 0x10041L;
            if (selectableDirty != 0L) {
                if (viewModel != null) {
                    selectableField = viewModel.multiSelect;
                } else {
                    selectableField = null;
                }
                // Re-registering on each pass keeps slot 0 pointed at the current model's
                // multiSelect field, or drops the listener when the model is null.
                updateRegistration(0, selectableField);
                if (selectableField != null) {
                    selectable = selectableField.get();
                } else {
                    selectable = false;
                }
                if (selectableDirty != 0L) {
                    dirtyFlags = selectable ? dirtyFlags | 0x10000000L : dirtyFlags | 0x8000000L;
                }
                if (selectable) {
                    hintLayoutVisibility = View.VISIBLE;
                } else {
                    hintLayoutVisibility = View.GONE;
                }
            } else {
                // These defaults are never applied, because hintLayout is written only under the
                // same 0x10041 mask.
                hintLayoutVisibility = 0;
                selectable = false;
                selectableField = null;
            }
            // Reads searchKeyword for the text that searchEdit shows. A null model or field yields
            // null, and that null text is passed to setText under the same mask.
            if ((dirtyFlags & 0x10042L) != 0L) {
                ObservableField<String> searchKeywordField;
                if (viewModel != null) {
                    searchKeywordField = viewModel.searchKeyword;
                } else {
                    searchKeywordField = null;
                }
                updateRegistration(1, searchKeywordField);
                if (searchKeywordField != null) {
                    searchKeywordText = searchKeywordField.get();
                } else {
                    searchKeywordText = null;
                }
            } else {
                searchKeywordText = null;
            }
            // isCategoryPage() is re-read on a full rebind, on a new model, or on model property
            // 13. For example, true makes sortLayout, deleteLayout and moveLayout VISIBLE and
            // shareLayout GONE; false makes sortLayout and deleteLayout INVISIBLE, so they keep
            // their space, moveLayout GONE and shareLayout VISIBLE.
            long categoryPageDirty = dirtyFlags & 0x12040L;
            if (categoryPageDirty != 0L) {
                boolean categoryPage;
                if (viewModel != null) {
                    categoryPage = viewModel.isCategoryPage();
                } else {
                    categoryPage = false;
                }
                if (categoryPageDirty != 0L) {
                    dirtyFlags = categoryPage ? dirtyFlags | 0x40000000L | 0x400000000L | 0x1000000000L
                            : dirtyFlags | 0x20000000L | 0x200000000L | 0x800000000L;
                }
                categoryPageVisibleOrGone = categoryPage ? View.VISIBLE : View.GONE;
                if (categoryPage) {
                    categoryPageVisibleOrInvisible = View.VISIBLE;
                } else {
                    categoryPageVisibleOrInvisible = View.INVISIBLE;
                }
                otherPageVisibility = categoryPage ? View.GONE : View.VISIBLE;
            } else {
                otherPageVisibility = 0;
                categoryPageVisibleOrGone = 0;
                categoryPageVisibleOrInvisible = 0;
            }
            // searchActive true shows backupLayout and false hides it with GONE. A missing model
            // counts as false.
            long searchActiveDirty = dirtyFlags & 0x10044L;
            if (searchActiveDirty != 0L) {
                ObservableBoolean searchActiveField;
                if (viewModel != null) {
                    searchActiveField = viewModel.searchActive;
                } else {
                    searchActiveField = null;
                }
                updateRegistration(2, searchActiveField);
                boolean searchActive;
                if (searchActiveField != null) {
                    searchActive = searchActiveField.get();
                } else {
                    searchActive = false;
                }
                if (searchActiveDirty != 0L) {
                    dirtyFlags = searchActive ? dirtyFlags | 0x4000000000L : dirtyFlags | 0x2000000000L;
                }
                if (!searchActive) {
                    backupLayoutVisibility = View.GONE;
                } else {
                    backupLayoutVisibility = View.VISIBLE;
                }
            } else {
                backupLayoutVisibility = 0;
            }
            // Derives three flags from one count: singleSelected means exactly 1, hasSelected
            // means more than 0, and multipleSelected means more than 1. For example, with 0
            // selected both alphas are 0.4 and only the single-or-none group stays visible. With 1
            // selected both alphas are 1.0 and the single-only and single-or-none groups show.
            // With 3 selected, singleSelectedAlpha drops to 0.4, the multiple-only group shows,
            // and the single-only and single-or-none groups are GONE.
            long selectedCountDirty = dirtyFlags & 0x10048L;
            if (selectedCountDirty != 0L) {
                ObservableInt selectedCountField;
                if (viewModel != null) {
                    selectedCountField = viewModel.selectedCount;
                } else {
                    selectedCountField = null;
                }
                updateRegistration(3, selectedCountField);
                int selectedCount;
                if (selectedCountField != null) {
                    selectedCount = selectedCountField.get();
                } else {
                    selectedCount = 0;
                }
                singleSelected = selectedCount == 1;
                // The count is formatted into a string resource through the root view's context,
                // so the text follows the current locale's resources.
                selectedCountText = getRoot().getContext()
                        .getString(R.string.title_disk_selection_selected_count, Integer.valueOf(selectedCount));
                hasSelected = selectedCount > 0;
                boolean multipleSelected = selectedCount > 1;
                if (selectedCountDirty != 0L) {
                    if (singleSelected) {
                        dirtyFlags = dirtyFlags | 0x100000000L | 0x10000000000000L | 0x40000000000000L;
                    } else {
                        dirtyFlags = dirtyFlags | 0x80000000L | 0x8000000000000L | 0x20000000000000L;
                    }
                }
                if ((dirtyFlags & 0x10048L) != 0L) {
                    if (hasSelected) {
                        dirtyFlags = dirtyFlags | 0x100000L | 0x4000000000000L;
                    } else {
                        dirtyFlags = dirtyFlags | 0x80000L | 0x2000000000000L;
                    }
                }
                if ((dirtyFlags & 0x10048L) != 0L) {
                    if (multipleSelected) {
                        dirtyFlags = dirtyFlags | 0x40000L | 0x400000L;
                    } else {
                        dirtyFlags = dirtyFlags | 0x20000L | 0x200000L;
                    }
                }
                // actions that need exactly one (or at least one) selected item are dimmed otherwise
                singleSelectedAlpha = singleSelected ? 1.0F : 0.4F;
                if (singleSelected) {
                    singleSelectedVisibility = View.VISIBLE;
                } else {
                    singleSelectedVisibility = View.GONE;
                }
                if (hasSelected) {
                    hasSelectedAlpha = 1.0F;
                } else {
                    hasSelectedAlpha = 0.4F;
                }
                if (multipleSelected) {
                    singleOrNoneVisibility = View.GONE;
                } else {
                    singleOrNoneVisibility = View.VISIBLE;
                }
                multipleSelectedVisibility = multipleSelected ? View.VISIBLE : View.GONE;
            } else {
                hasSelected = false;
                singleSelected = false;
                multipleSelectedVisibility = 0;
                singleSelectedVisibility = 0;
                singleOrNoneVisibility = 0;
                hasSelectedAlpha = 0.0F;
                selectedCountText = null;
            }
            // toolbarVisible is read and re-registered on slot 4 so that its changes rerun this
            // block. The drawable given to sortIcon is the same resource whatever value is read.
            long searchVisibleDirty = dirtyFlags & 0x10050L;
            if (searchVisibleDirty != 0L) {
                ObservableBoolean searchVisibleField;
                if (viewModel != null) {
                    searchVisibleField = viewModel.toolbarVisible;
                } else {
                    searchVisibleField = null;
                }
                updateRegistration(4, searchVisibleField);
                boolean searchVisible = searchVisibleField != null ? searchVisibleField.get() : false;
                if (searchVisibleDirty != 0L) {
                    dirtyFlags = searchVisible ? dirtyFlags | 0x40000000000L : dirtyFlags | 0x20000000000L;
                }
                sortIconDrawable = getDrawableFromResource(sortIcon, R.drawable.icon_show_more);
            } else {
                sortIconDrawable = null;
            }
            long selectAllDirty = dirtyFlags & 0x18040L;
            // canSelectAll is re-read only when the view model changes or reports field id 82. A
            // true result shows the select-all label, and false shows the select-none label.
            if (selectAllDirty != 0L) {
                boolean canSelectAll;
                if (viewModel != null) {
                    canSelectAll = viewModel.canSelectAll();
                } else {
                    canSelectAll = false;
                }
                if (selectAllDirty != 0L) {
                    dirtyFlags = canSelectAll ? dirtyFlags | 0x4000000L : dirtyFlags | 0x2000000L;
                }
                if (canSelectAll) {
                    // Both labels come from selectAllText's own resources, so they match the
                    // view's configuration.
                    selectAllLabel = selectAllText.getResources().getString(R.string.btn_disk_selection_select_all);
                } else {
                    selectAllLabel = selectAllText.getResources().getString(R.string.btn_disk_selection_select_none);
                }
            } else {
                selectAllLabel = null;
            }
            // pathTitle supplies titleView's text. A null model or field leaves the title text
            // null.
            if ((dirtyFlags & 0x10060L) != 0L) {
                ObservableField<String> titleField;
                if (viewModel != null) {
                    titleField = viewModel.pathTitle;
                } else {
                    titleField = null;
                }
                updateRegistration(5, titleField);
                if (titleField != null) {
                    titleText = titleField.get();
                } else {
                    titleText = null;
                }
            } else {
                titleText = null;
            }
            // getCategoryIconRes() is not an observable field, so it refreshes only on a full
            // rebind, a new model, or model property 8 (bit 0x4000). A null model yields 0, which
            // is passed to setImageRes unchanged.
            if ((dirtyFlags & 0x14040L) != 0L && viewModel != null) {
                categoryIconRes = viewModel.getCategoryIconRes();
            } else {
                categoryIconRes = 0;
            }
            // The mask includes multiSelect's bit 0x1 as well as selectMode's 0x80, because
            // notSelectMode feeds the swipe calculation, and that calculation also depends on
            // multiSelect.
            if ((dirtyFlags & 0x100c1L) != 0L) {
                ObservableBoolean selectModeField;
                if (viewModel != null) {
                    selectModeField = viewModel.selectMode;
                } else {
                    selectModeField = null;
                }
                updateRegistration(7, selectModeField);
                boolean selectMode;
                if (selectModeField != null) {
                    selectMode = selectModeField.get();
                } else {
                    selectMode = false;
                }
                // The two visibilities are derived only under 0x100c0. A change of multiSelect
                // alone (bit 0x1) recomputes notSelectMode here but leaves the mode views
                // untouched, since they are written under 0x100c0 too.
                if ((dirtyFlags & 0x100c0L) != 0L) {
                    dirtyFlags = selectMode ? dirtyFlags | 0x1000000L | 0x400000000000L
                            : dirtyFlags | 0x800000L | 0x200000000000L;
                }
                if ((dirtyFlags & 0x100c0L) != 0L) {
                    if (selectMode) {
                        normalModeVisibility = View.GONE;
                    } else {
                        normalModeVisibility = View.VISIBLE;
                    }
                    if (!selectMode) {
                        selectModeVisibility = View.GONE;
                    } else {
                        selectModeVisibility = View.VISIBLE;
                    }
                } else {
                    normalModeVisibility = 0;
                    selectModeVisibility = 0;
                }
                notSelectMode = !selectMode;
                // When the pane is not in select mode, this sets the high bit 0x10000000000L in
                // the local copy. After the main branch, that bit is the signal to re-read
                // multiSelect for the swipe state.
                if ((dirtyFlags & 0x100c1L) != 0L) {
                    dirtyFlags = notSelectMode ? dirtyFlags | 0x10000000000L : dirtyFlags | 0x8000000000L;
                }
            } else {
                notSelectMode = false;
                normalModeVisibility = 0;
                selectModeVisibility = 0;
            }
            // optionText is formatted into the hint_disk_search_area resource, so the hint shown
            // in searchEdit follows that text.
            if ((dirtyFlags & 0x10140L) != 0L) {
                ObservableField<String> searchAreaField;
                if (viewModel != null) {
                    searchAreaField = viewModel.optionText;
                } else {
                    searchAreaField = null;
                }
                updateRegistration(8, searchAreaField);
                String searchArea = searchAreaField != null ? searchAreaField.get() : null;
                searchHint = getRoot().getContext().getString(R.string.hint_disk_search_area, searchArea);
            } else {
                searchHint = null;
            }
            // sortVisible true shows emptyLayout and false hides it with GONE. A missing model
            // counts as false.
            long sortVisibleDirty = dirtyFlags & 0x10240L;
            if (sortVisibleDirty != 0L) {
                ObservableBoolean sortVisibleField;
                if (viewModel != null) {
                    sortVisibleField = viewModel.sortVisible;
                } else {
                    sortVisibleField = null;
                }
                updateRegistration(9, sortVisibleField);
                boolean sortVisible;
                if (sortVisibleField != null) {
                    sortVisible = sortVisibleField.get();
                } else {
                    sortVisible = false;
                }
                if (sortVisibleDirty != 0L) {
                    dirtyFlags = sortVisible ? dirtyFlags | 0x100000000000L : dirtyFlags | 0x80000000000L;
                }
                if (!sortVisible) {
                    emptyLayoutVisibility = View.GONE;
                } else {
                    emptyLayoutVisibility = View.VISIBLE;
                }
            } else {
                emptyLayoutVisibility = 0;
            }
            // optionVisible true shows recentLayout and false hides it with GONE. A missing model
            // counts as false.
            long emptyDirty = dirtyFlags & 0x10440L;
            if (emptyDirty != 0L) {
                ObservableBoolean emptyField;
                if (viewModel != null) {
                    emptyField = viewModel.optionVisible;
                } else {
                    emptyField = null;
                }
                updateRegistration(10, emptyField);
                boolean empty;
                if (emptyField != null) {
                    empty = emptyField.get();
                } else {
                    empty = false;
                }
                // This has the same effect as the if-else pattern used in the other blocks: when
                // emptyDirty is set, it records the branch bit for the value that was read, and
                // otherwise it leaves the copy unchanged.
                dirtyFlags = emptyDirty != 0L ? empty ? dirtyFlags | 0x1000000000000L : dirtyFlags | 0x800000000000L : dirtyFlags;
                if (empty) {
                    recentLayoutVisibility = View.VISIBLE;
                } else {
                    recentLayoutVisibility = View.GONE;
                }
            } else {
                recentLayoutVisibility = 0;
            }
            // selectedItemCount is passed straight to bindSelectedIndex on selectionBar. A missing
            // model or field gives 0.
            if ((dirtyFlags & 0x10840L) != 0L) {
                ObservableInt selectedItemCountField;
                if (viewModel != null) {
                    selectedItemCountField = viewModel.selectedItemCount;
                } else {
                    selectedItemCountField = null;
                }
                updateRegistration(11, selectedItemCountField);
                if (selectedItemCountField != null) {
                    selectedItemCount = selectedItemCountField.get();
                } else {
                    selectedItemCount = 0;
                }
            } else {
                selectedItemCount = 0;
            }
        } else {
            hasSelectedAlpha = 0.0F;
            singleSelectedAlpha = 0.0F;
            selectModeVisibility = 0;
            titleText = null;
            searchHint = null;
            normalModeVisibility = 0;
            categoryPageVisibleOrInvisible = 0;
            searchKeywordText = null;
            otherPageVisibility = 0;
            categoryIconRes = 0;
            categoryPageVisibleOrGone = 0;
            emptyLayoutVisibility = 0;
            selectedItemCount = 0;
            selectable = false;
            notSelectMode = false;
            selectableField = null;
            recentLayoutVisibility = 0;
            hasSelected = false;
            singleSelected = false;
            singleSelectedVisibility = 0;
            multipleSelectedVisibility = 0;
            singleOrNoneVisibility = 0;
            selectedCountText = null;
            sortIconDrawable = null;
            backupLayoutVisibility = 0;
            hintLayoutVisibility = 0;
            selectAllLabel = null;
        }
        boolean swipeEnabled;
        boolean notSelectable;
        // This block runs only when the select-mode block found notSelectMode true. It needs the
        // current multiSelect value even when only selectMode changed, and in that case the
        // multiSelect block above did not run.
        if ((dirtyFlags & 0x10000000000L) != 0L) {
            if (viewModel != null) {
                // selectableField can be null here because the multiSelect block was skipped.
                // Fetching it again from the model gives the live value. With no model,
                // selectableField and selectable keep the values set above, which are null and
                // false whenever that block was skipped.
                selectableField = viewModel.multiSelect;
            }
            swipeEnabled = false;
            updateRegistration(0, selectableField);
            if (selectableField != null) {
                selectable = selectableField.get();
            }
            if ((dirtyFlags & 0x10041L) != 0L) {
                dirtyFlags = selectable ? dirtyFlags | 0x10000000L : dirtyFlags | 0x8000000L;
            }
            if (!selectable) {
                notSelectable = true;
            } else {
                notSelectable = false;
            }
        } else {
            swipeEnabled = false;
            notSelectable = false;
        }
        // For example, with selectMode false and multiSelect false: notSelectMode is true, the
        // high bit is set, notSelectable becomes true, and swiping is enabled. With selectMode
        // true, the result is false whatever multiSelect holds.
        long swipeDirty = dirtyFlags & 0x100c1L;
        if (swipeDirty != 0L) {
            // the pager can only be swiped outside select mode and while not selectable
            swipeEnabled = !notSelectMode ? false : notSelectable;
        }
        if ((dirtyFlags & 0x10060L) != 0L) {
            TextViewBindingAdapter.setText(titleView, titleText);
        }
        // In normal mode, dividerView and backLayout show and footerView and searchLayout are
        // GONE; select mode reverses all four.
        if ((dirtyFlags & 0x100c0L) != 0L) {
            CountDownTextView.setViewVisibility(dividerView, normalModeVisibility);
            CountDownTextView.setViewVisibility(footerView, selectModeVisibility);
            CountDownTextView.setViewVisibility(backLayout, normalModeVisibility);
            CountDownTextView.setViewVisibility(searchLayout, selectModeVisibility);
        }
        if ((dirtyFlags & 0x10140L) != 0L) {
            searchEdit.setHint(searchHint);
        }
        if ((dirtyFlags & 0x10042L) != 0L) {
            TextViewBindingAdapter.setText(searchEdit, searchKeywordText);
        }
        // The text watcher and every click listener are attached only under the full-rebind bit,
        // so after invalidateAll, not after setViewModel. They still act on a newly set model
        // because each click reads this.viewModel at the moment it fires.
        if ((dirtyFlags & 0x10000L) != 0L) {
            TextViewBindingAdapter.setTextWatcher(searchEdit, (TextViewBindingAdapter.BeforeTextChanged) null,
                    (TextViewBindingAdapter.OnTextChanged) null, (TextViewBindingAdapter.AfterTextChanged) null,
                    searchTextCallback);
            // Each view gets the wrapper whose source id picks its action. For example, sortLayout
            // carries id 1, which calls showMenuForCurrent, and selectAllText carries id 8, which
            // calls toggleSelectAll.
            sortLayout.setOnClickListener(onEditFileClick);
            clearButton.setOnClickListener(onDeleteClickListener);
            backButton.setOnClickListener(onClearClick);
            searchIcon.setOnClickListener(onMoveClick);
            categoryLayout.setOnClickListener(onBackPressedClick);
            categoryIcon.setOnClickListener(onShowMoreClick);
            recentLayout.setOnClickListener(onRecentClick);
            selectAllLayout.setOnClickListener(onCategoryClick);
            imageFilterLayout.setOnClickListener(onCreateFolderClick);
            documentFilterLayout.setOnClickListener(onAudioFilterClick);
            audioFilterLayout.setOnClickListener(onMineYipsClick);
            videoFilterLayout.setOnClickListener(onBackupClick);
            apkFilterLayout.setOnClickListener(onRestoreClick);
            zipFilterLayout.setOnClickListener(onZipFilterClick);
            otherFilterLayout.setOnClickListener(onOtherFilterClick);
            imageFilterText.setOnClickListener(onSortClick);
            documentFilterText.setOnClickListener(onBackClick);
            audioFilterText.setOnClickListener(onPasteClick);
            videoFilterText.setOnClickListener(onDeleteFileClick);
            apkFilterText.setOnClickListener(onRenameClick);
            deleteLayout.setOnClickListener(onSelectNoneClick);
            otherFilterText.setOnClickListener(onMineTipsClick);
            shareLayout.setOnClickListener(onScanClick);
            moveLayout.setOnClickListener(onShareClick);
            selectAllText.setOnClickListener(onSelectAllClick);
            renameText.setOnClickListener(onSearchClick);
        }
        // The category-page visibilities go to four action views in one step, so they switch
        // together when isCategoryPage() changes.
        if ((dirtyFlags & 0x12040L) != 0L) {
            CountDownTextView.setViewVisibility(sortLayout, categoryPageVisibleOrInvisible);
            CountDownTextView.setViewVisibility(deleteLayout, categoryPageVisibleOrInvisible);
            CountDownTextView.setViewVisibility(shareLayout, otherPageVisibility);
            CountDownTextView.setViewVisibility(moveLayout, categoryPageVisibleOrGone);
        }
        if ((dirtyFlags & 0x14040L) != 0L) {
            // The icon resource from the model is set on selectAllIcon each time bit 0x4000, bit
            // 0x40 or a full rebind is present.
            ViewBindingAdapters.setImageRes(selectAllIcon, categoryIconRes);
        }
        if ((dirtyFlags & 0x10240L) != 0L) {
            CountDownTextView.setViewVisibility(emptyLayout, emptyLayoutVisibility);
        }
        if ((dirtyFlags & 0x10840L) != 0L) {
            ViewBindingAdapters.bindSelectedIndex(selectionBar, selectedItemCount);
        }
        if ((dirtyFlags & 0x10440L) != 0L) {
            CountDownTextView.setViewVisibility(recentLayout, recentLayoutVisibility);
        }
        // Views that need exactly one selected item get singleSelectedAlpha and singleSelected as
        // their enabled state. Views that need at least one get hasSelectedAlpha and hasSelected.
        // Some rows also switch visibility between the single-only, multiple-only and
        // single-or-none groups.
        if ((dirtyFlags & 0x10048L) != 0L) {
            // View.setAlpha exists only from API 11, so older builds skip the dimming. The enabled
            // and visibility updates below are still applied there.
            if (getBuildSdkInt() >= 11) {
                imageFilterLayout.setAlpha(hasSelectedAlpha);
                documentFilterLayout.setAlpha(singleSelectedAlpha);
                videoFilterLayout.setAlpha(singleSelectedAlpha);
                apkFilterLayout.setAlpha(hasSelectedAlpha);
                zipFilterLayout.setAlpha(hasSelectedAlpha);
                otherFilterLayout.setAlpha(hasSelectedAlpha);
                imageFilterText.setAlpha(singleSelectedAlpha);
                documentFilterText.setAlpha(hasSelectedAlpha);
                audioFilterText.setAlpha(singleSelectedAlpha);
                videoFilterText.setAlpha(singleSelectedAlpha);
                apkFilterText.setAlpha(singleSelectedAlpha);
                otherFilterText.setAlpha(singleSelectedAlpha);
            }
            ViewBindingAdapters.setViewEnabled(imageFilterLayout, hasSelected);
            ViewBindingAdapters.setViewEnabled(documentFilterLayout, singleSelected);
            CountDownTextView.setViewVisibility(documentFilterLayout, singleSelectedVisibility);
            ViewBindingAdapters.setViewEnabled(videoFilterLayout, singleSelected);
            ViewBindingAdapters.setViewEnabled(apkFilterLayout, hasSelected);
            // apkFilterLayout and zipFilterLayout are visible only when more than one item is
            // selected, while documentFilterLayout is visible only when exactly one item is
            // selected.
            CountDownTextView.setViewVisibility(apkFilterLayout, multipleSelectedVisibility);
            ViewBindingAdapters.setViewEnabled(zipFilterLayout, hasSelected);
            CountDownTextView.setViewVisibility(zipFilterLayout, multipleSelectedVisibility);
            ViewBindingAdapters.setViewEnabled(otherFilterLayout, hasSelected);
            // otherFilterLayout is visible for a count of 0 or 1 and hidden once the count exceeds
            // 1.
            CountDownTextView.setViewVisibility(otherFilterLayout, singleOrNoneVisibility);
            ViewBindingAdapters.setViewEnabled(imageFilterText, singleSelected);
            ViewBindingAdapters.setViewEnabled(documentFilterText, hasSelected);
            ViewBindingAdapters.setViewEnabled(audioFilterText, singleSelected);
            ViewBindingAdapters.setViewEnabled(videoFilterText, singleSelected);
            ViewBindingAdapters.setViewEnabled(apkFilterText, singleSelected);
            ViewBindingAdapters.setViewEnabled(otherFilterText, singleSelected);
            TextViewBindingAdapter.setText(selectionCountText, selectedCountText);
        }
        if ((dirtyFlags & 0x10050L) != 0L) {
            // Uses the drawable chosen in the toolbarVisible block, so sortIcon is set on a full
            // rebind, a new model, or a toolbarVisible change.
            ViewBindingAdapters.setImageDrawable(sortIcon, sortIconDrawable);
        }
        if ((dirtyFlags & 0x10044L) != 0L) {
            CountDownTextView.setViewVisibility(backupLayout, backupLayoutVisibility);
        }
        if ((dirtyFlags & 0x10041L) != 0L) {
            CountDownTextView.setViewVisibility(hintLayout, hintLayoutVisibility);
        }
        if ((dirtyFlags & 0x18040L) != 0L) {
            TextViewBindingAdapter.setText(selectAllText, selectAllLabel);
        }
        if (swipeDirty != 0L) {
            // Uses swipeDirty, the value captured before any view writes, so the pager is updated
            // in exactly the passes where the swipe state was recomputed.
            contentPager.setSwiped(swipeEnabled);
        }
    }

    /**
     * Each case reads the current viewModel and does nothing when it is null, so clicks made
     * before a model is set, or after it is cleared, are dropped. Several ids share an action: 2
     * and 3 both call shareCurrentFiles; 8, 13 and 24 call toggleSelectAll; 17 and 21 call
     * openSelectedWith; 18 and 22 call showMoveDialog.
     */
    @Override
    public final void _internalCallbackOnClick(int _sourceId, View _view) {
        switch (_sourceId) {
            case 1: {
                FileManagerPanel viewModel = this.viewModel;
                boolean javaLangObjectNull = false;

                javaLangObjectNull = (viewModel) != (null);
                if (javaLangObjectNull) {

                    // Passes both the clicked view and selectAllIcon to the model.
                    viewModel.showMenuForCurrent(_view, selectAllIcon);
                }
                break;
            }
            case 2: {
                FileManagerPanel viewModel = this.viewModel;
                boolean javaLangObjectNull = false;

                javaLangObjectNull = (viewModel) != (null);
                if (javaLangObjectNull) {

                    viewModel.shareCurrentFiles();
                }
                break;
            }
            case 3: {
                FileManagerPanel viewModel = this.viewModel;
                boolean javaLangObjectNull = false;

                javaLangObjectNull = (viewModel) != (null);
                if (javaLangObjectNull) {

                    viewModel.shareCurrentFiles();
                }
                break;
            }
            case 4: {
                FileManagerPanel viewModel = this.viewModel;
                boolean javaLangObjectNull = false;

                javaLangObjectNull = (viewModel) != (null);
                if (javaLangObjectNull) {

                    // Passes headerLayout, the clicked view and searchEdit to the model, in that
                    // order.
                    viewModel.showPopupMenu(headerLayout, _view, searchEdit);
                }
                break;
            }
            case 5: {
                FileManagerPanel viewModel = this.viewModel;
                boolean javaLangObjectNull = false;

                javaLangObjectNull = (viewModel) != (null);
                if (javaLangObjectNull) {

                    viewModel.clearSearchKeyword();
                }
                break;
            }
            case 6: {
                FileManagerPanel viewModel = this.viewModel;
                boolean javaLangObjectNull = false;

                javaLangObjectNull = (viewModel) != (null);
                if (javaLangObjectNull) {

                    viewModel.openController();
                }
                break;
            }
            case 7: {
                FileManagerPanel viewModel = this.viewModel;
                boolean javaLangObjectNull = false;

                javaLangObjectNull = (viewModel) != (null);
                if (javaLangObjectNull) {

                    viewModel.cancelSearch();
                }
                break;
            }
            case 8: {
                FileManagerPanel viewModel = this.viewModel;
                boolean javaLangObjectNull = false;

                javaLangObjectNull = (viewModel) != (null);
                if (javaLangObjectNull) {

                    viewModel.toggleSelectAll();
                }
                break;
            }
            case 9: {
                FileManagerPanel viewModel = this.viewModel;
                boolean javaLangObjectNull = false;

                javaLangObjectNull = (viewModel) != (null);
                if (javaLangObjectNull) {

                    viewModel.exitCurrentMode();
                }
                break;
            }
            case 10: {
                FileManagerPanel viewModel = this.viewModel;
                boolean javaLangObjectNull = false;

                javaLangObjectNull = (viewModel) != (null);
                if (javaLangObjectNull) {

                    viewModel.onClickBack();
                }
                break;
            }
            case 11: {
                FileManagerPanel viewModel = this.viewModel;
                boolean javaLangObjectNull = false;

                javaLangObjectNull = (viewModel) != (null);
                if (javaLangObjectNull) {

                    viewModel.startSelectionMode();
                }
                break;
            }
            case 12: {
                FileManagerPanel viewModel = this.viewModel;
                boolean javaLangObjectNull = false;

                javaLangObjectNull = (viewModel) != (null);
                if (javaLangObjectNull) {

                    viewModel.openSearchFragment();
                }
                break;
            }
            case 13: {
                FileManagerPanel viewModel = this.viewModel;
                boolean javaLangObjectNull = false;

                javaLangObjectNull = (viewModel) != (null);
                if (javaLangObjectNull) {

                    viewModel.toggleSelectAll();
                }
                break;
            }
            case 14: {
                FileManagerPanel viewModel = this.viewModel;
                boolean javaLangObjectNull = false;

                javaLangObjectNull = (viewModel) != (null);
                if (javaLangObjectNull) {

                    // Methods that take a Context receive the root view's context, so they work
                    // from this layout's own context.
                    viewModel.confirmDeleteSelected(getRoot().getContext());
                }
                break;
            }
            case 15: {
                FileManagerPanel viewModel = this.viewModel;
                boolean javaLangObjectNull = false;

                javaLangObjectNull = (viewModel) != (null);
                if (javaLangObjectNull) {

                    viewModel.editSelectedLabels();
                }
                break;
            }
            case 16: {
                FileManagerPanel viewModel = this.viewModel;
                boolean javaLangObjectNull = false;

                javaLangObjectNull = (viewModel) != (null);
                if (javaLangObjectNull) {

                    viewModel.onShareClick();
                }
                break;
            }
            case 17: {
                FileManagerPanel viewModel = this.viewModel;
                boolean javaLangObjectNull = false;

                javaLangObjectNull = (viewModel) != (null);
                if (javaLangObjectNull) {

                    viewModel.openSelectedWith(getRoot().getContext());
                }
                break;
            }
            case 18: {
                FileManagerPanel viewModel = this.viewModel;
                boolean javaLangObjectNull = false;

                javaLangObjectNull = (viewModel) != (null);
                if (javaLangObjectNull) {

                    viewModel.showMoveDialog();
                }
                break;
            }
            case 19: {
                FileManagerPanel viewModel = this.viewModel;
                boolean javaLangObjectNull = false;

                javaLangObjectNull = (viewModel) != (null);
                if (javaLangObjectNull) {

                    viewModel.showCopyDialog();
                }
                break;
            }
            case 20: {
                FileManagerPanel viewModel = this.viewModel;
                boolean javaLangObjectNull = false;

                javaLangObjectNull = (viewModel) != (null);
                if (javaLangObjectNull) {

                    // Passes the clicked view, which is imageFilterLayout, since that view carries
                    // wrapper id 20.
                    viewModel.showSortMenu(_view);
                }
                break;
            }
            case 21: {
                FileManagerPanel viewModel = this.viewModel;
                boolean javaLangObjectNull = false;

                javaLangObjectNull = (viewModel) != (null);
                if (javaLangObjectNull) {

                    viewModel.openSelectedWith(getRoot().getContext());
                }
                break;
            }
            case 22: {
                FileManagerPanel viewModel = this.viewModel;
                boolean javaLangObjectNull = false;

                javaLangObjectNull = (viewModel) != (null);
                if (javaLangObjectNull) {

                    viewModel.showMoveDialog();
                }
                break;
            }
            case 23: {
                FileManagerPanel viewModel = this.viewModel;
                boolean javaLangObjectNull = false;

                javaLangObjectNull = (viewModel) != (null);
                if (javaLangObjectNull) {

                    viewModel.shareSelectedFiles(getRoot().getContext());
                }
                break;
            }
            case 24: {
                FileManagerPanel viewModel = this.viewModel;
                boolean javaLangObjectNull = false;

                javaLangObjectNull = (viewModel) != (null);
                if (javaLangObjectNull) {

                    viewModel.toggleSelectAll();
                }
                break;
            }
            case 25: {
                FileManagerPanel viewModel = this.viewModel;
                boolean javaLangObjectNull = false;

                javaLangObjectNull = (viewModel) != (null);
                if (javaLangObjectNull) {

                    viewModel.renameSelected(getRoot().getContext());
                }
                break;
            }
            case 26: {
                FileManagerPanel viewModel = this.viewModel;
                boolean javaLangObjectNull = false;

                javaLangObjectNull = (viewModel) != (null);
                if (javaLangObjectNull) {

                    viewModel.showCurrentProperties(getRoot().getContext());
                }
                break;
            }
            // Ids outside 1 to 26 are never created by the constructor, and they fall through here
            // without effect.
            default:
                break;
        }
    }
    // callback impls
    @Nullable
    private final View.OnClickListener onShowMoreClick;
    // callback impls
    @Nullable
    private final View.OnClickListener onPasteClick;
    // callback impls
    @Nullable
    private final View.OnClickListener onRecentClick;
    // callback impls
    @Nullable
    private final View.OnClickListener onSearchClick;
    // callback impls
    @Nullable
    private final View.OnClickListener onSortClick;
    // callback impls
    @Nullable
    private final View.OnClickListener onBackClick;
    // callback impls
    @Nullable
    private final View.OnClickListener onBackPressedClick;
    // callback impls
    @Nullable
    private final View.OnClickListener onClearClick;
    // callback impls
    @Nullable
    private final View.OnClickListener onZipFilterClick;
    // callback impls
    @Nullable
    private final View.OnClickListener onOtherFilterClick;
    // callback impls
    @Nullable
    private final View.OnClickListener onSelectAllClick;
    // callback impls
    @Nullable
    private final View.OnClickListener onDeleteClickListener;
    // callback impls
    @Nullable
    private final View.OnClickListener onBackupClick;
    // callback impls
    @Nullable
    private final View.OnClickListener onShareClick;
    // callback impls
    @Nullable
    private final View.OnClickListener onRestoreClick;
    // callback impls
    @Nullable
    private final View.OnClickListener onMoveClick;
    // callback impls
    @Nullable
    private final View.OnClickListener onCreateFolderClick;
    // callback impls
    @Nullable
    private final View.OnClickListener onMineTipsClick;
    // callback impls
    @Nullable
    private final View.OnClickListener onMineYipsClick;
    // callback impls
    @Nullable
    private final View.OnClickListener onAudioFilterClick;
    // callback impls
    @Nullable
    private final View.OnClickListener onDeleteFileClick;
    // callback impls
    @Nullable
    private final View.OnClickListener onRenameClick;
    // callback impls
    @Nullable
    private final View.OnClickListener onScanClick;
    // callback impls
    @Nullable
    private final View.OnClickListener onEditFileClick;
    // callback impls
    @Nullable
    private final View.OnClickListener onCategoryClick;
    // callback impls
    @Nullable
    private final View.OnClickListener onSelectNoneClick;
    /**
     * Row that is dimmed and disabled unless at least one item is selected, and shown only when
     * more than one is selected. Clicks on it reach showMoveDialog through wrapper id 18.
     */
    @NonNull
    private final LinearLayout apkFilterLayout;
    @NonNull
    private final TextView apkFilterText;
    @NonNull
    private final LinearLayout audioFilterLayout;
    @NonNull
    private final TextView audioFilterText;
    /**
     * Public button whose wrapper id 7 calls cancelSearch on the model.
     */
    @NonNull
    public final ImageButton backButton;
    @NonNull
    public final RelativeLayout backLayout;
    @NonNull
    private final RelativeLayout backupLayout;
    @NonNull
    public final TabLayout categoryTabs;
    @NonNull
    public final ImageButton clearButton;
    @NonNull
    public final ImageView closeImage;
    /**
     * Pager whose swipe state is set by setSwiped whenever the select-mode or multiSelect bits
     * change.
     */
    @NonNull
    public final FixedViewPager contentPager;
    @NonNull
    private final LinearLayout deleteLayout;
    @NonNull
    public final View dividerView;
    @NonNull
    private final LinearLayout documentFilterLayout;
    @NonNull
    private final TextView documentFilterText;
    /**
     * Found by id through sViewsWithIds; no binding pass writes to it.
     */
    @NonNull
    public final LinearLayout editFileLayout;
    @NonNull
    public final LinearLayout emptyLayout;
    @NonNull
    public final View footerView;
    @NonNull
    public final LinearLayout headerLayout;
    @NonNull
    public final RelativeLayout hintLayout;
    @NonNull
    private final LinearLayout imageFilterLayout;
    @NonNull
    private final TextView imageFilterText;
    /**
     * imageView0 and imageView2 are found by id and exposed as-is; no binding pass writes to them.
     */
    @NonNull
    public final ImageView imageView0;
    @NonNull
    public final ImageView imageView2;
    @NonNull
    public final TextView mineTipsText;
    @NonNull
    public final LinearLayout mineYipsLayout;
    @NonNull
    public final ImageButton moreButton;
    @NonNull
    private final LinearLayout moveLayout;
    @NonNull
    private final LinearLayout otherFilterLayout;
    @NonNull
    private final TextView otherFilterText;
    @NonNull
    public final ImageButton recentButton;
    @NonNull
    private final RelativeLayout recentLayout;
    @NonNull
    public final TextView renameText;
    @NonNull
    public final LinearLayout scanLayout;
    /**
     * Two-way text field. Its text is written from searchKeyword and its edits flow back through
     * searchTextCallback, its hint is built from optionText, and clicks on wrapper id 4 pass it to
     * showPopupMenu.
     */
    @NonNull
    public final EditText searchEdit;
    @NonNull
    public final ImageView searchIcon;
    @NonNull
    public final LinearLayout searchLayout;
    @NonNull
    public final ImageView selectAllIcon;
    @NonNull
    private final LinearLayout selectAllLayout;
    @NonNull
    public final TextView selectAllText;
    /**
     * Receives selectedItemCount through bindSelectedIndex whenever slot 11 reports a change or
     * the model is replaced.
     */
    @NonNull
    public final LinearLayout selectionBar;
    @NonNull
    public final TextView selectionCountText;
    @NonNull
    private final LinearLayout shareLayout;
    /**
     * Private because only the toolbarVisible block writes to it, setting the same drawable
     * resource each time.
     */
    @NonNull
    private final ImageView sortIcon;
    @NonNull
    public final RelativeLayout sortLayout;
    /**
     * Shows pathTitle. A null model or field leaves the title text null.
     */
    @NonNull
    public final TextView titleView;
    @NonNull
    private final LinearLayout videoFilterLayout;
    @NonNull
    private final TextView videoFilterText;
    /**
     * Row that is disabled and dimmed to 0.4 unless at least one item is selected, and visible
     * only when more than one is selected. Its clicks go through wrapper id 19 to showCopyDialog.
     */
    @NonNull
    private final LinearLayout zipFilterLayout;
}
