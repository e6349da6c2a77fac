/*
 * Shows one course's detail page and drives its purchase. onCreate reads the course id from the
 * intent and requests that course, sending the user's id and token as headers. The response fills
 * courseModel, which most later steps read. It also picks a YouTube player, an ExoPlayer view or a
 * thumbnail for the demo, and fills the price, MRP and feature texts. Buying either opens the
 * course, when it is paid or free, or goes through an optional study-material popup, a payment
 * bottom sheet and a gateway, with isStudyMaterialSelected carried across those steps to size the
 * amount. Gateway results either post a purchase or call insertLeads and show a failure dialog;
 * request-demo and OTP dialogs run alongside.
 */
package com.tornevo.core.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.style.StrikethroughSpan;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.ViewModelProviders;

import com.tornevo.core.R;
import com.tornevo.core.communication.PaymentResponse;
import com.tornevo.core.communication.SliderCourseResponse;
import com.tornevo.core.databinding.CourseEBookLayoutBinding;
import com.tornevo.core.listener.CourseDetailListener;
import com.tornevo.core.listener.PaymentDiscountListener;
import com.tornevo.core.listener.PaymentListener;
import com.tornevo.core.model.CourseModel;
import com.tornevo.core.model.DiscountModel;
import com.tornevo.core.model.DiscountRequestModel;
import com.tornevo.core.model.PurchaseModel;
import com.tornevo.core.retrofit.RetrofitClient;
import com.tornevo.core.utils.AppUtil;
import com.tornevo.core.utils.LoginManager;
import com.tornevo.core.utils.NetworkCheck;
import com.tornevo.core.utils.PaymentFailedDialog;
import com.tornevo.core.utils.Tools;
import com.tornevo.core.utils.YouTubePlayerConfig;
import com.tornevo.core.viewmodel.CourseViewModel;
import com.tornevo.core.viewmodel.PaymentViewModel;
import com.bumptech.glide.Glide;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerSupportFragmentX;
import com.razorpay.PaymentResultListener;

import in.aabhasjindal.otptextview.OtpTextView;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

/**
 * The activity is its own listener for the course view model, the payment view model and the
 * gateway result callbacks. View-model calls receive this activity and report back through the
 * overridden methods below, so those methods run whenever the view models decide.
 */
public class SliderCourseActivity extends CustomAppCompatActivity implements PaymentResultListener, CourseDetailListener, PaymentListener, PaymentDiscountListener {

    private PlayerView simpleExoPlayerView;
    private SimpleExoPlayer player;
    private LinearLayout mainLayout;
    private EditText phoneNumber;
    private PaymentViewModel paymentViewModel;
    RelativeLayout youtubePlayerLayout;
    FrameLayout image_outline;
    /**
     * Null until the course response arrives. The buy handler and the lifecycle methods check it
     * first, and openRequestDemoDialog catches the exception its absence causes.
     */
    private CourseModel courseModel;
    private ImageButton playVideo;
    private Button submit, cancel;
    private TextView price, mrp, rupeeMrp, discountRange, pdf, test, video, name, description, buyBtnText;
    TextView feature_1, feature_2, feature_3, feature_4, feature_5;
    private LinearLayout pdfLayout, videoLayout, testLayout, buyCourse, requestDemo;
    private SliderCourseActivity sliderActivity;
    private CourseDetailListener courseDetailListener;
    /**
     * itemId is parsed from the intent id and itemType is set to 1; both go into the purchase and
     * lead calls. isStudyMaterialSelected becomes 1 when the user accepts the bundled study
     * material and 0 when they skip it. startPayment, startPayTMTransaction and callPurchaseApi
     * read it to decide whether the amount includes the material's discount price.
     */
    private int itemId, itemType = 1, isStudyMaterialSelected = 0;
    private Map<String, String> headers;
    private LoginManager loginManager;
    private CourseViewModel courseViewModel;
    private PaymentFailedDialog failedDialog;
    private ProgressDialog progressDialog;
    private Dialog checkOTPDialog;
    private OtpTextView otpTextView;
    private TextView txtOTPNumber, otpSubmit, cancelOtpDialog;
    private Dialog requestDialog;
    /**
     * Intent flags read in onCreate; onBackPressed uses them to choose between the normal back
     * step and starting another screen.
     */
    private boolean isNotification, isSpecial, fromCourse = false;
    ImageView thumbnail;
    String url;
    /**
     * Created inside the course response for a YouTube demo and kept in this field so onResume can
     * re-initialize the fragment with the same video.
     */
    YouTubePlayer.OnInitializedListener onInitializedListener;
    private BottomSheetDialog bottomSheetDialog;
    private TextView applyCoupon;
    private ImageView couponIcon;
    private LinearLayout couponLayout, couponMessageLayout, submitCoupon;
    private EditText couponText;
    private TextView couponMessage;
    private YouTubePlayerSupportFragmentX youTubePlayerSupportFragmentX;
    private static final String TAG = "SliderActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE keeps the window out of screenshots and non-secure displays, so the course
        // content cannot be captured from the screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        loginManager = new LoginManager(this);
        courseViewModel = ViewModelProviders.of(this).get(CourseViewModel.class);
        setContentView(R.layout.activity_slider);
        youTubePlayerSupportFragmentX = (YouTubePlayerSupportFragmentX) getSupportFragmentManager().findFragmentById(R.id.youtube_player_view);
        sliderActivity = this;
        courseDetailListener = this;

