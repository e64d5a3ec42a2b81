/*
 * Robolectric tests that build MainActivity against a local server, which StandIn.start runs once
 * per class over a temporary directory, and then drive its tabs, panels, back button, camera scan,
 * login retries, lifecycle and log uploads. Every test builds the screen through start(), which
 * sets the activity up and idles the main looper before any view is read. The helpers find the
 * pager's current page by the tag FragmentPagerAdapter gives it, and find stacked panels by their
 * class-name tag. Asynchronous replies and layout passes are waited for through StandIn.awaitTrue
 * and StandIn.await. stored() reads the files the server writes into the shared directory, to
 * check what reached it.
 */
package com.soldetra.soldetra.ui;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.soldetra.soldetra.R;
import com.soldetra.soldetra.db.cache.DbManager;
import com.soldetra.soldetra.server.SmsApi;
import com.soldetra.soldetra.server.StandIn;
import com.soldetra.soldetra.sharefiles.comm.DeviceInfo;
import com.soldetra.soldetra.sharefiles.model.FileStore;
import com.soldetra.soldetra.sharefiles.model.TransferId;
import com.soldetra.soldetra.ui.account.AccountActivity;
import com.soldetra.soldetra.ui.adapter.PreferenceStore;
import com.soldetra.soldetra.ui.preview.PreviewPhotoFragment;
import com.soldetra.soldetra.ui.qrcode.scan.QrScanActivity;
import com.soldetra.soldetra.ui.wirelessdisk.MainScreen;
import com.soldetra.soldetra.ui.wirelessdisk.fragments.ConnectWebFragment;
import com.soldetra.soldetra.ui.wirelessdisk.fragments.SendFileFragment;
import com.soldetra.soldetra.ui.wirelessdisk.filelist.FileListAdapter;
import com.soldetra.soldetra.user.UserManager;
import com.soldetra.standin.VendorServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Random;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.Consumer;
import java.util.function.Predicate;

