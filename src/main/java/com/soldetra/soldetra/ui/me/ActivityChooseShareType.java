/*
 * Lets the user pick how to share the app. The screen shows a QR code built from the invite URL
 * string. Tapping the face-to-face group opens ActivityQuickShareApk once PermissionChecker
 * reports the permission; without it, a dialog offers a trip to the settings or a cancel. On
 * request code 100, onActivityResult checks the permission again and either starts the quick share
 * or shows a long toast.
 */
package com.soldetra.soldetra.ui.me;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.soldetra.u9disk.R;
import com.soldetra.soldetra.utils.BitmapUtils;
import com.soldetra.soldetra.ui.MyBaseFragmentActivity;
import com.soldetra.soldetra.ui.widget.CommonDialog;
import com.soldetra.soldetra.ui.util.PermissionChecker;
import com.soldetra.soldetra.ui.widget.ToastHelper;

public class ActivityChooseShareType extends MyBaseFragmentActivity {

    /**
     * Starts this screen from any Context with a plain explicit Intent and no extras.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, ActivityChooseShareType.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_share_type);
        initViews();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.group_face_to_face:
                showFaceToFaceShare();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Request code 100 is handled here rather than passed to the superclass; the result
            // code is ignored, and only the current permission state decides the outcome.
            case 100:
                if (PermissionChecker.hasPermission(this)) {
                    ActivityQuickShareApk.start(this);
                } else {
                    ToastHelper.getInstance().showMessageDuration(getString(R.string.toast_permission_error_no_permission_to_quick_share), Toast.LENGTH_LONG);
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    private void initViews() {
        bindClick(R.id.btn_back);
        bindClick(R.id.group_face_to_face);
        ImageView img = (ImageView) findView(R.id.img_download_qrcode);
        // Encodes the invite URL string into a QR bitmap, passing 1000 as the size argument; a
        // null result leaves the ImageView as the layout set it.
        Bitmap bmp = BitmapUtils.createQrCode(null, getString(R.string.label_me_invite_url), 1000);
        if (bmp != null) {
            img.setImageBitmap(bmp);
        }
    }

    private void showFaceToFaceShare() {
        if (PermissionChecker.hasPermission(this)) {
            ActivityQuickShareApk.start(this);
        } else {
            // The dialog is built with setCancelable(false), so the user has to choose one of its
            // two buttons; both listeners receive this activity and the builder.
            CommonDialog.Builder builder = new CommonDialog.Builder(this);
            builder.setMessage(R.string.label_invite_need_write_settings)
                    .setOkButton(R.string.btn_invite_go_to_settings, new InviteSettingsListener(this,builder))
                    .setCancelButton(R.string.common_cancel, new InviteCancelListener(this,builder))
                    .setCancelable(false);
            builder.create();
        }
    }
}
