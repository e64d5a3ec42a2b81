/*
 * Exercises the file preview through both of its entry points. One is PreviewFragment, shown over
 * MainActivity through ChooserSingleton; the other is PreviewActivity, started for a result from a
 * bare Activity by launchPreview. Test images are single-colour PNGs written with ImageIO into the
 * user's store directory. What a view shows is read back by drawing it onto a Robolectric Canvas,
 * whose description names the bitmap and the size it was drawn at. That description is polled
 * until it is non-empty because images are decoded off the main thread. The class qualifier fixes
 * the screen at 480 x 800 px mdpi, and every expected drawn size depends on it.
 */
package com.soldetra.soldetra.ui.preview;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Canvas;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.shizhefei.view.largeimage.LargeImageView;
import com.soldetra.soldetra.R;
import com.soldetra.soldetra.server.StandIn;
import com.soldetra.soldetra.sharefiles.httpserver.HttpServerService;
import com.soldetra.soldetra.sharefiles.comm.DeviceInfo;
import com.soldetra.soldetra.sharefiles.model.FileEntry;
import com.soldetra.soldetra.sharefiles.model.FileStore;
import com.soldetra.soldetra.sharefiles.model.TransferId;
import com.soldetra.soldetra.ui.DeviceConnectionController;
import com.soldetra.soldetra.ui.MainActivity;
import com.soldetra.soldetra.ui.account.Screens;
import com.soldetra.soldetra.ui.entity.U9AbstractFile;
import com.soldetra.soldetra.ui.entity.U9File;
import com.soldetra.soldetra.ui.entity.U9RemoteFile;
import com.soldetra.soldetra.ui.entity.transfer.FileTransferItem;
import com.soldetra.soldetra.ui.preview.viewmodel.DiskFilePreviewModel;
import com.soldetra.soldetra.ui.widget.FixedViewPager;
import com.soldetra.soldetra.ui.wirelessdisk.MainScreen;
import com.soldetra.soldetra.ui.wirelessdisk.popup.ChooserSingleton;
import com.soldetra.soldetra.user.UserManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import javax.imageio.ImageIO;

