/*
 * Shows and edits the signed-in user's profile. Nickname, id and phone are read from
 * AccountManager in onCreate, and the avatar is reloaded from its stored path on every onResume.
 * Each row click goes to a listener class that holds this activity. showBindPhoneDialog,
 * showExitDialog and showEditNameDialog build the dialogs, handing this activity and the dialog to
 * their button listeners. A picked image comes back on request code 2; it is compressed into a
 * cache file and uploaded while the progress dialog shows.
 */
package com.soldetra.soldetra.ui.me;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldetra.u9disk.R;
import com.soldetra.soldetra.utils.FileUtils;
import com.soldetra.soldetra.account.AccountManager;
import com.soldetra.soldetra.ui.MyApplication;
import com.soldetra.soldetra.ui.MyBaseFragmentActivity;
import com.soldetra.soldetra.ui.widget.CommonDialog;
import com.soldetra.soldetra.ui.util.ImageCompressor;
import com.soldetra.soldetra.ui.util.ImageUtil;

import java.io.File;

public class PageMyInfo extends MyBaseFragmentActivity {

    LinearLayout backButton;

    LinearLayout headLayout;
    LinearLayout nickLayout;
    LinearLayout idLayout;
    LinearLayout phoneLayout;

    private ViewGroup pwdLayout;
    private ViewGroup exitLayout;

    ImageView headImage;
    TextView nickText;
    TextView nameText;
    TextView phoneText;

