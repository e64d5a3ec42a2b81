/*
 * Shows a non-cancelable progress dialog for a copy: a percentage label or a spinning circle when
 * no percentage is known, an item-count line and a determinate progress bar. Each public setter
 * stores its value in a field and then pushes it to the matching view only if that view is already
 * bound, so callers may set values before the dialog is shown. onViewCreated replays the stored
 * values once the views exist. Closing the dialog through the cancel view or dismiss() marks it
 * dismissed and notifies the CancelListener.
 */
package com.soldetra.soldetra.ui.widget;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.soldetra.soldetra.R;
import com.soldetra.soldetra.utils.StringUtils;

/**
 * 进度条dialog,支持条目计数
 */
public class CopyProgressDialog extends DialogFragment implements View.OnClickListener {

    private CancelListener cancelListener;
    private TextView titleText;
    private TextView fileCountText;
    private View circleView;
    private TextView progressText;
    private ProgressBar progressBar;
    private String title;
    /**
     * These fields hold the last values passed in, so onViewCreated can apply them to views that
     * did not exist when the setters ran.
     */
    private int progressMax;
    private int progress;
    private int fileCount;
    private int folderCount;
    private int totalSize;
    private int copiedBytes;
    private int totalBytes;
    /**
     * True while the circle's rotation is running, so repeated indeterminate calls do not restart
     * it.
     */
    private boolean animating;
    private int dialogStyle = 1;
    private boolean mDismissed = false;
    /**
     * Set by applyPercent even when no views exist yet, so onViewCreated can restore spinner mode.
     */
    private boolean indeterminate;

    /**
     * Before the view is created this only records the value, and onViewCreated applies it.
     */
    public void setProgressMax(int max) {
        this.progressMax = max;
        applyMax(this.progressMax);
    }

    public void setCancelListener(CancelListener listener) {
        this.cancelListener = listener;
    }

    public void setTitle(String title) {
        this.title = title;
        if (titleText != null) {
            titleText.setText(this.title);
        }
    }

    /**
     * A percent of 0 is the signal applyPercent uses to switch to the spinning circle.
     */
    public void showIndeterminate() {
        applyPercent(0);
    }

    /**
     * The percent uses float division and is truncated, e.g. 512 copied of 2048 gives 0.25 * 100 =
     * 25; any value that truncates to 0 or below shows the spinner instead of a number.
     */
    public void updateProgressBytes(int totalBytes, int copiedBytes) {
        this.totalBytes = totalBytes;
        this.copiedBytes = copiedBytes;
        applyPercent((int) ((float) this.copiedBytes / this.totalBytes * 100));
    }

    public void setProgress(int progress) {
        this.progress = progress;
        applyProgress(this.progress);
    }

    /**
     * The count label is rendered from fileCount only; folderCount and totalSize are stored but
     * not displayed.
     */
    public void setCounts(int fileCount, int folderCount, int totalSize) {
        this.fileCount = fileCount;
        this.folderCount = folderCount;
        this.totalSize = totalSize;
        updateCountText(this.fileCount, this.folderCount, this.totalSize);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_show_progress, container, false);

        bindViews(view);
        return view;
    }


    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The title feature must be requested before the dialog's content is set, which is why it
        // is done here and not in onCreateView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Back and outside touches cannot close the dialog, so the cancel view and dismiss() are
        // the only ways to close it.
        dialog.setCancelable(false);
        Window win = dialog.getWindow();
        if (win != null) {
            win.setBackgroundDrawableResource(R.color.color_transparent);
        }
        return dialog;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // The setters' view updates were skipped while the views were null, so the stored values
        // are applied here.
        setCounts(fileCount, folderCount, totalSize);

        if (indeterminate) {
            showIndeterminate();
        } else if (totalBytes != 0) {
            updateProgressBytes(totalBytes, copiedBytes);
        }
        // A max of 0 means setProgressMax was never called, and in that case the stored progress
        // is not applied to the bar.
        if (progressMax != 0) {
            progressBar.setMax(progressMax);
            progressBar.setProgress(progress);
        }


        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_cancel) {
            dismiss();
        }
    }

    /**
     * Runs on every dismissal, including one from the cancel view, so the listener sees each close
     * as a cancel.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        mDismissed = true;
        if (cancelListener != null) {
            cancelListener.onCancel();
        }
    }

    public boolean isDismissed() {
        return mDismissed;
    }

    private void bindViews(View view) {
        titleText = (TextView) view.findViewById(R.id.tv_title);
        if (title != null) {
            titleText.setText(title);
        }
        fileCountText = (TextView) view.findViewById(R.id.tv_copy_file_count);
        circleView = view.findViewById(R.id.iv_copy_file_circle);
        progressText = (TextView) view.findViewById(R.id.tv_copy_file_progress);
        progressBar = (ProgressBar) view.findViewById(R.id.pb_copy_file_progress);
        view.findViewById(R.id.tv_cancel).setOnClickListener(this);
    }

    private void applyMax(int max) {
        if (progressBar != null) {
            progressBar.setMax(max);
        }
    }

    /**
     * Zero or negative shows the rotating circle and hides the text; a positive value stops any
     * rotation and shows the value as "N%", e.g. 25 becomes "25%".
     */
    private void applyPercent(int percent) {
        if (percent <= 0) {
            indeterminate = true;
            // The mode is recorded before this check, so a call made before the views exist still
            // takes effect in onViewCreated.
            if (circleView == null) {
                return;
            }
            circleView.setVisibility(View.VISIBLE);
            progressText.setVisibility(View.GONE);
            // The animation is built on every call, but it only starts when no rotation is already
            // running.
            RotateAnimation rotate = new RotateAnimation(0, 359, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
            rotate.setDuration(1000);
            rotate.setRepeatCount(Animation.INFINITE);
            rotate.setInterpolator(new LinearInterpolator());
            rotate.setFillAfter(true);
            if (!animating) {
                animating = true;
                circleView.startAnimation(rotate);
            }
        } else {
            indeterminate = false;
            if (circleView == null) {
                return;
            }
            // The rotation is cancelled and cleared before the circle is hidden, and animating is
            // reset so a later indeterminate call can start it again.
            if (circleView.getAnimation() != null) {
                circleView.getAnimation().cancel();
                circleView.clearAnimation();
                animating = false;
            }

            circleView.setVisibility(View.GONE);
            progressText.setVisibility(View.VISIBLE);
            progressText.setText(StringUtils.format("%d%%", percent));
        }

    }

    private void applyProgress(int progress) {
        if (progressBar != null) {
            progressBar.setProgress(progress);
        }
    }


    /**
     * Does nothing until bindViews has run; the label string is filled in with the file count.
     */
    private void updateCountText(int fileCount, int folderCount, int totalSize) {
        if (fileCountText != null) {
            fileCountText.setText(getString(R.string.label_disk_file_copy_info, fileCount));
        }
    }

    public static interface CancelListener {
        void onCancel();
    }
}
