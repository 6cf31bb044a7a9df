// Stands in for the app's backend (see Backend): the seeded catalogue, accounts, listings, orders and wallet, and
// one route per endpoint the app calls. Card and third-party payments stay unpaid until Backend.payCharge.
package com.qualeza.sindex.server;

import com.qualeza.sindex.server.Backend.Fail;
import com.qualeza.sindex.server.Backend.Req;
import com.qualeza.sindex.server.Backend.Top;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

class Shop {

    static final long DAY = 86400000L;
    static final String[] ASK_STATUS = {"待付押金", "出售中", "买家付款中", "已售出", "已下架"};
    static final String[] ORDER_STATUS = {"", "待付款", "待发货", "鉴定中", "鉴定通过", "待发货", "待收货", "已完成", "已关闭", "细节确认"};
    static final String[] CHANNELS = {"alipay", "wx", "upacp", "ums_installment"};
    static final int[] FQ_NUMS = {3, 6, 12};

    // Seed data (seed.json)
    List<Brand> brands;
    List<Series> series;
    List<Shoe> shoes;
    List<User> users;
    List<Ask> asks;
    List<Deal> deals;
    List<Banner> banners;
    List<String> hot_keywords;
    List<Region> regions;
    List<CouponCode> coupon_codes;
    List<Service> services;
    Map<String, Double> fees;
    List<Map<String, Double>> deposit_rule;
    Map<String, String> center;
    List<String> package_kinds;
    AppVersion app_version;
    StartImage start_image;
    Map<String, String> texts;
    Map<String, String> pages;
    Banner ad;
    String ixlelor_client_id;
    List<Order> orders;
    List<Message> messages;

    transient String base;
    transient int seq = 1000;
    transient final SecureRandom random = new SecureRandom();
    transient final Map<String, Integer> sessions = new HashMap<>();
    transient final Map<String, String> codes = new HashMap<>();
    transient final Map<String, byte[]> uploads = new HashMap<>();
    transient final Set<String> ocrTokens = new HashSet<>();
    transient final Map<Integer, Size> sizes = new HashMap<>();
    transient final List<Address> addresses = new ArrayList<>();
    transient final List<Coupon> coupons = new ArrayList<>();
    transient final List<Record> records = new ArrayList<>();
    transient final List<Withdraw> withdraws = new ArrayList<>();
    transient final List<Collect> collections = new ArrayList<>();
    transient final List<Collect> notices = new ArrayList<>();
    transient final List<Charge> charges = new ArrayList<>();
    transient final List<String> suggestions = new ArrayList<>();
    transient final List<Route> routes = new ArrayList<>();

    static class Brand { int id; String name; boolean is_hot, fashion; }
    static class Series { int id, brand_id; String name, category; boolean is_hot; }
    static class Shoe { int id, series_id, price; String name, code, launch_date; List<String> sizes; transient Series series; transient List<Size> sizeList = new ArrayList<>(); }
    static class Size { int id; Shoe shoe; String label; }
    static class User { int id; String nick_name, phone, password, avator_url, description = "", alipay_account = "", alipay_name = "", provider, uid, token, id_name, id_number, id_phone; double remain, freeze, wehua_credit; boolean is_vip, id_verified, service, need_reissue; }
    /** A sale request (ask): one pair on sale. status: ASK_STATUS; kind 0 brand-new, 2 second-hand. */
    static class Ask { int id, user_id, shoe_id, size_id, price, day = 30, kind, status = 1; String size, used_info = "", cover, batch, zip_tie_code = ""; boolean has_package; List<String> images = new ArrayList<>(); double deposit; long time; }
    static class Deal { int id, shoe_id, price, days_ago; String size; long time; }
    static class Banner { int id, resource_id; String resource_type, title, url; }
    static class Region { String name, code; List<Region> children = new ArrayList<>(); }
    static class CouponCode { int id, amount, need_amount, days; String code; }
    static class Service { int id, price; String name, desc; }
    static class AppVersion { int code; String version, content; boolean is_force; }
    static class StartImage { int resourceable_id; String title, resourceable_type, url; }
    static class Order { int id, ask_id, buyer, seller, status = 1, coupon_id, package_kind, return_address, days_ago; String number, express = ""; double price, express_fee, service_amount, coupon_amount, total; List<Service> services = new ArrayList<>(); Address address; List<Map<String, Object>> flows = new ArrayList<>(); boolean buyer_deleted, seller_deleted; long time; }
    static class Address { int id, user_id; String first, last, province, city, district, address, cellphone; boolean is_default; }
    static class Coupon { int id, user_id, code_id, amount, need_amount, status, order_id; long expires; }
    static class Message { int id, user_id, resource_id, days_ago; String resource_type, content, url = ""; long time; boolean read; }
    static class Record { int user_id; String title; double amount; long time; }
    static class Withdraw { int id, user_id; double amount, deduction; long time; }
    /** A size collection, or a price notice: the price is the one collected at, or the one to be told of. */
    static class Collect { int id, user_id, size_id, price; }
    static class Charge { String id, channel, order_no, batch; int user_id, order_id; double amount; boolean paid; }
    interface Handler { Object handle(Req r) throws Exception; }
    static class Route { String method; String[] segs; Handler h; }

    void init(String base) {
        this.base = base;
        long now = now();
        for (Shoe s : shoes) {
            s.series = find(series, x -> x.id == s.series_id);
            for (int i = 0; i < s.sizes.size(); i++) {
                Size z = new Size();
                z.id = s.id * 100 + i + 1;
                z.shoe = s;
                z.label = s.sizes.get(i);
                sizes.put(z.id, z);
                s.sizeList.add(z);
            }
        }
        for (Ask a : asks) {
            a.id = ++seq;
            a.size_id = find(shoe("" + a.shoe_id).sizeList, z -> z.label.equals(a.size)).id;
            a.batch = "" + a.id;
            a.time = now - (2000 - a.id) * 3600000L;
            if (a.kind == 2) {
                a.cover = img("ask-" + a.id);
                a.images.addAll(Arrays.asList("ask-" + a.id + "-1", "ask-" + a.id + "-2", "ask-" + a.id + "-3"));
            }
        }
        for (Deal d : deals) {
            d.id = ++seq;
            d.time = now - d.days_ago * DAY;
        }
        // Seed orders keep their ids (messages name them) and take the rest from their ask.
        for (Order o : orders) {
            Ask a = ask(o.ask_id);
            o.seller = a.user_id;
            o.price = a.price;
            o.express_fee = a.kind == 2 ? 0 : f("express_fee");
            o.total = o.price + o.express_fee;
            o.time = now - o.days_ago * DAY;
            o.number = fmt(o.time, "yyyyMMdd") + o.id;
            for (Map<String, Object> step : o.flows) {
                step.putIfAbsent("express_url", base + "/pages/express");
                step.put("md", fmt(o.time, "MM-dd"));
                step.put("hm", fmt(o.time, "HH:mm"));
            }
        }
        for (Message m : messages) {
            m.id = ++seq;
            m.time = now - m.days_ago * DAY;
        }
        routes();
    }

    // ---- routing and helpers

    void on(String spec, Handler h) {
        Route route = new Route();
        route.method = spec.substring(0, spec.indexOf(' '));
        route.segs = spec.substring(spec.indexOf(' ') + 1).split("/");
        route.h = h;
        routes.add(route);
    }

    /** A route whose refusals come as 200 with success false and the message, as the register and reset screens read them. */
    void onRefusing(String spec, Handler h) {
        on(spec, r -> {
            try {
                return h.handle(r);
            } catch (Fail f) {
                throw new Fail(200, f.getMessage());
            }
        });
    }

    Object route(Req r) throws Exception {
        String[] segs = r.path.split("/");
        for (Route route : routes) {
            if (!route.method.equals(r.method) || route.segs.length != segs.length) continue;
            r.ids.clear();
            boolean match = true;
            for (int i = 0; i < segs.length && match; i++) {
                if (route.segs[i].equals("*")) r.ids.add(segs[i]);
                else match = route.segs[i].equals(segs[i]);
            }
            if (match) return route.h.handle(r);
        }
        throw new Fail(404, "接口不存在");
    }

    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static <T> T find(List<T> list, Predicate<T> p) {
        for (T t : list) if (p.test(t)) return t;
        return null;
    }

    static <T> List<T> filter(List<T> list, Predicate<T> p) {
        return list.stream().filter(p).collect(Collectors.toList());
    }

    static <T> List<T> newest(List<T> list) {
        List<T> copy = new ArrayList<>(list);
        Collections.reverse(copy);
        return copy;
    }

    static <T> List<T> page(List<T> list, int page) {
        int from = Math.min(list.size(), (page - 1) * 10);
        return list.subList(from, Math.min(list.size(), from + 10));
    }

    static void check(boolean ok, String message) {
        if (!ok) throw new Fail(422, message);
    }

    static long now() {
        return System.currentTimeMillis();
    }

    static String fmt(long time, String pattern) {
        return new SimpleDateFormat(pattern).format(new Date(time));
    }

    static String money(double v) {
        return v == Math.rint(v) ? String.valueOf((long) v) : String.format(Locale.ROOT, "%.2f", v);
    }

