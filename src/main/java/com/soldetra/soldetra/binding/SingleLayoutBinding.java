/*
 * Holds a DeviceItemModel for a layout with a single root view and no bound expressions.
 * executeBindings only takes and clears the dirty bits, so setting a model changes no view.
 */
package com.soldetra.soldetra.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import com.soldetra.soldetra.ui.wirelessdisk.chat.DeviceItemModel;

public class SingleLayoutBinding extends ViewDataBinding {
	@Nullable
	private static final IncludedLayouts sIncludes = null;
	@Nullable
	private static final SparseIntArray sViewsWithIds = null;
	@NonNull
	private final LinearLayout rootLayout;
	@Nullable
	private DeviceItemModel mViewModel;
	/**
	 * Bit 0x2 is the full-refresh bit set by invalidateAll; bit 0x1 is set by onChangeDevice.
	 */
	private long mDirtyFlags = -1L;

	public SingleLayoutBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
		super(bindingComponent, root, 1);
		Object[] bindings = mapBindings(bindingComponent, root, 1, sIncludes, sViewsWithIds);
		rootLayout = (LinearLayout) bindings[0];
		rootLayout.setTag(null);
		setRootTag(root);
		invalidateAll();
	}

	public void invalidateAll() {
		synchronized (this) {
			mDirtyFlags = 2L;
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
		if (16 == variableId) {
			setDevice((DeviceItemModel) variable);
		} else {
			variableSet = false;
		}
		return variableSet;
	}

	/**
	 * Only stores the reference: it registers no slot, sets no bit and requests no rebind.
	 */
	public void setDevice(@Nullable DeviceItemModel Device) {
		this.mViewModel = Device;
	}

	@Override
	protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
		switch (localFieldId) {
			case 0:
				return onChangeDevice((DeviceItemModel) object, fieldId);
		}
		return false;
	}

	/**
	 * Only fieldId 0 marks bit 0x1; any other id returns false.
	 */
	private boolean onChangeDevice(DeviceItemModel Device, int fieldId) {
		if (fieldId == 0) {
			synchronized (this) {
				mDirtyFlags |= 0x1L;
			}
			return true;
		}
		return false;
	}

	@Override
	protected void executeBindings() {
		// The taken bits are discarded, and hasPendingBindings then reports false until another
		// bit is set.
		long dirtyFlags;
		synchronized (this) {
			dirtyFlags = mDirtyFlags;
			mDirtyFlags = 0;
		}
	}
}
