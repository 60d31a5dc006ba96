/*
 * Loads images with Fresco, and uses a separate path for when the device seems to be offline.
 * setImageUrl checks the network state, which is cached in static fields shared by every instance
 * and read again only when the timer says the entry is stale. When online, it builds a normal
 * controller with an optional low-resolution request. Otherwise setImageUrlOnNoInternet fetches
 * from a background task, subscribes on the UI thread, and either draws the decoded bitmap
 * directly through drawImage or falls back to a controller for the cache URL.
 */
package com.ralvavan.dp.kioskwidgets.view.fresco.draweeview;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.ralvavan.dp.kioskwidgets.utils.CoverManager;
import com.ralvavan.dp.kioskwidgets.view.fresco.FrescoUtil;
import com.ralvavan.utils.SafeHandler;
import com.ralvavan.utils.cache.CacheRequestTimer;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.BaseDataSubscriber;
import com.facebook.datasource.DataSource;
import com.facebook.datasource.DataSubscriber;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.imagepipeline.common.Priority;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.util.concurrent.Executor;

import org.apache.commons.lang.StringUtils;

public class CacheSimpleDraweeView extends CustomSimpleDraweeView {

    /**
     * Key under which the shared timer records the last network check.
     */
    protected static final String NETWORK_KEY_SIMPLE_DRAWEE = "NETWORK_KEY_SIMPLE_DRAWEE";
    /**
     * Shared by all instances: the last active network seen, or null if there was none.
     */
    protected static NetworkInfo networkInfo = null;

    /**
     * Shared freshness timer for the network check, built with a window of 15000.
     */
    public static CacheRequestTimer<String> timer = new CacheRequestTimer<>(15000);

    /**
     * Runs each time the offline path starts, before the fetch.
     */
    private ActionOnNoInternet _actionOnNoInternet;

    /**
     * Attached to every controller this view builds, and called by hand with onFinalImageSet when
     * drawImage sets a bitmap directly.
     */
    protected ControllerListener<ImageInfo> _controllerListener;

    public CacheSimpleDraweeView(Context context, GenericDraweeHierarchy hierarchy) {
        super(context, hierarchy);
    }

    public CacheSimpleDraweeView(Context context) {
        super(context);
    }

    public CacheSimpleDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CacheSimpleDraweeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * @param cacheImageURL     OPTIONAL parameter, low resolution image shown first. Used as a fallback when there is no network.
     * @param requestedImageURL IMPORTANT parameter, image you need to display.
     */
    public void setImageUrl(String cacheImageURL, String requestedImageURL) {

        // Clears any earlier image or placeholder state before the new load.
        getHierarchy().reset();

        // The connectivity service is queried only when the cached check is stale, and the key is
        // stamped again right away.
        if (!timer.isUpToDate(NETWORK_KEY_SIMPLE_DRAWEE)) {
            ConnectivityManager connectivityManager = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            networkInfo = connectivityManager.getActiveNetworkInfo();
            timer.add(NETWORK_KEY_SIMPLE_DRAWEE);
        }

        // Because && binds tighter than ||, an empty requested URL also takes the normal path even
        // when offline.
        if (networkInfo != null && networkInfo.isAvailable() && networkInfo.isConnected() || TextUtils.isEmpty(requestedImageURL)) {

            PipelineDraweeControllerBuilder pipelineDraweeControllerBuilder = Fresco.newDraweeControllerBuilder();

            if (StringUtils.isNotEmpty(cacheImageURL)) {
                pipelineDraweeControllerBuilder.setLowResImageRequest(ImageRequest.fromUri(cacheImageURL));
            }

            pipelineDraweeControllerBuilder.setImageRequest(ImageRequest.fromUri(requestedImageURL));

            // Passing the old controller lets Fresco reuse it rather than build a new one.
            DraweeController loadImageController = pipelineDraweeControllerBuilder.setControllerListener(_controllerListener)
                    .setOldController(getController())
                    .build();
            setController(loadImageController);
        } else {
            setImageUrlOnNoInternet(cacheImageURL, requestedImageURL);
        }
    }

