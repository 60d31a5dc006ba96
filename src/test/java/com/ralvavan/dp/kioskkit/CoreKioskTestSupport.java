package com.ralvavan.dp.kioskkit;

import android.os.Looper;

import com.ralvavan.dp.connection.ConnectionGlobals;
import com.ralvavan.dp.connection.ConnectionHelper;
import com.ralvavan.dp.connection.listener.OnConnectionEstablishedListener;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.stubs.server.KioskStubServer;

import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Points the app at the stand-in kiosk server and opens a session, for the data core tests; each
 * test has a new application, so the process singletons are released first.
 */
public class CoreKioskTestSupport {

    public static void connect() {
        KioskKitController.releaseInstance();
        ConnectionHelper.releaseInstance();
        System.setProperty(ConnectionGlobals.SERVER_URL_PROPERTY, KioskStubServer.start());
        final AtomicReference<ConnectionError> answer = new AtomicReference<>();
        ConnectionHelper.getInstance(RuntimeEnvironment.getApplication()).connect(new OnConnectionEstablishedListener() {
            @Override
            public void onConnectionEtablished(ConnectionError error) {
                answer.set(error);
            }
        });
        assertTrue(await(answer).isNoError());
    }

    /**
     * Runs the main looper until the reference is set (20 s at most) and returns its value.
     */
    public static <T> T await(AtomicReference<T> reference) {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (reference.get() != null) {
                return reference.get();
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("no answer in time");
        return null;
    }
}
