/*
 * Runs in-app payments through the Paytm SDK and reports each outcome to the app's backend. A
 * checksum is requested from the server first and then passed to the SDK to start the transaction.
 * On success the purchase is cached in shared preferences and posted to the purchase endpoint. On
 * any failure a "lead" carrying a remark is sent instead, and the caller is told to show its
 * failure dialog. generateChecksum stores the item id and item type on the instance and the later
 * callbacks read them, so it has to run first. Coupon validation saves the returned discount in
 * preferences, and the price helpers read it back to lower an amount.
 */
package com.tornevo.core.viewmodel;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;

import com.tornevo.core.R;
import com.tornevo.core.communication.Checksum;
import com.tornevo.core.communication.PaymentResponse;
import com.tornevo.core.communication.Paytm;
import com.tornevo.core.listener.PaymentDiscountListener;
import com.tornevo.core.listener.PaymentListener;
import com.tornevo.core.model.ConfigurationModel;
import com.tornevo.core.model.DiscountModel;
import com.tornevo.core.model.DiscountRequestModel;
import com.tornevo.core.model.DiscountResponseModel;
import com.tornevo.core.model.PurchaseModel;
import com.tornevo.core.retrofit.Api;
import com.tornevo.core.retrofit.RetrofitClient;
import com.tornevo.core.utils.AppUtil;
import com.tornevo.core.utils.LoginManager;
import com.tornevo.core.utils.PaymentFailedDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.paytm.pgsdk.PaytmOrder;
import com.paytm.pgsdk.PaytmPGService;
import com.paytm.pgsdk.PaytmPaymentTransactionCallback;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

/**
 * Keeps the current item between asynchronous callbacks, so one instance should drive one payment
 * at a time.
 */
public class PaymentViewModel extends AndroidViewModel {

    private static final String TAG = PaymentViewModel.class.getSimpleName();
    private Api api;
    private SharedPreferences sharedpreferences;
    private SharedPreferences.Editor editor;
    /**
     * Holds the user id and auth token, read from LoginManager once at construction; a login
     * change after that is not reflected here. Every backend call except getChecksum sends these
     * headers.
     */
    private Map<String, String> headers;
    private LoginManager loginManager;
    /**
     * Set by generateChecksum and read by insertLead, insertComboLead and both purchase calls; it
     * stays 0 until generateChecksum has run.
     */
    private int itemId;
    private int itemType;
    private PaymentFailedDialog failedDialog;
    /**
     * Gson target type, overwritten by getDiscount and isDiscountEnabled just before each parse.
     */
    Type type;

    public PaymentViewModel(@NonNull Application application) {
        super(application);
        this.api = RetrofitClient.getInstance().getApi();
        sharedpreferences = AppUtil.getAppPreferences(getApplication());
        // One editor is reused for every preference write in this class, and each write is
        // followed by commit, which writes synchronously.
        editor = sharedpreferences.edit();
        loginManager = new LoginManager(getApplication());
        headers = new HashMap<>();
        headers.put("User-ID", loginManager.getuserid());
        headers.put("Authorization", loginManager.gettoken());
    }

