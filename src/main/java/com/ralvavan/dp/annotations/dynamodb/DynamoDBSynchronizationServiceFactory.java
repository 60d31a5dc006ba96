package com.ralvavan.dp.annotations.dynamodb;

import android.content.Context;

import com.ralvavan.dp.connection.annotation.model.AmazonData;
import com.ralvavan.dp.reader.model.annotations.SynchronizationServiceFactory;
import com.ralvavan.stubs.dynamodb.LocalDynamoDBTable;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * Distant annotation store in a DynamoDB table: one item per annotation, hash key
 * "applicationId/userId", range key the annotation id. The table is named by the meta data
 * "tableName"; "endpoint" locates it (the folder of the stand-in table; default: the app's files).
 */
public class DynamoDBSynchronizationServiceFactory implements SynchronizationServiceFactory {

    public static final String DEFAULT_TABLE = "annotations";

    @Override
    public RemoteAnnotationStore createStore(Context context, Map<String, Object> distantSettings) {
        Object tableName = distantSettings.get(AmazonData.KEY_TABLE_NAME);
        Object endpoint = distantSettings.get(AmazonData.KEY_ENDPOINT);
        File folder = endpoint != null ? new File(String.valueOf(endpoint)) : new File(context.getFilesDir(), "dynamodb");
        final LocalDynamoDBTable table = new LocalDynamoDBTable(folder, tableName != null ? String.valueOf(tableName) : DEFAULT_TABLE);
        return new RemoteAnnotationStore() {
            @Override
            public List<Map<String, Object>> fetch(String userId, String applicationId) throws Exception {
                return table.query(applicationId + "/" + userId);
            }

            @Override
            public void put(String userId, String applicationId, Map<String, Object> item) throws Exception {
                table.putItem(applicationId + "/" + userId, String.valueOf(item.get("id")), item);
            }
        };
    }
}
