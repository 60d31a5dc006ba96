/*
 * Groups the reader's small shared types: the two document kinds, the page display modes, and a
 * float rectangle made of a point and a size.
 */
package com.ralvavan.dp.reader.model;

/**
 * Reader constants: document kinds, page display modes and a float rectangle.
 */
public class Constants {

    public enum AVEDocumentType {
        AVEDocumentTypePdf,
        AVEDocumentTypeMag
    }

    public enum PageDisplay {
        PageDisplayDefault,
        PageDisplayFit,
        PageDisplayFill
    }

    public static class Point {
        public float x;
        public float y;
    }

    public static class Size {
        public float width;
        public float height;
    }

    public static class Rect {
        /**
         * Origin and size start as zero-valued objects, so a new Rect never holds null parts.
         */
        public Point origin = new Point();
        public Size size = new Size();
    }
}
