package com.ralvavan.utils;

import java.util.Arrays;

/**
 * Combines the hash codes of several values (null allowed) into one, in order.
 */
public final class HashcodeUtils {

    private HashcodeUtils() {
    }

    public static int hashcode(Object... values) {
        return Arrays.deepHashCode(values);
    }
}
