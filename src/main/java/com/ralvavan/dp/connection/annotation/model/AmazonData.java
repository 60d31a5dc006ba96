package com.ralvavan.dp.connection.annotation.model;

import java.util.Map;

/**
 * Annotation settings of an Amazon DynamoDB store; meta data keys {@link #KEY_TABLE_NAME},
 * {@link #KEY_ENDPOINT}.
 */
public class AmazonData extends AnnotationData {

    private static final long serialVersionUID = 1L;

    public static final String KEY_TABLE_NAME = "tableName";
    public static final String KEY_ENDPOINT = "endpoint";

    public AmazonData(Map<String, Object> metaData) {
        super(metaData);
    }
}
