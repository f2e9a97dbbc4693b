/*
 * Shows an animated strip of forecast map frames for one region. callWS signs and sends a request
 * for one map type, the broadcast receiver parses the answer, and populateMap lays out one
 * full-width image per frame. Each image load reports through notifyImageLoaded, and once all have
 * reported, a NewThread steps the scroll view one frame width every 800 ms. The seek bar listener
 * is the shared hub: it moves the strip, updates both hour labels and writes lastProgress, which
 * the player thread reads to pick its next frame. The toggles, the play button and the lifecycle
 * callbacks suspend, resume or stop that thread.
 */
package sw.tytandroid.Activities;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.at.ATParams;
import com.at.ATTag;

import java.net.URI;
import java.util.ArrayList;

import org.apache.http.client.methods.HttpGet;

import sw.tytandroid.R;
import sw.tytandroid.bbdd.CitiesDataSource;
import sw.tytandroid.configuration.ConfigurationHelper;
import sw.tytandroid.md5.MD5Helper;
import sw.tytandroid.models.ImageListElement;
import sw.tytandroid.parser.JsonParser;
import sw.tytandroid.shared.SocialActivity;
import sw.tytandroid.shared.XitiTags;
import sw.tytandroid.smartImage.AsyncImageLoaderCaller;
import sw.tytandroid.smartImage.SmartImageView;
import sw.tytandroid.webservices.BaseResponse;
import sw.tytandroid.webservices.MapResponse;
import sw.tytandroid.webservices.RestTask;

