/*
 * Tests the home screen. Its three navigation buttons each start their menu, whose declared parent
 * is home. Signing in through the form fetches the user's data, while an empty field or a wrong
 * password shows an alert and leaves nobody signed in.
 */
package com.vivo.engencustomerchampion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.app.NavUtils;

import com.vivo.engencustomerchampion.ui.HomeActivity;
import com.vivo.engencustomerchampion.ui.promotions.PromotionListActivity;
import com.vivo.engencustomerchampion.ui.rewards.RewardsMenuActivity;
import com.vivo.engencustomerchampion.ui.training.TrainingMenuActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class HomeTest extends AppTest {

    /**
     * Fills the fields and presses the button as a user would. Inside this class it hides
     * AppTest.signIn(), which calls DataManager directly.
     */
    private static void signIn(HomeActivity home, String userName, String password) {
        ((EditText) home.findViewById(R.id.etUserName)).setText(userName);
        ((EditText) home.findViewById(R.id.etPassword)).setText(password);
        home.findViewById(R.id.btnSignIn).performClick();
    }

    @Test
    public void eachButtonOpensItsMenuAndUpReturns() throws Exception {
        HomeActivity home = start(HomeActivity.class);
        Object[][] buttons = {{R.id.nav_training, TrainingMenuActivity.class},
                {R.id.nav_rewards, RewardsMenuActivity.class}, {R.id.nav_promotions, PromotionListActivity.class}};
        for (Object[] button : buttons) {
            home.findViewById((Integer) button[0]).performClick();
            // In Robolectric the click only records the intent, and nextStarted() reads it, so the
            // target screen is never created here.
            assertEquals(((Class<?>) button[1]).getName(), nextStarted(home).getComponent().getClassName());
            // Checks the parent name declared for the target screen, which Up navigation uses to
            // return home.
            assertEquals(HomeActivity.class.getName(), NavUtils.getParentActivityName(home, new ComponentName(home, (Class<?>) button[1])));
        }
    }

    @Test
    public void signingInFetchesTheUsersData() {
        HomeActivity home = start(HomeActivity.class);
        signIn(home, "alex", "champion1");
        // Waits on promotions, as AppTest.signIn() does. The counts below are those of the server
        // data.
        await(() -> data().getCachedPromotions() != null);
        assertTrue(data().isLoggedIn());
        assertEquals("Signed in as Alex Dlamini", ((TextView) home.findViewById(R.id.tvSignInStatus)).getText().toString());
        assertEquals(3, data().getModules().size());
        assertEquals(2, data().getSuperstars().size());
        assertEquals(3, data().getQuizQuestions(101).size());
    }

    @Test
    public void aWrongPasswordOrAnEmptyFieldShowsAnAlert() {
        HomeActivity home = start(HomeActivity.class);
        signIn(home, "alex", "");
        assertEquals(home.getString(R.string.error_sign_in_empty), alert());
        // Clears the first dialog. Otherwise alert() would return its message at once instead of
        // waiting for the second.
        ShadowDialog.reset();
        signIn(home, "alex", "wrong");
        assertEquals("Wrong user name or password.", alert());
        assertFalse(data().isLoggedIn());
        assertNull(data().getCurrentUser());
    }
}
