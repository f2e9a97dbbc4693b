/*
 * Shows one coast region's forecast maps as a strip of full-width frames that can be scrolled,
 * scrubbed with a seek bar or played as an animation. onCreate or a map-type toggle calls callWS,
 * which sends a signed request through a RestTask. The answer comes back as a broadcast, is
 * parsed, and populateMap builds one SmartImageView and one hour label per frame. Each frame load
 * reports to notifyImageLoaded, and once the count reaches totImages the progress dialog closes
 * and a new NewThread steps one frame every 800 ms. The play button, the seek bar listener and
 * that thread coordinate through isPlaying, isFinish and lastProgress. onPause clears the bitmaps
 * and stops the thread, and onResume reloads the frames from their view tags.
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

import java.net.URI;
import java.util.ArrayList;

import org.apache.http.client.methods.HttpGet;

import sw.tytandroid.R;
import sw.tytandroid.configuration.ConfigurationHelper;
import sw.tytandroid.md5.MD5Helper;
import sw.tytandroid.models.ImageListElement;
import sw.tytandroid.parser.JsonParser;
import sw.tytandroid.shared.SocialActivity;
import sw.tytandroid.smartImage.AsyncImageLoaderCaller;
import sw.tytandroid.smartImage.SmartImageView;
import sw.tytandroid.webservices.BaseResponse;
import sw.tytandroid.webservices.CoastDataResponse;
import sw.tytandroid.webservices.RestTask;

public class CoastDetailsActivity extends SocialActivity implements AsyncImageLoaderCaller {

	/* WEBSERVICES */
	private static final String SEARCH_URI_COAST = "http://maps-api.example/api/coast.json?coastId=";
	private static final String COAST_METHOD = "coast";
	/**
	 * The same action is handed to RestTask and used in the receiver's filter, so the two must
	 * stay equal for answers to arrive.
	 */
	private static final String SEARCH_ACTION_COAST = "sw.tiempoytemperatura.apicall.COAST_DETAIL";
	/* WEBSERVICES */

	private String regionCode = "";
	private String regionName = "";

	private ImageButton playButton;
	private HorizontalScrollView scrollView;
	private SeekBar seekBar;
	private ToggleButton wavesToggle;
	private ToggleButton windToggle;
	private ToggleButton tempToggle;
	private LinearLayout imageContainer;
	private TextView title;

	private LinearLayout bar;
	private LinearLayout playerBar;
	private LinearLayout socialBar;
	private Button toggleBarBtn; 

	private TextView dateTv;
	private TextView date2Tv;

	/**
	 * Holds one label per frame, in frame order, so a seek bar progress value is also an index
	 * into this list; the player loop runs once per entry.
	 */
	private ArrayList<String> hourLabels;
	// Nothing plays until the frames of a map type have loaded; the player thread shares these.
	private volatile boolean isPlaying = false;
	private volatile boolean isFinish = false;
	/**
	 * Written by the seek bar listener on the UI thread and read by the player thread, which uses
	 * it to resynchronise its loop index.
	 */
	private volatile int lastProgress;

	private String urlToShare = "";
	private String titleToShare = "";
	private Context ctx;
	/**
	 * Null until the first full set of frames has loaded, and replaced after every later full
	 * load.
	 */
	NewThread playMap;

	private int totImages;
	/**
	 * Reset before every load and compared with totImages in notifyImageLoaded.
	 */
	private int numImagesLoaded;
	private ProgressDialog pd;

	private LinearLayout facebookLayout;
	private LinearLayout twitterLayout;
	private LinearLayout mailLayout;
	private TextView imageFail;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.coast_detail_activity);
		ctx=this;
		facebookContext=ctx;
		setViews();
		setListeners();
		// Registered until onDestroy, so an answer that arrives while paused still fills the screen.
		registerReceiver(receiver, new IntentFilter(SEARCH_ACTION_COAST));
		Bundle b = getIntent().getExtras();
		if (b != null){
			regionCode  = b.getString("regionCode");
			regionName = b.getString("regionName");
			titleToShare= "la costa de "+regionName;
			title.setText(regionName);
			numImagesLoaded=0;

			// The dialog stays up until every frame has reported back, or until the answer turns
			// out to be unusable.
			pd = ProgressDialog.show(this, "Cargando...", "Cargando mapas");
			callWS("olas");
		}
		ConfigurationHelper.saveTipResumeFromActivity(this, false);
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		// Dropping the bitmaps before finishing releases their memory.
		clearImages();
		finish();
	}
	@Override
	public void onResume(){
		super.onResume();
		numImagesLoaded=0;
		// onPause released the images: load them again, which starts the player again.
		for (int i=0;i<imageContainer.getChildCount();i++)
			((SmartImageView) imageContainer.getChildAt(i)).setImageUrl((String) imageContainer.getChildAt(i).getTag());
	}
	@Override
	public void onPause(){
		super.onPause();
		clearImages();
		// myStop interrupts the player and joins it, so the UI thread waits here until the player
		// has returned.
		if (playMap != null) playMap.myStop();
	}
	@Override
	public void onDestroy(){
		super.onDestroy();
		unregisterReceiver(receiver);
	}
	private BroadcastReceiver receiver = new BroadcastReceiver(){

		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				String response = intent.getStringExtra("httpResponse");
				JsonParser parser = new JsonParser();
				// populateMap casts the parsed result to CoastDataResponse.
				populateMap(parser.parseResponse(response, 8));
			} catch (Exception e) {
				// Any failure here only closes the dialog, so the screen is not left blocked
				// behind it.
				if (pd != null) pd.dismiss();
			}
		}

	};

	/**
	 * Replaces every frame and label with those in the new answer and rebuilds the seek bar
	 * listener. When the answer is null or has no images, only the dialog is dismissed, because no
	 * image load will ever call notifyImageLoaded.
	 */
	protected void populateMap(BaseResponse parseResponse) {
		clearImages();
		imageContainer.removeAllViews();
		hourLabels = new ArrayList<String>();
		// The old listener reads the hourLabels field, which was just emptied. Detaching it first
		// keeps the setMax and setProgress calls below from indexing into the empty list.
		seekBar.setOnSeekBarChangeListener(null);
		if (parseResponse != null){
			CoastDataResponse response = (CoastDataResponse) parseResponse;
			urlToShare = response.getUrl();
			totImages = response.getImageList().size();
			// When the list is empty, the dialog has to be dismissed here.
			if (totImages > 0){
				for (ImageListElement element : response.getImageList()){
					SmartImageView smartImg = new SmartImageView(this, this);
					smartImg.setScaleType(ImageView.ScaleType.FIT_CENTER);
					// Each frame is exactly as wide as the scroll view, so frame i starts at x = i
					// * width. For example, with a width of 480, progress 3 maps to
					// scrollTo(1440), and a scroll position of 1440 maps back to 3.
					smartImg.setLayoutParams(new ViewGroup.LayoutParams(scrollView.getWidth(), scrollView.getHeight()));
					imageContainer.addView(smartImg);
					smartImg.setTag(element.getSrc());
					smartImg.setImageUrl(element.getSrc());
					hourLabels.add(element.getName());
				}
				if (hourLabels.size() > 0){
					dateTv.setText(hourLabels.get(0));
					date2Tv.setText(hourLabels.get(0));
					// The maximum is the count minus one, so progress indexes hourLabels directly:
					// 12 frames give a range of 0 to 11.
					seekBar.setMax(response.getImageList().size()-1);
					seekBar.setProgress(0);
					seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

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
						public void onProgressChanged(SeekBar seekBar,
								int progress, boolean fromUser) {
							// A drag by the user during playback pauses the player, so the two do
							// not fight over the position.
							if (fromUser && isPlaying){
								isPlaying = false;
								playMap.mySuspend();
								playButton.setImageResource(R.drawable.play_btn);
							}
							scrollView.scrollTo(progress*scrollView.getWidth(), 0);
							dateTv.setText(hourLabels.get(progress));
							date2Tv.setText(hourLabels.get(progress));
							lastProgress = progress;
							// Reaching the last frame ends playback. The player is suspended,
							// lastProgress goes back to 0 and the view scrolls to the first frame,
							// so resuming starts from the beginning.
							if (lastProgress >= hourLabels.size()-1){
								isPlaying = false;
								playMap.mySuspend();
								playButton.setImageResource(R.drawable.play_btn);
								lastProgress = 0;
								scrollView.scrollTo(0,  0);
							}

						}
					});
				}
			}
			else if (pd != null) pd.dismiss();
		}
		else if (pd != null) pd.dismiss();
	}

	private void setViews(){
		title = (TextView) findViewById(R.id.coasTitleTv);
		title.setText(regionName);
		seekBar = (SeekBar) findViewById(R.id.seekBar);
		playButton =(ImageButton) findViewById(R.id.playBtn);
		dateTv = (TextView)findViewById(R.id.dateTv);
		date2Tv = (TextView)findViewById(R.id.date2Tv);
		imageContainer = (LinearLayout)findViewById(R.id.imageContainer);
		bar = (LinearLayout)findViewById(R.id.mapBar);
		playerBar = (LinearLayout) findViewById(R.id.playerBarCoast);
		scrollView = (HorizontalScrollView)findViewById(R.id.horizontalScrollView1);
		toggleBarBtn = (Button) findViewById(R.id.toggleBarBtn);
		wavesToggle = (ToggleButton) findViewById(R.id.wavesToggleButton);
		windToggle = (ToggleButton)findViewById(R.id.windToggleButton);
		tempToggle = (ToggleButton)findViewById(R.id.tempToggleButton);
		socialBar = (LinearLayout) findViewById(R.id.socialBar);
		facebookLayout = (LinearLayout) findViewById(R.id.facebookLayout);
		twitterLayout = (LinearLayout) findViewById(R.id.twitterLayout);
		mailLayout = (LinearLayout)findViewById(R.id.mailLayout);
		imageFail = (TextView) findViewById(R.id.imageFail);
	}
	private void setListeners(){

		playButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Playing is ignored until a full set of frames has loaded and created the player.
				if (playMap == null) return;
				// After the player has run to the end of its loop, a new Thread is needed, which
				// start() creates.
				if (isFinish){
					playMap.start();
					isPlaying = true;
					isFinish = false;
				}
				else if (!isPlaying){
					isPlaying = true;
					playMap.myResume();
					playButton.setImageResource(R.drawable.pause);
					bar.setVisibility(View.GONE);
					playerBar.setVisibility(View.GONE);
					socialBar.setVisibility(View.GONE);
					date2Tv.setVisibility(View.VISIBLE);
				}
				else {
					isPlaying = false;
					playMap.mySuspend();
					playButton.setImageResource(R.drawable.play_btn);
				}
			}
		});

		toggleBarBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// playerBar's visibility decides whether the three bars are all hidden or all
				// shown; date2Tv takes the opposite state.
				if (playerBar.getVisibility() == View.VISIBLE){
					bar.setVisibility(View.GONE);
					playerBar.setVisibility(View.GONE);
					socialBar.setVisibility(View.GONE);
					date2Tv.setVisibility(View.VISIBLE);
				}
				else{
					bar.setVisibility(View.VISIBLE);
					playerBar.setVisibility(View.VISIBLE);
					socialBar.setVisibility(View.VISIBLE);
					date2Tv.setVisibility(View.GONE);
				}
			}
		});

		wavesToggle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				imageFail.setVisibility(View.GONE);
				// Switching map type suspends playback and resets the load count. The new answer
				// then goes through populateMap and notifyImageLoaded, which replaces the player.
				stopIfNecessary();
				pd = ProgressDialog.show(ctx, "Cargando...", "Cargando mapas");
				numImagesLoaded=0;

				// Setting all three states by hand keeps exactly one toggle checked, including
				// when the toggle clicked was already checked and has just flipped off.
				wavesToggle.setChecked(true);
				windToggle.setChecked(false);
				tempToggle.setChecked(false);
				// The map type is sent as mapId and is also part of the request signature.
				callWS("olas");
			}
		});

		windToggle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				imageFail.setVisibility(View.GONE);
				stopIfNecessary();
				pd = ProgressDialog.show(ctx, "Cargando...", "Cargando mapas");
				numImagesLoaded=0;

				wavesToggle.setChecked(false);
				windToggle.setChecked(true);
				tempToggle.setChecked(false);
				callWS("viento");
			}
		});

		tempToggle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				imageFail.setVisibility(View.GONE);
				stopIfNecessary();
				pd = ProgressDialog.show(ctx, "Cargando...", "Cargando mapas");
				numImagesLoaded=0;

				wavesToggle.setChecked(false);
				windToggle.setChecked(false);
				tempToggle.setChecked(true);
				callWS("temperatura-del-agua");
			}
		});
		facebookLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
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
	 * Only suspends the player; the thread itself is stopped and replaced in notifyImageLoaded
	 * once the next set of frames has loaded.
	 */
	private void stopIfNecessary(){
		if (isPlaying){
			isPlaying = false;
			playMap.mySuspend();
		}
		playButton.setImageResource(R.drawable.pause);
	}

	private void callWS(String mapType){
		try {
			// The digest covers the public key, method name, region code, map type and private
			// key, concatenated in that order. Every part except the private key also travels in
			// the query.
			String signature = MD5Helper.md5(MD5Helper.publicKey+COAST_METHOD+regionCode+mapType+MD5Helper.privateKey);
			HttpGet searchRequest = new HttpGet(new URI(SEARCH_URI_COAST+regionCode+"&mapId="+mapType+"&apiKey="+MD5Helper.publicKey+"&signature="+signature));

			RestTask task = new RestTask(this, SEARCH_ACTION_COAST);
			task.execute(searchRequest);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Only the drawables are released; the views and their URL tags stay, so onResume can reload
	 * each frame from its tag.
	 */
	private void clearImages(){
		View v;
		for (int i=0;i<imageContainer.getChildCount();i++){
			v = imageContainer.getChildAt(i);
			if (v instanceof SmartImageView){
				SmartImageView smartImgView = (SmartImageView) v;
				smartImgView.setImageDrawable(null);
			}
		}
		System.gc();
	}

	@Override
	public void notifyImageLoaded(boolean isSuccess) {

		// Failed loads are counted too, so one bad frame still lets the count reach totImages; a
		// failure only reveals the imageFail notice.
		numImagesLoaded++;
		if (!isSuccess) imageFail.setVisibility(View.VISIBLE);
		// With 12 frames, the twelfth callback, whether it succeeded or not, closes the dialog and
		// starts playback.
		if (numImagesLoaded >= totImages) {
			if (pd != null) pd.dismiss();
			// The old player is stopped and joined before the new one is created, so two threads
			// never drive the scroll view at once.
			if (playMap != null) playMap.myStop();
			// The NewThread constructor starts its thread immediately, so playback begins as soon
			// as the last frame is in.
			isFinish = false;
			isPlaying = true;
			playMap = new NewThread("play");
			bar.setVisibility(View.GONE);
			playerBar.setVisibility(View.GONE);
			socialBar.setVisibility(View.GONE);
			date2Tv.setVisibility(View.VISIBLE);
		}

	}
	/**
	 * Runs the frame-stepping loop on its own Thread. Pausing sets suspendFlag under this object's
	 * monitor, and the loop waits on that monitor until myResume clears the flag and notifies it.
	 */
	class NewThread implements Runnable {
		String name; // nombre del hilo
		Thread t;
		boolean suspendFlag;

		NewThread(String threadname) {
			name = threadname;
			t = new Thread(this, name);
			suspendFlag = false;
			t.start(); // Arranca el hilo
		}

		// Vuelve a arrancar la reproducción en un hilo nuevo
		public void start() {
			// A Thread that has finished cannot be started again, so each replay gets a new Thread
			// over this same runnable.
			t = new Thread(this, name);
			t.start(); // Arranca el hilo
		}

		@Override
		public void run() {
			try { 
				// Views may only be touched on the UI thread, so each scroll and progress change
				// is posted through the scroll view.
				scrollView.post(new Runnable() {
					@Override
					public void run() {
						scrollView.scrollTo(0,  0);
						seekBar.setProgress(0);
					}
				});
				for (int i = 0; i < hourLabels.size(); i++) {
					try {
						scrollView.post(new Runnable() {
							@Override
							public void run() {
								scrollView.scrollBy(scrollView.getWidth(), 0);
								// The progress is derived from the scroll offset divided by the
								// frame width, which sets off onProgressChanged and so updates the
								// labels and lastProgress.
								seekBar.setProgress(scrollView.getScrollX()/scrollView.getWidth());
							}
						});
						// Sleeping lets the posted step run. Copying lastProgress into i keeps the
						// loop in step with the seek bar, including user drags and the reset to 0
						// at the last frame.
						Thread.sleep(800);
						// The wait uses this object's monitor, which is the one myResume notifies.
						synchronized(this) {
							while(suspendFlag) {
								wait();
							}
						}
						i = lastProgress;
					} catch (InterruptedException e) {
						e.printStackTrace();
						isPlaying = false;
						return;
					}

				}
				// Marking the loop finished makes the next press of play start a new thread
				// instead of resuming.
				isFinish = true;
				isPlaying = false;
			} catch (Exception e) {}
		}

		synchronized void mySuspend() {
			suspendFlag = true;
		}

		synchronized void myResume() {
			suspendFlag = false;
			notify();
		}

		// Ends the thread for good (a newer one plays, or the screen pauses) and waits for it.
		void myStop() {
			// The interrupt breaks the player out of its sleep or wait, and join blocks the caller
			// until run has returned.
			t.interrupt();
			try {
				t.join();
			} catch (InterruptedException e) {}
		}
	}

}
