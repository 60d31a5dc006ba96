package com.ralvavan.dp.kioskwidgets.model;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.dp.connection.model.SourceInfo;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Source;
import com.ralvavan.utils.observer.AFIObserver;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * UI model of an issue: the issue's data plus one SourceKiosk per source holding its download
 * state, and observers told when that state changes.
 */
public class IssueKiosk extends Issue {

    private static final long serialVersionUID = 1L;

    /**
     * Sources of the issue by id, in the issue's order
     */
    protected LinkedHashMap<String, SourceKiosk> _sourcesKiosk = new LinkedHashMap<String, SourceKiosk>();

    /**
     * True while a purchase of this issue runs
     */
    protected boolean _buying;

    protected transient CopyOnWriteArrayList<AFIObserver<IssueKiosk>> _observers;

    /**
     * Copy of an issue
     *
     * @param issue the issue to copy
     */
    public IssueKiosk(@NonNull Issue issue) {
        super();
        updateFromIssue(issue);
    }

    /**
     * Take the data of a newer copy of the issue. The download state of sources kept by id stays.
     *
     * @param issue the newer issue
     */
    public void updateFromIssue(@NonNull Issue issue) {
        if (issue == null || issue == this) {
            return;
        }
        super.updateFromIssue(issue);

        LinkedHashMap<String, SourceKiosk> sources = new LinkedHashMap<String, SourceKiosk>();
        if (issue.getSources() != null) {
            for (Source source : issue.getSources()) {
                if (source == null || source.getId() == null) {
                    continue;
                }
                SourceKiosk sourceKiosk = _sourcesKiosk.get(source.getId());
                if (sourceKiosk == null) {
                    sourceKiosk = new SourceKiosk(source, this);
                } else {
                    sourceKiosk.updateFromSource(source);
                }
                sources.put(source.getId(), sourceKiosk);
            }
        }
        _sourcesKiosk = sources;
    }

    /**
     * @param sourceId id of the source, may be null
     * @return the source with that id, null if none
     */
    @Nullable
    public SourceKiosk getSourceKiosk(@Nullable String sourceId) {
        return (sourceId != null) ? _sourcesKiosk.get(sourceId) : null;
    }

    /**
     * @param type type of the source
     * @return the first source of that type, null if none
     */
    @Nullable
    public SourceKiosk getSourceKiosk(@Nullable SourceInfo.SourceType type) {
        for (SourceKiosk source : _sourcesKiosk.values()) {
            if (source.getType() == type) {
                return source;
            }
        }
        return null;
    }

    @NonNull
    public Map<String, SourceKiosk> getSourcesKiosk() {
        return _sourcesKiosk;
    }

    public boolean isBuying() {
        return _buying;
    }

    public void setBuying(boolean buying) {
        _buying = buying;
    }

    public void addObserver(AFIObserver<IssueKiosk> observer) {
        if (observer != null && !getObservers().contains(observer)) {
            getObservers().add(observer);
        }
    }

    public void removeObserver(AFIObserver<IssueKiosk> observer) {
        getObservers().remove(observer);
    }

    /**
     * Tell every observer that the issue changed. Observers are views, so they are called on the
     * main thread: from another thread the call is posted there.
     */
    public void notifyObservers() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    notifyObservers();
                }
            });
            return;
        }
        for (AFIObserver<IssueKiosk> observer : getObservers()) {
            observer.updateModel(this);
        }
    }

    private synchronized CopyOnWriteArrayList<AFIObserver<IssueKiosk>> getObservers() {
        if (_observers == null) {
            _observers = new CopyOnWriteArrayList<AFIObserver<IssueKiosk>>();
        }
        return _observers;
    }
}
