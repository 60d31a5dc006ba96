package com.ralvavan.dp.kioskwidgets.kiosk;

import android.content.Context;

import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.utils.DialogUtils;

/**
 * Base of the UI-side kiosk controllers: holds the context, the KioskKit data controller and the
 * listener that shows the controllers' dialogs.
 */
public abstract class KioskController {

    protected Context _context;

    protected KioskKitController _kkController;

    protected KioskDialogListener _kioskDialogListener;

    public KioskController(Context context) {
        Context applicationContext = context.getApplicationContext();
        _context = (applicationContext != null) ? applicationContext : context;
        _kkController = KioskKitController.getInstance(_context);
    }

    /**
     * @param kioskDialogListener shows the dialogs asked for by this controller, may be null
     */
    public void setKioskDialogListener(KioskDialogListener kioskDialogListener) {
        _kioskDialogListener = kioskDialogListener;
    }

    /**
     * Ask the dialog listener to show a dialog. Without a listener nothing is shown.
     */
    protected void performShowInfoDialog(int resourceIconID, String title, String content, DialogUtils.SimpleQuestionListener dialogListener) {
        if (_kioskDialogListener != null) {
            _kioskDialogListener.showInfoDialog(resourceIconID, title, content, dialogListener);
        }
    }
}
