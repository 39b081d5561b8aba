/*
 * Backs a grid with two parallel arrays: position n shows the label menuList[n] with the drawable
 * menuImages[n]. getView reuses a recycled cell when it is given one.
 */
package com.lanvazo.studentliaison.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvazo.studentliaison.R;

/**
 * The landing grid: one image and its label for each menu item.
 */
public class GridAdapter extends BaseAdapter {

	private final Context mContext;
	private final String[] mMenuList;
	private final int[] mMenuImages;

	/**
	 * Both arrays are read at the same position and getCount follows the labels, so the images
	 * array needs at least as many entries.
	 */
	public GridAdapter(Context context, String[] menuList, int[] menuImages) {
		mContext = context;
		mMenuList = menuList;
		mMenuImages = menuImages;
	}

	@Override
	public int getCount() {
		return mMenuList.length;
	}

	@Override
	public Object getItem(int position) {
		return mMenuList[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View grid = convertView;
		if (grid == null) {
			// attachToRoot is false because the grid adds the returned view itself.
			grid = LayoutInflater.from(mContext).inflate(R.layout.grid_item, parent, false);
		}
		TextView tvMenu = grid.findViewById(R.id.grid_text);
		ImageView ivMenu = grid.findViewById(R.id.grid_image);
		tvMenu.setText(mMenuList[position]);
		ivMenu.setImageResource(mMenuImages[position]);
		return grid;
	}
}
