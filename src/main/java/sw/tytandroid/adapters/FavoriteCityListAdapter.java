/*
 * Fills one favorite_city_cell per forecast hour with the item's hour, temperature, wind and rain
 * texts and its forecast image. Each call inflates a new cell, and a null entry returns
 * convertView unchanged.
 */
package sw.tytandroid.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import sw.tytandroid.R;

/**
 * Hourly forecast rows of a favourite city; every entry must be a FavoriteCityListItem.
 */
public class FavoriteCityListAdapter extends ArrayAdapter<Item> {

	private Context context;
	private ArrayList<Item> items;
	private LayoutInflater vi;

	public FavoriteCityListAdapter(Context context, ArrayList<Item> items) {
		super(context, 0, items);
		this.context = context;
		this.items = items;
		vi = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;

		// A ClassCastException here means an entry of another Item type was put in the list.
		FavoriteCityListItem fi = (FavoriteCityListItem) items.get(position);
		if (fi != null) {
			v = vi.inflate(R.layout.favorite_city_cell, null);

			TextView hour = (TextView) v.findViewById(R.id.hourTv);
			TextView temp = (TextView) v.findViewById(R.id.tempTv);
			TextView wind = (TextView) v.findViewById(R.id.windTv);
			TextView rain = (TextView) v.findViewById(R.id.rainTv);
			ImageView img = (ImageView) v.findViewById(R.id.forecastImage);

			if (hour != null) {
				hour.setText(fi.hour);
			}
			if (temp != null) {
				temp.setText(fi.temp);
			}
			if (wind != null) {
				wind.setText(fi.wind);
			}
			if (rain != null) {
				rain.setText(fi.rain);
			}
			if (img != null) {
				// An image id of 0 means no drawable was chosen, so the layout's own image stays;
				// any other value must be a drawable resource id.
				if (fi.img != 0)
					img.setImageResource(fi.img);
			}
		}
		return v;
	}

}
