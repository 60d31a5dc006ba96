/*
 * Robolectric tests that open the three-page package from ReaderTestPackage in ReaderActivity
 * directly by path and exercise full-text search. Opening the reader asks KioskSearchIntentService
 * to index the issue. The tests pull that Intent from the shadow application and run the service
 * by hand, because Robolectric records started services instead of running them. Typing into the
 * search bar's field fills its ListView asynchronously, so each check waits with
 * KioskTestProgram.waitFor before reading results.
 */
package com.ralvavan.dp.reader;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.ralvavan.KioskTestProgram;
import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.engine.search.SearchResult;
import com.ralvavan.dp.reader.glasspane.SearchBar;
import com.ralvavan.dp.reader.model.locations.PagePositionLocation;
import com.ralvavan.dp.reader.services.search.KioskSearchIntentService;
import com.ralvavan.stubs.reader.PlainPageRenderer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ReaderOpenAndSearchTest {

    @Test
    public void opensIssueIndexesItAndSearchGoesToThePage() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        // A null extra-elements argument writes the package without page elements, so the first
        // page shows only its text.
        File issue = ReaderTestPackage.write(ReaderTestPackage.cache(app), null);
        Intent open = new Intent(app, ReaderActivity.class).putExtra(ReaderActivity.EXTRA_ZAVE_PATH, issue.getPath());
        ReaderActivity reader = Robolectric.buildActivity(ReaderActivity.class, open).setup().get();
        ReaderView view = ReaderTestPackage.view(reader, ReaderView.class);
        PlainPageRenderer page = ReaderTestPackage.view(reader, PlainPageRenderer.class);
        assertEquals("Oceans in danger.", page.getShownText());

        // The search bar asked the indexing service to index the issue.
        Intent request = shadowOf(app).getNextStartedService();
        assertEquals(KioskSearchIntentService.CENTRALIZED_INDEX, request.getStringExtra(KioskSearchIntentService.REQUEST_IN));
        // The service command runs synchronously here, so the index exists before any term is
        // typed.
        Robolectric.buildService(KioskSearchIntentService.class, request).create().get().onStartCommand(request, 0, 1);

        // Toggling the feature opens the search bar; its view is looked up only afterwards.
        reader.getGlasspane().toggleFeature(SearchBar.FEATURE_CODE);
        View searchView = reader.getGlasspane().getBar(SearchBar.FEATURE_CODE).getView();
        EditText field = searchView.findViewById(R.id.search_clearable_edittext);
        field.setText("fishermen");
        ListView list = searchView.findViewById(R.id.search_listview);
        // Only the second page contains "fishermen", so one hit is awaited. The hit is named "2"
        // after that page's caption, which is its index 1 plus one.
        KioskTestProgram.waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("2", ((SearchResult) list.getItemAtPosition(0)).getPageName());
        list.performItemClick(null, 0, 0);
        // Clicking the hit moves the reader to spread index 1, the second page, whose text the
        // renderer then shows.
        assertEquals(new PagePositionLocation(0, 1, 0), view.getCurrentLocation());
        assertEquals("The fishermen speak.", page.getShownText());

        final View empty = searchView.findViewById(R.id.search_empty_text);
        // No page contains "whale", so the list empties and the empty-state view turns visible.
        field.setText("whale");
        KioskTestProgram.waitFor(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void removingALetterSearchesTheTextLeft() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        File issue = ReaderTestPackage.write(ReaderTestPackage.cache(app), null);
        Intent open = new Intent(app, ReaderActivity.class).putExtra(ReaderActivity.EXTRA_ZAVE_PATH, issue.getPath());
        ReaderActivity reader = Robolectric.buildActivity(ReaderActivity.class, open).setup().get();
        Intent request = shadowOf(app).getNextStartedService();
        Robolectric.buildService(KioskSearchIntentService.class, request).create().get().onStartCommand(request, 0, 1);

        reader.getGlasspane().toggleFeature(SearchBar.FEATURE_CODE);
        View searchView = reader.getGlasspane().getBar(SearchBar.FEATURE_CODE).getView();
        EditText field = searchView.findViewById(R.id.search_clearable_edittext);
        final View empty = searchView.findViewById(R.id.search_empty_text);
        // The trailing "x" makes the term match nothing, so the empty view has to show before the
        // letter is removed.
        field.setText("fishermenx");
        KioskTestProgram.waitFor(() -> empty.getVisibility() == View.VISIBLE);
        // Deleting the last character through the Editable, rather than calling setText, checks
        // that a shortening edit also searches again for "fishermen".
        field.getText().delete(field.length() - 1, field.length());
        ListView list = searchView.findViewById(R.id.search_listview);
        KioskTestProgram.waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("2", ((SearchResult) list.getItemAtPosition(0)).getPageName());
    }
}
