/*
 * Binds a file-preview screen to a DiskFilePreviewModel. Four observable booleans and one title
 * field on the model decide which header, footer, tool and action layouts are visible and what
 * text the title views show, and thirteen click targets forward to model methods. setPresenter and
 * the observable callbacks only set bits in mDirtyFlags and request a rebind. executeBindings then
 * takes and clears those bits, re-reads and re-registers only the observables whose masks match,
 * turns their values into visibility values and applies them to the views.
 */
package com.soldetra.soldetra.binding;

import android.databinding.ObservableBoolean;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import com.soldetra.soldetra.generated.callback.OnClickListener;
import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ObservableField;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldetra.soldetra.R;
import com.soldetra.soldetra.ui.preview.viewmodel.DiskFilePreviewModel;
import com.soldetra.soldetra.ui.widget.CountDownTextView;
import com.soldetra.soldetra.ui.widget.FixedViewPager;

public class FragmentPreviewV3Binding extends ViewDataBinding implements OnClickListener.Listener {
	@Nullable
	private static final ViewDataBinding.IncludedLayouts sIncludes = null;
	@Nullable
	private static final SparseIntArray sViewsWithIds;

	static {
		// Slots 23 to 26 are found by id and are only exposed as fields. executeBindings never
		// touches them, so they keep their tags.
		sViewsWithIds = new SparseIntArray();
		sViewsWithIds.put(R.id.content_pager, 23);
		sViewsWithIds.put(R.id.tv_delete, 24);
		sViewsWithIds.put(R.id.iv_label, 25);
		sViewsWithIds.put(R.id.imageView2, 26);
	}

	@NonNull
	public final TextView tvTitle;
	@NonNull
	public final TextView deleteText;
	@NonNull
	public final ImageView labelImage;
	@NonNull
	private final TextView leftText;
	@NonNull
	public final ImageButton closeButton;
	@NonNull
	public final FixedViewPager contentPager;
	@NonNull
	public final ImageView moreImage;
	@NonNull
	private final View divider;
	@NonNull
	public final LinearLayout bottomLayout;
	@NonNull
	private final LinearLayout bottomBar;
	@NonNull
	public final LinearLayout backLayout;
	@NonNull
	public final LinearLayout shareLayout;
	@NonNull
	private final LinearLayout deleteLayout;
	@NonNull
	private final RelativeLayout toolsLayout;
	@NonNull
	private final RelativeLayout rootLayout;
	@NonNull
	private final LinearLayout downloadLayout;
	@NonNull
	private final LinearLayout saveLayout;
	@NonNull
	private final LinearLayout copyLayout;
	@NonNull
	public final RelativeLayout titleLayout;
	@NonNull
	private final LinearLayout editLayout;
	@NonNull
	private final LinearLayout rotateLayout;
	@NonNull
	private final LinearLayout cropLayout;
	@NonNull
	private final LinearLayout filterLayout;
	@NonNull
	private final LinearLayout moveLayout;
	@NonNull
	private final LinearLayout infoLayout;
	@NonNull
	private final ImageButton backButton;
	@NonNull
	private final FrameLayout frameLayout;
	@Nullable
	private DiskFilePreviewModel presenter;
	@Nullable
	private final View.OnClickListener mCallback2;
	@Nullable
	private final View.OnClickListener mCallback5;
	@Nullable
	private final View.OnClickListener mCallback11;
	@Nullable
	private final View.OnClickListener mCallback6;
	@Nullable
	private final View.OnClickListener mCallback12;
	@Nullable
	private final View.OnClickListener mCallback13;
	@Nullable
	private final View.OnClickListener mCallback9;
	@Nullable
	private final View.OnClickListener mCallback3;
	@Nullable
	private final View.OnClickListener mCallback10;
	@Nullable
	private final View.OnClickListener mCallback4;
	@Nullable
	private final View.OnClickListener mCallback8;
	@Nullable
	private final View.OnClickListener mCallback1;
	@Nullable
	private final View.OnClickListener mCallback7;
	// Dirty bits 0x1-0x20 track the presenter and its observables, 0x40 the initial binding.
	private long mDirtyFlags;

