/*
 * Binds one list row to a DeviceItemViewModel2: the row's checkbox, two text views and icon follow
 * the item's observable fields, and a tap on the row toggles the item's selection. Setting the
 * item, or a change in one of its observed fields, ORs a bit into mDirtyFlags and requests a
 * rebind. executeBindings later takes and clears those bits under the object's lock and updates
 * only the views whose mask matches. Bit 0x10 stands for a full refresh and is the only bit that
 * attaches the click listener.
 */
package com.soldetra.soldetra.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ObservableBoolean;
import android.databinding.ObservableField;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.CompoundButtonBindingAdapter;
import android.databinding.adapters.TextViewBindingAdapter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldetra.soldetra.ui.wirelessdisk.chat.DeviceItemViewModel2;

public class FileItemBinding2 extends ViewDataBinding implements com.soldetra.soldetra.generated.callback.OnClickListener.Listener {
	@Nullable
	private static final IncludedLayouts sIncludes = null;
	@Nullable
	private static final SparseIntArray sViewsWithIds = null;
	@NonNull
	public final CheckBox checkBox;
	@NonNull
	public final TextView secondaryText;
	@NonNull
	public final TextView primaryText;
	@NonNull
	private final LinearLayout rootLayout;
	@NonNull
	private final LinearLayout clickableRow;
	@NonNull
	private final ImageView iconView;
	@Nullable
	private final View.OnClickListener clickListener;
	@Nullable
	private DeviceItemViewModel2 mItem;
	/**
	 * Starts with every bit set, but the constructor's invalidateAll replaces that with 0x10. Bits
	 * 0x1, 0x2 and 0x4 track detail, selected and name, and 0x8 tracks the item itself.
	 */
	private long mDirtyFlags = -1L;

