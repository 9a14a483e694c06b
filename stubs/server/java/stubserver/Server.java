// Replacement of the app's server (stubs/server): a JDK HTTP server that answers every path the
// client calls, from in-memory tables and the seed file beside it (seed.json). It also stands in
// for the SMS gateway (codes are printed to its log) and for WeChat's two OAuth paths.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.function.Predicate;

public final class Server {
    interface Handler { Object on(Req r) throws Exception; }

    /** An answer with an errcode other than "0". */
    static final class Err extends RuntimeException {
        final String code;
        Err(String code, String msg) { super(msg); this.code = code; }
    }

    static Err err(String msg) { return new Err("1", msg); }

    /** One request: form or multipart fields, query, files, the caller (from userid+token) and the base URL. */
    static final class Req {
        final Map<String, String> p = new HashMap<>(), q = new HashMap<>(), types = new HashMap<>();
        final Map<String, byte[]> files = new HashMap<>();
        String base, msg = "成功", cid = "";
        Row me;
        boolean badToken;

        String s(String k) {
            String v = p.containsKey(k) ? p.get(k) : q.get(k);
            return v == null || v.equals("null") ? "" : v.trim();
        }

        int i(String k) { return Row.of("v", s(k)).i("v"); }

        /** The caller; errcode "2" when the token sent is no longer valid, "1" when none was sent. */
        Row me() {
            if (me != null) return me;
            if (badToken) throw new Err("2", "登录已失效，请重新登录");
            throw err("请先登录");
        }

        String uid() { return me == null ? "" : me.s("id"); }

        int off() { return Math.max(0, Row.of("v", q.get("offset")).i("v")); }

        int lim() { return q.containsKey("limit") ? Row.of("v", q.get("limit")).i("v") : 1000; }

        <T> List<T> page(List<T> all) {
            int o = Math.min(off(), all.size());
            return new ArrayList<>(all.subList(o, Math.min(all.size(), o + Math.max(0, lim()))));
        }
    }

    private final HttpServer http;
    private final Map<String, Handler> routes = new HashMap<>();
    private final Map<String, Map<String, Row>> tables = new HashMap<>();
    final Row seed;
    final Map<String, String> tokens = new HashMap<>(), codes = new HashMap<>(), types = new HashMap<>();
    final Map<String, byte[]> images = new HashMap<>();
    final Random random = new Random();
    private int seq = 1000;

