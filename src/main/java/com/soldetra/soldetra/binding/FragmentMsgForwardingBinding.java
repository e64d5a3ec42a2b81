/*
 * Binds a layout holding an action button and a list to a DeviceListViewModel. setFragment stores
 * the model, watches it and asks for a rebind, and changes to the model's observables arrive
 * through onFieldChange, which only sets bits in mDirtyFlags. executeBindings later takes and
 * clears those bits under the lock. It re-reads only the model values whose bits are set,
 * re-registers their observables and pushes them into the button's enabled state and the
 * RecyclerView's data. A click on the button calls sendFiles on whatever model is current at that
 * moment.
 */
package com.soldetra.soldetra.binding;

import android.databinding.ObservableBoolean;
import android.databinding.ViewDataBinding;
import com.soldetra.soldetra.generated.callback.OnClickListener;
import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ObservableArrayList;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.soldetra.soldetra.R;
import com.soldetra.soldetra.ui.widget.AppBarLayout;
import com.soldetra.soldetra.ui.widget.ViewBindingAdapters;
import com.soldetra.soldetra.ui.wirelessdisk.chat.DeviceItemViewModel2;
import com.soldetra.soldetra.ui.wirelessdisk.chat.DeviceListViewModel;

public class FragmentMsgForwardingBinding extends ViewDataBinding implements OnClickListener.Listener {
	@Nullable
	private static final ViewDataBinding.IncludedLayouts sIncludes = null;
	@Nullable
	private static final SparseIntArray sViewsWithIds;

	static {
		// The tools bar is looked up by its id and put in slot 3 of the array that mapBindings
		// returns, where the constructor picks it up.
		sViewsWithIds = new SparseIntArray();
		sViewsWithIds.put(R.id.tools_bar, 3);
	}

	@NonNull
	public final Button actionButton;
	@NonNull
	public final AppBarLayout toolsBar;
	@NonNull
	private final RelativeLayout rootLayout;
	@NonNull
	public final RecyclerView recyclerView;
	@Nullable
	private DeviceListViewModel fragment;
	@Nullable
	private final View.OnClickListener mCallback1;
	// Dirty bits: 0x1 selection flag, 0x2 view model, 0x4 item list, 0x8 initial binding.
	private long mDirtyFlags;

