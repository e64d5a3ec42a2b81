/*
 * Defines a dialog whose buttons are stacked vertically: two option buttons and a cancel button
 * under an optional title and message. Each part is made visible only through its setter, together
 * with the divider that goes with it. Its Builder turns resource ids into strings, shows a new
 * dialog so that onCreate has looked up the views, and then fills in only the non-empty parts.
 * getOrCreate keeps returning the first dialog built, and dismiss closes it.
 */
package com.soldetra.soldetra.ui.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.StringRes;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.soldetra.soldetra.R;

/**
 * The layout is fixed; unlike CommonDialog and ShareDialog, no alternative layout id is checked.
 */
public class VerticalDialog extends AlertDialog {
    private TextView tvTitle;
    private TextView messageView;
    private Button option1Button;
    private Button option2Button;
    private Button cancelButton;
    /**
     * optionDivider separates the two option buttons, and cancelDivider sits above the cancel
     * button; each becomes visible together with the button after it.
     */
    private View optionDivider;
    private View cancelDivider;

    public VerticalDialog(Context context) {
        super(context, R.style.u9_dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_u9_dialog_vertical);

        // The views exist only after onCreate, which runs on the first show(), so the setters
        // below must follow show().
        tvTitle = (TextView) findViewById(R.id.tv_title);
        messageView = (TextView) findViewById(R.id.tv_msg);
        option1Button = (Button) findViewById(R.id.btn_option1);
        option2Button = (Button) findViewById(R.id.btn_option2);
        cancelButton = (Button) findViewById(R.id.btn_cancel);
        optionDivider = findViewById(R.id.divider_option);
        cancelDivider = findViewById(R.id.divider_cancel);
    }

    public void setTitle(String title){
        tvTitle.setText(title);
        tvTitle.setVisibility(View.VISIBLE);
    }

    /**
     * The message view is made visible here, unlike in the other two dialogs, so without a message
     * it keeps its layout visibility.
     */
    public void setMessage(String message){
        messageView.setText(message);
        messageView.setVisibility(View.VISIBLE);
    }

    /**
     * Option 1 is shown without a divider because it sits at the top of the stack.
     */
    public void setOption1Button(String text, final View.OnClickListener listener){
        option1Button.setText(text);
        option1Button.setVisibility(View.VISIBLE);
        option1Button.setOnClickListener(listener);
    }

    /**
     * Showing option 2 also shows the divider between the two options.
     */
    public void setOption2Button(String text, final View.OnClickListener listener){
        option2Button.setText(text);
        option2Button.setOnClickListener(listener);
        option2Button.setVisibility(View.VISIBLE);
        optionDivider.setVisibility(View.VISIBLE);
    }

    /**
     * The cancel button and its divider become visible together.
     */
    public void setCancelButton(String text, final android.view.View.OnClickListener listener){
        cancelButton.setText(text);
        cancelButton.setOnClickListener(listener);
        cancelButton.setVisibility(View.VISIBLE);
        cancelDivider.setVisibility(View.VISIBLE);
    }

    /**
     * Holds the dialog's texts and listeners until create; each text is resolved from its resource
     * id when its setter runs.
     */
    public static class Builder {
        private Context context;
        private String title;
        private String message;
        private String option1Text;
        private String option2Text;
        private String cancelButtonText;
        private VerticalDialog dialog;
        private View.OnClickListener option1Listener;
        private View.OnClickListener option2Listener;
        private View.OnClickListener cancelListener;
        /**
         * No setter in this Builder changes cancelable, so it stays false and every dialog it
         * creates ignores back and outside taps.
         */
        private boolean cancelable;
        private DialogInterface.OnDismissListener dismissListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setOption1Button(@StringRes int resourceId, final View.OnClickListener listener){
            option1Text = context.getString(resourceId);
            option1Listener = listener;
            return this;
        }

        public Builder setOption2Button(@StringRes int resourceId, final View.OnClickListener listener){
            option2Text = context.getString(resourceId);
            option2Listener = listener;
            return this;
        }

        public Builder setCancelButton(@StringRes int resourceId, final View.OnClickListener listener){
            cancelButtonText = context.getString(resourceId);
            cancelListener = listener;
            return this;
        }

        public Builder setOnDismissListener(DialogInterface.OnDismissListener listener){
            this.dismissListener = listener;
            return this;
        }

        /**
         * Each call makes and shows a new dialog and overwrites the stored one; parts whose text
         * is null or "" stay as the layout defines them.
         */
        public VerticalDialog create(){
            dialog = new VerticalDialog(context);
            dialog.show();
            if (title != null && (!title.isEmpty()) ){
                dialog.setTitle(title);
            }
            if (message != null && (!message.isEmpty()) ){
                dialog.setMessage(message);
            }
            if (option1Text != null && (!option1Text.isEmpty()) ){
                dialog.setOption1Button(option1Text, option1Listener);
            }
            if (option2Text != null && (!option2Text.isEmpty()) ){
                dialog.setOption2Button(option2Text, option2Listener);
            }
            if (cancelButtonText != null && (!cancelButtonText.isEmpty())){
                dialog.setCancelButton(cancelButtonText, cancelListener);
            }

            // Applied after show(); with cancelable false, a button click or dismiss is the only
            // way to close the dialog.
            dialog.setCancelable(cancelable);
            dialog.setOnDismissListener(dismissListener);
            return dialog;
        }

        /**
         * Only the first call creates a dialog; later calls return the same one even if the
         * Builder's values changed meanwhile.
         */
        public VerticalDialog getOrCreate(){
            if (dialog == null) {
                dialog = create();
            }

            return dialog;
        }

        /**
         * Requires a dialog to have been created first, otherwise the stored reference is null.
         */
        public void dismiss(){
            dialog.dismiss();
        }
    }
}
