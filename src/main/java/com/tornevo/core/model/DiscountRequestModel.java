/*
 * Holds the four values the discount endpoint posts as form fields: coupon code, user, item type
 * and item id. The user id is the only field that can change after construction, through
 * setUserId, and toString prints all four.
 */
package com.tornevo.core.model;

public class DiscountRequestModel {

    private String couponCode;
    private String userId;
    private String itemType;
    private String itemId;

    public DiscountRequestModel(String couponCode, String userId, String itemType, String itemId) {
        this.couponCode = couponCode;
        this.userId = userId;
        this.itemType = itemType;
        this.itemId = itemId;
    }

    public String getCouponCode() {
        return couponCode;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getItemType() {
        return itemType;
    }

    public String getItemId() {
        return itemId;
    }

    @Override
    public String toString() {
        return "DiscountRequestModel{couponCode=" + couponCode + ", userId=" + userId + ", itemType=" + itemType + ", itemId=" + itemId + "}";
    }
}
