package com.ralvavan.dp.reader.model;

/**
 * A spread: one or more printed pages shown together, one background element per page.
 */
public class Spread extends Page {

    public Spread(int articleIndex, int indexInArticle) {
        super(articleIndex, indexInArticle);
    }

    /**
     * Number of printed pages of the spread, at least one.
     */
    public int getPageCount() {
        return Math.max(1, _backgroundElements.size());
    }
}
