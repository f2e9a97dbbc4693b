package sw.tytandroid.tabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import sw.tytandroid.Activities.MainTabActivity;
import sw.tytandroid.Activities.SplashScreen;
import sw.tytandroid.Activities.TipActivity;
import sw.tytandroid.R;
import sw.tytandroid.configuration.ConfigurationHelper;
import sw.tytandroid.host.AppTestRunner;
import sw.tytandroid.host.Ui;
import sw.tytandroid.shared.DateUtils;

/**
 * The start's rules: the splash's season image, and the tip of the day (its text button, its
 * check box, once a day).
 */
@RunWith(AppTestRunner.class)
public class StartRulesTest {

	@Test
	public void splashShowsTheSeasonsImage() {
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		int[] seasons = { R.drawable.loading_primavera, R.drawable.loading_verano, R.drawable.loading_otono,
				R.drawable.loading_invierno };
		ImageView image = splash.findViewById(R.id.loadingImage);
		// The splash sets its season's image.
		assertNotNull(image.getDrawable());
		// The array must follow getSeason's index order, 0 to 3.
		assertEquals(seasons[DateUtils.getSeason()], shadowOf(image.getDrawable()).getCreatedFromResId());
		// The splash finishes on its own.
		Ui.waitFor(() -> splash.isFinishing());
	}

	/** Builds the tip screen; true when it went straight on to the tabs. */
	private static boolean skipsToTabs(TipActivity tip) {
		Intent next = shadowOf(tip).getNextStartedActivity();
		// No started activity means the tip screen stayed.
		return tip.isFinishing() && next != null && MainTabActivity.class.getName().equals(next.getComponent().getClassName());
	}

	@Test
	public void tipTextButtonCheckBoxAndOnceADay() {
		TipActivity tip = Robolectric.buildActivity(TipActivity.class).setup().get();
		TextView title = tip.findViewById(R.id.tipTitle);
		TextView text = tip.findViewById(R.id.tipText);
		Ui.waitFor(() -> title.getText().length() > 0);
		// The service's tips (title and text); the text comes without its <p> marks.
		String[][] tips = { { "Protégete del sol", "Usa crema solar y bebe agua a menudo en las horas centrales del día." },
				{ "Conduce con lluvia", "Reduce la velocidad y aumenta la distancia de seguridad cuando llueve." },
				{ "En la montaña", "Consulta el parte de aludes antes de salir y lleva ropa de abrigo." } };
		boolean known = false;
		for (String[] t : tips)
			known |= t[0].equals(title.getText().toString()) && t[1].equals(text.getText().toString());
		// If the tip is not a known one, the message shows what came.
		assertTrue(title.getText() + ": " + text.getText(), known);
		// The image is fetched off the main thread, so it comes a little later.
		Ui.waitFor(() -> ((ImageView) tip.findViewById(R.id.tipImage)).getDrawable() != null);
		assertEquals(View.GONE, tip.findViewById(R.id.splashImage).getVisibility());

		// The text button hides the text and shows it again.
		tip.findViewById(R.id.tipBtn).performClick();
		assertEquals(View.GONE, text.getVisibility());
		tip.findViewById(R.id.tipBtn).performClick();
		assertEquals(View.VISIBLE, text.getVisibility());

		// Once a day: the same day goes straight to the tabs.
		assertTrue(skipsToTabs(Robolectric.buildActivity(TipActivity.class).setup().get()));

		// The check box turns tips off: even on a new day the tabs come straight.
		((CheckBox) tip.findViewById(R.id.checkBox1)).performClick();
		assertFalse(ConfigurationHelper.retrieveTipConf(tip));
		// Any saved day other than today counts as a new day, so only the check box can cause the
		// skip.
		ConfigurationHelper.saveTipDay(tip, "");
		assertTrue(skipsToTabs(Robolectric.buildActivity(TipActivity.class).setup().get()));
		// Unchecked again, the tips are on.
		((CheckBox) tip.findViewById(R.id.checkBox1)).performClick();
		// Unchecking the box saves tips on again.
		assertTrue(ConfigurationHelper.retrieveTipConf(tip));
	}
}
