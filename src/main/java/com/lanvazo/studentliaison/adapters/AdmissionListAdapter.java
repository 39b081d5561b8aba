package com.lanvazo.studentliaison.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanvazo.studentliaison.R;
import com.lanvazo.studentliaison.StudentLiasion;
import com.lanvazo.studentliaison.model.AdmissionListPojo;

import java.util.ArrayList;

public class AdmissionListAdapter extends
		RecyclerView.Adapter<AdmissionListAdapter.ViewHolder> {

	/**
	 * This is static, so every AdmissionListAdapter shares one list, and the last constructor or
	 * setData call wins. It must be non-null before any item count is asked for.
	 */
	public static ArrayList<AdmissionListPojo> admissionList;


	// Provide a suitable constructor (depends on the kind of dataset)
	public AdmissionListAdapter(ArrayList<AdmissionListPojo> admissionDetailsList) {

		admissionList = admissionDetailsList;
	}

	/**
	 * This does not notify the RecyclerView; the caller must call notifyDataSetChanged afterwards.
	 */
	public void setData(ArrayList<AdmissionListPojo> admissionDetailsList) {
		admissionList = admissionDetailsList;
	}

	// Provide a reference to the views for each data item
	// Complex data items may need more than one view per item, and
	// you provide access to all the views for a data item in a view holder
	public static class ViewHolder extends RecyclerView.ViewHolder {
		public TextView tvApplicantName, tvSchoolName, tvFatherName, tvReferenceId, tvPaymentStatus;

		/**
		 * The row views are looked up once per holder and reused when rows are recycled.
		 */
		public ViewHolder(View v) {
			super(v);
			tvApplicantName = v.findViewById(R.id.tv_applicant_name);
			tvFatherName = v.findViewById(R.id.tv_father_name);
			tvSchoolName = v.findViewById(R.id.tv_school_name);
			tvReferenceId = v.findViewById(R.id.tv_booking_ref_id);
			tvPaymentStatus = v.findViewById(R.id.tv_pymt_status);

		}
	}

	// Create new views (invoked by the layout manager)
	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent,
	                                     int viewType) {
		// create a new view
		View v = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.item_student_list, parent, false);
		ViewHolder vh = new ViewHolder(v);
		return vh;
	}

	// Replace the contents of a view (invoked by the layout manager)
	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		// - get element from your dataset at this position
		// - replace the contents of the view with that element
		holder.tvApplicantName.setText(admissionList.get(position).getStudentName());
		holder.tvFatherName.setText(admissionList.get(position).getFatherName());
		holder.tvSchoolName.setText(admissionList.get(position).getSchoolName());
		holder.tvReferenceId.setText(admissionList.get(position).getBookingRefId());
		String paymentStatus = admissionList.get(position).getPaymentStatus();
		holder.tvPaymentStatus.setText(paymentStatus);
		// The match ignores case, so "PAID" or "paid" also turns green. Any other status gets the
		// primary colour. Both branches set a colour, so a recycled row never keeps the previous
		// row's colour. The status must be non-null.
		if(paymentStatus.equalsIgnoreCase("Paid")){
			holder.tvPaymentStatus.setBackgroundColor(StudentLiasion.getInstance().getResources().getColor(R.color.material_green_500));
		} else {
			holder.tvPaymentStatus.setBackgroundColor(StudentLiasion.getInstance().getResources().getColor(R.color.colorPrimary));
		}


	}

	// Return the size of your dataset (invoked by the layout manager)
	@Override
	public int getItemCount() {
		return admissionList.size();
	}
}
