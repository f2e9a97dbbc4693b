/*
 * Shows one ski resort's details and its current forecast, fetched by two chained, signed web
 * requests. onCreate reads the resort id and share URL from the intent extras and starts the first
 * RestTask. Each reply comes back as a broadcast that the receiver routes by action. The resort
 * reply fills the text fields and uses the resort's forecast id to start the second request. The
 * forecast reply fills temperature, humidity, wind and the condition icon, then shows the forecast
 * block. The share buttons pass the resort title and URL to the inherited share methods.
 */
package sw.tytandroid.Activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.at.ATParams;
import com.at.ATTag;

import java.net.URI;
import java.util.Locale;

import org.apache.http.client.methods.HttpGet;

import sw.tytandroid.R;
import sw.tytandroid.configuration.ConfigurationHelper;
import sw.tytandroid.icons.IconsMap;
import sw.tytandroid.md5.MD5Helper;
import sw.tytandroid.parser.JsonParser;
import sw.tytandroid.shared.BackgroundUtil;
import sw.tytandroid.shared.SocialActivity;
import sw.tytandroid.shared.UnitConverterUtils;
import sw.tytandroid.shared.XitiTags;
import sw.tytandroid.webservices.BaseResponse;
import sw.tytandroid.webservices.ForecastResponse;
import sw.tytandroid.webservices.RestTask;
import sw.tytandroid.webservices.SkiResortResponse;

public class EsquiDetailsActivity extends SocialActivity {

	/**
	 * Broadcast actions that tag each RestTask reply, so the one receiver can tell the resort
	 * detail from the forecast.
	 */
	private static final String			SEARCH_ACTION	= "sw.tiempoytemperatura.apicall.SKI_RESORT_DETAIL";
	private static final String			SEARCH_ACTION2	= "sw.tiempoytemperatura.apicall.SKI_FORECAST_DETAIL";
	/**
	 * Method names hashed into each request's signature together with the id, one for each
	 * endpoint below.
	 */
	private static final String			DETAIL_METHOD	= "skiResort";
	private static final String			FORECAST_METHOD	= "forecast";
	private static final String			SEARCH_URI		= "http://weather-api.example/api/skiResort.json?id=";
	private static final String			SEARCH_URI2		= "http://weather-api.example/api/forecast.json?id=";

	private TextView					pageTitle;
	private TextView 					status; 
	private TextView 					runsTotal;
	private TextView 					lifts;
	private TextView 					thisckness;
	private TextView 					type;
	private TextView 					last24h;
	private TextView 					windDirection;
	private TextView					windSpeed;
	private TextView 					humidity;
	private TextView					feelsLike;
	private ImageView					iconCondition, background;
	private LinearLayout				facebookLayout, twitterLayout, mailLayout, esqiForecast;
	private Context						ctx;
	private String						titleToShare, urlToShare;
	public	static ATTag 						attag = null;
	
	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		setContentView(R.layout.esqui_details_activity );
		
		setViews();
		setListeners();
		// One receiver is registered under both actions; the single unregisterReceiver in
		// onDestroy removes both registrations.
		registerReceiver( receiver, new IntentFilter( SEARCH_ACTION ) );
		registerReceiver( receiver, new IntentFilter( SEARCH_ACTION2 ) );
			
		facebookContext = this.getParent();
		ctx = this;
		
		// Without extras no request is sent and the views keep their layout defaults; a missing
		// skiID key reads as 0.
		final Bundle extras = getIntent().getExtras();
		if ( extras != null ) {
			final int skiID = extras.getInt( "skiID" );
			urlToShare = extras.getString( "skiUrl" );
			try {
				// The signature is the MD5 of public key, method name, id and private key joined
				// in that order; for skiID 12 the hashed text is publicKey + "skiResort12" +
				// privateKey. Any failure while building the URI or starting the task is only
				// printed.
				String signature = MD5Helper.md5( MD5Helper.publicKey + DETAIL_METHOD + skiID + MD5Helper.privateKey );
				HttpGet searchRequest = new HttpGet( new URI( SEARCH_URI + skiID + "&apiKey=" + MD5Helper.publicKey + "&signature=" + signature ) );	
				RestTask task = new RestTask( this, SEARCH_ACTION );
				task.execute( searchRequest );
			} 
			catch ( Exception e ) {
				e.printStackTrace();
			}
		}
		
