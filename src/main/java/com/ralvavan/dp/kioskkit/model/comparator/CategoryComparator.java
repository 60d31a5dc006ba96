package com.ralvavan.dp.kioskkit.model.comparator;

import com.ralvavan.dp.kioskkit.model.Category;

import java.util.Comparator;

public enum CategoryComparator implements Comparator<Category> {

    /**
     * By name with the shared collator (accents and case ignored); a missing name sorts first.
     */
    NAME_SORT {
        @Override
        public int compare(Category category1, Category category2) {
            String name1 = category1.getName();
            String name2 = category2.getName();
            if (name1 == null || name2 == null) {
                return (name1 == null ? (name2 == null ? 0 : -1) : 1);
            }
            // The shared collator is not thread safe and sorts run in background tasks.
            synchronized (ComparatorUtil.collator) {
                return ComparatorUtil.collator.compare(name1, name2);
            }
        }
    }
}