    static int num(String s) {
        try {
            return (int) Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    double f(String fee) {
        return fees.get(fee);
    }

    String img(String name) {
        return base + "/images/" + name + ".png";
    }

    /** An ask image: an upload id or a generated image name. */
    String pic(String id) {
        return uploads.containsKey("/uploads/" + id) ? base + "/uploads/" + id : img(id);
    }

    int upload(Req r, String field) {
        byte[] data = r.files.get(field);
        check(data != null && data.length > 0, "请选择图片");
        uploads.put("/uploads/" + ++seq, data);
        return seq;
    }

    User user(Req r) {
        Integer id = r.session == null ? null : sessions.get(r.session);
        User u = id == null ? null : find(users, x -> x.id == id);
        if (u == null) throw new Fail(401, "请先登录");
        return u;
    }

    Map<String, Object> login(Req r, User u) {
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, u.id);
        r.setCookie = "_session=" + token + "; Path=/; HttpOnly";
        return obj("id", u.id, "nick_name", u.nick_name, "phone", u.phone, "avator_url", avatar(u));
    }

    String avatar(User u) {
        return u.avator_url != null ? u.avator_url : img("avatar-" + u.id);
    }

    User byPhone(String phone) {
        return find(users, x -> phone.equals(x.phone));
    }

    static String phone(Req r) {
        check(r.p("phone").matches("1\\d{10}"), "请填写有效的手机号码");
        return r.p("phone");
    }

    Object sms(Req r, String phone) {
        // Nothing is texted here: the code waits in codes for Backend.smsCode, whereas a live
        // backend sends it to the phone.
        codes.put(phone, String.format("%06d", random.nextInt(1000000)));
        r.msg = "验证码已发送";
        return null;
    }

    void code(Req r, String phone) {
        check(r.p("code").equals(codes.get(phone)), "手机验证码不正确");
        codes.remove(phone);
    }

    static String hmac(String data) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec("YOUR_HMAC_SECRET".getBytes(), "HmacSHA256"));
        StringBuilder hex = new StringBuilder();
        for (byte b : mac.doFinal(data.getBytes())) hex.append(String.format("%02x", b));
        return hex.toString();
    }

    /** The binding-code token: the digits at 0,2,3,5,7,9,10 through a fixed digit table. */
    static String translate(String phone) {
        StringBuilder s = new StringBuilder();
        for (int i : new int[]{0, 2, 3, 5, 7, 9, 10}) s.append("8493012675".charAt(phone.charAt(i) - '0'));
        return s.toString();
    }

    /** What the installment vendor's SDK sends its servers for this user and scene: the client id it reads, and the scene's own fields. */
    Map<String, Object> attach(User u, String scene, Object... kv) {
        Map<String, Object> m = obj("client_id", ixlelor_client_id, "scene", scene, "user_id", "" + u.id, "phone", u.phone);
        m.putAll(obj(kv));
        return m;
    }

    /** Wehua pays an order for a user who has signed its latest contract, up to the credit it granted. */
    static boolean wehua(User u, Order o) {
        return !u.need_reissue && o.total <= u.wehua_credit;
    }

    void record(int userId, String title, double amount) {
        Record x = new Record();
        x.user_id = userId;
        x.title = title;
        x.amount = amount;
        x.time = now();
        records.add(x);
    }

    void message(int userId, String type, int resourceId, String content) {
        Message m = new Message();
        m.id = ++seq;
        m.user_id = userId;
        m.resource_type = type;
        m.resource_id = resourceId;
        m.content = content;
        m.time = now();
        messages.add(m);
    }

    // ---- catalogue

    Shoe shoe(String id) {
        Shoe s = find(shoes, x -> ("" + x.id).equals(id));
        if (s == null) throw new Fail(404, "商品不存在");
        return s;
    }

    Shoe shoeOf(Ask a) {
        return sizes.get(a.size_id).shoe;
    }

    Brand brand(Shoe s) {
        return find(brands, b -> b.id == s.series.brand_id);
    }

    String label(Ask a) {
        return sizes.get(a.size_id).label;
    }

    String cover(Ask a) {
        return a.cover != null ? a.cover : img("shoe-" + a.shoe_id);
    }

    List<Ask> onSale(int kind) {
        return newest(filter(asks, a -> a.status == 1 && a.kind == kind));
    }

    /** The lowest brand-new ask on sale for a size, or null. */
    Ask best(Size z) {
        return asks.stream().filter(a -> a.size_id == z.id && a.status == 1 && a.kind == 0).min(Comparator.comparingInt(a -> a.price)).orElse(null);
    }

    int lowest(Shoe s) {
        return s.sizeList.stream().map(this::best).filter(a -> a != null).mapToInt(a -> a.price).min().orElse(s.price);
    }

    Map<String, Object> item(Shoe s) {
        return obj("id", "" + s.id, "name", s.name, "price", "" + lowest(s), "monthly_pay", "", "support_ixlelor", false,
                "image_url", img("shoe-" + s.id), "weihua_mark", "");
    }

    List<Map<String, Object>> items(List<Shoe> list, int page) {
        return page(list, page).stream().map(this::item).collect(Collectors.toList());
    }

    Map<String, Object> shoeBean(Shoe s) {
        List<Map<String, Object>> images = new ArrayList<>();
        for (int i = 1; i <= 3; i++) images.add(obj("id", "" + i, "image", img("shoe-" + s.id + "-" + i)));
        return obj("id", "" + s.id, "name", s.name, "launch_date", s.launch_date, "price", "" + lowest(s), "code", s.code, "weihua_mark", "",
                "support_ixlelor", false, "image_url", img("shoe-" + s.id), "images", images);
    }

    List<Map<String, Object>> prices(Shoe s) {
        return s.sizeList.stream().map(z -> {
            Ask a = best(z);
            return obj("id", z.id, "size", z.label, "price", a == null ? "--" : "" + a.price, "request_id", 0, "zip_tie", a != null && !a.zip_tie_code.isEmpty());
        }).collect(Collectors.toList());
    }

    List<Deal> deals(Shoe s) {
        List<Deal> list = filter(deals, d -> d.shoe_id == s.id);
        list.sort(Comparator.comparingLong((Deal d) -> d.time).reversed());
        return list;
    }

    Map<String, Object> deal(Deal d) {
        return obj("id", d.id, "time", fmt(d.time, "MM-dd"), "price", "" + d.price, "size", d.size);
    }

    Map<String, Object> share(String title, String image) {
        return obj("title", title, "content", title, "url", base + "/pages/share", "image", image);
    }

    List<Map<String, Object>> banners() {
        return banners.stream().map(b -> obj("id", b.id, "resource_type", b.resource_type, "resource_id", b.resource_id, "title", b.title,
                "image_url", img("banner-" + b.id), "url", b.url)).collect(Collectors.toList());
    }

    Map<String, Object> ad() {
        return obj("resource_type", ad.resource_type, "resource_id", ad.resource_id, "title", ad.title, "image", img("ad"), "url", ad.url);
    }

    List<Map<String, Object>> seriesIn(String category) {
        return series.stream().filter(s -> category == null || category.equals(s.category))
                .map(s -> obj("id", s.id, "brand_id", s.brand_id, "name", s.name, "image_url", img("series-" + s.id), "is_hot", s.is_hot))
                .collect(Collectors.toList());
    }

    List<Map<String, Object>> pca(List<Region> list) {
        return list.stream().map(x -> obj("name", x.name, "code", x.code)).collect(Collectors.toList());
    }

    Region region(List<Region> list, String code) {
        Region x = find(list, y -> y.code.equals(code));
        if (x == null) throw new Fail(404, "地区不存在");
        return x;
    }

    String page(String path) {
        if (path.startsWith("/pay/")) {
            Charge c = find(charges, x -> x.id.equals(path.substring(5)));
            if (c == null) throw new Fail(404, "支付不存在");
            return "订单 " + c.order_no + "：¥" + money(c.amount) + (c.paid ? "，已支付" : "，待支付");
        }
        String text = pages.get(path.substring(7));
        if (text == null) throw new Fail(404, "页面不存在");
        return text;
    }

    // ---- selling

    Map<String, Object> fees(User u) {
        return obj("service_fee_rate", f("service_fee_rate"), "min_service_fee", (int) f("min_service_fee"), "max_service_fee", (int) f("max_service_fee"),
                "is_vip", u.is_vip, "appraisal_fee", f("appraisal_fee"), "package_fee", f("package_fee"), "check_fee", f("check_fee"),
                "origin_appraisal_fee", f("origin_appraisal_fee"), "origin_package_fee", f("origin_package_fee"), "origin_check_fee", f("origin_check_fee"));
    }

    double fee(double price) {
        return Math.min(f("max_service_fee"), Math.max(f("min_service_fee"), price * f("service_fee_rate")));
    }

    /** As the app shows it: the first rule whose amount is at least the price, or whose amount is 0. */
    double deposit(User u, int price) {
        if (u.is_vip) return 0;
        for (Map<String, Double> rule : deposit_rule) {
            if (price <= rule.get("amount") || rule.get("amount") == 0) return rule.get("deposit");
        }
        return 0;
    }

    /** The sale screens read each size's lowest price as a number: 0 when none is on sale. */
    Map<String, Object> saleShoe(Shoe s) {
        return obj("id", s.id, "name", s.name, "code", s.code, "market_price", "" + s.price, "launch_price", "" + s.price, "image_url", img("shoe-" + s.id),
                "launch_date", s.launch_date, "size_price_data", prices(s).stream().peek(m -> m.replace("price", "--", "0")).collect(Collectors.toList()),
                "appraise_package", false);
    }

    void checkAsk(int price, int day) {
        check(price >= f("min_price") && price <= f("max_price"), "价格需在" + money(f("min_price")) + "到" + money(f("max_price")) + "之间");
        check(day >= 1 && day <= 100, "有效天数需在1到100天之间");
    }

    Ask newAsk(User u, Shoe s, int sizeId, int price, int day, int kind) {
        Size z = sizes.get(sizeId);
        check(z != null && z.shoe == s, "尺码不存在");
        checkAsk(price, day);
        Ask a = new Ask();
        a.id = ++seq;
        a.user_id = u.id;
        a.shoe_id = s.id;
        a.size_id = sizeId;
        a.price = price;
        a.day = day;
        a.kind = kind;
        a.deposit = deposit(u, price);
        a.status = a.deposit > 0 ? 0 : 1;
        a.time = now();
        return a;
    }

    Map<String, Object> release(Req r, User u, List<Ask> made) {
        String batch = ids(made);
        for (Ask a : made) a.batch = batch;
        asks.addAll(made);
        r.msg = "发布成功";
        return obj("account_remain_amount", u.remain, "deposit_amount", made.stream().mapToDouble(a -> a.deposit).sum(), "request_ids", batch);
    }

    static String ids(List<Ask> list) {
        return list.stream().map(a -> "" + a.id).collect(Collectors.joining(","));
    }

    /** The user's asks among the ids, with a status no higher than max. */
    List<Ask> mine(User u, String ids, int max) {
        List<String> wanted = Arrays.asList(ids.split(","));
        return filter(asks, a -> a.user_id == u.id && a.status <= max && wanted.contains("" + a.id));
    }

    void depositPaid(User u, List<Ask> list) {
        for (Ask a : list) {
            a.status = 1;
            u.freeze += a.deposit;
        }
    }

    void refundDeposit(Ask a) {
        User u = find(users, x -> x.id == a.user_id);
        if (a.deposit <= 0 || u == null) return;
        u.freeze -= a.deposit;
        u.remain += a.deposit;
        record(u.id, "押金退还", a.deposit);
        a.deposit = 0;
    }

    List<String> images(Ask a, String ids) {
        List<String> list = new ArrayList<>();
        for (String id : ids.split(",")) {
            if (id.trim().isEmpty()) continue;
            check(uploads.containsKey("/uploads/" + id.trim()) || a.images.contains(id.trim()), "图片不存在");
            list.add(id.trim());
        }
        check(!list.isEmpty(), "请上传图片");
        return list;
    }

    Map<String, Object> secondBean(Ask a) {
        return obj("id", "" + a.id, "sku_name", shoeOf(a).name, "zip_tie_code", a.zip_tie_code, "sku_image_url", cover(a), "size", label(a), "price", "" + a.price);
    }

    Map<String, Object> recommend(Ask a) {
        return obj("sale_request_id", "" + a.id, "sku_name", shoeOf(a).name, "image_url", cover(a), "size", label(a), "price", "" + a.price);
    }

    boolean fashion(Ask a) {
        return brand(shoeOf(a)).fashion;
    }

    // ---- orders and payment

    Order order(Req r, User u) {
        int id = r.id(0);
        Order o = find(orders, x -> x.id == id && (x.buyer == u.id || x.seller == u.id));
        if (o == null) throw new Fail(404, "订单不存在");
        return o;
    }

    Order payable(Req r, User u) {
        Order o = order(r, u);
        check(o.buyer == u.id && o.status == 1, "订单当前不能支付");
        return o;
    }

    Ask ask(int id) {
        return find(asks, a -> a.id == id);
    }

    void flow(Order o, String type, String text) {
        long t = now();
        o.flows.add(0, obj("type", type, "text", text, "express_url", base + "/pages/express", "md", fmt(t, "MM-dd"), "hm", fmt(t, "HH:mm")));
    }

    int couponStatus(Coupon c) {
        return c.status == 0 && c.expires < now() ? 2 : c.status;
    }

    Map<String, Object> coupon(Coupon c) {
        int st = couponStatus(c);
        return obj("id", c.id, "amount", "" + c.amount, "need_amount", c.need_amount, "status_name", new String[]{"未使用", "已使用", "已过期"}[st],
                "expire_info", fmt(c.expires, "yyyy-MM-dd") + " 到期", "use_condition", "满" + c.need_amount + "元可用", "status", st);
    }

    Map<String, Object> address(Address a) {
        return obj("id", a.id, "address", a.address, "cellphone", a.cellphone, "receiver_address", a.province + a.city + a.district + a.address,
                "is_default", a.is_default, "receiver_name", a.first + a.last, "receiver_first_name", a.first, "receiver_last_name", a.last,
                "province", a.province, "city", a.city, "district", a.district);
    }

    Map<String, Object> service(Service s) {
        return obj("id", "" + s.id, "name", s.name, "formated_desc", s.desc, "price", s.price);
    }

    Map<String, Object> preview(User u, Ask a) {
        check(a != null && a.status == 1, "该尺码暂无在售");
        check(a.user_id != u.id, "不能购买自己出售的商品");
        Shoe s = shoeOf(a);
        Address ad = addresses.stream().filter(x -> x.user_id == u.id).max(Comparator.comparing((Address x) -> x.is_default)).orElse(null);
        return obj("address", ad == null ? null : address(ad),
                "request", obj("id", "" + a.id, "sku_image_url", cover(a), "sku_name", s.name, "deposit_price", money(a.deposit), "sku_code", s.code,
                        "size", label(a), "used_info", a.used_info, "price", "" + a.price, "has_package", a.has_package,
                        "image_urls", a.images.stream().map(this::pic).collect(Collectors.toList()), "shoe_sku_id", "" + s.id),
                "services", a.kind == 2 ? services.stream().map(this::service).collect(Collectors.toList()) : new ArrayList<>(),
                "tips", texts.get("order_tips"), "clean_service_url", base + "/pages/clean_service", "zip_tie_post_link", base + "/pages/zip_tie",
                "zip_tie_code", a.zip_tie_code, "buyer_express_fee", money(f("express_fee")),
                "coupons", coupons.stream().filter(c -> c.user_id == u.id && couponStatus(c) == 0).map(this::coupon).collect(Collectors.toList()),
                "buyer_rule_url", base + "/pages/buyer_rule");
    }

    Map<String, Object> orderAddress(String id, String name, String phone, String address, String express) {
        return obj("id", id, "name", name, "phone", phone, "address", address, "express_company_name", "", "express_number", express);
    }

    Map<String, Object> detail(User u, Order o) {
        Ask a = ask(o.ask_id);
        Shoe s = shoeOf(a);
        double fee = fee(o.price);
        Address ret = find(addresses, x -> x.id == o.return_address);
        Address to = o.address;
        Map<String, Object> m = fees(u);
        m.putAll(obj("sku_id", s.id, "sku_name", s.name, "sku_image_url", img("shoe-" + s.id), "cover_image_url", cover(a), "sku_code", s.code,
                "sku_size", label(a), "request_used_info", a.used_info, "order_number", o.number, "order_created_at", fmt(o.time, "yyyy-MM-dd HH:mm:ss"),
                "kind", a.kind, "role", o.buyer == u.id ? "buyer" : "seller", "deposit_amount", money(a.deposit), "total_amount", money(o.total),
                "amount", money(o.price), "transfer_service_amount", 0, "buyer_express_fee", money(o.express_fee), "technical_fee_rate", f("service_fee_rate"),
                "get_amount", money(o.price - fee), "package_require", package_kinds.get(o.package_kind == 0 ? 0 : 1), "coupon_amount", o.coupon_amount,
                "request_has_package", a.has_package, "flow_datas", o.flows, "clean_services", o.services.stream().map(this::service).collect(Collectors.toList()),
                "service_amount", money(fee), "request_images", a.images.stream().map(this::pic).collect(Collectors.toList()),
                "zip_tie_code", a.zip_tie_code, "zip_tie_post_link", base + "/pages/zip_tie",
                "receiver_address", orderAddress("" + to.id, to.first + to.last, to.cellphone, to.province + to.city + to.district + to.address, ""),
                "ship_address", orderAddress("0", center.get("name"), center.get("phone"), center.get("address"), o.express),
                "return_address", ret == null ? null : orderAddress("" + ret.id, ret.first + ret.last, ret.cellphone, ret.province + ret.city + ret.district + ret.address, ""),
                "tips", texts.get("order_tips"), "pay_data", obj("remain_amount", money(u.remain), "fql_remain_amount", "0"),
                "status", o.status, "status_name", ORDER_STATUS[o.status], "technical_service_amount", fee, "support_ixlelor", false));
        return m;
    }

    /** A paid order: the ask is sold, the deal is recorded and the seller told to ship. */
    void paid(Order o, String way) {
        Ask a = ask(o.ask_id);
        o.status = 2;
        a.status = 3;
        Deal d = new Deal();
        d.id = ++seq;
        d.shoe_id = a.shoe_id;
        d.size = label(a);
        d.price = a.price;
        d.time = now();
        deals.add(d);
        flow(o, "text", "买家已通过" + way + "付款，等待卖家发货");
        message(o.seller, "ShoeOrder", o.id, "您出售的 " + shoeOf(a).name + " 已售出，请尽快发货");
    }

    void close(Order o, String text) {
        o.status = 8;
        ask(o.ask_id).status = 1;
        Coupon c = find(coupons, x -> x.id == o.coupon_id);
        if (c != null) c.status = 0;
        flow(o, "text", text);
    }

    Charge charge(User u, double amount, String channel, String orderNo) {
        Charge c = new Charge();
        c.id = "ch_" + ++seq + "_" + UUID.randomUUID().toString().substring(0, 8);
        c.user_id = u.id;
        c.amount = amount;
        c.channel = channel;
        c.order_no = orderNo;
        charges.add(c);
        return c;
    }

    Map<String, Object> chargeJson(Charge c) {
        return obj("id", c.id, "object", "charge", "order_no", c.order_no, "amount", Math.round(c.amount * 100), "currency", "cny", "channel", c.channel, "paid", c.paid);
    }

    boolean payCharge(String id) {
        Charge c = find(charges, x -> x.id.equals(id));
        if (c == null || c.paid) return false;
        c.paid = true;
        User u = find(users, x -> x.id == c.user_id);
        Order o = find(orders, x -> x.id == c.order_id);
        List<Ask> pending = c.batch == null ? new ArrayList<>() : mine(u, c.batch, 0);
        if (o != null && o.status == 1) {
            paid(o, c.channel);
        } else if (!pending.isEmpty() && o == null) {
            depositPaid(u, pending);
        } else {
            // Paid for an order or deposit that is gone: the money goes to the balance.
            u.remain += c.amount;
            record(u.id, "退款", c.amount);
        }
        return true;
    }

    List<Map<String, Object>> orderList(Req r, boolean buyer) {
        User u = user(r);
        String kind = r.p("kind");
        List<Integer> wanted = kind.equals("un_pay") ? Arrays.asList(1) : kind.equals("un_ship") ? Arrays.asList(2)
                : kind.equals("shipped") ? Arrays.asList(3, 4, 5, 6, 9) : kind.equals("done") ? Arrays.asList(7, 8) : Arrays.asList(1, 2, 3, 4, 5, 6, 7, 8, 9);
        List<Order> list = newest(filter(orders, o -> wanted.contains(o.status)
                && (buyer ? o.buyer == u.id && !o.buyer_deleted : o.seller == u.id && !o.seller_deleted && o.status != 1)));
        return page(list, r.page()).stream().map(o -> {
            Ask a = ask(o.ask_id);
            return obj("id", o.id, "status", o.status, "status_name", ORDER_STATUS[o.status], "sale_kind", a.kind, "sale_kind_name", a.kind == 2 ? "二手" : "全新",
                    "sku_name", shoeOf(a).name, "sku_image_url", cover(a), "zip_tie_code", a.zip_tie_code, "size", label(a), "price", money(buyer ? o.total : o.price));
        }).collect(Collectors.toList());
    }

    // ---- the endpoints

    void routes() {
        // Accounts, sessions and SMS codes
        on("POST /users/sign_in.json", r -> {
            String name = r.p("user[email_or_name]");
            String provider = r.p("user[provider]");
            User u = provider.isEmpty()
                    ? find(users, x -> (name.equals(x.nick_name) || name.equals(x.phone)) && r.p("user[password]").equals(x.password))
                    : find(users, x -> provider.equals(x.provider) && r.p("user[token]").equals(x.token));
            if (u == null) throw new Fail(401, "账号或密码错误");
            return new Top("user", login(r, u));
        });
        on("GET /users/sign_out", r -> {
            if (r.session != null) sessions.remove(r.session);
            r.msg = "已退出登录";
            return null;
        });
        on("POST /api/my/oauth", r -> {
            String provider = r.p("oauth[provider]");
            String uid = r.p("oauth[uid]");
            check(!provider.isEmpty() && !uid.isEmpty() && !r.p("oauth[token]").isEmpty(), "授权信息不完整");
            User u = find(users, x -> provider.equals(x.provider) && uid.equals(x.uid));
            if (u == null) {
                u = new User();
                u.id = ++seq;
                u.nick_name = r.p("oauth[name]");
                u.avator_url = r.p("oauth[avator_url]").isEmpty() ? null : r.p("oauth[avator_url]");
                u.provider = provider;
                u.uid = uid;
                users.add(u);
            }
            u.token = r.p("oauth[token]");
            return new Top("user", login(r, u));
        });
        onRefusing("POST /api/users/v2_send_register_code", r -> {
            String phone = phone(r);
            check(r.p("token").equals(hmac(phone)), "校验失败");
            check(byPhone(phone) == null, "该手机号已注册");
            return sms(r, phone);
        });
        onRefusing("POST /api/users", r -> {
            String phone = phone(r);
            check(byPhone(phone) == null, "该手机号已注册");
            code(r, phone);
            check(r.p("password").length() >= 6, "密码要大于6位");
            User u = new User();
            u.id = ++seq;
            u.phone = phone;
            u.password = r.p("password");
            u.nick_name = r.p("nick_name").isEmpty() ? "用户" + phone.substring(7) : r.p("nick_name");
            users.add(u);
            r.msg = "注册成功";
            return login(r, u);
        });
        on("GET /api/my/sync_data", r -> {
            User u = user(r);
            return obj("collection_sku_ids", collections.stream().filter(c -> c.user_id == u.id).map(c -> sizes.get(c.size_id).shoe.id).distinct().collect(Collectors.toList()));
        });
        on("POST /api/users/registe_easemob", r -> {
            user(r);
            return null;
        });
        on("POST /api/users/cancel_account", r -> {
            User u = user(r);
            check(find(orders, o -> (o.buyer == u.id || o.seller == u.id) && o.status != 7 && o.status != 8) == null, "您还有进行中的订单");
            users.remove(u);
            sessions.values().removeIf(id -> id == u.id);
            r.msg = "账户已注销";
            return null;
        });
        on("GET /api/users/cancel_account_notice", r -> obj("message", texts.get("cancel_account_notice")));
        on("POST /api/my/binding_code", r -> {
            user(r);
            String phone = phone(r);
            check(r.p("token").equals(translate(phone)), "校验失败");
            check(byPhone(phone) == null, "该手机号已被绑定");
            return sms(r, phone);
        });
        on("PUT /api/my/phone", r -> {
            User u = user(r);
            String phone = phone(r);
            check(byPhone(phone) == null, "该手机号已被绑定");
            code(r, phone);
            u.phone = phone;
            r.msg = "手机号码设置成功";
            return null;
        });
        on("PUT /api/my/password", r -> {
            User u = user(r);
            check(r.p("old_password").equals(u.password), "旧密码不正确");
            check(r.p("new_password").length() >= 6, "新密码要大于6位");
            u.password = r.p("new_password");
            r.msg = "修改密码成功";
            return null;
        });
        onRefusing("POST /api/users/v2_send_reset_password_code", r -> {
            String phone = phone(r);
            check(r.p("token").equals(hmac(phone)), "校验失败");
            check(byPhone(phone) != null, "该手机号未注册");
            return sms(r, phone);
        });
        onRefusing("PUT /api/users/reset_password", r -> {
            User u = byPhone(phone(r));
            check(u != null, "该手机号未注册");
            code(r, u.phone);
            check(r.p("password").length() >= 6, "新密码要大于6位");
            u.password = r.p("password");
            r.msg = "密码重置成功";
            return null;
        });
        on("GET /api/my/profile", r -> {
            User u = user(r);
            User s = find(users, x -> x.service);
            return obj("user", obj("id", u.id, "nick_name", u.nick_name, "phone", u.phone, "avator_url", avatar(u), "description", u.description, "is_vip", u.is_vip),
                    "service_user", obj("id", s.id, "nick_name", s.nick_name, "avator_url", avatar(s)),
                    "freeze_amount", money(u.freeze), "remain_amount", money(u.remain), "need_reissue", u.need_reissue,
                    "ad_data", ad(),
                    "ixlelor_data", obj("client_id", ixlelor_client_id, "agent", 1, "fql_cover_banner", img("fql-banner")),
                    "message_count", filter(messages, m -> m.user_id == u.id && !m.read).size(),
                    "sale_message_count", filter(orders, o -> o.seller == u.id && o.status == 2).size(),
                    "buy_message_count", filter(orders, o -> o.buyer == u.id && (o.status == 1 || o.status == 6)).size());
        });
        on("POST /api/my/send_email", r -> {
            user(r);
            check(r.p("email").matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"), "邮箱格式不正确");
            // No mail is sent here and the reply only names the address, whereas the live service
            // mails the details.
            return obj("message", "个人信息已发送至 " + r.p("email"));
        });
        on("POST /api/my/avator", r -> {
            User u = user(r);
            u.avator_url = base + "/uploads/" + upload(r, "avator");
            r.msg = "头像保存成功";
            return obj("avator_url", u.avator_url);
        });

        // Catalogue
        on("GET /api/all_new", r -> obj("series", series.stream().filter(s -> s.is_hot)
                        .map(s -> obj("series_id", "" + s.id, "series_image", img("series-" + s.id), "series_name", s.name)).collect(Collectors.toList()),
                "how_to_publish_url", base + "/pages/how_to_publish", "shoes", items(newShoes(), 1), "banners", banners()));
        on("GET /api/all_new_more", r -> obj("shoes", items(newShoes(), r.page())));
        on("GET /api/categories", r -> {
            Map<String, Object> m = obj("brands", brands.stream().map(b -> obj("id", b.id, "brand_id", b.id, "name", b.name, "image_url", img("brand-" + b.id), "is_hot", b.is_hot))
                    .collect(Collectors.toList()), "series", seriesIn(null));
            for (String c : new String[]{"basketball", "running", "relaxe", "fashion"}) m.put(c + "_series", seriesIn(c));
            return m;
        });
        on("GET /api/hot_keywords", r -> obj("keywords", hot_keywords));
        on("GET /api/shoes/list", r -> {
            String keyword = r.p("keyword").toLowerCase();
            String seriesId = r.p("series_id");
            String brandId = r.p("brand_id");
            List<Shoe> list = filter(shoes, s -> (s.name + " " + s.code + " " + s.series.name + " " + brand(s).name).toLowerCase().contains(keyword)
                    && (seriesId.isEmpty() || seriesId.equals("" + s.series_id))
                    && (brandId.isEmpty() || brandId.replace("brands-", "").equals("" + s.series.brand_id) || brandId.equals("series-" + s.series_id)));
            String sort = r.p("sort");
            if (sort.startsWith("price")) list.sort(Comparator.comparingInt(this::lowest));
            if (sort.startsWith("time")) list.sort(Comparator.comparing((Shoe s) -> s.launch_date));
            if (sort.endsWith("desc")) Collections.reverse(list);
            return obj("datas", items(list, r.page()), "ad_data", ad());
        });
        on("GET /api/shoes/*", r -> {
            Shoe s = shoe(r.ids.get(0));
            List<Deal> ds = deals(s);
            List<Ask> used = filter(onSale(2), a -> a.shoe_id == s.id);
            return obj("shoe", shoeBean(s), "deal_count", "" + ds.size(), "deal_datas", ds.stream().limit(3).map(this::deal).collect(Collectors.toList()),
                    "sale_prices", prices(s), "related_shoes", shoes.stream().filter(x -> x != s && x.series_id == s.series_id).map(this::item).collect(Collectors.toList()),
                    "second_hand_count", "" + used.size(),
                    "second_hand_sale_requests", used.stream().map(a -> obj("id", "" + a.id, "price", "" + a.price, "size", label(a), "sku_name", s.name, "sku_image_url", cover(a)))
                            .collect(Collectors.toList()),
                    "share_data", share(s.name, img("shoe-" + s.id)), "related_all", obj("type", "series", "id", "" + s.series_id, "name", s.series.name), "ad", ad());
        });
        on("GET /api/shoes/*/buy_prices", r -> prices(shoe(r.ids.get(0))));
        on("GET /api/shoes/*/deal_records", r -> obj("records", page(deals(shoe(r.ids.get(0))), r.page()).stream().map(this::deal).collect(Collectors.toList())));

        // Collections and price notices
        on("GET /api/shoes/*/user_collections", r -> {
            User u = user(r);
            Shoe s = shoe(r.ids.get(0));
            return obj("ids", collections.stream().filter(c -> c.user_id == u.id && sizes.get(c.size_id).shoe == s).map(c -> c.size_id).collect(Collectors.toList()));
        });
        on("POST /api/shoes/*/size_collect", r -> {
            User u = user(r);
            Shoe s = shoe(r.ids.get(0));
            List<Collect> chosen = new ArrayList<>();
            for (String entry : r.p("datas").split("&")) {
                String[] f = entry.split(",");
                if (f.length < 2) continue;
                Size z = sizes.get(num(f[0]));
                check(z != null && z.shoe == s, "尺码不存在");
                Collect c = new Collect();
                c.id = ++seq;
                c.user_id = u.id;
                c.size_id = z.id;
                c.price = num(f[1]);
                chosen.add(c);
            }
            collections.removeIf(c -> c.user_id == u.id && sizes.get(c.size_id).shoe == s);
            collections.addAll(chosen);
            r.msg = chosen.isEmpty() ? "已取消收藏" : "收藏成功";
            return null;
        });
        on("POST /api/shoes/*/size_notice", r -> {
            User u = user(r);
            Shoe s = shoe(r.ids.get(0));
            Size z = sizes.get(r.i("size_id"));
            check(z != null && z.shoe == s, "尺码不存在");
            check(r.i("price") > 0, "请输入提醒价格");
            notices.removeIf(n -> n.user_id == u.id && n.size_id == z.id);
            Collect n = new Collect();
            n.id = ++seq;
            n.user_id = u.id;
            n.size_id = z.id;
            n.price = r.i("price");
            notices.add(n);
            r.msg = "设置成功，低于 ¥" + n.price + " 时提醒您";
            return null;
        });
        on("GET /api/my/collections", r -> {
            User u = user(r);
            return obj("datas", page(newest(filter(collections, c -> c.user_id == u.id)), r.page()).stream().map(c -> {
                Size z = sizes.get(c.size_id);
                Ask a = best(z);
                return obj("id", "" + c.id, "sku_id", "" + z.shoe.id, "sku_image_url", img("shoe-" + z.shoe.id), "sku_name", z.shoe.name, "size", z.label,
                        "size_id", z.id, "price", a == null ? "--" : "" + a.price, "price_diff", a == null || c.price == 0 ? 0 : a.price - c.price);
            }).collect(Collectors.toList()));
        });
        on("POST /api/shoes/cancel_collect", r -> {
            User u = user(r);
            check(collections.removeIf(c -> c.user_id == u.id && ("" + c.id).equals(r.p("collection_id"))), "收藏不存在");
            r.msg = "已取消收藏";
            return null;
        });
        on("GET /api/my/price_notices", r -> {
            User u = user(r);
            return obj("datas", page(newest(filter(notices, n -> n.user_id == u.id)), r.page()).stream().map(n -> {
                Size z = sizes.get(n.size_id);
                Ask a = best(z);
                return obj("id", n.id, "sku_id", z.shoe.id, "sku_image_url", img("shoe-" + z.shoe.id), "sku_name", z.shoe.name, "size", z.label,
                        "current_price", a == null ? "--" : "" + a.price, "notice_price", "" + n.price, "status", a != null && a.price <= n.price ? 1 : 0);
            }).collect(Collectors.toList()));
        });
        on("POST /api/my/delete_sku_price_notice", r -> {
            User u = user(r);
            check(notices.removeIf(n -> n.user_id == u.id && n.id == r.i("notice_id")), "提醒不存在");
            r.msg = "已删除";
            return null;
        });

        // Selling: asks, deposits, images
        on("GET /api/shoe_sale_requests/v2_new", r -> {
            User u = user(r);
            Shoe s = shoe(r.p("sku_id"));
            Map<String, Object> m = fees(u);
            m.putAll(obj("tips", texts.get("sale_tips"), "cold_shoe_id", "" + s.id, "seller_rule_url", base + "/pages/seller_rule", "shoe", saleShoe(s),
                    "max_quantity", (int) f("max_quantity"), "max_price", (int) f("max_price"), "min_price", (int) f("min_price"), "deposit_rule", deposit_rule));
            return m;
        });
        on("POST /api/shoe_sale_requests/v2_batch_create", r -> {
            User u = user(r);
            Shoe s = shoe(r.p("sku_id"));
            List<Ask> made = new ArrayList<>();
            for (String entry : r.p("datas").split("&")) {
                String[] f = entry.split(",");
                check(f.length == 4, "出售信息不完整");
                int quantity = num(f[2]);
                check(quantity >= 1 && quantity <= f("max_quantity"), "数量不正确");
                for (int i = 0; i < quantity; i++) made.add(newAsk(u, s, num(f[0]), num(f[1]), num(f[3]), 0));
            }
            return release(r, u, made);
        });
        on("POST /api/shoe_sale_requests/create_second_hand", r -> {
            User u = user(r);
            Ask a = newAsk(u, shoe(r.p("sku_id")), r.i("size_id"), r.i("price"), r.i("day"), 2);
            a.used_info = r.p("used_info");
            check(!a.used_info.isEmpty(), "请填写描述");
            a.has_package = r.i("has_package") == 1;
            a.images = images(a, r.p("image_ids"));
            a.cover = base + "/uploads/" + upload(r, "cover_image");
            return release(r, u, Collections.singletonList(a));
        });
        on("POST /api/shoe_sale_requests/upload_image", r -> {
            user(r);
            return new Top("image_id", "" + upload(r, "image"));
        });
        on("POST /api/shoe_sale_requests/batch_pay", r -> {
            User u = user(r);
            List<Ask> list = mine(u, r.p("request_ids"), 0);
            check(!list.isEmpty(), "没有待付的押金");
            double sum = list.stream().mapToDouble(a -> a.deposit).sum();
            check(u.remain >= sum, "余额不足");
            u.remain -= sum;
            record(u.id, "支付押金", -sum);
            depositPaid(u, list);
            r.msg = "押金支付成功";
            return null;
        });
        on("POST /api/shoe_sale_requests/batch_pay_way", r -> {
            User u = user(r);
            List<Ask> list = mine(u, r.p("request_ids"), 0);
            check(!list.isEmpty(), "没有待付的押金");
            check(r.i("pay_way") == 0 || r.i("pay_way") == 1, "支付方式不正确");
            Charge c = charge(u, list.stream().mapToDouble(a -> a.deposit).sum(), CHANNELS[r.i("pay_way")], "D" + list.get(0).batch.replace(",", "-"));
            c.batch = ids(list);
            return obj("pay_sdk", "pingpp", "charge", chargeJson(c));
        });
        on("GET /api/shoe_sale_requests/v2_my_selling_requests", r -> {
            User u = user(r);
            Map<String, List<Ask>> groups = new LinkedHashMap<>();
            for (Ask a : newest(asks)) {
                if (a.user_id == u.id && a.status <= 2) groups.computeIfAbsent(a.batch + "/" + a.size_id + "/" + a.price + "/" + a.status, k -> new ArrayList<>()).add(a);
            }
            return obj("requests", groups.values().stream().map(g -> {
                Ask a = g.get(0);
                return obj("sku_id", a.shoe_id, "status", a.status, "kind", a.kind, "sku_name", shoeOf(a).name, "status_name", ASK_STATUS[a.status],
                        "kind_name", a.kind == 2 ? "二手" : "全新", "sku_image_url", cover(a), "zip_tie_code", a.zip_tie_code, "size", label(a), "price", "" + a.price,
                        "count", "" + g.size(), "request_ids", ids(g), "updated_at", fmt(a.time, "yyyy-MM-dd HH:mm"));
            }).collect(Collectors.toList()));
        });
        on("GET /api/shoe_sale_requests/v2_batch_requests", r -> {
            User u = user(r);
            List<Ask> list = mine(u, r.p("request_ids"), 2);
            check(!list.isEmpty(), "出售不存在");
            Map<String, List<Ask>> groups = new LinkedHashMap<>();
            for (Ask a : list) groups.computeIfAbsent(a.size_id + "/" + a.price, k -> new ArrayList<>()).add(a);
            Map<String, Object> m = fees(u);
            m.put("sku", saleShoe(shoeOf(list.get(0))));
            m.put("requests", groups.values().stream().map(g -> {
                Ask a = g.get(0);
                double fee = fee(a.price);
                Map<String, Object> req = obj("price", a.price, "zip_tie", !a.zip_tie_code.isEmpty(), "income_amount", money(a.price - fee),
                        "min_expired_at", fmt(a.time + a.day * DAY, "yyyy-MM-dd"), "day", "" + a.day, "size", label(a), "deposit_price", money(a.deposit), "cover_image_url", cover(a), "quantity", g.size(),
                        "service_amount", fee, "finance_service_amount", 0, "technical_service_amount", fee, "technical_fee_rate", f("service_fee_rate"),
                        "min_price", (int) f("min_price"), "max_price", (int) f("max_price"), "used_info", a.used_info,
                        "images", a.images.stream().map(id -> obj("id", id, "image", pic(id))).collect(Collectors.toList()),
                        "has_package", a.has_package, "request_ids", ids(g), "kind", a.kind);
                // Only a buckle listing has a shorter limit than every listing's 100 days.
                if (!a.zip_tie_code.isEmpty()) req.put("max_days", (int) f("buckle_max_days"));
                return req;
            }).collect(Collectors.toList()));
            return m;
        });
        on("POST /api/shoe_sale_requests/v2_batch_update", r -> {
            User u = user(r);
            List<Ask> list = mine(u, r.p("request_ids"), 2);
            check(!list.isEmpty(), "出售不存在");
            check(list.stream().noneMatch(a -> a.status == 2), "买家付款中，禁止编辑");
            checkAsk(r.i("price"), r.i("day"));
            check(r.i("day") <= f("buckle_max_days") || list.stream().allMatch(a -> a.zip_tie_code.isEmpty()),
                    "带扣商品最多可挂售 " + (int) f("buckle_max_days") + " 天");
            String cover = r.files.containsKey("cover_image") ? base + "/uploads/" + upload(r, "cover_image") : null;
            for (Ask a : list) {
                if (a.kind != 2) continue;
                check(!r.p("used_info").isEmpty(), "请填写描述");
                a.images = images(a, r.p("image_ids"));
                a.used_info = r.p("used_info");
                a.has_package = r.i("has_package") == 1;
                if (cover != null) a.cover = cover;
            }
            for (Ask a : list) {
                a.price = r.i("price");
                a.day = r.i("day");
            }
            r.msg = "修改成功";
            return null;
        });
        on("POST /api/shoe_sale_requests/batch_close", r -> {
            User u = user(r);
            List<Ask> list = mine(u, r.p("request_ids"), 2);
            check(!list.isEmpty(), "出售不存在");
            check(list.stream().noneMatch(a -> a.status == 2), "买家付款中，不能下架");
            for (Ask a : list) {
                if (a.status == 1) refundDeposit(a);
                a.status = 4;
            }
            r.msg = "已下架";
            return null;
        });
        on("GET /api/shoe_orders/my_sale_orders", r -> obj("orders", orderList(r, false)));

        // Second-hand market
        on("GET /api/second_hand", r -> {
            List<Ask> used = onSale(2);
            Set<String> labels = new TreeSet<>();
            for (Shoe s : shoes) if (!brand(s).fashion) labels.addAll(s.sizes);
            return obj("banners", banners(), "requests", page(used, 1).stream().map(this::secondBean).collect(Collectors.toList()),
                    "brands", brands.stream().filter(b -> !b.fashion).map(b -> obj("id", "brands-" + b.id, "kind", "brand", "name", b.name, "image_url", img("brand-" + b.id)))
                            .collect(Collectors.toList()),
                    "recommend_requests", used.stream().filter(a -> !fashion(a)).limit(4).map(this::recommend).collect(Collectors.toList()),
                    "recommend_fashion_requests", used.stream().filter(this::fashion).limit(4).map(this::recommend).collect(Collectors.toList()),
                    "fashion_shoes", shoes.stream().filter(s -> brand(s).fashion).map(s -> obj("id", "" + s.id, "kind", "fashion", "name", s.name, "image_url", img("shoe-" + s.id)))
                            .collect(Collectors.toList()),
                    "sizes", labels.stream().map(l -> obj("id", l, "size", l)).collect(Collectors.toList()),
                    "how_to_publish_url", base + "/pages/how_to_publish");
        });
        on("GET /api/second_hand_requests", r -> {
            String scope = r.p("scope");
            String size = r.p("size_id");
            List<Ask> list = filter(onSale(2), a -> size.isEmpty() || size.equals(label(a)));
            if (scope.startsWith("price")) list.sort(Comparator.comparingInt(a -> a.price));
            if (scope.startsWith("publish")) list.sort(Comparator.comparingLong(a -> a.time));
            if (scope.endsWith("desc")) Collections.reverse(list);
            return obj("requests", page(list, r.page()).stream().map(this::secondBean).collect(Collectors.toList()));
        });
        on("GET /api/shoes/*/second_hand_sale_requests", r -> {
            Shoe s = shoe(r.ids.get(0));
            return obj("shoe", shoeBean(s), "datas", filter(onSale(2), a -> a.shoe_id == s.id).stream().map(this::secondBean).collect(Collectors.toList()),
                    "sizes", s.sizeList.stream().map(z -> obj("id", "" + z.id, "size", z.label)).collect(Collectors.toList()));
        });
        on("GET /api/shoe_sale_requests/*/second_hand_show", r -> {
            Ask a = ask(r.id(0));
            if (a == null || a.kind != 2) throw new Fail(404, "商品不存在");
            Shoe s = shoeOf(a);
            Integer me = r.session == null ? null : sessions.get(r.session);
            return obj("request", obj("id", a.id, "sku_id", "" + s.id, "sku_code", s.code, "sku_name", s.name, "sku_image_url", img("shoe-" + s.id),
                            "size", label(a), "price", "" + a.price, "used_info", a.used_info, "zip_tie_code", a.zip_tie_code, "zip_tie_post_link", base + "/pages/zip_tie",
                            "cover_image_url", cover(a), "status", a.status, "image_urls", a.images.stream().map(this::pic).collect(Collectors.toList()),
                            "has_package", a.has_package),
                    "share_data", share(s.name, cover(a)), "is_creator", me != null && me == a.user_id);
        });

        // Orders and payment
        on("GET /api/shoe_sale_requests/v2_new_order", r -> {
            User u = user(r);
            if (!r.p("request_id").isEmpty()) return preview(u, ask(r.i("request_id")));
            Size z = sizes.get(r.i("size_id"));
            check(z != null, "尺码不存在");
            return preview(u, best(z));
        });
        on("GET /api/shoe_sale_requests/new_second_hand_order", r -> preview(user(r), ask(r.i("request_id"))));
        on("POST /api/shoe_sale_requests/*/v3_create_order", r -> {
            User u = user(r);
            Ask a = ask(r.id(0));
            check(a != null && a.status == 1, "该商品已售出");
            check(a.user_id != u.id, "不能购买自己出售的商品");
            Order o = new Order();
            o.address = find(addresses, x -> x.user_id == u.id && ("" + x.id).equals(r.p("address_id")));
            check(o.address != null, "请填写收货地址");
            if (a.kind == 2) {
                for (String id : r.p("service_ids").split(",")) {
                    if (id.trim().isEmpty()) continue;
                    Service sv = find(services, x -> ("" + x.id).equals(id.trim()));
                    check(sv != null, "服务不存在");
                    o.services.add(sv);
                    o.service_amount += sv.price;
                }
            }
            o.price = a.price;
            if (r.i("coupon_id") != 0) {
                Coupon c = find(coupons, x -> x.id == r.i("coupon_id") && x.user_id == u.id && couponStatus(x) == 0);
                check(c != null, "优惠券不可用");
                check(o.price >= c.need_amount, "不满足使用条件，请重新选择");
                o.coupon_id = c.id;
                o.coupon_amount = c.amount;
            }
            o.id = ++seq;
            o.time = now();
            o.number = fmt(o.time, "yyyyMMdd") + o.id;
            o.ask_id = a.id;
            o.buyer = u.id;
            o.seller = a.user_id;
            o.express_fee = a.kind == 2 ? 0 : f("express_fee");
            o.package_kind = r.i("package_kind");
            o.total = Math.max(0, o.price + o.express_fee + o.service_amount - o.coupon_amount);
            Coupon used = find(coupons, x -> x.id == o.coupon_id);
            if (used != null) {
                used.status = 1;
                used.order_id = o.id;
            }
            a.status = 2;
            flow(o, "text", "订单已提交，等待买家付款");
            orders.add(o);
            r.msg = "订单提交成功";
            return obj("id", o.id);
        });
        on("GET /api/shoe_orders/*/v3_show", r -> {
            User u = user(r);
            return detail(u, order(r, u));
        });
        on("POST /api/shoe_orders/*/close", r -> {
            Order o = order(r, user(r));
            check(o.status == 1, "订单当前不能取消");
            close(o, "订单已取消");
            r.msg = "订单已取消";
            return null;
        });
        on("POST /api/shoe_orders/*/confirm", r -> {
            User u = user(r);
            Order o = order(r, u);
            check(o.buyer == u.id && o.status == 6, "订单当前不能确认收货");
            Ask a = ask(o.ask_id);
            User seller = find(users, x -> x.id == o.seller);
            o.status = 7;
            flow(o, "text", "买家已确认收货，交易完成");
            if (seller != null) {
                double income = o.price - fee(o.price);
                seller.remain += income;
                record(seller.id, "出售 " + shoeOf(a).name, income);
                refundDeposit(a);
                message(seller.id, "ShoeOrder", o.id, "您出售的 " + shoeOf(a).name + " 交易完成，货款已到账");
            }
            r.msg = "已确认收货";
            return null;
        });
        on("POST /api/shoe_orders/*/delete", r -> {
            User u = user(r);
            Order o = order(r, u);
            boolean buyer = o.buyer == u.id;
            check(o.status == 7 || o.status == 8 || !buyer && o.status == 6, "订单当前不能删除");
            if (buyer) o.buyer_deleted = true;
            else o.seller_deleted = true;
            r.msg = "订单已删除";
            return null;
        });
        on("POST /api/shoe_orders/*/flaw_confirm", r -> {
            User u = user(r);
            Order o = order(r, u);
            check(o.buyer == u.id && o.status == 9, "订单当前不需要确认");
            o.flows.stream().filter(x -> "flaw_confirm".equals(x.get("type"))).forEach(x -> x.put("confirm_result", r.i("status") == 1 ? "买家已接受" : "买家不接受"));
            if (r.i("status") == 1) {
                o.status = 6;
                flow(o, "text", "买家接受瑕疵，已发往买家");
            } else {
                o.status = 8;
                u.remain += o.total;
                record(u.id, "退款", o.total);
                ask(o.ask_id).status = 4;
                flow(o, "text", "买家不接受瑕疵，订单关闭，货款已退回余额");
            }
            r.msg = "已提交";
            return null;
        });
        on("POST /api/shoe_orders/*/remain_amount_pay", r -> {
            User u = user(r);
            Order o = payable(r, u);
            check(u.remain >= o.total, "余额不足");
            u.remain -= o.total;
            record(u.id, "购买 " + shoeOf(ask(o.ask_id)).name, -o.total);
            paid(o, "余额");
            r.msg = "订单支付成功";
            return null;
        });
        on("POST /api/shoe_orders/*/seller_ship", r -> {
            User u = user(r);
            Order o = order(r, u);
            check(o.seller == u.id && o.status == 2, "订单当前不能发货");
            check(!r.p("express_number").isEmpty(), "请填写快递单号");
            Address ret = find(addresses, x -> x.user_id == u.id && ("" + x.id).equals(r.p("address_id")));
            check(ret != null, "请选择退货地址");
            o.express = r.p("express_number");
            o.return_address = ret.id;
            flow(o, "express", "卖家已发货，快递单号 " + o.express);
            // No staff here: the appraisal centre passes the pair at once and sends it on to the buyer.
            flow(o, "text", "鉴定中心已收货，鉴定通过，已发往买家");
            o.status = 6;
            message(o.buyer, "ShoeOrder", o.id, "您购买的 " + shoeOf(ask(o.ask_id)).name + " 已鉴定通过并发出");
            r.msg = "发货成功";
            return null;
        });
        on("GET /api/shoe_orders/*/payment", r -> {
            User u = user(r);
            Order o = payable(r, u);
            List<Map<String, Object>> plans = new ArrayList<>();
            for (int n : FQ_NUMS) {
                plans.add(obj("fq_num", "" + n, "mon_pay", money(Math.ceil(o.total * 100 / n) / 100), "total_repay_fee", money(o.total), "mon_handle_fee", "0",
                        "handle_fee_ratio", 0, "less_handle_fee", "0", "mark", "", "tag", ""));
            }
            // Installments are offered (the vendor's servers refuse them); Wehua where its credit covers the order.
            boolean wehua = wehua(u, o);
            return obj("account_balance", u.remain, "total_cost", o.total, "fql_dspt", "", "weihua_message", "", "support_ixlelor", true,
                    "quota_amount", wehua ? u.wehua_credit : 0, "ixlelor_total_cost", o.total, "fql_remain_amount", 0, "fql_repayments", plans,
                    "wei_hua_repayments", wehua ? plans : new ArrayList<>(), "china_ums_repayments", plans,
                    "pay_way_enabled", wehua ? Arrays.asList(0, 1, 2, 3, 4, 5) : Arrays.asList(0, 1, 2, 3, 4));
        });
        on("POST /api/shoe_orders/*/pay_way", r -> {
            User u = user(r);
            Order o = payable(r, u);
            int way = r.i("pay_way");
            check(way >= 0 && way <= 3, "支付方式不正确");
            Charge c = charge(u, o.total, CHANNELS[way], o.number);
            c.order_id = o.id;
            return obj("pay_sdk", way >= 2 ? "chinaums" : "pingpp", "charge", chargeJson(c));
        });
        on("POST /api/shoe_orders/*/wehua_pay", r -> {
            User u = user(r);
            Order o = payable(r, u);
            check(wehua(u, o), "微花支付暂不可用");
            Charge c = charge(u, o.total, "wehua", o.number);
            c.order_id = o.id;
            return obj("url", base + "/pay/" + c.id);
        });
        on("GET /api/shoe_orders/my_buy_orders", r -> obj("orders", orderList(r, true)));

        // Wallet, records, withdrawals, real name
        on("GET /api/my/v3_trade_records", r -> {
            User u = user(r);
            return page(newest(filter(records, x -> x.user_id == u.id)), r.page()).stream()
                    .map(x -> obj("title", x.title, "time", fmt(x.time, "yyyy-MM-dd HH:mm"), "amount", x.amount)).collect(Collectors.toList());
        });
        on("GET /api/my/v2_withdraws", r -> {
            User u = user(r);
            return obj("datas", page(newest(filter(withdraws, w -> w.user_id == u.id)), r.page()).stream()
                    .map(w -> obj("amount", w.amount, "status", 0, "status_name", "处理中", "time", fmt(w.time, "MM-dd HH:mm"), "withdraw_deduction", money(w.deduction)))
                    .collect(Collectors.toList()));
        });
        on("POST /api/my/alipay_account", r -> {
            User u = user(r);
            check(u.alipay_account.isEmpty(), "您已设置支付宝账号，如需修改请联系客服");
            check(!r.p("account").isEmpty() && !r.p("name").isEmpty(), "请填写支付宝账号和姓名");
            u.alipay_account = r.p("account");
            u.alipay_name = r.p("name");
            r.msg = "支付宝账号设置成功";
            return null;
        });
        on("GET /api/my/account", r -> {
            User u = user(r);
            return obj("total_amount", money(u.remain + u.freeze), "remain_amount", money(u.remain), "freeze_amount", money(u.freeze), "support_ixlelor", true,
                    "alipay_account", u.alipay_account, "alipay_name", u.alipay_name);
        });
        on("GET /api/my/withdraw_info", r -> {
            User u = user(r);
            return obj("remain_amount", u.remain, "phone", u.phone == null ? "" : u.phone, "alipay_account", u.alipay_account,
                    "service_rate", f("withdraw_rate"), "id_verified", u.id_verified);
        });
        on("POST /api/my/withdraw_code", r -> {
            User u = user(r);
            check(u.phone != null, "请先绑定手机");
            return sms(r, u.phone);
        });
        on("POST /api/my/withdraws", r -> {
            User u = user(r);
            double amount = r.d("amount");
            try {
                check(u.id_verified, "请先完成实名认证");
                check(!u.alipay_account.isEmpty(), "请先完成账户设置");
                check(amount > 0 && amount <= u.remain, "提现金额不正确");
                check(u.phone != null, "请先绑定手机");
                code(r, u.phone);
            } catch (Fail f) {
                // The withdraw screen shows a refusal in its code dialog; a non-2xx answer reads as a network fault there.
                throw new Fail(200, f.getMessage());
            }
            Withdraw w = new Withdraw();
            w.id = ++seq;
            w.user_id = u.id;
            w.amount = amount;
            w.deduction = amount * f("withdraw_rate") / 100;
            w.time = now();
            withdraws.add(w);
            u.remain -= amount;
            record(u.id, "提现", -amount);
            message(u.id, "UserWithdraw", w.id, "您的提现申请已提交：¥" + money(amount));
            r.msg = "提现申请已提交";
            return null;
        });
        on("POST /api/my/id_card", r -> {
            User u = user(r);
            check(!r.p("name").isEmpty() && r.p("number").matches("\\d{17}[\\dXx]"), "身份证信息不完整");
            check(r.p("phone").matches("1\\d{10}"), "请输入正确的手机号码");
            u.id_name = r.p("name");
            u.id_number = r.p("number");
            u.id_phone = r.p("phone");
            r.msg = "提交成功";
            return null;
        });
        on("POST /api/my/id_card_images", r -> {
            User u = user(r);
            check(u.id_number != null, "请先提交身份信息");
            upload(r, "front_image");
            upload(r, "back_image");
            u.id_verified = true;
            r.msg = "实名认证成功";
            return null;
        });
        // Baidu's ID-card recognition stands in here and recognises nothing.
        on("GET /api/baidu/token", r -> {
            user(r);
            String token = UUID.randomUUID().toString();
            ocrTokens.add(token);
            return obj("access_token", token);
        });
        on("POST /api/baidu/idcard", r -> {
            check(ocrTokens.contains(r.p("access_token")), "无效的凭据");
            return obj("words_result", obj(), "image_status", "unknown", "idcard_number_type", "");
        });

        // The installment vendor's SDK gets the attach for each scene; the vendor's servers (stubs/ixlelor) refuse it.
        on("GET /api/ixlelor/v2_pay", r -> {
            User u = user(r);
            Order o = find(orders, x -> x.buyer == u.id && x.number.equals(r.p("order_no")));
            check(o != null && o.status == 1, "订单当前不能支付");
            check(Arrays.stream(FQ_NUMS).anyMatch(n -> r.p("fql_nums").equals("" + n)), "分期期数不正确");
            return obj("attach", attach(u, "pay", "order_no", o.number, "fql_nums", r.p("fql_nums"), "amount", money(o.total)));
        });
        on("GET /api/ixlelor/loan", r -> obj("attach", attach(user(r), "loan")));
        on("POST /api/ixlelor/open_account", r -> obj("attach", attach(user(r), "open_account")));
        on("GET /api/my/wehua", r -> {
            User u = user(r);
            boolean open = u.wehua_credit > 0;
            return obj("redirect_url", base + "/pages/wehua", "account", open ? obj("creditAmount", u.wehua_credit) : null, "installmentList", new ArrayList<>(),
                    "installmentIndexUrl", open ? base + "/pages/wehua" : "");
        });
        on("POST /api/my/sign_wehua", r -> {
            user(r).need_reissue = false;
            return null;
        });
        on("GET /api/my/wehua_contract", r -> {
            user(r);
            return obj("message", texts.get("wehua_contract"));
        });

        // Addresses and regions
        on("GET /api/my/addresses", r -> {
            User u = user(r);
            return filter(addresses, a -> a.user_id == u.id).stream().map(this::address).collect(Collectors.toList());
        });
        on("POST /api/my/addresses", r -> {
            User u = user(r);
            Address a = new Address();
            a.first = r.p("delivery_address[receiver_first_name]");
            a.last = r.p("delivery_address[receiver_last_name]");
            a.province = r.p("delivery_address[province]");
            a.city = r.p("delivery_address[city]");
            a.district = r.p("delivery_address[district]");
            a.address = r.p("delivery_address[address]");
            a.cellphone = r.p("delivery_address[cellphone]");
            check(!(a.first + a.last).isEmpty(), "请填写收件人");
            check(a.cellphone.matches("1\\d{10}"), "请填写有效的手机号码");
            check(!a.province.isEmpty() && !a.city.isEmpty() && !a.district.isEmpty(), "请选择省市区");
            check(!a.address.isEmpty(), "详细地址是必填项");
            a.user_id = u.id;
            Address old = find(addresses, x -> x.user_id == u.id && ("" + x.id).equals(r.p("delivery_address[id]")));
            check(old != null || r.p("delivery_address[id]").isEmpty(), "地址不存在");
            a.is_default = "1".equals(r.p("delivery_address[is_default]")) || find(addresses, x -> x.user_id == u.id && x != old) == null;
            if (a.is_default) for (Address x : addresses) if (x.user_id == u.id) x.is_default = false;
            if (old != null) {
                a.id = old.id;
                addresses.set(addresses.indexOf(old), a);
            } else {
                a.id = ++seq;
                addresses.add(a);
            }
            r.msg = "保存成功";
            return null;
        });
        on("POST /api/my/addresses/v2_destroy", r -> {
            User u = user(r);
            check(addresses.removeIf(x -> x.user_id == u.id && x.id == r.i("id")), "地址不存在");
            r.msg = "删除成功";
            return null;
        });
        on("GET /api/pca_province", r -> pca(regions));
        on("GET /api/pca_city", r -> pca(region(regions, r.p("province_code")).children));
        on("GET /api/pca_area", r -> pca(region(regions.stream().flatMap(p -> p.children.stream()).collect(Collectors.toList()), r.p("city_code")).children));

        // Coupons and messages
        on("GET /api/my/coupons", r -> {
            User u = user(r);
            return page(newest(filter(coupons, c -> c.user_id == u.id)), r.page()).stream().map(this::coupon).collect(Collectors.toList());
        });
        on("POST /api/coupons/exchange", r -> {
            User u = user(r);
            CouponCode cc = find(coupon_codes, x -> x.code.equalsIgnoreCase(r.p("code")) || x.id == r.i("code_id"));
            // A refused code is an answer, not an error: the home banner shows the message only for a 200.
            r.msg = cc == null ? "兑换码无效" : "您已兑换过该优惠券";
            if (cc == null || find(coupons, c -> c.user_id == u.id && c.code_id == cc.id) != null) return new Top("success", false);
            Coupon c = new Coupon();
            c.id = ++seq;
            c.user_id = u.id;
            c.code_id = cc.id;
            c.amount = cc.amount;
            c.need_amount = cc.need_amount;
            c.expires = now() + cc.days * DAY;
            coupons.add(c);
            message(u.id, "MyCoupon", c.id, "您获得一张 ¥" + cc.amount + " 优惠券");
            r.msg = "兑换成功";
            return null;
        });
        on("GET /api/my/messages", r -> {
            User u = user(r);
            List<Message> list = page(newest(filter(messages, m -> m.user_id == u.id)), r.page());
            list.forEach(m -> m.read = true);
            return list.stream().map(m -> obj("id", m.id, "resource_type", m.resource_type, "resource_id", m.resource_id, "content", m.content, "url", m.url,
                    "time", (int) (m.time / 1000))).collect(Collectors.toList());
        });

        // Start-up, version, feedback
        on("GET /api/start_image", r -> obj("image", img("splash"), "url", start_image.url, "title", start_image.title,
                "resourceable_type", start_image.resourceable_type, "resourceable_id", start_image.resourceable_id));
        on("GET /api/android_check_version", r -> obj("need_update", r.i("code") < app_version.code, "is_force", app_version.is_force, "apk_url", base + apk(),
                "version", app_version.version, "content", app_version.content));
        on("POST /api/user_suggestions", r -> {
            check(!r.p("content").isEmpty(), "请填写反馈内容");
            suggestions.add(r.p("content"));
            r.msg = "感谢您的反馈";
            return null;
        });
    }

    /** The current version's package, served among the uploads: the app's name and version stand in for its bytes. */
    String apk() {
        String path = "/uploads/sindex-" + app_version.version + ".apk";
        uploads.putIfAbsent(path, ("sindex " + app_version.version).getBytes());
        return path;
    }

    List<Shoe> newShoes() {
        List<Shoe> list = filter(shoes, s -> !brand(s).fashion);
        list.sort(Comparator.comparing((Shoe s) -> s.launch_date).reversed());
        return list;
    }
}
