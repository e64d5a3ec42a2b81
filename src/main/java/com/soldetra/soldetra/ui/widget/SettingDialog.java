/*
 * A cancelable dialog with a message, a setting button and a cancel button, where the cancel
 * button and a touch outside both cancel it. Its views are looked up in onCreate during show, so
 * the setters below are called after show.
 */
package com.soldetra.soldetra.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.TextView;

import com.soldetra.soldetra.R;

public class SettingDialog extends Dialog {
    private TextView messageView;
    private TextView settingButton;
    private TextView cancelButton;

    public SettingDialog(@NonNull Context context) {
        super(context, R.style.common_dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_u9_dialog_setting);
        messageView = (TextView) findViewById(R.id.tv_msg);
        settingButton = (TextView) findViewById(R.id.btn_setting);
        cancelButton = (TextView) findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }

    /**
     * Bolds the text from highlightStart inclusive to highlightEnd exclusive: for "Open Settings
     * now" with 5 and 13, "Settings" is bold; bounds outside the text make setSpan throw
     * IndexOutOfBoundsException.
     */
    public void setHighlightedMessage(String text, int highlightStart, int highlightEnd) {
        // 创建 SpannableString
        SpannableString spannableString = new SpannableString(text);

        // 创建加粗的 StyleSpan
        StyleSpan boldStyle = new StyleSpan(Typeface.BOLD);

        // 应用加粗样式到指定范围的文本
        spannableString.setSpan(boldStyle, highlightStart, highlightEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // 设置文本到 TextView
        messageView.setText(spannableString);

        // 设置 TextView 的 MovementMethod
        messageView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public void setSettingListener(final View.OnClickListener listener) {
        settingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The caller's listener runs first, then the dialog cancels itself, so any cancel
                // listener also fires after every setting click.
                listener.onClick(v);
                cancel();
            }
        });
    }
}
