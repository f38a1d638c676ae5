// Part of the server stand-in: starts the HTTPS server (routes by path) and the socket.io server, each on port 443 of its loopback address.
package stubserver;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOServer;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Run standalone with {@link #main}, or call {@link #start()} (tests do, once per JVM). The key store comes from the
 * folder in -Dstubserver.dir (default target/stub-server), which stubs/server/prepare.sh fills at build time.
 */
public final class StubServer {
    /** A route's answer: a Map or List (sent as JSON), a String (sent as HTML) or a byte[] (sent as PNG). */
    public interface Handler { Object handle(Req r) throws Exception; }

    private static final Map<String, Handler> ROUTES = new TreeMap<>();
    /** Switches that a test or a person sets with GET /_stub/set?name=value (each area documents its own). */
    public static final Map<String, String> SETTINGS = new ConcurrentHashMap<>();
    private static boolean started;

    private StubServer() { }

    /** A path, or a prefix ending in "/" that answers every path under it (the longest prefix wins). */
    static void route(String path, Handler h) { ROUTES.put(path, h); }

    public static String setting(String name, String def) { return SETTINGS.getOrDefault(name, def); }

    public static void main(String[] args) throws Exception {
        start();
        String[] at = Data.addresses();
        System.out.println("server stand-in: https on " + at[0] + ":443, socket.io on " + at[1] + ":443; paths: " + ROUTES.keySet());
    }

    public static synchronized void start() throws Exception {
        if (started) return;
        started = true;
        FlightApi.register();
        HotelApi.register();
        OrderApi.register();
        MiscApi.register();
        BookingApi.register();
        route("/img/", r -> Data.png(r.path));
        route("/_stub/set", r -> { SETTINGS.putAll(r.p); return Req.obj("status", "ok", "settings", SETTINGS); });

        File keys = new File(System.getProperty("stubserver.dir", "target/stub-server"), "server.p12");
        char[] pass = "changeit".toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keys)) { ks.load(in, pass); }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
        kmf.init(ks, pass);
        SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
        ssl.init(kmf.getKeyManagers(), null, null);
        String[] at = Data.addresses();
        HttpsServer https;
        try {
            https = HttpsServer.create(new InetSocketAddress(at[0], 443), 64);
        } catch (BindException e) {
            System.err.println("server stand-in: " + at[0] + ":443 is taken, so one already runs there; using it");
            return;
        }
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/", StubServer::serve);
        https.setExecutor(Executors.newCachedThreadPool());
        https.start();

        Configuration io = new Configuration();
        io.setHostname(at[1]);
        io.setPort(443);
        io.setKeyStoreFormat("PKCS12");
        io.setKeyStore(new FileInputStream(keys));
        io.setKeyStorePassword("changeit");
        io.setSSLProtocol("TLS");
        io.getSocketConfig().setReuseAddress(true); // a JVM that ran just before may leave connections in TIME_WAIT
        io.setAuthorizationListener(data -> !"1".equals(setting("socket_down", "0")));
        SocketIOServer socket = new SocketIOServer(io);
        FlightApi.socket(socket);
        socket.start();
    }

    private static Handler find(String path) {
        Handler h = ROUTES.get(path);
        if (h != null) return h;
        String best = null;
        for (String k : ROUTES.keySet()) {
            if (k.endsWith("/") && path.startsWith(k) && (best == null || k.length() > best.length())) best = k;
        }
        return best == null ? null : ROUTES.get(best);
    }

    private static void serve(HttpExchange ex) throws IOException {
        Object out;
        int code = 200;
        try {
            Req r = new Req(ex);
            Handler h = find(r.path);
            out = h == null ? null : h.handle(r);
            if (out == null) {
                code = 404;
                out = Req.obj("status", "404", "message", "no such path: " + r.path);
            }
        } catch (Exception e) {
            e.printStackTrace();
            code = 500;
            out = Req.obj("status", "500", "message", String.valueOf(e));
        }
        byte[] body;
        String type;
        if (out instanceof byte[]) {
            body = (byte[]) out;
            type = "image/png";
        } else if (out instanceof String) {
            body = ((String) out).getBytes(StandardCharsets.UTF_8);
            type = "text/html; charset=utf-8";
        } else {
            body = Req.json(out).getBytes(StandardCharsets.UTF_8);
            type = "application/json; charset=utf-8";
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(body); }
    }
}
