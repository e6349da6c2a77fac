/*
 * Declares each backend endpoint as a Retrofit Call, which callers run with enqueue, as
 * SplashActivity does. Most calls take their headers as a map; getCombos names the token and
 * User-ID headers one by one, and getConfiguration and getChecksum carry none. The POST calls send
 * form-encoded fields.
 */
package com.tornevo.core.retrofit;

import com.tornevo.core.communication.Checksum;
import com.tornevo.core.communication.PaymentResponse;
import com.tornevo.core.communication.SliderCourseResponse;
import com.tornevo.core.model.ComboResponseModel;
import com.tornevo.core.model.ConfigurationModel;
import com.tornevo.core.model.CurrentAffairBytesResponseModel;
import com.tornevo.core.model.DiscountResponseModel;
import com.tornevo.core.model.RazorPayOrderModel;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * The app's backend. Calls that carry the User-ID and Authorization headers are refused (401) without a valid login.
 */
public interface Api {

    /**
     * Needs no headers, so it can run before any login, as the first call of the splash screen.
     */
    @GET("configuration")
    Call<ConfigurationModel> getConfiguration();

    @GET("courses")
    Call<SliderCourseResponse> getAllCourses(@HeaderMap Map<String, String> headers);

    /**
     * Same reply type as the full list, for one course chosen by the query values.
     */
    @GET("course")
    Call<SliderCourseResponse> getCourseByid(@HeaderMap Map<String, String> headers, @QueryMap Map<String, String> params);

    /**
     * The user id goes both in the User-ID header and as the user_id query value.
     */
    @GET("combos")
    Call<ComboResponseModel> getCombos(@Header("Authorization") String token, @Header("User-ID") String userId,
                                       @Query("start") int start, @Query("user_id") String user);

    @GET("bytes")
    Call<CurrentAffairBytesResponseModel> currentAffairBytes(@HeaderMap Map<String, String> headers, @Query("start") int start,
                                                             @Query("language") String language);

    /**
     * The study-material choice is sent as text, though startPayment puts it in Razorpay's notes
     * as a number.
     */
    @FormUrlEncoded
    @POST("purchase")
    Call<PaymentResponse> postPurchase(@HeaderMap Map<String, String> headers, @Field("user_id") int userId, @Field("item_id") int itemId,
                                       @Field("transaction_id") String transactionId, @Field("item_type") int itemType,
                                       @Field("amount") String amount, @Field("is_study_material_selected") String isStudyMaterialSelected);

    @FormUrlEncoded
    @POST("leads")
    Call<PaymentResponse> insertLeads(@HeaderMap Map<String, String> headers, @Field("user_id") String userId, @Field("item_id") int itemId,
                                      @Field("item_type") int itemType, @Field("remarks") String remarks);

    /**
     * Sends the item, its type, a coupon code and the study-material choice; the reply carries the
     * id of the new order.
     */
    @FormUrlEncoded
    @POST("razorpay/order")
    Call<RazorPayOrderModel> createRazorPayOrderV2(@HeaderMap Map<String, String> headers, @Field("user_id") String userId,
                                                   @Field("item_id") int itemId, @Field("item_type") int itemType,
                                                   @Field("coupon_code") String couponCode,
                                                   @Field("is_study_material_selected") String isStudyMaterialSelected);

    /**
     * The form fields follow Paytm's getters in order, and no auth headers are sent.
     */
    @FormUrlEncoded
    @POST("paytm/checksum")
    Call<Checksum> getChecksum(@Field("MID") String mId, @Field("ORDER_ID") String orderId, @Field("CUST_ID") String custId,
                               @Field("CHANNEL_ID") String channelId, @Field("TXN_AMOUNT") String txnAmount,
                               @Field("WEBSITE") String website, @Field("CALLBACK_URL") String callBackUrl,
                               @Field("INDUSTRY_TYPE_ID") String industryTypeId);

    /**
     * The user id goes both in the query and as a form field, with the coupon code, item type and
     * item id as further fields.
     */
    @FormUrlEncoded
    @POST("discount")
    Call<DiscountResponseModel> discount(@HeaderMap Map<String, String> headers, @Query("user_id") String user,
                                         @Field("coupon_code") String couponCode, @Field("user_id") String userId,
                                         @Field("item_type") String itemType, @Field("item_id") String itemId);

    /**
     * Demo access takes two calls: this one posts a phone number for a course, and demo/verify
     * then posts an OTP for the same user and course.
     */
    @FormUrlEncoded
    @POST("demo/request")
    Call<PaymentResponse> requestDemo(@HeaderMap Map<String, String> headers, @Field("user_id") String userId,
                                      @Field("course_id") String courseId, @Field("phone") String phone);

    @FormUrlEncoded
    @POST("demo/verify")
    Call<PaymentResponse> requestDemoVerification(@HeaderMap Map<String, String> headers, @Field("user_id") String userId,
                                                  @Field("course_id") String courseId, @Field("otp") String otp);
}
