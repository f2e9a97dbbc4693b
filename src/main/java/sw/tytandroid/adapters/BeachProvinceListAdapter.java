package sw.tytandroid.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import sw.tytandroid.R;

/**
 * Adapter for the province list that shows only a title and an optional count, with a text filter
 * over titles.
 */
public class BeachProvinceListAdapter extends ArrayAdapter<Item> {

	private Context context;
	public ArrayList<Item> filtered;
	private ArrayList<Item> items;
	private LayoutInflater vi;
	private Filter filter;

	/**
	 * The given list backs the superclass and filtered, so adding to or clearing the adapter changes
	 * both; items keeps a copy of every row for the filter.
	 */
	public BeachProvinceListAdapter(Context context, ArrayList<Item> items) {
		super(context, 0, items);
		this.context = context;
		this.filtered = items;
		this.items = new ArrayList<Item>(items);
		this.filter = new BeachFilter();
		vi = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;

		// Rows are read from the shown list by position; every non-null entry must be a
		// BeachListItem or the cast throws.
		Item i = getItem(position);
		if (i != null) {
			BeachListItem bli = (BeachListItem) i;
			// A fresh row is inflated on every call, so the recycled convertView is never reused.
			v = vi.inflate(R.layout.beach_list_entry, null);

			TextView provinceName = (TextView) v
					.findViewById(R.id.provinceNameTv);
			TextView numBeachs = (TextView) v.findViewById(R.id.numBeachsTv);
			ImageView image = (ImageView) v.findViewById(R.id.imageView1);

			if (provinceName != null) {
				provinceName.setText(bli.title);
			}
			if (numBeachs != null) {
				// An empty subtitle hides the count view entirely instead of showing blank text; a
				// null subtitle would throw here.
				if (bli.subtitle.compareTo("") == 0)
					numBeachs.setVisibility(View.GONE);
				else
					numBeachs.setText(bli.subtitle);
			}
			if (image != null) {
				// The province list never shows the image, so the view is always hidden.
				image.setVisibility(View.GONE);
			}
		}
		return v;
	}

	@Override
	public Filter getFilter() {
		// The filter is created in the constructor; this only covers the case where it has been
		// cleared.
		if (filter == null) {
			filter = new BeachFilter();
		}
		return (filter);
	}

	private class BeachFilter extends Filter {

		/**
		 * Metodo que se llama automaticamente cuando se realiza un filtro sobre
		 * el adapter
		 */
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {

			// Convertimos la cadena a buscar en minusculas
			constraint = constraint.toString().toLowerCase();

			// Declaramos un nuevo objeto Results
			FilterResults result = new FilterResults();

			/*
			 * Si el CharSequence recivido no es nulo y es mayor que 0 se
			 * selecciona uno a uno cada uno de los objetos de tipo
			 * BeachListItem que hemos guardado en la ArrayList y se comprueba
			 * si el nombre de la provincia contiene la cadena a comprobar, de
			 * ser asi se añade a la lista "filt"
			 */
			if (constraint != null && constraint.toString().length() > 0) {

				// Creamos una nueva ArrayList
				ArrayList<Item> filt = new ArrayList<Item>();
				// Filtering works on a snapshot copy so the loop does not see the adapter list
				// change while it runs.
				ArrayList<Item> lItems = new ArrayList<Item>();

				/*
				 * Obtenemos la lista original de elementos y lo guardamos en la
				 * nueva lista lItem
				 */
				synchronized (this) {
					lItems.addAll(items);
				}

				// Tamaño de la ArrayList
				int l = lItems.size();

				/*
				 * Recorremos la lista comprobando su provincia Si esta
				 * contiene la cadena de comparacion la añadimos en la lista
				 * filt
				 */
				for (int i = 0; i < l; i++) {
					// Every entry must be a BeachListItem; a section or other Item in the list
					// would throw here.
					BeachListItem m = (BeachListItem) lItems.get(i);

					// This is a case-insensitive substring match on the title, for example "cad"
					// matches "Cádiz" but "adiz" does not match an accented "ádiz".
					if (m.title.toLowerCase().contains(constraint))
						filt.add(m);
				}

				// Numero de elementos filtrados
				result.count = filt.size();
				// The filtered list is a new ArrayList, never the original items list.
				result.values = filt;
			} else {
				/*
				 * Si el CharSequence recivido es nulo o esta vacio
				 * selleccionaremos la lista original y lo introducimos en los
				 * resultados
				 */
				synchronized (this) {
					// An empty constraint returns the original list itself rather than a copy.
					result.values = items;
					result.count = items.size();
				}
			}

			return result;
		}

		/********************************************************
		 * Metodo que se llama automaticamente cada vez que se publican los
		 * resultados. De esta forma guardamos los elementos filtrados en la
		 * lista filtered y se lo seteamos al adapter. De esta forma se muestran
		 * los items filtrados
		 ********************************************************/

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint,
				FilterResults results) {

			/*
			 * Seteamos el resultado de la busqueda como la lista filtrada
			 */
			filtered = ((ArrayList<Item>) results.values);
			// The adapter list is emptied and refilled from the results, which replaces the shown
			// rows with the matches.
			notifyDataSetChanged();
			clear();

			int l = filtered.size();
			for (int i = 0; i < l; i++)
				add(filtered.get(i));
			// Invalidating after the refill makes the list view rebuild every row.
			notifyDataSetInvalidated();
		}

	}

}
