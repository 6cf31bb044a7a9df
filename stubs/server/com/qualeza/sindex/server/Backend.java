// Stands in for the app's REST backend (every host the app names: api, app and uploads): an HTTP server on a
// loopback port with in-memory data seeded from seed.json. Tests and the start command call start()/stop().
package com.qualeza.sindex.server;

import com.google.gson.Gson;
import com.qualeza.sindex.net.ApiHost;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public class Backend {

    private static Backend current;
    static final Gson GSON = new Gson();

    private final HttpServer http;
    private final String base;
    private final Shop shop;

    private Backend() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        base = "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + http.getAddress().getPort();
        InputStream in = Backend.class.getResourceAsStream("seed.json");
        StringBuilder seed = new StringBuilder();
        char[] buf = new char[8192];
        InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8);
        for (int n; (n = reader.read(buf)) > 0; ) seed.append(buf, 0, n);
        reader.close();
        shop = GSON.fromJson(seed.toString().replace("{base}", base), Shop.class);
        shop.init(base);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts the server with fresh seed data (unless it runs already), points the app's host setting at it and returns its base URL. */
    public static synchronized String start() throws IOException {
        if (current == null) current = new Backend();
        System.setProperty(ApiHost.PROPERTY, current.base);
        return current.base;
    }

    /** Stops the server; the host setting keeps its loopback address, so a request still on its way goes nowhere else. */
    public static synchronized void stop() {
        if (current != null) current.http.stop(0);
        current = null;
    }

    public static String baseUrl() {
        return current.base;
    }

    /** The last SMS code the server sent to this phone, or null. */
    public static String smsCode(String phone) {
        synchronized (current.shop) {
            return current.shop.codes.get(phone);
        }
    }

    /** The id of the last card or third-party charge created, or null. */
    public static String lastChargeId() {
        synchronized (current.shop) {
            return current.shop.charges.isEmpty() ? null : current.shop.charges.get(current.shop.charges.size() - 1).id;
        }
    }

    /** Marks a charge paid, as the payment vendor would report it; false if it is unknown or paid already. */
    public static boolean payCharge(String chargeId) {
        synchronized (current.shop) {
            return current.shop.payCharge(chargeId);
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        Req r = new Req(ex);
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] out;
        try {
            if (r.path.startsWith("/images/") || r.path.startsWith("/uploads/")) {
                out = image(r.path);
                type = "image/png";
            } else if (r.path.startsWith("/pages/") || r.path.startsWith("/pay/")) {
                String html;
                synchronized (shop) {
                    html = shop.page(r.path);
                }
                out = ("<html><head><meta charset=\"utf-8\"></head><body><p>" + html + "</p></body></html>").getBytes(StandardCharsets.UTF_8);
                type = "text/html; charset=utf-8";
            } else {
                Object data;
                synchronized (shop) {
                    data = shop.route(r);
                }
                Map<String, Object> body = new LinkedHashMap<>();
                body.put("success", true);
                body.put("message", r.msg);
                if (data instanceof Top) body.putAll((Top) data);
                else if (data != null) body.put("data", data);
                out = GSON.toJson(body).getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            Fail f = e instanceof Fail ? (Fail) e : new Fail(500, e.toString());
            if (!(e instanceof Fail)) e.printStackTrace();
            status = f.status;
            Object reply = f.status == 200 ? new Top("success", false, "message", f.getMessage()) : Collections.singletonMap("error", f.getMessage());
            out = GSON.toJson(reply).getBytes(StandardCharsets.UTF_8);
        }
        if (r.setCookie != null) ex.getResponseHeaders().add("Set-Cookie", r.setCookie);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    private final Map<String, byte[]> pngs = new HashMap<>();

    /** Uploaded images as sent; every other image name gets a small solid PNG whose colour comes from the name. */
    private synchronized byte[] image(String path) throws IOException {
        synchronized (shop) {
            byte[] uploaded = shop.uploads.get(path);
            if (uploaded != null) return uploaded;
        }
        if (path.startsWith("/uploads/")) throw new Fail(404, "图片不存在");
        byte[] png = pngs.get(path);
        if (png == null) {
            BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
            int rgb = 0x404040 | (path.hashCode() & 0xbfbfbf);
            for (int x = 0; x < 64; x++) for (int y = 0; y < 64; y++) img.setRGB(x, y, rgb);
            ByteArrayOutputStream o = new ByteArrayOutputStream();
            ImageIO.write(img, "png", o);
            pngs.put(path, png = o.toByteArray());
        }
        return png;
    }

    /** A reply whose entries go to the top level of the body instead of under "data". */
    static class Top extends LinkedHashMap<String, Object> {
        Top(Object... kv) {
            for (int i = 0; i < kv.length; i += 2) put((String) kv[i], kv[i + 1]);
        }
    }

    /** A failed request: a non-2xx status with {"error": message}; status 200 is a refusal, {"success": false, "message": message}. */
    static class Fail extends RuntimeException {
        final int status;

        Fail(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    /** One request: method, path, query and form fields (Rails-style keys as sent), uploaded files, session. */
    static class Req {
        final String method;
        final String path;
        final Map<String, String> params = new HashMap<>();
        final Map<String, byte[]> files = new HashMap<>();
        final List<String> ids = new ArrayList<>();
        String session;
        String setCookie;
        String msg = "操作成功";

        Req(HttpExchange ex) throws IOException {
            method = ex.getRequestMethod();
            path = ex.getRequestURI().getRawPath();
            form(ex.getRequestURI().getRawQuery());
            String cookies = ex.getRequestHeaders().getFirst("Cookie");
            if (cookies != null) {
                for (String c : cookies.split(";\\s*")) {
                    if (c.startsWith("_session=")) session = c.substring(9);
                }
            }
            ByteArrayOutputStream o = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            InputStream in = ex.getRequestBody();
            for (int n; (n = in.read(buf)) > 0; ) o.write(buf, 0, n);
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            if (type.startsWith("multipart/")) multipart(o.toByteArray(), type.substring(type.indexOf("boundary=") + 9));
            else form(new String(o.toByteArray(), StandardCharsets.UTF_8));
        }

        private void form(String s) throws UnsupportedEncodingException {
            if (s == null || s.isEmpty()) return;
            for (String pair : s.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }

        private void multipart(byte[] body, String boundary) {
            // ISO-8859-1 keeps one char per byte, so file bytes survive the split.
            for (String part : new String(body, StandardCharsets.ISO_8859_1).split("--" + boundary)) {
                int head = part.indexOf("\r\n\r\n");
                int name = part.indexOf("name=\"");
                if (head < 0 || name < 0 || name > head) continue;
                String key = part.substring(name + 6, part.indexOf('"', name + 6));
                byte[] value = part.substring(head + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
                if (part.lastIndexOf("filename=\"", head) >= 0) files.put(key, value);
                else params.put(key, new String(value, StandardCharsets.UTF_8));
            }
        }

        String p(String key) {
            String v = params.get(key);
            return v == null ? "" : v.trim();
        }

        int i(String key) {
            return (int) d(key);
        }

        double d(String key) {
            try {
                return Double.parseDouble(p(key));
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        int page() {
            return Math.max(1, i("page"));
        }

        /** The n-th id in the path. */
        int id(int n) {
            try {
                return Integer.parseInt(ids.get(n));
            } catch (NumberFormatException e) {
                throw new Fail(404, "不存在");
            }
        }
    }
}