public class MapDetailsActivity extends SocialActivity implements
		AsyncImageLoaderCaller {
	/**
	 * Broadcast action shared between the request task and the receiver.
	 */
	private static final String SEARCH_ACTION = "sw.tiempoytemperatura.apicall.MAP_DETAIL";
	/**
	 * Part of the string that callWS hashes for the signature, placed between the public key and
	 * the region code; it is not sent in the query itself.
	 */
	private static final String MAP_METHOD = "map";
	/**
	 * callWS appends the region code, typeCode, apiKey and signature to this base.
	 */
	private static final String SEARCH_URI = "http://forecast.example/api/map.json?regionCode=";
	/**
	 * Stays empty when the activity starts without extras; in that case no request is made and no
	 * frames are shown.
	 */
	private String regionCode = "";
	private String regionName = "";
	private TextView title;
	private ImageButton playButton;
	private TextView dateTv;
	private TextView date2Tv;
	private LinearLayout bar;
	private LinearLayout playerBar;
	private HorizontalScrollView scrollView;
	private LinearLayout imageContainer;
	private Button toggleBarBtn;
	private ToggleButton rainToggle;
	private ToggleButton cloudsToggle;
	private ToggleButton pressureToggle;
	private ToggleButton satelliteToggle;
	private ToggleButton tempToggle;
	private LinearLayout socialBar;
	private LinearLayout facebookLayout;
	private LinearLayout twitterLayout;
	private LinearLayout mailLayout;
	/**
	 * One label per frame, in frame order: index i names the image at scroll offset i times the
	 * view width. populateMap replaces this list rather than clearing it.
	 */
	private ArrayList<String> hourLabels;
	// Nothing plays until the frames of a map type have loaded (a region may lack the first type).
	// The player thread shares isPlaying and lastProgress.
	private volatile boolean isPlaying = false;
	private boolean isFinish = false;
	/**
	 * Index of the frame on screen. The seek bar listener writes it on the UI thread, the player
	 * thread reads it after each step, and it goes back to 0 when the last frame is reached.
	 */
	volatile int lastProgress;
	private SeekBar progressBar;
	/**
	 * Counts notifyImageLoaded calls for the current frame set, failed loads included; each new
	 * request and each resume set it back to zero.
	 */
	private int numImagesLoaded;
	private Context ctx;
	private CitiesDataSource dataSource;
	NewThread playMap;
	private ProgressDialog pd;
	private int totImages;
	/**
	 * Filled from the last map response and passed to the three share actions; empty until a
	 * response arrives.
	 */
	private String urlToShare = "";
	private String titleToShare = "";
	private TextView imageFail;
	public static ATTag attag = null;

	/**
	 * Listens for the action that callWS hands to RestTask, and reads the raw body from the
	 * httpResponse extra.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			JsonParser parser;
			try {
				String response = intent.getStringExtra("httpResponse");
				parser = new JsonParser();
				populateMap(parser.parseResponse(response, 15));
			} catch (Exception e) {
				e.printStackTrace();
				if (pd != null)
					pd.dismiss();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map_detail_activity);
		ctx = this;
		facebookContext = ctx;
		dataSource = new CitiesDataSource(this);
		dataSource.open();
		setViews();
		setListeners();
		// Registered until onDestroy, so an answer that arrives while paused still fills the strip.
		registerReceiver(receiver, new IntentFilter(SEARCH_ACTION));
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			regionCode = extras.getString("regionCode");
			regionName = extras.getString("regionName");
			title.setText(regionName);
			// notifyImageLoaded dismisses this dialog once every frame has loaded; populateMap or
			// the receiver dismiss it when there are no frames or parsing fails.
			pd = ProgressDialog
					.show(this, "Cargando...", "Cargando mapas");
			// The type codes sent to the service are lowercase and unaccented, unlike the labels
			// that setButtons matches.
			callWS("lluvia");
			setButtons(extras.getStringArrayList("regionMaps"));
		}
		// Clears the flag that MapGroupActivity.onResume checks before it returns to its first
		// screen.
		ConfigurationHelper.saveTipResumeFromActivity(this, false);
		// Initialises the tracker and sends the tag for this screen.
		attag = ATTag.init(MapDetailsActivity.this, XitiTags.SUBDOMAIN,
				XitiTags.SITEID, XitiTags.SUBSITE);
		ATParams atp = new ATParams();
		atp.setLevel2(XitiTags.MAPAS_MAPA);
		atp.xt_sendTag();
	}

	private void setButtons(ArrayList<String> buttons) {
		// A label reveals its toggle only on an exact match, case and accents included. Unknown
		// labels are ignored, and a repeated label sets the same visibility again.
		for (String s : buttons) {
			if (s.compareTo("Lluvia") == 0)
				rainToggle.setVisibility(View.VISIBLE);
			if (s.compareTo("Nubes") == 0)
				cloudsToggle.setVisibility(View.VISIBLE);
			if (s.compareTo("Presión") == 0)
				pressureToggle.setVisibility(View.VISIBLE);
			if (s.compareTo("Satélite") == 0)
				satelliteToggle.setVisibility(View.VISIBLE);
			if (s.compareTo("Temperatura") == 0)
				tempToggle.setVisibility(View.VISIBLE);
		}

	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		// Free some memory by clearing
		// downloaded images from memory.
		clearImages();
		// Finishing right after clearing means the activity isn't left showing a strip of empty
		// image views.
		finish();
	}

	@Override
	public void onResume() {
		super.onResume();
		numImagesLoaded = 0;
		// Load the released images again, which starts the player again.
		for (int i = 0; i < imageContainer.getChildCount(); i++)
			((SmartImageView) imageContainer.getChildAt(i))
					.setImageUrl((String) imageContainer.getChildAt(i).getTag());
	}

	@Override
	public void onPause() {
		super.onPause();
		// myStop interrupts the player and waits for it, so no frame steps run against the
		// released images. The frame views stay in the container, with their URLs in the tags, for
		// onResume.
		dataSource.close();
		clearImages();
		if (playMap != null)
			playMap.myStop();
		if (pd != null)
			pd.dismiss();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}

	/**
	 * Tears down the previous frame set before building the new one; a null response only does the
	 * teardown and dismisses the dialog.
	 */
	protected void populateMap(BaseResponse parseResponse) {
		clearImages();
		imageContainer.removeAllViews();
		hourLabels = new ArrayList<String>();
		// Detached because hourLabels is now empty, and a progress change reaching the old
		// listener would index it out of range. The listener is attached again only after
		// setProgress(0), so that reset fires no callback.
		progressBar.setOnSeekBarChangeListener(null);
		if (parseResponse != null) {
			// The cast expects the parser to return a MapResponse for code 15; a
			// ClassCastException propagates to the receiver, which dismisses the dialog.
			MapResponse response = (MapResponse) parseResponse;
			titleToShare = "el mapa de " + response.getMap().getZoneName();
			urlToShare = response.getMap().getUrl();
			// Only totImages notifyImageLoaded calls dismiss the dialog and create the playback
			// thread. With an empty list the dialog is dismissed below and no thread is made.
			totImages = response.getImageList().size();
			if (totImages > 0) {
				String fileNameUrlDivided[];
				String fileName;
				SmartImageView image;
				for (ImageListElement element : response.getImageList()) {
					fileNameUrlDivided = element.getSrc().split("/");
					fileName = fileNameUrlDivided[fileNameUrlDivided.length - 1]
							.split("\\.")[0];
					// Every frame takes the size of the scroll view, so frame i starts at i times
					// its width; on a 720-pixel view, frame 3 begins at x = 2160.
					image = new SmartImageView(this, this);
					image.setScaleType(ImageView.ScaleType.FIT_CENTER);
					image.setLayoutParams(new ViewGroup.LayoutParams(scrollView
							.getWidth(), scrollView.getHeight()));
					imageContainer.addView(image);
					// The tag keeps the URL so that onResume can reload the image after
					// clearImages has dropped its drawable.
					image.setTag(element.getSrc());
					image.setImageUrl(element.getSrc());
					hourLabels.add(element.getName());
				}
				if (hourLabels.size() > 0) {
					dateTv.setText(hourLabels.get(0));
					date2Tv.setText(hourLabels.get(0));
					// The maximum is the last index, so 12 frames give a range of 0 to 11,
					// matching the hourLabels indices.
					progressBar.setMax(response.getImageList().size() - 1);
					progressBar.setProgress(0);
					progressBar
							.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
								@Override
								public void onStopTrackingTouch(SeekBar seekBar) {
									bar.setVisibility(View.GONE);
									playerBar.setVisibility(View.GONE);
									socialBar.setVisibility(View.GONE);
									date2Tv.setVisibility(View.VISIBLE);
								}

								@Override
								public void onStartTrackingTouch(SeekBar seekBar) {
									bar.setVisibility(View.GONE);
									socialBar.setVisibility(View.GONE);
								}

								@Override
								public void onProgressChanged(
										SeekBar seekBar,
										int progress, boolean fromUser) {
									// A drag by the user pauses playback; changes made by the
									// player thread arrive with fromUser false and leave it
									// playing.
									if (fromUser && isPlaying) {
										isPlaying = false;
										playMap.mySuspend();
										playButton
												.setImageResource(R.drawable.play_btn);
									}
									// Every progress change, whether it comes from the thread, a
									// drag or setProgress, moves the strip to that frame; progress
									// 3 on a 720-pixel view scrolls to 2160.
									scrollView.scrollTo(
											scrollView.getWidth() * progress, 0);
									dateTv.setText(hourLabels.get(progress));
									date2Tv.setText(hourLabels.get(progress));
									lastProgress = progress;

									// The last frame suspends the player and rewinds the strip to
									// the first frame; with 12 frames this fires at progress 11.
									if (lastProgress >= hourLabels.size() - 1) {
										isPlaying = false;
										playMap.mySuspend();
										playButton
												.setImageResource(R.drawable.play_btn);
										lastProgress = 0;
										scrollView.scrollTo(0, 0);
									}

								}
							});

				}
			} else if (pd != null)
				pd.dismiss();
		} else if (pd != null)
			pd.dismiss();
	}

	private void setViews() {
		title = (TextView) findViewById(R.id.mapTitleTv);
		playButton = (ImageButton) findViewById(R.id.playBtn);
		dateTv = (TextView) findViewById(R.id.dateTv);
		date2Tv = (TextView) findViewById(R.id.date2Tv);
		imageContainer = (LinearLayout) findViewById(R.id.imageContainer);
		bar = (LinearLayout) findViewById(R.id.mapBar);
		playerBar = (LinearLayout) findViewById(R.id.playerBar);
		scrollView = (HorizontalScrollView) findViewById(R.id.horizontalScrollView1);
		toggleBarBtn = (Button) findViewById(R.id.toggleBarBtn);
		rainToggle = (ToggleButton) findViewById(R.id.rainToggleButton);
		cloudsToggle = (ToggleButton) findViewById(R.id.cloudToggleButton);
		pressureToggle = (ToggleButton) findViewById(R.id.pressureToggleButton);
		satelliteToggle = (ToggleButton) findViewById(R.id.satelliteToggleButton);
		tempToggle = (ToggleButton) findViewById(R.id.tempToggleButton);
		socialBar = (LinearLayout) findViewById(R.id.socialBar);
		facebookLayout = (LinearLayout) findViewById(R.id.facebookLayout);
		twitterLayout = (LinearLayout) findViewById(R.id.twitterLayout);
		mailLayout = (LinearLayout) findViewById(R.id.mailLayout);
		progressBar = (SeekBar) findViewById(R.id.prgressMapBar);
		imageFail = (TextView) findViewById(R.id.imageFail);
	}

	private void setListeners() {

		playButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Does nothing until notifyImageLoaded has created the player.
				if (playMap == null)
					return;
				// This branch restarts through NewThread.start, which builds a fresh Thread and
				// begins again from frame 0.
				if (isFinish) {
					lastProgress = 0;
					scrollView.scrollBy(0, 0);
					progressBar.setProgress(0);
					playMap.start();
					isPlaying = true;
					isFinish = false;
				} else {
					// Otherwise the button alternates between resume and suspend. Resume wakes the
					// waiting thread and hides the bars.
					if (!isPlaying) {
						isPlaying = true;
						playMap.myResume();
						playButton.setImageResource(R.drawable.pause);
						bar.setVisibility(View.GONE);
						playerBar.setVisibility(View.GONE);
						socialBar.setVisibility(View.GONE);
						date2Tv.setVisibility(View.VISIBLE);
					} else {
						isPlaying = false;
						playMap.mySuspend();
						playButton.setImageResource(R.drawable.play_btn);
					}
				}
			}
		});

		toggleBarBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// playerBar's visibility decides which way to switch; the overlay date shows
				// exactly when the bars are hidden.
				if (playerBar.getVisibility() == View.VISIBLE) {
					bar.setVisibility(View.GONE);
					playerBar.setVisibility(View.GONE);
					socialBar.setVisibility(View.GONE);
					date2Tv.setVisibility(View.VISIBLE);
				} else {
					bar.setVisibility(View.VISIBLE);
					playerBar.setVisibility(View.VISIBLE);
					socialBar.setVisibility(View.VISIBLE);
					date2Tv.setVisibility(View.GONE);
				}
			}
		});

		rainToggle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Every type toggle runs the same steps in this order: hide the failure note,
				// pause the player, show the dialog, zero the load count, leave only itself
				// checked, then request its type. The count must be zero before callWS because
				// every new image reports to notifyImageLoaded.
				imageFail.setVisibility(View.GONE);
				stopIfNecessary();
				pd = ProgressDialog.show(ctx, "Cargando...", "Cargando mapas");
				numImagesLoaded = 0;
				rainToggle.setChecked(true);
				cloudsToggle.setChecked(false);
				satelliteToggle.setChecked(false);
				tempToggle.setChecked(false);
				pressureToggle.setChecked(false);
				callWS("lluvia");
			}
		});

		cloudsToggle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				imageFail.setVisibility(View.GONE);
				stopIfNecessary();
				pd = ProgressDialog.show(ctx, "Cargando...", "Cargando mapas");
				numImagesLoaded = 0;
				rainToggle.setChecked(false);
				cloudsToggle.setChecked(true);
				satelliteToggle.setChecked(false);
				tempToggle.setChecked(false);
				pressureToggle.setChecked(false);
				// Same steps as the rain toggle, with the nubes type code.
				callWS("nubes");

			}
		});

		pressureToggle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				imageFail.setVisibility(View.GONE);
				stopIfNecessary();
				pd = ProgressDialog.show(ctx, "Cargando...", "Cargando mapas");
				numImagesLoaded = 0;
				rainToggle.setChecked(false);
				cloudsToggle.setChecked(false);
				satelliteToggle.setChecked(false);
				tempToggle.setChecked(false);
				pressureToggle.setChecked(true);
				// Same steps as the rain toggle, with the presion type code.
				callWS("presion");
			}
		});

		satelliteToggle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				imageFail.setVisibility(View.GONE);
				stopIfNecessary();
				pd = ProgressDialog.show(ctx, "Cargando...", "Cargando mapas");
				numImagesLoaded = 0;
				rainToggle.setChecked(false);
				cloudsToggle.setChecked(false);
				satelliteToggle.setChecked(true);
				tempToggle.setChecked(false);
				pressureToggle.setChecked(false);
				callWS("satelite");
			}
		});

		tempToggle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				imageFail.setVisibility(View.GONE);
				stopIfNecessary();
				pd = ProgressDialog.show(ctx, "Cargando...", "Cargando mapas");
				numImagesLoaded = 0;
				rainToggle.setChecked(false);
				cloudsToggle.setChecked(false);
				satelliteToggle.setChecked(false);
				tempToggle.setChecked(true);
				pressureToggle.setChecked(false);
				callWS("temperatura");
			}
		});

		facebookLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clears the resume flag before leaving for the share target, as onCreate does.
				ConfigurationHelper.saveTipResumeFromActivity(ctx, false);
				shareOnFacebook(titleToShare, urlToShare);

			}
		});

		twitterLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ConfigurationHelper.saveTipResumeFromActivity(ctx, false);
				shareOnTwitter(titleToShare, urlToShare);

			}
		});

		mailLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ConfigurationHelper.saveTipResumeFromActivity(ctx, false);
				shareOnMail(titleToShare, urlToShare);

			}
		});
	}

	/**
	 * Suspends the player rather than stopping it; notifyImageLoaded stops the old thread later.
	 * The pause icon is set because the new frame set starts playing by itself once it has loaded.
	 */
	private void stopIfNecessary() {
		if (isPlaying) {
			isPlaying = false;
			playMap.mySuspend();
		}
		playButton.setImageResource(R.drawable.pause);
	}

	/**
	 * The signature is the MD5 of the public key, "map", the region code, the type and the private
	 * key, joined in that order; only the public key and the signature travel in the query. The
	 * answer comes back as a broadcast on SEARCH_ACTION. Any failure, such as a region code that
	 * makes an invalid URI, is printed and no request is sent.
	 */
	private void callWS(String mapType) {
		String signature;
		try {
			signature = MD5Helper.md5(MD5Helper.publicKey + MAP_METHOD
					+ regionCode + mapType + MD5Helper.privateKey);
			HttpGet searchRequest = new HttpGet(new URI(SEARCH_URI + regionCode
					+ "&typeCode=" + mapType + "&apiKey="
					+ MD5Helper.publicKey + "&signature=" + signature));
			RestTask task = new RestTask(this, SEARCH_ACTION);
			task.execute(searchRequest);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only the drawables are dropped; the views and their URL tags stay, which is what lets
	 * onResume reload them.
	 */
	private void clearImages() {
		// Free the memory used by the
		// loaded images (bitmaps).
		View v;
		for (int i = 0; i < imageContainer.getChildCount(); i++) {
			v = imageContainer.getChildAt(i);
			if (v instanceof SmartImageView) {
				((SmartImageView) v).setImageDrawable(null);
			}
		}
		// Force to run Garbage Collector.
		System.gc();
	}

	@Override
	public void notifyImageLoaded(boolean success) {
		numImagesLoaded++;
		if (!success)
			imageFail.setVisibility(View.VISIBLE);
		if (numImagesLoaded >= totImages) {
			if (pd != null)
				pd.dismiss();
			if (playMap != null)
				playMap.myStop();
			isFinish = false;
			isPlaying = true;
			// The constructor starts the thread, so playback begins without a press of play.
			playMap = new NewThread("play");
			bar.setVisibility(View.GONE);
			playerBar.setVisibility(View.GONE);
			socialBar.setVisibility(View.GONE);
			date2Tv.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Player loop with a cooperative pause: mySuspend and myResume flip suspendFlag under the
	 * object's lock, and myStop ends the thread by interrupting it.
	 */
	class NewThread implements Runnable {
		Thread t;
		boolean suspendFlag;
		String name;
		int lastProgress = 0;

		NewThread(String threadname) {
			name = threadname;
			t = new Thread(this, name);
			suspendFlag = false;
			t.start();
		}

		public void start() {
			// A Thread can run only once, so a restart needs a new one on this same Runnable.
			t = new Thread(this, name);
			t.start();
		}

		@Override
		public void run() {
			try {

				// UI changes are posted to the main thread; this thread itself only sleeps and
				// waits.
				scrollView.post(new Runnable() {
					@Override
					public void run() {
						scrollView.scrollTo(0, 0);
						progressBar.setProgress(0);
					}
				});

				// After each step the index is overwritten from lastProgress, so the next frame
				// follows whatever the seek bar last showed. After a drag to 5, the next step
				// shows 6.
				for (int i = 0; i < hourLabels.size(); i++) {
					try {

						scrollView.post(new Runnable() {
							@Override
							public void run() {
								scrollView
										.scrollBy(scrollView.getWidth(), 0);
								// Progress comes from the real scroll position: scrollX 2160 on a
								// 720-pixel view gives 3, which fires onProgressChanged with
								// fromUser false.
								progressBar.setProgress(scrollView.getScrollX()
										/ scrollView.getWidth());
							}
						});

						// Each frame stays on screen for 800 ms, so 12 frames take about 9.6
						// seconds.
						Thread.sleep(800);
						// The pause check comes after the sleep, so a suspend made during the
						// sleep takes effect before the next frame is posted.
						synchronized (this) {
							while (suspendFlag) {
								wait();
							}
						}
						// The activity's lastProgress, not NewThread's own field of the same name.
						i = MapDetailsActivity.this.lastProgress;
					} catch (InterruptedException e) {
						// An interrupt from myStop lands in sleep or wait and ends the run.
						e.printStackTrace();
						isPlaying = false;
						return;
					}
				}
			} catch (Exception e) {
			}

		}

		synchronized void mySuspend() {
			// Only sets the flag; the thread parks at its next check.
			suspendFlag = true;
		}

		synchronized void myResume() {
			suspendFlag = false;
			// Wakes the thread if it is already waiting in run.
			notify();
		}

		/**
		 * Ends the thread for good (a newer one plays, or the screen pauses) and waits for it.
		 */
		void myStop() {
			// join blocks the calling UI thread until run returns; run never waits on the UI
			// thread, so the join ends once the interrupt is noticed.
			t.interrupt();
			try {
				t.join();
			} catch (InterruptedException e) {
			}
		}
	}
}
