/*
 * Shows one picture from an issue preview full screen, sized to the pager page that holds it.
 * newInstance puts the picture id into the fragment arguments, onCreate reads it back, and
 * onCreateView measures the container, inflates the layout and starts the load. The image view is
 * given both a cached URL and a requested URL, built for the container size with a fit operation.
 * The loading indicator is hidden once the final image is set or the load fails, or at once when
 * there is no id.
 */
package com.ralvavan.afdptemplatenextgen.detail.issue.picturepager;

import android.graphics.Point;
import android.graphics.drawable.Animatable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralvavan.afdptemplatenextgen.R;
import com.ralvavan.dp.connection.ConnectionHelper;
import com.ralvavan.dp.kioskwidgets.model.utils.CoverURL;
import com.ralvavan.dp.kioskwidgets.model.utils.IssueKioskUtils;
import com.ralvavan.dp.kioskwidgets.view.fresco.draweeview.CacheSimpleDraweeView;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.imagepipeline.image.ImageInfo;

public class FullScreenPictureItemFragment extends Fragment {

    private static final int DEFAULT_MARGIN = 20;

    private CacheSimpleDraweeView _cover;
    private View _loadingIndicator;

    private int _width;
    private int _height;
    private String _pictureId;
    private ControllerListener<ImageInfo> _controllerListener;

    public static FullScreenPictureItemFragment newInstance(String currentPictureId) {

        FullScreenPictureItemFragment fragment = new FullScreenPictureItemFragment();

        // An empty id leaves the arguments unset, so onCreate finds no id and the view only hides
        // its indicator.
        if (!TextUtils.isEmpty(currentPictureId)) {
            Bundle args = new Bundle();
            args.putString(
                    FullScreenPicturePagerActivity.CURRENT_PICTURE_ID,
                    currentPictureId);
            fragment.setArguments(args);
        }
        return fragment;
    }

    /**
     * A public no-argument constructor lets the framework recreate the fragment, which then gets
     * its id from the saved arguments.
     */
    public FullScreenPictureItemFragment() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Bundle args = getArguments();
        if (args != null) {
            if (args.containsKey(FullScreenPicturePagerActivity.CURRENT_PICTURE_ID)) {
                _pictureId = args.getString(FullScreenPicturePagerActivity.CURRENT_PICTURE_ID);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The container's measured size at inflation time becomes the size asked for in
        // loadPicture.
        _width = container.getMeasuredWidth();
        _height = container.getMeasuredHeight();

        View rootView = inflater.inflate(R.layout.fragment_full_screen_picture_item, container, false);

        _cover = (CacheSimpleDraweeView) rootView.findViewById(R.id.picture);
        _loadingIndicator = rootView.findViewById(R.id.loading_indicator);

        if (!TextUtils.isEmpty(_pictureId)) {

            // Must run before loadPicture, which attaches _controllerListener to the image view.
            createCoverControllerListener();

            loadPicture();

        } else {
            _loadingIndicator.setVisibility(View.GONE);
        }

        return rootView;
    }

    private void createCoverControllerListener() {
        // The final image or a failed load hides the loading indicator.
        _controllerListener = new BaseControllerListener<ImageInfo>() {

            @Override
            public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                _loadingIndicator.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(String id, Throwable throwable) {
                _loadingIndicator.setVisibility(View.GONE);
            }

        };
    }

    private void loadPicture() {

        final Point coverSize = new Point(_width, _height);

        // Builds the preview URLs for the picture id at the container size with the FIT operation.
        final CoverURL coverURL = IssueKioskUtils.getIssuePreviewUrlsCachedAndNotCached(getActivity(), _pictureId, coverSize, ConnectionHelper.KyashuOperation.FIT);

        _cover.setControllerListener(_controllerListener);
        // The cached URL and the requested URL are handed over together.
        _cover.setImageUrl(coverURL.getCachedURL(), coverURL.getRequestedURL());
    }
}
