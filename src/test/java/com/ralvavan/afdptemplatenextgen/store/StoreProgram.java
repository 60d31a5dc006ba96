package com.ralvavan.afdptemplatenextgen.store;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.ralvavan.afdptemplatenextgen.R;
import com.ralvavan.afdptemplatenextgen.activities.NextGenKioskMainActivity;
import com.ralvavan.dp.connection.ConnectionGlobals;
import com.ralvavan.stubs.server.KioskStubServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.concurrent.Callable;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the program (launcher activity) against the stand-in server for the store tests, after
 * dropping the process-wide singletons left by an earlier test.
 */
public class StoreProgram {

    private static final String[] SINGLETONS = {
            "com.ralvavan.dp.kioskkit.KioskKitController",
            "com.ralvavan.dp.connection.ConnectionHelper",
            "com.ralvavan.dp.connection.error.ConnectionErrorFactory",
            "com.ralvavan.dp.kioskwidgets.utils.CoverManager"};

    public static NextGenKioskMainActivity startMain() throws Exception {
        for (String name : SINGLETONS) {
            dropSingleton(name);
        }
        System.setProperty(ConnectionGlobals.SERVER_URL_PROPERTY, KioskStubServer.start());
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        final NextGenKioskMainActivity activity = Robolectric.buildActivity(NextGenKioskMainActivity.class, launch).setup().visible().get();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isInitialized() && activity.findViewById(R.id.viewpager) != null;
            }
        });
        return activity;
    }

    public static StoreFragment storeFragment(NextGenKioskMainActivity activity) {
        return (StoreFragment) activity.getSupportFragmentManager().findFragmentById(R.id.main_content_container);
    }

    /**
     * The fragment shown at a page of the store pager.
     */
    public static Fragment page(NextGenKioskMainActivity activity, int position) {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
        pager.setCurrentItem(position, false);
        idle();
        StorePagerFragmentAdapter adapter = (StorePagerFragmentAdapter) pager.getAdapter();
        return storeFragment(activity).getChildFragmentManager().findFragmentByTag(adapter.getItemTag(position));
    }

    /**
     * Runs the main looper, frames included.
     */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * Runs the main looper until the condition holds, 30 s at most.
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        fail("condition not met in time");
    }

    private static void dropSingleton(String className) throws Exception {
        Class<?> cls = Class.forName(className);
        for (Field field : cls.getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers()) && field.getType() == cls) {
                field.setAccessible(true);
                field.set(null, null);
            }
        }
    }
}
