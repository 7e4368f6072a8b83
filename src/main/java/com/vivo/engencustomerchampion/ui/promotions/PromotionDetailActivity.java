package com.vivo.engencustomerchampion.ui.promotions;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.vivo.engencustomerchampion.R;

/** An activity representing a single Promotion detail screen. This activity is only used on handset devices. On tablet-size devices,
 * item details are presented side-by-side with a list of items in a {@link PromotionListActivity}*/
public class PromotionDetailActivity extends AppCompatActivity
{
	/**
	 * Runs on every creation, including after rotation, so the detail fragment is only added when
	 * there is no saved state to restore it from.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_promotion_detail);
		Toolbar toolbar = findViewById(R.id.detail_toolbar);
		setSupportActionBar(toolbar);
		// show the Up button in the action bar.
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null)
		{
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
		// savedInstanceState is non-null when there is fragment state saved from previous configurations of this activity (e.g.
		// when rotating the screen from portrait to landscape). In this case, the fragment will automatically be re-added to its
		// container so we don't need to manually add it.
		if (savedInstanceState == null)
		{
			// Create the detail fragment and add it to the activity using a fragment transaction.
			Bundle arguments = new Bundle();
			// The promotion id is forwarded under the same "item_id" key the list puts in the
			// Intent. A missing extra reaches the fragment as -1.
			arguments.putInt("item_id",
					getIntent().getIntExtra("item_id", -1));
			PromotionDetailFragment fragment = new PromotionDetailFragment();
			fragment.setArguments(arguments);
			getSupportFragmentManager().beginTransaction()
					.add(R.id.promotion_detail_container, fragment)
					.commit();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int id = item.getItemId();
		if (id == android.R.id.home)
		{
			// This ID represents the Home or Up button. In the case of this activity, the Up button is shown.
			navigateUpTo(new Intent(this, PromotionListActivity.class));
			// Returning true consumes the Up event so the superclass does not also handle it.
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
