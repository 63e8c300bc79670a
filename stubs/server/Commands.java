// Stand-in for the app's backend, which can't be had: one method per HttpCommand the app sends, plus its web pages.
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

/**
 * Answers the app's requests from in-memory state built from a JSON seed: ROUTES pairs each
 * request path with the name of the handler method here, and route() picks one by exact path or by
 * a path that ends with a known key. Each handler reads its parameters from a Req and returns the
 * reply data, or null with only r.msg set. Handlers share the inherited codes, users, orders,
 * incomes, messages, records and the seq counter. A send follows login, then a draft from
 * initSendPackage or applyCabinet, then useAddress, then saveOrder.
 */
class Commands extends Backend {
    /** Path of each HttpCommand the app sends, then the method here that answers it. */
    static final Map<String, String> ROUTES = new LinkedHashMap<>();
    static final Set<String> UNSIGNED = new HashSet<>(Arrays.asList("login", "loginSms", "checkVersion", "upload"));

    static {
        String[] r = ("/user/fboption sendPackageFeedbackItems /user/fb sendPackageFeedback /inter/index internationalExpress"
                + " /inter/order orderInternationalExpress /user/apoption sendPackageRatingItems /user/ap sendPackageRating"
                + " /sendpackage/chmc sendPackageChangedCompany /sendpackage/ChMCList sendPackageCompanyList /user/login login"
                + " /user/sendcode loginSms /sendpackage/terminallist nearbyTerminalList /api/versionupdate checkVersion"
                + " /sendpackage/containeroccupy applyCabinet /user/realnamesave commitIdInfo /user/getrealnamestatus realNameStatus"
                + " /user/sendpackagevalid sendPackageValid /sendpackage/list sendPackageList"
                + " /sendpackage/listgroup sendListGroup /user/listgroup receiveListGroup"
                + " /sendpackage/SendPackageOrderSave saveOrder /sendpackage/cancelpackage cancelOrder"
                + " /sendpackage/nodisplay spHide /sendpackage/SpHide spHide /sendpackage/detail sendPackageDetail"
                + " /user/fetchdetail incomeOrderDetail /user/unfetchlist unfetchlist /scancode/back eboxPay /sendpackage/pay prepay"
                + " /wxpay/wxunifiedorder wechatPay /user/Addrlist addressList /sendpackage/addpackageaddr useAddress"
                + " /sendpackage/AddToAddrByHand newAdress /user/addredit editAddress /user/addrdelete deleteAddress"
                + " /sendpackage/terminaldetail providerInfo /sendpackage/virtulcontaineroccupy applyShopCabinet"
                + " /sendpackage/SendPakcageInit initSendPackage /sendpackage/HomeMailInfo homeFetchInfo /sendpackage/Homemail homeFetch"
                + " /sendpackage/PostInfo postInfo /sendpackage/MatchDiscount matchCoupon /sendpackage/ShareGetDiscount shareGetDiscount"
                + " /user/updateclientid updateClientId /user/HomeDelivery homeDelivery /message/MessageList providerList"
                + " /message/MessageDetail messageList /user/fetchapply applyFetch /message/hide hideMessage"
                + " /user/MailDiscountList coupons /user/SelectDiscount useCoupon /user/ad adImages /sendpackage/PostageSearch checkPrice"
                + " /user/FaceImgSet userPhoto /scancode/place createOrderByScan /scancode/pay payScan /scancode/pack packageListByScan"
                + " /scancode/getpack openThenDoor /scancode/custom precontact /sendpackage/logistics logistics"
                + " /sendpackage/PacLogic pacLogic /user/share shareAddress /scancode/code toPayPackageListByScan"
                + " /upload/image/put upload").split(" ");
        for (int i = 0; i < r.length; i += 2) {
            ROUTES.put(r[i], r[i + 1]);
        }
    }

    Commands(JsonObject seed, File files) {
        super(seed, files);
    }

    /** The command a request path names: the path itself, or one that ends with it (a host may carry a path). */
    static String route(String path) {
        String name = ROUTES.get(path);
        for (Map.Entry<String, String> e : ROUTES.entrySet()) {
            name = name == null && path.endsWith(e.getKey()) ? e.getValue() : name;
        }
        return name;
    }

    // ---- login and the user ----

    static String mobile(Req r) {
        check(r.s("account").matches("1\\d{10}"), 1002, "请输入正确的手机号码");
        return r.s("account");
    }

    /**
     * The verification code is only printed to standard output and kept in codes, although the
     * reply says it was sent.
     */
    Object loginSms(Req r) {
        String mobile = mobile(r), code = digits(6);
        codes.put(mobile, code);
        System.out.println("SMS " + mobile + " " + code);
        r.msg = "验证码已发送";
        return null;
    }

    Object login(Req r) {
        String mobile = mobile(r);
        check(r.s("code").equals(codes.get(mobile)), -20001, "验证码错误，请重新输入");
        codes.remove(mobile);
        User u = user(mobile);
        byUuid.remove(u.uuid);
        u.uuid = UUID.randomUUID().toString();
        byUuid.put(u.uuid, u);
        u.clientid = r.has("clientid") ? r.s("clientid") : u.clientid;
        return m("uuid", u.uuid, "mobile", mobile, "photo", u.photo);
    }

    Object updateClientId(Req r) {
        r.u.clientid = r.s("clientid");
        return null;
    }

    Object userPhoto(Req r) {
        check(r.has("face_path"), 1003, "请先上传头像");
        r.u.photo = r.s("face_path");
        return m("face_path", r.u.photo);
    }

    Object realNameStatus(Req r) {
        return m("valid", r.u.realName);
    }

    Object commitIdInfo(Req r) {
        check(r.s("images").matches("[^,]*[^,\\s][^,]*,[^,]*[^,\\s][^,]*") && !r.s("images").contains("null"), 1004, "请上传身份证正反两面的照片");
        r.u.idImages = r.s("images");
        r.u.realName = 3;
        return m("valid", r.u.realName);
    }

