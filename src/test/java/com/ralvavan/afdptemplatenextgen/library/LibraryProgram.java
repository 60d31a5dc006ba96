package com.ralvavan.afdptemplatenextgen.library;

import android.app.Activity;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralvavan.afdptemplatenextgen.activities.NextGenKioskMainActivity;
import com.ralvavan.dp.connection.ConnectionGlobals;
import com.ralvavan.stubs.server.KioskStubServer;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The program's start for the library, push, settings and search tests: the stand-in server, then
 * the launcher activity until the kiosk is initialised. Singletons of an earlier test are dropped.
 */
public class LibraryProgram {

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

    public static NextGenKioskMainActivity start() throws Exception {
        for (String name : SINGLETONS) {
            try {
                Class<?> cls = Class.forName(name);
                for (Field field : cls.getDeclaredFields()) {
                    if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers()) && field.getType() == cls) {
                        field.setAccessible(true);
                        field.set(null, null);
                    }
                }
            } catch (ClassNotFoundException e) {
                // not part of this build
            }
        }
        System.setProperty(ConnectionGlobals.SERVER_URL_PROPERTY, KioskStubServer.start());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        final NextGenKioskMainActivity activity = Robolectric.buildActivity(NextGenKioskMainActivity.class).setup().visible().get();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isInitialized();
            }
        });
        return activity;
    }

    /**
     * Runs the main looper until the condition holds, 20 s at most.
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

    public static <T extends View> List<T> views(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(views(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }

    public static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        for (TextView textView : views(activity.getWindow().getDecorView(), TextView.class)) {
            if (textView.getVisibility() == View.VISIBLE && textView.getText().length() > 0) {
                texts.add(textView.getText().toString());
            }
        }
        return texts;
    }
}
