package com.ralvavan.storekit.entity.comparator;

import com.ralvavan.storekit.entity.StoreElement;

import java.io.Serializable;
import java.util.Comparator;

/**
 * Orders store elements by their order field, ascending. Elements with the same order keep their
 * relative position in a stable sort.
 */
public class StoreElementComparator implements Comparator<StoreElement>, Serializable {

    @Override
    public int compare(StoreElement first, StoreElement second) {
        return first.getOrder() < second.getOrder() ? -1 : (first.getOrder() == second.getOrder() ? 0 : 1);
    }
}
