/*
 * Connects the push settings switches to a PushController obtained once in the constructor. The
 * two queries pass their answer to the listener straight away on the caller's thread. The
 * subscribe and unsubscribe calls return nothing, and each picks the general call or the per-tag
 * call by whether the title id is null.
 */
package com.ralvavan.afdptemplatenextgen.controller;

import android.content.Context;

import com.ralvavan.afdptemplatenextgen.controller.interfaces.PushSettingsTitleControllerInterface;
import com.ralvavan.dp.kioskwidgets.push.PushController;

import java.util.Set;

/**
 * Push subscriptions by title: each title is a tag of the push provider; a null title id stands
 * for the general subscription to notifications.
 */
public class PushSettingsTitleItemController implements PushSettingsTitleControllerInterface {

    public interface PushSettingsTitleItemListener {
        void onSubscribedTitleGot(Set<String> subscribedTitles);

        void onIsSubscribedGot(boolean isSubscribed);
    }

    /**
     * Used by every method, and the class keeps no other field, so it holds no subscription state
     * of its own.
     */
    private PushController _pushController;

    public PushSettingsTitleItemController(Context context) {
        _pushController = PushController.getInstance(context);
    }

    @Override
    public void getSubscribedTitles(PushSettingsTitleItemListener listener) {
        listener.onSubscribedTitleGot(_pushController.getSubscribedTags());
    }

    @Override
    public void isSubscribeToNotif(PushSettingsTitleItemListener listener) {
        listener.onIsSubscribedGot(_pushController.isSubscribedToNotification());
    }

    @Override
    public void subscribeToNotificationByTitle(String titleId) {
        // Only null selects the general switch; any other value, the empty string included, is
        // passed on unchanged as a tag name.
        if (titleId == null) {
            _pushController.subscribeToNotification();
        } else {
            _pushController.subscribeToTag(titleId);
        }
    }

    @Override
    public void unsubscribeToNotificationByTitle(String titleId) {
        if (titleId == null) {
            _pushController.unsubscribeToNotification();
        } else {
            _pushController.unsubscribeToTag(titleId);
        }
    }
}
