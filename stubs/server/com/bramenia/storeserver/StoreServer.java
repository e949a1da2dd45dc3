// Stand-in for the store's HTTP API, used by the launcher and the tests. It keeps its state in memory,
// seeded from seed.json, and serves the placeholder pictures and the APK from images/.
package com.bramenia.storeserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public class StoreServer {
    // Tables: users, addresses, classes, adverts, guides, appVersion, saleGoods, signs, deposits, bids,
    // rushes, orders, express, records (account income/expenses), focus, appAllow.
    // An auction room is not stored: it is computed from the sale good and its bids; its id is "R" + saleGoodId.
    // In seed.json a number in a field named *Time or time is minutes from reset().
    static final String FMT = "yyyy-MM-dd HH:mm:ss";
    private static StoreServer shared;
    private final HttpServer http;
    private final JSONObject db = new JSONObject();
    private final Map<String, JSONObject> tokens = new HashMap<>(); // access token -> {userId, exp}
    private final Map<String, String> refresh = new HashMap<>(), sms = new HashMap<>(), uuids = new HashMap<>();
    private final Random random = new SecureRandom();
    private long seq;

    public static synchronized StoreServer shared() {
        if (shared == null) {
            try {
                shared = new StoreServer();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return shared;
    }

    private StoreServer() throws IOException {
        reset();
        // the port of the app's setting auctionstore.baseUrl when it is given, else a free one
        String setting = System.getProperty("auctionstore.baseUrl");
        int port = setting == null ? 0 : java.net.URI.create(setting).getPort();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newFixedThreadPool(4));
        http.start();
    }

    public static void main(String[] args) { System.out.println("Store API at " + shared().baseUrl()); }

    public String baseUrl() { return root() + "api/jpsc/"; }

    String root() { return "http://127.0.0.1:" + http.getAddress().getPort() + "/"; }

    public synchronized void reset() {
        JSONObject seed;
        try (InputStream in = StoreServer.class.getResourceAsStream("seed.json")) {
            seed = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8), Feature.OrderedField);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        rebase(seed, System.currentTimeMillis());
        db.clear();
        db.putAll(seed);
        tokens.clear();
        refresh.clear();
        sms.clear();
        uuids.clear();
        seq = 10000;
        JSONObject defaults = (JSONObject) db.remove("saleGoodDefaults");
        rows("saleGoods", g -> true).forEach(g -> defaults.forEach(g::putIfAbsent));
        rows("users", u -> u.containsKey("pwd")).forEach(u -> u.put("password", sha256(u.getString("userMobile") + u.remove("pwd"))));
        rows("orders", o -> true).forEach(this::fillOrder);
    }

    public synchronized String smsCode(String mobile) { return sms.get(mobile); }

    public synchronized void expireToken(String token) {
        JSONObject t = tokens.get(token);
        if (t != null) t.put("exp", 0L);
    }

    public synchronized JSONArray table(String name) {
        JSONArray a = db.getJSONArray(name);
        if (a == null) db.put(name, a = new JSONArray());
        return a;
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/api/jpsc/")) {
                String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                String out;
                synchronized (this) {
                    out = JSON.toJSONString(call(path.substring(10), body, ex.getRequestHeaders().getFirst("token")),
                            SerializerFeature.DisableCircularReferenceDetect);
                }
                send(ex, 200, "application/json;charset=utf-8", out.getBytes(StandardCharsets.UTF_8));
                return;
            }
            InputStream in = path.startsWith("/images/") && !path.contains("..") ? StoreServer.class.getResourceAsStream(path.substring(1)) : null;
            if (in == null) {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            try (in) {
                send(ex, 200, path.endsWith(".png") ? "image/png" : "application/vnd.android.package-archive", in.readAllBytes());
            }
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        ex.getResponseBody().write(bytes);
    }

    private JSONObject call(String path, String body, String token) {
        try {
            JSONObject b = body.isBlank() ? null : JSON.parseObject(body);
            JSONObject u = user(token);
            // a token that is sent and not valid is refused; a request with none is a guest's
            if (token != null && u == null) throw err("401", "请先登录");
            Object data = route(path, b == null ? new JSONObject() : b, u);
            JSONObject r = obj("code", "00000200");
            if (data != null) r.put("data", data);
            return r;
        } catch (ApiError e) {
            return obj("code", e.code, "msg", e.getMessage());
        } catch (RuntimeException e) {
            e.printStackTrace();
            return obj("code", "500", "msg", "服务器开小差了，请稍后再试");
        }
    }

    private Object route(String path, JSONObject b, JSONObject u) {
        String p = path.startsWith("shopService/api/") ? path.substring(16) : path.startsWith("userService/") ? "u:" + path.substring(12) : path;
        switch (p) {
            case "u:sms/obtainSmsCode": return sendSms(b);
            case "u:user/registerByMobile": return register(b);
            case "u:user/loginByPwd": {
                JSONObject x = find("users", "userMobile", b.get("mobile"));
                if (x == null || !eq(x.get("password"), b.get("password"))) throw err("400", "手机号或密码错误");
                return login(x, null, b.getLongValue("expireTime"));
            }
            case "u:user/loginByToken": {
                String uid = refresh.get(b.getString("refreshToken"));
                if (uid == null) throw err("999400", "登录已失效，请重新登录");
                return login(find("users", "id", uid), b.getString("refreshToken"), 0);
            }
            case "u:user/setPassword": return password(need(u), b.getString("password"));
            case "u:user/forgetByMobile": {
                if (find("users", "userMobile", b.get("mobile")) == null) throw err("400", "该手机号未注册");
                checkCode(b);
                String uuid = UUID.randomUUID().toString();
                uuids.put(uuid, b.getString("mobile"));
                return obj("uuid", uuid);
            }
            case "u:user/updatePassword": {
                String mobile = uuids.remove(b.getString("uuid"));
                if (mobile == null) throw err("400", "验证已失效，请重新获取验证码");
                return password(find("users", "userMobile", mobile), b.getString("password"));
            }
            case "u:api/userH5/appAllow": {
                JSONObject me = need(u);
                if (empty(b.getString("code"))) throw err("400", "二维码无效");
                table("appAllow").add(obj("code", b.getString("code"), "userId", me.get("id"), "time", now()));
                return null;
            }
            case "messageInfo/list": return page(rows("adverts", a -> true), b);
            case "homeNav/getNew": {
                long since = num(b.getString("id"));
                return rows("guides", g -> num(g.getString("id")) > since).stream()
                        .max(Comparator.comparingLong(g -> num(g.getString("id")))).map(g -> obj("id", g.get("id"), "messageUri", g.get("messageUri"))).orElse(null);
            }
            case "appVersion/getNewest": {
                JSONObject v = rows("appVersion", r -> r.getIntValue("appBuild") > b.getIntValue("appBuildOld")).stream()
                        .max(Comparator.comparingInt(r -> r.getIntValue("appBuild"))).map(r -> (JSONObject) r.clone()).orElse(new JSONObject());
                if (v.isEmpty()) return v;
                String url = v.containsKey("downloadUrl") ? v.getString("downloadUrl") : "images/app-" + v.getString("appVersionNew") + ".apk";
                v.put("downloadUrl", url.startsWith("http") ? url : root() + url);
                return v;
            }
            case "goodClass/list": return page(rows("classes", c -> b.getIntValue("isHome") != 1 || c.getIntValue("isHome") == 1), b);
            case "saleGood/list": {
                String kw = b.getString("keyword"), cls = b.getString("classId");
                return page(rows("saleGoods", g -> opt(b, "jpType", g.get("jpType")) && opt(b, "jpStartTime", g.get("jpStartTime"))
                        && (empty(kw) || (g.getString("goodName") + g.getString("jpName")).contains(kw))
                        && (empty(cls) || eq(g.get("classId"), cls) || eq(parentOf(g.getString("classId")), cls)))
                        .stream().map(g -> view(g, u)).filter(v -> opt(b, "jpStatus", v.get("jpStatus"))).collect(Collectors.toList()), b);
            }
            case "saleGood/normalTime": {
                TreeMap<String, JSONObject> slots = new TreeMap<>();
                for (JSONObject g : rows("saleGoods", g -> "JP_NORMAL".equals(g.getString("jpType")))) {
                    String s = g.getString("jpStartTime");
                    slots.putIfAbsent(s, obj("jpStartTime", s, "jpEndTime", g.get("jpEndTime"), "jpTime", s.substring(11, 16).replace(':', '-')));
                }
                return obj("list", new ArrayList<>(slots.values()), "totalCount", slots.size());
            }
            case "saleGood/detailShow": return view(good(b), u);
            case "saleGood/detailJp": {
                JSONObject g = good(b), v = view(g, need(u));
                if (v.containsKey("jpRoom")) v.put("jpRecords", jpRecords(g, v.getJSONObject("jpRoom")));
                return v;
            }
            case "saleGood/doSign": return doSign(need(u), good(b));
            case "saleGood/doDeposit": {
                JSONObject me = need(u), g = good(b);
                if (g.getIntValue("depositAmount") <= 0) throw err("400", "本场拍卖无需保证金");
                JSONObject d = obj("id", nid(), "userId", me.get("id"), "saleGoodId", g.get("id"), "depositAmount", g.getIntValue("depositAmount"), "createTime", now());
                table("deposits").add(d);
                return obj("id", d.get("id"), "depositAmount", d.get("depositAmount"));
            }
            case "saleGood/doJp": return doJp(need(u), good(b), b);
            case "saleGood/doQg": return doQg(need(u), good(b));
            case "saleGood/myJp": {
                JSONObject me = need(u);
                String uid = me.getString("id");
                JSONArray in = b.getJSONArray("jpStatus_in");
                return page(rows("saleGoods", g -> !"QG_ACTIVITY".equals(g.getString("jpType"))
                        && (signed(uid, g) || bids(g).stream().anyMatch(x -> eq(x.get("userId"), uid))))
                        .stream().map(g -> view(g, me)).filter(v -> opt(b, "jpStatus", v.get("jpStatus")) && (in == null || in.contains(v.get("jpStatus")))
                                && (!"1".equals(b.getString("isSelf")) || v.getIntValue("isSelf") == 1)
                                && opt(b, "payStatus", v.getJSONObject("jpRoom").get("payStatus"))).collect(Collectors.toList()), b);
            }
            case "saleGoodFocus/addFocus": {
                JSONObject me = need(u), g = good(b);
                if (!mine("focus", me.getString("id"), g)) table("focus").add(obj("id", nid(), "userId", me.get("id"), "saleGoodId", g.get("id"), "createTime", now()));
                return null;
            }
            case "saleGoodFocus/removeFocus": {
                JSONObject me = need(u);
                table("focus").removeIf(f -> eq(((JSONObject) f).get("userId"), me.get("id")) && eq(((JSONObject) f).get("saleGoodId"), b.get("saleGoodId")));
                return null;
            }
            case "saleGoodFocus/list": return page(newest(own("focus", u)).stream().map(f -> {
                JSONObject g = find("saleGoods", "id", f.get("saleGoodId"));
                return obj("id", f.get("id"), "saleGoodId", g.get("id"), "goodName", g.get("goodName"), "jpName", g.get("jpName"),
                        "icon", g.get("icon"), "jpType", g.get("jpType"), "jpStatus", status(g), "createTime", f.get("createTime"));
            }).collect(Collectors.toList()), b);
            case "receivingAddress/list": return page(own("addresses", u), b);
            case "receivingAddress/insert": return saveAddress(need(u), null, b);
            case "receivingAddress/update": return saveAddress(need(u), owned("addresses", u, b.get("id")), b);
            case "receivingAddress/delete": table("addresses").remove(owned("addresses", u, b.get("id"))); return null;
            case "user/info": return info(need(u));
            case "user/balance": return obj("balance", need(u).getIntValue("balance"));
            case "user/friend": {
                Object uid = need(u).get("id");
                return page(rows("users", x -> eq(x.get("inviterId"), uid)).stream()
                        .map(x -> obj("id", x.get("id"), "userMobile", x.get("userMobile"), "userLevel", x.get("userLevel"), "loginTime", x.get("loginTime")))
                        .collect(Collectors.toList()), b);
            }
            case "integralAccount/record": return page(newest(own("records", u).stream().filter(r -> opt(b, "consumeType", r.get("consumeType"))
                    && opt(b, "operateType", r.get("operateType"))).collect(Collectors.toList())), b);
            case "integralAccount/withdrawal": {
                JSONObject me = need(u);
                int amount = b.getIntValue("amount");
                if (amount < 100) throw err("400", "提现金额不能低于1元");
                if (amount > me.getIntValue("balance")) throw err("400", "提现金额不能大于可提现余额");
                me.put("balance", me.getIntValue("balance") - amount);
                table("records").add(obj("id", nid(), "userId", me.get("id"), "consumeType", "EXPENSES", "operateType", "41", "amount", amount,
                        "recordStatus", "DEALING", "createTime", now(), "recordTime", now(), "code", b.get("code"), "clientType", b.get("clientType")));
                return obj("balance", me.get("balance"));
            }
            case "record/activityPerson": return page(newest(own("signs", u)).stream().filter(this::counts).map(s -> {
                JSONObject g = find("saleGoods", "id", s.get("saleGoodId"));
                return obj("id", s.get("id"), "saleGoodId", g.get("id"), "jpName", g.get("jpName"), "jpIcon", g.get("jpIcon"), "jpStatus", status(g),
                        "signAmount", s.get("signAmount"), "refundStatus", s.get("refundStatus"), "createTime", s.get("createTime"));
            }).collect(Collectors.toList()), b);
            case "record/jpRecord": return page(newest(own("bids", u)).stream().map(x -> {
                JSONObject g = find("saleGoods", "id", x.get("saleGoodId"));
                return obj("id", x.get("id"), "saleGoodId", g.get("id"), "goodName", g.get("goodName"), "icon", g.get("icon"), "jpStatus", status(g),
                        "curAmount", x.get("curAmount"), "createTime", x.get("createTime"));
            }).collect(Collectors.toList()), b);
            case "orderMain/createOrder": return createOrder(need(u), b);
            case "trade/unifiedOrder": {
                JSONObject o = owned("orders", u, b.get("orderId"));
                if ("SUCCESS".equals(o.getString("orderStatus"))) throw err("400", "订单已支付");
                return obj("payObj", obj("id", "ch_" + nid(), "object", "charge", "orderNo", o.get("id"), "amount", o.get("payAmount"),
                        "channel", b.get("payModeNo"), "currency", "cny", "paid", false, "subject", o.getJSONArray("goods").getJSONObject(0).get("goodName"),
                        "created", System.currentTimeMillis() / 1000));
            }
            case "orderMain/list": {
                JSONArray types = b.getJSONArray("orderType_in"), ships = b.getJSONArray("shipStatus_in");
                return page(newest(own("orders", u)).stream().filter(o -> opt(b, "id", o.get("id")) && opt(b, "orderStatus", o.get("orderStatus"))
                        && (types == null || types.contains(o.get("orderType"))) && (ships == null || ships.contains(o.get("shipStatus"))))
                        .collect(Collectors.toList()), b);
            }
            case "expressData/list": {
                JSONObject o = owned("orders", u, b.get("orderId"));
                return page(rows("express", e -> eq(e.get("orderId"), o.get("id"))).stream().map(e -> {
                    JSONObject c = (JSONObject) e.clone();
                    if (!(c.get("expressData") instanceof String)) c.put("expressData", JSON.toJSONString(c.get("expressData")));
                    return c;
                }).collect(Collectors.toList()), b);
            }
            default: throw err("404", "接口不存在");
        }
    }

    // ---- users ----

    private Object sendSms(JSONObject b) {
        String m = b.getString("mobile"), type = b.getString("smsType");
        if (m == null || !m.matches("1\\d{10}")) throw err("400", "请输入正确的手机号");
        boolean known = find("users", "userMobile", m) != null;
        if ("REGISTER".equals(type) && known) throw err("400", "该手机号已注册");
        if (!"REGISTER".equals(type) && !known) throw err("400", "该手机号未注册");
        String code = String.format("%06d", random.nextInt(1000000));
        sms.put(m, code);
        System.out.println("[StoreServer] sms " + type + " to " + m + ": " + code);
        return null;
    }

    private void checkCode(JSONObject b) {
        if (!eq(sms.get(b.getString("mobile")), b.getString("smsCode"))) throw err("400", "验证码错误");
    }

    private Object register(JSONObject b) {
        String m = b.getString("mobile"), code = b.getString("invitationCode");
        if (m == null || find("users", "userMobile", m) != null) throw err("400", "该手机号已注册");
        checkCode(b);
        JSONObject inviter = empty(code) ? null : find("users", "invitationCode", code);
        if (!empty(code) && inviter == null) throw err("400", "邀请码无效");
        String id = nid();
        JSONObject x = obj("id", id, "userMobile", m, "password", b.getString("password"), "userLevel", "1", "invitationCode", "V" + id,
                "inviterId", inviter == null ? "" : inviter.get("id"), "balance", 0, "loginTime", now(), "createTime", now());
        table("users").add(x);
        return login(x, null, b.getLongValue("expireTime"));
    }

    private JSONObject login(JSONObject x, String refreshToken, long expireSeconds) {
        String token = UUID.randomUUID().toString().replace("-", "");
        if (refreshToken == null) refresh.put(refreshToken = UUID.randomUUID().toString().replace("-", ""), x.getString("id"));
        long ttl = (expireSeconds > 0 ? expireSeconds : 6 * 3600) * 1000;
        tokens.put(token, obj("userId", x.get("id"), "exp", System.currentTimeMillis() + ttl));
        x.put("loginTime", now());
        JSONObject r = info(x);
        r.put("token", token);
        r.put("refreshToken", refreshToken);
        return r;
    }

    private Object password(JSONObject x, String hash) {
        if (empty(hash)) throw err("400", "密码不能为空");
        x.put("password", hash);
        return null;
    }

    private JSONObject info(JSONObject x) {
        int total = rows("records", r -> eq(r.get("userId"), x.get("id")) && "INCOME".equals(r.getString("consumeType")) && "SUCCESS".equals(r.getString("recordStatus")))
                .stream().mapToInt(r -> r.getIntValue("amount")).sum();
        return obj("id", x.get("id"), "userMobile", x.get("userMobile"), "userLevel", x.get("userLevel"), "invitationCode", x.get("invitationCode"),
                "friendNum", rows("users", f -> eq(f.get("inviterId"), x.get("id"))).size(), "balance", x.getIntValue("balance"), "balanceTotal", total,
                "loginTime", x.get("loginTime"));
    }

    private JSONObject user(String token) {
        JSONObject t = token == null ? null : tokens.get(token);
        return t == null || t.getLongValue("exp") < System.currentTimeMillis() ? null : find("users", "id", t.get("userId"));
    }

    private static JSONObject need(JSONObject u) {
        if (u == null) throw err("401", "请先登录");
        return u;
    }

    private void income(String userId, String operateType, int amount) {
        JSONObject x = find("users", "id", userId);
        if (x == null || amount <= 0) return;
        x.put("balance", x.getIntValue("balance") + amount);
        table("records").add(obj("id", nid(), "userId", userId, "consumeType", "INCOME", "operateType", operateType, "amount", amount,
                "recordStatus", "SUCCESS", "createTime", now(), "recordTime", now()));
    }

    // ---- sale goods ----

    private JSONObject good(JSONObject b) {
        JSONObject g = find("saleGoods", "id", b.get("saleGoodId"));
        if (g == null) throw err("400", "商品不存在");
        return g;
    }

    static String status(JSONObject g) {
        long n = System.currentTimeMillis();
        boolean act = "JP_ACTIVITY".equals(g.getString("jpType"));
        if (act && n < ms(g.getString("signStartTime"))) return "INIT";
        if (act && n < ms(g.getString("signEndTime"))) return "SIGN";
        if (n < ms(g.getString("jpStartTime"))) return act ? "SIGN_END" : "INIT";
        return n < ms(g.getString("jpEndTime")) ? "START" : "END";
    }

    // The current rush step: the first whose seats, counted from step 1, exceed joinNum (the last when all are taken).
    private static JSONObject step(JSONObject g) {
        JSONArray steps = g.getJSONArray("signRule");
        int seats = 0;
        for (int i = 0; i < steps.size(); i++) {
            seats += steps.getJSONObject(i).getIntValue("personNum");
            if (seats > g.getIntValue("joinNum")) return steps.getJSONObject(i);
        }
        return steps.getJSONObject(steps.size() - 1);
    }

    // The sale good as the app reads it: stored fields plus the computed status, prices, room and the user's own fields.
    private JSONObject view(JSONObject g, JSONObject u) {
        JSONObject v = (JSONObject) g.clone();
        String type = g.getString("jpType"), uid = u == null ? "" : u.getString("id");
        v.put("jpStatus", status(g));
        if ("QG_ACTIVITY".equals(type)) {
            v.put("jpStep", step(g).get("step"));
            v.put("limitAmountNew", step(g).get("qgAmount"));
        } else if ("JP_ACTIVITY".equals(type)) {
            JSONObject rule = JSON.parseObject(g.getString("signRule"));
            int every = rule == null ? 0 : rule.getIntValue("signNumber");
            int cut = every <= 0 ? 0 : g.getIntValue("signNum") / every * rule.getIntValue("decreaseAmount");
            v.put("limitAmountNew", Math.max(g.getIntValue("minAmount"), g.getIntValue("saleAmount") - cut));
        }
        v.putIfAbsent("limitAmountNew", g.get("saleAmount"));
        v.put("shareLink", root() + "share/" + g.get("id"));
        v.put("isFocus", mine("focus", uid, g) ? 1 : 0);
        v.put("isSign", signed(uid, g) ? 1 : 0);
        boolean paid = rows("deposits", d -> eq(d.get("userId"), uid) && eq(d.get("saleGoodId"), g.get("id"))).stream().anyMatch(d -> paid("DEPOSIT", d.get("id")));
        v.put("depositState", g.getIntValue("depositAmount") <= 0 ? "NONE" : paid ? "PAID" : "NEED");
        if (!"QG_ACTIVITY".equals(type)) {
            JSONObject room = room(g);
            v.put("jpRoom", room);
            v.put("isSelf", eq(room.get("curPersonId"), uid) ? 1 : 0);
        }
        return v;
    }

    private List<JSONObject> bids(JSONObject g) { return rows("bids", x -> eq(x.get("saleGoodId"), g.get("id"))); }

    private JSONObject room(JSONObject g) {
        List<JSONObject> bs = bids(g);
        JSONObject last = bs.isEmpty() ? null : bs.get(bs.size() - 1);
        String id = "R" + g.get("id");
        return obj("id", id, "saleGoodId", g.get("id"), "roomStatus", System.currentTimeMillis() < ms(g.getString("jpEndTime")) ? "OPEN" : "CLOSE",
                "jpNumber", bs.size(), "curAmount", last == null ? 0 : last.getIntValue("curAmount"),
                "curPersonId", last == null ? "" : last.getString("userId"), "curPersonMobile", last == null ? "" : mobile(last.get("userId")),
                "stopTime", g.get("jpEndTime"), "payStatus", last != null && paid("JP", id) ? "SUCCESS" : "UNPAID");
    }

    private List<JSONObject> jpRecords(JSONObject g, JSONObject room) {
        List<JSONObject> bs = bids(g), out = new ArrayList<>();
        for (int i = bs.size() - 1; i >= 0; i--) {
            JSONObject x = bs.get(i);
            out.add(obj("id", x.get("id"), "curPersonId", x.getString("userId"), "curPersonMobile", mobile(x.get("userId")), "curAmount", x.get("curAmount"),
                    "createTime", x.get("createTime"), "isOver", i == bs.size() - 1 ? 0 : 1, "amountSuperior", x.getIntValue("curAmount") / 100,
                    "roomStatus", room.get("roomStatus")));
        }
        return out;
    }

    private Object doSign(JSONObject me, JSONObject g) {
        if (!"SIGN".equals(status(g))) throw err("400", "当前不在报名时间");
        JSONObject s = sign(me.getString("id"), g);
        if (s != null && counts(s)) throw err("400", "您已报名");
        // an unpaid sign is answered again, so that its order can be made again
        if (s == null) {
            s = obj("id", nid(), "userId", me.get("id"), "saleGoodId", g.get("id"), "signAmount", g.getIntValue("signAmount"),
                    "refundStatus", "INIT", "createTime", now());
            table("signs").add(s);
            g.put("signNum", g.getIntValue("signNum") + 1);
        }
        return obj("id", s.get("id"), "signAmount", s.get("signAmount"));
    }

    private Object doJp(JSONObject me, JSONObject g, JSONObject b) {
        JSONObject v = view(g, me), room = v.getJSONObject("jpRoom");
        if (room == null || !eq(room.get("id"), b.get("jpRoomId"))) throw err("400", "拍卖房间不存在");
        if (!"START".equals(v.getString("jpStatus"))) throw err("400", "END".equals(v.getString("jpStatus")) ? "拍卖已结束" : "拍卖尚未开始");
        if ("JP_ACTIVITY".equals(g.getString("jpType")) && v.getIntValue("isSign") == 0) throw err("400", "您未报名本场拍卖");
        if ("NEED".equals(v.getString("depositState"))) throw err("400", "请先交纳保证金");
        if (b.getIntValue("jpNumber") != room.getIntValue("jpNumber") + 1) throw err("400", "出价已过期，请刷新");
        if (eq(room.get("curPersonId"), me.get("id"))) throw err("400", "您已是最高出价");
        int amount = room.getIntValue("jpNumber") == 0 ? g.getIntValue("minAmount") : room.getIntValue("curAmount") + g.getIntValue("jpStep");
        if (!room.getString("curPersonId").isEmpty()) income(room.getString("curPersonId"), "11", room.getIntValue("curAmount") / 100);
        table("bids").add(obj("id", nid(), "saleGoodId", g.get("id"), "userId", me.get("id"), "curAmount", amount, "createTime", now()));
        return room(g);
    }

    private Object doQg(JSONObject me, JSONObject g) {
        if (!"QG_ACTIVITY".equals(g.getString("jpType"))) throw err("400", "该商品不是抢购活动");
        if (!"START".equals(status(g))) throw err("400", "抢购未开始或已结束");
        int seats = g.getJSONArray("signRule").stream().mapToInt(s -> ((JSONObject) s).getIntValue("personNum")).sum();
        if (g.getIntValue("joinNum") >= seats) throw err("400", "已被抢光了");
        int pay = step(g).getIntValue("qgAmount");
        g.put("joinNum", g.getIntValue("joinNum") + 1);
        JSONObject r = obj("id", nid(), "userId", me.get("id"), "saleGoodId", g.get("id"), "payAmount", pay, "createTime", now());
        table("rushes").add(r);
        return obj("id", r.get("id"), "payAmount", pay);
    }

    // ---- addresses and orders ----

    private Object saveAddress(JSONObject me, JSONObject row, JSONObject b) {
        JSONObject a = row != null ? row : obj("id", nid(), "userId", me.get("id"));
        for (String k : List.of("name", "mobile", "nodeNodename", "cityAreaname", "countyAreaname", "address", "isDefault"))
            if (b.containsKey(k)) a.put(k, b.get(k));
        if (empty(a.getString("name")) || empty(a.getString("mobile")) || empty(a.getString("address"))) throw err("400", "请填写完整的收货信息");
        a.put("isDefault", a.getIntValue("isDefault") == 1 ? 1 : 2);
        if (row == null) table("addresses").add(a);
        if (a.getIntValue("isDefault") == 1) own("addresses", me).stream().filter(x -> x != a).forEach(x -> x.put("isDefault", 2));
        return a;
    }

    // What an order pays for: {good, amount, userId} behind (orderType, thirdId), or null.
    private JSONObject source(String type, String thirdId) {
        if ("JP".equals(type)) {
            JSONObject g = empty(thirdId) ? null : find("saleGoods", "id", thirdId.substring(1));
            if (g == null || "QG_ACTIVITY".equals(g.getString("jpType"))) return null;
            JSONObject room = room(g);
            return obj("good", g, "amount", room.get("curAmount"), "userId", room.get("curPersonId"), "open", "OPEN".equals(room.get("roomStatus")));
        }
        String table = "SIGN".equals(type) ? "signs" : "DEPOSIT".equals(type) ? "deposits" : "QG".equals(type) ? "rushes" : null;
        JSONObject r = table == null ? null : find(table, "id", thirdId);
        if (r == null) return null;
        return obj("good", find("saleGoods", "id", r.get("saleGoodId")), "userId", r.get("userId"),
                "amount", r.get("SIGN".equals(type) ? "signAmount" : "DEPOSIT".equals(type) ? "depositAmount" : "payAmount"));
    }

    private void fillOrder(JSONObject o) {
        JSONObject s = source(o.getString("orderType"), o.getString("thirdId")), g = s.getJSONObject("good");
        o.putIfAbsent("orderAmount", s.get("amount"));
        o.putIfAbsent("payAmount", s.get("amount"));
        o.putIfAbsent("goods", new JSONArray().fluentAdd(obj("saleGoodId", g.get("id"), "goodName", g.get("goodName"), "icon", g.get("icon"),
                "sourceName", g.get("jpName"), "singleAmount", s.get("amount"))));
        JSONObject address = rows("addresses", a -> eq(a.get("userId"), o.get("userId")) && a.getIntValue("isDefault") == 1).stream().findFirst().orElse(null);
        if (o.get("mailAddress") == null && address != null && List.of("JP", "QG").contains(o.getString("orderType")))
            o.put("mailAddress", address.toJSONString());
    }

    private Object createOrder(JSONObject me, JSONObject b) {
        JSONObject s = source(b.getString("orderType"), b.getString("thirdId"));
        if (s == null || !eq(s.get("userId"), me.get("id"))) throw err("400", "订单来源不存在");
        if (s.getBooleanValue("open")) throw err("400", "拍卖尚未结束");
        JSONObject o = obj("id", nid(), "userId", me.get("id"), "orderType", b.getString("orderType"), "thirdId", b.getString("thirdId"),
                "orderStatus", "INIT", "shipStatus", "NEED_SHIP", "mailAddress", b.getString("mailAddress"), "createTime", now());
        fillOrder(o);
        table("orders").add(o);
        return obj("id", o.get("id"), "payAmount", o.get("payAmount"));
    }

    // A sign counts once it costs nothing or its SIGN order is paid.
    private boolean counts(JSONObject sign) { return sign.getIntValue("signAmount") <= 0 || paid("SIGN", sign.get("id")); }

    // The user's sign for the good, or null.
    private JSONObject sign(String uid, JSONObject g) {
        return rows("signs", s -> eq(s.get("userId"), uid) && eq(s.get("saleGoodId"), g.get("id"))).stream().findFirst().orElse(null);
    }

    private boolean signed(String uid, JSONObject g) {
        JSONObject s = sign(uid, g);
        return s != null && counts(s);
    }

    private boolean paid(String orderType, Object thirdId) {
        return !rows("orders", o -> eq(o.get("orderType"), orderType) && eq(o.get("thirdId"), thirdId) && "SUCCESS".equals(o.getString("orderStatus"))).isEmpty();
    }

    // ---- helpers ----

    private List<JSONObject> rows(String table, Predicate<JSONObject> p) {
        return table(table).stream().map(o -> (JSONObject) o).filter(p).collect(Collectors.toList());
    }

    private JSONObject find(String table, String key, Object value) {
        return rows(table, r -> eq(r.get(key), value)).stream().findFirst().orElse(null);
    }

    private List<JSONObject> own(String table, JSONObject u) {
        Object uid = need(u).get("id");
        return rows(table, r -> eq(r.get("userId"), uid));
    }

    private JSONObject owned(String table, JSONObject u, Object id) {
        return own(table, u).stream().filter(r -> eq(r.get("id"), id)).findFirst().orElseThrow(() -> err("400", "记录不存在"));
    }

    private boolean mine(String table, String uid, JSONObject g) {
        return !rows(table, r -> eq(r.get("userId"), uid) && eq(r.get("saleGoodId"), g.get("id"))).isEmpty();
    }

    private String parentOf(String classId) { JSONObject c = find("classes", "id", classId); return c == null ? null : c.getString("parentId"); }

    private String mobile(Object userId) { JSONObject x = find("users", "id", userId); return x == null ? "" : x.getString("userMobile"); }

    private static List<JSONObject> newest(List<JSONObject> l) {
        Collections.reverse(l);
        l.sort(Comparator.comparing((JSONObject r) -> String.valueOf(r.get("createTime"))).reversed());
        return l;
    }

    private static JSONObject page(List<?> l, JSONObject b) {
        int limit = b.getIntValue("limit") > 0 ? b.getIntValue("limit") : 30, from = (Math.max(1, b.getIntValue("page")) - 1) * limit;
        return obj("list", new ArrayList<>(l.subList(Math.min(from, l.size()), Math.min(from + limit, l.size()))), "totalCount", l.size());
    }

    // An absent or empty filter matches everything.
    private static boolean opt(JSONObject b, String key, Object value) {
        return empty(b.getString(key)) || eq(value, b.get(key));
    }

    private static boolean eq(Object a, Object b) { return a != null && b != null && a.toString().equals(b.toString()); }

    private static boolean empty(String s) { return s == null || s.isEmpty(); }

    private static long num(String s) { return s != null && s.matches("\\d{1,18}") ? Long.parseLong(s) : 0; }

    private String nid() { return String.valueOf(++seq); }

    static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        return o;
    }

    static String now() { return new SimpleDateFormat(FMT).format(new Date()); }

    static long ms(String s) {
        try {
            return s == null ? Long.MAX_VALUE : new SimpleDateFormat(FMT).parse(s).getTime();
        } catch (ParseException e) {
            return Long.MAX_VALUE;
        }
    }

    // Turns the seed's minute offsets in *Time / time fields into dates from now.
    private static void rebase(Object o, long now) {
        if (o instanceof JSONArray) ((JSONArray) o).forEach(x -> rebase(x, now));
        if (!(o instanceof JSONObject)) return;
        for (Map.Entry<String, Object> e : ((JSONObject) o).entrySet()) {
            if (e.getValue() instanceof Number && (e.getKey().endsWith("Time") || e.getKey().equals("time")))
                e.setValue(new SimpleDateFormat(FMT).format(new Date(now + ((Number) e.getValue()).longValue() * 60000)));
            else rebase(e.getValue(), now);
        }
    }

    static String sha256(String s) {
        try {
            return new BigInteger(1, MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8))).toString(16);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static ApiError err(String code, String msg) { return new ApiError(code, msg); }

    // An answer {code, msg} other than success; msg is shown to the user.
    static class ApiError extends RuntimeException {
        final String code;
        ApiError(String code, String msg) { super(msg); this.code = code; }
    }
}
