/*
 * Robolectric tests that fetch an issue's zipped content package from KioskStubServer, unpack it
 * into the app cache and open it in ReaderActivity through KioskUtils.startReader, as the kiosk
 * does. The open helper starts the server, downloads and extracts the zip, and launches a plain
 * Activity. It then captures the Intent that startReader fires and builds the reader from it. Each
 * test checks what the reader shows: pages, title, quiz and side toolbar. The server is stopped
 * after every test, so each open call starts it afresh.
 */
package com.ralvavan.dp.reader;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.ralvavan.afdptemplatemodule.utils.KioskUtils;
import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.glasspane.SideToolbarBar;
import com.ralvavan.dp.reader.layoutelements.quizz.LEQuizz;
import com.ralvavan.dp.reader.model.layoutelements.LEImageDescription;
import com.ralvavan.stubs.reader.PlainPageRenderer;
import com.ralvavan.stubs.server.KioskStubServer;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ReaderDownloadedIssueTest {

    @After
    public void tearDown() {
        // Runs after each test, including failing ones, so a server started by open does not stay
        // up into the next test.
        KioskStubServer.stop();
    }

    @Test
    public void packageServedByTheKioskOpensInTheReader() throws Exception {
        ReaderActivity reader = open("i-daily-1");
        // The i-daily-1 package must hold two pages; ReaderTestPackage.view waits until the
        // ReaderView exists before returning it.
        assertEquals(2, ReaderTestPackage.view(reader, ReaderView.class).getPageCount());
        assertEquals("The Morning Post - March 2", reader.getDocument().getTitle());
        assertEquals("Spring is early this year.", ReaderTestPackage.view(reader, PlainPageRenderer.class).getShownText());
    }

    @Test
    public void storeIssueBringsItsQuizAndSideToolbar() throws Exception {
        ReaderActivity reader = open("i-arts-1");
        LEQuizz quiz = ReaderTestPackage.view(reader, LEQuizz.class);
        assertEquals("Who painted the Water Lilies?", quiz.getElements().get(0).getLayoutElementDescription().getQuestion());
        assertEquals(Arrays.asList("Rembrandt", "Monet", "Dali"), quiz.getElements().get(0).getLayoutElementDescription().getChoices());
        assertEquals("textChoice", quiz.getElements().get(1).getLayoutElementDescription().getElementType());
        assertTrue(reader.getGlasspane().getBar(20) instanceof SideToolbarBar);
        // The first side toolbar element is cast to LEImageDescription, and its file must exist on
        // disk, so its path was resolved to a real file.
        LEImageDescription image = (LEImageDescription) reader.getDocument().getSideToolbarDescription()._layoutElements.get(0);
        assertTrue(new File(image.getFileSource().getAbsoluteFilePath()).isFile());
    }

    /**
     * The reader started as the kiosk starts it, on the content package of an issue fetched from
     * the stand-in server.
     */
    private static ReaderActivity open(String issueId) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String base = KioskStubServer.start();
        // Folder and zip names follow the pattern <issue>_<issue>-content; for i-daily-1 the
        // folder is i-daily-1_i-daily-1-content in the cache dir.
        String zaveId = issueId + "-content";
        File folder = new File(app.getCacheDir(), issueId + "_" + zaveId);
        InputStream in = new URL(base + "zaves/" + issueId + "/" + zaveId + ".zip").openStream();
        ZipInputStream zip = new ZipInputStream(in);
        for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
            // The close shield turns any close of the wrapped stream into a no-op, so the zip
            // stream stays open for the next entry.
            FileUtils.copyToFile(new org.apache.commons.io.input.CloseShieldInputStream(zip), new File(folder, entry.getName()));
        }
        zip.close();

        Activity launcher = Robolectric.buildActivity(Activity.class).setup().get();
        // Robolectric records the Intent that startReader starts instead of launching it; the next
        // line reads it back.
        KioskUtils.startReader(launcher, null, zaveId, issueId + "_" + zaveId, folder.getPath(), null);
        Intent started = shadowOf(launcher).getNextStartedActivity();
        // setup() runs the reader through its create, start and resume steps, so it has loaded the
        // package before the tests query it.
        return Robolectric.buildActivity(ReaderActivity.class, started).setup().get();
    }
}
