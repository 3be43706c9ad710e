/*
 * Stand-in for the watch vendor's backend server (the server behind POST /s/api, whose protocol
 * is written down in shared/API.md). The real one also commands the watches, so this is a plain
 * stand-in that lets the app's code run: an HTTP server on 127.0.0.1 answering every cmd of the
 * app from one in-memory store (what one request writes the next reads), serving the image, voice
 * and app-package URLs it hands out at /files/<id>. The watches that exist are listed in
 * watches.json beside this file. Public methods let a test act as a watch (a new fix, a text or
 * voice message, an SOS, a call) or as another family member (a request to follow a watch); each
 * is stored and pushed through the UMeng push stand-in (com.umeng.message.PushAgent) to the phone
 * whose alias is a family member of the watch. The SMS it "sends" is printed and kept (lastVerifyCode).
 * Not a product: no persistence, no real watches.
 */
package standin.backend;

import android.content.Context;

import com.amap.api.services.core.StandInPlaces;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class BackendStandIn {

    private static final String TAG = "[BackendStandIn] ";
    private static final String[] BASE_FUNCS = {"naozhong", "home_safeguard", "school_safeguard", "lianxiren",
            "shangkejinyong", "dingweimoshi", "shoubiaoshezhi"};
    private static final String[] BASE_NAMES = {"闹钟", "家", "学校", "联系人", "上课禁用", "定位模式", "手表设置"};

    /** A business refusal: answered as {"err": code, "errUserMsg": msg}. */
    private static class Refusal extends RuntimeException {
        final String code;

        Refusal(String code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    private static class User {
        long id;
        String username, password;
    }

    private static class Contact {
        String id, userId = "", nickName = "", phone = "", headImageId = "", headImageUrl = "", role;
        int order;
    }

    private static class Watch {
        String deviceId, sim, firmware, nickName = "", headImageId = "", headImageUrl = "";
        int battery, silenceMode = 2, goal, nextFix;
        boolean online = true, stepOn = true;
        String gpsMode = "normal";
        JsonArray alarms = new JsonArray(), classTimes = new JsonArray();
        List<JsonObject> fixes = new ArrayList<>(), points = new ArrayList<>(), messages = new ArrayList<>(),
                safeguards = new ArrayList<>();
        List<String> funcOrder;
        Set<String> hiddenFuncs = new HashSet<>();
        List<Contact> contacts = new ArrayList<>();
    }

    private static class FileEntry {
        final byte[] bytes;
        final String type;

        FileEntry(byte[] bytes, String type) {
            this.bytes = bytes;
            this.type = type;
        }
    }

    // ---- the store (every access synchronizes on it) ----
    private final Object store = new Object();
    private final Map<Long, User> users = new LinkedHashMap<>();
    private final Map<String, Long> logins = new HashMap<>();
    private final Map<String, String> verifyCodes = new HashMap<>();
    private final Map<String, Watch> watches = new LinkedHashMap<>();
    private final Map<String, FileEntry> files = new HashMap<>();
    private final Map<String, JsonObject> lastRequests = new HashMap<>();
    private JsonObject app = new JsonObject();
    private long seq = 1, msgSeq = 1, userSeq = 1;
    private final Random random = new Random();

    private final Context ctx;
    private final int port;
    private HttpServer server;
    private ExecutorService executor;

    private BackendStandIn(Context ctx, int port) {
        this.ctx = ctx;
        this.port = port;
    }

    /** Starts the stand-in on 127.0.0.1:port. ctx (may be null: then no push) reaches the push stand-in. */
    public static BackendStandIn start(Context ctx, int port) throws IOException {
        BackendStandIn b = new BackendStandIn(ctx, port);
        b.loadWatches();
        b.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        b.executor = Executors.newFixedThreadPool(4, new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "backend-standin");
                t.setDaemon(true);
                return t;
            }
        });
        b.server.setExecutor(b.executor);
        final BackendStandIn self = b;
        b.server.createContext("/s/api", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                self.handleApi(ex);
            }
        });
        b.server.createContext("/files/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                self.handleFile(ex);
            }
        });
        b.server.start();
        System.out.println(TAG + "listening on " + b.baseUrl());
        return b;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public int port() {
        return port;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port;
    }

    public static void main(String[] args) throws Exception {
        start(null, args.length > 0 ? Integer.parseInt(args[0]) : 18080);
        Thread.currentThread().join();
    }

    // =============================== public methods for tests ===============================

    /** The last verify code "sent by SMS" to phone (any type), or null. */
    public String lastVerifyCode(String phone) {
        synchronized (store) {
            String code = verifyCodes.get(phone + "|register");
            String other = verifyCodes.get(phone + "|retrieve");
            return other != null ? other : code;
        }
    }

    /** The body of the last request with this cmd, or null. */
    public JsonObject lastRequest(String cmd) {
        synchronized (store) {
            return lastRequests.get(cmd);
        }
    }

    /** Creates an account (another family member) with a plain password; returns its user id. */
    public long addAccount(String phone, String password) {
        synchronized (store) {
            User u = userByName(phone);
            if (u == null) {
                u = newUser(phone, md5(password));
            }
            return u.id;
        }
    }

    /**
     * Another account (created with password "123456" when missing) asks to follow the watch: it
     * becomes a pending contact ("N"), or the admin when the watch has none. The admin gets the push
     * Contact.new. Returns the contact id.
     */
    public String requestFollow(String phone, String nickName, String deviceId) {
        synchronized (store) {
            User u = userByName(phone);
            if (u == null) {
                u = newUser(phone, md5("123456"));
            }
            Watch w = watch(deviceId);
            Contact c = bind(w, u, phone, nickName);
            return c.id;
        }
    }

    /** The admin adds a phone-book entry ("U") for phone, as Contact.add does; returns the contact id. */
    public String addContact(String deviceId, String phone, String nickName) {
        synchronized (store) {
            Contact c = newContact(watch(deviceId), "U");
            User u = userByName(phone);
            c.userId = u == null ? "" : String.valueOf(u.id);
            c.phone = phone;
            c.nickName = nickName;
            return c.id;
        }
    }

    /** The watch reports a new fix now; pushes Device.LocationUpdate. */
    public void newFix(String deviceId, double lat, double lon) {
        synchronized (store) {
            Watch w = watch(deviceId);
            JsonObject fix = new JsonObject();
            fix.addProperty("lat", lat);
            fix.addProperty("lon", lon);
            addPoint(w, fix, System.currentTimeMillis() / 1000);
            push(w, "位置已更新", "msgType", "Device.LocationUpdate");
        }
    }

    /** The watch sends a text message; pushes it as a chat message. Returns the message id. */
    public String watchText(String deviceId, String text) {
        synchronized (store) {
            Watch w = watch(deviceId);
            JsonObject m = addMessage(w, "1", "D", text, 0, null);
            push(w, text);
            return m.get("id").getAsString();
        }
    }

    /** The watch sends a voice clip (AMR bytes); pushes it as a chat message. Returns the message id. */
    public String watchVoice(String deviceId, byte[] amr, int seconds) {
        synchronized (store) {
            Watch w = watch(deviceId);
            JsonObject m = addMessage(w, "9", "D", saveFile(amr, "audio/amr"), seconds, null);
            push(w, "[语音]");
            return m.get("id").getAsString();
        }
    }

    /** The watch raises an SOS at its last fix; pushes it with SOS=1. Returns the message id. */
    public String watchSos(String deviceId) {
        synchronized (store) {
            Watch w = watch(deviceId);
            String text = shownName(w) + "发出了SOS求救";
            JsonObject m = addMessage(w, "sos", "D", text, 0, atLastPoint(w));
            push(w, text, "SOS", "1");
            return m.get("id").getAsString();
        }
    }

    /**
     * The watch calls phone from its phone book, answered or not: a called_succ or call_miss
     * message at its last fix, pushed. Returns the message id.
     */
    public String watchCall(String deviceId, String phone, boolean answered) {
        synchronized (store) {
            Watch w = watch(deviceId);
            String name = phone;
            for (Contact c : w.contacts) {
                if (phone.equals(c.phone) && !c.nickName.isEmpty()) {
                    name = c.nickName;
                }
            }
            String text = "呼叫" + name + (answered ? "已接通" : "未接通");
            JsonObject m = addMessage(w, answered ? "called_succ" : "call_miss", "D", text, 0, atLastPoint(w));
            push(w, shownName(w) + text);
            return m.get("id").getAsString();
        }
    }

    /** Whether Control.checkIsOnline answers true for the watch. */
    public void setOnline(String deviceId, boolean online) {
        synchronized (store) {
            watch(deviceId).online = online;
        }
    }

    // =============================== HTTP ===============================

    private void handleApi(HttpExchange ex) throws IOException {
        JsonObject reply;
        try {
            String text = new String(readAll(ex.getRequestBody()), "UTF-8");
            JsonElement parsed = new JsonParser().parse(text);
            if (parsed.isJsonPrimitive()) {
                parsed = new JsonParser().parse(parsed.getAsString());
            }
            if (!parsed.isJsonObject()) {
                throw new Refusal("err.param", "参数错误");
            }
            JsonObject body = parsed.getAsJsonObject();
            String cmd = str(body, "cmd");
            synchronized (store) {
                lastRequests.put(cmd, body);
                Long userId = loginUser(body, ex);
                JsonElement res = dispatch(cmd == null ? "" : cmd, body, userId);
                reply = envelope("ok", "", res);
                if (res instanceof JsonObject && ((JsonObject) res).has("SPSSID")) {
                    ex.getResponseHeaders().add("Set-Cookie", "SPSSID=" + str((JsonObject) res, "SPSSID") + "; Path=/");
                }
            }
        } catch (Refusal r) {
            reply = envelope(r.code, r.getMessage(), new JsonObject());
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = envelope("err.param", "参数错误", new JsonObject());
        }
        send(ex, 200, "application/json; charset=utf-8", reply.toString().getBytes("UTF-8"));
    }

    private void handleFile(HttpExchange ex) throws IOException {
        String id = ex.getRequestURI().getPath().substring("/files/".length());
        FileEntry f;
        synchronized (store) {
            f = files.get(id);
        }
        if (f == null) {
            send(ex, 404, "text/plain", new byte[0]);
        } else {
            send(ex, 200, f.type, f.bytes);
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        OutputStream os = ex.getResponseBody();
        os.write(bytes);
        os.close();
    }

    private static JsonObject envelope(String err, String msg, JsonElement res) {
        JsonObject o = new JsonObject();
        o.addProperty("err", err);
        o.addProperty("errUserMsg", msg);
        o.addProperty("errMsg", msg);
        o.addProperty("errType", "");
        o.add("res", res);
        o.add("ext", new JsonObject());
        return o;
    }

    /** The login: body SPSSID, spssid, loginId, token, then the SPSSID cookie, then the SPSSID header. */
    private Long loginUser(JsonObject body, HttpExchange ex) {
        String[] keys = {"SPSSID", "spssid", "loginId", "token"};
        String token = null;
        for (String k : keys) {
            if (token == null || token.isEmpty()) {
                token = str(body, k);
            }
        }
        String cookie = ex.getRequestHeaders().getFirst("Cookie");
        if ((token == null || token.isEmpty()) && cookie != null) {
            for (String part : cookie.split(";")) {
                String[] kv = part.trim().split("=", 2);
                if (kv.length == 2 && "SPSSID".equals(kv[0])) {
                    token = kv[1];
                }
            }
        }
        if (token == null || token.isEmpty()) {
            token = ex.getRequestHeaders().getFirst("SPSSID");
        }
        return token == null ? null : logins.get(token);
    }

    // =============================== cmds ===============================

    private JsonElement dispatch(String cmd, JsonObject b, Long uid) {
        switch (cmd) {
            case "User.getVerifyCode":
                return getVerifyCode(b);
            case "User.register":
                return register(b);
            case "User.resetpwd":
                return resetPassword(b);
            case "User.login": {
                User u = userByName(str(b, "username"));
                if (u == null || !u.password.equals(str(b, "password"))) {
                    throw new Refusal("err.auth.passwordWrong", "用户名或密码错误");
                }
                return loginOf(u);
            }
            case "Sys.checkUpdate":
                return checkUpdate(b);
            case "User.logout": {
                String token = str(b, "SPSSID");
                if (token != null) {
                    logins.remove(token);
                }
                return new JsonPrimitive(true);
            }
            default:
                break;
        }
        if (uid == null || !users.containsKey(uid)) {
            throw new Refusal("err.auth.loginNeed", "请先登录");
        }
        User me = users.get(uid);
        if ("Device.getAll".equals(cmd)) {
            JsonArray datas = new JsonArray();
            for (Watch w : watches.values()) {
                Contact c = contactOfUser(w, me.id);
                if (c != null) {
                    datas.add(deviceView(w, c));
                }
            }
            return list(datas);
        } else if ("Device.get".equals(cmd)) {
            Watch w = watches.get(str(b, "deviceId"));
            JsonObject o = new JsonObject();
            o.addProperty("deviceId", w == null ? "" : w.deviceId);
            o.addProperty("phone", w == null ? "" : w.sim);
            return o;
        } else if ("Sys.addImage".equals(cmd)) {
            String image = str(b, "image");
            if (image == null) {
                throw new Refusal("err.param", "图片为空");
            }
            if (image.startsWith("data:")) {
                image = image.substring(image.indexOf(',') + 1);
            }
            String id = saveImage(decode(image));
            JsonObject o = new JsonObject();
            o.addProperty("sign", id);
            o.addProperty("imgUrl", fileUrl(id));
            return o;
        }
        Watch w = watch(str(b, "deviceId"));
        if ("Contact.addNew".equals(cmd)) {
            Contact c = bind(w, me, str(b, "phone") == null ? me.username : str(b, "phone"), str(b, "nickName"));
            if (w.nickName.isEmpty() && notEmpty(str(b, "deviceNickName"))) {
                w.nickName = str(b, "deviceNickName");
            }
            if (w.headImageId.isEmpty() && notEmpty(str(b, "deviceHeadImageId"))) {
                setDeviceImage(w, str(b, "deviceHeadImageId"));
            }
            return deviceView(w, c);
        }
        Contact mine = contactOfUser(w, me.id);
        if (mine == null) {
            throw new Refusal("err.perm.notBound", "你还没有绑定这块手表");
        }
        boolean admin = "A".equals(mine.role);
        switch (cmd) {
            case "Device.modify":
                if ("N".equals(mine.role)) {
                    return deviceView(w, mine);// a pending follower's binding chain leaves the watch as it is
                }
                if (notEmpty(str(b, "deviceNickName"))) {
                    w.nickName = str(b, "deviceNickName");
                }
                if (notEmpty(str(b, "deviceHeadImageId"))) {
                    setDeviceImage(w, str(b, "deviceHeadImageId"));
                }
                if (notEmpty(str(b, "phone"))) {
                    w.sim = str(b, "phone");// the SIM number typed when binding
                }
                return deviceView(w, mine);
            case "Device.setPhone":
                w.sim = nz(str(b, "phone"));
                return deviceView(w, mine);
            case "Contact.getAll": {
                List<Contact> sorted = new ArrayList<>(w.contacts);
                Collections.sort(sorted, new Comparator<Contact>() {
                    @Override
                    public int compare(Contact l, Contact r) {
                        return r.order - l.order;// stable: creation order on a tie
                    }
                });
                JsonArray datas = new JsonArray();
                for (Contact c : sorted) {
                    datas.add(contactView(c));
                }
                return list(datas);
            }
            case "Contact.add": {
                String phone = nz(str(b, "phone"));
                JsonObject o = new JsonObject();
                for (Contact c : w.contacts) {
                    if (c.phone.equals(phone)) {
                        o.addProperty("_dup", 1);
                        return o;
                    }
                }
                Contact c = newContact(w, "U");
                User u = userByName(phone);
                c.userId = u == null ? "" : String.valueOf(u.id);
                c.phone = phone;
                c.nickName = nz(str(b, "nickName"));
                setContactImage(c, str(b, "headImageId"));
                o.addProperty("_dup", 0);
                o.addProperty("contactId", c.id);
                return o;
            }
            case "Contact.modify": {
                Contact c = contactById(w, str(b, "contactId"));
                if (c != mine && !admin) {
                    throw new Refusal("err.perm.notAdmin", "只有管理员可以修改其他联系人");
                }
                if (str(b, "nickName") != null) {
                    c.nickName = str(b, "nickName");
                }
                if (str(b, "phone") != null) {
                    c.phone = str(b, "phone");
                }
                setContactImage(c, str(b, "headImageId"));
                return deviceView(w, mine);
            }
            case "Contact.del": {
                Contact c = contactById(w, str(b, "contactId"));
                if (c != mine && !admin) {
                    throw new Refusal("err.perm.notAdmin", "只有管理员可以删除其他联系人");
                }
                w.contacts.remove(c);
                if ("A".equals(c.role)) {
                    Contact next = null;
                    for (Contact o : w.contacts) {
                        if (next == null && "U".equals(o.role) && !o.userId.isEmpty()) {
                            next = o;
                        }
                    }
                    if (next != null) {
                        next.role = "A";
                    } else {
                        w.contacts.clear();// no family member left: the watch is unbound
                    }
                }
                return new JsonPrimitive(1);
            }
            case "Contact.setAdmin": {
                requireAdmin(admin);
                Contact target = contactOfUser(w, parseLong(str(b, "targetUserId")));
                if (target == null) {
                    throw new Refusal("err.param", "该联系人不是App用户");
                }
                mine.role = "U";
                target.role = "A";
                return new JsonPrimitive(true);
            }
            case "Contact.setAuth": {
                requireAdmin(admin);
                Contact target = contactOfUser(w, parseLong(str(b, "targetUserId")));
                if (target == null) {
                    throw new Refusal("err.param", "没有这个申请");
                }
                if (intOf(b, "allow", 1) == 1) {
                    target.role = "U";
                } else {
                    w.contacts.remove(target);
                }
                return new JsonPrimitive(true);
            }
            case "Contact.setOrderTop":
                for (JsonElement e : array(b.get("settingJson"))) {
                    Contact c = contactById(w, str(e.getAsJsonObject(), "id"));
                    c.order = intOf(e.getAsJsonObject(), "order", 0);
                }
                return new JsonPrimitive(true);
            case "Contact.countAuth": {
                int n = 0;
                for (Contact c : w.contacts) {
                    if ("N".equals(c.role)) {
                        n++;
                    }
                }
                return new JsonPrimitive(n);
            }
            case "Control.checkIsOnline":
                return new JsonPrimitive(w.online);
            case "Location.getCurrentLoc": {
                JsonArray datas = new JsonArray();
                if (lastPoint(w) != null) {
                    datas.add(lastPoint(w));
                }
                return list(datas);
            }
            case "Location.locate": {
                if (!w.fixes.isEmpty()) {
                    JsonObject fix = w.fixes.get(w.nextFix++ % w.fixes.size()).deepCopy();
                    fix.remove("step");// a live fix counts on from today's steps
                    addPoint(w, fix, System.currentTimeMillis() / 1000);
                    if (intOf(b, "sendUpdatePush", 0) == 1) {
                        push(w, "位置已更新", "msgType", "Device.LocationUpdate");
                    }
                }
                return new JsonObject();
            }
            case "Location.getAvailbleDays": {
                String from = nz(str(b, "startDate")), to = str(b, "endDate") == null ? "99999999" : str(b, "endDate");
                Set<String> days = new HashSet<>();
                JsonArray datas = new JsonArray();
                for (JsonObject p : w.points) {
                    String day = day(p.get("sampleTime").getAsLong());
                    if (day.compareTo(from) >= 0 && day.compareTo(to) <= 0 && days.add(day)) {
                        datas.add(day);
                    }
                }
                return list(datas);
            }
            case "Location.getTrail":
                return trail(w, nz(str(b, "startDate")));
            case "Message.getList":
                return messageList(w, b);
            case "Message.countNew": {
                long maxId = parseLong(str(b, "maxId"));
                int n = 0;
                for (JsonObject m : w.messages) {
                    if (m.get("id").getAsLong() > maxId) {
                        n++;
                    }
                }
                return new JsonPrimitive(n);
            }
            case "Message.clear": {
                int n = w.messages.size();
                w.messages.clear();
                return new JsonPrimitive(n);
            }
            case "Message.sendVoice": {
                String url = saveFile(decode(nz(str(b, "content"))), "audio/amr");
                String from = notEmpty(str(b, "target")) ? str(b, "target") : "A";
                return addMessage(w, "9", from, url, intOf(b, "duration", 0), null);
            }
            case "Module.getAll":
                return list(functions(w));
            case "Module.sort": {
                w.funcOrder = new ArrayList<>();
                for (JsonElement e : array(b.get("settingJson"))) {
                    w.funcOrder.add(e.isJsonPrimitive() ? e.getAsString() : funcKey(e.getAsJsonObject()));
                }
                w.hiddenFuncs.clear();
                for (String type : BASE_FUNCS) {
                    if (!w.funcOrder.contains(type)) {
                        w.hiddenFuncs.add(type);
                    }
                }
                return new JsonObject();
            }
            case "SafeGuard.getAll": {
                JsonArray datas = new JsonArray();
                for (JsonObject g : w.safeguards) {
                    datas.add(guardView(w, g));
                }
                return list(datas);
            }
            case "SafeGuard.add":
            case "SafeGuard.modify":
                return guardView(w, saveGuard(w, b, "SafeGuard.modify".equals(cmd)));
            case "SafeGuard.del": {
                int n = 0;
                for (String id : nz(str(b, "ids")).split(",")) {
                    JsonObject g = guardById(w, id.trim());
                    if (g != null) {
                        w.safeguards.remove(g);
                        n++;
                    }
                }
                return new JsonPrimitive(n);
            }
            case "Setting.getMultiAlarm":
                return list(w.alarms);
            case "Setting.setMultiAlarm":
                w.alarms = array(b.get("settingJson"));
                return new JsonObject();
            case "Setting.getMultiClassTime":
                return list(w.classTimes);
            case "Setting.setMultiClassTime":
                w.classTimes = array(b.get("settingJson"));
                return new JsonObject();
            case "Setting.getGpsMode":
            case "Setting.setGpsMode": {
                if ("Setting.setGpsMode".equals(cmd)) {
                    String mode = str(b, "mode");
                    if (!"normal".equals(mode) && !"fast".equals(mode) && !"savepower".equals(mode)) {
                        throw new Refusal("err.param", "定位模式不正确");
                    }
                    w.gpsMode = mode;
                }
                JsonObject o = new JsonObject();
                o.addProperty("mode", w.gpsMode);
                return o;
            }
            case "Setting.setGoal":
                w.goal = intOf(b, "step", 0);
                return new JsonObject();
            case "Setting.getWatchSet": {
                JsonObject o = new JsonObject();
                JsonObject silence = new JsonObject();
                silence.addProperty("mode", w.silenceMode);
                o.add("silence", silence);
                JsonObject step = new JsonObject();
                step.addProperty("state", w.stepOn);
                o.add("step", step);
                return o;
            }
            case "Setting.setSilence": {
                int mode = intOf(b, "mode", 0);
                if (mode < 1 || mode > 4) {
                    throw new Refusal("err.param", "提醒方式不正确");
                }
                w.silenceMode = mode;
                JsonObject o = new JsonObject();
                o.addProperty("mode", mode);
                return o;
            }
            case "Setting.setStep": {
                JsonElement state = b.get("state");
                w.stepOn = state != null && (state.getAsJsonPrimitive().isBoolean() ? state.getAsBoolean()
                        : "1".equals(state.getAsString()));
                return new JsonObject();
            }
            default:
                throw new Refusal("err.cmd.unknown", "不支持的操作");
        }
    }

    private JsonElement getVerifyCode(JsonObject b) {
        String phone = str(b, "phone");
        String type = str(b, "type");
        if (phone == null || phone.isEmpty()) {
            throw new Refusal("err.param", "请输入手机号");
        }
        if ("register".equals(type) && userByName(phone) != null) {
            throw new Refusal("err.user.exists", "该手机号已注册");
        }
        if ("retrieve".equals(type) && userByName(phone) == null) {
            throw new Refusal("err.user.notFound", "该手机号未注册");
        }
        String code = String.format(Locale.US, "%06d", random.nextInt(1000000));
        verifyCodes.remove(phone + "|register");
        verifyCodes.remove(phone + "|retrieve");
        verifyCodes.put(phone + "|" + type, code);
        System.out.println(TAG + "SMS to " + phone + ": 验证码 " + code + " (" + type + ")");
        return new JsonPrimitive(true);
    }

    private void checkCode(String phone, String type, String code) {
        String expected = verifyCodes.get(phone + "|" + type);
        if (expected == null || !expected.equals(code == null ? null : code.trim())) {
            throw new Refusal("err.verifyCode", "验证码错误");
        }
        verifyCodes.remove(phone + "|" + type);
    }

    private JsonElement register(JsonObject b) {
        String phone = nz(str(b, "username"));
        if (userByName(phone) != null) {
            throw new Refusal("err.user.exists", "该手机号已注册");
        }
        checkCode(phone, "register", str(b, "verifyCode"));
        return loginOf(newUser(phone, nz(str(b, "password"))));
    }

    private JsonElement resetPassword(JsonObject b) {
        User u = userByName(str(b, "username"));
        if (u == null) {
            throw new Refusal("err.user.notFound", "该手机号未注册");
        }
        checkCode(u.username, "retrieve", str(b, "verifyCode"));
        u.password = nz(str(b, "password"));
        return loginOf(u);
    }

    private JsonObject loginOf(User u) {
        String token = UUID.randomUUID().toString().replace("-", "");
        logins.put(token, u.id);
        JsonObject o = new JsonObject();
        o.addProperty("userId", u.id);
        o.addProperty("SPSSID", token);
        o.addProperty("username", u.username);
        return o;
    }

    private JsonElement checkUpdate(JsonObject b) {
        int installed = intOf(b, "versionCode", 0);
        JsonObject o = new JsonObject();
        int offered = intOf(app, "versionCode", 0);
        o.addProperty("versionCode", offered);
        o.addProperty("versionName", nz(str(app, "versionName")));
        o.addProperty("comment", nz(str(app, "comment")));
        o.addProperty("forceUpdate", str(app, "forceUpdate") == null ? "0" : str(app, "forceUpdate"));
        o.addProperty("downloadLink", fileUrl("app.apk"));
        o.addProperty("needUpdate", offered > installed);
        return o;
    }

    // =============================== store helpers ===============================

    private User userByName(String username) {
        for (User u : users.values()) {
            if (u.username.equals(username)) {
                return u;
            }
        }
        return null;
    }

    private User newUser(String phone, String passwordMd5) {
        User u = new User();
        u.id = userSeq++;
        u.username = phone;
        u.password = passwordMd5;
        users.put(u.id, u);
        return u;
    }

    private Watch watch(String deviceId) {
        Watch w = deviceId == null ? null : watches.get(deviceId);
        if (w == null) {
            throw new Refusal("err.device.notFound", "设备不存在");
        }
        return w;
    }

    private Contact contactOfUser(Watch w, long userId) {
        for (Contact c : w.contacts) {
            if (c.userId.equals(String.valueOf(userId))) {
                return c;
            }
        }
        return null;
    }

    private Contact contactById(Watch w, String contactId) {
        for (Contact c : w.contacts) {
            if (c.id.equals(contactId)) {
                return c;
            }
        }
        throw new Refusal("err.contact.notFound", "联系人不存在");
    }

    private Contact newContact(Watch w, String role) {
        Contact c = new Contact();
        c.id = "c" + seq++;
        c.role = role;
        w.contacts.add(c);
        return c;
    }

    private static void requireAdmin(boolean admin) {
        if (!admin) {
            throw new Refusal("err.perm.notAdmin", "只有管理员可以操作");
        }
    }

    /**
     * The user joins the watch: admin when it has none, else pending ("N", the admin gets the push
     * Contact.new). A phone-book entry the admin made for this phone is taken over, already authorized.
     */
    private Contact bind(Watch w, User u, String phone, String nickName) {
        Contact c = contactOfUser(w, u.id);
        if (c != null) {
            return c;
        }
        boolean hasAdmin = false;
        for (Contact o : w.contacts) {
            hasAdmin |= "A".equals(o.role);
            if (c == null && o.userId.isEmpty() && o.phone.equals(u.username)) {
                c = o;
            }
        }
        if (c == null) {
            c = newContact(w, hasAdmin ? "N" : "A");
            c.phone = nz(phone);
            c.nickName = nz(nickName);
        } else if (!hasAdmin) {
            c.role = "A";
        }
        c.userId = String.valueOf(u.id);
        if ("N".equals(c.role)) {
            for (Contact o : w.contacts) {
                if ("A".equals(o.role)) {
                    pushTo(w, Collections.singleton(o.userId), c.phone + "申请关注" + w.nickName, "msgType", "Contact.new");
                }
            }
        }
        return c;
    }

    private void setDeviceImage(Watch w, String imageId) {
        w.headImageId = imageId;
        w.headImageUrl = files.containsKey(imageId) ? fileUrl(imageId) : "";
    }

    private void setContactImage(Contact c, String imageId) {
        if (notEmpty(imageId)) {
            c.headImageId = imageId;
            c.headImageUrl = files.containsKey(imageId) ? fileUrl(imageId) : "";
        }
    }

    private String saveImage(byte[] bytes) {
        String id = "i" + seq++;
        files.put(id, new FileEntry(bytes, "image/jpeg"));
        return id;
    }

    /** Keeps the bytes and returns the URL they are served at. */
    private String saveFile(byte[] bytes, String type) {
        String id = "v" + seq++ + (type.contains("amr") ? ".amr" : "");
        files.put(id, new FileEntry(bytes, type));
        return fileUrl(id);
    }

    private String fileUrl(String id) {
        return baseUrl() + "/files/" + id;
    }

    private JsonObject addMessage(Watch w, String templateId, String from, String content, int duration, JsonObject ext) {
        JsonObject m = new JsonObject();
        m.addProperty("id", String.valueOf(msgSeq++));
        m.addProperty("deviceId", w.deviceId);
        m.addProperty("templateId", templateId);
        m.addProperty("sendFrom", from);
        m.addProperty("content", content);
        m.addProperty("duration", duration);
        m.addProperty("time", String.valueOf(System.currentTimeMillis() / 1000));
        if (ext != null) {
            m.add("extInfo", ext);
        }
        w.messages.add(m);
        return m;
    }

    private JsonObject messageList(Watch w, JsonObject b) {
        String templateId = nz(str(b, "templateId"));
        String idCompare = nz(str(b, "idCompare"));
        int limit = intOf(b, "limit", 20);
        List<JsonObject> picked = new ArrayList<>();
        for (JsonObject m : w.messages) {
            long id = m.get("id").getAsLong();
            if (!templateId.isEmpty() && !templateId.equals(str(m, "templateId"))) {
                continue;
            }
            if (idCompare.startsWith("<") && id >= parseLong(idCompare.substring(1))) {
                continue;
            }
            if (idCompare.startsWith(">") && id <= parseLong(idCompare.substring(1))) {
                continue;
            }
            picked.add(m);
        }
        if (!idCompare.startsWith(">") && picked.size() > limit) {
            picked = picked.subList(picked.size() - limit, picked.size());
        }
        JsonArray datas = new JsonArray();
        for (JsonObject m : picked) {
            datas.add(m);
        }
        return list(datas);
    }

    /**
     * Stores a point of the watch at the fix's place (its addr, else the nearest known place), at
     * time secs; inGuard from its safe areas. Entering or leaving an area from the last point adds
     * a fence message (5 entered, 6 left) and pushes it.
     */
    private void addPoint(Watch w, JsonObject fix, long secs) {
        JsonObject p = new JsonObject();
        p.addProperty("id", "p" + seq++);
        p.addProperty("deviceId", w.deviceId);
        p.add("lat", fix.get("lat"));
        p.add("lon", fix.get("lon"));
        p.addProperty("sampleTime", secs);
        p.addProperty("residenceTime", 0);
        JsonObject last = lastPoint(w);
        JsonObject was = last == null ? null : guardAt(w, last), now = guardAt(w, p);
        p.addProperty("inGuard", now == null ? "" : "在" + str(now, "name"));
        p.addProperty("battery", w.battery);
        p.addProperty("locatePrecision", intOf(fix, "precision", 50));
        String addr = nz(str(fix, "addr"));
        if (addr.isEmpty()) {
            StandInPlaces.Place place = StandInPlaces.nearest(p.get("lat").getAsDouble(), p.get("lon").getAsDouble());
            addr = place == null ? "" : place.name;
        }
        p.addProperty("addr", addr);
        int step = intOf(fix, "step", -1);
        if (step < 0) {
            step = 0;
            String today = day(secs);
            for (JsonObject o : w.points) {
                if (day(o.get("sampleTime").getAsLong()).equals(today)) {
                    step = Math.max(step, intOf(o, "step", 0));
                }
            }
            step += 250;// the child walked a little since the last fix
        }
        p.addProperty("step", step);
        w.points.add(p);
        if (was != now) {
            if (was != null) {
                fenceEvent(w, p, "6", "离开了" + str(was, "name"));
            }
            if (now != null) {
                fenceEvent(w, p, "5", "进入了" + str(now, "name"));
            }
        }
    }

    /** The first of the watch's safe areas that point p lies in, or null. */
    private static JsonObject guardAt(Watch w, JsonObject p) {
        for (JsonObject g : w.safeguards) {
            if (inside(g, p)) {
                return g;
            }
        }
        return null;
    }

    private void fenceEvent(Watch w, JsonObject p, String templateId, String words) {
        addMessage(w, templateId, "D", words, 0, extInfo(p, words));
        push(w, shownName(w) + words);
    }

    /** The watch's name as the app shows it: its nickname, else 宝贝. */
    private static String shownName(Watch w) {
        return w.nickName.isEmpty() ? "宝贝" : w.nickName;
    }

    /** The extInfo of a watch event at point p, with that safe-area status. */
    private static JsonObject extInfo(JsonObject p, String inGuard) {
        JsonObject ext = new JsonObject();
        ext.addProperty("addr", nz(str(p, "addr")));
        ext.addProperty("inGuard", inGuard);
        ext.add("lat", p.get("lat"));
        ext.add("lon", p.get("lon"));
        ext.add("locatePrecision", p.get("locatePrecision"));
        return ext;
    }

    /** The extInfo of an event at the watch's last point, or null when it has none. */
    private static JsonObject atLastPoint(Watch w) {
        JsonObject p = lastPoint(w);
        return p == null ? null : extInfo(p, str(p, "inGuard"));
    }

    private static JsonObject lastPoint(Watch w) {
        JsonObject last = null;
        for (JsonObject p : w.points) {
            if (last == null || p.get("sampleTime").getAsLong() >= last.get("sampleTime").getAsLong()) {
                last = p;
            }
        }
        return last;
    }

    private JsonObject trail(Watch w, String day) {
        List<JsonObject> points = new ArrayList<>();
        for (JsonObject p : w.points) {
            if (day(p.get("sampleTime").getAsLong()).equals(day)) {
                points.add(p);
            }
        }
        Collections.sort(points, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject l, JsonObject r) {
                return Long.compare(l.get("sampleTime").getAsLong(), r.get("sampleTime").getAsLong());
            }
        });
        JsonArray datas = new JsonArray();
        double km = 0;
        int step = 0;
        for (int i = 0; i < points.size(); i++) {
            JsonObject p = points.get(i).deepCopy();
            if (i + 1 < points.size()) {
                JsonObject next = points.get(i + 1);
                p.addProperty("residenceTime", next.get("sampleTime").getAsLong() - p.get("sampleTime").getAsLong());
                km += meters(p, next) / 1000;
            }
            step = Math.max(step, intOf(p, "step", 0));
            datas.add(p);
        }
        JsonObject o = new JsonObject();
        o.add("datas", datas);
        o.addProperty("goal", w.goal);
        o.addProperty("step", w.stepOn ? step : 0);
        o.addProperty("stepOff", !w.stepOn);
        o.addProperty("distance", String.format(Locale.US, "%.2f", km));
        return o;
    }

    private JsonObject saveGuard(Watch w, JsonObject b, boolean modify) {
        String category = notEmpty(str(b, "category")) ? str(b, "category") : "other";
        JsonObject g = modify ? guardById(w, str(b, "guardId")) : null;
        if (modify && g == null) {
            throw new Refusal("err.param", "安全区域不存在");
        }
        if (g == null && !"other".equals(category)) {
            for (JsonObject o : w.safeguards) {
                if (category.equals(str(o, "category"))) {
                    g = o;// one home and one school: adding again replaces it
                }
            }
        }
        if (g == null) {
            g = new JsonObject();
            g.addProperty("id", "g" + seq++);
            w.safeguards.add(g);
        }
        g.addProperty("category", category);
        g.addProperty("name", nz(str(b, "name")));
        g.addProperty("lat", b.get("lat").getAsDouble());
        g.addProperty("lon", b.get("lon").getAsDouble());
        g.addProperty("radius", String.valueOf(Math.round(b.get("radius").getAsDouble())));
        g.addProperty("desc", nz(str(b, "desc")));
        return g;
    }

    private JsonObject guardById(Watch w, String id) {
        for (JsonObject g : w.safeguards) {
            if (str(g, "id").equals(id)) {
                return g;
            }
        }
        return null;
    }

    private JsonObject guardView(Watch w, JsonObject g) {
        JsonObject o = g.deepCopy();
        o.addProperty("inGuard", lastPoint(w) != null && inside(g, lastPoint(w)));
        return o;
    }

    private static boolean inside(JsonObject guard, JsonObject point) {
        return meters(guard, point) <= Double.parseDouble(str(guard, "radius"));
    }

    private static double meters(JsonObject a, JsonObject b) {
        double lat1 = Math.toRadians(a.get("lat").getAsDouble()), lat2 = Math.toRadians(b.get("lat").getAsDouble());
        double dLat = lat2 - lat1;
        double dLon = Math.toRadians(b.get("lon").getAsDouble() - a.get("lon").getAsDouble());
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    /** The function tiles: the base ones (minus those Module.sort dropped) and one per "other" area, in the sorted order. */
    private JsonArray functions(Watch w) {
        List<JsonObject> all = new ArrayList<>();
        for (int i = 0; i < BASE_FUNCS.length; i++) {
            if (!w.hiddenFuncs.contains(BASE_FUNCS[i])) {
                all.add(function(w, BASE_FUNCS[i], BASE_NAMES[i], true));
            }
        }
        for (JsonObject g : w.safeguards) {
            if ("other".equals(str(g, "category"))) {
                JsonObject f = function(w, "safeguard", str(g, "name"), false);
                f.getAsJsonObject("extInfo").add("safeguard", guardView(w, g));
                f.addProperty("mDesc1", f.getAsJsonObject("extInfo").getAsJsonObject("safeguard").get("inGuard").getAsBoolean() ? "在区域内" : "");
                all.add(f);
            }
        }
        if (w.funcOrder != null) {
            final List<String> order = w.funcOrder;
            Collections.sort(all, new Comparator<JsonObject>() {
                @Override
                public int compare(JsonObject l, JsonObject r) {
                    return rank(order, funcKey(l)) - rank(order, funcKey(r));
                }
            });
        }
        JsonArray datas = new JsonArray();
        for (JsonObject f : all) {
            datas.add(f);
        }
        return datas;
    }

    private static int rank(List<String> order, String key) {
        int i = order.indexOf(key);
        return i < 0 ? Integer.MAX_VALUE / 2 : i;
    }

    private static String funcKey(JsonObject f) {
        if ("safeguard".equals(str(f, "type"))) {
            JsonObject ext = f.getAsJsonObject("extInfo");
            if (ext != null && ext.has("safeguard")) {
                return str(ext.getAsJsonObject("safeguard"), "id");
            }
            return str(f, "id");
        }
        return str(f, "type");
    }

    private JsonObject function(Watch w, String type, String name, boolean sys) {
        JsonObject f = new JsonObject();
        JsonObject ext = new JsonObject();
        f.addProperty("type", type);
        f.addProperty("displayName", name);
        f.addProperty("sysFunc", sys);
        String desc1 = "";
        if ("naozhong".equals(type)) {
            desc1 = countOpen(w.alarms) > 0 ? "已开启" + countOpen(w.alarms) + "个" : "未开启";
        } else if ("shangkejinyong".equals(type)) {
            desc1 = countOpen(w.classTimes) > 0 ? "已开启" + countOpen(w.classTimes) + "个时段" : "未开启";
        } else if ("dingweimoshi".equals(type)) {
            JsonObject config = new JsonObject();
            config.addProperty("mode", w.gpsMode);
            ext.add("deviceConfig", config);
            desc1 = "fast".equals(w.gpsMode) ? "高频模式" : "savepower".equals(w.gpsMode) ? "省电模式" : "正常模式";
        } else if ("lianxiren".equals(type)) {
            desc1 = w.contacts.size() + "位联系人";
        } else if (type.endsWith("_safeguard")) {
            String category = type.startsWith("home") ? "home" : "school";
            desc1 = "未设置";
            for (JsonObject g : w.safeguards) {
                if (category.equals(str(g, "category"))) {
                    JsonObject view = guardView(w, g);
                    ext.add("safeguard", view);
                    desc1 = view.get("inGuard").getAsBoolean() ? "在区域内" : "";
                }
            }
        }
        f.addProperty("mDesc1", desc1);
        f.addProperty("mDesc2", "");
        f.add("extInfo", ext);
        return f;
    }

    private static int countOpen(JsonArray items) {
        int n = 0;
        for (JsonElement e : items) {
            if (e.isJsonObject() && "1".equals(str(e.getAsJsonObject(), "isOpen"))) {
                n++;
            }
        }
        return n;
    }

    private JsonObject deviceView(Watch w, Contact c) {
        JsonObject o = new JsonObject();
        o.addProperty("id", c.id);
        o.addProperty("contactId", c.id);
        o.addProperty("userId", c.userId);
        o.addProperty("role", c.role);
        o.addProperty("nickName", c.nickName);
        o.addProperty("headImageUrl", c.headImageUrl);
        o.addProperty("deviceId", w.deviceId);
        o.addProperty("deviceNickName", w.nickName);
        o.addProperty("deviceHeadImageId", w.headImageId);
        o.addProperty("deviceHeadImageUrl", w.headImageUrl);
        o.addProperty("phone", w.sim);
        o.addProperty("mDevicePhone", w.sim);
        o.addProperty("mFirmware", w.firmware);
        return o;
    }

    private static JsonObject contactView(Contact c) {
        JsonObject o = new JsonObject();
        o.addProperty("id", c.id);
        o.addProperty("contactId", c.id);
        o.addProperty("userId", c.userId);
        o.addProperty("nickName", c.nickName);
        o.addProperty("phone", c.phone);
        o.addProperty("role", c.role);
        o.addProperty("headImageId", c.headImageId);
        o.addProperty("headImageUrl", c.headImageUrl);
        o.addProperty("order", c.order);
        return o;
    }

    // =============================== push ===============================

    /** Pushes to the family members (app users) of the watch. */
    private void push(Watch w, String text, String... extras) {
        Set<String> to = new HashSet<>();
        for (Contact c : w.contacts) {
            if (!c.userId.isEmpty() && !"N".equals(c.role)) {
                to.add(c.userId);
            }
        }
        pushTo(w, to, text, extras);
    }

    /** Hands the push to the phone (the UMeng push stand-in) when its alias is one of the users. */
    private void pushTo(Watch w, Set<String> userIds, String text, String... extras) {
        UMessage msg = new UMessage();
        msg.title = w.nickName.isEmpty() ? "手表" : w.nickName;
        msg.text = text;
        msg.extra.put("deviceId", w.deviceId);
        for (int i = 0; i + 1 < extras.length; i += 2) {
            msg.extra.put(extras[i], extras[i + 1]);
        }
        System.out.println(TAG + "push to " + userIds + ": " + text + " " + msg.extra);
        if (ctx != null) {
            PushAgent agent = PushAgent.getInstance(ctx);
            if (userIds.contains(agent.getAlias())) {
                agent.deliver(msg);
            }
        }
    }

    // =============================== data file ===============================

    /** Reads /standin/backend/watches.json: the watches (with their past fixes) and the app version offered. */
    private void loadWatches() throws IOException {
        InputStream in = BackendStandIn.class.getResourceAsStream("/standin/backend/watches.json");
        JsonObject data = new JsonParser().parse(new InputStreamReader(in, "UTF-8")).getAsJsonObject();
        in.close();
        app = data.getAsJsonObject("app");
        files.put("app.apk", new FileEntry(("stand-in package of version " + str(app, "versionName")).getBytes("UTF-8"),
                "application/vnd.android.package-archive"));
        for (JsonElement e : data.getAsJsonArray("watches")) {
            JsonObject o = e.getAsJsonObject();
            Watch w = new Watch();
            w.deviceId = str(o, "deviceId");
            w.sim = nz(str(o, "sim"));
            w.firmware = nz(str(o, "firmware"));
            w.battery = intOf(o, "battery", 100);
            w.online = !o.has("online") || o.get("online").getAsBoolean();
            for (JsonElement f : o.getAsJsonArray("fixes")) {
                JsonObject fix = f.getAsJsonObject();
                w.fixes.add(fix);
                Calendar day = Calendar.getInstance();
                day.add(Calendar.DAY_OF_YEAR, -intOf(fix, "daysAgo", 0));
                String[] hm = nz(str(fix, "time")).split(":");
                day.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hm[0]));
                day.set(Calendar.MINUTE, Integer.parseInt(hm[1]));
                day.set(Calendar.SECOND, 0);
                if (day.getTimeInMillis() <= System.currentTimeMillis()) {
                    addPoint(w, fix, day.getTimeInMillis() / 1000);
                }
            }
            watches.put(w.deviceId, w);
        }
    }

    // =============================== small helpers ===============================

    private static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static int intOf(JsonObject o, String key, int def) {
        String s = str(o, key);
        try {
            return s == null || s.isEmpty() ? def : (int) Math.round(Double.parseDouble(s));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private static long parseLong(String s) {
        try {
            return s == null ? 0 : Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** A JSON array given as an array or as a string holding one (settingJson). */
    private static JsonArray array(JsonElement e) {
        if (e == null || e.isJsonNull()) {
            return new JsonArray();
        }
        if (e.isJsonPrimitive()) {
            e = new JsonParser().parse(e.getAsString());
        }
        return e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    private static JsonObject list(JsonArray datas) {
        JsonObject o = new JsonObject();
        o.add("datas", datas);
        return o;
    }

    private static String nz(String s) {
        return s == null ? "" : s;
    }

    private static boolean notEmpty(String s) {
        return s != null && !s.isEmpty();
    }

    private static String day(long secs) {
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(secs * 1000);
    }

    /** Base64 that may hold line breaks. */
    private static byte[] decode(String base64) {
        try {
            return Base64.getMimeDecoder().decode(base64);
        } catch (IllegalArgumentException e) {
            throw new Refusal("err.param", "文件格式不正确");
        }
    }

    private static String md5(String s) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