    /**
     * Entry point for a payment. mode 0 records a normal purchase of itemType and mode 1 records a
     * combo; with any other mode a successful transaction leads to no purchase call.
     * isStudyMaterialSelected is forwarded as-is to the purchase request.
     */
    public void generateChecksum(Activity activity, PaymentListener paymentListener, String amount, int itemId, int itemType, int mode, int isStudyMaterialSelected) {
        Timber.e("generateChecksum");
        // Stored before the asynchronous request so that a lead sent from any later failure
        // callback carries the right item.
        this.itemId = itemId;
        this.itemType = itemType;
        Timber.e("Amount : " + amount);
        // The same Paytm object feeds both the checksum request and the SDK parameter map, so both
        // carry identical values.
        Paytm paytm = new Paytm("YOUR_PAYTM_MERCHANT_ID", "WAP", amount, "WEBSTAGING", "https://pguat.paytm.com/paytmchecksum/paytmCallback.jsp", "Retail102");
        api.getChecksum(paytm.getmId(), paytm.getOrderId(), paytm.getCustId(), paytm.getChannelId(), paytm.getTxnAmount(), paytm.getWebsite(), paytm.getCallBackUrl(), paytm.getIndustryTypeId()).enqueue(new Callback<Checksum>() {
            @Override
            public void onResponse(@NonNull Call<Checksum> call, @NonNull Response<Checksum> response) {
                // A non-2xx reply means no checksum, so the flow stops here and records a lead
                // instead of opening the payment screen.
                if (!response.isSuccessful()) {
                    Timber.e("error" + response);
                    insertLead("PayTM Transaction - Checksum not Generated", paymentListener);
                    return;
                }
                // Assumes a successful reply always has a body; a null body would throw here.
                initializePayTMPayment(activity, paymentListener, response.body().getChecksumHash(), paytm, mode, itemType, isStudyMaterialSelected);
            }

            @Override
            public void onFailure(@NonNull Call<Checksum> call, @NonNull Throwable t) {
                insertLead("PayTM Transaction - Checksum not Generated", paymentListener);
            }
        });
    }

