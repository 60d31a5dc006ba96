/*
 * Declares a last-read controller contract: a LastReadController listener is registered, issues
 * are requested by a list of product ids, and read takes an activity, an extra data id and a kiosk
 * dialog listener.
 */
package com.ralvavan.afdptemplatenextgen.controller.interfaces;

import android.app.Activity;

import com.ralvavan.afdptemplatenextgen.controller.LastReadController;
import com.ralvavan.dp.kioskwidgets.kiosk.KioskDialogListener;

import java.util.List;

public interface LastReadControllerInterface {

    void setListener(LastReadController.OnLastReadGotListener onLastReadGotListener);

    void getIssuesByIds(List<String> productIdList);

    void read(Activity activity, String extraDataId, KioskDialogListener kioskDialogListener);
}
