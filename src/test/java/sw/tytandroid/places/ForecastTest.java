/*
 * Robolectric tests for the forecast screen, which is opened by tapping a row of the places list
 * in tab 0. Each test first seeds cities with PlacesTest.store and waits for the list through
 * PlacesTest.loadedList. It then drives the opened screen and reads its text views and layout
 * child counts, or checks the database through PlacesTest.stored. The screen's cases covered are
 * the favourite stars, swiping between favourites, a load cut off by a pause, the landscape
 * temperature graph started from the accelerometer, units taken from the settings, an unknown
 * city, and the favourite detail screen. PlacesTest reuses openForecast and text.
 */
package sw.tytandroid.places;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSensor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import sw.tytandroid.Activities.CityGPSDetailActivity;
import sw.tytandroid.Activities.CityGPSHorizontalActivity;
import sw.tytandroid.Activities.FavoriteCityDetailActivity;
import sw.tytandroid.Activities.MainTabActivity;
import sw.tytandroid.R;
import sw.tytandroid.bbdd.CitiesDataSource;
import sw.tytandroid.configuration.ConfigurationHelper;
import sw.tytandroid.host.AppTestRunner;
import sw.tytandroid.host.Ui;
import sw.tytandroid.models.GraphicColumModel;
import sw.tytandroid.models.GraphicModel;
import sw.tytandroid.shared.GraphLinesView;
import sw.tytandroid.shared.GraphicButtonsView;

/** The city forecast screen, opened from the places list, its temperature graph and the favourite detail screen. */
@RunWith(AppTestRunner.class)
public class ForecastTest {

	/** Taps the row of the places list and waits for the forecast it opens. */
	static Activity openForecast(MainTabActivity tabs, int row) {
		// loadedList returns only once this row's temperature has replaced the "--º" placeholder,
		// so the click lands on a loaded list. In these tests row 3 holds the first favourite
		// city.
		ListView list = PlacesTest.loadedList(tabs, row);
		// The row view is built fresh from the adapter, and the same value is passed as both
		// position and id.
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		// The forecast opens inside the tab rather than as a started intent, so it is read back as
		// the tab's current screen.
		Activity forecast = Ui.currentScreen(tabs);
		assertTrue(forecast instanceof CityGPSDetailActivity);
		// The scroll view stays INVISIBLE when no forecast arrives (see the unknown-city test), so
		// its visibility is used as the sign that loading finished.
		Ui.waitFor(() -> forecast.findViewById(R.id.cityDetailScrollView).getVisibility() == View.VISIBLE);
		return forecast;
	}

	/**
	 * Throws ClassCastException if the id is not a TextView, and NullPointerException if the id is
	 * absent from the screen.
	 */
	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static int children(Activity a, int id) {
		return ((ViewGroup) a.findViewById(id)).getChildCount();
	}

	/** A text of the first hourly row of tomorrow. */
	static String tomorrow(Activity a, int id) {
		// Child 0 of tomorrowLayout is the first hourly row; later tests expect its hour to be
		// "00:00".
		return ((TextView) ((ViewGroup) a.findViewById(R.id.tomorrowLayout)).getChildAt(0).findViewById(id)).getText().toString();
	}

