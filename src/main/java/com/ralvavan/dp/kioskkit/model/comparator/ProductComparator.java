/*
 * Orders products by subscription interval so that a one-month plan sorts before a one-year plan,
 * matching either the English or the French interval labels.
 */
package com.ralvavan.dp.kioskkit.model.comparator;

import com.ralvavan.dp.kioskkit.model.Product;

import java.util.Comparator;

public enum ProductComparator implements Comparator<Product> {

    INTERVAL_SORT {
        @Override
        public int compare(Product product1, Product product2) {
            // Only an exact month and year pair in the same language decides the order, so any
            // other pair, such as unknown labels or one English and one French label, compares as
            // equal.
            if ((product1.getSubscriptionInterval().equals("1 month")
                    && product2.getSubscriptionInterval().equals("1 year"))
                    || (product1.getSubscriptionInterval().equals("1 mois")
                            && product2.getSubscriptionInterval().equals("1 an"))) {
                return -1;
            } else if ((product2.getSubscriptionInterval().equals("1 month")
                    && product1.getSubscriptionInterval().equals("1 year"))
                    || (product2.getSubscriptionInterval().equals("1 mois")
                            && product1.getSubscriptionInterval().equals("1 an"))) {
                return 1;
            } else {
                return 0;
            }
        }
    }
}
