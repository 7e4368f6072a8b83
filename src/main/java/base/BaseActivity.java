/*
 * Base class for the app's screens. It inflates each screen's layout inside a shared wrapper,
 * starts other screens (the quiz pager with its three ids as extras), and shows error text as a
 * dialog, snackbar or toast. Between onStart and onStop it registers the activity on the default
 * EventBus, but only when its class has a public @Subscribe method. Subclasses call
 * setContentLayout in onCreate and declare @Subscribe methods to receive DataManager events while
 * they are visible.
 */
package base;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.snackbar.Snackbar;
import com.vivo.engencustomerchampion.R;
import com.vivo.engencustomerchampion.ui.quizzes.QuizPagerActivity;

import java.lang.reflect.Method;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import util.AlertUtils;

/** The app's screens: their content, navigation, error display, and EventBus while started. */
public class BaseActivity extends AppCompatActivity {

    /** Sets the content inside the common wrapper layout. */
    protected void setContentLayout(int layoutId) {
        setWrappedContent(layoutId, R.layout.activity_wrapper);
    }

    /**
     * The wrapper is inflated without a parent and becomes the whole content view; the content is
     * inflated with attachToRoot true, so it becomes a child of the wrapper.
     */
    protected void setWrappedContent(int contentLayoutId, int wrapperLayoutId) {
        ViewGroup wrapper = (ViewGroup) getLayoutInflater().inflate(wrapperLayoutId, null);
        getLayoutInflater().inflate(contentLayoutId, wrapper, true);
        setContentView(wrapper);
    }

    public void launchIntent(Intent intent) {
        startActivity(intent);
    }

    public void launchActivity(Class<?> activityClass) {
        launchIntent(new Intent(this, activityClass));
    }

    /**
     * The ids travel as int extras under module_id, submodule_id and quiz_id; whatever reads them
     * must use these same keys.
     */
    public void launchQuizPager(int moduleId, int submoduleId, int quizId) {
        Intent intent = new Intent(this, QuizPagerActivity.class);
        intent.putExtra("module_id", moduleId);
        intent.putExtra("submodule_id", submoduleId);
        intent.putExtra("quiz_id", quizId);
        launchIntent(intent);
    }

    public void showErrorDialog(String message) {
        AlertUtils.showAlertText(this, message);
    }

    public void showErrorMessage(String message) {
        // android.R.id.content is the activity's root content frame, so the snackbar anchors to
        // whatever setContentView placed there and hides itself after the long duration.
        Snackbar.make(findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG).show();
    }

    /** Stays until dismissed. */
    public void showErrorSnackbar(String message) {
        Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), message, Snackbar.LENGTH_INDEFINITE);
        // With an indefinite duration, the OK action is what dismisses it.
        snackbar.setAction(android.R.string.ok, view -> snackbar.dismiss()).show();
    }

    public void showErrorToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    private boolean hasSubscribers() {
        for (Method method : getClass().getMethods()) {
            if (method.isAnnotationPresent(Subscribe.class)) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (hasSubscribers()) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onStop() {
        // Only activities that onStart registered are unregistered. It runs before super.onStop,
        // mirroring register after super.onStart.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onStop();
    }
}