	public FileItemBinding2(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
		// The 4 is the number of observable slots this binding can register, matching slots 0 to 3
		// used below.
		super(bindingComponent, root, 4);
		Object[] bindings = mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds);
		checkBox = (CheckBox) bindings[5];
		checkBox.setTag(null);
		rootLayout = (LinearLayout) bindings[0];
		rootLayout.setTag(null);
		clickableRow = (LinearLayout) bindings[1];
		clickableRow.setTag(null);
		iconView = (ImageView) bindings[2];
		iconView.setTag(null);
		secondaryText = (TextView) bindings[4];
		secondaryText.setTag(null);
		primaryText = (TextView) bindings[3];
		primaryText.setTag(null);
		setRootTag(root);
		// Source id 1 comes back to _internalCallbackOnClick, which ignores it because only one
		// view is clickable.
		clickListener = new com.soldetra.soldetra.generated.callback.OnClickListener(this, 1);
		invalidateAll();
	}

	public void invalidateAll() {
		synchronized (this) {
			mDirtyFlags = 0x10L;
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
		if (89 == variableId) {
			setItem((DeviceItemViewModel2) variable);
		} else {
			variableSet = false;
		}
		return variableSet;
	}

	/**
	 * Slot 3 is re-registered so that changes reported by the new item set bit 0x8. Every field
	 * mask includes 0x8, so replacing the item rereads all fields on the next pass.
	 */
	public void setItem(@Nullable DeviceItemViewModel2 Item) {
		updateRegistration(3, Item);
		this.mItem = Item;
		synchronized (this) {
			mDirtyFlags |= 0x8L;
		}
		notifyPropertyChanged(89);
		super.requestRebind();
	}

	@Override
	protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
		switch (localFieldId) {
			case 0:
				return onChangeItemName((ObservableField) object, fieldId);
			case 1:
				return onChangeItemChecked((ObservableBoolean) object, fieldId);
			case 2:
				return onChangeItemSubtitle((ObservableField) object, fieldId);
			case 3:
				return onChangeItem((DeviceItemViewModel2) object, fieldId);
		}
		return false;
	}

	/**
	 * Slot 0 is registered with Item.detail in executeBindings, so bit 0x1 refreshes primaryText.
	 * Only fieldId 0 counts; any other id returns false and leaves the flags alone.
	 */
	private boolean onChangeItemName(ObservableField<String> ItemName, int fieldId) {
		if (fieldId == 0) {
			synchronized (this) {
				mDirtyFlags |= 0x1L;
			}
			return true;
		}
		return false;
	}

	private boolean onChangeItemChecked(ObservableBoolean ItemChecked, int fieldId) {
		if (fieldId == 0) {
			synchronized (this) {
				mDirtyFlags |= 0x2L;
			}
			return true;
		}
		return false;
	}

	/**
	 * Slot 2 is registered with Item.name, so bit 0x4 refreshes secondaryText.
	 */
	private boolean onChangeItemSubtitle(ObservableField<String> ItemSubtitle, int fieldId) {
		if (fieldId == 0) {
			synchronized (this) {
				mDirtyFlags |= 0x4L;
			}
			return true;
		}
		return false;
	}

	private boolean onChangeItem(DeviceItemViewModel2 Item, int fieldId) {
		if (fieldId == 0) {
			synchronized (this) {
				mDirtyFlags |= 0x8L;
			}
			return true;
		}
		return false;
	}

	@Override
	protected void executeBindings() {
		long dirtyFlags;
		// The bits are taken and cleared under the lock, so a change that arrives while views are
		// updating sets fresh bits for another pass instead of being wiped.
		synchronized (this) {
			dirtyFlags = mDirtyFlags;
			mDirtyFlags = 0;
		}
		boolean ItemCheckedItemSelected = false;
		java.lang.String itemDetailItem = null;
		java.lang.String viewModelNameItem = null;
		DeviceItemViewModel2 Item = this.mItem;
		// Each mask is one field's bit plus 0x8 and 0x10. For example, a name-only change gives
		// flags 0x4, which hits 0x1c but not 0x19 or 0x1a, so only secondaryText is reread and
		// rebound.
		if ((dirtyFlags & 0x1fL) != 0) {
			if ((dirtyFlags & 0x19L) != 0) {
				ObservableField<String> ItemDetail = Item != null ? Item.detail : null;
				// Registering during the pass moves slot 0 to the current item's field, or clears
				// it when the item is null, so later field changes still reach onFieldChange.
				updateRegistration(0, ItemDetail);
				if (ItemDetail != null) {
					itemDetailItem = ItemDetail.get();
				}
			}
			if ((dirtyFlags & 0x1aL) != 0) {
				ObservableBoolean ItemSelected = Item != null ? Item.selected : null;
				updateRegistration(1, ItemSelected);
				if (ItemSelected != null) {
					ItemCheckedItemSelected = ItemSelected.get();
				}
			}
			if ((dirtyFlags & 0x1cL) != 0) {
				ObservableField<String> viewModelName = Item != null ? Item.name : null;
				updateRegistration(2, viewModelName);
				if (viewModelName != null) {
					viewModelNameItem = viewModelName.get();
				}
			}
		}
		if ((dirtyFlags & 0x1aL) != 0) {
			CompoundButtonBindingAdapter.setChecked(this.checkBox, ItemCheckedItemSelected);
		}
		if ((dirtyFlags & 0x10L) != 0) {
			this.clickableRow.setOnClickListener(clickListener);
		}
		// The avatar depends only on the item reference, so it reloads for a new item or a full
		// refresh but not for field changes.
		if ((dirtyFlags & 0x18L) != 0) {
			DeviceItemViewModel2.loadAvatar(iconView, Item);
		}
		if ((dirtyFlags & 0x1cL) != 0) {
			TextViewBindingAdapter.setText(this.secondaryText, viewModelNameItem);
		}
		if ((dirtyFlags & 0x19L) != 0) {
			TextViewBindingAdapter.setText(this.primaryText, itemDetailItem);
		}
	}

	@Override
	public final void _internalCallbackOnClick(int sourceId, View callbackArg_0) {
		boolean ItemNull = false;
		DeviceItemViewModel2 Item = mItem;
		// A tap while no item is set does nothing.
		ItemNull = Item != null;
		if (ItemNull) {
			Item.toggleSelected();
		}
	}
}
