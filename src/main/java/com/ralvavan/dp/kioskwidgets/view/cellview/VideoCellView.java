/*
 * Plays an item's video in a VideoView, with a still image on top until playback starts.
 * setVisible, setViewVisible and onPrepared each call setCurrentState, which starts or pauses the
 * player once it is prepared. cellViewUpdated rebuilds the children. It reuses a player held by
 * VideoViewManager under the item's id, along with its saved position and pause flag, or else
 * creates a new one. It then adds the still and sets the video URI. onDetachedFromWindow stores
 * the player in VideoViewManager when the item's cache flag is set, then pauses it.
 */
package com.ralvavan.dp.kioskwidgets.view.cellview;

import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.ralvavan.dp.connection.ConnectionHelper;
import com.ralvavan.dp.kioskwidgets.R;
import com.ralvavan.dp.kioskwidgets.cache.VideoViewManager;
import com.ralvavan.dp.kioskwidgets.data.cellview.CellViewItem;
import com.ralvavan.dp.kioskwidgets.model.cellview.VideoCellViewModel;
import com.ralvavan.dp.kioskwidgets.utils.CoverManager;
import com.ralvavan.dp.kioskwidgets.view.fresco.draweeview.CustomSimpleDraweeView;
import com.facebook.drawee.drawable.ScaleTypeDrawable;
import com.facebook.drawee.drawable.ScalingUtils;

/**
 * Cell playing the video of its item in a VideoView, with its still image on top until playback
 * starts. It plays only while it is both attached ({@link #setVisible}) and on the visible page
 * ({@link #setViewVisible}), the item asks for autoplay and the user has not paused it. With the
 * item's cache flag, the player and its position are kept (VideoViewManager) while the cell is
 * off screen.
 */
public class VideoCellView extends GenericCellView<VideoCellViewModel> implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener {

    protected VideoView _videoView;
    protected MediaController _mediaController;
    protected CustomSimpleDraweeView _stillView;
    protected CellViewItem<VideoCellViewModel> _cellViewItem;
    private Drawable _defaultImageDrawable;

    /**
     * Read only in cellViewUpdated, so it must be set before the item is given.
     */
    private boolean _hasMediaController;
    private boolean _isPausedByUser;
    /**
     * False at first, so nothing plays until the holder reports that the cell is attached.
     */
    private boolean _isVisible;
    /**
     * True at first, so a cell that is not on a pager counts as being on the shown page.
     */
    private boolean _isViewVisible = true;
    /**
     * Reset on every update; until onPrepared sets it, setCurrentState does nothing.
     */
    private boolean _isPrepared;
    /**
     * Position in milliseconds to seek to once prepared, restored from VideoViewManager; 0 means
     * play from the start.
     */
    private int _startPosition;

    public VideoCellView(Context context, Drawable defaultImageDrawable) {
        super(context);
        // No children are built here; the cell stays empty until cellViewUpdated or
        // cellViewUpdatedTemp.
        _defaultImageDrawable = defaultImageDrawable;
    }

    public VideoCellView(Context context) {
        this(context, null);
    }

    @Override
    public void cellViewUpdated(CellViewItem<VideoCellViewModel> cellViewItem) {
        // A null item is ignored and the previous content stays.
        if (cellViewItem == null) {
            return;
        }
        _cellViewItem = cellViewItem;
        _isPrepared = false;
        _startPosition = 0;
        // Drops the previous player and still before the new ones are added.
        removeAllViews();

        VideoViewManager.VideoViewManagerData cached = VideoViewManager.getInstance().getVideoView(cellViewItem.getId());
        // The cache holds the player weakly: a released player is rebuilt, and the saved position
        // and pause flag still apply.
        VideoView cachedVideoView = cached != null ? cached.getVideoView() : null;
        if (cached != null) {
            // The saved position is kept even when the cached player itself is gone.
            _startPosition = cached.getCurrentPosition();
        }
        _isPausedByUser = cached != null && cached.isPausedByUser();
        if (cachedVideoView != null) {
            _videoView = cachedVideoView;
            ViewGroup parent = (ViewGroup) _videoView.getParent();
            if (parent != null) {
                // A view can have only one parent, so a cached player still held by another cell
                // must be detached first; otherwise addView would throw.
                parent.removeView(_videoView);
            }
        } else {
            _videoView = new VideoView(getContext());
        }
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        // Added before the still, so the still is drawn on top.
        addView(_videoView, lp);

        _videoView.setOnPreparedListener(this);
        _videoView.setOnCompletionListener(this);
        if (_hasMediaController) {
            // A fresh controller is made on each update, anchored to this cell.
            _mediaController = new MediaController(getContext());
            _mediaController.setAnchorView(this);
            _videoView.setMediaController(_mediaController);
        }

        addStillView(cellViewItem.getData());

        String url = cellViewItem.getData().getMediaSrc();
        if (!TextUtils.isEmpty(url)) {
            // Even a reused player gets its URI set again, which prepares it anew; that is why the
            // saved position is reapplied in onPrepared. With an empty source, no URI is set and
            // only the still is shown.
            _videoView.setVideoURI(Uri.parse(url));
        }
    }

