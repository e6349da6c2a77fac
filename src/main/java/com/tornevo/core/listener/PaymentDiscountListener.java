package com.tornevo.core.listener;

import com.tornevo.core.model.DiscountModel;

public interface PaymentDiscountListener {

    void showDialog();

    void dismissDialog();

    /**
     * A null discount means the coupon was not accepted.
     */
    void showCouponMessage(DiscountModel discountModel);
}
