/*
 * Shows the transfer dialog for one TransferStatus and turns the user's choice into a tag on a
 * TaggedCountDownLatch followed by a count-down. The DiskBindingAdapters view model is bound to
 * the layout and registered as a session listener from onAttach until onDestroyView, so later
 * statuses update the view. Sure binds tag 1 and cancel tag 0, each counting the latch down once
 * if it is still counting; the overlay's panel is hidden on sure and on some closing paths.
 */
package com.soldetra.soldetra.ui.wirelessdisk.migrate;

import android.content.Context;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soldetra.soldetra.R;
import com.soldetra.soldetra.binding.FileItemBinding;
import com.soldetra.soldetra.sharefiles.migrate.TransferStatus;
import com.soldetra.soldetra.ui.BaseFragment;
import com.soldetra.soldetra.ui.adapter.TaggedCountDownLatch;
import com.soldetra.soldetra.ui.adapter.TransferSessionManager;
import com.soldetra.soldetra.ui.wirelessdisk.chat.WirelessDiskViewModel;
import com.soldetra.soldetra.ui.wirelessdisk.popup.ChooserSingleton;
import com.soldetra.soldetra.ui.widget.CountDownTextView;

public class MigrateFragment extends BaseFragment
				implements CountDownTextView.CountDownListener {

	private DiskBindingAdapters      viewModel;
	/**
	 * Public so DiskBindingAdapters.onCancelled can release it; null when built by the
	 * two-argument newInstance or after state 10 is shown.
	 */
	public  TaggedCountDownLatch transferTask;
	private FileItemBinding  binding;
	private WirelessDiskViewModel                 overlay;

	/**
	 * Reuses a shown fragment for a new task; the view must already exist because updateButtons
	 * reads the binding, and onStatus runs first so the buttons follow the new state.
	 */
	public void attachTask(TaggedCountDownLatch task, TransferStatus status) {
		// Apply the new status
		viewModel.onStatus(status);
		this.transferTask = task;
		updateButtons();
		viewModel.setFragment(this);
		TransferSessionManager.getInstance().addListener(viewModel);
		// Hide the panel
		overlay.panelVisibility.set(View.GONE);
	}

	public static MigrateFragment newInstance(
					TaggedCountDownLatch transferTask,
					TransferStatus status,
					WirelessDiskViewModel overlay) {
		MigrateFragment fragment = new MigrateFragment();
		fragment.viewModel =
						DiskBindingAdapters.create(status);
		fragment.transferTask = transferTask;
		fragment.overlay = overlay;
		fragment.viewModel.setFragment(fragment);
		return fragment;
	}

	/**
	 * Without a latch, sure and cancel only close the dialog.
	 */
	public static MigrateFragment newInstance(
					WirelessDiskViewModel overlay,
					TransferStatus status) {
		MigrateFragment fragment = new MigrateFragment();
		fragment.viewModel = DiskBindingAdapters.create(status);
		fragment.overlay = overlay;
		fragment.viewModel.setFragment(fragment);
		return fragment;
	}


	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		TransferSessionManager.getInstance().addListener(viewModel);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		viewModel.setFragment(null);
		TransferSessionManager.getInstance().removeListener(viewModel);
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater,
	                         @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		binding = DataBindingUtil.inflate(inflater,
						R.layout.fraglment_layout_migrate_file,
						container,
						false);
		binding.setItem(viewModel);
		return binding.getRoot();
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		updateButtons();
	}

	/**
	 * State 10 drops the latch so later clicks only close the dialog; states 0, 1 and 4 start the
	 * countdown on the cancel view with this fragment as listener. Click listeners and enabled
	 * flags are set again on every call.
	 */
	private void updateButtons() {
		int state = viewModel.getState();
		// Update buttons
		CountDownTextView cancelView = binding.countdownText;
		TextView sureView = binding.primaryText;
		switch (state) {
			case 10:
				this.transferTask = null;
				break;
			case 0:
			case 1:
			case 4:
				cancelView.startCountDown(this);
				break;
			default:
				break;
		}

		cancelView.setOnClickListener(this);
		sureView.setOnClickListener(this);
		binding.statusIcon.setOnClickListener(this);
		cancelView.setClickable(true);
		cancelView.setEnabled(true);
		sureView.setClickable(true);
		sureView.setEnabled(true);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.id_migrate_cancel:
				if (transferTask != null) {
					// Tag 0 is bound before the count-down, and the dialog is popped whether or
					// not a latch was present.
					transferTask.bindTag(0);
					if (transferTask.getCount() != 0) {
						transferTask.countDown();
					}
				}
				ChooserSingleton.getInstance().popFragment();
				break;
			case R.id.id_migrate_sure:
				onSureClicked();
				break;
			case R.id.id_migrate_back:
				ChooserSingleton.getInstance().popFragment();
				break;
			default:
				// Nothing to do
		}
	}

	/**
	 * With a latch still counting, it binds tag 1, counts down and leaves the dialog open; with a
	 * spent or absent latch it hides the panel and closes the dialog.
	 */
	public void onSureClicked() {
		if (transferTask != null) {
			transferTask.bindTag(1);
			if (transferTask.getCount() != 0) {
				transferTask.countDown();
			} else {
				// Dismiss panel
				overlay.panelVisibility.set(View.GONE);
				ChooserSingleton.getInstance().popFragment();
			}
		} else {
			// Dismiss panel
			overlay.panelVisibility.set(View.GONE);
			ChooserSingleton.getInstance().popFragment();
		}
	}

	@Override
	public boolean onBackPressed() {
		// Types 5 and 8 additionally hide the panel and reset the session; a still-counting latch
		// is then released with its tag cleared, and the result comes from the base class.
		TransferStatus transferStatus =
						TransferSessionManager.getInstance().currentStatus();
		int statusType = transferStatus.type;
		if (statusType == 5 ||
						statusType == 8) {
			// Dismiss panel
			overlay.panelVisibility.set(View.GONE);
			// Reset the session
			TransferSessionManager.getInstance().reset();
		}
		if (transferTask != null) {
			long count = transferTask.getCount();
			if (count > 0) {
				transferTask.clearTag();
				transferTask.countDown();
			}
		}

		return super.onBackPressed();
	}

	@Override
	public void onTick(int currentTick) {
	}

	@Override
	public void onEnd() {
	}
}
