package stub;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.imageio.ImageIO;

/**
 * The server calls of the tordalix library, standing in for its maker's server. ChatServer hands
 * it the /api methods it does not know (see {@link #handles}): the purchase checks
 * (inapp.pay.verify, tstore.inapp.pay.verify), the web payments (auto.pay, pay.card, pay.culture,
 * pay.phone answer a poq_url: a plain payment page under /tordalix/pay/ that ends on the
 * "toapp:" and ".../close" URLs the library's web clients handle; pay.bank.post), and the log
 * upload; the member re-auth calls (protect.*: it "sends" a code it makes by SMS or e-mail, into
 * an outbox, checks it, then takes the new password); the install referrer (set.path.inflow).
 * Every call is recorded with its fields. /tordalix/image?w=&h=&rgb= draws a plain PNG of that size
 * and colour for the image loader.
 *
 * Test control: GET /tordalix/state gives what it recorded.
 */
public class TordalixServer {

    static final List<JsonObject> calls = new ArrayList<>();
    /** purchase token or T store transaction -> the product granted */
    static final Map<String, String> grants = new LinkedHashMap<>();
    static final List<JsonObject> orders = new ArrayList<>();
    /** "mem_no|mobile|number" or "mem_no|email" -> the code sent and not used yet */
    static final Map<String, String> codes = new LinkedHashMap<>();
    static final List<JsonObject> outbox = new ArrayList<>();
    static final List<JsonObject> inflows = new ArrayList<>();
    static final Map<String, String> passwords = new LinkedHashMap<>();
    static final Random random = new Random();

    static void register(HttpServer s) {
        s.createContext("/tordalix/", TordalixServer::handle);
    }

