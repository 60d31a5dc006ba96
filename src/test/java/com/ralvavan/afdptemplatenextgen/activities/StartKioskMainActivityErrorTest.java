/*
 * Checks that the main activity, pointed at a local port with nothing listening, ends on the
 * connection-error text of its no-content view and stays uninitialised.
 */
package com.ralvavan.afdptemplatenextgen.activities;

import android.widget.TextView;

import com.ralvavan.KioskTestProgram;
import com.ralvavan.afdptemplatenextgen.R;
import com.ralvavan.dp.connection.ConnectionGlobals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class StartKioskMainActivityErrorTest {

    /**
     * With no server to reach, the start ends in the connection error the no-content view gives,
     * and the main screen is not shown.
     */
    @Test
    public void unreachableServerShowsTheConnectionError() throws Exception {
        // Port 0 makes the system pick a free port; closing the socket at once leaves nothing
        // listening there, so connections to it are refused.
        ServerSocket socket = new ServerSocket(0);
        int freePort = socket.getLocalPort();
        socket.close();
        // Set before the activity is built, so its start uses this address.
        System.setProperty(ConnectionGlobals.SERVER_URL_PROPERTY, "http://127.0.0.1:" + freePort + "/");

        final NextGenKioskMainActivity activity = Robolectric.buildActivity(NextGenKioskMainActivity.class).setup().get();
        // Polls every 100 ms until the no-content text view exists, since it appears only after
        // the failed request.
        KioskTestProgram.waitFor(Duration.ofMillis(100), () -> activity.findViewById(R.id.no_content_text) != null);
        TextView errorText = (TextView) activity.findViewById(R.id.no_content_text);
        assertNotNull(errorText);
        assertEquals(activity.getString(R.string.afsmt_empty_content_caused_by_connection), errorText.getText().toString());
        assertFalse(activity.isInitialized());
    }
}
