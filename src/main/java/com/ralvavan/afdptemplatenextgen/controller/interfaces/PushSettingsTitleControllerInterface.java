/*
 * The push settings screen uses this contract: two queries answered through a callback and two
 * commands keyed by title id. It imports its listener type from the implementing class.
 */
package com.ralvavan.afdptemplatenextgen.controller.interfaces;

import com.ralvavan.afdptemplatenextgen.controller.PushSettingsTitleItemController.PushSettingsTitleItemListener;

/**
 * Push notification subscriptions by title.
 */
public interface PushSettingsTitleControllerInterface {

    void getSubscribedTitles(PushSettingsTitleItemListener listener);

    void isSubscribeToNotif(PushSettingsTitleItemListener listener);

    void subscribeToNotificationByTitle(String titleId);

    void unsubscribeToNotificationByTitle(String titleId);
}
