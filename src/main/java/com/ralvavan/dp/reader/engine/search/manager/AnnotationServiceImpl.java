/*
 * Searches stored annotations by turning a search term and an annotation type into a condition
 * string that the annotation repository runs. Each public method calls the shared private lookup
 * with a fixed type, then passes the list to the matching listener callback on the calling thread
 * before returning. The repository comes from entities built once in the constructor, from a data
 * bridge over the given context, and every call reuses it.
 */
package com.ralvavan.dp.reader.engine.search.manager;

import android.content.Context;
import android.support.annotation.NonNull;

import com.ralvavan.dp.reader.engine.search.interfaces.AnnotationServiceInterface;
import com.ralvavan.dp.reader.engine.search.interfaces.AnnotationServiceRequestListener;
import com.ralvavan.dp.reader.model.annotations.AnnotationTypeEnum;
import com.ralvavan.dp.reader.model.annotations.AnnotationsEntities;
import com.ralvavan.dp.reader.model.annotations.IAnnotation;
import com.ralvavan.dp.reader.model.annotations.data.AnnotationDataBridge;
import com.ralvavan.utils.dao.ObjectCriteria;

import java.util.ArrayList;
import java.util.List;

public class AnnotationServiceImpl implements AnnotationServiceInterface {

    /**
     * Built in the constructor and used by every lookup; its repository receives the criteria
     * built in retrieveAnnotations.
     */
    private AnnotationsEntities _annotationEntities;

    public AnnotationServiceImpl(Context context) {
        AnnotationDataBridge annotationDataBridge = new AnnotationDataBridge(context);
        _annotationEntities = new AnnotationsEntities(annotationDataBridge);
    }

    /**
     * Builds the condition for the requested type and runs it through the repository; a null
     * result from the repository becomes an empty list, so callers and listeners never receive
     * null from here.
     */
    private List<IAnnotation> retrieveAnnotations(final String searchTerm, final AnnotationTypeEnum type) {

        // Escape quotes so the term cannot break out of the SQL literal
        final String escapedTerm = searchTerm == null ? null : searchTerm.replace("'", "''");

        List<IAnnotation> retrievedAnnotations = _annotationEntities.getAnnotationRepository().find(new ObjectCriteria() {

            @Override
            public String getStringConditions() {
                // Notes are rows whose id does not start with BOOKMARK and whose color is 0;
                // highlights are the same rows with a nonzero color, matched on text; bookmarks
                // ignore the term. Any other type returns searchCondition.
                String searchCondition = "delete=0";
                // Example: the term it's is escaped to it''s, giving the pattern '%it''s%', which
                // matches titles or notes that contain it's.
                String noteSearch = "deleted=0 AND id NOT LIKE 'BOOKMARK%' AND color=0 AND (title LIKE '%" + escapedTerm + "%' OR note LIKE '%" + escapedTerm + "%')";
                String highlightSearch = "deleted=0 AND id NOT LIKE 'BOOKMARK%' AND color<>0 AND text LIKE '%" + escapedTerm + "%'";
                String bookmarkSearch = "deleted=0 AND id LIKE 'BOOKMARK%'";
                if (type != AnnotationTypeEnum.NOTE) {
                    if (type == AnnotationTypeEnum.HIGHLIGHT) {
                        noteSearch = highlightSearch;
                    } else if (type == AnnotationTypeEnum.BOOKMARK) {
                        noteSearch = bookmarkSearch;
                    } else {
                        noteSearch = searchCondition;
                    }
                }
                return noteSearch;
            }
        });
        return retrievedAnnotations == null ? new ArrayList<IAnnotation>() : retrievedAnnotations;
    }

    @Override
    public void retrieveNotesWithTerm(@NonNull String query, @NonNull AnnotationServiceRequestListener AnnotationManagerRequestListener) {
        List<IAnnotation> notes = retrieveAnnotations(query, AnnotationTypeEnum.NOTE);
        AnnotationManagerRequestListener.onRequestNotesGot(notes);
    }

    @Override
    public void retrieveBookmarksWithTerm(@NonNull String query, @NonNull AnnotationServiceRequestListener AnnotationManagerRequestListener) {
        List<IAnnotation> notes = retrieveAnnotations(query, AnnotationTypeEnum.BOOKMARK);
        AnnotationManagerRequestListener.onRequestBookmarksGot(notes);
    }

    @Override
    public void retrieveHighlightsWithTerm(@NonNull String query, @NonNull AnnotationServiceRequestListener AnnotationManagerRequestListener) {
        List<IAnnotation> notes = retrieveAnnotations(query, AnnotationTypeEnum.HIGHLIGHT);
        AnnotationManagerRequestListener.onRequestHighlightsGot(notes);
    }
}
