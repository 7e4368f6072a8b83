/*
 * Tests the training screens against the server data. It covers the module grid and its cards, and
 * the alert shown when signed out. It also covers refreshing modules after the server data
 * changes, the completed mark on submodules, and the lesson pager, whose last page starts the
 * submodule's quiz.
 */
package com.vivo.engencustomerchampion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.Intent;
import android.widget.TextView;

import androidx.core.app.NavUtils;
import androidx.gridlayout.widget.GridLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.vivo.engencustomerchampion.ui.quizzes.QuizListActivity;
import com.vivo.engencustomerchampion.ui.quizzes.QuizPagerActivity;
import com.vivo.engencustomerchampion.ui.training.LessonPagerActivity;
import com.vivo.engencustomerchampion.ui.training.SubmoduleListActivity;
import com.vivo.engencustomerchampion.ui.training.TrainingMenuActivity;

import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

public class TrainingTest extends AppTest {

    private static Intent lessons(int moduleId, int submoduleId) {
        // Builds the module and submodule id extras the lesson pager is started with, using ids
        // from the server data.
        return new Intent(RuntimeEnvironment.getApplication(), LessonPagerActivity.class)
                .putExtra("module_id", moduleId).putExtra("submodule_id", submoduleId);
    }

    @Test
    public void theGridShowsTheModulesAndACardOpensItsSubmodules() {
        signIn();
        TrainingMenuActivity menu = start(TrainingMenuActivity.class);
        GridLayout grid = menu.findViewById(R.id.training_grid);
        // Six children but only four texts, so two children add no visible non-empty text.
        assertEquals(6, grid.getChildCount());
        assertEquals(List.of("Products", "Sales", "Service", "Quizzes"), texts(grid));

        grid.getChildAt(1).performClick();
        // The recorded intent goes straight to start(), so the submodule list gets the extras the
        // card set.
        SubmoduleListActivity submodules = start(SubmoduleListActivity.class, nextStarted(menu));
        assertEquals(List.of("Selling in the shop", "Greeting", "Promotions"), texts(submodules).subList(0, 3));

        // Child 3 starts the quiz list rather than a submodule list.
        grid.getChildAt(3).performClick();
        assertEquals(QuizListActivity.class.getName(), nextStarted(menu).getComponent().getClassName());
    }

    @Test
    public void signedOutACardShowsTheAlert() {
        TrainingMenuActivity menu = start(TrainingMenuActivity.class);
        GridLayout grid = menu.findViewById(R.id.training_grid);
        assertEquals(6, grid.getChildCount());
        // Signed out, a card shows the alert and starts no screen.
        grid.getChildAt(0).performClick();
        assertEquals(menu.getString(R.string.error_log_in_for_training), alert());
        assertNull(nextStarted(menu));
    }

    @Test
    public void refreshFetchesTheChangedModules() {
        signIn();
        // The title changes only on the running server, so the cached modules keep the old title
        // until a refresh.
        server.data.getAsJsonArray("modules").get(0).getAsJsonObject().addProperty("title", "Fuel and oil");
        TrainingMenuActivity menu = start(TrainingMenuActivity.class);
        menu.onOptionsItemSelected(new RoboMenuItem(R.id.action_refresh));
        // The refresh empties the cached modules at once and fills them when the response arrives
        // on the main looper, hence the immediate empty check and then the wait.
        assertTrue(data().getModules().isEmpty());
        await(() -> !data().getModules().isEmpty());
        assertEquals("Fuel and oil", data().getModule(1).title);
    }

    @Test
    public void aSubmoduleWithAllQuizzesPassedIsMarked() throws Exception {
        signIn();
        // Passing both quizzes completes the first submodule, so its row gets a right-side
        // drawable while the second row gets none.
        take(101, true);
        take(102, true);
        SubmoduleListActivity list = start(SubmoduleListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SubmoduleListActivity.class).putExtra("module_id", 1));
        RecyclerView rows = list.findViewById(R.id.submodule_list);
        assertNotNull(((TextView) rows.getChildAt(0)).getCompoundDrawables()[2]);
        assertNull(((TextView) rows.getChildAt(1)).getCompoundDrawables()[2]);

        rows.getChildAt(1).performClick();
        Intent intent = nextStarted(list);
        assertEquals(12, intent.getIntExtra("submodule_id", -1));
        assertEquals(TrainingMenuActivity.class.getName(),
                NavUtils.getParentActivityName(list, new ComponentName(list, SubmoduleListActivity.class)));
    }

    @Test
    public void lessonPagesEndWithTheQuizPage() {
        signIn();
        LessonPagerActivity pager = start(LessonPagerActivity.class, lessons(1, 11));
        ViewPager pages = pager.findViewById(R.id.container);
        // Three pages, with the quiz page last, at index 2.
        assertEquals(3, pages.getAdapter().getCount());
        // The first page's text holds newlines, so only its opening is checked.
        assertTrue(texts(pages).get(0).startsWith("Petrol\nUnleaded 93"));

        pager.onOptionsItemSelected(new RoboMenuItem(R.id.action_quiz));
        assertEquals(2, pages.getCurrentItem());
        // The start button may not exist yet right after the jump, so the test waits for it.
        await(() -> pager.findViewById(R.id.btnQuizStart) != null);
        assertTrue(texts(pages).containsAll(List.of("Product knowledge", "Fuels")));
        pager.findViewById(R.id.btnQuizStart).performClick();
        Intent quiz = nextStarted(pager);
        assertEquals(QuizPagerActivity.class.getName(), quiz.getComponent().getClassName());
        // The quiz page's button starts the submodule's first quiz, 101.
        assertEquals(101, quiz.getIntExtra("quiz_id", -1));
    }

    @Test
    public void signedOutTheQuizActionShowsTheAlert() {
        LessonPagerActivity pager = start(LessonPagerActivity.class, lessons(1, 11));
        // Signed out, the quiz action only shows the alert, and the pager stays on page 0.
        pager.onOptionsItemSelected(new RoboMenuItem(R.id.action_quiz));
        assertEquals(pager.getString(R.string.error_log_in_for_quiz_questions), alert());
        assertEquals(0, ((ViewPager) pager.findViewById(R.id.container)).getCurrentItem());
    }
}
