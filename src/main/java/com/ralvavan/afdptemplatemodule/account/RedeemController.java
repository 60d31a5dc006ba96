package com.ralvavan.afdptemplatemodule.account;

import android.content.Context;

import com.ralvavan.dp.connection.error.ConnectionError;
import com.ralvavan.dp.kioskkit.KioskKitController;
import com.ralvavan.dp.kioskkit.listener.KioskKitVoucherListener;

/**
 * Voucher redemption for the template screens; one listener is told the voucher results.
 */
public class RedeemController {

    protected Context _context;
    protected KioskKitVoucherListener _voucherListener;

    public RedeemController(Context context) {
        _context = context;
    }

    public void setVoucherListener(KioskKitVoucherListener voucherListener) {
        _voucherListener = voucherListener;
    }

    /**
     * Uses a voucher code on the server; the result goes to the given listener (may be null) and
     * to the voucher listener set at that time.
     */
    public void useVoucher(String offerCode, final KioskKitVoucherListener resultListener) {
        KioskKitController.getInstance(_context).requestUseVoucher(offerCode, new KioskKitVoucherListener() {
            @Override
            public void onUseVoucherCompleted(String offerCode) {
                if (resultListener != null) {
                    resultListener.onUseVoucherCompleted(offerCode);
                }
                if (_voucherListener != null) {
                    _voucherListener.onUseVoucherCompleted(offerCode);
                }
            }

            @Override
            public void onUseVoucherFailed(String offerCode, ConnectionError error) {
                if (resultListener != null) {
                    resultListener.onUseVoucherFailed(offerCode, error);
                }
                if (_voucherListener != null) {
                    _voucherListener.onUseVoucherFailed(offerCode, error);
                }
            }
        });
    }
}
