/*
 * Lists the submodules of one training module and marks those whose quizzes the current user has
 * all passed. onCreate resolves the module from the intent, by id or by name, loads its submodules
 * and prepares the list. onStart then recomputes the completion table and installs a new adapter,
 * so the marks change after the user returns from a quiz. Tapping a row opens LessonPagerActivity
 * with the module and submodule ids. A quiz passes when its rounded percentage reaches
 * passingPercent, and an untaken quiz fails, the same rule the rewards screen uses.
 */
package com.vivo.engencustomerchampion.ui.training;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NavUtils;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import base.BaseActivity;

import com.vivo.engencustomerchampion.R;
import com.vivo.engencustomerchampion.data.api.Quizzes;
import com.vivo.engencustomerchampion.data.api.QuizResults;
import com.vivo.engencustomerchampion.data.api.TrainingData;
import com.vivo.engencustomerchampion.data.api.UserData;

import java.util.Hashtable;
import java.util.List;

import manager.DataManager;

/**
 * Lists the submodules of a training module and marks those whose quizzes
 * have all been passed. Selecting a submodule opens its lessons in a
 * {@link LessonPagerActivity}.
 */
public class SubmoduleListActivity extends BaseActivity {
    /**
     * Whether or not the activity is in two-pane mode.
     */
    private boolean isTwoPane;

    private RecyclerView submoduleList;

    private int moduleId;
    /**
     * Loaded once in onCreate and used again on each onStart.
     */
    private List<TrainingData.Submodule> submodules;
    private UserData profile;
    /**
     * Maps each submodule id to whether all its quizzes are passed. It is empty when there is no
     * user.
     */
    private Hashtable<Integer, Boolean> completedBySubmodule;

    /**
     * Without a user profile this returns an empty table, so every row shows as not completed. A
     * submodule with no quizzes maps to true.
     */
    private Hashtable<Integer, Boolean> computeCompletion(List<TrainingData.Submodule> submodules) {
        Hashtable<Integer, Boolean> completedBySubmodule = new Hashtable<>(submodules.size());

        if (profile != null) {
            for (TrainingData.Submodule submodule : submodules) {
                boolean submodulePassed = true;
                List<Quizzes.Quiz> quizzes = DataManager.getInstance().getQuizzes(submodule.id);

                for (int i = 0; i < quizzes.size(); i++) {
                    Quizzes.Quiz quiz = quizzes.get(i);

                    QuizResults.QuizResult result = DataManager.getInstance().getQuizResult(quiz.id, profile.userId);

                    // -1 when the quiz has not been taken
                    int score = -1;
                    if (result != null) {
                        int total = result.total;
                        // For example, 4 of 5 correct gives 80. A total of 0 gives 0 instead of
                        // dividing by zero.
                        score = total > 0 ? Math.round(result.correctCount * 100.0f / total) : 0;
                    }

                    // An untaken quiz scores -1 and fails even when passingPercent is 0.
                    boolean quizPassed = score >= quiz.passingPercent;

                    submodulePassed = submodulePassed && quizPassed;
                }

                // If two submodules share an id, the later one overwrites the earlier entry.
                completedBySubmodule.put(submodule.id, submodulePassed);
            }
        }

        return completedBySubmodule;
    }

    private void bindSubmodules() {
        // Recomputed on each call, so results recorded since the last start are reflected.
        completedBySubmodule = computeCompletion(submodules);

        submoduleList.setAdapter(new SubmoduleAdapter(submodules, completedBySubmodule));
    }

    /**
     * Only adds the divider. The adapter is attached later, in onStart.
     */
    private void setupList(RecyclerView list) {
        DividerItemDecoration itemDecoration =
                new DividerItemDecoration(list.getContext(), DividerItemDecoration.VERTICAL);
        list.addItemDecoration(itemDecoration);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_submodule_list);

