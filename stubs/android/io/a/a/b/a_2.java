/*
 * STAND-IN for the translator client's Language (the translation service is gone): the languages
 * the app names, with their codes.
 */
package io.a.a.b;

public enum a_2 {
    AUTO_DETECT(""),
    ARABIC("ar"),
    CHINESE_SIMPLIFIED("zh-CHS"),
    ENGLISH("en"),
    FRENCH("fr"),
    GERMAN("de"),
    ITALIAN("it"),
    JAPANESE("ja"),
    KOREAN("ko");

    private final String code;

    a_2(String code) {
        this.code = code;
    }

    public static a_2 fromString(String code) {
        for (a_2 language : values()) {
            if (language.code.equals(code)) {
                return language;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return code;
    }
}
