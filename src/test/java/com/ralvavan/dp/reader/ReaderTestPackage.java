package com.ralvavan.dp.reader;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.ralvavan.KioskTestProgram;
import com.ralvavan.afdptemplatenextgen.library.LibraryProgram;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;

/**
 * Writes extracted issue packages for the reader tests.
 */
public final class ReaderTestPackage {

    public static final String[] PAGES = {"Oceans in danger.", "The fishermen speak.", "Maps and figures."};

    private ReaderTestPackage() {
    }

    /**
     * A package "zave_42_content" of three one-page spreads (texts in pages.txt), in cacheFolder;
     * extraElements is the JSON "elements" array of the first page.
     */
    public static File write(File cacheFolder, String extraElements) throws IOException {
        return write(cacheFolder, extraElements, null);
    }

    /**
     * The same package with a side toolbar (its JSON description) when given.
     */
    public static File write(File cacheFolder, String extraElements, String sideToolbar) throws IOException {
        File dir = new File(cacheFolder, "zave_42_content");
        dir.mkdirs();
        Charset utf8 = Charset.forName("UTF-8");
        FileUtils.writeStringToFile(new File(dir, "pages.txt"), PAGES[0] + "\f" + PAGES[1] + "\f" + PAGES[2], utf8);
        StringBuilder pages = new StringBuilder();
        for (int i = 0; i < PAGES.length; i++) {
            pages.append(i > 0 ? "," : "").append("{\"caption\":\"").append(i + 1)
                    .append("\",\"background\":[{\"file\":\"pages.txt\",\"page\":").append(i).append("}]")
                    .append(i == 0 && extraElements != null ? ",\"elements\":" + extraElements : "").append("}");
        }
        FileUtils.writeStringToFile(new File(dir, "document.json"), "{\"issueId\":\"42\",\"title\":\"Sea News\",\"type\":\"pdf\","
                + (sideToolbar != null ? "\"sideToolbar\":" + sideToolbar + "," : "")
                + "\"articles\":[{\"layouts\":[{\"orientation\":\"vertical\",\"pages\":[" + pages + "]}]}]}", utf8);
        return dir;
    }

    public static File cache(Context context) {
        return new File(context.getCacheDir(), "zaves");
    }

    /**
     * The first view of a type in the activity's window, once there is one.
     */
    public static <T extends View> T view(Activity activity, Class<T> type) throws Exception {
        View window = activity.getWindow().getDecorView();
        KioskTestProgram.waitFor(() -> !LibraryProgram.views(window, type).isEmpty());
        return LibraryProgram.views(window, type).get(0);
    }
}