    // ---- terminals ----

    JsonObject provider(JsonObject t, Req r) {
        JsonObject p = t.deepCopy();
        List<Object> mcs = new ArrayList<>();
        for (JsonElement id : t.getAsJsonArray("mcs")) {
            mcs.add(m("id", id.getAsString(), "name", str(company(id.getAsString()), "name")));
        }
        for (String key : new String[]{"mcs", "code", "doors", "fetch_charge", "overdue_charge"}) {
            p.remove(key);
        }
        p.add("support_mcs", gson.toJsonTree(mcs));
        p.add("terminal_imgs", gson.toJsonTree(Collections.singletonList(image(r, str(t, "terminal_id")))));
        return p;
    }

    static String image(Req r, String terminal) {
        return r.base + "/files/terminal-" + terminal + ".png";
    }

    /** The seed's terminals within nearby_km of the given point, nearest first. */
    Object nearbyTerminalList(Req r) {
        TreeMap<Double, JsonObject> near = new TreeMap<>();
        for (JsonObject t : terminals.values()) {
            double d = km(r.d("latitude"), r.d("longitude"), num(t, "latitude"), num(t, "longitude"));
            if (d <= seed.get("nearby_km").getAsDouble()) {
                near.put(d + near.size() * 1e-9, t);
            }
        }
        List<Object> out = new ArrayList<>();
        for (JsonObject t : near.values()) {
            out.add(provider(t, r));
        }
        return out;
    }

    Object providerInfo(Req r) {
        return provider(terminal(r.s("terminal_id")), r);
    }

    Object homeFetchInfo(Req r) {
        JsonObject t = terminal(r.s("terminal_id"));
        check(t.get("mail_oauth").getAsBoolean(), 2015, "该寄件点暂不支持上门取件");
        return m("terminal_contact", str(t, "contact"), "id", str(t, "terminal_id"), "terminal_name", str(t, "terminal_name"),
                "business_time", str(t, "business_time"), "mail_charge", num(t, "mail_charge"));
    }

    Object homeFetch(Req r) {
        homeFetchInfo(r);
        records.add(m("home_fetch", r.s("terminal_id"), "mobile", r.u.mobile, "time", now()));
        r.msg = "已通知快递员上门取件";
        return null;
    }

    // ---- sending a package ----

    Object initSendPackage(Req r) {
        return init(draft(r.u, ""));
    }

    /** A door of the asked size (0 small, 1 medium, 2 large) of an ebox while one is free: a draft holds it 30 minutes. */
    Object applyCabinet(Req r) {
        JsonObject t = null;
        for (JsonObject each : terminals.values()) {
            t = str(each, "terminal_number").equals(r.s("number")) && each.get("terminal_type").getAsInt() == 1 ? each : t;
        }
        int size = r.i("size");
        check(t != null && size >= 0 && size <= 2, 2001, "寄件点不存在");
        int free = t.getAsJsonArray("doors").get(size).getAsInt();
        for (Order o : orders.values()) {
            boolean holds = o.saved ? Arrays.asList(2, 9, 3).contains(o.status) : now() < storeBy(o);
            free -= o.terminal.equals(str(t, "terminal_id")) && o.size == size && holds ? 1 : 0;
        }
        check(free > 0, 2012, "该尺寸的格口已满，请选择其他尺寸");
        Order o = draft(r.u, str(t, "terminal_id"));
        o.size = size;
        return cabinet(o);
    }

    Object applyShopCabinet(Req r) {
        JsonObject t = terminal(r.s("terminal_id"));
        check(t.get("terminal_type").getAsInt() != 1 && t.get("send_flag").getAsBoolean(), 2016, "该寄件点暂不支持寄件");
        return cabinet(draft(r.u, str(t, "terminal_id")));
    }

    /** CabinetInfo: the sender part of the draft and the time to drop the package in. */
    Map<String, Object> cabinet(Order o) {
        Map<String, Object> c = init(o);
        c.putAll(m("outtime", storeBy(o), "surplus_time", storeBy(o) - now()));
        return c;
    }

    static Addr addr(Req r) {
        Addr a = new Addr();
        a.name = r.s("name");
        a.telphone = r.s("telphone");
        a.province = r.s("province");
        a.city = r.s("city");
        a.district = r.s("district");
        a.addr = r.s("addr");
        a.type = r.i("type") == 1 ? 1 : 2;
        check(!a.telphone.isEmpty() && !a.city.isEmpty() && !a.addr.isEmpty(), 2017, "请填写完整的姓名、电话和地址");
        return a;
    }

    /** Sets the sender (type 1) or receiver of an order; a first receiver of a saved order gets the package on its way. */
    Object useAddress(Req r) {
        Order o = order(r);
        Addr a = addr(r);
        check(!o.saved || Arrays.asList(16, 2, 9, 3, 14).contains(o.status), 2003, "当前订单状态不能修改地址");
        if ("1".equals(r.s("savetolist"))) {
            keep(r.u, a);
        }
        if (a.type == 1) {
            o.sender = a;
        } else {
            receiver(o, a);
        }
        return null;
    }

    Object postInfo(Req r) {
        float[] p = price(r.s("mail_company_id"), r.s("from_city"), r.s("des_city"));
        return m("first_price", p[0], "expand_price", p[1], "base_weight", 1);
    }

