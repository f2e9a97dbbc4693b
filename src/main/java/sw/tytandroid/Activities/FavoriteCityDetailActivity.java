/*
 * Shows two lists, bound to R.id.listadetalleshoy and R.id.listadetallesmanana. In onCreate each
 * list is filled with six identical FavoriteCityListItem rows (time "23:00", empty strings and 0)
 * and gets a FavoriteCityListAdapter of its own.
 */
package sw.tytandroid.Activities;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;

import java.util.ArrayList;

import sw.tytandroid.R;
import sw.tytandroid.adapters.FavoriteCityListAdapter;
import sw.tytandroid.adapters.FavoriteCityListItem;
import sw.tytandroid.adapters.Item;

/**Activity to show the detail of a location.
 * 
 *
 */
public class FavoriteCityDetailActivity extends Activity {
	
	private ListView todayList;
	private ListView tomorrowList;
	
	/**
	 * Both lists start empty when the activity is built, and popoulateLists only appends to them,
	 * so calling it a second time would double the rows shown.
	 */
	ArrayList<Item> todayItems = new ArrayList<Item>();
	ArrayList<Item> tomorrowItems = new ArrayList<Item>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.favorite_city_detail_activity);
		// This must run after setContentView, because the ListViews it looks up exist only once
		// the layout is inflated.
		popoulateLists();
	}


	private void popoulateLists() {
		todayList = (ListView) findViewById(R.id.listadetalleshoy);
		tomorrowList = (ListView) findViewById(R.id.listadetallesmanana);
		//populating today list with some test data
		todayItems.add(new FavoriteCityListItem("23:00", "", "", "", 0));
		todayItems.add(new FavoriteCityListItem("23:00", "", "", "", 0));
		todayItems.add(new FavoriteCityListItem("23:00", "", "", "", 0));
		todayItems.add(new FavoriteCityListItem("23:00", "", "", "", 0));
		todayItems.add(new FavoriteCityListItem("23:00", "", "", "", 0));
		todayItems.add(new FavoriteCityListItem("23:00", "", "", "", 0));
		
		//populating tomorrow list with some test data
		tomorrowItems.add(new FavoriteCityListItem("23:00", "", "", "",0));
		tomorrowItems.add(new FavoriteCityListItem("23:00", "", "", "",0));
		tomorrowItems.add(new FavoriteCityListItem("23:00", "", "", "",0));
		tomorrowItems.add(new FavoriteCityListItem("23:00", "", "", "",0));
		tomorrowItems.add(new FavoriteCityListItem("23:00", "", "", "",0));
		tomorrowItems.add(new FavoriteCityListItem("23:00", "", "", "",0));
		
		//Setting adapters to each list
		FavoriteCityListAdapter adapterHoy = new FavoriteCityListAdapter(this, todayItems);
		// Each ListView gets a separate adapter over a separate ArrayList, so the two lists never
		// share rows.
		FavoriteCityListAdapter adapterManana = new FavoriteCityListAdapter(this, tomorrowItems);
		todayList.setAdapter(adapterHoy);
		tomorrowList.setAdapter(adapterManana);
	}

}
