package com.ralvavan.storekit.activity.detailview;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralvavan.afdptemplatenextgen.activities.NextGenKioskMainActivity;
import com.ralvavan.dp.connection.ConnectionGlobals;
import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.stubs.server.KioskStubServer;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the program as its launcher does (against the stand-in server, with an optional launch
 * intent) and opens detail screens with the intent a store cell's tap sends, for the detail and
 * deep-link tests.
 */
public class DetailsProgram {

    private static final String[] SINGLETONS = {
            "com.ralvavan.dp.kioskkit.KioskKitController",
            "com.ralvavan.dp.connection.ConnectionHelper",
            "com.ralvavan.dp.connection.error.ConnectionErrorFactory",
            "com.ralvavan.dp.kioskwidgets.utils.CoverManager",
            "com.ralvavan.utils.zave.ZaveDownloadManager",
            "com.ralvavan.dp.kioskwidgets.memory.MemoryController"};

    /**
     * Each test has a new application: the singletons of the previous one are dropped, then the
     * launcher activity runs until the kiosk is initialised.
     */
    public static NextGenKioskMainActivity start() throws Exception {
        return start(null);
    }

    public static NextGenKioskMainActivity start(Intent launchIntent) throws Exception {
        for (String name : SINGLETONS) {
            Class<?> cls = Class.forName(name);
            for (Field field : cls.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers()) && field.getType() == cls) {
                    field.setAccessible(true);
                    field.set(null, null);
                }
            }
        }
        System.setProperty(ConnectionGlobals.SERVER_URL_PROPERTY, KioskStubServer.start());
        final NextGenKioskMainActivity main = Robolectric.buildActivity(NextGenKioskMainActivity.class, launchIntent).setup().visible().get();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return main.isInitialized();
            }
        });
        return main;
    }

    /**
     * The intent a store cell sends when tapped outside a detail screen.
     */
    public static Intent tapIntent(Activity from, String id, Class itemClass) {
        Intent intent = StoreKitApplication.getInstance().getIntentFactory().getDetailActivityIntent(from);
        intent.putExtra("EXTRA_ITEM_ID", id);
        intent.putExtra("EXTRA_ITEM_CLASS", itemClass);
        return intent;
    }

    public static <A extends Activity> A launch(Class<A> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().visible().get();
    }

    public static CharSequence title(AppCompatActivity activity) {
        return activity.getSupportActionBar() != null ? activity.getSupportActionBar().getTitle() : activity.getTitle();
    }

    /**
     * Runs the main looper until a shown view of the activity has the text, 20 s at most.
     */
    public static void waitForText(final Activity activity, final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !views(activity, TextView.class, text).isEmpty();
            }
        });
    }

    /**
     * The shown views of the class under the activity's content, with the text when one is given.
     */
    public static <V extends View> List<V> views(Activity activity, Class<V> cls, String text) {
        List<V> found = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), cls, text, found);
        return found;
    }

    private static <V extends View> void collect(View view, Class<V> cls, String text, List<V> found) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (cls.isInstance(view) && (text == null || text.equals(String.valueOf(((TextView) view).getText())))) {
            found.add(cls.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), cls, text, found);
            }
        }
    }

    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        assertTrue("condition not met in time", condition.call());
    }
}
