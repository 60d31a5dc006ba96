package com.ralvavan.afdptemplatenextgen.library;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ralvavan.afdptemplatenextgen.controller.LibraryInitController;
import com.ralvavan.afdptemplatenextgen.library.view.issue.LibraryIssuesListView;
import com.ralvavan.afdptemplatenextgen.library.view.title.LibraryTitlesListView;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.model.Title;

import java.util.List;

/**
 * Library page of the main screen. LibraryInitController tells which view to show: the titles the
 * user has issues of (with the last-read row), or directly the issues of the only title.
 */
public class NextGenLibraryFragment extends Fragment implements LibraryInitController.OnLibraryInitializedListener {

    private FrameLayout _container;
    private LibraryTitlesListView _titlesListView;
    private LibraryIssuesListView _issuesListView;

    public static NextGenLibraryFragment newInstance() {
        return new NextGenLibraryFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        _container = new FrameLayout(inflater.getContext());
        return _container;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        new LibraryInitController().getLibraryViewType(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Issues read since the page was built come first in the last-read row.
        if (_titlesListView != null) {
            _titlesListView.updateLastReadings();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        _container = null;
        _titlesListView = null;
        _issuesListView = null;
    }

    @Override
    public void onLibraryInitialized(int viewType, List<Title> titlesToDisplay, ConnectionError error) {
        if (_container == null) {
            return;
        }
        if (viewType == LibraryInitController.ISSUE_VIEW_TYPE && titlesToDisplay != null && titlesToDisplay.size() == 1) {
            if (_issuesListView == null) {
                _container.removeAllViews();
                _titlesListView = null;
                _issuesListView = new LibraryIssuesListView(getContext());
                _container.addView(_issuesListView);
                final String titleId = titlesToDisplay.get(0).getId();
                final LibraryIssuesListView issuesListView = _issuesListView;
                // The list takes the controller's answers only while attached: ask once it is.
                issuesListView.post(new Runnable() {
                    @Override
                    public void run() {
                        issuesListView.updateView(titleId);
                    }
                });
            }
        } else if (_titlesListView == null) {
            // The titles view also shows the error or the empty library as its no-content row.
            _container.removeAllViews();
            _issuesListView = null;
            _titlesListView = new LibraryTitlesListView(getContext());
            _container.addView(_titlesListView);
            _titlesListView.updateLastReadings();
            _titlesListView.updateView(null);
        }
    }
}
