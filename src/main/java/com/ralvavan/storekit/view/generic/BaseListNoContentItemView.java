package com.ralvavan.storekit.view.generic;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v4.util.Pair;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.storekit.view.R;
import com.ralvavan.utils.Internet;

/**
 * @brief BaseListNoContentItemView This StoreKitGenericItemView displays an icon and a text when a list has no content.
 */
public class BaseListNoContentItemView extends StoreKitGenericItemView<Pair<ConnectionError.ConnectionErrorType, String>> {
    /**
     * @brief The log tag.
     */
    public static final String TAG = "BaseListNoContentItemView";

    /**
     * @brief The no content icon.
     */
    protected ImageView _noContentIcon;

    /**
     * @brief The no content text.
     */
    protected TextView _noContentText;

    /**
     * @brief Constructor.
     * @param context The context of the view.
     */
    public BaseListNoContentItemView(Context context) {
        this(context, null);
    }

    /**
     * @brief Constructor.
     * @param context The context of the view.
     * @param attrs The AttributeSet for the view.
     */
    public BaseListNoContentItemView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    /**
     * @brief Constructor.
     * @param context The context of the view.
     * @param attrs The AttributeSet for the view.
     * @param defStyleAttr The default style attribute.
     */
    public BaseListNoContentItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * @brief Constructor.
     * @param context The context of the view.
     * @param attrs The AttributeSet for the view.
     * @param defStyleAttr The default style attribute.
     * @param defStyleRes The default style ressources.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public BaseListNoContentItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * @brief Update the view with the data associated.
     * @param noContentErrorType The ConnectionErrorType to process.
     */
    @Override
    public void updateView(Pair<ConnectionError.ConnectionErrorType, String> noContentErrorType) {
        _data = noContentErrorType;

        // Being offline counts as a connection error whatever the pair says, so the offline
        // message wins even over a custom text in second.
        boolean isConnexionError = !Internet.checkInternetConnection(getContext());
        isConnexionError |= (noContentErrorType != null && ConnectionError.ConnectionErrorType.NoConnectionError == noContentErrorType.first);

        // Priority: connection or session error, then a custom text in second, then the default
        // empty text for NoError. A null pair while online, or another error type without text,
        // matches no branch and leaves the previous text and icon.
        if (isConnexionError | (noContentErrorType != null && ConnectionError.ConnectionErrorType.NoSessionError == noContentErrorType.first)) {
            _noContentText.setText(R.string.afsmt_empty_content_caused_by_connection);
            _noContentIcon.setImageResource(R.drawable.no_connexion);
        } else if (noContentErrorType != null && noContentErrorType.second != null) {
            _noContentText.setText(noContentErrorType.second);
            _noContentIcon.setImageResource(R.drawable.no_content);
        } else if (noContentErrorType != null && ConnectionError.ConnectionErrorType.NoError == noContentErrorType.first) {
            _noContentText.setText(R.string.afsmt_empty_content);
            _noContentIcon.setImageResource(R.drawable.no_content);
        }
    }

    /**
     * @brief Initialize the view.
     */
    private void init() {
        // Attached to this view, so findViewById below finds the icon and text; it must run before
        // those lookups or they return null.
        LayoutInflater.from(getContext()).inflate(R.layout.item_view_storekit_no_content, this, true);

        // Initialize the layout params of the view.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setLayoutParams(lp);

        // Initialize the icon.
        _noContentIcon = (ImageView) findViewById(R.id.no_content_icon);

        // Initialize the text.
        _noContentText = (TextView) findViewById(R.id.no_content_text);
    }

    /**
     * @brief Custom text to be displayed instead of the default text.
     * @param noContentText The custom text to display.
     */
    public void setNoContentText(String noContentText) {
        // The next updateView that matches a branch replaces this text.
        _noContentText.setText(noContentText);
    }

    /**
     * @brief Custom icon to be displayed instead of the default icon.
     * @param noContentIcon The drawable resource id of the icon, or -1 to remove the icon.
     * @see #setNoContentText(String)
     */
    public void setNoContentIcon(int noContentIcon) {
        // -1 means no icon; any other value is used as a drawable resource id.
        if (-1 == noContentIcon) {
            _noContentIcon.setImageDrawable(null);
        } else {
            _noContentIcon.setImageResource(noContentIcon);
        }
    }
}
