package com.soldetra.soldetra.ui.more;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.soldetra.soldetra.R;
import com.soldetra.soldetra.server.StandIn;
import com.soldetra.soldetra.sharefiles.httpserver.HttpServerService;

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

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
        Intent intent = new Intent(app, HttpServerService.class);
        ServiceController<HttpServerService> server = Robolectric.buildService(HttpServerService.class, intent)
                .create().startCommand(0, 1);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, HttpServerService.class), server.get().onBind(intent));
        get(() -> "http://127.0.0.1:" + server.get().getPort() + "/loadTitle");

        QuickShareApkActivity activity = Robolectric.buildActivity(QuickShareApkActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Wi-Fi name: Share-U9",
                ((TextView) activity.findViewById(R.id.tv_share_net_ssid)).getText().toString());
        assertEquals("Password: 12345678",
                ((TextView) activity.findViewById(R.id.tv_share_net_password)).getText().toString());

        activity.findViewById(R.id.tv_next).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ImageView qr = activity.findViewById(R.id.iv_qr_code);
        String address = decode(((BitmapDrawable) qr.getDrawable()).getBitmap());
        String prefix = "http://192.168.43.1:" + server.get().getPort() + "/index.html?u9disk=";
        assertTrue(address, address.startsWith(prefix));

        // Whoever opens that address gets the page that offers the app, not the disk.
        String page = get(() -> "http://127.0.0.1:" + server.get().getPort() + address.substring(address.indexOf("/index.html")));
        assertTrue(page, page.contains("/u9disk.apk"));
        server.destroy();
    }

    @Test
    public void withoutTheHotspotApiTheScreenSaysSo() {
        QuickShareApkActivity activity = Robolectric.buildActivity(QuickShareApkActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertTrue(texts(ShadowToast.getLatestToast().getView()).contains(
                activity.getString(R.string.msg_connect_network_open_self_ap_failed)));
    }

    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    private static String decode(Bitmap bitmap) throws Exception {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels))),
                Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
    }

    /** A GET once the server listens (it binds on its own thread, on the port it then reports). */
    private static String get(Supplier<String> url) throws Exception {
        long end = System.currentTimeMillis() + StandIn.TIMEOUT_MS;
        while (true) {
            try {
                HttpURLConnection c = (HttpURLConnection) new URL(url.get()).openConnection();
                c.setConnectTimeout(2000);
                c.setReadTimeout(5000);
                try (InputStream in = c.getInputStream()) {
                    return new String(in.readAllBytes(), StandardCharsets.UTF_8);
                }
            } catch (java.net.ConnectException e) {
                if (System.currentTimeMillis() > end) {
                    throw e;
                }
                Thread.sleep(50);
            }
        }
    }
}
