// Stand-in for the vendor's web services, which can't be had: a small HTTP + HTTPS server that answers the
// app's calls (…/mobile_services_ios7.cfc?method=X, the Mongo/Realm endpoints and webhooks, the show web site)
// from the data files in stubs/server/data/. Tests start it with StubServer.start(); the README starts it with main().
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServer {

    private static boolean started;

    private final File dataDir = new File(System.getProperty("stub.data", "stubs/server/data"));
    static final Gson GSON = new Gson();
    private final ShowDb showDb = new ShowDb(dataDir);
    private final JsonArray shows;
    private final List<JsonObject> users = new CopyOnWriteArrayList<>();
    /** device key → default user key (create_account). */
    private final Map<String, String> deviceUsers = new ConcurrentHashMap<>();
    /** show|user → application key, and back. */
    private final Map<String, String> appKeys = new ConcurrentHashMap<>();
    private final Map<String, String> appKeyUsers = new ConcurrentHashMap<>();
    /** record key → planner row (bookmarks and notes), served back by Userdb_Sync. */
    private final Map<String, JsonObject> itinerary = new ConcurrentHashMap<>();
    private final AtomicLong vstamp = new AtomicLong(1000);
    /** user key → uploaded profile picture. */
    private final Map<String, byte[]> pictures = new ConcurrentHashMap<>();
    /** master key|exhibitor key → planner key of a requested appointment. */
    private final Map<String, String> appointments = new ConcurrentHashMap<>();
    private final Community community;
    /** Everything the app posted or registered, one line each ("<call> <values>"), for runs and tests to look at. */
    static final List<String> RECEIVED = new CopyOnWriteArrayList<>();

    private StubServer() throws IOException {
        shows = JsonParser.parseString(read("shows.json")).getAsJsonArray();
        for (JsonElement u : JsonParser.parseString(read("users.json")).getAsJsonArray()) {
            users.add(u.getAsJsonObject());
        }
        community = new Community(this, showDb);
    }

    /**
     * Starts the server once per JVM on stub.ip (default 127.0.0.1), ports 443 (key store stub.keystore,
     * password changeit) and 80, on daemon threads. Under Robolectric the call is handed to the copy of
     * this class in the system class loader, so every sandbox shares one server.
     */
    public static synchronized void start() {
        if (forward("start", new Class<?>[0]) != HERE || started) {
            return;
        }
        Throwable[] failure = new Throwable[1];
        Thread boot = new Thread(() -> {
            try {
                new StubServer().bind();
            } catch (Throwable t) {
                failure[0] = t;
            }
        }, "stub-server-start");
        boot.setDaemon(true);
        boot.start();
        try {
            boot.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        if (failure[0] != null) {
            throw new IllegalStateException("stub server did not start", failure[0]);
        }
        started = true;
    }

    /** What the app has posted or registered so far (the list of the one server in this JVM). */
    @SuppressWarnings("unchecked")
    public static List<String> received() {
        Object list = forward("received", new Class<?>[0]);
        return list != HERE ? (List<String>) list : RECEIVED;
    }

    /** Methods (cfc method or endpoint name) whose next call answers HTTP 500, for tests of error paths. */
    private static final List<String> FAIL_NEXT = new CopyOnWriteArrayList<>();

    /** The next call of this method (e.g. "create_account", "Mobile_Sync/Userdb_Sync") answers HTTP 500. */
    public static void failNext(String method) {
        if (forward("failNext", new Class<?>[]{String.class}, method) == HERE) {
            FAIL_NEXT.add(method);
        }
    }

    private static final Object HERE = new Object();

    /**
     * Calls the same static method on this class's copy in the system class loader (the one server of the JVM),
     * or answers HERE when this copy is that one.
     */
    private static Object forward(String name, Class<?>[] types, Object... args) {
        ClassLoader system = ClassLoader.getSystemClassLoader();
        if (StubServer.class.getClassLoader() == system) {
            return HERE;
        }
        try {
            return system.loadClass(StubServer.class.getName()).getMethod(name, types).invoke(null, args);
        } catch (ClassNotFoundException e) {
            return HERE;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean failing(Call c, String method) throws IOException {
        if (!FAIL_NEXT.remove(method)) {
            return false;
        }
        send(c.ex, 500, "application/json", "{\"SUCCESS\":false,\"MESSAGE\":\"Stub failure\"}".getBytes(StandardCharsets.UTF_8));
        return true;
    }

    public static void main(String[] args) throws Exception {
        if (System.getProperty("stub.log") == null) {
            System.setProperty("stub.log", "true");
        }
        start();
        System.out.println("stub server on " + System.getProperty("stub.ip", "127.0.0.1") + " ports 443 and 80 (Ctrl-C stops it)");
        Thread.currentThread().join();
    }

    private void bind() throws Exception {
        InetAddress ip = InetAddress.getByName(System.getProperty("stub.ip", "127.0.0.1"));
        char[] password = "changeit".toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("stub.keystore", "target/stub-tls/stub.p12"))) {
            ks.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create();
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        HttpServer http = HttpServer.create();
        for (HttpServer s : new HttpServer[]{https, http}) {
            int port = s == https ? 443 : 80;
            try {
                s.bind(new InetSocketAddress(ip, port), 50);
            } catch (java.net.BindException e) {
                System.err.println("stub server: " + ip.getHostAddress() + ":" + port + " is in use; using the stub server already there");
                continue;
            }
            s.createContext("/", this::handle);
            s.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stub-server");
                t.setDaemon(true);
                return t;
            }));
            s.start();
        }
    }

    // ---------------------------------------------------------------- request plumbing

    /** One request: its parameters (query + form body, names case-insensitive) and raw body. */
    static final class Call {
        final HttpExchange ex;
        final Map<String, String> p = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        final byte[] body;
        final String path;

        Call(HttpExchange ex) throws IOException {
            this.ex = ex;
            path = ex.getRequestURI().getRawPath();
            parse(ex.getRequestURI().getRawQuery());
            body = readAll(ex.getRequestBody());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (body.length > 0 && (type == null || !type.startsWith("multipart")) && !looksLikeJson()) {
                parse(new String(body, StandardCharsets.UTF_8));
            }
        }

        boolean looksLikeJson() {
            String s = new String(body, StandardCharsets.UTF_8).trim();
            return s.startsWith("{") || s.startsWith("[");
        }

        private void parse(String raw) {
            if (raw == null) {
                return;
            }
            for (String pair : raw.split("&")) {
                if (pair.isEmpty()) {
                    continue;
                }
                int eq = pair.indexOf('=');
                String k = eq < 0 ? pair : pair.substring(0, eq);
                String v = eq < 0 ? "" : pair.substring(eq + 1);
                p.putIfAbsent(decode(k), decode(v));
            }
        }

        String get(String name) {
            String v = p.get(name);
            return v == null ? "" : v;
        }

        JsonObject json() {
            return JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
        }

        String host() {
            String h = ex.getRequestHeaders().getFirst("Host");
            return h == null ? "" : h.replaceAll(":\\d+$", "");
        }
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            Call c = new Call(ex);
            if (Boolean.getBoolean("stub.log")) {
                System.out.println(ex.getRequestMethod() + " " + c.host() + ex.getRequestURI());
            }
            dispatch(c);
        } catch (Throwable t) {
            t.printStackTrace();
            send(ex, 500, "text/plain", ("stub error: " + t).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(status, body.length == 0 || head ? -1 : body.length);
        if (body.length > 0 && !head) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    static void text(Call c, String s) throws IOException {
        send(c.ex, 200, "text/plain; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
    }

    static void json(Call c, Object o) throws IOException {
        String s = o instanceof JsonElement ? o.toString() : GSON.toJson(o);
        send(c.ex, 200, "application/json; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
    }

    static void png(Call c, byte[] png) throws IOException {
        send(c.ex, 200, "image/png", png);
    }

    static void notFound(Call c) throws IOException {
        send(c.ex, 404, "text/plain", ("no such call: " + c.ex.getRequestURI()).getBytes(StandardCharsets.UTF_8));
    }

    String read(String name) throws IOException {
        try (Reader r = new InputStreamReader(new FileInputStream(new File(dataDir, name)), StandardCharsets.UTF_8)) {
            StringBuilder sb = new StringBuilder();
            char[] buf = new char[8192];
            int n;
            while ((n = r.read(buf)) > 0) {
                sb.append(buf, 0, n);
            }
            return sb.toString();
        }
    }

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            if (v instanceof JsonElement) {
                o.add((String) kv[i], (JsonElement) v);
            } else if (v instanceof Boolean) {
                o.addProperty((String) kv[i], (Boolean) v);
            } else if (v instanceof Number) {
                o.addProperty((String) kv[i], (Number) v);
            } else {
                o.addProperty((String) kv[i], v == null ? null : String.valueOf(v));
            }
        }
        return o;
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    static String newKey() {
        return UUID.randomUUID().toString().toUpperCase(Locale.US);
    }

    // ---------------------------------------------------------------- dispatch

    private void dispatch(Call c) throws Exception {
        String path = c.path;
        if (path.endsWith(".cfc")) {
            cfc(c, c.get("method"));
        } else if (path.contains("/endpoint/")) {
            endpoint(c, path.substring(path.indexOf("/endpoint/") + "/endpoint/".length()));
        } else if (path.contains("/incoming_webhook/")) {
            webhook(c, path.substring(path.indexOf("/service/") + "/service/".length()));
        } else if (path.endsWith(".cfm") || path.equals("/") || path.isEmpty()) {
            page(c);
        } else {
            notFound(c);
        }
    }

    private void cfc(Call c, String method) throws Exception {
        if (failing(c, method)) {
            return;
        }
        switch (method) {
            // --- start: default user, show lists, logos
            case "create_account":
                createAccount(c);
                return;
            case "mongouserDB":
                clientShows(c);
                return;
            case "showListing":
                json(c, shows);
                return;
            case "get_image":
                image(c);
                return;
            // --- open a show
            case "getSQLiteDB":
                sqliteDb(c);
                return;
            case "getSQLiteSyncNumber":
                json(c, obj("SUCCESS", true, "MESSAGE", "sync|" + showDb.deltaCount()));
                return;
            case "get_application_key":
                json(c, obj("SUCCESS", true, "MESSAGE", "", "APPLICATION_KEY", appKey(c.get("show_key"), c.get("user_key"))));
                return;
            case "update_account":
            case "db_commit":
            case "polling_commit":
                RECEIVED.add(method + " " + c.p);
                json(c, obj("SUCCESS", true, "MESSAGE", ""));
                return;
            case "token":
                RECEIVED.add("token " + c.get("show_key") + " " + c.get("user_key") + " " + c.get("token"));
                json(c, obj("SUCCESS", true, "MESSAGE", "Token saved"));
                return;
            case "isChatContracted":
                json(c, obj("CONTRACTED", true));
                return;
            case "get_splash_images":
                splashList(c);
                return;
            case "getPollingFile":
                zipReply(c, showDb.pollingFile(c.get("show_key")), "pollingDb.zip");
                return;
            // --- sign-in and account
            case "user_login":
                login(c);
                return;
            case "signUp":
                signUp(c);
                return;
            case "forgot_password_link":
                text(c, findUser(c.get("email")) != null ? "GOOD" : "NOT FOUND");
                return;
            // --- dashboard
            case "trending_sessions":
                trendingSessions(c);
                return;
            case "trending_exhibitor_product":
                trendingProducts(c);
                return;
            // --- detail buttons, planner, documents
            case "execute_bookmark_notes":
                bookmarkNotes(c);
                return;
            case "execute_opt":
                RECEIVED.add("execute_opt " + c.get("action") + " " + c.get("record_key"));
                json(c, obj("SUCCESS", true, "MESSAGE", "Opt " + c.get("action")));
                return;
            case "email_user":
                emailUser(c);
                return;
            case "email_notes":
                emailNotes(c);
                return;
            case "checkAttendeeSessionScan":
                json(c, obj("SCAN", !scans(c.get("show_key"), c.get("attendee_key"), c.get("session_key")).isEmpty()));
                return;
            case "checkAttendeeQuizResult":
                List<String[]> scan = scans(c.get("show_key"), c.get("crm_key"), c.get("session_key"));
                json(c, obj("PASS", !scan.isEmpty() && "1".equals(scan.get(0)[0])));
                return;
            case "getAttendeeBadge":
                badge(c);
                return;
            case "get_document":
                document(c);
                return;
            case "upload_profile_pic":
            case "upload_profile_picture":
                uploadPicture(c);
                return;
            case "networking_appointment_status":
                appointmentStatus(c);
                return;
            case "get_page":
            case "post_page":
                appointmentPage(c, method);
                return;
            case "get_exhibitor_appointments":
                exhibitorAppointments(c);
                return;
            case "sql_execute":
                RECEIVED.add("sql_execute " + new String(c.body, StandardCharsets.UTF_8));
                json(c, obj("SUCCESS", true, "MESSAGE", ""));
                return;
            default:
                notFound(c);
        }
    }

    private void endpoint(Call c, String name) throws Exception {
        if (failing(c, name)) {
            return;
        }
        switch (name) {
            case "Mobile_Sync/Userdb_Sync":
                userDbSync(c);
                return;
            default:
                if (!community.endpoint(c, name)) {
                    notFound(c);
                }
        }
    }

    private void webhook(Call c, String name) throws Exception {
        if (failing(c, name)) {
            return;
        }
        if (name.endsWith("/returnInfoWithQuestions")) {
            community.questions(c);
            return;
        }
        RECEIVED.add("webhook " + name + " " + new String(c.body, StandardCharsets.UTF_8));
        json(c, obj("SUCCESS", true));
    }

    private void page(Call c) throws IOException {
        String title = c.path.replaceAll(".*/", "").replace(".cfm", "");
        String html = "<html><head><title>" + title + "</title></head><body><h1>Example Expo 2026</h1><p>"
                + (title.isEmpty() ? "Welcome" : title) + " page of the example show web site.</p></body></html>";
        send(c.ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    // ---------------------------------------------------------------- start

    private void createAccount(Call c) throws IOException {
        String device = c.get("DEVICE_KEY");
        String key = device.isEmpty() || device.equals("null") ? newKey() : deviceUsers.computeIfAbsent(device, d -> newKey());
        json(c, obj("SUCCESS", true, "MESSAGE", "", "USER_KEY", key));
    }

    private void clientShows(Call c) throws IOException {
        String client = c.get("client_key");
        JsonArray out = new JsonArray();
        for (JsonElement s : shows) {
            if (client.equals(s.getAsJsonObject().get("CLIENT_ID").getAsString())) {
                out.add(s);
            }
        }
        json(c, out);
    }

    private JsonObject show(String key) {
        for (JsonElement s : shows) {
            if (s.getAsJsonObject().get("SHOW_KEY").getAsString().equalsIgnoreCase(key)) {
                return s.getAsJsonObject();
            }
        }
        return null;
    }

    /** Any image: a solid PNG in the object's colour; floor plans and splash images are larger. */
    private void image(Call c) throws IOException {
        String type = c.get("image_type").toLowerCase(Locale.US);
        String key = c.get("key_id");
        if (key.isEmpty()) {
            key = c.get("doc_id").isEmpty() ? c.get("show_key") + type : c.get("doc_id");
        }
        byte[] uploaded = pictures.get(key);
        if (uploaded != null) {
            send(c.ex, 200, "image/jpeg", uploaded);
            return;
        }
        int w = 256, h = 256;
        if (type.contains("floor")) {
            w = 1024;
            h = 768;
        } else if (type.contains("splash")) {
            w = 480;
            h = 800;
        } else if (type.contains("banner")) {
            w = 640;
            h = 160;
        } else if (type.contains("icon")) {
            w = h = 96;
        }
        png(c, Png.forKey(key, w, h));
    }

    // ---------------------------------------------------------------- show database

    private void sqliteDb(Call c) throws Exception {
        String showKey = c.get("show_key");
        int n;
        try {
            n = Integer.parseInt(c.get("db_number"));
        } catch (NumberFormatException e) {
            n = -1;
        }
        zipReply(c, show(showKey) == null ? null : showDb.zipped(showKey, n), n < 0 ? "showDb.zip" : "showSyncDb.zip");
    }

    private static void zipReply(Call c, byte[] zip, String name) throws IOException {
        if (zip == null) {
            notFound(c);
            return;
        }
        c.ex.getResponseHeaders().set("Content-Disposition", "attachment; filename=" + name);
        send(c.ex, 200, "application/zip", zip);
    }

    private void splashList(Call c) throws IOException {
        JsonArray data = new JsonArray();
        String show = c.get("show_key");
        for (int i = 1; i <= 2; i++) {
            JsonArray row = new JsonArray();
            row.add(show.isEmpty() ? "SPLASH-" + i : show.substring(0, Math.min(8, show.length())) + "-SPLASH-" + i);
            row.add("December, 0" + i + " 2026 09:00:00");
            data.add(row);
        }
        json(c, obj("DATA", data));
    }

    private String appKey(String show, String user) {
        return appKeys.computeIfAbsent(show + "|" + user, k -> {
            String key = newKey();
            appKeyUsers.put(key, user);
            return key;
        });
    }

    // ---------------------------------------------------------------- users

    private JsonObject findUser(String email) {
        for (JsonObject u : users) {
            if (u.get("EMAIL").getAsString().equalsIgnoreCase(email.trim())) {
                return u;
            }
        }
        return null;
    }

    private void login(Call c) throws IOException {
        RECEIVED.add("user_login " + c.ex.getRequestURI().getRawQuery());
        JsonObject u = findUser(c.get("email"));
        String pw = c.get("password");
        if (u == null || !(u.get("PASSWORD").getAsString().equals(pw) || u.get("BADGE_ID").getAsString().equals(pw))) {
            json(c, obj("SUCCESS", false, "MESSAGE", "Invalid email or password"));
            return;
        }
        String userKey = u.get("USER_KEY").getAsString();
        json(c, obj("SUCCESS", true, "MESSAGE", "",
                "USER_KEY", userKey,
                "APPLICATION_KEY", appKey(c.get("show_key"), userKey),
                "FIRST_NAME", u.get("FIRST_NAME").getAsString(),
                "LAST_NAME", u.get("LAST_NAME").getAsString(),
                "EMAIL", u.get("EMAIL").getAsString(),
                "BADGE_ID", u.get("BADGE_ID").getAsString(),
                "COMPANY", u.get("COMPANY").getAsString(),
                "ROLE_TITLE", "Attendee",
                "ROLE_TYPE", 1,
                "ACCESS_RIGHTS", "2",
                "PARENT_KEYS", userKey,
                "INVDTL_KEYS", ""));
    }

    /** Reply "code,message": 20 created, 21 e-mail already used, 0 missing fields. */
    private void signUp(Call c) throws IOException {
        RECEIVED.add("signUp " + c.ex.getRequestURI().getRawQuery());
        String email = c.get("email").trim();
        if (email.isEmpty() || !email.contains("@") || c.get("password").isEmpty()) {
            text(c, "0,Missing e-mail or password");
            return;
        }
        synchronized (users) {
            if (findUser(email) != null) {
                text(c, "21,Email Address Already Used");
                return;
            }
            users.add(obj("EMAIL", email, "PASSWORD", c.get("password"), "USER_KEY", newKey(),
                    "FIRST_NAME", c.get("first_name"), "LAST_NAME", c.get("last_name"), "COMPANY", "",
                    "TITLE", "", "BADGE_ID", String.valueOf(100000 + users.size() + 1)));
        }
        text(c, "20,Account created");
    }

    // ---------------------------------------------------------------- planner rows

    private void userDbSync(Call c) throws IOException {
        String user = appKeyUsers.getOrDefault(c.get("userKey"), c.get("userKey"));
        long watermark;
        try {
            watermark = Long.parseLong(c.get("watermark"));
        } catch (NumberFormatException e) {
            watermark = 0;
        }
        JsonArray data = new JsonArray();
        for (JsonObject row : itinerary.values()) {
            if (row.get("user").getAsString().equals(user) && row.get("show_id").getAsString().equals(c.get("showId"))
                    && row.get("vstamp").getAsLong() > watermark) {
                JsonObject out = row.deepCopy();
                out.remove("user");
                data.add(out);
            }
        }
        json(c, obj("Data", data));
    }

    // ---------------------------------------------------------------- dashboard

    private int bookmarkCount(String show, String linkKey) {
        int n = 0;
        for (JsonObject row : itinerary.values()) {
            if (row.get("show_id").getAsString().equals(show) && row.get("link_key").getAsString().equals(linkKey)
                    && "1".equals(row.get("active").getAsString())) {
                n++;
            }
        }
        return n;
    }

    /** Up to five scheduled sessions, most bookmarked first: "key^title^count|…". */
    private void trendingSessions(Call c) throws Exception {
        String show = c.get("show_key");
        List<String[]> rows = showDb.query(show, "select m.key_id, m.title from inv_mast m join inv_detail d on d.parent_key = m.key_id"
                + " and d.type = 671 and d.sub_type = 1 and d.active = 1 where m.show_id = ? and m.active = 1 and m.type = 671"
                + " and m.parent_key is null order by m.display_order", show);
        text(c, ranked(show, rows, 5, false));
    }

    /** The three most bookmarked exhibitors' products: "key^name^image url|…". */
    private void trendingProducts(Call c) throws Exception {
        String show = c.get("show_key");
        List<String[]> rows = showDb.query(show, "select key_id, company_name from con_parent where show_id = ? and active = 1"
                + " and type = 623 and status = 3 order by booth_no", show);
        text(c, ranked(show, rows, 3, true));
    }

    private String ranked(String show, List<String[]> rows, int max, boolean image) {
        List<String[]> sorted = new ArrayList<>(rows);
        sorted.sort((a, b) -> bookmarkCount(show, b[0]) - bookmarkCount(show, a[0]));
        StringBuilder sb = new StringBuilder();
        for (String[] r : sorted.subList(0, Math.min(max, sorted.size()))) {
            if (sb.length() > 0) {
                sb.append('|');
            }
            sb.append(r[0]).append('^').append(r[1]).append('^');
            sb.append(image ? "https://s2.eventhost.example/webservices/eshow/mobile_services_ios7.cfc?method=get_image&show_key="
                    + show + "&image_type=product&key_id=" + r[0] : String.valueOf(bookmarkCount(show, r[0])));
        }
        return sb.toString();
    }

    // ---------------------------------------------------------------- bookmarks and notes

    /**
     * insert: a new planner row (or "Bookmark Already Exists" with the server's row, or "Duplicate Key");
     * update_bookmark: removes it; update_notes: stores the note. A link_key starting "FAIL" answers HTTP 500.
     */
    private void bookmarkNotes(Call c) throws IOException {
        String link = c.get("link_key");
        if (link.startsWith("FAIL")) {
            send(c.ex, 500, "text/plain", "stub failure".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String record = c.get("record_key");
        String user = c.get("user_key");
        String show = c.get("show_key");
        String subType = c.get("subtype");
        RECEIVED.add("execute_bookmark_notes " + c.get("action") + " " + record + " " + link + " " + subType + " " + c.get("notes"));
        synchronized (itinerary) {
            JsonObject row = itinerary.get(record);
            switch (c.get("action")) {
                case "insert":
                    if (row != null) {
                        json(c, obj("SUCCESS", false, "MESSAGE", "Duplicate Key", "DATA", new JsonArray()));
                        return;
                    }
                    for (JsonObject r : itinerary.values()) {
                        if (r.get("user").getAsString().equals(user) && r.get("show_id").getAsString().equals(show)
                                && r.get("link_key").getAsString().equals(link) && r.get("sub_type").getAsString().equals(subType)
                                && "1".equals(r.get("active").getAsString())) {
                            json(c, obj("SUCCESS", false, "MESSAGE", "Bookmark Already Exists", "DATA", data(r)));
                            return;
                        }
                    }
                    row = plannerRow(record, user, show, link, subType);
                    row.addProperty("description", c.get("notes"));
                    itinerary.put(record, row);
                    json(c, obj("SUCCESS", true, "MESSAGE", "Bookmark Added", "DATA", data(row)));
                    return;
                case "update_bookmark":
                    if (row == null) {
                        json(c, obj("SUCCESS", false, "MESSAGE", "Record Not Found", "DATA", new JsonArray()));
                        return;
                    }
                    row.addProperty("active", "0");
                    touch(row);
                    json(c, obj("SUCCESS", true, "MESSAGE", "Bookmark Removed", "DATA", data(row)));
                    return;
                case "update_notes":
                    if (row == null) {
                        row = plannerRow(record, user, show, link, subType);
                        itinerary.put(record, row);
                    }
                    row.addProperty("description", c.get("notes"));
                    touch(row);
                    json(c, obj("SUCCESS", true, "MESSAGE", "Notes Updated", "DATA", data(row)));
                    return;
                default:
                    json(c, obj("SUCCESS", false, "MESSAGE", "Unknown action", "DATA", new JsonArray()));
            }
        }
    }

    private JsonObject plannerRow(String record, String user, String show, String link, String subType) {
        JsonObject row = obj("key_id", record, "client_id", "YOUR_CLIENT_KEY", "show_id", show, "parent_key", user,
                "link_key", link, "active", "1", "type", "656", "sub_type", subType, "create_date", now(), "status", "1",
                "description", "", "title", "", "start_date", "", "end_date", "", "confirmed", "", "CE_credits", "",
                "isConDetailCECredit", "", "primary_con_mast_key", user, "secondary_con_mast_key", "", "user", user);
        touch(row);
        return row;
    }

    private void touch(JsonObject row) {
        row.addProperty("vstamp", String.valueOf(vstamp.incrementAndGet()));
        row.addProperty("updated", now());
    }

    private static JsonArray data(JsonObject row) {
        JsonArray a = new JsonArray();
        a.add(obj("KEY_ID", row.get("key_id").getAsString(), "LINK_KEY", row.get("link_key").getAsString(),
                "SUB_TYPE", Integer.parseInt(row.get("sub_type").getAsString().isEmpty() ? "0" : row.get("sub_type").getAsString())));
        return a;
    }

    // ---------------------------------------------------------------- e-mail, scans, badge, documents

    /** Mails a speaker or exhibitor (link_key) when the show database has an address for them. */
    private void emailUser(Call c) throws Exception {
        List<String[]> to = showDb.query(c.get("show_key"), "select email from con_parent where key_id = ? and email is not null",
                c.get("link_key"));
        if (to.isEmpty() || c.get("message").trim().isEmpty()) {
            text(c, "ERROR: no address or no message");
            return;
        }
        RECEIVED.add("email_user " + to.get(0)[0] + " " + c.get("type") + " " + c.get("message"));
        text(c, "GOOD");
    }

    /** Mails the signed-in user's notes to them: needs a known user with notes on this show. */
    private void emailNotes(Call c) throws IOException {
        String user = c.get("user_key");
        int notes = 0;
        for (JsonObject r : itinerary.values()) {
            if (r.get("user").getAsString().equals(user) && !r.get("description").getAsString().isEmpty()) {
                notes++;
            }
        }
        JsonObject u = null;
        for (JsonObject x : users) {
            if (x.get("USER_KEY").getAsString().equals(user)) {
                u = x;
            }
        }
        if (u == null) {
            text(c, "ERROR: unknown user");
            return;
        }
        RECEIVED.add("email_notes " + u.get("EMAIL").getAsString() + " " + notes);
        text(c, "GOOD " + notes + " notes sent to " + u.get("EMAIL").getAsString());
    }

    /** scn_detail rows of an attendee (parent_key) in a session (session_id); status 1 = quiz passed. */
    private List<String[]> scans(String show, String attendee, String session) throws IOException {
        try {
            return showDb.query(show, "select status from scn_detail where parent_key = ? and session_id = ? and active = 1",
                    attendee, session);
        } catch (java.sql.SQLException e) {
            throw new IOException(e);
        }
    }

    private void badge(Call c) throws Exception {
        List<String[]> a = showDb.query(c.get("show_key"), "select first_name, last_name, company_name from con_parent"
                + " where order_number = ? and type in (605, 657) and active = 1", c.get("badge_id"));
        if (a.isEmpty()) {
            json(c, obj("ERROR_MESSAGE", "No badge was found for badge ID " + c.get("badge_id") + "."));
            return;
        }
        send(c.ex, 200, "application/pdf", pdf("Example Expo 2026", a.get(0)[0] + " " + a.get(0)[1], a.get(0)[2],
                "Badge " + c.get("badge_id")));
    }

    /** A document row (sup_mast custom_text3 = file name): PDFs as a one-page PDF, images as PNG. */
    private void document(Call c) throws Exception {
        String key = c.get("doc_key");
        if (key.isEmpty()) {
            key = c.get("key_id");
        }
        List<String[]> d = showDb.query(c.get("show_key").isEmpty() ? ShowDb.SAMPLE_SHOW : c.get("show_key"),
                "select title, custom_text3 from sup_mast where key_id = ? union all select title, custom_link1 from inv_detail"
                        + " where key_id = ?", key, key);
        String title = d.isEmpty() ? "Document " + key : d.get(0)[0];
        String file = d.isEmpty() || d.get(0)[1] == null ? key + ".pdf" : d.get(0)[1];
        c.ex.getResponseHeaders().set("Content-Disposition", "attachment; filename=" + file);
        if (file.toLowerCase(Locale.US).matches(".*\\.(png|jpg|jpeg)$")) {
            png(c, Png.forKey(key, 800, 600));
        } else {
            send(c.ex, 200, "application/pdf", pdf(title, "Example Expo 2026", file));
        }
    }

    private void uploadPicture(Call c) throws IOException {
        Map<String, byte[]> parts = multipart(c);
        byte[] image = parts.isEmpty() ? c.body : parts.get("photoFile");
        if (image == null || image.length == 0) {
            send(c.ex, 400, "text/plain", "no photoFile part".getBytes(StandardCharsets.UTF_8));
            return;
        }
        pictures.put(c.get("user_key"), image);
        json(c, obj("SUCCESS", true, "MESSAGE", "Picture saved"));
    }

    /** A one-page PDF showing the given lines. */
    static byte[] pdf(String... lines) {
        StringBuilder text = new StringBuilder("BT /F1 18 Tf 72 720 Td ");
        for (String l : lines) {
            text.append('(').append(l.replace("\\", "").replace("(", "").replace(")", "")).append(") Tj 0 -28 Td ");
        }
        text.append("ET");
        String[] objs = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        int[] offsets = new int[objs.length];
        for (int i = 0; i < objs.length; i++) {
            offsets[i] = pdf.length();
            pdf.append(i + 1).append(" 0 obj\n").append(objs[i]).append("\nendobj\n");
        }
        int xref = pdf.length();
        pdf.append("xref\n0 ").append(objs.length + 1).append("\n0000000000 65535 f \n");
        for (int o : offsets) {
            pdf.append(String.format(Locale.US, "%010d 00000 n \n", o));
        }
        pdf.append("trailer\n<< /Size ").append(objs.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    // ---------------------------------------------------------------- appointments

    /** "no" for an unknown exhibitor, the planner key of a requested appointment, else "new". */
    private void appointmentStatus(Call c) throws Exception {
        String exhibitor = c.get("appoint_key");
        List<String[]> e = showDb.query(c.get("show_key"), "select key_id from con_parent where key_id = ? and type = 623", exhibitor);
        String planner = appointments.get(c.get("master_key") + "|" + exhibitor);
        text(c, e.isEmpty() ? "no" : planner != null ? planner : "new");
    }

    /** The appointment page (get_page) and its form post (post_page), which books the appointment. */
    private void appointmentPage(Call c, String method) throws IOException {
        String master = c.get("master_Key");
        String exhibitor = c.get("appoint_Key");
        String html;
        if (method.equals("post_page")) {
            String planner = appointments.computeIfAbsent(master + "|" + exhibitor, k -> newKey());
            RECEIVED.add("appointment " + master + " " + exhibitor + " " + c.get("date") + " " + planner);
            html = "<html><body><h1>Appointment requested</h1><p>Reference " + planner + "</p></body></html>";
        } else {
            html = "<html><body><h1>Request an appointment</h1><form method=\"post\"><input name=\"date\" value=\"2026-12-15 10:00\"/>"
                    + "<button type=\"submit\">Request</button></form></body></html>";
        }
        send(c.ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    /** Booked appointments of an exhibitor: {"DATA":[{"PLANNER_KEY","MASTER_KEY","EXHIBITOR_KEY","STATUS"}]}. */
    private void exhibitorAppointments(Call c) throws IOException {
        JsonArray data = new JsonArray();
        for (Map.Entry<String, String> e : appointments.entrySet()) {
            String[] k = e.getKey().split("\\|");
            if (k[1].equals(c.get("exhibitor_key"))) {
                data.add(obj("PLANNER_KEY", e.getValue(), "MASTER_KEY", k[0], "EXHIBITOR_KEY", k[1], "STATUS", 20));
            }
        }
        json(c, obj("DATA", data));
    }

    /** The parts of a multipart body by name (form fields and files). */
    static Map<String, byte[]> multipart(Call c) {
        Map<String, byte[]> parts = new LinkedHashMap<>();
        String type = c.ex.getRequestHeaders().getFirst("Content-Type");
        if (type == null || !type.contains("boundary=")) {
            return parts;
        }
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
        String text = new String(c.body, StandardCharsets.ISO_8859_1);
        for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(head > 0 ? part.substring(0, head) : "");
            if (head > 0 && m.find()) {
                String content = part.substring(head + 4);
                if (content.endsWith("\r\n")) {
                    content = content.substring(0, content.length() - 2);
                }
                parts.put(m.group(1), content.getBytes(StandardCharsets.ISO_8859_1));
            }
        }
        return parts;
    }

    static long seconds() {
        return System.currentTimeMillis() / 1000;
    }
}
