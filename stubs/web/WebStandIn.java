// Stands in for the maker's web servers (config, statistics, push registration, online log, ad properties, pictures),
// on loopback over HTTP and HTTPS. Data files beside this class in stubs/web/: config.properties, ad_properties_6
// (_en, _fr), carpet_banner.png, avatar.png, games.csv; webstandin.p12 (server key), webstandin-trust.p12 (client
// trust store) and hosts (for -Djdk.net.hosts.file) map the code's host names to this server.
package web;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class WebStandIn {
    public static final char[] KEYSTORE_PASSWORD = "standin".toCharArray();

    private static HttpServer http;
    private static HttpsServer https;
    private static ExecutorService executor;
    private static File dir;

    /** One played game: from games.csv or from a post to onlinelog.php. */
    private static final class Game {
        final String pid; final int gameType; final int mpType; final YearMonth month; final String result;
        Game(String pid, int gameType, int mpType, YearMonth month, String result) {
            this.pid = pid; this.gameType = gameType; this.mpType = mpType; this.month = month; this.result = result;
        }
    }

    private static final List<Game> games = Collections.synchronizedList(new ArrayList<>());
    private static final Map<String, Map<String, String>> registrations = Collections.synchronizedMap(new LinkedHashMap<>());
    private static final List<Map<String, String>> invitations = Collections.synchronizedList(new ArrayList<>());
    private static final List<Map<String, String>> onlineLog = Collections.synchronizedList(new ArrayList<>());

    public static synchronized void start() throws Exception {
        start(80, 443, new File("stubs/web"));
    }

    /**
     * Starts the server, or, when it already runs on these ports, serves dataDir and starts its records afresh
     * without binding again. A copy of this class in another class loader (Robolectric's sandbox) hands every call
     * to the one copy of the system class loader, since the ports belong to the process.
     */
    public static synchronized void start(int httpPort, int httpsPort, File dataDir) throws Exception {
        if (shared(WebStandIn.class) != null) { call(WebStandIn.class, "start", new Class<?>[] {int.class, int.class, File.class}, httpPort, httpsPort, dataDir); return; }
        boolean running = http != null && https != null
                && http.getAddress().getPort() == httpPort && https.getAddress().getPort() == httpsPort;
        if (!running) stop();
        dir = dataDir;
        games.clear(); registrations.clear(); invitations.clear(); onlineLog.clear();
        readGames(new File(dir, "games.csv"));
        if (running) return;

        executor = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "web-stand-in"); t.setDaemon(true); return t; });
        InetAddress loopback = InetAddress.getByAddress(new byte[] {127, 0, 0, 1});

        http = HttpServer.create(new InetSocketAddress(loopback, httpPort), 0);
        http.createContext("/", WebStandIn::handle);
        http.setExecutor(executor);
        http.start();

        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(new File(dir, "webstandin.p12"))) { ks.load(in, KEYSTORE_PASSWORD); }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, KEYSTORE_PASSWORD);
        // The first TLS provider: the JDK's, or Conscrypt once a Robolectric test has put it first. The JDK's engine
        // reads its EC groups once from the first provider, which Conscrypt can't answer: make an engine now.
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        ssl.createSSLEngine();
        https = HttpsServer.create(new InetSocketAddress(loopback, httpsPort), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/", WebStandIn::handle);
        https.setExecutor(executor);
        https.start();
    }

    public static synchronized void stop() {
        if (shared(WebStandIn.class) != null) { call(WebStandIn.class, "stop", new Class<?>[0]); return; }
        if (http != null) { http.stop(0); http = null; }
        if (https != null) { https.stop(0); https = null; }
        if (executor != null) { executor.shutdownNow(); executor = null; }
    }

    /** Everything posted to onlinelog.php, in order. */
    @SuppressWarnings("unchecked")
    public static List<Map<String, String>> onlineLog() {
        if (shared(WebStandIn.class) != null) return (List<Map<String, String>>) call(WebStandIn.class, "onlineLog", new Class<?>[0]);
        synchronized (onlineLog) { return new ArrayList<>(onlineLog); }
    }

    /** gcmServer.php registrations by regid. */
    @SuppressWarnings("unchecked")
    public static Map<String, Map<String, String>> registrations() {
        if (shared(WebStandIn.class) != null) return (Map<String, Map<String, String>>) call(WebStandIn.class, "registrations", new Class<?>[0]);
        synchronized (registrations) { return new LinkedHashMap<>(registrations); }
    }

    /** gcmServer.php invitations (regid, message), in order. */
    @SuppressWarnings("unchecked")
    public static List<Map<String, String>> invitations() {
        if (shared(WebStandIn.class) != null) return (List<Map<String, String>>) call(WebStandIn.class, "invitations", new Class<?>[0]);
        synchronized (invitations) { return new ArrayList<>(invitations); }
    }

    /** The copy of a class in the system class loader when the given one is another (e.g. Robolectric's), else null. */
    static Class<?> shared(Class<?> own) {
        try {
            Class<?> c = Class.forName(own.getName(), true, ClassLoader.getSystemClassLoader());
            return c == own ? null : c;
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    /** Calls a static method of the shared copy of a class. */
    static Object call(Class<?> own, String name, Class<?>[] types, Object... args) {
        try {
            return shared(own).getMethod(name, types).invoke(null, args);
        } catch (java.lang.reflect.InvocationTargetException e) {
            Throwable t = e.getCause();
            if (t instanceof RuntimeException) throw (RuntimeException) t;
            throw new IllegalStateException(t);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void readGames(File csv) throws IOException {
        YearMonth now = YearMonth.now();
        for (String line : Files.readAllLines(csv.toPath(), StandardCharsets.UTF_8)) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            String[] f = line.split(",");
            games.add(new Game(f[0], Integer.parseInt(f[1]), Integer.parseInt(f[2]), now.minusMonths(Integer.parseInt(f[3])), f[4]));
        }
    }

    private static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> params = parse(ex.getRequestURI().getRawQuery());
            if ("POST".equals(ex.getRequestMethod())) {
                params.putAll(parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            }
            String name = path.substring(path.lastIndexOf('/') + 1);
            switch (name) {
                case "getuserinfo.php": reply(ex, 200, "application/json", userInfo(params)); break;
                case "gcmServer.php": gcm(ex, params); break;
                case "onlinelog.php": onlineLog(params); reply(ex, 200, "text/plain", "OK"); break;
                default:
                    File file = new File(dir, name);
                    if (name.isEmpty() || !file.isFile()) { reply(ex, 404, "text/plain", "Not found"); break; }
                    String type = name.endsWith(".png") ? "image/png" : "text/plain";
                    reply(ex, 200, type, Files.readAllBytes(file.toPath()));
            }
        } catch (RuntimeException e) {
            reply(ex, 400, "text/plain", String.valueOf(e));
        }
    }

    /** Counts the games of pid for gameType and mpType in year/month (0 = any) as the statistics JSON array. */
    private static String userInfo(Map<String, String> p) {
        String pid = p.get("pid");
        int gameType = Integer.parseInt(p.get("gameType"));
        int mpType = Integer.parseInt(p.get("mpType"));
        int year = Integer.parseInt(p.getOrDefault("year", "0"));
        int month = Integer.parseInt(p.getOrDefault("month", "0"));
        int count = 0, won = 0, lost = 0, aborted = 0;
        synchronized (games) {
            for (Game g : games) {
                if (!g.pid.equals(pid) || g.mpType != mpType) continue;
                if (g.gameType >= 0 && g.gameType != gameType) continue;
                if (year != 0 && g.month.getYear() != year) continue;
                if (month != 0 && g.month.getMonthValue() != month) continue;
                count++;
                if ("won".equals(g.result)) won++;
                else if ("lost".equals(g.result)) lost++;
                else if ("aborted".equals(g.result)) aborted++;
            }
        }
        double rating = won + lost == 0 ? 0 : (double) won / (won + lost);
        return String.format(Locale.ROOT, "[{\"pid\":\"%s\",\"games\":%d,\"won\":%d,\"lost\":%d,\"aborted\":%d,\"rating\":%.3f}]",
                pid.replace("\\", "\\\\").replace("\"", "\\\""), count, won, lost, aborted, rating);
    }

    private static void gcm(HttpExchange ex, Map<String, String> p) throws IOException {
        String action = String.valueOf(p.get("action"));
        String regid = p.get("regid");
        switch (action) {
            case "insert": registrations.put(regid, p); break;
            case "update": registrations.computeIfAbsent(regid, k -> new LinkedHashMap<>()).putAll(p); break;
            case "delete": registrations.remove(regid); break;
            case "invite": invitations.add(p); break;
            default: reply(ex, 400, "text/plain", "unknown action " + action); return;
        }
        reply(ex, 200, "text/plain", "OK");
    }

    /**
     * Records a finished hosted game. The post names the host player (user), the link (status WIFI or BT) and the
     * number of players, but no game type or result: it counts as a game of that player, for every game type, under
     * mpType 2 (WIFI) or 1 (BT), in the current month.
     */
    private static void onlineLog(Map<String, String> p) {
        onlineLog.add(p);
        String status = String.valueOf(p.get("status"));
        int mpType = "WIFI".equals(status) ? 2 : "BT".equals(status) ? 1 : -1;
        if (p.get("user") != null && mpType > 0) games.add(new Game(p.get("user"), -1, mpType, YearMonth.now(), ""));
    }

    private static Map<String, String> parse(String form) {
        Map<String, String> m = new LinkedHashMap<>();
        if (form == null || form.isEmpty()) return m;
        for (String pair : form.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return m;
    }

    private static void reply(HttpExchange ex, int code, String type, String body) throws IOException {
        reply(ex, code, type + "; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private static void reply(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(body); }
    }

    /** Arguments: [httpPort [httpsPort [dataDir]]], defaults 80, 443, stubs/web. Runs until the process ends. */
    public static void main(String[] args) throws Exception {
        int httpPort = args.length > 0 ? Integer.parseInt(args[0]) : 80;
        int httpsPort = args.length > 1 ? Integer.parseInt(args[1]) : 443;
        File dataDir = new File(args.length > 2 ? args[2] : "stubs/web");
        start(httpPort, httpsPort, dataDir);
        System.out.println("web stand-in on 127.0.0.1:" + httpPort + " (http) and :" + httpsPort + " (https), data " + dataDir);
        Thread.currentThread().join();
    }
}