        // May be null. Unlike the rewards screen, this activity stays open and simply shows
        // nothing as completed.
        profile = DataManager.getInstance().getCurrentUser();

        TrainingData.Module module = null;

        // The numeric module id takes precedence. Otherwise the "module_name" extra is looked up
        // by name. If neither resolves, moduleId stays -1.
        moduleId = getIntent().getIntExtra("module_id", -1);
        if (moduleId != -1) {
            module = DataManager.getInstance().getModule(moduleId);
        } else {
            String moduleName = getIntent().getStringExtra("module_name");
            if (moduleName != null) {
                module = DataManager.getInstance().findModuleByName(moduleName);
                if (module != null) {
                    moduleId = module.id;
                }
            }
        }

        // Uses whatever moduleId the lookup produced, which may still be -1.
        submodules = DataManager.getInstance().getSubmodules(moduleId);

        Toolbar toolbar = findViewById(R.id.toolbar);
        // Falls back to the activity title when no module was found.
        toolbar.setTitle(module != null? module.title : getTitle());
        setSupportActionBar(toolbar);

        // Show the Up button in the action bar.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        submoduleList = findViewById(R.id.submodule_list);
        setupList(submoduleList);

        if (findViewById(R.id.submodule_detail_container) != null) {
            isTwoPane = true;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // This ID represents the Home or Up button.
            NavUtils.navigateUpFromSameTask(this);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Done in onStart rather than onCreate so the completion marks are recomputed each time
        // the screen comes back into view.
        bindSubmodules();
    }

    /**
     * The list view adapter class.
     *
     */
    public class SubmoduleAdapter
            extends RecyclerView.Adapter<SubmoduleAdapter.SubmoduleViewHolder> {
        private final List<TrainingData.Submodule> submodules;
        private final Hashtable<Integer, Boolean> completion;

        public SubmoduleAdapter(List<TrainingData.Submodule> submodules, Hashtable<Integer, Boolean> completion) {
            this.submodules = submodules;
            this.completion = completion;
        }

        @Override
        public SubmoduleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.submodule_list_content, parent, false);
            return new SubmoduleViewHolder(view);
        }

        @Override
        public int getItemCount() {
            // Assumes submodules is non-null, unlike the null-tolerant superstars adapter.
            return submodules.size();
        }

        @Override
        public void onBindViewHolder(final SubmoduleViewHolder holder, int position) {
            // The submodule is stored on the holder because the click listener reads
            // holder.submodule when the row is tapped, so a recycled row opens the submodule it
            // shows at that time.
            TrainingData.Submodule submodule = holder.submodule = submodules.get(position);

            holder.titleText.setText(submodule.title);

            // No entry (e.g. no user profile) means not completed
            int drawableRight = Boolean.TRUE.equals(completion.get(holder.submodule.id)) ? R.drawable.ic_reward_quiz_completion : 0;
            // The red circle is always on the left. The completion icon goes on the right only for
            // completed submodules, and 0 means no drawable.
            holder.titleText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.circle_red_16dp, 0, drawableRight, 0);

            holder.itemRoot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Context context = v.getContext();
                    Intent intent = new Intent(context, LessonPagerActivity.class);
                    // Passes the resolved moduleId, even when the module was found by name.
                    intent.putExtra("module_id", moduleId);
                    intent.putExtra("submodule_id", holder.submodule.id);

                    context.startActivity(intent);
                }
            });
        }

        public class SubmoduleViewHolder extends RecyclerView.ViewHolder {
            public final View itemRoot;
            public final TextView titleText;
            public TrainingData.Submodule submodule;

            public SubmoduleViewHolder(View view) {
                super(view);
                itemRoot = view;
                titleText = view.findViewById(R.id.tvSubmoduleTitle);
            }

            @Override
            public String toString() {
                // Describes the holder with the submodule it currently shows.
                return super.toString() + " '" + submodule.toString() + "'";
            }
        }
    }
}
