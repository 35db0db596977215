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
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.zip.GZIPOutputStream;

import javax.imageio.ImageIO;

import app.coord.CoordTransform;

/**
 * Stand-in for the tracking platform (a server that commands devices; not rebuilt). It listens on
 * 127.0.0.1, answers GET /getapp.aspx with its service URL, and every POST .../Method as the app
 * sends it: a form-urlencoded body in, the payload wrapped in an XML string element out. GET
 * .../Voice/<file> serves a voice clip; any other GET is a map tile request, answered with a drawn
 * tile for its x, y and zoom. Its data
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
    /** The platform's store, seeded from platform-data.json; tests may read and change it. */
    public final JSONObject data;

    public TrackingPlatform(int port) throws IOException, JSONException {
        InputStream seed = TrackingPlatform.class.getResourceAsStream("platform-data.json");
        data = new JSONObject(new String(readAll(seed), StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        methods.put("Login", this::login);
        methods.put("GetAppUrl", p -> state(0).put("arr", new JSONArray().put(new JSONObject().put("url", "127.0.0.1:" + getPort()))));
        methods.put("ValidAppLogin", p -> getServiceUrl().equals(p.get("URL")) ? 1 : 0);
        methods.put("GetAppInfo", this::appInfo);
        methods.put("ExitAndroid", p -> 1);
        methods.put("GetDeviceList", this::deviceList);
        methods.put("GetDeviceStatus", this::deviceStatus);
        methods.put("GetUserInfo", this::userInfo);
        methods.put("UpdateUserPass", p -> changePassword(p, "users", "UserID"));
        methods.put("UpdateDevicePass", p -> changePassword(p, "devices", "DeviceID"));
        methods.put("UpdateGAPhoneCheck", this::sendPhoneCode);
        methods.put("UpdateGAPhone", this::bindPhone);
        methods.put("GetWarnList", this::warnList);
        methods.put("ClearExceptionMessageByID", this::clearWarn);
        methods.put("SetWarn", this::setWarn);
        methods.put("GetUserDevices", this::userTree);
        methods.put("GetDeviceDetail", this::deviceDetail);
        methods.put("UpdateDevice", this::updateDevice);
        methods.put("UpdateDevice2", this::updateDevice);
        methods.put("GetMonitorByUserID", this::monitor);
        methods.put("GetTracking", this::tracking);
        methods.put("GetAddressByLatlng", p -> address(p, false));
        methods.put("GetVIPAddressByLatlng", p -> address(p, true));
        methods.put("GetDevicesHistory", this::history);
        methods.put("GetGeofence", this::geofences);
        methods.put("SaveGeofence", this::saveGeofence);
        methods.put("DelGeofence", this::deleteGeofence);
        methods.put("SendCommandByAPP", this::sendCommand);
        methods.put("GetResponse", this::commandResponse);
        methods.put("GetDeviceSetInfo", this::deviceSettings);
        methods.put("GetCommandList", this::commandList);
        methods.put("GetVoiceList", p -> voices(p, false));
        methods.put("GetVoiceNew", p -> voices(p, true));
        methods.put("DelDeviceVoice", this::deleteVoice);
        methods.put("GetReport", this::mileageReport);
        methods.put("GetStopReport", this::stopReport);
        methods.put("GetVIPInfo", this::vipInfo);
        methods.put("UpdateVIPPhone", this::updateVipPhone);
        methods.put("UpdateVIPInfo", this::updateVipInfo);
        methods.put("WxPay2New", p -> order(p, true));
        methods.put("AliPay2New", p -> order(p, false));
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
            if ("GET".equals(exchange.getRequestMethod()) && path.contains("/Voice/")) {
                exchange.getResponseHeaders().set("Content-Type", "audio/wav");
                send(exchange, 200, clip(method));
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
        // Draws a flat square labelled z/x/y instead of map imagery; the green channel drops by 20
        // on tiles where x+y is odd, so neighbouring tiles differ, and the red channel drops by 5
        // for each zoom level.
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
        JSONObject account = find(data.getJSONArray(byDevice ? "devices" : "users"), byDevice ? "sn" : "loginName", p.get("Name"));
        if (account == null || !account.getString("pass").equals(p.get("Pass")))
            return state(1002);
        if (account.has("locked"))
            return state(3004).put("str", account.getString("locked"));
        JSONObject user = byDevice ? user(account.getInt("userId")) : account;
        JSONObject info = new JSONObject().put("warnStr", user.getString("warnStr")).put("timeZone", user.getString("timeZone"))
                .put("key2018", newSession(account)).put("new201710", user.getInt("new201710"))
                .put("new201803", user.getInt("new201803")).put("isPay", user.getString("isPay"))
                .put("isPay2", user.getString("isPay2")).put("showAd", user.getString("showAd"))
                .put("gaPhone", account.getString("gaPhone"));
        if (!byDevice)
            return state(0).put("userInfo", info.put("userID", account.getInt("id")));
        for (String key : new String[] { "sendCommand", "isXm", "voice", "IsVIP", "VIPAddress", "VIPUpload", "model" })
            info.put(key, account.get(key));
        info.put("deviceName", account.getString("name"));
        return state(0).put("deviceInfo", info.put("deviceID", account.getInt("id")));
    }

    /** The account the request's Key was handed to at login, or null. */
    private JSONObject session(Map<String, String> p) {
        return sessions.get(p.get("Key"));
    }

    public JSONObject device(Object id) throws JSONException {
        return find(data.getJSONArray("devices"), "id", id);
    }

    private JSONObject user(Object id) throws JSONException {
        return find(data.getJSONArray("users"), "id", id);
    }

    static String time(long minutesAgo, Map<String, String> p) {
        ZoneId zone = "China Standard Time".equals(p.get("TimeZones")) || p.get("TimeZones") == null ? ZoneId.of("Asia/Shanghai") : ZoneId.of("UTC");
        return LocalDateTime.now(zone).minusMinutes(minutesAgo).format(DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm:ss"));
    }

    /** "1" moving, "2" stationary (reported within ten minutes), "3" offline, "4" service expired. */
    private static String status(JSONObject device) throws JSONException {
        if (device.getString("hireExpireTime").compareTo(LocalDateTime.now().toLocalDate().toString()) < 0)
            return "4";
        JSONArray track = device.getJSONArray("track");
        if (track.length() == 0)
            return "0";
        JSONObject last = track.getJSONObject(track.length() - 1);
        if (last.getLong("minutesAgo") > 10)
            return "3-" + last.getLong("minutesAgo") / 60 + "h";
        return last.getDouble("speed") > 0 ? "1" : "2";
    }

    private Object appInfo(Map<String, String> p) throws JSONException {
        JSONObject app = data.getJSONObject("app");
        if (p.getOrDefault("AppVersion", "").compareTo(app.getString("version")) < 0)
            return state(1).put("Msg", app.getString("msg")).put("IsCancel", app.getInt("isCancel")).put("URL", app.getString("url"));
        if (app.has("ad"))
            return new JSONObject(app.getJSONObject("ad").toString()).put("state", 2);
        return state(0);
    }

    private Object deviceStatus(Map<String, String> p) throws JSONException {
        JSONObject device = device(p.get("DeviceID"));
        if (session(p) == null)
            return state(3001);
        if (device == null)
            return state(2002);
        JSONObject reply = state(0).put("status", status(device)).put("warnTxt", "").put("warnTime", "");
        JSONArray alarms = data.getJSONArray("alarms");
        for (int i = 0; i < alarms.length(); i++)
            if (alarms.getJSONObject(i).getInt("deviceId") == device.getInt("id"))
                reply.put("warnTxt", alarms.getJSONObject(i).getString("warn"))
                        .put("warnTime", time(alarms.getJSONObject(i).getLong("minutesAgo"), p));
        return reply;
    }

    private Object userInfo(Map<String, String> p) throws JSONException {
        JSONObject user = user(p.get("UserID"));
        if (session(p) == null)
            return state(3001);
        if (user == null)
            return state(2002);
        JSONObject reply = state(0);
        for (String key : new String[] { "name", "loginName", "contact", "phone", "email", "address", "gaPhone" })
            reply.put(key, user.get(key));
        return reply;
    }

    private Object changePassword(Map<String, String> p, String table, String idKey) throws JSONException {
        if (session(p) == null)
            return 3001;
        JSONObject account = find(data.getJSONArray(table), "id", p.get(idKey));
        if (account == null || !account.getString("pass").equals(p.get("OldPass")) || p.getOrDefault("NewPass", "").isEmpty())
            return 0;
        account.put("pass", p.get("NewPass"));
        // Keys handed out before the change stop working, as the app's silent re-login expects.
        sessions.values().removeIf(held -> held == account);
        return 1;
    }

    private JSONObject account(Map<String, String> p) throws JSONException {
        return "1".equals(p.get("TypeID")) ? device(p.get("ID")) : user(p.get("ID"));
    }

    private Object sendPhoneCode(Map<String, String> p) throws JSONException {
        if (session(p) == null)
            return state(3001);
        String phone = p.getOrDefault("PhoneNumber", "");
        if (!phone.matches("1\\d{10}"))
            return state(-1);
        if (account(p) == null)
            return state(0);
        JSONObject codes = data.has("smsCodes") ? data.getJSONObject("smsCodes") : new JSONObject();
        // The six-digit code is only stored in smsCodes, where a test can read it; no message is
        // sent to the phone.
        data.put("smsCodes", codes.put(phone, String.format("%06d", new Random().nextInt(1000000))));
        return state(1);
    }

    private Object bindPhone(Map<String, String> p) throws JSONException {
        if (session(p) == null)
            return state(3001);
        String phone = p.getOrDefault("PhoneNumber", ""), code = p.getOrDefault("checkNumber", "");
        if (!phone.matches("1\\d{10}") || !code.matches("\\d{6}"))
            return state(-1);
        JSONObject codes = data.optJSONObject("smsCodes");
        if (codes == null || !code.equals(codes.optString(phone)))
            return state(-4);
        JSONObject account = account(p);
        if (account == null)
            return state(0);
        codes.remove(phone);
        account.put("gaPhone", phone);
        return state(1);
    }

    /** The devices a user sees: their own and those of every account below them. */
    private List<JSONObject> devicesOf(int userId) throws JSONException {
        List<JSONObject> found = new ArrayList<JSONObject>();
        JSONArray devices = data.getJSONArray("devices"), users = data.getJSONArray("users");
        for (int i = 0; i < devices.length(); i++)
            if (devices.getJSONObject(i).getInt("userId") == userId)
                found.add(devices.getJSONObject(i));
        for (int i = 0; i < users.length(); i++)
            if (users.getJSONObject(i).getInt("parentId") == userId)
                found.addAll(devicesOf(users.getJSONObject(i).getInt("id")));
        return found;
    }

    private Object warnList(Map<String, String> p) throws JSONException {
        if (session(p) == null)
            return state(3001);
        List<Integer> ids = new ArrayList<Integer>();
        if ("1".equals(p.get("TypeID")))
            ids.add(Integer.parseInt(p.get("ID")));
        else
            for (JSONObject device : devicesOf(Integer.parseInt(p.get("ID"))))
                ids.add(device.getInt("id"));
        List<JSONObject> rows = new ArrayList<JSONObject>();
        JSONArray alarms = data.getJSONArray("alarms");
        for (int i = alarms.length() - 1; i >= 0; i--) {
            JSONObject alarm = alarms.getJSONObject(i);
            if (ids.contains(alarm.getInt("deviceId")))
                rows.add(new JSONObject().put("id", alarm.getInt("id")).put("createDate", time(alarm.getLong("minutesAgo"), p))
                        .put("deviceDate", time(alarm.getLong("minutesAgo") + 1, p))
                        .put("name", device(alarm.getInt("deviceId")).getString("name")).put("warn", alarm.getString("warn")));
        }
        if (rows.isEmpty())
            return state(2002);
        return state(0).put("resSize", rows.size()).put("arr", page(rows, p));
    }

    /** The rows of the page asked for (PageNo from 1, PageCount rows a page). */
    private static JSONArray page(List<JSONObject> rows, Map<String, String> p) {
        int size = Integer.parseInt(p.getOrDefault("PageCount", "30")), page = Integer.parseInt(p.getOrDefault("PageNo", "1"));
        JSONArray arr = new JSONArray();
        for (int i = (page - 1) * size; i < Math.min(rows.size(), page * size); i++)
            arr.put(rows.get(i));
        return arr;
    }

    private Object clearWarn(Map<String, String> p) throws JSONException {
        if (session(p) == null)
            return state(3001);
        JSONArray alarms = data.getJSONArray("alarms");
        for (int i = 0; i < alarms.length(); i++)
            if (String.valueOf(alarms.getJSONObject(i).getInt("id")).equals(p.get("ExceptionID"))) {
                alarms.remove(i);
                return state(0);
            }
        return state(2002);
    }

    private Object setWarn(Map<String, String> p) throws JSONException {
        JSONObject account = account(p);
        if (session(p) == null)
            return state(3001);
        if (account == null)
            return state(2002);
        account.put("warnStr", p.get("WarnStr"));
        return state(0);
    }

    private Object userTree(Map<String, String> p) throws JSONException {
        JSONObject top = user(p.get("UserID"));
        if (session(p) == null)
            return state(3001);
        if (top == null)
            return state(2002);
        JSONArray list = new JSONArray().put(treeRow(top)), users = data.getJSONArray("users");
        for (int i = 0; i < users.length(); i++)
            if (users.getJSONObject(i).getInt("parentId") == top.getInt("id"))
                list.put(treeRow(users.getJSONObject(i)));
        return state(0).put("userState", 0).put("userList", list);
    }

    private static JSONObject treeRow(JSONObject user) throws JSONException {
        return new JSONObject().put("userID", user.getInt("id")).put("userName", user.getString("name"))
                .put("parentID", user.getInt("parentId")).put("loginName", user.getString("loginName"));
    }

    private Object deviceDetail(Map<String, String> p) throws JSONException {
        JSONObject device = device(p.get("DeviceID"));
        if (session(p) == null)
            return state(3001);
        if (device == null)
            return state(2002);
        JSONObject reply = state(0);
        for (String key : new String[] { "name", "sn", "hireExpireTime", "carNum", "type", "phone", "userName", "cellPhone", "desc", "gaPhone" })
            reply.put(key, device.get(key));
        return reply;
    }

    /** UpdateDevice and UpdateDevice2 (which also sends Desc): 2005 saved, 2003 the plate is taken. */
    private Object updateDevice(Map<String, String> p) throws JSONException {
        JSONObject device = device(p.get("DeviceID"));
        if (session(p) == null)
            return state(3001);
        if (device == null)
            return state(2002);
        String carNum = p.getOrDefault("CarNum", "");
        JSONArray devices = data.getJSONArray("devices");
        for (int i = 0; i < devices.length(); i++)
            if (!carNum.isEmpty() && devices.getJSONObject(i) != device && carNum.equals(devices.getJSONObject(i).getString("carNum")))
                return state(2003);
        device.put("name", p.get("DeviceName")).put("carNum", carNum).put("phone", p.get("PhoneNumbe"))
                .put("userName", p.get("CarUserName")).put("cellPhone", p.get("CellPhone"));
        if (p.containsKey("Desc"))
            device.put("desc", p.get("Desc"));
        return state(2005);
    }

    /** A WGS-84 point (lat, lng) in the datum the MapType names: BaiDu BD-09, Google GCJ-02, TDT WGS-84. */
    static double[] toMap(double lat, double lng, String mapType) {
        if ("TDT".equalsIgnoreCase(mapType))
            return new double[] { lat, lng };
        double[] point = CoordTransform.wgs84ToGcj02(lng, lat);
        if ("BaiDu".equalsIgnoreCase(mapType))
            point = CoordTransform.gcj02ToBd09(point[0], point[1]);
        return new double[] { point[1], point[0] };
    }

    /** A point sent in the MapType's datum, back to WGS-84 (lat, lng). */
    static double[] fromMap(double lat, double lng, String mapType) {
        if ("TDT".equalsIgnoreCase(mapType))
            return new double[] { lat, lng };
        double[] point = "BaiDu".equalsIgnoreCase(mapType) ? CoordTransform.bd09ToGcj02(lng, lat) : new double[] { lng, lat };
        point = CoordTransform.gcj02ToWgs84(point[0], point[1]);
        return new double[] { point[1], point[0] };
    }

    /** Minutes the device has stood still up to point i of its track, 0 when it moves there. */
    private static long parkedMinutes(JSONArray track, int i) throws JSONException {
        int first = i;
        while (first > 0 && track.getJSONObject(first - 1).getDouble("speed") == 0)
            first--;
        return track.getJSONObject(i).getDouble("speed") > 0 ? 0
                : track.getJSONObject(first).getLong("minutesAgo") - track.getJSONObject(i).getLong("minutesAgo");
    }

    /** One track point as the map screens read it (long or short key names). */
    private static JSONObject point(JSONArray track, int i, Map<String, String> p, boolean shortKeys) throws JSONException {
        JSONObject at = track.getJSONObject(i);
        double[] position = toMap(at.getDouble("lat"), at.getDouble("lng"), p.get("MapType"));
        boolean stopped = at.getDouble("speed") == 0;
        return new JSONObject().put(shortKeys ? "pt" : "positionTime", time(at.getLong("minutesAgo"), p))
                .put("lat", String.format(Locale.US, "%.6f", position[0])).put("lng", String.format(Locale.US, "%.6f", position[1]))
                .put(shortKeys ? "c" : "course", String.valueOf(at.getInt("course"))).put(shortKeys ? "s" : "speed", at.getDouble("speed"))
                .put(shortKeys ? "stop" : "isStop", stopped ? 1 : 0).put(shortKeys ? "g" : "isGPS", 1)
                .put("stm", String.valueOf(parkedMinutes(track, i)));
    }

    private Object monitor(Map<String, String> p) throws JSONException {
        if (session(p) == null)
            return state(3001);
        JSONArray devices = new JSONArray();
        for (JSONObject device : devicesOf(Integer.parseInt(p.get("UserID")))) {
            JSONArray track = device.getJSONArray("track");
            if (track.length() > 0)
                devices.put(point(track, track.length() - 1, p, false).put("id", device.getInt("id")).put("name", device.getString("name"))
                        .put("status", status(device)).put("isXm", device.getInt("isXm")).put("voice", device.getInt("voice")));
        }
        return state(0).put("devices", devices);
    }

    private Object tracking(Map<String, String> p) throws JSONException {
        JSONObject device = device(p.get("DeviceID"));
        if (session(p) == null)
            return state(3001);
        if (device == null || device.getJSONArray("track").length() == 0)
            return state(2002);
        JSONArray track = device.getJSONArray("track");
        return point(track, track.length() - 1, p, false).put("state", 0).put("status", status(device));
    }

    /** The nearest named place of the store and the distance to it; with detail, the point too. */
    private Object address(Map<String, String> p, boolean vip) throws JSONException {
        if (vip) {
            JSONObject device = device(p.get("DeviceID"));
            if (device == null || !"1".equals(device.getString("VIPAddress")))
                return "";
        }
        double[] at = fromMap(Double.parseDouble(p.get("Lat")), Double.parseDouble(p.get("Lng")), p.get("MapType"));
        JSONArray places = data.getJSONArray("places");
        JSONObject nearest = null;
        double best = Double.MAX_VALUE;
        for (int i = 0; i < places.length(); i++) {
            double d = geo.DistanceUtil.computeDistance(at[0], at[1], places.getJSONObject(i).getDouble("lat"), places.getJSONObject(i).getDouble("lng"));
            if (d < best) {
                best = d;
                nearest = places.getJSONObject(i);
            }
        }
        // Only the store's own places are known: with none, or the nearest more than 50 km away,
        // the answer is empty, not a geocoded street address.
        if (nearest == null || best > 50000)
            return "";
        String text = nearest.getString("name") + String.format(Locale.US, " (%.0f m)", best);
        return vip ? text + String.format(Locale.US, " %.5f,%.5f", at[0], at[1]) : text;
    }

    private static LocalDateTime parse(String time) {
        return LocalDateTime.parse(time, DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm:ss"));
    }

    private Object history(Map<String, String> p) throws JSONException {
        JSONObject device = device(p.get("DeviceID"));
        if (session(p) == null)
            return state(3001);
        if (device == null)
            return state(2002);
        LocalDateTime start = parse(p.get("StartTime")), end = parse(p.get("EndTime"));
        JSONArray track = device.getJSONArray("track"), points = new JSONArray();
        for (int i = 0; i < track.length(); i++) {
            LocalDateTime at = parse(time(track.getJSONObject(i).getLong("minutesAgo"), p));
            if (!at.isBefore(start) && !at.isAfter(end) && points.length() < Integer.parseInt(p.getOrDefault("SelectCount", "10000")))
                points.put(point(track, i, p, true));
        }
        return state(0).put("devices", points);
    }

    private Object geofences(Map<String, String> p) throws JSONException {
        if (session(p) == null)
            return state(3001);
        JSONArray all = data.getJSONArray("geofences"), fences = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            JSONObject fence = all.getJSONObject(i);
            if (String.valueOf(fence.getInt("deviceId")).equals(p.get("DeviceID"))) {
                double[] center = toMap(fence.getDouble("lat"), fence.getDouble("lng"), p.get("MapType"));
                fences.put(new JSONObject().put("geofenceID", fence.getInt("id")).put("fenceName", fence.getString("name"))
                        .put("lat", String.format(Locale.US, "%.6f", center[0])).put("lng", String.format(Locale.US, "%.6f", center[1]))
                        .put("radius", String.valueOf(fence.getInt("radius"))).put("createTime", time(60, p)));
            }
        }
        return fences.length() == 0 ? state(2002) : state(0).put("geofences", fences);
    }

    /** SaveGeofence: the fence's id, new or kept, or 0 when refused. */
    private Object saveGeofence(Map<String, String> p) throws JSONException {
        if (session(p) == null || device(p.get("DeviceID")) == null || p.getOrDefault("GeofenceName", "").isEmpty())
            return 0;
        JSONArray all = data.getJSONArray("geofences");
        JSONObject fence = find(all, "id", p.get("GeofenceID"));
        if (fence == null) {
            int id = 1;
            for (int i = 0; i < all.length(); i++)
                id = Math.max(id, all.getJSONObject(i).getInt("id") + 1);
            all.put(fence = new JSONObject().put("id", id).put("deviceId", Integer.parseInt(p.get("DeviceID"))));
        }
        double[] center = fromMap(Double.parseDouble(p.get("Lat")), Double.parseDouble(p.get("Lng")), p.get("MapType"));
        fence.put("name", p.get("GeofenceName")).put("lat", center[0]).put("lng", center[1])
                .put("radius", (int) Double.parseDouble(p.get("Radius")));
        return fence.getInt("id");
    }

    private Object deleteGeofence(Map<String, String> p) throws JSONException {
        JSONArray all = data.getJSONArray("geofences");
        for (int i = 0; session(p) != null && i < all.length(); i++)
            if (String.valueOf(all.getJSONObject(i).getInt("id")).equals(p.get("GeofenceID"))
                    && String.valueOf(all.getJSONObject(i).getInt("deviceId")).equals(p.get("DeviceID"))) {
                all.remove(i);
                return 1;
            }
        return 0;
    }

    private JSONArray table(String name) throws JSONException {
        if (!data.has(name))
            data.put(name, new JSONArray());
        return data.getJSONArray(name);
    }

    /**
     * A command is stored for its device and acknowledged by the device once asked after: online
     * devices (moving or stationary) answer, an offline one is refused (-2), and one that is not
     * enabled or whose service ran out keeps it unanswered. -1 unknown device, -4 no command type.
     */
    private Object sendCommand(Map<String, String> p) throws JSONException {
        JSONObject device = device(p.get("DeviceID"));
        if (session(p) == null || device == null)
            return -1;
        if (p.getOrDefault("CommandType", "").isEmpty())
            return -4;
        if (status(device).startsWith("3"))
            return -2;
        // The command is only recorded and reaches no device; commandResponse acknowledges it in
        // the device's place.
        JSONArray commands = table("commands");
        int id = commands.length() + 1;
        commands.put(new JSONObject().put("id", id).put("deviceId", device.getInt("id")).put("type", p.get("CommandType"))
                .put("param", p.getOrDefault("Paramter", "")).put("sent", System.currentTimeMillis()).put("answered", 0L));
        return id;
    }

    /** Settings keys a device reports for what a command set, where they differ from its code. */
    private static final Map<String, String> SETTING_KEYS = new HashMap<String, String>();
    static {
        SETTING_KEYS.put("CENTER", "centerPhone");
        SETTING_KEYS.put("YSJCENTER", "centerPhone");
        SETTING_KEYS.put("UPLOAD", "uploadTime");
        SETTING_KEYS.put("WHITELIST1", "bmd");
        SETTING_KEYS.put("REMOVE", "remove");
        SETTING_KEYS.put("SENALM", "senalm");
        SETTING_KEYS.put("MOVEALM", "movealm");
    }

    private Object commandResponse(Map<String, String> p) throws JSONException {
        JSONObject command = find(table("commands"), "id", p.get("CommandID"));
        if (session(p) == null)
            return state(3001);
        if (command == null)
            return state(2002);
        JSONObject device = device(command.getInt("deviceId"));
        String status = status(device);
        // The first poll while the device's status is 1 or 2 acknowledges the command and applies
        // it to the stored settings; later polls see a non-zero answered time and change nothing.
        if (command.getLong("answered") == 0 && (status.equals("1") || status.equals("2"))) {
            command.put("answered", System.currentTimeMillis());
            JSONObject settings = device.has("settings") ? device.getJSONObject("settings") : new JSONObject();
            String type = command.getString("type"), param = command.getString("param");
            if (type.equals("SOS")) {
                String[] numbers = (param + ",,").split(",", -1);
                settings.put("sos1", numbers[0]).put("sos2", numbers[1]).put("sos3", numbers[2]);
            } else if (type.matches("REC|SREC|808LY")) {
                JSONArray voices = table("voices");
                int id = 1;
                for (int i = 0; i < voices.length(); i++)
                    id = Math.max(id, voices.getJSONObject(i).getInt("VoiceId") + 1);
                voices.put(new JSONObject().put("VoiceId", id).put("deviceId", device.getInt("id")).put("minutesAgo", 0)
                        .put("Length", param.isEmpty() ? "10" : param).put("Source", "1"));
            } else
                settings.put(SETTING_KEYS.getOrDefault(type, type), param);
            device.put("settings", settings);
        }
        return state(0).put("isResponse", command.getLong("answered") > 0 ? 1 : 0);
    }

    private Object deviceSettings(Map<String, String> p) throws JSONException {
        JSONObject device = device(p.get("DeviceID"));
        if (session(p) == null)
            return state(3001);
        if (device == null)
            return state(2002);
        JSONObject reply = device.has("settings") ? new JSONObject(device.getJSONObject("settings").toString()) : new JSONObject();
        return reply.put("state", 0);
    }

    private static String stamp(long millis, Map<String, String> p) {
        return millis == 0 ? "" : time((System.currentTimeMillis() - millis) / 60000, p);
    }

    private Object commandList(Map<String, String> p) throws JSONException {
        if (session(p) == null)
            return state(3001);
        JSONArray all = table("commands");
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (int i = all.length() - 1; i >= 0; i--) {
            JSONObject command = all.getJSONObject(i);
            if (String.valueOf(command.getInt("deviceId")).equals(p.get("DeviceID")))
                rows.add(new JSONObject().put("commandName", command.getString("type") + " " + command.getString("param"))
                        .put("sendDate", stamp(command.getLong("sent"), p)).put("responseDate", stamp(command.getLong("answered"), p))
                        .put("isResponse", command.getLong("answered") > 0 ? 1 : 0).put("isSend", 1)
                        .put("responseText", command.getLong("answered") > 0 ? "OK" : ""));
        }
        if (rows.isEmpty())
            return state(2002);
        return state(0).put("resSize", rows.size()).put("commandArr", page(rows, p));
    }

    /** A clip row; its Path is served by this platform as a WAV file of the clip's length. */
    private JSONObject voiceRow(JSONObject voice, Map<String, String> p) throws JSONException {
        return new JSONObject().put("VoiceId", String.valueOf(voice.getInt("VoiceId")))
                .put("Path", "http://127.0.0.1:" + getPort() + "/Voice/" + voice.getInt("deviceId") + "_" + voice.getInt("VoiceId") + ".wav")
                .put("CreateTime", time(voice.getLong("minutesAgo"), p)).put("Length", voice.getString("Length")).put("Source", voice.getString("Source"));
    }

    /** GetVoiceList pages newest first; GetVoiceNew lists those after VoiceId, oldest first. */
    private Object voices(Map<String, String> p, boolean newer) throws JSONException {
        if (session(p) == null)
            return state(3001);
        JSONArray all = table("voices");
        List<JSONObject> rows = new ArrayList<JSONObject>();
        for (int i = 0; i < all.length(); i++) {
            JSONObject voice = all.getJSONObject(i);
            if (String.valueOf(voice.getInt("deviceId")).equals(p.get("DeviceID"))
                    && (!newer || voice.getInt("VoiceId") > Integer.parseInt(p.getOrDefault("VoiceId", "0"))))
                rows.add(newer ? rows.size() : 0, voiceRow(voice, p));
        }
        if (rows.isEmpty())
            return state(2002);
        JSONArray arr = newer ? new JSONArray(rows) : page(rows, p);
        return arr.length() == 0 ? state(2002) : state(0).put("arr", arr);
    }

    private Object deleteVoice(Map<String, String> p) throws JSONException {
        JSONArray all = table("voices");
        for (int i = 0; session(p) != null && i < all.length(); i++)
            if (String.valueOf(all.getJSONObject(i).getInt("VoiceId")).equals(p.get("VoiceID"))) {
                all.remove(i);
                return state(0);
            }
        return state(2002);
    }

    /** The clip file: a WAV tone of the clip's length, as the device recorded it. */
    private byte[] clip(String name) throws JSONException {
        String[] ids = name.replace(".wav", "").split("_");
        JSONObject voice = find(table("voices"), "VoiceId", ids[1]);
        int seconds = voice == null ? 1 : Integer.parseInt(voice.getString("Length")), rate = 8000, samples = seconds * rate;
        java.nio.ByteBuffer wav = java.nio.ByteBuffer.allocate(44 + samples).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes()).putInt(36 + samples).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(rate).putInt(rate).putShort((short) 1).putShort((short) 8).put("data".getBytes()).putInt(samples);
        // Every clip is the same 440 Hz tone, 8-bit mono at 8000 samples a second, not recorded
        // audio; an unknown VoiceId gives one second.
        for (int i = 0; i < samples; i++)
            wav.put((byte) (128 + 60 * Math.sin(2 * Math.PI * 440 * i / rate)));
        return wav.array();
    }

    /** The track points of a device within the report span, as [point, local time] pairs. */
    private List<Object[]> span(JSONObject device, Map<String, String> p) throws JSONException {
        LocalDateTime start = parse(p.get("StartDates")), end = parse(p.get("EndDates"));
        List<Object[]> points = new ArrayList<Object[]>();
        JSONArray track = device.getJSONArray("track");
        for (int i = 0; i < track.length(); i++) {
            LocalDateTime at = parse(time(track.getJSONObject(i).getLong("minutesAgo"), p));
            if (!at.isBefore(start) && !at.isAfter(end))
                points.add(new Object[] { track.getJSONObject(i), at });
        }
        return points;
    }

    /** GetReport: one row a day with the distance driven, alarms, stops and speeding (over 100 km/h). */
    private Object mileageReport(Map<String, String> p) throws JSONException {
        JSONObject device = device(p.get("DeviceID"));
        if (session(p) == null)
            return state(3001);
        if (device == null)
            return state(2002);
        Map<String, double[]> days = new java.util.TreeMap<String, double[]>();
        JSONObject previous = null;
        for (Object[] entry : span(device, p)) {
            JSONObject point = (JSONObject) entry[0];
            double[] day = days.computeIfAbsent(((LocalDateTime) entry[1]).toLocalDate().toString(), d -> new double[4]);
            if (previous != null)
                day[0] += geo.DistanceUtil.computeDistance(previous.getDouble("lat"), previous.getDouble("lng"), point.getDouble("lat"), point.getDouble("lng")) / 1000;
            if (point.getDouble("speed") == 0 && previous != null && previous.getDouble("speed") > 0)
                day[2]++;
            if (point.getDouble("speed") > 100)
                day[3]++;
            previous = point;
        }
        JSONArray alarms = data.getJSONArray("alarms");
        for (int i = 0; i < alarms.length(); i++) {
            String day = parse(time(alarms.getJSONObject(i).getLong("minutesAgo"), p)).toLocalDate().toString();
            if (alarms.getJSONObject(i).getInt("deviceId") == device.getInt("id") && days.containsKey(day))
                days.get(day)[1]++;
        }
        JSONArray reports = new JSONArray();
        for (Map.Entry<String, double[]> day : days.entrySet())
            reports.put(new JSONObject().put("name", device.getString("name")).put("distance", String.format(Locale.US, "%.2f", day.getValue()[0]))
                    .put("warnCount", String.valueOf((int) day.getValue()[1])).put("stopCount", String.valueOf((int) day.getValue()[2]))
                    .put("speedLimitCount", String.valueOf((int) day.getValue()[3])).put("createDate", day.getKey().replace('-', '/')));
        return state(0).put("reports", reports);
    }

    /** GetStopReport: each stop (a run of points at speed 0) with its start, end, minutes and place. */
    private Object stopReport(Map<String, String> p) throws JSONException {
        JSONObject device = device(p.get("DeviceID"));
        if (session(p) == null)
            return state(3001);
        if (device == null)
            return state(2002);
        List<Object[]> points = span(device, p);
        JSONArray reports = new JSONArray();
        DateTimeFormatter format = DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm:ss");
        for (int i = 0; i < points.size(); i++) {
            if (((JSONObject) points.get(i)[0]).getDouble("speed") != 0)
                continue;
            int last = i;
            while (last + 1 < points.size() && ((JSONObject) points.get(last + 1)[0]).getDouble("speed") == 0)
                last++;
            LocalDateTime from = (LocalDateTime) points.get(i)[1];
            LocalDateTime to = (LocalDateTime) points.get(Math.min(last + 1, points.size() - 1))[1];
            JSONObject at = (JSONObject) points.get(i)[0];
            Map<String, String> where = new HashMap<String, String>();
            where.put("Lat", String.valueOf(at.getDouble("lat")));
            where.put("Lng", String.valueOf(at.getDouble("lng")));
            where.put("MapType", "TDT");
            reports.put(new JSONObject().put("startTime", from.format(format)).put("endTime", to.format(format))
                    .put("timediffMinute", String.valueOf(java.time.Duration.between(from, to).toMinutes()))
                    .put("address", address(where, false)).put("latitude", at.getDouble("lat")).put("longitude", at.getDouble("lng")));
            i = last;
        }
        return state(0).put("reports", reports);
    }

    private Object vipInfo(Map<String, String> p) throws JSONException {
        JSONObject device = device(p.get("DeviceID"));
        if (session(p) == null)
            return state(3001);
        if (device == null)
            return state(2002);
        JSONObject reply = new JSONObject(data.getJSONObject("vip").toString()).put("state", 0);
        for (String key : new String[] { "IsVIP", "VIPAddress", "VIPUpload", "VIPPhone", "VIPWarnSet" })
            reply.put(key, device.get(key));
        return reply;
    }

    /** VIP settings belong to VIP devices only; others are refused. 2005 saved. */
    private JSONObject vipDevice(Map<String, String> p) throws JSONException {
        JSONObject device = device(p.get("DeviceID"));
        return session(p) != null && device != null && "1".equals(device.getString("IsVIP")) ? device : null;
    }

    private Object updateVipPhone(Map<String, String> p) throws JSONException {
        JSONObject device = vipDevice(p);
        if (device == null)
            return state(session(p) == null ? 3001 : 2006);
        device.put("VIPPhone", p.get("VIPPhone")).put("VIPWarnSet", p.get("VIPWarnSet"));
        return state(2005);
    }

    private Object updateVipInfo(Map<String, String> p) throws JSONException {
        JSONObject device = vipDevice(p);
        if (device == null)
            return state(2006);
        device.put("0".equals(p.get("MethodType")) ? "VIPAddress" : "VIPUpload", p.get("VIPParameter"));
        return state(2005);
    }

    /**
     * WxPay2New and AliPay2New: an order for a service renewal (ObjType 2) or a VIP plan (11-13),
     * placed by the account's own name and password, at the price the platform asks. The order is
     * kept unpaid: nothing here takes money, and so nothing grants time or VIP.
     */
    private Object order(Map<String, String> p, boolean wechat) throws JSONException {
        boolean byDevice = "1".equals(p.get("LoginType"));
        JSONObject account = find(data.getJSONArray(byDevice ? "devices" : "users"), byDevice ? "sn" : "loginName", p.get("LoginName"));
        if (account == null || !account.getString("pass").equals(p.get("Password")))
            return new JSONObject().put("Code", 3001);
        JSONObject device = device(p.get("DeviceId"));
        String type = p.getOrDefault("ObjType", "");
        if (device == null || !type.matches("2|1[123]"))
            return new JSONObject().put("Code", 1).put("Message", "Unknown order");
        if (type.equals("2") && device.getString("hireExpireTime").compareTo("2100") > 0)
            return new JSONObject().put("Code", 2).put("Message", "Lifetime service needs no renewal");
        int fen = type.equals("2") ? data.getInt("renewalFee") : Integer.parseInt(data.getJSONObject("vip").getString("Year" + type.charAt(1))) * 100;
        int asked = wechat ? Integer.parseInt(p.getOrDefault("TotalFee", "0")) : (int) Math.round(Double.parseDouble(p.getOrDefault("WIDtotal_fee", "0")) * 100);
        if (asked != fen)
            return new JSONObject().put("Code", 4).put("Message", "The amount does not match the price");
        JSONArray orders = table("orders");
        String id = "T" + (1000 + orders.length());
        orders.put(new JSONObject().put("id", id).put("deviceId", device.getInt("id")).put("type", type).put("fee", fen).put("paid", false));
        JSONObject reply = new JSONObject().put("Code", 0);
        if (!wechat)
            return reply.put("result", "out_trade_no=\"" + id + "\"&total_fee=\"" + fen / 100.0 + "\"");
        // partnerid is fixed text and sign is the order id's hashCode in hex, so no real WeChat
        // payment can follow from this reply.
        return reply.put("partnerid", "stand-in").put("prepay_id", id).put("nonce_str", UUID.randomUUID().toString().replace("-", ""))
                .put("timestamp", String.valueOf(System.currentTimeMillis() / 1000)).put("package", "Sign=WXPay").put("sign", Integer.toHexString(id.hashCode()));
    }

    private Object deviceList(Map<String, String> p) throws JSONException {
        if (session(p) == null)
            return state(3001);
        JSONArray arr = new JSONArray();
        for (JSONObject device : devicesOf(Integer.parseInt(p.get("ID")))) {
            JSONObject row = new JSONObject().put("status", status(device));
            for (String key : new String[] { "id", "name", "sn", "model", "sendCommand", "isXm", "voice", "IsVIP", "VIPAddress", "VIPUpload" })
                row.put(key, device.get(key));
            arr.put(row);
        }
        return arr.length() == 0 ? state(2002) : state(0).put("arr", arr);
    }

    /** Starts the stand-in on the given port (0 picks a free one) and prints its address. */
    public static void main(String[] args) throws Exception {
        TrackingPlatform platform = new TrackingPlatform(args.length > 0 ? Integer.parseInt(args[0]) : 0).start();
        System.out.println("Tracking platform stand-in on 127.0.0.1:" + platform.getPort());
    }
}
