package stub;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The server calls of the tordalix library, standing in for its maker's server. ChatServer hands
 * it the /api methods it does not know (see {@link #handles}): the purchase checks
 * (inapp.pay.verify, tstore.inapp.pay.verify), and the log upload. Every call is recorded with
 * its fields.
 *
 * Test control: GET /tordalix/state gives what it recorded.
 */
public class TordalixServer {

    static final List<JsonObject> calls = new ArrayList<>();
    /** purchase token or T store transaction -> the product granted */
    static final Map<String, String> grants = new LinkedHashMap<>();

    static void register(HttpServer s) {
        s.createContext("/tordalix/", TordalixServer::handle);
    }

    static boolean handles(String method) {
        switch (method) {
            case "inapp.pay.verify":
            case "tstore.inapp.pay.verify":
            case "upload.log":
                return true;
            default:
                return false;
        }
    }

    /** Answers one /api call; ChatServer calls it holding its own lock. */
    static JsonObject call(String method, Map<String, String> p) {
        synchronized (TordalixServer.class) {
            JsonObject call = new JsonObject();
            call.addProperty("method", method);
            p.forEach(call::addProperty);
            calls.add(call);
            switch (method) {
                case "inapp.pay.verify":
                    return verifyPlay(p);
                case "tstore.inapp.pay.verify":
                    return verifyTstore(p);
                case "upload.log":
                    return ChatServer.ok();
                default:
                    return ChatServer.fail("Unknown method " + method + ".");
            }
        }
    }

    // ---- purchases ----

    /** Play purchase data (signed_data): granted once per purchase token; a retry of a granted one passes. */
    static JsonObject verifyPlay(Map<String, String> p) {
        JsonObject data;
        try {
            data = JsonParser.parseString(p.getOrDefault("signed_data", "")).getAsJsonObject();
        } catch (RuntimeException e) {
            return ChatServer.fail("The payment data can not be read.");
        }
        if (!data.has("productId") || !data.has("purchaseToken")) return ChatServer.fail("The payment data is incomplete.");
        String token = data.get("purchaseToken").getAsString();
        if (grants.containsKey(token) && !"Y".equals(p.get("yn_retry"))) return ChatServer.fail("This payment was already granted.");
        grants.put(token, data.get("productId").getAsString());
        return granted(data.get("productId").getAsString(), token);
    }

    /** T store receipt (signdata): Base64 of "appId:productId:txid", which must match appid and txid. */
    static JsonObject verifyTstore(Map<String, String> p) {
        String[] receipt;
        try {
            receipt = new String(Base64.getDecoder().decode(p.getOrDefault("signdata", "")), StandardCharsets.UTF_8).split(":");
        } catch (IllegalArgumentException e) {
            return ChatServer.fail("The receipt can not be read.");
        }
        if (receipt.length != 3 || !receipt[0].equals(p.get("appid")) || !receipt[2].equals(p.get("txid"))) {
            return ChatServer.fail("The receipt does not match the transaction.");
        }
        if (grants.containsKey(receipt[2])) return ChatServer.fail("This payment was already granted.");
        grants.put(receipt[2], receipt[1]);
        return granted(receipt[1], receipt[2]);
    }

    static JsonObject granted(String product, String id) {
        JsonObject o = ChatServer.ok();
        JsonObject info = new JsonObject();
        info.addProperty("product_id", product);
        info.addProperty("pay_id", id);
        o.add("info", info);
        return o;
    }

    // ---- /tordalix/* ----

    static void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring("/tordalix/".length());
        if (path.equals("state")) {
            JsonObject o = ChatServer.ok();
            synchronized (TordalixServer.class) {
                o.add("calls", ChatServer.GSON.toJsonTree(calls));
                o.add("grants", ChatServer.GSON.toJsonTree(grants));
            }
            StubServer.sendJson(ex, o.toString());
            return;
        }
        StubServer.send(ex, 404, "text/plain", new byte[0]);
    }
}
