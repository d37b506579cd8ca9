/*
 * Test helpers that read the StubServer over HTTP: get fetches any page as text, and state fetches
 * the JSON record the server keeps at /tordalix/state, whose calls, grants, outbox and passwords
 * the tests inspect. Each state call fetches afresh, so a lookup always sees the latest record,
 * and lastCall searches the calls array of that record.
 */
package tordalix.app.libs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import stub.StubServer;

/** Reads the stand-in server: a page, or what its tordalix part recorded. */
public final class Stand {

    /**
     * Reads the whole body as UTF-8; any failure, from a bad URL to a refused connection, is
     * rethrown unchecked so callers need no throws clause.
     */
    public static String get(String url) {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static JsonObject state() {
        return JsonParser.parseString(get("http://" + StubServer.HOST + ":" + StubServer.PORT + "/tordalix/state")).getAsJsonObject();
    }

    /** The last recorded call of the method whose field `key` is `value`, or null. */
    public static JsonObject lastCall(String method, String key, String value) {
        JsonArray calls = state().getAsJsonArray("calls");
        // Walks from the end so the newest match wins: with two upload.log calls for mem_no 41,
        // the later one is returned.
        for (int i = calls.size() - 1; i >= 0; i--) {
            JsonObject c = calls.get(i).getAsJsonObject();
            JsonElement v = c.get(key);
            // A call lacking the key is skipped, but every call must carry a method field, since
            // getAsString is called on it directly.
            if (c.get("method").getAsString().equals(method) && v != null && v.getAsString().equals(value)) return c;
        }
        return null;
    }
}
