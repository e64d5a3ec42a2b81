/*
 * Defines a dialog with an optional title, a message, an extra information line, an OK button and
 * an optional cancel button, plus a Builder that fills it after showing it. onCreate inflates the
 * layout and looks up the views, and it only runs on the first show(), so the dialog's setters
 * work only after that. Builder.create therefore calls show() before copying each non-empty value
 * across, then applies the cancelable flag and the listeners. getOrCreate keeps returning the
 * first dialog created, and dismiss acts on it.
 */
package com.soldetra.soldetra.ui.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.soldetra.soldetra.R;

public class ShareDialog extends AlertDialog {

    private Context mContext;
    private int layoutId = 0;
    private TextView tvTitle;
    /**
     * infoView is the secondary text line; it becomes visible only through setInfoText.
     */
    private TextView messageView, infoView;
    private Button okButton;
    private Button cancelButton;
    private View dividerButtons;

    public ShareDialog(Context context) {
        super(context, R.style.u9_dialog);
        mContext = context;
    }

    /**
     * Unlike CommonDialog, no window width or focus flags are changed, so the dialog keeps the
     * size set by its theme and layout.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (layoutId != 0) {
            setContentView(layoutId);
        } else {
            setContentView(R.layout.common_u9_dialog_share);
        }

        // The view fields are assigned only here; every setter below relies on onCreate having
        // run.
        tvTitle = (TextView) findViewById(R.id.tv_title);
        messageView = (TextView) findViewById(R.id.tv_msg);
        okButton = (Button) findViewById(R.id.btn_ok);
        cancelButton = (Button) findViewById(R.id.btn_cancel);
        dividerButtons = findViewById(R.id.divider_btns);
        infoView = (TextView) findViewById(R.id.tv_msg_info);
    }

    public void setTitle(String title){
        tvTitle.setText(title);
        tvTitle.setVisibility(View.VISIBLE);
    }
    public void setMessage(String message){
        messageView.setText(message);
    }
    /**
     * The view is made visible before the text is set, so even an empty string shows the line when
     * this is called directly.
     */
    public void setInfoText(String info){
        infoView.setVisibility(View.VISIBLE);
        infoView.setText(info);
    }
    /**
     * The OK button's visibility is left as the layout defines it.
     */
    public void setOkButton(String text, final android.view.View.OnClickListener listener){
        okButton.setText(text);
        okButton.setOnClickListener(listener);
    }
    /**
     * The divider is shown together with the cancel button, so it appears only when both buttons
     * are present.
     */
    public void setCancelButton(String text, final android.view.View.OnClickListener listener){
        cancelButton.setText(text);
        cancelButton.setOnClickListener(listener);
        cancelButton.setVisibility(View.VISIBLE);
        dividerButtons.setVisibility(View.VISIBLE);
    }

    /**
     * Collects the dialog's settings; resource ids are turned into strings through the context at
     * the moment each setter is called.
     */
    public static class Builder {
        private Context context;
        private String title;
        private String message;
        private String okButtonText;
        private String cancelButtonText;
        private ShareDialog dialog;
        private View.OnClickListener okButtonListener;
        private View.OnClickListener cancelButtonListener;
        private boolean cancelable;
        private DialogInterface.OnCancelListener cancelListener;
        private DialogInterface.OnDismissListener dismissListener;
        private String infoText;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setInfoText(String infoText){
            this.infoText = infoText;
            return this;
        }


        public Builder setOkButton(@StringRes int resourceId, final View.OnClickListener listener){
            okButtonText = context.getString(resourceId);
            okButtonListener = listener;
            return this;
        }

        public Builder setCancelButton(@StringRes int resourceId, final View.OnClickListener listener){
            cancelButtonText = context.getString(resourceId);
            cancelButtonListener = listener;
            return this;
        }

        public Builder setCancelable(boolean cancelable){
            this.cancelable = cancelable;
            return this;
        }

        /**
         * Each call shows a new dialog and replaces the stored one. Null or empty strings are
         * skipped, leaving those views as the layout sets them.
         */
        public ShareDialog create(){
            dialog = new ShareDialog(context);
            dialog.show();
            if (title != null && (!title.isEmpty()) ){
                dialog.setTitle(title);
            }
            if (message != null && (!message.isEmpty()) ){
                dialog.setMessage(message);
            }
            if (okButtonText != null && (!okButtonText.isEmpty()) ){
                dialog.setOkButton(okButtonText, okButtonListener);
            }
            if (cancelButtonText != null && (!cancelButtonText.isEmpty())){
                dialog.setCancelButton(cancelButtonText, cancelButtonListener);
            }

            // TextUtils.isEmpty is true for null and for "", the same test written out for the
            // other fields.
            if (!TextUtils.isEmpty(infoText)) {
                dialog.setInfoText(infoText);
            }

            // cancelable starts as false, so back and outside taps do nothing unless
            // setCancelable(true) was called.
            dialog.setCancelable(cancelable);
            dialog.setOnCancelListener(cancelListener);
            dialog.setOnDismissListener(dismissListener);
            return dialog;
        }

        /**
         * Creates and shows the dialog only once; later calls return that same instance unchanged.
         */
        public ShareDialog getOrCreate(){
            if (dialog == null) {
                dialog = create();
            }

            return dialog;
        }

        /**
         * Needs create or getOrCreate to have run, since the stored dialog is null before that.
         */
        public void dismiss(){
            dialog.dismiss();
        }
    }
}
