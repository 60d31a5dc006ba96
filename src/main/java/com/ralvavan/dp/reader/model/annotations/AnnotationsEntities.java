/*
 * Wraps an AnnotationDataBridge in a repository for the few queries the reader needs: raw
 * criteria, the live annotations or bookmarks of one issue, and ordinary saves.
 */
package com.ralvavan.dp.reader.model.annotations;

import com.ralvavan.dp.reader.model.annotations.data.AnnotationDataBridge;
import com.ralvavan.utils.dao.ObjectCriteria;

import java.util.List;

/**
 * Entry to the stored annotations.
 */
public class AnnotationsEntities {

    private final AnnotationRepository _annotationRepository;

    public AnnotationsEntities(AnnotationDataBridge dataBridge) {
        _annotationRepository = new AnnotationRepository(dataBridge);
    }

    public AnnotationRepository getAnnotationRepository() {
        return _annotationRepository;
    }

    public static class AnnotationRepository {

        private final AnnotationDataBridge _dataBridge;

        AnnotationRepository(AnnotationDataBridge dataBridge) {
            _dataBridge = dataBridge;
        }

        public List<IAnnotation> find(ObjectCriteria criteria) {
            // Only the criteria's condition string is passed, with no arguments, so any values
            // must already be written into it.
            return _dataBridge.query(criteria.getStringConditions(), null);
        }

        /**
         * Annotations of an issue not deleted, bookmarks or the others, in page order.
         */
        public List<IAnnotation> findByIssue(String issueId, boolean bookmarks) {
            // The LIKE pattern is the bookmark prefix followed by %, so bookmarks are the ids that
            // begin with it, as in Annotation.getType; deleted=0 leaves out deletion marks.
            return _dataBridge.query("issue_id=? AND deleted=0 AND id " + (bookmarks ? "" : "NOT ") + "LIKE ?",
                    new String[]{issueId, IAnnotation.BOOKMARK_ID_PREFIX + "%"});
        }

        public void save(IAnnotation annotation) {
            // Local saves pass false here, while the synchronisation service passes true when it
            // writes distant copies.
            _dataBridge.save(annotation, false);
        }
    }
}
