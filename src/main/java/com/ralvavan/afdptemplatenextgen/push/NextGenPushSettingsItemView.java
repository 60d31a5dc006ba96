package com.ralvavan.afdptemplatenextgen.push;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.ralvavan.afdptemplatenextgen.NextGenApplication;
import com.ralvavan.afdptemplatenextgen.R;
import com.ralvavan.afdptemplatenextgen.controller.interfaces.PushSettingsTitleControllerInterface;
import com.ralvavan.storekit.view.generic.StoreKitGenericItemView;

/**
 * Push settings item view of the template: a label and a switch to subscribe to the related notifications.
 */
public class NextGenPushSettingsItemView extends StoreKitGenericItemView<NextGenPushSettingsItemView.PushSettingsTitleData>
        implements CompoundButton.OnCheckedChangeListener {

    private TextView _titleLabel;

    /**
     * switch next to the label title
     */
    private Switch _titlePushSwitch;


    /**
     * Controller to interact with
     */
    private PushSettingsTitleControllerInterface _controller;

    private CompoundButton.OnCheckedChangeListener _onCheckedChangeListener;


    /**
     * Set a custom OnCheckedChangeListener in this class
     * @param onCheckedChangeListener
     */
    public void setCustomOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener onCheckedChangeListener){
        _onCheckedChangeListener = onCheckedChangeListener;
    }

    /**
     * @return the title label of the ItemView
     */
    public TextView getTitleLabel(){
        return _titleLabel;
    }

    /**
     * Constructor
     * @param context
     */
    public NextGenPushSettingsItemView(Context context) {
        this(context, null);
    }

    /**
     * Constructor
     * @param context
     * @param attrs
     */
    public NextGenPushSettingsItemView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    /**
     * Constructor
     * @param context
     * @param attrs
     * @param defStyleAttr
     */
    public NextGenPushSettingsItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        buildUI();
    }

    /**
     * Constructor
     * @param context
     * @param attrs
     * @param defStyleAttr
     * @param defStyleRes
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public NextGenPushSettingsItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        buildUI();
    }

    /**
     * Update the ItemView with the given item. The label and the switch state will be set.
     * @param item instance of {@link com.ralvavan.afdptemplatenextgen.push.NextGenPushSettingsItemView.PushSettingsTitleData}
     */
    @Override
    public void updateView(PushSettingsTitleData item) {
        // _data is replaced even with null, and then nothing is redrawn; onCheckedChanged reads
        // _data.getId(), so the switch should only be toggled after a non-null item has been
        // bound.
        _data = item;
        if (_data != null){
            _titlePushSwitch.setOnCheckedChangeListener(null);
            _titleLabel.setText(_data.getLabel());
            _titlePushSwitch.setEnabled(_data.isEnabled());
            _titlePushSwitch.setChecked(_data.isSubscribed());
            _titlePushSwitch.setOnCheckedChangeListener(this);
        }
    }


    /**
     * Build the view (label and switch) of the item
     */
    protected void buildUI() {
        // The controller comes from the application's factory before inflation; this runs from the
        // constructors, so it happens before any subclass field initializers.
        _controller = NextGenApplication.getInstance().getKioskControllerFactory()
                .getPushSettingsTitleItemController(getContext());
        LayoutInflater.from(getContext()).inflate(R.layout.push_settings_item_view, this, true);
        _titleLabel = (TextView) this.findViewById(R.id.title_label);
        _titlePushSwitch = (Switch) this.findViewById(R.id.title_push_control);
    }


    /**
     * CompoundButton.OnCheckedChangeListener for the switch associated to this item
     * Subscribe/Unsubscribe to the related push notification
     * @param buttonView
     * @param isChecked
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The id comes from the bound data; the general item built by NextGenPushSettingsListView
        // has a null id.
        if(isChecked){
            _controller.subscribeToNotificationByTitle(_data.getId());
        } else {
            _controller.unsubscribeToNotificationByTitle(_data.getId());
        }

        // The custom listener runs after the controller call, so it sees the subscription request
        // already made.
        if (_onCheckedChangeListener != null){
            _onCheckedChangeListener.onCheckedChanged(buttonView, isChecked);
        }
    }


    /**
     * Data displayed by this item
     */
    public static class PushSettingsTitleData {
        /**
         * Mutable: NextGenPushSettingsListView changes isEnabled and isSubscribed in place and
         * then refreshes the adapter.
         */
        private String _id;
        private String _label;
        private boolean _isSubscribed;
        private boolean _isEnabled;

        public boolean isEnabled() {
            return _isEnabled;
        }

        public void setIsEnabled(boolean isEnabled) {
            this._isEnabled = isEnabled;
        }

        public String getId() {
            return _id;
        }

        public void setId(String id) {
            this._id = id;
        }

        public String getLabel() {
            return _label;
        }

        public void setLabel(String label) {
            this._label = label;
        }

        public boolean isSubscribed() {
            return _isSubscribed;
        }

        public void setIsSubscribed(boolean isSubscribed) {
            this._isSubscribed = isSubscribed;
        }

        public PushSettingsTitleData(String id, String label, boolean isSubscribed, boolean isEnabled) {
            this._id = id;
            this._label = label;
            this._isSubscribed = isSubscribed;
            this._isEnabled = isEnabled;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Dropped on detach so the host is no longer referenced; it stays null after a later
        // reattach until set again.
        _onCheckedChangeListener = null;
    }
}
