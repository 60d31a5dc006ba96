package com.ralvavan.dp.connection.annotation.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * The annotation synchronisation settings the server gives for a session; the subclass tells the
 * kind of distant store (see AnnotationsController's factory mapping).
 */
public abstract class AnnotationData implements Serializable {

    private static final long serialVersionUID = 1L;

    private final HashMap<String, Object> _metaData = new HashMap<>();

    protected AnnotationData(Map<String, Object> metaData) {
        if (metaData != null) {
            _metaData.putAll(metaData);
        }
    }

    public Map<String, Object> getMetaData() {
        return _metaData;
    }
}
