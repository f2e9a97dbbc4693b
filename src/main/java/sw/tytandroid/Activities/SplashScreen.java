/*
 * Shows a season-dependent splash image for about two seconds, then closes itself. It opens the
 * tip screen when a connection is available, or the main tab screen otherwise.
 */
package sw.tytandroid.Activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import sw.tytandroid.R;
import sw.tytandroid.configuration.ConfigurationHelper;
import sw.tytandroid.shared.DateUtils;

public class SplashScreen extends Activity {

	/** The context. */
	private Context ctx;

	private ImageView image;

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.splash_activity);
		setBackGroundImg();

		ctx = this;
		// The wait runs on a separate thread so the layout can draw meanwhile; routing sits in
		// finally so it happens whether or not the sleep is interrupted.
		Thread splashTread = new Thread() {
			@Override
			public void run() {
				try {
					sleep(2000);
				} catch (InterruptedException e) {
					// navigation happens in finally either way
				} finally {
					if (ConfigurationHelper.CheckConection(ctx)) {
						// finish() only marks the splash for closing, so the following
						// startActivity still runs and the splash is not left on the back stack.
						finish();
						Intent i = new Intent(SplashScreen.this,
								TipActivity.class);
						startActivity(i);
					} else {
						finish();
						Intent i = new Intent(SplashScreen.this,
								MainTabActivity.class);
						startActivity(i);
					}
				}
			}
		};
		splashTread.start();

	}

	private void setBackGroundImg() {
		image = (ImageView) findViewById(R.id.loadingImage);
		// Spring, summer and autumn have their own images; any other value from getSeason falls
		// through to the winter image.
		switch (DateUtils.getSeason()) {
		case DateUtils.PRIMAVERA:
			image.setImageResource(R.drawable.loading_primavera);
			break;
		case DateUtils.VERANO:
			image.setImageResource(R.drawable.loading_verano);
			break;
		case DateUtils.OTONO:
			image.setImageResource(R.drawable.loading_otono);
			break;
		default:
			image.setImageResource(R.drawable.loading_invierno);
			break;
		}
	}

}
