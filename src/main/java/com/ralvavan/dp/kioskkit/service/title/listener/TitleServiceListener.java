/*
 * Callbacks for title lookups: one title, or a non-null list, each with an optional error. Unlike
 * the issue listener, no request info is passed.
 */
package com.ralvavan.dp.kioskkit.service.title.listener;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.model.Title;

import java.util.List;

public interface TitleServiceListener {
    void onRequestTitleGot(@Nullable Title title, @Nullable ConnectionError error);

    void onRequestTitlesGot(@NonNull List<Title> titles, @Nullable ConnectionError error);
}
