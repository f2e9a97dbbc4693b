/*
 * Robolectric tests for the places tab, where row 1 shows the city at the device position,
 * favourites start at row 3, and recent cities follow. Helpers seed and read the cities database
 * directly through CitiesDataSource and build row views straight from the adapter. One helper
 * waits for the list's temperatures to load, and another picks context menu entries through the
 * shown AlertDialog. The tests check both the list rows and the stored code lists after moving,
 * adding, removing or searching for cities. They also cover a failing service and no connection.
 * ForecastTest reuses store, stored, text and loadedList.
 */
package sw.tytandroid.places;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import sw.tytandroid.Activities.CityGPSDetailActivity;
import sw.tytandroid.Activities.MainTabActivity;
import sw.tytandroid.Activities.SelectCityActivity;
import sw.tytandroid.R;
import sw.tytandroid.bbdd.CitiesDataSource;
import sw.tytandroid.bbdd.CitySQLModel;
import sw.tytandroid.host.AppTestRunner;
import sw.tytandroid.host.Ui;

/** The places tab: the position's city, favourite and recent cities, the search and the context menu. */
@RunWith(AppTestRunner.class)
public class PlacesTest {

	/** Stores cities ("name|code|province|provinceCode") as favourites, or as recent cities. */
	static void store(boolean favourites, String... cities) {
		// Each call opens and closes its own data source, so it can run before any screen exists.
		CitiesDataSource db = new CitiesDataSource(RuntimeEnvironment.getApplication());
		db.open();
		for (String c : cities) {
			// The pipe is escaped because split takes a regex. Each entry needs four fields, or
			// the f[3] access throws ArrayIndexOutOfBoundsException.
			String[] f = c.split("\\|");
			if (favourites)
				db.insertFavoriteCity(f[0], f[1], f[2], f[3]);
			else
				db.insertLastCity(f[0], f[1], f[2], f[3]);
		}
		db.close();
	}

	/** The codes of the favourite, or recent, cities in the database. */
	static List<String> stored(boolean favourites) {
		CitiesDataSource db = new CitiesDataSource(RuntimeEnvironment.getApplication());
		db.open();
		List<String> codes = new ArrayList<String>();
		// Codes keep the order the data source returns them in, and tests compare that order
		// exactly, for example 46250 before 28079.
		for (CitySQLModel c : favourites ? db.getAllFavoritesCities() : db.getAllLastCities())
			codes.add(c.getCityCode());
		db.close();
		// An empty table yields an empty list, not null.
		return codes;
	}

	static String text(ListView list, int pos, int id) {
		// Passing null as the convertView builds a new row, so reading a row does not depend on it
		// being on screen.
		return ((TextView) list.getAdapter().getView(pos, null, list).findViewById(id)).getText().toString();
	}

	/** Waits until the places list shows the temperatures of its favourite and recent rows. */
	static ListView loadedList(MainTabActivity tabs, int firstCityRow) {
		ListView list = Ui.currentScreen(tabs).findViewById(R.id.citiesListLv);
		// The "--º" placeholder shows until a temperature arrives, so its disappearance from
		// firstCityRow marks the list as loaded.
		Ui.waitFor(() -> list.getVisibility() == View.VISIBLE && !"--º".equals(text(list, firstCityRow, R.id.ciudad_item_temp)));
		return list;
	}

	/** Long-presses the row and picks the menu entry, as the user does with the context menu. */
	static void contextMenu(ListView list, int pos, String entry) {
		list.setSelection(pos);
		// getChildAt counts from the first visible row, so the row must be on screen. For example,
		// if the first visible position is 2, row 5 is child 3.
		Ui.waitFor(() -> pos >= list.getFirstVisiblePosition() && pos <= list.getLastVisiblePosition());
		assertTrue(list.showContextMenuForChild(list.getChildAt(pos - list.getFirstVisiblePosition())));
		// The context menu appears as an AlertDialog, and its entries are matched by their label
		// text.
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		ListView entries = menu.getListView();
		for (int i = 0; i < entries.getAdapter().getCount(); i++) {
			if (entry.equals(entries.getAdapter().getItem(i).toString())) {
				entries.performItemClick(entries.getAdapter().getView(i, null, entries), i, i);
				Ui.waitFor(() -> true);
				return;
			}
		}
		// This is reached only if no entry has that label.
		throw new AssertionError("no menu entry " + entry);
	}

