package com.tornevo.core.model;

/**
 * The app's configuration from the backend. A build whose version code is below minVersionCode is out of date.
 */
public class ConfigurationModel {

    private boolean discountEnabled;
    private int minVersionCode;

    public boolean isDiscountEnabled() {
        return discountEnabled;
    }

    public int getMinVersionCode() {
        return minVersionCode;
    }
}
