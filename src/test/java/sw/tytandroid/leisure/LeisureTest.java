/*
 * Drives the leisure tab through Robolectric by opening it with Ui.openTab(2), clicking menu
 * options, tapping list rows and reading views. After each step the test reads Ui.currentScreen
 * again, because each tap pushes a new child onto the tab's group. Ui.waitFor runs the main looper
 * until background loads fill a list or a detail screen. The helpers at the end turn list rows
 * into strings such as "title|count", so a whole list is checked with one assertEquals against the
 * data the weather service serves.
 */
package sw.tytandroid.leisure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import sw.tytandroid.Activities.BeachDetailActivity;
import sw.tytandroid.Activities.BeachListByLocalityActivity;
import sw.tytandroid.Activities.BeachsListActivity;
import sw.tytandroid.Activities.BeachsListByProvinceActivity;
import sw.tytandroid.Activities.EsquiDetailsActivity;
import sw.tytandroid.Activities.EsquiListActivity;
import sw.tytandroid.Activities.EventsListByTypeActvity;
import sw.tytandroid.Activities.TabGroupActivity;
import sw.tytandroid.R;
import sw.tytandroid.host.AppTestRunner;
import sw.tytandroid.host.Ui;

/** The leisure tab: beaches down to a beach, ski resorts down to a resort. */
@RunWith(AppTestRunner.class)
public class LeisureTest {

	@Test
	public void beachesByProvinceAndLocalityToBeach() {
		TabActivity tabs = Ui.openTab(2);
		// Clicking the beaches option starts a child screen in the tab's group, so the screen is
		// looked up again after the click.
		Ui.currentScreen(tabs).findViewById(R.id.beachsLayout).performClick();
		BeachsListActivity provinces = (BeachsListActivity) Ui.currentScreen(tabs);
		// Provinces with beaches only (beaches.txt), sorted by name, with their counts.
		assertEquals(List.of("Illes Balears|3 playas", "Las Palmas|2 playas", "Málaga|3 playas", "Valencia|3 playas"),
				rows(provinces, R.id.beachList, R.id.provinceNameTv, R.id.numBeachsTv));

		// Position 2 of the sorted provinces is Málaga: Illes Balears is 0 and Las Palmas is 1.
		tap(provinces, R.id.beachList, 2);
		BeachsListByProvinceActivity localities = (BeachsListByProvinceActivity) Ui.currentScreen(tabs);
		// The title bar carries the name of the tapped province.
		assertEquals("Málaga", text(localities, R.id.barTitleTv));
		assertEquals(List.of("Málaga|2 playas", "Marbella|1 playas"),
				rows(localities, R.id.beachList, R.id.provinceNameTv, R.id.numBeachsTv));
		// Typing filter text keeps the matches; clearing it brings every row back.
		filter(localities, "mar");
		// "mar" keeps Marbella despite its capital M, so the match ignores case; "Málaga" contains
		// no "mar".
		assertEquals(List.of("Marbella|1 playas"), rows(localities, R.id.beachList, R.id.provinceNameTv, R.id.numBeachsTv));
		filter(localities, "");
		assertEquals(List.of("Málaga|2 playas", "Marbella|1 playas"),
				rows(localities, R.id.beachList, R.id.provinceNameTv, R.id.numBeachsTv));

		// Position 0 is the Málaga locality, which has 2 beaches.
		tap(localities, R.id.beachList, 0);
		BeachListByLocalityActivity beaches = (BeachListByLocalityActivity) Ui.currentScreen(tabs);
		// countId 0 leaves out the count, so each row is just the beach name.
		assertEquals(List.of("Playa de la Malagueta", "Playa de la Misericordia"),
				rows(beaches, R.id.beachList, R.id.provinceNameTv, 0));

		tap(beaches, R.id.beachList, 0);
		BeachDetailActivity beach = (BeachDetailActivity) Ui.currentScreen(tabs);
		// The detail fills in from a background load; the message becoming visible is the sign
		// that the load has finished.
		Ui.waitFor(() -> beach.findViewById(R.id.msg).getVisibility() == View.VISIBLE);
		assertEquals("Playa de la Malagueta", text(beach, R.id.barTitleTv));
		assertEquals(View.VISIBLE, beach.findViewById(R.id.todayForecast).getVisibility());
		assertEquals(View.VISIBLE, beach.findViewById(R.id.tomorrowForecast).getVisibility());
		// The values come from the service, so only their form is checked; the optional minus
		// allows temperatures below zero.
		assertTrue(text(beach, R.id.maxTomorrow).matches("-?\\d+º"));
		assertTrue(List.of("Calma", "Flojo", "Moderado", "Fuerte").contains(text(beach, R.id.windToday)));
		assertTrue(List.of("Calma", "Rizada", "Marejadilla", "Marejada").contains(text(beach, R.id.wavesTomorrowAfternoon)));
		// Basic info rows, separated by lines.
		ViewGroup basic = beach.findViewById(R.id.basicInfoLayout);
		// Rows alternate with separator lines: 6 rows at even indices 0 to 10, and 5 lines between
		// them, make 11 children. Index 4 is the third row and index 10 the sixth.
		assertEquals(11, basic.getChildCount());
		assertEquals("Nombre|Playa de la Malagueta", pair(basic.getChildAt(0)));
		assertEquals("Longitud|1200 m", pair(basic.getChildAt(4)));
		assertEquals("Bandera azul|Sí", pair(basic.getChildAt(10)));
		// Groups: a header, then its rows, folded until the header is tapped.
		ViewGroup groups = beach.findViewById(R.id.advancedInfoLayout);
		// The four children are the Servicios header (0), its rows (1), the Observaciones header
		// (2) and its text (3).
		assertEquals(4, groups.getChildCount());
		assertEquals("Servicios", ((TextView) groups.getChildAt(0).findViewById(R.id.title)).getText().toString());
		ViewGroup services = (ViewGroup) groups.getChildAt(1);
		assertEquals(3, services.getChildCount());
		assertEquals("Chiringuitos|Sí", pair(services.getChildAt(2)));
		// The group starts folded; each tap on its header flips it between visible and gone.
		assertEquals(View.GONE, services.getVisibility());
		groups.getChildAt(0).performClick();
		assertEquals(View.VISIBLE, services.getVisibility());
		groups.getChildAt(0).performClick();
		assertEquals(View.GONE, services.getVisibility());
		assertEquals("Observaciones", ((TextView) groups.getChildAt(2).findViewById(R.id.title)).getText().toString());
		assertEquals("Muy cerca del centro de la ciudad.", text(groups.getChildAt(3), R.id.obsText));
	}

