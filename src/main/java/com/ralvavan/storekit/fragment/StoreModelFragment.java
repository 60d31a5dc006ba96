/*
 * Shows a store model's elements in a vertical RecyclerView with sticky headers, and lets the user
 * switch the model's language from an action bar popup. The key and options come from fragment
 * arguments, layout XML attributes or saved state. onCreateView builds the layout manager, adapter
 * and sticky decoration, and onResume asks the controller to load the model for the current
 * locale. A single controller listener receives every result. It may take the list of language
 * variants, pick one and load it, or it may take a model and fill the adapter or show the
 * no-content view. The current locale, the language list and the answer flags are shared fields
 * used by the menu callbacks and by the saved instance state.
 */
package com.ralvavan.storekit.fragment;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.util.Pair;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.ListPopupWindow;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.storekit.adapter.storemodel.StoreModelLocaleArrayAdapter;
import com.ralvavan.storekit.controller.interfaces.StoreModelControllerInterface;
import com.ralvavan.storekit.entity.StoreElement;
import com.ralvavan.storekit.entity.StoreModel;
import com.ralvavan.storekit.listener.StoreModelControllerListener;
import com.ralvavan.storekit.view.R;
import com.ralvavan.storekit.view.StoreElementAdapter;
import com.ralvavan.storekit.view.StoreElementView;
import com.ralvavan.storekit.view.bannerview.video.StoreElementVideoBannerView;
import com.ralvavan.storekit.view.generic.BaseListNoContentItemView;
import com.ralvavan.storekit.view.itemdecoration.sticky.StickyHeaderContainer;
import com.ralvavan.storekit.view.itemdecoration.sticky.StickyHeaderDecoration;
import com.ralvavan.storekit.view.recyclerview.RecyclerViewVertical;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Helper Fragment to display a store model and handle the language selection
 */
public class StoreModelFragment extends Fragment {

    /**
     * Bundle keys. KEY and CHANGE_TITLE are used both as fragment arguments and in saved state.
     * The others are only written in onSaveInstanceState and read back when the fragment is
     * restored.
     */
    private final static String ARG_STOREMODEL_KEY = "ARG_STOREMODEL_KEY";
    private final static String ARG_STOREMODEL_NAME = "ARG_STOREMODEL_NAME";
    private final static String ARG_STOREMODEL_LOCALE = "ARG_STOREMODEL_LOCALE";
    private final static String ARG_STOREMODEL_CHANGE_TITLE = "ARG_STOREMODEL_CHANGE_TITLE";
    private final static String ARG_STOREMODEL_HAS_LANGUAGE_SWITCH  = "ARG_STOREMODEL_HAS_LANGUAGE_SWITCH";
    private final static String ARG_STOREMODEL_AVAILABLE_LOCALE_LIST  = "ARG_STOREMODEL_AVAILABLE_LOCALE_LIST";
    private final static String ARG_LAYOUT_MANAGER = "ARG_LAYOUT_MANAGER";
    private final static String ARG_ADAPTER = "ARG_ADAPTER";

    // Args used for deep linking
    public static final String ARG_STORE_MODEL_LANG = "argStoreModelLang";

    protected RecyclerViewVertical _storeElementRecyclerView;
    protected LinearLayoutManager _layoutManager;
    protected BaseListNoContentItemView _listNoContentItemView;
    protected StoreElementAdapter _storeElementAdapter;
    protected StoreModelControllerInterface _storeModelController;
    /**
     * Kept sorted by display language. The popup adapter shows this list, and a click index is
     * used directly as an index into it, so the two orders must stay the same.
     */
    protected List<Locale> _availableLanguageList  = new ArrayList<>();
    /**
     * Starts as the device default. It is replaced by the deep link language, the saved state, the
     * variant picked from the language list, or the language of the last loaded model. onResume
     * loads the model with this value.
     */
    protected Locale _currentLocale = Locale.getDefault();
    protected String _storeModelKey;
    protected String _storeModelName;
    /**
     * When non-empty and the adapter has no items, this language becomes the current locale and
     * the language list request is skipped.
     */
    protected String _localeFromDeepLink;
    /**
     * Taken from each loaded model. Together with the language selection resource flag, it decides
     * whether the language menu item exists.
     */
    protected boolean _hasLocalisationsSwitch;
    protected boolean _autoChangeActionBarTitleEnable = true;
    private StoreModelNameListener _storeModelNameListener;

