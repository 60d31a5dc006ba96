package com.ralvavan.utils;

import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Turns JSON text into plain java collections: objects become HashMap, arrays ArrayList, numbers
 * Double, and the JSON null becomes null.
 */
public final class JSONUtils {

    private static final String LOG_TAG = "JSONUtils";

    private JSONUtils() {
    }

    /**
     * Parses a JSON object. Null, empty text, the text "null", text that is not JSON, or JSON that
     * is not an object give an empty map.
     */
    public static HashMap<String, Object> dictionaryWithJSONString(String json) {
        JsonElement element = parse(json);
        if (element != null && element.isJsonObject()) {
            return toMap(element.getAsJsonObject());
        }
        return new HashMap<>();
    }

    /**
     * Parses a JSON array into its items as text. Anything else gives an empty list.
     */
    public static List<String> createListFromJsonArray(String json) {
        List<String> result = new ArrayList<>();
        JsonElement element = parse(json);
        if (element != null && element.isJsonArray()) {
            for (JsonElement item : element.getAsJsonArray()) {
                if (item != null && !item.isJsonNull()) {
                    result.add(item.isJsonPrimitive() ? item.getAsString() : item.toString());
                }
            }
        }
        return result;
    }

    private static JsonElement parse(String json) {
        if (json == null || json.trim().isEmpty()) {
            return null;
        }
        try {
            return new JsonParser().parse(json);
        } catch (JsonParseException e) {
            Log.w(LOG_TAG, "Not JSON: " + json);
            return null;
        }
    }

    private static HashMap<String, Object> toMap(JsonObject object) {
        HashMap<String, Object> map = new HashMap<>();
        for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
            map.put(entry.getKey(), toJava(entry.getValue()));
        }
        return map;
    }

    private static Object toJava(JsonElement element) {
        if (element == null || element.isJsonNull()) {
            return null;
        } else if (element.isJsonObject()) {
            return toMap(element.getAsJsonObject());
        } else if (element.isJsonArray()) {
            List<Object> list = new ArrayList<>();
            for (JsonElement item : (JsonArray) element) {
                list.add(toJava(item));
            }
            return list;
        }
        JsonPrimitive primitive = element.getAsJsonPrimitive();
        if (primitive.isBoolean()) {
            return primitive.getAsBoolean();
        } else if (primitive.isNumber()) {
            return primitive.getAsDouble();
        }
        return primitive.getAsString();
    }
}
