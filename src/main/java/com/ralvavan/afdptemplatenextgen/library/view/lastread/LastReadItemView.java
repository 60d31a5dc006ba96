/*
 * Draws one cell of the last-read strip: the cover of an issue and a label saying how long ago it
 * was last read. Clicking the cell opens that issue. The constructors call buildUI so the child
 * views exist before updateView. updateView stores the issue, then builds the label from the
 * last-read date saved in the shared preferences and loads the cover through Fresco. On click the
 * view registers itself as the issue manager's dialog listener and asks the last-read controller
 * to read the issue, so any confirmation goes through showInfoDialog.
 */
package com.ralvavan.afdptemplatenextgen.library.view.lastread;

import android.content.Context;
import android.graphics.Point;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvavan.afdptemplatemodule.ModuleSharedPrefManager;
import com.ralvavan.afdptemplatemodule.utils.KioskDateUtils;
import com.ralvavan.afdptemplatemodule.utils.KioskParams;
import com.ralvavan.afdptemplatenextgen.NextGenApplication;
import com.ralvavan.afdptemplatenextgen.R;
import com.ralvavan.afdptemplatenextgen.activities.NextGenKioskMainActivity;
import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.dp.kioskwidgets.kiosk.KioskDialogListener;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.dp.kioskwidgets.model.utils.CoverURL;
import com.ralvavan.dp.kioskwidgets.model.utils.IssueKioskUtils;
import com.ralvavan.dp.kioskwidgets.view.fresco.draweeview.BorderRoundedDraweeView;
import com.ralvavan.framework.utils.view.Pixels;
import com.ralvavan.storekit.StoreKitApplication;
import com.ralvavan.storekit.view.generic.StoreKitGenericItemView;
import com.ralvavan.utils.DialogUtils;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.drawable.ScaleTypeDrawable;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.imagepipeline.request.ImageRequest;

