/*
 * Shows the user's profile (avatar, nickname, numeric id, phone) and sends each tapped row to its
 * editing flow. A bottom popup lets the user pick the avatar from the gallery (request 2) or the
 * camera (request 3). onActivityResult rescales the chosen image into a cache file, uploadAvatar
 * sends it through UserManager, and a success reloads the avatar. The nickname row starts
 * MyNickNameActivity for a result and puts the returned name in nickNameView. The camera path
 * relies on tempPhotoPath, which survives activity recreation through the saved instance state;
 * the logout row shows a dialog or a popup depending on UserManager's logged-out state.
 */
package com.soldetra.soldetra.ui.more;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.soldetra.soldetra.R;
import com.soldetra.soldetra.user.ResultCallback;
import com.soldetra.soldetra.user.UserManager;
import com.soldetra.soldetra.ui.MyBaseFragmentActivity;
import com.soldetra.soldetra.ui.adapter.AvatarLoader;
import com.soldetra.soldetra.ui.adapter.BitmapCache;
import com.soldetra.soldetra.ui.widget.CommonDialog;
import com.soldetra.soldetra.ui.widget.ToastHelper;
import com.soldetra.soldetra.ui.wirelessdisk.popup.PopupHelper;
import com.soldetra.soldetra.utils.BitmapUtils;
import com.soldetra.soldetra.utils.FileUtils;
import com.soldetra.soldetra.utils.FileUtils2;
import com.soldetra.soldetra.utils.StatusBarUtils;
import com.soldetra.soldetra.utils.StringUtils;
import com.soldetra.soldetra.utils.UarLogger;

import java.io.File;

/**
 * 个人信息
 */
public class MyInfoActivity extends MyBaseFragmentActivity {

    /**
     * Request code for the nickname editor; it differs from the literal 2 (gallery) and 3
     * (camera), so onActivityResult can tell the three results apart.
     */
    private final int nickRequestCode = 100;

    /**
     * Where the camera writes its photo: set in startCameraCapture and read in onActivityResult
     * case 3, so it is put in the instance state bundle in case the activity is recreated while
     * the camera app is open.
     */
    private String tempPhotoPath;
    /**
     * Scaled avatar owned by this activity: loadAvatarBitmap recycles the previous one before
     * replacing it, and onDestroy recycles the last one.
     */
    private Bitmap avatarBitmap = null;      //头像

