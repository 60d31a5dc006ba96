package com.ralvavan.dp.kioskkit.model.comparator;

import com.ralvavan.dp.kioskkit.model.Title;

import java.util.Comparator;
import java.util.Date;

public enum TitleComparator implements Comparator<Title> {

    /**
     * By name with the shared collator (accents and case ignored); a missing name sorts first.
     */
    NAME_SORT {
        @Override
        public int compare(Title title1, Title title2) {
            String name1 = title1.getName();
            String name2 = title2.getName();
            if (name1 == null || name2 == null) {
                return (name1 == null ? (name2 == null ? 0 : -1) : 1);
            }
            // The shared collator is not thread safe and sorts run in background tasks.
            synchronized (ComparatorUtil.collator) {
                return ComparatorUtil.collator.compare(name1, name2);
            }
        }
    },

    /**
     * Oldest creation date first; a missing date sorts first.
     */
    CREATION_DATE_SORT {
        @Override
        public int compare(Title title1, Title title2) {
            Date date1 = title1.getCreationDate();
            Date date2 = title2.getCreationDate();
            if (date1 == null || date2 == null) {
                return (date1 == null ? (date2 == null ? 0 : -1) : 1);
            }
            return date1.compareTo(date2);
        }
    }
}
