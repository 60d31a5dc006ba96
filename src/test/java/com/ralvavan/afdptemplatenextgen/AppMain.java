/*
 * Runs the app's launcher activity outside a device, as a command-line program. main starts
 * KioskStubServer and publishes its URL as a system property, then hands one Robolectric test
 * class to JUnitCore. nativeGraphics picks that class: NativeStart and LegacyStart differ only in
 * their GraphicsMode and share Start's single test. The test builds the launcher activity and runs
 * the main looper until the screen stops changing. It then prints the visible view tree and, in
 * native mode only, writes the drawn window as a PNG.
 */
package com.ralvavan.afdptemplatenextgen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralvavan.dp.connection.ConnectionGlobals;
import com.ralvavan.stubs.server.KioskStubServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command: starts the stand-in kiosk server, then the manifest's application and
 * launcher activity under Robolectric, lets it load, prints the screen (view tree with texts) and
 * saves it as a PNG where Robolectric's native graphics run (-Dapp.screenshot=file to choose it).
 */
public final class AppMain {

    /**
     * Upper bound on settle's wall-clock wait; when it passes, settle returns without error and
     * the screen is printed as it stands.
     */
    private static final long MAX_WAIT_MS = 60000;
    /**
     * How long, in wall-clock ms, the view-tree fingerprint must stay the same before settle
     * returns; the check is strictly greater, so exactly 3000 ms of sameness is not yet enough.
     */
    private static final long QUIET_MS = 3000;

    public static void main(String[] args) {
        // Set before JUnitCore creates the Robolectric runner below, so the runner sees it when it
        // starts.
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        String serverUrl = KioskStubServer.start();
        // The URL is in place before any activity is built, so code in the started app that reads
        // this property gets the stub server.
        System.setProperty(ConnectionGlobals.SERVER_URL_PROPERTY, serverUrl);
        System.out.println("stand-in kiosk server at " + serverUrl);
        // For example, os.name Linux with os.arch aarch64 gives false and runs LegacyStart, which
        // prints the tree but saves no PNG.
        Result result = JUnitCore.runClasses(nativeGraphics() ? NativeStart.class : LegacyStart.class);
        // JUnitCore.runClasses keeps failures in the Result only, so their traces are printed
        // here; the exit code is then 0 on success and 1 otherwise.
        for (Failure f : result.getFailures()) {
            System.err.println(f.getTrace());
        }
        KioskStubServer.stop();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * Robolectric ships its native graphics for Linux x86_64, macOS and Windows, not for Linux on Arm.
     */
    private static boolean nativeGraphics() {
        String os = System.getProperty("os.name", "").toLowerCase();
        String arch = System.getProperty("os.arch", "").toLowerCase();
        boolean x86 = arch.equals("amd64") || arch.equals("x86_64");
        // An x86-64 arch counts on every OS, and on macOS any arch counts; Linux or Windows on any
        // other arch gives false.
        return x86 || os.contains("mac");
    }

    /**
     * Runner and graphics mode sit on these concrete subclasses; Start reads the mode back from
     * the annotation of the class actually run.
     */
    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class NativeStart extends Start {
    }

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.LEGACY)
    public static class LegacyStart extends Start {
    }

    /**
     * Abstract so JUnit runs its test only through the subclasses; a new subclass needs a
     * GraphicsMode annotation, because start reads it.
     */
    public abstract static class Start {