    /**
     * Anchor for the popups shown at the bottom of the window.
     */
    private View rootView;    //ActivityRootView
    private ImageView avatarView;
    private TextView nickNameView;


    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the camera output path written by onSaveInstanceState, so a capture result that
        // arrives after recreation can still find its file.
        if (savedInstanceState != null) {
            tempPhotoPath = savedInstanceState.getString("temp_photo_path");
        }
        UarLogger.logEvent(MyInfoActivity.this, "EditUser");
        setContentView(R.layout.user_page_my_info_optm);
        StatusBarUtils.setStatusBarColor(this, true , R.color.color_white);
        rootView = findViewById(R.id.root);
        initViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Asks AvatarLoader to redraw avatarView on every resume, including the first one after
        // onCreate.
        refreshAvatar();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("temp_photo_path", tempPhotoPath);
    }

    @Override
    public void onDestroy() {
        // Only a bitmap made by loadAvatarBitmap can be in this field, so only that one is
        // recycled here.
        if (null != avatarBitmap) {
            avatarBitmap.recycle();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.group_user_info: {
                //修改头像
                final PopupWindow menu = PopupHelper.createSelectPhotoMenu(this);
                // Wires the three menu rows: cancel only closes the menu, the gallery row starts
                // an ACTION_GET_CONTENT picker for any image type under request 2, and the camera
                // row goes through startCameraCapture.
                final View popView = menu.getContentView();
                ((TextView) popView.findViewById(R.id.tv_select_cancel)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        menu.dismiss();
                    }
                });
                ((TextView) popView.findViewById(R.id.tv_select_phone)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        menu.dismiss();
                        Intent fromGallery = new Intent();
                        fromGallery.setType("image/*");
                        fromGallery.setAction(Intent.ACTION_GET_CONTENT);
                        startActivityForResult(fromGallery, 2);
                    }
                });
                ((TextView) popView.findViewById(R.id.tv_select_take_photo)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        menu.dismiss();
                        startCameraCapture();
                    }
                });
                // Shown at the bottom of the root view, with the window dimmed while the menu is
                // open.
                menu.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
                PopupHelper.dimWindowWhileShowing(this, menu);
                break;
            }
            case R.id.layout_change_pwd: {
                //修改密码
                if (UserManager.getInstanceWithContext(getApplicationContext()).isLoggedOut()) {
                    // A logged-out user gets this toast, and the break skips opening
                    // MyPasswordActivity.
                    ToastHelper.getInstance().showMessage(R.string.msg_user_guest_login_first);
                    break;
                }
                Intent intent = new Intent();
                intent.setClass(MyInfoActivity.this, MyPasswordActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.layout_exit:
                //退出登陆
                showLogoutPopup();
                break;
            case R.id.nickLayout:
                //修改昵称
                Intent intent = new Intent(this, MyNickNameActivity.class);
                // Passes the nickname now on screen under nick_tag; MyNickNameActivity uses it as
                // its starting value and returns the new name under the same key.
                intent.putExtra("nick_tag", nickNameView.getText().toString());
                startActivityForResult(intent, nickRequestCode);
                break;
            default:
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // 8101 is the code requested in startCameraCapture. On grant the capture is tried again;
        // an empty grantResults array, as from a cancelled request, counts as a denial and shows
        // the error toast.
        if (requestCode == 8101) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startCameraCapture();
            } else {
                ToastHelper.getInstance().showMessage(R.string.msg_permission_camera_error_no_permission_to_camera);
            }
        }
    }

    /**
     * Starts the camera with its output sent to a fixed file, or asks for the camera permission
     * first. On M and later a missing permission leads to requestPermissions, and
     * onRequestPermissionsResult calls this method again after a grant. Below M
     * hasCameraPermission is always true, so the request branch never runs there.
     */
    private void startCameraCapture() {
        if (hasCameraPermission()) {
            tempPhotoPath = BitmapCache.getInstance().getFilesSubDir("temps").getPath();
            // Every capture uses the same name, head_temp.png, inside the temps subdirectory.
            tempPhotoPath += File.separator + "head_temp.png";
            File file = new File(tempPhotoPath);
            // Only registers the file for deletion when the JVM exits; nothing is deleted here.
            file.deleteOnExit();
            Intent fromCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            Uri uri = FileUtils2.getFileUri(this, file);
            // From N on, the camera app gets a content URI plus a read grant. Earlier releases
            // take a plain file URI, so the value from FileUtils2 is replaced there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                fromCamera.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                uri = Uri.fromFile(file);
            }
            fromCamera.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            // The result comes back to onActivityResult as request 3, which reads the photo from
            // tempPhotoPath.
            startActivityForResult(fromCamera, 3);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                    // Show an expanded explanation
                    ToastHelper.getInstance().showMessage(R.string.msg_permission_camera_error_denied);
                }
                // The permission is requested on every call that lacks it; the rationale toast is
                // only an extra hint, shown when the platform says one is due.
                requestPermissions(new String[]{Manifest.permission.CAMERA}, 8101);
            }
        }
    }

    private boolean hasCameraPermission() {
        // Runtime permissions exist only from M on, so earlier releases return true without
        // checking.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 2: { //相册
                if (resultCode != RESULT_OK) {
                    break;
                }
                // Resolves the picked URI to a file path; a null or empty path makes uploadAvatar
                // stop with the failure toast.
                String fromPath = FileUtils.getPathFromUri(this, data.getData());
                // Each upload gets its own cache file named temp_<current millis>.png, which
                // uploadAvatar deletes once the server call returns.
                String toPath = getCacheDir() + File.separator + "temp_" + System.currentTimeMillis() + ".png";
                uploadAvatar(fromPath, toPath);
                break;
            }
            case 3: {
                if (resultCode != RESULT_OK) {
                    break;
                }
                File photoFile = new File(tempPhotoPath);
                // Skips the upload when the camera reported OK but no file exists at
                // tempPhotoPath.
                if (!photoFile.exists()) {
                    break;
                }
                String toPath = getCacheDir() + File.separator + "temp_" + System.currentTimeMillis() + ".png";
                uploadAvatar(tempPhotoPath, toPath);
                break;
            }
            // Only a non-empty returned name replaces the one on screen; a cancel, a missing
            // intent or an empty extra leaves it as it is.
            case nickRequestCode: {
                if (resultCode == RESULT_OK && null != data) {
                    String nick = data.getStringExtra("nick_tag");
                    if (!TextUtils.isEmpty(nick)) {
                        nickNameView.setText(nick);
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Loads fromPath scaled with the value 720, saves it to toPath, then uploads toPath. Because
     * of the short-circuit, an empty fromPath skips loading altogether. The progress shown first
     * is dismissed on both exits: the early failure return and the upload callback. UI work inside
     * the callback is posted with runOnUiThread; on code 0 the callback reloads the avatar and
     * sets RESULT_OK for whoever started this screen.
     */
    private void uploadAvatar(String fromPath, final String toPath) {
        showProgressResId(R.string.msg_user_modify_modifying_avatar);
        if (TextUtils.isEmpty(fromPath)
                || !BitmapUtils.saveBitmap(BitmapUtils.loadScaledBitmap(fromPath, 720), toPath)) {
            dismissProgress();
            ToastHelper.getInstance().showMessage(R.string.msg_user_modify_info_failure);
            return;
        }

        UserManager.getInstanceWithContext(this.getApplicationContext()).uploadHead(toPath, new ResultCallback() {
            @Override
            public void callBack(int i) {
                dismissProgress();
                // The temporary upload file is removed whether the upload succeeded or not.
                new File(toPath).delete();

                if (i != 0) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastHelper.getInstance().showMessage(R.string.msg_user_modify_info_failure);
                        }
                    });
                    return;
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadAvatarBitmap();
                        ToastHelper.getInstance().showMessage(R.string.msg_user_modify_info_success);
                        // RESULT_OK only signals that the avatar changed; no data intent is
                        // attached.
                        setResult(RESULT_OK);
                    }
                });
            }
        });
    }

    private void refreshAvatar() {
        AvatarLoader.getInstance().refreshAvatar(avatarView);
    }

    /**
     * Decodes the stored head file named by UserManager and shows a copy scaled to a 60 dp limit.
     * If the path is empty or decoding gives null, the current avatar stays as it is. The method
     * is synchronized, so two callers cannot recycle and replace avatarBitmap at the same time.
     */
    private synchronized void loadAvatarBitmap() {
        String headPath = UserManager.getInstanceWithContext(this.getApplicationContext()).getHeadPath();
        Bitmap bitmap = null;
        if (!TextUtils.isEmpty(headPath)) {
            bitmap = BitmapUtils.decodeFile(new File(headPath));
        }
        if (null != bitmap) {
            int maxHeight = 60;
            // Converts dp to pixels with rounding: at density 3.0, 60 * 3.0 + 0.5 = 180.5, which
            // the cast cuts to 180.
            maxHeight = (int)(maxHeight * Resources.getSystem().getDisplayMetrics().density + 0.5f);

            if (avatarBitmap != null) {
                avatarBitmap.recycle();
            }

            avatarBitmap = BitmapUtils.scaleBitmap(bitmap, maxHeight);

            if (avatarView != null) {
                avatarView.setImageBitmap(avatarBitmap);
            }
        }
    }

    private void initViews() {
        findClickableView(R.id.btn_back);

        avatarView = (ImageView) findView(R.id.iv_avatar);
        nickNameView = (TextView) findView(R.id.tv_nickname);

        // The initial nickname comes from UserManager; later it is replaced by the result of
        // MyNickNameActivity.
        nickNameView.setText(UserManager.getInstanceWithContext(this).getNick());

        //显示用户名
        TextView MyName = (TextView) findView(R.id.myName);
        // The name row shows the numeric account id as a decimal string.
        MyName.setText(StringUtils.format("%d",UserManager.getInstanceWithContext(this).getId()));
        //显示手机号码
        TextView MyPhone = (TextView) findView(R.id.myPhone);
        MyPhone.setText(UserManager.getInstanceWithContext(this.getApplicationContext()).getPhone());

        findClickableView(R.id.group_user_info);

        findClickableView(R.id.nickLayout);
        // Unlike the rows above, these two are fetched with findView, and onClick has no case for
        // them.
        findView(R.id.idLayout);
        findView(R.id.phoneLayout);


        findClickableView(R.id.layout_exit);
        findClickableView(R.id.layout_change_pwd);
    }

    /**
     * Picks the logout UI by login state. When UserManager reports logged out, a CommonDialog
     * offers to exit the whole app through the main activity. Otherwise a bottom popup asks the
     * user to confirm logging out.
     */
    private void showLogoutPopup() {
        if (UserManager.getInstanceWithContext(this.getApplicationContext()).isLoggedOut()) {
            final CommonDialog.Builder builder = new CommonDialog.Builder(this);
            builder.setTitle(R.string.btn_exit_app)
                    .setMessage(R.string.msg_exit_confirm)
                    .setOkButton(R.string.btn_user_logout_dialog, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            builder.dismiss();
                            getApp().getMainActivity().exitApp();
                            finish();
                        }
                    })
                    .setCancelButton(R.string.btn_common_cancel, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            builder.dismiss();
                        }
                    }).setCancelable(true);
            builder.getOrCreate();
        } else {
            // The popup is created focusable, full width and as tall as its content, and gets a
            // transparent background and the bottom slide animation style.
            View popView = LayoutInflater.from(MyInfoActivity.this).inflate(R.layout.menu_disconnect_message, null);
            final PopupWindow popMenu = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            popMenu.setBackgroundDrawable(ContextCompat.getDrawable(getApplicationContext(), R.color.color_transparent));
            popMenu.setAnimationStyle(R.style.PopupBottom);
            TextView labelTv = (TextView) popView.findViewById(R.id.pop_tips_title);
            labelTv.setText(R.string.label_user_logout_dialog);
            TextView confirmBtn = (TextView) popView.findViewById(R.id.tv_cancel_ok);
            confirmBtn.setText(R.string.btn_common_ok);
            confirmBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popMenu.dismiss();
                    UarLogger.logEvent(MyInfoActivity.this, "UserLogout");
                    UserManager userManager = UserManager.getInstanceWithContext(MyInfoActivity.this);
                    // The order is logout, then enterGuestMode, then onUserLogout and
                    // refreshUserState on the main activity, and this screen finishes last.
                    userManager.logout();
                    userManager.enterGuestMode();
                    getApp().getMainActivity().onUserLogout();
                    getApp().getMainActivity().refreshUserState();
                    finish();
                }
            });
            TextView cancelBtn = (TextView) popView.findViewById(R.id.tv_cancel);
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popMenu.dismiss();
                }
            });
            popMenu.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
            PopupHelper.dimWindowWhileShowing(MyInfoActivity.this, popMenu);
        }

    }
}
