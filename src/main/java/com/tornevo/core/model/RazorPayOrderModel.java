/*
 * The razorpay/order endpoint's reply, carrying the id of the order it made.
 */
package com.tornevo.core.model;

public class RazorPayOrderModel {

    private String orderId;

    public String getOrderId() {
        return orderId;
    }
}