	@Test
	public void forecastShowsTodayNextDaysAndSwipesBetweenFavourites() {
		// The favourites are inserted in this order, which the stored-code lists asserted further
		// down depend on.
		PlacesTest.store(true, "Madrid|28079|Madrid|28", "Valencia|46250|Valencia|46");
		MainTabActivity tabs = Ui.openTab(0);
		Activity forecast = openForecast(tabs, 3);
		assertEquals("Madrid", text(forecast, R.id.cityTitleTv));
		assertEquals("Madrid", text(forecast, R.id.citySubtitleTv));
		// Accepts whole degrees only, with an optional minus sign, such as "21º" or "-3º"; "21.5º"
		// would fail.
		assertTrue(text(forecast, R.id.tempTv).matches("-?\\d+º"));
		assertTrue(text(forecast, R.id.humidityTv).matches("\\d+"));
		assertEquals("km/h", text(forecast, R.id.speedMagnitude));
		assertTrue(text(forecast, R.id.sunriseTv).matches("\\d\\d:\\d\\d"));
		assertTrue(text(forecast, R.id.todayDateTv).startsWith("Hoy, "));
		// hourly rows (each followed by a separator but the last) up to the day after tomorrow, then 3-hourly and daily
		int today = children(forecast, R.id.todayLayout);
		// Rows and separators alternate, so n rows give 2n-1 children. A full day of 24 rows gives
		// 47, and 5 remaining hours give 9, which is always odd.
		assertTrue(today % 2 == 1 && today <= 47);
		assertEquals(47, children(forecast, R.id.tomorrowLayout));
		assertEquals(47, children(forecast, R.id.pastTomorrowLayout));
		// There are 8 three-hourly rows plus 7 separators, which gives 15.
		assertEquals(15, children(forecast, R.id.pastThreeDaysLayout));
		assertEquals(15, children(forecast, R.id.pastFourDaysLayout));
		assertEquals(6, children(forecast, R.id.otherDays));
		assertEquals("00:00", tomorrow(forecast, R.id.hourTv));
		assertTrue(tomorrow(forecast, R.id.windTv).endsWith(" km/h"));
		// (today + 1) / 2 recovers the row count from the child count; for example, 9 children
		// give 5 rows.
		System.out.println("Forecast Madrid: " + text(forecast, R.id.tempTv) + ", " + (today + 1) / 2 + " rows today");

		CompoundButton favourite = forecast.findViewById(R.id.small_add_favorites);
		// The star starts checked because Madrid is stored as a favourite.
		assertTrue(favourite.isChecked());
		// Unchecking the small star also unchecks the big one and deletes Madrid, leaving only
		// Valencia's code.
		favourite.performClick();
		assertFalse(((CompoundButton) forecast.findViewById(R.id.big_add_favorites)).isChecked());
		assertEquals(Arrays.asList("46250"), PlacesTest.stored(true));
		// Checking the star again re-inserts Madrid after Valencia, so the stored order becomes
		// Valencia, then Madrid.
		favourite.performClick();
		assertEquals(Arrays.asList("46250", "28079"), PlacesTest.stored(true));

		View page = forecast.findViewById(R.id.cityDetailScrollView);
		// This builds a leftward swipe of 250 px at a fixed height: down at x 300, a move to 200
		// after 20 ms, and up at 50 after 40 ms.
		long t = SystemClock.uptimeMillis();
		page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 200, 0));
		page.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 200, 200, 0));
		page.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 50, 200, 0));
		// Advancing the main looper by one second lets delayed work posted by the swipe run.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		// With two favourites, the only other page is Valencia; the wait also requires the page to
		// be visible again after its reload.
		Ui.waitFor(() -> text(forecast, R.id.cityTitleTv).equals("Valencia") && page.getVisibility() == View.VISIBLE);
		assertEquals("Valencia", text(forecast, R.id.citySubtitleTv));
	}

	/** Left while its forecast loads (home pressed), the screen leaves no dialog up on return. */
	@Test
	public void forecastLeftWhileLoadingLeavesNoDialog() {
		PlacesTest.store(true, "Madrid|28079|Madrid|28");
		ActivityController<MainTabActivity> app = Robolectric.buildActivity(MainTabActivity.class).setup();
		ListView list = PlacesTest.loadedList(app.get(), 3);
		List<Runnable> held = new ArrayList<Runnable>();
		// Background tasks are captured in held instead of running, so the forecast request is
		// still pending when the activity pauses.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		list.performItemClick(list.getAdapter().getView(3, null, list), 3, 3);
		app.pause();
		// Passing null restores the default executor before the held tasks are run by hand.
		ShadowPausedAsyncTask.overrideExecutor(null);
		held.forEach(Runnable::run); // the answer comes while paused
		app.resume();
		PlacesTest.loadedList(app.get(), 3); // back on the places list
		// Each dialog shown during the test, including the loading one, must be dismissed by the
		// end.
		for (Dialog d : ShadowDialog.getShownDialogs())
			assertFalse(d.isShowing());
	}

	@Test
	public void turningThePhoneShowsTheTemperatureGraph() {
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		// This registers an accelerometer with the shadow SensorManager, so a listener the
		// forecast registers for it receives the events sent below.
		shadowOf(sensors).addSensor(accelerometer);
		PlacesTest.store(true, "Granada|18087|Granada|18");
		Activity forecast = openForecast(Ui.openTab(0), 3);
		// The hour count is today's rows plus 48 for the two hourly days. For example, 9 children
		// under todayLayout give 5 + 48 = 53 graph columns.
		int hours = (children(forecast, R.id.todayLayout) + 1) / 2 + 48;
		// gravity along the phone's x axis: it lies on its side
		for (int i = 0; i < 10; i++)
			shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
					.setValues(new float[] { 9.8f, 0, 0 }).build());
		// Robolectric records the started intent instead of launching the activity, so the graph
		// is built by hand from that intent below.
		Intent turned = shadowOf(forecast).getNextStartedActivity();
		assertEquals(CityGPSHorizontalActivity.class.getName(), turned.getComponent().getClassName());

		// The landscape qualifier makes the graph activity built next see a landscape
		// configuration.
		RuntimeEnvironment.setQualifiers("+land");
		ActivityController<CityGPSHorizontalActivity> graphController = Robolectric.buildActivity(CityGPSHorizontalActivity.class, turned).setup();
		Activity graph = graphController.get();
		ViewGroup drawing = graph.findViewById(R.id.relativeLayoutGraphic);
		Ui.waitFor(() -> drawing.getChildAt(0) instanceof GraphLinesView);
		assertTrue(((ViewGroup) graph.findViewById(R.id.buttonsScrollView)).getChildAt(0) instanceof GraphicButtonsView);
		ViewGroup columns = graph.findViewById(R.id.contentViewGrafico);
		// The graph has one column per hour counted above.
		assertEquals(hours, columns.getChildCount());
		int max = Integer.MIN_VALUE, min = Integer.MAX_VALUE, midnights = 0;
		for (int i = 0; i < hours; i++) {
			// Temperatures are parsed after removing the degree sign, so "-3º" gives -3.
			int temp = Integer.parseInt(((TextView) columns.getChildAt(i).findViewById(R.id.tempGrafico)).getText().toString().replace("º", ""));
			max = Math.max(max, temp);
			min = Math.min(min, temp);
			midnights += ((TextView) columns.getChildAt(i).findViewById(R.id.horaGrafico)).getText().toString().equals("00") ? 1 : 0;
		}
		// Tomorrow and the day after each begin with a "00" column, which gives two.
		assertEquals(2, midnights);
		int marked = 0;
		for (int i = 0; i < hours; i++) {
			TextView temp = columns.getChildAt(i).findViewById(R.id.tempGrafico);
			int value = Integer.parseInt(temp.getText().toString().replace("º", ""));
			// A column with no background counts as 0; otherwise the mark is the drawable resource
			// its background was created from.
			int mark = temp.getBackground() == null ? 0 : shadowOf(temp.getBackground()).getCreatedFromResId();
			// Columns at the maximum carry the max background, columns at the minimum the min
			// background, and all others none. For temperatures from 12 to 25, the 25º column gets
			// max and the 12º column gets min. If every value were equal, all columns would match
			// the max case.
			assertEquals(value == max ? R.drawable.max_temperature_graphic_background
					: value == min ? R.drawable.min_temperature_graphic_background : 0, mark);
			marked += mark != 0 ? 1 : 0;
			View room = columns.getChildAt(i).findViewById(R.id.contentTempView);
			if (value == max) // lifted to the top of its column
				assertEquals(room.getHeight() - temp.getHeight(), room.getPaddingBottom());
		}
		System.out.println("Graph: " + hours + " columns, " + min + "º to " + max + "º, " + marked + " marked");

		// Upright again: the graph closes itself.
		RuntimeEnvironment.setQualifiers("+port");
		// After the portrait configuration change, the graph must be finishing.
		graphController.configurationChange();
		assertTrue(graph.isFinishing());

		// A forecast that reaches the next midnight too: a third "00" column.
		GraphicModel model = turned.getParcelableExtra("parcelable");
		// The last column's temperature and icons are copied into an extra "00" column, so only
		// the column count changes.
		GraphicColumModel last = model.getGraphic().get(hours - 1);
		model.addGraphicColumn(new GraphicColumModel("00", last.getTemp(), last.getIconoViento(), last.getIconoMeteo(), 0));
		RuntimeEnvironment.setQualifiers("+land");
		// new Intent(turned) copies the original intent, and putExtra replaces its "parcelable"
		// extra with the longer model.
		Activity longer = Robolectric.buildActivity(CityGPSHorizontalActivity.class, new Intent(turned).putExtra("parcelable", model)).setup().get();
		ViewGroup longerDrawing = longer.findViewById(R.id.relativeLayoutGraphic);
		Ui.waitFor(() -> longerDrawing.getChildAt(0) instanceof GraphLinesView);
		// The column count follows the model's columns, so it is one more than before.
		assertEquals(hours + 1, ((ViewGroup) longer.findViewById(R.id.contentViewGrafico)).getChildCount());
	}

	@Test
	public void unitsFollowTheSettings() {
		PlacesTest.store(true, "Madrid|28079|Madrid|28");
		MainTabActivity tabs = Ui.openTab(0);
		Activity forecast = openForecast(tabs, 3);
		// Tomorrow's first temperature and wind are captured in the default units so they can be
		// compared after the switch.
		String celsius = tomorrow(forecast, R.id.tempTv);
		String kmh = tomorrow(forecast, R.id.windTv);
		Context app = RuntimeEnvironment.getApplication();
		// Passing false for temperature selects Fahrenheit and passing true for wind selects m/s,
		// as the settings test shows.
		ConfigurationHelper.saveTempConf(app, false);
		ConfigurationHelper.saveWindConf(app, true);
		// Back from the forecast returns to the places list, where temperatures carry a "ºF"
		// suffix.
		forecast.getParent().onBackPressed();
		assertTrue(PlacesTest.text(PlacesTest.loadedList(tabs, 3), 3, R.id.ciudad_item_temp).matches("-?\\d+ºF"));

		forecast = openForecast(tabs, 3);
		int c = Integer.parseInt(celsius.replace("º", ""));
		// For example, 20º becomes 20 * 9 / 5.0 + 32 = 68.0, shown as "68º". The (int) cast
		// truncates, so -1º gives 30.2, shown as "30º". The forecast row keeps the plain "º" sign.
		assertEquals((int) (c * 9 / 5.0 + 32) + "º", tomorrow(forecast, R.id.tempTv));
		assertEquals("m/s", text(forecast, R.id.speedMagnitude));
		String ms = tomorrow(forecast, R.id.windTv);
		assertTrue(ms.endsWith(" m/s"));
		// Wind numbers may use a decimal comma, which is replaced before parsing. A km/h value
		// equals m/s times 3.6; for example, 3.5 m/s gives 12.6 km/h. The 0.25 tolerance covers
		// the rounding of each displayed value.
		assertEquals(Double.parseDouble(kmh.split(" ")[0].replace(',', '.')),
				Double.parseDouble(ms.split(" ")[0].replace(',', '.')) * 3.6, 0.25);
	}

	@Test
	public void unknownCityIsAnsweredWithAnErrorAndTheScreenStaysEmpty() {
		// Stored as a recent city with no favourites, this unknown city sits at row 4.
		PlacesTest.store(false, "Atlántida|99999|Atlántida|99");
		MainTabActivity tabs = Ui.openTab(0);
		ListView list = Ui.currentScreen(tabs).findViewById(R.id.citiesListLv);
		Ui.waitFor(() -> list.getVisibility() == View.VISIBLE);
		// With no temperature answered for the code, the placeholder remains.
		assertEquals("--º", PlacesTest.text(list, 4, R.id.ciudad_item_temp));
		list.performItemClick(list.getAdapter().getView(4, null, list), 4, 4);
		Activity forecast = Ui.currentScreen(tabs);
		// The latest dialog after the click is the loading dialog, and the test waits until it is
		// hidden.
		Dialog loading = ShadowDialog.getLatestDialog();
		Ui.waitFor(() -> !loading.isShowing());
		assertTrue(text(forecast, R.id.todayDateTv).startsWith("Hoy, "));
		assertEquals("", text(forecast, R.id.cityTitleTv));
		// The date header is filled, but the title stays empty and the page stays invisible, and
		// the screen does not close itself.
		assertEquals(View.INVISIBLE, forecast.findViewById(R.id.cityDetailScrollView).getVisibility());
		assertFalse(forecast.isFinishing());
	}

	@Test
	public void favouriteCityDetailShowsItsTwoLists() {
		// Built with no intent extras, each of the screen's two lists shows six rows starting at
		// "23:00".
		Activity detail = Robolectric.buildActivity(FavoriteCityDetailActivity.class).setup().get();
		for (int id : new int[] { R.id.listadetalleshoy, R.id.listadetallesmanana }) {
			ListView list = detail.findViewById(id);
			assertEquals(6, list.getAdapter().getCount());
			assertEquals("23:00", PlacesTest.text(list, 0, R.id.hourTv));
		}
	}
}