        requestDemo = findViewById(R.id.request_demo);
        paymentViewModel = ViewModelProviders.of(this).get(PaymentViewModel.class);
        progressDialog = new ProgressDialog(this);

        // The headers must exist before getSelectedCourse, which logs and sends them. Every later
        // API call in this class reuses the same map.
        headers = new HashMap<>();
        headers.put("User-ID", loginManager.getuserid());
        headers.put("Authorization", loginManager.gettoken());

        Intent intent = getIntent();
        String id = intent.getStringExtra("id");

        url = intent.getStringExtra("url");
        isSpecial = intent.getBooleanExtra("isSpecial", false);
        fromCourse = intent.getBooleanExtra("fromCourse", false);
        Timber.e("ID : " + id + " URL : " + url);
        // enqueue returns at once, and the response callback runs only after onCreate finishes.
        // That is why the views found below are already bound when the callback fills them.
        getSelectedCourse(id);

        playVideo = findViewById(R.id.playVideo);
        mainLayout = findViewById(R.id.mainLayout);
        videoLayout = findViewById(R.id.video_layout);
        pdfLayout = findViewById(R.id.pdf_layout);
        testLayout = findViewById(R.id.test_layout);
        name = findViewById(R.id.name);
        video = findViewById(R.id.video);
        pdf = findViewById(R.id.pdf);
        buyBtnText = findViewById(R.id.buyBtnText);
        test = findViewById(R.id.test);
        price = findViewById(R.id.price);
        mrp = findViewById(R.id.mrp);
        rupeeMrp = findViewById(R.id.rupee_mrp);
        discountRange = findViewById(R.id.discount_range);
        simpleExoPlayerView = findViewById(R.id.player_view);
        description = findViewById(R.id.description);
        buyCourse = findViewById(R.id.buy_course);
        feature_1 = findViewById(R.id.feature_1);
        feature_2 = findViewById(R.id.feature_2);
        feature_3 = findViewById(R.id.feature_3);
        feature_4 = findViewById(R.id.feature_4);
        feature_5 = findViewById(R.id.feature_5);
        thumbnail = findViewById(R.id.thumbnail);
        youtubePlayerLayout = findViewById(R.id.web_viewlayout);
        image_outline = findViewById(R.id.image_outline);

        isNotification = intent.getBooleanExtra("is_notification", false);

