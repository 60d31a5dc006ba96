/*
 * Loads images through Fresco, choosing between a requested and a cached URL and optionally
 * running every image through a caller-supplied post-processing step. init supplies the step's
 * name and action, and only loads started afterwards get the step; each load builds a fresh
 * controller whose main request, and low-resolution request if any, carry their own
 * ActionPostprocessor. Connectivity is read through the parent's timer and shared network info, so
 * loads within the timer's window reuse the last reading.
 */
package com.ralvavan.dp.kioskwidgets.view.fresco.draweeview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.facebook.common.references.CloseableReference;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.imagepipeline.bitmaps.PlatformBitmapFactory;
import com.facebook.imagepipeline.request.BasePostprocessor;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

/**
 * A CacheSimpleDraweeView whose images go through a named post-processing step (a blur for
 * example) before display. Its two-URL setter takes the requested URL first and the cached one
 * second; offline, the cached URL is loaded when there is one.
 */
public class PostProcessorCacheDraweeView extends CacheSimpleDraweeView {

    /**
     * The post-processing step: process makes the bitmap shown (null keeps a copy of the source),
     * postProcess is told the source and the result, postProcessBeforeDisplay may give a bitmap to
     * show instead (null keeps the result).
     */
    public interface PostProcessorAction {
        CloseableReference<Bitmap> process(Bitmap sourceBitmap, PlatformBitmapFactory bitmapFactory);

        void postProcess(Bitmap sourceBitmap, @Nullable Bitmap postProcessedBitmap);

        Bitmap postProcessBeforeDisplay(Bitmap bitmap);
    }

    /**
     * Name the postprocessor reports; null falls back to the base class's default name.
     */
    private String _postprocessorName;
    private PostProcessorAction _postProcessorAction;
    /**
     * The requested URL of the last call, even when the cached one was loaded or the load was
     * skipped as empty.
     */
    private String _url;

    public PostProcessorCacheDraweeView(Context context, GenericDraweeHierarchy hierarchy) {
        super(context, hierarchy);
    }

    public PostProcessorCacheDraweeView(Context context) {
        super(context);
    }

    public PostProcessorCacheDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PostProcessorCacheDraweeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Images already requested keep the processing they were started with.
     */
    public void init(String postprocessorName, PostProcessorAction postProcessorAction) {
        _postprocessorName = postprocessorName;
        _postProcessorAction = postProcessorAction;
    }

    public void setImageUrl(String url) {
        setImageUrl(url, null);
    }

    /**
     * @param requestedImageURL the image to show
     * @param cacheImageURL     an already fetched version, shown first, and instead offline
     */
    @Override
    public void setImageUrl(String requestedImageURL, String cacheImageURL) {
        _url = requestedImageURL;
        getHierarchy().reset();

        boolean online = isOnline();
        // Example: online gives the requested URL; offline with a cached URL gives the cached one;
        // offline without one gives the requested URL anyway.
        String url = (online || TextUtils.isEmpty(cacheImageURL)) ? requestedImageURL : cacheImageURL;
        // With no usable URL the view stays reset and no controller is built.
        if (TextUtils.isEmpty(url)) {
            return;
        }

        ImageRequestBuilder requestBuilder = ImageRequestBuilder.newBuilderWithSource(Uri.parse(url));
        if (_postProcessorAction != null) {
            requestBuilder.setPostprocessor(new ActionPostprocessor());
        }
        PipelineDraweeControllerBuilder controllerBuilder = Fresco.newDraweeControllerBuilder();
        // Online, a distinct cached URL becomes Fresco's low-resolution request, shown while the
        // full image loads; offline it is already the main request, so none is added.
        if (online && !TextUtils.isEmpty(cacheImageURL) && !cacheImageURL.equals(url)) {
            ImageRequestBuilder lowResBuilder = ImageRequestBuilder.newBuilderWithSource(Uri.parse(cacheImageURL));
            if (_postProcessorAction != null) {
                // Each request gets its own postprocessor instance, so the cached image is
                // processed the same way as the requested one.
                lowResBuilder.setPostprocessor(new ActionPostprocessor());
            }
            ImageRequest lowResRequest = lowResBuilder.build();
            controllerBuilder.setLowResImageRequest(lowResRequest);
        }
        // Passing the old controller lets Fresco reuse it instead of allocating a new one.
        controllerBuilder.setImageRequest(requestBuilder.build()).setOldController(getController());
        if (_controllerListener != null) {
            controllerBuilder.setControllerListener(_controllerListener);
        }
        setController(controllerBuilder.build());
    }

    public String getUrl() {
        return _url;
    }

    private boolean isOnline() {
        // The network is queried only when the timer entry for this key has expired; otherwise the
        // last networkInfo, shared with the parent, is reused.
        if (!timer.isUpToDate(NETWORK_KEY_SIMPLE_DRAWEE)) {
            ConnectivityManager connectivityManager = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            networkInfo = connectivityManager.getActiveNetworkInfo();
            timer.add(NETWORK_KEY_SIMPLE_DRAWEE);
        }
        // No active network counts as offline.
        return networkInfo != null && networkInfo.isAvailable() && networkInfo.isConnected();
    }

    private class ActionPostprocessor extends BasePostprocessor {

        @Override
        public String getName() {
            return _postprocessorName != null ? _postprocessorName : super.getName();
        }

        @Override
        public CloseableReference<Bitmap> process(Bitmap sourceBitmap, PlatformBitmapFactory bitmapFactory) {
            CloseableReference<Bitmap> result = _postProcessorAction.process(sourceBitmap, bitmapFactory);
            if (result == null) {
                // The base class copies the source into a new bitmap, so the steps below work on
                // that copy.
                result = super.process(sourceBitmap, bitmapFactory);
            }
            // postProcess sees the processed bitmap before any replacement is applied.
            _postProcessorAction.postProcess(sourceBitmap, result.get());
            Bitmap replacement = _postProcessorAction.postProcessBeforeDisplay(result.get());
            // A distinct replacement is drawn into a new bitmap from the factory at its own size,
            // and the former result is closed only after that draw; returning the same bitmap
            // keeps the result unchanged.
            if (replacement != null && replacement != result.get()) {
                CloseableReference<Bitmap> replaced = bitmapFactory.createBitmap(replacement.getWidth(), replacement.getHeight());
                new Canvas(replaced.get()).drawBitmap(replacement, 0, 0, null);
                CloseableReference.closeSafely(result);
                result = replaced;
            }
            return result;
        }
    }
}