    Object saveOrder(Req r) {
        Order o = order(r);
        JsonObject t = terminal(r.s("terminal_id"));
        String company = r.s("mail_company_id");
        check(!o.saved, 2004, "订单已提交，请勿重复提交");
        check(supports(t, company), 2005, "该寄件点不支持所选快递公司");
        check(o.sender != null, 2006, "请填写寄件人信息");
        check(r.i("set_addr_type") != 1 || o.receiver != null, 2007, "请填写收件人信息");
        o.terminal = str(t, "terminal_id");
        o.company = company;
        o.saved = true;
        o.status = o.receiver != null ? 2 : 16;
        o.create = now();
        o.code = digits(6);
        o.number = digits(12);
        o.images = r.s("images");
        deliver(o);
        return m("package_id", o.id, "code", o.code);
    }

    static boolean supports(JsonObject t, String company) {
        return t.getAsJsonArray("mcs").toString().contains("\"" + company + "\"");
    }

    Object sendPackageValid(Req r) {
        for (Order o : orders.values()) {
            if (o.mobile.equals(r.u.mobile) && o.saved && o.status == 5) {
                r.msg = "您有快件尚未支付运费，请先完成支付";
                return m("status", 5, "package_id", o.id);
            }
        }
        return m("status", 0, "package_id", 0);
    }

    /** Orders of the user, newest first; status 1 those under way, 2 those finished, else all. */
    List<Order> sent(Req r) {
        List<Order> l = new ArrayList<>();
        for (Order o : orders.values()) {
            int group = Arrays.asList(8, 12, 15).contains(o.status) ? 2 : 1, status = r.i("status");
            if (o.mobile.equals(r.u.mobile) && o.saved && !o.hidden && (status != 1 && status != 2 || status == group)
                    && (r.i("package_id") == 0 || r.i("package_id") == o.id)) {
                l.add(0, o);
            }
        }
        return l;
    }

    Object sendPackageList(Req r) {
        List<Object> l = new ArrayList<>();
        for (Order o : sent(r)) {
            // the list's items are read as SimplePackageItem (package_id) as well as PackageDetail (id)
            Map<String, Object> d = detail(o, r);
            d.put("package_id", o.id);
            l.add(d);
        }
        return paged(l, r);
    }

    /** Order statuses per StoreRecordSearchType, in its filter order: 待存入, 验视中, 待支付, 拒收待取回, 拒收已取回, 已完成. */
    static final List<List<Integer>> SENT_GROUPS = Arrays.asList(Arrays.asList(16, 2, 9), Arrays.asList(3, 4, 14),
            Arrays.asList(5), Arrays.asList(6), Arrays.asList(12, 15), Arrays.asList(8));

    /** The number of the user's orders (as sendPackageList lists them) in each group. */
    Object sendListGroup(Req r) {
        List<Integer> n = new ArrayList<>(Collections.nCopies(SENT_GROUPS.size(), 0));
        for (Order o : sent(r)) {
            for (int g = 0; g < n.size(); g++) {
                n.set(g, n.get(g) + (SENT_GROUPS.get(g).contains(o.status) ? 1 : 0));
            }
        }
        return n;
    }

    Object sendPackageDetail(Req r) {
        return detail(order(r), r);
    }

    /** PackageDetail of an order. */
    Map<String, Object> detail(Order o, Req r) {
        JsonObject t = terminals.get(o.terminal);
        Addr s = o.sender != null ? o.sender : new Addr(), v = o.receiver != null ? o.receiver : new Addr();
        Coupon c = coupon(r.u, o.coupon);
        float postage = postage(o), charges = num(t, "mail_charge"), toPay = afterCoupon(postage, c);
        boolean toStore = Arrays.asList(16, 2, 9).contains(o.status);
        Map<String, Object> d = m("id", o.id, "status", o.status, "send_name", s.name, "send_mobile", s.telphone,
                "send_province", s.province, "send_city", s.city, "send_district", s.district, "send_addr", s.addr,
                "receiver_name", v.name, "receiver_mobile", v.telphone, "receiver_province", v.province,
                "receiver_city", v.city, "receiver_district", v.district, "receiver_addr", v.addr,
                "weight", o.weight, "mail_company", str(companies.get(o.company), "name"), "code", o.code,
                "pay_type", o.pay > 0 ? "在线支付" : "", "number", o.number, "ap_star", o.star, "store_mobile", o.courierMobile,
                "courier_family_name", o.courier, "reason", o.reason, "status_tip_str", tip(o, toPay + charges),
                "terminal_name", str(t, "terminal_name"), "terminal_addr", str(t, "area_name") + str(t, "detail_address"),
                "terminal_id", t == null ? 0 : t.get("terminal_id").getAsInt(), "postage", postage, "package_charges", charges,
                "discount", postage - toPay, "total", toPay + charges, "create_time", o.create, "store_time", o.store,
                "confirm_time", o.confirm, "fetch_time", o.fetch, "complte_time", o.complete, "pay_time", o.pay,
                "reject_time", o.reject, "reject_fetch_time", 0, "cancel_time", o.cancel,
                "terminal_type", t == null ? 0 : t.get("terminal_type").getAsInt(),
                "images", images(o),
                "surplus_time", toStore ? Math.max(0, storeBy(o) - now()) : 0, "outtime_flag", toStore && now() > storeBy(o));
        if (c != null) {
            d.put("coupon", using(c, postage));
        }
        return d;
    }

    static String tip(Order o, float total) {
        return o.status == 16 ? "等待收件人填写收货地址" : o.status == 2 || o.status == 9 ? "请尽快将物品存入寄件点"
                : o.status == 3 ? "等待快递员接单" : o.status == 5 ? String.format("待支付%.2f元", total)
                : o.status == 6 ? "快递员拒收：" + o.reason : "";
    }

    /** Closes an order that no courier has taken yet; a package waiting for its receiver is taken back. */
    Object cancelOrder(Req r) {
        Order o = order(r);
        check(Arrays.asList(16, 2, 9, 6).contains(o.status), 2008, "当前订单状态不能取消，请联系快递员处理");
        o.status = 15;
        o.reject = o.cancel = now();
        for (Income i : incomes.values()) {
            if (i.order == o.id && i.status == 0) {
                i.status = 2;
                i.time = now();
            }
        }
        return null;
    }

