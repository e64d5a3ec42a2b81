/*
 * Connects one file-browsing layout to three bound objects (a FileManagerPanel, a
 * FileManagerViewModel and an AbstractFileManagerPresenter) through Android data binding. Setters
 * and observable callbacks only set bits in a shared dirty-flag word, under the lock on this
 * object, and then ask for a rebind. executeBindings later snapshots and clears that word, reads
 * just the values whose bits are set, and pushes them into the views. Two inverse listeners carry
 * the search text and the file list's scroll position back into the bound objects. Numbered click
 * callbacks route taps to presenter or view-model methods. The constructor maps and clears the
 * tags of the views before invalidateAll starts the first full pass.
 */
package com.soldetra.soldetra.binding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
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
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldetra.soldetra.R;
import com.soldetra.soldetra.ui.widget.CountDownTextView;
import com.soldetra.soldetra.ui.widget.ViewBindingAdapters;
import com.soldetra.soldetra.ui.wirelessdisk.filelist.CategoryItem;
import com.soldetra.soldetra.ui.wirelessdisk.filemanager.browse.AbstractFileManagerPresenter;
import com.soldetra.soldetra.ui.wirelessdisk.filemanager.browse.FileManagerPanel;
import com.soldetra.soldetra.ui.wirelessdisk.filemanager.browse.FileManagerViewModel;

import java.util.List;

/**
 * Holds direct references to the layout's views, the three bound variables and one click callback
 * per clickable view. In mDirtyFlags, bit n for n from 0 to 9 stands for local field id n
 * registered with updateRegistration. Bits 10 to 12 stand for three properties of the list view
 * model, and bit 13 (0x2000) for a full invalidation.
 */
public class FragmentLayoutSearchBinding extends ViewDataBinding implements OnClickListener.Listener {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    @Nullable
    private AbstractFileManagerPresenter mListViewModel;
    @Nullable
    private FileManagerPanel mPresenter;
    @Nullable
    private FileManagerViewModel mFileViewModel;
    /**
     * Two-way binding for the search box: user edits are written back into
     * fileViewModel.keyword. That write sets bit 0x20 and re-runs setText, which
     * TextViewBindingAdapter skips when the text is unchanged, so the round trip does not loop.
     * With no view model or field, the edit is dropped.
     */
    private InverseBindingListener mInputCallback = new InverseBindingListener() {
        @Override
        public void onChange() {
            String text = TextViewBindingAdapter.getTextString(searchEditText);
            // Reading mFileViewModel once keeps the null check and the write on the same object
            // even if setFileViewModel runs in between.
            FileManagerViewModel fileViewModel = mFileViewModel;
            if (fileViewModel != null) {
                ObservableField<String> searchText = fileViewModel.keyword;
                if (searchText != null) {
                    searchText.set(text);
                }
            }
        }
    };
    /**
     * Inverse listener for the file list's scroll position, handed to fileRecyclerView by
     * bindScrollPosition in executeBindings. When it fires, the position read by
     * ViewBindingAdapters.getScrollPosition is stored through setEmptyState on the list view
     * model. With no list view model bound, the position is dropped.
     */
    private InverseBindingListener mRecyclerCallback = new InverseBindingListener() {
        @Override
        public void onChange() {
            ViewBindingAdapters.ScrollPosition state = ViewBindingAdapters.getScrollPosition(fileRecyclerView);
            AbstractFileManagerPresenter listViewModel = mListViewModel;
            if (listViewModel != null) {
                listViewModel.setEmptyState(state);
            }
        }
    };
    // dirty flag
    private long mDirtyFlags = -1L;
    /**
     * Search box: its hint comes from the file view model's title, and its text is two-way bound
     * to keyword.
     */
    @NonNull
    public final EditText searchEditText;
    @NonNull
    public final ImageView imageView2;
    @NonNull
    public final ImageView imageViewBack;
    @NonNull
    public final LinearLayout layoutEditFile;
    /**
     * Shown only while presenter.multiSelect is true, otherwise set to GONE.
     */
    @NonNull
    public final LinearLayout layoutCountDown;
    /**
     * Its height value is presenter.selectedCount, or 0 when the presenter or that field is null.
     */
    @NonNull
    public final LinearLayout layoutFooter;
    @NonNull
    private final LinearLayout layoutRoot;
    @NonNull
    private final LinearLayout layoutHeader;
    @NonNull
    private final LinearLayout layoutSortTime;
    @NonNull
    private final LinearLayout layoutSortSize;
    @NonNull
    private final LinearLayout layoutSortName;
    /**
     * Receives the icon_show_more drawable whenever the presenter or its sortVisible field
     * changes.
     */
    @NonNull
    private final ImageView imageViewMore;
    @NonNull
    private final TextView textViewSortTime;
    @NonNull
    private final TextView textViewSortSize;
    @NonNull
    private final TextView textViewSortName;
    @NonNull
    private final TextView textViewSelectAll;
    @NonNull
    private final TextView textViewCancel;
    @NonNull
    private final TextView textViewNewFolder;
    @NonNull
    private final LinearLayout layoutSelectAll;
    @NonNull
    private final LinearLayout layoutSortSizeItem;
    @NonNull
    private final LinearLayout layoutSortNameItem;
    /**
     * Found by id only, so it keeps its layout tag and gets no listener from this class;
     * imageView2 and layoutEditFile are handled the same way.
     */
    @NonNull
    public final ImageButton searchBackButton;
    /**
     * Shows listViewModel.getItems() and reports its scroll position through mRecyclerCallback.
     */
    @NonNull
    public final RecyclerView fileRecyclerView;
    /**
     * Shows the list returned by listViewModel.getCrumbs().
     */
    @NonNull
    public final RecyclerView listRecyclerView;
    /**
     * Its refreshing indicator follows listViewModel.refreshing.
     */
    @NonNull
    public final SwipeRefreshLayout swipeRefresh;
    /**
     * Attached to imageViewBack; the view each other callback is attached to is set in the 0x2000
     * block of executeBindings.
     */
    @Nullable
    private final View.OnClickListener mCallback1;
    @Nullable
    private final View.OnClickListener mCallback13;
    @Nullable
    private final View.OnClickListener mCallback4;
    @Nullable
    private final View.OnClickListener mCallback2;
    @Nullable
    private final View.OnClickListener mCallback5;
    @Nullable
    private final View.OnClickListener mCallback11;
    @Nullable
    private final View.OnClickListener mCallback14;
    @Nullable
    private final View.OnClickListener mCallback12;
    @Nullable
    private final View.OnClickListener mCallback8;
    @Nullable
    private final View.OnClickListener mCallback10;
    @Nullable
    private final View.OnClickListener mCallback9;
    @Nullable
    private final View.OnClickListener mCallback3;
    @Nullable
    private final View.OnClickListener mCallback6;
    @Nullable
    private final View.OnClickListener mCallback7;

