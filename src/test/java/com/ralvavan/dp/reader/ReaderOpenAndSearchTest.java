package com.ralvavan.dp.reader;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.ralvavan.KioskTestProgram;
import com.ralvavan.dp.reader.glasspane.SearchBar;
import com.ralvavan.dp.reader.model.locations.PagePositionLocation;
import com.ralvavan.dp.reader.services.search.KioskSearchIntentService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ReaderOpenAndSearchTest {

    @Test
    public void opensIssueIndexesItAndSearchGoesToThePage() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        File issue = ReaderTestPackage.write(ReaderTestPackage.cache(app), null);
        Intent open = new Intent(app, ReaderActivity.class).putExtra(ReaderActivity.EXTRA_ZAVE_PATH, issue.getPath());
        final ReaderActivity reader = Robolectric.buildActivity(ReaderActivity.class, open).setup().get();
        KioskTestProgram.waitFor(() -> reader.getReaderView() != null);
        assertEquals("Oceans in danger.", reader.getReaderView().getRenderer().getShownText());

        // The search bar asked the indexing service to index the issue.
        Intent request = shadowOf(app).getNextStartedService();
        assertEquals(KioskSearchIntentService.CENTRALIZED_INDEX, request.getStringExtra(KioskSearchIntentService.REQUEST_IN));
        final KioskSearchIntentService service = Robolectric.buildService(KioskSearchIntentService.class, request).create().get();
        service.onStartCommand(request, 0, 1);
        KioskTestProgram.waitFor(service::isIdle);

        reader.getGlasspane().toggleFeature(SearchBar.FEATURE_CODE);
        final SearchBar bar = (SearchBar) reader.getGlasspane().getBar(SearchBar.FEATURE_CODE);
        View searchView = bar.getView();
        EditText field = searchView.findViewById(R.id.search_clearable_edittext);
        field.setText("fishermen");
        KioskTestProgram.waitFor(() -> bar.getImpl().getResults().size() == 1);
        ListView list = searchView.findViewById(R.id.search_listview);
        assertEquals("2", bar.getImpl().getResults().get(0).getPageName());
        list.performItemClick(null, 0, 0);
        assertEquals(new PagePositionLocation(0, 1, 0), reader.getReaderView().getCurrentLocation());
        assertEquals("The fishermen speak.", reader.getReaderView().getRenderer().getShownText());

        final View empty = searchView.findViewById(R.id.search_empty_text);
        field.setText("whale");
        KioskTestProgram.waitFor(() -> empty.getVisibility() == View.VISIBLE);
        assertTrue(bar.getImpl().getResults().isEmpty());
    }
}
