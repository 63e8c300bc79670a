// Stand-in for the app's backend, which can't be had: in-memory state seeded from seed.json, its records and shared helpers.
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import javax.imageio.ImageIO;

class Backend {
    static final String[] MESSAGE_TITLES = {"", "取件申请", "取件申请回执", "存入申请", "存入申请回执", "揽走快件申请",
            "揽走快件申请回执", "撤回快件申请", "撤回快件申请回执", "投递申请", "投递申请回执", "系统通知"};

    final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    final SecureRandom rnd = new SecureRandom();
    final JsonObject seed;
    final File files;
    final String signKey;
    final Map<String, JsonObject> terminals = new LinkedHashMap<>();
    final Map<String, JsonObject> companies = new LinkedHashMap<>();
    final Map<String, String> codes = new HashMap<>();
    final Map<String, User> users = new HashMap<>();
    final Map<String, User> byUuid = new HashMap<>();
    final Map<Integer, Order> orders = new LinkedHashMap<>();
    final Map<Integer, Income> incomes = new LinkedHashMap<>();
    final List<Msg> msgs = new ArrayList<>();
    final List<Msg> events = new ArrayList<>();
    final Map<String, ScanOrder> scanOrders = new HashMap<>();
    final Map<String, Object[]> payments = new HashMap<>();
    final List<Map<String, Object>> records = new ArrayList<>();
    int seq = 1000;

    static class Req {
        final Map<String, String> p;
        final String base;
        final boolean post;
        User u;
        String msg = "成功";
        byte[] file;
        String fileName;

        Req(Map<String, String> p, String base, boolean post) {
            this.p = p;
            this.base = base;
            this.post = post;
        }

        String s(String k) {
            String v = p.get(k);
            return v == null ? "" : v.trim();
        }

