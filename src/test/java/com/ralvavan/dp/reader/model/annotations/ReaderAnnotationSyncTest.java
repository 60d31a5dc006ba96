package com.ralvavan.dp.reader.model.annotations;

import android.app.Application;

import com.ralvavan.afdptemplatemodule.annotation.AnnotationsController;
import com.ralvavan.dp.connection.annotation.model.AmazonData;
import com.ralvavan.dp.reader.engine.search.interfaces.AnnotationServiceRequestListener;
import com.ralvavan.dp.reader.engine.search.manager.AnnotationServiceImpl;
import com.ralvavan.dp.reader.model.annotations.data.AnnotationDataBridge;
import com.ralvavan.dp.reader.model.annotations.settings.AnnotationsSettings;
import com.ralvavan.dp.reader.model.locations.PagePositionLocation;
import com.ralvavan.stubs.dynamodb.LocalDynamoDBTable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ReaderAnnotationSyncTest {

    @Test
    public void synchronizationSendsLocalChangesAndTakesNewerDistantOnes() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File cloud = new File(app.getCacheDir(), "cloud");
        Map<String, Object> meta = new HashMap<>();
        meta.put(AmazonData.KEY_TABLE_NAME, "notes");
        meta.put(AmazonData.KEY_ENDPOINT, cloud.getPath());
        AmazonData data = new AmazonData(meta);
        AnnotationsSettings settings = new AnnotationsSettings();
        settings.setSynchServiceClassName(AnnotationsController.getSynchronizationServiceFactory(data.getClass()).getName());
        settings.setDistantSettings(data.getMetaData());

        AnnotationsManager manager = new AnnotationsManager("42", new AnnotationsEntities(new AnnotationDataBridge(app)));
        Annotation mine = manager.addNote(new PagePositionLocation(0, 1, 0), "Fish", "about the ocean");
        AnnotationSynchronizationService sync = new AnnotationSynchronizationService(app, settings);
        assertEquals(0, sync.synchronize("user-md5", "app"));

        LocalDynamoDBTable table = new LocalDynamoDBTable(cloud, "notes");
        List<Map<String, Object>> distant = table.query("app/user-md5");
        assertEquals(1, distant.size());
        assertEquals("about the ocean", distant.get(0).get("note"));

        // Another device edits the note later and deletes nothing; an older copy does not win.
        Map<String, Object> edited = new HashMap<>(distant.get(0));
        edited.put("note", "about the deep ocean");
        edited.put("modified", mine.getModified() + 1000);
        table.putItem("app/user-md5", mine.getId(), edited);
        assertEquals(1, sync.synchronize("user-md5", "app"));
        assertEquals("about the deep ocean", manager.getAnnotationsAndNotes().get(0).getNote());
        assertEquals(0, sync.synchronize("user-md5", "app"));
    }

    @Test
    public void annotationServiceFindsNotesByTerm() {
        Application app = RuntimeEnvironment.getApplication();
        AnnotationsManager manager = new AnnotationsManager("42", new AnnotationsEntities(new AnnotationDataBridge(app)));
        manager.addNote(new PagePositionLocation(0, 0, 0), "Whales", "seen near the coast");
        manager.addNote(new PagePositionLocation(0, 1, 0), "Birds", "o'clock flights");
        manager.addHighlight(new PagePositionLocation(0, 2, 0), "whale song", 0xFFFFFF00, null);
        final List<IAnnotation> found = new ArrayList<>();
        new AnnotationServiceImpl(app).retrieveNotesWithTerm("whale", new AnnotationServiceRequestListener() {
            @Override
            public void onRequestNotesGot(List<IAnnotation> annotations) {
                found.addAll(annotations);
            }

            @Override
            public void onRequestBookmarksGot(List<IAnnotation> annotations) {
            }

            @Override
            public void onRequestHighlightsGot(List<IAnnotation> annotations) {
            }
        });
        assertEquals(1, found.size());
        assertEquals("Whales", found.get(0).getTitle());
        assertTrue(found.get(0).getType() == AnnotationTypeEnum.NOTE);
    }
}
