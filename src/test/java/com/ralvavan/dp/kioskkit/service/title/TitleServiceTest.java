/*
 * Checks under Robolectric that the title service first finds no local titles, then gets the full
 * list from the server, then serves that list from its database, and that a term search answers
 * only the matching titles. setUp connects the test program before each test builds a fresh
 * service on the application context. The Answer listener keeps the last list and error it was
 * given, and each test waits for that list through KioskTestProgram.await.
 */
package com.ralvavan.dp.kioskkit.service.title;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ralvavan.KioskTestProgram;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskkit.service.title.listener.TitleServiceListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TitleServiceTest {

    private TitleServiceImpl _service;

    @Before
    public void setUp() {
        KioskTestProgram.connect();
        _service = new TitleServiceImpl(RuntimeEnvironment.getApplication());
    }

    private static class Answer implements TitleServiceListener {
        /**
         * Set from the callback and read by the waiting test; it stays null until the first list
         * answer comes.
         */
        final AtomicReference<List<Title>> titles = new AtomicReference<>();
        ConnectionError error;

        @Override
        public void onRequestTitleGot(@Nullable Title title, @Nullable ConnectionError error) {
        }

        @Override
        public void onRequestTitlesGot(@NonNull List<Title> titles, @Nullable ConnectionError error) {
            this.error = error;
            this.titles.set(titles);
        }
    }

    /**
     * Keeps list order, so toString gives a form such as "[A, B]" that can be compared as one
     * string.
     */
    private static List<String> names(List<Title> titles) {
        List<String> names = new ArrayList<>();
        for (Title title : titles) {
            names.add(title.getName());
        }
        return names;
    }

    @Test
    public void titlesComeFromTheServerThenFromTheLocalDatabase() {
        Answer local = new Answer();
        _service.getAllTitles(local);
        // Before any request, the local read answers an empty list and the service does not count
        // the titles as requested.
        assertTrue(KioskTestProgram.await(local.titles).isEmpty());
        assertFalse(_service.hasAllTitleAlreadyBeenRequested());

        Answer remote = new Answer();
        _service.requestAllTitles(remote);
        List<Title> titles = KioskTestProgram.await(remote.titles);
        assertEquals(ConnectionError.ConnectionErrorType.NoError, remote.error.getType());
        // The three names are compared in this exact order, so a change in ordering fails the
        // test.
        assertEquals("[Arts & Culture, The Morning Post, World Weekly]", names(titles).toString());
        assertTrue(_service.hasAllTitleAlreadyBeenRequested());

        // A new service has empty caches: the titles now come from the database.
        TitleServiceImpl other = new TitleServiceImpl(RuntimeEnvironment.getApplication());
        Answer stored = new Answer();
        other.getAllTitles(stored);
        // The database answer must hold the same names in the same order as the server answer.
        assertEquals(names(titles), names(KioskTestProgram.await(stored.titles)));
    }

    @Test
    public void searchByTermAnswersTheMatchingTitles() {
        Answer answer = new Answer();
        // The lower-case term still matches the title "World Weekly".
        _service.retrieveTitlesWithTerm("weekly", null, answer);
        assertEquals("[World Weekly]", names(KioskTestProgram.await(answer.titles)).toString());
        assertEquals(ConnectionError.ConnectionErrorType.NoError, answer.error.getType());
    }
}
