package com.ralvavan.storekit.data.highlightDTO;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Data of a detail highlight banner (category or title header): the id of the shown item, its
 * title and description, the banner height in pixels (0 = default height) and the image ids of
 * the background and of the front thumbnail.
 */
public class HighlightViewDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    private String _id;
    private String _title;
    private String _description;
    private int _height;
    private List<String> _backImageIdsList = new ArrayList<>();
    private List<String> _frontImageIdsList;

    public HighlightViewDTO(String id) {
        _id = id;
    }

    public String getId() {
        return _id;
    }

    public String getTitle() {
        return _title;
    }

    public void setTitle(String title) {
        _title = title;
    }

    public String getDescription() {
        return _description;
    }

    public void setDescription(String description) {
        _description = description;
    }

    public int getHeight() {
        return _height;
    }

    public void setHeight(int height) {
        _height = height;
    }

    /**
     * Never null: a null list given to the setter is kept as an empty list.
     */
    public List<String> getBackImageIdsList() {
        return _backImageIdsList;
    }

    public void setBackImageIdsList(List<String> backImageIdsList) {
        _backImageIdsList = backImageIdsList == null ? new ArrayList<String>() : backImageIdsList;
    }

    public List<String> getFrontImageIdsList() {
        return _frontImageIdsList;
    }

    public void setFrontImageIdsList(List<String> frontImageIdsList) {
        _frontImageIdsList = frontImageIdsList;
    }
}
