/*
 * Robolectric tests of app start, the home screen, current-affairs bytes and error handling, using
 * TestBackend helpers to sign in, start activities and wait for asynchronous work. Each test fixes
 * the stored login first, because screens and view models read the user id and token from
 * preferences.
 */
package com.tornevo.core;

import static com.tornevo.core.TestBackend.start;
import static com.tornevo.core.TestBackend.string;
import static com.tornevo.core.TestBackend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tornevo.core.activity.CategorizedCourseActivity;
import com.tornevo.core.activity.CheckActivity;
import com.tornevo.core.activity.MainActivity;
import com.tornevo.core.activity.SliderCourseActivity;
import com.tornevo.core.activity.SplashActivity;
import com.tornevo.core.listener.CommonListener;
import com.tornevo.core.listener.CurrentAffairBytesListener;
import com.tornevo.core.model.CurrentAffairBytesModel;
import com.tornevo.core.utils.AppUtil;
import com.tornevo.core.viewmodel.CurrentAffairsViewModel;
import com.tornevo.core.viewmodel.CustomViewModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /**
     * The same preferences file that the app writes through AppUtil.
     */
    private static SharedPreferences preferences() {
        return AppUtil.getAppPreferences(RuntimeEnvironment.getApplication());
    }

    private static Intent nextStarted(android.app.Activity activity) {
        // Starts happen only after network answers arrive, so this waits until one is recorded
        // before taking it; getNextStartedActivity also removes it from the queue.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void splashStoresConfigurationThenOpensHomeWhenSignedIn() {
        TestBackend.login("1", "token-asha");
        SplashActivity splash = start(SplashActivity.class);
        assertEquals(MainActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
        // The splash screen must store the server configuration as JSON under CONFIGURATION_MODEL
        // as well as open the home screen.
        assertTrue(preferences().getString("CONFIGURATION_MODEL", "").contains("\"discountEnabled\":true"));
    }

    @Test
    public void splashStaysWithoutLogin() {
        TestBackend.login("", "");
        SplashActivity splash = start(SplashActivity.class);
        // Waiting for the saved configuration means the splash screen has processed the response
        // before the test checks that nothing was started.
        waitFor(() -> preferences().contains("CONFIGURATION_MODEL"));
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertFalse(splash.isFinishing());
    }

    @Test
    public void outOfDateConfigurationEndsOnUpdateDialogThatOpensStore() {
        TestBackend.login("1", "token-asha");
        // The shared server data is changed, and the finally block puts minVersionCode back to 1
        // so that later tests see a current configuration.
        TestBackend.SERVER.data().getAsJsonObject("configuration").addProperty("minVersionCode", 99);
        Intent check;
        try {
            check = nextStarted(start(SplashActivity.class));
        } finally {
            TestBackend.SERVER.data().getAsJsonObject("configuration").addProperty("minVersionCode", 1);
        }
        // Type 1 is the kind of check that shows the update dialog.
        assertEquals(1, check.getIntExtra("type", 0));
        CheckActivity activity = Robolectric.buildActivity(CheckActivity.class, check).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(string(R.string.update_title), shadowOf(dialog).getTitle().toString());
        assertEquals(string(R.string.update), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The click's work is posted to the main looper, so it is drained before the started
        // intent is checked.
        shadowOf(activity.getMainLooper()).idle();
        assertEquals("market://details?id=com.tornevo.core", shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void checkExitCloses() {
        // Extras are given as key/value pairs: a title and a message.
        CheckActivity activity = start(CheckActivity.class, "title", "Check", "message", "Closed");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(string(R.string.exit), dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(activity.getMainLooper()).idle();
        // Exit only finishes the screen; no other activity is opened.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void homeListsCoursesAndBytesAndOpensCoursePageAndCatalogue() {
        TestBackend.login("1", "token-asha");
        MainActivity home = start(MainActivity.class);
        ViewGroup courses = home.findViewById(R.id.course_list);
        ViewGroup bytes = home.findViewById(R.id.bytes_list);
        // Both lists fill asynchronously, and the test waits for three rows in each.
        waitFor(() -> courses.getChildCount() == 3 && bytes.getChildCount() == 3);
        assertTrue(((TextView) bytes.getChildAt(0)).getText().toString().startsWith("RBI keeps the repo rate unchanged"));
        courses.getChildAt(1).performClick();
        Intent coursePage = shadowOf(home).getNextStartedActivity();
        assertEquals(SliderCourseActivity.class.getName(), coursePage.getComponent().getClassName());
        // The second course row opens the course page with id "102" and fromCourse set.
        assertEquals("102", coursePage.getStringExtra("id"));
        assertTrue(coursePage.getBooleanExtra("fromCourse", false));
        home.findViewById(R.id.open_catalogue).performClick();
        assertEquals(CategorizedCourseActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void bytesComeFromCacheOrSayNoneFound() {
        TestBackend.login("1", "token-asha");
        List<Object> shown = new ArrayList<>();
        CurrentAffairBytesListener listener = new CurrentAffairBytesListener() {
            @Override
            public void setBytes(ArrayList<CurrentAffairBytesModel> list) {
                shown.add(list.size());
            }

            @Override
            public void setLayoutForApiError(String message) {
                shown.add(message);
            }
        };
        CurrentAffairsViewModel viewModel = new CurrentAffairsViewModel(RuntimeEnvironment.getApplication());
        // The order of calls matters: reading with an empty cache reports no_bytes_found, fetching
        // then delivers three bytes, and a second read returns the three cached ones, which gives
        // the list [no_bytes_found, 3, 3].
        viewModel.getByteList(listener);
        viewModel.currentAffairBytes(listener, 0);
        waitFor(() -> shown.size() == 2);
        viewModel.getByteList(listener);
        assertEquals(List.of(string(R.string.no_bytes_found), 3, 3), shown);
        // A refused token makes the fetch report no_bytes_found through setLayoutForApiError as
        // the fourth entry.
        TestBackend.login("1", "wrong-token");
        new CurrentAffairsViewModel(RuntimeEnvironment.getApplication()).currentAffairBytes(listener, 0);
        waitFor(() -> shown.size() == 4);
        assertEquals(string(R.string.no_bytes_found), shown.get(3));
    }

    @Test
    public void refusedTokenShowsSessionTimeoutThenLogsOutToSplash() {
        TestBackend.login("1", "wrong-token");
        MainActivity home = start(MainActivity.class);
        // A refused token sends the home screen back to the splash screen, shows the
        // session_timeout text and clears the stored user id.
        assertEquals(SplashActivity.class.getName(), nextStarted(home).getComponent().getClassName());
        assertEquals(string(R.string.session_timeout), ((TextView) home.findViewById(R.id.no_result)).getText().toString());
        assertEquals("", preferences().getString("USER_ID", ""));
    }

    @Test
    public void handleErrorShowsMessageForKnownCodesOnly() {
        TestBackend.login("1", "token-asha");
        List<String> messages = new ArrayList<>();
        CommonListener listener = new CommonListener() {
            @Override
            public void setLayoutForNoResult(String message) {
                messages.add(message);
            }

            @Override
            public void logout() {
                messages.add("logout");
            }
        };
        CustomViewModel viewModel = new CustomViewModel(RuntimeEnvironment.getApplication());
        // 418 is not a known code, so it adds no message, and none of these codes call logout.
        for (int code : new int[]{404, 500, 504, 1001, 418}) {
            viewModel.handleError(listener, code);
        }
        assertEquals(List.of(string(R.string.no_data_found), string(R.string.failure_message), string(R.string.timeout_message),
                string(R.string.no_connection)), messages);
    }
}
