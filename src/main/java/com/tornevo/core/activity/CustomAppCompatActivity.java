package com.tornevo.core.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.razorpay.Checkout;
import com.tornevo.core.R;
import com.tornevo.core.utils.AppUtil;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * Base of the app's screens: opens Razorpay Checkout for the order created last, and shows the app-check dialog.
 */
public class CustomAppCompatActivity extends AppCompatActivity {

    /**
     * The order id is the one stored under RAZORPAY_ORDER_ID; the amount is in paise. Razorpay answers through the
     * activity's PaymentResultListener.
     */
    public void startPayment(Activity activity, int itemId, int itemType, String title, Double amount, int isStudyMaterialSelected) {
        try {
            JSONObject notes = new JSONObject();
            notes.put("item_id", itemId);
            notes.put("item_type", itemType);
            notes.put("is_study_material_selected", isStudyMaterialSelected);
            JSONObject options = new JSONObject();
            options.put("name", getString(R.string.app_name));
            options.put("description", title);
            options.put("order_id", AppUtil.getAppPreferences(this).getString("RAZORPAY_ORDER_ID", ""));
            options.put("currency", "INR");
            options.put("amount", amount);
            options.put("notes", notes);
            new Checkout().open(activity, options);
        } catch (JSONException e) {
            Timber.e("startPayment : " + e.getMessage());
            Toast.makeText(this, R.string.transaction_initiation_failed, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Type 0 offers Exit, type 1 Update.
     */
    public void checkResult(String title, String message, int type) {
        Intent intent = new Intent(this, CheckActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("message", message);
        intent.putExtra("type", type);
        startActivity(intent);
        finish();
    }
}
