package com.ralvavan.dp.kioskwidgets.manager.issue;

import android.content.Context;
import android.os.Environment;
import android.os.Looper;

import com.ralvavan.billing.IssuemgrBillingAccess;
import com.ralvavan.dp.connection.ConnectionGlobals;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.storekit.controller.implement.SplashscreenStoreKitController;
import com.ralvavan.storekit.listener.StoreKitControllerInitializedListener;
import com.ralvavan.stubs.server.KioskStubServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the program's kiosk side as the splash does, against the stand-in server, for the issue
 * manager tests. The process-wide singletons are dropped first, since each test has a new
 * application.
 */
public class IssuemgrProgram {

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

    public static Context start() throws Exception {
        for (String name : SINGLETONS) {
            dropSingleton(name);
        }
        IssuemgrBillingAccess.setPaid(false);
        System.setProperty(ConnectionGlobals.SERVER_URL_PROPERTY, KioskStubServer.start());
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
     * Run the main looper until the condition holds, 20 s at most
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("condition not met in time");
    }

    /**
     * Drop the instance a class keeps of itself
     */
    static void dropSingleton(String className) throws Exception {
        Class<?> cls;
        try {
            cls = Class.forName(className);
        } catch (ClassNotFoundException e) {
            return;
        }
        for (Field field : cls.getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers()) && field.getType() == cls) {
                field.setAccessible(true);
                field.set(null, null);
            }
        }
    }
}
