// Billing stand-in for the Paytm SDK's PaytmPGService (not served by any registry here). It shows no payment page
// and takes no money: every transaction answers unpaid (STATUS TXN_FAILURE), except the one after a test's own
// call of answerNextTransactionPaid().
package com.paytm.pgsdk;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class PaytmPGService {

    private static final PaytmPGService PRODUCTION_SERVICE = new PaytmPGService();
    private static boolean nextTransactionPaid;
    private PaytmOrder order;

    public static PaytmPGService getProductionService() {
        return PRODUCTION_SERVICE;
    }

    public static void answerNextTransactionPaid() {
        nextTransactionPaid = true;
    }

    public void initialize(PaytmOrder order, Object certificate) {
        this.order = order;
    }

    public void startPaymentTransaction(Context context, boolean hideHeader, boolean sendAllChecksumResponseParamsToPG,
                                        PaytmPaymentTransactionCallback callback) {
        Bundle response = new Bundle();
        response.putString("ORDERID", order.getRequestParamMap().get("ORDER_ID"));
        response.putString("TXNAMOUNT", order.getRequestParamMap().get("TXN_AMOUNT"));
        response.putString("STATUS", nextTransactionPaid ? "TXN_SUCCESS" : "TXN_FAILURE");
        response.putString("TXNID", nextTransactionPaid ? "PTM" + UUID.randomUUID().toString().replace("-", "") : "");
        nextTransactionPaid = false;
        new Handler(Looper.getMainLooper()).post(() -> callback.onTransactionResponse(response));
    }
}
