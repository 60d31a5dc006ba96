/*
 * Cell values for a category: its name, its image id list and its type of items, set either from a
 * Category or one by one after an id-only construction.
 */
package com.ralvavan.storekit.data.cellviewDTO;

import com.ralvavan.dp.kioskkit.model.Category;
import com.ralvavan.dp.kioskkit.model.enums.CategoryTypeOfItems;

import java.util.List;

public class CategoryCellViewDTO extends CellViewDTO {

    private String _name;
    private List<String> _imageIdList;
    private CategoryTypeOfItems _typeOfItems;

    /**
     * Leaves name, image ids and type of items null until their setters run.
     */
    public CategoryCellViewDTO(String id) {
        super(id);
    }

    /**
     * The category id goes to the base class, where it drives hashCode. The other three values are
     * taken from the Category as returned.
     */
    public CategoryCellViewDTO(Category category) {
        super(category.getId());

        _name = category.getName();
        _imageIdList = category.getImagesIds();
        _typeOfItems = category.getTypeOfItems();
    }

    public String getName() {
        return _name;
    }

    public void setName(String name) {
        _name = name;
    }

    public List<String> getImageIdList() {
        return _imageIdList;
    }

    public void setImageIdList(List<String> imageIdList) {
        _imageIdList = imageIdList;
    }

    public CategoryTypeOfItems getTypeOfItems() {
        return _typeOfItems;
    }

    public void setTypeOfItems(CategoryTypeOfItems typeOfItems) {
        _typeOfItems = typeOfItems;
    }
}
