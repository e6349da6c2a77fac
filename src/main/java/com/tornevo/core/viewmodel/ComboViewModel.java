/*
 * Fetches the combo list from the server, caches it as JSON in the app preferences, and reads it
 * back for callers. It also stores the chosen combo and runs a two-step combo purchase. First
 * callPaymentApi records the purchase. On success it either creates a Razorpay order or hands off
 * to the listener's Paytm method. A Razorpay order id is written under RAZORPAY_ORDER_ID before
 * the listener's startPayment runs. Both steps share the headers map built in the constructor, and
 * getDiscount reads a discount model cached under DISCOUNT_MODEL. Each purchase method has a
 * CourseListener overload and a GoogleDriveCourseListener overload, which differ only in the
 * callback arguments they pass.
 */
package com.tornevo.core.viewmodel;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.widget.Toast;

import androidx.lifecycle.AndroidViewModel;

import com.tornevo.core.R;
import com.tornevo.core.communication.PaymentResponse;
import com.tornevo.core.listener.ComboListener;
import com.tornevo.core.listener.CourseListener;
import com.tornevo.core.listener.GoogleDriveCourseListener;
import com.tornevo.core.model.ComboModel;
import com.tornevo.core.model.ComboResponseModel;
import com.tornevo.core.model.DiscountModel;
import com.tornevo.core.model.RazorPayOrderModel;
import com.tornevo.core.retrofit.Api;
import com.tornevo.core.retrofit.RetrofitClient;
import com.tornevo.core.utils.AppUtil;
import com.tornevo.core.utils.LoginManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

public class ComboViewModel extends AndroidViewModel {

    private static final String TAG = "ComboViewModel";
    private Api api;
    private SharedPreferences sharedpreferences;
    private SharedPreferences.Editor editor;
    private LoginManager loginManager;
    /**
     * Built once in the constructor, so purchase calls send the user id and token that were
     * current then, while fetchCombos reads them from loginManager on each call.
     */
    private Map<String, String> headers;

    public ComboViewModel(Application app) {
        super(app);
        api = RetrofitClient.getInstance().getApi();
        this.sharedpreferences = AppUtil.getAppPreferences(getApplication());
        this.editor = sharedpreferences.edit();
        loginManager = new LoginManager(getApplication());
        headers = new HashMap<>();
        headers.put("User-ID", loginManager.getuserid());
        headers.put("Authorization", loginManager.gettoken());
    }

