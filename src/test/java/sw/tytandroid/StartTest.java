/*
 * Drives the start-up flow with Robolectric, one activity at a time: each screen is built, its
 * next started intent is read off its shadow, and that intent builds the following screen.
 * Ui.waitFor polls background loads, such as the tip text and the warnings count, before
 * asserting. Each step prints the screen it reached.
 */
package sw.tytandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import sw.tytandroid.Activities.MainTabActivity;
import sw.tytandroid.Activities.SelectCityActivity;
import sw.tytandroid.Activities.SplashScreen;
import sw.tytandroid.Activities.TipActivity;
import sw.tytandroid.host.AppTestRunner;
import sw.tytandroid.host.Ui;

/**
 * The app's start, as a new user meets it (also the README's start command): the splash, the
 * tip of the day, then the five tabs.
 */
@RunWith(AppTestRunner.class)
public class StartTest {

	@Test
	public void splashThenTipThenTabs() {
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		System.out.println("Screen: SplashScreen");
		// The splash starts its next activity later, so the test waits until an intent is queued
		// before taking it.
		Ui.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(TipActivity.class.getName(), next.getComponent().getClassName());

		// Building from the splash's intent passes on any extras it carries.
		TipActivity tip = Robolectric.buildActivity(TipActivity.class, next).setup().get();
		TextView title = tip.findViewById(R.id.tipTitle);
		Ui.waitFor(() -> title.getText().length() > 0);
		System.out.println("Screen: TipActivity, tip \"" + title.getText() + "\"");
		assertEquals(View.VISIBLE, tip.findViewById(R.id.tipLayout).getVisibility());

		tip.findViewById(R.id.nextButton).performClick();
		// getNextStartedActivity also removes the intent from the queue, so each call takes the
		// next one.
		next = shadowOf(tip).getNextStartedActivity();
		assertEquals(MainTabActivity.class.getName(), next.getComponent().getClassName());

		MainTabActivity tabs = Robolectric.buildActivity(MainTabActivity.class, next).setup().get();
		assertEquals(5, tabs.getTabWidget().getTabCount());
		assertTrue(Ui.currentScreen(tabs) instanceof SelectCityActivity);
		// Index 3 is the fourth of the five tabs; its count label is hidden until the warnings
		// load.
		TextView warnings = tabs.getTabWidget().getChildTabViewAt(3).findViewById(R.id.txtCount);
		Ui.waitFor(() -> warnings.getVisibility() == View.VISIBLE);
		System.out.println("Screen: MainTabActivity, " + tabs.getTabWidget().getTabCount()
				+ " tabs, showing " + Ui.currentScreen(tabs).getClass().getSimpleName()
				+ ", " + warnings.getText() + " warnings on the warnings tab");
	}
}