    @Override
    public void cellViewUpdatedTemp(CellViewItem<VideoCellViewModel> cellViewItem) {
        // The looping copy of a carousel shows the still only; it never plays.
        _cellViewItem = cellViewItem;
        // With no player, setCurrentState, isPlaying and onDetachedFromWindow skip this copy, so
        // it is neither played nor cached.
        _videoView = null;
        _isPrepared = false;
        _startPosition = 0;
        removeAllViews();
        addStillView(cellViewItem.getData());
    }

    private void addStillView(VideoCellViewModel model) {
        // A new still is made on each call, with the same placeholder setup as the image cell.
        _stillView = new CustomSimpleDraweeView(getContext());
        _stillView.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        _stillView.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
        if (_defaultImageDrawable != null) {
            _stillView.getHierarchy().setPlaceholderImage(new ScaleTypeDrawable(_defaultImageDrawable, ScalingUtils.ScaleType.CENTER_CROP));
            if (getResources().getBoolean(R.bool.placeholder_background_enable)) {
                _stillView.setPlaceholderBackgroundEnabled(true);
            }
        }
        if (model.getMediaImageIds() != null && !model.getMediaImageIds().isEmpty()) {
            // Height -1 becomes 0 in CoverManager, so only the screen width is fixed.
            String url = CoverManager.getInstance(getContext()).getImageURL(new Point(getResources().getDisplayMetrics().widthPixels, -1),
                    model.getMediaImageIds(), null, ConnectionHelper.KyashuOperation.FILL);
            if (url != null) {
                _stillView.setImageURI(Uri.parse(url));
            }
        }
        // Added last, so it covers the player until onPlaybackStarted removes it.
        addView(_stillView);
    }

    public CellViewItem<VideoCellViewModel> getCellViewItem() {
        return _cellViewItem;
    }

    public void setPausedByUser(boolean pausedByUser) {
        // This does not call setCurrentState; the flag takes effect at the next visibility change
        // or preparation.
        _isPausedByUser = pausedByUser;
    }

    public boolean isPausedByUser() {
        return _isPausedByUser;
    }

    public void setHasMediaController(boolean hasMediaController) {
        _hasMediaController = hasMediaController;
    }

    /**
     * Attachment state, told by the view holding this cell.
     */
    public void setVisible(boolean isVisible) {
        _isVisible = isVisible;
        setCurrentState();
    }

    /**
     * Whether the page holding this cell is the one shown.
     */
    public void setViewVisible(boolean isViewVisible) {
        _isViewVisible = isViewVisible;
        setCurrentState();
    }

    /**
     * Plays or pauses to match the visibility, autoplay and user-pause state.
     */
    public void setCurrentState() {
        // Calls that come before preparation are not lost: onPrepared calls this again.
        if (_videoView == null || !_isPrepared) {
            return;
        }
        if (shouldPlay()) {
            // Starting only when not already playing means onPlaybackStarted runs once for each
            // start.
            if (!_videoView.isPlaying()) {
                _videoView.start();
                onPlaybackStarted();
            }
        } else if (_videoView.isPlaying()) {
            _videoView.pause();
        }
    }

    protected boolean shouldPlay() {
        // All five conditions must hold. For example, an attached cell on the shown page, not
        // paused, whose item has autoplay off stays paused.
        return _isVisible && _isViewVisible && !_isPausedByUser && _cellViewItem != null && _cellViewItem.getData().isAutoplay();
    }

    public void hideMediaController() {
        if (_mediaController != null) {
            _mediaController.hide();
        }
    }

    public boolean isPlaying() {
        return _videoView != null && _videoView.isPlaying();
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        _isPrepared = true;
        // Looping is set on the media player here, since the item's loop flag only applies once
        // the player exists.
        mediaPlayer.setLooping(_cellViewItem != null && _cellViewItem.getData().isLoop());
        if (_startPosition > 0) {
            // Seeks before setCurrentState, so playback resumes at the saved point instead of
            // restarting.
            _videoView.seekTo(_startPosition);
        }
        setCurrentState();
    }

    /**
     * The still is taken away once the video plays.
     */
    protected void onPlaybackStarted() {
        if (_stillView != null) {
            removeView(_stillView);
            _stillView = null;
        }
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
    }

    @Override
    protected void onDetachedFromWindow() {
        // An unprepared player has no real position, so the pending start position is stored
        // instead. For example, if a cell restored at 12000 ms is detached before preparing, 12000
        // is stored again.
        if (_cellViewItem != null && _videoView != null && _cellViewItem.getData().isCache()) {
            VideoViewManager.getInstance().cacheVideoView(_cellViewItem.getId(), _videoView,
                    _isPrepared ? _videoView.getCurrentPosition() : _startPosition, _videoView.isPlaying(), _isPausedByUser);
        }
        // Paused after caching, so the cache records whether it was playing.
        if (_videoView != null && _isPrepared && _videoView.isPlaying()) {
            _videoView.pause();
        }
        super.onDetachedFromWindow();
    }
}
