package com.ralvavan.dp.kioskwidgets.kiosk;

import android.content.Context;
import android.content.Intent;

import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.dp.reader.services.search.KioskSearchIntentService;
import com.ralvavan.utils.DialogUtils;

import java.io.File;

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
     * Ask the search service to drop the index of a deleted zave folder. The service finds it in the
     * folder's parent by the issue id ZaveIndex reads from the folder name: its second "_" part.
     */
    protected void performZaveDeleted(String zavePath) {
        File folder = new File(zavePath);
        String[] nameParts = folder.getName().split("_");
        Intent deleteIndex = new Intent(_context, KioskSearchIntentService.class);
        deleteIndex.putExtra(KioskSearchIntentService.REQUEST_IN, KioskSearchIntentService.DELETE_INDEX);
        deleteIndex.putExtra(KioskSearchIntentService.ISSUE_ID, (nameParts.length >= 2) ? nameParts[1] : folder.getName());
        deleteIndex.putExtra(KioskSearchIntentService.CACHE_PATH, folder.getParent());
        _context.startService(deleteIndex);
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