	/** A–Z with a header per initial, by zone with a header per zone; closed resorts marked red. */
	@Test
	public void skiResortsAzAndByZoneToResort() {
		// Each test builds a new tab activity, so it starts on the leisure menu.
		TabActivity tabs = Ui.openTab(2);
		Ui.currentScreen(tabs).findViewById(R.id.esquiLayout).performClick();
		EsquiListActivity list = (EsquiListActivity) Ui.currentScreen(tabs);
		// The ski list loads in the background; until then the list has no adapter.
		Ui.waitFor(() -> ((ListView) list.findViewById(R.id.esquiList)).getAdapter() != null);
		// Initials and zones become "[...]" headers, and "*" marks a resort drawn with the red
		// (closed) icon.
		assertEquals(List.of("[C]", "Candanchú*", "Cerler", "[F]", "Formigal", "[P]", "Puerto de Navacerrada",
				"[S]", "Sierra Nevada"), skiRows(list));
		// The list is read right after the toggle with no wait, so regrouping by zone happens on
		// the click itself.
		list.findViewById(R.id.zonasToggle).performClick();
		assertEquals(List.of("[Pirineo Aragonés]", "Candanchú*", "Cerler", "Formigal", "[Sierra Nevada]", "Sierra Nevada",
				"[Sistema Central]", "Puerto de Navacerrada"), skiRows(list));

		// A row of the zone list opens that resort.
		tap(list, R.id.esquiList, 3);
		// Position 3 counts the zone header: [Pirineo Aragonés] is 0, Candanchú 1, Cerler 2 and
		// Formigal 3.
		EsquiDetailsActivity resort = (EsquiDetailsActivity) Ui.currentScreen(tabs);
		// The forecast layout turns visible once the resort's detail has arrived.
		Ui.waitFor(() -> resort.findViewById(R.id.esquiForecastLayout).getVisibility() == View.VISIBLE);
		// skiresorts.txt's Formigal: open, 97 runs, 20 of 22 lifts, 60-140 cm of powder, 10 cm in 24 h.
		assertEquals("Formigal", text(resort, R.id.pageTitletv));
		assertEquals("Abierta", text(resort, R.id.stateTv));
		assertEquals("97", text(resort, R.id.runsTotalId));
		assertEquals("20 de 22", text(resort, R.id.liftsOpenTv));
		// The snow thickness shows the larger depth first: 140 cm, then 60 cm.
		assertEquals("140cm - 60cm", text(resort, R.id.snowThicknessTv));
		assertEquals("Polvo", text(resort, R.id.snowTypeTv));
		assertEquals("10", text(resort, R.id.snow24hTv));
		// Its forecast (the town's current conditions), wind in km/h by default.
		assertTrue(text(resort, R.id.tempTv).matches("-?\\d+º"));
		assertEquals("km/h", text(resort, R.id.windSpeed));
		assertTrue(text(resort, R.id.humidityPercentTv).matches("\\d+"));
	}

