/*
 * Pages through the lessons of one submodule, followed by a last page that starts its quiz.
 * onCreate reads the module and submodule ids from intent extras, gets their titles and the lesson
 * list from DataManager, and sets a LessonPagerAdapter on the pager. The adapter is an inner class
 * that reads the activity's id and title fields when it builds the quiz page, so those fields are
 * set before the adapter is attached. For logged-in users, the quiz menu action scrolls to that
 * last page.
 */
package com.vivo.engencustomerchampion.ui.training;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import base.BaseActivity;

import com.vivo.engencustomerchampion.R;
import com.vivo.engencustomerchampion.data.api.TrainingData;

import fragments.LessonFragment;
import fragments.QuizStartFragment;

import java.util.List;

import manager.DataManager;

import util.AlertUtils;

/**
 * Pages through the lessons of a training submodule, followed by its quiz.
 */
public class LessonPagerActivity extends BaseActivity {

    /**
     * Ids are -1 when the extra is missing. Titles stay null when the lookup finds nothing.
     */
    private int moduleId;
    private String moduleTitle;
    private int submoduleId;
    private String submoduleTitle;

    private ViewPager pager;

    /**
     * Not static, because the quiz page needs the activity's module and submodule fields.
     */
    public class LessonPagerAdapter extends FragmentPagerAdapter {
        private final List<TrainingData.Lesson> lessons;

        public LessonPagerAdapter(FragmentManager fragmentManager, List<TrainingData.Lesson> lessons) {
            super(fragmentManager);
            this.lessons = lessons;
        }

        @Override
        public int getCount() {
            // For example, 3 lessons give 4 pages: positions 0 to 2 are lessons and position 3 is
            // the quiz.
            return lessons.size() + 1; // One for each lesson and one for the quiz page
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Position 0 is shown as "1".
            return String.valueOf(position + 1); // One-based position for the tab index
        }

        @Override
        public Fragment getItem(int position) {
            // With 3 lessons, positions 0 to 2 are lessons and position 3 falls through to the
            // quiz page.
            if (position < lessons.size()) { // Not counting the quiz start screen
                Fragment fragment = new LessonFragment();
                Bundle args = new Bundle();

                // The lesson's HTML goes to the fragment as an argument under "html_content".
                args.putString("html_content", lessons.get(position).htmlContent);
                fragment.setArguments(args);
                return fragment;
            }

            // Titles may be null here when the module or submodule was not found.
            return QuizStartFragment.newInstance(moduleId, moduleTitle, submoduleId, submoduleTitle);
        }
    }

    /**
     * Users who are not logged in get an alert and the pager stays on the current page.
     */
    private void openQuiz() {
        if (!DataManager.getInstance().isLoggedIn()) {
            AlertUtils.showAlert(this, R.string.error_log_in_for_quiz_questions);
        } else {
            PagerAdapter adapter = pager.getAdapter();
            if (adapter != null) {
                // Scrolls with animation to index count minus 1, for example index 3 when there
                // are 3 lessons.
                pager.setCurrentItem(adapter.getCount() - 1, true); // Quiz is the last page
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lesson_pager);

        Intent intent = getIntent();

        // Both ids default to -1 when the extra is absent.
        moduleId = intent.getIntExtra("module_id", -1);
        submoduleId = intent.getIntExtra("submodule_id", -1);
        TrainingData.Module module = DataManager.getInstance().getModule(moduleId);

        // The title is copied only when the module is found.
        if (module != null) {
            moduleTitle = module.title;
        }

        TrainingData.Submodule submodule = DataManager.getInstance().getSubmodule(
                moduleId, submoduleId);

        if (submodule != null) {
            submoduleTitle = submodule.title;
        }

        List<TrainingData.Lesson> lessons = DataManager.getInstance().getLessons(
                moduleId, submoduleId);

        // Set up the ViewPager with the lesson adapter.
        LessonPagerAdapter lessonPagerAdapter = new LessonPagerAdapter(getSupportFragmentManager(), lessons);

        // Show the Up button in the action bar.
        Toolbar toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            // Set the toolbar title based on the parent submodule name
            if (!TextUtils.isEmpty(submoduleTitle)) {
                toolbar.setTitle(submoduleTitle);
            }
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        pager = findViewById(R.id.container);
        // The adapter is attached last, after all the fields its quiz page reads have been set.
        pager.setAdapter(lessonPagerAdapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_training_lesson_pager, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (id == R.id.action_quiz) {
            openQuiz();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
