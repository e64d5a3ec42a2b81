/*
 * Binds the file-list screen's edit-mode controls to a FileListViewModel: a title, a summary line,
 * a select-all action, a second action, and left and right action layouts whose alpha and enabled
 * state follow the selected count. Five observable fields of the view model occupy slots 0 to 4
 * and the view model itself takes slot 5; each sets its own bit, 0x1 to 0x20, in mDirtyFlags, and
 * 0x40 marks a full refresh. executeBindings rereads only the fields whose masks match the taken
 * bits, then updates the matching views. Taps on the two action texts go through
 * _internalCallbackOnClick to the view model.
 */
package com.soldetra.soldetra.binding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ObservableBoolean;
import android.databinding.ObservableField;
import android.databinding.ObservableInt;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldetra.soldetra.R;
import com.soldetra.soldetra.ui.widget.AppBarLayout;
import com.soldetra.soldetra.ui.widget.CountDownTextView;
import com.soldetra.soldetra.ui.widget.ViewBindingAdapters;
import com.soldetra.soldetra.ui.wirelessdisk.filelist.model.FileListViewModel;

public class RecyclerFileBinding extends ViewDataBinding implements com.soldetra.soldetra.generated.callback.OnClickListener.Listener {
	@Nullable
	private static final IncludedLayouts sIncludes = null;
	/**
	 * Views that have a layout id but no binding expression are found by id rather than by tag.
	 * The static block maps four ids to slots 9 to 12, which is why those four views get no
	 * setTag(null) in the constructor.
	 */
	@Nullable
	private static final SparseIntArray sViewsWithIds = new SparseIntArray();
	@NonNull
	public final LinearLayout toolsContainer;
	@NonNull
	public final LinearLayout recentDelAllButton;
	@NonNull
	public final LinearLayout leftActionLayout;
	@NonNull
	public final LinearLayout rightActionLayout;
	@NonNull
	public final TextView titleText;
	@NonNull
	public final AppBarLayout topToolsBar;
	@NonNull
	public final LinearLayout bottomBarLayout;
	@NonNull
	public final RecyclerView recyclerView;
	@NonNull
	public final TextView deleteText;
	@NonNull
	public final TextView actionOneText;
	@NonNull
	public final TextView actionTwoText;
	@NonNull
	public final TextView summaryText;
	@NonNull
	private final RelativeLayout rootLayout;
	@Nullable
	private final View.OnClickListener firstClickListener;
	@Nullable
	private final View.OnClickListener secondClickListener;
	@Nullable
	private FileListViewModel mViewModel;
	/**
	 * Bits 0x1 to 0x10 track selectedCountText, selectAllText, inEditMode, selectedCount and
	 * deadlineLimitText; 0x20 tracks the view model and 0x40 a full refresh. The constructor
	 * overwrites the initial all-ones value with 0x40.
	 */
	private long mDirtyFlags = -1L;

	static {
		sViewsWithIds.put(R.id.id_top_tools_bar, 9);
		sViewsWithIds.put(R.id.id_recent_del_all, 10);
		sViewsWithIds.put(R.id.tv_delete, 11);
		sViewsWithIds.put(R.id.recycler_view, 12);
	}

