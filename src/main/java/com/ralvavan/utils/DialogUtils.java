package com.ralvavan.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

/**
 * Builds and shows simple alert dialogs. An icon or theme id of 0 or less means none.
 */
public final class DialogUtils {

    /**
     * Answer of a yes/no dialog; the tag given when showing the dialog is passed back.
     */
    public interface SimpleQuestionListener {
        void dialogResponse(boolean isPositive, Object tag);

        void dialogCancelled(Object tag);
    }

    private DialogUtils() {
    }

    /**
     * Shows a message with a single OK button.
     */
    public static AlertDialog showSimpleDialog(Context context, int iconResId, String title, String message, DialogInterface.OnClickListener okListener) {
        return showSimpleDialog(context, 0, iconResId, title, message, okListener);
    }

    /**
     * Shows a message with a single OK button, in the given dialog theme.
     */
    public static AlertDialog showSimpleDialog(Context context, int themeResId, int iconResId, String title, String message, DialogInterface.OnClickListener okListener) {
        AlertDialog.Builder builder = createBuilder(context, themeResId, iconResId, title, message);
        builder.setPositiveButton(android.R.string.ok, okListener);
        return builder.show();
    }

    /**
     * Shows a question with a positive and, when {@code no} is not empty, a negative button. The
     * listener gets the answer, or dialogCancelled when the dialog is dismissed without one.
     */
    public static AlertDialog showSimpleQuestionDial(Context context, int themeResId, int iconResId, String title, String question,
                                                     String yes, String no, final SimpleQuestionListener listener, final Object tag) {
        AlertDialog.Builder builder = createBuilder(context, themeResId, iconResId, title, question);
        builder.setPositiveButton(yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    listener.dialogResponse(true, tag);
                }
            }
        });
        if (!TextUtils.isEmpty(no)) {
            builder.setNegativeButton(no, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (listener != null) {
                        listener.dialogResponse(false, tag);
                    }
                }
            });
        }
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (listener != null) {
                    listener.dialogCancelled(tag);
                }
            }
        });
        return builder.show();
    }

    private static AlertDialog.Builder createBuilder(Context context, int themeResId, int iconResId, String title, String message) {
        AlertDialog.Builder builder = themeResId > 0 ? new AlertDialog.Builder(context, themeResId) : new AlertDialog.Builder(context);
        if (iconResId > 0) {
            builder.setIcon(iconResId);
        }
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        builder.setMessage(message);
        return builder;
    }
}
