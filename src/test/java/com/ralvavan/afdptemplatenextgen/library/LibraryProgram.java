/*
 * Starts the main activity with external storage mounted and a null intent, and gathers views and
 * visible texts from a tree for the tests to check.
 */
package com.ralvavan.afdptemplatenextgen.library;

import android.app.Activity;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralvavan.KioskTestProgram;
import com.ralvavan.afdptemplatenextgen.activities.NextGenKioskMainActivity;

import org.robolectric.shadows.ShadowEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The program's start for the library, push, settings and search tests (external storage mounted),
 * and the views they read.
 */
public class LibraryProgram {

    public static NextGenKioskMainActivity start() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        return KioskTestProgram.startMain(null);
    }

    /**
     * Walks depth-first, parent before children; the root itself counts, and invisible views are
     * included.
     */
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

    /**
     * Keeps only visible TextViews that hold text, in tree order and with duplicates; a visible
     * TextView inside a hidden parent still counts.
     */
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
