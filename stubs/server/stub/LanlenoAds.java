package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * STAND-IN for the kr.co.lanleno.dmpcontrol ad delivery server (retrieveAdnPortal.dmd), its
 * creatives, landing pages and click/action log URLs.
 *
 * The slot id (var02) names the ad to build: {@code TYPE-LANDING[-DP[seconds]]}, where TYPE is
 * HTML, IMAGE or VIDEO, LANDING is UL, DN, CN, VP, SA or ZZ and DP is a display type (F full
 * screen for the given seconds, default 3; E expand; S), sent in the case given. A slot of another
 * form, or a request not from "Android" (var08), is answered with status 330 (slot/OS error).
 * var09 is the device id; an empty one gets a new id. Log hits are kept in {@link #LOGS}, ad
 * requests in {@link #REQUESTS}; GET /lanleno/recorded lists the log hits.
 */
public class LanlenoAds {
    public static final List<String> LOGS = new CopyOnWriteArrayList<>();
    public static final List<Map<String, String>> REQUESTS = new CopyOnWriteArrayList<>();
    private static final AtomicInteger devices = new AtomicInteger();

    static void register(HttpServer s) {
        s.createContext("/cd/cdNavi/retrieveAdnPortal.dmd", LanlenoAds::deliver);
        s.createContext("/lanleno/", LanlenoAds::serve);
    }

    private static String base() {
        return "http://" + StubServer.HOST + ":" + StubServer.PORT + "/lanleno/";
    }

    private static void deliver(HttpExchange ex) throws IOException {
        Map<String, String> q = StubServer.parseQuery(ex.getRequestURI().getRawQuery());
        REQUESTS.add(q);
        String slot = q.getOrDefault("var02", "");
        String[] p = slot.split("-");
        boolean known = p.length >= 2 && p.length <= 3 && p[0].matches("HTML|IMAGE|VIDEO")
                && p[1].matches("UL|DN|CN|VP|SA|ZZ") && (p.length == 2 || p[2].matches("[FESfes][0-9]*"));
        if (!known || !"Android".equals(q.get("var08"))) {
            StubServer.send(ex, 330, "text/plain", new byte[0]);
            return;
        }
        String device = q.getOrDefault("var09", "");
        if (device.isEmpty()) device = "LD" + (100000 + devices.incrementAndGet());
        String type = p[0], landing = p[1];
        String dp = p.length == 3 ? p[2].substring(0, 1) : "";
        String dpTime = p.length == 3 && p[2].length() > 1 ? p[2].substring(1) : "3";
        String key = URLEncoder.encode(slot, StandardCharsets.UTF_8);
        String video = base() + "video/" + key + ".mp4";
        String page = base() + "landing/" + key;

        JsonObject c = new JsonObject();
        c.addProperty("type", type);
        c.addProperty("banner", type.equals("VIDEO") ? "" : base() + "creative/" + key + (type.equals("IMAGE") ? ".png" : ".html"));
        c.addProperty("thumbnail", "");
        c.addProperty("dpType", dp);
        c.addProperty("dpTime", dpTime);
        c.addProperty("landingType", landing);
        c.addProperty("url", landing.equals("DN") ? "market://details?id=ad." + slot.toLowerCase()
                : landing.equals("CN") ? String.format("02%08d", Math.abs(slot.hashCode()) % 100000000)
                : landing.equals("VP") ? video : page);
        c.addProperty("urlWF", video);
        c.addProperty("url3G", video);
        c.addProperty("url4G", video);
        c.addProperty("logUrl1", base() + "log/click?slot=" + key + "&device=" + device);
        c.addProperty("logUrl2", base() + "log/action?slot=" + key + "&device=" + device);
        c.addProperty("schTitle", "Event " + slot);
        c.addProperty("schDetail", "Booked from the ad in slot " + slot);
        c.addProperty("schAlarm", "10");
        c.addProperty("dateTime", new SimpleDateFormat("yyyyMMddHHmm").format(new Date(System.currentTimeMillis() + 86400000L)));
        JsonObject icon = new JsonObject();
        icon.addProperty("banner", base() + "icon/" + key + ".png");
        icon.addProperty("begin", "1");
        icon.addProperty("dpTime", "3");
        icon.addProperty("url", page + "?from=icon");
        c.add("icon", icon);

        JsonArray contents = new JsonArray();
        contents.add(c);
        JsonObject ad = new JsonObject();
        ad.addProperty("slotID", slot);
        ad.addProperty("interval", "20");
        ad.addProperty("isFree", "TRUE".equals(q.get("var07")) ? "TRUE" : "FALSE");
        ad.add("contents", contents);
        JsonObject ads = new JsonObject();
        ads.addProperty("version", q.getOrDefault("var01", ""));
        ads.addProperty("resultCode", "0");
        ads.addProperty("deviceId", device);
        ads.add("ad", ad);
        JsonObject root = new JsonObject();
        root.add("ads", ads);
        StubServer.sendJson(ex, root.toString());
    }

    private static void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring("/lanleno/".length());
        if (path.startsWith("log/")) {
            LOGS.add(ex.getRequestURI().toString());
            StubServer.send(ex, 200, "text/plain", "OK".getBytes(StandardCharsets.UTF_8));
        } else if (path.equals("recorded")) {
            StubServer.send(ex, 200, "text/plain", String.join("\n", LOGS).getBytes(StandardCharsets.UTF_8));
        } else if (path.endsWith(".png")) {
            StubServer.send(ex, 200, "image/png", png(path, path.startsWith("icon/") ? 120 : 320, path.startsWith("icon/") ? 40 : 50));
        } else if (path.startsWith("video/")) {
            StubServer.send(ex, 200, "video/mp4", path.getBytes(StandardCharsets.UTF_8));
        } else if (path.startsWith("creative/") || path.startsWith("landing/")) {
            String html = "<html><body><h1>" + path + "</h1><a href=\"close://lanleno\">close</a></body></html>";
            StubServer.send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        } else {
            StubServer.send(ex, 404, "text/plain", new byte[0]);
        }
    }

    /** A plain filled rectangle whose colour follows the name. */
    private static byte[] png(String name, int w, int h) throws IOException {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(name.hashCode() & 0xFFFFFF));
        g.fillRect(0, 0, w, h);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
