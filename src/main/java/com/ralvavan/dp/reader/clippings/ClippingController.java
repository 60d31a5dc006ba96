/*
 * Saves a rectangle of a rendered page as a PNG in a clippings folder under the app's internal
 * files directory. Each clip is recorded through ClippingDAO together with the issue, title and
 * page position. getClippings reads those records back, filtered to this controller's issue, and
 * delete removes both the record and the PNG. The issue and title ids are fixed per instance, so
 * one controller serves one issue.
 */
package com.ralvavan.dp.reader.clippings;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;

import com.ralvavan.dp.kioskwidgets.clippings.ClippingClip;
import com.ralvavan.dp.kioskwidgets.clippings.ClippingDAO;
import com.ralvavan.dp.kioskwidgets.clippings.ClippingFile;
import com.ralvavan.dp.reader.model.locations.PagePositionLocation;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Cut-outs of pages: a part of the page picture saved as a PNG in the clippings folder and listed
 * in the clippings persistence file with its issue, title and page.
 */
public class ClippingController {

    public static final String CLIPPINGS_FOLDER = "clippings";

    private final Context _context;
    private final String _issueId;
    private final String _titleId;

    public ClippingController(Context context, String issueId, String titleId) {
        // Only the application context is kept, which lives as long as the app rather than one
        // screen.
        _context = context.getApplicationContext();
        _issueId = issueId;
        _titleId = titleId;
    }

    public String getClippingsFolder() {
        return new File(_context.getFilesDir(), CLIPPINGS_FOLDER).getAbsolutePath();
    }

    /**
     * Saves the part of a page picture inside area (the whole picture when null) and lists it.
     */
    public ClippingClip clip(PagePositionLocation location, Bitmap page, Rect area, String description) throws IOException {
        // The area is copied because intersect changes the rectangle in place. Example: area (-10,
        // 20, 50, 80) on a 100×100 page is cut to (0, 20, 50, 80), a 50×60 picture; an area
        // entirely outside the page throws.
        Rect r = area != null ? new Rect(area) : new Rect(0, 0, page.getWidth(), page.getHeight());
        if (!r.intersect(0, 0, page.getWidth(), page.getHeight())) {
            throw new IOException("clipping area outside the page");
        }
        Bitmap cut = Bitmap.createBitmap(page, r.left, r.top, r.width(), r.height());
        File folder = new File(getClippingsFolder());
        folder.mkdirs();
        // The time in milliseconds, followed by section, spread and page, keeps the names apart
        // for several clips of the same page.
        File file = new File(folder, "clip_" + System.currentTimeMillis() + "_" + location.getNumSection() + "_" + location.getNumSpread() + "_" + location.getNumPage() + ".png");
        OutputStream out = new FileOutputStream(file);
        try {
            cut.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
        ClippingClip clip = new ClippingClip(file);
        clip.setFileName(file.getName());
        clip.setThumbnailPath(file.getAbsolutePath());
        // A null description, and below a null title id, are stored as empty strings.
        clip.setDescription(description != null ? description : "");
        clip.setIssueId(_issueId);
        clip.setTitleId(_titleId != null ? _titleId : "");
        clip.setArticleIndex(location.getNumSection());
        clip.setSpreadIndex(location.getNumSpread());
        clip.setPageIndex(location.getNumPage());
        ClippingDAO.saveFile(_context, clip, getClippingsFolder());
        return clip;
    }

    /**
     * The cut-outs of the issue, oldest first.
     */
    public List<ClippingClip> getClippings() {
        List<ClippingClip> clips = new ArrayList<>();
        for (ClippingFile file : ClippingDAO.readPersistance(_context, getClippingsFolder())) {
            // The persistence file can hold other ClippingFile kinds and clips of other issues;
            // only this issue's ClippingClip entries are kept.
            if (file instanceof ClippingClip && _issueId.equals(((ClippingClip) file).getIssueId())) {
                clips.add((ClippingClip) file);
            }
        }
        java.util.Collections.sort(clips, new java.util.Comparator<ClippingClip>() {
            @Override
            public int compare(ClippingClip a, ClippingClip b) {
                return a.compareTo(b);
            }
        });
        return clips;
    }

    public void delete(ClippingClip clip) {
        // The record is removed first, then the PNG it points to.
        ClippingDAO.removeFile(_context, clip, getClippingsFolder());
        new File(clip.getFilePath()).delete();
    }
}
