/*
 * Binds StudentOffers to rows showing the price with a percent sign and the description,
 * alternating a background tint by position.
 */
package com.lanvazo.studentliaison.adapters;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvazo.studentliaison.R;
import com.lanvazo.studentliaison.model.StudentOffers;

import java.util.List;

public class StudentOfferAdapter extends RecyclerView.Adapter<StudentOfferAdapter.MyViewHolder> {

	/**
	 * Static, so all adapter instances share one list and setData changes what every one shows;
	 * setData does not notify, so callers must call notifyDataSetChanged.
	 */
	private static List<StudentOffers> offerList;

	public StudentOfferAdapter(List<StudentOffers> mOfferList) {
		offerList = mOfferList;
	}

	public static void setData(List<StudentOffers> mOfferList) {
		offerList = mOfferList;
	}

	public class MyViewHolder extends RecyclerView.ViewHolder {
		public TextView mPercentage, mDescription;
		public LinearLayout cardView;

		public MyViewHolder(View view) {
			super(view);
			mPercentage = view.findViewById(R.id.percentage);
			mDescription = view.findViewById(R.id.discription);
			cardView = view.findViewById(R.id.card_layout);
		}
	}


	@Override
	public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View itemView = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.studentoffers_list, parent, false);

		return new MyViewHolder(itemView);
	}

	@Override
	public void onBindViewHolder(MyViewHolder holder, int position) {
		StudentOffers offer = offerList.get(position);
		// An offerPrice of 15 shows as "15%"; the int is concatenated directly, with no
		// formatting.
		holder.mPercentage.setText(offer.getOfferPrice()+"%");
		holder.mDescription.setText(offer.getDescription());

		// Rows at even positions (0, 2, 4, …) get the light tint; a holder reused at an odd
		// position loses it.
		if (position % 2 == 0) {
			holder.cardView.setBackgroundColor(Color.parseColor("#FFEDEE"));
		} else {
			holder.cardView.setBackground(null);
		}
	}

	@Override
	public int getItemCount() {
		// Reads the shared list directly, so it reflects the latest setData even before any
		// notify.
		return offerList.size();
	}
}
