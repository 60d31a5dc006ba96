/*
 * Manages the annotations of one issue over the repository. Queries read the bookmarks and the
 * other annotations. Every add, update or delete goes through one private save that stamps a new
 * modification time, writes the row and then tells the listeners on the main thread. A deletion
 * writes a copy marked deleted instead of removing the row, so the mark can reach the distant
 * store. synchronize runs the optional distant exchange, then load tells listeners to read the
 * lists again.
 */
package com.ralvavan.dp.reader.model.annotations;

import android.os.Handler;
import android.os.Looper;

import com.ralvavan.dp.reader.model.locations.PagePositionLocation;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The annotations of one issue: lists them, adds, changes and deletes them (a deletion is kept
 * as a mark so it can be synchronised) and tells its listeners, on the main thread.
 */
public class AnnotationsManager {

    public enum ModificationType {
        New,
        Updated,
        Deleted
    }

    public interface AnnotationsModificationListener {
        void onLoaded();

        void onAnnotationUpdated(IAnnotation annotation, ModificationType modificationType);
    }

    private final String _issueId;
    private final AnnotationsEntities _entities;
    private final CopyOnWriteArrayList<AnnotationsModificationListener> _listeners = new CopyOnWriteArrayList<>();
    /**
     * Bound to the main looper, so posted notifications run on the main thread whatever thread did
     * the save.
     */
    private final Handler _mainHandler = new Handler(Looper.getMainLooper());
    private AnnotationSynchronizationService _synchronizationService;
    private String _userId;

    public AnnotationsManager(String issueId, AnnotationsEntities entities) {
        _issueId = issueId;
        _entities = entities;
    }

    public String getIssueId() {
        return _issueId;
    }

    /**
     * Sets the distant synchronisation used by {@link #synchronize()} and the user it is done for.
     */
    public void setSynchronizationService(AnnotationSynchronizationService service, String userId) {
        // Nothing is synchronised until this is called; without it, synchronize only reloads.
        _synchronizationService = service;
        _userId = userId;
    }

    public void addModificationListener(AnnotationsModificationListener listener) {
        _listeners.add(listener);
    }

    public void removeModificationListener(AnnotationsModificationListener listener) {
        _listeners.remove(listener);
    }

    public List<IAnnotation> getAnnotationsAndNotes() {
        return _entities.getAnnotationRepository().findByIssue(_issueId, false);
    }

    public List<IAnnotation> getBookmarks() {
        return _entities.getAnnotationRepository().findByIssue(_issueId, true);
    }

    /**
     * Tells the listeners the annotations can be (re)read.
     */
    public void load() {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                for (AnnotationsModificationListener l : _listeners) {
                    l.onLoaded();
                }
            }
        });
    }

    public Annotation addBookmark(PagePositionLocation location) {
        Annotation bookmark = Annotation.newBookmark(_issueId, location);
        save(bookmark, ModificationType.New);
        return bookmark;
    }

    public Annotation addNote(PagePositionLocation location, String title, String note) {
        Annotation annotation = Annotation.newAnnotation(_issueId, location);
        annotation.setTitle(title);
        annotation.setNote(note);
        save(annotation, ModificationType.New);
        return annotation;
    }

    public void update(Annotation annotation) {
        save(annotation, ModificationType.Updated);
    }

    public void delete(IAnnotation annotation) {
        // The caller's object is left unchanged, and the copy keeps the same id and location, so
        // it stands for the same annotation.
        Annotation deleted = copyOf(annotation);
        deleted.setDeleted(true);
        save(deleted, ModificationType.Deleted);
    }

    /**
     * Exchanges the changes with the distant store (on the calling thread, which must not be the
     * main one when a service is set), then reloads the listeners.
     */
    public void synchronize() {
        if (_synchronizationService != null) {
            final AnnotationSynchronizationService service = _synchronizationService;
            final String userId = _userId;
            // On the main thread, the exchange moves to an "annotations-sync" thread and this
            // method returns at once; load then posts onLoaded back to the main thread after the
            // exchange ends.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        service.synchronize(userId, null);
                        load();
                    }
                }, "annotations-sync").start();
                return;
            }
            // Off the main thread, the exchange blocks the caller until it is done.
            service.synchronize(userId, null);
        }
        load();
    }

    private void save(final Annotation annotation, final ModificationType type) {
        // The time always increases. With a stored value of 5000 and a clock reading 4990, the new
        // value is 5001, so every save counts as newer than the previous copy in the
        // synchronisation's comparison.
        annotation.setModified(Math.max(System.currentTimeMillis(), annotation.getModified() + 1));
        _entities.getAnnotationRepository().save(annotation);
        // The notification comes after the write, so a listener that queries again sees the new
        // row.
        runOnMain(new Runnable() {
            @Override
            public void run() {
                for (AnnotationsModificationListener l : _listeners) {
                    l.onAnnotationUpdated(annotation, type);
                }
            }
        });
    }

    private static Annotation copyOf(IAnnotation a) {
        // The cast requires a PagePositionLocation, which every annotation made by this manager
        // has.
        Annotation copy = new Annotation(a.getId(), a.getIssueId(), (PagePositionLocation) a.getLocation());
        copy.setColor(a.getColor());
        copy.setTitle(a.getTitle());
        copy.setNote(a.getNote());
        copy.setText(a.getText());
        copy.setDeleted(a.isDeleted());
        copy.setModified(a.getModified());
        return copy;
    }

    private void runOnMain(Runnable r) {
        // On the main thread, listeners run before save returns; on any other thread, they run
        // later, after save has returned.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            _mainHandler.post(r);
        }
    }
}
