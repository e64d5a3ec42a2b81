package com.soldetra.soldetra.ui.account;

import com.soldetra.soldetra.core.ServerUrls;
import com.soldetra.soldetra.server.StandIn;
import com.soldetra.soldetra.user.UserManager;
import com.soldetra.soldetra.utils.CryptoUtils;
import com.soldetra.standin.VendorServer;

import org.json.JSONObject;

import java.io.IOException;
import java.util.Random;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * A second client of the stand-in server, with its own session (not the app's cookies): it makes
 * accounts for a test to start from and asks the server what it holds after a screen has acted.
 */
public final class StandInUser {

    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private StandInUser() {
    }

    public static String newPhone() {
        return "139" + String.format("%08d", new Random().nextInt(100000000));
    }

    /** Registers phone/password as the app would (SMS code first) and returns the account's id. */
    public static int create(VendorServer server, String phone, String password) throws Exception {
        post(null, "sms", new JSONObject().put("cmd", "request").put("mobile", phone));
        Response check = call(null, "sms", new JSONObject().put("cmd", "check").put("mobile", phone)
                .put("code", server.issuedCode(phone)));
        String cookie = check.header("Set-Cookie").split(";")[0];
        check.close();
        JSONObject answer = post(cookie, "user", new JSONObject().put("cmd", "REGISTER").put("phone", phone)
                .put("password", CryptoUtils.sha256Hex(password)).put("nick", phone));
        if (answer.getInt("result") != 0) {
            throw new AssertionError("stand-in refused the account: " + answer);
        }
        return answer.getInt("id");
    }

    /** Signs the app in (as the login page does) with a new account at the stand-in; its phone. */
    public static String signInApp(VendorServer server, String password) throws Exception {
        String phone = newPhone();
        create(server, phone, password);
        UserManager user = UserManager.getInstance();
        user.setPhone(phone);
        user.setPassword(password);
        BlockingQueue<Integer> answers = new LinkedBlockingQueue<>();
        user.login(answers::add);
        if (StandIn.await(answers) != 0) {
            throw new AssertionError("the app could not sign in");
        }
        return phone;
    }

    /** The stand-in's answer to a login with this phone and password (result, id, nick...). */
    public static JSONObject login(String phone, String password) throws Exception {
        return post(null, "user", new JSONObject().put("cmd", "LOGIN").put("phone", phone)
                .put("password", CryptoUtils.sha256Hex(password)));
    }

    private static JSONObject post(String cookie, String path, JSONObject body) throws Exception {
        try (Response response = call(cookie, path, body)) {
            return new JSONObject(response.body().string());
        }
    }

    private static Response call(String cookie, String path, JSONObject body) throws IOException {
        Request.Builder request = new Request.Builder().url(ServerUrls.SERVER + path)
                .post(RequestBody.create(JSON, body.toString()));
        if (cookie != null) {
            request.header("Cookie", cookie);
        }
        return CLIENT.newCall(request.build()).execute();
    }
}