	public RecyclerFileBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
		// The 6 is the number of observable slots, matching slots 0 to 5 registered in
		// executeBindings and setViewModel.
		super(bindingComponent, root, 6);
		// 13 is one more than the highest view index used, 12.
		Object[] bindings = mapBindings(bindingComponent, root, 13, sIncludes, sViewsWithIds);
		toolsContainer = (LinearLayout) bindings[6];
		toolsContainer.setTag(null);
		recentDelAllButton = (LinearLayout) bindings[10];
		leftActionLayout = (LinearLayout) bindings[8];
		leftActionLayout.setTag(null);
		rightActionLayout = (LinearLayout) bindings[7];
		rightActionLayout.setTag(null);
		titleText = (TextView) bindings[5];
		titleText.setTag(null);
		topToolsBar = (AppBarLayout) bindings[9];
		bottomBarLayout = (LinearLayout) bindings[1];
		bottomBarLayout.setTag(null);
		rootLayout = (RelativeLayout) bindings[0];
		rootLayout.setTag(null);
		recyclerView = (RecyclerView) bindings[12];
		deleteText = (TextView) bindings[11];
		actionOneText = (TextView) bindings[2];
		actionOneText.setTag(null);
		actionTwoText = (TextView) bindings[4];
		actionTwoText.setTag(null);
		summaryText = (TextView) bindings[3];
		summaryText.setTag(null);
		setRootTag(root);
		// Ids 1 and 2 come back as sourceId in _internalCallbackOnClick and pick which view-model
		// method runs.
		firstClickListener = new com.soldetra.soldetra.generated.callback.OnClickListener(this, 1);
		secondClickListener = new com.soldetra.soldetra.generated.callback.OnClickListener(this, 2);
		invalidateAll();
	}

	public void invalidateAll() {
		synchronized (this) {
			mDirtyFlags = 64L;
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
		if (110 == variableId) {
			setViewModel((FileListViewModel) variable);
		} else {
			variableSet = false;
		}
		return variableSet;
	}

	/**
	 * Slot 5 follows the view model itself. Bit 0x20 is in every field mask, so swapping the view
	 * model rereads all five fields and rebinds every view.
	 */
	public void setViewModel(@Nullable FileListViewModel ViewModel) {
		updateRegistration(5, ViewModel);
		this.mViewModel = ViewModel;
		synchronized (this) {
			mDirtyFlags |= 0x20L;
		}
		notifyPropertyChanged(110);
		super.requestRebind();
	}

	@Override
	protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
		switch (localFieldId) {
			case 0:
				return onChangeViewModelTitle((ObservableField) object, fieldId);
			case 1:
				return onChangeViewModelSubtitle((ObservableField) object, fieldId);
			case 2:
				return onChangeViewModelSelected((ObservableBoolean) object, fieldId);
			case 3:
				return onChangeViewModelCount((ObservableInt) object, fieldId);
			case 4:
				return onChangeViewModelSummary((ObservableField) object, fieldId);
			case 5:
				return onChangeViewModel((FileListViewModel) object, fieldId);
		}
		return false;
	}

	/**
	 * Slot 0 is registered with selectedCountText, whose value is shown in titleText.
	 */
	private boolean onChangeViewModelTitle(ObservableField<String> ViewModelTitle, int fieldId) {
		if (fieldId == 0) {
			synchronized (this) {
				mDirtyFlags |= 0x1L;
			}
			return true;
		}
		return false;
	}

	private boolean onChangeViewModelSubtitle(ObservableField<String> ViewModelSubtitle, int fieldId) {
		if (fieldId == 0) {
			synchronized (this) {
				mDirtyFlags |= 0x2L;
			}
			return true;
		}
		return false;
	}

	private boolean onChangeViewModelSelected(ObservableBoolean ViewModelSelected, int fieldId) {
		if (fieldId == 0) {
			synchronized (this) {
				mDirtyFlags |= 0x4L;
			}
			return true;
		}
		return false;
	}

	/**
	 * Slot 3 holds selectedCount, so bit 0x8 reruns the alpha and enabled state derived from the
	 * count.
	 */
	private boolean onChangeViewModelCount(ObservableInt ViewModelCount, int fieldId) {
		if (fieldId == 0) {
			synchronized (this) {
				mDirtyFlags |= 0x8L;
			}
			return true;
		}
		return false;
	}

	private boolean onChangeViewModelSummary(ObservableField<String> ViewModelSummary, int fieldId) {
		if (fieldId == 0) {
			synchronized (this) {
				mDirtyFlags |= 0x10L;
			}
			return true;
		}
		return false;
	}

	private boolean onChangeViewModel(FileListViewModel ViewModel, int fieldId) {
		if (fieldId == 0) {
			synchronized (this) {
				mDirtyFlags |= 0x20L;
			}
			return true;
		}
		return false;
	}

	@Override
	protected void executeBindings() {
		long dirtyFlags;
		synchronized (this) {
			dirtyFlags = mDirtyFlags;
			mDirtyFlags = 0;
		}
		FileListViewModel ViewModel = mViewModel;
		java.lang.String viewModelTitleViewModel = null;
		boolean viewModelCountViewModelIsSzer0 = false;
		int viewModelSelectedViewModelVISIBLEVISIBLEGONE = 0;
		float viewModelSelectedViewModel08 = 0.0F;
		java.lang.String viewModelSummaryViewModel = null;
		java.lang.String viewModelSubtitleViewModel = null;
		// 0x7f covers all seven tracked bits, so a pass with none of them skips every read. Each
		// inner mask is one field's bit plus 0x20 and 0x40.
		if ((dirtyFlags & 0x7fL) != 0) {
			if ((dirtyFlags & 0x61L) != 0) {
				ObservableField<String> ViewModelTitle = ViewModel != null ? ViewModel.selectedCountText : null;
				updateRegistration(0, ViewModelTitle);
				if (ViewModelTitle != null) {
					viewModelTitleViewModel = ViewModelTitle.get();
				}
			}
			if ((dirtyFlags & 0x62L) != 0) {
				ObservableField<String> ViewModelSubtitle = ViewModel != null ? ViewModel.selectAllText : null;
				updateRegistration(1, ViewModelSubtitle);
				if (ViewModelSubtitle != null) {
					viewModelSubtitleViewModel = ViewModelSubtitle.get();
				}
			}
			if ((dirtyFlags & 0x64L) != 0) {
				ObservableBoolean ViewModelSelected = ViewModel != null ? ViewModel.inEditMode : null;
				updateRegistration(2, ViewModelSelected);
				boolean instviewModelSelectedViewModel = false;
				if (ViewModelSelected != null) {
					instviewModelSelectedViewModel = ViewModelSelected.get();
				}
				boolean viewModelSelectedViewModel = instviewModelSelectedViewModel;
				if ((dirtyFlags & 0x64L) != 0) {
					if (viewModelSelectedViewModel) {
						dirtyFlags |= 0x1000L;
					} else {
						dirtyFlags |= 0x800L;
					}
				}
				// Edit mode on gives VISIBLE and off gives GONE, so the tools container and bottom
				// bar take no space outside edit mode. A null view model or null field counts as
				// off.
				viewModelSelectedViewModelVISIBLEVISIBLEGONE = viewModelSelectedViewModel ? View.VISIBLE : View.GONE;
			}
			if ((dirtyFlags & 0x68L) != 0) {
				ObservableInt ViewModelCount = ViewModel != null ? ViewModel.selectedCount : null;
				updateRegistration(3, ViewModelCount);
				// A null view model or field counts as zero selected. For example, a count of 3
				// gives true, alpha 1.0 and both action layouts enabled; a count of 0 gives false,
				// alpha 0.4 and both disabled.
				int viewModelCountViewModel1 = ViewModelCount != null ? ViewModelCount.get() : 0;
				viewModelCountViewModelIsSzer0 = viewModelCountViewModel1 > 0;
				viewModelSelectedViewModel08 = viewModelCountViewModelIsSzer0 ? 1.0f : 0.4f;
				if (viewModelCountViewModelIsSzer0) {
					dirtyFlags |= 0x100L;
					dirtyFlags |= 0x400L;
				} else {
					dirtyFlags |= 0x80L;
					dirtyFlags |= 0x200L;
				}
			}
			if ((dirtyFlags & 0x70L) != 0) {
				ObservableField<String> ViewModelSummary = ViewModel != null ? ViewModel.deadlineLimitText : null;
				updateRegistration(4, ViewModelSummary);
				if (ViewModelSummary != null) {
					viewModelSummaryViewModel = ViewModelSummary.get();
				}
			}
		}
		if ((dirtyFlags & 0x68L) != 0) {
			// View.setAlpha exists from API 11 onward, so older platforms keep full alpha but
			// still get the enabled state below.
			if (getBuildSdkInt() >= 11) {
				leftActionLayout.setAlpha(viewModelSelectedViewModel08);
				rightActionLayout.setAlpha(viewModelSelectedViewModel08);
			}
			ViewBindingAdapters.setViewEnabled(leftActionLayout, viewModelCountViewModelIsSzer0);
			ViewBindingAdapters.setViewEnabled(rightActionLayout, viewModelCountViewModelIsSzer0);
		}
		if ((dirtyFlags & 0x64L) != 0) {
			CountDownTextView.setViewVisibility(this.toolsContainer, viewModelSelectedViewModelVISIBLEVISIBLEGONE);
			CountDownTextView.setViewVisibility(this.bottomBarLayout, viewModelSelectedViewModelVISIBLEVISIBLEGONE);
		}
		if ((dirtyFlags & 0x61L) != 0) {
			TextViewBindingAdapter.setText(this.titleText, viewModelTitleViewModel);
		}
		// The listeners are fixed objects built in the constructor and don't depend on the view
		// model, so they are attached only on a full refresh.
		if ((dirtyFlags & 0x40L) != 0) {
			this.actionOneText.setOnClickListener(firstClickListener);
			this.actionTwoText.setOnClickListener(secondClickListener);
		}
		if ((dirtyFlags & 0x62L) != 0) {
			// The select-all text is the text of the first action view.
			TextViewBindingAdapter.setText(this.actionOneText, viewModelSubtitleViewModel);
		}
		if ((dirtyFlags & 0x70L) != 0) {
			TextViewBindingAdapter.setText(this.summaryText, viewModelSummaryViewModel);
		}
	}

	// Click callback of the generated listeners; source 1 is the first action text, 2 the second.
	@Override
	public final void _internalCallbackOnClick(int sourceId, View callbackArg_0) {
		// Each case reads mViewModel at tap time, so a tap after the view model has been set to
		// null is ignored.
		boolean ViewModelNull = false;
		FileListViewModel ViewModel;
		switch (sourceId) {
			case 1: {
				ViewModel = mViewModel;
				ViewModelNull = ViewModel != null;
				if (ViewModelNull) {
					ViewModel.toggleSelectAll();
				}
				break;
			}
			case 2: {
				ViewModel = mViewModel;
				ViewModelNull = ViewModel != null;
				if (ViewModelNull) {
					ViewModel.exitEditMode();
				}
				break;
			}
		}
	}

	/**
	 * Uses the application-wide default binding component.
	 */
	@NonNull
	public static RecyclerFileBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
		return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
	}

	/**
	 * DataBindingUtil inflates fragment_recycler_file_layout and creates its binding; the cast
	 * expects that binding to be this class.
	 */
	@NonNull
	public static RecyclerFileBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
		return (RecyclerFileBinding) DataBindingUtil.inflate(inflater, R.layout.fragment_recycler_file_layout, root, attachToRoot, bindingComponent);
	}
}
