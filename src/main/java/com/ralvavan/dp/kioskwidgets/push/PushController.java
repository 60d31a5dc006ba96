package com.ralvavan.dp.kioskwidgets.push;

import android.content.Context;

import com.ralvavan.stubs.push.PushService;

import java.util.Set;

/**
 * Wrapper of the push provider: the general subscription to notifications and the subscriptions
 * by tag (one tag per title id).
 */
public class PushController {

    private PushService _pushService;

    /**
     * The state lives in the push service, so a controller over the given context does.
     */
    public static PushController getInstance(Context context) {
        return new PushController(context);
    }

    private PushController(Context context) {
        _pushService = new PushService(context);
    }

    public void subscribeToNotification() {
        _pushService.setPushEnabled(true);
    }

    public void unsubscribeToNotification() {
        _pushService.setPushEnabled(false);
    }

    public boolean isSubscribedToNotification() {
        return _pushService.isPushEnabled();
    }

    public Set<String> getSubscribedTags() {
        return _pushService.getTags();
    }

    public void subscribeToTag(String tag) {
        _pushService.addTag(tag);
    }

    public void unsubscribeToTag(String tag) {
        _pushService.removeTag(tag);
    }
}
