package com.tornevo.core.utils;

import android.app.AlertDialog;
import android.content.Context;

import com.tornevo.core.R;
import com.tornevo.core.listener.PaymentListener;

/**
 * Tells the buyer that the payment failed; closing it also closes the payment screens that are still open.
 */
public class PaymentFailedDialog extends AlertDialog {

    public PaymentFailedDialog(Context context, PaymentListener paymentListener) {
        super(context);
        setTitle(R.string.transaction_failed);
        setMessage(context.getString(R.string.payment_failed_message));
        setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), (dialog, which) -> paymentListener.hideDialog());
    }
}