    /**
     * One of these flags is set per result in storeModelLoaded: this one when the result carries a
     * connection error, the other when it carries none. They decide when an empty model may show
     * the no-content view.
     */
    protected boolean _hasWebServiceAnswered = false;
    protected boolean _hasDBAnswered = false;

    /**
     * This is the inflated view's context. The code casts it to AppCompatActivity to reach the
     * support action bar, so the host must be one.
     */
    private Context _context;

    /**
     * Held so onDestroyView can unregister it from the adapter. The adapter can outlive the view
     * because it is kept in a field.
     */
    private RecyclerView.AdapterDataObserver _stickyHeaderObserver;

    /**
     * Called for every non-null loaded model with its display name, and with a null name when
     * loading fails.
     */
    public interface StoreModelNameListener{
        void onStoreModelNameGot(@NonNull String storeModelId, @Nullable String displayName, @Nullable ConnectionError error);
    }

    public void setStoreModelNameListener(StoreModelNameListener storeModelNameListener) {
        this._storeModelNameListener = storeModelNameListener;
    }

    /**
     * Automatic action bar title changes are enabled.
     */
    public static StoreModelFragment newInstance(String storeModelKey) {
        return newInstance(storeModelKey, true);
    }

    /**
     * The key and title flag are stored as arguments so they survive recreation; onCreate reads
     * them back.
     */
    public static StoreModelFragment newInstance(String storeModelKey, boolean enableChangeTitleAutomaticaly) {
        StoreModelFragment fragment = new StoreModelFragment();
        Bundle args = new Bundle();
        args.putString(ARG_STOREMODEL_KEY, storeModelKey);
        args.putBoolean(ARG_STOREMODEL_CHANGE_TITLE, enableChangeTitleAutomaticaly);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Deep link variant. The language goes under ARG_STORE_MODEL_LANG, and title changes are
     * always enabled.
     */
    public static StoreModelFragment newInstance(String storeModelKey, String storeModelLanguage) {
        StoreModelFragment fragment = new StoreModelFragment();
        Bundle args = new Bundle();
        args.putString(ARG_STOREMODEL_KEY, storeModelKey);
        args.putString(ARG_STORE_MODEL_LANG, storeModelLanguage);
        args.putBoolean(ARG_STOREMODEL_CHANGE_TITLE, true);
        fragment.setArguments(args);
        return fragment;
    }

    public StoreModelFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment inflated from XML has no arguments. In that case the values set earlier by
        // onInflate are kept.
        if (getArguments() != null) {
            _storeModelKey = getArguments().getString(ARG_STOREMODEL_KEY);
            _autoChangeActionBarTitleEnable = getArguments().getBoolean(ARG_STOREMODEL_CHANGE_TITLE);
            _localeFromDeepLink = getArguments().getString(ARG_STORE_MODEL_LANG);
        }
    }

