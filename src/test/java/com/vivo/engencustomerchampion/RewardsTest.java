/*
 * Tests the rewards screens. It covers the menu's unseen-superstars badge and its two entries, and
 * the superstars list, including a refresh after data is added to the running server. It also
 * covers the failure paths of a refresh with and without listed items, and the count of completed
 * submodules per module on My rewards.
 */
package com.vivo.engencustomerchampion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.vivo.engencustomerchampion.ui.rewards.MyRewardsActivity;
import com.vivo.engencustomerchampion.ui.rewards.RewardsMenuActivity;
import com.vivo.engencustomerchampion.ui.rewards.SuperstarsListActivity;

import com.google.gson.JsonObject;

import java.util.List;

import manager.DataManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

public class RewardsTest extends AppTest {

    @Test
    public void theMenuCountsUnseenSuperstarsAndOpensItsEntries() {
        signIn();
        RewardsMenuActivity menu = start(RewardsMenuActivity.class);
        TextView unseen = menu.findViewById(R.id.tvNavRewardsUnseen);
        // Both superstars in the server data are unseen after sign-in, so the badge shows 2.
        assertEquals(View.VISIBLE, unseen.getVisibility());
        assertEquals("2", unseen.getText().toString());

        menu.findViewById(R.id.nav_superstars).performClick();
        assertEquals(SuperstarsListActivity.class.getName(), nextStarted(menu).getComponent().getClassName());
        menu.findViewById(R.id.nav_my_rewards).performClick();
        assertEquals(MyRewardsActivity.class.getName(), nextStarted(menu).getComponent().getClassName());

        // Opening the superstars list marks them seen, and the menu's badge, already on screen, is
        // hidden as a result.
        start(SuperstarsListActivity.class);
        assertEquals(View.GONE, unseen.getVisibility());
    }

    @Test
    public void superstarsShowAndRefresh() {
        signIn();
        SuperstarsListActivity list = start(SuperstarsListActivity.class);
        assertEquals(List.of("11/30/26", "Thandi Mokoena", "Most greetings in November"), texts(list).subList(1, 4));
        assertEquals(View.GONE, list.findViewById(R.id.superstars_empty_view).getVisibility());

        // Adds a third superstar to the running server's data. It reaches the list only through
        // the refresh below.
        JsonObject superstar = new JsonObject();
        superstar.addProperty("id", 3);
        superstar.addProperty("name", "Lerato Khumalo");
        superstar.addProperty("description", "Best service");
        superstar.addProperty("date", "2026-12-10");
        server.data.getAsJsonArray("superstars").add(superstar);
        list.onOptionsItemSelected(new RoboMenuItem(R.id.action_refresh));
        assertEquals(View.VISIBLE, list.findViewById(R.id.loadingProgress).getVisibility());
        // The loading indicator going away marks the end of the refresh.
        await(() -> list.findViewById(R.id.loadingProgress).getVisibility() == View.GONE);
        assertEquals(3, ((RecyclerView) list.findViewById(R.id.superstars_list)).getAdapter().getItemCount());
    }

    @Test
    public void aFailureShowsAMessageOverTheListOrADialogWithoutOne() {
        signIn();
        SuperstarsListActivity list = start(SuperstarsListActivity.class);
        // Stopping the server makes the refresh fail. With items listed, the error shows as text
        // in the window and no dialog appears.
        server.stop();
        String error = list.getString(R.string.alert_error_superstars);
        list.onOptionsItemSelected(new RoboMenuItem(R.id.action_refresh));
        await(() -> texts(list).contains(error));
        assertNull(ShadowDialog.getLatestDialog());

        // A fresh DataManager leaves the list empty, and the same error then comes as an alert
        // dialog instead.
        DataManager.init(RuntimeEnvironment.getApplication());
        SuperstarsListActivity empty = start(SuperstarsListActivity.class);
        assertEquals(View.VISIBLE, empty.findViewById(R.id.superstars_empty_view).getVisibility());
        empty.onOptionsItemSelected(new RoboMenuItem(R.id.action_refresh));
        assertEquals(error, alert());
    }

    @Test
    public void myRewardsCountsTheCompletedSubmodules() {
        // Before sign-in, the screen finishes itself as soon as it is created.
        assertTrue(Robolectric.buildActivity(MyRewardsActivity.class).create().get().isFinishing());
        signIn();
        // Passing both quizzes of one submodule completes it, so Products counts 1 of 2, while
        // Sales, untouched, counts 0 of 2.
        take(101, true);
        take(102, true);
        MyRewardsActivity rewards = start(MyRewardsActivity.class);
        assertEquals(List.of("Products", "1 of 2", "Fuels", "Lubricants", "Sales", "0 of 2"), texts(rewards).subList(1, 7));
        // Child 1 of the nested list is the Fuels row. Index 2 of getCompoundDrawables() is its
        // right-side drawable, which marks the submodule complete.
        TextView fuels = (TextView) ((android.view.ViewGroup) rewards.findViewById(R.id.layoutMyRewardsNestedList)).getChildAt(1);
        assertNotNull(fuels.getCompoundDrawables()[2]);
    }
}
