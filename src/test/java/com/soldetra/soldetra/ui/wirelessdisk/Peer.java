package com.soldetra.soldetra.ui.wirelessdisk;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.rules.ExternalResource;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Another phone running the app, on loopback (also a test rule that starts and stops it). The app's own server can't play it in the same
 * process (RequestRouter serves one HttpServerService held in a static field), so this small JDK
 * server answers the /msg routes the app calls the way the app's RequestRouter answers them, and
 * keeps every request it got.
 */
public class Peer extends ExternalResource implements HttpHandler {
    public final String deviceId;
    public final long uid;
    public final String name;
    public final String pin;
    public final List<Request> requests = new CopyOnWriteArrayList<>();
    private final List<String> offered = new CopyOnWriteArrayList<>();
    private HttpServer server;

    public static final class Request {
        public final String path;
        public final String toDeviceId;
        public final byte[] body;

        Request(String path, String toDeviceId, byte[] body) {
            this.path = path;
            this.toDeviceId = toDeviceId;
            this.body = body;
        }

        public String text() {
            return new String(body, StandardCharsets.UTF_8);
        }

        public JSONObject json() throws Exception {
            return new JSONObject(text());
        }
    }

    public Peer(String deviceId, long uid, String name, String pin) {
        this.deviceId = deviceId;
        this.uid = uid;
        this.name = name;
        this.pin = pin;
    }

    public Peer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this);
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    protected void before() throws IOException {
        start();
    }

    @Override
    protected void after() {
        stop();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The requests made to one route, in order. */
    public List<Request> on(String path) {
        List<Request> list = new CopyOnWriteArrayList<>();
        for (Request request : requests) {
            if (request.path.equals(path)) {
                list.add(request);
            }
        }
        return list;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        byte[] body = exchange.getRequestBody().readAllBytes();
        String path = exchange.getRequestURI().getPath();
        requests.add(new Request(path, exchange.getRequestHeaders().getFirst("toDeviceId"), body));
        JSONObject reply = new JSONObject();
        try {
            if (path.equals("/msg/connectQr")) {
                // RequestRouter.connectDevice: every field is required, and the token is the PIN.
                JSONObject content = new JSONObject(new String(body, StandardCharsets.UTF_8));
                String token = content.getString("token");
                content.getLong("u9uid");
                content.getString("userName");
                content.getString("deviceId");
                content.getInt("deviceType");
                content.getString("deviceName");
                content.getString("ip");
                content.getString("port");
                reply.put("code", pin.equals(token) ? 0 : 1);
                reply.put("u9uid", uid);
                reply.put("userName", "Peer");
                reply.put("deviceId", deviceId);
                reply.put("deviceType", 2);
                reply.put("deviceName", name);
                reply.put("appVersion", 2);
            } else if (path.equals("/msg/checksum")) {
                // RequestRouter.queryFileStatus: 300 for a file never offered, else what was read.
                String fid = new JSONObject(new String(body, StandardCharsets.UTF_8)).optString("fid");
                reply.put("code", offered.contains(fid) ? 0 : 300);
                reply.put("haveRead", 0);
            } else if (path.equals("/msg/sendFileMsg")) {
                JSONObject offer = new JSONObject(new String(body, StandardCharsets.UTF_8));
                offered.add(offer.getString("fid"));
                reply.put("code", 0);
                reply.put("msgId", offer.getString("msgId"));
            } else {
                reply.put("code", 0);
            }
        } catch (Exception e) {
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
            return;
        }
        byte[] out = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }
}
