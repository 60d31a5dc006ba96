/*
 * Cell values for a title: name, description, header image list, creation date and a metadata map.
 * They are filled either from a Title or through setters after an id-only construction. hasOnlyId
 * tells these two states apart by checking whether a name is present.
 */
package com.ralvavan.storekit.data.cellviewDTO;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.ralvavan.dp.kioskkit.model.Title;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Title Cell View Dto
 */
public class TitleCellViewDTO extends CellViewDTO {

    private String _name;
    private String _description;
    private List<String> _headerImageList;
    private Date _creationDate;
    private HashMap<String, Object> _metadata;

    /**
     * Leaves every title field null, which makes hasOnlyId return true for a non-empty id.
     */
    public TitleCellViewDTO(String id) {
        super(id);
    }

    /**
     * Fills every field from the Title and passes its id to the base class.
     */
    public TitleCellViewDTO(@NonNull Title title) {
        super(title.getId());

        _name = title.getName();
        _description = title.getDescription();
        _headerImageList = title.getHeaderImages();

        _creationDate = title.getCreationDate();
        _metadata = title.getMetaDatas();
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

    public List<String> getHeaderImageList() {
        return _headerImageList;
    }

    public void setHeaderImageList(List<String> headerImageList) {
        _headerImageList = headerImageList;
    }

    public HashMap<String, Object> getMetadata() {
        return _metadata;
    }

    public void setMetadata(HashMap<String, Object> metadata) {
        _metadata = metadata;
    }

    public Date getCreationDate() {
        return _creationDate;
    }

    public void setCreationDate(Date creationDate) {
        _creationDate = creationDate;
    }

    /**
     * True when the id is non-empty and the name is null or empty. For example, new
     * TitleCellViewDTO("t1") gives true until setName("News") is called, after which it gives
     * false.
     */
    public boolean hasOnlyId() {
        return !TextUtils.isEmpty(this.getId()) && TextUtils.isEmpty(this.getName());
    }
}
