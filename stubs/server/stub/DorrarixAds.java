package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * STAND-IN for the com.dorrarix ad server (the SDK's com.dorrarix.AD_SERVER meta-data points
 * here). Paths:
 * <ul>
 * <li>GET /dorrarix/ad?a=app&amp;size=..&amp;w=..&amp;h=..&amp;d=..[&amp;s=space][&amp;c=creative]: an ad
 * from its inventory for that size (the creative asked for, else the next one), as
 * {"creatives":[{"type":"html","props":{"html"},"eventUrls":{"onShow","onTouch"}}]}, the HTML
 * sized to the request's screen; 204 "no ad" when there is no application, no creative of that
 * size, or not the creative asked for;</li>
 * <li>GET /dorrarix/event?e=show|touch&amp;r=request&amp;c=creative: the event URLs of its ads;
 * recorded, answered 204;</li>
 * <li>GET /dorrarix/events: the recorded events as JSON.</li>
 * </ul>
 */
public class DorrarixAds {

    /** the creatives it holds: id -> size */
    static final Map<String, String> INVENTORY = new LinkedHashMap<>();
    static {
        INVENTORY.put("fs-1", "fullscreen");
        INVENTORY.put("fs-2", "fullscreen");
        INVENTORY.put("bn-1", "320x50");
    }

    /** the query of every ad request, in order */
    public static final List<Map<String, String>> requests = Collections.synchronizedList(new ArrayList<>());
    /** the query of every event (e, r, c), in order */
    public static final List<Map<String, String>> events = Collections.synchronizedList(new ArrayList<>());

    private static final AtomicInteger served = new AtomicInteger();

    static void register(HttpServer s) {
        s.createContext("/dorrarix/ad", DorrarixAds::ad);
        s.createContext("/dorrarix/event", DorrarixAds::event);
        s.createContext("/dorrarix/events", ex -> {
            JsonArray all = new JsonArray();
            synchronized (events) {
                for (Map<String, String> e : events) {
                    JsonObject o = new JsonObject();
                    e.forEach(o::addProperty);
                    all.add(o);
                }
            }
            StubServer.sendJson(ex, all.toString());
        });
    }

    private static void ad(HttpExchange ex) throws IOException {
        Map<String, String> q = StubServer.parseQuery(ex.getRequestURI().getRawQuery());
        requests.add(q);
        String size = q.getOrDefault("size", "");
        List<String> held = new ArrayList<>();
        INVENTORY.forEach((id, sz) -> {
            if (sz.equals(size) && (!q.containsKey("c") || q.get("c").equals(id))) held.add(id);
        });
        if (q.getOrDefault("a", "").isEmpty() || held.isEmpty()) {
            StubServer.send(ex, 204, "text/plain", new byte[0]);
            return;
        }
        String id = held.get(served.getAndIncrement() % held.size());
        String request = "req-" + requests.size();
        float density = Float.parseFloat(q.getOrDefault("d", "1"));
        int w = Math.round(Integer.parseInt(q.getOrDefault("w", "320")) / density);
        int h = Math.round(Integer.parseInt(q.getOrDefault("h", "480")) / density);
        String html = "<html><head><meta name=\"viewport\" content=\"width=device-width\"></head>"
                + "<body style=\"margin:0\"><div style=\"width:" + w + "px;height:" + h + "px;background:#"
                + String.format("%06x", id.hashCode() & 0xffffff) + "\">Ad " + id + " for "
                + q.get("a") + " / " + q.getOrDefault("s", "default") + "</div></body></html>";

        String eventUrl = "http://" + ex.getRequestHeaders().getFirst("Host") + "/dorrarix/event?r=" + request + "&c=" + id + "&e=";
        JsonObject eventUrls = new JsonObject();
        JsonArray onShow = new JsonArray();
        onShow.add(eventUrl + "show");
        JsonArray onTouch = new JsonArray();
        onTouch.add(eventUrl + "touch");
        eventUrls.add("onShow", onShow);
        eventUrls.add("onTouch", onTouch);
        JsonObject props = new JsonObject();
        props.addProperty("html", html);
        JsonObject creative = new JsonObject();
        creative.addProperty("id", id);
        creative.addProperty("type", "html");
        creative.add("props", props);
        creative.add("eventUrls", eventUrls);
        JsonArray creatives = new JsonArray();
        creatives.add(creative);
        JsonObject answer = new JsonObject();
        answer.add("creatives", creatives);
        StubServer.sendJson(ex, answer.toString());
    }

    private static void event(HttpExchange ex) throws IOException {
        events.add(StubServer.parseQuery(ex.getRequestURI().getRawQuery()));
        StubServer.send(ex, 204, "text/plain", new byte[0]);
    }
}
