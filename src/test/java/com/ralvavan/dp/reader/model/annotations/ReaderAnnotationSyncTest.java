/*
 * Robolectric tests of annotation storage and synchronization. AnnotationSynchronizationService is
 * run against a local file-backed cloud table, and the kiosk app flow is driven to link an account
 * in settings and sync reader notes. AnnotationServiceImpl's term search is checked as well. The
 * sync test counts what each synchronize call takes in and checks that a distant copy with a later
 * modified time replaces the local note. The app test drives NextGenKioskMainActivity, the store
 * detail screen and ReaderActivity end to end, then wipes preferences and the annotation table and
 * links again to pull the notes back.
 */
package com.ralvavan.dp.reader.model.annotations;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ralvavan.KioskTestProgram;
import com.ralvavan.afdptemplatemodule.annotation.AnnotationsController;
import com.ralvavan.afdptemplatenextgen.NextGenApplication;
import com.ralvavan.afdptemplatenextgen.R;
import com.ralvavan.afdptemplatenextgen.activities.NextGenKioskMainActivity;
import com.ralvavan.afdptemplatenextgen.library.LibraryProgram;
import com.ralvavan.dp.connection.annotation.model.AmazonData;
import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.reader.ReaderActivity;
import com.ralvavan.dp.reader.ReaderTestPackage;
import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.engine.search.interfaces.AnnotationServiceRequestListener;
import com.ralvavan.dp.reader.engine.search.manager.AnnotationServiceImpl;
import com.ralvavan.dp.reader.model.annotations.data.AnnotationDataBridge;
import com.ralvavan.dp.reader.model.annotations.settings.AnnotationsSettings;
import com.ralvavan.dp.reader.model.locations.PagePositionLocation;
import com.ralvavan.storekit.activity.detailview.DetailsProgram;
import com.ralvavan.storekit.activity.detailview.StoreKitDetailActivity;
import com.ralvavan.stubs.dynamodb.LocalDynamoDBTable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ReaderAnnotationSyncTest {

    @Test
    public void synchronizationSendsLocalChangesAndTakesNewerDistantOnes() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The cloud table is kept in a folder under the cache dir, which the metadata gives as its
        // endpoint.
        File cloud = new File(app.getCacheDir(), "cloud");
        Map<String, Object> meta = new HashMap<>();
        meta.put(AmazonData.KEY_TABLE_NAME, "notes");
        meta.put(AmazonData.KEY_ENDPOINT, cloud.getPath());
        AmazonData data = new AmazonData(meta);
        AnnotationsSettings settings = new AnnotationsSettings();
        // The sync service class is picked from the factory registered for the data's class and
        // stored by name in the settings.
        settings.setSynchServiceClassName(AnnotationsController.getSynchronizationServiceFactory(data.getClass()).getName());
        settings.setDistantSettings(data.getMetaData());

        AnnotationsManager manager = new AnnotationsManager("42", new AnnotationsEntities(new AnnotationDataBridge(app)));
        Annotation mine = manager.addNote(new PagePositionLocation(0, 1, 0), "Fish", "about the ocean");
        AnnotationSynchronizationService sync = new AnnotationSynchronizationService(app, settings);
        // synchronize returns 0 when it only sends local notes and 1 when it takes one newer
        // distant change.
        assertEquals(0, sync.synchronize("user-md5", "app"));

        LocalDynamoDBTable table = new LocalDynamoDBTable(cloud, "notes");
        // Rows are queried by the app name and user hash passed to synchronize, joined by a slash.
        List<Map<String, Object>> distant = table.query("app/user-md5");
        assertEquals(1, distant.size());
        assertEquals("about the ocean", distant.get(0).get("note"));

        // Another device edits the note later and deletes nothing; an older copy does not win.
        Map<String, Object> edited = new HashMap<>(distant.get(0));
        edited.put("note", "about the deep ocean");
        // Setting modified 1000 past the local copy makes the distant edit newer, so it has to
        // win.
        edited.put("modified", mine.getModified() + 1000);
        table.putItem("app/user-md5", mine.getId(), edited);
        assertEquals(1, sync.synchronize("user-md5", "app"));
        assertEquals("about the deep ocean", manager.getAnnotationsAndNotes().get(0).getNote());
        // A third run finds nothing newer on either side and returns 0.
        assertEquals(0, sync.synchronize("user-md5", "app"));
    }

    private static final String LOGIN = "ann.reader@example.org";

    /**
     * From the start, without a linked account a note stays on the device; with the account
     * linked in the settings, the notes and the bookmark reach the cloud table under the linked
     * login once the reader is left, and a wiped device linking the same account gets them back.
     */
    @Test
    @Config(application = NextGenApplication.class)
    public void linkedAccountNotesReachTheCloudTableAndComeBackOnAWipedDevice() throws Exception {
        // The annotation metadata exposed after start names the cloud folder and the table, which
        // is kept as the table name plus ".json".
        NextGenKioskMainActivity main = LibraryProgram.start();
        Map<String, Object> cloud = KioskKitController.getInstance(main).getAnnotationData().getMetaData();
        File tableFile = new File(String.valueOf(cloud.get(AmazonData.KEY_ENDPOINT)), cloud.get(AmazonData.KEY_TABLE_NAME) + ".json");
        ActivityController<ReaderActivity> reader = readFreeIssue(main);
        addNote(reader.get(), "Fish");
        reader.pause().stop().destroy();
        // Half a second gives background work a chance to run; without a linked account the table
        // file must still not exist.
        Thread.sleep(500);
        assertFalse(tableFile.exists());

        linkInSettings(main);
        reader = readFreeIssue(main);
        addNote(reader.get(), "Birds");
        // Two notes plus this bookmark make the three rows awaited below.
        reader.get().onBookmarkRequested();
        reader.pause().stop().destroy();
        final LocalDynamoDBTable table = new LocalDynamoDBTable(tableFile.getParentFile(), String.valueOf(cloud.get(AmazonData.KEY_TABLE_NAME)));
        // The key is the package name, a slash, then the MD5 of the login written as 32 lowercase
        // hex digits, zero-padded by %032x.
        final String key = main.getPackageName() + "/" + String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(LOGIN.getBytes("UTF-8"))));
        // Rows arrive asynchronously after the reader is left, so the check waits for all three.
        KioskTestProgram.waitFor(() -> table.query(key).size() == 3);

        // The app's data wiped: a new device user, no link, no notes on the device.
        for (String preferences : new File(main.getDataDir(), "shared_prefs").list()) {
            // Clears every preferences file found in shared_prefs, which removes the account link
            // along with the other settings.
            main.getSharedPreferences(preferences.replace(".xml", ""), 0).edit().clear().commit();
        }
        // Empties the annotation table of the device database.
        main.openOrCreateDatabase(AnnotationDataBridge.DATABASE_NAME, 0, null).delete(AnnotationDataBridge.TABLE, null, null);
        main = LibraryProgram.start();
        linkInSettings(main);
        final AnnotationDataBridge device = new AnnotationDataBridge(main);
        // Linking the account again brings the three rows back into the device database.
        KioskTestProgram.waitFor(() -> device.query(null, null).size() == 3);
        reader = readFreeIssue(main);
        // The reader lists two entries, the two notes, with "Fish" first.
        assertEquals(2, reader.get().getDocument().getAnnotationsManager().getAnnotationsAndNotes().size());
        assertEquals("Fish", reader.get().getDocument().getAnnotationsManager().getAnnotationsAndNotes().get(0).getTitle());
    }

    private static void linkInSettings(final NextGenKioskMainActivity main) throws Exception {
        NavigationView navigation = main.findViewById(R.id.main_navigation_view);
        // Opens the settings screen through the navigation menu, as a user tap would.
        main.onNavigationItemSelected(navigation.getMenu().findItem(R.id.main_menu_settings));
        KioskTestProgram.waitFor(() -> main.findViewById(R.id.settings_account_state) != null);
        ((View) main.findViewById(R.id.settings_account_state).getParent()).performClick();
        // Idling the main looper lets the account dialog opened by the click appear before it is
        // fetched.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.account_email)).setText(LOGIN);
        ((EditText) dialog.findViewById(R.id.account_password)).setText("secret");
        // Once the link completes, the state text turns into the linked message for this login,
        // which the wait below checks.
        dialog.findViewById(R.id.account_link_button).performClick();
        final TextView state = main.findViewById(R.id.settings_account_state);
        KioskTestProgram.waitFor(() -> main.getString(R.string.settings_account_linked, LOGIN).equals(state.getText().toString()));
    }

    /**
     * Opens the free issue's detail screen, takes the issue and reads it.
     */
    private static ActivityController<ReaderActivity> readFreeIssue(NextGenKioskMainActivity main) throws Exception {
        // Opens the detail screen for i-daily-1 as a tap on it in the main activity would.
        final StoreKitDetailActivity detail = DetailsProgram.launch(StoreKitDetailActivity.class, DetailsProgram.tapIntent(main, "i-daily-1", Issue.class));
        // On each frame, clicks the first of read or buy that is shown and enabled, until the
        // detail screen has started an activity.
        KioskTestProgram.waitForFrames(() -> {
            for (int control : new int[]{R.id.read_control, R.id.buy_control}) {
                if (detail.findViewById(control).isShown() && detail.findViewById(control).isEnabled()) {
                    detail.findViewById(control).performClick();
                    break;
                }
            }
            return shadowOf(detail).peekNextStartedActivity() != null;
        });
        // The reader is built from the Intent the detail screen started.
        final ActivityController<ReaderActivity> reader = Robolectric.buildActivity(ReaderActivity.class, shadowOf(detail).getNextStartedActivity()).setup().visible();
        ReaderTestPackage.view(reader.get(), ReaderView.class);
        return reader;
    }

    private static void addNote(ReaderActivity reader, String title) {
        // onNoteRequested opens an alert dialog; its first EditText takes the title, and its
        // positive button confirms the note.
        reader.onNoteRequested();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        LibraryProgram.views(dialog.getWindow().getDecorView(), EditText.class).get(0).setText(title);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling lets any work posted by the click run before the helper returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void annotationServiceFindsNotesByTerm() {
        Application app = RuntimeEnvironment.getApplication();
        AnnotationsManager manager = new AnnotationsManager("42", new AnnotationsEntities(new AnnotationDataBridge(app)));
        manager.addNote(new PagePositionLocation(0, 0, 0), "Whales", "seen near the coast");
        manager.addNote(new PagePositionLocation(0, 1, 0), "Birds", "o'clock flights");
        // The highlight's text also contains the term, but only onRequestNotesGot collects
        // results, so it is not counted. The note "Whales" matches "whale" despite the capital
        // letter.
        Annotation highlight = Annotation.newAnnotation("42", new PagePositionLocation(0, 2, 0));
        highlight.setText("whale song");
        highlight.setColor(0xFFFFFF00);
        new AnnotationDataBridge(app).save(highlight, true);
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
