package com.ralvavan.dp.kioskkit.model.comparator;

import java.util.Comparator;

/**
 * One sort criterion for {@link ComparatorUtil#getComparator(ComparatorCriteria[])}: a comparator and
 * its direction (ascending unless told otherwise).
 */
public class ComparatorCriteria<T> {

    private final Comparator<T> _comparator;
    private final boolean _ascending;

    public ComparatorCriteria(Comparator<T> comparator) {
        this(comparator, true);
    }

    public ComparatorCriteria(Comparator<T> comparator, boolean ascending) {
        _comparator = comparator;
        _ascending = ascending;
    }

    public Comparator<T> getComparator() {
        return _comparator;
    }

    public boolean isAscending() {
        return _ascending;
    }
}