	public FragmentPreviewV3Binding(@NonNull final DataBindingComponent bindingComponent, @NonNull final View root) {
		// The 6 matches the local field ids, 0 to 5, dispatched in onFieldChange.
		super(bindingComponent, root, 6);
		this.mDirtyFlags = -1L;
		// 27 slots: 0 to 22 are the views that carry bindings, whose tags are cleared below, and
		// 23 to 26 are the id-only views from sViewsWithIds.
		final Object[] bindings = mapBindings(bindingComponent, root, 27, sIncludes, sViewsWithIds);
		this.tvTitle = (TextView) bindings[3];
		this.tvTitle.setTag((Object) null);
		this.deleteText = (TextView) bindings[24];
		this.labelImage = (ImageView) bindings[25];
		this.leftText = (TextView) bindings[7];
		this.leftText.setTag((Object) null);
		this.closeButton = (ImageButton) bindings[2];
		this.closeButton.setTag((Object) null);
		this.contentPager = (FixedViewPager) bindings[23];
		this.moreImage = (ImageView) bindings[26];
		this.divider = (View) bindings[4];
		this.divider.setTag((Object) null);
		this.bottomLayout = (LinearLayout) bindings[20];
		this.bottomLayout.setTag((Object) null);
		this.bottomBar = (LinearLayout) bindings[9];
		this.bottomBar.setTag((Object) null);
		this.backLayout = (LinearLayout) bindings[11];
		this.backLayout.setTag((Object) null);
		this.shareLayout = (LinearLayout) bindings[10];
		this.shareLayout.setTag((Object) null);
		this.deleteLayout = (LinearLayout) bindings[12];
		this.deleteLayout.setTag((Object) null);
		this.toolsLayout = (RelativeLayout) bindings[5];
		this.toolsLayout.setTag((Object) null);
		this.rootLayout = (RelativeLayout) bindings[0];
		this.rootLayout.setTag((Object) null);
		this.downloadLayout = (LinearLayout) bindings[13];
		this.downloadLayout.setTag((Object) null);
		this.saveLayout = (LinearLayout) bindings[14];
		this.saveLayout.setTag((Object) null);
		this.copyLayout = (LinearLayout) bindings[15];
		this.copyLayout.setTag((Object) null);
		this.titleLayout = (RelativeLayout) bindings[1];
		this.titleLayout.setTag((Object) null);
		this.editLayout = (LinearLayout) bindings[16];
		this.editLayout.setTag((Object) null);
		this.rotateLayout = (LinearLayout) bindings[17];
		this.rotateLayout.setTag((Object) null);
		this.cropLayout = (LinearLayout) bindings[18];
		this.cropLayout.setTag((Object) null);
		this.filterLayout = (LinearLayout) bindings[19];
		this.filterLayout.setTag((Object) null);
		this.moveLayout = (LinearLayout) bindings[21];
		this.moveLayout.setTag((Object) null);
		this.infoLayout = (LinearLayout) bindings[22];
		this.infoLayout.setTag((Object) null);
		this.backButton = (ImageButton) bindings[6];
		this.backButton.setTag((Object) null);
		this.frameLayout = (FrameLayout) bindings[8];
		this.frameLayout.setTag((Object) null);
		setRootTag(root);
		// Each second argument is one of the case numbers in _internalCallbackOnClick, not the field's suffix.
		// For example, mCallback12 is case 1 and mCallback1 is case 4.
		this.mCallback2 = new OnClickListener(this, 2);
		this.mCallback5 = new OnClickListener(this, 3);
		this.mCallback11 = new OnClickListener(this, 9);
		this.mCallback6 = new OnClickListener(this, 12);
		this.mCallback12 = new OnClickListener(this, 1);
		this.mCallback13 = new OnClickListener(this, 13);
		this.mCallback9 = new OnClickListener(this, 7);
		this.mCallback3 = new OnClickListener(this, 6);
		this.mCallback10 = new OnClickListener(this, 10);
		this.mCallback4 = new OnClickListener(this, 8);
		this.mCallback8 = new OnClickListener(this, 11);
		this.mCallback1 = new OnClickListener(this, 4);
		this.mCallback7 = new OnClickListener(this, 5);
		this.invalidateAll();
	}

	@Override
	public void invalidateAll() {
		synchronized (this) {
			// Replaces the constructor's -1. 0x40 is inside every mask executeBindings() tests (0x7F, 0x47,
			// 0x45, 0x49, 0x51, 0x53, 0x61), so the first pass sets every view and attaches every
			// listener.
			this.mDirtyFlags = 64L;
		}
		this.requestRebind();
	}

