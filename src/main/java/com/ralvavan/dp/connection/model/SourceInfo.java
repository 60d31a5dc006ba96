package com.ralvavan.dp.connection.model;

import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

/**
 * A downloadable source of an issue as described by the server: a zipped issue package ("zave"),
 * either the full content or a preview, in one file or in several parts. The url is empty until
 * the source has been asked for (it is given only to users allowed to download it).
 */
public class SourceInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    @DatabaseField(columnName = "id", id = true)
    protected String _id;
    @DatabaseField(columnName = "issueId", index = true)
    protected String _issueId;
    @DatabaseField(columnName = "type")
    protected SourceType _type;
    @DatabaseField(columnName = "kind")
    protected SourceKind _kind;
    @DatabaseField(columnName = "formatType")
    protected SourceFormatType _formatType;
    @DatabaseField(columnName = "url")
    protected String _url;
    @DatabaseField(columnName = "hash")
    protected String _hash;
    @DatabaseField(columnName = "version")
    protected int _version;
    @DatabaseField(columnName = "parts")
    protected int _parts;
    @DatabaseField(columnName = "size")
    protected long _size;

    public SourceInfo() {
    }

    public SourceInfo(SourceInfo source) {
        if (source != null) {
            _id = source._id;
            _issueId = source._issueId;
            _type = source._type;
            _kind = source._kind;
            _formatType = source._formatType;
            _url = source._url;
            _hash = source._hash;
            _version = source._version;
            _parts = source._parts;
            _size = source._size;
        }
    }

    public String getId() {
        return _id;
    }

    public void setId(String id) {
        _id = id;
    }

    public String getIssueId() {
        return _issueId;
    }

    public void setIssueId(String issueId) {
        _issueId = issueId;
    }

    public SourceType getType() {
        return _type;
    }

    public void setType(SourceType type) {
        _type = type;
    }

    public SourceKind getKind() {
        return _kind;
    }

    public void setKind(SourceKind kind) {
        _kind = kind;
    }

    public SourceFormatType getFormatType() {
        return _formatType;
    }

    public void setFormatType(SourceFormatType formatType) {
        _formatType = formatType;
    }

    public String getUrl() {
        return _url;
    }

    public void setUrl(String url) {
        _url = url;
    }

    public String getHash() {
        return _hash;
    }

    public void setHash(String hash) {
        _hash = hash;
    }

    public int getVersion() {
        return _version;
    }

    public void setVersion(int version) {
        _version = version;
    }

    /**
     * Number of parts of a {@link SourceKind#MULTI_PART} source (1 for a single part).
     */
    public int getParts() {
        return _parts;
    }

    public void setParts(int parts) {
        _parts = parts;
    }

    public long getSize() {
        return _size;
    }

    public void setSize(long size) {
        _size = size;
    }

    public enum SourceType {
        CONTENT, PREVIEW
    }

    public enum SourceKind {
        SINGLE_PART, MULTI_PART
    }

    public enum SourceFormatType {
        AVEMAG, EPUB, PDF, WEBREADER
    }
}
