/*
 * Backs the course screens: it loads all courses into LiveData, keeps the selected course and the
 * last purchase as Gson JSON in preferences, sends demo and OTP requests, and starts payments. A
 * payment runs in steps, each started only when the previous request succeeds: record the
 * purchase, then for Razorpay create an order and store its id, then hand control back to the
 * screen's listener. Every failure ends in a toast, and nothing further runs after it.
 */
package com.tornevo.core.viewmodel;

import android.app.Activity;
import android.app.Application;
import android.widget.Toast;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.gson.Gson;
import com.tornevo.core.R;
import com.tornevo.core.communication.PaymentResponse;
import com.tornevo.core.communication.SliderCourseResponse;
import com.tornevo.core.listener.CommonListener;
import com.tornevo.core.listener.CourseDetailListener;
import com.tornevo.core.listener.CourseListener;
import com.tornevo.core.model.CourseModel;
import com.tornevo.core.model.DiscountModel;
import com.tornevo.core.model.PurchaseModel;
import com.tornevo.core.model.RazorPayOrderModel;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

/**
 * All courses for the screens that list them, the selected course, demo requests and the start of a course payment:
 * the purchase is recorded as initiated (transaction "0") before Razorpay or Paytm is started.
 */
public class CourseViewModel extends CustomViewModel {

    /**
     * LiveData.setValue must run on the main thread, so the callbacks that fill this list have to
     * arrive there.
     */
    private final MutableLiveData<List<CourseModel>> courses = new MutableLiveData<>();

    public CourseViewModel(Application application) {
        super(application);
    }

    public LiveData<List<CourseModel>> getCourses() {
        return courses;
    }

    /**
     * Errors and the offline state go to the listener's handleError path; a null listener hears nothing.
     */
    public void fetchAllCourses(CommonListener commonListener) {
        // 1001 is the code that handleError turns into the no-connection message, as AppStartTest
        // checks; no request is sent while offline.
        if (!isOnline()) {
            reportError(commonListener, 1001);
            return;
        }
        getApi().getAllCourses(getHeaders()).enqueue(new Callback<SliderCourseResponse>() {
            @Override
            public void onResponse(Call<SliderCourseResponse> call, Response<SliderCourseResponse> response) {
                // A successful response with an empty body is treated as an error and reported
                // with its HTTP code.
                if (response.isSuccessful() && response.body() != null) {
                    courses.setValue(response.body().getData());
                } else {
                    reportError(commonListener, response.code());
                }
            }

            @Override
            public void onFailure(Call<SliderCourseResponse> call, Throwable t) {
                Timber.e("fetchAllCourses onFailure " + t.getMessage());
                reportError(commonListener, 1001);
            }
        });
    }

    /**
     * Only a null check, so callers may pass no listener and errors are then dropped.
     */
    private void reportError(CommonListener commonListener, int errorCode) {
        if (commonListener != null) {
            handleError(commonListener, errorCode);
        }
    }

    public void setSelectedCourse(CourseModel courseModel) {
        // The same key is read back by getSelectedCourse and is written directly by CatalogueTest
        // for the search path.
        getEditor().putString("SELECTED_COURSE", new Gson().toJson(courseModel));
        getEditor().commit();
    }

    public CourseModel getSelectedCourse() {
        // When the key is absent Gson parses null and returns null, so callers must handle a
        // missing selection.
        return new Gson().fromJson(getSharedPreferences().getString("SELECTED_COURSE", null), CourseModel.class);
    }

    public void savePurchaseModel(PurchaseModel purchaseModel) {
        getEditor().putString("LAST_PURCHASE_MODEL", new Gson().toJson(purchaseModel));
        getEditor().commit();
    }

    public void resetPurchaseModel() {
        // In SharedPreferences, putting null behaves like removing the key.
        getEditor().putString("LAST_PURCHASE_MODEL", null);
        getEditor().commit();
    }

    public void requestDemo(CourseDetailListener courseDetailListener, String courseId, String phoneNumber) {
        // The OTP dialog opens only after a successful response; any failure shows the
        // demo-request error instead.
        enqueue(getApi().requestDemo(getHeaders(), getLoginManager().getuserid(), courseId, phoneNumber),
                courseDetailListener::openOTPDialog, R.string.error_request_demo);
    }

    public void requestDemoVerification(CourseDetailListener courseDetailListener, String courseId, String otp) {
        // A wrong OTP comes back as a non-success response, so the OTP dialog stays open and only
        // the wrong_otp toast appears, as CoursePageTest checks.
        enqueue(getApi().requestDemoVerification(getHeaders(), getLoginManager().getuserid(), courseId, otp),
                courseDetailListener::hideOTPDialog, R.string.wrong_otp);
    }

