/*
 * Base holder for one grid cell's view values: an id, a layout size and an image size as Points,
 * an original image ratio and a maximum height. The two Point fields may be null, as their
 * Nullable getters state. The float and int fields start at zero until set. Subclasses add their
 * own payload fields and inherit hashCode, which combines the runtime class with the id.
 */
package com.ralvavan.storekit.data.cellviewDTO;

import android.graphics.Point;
import android.support.annotation.Nullable;

import com.ralvavan.utils.HashcodeUtils;

/**
 * Base Cell View DTO
 */
public class CellViewDTO {
    /**
     * Feeds hashCode. It stays null when the no-argument constructor is used and setId is never
     * called.
     */
    protected String _id;

    /**
     * Null until set, which is why getLayoutDimension is marked Nullable.
     */
    protected Point _layoutDimension;

    /**
     * Grid item image width & height
     */
    protected Point _imageDimension;

    /**
     * Original Image Ratio
     */
    protected float _originalRatio;

    /**
     * Max height to display for a image.
     */
    protected int _maxHeight;


    /**
     * Used by subclasses that set _id themselves, such as the IssueKiosk constructor.
     */
    public CellViewDTO() {
    }

    public CellViewDTO(String id) {
        _id = id;
    }

    public String getId() {
        return _id;
    }

    public void setId(String id) {
        this._id = id;
    }

    @Nullable
    public Point getLayoutDimension() {
        return _layoutDimension;
    }

    public void setLayoutDimension(@Nullable Point layoutDimension) {
        this._layoutDimension = layoutDimension;
    }

    @Nullable
    public Point getImageDimension() {
        return _imageDimension;
    }

    public void setImageDimension(@Nullable Point imageDimension) {
        this._imageDimension = imageDimension;
    }

    /**
     * Returns _originalRatio, which is 0 until setRatio runs.
     */
    public float getRatio() {
        return _originalRatio;
    }

    public void setRatio(float ratio) {
        this._originalRatio = ratio;
    }

    public int getMaxHeight() {
        return _maxHeight;
    }

    public void setMaxHeight(int maxHeight) {
        this._maxHeight = maxHeight;
    }

    /**
     * Mixing in getClass().hashCode() keeps a TitleCellViewDTO and a CategoryCellViewDTO with the
     * same id from hashing alike. equals is not overridden, so equality stays identity based.
     */
    public int hashCode() {
        return HashcodeUtils.hashcode(getClass().hashCode(), _id);
    }
}
