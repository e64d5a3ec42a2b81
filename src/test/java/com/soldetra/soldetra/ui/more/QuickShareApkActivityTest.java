package com.soldetra.soldetra.ui.more;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.soldetra.soldetra.R;
import com.soldetra.soldetra.sharefiles.httpserver.HttpServerService;
import com.soldetra.soldetra.ui.wirelessdisk.MainScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiManager;

import java.util.Collections;

import static com.soldetra.soldetra.server.StandIn.idle;
import static com.soldetra.soldetra.ui.account.Screens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Quick share of the app: the screen shows the hotspot's name and password and a QR code of the
 * address where the phone's server offers the APK. On a phone without the hidden hotspot API (as
 * here) the screen says it could not turn the hotspot on.
 */
@RunWith(RobolectricTestRunner.class)
public class QuickShareApkActivityTest {

    /** A phone whose hotspot is already on: the one hotspot call the screen then makes answers yes. */
    @Implements(WifiManager.class)
    public static class ShadowWifiManagerHotspotOn extends ShadowWifiManager {
        @Implementation
        protected boolean isWifiApEnabled() {
            return true;
        }
    }

    @Test
    @Config(shadows = ShadowWifiManagerHotspotOn.class)
    public void showsSsidPasswordAndTheQrCodeOfTheAddress() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        WifiConfiguration hotspot = new WifiConfiguration();
        hotspot.SSID = "\"Share-U9\"";
        hotspot.preSharedKey = "12345678";
        ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiApConfiguration(hotspot);
        // The main screen has the server running; quick share binds to it.
        ServiceController<HttpServerService> server = MainScreen.serve(HttpServerService.class).startCommand(0, 1);
        MainScreen.awaitServing(server.get()::getPort);

        QuickShareApkActivity activity = Robolectric.buildActivity(QuickShareApkActivity.class).setup().get();
        idle();
        assertEquals("Wi-Fi name: Share-U9",
                ((TextView) activity.findViewById(R.id.tv_share_net_ssid)).getText().toString());
        assertEquals("Password: 12345678",
                ((TextView) activity.findViewById(R.id.tv_share_net_password)).getText().toString());

        activity.findViewById(R.id.tv_next).performClick();
        idle();
        ImageView qr = activity.findViewById(R.id.iv_qr_code);
        String address = decode(((BitmapDrawable) qr.getDrawable()).getBitmap());
        String prefix = "http://192.168.43.1:" + server.get().getPort() + "/index.html?u9disk=";
        assertTrue(address, address.startsWith(prefix));

        // Whoever opens that address gets the page that offers the app, not the disk.
        String page = MainScreen.send("GET", "http://127.0.0.1:" + server.get().getPort()
                + address.substring(address.indexOf("/index.html")), null, null).text();
        assertTrue(page, page.contains("/u9disk.apk"));
        server.destroy();
    }

    @Test
    public void withoutTheHotspotApiTheScreenSaysSo() {
        QuickShareApkActivity activity = Robolectric.buildActivity(QuickShareApkActivity.class).setup().get();
        idle();
        assertTrue(activity.isFinishing());
        assertTrue(texts(ShadowToast.getLatestToast().getView()).contains(
                activity.getString(R.string.msg_connect_network_open_self_ap_failed)));
    }

    private static String decode(Bitmap bitmap) throws Exception {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels))),
                Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
    }
}