import java.text.ParseException;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class LastReadItemView extends StoreKitGenericItemView<IssueKiosk> implements View.OnClickListener, KioskDialogListener {

    private LinearLayout _container;
    private BorderRoundedDraweeView _cover;
    private TextView _title;

    public LastReadItemView(Context context) {
        super(context);
        buildUI();
    }

    public LastReadItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        buildUI();
    }

    public LastReadItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        buildUI();
    }

    @Override
    public void updateView(IssueKiosk item) {
        // _data must be set first because both setDateLabel and loadCover read it.
        _data = item;
        setDateLabel();
        loadCover();
    }

    /**
     * A non-empty crypted mail selects a user-keyed ModuleSharedPrefManager; with none, the no-key
     * constructor is used. A new manager is built on each call.
     */
    private ModuleSharedPrefManager getModuleSharedPref() {
        String userKey = KioskKitController.getInstance(getContext()).getUserData().getCryptedMail();
        ModuleSharedPrefManager moduleSharedPrefManager;

        if (!TextUtils.isEmpty(userKey)) {
            moduleSharedPrefManager = new ModuleSharedPrefManager(getContext(), userKey);
        } else {
            moduleSharedPrefManager = new ModuleSharedPrefManager(getContext());
        }
        return moduleSharedPrefManager;
    }

    private void setDateLabel() {
        ModuleSharedPrefManager moduleSharedPrefManager = getModuleSharedPref();
        // If the stored date cannot be parsed, the current time is kept, so the difference below
        // is measured from now.
        Date lastReadDate = new Date();
        try {
            lastReadDate = KioskDateUtils.getDatefromString(moduleSharedPrefManager.getDateByIssueId(_data.getId()));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Pair<TimeUnit, Integer> timeDiffPair = KioskDateUtils.getTimeDifference(lastReadDate, new Date());
        // The enum name is lowercased, so TimeUnit.HOURS gives "hours".
        String unit = timeDiffPair.first.name().toLowerCase(); //seconds/minutes/...
        String label;

        // Counts below 2 drop the last letter for the singular ("hours" becomes "hour"). A 0 in
        // MINUTES gives the "now" text, and a 0 in another unit gives the "less than" text, e.g.
        // (SECONDS, 0) gives "second". A 1 in DAYS gives "yesterday", and any other 1 gives "ago"
        // with 1 and "hour". A value of 2 or more keeps the plural, e.g. (DAYS, 3) gives 3 and
        // "days".
        if (timeDiffPair.second < 2) {
            unit = unit.substring(0, unit.length() - 1);
            if (timeDiffPair.second == 0) {
                if (timeDiffPair.first.equals(TimeUnit.MINUTES)) {
                    label = getResources().getString(R.string.library_last_read_now);
                } else {
                    label = getResources().getString(R.string.library_last_read_less_than, unit);
                }
            } else if (timeDiffPair.first.equals(TimeUnit.DAYS)) {
                label = getResources().getString(R.string.library_last_read_yesterday);
            } else {
                label = getResources().getString(R.string.library_last_read_ago, timeDiffPair.second, unit);
            }
        } else {
            label = getResources().getString(R.string.library_last_read_ago, timeDiffPair.second, unit);
        }
        _title.setText(label);
    }

    /**
     * Sizes in dp, converted to pixels where used: the cover width hint and the gap between cells.
     */
    private static final int DEFAULT_SIZE = 200;
    private static final int DEFAULT_MARGIN = 20;

    protected void buildUI() {

        LayoutInflater.from(getContext()).inflate(R.layout.last_read_item_view, this, true);

        setOnClickListener(this);
        _container = (LinearLayout) findViewById(R.id.container);
        _cover = (BorderRoundedDraweeView) findViewById(R.id.picture);
        // The app-wide placeholder is center-cropped while the cover loads.
        _cover.getHierarchy().setPlaceholderImage(new ScaleTypeDrawable(StoreKitApplication.getInstance().getItemPlaceHolderView(), ScalingUtils.ScaleType.CENTER_CROP));
        _title = (TextView) findViewById(R.id.last_reading_title);
    }

    private void loadCover() {

        // Layout params are reapplied on every bind, so a recycled cell follows the current
        // orientation.
        setUIParams();

        // Only the width is given, 200 dp in pixels, as the size hint for choosing the cover
        // source.
        Point point = new Point(Pixels.convertDipsToPixels(DEFAULT_SIZE), 0);

        CoverURL cover = IssueKioskUtils.getCoverURLFromBestSource(getContext(), _data, point);

        //Load images from FaceBook library
        ImageRequest resquest = ImageRequest.fromUri(cover.getCachedURL());
        // Fresco shows the cached URL as a low-resolution image until the requested URL loads.
        // Passing the old controller lets Fresco reuse it when the cell is rebound.
        PipelineDraweeControllerBuilder pipelineDraweeControllerBuilder = Fresco.newDraweeControllerBuilder()
                .setLowResImageRequest(resquest);
        ImageRequest requestMask = ImageRequest.fromUri(cover.getRequestedURL());
        DraweeController controller = pipelineDraweeControllerBuilder
                .setImageRequest(requestMask)
                .setOldController(_cover.getController())
                .build();
        _cover.setController(controller);
    }

    private void setUIParams() {

        FrameLayout.LayoutParams layoutParams;
        int marginSize = Pixels.convertDipsToPixels(DEFAULT_MARGIN);

        // Portrait stacks the cell vertically at full height with a right gap, matching the
        // horizontal list in LastReadListView. Landscape lays it out horizontally at full width
        // with a bottom gap, matching the vertical list.
        if (!KioskParams.isLandscape(getContext())) {
            layoutParams = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            layoutParams.setMargins(0, 0, marginSize, 0);
            _container.setOrientation(LinearLayout.VERTICAL);
        } else {
            layoutParams = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(0, 0, 0, marginSize);
            _container.setOrientation(LinearLayout.HORIZONTAL);
        }
        _container.setLayoutParams(layoutParams);
    }

    @Override
    public void onClick(View v) {
        NextGenApplication.getInstance().getKioskKitManagerFactory().getIssueManager().setReadDialogListener(this);
        // The context is cast to NextGenKioskMainActivity, so this cell only works inside that
        // activity. The dialog listener is registered before read is called.
        NextGenApplication.getInstance().getKioskControllerFactory().getLastReadController().read((NextGenKioskMainActivity) getContext(), _data.getId(), this);
    }

    @Override
    public void showInfoDialog(int resourceIconID, String title, String content, DialogUtils.SimpleQuestionListener dialogListener) {
        // resourceIconID is not used; 0 is passed instead, with yes and no buttons wired to
        // dialogListener.
        DialogUtils.showSimpleQuestionDial(getContext(),
                R.style.ThemeLightAlertDialog, 0,
                title,
                content,
                getContext().getString(R.string.afdpkw_dialog_yes),
                getContext().getString(R.string.afdpkw_dialog_no),
                dialogListener, null);
    }
}
