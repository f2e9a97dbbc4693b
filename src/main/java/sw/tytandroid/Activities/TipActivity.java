/*
 * Shows at most one tip per day before the main tab screen. onCreate skips straight to
 * MainTabActivity when offline or when the stored date equals today's. Otherwise it stores today
 * and sends a signed request through RestTask, whose broadcast reaches the receiver. The receiver
 * parses the reply and hands it to updateList, which fills the title and text and loads the image
 * asynchronously. onResume also skips ahead when tips are turned off, and each exit path finishes
 * this activity before starting the main tab screen.
 */
package sw.tytandroid.Activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.Calendar;

import org.apache.http.client.methods.HttpGet;

import sw.tytandroid.R;
import sw.tytandroid.configuration.ConfigurationHelper;
import sw.tytandroid.md5.MD5Helper;
import sw.tytandroid.parser.JsonParser;
import sw.tytandroid.webservices.BaseResponse;
import sw.tytandroid.webservices.RestTask;
import sw.tytandroid.webservices.TipResponse;

public class TipActivity extends Activity {

	// ========================================================================================
	// Constants
	// ========================================================================================

	/** The Constant TIP_ACTION. */
	private static final String TIP_ACTION = "sw.tiempoytemperatura.apicall.TIP";

	/** The Constant TIP_URI. */
	private static final String TIP_URI = "http://weather-api.example/api/tipsList.json";

	/** The Constant TIP_URI_API_KEY. */
	private static final String TIP_URI_API_KEY = "?apiKey=";

	/** The Constant TIP_URI_SIGNATURE. */
	private static final String TIP_URI_SIGNATURE = "&signature=";

	/** The Constant TIP_METHOD_NAME. */
	private static final String TIP_METHOD_NAME = "tipsList";

	// ========================================================================================
	// Elements
	// ========================================================================================

	/** The tip check box. */
	private CheckBox tipCheckBox;

	/** The tip button. */
	private Button tipButton;

	/** The next button. */
	private Button nextButton;

	/** The tip text. */
	private TextView tipText;

	/** The tip title. */
	private TextView tipTitle;

	/** The tip image. */
	private ImageView tipImage;

	/** The default image. */
	private ImageView defaultImage;

	/** The tip layout. */
	private RelativeLayout tipLayout;

