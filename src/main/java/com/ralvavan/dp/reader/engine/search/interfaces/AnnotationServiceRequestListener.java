/*
 * Callback that receives the result list of an AnnotationServiceInterface lookup, with one method
 * per annotation kind so a single listener can serve all three requests.
 */
package com.ralvavan.dp.reader.engine.search.interfaces;

import android.support.annotation.NonNull;

import com.ralvavan.dp.reader.model.annotations.IAnnotation;

import java.util.List;

public interface AnnotationServiceRequestListener {

    void onRequestNotesGot(@NonNull List<IAnnotation> annotations);

    void onRequestBookmarksGot(@NonNull List<IAnnotation> annotations);

    void onRequestHighlightsGot(@NonNull List<IAnnotation> annotations);
}
