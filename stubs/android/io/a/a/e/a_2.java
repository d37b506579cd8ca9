/*
 * STAND-IN for the translator client's Translate (the translation service is gone). It asks the
 * translator part of the stand-in server on this machine (system property
 * "stub.translator.host", default 127.0.0.1:18080).
 */
package io.a.a.e;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONTokener;

public class a_2 {

    static final String HOST = System.getProperty("stub.translator.host", "127.0.0.1:18080");
    static String key;

    /** Sets the service key. */
    public static void b(String appKey) {
        key = appKey;
    }

    /** Translates text from one language (AUTO_DETECT: any) to another. */
    public static String a(String text, io.a.a.b.a_2 from, io.a.a.b.a_2 to) throws Exception {
        return call("Translate", "text=" + URLEncoder.encode(text, "UTF-8") + "&from=" + from + "&to=" + to);
    }

    /** GETs http://HOST/translator/{service}?appId=key&... and reads its JSON string reply. */
    public static String call(String service, String query) throws Exception {
        URL url = new URL("http://" + HOST + "/translator/" + service + "?appId="
                + URLEncoder.encode(String.valueOf(key), "UTF-8") + "&" + query);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        if (conn.getResponseCode() != 200) {
            throw new Exception("translator: HTTP " + conn.getResponseCode());
        }
        InputStream in = conn.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        in.close();
        return (String) new JSONTokener(out.toString("UTF-8")).nextValue();
    }
}
