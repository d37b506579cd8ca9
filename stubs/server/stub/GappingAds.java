package stub;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * STAND-IN for the Gapping ad server that kr.co.ad's ad views ask (AdViewBase.serverUrl):
 * AdBanner, AdlibGappingAd and AdlibIconAd.
 *
 * GET /gapping/ad?placement=P&type=BANNER|FLOATING|VIRTUAL|INTERSTITIAL_OLD&position=..&mute=0|1
 * answers {"result":"OK","placement":P,"type":T,"serial":N,"html":"<page>"}, the page built from
 * the request (its type, placement and position; muted when mute=1, linking to /gapping/click),
 * or {"result":"NO_AD"} without a placement or type. GET /gapping/click records a click.
 * Every request is kept in {@link #REQUESTS} for tests.
 */
public class GappingAds {
    public static final List<Map<String, String>> REQUESTS = new CopyOnWriteArrayList<>();

    static void register(HttpServer s) {
        s.createContext("/gapping/ad", ex -> {
            Map<String, String> q = StubServer.parseQuery(ex.getRequestURI().getRawQuery());
            q.put("path", "/gapping/ad");
            REQUESTS.add(q);
            String placement = q.getOrDefault("placement", "");
            String type = q.getOrDefault("type", "");
            JsonObject answer = new JsonObject();
            if (placement.isEmpty() || type.isEmpty()) {
                answer.addProperty("result", "NO_AD");
            } else {
                String click = "/gapping/click?placement=" + placement + "&type=" + type;
                answer.addProperty("result", "OK");
                answer.addProperty("placement", placement);
                answer.addProperty("type", type);
                answer.addProperty("serial", REQUESTS.size());
                answer.addProperty("html", "<html><body data-type='" + type + "' data-position='"
                        + q.getOrDefault("position", "") + "'" + ("1".equals(q.get("mute")) ? " data-muted='1'" : "")
                        + "><a href='" + click + "'>" + ("FLOATING".equals(type) ? "[icon] " : "") + "Ad " + placement
                        + " #" + REQUESTS.size() + "</a></body></html>");
            }
            StubServer.sendJson(ex, answer.toString());
        });
        s.createContext("/gapping/click", ex -> {
            Map<String, String> q = StubServer.parseQuery(ex.getRequestURI().getRawQuery());
            q.put("path", "/gapping/click");
            REQUESTS.add(q);
            StubServer.send(ex, 200, "text/html; charset=utf-8",
                    ("<html><body>Clicked " + q.getOrDefault("placement", "") + "</body></html>").getBytes(StandardCharsets.UTF_8));
        });
    }
}
