package com.ralvavan.dp.kioskkit.model.enums;

/**
 * What the items of a category are: sub-categories, titles or issues.
 */
public enum CategoryTypeOfItems {
    CATEGORY, TITLE, ISSUE
}
