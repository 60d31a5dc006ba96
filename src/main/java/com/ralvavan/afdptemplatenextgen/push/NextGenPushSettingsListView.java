/*
 * Shows push notification settings as a general on/off item plus one switch item per title.
 * Building the UI fetches both controllers and calls updateView, which starts three requests:
 * subscribed titles, the general subscription state and all titles. Their callbacks fill the
 * fields and the dataset, and notifyIfAllDataGot refreshes the adapter once both subscription
 * answers have arrived. Toggling the general switch enables or disables every title item and, when
 * turned off, clears their subscribed flag in the data.
 */
package com.ralvavan.afdptemplatenextgen.push;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.util.Pair;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.ralvavan.afdptemplatenextgen.NextGenApplication;
import com.ralvavan.afdptemplatenextgen.R;
import com.ralvavan.afdptemplatenextgen.controller.PushSettingsTitleItemController;
import com.ralvavan.afdptemplatenextgen.controller.interfaces.PushSettingsTitleControllerInterface;
import com.ralvavan.afdptemplatenextgen.controller.interfaces.TitlesControllerInterface;
import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.storekit.adapter.StoreKitGenericAdapter;
import com.ralvavan.storekit.data.StoreKitItem;
import com.ralvavan.storekit.view.generic.StoreKitGenericListView;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class NextGenPushSettingsListView extends StoreKitGenericListView<Object>
        implements CompoundButton.OnCheckedChangeListener, TitlesControllerInterface.TitleControllerListener,
        PushSettingsTitleItemController.PushSettingsTitleItemListener {

    private NextGenPushSettingsItemView _gnlPushSettingItemView;

    private TitlesControllerInterface _controller;
    private PushSettingsTitleControllerInterface _pushSettingsController;

    /**
     * Ids of titles the user is subscribed to; set to an empty set when the controller reports
     * null.
     */
    private Set<String> _subscribedTitles;
    /**
     * Both flags are set when the subscribed titles and the general state arrive and are never
     * reset; notifyIfAllDataGot waits for both.
     */
    private boolean _isSubscribedTitlesGot;
    private boolean _isGnlPushGot;
    /**
     * Latest general switch state, copied into each title item as its enabled flag.
     */
    private boolean _isPushEnabled;

    public NextGenPushSettingsListView(Context context) {
        this(context, null);
    }

    public NextGenPushSettingsListView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public NextGenPushSettingsListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public NextGenPushSettingsListView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void inflateLayout() {
        LayoutInflater.from(getContext()).inflate(R.layout.push_settings_list_view, this, true);
        _gnlPushSettingItemView = (NextGenPushSettingsItemView) this.findViewById(R.id.gnl_push_settings_view);
        _gnlPushSettingItemView.getTitleLabel().setTextColor(Color.WHITE);
        _gnlPushSettingItemView.getTitleLabel().setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f);
        // The item view's own handler calls the controller first and then forwards the change
        // here, so the title items follow the general switch.
        _gnlPushSettingItemView.setCustomOnCheckedChangeListener(this);
    }

    @Override
    protected StoreKitGenericAdapter buildAdapter() {
        return new StoreKitGenericAdapter(_dataset, new StoreKitGenericAdapter.GenericAdapterFactory() {
            @Override
            public StoreKitGenericAdapter.GenericViewHolder onCreateGenericViewHolder(ViewGroup viewGroup, int viewType) {
                // The view type is ignored, so the no-content item also gets a
                // NextGenPushSettingsItemView.
                return new StoreKitGenericAdapter.GenericViewHolder<>(new NextGenPushSettingsItemView(NextGenPushSettingsListView.this.getContext()));
            }
        });
    }

    @Override
    public void updateView(Object item) {
        // The item argument is ignored. The listener is registered before the requests so the
        // titles answer reaches onAllTitlesGot, while the other two answers come back through the
        // callbacks passed as this.
        _controller.setListener(this);
        _pushSettingsController.getSubscribedTitles(NextGenPushSettingsListView.this);
        _pushSettingsController.isSubscribeToNotif(NextGenPushSettingsListView.this);
        _controller.getAllTitles();
    }

    @Override
    protected void buildUI() {
        super.buildUI();
        _controller = NextGenApplication.getInstance().getKioskControllerFactory().getPushSettingsTitlesController();
        _pushSettingsController = NextGenApplication.getInstance().getKioskControllerFactory()
                .getPushSettingsTitleItemController(getContext());
        // Both controllers are assigned before this call because updateView uses them straight
        // away.
        updateView(null);
    }

    @Override
    public void onAllTitlesGot(List<Title> allTitles, ConnectionError error) {
        if (error != null && error.getType() != ConnectionError.ConnectionErrorType.NoError){
            // On error a list already shown is kept, and the no-content item is only added when
            // nothing is shown, so repeated errors add it once.
            if (_dataset.size() == 0){
                Pair<ConnectionError.ConnectionErrorType, String> noContentData;
                if (ConnectionError.ConnectionErrorType.NoError == error.getType()){
                    noContentData = new Pair<>(null, null);
                } else {
                    noContentData = new Pair<>(error.getType(), error.getMessage());
                }
                // view type 4: no content item
                _dataset.add(new StoreKitItem(null, noContentData, StoreKitItem.NO_CONTENT_TYPE));
            }
        } else {
            // On success the dataset is rebuilt, replacing earlier titles or a no-content item.
            // Each title's subscribed flag comes from _subscribedTitles and its enabled flag from
            // _isPushEnabled as they stand when this runs.
            _dataset.clear();
            for (Title title : allTitles){
                // view type 2: title item
                _dataset.add(new StoreKitItem(title.getId(),
                        new NextGenPushSettingsItemView.PushSettingsTitleData(title.getId(), title.getName(),
                                _subscribedTitles.contains(title.getId()), _isPushEnabled),
                        StoreKitItem.ITEM_TYPE));
            }
        }
        notifyIfAllDataGot();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Unregisters this view as the titles listener; updateView registers it again.
        _controller.setListener(null);
    }

    @Override
    public void onSubscribedTitleGot(Set<String> subscribedTitles) {
        _subscribedTitles = new HashSet<>();
        if (subscribedTitles != null){
            _subscribedTitles = subscribedTitles;
        }
        _isSubscribedTitlesGot = true;
        notifyIfAllDataGot();
    }

    @Override
    public void onIsSubscribedGot(boolean isSubscribed) {
        _isPushEnabled = isSubscribed;
        // The general item has no id, uses the general label and stays enabled whatever its state.
        _gnlPushSettingItemView.updateView(new NextGenPushSettingsItemView.PushSettingsTitleData(null,
                getResources().getString(R.string.push_settings_general_label), isSubscribed, true));
        _isGnlPushGot = true;
        notifyIfAllDataGot();
    }

    private void notifyIfAllDataGot(){
        // Example: if the titles arrive first, that call does not refresh; the later of the two
        // subscription answers then refreshes the adapter with the titles already in the dataset.
        if (_isGnlPushGot && _isSubscribedTitlesGot && _dataset != null){
            _genericAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        _isPushEnabled = isChecked;
        for (StoreKitItem storeKitItem : _dataset){
            // skip the no content item, which holds an error pair
            if (!(storeKitItem.getData() instanceof NextGenPushSettingsItemView.PushSettingsTitleData)){
                continue;
            }
            NextGenPushSettingsItemView.PushSettingsTitleData data = (NextGenPushSettingsItemView.PushSettingsTitleData) storeKitItem.getData();
            // Example: turning general off disables each title and unchecks it in the data, and
            // turning it back on re-enables them but leaves them unchecked. Only item data changes
            // here, and the refresh below displays it.
            data.setIsEnabled(isChecked);

            if (!isChecked){
                data.setIsSubscribed(false);
            }
        }
        _genericAdapter.notifyDataSetChanged();
    }
}