    /**
     * Builds the order from the Paytm fields plus the server checksum, then hands control to the
     * SDK. Each outcome arrives through exactly one callback below, and every path except success
     * ends in insertLead.
     */
    private void initializePayTMPayment(Activity activity, PaymentListener paymentListener, String checksum, final Paytm paytm, int mode, int itemType, int isStudyMaterialSelected) {
        Timber.e("initializePayTMPayment");
        PaytmPGService service = PaytmPGService.getProductionService();
        HashMap<String, String> paramMap = new HashMap<>();
        paramMap.put("MID", "YOUR_PAYTM_MERCHANT_ID");
        paramMap.put("ORDER_ID", paytm.getOrderId());
        paramMap.put("CUST_ID", paytm.getCustId());
        paramMap.put("CHANNEL_ID", paytm.getChannelId());
        paramMap.put("TXN_AMOUNT", paytm.getTxnAmount());
        paramMap.put("WEBSITE", paytm.getWebsite());
        paramMap.put("CALLBACK_URL", paytm.getCallBackUrl());
        paramMap.put("CHECKSUMHASH", checksum);
        paramMap.put("INDUSTRY_TYPE_ID", paytm.getIndustryTypeId());
        PaytmOrder order = new PaytmOrder(paramMap);
        // The order must be set on the service before startPaymentTransaction is called.
        service.initialize(order, null);
        service.startPaymentTransaction(activity, true, true, new PaytmPaymentTransactionCallback() {
            @Override
            public void someUIErrorOccurred(String inErrorMessage) {
                Toast.makeText(getApplication(), getApplication().getResources().getString(R.string.ui_error), Toast.LENGTH_LONG).show();
                Timber.e("PayTM someUIErrorOccurred : " + inErrorMessage);
                insertLead("PayTM Transaction - UI Error", paymentListener);
            }

            @Override
            public void onTransactionResponse(Bundle inResponse) {
                Timber.e("PayTM onTransactionResponse : " + inResponse.toString());
                // Only the exact status "TXN_SUCCESS" counts as paid. Any other status, or a
                // missing one, is treated as a failed transaction.
                if ("TXN_SUCCESS".equals(inResponse.getString("STATUS"))) {
                    Timber.e("Payment Successful");
                    if (mode == 0) { //Normal Purchase
                        // The stored user id must parse as an integer, otherwise parseInt throws
                        // inside the SDK callback.
                        PurchaseModel purchaseModel = new PurchaseModel(Integer.parseInt(loginManager.getuserid()), itemId, inResponse.getString("TXNID"), itemType, paytm.getTxnAmount());
                        // Cached before the server call, so the purchase survives locally if
                        // posting it fails; it is cleared only once the server accepts it.
                        savePurchaseModel(purchaseModel);
                        // Converts the amount to hundredths and rounds it, so "499.5" becomes
                        // 49950.0 × 1 → 49950 and is sent as "49950". The TXNID is passed in the
                        // parameter named razorPayId.
                        callPurchaseApi(paymentListener, inResponse.getString("TXNID"), itemType, String.valueOf(Math.round(Double.parseDouble(paytm.getTxnAmount()) * 100)), isStudyMaterialSelected);
                    } else if (mode == 1) { //Combo
                        // Combo purchases are always recorded with item type 4, whatever itemType
                        // was passed in.
                        PurchaseModel purchaseModel = new PurchaseModel(Integer.parseInt(loginManager.getuserid()), itemId, inResponse.getString("TXNID"), 4, paytm.getTxnAmount());
                        savePurchaseModel(purchaseModel);
                        callComboPaymentApi(activity, paymentListener, inResponse.getString("TXNID"), String.valueOf(Math.round(Double.parseDouble(paytm.getTxnAmount()) * 100)), isStudyMaterialSelected);
                    }
                } else {
                    insertLead("PayTM Transaction - Response Unsuccessful", paymentListener);
                }
            }

            @Override
            public void networkNotAvailable() {
                Toast.makeText(getApplication(), getApplication().getResources().getString(R.string.network_connection_check_connectivity), Toast.LENGTH_LONG).show();
                Timber.e("PayTM networkNotAvailable");
                insertLead("PayTM Transaction - Network not Available", paymentListener);
            }

            @Override
            public void clientAuthenticationFailed(String inErrorMessage) {
                Toast.makeText(getApplication(), getApplication().getResources().getString(R.string.authentication_failed_server_error), Toast.LENGTH_LONG).show();
                Timber.e("PayTM clientAuthenticationFailed : " + inErrorMessage);
                insertLead("PayTM Transaction - Client Authentication Failed", paymentListener);
            }

            @Override
            public void onErrorLoadingWebPage(int iniErrorCode, String inErrorMessage, String inFailingUrl) {
                Toast.makeText(getApplication(), getApplication().getResources().getString(R.string.unable_to_load_webpage), Toast.LENGTH_LONG).show();
                Timber.e("PayTM onErrorLoadingWebPage : " + inErrorMessage);
                insertLead("PayTM Transaction - Unable to load WebPage", paymentListener);
            }

            @Override
            public void onBackPressedCancelTransaction() {
                Toast.makeText(getApplication(), getApplication().getResources().getString(R.string.transaction_cancelled), Toast.LENGTH_LONG).show();
                Timber.e("PayTM onBackPressedCancelTransaction");
                insertLead("PayTM Transaction - Back Pressed Transaction Cancelled", paymentListener);
            }

            @Override
            public void onTransactionCancel(String inErrorMessage, Bundle inResponse) {
                Toast.makeText(getApplication(), getApplication().getResources().getString(R.string.transaction_cancelled), Toast.LENGTH_LONG).show();
                Timber.e("PayTM onTransactionCancel : " + inErrorMessage + " " + inResponse.toString());
                insertLead("PayTM Transaction - Transaction Cancelled", paymentListener);
            }
        });
    }

