package com.ralvavan.billing;

/**
 * Lets the tests switch the billing stand-in between unpaid (its only state in the program) and
 * paid.
 */
public class StoreBillingTestAccess {

    public static void setPaid(boolean paid) {
        StoreBilling.setPaid(paid);
    }
}
