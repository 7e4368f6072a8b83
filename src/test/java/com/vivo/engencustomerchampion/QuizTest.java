/*
 * Tests the quiz flow against the server data for module 1, submodule 11 and quizzes 101 and 102.
 * It covers the quiz list with stored percents and the pager, which unlocks swiping only once the
 * shown question is answered and shows Submit once all are. It also checks the pass screen's badge
 * and next step, the fail screen's link back to the lessons, and that a posted result survives a
 * fresh DataManager.
 */
package com.vivo.engencustomerchampion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;

import com.vivo.engencustomerchampion.data.api.Quizzes.QuizQuestion;
import com.vivo.engencustomerchampion.lib.ui.widget.LockableViewPager;
import com.vivo.engencustomerchampion.ui.quizzes.QuizListActivity;
import com.vivo.engencustomerchampion.ui.quizzes.QuizPagerActivity;
import com.vivo.engencustomerchampion.ui.quizzes.QuizResultFailActivity;
import com.vivo.engencustomerchampion.ui.quizzes.QuizResultPassActivity;
import com.vivo.engencustomerchampion.ui.training.LessonPagerActivity;
import com.vivo.engencustomerchampion.ui.training.SubmoduleListActivity;

import java.util.List;

import manager.DataManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class QuizTest extends AppTest {

    private static Intent quiz(Class<?> screen, int quizId) {
        // Builds the module, submodule and quiz id extras the quiz screens are started with. The
        // ids match the server data the tests sign in to.
        return new Intent(RuntimeEnvironment.getApplication(), screen)
                .putExtra("module_id", 1).putExtra("submodule_id", 11).putExtra("quiz_id", quizId);
    }

    private static boolean swipes(LockableViewPager pager) {
        // Sends one down event at (10, 10). The tests read the return value of onTouchEvent as
        // whether the pager accepts swipes.
        return pager.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
    }

    /** Answers the question on the page through its fragment's choices. */
    private static void answer(QuizPagerActivity activity, int position, boolean right) {
        ((LockableViewPager) activity.findViewById(R.id.container)).setCurrentItem(position);
        // Lets the pager create the page's fragment before the search below.
        idle();
        QuizQuestion question = activity.getQuestion(position);
        for (Fragment page : activity.getSupportFragmentManager().getFragments()) {
            // The pager also keeps neighbouring pages' fragments, so the page is found by its
            // position argument, not by being current.
            if (page.requireArguments().getInt("position") == position) {
                RadioGroup choices = page.requireView().findViewById(R.id.rgQuizChoices);
                // Same rule as AppTest.take(): a wrong answer takes the other of the first two
                // choices.
                choices.getChildAt(right ? question.correctIndex : 1 - question.correctIndex).performClick();
            }
        }
    }

    private static Drawable.ConstantState badge(QuizResultPassActivity screen) {
        // ConstantState is compared because two loads of one drawable resource are different
        // objects that share a constant state.
        return ((ImageView) screen.findViewById(R.id.ivQuizResultPass)).getDrawable().getConstantState();
    }

    @Test
    public void theListShowsEachQuizWithThePercent() {
        // finish() in onCreate: Android skips the rest of the start, Robolectric would not
        assertTrue(Robolectric.buildActivity(QuizListActivity.class).create().get().isFinishing());
        signIn();
        // Taking quiz 101 wrong stores a 0% result, which the list shows beside that quiz. Quiz
        // 102 was never taken and shows no percent.
        take(101, false);
        QuizListActivity list = start(QuizListActivity.class);
        assertEquals(List.of("Product knowledge", "Fuels", "Fuels quiz 1", "0%", "Fuels quiz 2", "Lubricants"),
                texts(list).subList(1, 7));
        LinearLayout rows = list.findViewById(R.id.layoutQuizNestedList);
        rows.getChildAt(3).performClick();
        assertEquals(102, nextStarted(list).getIntExtra("quiz_id", -1));
    }

    @Test
    public void answeringEveryQuestionShowsSubmitWhichOpensPassOrFail() {
        signIn();
        // Runs the flow twice on fresh screens, first all right and then all wrong. The second
        // submission replaces the stored result for quiz 101.
        for (boolean right : new boolean[] {true, false}) {
            QuizPagerActivity quiz = start(QuizPagerActivity.class, quiz(QuizPagerActivity.class, 101));
            LockableViewPager pager = quiz.findViewById(R.id.container);
            View submit = quiz.findViewById(R.id.btnQuizSubmit);
            // Swiping stays locked while the current question is unanswered.
            assertFalse(swipes(pager));
            answer(quiz, 0, right);
            assertTrue(swipes(pager));
            // Progress counts answered questions, here 1 of 3.
            assertEquals(1, ((ProgressBar) quiz.findViewById(R.id.progressQuizQuestions)).getProgress());
            // Moving to the unanswered second page locks swiping again. Returning to an answered
            // page unlocks it.
            pager.setCurrentItem(1);
            assertFalse(swipes(pager));
            answer(quiz, 1, right);
            pager.setCurrentItem(0);
            assertTrue(swipes(pager));
            // Submit stays gone until the third and last answer is in.
            assertEquals(View.GONE, submit.getVisibility());
            answer(quiz, 2, right);
            assertEquals(View.VISIBLE, submit.getVisibility());

            submit.performClick();
            Intent result = nextStarted(quiz);
            // All right gives 3 of 3 and opens the pass screen. All wrong gives 0 and opens the
            // fail screen.
            assertEquals((right ? QuizResultPassActivity.class : QuizResultFailActivity.class).getName(),
                    result.getComponent().getClassName());
            assertEquals(right ? 3 : 0, data().getQuizResult(101, 1).correctCount);
        }
    }

    @Test
    public void thePassScreenLeadsToTheNextQuizThenToTheSubmodules() {
        signIn();
        // With 101 passed, one of the submodule's two quizzes is done, hence the 1-of-2 badge and
        // a next step to quiz 102.
        take(101, true);
        QuizResultPassActivity pass = start(QuizResultPassActivity.class, quiz(QuizResultPassActivity.class, 101));
        assertTrue(texts(pass).contains("You passed Fuels quiz 1 of Product knowledge: Fuels."));
        assertEquals(pass.getDrawable(R.drawable.badge_quiz_result_success_1_of_2).getConstantState(), badge(pass));
        // The click handler is called directly, with a null view instead of a real click.
        pass.onQuizResultPassClick(null);
        Intent next = nextStarted(pass);
        assertEquals(QuizPagerActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(102, next.getIntExtra("quiz_id", -1));

        // With both quizzes passed, the badge switches to complete and the next step returns to
        // module 1's submodule list.
        take(102, true);
        pass = start(QuizResultPassActivity.class, quiz(QuizResultPassActivity.class, 102));
        assertEquals(pass.getDrawable(R.drawable.badge_quiz_result_success_complete).getConstantState(), badge(pass));
        pass.onQuizResultPassClick(null);
        next = nextStarted(pass);
        assertEquals(SubmoduleListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("module_id", -1));
    }

    @Test
    public void theFailScreenShowsThePercentAndReviewsTheLessons() {
        signIn();
        // All wrong gives 0%, shown on the fail screen, whose button opens the lessons of the same
        // submodule, 11.
        take(101, false);
        QuizResultFailActivity fail = start(QuizResultFailActivity.class, quiz(QuizResultFailActivity.class, 101));
        assertTrue(texts(fail).contains("0%"));
        fail.onQuizResultFailClick(null);
        Intent lessons = nextStarted(fail);
        assertEquals(LessonPagerActivity.class.getName(), lessons.getComponent().getClassName());
        assertEquals(11, lessons.getIntExtra("submodule_id", -1));
    }

    @Test
    public void theServerKeepsThePostedResult() {
        signIn();
        take(101, true);
        // A fresh DataManager drops what was cached. The result read after signing in again must
        // therefore come from the server, which kept the posted one.
        DataManager.init(RuntimeEnvironment.getApplication());
        signIn();
        assertEquals(3, data().getQuizResult(101, 1).correctCount);
        assertEquals(3, data().getQuizResult(101, 1).total);
    }
}
