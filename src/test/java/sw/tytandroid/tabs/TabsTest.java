package sw.tytandroid.tabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;

import sw.tytandroid.Activities.EventsDetailActivity;
import sw.tytandroid.Activities.EventsListByTypeActvity;
import sw.tytandroid.Activities.LeisureActivity;
import sw.tytandroid.Activities.MainTabActivity;
import sw.tytandroid.Activities.TabGroupActivity;
import sw.tytandroid.R;
import sw.tytandroid.configuration.ConfigurationHelper;
import sw.tytandroid.host.AppTestRunner;
import sw.tytandroid.host.Ui;

/**
 * A tab's screens stack inside its group: back pops one, and coming back to the tab shows its
 * first screen while the resume flag is set.
 */
@RunWith(AppTestRunner.class)
public class TabsTest {

	/** Leisure -> events -> the first event: three screens in the leisure tab. */
	private static void openEvent(MainTabActivity tabs) {
		Ui.currentScreen(tabs).findViewById(R.id.eventsLayout).performClick();
		ListView rows = Ui.currentScreen(tabs).findViewById(R.id.eventslist);
		// The events load in the background, so the test waits for rows before clicking.
		Ui.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 0);
		rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
		assertTrue(Ui.currentScreen(tabs) instanceof EventsDetailActivity);
	}

	@Test
	public void stackBackAndResume() {
		MainTabActivity tabs = Ui.openTab(2);
		TabGroupActivity group = (TabGroupActivity) tabs.getLocalActivityManager().getCurrentActivity();
		assertTrue(Ui.currentScreen(tabs) instanceof LeisureActivity);
		openEvent(tabs);
		// One id each for leisure, the events list and the event.
		assertEquals(3, group.getmIdList().size());

		// Back pops only the top screen.
		group.onBackPressed();
		Activity list = Ui.currentScreen(tabs);
		assertTrue(list instanceof EventsListByTypeActvity);
		assertEquals(2, group.getmIdList().size());
		// The screen below is the same one, still holding its events.
		assertTrue(((ListView) list.findViewById(R.id.eventslist)).getAdapter().getCount() > 0);

		// With the flag set, coming back to the tab shows its first screen.
		tabs.getTabHost().setCurrentTab(0);
		// Leaving and returning with the resume flag set drops back to the tab's first screen.
		tabs.getTabHost().setCurrentTab(2);
		assertTrue(Ui.currentScreen(tabs) instanceof LeisureActivity);
		assertEquals(1, group.getmIdList().size());

		// With it cleared (as a share does), the tab keeps its screens.
		openEvent(tabs);
		tabs.getTabHost().setCurrentTab(4);
		// The flag is cleared while another tab is shown.
		ConfigurationHelper.saveTipResumeFromActivity(tabs, false);
		tabs.getTabHost().setCurrentTab(2);
		assertTrue(Ui.currentScreen(tabs) instanceof EventsDetailActivity);
		// Coming back sets the flag again.
		assertTrue(ConfigurationHelper.retrieveTipFromResume(tabs));
	}
}
