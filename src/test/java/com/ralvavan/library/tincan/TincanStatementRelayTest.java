package com.ralvavan.library.tincan;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.apache.commons.io.IOUtils;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TincanStatementRelayTest {

    @Test
    public void statementIsQueuedOfflineAndSentToTheStoreWhenOnline() throws Exception {
        final List<String> received = new CopyOnWriteArrayList<>();
        final List<String> auth = new CopyOnWriteArrayList<>();
        HttpServer lrs = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        lrs.createContext("/xapi/statements", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                received.add(IOUtils.toString(exchange.getRequestBody(), "UTF-8"));
                auth.add(exchange.getRequestHeaders().getFirst("Authorization") + " " + exchange.getRequestHeaders().getFirst("X-Experience-API-Version"));
                exchange.sendResponseHeaders(200, -1);
                exchange.close();
            }
        });
        lrs.start();
        try {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            WebServerRequestController relay = new WebServerRequestController(activity);
            Thread.sleep(300);
            relay.onConnectivityChanged(false);
            Thread.sleep(300);

            Map<String, Object> statement = new HashMap<>();
            statement.put("EDUCATION_DATAMAP_ENDPOINT", "http://127.0.0.1:" + lrs.getAddress().getPort() + "/xapi/");
            statement.put("EDUCATION_DATAMAP_USERNAME", "reader");
            statement.put("EDUCATION_DATAMAP_PASSWORD", "secret");
            statement.put("EDUCATION_DATAMAP_ACTOR_NAME", "Ann");
            statement.put("EDUCATION_DATAMAP_ACTOR_MBOX", "ann@example.com");
            statement.put("EDUCATION_DATAMAP_VERB_ID", "http://adlnet.gov/expapi/verbs/answered");
            statement.put("EDUCATION_DATAMAP_VERB_DISPLAY", "answered");
            statement.put("EDUCATION_DATAMAP_OBJECT_ID", "q1/e1");
            statement.put("EDUCATION_DATAMAP_RESULT_SCORE", 2.0f);
            statement.put("EDUCATION_DATAMAP_RESULT_SUCESS", true);
            relay.onRequestReceived(statement);
            com.ralvavan.dp.reader.ReaderTestPackage.waitFor(() ->
                    !activity.getPreferences(Context.MODE_PRIVATE).getStringSet("PREFERENCES_KEY_WEBSERVER_PULL", new java.util.HashSet<String>()).isEmpty());
            assertTrue(received.isEmpty());

            relay.onConnectivityChanged(true);
            com.ralvavan.dp.reader.ReaderTestPackage.waitFor(() -> received.size() == 1);
            JSONObject sent = new JSONObject(received.get(0));
            assertEquals("mailto:ann@example.com", sent.getJSONObject("actor").getString("mbox"));
            assertEquals("http://adlnet.gov/expapi/verbs/answered", sent.getJSONObject("verb").getString("id"));
            assertEquals(2.0, sent.getJSONObject("result").getJSONObject("score").getDouble("raw"), 0.001);
            assertEquals("1.0.0", sent.getString("version"));
            assertEquals("Basic cmVhZGVyOnNlY3JldA== 1.0.0", auth.get(0));
        } finally {
            lrs.stop(0);
        }
    }
}
