package com.ralvavan.storekit.view.bannerview.generic;

/**
 * How a banner image is fitted to the banner by the image server: its name is the name of the
 * server's resize operation (ConnectionHelper.KyashuOperation).
 */
public enum ScaleType {
    FILL,
    FIT;

    public String getScaleTypeName() {
        return name();
    }
}
