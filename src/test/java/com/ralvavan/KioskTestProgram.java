package com.ralvavan;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralvavan.afdptemplatenextgen.activities.NextGenKioskMainActivity;
import com.ralvavan.billing.StoreBillingTestAccess;
import com.ralvavan.dp.connection.ConnectionGlobals;
import com.ralvavan.dp.connection.ConnectionHelper;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.connection.listener.OnConnectionEstablishedListener;
import com.ralvavan.dp.kioskwidgets.manager.issue.IssueManagerImpl;
import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.storekit.controller.implement.SplashscreenStoreKitController;
import com.ralvavan.storekit.listener.StoreKitControllerInitializedListener;
import com.ralvavan.stubs.server.KioskStubServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the program against the stand-in kiosk server for the tests and waits for its work. Each
 * test has a new application, so the process-wide singletons of an earlier test are dropped first.
 */
public final class KioskTestProgram {

    private static final String[] SINGLETONS = {
            "com.ralvavan.dp.kioskkit.KioskKitController",
            "com.ralvavan.dp.connection.ConnectionHelper",
            "com.ralvavan.dp.connection.error.ConnectionErrorFactory",
            "com.ralvavan.dp.kioskwidgets.utils.CoverManager",
            "com.ralvavan.utils.zave.ZaveDownloadManager",
            "com.ralvavan.dp.kioskwidgets.memory.MemoryController",
            "com.ralvavan.storekit.controller.implement.SubscriptionController",
            "com.ralvavan.dp.kioskwidgets.restore.RestoreManager",
            "com.ralvavan.billing.StoreBilling"};

    /**
     * Upper bound of a wait; slow 2-core machines need it, a wait ends as soon as its condition holds.
     */
    private static final long MAX_WAIT_MS = 60000;

    private static final Duration FRAME = Duration.ofMillis(50);

    private KioskTestProgram() {
    }

    /**
     * Drops the singletons, points the app at the stand-in server and shows the launcher activity
     * (with the launch intent when one is given).
     */
    public static NextGenKioskMainActivity launchMain(Intent launch) {
        dropSingletons();
        useStubServer();
        return Robolectric.buildActivity(NextGenKioskMainActivity.class, launch).setup().visible().get();
    }

    /**
     * The launcher activity, once the kiosk is initialised.
     */
    public static NextGenKioskMainActivity startMain(Intent launch) throws Exception {
        final NextGenKioskMainActivity activity = launchMain(launch);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isInitialized();
            }
        });
        return activity;
    }

    /**
     * Starts the kiosk side as the splash does (billing unpaid, external storage mounted) and
     * asserts that it connected.
     */
    public static Context startKiosk() throws Exception {
        dropSingletons();
        StoreBillingTestAccess.setPaid(false);
        useStubServer();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Context context = RuntimeEnvironment.getApplication();
        final boolean[] ready = {false, false};
        new SplashscreenStoreKitController(context, new StoreKitControllerInitializedListener() {
            @Override
            public void storeKitControllerInitialized() {
                ready[0] = true;
                ready[1] = true;
            }

            @Override
            public void storeKitControllerNotInitialized(ConnectionError error) {
                ready[0] = true;
            }
        });
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ready[0];
            }
        });
        assertTrue("the program did not connect to the stand-in server", ready[1]);
        return context;
    }

    public static IssueManagerImpl issueManager() {
        return (IssueManagerImpl) StoreKitApplication.getInstance().getKioskKitManagerFactory().getIssueManager();
    }

    /**
     * Opens a session of the connection helper with the stand-in server, for the data core tests.
     */
    public static void connect() {
        dropSingletons();
        useStubServer();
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
     * The stand-in server's data, for a test to change and hand to serveStubData.
     */
    public static JsonObject stubData() throws IOException {
        return new JsonParser().parse(new InputStreamReader(
                new FileInputStream("stubs/com/ralvavan/stubs/server/kiosk-data.json"), "UTF-8")).getAsJsonObject();
    }

    /**
     * Stops the stand-in server, which serves the given data once started again.
     */
    public static void serveStubData(JsonObject data) throws IOException {
        File file = File.createTempFile("kiosk-data", ".json");
        file.deleteOnExit();
        FileOutputStream out = new FileOutputStream(file);
        out.write(data.toString().getBytes("UTF-8"));
        out.close();
        KioskStubServer.stop();
        System.setProperty(KioskStubServer.DATA_PROPERTY, file.getPath());
    }

    /**
     * Starts the stand-in server (once per process) and points the app at it. The device gets 1 GB
     * of free disk, as the emulated one reports none and downloads check the space they need.
     */
    public static String useStubServer() {
        int freeBlocks = 1024 * 1024 * 1024 / ShadowStatFs.BLOCK_SIZE;
        ShadowStatFs.registerStats("/", freeBlocks, freeBlocks, freeBlocks);
        String url = KioskStubServer.start();
        System.setProperty(ConnectionGlobals.SERVER_URL_PROPERTY, url);
        return url;
    }

    public static void dropSingletons() {
        for (String name : SINGLETONS) {
            dropSingleton(name);
        }
    }

    /**
     * Drops the instance a class keeps of itself.
     */
    public static void dropSingleton(String className) {
        Class<?> cls;
        try {
            cls = Class.forName(className);
        } catch (ClassNotFoundException e) {
            return;
        }
        try {
            for (Field field : cls.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers()) && field.getType() == cls) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Runs the main looper (work due now) until the condition holds.
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        waitFor(Duration.ZERO, condition);
    }

    /**
     * Runs the main looper until the condition holds, moving the clock 50 ms a round so that
     * frames and delayed work run too.
     */
    public static void waitForFrames(Callable<Boolean> condition) throws Exception {
        waitFor(FRAME, condition);
    }

    /**
     * Runs the main looper until the condition holds, moving the clock by step each round.
     */
    public static void waitFor(Duration step, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + MAX_WAIT_MS;
        while (true) {
            if (step.isZero()) {
                shadowOf(Looper.getMainLooper()).idle();
            } else {
                shadowOf(Looper.getMainLooper()).idleFor(step);
            }
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("condition not met in time");
            }
            Thread.sleep(10);
        }
    }

    /**
     * Runs the main looper until the reference is set and returns its value.
     */
    public static <T> T await(final AtomicReference<T> reference) {
        try {
            waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return reference.get() != null;
                }
            });
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return reference.get();
    }
}