    Object spHide(Req r) {
        Order o = order(r);
        check(Arrays.asList(8, 12, 15).contains(o.status), 2009, "订单未完成，不能删除");
        o.hidden = true;
        return null;
    }

    Object sendPackageCompanyList(Req r) {
        Order o = order(r);
        List<Object> l = new ArrayList<>();
        String from = o.sender == null ? "" : o.sender.city, to = o.receiver == null ? "" : o.receiver.city;
        for (JsonElement id : terminal(o.terminal).getAsJsonArray("mcs")) {
            float[] p = price(id.getAsString(), from, to);
            l.add(m("mc_id", id.getAsString(), "mc_name", str(company(id.getAsString()), "name"), "send_city", from,
                    "receiver_city", to, "first_price", p[0], "expand_price", p[1]));
        }
        return m("mc_list", l);
    }

    Object sendPackageChangedCompany(Req r) {
        Order o = order(r);
        check(Arrays.asList(16, 2, 9, 3, 4, 14).contains(o.status), 2018, "快件已揽收，不能更换快递公司");
        check(supports(terminal(o.terminal), r.s("mc_id")), 2005, "该寄件点不支持所选快递公司");
        o.company = r.s("mc_id");
        return null;
    }

    /** The price list: the seed's prices of a speed (speed_type 0..2) for a weight between two city ids. */
    Object checkPrice(Req r) {
        int speed = r.i("speed_type");
        check(r.i("from_city") > 0 && r.i("des_city") > 0 && speed >= 0 && speed < seed.getAsJsonArray("speeds").size(),
                2013, "请选择始发地、目的地和时效");
        JsonObject s = seed.getAsJsonArray("speeds").get(speed).getAsJsonObject();
        float first = num(s, "first_price") + (r.i("from_city") == r.i("des_city") ? 0 : seed.get("cross_city").getAsFloat());
        float more = (float) Math.ceil(Math.max(0, r.d("weight") - num(s, "first_weight")));
        return m("first_weight", num(s, "first_weight"), "first_price", first, "expand_weight", 1,
                "expand_price", num(s, "expand_price"), "total", first + more * num(s, "expand_price"));
    }

    // ---- addresses ----

    void keep(User u, Addr a) {
        Addr copy = gson.fromJson(gson.toJson(a), Addr.class);
        copy.id = ++seq;
        u.addrs.add(0, copy);
    }

    Addr own(Req r) {
        for (Addr a : r.u.addrs) {
            if (String.valueOf(a.id).equals(r.s("id"))) {
                return a;
            }
        }
        throw new Fail(2019, "地址不存在");
    }

    Object addressList(Req r) {
        List<Object> l = new ArrayList<>();
        for (Addr a : r.u.addrs) {
            if (a.type == r.i("type")) {
                l.add(m("id", String.valueOf(a.id), "number", String.valueOf(l.size() + 1), "name", a.name, "telphone", a.telphone,
                        "province", a.province, "city", a.city, "district", a.district, "addr", a.addr));
            }
        }
        return l;
    }

    Object newAdress(Req r) {
        keep(r.u, addr(r));
        return m("id", String.valueOf(seq));
    }

    Object editAddress(Req r) {
        Addr old = own(r), a = addr(r);
        a.id = old.id;
        r.u.addrs.set(r.u.addrs.indexOf(old), a);
        return null;
    }

    Object deleteAddress(Req r) {
        r.u.addrs.remove(own(r));
        return null;
    }

    // ---- coupons ----

    Map<String, Object> couponMap(Coupon c) {
        String head = c.amount == (int) c.amount ? String.valueOf((int) c.amount) : String.valueOf(c.amount);
        return m("id", c.id, "status", status(c), "head", head, "unit", c.unit, "expired_time", date(c.expire, "yyyy-MM-dd"),
                "title", c.title, "note", c.note);
    }

    /** UsingCoupon: the coupon with what is left to pay of a postage. */
    Map<String, Object> using(Coupon c, float postage) {
        Map<String, Object> u = couponMap(c);
        float total = afterCoupon(postage, c);
        u.putAll(m("total", total, "postage", postage, "discount", postage - total));
        return u;
    }

    /** flag 1: coupons to use; 2: the used and expired ones. */
    Object coupons(Req r) {
        List<Object> l = new ArrayList<>();
        for (Coupon c : r.u.coupons) {
            if ((status(c) == 1) == (r.i("flag") != 2)) {
                l.add(couponMap(c));
            }
        }
        return l;
    }

    /** CouponInfo: the user's largest usable coupon for the order, or type -1 with a message. */
    Object matchCoupon(Req r) {
        order(r);
        Coupon best = null;
        for (Coupon c : r.u.coupons) {
            best = status(c) == 1 && (best == null || c.amount > best.amount) ? c : best;
        }
        float least = seed.get("min_money").getAsFloat();
        if (best == null) {
            return m("id", "", "discount", 0, "min_money", least, "type", -1, "message", "暂无可用的优惠券");
        }
        return m("id", String.valueOf(best.id), "discount", best.amount, "min_money", least, "type", 1, "message", best.title);
    }

    /** Puts a coupon (or none, for an empty id) on an order and answers what is left to pay of the postage. */
    Object useCoupon(Req r) {
        Order o = order(r);
        Coupon c = r.has("mail_discount_id") ? coupon(r.u, r.i("mail_discount_id")) : null;
        check(!r.has("mail_discount_id") || c != null && status(c) == 1, 2020, "优惠券不可用");
        o.coupon = c == null ? 0 : c.id;
        float postage = r.has("postage") ? (float) r.d("postage") : postage(o);
        return c != null ? using(c, postage) : m("id", 0, "status", 1, "total", postage, "postage", postage, "discount", 0);
    }

