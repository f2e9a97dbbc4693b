/*
 * Shows the weather forecast for one city. onCreate reads the city from the intent extras, and
 * loadNewCity sends a signed HTTP request through RestTask. The receiver registered in onResume
 * passes the JSON reply to populateFields, which fills the hourly, three-hourly and daily rows and
 * the current-conditions header. When the extras carry a list of city ids, horizontal flings on
 * the scroll view step through that list, wrapping at both ends, and reload the forecast. After a
 * forecast is shown, tilting the device sideways opens CityGPSHorizontalActivity with the hourly
 * graph model built from that forecast.
 */
package sw.tytandroid.Activities;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.at.ATParams;
import com.at.ATTag;

import java.net.URI;
import java.util.Calendar;
import java.util.Locale;

import org.apache.http.client.methods.HttpGet;

import sw.tytandroid.R;
import sw.tytandroid.bbdd.CitiesDataSource;
import sw.tytandroid.configuration.ConfigurationHelper;
import sw.tytandroid.icons.IconsMap;
import sw.tytandroid.md5.MD5Helper;
import sw.tytandroid.models.CityInfoModel;
import sw.tytandroid.models.DailyForecastElement;
import sw.tytandroid.models.GraphicColumModel;
import sw.tytandroid.models.GraphicModel;
import sw.tytandroid.models.HourForecastElement;
import sw.tytandroid.parser.JsonParser;
import sw.tytandroid.shared.BackgroundUtil;
import sw.tytandroid.shared.DateUtils;
import sw.tytandroid.shared.SocialActivity;
import sw.tytandroid.shared.UnitConverterUtils;
import sw.tytandroid.shared.XitiTags;
import sw.tytandroid.webservices.BaseResponse;
import sw.tytandroid.webservices.ForecastResponse;
import sw.tytandroid.webservices.RestTask;

