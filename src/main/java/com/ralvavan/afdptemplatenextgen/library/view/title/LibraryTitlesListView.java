/*
 * Shows the library as a scrolling list whose first row can be a last-readings strip, followed by
 * one card per title or by a single no-content row. buildUI gets the titles controller and
 * registers this view as its listener; updateView asks the controller for titles, and the answer
 * comes back through onAllTitlesGot, which fills _dataset and notifies the adapter. Last readings
 * come from shared preferences keyed per user: setDataset reads them synchronously outside
 * landscape, and updateLastReadings reads them in the background. Plain integer item types link
 * setDataset and the adapter factory: 3 for last readings, and 10 and 11 for alternating title
 * cards.
 */
package com.ralvavan.afdptemplatenextgen.library.view.title;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.ralvavan.afdptemplatemodule.ModuleSharedPrefManager;
import com.ralvavan.afdptemplatemodule.utils.KioskParams;
import com.ralvavan.afdptemplatenextgen.NextGenApplication;
import com.ralvavan.afdptemplatenextgen.controller.interfaces.TitlesControllerInterface;
import com.ralvavan.afdptemplatenextgen.data.NextGenItem;
import com.ralvavan.afdptemplatenextgen.library.view.lastread.LastReadListView;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.storekit.adapter.StoreKitGenericAdapter;
import com.ralvavan.storekit.data.StoreKitItem;
import com.ralvavan.storekit.view.generic.BaseListNoContentItemView;
import com.ralvavan.storekit.view.generic.StoreKitGenericListView;

import java.util.List;

/**
 * Class LibraryTitlesListView<br>
 * Implements the list view of library
 */
