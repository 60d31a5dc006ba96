package com.ralvavan.dp.kiosksearch.fragmentinterface;

/**
 * <p>
 * List of nested listeners notifying when the nested request searching is finished.
 * </p>
 */
public interface SearchRecoveryListener
{
    /** Called when the list for a tab has been built **/
    void updateTab(String tabName, int itemNumber);
}
