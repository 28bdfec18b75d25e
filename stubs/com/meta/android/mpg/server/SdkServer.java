/*
 * Stand-in for the SDK's server (the "combine/..." API at the base URL in the string resource
 * mpg_base_url), which can't be had here; it is not a rebuild of it. A plain HTTP server on this
 * machine (the JDK's com.sun.net.httpserver) that computes each answer from the request and what it
 * holds: accounts by phone, the SMS codes it issues (no SMS goes out: each code is logged under tag
 * "SdkServer" and read with smsCode(phone)), the sessions it hands out (session(uuid)), passwords it
 * sets (kept as the opaque passwordEncrypt it was sent: it has no private key), real-name records
 * (age from the ID card's birth date), feedback, the SDK config and tracking logs (trackLogs();
 * setTrackFailing(true) makes it refuse them with HTTP 503). Replies are {"code", "message",
 * "data"}, code 200 on success; an unknown path is HTTP 404. The start and tests run it with
 * start() and stop().
 */
package com.meta.android.mpg.server;

import android.util.Log;

import com.meta.android.mpg.foundation.internal.ResourceUtils;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

public final class SdkServer {

    public static final String TAG = "SdkServer";

    private static SdkServer running;

    private static final class Account {
        String uuid, account, nickname, phone, password, realName, cardNo;
        int age, verifyStatus;
    }

    private final HttpServer http;
    private final String base;
    private final Random random = new Random();
    private final Map<String, Account> byPhone = new HashMap<>(), byAccount = new HashMap<>(), byUuid = new HashMap<>();
    /** "purpose:phone" to the code last sent for it. */
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, String> lastCode = new HashMap<>();
    /** sessionId to uuid. */
    private final Map<String, String> sessions = new HashMap<>();
    private final Map<String, String> lastSession = new HashMap<>();
    /** signCode to the phone it proves. */
    private final Map<String, String> signCodes = new HashMap<>();
    /** onlyId to the uuid last logged in on that device. */
    private final Map<String, String> deviceUser = new HashMap<>();
    private final Map<String, JSONObject> lastBody = new HashMap<>();
    private final List<Object> trackLogs = new ArrayList<>();
    private final List<JSONObject> feedback = new ArrayList<>();
    private boolean realNameRequired;
    private boolean trackFailing;

    private SdkServer() throws IOException {
        base = ResourceUtils.getString("mpg_base_url");
        URI uri = URI.create(base);
        http = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
        http.createContext(uri.getPath(), this::handle);
        http.start();
    }

    /** Starts the server (or gives the running one). */
    public static synchronized SdkServer start() throws IOException {
        if (running == null) {
            running = new SdkServer();
        }
        return running;
    }

    public static synchronized void stop() {
        if (running != null) {
            running.http.stop(0);
            running = null;
        }
    }

    /** The last SMS code sent to the phone, or null. */
    public synchronized String smsCode(String phone) {
        return lastCode.get(phone);
    }

    /** The last session handed out to the user, or null. */
    public synchronized String session(String uuid) {
        return lastSession.get(uuid);
    }

    /** The last JSON body received at the path (relative to the base URL), or null. */
    public synchronized JSONObject lastBody(String path) {
        return lastBody.get(path);
    }

    /** The "log" value of each tracking request taken, in order: an event object or an array of them. */
    public synchronized List<Object> trackLogs() {
        return new ArrayList<>(trackLogs);
    }

    public synchronized List<JSONObject> feedback() {
        return new ArrayList<>(feedback);
    }

    public synchronized void setTrackFailing(boolean failing) {
        trackFailing = failing;
    }

