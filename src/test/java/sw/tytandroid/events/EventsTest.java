/*
 * Walks the events screens inside the tabbed activity with Robolectric. openEvents reaches the
 * list and waits for its rows, click and text tap and read rows, and waitDetail waits for a detail
 * screen to fill. Expected titles, hours and ids are the values the service's events carry.
 */
package sw.tytandroid.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

import sw.tytandroid.Activities.CityGPSDetailActivity;
import sw.tytandroid.Activities.EventsDetailActivity;
import sw.tytandroid.Activities.EventsListByTypeActvity;
import sw.tytandroid.Activities.MainTabActivity;
import sw.tytandroid.R;
import sw.tytandroid.bbdd.CitiesDataSource;
import sw.tytandroid.configuration.ConfigurationHelper;
import sw.tytandroid.host.AppTestRunner;
import sw.tytandroid.host.Ui;

/**
 * Events (leisure tab): the list the service gives (its six events, soonest first), its filters,
 * and the detail of the event a row shows.
 */
@RunWith(AppTestRunner.class)
public class EventsTest {

	/** Leisure tab -> events; waits for the service's six events. */
	private static MainTabActivity openEvents() {
		// Tab index 2 is the leisure tab; eventsLayout on its screen opens the event list in the
		// same tab.
		MainTabActivity tabs = Ui.openTab(2);
		Ui.currentScreen(tabs).findViewById(R.id.eventsLayout).performClick();
		Activity list = Ui.currentScreen(tabs);
		assertTrue(list instanceof EventsListByTypeActvity);
		ListView rows = list.findViewById(R.id.eventslist);
		// Rows arrive from a background load, so the adapter is polled until it exists and holds
		// all six.
		Ui.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 6);
		return tabs;
	}

	private static void click(ListView rows, int pos) {
		// Builds the row's view and passes the position as both position and id, which fires the
		// list's item click listener as a real tap would.
		rows.performItemClick(rows.getAdapter().getView(pos, null, rows), pos, pos);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static EventsDetailActivity waitDetail(MainTabActivity tabs) {
		EventsDetailActivity detail = (EventsDetailActivity) Ui.currentScreen(tabs);
		// The title fills only after the detail loads, so a non-empty title marks the screen as
		// ready.
		Ui.waitFor(() -> text(detail, R.id.mainTitle).length() > 0);
		return detail;
	}

	@Test
	public void listThenDetailThenCity() {
		MainTabActivity tabs = openEvents();
		ListView rows = Ui.currentScreen(tabs).findViewById(R.id.eventslist);
		View first = rows.getAdapter().getView(0, null, rows);
		assertEquals("Carnaval de Las Palmas", ((TextView) first.findViewById(R.id.eventTitle)).getText().toString());
		assertEquals("Fiesta", ((TextView) first.findViewById(R.id.eventType)).getText().toString());

		// The soonest event: tomorrow at 20:00 in Las Palmas de Gran Canaria, no web page.
		click(rows, 0);
		EventsDetailActivity detail = waitDetail(tabs);
		// Computed from the clock with a Spanish month name, so the assertion holds on any run day
		// as long as the event is dated tomorrow.
		String tomorrow = LocalDate.now().plusDays(1)
				.format(DateTimeFormatter.ofPattern("d 'de' MMMM 'de' yyyy", new Locale("es")));
		assertEquals("Carnaval de Las Palmas", text(detail, R.id.eventTitle));
		assertEquals(tomorrow, text(detail, R.id.eventDate));
		assertEquals(tomorrow, text(detail, R.id.eventDateMain));
		// The local hour.
		assertEquals("20:00", text(detail, R.id.eventHour));
		assertEquals("Las Palmas de Gran Canaria", text(detail, R.id.eventCity));
		assertEquals("Fiesta", text(detail, R.id.eventType));
		assertEquals(View.GONE, detail.findViewById(R.id.webLayout).getVisibility());
		// Within two days the service gives the day's 24 hours.
		assertEquals(24, ((LinearLayout) detail.findViewById(R.id.forecast)).getChildCount());

		detail.findViewById(R.id.gotoCityLayout).performClick();
		Activity city = Ui.currentScreen(tabs);
		assertTrue(city instanceof CityGPSDetailActivity);
		// 0 is only the fallback if the cityId extra were missing; the expected extras are the
		// event's city id and its name with the province.
		assertEquals(35016, city.getIntent().getIntExtra("cityId", 0));
		assertEquals("Las Palmas de Gran Canaria, Las Palmas", city.getIntent().getStringExtra("cityName"));
	}

	@Test
	public void filtersAndTheTappedRow() {
		// Seeding location province 07 and a Valencia favourite in province 46 before the list
		// opens is what makes filter 1 yield only Regata de Palma and filter 2 only Media Maratón
		// de Valencia.
		ConfigurationHelper.saveMyLocationProvinceID(RuntimeEnvironment.getApplication(), "07");
		CitiesDataSource db = new CitiesDataSource(RuntimeEnvironment.getApplication());
		db.open();
		db.insertFavoriteCity("Valencia", "46250", "Valencia", "46");
		db.close();
		MainTabActivity tabs = openEvents();
		Activity list = Ui.currentScreen(tabs);
		ListView rows = list.findViewById(R.id.eventslist);
		LinearLayout bar = list.findViewById(R.id.top_bar);
		// Taken as the top bar's last child, so adding a view after the spinner in that bar would
		// break this lookup.
		Spinner filter = (Spinner) bar.getChildAt(bar.getChildCount() - 1);
		// Todos, Posición Actual, Favoritos, then the types in the list's order.
		assertEquals(6, filter.getCount());
		assertEquals("Música", filter.getItemAtPosition(4).toString());

		// Each case holds the spinner position, then the titles expected in order. The row count
		// waited for is the array length minus one; for example, the case starting with "3"
		// expects 2 rows.
		String[][] cases = { { "1", "Regata de Palma" }, { "2", "Media Maratón de Valencia" },
				{ "3", "Carnaval de Las Palmas", "Feria de Málaga" },
				{ "4", "Festival de Jazz de Madrid", "Concierto en la Alhambra" } };
		for (String[] c : cases) {
			filter.setSelection(Integer.parseInt(c[0]));
			Ui.waitFor(() -> rows.getAdapter().getCount() == c.length - 1);
			for (int i = 1; i < c.length; i++)
				assertEquals(c[i], ((TextView) rows.getAdapter().getView(i - 1, null, rows)
						.findViewById(R.id.eventTitle)).getText().toString());
		}
		filter.setSelection(0);
		Ui.waitFor(() -> rows.getAdapter().getCount() == 6);

		// A tap on a filtered row opens that row's event, not the unfiltered list's.
		filter.setSelection(4);
		Ui.waitFor(() -> rows.getAdapter().getCount() == 2);
		click(rows, 1);
		EventsDetailActivity detail = waitDetail(tabs);
		assertEquals("Concierto en la Alhambra", text(detail, R.id.eventTitle));
		// 22:00 and the visible web row differ from the first event, so a mix-up between rows
		// would show here.
		assertEquals("22:00", text(detail, R.id.eventHour));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.webLayout).getVisibility());
		assertEquals("http://weatherapp.example/eventos/alhambra", text(detail, R.id.eventUrl));
		// Five days ahead: no hourly forecast.
		assertEquals(View.GONE, detail.findViewById(R.id.forecast).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.forecastTitleEvent).getVisibility());

		// No event where the position is: the message shows.
		tabs.getLocalActivityManager().getCurrentActivity().onBackPressed();
		// The new province is saved before position 1 is selected again, so that reload reads 22;
		// none of the six events matches it, so no rows remain.
		ConfigurationHelper.saveMyLocationProvinceID(RuntimeEnvironment.getApplication(), "22");
		filter.setSelection(1);
		Ui.waitFor(() -> rows.getAdapter().getCount() == 0);
		assertEquals(View.VISIBLE, list.findViewById(R.id.msg).getVisibility());
	}
}
