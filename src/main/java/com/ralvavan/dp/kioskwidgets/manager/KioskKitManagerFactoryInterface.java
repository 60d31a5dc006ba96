package com.ralvavan.dp.kioskwidgets.manager;

import com.ralvavan.dp.kioskwidgets.manager.issue.interfaces.IssueManagerInterface;

/**
 * Gives the UI-facing managers of the kiosk.
 */
public interface KioskKitManagerFactoryInterface {

    /**
     * @return the one issue manager of the application
     */
    IssueManagerInterface getIssueManager();
}