        double d(String k) {
            try {
                return Double.parseDouble(s(k));
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        int i(String k) {
            return (int) d(k);
        }

        boolean has(String k) {
            return !s(k).isEmpty();
        }
    }

    static class Fail extends RuntimeException {
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    static class Addr {
        int id, type;
        String name = "", telphone = "", province = "", city = "", district = "", addr = "";
    }

    static class User {
        String mobile, uuid, photo = "", clientid = "", idImages = "";
        float balance;
        int realName;
        boolean shareCoupon;
        final List<Addr> addrs = new ArrayList<>();
        final List<Coupon> coupons = new ArrayList<>();
        final Map<String, Integer> hidden = new HashMap<>();
        final Map<String, Integer> read = new HashMap<>();
    }

    static class Coupon {
        int id, status = 1;
        float amount;
        long expire;
        String title, unit, note;
    }

    static class Order {
        int id, status = 16, star, coupon, size = -1;
        String mobile, terminal = "", company = "", code = "", number = "", courier = "", courierMobile = "";
        String reason = "", shareName = "", shareMsg = "", token = "", images = "";
        Addr sender, receiver;
        float weight;
        boolean saved, hidden;
        long create, store, confirm, fetch, complete, pay, reject, cancel;
    }

    static class Income {
        int id, status, door, order;
        String mobile, terminal, company, number, code, courier = "", courierMobile = "";
        float payMoney, paid;
        boolean isPaid, home;
        long store, time;
    }

    static class Msg {
        int id, type;
        String mobile, terminal;
        long time;
        Object content;
    }

    static class ScanOrder {
        String id, key, mobile;
        final List<Income> items = new ArrayList<>();
        float total, expired;
    }

    Backend(JsonObject seed, File files) {
        this.seed = seed;
        this.files = files;
        signKey = seed.get("sign_key").getAsString();
        for (JsonElement e : seed.getAsJsonArray("terminals")) {
            JsonObject t = e.getAsJsonObject();
            terminals.put(str(t, "terminal_id"), t);
            placeholder("terminal-" + str(t, "terminal_id") + ".png", new String[]{"", "#2E7DBE", "#3A9E5C", "#D9822B"}[t.get("terminal_type").getAsInt()]);
        }
        for (JsonElement e : seed.getAsJsonArray("companies")) {
            companies.put(str(e.getAsJsonObject(), "id"), e.getAsJsonObject());
        }
        for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("files").entrySet()) {
            try {
                Files.write(new File(files, e.getKey()).toPath(), e.getValue().getAsString().getBytes("UTF-8"));
            } catch (Exception x) {
                throw new IllegalStateException(x);
            }
        }
        int n = 0;
        for (JsonElement e : seed.getAsJsonArray("ads")) {
            placeholder("ad-" + (++n) + ".png", str(e.getAsJsonObject(), "color"));
        }
        for (JsonElement e : seed.getAsJsonArray("events")) {
            JsonObject j = e.getAsJsonObject();
            Msg g = new Msg();
            g.id = ++seq;
            g.type = 11;
            g.terminal = "-1";
            g.time = now() - 86400L * events.size();
            g.content = m("title", str(j, "title"), "summary", str(j, "summary"), "url", "/page/event?id=" + g.id + "&appid={appid}&uuid={uuid}", "thumb_url", "/files/event-" + g.id + ".png");
            placeholder("event-" + g.id + ".png", str(j, "color"));
            events.add(g);
        }
        placeholder("share.png", "#2E7DBE");
        for (JsonElement e : seed.getAsJsonArray("orders")) {
            Order o = gson.fromJson(e, Order.class);
            o.id = ++seq;
            o.token = UUID.randomUUID().toString().replace("-", "");
            o.code = digits(6);
            o.saved = true;
            o.create = now() - e.getAsJsonObject().get("hours_ago").getAsLong() * 3600;
            o.store = o.create + 3600;
            o.confirm = o.fetch = o.create + 7200;
            o.complete = o.create + 10800;
            o.pay = o.status == 8 ? o.create + 14400 : 0;
            orders.put(o.id, o);
            deliver(o);
        }
        for (JsonElement e : seed.getAsJsonArray("incomes")) {
            Income i = gson.fromJson(e, Income.class);
            i.store = now() - e.getAsJsonObject().get("hours_ago").getAsLong() * 3600;
            store(i);
        }
    }

    /** Writes a plain one-colour picture that the server serves under /files/. */
    private void placeholder(String name, String color) {
        BufferedImage img = new BufferedImage(320, 160, BufferedImage.TYPE_INT_RGB);
        int[] pixels = new int[320 * 160];
        Arrays.fill(pixels, Integer.parseInt(color.substring(1), 16));
        img.setRGB(0, 0, 320, 160, pixels, 0, 320);
        try {
            ImageIO.write(img, "png", new File(files, name));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- small helpers ----

    static void check(boolean ok, int code, String message) {
        if (!ok) {
            throw new Fail(code, message);
        }
    }

    static Map<String, Object> m(Object... kv) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            map.put(kv[i].toString(), kv[i + 1]);
        }
        return map;
    }

    static String str(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static float num(JsonObject o, String k) {
        return o == null ? 0 : o.get(k).getAsFloat();
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    static String date(long seconds, String pattern) {
        return new SimpleDateFormat(pattern).format(seconds * 1000);
    }

    static String city(String c) {
        return c == null ? "" : c.replaceAll("[省市]$", "");
    }

    static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
            return String.format("%032x", new BigInteger(1, d));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    String digits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(rnd.nextInt(10));
        }
        return sb.toString();
    }

    static String abs(Req r, String url) {
        return url.startsWith("/") ? r.base + url : url;
    }

    /** The page of items that page (from 0) and pagesize ask for, with the full count. */
    static Map<String, Object> paged(List<?> items, Req r) {
        int size = r.i("pagesize") > 0 ? r.i("pagesize") : Math.max(items.size(), 1);
        int from = Math.min(items.size(), Math.max(r.i("page"), 0) * size);
        return m("count", items.size(), "list", new ArrayList<Object>(items.subList(from, Math.min(items.size(), from + size))));
    }

    static double km(double lat1, double lon1, double lat2, double lon2) {
        double a = Math.pow(Math.sin(Math.toRadians(lat2 - lat1) / 2), 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(Math.toRadians(lon2 - lon1) / 2), 2);
        return 12742 * Math.asin(Math.sqrt(a));
    }

    // ---- users and look-ups ----

    /** The signed-in user of a request; a missing or stale login answers -10010 as the app expects. */
    User auth(Req r) {
        User u = byUuid.get(r.s("uuid"));
        check(u != null && (!r.has("account") || r.s("account").equals(u.mobile)), -10010, "登录已失效，请重新登录");
        check(signed(r), 1001, "请求签名错误");
        return u;
    }

    boolean signed(Req r) {
        return md5(r.s("rand_str") + r.s("timestamp") + signKey).equalsIgnoreCase(r.s("sign"));
    }

    User user(String mobile) {
        User u = users.get(mobile);
        if (u == null) {
            u = new User();
            u.mobile = mobile;
            u.realName = seed.getAsJsonObject("real_name").has(mobile) ? seed.getAsJsonObject("real_name").get(mobile).getAsInt() : 0;
            for (JsonElement e : seed.getAsJsonArray("coupons")) {
                giveCoupon(u, e.getAsJsonObject());
            }
            users.put(mobile, u);
        }
        return u;
    }

    void giveCoupon(User u, JsonObject j) {
        Coupon c = gson.fromJson(j, Coupon.class);
        c.id = ++seq;
        c.expire = now() + 86400L * j.get("days").getAsInt();
        u.coupons.add(c);
    }

    JsonObject terminal(String id) {
        JsonObject t = terminals.get(id);
        check(t != null, 2001, "寄件点不存在");
        return t;
    }

    JsonObject company(String id) {
        JsonObject c = companies.get(id);
        check(c != null, 2010, "快递公司不存在");
        return c;
    }

    Order order(Req r) {
        Order o = orders.get(r.i(r.has("send_pac_id") ? "send_pac_id" : "package_id"));
        check(o != null && o.mobile.equals(r.u.mobile), 2002, "订单不存在");
        return o;
    }

    Income income(Req r) {
        Income i = incomes.get(r.i("package_id"));
        check(i != null && i.mobile.equals(r.u.mobile), 3005, "快件不存在");
        return i;
    }

    Coupon coupon(User u, int id) {
        for (Coupon c : u.coupons) {
            if (c.id == id) {
                return c;
            }
        }
        return null;
    }

    static int status(Coupon c) {
        return c.status == 1 && c.expire < now() ? 3 : c.status;
    }

    // ---- prices ----

    /** {first price, price per further kg}: the company's prices, with the seed's extra for another city. */
    float[] price(String company, String from, String to) {
        JsonObject c = company(company);
        float extra = city(from).equals(city(to)) ? 0 : seed.get("cross_city").getAsFloat();
        return new float[]{num(c, "first_price") + extra, num(c, "expand_price")};
    }

    float postage(Order o) {
        if (o.weight <= 0 || o.company.isEmpty()) {
            return 0;
        }
        float[] p = price(o.company, o.sender.city, o.receiver == null ? "" : o.receiver.city);
        return p[0] + (float) Math.ceil(Math.max(0, o.weight - 1)) * p[1];
    }

    /** The amount left to pay after a coupon: never under the seed's least amount, nor over the postage. */
    float afterCoupon(float postage, Coupon c) {
        float least = Math.min(seed.get("min_money").getAsFloat(), postage);
        return Math.max(least, postage - (c == null ? 0 : c.amount));
    }

    /** By when a package to store must be in its terminal: the seed's store_minutes after the order (or the door's hold) was made. */
    long storeBy(Order o) {
        return o.create + seed.get("store_minutes").getAsLong() * 60;
    }

    /** {fetch money, pay money, overdue money} still owed for a received package. */
    float[] owed(Income i) {
        if (i.isPaid) {
            return new float[3];
        }
        JsonObject t = terminals.get(i.terminal);
        long over = now() - i.store - seed.get("free_hours").getAsLong() * 3600;
        float days = over > 0 ? (float) Math.ceil(over / 86400.0) : 0;
        return new float[]{num(t, "fetch_charge"), i.payMoney, days * num(t, "overdue_charge")};
    }

    static float sum(float[] f) {
        return f[0] + f[1] + f[2];
    }

    // ---- records that other records create ----

    /** Sets an order's receiver; on a saved order the status moves on and the package goes to the (new) receiver. */
    void receiver(Order o, Addr a) {
        boolean first = o.receiver == null;
        o.receiver = a;
        o.status = o.saved && o.status == 16 ? 2 : o.status;
        for (Income i : incomes.values()) {
            i.mobile = i.order == o.id && i.status == 0 ? a.telphone : i.mobile;
        }
        if (o.saved && first) {
            deliver(o);
        }
    }

    /** A package sent to a mobile waits for that user at a terminal of the receiver's city (else the sending one). */
    void deliver(Order o) {
        if (o.receiver == null || o.receiver.telphone.isEmpty()) {
            return;
        }
        String at = o.terminal;
        for (JsonObject t : terminals.values()) {
            if (city(str(t, "city_name")).equals(city(o.receiver.city))) {
                at = str(t, "terminal_id");
                break;
            }
        }
        Income i = new Income();
        i.mobile = o.receiver.telphone;
        i.terminal = at;
        i.company = str(companies.get(o.company), "name");
        i.number = o.number;
        i.order = o.id;
        i.courier = o.courier;
        i.courierMobile = o.courierMobile;
        i.store = now();
        store(i);
    }

    /** A received package goes into a door of its terminal, with a pick-up code and a message to its user. */
    void store(Income i) {
        i.id = ++seq;
        i.code = digits(6);
        int doors = 0;
        for (JsonElement d : terminal(i.terminal).getAsJsonArray("doors")) {
            doors += d.getAsInt();
        }
        i.door = 1 + rnd.nextInt(Math.max(doors, 1));
        incomes.put(i.id, i);
        msg(i.mobile, i.terminal, 10, m("count", 1, "status", m("success", Collections.singletonList(i.number), "fail", new ArrayList<>())));
    }

    void msg(String mobile, String terminal, int type, Object content) {
        Msg g = new Msg();
        g.id = ++seq;
        g.mobile = mobile;
        g.terminal = terminal;
        g.type = type;
        g.time = now();
        g.content = content;
        msgs.add(g);
    }

    Order draft(User u, String terminal) {
        Order o = new Order();
        o.id = ++seq;
        o.mobile = u.mobile;
        o.terminal = terminal;
        o.create = now();
        o.token = UUID.randomUUID().toString().replace("-", "");
        orders.put(o.id, o);
        for (Order last : orders.values()) {
            if (last.mobile.equals(u.mobile) && last.sender != null) {
                o.sender = last.sender;
            }
        }
        if (o.sender == null) {
            for (Addr a : u.addrs) {
                if (a.type == 1 && o.sender == null) {
                    o.sender = a;
                }
            }
        }
        return o;
    }

    /** The sender part of InitPackage and CabinetInfo. */
    Map<String, Object> init(Order o) {
        Addr s = o.sender != null ? o.sender : new Addr();
        return m("package_id", o.id, "name", s.name, "telphone", s.telphone, "province", s.province, "city", s.city,
                "district", s.district, "addr", s.addr, "number", "", "discount", "", "type", "");
    }

    /** The pictures that the sender took of an order (none for one that isn't there). */
    static List<String> images(Order o) {
        return o == null || o.images.isEmpty() ? new ArrayList<String>() : Arrays.asList(o.images.split(","));
    }

    /** {time, text} entries of a tracking number, newest first. */
    List<String[]> goings(String number) {
        TreeMap<Long, String> l = new TreeMap<>();
        for (Order o : orders.values()) {
            if (!number.isEmpty() && number.equals(o.number)) {
                String t = str(terminals.get(o.terminal), "terminal_name");
                add(l, o.create, "寄件人已下单");
                add(l, o.store, "快件已存入" + t);
                add(l, o.fetch, "快递员" + o.courier + "已揽收");
                add(l, o.pay, "运费已支付，快件已发出");
                add(l, o.status == 15 ? o.reject : 0, "订单已取消");
            }
        }
        for (Income i : incomes.values()) {
            if (number.equals(i.number)) {
                add(l, i.store, "快件已到达" + str(terminals.get(i.terminal), "terminal_name") + "，请及时取件");
                add(l, i.time, i.status == 1 ? "快件已取出，感谢使用" : "快件已撤回");
            }
        }
        List<String[]> out = new ArrayList<>();
        for (Map.Entry<Long, String> e : l.descendingMap().entrySet()) {
            out.add(new String[]{date(e.getKey() / 1000, "yyyy-MM-dd HH:mm"), e.getValue()});
        }
        return out;
    }

    private static void add(TreeMap<Long, String> l, long time, String text) {
        if (time > 0) {
            l.put(time * 1000 + l.size(), text);
        }
    }
}
