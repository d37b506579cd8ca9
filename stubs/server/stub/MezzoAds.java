package stub;

import com.brilavik.common.AES256Cipher;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

/**
 * STAND-IN for the com.dorretec ad servers: the ad server's *.mezzo paths (banner sdk/mansdk,
 * interstitial sdkinter, ending flex, video movie, init_info, pkg_ag_list) and the SSP exchange
 * (ssp.mezzo), all reached through the MEZZO_HOST setting. Each request's m_i parameter is
 * decrypted with the SDK's own AES key and IV (the protocol's encoding) and the answer is built
 * from it: the placement (a_publisher/a_media/a_section), the rich flag, the request id and the
 * host asked. The ads it hands out point back here: creative images (/mezzo/img/, a PNG of the
 * size and colour named in the file name), landing pages, impression, click, SSP/DSP and video
 * tracking pings (/mezzo/<kind>) and ad files (/mezzo/file/; one named cut* breaks off midway).
 * Every request is recorded in {@link #EVENTS} (also listed by GET /mezzo/events).
 */
public class MezzoAds {

    /** One request the server got: kind is the path's name ("sdk.mezzo", "imp", "ssp_click", ...). */
    public static final class Event {
        public final String kind;
        public final String path;
        public final Map<String, String> params;

        Event(String kind, String path, Map<String, String> params) {
            this.kind = kind;
            this.path = path;
            this.params = params;
        }

        @Override
        public String toString() {
            return kind + " " + path + " " + params;
        }
    }

    /** What the ad server answers for one placement; tests change these. */
    public static final class Placement {
        public volatile String errorCode = "0";
        public volatile String useSsp = "0";
        public volatile String adType = "1";
        public volatile String rotateTime = "10";
        public volatile String sspError = "0";
        /** SSP code_type: 0 html, 1 image, 2 adm. */
        public volatile String sspCodeType = "1";
        final AtomicInteger served = new AtomicInteger();
    }

    public static final List<Event> EVENTS = Collections.synchronizedList(new ArrayList<>());
    static final Map<String, Placement> PLACEMENTS = new ConcurrentHashMap<>();
    /** Ad groups per "publisher/media": {ad_group_no, pkg_target, pkg_target_list, pkg_filter, pkg_filter_list}. */
    static final Map<String, List<String[]>> GROUPS = new ConcurrentHashMap<>();
    /** SDK configuration handed out by init_info. */
    public static volatile String intervalSec = "0";
    public static volatile String confPeriodMs = "600000";
    public static volatile String pkgPeriodMs = "3600000";

    private static final String[] COLOURS = {"3366CC", "CC6633", "33AA66"};

    public static Placement placement(String publisher, String media, String section) {
        return PLACEMENTS.computeIfAbsent(publisher + "/" + media + "/" + section, k -> new Placement());
    }

    /** Back to the default configuration: no ad groups, no request interval. */
    public static void resetConf() {
        GROUPS.clear();
        intervalSec = "0";
        confPeriodMs = "600000";
        pkgPeriodMs = "3600000";
    }

    public static void addGroup(String publisher, String media, String... group) {
        GROUPS.computeIfAbsent(publisher + "/" + media, k -> Collections.synchronizedList(new ArrayList<>())).add(group);
    }

    public static List<Event> events(String kind) {
        List<Event> found = new ArrayList<>();
        synchronized (EVENTS) {
            for (Event e : EVENTS) {
                if (e.kind.equals(kind)) found.add(e);
            }
        }
        return found;
    }

    static void register(HttpServer s) {
        for (String path : new String[] {"/sdk.mezzo", "/mansdk.mezzo", "/sdkinter.mezzo", "/flex.mezzo", "/ssp.mezzo",
                "/movie.mezzo", "/init_info.mezzo", "/pkg_ag_list.mezzo"}) {
            s.createContext(path, MezzoAds::adRequest);
        }
        s.createContext("/mezzo/", MezzoAds::asset);
    }

    // ---- *.mezzo ----

