/*
 * ORMLite entity for the issues table that is also Serializable. An issue row links to its title
 * only by titleBundleId. The Title object in _title has no column, so it is not stored and must be
 * set again after a load. updateFromIssue copies every field from another issue. It shares the
 * preview list, the metadata map and the title, but rebuilds each source, and the copy constructor
 * relies on it. Sources are looked up by id or by type, and equality depends on the id alone.
 */
package com.ralvavan.dp.kioskkit.model;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.ralvavan.dp.connection.model.SourceInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * An issue of a title. "free" issues can be taken without payment; "acquired" tells whether the
 * current user may read it (bought, free taken or through a subscription), "inLibrary" whether it
 * is in the user's library. "read"/"readDate" are kept on the device only.
 */
@DatabaseTable(tableName = "issues")
public class Issue implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The only availability value for which isAvailable returns true.
     */
    public static final String AVAILABILITY_READY_FOR_SALE = "READYFORSALE";

    /**
     * The server's id is the primary key, so it has to be set before the row is stored.
     */
    @DatabaseField(columnName = "id", id = true)
    protected String _id;
    /**
     * Links the issue to its title by bundle id; the index lets queries that filter on it avoid a
     * full scan.
     */
    @DatabaseField(columnName = "titleBundleId", index = true)
    protected String _titleBundleId;
    @DatabaseField(columnName = "name")
    protected String _name;
    @DatabaseField(columnName = "description")
    protected String _description;
    /**
     * DATE_LONG stores the date as milliseconds since the epoch in an integer column.
     */
    @DatabaseField(columnName = "publicationDate", dataType = DataType.DATE_LONG)
    protected Date _publicationDate;
    @DatabaseField(columnName = "price")
    protected String _price;
    @DatabaseField(columnName = "free")
    protected boolean _free;
    /**
     * Availability as named by PurchasedIssueFilter: READYFORSALE, COMINGSOON, SOLDOUT or REMOVEFROMSALE.
     */
    @DatabaseField(columnName = "available")
    protected String _available;
    @DatabaseField(columnName = "acquired")
    protected boolean _acquired;
    @DatabaseField(columnName = "inLibrary")
    protected boolean _inLibrary;
    @DatabaseField(columnName = "acquirableViaSubscription")
    protected boolean _acquirableViaSubscription;
    @DatabaseField(columnName = "coverId")
    protected String _coverId;
    /**
     * ArrayList because DataType.SERIALIZABLE needs a concrete Serializable field type.
     */
    @DatabaseField(columnName = "previewIds", dataType = DataType.SERIALIZABLE)
    protected ArrayList<String> _previewIds;
    /**
     * Stored by Java serialization, so every value in the map must be Serializable or saving
     * fails.
     */
    @DatabaseField(columnName = "metaDatas", dataType = DataType.SERIALIZABLE)
    protected HashMap<String, Object> _metaDatas;
    /**
     * The whole list is stored as one serialized blob, so each Source and everything it holds must
     * be Serializable.
     */
    @DatabaseField(columnName = "sources", dataType = DataType.SERIALIZABLE)
    protected ArrayList<Source> _sources;
    /**
     * The column is isRead while the field is _read; queries must use the column name.
     */
    @DatabaseField(columnName = "isRead")
    protected boolean _read;
    @DatabaseField(columnName = "readDate", dataType = DataType.DATE_LONG)
    protected Date _readDate;

    protected Title _title;

    public Issue() {
    }

    /**
     * Copy constructor (used by the kiosk wrappers of an issue).
     */
    public Issue(Issue issue) {
        // Fields start at their defaults, so copying from null gives an issue whose fields are all
        // null or false.
        updateFromIssue(issue);
    }

    /**
     * Copies every field of the given issue into this one.
     */
    public void updateFromIssue(Issue issue) {
        // A null argument leaves this issue unchanged.
        if (issue == null) {
            return;
        }
        _id = issue._id;
        _titleBundleId = issue._titleBundleId;
        _name = issue._name;
        _description = issue._description;
        _publicationDate = issue._publicationDate;
        _price = issue._price;
        _free = issue._free;
        _available = issue._available;
        _acquired = issue._acquired;
        _acquirableViaSubscription = issue._acquirableViaSubscription;
        _inLibrary = issue._inLibrary;
        _coverId = issue._coverId;
        // The preview list, metadata map, dates and title are shared with the other issue, not
        // copied, so changing that list or map changes both issues.
        _previewIds = issue._previewIds;
        _metaDatas = issue._metaDatas;
        _read = issue._read;
        _readDate = issue._readDate;
        _title = issue._title;
        // Only the sources are rebuilt, each through new Source(source) into a new list, so either
        // issue can change its list without touching the other's; a null list stays null.
        if (issue._sources != null) {
            _sources = new ArrayList<>();
            for (Source source : issue._sources) {
                _sources.add(new Source(source));
            }
        } else {
            _sources = null;
        }
    }

    public String getId() {
        return _id;
    }

    public void setId(String id) {
        _id = id;
    }

    public String getTitleBundleId() {
        return _titleBundleId;
    }

    public void setTitleBundleId(String titleBundleId) {
        _titleBundleId = titleBundleId;
    }

    public String getName() {
        return _name;
    }

    public void setName(String name) {
        _name = name;
    }

    public String getDescription() {
        return _description;
    }

    public void setDescription(String description) {
        _description = description;
    }

    public Date getPublicationDate() {
        return _publicationDate;
    }

    public void setPublicationDate(Date publicationDate) {
        _publicationDate = publicationDate;
    }

    public String getPrice() {
        return _price;
    }

    public void setPrice(String price) {
        _price = price;
    }

    public boolean isFree() {
        return _free;
    }

    public void setFree(boolean free) {
        _free = free;
    }

    /**
     * True when the issue is ready for sale.
     */
    public boolean isAvailable() {
        // The constant comes first, so a null availability gives false instead of throwing;
        // COMINGSOON, SOLDOUT and any other value also give false.
        return AVAILABILITY_READY_FOR_SALE.equals(_available);
    }

    public String getAvailability() {
        return _available;
    }

    public void setAvailability(String availability) {
        _available = availability;
    }

    public boolean isAcquired() {
        return _acquired;
    }

    public void setAcquired(boolean acquired) {
        _acquired = acquired;
    }

    public boolean isInLibrary() {
        return _inLibrary;
    }

    public void setInLibrary(boolean inLibrary) {
        _inLibrary = inLibrary;
    }

    public boolean isAcquirableViaSubscription() {
        return _acquirableViaSubscription;
    }

    public void setAcquirableViaSubscription(boolean acquirableViaSubscription) {
        _acquirableViaSubscription = acquirableViaSubscription;
    }

    public String getCoverId() {
        return _coverId;
    }

    public void setCoverId(String coverId) {
        _coverId = coverId;
    }

    public List<String> getPreviewIds() {
        // A fresh empty list each call when nothing is stored, so additions to it are lost;
        // otherwise the stored list itself.
        return (_previewIds != null ? _previewIds : new ArrayList<String>());
    }

    public void setPreviewIds(List<String> previewIds) {
        // Copies into a new ArrayList; null stays null.
        _previewIds = (previewIds != null ? new ArrayList<>(previewIds) : null);
    }

    public HashMap<String, Object> getMetaDatas() {
        return (_metaDatas != null ? _metaDatas : new HashMap<String, Object>());
    }

    public void setMetaDatas(HashMap<String, Object> metaDatas) {
        _metaDatas = metaDatas;
    }

    public List<Source> getSources() {
        // Unlike the other list getters, this one stores the empty list it creates, so sources
        // added to the result stay on this issue.
        if (_sources == null) {
            _sources = new ArrayList<>();
        }
        return _sources;
    }

    public void setSources(List<Source> sources) {
        // Copies into a new ArrayList; null stays null until the next getSources call replaces it
        // with an empty list.
        _sources = (sources != null ? new ArrayList<>(sources) : null);
    }

    /**
     * The source with the given id, or null.
     */
    public Source getSource(String sourceId) {
        // A null id returns null at once instead of matching a source whose id is null.
        if (sourceId != null) {
            // Linear scan in list order; when two sources share an id, the first one wins.
            for (Source source : getSources()) {
                if (sourceId.equals(source.getId())) {
                    return source;
                }
            }
        }
        return null;
    }

    /**
     * The first source of the given type, or null.
     */
    public Source getSource(SourceInfo.SourceType type) {
        for (Source source : getSources()) {
            // Enum values compare by identity; a null type returns the first source whose type is
            // null.
            if (source.getType() == type) {
                return source;
            }
        }
        return null;
    }

    public boolean isRead() {
        return _read;
    }

    public void setRead(boolean read) {
        _read = read;
    }

    public Date getReadDate() {
        return _readDate;
    }

    public void setReadDate(Date readDate) {
        _readDate = readDate;
    }

    public Title getTitle() {
        return _title;
    }

    public void setTitle(Title title) {
        _title = title;
    }

    @Override
    public boolean equals(Object o) {
        // Equal only when both ids are the same and not null; an issue without an id equals
        // nothing, itself included.
        return o instanceof Issue && _id != null && _id.equals(((Issue) o)._id);
    }

    @Override
    public int hashCode() {
        // A null id hashes to 0, which agrees with equals, since such an issue never matches
        // another.
        return (_id != null ? _id.hashCode() : 0);
    }

    @Override
    public String toString() {
        // The value after "title:" is the title's bundle id, not its name.
        return "{Issue - id:" + _id + " title:" + _titleBundleId + " name:" + _name + " acquired:" + _acquired + "}";
    }
}
