/*
 * Adapter that shows each WarningListItem of the given list as a warning_list_item row with the
 * city name and its warning count. The superclass holds the same list, and a fresh row is inflated
 * for every position.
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

public class WarningListAdapter extends ArrayAdapter<Item> {

	private Context context;
	private ArrayList<Item> items;
	private LayoutInflater vi;

	public WarningListAdapter(Context context, ArrayList<Item> items) {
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
		// Entries must be WarningListItem; any other Item type makes the cast throw.
		WarningListItem ei = (WarningListItem) i;
		v = vi.inflate(R.layout.warning_list_item, null);

		TextView title = (TextView) v.findViewById(R.id.cityNametv);
		TextView numWarnings = (TextView) v.findViewById(R.id.numWarningsTv);

		if (title != null) {
			title.setText(ei.getCityName());
		}
		if (numWarnings != null) {
			// Appending "" turns the count into a String before setText, so a count of 3 shows as
			// "3".
			numWarnings.setText(ei.getNumWarnings() + "");
		}
		return v;
	}
}
