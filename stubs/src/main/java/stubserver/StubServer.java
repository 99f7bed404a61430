// Stand-in for the app's back end (the /api/... and /service/app/... servers) and its SMS gateway:
// a JDK HttpServer with state in memory, seeded from stubs/stub-data.json; SMS codes go to stdout.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

public class StubServer {

    private static final Map<String, String> CODES = new ConcurrentHashMap<>();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final long HOLD = 15 * 60 * 1000L;
    private static final String[] CHARGE_TYPES = {"", "按金额", "按电量", "按时间", "充满为止"};

    private final Gson gson = new Gson();
    private final HttpServer server;
    private final JsonObject seed;
    private final Map<String, JsonObject> stationOf = new HashMap<>();
    private final Map<String, JsonObject> connectors = new HashMap<>();
    private final List<User> users = new ArrayList<>();
    private final List<Order> orders = new ArrayList<>();
    private final List<JsonObject> payOrders = new ArrayList<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private long seq;
    private String host;

    static class User {
        String token, phone, nick, head = "", pwd;
        BigDecimal balance = BigDecimal.ZERO;
        List<JsonObject> records = new ArrayList<>();
    }

    static class Order {
        long id, created, start, end;
        String no, kind, stubName;
        int status, gunNum;
        User user;
        JsonObject station;
        List<JsonObject> conns;
        BigDecimal elec = BigDecimal.ZERO, service = BigDecimal.ZERO;
    }

