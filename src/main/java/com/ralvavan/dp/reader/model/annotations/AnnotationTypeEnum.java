package com.ralvavan.dp.reader.model.annotations;

/**
 * Kinds of annotation: a note (no colour), a highlight (a colour over a text) or a bookmark.
 */
public enum AnnotationTypeEnum {
    NOTE,
    HIGHLIGHT,
    BOOKMARK
}
