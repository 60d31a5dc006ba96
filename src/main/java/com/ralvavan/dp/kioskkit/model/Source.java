package com.ralvavan.dp.kioskkit.model;

import com.ralvavan.dp.connection.model.SourceInfo;

/**
 * A source of an issue as kept by the kiosk (stored with its issue).
 */
public class Source extends SourceInfo {

    private static final long serialVersionUID = 1L;

    public Source() {
        super();
    }

    public Source(Source source) {
        super(source);
    }
}
