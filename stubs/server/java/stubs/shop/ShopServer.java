// Stand-in for the app's shop server: HTTP, routing, and the hooks for what other parties do.
package stubs.shop;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public final class ShopServer {
    private final Shop shop = new Shop();
    private final Map<String, Function<Shop.Req, Map<String, Object>>> routes = new HashMap<>();
    private final Set<String> open = new HashSet<>(Arrays.asList("login/verify_code", "login/mobile", "login/wechat",
            "index/daily_new", "index/list", "index/topic", "topic/detail", "banner/list", "product/detail",
            "area/province", "area/cityOrDistrict", "comment/list"));
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final HttpServer http;

    private ShopServer(int port) throws IOException {
        routes.put("login/verify_code", shop::verifyCode);
        routes.put("login/mobile", shop::loginMobile);
        routes.put("login/wechat", shop::loginWechat);
        routes.put("my/info", shop::myInfo);
        routes.put("user/account/get", shop::account);
        routes.put("index/daily_new", shop::dailyNew);
        routes.put("index/list", shop::productList);
        routes.put("product/detail", shop::productDetail);
        routes.put("banner/list", shop::banners);
        routes.put("index/topic", shop::topics);
        routes.put("topic/detail", shop::topicDetail);
        routes.put("address/list", shop::addressList);
        routes.put("address/get", shop::addressDefault);
        routes.put("address/add", shop::addressAdd);
        routes.put("address/update", shop::addressUpdate);
        routes.put("address/delete", shop::addressDelete);
        routes.put("address/set/default", shop::addressSetDefault);
        routes.put("area/province", shop::provinces);
        routes.put("area/cityOrDistrict", shop::cityOrDistrict);
        routes.put("order/pre", shop::preOrder);
        routes.put("order/add", shop::orderAdd);
        routes.put("order/add_wx", shop::addWechatOrder);
        routes.put("wechatpay/query/result", shop::payQuery);
        routes.put("order/details", shop::orderDetails);
        routes.put("order/express/details", shop::expressDetails);
        routes.put("order/list/status", shop::orderList);
        routes.put("order/cancel", shop::orderCancel);
        routes.put("order/receive", shop::orderReceive);
        routes.put("file/upload", shop::upload);
        routes.put("comment/add", shop::commentAdd);
        routes.put("comment/list", shop::commentList);
        routes.put("red_packet/check", shop::packetCheck);
        routes.put("new/red_packet", shop::newPacket);
        routes.put("sign/red_packet", shop::signPacket);
        routes.put("red_packet/receive", shop::receivePacket);
        routes.put("red_packet/list", shop::packetList);
        routes.put("mini/qr1", shop::miniQrCode);
        http = HttpServer.create(new InetSocketAddress(port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        http.start();
    }

    public static ShopServer start(int port) {
        try {
            return new ShopServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static void main(String[] args) {
        ShopServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8090);
        System.out.println("[shop] stand-in shop server on port " + server.port());
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public String smsCode(String mobile) {
        synchronized (shop) {
            return shop.smsCode(mobile);
        }
    }

    public String issueToken(String mobile) {
        synchronized (shop) {
            return shop.issueToken(mobile);
        }
    }

    public int uidOf(String token) {
        synchronized (shop) {
            Shop.User u = shop.userOf(token, 0);
            return u == null ? 0 : u.id;
        }
    }

    public void confirmPay(String orderNumber) {
        synchronized (shop) {
            shop.confirmPay(orderNumber);
        }
    }

    public void helpPay(String orderNumber, String name, String avatar) {
        synchronized (shop) {
            shop.helpPay(orderNumber, name, avatar);
        }
    }

    public void helpPay(String orderNumber, String helperToken) {
        synchronized (shop) {
            shop.helpPay(orderNumber, helperToken);
        }
    }

    public void ship(String orderNumber) {
        synchronized (shop) {
            shop.ship(orderNumber);
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/api/v1/")) {
                String host = ex.getRequestHeaders().getFirst("Host");
                Map<String, Object> answer = api(path.substring(8), request(ex), "http://" + (host != null ? host : "localhost:" + port()));
                send(ex, 200, "application/json; charset=utf-8", gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
                return;
            }
            byte[] data;
            if (path.startsWith("/img/")) {
                try (InputStream in = ShopServer.class.getResourceAsStream(path)) {
                    data = in == null ? null : read(in);
                }
            } else {
                synchronized (shop) {
                    data = shop.blob(path.substring(1));
                }
            }
            if (data == null) {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 200, path.endsWith(".png") ? "image/png" : "image/jpeg", data);
            }
        } finally {
            ex.close();
        }
    }

    private Map<String, Object> api(String route, Shop.Req r, String base) {
        Function<Shop.Req, Map<String, Object>> call = routes.get(route);
        if (call == null || r == null) {
            return Shop.m("success", false, "message", call == null ? "接口不存在：" + route : "请求格式有误", "code", 200);
        }
        synchronized (shop) {
            Map<String, Object> answer;
            try {
                r.user = shop.userOf(r.s("token"), r.i("uid", 0));
                answer = r.user == null && !open.contains(route)
                        ? Shop.m("success", false, "message", "登录已失效，请重新登录", "code", 401) : call.apply(r);
            } catch (Shop.Fail e) {
                answer = Shop.m("success", false, "message", e.getMessage());
            } catch (RuntimeException e) {
                answer = Shop.m("success", false, "message", "请求参数有误");
            }
            answer.putIfAbsent("code", 200);
            return absolute(answer, base);
        }
    }

    @SuppressWarnings("unchecked")
    private <T> T absolute(T value, String base) {
        Object result = value;
        if (value instanceof String) {
            String s = (String) value;
            result = s.startsWith("/") ? base + s : s.replace("src=\"/", "src=\"" + base + "/");
        } else if (value instanceof Map) {
            Map<String, Object> copy = new LinkedHashMap<>();
            ((Map<String, Object>) value).forEach((k, v) -> copy.put(k, absolute(v, base)));
            result = copy;
        } else if (value instanceof List) {
            result = ((List<Object>) value).stream().map(v -> absolute(v, base)).collect(Collectors.toList());
        }
        return (T) result;
    }

    private Shop.Req request(HttpExchange ex) throws IOException {
        byte[] body = read(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("multipart/")) {
            return multipart(body, type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"));
        }
        try {
            JsonElement json = new JsonParser().parse(new String(body, StandardCharsets.UTF_8));
            return new Shop.Req(json.isJsonObject() ? json.getAsJsonObject() : new JsonObject());
        } catch (RuntimeException e) {
            return null;
        }
    }

    private Shop.Req multipart(byte[] body, String boundary) {
        Shop.Req r = new Shop.Req(new JsonObject());
        Pattern name = Pattern.compile("[; ]name=\"([^\"]*)\"");
        for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote("--" + boundary))) {
            int head = part.indexOf("\r\n\r\n");
            Matcher field = name.matcher(head < 0 ? "" : part.substring(0, head));
            if (!field.find()) {
                continue;
            }
            byte[] value = part.substring(head + 4, part.length() - (part.endsWith("\r\n") ? 2 : 0))
                    .getBytes(StandardCharsets.ISO_8859_1);
            if (part.substring(0, head).contains("filename=")) {
                r.file = value;
            } else {
                r.q.addProperty(field.group(1), new String(value, StandardCharsets.UTF_8));
            }
        }
        return r;
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length);
        ex.getResponseBody().write(data);
    }
}