    /** ShareInfo to pass on; the first share earns the user the seed's share coupon. */
    Object shareGetDiscount(Req r) {
        JsonObject share = seed.getAsJsonObject("share");
        if (!r.u.shareCoupon) {
            r.u.shareCoupon = true;
            giveCoupon(r.u, seed.getAsJsonObject("share_coupon"));
        }
        return m("title", str(share, "title"), "message", str(share, "message"), "img", r.base + "/files/share.png",
                "url", r.base + "/page/discount?package_id={package_id}");
    }

    // ---- paying: prepay orders only, the billing services stay unpaid ----

    Object prepay(Req r) {
        float amount;
        if (r.i("type") == 2) {
            amount = sum(owed(income(r)));
        } else {
            Order o = order(r);
            amount = o.status == 5 ? afterCoupon(postage(o), coupon(r.u, o.coupon)) + num(terminals.get(o.terminal), "mail_charge") : 0;
        }
        check(amount > 0, 2011, "该订单当前无需支付");
        String no = payment(r.i("type") == 2 ? "income" : "order", r.s("package_id"), amount);
        return m("out_trade_no", no, "alipay", r.base + "/notify/alipay", "wxpay", r.base + "/notify/wxpay",
                "package_id", r.s("package_id"), "recharge_id", no.substring(8));
    }

    String payment(String kind, String id, float amount) {
        String no = date(now(), "yyyyMMdd") + digits(10);
        payments.put(no, new Object[]{kind, id, amount});
        return no;
    }

    static String prepayId() {
        return "wx" + UUID.randomUUID().toString().replace("-", "");
    }

    Object wechatPay(Req r) {
        check(payments.containsKey(r.s("out_trade_no")), 2021, "支付订单不存在");
        String id = prepayId();
        return m("prepay_id", id, "out_trade_no", r.s("out_trade_no"), "package_id", r.s("package_id"),
                "sign", md5(id + r.s("out_trade_no") + signKey).toUpperCase());
    }

    // ---- received packages ----

    /** The user's received packages of a status, newest first, at one terminal or (null) all. */
    List<Income> received(Req r, String terminal, int status) {
        List<Income> l = new ArrayList<>();
        for (Income i : incomes.values()) {
            if (i.mobile.equals(r.u.mobile) && i.status == status && (terminal == null || i.terminal.equals(terminal))
                    && (r.i("package_id") == 0 || r.i("package_id") == i.id)) {
                l.add(0, i);
            }
        }
        return l;
    }

    long deadline(Income i) {
        return i.store + seed.get("free_hours").getAsLong() * 3600;
    }

    Object unfetchlist(Req r) {
        List<Object> l = new ArrayList<>();
        for (Income i : received(r, null, r.i("status"))) {
            JsonObject t = terminals.get(i.terminal);
            float[] f = owed(i);
            l.add(m("package_id", i.id, "mail_company", i.company, "number", i.number, "storer_name", i.courier,
                    "storer_mobile", i.courierMobile, "code", i.code, "mail_charge", str(t, "mail_charge"),
                    "delivery_charge", num(t, "delivery_charge"), "total", i.isPaid ? i.paid : sum(f),
                    "fetch_addr", str(t, "terminal_name") + " " + str(t, "area_name") + str(t, "detail_address"),
                    "pay_status", i.isPaid || sum(f) == 0 ? 1 : 0, "terminal_type", t.get("terminal_type").getAsInt(),
                    "terminal_id", i.terminal, "terminal_number", str(t, "terminal_number"), "terminal_contact", str(t, "contact"),
                    "status", i.status, "detail_address", str(t, "area_name") + str(t, "detail_address"),
                    "business_time", str(t, "business_time"), "time", i.time, "out_time", deadline(i),
                    "out_flag", i.status == 0 && now() > deadline(i), "is_merge", false, "store_time", i.store,
                    "delivery_oauth", t.get("delivery_oauth").getAsBoolean() && !i.home && i.status == 0));
        }
        return paged(l, r);
    }

    /** The number of the user's received packages per status: 待取, 已取, 撤回. */
    Object receiveListGroup(Req r) {
        List<Integer> n = new ArrayList<>();
        for (int status = 0; status < 3; status++) {
            n.add(received(r, null, status).size());
        }
        return n;
    }

    /** IncomePackageDetail of a received package. */
    Object incomeOrderDetail(Req r) {
        Income i = income(r);
        JsonObject t = terminals.get(i.terminal);
        float[] f = owed(i);
        return m("package_id", i.id, "code", i.code, "storer_name", i.courier, "storer_mobile", i.courierMobile, "title", str(t, "terminal_name"),
                "number", i.number, "convenient_mobile", str(t, "contact"), "convenient_name", str(t, "terminal_name"),
                "terminal_number", str(t, "terminal_number"), "image", "", "images", images(orders.get(i.order)),
                "terminal_type", t.get("terminal_type").getAsInt(), "status", i.status, "container_name", i.door + "号格口",
                "terminal_id", i.terminal, "branch", i.company, "lon", num(t, "longitude"),
                "lat", num(t, "latitude"), "business_time", str(t, "business_time"), "total", i.isPaid ? i.paid : sum(f),
                "pay_status", i.isPaid || sum(f) == 0, "store_time", i.store, "fetch_time", i.status == 1 ? i.time : null,
                "is_merge", false, "package_type", 1, "surplus_time", Math.max(0, deadline(i) - now()),
                "outtime", i.status == 0 && now() > deadline(i), "expire_time", deadline(i));
    }

    Income waiting(Req r) {
        Income i = income(r);
        check(i.status == 0, 3006, "快件已取出或已撤回");
        return i;
    }

