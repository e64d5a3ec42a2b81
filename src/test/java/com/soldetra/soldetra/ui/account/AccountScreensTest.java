/*
 * Each test opens a fresh AccountActivity, drives it with the Screens helpers, and waits through
 * StandIn.awaitTrue for server replies before reading the toast or whether the screen is
 * finishing. The outcome is then checked on the server: server.issuedCode is null when no SMS code
 * went out, and StandInUser.login returns the result code a login gets. Each test takes its own
 * phone from StandInUser.newPhone, and those that need an existing account create it first with
 * StandInUser.create.
 */
package com.soldetra.soldetra.ui.account;

import android.app.Activity;
import android.view.View;

import com.soldetra.soldetra.R;
import com.soldetra.soldetra.server.StandIn;
import com.soldetra.soldetra.ui.widget.LoginView;
import com.soldetra.soldetra.ui.widget.RegisterFormView;
import com.soldetra.soldetra.user.UserManager;
import com.soldetra.standin.VendorServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;

import static com.soldetra.soldetra.server.StandIn.idle;
import static com.soldetra.soldetra.ui.account.Screens.click;
import static com.soldetra.soldetra.ui.account.Screens.find;
import static com.soldetra.soldetra.ui.account.Screens.spinnerShown;
import static com.soldetra.soldetra.ui.account.Screens.string;
import static com.soldetra.soldetra.ui.account.Screens.toastText;
import static com.soldetra.soldetra.ui.account.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The account screen (AccountActivity with LoginRegisterFragment and ResetPwdFragment) against the
 * stand-in server: typing into its fields and pressing its buttons, then reading the toast, the
 * result the screen hands back, and what the server now holds.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {

    private static VendorServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // One server for the whole class, started in a temporary directory.
        server = StandIn.start(null, Files.createTempDirectory("standin-account").toFile());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    private static AccountActivity openAccountScreen() {
        // Taken through create, start and resume, so its fields can be typed into and clicked at
        // once.
        return Robolectric.buildActivity(AccountActivity.class).setup().get();
    }

    private static View resetPage(AccountActivity activity) {
        // The reset page is found by fragment type among the attached fragments; callers idle
        // after the forget-password click so that it is attached when this runs.
        for (android.support.v4.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof ResetPwdFragment) {
                return f.getView();
            }
        }
        throw new AssertionError("no reset page");
    }

    @Test
    public void registerWithSmsCode() throws Exception {
        AccountActivity activity = openAccountScreen();
        RegisterFormView form = find(activity.getWindow().getDecorView(), RegisterFormView.class);
        String phone = StandInUser.newPhone();

        type(form, R.id.input_account, phone);
        click(form, R.id.tv_get_verify);
        // The code is issued first; the countdown on the form follows the reply.
        StandIn.awaitTrue("SMS code sent", () -> server.issuedCode(phone) != null);
        StandIn.awaitTrue("countdown shown", () -> form.findViewById(R.id.verify_progress).isShown());

        // The code the server issued, typed back as a user would.
        type(form, R.id.et_verify, server.issuedCode(phone));
        type(form, R.id.input_password, "first-pass");
        click(form, R.id.btn_register);

        StandIn.awaitTrue("account screen closed", activity::isFinishing);
        // Idled after the screen closes, so the toast it shows is in place before it is read.
        idle();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(string(R.string.msg_user_register_success), toastText());
        assertTrue(UserManager.getInstance().isOnline());
        assertEquals(phone, UserManager.getInstance().getPhone());
        // A login with the new password answering 0 shows the account exists on the server.
        assertEquals(0, StandInUser.login(phone, "first-pass").getInt("result"));
    }

    @Test
    public void wrongPhoneNumberIsRefusedWithoutAskingTheServer() {
        AccountActivity activity = openAccountScreen();
        RegisterFormView form = find(activity.getWindow().getDecorView(), RegisterFormView.class);
        String phone = "23912345678"; // eleven digits, but no mobile number starts with 2

        type(form, R.id.input_account, phone);
        click(form, R.id.tv_get_verify);
        idle();

        // Refused on the device: a toast, no spinner and no code on the server.
        assertEquals(string(R.string.msg_user_error_wrong_phone), toastText());
        assertFalse("no request, so no spinner", spinnerShown());
        assertNull(server.issuedCode(phone));
    }

    /** A code is sent only for a phone in the right state, and a wrong code creates nothing. */
    @Test
    public void smsCodeRefusals() throws Exception {
        String taken = StandInUser.newPhone();
        // Created first, so this phone is already registered when a code is asked for.
        StandInUser.create(server, taken, "pass-1");
        AccountActivity activity = openAccountScreen();
        RegisterFormView form = find(activity.getWindow().getDecorView(), RegisterFormView.class);

        type(form, R.id.input_account, taken);
        click(form, R.id.tv_get_verify);
        String registered = string(R.string.msg_user_register_error_phone_registered);
        StandIn.awaitTrue("already registered shown", () -> registered.equals(toastText()));
        assertNull(server.issuedCode(taken));

        String phone = StandInUser.newPhone();
        type(form, R.id.input_account, phone);
        click(form, R.id.tv_get_verify);
        StandIn.awaitTrue("SMS code sent", () -> server.issuedCode(phone) != null);
        // Appending "9" always makes the code wrong: "123456" becomes "1234569".
        type(form, R.id.et_verify, server.issuedCode(phone) + "9");
        type(form, R.id.input_password, "pass-2");
        click(form, R.id.btn_register);
        String failed = string(R.string.msg_user_verify_code_failed);
        StandIn.awaitTrue("wrong code shown", () -> failed.equals(toastText()));
        assertFalse(activity.isFinishing());
        // The wrong code created nothing, so the phone still has no account and a login answers
        // 1020.
        assertEquals(1020, StandInUser.login(phone, "pass-2").getInt("result"));

        // Resetting the password of a phone with no account sends no code either.
        String unknown = StandInUser.newPhone();
        // The phone goes into the login view, and the forget-password page takes it from there.
        type(find(activity.getWindow().getDecorView(), LoginView.class), R.id.input_account, unknown);
        click(activity.getWindow().getDecorView(), R.id.tv_forget_pwd);
        idle();
        click(resetPage(activity), R.id.tv_get_verify);
        String noAccount = string(R.string.msg_user_error_account_not_exist);
        StandIn.awaitTrue("no account shown", () -> noAccount.equals(toastText()));
        assertNull(server.issuedCode(unknown));
    }

    @Test
    public void logInWithPhoneAndPassword() throws Exception {
        String phone = StandInUser.newPhone();
        // The id returned here is compared with the user manager's id after the login.
        int id = StandInUser.create(server, phone, "pass-1");
        AccountActivity activity = openAccountScreen();
        LoginView login = find(activity.getWindow().getDecorView(), LoginView.class);

        type(login, R.id.input_account, phone);
        type(login, R.id.input_password, "not-the-pass");
        click(login, R.id.btn_login);
        String wrong = string(R.string.msg_user_login_error_password_wrong);
        StandIn.awaitTrue("wrong password shown", () -> wrong.equals(toastText()));
        // A refused password leaves the screen open for another try.
        assertFalse(activity.isFinishing());

        type(login, R.id.input_password, "pass-1");
        click(login, R.id.btn_login);
        StandIn.awaitTrue("account screen closed", activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(UserManager.getInstance().isOnline());
        assertEquals(id, UserManager.getInstance().getId());
    }

    @Test
    public void resetForgottenPasswordWithSmsCode() throws Exception {
        String phone = StandInUser.newPhone();
        StandInUser.create(server, phone, "old-pass");
        AccountActivity activity = openAccountScreen();
        LoginView login = find(activity.getWindow().getDecorView(), LoginView.class);
        type(login, R.id.input_account, phone);
        click(login, R.id.tv_forget_pwd);
        idle();

        View page = resetPage(activity);
        // The reset page comes pre-filled with the phone typed on the login view.
        assertEquals(phone, Screens.text(page, R.id.input_account));
        click(page, R.id.tv_get_verify);
        StandIn.awaitTrue("SMS code sent", () -> server.issuedCode(phone) != null);
        type(page, R.id.et_verify, server.issuedCode(phone));
        // The same button first checks the code and then, once the password fields show, submits
        // the new password.
        click(page, R.id.btn_click);
        StandIn.awaitTrue("new password step", () -> page.findViewById(R.id.input_password).isShown());

        type(page, R.id.input_password, "new-pass");
        type(page, R.id.input_password_again, "new-pass");
        click(page, R.id.btn_click);
        StandIn.awaitTrue("account screen closed", activity::isFinishing);
        idle();
        assertEquals(string(R.string.msg_user_modify_info_success), toastText());
        // The old password is now refused with 1021 and the new one accepted with 0.
        assertEquals(1021, StandInUser.login(phone, "old-pass").getInt("result"));
        assertEquals(0, StandInUser.login(phone, "new-pass").getInt("result"));
    }
}
