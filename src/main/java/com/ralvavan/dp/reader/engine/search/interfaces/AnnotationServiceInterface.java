/*
 * Declares three term-based lookups, one each for notes, bookmarks and highlights, whose results
 * come back through the given AnnotationServiceRequestListener rather than as return values.
 */
package com.ralvavan.dp.reader.engine.search.interfaces;

import android.support.annotation.NonNull;

public interface AnnotationServiceInterface {

    void retrieveNotesWithTerm(@NonNull String term, @NonNull AnnotationServiceRequestListener requestListener);

    void retrieveBookmarksWithTerm(@NonNull String term, @NonNull AnnotationServiceRequestListener requestListener);

    void retrieveHighlightsWithTerm(@NonNull String term, @NonNull AnnotationServiceRequestListener requestListener);

}
