/*
 * Copies a list of files to a target path with CopyTask and mirrors its progress in a
 * CopyProgressDialog. The task's listener callbacks pack events into Messages with codes 0 to 4
 * and send them to a Handler, which applies them to the dialog on the Handler's thread. Start
 * shows the dialog, and progress updates its bars. Count changes update its counters, and finish
 * dismisses it and calls the caller's completion listener. Cancelling the dialog cancels the task.
 */
package com.soldetra.soldetra.utils;

import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;

import com.soldetra.soldetra.ui.entity.U9File;
import com.soldetra.soldetra.ui.widget.CopyProgressDialog;
import com.soldetra.soldetra.ui.wirelessdisk.CopyTask;

import java.util.List;

public class FileTransferHelper {

	public static void startTransfer(List<String> files, String target, FragmentManager fm, FileTransferHelper.OnCompleteListener mCompleteListener) {
		// A null or empty list, or an empty target, starts nothing, and the listener is never
		// called.
		if (files != null && !files.isEmpty() && !TextUtils.isEmpty(target)) {
			runTransfer(1, files, target, fm, mCompleteListener);
		}

	}

	private static void runTransfer(final int event_type, final List<String> files, final String target, final FragmentManager fm, final FileTransferHelper.OnCompleteListener mCompleteListener) {
		CopyTask.Builder tb = CopyTask.create(files, target);

		final CopyProgressDialog dialog = new CopyProgressDialog();
		// The Handler is created without a Looper, so it binds to the calling thread's Looper.
		// That thread must have one, such as the main thread, and all dialog updates run there.
		Handler handler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				// Once the dialog reports it is dismissed, every message is dropped, including the
				// finish message. The completion listener is therefore not called after a
				// dismissal.
				if (dialog != null && !dialog.isDismissed()) {
					switch (msg.what) {
						case 0:
							int count = msg.arg1;
							dialog.show(fm, "");
							dialog.setProgressMax(100);
							dialog.setProgress(0);
							dialog.setTitle("");
							// At start all files are remaining and none have failed. The bar stays
							// indeterminate until the first progress message.
							dialog.setCounts(count, count, 0);
							dialog.showIndeterminate();
							break;
						case 1:
							String srcPath = (String) msg.obj;
							dialog.updateProgressBytes(1, 0);
							dialog.setTitle(new U9File(srcPath).getName());
							break;
						case 2:
							int max = msg.arg1;
							int progress = msg.arg2;
							// msg.obj carries the current file's fraction as a Float. Scaling it
							// by 10000 matches the 10000 maximum passed to updateProgressBytes.
							int fileProgress = (int) (((float) msg.obj) * 10000f);
							dialog.setProgressMax(max);
							dialog.setProgress(progress);
							dialog.updateProgressBytes(10000, fileProgress);
							break;
						case 3:
							int total = msg.arg1;
							int remaining = msg.arg2;
							int failed = (int) msg.obj;
							dialog.setCounts(total, remaining, failed);
							break;
						case 4:
							dialog.dismiss();
							if (mCompleteListener != null) {
								mCompleteListener.onComplete();
							}
							break;
					}
					return false;
				} else {
					return true;
				}
			}
		});
		// onFileProgress, onFileCopied and onTargetStart are left empty, so only start, file
		// start, total progress, count and finish events reach the dialog.
		CopyTask t = tb.withProgressMode(CopyTask.ProgressMode.TimeType, 1000).withListener(new CopyTask.Listener() {
			@Override
			public void onStart(int count) {
				Message msg = new Message();
				msg.what = 0;
				msg.arg1 = count;
				handler.sendMessage(msg);
			}

			@Override
			public void onFileStart(String srcPath) {
				Message msg = new Message();
				msg.what = 1;
				msg.obj = srcPath;
				handler.sendMessage(msg);
			}

			@Override
			public void onFileProgress(long totalBytes, long copied, long speed, long remain, String srcPath) {
			}

			@Override
			public void onFinished() {
				Message msg = new Message();
				msg.what = 4;
				handler.sendMessage(msg);
			}

			@Override
			public void onFileCopied(String src, boolean result) {
			}

			@Override
			public void onTargetStart(String msg) {
			}

			@Override
			public void onTotalProgress(long totalBytes, long copiedBytes, long currentFileTotal, long currentFileCopied, long fileTotal, long fileCopied, String filePath) {
				Message msg = new Message();
				msg.what = 2;
				// The per-file fraction is (currentFileCopied + fileCopied) / currentFileTotal.
				msg.obj = (float) (currentFileCopied + fileCopied) / (float) currentFileTotal;
				msg.arg1 = 10000;
				// Overall progress is in ten-thousandths. With copiedBytes 2000, currentFileCopied
				// plus fileCopied 500 and totalBytes 10000, it is 0.25 × 10000 = 2500 out of
				// 10000.
				msg.arg2 = (int) ((float) (copiedBytes + currentFileCopied + fileCopied) / (float) totalBytes * 10000f);
				handler.sendMessage(msg);

			}

			@Override
			public void onCountsChanged(int count, int finished, int failed) {
				Message msg = new Message();
				msg.what = 3;
				msg.arg1 = count;
				// Remaining is total minus failed minus finished: 10 files with 3 finished and 1
				// failed leaves 6.
				msg.arg2 = count - failed - finished;
				msg.obj = failed;
				handler.sendMessage(msg);
			}
		}).build();
		t.start();
		// The cancel listener is attached after start, so the task is already running when a
		// cancel can first reach it.
		dialog.setCancelListener(new CopyProgressDialog.CancelListener() {
			@Override
			public void onCancel() {
				t.cancel();
			}
		});
	}

	public interface OnCompleteListener {
		void onComplete();
	}
}
