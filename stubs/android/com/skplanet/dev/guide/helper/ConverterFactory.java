/*
 * STAND-IN for the T store sample helper that turns the plugin's JSON answer into a Response.
 */
package com.skplanet.dev.guide.helper;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.skplanet.dev.guide.pdu.Response;

public class ConverterFactory {

    public static class Converter {
        private final Gson gson = new Gson();

        /** null for text that is not a response */
        public Response fromJson(String json) {
            try {
                Response r = gson.fromJson(json, Response.class);
                return r == null || r.result == null ? null : r;
            } catch (JsonParseException e) {
                return null;
            }
        }
    }

    private static final Converter converter = new Converter();

    public static Converter getConverter() {
        return converter;
    }
}
