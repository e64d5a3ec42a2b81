/*
 * An alert dialog holding a text field with an optional title, second title and description, plus
 * confirm and cancel text buttons. Its views are looked up in onCreate, which Dialog runs during
 * show, so every setter needs the dialog shown first. The nested builder keeps this order by
 * storing all values, calling show and only then applying them. While the dialog is shown, a clear
 * icon follows whether the field has text, and the soft keyboard is requested in onStart and
 * hidden again on dismiss through the builder's listener.
 */
package com.soldetra.soldetra.ui.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.ColorRes;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldetra.soldetra.R;
import com.soldetra.soldetra.utils.DisplayUtils;
import com.soldetra.soldetra.utils.KeyboardUtils;

/**
 * 包含输入框的弹窗，分别具有title、二级title、描述文本、标志符区域
 */

public class InputDialog extends AlertDialog {

    private Context mContext;

    /**
     * All of these are null until onCreate runs, and the public setters use them without checks.
     */
    private TextView tvTitle, secondTitle, descContent, tvConfirm, tvCancel;
    private ImageView deleteImage;
    private LinearLayout inputContainer;
    private EditText inputEdit;

    public InputDialog(Context context) {
        super(context, R.style.u9_dialog);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_u9_dialog_edit);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        secondTitle = (TextView) findViewById(R.id.tv_second_title);
        descContent = (TextView) findViewById(R.id.tv_desc_content);
        inputContainer = (LinearLayout) findViewById(R.id.ll_input_container);
        inputEdit = (EditText) findViewById(R.id.et_input);
        deleteImage = (ImageView) findViewById(R.id.img_delete);
        tvConfirm = (TextView) findViewById(R.id.tv_confirm);
        tvCancel = (TextView) findViewById(R.id.tv_cancel);
        Window dialogWindow = getWindow();
        if (dialogWindow != null) {
            // Clearing these flags lets the window take focus and lets the soft keyboard work with
            // the input field.
            dialogWindow.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
                    | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            WindowManager m = dialogWindow.getWindowManager();
            Display d = m.getDefaultDisplay();
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            // The width is 80 percent of the display width, so 1080 px gives 864; the height is
            // not changed here.
            lp.width = (int) (d.getWidth() * 0.8);
            dialogWindow.setAttributes(lp);
        }
        setupInputListeners();
    }

    private void setupInputListeners() {
        // Starts hidden because the field is empty at this point; text set later goes through the
        // watcher and shows the icon.
        deleteImage.setVisibility(View.GONE);
        inputEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(final CharSequence s, int start, int before, int count) {
                final boolean isText = s.length() > 0;
                // Any non-empty text, whether typed, pasted or set in code, shows the icon, and
                // emptying the field hides it.
                deleteImage.setVisibility(isText ? View.VISIBLE : View.GONE);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        deleteImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing fires onTextChanged with empty text, which hides the icon again.
                inputEdit.setText(null);
            }
        });
    }

    public void setTitle(String title) {
        tvTitle.setText(title);
        tvTitle.setVisibility(View.VISIBLE);
    }

    public void setSecondTitle(String secondtTitle) {
        secondTitle.setText(secondtTitle);
        secondTitle.setVisibility(View.VISIBLE);
    }

    public void setDescContent(String desc) {
        descContent.setText(desc);
        descContent.setVisibility(View.VISIBLE);
    }

    public LinearLayout getInputContainer() {
        return inputContainer;
    }

    public void setInputText(String text) {
        inputEdit.setText(text);
    }

    /**
     * Returns the text exactly as it is in the field, with no trimming, and an empty string when
     * nothing was entered.
     */
    public String getInput() {
        return inputEdit.getText().toString();
    }

    public void setInputHint(String hint) {
        inputEdit.setHint(hint);
    }

    public void setInputType(int inputType) {
        inputEdit.setInputType(inputType);
    }

    public void selectAllInput() {
        inputEdit.selectAll();
    }

    public void setConfirmButton(String confirm, View.OnClickListener listener) {
        tvConfirm.setText(confirm);
        // Clicking does not dismiss the dialog here; the listener has to do that if it is needed.
        tvConfirm.setOnClickListener(listener);
    }

    public void setCancelButton(String cancel, View.OnClickListener listener) {
        tvCancel.setText(cancel);
        tvCancel.setOnClickListener(listener);
        tvCancel.setVisibility(View.VISIBLE);
    }

    public void setCancelButtonColored(@ColorRes int colorRes, String cancel, View.OnClickListener listener) {
        // The color resource is resolved against the context given to the constructor.
        tvCancel.setTextColor(ContextCompat.getColor(mContext, colorRes));
        tvCancel.setText(cancel);
        tvCancel.setOnClickListener(listener);
        tvCancel.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Focus is requested at once, but the keyboard request is posted to run 100 ms later.
        inputEdit.requestFocus();
        inputEdit.postDelayed(new Runnable() {
            @Override
            public void run() {
                KeyboardUtils.showSoftInput(getContext());
            }
        }, 100);
    }

    /**
     * Collects dialog settings before any dialog exists, then builds and shows one in showDialog.
     * dismiss, cancel and getInput act on the last dialog it created, so showDialog or
     * getOrCreateDialog has to run first.
     */
    public static class InputDialogBuilder {
        private Context context;
        private String title;
        private String secondTitleText;
        private String descText;

        private String inputHint;
        private String inputText;

        private boolean selectAllOnShow;
        /**
         * Defaults to false, so without setCancelable(true) the built dialog cannot be cancelled
         * by the user.
         */
        private boolean cancelable;

        private String positiveText;
        private View.OnClickListener positiveListener;

        /**
         * Zero means no color was chosen, and showDialog then uses the plain cancel button.
         */
        private @ColorRes
        int negativeTextColor;
        private String negativeText;
        private View.OnClickListener negativeListener;

        private DialogInterface.OnDismissListener dismissListener;
        private InputDialog dialog;
        /**
         * Applied to the field in showDialog for every dialog.
         */
        private int inputType = InputType.TYPE_CLASS_TEXT;

        public InputDialogBuilder(Context context) {
            this.context = context;
        }

        public InputDialogBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public InputDialogBuilder setTitle(@StringRes int titleStringId) {
            this.title = context.getString(titleStringId);
            return this;
        }

        public InputDialogBuilder setSecondTitle(@StringRes int titleStringId) {
            this.secondTitleText = context.getString(titleStringId);
            return this;
        }

        public InputDialogBuilder setDescContent(String desc) {
            this.descText = desc;
            return this;
        }

        public InputDialogBuilder setInputText(String inputText) {
            this.inputText = inputText;
            return this;
        }

        public InputDialogBuilder selectAllOnShow() {
            this.selectAllOnShow = true;
            return this;
        }

        public InputDialogBuilder setInputHint(String hint) {
            this.inputHint = hint;
            return this;
        }

        public InputDialogBuilder setPositiveButton(String positiveText,
                                                    View.OnClickListener positiveListener) {
            this.positiveText = positiveText;
            this.positiveListener = positiveListener;
            return this;
        }

        public InputDialogBuilder setPositiveButton(@StringRes int positiveTextStringId,
                                                    View.OnClickListener positiveListener) {
            this.positiveText = context.getString(positiveTextStringId);
            this.positiveListener = positiveListener;
            return this;
        }

        public InputDialogBuilder setNegativeButton(@ColorRes int textColor, String negativeText,
                                                    View.OnClickListener negativeListener) {
            this.negativeText = negativeText;
            this.negativeTextColor = textColor;
            this.negativeListener = negativeListener;
            return this;
        }

        public InputDialogBuilder setNegativeButton(@StringRes int negativeTextStringId,
                                                    View.OnClickListener negativeListener) {
            // Leaves in place any color set earlier through the other overload.
            this.negativeText = context.getString(negativeTextStringId);
            this.negativeListener = negativeListener;
            return this;
        }

        public InputDialogBuilder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public InputDialog showDialog() {
            // Each call makes a new dialog and replaces the stored one, so earlier dialogs can no
            // longer be reached through the builder.
            final InputDialog res = new InputDialog(context);
            dialog = res;
            // show comes first because it runs onCreate, which finds the views that the setters
            // below write to.
            res.show();
            // A null or empty title leaves the title view as the layout defines it.
            if (title != null && !title.isEmpty()) {
                res.setTitle(title);
            }
            res.setInputType(inputType);
            if (!TextUtils.isEmpty(inputHint)) {
                res.setInputHint(inputHint);
            }
            if (!TextUtils.isEmpty(inputText)) {
                res.setInputText(inputText);
                // Selects the whole prefilled text, so "abc" selects 0 to 3 and typing replaces
                // it.
                res.inputEdit.setSelection(0, inputText.length());
            }
            if (positiveText != null && !positiveText.isEmpty()) {
                res.setConfirmButton(positiveText, positiveListener);
            }
            if (negativeText != null && !negativeText.isEmpty()) {
                if (negativeTextColor == 0) {
                    res.setCancelButton(negativeText, negativeListener);
                } else {
                    res.setCancelButtonColored(negativeTextColor, negativeText, negativeListener);
                }
            }

            if (!TextUtils.isEmpty(secondTitleText)) {
                res.setSecondTitle(secondTitleText);
            }
            if (!TextUtils.isEmpty(descText)) {
                res.setDescContent(descText);
            }
            // With neither a second title nor a description, the input container gets margins of
            // 28 dp left and right, 25 dp top and 0 bottom, converted to pixels by DisplayUtils.
            if (TextUtils.isEmpty(descText) && TextUtils.isEmpty(secondTitleText)) {
                LinearLayout inputContainer = res.getInputContainer();
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) inputContainer.getLayoutParams();
                layoutParams.setMargins(DisplayUtils.dpToPx(28), DisplayUtils.dpToPx(25), DisplayUtils.dpToPx(28), 0);
                inputContainer.setLayoutParams(layoutParams);
            }
            if (selectAllOnShow) {
                // Runs after the text is set so that the selection covers it.
                res.selectAllInput();
            }
            res.setCancelable(cancelable);
            // Hides the soft keyboard on every dismiss or cancel, then forwards to dismissListener
            // when one is set.
            res.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    KeyboardUtils.hideSoftInput(context);
                    if (dismissListener != null) {
                        dismissListener.onDismiss(dialog);
                    }
                }
            });

            return res;
        }

        public InputDialog getOrCreateDialog() {
            // Shows a dialog only on the first call; later calls return that same dialog even
            // after it was dismissed.
            if (dialog == null) {
                showDialog();
            }
            return dialog;
        }

        public void dismiss() {
            dialog.dismiss();
        }

        public void cancel() {
            dialog.cancel();
        }

        public String getInput() {
            return dialog.getInput();
        }
    }

}
