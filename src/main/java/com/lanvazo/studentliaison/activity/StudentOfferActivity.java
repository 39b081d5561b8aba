/*
 * Shows a list of student offers, first from the local database and then from a service when the
 * network is up. The service reply replaces the list and is saved back through StudentServices.
 * onCreate wires the RecyclerView to StudentOfferAdapter, fills it from DatabaseHandler and starts
 * the request, and the activity itself receives the reply in showResponse. The adapter keeps its
 * rows in a static list swapped by StudentOfferAdapter.setData, so each load sets the list and
 * then calls notifyDataSetChanged. A progress bar is shown while the request runs, and an
 * empty-state text is toggled from the item count.
 */
package com.lanvazo.studentliaison.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.lanvazo.studentliaison.R;
import com.lanvazo.studentliaison.adapters.StudentOfferAdapter;
import com.lanvazo.studentliaison.common.Utils;
import com.lanvazo.studentliaison.database.DatabaseHandler;
import com.lanvazo.studentliaison.listeners.HttpResponseListener;
import com.lanvazo.studentliaison.model.RestSingleResponseDto;
import com.lanvazo.studentliaison.model.StudentOffers;
import com.lanvazo.studentliaison.services.StudentServices;
import com.jpardogo.android.googleprogressbar.library.GoogleProgressBar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class StudentOfferActivity extends AppCompatActivity implements HttpResponseListener {

	private static final String TAG = LoginActivity.class.getCanonicalName();

	private TextView tvEmptyOffer;
	private StudentOfferAdapter mAdapter;
	private List<StudentOffers> offerList = new ArrayList<>();
	private RecyclerView recyclerView;
	private GoogleProgressBar gProgressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_studentoffers);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// The adapter starts on the empty field list; getOffersFromDb swaps in the database rows
		// through the static setData right after.
		mAdapter = new StudentOfferAdapter(offerList);
		recyclerView = findViewById(R.id.recycler_view);
		gProgressBar = findViewById(R.id.google_progress_bar_pay_update);
		tvEmptyOffer = findViewById(R.id.offers_empty);
		RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
		recyclerView.setLayoutManager(mLayoutManager);
		recyclerView.setItemAnimator(new DefaultItemAnimator());
		recyclerView.setAdapter(mAdapter);
		// Cached rows appear before any request, so the screen has content offline; a usable
		// service reply overwrites them later.
		getOffersFromDb();
		if (Utils.isNetworkAvailable(this)) {
			getOfferListFromService();
		}

	}

	private void getOfferListFromService() {
		showProgressDialog();
		StudentServices studentServices = new StudentServices();
		// Passing the activity as the listener routes the reply to showResponse.
		studentServices.getStudentOffers(this, this);
	}

	private void getOffersFromDb() {
		DatabaseHandler dbHandle = new DatabaseHandler(this);
		List<StudentOffers> offerList;
		// This local list shadows the field, which stays the empty list handed to the adapter in
		// onCreate.
		offerList = dbHandle.getOfferAllOffers();
		dbHandle.close();
		StudentOfferAdapter.setData(offerList);
		mAdapter.notifyDataSetChanged();
		// An empty table shows the empty-state text; if a request starts next, showProgressDialog
		// hides it again until the reply.
		if (offerList.size() <= 0) {
			tvEmptyOffer.setVisibility(View.VISIBLE);
		} else {
			tvEmptyOffer.setVisibility(View.GONE);
		}
	}

	private void showProgressDialog() {
		tvEmptyOffer.setVisibility(View.GONE);
		if (gProgressBar != null) {
			gProgressBar.setVisibility(View.VISIBLE);
		}
	}

	private void checkEmptyData() {
		if (mAdapter != null) {
			if (mAdapter.getItemCount() <= 0) {
				tvEmptyOffer.setVisibility(View.VISIBLE);
			} else {
				tvEmptyOffer.setVisibility(View.GONE);
			}
		}
	}

	private void hideProgressDialog() {
		// Runs on every reply, failed ones included, so the empty text matches whatever the
		// adapter holds, for example the cached rows.
		checkEmptyData();
		if (gProgressBar != null) {
			gProgressBar.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = false;
		switch (item.getItemId()) {
			case android.R.id.home:
				onBackPressed();
				ret = true;
				break;

			default:
				ret = super.onOptionsItemSelected(item);
		}
		return ret;
	}

	@Override
	public void showResponse(RestSingleResponseDto response) {
		hideProgressDialog();
		try {
			JSONObject jsonObject = response.getResponseJson();
			int code = response.getCode();
			Log.i(TAG, "Response code for login : " + code);
			// Only HTTP 200 with a body code of "10122" replaces the list; any other reply keeps
			// the cached rows. Every array element needs id, offerPrice and description, or
			// getInt/getString throws and the inner catch drops the whole reply.
			if (code == 200) {
				try {
					if (jsonObject.getString("code").equals("10122")) {
						JSONArray resJsonArray = jsonObject.getJSONArray("response");
						List<StudentOffers> offerList = new ArrayList<>();
						for (int i = 0; i < resJsonArray.length(); i++) {
							StudentOffers offer = new StudentOffers();
							JSONObject offerJson = resJsonArray.getJSONObject(i);
							int offerId = offerJson.getInt("id");
							int offerPrice = offerJson.getInt("offerPrice");
							String description = offerJson.getString("description");
							offer.setId(offerId);
							offer.setOfferPrice(offerPrice);
							offer.setDescription(description);
							offerList.add(offer);
						}
						StudentOfferAdapter.setData(offerList);
						mAdapter.notifyDataSetChanged();
						checkEmptyData();
						StudentServices studentServices = new StudentServices();
						// The same list now on screen is passed to updateOffers along with this
						// activity as context.
						studentServices.updateOffers(this, offerList);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			// Failures while reading the code or JSON from the response object are printed and
			// ignored, leaving the list as it was.
			e.printStackTrace();
		}
	}

}
