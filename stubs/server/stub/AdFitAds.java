package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * STAND-IN for the HTML banner ad server of the com.kakao.adfit SDK (AdCommon.adUrl).
 *
 * POST /adfit/ad (form: id=client id, pkg, os, osv, model, lang, rt) answers
 * {"status":{"code":200},"impResponse":{"totalAds":n,"slot":{"size":..},"ads":[{html,turl,vimpUrl}]}}.
 * A slot in its inventory gets one HTML creative made from the request, numbered per slot, with a
 * link to /adfit/landing and a click-trace URL /adfit/trace; any other slot gets totalAds 0 (no ad).
 * GET /adfit/trace records the click trace (with its oxy). GET /adfit/slot?id=..&size=WxH adds a
 * slot to the inventory, which starts with the app's slot "chatting-banner" (320x50). Requests
 * and traces are kept in memory: {@link #requests()}, {@link #traces()}.
 */
public class AdFitAds {
    private static final Map<String, String> slots = new ConcurrentHashMap<>();
    private static final Map<String, Integer> served = new ConcurrentHashMap<>();
    private static final List<Map<String, String>> requests = new ArrayList<>();
    private static final List<Map<String, String>> traces = new ArrayList<>();

    static {
        // the slot the app's banners are asked under (com.mobile.chatting.ads.SubAdlibAdViewAdam)
        addSlot("chatting-banner", "320x50");
    }

    static void register(HttpServer s) {
        s.createContext("/adfit/", AdFitAds::handle);
    }

    /** Puts a slot (client id) with its size, e.g. "320x50", in the inventory. */
    public static void addSlot(String clientId, String size) {
        slots.put(clientId, size);
    }

    /** The ad requests received so far: their form fields, plus the header X-SDK-Version. */
    public static synchronized List<Map<String, String>> requests() {
        return new ArrayList<>(requests);
    }

    /** The click traces received so far: their query fields. */
    public static synchronized List<Map<String, String>> traces() {
        return new ArrayList<>(traces);
    }

    private static void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> query = StubServer.parseQuery(ex.getRequestURI().getRawQuery());
        String base = "http://" + ex.getRequestHeaders().getFirst("Host");
        switch (path) {
            case "/adfit/ad":
                if (!"POST".equals(ex.getRequestMethod())) {
                    StubServer.send(ex, 405, "text/plain", "POST only".getBytes(StandardCharsets.UTF_8));
                    return;
                }
                Map<String, String> form = StubServer.parseQuery(
                        new String(StubServer.readBody(ex), StandardCharsets.UTF_8));
                form.put("X-SDK-Version", ex.getRequestHeaders().getFirst("X-SDK-Version"));
                synchronized (AdFitAds.class) {
                    requests.add(form);
                }
                StubServer.sendJson(ex, answer(base, form).toString());
                return;
            case "/adfit/trace":
                synchronized (AdFitAds.class) {
                    traces.add(query);
                }
                StubServer.send(ex, 200, "text/plain", new byte[0]);
                return;
            case "/adfit/landing":
                String page = "<html><body><h1>Ad " + escape(query.get("n")) + " of slot "
                        + escape(query.get("id")) + "</h1></body></html>";
                StubServer.send(ex, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
                return;
            case "/adfit/slot":
                if (query.get("id") == null || query.get("size") == null) {
                    StubServer.send(ex, 400, "text/plain", "id and size needed".getBytes(StandardCharsets.UTF_8));
                    return;
                }
                addSlot(query.get("id"), query.get("size"));
                JsonObject added = new JsonObject();
                added.addProperty("id", query.get("id"));
                added.addProperty("size", query.get("size"));
                StubServer.sendJson(ex, added.toString());
                return;
            default:
                StubServer.send(ex, 404, "text/plain", ("no " + path).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static JsonObject answer(String base, Map<String, String> form) {
        String id = form.get("id");
        String size = id == null ? null : slots.get(id);
        JsonObject status = new JsonObject();
        status.addProperty("code", 200);
        JsonObject slot = new JsonObject();
        JsonObject imp = new JsonObject();
        JsonArray ads = new JsonArray();
        if (size != null) {
            int n = served.merge(id, 1, Integer::sum);
            String q = "id=" + URLEncoder.encode(id, StandardCharsets.UTF_8) + "&n=" + n;
            String[] wh = size.split("x");
            JsonObject ad = new JsonObject();
            ad.addProperty("html", "<div style=\"width:" + wh[0] + "px;height:" + wh[1] + "px;background:#3c8\">"
                    + "<a href=\"" + base + "/adfit/landing?" + q + "\">Ad " + n + " for " + escape(form.get("pkg"))
                    + (form.get("rt") != null ? " (" + form.get("rt") + " s since the last)" : "") + "</a></div>");
            ad.addProperty("turl", base + "/adfit/trace?" + q);
            ad.addProperty("vimpUrl", base + "/adfit/vimp?" + q);
            ads.add(ad);
        }
        slot.addProperty("size", size != null ? size : "320x50");
        imp.addProperty("totalAds", ads.size());
        imp.add("slot", slot);
        if (ads.size() > 0) {
            imp.add("ads", ads);
        }
        JsonObject json = new JsonObject();
        json.add("status", status);
        json.add("impResponse", imp);
        return json;
    }

    private static String escape(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
