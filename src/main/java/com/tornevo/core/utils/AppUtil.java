/*
 * Small static helpers shared by the app: the private preferences file that LoginManager reads, a
 * connectivity check, opening the store page, a discount label and a collapsible long text. None
 * of them keep state of their own, except that makeTextViewResizable parks the full text in the
 * TextView's tag so that a later tap can bring it back.
 */
package com.tornevo.core.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

public class AppUtil {

    /**
     * Every caller that uses this file name shares one key space, so keys such as USER_ID and
     * TOKEN must not be reused for anything else.
     */
    private static final String PREFERENCES = "tornevo_preferences";

    public static SharedPreferences getAppPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager is reported as no network instead of throwing.
        NetworkInfo networkInfo = connectivityManager == null ? null : connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Opens this app's page in the store app, or in the browser where there is no store app.
     */
    public static void OpenPlayStore(Activity activity) {
        String packageName = activity.getPackageName();
        try {
            // The market: scheme is tried first; startActivity throws ActivityNotFoundException
            // when no installed app handles it, and only then is the https store page opened.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    /**
     * The MRP's discount as a whole percentage, e.g. "25% off".
     */
    public static String getDiscountRange(String mrp, String price) {
        // Example: mrp "2999", price "1999" gives 1000 * 100 / 2999 = 33.34, rounded to 33, so
        // "33% off". Either string that is not a number makes parseDouble throw
        // NumberFormatException.
        double mrpValue = Double.parseDouble(mrp);
        long percentOff = Math.round((mrpValue - Double.parseDouble(price)) * 100 / mrpValue);
        return percentOff + "% off";
    }

    /**
     * Once laid out, a text longer than maxLine lines is cut to them and ends in expandText, which shows the whole
     * text when tapped.
     */
    public static void makeTextViewResizable(TextView textView, int maxLine, String expandText, boolean viewMore) {
        // The full text is stored only on the first call, so a later call cuts from the original
        // text and not from an already shortened one.
        if (textView.getTag() == null) {
            textView.setTag(textView.getText());
        }
        textView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself first so that it runs once, because the setText
                // below causes another layout pass.
                textView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                Layout layout = textView.getLayout();
                if (!viewMore || layout == null || layout.getLineCount() <= maxLine) {
                    return;
                }
                CharSequence fullText = (CharSequence) textView.getTag();
                // The 4 is the length of "... ". Example: maxLine 3, third line ending at 120 and
                // a 20-character expandText give end 96, so the result is 96 + 4 + 20 = 120
                // characters and still fits in three lines. Math.max keeps end at 0 when the text
                // is short.
                int end = Math.max(0, layout.getLineEnd(maxLine - 1) - expandText.length() - 4);
                SpannableStringBuilder cut = new SpannableStringBuilder(fullText.subSequence(0, end)).append("... ").append(expandText);
                cut.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        textView.setText(fullText);
                    }
                }, cut.length() - expandText.length(), cut.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                textView.setText(cut, TextView.BufferType.SPANNABLE);
                // Without LinkMovementMethod the ClickableSpan never receives taps.
                textView.setMovementMethod(LinkMovementMethod.getInstance());
            }
        });
    }
}