import static com.soldetra.soldetra.server.StandIn.idle;
import static com.soldetra.soldetra.ui.account.Screens.first;
import static com.soldetra.soldetra.ui.account.Screens.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** The vendor's server (sign-in, feedback and the rest the screen asks for at start). */
    private static VendorServer server;
    /**
     * The server's directory, shared by all tests; stored() reads its "uar" and "log" subfolders.
     */
    private static File store;

    /**
     * The controller is kept so tests can drive the lifecycle (pause, stop, recreate); activity is
     * reassigned after a recreate because that yields a new instance.
     */
    private ActivityController<MainActivity> screen;
    private MainActivity activity;

    @BeforeClass
    public static void startServer() throws Exception {
        store = Files.createTempDirectory("standin-main").toFile();
        // Started before any test, so the requests the screen makes at start get answers; the
        // whole class shares this server and its store.
        server = StandIn.start(null, store);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUp() {
        // Runs before every test, so it is in place before start() builds the screen.
        MainScreen.serveBoundServices();
    }

    private void start() {
        // setup() takes the activity through create, start and resume to visible; the idle that
        // follows runs the tasks this queued on the main looper.
        screen = Robolectric.buildActivity(MainActivity.class).setup();
        activity = screen.get();
        idle();
    }

    /** The view of the tab the pager shows now (FragmentPagerAdapter tags its pages so). */
    private View currentTab() {
        // For page 3 the tag ends in ":3". The view is read anew on every call, so a wait that
        // polls through this sees a page switch.
        Fragment page = activity.getSupportFragmentManager().findFragmentByTag(
                "android:switcher:" + R.id.view_pager + ":" + activity.viewPager.getCurrentItem());
        return page.getView();
    }

    private void awaitInCurrentTab(String what, Predicate<String> text) throws InterruptedException {
        StandIn.awaitTrue(what + " in the current tab", () -> shows(currentTab(), text));
    }

    private Fragment stacked(Class<? extends Fragment> page) {
        // Panels are looked up by their class name as tag; null means the panel is not stacked,
        // which is how the back tests see that one was removed.
        return activity.getSupportFragmentManager().findFragmentByTag(page.getName());
    }

    @Test
    public void startShowsTheFourTabsWithTheFileManagerFirst() {
        start();
        TabLayout tabs = activity.findViewById(R.id.main_tab_bar);
        // Four tabs in the order files, devices, more, labels at positions 0 to 3.
        assertEquals(4, tabs.getTabCount());
        int[] titles = {R.string.main_tab_files, R.string.main_tab_devices, R.string.main_tab_more,
                R.string.main_tab_labels};
        for (int i = 0; i < titles.length; i++) {
            assertEquals(activity.getString(titles[i]), tabs.getTabAt(i).getText().toString());
        }
        assertTrue(activity.viewPager.isShown());
        assertEquals(MainActivity.PAGE_FILES, activity.viewPager.getCurrentItem());
        // The application keeps a reference to the live main activity.
        assertSame(activity, activity.getApp().getMainActivity());
    }

    @Test
    public void fileManagerTabListsAFileMadeForTheRun() throws Exception {
        File dir = new File(FileStore.currentDir);
        // mkdirs covers a first run in which the directory does not exist yet.
        assertTrue(dir.isDirectory() || dir.mkdirs());
        // An empty file, written before start() so that the first listing already holds it.
        new FileOutputStream(new File(dir, "made-for-the-run.txt")).close();
        start();
        assertEquals(MainActivity.PAGE_FILES, activity.viewPager.getCurrentItem());
        // The first list of the file manager is "my disk", read as the screen lays it out (each
        // wait idles the main looper, which runs the layout pass): a list left without room binds
        // no rows.
        final RecyclerView list = (RecyclerView) first(currentTab(),
                view -> view instanceof RecyclerView && ((RecyclerView) view).getAdapter() instanceof FileListAdapter);
        StandIn.awaitTrue("the file in the list", () -> shows(list, "made-for-the-run.txt"::equals));
        // A height of zero would mean no rows were bound, so this confirms the match came from a
        // laid-out list.
        assertTrue("the list has room on the screen", list.getHeight() > 0);
    }

    @Test
    public void devicesTabShowsADeviceTheControllerReports() throws Exception {
        start();
        activity.switchPage(MainActivity.PAGE_DEVICES);
        DeviceInfo phone = DeviceInfo.create(new TransferId("02:00:00:00:00:42"), "Test phone",
                DeviceInfo.TYPE_PHONE, 7, "peer", "127.0.0.1", "8080");
        // Marked connected before it is saved through the controller; the devices tab must then
        // show its name.
        phone.connected = true;
        activity.getController().saveDevice(phone);
        awaitInCurrentTab("the device", "Test phone"::equals);
    }

    @Test
    public void moreTabShowsTheDiskOfTheUser() throws Exception {
        start();
        activity.switchPage(MainActivity.PAGE_MORE);
        // The user's disk name, "<nick>'s disk" (a guest's nick is made up anew each time).
        String suffix = activity.getString(R.string.label_disk_name_and_suffix, "");
        awaitInCurrentTab("the user's disk", text -> text.length() > suffix.length() && text.endsWith(suffix));
    }

    @Test
    public void labelsTabIsPageThreeAndListsTheLabels() throws Exception {
        // Labels are kept per user: made in the database of the user the screen opens with.
        Application app = RuntimeEnvironment.getApplication();
        // The database is switched to the id of the user the screen opens with, so the label is
        // written where the labels tab will read it.
        DbManager.getInstance().switchUser(app, UserManager.getInstanceWithContext(app).getId());
        DbManager.getInstance().createLabel("Run label");
        start();
        activity.switchPage(MainActivity.PAGE_LABELS);
        assertEquals(3, activity.viewPager.getCurrentItem());
        awaitInCurrentTab("the label", "Run label"::equals);
    }

    @Test
    public void backClosesOnePanelPerPress() {
        start();
        PreferenceStore.getInstance().consumeFirstShowSendFileView(activity);
        DeviceConnectionController controller = activity.getController();
        controller.showInfoPanel();
        // Opened after the info panel, so SendFileFragment sits on top of ConnectWebFragment.
        controller.openDisk(DeviceInfo.create(new TransferId("02:00:00:00:00:43"), "Peer",
                DeviceInfo.TYPE_PHONE, 7, "peer", "127.0.0.1", "8080"));
        idle();
        assertNotNull(stacked(ConnectWebFragment.class));
        assertNotNull(stacked(SendFileFragment.class));

        // Back removes the panel opened last, one per press.
        activity.onBackPressed();
        idle();
        assertNull(stacked(SendFileFragment.class));
        assertNotNull(stacked(ConnectWebFragment.class));

        activity.onBackPressed();
        idle();
        assertNull(stacked(ConnectWebFragment.class));
        // With both panels gone the controller has nothing to go back to, and those presses did
        // not close the screen.
        assertFalse(controller.canGoBack());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void backClosesThePhotoViewerAndThenTheNextPanel() {
        start();
        DeviceConnectionController controller = activity.getController();
        // This test does not write the file; only its path is handed to the viewer.
        String photo = new File(FileStore.currentDir, "photo.jpg").getPath();
        controller.showSelectList(Collections.singletonList(photo), photo);
        idle();
        assertNotNull(stacked(PreviewPhotoFragment.class));
        activity.onBackPressed();
        idle();
        assertNull(stacked(PreviewPhotoFragment.class));

        // After the viewer is gone, a panel opened later still takes the next back press.
        controller.showInfoPanel();
        idle();
        activity.onBackPressed();
        idle();
        assertNull(stacked(ConnectWebFragment.class));
    }

    @Test
    public void scanAsksForTheCameraThenHandsTheScannedCodeToTheController() {
        start();
        ShadowActivity shadow = shadowOf(activity);
        activity.getController().startScan();
        ShadowActivity.PermissionsRequest asked = shadow.getLastRequestedPermission();
        // The request code and permission the screen asked with; they are sent back below.
        assertEquals(8101, asked.requestCode);
        assertEquals(Manifest.permission.CAMERA, asked.requestedPermissions[0]);

        // Robolectric does not answer the request by itself: the grant is set on the shadow
        // application and the result is delivered by calling the callback with the same code.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        activity.onRequestPermissionsResult(8101, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        // Once the camera is granted, the screen starts QrScanActivity for a result.
        Intent scan = shadow.getNextStartedActivityForResult().intent;
        assertEquals(QrScanActivity.class.getName(), scan.getComponent().getClassName());

        // The scanned text is fed back as that activity's result; the controller then opens it as
        // a VIEW intent on the same Uri.
        shadow.receiveResult(scan, Activity.RESULT_OK,
                new Intent().putExtra(QrScanActivity.EXTRA_RESULT, "https://example.org/page"));
        Intent opened = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(Uri.parse("https://example.org/page"), opened.getData());
    }

    /** Runs a UserManager or SmsApi call and waits for the result code it hands back. */
    private static int result(Consumer<BlockingQueue<Integer>> call) throws InterruptedException {
        BlockingQueue<Integer> answers = new LinkedBlockingQueue<>();
        // The call hands its result code to answers::add on its callback; StandIn.await then
        // blocks until that code is in the queue.
        call.accept(answers);
        return StandIn.await(answers);
    }

    /** The saved login is refused once (an unknown phone): the user is left "login failed". */
    private static void failLogin(UserManager user, String phone) throws InterruptedException {
        // A phone the server does not know makes verifyLogin refuse with 1020 and flag the login
        // as failed; the real phone is then set back so the screen's next attempt can succeed.
        user.setPhone("13900000000");
        assertEquals(1020, result(answers -> user.verifyLogin(answers::add)));
        assertTrue(user.isLoginFailed());
        user.setPhone(phone);
    }

    @Test
    public void aFailedLoginIsRetriedAfterOneSucceededAndARefusedOneAsksToLogIn() throws Exception {
        UserManager user = UserManager.getInstanceWithContext(RuntimeEnvironment.getApplication());
        try {
            // A fresh 11-digit number for each run: nextInt 4217 pads to "00004217", giving
            // "13900004217".
            String phone = "139" + String.format("%08d", new Random().nextInt(100000000));
            user.setPhone(phone);
            // Sends the code, verifies it with the code the server issued, then registers the
            // account with a password; each step answers 0.
            assertEquals(0, result(answers -> SmsApi.sendSmsCode(phone, answers::add)));
            assertEquals(0, result(answers -> SmsApi.verifySmsCode(phone, server.issuedCode(phone), answers::add)));
            user.setPassword("pass-1");
            assertEquals(0, result(answers -> user.register(answers::add)));

            failLogin(user, phone);
            start();
            // Opened with a failed login, the screen retries it on start.
            StandIn.awaitTrue("the first login", () -> user.isOnline() && !user.isLoginFailed());
            failLogin(user, phone);
            // refreshAll brings the second retry.
            activity.getController().refreshAll();
            StandIn.awaitTrue("the second login", () -> user.isOnline() && !user.isLoginFailed());

            // The saved password is refused (1021): a guest now, the user is sent to log in again.
            failLogin(user, phone);
            user.setPassword("not-the-password");
            activity.getController().refreshAll();
            StandIn.awaitTrue("the account screen", () -> {
                // peek leaves the intent queued, so polling does not consume it.
                Intent next = shadowOf(activity).peekNextStartedActivity();
                return next != null && next.getComponent().getClassName().equals(AccountActivity.class.getName());
            });
            assertTrue(user.isLocalUser());
        } finally {
            // The user manager outlives the test: the next ones start as a guest again.
            user.logout();
            user.enterGuestMode();
        }
    }

    @Test
    public void leavingAndComingBackKeepsTheTabAndTheOpenPanel() {
        start();
        activity.switchPage(MainActivity.PAGE_LABELS);
        activity.getController().showInfoPanel();
        idle();
        // A leave and return without destruction: the same activity and controller remain, so the
        // tab and the panel remain too.
        screen.pause().stop().restart().start().resume();
        idle();
        assertEquals(MainActivity.PAGE_LABELS, activity.viewPager.getCurrentItem());
        assertNotNull(stacked(ConnectWebFragment.class));
        assertTrue(activity.getController().canGoBack());

        // Recreated (e.g. turned): the tab is kept. The screen is built anew with a new controller,
        // so the old one's panel is gone, and the new one opens panels again.
        activity = screen.recreate().get();
        idle();
        assertEquals(MainActivity.PAGE_LABELS, activity.viewPager.getCurrentItem());
        assertNull(stacked(ConnectWebFragment.class));
        activity.getController().showInfoPanel();
        idle();
        assertNotNull(stacked(ConnectWebFragment.class));
    }

    /**
     * On Wi-Fi the main screen uploads the usage log when it starts, and the error log, here holding
     * a worker thread's crash, when the scheduler's server check first runs, a minute later.
     */
    @Test
    public void usageLogAndACrashReachTheServer() throws Exception {
        // nanoTime makes the message unique, so the search in the stored log can only match this
        // crash.
        String crash = "crash " + System.nanoTime();
        Thread worker = new Thread(() -> {
            throw new IllegalStateException(crash);
        });
        worker.start();
        // Joined so the worker has ended, with its exception thrown, before the screen starts.
        worker.join();
        // Called before start(), so the screen already sees Wi-Fi when it starts.
        MainScreen.onWifi(RuntimeEnvironment.getApplication());
        start();
        StandIn.awaitTrue("the usage log stored", () -> stored("uar").contains("EnterApp"));
        // A hand-made 90-second poll instead of awaitTrue, since the error log goes out about a
        // minute after start; it checks every 500 ms and fails once the deadline passes.
        long end = System.currentTimeMillis() + 90000;
        while (!stored("log").contains(crash)) {
            assertTrue("the crash log not stored", System.currentTimeMillis() < end);
            Thread.sleep(500);
        }
    }

    private static String stored(String folder) {
        StringBuilder texts = new StringBuilder();
        File[] files = new File(store, folder).listFiles();
        // listFiles gives null while the folder is not there yet; an empty array then makes the
        // result "".
        for (File file : files == null ? new File[0] : files) {
            try {
                // Each file is read whole as UTF-8 and appended, so a search covers every upload
                // in the folder.
                texts.append(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            } catch (IOException stillBeingWritten) {
                // read again on the next look
            }
        }
        return texts.toString();
    }
}
