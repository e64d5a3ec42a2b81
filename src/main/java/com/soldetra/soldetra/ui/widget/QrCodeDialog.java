/*
 * Shows a centered dialog with a QR bitmap and a close button, using a fixed theme and an
 * enter/exit animation style. The views are inflated in onCreate, so setQrBitmap only works once
 * the dialog has been shown. Tapping outside, pressing back or tapping the close button cancels
 * it.
 */
package com.soldetra.soldetra.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.support.annotation.UiThread;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.soldetra.soldetra.R;

/**
 * 二维码Dialog
 */
public class QrCodeDialog extends Dialog {

    private ImageView qrImage;
    /**
     * Kept so onCreate can inflate the layout with the same context the dialog was built with.
     */
    private Context context;

    public QrCodeDialog(@NonNull Context context) {
        this(context, R.style.common_dialog);
    }

    private QrCodeDialog(@NonNull Context context, @StyleRes int themeStyle) {
        super(context, themeStyle);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs the first time the dialog is shown, so qrImage stays null until show() has
        // been called.
        setupViews(context);
    }

    private void setupViews(Context context) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View view = layoutInflater.inflate(R.layout.common_dialog_qr, null);
        setContentView(view);
        qrImage = (ImageView) view.findViewById(R.id.img_qr);
        FrameLayout btnClose = (FrameLayout) view.findViewById(R.id.fl_close_btn);

        // Wrap-content width and height make the window take the size of the QR layout instead of
        // the theme's default size.
        Window win = getWindow();
        if (win != null) {
            win.setGravity(Gravity.CENTER);
            win.setWindowAnimations(R.style.qr_dialog_anim);
            WindowManager.LayoutParams lp = win.getAttributes();
            lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            win.setAttributes(lp);
        }

        // Both outside touches and back close the dialog through cancel.
        setCanceledOnTouchOutside(true);
        setCancelable(true);

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDialog();
            }
        });
    }


    public void closeDialog() {
        // cancel() dismisses the dialog and also fires any cancel listener, the same as an outside
        // touch.
        this.cancel();
    }

    @UiThread
    public void setQrBitmap(Bitmap bitmap) {
        // A null bitmap leaves the current image unchanged. qrImage is set only in onCreate, so
        // this must be called after show().
        if (bitmap != null) {
            qrImage.setImageBitmap(bitmap);
        }
    }
}