	@Test
	public void contextMenuMovesAndRemovesCities() {
		store(true, "Valencia|46250|Valencia|46");
		// The recent cities are Málaga and then Madrid. Madrid, inserted last, is listed first
		// among the recents at row 5.
		store(false, "Málaga|29067|Málaga|29", "Madrid|28079|Madrid|28");
		MainTabActivity tabs = Ui.openTab(0);
		ListView list = loadedList(tabs, 3);
		assertEquals("Madrid", text(list, 5, R.id.ciudad_item_title));
		ForecastTest.openForecast(tabs, 3).getParent().onBackPressed(); // the list is asked again
		loadedList(tabs, 3);

		contextMenu(list, 5, "Mover a favoritos");
		// The moved city shows at row 3 even though the database returns it after Valencia. The
		// list then has seven rows, and Málaga has moved down to row 6.
		assertEquals("Madrid", text(list, 3, R.id.ciudad_item_title));
		assertEquals("Málaga", text(list, 6, R.id.ciudad_item_title));
		assertEquals(7, list.getAdapter().getCount());
		assertEquals(Arrays.asList("46250", "28079"), stored(true));
		assertEquals(Arrays.asList("29067"), stored(false));

		// Row 4 is now Valencia, the second favourite. After it is removed, row 5 is Málaga, the
		// remaining recent city.
		contextMenu(list, 4, "Eliminar de favoritos");
		contextMenu(list, 5, "Eliminar");
		// Two fewer rows leave five, with Madrid as the only city.
		assertEquals(5, list.getAdapter().getCount());
		assertEquals(Arrays.asList("28079"), stored(true));
		assertTrue(stored(false).isEmpty());
		assertEquals("Madrid", ForecastTest.text(ForecastTest.openForecast(tabs, 3), R.id.citySubtitleTv));
	}

	@Test
	public void listsPositionFavouriteAndRecentCities() {
		store(true, "Valencia|46250|Valencia|46");
		store(false, "Málaga|29067|Málaga|29");
		MainTabActivity tabs = Ui.openTab(0);
		assertTrue(Ui.currentScreen(tabs) instanceof SelectCityActivity);
		LocationManager lm = (LocationManager) Ui.currentScreen(tabs).getSystemService(Context.LOCATION_SERVICE);
		// With the network provider on and a simulated fix, the position row resolves its city.
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLatitude(40.45);
		here.setLongitude(-3.40);
		shadowOf(lm).simulateLocation(here);
		ListView list = loadedList(tabs, 3);
		// The position row's title is "-" until its city has been looked up.
		Ui.waitFor(() -> !"-".equals(text(list, 1, R.id.ciudad_item_title)));
		// Each entry gives a row position, then the expected title, then the expected subtitle.
		String[][] rows = { { "1", "Alcalá de Henares", "Madrid" }, { "3", "Valencia", "Valencia" }, { "5", "Málaga", "Málaga" } };
		for (String[] r : rows) {
			int pos = Integer.parseInt(r[0]);
			System.out.println("Places row " + pos + ": " + text(list, pos, R.id.ciudad_item_title) + ", "
					+ text(list, pos, R.id.ciudad_item_subtitle) + " " + text(list, pos, R.id.ciudad_item_temp));
			assertEquals(r[1], text(list, pos, R.id.ciudad_item_title));
			assertEquals(r[2], text(list, pos, R.id.ciudad_item_subtitle));
			assertTrue(text(list, pos, R.id.ciudad_item_temp).matches("-?\\d+º"));
			ImageView icon = list.getAdapter().getView(pos, null, list).findViewById(R.id.ciudad_item_img);
			assertNotNull(icon.getDrawable());
		}

		// Adding the position city as a favourite places it at row 3 and appends code 28005 after
		// Valencia.
		contextMenu(list, 1, "Añadir a favoritos");
		assertEquals("Alcalá de Henares", text(list, 3, R.id.ciudad_item_title));
		assertEquals(Arrays.asList("46250", "28005"), stored(true));
	}

