/*
 * Holds the texts and visibilities shown by the transfer dialog, derived from a TransferStatus
 * whose type picks one of the preset layouts. create fills a new instance from a status and then
 * recycles that status; later statuses arrive through onStatus as a session listener, which
 * rebuilds the fields and notifies the bound views. onCancelled reaches back to the owning
 * MigrateFragment to release its latch and close it. The static helpers map a state number to a
 * drawable on an ImageView.
 */
package com.soldetra.soldetra.ui.wirelessdisk.migrate;

import android.databinding.BaseObservable;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;

import com.soldetra.soldetra.R;
import com.soldetra.soldetra.sharefiles.migrate.TransferStatus;
import com.soldetra.soldetra.ui.adapter.TransferSessionManager;
import com.soldetra.soldetra.ui.more.MoreFragment;
import com.soldetra.soldetra.ui.wirelessdisk.popup.ChooserSingleton;
import com.soldetra.soldetra.utils.DisplayUtils;
import com.soldetra.soldetra.utils.FileUtils2;

public class DiskBindingAdapters extends BaseObservable
				implements TransferSessionManager.SessionListener {

	/**
	 * Last status type applied, recorded even when no case matched it.
	 */
	private int     state;
	private String infoText;
	private String titleText;
	private String cancelText, sureText;
	private int     progressVisibility, sureVisibility, cancelVisibility, infoVisibility;

	/**
	 * Owning fragment; MigrateFragment.onDestroyView sets it to null, after which onCancelled does
	 * nothing.
	 */
	private MigrateFragment fragment;

	public void setFragment(MigrateFragment fragment) {
		this.fragment = fragment;
	}

	/**
	 * Every field is read from the status before it is passed to TransferStatus.recycle.
	 */
	public static DiskBindingAdapters create(TransferStatus transStatus) {
		DiskBindingAdapters viewModel = new DiskBindingAdapters();
		viewModel.applyTask(transStatus);
		TransferStatus.recycle(transStatus);
		return viewModel;
	}

	/**
	 * Each case sets only some fields and the rest keep their previous values; e.g. going from
	 * type 0 to type 1 leaves type 0's info text in place, and an unmatched type changes nothing
	 * except state.
	 */
	private void applyTask(TransferStatus status) {
		int state = status.type;
		String senderName = status.deviceName;
		switch (state) {
			case 0:
				titleText = DisplayUtils.getString(
								R.string.migrate_text_ask_title,
								senderName,
								FileUtils2.formatSize(status.totalSize),
								FileUtils2.formatSize(MoreFragment.freeSpace));
				infoText = DisplayUtils.getString(R.string.migrate_text_ask_info);
				sureText = DisplayUtils.getString(R.string.migrate_text_ask_btn_text, 15);
				cancelText = DisplayUtils.getString(R.string.migrate_text_btn_cancel_text);
				progressVisibility = View.VISIBLE;
				sureVisibility = View.VISIBLE;
				cancelVisibility = View.VISIBLE;
				infoVisibility = View.VISIBLE;
				break;
			case 1:
				titleText = DisplayUtils.getString(
								R.string.migrate_text_continue_text,
								senderName);
				sureText = DisplayUtils.getString(R.string.migrate_text_continue_btn_sure_text, 15);
				cancelText = DisplayUtils.getString(R.string.migrate_text_btn_cancel_text);
				progressVisibility = View.VISIBLE;
				sureVisibility = View.INVISIBLE;
				cancelVisibility = View.VISIBLE;
				infoVisibility = View.VISIBLE;
				break;
			case 2:
			case 3:
				titleText = DisplayUtils.getString(
								R.string.migrate_text_uploading_title_text,
								senderName,
								status.currentCount + "",
								status.totalCount + "");
				infoText = DisplayUtils.getString(
								R.string.migrate_text_uploading_info_text);
				progressVisibility = View.VISIBLE;
				sureVisibility = View.VISIBLE;
				cancelVisibility = View.INVISIBLE;
				infoVisibility = View.INVISIBLE;
				break;
			case 4:
				titleText = DisplayUtils.getString(R.string.migrate_text_replace_text,
								senderName);
				sureText = DisplayUtils.getString(R.string.migrate_text_replace_btn_sure_text, 15);
				cancelText = DisplayUtils.getString(R.string.migrate_text_btn_cancel_text);
				progressVisibility = View.VISIBLE;
				sureVisibility = View.INVISIBLE;
				cancelVisibility = View.VISIBLE;
				infoVisibility = View.VISIBLE;
				break;
			case 5:
				titleText = DisplayUtils.getString(R.string.migrate_text_error_time_out_title);
				sureText = DisplayUtils.getString(R.string.migrate_text_success_btn_sure_text);
				progressVisibility = View.VISIBLE;
				sureVisibility = View.INVISIBLE;
				cancelVisibility = View.INVISIBLE;
				infoVisibility = View.INVISIBLE;
				break;
			case 6:
				titleText = DisplayUtils.getString(
								R.string.migrate_text_success_title_text,
								senderName);
				// With nothing skipped or failed the shorter message is used; otherwise the
				// message with all three counts.
				if (status.skippedCount == 0 && status.failedCount == 0) {
					infoText = DisplayUtils.getString(
									R.string.migrate_text_success_title_info_2,
									status.migratedCount, status.skippedCount);
				} else {
					infoText = DisplayUtils.getString(
									R.string.migrate_text_success_title_info_0,
									status.migratedCount, status.skippedCount, status.failedCount);
				}
				sureText = DisplayUtils.getString(R.string.migrate_text_success_btn_sure_text);
				progressVisibility = View.VISIBLE;
				sureVisibility = View.VISIBLE;
				cancelVisibility = View.VISIBLE;
				infoVisibility = View.INVISIBLE;
				break;
			case 7:
			case 12:
				// Types 7 and 12 share one layout that reports only the migrated and skipped
				// counts.
				titleText = DisplayUtils.getString(R.string.migrate_text_success_title_text,
								status.deviceName);
				infoText = DisplayUtils.getString(R.string.migrate_text_success_title_info_1,
								status.migratedCount, status.skippedCount);
				sureText = DisplayUtils.getString(R.string.migrate_text_success_btn_sure_text);
				progressVisibility = View.VISIBLE;
				sureVisibility = View.VISIBLE;
				cancelVisibility = View.VISIBLE;
				infoVisibility = View.INVISIBLE;
				break;
			case 8:
			case 9:
				titleText = DisplayUtils.getString(R.string.migrate_text_error_title, senderName);
				infoText = DisplayUtils.getString(R.string.migrate_text_error_info);
				progressVisibility = View.VISIBLE;
				sureVisibility = View.VISIBLE;
				cancelVisibility = View.INVISIBLE;
				infoVisibility = View.INVISIBLE;
				break;
			case 10:
				titleText = DisplayUtils.getString(R.string.migrate_text_finish_text, senderName);
				sureText = DisplayUtils.getString(R.string.migrate_text_finish_btn_text);
				progressVisibility = View.VISIBLE;
				sureVisibility = View.INVISIBLE;
				cancelVisibility = View.VISIBLE;
				infoVisibility = View.INVISIBLE;
				break;
			default:
				// Nothing to do
		}
		this.state = state;
	}

	public String getTitleText() {
		return titleText;
	}

	public int getProgressVisibility() {
		return progressVisibility;
	}

	public String getInfoText() {
		return infoText;
	}

	public int getSureVisibility() {
		return sureVisibility;
	}

	public String getSureText() {
		return sureText;
	}

	public int getCancelVisibility() {
		return cancelVisibility;
	}

	public String getCancelText() {
		return cancelText;
	}

	public int getInfoVisibility() {
		return infoVisibility;
	}

	public int getState() {
		return state;
	}

	/**
	 * Returns the same value as getState.
	 */
	public int getCurrentState() {
		return state;
	}

	@Override
	public void onStatus(TransferStatus ts) {
		// The fields are rebuilt first so that the ten property ids notified below make bound
		// views read the new values.
		applyTask(ts);
		// Notify the bound properties
		notifyPropertyChanged(63);
		notifyPropertyChanged(64);
		notifyPropertyChanged(60);
		notifyPropertyChanged(65);
		notifyPropertyChanged(61);
		notifyPropertyChanged(57);
		notifyPropertyChanged(58);
		notifyPropertyChanged(55);
		notifyPropertyChanged(56);
		notifyPropertyChanged(59);
	}

	@Override
	public void onCancelled() {
		// Returns quietly when the fragment is gone or detached from its activity; the work itself
		// runs on that activity's UI thread.
		if (fragment == null) {
			return;
		}
		FragmentActivity activity = fragment.getActivity();
		if (activity == null) {
			return;
		}
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// dismiss fragment
				if (fragment.transferTask != null) {
					// Only while the fragment still holds a task: the tag is cleared, the latch
					// counted down once, and the fragment popped.
					fragment.transferTask.clearTag();
					fragment.transferTask.countDown();
					ChooserSingleton.getInstance().popFragment();
				}
			}
		});
	}

	/**
	 * State 3 gets the back arrow; every other state, unknown ones included, gets the close icon.
	 */
	public static void setCloseIcon(
					ImageView cancelText, int state) {
		int dstIcon;
		switch (state) {
			case 3:
				dstIcon = R.drawable.icon_common_back_black;
				break;
			default:
				dstIcon = R.drawable.icon_close_black;
		}
		cancelText.setImageResource(dstIcon);
	}

	/**
	 * Groups states onto four icons with the ask icon as fallback; e.g. state 12 has no case here
	 * and shows the ask icon.
	 */
	public static void setStatusIcon(
					ImageView cancelText, int state) {
		int dstIcon;
		switch (state) {
			case 2:
			case 3:
				dstIcon = R.drawable.icon_migrate_uploading;
				break;
			case 6:
			case 7:
			case 10:
				dstIcon = R.drawable.icon_migrate_finish;
				break;
			case 5:
			case 8:
			case 9:
				dstIcon  = R.drawable.icon_migrate_error;
				break;
			default:
				dstIcon = R.drawable.icon_migrate_ask;
		}
		cancelText.setImageResource(dstIcon);
	}

	/**
	 * Three icons only; uploading is the fallback, so states 2 and 3 and any unlisted state show
	 * it.
	 */
	public static void setShareStatusIcon(
					ImageView cancelText, int state) {
		int dstIcon;
		switch (state) {
			case 6:
			case 7:
			case 10:
				dstIcon = R.drawable.icon_migrate_share_success;
				break;
			case 5:
			case 8:
			case 9:
				dstIcon  = R.drawable.icon_migrate_share_failed;
				break;
			default:
				dstIcon = R.drawable.icon_migrate_share_uploading;
		}
		cancelText.setImageResource(dstIcon);
	}
}