	/** The context. */
	private Context ctx;

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tip_activity);
		ctx = this;

		initViews();
		initListeners();
		// Registered until onDestroy, so a tip that arrives while paused is still shown.
		registerReceiver(receiver, new IntentFilter(TIP_ACTION));

		// Calendar.MONTH is zero-based, so March 5 gives "2/5"; the string is only compared with
		// values saved by this same code, so the offset is consistent.
		String dateString = Calendar.getInstance().get(Calendar.MONTH) + "/"
				+ Calendar.getInstance().get(Calendar.DAY_OF_MONTH);

		// Both branches save today's date first, so a day without connection also counts as the
		// day's tip having been handled.
		if (!ConfigurationHelper.CheckConection(ctx)
				|| dateString.compareTo(ConfigurationHelper
						.retrieveTipDate(ctx)) == 0) {
			// guardamos, no hya conexion o es el mismo dia
			ConfigurationHelper.saveTipDay(this, dateString);
			finish();
			Intent i = new Intent(TipActivity.this, MainTabActivity.class);
			startActivity(i);
		} else {
			// guardamos el día y pedimos el consejo
			ConfigurationHelper.saveTipDay(this, dateString);
			try {
				// Signed like the other API calls: MD5 of public key, method name and private key,
				// with the public key and hash sent as query parameters.
				String signature = MD5Helper.md5(MD5Helper.publicKey
						+ TIP_METHOD_NAME + MD5Helper.privateKey);
				HttpGet searchRequest = new HttpGet(new URI(TIP_URI
						+ TIP_URI_API_KEY + MD5Helper.publicKey
						+ TIP_URI_SIGNATURE + signature));
				RestTask task = new RestTask(this, TIP_ACTION);
				task.execute(searchRequest);
			} catch (Exception e) {
				// A failure while building the request is only logged; no navigation happens here.
				e.printStackTrace();
			}
		}

	}

	/**
	 * Inits the views.
	 */
	private void initViews() {
		tipCheckBox = (CheckBox) findViewById(R.id.checkBox1);
		tipButton = (Button) findViewById(R.id.tipBtn);
		nextButton = (Button) findViewById(R.id.nextButton);
		tipText = (TextView) findViewById(R.id.tipText);
		tipTitle = (TextView) findViewById(R.id.tipTitle);
		tipImage = (ImageView) findViewById(R.id.tipImage);
		defaultImage = (ImageView) findViewById(R.id.splashImage);
		tipLayout = (RelativeLayout) findViewById(R.id.tipLayout);
	}

	/**
	 * Inits the listeners.
	 */
	private void initListeners() {
		tipButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each press toggles the tip body between visible and gone.
				if (tipText.getVisibility() == View.VISIBLE) {
					tipText.setVisibility(View.GONE);
				} else {
					tipText.setVisibility(View.VISIBLE);
				}

			}
		});
		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				Intent i = new Intent(TipActivity.this, MainTabActivity.class);
				TipActivity.this.startActivity(i);
			}
		});

		tipCheckBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Checking the box stores false, so a checked box means tips are off;
						// onResume reads the same setting through isTipEnable.
						ConfigurationHelper.saveTipConf(ctx, !isChecked);
					}
				});
	}

	@Override
	protected void onResume() {
		// This runs after onCreate has already sent the request, so with tips turned off the
		// screen leaves even if a tip is on its way.
		super.onResume();
		// Check whether tips are enabled
		if (!isTipEnable()) {
			finish();
			Intent i = new Intent(TipActivity.this, MainTabActivity.class);
			startActivity(i);
		}
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registration in onCreate.
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	/**
	 * Checks if is tip enable.
	 * 
	 * @return true, if is tip enable
	 */
	private boolean isTipEnable() {
		return ConfigurationHelper.retrieveTipConf(this);
	}

	/** The receiver. */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				String response = intent.getStringExtra("httpResponse");

				JsonParser parser = new JsonParser();

				// Check the right Action
				if (intent.getAction().compareTo(TIP_ACTION) == 0) {
					// Only the tip action is handled; any exception while parsing or displaying
					// sends the user on to the main tab screen.
					updateList(parser.parseResponse(response, 18));
				}

			} catch (Exception e) {
				finish();
				Intent i = new Intent(TipActivity.this, MainTabActivity.class);
				startActivity(i);
			}
		}
	};

	/**
	 * Update list.
	 * 
	 * @param parseResponse
	 *            the parse response
	 */
	protected void updateList(BaseResponse parseResponse) {
		// A null response leads straight to the main tab screen instead of showing an empty tip.
		TipResponse tr = (TipResponse) parseResponse;
		if (tr != null) {
			// The image is fetched off the main thread, where Android forbids network access.
			new AsyncTask<String, Void, Bitmap>() {
				@Override
				protected Bitmap doInBackground(String... urls) {
					HttpURLConnection con = null;
					try {
						URL url = new URL(urls[0]);

						con = (HttpURLConnection) url.openConnection();
						InputStream is = con.getInputStream();
						return BitmapFactory.decodeStream(is);
					} catch (Exception e) {
						return null;
					} finally {
						if (con != null) {
							con.disconnect();
						}
					}
				}

				@Override
				protected void onPostExecute(Bitmap bmp) {
					// A failed download returns null, which leaves the image view as it was.
					if (bmp != null) {
						tipImage.setImageBitmap(bmp);
					}
				}
			}.execute(tr.getImgHiSrc());
			// Paragraph tags are stripped before the rest is rendered as HTML, so a body like
			// <p>Hi</p> shows as plain Hi without paragraph breaks.
			String text = tr.getDescription().replace("<p>", "")
					.replace("</p>", "");
			tipText.setText(Html.fromHtml(text));
			tipTitle.setText(tr.getTitle());
			// The text is shown at once and the default image hidden, while the tip image may
			// arrive later.
			tipLayout.setVisibility(View.VISIBLE);
			defaultImage.setVisibility(View.GONE);
		} else {
			finish();
			Intent i = new Intent(TipActivity.this, MainTabActivity.class);
			startActivity(i);
		}

	}
}
