/*
 * The start screen, with sign-in and the menu buttons. onSignInClick checks the fields and asks
 * DataManager to log in; the answer comes back as a SignInEvent. Because onSignIn carries
 * @Subscribe, BaseActivity registers this screen on the bus while it is started. The navigation
 * handler maps button ids to the Training, Rewards and Promotions screens.
 */
package com.vivo.engencustomerchampion.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import base.BaseActivity;

import com.vivo.engencustomerchampion.R;
import com.vivo.engencustomerchampion.ui.promotions.PromotionListActivity;
import com.vivo.engencustomerchampion.ui.rewards.RewardsMenuActivity;
import com.vivo.engencustomerchampion.ui.training.TrainingMenuActivity;

import manager.DataManager;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import util.AlertUtils;

/** The start: sign-in, and the ways to Training, Rewards and Promotions. */
public class HomeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_home);
        setSupportActionBar(findViewById(R.id.toolbar));
    }

    /** User clicked Sign in: both fields are needed. */
    public void onSignInClick(View view) {
        // The user name is trimmed but the password is not, so spaces in a password count and a
        // password of only spaces passes the empty check.
        String userName = ((EditText) findViewById(R.id.etUserName)).getText().toString().trim();
        String password = ((EditText) findViewById(R.id.etPassword)).getText().toString();
        if (userName.isEmpty() || password.isEmpty()) {
            AlertUtils.showAlert(this, R.string.error_sign_in_empty);
        } else {
            // Returns at once; the request runs on DataManager's background thread, and the
            // outcome arrives later through onSignIn.
            DataManager.getInstance().login(userName, password);
        }
    }

    /**
     * A view whose id is not one of these three is ignored.
     */
    public void onHomeScreenNavigationButtonClicked(View view) {
        int id = view.getId();
        if (id == R.id.nav_training) {
            launchActivity(TrainingMenuActivity.class);
        } else if (id == R.id.nav_rewards) {
            launchActivity(RewardsMenuActivity.class);
        } else if (id == R.id.nav_promotions) {
            launchActivity(PromotionListActivity.class);
        }
    }

    /**
     * MAIN delivers on the UI thread, so views can be updated here. The event is not sticky, so if
     * this screen is stopped when it is posted, it is not received.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSignIn(DataManager.SignInEvent event) {
        // The name comes from DataManager's current user, which is set just before the event is
        // posted.
        if (event.isSuccess()) {
            ((TextView) findViewById(R.id.tvSignInStatus)).setText(
                    getString(R.string.format_signed_in, DataManager.getInstance().getCurrentUser().name));
        } else {
            // The server's message is preferred; when there is none (a network failure, or no
            // message key) the generic sign-in error string is shown.
            AlertUtils.showAlertText(this, event.getMessage() != null ? event.getMessage() : getString(R.string.error_sign_in));
        }
    }
}
