/*
 * A single Robolectric test that drives the configuration screen in tab 4. It checks that each
 * toggle and spinner change is saved at once and read back through ConfigurationHelper. It also
 * checks that the warnings tab title follows the chosen filter, that a freshly opened settings
 * screen shows the saved values, and that with tips off the tip screen forwards straight to
 * MainTabActivity.
 */
package sw.tytandroid.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import sw.tytandroid.Activities.ConfigurationActivity;
import sw.tytandroid.Activities.MainTabActivity;
import sw.tytandroid.Activities.TipActivity;
import sw.tytandroid.R;
import sw.tytandroid.configuration.ConfigurationHelper;
import sw.tytandroid.host.AppTestRunner;
import sw.tytandroid.host.Ui;

/**
 * Settings tab: the toggles and spinners save their values, the screen shows the saved ones, and
 * other screens read them.
 */
@RunWith(AppTestRunner.class)
public class SettingsTest {

	private static void select(Activity screen, int spinner, int pos) {
		((Spinner) screen.findViewById(spinner)).setSelection(pos);
		// Spinner selection listeners run from the main looper, so it is idled before the saved
		// value is read.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static int selected(Activity screen, int spinner) {
		return ((Spinner) screen.findViewById(spinner)).getSelectedItemPosition();
	}

	@Test
	public void settingsSavedShownAndRead() {
		MainTabActivity tabs = Ui.openTab(4);
		Activity screen = Ui.currentScreen(tabs);
		assertTrue(screen instanceof ConfigurationActivity);
		Context ctx = screen;
		ToggleButton tip = screen.findViewById(R.id.enableTip);
		ToggleButton gps = screen.findViewById(R.id.enableGps);
		// By default both toggles are on and all three spinners sit at position 0.
		assertTrue(tip.isChecked() && gps.isChecked());
		assertEquals("0 0 0", selected(screen, R.id.tempSpinner) + " " + selected(screen, R.id.windSpinner) + " "
				+ selected(screen, R.id.warningSpinner));

		tip.performClick();
		gps.performClick();
		// A toggle click saves immediately, with no separate save step.
		assertFalse(ConfigurationHelper.retrieveTipConf(ctx));
		assertFalse(ConfigurationHelper.retrieveGPSConf(ctx));
		select(screen, R.id.tempSpinner, 1);
		// Temperature position 1 is stored as false, and wind position 1 as true.
		assertFalse(ConfigurationHelper.retrieveTempConf(ctx)); // Fahrenheit
		select(screen, R.id.windSpinner, 1);
		assertTrue(ConfigurationHelper.retrieveWindConf(ctx)); // m/s
		select(screen, R.id.warningSpinner, 1);
		// Warning spinner position 1 maps to "favoritos" and position 2 to "posicion".
		assertEquals("favoritos", ConfigurationHelper.retrieveWarningConf(ctx));
		select(screen, R.id.warningSpinner, 2);
		assertEquals("posicion", ConfigurationHelper.retrieveWarningConf(ctx));

		// The warnings tab lists under the filter chosen here.
		tabs.getTabHost().setCurrentTab(3);
		// The warnings tab reads the filter saved last, which is "posicion".
		TextView title = Ui.currentScreen(tabs).findViewById(R.id.warningTitle);
		assertEquals("Avisos para posición", title.getText().toString());

		// A new settings screen shows the saved values.
		Activity again = Ui.currentScreen(Ui.openTab(4));
		assertFalse(((ToggleButton) again.findViewById(R.id.enableTip)).isChecked());
		assertFalse(((ToggleButton) again.findViewById(R.id.enableGps)).isChecked());
		// The saved positions come back as 1, 1 and 2 in a new settings screen.
		assertEquals("1 1 2", selected(again, R.id.tempSpinner) + " " + selected(again, R.id.windSpinner) + " "
				+ selected(again, R.id.warningSpinner));

		// Tips off: the tip screen goes straight to the tabs.
		TipActivity tipScreen = Robolectric.buildActivity(TipActivity.class).setup().get();
		// With tips off, the tip screen starts the tabs and finishes itself.
		Intent next = shadowOf(tipScreen).getNextStartedActivity();
		assertTrue(tipScreen.isFinishing());
		assertEquals(MainTabActivity.class.getName(), next.getComponent().getClassName());
	}
}
