/*
 * Robolectric tests of the catalogue screen: course and combo lists from the server, the detail
 * fragment opened in place, free courses, buy dialogs, search and the offline state. Each test
 * signs in first, and most wait in openCatalogue until both lists are filled.
 */
package com.tornevo.core;

import static com.tornevo.core.TestBackend.start;
import static com.tornevo.core.TestBackend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tornevo.core.activity.CategorizedCourseActivity;
import com.tornevo.core.activity.MyCourseActivity;
import com.tornevo.core.utils.AppUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CatalogueTest {

    @Before
    public void login() {
        TestBackend.login("1", "token-asha");
    }

    private static CategorizedCourseActivity openCatalogue() {
        CategorizedCourseActivity activity = start(CategorizedCourseActivity.class);
        // Three course rows and two combo rows must both be present before a test goes on.
        waitFor(() -> courses(activity).getChildCount() == 3 && ((ViewGroup) activity.findViewById(R.id.combo_list)).getChildCount() == 2);
        return activity;
    }

    private static ViewGroup courses(CategorizedCourseActivity activity) {
        return activity.findViewById(R.id.course_list);
    }

    private static String detailName(CategorizedCourseActivity activity) {
        // The course detail is a fragment tagged COURSE_DETAIL; requireView throws if the fragment
        // has no view yet, which is why callers idle the main looper first.
        return ((TextView) activity.getSupportFragmentManager().findFragmentByTag("COURSE_DETAIL").requireView().findViewById(R.id.name)).getText().toString();
    }

    @Test
    public void listsCoursesAndCombosFromServer() {
        CategorizedCourseActivity activity = openCatalogue();
        // Rows read as name, a dash, then the price in rupees.
        assertEquals("UPSC Prelims Foundation — ₹1999", ((TextView) courses(activity).getChildAt(0)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.no_connection).getVisibility());
    }

    @Test
    public void courseNotBoughtOpensDetailAndBackReturnsToList() {
        CategorizedCourseActivity activity = openCatalogue();
        courses(activity).getChildAt(1).performClick();
        shadowOf(activity.getMainLooper()).idle();
        assertEquals("SSC CGL Quant", detailName(activity));
        activity.onBackPressed();
        // After back the list is shown again with its three rows, and a second course can be
        // opened.
        assertEquals(3, courses(activity).getChildCount());
        courses(activity).getChildAt(0).performClick();
        shadowOf(activity.getMainLooper()).idle();
        assertEquals("UPSC Prelims Foundation", detailName(activity));
    }

    @Test
    public void freeCourseOpensMyCourse() {
        CategorizedCourseActivity activity = openCatalogue();
        courses(activity).getChildAt(2).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MyCourseActivity.class.getName(), intent.getComponent().getClassName());
        // The third course is free, so it skips the detail and opens MyCourseActivity with
        // courseid "103".
        assertEquals("103", intent.getStringExtra("courseid"));
    }

    @Test
    public void detailBuyOpensEBookPopupOrPaymentSheet() {
        CategorizedCourseActivity activity = openCatalogue();
        courses(activity).getChildAt(0).performClick();
        shadowOf(activity.getMainLooper()).idle();
        activity.findViewById(R.id.buy_button).performClick();
        // Course 101 shows the e-book popup (combo_book_skip), while course 102 goes straight to
        // the Razorpay sheet.
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.combo_book_skip));
        activity.onBackPressed();
        courses(activity).getChildAt(1).performClick();
        shadowOf(activity.getMainLooper()).idle();
        activity.findViewById(R.id.buy_button).performClick();
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.razorpay_layout));
    }

    @Test
    public void searchOpensSelectedCourseDetail() {
        // The selected course is written directly as JSON in the form that setSelectedCourse
        // stores.
        AppUtil.getAppPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("SELECTED_COURSE", "{\"id\":\"102\",\"courseName\":\"SSC CGL Quant\",\"price\":\"1000\"}").commit();
        CategorizedCourseActivity activity = start(CategorizedCourseActivity.class, "screenName", "SEARCH");
        // No wait is needed because in search mode the detail comes from preferences and not from
        // the network.
        assertEquals("SSC CGL Quant", detailName(activity));
    }

    @Test
    public void comboBuyOpensPaymentSheet() {
        CategorizedCourseActivity activity = openCatalogue();
        ((ViewGroup) activity.findViewById(R.id.combo_list)).getChildAt(1).performClick();
        // Buying the second combo opens a payment dialog that contains the Paytm option.
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.paytm_layout));
    }

    @Test
    public void offlineShowsNoConnectionForCombos() {
        // With no active network, isNetworkAvailable reports false, so the screen shows
        // no_connection and a toast.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(android.net.ConnectivityManager.class)).setActiveNetworkInfo(null);
        CategorizedCourseActivity activity = start(CategorizedCourseActivity.class);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_connection).getVisibility());
        assertEquals(TestBackend.string(R.string.no_connection), ShadowToast.getTextOfLatestToast());
    }
}
