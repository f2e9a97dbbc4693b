/*
 * Builds one city_item_entry row per search result, reading the unit setting from
 * ConfigurationHelper for every row and looking the forecast code up in IconsMap. A new row is
 * inflated on each call, and a null entry returns convertView unchanged.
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
import sw.tytandroid.configuration.ConfigurationHelper;
import sw.tytandroid.icons.IconsMap;
import sw.tytandroid.shared.UnitConverterUtils;

/**
 * City search results; each row shows the city, its province or country, its temperature in the
 * unit of the settings and its forecast icon.
 */
public class ResultSearchAdapter extends ArrayAdapter<Item> {

	private Context context;
	private ArrayList<Item> items;
	private LayoutInflater vi;

	public ResultSearchAdapter(Context context, ArrayList<Item> items) {
		super(context, 0, items);
		this.context = context;
		this.items = items;
		vi = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;

		ResultSearchItem ri = (ResultSearchItem) items.get(position);
		if (ri != null) {
			v = vi.inflate(R.layout.city_item_entry, null);

			TextView title = (TextView) v.findViewById(R.id.ciudad_item_title);
			TextView subtitle = (TextView) v
					.findViewById(R.id.ciudad_item_subtitle);
			TextView temp = (TextView) v.findViewById(R.id.ciudad_item_temp);
			ImageView img = (ImageView) v.findViewById(R.id.ciudad_item_img);

			if (title != null) {
				title.setText(ri.title);
			}
			if (subtitle != null) {
				subtitle.setText(ri.provinceOrCountryName);
			}
			if (temp != null) {
				// retrieveTempConf is true for Celsius, which shows the raw value followed by "º".
				// Otherwise the converted value is cast to int, which drops the fraction, so a
				// conversion of 69.8 shows as "69ºF".
				if (ConfigurationHelper.retrieveTempConf(context))
					temp.setText(ri.temp + "º");
				else
					temp.setText((int) UnitConverterUtils.degreesToFarenheit(ri.temp) + "ºF");
			}
			if (img != null) {
				// An unknown icon code leaves the layout's default.
				Integer icon = IconsMap.icons.get(ri.forecastIcon);
				// The icon stays boxed until this check, since passing a null Integer to
				// setImageResource(int) would throw NullPointerException on unboxing.
				if (icon != null)
					img.setImageResource(icon);
			}
		}
		return v;
	}

}