        requestDemo.setOnClickListener(v -> openRequestDemoDialog());
        // Nothing happens until the course has loaded. Paid courses and courses with price "0"
        // open MyCourseActivity, which matches the "View Course" label set in the response.
        buyCourse.setOnClickListener(v -> {
            if (courseModel != null) {
                Timber.e(courseModel.toString());
                if ("1".equals(courseModel.getIsPaid()) || "0".equals(courseModel.getPrice())) {
                    Intent myCourseIntent = new Intent(SliderCourseActivity.this, MyCourseActivity.class);
                    myCourseIntent.putExtra("courseid", courseModel.getId());
                    myCourseIntent.putExtra("testid", courseModel.getTest_series_id());
                    myCourseIntent.putExtra("isPurchased", courseModel.getIsPaid());
                    startActivity(myCourseIntent);
                } else {
                    // The popup is offered only when the study material id parses to a number
                    // above 0 and the material object is present; a non-numeric id makes parseInt
                    // throw. Otherwise the payment sheet opens directly, with the amount equal to
                    // the price times 100, so price "499" gives 49900.
                    if (courseModel.getStudyMaterialID() != null && Integer.parseInt(courseModel.getStudyMaterialID()) > 0 && courseModel.getStudyMaterial() != null) {
                        showEBookSelectionPopup(courseModel);
                    } else
                        showBottomPaymentDialog(Integer.parseInt(courseModel.getId()), 1, courseModel.getCourseName(), Integer.parseInt(courseModel.getPrice()) * 100, SliderCourseActivity.this, 0);
                }
            }
        });
    }

    /**
     * Offers the course's study material as an add-on. Skip and Proceed both close the popup and
     * open the payment sheet, but they set isStudyMaterialSelected to 0 and 1 respectively.
     * Display comes from singleItem, while the payment call reads the courseModel field.
     */
    public void showEBookSelectionPopup(CourseModel singleItem) {

        CourseEBookLayoutBinding popupBinding;

        popupBinding = CourseEBookLayoutBinding.inflate(getLayoutInflater());
        BottomSheetDialog popupDialog = new BottomSheetDialog(this, R.style.SheetDialog);
        popupDialog.setContentView(popupBinding.getRoot());

        popupDialog.setCanceledOnTouchOutside(true);
        popupBinding.comboBookTitle.setText(singleItem.getStudyMaterial().getTitle());
        popupBinding.comboBookPrice.setText(singleItem.getStudyMaterial().getPrice());
        // OR-ing the flag adds the strikethrough to the material's full price and keeps the
        // existing paint flags.
        popupBinding.comboBookPrice.setPaintFlags(popupBinding.comboBookPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        popupBinding.comboBookOfferPrice.setText(singleItem.getStudyMaterial().getDiscountPrice());

        Glide.with(this)
                .load(singleItem.getStudyMaterial().getImage())
                .placeholder(getResources().getDrawable(R.drawable.sample_image_placeholder))
                .error(getResources().getDrawable(R.drawable.sample_image_placeholder))
                .into(popupBinding.comboBookImage);

        // Skip records 0 in the field before opening the sheet, so later amount calculations use
        // the course price alone.
        popupBinding.comboBookSkip.setOnClickListener(v -> {
            popupDialog.dismiss();
            isStudyMaterialSelected = 0;
            showBottomPaymentDialog(Integer.parseInt(courseModel.getId()), 1, courseModel.getCourseName(), Integer.parseInt(courseModel.getPrice()) * 100, SliderCourseActivity.this, isStudyMaterialSelected);
        });

        // Proceed records 1, so startPayment and callPurchaseApi add the material's discount price
        // to the course price.
        popupBinding.comboBookProceed.setOnClickListener(v -> {
            popupDialog.dismiss();
            isStudyMaterialSelected = 1;
            showBottomPaymentDialog(Integer.parseInt(courseModel.getId()), 1, courseModel.getCourseName(), Integer.parseInt(courseModel.getPrice()) * 100, SliderCourseActivity.this, isStudyMaterialSelected);
        });

        // Shows the popup only if it is not already showing.
        if (!popupDialog.isShowing()) {
            popupDialog.show();
        }
    }

    /**
     * Lets the user ask for a demo by phone number. A valid number is sent to
     * courseViewModel.requestDemo, and any later reply comes back through this activity as the
     * listener.
     */
    public void openRequestDemoDialog() {
        // Before the course loads, courseModel is null and getId throws. The catch turns that into
        // the same toast as a course with a null id.
        try {
            if (courseModel.getId() == null) {
                Toast.makeText(SliderCourseActivity.this, getString(R.string.error_request_demo), Toast.LENGTH_SHORT).show();
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(SliderCourseActivity.this, getString(R.string.error_request_demo), Toast.LENGTH_SHORT).show();
            return;
        }


        requestDialog = new Dialog(SliderCourseActivity.this);
        requestDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        requestDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        requestDialog.setContentView(R.layout.dialog_request_demo);

        phoneNumber = requestDialog.findViewById(R.id.number);
        submit = requestDialog.findViewById(R.id.submit_request);
        cancel = requestDialog.findViewById(R.id.cancel_request);

        requestDialog.show();

        cancel.setOnClickListener(v -> requestDialog.dismiss());
        // Only the length of the text is checked: an empty field and any length other than exactly
        // 10 characters each get their own toast and keep the dialog open. A 10-character entry
        // closes the dialog and sends the request.
        submit.setOnClickListener(v -> {
            if (phoneNumber.getText().toString().isEmpty()) {
                Toast.makeText(sliderActivity, sliderActivity.getResources().getString(R.string.please_enter_your_phone_number_to_continue), Toast.LENGTH_LONG).show();
            } else if (phoneNumber.getText().toString().length() == 10) {
                requestDialog.dismiss();
                courseViewModel.requestDemo(courseDetailListener, courseModel.getId(), phoneNumber.getText().toString());
            } else {
                Toast.makeText(sliderActivity, sliderActivity.getResources().getString(R.string.please_enter_10_digit_number), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * A CourseDetailListener callback that opens the OTP entry step for a demo request. The
     * entered code and the course id go to requestDemoVerification.
     */
    @Override
    public void openOTPDialog() {
        checkOTPDialog = new Dialog(SliderCourseActivity.this);
        checkOTPDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        checkOTPDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        checkOTPDialog.setContentView(R.layout.dialog_otp_check);
        // The dialog cannot be cancelled with back or an outside touch. Only the cancel text or
        // hideOTPDialog closes it.
        checkOTPDialog.setCancelable(false);

        otpSubmit = checkOTPDialog.findViewById(R.id.otp_submit);
        otpTextView = checkOTPDialog.findViewById(R.id.otp_view);
        cancelOtpDialog = checkOTPDialog.findViewById(R.id.cancel);
        txtOTPNumber = checkOTPDialog.findViewById(R.id.txt_otp_number);
        txtOTPNumber.setText(getResources().getString(R.string.otp_message));

        checkOTPDialog.show();

        otpSubmit.setOnClickListener(v -> {
            courseViewModel.requestDemoVerification(courseDetailListener, courseModel.getId(), otpTextView.getOTP());
        });

        cancelOtpDialog.setOnClickListener(v -> checkOTPDialog.dismiss());
    }

    /**
     * Closes the OTP dialog and finishes the activity. It requires openOTPDialog to have run
     * first; otherwise checkOTPDialog is still null.
     */
    @Override
    public void hideOTPDialog() {
        checkOTPDialog.dismiss();
        finish();
    }

    /**
     * Loads the course with the given id and binds it to the screen. id must be a decimal string,
     * or parseInt throws before any request is sent. When NetworkCheck reports no connection,
     * nothing is requested and no message is shown.
     */
    private void getSelectedCourse(String id) {
        this.itemId = Integer.parseInt(id);
        this.itemType = 1;
        if (NetworkCheck.isConnect(this)) {
            Map<String, String> map = new HashMap<>();
            map.put("id", id);
            Timber.e(headers.toString() + " " + map.toString());
            RetrofitClient.getInstance().getApi()
                    .getCourseByid(headers, map)
                    .enqueue(new Callback<SliderCourseResponse>() {
                        @Override
                        public void onResponse(Call<SliderCourseResponse> call, Response<SliderCourseResponse> response) {
                            // The callback acts only when the response is 2xx and its data list
                            // has at least one entry; the first entry becomes courseModel. Any
                            // other response leaves the screen unfilled without a message.
                            if (response.isSuccessful() && response.code() < 300 && response.body().getData() != null && !response.body().getData().isEmpty()) {
                                courseModel = response.body().getData().get(0);
                                if (courseModel.getCourseDemoVideo() != null && !courseModel.getCourseDemoVideo().isEmpty()) {
                                    // A demo that passes isCourseDemoAYoutubeVideo is played in
                                    // the YouTube fragment and the ExoPlayer view is hidden. Any
                                    // other non-empty value is streamed through ExoPlayer.
                                    if (isCourseDemoAYoutubeVideo(courseModel.getCourseDemoVideo())) {
                                        simpleExoPlayerView.setVisibility(View.GONE);
                                        youtubePlayerLayout.setVisibility(View.VISIBLE);
                                        int positionOfEqualTo = courseModel.getCourseDemoVideo().lastIndexOf("=");
                                        String finalVideoId = courseModel.getCourseDemoVideo().substring(positionOfEqualTo + 1);
                                        if (finalVideoId.length() == courseModel.getCourseDemoVideo().length() || finalVideoId.isEmpty()) {
                                            // no "=" parameter: take the part after the last "/"
                                            finalVideoId = courseModel.getCourseDemoVideo().substring(courseModel.getCourseDemoVideo().lastIndexOf("/") + 1);

                                        }

                                        Log.e(TAG, " " + courseModel.toString());
                                        String finalVideoId1 = finalVideoId;
                                        // On success the video loads and starts playing. The play
                                        // button resumes playback, and the playback listener hides
                                        // the button while playing and shows it when paused or
                                        // stopped. Initialization failure is ignored, so the
                                        // YouTube area stays empty.
                                        onInitializedListener = new YouTubePlayer.OnInitializedListener() {
                                            @Override
                                            public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer youTubePlayer, boolean b) {
                                                youTubePlayer.loadVideo(finalVideoId1);
                                                youTubePlayer.play();

                                                playVideo.setOnClickListener(view -> {
                                                    youTubePlayer.play();
                                                });

                                                youTubePlayer.setPlaybackEventListener(new YouTubePlayer.PlaybackEventListener() {
                                                    @Override
                                                    public void onPlaying() {
                                                        playVideo.setVisibility(View.GONE);
                                                    }

                                                    @Override
                                                    public void onPaused() {
                                                        playVideo.setVisibility(View.VISIBLE);
                                                    }

                                                    @Override
                                                    public void onStopped() {
                                                        playVideo.setVisibility(View.VISIBLE);
                                                    }

                                                    @Override
                                                    public void onBuffering(boolean b) {

                                                    }

                                                    @Override
                                                    public void onSeekTo(int i) {

                                                    }
                                                });

                                            }

                                            @Override
                                            public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult youTubeInitializationResult) {

                                            }
                                        };
                                        // Initializing the fragment with the API key from
                                        // YouTubePlayerConfig leads to one of the listener's two
                                        // callbacks.
                                        youTubePlayerSupportFragmentX.initialize(YouTubePlayerConfig.getApiKey(), onInitializedListener);
                                    } else {
                                        youtubePlayerLayout.setVisibility(View.GONE);
                                        simpleExoPlayerView.setVisibility(View.VISIBLE);
                                        initializePlayer(courseModel.getCourseDemoVideo());
                                    }
                                } else {
                                    // With no demo video, both players are hidden and the course
                                    // thumbnail is shown inside image_outline instead.
                                    youtubePlayerLayout.setVisibility(View.GONE);
                                    simpleExoPlayerView.setVisibility(View.GONE);
                                    image_outline.setVisibility(View.VISIBLE);
                                    Tools.displayImageOriginal(SliderCourseActivity.this, thumbnail, courseModel.getCourseThumbnail());
                                }
                                name.setText(courseModel.getCourseName());
                                description.setText(courseModel.getCourseDescription());
                                // Descriptions longer than 200 characters are handed to
                                // AppUtil.makeTextViewResizable with a line count of 3 and the
                                // view-full-description text.
                                if (description.length() > 200) {
                                    AppUtil.makeTextViewResizable(description, 3, getString(R.string.view_full_description), true);
                                }
                                video.setText(String.format("%s %s", courseModel.getVideoCount(), getResources().getString(R.string.video)));
                                pdf.setText(String.format("%s %s", courseModel.getPdfCount(), getResources().getString(R.string.course_pdf)));
                                test.setText(String.format("%s %s", courseModel.getTestCount(), getResources().getString(R.string.tests)));
                                price.setText(courseModel.getPrice());

                                // The MRP is struck through only when both values are non-empty
                                // and the MRP parses to more than the price. For example, MRP
                                // "999" and price "499" show the struck 999 with AppUtil's
                                // discount range, while "499" and "499" hide all three views.
                                // Non-numeric values make parseInt throw.
                                if (courseModel.getMrp() != null && !courseModel.getMrp().isEmpty() && !courseModel.getPrice().isEmpty() && Integer.parseInt(courseModel.getMrp()) > Integer.parseInt(courseModel.getPrice())) {
                                    // Inside this branch, a price of exactly "-3" hides the buy
                                    // button; every other price shows it.
                                    if (courseModel.getPrice().equals("-3")) {
                                        buyCourse.setVisibility(View.GONE);
                                    } else {
                                        buyCourse.setVisibility(View.VISIBLE);
                                    }
                                    mrp.setVisibility(View.VISIBLE);
                                    rupeeMrp.setVisibility(View.VISIBLE);
                                    discountRange.setVisibility(View.VISIBLE);
                                    StrikethroughSpan strikethroughSpan = new StrikethroughSpan();
                                    // Setting the text with the SPANNABLE buffer type is what lets
                                    // getText be cast to Spannable for the strikethrough span.
                                    mrp.setText(courseModel.getMrp(), TextView.BufferType.SPANNABLE);
                                    Spannable spannable = (Spannable) mrp.getText();
                                    spannable.setSpan(strikethroughSpan, 0, courseModel.getMrp().length(),
                                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    discountRange.setText(AppUtil.getDiscountRange(courseModel.getMrp(), courseModel.getPrice()));
                                } else {
                                    mrp.setVisibility(View.GONE);
                                    rupeeMrp.setVisibility(View.GONE);
                                    discountRange.setVisibility(View.GONE);
                                }
                                feature_1.setText(courseModel.getCourseFeature1());
                                feature_2.setText(courseModel.getCourseFeature2());
                                feature_3.setText(courseModel.getCourseFeature3());
                                feature_4.setText(courseModel.getCourseFeature4());
                                feature_5.setText(courseModel.getCourseFeature5());

                                // The counts are written into the PDF, video and test texts above,
                                // but their three layouts are hidden for every course.
                                pdfLayout.setVisibility(View.GONE);
                                videoLayout.setVisibility(View.GONE);
                                testLayout.setVisibility(View.GONE);

                                if ("1".equals(courseModel.getDemoEnabled())) {
                                    requestDemo.setVisibility(View.VISIBLE);
                                } else {
                                    requestDemo.setVisibility(View.GONE);
                                }

                                // Paid or free courses relabel the buy button, matching the branch
                                // in its click handler.
                                if ("1".equals(courseModel.getIsPaid()) || "0".equals(courseModel.getPrice())) {
                                    buyBtnText.setText("View Course");
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<SliderCourseResponse> call, Throwable t) {
                            // Only transport failures show the server-error toast; non-2xx
                            // responses go through onResponse and are dropped there.
                            Log.e("TAG", "Slider Failure : " + t.toString());
                            Toast.makeText(SliderCourseActivity.this, getResources().getString(R.string.server_error), Toast.LENGTH_SHORT).show();
                        }
                    });
        }
    }

    /**
     * Keeps at most one ExoPlayer: any previous instance is released before a new one is created.
     * The new player starts playing as soon as it is prepared, shows controls and fits the video
     * to the view. Both the course response and onResume call it.
     */
    private void initializePlayer(String url) {
        Log.e(TAG, "initializePlayer : " + url);
        if (player != null) {
            player.release();
        }
        player = ExoPlayerFactory.newSimpleInstance(this);
        simpleExoPlayerView.setPlayer(player);
        MediaSource mediaSource = buildMediaSource(Uri.parse(url));
        player.setPlayWhenReady(true);
        simpleExoPlayerView.setUseController(true);
        // The two false arguments keep the current position and state instead of resetting them
        // when the source is prepared.
        player.prepare(mediaSource, false, false);
        simpleExoPlayerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
    }

    /**
     * Builds a progressive, single-file source for the URI. The data source factory is given a
     * fixed user-agent string.
     */
    private MediaSource buildMediaSource(Uri uri) {
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this, "exoplayer-codelab");
        return new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
    }

    /**
     * Counts as YouTube if the whole string is 11 characters long, taken as a bare video id, or if
     * it contains a youtube.com/ or youtu.be/ path. Any other 11-character value is matched too.
     */
    private boolean isCourseDemoAYoutubeVideo(String courseVideo) {
        int YOUTUBE_VIDEO_ID_LENGTH = 11;
        return courseVideo.length() == YOUTUBE_VIDEO_ID_LENGTH || courseVideo.contains("youtube.com/") || courseVideo.contains("youtu.be/");
    }

    /**
     * A gateway success callback. It stores a PurchaseModel locally through the view model, then
     * posts the purchase with callPurchaseApi. The stored amount is the transaction price for the
     * course price alone, times 100.
     */
    @Override
    public void onPaymentSuccess(String transactionId) {
        Timber.e(headers.toString() + " " + Integer.parseInt(loginManager.getuserid()) + " " + itemId + " " + transactionId + " " + itemType);
        PurchaseModel model = new PurchaseModel(Integer.parseInt(loginManager.getuserid()), itemId, transactionId, itemType, String.valueOf(Double.parseDouble(paymentViewModel.getTransactionPrice(courseModel.getPrice())) * 100));
        courseViewModel.savePurchaseModel(model);
        callPurchaseApi(transactionId);
    }

    /**
     * A gateway failure shows a toast and records the failure through insertLead, which also opens
     * the failure dialog.
     */
    @Override
    public void onPaymentError(int i, String transactionId) {
        Toast.makeText(SliderCourseActivity.this, "Transaction Failed", Toast.LENGTH_LONG).show();
        Timber.e("onPaymentError");
        insertLead("Payment Gateway Error");
    }

    /**
     * Renders a coupon result: null means invalid (red cross), anything else means applied (green
     * check plus the model's message). The coupon input is hidden in both cases. It uses views
     * bound by showBottomPaymentDialog, so the sheet must have been built first.
     */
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

    /**
     * Closes only the progress dialog. hideDialog below also closes the payment sheet.
     */
    @Override
    public void dismissDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Closes the progress dialog and the payment sheet if either is showing. The null checks allow
     * calls before any sheet has been built.
     */
    @Override
    public void hideDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (bottomSheetDialog != null && bottomSheetDialog.isShowing())
            bottomSheetDialog.dismiss();
    }

    /**
     * Restarts the demo that onPause or onStop stopped: the YouTube fragment is re-initialized
     * with the saved listener, or a new ExoPlayer is created. On the first resume the course has
     * not arrived yet, so only resetDiscountModel runs.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (courseModel != null) {
            if (courseModel.getCourseDemoVideo() != null && !courseModel.getCourseDemoVideo().isEmpty()) {
                if (isCourseDemoAYoutubeVideo(courseModel.getCourseDemoVideo())) {
                    youTubePlayerSupportFragmentX.initialize(YouTubePlayerConfig.getApiKey(), onInitializedListener);
                } else {
                    initializePlayer(courseModel.getCourseDemoVideo());
                }
            }
        }

        paymentViewModel.resetDiscountModel();
    }

    /**
     * Releases and nulls the ExoPlayer so onResume builds a fresh one. Dialogs are closed so none
     * stays open while the activity is in the background.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (player != null) {
            player.release();
            player = null;
        }

        hideDialog();
    }

    /**
     * For a YouTube demo, the fragment's onDestroy is called directly; onResume initializes it
     * again when the user returns.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (courseModel != null) {
            if (courseModel.getCourseDemoVideo() != null && !courseModel.getCourseDemoVideo().isEmpty()) {
                if (isCourseDemoAYoutubeVideo(courseModel.getCourseDemoVideo())) {
                    youTubePlayerSupportFragmentX.onDestroy();
                }
            }
        }

        hideDialog();
    }

    /**
     * Closes the dialogs and releases a player that onPause has not already released.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        hideDialog();
        if (player != null) {
            player.release();
            player = null;
        }
    }

    /**
     * Builds a new payment bottom sheet each time and stores it and its coupon views in fields, so
     * showCouponMessage and hideDialog act on the latest sheet. Choosing a gateway closes the
     * sheet and passes the gateway code (0 or 1) and the study-material flag to callPaymentApi.
     */
    public void showBottomPaymentDialog(int itemId, int itemType, String desc, Integer amount, Activity paymentActivity, int isStudyMaterialSelected) {
        bottomSheetDialog = new BottomSheetDialog(this);
        bottomSheetDialog.setContentView(R.layout.dialog_payments);
        bottomSheetDialog.setCanceledOnTouchOutside(true);

        applyCoupon = bottomSheetDialog.findViewById(R.id.apply_coupon);
        couponLayout = bottomSheetDialog.findViewById(R.id.coupon_layout);
        couponText = bottomSheetDialog.findViewById(R.id.coupon_text);
        submitCoupon = bottomSheetDialog.findViewById(R.id.submit_coupon);
        couponMessageLayout = bottomSheetDialog.findViewById(R.id.coupon_message_layout);
        couponIcon = bottomSheetDialog.findViewById(R.id.coupon_icon);
        couponMessage = bottomSheetDialog.findViewById(R.id.coupon_message);

        // The coupon entry is offered only when the payment view model reports discounts enabled.
        // Earlier message and input text are cleared each time the sheet is built.
        if (paymentViewModel.isDiscountEnabled()) {
            couponMessage.setText("");
            couponText.setText("");
            couponMessageLayout.setVisibility(View.GONE);
            applyCoupon.setVisibility(View.VISIBLE);
        } else {
            applyCoupon.setVisibility(View.GONE);
        }

        applyCoupon.setOnClickListener(v -> couponLayout.setVisibility(View.VISIBLE));
        // An empty code shows a toast. Otherwise the code and course id are sent in a
        // DiscountRequestModel, with this activity as the discount listener.
        submitCoupon.setOnClickListener(v -> {
            if (couponText.getText().toString().isEmpty()) {
                Toast.makeText(sliderActivity, getResources().getString(R.string.coupon_alert), Toast.LENGTH_SHORT).show();
            } else {
                paymentViewModel.discount(sliderActivity, new DiscountRequestModel(couponText.getText().toString(), "", "1", courseModel.getId()));
            }
        });

        LinearLayout paytmLayout = bottomSheetDialog.findViewById(R.id.paytm_layout);
        LinearLayout razorPayLayout = bottomSheetDialog.findViewById(R.id.razorpay_layout);

        razorPayLayout.setOnClickListener(v -> {
            bottomSheetDialog.dismiss();
            courseViewModel.callPaymentApi(sliderActivity, courseModel, 0, isStudyMaterialSelected);
        });
        paytmLayout.setOnClickListener(v -> {
            bottomSheetDialog.dismiss();
            courseViewModel.callPaymentApi(sliderActivity, courseModel, 1, isStudyMaterialSelected);
        });

        if (!bottomSheetDialog.isShowing()) {
            bottomSheetDialog.show();
        }
    }

    @Override
    public void setView(CourseModel courseModel) {

    }

    /**
     * A PaymentListener callback that starts the gateway checkout. The amount is the course price,
     * or the price plus the material's discount price when the flag is 1; it passes through
     * getTransactionPrice, is parsed as a double and multiplied by 100. If that returns "599", the
     * amount is 59900.0.
     */
    @Override
    public void startPayment() {
        Timber.e("IsStudyMaterialSelected - %s and Amount - %s", isStudyMaterialSelected, Double.parseDouble(paymentViewModel.getTransactionPrice(isStudyMaterialSelected == 0 ? courseModel.getPrice() : String.valueOf(Integer.parseInt(courseModel.getPrice()) + Integer.parseInt(courseModel.getStudyMaterial().getDiscountPrice()))))*100);
        startPayment(this, this.itemId, this.itemType, "Buying a Course : " + courseModel.getCourseName(), Double.parseDouble(paymentViewModel.getTransactionPrice(isStudyMaterialSelected == 0 ? courseModel.getPrice() : String.valueOf(Integer.parseInt(courseModel.getPrice()) + Integer.parseInt(courseModel.getStudyMaterial().getDiscountPrice())))) * 100, isStudyMaterialSelected);
    }

    /**
     * Requests a checksum for the second gateway. It passes the same price choice as startPayment,
     * but without multiplying it by 100, plus the course id and the study-material flag.
     */
    @Override
    public void startPayTMTransaction() {
        paymentViewModel.generateChecksum(this, this, paymentViewModel.getTransactionPrice(isStudyMaterialSelected == 0 ? courseModel.getPrice() : String.valueOf(Integer.parseInt(courseModel.getPrice()) + Integer.parseInt(courseModel.getStudyMaterial().getDiscountPrice()))), Integer.parseInt(courseModel.getId()), 1, 0, isStudyMaterialSelected);
    }

    /**
     * Records a failed purchase with the given remark through the insertLeads call. The failure
     * dialog is shown before the request is sent, so it appears even if that call also fails. A
     * failed call additionally toasts the error message.
     */
    public void insertLead(String remarks) {
        Timber.e(headers.toString() + " " + loginManager.getuserid() + " " + itemId + " " + itemType + " " + remarks);
        showTransactionFailedDialog();
        RetrofitClient.getInstance().getApi()
                .insertLeads(headers, loginManager.getuserid(), itemId, itemType, remarks)
                .enqueue(new Callback<PaymentResponse>() {
                    @Override
                    public void onResponse(Call<PaymentResponse> call, Response<PaymentResponse> response) {
                        Timber.e("insertLead onResponse " + response.code());
                    }

                    @Override
                    public void onFailure(Call<PaymentResponse> call, Throwable t) {
                        Timber.e("insertLead onFailure " + t.getMessage());
                        Toast.makeText(SliderCourseActivity.this, t.getMessage(), Toast.LENGTH_LONG).show();
                    }
                });
    }

    /**
     * Posts the completed transaction with a progress dialog shown until it answers. A 2xx answer
     * resets the stored purchase model and confirms success. A non-2xx answer or a transport
     * failure goes to insertLead with the same remark.
     */
    public void callPurchaseApi(final String transactionId) {
        showDialog();
        // The amount follows the same rule as startPayment and is sent as the string of a double,
        // for example "59900.0". The last argument sends the study-material flag as "0" or "1".
        RetrofitClient.getInstance().getApi()
                .postPurchase(headers, Integer.parseInt(loginManager.getuserid()), itemId, transactionId, itemType, isStudyMaterialSelected == 0 ? String.valueOf(Double.parseDouble(paymentViewModel.getTransactionPrice(courseModel.getPrice())) * 100) : String.valueOf(Double.parseDouble(paymentViewModel.getTransactionPrice(String.valueOf(Integer.parseInt(courseModel.getPrice()) + Integer.parseInt(courseModel.getStudyMaterial().getDiscountPrice())))) * 100), String.valueOf(isStudyMaterialSelected))
                .enqueue(new Callback<PaymentResponse>() {
                    @Override
                    public void onResponse(Call<PaymentResponse> call, Response<PaymentResponse> response) {
                        hideDialog();
                        if (response.isSuccessful()) {
                            courseViewModel.resetPurchaseModel();
                            Toast.makeText(SliderCourseActivity.this, getResources().getString(R.string.transaction_successful), Toast.LENGTH_LONG).show();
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

    @Override
    public void setPurchaseId(int purchaseId) {

    }

    /**
     * Back from a notification starts SplashActivity. Back with previous "Eligibility", isSpecial
     * or fromCourse takes the normal back step. Anything else starts MainActivity.
     */
    @Override
    public void onBackPressed() {
        if (isNotification)
            startActivity(new Intent(this, SplashActivity.class));
        else {
            if (Objects.equals(getIntent().getExtras().get("previous"), "Eligibility")) {
                super.onBackPressed();
            } else if (isSpecial) {
                super.onBackPressed();
            } else if (fromCourse) {
                super.onBackPressed();
            } else
                startActivity(new Intent(this, MainActivity.class));
        }
        // Every path finishes this activity, including those that have just started another
        // screen.
        finish();
    }

    /**
     * Creates a new non-cancellable failure dialog on each call and shows it 200 ms later through
     * a Handler.
     */
    @Override
    public void showTransactionFailedDialog() {
        failedDialog = new PaymentFailedDialog(this, this);
        failedDialog.setCancelable(false);
        failedDialog.setCanceledOnTouchOutside(false);
        new Handler().postDelayed(() -> failedDialog.show(), 200);
    }

    public void showMainLayout() {
        mainLayout.setVisibility(View.VISIBLE);
    }
}