    /** The config's real-name switch, false at start. */
    public synchronized void setRealNameRequired(boolean required) {
        realNameRequired = required;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(URI.create(base).getPath().length());
        int status = 200;
        String reply;
        Object outcome;
        synchronized (this) {
            try {
                String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                JSONObject body = text.trim().isEmpty() ? new JSONObject() : new JSONObject(text);
                lastBody.put(path, body);
                Object answer = path.equals("combine/track/v1/log") && trackFailing ? null
                        : answer(path, body, exchange.getRequestHeaders());
                if (answer == null) {
                    status = path.equals("combine/track/v1/log") ? 503 : 404;
                }
                reply = answer == null ? "" : String.valueOf(answer);
                outcome = answer instanceof JSONObject ? ((JSONObject) answer).opt("code") : "page";
            } catch (Exception e) {
                reply = fail(400, "请求有误: " + e.getMessage()).toString();
                outcome = 400;
            }
        }
        Log.i(TAG, path + " -> " + (status == 200 ? outcome : "HTTP " + status));
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", reply.startsWith("<") ? "text/html; charset=UTF-8"
                : "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Object answer(String path, JSONObject b, Headers headers) throws Exception {
        switch (path) {
            case "combine/config/v1/sdk/config":
                return config(b);
            case "combine/page/v1/help":
                return "<html><body><h3>游戏帮助</h3><p>遇到问题请在个人中心提交反馈。</p></body></html>";
            case "combine/auth/v1/sms/phone/login":
                return sendCode("login", b.optString("phoneNumber"));
            case "combine/auth/v1/sms/phone/bind":
                return sendCode("bind", b.optString("phoneNumber"));
            case "combine/auth/v1/sms/pwd/forget/encrypt":
                return sendCode("forget", decrypt(b.optString("phoneNumberEncrypt")));
            case "combine/auth/v1/phone/login":
                return phoneLogin(b);
            case "combine/auth/v1/account/check":
                return checkSession(headers.getFirst("uuid"), headers.getFirst("sessionId"), b);
            case "combine/auth/v1/account/login":
                return passwordLogin(b);
            case "combine/auth/v1/account/bind/info":
                return accountBindInfo(b);
            case "combine/auth/v1/phone/bind/info":
                return bindPhone(b);
            case "combine/auth/v1/pwd/forget/phone/check/encrypt":
                return checkPhone(b);
            case "combine/auth/v1/account/pwd/set":
                return setPassword(b);
            case "combine/auth/v1/account/generate":
                return ok(newAccount(null).account);
            case "combine/auth/v1/account/phone/check/encrypt":
                return accountPhone(b);
            case "combine/player/v1/playtime/sync":
                return deviceUser.containsKey(b.optString("onlyId")) ? ok(true) : fail(401, "请先登录");
            case "combine/realname/v1/auth":
                return realNameAuth(b);
            case "combine/realname/v1/info":
                return realNameInfo(b);
            case "combine/feedback/v1/submit":
                return submitFeedback(b);
            case "combine/track/v1/log":
                return track(b);
            default:
                return null;
        }
    }

    private JSONObject config(JSONObject b) throws Exception {
        String appKey = b.optString("appKey");
        if (appKey.isEmpty()) {
            return fail(400, "缺少appKey");
        }
        JSONArray menu = new JSONArray()
                .put(new JSONObject().put("type", "web_page").put("title", "游戏帮助").put("url", base + "combine/page/v1/help"));
        return ok(new JSONObject().put("realNameRequired", realNameRequired)
                .put("gameInfo", new JSONObject().put("gameId", "g" + Integer.toHexString(appKey.hashCode())))
                .put("menuItems", menu));
    }

