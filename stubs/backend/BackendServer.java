/*
 * Runs an in-memory HTTP server bound to the loopback address: start(port) opens it on a daemon
 * thread pool, and stop() closes it. Each request is routed on its URI path to a handler that
 * reads a form or JSON body. The handler finds the caller from a sid query parameter or the
 * authorization header and runs while holding the server's lock. Its result is wrapped in the
 * code/err_msg/result envelope. A PUT stores the request body under its path, and a later GET of
 * that path returns the stored body as a PNG or JPEG image. The constructor loads topics, banners
 * and tags from seed.json.
 */
package backend;

// Stand-in for the app's REST backend (http/ApiUrl.java): an in-memory server on com.sun.net.httpserver that the app reaches through the HTTP proxy setting; it also stores PUT bodies and serves them back as images, and serves the help page (help.html) at "/".

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * Replacement of the app's REST backend. Answers any host; routes on the URI path. Every answer is
 * the envelope {"code","err_msg","result"}; code 9 = login needed. All state is in the public maps
 * below, which tests may read (lock the server object while reading if requests are in flight).
 */
public class BackendServer {
    public static class User {
        public int id;
        public String phone = "", email = "", password, hx, created, located;
        /** The avatar's review result: "1" passed (a new user and a new avatar start so), "2" failed. */
        public String checked = "1";
        /** Kept out of others' nearby lists (location/hide). */
        public boolean hidden;
        /** Every editable UserBean string field (username, gender, birthday, avatar, intro, ...). */
        public final Map<String, String> info = new LinkedHashMap<>();
        public final Set<Integer> follows = new LinkedHashSet<>(), blacks = new LinkedHashSet<>();
        public Double lat, lng;
    }

    public static class Trip {
        public int id, uid, view;
        public String title, summary, address, cover, created;
        public boolean closed;
        public final List<Pic> pics = new ArrayList<>();
        public final Set<Integer> favors = new HashSet<>();
    }

    public static class Pic {
        public int id, tid, uid;
        public String url, desc, created;
        public final Set<Integer> favors = new HashSet<>();
    }

    /** A meet, partner post or topic (kind); data holds its fields as sent (or as seed.json gives them). */
    public static class Post {
        public int id, uid, view;
        public String kind, created;
        public JsonObject data;
        public final Set<Integer> favors = new HashSet<>();
    }

    /** A comment of kind "pic", "meet", "topic" or "partner" on the item whose id is target. */
    public static class Comment {
        public int id, target, uid;
        public String kind, content, created;
        public List<String> pics = new ArrayList<>();
        public final Set<Integer> favors = new HashSet<>();
    }

    /** Message for user to, made by user from; type as MessageBean (3 follow, 5 trip favor, ...). */
    public static class Message {
        public int id, to, from, type, assoc;
        public String title, assocContent, created;
        public boolean cleared;
    }

    public final Map<Integer, User> users = new LinkedHashMap<>();
    public final Map<Integer, Trip> trips = new LinkedHashMap<>();
    public final Map<Integer, Pic> pics = new LinkedHashMap<>();
    public final Map<Integer, Post> meets = new LinkedHashMap<>(), partners = new LinkedHashMap<>(), topics = new LinkedHashMap<>();
    public final Map<Integer, Comment> comments = new LinkedHashMap<>();
    public final List<Message> messages = new ArrayList<>();
    public final List<Map<String, String>> reports = new ArrayList<>(), feedback = new ArrayList<>();
    /** Last verification code sent to each phone or e-mail. */
    public final Map<String, String> codes = new HashMap<>();
    public final Map<String, Integer> tokens = new HashMap<>();
    /** Bodies stored by PUT, by path (without any "@..." suffix). */
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();
    /** Editorial content from seed.json: banners by "trip", "topic", "partner"; meet tags. */
    public final Map<String, JsonArray> banners = new HashMap<>();
    public final List<String> tags = new ArrayList<>();

    private static final DateTimeFormatter OUT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final DateTimeFormatter IN = DateTimeFormatter.ofPattern("u-M-d H:m:s");
    private static final String[] CODED = {"gender", "province", "city", "education", "emotion", "ask_province", "ask_city",
            "ask_education", "ask_places", "weight", "blood_type", "native_province", "native_city", "industry", "post",
            "income", "smoke", "housing", "car", "nationality", "drink"};
    private static final String[] TEXT = {"username", "birthday", "height", "avatar", "intro", "ask_age", "ask_height",
            "school", "company", "want_place", "go_place", "monologue", "interest", "interest_sport", "interest_food",
            "interest_movie", "interest_show", "interest_book", "interest_trip"};
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Route> routes = new HashMap<>();
    private int nextId = 1000;
    private HttpServer http;
    private ExecutorService pool;

