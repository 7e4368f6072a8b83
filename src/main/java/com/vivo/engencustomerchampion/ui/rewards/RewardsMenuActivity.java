/*
 * Shows the rewards menu, whose buttons open either the superstars list or the user's own rewards,
 * and a badge with the number of unseen superstars. The badge count comes from DataManager as a
 * sticky SuperstarsUnseenCountEvent delivered on the main thread. Because it is sticky, the latest
 * count is shown even if it was posted before this activity subscribed.
 */
package com.vivo.engencustomerchampion.ui.rewards;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import base.BaseActivity;

import com.vivo.engencustomerchampion.R;

import manager.DataManager;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Activity to display the rewards menu.
 *
 */

public class RewardsMenuActivity extends BaseActivity {

    private TextView unseenBadge;

    /**
     * Button ids other than the two handled ones do nothing.
     */
    private void navigateTo(int id) {
        if (id == R.id.nav_superstars) {
            Log.d("Click", getString(R.string.nav_superstars));
            launchActivity(SuperstarsListActivity.class);
        } else if (id == R.id.nav_my_rewards) {
            Log.d("Click", getString(R.string.nav_my_rewards));
            launchActivity(MyRewardsActivity.class);
        }
    }

    /**
     * Hides the badge when the count is zero or less, but still sets the text, so the value is
     * correct if it becomes visible again.
     */
    private void updateUnseenCount(int count) {
        unseenBadge.setVisibility(count > 0? View.VISIBLE : View.GONE);
        unseenBadge.setText(String.valueOf(count));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_rewards_menu);

        // Setup a toolbar for this activity
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        unseenBadge = findViewById(R.id.tvNavRewardsUnseen);
    }

    /**
     * Clicks are routed by the clicked view's id.
     */
    public void onHomeScreenNavigationButtonClicked(View view) {
        navigateTo(view.getId());
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onSuperstarsUnseenCountEvent(DataManager.SuperstarsUnseenCountEvent event) {
        // Runs on the main thread, which is required because it changes the badge view.
        updateUnseenCount(event.getCount());
    }
}
