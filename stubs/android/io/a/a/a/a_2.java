/*
 * STAND-IN for the translator client's Detect (the translation service is gone): asks the
 * stand-in server's translator for the language of a text.
 */
package io.a.a.a;

import java.net.URLEncoder;

public class a_2 {

    public static io.a.a.b.a_2 c(String text) throws Exception {
        return io.a.a.b.a_2.fromString(io.a.a.e.a_2.call("Detect", "text=" + URLEncoder.encode(text, "UTF-8")));
    }
}
