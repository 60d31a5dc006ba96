package com.ralvavan.dp.kioskkit;

import android.content.Context;

import com.ralvavan.dp.kioskkit.model.Product;

import java.text.NumberFormat;
import java.util.Currency;
import java.util.Locale;

/**
 * Product helpers of the kiosk (one per process).
 */
public class KioskKitProductController {

    private static KioskKitProductController _instance;

    private KioskKitProductController() {
    }

    public static synchronized KioskKitProductController getInstance() {
        if (_instance == null) {
            _instance = new KioskKitProductController();
        }
        return _instance;
    }

    /**
     * The product's price as shown to the user. A price given as "amount ISO-currency" (e.g.
     * "9.99 EUR") is formatted for the device's locale ("9,99 €" in French); any other text is
     * shown as given; no price gives "".
     */
    public String getFormatedPriceForProduct(Context context, Product product) {
        String price = (product != null ? product.getPrice() : null);
        if (price == null) {
            return "";
        }
        String[] parts = price.trim().split("\\s+");
        if (parts.length == 2) {
            try {
                double amount = Double.parseDouble(parts[0]);
                Currency currency = Currency.getInstance(parts[1]);
                Locale locale = (context != null ? context.getResources().getConfiguration().locale : Locale.getDefault());
                NumberFormat format = NumberFormat.getCurrencyInstance(locale);
                format.setCurrency(currency);
                return format.format(amount);
            } catch (IllegalArgumentException e) {
                // not "amount currency": shown as given
            }
        }
        return price;
    }
}
