/*
 * Colours the overscroll glow of a ScrollView: from API 29 through the public setter, and before
 * that by reaching the top and bottom glow fields through reflection.
 */
package com.ralvavan.dp.kioskwidgets.view.effect;

import android.content.Context;
import android.os.Build;
import android.widget.EdgeEffect;
import android.widget.ScrollView;

import java.lang.reflect.Field;

/**
 * Tints the overscroll glow of a scroll view.
 */
public final class EdgeUtil {

    private EdgeUtil() {
    }

    public static void changeEdgeEffect(Context context, ScrollView scrollView, int color) {
        if (scrollView == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            scrollView.setEdgeEffectColor(color);
            return;
        }
        // Before API 29 the glows are private fields of ScrollView.
        for (String name : new String[]{"mEdgeGlowTop", "mEdgeGlowBottom"}) {
            try {
                Field field = ScrollView.class.getDeclaredField(name);
                field.setAccessible(true);
                Object edgeEffect = field.get(scrollView);
                // An empty field gets a fresh EdgeEffect installed in it, so there is a glow
                // object to tint.
                if (edgeEffect == null) {
                    edgeEffect = new EdgeEffect(context);
                    field.set(scrollView, edgeEffect);
                }
                // EdgeEffect.setColor exists only from API 21; below that the glow keeps its
                // default colour.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    ((EdgeEffect) edgeEffect).setColor(color);
                }
            } catch (Exception e) {
                // A missing or inaccessible field is only printed, and the loop still goes on to
                // the other glow.
                e.printStackTrace();
            }
        }
    }
}
