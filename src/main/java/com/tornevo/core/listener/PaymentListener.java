/*
 * Callbacks for a payment's progress dialog, a failed transaction and the recorded purchase id.
 */
package com.tornevo.core.listener;

public interface PaymentListener {

    void showDialog();

    void hideDialog();

    void showTransactionFailedDialog();

    void setPurchaseId(int purchaseId);
}
