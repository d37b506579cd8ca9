/*
 * Plays a second chat member through the StubServer's HTTP API, so tests can act as the other side
 * of a room. The constructor registers a member and its push token. addRoom must run before say,
 * leave or sendPhoto, because those send the r_idx it stores. pushes fetches what the server
 * queued for this member's token. Every failure is rethrown unchecked, so the calling test fails
 * at once.
 */
package com.mobile.chatting;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import stub.StubServer;

/** The chat partner, played through the stand-in's API as the README's shell does. */
final class Partner {
    /**
     * Member id taken from the set.member reply; it is also part of the push token.
     */
    final int m_idx;
    final String token;
    /**
     * Zero until addRoom stores the room id from the server's reply.
     */
    int r_idx;

    Partner() {
        m_idx = Wait.api("method=set.member&nation_code=123").getAsJsonObject("info").get("m_idx").getAsInt();
        // Built from m_idx, so each Partner gets its own token and pushes polls only this member's
        // queue.
        token = "partner-" + m_idx;
        Wait.api("method=set.push.token&m_idx=" + m_idx + "&push_token=" + token);
    }

    /** Asks for a room; returns the reply's info. */
    JsonObject addRoom() {
        JsonObject info = Wait.api("method=add.room&m_idx=" + m_idx).getAsJsonObject("info");
        r_idx = info.get("r_idx").getAsInt();
        return info;
    }

    void say(String msg) {
        // msg goes into the form as is, so callers pass text that needs no URL encoding.
        Wait.api("method=send.msg&m_idx=" + m_idx + "&r_idx=" + r_idx + "&msg=" + msg);
    }

    void leave() {
        Wait.api("method=del.room&m_idx=" + m_idx + "&r_idx=" + r_idx);
    }

    /** Uploads a photo to the room, as the app's SendPhotoRetrofit does. */
    void sendPhoto(byte[] jpeg) {
        try {
            String b = "partner-boundary";
            java.io.ByteArrayOutputStream body = new java.io.ByteArrayOutputStream();
            // Each plain field becomes one part: boundary line, Content-Disposition header, blank
            // line, value, CRLF. The hash value is fixed.
            for (String[] f : new String[][]{{"method", "send.photo"}, {"m_idx", "" + m_idx}, {"r_idx", "" + r_idx}, {"hash", "x"}}) {
                body.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"" + f[0] + "\"\r\n\r\n" + f[1] + "\r\n").getBytes(StandardCharsets.UTF_8));
            }
            // The file part comes last and carries no Content-Type header; the CRLF that ends it
            // is written together with the closing boundary.
            body.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"upload_file[0]\"; filename=\"p.jpg\"\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            body.write(jpeg);
            // The trailing -- after the boundary ends the multipart body.
            body.write(("\r\n--" + b + "--\r\n").getBytes(StandardCharsets.UTF_8));
            java.net.HttpURLConnection conn = (java.net.HttpURLConnection) new URL("http://" + StubServer.HOST + ":" + StubServer.PORT + "/upload").openConnection();
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + b);
            conn.getOutputStream().write(body.toByteArray());
            // Reading the whole response completes the request and waits until the server has
            // handled the upload.
            conn.getInputStream().readAllBytes();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Waits for this partner's pushes (their data), as the push client does. */
    List<JsonObject> pushes() {
        try (InputStream in = new URL("http://" + StubServer.HOST + ":" + StubServer.PORT + "/push/poll?token=" + token).openStream()) {
            JsonArray all = JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonArray();
            List<JsonObject> out = new ArrayList<>();
            // Each entry holds its payload as a JSON string under data, so it is parsed a second
            // time; the list keeps the server's order.
            all.forEach(e -> out.add(JsonParser.parseString(e.getAsJsonObject().get("data").getAsString()).getAsJsonObject()));
            return out;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
