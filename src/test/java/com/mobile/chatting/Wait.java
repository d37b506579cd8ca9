/*
 * Helpers shared by the chat tests. until drives Robolectric's main looper while real time passes,
 * so work posted from background threads gets to run. api and admin talk HTTP to the StubServer's
 * /api and /admin endpoints and return the parsed JSON object. Any I/O or parse failure becomes an
 * unchecked exception.
 */
package com.mobile.chatting;

import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stub.StubServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Test helpers: run the main looper until a condition holds; read the stand-in's records. */
public final class Wait {

    /** Runs the main looper, its clock going on with real time, until the condition holds. */
    public static void until(BooleanSupplier condition) {
        // There is a 15-second wall-clock budget. Each round advances the looper 20 ms of virtual
        // time, checks the condition, then sleeps 20 ms of real time, so a background reply posted
        // meanwhile runs in the next round.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // Reached only when the budget runs out, which fails the test.
        fail("condition not met in 15 s");
    }

    /** POSTs an app call (form fields, e.g. "method=set.member") to the stand-in's /api. */
    public static JsonObject api(String form) {
        try {
            java.net.HttpURLConnection conn = (java.net.HttpURLConnection) new URL("http://" + StubServer.HOST + ":" + StubServer.PORT + "/api").openConnection();
            conn.setDoOutput(true);
            // Writing a body with doOutput set turns the request into a POST.
            conn.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
            try (InputStream in = conn.getInputStream()) {
                return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** GET http://stand-in/admin/{call} as JSON. */
    public static JsonObject admin(String call) {
        try (InputStream in = new URL("http://" + StubServer.HOST + ":" + StubServer.PORT + "/admin/" + call).openStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
