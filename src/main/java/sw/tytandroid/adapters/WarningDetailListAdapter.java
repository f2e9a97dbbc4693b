/*
 * Adapter that draws each WarningDetailListItem of the given list as a warning_list_entry row
 * showing risk level, source, phenomenon, start time and place. It also picks an icon from the
 * item's numeric level. The superclass holds the same list.
 */
package sw.tytandroid.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import sw.tytandroid.R;

public class WarningDetailListAdapter extends ArrayAdapter<Item> {

	private Context context;
	private ArrayList<Item> items;
	private LayoutInflater vi;

	public WarningDetailListAdapter(Context context, ArrayList<Item> items) {
		super(context, 0, items);
		this.context = context;
		this.items = items;
		vi = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;

		// Resources are fetched up front because the icon switch below loads its drawables from
		// them.
		Resources res = context.getResources();
		// Every entry must be a WarningDetailListItem; any other Item makes the cast throw.
		Item i = items.get(position);
		WarningDetailListItem ei = (WarningDetailListItem) i;
		// A fresh row is inflated on each call, and convertView is not reused.
		v = vi.inflate(R.layout.warning_list_entry, null);

		TextView riskLevel = (TextView) v.findViewById(R.id.riskLevelTv);
		TextView source = (TextView) v.findViewById(R.id.sourceTv);
		TextView phenomenom = (TextView) v.findViewById(R.id.phenomenomTv);
		TextView startTime = (TextView) v.findViewById(R.id.startTimeTv);
		TextView where = (TextView) v.findViewById(R.id.whereTv);
		ImageView img = (ImageView) v.findViewById(R.id.warningImage);

		if (riskLevel != null) {
			riskLevel.setText(ei.getRiskLevel());
		}
		if (source != null) {
			source.setText(ei.getSource());
		}
		if (phenomenom != null) {
			phenomenom.setText(ei.getPhenomenom());
		}
		if (startTime != null) {
			startTime.setText(ei.getHour());
		}
		if (where != null) {
			where.setText(ei.getPlace());
		}
		if (img != null) {
			Drawable drawable = null;
			// Levels 0 to 2 map to the lowest, low and middle icons, while 3 and 4 both use
			// high_warning. Any other value leaves drawable null, which clears the image.
			switch (ei.getImg()) {
			case 0:
				drawable = res.getDrawable(R.drawable.lowest_warning);
				break;
			case 1:
				drawable = res.getDrawable(R.drawable.low_warning);
				break;
			case 2:
				drawable = res.getDrawable(R.drawable.middle_warning);
				break;
			case 3:
				drawable = res.getDrawable(R.drawable.high_warning);
				break;
			case 4:
				drawable = res.getDrawable(R.drawable.high_warning);
				break;
			default:
				break;
			}
			img.setImageDrawable(drawable);
		}
		return v;
	}
}