    private Server(int port) throws IOException {
        try (InputStream in = Server.class.getResourceAsStream("/seed.json")) {
            seed = (Row) Json.parse(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        for (String t : new String[]{"users", "stores", "groups", "topics", "articles"})
            for (Object o : seed.l(t)) t(t).put(((Row) o).s("id"), (Row) o);
        Accounts.register(this);
        Recipes.register(this);
        Feeds.register(this);
        Stores.register(this);
        on("/image/upload", r -> {
            r.me();
            String url = saveImage(r, "ig");
            if (url == null) throw err("图片上传失败");
            return Row.of("iu", url);
        });
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
        log("listening on http://127.0.0.1:" + http.getAddress().getPort());
    }

    public static Server start(int port) throws IOException { return new Server(port); }

    public void stop() { http.stop(0); }

    public int port() { return http.getAddress().getPort(); }

    /** The last verification code sent to a mobile number (what the SMS would have said). */
    public String codeFor(String mobile) { return codes.get(mobile); }

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
    }

    static void log(String s) { System.out.println("[stubserver] " + s); }

    void on(String path, Handler h) { routes.put(path, h); }

    Map<String, Row> t(String name) { return tables.computeIfAbsent(name, k -> new LinkedHashMap<>()); }

    synchronized String id() { return String.valueOf(++seq); }

    Row add(String table, Row r) {
        if (r.s("id").isEmpty()) r.put("id", id());
        t(table).put(r.s("id"), r);
        return r;
    }

    /** Rows of a table that match, newest first. */
    List<Row> rows(String table, Predicate<Row> f) {
        List<Row> l = new ArrayList<>();
        for (Row r : t(table).values()) if (f.test(r)) l.add(0, r);
        return l;
    }

    Row need(String table, String id, String what) {
        Row r = t(table).get(id);
        if (r == null) throw err(what + "不存在");
        return r;
    }

    static String now() { return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")); }

    String code(String mobile) {
        String c = String.format("%06d", random.nextInt(1000000));
        codes.put(mobile, c);
        log("SMS code for " + mobile + ": " + c);
        return c;
    }

    String login(Row u) {
        String tok = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
        tokens.put(tok, u.s("id"));
        return tok;
    }

    /** Stores the uploaded file of a part and gives its URL on this server, or null when none came. */
    String saveImage(Req r, String part) {
        byte[] b = r.files.get(part);
        if (b == null || b.length == 0) return null;
        String type = r.types.getOrDefault(part, "image/jpeg");
        String name = "u" + id() + "." + type.substring(type.indexOf('/') + 1);
        images.put(name, b);
        types.put(name, type);
        return r.base + "/img/" + name;
    }

    /** Width and height of an image this server holds, from its URL; 400x300 when unknown. */
    int[] size(String url) {
        String name = url.substring(url.lastIndexOf('/') + 1);
        byte[] b = images.get(name);
        try {
            if (b == null) b = Server.class.getResourceAsStream("/img/" + name).readAllBytes();
            java.awt.image.BufferedImage im = javax.imageio.ImageIO.read(new ByteArrayInputStream(b));
            return new int[]{im.getWidth(), im.getHeight()};
        } catch (Exception e) {
            return new int[]{400, 300};
        }
    }

    // ---- shapes shared by every entity ----

    int fans(String uid) { return rows("follows", f -> f.s("b").equals(uid)).size() + t("users").getOrDefault(uid, new Row()).i("fsbase"); }

    int following(String uid) { return rows("follows", f -> f.s("a").equals(uid)).size(); }

    boolean follows(Row viewer, String uid) {
        if (viewer == null) return false;
        String a = viewer.s("id");
        return !rows("follows", f -> f.s("a").equals(a) && f.s("b").equals(uid)).isEmpty();
    }

    /** The short user shape (UserSimpleBean) as seen by viewer. */
    Row simpleUser(String uid, Row viewer) {
        Row u = t("users").getOrDefault(uid, Row.of("id", uid, "role", "5"));
        Row st = t("stores").getOrDefault(u.s("store"), new Row());
        return Row.of("id", u.s("id"), "n", u.s("n"), "p", u.s("p"), "m", u.s("m"), "c", u.s("c"),
                "l", u.s("l"), "fs", fans(uid), "f", follows(viewer, uid) ? 1 : 0, "gz", following(uid),
                "lv", u.s("lv"), "iv", u.i("iv"), "ct", u.s("ct"), "lev", u.i("lev"), "storename", st.s("n"),
                "group", u.s("group"), "groupname", t("groups").getOrDefault(u.s("group"), new Row()).s("name"),
                "store", st.isEmpty() ? "0" : st.s("id"), "store_address", st.s("lo"), "role", u.i("role"));
    }

    /** The full user shape (UserDetailBean); f is whether viewer follows the user. */
    Row detailUser(Row u, Row viewer) {
        String id = u.s("id");
        List<Object> tags = new ArrayList<>();
        for (Object t : u.l("tags")) tags.add(Row.of("id", String.valueOf(t), "tn", tagName(String.valueOf(t))));
        Row d = simpleUser(id, viewer);
        d.putAll(Row.of("cookssum", String.valueOf(rows("recipes", r -> r.s("uid").equals(id)).size()),
                "ifollowedsum", following(id), "fc", 0, "s", "", "score", Accounts.card(this, id, "1"),
                "group", u.i("group"), "amount", Accounts.card(this, id, "2"), "role", u.s("role"), "store", u.i("store"),
                "t", "", "shareimg", "", "times", "0", "cid", u.s("cid"), "tags", tags));
        return d;
    }

    /** An interest tag's name: the app's recommend list, whose ids are positions from 1. */
    String tagName(String id) {
        List<Object> l = seed.l("recommend");
        for (int i = 0; i < l.size(); i++) if (String.valueOf(i + 1).equals(id)) return String.valueOf(l.get(i));
        return "";
    }

    /** A notice for the mailbox and unread counts: k is collect, follow, official, ask, feed0, feed1 or comment. */
    void notify(String k, String to, Row from, String obj, String c, Object... more) {
        if (from != null && from.s("id").equals(to)) return;
        add("events", Row.of("k", k, "to", to, "from", from == null ? "" : from.s("id"), "obj", obj, "c", c, "t", now(), "read", false).with(more));
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = URLDecoder.decode(ex.getRequestURI().getRawPath(), StandardCharsets.UTF_8).trim();
            if (path.startsWith("/img/")) {
                image(ex, path.substring(5));
                return;
            }
            if (path.startsWith("/page/")) { // the web pages that links (ju, url, link) open
                send(ex, 200, "text/html; charset=utf-8", ("<html><body><h3>" + path.substring(6) + "</h3></body></html>").getBytes(StandardCharsets.UTF_8));
                return;
            }
            Req r = new Req();
            r.base = "http://" + ex.getRequestHeaders().getFirst("Host");
            if (ex.getRequestHeaders().containsKey("cid")) r.cid = ex.getRequestHeaders().getFirst("cid"); // the phone's chosen city
            form(ex.getRequestURI().getRawQuery(), r.q);
            byte[] body = ex.getRequestBody().readAllBytes();
            String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            if (ct.startsWith("multipart/")) multipart(body, ct.substring(ct.indexOf("boundary=") + 9).replace("\"", ""), r);
            else form(new String(body, StandardCharsets.UTF_8), r.p);
            String out;
            synchronized (this) {
                if (path.startsWith("/sns/")) {
                    out = Accounts.wechat(this, path, r);
                } else {
                    log(ex.getRequestMethod() + " " + path + " " + r.p.keySet() + " version=" + ex.getRequestHeaders().getFirst("version"));
                    out = answer(path, r);
                }
            }
            send(ex, 200, "application/json; charset=utf-8", out.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            log("failed: " + e);
            ex.sendResponseHeaders(500, -1);
        } finally {
            ex.close();
        }
    }

    private String answer(String path, Req r) {
        String tok = r.s("token");
        if (!tok.isEmpty()) {
            String uid = tokens.get(tok), sent = r.s("userid");
            if (uid == null || !(sent.isEmpty() || sent.equals(uid))) r.badToken = true;
            else r.me = t("users").get(uid);
        }
        Row env = new Row();
        Handler h = routes.get(path);
        try {
            if (h == null) throw err("未知接口 " + path);
            Object res = h.on(r);
            env.with("errcode", "0", "msg", r.msg);
            if (res != null) env.put("result", res);
        } catch (Err e) {
            env.with("errcode", e.code, "msg", e.getMessage());
        } catch (Exception e) {
            log(path + ": " + e);
            env.with("errcode", "1", "msg", "服务器错误");
        }
        StringBuilder b = new StringBuilder();
        Json.write(env, b, r.base);
        return b.toString();
    }

    private void image(HttpExchange ex, String name) throws IOException {
        byte[] b = images.get(name);
        String type = types.getOrDefault(name, "image/png");
        if (b == null) {
            InputStream in = Server.class.getResourceAsStream("/img/" + name.replace("/", ""));
            if (in != null) b = in.readAllBytes();
        }
        if (b == null) send(ex, 404, "text/plain", new byte[0]);
        else send(ex, 200, type, b);
    }

    private static void send(HttpExchange ex, int status, String type, byte[] b) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, b.length == 0 ? -1 : b.length);
        try (OutputStream o = ex.getResponseBody()) { o.write(b); }
    }

