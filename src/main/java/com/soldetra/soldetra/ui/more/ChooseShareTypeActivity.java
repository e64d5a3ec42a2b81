/*
 * An invite-sharing screen. It offers a quick APK share, the invite link in a browser chooser, and
 * four social share targets through ShareHelper. Quick share needs permission to write system
 * settings. Without it, a dialog sends the user to the system screen with
 * REQUEST_CODE_QUICK_SHARE, and onActivityResult checks the permission again before launching
 * QuickShareApkActivity or showing a toast. Each social share builds its text from string
 * resources with the invite URL and attaches an icon bitmap; every target except Weibo first
 * checks that its app is available.
 */
package com.soldetra.soldetra.ui.more;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.soldetra.soldetra.R;
import com.soldetra.soldetra.ui.MyBaseFragmentActivity;
import com.soldetra.soldetra.ui.widget.CommonDialog;
import com.soldetra.soldetra.ui.widget.ToastHelper;
import com.soldetra.soldetra.utils.PermissionUtils;
import com.soldetra.soldetra.utils.ShareHelper;
import com.soldetra.soldetra.utils.StatusBarUtils;

/**
 * 选择分享方式
 * 微信、qq、微信朋友圈、微博
 *
 */
public class ChooseShareTypeActivity extends MyBaseFragmentActivity {

    /**
     * Convenience launcher. It adds no extras, because the screen reads nothing from its Intent.
     */
    public static void start(Context context) {
        Intent starter = new Intent(context, ChooseShareTypeActivity.class);
        context.startActivity(starter);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_share_type);
        StatusBarUtils.setStatusBarColor(this,true,R.color.color_white);
        initViews();
    }

    private void initViews() {
        findClickableView(R.id.btn_back);
        findClickableView(R.id.tv_quick_share);
        findClickableView(R.id.tv_url);
        findClickableView(R.id.img_share_qq);
        findClickableView(R.id.img_share_wechat);
        findClickableView(R.id.img_share_wechat_moment);
        findClickableView(R.id.img_share_weibo);
    }

    /**
     * Only matched in onActivityResult, to recognise the return from the write-settings screen
     * opened in startQuickShare.
     */
    private static final int REQUEST_CODE_QUICK_SHARE=100;
    @Override
    public void onClick(View v) {
        // The base class handles the click first, and then the switch routes the views registered
        // in initViews.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.tv_quick_share:
                startQuickShare();
                break;
            case R.id.tv_url:
                shareInviteUrl();
                break;
            case R.id.img_share_qq:
                shareToQq();
                break;
            case R.id.img_share_wechat_moment:
                shareToWeChatMoment();
                break;
            case R.id.img_share_weibo:
                shareToWeibo();
                break;
            case R.id.img_share_wechat:
                shareToWeChat();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is not consulted; the permission itself is checked again, because returning
        // from the settings screen says nothing about whether access was granted.
        switch (requestCode) {
            case REQUEST_CODE_QUICK_SHARE:
                if(PermissionUtils.canWriteSettings(this)){
                    QuickShareApkActivity.launch(this);
                }else {
                    ToastHelper.getInstance().showMessage(R.string.msg_permission_error_no_permission_to_quick_share);
                }
                break;
            default:
                // Any other request code is passed to the base class unchanged.
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }


    private void startQuickShare() {

        // 1.检查是否有System.Settings权限，如果没有则提示打开
        // 2.如果有权限则启动快速分享应用的界面
        if(PermissionUtils.canWriteSettings(this)){
            QuickShareApkActivity.launch(this);
        }else{
            // setCancelable(false) means the dialog can only be closed with its two buttons, each
            // of which dismisses it.
            final CommonDialog.Builder builder=new CommonDialog.Builder(this);
            builder.setMessage(R.string.label_invite_need_write_settings)
                    .setOkButton(R.string.btn_invite_go_to_settings, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent=PermissionUtils.getWriteSettingsIntent(ChooseShareTypeActivity.this);
                            // Using startActivityForResult with REQUEST_CODE_QUICK_SHARE is what
                            // makes onActivityResult re-check the permission when the user comes
                            // back.
                            startActivityForResult(intent,REQUEST_CODE_QUICK_SHARE
                            );
                            builder.dismiss();
                        }
                    })
                    .setCancelButton(R.string.btn_common_cancel, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            builder.dismiss();
                        }
                    })
                    .setCancelable(false);
            builder.getOrCreate();
        }

    }

    public void shareInviteUrl() {
        String uri = getString(R.string.label_me_invite_url);
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);

        intent.setData(Uri.parse(uri));
        // createChooser shows the app picker on every call instead of using a default browser.
        startActivity(Intent.createChooser(intent, getString(R.string.tips_choose_browser)));
    }

    /**
     * The icon is decoded again on each share call rather than cached.
     */
    private Bitmap loadShareIcon() {
        Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.icon_share);
        return bmp;
    }

    public void shareToWeChat(){
        if (ShareHelper.isWechatAvailable()) {
            String title = getString(R.string.share_text_title);
            String content = getString(R.string.share_text_content);
            String url = getString(R.string.label_me_invite_url);
            ShareHelper.shareToWechat(title, url, content, loadShareIcon());
        } else {
            ToastHelper.getInstance().showMessage(R.string.alert_we_chat_no_install);
        }
    }

    public void shareToWeChatMoment(){
        if (ShareHelper.isWechatAvailable()) {
            String title = getString(R.string.share_we_chat_content);
            String url = getString(R.string.label_me_invite_url);
            ShareHelper.shareToWechatMoments(title,url, loadShareIcon());
        } else {
            ToastHelper.getInstance().showMessage(R.string.alert_we_chat_no_install);
        }
    }

    public void shareToQq(){
        if(ShareHelper.isQqAvailable()){
            // The content and the URL are joined with no separator between them.
            String text=getString(R.string.share_text_content)+ getString(R.string.label_me_invite_url);
            String name = getString(R.string.share_text_content);
            String url = getString(R.string.label_me_invite_url);
            ShareHelper.shareToQq(name, url, text, loadShareIcon());
        }else{
            ToastHelper.getInstance().showMessage(R.string.alert_qq_no_install);
        }
    }

    /**
     * Unlike the other three targets, there is no availability check before calling ShareHelper.
     */
    public void shareToWeibo(){
        String content = getString(R.string.share_text_content)+getString(R.string.label_me_invite_url);
        ShareHelper.shareTextImageToWeibo(content, loadShareIcon());
    }
}
