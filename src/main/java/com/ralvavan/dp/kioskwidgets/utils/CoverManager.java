package com.ralvavan.dp.kioskwidgets.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;

import com.ralvavan.dp.connection.ConnectionHelper;
import com.ralvavan.dp.kioskkit.model.Title;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Builds the URLs of images of the server's image service ("Kyashu", through ConnectionHelper) for
 * a size, and remembers the last URL built for each image id, so that a view can show an image
 * already fetched (kept by the image cache) before, or instead of, the one it requests; this
 * memory is kept in preferences and so outlives the process.
 * Of a list of ids the first is the image; the extra parameters (may be null) are added to the
 * query.
 */
public class CoverManager {

    private static final String PREFERENCES_NAME = "cover_manager_urls";

    private static CoverManager _instance;

    private final Context _context;
    private final SharedPreferences _urlCache;

    private CoverManager(Context context) {
        _context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        _urlCache = _context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized CoverManager getInstance(Context context) {
        if (_instance == null) {
            _instance = new CoverManager(context);
        }
        return _instance;
    }

    // region URL building

    public String getImageURL(Point size, List<String> imageIds, Map<String, String> extraParams) {
        return getImageURL(size, imageIds, extraParams, null, ConnectionHelper.KyashuOperation.FILL);
    }

    public String getImageURL(Point size, List<String> imageIds, Map<String, String> extraParams, ConnectionHelper.KyashuOperation operation) {
        return getImageURL(size, imageIds, extraParams, null, operation);
    }

    /**
     * @return the URL of the first image at this size, or null for no image id
     */
    public String getImageURL(Point size, List<String> imageIds, Map<String, String> extraParams,
                              ConnectionHelper.KyashuImageFormat format, ConnectionHelper.KyashuOperation operation) {
        String imageId = firstId(imageIds);
        if (imageId == null) {
            return null;
        }
        StringBuilder url = new StringBuilder(ConnectionHelper.getInstance(_context)
                .getImageURL(imageId, dimension(size != null ? size.x : 0), dimension(size != null ? size.y : 0), operation, format));
        if (extraParams != null) {
            for (Map.Entry<String, String> param : extraParams.entrySet()) {
                url.append('&').append(ConnectionHelper.encode(param.getKey())).append('=').append(ConnectionHelper.encode(param.getValue()));
            }
        }
        String result = url.toString();
        _urlCache.edit().putString(imageId, result).apply();
        return result;
    }

    /**
     * Cover of a title: the given image id, or the title's first header image when it is null.
     */
    public String getCoverURL(Title title, Point size, String imageId) {
        String id = imageId;
        if (id == null && title != null && title.getHeaderImages() != null && !title.getHeaderImages().isEmpty()) {
            id = title.getHeaderImages().get(0);
        }
        return id != null ? getImageURL(size, Arrays.asList(id), null) : null;
    }

    public String getImageURLForTitle(Point size, List<String> imageIds) {
        return getImageURLForTitle(size, imageIds, ConnectionHelper.KyashuOperation.FIT);
    }

    public String getImageURLForTitle(Point size, List<String> imageIds, ConnectionHelper.KyashuOperation operation) {
        return getImageURL(size, imageIds, null, operation);
    }

    public String getHeaderTitleURL(Point size, String imageId, ConnectionHelper.KyashuOperation operation) {
        return imageId != null ? getImageURL(size, Arrays.asList(imageId), null, operation) : null;
    }

    // endregion

    // region URL memory

    /**
     * @return the last URL built for the first of the ids that has one, or null
     */
    public String getImageURLFromCache(Point size, List<String> imageIds, Map<String, String> extraParams) {
        if (imageIds != null) {
            for (String imageId : imageIds) {
                String url = imageId != null ? _urlCache.getString(imageId, null) : null;
                if (url != null) {
                    return url;
                }
            }
        }
        return null;
    }

    public String getImageURLFromCache(Point size, String imageId, Map<String, String> extraParams) {
        return imageId != null ? getImageURLFromCache(size, Arrays.asList(imageId), extraParams) : null;
    }

    /**
     * Forgets this URL (an image that could not be had).
     */
    public void removeImageURL(String url) {
        if (url == null) {
            return;
        }
        SharedPreferences.Editor editor = _urlCache.edit();
        for (Map.Entry<String, ?> entry : _urlCache.getAll().entrySet()) {
            if (url.equals(entry.getValue())) {
                editor.remove(entry.getKey());
            }
        }
        editor.apply();
    }

    public void removeImageURL(Point size, List<String> imageIds, Map<String, String> extraParams) {
        if (imageIds == null) {
            return;
        }
        SharedPreferences.Editor editor = _urlCache.edit();
        for (String imageId : imageIds) {
            if (imageId != null) {
                editor.remove(imageId);
            }
        }
        editor.apply();
    }

    // endregion

    private static String firstId(List<String> imageIds) {
        if (imageIds != null) {
            for (String id : imageIds) {
                if (id != null && !id.isEmpty()) {
                    return id;
                }
            }
        }
        return null;
    }

    /**
     * Unknown or unbounded sizes (-1, Integer.MAX_VALUE) ask for the image's own size.
     */
    private static int dimension(int value) {
        return (value <= 0 || value == Integer.MAX_VALUE) ? 0 : value;
    }
}
