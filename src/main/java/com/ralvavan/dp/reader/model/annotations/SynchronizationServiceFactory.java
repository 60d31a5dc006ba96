package com.ralvavan.dp.reader.model.annotations;

import android.content.Context;

import java.util.List;
import java.util.Map;

/**
 * Builds the distant annotation store of one kind of server. Implementations need a public
 * no-argument constructor (they are made from their class name).
 */
public interface SynchronizationServiceFactory {

    /**
     * The distant copy of a user's annotations, as maps with the keys of
     * {@link AnnotationSynchronizationService}.
     */
    interface RemoteAnnotationStore {
        List<Map<String, Object>> fetch(String userId, String applicationId) throws Exception;

        void put(String userId, String applicationId, Map<String, Object> item) throws Exception;
    }

    RemoteAnnotationStore createStore(Context context, Map<String, Object> distantSettings) throws Exception;
}
