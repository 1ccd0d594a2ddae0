/*
 * Serializes values to JSON and back with one lazily created Gson instance; fromJson returns null
 * for a null or empty string instead of parsing it.
 */
package net.drarimex.welcome.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class JsonUtils {

    private static Gson gson;

    private static Gson getGson() {
        if (gson == null) {
            gson = new GsonBuilder().create();
        }
        return gson;
    }

    public static <T> String toJson(T obj) {
        return getGson().toJson(obj);
    }

    public static <T> T fromJson(String json, Class<T> tClass) {
        return (json == null || json.isEmpty()) ? null : getGson().fromJson(json, tClass);
    }
}
