package com.ralvavan.dp.kioskwidgets.cache;

import android.widget.VideoView;

import java.lang.ref.WeakReference;

import com.ralvavan.utils.cache.CacheService;

/**
 * Keeps VideoViewManagerData entries in one CacheService shared by every caller of getInstance().
 */
public class VideoViewManager {
    private static VideoViewManager _videoViewManager;

    private CacheService<String, VideoViewManagerData> _videoViewCacheService;

    private VideoViewManager(){
        // Create cache of 3 video views
        _videoViewCacheService = new CacheService<String, VideoViewManagerData>(3, 3600 * 1000000l);
    }

    /**
     * Singleton method to retrieve VideoViewManager instance
     *
     * @return
     */
    public static VideoViewManager getInstance() {
        if (_videoViewManager == null) {
            _videoViewManager = new VideoViewManager();
        }
        return _videoViewManager;
    }

    /**
     * Retrieve the video view associate to key <i>videoKey</i>
     *
     * @param videoKey
     * @return
     */
    public VideoViewManagerData getVideoView(String videoKey) {
        // The saved position and play/pause flags come back together with the view itself.
        return _videoViewCacheService.get(videoKey);
    }

    /**
     * Caches the video view instance with given key
     *
     * @param videoKey
     */
    public void cacheVideoView(String videoKey, VideoView videoView, int currentPos, boolean setPlay, boolean isPauseByUser) {

        // Each call stores a new snapshot. The position and flags have no setters, so a new state
        // is recorded only by caching again.
        _videoViewCacheService.put(videoKey, new VideoViewManagerData(videoView, currentPos, setPlay, isPauseByUser));
    }

    /**
     * Holds fixed values captured at caching time: a weak reference to the view, its position,
     * whether it was playing, and whether the user paused it.
     */
    public static class VideoViewManagerData {
        private WeakReference<VideoView> _videoView;
        private int _currentPosition;
        private boolean _isPlaying;
        private boolean _isPausedByUser;

        public boolean isPausedByUser() {
            return _isPausedByUser;
        }

        public boolean isPlaying() {
            return _isPlaying;
        }

        public int getCurrentPosition() {
            return _currentPosition;
        }

        public VideoView getVideoView() {
            return _videoView.get();
        }

        /**
         * cacheVideoView passes its setPlay argument here as isPlaying.
         */
        public VideoViewManagerData(VideoView videoView, int currentPosition, boolean isPlaying, boolean isPausedByUser) {
            _videoView = new WeakReference<VideoView>(videoView);
            _currentPosition = currentPosition;
            _isPlaying = isPlaying;
            _isPausedByUser = isPausedByUser;
        }
    }
}