public class LibraryTitlesListView extends StoreKitGenericListView<Object>
        implements TitlesControllerInterface.TitleControllerListener {

    /**
     * Created in buildUI; onAttachedToWindow and onDetachedFromWindow use it with no null check,
     * so buildUI must have run first.
     */
    private TitlesControllerInterface _controller;
    /**
     * Created by initSharePrefManager; buildUI only creates it in landscape, so outside landscape
     * updateLastReadings must run before setDataset reads it.
     */
    public ModuleSharedPrefManager _moduleSharedPrefManager;

    public LibraryTitlesListView(Context context) {
        super(context);
    }

    public LibraryTitlesListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LibraryTitlesListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public LibraryTitlesListView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }


    @Override
    public void updateView(Object item) {
        // Clears the controller's title cache before requesting all titles; the answer arrives
        // through onAllTitlesGot. The item argument is not used.
        if (_controller != null) {
            _controller.clearTitleCache();
            _controller.getAllTitles();
        }
    }

    private void initSharePrefManager() {
        // Preferences are keyed by getCryptedMail() when it is non-empty, which gives each user
        // separate last readings; otherwise the default store is used.
        String userKey = KioskKitController.getInstance(getContext()).getUserData().getCryptedMail();
        if (!TextUtils.isEmpty(userKey)) {
            _moduleSharedPrefManager = new ModuleSharedPrefManager(getContext(), userKey);
        } else {
            _moduleSharedPrefManager = new ModuleSharedPrefManager(getContext());
        }
    }

    public void updateLastReadings() {
        if (_moduleSharedPrefManager == null) {
            initSharePrefManager();
        }
        /*
        Load the last readings in background (IO on pref)
         */
        new AsyncTask<Void, Integer, List<String>>() {
            @Override
            protected List<String> doInBackground(Void... params) {

                // Reads the sorted, limited list of last-reading ids from preferences on a worker
                // thread.
                return _moduleSharedPrefManager.getSortedLastReadingIdsWithLimit();
            }

            @Override
            protected void onPostExecute(List<String> lastReadings) {
                super.onPostExecute(lastReadings);

                // Runs on the main thread. An empty result changes nothing, so an existing
                // last-readings row stays. Otherwise a type-3 row at index 0 is replaced and
                // reported as a change, or a new one is inserted at the top, so [title, title]
                // becomes [lastReadings, title, title].
                if (lastReadings.size() > 0 && _dataset != null) {
                    // 3: last readings item type
                    boolean replaced = false;
                    if (!_dataset.isEmpty() && 3 == (_dataset.get(0).getType())) {
                        _dataset.remove(0);
                        replaced = true;
                    }

                    _dataset.add(0, new NextGenItem(null, lastReadings, 3));
                    if (replaced) {
                        _genericAdapter.notifyItemChanged(0);
                    } else {
                        _genericAdapter.notifyItemInserted(0);
                    }
                }
            }
        }.execute();
    }

    @Override
    protected void buildUI() {
        super.buildUI();

        // Instantiate the controller
        _controller = NextGenApplication.getInstance().getKioskControllerFactory()
                .getTitlesController();
        _controller.setListener(this);

        // The preference manager is only created here in landscape; in any other orientation,
        // updateLastReadings creates it on its first call.
        if (KioskParams.isLandscape(getContext())) {
            initSharePrefManager();
        }
    }

    @Override
    protected StoreKitGenericAdapter buildAdapter() {
        return new StoreKitGenericAdapter(_dataset, new StoreKitGenericAdapter.GenericAdapterFactory() {
            @Override
            public StoreKitGenericAdapter.GenericViewHolder onCreateGenericViewHolder(ViewGroup viewGroup, int viewType) {
                StoreKitGenericAdapter.GenericViewHolder viewHolder;

                // 3: last readings, 4: no content, 10/11: title with picture left/right
                if (3 == viewType) {
                    LastReadListView v = new LastReadListView(getContext());
                    viewHolder = new StoreKitGenericAdapter.GenericViewHolder<>(v);

                } else if (StoreKitItem.NO_CONTENT_TYPE == viewType) {
                    BaseListNoContentItemView v = new BaseListNoContentItemView(getContext());
                    viewHolder = new StoreKitGenericAdapter.GenericViewHolder<>(v);

                } else {
                    // Every other type, 10 and 11 included, becomes a title card. On tablets 11
                    // puts the picture on the right and 10 on the left, and any other tablet type
                    // gets no setPictureOrientation call; on phones every card uses the full-width
                    // picture.
                    LibraryTitleItemView v = new LibraryTitleItemView(getContext());

                    if (KioskParams.isTablet(getContext())) {
                        if (11 == viewType) {
                            v.setPictureOrientation(LibraryTitleItemView.PICTURE_RIGHT);
                        } else if (10 == viewType) {
                            v.setPictureOrientation(LibraryTitleItemView.PICTURE_LEFT);
                        }
                    } else {
                        v.setPictureOrientation(LibraryTitleItemView.PICTURE_FULL);

                    }

                    viewHolder = new StoreKitGenericAdapter.GenericViewHolder<>(v);

                }

                return viewHolder;
            }
        });
    }

    @Override
    public void onAllTitlesGot(List<Title> allTitles, ConnectionError error) {
        // On error or a null list, the dataset is replaced by a no-content item only when there
        // are no titles, and the adapter is notified. A last-readings item at index 0 stays, as in
        // setDataset.
        if ((error != null && error.getType() != ConnectionError.ConnectionErrorType.NoError) || allTitles == null) {
            if (allTitles == null || allTitles.isEmpty()) {
                Pair<ConnectionError.ConnectionErrorType, String> noContentData;
                if (error != null && ConnectionError.ConnectionErrorType.NoError != error.getType()) {
                    noContentData = new Pair<>(error.getType(), error.getMessage());
                } else {
                    noContentData = new Pair<>(null, null);
                }

                // Keeps index 0 when it is the last-readings row, because subList(1, size).clear()
                // drops only what follows: [lastReadings, t1, t2] becomes [lastReadings,
                // noContent].
                boolean keepLastReadings = !_dataset.isEmpty() && 3 == (_dataset.get(0).getType());
                _dataset.subList(keepLastReadings ? 1 : 0, _dataset.size()).clear();
                _dataset.add(new StoreKitItem(null, noContentData, StoreKitItem.NO_CONTENT_TYPE));
                _genericAdapter.notifyDataSetChanged();
            }
        } else {
            // Reached only with a non-null list and either no error or a NoError error; an error
            // that arrives with a non-empty list leaves the dataset untouched.
            setDataset(allTitles, error);
        }
    }

    private void setDataset(List<Title> allTitles, ConnectionError error) {
        // Clears every row, the last-readings row included; outside landscape that row is rebuilt
        // just below, while in landscape it returns only on a later updateLastReadings call.
        _dataset.clear();

        if (!KioskParams.isLandscape(getContext())) {
            List<String> lastReadings;
            // Read synchronously on the calling thread, unlike the background read in
            // updateLastReadings.
            lastReadings = _moduleSharedPrefManager.getSortedLastReadingIdsWithLimit();

            if (lastReadings.size() > 0) {
                _dataset.add(0, new NextGenItem(null, lastReadings, 3));
            }
        }

        if (allTitles.size() > 0) {
            int i = 0;

            // Alternate picture left / picture right items
            for (Title title : allTitles) {
                // Even positions get type 10 and odd positions type 11, so three titles produce
                // 10, 11, 10 and tablet cards alternate between picture left and picture right.
                if (i % 2 == 0) {
                    _dataset.add(new NextGenItem(title.getId(), title, 10));
                } else {
                    _dataset.add(new NextGenItem(title.getId(), title, 11));
                }
                i++;
            }
        } else {
            Pair<ConnectionError.ConnectionErrorType, String> noContentData;
            if (error != null && ConnectionError.ConnectionErrorType.NoError != error.getType()) {
                noContentData = new Pair<>(error.getType(), error.getMessage());
            } else {
                noContentData = new Pair<>(null, null);
            }
            // A no-content row is added only when the list is empty or holds just the
            // last-readings row. && binds tighter than ||, so the second test reads (not landscape
            // and empty) or (a single type-3 row); with saved readings and no titles outside
            // landscape, the result is [lastReadings, noContent].
            if (KioskParams.isLandscape(getContext()) && _dataset.size() == 0) {
                _dataset.add(new StoreKitItem(null, noContentData, StoreKitItem.NO_CONTENT_TYPE));

            } else if (!KioskParams.isLandscape(getContext()) && _dataset.size() == 0 ||
                    (_dataset.size() == 1 && 3 == (_dataset.get(0).getType())
                            )) {
                _dataset.add(new StoreKitItem(null, noContentData, StoreKitItem.NO_CONTENT_TYPE));
            }
        }

        // A full refresh is reported because the whole list was rebuilt.
        _genericAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registers again on every attach because onDetachedFromWindow clears the listener, so a
        // reattached list again receives onAllTitlesGot.
        _controller.setListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Keeps controller callbacks from reaching the list while it is detached.
        _controller.setListener(null);
    }
}
