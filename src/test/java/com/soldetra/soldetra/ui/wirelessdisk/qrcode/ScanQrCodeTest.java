/*
 * Checks scanning another phone's code under the MainScreen and Peer rules. The test grants camera
 * permission, opens the connect page, and clicks the button that starts QrScanActivity for a
 * result. It builds the scanner from that intent, feeds its camera one synthetic NV21 preview
 * frame holding the peer's code, and expects the scanner to finish with that text. The result is
 * then handed back to the main activity, and the peer must receive a connectQr request carrying
 * its PIN as the token while the controller lists it connected.
 */
package com.soldetra.soldetra.ui.wirelessdisk.qrcode;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.soldetra.soldetra.R;
import com.soldetra.soldetra.server.StandIn;
import com.soldetra.soldetra.sharefiles.model.TransferId;
import com.soldetra.soldetra.ui.adapter.AvatarLoader;
import com.soldetra.soldetra.ui.qrcode.scan.QrScanActivity;
import com.soldetra.soldetra.ui.wirelessdisk.MainScreen;
import com.soldetra.soldetra.ui.wirelessdisk.Peer;
import com.soldetra.soldetra.ui.wirelessdisk.fragments.SendFileFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScanQrCodeTest {
    @Rule
    public final MainScreen screen = new MainScreen();
    @Rule
    public final Peer peer = new Peer("peer-scan-1", 6262, "Peer phone", "4321");

    /**
     * The scan button of the connect page opens the scanner; a camera frame holding another
     * phone's code is decoded and handed back, and this phone connects to that phone with its PIN.
     */
    @Test
    public void scannedCodeOfAnotherPhoneConnectsToIt() throws Exception {
        // Camera permission is granted up front, before the scanner is opened.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        screen.controller.showHelp();
        StandIn.idle();
        // onExitClick is the click that starts the scanner here; the started intent is captured to
        // build the scanner and later to deliver its result.
        screen.controller.getChatManager().onExitClick();
        ShadowActivity.IntentForResult started = shadowOf(screen.activity).getNextStartedActivityForResult();
        assertEquals(QrScanActivity.class.getName(), started.intent.getComponent().getClassName());

        // The code the other phone shows (AvatarLoader.buildQrCode there): address, PIN, port.
        String code = AvatarLoader.getInstance().buildQrCode("127.0.0.1", Integer.parseInt(peer.pin),
                String.valueOf(peer.port()), new TransferId(peer.deviceId), String.valueOf(peer.uid));
        final QrScanActivity scan = Robolectric.buildActivity(QrScanActivity.class, started.intent).setup().get();
        // surfaceCreated is called directly with the preview's holder; the camera is then read
        // from the scanner's cameraManager field by reflection.
        scan.surfaceCreated(((SurfaceView) scan.findViewById(R.id.qr_scan_preview)).getHolder());
        Camera camera = ReflectionHelpers.getField(ReflectionHelpers.getField(scan, "cameraManager"), "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The frame is sized from the camera's own preview size, so the scanner reads it as a full
        // preview frame.
        shadowOf(camera).invokePreviewCallback(frame(code, size.width, size.height));
        // The scanner finishing is the signal that it decoded the frame.
        StandIn.awaitTrue("the scanner returns the code", scan::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(scan).getResultCode());
        Intent result = shadowOf(scan).getResultIntent();
        assertEquals(code, result.getStringExtra(QrScanActivity.EXTRA_RESULT));

        // Delivers the scanner's intent and result to the main activity as if the scanner had
        // returned to it.
        shadowOf(screen.activity).receiveResult(started.intent, Activity.RESULT_OK, result);
        StandIn.awaitTrue("the chat with the scanned phone opens", () -> screen.topPage() instanceof SendFileFragment);
        // The first connectQr request the peer recorded carries the PIN from the code as its
        // token.
        assertEquals(peer.pin, peer.on("/msg/connectQr").get(0).json().getString("token"));
        assertTrue(screen.controller.findDevice(peer.deviceId, peer.uid).connected);
    }

    /** An NV21 preview frame: the code, black on white, in the middle of the luminance plane. */
    private static byte[] frame(String text, int width, int height) throws Exception {
        // The code takes half the smaller side: for a 640 by 480 preview, side is 240, placed at
        // left 200 and top 120.
        int side = Math.min(width, height) / 2;
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        // NV21 holds a width by height luminance plane followed by half as many chroma bytes;
        // everything starts at 255, so the luminance plane is white.
        byte[] nv21 = new byte[width * height * 3 / 2];
        Arrays.fill(nv21, (byte) 255);
        int left = (width - matrix.getWidth()) / 2;
        int top = (height - matrix.getHeight()) / 2;
        for (int y = 0; y < matrix.getHeight(); y++) {
            for (int x = 0; x < matrix.getWidth(); x++) {
                if (matrix.get(x, y)) {
                    // Only the luminance plane is written: each dark module becomes a 0 byte at
                    // row top + y and column left + x.
                    nv21[(top + y) * width + left + x] = 0;
                }
            }
        }
        return nv21;
    }
}
