/*
 * Shows one event's details and its weather forecast, loaded by the event id passed in the intent
 * extras. onCreate wires up the views and listeners, registers a broadcast receiver and sends a
 * signed request. The reply arrives as a broadcast, is parsed and goes to populateList, which
 * fills the texts, the unit-converted weather values and the icons, and adds one row per hourly
 * forecast. populateList also stores the share title and link and the locality and province data,
 * so until a reply has been shown the share and go-to-city buttons act on null or zero values. A
 * progress dialog on the parent activity covers the wait.
 */
package sw.tytandroid.Activities;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.at.ATParams;
import com.at.ATTag;

import java.net.URI;

import org.apache.http.client.methods.HttpGet;

import sw.tytandroid.R;
import sw.tytandroid.configuration.ConfigurationHelper;
import sw.tytandroid.icons.IconsMap;
import sw.tytandroid.md5.MD5Helper;
import sw.tytandroid.models.HourForecastElement;
import sw.tytandroid.parser.JsonParser;
import sw.tytandroid.shared.BackgroundUtil;
import sw.tytandroid.shared.DateUtils;
import sw.tytandroid.shared.SocialActivity;
import sw.tytandroid.shared.UnitConverterUtils;
import sw.tytandroid.shared.XitiTags;
import sw.tytandroid.webservices.BaseResponse;
import sw.tytandroid.webservices.EventDetailResponse;
import sw.tytandroid.webservices.RestTask;

/**
 * shareOnFacebook, shareOnTwitter, shareOnMail and the facebookContext field come from the
 * superclass chain.
 */
public class EventsDetailActivity extends SocialActivity {
	
	/**
	 * Broadcast action given to the RestTask and matched by the receiver's filter.
	 */
	private static final String SEARCH_ACTION = "sw.tiempoytemperatura.apicall.EVENT_DETAIL";
	private static final String SEARCH_URI = "http://forecastsite.example/api/event.json";
	/**
	 * Method name placed between the public key and the event id in the signature.
	 */
	private static final String SEARCH_METHOD = "event";
	
	public static ATTag attag = null;
	private Context parentContext;
	private Context context;	
	private TextView titleMain;
	private TextView dateMain;
	private TextView dateForm;
	private TextView hourForm;
	private TextView titleForm;
	private TextView cityForm;
	private TextView typeForm;
	private TextView urlForm;
	private TextView maxTemp;
	private TextView minTemp;
	private TextView windSpeed;
	private TextView rain;
	private ImageView windIcon;
	private ImageView forecastIcon;
	private TextView eventsDescription;
	private LinearLayout forecastLayout;
	private LinearLayout facebookLayout;
	private LinearLayout twitterLayout;
	private LinearLayout forecastTitle;
	private LinearLayout mailLayout;
	private LinearLayout webLayout;
	private LinearLayout gotoCityLayout;
	
	/**
	 * Share text, set only by populateList.
	 */
	private String titleToShare;
	private ImageView background;
	private ImageView lastLine;
	/**
	 * Share link: the event URL, or the site address when the event has none.
	 */
	private String urlToShare;
	private ProgressDialog pd;
	
