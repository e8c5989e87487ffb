// Stand-in for the app's shop server: its data and rules, kept in memory.
package stubs.shop;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.UUID;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.ToIntFunction;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

/**
 * Keeps a shop in memory: the constructor reads /catalog.json, builds each product's SKUs (id
 * product*10+index+1, spec values read from the index in mixed radix) and flattens the area tree.
 * Each method taking a Req changes lists and maps, and returns an ordered map opened by success
 * and message, or throws Fail. Orders start at status 1, reach 2 by confirmPay or helpPay calls, 3
 * by ship, 4 by orderReceive and 5 once all items are commented. Cancelling (6) or expiring an
 * unpaid face order after 24 hours (7) returns stock and red-packet credit. payQuery waits at most
 * a second for confirmPay's notifyAll.
 */
final class Shop {
    static final class Fail extends RuntimeException {
        Fail(String message) {
            super(message);
        }
    }

    static final class Req {
        final JsonObject q;
        User user;
        byte[] file;

        Req(JsonObject q) {
            this.q = q;
        }

        private JsonElement get(String key) {
            JsonElement e = q.get(key);
            return e == null || e.isJsonNull() ? null : e;
        }

        int i(String key, int fallback) {
            return get(key) == null ? fallback : get(key).getAsInt();
        }

        double d(String key) {
            return get(key) == null ? 0 : get(key).getAsDouble();
        }

        boolean b(String key) {
            return get(key) != null && get(key).getAsBoolean();
        }

        String s(String key) {
            return get(key) == null ? "" : get(key).getAsString().trim();
        }

        List<Req> list(String key) {
            List<Req> list = new ArrayList<>();
            if (get(key) != null && get(key).isJsonArray()) {
                for (JsonElement e : (JsonArray) get(key)) {
                    list.add(new Req(e.getAsJsonObject()));
                }
            }
            return list;
        }
    }

    static final class User {
        int id, received, used;
        String mobile, unionid, openid, nickname, avatar = "";
    }

    private static final class Catalog {
        List<Product> products;
        List<List<Prop>> specs;
        List<Area> areas;
        List<Banner> banners;
        List<Topic> topics;
        List<Carrier> express;
        List<User> users;
        List<Seed> comments;
    }

    private static final class Prop {
        String name;
        List<String> values;
    }

    private static final class Product {
        int id, type, face_num, spec;
        String name, content;
        List<String> images;
        List<int[]> skus;
        transient List<Sku> skuList;
    }

    private static final class Sku {
        int id, stock, market, platform, face;
        String image, text;
        List<String> values;
        Product product;
    }

    private static final class Area {
        int id;
        String name;
        List<Area> sub;
        transient int parent;
    }

    private static final class Banner {
        int id;
        String name, image;
    }

    private static final class Topic {
        int id;
        String name, image, banner;
        List<Integer> products;
    }

    private static final class Carrier {
        String name, tel, code;
    }

    private static final class Seed {
        int user, product, sku, grade, impress, hours;
        String content;
        List<String> images;
    }

    private static final class Code {
        final String value;
        final long expires;

        Code(String value, long expires) {
            this.value = value;
            this.expires = expires;
        }
    }

    private static final class Address {
        int id, uid, province, city, district;
        String name, tel, provinceName, cityName, districtName, address, xq;
        boolean isDefault;
    }

    private static final class Item {
        int id, productId, skuId, number, market, platform, face;
        String name, image, sku;
        boolean commented;
    }

    private static final class Order {
        int id, type, status, total, amount, realPrice, faceNum;
        long created, endTime;
        String number, exNumber;
        User user;
        Carrier carrier;
        Map<String, Object> address;
        final List<Item> items = new ArrayList<>();
        final List<Map<String, Object>> helpers = new ArrayList<>();
        final List<Map<String, Object>> steps = new ArrayList<>();
    }

    private static final class Packet {
        int id, type, status, amount, source;
        long created, received;
        String content;
        User user;
    }

    private static final class Comment {
        User user;
        int grade, impress;
        long time;
        String content, productName, sku, skuImage;
        List<String> images;
    }

