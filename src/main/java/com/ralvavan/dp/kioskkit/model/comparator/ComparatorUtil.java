package com.ralvavan.dp.kioskkit.model.comparator;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

public class ComparatorUtil {

    /**
     * Shared French collator at primary strength, so comparisons ignore accents and case: "é", "e"
     * and "E" compare equal.
     */
    public static final Collator collator;

    static {
        collator = Collator.getInstance(Locale.FRANCE);
        collator.setStrength(Collator.PRIMARY);
    }

    /**
     * Wraps a comparator and flips the sign of its result, so ascending becomes descending and
     * ties stay 0.
     */
    public static <T> Comparator<T> descendingOrder(final Comparator<T> comparator) {

        return new Comparator<T>() {
            @Override
            public int compare(T c1, T c2) {
                return comparator.compare(c1, c2) * -1;
            }
        };
    }

    /**
     * Crée un comparateur en mettant bout à bout plusieurs autres comparateurs.<br/>
     * La comparaison avec le comparateur retourné consiste à essayer chaque comparateur, dans l'ordre<br/>
     * d'exécution, jusqu'à ce qu'un de ces comparateur ne retourne pas 0 <br/>
     *
     * @param comparators l'ensemble des comparateurs qui auront la responsabilité de comparer
     * @param <T>         le type de données à comparer
     * @return un comparator qui comparera les données en utilisant la liste de comparators
     */
    static public <T> Comparator<T> getComparator(final Comparator<T>... comparators) {
        return new Comparator<T>() {
            @Override
            public int compare(T title1, T title2) {

                int result = 0;

                // Comparators are tried in array order, and the first non-zero result decides.
                // With no comparators, every pair compares as 0.
                for (Comparator<T> comparator : comparators) {
                    result = comparator.compare(title1, title2);
                    if (result != 0) {
                        return result;
                    }
                }

                return result;
            }
        };
    }

    /**
     * Crée un comparateur en mettant bout à bout plusieurs autres comparateurs.<br/>
     * La comparaison avec le comparateur retourné consiste à essayer chaque comparateur, dans l'ordre<br/>
     * d'exécution, jusqu'à ce qu'un de ces comparateur ne retourne pas 0 <br/>
     *
     * @param criterias l'ensemble des comparateurs qui auront la responsabilité de comparer
     * @param <T>       le type de données à comparer
     * @return un comparator qui comparera les données en utilisant la liste de comparators
     */
    static public <T> Comparator<T> getComparator(final ComparatorCriteria<T>... criterias) {
        // Chains criteria the same way as the overload above, but each criterion carries its own
        // direction. With no criteria, every pair compares as 0.
        return new Comparator<T>() {
            @Override
            public int compare(T title1, T title2) {

                int result;

                for (ComparatorCriteria<T> criteria : criterias) {
                    // A descending criterion swaps the two arguments rather than changing the
                    // result.
                    if (criteria.isAscending()) {
                        result = criteria.getComparator().compare(title1, title2);
                    } else {
                        result = criteria.getComparator().compare(title2, title1);
                    }
                    if (result != 0) {
                        return result;
                    }
                }

                return 0;
            }
        };
    }
}