    @Override
    public void onInflate(Context context, AttributeSet attrs, Bundle savedInstanceState) {
        super.onInflate(context, attrs, savedInstanceState);
        // Read attributes from xml
        TypedArray typedArray = null;
        try {
            // Reads the key and title flag from layout attributes. An empty key throws, and the
            // exception is caught below: only the stack trace is printed, and both fields keep
            // their previous values.
            typedArray = context.obtainStyledAttributes(attrs, R.styleable.StoreModelFragment);
            CharSequence value = typedArray.getText(R.styleable.StoreModelFragment_storeModelKey);
            if(TextUtils.isEmpty(value)){
                throw new IllegalArgumentException("missing storeModelKey attribute");
            }
            _storeModelKey = value.toString();
            _autoChangeActionBarTitleEnable = typedArray.getBoolean(R.styleable.StoreModelFragment_enableChangeTitleAutomaticaly, true);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } finally {
            // Recycled in finally so the TypedArray is released even when the key check throws.
            if (typedArray != null) {
                typedArray.recycle();
            }
        }
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // Runs after onCreateView, which already applied this same bundle. Fields are therefore
        // reset to their saved values a second time.
        initFromInstanceState(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Fetched from the application's factory on every view creation. All its results go to
        // _storeModelControllerListener.
        _storeModelController = StoreKitApplication.getInstance().getStoreKitControllerFactory().getStoreModelController();
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_storemodel, container, false);
        setHasOptionsMenu(true);

        _context =  contentView.getContext();

        // Toggled against the recycler by displayNoContentView and hideNoContentView; only one of
        // the two is visible at a time.
        _listNoContentItemView = (BaseListNoContentItemView) contentView.findViewById(R.id.store_element_no_content_view);

        // Layout manager
        if(_layoutManager == null){
            // Created only when null, so a retained instance reuses the same layout manager and
            // scroll position across view recreation.
            _layoutManager = new LinearLayoutManager(getActivity());
            // Children are recycled when the RecyclerView is detached, so they pass through the
            // recycler listener below and their sticky headers and child views are released.
            _layoutManager.setRecycleChildrenOnDetach(true);
            // Saved layout state exists only when the instance is not retained; see
            // onSaveInstanceState.
            if(savedInstanceState != null && savedInstanceState.containsKey(ARG_LAYOUT_MANAGER)){
                _layoutManager.onRestoreInstanceState(savedInstanceState.getParcelable(ARG_LAYOUT_MANAGER));
            }
        }

        // Adapter
        if(_storeElementAdapter == null){
            _storeElementAdapter = new StoreElementAdapter(getActivity());
            if(savedInstanceState != null && savedInstanceState.containsKey(ARG_ADAPTER)){
                // A saved adapter replaces the one just built, so StoreElementAdapter must be
                // Parcelable. Its restored items keep getItemCount above zero, which skips the
                // locale selection below.
                _storeElementAdapter = savedInstanceState.getParcelable(ARG_ADAPTER);
            }
        }

        // RecyclerView
        RecyclerViewVertical recycler = (RecyclerViewVertical) contentView.findViewById(R.id.store_element_recycler_view);
        recycler.setLayoutManager(_layoutManager);
        // Tells the RecyclerView that adapter changes do not change its own size, so item updates
        // do not force a relayout of the RecyclerView itself.
        recycler.setHasFixedSize(true);
        recycler.setAdapter(_storeElementAdapter);
        _storeElementRecyclerView = recycler;

        // Sticky Decoration
        final StickyHeaderDecoration stickyHeaderDecoration = new StickyHeaderDecoration(_storeElementAdapter);
        // The decoration passes the header views it displays to this container in the layout.
        final StickyHeaderContainer stickyHeaderContainer = (StickyHeaderContainer) contentView.findViewById(R.id.store_element_header_sticky);
        stickyHeaderDecoration.setOnHeaderViewDisplayer(stickyHeaderContainer);
        // Inserted at index 0, ahead of any other item decoration.
        _storeElementRecyclerView.addItemDecoration(stickyHeaderDecoration, 0);

        // Any full data change makes the decoration drop its cached headers, so they are rebuilt
        // from the new items.
        _stickyHeaderObserver = new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                stickyHeaderDecoration.invalidateHeaders();
            }
        };
        _storeElementAdapter.registerAdapterDataObserver(_stickyHeaderObserver);

        // Saved fields are applied here, before the title and locale decisions that follow depend
        // on them.
        initFromInstanceState(savedInstanceState);

        // Restores the saved title right away, before any load result arrives.
        if(_autoChangeActionBarTitleEnable && _storeModelName != null && ((AppCompatActivity) _context).getSupportActionBar() != null)
            ((AppCompatActivity) _context).getSupportActionBar().setTitle(_storeModelName);


        // A locale is chosen only when there is no data yet. The order is: deep link language,
        // then a language list request if the resource flag enables selection, otherwise the
        // device default. onResume still loads with the current locale, so with selection enabled
        // the model can be requested twice: once from onResume and once from the list result.
        if (_storeElementAdapter.getItemCount() == 0) {
            if (!TextUtils.isEmpty(_localeFromDeepLink))
                _currentLocale = new Locale(_localeFromDeepLink);
            else if (getResources().getBoolean(R.bool.afsmt_storemodel_language_selection_enable))
                loadStoreModelAvailableLanguages(_storeModelKey);
            else
                _currentLocale = Locale.getDefault();
        }

        // When a holder is recycled, this finds its adapter position by comparing element ids
        // without regard to case, in a linear scan. The first match wins. It then releases that
        // position's sticky header and clears the element view's children. Every holder must be a
        // StoreElementViewHolder.
        _storeElementRecyclerView.setRecyclerListener(new RecyclerView.RecyclerListener() {
            @Override
            public void onViewRecycled(RecyclerView.ViewHolder holder) {
                StoreElementView sev = ((StoreElementAdapter.StoreElementViewHolder)holder).getStoreElementView();

                // Stays -1 when the recycled element is no longer in the adapter data. In that
                // case the sticky header release is skipped.
                int recycleItemPosition = -1;
                for(int i=0 ; i<_storeElementAdapter.getItemCount() ; i++){
                    if(sev.getStoreElement().getId().equalsIgnoreCase(((StoreElement) _storeElementAdapter.getDataItems().get(i)).getId())){
                        recycleItemPosition = i;
                        break;
                    }
                }

                if(recycleItemPosition >= 0) {
                    stickyHeaderDecoration.recycleStickyWithPosition(_storeElementRecyclerView, recycleItemPosition);
                }

                sev.removeAllViews();
            }
        });


        // On every scroll event the sticky headers are laid out again, and the scroll deltas are
        // passed to the visible elements.
        _storeElementRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                stickyHeaderDecoration.onLayoutHeaders(recyclerView, null);
                animateStoreElementsInRecyclerView(recyclerView, dx, dy);
            }
        });

        return contentView;
    }

    /**
     * Gives each visible StoreElementView the recycler height and the scroll deltas. With nothing
     * laid out, both positions are -1; the loop then visits only -1, where findViewByPosition
     * returns null and the element is skipped.
     */
    private void animateStoreElementsInRecyclerView(RecyclerView recyclerView, int dx, int dy){
        int firstItemVisiblePosition = _layoutManager.findFirstVisibleItemPosition();
        int lastItemVisiblePosition = _layoutManager.findLastVisibleItemPosition();

        for (int i = firstItemVisiblePosition ; i <= lastItemVisiblePosition ; i++) {
            StoreElementView storeElementView = (StoreElementView) _layoutManager.findViewByPosition(i);
            if (storeElementView != null)
                storeElementView.animateStoreElementInRecyclerView(recyclerView.getHeight(), dx, dy);
        }
    }

    /**
     * Load the storemodel
     * @param storeModelKey storemodel Key
     * @param storeModelLocale storemodel locale
     */
    public void loadStoreModel(String storeModelKey, Locale storeModelLocale) {
        // The result reaches the shared listener, which updates the adapter, locale, title and
        // menu.
        _storeModelController.loadStoreModel(storeModelKey, storeModelLocale, _storeModelControllerListener);
    }

    /**
     * Load storemodel available language
     * @param storeModelKey storemodel key
     */
    public void loadStoreModelAvailableLanguages(String storeModelKey) {
        // The variants come back through storeModelListWithKeyLoaded, which chooses one variant
        // and then calls loadStoreModel.
        _storeModelController.loadStoreModelList(storeModelKey, _storeModelControllerListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, including a return from the background, using whatever locale
        // is current at that moment.
        loadStoreModel(_storeModelKey, _currentLocale);
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The item is added at most once, checked by findItem. It requires both the resource flag
        // and the model's switch. If the icon drawable is null, no item is added.
        if (getResources().getBoolean(R.bool.afsmt_storemodel_language_selection_enable) && _hasLocalisationsSwitch && menu.findItem(R.id.actionbar_language_menu_item_id) == null) {
            Drawable languageIcon = getResources().getDrawable(R.drawable.ic_language_white_24dp);
            if (languageIcon != null) {
                //The languageChange icon
                menu.add(0, R.id.actionbar_language_menu_item_id, 65536, R.string.afdpkw_clipping_menu_longclick_create_directory)
                        .setIcon(languageIcon)
                        .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            }
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Shown only when there are at least two languages, since one language leaves nothing to
        // switch to.
        if (getResources().getBoolean(R.bool.afsmt_storemodel_language_selection_enable) && _hasLocalisationsSwitch) {
            MenuItem menuItem = menu.findItem(R.id.actionbar_language_menu_item_id);
            menuItem.setVisible(_availableLanguageList != null && _availableLanguageList.size() > 1);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The popup is anchored to the item's view, looked up in the activity. The click is
        // consumed even when the language list is empty.
        if (item.getItemId() == R.id.actionbar_language_menu_item_id) {
            if (_availableLanguageList != null && !_availableLanguageList.isEmpty()) {
                showLanguageListPopupWindow(((AppCompatActivity)_context).findViewById(R.id.actionbar_language_menu_item_id));
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Receives the store model results from the controller
     */
    StoreModelControllerListener _storeModelControllerListener = new StoreModelControllerListener() {
        // Handles a loaded model. Hidden elements are dropped and the rest go to the adapter, or
        // the empty view is shown. The name, locale and title are updated from the model. A null
        // model clears the languages, and only certain error types show the error view.
        @Override
        public void storeModelLoaded(StoreModel storeModel, ConnectionError connectionError) {
            if(connectionError != null){
                _hasWebServiceAnswered = true;
            }
            else {
                _hasDBAnswered = true;
            }

            if (storeModel != null) {

                // Notified for every non-null model, even one that arrived with a connection
                // error.
                if(_storeModelNameListener != null)
                    _storeModelNameListener.onStoreModelNameGot(_storeModelKey, storeModel.getDisplayName(), connectionError);

                _hasLocalisationsSwitch = storeModel.hasLocalisationsSwitch();
                List<StoreElement> storeElementList = storeModel.getStoreElements();

                // Hidden elements are removed in place from the model's own list before it is
                // handed to the adapter. Null entries are kept.
                if (!(storeElementList == null || storeElementList.isEmpty())) {
                    Iterator<StoreElement> iter = storeElementList.iterator();
                    while (iter.hasNext()) {
                        StoreElement se = iter.next();
                        if (se != null && se.isHidden()) {
                            iter.remove();
                        }
                    }

                    _storeElementAdapter.loadData(storeElementList);
                    hideNoContentView();
                } else {
                    // An empty model shows the no-content view only if the other kind of answer
                    // already arrived. For example, an error-free empty result after an erroring
                    // one shows it, but the first empty answer leaves the screen unchanged. &&
                    // binds tighter than ||.
                    if(connectionError == null && _hasWebServiceAnswered || connectionError != null && _hasDBAnswered)
                        displayNoContentView(connectionError);
                }

                _storeModelName = storeModel.getDisplayName();
                // Built with an empty country, like the language list entries. This lets indexOf
                // in getSelectedPosition match them.
                _currentLocale = new Locale(storeModel.getLocal(), "");
                if(_autoChangeActionBarTitleEnable && ((AppCompatActivity) _context).getSupportActionBar() != null)
                    ((AppCompatActivity) _context).getSupportActionBar().setTitle(_storeModelName);

            } else  {
                Log.v("local", "parsel local _availableLanguageList  ");
                _availableLanguageList.clear();
                // The language list is cleared. The no-content view appears only for
                // NoConnectionError, NoSessionError and BadParameterError; other errors leave the
                // current view as it is.
                if(connectionError != null && (connectionError.getType() == ConnectionError.ConnectionErrorType.NoConnectionError ||
                        connectionError.getType() == ConnectionError.ConnectionErrorType.NoSessionError ||
                        connectionError.getType() == ConnectionError.ConnectionErrorType.BadParameterError)){
                    displayNoContentView(connectionError);
                }
            }

            // Refreshes the menu after every result, so the language item reflects the new switch
            // flag and language list.
            invalidateMenu();
        }

        @Override
        public void storeModelErrorLoaded(ConnectionError connectionError) {
            // Failure path: the name listener gets a null name, the switch is turned off, the
            // languages are cleared and the error view is shown.
            if (_storeModelNameListener != null) {
                _storeModelNameListener.onStoreModelNameGot(_storeModelKey, null, connectionError);
            }

            _hasLocalisationsSwitch = false;
            Log.v("local", "parsel local _availableLanguageList  ");
            _availableLanguageList.clear();
            displayNoContentView(connectionError);

            invalidateMenu();
        }

        @Override
        public void storeModelListWithKeyLoaded(List<StoreModel> storeModelList, ConnectionError connectionError) {

            // A variant whose language equals the current locale's language wins; if several
            // match, the last one wins. Otherwise the first default variant seen before any match
            // is used. For example, current fr with [en(default), fr] picks en, then fr replaces
            // it. Current de with [en, fr(default)] picks fr.
            StoreModel bestStoreModel = null;
            _availableLanguageList.clear();
            for (StoreModel sm : storeModelList) {
                _availableLanguageList.add(new Locale(sm.getLocal(), ""));
                if (_currentLocale.getLanguage().equals(sm.getLocal())) {
                    bestStoreModel = sm;
                } else if (bestStoreModel == null && sm.isDefault()) {
                    bestStoreModel = sm;
                }
            }

            // Sorted by language names in the device's default locale, which is the order shown in
            // the popup.
            Collections.sort(_availableLanguageList, new Comparator<Locale>() {

                @Override
                public int compare(Locale lhs, Locale rhs) {
                    return lhs.getDisplayLanguage().compareTo(rhs.getDisplayLanguage());
                }
            });

            // Turned off until the chosen model loads and sets it again.
            _hasLocalisationsSwitch = false;
            _currentLocale = bestStoreModel != null ? new Locale(bestStoreModel.getLocal(), "") : _currentLocale;
            // Uses the chosen variant's own key when it has one, otherwise the fragment key. With
            // no choice, the locale is unchanged.
            loadStoreModel(bestStoreModel != null && bestStoreModel.getKey() != null ? bestStoreModel.getKey() : _storeModelKey, _currentLocale);
            invalidateMenu();
            // The list is shown again even though it may still be empty until the chosen model
            // arrives.
            hideNoContentView();
        }
    };

    // PRIVATE ==================================================================================================================
    private void displayNoContentView(ConnectionError connectionError) {
        // Skipped once the fragment is detached or being removed.
        if(!this.isDetached() && !this.isRemoving()) {
            if(_storeElementRecyclerView != null)
                _storeElementRecyclerView.setVisibility(View.GONE);

            _listNoContentItemView.setVisibility(View.VISIBLE);
            Pair<ConnectionError.ConnectionErrorType, String> pair;

            // NoSessionError shows the network message, and BadParameterError shows the wrong
            // model id message. Any other error type shows the error's own message. A null error
            // or NoError gives a null type and the empty content text.
            if(connectionError != null && ConnectionError.ConnectionErrorType.NoError != connectionError.getType()){
               if(ConnectionError.ConnectionErrorType.NoSessionError == connectionError.getType()){
                   pair = new Pair<>(connectionError.getType(), getResources().getString(R.string.no_network__please_try_again));
               }
               else if(ConnectionError.ConnectionErrorType.BadParameterError == connectionError.getType()){
                   pair = new Pair<>(connectionError.getType(), getResources().getString(R.string.afsmt_wrong_store_model_id));
               }
               else {
                   pair = new Pair<>(connectionError.getType(), connectionError.getMessage());
               }
            }
            else {
                pair = new Pair<>(null, getResources().getString(R.string.afsmt_empty_store_content));
            }

            _listNoContentItemView.updateView(pair);

            // When automatic titles are on, the title is replaced with the error title.
            if(_autoChangeActionBarTitleEnable && ((AppCompatActivity) _context).getSupportActionBar() != null)
                ((AppCompatActivity) _context).getSupportActionBar().setTitle(getContext().getString(R.string.detail_activity_error_title));
        }
    }

    private void hideNoContentView() {
        // Only the detached state is checked here, so this also runs while the fragment is being
        // removed.
        if(!this.isDetached()) {
            if(_storeElementRecyclerView != null)
                _storeElementRecyclerView.setVisibility(View.VISIBLE);

            _listNoContentItemView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The layout manager state and the adapter are saved only for a non-retained instance. A
        // retained instance keeps both in fields, and onCreateView reuses them.
        super.onSaveInstanceState(outState);
        outState.putString(ARG_STOREMODEL_KEY, _storeModelKey);
        outState.putString(ARG_STOREMODEL_LOCALE, _currentLocale.getLanguage());
        outState.putBoolean(ARG_STOREMODEL_CHANGE_TITLE, _autoChangeActionBarTitleEnable);
        outState.putString(ARG_STOREMODEL_LOCALE, _currentLocale.getLanguage());
        outState.putBoolean(ARG_STOREMODEL_HAS_LANGUAGE_SWITCH, _hasLocalisationsSwitch);
        outState.putStringArrayList(ARG_STOREMODEL_AVAILABLE_LOCALE_LIST, getLocaleList());
        outState.putString(ARG_STOREMODEL_NAME, _storeModelName);
        if(!getRetainInstance()) {
            outState.putParcelable(ARG_LAYOUT_MANAGER, _layoutManager.onSaveInstanceState());
            outState.putParcelable(ARG_ADAPTER, _storeElementAdapter);
        }
    }

    /**
     * The saved key is used only if arguments and XML gave none. The switch flag, name and
     * language list are always overwritten. The locale is overwritten only when the saved value is
     * non-empty, and the title flag only when it is present.
     */
    public void initFromInstanceState(@Nullable Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(ARG_STOREMODEL_KEY) && TextUtils.isEmpty(_storeModelKey)) {
                _storeModelKey = savedInstanceState.getString(ARG_STOREMODEL_KEY);
            }
            _hasLocalisationsSwitch = savedInstanceState.getBoolean(ARG_STOREMODEL_HAS_LANGUAGE_SWITCH);
            _storeModelName = savedInstanceState.getString(ARG_STOREMODEL_NAME, null);
            String locale = savedInstanceState.getString(ARG_STOREMODEL_LOCALE, null);
            if(!TextUtils.isEmpty(locale))
                _currentLocale = new Locale(locale, "");
            parseLocaleList(savedInstanceState.getStringArrayList(ARG_STOREMODEL_AVAILABLE_LOCALE_LIST));
            if (savedInstanceState.containsKey(ARG_STOREMODEL_CHANGE_TITLE)) {
                _autoChangeActionBarTitleEnable = savedInstanceState.getBoolean(ARG_STOREMODEL_CHANGE_TITLE);
            }
        }

    }

    /**
     * Saves only language codes, which is all the list holds, because its locales are built with
     * an empty country.
     */
    private ArrayList<String> getLocaleList(){
        ArrayList<String> result = new ArrayList<>();
        for (Locale current : _availableLanguageList){
            result.add(current.getLanguage());
        }
        return result;
    }

    /**
     * Rebuilds language-only locales and sorts them with the same comparator as the list load, so
     * a restored popup keeps the same order.
     */
    private void parseLocaleList(ArrayList<String> fromString){
        Log.v("parseLocaleList", "parseLocaleList" + fromString.size() + "   /   "+this);
        _availableLanguageList.clear();
        for(String current : fromString){
            _availableLanguageList.add(new Locale(current, ""));
        }

        Collections.sort(_availableLanguageList, new Comparator<Locale>() {

            @Override
            public int compare(Locale lhs, Locale rhs) {
                return lhs.getDisplayLanguage().compareTo(rhs.getDisplayLanguage());
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Unregistered here because the adapter may survive in its field and would otherwise keep
        // a reference to this view's decoration.
        if (_stickyHeaderObserver != null && _storeElementAdapter != null) {
            _storeElementAdapter.unregisterAdapterDataObserver(_stickyHeaderObserver);
            _stickyHeaderObserver = null;
        }

        if (_storeElementRecyclerView != null) {
            // Each visible element whose child is a StoreElementVideoBannerView gets one more
            // animate call with zero deltas before the views go away.
            int firstItemVisiblePosition = _layoutManager.findFirstVisibleItemPosition();
            int lastItemVisiblePosition = _layoutManager.findLastVisibleItemPosition();

            for (int i = firstItemVisiblePosition ; i <= lastItemVisiblePosition ; i++) {
                StoreElementView storeElementView = (StoreElementView) _layoutManager.findViewByPosition(i);

                if(storeElementView != null && storeElementView.getChildView() != null && storeElementView.getChildView() instanceof StoreElementVideoBannerView)
                    storeElementView.animateStoreElementInRecyclerView(_storeElementRecyclerView.getHeight(), 0, 0);
            }

            // The layout manager and adapter are detached so the fields can be reused by the next
            // onCreateView. The field is cleared so later callbacks skip the recycler.
            _storeElementRecyclerView.setLayoutManager(null);
            _storeElementRecyclerView.setAdapter(null);
            _storeElementRecyclerView = null;
        }
    }

    /**
     * Shows the language list in a modal popup. The click index selects a locale from
     * _availableLanguageList, and the same fragment key is loaded with that locale. Choice mode
     * and selection are set after show(), because the popup's list view exists only once it is
     * shown.
     */
    public void showLanguageListPopupWindow(View view) {
        StoreModelLocaleArrayAdapter adapter = new StoreModelLocaleArrayAdapter(_context);
        adapter.setData(_availableLanguageList);

        final ListPopupWindow popup = new ListPopupWindow(_context);
        popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                loadStoreModel(_storeModelKey, _availableLanguageList.get(i));
                popup.dismiss();
            }
        });
        popup.setModal(true);
        popup.setAdapter(adapter);
        popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setAnchorView(view);
        // The width of 150 dp is converted to pixels for the current screen density.
        popup.setWidth(Pixels.convertDipsToPixels(150));
        popup.show();
        popup.getListView().setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        popup.setSelection(getSelectedPosition());
    }

    public int getSelectedPosition() {
        // Returns -1 when the current locale is not in the list. Equality needs both language and
        // country to match, which is why every locale is built with an empty country.
        return _availableLanguageList.indexOf( _currentLocale);
    }

    public String getStoreModelName(){
        // The last loaded or restored display name, or null before either.
        return this._storeModelName;
    }

    public void invalidateMenu() {
        // Does nothing when the activity has no support action bar. It depends on _context, which
        // is only set in onCreateView.
        if(((AppCompatActivity) _context).getSupportActionBar() != null)
            ((AppCompatActivity) _context).getSupportActionBar().invalidateOptionsMenu();
    }

    @Override
    public void onDestroyOptionsMenu() {
        super.onDestroyOptionsMenu();
    }
}