public class CityGPSDetailActivity extends SocialActivity implements SensorEventListener,View.OnClickListener{
	private ProgressDialog pd;
	private ImageView background;
	private TextView cityTitle;
	private TextView citySubtitle;
	private TextView lastUpdate;
	private TextView todayDate;
	private TextView tomorrowDate;
	private TextView pastTomorrowDate;
	private TextView sunset;
	private TextView sunrise;
	private TextView temp;
	private TextView moonPhase;
	private TextView humidity;
	private TextView windDirection;
	private TextView speedMagnitude;
	private TextView nextThreeDays;
	private TextView nextFourDays;
	private ImageView iconImage;
	private LinearLayout todayLayout;
	private LinearLayout pastTomorrowLayout;
	private LinearLayout pastTomorrow21LessLayout;
	private LinearLayout past3daysLayout;
	private LinearLayout past4daysLayout;
	private LinearLayout otherDaysLayout;
	private ImageView moonPhaseIcon;
	private ImageView mainWindIcon;
	private CheckBox addToFavorites;
	private ScrollView scrollView;
	private LinearLayout tomorrowLayout;
	private ToggleButton addToFavoritesBig;
	private ToggleButton addToFavoritesSmall;
	private CitiesDataSource dataSource;
	private boolean isGPS;
	private LinearLayout todayDateTvLayout;
	private LinearLayout tomorrowDateTvLayout;
	private LinearLayout pastTomorrowTvLayout;
	private LinearLayout next3daysTvLayout;
	private LinearLayout next4daysTvLayout;
	/**
	 * Ids that swipes cycle through, in order; stays null when the extras have no "citiesId",
	 * which is exactly the case where isGPS is true.
	 */
	private int[] citiesIds;
	private int cityId;
	private String cityName;
	/**
	 * Index into citiesIds and into info's city and province name lists; increaseCity and
	 * decreaseCity keep it within 0..citiesIds.length-1.
	 */
	private int currentCity;
	/**
	 * In pixels: a fling only changes city when it moves more than 120 horizontally and drifts no
	 * more than 250 vertically.
	 */
	private static final int SWIPE_MIN_DISTANCE = 120;
	private static final int SWIPE_MAX_OFF_PATH = 250;
	private GestureDetector gestureDetector;
	private View.OnTouchListener gestureListener;
	private String provinceName;
	private String provinceCode;
	private static final String SEARCH_URI = "http://forecast.example/api/forecast.json?id=";
	/**
	 * Goes into the MD5 signature input, not into the URL path.
	 */
	private static final String SEARCH_FORECAST_METHOD_NAME = "forecast";
	/**
	 * RestTask gets this action and the receiver filters on it, so the two must stay equal.
	 */
	private static final String SEARCH_ACTION = "sw.tiempoytemperatura.apicall.CITY_FORECAST";
	private CityInfoModel info;
	private Context parentContext;
	private Context context;
	private String urlToShare;
	private LinearLayout facebookLayout;
	private LinearLayout twitterLayout;
	private LinearLayout mailLayout;
	private SensorManager mSensorManager;
	private Sensor mAccelerometer;
	/**
	 * Low-pass weight: each new accelerometer reading contributes 10% and the running value keeps
	 * 90%.
	 */
	private float kFilteringFactor = 0.1f;
	private float accelX;
	private float accelY;
	/**
	 * Latch so one sideways tilt starts the horizontal activity only once; onResume clears it.
	 */
	private boolean graphInitiate;
	private GraphicModel graphicToday;
	/**
	 * False while a forecast is loading; populateFields sets it true only after a non-null
	 * response, so the graph is never opened before graphicToday is built.
	 */
	private boolean canRotate;
	public static ATTag attag =null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.city_gps_detail_activity);
		setViews();
		dataSource = new CitiesDataSource(this);
		dataSource.open();
		mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		mAccelerometer = mSensorManager.getDefaultSensor( Sensor.TYPE_ACCELEROMETER );
		context = this;
		// The progress dialog in loadNewCity is shown on this parent activity rather than on this
		// one.
		parentContext = this.getParent();
		facebookContext = this.getParent();
		Bundle extras = this.getIntent().getExtras();
		if(extras!=null){
			cityId = extras.getInt("cityId");
			cityName = extras.getString("cityName");
			provinceName = extras.getString("provinceName");
			provinceCode = extras.getString("provinceCode");
			// info is optional; without it the subtitle falls back to the provinceName extra.
			if(extras.containsKey("info"))
				info = extras.getParcelable("info");
			else
				info = null;
			String cityType = extras.getString("cityType");
			// The presence of "citiesId" selects the mode: list mode locates cityId in the list
			// and enables swipes, while GPS mode stores favorites with the name fields taken from
			// the extras.
			if(extras.containsKey("citiesId")){
				if(cityType.compareTo("favoritas")==0)
					addToFavorites.setChecked(true);
				citiesIds = extras.getIntArray("citiesId");
				isGPS = false;
				setCurrentCity();
			}
			else isGPS = true;
				// Listeners and the first load happen only inside the extras branch; with no
				// extras the screen is never filled.
				setListeners();
				loadNewCity();	
			}
		  // Initialisation Xiti
        attag = ATTag.init(this, XitiTags.SUBDOMAIN, XitiTags.SITEID, XitiTags.SUBSITE);
        // The page tag is sent once per creation, with level 2 set to the city-detail constant.
        ATParams atp = new ATParams();
        atp.setLevel2(XitiTags.LUGAR_FICHA);
        atp.xt_sendTag();
	}
	private void loadNewCity(){

		try {
			// Tilting is disabled for the whole load so the horizontal graph cannot open with the
			// previous city's data.
			canRotate = false;
	        pd = ProgressDialog.show(parentContext, "Cargando...", "Cargando datos meteorológicos");
	        // The hash input is public key, method name, city id and private key, concatenated in
	        // that order. Only the public key and the hash appear in the URL.
	        String signature = MD5Helper.md5(MD5Helper.publicKey+SEARCH_FORECAST_METHOD_NAME+cityId+MD5Helper.privateKey);
	    	final HttpGet searchRequest = new HttpGet(new URI(SEARCH_URI+cityId+"&apiKey="+MD5Helper.publicKey+"&signature="+signature));
	    	// The response arrives through the receiver registered for SEARCH_ACTION, which reads
	    	// its "httpResponse" extra. That receiver exists only between onResume and onPause.
	    	RestTask task = new RestTask(this,SEARCH_ACTION);
			task.execute(searchRequest);
		} catch (Exception e) {
			e.printStackTrace();
			if(pd!=null)
				pd.dismiss();	
		} 
    }
	@Override
	protected void onResume() {
		super.onResume();
		// Reopens the data source that onPause closed, so the favorite listeners and
		// populateFields can query it again.
		dataSource.open();
		registerReceiver(receiver, new IntentFilter(SEARCH_ACTION));
		mSensorManager.registerListener( this, mAccelerometer, SensorManager.SENSOR_DELAY_UI);
		// Clearing the latch here lets a tilt open the graph again after the user returns from the
		// horizontal activity.
		graphInitiate = false;
	}

	@Override
	protected void onPause() {
		super.onPause();
		dataSource.close();
		unregisterReceiver(receiver);
		mSensorManager.unregisterListener( this );
		// The answer of a forecast still loading can no longer come: its dialog goes too.
		if(pd!=null)
			pd.dismiss();
	}
	  private void setViews(){
	    	mainWindIcon = (ImageView) findViewById(R.id.mainWindicon);
	    	addToFavorites = (CheckBox) findViewById(R.id.favoritosCheck);
	    	cityTitle = (TextView) findViewById(R.id.cityTitleTv);
	    	citySubtitle = (TextView) findViewById(R.id.citySubtitleTv);
	    	todayDate = (TextView) findViewById(R.id.todayDateTv);
	    	speedMagnitude = (TextView) findViewById(R.id.speedMagnitude);
	    	tomorrowDate = (TextView) findViewById(R.id.tomorrowDateTv);
	    	pastTomorrowDate = (TextView) findViewById(R.id.pastTomorrowText);
	    	sunset = (TextView) findViewById(R.id.sunsetTv);	
	    	sunrise = (TextView) findViewById(R.id.sunriseTv);
	    	temp = (TextView) findViewById(R.id.tempTv);
	    	moonPhase = (TextView) findViewById(R.id.moonPhaseTv);
	    	humidity = (TextView) findViewById(R.id.humidityTv);
	    	windDirection = (TextView) findViewById(R.id.windDirectionTv);
	    	nextThreeDays = (TextView) findViewById(R.id.nextThreeDaysTv);
	    	nextFourDays = (TextView) findViewById(R.id.nextFourDaysTv);
	    	iconImage = (ImageView) findViewById(R.id.conditionIconImage);
	    	todayLayout = (LinearLayout) findViewById(R.id.todayLayout);
	    	moonPhaseIcon = (ImageView) findViewById(R.id.moonPhaseIcon);
	    	scrollView = (ScrollView) findViewById(R.id.cityDetailScrollView);
	    	tomorrowLayout = (LinearLayout) findViewById(R.id.tomorrowLayout);
	    	pastTomorrowLayout = (LinearLayout) findViewById(R.id.pastTomorrowLayout);
	    	pastTomorrow21LessLayout = (LinearLayout) findViewById(R.id.pastTomorrowLess21);
	    	past3daysLayout = (LinearLayout) findViewById(R.id.pastThreeDaysLayout);
	    	past4daysLayout = (LinearLayout) findViewById(R.id.pastFourDaysLayout);
	    	otherDaysLayout = (LinearLayout) findViewById(R.id.otherDays);
	    	addToFavoritesBig = (ToggleButton) findViewById(R.id.big_add_favorites);
	    	addToFavoritesSmall = (ToggleButton) findViewById(R.id.small_add_favorites);
	    	todayDateTvLayout = (LinearLayout) findViewById(R.id.todayDateTvLayout);
	    	tomorrowDateTvLayout = (LinearLayout) findViewById(R.id.tomorrowDateTvLayout);
	    	pastTomorrowTvLayout = (LinearLayout) findViewById(R.id.pastTomorrowTextLayout);
	    	next3daysTvLayout = (LinearLayout) findViewById(R.id.nextThreeDaysTvLayout);
	    	next4daysTvLayout = (LinearLayout) findViewById(R.id.nextFourDaysTvLayout);
	    	facebookLayout = (LinearLayout) findViewById(R.id.facebookLayout);
	    	twitterLayout = (LinearLayout) findViewById(R.id.twitterLayout);
	    	mailLayout = (LinearLayout) findViewById(R.id.mailLayout);
	    	lastUpdate = (TextView) findViewById(R.id.lastUpdateHour);
	    	background = (ImageView) findViewById(R.id.backgroundImg);
	    	BackgroundUtil.setBackgroundActivity(background);
	    }
	  
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
	
	@Override
	public void onSensorChanged(SensorEvent event) {
		if(canRotate)
		    switch(event.sensor.getType()){
	        case Sensor.TYPE_ACCELEROMETER:
	            if(event.values!=null){
	            	// The axes are swapped: accelX smooths values[1] and accelY smooths values[0].
	            	// Starting from 0 with a steady reading of 9.8, accelY is 9.8·(1−0.9ⁿ) after n
	            	// events: 4.6 after six events and 5.1 after seven, so the tilt triggers on
	            	// the seventh event.
	            	accelX = (float)(event.values[1] * kFilteringFactor + accelX * (1.0 - kFilteringFactor));
		    		accelY = (float)(event.values[0] * kFilteringFactor + accelY * (1.0 - kFilteringFactor));
		    		// accelX below 1 means almost no gravity along the device's y axis. An accelY
		    		// above 5 or below −5 then matches either landscape side, and both branches
		    		// open the same activity.
		    		if(accelX<1 && accelY>5 && !graphInitiate){
		    			graphInitiate = true;
		    			Intent i = new Intent(this, CityGPSHorizontalActivity.class);
		    			i.putExtra("parcelable", graphicToday);
		    			startActivity(i);

		    		}
		    		
		    		else if(accelX<1 && accelY<-5 && !graphInitiate){
		    			graphInitiate=true;
		    			Intent i = new Intent(this, CityGPSHorizontalActivity.class);
		    			i.putExtra("parcelable", graphicToday);
		    			startActivity(i);
		    		}
		    		
	        }
	        
	        // Belongs to the accelerometer case; other sensor types fall through to default and do
	        // nothing.
	        break;
	        default:
	        break;
		}
	}
	
	private void setListeners() {
		// Swipes are only wired in list mode, because increaseCity and decreaseCity index
		// citiesIds and info.
		if(!isGPS){
			gestureDetector = new GestureDetector(new MyGestureDetector());
			gestureListener = new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					return gestureDetector.onTouchEvent(event);
				}
			};
			scrollView.setOnTouchListener(gestureListener);
		}
		// Reads names from info at currentCity, so this checkbox path requires info to be present.
		// Checking also drops the id from the last-cities table.
		addToFavorites.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean newState) {
			    		if(newState){
			    			dataSource.insertFavoriteCity(info.getCityNames().get(currentCity),cityId+"",
			    					info.getProvinceNames().get(currentCity),info.getProvinceCodes().get(currentCity));
			    			dataSource.deleteFromLastCities(cityId+"");
			    		}
			    		else{
			    			dataSource.deleteFavoriteCity(cityId);
			    		}
			}
	    	
	    });
	    
	    // The big and small toggles mirror each other. Each one writes the favorite and then sets
	    // the other's checked state. ToggleButton.setChecked does not fire an OnClickListener, so
	    // the mirroring never loops back.
	    addToFavoritesBig.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(addToFavoritesBig.isChecked()){
					// List mode takes the names from info at currentCity; GPS mode uses the name
					// fields read from the extras.
					if(!isGPS)
			    		dataSource.insertFavoriteCity(info.getCityNames().get(currentCity),cityId+"",
			    				info.getProvinceNames().get(currentCity),info.getProvinceCodes().get(currentCity));
			    	else
			    		dataSource.insertFavoriteCity(cityName,cityId+"",provinceName,provinceCode);
			    	dataSource.deleteFromLastCities(cityId+"");
					Toast.makeText(context, "Añadida a favoritos", Toast.LENGTH_SHORT).show();
				}
			    else{
			    	dataSource.deleteFavoriteCity(cityId);
			    	Toast.makeText(context, "Eliminada de favoritos", Toast.LENGTH_SHORT).show();
	
			    }
				addToFavoritesSmall.setChecked(addToFavoritesBig.isChecked());
			}
	    });
	    
	    addToFavoritesSmall.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(addToFavoritesSmall.isChecked()){
					if(!isGPS)
			    		dataSource.insertFavoriteCity(info.getCityNames().get(currentCity),cityId+"",
			    				info.getProvinceNames().get(currentCity),info.getProvinceCodes().get(currentCity));
			    	else
			    		dataSource.insertFavoriteCity(cityName,cityId+"",provinceName,provinceCode);
			    	dataSource.deleteFromLastCities(cityId+"");
			    	Toast.makeText(context, "Añadida a favoritos", Toast.LENGTH_SHORT).show();
				}
			    else{
			    	dataSource.deleteFavoriteCity(cityId);
			    	Toast.makeText(context, "Eliminada de favoritos", Toast.LENGTH_SHORT).show();
			    	
			    }
				addToFavoritesBig.setChecked(addToFavoritesSmall.isChecked());
			}
	    });
	    
	    facebookLayout.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// urlToShare comes from the last forecast that populateFields handled.
				shareOnFacebook("el tiempo de "+cityName,urlToShare);
				
			}
	    });
	    
	    twitterLayout.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Twitter and mail store a false tip-resume flag before sharing; Facebook does
				// not.
				ConfigurationHelper.saveTipResumeFromActivity(context,false);
				shareOnTwitter("el tiempo de "+cityName,urlToShare);				
			}
	    });
	    
	    mailLayout.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				ConfigurationHelper.saveTipResumeFromActivity(context,false);
				shareOnMail("el tiempo de "+cityName,urlToShare);				
			}
	    });
	  
	}

	 
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {		                        
				// Any exception from parsing or from the cast in populateFields only dismisses the
				// dialog, and canRotate stays false.
				String response = intent.getStringExtra("httpResponse");
				JsonParser parser = new JsonParser();
				populateFields(parser.parseResponse(response, 1));
			} catch (Exception e) {
				if(pd!=null)
					pd.dismiss();	
			}	                       
		}
	};
	
	protected void populateFields(BaseResponse parseResponse) {
		String dateFormat="yyyy-MM-dd HH:mm:ss";
		String dateFormatDailyForecast="yyyy-MM-dd";
		// A null response skips all filling; the dialog is still dismissed and tilting stays
		// disabled.
		ForecastResponse fcr = (ForecastResponse) parseResponse;
		setDateLabels();
		if(fcr!=null){
			Calendar todayCalendar = DateUtils.getCalendarFromFormatedDate(dateFormat, fcr.getCcf().getDatetime());
			Calendar dayToCompare = DateUtils.getCalendarFromFormatedDate(dateFormat, fcr.getCcf().getDatetime());
			// If the forecast time is on day D, this cutoff is D+4 with hour, minute, second and
			// milliseconds cleared. A daily entry at D+4 midnight is not after it, so the daily
			// list starts at D+5 and does not repeat the day sections above.
			dayToCompare.add(Calendar.DATE, 4);
			dayToCompare.set(Calendar.HOUR, 0);
			dayToCompare.set(Calendar.MINUTE, 0);
			dayToCompare.set(Calendar.SECOND, 0);
			dayToCompare.set(Calendar.MILLISECOND, 0);
			try {
				urlToShare = fcr.getUrl();
				// Both toggles are set from the stored favorites on every load, so after a swipe
				// they show the new city's state.
				if(dataSource.getAllFavoriteCodes().contains(cityId+"")){
					addToFavoritesBig.setChecked(true);
			    	addToFavoritesSmall.setChecked(true);
				} else{
					addToFavoritesBig.setChecked(false);
			    	addToFavoritesSmall.setChecked(false);
				}
				graphicToday = new GraphicModel();
				// All seven containers are emptied first, so a reload after a swipe replaces rows
				// instead of appending them.
				todayLayout.removeAllViews();
				tomorrowLayout.removeAllViews();
				pastTomorrowLayout.removeAllViews();
				past3daysLayout.removeAllViews();
				past4daysLayout.removeAllViews();
				otherDaysLayout.removeAllViews();
				pastTomorrow21LessLayout.removeAllViews();
				cityName = fcr.getName();
				// Every hourly element becomes a graph column, even when its day matches none of
				// the three sections below and no row is added.
				for(HourForecastElement element:fcr.getHourlyForecast()){
					graphicToday.addGraphicColumn(new GraphicColumModel(DateUtils.getOnlyHourFromFormatedDate(dateFormat, element.getDatetime()),
							 element.getTemp(),
							 IconsMap.icons.get(element.getWindIcon()),
							 IconsMap.icons.get(element.getCondition()),
							 element.getPrecipitationAmount()));
							 
					LayoutInflater li = (LayoutInflater) context.getSystemService(
							Context.LAYOUT_INFLATER_SERVICE);
					LinearLayout row = (LinearLayout) li.inflate(R.layout.favorite_city_cell, null);
					TextView hourTv = (TextView) row.findViewById(R.id.hourTv);
					ImageView forecastImage = (ImageView) row.findViewById(R.id.forecastImage);
					TextView windTv = (TextView) row.findViewById(R.id.windTv);
					TextView rainTv = (TextView) row.findViewById(R.id.rainTv);
					TextView tempTv = (TextView) row.findViewById(R.id.tempTv);
					ImageView windImage = (ImageView) row.findViewById(R.id.windImage);
					ImageView rainImage = (ImageView) row.findViewById(R.id.rainIcon);
					hourTv.setText(DateUtils.getHoursFromFormatedDate(dateFormat, element.getDatetime()));
					rainTv.setText(String.format(Locale.ITALY,"%.1f mm",element.getPrecipitationAmount()));
					if(element.getPrecipitationAmount()==0.0f){
						rainImage.setImageResource(R.drawable.no_rain_sign);
						// The mask keeps only alpha bits and zeroes the colour. For example,
						// 0xFF333333 & 0x44000000 gives 0x44000000, a faint black.
						rainTv.setTextColor(rainTv.getCurrentTextColor() & 0x44000000);
					}
					// A false wind setting converts m/s to km/h; a true one shows raw m/s. For
					// temperature, true shows the value as given and false shows Fahrenheit
					// truncated to an int.
					if(!ConfigurationHelper.retrieveWindConf(this))
						windTv.setText(String.format(Locale.ITALY,"%.1f km/h",UnitConverterUtils.msTkmh(element.getWindSpeed())));
					else
						windTv.setText(String.format(Locale.ITALY,"%.1f m/s",element.getWindSpeed()));
					if(ConfigurationHelper.retrieveTempConf(this))
				    	tempTv.setText(element.getTemp()+ "º");
					else
						tempTv.setText((int)UnitConverterUtils.degreesToFarenheit(element.getTemp())+ "º");
					forecastImage.setImageResource(IconsMap.icons.get(element.getCondition()));
					// Wind icon code "0" hides the row's wind image instead of looking up an icon.
					if(element.getWindIcon().compareTo("0")==0)
				    	windImage.setVisibility(View.GONE);
				    else
				    	windImage.setImageResource(IconsMap.icons.get(element.getWindIcon()));
					// A separator follows every row; the loop below removes the trailing one from
					// each section.
					ImageView separation = new ImageView(this);
					separation.setImageResource(R.drawable.lineadivision);
					separation.setScaleType(ImageView.ScaleType.FIT_XY);
					// Days are matched by weekday against Date.getDay of the forecast time (0 =
					// Sunday … 6 = Saturday), wrapping with mod 7. If today is Saturday (6),
					// tomorrow is (6+1)%7 = 0 and the day after is 1.
					if(DateUtils.getDayFromFormatedDate(dateFormat, element.getDatetime())==todayCalendar.getTime().getDay()){
						todayLayout.addView(row);
						todayLayout.addView(separation);
					}
					else if(DateUtils.getDayFromFormatedDate(dateFormat, element.getDatetime())==(todayCalendar.getTime().getDay()+1)%7){
						tomorrowLayout.addView(row);
						tomorrowLayout.addView(separation);
					}
					else if(DateUtils.getDayFromFormatedDate(dateFormat, element.getDatetime())==(todayCalendar.getTime().getDay()+2)%7){
						pastTomorrowLayout.addView(row);
						pastTomorrowLayout.addView(separation);
					}
					
				}
				try{
					// The count checks mean an empty section loses nothing; only a trailing
					// separator is removed.
					if(pastTomorrowLayout.getChildCount()>0)
						pastTomorrowLayout.removeViewAt(pastTomorrowLayout.getChildCount()-1);
					if(todayLayout.getChildCount()>0)
						todayLayout.removeViewAt(todayLayout.getChildCount()-1);
					if(tomorrowLayout.getChildCount()>0)
						tomorrowLayout.removeViewAt(tomorrowLayout.getChildCount()-1);
				}catch(NullPointerException e){
					
				}
				TextView hour = null;
				// The last hourly row of the day-after-tomorrow section, or null when that section
				// is empty, because ViewGroup.getChildAt(-1) returns null.
				View v = pastTomorrowLayout.getChildAt(pastTomorrowLayout.getChildCount()-1);
				if(v!=null)
					hour = (TextView) v.findViewById(R.id.hourTv);
				// Three-hourly entries fill the +3 and +4 day sections. An entry for day +2 is
				// added only when the text after the first colon of that last hourly label parses
				// below 21. Any other entry is dropped.
				for(HourForecastElement element:fcr.getThreeHourlyForecast()){
					LayoutInflater li = (LayoutInflater) context.getSystemService(
							Context.LAYOUT_INFLATER_SERVICE);
					LinearLayout row = (LinearLayout) li.inflate(R.layout.city_cell_day ,null);
					TextView hourTv = (TextView) row.findViewById(R.id.hourTv);
					ImageView forecastImage = (ImageView) row.findViewById(R.id.forecastImage);
					TextView windTv = (TextView) row.findViewById(R.id.windTv);
					TextView rainTv = (TextView) row.findViewById(R.id.rainTv);
					TextView tempTv = (TextView) row.findViewById(R.id.tempTv);
					ImageView windImage = (ImageView) row.findViewById(R.id.windImage);
					ImageView rainImage = (ImageView) row.findViewById(R.id.rainIcon);
					hourTv.setText(DateUtils.getDayRangeFromFormatedDate(dateFormat, element.getDatetime()));
					rainTv.setText(String.format(Locale.ITALY,"%.1f mm",element.getPrecipitationAmount()));
					if(element.getPrecipitationAmount()==0.0f){
						rainImage.setImageResource(R.drawable.no_rain_sign);
						// Same alpha mask as the hourly rows, dimming the zero-rain text.
						rainTv.setTextColor(rainTv.getCurrentTextColor() & 0x44000000);
					}
					if(!ConfigurationHelper.retrieveWindConf(this))
						windTv.setText(String.format(Locale.ITALY,"%.1f km/h",UnitConverterUtils.msTkmh(element.getWindSpeed())));
					else
						windTv.setText(String.format(Locale.ITALY,"%.1f m/s",element.getWindSpeed()));
					if(ConfigurationHelper.retrieveTempConf(this))
				    	tempTv.setText(element.getTemp() + "º");
					else
						tempTv.setText((int)UnitConverterUtils.degreesToFarenheit(element.getTemp()) + "º");
					forecastImage.setImageResource(IconsMap.icons.get(element.getCondition()));
					if(element.getWindIcon().compareTo("0")==0)
				    	windImage.setVisibility(View.GONE);
				    else
				    	windImage.setImageResource(IconsMap.icons.get(element.getWindIcon()));
					ImageView separation = new ImageView(this);
					separation.setImageResource(R.drawable.lineadivision);
					separation.setScaleType(ImageView.ScaleType.FIT_XY);
					if(DateUtils.getDayFromFormatedDate(dateFormat, element.getDatetime())==(todayCalendar.getTime().getDay()+3)%7){	
						past3daysLayout.addView(row);
						past3daysLayout.addView(separation);
					}
					else if(DateUtils.getDayFromFormatedDate(dateFormat, element.getDatetime())==(todayCalendar.getTime().getDay()+4)%7){
						past4daysLayout.addView(row);
						past4daysLayout.addView(separation);
					}
					else if(DateUtils.getDayFromFormatedDate(dateFormat, element.getDatetime())==(todayCalendar.getTime().getDay()+2)%7&&
							hour!=null&&!(Integer.parseInt(hour.getText().toString().split(":")[1])>=21)){
						pastTomorrow21LessLayout.addView(row);
						pastTomorrow21LessLayout.addView(separation);
					}
				}
				try{
					if(past3daysLayout.getChildCount()>0)
						past3daysLayout.removeViewAt(past3daysLayout.getChildCount()-1);
					if(past4daysLayout.getChildCount()>0)
						past4daysLayout.removeViewAt(past4daysLayout.getChildCount()-1);
					// Trailing separators are removed here as above; any exception is ignored so
					// the daily section still fills.
					if(pastTomorrow21LessLayout.getChildCount()>0)
						pastTomorrow21LessLayout.removeViewAt(pastTomorrow21LessLayout.getChildCount()-1);
				}catch(Exception e){
					
				}
				for(DailyForecastElement element:fcr.getDailyForecast()){
					// Only dates after dayToCompare get a header and a row; earlier days are
					// already covered by the sections above.
					if(DateUtils.getDateFromFormatedDate(dateFormatDailyForecast,element.getDate()).after(dayToCompare.getTime())){
						LayoutInflater li = (LayoutInflater) context.getSystemService(
								Context.LAYOUT_INFLATER_SERVICE);
						LayoutInflater ls = (LayoutInflater) context.getSystemService(
								Context.LAYOUT_INFLATER_SERVICE);
						RelativeLayout forecastRow = (RelativeLayout) li.inflate(R.layout.one_day_forecast_item,null);
						LinearLayout sectionHeader = (LinearLayout) ls.inflate(R.layout.daily_forecast_header, null);
						TextView sectionTitle = (TextView) sectionHeader.findViewById(R.id.headerTitle);
					    sectionTitle.setText(DateUtils.getDateWithDayFormatedDate(dateFormatDailyForecast,element.getDate()));
					    TextView windSpeed = (TextView) forecastRow.findViewById(R.id.windSpeed);
					    ImageView forecastImage = (ImageView) forecastRow.findViewById(R.id.forecastIcon);
					    TextView maxTemp = (TextView) forecastRow.findViewById(R.id.maxTemp);
					    TextView rainTv = (TextView) forecastRow.findViewById(R.id.rain);
					    TextView minTemp = (TextView) forecastRow.findViewById(R.id.minTemp);
					    ImageView windImage = (ImageView) forecastRow.findViewById(R.id.windicon);
					    ImageView rainImage = (ImageView) forecastRow.findViewById(R.id.rainIcon);
					    if(element.getPrecipitationAmount()==0.0f){
							rainImage.setImageResource(R.drawable.no_rain_sign);
							rainTv.setTextColor(rainTv.getCurrentTextColor() & 0x44000000);
						}
					    if(!ConfigurationHelper.retrieveWindConf(this))
					    	windSpeed.setText(String.format(Locale.ITALY,"%.1f km/h",UnitConverterUtils.msTkmh(element.getWindSpeed())));
					    else
					    	windSpeed.setText(String.format(Locale.ITALY,"%.1f m/s",element.getWindSpeed()));
					    if(ConfigurationHelper.retrieveTempConf(this)){
					    	maxTemp.setText(element.getMaxTemp() + "º");
					    	minTemp.setText(element.getMinTemp()+ "º");
					    } else{
					    	maxTemp.setText((int)UnitConverterUtils.degreesToFarenheit(element.getMaxTemp())+ "º");
					    	minTemp.setText((int)UnitConverterUtils.degreesToFarenheit(element.getMinTemp())+ "º");
					    }
					    rainTv.setText(String.format(Locale.ITALY,"%.1f mm",element.getPrecipitationAmount()));
					    if(element.getWindIcon().compareTo("0")==0)
					    	windImage.setVisibility(View.GONE);
					    else
					    	windImage.setImageResource(IconsMap.icons.get(element.getWindIcon()));
					    forecastImage.setImageResource(IconsMap.icons.get(element.getCondition()));
					    // The header is added before its row, so each date title sits above its
					    // forecast.
					    otherDaysLayout.addView(sectionHeader);
					    otherDaysLayout.addView(forecastRow);
					}
				}
				cityTitle.setText(fcr.getName());
		        // In list mode the province comes from info at currentCity; otherwise it comes
		        // from the provinceName extra.
		        citySubtitle.setText(info!=null?info.getProvinceNames().get(currentCity):provinceName);
		        humidity.setText(fcr.getCcf().getRelativeHumidity() + "");
		        if(!ConfigurationHelper.retrieveWindConf(this)){
		        	// The current wind speed is printed with no decimals in the same unit the rows
		        	// use, and speedMagnitude shows that unit.
		        	windDirection.setText(String.format(Locale.ITALY,"%.0f",UnitConverterUtils.msTkmh(fcr.getCcf().getWindSpeed())));
		            speedMagnitude.setText("km/h");
		        }
		        else{
		        	windDirection.setText(String.format(Locale.ITALY,"%.0f",fcr.getCcf().getWindSpeed()));
		            speedMagnitude.setText("m/s");
		        }
		        if(ConfigurationHelper.retrieveTempConf(this))
			        temp.setText(fcr.getCcf().getFeelsLike() + "º");
		        else
		        	temp.setText((int)UnitConverterUtils.degreesToFarenheit(fcr.getCcf().getFeelsLike()) + "º");
		        // Keeps only the first two colon-separated fields, so "07:45:00" is shown as
		        // "07:45". The first daily element supplies sunrise, sunset and moon phase.
		        sunrise.setText(fcr.getDailyForecast().get(0).getSunrise().split(":")[0] + ":" + fcr.getDailyForecast().get(0).getSunrise().split(":")[1]);
		        sunset.setText(fcr.getDailyForecast().get(0).getSunset().split(":")[0] + ":" + fcr.getDailyForecast().get(0).getSunset().split(":")[1]);
		        moonPhase.setText(getMoonPhaseByInt(fcr.getDailyForecast().get(0).getMoonPhase()));	
		        iconImage.setImageResource(IconsMap.icons.get(fcr.getCcf().getCondition()));
		        // The main wind icon is shown only when the code is not one of the single digits
		        // "0".."9". Its key is the code with a "WHITE_" prefix, so a code "12" looks up
		        // "WHITE_12".
		        if(fcr.getCcf().getWindIcon().compareTo("0")!=0&&fcr.getCcf().getWindIcon().compareTo("1")!=0&&
		        		fcr.getCcf().getWindIcon().compareTo("2")!=0&&fcr.getCcf().getWindIcon().compareTo("3")!=0&&
		        		fcr.getCcf().getWindIcon().compareTo("4")!=0&&fcr.getCcf().getWindIcon().compareTo("5")!=0&&
		        		fcr.getCcf().getWindIcon().compareTo("6")!=0&&fcr.getCcf().getWindIcon().compareTo("7")!=0&&
		        		fcr.getCcf().getWindIcon().compareTo("8")!=0&&fcr.getCcf().getWindIcon().compareTo("9")!=0){
		        	mainWindIcon.setVisibility(View.VISIBLE);
		        	// The int alpha ranges from 0 to 255: fully opaque when shown, fully
		        	// transparent together with GONE when hidden.
		        	mainWindIcon.setAlpha(255);
		        	mainWindIcon.setImageResource(IconsMap.icons.get("WHITE_"+fcr.getCcf().getWindIcon()));
		        }
		        else{
		        	mainWindIcon.setAlpha(0);
		        	mainWindIcon.setVisibility(View.GONE);
		        }
		        moonPhaseIcon.setImageResource(IconsMap.icons.get(""+fcr.getDailyForecast().get(0).getMoonPhase()));
		        lastUpdate.setText(DateUtils.getHoursAndMinutesFromFormatedDate(dateFormat, fcr.getCcf().getDatetime()));
		        // Visibility is decided after every section has its final child count.
		        hideViewsWithoutInfo();
		        scrollView.setVisibility(View.VISIBLE);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if(pd!=null)
			pd.dismiss();
		 // Runs even when the try block failed partway, as long as a response object arrived.
		 canRotate = fcr != null;
	}

	/*
	 * Esta función convierte el valor numérico de la posición de la luna en el correspondiente
	 * con las palabras que lo definen
	 */
	private String getMoonPhaseByInt(int mp) {
		// 0 and 360 give new moon, 10–170 waxing, 180 full and 190–350 waning. Values in between,
		// such as 5, 175 or 355, return an empty label.
		String moonPhase ="";
		if(mp==0||mp==360)
			moonPhase = "Luna nueva";
		else if(mp>=10&&mp<=170)
			moonPhase = "Cuarto creciente";
		else if(mp>=190&&mp<=350)
			moonPhase = "Cuarto menguante";
		else if(mp==180)
			moonPhase = "Luna llena";
		return moonPhase;
	}
	
	@SuppressWarnings("unused")
	private int humidityIcon(int humidity){
		int humidityIcon=0;
		// Bands are 0–25, 26–50, 51–75 and above 75; a negative value leaves the result at 0.
		if(humidity>=0&&humidity<=25)
			humidityIcon = IconsMap.icons.get("gota25");
		else if(humidity>=26&&humidity<=50)
			humidityIcon = IconsMap.icons.get("gota50");
		else if(humidity>=51&&humidity<=75)
			humidityIcon = IconsMap.icons.get("gota75");
		else if(humidity>75)
			humidityIcon = IconsMap.icons.get("gota100");
		return humidityIcon;
	}
	private void setDateLabels() {
		// Labels are computed from the device clock, not from the forecast time. Calendar.add
		// rolls the month and year, so adding two days to the 31st gives the 2nd of the next
		// month.
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DATE, 1);
		Calendar pastTomorrow = Calendar.getInstance();
		pastTomorrow.add(Calendar.DATE, 2);
		Calendar next3days = Calendar.getInstance();
		next3days.add(Calendar.DATE, 3);
		Calendar next4days = Calendar.getInstance();
		next4days.add(Calendar.DATE, 4);
		// Month names are looked up with Date.getMonth, which is 0-based; weekday names are looked
		// up with Date.getDay, where Sunday is 0.
		todayDate.setText("Hoy, " + 
	        			Calendar.getInstance().get(Calendar.DATE) + " de " + 
	        			DateUtils.months.get(Calendar.getInstance().getTime().getMonth()));
		tomorrowDate.setText("Mañana, " + 
				tomorrow.get(Calendar.DATE) + " de " + 
				DateUtils.months.get(tomorrow.getTime().getMonth()));
		pastTomorrowDate.setText("Pasado Mañana, " + 
				pastTomorrow.get(Calendar.DATE) + " de " +  
				DateUtils.months.get(pastTomorrow.getTime().getMonth()));
		nextThreeDays.setText(DateUtils.days.get(next3days.getTime().getDay()) + ", " +
				next3days.get(Calendar.DATE) + " de " + DateUtils.months.get(next3days.getTime().getMonth()) +
				" de " + next3days.get(Calendar.YEAR));
		nextFourDays.setText(DateUtils.days.get(next4days.getTime().getDay()) + ", " +
				next4days.get(Calendar.DATE) + " de " + DateUtils.months.get(next4days.getTime().getMonth()) +
				" de " + next4days.get(Calendar.YEAR));
	}
	private void hideViewsWithoutInfo(){
		
		// The pastTomorrow21LessLayout section is only ever hidden here, when today has no rows,
		// and this method never makes it visible again.
		if(todayLayout.getChildCount()==0){
			pastTomorrow21LessLayout.setVisibility(View.GONE);
		}
			// Each section and its date header are hidden or shown together, based only on whether
			// the section received rows.
			if(todayLayout.getChildCount()==0){
			todayLayout.setVisibility(View.GONE);
			todayDateTvLayout.setVisibility(View.GONE);
		}
	    else{
	    	todayLayout.setVisibility(View.VISIBLE);
			todayDateTvLayout.setVisibility(View.VISIBLE);
	    }
	    if(tomorrowLayout.getChildCount()==0){
	    	tomorrowLayout.setVisibility(View.GONE);
	    	tomorrowDateTvLayout.setVisibility(View.GONE);
	    }
	    else{
	    	tomorrowLayout.setVisibility(View.VISIBLE);
	    	tomorrowDateTvLayout.setVisibility(View.VISIBLE);
	    			
	    }
		if(pastTomorrowLayout.getChildCount()==0){
			pastTomorrowLayout.setVisibility(View.GONE);
			pastTomorrowTvLayout.setVisibility(View.GONE);
		}
		else{
			pastTomorrowLayout.setVisibility(View.VISIBLE);
			pastTomorrowTvLayout.setVisibility(View.VISIBLE);
		}
		if(past3daysLayout.getChildCount()==0){ 
			past3daysLayout.setVisibility(View.GONE);
			next3daysTvLayout.setVisibility(View.GONE);
		}
		else{
			past3daysLayout.setVisibility(View.VISIBLE);
			next3daysTvLayout.setVisibility(View.VISIBLE);
		}	 
		if(past4daysLayout.getChildCount()==0){
			past4daysLayout.setVisibility(View.GONE);
			next4daysTvLayout.setVisibility(View.GONE);
		}
		else{
			past4daysLayout.setVisibility(View.VISIBLE);
			next4daysTvLayout.setVisibility(View.VISIBLE);
		}	
	}
	
	/**
	 * Satisfies the View.OnClickListener interface; all clicks are handled by the listeners set in
	 * setListeners.
	 */
	@Override
	public void onClick(View v) {}

	class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
	    @Override
	    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
	        try {
	        	// A fling that drifts more than 250 pixels vertically is treated as a scroll and
	        	// ignored.
	        	if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
	                return false;
	        	// right to left swipe
	            if(e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE) {
	            	// A right-to-left swipe moves to the next city; a left-to-right swipe moves to
	            	// the previous one.
	            	increaseCity();
	            
	            }  
	            else if(e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE) {	
	            	decreaseCity();
	            } 
	        } catch (Exception e) {}
	        // Always returns false, so the scroll view still receives the touch stream and keeps
	        // scrolling normally.
	        return false;
	     }
	    
		@Override
	    public boolean onDown(MotionEvent e) {
	    	return false;
	    }

	    @Override
	    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
	    	return false;
	    }
	}
	
	private void resetView(){
		todayLayout.removeAllViews();
		tomorrowLayout.removeAllViews();
		cityTitle.setText("");
	    citySubtitle.setText("");
	    humidity.setText("-");
	    windDirection.setText("-");
	    temp.setText("--º");
	    sunrise.setText("");
	    sunset.setText("");
        moonPhase.setText("");
	}
	private void setCurrentCity() {
		// Linear search. With duplicate ids the last match wins, and if the id is absent
		// currentCity keeps its default of 0.
		for(int i=0;i<citiesIds.length;i++){
			if(citiesIds[i]==cityId){
				currentCity = i;
			}
		}
	}
	
	private void increaseCity(){
		// Wraps at the end: with three ids, index 2 goes to 0.
		if(currentCity < citiesIds.length-1)
    		currentCity++;
    	else currentCity=0;
		// The index is advanced before the animation, so onAnimationEnd already reads the new
		// city.
		Animation moveRight=AnimationUtils.makeOutAnimation(this, false);
		moveRight.setAnimationListener(new Animation.AnimationListener(){
		    		@Override
		    		public void onAnimationStart(Animation animation) {}
		 			@Override
		 			public void onAnimationRepeat(Animation animation) {}
		 			public void onAnimationEnd(Animation animation) {
		 				// The scroll view stays invisible until populateFields shows it again, and
		 				// it returns to the top so the new city starts at its header.
		 				scrollView.setVisibility(View.INVISIBLE);
		 				scrollView.smoothScrollTo(0, 0);
		 				cityTitle.setText(info.getCityNames().get(currentCity));
		 			    citySubtitle.setText(info.getProvinceNames().get(currentCity));
		 			    cityId = citiesIds[currentCity];
		 				loadNewCity();
		 			}
			});
		scrollView.startAnimation(moveRight);
	}
	
	private void decreaseCity(){
		// Wraps at the start: index 0 goes to citiesIds.length-1.
		if(currentCity > 0)
    		currentCity--;
    	else currentCity=citiesIds.length-1;
		// Slides out the opposite way to increaseCity; the end handler reloads the same way.
		Animation moveLeft=AnimationUtils.makeOutAnimation(this, true);
		moveLeft.setAnimationListener(new Animation.AnimationListener(){
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				scrollView.setVisibility(View.INVISIBLE);
				scrollView.smoothScrollTo(0, 0);
				cityTitle.setText(info.getCityNames().get(currentCity));
				citySubtitle.setText(info.getProvinceNames().get(currentCity));
				cityId = citiesIds[currentCity];
				loadNewCity();
			}
		});
		scrollView.startAnimation(moveLeft);
	}
}
