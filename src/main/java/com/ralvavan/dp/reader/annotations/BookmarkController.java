/*
 * Turns user requests on the current reader page into AnnotationsManager calls. addBookmark asks
 * the ReaderView for the shown location and stores a bookmark there at once. addNote and
 * editAnnotation instead build an AlertDialog whose buttons do the storing, updating or deleting,
 * so nothing is written until a positive or neutral button is pressed, and cancel just closes. The
 * most recent dialog is kept so callers can reach it through getDialog.
 */
package com.ralvavan.dp.reader.annotations;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.ralvavan.dp.reader.R;
import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.model.annotations.Annotation;
import com.ralvavan.dp.reader.model.annotations.AnnotationsManager;
import com.ralvavan.dp.reader.model.annotations.IAnnotation;
import com.ralvavan.dp.reader.model.locations.PagePositionLocation;

/**
 * Bookmarks and notes of the page being read: adds them, and edits or deletes a note in a dialog.
 */
public class BookmarkController {

    private final Context _context;
    private final AnnotationsManager _manager;
    private final ReaderView _readerView;
    private AlertDialog _dialog;

    public BookmarkController(Context context, AnnotationsManager manager, ReaderView readerView) {
        _context = context;
        _manager = manager;
        _readerView = readerView;
    }

    /**
     * Returns null, storing nothing, while the reader shows no page yet; otherwise returns
     * whatever the manager gives for the new bookmark.
     */
    public Annotation addBookmark() {
        PagePositionLocation location = _readerView.getCurrentLocation();
        return location != null ? _manager.addBookmark(location) : null;
    }

    /**
     * Asks for a title and a note, then adds the note on the current page.
     */
    public void addNote() {
        // The location is read when the dialog opens, so the note lands on that page even if the
        // reader moves on before OK is pressed.
        final PagePositionLocation location = _readerView.getCurrentLocation();
        if (location == null) {
            return;
        }
        LinearLayout fields = new LinearLayout(_context);
        fields.setOrientation(LinearLayout.VERTICAL);
        final EditText title = new EditText(_context);
        title.setHint(R.string.afdpreader_note_title);
        final EditText note = new EditText(_context);
        note.setHint(R.string.afdpreader_note_text);
        fields.addView(title);
        fields.addView(note);
        _dialog = new AlertDialog.Builder(_context)
                .setTitle(R.string.afdpreader_quickaction_note)
                .setView(fields)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Title and note are stored exactly as typed, empty strings included.
                        _manager.addNote(location, title.getText().toString(), note.getText().toString());
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * Opens the note of an annotation for editing; it can be saved or the annotation deleted.
     */
    public void editAnnotation(final IAnnotation annotation) {
        final EditText note = new EditText(_context);
        note.setText(annotation.getNote());
        _dialog = new AlertDialog.Builder(_context)
                .setTitle(annotation.getTitle() != null ? annotation.getTitle() : annotation.getText())
                .setView(note)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A fresh Annotation with the same id is passed to update, copying every
                        // other field so only the note changes; the location must be a
                        // PagePositionLocation or this cast throws.
                        Annotation edited = new Annotation(annotation.getId(), annotation.getIssueId(), (PagePositionLocation) annotation.getLocation());
                        edited.setColor(annotation.getColor());
                        edited.setTitle(annotation.getTitle());
                        edited.setText(annotation.getText());
                        edited.setModified(annotation.getModified());
                        edited.setNote(note.getText().toString());
                        _manager.update(edited);
                    }
                })
                .setNeutralButton(R.string.afdpreader_note_delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Deletes the whole annotation, not just its note.
                        _manager.delete(annotation);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * The last dialog opened by addNote or editAnnotation, or null before either has run.
     */
    public AlertDialog getDialog() {
        return _dialog;
    }
}
