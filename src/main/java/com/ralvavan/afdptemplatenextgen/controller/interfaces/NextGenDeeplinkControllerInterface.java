package com.ralvavan.afdptemplatenextgen.controller.interfaces;

/**
 * Keeps the "buy this issue" request that came with a deep link, for the issue detail view.
 */
public interface NextGenDeeplinkControllerInterface {

    /**
     * @return true while a buy requested by a deep link is pending
     */
    boolean onBuyReceived();

    /**
     * Drops the pending buy request (done, failed or answered).
     */
    void onBuyCanceled();
}