    /**
     * The avatar currently shown, already scaled; it is recycled before a replacement is set and
     * in onDestroy.
     */
    Bitmap headBitmap = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature has to come before setContentView, so the title bar is removed
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_page_my_info_optm);
        // app and progressDialog are inherited fields assigned in this method.
        app = (MyApplication) getApplication();
        backButton = (LinearLayout) findViewById(R.id.returnButton);
        backButton.setOnClickListener(new ReturnClickListener(this));

        headImage = (ImageView) findViewById(R.id.myHead);
        nickText = (TextView) findViewById(R.id.myNick);
        nickText.setText(AccountManager.getInstance(getApplicationContext()).getNickname());
        nameText = (TextView) findViewById(R.id.myName);
        // getId() is joined with an empty string to turn it into text for setText.
        nameText.setText(AccountManager.getInstance(this.getApplicationContext()).getId() + "");
        phoneText = (TextView) findViewById(R.id.myPhone);
        phoneText.setText(AccountManager.getInstance(getApplicationContext()).getPhone());

        initLayouts();

        // Built once and reused for every operation; its cancel button goes to
        // ProgressCancelListener.
        progressDialog = new ProgressDialog(PageMyInfo.this);
        progressDialog.setMessage("正在操作，请等待");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.common_cancel),new ProgressCancelListener(this));

        AccountManager.getInstance(this).addListener(new UserInfoChangeListener(this));
    }


    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloaded on every resume, so the avatar matches the stored head path each time the
        // screen comes back to the front.
        loadHeadImage();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    public void initLayouts() {
        headLayout = (LinearLayout) findViewById(R.id.headLayout);
        nickLayout = (LinearLayout) findViewById(R.id.nickLayout);
        idLayout = (LinearLayout) findViewById(R.id.idLayout);
        phoneLayout = (LinearLayout) findViewById(R.id.phoneLayout);
        pwdLayout = (ViewGroup) findViewById(R.id.layout_change_pwd);
        exitLayout = (ViewGroup) findViewById(R.id.layout_exit);

        headLayout.setOnClickListener(new HeadLayoutClickListener(this));
        nickLayout.setOnClickListener(new NickLayoutClickListener(this));
        idLayout.setOnClickListener(new IdLayoutClickListener(this));
        phoneLayout.setOnClickListener(new PhoneLayoutClickListener(this));
        pwdLayout.setOnClickListener(new ChangePwdClickListener(this));
        exitLayout.setOnClickListener(new ExitLayoutClickListener(this));
    }

    final void showBindPhoneDialog() {
        CommonDialog.Builder builder = new CommonDialog.Builder(this);
        // Both listeners receive this activity and the builder; unlike the share-permission
        // dialog, this one can be cancelled.
        builder.setMessage(R.string.label_guest_bind_phone)
                .setOkButton(R.string.btn_guest_bind_phone, new BindPhoneConfirmListener(this,builder))
                .setCancelButton(R.string.common_cancel, new BindPhoneCancelListener(this,builder))
                .setCancelable(true);
        builder.create();
    }

    final void showExitDialog() {
        final Dialog dialog = new Dialog(this,R.style.u9_dialog);

        LayoutInflater inflater = LayoutInflater.from(this);
        // Guests get a plain exit confirmation, while signed-in users get a choice of log out,
        // change user or exit; in both layouts each button's listener receives the dialog.
        if (AccountManager.getInstance(getApplicationContext()).isGuest()) {
            View outerView = inflater.inflate(R.layout.common_alert_query_confirm, null);


            TextView queryTitle = (TextView)outerView.findViewById(R.id.queryTitle);
            TextView queryInfo = (TextView)outerView.findViewById(R.id.queryInfo);

            TextView okButton = (TextView)outerView.findViewById(R.id.okButton);
            TextView cancelButton = (TextView)outerView.findViewById(R.id.cancelButton);

            queryTitle.setText(R.string.common_exit_app);
            queryInfo.setText(R.string.label_common_confirm_exit);
            okButton.setOnClickListener(new ExitConfirmOkListener(this,dialog));
            cancelButton.setOnClickListener(new ExitConfirmCancelListener(this, dialog));

            dialog.setContentView(outerView);
        }
        else {
            View outerView = inflater.inflate(R.layout.setting_alert_exit, null);

            TextView logoutText = (TextView)outerView.findViewById(R.id.logoutText);
            TextView exitText = (TextView)outerView.findViewById(R.id.exitText);
            TextView changeUserText = (TextView)outerView.findViewById(R.id.changeUserText);

            logoutText.setOnClickListener(new LogoutClickListener(this,dialog));
            changeUserText.setOnClickListener(new ChangeUserClickListener(this,dialog));
            exitText.setOnClickListener(new ExitClickListener(this,dialog));
            dialog.setContentView(outerView);
        }
        dialog.show();
    }

    public void loadHeadImage() {

        String headPath = AccountManager.getInstance(getApplicationContext()).getHeadPath();

        Bitmap newBitmap = null;
        // A null or empty head path skips decoding, and a failed decode leaves the current avatar
        // untouched.
        if (!TextUtils.isEmpty(headPath)) {
            newBitmap = ImageUtil.decodeFile(new File(headPath));
        }
        if (newBitmap != null) {
            float density  = Resources.getSystem().getDisplayMetrics().density;
            // Target size is 60dp in pixels, rounded: density 2.0 gives 120.5, so 120 px; density
            // 1.5 gives 90.5, so 90 px. The system display density is used, not this activity's
            // resources.
            int imgSize = (int)(60 * density + 0.5f);
            if (headBitmap != null) {
                // The old bitmap is recycled only after a new one has decoded, so a failed load
                // never leaves the ImageView showing a recycled bitmap.
                headBitmap.recycle();
            }
            headBitmap = ImageUtil.scaleBitmap(newBitmap, imgSize);
            if (headImage != null) {
                headImage.setImageBitmap(headBitmap);
            }
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Request code 2 carries the picked image; any other result code, such as a cancel,
            // does nothing.
            case 2:
                if (resultCode == RESULT_OK) {
                    Uri uri = data.getData();

                    String imagePath = FileUtils.getPathFromUri(this, uri);

                    // The time-stamped name in the cache directory keeps each attempt's file
                    // separate.
                    String cachedFile = getCacheDir() + File.separator + "temp_" + System.currentTimeMillis() + ".jpeg";
                    boolean available = false;
                    if (!TextUtils.isEmpty(imagePath)) {
                        // ImageCompressor.compress(path, 720) runs only when the Uri resolves to a
                        // file path; otherwise available stays false and the user sees a failure
                        // toast.
                        Bitmap bmp = ImageCompressor.compress(imagePath, 720);
                        available = ImageCompressor.saveBitmap(bmp, cachedFile);
                    }

                    if (!available) {
                        showToast(getString(R.string.ME_OPERATION_FAILURE));
                    }
                    else {
                        showProgress(R.string.label_modify_user_modifying_avatar);
                        // AvatarUploadListener receives the cache file path together with this
                        // activity.
                        AccountManager.getInstance(getApplicationContext()).uploadAvatar(cachedFile, new AvatarUploadListener(this, cachedFile));
                    }
                }
                break;
        }
    }

    @Override
    public void onDestroy() {
        if (headBitmap != null) {
            headBitmap.recycle();
        }
        super.onDestroy();
    }


    final void showEditNameDialog() {
        Dialog dialog = new Dialog(this,R.style.u9_dialog);

        LayoutInflater inflater = LayoutInflater.from(this);
        View outerView = inflater.inflate(R.layout.user_alert_input_name, null);
        EditText nickEdit = (EditText)outerView.findViewById(R.id.nickEdit);
        TextView okButton = (TextView)outerView.findViewById(R.id.okButton);
        TextView cancelButton = (TextView)outerView.findViewById(R.id.cancelButton);

        nickEdit.setText(AccountManager.getInstance(getApplicationContext()).getNickname());
        // The caret moves to the end only when the nickname is shorter than max_nick_length; at or
        // above that length it stays where setText left it.
        int len = AccountManager.getInstance(getApplicationContext()).getNickname().length();
        if (len < this.getResources().getInteger(R.integer.max_nick_length)) {
            nickEdit.setSelection(len);
        }
        okButton.setOnClickListener(new NickSaveListener(this,dialog, nickEdit));
        cancelButton.setOnClickListener(new NickCancelListener(this, dialog));

        dialog.setContentView(outerView);
        dialog.show();
    }

}
