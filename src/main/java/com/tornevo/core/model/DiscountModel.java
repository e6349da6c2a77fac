/*
 * A coupon as the discount endpoint returns it, with every value, the percentage and usage limit
 * included, kept as a string. The constructor sets all nine fields, but only the code, the percent
 * off and the coupon message can be read back; the rest are only stored.
 */
package com.tornevo.core.model;

public class DiscountModel {

    private String id;
    private String couponCode;
    private String itemId;
    private String userId;
    private String itemType;
    private String percentOff;
    private String usageLimit;
    private String status;
    private String couponMessage;

    public DiscountModel(String id, String couponCode, String itemId, String userId, String itemType, String percentOff,
                         String usageLimit, String status, String couponMessage) {
        this.id = id;
        this.couponCode = couponCode;
        this.itemId = itemId;
        this.userId = userId;
        this.itemType = itemType;
        this.percentOff = percentOff;
        this.usageLimit = usageLimit;
        this.status = status;
        this.couponMessage = couponMessage;
    }

    public String getCouponCode() {
        return couponCode;
    }

    public String getPercentOff() {
        return percentOff;
    }

    public String getCouponMessage() {
        return couponMessage;
    }
}
