/*
 * Turns each entry of the resort list into a row, choosing the layout from isSection(). Headers
 * get the section layout with only a title. Resorts get the entry layout with a title, a summary
 * and a status icon. A row is inflated on every call, and a null entry hands back convertView
 * exactly as it was passed in.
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
 * Ski resort list mixing EsquiSectionItem headers (letter or zone) and EsquiItem rows; closed
 * resorts show the red icon, open ones the green one.
 */
public class EsquiListAdapter extends ArrayAdapter<Item> {

	private Context context;
	private ArrayList<Item> items;
	private LayoutInflater vi;

	public EsquiListAdapter(Context context, ArrayList<Item> items) {
		super(context, 0, items);
		this.context = context;
		this.items = items;
		vi = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Entries must be EsquiSectionItem when isSection() is true and EsquiItem otherwise; any other
	 * Item type fails the cast with a ClassCastException.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;

		Item i = items.get(position);
		if (i != null) {
			if (i.isSection()) {
				EsquiSectionItem si = (EsquiSectionItem) i;
				v = vi.inflate(R.layout.list_item_section, null);

				// Headers cannot be selected or opened.
				v.setOnClickListener(null);
				v.setOnLongClickListener(null);
				v.setLongClickable(false);

				TextView sectionView = (TextView) v
						.findViewById(R.id.list_item_section_text);
				sectionView.setText(si.getTitle());
			} else {
				EsquiItem ei = (EsquiItem) i;
				v = vi.inflate(R.layout.list_item_entry, null);

				TextView title = (TextView) v
						.findViewById(R.id.list_item_entry_title);
				TextView subtitle = (TextView) v
						.findViewById(R.id.list_item_entry_summary);
				ImageView img = (ImageView) v
						.findViewById(R.id.list_item_entry_drawable);

				// Each view lookup is checked because a layout without that id yields null, and
				// the missing field is then simply skipped.
				if (title != null) {
					title.setText(ei.getTitle());
				}
				if (subtitle != null) {
					subtitle.setText(ei.getSubtitle());
				}
				if (img != null) {
					// An image of 0 marks an open resort.
					if (ei.getImg() != 0)
						img.setImageResource(ei.getImg());
					else
						img.setImageResource(R.drawable.esquiverde);
				}
			}
		}
		return v;
	}

}