    /**
     * Offline load. If a different non-null cache URL exists, the requested URL is removed from
     * the cover manager and the cache URL is fetched instead; otherwise the requested URL is
     * fetched. Example: cache "a", requested "b" fetches "a"; cache null or equal to requested
     * fetches the requested URL.
     */
    protected void setImageUrlOnNoInternet(String cacheImageURL, String requestedImageURL) {
        final String finalRequestedImageUrl; // needed since we can't modify non-final variable within the below anonymous class.

        if (cacheImageURL != null && !cacheImageURL.equals(requestedImageURL)) {
            CoverManager.getInstance(getContext()).removeImageURL(requestedImageURL);
            finalRequestedImageUrl = cacheImageURL;
        } else {
            finalRequestedImageUrl = requestedImageURL;
        }

        if (_actionOnNoInternet != null) {
            _actionOnNoInternet.action();
        }

        ImagePipeline imagePipeline = Fresco.getImagePipeline();
        // FULL_FETCH as the lowest permitted level allows every level of the pipeline, down to a
        // full fetch.
        final ImageRequest imageRequest =
                ImageRequestBuilder.newBuilderWithSource(Uri.parse(finalRequestedImageUrl))
                        .setRequestPriority(Priority.HIGH)
                        .setLowestPermittedRequestLevel(ImageRequest.RequestLevel.FULL_FETCH)
                        .build();

        String requestedUrl = finalRequestedImageUrl;
        DataSubscriber dataSubscriber = new BaseDataSubscriber<CloseableReference<CloseableImage>>() {
            @Override
            public void onNewResultImpl(
                    DataSource<CloseableReference<CloseableImage>> dataSource) {
                // Intermediate results are ignored; only the final result is drawn.
                if (!dataSource.isFinished()) {
                    return;
                }
                CloseableReference<CloseableImage> imageReference = dataSource.getResult();
                if (imageReference != null) {

                    try {
                        // The clone goes to drawImage, which closes it after drawing, while the
                        // finally block closes this callback's own reference.
                        drawImage(imageReference.clone());
                    } finally {
                        CloseableReference.closeSafely(imageReference);
                    }
                } else {
                    // A finished result with no image falls back to a controller for the cache
                    // URL, posted to the UI thread.
                    requestImageCacheFromNotUiThread(cacheImageURL);
                }
            }

            @Override
            public void onFailureImpl(DataSource dataSource) {
                // If the failed URL was the cache URL itself, it is removed from the cover manager
                // rather than retried.
                if (cacheImageURL.equals(requestedUrl)) {
                    CoverManager.getInstance(getContext()).removeImageURL(cacheImageURL);
                } else {
                    requestImageCacheFromNotUiThread(cacheImageURL);
                }
            }
        };

        try {
            new AsyncTask<Void, Integer, DataSource>() {
                @Override
                protected DataSource doInBackground(Void... voids) {
                    // Starts the pipeline fetch off the UI thread and hands back the data source.
                    return imagePipeline.fetchDecodedImage(imageRequest, null);
                }

                @Override
                protected void onPostExecute(DataSource dataSource) {
                    super.onPostExecute(dataSource);

                    // The subscription is made on the UI thread. The executor runs each callback
                    // on whatever thread delivers it, and any exception falls back to the cache
                    // URL.
                    dataSource.subscribe(dataSubscriber, new Executor() {
                        @Override
                        public void execute(Runnable command) {
                            try {
                                command.run();
                            } catch (Exception e) {
                                // fall back to the cache image on the UI thread
                                requestImageCacheFromNotUiThread(cacheImageURL);
                            }
                        }
                    });
                }

            }.execute();
        } catch (Exception e) {
            // fall back to the cache image when the fetch task could not be started
            requestImageCacheFromUiThread(cacheImageURL);
        }
    }

    /**
     * Builds and sets a controller for the single cache URL; it calls setController, so it has to
     * run on the UI thread.
     */
    private void requestImageCacheFromUiThread(String imageCacheURL) {
        DraweeController loadImageController = Fresco.newDraweeControllerBuilder()
                .setImageRequest(ImageRequest.fromUri(imageCacheURL))
                .setControllerListener(_controllerListener)
                .setOldController(getController())
                .build();
        setController(loadImageController);
    }

    /**
     * Posts the cache fallback to a UI-thread handler so it can be called from pipeline threads.
     */
    private void requestImageCacheFromNotUiThread(final String imageCacheURL) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                requestImageCacheFromUiThread(imageCacheURL);
            }
        };

        Handler uiHandler = SafeHandler.getInstance().createUIHandler();
        uiHandler.post(task);
    }

    /**
     * Takes ownership of the reference: it is closed in onPostExecute whether or not a drawable
     * was made. The bitmap copy is made in the background.
     */
    private void drawImage(final CloseableReference<CloseableImage> imageReference) {
        if (imageReference != null) {
            final Resources resources = getResources();

            AsyncTask asyncTask = new AsyncTask<Void, Integer, Drawable>() {
                @Override
                protected BitmapDrawable doInBackground(Void... voids) {
                    try {
                        return FrescoUtil.createDrawable(resources, imageReference);
                    } catch (RuntimeException e) {
                        // onPostExecute still runs and closes the reference
                        return null;
                    }
                }

                @Override
                protected void onPostExecute(Drawable bitmapDrawable) {
                    super.onPostExecute(bitmapDrawable);

                    try {
                        if (bitmapDrawable == null) {
                            return;
                        }
                        // The controller is cleared so it cannot replace the directly set image
                        // later.
                        getHierarchy().reset();
                        setController(null);
                        // Sets the drawable with progress 1 and immediate true, so it shows at
                        // once as the final image.
                        getHierarchy().setImage(bitmapDrawable, 1, true);
                        if (_controllerListener != null) {
                            // The CloseableImage is passed as the ImageInfo, which it implements,
                            // since no controller delivers it here.
                            _controllerListener.onFinalImageSet(null, imageReference.get(), null);
                        }
                    } finally {
                        CloseableReference.closeSafely(imageReference);
                    }
                }
            };
            asyncTask.execute();
        }
    }

    public void setActionOnNoInternet(ActionOnNoInternet actionOnNoInternet) {
        _actionOnNoInternet = actionOnNoInternet;
    }

    public ControllerListener<ImageInfo> getControllerListener() {
        return _controllerListener;
    }

    public void setControllerListener(ControllerListener<ImageInfo> controllerListener) {
        _controllerListener = controllerListener;
    }
}
