package com.rs.waterdrinking.main.drinkTarget;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rs.waterdrinking.R;
import com.rs.waterdrinking.main.support.WDCallback;

import java.util.ArrayList;

public class DrinkTargetAdapter extends ArrayAdapter<DrinkTargetModel> {
    LayoutInflater mInflater;
	WDCallback func;
	ArrayList<DrinkTargetModel> arrayList;

	/**
	 * objects is both passed to super and kept as arrayList, so adds and removes that the fragment
	 * makes on its own list appear here after notifyDataSetChanged.
	 */
	public DrinkTargetAdapter(Activity context, ArrayList<DrinkTargetModel> objects, WDCallback wdCallback) {
		super(context, R.layout.row_drink, objects);
		arrayList = objects;
		//Obtain the LayoutInflater instance:
        mInflater = context.getLayoutInflater();
		func = wdCallback;
    }

	static class ViewHolder {
		protected ImageView thumbImg;
		protected TextView quantity;
		protected TextView time;
		protected ImageView deleteButton;
	}

	/**
	 * Rows are recycled: a new row is inflated only when convertView is null, otherwise its
	 * ViewHolder comes from the tag. The time is cut to its first five characters, e.g. "09:05:30"
	 * becomes "09:05", so it must hold at least five.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		DrinkTargetModel drinkTargetModel = arrayList.get(position);

		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.row_drink, null);
			holder = new ViewHolder();
			// Retrieve the ImageView that displays the glass thumbnail:
            holder.thumbImg =  (ImageView) convertView.findViewById(R.id.thumb);
			// Retrieve the TextView that displays the drink quantity:
            holder.quantity = (TextView) convertView.findViewById(R.id.txtQuantity);
            // Retrieve the TextView that displays the drink time:
            holder.time = (TextView) convertView.findViewById(R.id.txtTime);
			//Delete event
			holder.deleteButton = (ImageView)convertView.findViewById(R.id.delete_button);

			// Save the ViewHolder object as the tag of the convertView:
			convertView.setTag(holder);
		}
		else {
			// Retrieve the ViewHolder object from the tag of the convertView:
			holder = (ViewHolder)convertView.getTag();
		}

		// Set the thumbnail image to display:
        holder.thumbImg.setImageResource(drinkTargetModel.getThumb());
		// Set the quantity as the text to display within the corresponding TextView:
        holder.quantity.setText(drinkTargetModel.getQuantity());
        // Show the time as HH:mm:
        holder.time.setText(drinkTargetModel.getTime().substring(0,5));
		// Report the position to the callback when the delete button is tapped:
		holder.deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener is set again on every bind so a recycled row reports its current
				// position, which the callback uses as an index into the same list.
				func.getPosition(position);
			}
		});

		return convertView;
	}

}
