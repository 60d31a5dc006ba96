/*
 * Shows the pictures whose ids arrive in the launching intent as a swipeable full-screen pager,
 * starting on the current picture's id. Each page is a FullScreenPictureItemFragment built from
 * its id by a FragmentStatePagerAdapter. The id list starts empty, so without the extra the pager
 * has no pages.
 */
package com.ralvavan.afdptemplatenextgen.detail.issue.picturepager;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import com.ralvavan.afdptemplatenextgen.R;

import java.util.ArrayList;
import java.util.List;

public class FullScreenPicturePagerActivity extends AppCompatActivity {

    /**
     * Extra key for the id to open first; the item fragment also uses it as its argument key.
     */
    public static final String CURRENT_PICTURE_ID = "currentPictureId";
    public static final String PICTURE_IDS = "pictureIds";

    private String _currentPictureId;
    private List<String> _pictureIds;

    private ViewPager _pager;
    private PagerAdapter _pagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_full_screen_picture_pager);

        // Replaced when the intent has the ids extra; otherwise the pager has no pages.
        _pictureIds = new ArrayList<>();

        _pager = (ViewPager) findViewById(R.id.pager);

        if (getIntent() != null) {

            if (getIntent().hasExtra(PICTURE_IDS)) {
                _pictureIds = getIntent().getStringArrayListExtra(PICTURE_IDS);
            }

            if (getIntent().hasExtra(CURRENT_PICTURE_ID)) {
                _currentPictureId = getIntent().getStringExtra(CURRENT_PICTURE_ID);
            }
        }

        _pagerAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager());
        _pager.setAdapter(_pagerAdapter);

        // The start page is the position of the current id in the list; it is set only when both
        // the list and the id are non-empty.
        if (!_pictureIds.isEmpty() && !TextUtils.isEmpty(_currentPictureId)) {
            _pager.setCurrentItem(_pictureIds.indexOf(_currentPictureId));
        }
    }

    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {

        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Each position gets a new fragment for the id at that index.
            return FullScreenPictureItemFragment.newInstance(_pictureIds.get(position));
        }

        @Override
        public int getCount() {
            return _pictureIds.size();
        }
    }
}
