package com.ralvavan.afdptemplatenextgen.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.ralvavan.afdptemplatenextgen.library.view.issue.LibraryIssuesListView;
import com.ralvavan.afdptemplatenextgen.library.view.title.LibraryTitleItemView;

/**
 * Library screen of one title: its purchased issues, page by page. Started with the extras
 * LibraryTitleItemView.CURRENT_TITLE_ID and CURRENT_TITLE_NAME.
 */
public class NextGenIssuesLibraryActivity extends AppCompatActivity {

    private LibraryIssuesListView _issuesListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String titleName = getIntent().getStringExtra(LibraryTitleItemView.CURRENT_TITLE_NAME);
        if (titleName != null) {
            setTitle(titleName);
        }
        _issuesListView = new LibraryIssuesListView(this);
        setContentView(_issuesListView);
        final String titleId = getIntent().getStringExtra(LibraryTitleItemView.CURRENT_TITLE_ID);
        // The list takes the controller's answers only while attached: ask once it is.
        _issuesListView.post(new Runnable() {
            @Override
            public void run() {
                _issuesListView.updateView(titleId);
            }
        });
    }
}
