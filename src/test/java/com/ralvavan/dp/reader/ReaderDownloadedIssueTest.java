package com.ralvavan.dp.reader;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.ralvavan.KioskTestProgram;
import com.ralvavan.afdptemplatemodule.utils.KioskUtils;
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
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ReaderDownloadedIssueTest {

    @After
    public void tearDown() {
        KioskStubServer.stop();
    }

    @Test
    public void packageServedByTheKioskOpensInTheReader() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String base = KioskStubServer.start();
        File folder = new File(app.getCacheDir(), "i-daily-1_i-daily-1-content");
        InputStream in = new URL(base + "zaves/i-daily-1/i-daily-1-content.zip").openStream();
        ZipInputStream zip = new ZipInputStream(in);
        for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
            FileUtils.copyToFile(new org.apache.commons.io.input.CloseShieldInputStream(zip), new File(folder, entry.getName()));
        }
        zip.close();

        Activity launcher = Robolectric.buildActivity(Activity.class).setup().get();
        KioskUtils.startReader(launcher, null, "i-daily-1-content", "i-daily-1_i-daily-1-content", folder.getPath(), null);
        Intent started = shadowOf(launcher).getNextStartedActivity();
        final ReaderActivity reader = Robolectric.buildActivity(ReaderActivity.class, started).setup().get();
        KioskTestProgram.waitFor(() -> reader.getReaderView() != null);
        assertEquals("The Morning Post - March 2", reader.getDocument().getTitle());
        assertEquals(2, reader.getReaderView().getPageCount());
        assertEquals("Spring is early this year.", reader.getReaderView().getRenderer().getShownText());
    }
}