	/** Ids the service doesn't know are answered with an error: the screens stay empty. */
	@Test
	public void unknownBeachAndSkiIdsLeaveScreensEmpty() {
		TabActivity tabs = Ui.openTab(2);
		// Detail screens are pushed straight into the tab's group, with ids the service doesn't
		// know, skipping the lists.
		TabGroupActivity group = (TabGroupActivity) tabs.getLocalActivityManager().getCurrentActivity();
		group.startChildActivity("beachDetail", new Intent(group, BeachDetailActivity.class)
				.putExtra("beachId", "9999").putExtra("barTitle", "Playa"));
		Activity beach = Ui.currentScreen(tabs);
		// The loading dialog closes once the error answer has been handled.
		Ui.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(View.GONE, beach.findViewById(R.id.todayForecast).getVisibility());
		// The screen stays empty: no forecast, no info rows and no message, unlike a found beach,
		// where the message shows.
		assertEquals(0, ((ViewGroup) beach.findViewById(R.id.basicInfoLayout)).getChildCount());
		assertEquals(View.GONE, beach.findViewById(R.id.msg).getVisibility());

		// The ski screen takes its id as an int extra under "skiID", not as a string.
		group.startChildActivity("DetallesEsqui", new Intent(group, EsquiDetailsActivity.class).putExtra("skiID", 999));
		Activity resort = Ui.currentScreen(tabs);
		// No dialog is waited on here. The broadcast whose action ends in SKI_RESORT_DETAIL marks
		// that the answer has been handled.
		Ui.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.anyMatch(i -> i.getAction().endsWith("SKI_RESORT_DETAIL")));
		assertEquals("", text(resort, R.id.pageTitletv));
		assertEquals("", text(resort, R.id.liftsOpenTv));
		assertEquals(View.GONE, resort.findViewById(R.id.esquiForecastLayout).getVisibility());
	}

	/** Offline, the leisure menu still opens each list; beaches and ski show the no-connection message. */
	@Test
	public void offlineListsShowNoConnection() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The network is cleared before the tab opens, so each screen finds no connection when it
		// is created.
		shadowOf(cm).setActiveNetworkInfo(null);
		TabActivity tabs = Ui.openTab(2);
		TabGroupActivity group = (TabGroupActivity) tabs.getLocalActivityManager().getCurrentActivity();
		// Each pair is a menu option and the list that its screen should hide while offline.
		int[][] options = { { R.id.beachsLayout, R.id.beachList }, { R.id.esquiLayout, R.id.esquiList } };
		for (int[] option : options) {
			Ui.currentScreen(tabs).findViewById(option[0]).performClick();
			Activity screen = Ui.currentScreen(tabs);
			assertEquals(View.VISIBLE, screen.findViewById(R.id.no_connection_msg).getVisibility());
			assertEquals(View.GONE, screen.findViewById(option[1]).getVisibility());
			// Back pops the list screen off the group, so the next option is clicked on the menu
			// again.
			group.onBackPressed();
		}
		// The events option still opens its screen without a connection.
		Ui.currentScreen(tabs).findViewById(R.id.eventsLayout).performClick();
		assertTrue(Ui.currentScreen(tabs) instanceof EventsListByTypeActvity);
	}

	private static void tap(Activity screen, int listId, int pos) {
		ListView list = screen.findViewById(listId);
		// A row view is built at pos and passed as the click target, with pos as both the position
		// and the id given to the listener.
		list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
	}

	/** Types text into the beach list's filter and waits until its rows are shown. */
	private static void filter(Activity screen, String text) {
		// A one-element array lets the callback lambda set the flag. The filter's completion is
		// posted to the main looper, which waitFor runs.
		boolean[] done = { false };
		((Filterable) ((ListView) screen.findViewById(R.id.beachList)).getAdapter()).getFilter().filter(text, count -> done[0] = true);
		Ui.waitFor(() -> done[0]);
	}

	/** The rows of a list once loaded, "title|count" (count left out when countId is 0). */
	private static List<String> rows(Activity screen, int listId, int titleId, int countId) {
		ListView list = screen.findViewById(listId);
		// Rows are read only once the load has set the list's adapter.
		Ui.waitFor(() -> list.getAdapter() != null);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// getView with no recycled view builds each row afresh, so rows outside the visible
			// area are read too.
			View row = list.getAdapter().getView(i, null, list);
			rows.add(text(row, titleId) + (countId == 0 ? "" : "|" + text(row, countId)));
		}
		return rows;
	}

	/** Ski rows: "[header]", or the name with "*" when it shows the closed (red) mark. */
	private static List<String> skiRows(Activity screen) {
		ListView list = screen.findViewById(R.id.esquiList);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			// Only section header rows contain the section text view; entry rows have a title and
			// an icon instead.
			if (row.findViewById(R.id.list_item_section_text) != null) {
				rows.add("[" + text(row, R.id.list_item_section_text) + "]");
			} else {
				ImageView mark = row.findViewById(R.id.list_item_entry_drawable);
				// A row counts as closed when its icon was made from the esquirojo drawable.
				boolean closed = shadowOf(mark.getDrawable()).getCreatedFromResId() == R.drawable.esquirojo;
				rows.add(text(row, R.id.list_item_entry_title) + (closed ? "*" : ""));
			}
		}
		return rows;
	}

	private static String pair(View row) {
		// Joins a key/value row's two texts, giving values such as "Longitud|1200 m".
		return text(row, R.id.keyTv) + "|" + text(row, R.id.valueTv);
	}

	private static String text(Activity a, int id) {
		// Reads a TextView's text from a whole screen; the overload below reads it from within one
		// row.
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}
}
