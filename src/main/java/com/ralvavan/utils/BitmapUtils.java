package com.ralvavan.utils;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Bitmap effects.
 */
public final class BitmapUtils {

    private BitmapUtils() {
    }

    /**
     * Blurs {@code source} into {@code destination} (same size, mutable) with a box blur of the
     * given radius, run twice horizontally and vertically (close to a gaussian blur). Returns the
     * destination; with a radius below 1 the source pixels are copied unchanged.
     */
    public static Bitmap fastblur(Context context, Bitmap source, Bitmap destination, int radius) {
        int w = source.getWidth();
        int h = source.getHeight();
        int[] pixels = new int[w * h];
        source.getPixels(pixels, 0, w, 0, 0, w, h);
        if (radius >= 1) {
            int[] buffer = new int[w * h];
            for (int pass = 0; pass < 2; pass++) {
                boxBlur(pixels, buffer, w, h, radius, true);
                boxBlur(buffer, pixels, w, h, radius, false);
            }
        }
        destination.setPixels(pixels, 0, w, 0, 0, Math.min(w, destination.getWidth()), Math.min(h, destination.getHeight()));
        return destination;
    }

    /**
     * One box-blur pass along rows (horizontal) or columns, averaging each channel over the
     * 2*radius+1 neighbours clamped to the edges.
     */
    private static void boxBlur(int[] in, int[] out, int w, int h, int radius, boolean horizontal) {
        int lines = horizontal ? h : w;
        int length = horizontal ? w : h;
        int window = radius * 2 + 1;
        for (int line = 0; line < lines; line++) {
            int a = 0, r = 0, g = 0, b = 0;
            for (int i = -radius; i <= radius; i++) {
                int p = in[index(line, clamp(i, length), w, horizontal)];
                a += p >>> 24;
                r += (p >> 16) & 0xff;
                g += (p >> 8) & 0xff;
                b += p & 0xff;
            }
            for (int pos = 0; pos < length; pos++) {
                out[index(line, pos, w, horizontal)] = ((a / window) << 24) | ((r / window) << 16) | ((g / window) << 8) | (b / window);
                int pOut = in[index(line, clamp(pos - radius, length), w, horizontal)];
                int pIn = in[index(line, clamp(pos + radius + 1, length), w, horizontal)];
                a += (pIn >>> 24) - (pOut >>> 24);
                r += ((pIn >> 16) & 0xff) - ((pOut >> 16) & 0xff);
                g += ((pIn >> 8) & 0xff) - ((pOut >> 8) & 0xff);
                b += (pIn & 0xff) - (pOut & 0xff);
            }
        }
    }

    private static int clamp(int value, int length) {
        return value < 0 ? 0 : (value >= length ? length - 1 : value);
    }

    private static int index(int line, int pos, int w, boolean horizontal) {
        return horizontal ? line * w + pos : pos * w + line;
    }
}