    private JSONObject sendCode(String purpose, String phone) throws Exception {
        if (phone == null || !phone.matches("1\\d{10}")) {
            return fail(400, "手机号格式错误");
        }
        if (purpose.equals("forget") && !byPhone.containsKey(phone)) {
            return fail(404, "该手机号未注册");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(purpose + ":" + phone, code);
        lastCode.put(phone, code);
        Log.i(TAG, "sms to " + phone + " (" + purpose + "): " + code);
        return ok(true);
    }

    /** A code is good once. */
    private boolean useCode(String purpose, String phone, String code) {
        String key = purpose + ":" + phone;
        if (code.isEmpty() || !code.equals(codes.get(key))) {
            return false;
        }
        codes.remove(key);
        return true;
    }

    private JSONObject phoneLogin(JSONObject b) throws Exception {
        String phone = b.optString("phone");
        if (!useCode("login", phone, b.optString("phoneCode"))) {
            return fail(403, "验证码错误");
        }
        Account a = byPhone.get(phone);
        if (a == null) {
            a = newAccount(phone);
        }
        return login(a, newSession(a), b);
    }

    private JSONObject checkSession(String uuid, String sessionId, JSONObject b) throws Exception {
        if (uuid == null || sessionId == null || !uuid.equals(sessions.get(sessionId))) {
            return fail(401, "登录已失效，请重新登录");
        }
        return login(byUuid.get(uuid), sessionId, b);
    }

    private JSONObject passwordLogin(JSONObject b) throws Exception {
        Account a = byAccount.get(b.optString("account"));
        String password = b.optString("passwordEncrypt");
        if (password.isEmpty()) {
            return fail(400, "缺少密码");
        }
        if (a == null || !password.equals(a.password)) {
            return fail(403, "账号或密码错误");
        }
        return login(a, newSession(a), b);
    }

    private JSONObject accountBindInfo(JSONObject b) throws Exception {
        Account a = byAccount.get(b.optString("account"));
        if (a == null) {
            return fail(404, "账号不存在");
        }
        if (a.password != null && !a.password.equals(b.optString("passwordEncrypt"))) {
            return fail(403, "密码错误");
        }
        return ok(loginResult(a, null));
    }

    private JSONObject bindPhone(JSONObject b) throws Exception {
        String phone = b.optString("phone");
        if (!useCode("bind", phone, b.optString("phoneCode"))) {
            return fail(403, "验证码错误");
        }
        Account a = byUuid.get(deviceUser.get(b.optString("onlyId")));
        if (a == null) {
            return fail(401, "请先登录");
        }
        Account other = byPhone.get(phone);
        if (other != null && other != a) {
            return fail(409, "该手机号已绑定其他账号");
        }
        byPhone.remove(a.phone);
        a.phone = phone;
        byPhone.put(phone, a);
        return ok(loginResult(a, null));
    }

    private JSONObject accountPhone(JSONObject b) throws Exception {
        Account a = byAccount.get(b.optString("account"));
        if (a == null || a.phone == null) {
            return fail(404, a == null ? "账号不存在" : "账号未绑定手机号");
        }
        return ok(new JSONObject().put("phone", mask(a.phone, 3, 4))
                .put("phoneEncrypt", Base64.getEncoder().encodeToString(("mpg:" + a.phone).getBytes(StandardCharsets.UTF_8))));
    }

    private JSONObject checkPhone(JSONObject b) throws Exception {
        String phone = decrypt(b.optString("phoneEncrypt"));
        if (phone == null || !useCode("forget", phone, b.optString("phoneCode"))) {
            return fail(403, "验证码错误");
        }
        String signCode = UUID.randomUUID().toString().replace("-", "");
        signCodes.put(signCode, phone);
        return ok(new JSONObject().put("signCode", signCode));
    }

    private JSONObject setPassword(JSONObject b) throws Exception {
        Account a = byAccount.get(b.optString("account"));
        String phone = signCodes.get(b.optString("signCode"));
        if (a == null || phone == null || !phone.equals(a.phone)) {
            return fail(403, "校验已失效，请重新验证手机号");
        }
        signCodes.remove(b.optString("signCode"));
        a.password = b.optString("passwordEncrypt", null);
        return ok(loginResult(a, null));
    }

    private JSONObject realNameAuth(JSONObject b) throws Exception {
        Account a = byUuid.get(b.optString("uuid"));
        String name = b.optString("realName").trim();
        String card = b.optString("cardNo").trim().toUpperCase();
        if (a == null) {
            return fail(401, "请先登录");
        }
        LocalDate birth = birthDate(card);
        if (name.length() < 2 || birth == null) {
            return fail(400, name.length() < 2 ? "请输入真实姓名" : "身份证号码有误");
        }
        a.realName = name;
        a.cardNo = card;
        a.age = Period.between(birth, LocalDate.now()).getYears();
        a.verifyStatus = 1;
        return ok(authInfo(a));
    }

    private JSONObject realNameInfo(JSONObject b) throws Exception {
        Account a = byUuid.get(b.optString("uuid"));
        return a == null ? fail(401, "请先登录") : ok(authInfo(a));
    }

    private JSONObject submitFeedback(JSONObject b) throws Exception {
        if (!byUuid.containsKey(b.optString("uuid"))) {
            return fail(401, "请先登录");
        }
        if (b.optString("content").trim().isEmpty()) {
            return fail(400, "反馈内容不能为空");
        }
        feedback.add(b);
        return ok(feedback.size());
    }

    private JSONObject track(JSONObject b) throws Exception {
        Object log = b.opt("log");
        if (!(log instanceof JSONObject) && !(log instanceof JSONArray)) {
            return fail(400, "缺少log");
        }
        trackLogs.add(log);
        return ok(log instanceof JSONArray ? ((JSONArray) log).length() : 1);
    }

    private Account newAccount(String phone) {
        Account a = new Account();
        a.uuid = UUID.randomUUID().toString();
        do {
            a.account = "mpg" + (10000000 + random.nextInt(90000000));
        } while (byAccount.containsKey(a.account));
        a.nickname = "玩家" + a.account.substring(a.account.length() - 4);
        a.phone = phone;
        byAccount.put(a.account, a);
        byUuid.put(a.uuid, a);
        if (phone != null) {
            byPhone.put(phone, a);
        }
        return a;
    }

    private String newSession(Account a) {
        String sessionId = UUID.randomUUID().toString();
        sessions.put(sessionId, a.uuid);
        lastSession.put(a.uuid, sessionId);
        return sessionId;
    }

    private JSONObject login(Account a, String sessionId, JSONObject b) throws Exception {
        deviceUser.put(b.optString("onlyId"), a.uuid);
        return ok(loginResult(a, sessionId));
    }

    private JSONObject loginResult(Account a, String sessionId) throws Exception {
        JSONObject info = new JSONObject().put("uuid", a.uuid).put("account", a.account).put("nickname", a.nickname)
                .put("avatar", "").put("profile", a.phone == null ? "" : "手机 " + mask(a.phone, 3, 4))
                .put("phoneBound", a.phone != null);
        String localData = Base64.getEncoder().encodeToString((a.uuid + ":" + System.currentTimeMillis())
                .getBytes(StandardCharsets.UTF_8));
        return new JSONObject().put("accountInfo", info).put("sessionId", sessionId).put("localData", localData);
    }

    private static JSONObject authInfo(Account a) throws Exception {
        return new JSONObject().put("verifyStatus", a.verifyStatus).put("age", a.age)
                .put("realName", a.realName == null ? null : mask(a.realName, 1, 0))
                .put("cardNo", a.cardNo == null ? null : mask(a.cardNo, 4, 4));
    }

    /** The birth date of a valid 18-digit ID card number (GB 11643 check digit), else null. */
    private static LocalDate birthDate(String card) {
        if (!card.matches("\\d{17}[\\dX]")) {
            return null;
        }
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (card.charAt(i) - '0') * weights[i];
        }
        if ("10X98765432".charAt(sum % 11) != card.charAt(17)) {
            return null;
        }
        try {
            LocalDate birth = LocalDate.parse(card.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE);
            return birth.isAfter(LocalDate.now()) ? null : birth;
        } catch (Exception e) {
            return null;
        }
    }

    private static String decrypt(String phoneEncrypt) {
        try {
            String text = new String(Base64.getDecoder().decode(phoneEncrypt), StandardCharsets.UTF_8);
            return text.startsWith("mpg:") ? text.substring(4) : null;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static String mask(String text, int head, int tail) {
        StringBuilder sb = new StringBuilder(text.substring(0, head));
        for (int i = head; i < text.length() - tail; i++) {
            sb.append('*');
        }
        return sb.append(text.substring(text.length() - tail)).toString();
    }

    private static JSONObject ok(Object data) throws Exception {
        return new JSONObject().put("code", 200).put("message", "success").put("data", data);
    }

    private static JSONObject fail(int code, String message) {
        try {
            return new JSONObject().put("code", code).put("message", message);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