    static {
        // Slot numbers must stay below 25, the array size passed to mapBindings in the
        // constructor.
        sViewsWithIds.put(R.id.search_iv_back, 22);
        sViewsWithIds.put(R.id.layout_edit_file, 23);
        sViewsWithIds.put(R.id.imageView2, 24);
    }

    public FragmentLayoutSearchBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // The 10 is the number of local field ids, 0 through 9, used by updateRegistration and
        // onFieldChange.
        super(bindingComponent, root, 10);
        // Fills a 25-slot array: tagged views land at the index encoded in their tag, and id-only
        // views at the index given by sViewsWithIds.
        final Object[] bindings = mapBindings(bindingComponent, root, 25, sIncludes, sViewsWithIds);
        this.searchEditText = (EditText) bindings[1];
        // Clearing the tag removes the binding marker once the view has been found; only views
        // located by tag get this, so the three id-only views keep theirs.
        this.searchEditText.setTag(null);
        this.imageView2 = (ImageView) bindings[24];
        this.imageViewBack = (ImageView) bindings[2];
        this.imageViewBack.setTag(null);
        this.layoutEditFile = (LinearLayout) bindings[23];
        this.layoutCountDown = (LinearLayout) bindings[6];
        this.layoutCountDown.setTag(null);
        this.layoutFooter = (LinearLayout) bindings[15];
        this.layoutFooter.setTag(null);
        this.layoutRoot = (LinearLayout) bindings[0];
        this.layoutRoot.setTag(null);
        this.layoutHeader = (LinearLayout) bindings[10];
        this.layoutHeader.setTag(null);
        this.layoutSortTime = (LinearLayout) bindings[11];
        this.layoutSortTime.setTag(null);
        this.layoutSortSize = (LinearLayout) bindings[12];
        this.layoutSortSize.setTag(null);
        this.layoutSortName = (LinearLayout) bindings[13];
        this.layoutSortName.setTag(null);
        this.imageViewMore = (ImageView) bindings[14];
        this.imageViewMore.setTag(null);
        this.textViewSortTime = (TextView) bindings[16];
        this.textViewSortTime.setTag(null);
        this.textViewSortSize = (TextView) bindings[17];
        this.textViewSortSize.setTag(null);
        this.textViewSortName = (TextView) bindings[18];
        this.textViewSortName.setTag(null);
        this.textViewSelectAll = (TextView) bindings[19];
        this.textViewSelectAll.setTag(null);
        this.textViewCancel = (TextView) bindings[20];
        this.textViewCancel.setTag(null);
        this.textViewNewFolder = (TextView) bindings[21];
        this.textViewNewFolder.setTag(null);
        this.layoutSelectAll = (LinearLayout) bindings[7];
        this.layoutSelectAll.setTag(null);
        this.layoutSortSizeItem = (LinearLayout) bindings[8];
        this.layoutSortSizeItem.setTag(null);
        this.layoutSortNameItem = (LinearLayout) bindings[9];
        this.layoutSortNameItem.setTag(null);
        this.searchBackButton = (ImageButton) bindings[22];
        this.fileRecyclerView = (RecyclerView) bindings[5];
        this.fileRecyclerView.setTag(null);
        this.listRecyclerView = (RecyclerView) bindings[3];
        this.listRecyclerView.setTag(null);
        this.swipeRefresh = (SwipeRefreshLayout) bindings[4];
        this.swipeRefresh.setTag(null);
        // setRootTag links the root view back to this binding so DataBindingUtil.getBinding can
        // find it.
        setRootTag(root);
        // Each OnClickListener carries the id that _internalCallbackOnClick switches on. Ids 2 and 12 both select all, 6
        // and 9 both sort by time, and 7 and 10 both sort by size.
        mCallback1 = new OnClickListener(this, 1);
        mCallback13 = new OnClickListener(this, 13);
        mCallback4 = new OnClickListener(this, 4);
        mCallback2 = new OnClickListener(this, 2);
        mCallback5 = new OnClickListener(this, 5);
        mCallback11 = new OnClickListener(this, 11);
        mCallback14 = new OnClickListener(this, 14);
        mCallback12 = new OnClickListener(this, 12);
        mCallback8 = new OnClickListener(this, 8);
        mCallback10 = new OnClickListener(this, 10);
        mCallback9 = new OnClickListener(this, 9);
        mCallback3 = new OnClickListener(this, 3);
        mCallback6 = new OnClickListener(this, 6);
        mCallback7 = new OnClickListener(this, 7);
        // Replaces the all-ones starting value of mDirtyFlags with just 0x2000, so the first pass
        // reads every value and attaches every listener.
        invalidateAll();
    }

    /**
     * Assigns rather than ORs 0x2000, discarding bits already pending; nothing is lost because
     * 0x2000 is inside every mask executeBindings tests, so the next pass redoes everything.
     */
    public void invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 0x2000L;
        }
        // requestRebind schedules executeBindings instead of running it at once, so several
        // changes made together are applied in one pass.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (28 == variableId) {
            setPresenter((FileManagerPanel) variable);
        }
        else if (80 == variableId) {
            setFileViewModel((FileManagerViewModel) variable);
        }
        else if (27 == variableId) {
            setListViewModel((AbstractFileManagerPresenter) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setPresenter(@Nullable FileManagerPanel Presenter) {
        // Registering under local id 4 stops observing the previous presenter and starts observing
        // this one, while null just unregisters; a later whole-object change on the presenter then
        // reaches onChangePresenter.
        updateRegistration(4, Presenter);
        this.mPresenter = Presenter;
        synchronized(this) {
            // 0x10 is in masks 0x2011, 0x2012, 0x2014 and 0x2110, so a new presenter makes the
            // next pass re-read and re-register all four presenter fields.
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(28);
        super.requestRebind();
    }
    public void setFileViewModel(@Nullable FileManagerViewModel FileViewModel) {
        updateRegistration(6, FileViewModel);
        this.mFileViewModel = FileViewModel;
        synchronized(this) {
            // 0x40 makes the next pass re-read title and keyword through masks 0x2048 and 0x2060.
            mDirtyFlags |= 0x40L;
        }
        notifyPropertyChanged(80);
        super.requestRebind();
    }
    public void setListViewModel(@Nullable AbstractFileManagerPresenter ListViewModel) {
        updateRegistration(9, ListViewModel);
        this.mListViewModel = ListViewModel;
        synchronized(this) {
            // 0x200 sits in all four list masks, so items, crumbs, scroll position and refreshing
            // are all re-read.
            mDirtyFlags |= 0x200L;
        }
        notifyPropertyChanged(27);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                // Local id 0 is the presenter's selectedItemCount, which drives alpha, enabled
                // state and visibility; its selectedCount, which sizes the footer, is id 8.
                return onChangeSelectedCount((ObservableInt) object, fieldId);
            case 1 :
                // Local id 1 is presenter.sortVisible, id 2 is presenter.multiSelect, id 3 is the
                // view model's title, id 5 is keyword and id 7 is listViewModel.refreshing.
                return onChangeMoreExpanded((ObservableBoolean) object, fieldId);
            case 2 :
                return onChangeEditing((ObservableBoolean) object, fieldId);
            case 3 :
                return onChangeTitle((ObservableField<String>) object, fieldId);
            case 4 :
                return onChangePresenter((FileManagerPanel) object, fieldId);
            case 5 :
                return onChangeSearchText((ObservableField<String>) object, fieldId);
            case 6 :
                return onChangeFileViewModel((FileManagerViewModel) object, fieldId);
            case 7 :
                return onChangeLoading((ObservableBoolean) object, fieldId);
            case 8 :
                return onChangeSortType((ObservableInt) object, fieldId);
            case 9 :
                return onChangeListViewModel((AbstractFileManagerPresenter) object, fieldId);
        }
        return false;
    }
    private boolean onChangeSelectedCount(ObservableInt SelectedCount, int fieldId) {
        // fieldId 0 means the whole observable changed, which is what ObservableInt,
        // ObservableBoolean and ObservableField report on set; any other fieldId is ignored here.
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeMoreExpanded(ObservableBoolean MoreExpanded, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeEditing(ObservableBoolean Editing, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeTitle(ObservableField<String> Title, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangePresenter(FileManagerPanel Presenter, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeSearchText(ObservableField<String> SearchText, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeFileViewModel(FileManagerViewModel FileViewModel, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeLoading(ObservableBoolean Loading, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 0x80L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeSortType(ObservableInt SortType, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 0x100L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeListViewModel(AbstractFileManagerPresenter ListViewModel, int fieldId) {
        // Besides a whole-object change, three properties of the list view model each get their
        // own bit so only the matching view is refreshed: 73 sets 0x400 for the crumbs, 26 sets
        // 0x800 for the items and 32 sets 0x1000 for the scroll position.
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 0x200L;
            }
            return true;
        }
        else if (fieldId == 73) {
            synchronized(this) {
                mDirtyFlags |= 0x400L;
            }
            return true;
        }
        else if (fieldId == 26) {
            synchronized(this) {
                mDirtyFlags |= 0x800L;
            }
            return true;
        }
        else if (fieldId == 32) {
            synchronized(this) {
                mDirtyFlags |= 0x1000L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized(this) {
            // Snapshot and clear happen under the same lock, so a change arriving while this pass
            // runs sets a fresh bit in mDirtyFlags and gets its own rebind instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0L;
        }
        FileManagerPanel presenter = mPresenter;
        FileManagerViewModel fileViewModel = mFileViewModel;
        AbstractFileManagerPresenter listViewModel = mListViewModel;
        float singleAlpha = 0.0F;
        float multiAlpha;
        Drawable moreDrawable;
        int footerValue;
        int countDownVisibility;
        boolean singleEnabled;
        boolean multiEnabled;
        int manyVisibility;
        int fewVisibility;
        // 0x2117 is the union of the four presenter masks below. When neither invalidation nor the
        // presenter nor any of its four fields is dirty, the block is skipped, and the else-branch
        // defaults never reach a view because each later use is guarded by one of the same masks.
        if ((dirtyFlags & 0x2117L) != 0L) {
            long countFlags = dirtyFlags & 0x2011L;
            if (countFlags != 0L) {
                ObservableInt selectedItemCount;
                if (presenter != null) {
                    selectedItemCount = presenter.selectedItemCount;
                } else {
                    selectedItemCount = null;
                }
                // Re-registering on every read moves the listener to the current presenter's
                // field; a null field unregisters id 0.
                updateRegistration(0, selectedItemCount);
                int count;
                if (selectedItemCount != null) {
                    count = selectedItemCount.get();
                } else {
                    count = 0;
                }
                // Worked cases: a count of 0 gives singleEnabled false, multiEnabled false and
                // many false; a count of 1 gives true, true and false; a count of 3 gives false,
                // true and true.
                singleEnabled = count == 1;
                multiEnabled = count > 0;
                boolean many = count > 1;
                if (countFlags != 0L) {
                    if (singleEnabled) {
                        dirtyFlags = dirtyFlags | 0x200000L | 0x2000000L;
                    } else {
                        dirtyFlags = dirtyFlags | 0x100000L | 0x1000000L;
                    }
                }
                if ((dirtyFlags & 0x2011L) != 0L) {
                    if (multiEnabled) {
                        dirtyFlags = dirtyFlags | 0x80000L | 0x20000000L;
                    } else {
                        dirtyFlags = dirtyFlags | 0x40000L | 0x10000000L;
                    }
                }
                if ((dirtyFlags & 0x2011L) != 0L) {
                    if (many) {
                        dirtyFlags = dirtyFlags | 0x800000L | 0x8000000L;
                    } else {
                        dirtyFlags = dirtyFlags | 0x400000L | 0x4000000L;
                    }
                }
                // Alphas follow the same cases: a count of 0 gives 0.4 and 0.4, a count of 1 gives
                // 1.0 and 1.0, and a count of 3 gives singleAlpha 0.4 and multiAlpha 1.0.
                multiAlpha = 0.4F;
                singleAlpha = singleEnabled ? 1.0F : 0.4F;
                if (multiEnabled) {
                    multiAlpha = 1.0F;
                }
                // With a count above 1, layoutSortSize is VISIBLE and layoutSortName is GONE; with
                // 0 or 1 it is the reverse.
                manyVisibility = many ? View.VISIBLE : View.GONE;
                fewVisibility = many ? View.GONE : View.VISIBLE;
            } else {
                // Placeholder values only; the 0x2011 guard before they would be used is false in
                // this branch.
                singleEnabled = false;
                manyVisibility = 0;
                multiEnabled = false;
                fewVisibility = 0;
                multiAlpha = 0.0F;
            }
            long moreFlags = dirtyFlags & 0x2012L;
            if (moreFlags != 0L) {
                ObservableBoolean sortVisible;
                if (presenter != null) {
                    sortVisible = presenter.sortVisible;
                } else {
                    sortVisible = null;
                }
                // Registering sortVisible makes its changes trigger a rebind through id 1; the
                // drawable loaded below is icon_show_more for either value.
                updateRegistration(1, sortVisible);
                boolean sortVisibleValue = sortVisible != null ? sortVisible.get() : false;
                if (moreFlags != 0L) {
                    dirtyFlags = sortVisibleValue ? dirtyFlags | 0x20000L : dirtyFlags | 0x10000L;
                }
                // getDrawableFromResource resolves the resource with the context of imageViewMore.
                moreDrawable = getDrawableFromResource(imageViewMore, R.drawable.icon_show_more);
            } else {
                moreDrawable = null;
            }
            long multiSelectFlags = dirtyFlags & 0x2014L;
            if (multiSelectFlags != 0L) {
                ObservableBoolean multiSelect;
                if (presenter != null) {
                    multiSelect = presenter.multiSelect;
                } else {
                    multiSelect = null;
                }
                updateRegistration(2, multiSelect);
                boolean multiSelectValue;
                if (multiSelect != null) {
                    multiSelectValue = multiSelect.get();
                } else {
                    multiSelectValue = false;
                }
                // When multiSelect is true, layoutCountDown is shown; when it is false or missing,
                // the view is set to GONE.
                countDownVisibility = multiSelectValue ? View.VISIBLE : View.GONE;
                if (multiSelectFlags != 0L) {
                    dirtyFlags = multiSelectValue ? dirtyFlags | 0x8000L : dirtyFlags | 0x4000L;
                }
            } else {
                countDownVisibility = 0;
            }
            // 0x2110 covers invalidation, a new presenter and changes to presenter.selectedCount
            // (local id 8).
            if ((dirtyFlags & 0x2110L) != 0L) {
                ObservableInt selectedCount;
                if (presenter != null) {
                    selectedCount = presenter.selectedCount;
                } else {
                    selectedCount = null;
                }
                updateRegistration(8, selectedCount);
                if (selectedCount != null) {
                    // The raw count becomes the height value passed to setViewHeight; with no
                    // presenter or field it is 0.
                    footerValue = selectedCount.get();
                } else {
                    footerValue = 0;
                }
            } else {
                footerValue = 0;
            }
        } else {
            singleAlpha = 0.0F;
            multiAlpha = 0.0F;
            moreDrawable = null;
            footerValue = 0;
            countDownVisibility = 0;
            singleEnabled = false;
            multiEnabled = false;
            manyVisibility = 0;
            fewVisibility = 0;
        }
        String searchText;
        String title;
        // 0x2068 is the union of the title mask 0x2048 and the keyword mask 0x2060, both tied to
        // the file view model bit 0x40.
        if ((dirtyFlags & 0x2068L) != 0L) {
            if ((dirtyFlags & 0x2048L) != 0L) {
                ObservableField<String> titleField;
                if (fileViewModel != null) {
                    titleField = fileViewModel.title;
                } else {
                    titleField = null;
                }
                updateRegistration(3, titleField);
                if (titleField != null) {
                    title = titleField.get();
                } else {
                    title = null;
                }
            } else {
                title = null;
            }
            if ((dirtyFlags & 0x2060L) != 0L) {
                ObservableField<String> searchTextField;
                if (fileViewModel != null) {
                    searchTextField = fileViewModel.keyword;
                } else {
                    searchTextField = null;
                }
                // Local id 5 is keyword, which mInputCallback also writes, so the user's own edits
                // come back through here.
                updateRegistration(5, searchTextField);
                if (searchTextField != null) {
                    searchText = searchTextField.get();
                } else {
                    searchText = null;
                }
            } else {
                searchText = null;
            }
        } else {
            searchText = null;
            title = null;
        }
        List listViewModelItems;
        boolean refreshGet;
        List<CategoryItem> listViewModelCrumbs;
        ViewBindingAdapters.ScrollPosition listViewModelGetEmptyState;
        // 0x3e80 is the union of the four list masks. Each mask pairs invalidation and the whole
        // list view model (0x200) with its own property bit, or with local id 7 (0x80) for
        // refreshing.
        if ((dirtyFlags & 0x3e80L) != 0L) {
            // getEmptyState, getCrumbs and getItems are method calls, not registered observables,
            // so these values are refreshed only through the list view model's property ids 32, 73
            // and 26 or a whole-object change.
            if ((dirtyFlags & 0x3200L) != 0L && listViewModel != null) {
                listViewModelGetEmptyState = listViewModel.getEmptyState();
            } else {
                listViewModelGetEmptyState = null;
            }
            if ((dirtyFlags & 0x2600L) != 0L && listViewModel != null) {
                listViewModelCrumbs = listViewModel.getCrumbs();
            } else {
                listViewModelCrumbs = null;
            }
            if ((dirtyFlags & 0x2a00L) != 0L && listViewModel != null) {
                listViewModelItems = listViewModel.getItems();
            } else {
                listViewModelItems = null;
            }
            if ((dirtyFlags & 0x2280L) != 0L) {
                ObservableBoolean refresh;
                if (listViewModel != null) {
                    refresh = listViewModel.refreshing;
                } else {
                    refresh = null;
                }
                updateRegistration(7, refresh);
                if (refresh != null) {
                    refreshGet = refresh.get();
                } else {
                    refreshGet = false;
                }
            } else {
                refreshGet = false;
            }
        } else {
            listViewModelItems = null;
            listViewModelCrumbs = null;
            listViewModelGetEmptyState = null;
            refreshGet = false;
        }
        if ((dirtyFlags & 0x2048L) != 0L) {
            this.searchEditText.setHint(title);
        }
        if ((dirtyFlags & 0x2060L) != 0L) {
            TextViewBindingAdapter.setText(this.searchEditText, searchText);
        }
        if ((dirtyFlags & 0x2000L) != 0L) {
            // Only the inverse listener is passed; the null before, on and after callbacks add no
            // other text hooks.
            TextViewBindingAdapter.setTextWatcher(this.searchEditText, (TextViewBindingAdapter.BeforeTextChanged) null,
                    (TextViewBindingAdapter.OnTextChanged) null, (TextViewBindingAdapter.AfterTextChanged) null,
                    mInputCallback);
            // Listeners are attached only under 0x2000, and the callback objects are final, so
            // attaching them again on a later invalidateAll changes nothing.
            this.imageViewBack.setOnClickListener(mCallback1);
            this.layoutHeader.setOnClickListener(mCallback5);
            this.layoutSortTime.setOnClickListener(mCallback6);
            this.layoutSortSize.setOnClickListener(mCallback7);
            this.layoutSortName.setOnClickListener(mCallback8);
            this.textViewSortTime.setOnClickListener(mCallback9);
            this.textViewSortSize.setOnClickListener(mCallback10);
            this.textViewSortName.setOnClickListener(mCallback11);
            this.textViewSelectAll.setOnClickListener(mCallback12);
            this.textViewCancel.setOnClickListener(mCallback13);
            this.textViewNewFolder.setOnClickListener(mCallback14);
            this.layoutSelectAll.setOnClickListener(mCallback2);
            this.layoutSortSizeItem.setOnClickListener(mCallback3);
            this.layoutSortNameItem.setOnClickListener(mCallback4);
        }
        if ((dirtyFlags & 0x2014L) != 0L) {
            CountDownTextView.setViewVisibility(this.layoutCountDown, countDownVisibility);
        }
        if ((dirtyFlags & 0x2110L) != 0L) {
            ViewBindingAdapters.setViewHeight(this.layoutFooter, footerValue);
        }
        if ((dirtyFlags & 0x2011L) != 0L) {
            // setAlpha exists only from API 11, so older devices skip the fading but still get the
            // enabled and visibility updates below.
            if(getBuildSdkInt() >= 11) {
                // Views given singleAlpha are enabled only with exactly one item selected; views
                // given multiAlpha are enabled with one or more.
                this.layoutSortTime.setAlpha(singleAlpha);
                this.layoutSortSize.setAlpha(multiAlpha);
                this.layoutSortName.setAlpha(multiAlpha);
                this.textViewSortTime.setAlpha(singleAlpha);
                this.textViewSortSize.setAlpha(multiAlpha);
                this.textViewSortName.setAlpha(singleAlpha);
                this.textViewSelectAll.setAlpha(singleAlpha);
                this.textViewCancel.setAlpha(singleAlpha);
                this.textViewNewFolder.setAlpha(singleAlpha);
                this.layoutSelectAll.setAlpha(singleAlpha);
                this.layoutSortSizeItem.setAlpha(multiAlpha);
                this.layoutSortNameItem.setAlpha(multiAlpha);
            }
            ViewBindingAdapters.setViewEnabled(this.layoutSortTime, singleEnabled);
            ViewBindingAdapters.setViewEnabled(this.layoutSortSize, multiEnabled);
            CountDownTextView.setViewVisibility(this.layoutSortSize, manyVisibility);
            ViewBindingAdapters.setViewEnabled(this.layoutSortName, multiEnabled);
            CountDownTextView.setViewVisibility(this.layoutSortName, fewVisibility);
            ViewBindingAdapters.setViewEnabled(this.textViewSortTime, singleEnabled);
            ViewBindingAdapters.setViewEnabled(this.textViewSortSize, multiEnabled);
            ViewBindingAdapters.setViewEnabled(this.textViewSortName, singleEnabled);
            ViewBindingAdapters.setViewEnabled(this.textViewSelectAll, singleEnabled);
            ViewBindingAdapters.setViewEnabled(this.textViewCancel, singleEnabled);
            ViewBindingAdapters.setViewEnabled(this.textViewNewFolder, singleEnabled);
            ViewBindingAdapters.setViewEnabled(this.layoutSelectAll, singleEnabled);
            ViewBindingAdapters.setViewEnabled(this.layoutSortSizeItem, multiEnabled);
            ViewBindingAdapters.setViewEnabled(this.layoutSortNameItem, multiEnabled);
        }
        if ((dirtyFlags & 0x2012L) != 0L) {
            ViewBindingAdapters.setImageDrawable(this.imageViewMore, moreDrawable);
        }
        if ((dirtyFlags & 0x2a00L) != 0L) {
            // Items go to fileRecyclerView and crumbs to listRecyclerView through the same
            // setListData adapter; a null list is passed on as null.
            ViewBindingAdapters.setListData(this.fileRecyclerView, listViewModelItems);
        }
        if ((dirtyFlags & 0x3200L) != 0L) {
            // Passing mRecyclerCallback here lets the adapter report scroll changes back through
            // setEmptyState.
            ViewBindingAdapters.bindScrollPosition(this.fileRecyclerView, listViewModelGetEmptyState, mRecyclerCallback);
        }
        if ((dirtyFlags & 0x2600L) != 0L) {
            ViewBindingAdapters.setListData(this.listRecyclerView, listViewModelCrumbs);
        }
        if ((dirtyFlags & 0x2280L) != 0L) {
            // refreshGet is false when the list view model or its refreshing field is null, which
            // turns the indicator off.
            this.swipeRefresh.setRefreshing(refreshGet);
        }
    }

    // Dispatches the click callbacks by their id
    @Override
    public final void _internalCallbackOnClick(int _internalCallbackNumber, View view) {
        // Ids map to views as follows: 1 imageViewBack, 2 layoutSelectAll, 3 layoutSortSizeItem, 4
        // layoutSortNameItem, 5 layoutHeader, 6 layoutSortTime, 7 layoutSortSize, 8
        // layoutSortName, 9 to 11 the three sort TextViews, 12 textViewSelectAll, 13
        // textViewCancel and 14 textViewNewFolder. Each case reads the bound variable into a local
        // and does nothing when it is null, so a tap before the setter runs is ignored.
        switch(_internalCallbackNumber) {
            case 1: {
                // Only id 1 goes to the file view model; every other id goes to the presenter.
                FileManagerViewModel fileViewModel = mFileViewModel;
                if (fileViewModel != null) {
                    fileViewModel.onClickBack();
                }
                break;
            }
            case 2: {
                FileManagerPanel presenter = mPresenter;
                if (presenter != null) {
                    presenter.toggleSelectAll();
                }
                break;
            }
            case 3: {
                FileManagerPanel presenter = mPresenter;
                if (presenter != null) {
                    presenter.showCopyDialog();
                }
                break;
            }
            case 4: {
                FileManagerPanel presenter = mPresenter;
                if (presenter != null) {
                    // Methods that need a Context get the one from this binding's root view.
                    presenter.confirmDeleteSelected(getRoot().getContext());
                }
                break;
            }
            case 5: {
                FileManagerPanel presenter = mPresenter;
                if (presenter != null) {
                    presenter.editSelectedLabels();
                }
                break;
            }
            case 6: {
                FileManagerPanel presenter = mPresenter;
                if (presenter != null) {
                    presenter.openSelectedWith(getRoot().getContext());
                }
                break;
            }
            case 7: {
                FileManagerPanel presenter = mPresenter;
                if (presenter != null) {
                    presenter.showMoveDialog();
                }
                break;
            }
            case 8: {
                FileManagerPanel presenter = mPresenter;
                if (presenter != null) {
                    // showSortMenu is the only call here that receives the tapped view itself.
                    presenter.showSortMenu(view);
                }
                break;
            }
            case 9: {
                FileManagerPanel presenter = mPresenter;
                if (presenter != null) {
                    presenter.openSelectedWith(getRoot().getContext());
                }
                break;
            }
            case 10: {
                FileManagerPanel presenter = mPresenter;
                if (presenter != null) {
                    presenter.showMoveDialog();
                }
                break;
            }
            case 11: {
                FileManagerPanel presenter = mPresenter;
                if (presenter != null) {
                    presenter.showCurrentProperties(getRoot().getContext());
                }
                break;
            }
            case 12: {
                FileManagerPanel presenter = mPresenter;
                if (presenter != null) {
                    presenter.toggleSelectAll();
                }
                break;
            }
            case 13: {
                FileManagerPanel presenter = mPresenter;
                if (presenter != null) {
                    presenter.shareSelectedFiles(getRoot().getContext());
                }
                break;
            }
            case 14: {
                FileManagerPanel presenter = mPresenter;
                if (presenter != null) {
                    presenter.renameSelected(getRoot().getContext());
                }
                break;
            }
            // Unknown ids are ignored.
            default:
                break;
        }
    }

    @NonNull
    public static FragmentLayoutSearchBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Uses the DataBindingComponent currently set as the default in DataBindingUtil.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static FragmentLayoutSearchBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        // Casts what DataBindingUtil.inflate returns for R.layout.fragment_layout_search; root and
        // attachToRoot behave as in LayoutInflater.inflate.
        return (FragmentLayoutSearchBinding) DataBindingUtil.inflate(inflater, R.layout.fragment_layout_search, root, attachToRoot, bindingComponent);
    }
}
