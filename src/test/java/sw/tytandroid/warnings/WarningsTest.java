/*
 * Checks the warnings tab of MainTabActivity under Robolectric: each test switches to tab 3, waits
 * with Ui.waitFor until the WarningListActivity list holds the expected number of provinces, then
 * reads the rows and the count badge on the tab's indicator. open() taps a row to reach
 * WarningDetailsActivity and waits until today's count leaves "-", so every detail assertion runs
 * after the warnings have loaded. The filter is set in one of three ways: through
 * ConfigurationHelper before the tab opens, through the spinner at the end of the list's top bar,
 * or through warningSpinner on tab 4. Favourite cities are written to CitiesDataSource first, so
 * that the favourites filter has provinces to use. sharing() registers fake apps in
 * ShadowPackageManager before each share tap, so the app finds them or misses them.
 */
package sw.tytandroid.warnings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import sw.tytandroid.Activities.MainTabActivity;
import sw.tytandroid.Activities.WarningDetailsActivity;
import sw.tytandroid.Activities.WarningListActivity;
import sw.tytandroid.R;
import sw.tytandroid.bbdd.CitiesDataSource;
import sw.tytandroid.configuration.ConfigurationHelper;
import sw.tytandroid.host.AppTestRunner;
import sw.tytandroid.host.Ui;

/**
 * Warnings tab: the provinces with warnings under the saved filter, the count on the tab, a
 * province's warnings by day, and sharing them.
 */
@RunWith(AppTestRunner.class)
public class WarningsTest {

