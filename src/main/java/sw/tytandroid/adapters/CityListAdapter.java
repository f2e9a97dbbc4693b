/*
 * Adapter for a city list that mixes StandardListSection headers with CityListItem rows, drawing
 * each kind with its own layout. removeCity and insertFavorite edit the same list the superclass
 * shows, and the section lookups scan that list in order.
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

public class CityListAdapter extends ArrayAdapter<Item> {

	private Context context;
	private ArrayList<Item> items;
	private LayoutInflater vi;

	public CityListAdapter(Context context, ArrayList<Item> items) {
		super(context, 0, items);
		this.context = context;
		this.items = items;
		vi = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	/**
	 * Returns false instead of throwing when position is out of range; otherwise the row is
	 * removed and the view refreshes.
	 */
	public boolean removeCity(int position){
		boolean se_ha_eliminado = false;
		try{
			items.remove(position);
			notifyDataSetChanged();
			se_ha_eliminado = true;
		}catch (IndexOutOfBoundsException iobe) {
			se_ha_eliminado = false;
		}
		
		return se_ha_eliminado;
	}
	
	public void insertFavorite(Item item) {		
		// The index is fixed at 3, so the list needs at least three entries or add throws, and the
		// new item goes before the old fourth entry.
		items.add(3, item);
		notifyDataSetChanged();
	}
	
	public StandardListSection getLastCitiesSection() {
		StandardListSection item;
		int pos = 0;
		for (Item i : items) {
			// Index 0 is skipped, so only a later non-favourite section can be returned; if there
			// is none, the result is null.
			if (i.isSection() && pos != 0) {
				item = (StandardListSection) i;
				if (!item.isFavorite())
					return item;
			}
			pos++;
		}
		return null;
	}

	public StandardListSection getFavotitesSection() {
		StandardListSection item;
		for (Item i : items) {
			if (i.isSection()) {
				item = (StandardListSection) i;
				// The first favourite-flagged section in list order is returned, and null if there
				// is none.
				if (item.isFavorite()) {
					return item;
				}
			}
		}
		return null;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;

		StandardListSection si;
		CityListItem ei;
		Item i = items.get(position);
		if (i != null) {
			if (i.isSection()) {
				si = (StandardListSection) i;
				v = vi.inflate(R.layout.section_header_city, null);

				v.setOnClickListener(null);
				v.setOnLongClickListener(null);
				v.setLongClickable(false);

				TextView sectionView = (TextView) v
						.findViewById(R.id.headerTitleTv);
				// An empty favourite section shows a placeholder text instead of its title; an
				// empty non-favourite section is hidden but keeps its position.
				if (si.isFavorite() && !si.isHasElements())
					sectionView.setText("No tienes ciudades favoritas");
				else if (!si.isFavorite() && !si.isHasElements())
					v.setVisibility(View.GONE);
				else
					sectionView.setText(si.getTitle());

			} else {
				ei = (CityListItem) i;
				// GPS cities get their own layout; FAVORITAS and ULTIMAS share city_item_entry.
				if (ei.type == CityListItem.TipoCiudad.GPS)
					v = vi.inflate(R.layout.city_item_entry_gps, null);
				else
					v = vi.inflate(R.layout.city_item_entry, null);

				TextView title = (TextView) v
						.findViewById(R.id.ciudad_item_title);
				TextView subtitle = (TextView) v
						.findViewById(R.id.ciudad_item_subtitle);
				TextView temp = (TextView) v.findViewById(R.id.ciudad_item_temp);
				ImageView img = (ImageView) v.findViewById(R.id.ciudad_item_img);

				if (title != null) {
					title.setText(ei.title);
				}
				if (subtitle != null) {
					subtitle.setText(ei.subtitle);
				}
				if (temp != null) {
					temp.setText(ei.temp);
				}
				if (img != null) {
					// An img of 0 keeps the layout's default image.
					if(ei.img!=0)
						img.setImageResource(ei.img);
				}

			}

		}
		return v;
	}

}
