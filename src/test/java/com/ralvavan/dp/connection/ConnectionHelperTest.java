/*
 * Checks ConnectionHelper against three servers: the test server reached through
 * KioskTestProgram.connect, a port with no listener, and a local NanoHTTPD that answers with
 * cut-off JSON. The failure tests pass the server address through a system property. They release
 * the shared instance first and call getInstance only after setting the property, so the helper
 * made for the test sees the new address. tearDown clears the property and releases the instance
 * so the next test starts fresh. Answers arrive through listener callbacks, are stored in
 * AtomicReferences, and are read with KioskTestProgram.await.
 */
package com.ralvavan.dp.connection;

import com.ralvavan.KioskTestProgram;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.listener.OnConnectionEstablishedListener;
import com.ralvavan.dp.connection.listener.storemodel.StoreModelInfoListener;
import com.ralvavan.dp.connection.model.storemodel.StoreElementBannerInfo;
import com.ralvavan.dp.connection.model.storemodel.StoreElementCardInfo;
import com.ralvavan.dp.connection.model.storemodel.StoreElementGridInfo;
import com.ralvavan.dp.connection.model.storemodel.StoreElementInfo;
import com.ralvavan.dp.connection.model.storemodel.StoreElementListInfo;
import com.ralvavan.dp.connection.model.storemodel.StoreElementMediaInfo;
import com.ralvavan.dp.connection.model.storemodel.StoreElementNativeInfo;
import com.ralvavan.dp.connection.model.storemodel.StoreElementPagerInfo;
import com.ralvavan.dp.connection.model.storemodel.StoreElementVideoInfo;
import com.ralvavan.dp.connection.model.storemodel.StoreModelInfo;

import fi.iki.elonen.NanoHTTPD;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ConnectionHelperTest {

    @After
    public void tearDown() {
        // Without both steps, a test's address and session would carry into the next test's
        // helper.
        System.clearProperty(ConnectionGlobals.SERVER_URL_PROPERTY);
        ConnectionHelper.releaseInstance();
    }

    @Test
    public void aStoreModelHoldsOneInfoOfEachKindInTheLocaleAsked() {
        KioskTestProgram.connect();
        final AtomicReference<StoreModelInfo> model = new AtomicReference<>();
        final AtomicReference<ConnectionError> error = new AtomicReference<>();
        // The listener has two callbacks; only the single-model one is used here.
        ConnectionHelper.getInstance(RuntimeEnvironment.getApplication()).getStoreModelWithKeyAndLocale("home", Locale.FRENCH, new StoreModelInfoListener() {
            @Override
            public void onStoreModelInfoRetrieved(StoreModelInfo storeModelInfo, HashMap<String, Object> dataInfo, ConnectionError connectionError) {
                // The error is set before the model. Because await watches the model, the error is
                // already present when await returns.
                error.set(connectionError);
                model.set(storeModelInfo);
            }

            @Override
            public void onStoreModelInfoListRetrieved(List<StoreModelInfo> storeModelInfoList, HashMap<String, Object> dataInfo, ConnectionError connectionError) {
            }
        });
        StoreModelInfo info = KioskTestProgram.await(model);
        assertTrue(error.get().isNoError());
        // The id joins key and locale with a space: "home" and French give "home fr".
        assertEquals("home fr", info.getId());
        assertEquals("Accueil", info.getDisplayName());
        assertTrue(info.hasLocalisationsSwitch());
        List<Class<?>> kinds = new ArrayList<>();
        for (StoreElementInfo element : info.getStoreElementInfoList()) {
            kinds.add(element.getClass());
        }
        // List elements appear twice, at indices 1 and 8, so the order check below matters beyond
        // the count.
        assertEquals(9, kinds.size());
        Class<?>[] expected = {StoreElementPagerInfo.class, StoreElementListInfo.class, StoreElementGridInfo.class, StoreElementCardInfo.class,
                StoreElementBannerInfo.class, StoreElementMediaInfo.class, StoreElementVideoInfo.class, StoreElementNativeInfo.class, StoreElementListInfo.class};
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i], kinds.get(i));
        }
        // Index 6 is where the expected array puts StoreElementVideoInfo.
        StoreElementVideoInfo video = (StoreElementVideoInfo) info.getStoreElementInfoList().get(6);
        assertTrue(video.isResizable());
        assertTrue(video.getReference().endsWith("/web/video.html"));
    }

    @Test
    public void aServerThatDoesNotAnswerGivesNoConnectionError() throws Exception {
        ConnectionHelper.releaseInstance();
        int closedPort;
        // Binding port 0 lets the system choose a free port. Closing the socket right away leaves
        // a port with nothing listening.
        ServerSocket socket = new ServerSocket(0);
        closedPort = socket.getLocalPort();
        socket.close();
        System.setProperty(ConnectionGlobals.SERVER_URL_PROPERTY, "http://127.0.0.1:" + closedPort + "/");
        ConnectionHelper helper = ConnectionHelper.getInstance(RuntimeEnvironment.getApplication());
        assertEquals(ConnectionError.ConnectionErrorType.NoConnectionError, connect(helper).getType());
        // A failed connect leaves the helper uninitialized, and getUserData still returns an
        // object.
        assertFalse(helper.isInitialized());
        assertEquals("", helper.getUserData().getCryptedMail());
    }

    @Test
    public void aSessionAnswerCutOffGivesAServerError() throws Exception {
        ConnectionHelper.releaseInstance();
        // NanoHTTPD(0) picks a free port, which getListeningPort reports after start. Every
        // request gets the same unfinished JSON object, so the session reply cannot be parsed. The
        // test expects ServerError rather than NoConnectionError, since the server did answer.
        NanoHTTPD server = new NanoHTTPD(0) {
            @Override
            public Response serve(IHTTPSession session) {
                return newFixedLengthResponse("{\"login\":");
            }
        };
        server.start();
        try {
            System.setProperty(ConnectionGlobals.SERVER_URL_PROPERTY, "http://127.0.0.1:" + server.getListeningPort() + "/");
            ConnectionHelper helper = ConnectionHelper.getInstance(RuntimeEnvironment.getApplication());
            assertEquals(ConnectionError.ConnectionErrorType.ServerError, connect(helper).getType());
            assertFalse(helper.isInitialized());
        } finally {
            // Stopping in finally frees the port and server thread even when an assertion fails.
            server.stop();
        }
    }

    /**
     * Opens a session and waits for the listener's answer.
     */
    private static ConnectionError connect(ConnectionHelper helper) {
        // Blocks through await until the connect listener has delivered its error object.
        final AtomicReference<ConnectionError> error = new AtomicReference<>();
        helper.connect(new OnConnectionEstablishedListener() {
            @Override
            public void onConnectionEtablished(ConnectionError connectionError) {
                error.set(connectionError);
            }
        });
        return KioskTestProgram.await(error);
    }
}