    Object applyFetch(Req r) {
        Income i = waiting(r);
        msg(r.u.mobile, i.terminal, 1, m("count", 1, "array", Collections.singletonList(i.number)));
        msg(r.u.mobile, i.terminal, 2, m("count", 1, "status", m("success", Collections.singletonList(i.number), "fail", new ArrayList<>())));
        return null;
    }

    Object homeDelivery(Req r) {
        Income i = waiting(r);
        JsonObject t = terminals.get(i.terminal);
        check(t.get("terminal_type").getAsInt() == 3 && t.get("delivery_oauth").getAsBoolean() && !i.home, 3004, "该快件不支持送货上门");
        i.home = true;
        msg(r.u.mobile, i.terminal, 9, m("count", 1, "array", Collections.singletonList(i.number)));
        return null;
    }

    /** The scanned code names a terminal; its answer lists what the user's waiting packages there still owe. */
    Object toPayPackageListByScan(Req r) {
        JsonObject t = null;
        for (JsonObject each : terminals.values()) {
            t = str(each, "code").equals(r.s("code")) ? each : t;
        }
        check(t != null, 3002, "无法识别的二维码，请扫描快递柜上的二维码");
        List<Object> l = new ArrayList<>();
        for (Income i : received(r, str(t, "terminal_id"), 0)) {
            float[] f = owed(i);
            l.add(m("id", i.id, "mobile", i.mobile, "mail_company", i.company, "num", i.number, "fetch_money", f[0],
                    "pay_money", f[1], "expired_money", f[2]));
        }
        return m("terminal_name", str(t, "terminal_name"), "terminal_id", str(t, "terminal_id"),
                "terminal_type", t.get("terminal_type").getAsInt(), "list", l);
    }

    Object packageListByScan(Req r) {
        List<Object> l = new ArrayList<>();
        for (Income i : received(r, r.s("terminal_id"), 0)) {
            if (sum(owed(i)) == 0) {
                l.add(m("id", i.id, "num", i.number, "mail_company", i.company));
            }
        }
        return m("list", l);
    }

    /** An order to pay what the chosen packages owe (data: url-encoded JSON [{id, opt}]). */
    Object createOrderByScan(Req r) throws Exception {
        List<Map<String, Object>> items = gson.fromJson(URLDecoder.decode(r.s("data"), "UTF-8"),
                new TypeToken<List<Map<String, Object>>>() {
                }.getType());
        ScanOrder s = new ScanOrder();
        for (Map<String, Object> item : items == null ? new ArrayList<Map<String, Object>>() : items) {
            r.p.put("package_id", String.valueOf(item.get("id")));
            Income i = waiting(r);
            s.items.add(i);
            s.total += sum(owed(i));
            s.expired += owed(i)[2];
        }
        check(s.total > 0, 3007, "所选快件无需支付");
        s.id = String.valueOf(++seq);
        s.key = UUID.randomUUID().toString().replace("-", "");
        s.mobile = r.u.mobile;
        scanOrders.put(s.id, s);
        return m("pay_id", s.id, "to_pay", Math.max(0, s.total - r.u.balance), "balance", r.u.balance,
                "deposit_pay", s.total - s.expired, "expired_money", s.expired, "total", s.total, "key", s.key);
    }

    ScanOrder scanOrder(Req r) {
        ScanOrder s = scanOrders.get(r.s("pay_id"));
        check(s != null && s.mobile.equals(r.u.mobile), 3008, "支付订单不存在");
        return s;
    }

    Object payScan(Req r) {
        ScanOrder s = scanOrder(r);
        return m("out_trade_no", payment("scan", s.id, s.total), "ali_pay", r.base + "/notify/alipay", "money", s.total,
                "prepay_id", r.i("type") == 2 ? prepayId() : "");
    }

    /** Pays a scan order from the user's balance, when it covers the total. */
    Object eboxPay(Req r) {
        ScanOrder s = scanOrder(r);
        check(s.key.equals(r.s("key")), 3009, "支付校验失败");
        check(r.u.balance >= s.total, 3001, "余额不足，请选择其他支付方式");
        r.u.balance -= s.total;
        for (Income i : s.items) {
            i.paid = sum(owed(i));
            i.isPaid = true;
        }
        scanOrders.remove(s.id);
        return null;
    }

    /** Opens the package's door once nothing is owed: recorded, and the package counts as taken. */
    Object openThenDoor(Req r) {
        Income i = waiting(r);
        check(sum(owed(i)) == 0, 3003, "请先支付费用再取件");
        i.status = 1;
        i.time = now();
        records.add(m("open_door", i.door, "terminal", i.terminal, "package", i.id, "time", i.time));
        return m("door_id", i.door);
    }

    Object precontact(Req r) {
        Income i = income(r);
        JsonObject t = terminal(r.s("terminal_id"));
        return m("phone", str(t, "contact"), "mobile", i.courierMobile, "wx_time", str(t, "business_time"),
                "p_time", str(t, "business_time"), "name", str(t, "terminal_number"), "terminal_name", str(t, "terminal_name"),
                "pack_name", i.number);
    }

    // ---- rating, feedback, sharing, tracking ----

    List<Object> items(String key, String prefix) {
        List<Object> l = new ArrayList<>();
        for (JsonElement e : seed.getAsJsonArray(key)) {
            l.add(m(prefix + "_option_id", l.size() + 1, prefix + "_content", e.getAsString()));
        }
        return l;
    }

    Object sendPackageRatingItems(Req r) {
        return items("rating_items", "ap");
    }

    Object sendPackageRating(Req r) {
        Order o = order(r);
        check(o.star == 0, 2022, "该订单已评价");
        check(o.status == 8, 2022, "订单完成后才能评价");
        check(r.i("star") >= 1 && r.i("star") <= 5, 2023, "请选择评分");
        o.star = r.i("star");
        records.add(m("rating", o.id, "star", o.star, "content", r.s("content")));
        return null;
    }