import static com.soldetra.soldetra.server.StandIn.idle;
import static com.soldetra.soldetra.ui.account.Screens.shows;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The preview as the file manager opens it (PreviewFragment over the main screen when no
 * checkboxes show, PreviewActivity for a result when they do).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class PreviewTest {

    /**
     * This is the directory every test file is written into. It is reset to the user's store
     * directory before each test.
     */
    private File disk;
    /**
     * This is set only by startPeerServer; tearDown relies on it staying null in every other test.
     */
    private ServiceController<HttpServerService> server;

    @Before
    public void setUp() {
        // The switch comes before currentDir is read, so disk names the user's directory and not
        // whatever was current before.
        FileStore.switchToUserDir();
        disk = new File(FileStore.currentDir);
        assertTrue(disk.isDirectory() || disk.mkdirs());
    }

    @Test
    public void diskImageOpensAndPagesToTheNext() throws Exception {
        // The two images have different sizes so that each page's drawn description shows which
        // file it holds.
        File first = image("first.png", 40, 30);
        File second = image("second.png", 30, 40);
        MainActivity main = MainScreen.startMainActivity().get();
        DeviceConnectionController controller = main.getController();

        ArrayList<U9File> files = new ArrayList<>();
        files.add(new U9File(first.getPath()));
        files.add(new U9File(second.getPath()));
        // Position 0 opens the preview on first.png. The controller passed in is the main
        // activity's own, whose preview presenter is read back below.
        ChooserSingleton.getInstance().showFragment(PreviewFragment.newInstance(files, 0, controller));
        idle();

        PreviewFragment fragment = find(main, PreviewFragment.class);
        FixedViewPager pager = fragment.getView().findViewById(R.id.content_pager);
        DiskFilePreviewModel model = controller.getPreviewPresenter();
        assertEquals(0, pager.getCurrentItem());
        assertEquals("first.png", model.title.get());
        // The page decodes the file through the decoder factory and shows it whole.
        assertEquals("Bitmap (40 x 30)", awaitDrawn(pageImage(pager, 0)));

        // Moving the pager must carry the model with it: after idling, both title and file follow
        // page 1.
        pager.setCurrentItem(1);
        idle();
        assertEquals(1, pager.getCurrentItem());
        assertEquals("second.png", model.title.get());
        assertEquals(second.getPath(), model.file.getPath());
        // pageImage relies on the pager holding both pages as children in order, so child 1 is the
        // second page.
        assertEquals("Bitmap (30 x 40)", awaitDrawn(pageImage(pager, 1)));
    }

    @Test
    public void largeImageOpens() throws Exception {
        // Wider than a GPU texture may be: the selection-mode preview loads it through Glide.
        File large = image("panorama.png", 4200, 300);
        // Selection-mode preview is reached through a result launch, unlike the fragment used in
        // the first test.
        PreviewActivity preview = launchPreview(new U9File(large.getPath()));

        LargeImageView view = preview.findViewById(R.id.iv_preview);
        // Shown whole: fitted to the 480 px wide view, 4200 x 300 becomes 480 x 34.
        String drawn = awaitDrawn(view);
        // 300 × 480 / 4200 = 34.29, which is drawn as 34. Only the end of the description is
        // compared because its beginning names the bitmap.
        assertTrue(drawn, drawn.endsWith("with height=34 and width=480"));
        // An image gets no video marker.
        assertEquals(View.GONE, preview.findViewById(R.id.iv_video_tag).getVisibility());
    }

    @Test
    public void unsupportedTypeShowsItsPageAndOffersOpenWith() throws Exception {
        // The file holds only a PDF header; the test expects the view intent to be typed
        // application/pdf.
        File notes = new File(disk, "report.pdf");
        Files.write(notes.toPath(), "%PDF-1.4".getBytes(StandardCharsets.UTF_8));
        PreviewActivity preview = launchPreview(new U9File(notes.getPath()));

        assertEquals("report.pdf", ((TextView) preview.findViewById(R.id.tv_name)).getText().toString());
        View open = preview.findViewById(R.id.btn_open_with_other_app);
        assertEquals(View.VISIBLE, open.getVisibility());
        // Open-with starts a chooser that wraps an ACTION_VIEW intent, so the inner intent is read
        // from EXTRA_INTENT.
        open.performClick();
        Intent chooser = shadowOf(preview).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent viewIntent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, viewIntent.getAction());
        assertEquals("application/pdf", viewIntent.getType());
        // Only the end of the URI is compared, so its scheme and authority are left open.
        assertTrue(viewIntent.getData().toString(), viewIntent.getData().toString().endsWith("/report.pdf"));
    }

    @Test
    public void receivedFileMessageOpens() throws Exception {
        File received = new File(disk, "minutes.pdf");
        Files.write(received.toPath(), "%PDF-1.4 minutes".getBytes(StandardCharsets.UTF_8));
        MainActivity main = MainScreen.startMainActivity().get();
        DeviceConnectionController controller = main.getController();
        // The peer's disk is opened first, under the same device id and the same number 4242 that
        // the offer below carries.
        controller.openDisk(DeviceInfo.create(new TransferId("peer-device-7"), 4242, DeviceInfo.TYPE_PHONE));
        idle();

        // A file the peer offered to this user (as RequestRouter records it), then downloaded
        // (as FileDownloadTask marks it).
        long self = UserManager.getInstanceWithContext(main).getId();
        // The recipient is the signed-in user's id, which makes the record an offer to this user.
        FileEntry offer = new FileEntry(new TransferId("m-1"), 4242, "peer-device-7", self,
                new TransferId("20261216120000_001"), "minutes.pdf", 101, received.length(), null, null);
        FileTransferItem message = FileTransferItem.fromShareRecord(main, offer, "peer-device-7", 1L);
        // The note carries the local path of the downloaded copy. The message is then tapped
        // through the disk controller, as a list tap would do.
        message.setState(8);
        message.setNote(received.getPath());
        controller.getDiskController().onItemClick(message);
        idle();

        View page = find(main, PreviewMessageFragment.class).getView();
        assertTrue(shows(page, "minutes.pdf"::equals));
        // The first Button on the message page is the one whose label and action are checked.
        Button action = Screens.find(page, Button.class);
        assertEquals(main.getString(R.string.btn_message_preview_open_other), action.getText().toString());
        // A chooser activity is registered for ACTION_CHOOSER before the click, so the package
        // manager can resolve it. The intent the click starts is read back from the activity's
        // shadow.
        ResolveInfo chooser = new ResolveInfo();
        chooser.activityInfo = new ActivityInfo();
        chooser.activityInfo.packageName = "android";
        chooser.activityInfo.name = "ChooserActivity";
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_CHOOSER), chooser);
        action.performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, opened.getAction());
        Intent view = opened.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("application/pdf", view.getType());
        assertTrue(view.getData().toString(), view.getData().toString().endsWith("/minutes.pdf"));
    }

    @Test
    public void remoteFilePreviewsThroughThePeersHttpServer() throws Exception {
        // At 480 px wide, a 64 x 48 image is drawn 48 × 480 / 64 = 360 high, which is the height
        // asserted below.
        File photo = image("peer.png", 64, 48);
        String host = startPeerServer();
        PreviewActivity preview = launchPreview(new U9RemoteFile(host, "/peer.png"));

        // The page shows the image once it is downloaded from the peer and cached; the download
        // refreshes the pager, which may give the page a new view.
        String drawn = awaitDrawn(() -> preview.findViewById(R.id.iv_preview));
        assertTrue(drawn, drawn.endsWith("with height=360 and width=480"));
        // The cache name is String.hashCode of the remote path plus ".png" under temp_preview. The
        // test computes it the same way, and the doubled slash comes from that concatenation.
        File cached = new File(preview.getCacheDir(), "temp_preview/" + "/peer.png".hashCode() + ".png");
        // Equal bytes show the cached copy is exactly the file the peer served.
        assertArrayEquals(Files.readAllBytes(photo.toPath()), Files.readAllBytes(cached.toPath()));
        // For a downloaded remote image, the save-to-gallery action is offered.
        assertEquals(View.VISIBLE, preview.findViewById(R.id.tv_save_to_gallery).getVisibility());
    }

    @Test
    public void deleteFromThePreviewRemovesTheFile() throws Exception {
        File first = image("keep.png", 20, 20);
        File second = image("drop.png", 20, 20);
        // Both files open in one activity, and moving to position 1 makes drop.png the current
        // page.
        PreviewActivity preview = launchPreview(new U9File(first.getPath()), new U9File(second.getPath()));
        ViewPager pager = preview.findViewById(R.id.vp_previews);
        pager.setCurrentItem(1);
        idle();

        // Selection is switched on before delete, and nothing is removed until the confirmation
        // dialog's OK is clicked.
        preview.findViewById(R.id.group_select).performClick();
        preview.findViewById(R.id.group_delete).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        confirm.findViewById(R.id.btn_ok).performClick();
        idle();

        // Only the current page's file is deleted; the other one must still exist.
        assertFalse(second.exists());
        assertTrue(first.exists());
        // The adapter drops the deleted page, leaving one page.
        assertEquals(1, pager.getAdapter().getCount());
        // Back finishes the preview with RESULT_OK. The deleted paths travel in the result intent,
        // which getDeleteFiles reads back.
        preview.onBackPressed();
        Intent result = shadowOf(preview).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(preview).getResultCode());
        assertEquals(Collections.singletonList(second.getPath()), PreviewActivity.getDeleteFiles(result));
    }

    // ---- helpers ------------------------------------------------------------------------

    /** As the file manager opens it while its checkboxes show (AbstractFileManagerPresenter.openPreview). */
    private static PreviewActivity launchPreview(U9AbstractFile... files) {
        // A bare Activity does the launching so that the intent it starts can be captured from its
        // shadow.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        PreviewActivity.launch(from, new ArrayList<>(Arrays.asList(files)), 0, 0, 8141);
        Intent intent = shadowOf(from).getNextStartedActivityForResult().intent;
        // Robolectric does not start the preview on its own, so it is built from the captured
        // intent, which carries the extras launch put in.
        PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class, intent).setup().get();
        idle();
        return preview;
    }

    /** The app's own server, started as ServerConnector starts it; returns the host a peer names. */
    private String startPeerServer() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(context, HttpServerService.class);
        server = Robolectric.buildService(HttpServerService.class, intent).create().startCommand(0, 1);
        // The service is reached through its LocalBinder so transfers can be switched on before a
        // request arrives.
        HttpServerService service = ((HttpServerService.LocalBinder) server.get().onBind(intent)).getService();
        service.setTransferActive(true);
        // awaitServing returns the port once the server is listening. The host is loopback because
        // the peer and the app run in the same process.
        return "http://127.0.0.1:" + MainScreen.awaitServing(service::getPort);
    }

    @After
    public void tearDown() {
        // The service exists only when startPeerServer ran.
        if (server != null) {
            server.destroy();
        }
    }

    /**
     * Returns the first attached fragment of the given type, or fails the test naming that type.
     */
    private static <T extends Fragment> T find(MainActivity main, Class<T> type) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError(type.getSimpleName() + " is not shown");
    }

    /**
     * The child index counts the pager's child views, not its adapter positions.
     */
    private static LargeImageView pageImage(ViewGroup pager, int index) {
        return (LargeImageView) pager.getChildAt(index).findViewById(R.id.iv_preview);
    }

    /**
     * Every pixel gets one colour, so only the size tells two images apart. ImageIO.write returns
     * false when no PNG writer is found, and that is asserted.
     */
    private File image(String name, int w, int h) throws Exception {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < w; x++) {
            for (int y = 0; y < h; y++) {
                img.setRGB(x, y, 0x3366CC);
            }
        }
        File file = new File(disk, name);
        assertTrue(ImageIO.write(img, "png", file));
        return file;
    }

    /** What the view draws at the size the screen laid it out (480 x 800 px, see the class's qualifiers). */
    private static String describe(View view) {
        // The Canvas has no bitmap; its shadow records the draw calls as a text description
        // instead of pixels.
        Canvas canvas = new Canvas();
        view.draw(canvas);
        return shadowOf(canvas).getDescription();
    }

    /** What the view draws once its image is decoded (off the main thread) and shown. */
    private static String awaitDrawn(View view) throws InterruptedException {
        return awaitDrawn(() -> view);
    }

    /**
     * The view is looked up again on every poll and once more for the returned text, so a page
     * view that the pager replaces is still found.
     */
    private static String awaitDrawn(java.util.function.Supplier<View> view) throws InterruptedException {
        StandIn.awaitTrue("something drawn", () -> !describe(view.get()).isEmpty());
        return describe(view.get());
    }
}
