/*
 * Outcome of redeeming a voucher, keyed by its offer code, with the error on failure.
 */
package com.ralvavan.dp.kioskkit.listener;

import com.ralvavan.dp.connection.error.ConnectionError;

public interface KioskKitVoucherListener {
    void onUseVoucherCompleted(String offerCode);

    void onUseVoucherFailed(String offerCode, ConnectionError error);
}