    static boolean handles(String method) {
        switch (method) {
            case "inapp.pay.verify":
            case "tstore.inapp.pay.verify":
            case "upload.log":
            case "auto.pay":
            case "pay.card":
            case "pay.culture":
            case "pay.phone":
            case "pay.bank.post":
            case "set.path.inflow":
                return true;
            default:
                return method.startsWith("protect.");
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
                case "auto.pay":
                case "pay.card":
                case "pay.culture":
                case "pay.phone":
                case "pay.bank.post":
                    return order(method, p);
                case "set.path.inflow": {
                    if (p.getOrDefault("path_inflow", "").isEmpty() || p.getOrDefault("device_id", "").isEmpty()) {
                        return ChatServer.fail("Referrer and device are needed.");
                    }
                    JsonObject inflow = new JsonObject();
                    inflow.addProperty("path_inflow", p.get("path_inflow"));
                    inflow.addProperty("device_id", p.get("device_id"));
                    inflows.add(inflow);
                    return ChatServer.ok();
                }
                case "protect.send.mobile.v2":
                    if (!p.getOrDefault("mobile_no", "").matches("01\\d-\\d{3,4}-\\d{4}")) return ChatServer.fail("Check the mobile number.");
                    return sendCode(p.get("mem_no"), "mobile|" + p.get("mobile_no"), p.get("mobile_no"));
                case "protect.yn_auth.v2":
                    return checkCode(p.get("mem_no"), "mobile|" + p.get("mobile_no"), p.get("auth_key"));
                case "protect.send.email":
                    if (!p.getOrDefault("mem_email", "").matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return ChatServer.fail("Check the e-mail address.");
                    return sendCode(p.get("mem_no"), "email", p.get("mem_email"));
                case "protect.chk.email":
                    return checkCode(p.get("mem_no"), "email", p.get("auth_key"));
                case "protect.passwd.post": {
                    String pw = p.getOrDefault("pw1", "");
                    if (!pw.equals(p.get("pw2"))) return ChatServer.fail("The two passwords differ.");
                    if (pw.length() < 4 || pw.length() > 16) return ChatServer.fail("A password has 4 to 16 characters.");
                    passwords.put(p.get("mem_no"), pw);
                    return ChatServer.ok();
                }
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

    // ---- member re-auth ----

    /** Makes a 6-digit code for the member and "sends" it to `to` (into the outbox). */
    static JsonObject sendCode(String member, String channel, String to) {
        if (member == null || member.isEmpty()) return ChatServer.fail("Unknown member.");
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(member + "|" + channel, code);
        JsonObject sent = new JsonObject();
        sent.addProperty("mem_no", member);
        sent.addProperty("to", to);
        sent.addProperty("code", code);
        outbox.add(sent);
        return ChatServer.ok();
    }

    /** A code is good once, for the member and the number or e-mail it went to. */
    static JsonObject checkCode(String member, String channel, String code) {
        String sent = codes.get(member + "|" + channel);
        if (sent == null) return ChatServer.fail("Ask for a code first.");
        if (!sent.equals(code)) return ChatServer.fail("The code does not match.");
        codes.remove(member + "|" + channel);
        return ChatServer.ok();
    }

    // ---- web payments ----

    static String base() {
        return "http://" + StubServer.HOST + ":" + StubServer.PORT + "/tordalix/pay/";
    }

    /** An open order for the member's item; a web payment answers the page to pay it on. */
    static JsonObject order(String method, Map<String, String> p) {
        String member = p.getOrDefault("mem_no", ""), item = p.getOrDefault("item_no", "");
        if (member.isEmpty() || item.isEmpty()) return ChatServer.fail("Member and item are needed.");
        JsonObject order = new JsonObject();
        order.addProperty("order", orders.size() + 1);
        order.addProperty("method", method);
        order.addProperty("mem_no", member);
        order.addProperty("item_no", item);
        if (method.equals("pay.bank.post")) {
            if (p.getOrDefault("bank_name", "").isEmpty()) return ChatServer.fail("Choose a bank.");
            order.addProperty("bank_name", p.get("bank_name"));
            order.addProperty("state", "awaiting deposit");
        } else {
            order.addProperty("state", "open");
        }
        orders.add(order);
        JsonObject o = ChatServer.ok();
        o.addProperty("order_no", orders.size());
        if (!method.equals("pay.bank.post")) o.addProperty("poq_url", base() + orders.size());
        return o;
    }

    /** /tordalix/pay/{order}[/pay|/cancel|/close]: the payment page and its steps. */
    static void payPage(HttpExchange ex, String path) throws IOException {
        String[] parts = path.split("/");
        String html;
        synchronized (TordalixServer.class) {
            JsonObject order = null;
            try {
                order = orders.get(Integer.parseInt(parts[0]) - 1);
            } catch (RuntimeException e) {
                // not an order
            }
            String step = parts.length > 1 ? parts[1] : "";
            if (order == null || parts.length > 2 || !step.matches("|pay|cancel|close")) {
                StubServer.send(ex, 404, "text/plain", new byte[0]);
                return;
            }
            String item = order.get("item_no").getAsString(), url = base() + parts[0];
            String title = "Order " + parts[0] + ": item " + item + " for member " + order.get("mem_no").getAsString();
            switch (step) {
                case "":
                    html = "<h3>" + title + "</h3><a id=\"pay\" href=\"" + url + "/pay\">Pay</a> "
                            + "<a id=\"cancel\" href=\"" + url + "/cancel\">Cancel</a>";
                    break;
                case "close":
                    order.addProperty("closed", true);
                    html = "<h3>" + title + "</h3><p>Closed.</p>";
                    break;
                default: {
                    boolean paid = step.equals("pay") && order.get("state").getAsString().equals("open");
                    if (paid) order.addProperty("state", "paid");
                    else if (order.get("state").getAsString().equals("open")) order.addProperty("state", "cancelled");
                    String result = order.get("state").getAsString().equals("paid") ? "success" : "fail";
                    html = "<h3>" + title + "</h3><p>" + order.get("state").getAsString() + "</p>"
                            + "<a id=\"toapp\" href=\"toapp:" + result + ":" + URLEncoder.encode(item, StandardCharsets.UTF_8) + "\">Back to the app</a> "
                            + "<a id=\"close\" href=\"" + url + "/close\">Close</a>";
                }
            }
        }
        StubServer.send(ex, 200, "text/html; charset=utf-8",
                ("<html><body>" + html + "</body></html>").getBytes(StandardCharsets.UTF_8));
    }

    // ---- images ----

    static void image(HttpExchange ex) throws IOException {
        Map<String, String> q = StubServer.parseQuery(ex.getRequestURI().getRawQuery());
        int w, h, rgb;
        try {
            w = Integer.parseInt(q.get("w"));
            h = Integer.parseInt(q.get("h"));
            rgb = Integer.parseInt(q.getOrDefault("rgb", "808080"), 16);
        } catch (RuntimeException e) {
            StubServer.send(ex, 400, "text/plain", "w, h and rgb (hex) are needed".getBytes(StandardCharsets.UTF_8));
            return;
        }
        if (w < 1 || h < 1 || w > 2048 || h > 2048) {
            StubServer.send(ex, 400, "text/plain", "1 to 2048 pixels a side".getBytes(StandardCharsets.UTF_8));
            return;
        }
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) image.setRGB(x, y, rgb);
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        StubServer.send(ex, 200, "image/png", png.toByteArray());
    }

    // ---- /tordalix/* ----

    static void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring("/tordalix/".length());
        if (path.equals("state")) {
            JsonObject o = ChatServer.ok();
            synchronized (TordalixServer.class) {
                o.add("calls", ChatServer.GSON.toJsonTree(calls));
                o.add("grants", ChatServer.GSON.toJsonTree(grants));
                o.add("orders", ChatServer.GSON.toJsonTree(orders));
                o.add("outbox", ChatServer.GSON.toJsonTree(outbox));
                o.add("passwords", ChatServer.GSON.toJsonTree(passwords));
                o.add("inflows", ChatServer.GSON.toJsonTree(inflows));
            }
            StubServer.sendJson(ex, o.toString());
            return;
        }
        if (path.equals("image")) {
            image(ex);
            return;
        }
        if (path.startsWith("pay/")) {
            payPage(ex, path.substring(4));
            return;
        }
        StubServer.send(ex, 404, "text/plain", new byte[0]);
    }
}