		// Tag screen
		// -------------------------------------------------------------------------------------
		attag = ATTag.init(this, XitiTags.SUBDOMAIN, XitiTags.SITEID, XitiTags.SUBSITE );
		// Reports this screen under the OCIO_ESQUI_FICHA level.
		ATParams atp = new ATParams();
		atp.setLevel2( XitiTags.OCIO_ESQUI_FICHA );
		atp.xt_sendTag();
		// -------------------------------------------------------------------------------------
	}
	
	private void setViews() {
		pageTitle = (TextView) this.findViewById( R.id.pageTitletv );
		status = (TextView) this.findViewById( R.id.stateTv );
		runsTotal = (TextView) this.findViewById( R.id.runsTotalId );
		lifts = (TextView) this.findViewById( R.id.liftsOpenTv );
		thisckness = (TextView) this.findViewById( R.id.snowThicknessTv );
		type = (TextView) this.findViewById( R.id.snowTypeTv );
		last24h = (TextView) this.findViewById( R.id.snow24hTv );
		feelsLike = (TextView) this.findViewById( R.id.tempTv );
		windDirection = (TextView) this.findViewById( R.id.windDirectionTv );
		humidity = (TextView) this.findViewById( R.id.humidityPercentTv );
		iconCondition = (ImageView) this.findViewById( R.id.conditionIcon );
		
		facebookLayout = (LinearLayout) findViewById( R.id.facebookLayout );
		twitterLayout = (LinearLayout) findViewById( R.id.twitterLayout );
		mailLayout = (LinearLayout) findViewById( R.id.mailLayout );
		
		esqiForecast = (LinearLayout) this.findViewById( R.id.esquiForecastLayout );
		windSpeed = (TextView) this.findViewById( R.id.windSpeed );
		background	= (ImageView) this.findViewById( R.id.backgroundImg );
		
		BackgroundUtil.setBackgroundActivity( background );
	}
	
	private void setListeners() {
		// Each share handler saves the tip-resume flag as false before sharing. titleToShare stays
		// null until the resort reply has been shown, and urlToShare comes from the skiUrl extra.
		facebookLayout.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick( View v ) {
				ConfigurationHelper.saveTipResumeFromActivity( ctx, false );
				shareOnFacebook( titleToShare, urlToShare );
			}
		});
		
		twitterLayout.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick( View v ) {
				ConfigurationHelper.saveTipResumeFromActivity( ctx, false );
				shareOnTwitter( titleToShare, urlToShare );
			}
		});
		
		mailLayout.setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick( View v ) {
				ConfigurationHelper.saveTipResumeFromActivity( ctx, false );
				shareOnMail( titleToShare, urlToShare );
			}
		});
	}
	
	
	/**
	 * The reply is cast to SkiResortResponse, so the parser selector the receiver uses for
	 * SEARCH_ACTION must produce that type. A null result leaves the screen unchanged and no
	 * forecast is requested.
	 */
	private void populateFields( BaseResponse response ) {
		SkiResortResponse srr = (SkiResortResponse) response;
		if ( srr != null ) {
			pageTitle.setText( srr.getName() );
			// Only the exact status "closed" shows "Cerrada"; any other value shows "Abierta".
			status.setText( ( srr.getStatus().compareTo( "closed" ) == 0 ) ? "Cerrada" : "Abierta" );
			runsTotal.setText( "" + srr.getRunsTotal() );
			// Lifts read as open over total, so 5 open of 12 shows "5 de 12"; snow thickness shows
			// the maximum before the minimum.
			lifts.setText( srr.getLiftsOpen() + " de " + srr.getTotalLifts() );
			thisckness.setText( srr.getMaxThickness() + "cm - " + srr.getMinThickness() + "cm" );
			type.setText( srr.getSurface() );
			last24h.setText( srr.getSnowLast24h() + "" );
			
			titleToShare = "la estaci\u00f3n de esqu\u00ed de " + srr.getName();
			
			// Get ski forecast
			// -------------------------------------------------------------------------------------
			try {
				// Uses the same signing scheme as the resort request, but with the forecast method
				// name and the resort's forecast id, and tags the reply SEARCH_ACTION2.
				String signature = MD5Helper.md5( MD5Helper.publicKey + FORECAST_METHOD + srr.getForecastId() + MD5Helper.privateKey );
				HttpGet searchRequest = new HttpGet( new URI( SEARCH_URI2 + srr.getForecastId() + "&apiKey=" + MD5Helper.publicKey + "&signature=" + signature ) );	
				RestTask task = new RestTask( this, SEARCH_ACTION2 );
				task.execute( searchRequest );
			} 
			catch ( Exception e ) {
				e.printStackTrace();
			}
			// -------------------------------------------------------------------------------------
		}
	}
	
	
    protected void populateForecast(BaseResponse parseResponse) {
    	ForecastResponse fcr = (ForecastResponse) parseResponse;
		if ( fcr != null ) {
			// When the temperature setting is true, the feels-like value is shown as received.
			// Otherwise it goes through degreesToFarenheit and an int cast that truncates, so 41.9
			// shows "41º".
			if ( ConfigurationHelper.retrieveTempConf( this ) )
				feelsLike.setText( fcr.getCcf().getFeelsLike() + "\u00ba" );
			else
				feelsLike.setText( (int)UnitConverterUtils.degreesToFarenheit( fcr.getCcf().getFeelsLike() ) + "\u00ba" );
			
			humidity.setText( fcr.getCcf().getRelativeHumidity() + "" );
			// The number goes into windDirection and the unit label into windSpeed. A false
			// setting converts the speed with msTkmh and labels it km/h; true keeps the raw value
			// as m/s. "%.0f" rounds to a whole number, so 4.6 shows "5".
			if ( !ConfigurationHelper.retrieveWindConf( this ) ) {
				windDirection.setText( String.format( Locale.ITALY, "%.0f", UnitConverterUtils.msTkmh( fcr.getCcf().getWindSpeed() ) )  );
				windSpeed.setText( "km/h" );
			} else {
				windDirection.setText( String.format( Locale.ITALY, "%.0f", fcr.getCcf().getWindSpeed() )  );
				windSpeed.setText( "m/s" );
			}
			// The condition code is looked up in IconsMap to get the drawable; the forecast block
			// becomes visible only after a non-null forecast arrives.
			iconCondition.setImageResource( IconsMap.icons.get( fcr.getCcf().getCondition() ) );
			esqiForecast.setVisibility( View.VISIBLE );
		}
	}

	private int humidityIcon( int humidity ) {
		int humidityIcon = 0;
		if ( humidity >= 0 && humidity <= 25 )
			humidityIcon = IconsMap.icons.get( "gota25" );
		else if ( humidity >= 26 && humidity <= 50 )
			humidityIcon = IconsMap.icons.get( "gota50" );
		else if ( humidity >= 51 && humidity <= 75 )
			humidityIcon = IconsMap.icons.get( "gota75" );
		else if ( humidity > 75 )
			humidityIcon = IconsMap.icons.get( "gota100" );
		return humidityIcon;
	}
	
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive( Context context, Intent intent ) {
			// onReceive runs on the main thread, so the populate methods can update views
			// directly. SEARCH_ACTION replies are parsed with selector 4 for the resort; any other
			// action is parsed with selector 1 for the forecast.
			String response = intent.getStringExtra( "httpResponse" );
			JsonParser parser = new JsonParser();
			if ( intent.getAction().compareTo( SEARCH_ACTION ) == 0 ) {
				populateFields( parser.parseResponse( response, 4 ) );
			} else {
				populateForecast( parser.parseResponse( response, 1 ) );
			}
		}
	};
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver( receiver );
	}

}
