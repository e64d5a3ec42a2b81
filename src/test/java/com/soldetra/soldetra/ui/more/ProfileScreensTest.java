/*
 * Signs the app in at a StandIn server, opens MyInfoActivity, and follows each profile change
 * through the screen it starts: nick, password and avatar. Each started intent is checked and
 * built by hand, and results go back through receiveResult, because Robolectric only records
 * started screens and does not run them. Outcomes are read from the screen as toasts, spinners and
 * finishing, and also from the server. The server side is checked by a new login through
 * StandInUser or by the avatar file in the store folder. The last test covers a saved login the
 * server refused.
 */
package com.soldetra.soldetra.ui.more;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.PopupWindow;

import com.soldetra.soldetra.R;
import com.soldetra.soldetra.server.StandIn;
import com.soldetra.soldetra.ui.account.StandInUser;
import com.soldetra.soldetra.user.UserManager;
import com.soldetra.standin.VendorServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import javax.imageio.ImageIO;

import static com.soldetra.soldetra.server.StandIn.idle;
import static com.soldetra.soldetra.ui.account.Screens.click;
import static com.soldetra.soldetra.ui.account.Screens.spinnerShown;
import static com.soldetra.soldetra.ui.account.Screens.string;
import static com.soldetra.soldetra.ui.account.Screens.text;
import static com.soldetra.soldetra.ui.account.Screens.toastText;
import static com.soldetra.soldetra.ui.account.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The profile (MyInfoActivity, as the More tab opens it) and the nick and password screens it
 * opens, against the stand-in server: each change is typed and saved, then the screen's answer and
 * what the server holds are read.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileScreensTest {

    /**
     * The server's data folder, where the avatar test looks for the uploaded image.
     */
    private static File storeDir;
    private static VendorServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        storeDir = Files.createTempDirectory("standin-profile").toFile();
        server = StandIn.start(null, storeDir);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    private static MyInfoActivity openProfile() {
        return Robolectric.buildActivity(MyInfoActivity.class).setup().get();
    }

    /**
     * Asserts the intent targets the expected screen before building it, so a wrong target fails
     * here instead of later.
     */
    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * The decor view spans the whole window, so the Screens helpers can find any view in the
     * activity.
     */
    private static View content(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    /** Picks "from the gallery" in the avatar menu and returns the picker request. */
    private static ShadowActivity.IntentForResult pickFromGallery(MyInfoActivity info) {
        // Tapping the user info group opens a popup menu, fetched as the application's latest
        // popup; its gallery item starts a GET_CONTENT picker for a result.
        click(content(info), R.id.group_user_info);
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.tv_select_phone).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(info).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        return pick;
    }

    private static Intent picture() throws Exception {
        // Writes a real 64x48 PNG so the app has an image it can decode; the returned Intent
        // carries its file URI as the picker's answer.
        File file = File.createTempFile("photo", ".png");
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", file);
        return new Intent().setData(Uri.fromFile(file));
    }

    @Test
    public void changeNick() throws Exception {
        String phone = StandInUser.signInApp(server, "pass-1");
        MyInfoActivity info = openProfile();
        // signInApp registers the account with the phone as its nick, so the profile starts out
        // showing the phone.
        assertEquals(phone, text(content(info), R.id.tv_nickname));

        click(content(info), R.id.nickLayout);
        ShadowActivity.IntentForResult edit = shadowOf(info).getNextStartedActivityForResult();
        // The profile passes the current nick to the edit screen as the nick_tag extra.
        assertEquals(phone, edit.intent.getStringExtra("nick_tag"));
        MyNickNameActivity nickScreen = open(MyNickNameActivity.class, edit.intent);
        type(content(nickScreen), R.id.me_my_nick_name, "Sailor7");
        click(content(nickScreen), R.id.my_info_tv_save_name);

        // Saving waits for the server, so the test waits for the nick screen to finish before it
        // checks the toast.
        StandIn.awaitTrue("nick screen closed", nickScreen::isFinishing);
        idle();
        assertEquals(string(R.string.msg_user_modify_info_success), toastText());
        // Hands the nick screen's own result code and intent back to the profile, and the
        // profile's label must then show the new nick.
        shadowOf(info).receiveResult(edit.intent, shadowOf(nickScreen).getResultCode(),
                shadowOf(nickScreen).getResultIntent());
        assertEquals("Sailor7", text(content(info), R.id.tv_nickname));
        // A new login returns the nick the server now holds, showing the change was stored there
        // and not only on screen.
        assertEquals("Sailor7", StandInUser.login(phone, "pass-1").getString("nick"));
    }

    @Test
    public void changePassword() throws Exception {
        String phone = StandInUser.signInApp(server, "pass-1");
        MyInfoActivity info = openProfile();
        click(content(info), R.id.layout_change_pwd);
        MyPasswordActivity screen = open(MyPasswordActivity.class, shadowOf(info).getNextStartedActivity());
        View form = content(screen);

        // A wrong old password must be refused, shown as an error toast, with the screen staying
        // open.
        type(form, R.id.et_old_password, "not-the-pass");
        type(form, R.id.et_new_password, "pass-2");
        type(form, R.id.et_comfirm_passwrod, "pass-2");
        click(form, R.id.saveButton);
        String refused = string(R.string.msg_user_change_password_error_verify);
        StandIn.awaitTrue("wrong old password shown", () -> refused.equals(toastText()));
        assertFalse(screen.isFinishing());

        // Only the old password is retyped; the new and confirm fields still hold pass-2.
        type(form, R.id.et_old_password, "pass-1");
        click(form, R.id.saveButton);
        StandIn.awaitTrue("password screen closed", screen::isFinishing);
        idle();
        assertEquals(string(R.string.msg_user_modify_info_success), toastText());
        // After the change, the old password no longer logs in (result 1021) and the new one does
        // (result 0).
        assertEquals(1021, StandInUser.login(phone, "pass-1").getInt("result"));
        assertEquals(0, StandInUser.login(phone, "pass-2").getInt("result"));
    }

    @Test
    public void changeAvatarFromGallery() throws Exception {
        StandInUser.signInApp(server, "pass-1");
        // The id is read after sign-in because the server stores the avatar as head/<id>.img.
        int id = UserManager.getInstance().getId();
        MyInfoActivity info = openProfile();
        ShadowActivity.IntentForResult pick = pickFromGallery(info);

        shadowOf(info).receiveResult(pick.intent, Activity.RESULT_OK, picture());
        String done = string(R.string.msg_user_modify_info_success);
        StandIn.awaitTrue("avatar saved", () -> done.equals(toastText()));
        // No spinner may remain, and the profile must have set RESULT_OK as its own result.
        assertFalse(spinnerShown());
        assertEquals(Activity.RESULT_OK, shadowOf(info).getResultCode());
        assertTrue(new File(storeDir, "head/" + id + ".img").isFile());
        // The avatar is also kept on the phone, at the path UserManager reports.
        assertTrue(new File(UserManager.getInstance().getHeadPath()).isFile());
    }

    /** The camera gets a file URI it may write through (the app's FileProvider). */
    @Test
    public void takePhotoAsksTheCameraForAShareableFile() {
        // Camera permission is granted before the menu is used, so the photo item can start the
        // camera.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        MyInfoActivity info = openProfile();
        click(content(info), R.id.group_user_info);
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.tv_select_take_photo).performClick();

        ShadowActivity.IntentForResult shot = shadowOf(info).getNextStartedActivityForResult();
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
        Uri output = shot.intent.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        // The output must be a content URI whose authority is the package name plus
        // ".fileProvider" and whose path ends at head_temp.png.
        assertEquals("content", output.getScheme());
        assertEquals(info.getPackageName() + ".fileProvider", output.getAuthority());
        assertTrue(output.getPath().endsWith("/head_temp.png"));
    }

    /**
     * A saved login the server refused (not for a wrong password) leaves the user signed in on the
     * phone only: the profile still opens, and each change must end its spinner and say it failed.
     */
    @Test
    public void changesWhileNotFullyOnlineCloseTheSpinnerAndFail() throws Exception {
        // A random phone with no account, so verifyLogin gets result 1020, after which the user
        // counts as online yet with a failed login.
        UserManager user = UserManager.getInstance();
        user.setPhone(StandInUser.newPhone());
        user.setPassword("gone-pass");
        BlockingQueue<Integer> answers = new LinkedBlockingQueue<>();
        user.verifyLogin(answers::add);
        assertEquals(1020, (int) StandIn.await(answers));
        assertTrue(user.isLoginFailed() && user.isOnline());
        String failed = string(R.string.msg_user_modify_info_failure);
        MyInfoActivity info = openProfile();

        // The nick save fails: after idling, the failure toast shows and no spinner remains.
        click(content(info), R.id.nickLayout);
        MyNickNameActivity nickScreen = open(MyNickNameActivity.class, shadowOf(info).getNextStartedActivity());
        type(content(nickScreen), R.id.me_my_nick_name, "Sailor8");
        click(content(nickScreen), R.id.my_info_tv_save_name);
        idle();
        assertEquals(failed, toastText());
        assertFalse("nick spinner closed", spinnerShown());

        click(content(info), R.id.layout_change_pwd);
        MyPasswordActivity passwordScreen = open(MyPasswordActivity.class, shadowOf(info).getNextStartedActivity());
        type(content(passwordScreen), R.id.et_old_password, "gone-pass");
        type(content(passwordScreen), R.id.et_new_password, "pass-3");
        type(content(passwordScreen), R.id.et_comfirm_passwrod, "pass-3");
        // The password change fails too: no spinner remains and the screen stays open.
        click(content(passwordScreen), R.id.saveButton);
        idle();
        assertFalse("password spinner closed", spinnerShown());
        assertFalse(passwordScreen.isFinishing());

        // A picked picture is delivered straight to the profile, and its upload must fail with the
        // same toast.
        shadowOf(info).receiveResult(pickFromGallery(info).intent, Activity.RESULT_OK, picture());
        idle();
        assertEquals(failed, toastText());
        assertFalse("avatar spinner closed", spinnerShown());
    }
}