    private static void adRequest(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String kind = path.substring(1, path.indexOf(".mezzo") + 6);
        Map<String, String> p;
        try {
            p = decode(StubServer.parseQuery(ex.getRequestURI().getRawQuery()).get("m_i"));
        } catch (Exception e) {
            StubServer.send(ex, 400, "text/plain", ("bad m_i: " + e).getBytes(StandardCharsets.UTF_8));
            return;
        }
        p.put("User-Agent", String.valueOf(ex.getRequestHeaders().getFirst("User-Agent")));
        p.put("method", ex.getRequestMethod());
        EVENTS.add(new Event(kind, path, p));
        if (!"3".equals(p.get("d_os_index")) || !p.containsKey("d_adid")) {
            StubServer.send(ex, 400, "text/plain", "missing d_adid/d_os_index".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/mezzo/";
        JsonObject reply;
        switch (kind) {
            case "init_info.mezzo": reply = conf(); break;
            case "pkg_ag_list.mezzo": reply = groups(p); break;
            case "ssp.mezzo": reply = ssp(p, base); break;
            case "movie.mezzo": reply = movie(path, p, base); break;
            case "sdkinter.mezzo": reply = ads(p, base, "i", 320, 480); break;
            case "flex.mezzo": reply = ads(p, base, "e", 320, 480); break;
            default: reply = ads(p, base, "b", 320, 50); break;
        }
        StubServer.sendJson(ex, reply.toString());
    }

    /** Banner, interstitial and ending: the next of three creatives of the placement. */
    private static JsonObject ads(Map<String, String> p, String base, String letter, int w, int h) {
        Placement pl = placement(p.get("a_publisher"), p.get("a_media"), p.get("a_section"));
        JsonObject reply = new JsonObject();
        reply.addProperty("error_code", pl.errorCode);
        reply.addProperty("use_ssp", pl.useSsp);
        reply.addProperty("ad_type", pl.adType);
        reply.addProperty("rotatetime", pl.rotateTime);
        JsonArray list = new JsonArray();
        if ("0".equals(pl.errorCode)) {
            int n = pl.served.incrementAndGet();
            String id = letter + ((n - 1) % COLOURS.length + 1);
            String colour = COLOURS[(n - 1) % COLOURS.length];
            String rid = p.getOrDefault("i_request_id", "");
            String img = base + "img/" + id + "-" + w + "x" + h + "-" + colour + ".png";
            String landing = base + "land?ad=" + id;
            JsonObject ad = new JsonObject();
            ad.addProperty("cmp_no", p.get("a_publisher"));
            ad.addProperty("ad_group_no", "0");
            ad.addProperty("ad_no", id);
            ad.addProperty("img_path", img);
            ad.addProperty("img_name", id + ".png");
            ad.addProperty("click_option", "0");
            ad.addProperty("click_action_type", "0");
            ad.addProperty("landing_url", landing);
            ad.addProperty("bg_color", "#" + colour);
            ad.addProperty("width", String.valueOf(w));
            ad.addProperty("height", String.valueOf(h));
            ad.addProperty("end_datetime", String.valueOf(System.currentTimeMillis() / 1000 + 24 * 3600));
            ad.addProperty("impression_api", base + "imp?ad=" + id + "&i_request_key=" + rid);
            ad.addProperty("click_api", "");
            ad.addProperty("click_tracking_api", base + "click?ad=" + id + "&i_request_key=" + rid);
            ad.addProperty("html", "<html><body style='margin:0'><a href='" + landing + "'><img src='" + img
                    + "' width='100%'></a></body></html>");
            list.add(ad);
        }
        reply.add("list", list);
        return reply;
    }

    private static JsonObject ssp(Map<String, String> p, String base) {
        Placement pl = placement(p.get("a_publisher"), p.get("a_media"), p.get("a_section"));
        JsonObject reply = new JsonObject();
        reply.addProperty("error_code", pl.sspError);
        if (!"0".equals(pl.sspError)) return reply;
        int n = pl.served.incrementAndGet();
        String id = "s" + n;
        String rid = p.getOrDefault("i_request_id", "");
        String img = base + "img/" + id + "-320x50-AA3399.png";
        String landing = base + "land?ad=" + id;
        reply.addProperty("code_type", pl.sspCodeType);
        reply.addProperty("html", "<html><body><a href='" + landing + "'><img src='" + img + "'></a></body></html>");
        reply.addProperty("adm", "<div><a href='" + landing + "'>" + id + "</a></div>");
        reply.addProperty("img_path", img);
        reply.addProperty("bg_color", "#AA3399");
        reply.addProperty("width", "320");
        reply.addProperty("height", "50");
        reply.addProperty("landing_url", landing);
        for (String ping : new String[] {"ssp_imp", "ssp_click", "dsp_imp", "dsp_click"}) {
            reply.addProperty(ping, base + ping + "?ad=" + id + "&i_request_key=" + rid);
        }
        return reply;
    }

    /** /movie.mezzo/{appId}{windowId}/: one video ad for that slot with its tracking events. */
    private static JsonObject movie(String path, Map<String, String> p, String base) {
        String slot = path.substring("/movie.mezzo".length()).replace("/", "");
        String q = "slot=" + slot + "&cat=" + p.getOrDefault("i_video_category", "");
        JsonObject ad = new JsonObject();
        ad.addProperty("mediafile_src", base + "video/" + slot + ".mp4");
        ad.addProperty("impression", base + "vimp?" + q);
        JsonArray tracking = new JsonArray();
        for (String event : new String[] {"start", "firstQuartile", "midpoint", "thirdQuartile", "complete"}) {
            JsonObject t = new JsonObject();
            t.addProperty("event", event);
            t.addProperty("event_traking", base + "vtrack?e=" + event + "&" + q);
            tracking.add(t);
        }
        ad.add("tracking", tracking);
        JsonArray ads = new JsonArray();
        if (!slot.isEmpty()) ads.add(ad);
        JsonObject reply = new JsonObject();
        reply.add("ads", ads);
        return reply;
    }

    private static JsonObject conf() {
        JsonObject reply = new JsonObject();
        reply.addProperty("error_code", "0");
        reply.addProperty("conf_period", confPeriodMs);
        reply.addProperty("interval", intervalSec);
        reply.addProperty("pkg_flag", GROUPS.isEmpty() ? "0" : "1");
        reply.addProperty("pkg_period", pkgPeriodMs);
        return reply;
    }

    private static JsonObject groups(Map<String, String> p) {
        JsonArray list = new JsonArray();
        for (String[] g : GROUPS.getOrDefault(p.get("a_publisher") + "/" + p.get("a_media"), Collections.emptyList())) {
            JsonObject o = new JsonObject();
            o.addProperty("ad_group_no", g[0]);
            o.addProperty("pkg_target", g[1]);
            o.addProperty("pkg_target_list", g[2]);
            o.addProperty("pkg_filter", g[3]);
            o.addProperty("pkg_filter_list", g[4]);
            list.add(o);
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("error_code", "0");
        reply.add("list", list);
        return reply;
    }

    /** m_i = URL-decoded Base64 of AES-256-CBC(plain + "&end="); values in plain are not encoded. */
    static Map<String, String> decode(String mi) throws Exception {
        byte[] key = Arrays.copyOf(AES256Cipher.MASTERPASSWORD.getBytes(StandardCharsets.UTF_8), 32);
        byte[] iv = Arrays.copyOf(AES256Cipher.IV.getBytes(StandardCharsets.UTF_8), 16);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        String plain = new String(cipher.doFinal(Base64.getMimeDecoder().decode(mi)), StandardCharsets.UTF_8);
        Map<String, String> m = new LinkedHashMap<>();
        for (String pair : plain.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) m.putIfAbsent(pair.substring(0, i), pair.substring(i + 1));
        }
        return m;
    }

    // ---- /mezzo/: creatives, pings, ad files ----

    private static void asset(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String rest = path.substring("/mezzo/".length());
        String kind = rest.contains("/") ? rest.substring(0, rest.indexOf('/')) : rest;
        Map<String, String> q = StubServer.parseQuery(ex.getRequestURI().getRawQuery());
        EVENTS.add(new Event(kind, path, q));
        switch (kind) {
            case "img": {
                // <id>-<w>x<h>-<RRGGBB>.png
                String[] parts = rest.substring(4).replace(".png", "").split("-");
                try {
                    String[] size = parts[1].split("x");
                    StubServer.send(ex, 200, "image/png", png(Integer.parseInt(size[0]), Integer.parseInt(size[1]),
                            Integer.parseInt(parts[2], 16)));
                } catch (RuntimeException e) {
                    StubServer.send(ex, 404, "text/plain", ("no such creative: " + rest).getBytes(StandardCharsets.UTF_8));
                }
                return;
            }
            case "file":
                if (rest.startsWith("file/cut")) {
                    // an ad file whose reply breaks off after its first bytes
                    ex.sendResponseHeaders(200, 0);
                    ex.getResponseBody().write("ad file".getBytes(StandardCharsets.UTF_8));
                    ex.getResponseBody().flush();
                    throw new IOException("reply cut off");
                }
                StubServer.send(ex, 200, "application/octet-stream",
                        ("ad file " + rest.substring(5) + "\n").getBytes(StandardCharsets.UTF_8));
                return;
            case "land":
                StubServer.send(ex, 200, "text/html; charset=utf-8",
                        ("<html><body>landing page of " + q.get("ad") + "</body></html>").getBytes(StandardCharsets.UTF_8));
                return;
            case "events": {
                StringBuilder sb = new StringBuilder();
                synchronized (EVENTS) {
                    for (Event e : EVENTS) sb.append(e).append('\n');
                }
                StubServer.send(ex, 200, "text/plain; charset=utf-8", sb.toString().getBytes(StandardCharsets.UTF_8));
                return;
            }
            default:
                // imp, click, ssp_imp, ssp_click, dsp_imp, dsp_click, vimp, vtrack: recorded above
                StubServer.send(ex, 200, "text/plain", "ok".getBytes(StandardCharsets.UTF_8));
        }
    }

    private static byte[] png(int w, int h, int rgb) throws IOException {
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        int[] pixels = new int[w * h];
        Arrays.fill(pixels, rgb);
        image.setRGB(0, 0, w, h, pixels, 0, w);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