	private String name;
	/**
	 * Locality data copied from the response and passed on by the go-to-city button; cityId stays
	 * 0 until then.
	 */
	private int cityId;
	private String provinceCode;
	private String provinceName;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.events_detail_activity);
		this.context = this;
		parentContext = this.getParent();
		
		// The inherited field gets the parent activity rather than this child activity.
		this.facebookContext = parentContext;
		initViews();
		setListeners();
		// Registered until onDestroy, so an answer that arrives while paused still fills the screen.
		registerReceiver(receiver, new IntentFilter(SEARCH_ACTION));
		// Registration comes first, so the receiver is already listening before any reply can be
		// broadcast.
		populateView();
		
		attag = ATTag.init(this, XitiTags.SUBDOMAIN, XitiTags.SITEID, XitiTags.SUBSITE);
		ATParams atp = new ATParams();
		atp.setLevel2(XitiTags.OCIO_EVENTOS_FICHA);
		atp.xt_sendTag();
		
	}
	
	private void initViews() {
		titleMain = (TextView)findViewById(R.id.mainTitle);
		dateMain = (TextView)findViewById(R.id.eventDateMain);
		titleForm = (TextView)findViewById(R.id.eventTitle);
		dateForm = (TextView)findViewById(R.id.eventDate);
		hourForm = (TextView)findViewById(R.id.eventHour);
		cityForm = (TextView)findViewById(R.id.eventCity);
		typeForm = (TextView)findViewById(R.id.eventType);
		urlForm = (TextView)findViewById(R.id.eventUrl);
		maxTemp = (TextView)findViewById(R.id.maxTemp);
		minTemp = (TextView)findViewById(R.id.minTemp);
		windSpeed = (TextView)findViewById(R.id.windSpeed);
		rain = (TextView)findViewById(R.id.rain);
		windIcon = (ImageView)findViewById(R.id.windicon);
		forecastIcon = (ImageView)findViewById(R.id.forecastIcon);
		eventsDescription = (TextView)findViewById(R.id.eventDescription);
		forecastLayout = (LinearLayout)findViewById(R.id.forecast);
		facebookLayout = (LinearLayout)findViewById(R.id.facebookLayout);
		twitterLayout = (LinearLayout)findViewById(R.id.twitterLayout);
		forecastTitle = (LinearLayout)findViewById(R.id.forecastTitleEvent);
		mailLayout = (LinearLayout)findViewById(R.id.mailLayout);
		webLayout = (LinearLayout)findViewById(R.id.webLayout);
		lastLine = (ImageView)findViewById(R.id.lastLine);	
		gotoCityLayout = (LinearLayout)findViewById(R.id.gotoCityLayout);
		background = (ImageView) findViewById(R.id.backgroundImg);
		BackgroundUtil.setBackgroundActivity(background);		
	}
	
	private void setListeners() {
		urlForm.setOnClickListener(new View.OnClickListener() {
		
			@Override
			public void onClick(View v) {
				// Opens the text currently shown as the URL. The row is visible only when
				// populateList found a non-empty URL.
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlForm.getText().toString()));
				startActivity(browserIntent);				
			}
		});
		
		facebookLayout.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Each share action first stores false through saveTipResumeFromActivity and then
				// hands titleToShare and urlToShare to the inherited share method.
				ConfigurationHelper.saveTipResumeFromActivity(context, false);
				shareOnFacebook(titleToShare, urlToShare);
			}
		});
		
		twitterLayout.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				ConfigurationHelper.saveTipResumeFromActivity(context, false);
				shareOnTwitter(titleToShare, urlToShare);
			}
		});
		
		mailLayout.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				ConfigurationHelper.saveTipResumeFromActivity(context, false);
				shareOnMail(titleToShare,urlToShare);
			}
		});
		
		gotoCityLayout.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Opens the city screen as a GPS city inside the same tab, labelled "locality,
				// province".
				Intent i = new Intent(getParent(), CityGPSDetailActivity.class);
				i.putExtra("provinceCode", provinceCode);
				i.putExtra("provinceName", provinceName);
				i.putExtra("cityId", cityId);
				i.putExtra("cityName",name+ ", " + provinceName);
				i.putExtra("cityType", "gps");
				((TabGroupActivity) getParent()).startChildActivity("CiudadGpsDetalle", i);
			}
		});
	}
	
	private void populateView() {
		Bundle b = getIntent().getExtras();
		// Without an eventID extra, nothing is requested and no dialog appears.
		if (b != null && b.containsKey("eventID")) {
			int eventID = b.getInt("eventID");
			try {
				pd = ProgressDialog.show(parentContext,"Cargando datos...", "Cargando evento");
				String signature;
	      	  	// The signature is the MD5 of public key, method name, event id and private key
	      	  	// joined together, so it differs for each event. For example, id 42 is hashed as
	      	  	// publicKey + "event" + "42" + privateKey.
	      	  	signature = MD5Helper.md5(MD5Helper.publicKey + SEARCH_METHOD + eventID + MD5Helper.privateKey);
	      	  	HttpGet searchRequest = new HttpGet(new URI(SEARCH_URI + "?id=" + eventID + "&apiKey=" + MD5Helper.publicKey + "&signature=" + signature));
	      	  	RestTask task = new RestTask(this, SEARCH_ACTION);
                task.execute(searchRequest);
			} catch (Exception e) {
				e.printStackTrace();
				if (pd != null)pd.dismiss();
			}
		}
	}
	
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				String response = intent.getStringExtra("httpResponse");
				JsonParser parser = new JsonParser();
				// Selector 21 tells the parser which response type to build, and populateList
				// casts the result to EventDetailResponse. A parse error, a failed cast or any
				// exception while filling the views only dismisses the dialog and leaves the
				// fields filled so far.
				BaseResponse baseResponse = parser.parseResponse(response, 21);
				populateList(baseResponse);
			} catch (Exception e) {
				if (pd != null)pd.dismiss();				
			}
		}
		
	};
	
    @Override
    public void onPause() {
        super.onPause();
        // The receiver stays registered while paused, so populateList may run later and dismiss
        // again.
        if (pd != null)pd.dismiss();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        unregisterReceiver(receiver);
    }
    
	
	
	 protected void populateList(BaseResponse response) {
		 if (response != null) {
			 EventDetailResponse edr = (EventDetailResponse)response;
			 titleToShare = "el evento "+edr.getTitle();
			 titleMain.setText(edr.getTitle());
			 // The start time arrives as a numeric string. Long.parseLong throws on anything else,
			 // and that ends in the receiver's catch.
			 hourForm.setText(DateUtils.hourFromTS(Long.parseLong(edr.getStartDatetimeTS())));
			 dateForm.setText(DateUtils.dateFromTS(Long.parseLong(edr.getStartDatetimeTS())));
			 dateMain.setText(DateUtils.dateFromTS(Long.parseLong(edr.getStartDatetimeTS())));
			 titleForm.setText(edr.getTitle());
			 cityForm.setText(edr.getLocalityName());
			 typeForm.setText(edr.getTypeTitle());
			 // An empty URL hides the web row and its separator line, and the site address is
			 // shared instead.
			 if (edr.getUrl().compareTo("") == 0) {
				 webLayout.setVisibility(View.GONE);
				 lastLine.setVisibility(View.GONE);
				 urlToShare = "forecastsite.example";
			 } else {
				 webLayout.setVisibility(View.VISIBLE);
				 lastLine.setVisibility(View.VISIBLE);
				 urlForm.setText(edr.getUrl());
				 urlToShare = edr.getUrl();
			 }
			 
			 this.name = edr.getLocalityName();
			 this.cityId = edr.getLocalityId();
			 this.provinceCode = edr.getProvinceCode();
			 this.provinceName = edr.getProvinceName();			 
			 
			 // When retrieveWindConf is false, the converted km/h value is cast to int, which
			 // drops the decimals, so 17.9 shows as 17km/h. When it is true, the raw m/s value is
			 // shown.
			 if (!ConfigurationHelper.retrieveWindConf(this)) {
				 windSpeed.setText((int)UnitConverterUtils.msTkmh(edr.getWindDay()) + "km/h");
			 } else {
				 windSpeed.setText(edr.getWindDay() + "m/s");
			 }
			 // When retrieveTempConf is true, the value is shown as received. When it is false, it
			 // is converted to Fahrenheit and truncated by the int cast.
			 if (ConfigurationHelper.retrieveTempConf(this)) {
				 maxTemp.setText(edr.getMaxDay() + "º");
				 minTemp.setText(edr.getMinDay() + "º");
			 } else {
				 maxTemp.setText((int)UnitConverterUtils.degreesToFarenheit(edr.getMaxDay()) + "º");
				 minTemp.setText((int)UnitConverterUtils.degreesToFarenheit(edr.getMinDay()) + "º");

			 }
			 rain.setText(edr.getRainDay() + "mm");
			 windIcon.setImageResource(IconsMap.icons.get(edr.getWindIconDay()));
			 forecastIcon.setImageResource(IconsMap.icons.get(edr.getForecastIcon()));
			 // The description is HTML and is rendered through Html.fromHtml rather than shown as
			 // raw markup.
			 eventsDescription.setText(Html.fromHtml(edr.getDescription()));			 
			 
			 if (edr.getHourForecast() != null) {
				 // Each hourly element inflates one favorite_city_cell row and appends it to
				 // forecastLayout in list order.
				 for(HourForecastElement query_element : edr.getHourForecast()) {
					LayoutInflater inflater =  (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					LinearLayout hoursContainer = (LinearLayout)inflater.inflate(R.layout.favorite_city_cell, null);
					TextView hourTv = (TextView)hoursContainer.findViewById(R.id.hourTv);
					ImageView forecastImage = (ImageView)hoursContainer.findViewById(R.id.forecastImage);
					TextView windTv = (TextView)hoursContainer.findViewById(R.id.windTv);
					TextView rainTv = (TextView)hoursContainer.findViewById(R.id.rainTv);
					TextView tempTv = (TextView)hoursContainer.findViewById(R.id.tempTv);
					ImageView windImage = (ImageView)hoursContainer.findViewById(R.id.windImage);
					ImageView rainImage = (ImageView)hoursContainer.findViewById(R.id.rainIcon);

					if (query_element.getPrecipitationAmount() == 0) {
						rainImage.setImageResource(R.drawable.no_rain_sign);
						// dim the rain label when no rain is expected
						int currentColor = rainTv.getCurrentTextColor();
						// The mask keeps only the 0x44 bits of the alpha and clears the RGB, so
						// the text turns black at lower opacity. For example, 0xFFFFFFFF becomes
						// 0x44000000, while an alpha of 0xBB becomes 0x00, which is fully
						// transparent.
						int colorAlpha = currentColor & 0x44000000;
						rainTv.setTextColor(colorAlpha);
					}
					// Same unit rules as the daily values above.
					if (!ConfigurationHelper.retrieveWindConf(this)) {
						windTv.setText((int)UnitConverterUtils.msTkmh(query_element.getWindSpeed()) + "km/h");
					} else {
						windTv.setText(query_element.getWindSpeed() + "m/s");
					}
					if(ConfigurationHelper.retrieveTempConf(this)) {
						tempTv.setText(query_element.getTemp() + "º");
					} else {
						tempTv.setText((int)UnitConverterUtils.degreesToFarenheit(query_element.getTemp()) + "º");
					}
					// The datetime string is passed together with its pattern, yyyy-MM-dd
					// HH:mm:ss.
					hourTv.setText(DateUtils.getHoursFromFormatedDate("yyyy-MM-dd HH:mm:ss", query_element.getDatetime()));
					rainTv.setText(query_element.getPrecipitationAmount() + "mm");
					forecastImage.setImageResource(IconsMap.icons.get(query_element.getCondition()));
					windImage.setImageResource(IconsMap.icons.get(query_element.getWindIcon()));
					forecastLayout.addView(hoursContainer);
				}
			 }
			 // If no row was added because the list was null or empty, both the forecast block and
			 // its title are hidden.
			 if (forecastLayout.getChildCount() == 0) {
				 forecastLayout.setVisibility(View.GONE);
				 forecastTitle.setVisibility(View.GONE);
			 }
		 }
		 // Also reached for a null response, so the dialog is dismissed either way.
		 if (pd != null)pd.dismiss();		 
	 }

}
