/*
 * Shows the superstars in a recycler list, first from DataManager's cached list and then from
 * refreshes started from the menu. A refresh calls fetchSuperstars. The result arrives as a
 * SuperstarsCompleteEvent on the main thread and either replaces the adapter or shows an error. A
 * sticky SuperstarsLoadingEvent switches between the progress indicator and the list frame.
 * Whenever a non-null list is shown, DataManager is told to mark the superstars as seen.
 */
package com.vivo.engencustomerchampion.ui.rewards;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import base.BaseActivity;

import com.vivo.engencustomerchampion.R;
import com.vivo.engencustomerchampion.data.api.SuperstarList;
import com.vivo.engencustomerchampion.lib.ui.widget.EmptyRecyclerView;

import java.util.List;

import manager.DataManager;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Shows the list of superstars, which can be refreshed from the menu.
 */
public class SuperstarsListActivity extends BaseActivity {
    /**
     * Whether or not the activity is in two-pane mode.
     */
    private boolean isTwoPane;

    private EmptyRecyclerView superstarsList;
    /**
     * Set to true when a refresh is requested and back to false when its completion event arrives.
     */
    private boolean loading = false;

    /**
     * Only starts the fetch. The list changes only when onSuperstarsComplete receives the result.
     */
    private void refreshSuperstars() {
        loading = true;

        DataManager.getInstance().fetchSuperstars();
    }

    /**
     * Uses the generic superstars error text when the event carries no message. The event decides
     * whether the error is shown as a dialog or as an inline message.
     */
    private void showSuperstarsError(DataManager.SuperstarsCompleteEvent result) {
        String message = result.getMessage();
        if (message == null) {
            message = getString(R.string.alert_error_superstars);
        }

        if (result.shouldShowDialog()) {
            showErrorDialog(message);
        } else {
            showErrorMessage(message);
        }
    }

    private void showSuperstars(DataManager.SuperstarsCompleteEvent result) {
        // The event's data is cast to a list of superstars. A null list gives an adapter that
        // reports zero items.
        List<SuperstarList.Superstar> superstars = (List<SuperstarList.Superstar>) result.getData();
        markSeen(superstars);
        // Passing false to swapAdapter keeps the current item views so the new adapter of the same
        // type can reuse them.
        superstarsList.swapAdapter(new SuperstarsAdapter(superstars), false);
    }

    /**
     * A null list means there is no data, so nothing is marked as seen. An empty list still marks
     * them as seen.
     */
    private void markSeen(List<SuperstarList.Superstar> superstars) {
        if (superstars != null) {
            DataManager.getInstance().markSuperstarsSeen();
        }
    }

    /**
     * Shows the cached list at once, which may be null, before any refresh. The spacer drawable
     * replaces the default divider line between items.
     */
    private void setupList(EmptyRecyclerView list) {
        List<SuperstarList.Superstar> superstars = DataManager.getInstance().getSuperstars();
        markSeen(superstars);
        list.setAdapter(new SuperstarsAdapter(superstars));
        list.setEmptyView(findViewById(R.id.superstars_empty_view));

        DividerItemDecoration itemDecoration =
                new DividerItemDecoration(list.getContext(), DividerItemDecoration.VERTICAL);
        itemDecoration.setDrawable(ContextCompat.getDrawable(this, R.drawable.spacer_16dp));
        list.addItemDecoration(itemDecoration);
    }

    /**
     * The progress indicator and the list frame are never shown together.
     */
    private void showLoading(boolean show) {
        findViewById(R.id.loadingProgress).setVisibility(show? View.VISIBLE : View.GONE);
        findViewById(R.id.frameLayout).setVisibility(show? View.GONE : View.VISIBLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_superstars_list);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitle(getTitle());

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        superstarsList = findViewById(R.id.superstars_list);
        setupList(superstarsList);

        // Two-pane mode depends only on whether the layout has the detail container.
        if (findViewById(R.id.superstar_detail_container) != null) {
            isTwoPane = true;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_superstars_list, menu);

        // The icon is wrapped so DrawableCompat can tint it white, and the tinted copy is set back
        // on the item.
        Drawable drawable = DrawableCompat.wrap(menu.findItem(R.id.action_refresh).getIcon());
        DrawableCompat.setTint(drawable, ContextCompat.getColor(this, R.color.white));
        menu.findItem(R.id.action_refresh).setIcon(drawable);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (id == R.id.action_refresh) {
            // The menu item returns at once, and the list changes later when the completion event
            // arrives.
            refreshSuperstars();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * The list view adapter class.
     *
     */
    public class SuperstarsAdapter
            extends RecyclerView.Adapter<SuperstarsAdapter.SuperstarViewHolder> {

        private final List<SuperstarList.Superstar> superstars;

        public SuperstarsAdapter(List<SuperstarList.Superstar> superstars) {
            this.superstars = superstars;
        }

        @Override
        public SuperstarViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.superstars_list_content, parent, false);
            return new SuperstarViewHolder(view);
        }

        @Override
        public int getItemCount() {
            // A null list reports zero items, so onBindViewHolder is not asked for any position.
            return superstars != null? superstars.size() : 0;
        }

        @Override
        public void onBindViewHolder(final SuperstarViewHolder holder, int position) {
            if (superstars == null) {
                return;
            }
            // Keeps the bound superstar on the holder so toString can name it.
            holder.superstar = superstars.get(position);
            holder.dateText.setText(superstars.get(position).getRewardDate(holder.dateText.getContext()));
            holder.nameText.setText(superstars.get(position).name);
            holder.descriptionText.setText(superstars.get(position).description);
        }

        public class SuperstarViewHolder extends RecyclerView.ViewHolder {
            public final View itemRoot;
            public final ImageView headerImage;
            public final TextView dateText;
            public final TextView nameText;
            public final TextView descriptionText;
            public SuperstarList.Superstar superstar;

            public SuperstarViewHolder(View view) {
                super(view);
                itemRoot = view;
                headerImage = view.findViewById(R.id.ivSuperstarHeader);
                dateText = view.findViewById(R.id.tvSuperstarRewardDate);
                nameText = view.findViewById(R.id.tvSuperstarName);
                descriptionText = view.findViewById(R.id.tvSuperstarDescription);
            }

            @Override
            public String toString() {
                // Describes the holder with the superstar it currently shows.
                return super.toString() + " '" + superstar.toString() + "'";
            }
        }
    }

    /**
     * Delivered on the main thread. On success the list is replaced. On failure the current list
     * stays and the error is reported. loading is cleared in both cases.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSuperstarsComplete(DataManager.SuperstarsCompleteEvent result) {
        if (result.isSuccess()) {
            showSuperstars(result);
        } else {
            showSuperstarsError(result);
        }

        loading = false;
    }

    /**
     * Sticky, so a loading state posted before this activity subscribed is still applied when it
     * does.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onSuperstarsLoading(DataManager.SuperstarsLoadingEvent event) {
        showLoading(event.isLoading());
    }
}