	/** Shows the warnings tab; waits for its list to hold rows provinces. */
	private static MainTabActivity openWarnings(MainTabActivity tabs, int rows) {
		// Index 3 is the warnings tab. tabCount reads the badge at the same index, so the two must
		// change together.
		tabs.getTabHost().setCurrentTab(3);
		Activity screen = Ui.currentScreen(tabs);
		assertTrue(screen instanceof WarningListActivity);
		ListView list = screen.findViewById(R.id.warningList);
		// The adapter appears after the screen does, so the check tests for null before counting.
		// The wait ends only when the count matches rows exactly.
		Ui.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows);
		return tabs;
	}

	/** "name count" of each row of the list. */
	private static String rows(ListView list) {
		// Each row view is built afresh with getView(i, null, list), so the text is what the
		// adapter binds, e.g. "Las Palmas 2;Valencia 1;" for two rows.
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			sb.append(text(row, R.id.cityNametv)).append(' ').append(text(row, R.id.numWarningsTv)).append(';');
		}
		return sb.toString();
	}

	private static String text(View v, int id) {
		// Gives a ClassCastException if id is not a TextView, and a NullPointerException if v has
		// no view with that id.
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static TextView tabCount(MainTabActivity tabs) {
		// The badge is read from the tab's own indicator view, so it can be checked while another
		// tab is showing.
		return tabs.getTabWidget().getChildTabViewAt(3).findViewById(R.id.txtCount);
	}

	/** Opens the province of row pos and waits for its warnings. */
	private static WarningDetailsActivity open(MainTabActivity tabs, int pos) {
		ListView list = Ui.currentScreen(tabs).findViewById(R.id.warningList);
		// The row view is made only for the click; pos is passed as both the position and the id.
		list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
		WarningDetailsActivity detail = (WarningDetailsActivity) Ui.currentScreen(tabs);
		// A day tapped before the answer comes; the answer then shows today.
		detail.findViewById(R.id.tomorrowbtn).performClick();
		// Waiting on today's count rather than on the list also covers a province with no warnings
		// today, as in filters().
		Ui.waitFor(() -> !"-".equals(text(detail.getWindow().getDecorView(), R.id.numTodayTv)));
		return detail;
	}

	private static int icon(View row) {
		// Robolectric's shadow gives the resource id the drawable was created from; Drawable
		// itself exposes no such id.
		return shadowOf(((ImageView) row.findViewById(R.id.warningImage)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void provincesThenDays() {
		MainTabActivity tabs = openWarnings(Ui.openTab(0), 4);
		ListView list = Ui.currentScreen(tabs).findViewById(R.id.warningList);
		// The order asserted is the adapter's own, not alphabetical.
		assertEquals("Illes Balears 3;Las Palmas 2;Valencia 1;Huesca 4;", rows(list));

		// Row 3 is Huesca, the province with four warnings.
		WarningDetailsActivity detail = open(tabs, 3);
		View root = detail.getWindow().getDecorView();
		assertEquals("Huesca", text(root, R.id.provinceName));
		// 2 + 1 + 1 = 4, the count on Huesca's list row.
		assertEquals("2 1 1", text(root, R.id.numTodayTv) + " " + text(root, R.id.numTomorrowTv) + " "
				+ text(root, R.id.numPastTomorrowTv));
		ListView days = detail.findViewById(R.id.listdetailswarnings);
		// Two rows, matching today's count of 2.
		assertEquals(2, days.getAdapter().getCount());
		View row = days.getAdapter().getView(1, null, days);
		assertEquals("Aludes Rojo 18:00 Pirineo oscense", text(row, R.id.phenomenomTv) + " " + text(row, R.id.riskLevelTv)
				+ " " + text(row, R.id.startTimeTv) + " " + text(row, R.id.whereTv));
		// The red-level warning gets high_warning; row 0 gets middle_warning.
		assertEquals(R.drawable.high_warning, icon(row));
		assertEquals(R.drawable.middle_warning, icon(days.getAdapter().getView(0, null, days)));
		// Today's button carries the selected background, even though tomorrow was tapped while
		// loading.
		assertEquals(R.drawable.warning_buttons_background_selected,
				shadowOf(detail.findViewById(R.id.todayBtn).getBackground()).getCreatedFromResId());

		detail.findViewById(R.id.tomorrowbtn).performClick();
		// One warning tomorrow, matching numTomorrowTv, shown with the low icon.
		assertEquals(1, days.getAdapter().getCount());
		assertEquals(R.drawable.low_warning, icon(days.getAdapter().getView(0, null, days)));
	}

	@Test
	public void filters() {
		// Position: only its province; Las Palmas has no warning today.
		ConfigurationHelper.saveWarningFilter(RuntimeEnvironment.getApplication(), "posicion");
		// 35 is Las Palmas' province code, as the single row expected next shows.
		ConfigurationHelper.saveMyLocationProvinceID(RuntimeEnvironment.getApplication(), "35");
		MainTabActivity tabs = openWarnings(Ui.openTab(0), 1);
		Activity screen = Ui.currentScreen(tabs);
		ListView list = screen.findViewById(R.id.warningList);
		assertEquals("Las Palmas 2;", rows(list));
		// The badge counts warnings, not provinces: Las Palmas' 2.
		waitForCount(tabs, "2");
		WarningDetailsActivity detail = open(tabs, 0);
		// With no warning today, the detail shows the day message and hides its list.
		assertEquals(View.VISIBLE, detail.findViewById(R.id.warning_day_msg).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.listdetailswarnings).getVisibility());
		// screen and list below still refer to the list activity that was opened before this
		// detail screen.
		tabs.getLocalActivityManager().getCurrentActivity().onBackPressed();

		// Favourites: the provinces of the favourite cities, picked in the list's own filter.
		CitiesDataSource db = new CitiesDataSource(RuntimeEnvironment.getApplication());
		db.open();
		db.insertFavoriteCity("Gandía", "46131", "Valencia", "46");
		db.insertFavoriteCity("Jaca", "22130", "Huesca", "22");
		// Madrid is a favourite but gets no row because it has no warnings; Gandía and Jaca bring
		// in Valencia and Huesca.
		db.insertFavoriteCity("Madrid", "28079", "Madrid", "28");
		db.close();
		// The filter spinner is the last child of the top bar; item 2 is favourites, as the saved
		// value "favoritos" confirms.
		LinearLayout bar = screen.findViewById(R.id.topBar);
		((Spinner) bar.getChildAt(bar.getChildCount() - 1)).setSelection(2);
		Ui.waitFor(() -> list.getAdapter().getCount() == 2);
		assertEquals("favoritos", ConfigurationHelper.retrieveWarningConf(screen));
		assertEquals("Valencia 1;Huesca 4;", rows(list));
		// 1 + 4 = 5, the sum of the two favourite provinces.
		waitForCount(tabs, "5");

		// No warning where the position is: the message, and no count on the tab.
		ConfigurationHelper.saveMyLocationProvinceID(screen, "28");
		((Spinner) bar.getChildAt(bar.getChildCount() - 1)).setSelection(1);
		// The position is now province 28, which has no warnings, and item 1 is the position
		// filter, as the title shows; the list then hides and the message shows.
		Ui.waitFor(() -> list.getVisibility() == View.GONE);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.msg).getVisibility());
		assertEquals("Avisos para posición", text(screen.getWindow().getDecorView(), R.id.warningTitle));
		Ui.waitFor(() -> tabCount(tabs).getVisibility() == View.GONE);
	}

	private static void waitForCount(MainTabActivity tabs, String count) {
		// The badge must be visible and show exactly count; a hidden badge with the right text
		// keeps the wait going.
		Ui.waitFor(() -> tabCount(tabs).getVisibility() == View.VISIBLE && count.equals(tabCount(tabs).getText().toString()));
	}

	@Test
	public void tabCountFromTheStartAndAfterTheSettingsFilter() {
		// Before the warnings tab is opened: all warnings.
		MainTabActivity tabs = Ui.openTab(0);
		// 3 + 2 + 1 + 4 = 10, the sum over the four provinces of the unfiltered list, counted
		// before the warnings tab is opened.
		waitForCount(tabs, "10");

		// Favourites picked on the settings screen: their provinces' warnings.
		CitiesDataSource db = new CitiesDataSource(RuntimeEnvironment.getApplication());
		db.open();
		db.insertFavoriteCity("Jaca", "22130", "Huesca", "22");
		db.close();
		// Tab 4 holds warningSpinner; choosing its item 1 (favourites) updates the badge without
		// opening the warnings tab.
		tabs.getTabHost().setCurrentTab(4);
		((Spinner) Ui.currentScreen(tabs).findViewById(R.id.warningSpinner)).setSelection(1);
		// Only Jaca is a favourite, so only Huesca's 4 count.
		waitForCount(tabs, "4");
	}

	private static Intent send() {
		// The action and type under which the fake apps below are registered.
		return new Intent(Intent.ACTION_SEND).setType("text/plain");
	}

	private static ResolveInfo app(String pkg, String activity) {
		// Only the package and class names are filled in, because those are all the assertions
		// below read.
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = pkg;
		info.activityInfo.name = activity;
		info.activityInfo.applicationInfo = new ApplicationInfo();
		info.activityInfo.applicationInfo.packageName = pkg;
		return info;
	}

	@Test
	public void sharing() {
		// Built here rather than through Ui.openTab, so the test keeps the controller and can
		// pause and resume it at the end.
		ActivityController<MainTabActivity> app = Robolectric.buildActivity(MainTabActivity.class).setup();
		MainTabActivity tabs = openWarnings(app.get(), 4);
		WarningDetailsActivity detail = open(tabs, 3);
		ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());

		// Mail through the mail app that handles ACTION_SEND.
		pm.addResolveInfoForIntent(send(), app("com.google.android.gm", "com.google.android.gm.ComposeActivityGmail"));
		detail.findViewById(R.id.mailLayout).performClick();
		// getNextStartedActivity removes the intent from the queue, so each later call sees only
		// newer starts.
		Intent mail = shadowOf(detail).getNextStartedActivity();
		assertEquals("com.google.android.gm.ComposeActivityGmail", mail.getComponent().getClassName());
		assertEquals("El tiempo de los avisos de Huesca", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains("los avisos de Huesca"));

		// Twitter: without its app a toast says so; with it, the app gets the text and the link.
		detail.findViewById(R.id.twitterLayout).performClick();
		// With no Twitter app registered, nothing is started and only the toast appears.
		assertNull(shadowOf(detail).getNextStartedActivity());
		assertEquals("Para compartir en Twitter debes instalar su aplicación para Android",
				ShadowToast.getTextOfLatestToast());
		pm.addResolveInfoForIntent(send(), app("com.twitter.android", "com.twitter.android.PostActivity"));
		detail.findViewById(R.id.twitterLayout).performClick();
		Intent tweet = shadowOf(detail).getNextStartedActivity();
		assertEquals("com.twitter.android.PostActivity", tweet.getComponent().getClassName());
		String tweetText = tweet.getStringExtra(Intent.EXTRA_TEXT);
		// 22 is Huesca's code, so the link is that province's warnings page.
		assertTrue(tweetText, tweetText.contains("los avisos de Huesca") && tweetText.contains("http://forecastsite.example/avisos/22"));
		pm.removeResolveInfosForIntent(send(), "com.twitter.android");
		detail.findViewById(R.id.twitterLayout).performClick();
		assertNull(shadowOf(detail).getNextStartedActivity());
		// After the removal the toast comes back, making two toasts in all.
		assertEquals(2, ShadowToast.shownToastCount());

		// Facebook (stand-in SDK): the first tap signs in, the next posts the feed.
		detail.findViewById(R.id.facebookLayout).performClick();
		detail.findViewById(R.id.facebookLayout).performClick();
		// Two taps give only one Facebook log, because the sign-in tap posts nothing.
		assertEquals(1, ShadowLog.getLogsForTag("Facebook").size());
		String feed = ShadowLog.getLogsForTag("Facebook").get(0).msg;
		// The logged text is the dialog action followed by its parameters, so "feed" comes first.
		assertTrue(feed, feed.startsWith("feed") && feed.contains("He visitado los avisos de Huesca")
				&& feed.contains("http://forecastsite.example/avisos/22"));

		// Back from the sharing app, the tab still shows the province.
		app.pause().resume();
		// Pausing and resuming the whole tab activity, as on return from the sharing app, must not
		// drop the detail screen.
		assertTrue(Ui.currentScreen(tabs) instanceof WarningDetailsActivity);
	}
}
