/*
 * Holds the fields of one stored annotation, built from explicit values or by the two factories,
 * which give fresh random ids. Its kind is not stored but derived from the id and colour. Identity
 * rests on the id alone, so two copies of one annotation with different contents or modification
 * times are equal.
 */
package com.ralvavan.dp.reader.model.annotations;

import com.ralvavan.dp.reader.model.locations.PagePositionLocation;
import com.ralvavan.dp.reader.model.locations.ReaderLocation;

import java.util.UUID;

/**
 * A stored annotation, placed on a page.
 */
public class Annotation implements IAnnotation {

    private String _id;
    private String _issueId;
    private PagePositionLocation _location;
    private int _color;
    private String _title;
    private String _note;
    private String _text;
    private boolean _deleted;
    /**
     * Modification time in milliseconds; the synchronisation keeps whichever copy has the larger
     * value.
     */
    private long _modified;

    public Annotation(String id, String issueId, PagePositionLocation location) {
        _id = id;
        _issueId = issueId;
        _location = location;
    }

    public static Annotation newBookmark(String issueId, PagePositionLocation location) {
        // The bookmark prefix leads the id, and getType and the repository's bookmark query both
        // recognise bookmarks only through it.
        return new Annotation(BOOKMARK_ID_PREFIX + "-" + UUID.randomUUID(), issueId, location);
    }

    public static Annotation newAnnotation(String issueId, PagePositionLocation location) {
        return new Annotation(UUID.randomUUID().toString(), issueId, location);
    }

    @Override
    public String getId() {
        return _id;
    }

    @Override
    public String getIssueId() {
        return _issueId;
    }

    @Override
    public AnnotationTypeEnum getType() {
        // A bookmark stays a bookmark whatever its colour. Otherwise colour 0 gives NOTE and any
        // other value gives HIGHLIGHT.
        if (_id != null && _id.startsWith(BOOKMARK_ID_PREFIX)) {
            return AnnotationTypeEnum.BOOKMARK;
        }
        return _color == 0 ? AnnotationTypeEnum.NOTE : AnnotationTypeEnum.HIGHLIGHT;
    }

    @Override
    public ReaderLocation getLocation() {
        return _location;
    }

    @Override
    public int getColor() {
        return _color;
    }

    public void setColor(int color) {
        _color = color;
    }

    @Override
    public String getTitle() {
        return _title;
    }

    public void setTitle(String title) {
        _title = title;
    }

    @Override
    public String getNote() {
        return _note;
    }

    public void setNote(String note) {
        _note = note;
    }

    @Override
    public String getText() {
        return _text;
    }

    public void setText(String text) {
        _text = text;
    }

    @Override
    public boolean isDeleted() {
        return _deleted;
    }

    public void setDeleted(boolean deleted) {
        _deleted = deleted;
    }

    @Override
    public long getModified() {
        return _modified;
    }

    public void setModified(long modified) {
        _modified = modified;
    }

    @Override
    public boolean equals(Object o) {
        // Any IAnnotation with the same id is equal, and hashCode below uses the same id so that
        // hashed collections agree.
        return o instanceof IAnnotation && _id.equals(((IAnnotation) o).getId());
    }

    @Override
    public int hashCode() {
        return _id.hashCode();
    }
}
