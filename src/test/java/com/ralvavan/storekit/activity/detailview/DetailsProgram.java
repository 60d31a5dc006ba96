package com.ralvavan.storekit.activity.detailview;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralvavan.KioskTestProgram;
import com.ralvavan.storekit.StoreKitApplication;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Opens detail screens with the intent a store cell's tap sends and reads their views, for the
 * detail and deep-link tests.
 */
public class DetailsProgram {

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
     * Runs the main looper until a shown view of the activity has the text.
     */
    public static void waitForText(final Activity activity, final String text) throws Exception {
        KioskTestProgram.waitFor(new Callable<Boolean>() {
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
}
