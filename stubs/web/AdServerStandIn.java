// Stands in for the SmartAdServer ad server (mobile.smartadserver.com) that the SmartAdServer library in
// com.smartadserver.library calls: HTTPS on 127.0.0.2:443 (stubs/web/hosts maps the host there), certificate
// webstandin.p12. An ad call (POST /call2/pubmj/<site>/<page>/<format>/<master>/<time>/<target>/<device>/<agent>/
// with the form field jsonMessage) is answered with the ad of the data file adserver_ads whose site, page and format
// match the call, as the JSON the library reads, or with noAdAvailable; a count-click call is recorded and answered OK.
package web;

import com.sun.net.httpserver.HttpExchange;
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
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class AdServerStandIn {
    private static HttpsServer https;
    private static ExecutorService executor;
    private static File dir;
    private static final List<String> calls = Collections.synchronizedList(new ArrayList<>());

    public static synchronized void start() throws Exception {
        start(new File("stubs/web"));
    }

    /**
     * Starts the server on 127.0.0.2:443, or, when it already runs, reads its ads from dataDir and starts its record
     * afresh. A copy of this class in another class loader (Robolectric's sandbox) hands the call to the copy of the
     * system class loader, since the port belongs to the process.
     */
    public static synchronized void start(File dataDir) throws Exception {
        if (WebStandIn.shared(AdServerStandIn.class) != null) { WebStandIn.call(AdServerStandIn.class, "start", new Class<?>[] {File.class}, dataDir); return; }
        dir = dataDir;
        calls.clear();
        if (https != null) return;
        executor = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "ad-server-stand-in"); t.setDaemon(true); return t; });
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(new File(dir, "webstandin.p12"))) { ks.load(in, WebStandIn.KEYSTORE_PASSWORD); }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, WebStandIn.KEYSTORE_PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        ssl.createSSLEngine(); // see WebStandIn: the JDK's engine must read its EC groups before Conscrypt comes first
        https = HttpsServer.create(new InetSocketAddress(InetAddress.getByAddress(new byte[] {127, 0, 0, 2}), 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/", AdServerStandIn::handle);
        https.setExecutor(executor);
        https.start();
    }

    public static synchronized void stop() {
        if (WebStandIn.shared(AdServerStandIn.class) != null) { WebStandIn.call(AdServerStandIn.class, "stop", new Class<?>[0]); return; }
        if (https != null) { https.stop(0); https = null; }
        if (executor != null) { executor.shutdownNow(); executor = null; }
    }

    /** The paths of the calls received, in order. */
    @SuppressWarnings("unchecked")
    public static List<String> calls() {
        if (WebStandIn.shared(AdServerStandIn.class) != null) return (List<String>) WebStandIn.call(AdServerStandIn.class, "calls", new Class<?>[0]);
        synchronized (calls) { return new ArrayList<>(calls); }
    }

    private static void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getRawPath();
        calls.add(path);
        try {
            String[] p = path.split("/", -1);
            if (path.startsWith("/call2/pubmj/") && p.length >= 6) {
                String form = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                if (!form.startsWith("jsonMessage=")) { reply(ex, 400, "no jsonMessage"); return; }
                new org.json.JSONObject(URLDecoder.decode(form.substring(12), StandardCharsets.UTF_8));
                reply(ex, 200, answer(URLDecoder.decode(p[3], StandardCharsets.UTF_8),
                        URLDecoder.decode(p[4], StandardCharsets.UTF_8), URLDecoder.decode(p[5], StandardCharsets.UTF_8)));
            } else if (path.startsWith("/countclick/")) {
                reply(ex, 200, "OK");
            } else {
                reply(ex, 404, "Not found");
            }
        } catch (RuntimeException | org.json.JSONException e) {
            reply(ex, 400, String.valueOf(e));
        }
    }

    /** The ad of the data file for site, page and format, as the library reads it; noAdAvailable when none. */
    private static String answer(String site, String page, String format) throws IOException, org.json.JSONException {
        for (String line : Files.readAllLines(new File(dir, "adserver_ads").toPath(), StandardCharsets.UTF_8)) {
            if (line.isBlank() || line.startsWith("#")) continue;
            String[] f = line.split(";", -1);
            if (!f[0].equals(site) || !f[1].equals(page) || !f[2].equals(format)) continue;
            String countClick = "https://mobile.smartadserver.com/countclick/" + site + "/" + page + "/" + format;
            org.json.JSONObject density = new org.json.JSONObject()
                    .put("creativeurl", f[4]).put("creativelandscapeurl", f[5])
                    .put("clickurl", f[6]).put("countclickurl", countClick)
                    .put("clickurl_l", f[6]).put("countclickurl_l", countClick);
            org.json.JSONObject android = new org.json.JSONObject()
                    .put("ldpi", density).put("mdpi", density).put("hdpi", density);
            org.json.JSONObject ad = new org.json.JSONObject()
                    .put("creativetype", f[3]).put("android", android).put("bgcolor", f[7])
                    .put("transitiontype", f[8]).put("expand", "No").put("skip", "No").put("duration", "0");
            return new org.json.JSONObject().put("ad", ad).toString();
        }
        return new org.json.JSONObject().put("noAdAvailable", new org.json.JSONObject()
                .put("message", "no ad for site " + site + ", page " + page + ", format " + format)).toString();
    }

    private static void reply(HttpExchange ex, int code, String body) throws IOException {
        byte[] b = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", code == 200 && body.startsWith("{") ? "application/json" : "text/plain");
        ex.sendResponseHeaders(code, b.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(b); }
    }

    /** Argument: [dataDir], default stubs/web. Runs until the process ends. */
    public static void main(String[] args) throws Exception {
        start(new File(args.length > 0 ? args[0] : "stubs/web"));
        System.out.println("ad-server stand-in on 127.0.0.2:443 (https), data " + dir);
        Thread.currentThread().join();
    }
}
