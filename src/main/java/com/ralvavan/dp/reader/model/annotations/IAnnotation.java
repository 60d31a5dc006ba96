package com.ralvavan.dp.reader.model.annotations;

import com.ralvavan.dp.reader.model.locations.ReaderLocation;

/**
 * An annotation of an issue. Bookmark ids start with {@link #BOOKMARK_ID_PREFIX}; a note has colour
 * 0, a highlight a non-zero colour.
 */
public interface IAnnotation {

    String BOOKMARK_ID_PREFIX = "BOOKMARK";

    String getId();

    String getIssueId();

    AnnotationTypeEnum getType();

    ReaderLocation getLocation();

    int getColor();

    String getTitle();

    String getNote();

    String getText();

    boolean isDeleted();

    long getModified();
}
