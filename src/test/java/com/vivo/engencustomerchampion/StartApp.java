/*
 * Drives the home screen under Robolectric as a command-line entry point, not as a check. Unlike
 * the AppTest tests, it starts no server and asserts nothing. A run fails only on an exception or
 * an await timeout, and its output is the printed screens: the home screen first, then the screen
 * that an optional button press starts.
 */
package com.vivo.engencustomerchampion;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.vivo.engencustomerchampion.ui.HomeActivity;

import manager.DataManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The app's start here (README): runs the launcher under Robolectric, the app's host, against the server that the
 * server_url setting names (-Dserver=URL points it elsewhere) and prints what the screen shows.
 * -Duser=NAME -Dpassword=PASSWORD signs in; -Dopen=training, rewards or promotions then presses that button.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        if (System.getProperty("server") != null) {
            AppTest.pointAt(System.getProperty("server"));
        }
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        if (System.getProperty("user") != null) {
            ((EditText) home.findViewById(R.id.etUserName)).setText(System.getProperty("user"));
            ((EditText) home.findViewById(R.id.etPassword)).setText(System.getProperty("password", ""));
            home.findViewById(R.id.btnSignIn).performClick();
            // Waits for either outcome: promotions, which come last after a sign-in, or a dialog
            // such as a failed sign-in's. With neither, await() fails after ten seconds.
            AppTest.await(() -> DataManager.getInstance().getCachedPromotions() != null || ShadowDialog.getLatestDialog() != null);
        }
        show(home);
        if (System.getProperty("open") != null) {
            // The id is looked up by name, so -Dopen=rewards finds nav_rewards. An unknown name
            // makes getIdentifier return 0, which matches no button.
            home.findViewById(home.getResources().getIdentifier("nav_" + System.getProperty("open"), "id",
                    home.getPackageName())).performClick();
            Intent next = shadowOf(home).getNextStartedActivity();
            // The screen is built from the recorded intent's class name, and the intent is passed
            // along so that its extras reach it.
            Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            show(Robolectric.buildActivity(screen, next).setup().get());
        }
    }

    private static void show(Activity activity) {
        AppTest.idle();
        System.out.println("== " + activity.getClass().getSimpleName());
        AppTest.texts(activity).forEach(text -> System.out.println("   " + text.trim()));
        Dialog alert = ShadowDialog.getLatestDialog();
        // Only a dialog that is still showing is printed, since the latest one may already be
        // dismissed.
        if (alert != null && alert.isShowing()) {
            System.out.println("   [alert] " + ((TextView) alert.findViewById(android.R.id.message)).getText());
        }
    }
}
