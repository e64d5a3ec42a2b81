/*
 * Defines a centred dialog with an optional title, a message, an OK button and an optional cancel
 * button, plus a Builder that gathers those values and applies them after showing the dialog. The
 * dialog's views are looked up in onCreate, which Android runs on the first show(), so every
 * setter on the dialog needs show() to have been called first. Builder.create follows that order:
 * it shows a new dialog, then pushes each non-empty text and its listener into it. getOrCreate and
 * dismiss then work on the dialog the Builder last created.
 */
package com.soldetra.soldetra.ui.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.annotation.StringRes;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.soldetra.soldetra.R;

/**
 * In onCreate, the dialog window is sized to 80% of the display width and made focusable for
 * keyboard input; the content comes from a layout holding the title, message, two buttons and a
 * divider between them.
 */
public class CommonDialog extends AlertDialog {
    private Context mContext;
    /**
     * A non-zero value makes onCreate inflate that layout instead of common_u9_dialog; at 0 the
     * default layout is used.
     */
    private int layoutId = 0;
    private TextView tvTitle;
    private TextView messageView;
    private TextView okButton;
    private TextView cancelButton;
    private View dividerButtons;

    public CommonDialog(Context context) {
        super(context, R.style.u9_dialog);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (layoutId != 0) {
            setContentView(layoutId);
        } else {
            setContentView(R.layout.common_u9_dialog);
        }

        // These fields are only set here, so calling any setter below before the first show()
        // dereferences null.
        tvTitle = (TextView) findViewById(R.id.tv_title);
        messageView = (TextView) findViewById(R.id.tv_msg);
        okButton = (TextView) findViewById(R.id.btn_ok);
        cancelButton = (TextView) findViewById(R.id.btn_cancel);
        dividerButtons = findViewById(R.id.divider_btns);
        Window window = getWindow();
        if (window != null) {
            // let the dialog take focus and receive input from the soft keyboard
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
            // For example, a display 1080 px wide gives a dialog width of (int) (1080 * 0.8) = 864
            // px.
            int width = window.getWindowManager().getDefaultDisplay().getWidth();
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.width = (int) (width * 0.8);
            window.setAttributes(layoutParams);
        }
    }

    /**
     * Besides setting the text, this makes the title view visible, so a dialog that never gets a
     * title keeps the visibility its layout gives it.
     */
    public void setTitle(String title) {
        tvTitle.setText(title);
        tvTitle.setVisibility(View.VISIBLE);
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }

    /**
     * Only the text and listener change here; the OK button's visibility stays as the layout sets
     * it.
     */
    public void setOkButton(String text, final View.OnClickListener listener) {
        okButton.setText(text);
        okButton.setOnClickListener(listener);
    }

    public void setOkButton(@StringRes int resId, final View.OnClickListener listener) {
        okButton.setText(resId);
        okButton.setOnClickListener(listener);
    }

    /**
     * The cancel button and the divider between the buttons are shown together, so the divider
     * appears only when there are two buttons.
     */
    public void setCancelButton(String text, final android.view.View.OnClickListener listener) {
        cancelButton.setText(text);
        cancelButton.setOnClickListener(listener);
        cancelButton.setVisibility(View.VISIBLE);
        dividerButtons.setVisibility(View.VISIBLE);
    }

    public void setCancelButton(@StringRes int resId, final android.view.View.OnClickListener listener) {
        cancelButton.setText(resId);
        cancelButton.setOnClickListener(listener);
        cancelButton.setVisibility(View.VISIBLE);
        dividerButtons.setVisibility(View.VISIBLE);
    }

    /**
     * The colour is applied alongside the text, listener and visibility changes of the other
     * cancel-button setters.
     */
    public void setCancelButton(@ColorInt int colorInt, String text, final android.view.View.OnClickListener listener) {
        cancelButton.setTextColor(colorInt);
        cancelButton.setText(text);
        cancelButton.setOnClickListener(listener);
        cancelButton.setVisibility(View.VISIBLE);
        dividerButtons.setVisibility(View.VISIBLE);
    }

    /**
     * Holds the values for one dialog until create; text given as resource ids is resolved through
     * the context right away.
     */
    public static class Builder {
        private Context context;
        private String title;
        private String message;
        private String okButtonText;
        private String cancelButtonText;
        private CommonDialog dialog;
        private View.OnClickListener okButtonListener;
        private View.OnClickListener cancelButtonListener;
        private boolean cancelable;
        /**
         * 0 is read as "no colour chosen", so a colour int of exactly 0 cannot be requested and
         * falls back to the layout's colour.
         */
        private int cancelButtonColor;
        private DialogInterface.OnCancelListener cancelListener;
        private DialogInterface.OnDismissListener dismissListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(@StringRes int resourceId) {
            title = context.getString(resourceId);
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setMessage(@StringRes int resourceId) {
            this.message = context.getString(resourceId);
            return this;
        }

        public Builder setOkButton(@StringRes int resourceId, final View.OnClickListener listener) {
            okButtonText = context.getString(resourceId);
            okButtonListener = listener;
            return this;
        }

        public Builder setCancelButton(@StringRes int resourceId, final View.OnClickListener listener) {
            cancelButtonText = context.getString(resourceId);
            cancelButtonListener = listener;
            return this;
        }

        public Builder setCancelButton(@ColorInt int textColorId, @StringRes int resourceId, final View.OnClickListener listener) {
            cancelButtonColor = textColorId;
            cancelButtonText = context.getString(resourceId);
            cancelButtonListener = listener;
            return this;
        }

        public Builder setOnDismissListener(DialogInterface.OnDismissListener listener) {
            dismissListener = listener;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        /**
         * Each call builds and shows a new dialog and replaces the stored one. show() runs first
         * so the views exist before the setters touch them, and any text that is null or "" leaves
         * that part as the layout has it.
         */
        public CommonDialog create() {
            dialog = new CommonDialog(context);
            dialog.show();
            if (title != null && (!title.isEmpty())) {
                dialog.setTitle(title);
            }
            if (message != null && (!message.isEmpty())) {
                dialog.setMessage(message);
            }
            if (okButtonText != null && (!okButtonText.isEmpty())) {
                dialog.setOkButton(okButtonText, okButtonListener);
            }
            if (cancelButtonText != null && (!cancelButtonText.isEmpty())) {
                // Example: setCancelButton(color, resId, l) with a non-zero colour takes the
                // three-argument path; the two-argument Builder setter leaves the colour at 0 and
                // takes the plain path.
                if (cancelButtonColor != 0) {
                    dialog.setCancelButton(cancelButtonColor, cancelButtonText, cancelButtonListener);
                } else {
                    dialog.setCancelButton(cancelButtonText, cancelButtonListener);
                }
            }
            // cancelable defaults to false, so the dialog ignores back and outside taps unless
            // setCancelable(true) was called.
            dialog.setCancelable(cancelable);
            dialog.setOnCancelListener(cancelListener);
            dialog.setOnDismissListener(dismissListener);
            return dialog;
        }

        /**
         * Returns the stored dialog if one exists, so later Builder changes do not reach it; only
         * the first call creates and shows a dialog.
         */
        public CommonDialog getOrCreate() {
            if (dialog == null) {
                dialog = create();
            }
            return dialog;
        }

        /**
         * Needs a prior create or getOrCreate, since the stored dialog is null until then.
         */
        public void dismiss() {
            dialog.dismiss();
        }
    }
}
