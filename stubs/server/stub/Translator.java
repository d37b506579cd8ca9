package stub;

import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.Map;

/**
 * The translator, standing in for the retired translation service that the app's client
 * (com.memetix microsoft-translator-java-api) calls at
 * http://api.microsofttranslator.com/V2/Ajax.svc/; the start and the tests reach it here through
 * the HTTP proxy setting (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=18080). Detect names a
 * text's language from its script; Translate returns the text marked with the target language (or
 * the text itself when it is already in that language). Replies are JSON strings, as the
 * service's were.
 */
public class Translator {

    static void handle(HttpExchange ex) throws IOException {
        String service = ex.getRequestURI().getPath().substring("/V2/Ajax.svc/".length());
        Map<String, String> q = StubServer.parseQuery(ex.getRequestURI().getRawQuery());
        String text = q.getOrDefault("text", "");
        String reply;
        if (service.equals("Detect")) {
            reply = detect(text);
        } else if (service.equals("Translate")) {
            // This stub ignores any appId and from parameters, and the language it detects itself
            // decides whether the text is tagged; the real service required an appId and, when
            // given a from language, translated from that language instead.
            String to = q.getOrDefault("to", "en");
            reply = detect(text).equals(to) ? text : "[" + to + "] " + text;
        } else {
            StubServer.send(ex, 404, "text/plain", new byte[0]);
            return;
        }
        StubServer.sendJson(ex, new JsonPrimitive(reply).toString());
    }

    /** The language of the text's first letter's script; Latin letters count as English. */
    static String detect(String text) {
        for (int i = 0; i < text.length(); ) {
            int c = text.codePointAt(i);
            i += Character.charCount(c);
            if (!Character.isLetter(c)) continue;
            Character.UnicodeScript script = Character.UnicodeScript.of(c);
            switch (script) {
                case HANGUL: return "ko";
                case HIRAGANA:
                case KATAKANA: return "ja";
                case HAN: return "zh-CHS";
                case ARABIC: return "ar";
                default: return "en";
            }
        }
        return "en";
    }
}
