package com.ralvavan;

import android.graphics.Bitmap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Map;
import java.util.TreeMap;

/**
 * Fresco 0.7.0 does part of its work in native libraries built for Android alone (libmemchunk.so
 * keeps fetched image bytes, libbitmaps.so copies bitmaps for postprocessors), which the JVM under
 * Robolectric cannot load. These shadows (named in robolectric.properties) do that work in Java.
 */
public final class FrescoNativeShadows {

    private FrescoNativeShadows() {
    }

    /**
     * Loads no native library.
     */
    @Implements(className = "com.facebook.common.soloader.SoLoaderShim", isInAndroidSdk = false)
    public static class SoLoader {

        @Implementation
        protected static void loadLibrary(String name) {
        }
    }

    /**
     * Native memory as Java arrays, addressed as the native code addresses it.
     */
    @Implements(className = "com.facebook.imagepipeline.memory.NativeMemoryChunk", isInAndroidSdk = false)
    public static class MemoryChunk {

        private static final TreeMap<Long, byte[]> MEMORY = new TreeMap<>();
        private static long _next = 16;

        @Implementation
        protected static synchronized long nativeAllocate(int size) {
            long address = _next;
            _next += size + 16;
            MEMORY.put(address, new byte[size]);
            return address;
        }

        @Implementation
        protected static synchronized void nativeFree(long address) {
            MEMORY.remove(address);
        }

        @Implementation
        protected static void nativeCopyToByteArray(long address, byte[] array, int offset, int count) {
            Map.Entry<Long, byte[]> block = block(address);
            System.arraycopy(block.getValue(), (int) (address - block.getKey()), array, offset, count);
        }

        @Implementation
        protected static void nativeCopyFromByteArray(long address, byte[] array, int offset, int count) {
            Map.Entry<Long, byte[]> block = block(address);
            System.arraycopy(array, offset, block.getValue(), (int) (address - block.getKey()), count);
        }

        @Implementation
        protected static void nativeMemcpy(long to, long from, int count) {
            byte[] bytes = new byte[count];
            nativeCopyToByteArray(from, bytes, 0, count);
            nativeCopyFromByteArray(to, bytes, 0, count);
        }

        @Implementation
        protected static byte nativeReadByte(long address) {
            Map.Entry<Long, byte[]> block = block(address);
            return block.getValue()[(int) (address - block.getKey())];
        }

        private static synchronized Map.Entry<Long, byte[]> block(long address) {
            return MEMORY.floorEntry(address);
        }
    }

    /**
     * Copies the pixels of a bitmap into another of its size.
     */
    @Implements(className = "com.facebook.imagepipeline.nativecode.Bitmaps", isInAndroidSdk = false)
    public static class Bitmaps {

        @Implementation
        protected static void nativeCopyBitmap(Bitmap dest, int destStride, Bitmap src, int srcStride, int rows) {
            int[] pixels = new int[src.getWidth() * src.getHeight()];
            src.getPixels(pixels, 0, src.getWidth(), 0, 0, src.getWidth(), src.getHeight());
            dest.setPixels(pixels, 0, src.getWidth(), 0, 0, src.getWidth(), src.getHeight());
        }
    }
}
