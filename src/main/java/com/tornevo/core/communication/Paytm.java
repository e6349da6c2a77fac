/*
 * Carries the fields that getChecksum posts to the backend, with one getter per form field. All
 * fields are final, so an object's ids stay fixed for its life, while each new object gets fresh
 * ones.
 */
package com.tornevo.core.communication;

import java.util.UUID;

/**
 * The fields of one Paytm transaction; the order and customer ids are made new for each.
 */
public class Paytm {

    private final String mId;
    private final String orderId;
    private final String custId;
    private final String channelId;
    private final String txnAmount;
    private final String website;
    private final String callBackUrl;
    private final String industryTypeId;

    public Paytm(String mId, String channelId, String txnAmount, String website, String callBackUrl, String industryTypeId) {
        this.mId = mId;
        // A random UUID has its hyphens removed, leaving 32 hex digits, of which the first 16 are
        // kept. The id is therefore ORDER plus 16 hex characters, 21 in all; the customer id is
        // built the same way with CUST.
        this.orderId = "ORDER" + UUID.randomUUID().toString().replace("-", "").substring(0, 16);
        this.custId = "CUST" + UUID.randomUUID().toString().replace("-", "").substring(0, 16);
        this.channelId = channelId;
        this.txnAmount = txnAmount;
        this.website = website;
        this.callBackUrl = callBackUrl;
        this.industryTypeId = industryTypeId;
    }

    public String getmId() {
        return mId;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getCustId() {
        return custId;
    }

    public String getChannelId() {
        return channelId;
    }

    public String getTxnAmount() {
        return txnAmount;
    }

    public String getWebsite() {
        return website;
    }

    public String getCallBackUrl() {
        return callBackUrl;
    }

    public String getIndustryTypeId() {
        return industryTypeId;
    }
}
