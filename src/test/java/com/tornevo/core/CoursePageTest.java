/*
 * Robolectric tests of the course page for courses 101, 102 and 103 from the server data: prices
 * and discount, the collapsible description, the choice of video player, demo request with OTP,
 * free and paid buying, back navigation and an unknown id. Native graphics mode gives views real
 * text layout, which the cut description depends on.
 */
package com.tornevo.core;

import static com.tornevo.core.TestBackend.start;
import static com.tornevo.core.TestBackend.string;
import static com.tornevo.core.TestBackend.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.youtube.player.YouTubePlayerSupportFragmentX;
import com.google.gson.JsonObject;
import com.tornevo.core.activity.MainActivity;
import com.tornevo.core.activity.MyCourseActivity;
import com.tornevo.core.activity.SliderCourseActivity;
import com.tornevo.core.activity.SplashActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CoursePageTest {

    @Before
    public void login() {
        TestBackend.login("1", "token-asha");
    }

    /**
     * The course id is put first as the "id" extra and the other extras follow as key/value pairs;
     * the page counts as loaded once the name is filled.
     */
    static SliderCourseActivity open(String id, Object... extras) {
        Object[] all = new Object[extras.length + 2];
        all[0] = "id";
        all[1] = id;
        System.arraycopy(extras, 0, all, 2, extras.length);
        SliderCourseActivity activity = start(SliderCourseActivity.class, all);
        waitFor(() -> text(activity, R.id.name).length() > 0);
        return activity;
    }

    static String text(SliderCourseActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int visibility(SliderCourseActivity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    @Test
    public void showsCourseFromServerWithMrpDiscountFeaturesAndDemo() {
        SliderCourseActivity activity = open("101");
        assertEquals("UPSC Prelims Foundation", text(activity, R.id.name));
        assertEquals("1999", text(activity, R.id.price));
        assertEquals("2999", text(activity, R.id.mrp));
        // 33% comes from getDiscountRange with MRP 2999 and price 1999.
        assertEquals("33% off", text(activity, R.id.discount_range));
        assertEquals("Doubt sessions", text(activity, R.id.feature_5));
        assertEquals(View.VISIBLE, visibility(activity, R.id.request_demo));
        assertEquals(string(R.string.buy_now), text(activity, R.id.buyBtnText));
        // The description is cut only after layout, so the test waits for the "... " plus
        // view-more ending and then taps its span to get the full text.
        waitFor(() -> text(activity, R.id.description).endsWith("... " + string(R.string.view_full_description)));
        TextView description = activity.findViewById(R.id.description);
        ((Spanned) description.getText()).getSpans(0, description.length(), ClickableSpan.class)[0].onClick(description);
        assertTrue(text(activity, R.id.description).endsWith("pattern of the examination."));
    }

    @Test
    public void hidesMrpWhenNotAbovePriceAndDemoWhenDisabled() {
        SliderCourseActivity activity = open("102");
        // Course 102's MRP is not above its price, so neither MRP nor discount is shown, and its
        // demo is disabled.
        assertEquals(View.GONE, visibility(activity, R.id.mrp));
        assertEquals(View.GONE, visibility(activity, R.id.discount_range));
        assertEquals(View.GONE, visibility(activity, R.id.request_demo));
    }

    @Test
    public void youTubeIdPlaysInYouTubePlayer() {
        SliderCourseActivity activity = open("101");
        YouTubePlayerSupportFragmentX player = (YouTubePlayerSupportFragmentX) activity.getSupportFragmentManager().findFragmentById(R.id.youtube_player_view);
        assertEquals("dQw4w9WgXcQ", player.getVideoId());
        assertTrue(player.isPlaying());
        // A YouTube id plays in the YouTube fragment; the play button hides later, and the
        // ExoPlayer view stays hidden.
        waitFor(() -> visibility(activity, R.id.playVideo) == View.GONE);
        assertEquals(View.GONE, visibility(activity, R.id.player_view));
    }

    @Test
    public void youTubeLinkPlaysItsIdInYouTubePlayer() {
        JsonObject course = TestBackend.SERVER.data().getAsJsonArray("courses").get(0).getAsJsonObject();
        try {
            // Both the watch?v= link and the short youtu.be link must give the same id; the
            // finally block puts back the plain id for the other tests.
            for (String link : new String[]{"https://www.youtube.com/watch?v=dQw4w9WgXcQ", "https://youtu.be/dQw4w9WgXcQ"}) {
                course.addProperty("courseDemoVideo", link);
                SliderCourseActivity activity = open("101");
                assertEquals("dQw4w9WgXcQ", ((YouTubePlayerSupportFragmentX) activity.getSupportFragmentManager().findFragmentById(R.id.youtube_player_view)).getVideoId());
                assertEquals(View.GONE, visibility(activity, R.id.player_view));
            }
        } finally {
            course.addProperty("courseDemoVideo", "dQw4w9WgXcQ");
        }
    }

    @Test
    public void otherVideoUrlIsPreparedInExoPlayerAndNoVideoShowsThumbnail() {
        SliderCourseActivity activity = open("102");
        PlayerView playerView = activity.findViewById(R.id.player_view);
        assertEquals(View.VISIBLE, playerView.getVisibility());
        assertEquals(View.GONE, visibility(activity, R.id.web_viewlayout));
        // Any non-YouTube URL is prepared in ExoPlayer and set to play when ready.
        assertEquals("http://localhost:8085/media/ssc-quant-demo.mp4", playerView.getPlayer().getPreparedUri().toString());
        assertTrue(playerView.getPlayer().getPlayWhenReady());

        activity = open("103");
        // Course 103 has no video, so only its thumbnail is shown.
        assertEquals(View.VISIBLE, visibility(activity, R.id.image_outline));
        assertEquals(View.GONE, visibility(activity, R.id.player_view));
        assertEquals(View.GONE, visibility(activity, R.id.web_viewlayout));
    }

    @Test
    public void requestDemoChecksNumberThenOtp() {
        SliderCourseActivity activity = open("101");
        activity.findViewById(R.id.request_demo).performClick();
        Dialog requestDialog = ShadowDialog.getLatestDialog();
        EditText number = requestDialog.findViewById(R.id.number);
        View submit = requestDialog.findViewById(R.id.submit_request);
        // An empty number and a five-digit number are each refused with their own toast before any
        // request is sent.
        submit.performClick();
        assertEquals(string(R.string.please_enter_your_phone_number_to_continue), ShadowToast.getTextOfLatestToast());
        number.setText("98765");
        submit.performClick();
        assertEquals(string(R.string.please_enter_10_digit_number), ShadowToast.getTextOfLatestToast());
        number.setText("9876543210");
        submit.performClick();
        // A valid number sends the request, and the OTP dialog replaces the request dialog once
        // the server answers.
        waitFor(() -> ShadowDialog.getLatestDialog() != requestDialog);
        Dialog otpDialog = ShadowDialog.getLatestDialog();
        assertFalse(requestDialog.isShowing());

        // The wrong code is whichever of "0000" and "1111" differs from the real one, so it can
        // never match by chance.
        String otp = TestBackend.SERVER.otp("1", "101");
        ((EditText) otpDialog.findViewById(R.id.otp_view)).setText(otp.equals("0000") ? "1111" : "0000");
        otpDialog.findViewById(R.id.otp_submit).performClick();
        waitFor(() -> string(R.string.wrong_otp).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(otpDialog.isShowing());

        ((EditText) otpDialog.findViewById(R.id.otp_view)).setText(otp);
        otpDialog.findViewById(R.id.otp_submit).performClick();
        // The right OTP closes the dialog and finishes the course page.
        waitFor(activity::isFinishing);
        assertFalse(otpDialog.isShowing());
    }

    @Test
    public void freeCourseOpensMyCourse() {
        SliderCourseActivity activity = open("103");
        assertEquals("View Course", text(activity, R.id.buyBtnText));
        activity.findViewById(R.id.buy_course).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MyCourseActivity.class.getName(), intent.getComponent().getClassName());
        // A free course opens MyCourseActivity with testid "503", which shows "Course 103".
        assertEquals("503", intent.getStringExtra("testid"));
        MyCourseActivity myCourse = Robolectric.buildActivity(MyCourseActivity.class, intent).setup().get();
        ViewGroup content = myCourse.findViewById(android.R.id.content);
        assertEquals("Course 103", ((TextView) content.getChildAt(0)).getText().toString());
    }

    @Test
    public void buyOpensEBookPopupWithStudyMaterialElsePaymentSheet() {
        SliderCourseActivity activity = open("101");
        activity.findViewById(R.id.buy_course).performClick();
        // Course 101 has study material, so buying shows the e-book popup first; course 102 goes
        // straight to the payment sheet.
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.combo_book_skip));
        activity = open("102");
        activity.findViewById(R.id.buy_course).performClick();
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.razorpay_layout));
    }

    @Test
    public void backGoesToSplashFromNotificationBackFromCourseElseHome() {
        SliderCourseActivity activity = open("102", "is_notification", true);
        activity.onBackPressed();
        // Back leads to the splash screen when opened from a notification, only finishes when
        // opened from the course list, and otherwise opens the home screen.
        assertEquals(SplashActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity = open("102", "fromCourse", true);
        activity.onBackPressed();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(activity.isFinishing());
        activity = open("102");
        activity.onBackPressed();
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void unknownCourseOpensWithoutCrash() {
        SliderCourseActivity activity = start(SliderCourseActivity.class, "id", "999");
        // The name never fills for an unknown id, so open() cannot be used; the looper is idled a
        // fixed 30 times instead.
        for (int i = 0; i < 30; i++) {
            TestBackend.idle();
        }
        // Buying on a page with no loaded course must not crash or close the page.
        activity.findViewById(R.id.buy_course).performClick();
        assertEquals("", text(activity, R.id.name));
        assertFalse(activity.isFinishing());
    }
}
