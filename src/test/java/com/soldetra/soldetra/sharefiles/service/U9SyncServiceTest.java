/*
 * Runs a sign-up and a status report for two devices of one user against a local server started by
 * StandIn, with Robolectric supplying the Android context. The server is shared by the class: it
 * starts once before the test and stops after it. The test signs up a fresh user through SmsApi
 * and UserManager. It then plays the second device directly over HTTP with peer(), carrying that
 * device's session cookie from one Answer into the next call. The phone's side goes through
 * U9SyncService, whose registered SyncResultReceiver passes successful device lists into a
 * blocking queue that the test waits on. The peer must report before the phone so that the phone's
 * report can list it, and it reports again afterwards to see the phone.
 */
package com.soldetra.soldetra.sharefiles.service;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.soldetra.soldetra.core.ServerUrls;
import com.soldetra.soldetra.server.SmsApi;
import com.soldetra.soldetra.server.StandIn;
import com.soldetra.soldetra.sharefiles.comm.DeviceInfo;
import com.soldetra.soldetra.user.UserManager;
import com.soldetra.soldetra.utils.CryptoUtils;
import com.soldetra.soldetra.wifi.WifiHelper;
import com.soldetra.standin.VendorServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Random;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Two devices of one signed-in user report their status to the stand-in: this phone through
 * U9SyncService's report, the other one as a peer over HTTP on loopback; each gets the other back.
 */
@RunWith(RobolectricTestRunner.class)
public class U9SyncServiceTest {

    /**
     * Shared by the whole class: startServer assigns it and signUp reads back the SMS code it
     * issued.
     */
    private static VendorServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // A new temporary directory on each run is passed as the second argument, with null as the
        // first.
        server = StandIn.start(null, Files.createTempDirectory("standin-report").toFile());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void reportBringsBackTheOtherDeviceOfTheSameUser() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // A random number zero-padded to eight digits by %08d (42 becomes 00000042) gives an
        // eleven-character phone number that is unlikely to be registered already on the shared
        // server.
        String phone = "137" + String.format("%08d", new Random().nextInt(100000000));
        signUp(context, phone, "pass-1");

        // The other device of the same user signs in and reports first.
        String cookie = peer("user", new JSONObject().put("cmd", "LOGIN").put("phone", phone)
                .put("password", CryptoUtils.sha256Hex("pass-1")), null).cookie;
        // peer() falls back to the cookie passed in, null here, when the reply sets none, so null
        // means the login opened no session.
        assertNotNull(cookie);
        JSONObject peerReport = new JSONObject().put("cmd", "REPORT_NETWORK_INFO").put("device", "PEER-DEVICE-1")
                .put("status", 1).put("ip", "127.0.0.1").put("port", "5678").put("deviceName", "Peer phone")
                .put("deviceType", DeviceInfo.TYPE_PHONE).put("version", 2);
        // No other device of this user has reported yet, so the first report's devices list is
        // empty.
        assertEquals(0, peer("report", peerReport, cookie).json.getJSONArray("devices").length());

        // This phone, on Wi-Fi, reports through the service.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                        true, NetworkInfo.State.CONNECTED));
        // The receiver may be called off the test thread, so a blocking queue hands the list over
        // and StandIn.await takes it.
        BlockingQueue<ArrayList<DeviceInfo>> results = new LinkedBlockingQueue<>();
        U9SyncService.SyncResultReceiver receiver = new U9SyncService.SyncResultReceiver() {
            @Override
            public void onResult(boolean success, ArrayList<DeviceInfo> devices) {
                // Failed results are not queued, so only a successful sync can end the wait below.
                if (success) {
                    results.add(devices);
                }
            }
        };
        // The receiver is registered before the service is created and triggered, so the triggered
        // check has someone to deliver to.
        U9SyncService.register(context, receiver);
        // buildService().create() creates the service without starting it; the binder from onBind
        // exposes triggerCheck, which starts the report that ends in onResult.
        U9SyncService service = Robolectric.buildService(U9SyncService.class).create().get();
        ((U9SyncService.SyncBinder) service.onBind(new Intent(context, U9SyncService.class))).triggerCheck();

        ArrayList<DeviceInfo> others = StandIn.await(results);
        // Only the peer comes back, so the phone's own device is not part of its list.
        assertEquals(1, others.size());
        assertEquals("PEER-DEVICE-1", others.get(0).deviceId.toString());
        assertEquals("Peer phone", others.get(0).deviceName);
        assertEquals("127.0.0.1", others.get(0).ip);

        // And the peer's next report brings this phone back.
        JSONArray seen = peer("report", peerReport.put("status", 3), cookie).json.getJSONArray("devices");
        assertEquals(1, seen.length());
        // The phone is listed under its MAC address from WifiHelper as its device id, which is why
        // signUp requires that address to be non-empty.
        assertEquals(WifiHelper.getInstance(context).getMacAddress(), seen.getJSONObject(0).getString("device"));
        U9SyncService.unregister(context, receiver);
    }

    /** LoginRegisterFragment's steps: an SMS code, its check, then register (which signs in). */
    private static void signUp(Context context, String phone, String password) throws Exception {
        // One queue serves all three steps: each callback adds one result code and each await
        // takes one, so codes from different steps never mix.
        BlockingQueue<Integer> codes = new LinkedBlockingQueue<>();
        SmsApi.sendSmsCode(phone, codes::add);
        assertEquals(0, (int) StandIn.await(codes));
        // The code to check is read back from the server, which kept the code it issued for this
        // phone.
        SmsApi.verifySmsCode(phone, server.issuedCode(phone), codes::add);
        assertEquals(0, (int) StandIn.await(codes));
        UserManager user = UserManager.getInstanceWithContext(context);
        user.setPhone(phone);
        user.setNick(phone);
        user.setPassword(password);
        // register also signs in, which isOnline confirms below.
        user.register(codes::add);
        assertEquals(0, (int) StandIn.await(codes));
        assertTrue(user.isOnline());
        assertFalse(WifiHelper.getInstance(context).getMacAddress().isEmpty());
    }

    /**
     * One reply: its parsed JSON body and the cookie to send with the next call.
     */
    private static final class Answer {
        JSONObject json;
        String cookie;
    }

    /**
     * The other device: a JSON POST to the stand-in with its own session cookie (java.net.http
     * keeps no cookies, so the app's cookie store is left alone).
     */
    private static Answer peer(String path, JSONObject body, String cookie) throws Exception {
        // The path is appended directly to ServerUrls.SERVER, as in "user" or "report".
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(ServerUrls.SERVER + path))
                .header("Content-Type", "application/json; charset=utf-8")
                .POST(HttpRequest.BodyPublishers.ofString(body.toString()));
        if (cookie != null) {
            request.header("Cookie", cookie);
        }
        // A new client per call, so the only session state between requests is the cookie passed
        // in.
        HttpResponse<String> response = HttpClient.newHttpClient().send(request.build(),
                HttpResponse.BodyHandlers.ofString());
        Answer answer = new Answer();
        answer.json = new JSONObject(response.body());
        // Keeps only the name=value part before the first ';' and drops attributes such as Path;
        // with no Set-Cookie in the reply, the cookie passed in is kept so the session carries on.
        answer.cookie = response.headers().firstValue("Set-Cookie").map(v -> v.split(";")[0]).orElse(cookie);
        return answer;
    }
}
