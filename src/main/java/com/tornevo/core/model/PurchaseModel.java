/*
 * Its fields match postPurchase's user, item, transaction, type and amount form fields. With no
 * getters, its values leave the object only through toString or by serialising the whole object.
 */
package com.tornevo.core.model;

/**
 * The last purchase made, kept in preferences until the backend has recorded it.
 */
public class PurchaseModel {

    private int userId;
    private int itemId;
    private String transactionId;
    private int itemType;
    private String amount;

    public PurchaseModel(int userId, int itemId, String transactionId, int itemType, String amount) {
        this.userId = userId;
        this.itemId = itemId;
        this.transactionId = transactionId;
        this.itemType = itemType;
        this.amount = amount;
    }

    @Override
    public String toString() {
        return "PurchaseModel{userId=" + userId + ", itemId=" + itemId + ", transactionId=" + transactionId + ", itemType=" + itemType + ", amount=" + amount + "}";
    }
}
