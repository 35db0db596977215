package platform;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.zip.GZIPOutputStream;

import javax.imageio.ImageIO;

/**
 * Stand-in for the tracking platform (a server that commands devices; not rebuilt). It listens on
 * 127.0.0.1, answers GET /getapp.aspx with its service URL, and every POST .../Method as the app
 * sends it: a form-urlencoded body in, the payload wrapped in an XML string element out. Any other
 * GET is a map tile request, answered with a drawn tile for its x, y and zoom. Its data
 * is seeded from platform-data.json and kept in memory. An unknown method gets HTTP 500, as an
 * ASMX service answers.
 */
public class TrackingPlatform {
    interface Method {
        Object answer(Map<String, String> params) throws JSONException;
    }

    private final HttpServer server;
    private final Map<String, Method> methods = new HashMap<String, Method>();
    private final Map<String, JSONObject> sessions = new HashMap<String, JSONObject>();
    final JSONObject data;

    public TrackingPlatform(int port) throws IOException, JSONException {
        InputStream seed = TrackingPlatform.class.getResourceAsStream("platform-data.json");
        data = new JSONObject(new String(readAll(seed), StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        methods.put("Login", this::login);
        methods.put("GetDeviceList", this::deviceList);
    }

    public TrackingPlatform start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String getServiceUrl() {
        return "http://127.0.0.1:" + getPort() + "/openapiv3.asmx";
    }

    /** Makes the fixed URLs the app names (app list, update check, payment) reach this server. */
    public void routeFixedUrls() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(getPort()));
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String method = path.substring(path.lastIndexOf('/') + 1);
        try {
            if (method.equalsIgnoreCase("getapp.aspx")) {
                send(exchange, 200, (getServiceUrl() + "\r\n").getBytes(StandardCharsets.UTF_8));
                return;
            }
            if ("GET".equals(exchange.getRequestMethod())) {
                exchange.getResponseHeaders().set("Content-Type", "image/png");
                send(exchange, 200, tile(parseForm(String.valueOf(exchange.getRequestURI().getRawQuery()))));
                return;
            }
            Method handler = methods.get(method);
            if (handler == null) {
                send(exchange, 500, ("Unknown web method " + method).getBytes(StandardCharsets.UTF_8));
                return;
            }
            Map<String, String> params = parseForm(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
            String payload;
            synchronized (this) {
                payload = String.valueOf(handler.answer(params));
            }
            byte[] body = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><string xmlns=\"http://tempuri.org/\">"
                    + escape(payload) + "</string>").getBytes(StandardCharsets.UTF_8);
            String encoding = exchange.getRequestHeaders().getFirst("Accept-Encoding");
            if (encoding != null && encoding.contains("gzip")) {
                ByteArrayOutputStream zipped = new ByteArrayOutputStream();
                GZIPOutputStream gzip = new GZIPOutputStream(zipped);
                gzip.write(body);
                gzip.close();
                body = zipped.toByteArray();
                exchange.getResponseHeaders().set("Content-Encoding", "gzip");
            }
            exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
            send(exchange, 200, body);
        } catch (Exception e) {
            send(exchange, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** A map tile for the x, y and zoom asked (Google or Tianditu names): a shade per zoom, with a border. */
    private static byte[] tile(Map<String, String> q) throws IOException {
        int x = Integer.parseInt(q.getOrDefault("x", q.getOrDefault("TILECOL", "0")));
        int y = Integer.parseInt(q.getOrDefault("y", q.getOrDefault("TILEROW", "0")));
        int z = Integer.parseInt(q.getOrDefault("z", q.getOrDefault("TILEMATRIX", "0")));
        BufferedImage image = new BufferedImage(256, 256, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(200 - z * 5, 220 - (x + y) % 2 * 20, 200));
        g.fillRect(0, 0, 256, 256);
        g.setColor(Color.GRAY);
        g.drawRect(0, 0, 255, 255);
        g.drawString(z + "/" + x + "/" + y, 8, 20);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0;)
            out.write(buffer, 0, n);
        in.close();
        return out.toByteArray();
    }

    static Map<String, String> parseForm(String body) {
        Map<String, String> params = new HashMap<String, String>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return params;
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    static JSONObject state(int state) throws JSONException {
        return new JSONObject().put("state", state);
    }

    static JSONObject find(JSONArray rows, String key, Object value) throws JSONException {
        for (int i = 0; i < rows.length(); i++)
            if (String.valueOf(rows.getJSONObject(i).get(key)).equals(String.valueOf(value)))
                return rows.getJSONObject(i);
        return null;
    }

    private String newSession(JSONObject account) {
        String key = UUID.randomUUID().toString();
        sessions.put(key, account);
        return key;
    }

    private Object login(Map<String, String> p) throws JSONException {
        boolean byDevice = "1".equals(p.get("LoginType"));
        JSONObject account = find(data.getJSONArray(byDevice ? "devices" : "users"), byDevice ? "sno" : "loginName", p.get("Name"));
        if (account == null || !account.getString("pass").equals(p.get("Pass")))
            return state(1002);
        JSONObject user = byDevice ? find(data.getJSONArray("users"), "id", account.getInt("userId")) : account;
        JSONObject info = new JSONObject().put("warnStr", user.getString("warnStr")).put("timeZone", user.getString("timeZone"))
                .put("key2018", newSession(account)).put("new201710", user.getInt("new201710"))
                .put("new201803", user.getInt("new201803")).put("isPay", user.getString("isPay"))
                .put("isPay2", user.getString("isPay2")).put("showAd", user.getString("showAd"))
                .put("gaPhone", user.getString("gaPhone"));
        if (!byDevice)
            return state(0).put("userInfo", info.put("userID", account.getInt("id")));
        for (String key : new String[] { "deviceName", "sendCommand", "isXm", "voice", "IsVIP", "VIPAddress", "VIPUpload", "model" })
            info.put(key, account.get(key.equals("deviceName") ? "name" : key));
        return state(0).put("deviceInfo", info.put("deviceID", account.getInt("id")));
    }

    private Object deviceList(Map<String, String> p) throws JSONException {
        JSONArray all = data.getJSONArray("devices"), arr = new JSONArray();
        for (int i = 0; i < all.length(); i++)
            if (String.valueOf(all.getJSONObject(i).getInt("userId")).equals(p.get("ID"))) {
                JSONObject device = new JSONObject(all.getJSONObject(i).toString());
                device.remove("pass");
                arr.put(device);
            }
        return arr.length() == 0 ? state(2002) : state(0).put("arr", arr);
    }

    /** Starts the stand-in on the given port (0 picks a free one) and prints its address. */
    public static void main(String[] args) throws Exception {
        TrackingPlatform platform = new TrackingPlatform(args.length > 0 ? Integer.parseInt(args[0]) : 0).start();
        System.out.println("Tracking platform stand-in on 127.0.0.1:" + platform.getPort());
    }
}
