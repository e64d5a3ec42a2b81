/*
 * Binds a device row to a DeviceItemModel. The row's icon and name, a connection-status label and
 * its colour, an indicator drawable and the icon's alpha all come from getter calls on the model,
 * and a tap on the row asks the model to connect. The model is the only observed object, in slot
 * 0; onChangeDevice turns its property-change ids into dirty bits, and executeBindings reruns only
 * the getters whose mask matches. Bit 0x10 marks a full refresh and is the only bit that attaches
 * the click listener.
 */
package com.soldetra.soldetra.binding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldetra.soldetra.R;
import com.soldetra.soldetra.ui.widget.ViewBindingAdapters;
import com.soldetra.soldetra.ui.wirelessdisk.chat.DeviceItemModel;

public class ShareDeviceBinding extends ViewDataBinding implements com.soldetra.soldetra.generated.callback.OnClickListener.Listener {
	@Nullable
	private static final IncludedLayouts sIncludes = null;
	@Nullable
	private static final SparseIntArray sViewsWithIds = null;
	@NonNull
	private final LinearLayout rootLayout;
	@NonNull
	private final ImageView statusDot;
	@NonNull
	private final TextView nameText;
	@NonNull
	private final ImageView indicatorView;
	@NonNull
	private final TextView statusText;
	@Nullable
	private final View.OnClickListener clickListener;
	@Nullable
	private DeviceItemModel mViewModel;
	/**
	 * Bit 0x1 is a whole-model change; 0x2, 0x4 and 0x8 select the connection, icon and name
	 * blocks; 0x10 is a full refresh.
	 */
	private long mDirtyFlags = -1L;

