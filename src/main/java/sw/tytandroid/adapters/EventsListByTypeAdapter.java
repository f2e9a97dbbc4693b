/*
 * Builds one row per event from the event_by_type_element layout, filling the title, type and date
 * views straight from the item's fields; a new row is inflated on every call.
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
 * Events list; each row shows the event's title, its type and its date and place.
 */
public class EventsListByTypeAdapter extends ArrayAdapter<Item> {

	private Context context;
	private ArrayList<Item> items;
	private LayoutInflater vi;

	public EventsListByTypeAdapter(Context context, ArrayList<Item> items) {
		super(context, 0, items);
		this.context = context;
		this.items = items;
		vi = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;

		// Every entry must be an EventByTypeListItem or the cast throws; a null entry returns
		// convertView unchanged.
		EventByTypeListItem ei = (EventByTypeListItem) items.get(position);
		if (ei != null) {
			v = vi.inflate(R.layout.event_by_type_element, null);

			TextView title = (TextView) v.findViewById(R.id.eventTitle);
			TextView type = (TextView) v.findViewById(R.id.eventType);
			TextView subtitle = (TextView) v.findViewById(R.id.eventDate);

			// Views missing from the layout come back null and are left out rather than filled.
			if (title != null) {
				title.setText(ei.title);
			}
			if (type != null) {
				type.setText(ei.typeEvent);
			}
			if (subtitle != null) {
				subtitle.setText(ei.subtitle);
			}
		}
		return v;
	}

}