    public static BackendServer start(int port) {
        BackendServer b = new BackendServer();
        try {
            b.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        b.pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "backend"); t.setDaemon(true); return t; });
        b.http.setExecutor(b.pool);
        b.http.createContext("/", b::handle);
        b.http.start();
        return b;
    }

    public static void main(String[] args) {
        BackendServer b = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("backend listening on " + b.port());
    }

    public int port() { return http.getAddress().getPort(); }

    public void stop() { http.stop(0); pool.shutdownNow(); }

    public BackendServer() {
        routes();
        File f = new File(System.getProperty("backend.seed", "stubs/backend/seed.json"));
        if (!f.isFile()) { System.out.println("backend: no seed file " + f); return; }
        try {
            JsonObject s = new JsonParser().parse(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
            for (JsonElement e : s.getAsJsonArray("topics")) {
                Post t = post(topics, "topic", 0);
                t.data = e.getAsJsonObject();
            }
            for (Map.Entry<String, JsonElement> e : s.getAsJsonObject("banners").entrySet()) banners.put(e.getKey(), e.getValue().getAsJsonArray());
            for (JsonElement e : s.getAsJsonArray("tags")) tags.add(e.getAsString());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    // ---------------------------------------------------------------- API for tests and routes

    /** A new id from the server's own sequence, for items a test puts straight into the maps. */
    public synchronized int newId() { return nextId++; }

    /** The last verification code sent to this phone or e-mail, or null. */
    public synchronized String lastCode(String account) { return codes.get(account); }

    /** Makes an account (phone, or e-mail when it holds "@") as user/register does, without a code. */
    public synchronized User addUser(String account, String password, String username) {
        User u = new User();
        u.id = nextId++;
        if (account.contains("@")) u.email = account; else u.phone = account;
        u.password = password;
        u.hx = Long.toHexString(random.nextLong());
        u.created = now();
        for (String k : CODED) u.info.put(k, "0");
        for (String k : TEXT) u.info.put(k, "");
        u.info.put("birthday", "1990-01-01 00:00:00");
        u.info.put("username", username);
        users.put(u.id, u);
        return u;
    }

    /** Checks the password and returns a new token (sid), or null. */
    public synchronized String login(String account, String password) {
        User u = byAccount(account);
        if (u == null || !u.password.equals(password)) return null;
        String sid = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
        tokens.put(sid, u.id);
        return sid;
    }

    public synchronized User byAccount(String account) {
        for (User u : users.values()) if (!account.isEmpty() && (account.equals(u.phone) || account.equals(u.email))) return u;
        return null;
    }

    /** Live comments of a kind on one item, newest first. */
    public synchronized List<Comment> commentsOf(String kind, int target) {
        return comments.values().stream().filter(c -> c.kind.equals(kind) && c.target == target)
                .sorted(Comparator.comparingInt((Comment c) -> c.id).reversed()).collect(Collectors.toList());
    }

    // ---------------------------------------------------------------- HTTP

    interface Handler { JsonObject run(Req q); }

    static class Route {
        final boolean auth;
        final Handler handler;
        Route(boolean auth, Handler handler) { this.auth = auth; this.handler = handler; }
    }

    static class Fail extends RuntimeException {
        final int code;
        Fail(int code, String msg) { super(msg); this.code = code; }
    }

    /** One call: form fields (and the top-level values of a JSON body) in form, the JSON body in json. */
    static class Req {
        final Map<String, String> form = new HashMap<>();
        JsonObject json = new JsonObject();
        User me;
        String text(String k) { String v = form.get(k); return v == null ? "" : v.trim(); }
        int integer(String k) { try { return (int) Double.parseDouble(text(k)); } catch (NumberFormatException e) { return -1; } }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath(), method = ex.getRequestMethod();
            byte[] body = read(ex.getRequestBody());
            int at = path.indexOf('@');
            String key = at < 0 ? path : path.substring(0, at);
            Route r = routes.get(path.replaceFirst("^/+", ""));
            if ("PUT".equals(method)) {
                files.put(key, body);
                send(ex, 200, "text/plain", new byte[0]);
            } else if (r != null) {
                send(ex, 200, "application/json; charset=utf-8", call(r, ex, body).toString().getBytes(StandardCharsets.UTF_8));
            } else if ("/".equals(path)) {
                send(ex, 200, "text/html; charset=utf-8", Files.readAllBytes(new File("stubs/backend/help.html").toPath()));
            } else if (files.containsKey(key)) {
                byte[] b = files.get(key);
                boolean png = b.length > 3 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G';
                send(ex, 200, png ? "image/png" : "image/jpeg", b);
            } else {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private JsonObject call(Route r, HttpExchange ex, byte[] body) throws IOException {
        Req q = new Req();
        String text = new String(body, StandardCharsets.UTF_8).trim();
        if (text.startsWith("{")) {
            q.json = new JsonParser().parse(text).getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : q.json.entrySet())
                if (e.getValue().isJsonPrimitive()) q.form.put(e.getKey(), e.getValue().getAsString());
        } else parseForm(text, q.form);
        Map<String, String> query = new HashMap<>();
        parseForm(ex.getRequestURI().getRawQuery(), query);
        String sid = query.containsKey("sid") ? query.get("sid") : ex.getRequestHeaders().getFirst("authorization");
        JsonObject env = new JsonObject();
        synchronized (this) {
            Integer uid = sid == null ? null : tokens.get(sid);
            q.me = uid == null ? null : users.get(uid);
            try {
                if (r.auth && q.me == null) throw new Fail(9, "登录已失效，请重新登录");
                JsonObject result = r.handler.run(q);
                env.addProperty("code", 0);
                env.addProperty("err_msg", "");
                if (result != null) env.add("result", result);
            } catch (Fail f) {
                env.addProperty("code", f.code);
                env.addProperty("err_msg", f.getMessage());
            } catch (RuntimeException e) {
                e.printStackTrace();
                env.addProperty("code", 1);
                env.addProperty("err_msg", "请求参数错误");
            }
        }
        return env;
    }

    private static void parseForm(String s, Map<String, String> into) throws IOException {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int e = kv.indexOf('=');
            if (e > 0) into.put(URLDecoder.decode(kv.substring(0, e), "UTF-8"), URLDecoder.decode(kv.substring(e + 1), "UTF-8"));
        }
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] b) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, b.length == 0 || "HEAD".equals(ex.getRequestMethod()) ? -1 : b.length);
        try (OutputStream o = ex.getResponseBody()) { if (b.length > 0 && !"HEAD".equals(ex.getRequestMethod())) o.write(b); }
    }

    // ---------------------------------------------------------------- helpers

    private static Fail no(String msg) { return new Fail(1, msg); }

    private static String now() { return LocalDateTime.now().format(OUT); }

    /** "1990-5-7 00:00:00" or "1990-05-07" -> "1990-05-07 00:00:00"; other text is kept. */
    private static String date(String s) {
        try {
            return LocalDateTime.parse(s.contains(" ") ? s : s + " 0:0:0", IN).format(OUT);
        } catch (RuntimeException e) {
            return s;
        }
    }

    private static LocalDate birth(User u) {
        try { return LocalDate.parse(date(u.info.get("birthday")), OUT); } catch (RuntimeException e) { return LocalDate.of(1990, 1, 1); }
    }

    private static int age(User u) { return Math.max(0, Period.between(birth(u), LocalDate.now()).getYears()); }

    /** 1 = Aries (from Mar 21) ... 12 = Pisces. */
    private static int constellation(User u) {
        LocalDate b = birth(u);
        int m = b.getMonthValue(), start = new int[]{20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 22, 22}[m - 1];
        return b.getDayOfMonth() >= start ? (m + 9) % 12 + 1 : (m + 8) % 12 + 1;
    }

    private static JsonObject obj(Object... kv) {
        JsonObject j = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            if (v instanceof JsonElement) j.add((String) kv[i], (JsonElement) v);
            else if (v instanceof Number) j.addProperty((String) kv[i], (Number) v);
            else if (v instanceof Boolean) j.addProperty((String) kv[i], (Boolean) v);
            else if (v != null) j.addProperty((String) kv[i], v.toString());
        }
        return j;
    }

    private static JsonArray arr(Collection<?> items) {
        JsonArray a = new JsonArray();
        for (Object x : items) a.add(x instanceof JsonElement ? (JsonElement) x : new JsonPrimitive(String.valueOf(x)));
        return a;
    }

    /** {"list":[...]} of the page start/len (len <= 0: all); past the end an empty list. */
    private static JsonObject list(List<?> items, int start, int len) {
        start = Math.max(0, start);
        int end = len <= 0 ? items.size() : (int) Math.min(items.size(), (long) start + len);
        return obj("list", arr(start >= end ? new ArrayList<>() : items.subList(start, end)));
    }

    private static JsonObject page(List<?> items, Req q) { return list(items, q.integer("start"), q.integer("len")); }

    private static <T> T get(Map<Integer, T> m, int id, String what) {
        T t = m.get(id);
        if (t == null) throw no(what + "不存在或已删除");
        return t;
    }

    private static void own(int uid, Req q) { if (uid != q.me.id) throw no("没有权限进行此操作"); }

    private static int flag(Set<Integer> set, User v) { return v != null && set.contains(v.id) ? 1 : 0; }

    private static JsonObject favor(Set<Integer> set, Req q) {
        if (!set.add(q.me.id)) throw no("你已经赞过了");
        return new JsonObject();
    }

    private static boolean http(String url) { return url != null && url.startsWith("http"); }

    private static <T> List<T> newest(Collection<T> items, Predicate<T> keep, java.util.function.ToIntFunction<T> id) {
        return items.stream().filter(keep).sorted(Comparator.comparingInt(id).reversed()).collect(Collectors.toList());
    }

    private Post post(Map<Integer, Post> m, String kind, int uid) {
        Post p = new Post();
        p.id = nextId++;
        p.kind = kind;
        p.uid = uid;
        p.created = now();
        m.put(p.id, p);
        return p;
    }

    private boolean blocked(User a, User b) { return a != null && (a.blacks.contains(b.id) || b.blacks.contains(a.id)); }

    private User user(int id) { return get(users, id, "用户"); }

    private String sendCode(String account, boolean forPassword) {
        if (account.isEmpty()) throw no("请输入手机号码或邮箱");
        boolean known = byAccount(account) != null;
        if (forPassword && !known) throw no("该账号未注册");
        if (!forPassword && known) throw no("该账号已注册");
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(account, code);
        System.out.println("backend: verification code for " + account + " is " + code);
        return code;
    }

    private void checkCode(String account, String code, boolean consume) {
        if (account.isEmpty() || code.isEmpty() || !code.equals(codes.get(account))) throw no("验证码错误");
        if (consume) codes.remove(account);
    }

    private static String account(Req q) { return q.text("email").isEmpty() ? q.text("phone") : q.text("email"); }

    private boolean openTrips(User u) { return trips.values().stream().anyMatch(t -> t.uid == u.id && !t.closed); }

    private void tell(int to, User from, int type, int assoc, String title, String assocContent) {
        if (to == from.id) return;
        Message m = new Message();
        m.id = nextId++;
        m.to = to;
        m.from = from.id;
        m.type = type;
        m.assoc = assoc;
        m.title = title;
        m.assocContent = assocContent == null ? "" : assocContent;
        m.created = now();
        messages.add(m);
    }

    private List<String> urls(JsonElement e, int max) {
        List<String> l = new ArrayList<>();
        if (e != null && e.isJsonArray()) for (JsonElement x : e.getAsJsonArray()) if (x.isJsonPrimitive() && http(x.getAsString()) && l.size() < max) l.add(x.getAsString());
        return l;
    }

    /** The pic objects of a create/append body whose pic_url was uploaded (starts with http). */
    private static List<JsonObject> pics(Req q) {
        List<JsonObject> l = new ArrayList<>();
        if (q.json.has("pic") && q.json.get("pic").isJsonArray())
            for (JsonElement e : q.json.getAsJsonArray("pic"))
                if (e.isJsonObject() && e.getAsJsonObject().has("pic_url") && http(e.getAsJsonObject().get("pic_url").getAsString())) l.add(e.getAsJsonObject());
        return l;
    }

    private static String str(JsonObject o, String k) { return o.has(k) && o.get(k).isJsonPrimitive() ? o.get(k).getAsString() : ""; }

    // ---------------------------------------------------------------- beans (JSON the app parses)

    private JsonObject simple(User u, User v) {
        return obj("uid", u.id, "username", u.info.get("username"), "birthday", date(u.info.get("birthday")), "gender", num(u.info.get("gender")),
                "avatar", u.info.get("avatar"), "intro", u.info.get("intro"), "age", age(u), "constellation", constellation(u),
                "is_subscribe", v != null && v.follows.contains(u.id) ? 1 : 0);
    }

    private static int num(String s) { try { return Integer.parseInt(s); } catch (RuntimeException e) { return 0; } }

    private List<JsonObject> simples(Collection<User> l, User v) { return l.stream().map(u -> simple(u, v)).collect(Collectors.toList()); }

    private JsonObject full(User u, User v) {
        boolean self = v == u;
        JsonObject j = new JsonObject();
        for (Map.Entry<String, String> e : u.info.entrySet()) j.addProperty(e.getKey(), e.getValue());
        List<User> fans = users.values().stream().filter(x -> x.follows.contains(u.id)).collect(Collectors.toList());
        List<User> subs = u.follows.stream().map(users::get).collect(Collectors.toList());
        long tripNum = trips.values().stream().filter(t -> t.uid == u.id && (self || !t.closed)).count();
        return merge(j, obj("id", String.valueOf(u.id), "phone", self ? u.phone : "", "email", self ? u.email : "",
                "hx_password", self ? u.hx : "", "birthday", date(u.info.get("birthday")), "age", String.valueOf(age(u)),
                "constellation", String.valueOf(constellation(u)), "checked", u.checked, "create_time", u.created,
                "has_public_trip", openTrips(u) ? 1 : 0, "follower_num", fans.size(), "subscribe_num", subs.size(),
                "trip_num", String.valueOf(tripNum), "meet_num", count(meets, u), "topic_num",
                String.valueOf(comments.values().stream().filter(c -> c.kind.equals("topic") && c.uid == u.id).count()),
                "partner_num", count(partners, u), "follower", arr(simples(fans, v)), "subscribe", arr(simples(subs, v))));
    }

    private static String count(Map<Integer, Post> m, User u) { return String.valueOf(m.values().stream().filter(p -> p.uid == u.id).count()); }

    private static JsonObject merge(JsonObject a, JsonObject b) {
        for (Map.Entry<String, JsonElement> e : b.entrySet()) a.add(e.getKey(), e.getValue());
        return a;
    }

    private JsonObject tripItem(Trip t, User v) {
        return obj("id", t.id, "uid", t.uid, "title", t.title, "summary", t.summary, "address", t.address, "cover_url", t.cover,
                "favor", t.favors.size(), "isFavor", flag(t.favors, v), "view", t.view, "pic_count", t.pics.size(),
                "is_close", t.closed ? 1 : 0, "create_time", t.created, "user", simple(users.get(t.uid), v));
    }

    private JsonObject picItem(Pic p, User v) {
        List<Comment> cs = commentsOf("pic", p.id);
        return obj("id", p.id, "tid", p.tid, "uid", p.uid, "pic_url", p.url, "desc", p.desc, "create_time", p.created,
                "favor", p.favors.size(), "isFavor", flag(p.favors, v), "comment_num", cs.size(),
                "comment1", cs.size() > 0 ? comment(cs.get(0), v) : null, "comment2", cs.size() > 1 ? comment(cs.get(1), v) : null);
    }

    private JsonObject comment(Comment c, User v) {
        User u = users.get(c.uid);
        String key = c.kind.equals("pic") ? "pid" : c.kind.equals("meet") ? "mid" : c.kind.equals("topic") ? "tpid" : "ptid";
        JsonObject j = obj("id", c.id, key, c.target, "uid", c.uid, "content", c.content, "create_time", c.created,
                "username", u.info.get("username"), "avatar", u.info.get("avatar"), "birthday", date(u.info.get("birthday")),
                "checked", u.checked, "age", age(u), "gender", num(u.info.get("gender")), "constellation", constellation(u));
        if (c.kind.equals("topic")) merge(j, obj("favor", c.favors.size(), "isFavor", flag(c.favors, v), "pic_list", arr(c.pics),
                "user", simple(u, v), "topic", topics.containsKey(c.target) ? topic(topics.get(c.target), v) : null));
        return j;
    }

    private JsonObject meet(Post m, User v) {
        User u = users.get(m.uid);
        return obj("id", m.id, "uid", m.uid, "username", u.info.get("username"), "avatar", u.info.get("avatar"), "age", age(u),
                "gender", u.info.get("gender"), "constellation", String.valueOf(constellation(u)), "checked", u.checked,
                "comment_num", commentsOf("meet", m.id).size(), "favor", m.favors.size(), "isFavor", flag(m.favors, v),
                "create_time", m.created, "content", m.data, "user", simple(u, v));
    }

    private JsonObject partner(Post p) {
        User u = users.get(p.uid);
        return merge(p.data.deepCopy(), obj("id", p.id, "uid", p.uid, "create_time", p.created, "checked", "1", "view", p.view,
                "comment_num", commentsOf("partner", p.id).size(), "user", obj("username", u.info.get("username"),
                        "birthday", date(u.info.get("birthday")), "gender", u.info.get("gender"), "avatar", u.info.get("avatar"),
                        "age", age(u), "constellation", constellation(u))));
    }

    private JsonObject topic(Post t, User v) {
        return merge(t.data.deepCopy(), obj("id", t.id, "view", t.view, "comment_num", commentsOf("topic", t.id).size(),
                "favor", t.favors.size(), "isFavor", flag(t.favors, v)));
    }

    private JsonObject message(Message m) {
        User u = users.get(m.from);
        return obj("id", m.id, "nid", m.id, "uid", m.to, "create_time", m.created, "type", String.valueOf(m.type), "content",
                obj("title", m.title, "uid", String.valueOf(m.from), "assoc_id", m.assoc, "username", u.info.get("username"),
                        "gender", num(u.info.get("gender")), "age", age(u), "avatar", u.info.get("avatar"),
                        "birthday", date(u.info.get("birthday")), "assoc_content", m.assocContent, "content", m.title, "message_type", m.type));
    }

    /** A trip the viewer may see: closed trips only for their owner. */
    private Trip trip(int tid, User v) {
        Trip t = get(trips, tid, "旅程");
        if (t.closed && (v == null || v.id != t.uid)) throw no("该旅程已关闭");
        return t;
    }

    private List<JsonObject> tripList(Predicate<Trip> keep, Comparator<Trip> order, User v) {
        return trips.values().stream().filter(keep).sorted(order).map(t -> tripItem(t, v)).collect(Collectors.toList());
    }

    private Comment addComment(String kind, int target, Req q, String content, List<String> pics) {
        if (content.isEmpty() && pics.isEmpty()) throw no("请输入评论内容");
        Comment c = new Comment();
        c.id = nextId++;
        c.kind = kind;
        c.target = target;
        c.uid = q.me.id;
        c.content = content;
        c.pics = pics;
        c.created = now();
        comments.put(c.id, c);
        return c;
    }

    /** Deletes a comment of this kind if the caller wrote it or owns the item (owner = -1: author only). */
    private JsonObject deleteComment(String kind, Req q, java.util.function.IntUnaryOperator ownerOf) {
        Comment c = comments.get(q.integer("id"));
        if (c == null || !c.kind.equals(kind)) throw no("评论不存在或已删除");
        if (c.uid != q.me.id && ownerOf.applyAsInt(c.target) != q.me.id) throw no("没有权限删除该评论");
        comments.remove(c.id);
        return new JsonObject();
    }

    private int owner(Map<Integer, Post> m, int id) { Post p = m.get(id); return p == null ? -1 : p.uid; }

    private void deletePost(Map<Integer, Post> m, String kind, int id, Req q) {
        own(get(m, id, "内容").uid, q);
        m.remove(id);
        comments.values().removeIf(c -> c.kind.equals(kind) && c.target == id);
    }

    // ---------------------------------------------------------------- routes

    private void pub(String path, Handler handler) { routes.put(path, new Route(false, handler)); }

    private void auth(String path, Handler handler) { routes.put(path, new Route(true, handler)); }

    private void routes() {
        // accounts
        pub("user/phone_auth_code", q -> { sendCode(q.text("phone"), q.text("change_password").equals("1")); return new JsonObject(); });
        pub("user/email_auth_code", q -> { sendCode(q.text("email"), q.text("change_password").equals("1")); return new JsonObject(); });
        pub("user/verify_auth_code", q -> { checkCode(account(q), q.text("auth_code"), false); return null; });
        pub("user/check_username", q -> obj("used", users.values().stream().anyMatch(u -> u.info.get("username").equals(q.text("username"))) ? 1 : 0));
        pub("user/register", q -> {
            String acc = account(q);
            if (byAccount(acc) != null) throw no("该账号已注册");
            checkCode(acc, q.text("auth_code"), true);
            if (q.text("password").isEmpty() || q.text("username").isEmpty()) throw no("请填写完整的注册信息");
            User u = addUser(acc, q.text("password"), q.text("username"));
            for (String k : new String[]{"gender", "height", "province", "city", "education", "emotion"}) u.info.put(k, q.text(k));
            u.info.put("birthday", date(q.text("birthday")));
            if (http(q.text("avatar"))) u.info.put("avatar", q.text("avatar"));
            return obj("sid", login(acc, q.text("password")), "uid", String.valueOf(u.id), "hx_password", u.hx);
        });
        pub("user/login", q -> {
            String sid = login(account(q), q.text("password"));
            if (sid == null) throw no("账号或密码错误");
            User u = users.get(tokens.get(sid));
            return obj("sid", sid, "uid", String.valueOf(u.id), "hx_password", u.hx);
        });
        pub("user/change_password", q -> {
            User u = byAccount(account(q));
            if (u == null) throw no("该账号未注册");
            checkCode(account(q), q.text("auth_code"), true);
            if (q.text("password").isEmpty()) throw no("请输入新密码");
            u.password = q.text("password");
            return new JsonObject();
        });
        auth("user/user_info", q -> full(q.text("uid").isEmpty() ? q.me : user(q.integer("uid")), q.me));
        auth("user/save_info", q -> {
            if (http(q.text("avatar")) && !q.text("avatar").equals(q.me.info.get("avatar"))) q.me.checked = "1";
            for (String k : q.form.keySet()) if (q.me.info.containsKey(k) && (!k.equals("avatar") || http(q.text(k)))) q.me.info.put(k, q.text(k));
            q.me.info.put("birthday", date(q.me.info.get("birthday")));
            return new JsonObject();
        });
        auth("user/my_relation", q -> {
            User u = user(q.integer("uid"));
            return obj("in_black", u.blacks.contains(q.me.id) ? 1 : 0, "is_subscribe", q.me.follows.contains(u.id) ? 1 : 0, "in_my_black", q.me.blacks.contains(u.id) ? 1 : 0);
        });
        auth("user/bind_phone", q -> {
            if (byAccount(q.text("phone")) != null) throw no("该手机号码已注册");
            checkCode(q.text("phone"), q.text("auth_code"), true);
            q.me.phone = q.text("phone");
            return new JsonObject();
        });
        auth("user/change_bind_phone", q -> {
            if (!q.text("phone").equals(q.me.phone)) throw no("原手机号码不正确");
            if (byAccount(q.text("change_to_phone")) != null) throw no("该手机号码已注册");
            checkCode(q.text("phone"), q.text("auth_code"), false);
            checkCode(q.text("change_to_phone"), q.text("change_to_auth_code"), true);
            codes.remove(q.text("phone"));
            q.me.phone = q.text("change_to_phone");
            return new JsonObject();
        });
        auth("user/get_nick_and_avatar", q -> {
            User u = user(q.integer("uid"));
            return obj("uid", String.valueOf(u.id), "username", u.info.get("username"), "avatar", u.info.get("avatar"));
        });
        // follow, blacklist, search, nearby
        auth("user/follow", q -> {
            User u = user(q.integer("follow_id"));
            if (u == q.me) throw no("不能关注自己");
            if (q.me.follows.add(u.id)) tell(u.id, q.me, 3, q.me.id, "关注了你", null);
            return new JsonObject();
        });
        auth("user/un_follow", q -> { q.me.follows.remove(q.integer("follow_id")); return new JsonObject(); });
        auth("user/blacklist", q -> obj("list", arr(simples(q.me.blacks.stream().map(users::get).collect(Collectors.toList()), q.me))));
        auth("user/add_black", q -> {
            User u = user(q.integer("uid"));
            if (u == q.me) throw no("不能把自己加入黑名单");
            q.me.blacks.add(u.id);
            return new JsonObject();
        });
        auth("user/del_black", q -> { q.me.blacks.remove(q.integer("uid")); return new JsonObject(); });
        auth("user/search_by_nick", q -> {
            String name = q.text("username").toLowerCase();
            return page(simples(newest(users.values(), u -> u != q.me && !blocked(q.me, u) && u.info.get("username").toLowerCase().contains(name), u -> u.id), q.me), q);
        });
        auth("user/search", q -> page(simples(newest(users.values(), u -> u != q.me && !blocked(q.me, u) && matches(u, q), u -> u.id), q.me), q));
        auth("location/save", q -> {
            q.me.lat = Double.parseDouble(q.text("latitude"));
            q.me.lng = Double.parseDouble(q.text("longitude"));
            q.me.located = now();
            return new JsonObject();
        });
        auth("location/nearby", q -> {
            double lat = Double.parseDouble(q.text("latitude")), lng = Double.parseDouble(q.text("longitude"));
            List<JsonObject> l = users.values().stream().filter(u -> u != q.me && u.lat != null && !u.hidden && !blocked(q.me, u))
                    .sorted(Comparator.comparingDouble(u -> meters(lat, lng, u))).limit(100)
                    .map(u -> obj("id", u.id, "geohash", "", "latitude", String.valueOf(u.lat), "longitude", String.valueOf(u.lng),
                            "update_time", u.located, "distance", (float) (meters(lat, lng, u) / 1000), "user", simple(u, q.me)))
                    .collect(Collectors.toList());
            return obj("list", arr(l));
        });
        auth("location/hide", q -> { q.me.hidden = q.text("hide").equals("1"); return new JsonObject(); });
        // trips
        Comparator<Trip> recent = Comparator.comparingInt((Trip t) -> t.id).reversed();
        pub("trip/hot_list", q -> page(tripList(t -> !t.closed, Comparator.comparingInt((Trip t) -> t.favors.size())
                .thenComparingInt(t -> t.view).thenComparingInt(t -> t.id).reversed(), q.me), q));
        pub("trip/recent_list", q -> page(tripList(t -> !t.closed, recent, q.me), q));
        auth("trip/follow_list", q -> page(tripList(t -> !t.closed && q.me.follows.contains(t.uid), recent, q.me), q));
        auth("trip/user_list", q -> {
            int uid = user(q.integer("uid")).id;
            return obj("list", arr(tripList(t -> t.uid == uid && (!t.closed || uid == q.me.id), recent, q.me)));
        });
        pub("trip/banner", q -> obj("list", banners.getOrDefault("trip", new JsonArray())));
        auth("trip/create", q -> {
            List<JsonObject> ps = pics(q);
            if (ps.size() < 3 || ps.size() > 50) throw no("请上传3到50张照片");
            Trip t = new Trip();
            t.id = nextId++;
            t.uid = q.me.id;
            t.title = q.text("title");
            t.summary = q.text("summary");
            t.address = q.text("address");
            t.created = now();
            trips.put(t.id, t);
            addPics(t, ps);
            t.cover = t.pics.stream().anyMatch(p -> p.url.equals(q.text("cover_url"))) ? q.text("cover_url") : t.pics.get(0).url;
            for (User u : users.values()) if (u.follows.contains(q.me.id)) tell(u.id, q.me, 4, t.id, "发布了新的旅程", t.title);
            return obj("tid", t.id);
        });
        auth("trip/append", q -> {
            Trip t = get(trips, q.integer("tid"), "旅程");
            own(t.uid, q);
            List<JsonObject> ps = pics(q);
            if (ps.isEmpty()) throw no("照片上传失败");
            if (t.pics.size() + ps.size() > 50) throw no("每个旅程最多50张照片");
            addPics(t, ps);
            return obj("tid", t.id);
        });
        auth("trip/view", q -> {
            Trip t = trip(q.integer("tid"), q.me);
            t.view++;
            JsonObject j = tripItem(t, q.me);
            j.getAsJsonObject("user").addProperty("isSubscribe", q.me.follows.contains(t.uid));
            j.add("pic", arr(t.pics.stream().map(p -> picItem(p, q.me)).collect(Collectors.toList())));
            return j;
        });
        auth("trip/favor", q -> {
            Trip t = trip(q.integer("tid"), q.me);
            favor(t.favors, q);
            tell(t.uid, q.me, 5, t.id, "赞了你的旅程", t.title);
            return new JsonObject();
        });
        auth("trip/set_cover", q -> {
            Trip t = get(trips, q.integer("tid"), "旅程");
            own(t.uid, q);
            Pic p = get(pics, q.integer("pid"), "照片");
            if (p.tid != t.id) throw no("照片不属于该旅程");
            t.cover = p.url;
            return new JsonObject();
        });
        auth("trip/close", q -> { Trip t = get(trips, q.integer("tid"), "旅程"); own(t.uid, q); t.closed = true; return new JsonObject(); });
        auth("trip/open", q -> { Trip t = get(trips, q.integer("tid"), "旅程"); own(t.uid, q); t.closed = false; return new JsonObject(); });
        auth("trip/pic/view", q -> {
            Pic p = get(pics, q.integer("pid"), "照片");
            trip(p.tid, q.me);
            JsonObject j = picItem(p, q.me);
            j.add("user", simple(users.get(p.uid), q.me));
            j.add("comment", arr(commentsOf("pic", p.id).stream().map(c -> comment(c, q.me)).collect(Collectors.toList())));
            return j;
        });
        auth("trip/pic/favor", q -> {
            Pic p = get(pics, q.integer("pid"), "照片");
            trip(p.tid, q.me);
            favor(p.favors, q);
            tell(p.uid, q.me, 6, p.id, "赞了你的旅程照片", p.desc);
            return new JsonObject();
        });
        auth("trip/pic/comment", q -> {
            Pic p = get(pics, q.integer("pid"), "照片");
            trip(p.tid, q.me);
            Comment c = addComment("pic", p.id, q, q.text("content"), new ArrayList<>());
            tell(p.uid, q.me, 1, p.tid, "评论了你的旅程照片", c.content);
            return comment(c, q.me);
        });
        auth("trip/pic/comment/delete", q -> deleteComment("pic", q, pid -> pics.containsKey(pid) ? pics.get(pid).uid : -1));
        auth("trip/pic/delete", q -> {
            Pic p = get(pics, q.integer("pid"), "照片");
            Trip t = trips.get(p.tid);
            own(t.uid, q);
            if (t.pics.size() <= 3) throw no("旅程至少要保留3张照片");
            t.pics.remove(p);
            pics.remove(p.id);
            comments.values().removeIf(c -> c.kind.equals("pic") && c.target == p.id);
            if (p.url.equals(t.cover)) t.cover = t.pics.get(0).url;
            return new JsonObject();
        });
        // meets
        auth("meet/create", q -> {
            List<JsonObject> ps = pics(q);
            if (ps.isEmpty() || ps.size() > 9) throw no("请上传1到9张照片");
            Post m = post(meets, "meet", q.me.id);
            m.data = obj("pic", arr(ps));
            return obj("mid", m.id);
        });
        auth("meet/list", q -> page(meets(m -> true, q.me), q));
        auth("meet/list_by_tag", q -> page(meets(m -> meetTags(m).contains(q.text("tag")), q.me), q));
        auth("meet/user_list", q -> obj("list", arr(meets(m -> m.uid == q.integer("uid"), q.me))));
        auth("meet/tag/list", q -> {
            Set<String> all = new LinkedHashSet<>(tags);
            for (Post m : newest(meets.values(), m -> true, m -> m.id)) all.addAll(meetTags(m));
            return page(new ArrayList<>(all), q);
        });
        auth("meet/content", q -> meet(get(meets, q.integer("mid"), "奇遇"), q.me));
        pub("meet/view", q -> list(commentsOf("meet", get(meets, q.integer("mid"), "奇遇").id).stream().map(c -> comment(c, q.me))
                .collect(Collectors.toList()), q.integer("id"), q.integer("len")));
        auth("meet/comment", q -> {
            Post m = get(meets, q.integer("mid"), "奇遇");
            Comment c = addComment("meet", m.id, q, q.text("content"), new ArrayList<>());
            tell(m.uid, q.me, 7, m.id, "评论了你的奇遇", c.content);
            return comment(c, q.me);
        });
        auth("meet/comment/delete", q -> deleteComment("meet", q, mid -> owner(meets, mid)));
        auth("meet/delete", q -> { deletePost(meets, "meet", q.integer("mid"), q); return new JsonObject(); });
        auth("meet/favor", q -> {
            Post m = get(meets, q.integer("mid"), "奇遇");
            favor(m.favors, q);
            tell(m.uid, q.me, 8, m.id, "赞了你的奇遇", null);
            return new JsonObject();
        });
        // topics
        pub("topic/banner", q -> obj("list", banners.getOrDefault("topic", new JsonArray())));
        auth("topic/list", q -> page(topics.values().stream().map(t -> topic(t, q.me)).collect(Collectors.toList()), q));
        auth("topic/view", q -> {
            Post t = get(topics, q.integer("tpid"), "话题");
            if (q.integer("start") <= 0) t.view++;
            return merge(page(commentsOf("topic", t.id).stream().map(c -> comment(c, q.me)).collect(Collectors.toList()), q), obj("topic", topic(t, q.me)));
        });
        auth("topic/favor", q -> favor(get(topics, q.integer("tpid"), "话题").favors, q));
        auth("topic/comment", q -> comment(addComment("topic", get(topics, q.integer("tpid"), "话题").id, q, q.text("content"), urls(q.json.get("pic_list"), 3)), q.me));
        auth("topic/comment/favor", q -> {
            Comment c = comments.get(q.integer("id"));
            if (c == null || !c.kind.equals("topic")) throw no("评论不存在或已删除");
            return favor(c.favors, q);
        });
        auth("topic/comment/delete", q -> deleteComment("topic", q, tpid -> -1));
        auth("topic/user_list", q -> obj("list", arr(newest(comments.values(), c -> c.kind.equals("topic") && c.uid == q.integer("uid"), c -> c.id)
                .stream().map(c -> comment(c, q.me)).collect(Collectors.toList()))));
        // partners
        auth("partner/banner", q -> obj("list", banners.getOrDefault("partner", new JsonArray())));
        auth("partner/create", q -> {
            List<String> ps = urls(q.json.get("pic_list"), 3);
            if (ps.isEmpty()) throw no("请上传1到3张照片");
            if (q.text("destination").isEmpty()) throw no("请填写目的地");
            Post p = post(partners, "partner", q.me.id);
            p.data = obj("begin_time", date(q.text("begin_time")), "end_time", date(q.text("end_time")), "location", q.text("location"),
                    "destination", q.text("destination"), "desc", q.text("desc"), "pic_list", arr(ps));
            return partner(p);
        });
        auth("partner/list", q -> page(partners(p -> true), q));
        auth("partner/user_list", q -> obj("list", arr(partners(p -> p.uid == q.integer("uid")))));
        auth("partner/view_detail", q -> { Post p = get(partners, q.integer("ptid"), "结伴"); p.view++; return partner(p); });
        auth("partner/view", q -> page(commentsOf("partner", get(partners, q.integer("ptid"), "结伴").id).stream().map(c -> comment(c, q.me))
                .collect(Collectors.toList()), q));
        auth("partner/comment", q -> {
            Post p = get(partners, q.integer("ptid"), "结伴");
            Comment c = addComment("partner", p.id, q, q.text("content"), new ArrayList<>());
            tell(p.uid, q.me, 2, p.id, "评论了你的旅行结伴", c.content);
            return comment(c, q.me);
        });
        auth("partner/comment/delete", q -> deleteComment("partner", q, ptid -> owner(partners, ptid)));
        auth("partner/delete", q -> { deletePost(partners, "partner", q.integer("ptid"), q); return new JsonObject(); });
        // reports, messages
        auth("report/report", q -> store(reports, q, "object_id", "type", "reason", "detail"));
        auth("report/feedback", q -> {
            if (q.text("content").isEmpty()) throw no("请输入反馈内容");
            return store(feedback, q, "phone", "content");
        });
        auth("message/list", q -> obj("list", arr(messages.stream().filter(m -> m.to == q.me.id && !m.cleared).map(this::message).collect(Collectors.toList()))));
        auth("message/clear", q -> {
            for (Message m : messages) if (m.to == q.me.id && m.id <= q.integer("id")) m.cleared = true;
            return new JsonObject();
        });
        auth("message/list_num", q -> {
            long sys = messages.stream().filter(m -> m.to == q.me.id && !m.cleared && m.type == 0).count();
            long other = messages.stream().filter(m -> m.to == q.me.id && !m.cleared && m.type != 0).count();
            return obj("num", sys + other, "count", sys + other, "total", sys + other, "message_num", other,
                    "notification_num", sys, "notice_num", sys, "system_num", sys);
        });
    }

    private JsonObject store(List<Map<String, String>> into, Req q, String... keys) {
        Map<String, String> m = new LinkedHashMap<>();
        m.put("uid", String.valueOf(q.me.id));
        for (String k : keys) m.put(k, q.text(k));
        m.put("create_time", now());
        into.add(m);
        return new JsonObject();
    }

    private void addPics(Trip t, List<JsonObject> ps) {
        for (JsonObject j : ps) {
            Pic p = new Pic();
            p.id = nextId++;
            p.tid = t.id;
            p.uid = t.uid;
            p.url = str(j, "pic_url");
            p.desc = str(j, "desc");
            p.created = now();
            t.pics.add(p);
            pics.put(p.id, p);
        }
    }

    private List<JsonObject> meets(Predicate<Post> keep, User v) {
        return newest(meets.values(), keep, m -> m.id).stream().map(m -> meet(m, v)).collect(Collectors.toList());
    }

    private static List<String> meetTags(Post m) {
        JsonObject first = m.data.getAsJsonArray("pic").get(0).getAsJsonObject();
        List<String> l = new ArrayList<>();
        if (first.has("tag") && first.get("tag").isJsonArray()) for (JsonElement e : first.getAsJsonArray("tag")) l.add(e.getAsString());
        return l;
    }

    private List<JsonObject> partners(Predicate<Post> keep) {
        return newest(partners.values(), keep, p -> p.id).stream().map(this::partner).collect(Collectors.toList());
    }

    /** user/search filters (SearchPostBean); a missing filter matches all. */
    private boolean matches(User u, Req q) {
        int age = age(u), height = num(u.info.get("height").replaceAll("\\D.*", "")), cons = constellation(u);
        return (!q.form.containsKey("gender") || q.integer("gender") == num(u.info.get("gender")))
                && (!q.form.containsKey("beginAge") || age >= q.integer("beginAge")) && (!q.form.containsKey("endAge") || age <= q.integer("endAge"))
                && (q.text("constellation").isEmpty() || Arrays.asList(q.text("constellation").split(",")).contains(String.valueOf(cons)))
                && (q.text("education").isEmpty() || Arrays.asList(q.text("education").split(",")).contains(u.info.get("education")))
                && (q.integer("province") <= 0 || q.integer("province") == num(u.info.get("province")))
                && (q.integer("city") <= 0 || q.integer("city") == num(u.info.get("city")))
                && (!q.form.containsKey("beginHeight") || height >= q.integer("beginHeight"))
                && (!q.form.containsKey("endHeight") || height > 0 && height <= q.integer("endHeight"));
    }

    private static double meters(double lat, double lng, User u) {
        double r = Math.PI / 180, a = Math.pow(Math.sin((u.lat - lat) * r / 2), 2)
                + Math.cos(lat * r) * Math.cos(u.lat * r) * Math.pow(Math.sin((u.lng - lng) * r / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }
}
