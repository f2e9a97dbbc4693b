/*
 * Adapter that shows each BeachListItem of the given list as one beach_list_entry row, with its
 * title and its subtitle followed by " playas". The superclass holds the same list, so a change
 * made through either one shows in both.
 */
package sw.tytandroid.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import sw.tytandroid.R;

public class BeachsListAdapter extends ArrayAdapter<BeachListItem> {

	private Context context;
	private ArrayList<BeachListItem> items;
	private LayoutInflater vi;

	public BeachsListAdapter(Context context, ArrayList<BeachListItem> items) {
		super(context, 0, items);
		this.context = context;
		this.items = items;
		vi = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;

		Item i = items.get(position);
		if (i != null) {
			
			BeachListItem bli = (BeachListItem) i;
			// A new row is inflated on every call and convertView is never reused, so every scroll
			// creates fresh views.
			v = vi.inflate(R.layout.beach_list_entry, null);

			TextView provinceName = (TextView) v
					.findViewById(R.id.provinceNameTv);
			TextView numBeachs = (TextView) v.findViewById(R.id.numBeachsTv);
			
			if (provinceName != null) {
				provinceName.setText(bli.title);
			}
			if (numBeachs != null) {
				// A subtitle of "12" shows as "12 playas".
				numBeachs.setText(bli.subtitle+" playas");
			}
		}
		return v;
	}

}
