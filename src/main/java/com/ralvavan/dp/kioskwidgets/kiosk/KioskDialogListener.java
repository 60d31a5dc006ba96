package com.ralvavan.dp.kioskwidgets.kiosk;

import com.ralvavan.utils.DialogUtils;

/**
 * Shows the information and question dialogs asked for by the kiosk controllers.
 */
public interface KioskDialogListener {

    /**
     * @param resourceIconID icon of the dialog, 0 for none
     * @param title title of the dialog
     * @param content message of the dialog
     * @param dialogListener answer listener, null for a simple information dialog
     */
    void showInfoDialog(int resourceIconID, String title, String content, DialogUtils.SimpleQuestionListener dialogListener);
}
