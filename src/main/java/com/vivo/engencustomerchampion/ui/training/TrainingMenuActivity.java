/*
 * Builds the training menu grid: one card per module tagged with its name, a quizzes card tagged
 * "quizzes", and blank cards to fill six cells. A card click goes to
 * onHomeScreenNavigationButtonClicked. For logged-in users, the card's tag opens either
 * QuizListActivity or a SubmoduleListActivity looked up by module name. The refresh action clears
 * DataManager's training cache and starts fetching modules, quizzes and quiz results. The grid
 * itself is built only once, in onCreate, from the modules cached at that time.
 */
package com.vivo.engencustomerchampion.ui.training;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NavUtils;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.gridlayout.widget.GridLayout;

import base.BaseActivity;

import com.vivo.engencustomerchampion.R;
import com.vivo.engencustomerchampion.data.api.TrainingData;
import com.vivo.engencustomerchampion.ui.quizzes.QuizListActivity;

import java.util.List;

import manager.DataManager;

import util.AlertUtils;

/**
 * Activity to display the training menu.
 *
 */

public class TrainingMenuActivity extends BaseActivity {

    private List<TrainingData.Module> modules;
    private boolean refreshing = false;

    private boolean modulesLoaded = false;
    private boolean quizzesLoaded = false;
    private boolean quizResultsLoaded = false;

    /**
     * The cache is cleared before the fetches start, so the fetched data refills it rather than
     * being cleared afterwards.
     */
    private void refreshData() {
        refreshing = true;
        DataManager.getInstance().clearTrainingCache();
        DataManager.getInstance().fetchTrainingModules();
        DataManager.getInstance().fetchQuizzes();
        DataManager.getInstance().fetchQuizResults();
    }

    /**
     * Passes the name instead of an id, so SubmoduleListActivity, having no "module_id" extra,
     * looks the module up by name.
     */
    private void openSubmodules(String moduleName) {
        Intent intent = new Intent(this, SubmoduleListActivity.class);
        // SubmoduleListActivity resolves the module name with findModuleByName.
        intent.putExtra("module_name", moduleName);
        launchIntent(intent);
    }

    private void openCategory(String category) {
        // The login check comes first, so a logged-out user gets the alert whatever card was
        // tapped.
        if (!DataManager.getInstance().isLoggedIn()) {
            AlertUtils.showAlertText(this, getString(R.string.error_log_in_for_training));
        } else {
            // A null tag or the literal text "null" opens nothing.
            if (category != null && !category.equals("null")) {
                if (category.equals("quizzes")) {
                    launchActivity(QuizListActivity.class);
                } else {
                    openSubmodules(category);
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_training_menu);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitle(getTitle());

        modules = DataManager.getInstance().getModules();

        GridLayout grid = findViewById(R.id.training_grid);

        for (int i = 0; i < modules.size(); i++) {
            View nav = getLayoutInflater().inflate(R.layout.training_card, grid, false);
            // The tag carries the module name that later becomes the "module_name" extra.
            nav.setTag(modules.get(i).getName());
            TextView text = nav.findViewById(R.id.training_label);
            text.setText(modules.get(i).getName());
            ImageView image = nav.findViewById(R.id.training_image);
            image.setImageDrawable(getResources().getDrawable(modules.get(i).getIconRes()));
            grid.addView(nav);
        }

        View navQuizzes = getLayoutInflater().inflate(R.layout.training_card, grid, false);
        navQuizzes.setTag("quizzes");
        TextView text = navQuizzes.findViewById(R.id.training_label);
        text.setText("Quizzes");
        ImageView image = navQuizzes.findViewById(R.id.training_image);
        image.setImageDrawable(getResources().getDrawable(R.drawable.ic_nav_training_quizzes));
        grid.addView(navQuizzes);

        // The grid holds 6 cards in total
        int remainingItems = 6 - (modules.size() + 1);

        if (remainingItems > 0) {
            // Fill the remaining cells with blank cards
            for (int i = 0; i < remainingItems; i++) {
                View nav = getLayoutInflater().inflate(R.layout.blank_training_card, grid, false);
                grid.addView(nav);
            }
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_training_module_list, menu);

        // The refresh icon is wrapped so DrawableCompat can tint it white before it is set back on
        // the item.
        Drawable drawable = DrawableCompat.wrap(menu.findItem(R.id.action_refresh).getIcon());
        DrawableCompat.setTint(drawable, ContextCompat.getColor(this, R.color.white));
        menu.findItem(R.id.action_refresh).setIcon(drawable);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // This ID represents the Home or Up button.
            NavUtils.navigateUpFromSameTask(this);
            return true;
        } else if (id == R.id.action_refresh) {
            refreshData();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * The tapped card's tag, turned into a string, chooses where to go.
     */
    public void onHomeScreenNavigationButtonClicked(View view) {
        openCategory(view.getTag().toString());
    }
}