	public FragmentMsgForwardingBinding(@NonNull final DataBindingComponent bindingComponent, @NonNull final View root) {
		// The 3 matches the three local field ids, 0 to 2, dispatched in onFieldChange.
		super(bindingComponent, root, 3);
		this.mDirtyFlags = -1L;
		// The 4 is the array size: slot 0 is the root, 1 the button, 2 the list and 3 the tools
		// bar. The views that carry bindings have their tags cleared below, while the tools bar,
		// found by id, keeps its tag.
		final Object[] bindings = mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds);
		(this.actionButton = (Button) bindings[1]).setTag((Object) null);
		this.rootLayout = (RelativeLayout) bindings[0];
		this.rootLayout.setTag((Object) null);
		this.recyclerView = (RecyclerView) bindings[2];
		this.recyclerView.setTag((Object) null);
		this.toolsBar = (AppBarLayout) bindings[3];
	    setRootTag(root);
		// Source id 1 is handed back to _internalCallbackOnClick, which ignores it because this
		// layout has only one listener.
		this.mCallback1 = new OnClickListener(this, 1);
		this.invalidateAll();
	}

	@Override
	public void invalidateAll() {
		synchronized (this) {
			// Replaces the flags instead of OR-ing, so the constructor's -1 never reaches executeBindings(). 0x8
			// alone is inside both 0xB and 0xE, so the first pass sets every view.
			this.mDirtyFlags = 8L;
		}
		this.requestRebind();
	}

	@Override
	public boolean hasPendingBindings() {
		synchronized (this) {
			return this.mDirtyFlags != 0L;
		}
	}

	@Override
	public boolean setVariable(final int variableId, @Nullable final Object variable) {
		boolean variableSet = true;
		// 35 is the same id setFragment passes to notifyPropertyChanged. Any other id returns false, so the variable
		// is reported as not held here.
		if (35 == variableId) {
			this.setFragment((DeviceListViewModel) variable);
		} else {
			variableSet = false;
		}
		return variableSet;
	}

	public void setFragment(@Nullable final DeviceListViewModel Fragment) {
		// Slot 1 links this model to case 1 of onFieldChange, so a later change notification from
		// the model sets dirty bit 0x2.
		this.updateRegistration(1, Fragment);
		this.fragment = Fragment;
		synchronized (this) {
			// 0x2 lies in both 0xB and 0xE, so a new model makes the next pass re-read both the
			// selection flag and the list.
			this.mDirtyFlags |= 2L;
		}
		this.notifyPropertyChanged(35);
		super.requestRebind();
	}

	@Override
	protected boolean onFieldChange(final int localFieldId, final Object object, final int fieldId) {
		// localFieldId is the slot number given to updateRegistration: 0 is the selection flag, 1
		// the model and 2 the item list. Each handler sets the dirty bit 1 << slot.
		switch (localFieldId) {
			case 0: {
				return this.onChangeFragmentFlag((ObservableBoolean) object, fieldId);
			}
			case 1: {
				return this.onChangeFragment((DeviceListViewModel) object, fieldId);
			}
			case 2: {
				return this.onChangeFragmentList((ObservableArrayList<DeviceItemViewModel2>) object, fieldId);
			}
			default: {
				return false;
			}
		}
	}

	private boolean onChangeFragmentFlag(final ObservableBoolean FragmentFlag, final int fieldId) {
		// Only a notification with property id 0 marks the flag dirty. Any other id returns false
		// and schedules nothing; the other two handlers follow the same rule.
		if (fieldId == 0) {
			synchronized (this) {
				this.mDirtyFlags |= 0x1L;
				return true;
			}
		}
		return false;
	}

	private boolean onChangeFragment(final DeviceListViewModel Fragment, final int fieldId) {
		if (fieldId == 0) {
			synchronized (this) {
				this.mDirtyFlags |= 0x2L;
				return true;
			}
		}
		return false;
	}

	private boolean onChangeFragmentList(final ObservableArrayList<DeviceItemViewModel2> FragmentList, final int fieldId) {
		if (fieldId == 0) {
			synchronized (this) {
				this.mDirtyFlags |= 0x4L;
				return true;
			}
		}
		return false;
	}

	@Override
	protected void executeBindings() {
		long dirtyFlags;
		synchronized (this) {
			// Copying and zeroing the flags under the lock means a change that arrives during this
			// pass sets fresh bits and stays pending for the next pass.
			dirtyFlags = this.mDirtyFlags;
			this.mDirtyFlags = 0L;
		}
		DeviceListViewModel fragment = this.fragment;
		boolean hasSelection = false;
		ObservableArrayList<DeviceItemViewModel2> items = null;
		if ((dirtyFlags & 0xFL) != 0x0L) {
			// Example: if only the flag changed, dirtyFlags is 0x1. 0x1 & 0xB is non-zero and 0x1
			// & 0xE is zero, so only the button is updated and the list is left untouched.
			if ((dirtyFlags & 0xBL) != 0x0L) {
				ObservableBoolean hasSelection2 = null;
				if (fragment != null) {
					hasSelection2 = fragment.hasSelection;
				}
				// Re-registering slot 0 moves the listener to the current model's flag, or to
				// nothing when there is no model. In that case hasSelection stays false and the
				// button is disabled.
				this.updateRegistration(0, hasSelection2);
				if (hasSelection2 != null) {
					hasSelection = hasSelection2.get();
				}
			}
			if ((dirtyFlags & 0xEL) != 0x0L) {
				if (fragment != null) {
					items = fragment.items;
				}
				// With no model, items stays null and null is what setListData receives.
				this.updateRegistration(2, items);
			}
		}
		if ((dirtyFlags & 0xBL) != 0x0L) {
			ViewBindingAdapters.setViewEnabled(this.actionButton, hasSelection);
		}
		if ((dirtyFlags & 0x8L) != 0x0L) {
			// This runs only on a pass that includes 0x8, which comes from invalidateAll. The
			// listener object never changes, and it reads this.fragment at click time.
			this.actionButton.setOnClickListener(this.mCallback1);
		}
		if ((dirtyFlags & 0xEL) != 0x0L) {
			ViewBindingAdapters.setListData(recyclerView, items);
		}
	}

	@Override
	public final void _internalCallbackOnClick(final int sourceId, final View callbackArg_0) {
		// The model is read when the click happens; if none is set, the click does nothing.
		final DeviceListViewModel fragment = this.fragment;
		final boolean fragmentNotNull = fragment != null;
		if (fragmentNotNull) {
			fragment.sendFiles();
		}
	}

	@NonNull
	public static FragmentMsgForwardingBinding inflate(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup root, final boolean attachToRoot) {
		// Uses the default binding component. The overload below inflates fragment_msg_forwarding
		// through DataBindingUtil and casts the result to this class.
		return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
	}

	@NonNull
	public static FragmentMsgForwardingBinding inflate(@NonNull final LayoutInflater inflater, @Nullable final ViewGroup root, final boolean attachToRoot, @Nullable final DataBindingComponent bindingComponent) {
		return (FragmentMsgForwardingBinding) DataBindingUtil.inflate(inflater, R.layout.fragment_msg_forwarding, root, attachToRoot, bindingComponent);
	}
}
