/*
 * InputFilter that rejects an edit unless every character of the inserted text appears in
 * allowedChars.
 */
package tordalix.app.libs.http;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.regex.Pattern;

final class CharacterFilter implements InputFilter {

    private String allowedChars;

    CharacterFilter(String allowedChars) {
        this.allowedChars = allowedChars;
    }

    @Override
    public final CharSequence filter(CharSequence source,
            int start, int end, Spanned dest, int dstart, int dend) {
        // allowedChars is placed unescaped inside a character class, so ranges such as 0-9 work.
        // The pattern is recompiled on every edit, and the whole source is matched rather than
        // just start to end.
        Pattern pattern = Pattern.compile("^[" + allowedChars + "]+$");
        if (!pattern.matcher(source).matches()) {
            // Returning an empty string drops the inserted text, while null keeps it as typed.
            return "";
        }
        return null;
    }
}
