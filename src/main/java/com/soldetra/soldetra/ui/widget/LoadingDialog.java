/*
 * A dialog in a loading style that shows one message line; setText writes to a view found in
 * onCreate, so it works only after the dialog has been shown.
 */
package com.soldetra.soldetra.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.widget.TextView;

import com.soldetra.soldetra.R;

/**
 * @Description: Loading弹窗
 */
public class LoadingDialog extends Dialog {
    private TextView messageView;

    public LoadingDialog(@NonNull Context context) {
        super(context, R.style.u9_dialog_loading);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_loading_u9);
        messageView = (TextView) findViewById(R.id.id_tv_loading_msg);
    }

    public void setText(@StringRes int strId) {
        messageView.setText(strId);
    }

}
