/*
 * Tests the promotion screens against the server data. It checks the list rows and their header
 * image, opening a row's detail through its item_id extra, and the two failure paths of a refresh.
 * It also checks the wide-screen layout, where a tap fills a container beside the list instead of
 * starting an activity.
 */
package com.vivo.engencustomerchampion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import androidx.core.app.NavUtils;
import androidx.recyclerview.widget.RecyclerView;

import com.vivo.engencustomerchampion.ui.promotions.PromotionDetailActivity;
import com.vivo.engencustomerchampion.ui.promotions.PromotionListActivity;

import java.util.List;

import manager.DataManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

public class PromotionsTest extends AppTest {

    @Test
    public void theListShowsThePromotionsAndATapOpensTheDetail() throws Exception {
        signIn();
        PromotionListActivity list = start(PromotionListActivity.class);
        // subList(1, 4) takes the first row's date, title and summary, skipping the window's first
        // text.
        assertEquals(List.of("12/1/26", "Summer coffee", "A free coffee with every full tank"), texts(list).subList(1, 4));
        RecyclerView rows = list.findViewById(R.id.promotion_list);
        // The header image arrives later than the row, so the test waits until the first row's
        // ImageView has a drawable.
        await(() -> ((ImageView) rows.getChildAt(0).findViewById(R.id.ivPromoHeader)).getDrawable() != null);

        rows.getChildAt(1).performClick();
        Intent intent = nextStarted(list);
        assertEquals(2, intent.getIntExtra("item_id", -1));
        // The detail screen is started from the recorded intent itself, so it reads the same
        // item_id.
        PromotionDetailActivity detail = start(PromotionDetailActivity.class, intent);
        assertEquals(List.of("1/4/27", "Oil check week",
                "During the first week of January, offer every driver a free oil check."), texts(detail).subList(1, 4));
        assertEquals(PromotionListActivity.class.getName(),
                NavUtils.getParentActivityName(detail, new ComponentName(detail, PromotionDetailActivity.class)));
    }

    @Test
    public void aFailureShowsAToastOverTheListOrASnackbarWithoutOne() {
        signIn();
        PromotionListActivity list = start(PromotionListActivity.class);
        // With the server stopped, the refresh must fail. The list already holds promotions from
        // sign-in, so the error comes as a toast and the list frame stays shown.
        server.stop();
        String error = list.getString(R.string.alert_error_promotions);
        list.onOptionsItemSelected(new RoboMenuItem(R.id.action_refresh));
        // The progress indicator shows at once, before the failure comes back through the main
        // looper.
        assertEquals(View.VISIBLE, list.findViewById(R.id.loadingProgress).getVisibility());
        await(() -> error.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, list.findViewById(R.id.frameLayout).getVisibility());

        // A fresh DataManager holds no cached promotions, so the next list opens on its empty
        // view. A failed refresh then puts the error as text in the window, which texts() finds.
        DataManager.init(RuntimeEnvironment.getApplication());
        PromotionListActivity empty = start(PromotionListActivity.class);
        assertEquals(View.VISIBLE, empty.findViewById(R.id.promotion_empty_view).getVisibility());
        empty.onOptionsItemSelected(new RoboMenuItem(R.id.action_refresh));
        await(() -> texts(empty).contains(error));
    }

    @Test
    @Config(qualifiers = "w900dp")
    public void onAWideScreenTheDetailShowsBesideTheList() {
        signIn();
        PromotionListActivity list = start(PromotionListActivity.class);
        ((RecyclerView) list.findViewById(R.id.promotion_list)).getChildAt(0).performClick();
        // Lets the fragment transaction for the detail run before the checks.
        idle();
        // No activity is started. The detail text shows up inside promotion_detail_container
        // instead.
        assertNull(nextStarted(list));
        assertTrue(texts(list.findViewById(R.id.promotion_detail_container)).contains(
                "Until the end of January every customer who fills up gets a free coffee from the shop."));
    }
}
