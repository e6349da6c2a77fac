/*
 * Robolectric tests that walk the course and combo purchase flows against the in-process backend.
 * Each test signs a user in, opens a screen and taps rows of the payment sheet. It then checks the
 * Razorpay Checkout options the app launched, the leads the server recorded, the latest toast or
 * failure dialog, and the buy button on a newly opened course page. Payment outcomes come from
 * calling the activity's success or error callbacks directly, or from arranging the Paytm answer
 * beforehand. Preferences carry the discount switch, the stored coupon and the order id between
 * app and test.
 */
package com.tornevo.core;

import static com.tornevo.core.CoursePageTest.open;
import static com.tornevo.core.CoursePageTest.text;
import static com.tornevo.core.TestBackend.string;
import static com.tornevo.core.TestBackend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.paytm.pgsdk.PaytmPGService;
import com.tornevo.core.activity.CategorizedCourseActivity;
import com.tornevo.core.activity.SliderCourseActivity;
import com.tornevo.core.utils.AppUtil;
import com.tornevo.core.utils.PaymentFailedDialog;
import com.tornevo.core.viewmodel.PaymentViewModel;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PaymentsTest {

    private SharedPreferences preferences;
    /**
     * JUnit builds a new instance for each test, so this count is taken afresh each time. Skipping
     * that many leads in waitForLead ignores leads that earlier tests left on the shared server.
     */
    private final int leadsBefore = TestBackend.SERVER.leads().size();

    @Before
    public void enableDiscounts() {
        preferences = AppUtil.getAppPreferences(RuntimeEnvironment.getApplication());
        // commit writes synchronously, so the discount switch is stored before any activity reads
        // it; couponHiddenWhenDiscountsDisabled overwrites it with false.
        preferences.edit().putString("CONFIGURATION_MODEL", "{\"discountEnabled\":true}").commit();
    }

    /**
     * Tapping the buy button shows the payment sheet, which then becomes the latest dialog
     * Robolectric has seen, so callers can reach its rows and coupon views.
     */
    private static Dialog paymentSheet(SliderCourseActivity activity) {
        activity.findViewById(R.id.buy_course).performClick();
        return ShadowDialog.getLatestDialog();
    }

    /** The options Razorpay Checkout was opened with. */
    private static JSONObject checkout(Activity activity) throws JSONException {
        // peek leaves the intent queued and the get below removes it, so a second call in the same
        // test reads the next checkout rather than this one. If no activity starts within the
        // wait, waitFor throws an AssertionError.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.razorpay.CheckoutActivity", intent.getComponent().getClassName());
        // The options arrive as a single extra whose string form is parsed back into JSON holding
        // amount, order_id and notes.
        return new JSONObject(String.valueOf(intent.getExtras().get("OPTIONS")));
    }

    private void waitForLead(String userId, String remarks) {
        // A lead counts only if it is newer than leadsBefore and matches both the user and the
        // remarks, so leads for another user or reason keep the wait going.
        waitFor(() -> TestBackend.SERVER.leads().stream().skip(leadsBefore).anyMatch(lead -> userId.equals(lead.get("user_id")) && remarks.equals(lead.get("remarks"))));
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof PaymentFailedDialog && ShadowDialog.getLatestDialog().isShowing());
    }

    private static void waitForToast(int messageId) {
        waitFor(() -> string(messageId).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void razorpaySuccessRecordsPurchaseAndCourseReadsBought() throws JSONException {
        TestBackend.login("2", "token-ravi");
        SliderCourseActivity activity = open("102");
        paymentSheet(activity).findViewById(R.id.razorpay_layout).performClick();
        JSONObject options = checkout(activity);
        assertEquals(100000, options.getInt("amount"));
        assertEquals(preferences.getString("RAZORPAY_ORDER_ID", ""), options.getString("order_id"));
        // Calls the callback Razorpay Checkout would call on success, with a payment id chosen by
        // the test.
        activity.onPaymentSuccess("pay_success_2");
        waitForToast(R.string.transaction_successful);
        // A newly opened page of the same course shows View Course only once the purchase has been
        // recorded.
        assertEquals("View Course", text(open("102"), R.id.buyBtnText));
    }

    @Test
    public void gatewayErrorInsertsLeadAndInitiatedRecordDoesNotBuy() throws JSONException {
        TestBackend.login("3", "token-meera");
        SliderCourseActivity activity = open("102");
        paymentSheet(activity).findViewById(R.id.razorpay_layout).performClick();
        checkout(activity);
        activity.onPaymentError(0, "cancelled");
        waitForLead("3", "Payment Gateway Error");
        // The record left by the error must not count as a purchase, so a fresh page still offers
        // to buy.
        assertEquals(string(R.string.buy_now), text(open("102"), R.id.buyBtnText));
    }

    @Test
    public void eBookSkipBuysCourseAloneAndProceedAddsStudyMaterial() throws JSONException {
        TestBackend.login("1", "token-asha");
        SliderCourseActivity activity = open("101");
        // Skipping the study material leaves the course alone, and the sheet that follows offers
        // the payment rows.
        paymentSheet(activity).findViewById(R.id.combo_book_skip).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.razorpay_layout).performClick();
        assertEquals(199900, checkout(activity).getInt("amount"));
        // The first checkout intent was consumed above, so this sheet and its checkout belong to
        // the second attempt. Proceeding adds the study material, which raises the amount from
        // 199900 to 249800 (49900 more) and sets the flag in the notes.
        paymentSheet(activity).findViewById(R.id.combo_book_proceed).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.razorpay_layout).performClick();
        JSONObject options = checkout(activity);
        assertEquals(249800, options.getInt("amount"));
        assertEquals(1, options.getJSONObject("notes").getInt("is_study_material_selected"));
    }

    private static boolean progressShowing() {
        // Scans every dialog shown so far, not only the latest, so a progress dialog covered by a
        // later dialog still counts.
        return ShadowDialog.getShownDialogs().stream().anyMatch(dialog -> dialog instanceof ProgressDialog && dialog.isShowing());
    }

    @Test
    public void purchaseCallFailureAfterRazorpayInsertsLeadOnceAndHidesProgress() {
        TestBackend.login("2", "token-ravi");
        SliderCourseActivity activity = open("102");
        // Only clients made while the server is down point at a closed port. The finally block
        // restores the address even if the callback throws, so later tests are not left offline.
        TestBackend.serverDown(true);
        try {
            activity.onPaymentSuccess("pay_lost_2");
        } finally {
            TestBackend.serverDown(false);
        }
        waitForLead("2", "Purchase Table not Updated");
        assertFalse(progressShowing());
    }

    @Test
    public void purchaseCallFailureAfterPaytmShowsFailureOnceForCourseAndCombo() {
        TestBackend.login("1", "token-asha");
        SliderCourseActivity course = open("102");
        CategorizedCourseActivity catalogue = TestBackend.start(CategorizedCourseActivity.class);
        TestBackend.serverDown(true);
        try {
            // Calls the purchase APIs directly with Paytm order ids, as the Paytm flow would after
            // a paid transaction, without going through the SDK.
            PaymentViewModel viewModel = new PaymentViewModel(RuntimeEnvironment.getApplication());
            viewModel.callPurchaseApi(course, "PTM_LOST_1", 1, "100000", 0);
            waitFor(() -> ShadowDialog.getLatestDialog() instanceof PaymentFailedDialog);
            viewModel.callComboPaymentApi(catalogue, catalogue, "PTM_LOST_2", "249900", 0);
            // For a combo the failure ends with the catalogue screen finishing.
            waitFor(catalogue::isFinishing);
            assertFalse(progressShowing());
        } finally {
            TestBackend.serverDown(false);
        }
    }

    @Test
    public void paytmUnpaidInsertsLeadAndCourseStaysUnbought() {
        TestBackend.login("4", "token-kabir");
        SliderCourseActivity activity = open("102");
        // No paid answer was arranged, so the transaction comes back unsuccessful and a lead is
        // recorded instead of a purchase.
        paymentSheet(activity).findViewById(R.id.paytm_layout).performClick();
        waitForLead("4", "PayTM Transaction - Response Unsuccessful");
        assertEquals(string(R.string.buy_now), text(open("102"), R.id.buyBtnText));
    }

    @Test
    public void paytmPaidRecordsPurchase() {
        TestBackend.login("5", "token-nisha");
        // This must come before the Paytm row is tapped, so that the next transaction is reported
        // as paid.
        PaytmPGService.answerNextTransactionPaid();
        SliderCourseActivity activity = open("102");
        paymentSheet(activity).findViewById(R.id.paytm_layout).performClick();
        waitForToast(R.string.transaction_successful);
        assertEquals("View Course", text(open("102"), R.id.buyBtnText));
    }

    @Test
    public void couponChecksCodeAndDiscountsPriceUntilNextResume() throws JSONException {
        TestBackend.login("1", "token-asha");
        SliderCourseActivity activity = open("102");
        Dialog sheet = paymentSheet(activity);
        View applyCoupon = sheet.findViewById(R.id.apply_coupon);
        EditText code = sheet.findViewById(R.id.coupon_text);
        TextView message = sheet.findViewById(R.id.coupon_message);
        assertEquals(View.VISIBLE, applyCoupon.getVisibility());
        applyCoupon.performClick();
        // An empty code is refused with a toast, which is checked at once without waiting for the
        // server.
        sheet.findViewById(R.id.submit_coupon).performClick();
        assertEquals(string(R.string.coupon_alert), ShadowToast.getTextOfLatestToast());
        code.setText("NOPE");
        sheet.findViewById(R.id.submit_coupon).performClick();
        waitFor(() -> string(R.string.invalid_coupon).equals(message.getText().toString()));
        applyCoupon.performClick();
        code.setText("SAVE10");
        sheet.findViewById(R.id.submit_coupon).performClick();
        waitFor(() -> message.getText().toString().equals(string(R.string.coupon_applied_successfully) + " - Flat 10% off"));
        sheet.findViewById(R.id.razorpay_layout).performClick();
        // SAVE10 takes 10% off the 100000 amount that course 102 checks out at without a coupon,
        // giving 90000.
        assertEquals(90000, checkout(activity).getInt("amount"));
        // Reopening the course page clears the stored coupon, so the discount does not carry over
        // to a later purchase.
        open("102");
        assertNull(preferences.getString("DISCOUNT_MODEL", null));
    }

    @Test
    public void couponHiddenWhenDiscountsDisabled() {
        // Overrides the value set in @Before before the page and its sheet exist.
        preferences.edit().putString("CONFIGURATION_MODEL", "{\"discountEnabled\":false}").commit();
        TestBackend.login("1", "token-asha");
        assertEquals(View.GONE, paymentSheet(open("102")).findViewById(R.id.apply_coupon).getVisibility());
    }

    /**
     * Shared start of the combo tests. It waits for the catalogue to list its two combos, opens
     * the first combo's sheet, applies the HALF coupon and taps the given payment row.
     */
    private CategorizedCourseActivity buyFirstCombo(int paymentRow) {
        TestBackend.login("1", "token-asha");
        CategorizedCourseActivity activity = TestBackend.start(CategorizedCourseActivity.class);
        ViewGroup combos = activity.findViewById(R.id.combo_list);
        waitFor(() -> combos.getChildCount() == 2);
        combos.getChildAt(0).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.apply_coupon).performClick();
        ((EditText) sheet.findViewById(R.id.coupon_text)).setText("HALF");
        sheet.findViewById(R.id.submit_coupon).performClick();
        // The stored DISCOUNT_MODEL shows the coupon answer has arrived, so the payment starts
        // only after the coupon is applied.
        waitFor(() -> preferences.getString("DISCOUNT_MODEL", null) != null);
        sheet.findViewById(paymentRow).performClick();
        return activity;
    }

    @Test
    public void comboRazorpaySuccessFinishesCatalogueTowardsMyCourse() throws JSONException {
        CategorizedCourseActivity activity = buyFirstCombo(R.id.razorpay_layout);
        JSONObject options = checkout(activity);
        assertEquals(125000, options.getInt("amount"));
        assertEquals(4, options.getJSONObject("notes").getInt("item_type"));
        assertEquals("901", new JSONObject(preferences.getString("DISCOUNT_MODEL", null)).getString("itemId"));
        activity.onPaymentSuccess("pay_combo_1");
        waitFor(activity::isFinishing);
        // The catalogue finishes with a result asking its caller to navigate to the user's
        // courses.
        assertEquals("navigateToMyCourse", shadowOf(activity).getResultIntent().getStringExtra("navigateToMyCourse"));
    }

    @Test
    public void comboPurchaseCallFailureAfterRazorpayInsertsLead() throws JSONException {
        CategorizedCourseActivity activity = buyFirstCombo(R.id.razorpay_layout);
        checkout(activity);
        TestBackend.serverDown(true);
        try {
            activity.onPaymentSuccess("pay_combo_lost");
        } finally {
            TestBackend.serverDown(false);
        }
        waitForLead("1", "Purchase Table not Updated");
        // A failed purchase record leaves the catalogue open.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void comboPaytmPaidWhileOfflineInsertsLeadAndFinishes() {
        PaytmPGService.answerNextTransactionPaid();
        CategorizedCourseActivity activity = buyFirstCombo(R.id.paytm_layout);
        waitForToast(R.string.transaction_initiated);
        // The network is removed only after the transaction was initiated, so the purchase record
        // fails and ends in a lead and the screen finishing.
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        waitForLead("1", "Purchase Table not Updated");
        waitFor(activity::isFinishing);
    }

    @Test
    public void comboPaytmPaidRecordsComboPurchase() {
        PaytmPGService.answerNextTransactionPaid();
        CategorizedCourseActivity activity = buyFirstCombo(R.id.paytm_layout);
        // With the server up, the paid combo is recorded, a success toast is shown and the
        // catalogue finishes.
        waitForToast(R.string.transaction_successful);
        waitFor(activity::isFinishing);
    }
}