    Object sendPackageFeedbackItems(Req r) {
        return items("feedback_items", "fb");
    }

    Object sendPackageFeedback(Req r) {
        order(r);
        check(r.has("fb_options") || r.has("user_fb_content"), 2024, "请选择或填写反馈内容");
        records.add(m("feedback", r.s("send_pac_id"), "option", r.s("fb_options"), "content", r.s("user_fb_content")));
        return null;
    }

    /** The link where the receiver fills in the address (type 1: its preview). */
    Object shareAddress(Req r) {
        Order o = order(r);
        o.shareName = r.s("name");
        o.shareMsg = r.s("msg");
        String url = r.base + "/page/address?id=" + o.id + "&t=" + o.token;
        return m("type", r.i("type"), "preview", url + "&preview=1", "share_comp", url);
    }

    Object pacLogic(Req r) throws Exception {
        return m("logic_url", r.base + "/page/logistics?number=" + URLEncoder.encode(order(r).number, "UTF-8"));
    }

    /** The tracking of a number, as a JSON text in data.logistics. */
    Object logistics(Req r) {
        List<Object> l = new ArrayList<>();
        for (String[] g : goings(r.s("express_no"))) {
            l.add(m("time", g[0], "status", g[1]));
        }
        Map<String, Object> result = m("number", r.s("express_no"), "type", "", "deliverystatus", "", "issign", "", "list", l);
        return m("logistics", gson.toJson(m("status", "200", "msg", "ok", "result", result)));
    }

    Object internationalExpress(Req r) {
        Set<String> all = new LinkedHashSet<>();
        for (JsonElement c : seed.getAsJsonArray("countries")) {
            for (JsonElement mc : c.getAsJsonObject().getAsJsonArray("mces")) {
                all.add(mc.getAsString());
            }
        }
        return m("countries", seed.getAsJsonArray("countries"), "all_mces", new ArrayList<>(all));
    }

    Object orderInternationalExpress(Req r) {
        check(r.has("country") && seed.getAsJsonArray("countries").toString().contains("\"abbr\":\"" + r.s("country") + "\""),
                2025, "暂不支持寄往该国家");
        check(r.has("send_name") && r.has("send_mobile") && r.has("send_addr"), 2017, "请填写完整的寄件人信息");
        records.add(m("international", r.s("country"), "mces", r.s("mces"), "mobile", r.u.mobile, "send_name", r.s("send_name"),
                "send_mobile", r.s("send_mobile"), "address", r.s("send_province") + r.s("send_city") + r.s("send_district") + r.s("send_addr")));
        r.msg = "预约成功，客服会尽快与您联系";
        return null;
    }

    // ---- messages and ads ----

    /** EProviderMessage; an event's links are made absolute. */
    Map<String, Object> msgMap(Msg g, Req r) {
        Object content = g.content;
        if (g.type == 11) {
            Map<String, Object> c = new LinkedHashMap<>(castMap(g.content));
            c.put("url", abs(r, (String) c.get("url")));
            c.put("thumb_url", abs(r, (String) c.get("thumb_url")));
            content = c;
        }
        return m("id", g.id, "message_id", String.valueOf(g.id), "matter_id", g.id, "user_id", r.u.mobile, "terminal_id", g.terminal,
                "img", g.type == 11 ? "" : image(r, g.terminal), "time", g.time, "detail_type", g.type, "content", content);
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> castMap(Object o) {
        return (Map<String, Object>) o;
    }

    /** The user's message threads (ProviderSummary), one per terminal, newest first; the events (older) make one of type 1. */
    Object providerList(Req r) {
        List<Msg> newestFirst = new ArrayList<>(msgs);
        Collections.reverse(newestFirst);
        newestFirst.addAll(events);
        Set<String> seen = new HashSet<>();
        List<Object> l = new ArrayList<>();
        for (Msg g : newestFirst) {
            Integer hidden = r.u.hidden.get(g.terminal), read = r.u.read.get(g.terminal);
            JsonObject t = terminals.get(g.terminal);
            String name = t == null ? "活动" : str(t, "terminal_name");
            if ((g.type == 11 || g.mobile.equals(r.u.mobile)) && seen.add(g.terminal) && (hidden == null || hidden < g.id)) {
                l.add(m("terminal_name", name, "img", t == null ? "" : image(r, g.terminal), "message_title", name,
                        "message_summary", g.type == 11 ? castMap(g.content).get("title") : MESSAGE_TITLES[g.type],
                        "last_time", g.time, "terminal_id", g.terminal, "message_id", String.valueOf(g.id),
                        "message_type", t == null ? 1 : t.get("terminal_type").getAsInt() == 1 ? 3 : 2, "red_dot", read == null || read < g.id));
            }
        }
        return l;
    }

    /** A terminal's messages to the user, newest first and paged; terminal -1 answers the events as a bare list. */
    Object messageList(Req r) {
        String terminal = r.s("terminal_id");
        boolean events = terminal.equals("-1");
        List<Object> l = new ArrayList<>();
        int newest = 0;
        for (Msg g : events ? this.events : msgs) {
            if (events || g.mobile.equals(r.u.mobile) && g.terminal.equals(terminal)) {
                l.add(0, msgMap(g, r));
                newest = Math.max(newest, g.id);
            }
        }
        r.u.read.put(terminal, newest);
        if (events) {
            return l;
        }
        Map<String, Object> page = paged(l, r);
        page.putAll(m("user_head", r.u.photo, "terminal_head", image(r, terminal)));
        return page;
    }

    /** Hides the thread of a message (message_id, or id) up to now; a later message shows it again. */
    Object hideMessage(Req r) {
        String id = r.has("message_id") ? r.s("message_id") : r.s("id");
        List<Msg> all = new ArrayList<>(events);
        all.addAll(msgs);
        for (Msg g : all) {
            if (String.valueOf(g.id).equals(id) && (g.type == 11 || g.mobile.equals(r.u.mobile))) {
                r.u.hidden.put(g.terminal, seq);
                return null;
            }
        }
        throw new Fail(5001, "消息不存在");
    }

    Object adImages(Req r) {
        List<Object> l = new ArrayList<>();
        for (JsonElement e : seed.getAsJsonArray("ads")) {
            int n = l.size() + 1;
            l.add(m("id", n, "image_id", n, "title", str(e.getAsJsonObject(), "title"), "dir", r.base + "/files/ad-" + n + ".png",
                    "url", abs(r, str(e.getAsJsonObject(), "url")), "type", 1, "status", true, "force_flag", false,
                    "create_time", now() - 86400, "update_time", now() - 86400, "expire_time", now() + 30 * 86400L));
        }
        return l;
    }

    // ---- version and upload (hosts the app names in full) ----

    /** VersionResponse, flat: the seed's version when it is newer than the caller's v. */
    Object version(Req r) {
        JsonObject v = seed.getAsJsonObject("version");
        if (r.i("v") >= v.get("versionCode").getAsInt()) {
            return m("error_code", 0, "versionCode", r.i("v"), "packageName", r.s("p"));
        }
        return m("error_code", 0, "versionCode", v.get("versionCode").getAsInt(), "versionName", str(v, "versionName"),
                "message", str(v, "message"), "url", abs(r, str(v, "url")), "size", v.get("size").getAsInt(),
                "forceUpdate", v.get("forceUpdate").getAsInt(), "packageName", r.s("p"), "type", r.i("t"));
    }

    Object checkVersion(Req r) {
        return version(r);
    }

    /** Keeps the uploaded image_file under /files/ and answers its URL as data.file_path. */
    Object upload(Req r) throws Exception {
        check(!r.has("sign") || signed(r), 1001, "请求签名错误");
        check(r.file != null && r.file.length > 0, 4001, "没有收到图片文件");
        String ext = r.fileName != null && r.fileName.matches(".*\\.[A-Za-z0-9]{1,5}") ? r.fileName.substring(r.fileName.lastIndexOf('.')) : ".jpg";
        String name = "up-" + UUID.randomUUID().toString().replace("-", "") + ext.toLowerCase();
        Files.write(new File(files, name).toPath(), r.file);
        r.msg = "上传成功";
        return m("file_path", r.base + "/files/" + name);
    }

    // ---- web pages the replies point at ----

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + esc(title) + "</title></head><body><h3>" + esc(title) + "</h3>" + body + "</body></html>";
    }