    public static void main(String[] args) throws IOException {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8088);
        System.out.println("StubServer listening on http://127.0.0.1:" + s.port());
    }

    public static StubServer start(int port) throws IOException {
        return new StubServer(port);
    }

    /** The last SMS code sent to this phone (register, reset, code login). */
    public static String lastCode(String phone) {
        return CODES.get(phone);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private StubServer(int port) throws IOException {
        File f = new File("stubs/stub-data.json");
        InputStream in = f.exists() ? Files.newInputStream(f.toPath()) : StubServer.class.getResourceAsStream("/stub-data.json");
        try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            seed = new JsonParser().parse(r).getAsJsonObject();
        }
        for (JsonElement s : seed.getAsJsonArray("stations")) {
            for (String pic : (str(s, "mainPicture") + "," + str(s, "pictures")).split(",")) {
                seedPicture(pic, files.size());
            }
            for (JsonElement c : s.getAsJsonObject().getAsJsonArray("connectors")) {
                String id = str(c, "connectorId");
                connectors.put(id, c.getAsJsonObject());
                stationOf.put(id, s.getAsJsonObject());
            }
        }
        for (JsonElement e : seed.getAsJsonArray("users")) {
            User u = new User();
            u.token = str(e, "memberToken");
            u.phone = str(e, "telephone");
            u.nick = str(e, "nickName");
            u.head = str(e, "headImage");
            u.pwd = hashPwd(str(e, "password"));
            u.balance = new BigDecimal(str(e, "balance"));
            for (JsonElement r : e.getAsJsonObject().getAsJsonArray("records")) {
                u.records.add(r.getAsJsonObject());
            }
            users.add(u);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::exchange);
        server.start();
    }

    private void exchange(HttpExchange ex) throws IOException {
        int status = 200;
        byte[] out;
        String type = "application/json;charset=UTF-8";
        try {
            String path = ex.getRequestURI().getPath().replaceAll("/+$", "");
            byte[] body = ex.getRequestBody().readAllBytes();
            Object reply;
            synchronized (this) {
                if (path.startsWith("/files/")) {
                    reply = files.get(path.substring(7));
                    type = path.endsWith(".png") ? "image/png" : "image/jpeg";
                } else {
                    host = ex.getRequestHeaders().getFirst("Host");
                    reply = handle(path, params(ex, body), ex, body);
                }
            }
            if (reply == null) {
                status = 404;
                out = new byte[0];
            } else {
                out = reply instanceof byte[] ? (byte[]) reply : gson.toJson((JsonElement) reply).getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            out = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    private Map<String, String> params(HttpExchange ex, byte[] body) throws IOException {
        Map<String, String> p = new HashMap<>();
        String query = ex.getRequestURI().getRawQuery();
        if (query != null) {
            for (String kv : query.split("&")) {
                int i = kv.indexOf('=');
                if (i > 0) {
                    p.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
                }
            }
        }
        String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (body.length > 0 && !ct.startsWith("multipart/")) {
            JsonElement json = new JsonParser().parse(new String(body, StandardCharsets.UTF_8));
            if (json.isJsonObject()) {
                for (Map.Entry<String, JsonElement> e : json.getAsJsonObject().entrySet()) {
                    if (e.getValue().isJsonPrimitive()) {
                        p.put(e.getKey(), e.getValue().getAsString());
                    }
                }
            }
        }
        return p;
    }

    private JsonObject handle(String path, Map<String, String> p, HttpExchange ex, byte[] body) throws Exception {
        switch (path) {
            case "/api/home/getTelephone":
                return ok(seed.get("servicePhone"));
            case "/api/charge/getStationList":
                return ok(stationList(p));
            case "/api/charge/getStationDetail":
                JsonObject s = station(p.get("stationId"));
                return s == null ? err("1", "充电站不存在") : ok(stationDetail(s, p));
            case "/api/getVerifyCode":
                return sendCode(p.get("telephone"));
            case "/service/app/user/sendCode":
                User registered = byPhone(p.get("phone"));
                return "1".equals(p.get("type")) && registered != null ? err("1", "该手机号已注册")
                        : "3".equals(p.get("type")) && registered == null ? err("1", "该手机号未注册") : sendCode(p.get("phone"));
            case "/api/login":
                return codeLogin(p);
            case "/service/app/user/login":
                User loginUser = byPhone(p.get("userName"));
                return loginUser == null || loginUser.pwd == null || !loginUser.pwd.equals(p.get("password")) ? err("1", "用户名或密码错误") : ok(userJson(loginUser));
            case "/service/app/user/register":
            case "/service/app/user/resetPwd":
                return setPassword(path.endsWith("register"), p);
            case "/service/app/user/uploadUserAvatar":
                return upload(ex, body);
            case "/service/app/version/check":
                JsonObject v = seed.getAsJsonObject("version");
                return ok(num(p.get("versionCode")) < v.get("versionCode").getAsInt() ? v : null);
            case "/service/app/stub/detail":
                return stubDetail(p.get("macAddress"));
        }
        User u = byToken(p.get("memberToken"));
        switch (path) {
            case "/api/order/list":
            case "/api/order/detail":
            case "/api/order/orderDetail4Charging":
            case "/api/order/orderDetail4WaitPay":
            case "/api/order/reserve":
            case "/api/order/cancel":
            case "/api/order/startCharge":
            case "/api/order/stopCharge":
            case "/api/pay/prepay":
            case "/api/account/wallet":
            case "/api/account/walletList":
            case "/service/app/user/update":
            case "/service/app/order/create":
            case "/service/app/order/unfinished":
                if (u == null) {
                    return err("2", "请先登录");
                }
                break;
            default:
                return null;
        }
        switch (path) {
            case "/api/order/list":
                List<JsonElement> list = new ArrayList<>();
                for (int i = orders.size() - 1; i >= 0; i--) {
                    if (orders.get(i).user == u) {
                        list.add(orderItem(orders.get(i)));
                    }
                }
                return ok(page(list, p));
            case "/api/order/reserve":
                return reserve(u, p.get("connectorId"));
            case "/service/app/order/create":
                return createOrder(u, p);
            case "/service/app/order/unfinished":
                Order unfinishedOrder = unfinished(u);
                return ok(unfinishedOrder == null ? new JsonObject() : obj("chargeOrder", chargeOrder(unfinishedOrder), "chargeOrderRealtime", obj(
                        "power", kwh(unfinishedOrder).toPlainString(), "totalFee", fees(unfinishedOrder)[2].toPlainString(), "useTime", useTime(unfinishedOrder))));
            case "/api/account/wallet":
                return ok(obj("usableMoney", u.balance.toPlainString()));
            case "/api/account/walletList":
                List<JsonElement> recs = new ArrayList<>();
                for (int i = u.records.size() - 1; i >= 0; i--) {
                    String tradeType = p.getOrDefault("tradeType", "0");
                    if ("0".equals(tradeType) || tradeType.equals(str(u.records.get(i), "tradeType"))) {
                        recs.add(u.records.get(i));
                    }
                }
                return ok(page(recs, p));
            case "/api/pay/prepay":
                return prepay(u, p);
            case "/service/app/user/update":
                if (!isEmpty(p.get("avatarUrl"))) {
                    u.head = p.get("avatarUrl");
                }
                if (!isEmpty(p.get("name"))) {
                    u.nick = p.get("name");
                }
                return ok(userJson(u));
        }
        Order o = null;
        for (Order each : orders) {
            if (each.user == u && each.no.equals(p.get("orderNo"))) {
                o = each;
            }
        }
        if (o == null) {
            return err("1", "订单不存在");
        }
        refresh(o);
        long now = System.currentTimeMillis();
        switch (path) {
            case "/api/order/cancel":
                if (o.status != 10) {
                    return err("1", "订单当前状态不能取消");
                }
                o.status = 40;
                free(o);
                return ok(null);
            case "/api/order/startCharge":
                if (o.status != 10) {
                    return err("1", "订单当前状态不能开始充电");
                }
                begin(o, now);
                return ok(null);
            case "/api/order/stopCharge":
                if (o.status != 20) {
                    return err("1", "订单不在充电中");
                }
                o.end = now;
                o.status = 30;
                free(o);
                refresh(o);
                return ok(null);
            default:
                return ok(orderItem(o));
        }
    }

    // ---- stations ----

    private JsonArray stationList(Map<String, String> p) {
        double[] fix = fix(p);
        double max = num(p.get("distanceType"));
        String equipmentType = p.getOrDefault("equipmentType", "0"), park = p.getOrDefault("parkFeeType", "0");
        String search = p.getOrDefault("selectValue", "");
        List<JsonObject> hits = new ArrayList<>();
        for (JsonElement e : seed.getAsJsonArray("stations")) {
            JsonObject s = e.getAsJsonObject();
            double d = distance(s, fix);
            boolean typeOk = "0".equals(equipmentType);
            for (JsonElement c : s.getAsJsonArray("connectors")) {
                typeOk |= str(c, "type").equals(equipmentType);
            }
            if ((max <= 0 || d <= max) && typeOk && ("0".equals(park) || str(s, "parkFeeType").equals(park))
                    && (str(s, "name").contains(search) || str(s, "address").contains(search))) {
                hits.add(s);
            }
        }
        hits.sort(Comparator.comparingDouble(s -> distance(s, fix)));
        JsonArray items = new JsonArray();
        for (JsonElement s : page(hits, p)) {
            items.add(stationItem(s.getAsJsonObject(), fix));
        }
        return items;
    }

    private JsonObject stationItem(JsonObject s, double[] fix) {
        JsonObject price = currentPrice(s);
        int[] counts = new int[4];
        for (JsonElement c : s.getAsJsonArray("connectors")) {
            counts[(int) num(str(c, "type")) * 2 - 2 + (num(str(c, "status")) == 1 ? 0 : 1)]++;
        }
        double d = distance(s, fix);
        return obj("stationId", s.get("id"), "stationName", s.get("name"), "address", s.get("address"),
                "stationLat", s.get("lat"), "stationLng", s.get("lng"), "mainPicture", url(str(s, "mainPicture")),
                "stationTypeName", s.get("stationTypeName"),
                "parkFeeTypeName", seed.getAsJsonObject("parkFeeTypeNames").get(str(s, "parkFeeType")),
                "businessHours", s.get("businessHours"), "elecPrice", price.get("elecPrice"),
                "servicePrice", price.get("servicePrice"), "costPrice", s.get("costPrice"),
                "distance", d == Double.MAX_VALUE ? "" : String.format(Locale.ROOT, "%.1fkm", d),
                "equipmentType1UsableCount", counts[0], "equipmentType1UnusableCount", counts[1],
                "equipmentType2UsableCount", counts[2], "equipmentType2UnusableCount", counts[3]);
    }

    private JsonObject stationDetail(JsonObject s, Map<String, String> p) {
        JsonObject d = stationItem(s, fix(p));
        JsonObject now = currentPrice(s);
        JsonArray prices = new JsonArray();
        for (JsonElement e : s.getAsJsonArray("prices")) {
            JsonObject row = e.getAsJsonObject().deepCopy();
            row.addProperty("isCurrent", e == now ? 1 : 0);
            prices.add(row);
        }
        JsonArray[] rows = {new JsonArray(), new JsonArray()};
        for (JsonElement e : s.getAsJsonArray("connectors")) {
            JsonObject row = e.getAsJsonObject().deepCopy();
            int type = (int) num(str(e, "type")), st = (int) num(str(e, "status"));
            row.addProperty("equipmentTypeName", type == 1 ? "直流" : "交流");
            row.addProperty("statusName", st == 1 ? "空闲" : st == 2 ? "占用" : "离线");
            rows[type - 1].add(row);
        }
        d.add("remark", s.get("remark"));
        StringBuilder pics = new StringBuilder();
        for (String pic : str(s, "pictures").split(",")) {
            pics.append(pics.length() > 0 ? "," : "").append(url(pic));
        }
        d.addProperty("pictures", pics.toString());
        d.addProperty("currentStationPrice", str(now, "startTime") + "-" + str(now, "endTime"));
        d.add("stationPriceList", prices);
        d.add("equipmentType1List", rows[0]);
        d.add("equipmentType2List", rows[1]);
        return d;
    }

    private JsonObject station(String id) {
        for (JsonElement s : seed.getAsJsonArray("stations")) {
            if (str(s, "id").equals(id)) {
                return s.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject currentPrice(JsonObject s) {
        String hm = new SimpleDateFormat("HH:mm").format(new Date());
        for (JsonElement e : s.getAsJsonArray("prices")) {
            if (hm.compareTo(str(e, "startTime")) >= 0 && hm.compareTo(str(e, "endTime")) < 0) {
                return e.getAsJsonObject();
            }
        }
        return s.getAsJsonArray("prices").get(0).getAsJsonObject();
    }

    private static double[] fix(Map<String, String> p) {
        try {
            return new double[]{Double.parseDouble(p.get("localLat")), Double.parseDouble(p.get("localLng"))};
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Haversine distance in km, or Double.MAX_VALUE without a fix. */
    private static double distance(JsonObject s, double[] fix) {
        if (fix == null) {
            return Double.MAX_VALUE;
        }
        double la1 = Math.toRadians(fix[0]), la2 = Math.toRadians(s.get("lat").getAsDouble());
        double dLa = la2 - la1, dLo = Math.toRadians(s.get("lng").getAsDouble() - fix[1]);
        double h = Math.pow(Math.sin(dLa / 2), 2) + Math.cos(la1) * Math.cos(la2) * Math.pow(Math.sin(dLo / 2), 2);
        return 2 * 6371.0 * Math.asin(Math.sqrt(h));
    }

    // ---- stubs and orders ----

    private JsonObject stub(String key, String value) {
        for (JsonElement s : seed.getAsJsonArray("stubs")) {
            if (str(s, key).equals(value)) {
                return s.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject stubDetail(String mac) {
        JsonObject s = stub("macAddress", mac);
        if (s == null) {
            return err("1", "充电桩不存在");
        }
        JsonArray guns = s.getAsJsonArray("guns");
        StringBuilder desc = new StringBuilder();
        for (JsonElement t : s.getAsJsonArray("chargeTypes")) {
            desc.append(desc.length() > 0 ? "/" : "").append(CHARGE_TYPES[t.getAsInt()]);
        }
        JsonObject first = connectors.get(guns.get(0).getAsString());
        return ok(obj("id", s.get("id"), "name", s.get("name"), "macAddress", s.get("macAddress"),
                "powerTypeDesc", ("1".equals(str(first, "type")) ? "直流 " : "交流 ") + str(first, "power") + "KW",
                "chargeTypeDesc", desc.toString(), "chargeTypes", s.get("chargeTypes"),
                "parkingLock", s.get("parkingLock"), "gunLock", s.get("gunLock"), "gunNumber", guns.size(),
                "gunAStatus", gunStatus(guns, 0), "gunBStatus", gunStatus(guns, 1)));
    }

    private JsonElement gunStatus(JsonArray guns, int i) {
        return i < guns.size() ? connectors.get(guns.get(i).getAsString()).get("status") : JsonNull.INSTANCE;
    }

    private JsonObject reserve(User u, String connectorId) {
        JsonObject c = connectors.get(connectorId);
        if (c == null) {
            return err("1", "充电枪不存在");
        }
        if (unfinished(u) != null) {
            return err("1", "您有未完成的订单");
        }
        if (num(str(c, "status")) != 1) {
            return err("1", "该充电枪当前不可预约");
        }
        Order o = newOrder(u, stationOf.get(connectorId), Collections.singletonList(c), "预约充电");
        o.status = 10;
        return ok(obj("orderNo", o.no));
    }

    private JsonObject createOrder(User u, Map<String, String> p) {
        JsonObject s = stub("id", p.get("stubId"));
        if (s == null) {
            return err("1", "充电桩不存在");
        }
        if (unfinished(u) != null) {
            return err("1", "您有未完成的订单");
        }
        int mask = (int) num(p.get("gunNum")), type = (int) num(p.get("chargeType"));
        JsonArray guns = s.getAsJsonArray("guns");
        List<JsonObject> conns = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            if ((mask & (1 << i)) != 0) {
                if (i >= guns.size() || num(str(connectors.get(guns.get(i).getAsString()), "status")) != 1) {
                    return err("1", "所选充电枪不可用");
                }
                conns.add(connectors.get(guns.get(i).getAsString()));
            }
        }
        if (conns.isEmpty() || type < 1 || type > 4) {
            return err("1", "参数错误");
        }
        Order o = newOrder(u, stationOf.get(guns.get(0).getAsString()), conns, CHARGE_TYPES[type]);
        o.stubName = str(s, "name");
        o.gunNum = mask;
        begin(o, o.created);
        return ok(chargeOrder(o));
    }

    private Order newOrder(User u, JsonObject station, List<JsonObject> conns, String kind) {
        Order o = new Order();
        o.id = ++seq;
        o.created = System.currentTimeMillis();
        o.no = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(o.created)) + String.format("%04d", o.id);
        o.user = u;
        o.station = station;
        o.conns = conns;
        o.kind = kind;
        for (JsonObject c : conns) {
            c.addProperty("status", 2);
        }
        orders.add(o);
        return o;
    }

    private void begin(Order o, long now) {
        JsonObject price = currentPrice(o.station);
        o.elec = price.get("elecPrice").getAsBigDecimal();
        o.service = price.get("servicePrice").getAsBigDecimal();
        o.start = now;
        o.status = 20;
    }

    private void free(Order o) {
        for (JsonObject c : o.conns) {
            c.addProperty("status", 1);
        }
    }

    private Order unfinished(User u) {
        for (Order o : orders) {
            refresh(o);
            if (o.user == u && o.status < 40) {
                return o;
            }
        }
        return null;
    }

    /** A booking lapses after HOLD; a settling order is paid from the wallet once it holds enough. */
    private void refresh(Order o) {
        if (o.status == 10 && System.currentTimeMillis() > o.created + HOLD) {
            o.status = 40;
            free(o);
        } else if (o.status == 30 && o.user.balance.compareTo(fees(o)[2]) >= 0) {
            o.user.balance = o.user.balance.subtract(fees(o)[2]);
            o.user.records.add(obj("tradeType", 1, "tradeTypeName", "消费", "tradeFee", fees(o)[2].toPlainString(),
                    "createTime", time(System.currentTimeMillis()), "orderNo", o.no, "payTypeName", "钱包余额",
                    "flowNo", "F" + o.no, "tradeNo", o.no));
            o.status = 50;
        }
    }

    private BigDecimal kwh(Order o) {
        double kw = 0;
        for (JsonObject c : o.conns) {
            kw += c.get("power").getAsDouble();
        }
        long ms = o.start == 0 ? 0 : (o.end > 0 ? o.end : System.currentTimeMillis()) - o.start;
        return BigDecimal.valueOf(kw * ms / 3600000.0).setScale(2, RoundingMode.HALF_UP);
    }

    /** Electricity fee, service fee and total, from the energy and the price period in force at the start. */
    private BigDecimal[] fees(Order o) {
        BigDecimal elecFee = kwh(o).multiply(o.elec).setScale(2, RoundingMode.HALF_UP);
        BigDecimal serviceFee = kwh(o).multiply(o.service).setScale(2, RoundingMode.HALF_UP);
        return new BigDecimal[]{elecFee, serviceFee, elecFee.add(serviceFee)};
    }

    private String useTime(Order o) {
        long min = o.start == 0 ? 0 : ((o.end > 0 ? o.end : System.currentTimeMillis()) - o.start) / 60000;
        return min >= 60 ? min / 60 + "小时" + min % 60 + "分钟" : min + "分钟";
    }

    private JsonObject orderItem(Order o) {
        refresh(o);
        BigDecimal[] fee = fees(o);
        long left = Math.max(0, o.created + HOLD - System.currentTimeMillis()) / 1000;
        return obj("orderNo", o.no, "stationName", o.stubName != null ? o.stubName : str(o.station, "name"),
                "orderStatus", o.status, "orderStatusName", statusName(o.status), "createTime", time(o.created),
                "expiryTime", new SimpleDateFormat("HH:mm").format(new Date(o.created + HOLD)),
                "countDown", String.format("%02d:%02d", left / 60, left % 60), "showStartCharge", o.status == 10 ? 1 : 0,
                "startTime", o.start == 0 ? "" : time(o.start), "endTime", o.end == 0 ? "" : time(o.end),
                "useTime", useTime(o), "chargeFee", fee[0].toPlainString(), "serviceFee", fee[1].toPlainString(),
                "totalFee", fee[2].toPlainString());
    }

    private JsonObject chargeOrder(Order o) {
        return obj("id", o.id, "orderNo", o.no, "stubName", o.stubName != null ? o.stubName : str(o.station, "name"),
                "chargeTypeDesc", o.kind, "gunNum", o.gunNum, "statusName", statusName(o.status), "createTime", time(o.created));
    }

    private static String time(long t) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(t));
    }

    private static String statusName(int status) {
        return status == 10 ? "预约中" : status == 20 ? "充电中" : status == 30 ? "结算中" : status == 40 ? "已取消" : "已支付";
    }

    // ---- wallet ----

    private JsonObject prepay(User u, Map<String, String> p) {
        BigDecimal fee;
        try {
            fee = new BigDecimal(p.get("payFee")).setScale(2, RoundingMode.HALF_UP);
        } catch (RuntimeException e) {
            fee = BigDecimal.ZERO;
        }
        if (fee.signum() <= 0) {
            return err("1", "充值金额不正确");
        }
        String tradeNo = "P" + System.currentTimeMillis() + (++seq);
        payOrders.add(obj("tradeNo", tradeNo, "memberToken", u.token, "payType", p.get("payType"), "payFee", fee.toPlainString(), "status", "unpaid"));
        if ("1".equals(p.get("payType"))) {
            // A real Alipay app-pay string puts out_trade_no, total_amount and subject inside
            // biz_content and carries sign_type, timestamp and an RSA signature; this one is flat
            // and its sign is only the md5 of the trade number followed by the amount.
            return ok("app_id=stub&method=alipay.trade.app.pay&out_trade_no=" + tradeNo + "&total_amount=" + fee.toPlainString()
                    + "&subject=" + "钱包充值" + "&sign=" + md5(tradeNo + fee));
        }
        String nonce = Long.toHexString(RANDOM.nextLong()), ts = String.valueOf(System.currentTimeMillis() / 1000);
        // WeChat Pay's app sign is the uppercase MD5 of the sorted key=value pairs plus the
        // merchant key, and its prepayid comes from WeChat's unified order; here prepayid is the
        // local trade number and sign is the md5 of trade number, nonce and timestamp.
        return ok(obj("appid", "wxstub", "partnerid", "stubpartner", "prepayid", tradeNo, "package", "Sign=WXPay",
                "noncestr", nonce, "timestamp", ts, "sign", md5(tradeNo + nonce + ts).toUpperCase()));
    }

    // ---- users ----

    private JsonObject sendCode(String phone) {
        if (isEmpty(phone)) {
            return err("1", "手机号不能为空");
        }
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        CODES.put(phone, code);
        System.out.println("[SMS] " + phone + " code " + code);
        return ok(null);
    }

    private boolean codeOk(String phone, String code) {
        return code != null && code.equals(CODES.get(phone)) && CODES.remove(phone) != null;
    }

    private JsonObject codeLogin(Map<String, String> p) {
        String phone = p.get("telephone");
        if (!codeOk(phone, p.get("verifyCode"))) {
            return err("1", "验证码错误");
        }
        User u = byPhone(phone);
        if (u == null) {
            u = newUser(phone);
        }
        return ok(userJson(u));
    }

    private JsonObject setPassword(boolean register, Map<String, String> p) {
        String phone = p.get("userName");
        User u = byPhone(phone);
        if (register && u != null) {
            return err("1", "该手机号已注册");
        }
        if (!register && u == null) {
            return err("1", "该手机号未注册");
        }
        if (!codeOk(phone, p.get("verifyCode"))) {
            return err("1", "验证码错误");
        }
        if (u == null) {
            u = newUser(phone);
        }
        u.pwd = p.get("password");
        return ok(userJson(u));
    }

    private User newUser(String phone) {
        User u = new User();
        u.phone = phone;
        u.nick = "用户" + phone.substring(Math.max(0, phone.length() - 4));
        u.token = Long.toHexString(RANDOM.nextLong()) + Long.toHexString(RANDOM.nextLong());
        users.add(u);
        return u;
    }

    private JsonObject upload(HttpExchange ex, byte[] body) {
        String ct = ex.getRequestHeaders().getFirst("Content-Type");
        if (ct == null || !ct.contains("boundary=")) {
            return err("1", "没有上传文件");
        }
        byte[] sep = ("\r\n--" + ct.substring(ct.indexOf("boundary=") + 9).replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1);
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int part = text.indexOf("name=\"avatar\"");
        int start = part < 0 ? -1 : text.indexOf("\r\n\r\n", part);
        if (start < 0) {
            return err("1", "没有上传文件");
        }
        int end = text.indexOf(new String(sep, StandardCharsets.ISO_8859_1), start + 4);
        String name = "avatar" + (++seq) + ".jpg";
        files.put(name, Arrays.copyOfRange(body, start + 4, end < 0 ? body.length : end));
        return ok(url("/files/" + name));
    }

    /** Seeded pictures are paths on this server ("/files/x.png"): answered as full URLs of it. */
    private String url(String path) {
        return path.startsWith("/") ? "http://" + host + path : path;
    }

    /** A small plain PNG for each seeded picture, so the pictures the stations name can be shown. */
    private void seedPicture(String path, int i) throws IOException {
        if (path.startsWith("/files/")) {
            BufferedImage img = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
            Graphics g = img.getGraphics();
            g.setColor(Color.getHSBColor(i * 0.17f, 0.5f, 0.9f));
            g.fillRect(0, 0, 64, 48);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(img, "png", png);
            files.put(path.substring(7), png.toByteArray());
        }
    }

    private User byToken(String token) {
        for (User u : users) {
            if (u.token.equals(token)) {
                return u;
            }
        }
        return null;
    }

    private User byPhone(String phone) {
        for (User u : users) {
            if (u.phone.equals(phone)) {
                return u;
            }
        }
        return null;
    }

    private JsonObject userJson(User u) {
        return obj("memberToken", u.token, "telephone", u.phone, "nickName", u.nick, "headImage", isEmpty(u.head) ? null : u.head);
    }

    /** The password as the app sends it: md5 of the Base64 of the plain text. */
    private static String hashPwd(String plain) {
        return md5(Base64.getEncoder().encodeToString(plain.getBytes(StandardCharsets.UTF_8)));
    }

    // ---- helpers ----

    private static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static JsonArray page(List<? extends JsonElement> all, Map<String, String> p) {
        int page = (int) num(p.get("page")), limit = (int) num(p.get("limit"));
        int from = page < 1 || limit < 1 ? 0 : Math.min(all.size(), (page - 1) * limit);
        JsonArray items = new JsonArray();
        for (JsonElement e : all.subList(from, page < 1 || limit < 1 ? all.size() : Math.min(all.size(), from + limit))) {
            items.add(e);
        }
        return items;
    }

    private JsonObject ok(Object data) {
        JsonObject r = obj("code", "0", "msg", "成功");
        if (data != null) {
            r.add("data", toJson(data));
        }
        return r;
    }

    private JsonObject err(String code, String msg) {
        return obj("code", code, "msg", msg);
    }

    private JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            o.add((String) kv[i], toJson(kv[i + 1]));
        }
        return o;
    }

    private JsonElement toJson(Object v) {
        return v == null ? JsonNull.INSTANCE : v instanceof JsonElement ? (JsonElement) v : gson.toJsonTree(v);
    }

    private static String str(JsonElement o, String key) {
        JsonElement v = o.getAsJsonObject().get(key);
        return v == null || v.isJsonNull() ? "" : v.getAsString();
    }

    private static double num(String s) {
        try {
            return Double.parseDouble(s);
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}
