/*
 * The discount endpoint's reply; the coupon is read through getDiscount.
 */
package com.tornevo.core.model;

public class DiscountResponseModel {

    private DiscountModel discount;

    public DiscountModel getDiscount() {
        return discount;
    }
}
