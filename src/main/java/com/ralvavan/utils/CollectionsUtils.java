package com.ralvavan.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Typed lookups with defaults in the untyped maps parsed from JSON. A null map, a missing key, a
 * null value or a value of the wrong kind gives the default. Numbers may arrive as any Number
 * (Gson parses them as Double) or as numeric text.
 */
public final class CollectionsUtils {

    private CollectionsUtils() {
    }

    private static Object opt(Map<String, ?> map, String key) {
        return (map == null || key == null) ? null : map.get(key);
    }

    /**
     * Text values are returned as they are; a number is rendered without a trailing ".0" when it
     * is whole (Gson gives 12.0 for 12), and a boolean as "true"/"false".
     */
    public static String optStringFromMap(Map<String, ?> map, String key, String defaultValue) {
        Object value = opt(map, key);
        if (value instanceof String) {
            return (String) value;
        } else if (value instanceof Number) {
            Number number = (Number) value;
            double d = number.doubleValue();
            if (d == Math.rint(d) && !Double.isInfinite(d) && Math.abs(d) < Long.MAX_VALUE) {
                return Long.toString(number.longValue());
            }
            return number.toString();
        } else if (value instanceof Boolean) {
            return value.toString();
        }
        return defaultValue;
    }

    public static boolean optBooleanFromMap(Map<String, ?> map, String key, boolean defaultValue) {
        Object value = opt(map, key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        } else if (value instanceof String) {
            String text = ((String) value).trim();
            if ("true".equalsIgnoreCase(text)) {
                return true;
            } else if ("false".equalsIgnoreCase(text)) {
                return false;
            }
        } else if (value instanceof Number) {
            return ((Number) value).doubleValue() != 0;
        }
        return defaultValue;
    }

    public static int optIntFromMap(Map<String, ?> map, String key, int defaultValue) {
        Object value = opt(map, key);
        if (value instanceof Number) {
            return ((Number) value).intValue();
        } else if (value instanceof String) {
            try {
                return (int) Double.parseDouble(((String) value).trim());
            } catch (NumberFormatException e) {
                return defaultValue;
            }
        }
        return defaultValue;
    }

    public static float optFloatFromMap(Map<String, ?> map, String key, float defaultValue) {
        Object value = opt(map, key);
        if (value instanceof Number) {
            return ((Number) value).floatValue();
        } else if (value instanceof String) {
            try {
                return Float.parseFloat(((String) value).trim());
            } catch (NumberFormatException e) {
                return defaultValue;
            }
        }
        return defaultValue;
    }

    /**
     * A nested map is returned as a HashMap; a map of another class is copied into one.
     */
    @SuppressWarnings("unchecked")
    public static HashMap<String, Object> optHashMapFromMap(Map<String, ?> map, String key, HashMap<String, Object> defaultValue) {
        Object value = opt(map, key);
        if (value instanceof HashMap) {
            return (HashMap<String, Object>) value;
        } else if (value instanceof Map) {
            HashMap<String, Object> result = new HashMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                result.put(String.valueOf(entry.getKey()), entry.getValue());
            }
            return result;
        }
        return defaultValue;
    }

    /**
     * A list value is returned as a new list of its non-null items as text. A single text value
     * gives a one-item list.
     */
    public static List<String> optStringListFromMap(Map<String, ?> map, String key, List<String> defaultValue) {
        Object value = opt(map, key);
        if (value instanceof List) {
            List<String> result = new ArrayList<>();
            for (Object item : (List<?>) value) {
                if (item != null) {
                    result.add(item instanceof String ? (String) item : optStringFromSingleValue(item));
                }
            }
            return result;
        } else if (value instanceof String) {
            List<String> result = new ArrayList<>();
            result.add((String) value);
            return result;
        }
        return defaultValue;
    }

    private static String optStringFromSingleValue(Object item) {
        HashMap<String, Object> holder = new HashMap<>();
        holder.put("v", item);
        return optStringFromMap(holder, "v", String.valueOf(item));
    }
}
