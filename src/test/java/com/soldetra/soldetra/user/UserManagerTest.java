/*
 * Tests sign-in against a VendorServer started once for the class in a temporary folder and
 * stopped after the last test. Each test takes the UserManager instance for the application and
 * uses a fresh random phone number, so records from other tests on the same server do not
 * interfere. The helpers turn the callback calls of SmsApi and UserManager into blocking ones by
 * having the callback add its result code to a queue that StandIn.await reads. register walks the
 * whole sign-up path, and the tests then check login, nick and password changes and their error
 * codes.
 */
package com.soldetra.soldetra.user;

import com.soldetra.soldetra.server.SmsApi;
import com.soldetra.soldetra.server.StandIn;
import com.soldetra.standin.VendorServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.util.Random;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.Function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Sign-in against the stand-in server, called as the account screens call SmsApi and UserManager;
 * each step checks the result code the screen acts on (0, 1010, 1020, 1021, 1030).
 */
@RunWith(RobolectricTestRunner.class)
public class UserManagerTest {

    private static VendorServer server;

    private UserManager user;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandIn.start(null, Files.createTempDirectory("standin-user").toFile());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUp() {
        user = UserManager.getInstanceWithContext(RuntimeEnvironment.getApplication());
    }

    private static String newPhone() {
        // %08d zero-pads the random part, so 42 gives "13900000042" and every number has 11
        // digits.
        return "139" + String.format("%08d", new Random().nextInt(100000000));
    }

    /** Runs a UserManager call and waits for its result; -1 means the call was refused locally. */
    private static int result(Function<ResultCallback, Long> call) throws InterruptedException {
        BlockingQueue<Integer> answers = new LinkedBlockingQueue<>();
        // answers::add serves as the callback, so the result code lands in the queue whatever
        // thread delivers it.
        long tag = call.apply(answers::add);
        assertNotEquals("refused without asking the server", -1L, tag);
        return StandIn.await(answers);
    }

    private static int sendSmsCode(String phone) throws InterruptedException {
        BlockingQueue<Integer> answers = new LinkedBlockingQueue<>();
        SmsApi.sendSmsCode(phone, answers::add);
        return StandIn.await(answers);
    }

    private static int verifySmsCode(String phone, String code) throws InterruptedException {
        BlockingQueue<Integer> answers = new LinkedBlockingQueue<>();
        SmsApi.verifySmsCode(phone, code, answers::add);
        return StandIn.await(answers);
    }

    /** LoginRegisterFragment: check the phone, request a code, verify it, then register. */
    private void register(String phone, String password) throws InterruptedException {
        // Each step's code is checked before the next step runs, in the order the account screen
        // takes them.
        user.setPhone(phone);
        assertEquals(0, result(user::checkRegistered));
        assertEquals(0, sendSmsCode(phone));
        // Reads back the code the server issued for this phone, which the test then submits.
        String code = server.issuedCode(phone);
        assertNotNull(code);
        // A wrong code is rejected with 1030 before the right one is accepted with 0, so a failed
        // attempt leaves the issued code usable.
        assertEquals(1030, verifySmsCode(phone, "wrong"));
        assertEquals(0, verifySmsCode(phone, code));
        // The nick is set to the phone number, which the first test then expects back from
        // getNick.
        user.setNick(phone);
        user.setPassword(password);
        assertEquals(0, result(user::register));
    }

    @Test
    public void registeringWithSmsCodeSignsTheUserIn() throws Exception {
        String phone = newPhone();
        register(phone, "first-pass");
        assertTrue(user.getId() > 0);
        assertTrue(user.isOnline());
        assertEquals(phone, user.getNick());

        // The same phone again: the screen shows "already registered".
        assertEquals(1010, result(user::checkRegistered));
        // A code once used is gone; a malformed phone gets no code.
        assertEquals(1030, verifySmsCode(phone, server.issuedCode(phone)));
        assertEquals(1000, sendSmsCode("12345"));
    }

    @Test
    public void loginChangeNickAndPasswordAndWrongPassword() throws Exception {
        String phone = newPhone();
        register(phone, "pass-1");
        // The id is kept to check that a later login returns the same account.
        int id = user.getId();

        user.setPassword("not-the-password");
        // A wrong password is refused with 1021 and leaves the manager logged out.
        assertEquals(1021, result(user::login));
        assertTrue(user.isLoggedOut());

        user.setPassword("pass-1");
        assertEquals(0, result(user::login));
        assertEquals(id, user.getId());
        assertTrue(user.isOnline());

        assertEquals(0, result(cb -> user.changeNick("Nick B", cb)));
        assertEquals("Nick B", user.getNick());

        // A password change with the wrong old password is refused with 1021; afterwards only the
        // new password logs in, and the changed nick is still there.
        assertEquals(1021, result(cb -> user.changePassword("not-the-password", "pass-2", cb)));
        assertEquals(0, result(cb -> user.changePassword("pass-1", "pass-2", cb)));

        user.setPassword("pass-1");
        assertEquals(1021, result(user::login));
        user.setPassword("pass-2");
        assertEquals(0, result(user::login));
        assertEquals("Nick B", user.getNick());

        user.setPhone(newPhone());
        // A phone number that was never registered is refused with 1020.
        assertEquals(1020, result(user::login));
    }
}