	@Override
	public boolean hasPendingBindings() {
		// Stays true from invalidateAll or any change notification until executeBindings zeroes
		// the flags.
		synchronized (this) {
			return this.mDirtyFlags != 0L;
		}
	}

	@Override
	public boolean setVariable(final int variableId, @Nullable final Object variable) {
		boolean variableSet = true;
		// 75 is the same id setPresenter passes to notifyPropertyChanged. Any other id returns false.
		if (75 == variableId) {
			this.setPresenter((DiskFilePreviewModel) variable);
		} else {
			variableSet = false;
		}
		return variableSet;
	}

	public void setPresenter(@Nullable final DiskFilePreviewModel Presenter) {
		// Slot 0 watches the presenter object itself, and onChangePresenter turns its
		// notifications with property id 0 into bit 0x1.
		this.updateRegistration(0, Presenter);
		this.presenter = Presenter;
		synchronized (this) {
			// 0x1 is inside every mask executeBindings() tests, so replacing the presenter recomputes every
			// view.
			this.mDirtyFlags |= 0x1L;
		}
		this.notifyPropertyChanged(75);
		super.requestRebind();
	}

	@Override
	protected boolean onFieldChange(final int localFieldId, final Object object, final int fieldId) {
		// The slots match the updateRegistration calls in executeBindings: 0 is the presenter, 1
		// showToolbar, 2 showEmpty, 3 title, 4 loading and 5 selectedTab. Each handler sets bit 1
		// << slot, from 0x1 up to 0x20.
		switch (localFieldId) {
			case 0: {
				return this.onChangePresenter((DiskFilePreviewModel) object, fieldId);
			}
			case 1: {
				return this.onChangeShowHeader((ObservableBoolean) object, fieldId);
			}
			case 2: {
				return this.onChangeShowFooter((ObservableBoolean) object, fieldId);
			}
			case 3: {
				return this.onChangeTitle((ObservableField<String>) object, fieldId);
			}
			case 4: {
				return this.onChangeShowLeft((ObservableBoolean) object, fieldId);
			}
			case 5: {
				return this.onChangeShowRight((ObservableBoolean) object, fieldId);
			}
			default: {
				return false;
			}
		}
	}

	private boolean onChangePresenter(final DiskFilePreviewModel Presenter, final int fieldId) {
		// Only property id 0 counts. Notifications for any other presenter property return false
		// and cause no rebind; every handler below uses the same test.
		if (fieldId == 0) {
			synchronized (this) {
				this.mDirtyFlags |= 0x1L;
				return true;
			}
		}
		return false;
	}

	private boolean onChangeShowHeader(final ObservableBoolean ShowHeader, final int fieldId) {
		if (fieldId == 0) {
			synchronized (this) {
				this.mDirtyFlags |= 0x2L;
				return true;
			}
		}
		return false;
	}

	private boolean onChangeShowFooter(final ObservableBoolean ShowFooter, final int fieldId) {
		if (fieldId == 0) {
			synchronized (this) {
				this.mDirtyFlags |= 0x4L;
				return true;
			}
		}
		return false;
	}

	private boolean onChangeTitle(final ObservableField<String> Title, final int fieldId) {
		if (fieldId == 0) {
			synchronized (this) {
				this.mDirtyFlags |= 0x8L;
				return true;
			}
		}
		return false;
	}

	private boolean onChangeShowLeft(final ObservableBoolean ShowLeft, final int fieldId) {
		if (fieldId == 0) {
			synchronized (this) {
				this.mDirtyFlags |= 0x10L;
				return true;
			}
		}
		return false;
	}

	private boolean onChangeShowRight(final ObservableBoolean aBoolean, final int fieldId) {
		if (fieldId == 0) {
			synchronized (this) {
				this.mDirtyFlags |= 0x20L;
				return true;
			}
		}
		return false;
	}

