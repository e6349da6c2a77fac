/*
 * Launches one activity under Robolectric with the first user of the backend data signed in. It
 * then follows each activity the current one starts until nothing new starts within the wait, and
 * reports the screen it ends on. The extras property is parsed into typed intent extras. The final
 * activity's decor view, plus any dialog still showing, is drawn into one bitmap, and their texts
 * are printed.
 */
package com.tornevo.core;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The app's start command (not part of the test run): starts the launcher, or -Dactivity=NAME with
 * -Dextras=key=value,key:int=value,key:bool=value, with the backend stand-in running on its data (-Ddata=FILE) and
 * its first user signed in (-Dtoken=TOKEN signs in with another token);
 * follows the app to the screen it reaches, prints that screen's texts and saves it as target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws IOException, ClassNotFoundException {
        JsonObject user = TestBackend.SERVER.data().getAsJsonArray("users").get(0).getAsJsonObject();
        // The token property can override the stored token, but the user id always comes from the
        // first user in the data.
        TestBackend.login(user.get("id").getAsString(), System.getProperty("token", user.get("token").getAsString()));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(),
                Class.forName("com.tornevo.core.activity." + System.getProperty("activity", "SplashActivity")));
        // Entries are separated by commas. A key ending in :int or :bool gives a typed extra with
        // the suffix removed, so count:int=3 becomes the int extra count with value 3. An untyped
        // entry without = is skipped, which also drops the single empty entry that appears when no
        // extras are given.
        for (String extra : System.getProperty("extras", "").split(",")) {
            String[] keyValue = extra.split("=", 2);
            if (keyValue[0].endsWith(":int")) {
                intent.putExtra(keyValue[0].replace(":int", ""), Integer.parseInt(keyValue[1]));
            } else if (keyValue[0].endsWith(":bool")) {
                intent.putExtra(keyValue[0].replace(":bool", ""), Boolean.parseBoolean(keyValue[1]));
            } else if (keyValue.length == 2) {
                intent.putExtra(keyValue[0], keyValue[1]);
            }
        }
        Activity activity = null;
        // Each pass builds and fully starts the activity the previous one launched. A waitFor that
        // times out means the screen has settled; an intent without a component also ends the
        // loop.
        while (intent != null && intent.getComponent() != null) {
            activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            // A copy for the lambda, which needs an effectively final variable.
            Activity current = activity;
            try {
                TestBackend.waitFor(() -> shadowOf(current).peekNextStartedActivity() != null);
            } catch (AssertionError settled) {
                break;
            }
            intent = shadowOf(activity).getNextStartedActivity();
        }
        System.out.println("Screen: " + activity.getClass().getSimpleName() + ", last message: " + ShadowToast.getTextOfLatestToast());
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        screen.draw(canvas);
        printTexts(screen);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View dialogView = dialog.getWindow().getDecorView();
            printTexts(dialogView);
            // Centres the dialog over the screen: an 800 px wide dialog on a 1080 px screen is
            // shifted 140 px to the right.
            canvas.translate((screen.getWidth() - dialogView.getWidth()) / 2f, (screen.getHeight() - dialogView.getHeight()) / 2f);
            dialogView.draw(canvas);
        }
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved target/screen.png");
    }

    /**
     * Prints non-empty texts depth first, skipping any view that is not visible together with all
     * its children; buttons are TextViews, so their labels print too.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
