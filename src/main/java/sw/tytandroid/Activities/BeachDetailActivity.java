/*
 * Shows one beach's two-day forecast and its info groups, then lets the user share it. onCreate
 * binds the views and share buttons, registers the receiver for SEARCH_ACTION and only then starts
 * a RestTask with a signed GET, so the reply has a listener before the request is sent. The
 * receiver parses the JSON and hands it to populateInfo, which fills the today and tomorrow
 * blocks, builds the basic rows and the collapsible advanced groups, and closes the progress
 * dialog. The dialog field is shared by callWS, the receiver, populateInfo and onPause, and any of
 * them may dismiss it.
 */
package sw.tytandroid.Activities;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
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
import java.util.ArrayList;

import org.apache.commons.lang3.text.WordUtils;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;

import sw.tytandroid.R;
import sw.tytandroid.configuration.ConfigurationHelper;
import sw.tytandroid.icons.IconsMap;
import sw.tytandroid.md5.MD5Helper;
import sw.tytandroid.models.AdvancedInfoElement;
import sw.tytandroid.parser.JsonParser;
import sw.tytandroid.shared.BackgroundUtil;
import sw.tytandroid.shared.SocialActivity;
import sw.tytandroid.shared.UnitConverterUtils;
import sw.tytandroid.shared.XitiTags;
import sw.tytandroid.webservices.BaseResponse;
import sw.tytandroid.webservices.BeachResponse;
import sw.tytandroid.webservices.RestTask;

/**
 * Inherits from SocialActivity the shareOn* calls and the facebookContext field set in onCreate.
 */
public class BeachDetailActivity extends SocialActivity {
	private ProgressDialog pd;
	private Context context;
	private Context parentContext;
	/**
	 * Must be the same action string given to RestTask and to the IntentFilter, or the reply never
	 * reaches the receiver.
	 */
	private static final String SEARCH_ACTION = "sw.tiempoytemperatura.apicall.BEACH_DETAIL";
	/**
	 * Goes only into the signed string, not into the URL.
	 */
	private static final String BEACH_DETAIL_METHOD = "beach";
	private static final String SEARCH_URI = "http://weatherapp.example/api/beach.json?id=";
	/**
	 * Reads the "httpResponse" extra; any exception from parsing or populating, including a failed
	 * cast in populateInfo, is swallowed and only closes the dialog, so the screen stays unfilled.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			try {
				String response = intent.getStringExtra("httpResponse");
				JsonParser parser = new JsonParser();

				// Selector 12 must yield a BeachResponse, because populateInfo casts the result to
				// that type.
				populateInfo(parser.parseResponse(response, 12));
			} catch (Exception e) {
				if (pd != null) {
					pd.dismiss();
				}
			}
		}
	};

	private TextView titleTv;
	private TextView maxToday;
	private TextView waterToday;
	private TextView windToday;
	private TextView wavesToday;
	private TextView windTodayAfternoon;
	private TextView wavesTodayAfternoon;
	private ImageView forecastTodayIcon;
	private ImageView forecastTodayAfternoonIcon;
	private TextView maxTomorrow;
	private TextView waterTomorrow;
	private TextView windTomorrow;
	private TextView wavesTomorrow;
	private TextView windTomorrowAfternoon;
	private TextView wavesTomorrowAfternoon;
	private ImageView forecastTomorrowIcon;
	private ImageView forecastTomorrowAfternoonIcon;
	private TextView msg;

	private LinearLayout basicInfoLayout;
	private LinearLayout advancedInfoLayout;

	/**
	 * Holds the advanced-group containers in creation order; a header's tag is its container's
	 * index here.
	 */
	private ArrayList<LinearLayout> expandablesLayouts;

	private LinearLayout todayLinearLayout;
	private LinearLayout tomorrowLinearLayout;

	private LinearLayout facebookLayout;
	private LinearLayout twitterLayout;
	private LinearLayout mailLayout;

	/**
	 * Stays empty until populateInfo runs, so a share tapped before the reply sends an empty link.
	 */
	private String urlToShare = "";
	private String titleToShare = "";

	private ImageView background;

	/**
	 * Static, so it is overwritten by every new instance's onCreate.
	 */
	public static ATTag attag = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		parentContext = getParent();
		facebookContext = getParent();
		setContentView(R.layout.beach_detail_activity);

		setViews();
		setListeners();
		// Registered before callWS starts the request, and released in onDestroy.
		registerReceiver(receiver, new IntentFilter(SEARCH_ACTION));
		callWS();

