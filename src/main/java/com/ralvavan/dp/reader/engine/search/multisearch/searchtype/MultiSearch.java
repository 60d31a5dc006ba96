package com.ralvavan.dp.reader.engine.search.multisearch.searchtype;

import android.content.Context;

/**
 * Base of a search over one kind of content; {@link #init()} prepares it before use.
 */
public abstract class MultiSearch {

    protected Context _context;

    public MultiSearch(Context context) {
        _context = context;
    }

    public abstract void init();
}
