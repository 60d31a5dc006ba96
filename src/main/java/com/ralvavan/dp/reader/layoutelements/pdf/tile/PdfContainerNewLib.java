package com.ralvavan.dp.reader.layoutelements.pdf.tile;

import android.util.Log;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Collections;
import java.util.List;
import java.util.Arrays;

/**
 * The page container of the package. The packages carry their pages as plain text: one UTF-8
 * file per container, pages separated by a form feed character, as text extractors write them.
 * {@link #open(String)} loads a container (kept until another one is opened), then
 * {@link #getText(int)} gives the text of one of its pages.
 */
public class PdfContainerNewLib {

    public static final char PAGE_SEPARATOR = '\f';

    private static PdfContainerNewLib _instance;

    private String _openedPath;
    private List<String> _pages = Collections.emptyList();

    public static synchronized PdfContainerNewLib getInstance() {
        if (_instance == null) {
            _instance = new PdfContainerNewLib();
        }
        return _instance;
    }

    public synchronized void open(String path) {
        if (path == null || path.equals(_openedPath)) {
            return;
        }
        _openedPath = path;
        try {
            String content = FileUtils.readFileToString(new File(path), Charset.forName("UTF-8"));
            _pages = Arrays.asList(content.split(String.valueOf(PAGE_SEPARATOR), -1));
        } catch (IOException e) {
            Log.w("PdfContainerNewLib", "cannot read " + path, e);
            _pages = Collections.emptyList();
        }
    }

    /**
     * Text of a page of the opened container, "" for a page it does not have.
     */
    public synchronized String getText(int pageIndex) {
        if (pageIndex < 0 || pageIndex >= _pages.size()) {
            return "";
        }
        return _pages.get(pageIndex).trim();
    }
}