		attag = ATTag.init(this, XitiTags.SUBDOMAIN, XitiTags.SITEID,
				XitiTags.SUBSITE);
		ATParams atp = new ATParams();
		atp.setLevel2(XitiTags.OCIO_PLAYAS_FICHA);
		atp.xt_sendTag();
	}

	/**
	 * With no extras, no request is made and no dialog is shown.
	 */
	private void callWS() {
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			String beachId = extras.getString("beachId");
			// titleTv must already be bound, which is why setViews runs before callWS in onCreate.
			this.titleTv.setText(extras.getString("barTitle"));
			this.titleToShare  = "la playa de " + extras.getString("barTitle");
			try {
				// Shown on the parent activity's context, because this screen runs as a child of a
				// tab group.
				this.pd = ProgressDialog.show(parentContext,
						"Cargando datos", "Cargando playa");

				// The hash covers publicKey, method, beach id and privateKey in that order; only
				// the public key and the hash go into the URL.
				String hash = MD5Helper.md5(MD5Helper.publicKey
						+ BEACH_DETAIL_METHOD + beachId + MD5Helper.privateKey);

				// A beachId that makes the URI invalid throws here and lands in the catch below,
				// which closes the dialog.
				HttpUriRequest searchRequest = new HttpGet(new URI(SEARCH_URI+beachId+"&apiKey="+MD5Helper.publicKey+"&signature="+hash));

				
				// The task gets SEARCH_ACTION, the same action the receiver filters on.
				RestTask task = new RestTask(this, SEARCH_ACTION);
				task.execute(searchRequest);
			} catch (Exception e) {
				e.printStackTrace();
				if (this.pd != null) {
					this.pd.dismiss();
				}
			}
		}
	}

	private void setViews() {
		this.expandablesLayouts = new ArrayList<LinearLayout>();
		this.basicInfoLayout = (LinearLayout) findViewById(R.id.basicInfoLayout);
		this.advancedInfoLayout = (LinearLayout) findViewById(R.id.advancedInfoLayout);

		this.titleTv = (TextView) findViewById(R.id.barTitleTv);

		this.maxToday = (TextView) findViewById(R.id.maxToday);
		this.waterToday = (TextView) findViewById(R.id.waterToday);
		this.windToday = (TextView) findViewById(R.id.windToday);
		this.wavesToday = (TextView) findViewById(R.id.wavesToday);
		this.windTodayAfternoon = (TextView) findViewById(R.id.windTodayAfternoon);
		this.wavesTodayAfternoon = (TextView) findViewById(R.id.wavesTodayAfternoon);
		this.forecastTodayIcon = (ImageView) findViewById(R.id.forecastIconToday);
		this.forecastTodayAfternoonIcon = (ImageView) findViewById(R.id.forecastIconTodayAfternoon);
		this.maxTomorrow = (TextView) findViewById(R.id.maxTomorrow);
		this.waterTomorrow = (TextView) findViewById(R.id.waterTomorrow);
		this.windTomorrow = (TextView) findViewById(R.id.windTomorrow);
		this.wavesTomorrow = (TextView) findViewById(R.id.wavesTomorrow);
		this.windTomorrowAfternoon = (TextView) findViewById(R.id.windTomorrowAfternoon);
		this.wavesTomorrowAfternoon = (TextView) findViewById(R.id.wavesTomorrowAfternoon);
		this.msg = (TextView) findViewById(R.id.msg);
		this.forecastTomorrowIcon = (ImageView) findViewById(R.id.forecastIconTomorrow);
		this.forecastTomorrowAfternoonIcon = (ImageView) findViewById(R.id.forecastTomorrowAfternoon);

		this.todayLinearLayout = (LinearLayout) findViewById(R.id.todayForecast);
		this.tomorrowLinearLayout = (LinearLayout) findViewById(R.id.tomorrowForecast);

		this.facebookLayout = (LinearLayout) findViewById(R.id.facebookLayout);
		this.twitterLayout = (LinearLayout) findViewById(R.id.twitterLayout);
		this.mailLayout = (LinearLayout) findViewById(R.id.mailLayout);

		this.background = (ImageView) findViewById(R.id.backgroundImg);
		BackgroundUtil.setBackgroundActivity(background);
	}

	/**
	 * Each button clears the tip-resume flag, then shares whatever titleToShare and urlToShare
	 * hold at click time.
	 */
	private void setListeners() {
		this.facebookLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ConfigurationHelper.saveTipResumeFromActivity(context, false);
				shareOnFacebook(titleToShare, urlToShare);					
			}
		});

		this.twitterLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ConfigurationHelper.saveTipResumeFromActivity(context, false);
				shareOnTwitter(titleToShare, urlToShare);					
			}
		});

		this.mailLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ConfigurationHelper.saveTipResumeFromActivity(context, false);
				shareOnMail(titleToShare, urlToShare);					
			}
		});
	}

	@Override
	public void onPause() {
		super.onPause();

		// Closes the dialog when the screen leaves the foreground; a reply that arrives later
		// still goes through populateInfo.
		if (this.pd != null) {
			this.pd.dismiss();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}

	/**
	 * The parsed response is cast to BeachResponse; a null response skips all filling but still
	 * closes the dialog at the end.
	 */
	protected void populateInfo(BaseResponse parseResponse) {
		BeachResponse br = (BeachResponse) parseResponse;
		if (br != null) {
			this.urlToShare = "weatherapp.example";
			LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			if (br.getToday() != null){
				// When this setting is true the values are shown as received; otherwise they are
				// converted and the int cast truncates, e.g. 77.9 shows as "77º".
				if (ConfigurationHelper.retrieveTempConf(this)){
					this.maxToday.setText(String.valueOf(br.getToday()
							.getMaxTemp())+"º");
					this.waterToday.setText(String.valueOf(br.getToday()
							.getWaterTemp())+"º");
				}
				else{
					this.maxToday.setText(String.valueOf((int)UnitConverterUtils.degreesToFarenheit(br.getToday()
							.getMaxTemp()))+"º");
					this.waterToday.setText(String.valueOf((int)UnitConverterUtils.degreesToFarenheit(br.getToday()
							.getWaterTemp()))+"º");
				}
				this.windToday.setText(WordUtils.capitalize(br.getToday()
						.getWindMorning()));
				this.wavesToday.setText(WordUtils.capitalize(br.getToday()
						.getWavesMorning()));
				this.windTodayAfternoon.setText(WordUtils.capitalize(br
						.getToday().getWindAfternoon()));
				this.wavesTodayAfternoon.setText(WordUtils.capitalize(br
						.getToday().getWavesAfternoon()));
				// The condition code is looked up in IconsMap.icons to pick the drawable.
				this.forecastTodayIcon.setImageResource(IconsMap.icons
						.get(br.getToday().getConditionMorningCode()));
				this.forecastTodayAfternoonIcon.setImageResource(IconsMap.icons
						.get(br.getToday().getConditionAfternoonCode()));
				// A day's block only becomes visible when that day's data is present.
				this.todayLinearLayout.setVisibility(View.VISIBLE);
			}
			
			
			if (br.getTomorrow() != null){
				if (ConfigurationHelper.retrieveTempConf(this)){
					this.maxTomorrow.setText(String.valueOf(br.getTomorrow()
							.getMaxTemp())+"º");
					this.waterTomorrow.setText(String.valueOf(br.getTomorrow()
							.getWaterTemp())+"º");
				}
				else{
					this.maxTomorrow.setText(String.valueOf((int)UnitConverterUtils.degreesToFarenheit(br.getTomorrow()
							.getMaxTemp()))+"º");
					this.waterTomorrow.setText(String.valueOf((int)UnitConverterUtils.degreesToFarenheit(br.getTomorrow()
							.getWaterTemp()))+"º");
				}
				
				this.windTomorrow.setText(WordUtils.capitalize(br.getTomorrow()
						.getWindMorning()));
				this.wavesTomorrow.setText(WordUtils.capitalize(br
						.getTomorrow().getWavesMorning()));
				this.windTomorrowAfternoon.setText(WordUtils.capitalize(br
						.getTomorrow().getWindAfternoon()));
				this.wavesTomorrowAfternoon.setText(WordUtils.capitalize(br
						.getTomorrow().getWavesAfternoon()));
				this.forecastTomorrowIcon.setImageResource(IconsMap.icons
						.get(br.getTomorrow().getConditionMorningCode()));
				this.forecastTomorrowAfternoonIcon.setImageResource(IconsMap.icons
						.get(br.getTomorrow().getConditionAfternoonCode()));
				this.tomorrowLinearLayout.setVisibility(View.VISIBLE);
				
			}
			
			
			
			// Each key adds a row and then a divider, so two keys give four children before the
			// trailing divider is removed.
			for(String key : br.getBasicInfo().keySet()){
				LinearLayout row = (LinearLayout) li.inflate(R.layout.basic_info_row, null);
				TextView keyTv = (TextView)row.findViewById(R.id.keyTv);
				TextView valueTv = (TextView)row.findViewById(R.id.valueTv);

				keyTv.setText(key);
				// Values may carry HTML markup, which Html.fromHtml renders as styled text.
				valueTv.setText(Html.fromHtml(br.getBasicInfo().get(key)));
				ImageView separation = new ImageView(this);
				separation.setImageResource(R.drawable.lineadivision);
				separation.setScaleType(ImageView.ScaleType.FIT_XY);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				separation.setLayoutParams(lp);
				this.basicInfoLayout.addView(row);
				this.basicInfoLayout.addView(separation);
			}
			// drop the separator after the last row
			this.basicInfoLayout.removeViewAt(this.basicInfoLayout.getChildCount()-1);
			
			// Both branches below increment tagNumber once per element, alongside
			// expandablesLayouts.add, so header tag n always points at container n; e.g. the third
			// group gets tag 2.
			int tagNumber = 0;
			for(AdvancedInfoElement element : br.getAdvancedInfo()){
				LinearLayout header = (LinearLayout) li.inflate(R.layout.expandable_group_collapsed, null);
				LinearLayout container = (LinearLayout) li.inflate(R.layout.advanced_info_container, null);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				// 20-pixel margins on every side, with no inner padding.
				lp.setMargins(20, 20, 20, 20);
				container.setLayoutParams(lp);
				container.setPadding(0, 0, 0, 0);
				
				// Groups start collapsed; the header click below toggles them.
				container.setVisibility(View.GONE);
				
				header.setTag(tagNumber);
				TextView groupName = (TextView)header.findViewById(R.id.title);
				groupName.setText(element.getGroupName());
				
				this.advancedInfoLayout.addView(header);
				
				header.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Resources res = getResources();
						int tag = (Integer)v.getTag();
						ImageView icon = (ImageView)v.findViewById(R.id.imageCollapsed);
						// A collapsed container opens and gets the minus icon; an open one closes
						// and gets the plus icon.
						if (expandablesLayouts.get(tag).getVisibility() == View.GONE){
							expandablesLayouts.get(tag).setVisibility(View.VISIBLE);
							icon.setImageDrawable(res.getDrawable(R.drawable.botonmenos));
						}
						else{
							expandablesLayouts.get(tag).setVisibility(View.GONE);
							icon.setImageDrawable(res.getDrawable(R.drawable.botonmaslista));
						}
					}
				});
				
				// Exact, case-sensitive match; rows in this group show only the value text and
				// ignore the key.
				if (element.getGroupName().compareTo("Observaciones") == 0){
					for (String key : element.getGroupData().keySet()){
						LinearLayout row = (LinearLayout) li.inflate(R.layout.observaciones_info_row, null);
						TextView text = (TextView)row.findViewById(R.id.obsText);
						text.setText(Html.fromHtml(element.getGroupData().get(key)));
						container.addView(row);
					}
					
					this.advancedInfoLayout.addView(container);
					this.expandablesLayouts.add(container);
					tagNumber++;
				}
				else{
					// After the loop this holds the last row's divider; it stays null for a group
					// with no data, hence the check below.
					ImageView separation = null;
					for (String key : element.getGroupData().keySet()){
						LinearLayout row = (LinearLayout) li.inflate(R.layout.advanced_info_row, null);
						TextView keyTv = (TextView)row.findViewById(R.id.keyTv);
						TextView valueTv = (TextView)row.findViewById(R.id.valueTv);
						separation = (ImageView)row.findViewById(R.id.separation);
						
						keyTv.setText(key);
						valueTv.setText(Html.fromHtml(element.getGroupData().get(key)));
						container.addView(row);
					}
					// the last row needs no separator
					if (separation != null){
						separation.setVisibility(View.GONE);
					}
					this.advancedInfoLayout.addView(container);
					this.expandablesLayouts.add(container);
					tagNumber++;
				}
			}
			
			
			// The message only appears after a non-null response has been drawn.
			this.msg.setVisibility(View.VISIBLE);
		}
		// Runs whether or not the response was null.
		if (this.pd != null) {
			this.pd.dismiss();
		}
	}



}
