/*
 * Pairs a kioskkit Source with the download flags and progress the kiosk UI shows, plus a link
 * back to its owning IssueKiosk. IssueKiosk.updateFromIssue creates one per source id the first
 * time it sees that id, and afterwards calls updateFromSource on the same object. That is why the
 * flags set here survive refreshes of the issue's data: only the fields copied in updateFromSource
 * change.
 */
package com.ralvavan.dp.kioskwidgets.model;

import android.support.annotation.NonNull;

import com.ralvavan.dp.kioskkit.model.Source;

/**
 * UI model of an issue source: the source's data plus its download state.
 */
public class SourceKiosk extends Source {

    private static final long serialVersionUID = 1L;

    /**
     * Set once in the constructor and never reassigned here. IssueKiosk passes itself, so a source
     * leads back to the issue whose notifyObservers tells views of changes.
     */
    protected IssueKiosk _issueKiosk;

    /**
     * The setters only store values and none of them calls IssueKiosk.notifyObservers, so whoever
     * changes these flags must notify the owning issue for observers to see the change.
     */
    protected boolean _downloadStarted;
    protected boolean _downloading;
    protected boolean _downloaded;
    protected boolean _downloadCancelling;
    protected boolean _deleting;
    protected boolean _readable;
    /**
     * No range is enforced on either progress value; whatever the caller stores is returned
     * unchanged.
     */
    protected int _globalDownloadProgress;
    protected int _firstPartDownloadProgress;

    public SourceKiosk(@NonNull Source source, @NonNull IssueKiosk issue) {
        super();
        _issueKiosk = issue;
        // Routing through updateFromSource keeps a single list of copied fields for both creation
        // and refresh.
        updateFromSource(source);
    }

    /**
     * Take the data of a newer copy of the source; the download state stays.
     */
    public void updateFromSource(@NonNull Source source) {
        // Null and self are ignored despite the NonNull annotation. The download flags and the
        // owning issue are never touched here, which keeps state across issue refreshes.
        if (source != null && source != this) {
            setId(source.getId());
            setIssueId(source.getIssueId());
            setType(source.getType());
            setKind(source.getKind());
            setFormatType(source.getFormatType());
            setUrl(source.getUrl());
            setHash(source.getHash());
            setVersion(source.getVersion());
            setParts(source.getParts());
            setSize(source.getSize());
        }
    }

    /**
     * @return the issue owning this source
     */
    public IssueKiosk getIssue() {
        return _issueKiosk;
    }

    public boolean isDownloadStarted() {
        return _downloadStarted;
    }

    public void setDownloadStarted(boolean downloadStarted) {
        _downloadStarted = downloadStarted;
    }

    public boolean isDownloading() {
        return _downloading;
    }

    public void setDownloading(boolean downloading) {
        _downloading = downloading;
    }

    public boolean isDownloaded() {
        return _downloaded;
    }

    public void setDownloaded(boolean downloaded) {
        _downloaded = downloaded;
    }

    public boolean isDownloadCancelling() {
        return _downloadCancelling;
    }

    public void setDownloadCancelling(boolean downloadCancelling) {
        _downloadCancelling = downloadCancelling;
    }

    public boolean isDeleting() {
        return _deleting;
    }

    public void setDeleting(boolean deleting) {
        _deleting = deleting;
    }

    public boolean isReadable() {
        return _readable;
    }

    public void setReadable(boolean readable) {
        _readable = readable;
    }

    public int getGlobalDownloadProgress() {
        return _globalDownloadProgress;
    }

    public void setGlobalDownloadProgress(int globalDownloadProgress) {
        _globalDownloadProgress = globalDownloadProgress;
    }

    public int getFirstPartDownloadProgress() {
        return _firstPartDownloadProgress;
    }

    public void setFirstPartDownloadProgress(int firstPartDownloadProgress) {
        _firstPartDownloadProgress = firstPartDownloadProgress;
    }
}