    /**
     * The course page's payment: transactionMode 0 is Razorpay, 1 is Paytm.
     */
    public void callPaymentApi(CourseDetailListener courseDetailListener, CourseModel courseModel, int transactionMode, int isStudyMaterialSelected) {
        // The course id must be numeric or parseInt throws. A transactionMode other than 0 or 1
        // does nothing.
        int itemId = Integer.parseInt(courseModel.getId());
        if (transactionMode == 0) {
            // itemType 1 marks a course. For Razorpay, the purchase record, the order and then the
            // payment sheet follow one another, each started by the success of the step before.
            initiatePurchase(itemId, 1, courseModel.getPrice(), isStudyMaterialSelected,
                    () -> createRazorPayOrder(itemId, 1, isStudyMaterialSelected, courseDetailListener::startPayment));
        } else if (transactionMode == 1) {
            initiatePurchase(itemId, 1, courseModel.getPrice(), isStudyMaterialSelected, courseDetailListener::startPayTMTransaction);
        }
    }

    /**
     * The catalogue's payment: transactionMode 0 is Razorpay, 1 is Paytm, which is started in mode 0, a course.
     */
    public void callPaymentApi(CourseListener courseListener, int itemId, int itemType, String desc, String amount, Activity activity,
                               int transactionMode, int isStudyMaterialSelected) {
        if (transactionMode == 0) {
            // The order is created with the same itemType that the purchase was recorded with.
            initiatePurchase(itemId, itemType, amount, isStudyMaterialSelected, () -> createRazorPayOrder(itemId, itemType, isStudyMaterialSelected,
                    () -> courseListener.startPayment(itemId, itemType, desc, amount, activity, isStudyMaterialSelected)));
        } else if (transactionMode == 1) {
            initiatePurchase(itemId, itemType, amount, isStudyMaterialSelected,
                    () -> courseListener.startPayTMTransaction(itemId, amount, 0, isStudyMaterialSelected));
        }
    }

    private void initiatePurchase(int itemId, int itemType, String amount, int isStudyMaterialSelected, Runnable startPayment) {
        // When offline, a toast is shown and no purchase, order or payment starts.
        if (!isOnline()) {
            Toast.makeText(getApplication(), R.string.no_connection, Toast.LENGTH_SHORT).show();
            return;
        }
        // The stored user id is parsed as an int, so this throws NumberFormatException when no one
        // is signed in and the id is empty.
        enqueue(getApi().postPurchase(getHeaders(), Integer.parseInt(getLoginManager().getuserid()), itemId, "0", itemType, amount,
                String.valueOf(isStudyMaterialSelected)), () -> {
            Toast.makeText(getApplication(), R.string.transaction_initiated, Toast.LENGTH_LONG).show();
            startPayment.run();
        }, R.string.transaction_initiation_failed);
    }

    /**
     * The order id is cleared first, so a failed order request never leaves an earlier order's id behind.
     */
    private void createRazorPayOrder(int itemId, int itemType, int isStudyMaterialSelected, Runnable startPayment) {
        getEditor().putString("RAZORPAY_ORDER_ID", "");
        getEditor().commit();
        // With no stored discount the coupon code is sent as an empty string.
        DiscountModel discount = new Gson().fromJson(getSharedPreferences().getString("DISCOUNT_MODEL", null), DiscountModel.class);
        getApi().createRazorPayOrderV2(getHeaders(), getLoginManager().getuserid(), itemId, itemType,
                discount != null ? discount.getCouponCode() : "", String.valueOf(isStudyMaterialSelected)).enqueue(new Callback<RazorPayOrderModel>() {
            @Override
            public void onResponse(Call<RazorPayOrderModel> call, Response<RazorPayOrderModel> response) {
                if (response.isSuccessful() && response.body() != null) {
                    // The order id is stored before startPayment runs, so the payment step can
                    // read it from preferences.
                    getEditor().putString("RAZORPAY_ORDER_ID", response.body().getOrderId());
                    getEditor().commit();
                    startPayment.run();
                } else {
                    Toast.makeText(getApplication(), R.string.transaction_initiation_failed, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<RazorPayOrderModel> call, Throwable t) {
                Timber.e("createRazorPayOrder onFailure " + t.getMessage());
                // Transport failures show the exception's own message, not the string resource
                // used for other failures.
                Toast.makeText(getApplication(), t.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Success means any 2xx status and the body is not read; a non-2xx response and a transport
     * failure show the same message.
     */
    private void enqueue(Call<PaymentResponse> call, Runnable onSuccess, int failureMessageId) {
        call.enqueue(new Callback<PaymentResponse>() {
            @Override
            public void onResponse(Call<PaymentResponse> call, Response<PaymentResponse> response) {
                if (response.isSuccessful()) {
                    onSuccess.run();
                } else {
                    Toast.makeText(getApplication(), failureMessageId, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<PaymentResponse> call, Throwable t) {
                Timber.e("onFailure " + t.getMessage());
                Toast.makeText(getApplication(), failureMessageId, Toast.LENGTH_LONG).show();
            }
        });
    }
}
