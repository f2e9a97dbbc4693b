package sw.tytandroid.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.TabActivity;
import android.os.Looper;

import org.robolectric.Robolectric;

import java.util.function.BooleanSupplier;

import sw.tytandroid.Activities.MainTabActivity;

/** What the tests do as a user would: wait for a screen's data, find the screen a tab shows. */
public final class Ui {

	private Ui() {
	}

	/** Runs the main looper until the condition holds (background tasks post their results to it). */
	public static void waitFor(BooleanSupplier condition) {
		// Fifteen seconds in all, measured from the first call.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			// The looper is idled before the first check, so results already posted count at once.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			// The deadline is checked after the condition, so a last result that arrives just in
			// time still passes.
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for the screen");
			}
			try {
				// A short pause lets background threads run between idles without a busy loop.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Opens the app's tabs and picks the tab at index (0 places, 1 maps, 2 leisure, 3 warnings, 4 settings). */
	public static MainTabActivity openTab(int index) {
		MainTabActivity tabs = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		tabs.getTabHost().setCurrentTab(index);
		// Idling lets the picked tab create its group and the group's first screen before the
		// caller looks for them.
		shadowOf(Looper.getMainLooper()).idle();
		return tabs;
	}

	/** The screen the current tab shows: the top child of the tab's group. */
	public static Activity currentScreen(TabActivity tabs) {
		// A tab's content must be an ActivityGroup, or this cast throws.
		ActivityGroup group = (ActivityGroup) tabs.getLocalActivityManager().getCurrentActivity();
		return group.getLocalActivityManager().getCurrentActivity();
	}
}
