/*
 * Reader screen that shows an opening message, parses the issue package in the background and
 * then, on the main thread, swaps the message for the page view, the quick action buttons and the
 * glasspane overlay. Session data arrives as a serialized map of reader extras that drives
 * annotation synchronisation, quiz statement relaying and the clipping owner; a missing or
 * mistyped entry switches that feature off instead of failing. The QuickActionHandler callbacks
 * and getters rely on objects built in onDocumentParsed, and onDestroy tears down whatever was
 * built and then notifies OnReaderFinish listeners.
 */
package com.ralvavan.dp.reader;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvavan.afdptemplatemodule.annotation.AnnotationsController;
import com.ralvavan.dp.connection.UserData;
import com.ralvavan.dp.connection.annotation.model.AnnotationData;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.reader.annotations.BookmarkController;
import com.ralvavan.dp.reader.clippings.ClippingController;
import com.ralvavan.dp.reader.engine.OnReaderFinish;
import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.engine.search.ZaveIndex;
import com.ralvavan.dp.reader.glasspane.AnnotationBar;
import com.ralvavan.dp.reader.glasspane.Glasspane;
import com.ralvavan.dp.reader.glasspane.SearchBar;
import com.ralvavan.dp.reader.glasspane.SettingsBar;
import com.ralvavan.dp.reader.glasspane.SideToolbarBar;
import com.ralvavan.dp.reader.gui.quickaction.ActionButtonsPresenter;
import com.ralvavan.dp.reader.layoutelements.AveActionListener;
import com.ralvavan.dp.reader.layoutelements.quizz.LEQuizz;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.annotations.AnnotationSynchronizationService;
import com.ralvavan.dp.reader.model.annotations.SynchronizationServiceFactory;
import com.ralvavan.dp.reader.model.annotations.settings.AnnotationsSettings;
import com.ralvavan.dp.reader.model.locations.PagePositionLocation;
import com.ralvavan.dp.reader.parser.AVEDocumentController;
import com.ralvavan.dp.reader.persistance.ReaderPersistance;
import com.ralvavan.events.DispatchEvent;
import com.ralvavan.events.DispatchListenersManager;
import com.ralvavan.utils.connection.ConnectivityListener;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Opens a downloaded issue: parses the package found at {@link #EXTRA_ZAVE_PATH}, shows its pages
 * with the glasspane over them (annotations, search, settings, side toolbar) and the quick action
 * buttons (bookmark, note, cut-out) below them. Extras: {@link #EXTRA_ZAVE_PATH} (required),
 * {@link #EXTRA_ISSUE_ID}, {@link #EXTRA_SOURCE_ID}, {@link #EXTRA_UNIQUE_ID}, and
 * {@link #EXTRA_READER_EXTRAS}, a HashMap with the issue manager's reader extras
 * (READER_EXTRA_ISSUE_DATA: the Issue, READER_EXTRA_USER_DATA: UserData,
 * READER_EXTRA_ANNOTATION_DATA: AnnotationData, READER_EXTRA_EDUCATION_DATA: Map of the
 * EDUCATION_DATAMAP_* connection and actor values).
 */
public class ReaderActivity extends Activity implements ActionButtonsPresenter.QuickActionHandler {

    private static final String TAG = "ReaderActivity";

    public static final String EXTRA_ZAVE_PATH = "com.ralvavan.dp.reader.EXTRA_ZAVE_PATH";
    public static final String EXTRA_ISSUE_ID = "com.ralvavan.dp.reader.EXTRA_ISSUE_ID";
    public static final String EXTRA_SOURCE_ID = "com.ralvavan.dp.reader.EXTRA_SOURCE_ID";
    public static final String EXTRA_UNIQUE_ID = "com.ralvavan.dp.reader.EXTRA_UNIQUE_ID";
    public static final String EXTRA_READER_EXTRAS = "com.ralvavan.dp.reader.EXTRA_READER_EXTRAS";

    /**
     * Keys of the issue manager's reader extras (IssueManagerImpl.READER_EXTRA_*).
     */
    static final String READER_EXTRA_ISSUE_DATA = "READER_EXTRA_ISSUE_DATA";
    static final String READER_EXTRA_USER_DATA = "READER_EXTRA_USER_DATA";
    static final String READER_EXTRA_ANNOTATION_DATA = "READER_EXTRA_ANNOTATION_DATA";
    static final String READER_EXTRA_EDUCATION_DATA = "READER_EXTRA_EDUCATION_DATA";

    /**
     * The TinCan library module relaying quiz statements (loaded by name: the module is optional).
     */
    static final String TINCAN_CONTROLLER_CLASS = "com.ralvavan.library.tincan.WebServerRequestController";

    private FrameLayout _root;
    private TextView _message;
    private AVEDocument _document;
    private ReaderView _readerView;
    private Glasspane _glasspane;
    private ActionButtonsPresenter _actionButtons;
    private BookmarkController _bookmarkController;
    private ClippingController _clippingController;
    /**
     * Empty by default, so lookups return null instead of throwing when the intent carries no
     * extras map.
     */
    private Map<String, Object> _readerExtras = new HashMap<>();
    /**
     * Created through reflection on the first submitted quiz and kept for later ones.
     */
    private Object _tincanController;
    /**
     * Set at the start of onDestroy; a parse result posted after that is dropped.
     */
    private boolean _destroyed;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ReaderPersistance.init(this);
        _root = new FrameLayout(this);
        _message = new TextView(this);
        _message.setGravity(Gravity.CENTER);
        _message.setText(R.string.afdpreader_opening);
        // The message fills the screen until parsing ends, when it is either removed or replaced
        // by the failure text.
        _root.addView(_message, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(_root);

        Object extras = getIntent().getSerializableExtra(EXTRA_READER_EXTRAS);
        // Any other type, or no extra at all, keeps the empty map.
        if (extras instanceof Map) {
            _readerExtras = (Map<String, Object>) extras;
        }
        String zavePath = getIntent().getStringExtra(EXTRA_ZAVE_PATH);
        // Without a package path nothing is parsed, and the failure text stays on screen.
        if (zavePath == null) {
            _message.setText(R.string.afdpreader_open_failed);
            return;
        }
        final Handler main = new Handler(Looper.getMainLooper());
        AVEDocumentController controller = new AVEDocumentController(this, zavePath);
        controller.setOnDocumentParsedListener(new AVEDocumentController.OnAVEDocumentParsedListener() {
            @Override
            public void onAVEDocumentParsed(final boolean success, final AVEDocument document) {
                // The parse listener may be called off the main thread, so the result is posted
                // there before any view is touched.
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!_destroyed) {
                            // A failed parse is passed on as null, which makes onDocumentParsed
                            // show the failure text.
                            onDocumentParsed(success ? document : null);
                        }
                    }
                });
            }
        });
        controller.parseDocumentAsync();
    }

    private void onDocumentParsed(AVEDocument document) {
        if (document == null) {
            _message.setText(R.string.afdpreader_open_failed);
            return;
        }
        _document = document;
        String issueId = getIntent().getStringExtra(EXTRA_ISSUE_ID);
        // The intent's issue id wins; the document's own id is only a fallback.
        if (issueId == null) {
            issueId = document.getIssueId();
        }
        setTitle(document.getTitle());
        _root.removeView(_message);

        // A mistyped or missing entry is treated as no user: quizzes get a null persistence key
        // and synchronisation is skipped.
        UserData user = _readerExtras.get(READER_EXTRA_USER_DATA) instanceof UserData ? (UserData) _readerExtras.get(READER_EXTRA_USER_DATA) : null;
        LEQuizz.setUserPersistanceKey(user != null ? user.getUserId() : null);
        // Must follow the assignment of _document, which setUpSynchronization reads.
        setUpSynchronization(user);

        // the page ends above the quick action buttons: none of it lies under them
        LinearLayout pageAndActions = new LinearLayout(this);
        pageAndActions.setOrientation(LinearLayout.VERTICAL);
        pageAndActions.setGravity(Gravity.END);
        _root.addView(pageAndActions, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        _readerView = new ReaderView(this, document);
        // Height 0 with weight 1 gives the page all the height left after the buttons are
        // measured.
        pageAndActions.addView(_readerView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        _bookmarkController = new BookmarkController(this, document.getAnnotationsManager(), _readerView);
        Object issue = _readerExtras.get(READER_EXTRA_ISSUE_DATA);
        // The clipping owner id comes from the Issue extra when one is present, and is null
        // otherwise.
        _clippingController = new ClippingController(this, issueId, issue instanceof Issue ? ((Issue) issue).getTitleBundleId() : null);

        _actionButtons = new ActionButtonsPresenter(this, this);
        // Gravity END on the column puts the wrap-content buttons at the trailing edge.
        pageAndActions.addView(_actionButtons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        _glasspane = new Glasspane(this);
        List<Glasspane.GlasspaneBar> bars = new ArrayList<>();
        List<String> labels = new ArrayList<>();
        bars.add(new AnnotationBar(_glasspane));
        labels.add(getString(R.string.afdpreader_glasspane_annotations));
        bars.add(new SearchBar(_glasspane));
        labels.add(getString(R.string.afdpreader_glasspane_search));
        bars.add(new SettingsBar(_glasspane));
        labels.add(getString(R.string.afdpreader_glasspane_settings));
        // The side toolbar bar is added only when the description holds exactly one layout
        // element; labels are added alongside bars, so the two lists stay index-aligned.
        if (document.getSideToolbarDescription() != null && document.getSideToolbarDescription()._layoutElements.size() == 1) {
            bars.add(new SideToolbarBar(_glasspane));
            labels.add(getString(R.string.afdpreader_glasspane_side_toolbar));
        }
        _glasspane.setUp(issueId, document, _readerView, bars, labels);
        // Added after the page column, the glasspane is drawn on top of it.
        _root.addView(_glasspane.getLayout(), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        _readerView.setOnReaderViewListener(new ReaderView.OnReaderViewListener() {
            @Override
            public void onPageChanged(PagePositionLocation location) {
            }

            @Override
            public void onTap() {
                // Each tap on the page toggles the glasspane between shown and hidden.
                _glasspane.setFadedIn(!_glasspane.isFadedIn());
            }
        });
        _readerView.setExternalActionListener(new AveActionListener() {
            @Override
            public void onAveAction(String action, Map<String, Object> data) {
                // Only quiz submissions are handled; every other action is ignored.
                if (ACTION_QUIZ_SUBMIT.equals(action)) {
                    sendEducationStatements(data);
                }
            }
        });
        // The reader always opens at location 0,0,0; no saved position is restored here.
        _readerView.goToLocation(new PagePositionLocation(0, 0, 0), false);
        // Annotations are loaded last, after the synchronisation service has been set and the
        // views that display them exist.
        document.getAnnotationsManager().load();
    }

    /**
     * Distant synchronisation of the annotations, when the session gave its settings and a user.
     */
    private void setUpSynchronization(UserData user) {
        Object data = _readerExtras.get(READER_EXTRA_ANNOTATION_DATA);
        // Both a typed AnnotationData and a user are needed; if either is missing, the manager
        // gets no synchronisation service.
        if (!(data instanceof AnnotationData) || user == null) {
            return;
        }
        // The factory is looked up by the concrete class of the annotation data; a class with no
        // factory disables synchronisation.
        Class<? extends SynchronizationServiceFactory> factory = AnnotationsController.getSynchronizationServiceFactory(((AnnotationData) data).getClass());
        if (factory == null) {
            return;
        }
        AnnotationsSettings settings = new AnnotationsSettings();
        settings.setSynchServiceClassName(factory.getName());
        settings.setDistantSettings(((AnnotationData) data).getMetaData());
        _document.getAnnotationsManager().setSynchronizationService(new AnnotationSynchronizationService(this, settings), user.getMD5LinkedLogin());
    }

    /**
     * Hands each statement of a submitted quiz, completed with the session's education values
     * (learning record store and actor), to the TinCan relay.
     */
    @SuppressWarnings("unchecked")
    private void sendEducationStatements(Map<String, Object> data) {
        Object education = _readerExtras.get(READER_EXTRA_EDUCATION_DATA);
        // Nothing is sent without the education map and a statements list under the quiz key.
        if (!(education instanceof Map) || data == null || !(data.get(LEQuizz.KEY_STATEMENTS) instanceof List)) {
            return;
        }
        try {
            if (_tincanController == null) {
                // The module is looked up by name and built with this activity as its context; if
                // it is absent, the exception is logged below.
                _tincanController = Class.forName(TINCAN_CONTROLLER_CLASS).getConstructor(android.content.Context.class).newInstance(this);
            }
            Method send = _tincanController.getClass().getMethod("onRequestReceived", Map.class);
            for (Map<String, Object> statement : (List<Map<String, Object>>) data.get(LEQuizz.KEY_STATEMENTS)) {
                // Each statement gets a fresh copy of the education values, and its own keys
                // override education keys of the same name.
                Map<String, Object> map = new HashMap<>((Map<String, Object>) education);
                map.putAll(statement);
                send.invoke(_tincanController, map);
            }
        } catch (Exception e) {
            // Any failure, such as a missing module or a throwing relay, stops the loop, so the
            // statements after it are not sent.
            Log.w(TAG, "quiz statements not sent", e);
        }
    }

    /**
     * These getters return null until the document has been parsed.
     */
    public BookmarkController getBookmarkController() {
        return _bookmarkController;
    }

    public Glasspane getGlasspane() {
        return _glasspane;
    }

    public AVEDocument getDocument() {
        return _document;
    }

    @Override
    public void onBookmarkRequested() {
        // Action buttons exist only after parsing, so the controllers these handlers use are set;
        // the toast shows only when addBookmark returns something.
        if (_bookmarkController.addBookmark() != null) {
            Toast.makeText(this, R.string.afdpreader_bookmark_added, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onNoteRequested() {
        _bookmarkController.addNote();
    }

    @Override
    public void onClipRequested() {
        PagePositionLocation location = _readerView.getCurrentLocation();
        // With no current location, nothing is clipped and no toast shows.
        if (location == null) {
            return;
        }
        try {
            // The page capture is saved with the document title; a write error is logged and the
            // success toast is skipped.
            _clippingController.clip(location, _readerView.capturePage(), null, _document.getTitle());
            Toast.makeText(this, R.string.afdpreader_clipping_saved, Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            Log.w(TAG, "clipping not saved", e);
        }
    }

    @Override
    protected void onDestroy() {
        // Flagged first, so a parse result still queued on the main thread is ignored.
        _destroyed = true;
        // These objects may not exist if parsing failed or never finished, hence the null checks.
        if (_glasspane != null) {
            _glasspane.cleanUp();
        }
        if (_readerView != null) {
            _readerView.destroy();
        }
        if (_actionButtons != null) {
            _actionButtons.cleanUp();
        }
        // The search index is released whether or not a document was opened.
        ZaveIndex.release();
        // The relay is unregistered from connectivity changes only if it is such a listener.
        if (_tincanController instanceof ConnectivityListener.OnConnectivityChangedListener) {
            ConnectivityListener.removeOnConnectivityChangedListener((ConnectivityListener.OnConnectivityChangedListener) _tincanController);
        }
        // OnReaderFinish listeners registered with the dispatch manager are told the reader has
        // closed before the activity finishes being destroyed.
        DispatchListenersManager.getInstance().perform(new DispatchEvent<OnReaderFinish>(OnReaderFinish.class) {
            @Override
            public void dispatch(OnReaderFinish listener) {
                listener.onReaderFinish();
            }
        });
        super.onDestroy();
    }
}
