/*
 * Pushes locally changed annotations to a distant store and pulls distant ones back, using a store
 * made by a factory class named in the settings. Annotations cross as flat maps that toMap builds
 * and fromMap reads under the KEY_ constants, so both sides must agree on those names. Sending
 * comes first. Each fetched annotation is then written locally when it is unknown here or has a
 * strictly larger modification time.
 */
package com.ralvavan.dp.reader.model.annotations;

import android.content.Context;
import android.text.TextUtils;

import com.ralvavan.dp.reader.model.annotations.data.AnnotationDataBridge;
import com.ralvavan.dp.reader.model.annotations.settings.AnnotationsSettings;
import com.ralvavan.dp.reader.model.locations.PagePositionLocation;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Two-way synchronisation of the annotations database with a distant store: local changes are
 * sent, then every distant annotation newer than the local copy (or unknown here) is written
 * locally. The newer modification wins; deletions travel as marks.
 */
public class AnnotationSynchronizationService {

    public static final String KEY_ID = "id";
    public static final String KEY_ISSUE_ID = "issueId";
    public static final String KEY_COLOR = "color";
    public static final String KEY_TITLE = "title";
    public static final String KEY_NOTE = "note";
    public static final String KEY_TEXT = "text";
    public static final String KEY_SECTION = "section";
    public static final String KEY_SPREAD = "spread";
    public static final String KEY_PAGE = "page";
    public static final String KEY_DELETED = "deleted";
    public static final String KEY_MODIFIED = "modified";

    private final Context _context;
    private final AnnotationsSettings _settings;
    private final AnnotationDataBridge _dataBridge;

    public AnnotationSynchronizationService(Context context, AnnotationsSettings settings) {
        _context = context.getApplicationContext();
        _settings = settings;
        // The service keeps its own data bridge over the application context, separate from the
        // one any AnnotationsManager uses.
        _dataBridge = new AnnotationDataBridge(_context);
    }

    /**
     * Synchronises the annotations of a user; nothing is done without a user. The application id
     * defaults to the package name. Returns the number of annotations written locally.
     */
    public synchronized int synchronize(String userId, String applicationId) {
        if (TextUtils.isEmpty(userId)) {
            return 0;
        }
        String appId = applicationId != null ? applicationId : _context.getPackageName();
        try {
            // The factory class is loaded by name and created through its no-argument constructor
            // on every call; a bad name or constructor ends in the catch below with 0.
            SynchronizationServiceFactory factory = (SynchronizationServiceFactory) Class.forName(_settings.getSynchServiceClassName()).newInstance();
            SynchronizationServiceFactory.RemoteAnnotationStore store = factory.createStore(_context, _settings.getDistantSettings());

            // After each put, the local row is marked synchronised at its current modification
            // time, so a failure halfway leaves the earlier sends marked and the rest still
            // pending.
            for (IAnnotation local : _dataBridge.findNotSynchronized()) {
                store.put(userId, appId, toMap(local));
                _dataBridge.setSynchronized(local.getId(), local.getModified());
            }

            int written = 0;
            for (Map<String, Object> item : store.fetch(userId, appId)) {
                Annotation distant = fromMap(item);
                IAnnotation local = _dataBridge.findById(distant.getId());
                // Equal times are skipped: with local 1000 and distant 1000 nothing is written,
                // while distant 1001 overwrites. Deletion marks are written like any other change.
                if (local == null || distant.getModified() > local.getModified()) {
                    // Saved with true, where the repository's ordinary saves pass false.
                    _dataBridge.save(distant, true);
                    written++;
                }
            }
            return written;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    static Map<String, Object> toMap(IAnnotation a) {
        Map<String, Object> map = new HashMap<>();
        // The cast requires every location to be a PagePositionLocation.
        PagePositionLocation loc = (PagePositionLocation) a.getLocation();
        map.put(KEY_ID, a.getId());
        map.put(KEY_ISSUE_ID, a.getIssueId());
        map.put(KEY_COLOR, a.getColor());
        map.put(KEY_TITLE, a.getTitle());
        map.put(KEY_NOTE, a.getNote());
        map.put(KEY_TEXT, a.getText());
        map.put(KEY_SECTION, loc.getNumSection());
        map.put(KEY_SPREAD, loc.getNumSpread());
        map.put(KEY_PAGE, loc.getNumPage());
        map.put(KEY_DELETED, a.isDeleted());
        map.put(KEY_MODIFIED, a.getModified());
        return map;
    }

    static Annotation fromMap(Map<String, Object> map) {
        Annotation a = new Annotation((String) map.get(KEY_ID), (String) map.get(KEY_ISSUE_ID),
                new PagePositionLocation(intOf(map.get(KEY_SECTION)), intOf(map.get(KEY_SPREAD)), intOf(map.get(KEY_PAGE))));
        a.setColor(intOf(map.get(KEY_COLOR)));
        a.setTitle((String) map.get(KEY_TITLE));
        a.setNote((String) map.get(KEY_NOTE));
        a.setText((String) map.get(KEY_TEXT));
        // Accepts a Boolean or any value whose text is "true"; anything else, including a missing
        // key, means not deleted.
        a.setDeleted(Boolean.TRUE.equals(map.get(KEY_DELETED)) || "true".equals(String.valueOf(map.get(KEY_DELETED))));
        Object modified = map.get(KEY_MODIFIED);
        // A number is used as is and text is parsed, so a missing value, read as the text "null",
        // throws and ends the synchronisation with 0.
        a.setModified(modified instanceof Number ? ((Number) modified).longValue() : Long.parseLong(String.valueOf(modified)));
        return a;
    }

    /**
     * Maps null to 0 and a Number to its int part, so 2.7 gives 2. Anything else goes through its
     * text, so "3" gives 3 and non-numeric text throws.
     */
    private static int intOf(Object value) {
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        return value == null ? 0 : Integer.parseInt(String.valueOf(value));
    }
}