    /**
     * The failure dialog is shown at once, before the request goes out. The server's answer is
     * only logged, and a network failure shows the exception message in a toast. The item id and
     * type come from the fields last set by generateChecksum.
     */
    public void insertLead(String remarks, PaymentListener paymentListener) {
        Timber.e("insertLead : " + loginManager.getuserid() + " " + itemId + " " + itemType + " " + remarks);
        paymentListener.showTransactionFailedDialog();
        api.insertLeads(headers, loginManager.getuserid(), itemId, itemType, remarks).enqueue(new Callback<PaymentResponse>() {
            @Override
            public void onResponse(@NonNull Call<PaymentResponse> call, @NonNull Response<PaymentResponse> response) {
                Timber.e("insertLead onResponse " + response.code());
            }

            @Override
            public void onFailure(@NonNull Call<PaymentResponse> call, @NonNull Throwable t) {
                Timber.e("insertLead onFailure " + t.getMessage());
                Toast.makeText(getApplication(), t.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Combo variant of insertLead. It sends item type 1 instead of the stored type and finishes
     * the activity after the request returns, whether it succeeded or failed.
     */
    public void insertComboLead(Activity activity, String remarks, PaymentListener paymentListener) {

        Timber.e(loginManager.getuserid() + " " + itemId + " " + itemType + " " + remarks);
        paymentListener.showTransactionFailedDialog();
        api.insertLeads(headers, loginManager.getuserid(), itemId, 1, remarks).enqueue(new Callback<PaymentResponse>() {
            @Override
            public void onResponse(@NonNull Call<PaymentResponse> call, @NonNull Response<PaymentResponse> response) {
                Timber.e("insertLead onResponse " + response.code());
                activity.finish();
            }

            @Override
            public void onFailure(@NonNull Call<PaymentResponse> call, @NonNull Throwable t) {
                Timber.e("insertLead onFailure " + t.getMessage());
                Toast.makeText(getApplication(), t.getMessage(), Toast.LENGTH_LONG).show();
                activity.finish();
            }
        });
    }

    /**
     * Posts a confirmed payment. The itemType parameter is what gets sent, while the log line
     * prints the field. A 2xx reply clears the cached purchase; a non-2xx reply or a network
     * failure leaves the cache in place and records a lead.
     */
    public void callPurchaseApi(PaymentListener paymentListener, String razorPayId, int itemType, String amount, int isStudyMaterialSelected) {
        paymentListener.showDialog();
        Timber.e("callPurchaseApi : " + loginManager.getuserid() + " " + itemId + " " + razorPayId + " " + this.itemType + " " + amount);
        // The user id must parse as an integer here as well, and the study-material flag is sent
        // as its decimal string, e.g. 1 → "1".
        api.postPurchase(headers, Integer.parseInt(loginManager.getuserid()), itemId, razorPayId, itemType, amount, String.valueOf(isStudyMaterialSelected)).enqueue(new Callback<PaymentResponse>() {
            @Override
            public void onResponse(@NonNull Call<PaymentResponse> call, @NonNull Response<PaymentResponse> response) {
                // The progress dialog is hidden before branching, so it is closed on both
                // outcomes.
                paymentListener.hideDialog();
                if (response.isSuccessful()) {
                    resetPurchaseModel();
                    Toast.makeText(getApplication(), getApplication().getResources().getString(R.string.transaction_successful), Toast.LENGTH_LONG).show();
                } else {
                    insertLead("Purchase Table not Updated", paymentListener);
                }
            }

            @Override
            public void onFailure(@NonNull Call<PaymentResponse> call, @NonNull Throwable t) {
                Timber.e("onFailure : onPaymentSuccess");
                paymentListener.hideDialog();
                insertLead("Purchase Table not Updated", paymentListener);
            }
        });
    }

    /**
     * Checks connectivity first. When offline it skips the progress dialog and goes straight to a
     * combo lead, which finishes the activity.
     */
    public void callComboPaymentApi(Activity activity, PaymentListener paymentListener, String razorPayId, String amount, int isStudyMaterialSelected) {
        if (AppUtil.isNetworkAvailable(getApplication())) {
            paymentListener.showDialog();
            Timber.e("callComboPaymentApi : " + loginManager.getuserid() + " " + itemId + " " + razorPayId + " " + itemType);
            Timber.e("callComboPaymentApi : " + Integer.parseInt(loginManager.getuserid()) + " " + razorPayId);
            // Item type 4 matches the value cached by the combo branch of initializePayTMPayment.
            api.postPurchase(headers, Integer.parseInt(loginManager.getuserid()), itemId, razorPayId, 4, amount, String.valueOf(isStudyMaterialSelected)).enqueue(new Callback<PaymentResponse>() {
                @Override
                public void onResponse(@NonNull Call<PaymentResponse> call, @NonNull Response<PaymentResponse> response) {
                    paymentListener.hideDialog();
                    if (response.isSuccessful()) {
                        resetPurchaseModel();
                        Toast.makeText(getApplication(), getApplication().getResources().getString(R.string.transaction_successful), Toast.LENGTH_LONG).show();
                        // The activity closes only after the server confirms; both failure paths
                        // close it through insertComboLead instead.
                        activity.finish();
                    } else {
                        insertComboLead(activity, "Purchase Table not Updated", paymentListener);
                    }
                }

                @Override
                public void onFailure(@NonNull Call<PaymentResponse> call, @NonNull Throwable t) {
                    Timber.e("onFailure : onPaymentSuccess");
                    paymentListener.hideDialog();
                    insertComboLead(activity, "Purchase Table not Updated", paymentListener);
                }
            });
        } else {
            insertComboLead(activity, "Purchase Table not Updated", paymentListener);
        }
    }

    /**
     * Storing null removes the key in SharedPreferences, so the next read returns its default.
     */
    public void resetPurchaseModel() {
        editor.putString("LAST_PURCHASE_MODEL", null);
        editor.commit();
    }

    /**
     * Returns an empty string when no order id has been stored.
     */
    public String getRazorPayOrderId() {
        return sharedpreferences.getString("RAZORPAY_ORDER_ID", "");
    }

    /**
     * The model is serialized with a fresh Gson instance and replaces any earlier pending
     * purchase.
     */
    public void savePurchaseModel(PurchaseModel purchaseModel) {
        editor.putString("LAST_PURCHASE_MODEL", new Gson().toJson(purchaseModel));
        editor.commit();
    }

    /**
     * Validates a coupon. The current user id is written into the request model first, overwriting
     * whatever it held. The listener's dialog is shown before the call and closed or updated in
     * every branch of the reply.
     */
    public void discount(PaymentDiscountListener paymentDiscountListener, DiscountRequestModel discountRequestModel) {

        discountRequestModel.setUserId(loginManager.getuserid());
        Timber.e(discountRequestModel.toString());
        paymentDiscountListener.showDialog();
        api.discount(headers, loginManager.getuserid(), discountRequestModel.getCouponCode(), discountRequestModel.getUserId(), discountRequestModel.getItemType(), discountRequestModel.getItemId()).enqueue(new Callback<DiscountResponseModel>() {
            @Override
            public void onResponse(@NonNull Call<DiscountResponseModel> call, @NonNull Response<DiscountResponseModel> response) {
                Timber.e("discount onResponse " + response.code());
                // The code check limits this branch to 2xx replies, on top of isSuccessful.
                if (response.isSuccessful() && response.code() < 300) {
                    if (response.body() != null) {
                        Timber.e("discount Response :" + response.body().toString());
                    }
                    Toast.makeText(getApplication(), getApplication().getResources().getString(R.string.coupon_applied_successfully), Toast.LENGTH_SHORT).show();
                    // The returned discount is saved, and from then on getTransactionPrice applies
                    // it; it stays saved until resetDiscountModel removes it.
                    editor.putString("DISCOUNT_MODEL", new Gson().toJson(response.body().getDiscount()));
                    editor.commit();
                    paymentDiscountListener.showCouponMessage(response.body().getDiscount());
                } else {
                    // Error codes map to messages. 404 reports through showCouponMessage(null);
                    // 401, 500, 504 and every other code call dismissDialog.
                    if (response.code() == 401) {
                        Timber.e(getApplication().getResources().getString(R.string.authentication_error));
                        Toast.makeText(getApplication(), getApplication().getResources().getString(R.string.authentication_error), Toast.LENGTH_SHORT).show();
                        paymentDiscountListener.dismissDialog();
                    } else if (response.code() == 404) {
                        Timber.e(getApplication().getResources().getString(R.string.invalid_coupon));
                        Toast.makeText(getApplication(), getApplication().getResources().getString(R.string.invalid_coupon), Toast.LENGTH_SHORT).show();
                        paymentDiscountListener.showCouponMessage(null);
                    } else if (response.code() == 500) {
                        Timber.e(getApplication().getResources().getString(R.string.failure_message));
                        Toast.makeText(getApplication(), getApplication().getResources().getString(R.string.failure_message), Toast.LENGTH_SHORT).show();
                        paymentDiscountListener.dismissDialog();
                    } else if (response.code() == 504) {
                        Timber.e(getApplication().getResources().getString(R.string.timeout_message));
                        Toast.makeText(getApplication(), getApplication().getResources().getString(R.string.timeout_message), Toast.LENGTH_SHORT).show();
                        paymentDiscountListener.dismissDialog();
                    } else {
                        Timber.e(getApplication().getResources().getString(R.string.server_error));
                        Toast.makeText(getApplication(), getApplication().getResources().getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                        paymentDiscountListener.dismissDialog();
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<DiscountResponseModel> call, @NonNull Throwable t) {
                // A network failure is reported like an invalid coupon: the listener gets a null
                // discount.
                Timber.e("discount onFailure " + t.getMessage());
                Toast.makeText(getApplication(), t.getMessage(), Toast.LENGTH_LONG).show();
                paymentDiscountListener.showCouponMessage(null);
            }
        });
    }

    /**
     * Removing the key makes getDiscount return null, so the price helpers go back to returning
     * the amount unchanged.
     */
    public void resetDiscountModel() {
        Timber.e("resetDiscountModel");
        editor.putString("DISCOUNT_MODEL", null);
        editor.commit();
    }

    /**
     * Writes a fixed discount model for the current user under the same key a real coupon uses, so
     * the price helpers pick it up.
     */
    public void testDiscountModel() {
        Timber.e("testDiscountModel");
        editor.putString("DISCOUNT_MODEL", new Gson().toJson(new DiscountModel("1", "AS", "53", loginManager.getuserid(), "1", "1", "1", "1", "Flat 1% off")));
        editor.commit();
    }

    /**
     * Returns null when no discount is stored, because Gson yields null for a null JSON string.
     */
    public DiscountModel getDiscount() {
        type = new TypeToken<DiscountModel>() {
        }.getType();
        return new Gson().fromJson(sharedpreferences.getString("DISCOUNT_MODEL", null), type);
    }

    /**
     * Returns false when no configuration has been stored under CONFIGURATION_MODEL; otherwise it
     * returns the stored flag.
     */
    public boolean isDiscountEnabled() {
        type = new TypeToken<ConfigurationModel>() {
        }.getType();
        ConfigurationModel configurationModel = new Gson().fromJson(sharedpreferences.getString("CONFIGURATION_MODEL", null), type);
        if (configurationModel == null) {
            return false;
        } else {
            return configurationModel.isDiscountEnabled();
        }
    }

    /**
     * Applies the stored percent-off and rounds up. For "499" at 10 percent: 499 − 49.9 = 449.1,
     * ceil gives 450.0, returned as "450.0". Without a discount the input string comes back
     * unchanged. A non-integer percentOff or a non-numeric amount throws NumberFormatException.
     */
    public String getTransactionPrice(String amount) {
        DiscountModel discount = getDiscount();
        if (discount != null) {
            int percent = Integer.parseInt(discount.getPercentOff());
            Double amountDouble = Double.parseDouble(amount);
            amount = String.valueOf(Math.ceil(amountDouble - ((amountDouble * percent) / 100)));
        }
        return amount;
    }

    /**
     * Uses the same formula as getTransactionPrice. For "500" at 15 percent: 500 − 75 = 425.0,
     * returned as "425.0". Any stored discount rounds up to the next whole unit.
     */
    public String getNearestTransactionPrice(String amount) {
        DiscountModel discount = getDiscount();
        if (discount != null) {
            int percent = Integer.parseInt(discount.getPercentOff());
            Double amountDouble = Double.parseDouble(amount);
            amount = String.valueOf(Math.ceil(amountDouble - ((amountDouble * percent) / 100)));
        }
        return amount;
    }
}
