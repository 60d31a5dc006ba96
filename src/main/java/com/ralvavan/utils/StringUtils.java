package com.ralvavan.utils;

import java.util.Locale;
import java.util.regex.Pattern;

/**
 * String helpers: joining task-id parts and recognising the type of a configuration value.
 */
public final class StringUtils {

    private static final Pattern INTEGER_PATTERN = Pattern.compile("[-+]?\\d+");
    private static final Pattern FLOAT_PATTERN = Pattern.compile("[-+]?(\\d+\\.?\\d*|\\.\\d+)([eE][-+]?\\d+)?");

    private StringUtils() {
    }

    /**
     * Joins the items with the separator. A null item renders as an empty string, so ("key", null)
     * with " " gives "key ".
     */
    public static String join(Object[] items, String separator) {
        return org.apache.commons.lang.StringUtils.join(items, separator);
    }

    /**
     * True for "true" or "false", in any case.
     */
    public static boolean isBoolean(String value) {
        return "true".equalsIgnoreCase(value) || "false".equalsIgnoreCase(value);
    }

    /**
     * True when the value is a whole number that fits in an int.
     */
    public static boolean isInteger(String value) {
        if (value == null || !INTEGER_PATTERN.matcher(value).matches()) {
            return false;
        }
        try {
            Integer.parseInt(value);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * True when the value is a decimal number such as "1.5", "-.25" or "3e2".
     */
    public static boolean isFloat(String value) {
        return value != null && FLOAT_PATTERN.matcher(value).matches();
    }

    /**
     * Upper-cases the first character only; null and "" are returned as they are.
     */
    public static String capitalizeFirstLetter(String value) {
        if (value == null || value.isEmpty()) {
            return value;
        }
        return value.substring(0, 1).toUpperCase(Locale.getDefault()) + value.substring(1);
    }
}