    private final Random random = new Random();
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT);
    private final Catalog catalog;
    private final List<Product> onSale;
    private final Map<Integer, Sku> skus = new HashMap<>();
    private final Map<Integer, Area> areas = new LinkedHashMap<>();
    private final List<User> users = new ArrayList<>();
    private final Map<String, User> tokens = new HashMap<>();
    private final Map<String, Code> codes = new HashMap<>();
    private final List<Address> addresses = new ArrayList<>();
    private final List<Order> orders = new ArrayList<>();
    private final Map<User, Order> payments = new HashMap<>();
    private final List<Packet> packets = new ArrayList<>();
    private final List<Comment> comments = new ArrayList<>();
    private final Map<String, byte[]> blobs = new HashMap<>();
    private int addressSeq;

    Shop() {
        try (Reader in = new InputStreamReader(Shop.class.getResourceAsStream("/catalog.json"), StandardCharsets.UTF_8)) {
            catalog = new Gson().fromJson(in, Catalog.class);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        for (Product p : catalog.products) {
            p.skuList = new ArrayList<>();
            List<Prop> props = catalog.specs.get(p.spec);
            for (int k = 0; k < p.skus.size(); k++) {
                int[] v = p.skus.get(k);
                Sku s = new Sku();
                s.id = p.id * 10 + k + 1;
                s.stock = v[0];
                s.market = v[1];
                s.platform = v[2];
                s.face = v[3];
                s.image = p.images.get(k % p.images.size());
                s.values = new ArrayList<>();
                int rest = k;
                for (int j = props.size() - 1; j >= 0; j--) {
                    List<String> values = props.get(j).values;
                    s.values.add(0, values.get(rest % values.size()));
                    rest /= values.size();
                }
                s.text = String.join(" ", s.values);
                s.product = p;
                p.skuList.add(s);
                skus.put(s.id, s);
            }
        }
        onSale = new ArrayList<>(catalog.products);
        onSale.sort(Comparator.comparingInt((Product p) -> p.id).reversed());
        addAreas(catalog.areas, 0);
        for (User u : catalog.users) {
            u.id = users.size() + 1;
            users.add(u);
        }
        for (Seed s : catalog.comments) {
            Sku sku = product(s.product).skuList.get(s.sku);
            comments.add(comment(users.get(s.user), sku.product.name, sku.text, sku.image, s.grade, s.impress,
                    s.content, s.images, now() - s.hours * 3600L));
        }
    }

    private void addAreas(List<Area> list, int parent) {
        for (Area a : list) {
            a.parent = parent;
            areas.put(a.id, a);
            if (a.sub != null) {
                addAreas(a.sub, a.id);
            }
        }
    }

    static Map<String, Object> m(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return m;
    }

    private static Map<String, Object> ok(Object... keysAndValues) {
        Map<String, Object> m = m("success", true, "message", "成功");
        m.putAll(m(keysAndValues));
        return m;
    }

    private static void check(boolean condition, String message) {
        if (!condition) {
            throw new Fail(message);
        }
    }

    private static String yuan(int fen) {
        return String.format(Locale.ROOT, "%d.%02d", fen / 100, fen % 100);
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private String time(long seconds) {
        return timeFormat.format(new Date(seconds * 1000));
    }

    private static <T, R> List<R> map(List<T> list, Function<T, R> f) {
        return list.stream().map(f).collect(Collectors.toList());
    }

    private static <T> List<T> page(List<T> all, Req r) {
        int size = Math.max(1, r.i("page_size", 20));
        int from = (Math.max(1, r.i("page", 1)) - 1) * size;
        return from >= all.size() ? Collections.emptyList() : all.subList(from, Math.min(all.size(), from + size));
    }

    private static <T> List<T> newestFirst(List<T> list, Predicate<T> filter) {
        List<T> result = list.stream().filter(filter).collect(Collectors.toList());
        Collections.reverse(result);
        return result;
    }

    User userOf(String token, int uid) {
        User u = tokens.get(token);
        return u == null || uid > 0 && uid != u.id ? null : u;
    }

    private User newUser() {
        User u = new User();
        u.id = users.size() + 1;
        users.add(u);
        addPacket(u, 0, 1000, "新人红包", 0);
        return u;
    }

    private User userByMobile(String mobile) {
        for (User u : users) {
            if (mobile.equals(u.mobile)) {
                return u;
            }
        }
        User u = newUser();
        u.mobile = mobile;
        u.nickname = "用户" + mobile.substring(mobile.length() - 4);
        return u;
    }

    private Map<String, Object> login(User u) {
        return ok("token", issueToken(u), "uid", u.id, "avatar", u.avatar, "nickname", u.nickname);
    }

    private String issueToken(User u) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, u);
        return token;
    }

    String issueToken(String mobile) {
        return issueToken(userByMobile(mobile));
    }

    String smsCode(String mobile) {
        Code c = codes.get(mobile);
        return c == null ? null : c.value;
    }

    Map<String, Object> verifyCode(Req r) {
        String mobile = r.s("mobile");
        check(mobile.matches("1[3-8]\\d{9}"), "手机号格式不正确");
        String code = String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
        codes.put(mobile, new Code(code, now() + 300));
        System.out.println("[shop] SMS verify code for " + mobile + ": " + code);
        return ok();
    }

    Map<String, Object> loginMobile(Req r) {
        String mobile = r.s("mobile");
        Code c = codes.get(mobile);
        check(c != null && c.expires > now() && c.value.equals(r.s("authcode")), "验证码错误或已过期");
        codes.remove(mobile);
        return login(userByMobile(mobile));
    }

    Map<String, Object> loginWechat(Req r) {
        String unionid = r.s("unionid"), openid = r.s("openid");
        check(!unionid.isEmpty() || !openid.isEmpty(), "微信授权信息缺失");
        User user = null;
        for (User u : users) {
            if (!unionid.isEmpty() ? unionid.equals(u.unionid) : openid.equals(u.openid)) {
                user = u;
            }
        }
        if (user == null) {
            user = newUser();
        }
        user.unionid = unionid;
        user.openid = openid;
        user.nickname = r.s("nickName");
        user.avatar = r.s("avatarUrl");
        return login(user);
    }

    Map<String, Object> myInfo(Req r) {
        return ok("uid", r.user.id, "avatar", r.user.avatar, "nickname", r.user.nickname);
    }

    Map<String, Object> account(Req r) {
        User u = r.user;
        long waiting = packets.stream().filter(p -> p.user == u && p.status == 0).count();
        return ok("uid", u.id, "amount", yuan(u.received), "total_amount", yuan(u.received - u.used),
                "money", yuan(u.used), "no_receive", waiting);
    }

    private Product product(int id) {
        return catalog.products.stream().filter(p -> p.id == id).findFirst().orElse(null);
    }

    private static int least(Product p, ToIntFunction<Sku> price) {
        return p.skuList.stream().mapToInt(price).min().orElse(0);
    }

    private Map<String, Object> item(Product p) {
        return m("id", p.id, "product_id", p.id, "title", p.name, "product_type", p.type, "face_num", p.face_num,
                "price", yuan(least(p, s -> s.platform)), "face_price", yuan(least(p, s -> s.face)),
                "origin_price", yuan(least(p, s -> s.market)), "image", p.images.get(0),
                "stock", p.skuList.stream().mapToInt(s -> s.stock).sum());
    }

    Map<String, Object> dailyNew(Req r) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 10);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        return ok("update_time", c.getTimeInMillis() / 1000, "now", now());
    }

    Map<String, Object> productList(Req r) {
        return ok("data", map(page(onSale, r), this::item));
    }

    Map<String, Object> productDetail(Req r) {
        Product p = product(r.i("product_id", 0));
        check(p != null, "商品不存在");
        return ok("product", m("name", p.name, "type", p.type, "face_num", p.face_num,
                        "price", yuan(least(p, s -> s.platform)), "min_face_price", yuan(least(p, s -> s.face)),
                        "origin_price", yuan(least(p, s -> s.market)), "content", p.content, "image_list", p.images),
                "sku_list", map(p.skuList, s -> m("id", s.id, "product_id", p.id, "stock", s.stock,
                        "platform_price", yuan(s.platform), "face_price", yuan(s.face), "market_price", yuan(s.market),
                        "image", s.image, "properties", map(s.values, v -> m("property_value_name", v)))),
                "sku_properties", map(catalog.specs.get(p.spec),
                        prop -> m("property", prop.name, "values", map(prop.values, v -> m("value", v)))));
    }

    Map<String, Object> banners(Req r) {
        return ok("list", map(catalog.banners, b -> m("id", String.valueOf(b.id), "name", b.name, "image", b.image)));
    }

    Map<String, Object> topics(Req r) {
        return ok("topicList", map(catalog.topics, t -> m("id", t.id, "name", t.name, "image", t.image)));
    }

    Map<String, Object> topicDetail(Req r) {
        int id = r.i("topic_id", 0);
        Topic t = catalog.topics.stream().filter(x -> x.id == id).findFirst().orElseThrow(() -> new Fail("专题不存在"));
        return ok("banner", m("id", String.valueOf(t.id), "name", t.name, "image", t.banner),
                "product_list", map(page(t.products, r), pid -> item(product(pid))));
    }

    Map<String, Object> provinces(Req r) {
        return areasUnder(0);
    }

    Map<String, Object> cityOrDistrict(Req r) {
        return areasUnder(r.i("p_id", -1));
    }

    private Map<String, Object> areasUnder(int parent) {
        return ok("list", areas.values().stream().filter(a -> a.parent == parent)
                .map(a -> m("id", a.id, "name", a.name)).collect(Collectors.toList()));
    }

    private Map<String, Object> view(Address a) {
        return m("id", a.id, "name", a.name, "tel", a.tel, "province", a.province, "city", a.city,
                "district", a.district, "province_name", a.provinceName, "city_name", a.cityName,
                "district_name", a.districtName, "address", a.address, "address_xq", a.xq, "is_default", a.isDefault);
    }

    private List<Address> addressesOf(User u) {
        return newestFirst(addresses, a -> a.uid == u.id);
    }

    private Address ownAddress(User u, int id, String message) {
        return addresses.stream().filter(a -> a.id == id && a.uid == u.id).findFirst().orElseThrow(() -> new Fail(message));
    }

    private Map<String, Object> save(Req r, Address a) {
        String name = r.s("name"), tel = r.s("tel"), detail = r.s("address");
        check(!name.isEmpty(), "请填写收货人姓名");
        check(tel.matches("1[34578]\\d{9}"), "手机号格式不正确");
        check(!detail.isEmpty(), "请填写详细地址");
        Area p = areas.get(r.i("province", 0)), c = areas.get(r.i("city", 0)), d = areas.get(r.i("district", 0));
        check(p != null && p.parent == 0 && c != null && c.parent == p.id && d != null && d.parent == c.id, "请选择所在地区");
        boolean isDefault = r.b("is_default") || addressesOf(r.user).stream().noneMatch(x -> x.isDefault && x != a);
        if (isDefault) {
            addressesOf(r.user).forEach(x -> x.isDefault = false);
        }
        a.isDefault = isDefault;
        a.name = name;
        a.tel = tel;
        a.province = p.id;
        a.city = c.id;
        a.district = d.id;
        a.provinceName = p.name;
        a.cityName = c.name;
        a.districtName = d.name;
        a.address = detail;
        a.xq = r.s("address_xq").isEmpty() ? p.name + " " + c.name + " " + d.name + detail : r.s("address_xq");
        Map<String, Object> result = ok();
        result.putAll(view(a));
        return result;
    }

    Map<String, Object> addressAdd(Req r) {
        Address a = new Address();
        a.uid = r.user.id;
        Map<String, Object> result = save(r, a);
        a.id = ++addressSeq;
        result.put("id", a.id);
        addresses.add(a);
        return result;
    }

    Map<String, Object> addressUpdate(Req r) {
        return save(r, ownAddress(r.user, r.i("id", 0), "地址不存在"));
    }

    Map<String, Object> addressDelete(Req r) {
        Address a = ownAddress(r.user, r.i("id", 0), "地址不存在");
        addresses.remove(a);
        return ok();
    }

    Map<String, Object> addressSetDefault(Req r) {
        Address a = ownAddress(r.user, r.i("id", 0), "地址不存在");
        addressesOf(r.user).forEach(x -> x.isDefault = x == a);
        return ok();
    }

    Map<String, Object> addressList(Req r) {
        return ok("list", map(addressesOf(r.user), this::view));
    }

    Map<String, Object> addressDefault(Req r) {
        return ok("data", addressesOf(r.user).stream().filter(a -> a.isDefault).findFirst().map(this::view).orElse(null));
    }

    private Sku pick(int skuId, int count, int type) {
        Sku s = skus.get(skuId);
        check(s != null, "商品规格不存在");
        check(count >= 1, "购买数量有误");
        check(s.stock >= count, s.product.name + " 库存不足");
        check(type == 0 || s.product.type == 1, s.product.name + " 不支持刷脸购买");
        return s;
    }

    private static int payType(Req r) {
        int type = r.i("type", -1);
        check(type == 0 || type == 1, "支付方式有误");
        return type;
    }

    Map<String, Object> preOrder(Req r) {
        int type = payType(r), face = 0, platform = 0;
        List<Map<String, Object>> list = new ArrayList<>();
        for (Req line : r.list("pre_order_sku")) {
            int count = line.i("count", 0);
            Sku s = pick(line.i("sku_id", 0), count, type);
            face += s.face * count;
            platform += s.platform * count;
            list.add(m("id", s.id, "product_id", s.product.id, "count", count, "name", s.product.name,
                    "cover_img", s.image, "face_price", yuan(s.face), "platform_price", yuan(s.platform),
                    "market_price", yuan(s.market), "properties", s.text));
        }
        check(!list.isEmpty(), "请选择商品");
        return ok("data", m("seller_id", 1, "shop_id", 1, "face_total", yuan(face), "platform_total", yuan(platform),
                "sku_list", list));
    }

    Map<String, Object> orderAdd(Req r) {
        User u = r.user;
        int type = payType(r);
        Address address = ownAddress(u, r.i("address_id", 0), "请填写收货地址");
        Order o = new Order();
        o.id = orders.size() + 1;
        for (Req line : r.list("products")) {
            Sku s = pick(line.i("sku_id", 0), line.i("number", 0), type);
            check(line.i("product_id", s.product.id) == s.product.id, "商品信息有误");
            Item it = new Item();
            it.id = o.id * 100 + o.items.size() + 1;
            it.productId = s.product.id;
            it.skuId = s.id;
            it.number = line.i("number", 0);
            it.market = s.market;
            it.platform = s.platform;
            it.face = s.face;
            it.name = s.product.name;
            it.image = s.image;
            it.sku = s.text;
            o.items.add(it);
            o.total += (type == 1 ? s.face : s.platform) * it.number;
            o.faceNum = Math.max(o.faceNum, type == 1 ? s.product.face_num : 0);
        }
        check(!o.items.isEmpty(), "请选择商品");
        int balance = u.received - u.used;
        int allowed = o.total > 7500 ? (balance >= 1000 ? 1000 : balance >= 500 ? 500 : 0) : (balance >= 500 ? 500 : 0);
        o.amount = (int) Math.round(r.d("amount") * 100);
        check(o.amount == 0 || o.amount == allowed, "红包抵扣金额有误");
        o.items.forEach(it -> skus.get(it.skuId).stock -= it.number);
        u.used += o.amount;
        o.user = u;
        o.type = type;
        o.status = 1;
        o.realPrice = o.total - o.amount;
        o.created = now();
        o.endTime = type == 1 ? o.created + 24 * 3600 : 0;
        o.number = String.format(Locale.ROOT, "%tY%<tm%<td%<tH%<tM%<tS%04d", new Date(o.created * 1000), o.id);
        o.address = view(address);
        orders.add(o);
        return ok("id", o.id, "order_number", o.number);
    }

    private void release(Order o, int status) {
        o.status = status;
        o.items.forEach(it -> skus.get(it.skuId).stock += it.number);
        o.user.used -= o.amount;
    }

    private Order expire(Order o) {
        if (o.type == 1 && o.status == 1 && now() >= o.endTime) {
            release(o, 7);
        }
        return o;
    }

    private Order order(String number) {
        return expire(orders.stream().filter(o -> o.number.equals(number)).findFirst()
                .orElseThrow(() -> new Fail("订单不存在")));
    }

    private Order ownOrder(Req r, Predicate<Order> which) {
        return expire(orders.stream().filter(o -> o.user == r.user && which.test(o)).findFirst()
                .orElseThrow(() -> new Fail("订单不存在")));
    }

    private Order ownOrder(Req r, String idKey) {
        int id = r.i(idKey, 0);
        return ownOrder(r, o -> o.id == id);
    }

    private Order ownOrderByNumber(Req r) {
        String number = r.s("order_number");
        return ownOrder(r, o -> o.number.equals(number));
    }

    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02X", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    Map<String, Object> addWechatOrder(Req r) {
        Order o = ownOrder(r, "id");
        check(o.type == 0 && o.status == 1, "订单当前不可支付");
        payments.put(r.user, o);
        Map<String, Object> pay = new TreeMap<>(m("appid", "wx_stand_in_app", "partnerid", "1900000109",
                "prepayid", "wx" + UUID.randomUUID().toString().replace("-", ""),
                "noncestr", UUID.randomUUID().toString().replace("-", ""),
                "timestamp", String.valueOf(now()), "package", "Sign=WXPay"));
        String signed = pay.entrySet().stream().map(e -> e.getKey() + "=" + e.getValue()).collect(Collectors.joining("&"));
        Map<String, Object> result = ok("id", o.id, "order_number", o.number, "prepay_id", pay.remove("prepayid"));
        result.putAll(pay);
        result.put("sign", md5(signed + "&key=stand-in-merchant-key"));
        return result;
    }

    private static boolean paid(Order o) {
        return o.status >= 2 && o.status <= 5;
    }

    synchronized Map<String, Object> payQuery(Req r) {
        Order o = payments.get(r.user);
        check(o != null, "暂无待支付订单");
        if (!paid(o)) {
            try {
                wait(1000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return paid(o) ? ok("status", "SUCCESS", "total_amount", yuan(o.realPrice), "order_number", o.number)
                : ok("status", o.status == 1 ? "NOTPAY" : "CLOSED", "order_number", o.number);
    }

    private List<Map<String, Object>> products(Order o) {
        return map(o.items, it -> m("id", it.id, "product_id", it.productId, "sku_id", it.skuId, "number", it.number,
                "market_price", it.market, "platform_price", it.platform, "face_price", it.face,
                "market_price_str", yuan(it.market), "platform_price_str", yuan(it.platform),
                "face_price_str", yuan(it.face), "product_name", it.name, "image_main", it.image, "sku", it.sku,
                "face_num", o.faceNum));
    }

    Map<String, Object> orderList(Req r) {
        int status = r.i("status", -1);
        List<Order> mine = newestFirst(orders, o -> o.user == r.user && (expire(o).status == status || status <= 0));
        return ok("list", map(page(mine, r), o -> m("id", o.id, "order_number", o.number, "type", o.type,
                "status", o.status, "real_price", o.realPrice, "create_time", time(o.created), "products", products(o))));
    }

    Map<String, Object> orderDetails(Req r) {
        Order o = ownOrderByNumber(r);
        return ok("end_time", o.endTime, "order", m("id", o.id, "order_number", o.number, "type", o.type,
                        "status", o.status, "real_price", o.realPrice, "create_time", time(o.created), "address", o.address),
                "products", products(o), "helpers", o.helpers);
    }

    Map<String, Object> orderCancel(Req r) {
        Order o = ownOrder(r, "id");
        check(o.status == 1, "订单当前不可取消");
        check(o.helpers.isEmpty(), "已有好友帮付，不可取消");
        release(o, 6);
        return ok();
    }

    Map<String, Object> orderReceive(Req r) {
        Order o = ownOrder(r, "id");
        check(o.status == 3, "订单当前不可确认收货");
        o.status = 4;
        o.steps.add(0, m("status", "【" + o.address.get("city_name") + "】快件已签收，感谢使用" + o.carrier.name, "time", time(now())));
        return ok();
    }

    Map<String, Object> expressDetails(Req r) {
        Order o = ownOrderByNumber(r);
        check(o.carrier != null, "暂无物流信息");
        return ok("icon", o.items.get(0).image, "ex_number", o.exNumber,
                "express", m("name", o.carrier.name, "tel", o.carrier.tel), "address", o.address, "order_express", o.steps);
    }

    synchronized void confirmPay(String orderNumber) {
        Order o = order(orderNumber);
        check(o.type == 0 && o.status == 1, "order " + orderNumber + " does not wait for WeChat Pay");
        o.status = 2;
        notifyAll();
    }

    void helpPay(String orderNumber, String name, String avatar) {
        Order o = order(orderNumber);
        check(o.type == 1 && o.status == 1, "order " + orderNumber + " does not wait for help-pay");
        o.helpers.add(m("name", name, "avatar", avatar));
        if (o.helpers.size() >= o.faceNum) {
            o.status = 2;
        }
    }

    /** A friend who is an app user pays a share: the helper and the order's owner each earn a packet to claim. */
    void helpPay(String orderNumber, String helperToken) {
        User helper = userOf(helperToken, 0);
        check(helper != null, "no user holds token " + helperToken);
        helpPay(orderNumber, helper.nickname, helper.avatar);
        addPacket(helper, 2, 100 + random.nextInt(401), "帮好友(支付)付款红包", 0);
        addPacket(order(orderNumber).user, 3, 100 + random.nextInt(401), "帮你支付的好友下单红包", 0);
    }

    void ship(String orderNumber) {
        Order o = order(orderNumber);
        check(o.status == 2, "order " + orderNumber + " does not wait for delivery");
        o.status = 3;
        o.carrier = catalog.express.get(o.id % catalog.express.size());
        o.exNumber = o.carrier.code + String.format(Locale.ROOT, "%010d", Math.floorMod(random.nextLong(), 10000000000L));
        long t = now();
        o.steps.add(m("status", "快件已发出，正发往【" + o.address.get("city_name") + "】", "time", time(t)));
        o.steps.add(m("status", "【" + o.carrier.name + "】快递员已揽收", "time", time(t - 1800)));
        o.steps.add(m("status", "商家已发货，等待揽收", "time", time(t - 3600)));
    }

    private Comment comment(User u, String productName, String sku, String skuImage, int grade, int impress,
                            String content, List<String> images, long time) {
        Comment c = new Comment();
        c.user = u;
        c.productName = productName;
        c.sku = sku;
        c.skuImage = skuImage;
        c.grade = grade;
        c.impress = impress;
        c.content = content;
        c.images = images;
        c.time = time;
        return c;
    }

    Map<String, Object> upload(Req r) {
        check(r.file != null && r.file.length > 0, "请选择图片");
        String name = "u" + r.user.id + "_" + (blobs.size() + 1) + "_" + Integer.toHexString(random.nextInt(0x10000))
                + (r.file[0] == (byte) 0x89 ? ".png" : ".jpg");
        blobs.put("files/" + name, r.file);
        return ok("file_name", name);
    }

    byte[] blob(String key) {
        return blobs.get(key);
    }

    Map<String, Object> commentAdd(Req r) {
        Order o = ownOrder(r, "order_id");
        check(o.status == 4, "订单当前不可评价");
        List<Req> lines = r.list("comments");
        check(!lines.isEmpty(), "请填写评价");
        for (Req line : lines) {
            int productId = line.i("product_id", 0), grade = line.i("grade", 0), impress = line.i("impress_grade", 0);
            Item it = o.items.stream().filter(x -> x.productId == productId && !x.commented).findFirst()
                    .orElseThrow(() -> new Fail("该商品已评价或不在订单中"));
            check(grade >= 1 && grade <= 5 && impress >= 1 && impress <= 4, "请选择评分");
            check(!line.s("content").isEmpty(), "请填写评价内容");
            List<String> images = new ArrayList<>();
            for (String name : line.s("image").split("\\s*,\\s*")) {
                if (!name.isEmpty()) {
                    check(name.startsWith("u" + r.user.id + "_") && blobs.containsKey("files/" + name), "图片不存在");
                    images.add("/files/" + name);
                }
            }
            comments.add(comment(r.user, it.name, it.sku, it.image, grade, impress, line.s("content"), images, now()));
            it.commented = true;
        }
        if (o.items.stream().allMatch(it -> it.commented)) {
            o.status = 5;
        }
        return ok();
    }

    Map<String, Object> commentList(Req r) {
        List<Comment> all = new ArrayList<>(comments);
        all.sort(Comparator.comparingLong((Comment c) -> c.time).reversed());
        return ok("list", map(page(all, r), c -> m("avatar", c.user.avatar, "nickname", c.user.nickname,
                "create_time_str", time(c.time), "impress_grade", c.impress, "grade", c.grade, "content", c.content,
                "image_arr", c.images, "sku_image", c.skuImage, "product_name", c.productName, "sku", c.sku)));
    }

    Map<String, Object> miniQrCode(Req r) {
        int width = Math.max(50, r.i("width", 200));
        check(!r.s("path").isEmpty(), "缺少小程序页面路径");
        try {
            BitMatrix bits = new QRCodeWriter().encode(r.s("path"), BarcodeFormat.QR_CODE, width, width);
            BufferedImage image = new BufferedImage(bits.getWidth(), bits.getHeight(), BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < bits.getWidth(); x++) {
                for (int y = 0; y < bits.getHeight(); y++) {
                    image.setRGB(x, y, bits.get(x, y) ? 0 : 0xFFFFFF);
                }
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            String key = "qrcode/" + (blobs.size() + 1) + ".png";
            blobs.put(key, png.toByteArray());
            return ok("key", key);
        } catch (WriterException | IOException e) {
            throw new Fail("小程序码生成失败");
        }
    }

    private Packet addPacket(User u, int type, int amount, String content, int source) {
        Packet p = new Packet();
        p.id = packets.size() + 1;
        p.user = u;
        p.type = type;
        p.amount = amount;
        p.content = content;
        p.source = source;
        p.created = now();
        packets.add(p);
        return p;
    }

    private Map<String, Object> claim(Packet p) {
        p.status = 1;
        p.received = now();
        p.user.received += p.amount;
        return ok("amount", yuan(p.amount));
    }

    private Packet packet(User u, Predicate<Packet> which) {
        return packets.stream().filter(p -> p.user == u && which.test(p)).findFirst().orElse(null);
    }

    private Packet todaySignPacket(User u) {
        String today = time(now()).substring(0, 10);
        return packet(u, p -> p.type == 1 && time(p.created).startsWith(today));
    }

    Map<String, Object> packetCheck(Req r) {
        int type = r.i("type", -1);
        check(type == 0 || type == 1, "红包类型有误");
        Packet p = type == 0 ? packet(r.user, x -> x.type == 0) : todaySignPacket(r.user);
        return ok("received", p != null && p.status == 1, "amount", yuan(p == null ? 0 : p.amount));
    }

    Map<String, Object> newPacket(Req r) {
        Packet p = packet(r.user, x -> x.type == 0);
        check(p != null && p.status == 0, "新人红包不可重复领取");
        return claim(p);
    }

    Map<String, Object> signPacket(Req r) {
        check(todaySignPacket(r.user) == null, "签到红包不可重复领取");
        return claim(addPacket(r.user, 1, 100 + random.nextInt(401), "签到红包", 0));
    }

    Map<String, Object> receivePacket(Req r) {
        int id = r.i("id", 0);
        Packet p = packet(r.user, x -> x.id == id);
        check(p != null && p.status == 0, "红包不存在或已领取");
        return claim(p);
    }

    Map<String, Object> packetList(Req r) {
        int status = r.i("status", 0);
        List<Packet> list = newestFirst(packets, p -> p.user == r.user && p.status == status);
        return ok("list", map(page(list, r), p -> m("id", p.id, "uid", p.user.id, "type", p.type, "status", p.status,
                "source", p.source, "amount", yuan(p.amount), "receive_time", p.status == 1 ? time(p.received) : "",
                "content", p.content)));
    }
}