	@Override
	protected void executeBindings() {
		long dirtyFlags;
		synchronized (this) {
			// Taking and zeroing the flags under the lock lets a change that arrives mid-pass set
			// new bits for the following pass instead of being wiped out.
			dirtyFlags = this.mDirtyFlags;
			this.mDirtyFlags = 0L;
		}
		// A local copy, so the whole pass reads from a single presenter.
		DiskFilePreviewModel presenter = this.presenter;
		int toolsVisibility = 0;
		String titleValue = null;
		boolean showFooterValue = false;
		int frameVisibility = 0;
		boolean showLeftValue = false;
		int titleVisibility = 0;
		int downloadVisibility = 0;
		int saveVisibility = 0;
		boolean showHeaderValue = false;
		int bottomVisibility = 0;
		// 0x7F covers every tracked bit. When none is set, all reads below are skipped and every
		// later mask test fails.
		if ((dirtyFlags & 0x7FL) != 0x0L) {
			// 0x47 includes 0x2 because the bottom layout's visibility needs showEmpty together
			// with showToolbar, so a change to showToolbar alone also re-reads showEmpty here.
			if ((dirtyFlags & 0x47L) != 0x0L) {
				ObservableBoolean showFooter = null;
				if (presenter != null) {
					showFooter = presenter.showEmpty;
				}
				this.updateRegistration(2, showFooter);
				if (showFooter != null) {
					showFooterValue = showFooter.get();
				}
				if ((dirtyFlags & 0x47L) != 0x0L) {
					// 0x100 records that showEmpty is true. The 0x500 test further down reads it
					// to decide whether showToolbar has to be read.
					dirtyFlags = (showFooterValue ? (dirtyFlags | 0x100L) : (dirtyFlags | 0x80L));
				}
				if ((dirtyFlags & 0x45L) != 0x0L) {
					dirtyFlags = (showFooterValue ? (dirtyFlags | 0x4000L) : (dirtyFlags | 0x2000L));
				}
				if ((dirtyFlags & 0x45L) != 0x0L && showFooterValue) {
					// frameVisibility starts at 0 (View.VISIBLE) and becomes 8 (View.GONE) when
					// showEmpty is true. With no presenter, showFooterValue stays false and the
					// frame stays visible.
					frameVisibility = 8;
				}
			}
			if ((dirtyFlags & 0x49L) != 0x0L) {
				ObservableField<String> title = null;
				if (presenter != null) {
					title = presenter.title;
				}
				this.updateRegistration(3, title);
				// When the presenter or its title is null, titleValue stays null and both text
				// views receive null.
				if (title != null) {
					titleValue = title.get();
				}
			}
			if ((dirtyFlags & 0x53L) != 0x0L) {
				ObservableBoolean showLeft = null;
				if (presenter != null) {
					// The model field read here is loading. When it is true, the title layout, the
					// copy layout and the divider are hidden, and 0x400 is set for the 0x500 test.
					showLeft = presenter.loading;
				}
				this.updateRegistration(4, showLeft);
				if (showLeft != null) {
					showLeftValue = showLeft.get();
				}
				if ((dirtyFlags & 0x53L) != 0x0L) {
					dirtyFlags = (showLeftValue ? (dirtyFlags | 0x400L) : (dirtyFlags | 0x200L));
				}
				// 0x51 leaves out 0x2. If only showToolbar changed (0x2), the tools visibility is
				// recomputed, but titleVisibility keeps its default of 0 and is not applied, so
				// the title views keep their current state.
				if ((dirtyFlags & 0x51L) != 0x0L) {
					dirtyFlags = (showLeftValue ? (dirtyFlags | 0x100000L) : (dirtyFlags | 0x80000L));
				}
				if ((dirtyFlags & 0x51L) != 0x0L && showLeftValue) {
					titleVisibility = 8;
				}
			}
			if ((dirtyFlags & 0x61L) != 0x0L) {
				ObservableBoolean showRight = null;
				if (presenter != null) {
					showRight = presenter.selectedTab;
				}
				this.updateRegistration(5, showRight);
				// A null selectedTab counts as false.
				final boolean showRightValue = showRight != null && showRight.get();
				if ((dirtyFlags & 0x61L) != 0x0L) {
					dirtyFlags = (showRightValue ? (dirtyFlags | 0x1000L | 0x400000L) : (dirtyFlags | 0x800L | 0x200000L));
				}
				// selectedTab true hides downloadLayout and shows saveLayout; false does the
				// reverse. The two visibility values are therefore always opposite.
				downloadVisibility = showRightValue ? 8 : 0;
				saveVisibility = showRightValue ? 0 : 8;
			}
		}
		// showToolbar is read only when 0x100 (showEmpty true) or 0x400 (loading true) is set.
		// Otherwise showHeaderValue stays false, which is what both ANDs below would give anyway.
		// Example: with loading true and showEmpty false, 0x400 is set, showToolbar is read, and
		// it alone decides whether the tools layout is shown.
		if ((dirtyFlags & 0x500L) != 0x0L) {
			ObservableBoolean showHeader = null;
			if (presenter != null) {
				showHeader = presenter.showToolbar;
			}
			this.updateRegistration(1, showHeader);
			if (showHeader != null) {
				showHeaderValue = showHeader.get();
			}
		}
		if ((dirtyFlags & 0x47L) != 0x0L) {
			final boolean canShow = showFooterValue && showHeaderValue;
			if ((dirtyFlags & 0x47L) != 0x0L) {
				dirtyFlags = (canShow ? (dirtyFlags | 0x10000L) : (dirtyFlags | 0x8000L));
			}
			// bottomLayout is visible (0) only when showEmpty and showToolbar are both true, and
			// gone (8) in every other case, including when there is no presenter.
			bottomVisibility = canShow ? 0 : 8;
		}
		if ((dirtyFlags & 0x53L) != 0x0L) {
			final boolean canShow2 = showLeftValue && showHeaderValue;
			if ((dirtyFlags & 0x53L) != 0x0L) {
				dirtyFlags = (canShow2 ? (dirtyFlags | 0x40000L) : (dirtyFlags | 0x20000L));
			}
			// toolsLayout and bottomBar are visible only when loading and showToolbar are both
			// true; toolsVisibility starts at 0 and becomes 8 otherwise.
			if (!canShow2) {
				toolsVisibility = 8;
			}
		}
		if ((dirtyFlags & 0x40L) != 0x0L) {
			// This runs only on the 0x40 pass that invalidateAll triggers. The listeners are fixed
			// objects that read this.presenter on each click, so a new presenter needs no
			// reattachment. For example, closeButton uses mCallback12, which is case 1 and calls
			// onClickBack.
			this.closeButton.setOnClickListener(this.mCallback12);
			this.backLayout.setOnClickListener(this.mCallback1);
			this.shareLayout.setOnClickListener(this.mCallback5);
			this.deleteLayout.setOnClickListener(this.mCallback7);
			this.downloadLayout.setOnClickListener(this.mCallback3);
			this.saveLayout.setOnClickListener(this.mCallback9);
			this.editLayout.setOnClickListener(this.mCallback4);
			this.rotateLayout.setOnClickListener(this.mCallback11);
			this.cropLayout.setOnClickListener(this.mCallback10);
			this.filterLayout.setOnClickListener(this.mCallback8);
			this.moveLayout.setOnClickListener(this.mCallback6);
			this.infoLayout.setOnClickListener(this.mCallback13);
			this.backButton.setOnClickListener(this.mCallback2);
		}
		if ((dirtyFlags & 0x51L) != 0x0L) {
			CountDownTextView.setViewVisibility(this.titleLayout, titleVisibility);
			CountDownTextView.setViewVisibility(this.copyLayout, titleVisibility);
			CountDownTextView.setViewVisibility(this.divider, titleVisibility);
		}
		if ((dirtyFlags & 0x47L) != 0x0L) {
			CountDownTextView.setViewVisibility(this.bottomLayout, bottomVisibility);
		}
		if ((dirtyFlags & 0x61L) != 0x0L) {
			CountDownTextView.setViewVisibility(this.downloadLayout, downloadVisibility);
			CountDownTextView.setViewVisibility(this.saveLayout, saveVisibility);
		}
		if ((dirtyFlags & 0x53L) != 0x0L) {
			CountDownTextView.setViewVisibility(this.toolsLayout, toolsVisibility);
			CountDownTextView.setViewVisibility(this.bottomBar, toolsVisibility);
		}
		if ((dirtyFlags & 0x49L) != 0x0L) {
			// Both text views show the same title value.
			TextViewBindingAdapter.setText(this.leftText, titleValue);
			TextViewBindingAdapter.setText(this.tvTitle, titleValue);
		}
		if ((dirtyFlags & 0x45L) != 0x0L) {
			CountDownTextView.setViewVisibility(this.frameLayout, frameVisibility);
		}
	}