	@Test
	public void searchListsMatchesOpensForecastAndCancels() {
		MainTabActivity tabs = Ui.openTab(0);
		Activity places = Ui.currentScreen(tabs);
		EditText search = places.findViewById(R.id.searchCityEt);
		ListView results = places.findViewById(R.id.resultsList);
		View cancel = places.findViewById(R.id.cancelButton);
		// A query with no matches still shows the results list, backed by an empty adapter.
		search.setText("zzz");
		Ui.waitFor(() -> results.getAdapter() != null);
		assertEquals(0, results.getAdapter().getCount());
		assertEquals(View.VISIBLE, results.getVisibility());
		// Cancel clears the query, hides both the results and itself, and brings back the places
		// list.
		cancel.performClick();
		assertEquals("", search.getText().toString());
		assertEquals(View.GONE, results.getVisibility());
		assertEquals(View.GONE, cancel.getVisibility());
		assertEquals(View.VISIBLE, places.findViewById(R.id.citiesListLv).getVisibility());

		// The lowercase query matches "Alcalá de Henares", so matching ignores case here.
		search.setText("alcal");
		Ui.waitFor(() -> results.getAdapter().getCount() > 0);
		assertEquals(1, results.getAdapter().getCount());
		assertEquals("Alcalá de Henares", text(results, 0, R.id.ciudad_item_title));
		assertEquals("Madrid", text(results, 0, R.id.ciudad_item_subtitle));
		assertTrue(text(results, 0, R.id.ciudad_item_temp).matches("-?\\d+º"));
		results.performItemClick(results.getAdapter().getView(0, null, results), 0, 0);
		Activity forecast = Ui.currentScreen(tabs);
		assertTrue(forecast instanceof CityGPSDetailActivity);
		TextView title = forecast.findViewById(R.id.cityTitleTv);
		Ui.waitFor(() -> title.getText().length() > 0);
		assertEquals("Alcalá de Henares", title.getText().toString());
		// Opening a search result records it as a recent city.
		assertEquals(Arrays.asList("28005"), stored(false));

		// The forecast's big star makes the recent city a favourite: it leaves the recent cities.
		forecast.findViewById(R.id.big_add_favorites).performClick();
		assertEquals(Arrays.asList("28005"), stored(true));
		assertTrue(stored(false).isEmpty());
		tabs.getLocalActivityManager().getCurrentActivity().onBackPressed();
		ListView list = loadedList(tabs, 3);
		assertEquals("Alcalá de Henares", text(list, 3, R.id.ciudad_item_title));
		assertEquals(5, list.getAdapter().getCount()); // no row under "Últimas ciudades"
	}

	@Test
	public void citiesStayListedWhenTheServiceDoesNotAnswer() {
		store(true, "Valencia|46250|Valencia|46");
		String port = System.getProperty("http.proxyPort");
		// The finally block restores the saved port so later tests reach the service again.
		System.setProperty("http.proxyPort", "1"); // nothing listens there: the requests fail
		try {
			MainTabActivity tabs = Ui.openTab(0);
			// The latest dialog is the loading dialog, and the list is checked only after it is
			// hidden.
			Dialog loading = ShadowDialog.getLatestDialog();
			Ui.waitFor(() -> !loading.isShowing());
			ListView list = Ui.currentScreen(tabs).findViewById(R.id.citiesListLv);
			assertEquals(View.VISIBLE, list.getVisibility());
			// The favourite row is still listed from the database even though its forecast request
			// failed.
			assertEquals("Valencia", text(list, 3, R.id.ciudad_item_title));
		} finally {
			System.setProperty("http.proxyPort", port);
		}
	}

	@Test
	public void noConnectionShowsItsMessage() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// The shadow ConnectivityManager is made to report a disconnected Wi-Fi network as the
		// active one.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		Activity places = Ui.currentScreen(Ui.openTab(0));
		// Without a connection, the message is shown and the cities list is hidden.
		assertEquals(View.VISIBLE, places.findViewById(R.id.msg).getVisibility());
		assertEquals(View.GONE, places.findViewById(R.id.citiesListLv).getVisibility());
	}
}