    /**
     * With no network, the listener (if non-null) gets the no-connection layout and a toast is
     * shown, and no request is made; the listener may be null throughout.
     */
    public void fetchCombos(ComboListener comboListener) {
        if (!AppUtil.isNetworkAvailable(getApplication())) {
            Timber.e("fetchCombos No Network");
            if (comboListener != null)
                comboListener.setLayoutForNoConnection();
            Toast.makeText(getApplication(), getApplication().getResources().getString(R.string.no_connection), Toast.LENGTH_SHORT).show();
            return;
        }
        // The user id is sent in two argument positions, with 0 between them.
        api.getCombos(loginManager.gettoken(), loginManager.getuserid(), 0, loginManager.getuserid())
                .enqueue(new Callback<ComboResponseModel>() {
                    @Override
                    public void onResponse(Call<ComboResponseModel> call, Response<ComboResponseModel> response) {
                        // Only a successful response with a body updates the cache and the
                        // listener; any other response returns with no callback and no message.
                        if (response.isSuccessful() && response.code() < 300) {
                            if (response.body() != null) {
                                // commit writes synchronously, so a getCombo call right after the
                                // callback sees the new list.
                                editor.putString("COMBO_LIST", new Gson().toJson(response.body().getComboModelArrayList()));
                                // The total is stored as the string the server returned, next to
                                // the list it counts.
                                editor.putString("COMBO_COUNT", response.body().getTotal());
                                editor.commit();
                                if (comboListener != null)
                                    comboListener.setCombos(response.body().getComboModelArrayList());
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ComboResponseModel> call, Throwable t) {
                        Timber.e("fetchCombos Failure : " + t.toString());
                        if (comboListener != null)
                            comboListener.setLayoutForNoConnection();
                        Toast.makeText(getApplication(), getApplication().getResources().getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Shared by getCombo and getDiscount; each assigns it just before its own parse, so the last
     * caller's type is what it holds.
     */
    Type type;

    public List<ComboModel> getCombo() {
        type = new TypeToken<List<ComboModel>>() {
        }.getType();
        // When no list has been cached, the parse yields null, and the method replaces that with
        // an empty list so callers never receive null.
        List<ComboModel> comboModelList = new Gson().fromJson(sharedpreferences.getString("COMBO_LIST", ""), type);
        if (comboModelList == null) {
            return new ArrayList<>();
        }
        return comboModelList;
    }

    public void setSelectedCombo(ComboModel comboModel) {
        // The whole model is stored as JSON under SELECTED_COMBO, replacing any earlier selection.
        editor.putString("SELECTED_COMBO", new Gson().toJson(comboModel));
        editor.commit();
    }

    public boolean isComboPresent() {
        return false;
    }

    public DiscountModel getDiscount() {
        type = new TypeToken<DiscountModel>() {
        }.getType();
        // Returns null when no discount has been cached, which the order calls treat as "no
        // coupon".
        return new Gson().fromJson(sharedpreferences.getString("DISCOUNT_MODEL", null), type);
    }

    /**
     * Clearing the stored order id first means a failed or unsuccessful request leaves an empty id
     * rather than one from an earlier order. On success the new id is committed before
     * startPayment, so the payment step can read it. An unsuccessful response does nothing, and a
     * network failure shows the exception message.
     */
    public void createRazorPayApi(CourseListener courseListener, int id, String charge, Activity activity, int isStudyMaterialSelected) {
        editor.putString("RAZORPAY_ORDER_ID", "");
        editor.commit();
        // The coupon code is taken from the cached discount, or an empty string when none is
        // cached; 4 is sent as a fixed argument here and in the purchase call.
        api.createRazorPayOrderV2(headers, loginManager.getuserid(), id, 4, getDiscount() != null ? getDiscount().getCouponCode() : "",
                String.valueOf(isStudyMaterialSelected)).enqueue(new Callback<RazorPayOrderModel>() {
            @Override
            public void onResponse(Call<RazorPayOrderModel> call, Response<RazorPayOrderModel> response) {
                Timber.e("createRazorPayOrder onResponse " + response.code());
                if (response.isSuccessful()) {
                    Timber.e("Body : " + response.body().toString());
                    editor.putString("RAZORPAY_ORDER_ID", response.body().getOrderId());
                    editor.commit();
                    courseListener.startPayment(id, 4, "Combo", charge, activity, isStudyMaterialSelected);
                }
            }

            @Override
            public void onFailure(Call<RazorPayOrderModel> call, Throwable t) {
                Timber.e("createRazorPayOrder onFailure " + t.getMessage());
                Toast.makeText(getApplication(), t.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Same flow as the CourseListener overload, except that startPayment is called without
     * isStudyMaterialSelected, although that value is still sent to the server.
     */
    public void createRazorPayApi(GoogleDriveCourseListener courseListener, int id, String charge, Activity activity, int isStudyMaterialSelected) {
        editor.putString("RAZORPAY_ORDER_ID", "");
        editor.commit();
        api.createRazorPayOrderV2(headers, loginManager.getuserid(), id, 4, getDiscount() != null ? getDiscount().getCouponCode() : "",
                String.valueOf(isStudyMaterialSelected)).enqueue(new Callback<RazorPayOrderModel>() {
            @Override
            public void onResponse(Call<RazorPayOrderModel> call, Response<RazorPayOrderModel> response) {
                Timber.e("createRazorPayOrder onResponse " + response.code());
                if (response.isSuccessful()) {
                    Timber.e("Body : " + response.body().toString());
                    editor.putString("RAZORPAY_ORDER_ID", response.body().getOrderId());
                    editor.commit();
                    courseListener.startPayment(id, 4, "Combo", charge, activity);
                }
            }

            @Override
            public void onFailure(Call<RazorPayOrderModel> call, Throwable t) {
                Timber.e("createRazorPayOrder onFailure " + t.getMessage());
                Toast.makeText(getApplication(), t.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Offline, this returns with no toast and no callback. The stored user id must be numeric,
     * since Integer.parseInt throws on anything else before the request is made.
     */
    public void callPaymentApi(CourseListener courseListener, int id, String charge, Activity activity, int transactionMode, int isStudyMaterialSelected) {
        if (!AppUtil.isNetworkAvailable(getApplication())) return;
        api.postPurchase(headers, Integer.parseInt(loginManager.getuserid()), id, "0", 4, charge,
                String.valueOf(isStudyMaterialSelected)).enqueue(new Callback<PaymentResponse>() {
            @Override
            public void onResponse(Call<PaymentResponse> call, Response<PaymentResponse> response) {
                if (response.isSuccessful()) {
                    Toast.makeText(getApplication(), getApplication().getResources().getString(R.string.transaction_initiated), Toast.LENGTH_LONG).show();
                    // 0 starts a Razorpay order, 1 a Paytm transaction
                    if (transactionMode == 0) {
                        // For example, transactionMode 2 shows the "initiated" toast but starts
                        // neither payment.
                        createRazorPayApi(courseListener, id, charge, activity, isStudyMaterialSelected);
                    } else if (transactionMode == 1) {
                        courseListener.startPayTMTransaction(id, charge, 1, isStudyMaterialSelected);
                    }
                } else {
                    Toast.makeText(getApplication(), getApplication().getResources().getString(R.string.transaction_initiation_failed), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<PaymentResponse> call, Throwable t) {
                Toast.makeText(getApplication(), getApplication().getResources().getString(R.string.transaction_initiation_failed), Toast.LENGTH_LONG).show();
                Timber.e("onFailure : callPaymentApi");
            }
        });
    }

    /**
     * Mirrors the CourseListener overload; the only difference is that the Paytm hand-off omits
     * isStudyMaterialSelected.
     */
    public void callPaymentApi(GoogleDriveCourseListener courseListener, int id, String charge, Activity activity, int transactionMode, int isStudyMaterialSelected) {
        if (!AppUtil.isNetworkAvailable(getApplication())) return;
        api.postPurchase(headers, Integer.parseInt(loginManager.getuserid()), id, "0", 4, charge,
                String.valueOf(isStudyMaterialSelected)).enqueue(new Callback<PaymentResponse>() {
            @Override
            public void onResponse(Call<PaymentResponse> call, Response<PaymentResponse> response) {
                if (response.isSuccessful()) {
                    Toast.makeText(getApplication(), getApplication().getResources().getString(R.string.transaction_initiated), Toast.LENGTH_LONG).show();
                    if (transactionMode == 0) {
                        createRazorPayApi(courseListener, id, charge, activity, isStudyMaterialSelected);
                    } else if (transactionMode == 1) {
                        courseListener.startPayTMTransaction(id, charge, 1);
                    }
                } else {
                    Toast.makeText(getApplication(), getApplication().getResources().getString(R.string.transaction_initiation_failed), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<PaymentResponse> call, Throwable t) {
                Toast.makeText(getApplication(), getApplication().getResources().getString(R.string.transaction_initiation_failed), Toast.LENGTH_LONG).show();
                Timber.e("onFailure : callPaymentApi");
            }
        });
    }


}
