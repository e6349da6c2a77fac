/*
 * Hosts the course list and course detail screens and runs checkout for a single course or a
 * combo. A buyer may first choose whether to add study material in the e-book popup. The payment
 * bottom sheet then offers a gateway choice and a coupon. The selected item, type and amount are
 * kept in fields that the Razorpay callbacks read later. A successful payment is posted to the
 * purchase endpoint. If that post or the payment fails, a lead is recorded and the failure dialog
 * appears. The request headers built in onCreate are reused by both Retrofit calls.
 */
package com.tornevo.core.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProviders;

import com.tornevo.core.R;
import com.tornevo.core.communication.PaymentResponse;
import com.tornevo.core.databinding.CourseEBookLayoutBinding;
import com.tornevo.core.fragment.CategorizedCategorizedCourseFragment;
import com.tornevo.core.fragment.CourseDetailFragment;
import com.tornevo.core.listener.CourseListener;
import com.tornevo.core.listener.PaymentDiscountListener;
import com.tornevo.core.listener.PaymentListener;
import com.tornevo.core.model.CourseModel;
import com.tornevo.core.model.DiscountModel;
import com.tornevo.core.model.DiscountRequestModel;
import com.tornevo.core.model.PurchaseModel;
import com.tornevo.core.retrofit.RetrofitClient;
import com.tornevo.core.utils.AppUtil;
import com.tornevo.core.utils.LoginManager;
import com.tornevo.core.utils.PaymentFailedDialog;
import com.tornevo.core.viewmodel.ComboViewModel;
import com.tornevo.core.viewmodel.CourseViewModel;
import com.tornevo.core.viewmodel.PaymentViewModel;
import com.bumptech.glide.Glide;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.razorpay.PaymentResultListener;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

public class CategorizedCourseActivity extends CustomAppCompatActivity implements CourseListener, PaymentResultListener, PaymentListener, PaymentDiscountListener {

    private CategorizedCategorizedCourseFragment courseFragment;
    private CourseDetailFragment courseDetailFragment;

    private ProgressDialog progressDialog;

    private FragmentManager myFragmentManager;
    private FragmentTransaction fragmentTransaction;
    private Bundle bundle;
    private SharedPreferences sharedPreferences;

    /**
     * Always this instance; the lambdas and anonymous callbacks below use it where a plain this
     * would mean the inner class.
     */
    private CategorizedCourseActivity currentActivity;

    private CourseViewModel courseViewModel;
    private PaymentViewModel paymentViewModel;

    private BottomSheetDialog bottomSheetDialog;

    private TextView applyCoupon, couponMessage;
    private LinearLayout submitCoupon, couponLayout, couponMessageLayout;
    private EditText couponText;
    private ImageView couponIcon;
    /**
     * Set by startPayment, already in the smallest currency unit; read by onPaymentSuccess and
     * callPurchaseApi, so a payment callback arriving before startPayment would see null.
     */
    private Double purchaseAmount;
    /**
     * Written by startPayment and the payment sheets, then read by the payment callbacks,
     * callPurchaseApi and insertLead; itemType is 1 for a course sheet and 4 for a combo sheet.
     */
    private int itemId, itemType;
    private String purchaseTitle;
    private static final String TAG = "CCActivity";

    private Map<String, String> headers;
    private LoginManager loginManager;
    private ComboViewModel comboViewModel;
    private PaymentFailedDialog failedDialog;

