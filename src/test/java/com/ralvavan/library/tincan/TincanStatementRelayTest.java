/*
 * Tests WebServerRequestController, which relays statement maps built from KioskKitController's
 * education data to KioskStubServer's xapi/statements endpoint. While offline, a statement waits
 * in a string set in the activity's private preferences and in a "TinCanHTTP-" file in the
 * external cache. Going online sends it. Statements refused by the store stay queued with their
 * file. The received statements are read back by fetching the endpoint's "statements" array. Both
 * tests share the stub server, and the second one stops it at its end.
 */
package com.ralvavan.library.tincan;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.ralvavan.KioskTestProgram;
import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.stubs.server.KioskStubServer;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TincanStatementRelayTest {

    @Test
    @SuppressWarnings("unchecked")
    public void statementIsQueuedOfflineAndSentToTheStoreWhenOnline() throws Exception {
        // The stub server's base URL plus the path gives the endpoint that received() reads back.
        KioskTestProgram.connect();
        final String lrs = KioskTestProgram.useStubServer() + "xapi/statements";
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WebServerRequestController relay = new WebServerRequestController(activity);
        // These are fixed pauses around the switch to offline, not polled conditions.
        Thread.sleep(300);
        relay.onConnectivityChanged(false);
        Thread.sleep(300);

        // the session's education values (store and actor), completed with a quiz answer
        Map<String, Object> education = (Map<String, Object>) KioskKitController.getInstance(activity).getEducationData();
        // Copies the education map, so the keys added here do not change the map returned by
        // getEducationData.
        Map<String, Object> statement = new HashMap<>(education);
        statement.put("EDUCATION_DATAMAP_VERB_ID", "http://adlnet.gov/expapi/verbs/answered");
        statement.put("EDUCATION_DATAMAP_VERB_DISPLAY", "answered");
        statement.put("EDUCATION_DATAMAP_OBJECT_ID", "q1/e1");
        // The score is put as a float. It is checked later as the double raw value 2.0, within
        // 0.001.
        statement.put("EDUCATION_DATAMAP_RESULT_SCORE", 2.0f);
        statement.put("EDUCATION_DATAMAP_RESULT_SUCESS", true);
        relay.onRequestReceived(statement);
        // While offline, the statement must show up in the pending set and the store must still
        // hold none.
        KioskTestProgram.waitFor(() -> !pending(activity).isEmpty());
        assertEquals(0, received(lrs).length());

        // Going online sends the queued statement. The wait asks for exactly one at the store.
        relay.onConnectivityChanged(true);
        KioskTestProgram.waitFor(() -> received(lrs).length() == 1);
        JSONObject sent = received(lrs).getJSONObject(0);
        // The actor's mbox is expected to be the session's mbox value with "mailto:" in front.
        assertEquals("mailto:" + education.get("EDUCATION_DATAMAP_ACTOR_MBOX"), sent.getJSONObject("actor").getString("mbox"));
        assertEquals("http://adlnet.gov/expapi/verbs/answered", sent.getJSONObject("verb").getString("id"));
        assertEquals(2.0, sent.getJSONObject("result").getJSONObject("score").getDouble("raw"), 0.001);
        assertEquals("1.0.0", sent.getString("version"));
        // the sent statement's file is deleted
        KioskTestProgram.waitFor(() -> statementFiles(activity).length == 0);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aCommaInThePasswordLosesNoStatementAndARefusedOneStaysQueued() throws Exception {
        KioskTestProgram.connect();
        final String lrs = KioskTestProgram.useStubServer() + "xapi/statements";
        // Counts are taken relative to what the store already holds when this test starts.
        final int before = received(lrs).length();
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WebServerRequestController relay = new WebServerRequestController(activity);
        // Online from the start, so each statement below is sent at once and each wait expects
        // exactly one more at the store.
        relay.onConnectivityChanged(true);
        Map<String, Object> statement = new HashMap<>((Map<String, Object>) KioskKitController.getInstance(activity).getEducationData());
        statement.put("EDUCATION_DATAMAP_VERB_ID", "http://adlnet.gov/expapi/verbs/answered");
        statement.put("EDUCATION_DATAMAP_OBJECT_ID", "q1/e1");
        relay.onRequestReceived(statement);
        KioskTestProgram.waitFor(() -> received(lrs).length() == before + 1);

        // a comma in the password: sent with the endpoint and credentials set last
        statement.put("EDUCATION_DATAMAP_PASSWORD", "se,cret");
        // The same map is sent again with a comma in the password. Reaching before + 2 means the
        // statement was not lost.
        relay.onRequestReceived(statement);
        KioskTestProgram.waitFor(() -> received(lrs).length() == before + 2);

        // refused by the store (wrong password): kept in the pending list with its file
        statement.put("EDUCATION_DATAMAP_PASSWORD", "wrong");
        // After the refusal, one statement is pending, one file remains, and the store count stays
        // at before + 2.
        relay.onRequestReceived(statement);
        KioskTestProgram.waitFor(() -> !pending(activity).isEmpty());
        assertEquals(1, statementFiles(activity).length);
        assertEquals(before + 2, received(lrs).length());
        // the next test finds a store holding no statements
        KioskStubServer.stop();
    }

    private static java.util.Set<String> pending(Activity activity) {
        // Returns an empty set when the key is absent.
        return activity.getPreferences(Context.MODE_PRIVATE).getStringSet("PREFERENCES_KEY_WEBSERVER_PULL", new java.util.HashSet<String>());
    }

    private static String[] statementFiles(Activity activity) {
        // Filters the external cache folder by the file prefix.
        return activity.getExternalCacheDir().list((dir, name) -> name.startsWith("TinCanHTTP-"));
    }

    private static JSONArray received(String lrs) throws Exception {
        // Each call makes a fresh GET request and parses the body as a JSON object holding a
        // "statements" array.
        return new JSONObject(IOUtils.toString(new URL(lrs).openStream(), "UTF-8")).getJSONArray("statements");
    }
}
