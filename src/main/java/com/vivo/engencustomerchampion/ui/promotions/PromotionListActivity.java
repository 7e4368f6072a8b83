/*
 * Lists promotions in an EmptyRecyclerView, first filled from DataManager's cached promotions in
 * onCreate and then replaced each time a PromotionsResult event is delivered on the main thread
 * after a refresh. A sticky PromotionsLoading event switches between a progress view and the list
 * frame. Tapping a row either swaps a PromotionDetailFragment into the side pane, when the layout
 * has a detail container, or starts PromotionDetailActivity; both routes pass the promotion id
 * under "item_id". Each time a non-null list is put on screen, DataManager is told the promotions
 * were shown.
 */
package com.vivo.engencustomerchampion.ui.promotions;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NavUtils;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import com.vivo.engencustomerchampion.R;
import com.vivo.engencustomerchampion.data.api.Promotions.Promotion;
import com.vivo.engencustomerchampion.lib.ui.widget.EmptyRecyclerView;

import com.bumptech.glide.Glide;
import manager.DataManager;
import base.BaseActivity;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/** An activity representing a list of Promotions. This activity has different presentations for handset and tablet-size devices. On
 * handsets, the activity presents a list of items, which when touched, lead to a {@link PromotionDetailActivity} representing item
 * details. On tablets, the activity presents the list of items and item details side-by-side using two vertical panes. */
public class PromotionListActivity extends BaseActivity {

    /**
     * Decided once in onCreate from the inflated layout and read by every row's click listener to
     * choose between fragment swap and new activity.
     */
    private boolean hasDetailContainer;
    private boolean loading = false;
    private EmptyRecyclerView promotionList;


//*****************************************************************************
// Event handlers
//*****************************************************************************

    /** Reaction to DataManager.PromotionsResult */
    @Subscribe(threadMode= ThreadMode.MAIN)
    public void onPromotionsComplete(DataManager.PromotionsResult result) {
        // A failed load leaves the current adapter in place, so the previous list stays visible
        // under the error message.
        if(result.isSuccess()) {
            handlePromotionsSuccess(result);
        } else {
            showPromotionsError(result);
        }
        // Cleared on both branches, so a failure does not leave the flag stuck at true.
        this.loading = false;
    }

