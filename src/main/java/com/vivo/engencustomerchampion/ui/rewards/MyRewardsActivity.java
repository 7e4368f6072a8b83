/*
 * Builds a rewards screen that lists every training module with a count of how many of its
 * submodules the current user has completed, meaning every quiz in that submodule is passed.
 * onCreate needs a current user and closes the activity when there is none. onResume calls
 * loadRewards, which rebuilds the nested list each time: a module row, then its submodule rows,
 * then the module's completed count once all its submodules are scored. The profile field set in
 * onCreate is read by loadRewards for every quiz result lookup.
 */
package com.vivo.engencustomerchampion.ui.rewards;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import base.BaseActivity;

import com.vivo.engencustomerchampion.R;
import com.vivo.engencustomerchampion.data.api.Quizzes;
import com.vivo.engencustomerchampion.data.api.QuizResults;
import com.vivo.engencustomerchampion.data.api.TrainingData;
import com.vivo.engencustomerchampion.data.api.UserData;

import java.util.List;

import manager.DataManager;

/**
 * Shows the training modules with the number of their submodules whose quizzes
 * have all been passed by the current user.
 */
public class MyRewardsActivity extends BaseActivity {

    /**
     * Whether or not the activity is in two-pane mode.
     */
    private boolean isTwoPane;
    private LinearLayout nestedList;
    private UserData profile;

    /**
     * Inflates a module row with the module name and its icon on the left, and appends it to
     * nestedList. The row is returned so loadRewards can set its completed count after the
     * submodules are scored.
     */
    private View addModuleView(TrainingData.Module module) {
        View view = getLayoutInflater().inflate(R.layout.my_rewards_list_module_content, null);
        TextView titleView = view.findViewById(R.id.tvRewardModuleTitle);
        titleView.setText(module.getName());
        titleView.setCompoundDrawablesWithIntrinsicBounds(module.getIconRes(), 0, 0, 0);
        nestedList.addView(view);
        return view;
    }

    /**
     * Appends a submodule row right after the rows already added, so it sits under its module. The
     * row is returned so it can be marked completed once its quizzes are checked.
     */
    private View addSubmoduleView(TrainingData.Submodule submodule) {
        View view = getLayoutInflater().inflate(R.layout.quiz_list_submodule_content, null);
        TextView titleView = view.findViewById(R.id.tvQuizSubmoduleTitle);
        titleView.setText(submodule.title);
        nestedList.addView(view);
        return view;
    }

    private void loadRewards() {
        // Old rows are cleared first because this runs on every resume, and the rows would
        // otherwise be listed twice.
        nestedList.removeAllViews();

        DataManager dataManager = DataManager.getInstance();
        List<TrainingData.Module> modules = dataManager.getModules();

        for (TrainingData.Module module : modules) {
            View moduleView = addModuleView(module);

            List<TrainingData.Submodule> submodules = dataManager.getSubmodules(module.id);
            int completed = 0;

            for (TrainingData.Submodule submodule : submodules) {
                View submoduleView = addSubmoduleView(submodule);

                // Starts as passed and is cleared by any failing quiz, so a submodule with no
                // quizzes counts as completed.
                boolean submodulePassed = true;
                List<Quizzes.Quiz> quizzes = dataManager.getQuizzes(submodule.id);

                for (int i = 0; i < quizzes.size(); i++) {
                    Quizzes.Quiz quiz = quizzes.get(i);

                    QuizResults.QuizResult result = DataManager.getInstance().getQuizResult(quiz.id, profile.userId);

                    // -1 when the quiz has not been taken
                    int score = -1;
                    if (result != null) {
                        int total = result.total;
                        // The score is the rounded percentage of correct answers, for example 7 of
                        // 9 gives 77.78, which rounds to 78. A result with total 0 scores 0
                        // instead of dividing by zero.
                        score = total > 0? Math.round(result.correctCount * 100.0f / total) : 0;
                    }

                    // An untaken quiz scores -1, so it fails even when passingPercent is 0.
                    boolean quizPassed = score >= quiz.passingPercent;

                    // Once one quiz fails, the submodule stays failed for the rest of the loop.
                    submodulePassed = submodulePassed && quizPassed;
                }

                if (submodulePassed) {
                    completed++;

                    markSubmoduleCompleted(submoduleView);
                }
            }

            // Set only after the inner loop, because only then is the completed count known, for
            // example 2 completed of 3 submodules.
            setCompletedCount(moduleView, submodules.size(), completed);
        }
    }

    /**
     * Fills the module row's counter from the format string, with the completed count as the first
     * argument and the submodule total as the second.
     */
    private void setCompletedCount(View v, int submoduleCount, int completed) {
        TextView completedText = v.findViewById(R.id.tvRewardModuleCountCompleted);
        completedText.setText(getString(R.string.format_my_rewards_module_complete_count, completed, submoduleCount));
    }

    /**
     * Keeps the red circle on the left of the submodule title and adds the completion icon on the
     * right.
     */
    private void markSubmoduleCompleted(View v) {
        TextView completedText = v.findViewById(R.id.tvQuizSubmoduleTitle);
        completedText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.circle_red_16dp, 0, R.drawable.ic_reward_quiz_completion, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        profile = DataManager.getInstance().getCurrentUser();

        // The completion check reads profile.userId, so without a user the activity closes before
        // any layout or nestedList is set up.
        if (profile == null) {
            finish();
            return;
        }

        setContentView(R.layout.activity_my_rewards);

        nestedList = findViewById(R.id.layoutMyRewardsNestedList);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Two-pane mode depends only on whether the inflated layout has the detail container.
        if (findViewById(R.id.submodule_detail_container) != null) {
            isTwoPane = true;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The Up button acts the same as Back here.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Rebuilt on each resume so the counts reflect the quiz results held by DataManager at
        // that moment.
        loadRewards();
    }
}
