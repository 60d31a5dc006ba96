/*
 * Callbacks from an issue detail controller: a fetched title with an optional connection error,
 * then a purchase that either fails with an optional error or succeeds with a user id.
 */
package com.ralvavan.storekit.controller.listener;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.model.Title;

public interface StoreKitIssueDetailControllerListener {

    void onTitleGot(Title title, @Nullable ConnectionError connectionError);

    void onIssueBoughtFailed(@Nullable ConnectionError connectionError);

    void onIssueBoughtSucceed(@NonNull String userId);
}
