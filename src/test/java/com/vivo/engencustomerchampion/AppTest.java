/*
 * Base for the Robolectric screen tests. Before each test it clears sticky EventBus events, starts
 * a StandInServer from stubs/data.json and writes its URL into the server_url entry of the
 * settings preferences. After each test it stops the server and closes every activity started
 * through start(). Helpers run the main looper until a condition holds, sign in and take quizzes
 * through the shared DataManager singleton, read the latest dialog's message, and collect the
 * visible texts of a view tree. Screens should be started with start(), so that teardown ends
 * them.
 */
package com.vivo.engencustomerchampion;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.method.TransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.vivo.engencustomerchampion.data.api.Quizzes;
import com.vivo.engencustomerchampion.ui.quizzes.QuizSession;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import manager.DataManager;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import server.StandInServer;

/** Starts the stand-in server on a free port and points the app's server setting at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected StandInServer server;
    /** Screens started by a test, ended after it so that none stays subscribed to the next test's events. */
    private static final List<ActivityController<?>> started = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        EventBus.getDefault().removeAllStickyEvents(); // left by the test before, in the same EventBus
        // Port 0 lets the server pick a free port, and start() returns the port it bound, which
        // goes into the URL.
        server = new StandInServer(Paths.get("stubs", "data.json"), 0);
        pointAt("http://127.0.0.1:" + server.start() + "/");
    }

    @After
    public void stopServer() {
        server.stop();
        // The list is static, so it must be cleared here. Otherwise the next test would close
        // these controllers again.
        started.forEach(ActivityController::close);
        started.clear();
    }

    public static void pointAt(String serverUrl) {
        // commit() writes synchronously, so the URL is stored before any request the test makes.
        // apply() would write in the background.
        RuntimeEnvironment.getApplication().getSharedPreferences("settings", Context.MODE_PRIVATE)
                .edit().putString("server_url", serverUrl).commit();
    }

    protected static DataManager data() {
        return DataManager.getInstance();
    }

    /** Runs the main looper, where background requests deliver their results, until the condition holds. */
    public static void await(BooleanSupplier condition) {
        // The ten-second limit is wall-clock time. Each pass runs the queued main-looper tasks and
        // then sleeps 10 ms, so background threads can post their results.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            // The deadline is checked before each pass, so a condition that never holds fails with
            // "timed out" instead of looping forever.
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt becomes a test failure, since waiting cannot go on.
                throw new AssertionError(e);
            }
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Signs in as alex and waits for the data fetched after it; promotions come last. */
    protected static void signIn() {
        data().login("alex", "champion1");
        // Waiting on this one field relies on that fetch order. If the order changed, modules,
        // superstars or quizzes could still be missing when this returns.
        await(() -> data().getCachedPromotions() != null);
    }

    /** Takes the quiz as the signed-in user, answering every question right or every one wrong. */
    protected static void take(int quizId, boolean right) {
        List<Quizzes.QuizQuestion> questions = data().getQuizQuestions(quizId);
        QuizSession session = new QuizSession(quizId, data().getQuiz(quizId).passingPercent, questions);
        for (Quizzes.QuizQuestion question : questions) {
            // For a wrong answer, 1 - correctIndex picks the other of the first two choices: a
            // correct index of 0 gives 1, and 1 gives 0.
            session.answers.get(question.id).selectedIndex = right ? question.correctIndex : 1 - question.correctIndex;
        }
        // Uses the current user's id, so signIn() must run first. Signed out, getCurrentUser() is
        // null and this throws.
        data().submitQuiz(session, data().getCurrentUser().userId);
    }

    /** The message of the alert shown last, once one shows. */
    protected static String alert() {
        // Waits because the dialog may come from a result delivered later on the main looper. It
        // returns the latest dialog of the whole test, so a test expecting a second alert calls
        // ShadowDialog.reset() in between.
        await(() -> ShadowDialog.getLatestDialog() != null);
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    protected static <T extends Activity> T start(Class<T> activityClass, Intent intent) {
        // setup() drives the activity through create, start and resume. The controller is kept so
        // that stopServer() can close it.
        ActivityController<T> controller = Robolectric.buildActivity(activityClass, intent).setup();
        started.add(controller);
        T activity = controller.get();
        // Runs the tasks the activity posted while starting, before the test reads its views.
        idle();
        return activity;
    }

    protected static <T extends Activity> T start(Class<T> activityClass) {
        return start(activityClass, new Intent(RuntimeEnvironment.getApplication(), activityClass));
    }

    protected static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The text of every shown TextView under the view, in order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // A view that is not visible hides its whole subtree, so its children are skipped too.
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        // Empty texts are left out, so positions in the returned list count only non-empty texts.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            TextView text = (TextView) view;
            // as shown: a password as dots
            TransformationMethod shown = text.getTransformationMethod();
            texts.add((shown != null ? shown.getTransformation(text.getText(), text) : text.getText()).toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Depth first, with the parent before its children, so the order follows the
                // layout's child order.
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    protected static List<String> texts(Activity activity) {
        // The decor view covers the whole window, so texts outside the content layout are included
        // as well.
        return texts(activity.getWindow().getDecorView());
    }
}
