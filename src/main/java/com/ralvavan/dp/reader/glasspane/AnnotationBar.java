/*
 * Glasspane bar that shows a document's annotations and notes in one list and its bookmarks in a
 * second list. initView creates the view and an AnnotationBarImpl once, and bindView then wires
 * adapters, delete handling, sorting and reload triggers. Both lists reload in background tasks
 * when the annotations manager reports it has loaded or when the sliding view is shown, while
 * single modifications patch a list in place and resort it. Fading out detaches the adapters and
 * fading in reattaches them; cleanUp removes the dispatch listener registered in bindView.
 */
package com.ralvavan.dp.reader.glasspane;

import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.ralvavan.dp.reader.ReaderActivity;
import com.ralvavan.dp.reader.annotations.AnnotationItemView;
import com.ralvavan.dp.reader.annotations.BookmarkItemView;
import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.gui.quickaction.ActionButtonsPresenter;
import com.ralvavan.dp.reader.layoutelements.pdf.annotation.AnnotationItem;
import com.ralvavan.dp.reader.layoutelements.pdf.annotation.AnnotationItemAdapter;
import com.ralvavan.dp.reader.layoutelements.pdf.annotation.AnnotationItemFactory;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.annotations.AnnotationTypeEnum;
import com.ralvavan.dp.reader.model.annotations.AnnotationsManager;
import com.ralvavan.dp.reader.model.annotations.IAnnotation;
import com.ralvavan.dp.reader.model.locations.PagePositionLocation;
import com.ralvavan.dp.reader.model.locations.ReaderLocation;
import com.ralvavan.dp.reader.persistance.ReaderPersistance;
import com.ralvavan.events.DispatchEvent;
import com.ralvavan.events.DispatchListenersManager;
import com.ralvavan.framework.utils.view.AQViewUtils;
import com.ralvavan.framework.utils.widgets.sliding.SlidingView;
import com.ralvavan.utils.adapter.AFGenAdapter;
import com.ralvavan.utils.widgets.SwipeDismissListViewTouchListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AnnotationBar extends Glasspane.GlasspaneBar {

    private AnnotationView _annotationView;
    private AnnotationBarImpl _impl;

    /**
     * Actions the annotation view can trigger: open a chosen annotation, filter the list, toggle
     * the quick action buttons and synchronize.
     */
    public interface AnnotationBarImplementation {

        void process(IAnnotation result);

        void search(String search);

        void displayQuickActionButtons(boolean display);

        boolean isQuickActionButtonsActivated();

        void synchronize();
    }

    /**
     * Supplies the one abstract step, navigation, by moving the reader view to the chosen
     * location; the vibrant and accent colors are read from the glasspane once, when the impl is
     * built.
     */
    private AnnotationBarImpl buildImpl(Context context, String issueID, AVEDocument doc, final ReaderView readerView) {
        return new AnnotationBarImpl(context, doc, getGlasspane().getContentVibrantColor(), getGlasspane().getContentAccentColor()) {

            @Override
            public void onGoToLocation(ReaderLocation loc) {
                // Change the page
                readerView.goToLocation(loc, true);

            }
        };
    }

    /**
     * Holds the list data and adapters behind the annotation view. bindView must run before pause,
     * search or the load tasks, because those use _annotationView and the adapters that bindView
     * creates.
     */
    public abstract static class AnnotationBarImpl implements AnnotationBarImplementation {
        protected Context _context;
        protected AVEDocument _doc;
        protected AnnotationView _annotationView;
        protected int _vibrantColor;
        protected int _accentColor;

        /**
         * Backing list that bindView hands to _adapter; it is changed in place by the load task
         * and by onAnnotationUpdated, and each change is followed by notifyDataSetChanged.
         */
        protected List<AnnotationItem> _annotationsAndNotesItem = new ArrayList<>();
        protected AnnotationItemAdapter _adapter;

        /**
         * Backing list for _bookmarksAdapter, kept separate from notes and highlights so each list
         * view shows only its own kind.
         */
        protected List<AnnotationItem> _bookmarksItem = new ArrayList<>();
        protected AFGenAdapter<AnnotationItem> _bookmarksAdapter;
        /**
         * Kept so cleanUp can unregister the same instance that bindView registered.
         */
        protected BookmarkItemView.OnAnnotationOperationRequest _deleteRequestListener;

        public AnnotationBarImpl(Context ctx, AVEDocument doc, @ColorInt int vibrantColor, @ColorInt int accentColor) {
            _context = ctx;
            _doc = doc;
            _vibrantColor = vibrantColor;
            _accentColor = accentColor;
        }

        public abstract void onGoToLocation(ReaderLocation loc);

        /**
         * Requires bindView to have run, since _annotationView is dereferenced without a check.
         */
        void pause() {
            _annotationView._listView.setAdapter(null);
            _annotationView._bookmarksListView.setAdapter(null);
        }

        void resume() {
            // _adapter stays null until bindView, so resume before binding does nothing; once it
            // is set, both adapters are reattached together.
            if (_adapter != null) {
                _annotationView._listView.setAdapter(_adapter);
                _annotationView._bookmarksListView.setAdapter(_bookmarksAdapter);
            }
        }

        /**
         * Rebuilds both lists from the annotations manager in two independent background tasks, so
         * either list may update first. Each task converts annotations to items off the main
         * thread and replaces the list contents in onPostExecute.
         */
        private void loadAnnotationsAndBookmarks() {

            AsyncTask<Object, Object, List<AnnotationItem>> taskAnnoAndNotes = new AsyncTask<Object, Object, List<AnnotationItem>>() {

                @Override
                protected List<AnnotationItem> doInBackground(Object... params) {
                    List<IAnnotation> annotationsAndNotes = _doc.getAnnotationsManager().getAnnotationsAndNotes();
                    List<AnnotationItem> annotations = new ArrayList<>();

                    for (IAnnotation annotation : annotationsAndNotes) {
                        AnnotationItem item = AnnotationItemFactory.create(_context, _doc, annotation);
                        // Annotations that the factory cannot turn into an item are dropped from
                        // the list.
                        if (item != null) {
                            annotations.add(item);
                        }
                    }

                    return annotations;
                }

                @Override
                protected void onPostExecute(List<AnnotationItem> annotationItems) {
                    super.onPostExecute(annotationItems);
                    // A null result leaves the current list and adapter untouched rather than
                    // clearing them.
                    if (annotationItems != null) {
                        // Contents are replaced inside the same list object that bindView passed
                        // to the adapter, then the adapter is told to redraw.
                        _annotationsAndNotesItem.clear();
                        _annotationsAndNotesItem.addAll(annotationItems);
                        _adapter.notifyDataSetChanged();
                    }
                }
            };

            taskAnnoAndNotes.execute();

            // Same conversion for bookmarks. Neither task sorts its result, so after a reload both
            // lists keep the manager's order until onAnnotationUpdated sorts them.
            AsyncTask<Object, Object, List<AnnotationItem>> taskBookmarks = new AsyncTask<Object, Object, List<AnnotationItem>>() {

                @Override
                protected List<AnnotationItem> doInBackground(Object... params) {
                    List<IAnnotation> annotationsAndNotes = _doc.getAnnotationsManager().getBookmarks();
                    List<AnnotationItem> annotations = new ArrayList<>();

                    for (IAnnotation annotation : annotationsAndNotes) {
                        AnnotationItem item = AnnotationItemFactory.create(_context, _doc, annotation);
                        if (item != null) {
                            annotations.add(item);
                        }
                    }

                    return annotations;
                }

                @Override
                protected void onPostExecute(List<AnnotationItem> annotationItems) {
                    super.onPostExecute(annotationItems);
                    if (annotationItems != null) {
                        _bookmarksItem.clear();
                        _bookmarksItem.addAll(annotationItems);
                        _bookmarksAdapter.notifyDataSetChanged();
                    }
                }
            };

            taskBookmarks.execute();
        }

        /**
         * Wires the view: creates both adapters over the backing lists, then registers the
         * bookmark delete listener, the modification listener, swipe-to-delete and the reload that
         * runs when the panel is shown.
         */
        public void bindView(AnnotationView annotationView) {
            _annotationView = annotationView;

            _adapter = new AnnotationItemAdapter(_context, _annotationsAndNotesItem, AnnotationItemView.class) {

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    // Every row, recycled or new, gets the bar's colors on each getView call.
                    View result = super.getView(position, convertView, parent);

                    ((AnnotationItemView) result).setColors(_vibrantColor, _accentColor);

                    return result;
                }
            };

            _bookmarksAdapter = new AFGenAdapter<AnnotationItem>(_context, _bookmarksItem, BookmarkItemView.class) {

                // Applies the same coloring to bookmark rows.
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View result = super.getView(position, convertView, parent);
                    ((BookmarkItemView) result).setColors(_vibrantColor, _accentColor);
                    return result;
                }
            };


            _annotationView._listView.setAdapter(_adapter);

            _annotationView._bookmarksListView.setAdapter(_bookmarksAdapter);


            // Bookmark delete requests are forwarded to the annotations manager. The list itself
            // is updated later through onAnnotationUpdated. The bar's cleanUp removes the listener.
            DispatchListenersManager.getInstance().addListener(BookmarkItemView.OnAnnotationOperationRequest.class, _deleteRequestListener = new BookmarkItemView.OnAnnotationOperationRequest() {

                @Override
                public void onDeleteAnnotation(IAnnotation annotation) {
                    _doc.getAnnotationsManager().delete(annotation);
                }
            });

            // Orders items by section, then spread, then page, with page order reversed in
            // right-to-left mode. Items located by PagePositionLocation come before all others,
            // which compare as 0 among themselves and, because Collections.sort is stable, keep
            // their relative order.
            final Comparator<AnnotationItem> annotationItemComparator = new Comparator<AnnotationItem>() {


                @Override
                public int compare(AnnotationItem lhs, AnnotationItem rhs) {
                    int res = 0;
                    boolean lhsPage = lhs.getAnnotation() != null && lhs.getAnnotation().getLocation() instanceof PagePositionLocation;
                    boolean rhsPage = rhs.getAnnotation() != null && rhs.getAnnotation().getLocation() instanceof PagePositionLocation;

                    // An item whose annotation is null counts as not page-located and sorts after
                    // page-located items.
                    if (lhsPage != rhsPage) {
                        res = lhsPage ? -1 : 1;
                    } else if (lhsPage) {
                        PagePositionLocation lhsLocation = (PagePositionLocation) lhs.getAnnotation().getLocation();
                        PagePositionLocation rhsLocation = (PagePositionLocation) rhs.getAnnotation().getLocation();

                        // Example: section 1, spread 2, page 3 against section 1, spread 2, page 5
                        // gives 3 - 5 = -2, so the first sorts earlier; in right-to-left mode the
                        // result becomes 2 and the order flips.
                        res = lhsLocation.getNumSection() - rhsLocation.getNumSection();
                        if (res == 0) {
                            res = lhsLocation.getNumSpread() - rhsLocation.getNumSpread();
                        }
                        if (res == 0) {
                            res = lhsLocation.getNumPage() - rhsLocation.getNumPage();
                            if (_doc.isRightToLeftMode()) {
                                res *= -1;
                            }
                        }
                    }

                    return res;
                }
            };

            // onLoaded triggers a full reload of both lists; onAnnotationUpdated patches one list
            // and resorts it.
            _doc.getAnnotationsManager().addModificationListener(new AnnotationsManager.AnnotationsModificationListener() {
                @Override
                public void onLoaded() {
                    loadAnnotationsAndBookmarks();
                }

                @Override
                public void onAnnotationUpdated(final IAnnotation annotation, AnnotationsManager.ModificationType modificationType) {
                    // A fresh item is built for the annotation, so remove relies on AnnotationItem
                    // equality to find the entry already in the list.
                    AnnotationItem item = AnnotationItemFactory.create(_context, _doc, annotation);

                    // Every type other than bookmark goes to the notes and highlights list.
                    if (annotation.getType() != AnnotationTypeEnum.BOOKMARK){
                        if (modificationType == AnnotationsManager.ModificationType.Deleted) {
                            _annotationsAndNotesItem.remove(item);
                        } else if (modificationType == AnnotationsManager.ModificationType.New) {
                            _annotationsAndNotesItem.add(item);
                        } else if (modificationType == AnnotationsManager.ModificationType.Updated) {
                            // An update is a remove followed by an add, so the new item takes the
                            // old one's place once the sort below runs.
                            _annotationsAndNotesItem.remove(item);
                            _annotationsAndNotesItem.add(item);
                        }
                        Collections.sort(_annotationsAndNotesItem, annotationItemComparator);
                        _adapter.notifyDataSetChanged();
                    } else {
                        // Bookmarks react only to Deleted and New; any other modification just
                        // resorts the list.
                        if (modificationType == AnnotationsManager.ModificationType.Deleted) {
                            _bookmarksItem.remove(item);
                        } else if (modificationType == AnnotationsManager.ModificationType.New) {
                            _bookmarksItem.add(item);
                        }
                        Collections.sort(_bookmarksItem, annotationItemComparator);
                        _bookmarksAdapter.notifyDataSetChanged();
                    }

                }
            });
            // A swipe deletes the annotation through the manager instead of editing the list here;
            // the row is removed when the manager reports Deleted to the modification listener.
            _annotationView._listView.setOnTouchListener(new SwipeDismissListViewTouchListener(_annotationView._listView, new SwipeDismissListViewTouchListener.DismissCallbacks() {

                @Override
                public boolean canDismiss(int position) {
                    // Every row may be swiped away.
                    return true;
                }

                @Override
                public void onDismiss(ListView listView, int[] reverseSortedPositions) {
                    // Uses the first entry of reverseSortedPositions, which is the highest
                    // dismissed position.
                    AnnotationItem item = _adapter.getItem(reverseSortedPositions[0]);
                    _doc.getAnnotationsManager().delete(item.getAnnotation());
                    _adapter.notifyDataSetChanged();
                }
            }));

            // Each time the panel is shown both lists reload, so they match the manager's current
            // state.
            _annotationView.addStateChangedListener(new SlidingView.Listener() {
                @Override
                public void onSlidingViewStateChanged(boolean shown) {
                    if (shown) {
                        loadAnnotationsAndBookmarks();
                    }
                }
            });
        }

        @Override
        public void search(String search) {
            // Filters only the notes and highlights adapter; the bookmark list is not filtered.
            _adapter.getFilter().filter(search);
        }

        @Override
        public void displayQuickActionButtons(final boolean display) {
            // Saves the choice and notifies the quick action presenter from inside the dispatched
            // event.
            DispatchListenersManager.getInstance().perform(new DispatchEvent<ActionButtonsPresenter.OnQuickActionActivatedResquest>(ActionButtonsPresenter.OnQuickActionActivatedResquest.class) {

                @Override
                public void dispatch(ActionButtonsPresenter.OnQuickActionActivatedResquest listener) {
                    ReaderPersistance.getInstance().setQuickActionButton(display);
                    listener.onQuickActionActivated(display);
                }
            });
        }

        @Override
        public boolean isQuickActionButtonsActivated() {
            // Reads the stored quick action setting on each call instead of caching it.
            return ReaderPersistance.getInstance().isQuickActionButtonActivated();
        }

        @Override
        public void process(IAnnotation result) {
            // A null result is ignored. Otherwise the reader moves to its location, and an
            // annotation that is not a bookmark is also opened for editing, which requires
            // _context to be a ReaderActivity.
            if (result != null) {
                onGoToLocation(result.getLocation());

                if (!result.getType().equals(AnnotationTypeEnum.BOOKMARK)) {
                    // Annotation selected ? edit
                    ((ReaderActivity) _context).getBookmarkController().editAnnotation(result);
                }
            }
        }

        @Override
        public void synchronize() {
            _doc.getAnnotationsManager().synchronize();
        }
    }

    // region " Constructor "
    public AnnotationBar(Glasspane parent) {
        super(parent, 6, 0);
    }
    // endregion

    @NonNull
    @Override
    public View initView(@NonNull Context context, String issueID, @NonNull AVEDocument doc, @NonNull ReaderView readerView) {

        // The view and impl are created only on the first call; later calls return the same view
        // without using their doc or readerView.
        if (_annotationView == null) {

            _impl = buildImpl(context, issueID, doc, readerView);

            _annotationView = new AnnotationView(context, _impl);
            _annotationView.setLayoutParams(new GlasspaneLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    GlasspaneLayout.LayoutParams.Position.CONTENT));

            AQViewUtils.setBackgroundDrawable(_annotationView.getContentView(), getGlasspane().getContentPanelBackground());

            // bindView runs after the view exists because it attaches adapters and listeners to
            // the view's two list views.
            _impl.bindView(_annotationView);
            _annotationView.setColors(getGlasspane().getContentVibrantColor(), getGlasspane().getContentAccentColor());
            _annotationView.setContentViewMinimumWidth(getGlasspane().getMinSlidingPanelSize());

        }

        return _annotationView;
    }

    @NonNull
    @Override
    public View getView() {
        return _annotationView;
    }

    @Override
    public void onFadeOut(boolean animated) {
        // Closes the panel and detaches the adapters; nothing happens if initView never ran.
        if (_annotationView != null) {
            _annotationView.setState(false);

            _impl.pause();
        }
    }

    @Override
    public void onFadeIn(boolean animated) {
        if (_annotationView != null) {
            // Reattaches the adapters that onFadeOut removed.
            _impl.resume();
        }
    }


    @Override
    public void cleanUp() {
        // Unregisters the dispatch listener that bindView stored in _deleteRequestListener;
        // skipped if initView never ran.
        if (_impl != null) {
            DispatchListenersManager.getInstance().removeListener(BookmarkItemView.OnAnnotationOperationRequest.class, _impl._deleteRequestListener);
        }
    }

    @Override
    public void setFeatureState(boolean show, boolean animated, Object obj) {
        super.setFeatureState(show, animated, obj);
        // Requires initView to have run, since _annotationView is used without a null check.
        _annotationView.setState(show, animated);
    }

    @Override
    public boolean getBarState() {
        // Reports whether the annotation view is currently shown; like setFeatureState, this
        // requires initView to have run first.
        return _annotationView.isShown();
    }
}
