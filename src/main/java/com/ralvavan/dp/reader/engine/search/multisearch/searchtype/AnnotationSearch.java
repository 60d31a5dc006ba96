/*
 * Base for annotation searches in the multi-search: init builds the annotation entities from a
 * data bridge over the inherited context, and subclasses implement findAnnotations, filtering by
 * term and type and optionally by document.
 */
package com.ralvavan.dp.reader.engine.search.multisearch.searchtype;

import android.content.Context;

import com.ralvavan.dp.reader.model.annotations.AnnotationTypeEnum;
import com.ralvavan.dp.reader.model.annotations.AnnotationsEntities;
import com.ralvavan.dp.reader.model.annotations.IAnnotation;
import com.ralvavan.dp.reader.model.annotations.data.AnnotationDataBridge;

import java.util.List;

public abstract class AnnotationSearch extends MultiSearch {

    /**
     * Assigned in init rather than in the constructor, so findAnnotations implementations depend
     * on init having run first.
     */
    protected AnnotationsEntities _annotationsEntities;

    public AnnotationSearch(Context context) {
        super(context);
    }

    @Override
    public void init() {
        AnnotationDataBridge annotationDataBridge = new AnnotationDataBridge(_context);
        _annotationsEntities = new AnnotationsEntities(annotationDataBridge);
    }

    public abstract List<IAnnotation> findAnnotations(String searchTerm, AnnotationTypeEnum type, boolean fromDocument);
}