	public ShareDeviceBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
		// One observable slot, used for the model itself.
		super(bindingComponent, root, 1);
		Object[] bindings = mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds);
		rootLayout = (LinearLayout) bindings[0];
		rootLayout.setTag(null);
		statusDot = (ImageView) bindings[1];
		statusDot.setTag(null);
		nameText = (TextView) bindings[2];
		nameText.setTag(null);
		indicatorView = (ImageView) bindings[3];
		indicatorView.setTag(null);
		statusText = (TextView) bindings[4];
		statusText.setTag(null);
		setRootTag(root);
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
		if (16 == variableId) {
			setDevice((DeviceItemModel) variable);
		} else {
			variableSet = false;
		}
		return variableSet;
	}

	/**
	 * Registering slot 0 makes the model's property notifications reach onFieldChange. Bit 0x1 is
	 * in every mask, so a new model reruns all the getters.
	 */
	public void setDevice(@Nullable DeviceItemModel Device) {
		updateRegistration(0, Device);
		this.mViewModel = Device;
		synchronized (this) {
			mDirtyFlags |= 0x1L;
		}
		notifyPropertyChanged(16);
		super.requestRebind();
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
	 * fieldId 0 marks everything. Each of the other three ids marks one bit, read by mask 0x13
	 * (connection state), 0x15 (icon) or 0x19 (name) respectively; an unlisted id returns false
	 * and changes nothing. For example, id 105 sets 0x4, so only getIconRes runs again and only
	 * statusDot's image is rebound.
	 */
	private boolean onChangeDevice(DeviceItemModel Device, int fieldId) {
		if (fieldId == 0) {
			synchronized (this) {
				mDirtyFlags |= 0x1L;
			}
			return true;
		}
		if (fieldId == 11) {
			synchronized (this) {
				mDirtyFlags |= 0x2L;
			}
			return true;
		}
		if (fieldId == 105) {
			synchronized (this) {
				mDirtyFlags |= 0x4L;
			}
			return true;
		}
		if (fieldId == 68) {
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
		synchronized (this) {
			dirtyFlags = mDirtyFlags;
			mDirtyFlags = 0;
		}
		boolean deviceConnectedDeviceNotConnected = false;
		java.lang.String deviceConnectedDeviceNotConnectedStatusTextAndroidStringLabelShareMainHeaderConnectedStatusTextAndroidStringLabelShareMainHeaderNotConnected = null;
		java.lang.String deviceName = null;
		Drawable deviceConnectedDeviceNotConnectedIndicatorViewAndroidDrawableCircleColorPrimary5dpIndicatorViewAndroidDrawableCircleColorB4b4b45dp = null;
		int deviceConnectedDeviceNotConnectedStatusTextAndroidColorColorPrimaryStatusTextAndroidColorColorB4b4b4 = 0;
		float deviceConnectedDeviceNotConnected05 = 0.0f;
		int deviceAvatarRes = 0;
		DeviceItemModel Device = this.mViewModel;
		if ((dirtyFlags & 0x1fL) != 0) {
			if ((dirtyFlags & 0x13L) != 0) {
				// A null model counts as not connected, which gives the not-connected label,
				// color_b4b4b4, circle_color_b4b4b4_5dp and 0.5 alpha.
				deviceConnectedDeviceNotConnected = Device != null ? Device.isConnected() : false;
				if ((dirtyFlags & 0x13L) != 0) {
					if (deviceConnectedDeviceNotConnected) {
						dirtyFlags |= 0x40L;
						dirtyFlags |= 0x100L;
						dirtyFlags |= 0x400L;
						dirtyFlags |= 0x1000L;
					} else {
						dirtyFlags |= 0x20L;
						dirtyFlags |= 0x80L;
						dirtyFlags |= 0x200L;
						dirtyFlags |= 0x800L;
					}
				}
				// Resources are looked up through statusText and indicatorView, so they resolve
				// against those views' context.
				deviceConnectedDeviceNotConnectedStatusTextAndroidStringLabelShareMainHeaderConnectedStatusTextAndroidStringLabelShareMainHeaderNotConnected = deviceConnectedDeviceNotConnected ? statusText.getResources().getString(R.string.label_share_main_header_connected) : statusText.getResources().getString(R.string.label_share_main_header_not_connected);
				deviceConnectedDeviceNotConnected05 = deviceConnectedDeviceNotConnected ? 1.0F : 0.5F;
				deviceConnectedDeviceNotConnectedStatusTextAndroidColorColorPrimaryStatusTextAndroidColorColorB4b4b4 = deviceConnectedDeviceNotConnected ? getColorFromResource(statusText, R.color.color_primary) : getColorFromResource(statusText, R.color.color_b4b4b4);
				deviceConnectedDeviceNotConnectedIndicatorViewAndroidDrawableCircleColorPrimary5dpIndicatorViewAndroidDrawableCircleColorB4b4b45dp = deviceConnectedDeviceNotConnected ? getDrawableFromResource(indicatorView, R.drawable.circle_color_primary_5dp) : getDrawableFromResource(indicatorView, R.drawable.circle_color_b4b4b4_5dp);
			}
			if ((dirtyFlags & 0x15L) != 0) {
				// With no model the icon id is 0 and the name is null; how 0 is shown is up to
				// ViewBindingAdapters.setImageRes.
				deviceAvatarRes = Device != null ? Device.getIconRes() : 0;
			}
			if ((dirtyFlags & 0x19L) != 0) {
				deviceName = Device != null ? Device.getName() : null;
			}
		}
		if ((dirtyFlags & 0x10L) != 0) {
			rootLayout.setOnClickListener(clickListener);
		}
		if ((dirtyFlags & 0x15L) != 0) {
			ViewBindingAdapters.setImageRes(statusDot, deviceAvatarRes);
		}
		if ((dirtyFlags & 0x13L) != 0) {
			// setAlpha needs API 11, while the drawable, text and colour below are applied on any
			// level.
			if (getBuildSdkInt() >= 11) {
				statusDot.setAlpha(deviceConnectedDeviceNotConnected05);
			}
			ViewBindingAdapters.setImageDrawable(indicatorView, deviceConnectedDeviceNotConnectedIndicatorViewAndroidDrawableCircleColorPrimary5dpIndicatorViewAndroidDrawableCircleColorB4b4b45dp);
			TextViewBindingAdapter.setText(this.statusText, deviceConnectedDeviceNotConnectedStatusTextAndroidStringLabelShareMainHeaderConnectedStatusTextAndroidStringLabelShareMainHeaderNotConnected);
			this.statusText.setTextColor(deviceConnectedDeviceNotConnectedStatusTextAndroidColorColorPrimaryStatusTextAndroidColorColorB4b4b4);
		}
		if ((dirtyFlags & 0x19L) != 0) {
			TextViewBindingAdapter.setText(this.nameText, deviceName);
		}
	}

	@Override
	public final void _internalCallbackOnClick(int sourceId, View callbackArg_0) {
		boolean DeviceNull = false;
		DeviceItemModel Device = mViewModel;
		DeviceNull = Device != null;
		// A tap with no model set does nothing; otherwise the root view's context is passed to
		// connect.
		if (DeviceNull) {
			Device.connect(getRoot().getContext());
		}
	}
}
