package com.ralvavan.dp.kioskwidgets.model.utils;

import android.content.Context;
import android.graphics.Point;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.ralvavan.dp.connection.ConnectionHelper;
import com.ralvavan.dp.connection.model.SourceInfo;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskwidgets.R;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.dp.kioskwidgets.model.SourceKiosk;
import com.ralvavan.dp.kioskwidgets.utils.CoverManager;
import com.ralvavan.utils.zave.ZaveDownloadManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Helpers on IssueKiosks: zave ids, choice of a source, cover addresses and state label.
 */
public class IssueKioskUtils {

    /**
     * @return the id of the zave of an issue's source; it names the zave's folder
     */
    public static String getZaveId(Issue issue, String sourceId) {
        return issue.getId() + "_" + sourceId;
    }

    /**
     * The source of a type to use for an issue: one already on disk first, else one being
     * downloaded, else the first of that type.
     *
     * @return null if the issue has no source of that type
     */
    @Nullable
    public static SourceKiosk getBestSource(Context context, IssueKiosk issue, SourceInfo.SourceType type) {
        ZaveDownloadManager downloadManager = ZaveDownloadManager.getInstance(context);
        SourceKiosk first = null;
        SourceKiosk downloading = null;
        for (SourceKiosk source : issue.getSourcesKiosk().values()) {
            if (source.getType() != type) {
                continue;
            }
            String zaveId = getZaveId(issue, source.getId());
            if (source.isDownloaded() || downloadManager.isDownloaded(zaveId)) {
                return source;
            }
            if (downloading == null && (source.isDownloading() || downloadManager.getTaskFromZaveId(zaveId) != null)) {
                downloading = source;
            }
            if (first == null) {
                first = source;
            }
        }
        return (downloading != null) ? downloading : first;
    }

    /**
     * @return the cover of an issue at a size, as the address remembered from an earlier load and
     * the address to load now
     */
    @NonNull
    public static CoverURL getCoverURLFromBestSource(Context context, Issue issue, Point size) {
        List<String> imageIds = new ArrayList<String>();
        if (!TextUtils.isEmpty(issue.getCoverId())) {
            imageIds.add(issue.getCoverId());
        }
        return buildCoverURL(context, imageIds, size, ConnectionHelper.KyashuOperation.FILL);
    }

    /**
     * @return the first preview picture of an issue at a size
     */
    @NonNull
    public static CoverURL getIssuePreviewUrlsCachedAndNotCached(Context context, Issue issue, Point size) {
        List<String> imageIds = new ArrayList<String>();
        if (issue.getPreviewIds() != null && !issue.getPreviewIds().isEmpty()) {
            imageIds.add(issue.getPreviewIds().get(0));
        }
        return buildCoverURL(context, imageIds, size, ConnectionHelper.KyashuOperation.FIT);
    }

    /**
     * @return one preview picture of an issue at a size, fitted
     */
    @NonNull
    public static CoverURL getIssuePreviewUrlsCachedAndNotCached(Context context, String pictureId, Point size) {
        return getIssuePreviewUrlsCachedAndNotCached(context, pictureId, size, ConnectionHelper.KyashuOperation.FIT);
    }

    /**
     * @return one preview picture of an issue at a size
     */
    @NonNull
    public static CoverURL getIssuePreviewUrlsCachedAndNotCached(Context context, String pictureId, Point size, ConnectionHelper.KyashuOperation operation) {
        return buildCoverURL(context, Collections.singletonList(pictureId), size, operation);
    }

    private static CoverURL buildCoverURL(Context context, List<String> imageIds, Point size, ConnectionHelper.KyashuOperation operation) {
        CoverManager coverManager = CoverManager.getInstance(context);
        String cachedURL = coverManager.getImageURLFromCache(size, imageIds, null);
        String requestedURL = coverManager.getImageURL(size, imageIds, null, operation);
        return new CoverURL(cachedURL, requestedURL);
    }

    /**
     * @return a short label of where the user stands with an issue's source: on the device,
     * downloading, acquired, free or its price
     */
    public static String getIssueState(Context context, Issue issue, @Nullable SourceKiosk source) {
        if (source != null) {
            String zaveId = getZaveId(issue, source.getId());
            ZaveDownloadManager downloadManager = ZaveDownloadManager.getInstance(context);
            if (source.isDownloaded() || downloadManager.isDownloaded(zaveId)) {
                return context.getString(R.string.issuemgr_state_downloaded);
            }
            if (source.isDownloading() || downloadManager.getTaskFromZaveId(zaveId) != null) {
                return context.getString(R.string.issuemgr_state_downloading, Math.max(0, downloadManager.getGlobalProgress(zaveId)));
            }
        }
        if (issue.isAcquired()) {
            return context.getString(R.string.issuemgr_state_acquired);
        }
        if (issue.isFree() || TextUtils.isEmpty(issue.getPrice())) {
            return context.getString(R.string.issuemgr_state_free);
        }
        return issue.getPrice();
    }
}
