package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * STAND-IN SERVER. One small HTTP server on 127.0.0.1 that stands in for every host the code
 * names: the app's own API server, the push service, the ad servers and the translator. Each
 * part registers its paths in {@link #start()}. It keeps its state in memory while it runs and
 * answers from the requests it gets.
 *
 * Run it alone with {@code java -cp ... stub.StubServer [port]}; tests call {@link #start()}.
 */
public class StubServer {
    public static final String HOST = "127.0.0.1";
    public static final int PORT = Integer.getInteger("stub.port", 18080);

    private static HttpServer server;

    /** Starts the server once. A port already taken is taken as the server running elsewhere. */
    public static synchronized void start() throws IOException {
        if (server != null) return;
        HttpServer s;
        try {
            s = HttpServer.create(new InetSocketAddress(HOST, PORT), 50);
        } catch (BindException e) {
            return;
        }
        s.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        }));
        // each part registers its paths here, one line a part
        MezzoAds.register(s);
        ChatServer.register(s);
        DorrarixAds.register(s);
        GappingAds.register(s);
        AdFitAds.register(s);
        LanlenoAds.register(s);
        TordalixServer.register(s);
        s.start();
        server = s;
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("stand-in server on http://" + HOST + ":" + PORT);
        Thread.currentThread().join();
    }

    // ---- helpers for the parts ----

    public static byte[] readBody(HttpExchange ex) throws IOException {
        InputStream in = ex.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    /** Query string or urlencoded form into a map; the first value of a name wins. */
    public static Map<String, String> parseQuery(String q) {
        Map<String, String> m = new LinkedHashMap<>();
        if (q == null || q.isEmpty()) return m;
        for (String pair : q.split("&")) {
            int i = pair.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), StandardCharsets.UTF_8);
            String v = i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8);
            m.putIfAbsent(k, v);
        }
        return m;
    }

    public static void send(HttpExchange ex, int code, String contentType, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    public static void sendJson(HttpExchange ex, String json) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }
}
