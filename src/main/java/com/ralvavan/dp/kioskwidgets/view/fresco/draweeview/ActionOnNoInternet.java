package com.ralvavan.dp.kioskwidgets.view.fresco.draweeview;

/**
 * Run by CacheSimpleDraweeView when it loads an image while the network is down.
 */
public interface ActionOnNoInternet {
    void action();
}
