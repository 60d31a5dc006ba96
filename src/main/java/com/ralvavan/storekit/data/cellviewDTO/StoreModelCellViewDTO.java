/*
 * Cell values for a store model: its id and its display name.
 */
package com.ralvavan.storekit.data.cellviewDTO;

import com.ralvavan.storekit.entity.StoreModel;

public class StoreModelCellViewDTO extends CellViewDTO {

    private String _displayName;


    public StoreModelCellViewDTO(String id) {
        super(id);
    }

    /**
     * The model id goes to the base class for hashCode, and the display name is taken from the
     * model.
     */
    public StoreModelCellViewDTO(StoreModel storeModel) {
        super(storeModel.getId());
        _displayName = storeModel.getDisplayName();
    }

    public String getDisplayName() {
        return _displayName;
    }

    public void setDisplayName(String displayName) {
        _displayName = displayName;
    }
}
