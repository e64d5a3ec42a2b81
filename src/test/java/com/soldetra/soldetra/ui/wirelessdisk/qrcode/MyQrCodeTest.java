/*
 * Checks both sides of this phone's connect code under the MainScreen rule. The first test opens
 * the connect page, shows the QR dialog, decodes the drawn bitmap with ZXing, and uses the
 * address, port and token it carries to pair a Peer through connectQr, expecting the chat page to
 * open and the controller to list the peer as connected. The second test swaps the shadowed active
 * network to null and back, broadcasting CONNECTIVITY_ACTION each time, and checks the chat
 * manager's unavailable flag.
 */
package com.soldetra.soldetra.ui.wirelessdisk.qrcode;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.soldetra.soldetra.R;
import com.soldetra.soldetra.server.StandIn;
import com.soldetra.soldetra.sharefiles.comm.DeviceInfo;
import com.soldetra.soldetra.ui.widget.QrCodeDialog;
import com.soldetra.soldetra.ui.wirelessdisk.MainScreen;
import com.soldetra.soldetra.ui.wirelessdisk.Peer;
import com.soldetra.soldetra.ui.wirelessdisk.fragments.SendFileFragment;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyQrCodeTest {
    @Rule
    public final MainScreen screen = new MainScreen();

    /**
     * The connect page (the More tab's account item opens it) shows this phone's QR code; a peer
     * that reads it reaches the server at its address and port and is accepted with its PIN.
     */
    @Test
    public void myCodeCarriesTheAddressAndPinThatConnectQrAccepts() throws Exception {
        screen.controller.showHelp();
        StandIn.idle();
        assertTrue(screen.topPage() instanceof WirelessQrFragment);
        // On the network, the code starts out marked available.
        assertFalse(screen.controller.getChatManager().unavailable.get());

        screen.controller.getChatManager().showQrDialog();
        final ImageView image = ShadowDialog.getLatestDialog().findViewById(R.id.img_qr);
        assertTrue(ShadowDialog.getLatestDialog() instanceof QrCodeDialog);
        // The code is drawn after the dialog opens, so the test waits for a bitmap wider than 100
        // pixels before decoding it.
        StandIn.awaitTrue("the code is drawn", () -> image.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() > 100);
        JSONObject code = new JSONObject(decode(((BitmapDrawable) image.getDrawable()).getBitmap()));
        // The decoded text is JSON; its _Uc_ field must be 4.
        assertEquals(4, code.getInt("_Uc_"));

        Peer peer = new Peer("peer-qr-1", 4242, "Peer phone", "0").start();
        // The peer builds the server URL from the code's "i" and "p" fields.
        String url = "http://" + code.getString("i") + ":" + code.getString("p");
        // The peer sends the code's "t" as the token, as ShareServerClient.connectQr does.
        JSONObject reply = MainScreen.connectQr(url, code.getInt("t"), peer);
        assertEquals(0, reply.getInt("code"));
        // The device that answers has the id the code carries in "did".
        assertEquals(code.getString("did"), reply.getString("deviceId"));

        StandIn.awaitTrue("the chat with the peer opens", () -> screen.topPage() instanceof SendFileFragment);
        DeviceInfo paired = screen.controller.findDevice(peer.deviceId, peer.uid);
        assertTrue(paired.connected);
    }

    /** The code is marked unavailable while off the network and available again once back on Wi-Fi. */
    @Test
    public void codeIsUnavailableOffTheNetworkAndAvailableAgainOnWifi() throws Exception {
        screen.controller.showHelp();
        StandIn.idle();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The Wi-Fi network info is kept so it can be restored for the second half of the test.
        NetworkInfo wifi = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // idle lets the connectivity broadcast be handled before the flag is read.
        StandIn.idle();
        assertTrue(screen.controller.getChatManager().unavailable.get());

        shadowOf(cm).setActiveNetworkInfo(wifi);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        StandIn.idle();
        assertFalse(screen.controller.getChatManager().unavailable.get());
    }

    private static String decode(Bitmap bitmap) throws Exception {
        // Copies the ARGB pixels row by row, with a stride of the width, wraps them as a luminance
        // source, binarizes them and decodes; a bitmap with no readable code makes ZXing throw and
        // fails the test.
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels))))
                .getText();
    }
}