        @Test
        @SuppressWarnings("unchecked")
        public void start() throws Exception {
            // a device's storage is mounted; Robolectric's is not unless told
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            // The activity class comes from the manifest's launcher intent for the app's own
            // package, so this follows whatever the manifest declares.
            Context context = RuntimeEnvironment.getApplication();
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            Class<? extends Activity> cls =
                    (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
            // setup() drives the activity through create, start and resume; visible() then
            // attaches its window so the decor view is laid out with a real size, which frame and
            // savePng need.
            Activity activity = Robolectric.buildActivity(cls, launch).setup().visible().get();
            View root = activity.getWindow().getDecorView();
            settle(root);

            System.out.println("started " + context.getClass().getName() + " / " + cls.getName()
                    + " title=" + activity.getTitle());
            // The dump starts at the content view, leaving out the window decoration around it.
            dump(activity.findViewById(android.R.id.content), "  ");

            // getClass() is the running subclass, so this is NATIVE for NativeStart and LEGACY for
            // LegacyStart.
            GraphicsMode.Mode mode = getClass().getAnnotation(GraphicsMode.class).value();
            if (mode == GraphicsMode.Mode.NATIVE) {
                // Without -Dapp.screenshot the PNG goes to target/app-main-screen.png, relative to
                // the working directory.
                File png = new File(System.getProperty("app.screenshot", "target/app-main-screen.png"));
                savePng(root, png);
                System.out.println("screen saved to " + png.getAbsolutePath());
            } else {
                System.out.println("no PNG: Robolectric has no native graphics for "
                        + System.getProperty("os.name") + "/" + System.getProperty("os.arch"));
            }
        }

        /**
         * Runs the main looper (posted work, frames) until the screen has not changed for a while.
         */
        private static void settle(View root) throws InterruptedException {
            // Both timers use wall-clock time, while the looper advances in its own clock by 100
            // ms per pass; last starts null, so the first pass always counts as a change.
            long start = System.currentTimeMillis();
            long quietSince = start;
            String last = null;
            while (System.currentTimeMillis() - start < MAX_WAIT_MS) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                frame(root);
                StringBuilder tree = new StringBuilder();
                describe(root, tree);
                String now = tree.toString();
                // Any change in class, size, text or visible children restarts the quiet period; a
                // tree that last changes at 5 s returns after about 8 s.
                if (!now.equals(last)) {
                    last = now;
                    quietSince = System.currentTimeMillis();
                } else if (System.currentTimeMillis() - quietSince > QUIET_MS) {
                    return;
                }
                // The real pause gives background threads time to progress between passes.
                Thread.sleep(50);
            }
        }

        /**
         * Draws the window once, as a device does each frame: Robolectric draws no frames itself, and
         * Fresco's fade from placeholder to image moves on only when it is drawn.
         */
        private static void frame(View root) {
            // Before layout the size is zero, and Bitmap.createBitmap rejects zero dimensions, so
            // nothing is drawn then.
            if (root.getWidth() > 0 && root.getHeight() > 0) {
                root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
            }
        }

        /**
         * Builds a fingerprint of the visible tree for settle to compare, not to read; the ';'
         * closing each view keeps nesting distinct.
         */
        private static void describe(View v, StringBuilder out) {
            // GONE and INVISIBLE views are left out together with their whole subtrees.
            if (v.getVisibility() != View.VISIBLE) {
                return;
            }
            out.append(v.getClass().getName()).append(v.getWidth()).append('x').append(v.getHeight());
            if (v instanceof TextView) {
                out.append(((TextView) v).getText());
            }
            if (v instanceof ViewGroup) {
                ViewGroup g = (ViewGroup) v;
                for (int i = 0; i < g.getChildCount(); i++) {
                    describe(g.getChildAt(i), out);
                }
            }
            out.append(';');
        }

        /**
         * Prints one line per visible view, each child indented two spaces more than its parent,
         * with its id name and any non-empty text.
         */
        private static void dump(View v, String indent) {
            if (v.getVisibility() != View.VISIBLE) {
                return;
            }
            StringBuilder line = new StringBuilder(indent).append(v.getClass().getName());
            // Views without an id carry View.NO_ID, which is -1, and fail this check.
            if (v.getId() > 0) {
                try {
                    // Ids missing from the resources, such as ids generated at run time, make
                    // getResourceEntryName throw, and the raw number is shown instead.
                    line.append(" #").append(v.getResources().getResourceEntryName(v.getId()));
                } catch (RuntimeException e) {
                    line.append(" #").append(v.getId());
                }
            }
            if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
                line.append(" \"").append(((TextView) v).getText()).append('"');
            }
            System.out.println(line);
            if (v instanceof ViewGroup) {
                ViewGroup g = (ViewGroup) v;
                for (int i = 0; i < g.getChildCount(); i++) {
                    dump(g.getChildAt(i), indent + "  ");
                }
            }
        }

        private static void savePng(View root, File file) throws Exception {
            // Math.max keeps a root with no size from failing in createBitmap; such a root yields
            // a 1x1 image.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                    Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // getAbsoluteFile gives a bare file name a parent directory, which mkdirs creates
            // along with any missing ancestors.
            File dir = file.getAbsoluteFile().getParentFile();
            if (dir != null) {
                dir.mkdirs();
            }
            OutputStream out = new FileOutputStream(file);
            try {
                // PNG is lossless, so the quality value 100 has no effect; finally closes the file
                // even if compressing throws.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } finally {
                out.close();
            }
        }
    }
}