    private static void form(String s, Map<String, String> into) {
        if (s == null) return;
        for (String kv : s.split("&")) {
            int e = kv.indexOf('=');
            if (kv.isEmpty()) continue;
            String k = URLDecoder.decode(e < 0 ? kv : kv.substring(0, e), StandardCharsets.UTF_8);
            into.putIfAbsent(k, e < 0 ? "" : URLDecoder.decode(kv.substring(e + 1), StandardCharsets.UTF_8));
        }
    }

    private static void multipart(byte[] body, String boundary, Req r) {
        String all = new String(body, StandardCharsets.ISO_8859_1), sep = "--" + boundary;
        int at = all.indexOf(sep);
        while (at >= 0) {
            int head = at + sep.length() + 2, end = all.indexOf("\r\n" + sep, head), blank = all.indexOf("\r\n\r\n", head);
            if (end < 0 || blank < 0 || blank > end) break;
            String headers = all.substring(head, blank), name = attr(headers, "name"), file = attr(headers, "filename");
            byte[] value = java.util.Arrays.copyOfRange(body, blank + 4, end);
            if (file == null) {
                r.p.putIfAbsent(name, new String(value, StandardCharsets.UTF_8));
            } else {
                r.files.put(name, value);
                for (String line : headers.split("\r\n"))
                    if (line.toLowerCase().startsWith("content-type:")) r.types.put(name, line.substring(13).trim());
            }
            at = end + 2;
        }
    }

    private static String attr(String headers, String key) {
        int i = headers.indexOf(" " + key + "=\"");
        if (i < 0) i = headers.indexOf(";" + key + "=\"");
        if (i < 0) return null;
        int s = i + key.length() + 3;
        return headers.substring(s, headers.indexOf('"', s));
    }
}
