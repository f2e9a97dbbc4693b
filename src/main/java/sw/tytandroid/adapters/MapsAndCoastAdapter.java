/*
 * Renders the map and coast entries, where isMap() picks both the row layout and the subclass the
 * title is read from: map_type_item for MapListItem and goto_coast_row for CoastListItem.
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

/**
 * List of map regions and coasts; every entry must be a MapOrCoastItem. Maps and coasts use their
 * own row layouts.
 */
public class MapsAndCoastAdapter extends ArrayAdapter<Item> {

	private Context context;
	private ArrayList<Item> items;
	private LayoutInflater vi;

	public MapsAndCoastAdapter(Context context, ArrayList<Item> items) {
		super(context, 0, items);
		this.context = context;
		this.items = items;
		vi = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;

		MapOrCoastItem i = (MapOrCoastItem) items.get(position);
		if (i != null) {
			TextView title;
			// isMap() must agree with the entry's real class: a map entry that is not a
			// MapListItem, or a coast one that is not a CoastListItem, throws ClassCastException.
			// Title views are not null-checked, so each layout must hold its id.
			if (i.isMap()) {
				v = vi.inflate(R.layout.map_type_item, null);
				title = (TextView) v.findViewById(R.id.mapTypeTv);
				title.setText(((MapListItem) i).title);
			} else {
				v = vi.inflate(R.layout.goto_coast_row, null);
				title = (TextView) v.findViewById(R.id.coasTitleTv);
				title.setText(((CoastListItem) i).title);
			}
		}
		return v;
	}

}
