package com.velvibex.baselib.utils;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.regex.Pattern;

public class StringU {
    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
    /**
     * 6 to 20 visible ASCII characters: letters, digits and symbols, no spaces.
     */
    private static final Pattern PASSWORD = Pattern.compile("^[\\x21-\\x7E]{6,20}$");

    public static boolean isNullOrEmpty(String str) {
        return str == null || str.isEmpty();
    }

    public static boolean isNotNullOrEmpty(String str) {
        return !isNullOrEmpty(str);
    }

    /**
     * True for a string of digits only, e.g. "12"; false for "", "-1" or "1a".
     */
    public static boolean checkStrIsNum(String str) {
        return str != null && str.matches("\\d+");
    }

    /**
     * Trims a base URL the game passed in and gives it its trailing "/". Null stays null.
     */
    public static String formatBaseUrl(String url) {
        return url == null ? null : adaptUrl(url.trim());
    }

    /**
     * Ends a non-empty URL with "/", as a base URL for the HTTP clients needs.
     */
    public static String adaptUrl(String url) {
        if (isNullOrEmpty(url) || url.endsWith("/")) {
            return url;
        }
        return url + "/";
    }

    public static boolean isJsonArray(JsonElement jsonElement) {
        return jsonElement != null && jsonElement.isJsonArray();
    }

    public static boolean isJsonObject(JsonElement jsonElement) {
        return jsonElement != null && jsonElement.isJsonObject();
    }

    /**
     * True for a JSON object or array, given as a parsed element or as text.
     */
    public static boolean isJson(Object json) {
        if (json instanceof String) {
            try {
                json = JsonParser.parseString((String) json);
            } catch (Exception e) {
                return false;
            }
        }
        return json instanceof JsonElement
                && (((JsonElement) json).isJsonObject() || ((JsonElement) json).isJsonArray());
    }

    public static boolean isEmail(String str) {
        return str != null && EMAIL.matcher(str).matches();
    }

    public static boolean isPassword(String str) {
        return str != null && PASSWORD.matcher(str).matches();
    }
}