    String page(String name, Req r) {
        if (name.equals("address")) {
            return addressPage(r);
        } else if (name.equals("logistics")) {
            StringBuilder sb = new StringBuilder("<p>运单号：" + esc(r.s("number")) + "</p><ul>");
            for (String[] g : goings(r.s("number"))) {
                sb.append("<li>").append(g[0]).append(" ").append(esc(g[1])).append("</li>");
            }
            return html("物流详情", sb.append("</ul>").toString());
        } else if (name.equals("wap_result.jsp")) {
            List<String[]> goings = goings(r.s("postid"));
            StringBuilder sb = new StringBuilder("<div class=\"w-query\"><p>" + (goings.isEmpty() ? "暂无物流信息" : "查询结果如下：") + "</p>");
            for (String[] g : goings) {
                sb.append("<p>·").append(g[0]).append(":00 ").append(esc(g[1])).append("</p>");
            }
            return html("快递查询", sb.append("</div>").toString());
        } else if (name.equals("discount")) {
            JsonObject share = seed.getAsJsonObject("share"), c = seed.getAsJsonObject("share_coupon");
            return html(str(share, "title"), "<p>" + esc(str(share, "message")) + "</p><p>" + esc(str(c, "title")) + "："
                    + esc(str(c, "amount")) + esc(str(c, "unit")) + "，" + esc(str(c, "note")) + "</p>");
        }
        for (Msg g : events) {
            if (name.equals("event") && String.valueOf(g.id).equals(r.s("id"))) {
                return html((String) castMap(g.content).get("title"), "<p>" + esc((String) castMap(g.content).get("summary")) + "</p>");
            }
        }
        throw new Fail(404, "页面不存在");
    }

    /** The link a sender shares: the receiver fills in the address of the order (preview shows the form only). */
    String addressPage(Req r) {
        Order o = orders.get(r.i("id"));
        if (o == null || !o.token.equals(r.s("t"))) {
            return html("链接已失效", "<p>请联系寄件人重新发送</p>");
        } else if (o.status != 16) {
            return html("收货地址已填写", "<p>感谢使用</p>");
        }
        boolean preview = r.has("preview");
        if (r.post && !preview) {
            Map<String, String> p = new HashMap<>(r.p);
            p.put("type", "2");
            try {
                receiver(o, addr(new Req(p, r.base, true)));
            } catch (Fail f) {
                return html("提交失败", "<p>" + esc(f.getMessage()) + "</p>");
            }
            return html("提交成功", "<p>收货地址已提交，寄件人会尽快寄出</p>");
        }
        StringBuilder sb = new StringBuilder("<p>我是" + esc(o.shareName) + "，" + esc(o.shareMsg) + "</p><form method=\"post\">");
        String[][] fields = {{"name", "姓名"}, {"telphone", "电话"}, {"province", "省"}, {"city", "市"}, {"district", "区"}, {"addr", "详细地址"}};
        for (String[] f : fields) {
            sb.append("<p>").append(f[1]).append(" <input name=\"").append(f[0]).append(preview ? "\" disabled></p>" : "\"></p>");
        }
        return html("填写收货地址", sb.append(preview ? "" : "<button type=\"submit\">提交</button>").append("</form>").toString());
    }
}