    /**
     * 0 means course only and 1 means course plus study material; set only by the e-book popup
     * buttons and sent with the purchase post.
     */
    private int isStudyMaterialSelected=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Block screenshots and screen recording
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_categorized_courses);
        progressDialog = new ProgressDialog(this);
        currentActivity = this;

        Toolbar toolbar = findViewById(R.id.maintoolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_icons8_go_back);
            toolbar.setNavigationOnClickListener((view) -> onBackPressed());
        } else {
            Log.e("TOOLBAR", "NULL");
        }

        sharedPreferences = AppUtil.getAppPreferences(this);
        paymentViewModel = ViewModelProviders.of(this).get(PaymentViewModel.class);
        courseViewModel = ViewModelProviders.of(this).get(CourseViewModel.class);
        comboViewModel = ViewModelProviders.of(this).get(ComboViewModel.class);
        // Load courses right away, before the list fragment is attached below.
        courseViewModel.fetchAllCourses(null);
        bundle = getIntent().getExtras();

        myFragmentManager = getSupportFragmentManager();

        courseFragment = new CategorizedCategorizedCourseFragment();
        courseDetailFragment = new CourseDetailFragment();

        fragmentTransaction = myFragmentManager.beginTransaction();
        // The course list always becomes the base content, with no back-stack entry, so backing
        // out from it finishes the activity.
        fragmentTransaction.replace(R.id.layout, courseFragment, "COURSE");
        fragmentTransaction.commit();

        // A launch from search goes straight to the detail fragment on top of the list; because
        // that move adds a back-stack entry, back returns to the list.
        if (bundle != null && "SEARCH".equals(bundle.getString("screenName"))) {
            moveToCourseDetailFragment();
        }
        loginManager=new LoginManager(currentActivity);
        // These headers are built once and reused by callPurchaseApi and insertLead, so a user id
        // or token that changes later is not picked up.
        headers = new HashMap<>();
        headers.put("User-ID",loginManager.getuserid());
        headers.put("Authorization",loginManager.gettoken());
    }

    @Override
    public void showCouponMessage(DiscountModel discountModel) {
        dismissDialog();
        if (discountModel == null) {
            couponLayout.setVisibility(View.GONE);
            couponMessageLayout.setVisibility(View.VISIBLE);
            couponIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_clear_red));
            couponMessage.setTextColor(getResources().getColor(R.color.red_900));
            couponMessage.setText(getResources().getString(R.string.invalid_coupon));
        } else {
            couponLayout.setVisibility(View.GONE);
            couponMessageLayout.setVisibility(View.VISIBLE);
            couponIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_check_green));
            couponMessage.setTextColor(getResources().getColor(R.color.success));
            couponMessage.setText(String.format("%s - %s", getResources().getString(R.string.coupon_applied_successfully), discountModel.getCouponMessage()));
        }
    }

    @Override
    public void showDialog() {
        progressDialog.setMessage(getResources().getString(R.string.please_wait_));
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    @Override
    public void dismissDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void hideDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (bottomSheetDialog != null && bottomSheetDialog.isShowing()) {
            bottomSheetDialog.dismiss();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        hideDialog();
    }

    @Override
    protected void onStop() {
        super.onStop();
        hideDialog();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        hideDialog();
    }

    @Override
    public void onBackPressed() {
        if (myFragmentManager.getBackStackEntryCount() > 0) {
            myFragmentManager.popBackStackImmediate();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void moveToCourseDetailFragment() {
        // A new transaction is needed on every call because a committed FragmentTransaction cannot
        // be reused.
        fragmentTransaction = myFragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.layout, courseDetailFragment, "COURSE_DETAIL");
        fragmentTransaction.addToBackStack("COURSE_DETAIL");
        fragmentTransaction.commit();
    }

    /**
     * Unlike the overload below, this also stores the course as the view model's selected course
     * before opening MyCourseActivity with the same three extras.
     */
    public void nextActivity(CourseModel courseModel, String id, String testid, String isPurchased) {
        courseViewModel.setSelectedCourse(courseModel);
        Intent intent = new Intent(this, MyCourseActivity.class);
        intent.putExtra("courseid", id);
        intent.putExtra("testid", testid);
        intent.putExtra("isPurchased", isPurchased);
        startActivity(intent);
    }

    public void nextActivity(String id, String testid, String isPurchased) {
        Intent intent = new Intent(this, MyCourseActivity.class);
        intent.putExtra("courseid", id);
        intent.putExtra("testid", testid);
        intent.putExtra("isPurchased", isPurchased);
        startActivity(intent);
    }

    @Override
    public void setPurchaseId(int purchaseId) {

    }

    public void showEBookSelectionPopup(CourseModel singleItem){
        CourseEBookLayoutBinding courseEBookLayoutBinding = CourseEBookLayoutBinding.inflate(getLayoutInflater());
        final BottomSheetDialog dialog = new BottomSheetDialog(currentActivity, R.style.SheetDialog);
        dialog.setContentView(courseEBookLayoutBinding.getRoot());
        dialog.setCanceledOnTouchOutside(true);

        // Shows the material's price struck through next to its discounted offer price.
        courseEBookLayoutBinding.comboBookTitle.setText(singleItem.getStudyMaterial().getTitle());
        courseEBookLayoutBinding.comboBookPrice.setText(singleItem.getStudyMaterial().getPrice());
        courseEBookLayoutBinding.comboBookPrice.setPaintFlags(courseEBookLayoutBinding.comboBookPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        courseEBookLayoutBinding.comboBookOfferPrice.setText(singleItem.getStudyMaterial().getDiscountPrice());
        Glide.with(currentActivity).load(singleItem.getStudyMaterial().getImage())
                .placeholder(getResources().getDrawable(R.drawable.sample_image_placeholder))
                .error(getResources().getDrawable(R.drawable.sample_image_placeholder)).into(courseEBookLayoutBinding.comboBookImage);

        // Both buttons close this popup and open the course payment sheet with item type 1. The
        // course id must parse as an int. Skip records 0 and proceed records 1 in the field that
        // the purchase post later sends.
        courseEBookLayoutBinding.comboBookSkip.setOnClickListener(view ->{
            dialog.dismiss();
            isStudyMaterialSelected=0;
            showBottomPaymentDialog(Integer.parseInt(singleItem.getId()), 1, singleItem.getCourseName(),singleItem,this,isStudyMaterialSelected);
        });

        courseEBookLayoutBinding.comboBookProceed.setOnClickListener(view -> {
            dialog.dismiss();
            isStudyMaterialSelected=1;
            showBottomPaymentDialog(Integer.parseInt(singleItem.getId()), 1, singleItem.getCourseName(),singleItem,this,isStudyMaterialSelected);
        });

        if (!dialog.isShowing())
            dialog.show();


    }


    @Override
    public void startPayment(int itemId, int itemType, String desc, String amount, Activity activity, int isStudyMaterialSelected) {
        this.itemId = itemId;
        this.itemType = itemType;
        purchaseTitle = "Buying a Course : " + desc;
        // Amount in the smallest currency unit
        purchaseAmount = Double.parseDouble(amount) * 100;
        startPayment(currentActivity, itemId, itemType, purchaseTitle, purchaseAmount,isStudyMaterialSelected);
    }

    @Override
    public void startPayTMTransaction(int itemId, String amount, int itemType, int isStudyMaterialSelected) {
        // The view model receives two type values, the stored field this.itemType and the itemType
        // parameter.
        paymentViewModel.generateChecksum(this, this, amount, itemId, this.itemType, itemType,isStudyMaterialSelected);
    }

    public void showBottomPaymentDialog(int itemId, int itemType, String desc,CourseModel courseModel, Activity activity, int isStudyMaterialSelected) {
        // The field is fixed to 1, but the gateway and coupon lambdas below capture the itemType
        // parameter, which shadows it.
        this.itemType = 1;
        bottomSheetDialog = new BottomSheetDialog(this);
        bottomSheetDialog.setContentView(R.layout.dialog_payments);
        bottomSheetDialog.setCanceledOnTouchOutside(true);
        LinearLayout payTMLayout = bottomSheetDialog.findViewById(R.id.paytm_layout);
        LinearLayout razorPayLayout = bottomSheetDialog.findViewById(R.id.razorpay_layout);

        // Both gateways send the same price through getTransactionPrice. The final flag tells the
        // view model which was tapped: 0 for the Razorpay row and 1 for the PayTM row.
        razorPayLayout.setOnClickListener(view -> {
            bottomSheetDialog.dismiss();
            courseViewModel.callPaymentApi(currentActivity, itemId, itemType, desc,
                    paymentViewModel.getTransactionPrice(getCourseAmount(courseModel,isStudyMaterialSelected)), activity, 0,isStudyMaterialSelected);
        });
        payTMLayout.setOnClickListener(view -> {
            bottomSheetDialog.dismiss();
            courseViewModel.callPaymentApi(currentActivity, itemId, itemType, desc,
                    paymentViewModel.getTransactionPrice(getCourseAmount(courseModel,isStudyMaterialSelected)), activity, 1,isStudyMaterialSelected);
        });

        // The coupon views are kept in fields because showCouponMessage updates them after the
        // discount call returns; each new sheet replaces the previous references.
        applyCoupon = bottomSheetDialog.findViewById(R.id.apply_coupon);
        couponLayout = bottomSheetDialog.findViewById(R.id.coupon_layout);
        couponText = bottomSheetDialog.findViewById(R.id.coupon_text);
        submitCoupon = bottomSheetDialog.findViewById(R.id.submit_coupon);
        couponMessageLayout = bottomSheetDialog.findViewById(R.id.coupon_message_layout);
        couponIcon = bottomSheetDialog.findViewById(R.id.coupon_icon);
        couponMessage = bottomSheetDialog.findViewById(R.id.coupon_message);

        // The coupon entry is offered only when the payment view model reports discounts enabled.
        if (paymentViewModel.isDiscountEnabled()) {
            applyCoupon.setVisibility(View.VISIBLE);
        } else {
            applyCoupon.setVisibility(View.GONE);
        }

        applyCoupon.setOnClickListener(view -> couponLayout.setVisibility(View.VISIBLE));
        submitCoupon.setOnClickListener(view -> {
            // An empty code only shows a toast; otherwise the code is checked against this item's
            // type and id, with an empty second field.
            if (couponText.getText().toString().isEmpty())
                Toast.makeText(currentActivity, getResources().getString(R.string.coupon_alert), Toast.LENGTH_SHORT).show();
            else {
                paymentViewModel.discount(currentActivity, new DiscountRequestModel(couponText.getText().toString(), "", String.valueOf(itemType), String.valueOf(itemId)));
            }
        });

        if (!bottomSheetDialog.isShowing()) {
            bottomSheetDialog.show();
        }
    }

    public void showBottomPaymentDialog(int comboId, String amount, Activity activity, int isStudyMaterialSelected) {
        // Combos always use item type 4, and the coupon request sends that type with the combo id.
        itemType = 4;
        bottomSheetDialog = new BottomSheetDialog(this);
        bottomSheetDialog.setContentView(R.layout.dialog_payments);
        bottomSheetDialog.setCanceledOnTouchOutside(true);
        LinearLayout payTMLayout = bottomSheetDialog.findViewById(R.id.paytm_layout);
        LinearLayout razorPayLayout = bottomSheetDialog.findViewById(R.id.razorpay_layout);

        // Same gateway flags as the course sheet, 0 for Razorpay and 1 for PayTM, but the combo
        // amount passes through unchanged instead of being computed by getCourseAmount.
        razorPayLayout.setOnClickListener(view -> {
            bottomSheetDialog.dismiss();
            comboViewModel.callPaymentApi(currentActivity, comboId,
                    paymentViewModel.getTransactionPrice(amount), activity, 0, isStudyMaterialSelected);
        });
        payTMLayout.setOnClickListener(view -> {
            bottomSheetDialog.dismiss();
            comboViewModel.callPaymentApi(currentActivity, comboId,
                    paymentViewModel.getTransactionPrice(amount), activity, 1, isStudyMaterialSelected);
        });

        applyCoupon = bottomSheetDialog.findViewById(R.id.apply_coupon);
        couponLayout = bottomSheetDialog.findViewById(R.id.coupon_layout);
        couponText = bottomSheetDialog.findViewById(R.id.coupon_text);
        submitCoupon = bottomSheetDialog.findViewById(R.id.submit_coupon);
        couponMessageLayout = bottomSheetDialog.findViewById(R.id.coupon_message_layout);
        couponIcon = bottomSheetDialog.findViewById(R.id.coupon_icon);
        couponMessage = bottomSheetDialog.findViewById(R.id.coupon_message);

        if (paymentViewModel.isDiscountEnabled()) {
            applyCoupon.setVisibility(View.VISIBLE);
        } else {
            applyCoupon.setVisibility(View.GONE);
        }

        applyCoupon.setOnClickListener(view -> couponLayout.setVisibility(View.VISIBLE));
        submitCoupon.setOnClickListener(view -> {
            if (couponText.getText().toString().isEmpty())
                Toast.makeText(currentActivity, getResources().getString(R.string.coupon_alert), Toast.LENGTH_SHORT).show();
            else {
                paymentViewModel.discount(currentActivity, new DiscountRequestModel(couponText.getText().toString(), "", String.valueOf(itemType), String.valueOf(comboId)));
            }
        });

        if (!bottomSheetDialog.isShowing()) {
            bottomSheetDialog.show();
        }
    }

    @Override
    public void onPaymentSuccess(String razorpayPaymentID) {
        Timber.e(Integer.parseInt(loginManager.getuserid())+" "+ itemId+" "+razorpayPaymentID+" "+itemType);
        PurchaseModel purchaseModel =new PurchaseModel(Integer.parseInt(loginManager.getuserid()),itemId,razorpayPaymentID,itemType,String.valueOf(purchaseAmount));
        Timber.e(purchaseModel.toString());
        courseViewModel.savePurchaseModel(purchaseModel);
        callPurchaseApi(razorpayPaymentID);
    }

    public String getCourseAmount(CourseModel activeCourseModel,int isStudyMaterialSelected) {
        // The discount is only logged here and never changes the returned amount.
        Timber.e("getCourseAmount :" + activeCourseModel.toString());
        if (paymentViewModel.getDiscount() == null) {
            Timber.e("getCourseAmount : ok");
        }
        else{
            Timber.e("getCourseAmount :" + paymentViewModel.getDiscount().toString());
        }
        // Course price alone for 0. Otherwise the course price plus the study material's
        // discounted price, for example "500" and "99" give "599". Both must be whole-number
        // strings, or Integer.parseInt throws NumberFormatException.
        return isStudyMaterialSelected==0?activeCourseModel.getPrice(): String.valueOf(Integer.parseInt(activeCourseModel.getPrice())+ Integer.parseInt(activeCourseModel.getStudyMaterial().getDiscountPrice()));
    }

    public void callPurchaseApi(String razorpayPaymentID) {
        // The progress dialog stays up until either callback runs hideDialog.
        showDialog();
        Timber.e("callPurchaseApi : " + razorpayPaymentID + " " + itemType + " " + purchaseAmount);
        RetrofitClient.getInstance().getApi().postPurchase(headers,
                Integer.parseInt(loginManager.getuserid()),
                itemId, razorpayPaymentID, itemType, String.valueOf(purchaseAmount),String.valueOf(isStudyMaterialSelected)).enqueue(new Callback<PaymentResponse>() {
            @Override
            public void onResponse(Call<PaymentResponse> call, Response<PaymentResponse> response) {
                hideDialog();
                Timber.e("postPurchase");
                // Only a 2xx response counts. It clears the saved purchase and returns RESULT_OK
                // with a navigateToMyCourse extra so the caller can switch to the user's courses,
                // then closes. Any other status falls through to insertLead.
                if (response.isSuccessful()) {
                    courseViewModel.resetPurchaseModel();
                    Toast.makeText(CategorizedCourseActivity.this, "Transaction Successful", Toast.LENGTH_LONG).show();
                    Intent intent = new Intent();
                    intent.putExtra("navigateToMyCourse", "navigateToMyCourse");
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                } else {
                    insertLead("Purchase Table not Updated");
                }
            }

            @Override
            public void onFailure(Call<PaymentResponse> call, Throwable t) {
                Timber.e("onFailure : onPaymentSuccess");
                hideDialog();
                insertLead("Purchase Table not Updated");
            }
        });
    }

    public void insertLead(String remarks) {
        // Shows the failure dialog first and then records the lead with the given remarks, so the
        // dialog appears whether or not the lead call succeeds.
        Timber.e("insertLead : " + loginManager.getuserid() + " "
                + itemId + " " + itemType + " " + remarks);
        showTransactionFailedDialog();
        RetrofitClient.getInstance().getApi().insertLeads(headers,
                loginManager.getuserid(),
                itemId, itemType, remarks).enqueue(new Callback<PaymentResponse>() {
            @Override
            public void onResponse(Call<PaymentResponse> call, Response<PaymentResponse> response) {
                // The lead response is only logged; its status has no effect on the screen.
                Timber.e("insertLead onResponse " + response.code());

            }

            @Override
            public void onFailure(Call<PaymentResponse> call, Throwable t) {
                Timber.e("insertLead onFailure " + t.getMessage());
                Toast.makeText(currentActivity, t.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onPaymentError(int i, String s) {
        // Any exception from the toast or the lead call is caught and logged, so nothing
        // propagates out of the gateway callback.
        try {
            Timber.e("onPaymentError : " + s + " - i " + i);
            Toast.makeText(CategorizedCourseActivity.this, getResources().getString(R.string.transaction_failed), Toast.LENGTH_LONG).show();
            insertLead("Payment Gateway Error");
        } catch (Exception e) {
            Timber.e("onPaymentError : " + e.getMessage());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item finishes at once, without popping the back stack. The toolbar's navigation
        // listener calls onBackPressed instead.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every return to the foreground, so the payment view model's discount reset
        // repeats each time.
        paymentViewModel.resetDiscountModel();
    }

    @Override
    public void showTransactionFailedDialog() {
        // A new dialog is created on every call, and it cannot be dismissed by back or an outside
        // touch.
        failedDialog=new PaymentFailedDialog(this,this);
        failedDialog.setCancelable(false);
        failedDialog.setCanceledOnTouchOutside(false);

        // The dialog is shown 200 ms later on a Handler tied to the calling thread's Looper rather
        // than at once.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                failedDialog.show();
            }
        }, 200);
    }
}
