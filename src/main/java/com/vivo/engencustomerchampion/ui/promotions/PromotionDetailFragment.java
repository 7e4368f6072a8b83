/*
 * Detail page for one promotion. It reads the id from its arguments, looks it up in DataManager's
 * cached promotions, and fills the header image through Glide together with the date, title and
 * long description. If nothing is found, the layout is returned unfilled.
 */
package com.vivo.engencustomerchampion.ui.promotions;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.vivo.engencustomerchampion.R;
import com.vivo.engencustomerchampion.data.api.Promotions.Promotion;

import manager.DataManager;

/** Shows the promotion given by "item_id": its image, date, title and description. */
public class PromotionDetailFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.promotion_detail, container, false);
        // requireArguments throws when no arguments were set. A missing id becomes -1, and
        // getPromotion returns null for an unknown id or while promotions are not yet loaded.
        Promotion promotion = DataManager.getInstance().getPromotion(requireArguments().getInt("item_id", -1));
        if (promotion != null) {
            // Glide.with(this) ties the image load to this fragment's lifecycle; centerCrop scales
            // the image to fill the header and trims the overflow.
            Glide.with(this).load(promotion.imageUrl).centerCrop().into((ImageView) view.findViewById(R.id.ivPromoDetailHeader));
            ((TextView) view.findViewById(R.id.tvPromoDetailDate)).setText(promotion.getDate(requireContext()));
            ((TextView) view.findViewById(R.id.tvPromoDetailTitle)).setText(promotion.title);
            ((TextView) view.findViewById(R.id.tvPromoDetailDesc)).setText(promotion.longDescription);
        }
        return view;
    }
}