	@Override
	public final void _internalCallbackOnClick(final int sourceId, final View callbackArg_0) {
		// sourceId is the number each listener was built with. Several views share one method:
		// shareLayout (case 3), editLayout (case 8) and moveLayout (case 12) all call onClickMove
		// with the clicked view, and backLayout (case 4) calls onClickDetail. Each case does
		// nothing when no presenter is set, and an unknown id falls through to default and does
		// nothing.
		switch (sourceId) {
			case 1: {
				final DiskFilePreviewModel presenter2 = this.presenter;
				final boolean presenterNotNull2 = presenter2 != null;
				if (presenterNotNull2) {
					presenter2.onClickBack();
				}
				break;
			}
			case 2: {
				final DiskFilePreviewModel presenter3 = this.presenter;
				final boolean presenterNotNull3 = presenter3 != null;
				if (presenterNotNull3) {
					presenter3.onClickBack();
				}
				break;
			}
			case 3: {
				final DiskFilePreviewModel presenter4 = this.presenter;
				final boolean presenterNotNull4 = presenter4 != null;
				if (presenterNotNull4) {
					presenter4.onClickMove(callbackArg_0);
				}
				break;
			}
			case 4: {
				final DiskFilePreviewModel presenter5 = this.presenter;
				final boolean presenterNotNull5 = presenter5 != null;
				if (presenterNotNull5) {
					presenter5.onClickDetail(callbackArg_0);
				}
				break;
			}
			case 5: {
				final DiskFilePreviewModel presenter6 = this.presenter;
				final boolean presenterNotNull6 = presenter6 != null;
				if (presenterNotNull6) {
					presenter6.openFolder();
				}
				break;
			}
			case 6: {
				final DiskFilePreviewModel presenter7 = this.presenter;
				final boolean presenterNotNull7 = presenter7 != null;
				if (presenterNotNull7) {
					presenter7.saveToGallery();
				}
				break;
			}
			case 7: {
				final DiskFilePreviewModel presenter8 = this.presenter;
				final boolean presenterNotNull8 = presenter8 != null;
				if (presenterNotNull8) {
					presenter8.copyToDisk();
				}
				break;
			}
			case 8: {
				final DiskFilePreviewModel presenter9 = this.presenter;
				final boolean presenterNotNull9 = presenter9 != null;
				if (presenterNotNull9) {
					presenter9.onClickMove(callbackArg_0);
				}
				break;
			}
			case 9: {
				final DiskFilePreviewModel presenter10 = this.presenter;
				final boolean presenterNotNull10 = presenter10 != null;
				if (presenterNotNull10) {
					presenter10.onClickDetail(callbackArg_0);
				}
				break;
			}
			case 10: {
				final DiskFilePreviewModel presenter11 = this.presenter;
				final boolean presenterNotNull11 = presenter11 != null;
				if (presenterNotNull11) {
					presenter11.openFolder();
				}
				break;
			}
			case 11: {
				final DiskFilePreviewModel presenter12 = this.presenter;
				final boolean presenterNotNull12 = presenter12 != null;
				if (presenterNotNull12) {
					presenter12.onClickShare(callbackArg_0);
				}
				break;
			}
			case 12: {
				final DiskFilePreviewModel presenter13 = this.presenter;
				final boolean presenterNotNull13 = presenter13 != null;
				if (presenterNotNull13) {
					presenter13.onClickMove(callbackArg_0);
				}
				break;
			}
			case 13: {
				final DiskFilePreviewModel presenter = this.presenter;
				final boolean presenterNotNull = presenter != null;
				if (presenterNotNull) {
					presenter.openFolder();
				}
				break;
			}
			default: {
				break;
			}
		}
	}

	@NonNull
	public static FragmentPreviewV3Binding inflate(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup root, final boolean attachToRoot) {
		// Uses the default binding component. The overload below inflates fragment_preview_v3
		// through DataBindingUtil and casts the result to this class.
		return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
	}

	@NonNull
	public static FragmentPreviewV3Binding inflate(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup root, final boolean attachToRoot, @Nullable final DataBindingComponent bindingComponent) {
		return (FragmentPreviewV3Binding) DataBindingUtil.inflate(inflater, R.layout.fragment_preview_v3, root, attachToRoot, bindingComponent);
	}
}
