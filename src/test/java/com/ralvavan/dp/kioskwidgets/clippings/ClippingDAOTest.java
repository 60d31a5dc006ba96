/*
 * Checks that ClippingDAO keeps clippings in the persistence file of a directory under the app's
 * files folder. A clip and a folder that holds its own clip are saved, read back in the order they
 * were saved with their fields intact, and then, once the clip is removed, only the folder is
 * left. A second test shows that reading a directory never written to answers an empty list and
 * leaves the persistence file in that directory.
 */
package com.ralvavan.dp.kioskwidgets.clippings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.List;

/**
 * Clippings written to the persistence file of a directory and read back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ClippingDAOTest {

    @Test
    public void savedClipsAndDirectoriesAreReadBackThenRemoved() {
        Context context = RuntimeEnvironment.getApplication();
        String dir = new File(context.getFilesDir(), "clippings").getPath();

        ClippingClip clip = new ClippingClip(dir + "/cut1.png");
        clip.setDescription("Editorial");
        clip.setIssueId("issue-7");
        // Page 4 and spread 2 come back from the location map under CLIPPING_PAGE_INDEX and
        // CLIPPING_SPREAD_INDEX.
        clip.setPageIndex(4);
        clip.setSpreadIndex(2);
        ClippingDirectory folder = new ClippingDirectory(dir + "/travel");
        folder.setFileName("travel");
        ClippingClip inner = new ClippingClip(dir + "/travel/cut2.png");
        inner.setDescription("Map");
        // The inner clip is saved as part of the folder, not as its own top-level entry.
        folder.addFile(inner);
        ClippingDAO.saveFile(context, clip, dir);
        ClippingDAO.saveFile(context, folder, dir);

        List<ClippingFile> read = ClippingDAO.readPersistance(context, dir);

        // Two entries come back, the clip and the folder, in the order they were saved.
        assertEquals(2, read.size());
        ClippingClip readClip = (ClippingClip) read.get(0);
        assertEquals("Editorial", readClip.getDescription());
        assertEquals("issue-7", readClip.getIssueId());
        assertEquals(4, readClip.getLocationMap().get(ClippingClip.CLIPPING_PAGE_INDEX));
        assertEquals(2, readClip.getLocationMap().get(ClippingClip.CLIPPING_SPREAD_INDEX));
        ClippingDirectory readFolder = (ClippingDirectory) read.get(1);
        assertEquals("travel", readFolder.getFileName());
        // The folder comes back holding its nested clip with that clip's description.
        assertEquals("Map", ((ClippingClip) readFolder.getFiles().get(0)).getDescription());

        // Removing the clip leaves one entry, and that entry is the folder.
        ClippingDAO.removeFile(context, clip, dir);
        List<ClippingFile> left = ClippingDAO.readPersistance(context, dir);
        assertEquals(1, left.size());
        assertTrue(left.get(0) instanceof ClippingDirectory);
    }

    @Test
    public void unknownDirectoryReadsAsEmptyAndGetsItsFile() {
        Context context = RuntimeEnvironment.getApplication();
        // This directory is never created or written to before it is read.
        File dir = new File(context.getFilesDir(), "never/written");

        assertTrue(ClippingDAO.readPersistance(context, dir.getPath()).isEmpty());
        assertTrue(new File(dir, ClippingDAO.PERSISTANCE_FILE).isFile());
    }
}