    /** Reaction to DataManager.PromotionsLoading */
    @Subscribe(sticky=true, threadMode=ThreadMode.MAIN)
    public void onPromotionsLoading(DataManager.PromotionsLoading promotionsLoading) {
        // Being sticky, the last posted loading state is delivered as soon as this subscriber
        // registers, so a screen opened mid-load shows the spinner at once.
        setLoadingVisible(promotionsLoading.isLoading());
    }

//*****************************************************************************
// Menu
//*****************************************************************************

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_promotions_list, menu);
        // The icon is wrapped so the compat tint works on all API levels, and the wrapped copy is
        // set back because tinting does not change the item's original drawable.
        Drawable refreshDrawable = DrawableCompat.wrap(menu.findItem(R.id.action_refresh).getIcon());
        DrawableCompat.setTint(refreshDrawable, ContextCompat.getColor(this, R.color.white));
        menu.findItem(R.id.action_refresh).setIcon(refreshDrawable);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            // The refresh result is not returned here; the list only changes when the
            // PromotionsResult event arrives.
            case R.id.action_refresh: {
                requestPromotions();
                return true;
            }
            case android.R.id.home: {
                // Goes to the parent activity declared for this one, within the same task.
                NavUtils.navigateUpFromSameTask(this);
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /** Start loading promotions */
    private void requestPromotions() {
        // Marked before the load call so the flag is already set if the result event comes back
        // quickly.
        loading = true;
        DataManager.getInstance().loadPromotions();
    }

    /** Show Promotions Error */
    private void showPromotionsError(DataManager.PromotionsResult result) {
        String error = result.getErrorMessage();
        // Falls back to the app's generic promotions error text when the result carries no
        // message.
        if(error==null)
            error = getString(R.string.alert_error_promotions);
        // Fatal errors use the longer-lived snackbar; other errors only flash a toast.
        if(result.isFatal()) {
            showErrorSnackbar(error);
        } else {
            showErrorToast(error);
        }
    }

    /** React to successful promotions load */
    private void handlePromotionsSuccess(DataManager.PromotionsResult result) {
        // A null list is passed through unchanged; the adapter treats it as zero items.
        List<Promotion> promotions = (List<Promotion>) result.getPromotions();
        notifyListLoaded(promotions);
        // Passing false lets RecyclerView keep the current row views for reuse by the new adapter
        // instead of recycling all of them first.
        promotionList.swapAdapter(new PromotionAdapter(promotions), false);
    }

    /** Notify DataManager that promotions have been displayed */
    private void notifyListLoaded(List<Promotion> promotions) {
        // Only a null list is skipped; an empty list still counts as shown.
        if(promotions!=null) {
            DataManager.getInstance().markPromotionsShown();
        }
    }

    /** Setup the promotion list after the activity's content has been set. */
    private void setupList(EmptyRecyclerView recyclerView) {
        // The cache can be null before any load has finished; the adapter then reports zero items.
        @Nullable List<Promotion> promotions = DataManager.getInstance().getCachedPromotions();
        notifyListLoaded(promotions);
        recyclerView.setAdapter(new PromotionAdapter(promotions));
        // Set after the adapter so the list's placeholder view is registered for the no-items
        // case.
        recyclerView.setEmptyView(findViewById(R.id.promotion_empty_view));
        // The divider's drawable is replaced by a 16dp spacer, so rows are separated by a gap
        // rather than a line.
        DividerItemDecoration bigDecoration = new DividerItemDecoration(recyclerView.getContext(), DividerItemDecoration.VERTICAL);
        bigDecoration.setDrawable(ContextCompat.getDrawable(this, R.drawable.spacer_16dp));
        recyclerView.addItemDecoration(bigDecoration);
    }

    /** Toggles the loading progress view. The progress view replaces the content of the view while visible. */
    private void setLoadingVisible(boolean visible) {
        // The progress view and the content frame are always toggled opposite each other, so only
        // one is on screen.
        findViewById(R.id.loadingProgress).setVisibility(visible? View.VISIBLE : View.GONE);
        findViewById(R.id.frameLayout).setVisibility(visible? View.GONE : View.VISIBLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must be set before any findViewById below, and promotionList must be
        // assigned before setupList uses it.
        setContentView(R.layout.activity_promotion_list);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Uses the activity's own title as the toolbar text.
        toolbar.setTitle(getTitle());
        ActionBar actionBar = getSupportActionBar();
        if(actionBar!=null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        this.promotionList = findViewById(R.id.promotion_list);
        setupList(this.promotionList);
        // Only the two-pane layout contains this container, so its presence is the tablet test.
        if(findViewById(R.id.promotion_detail_container)!=null) {
            // If this view is present, then the activity should be in two-pane mode.
            this.hasDetailContainer = true;
        }
    }


//*****************************************************************************
// Inner classes
//*****************************************************************************

    /** Adapter linking up the list of promotions with the list view UI. */
    public class PromotionAdapter extends RecyclerView.Adapter<PromotionAdapter.PromotionViewHolder> {

        /**
         * May be null when the cache was empty; both onBindViewHolder and getItemCount check for
         * it.
         */
        private final List<Promotion> promotions;

        /** Constructs an adapter using the given promotions. */
        public PromotionAdapter(List<Promotion> promotions) {
            this.promotions = promotions;
        }

        @Override
        public PromotionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.promotion_list_content, parent, false);
            return new PromotionViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final PromotionViewHolder holder, int position) {
            // With a null list getItemCount returns 0, so this guard only matters if a bind
            // happens anyway.
            if(promotions==null)
                return;
            // Stored on the holder so the click listener reads the promotion bound now instead of
            // a position that may have moved.
            holder.promotion = promotions.get(position);
            holder.dateText.setText(promotions.get(position).getDate(holder.dateText.getContext()));
            holder.titleText.setText(promotions.get(position).title);
            holder.descriptionText.setText(promotions.get(position).description);
            // Glide loads the header image, center-cropped, into the row's ImageView using the
            // view's context.
            Glide.with(holder.headerImage.getContext())
                    .load(promotions.get(position).imageUrl)
                    .centerCrop()
                    .into(holder.headerImage);

            // A fresh listener is set on every bind, replacing the one from the row's previous
            // promotion.
            holder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(hasDetailContainer) {
                        // Two-pane mode: show the details next to the list.
                        Bundle arguments = new Bundle();
                        // Same "item_id" key that PromotionDetailActivity forwards to the fragment
                        // on handsets.
                        arguments.putInt("item_id", holder.promotion.id);
                        PromotionDetailFragment fragment = new PromotionDetailFragment();
                        fragment.setArguments(arguments);
                        // replace rather than add, so a second tap swaps out the shown detail
                        // instead of stacking fragments.
                        getSupportFragmentManager().beginTransaction()
                                .replace(R.id.promotion_detail_container, fragment)
                                .commit();
                    } else {
                        Context context = view.getContext();
                        Intent intent = new Intent(context, PromotionDetailActivity.class);
                        intent.putExtra("item_id", holder.promotion.id);
                        context.startActivity(intent);
                    }
                }
            });
        }

        @Override public int getItemCount() {
            // A null list counts as empty, which lets the empty view show.
            return this.promotions==null? 0 : this.promotions.size();
        }


        public class PromotionViewHolder extends RecyclerView.ViewHolder {
            public final View rootView;
            public final ImageView headerImage;
            public final TextView dateText;
            public final TextView titleText;
            public final TextView descriptionText;
            /**
             * Reassigned on each bind as the holder is recycled across rows.
             */
            public /*almost final*/ Promotion promotion;

            public PromotionViewHolder(View view) {
                super(view);
                this.rootView = view;
                this.headerImage = view.findViewById(R.id.ivPromoHeader);
                this.dateText = view.findViewById(R.id.tvPromoDate);
                this.titleText = view.findViewById(R.id.tvPromoTitle);
                this.descriptionText = view.findViewById(R.id.tvPromoDescShort);
            }

            @Override public String toString() {
                return super.toString() + " '" + promotion.toString() + "'";
            }
        }
    }
}
