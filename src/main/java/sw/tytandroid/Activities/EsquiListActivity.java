/*
 * Shows a list of ski resorts fetched through a signed web request, either alphabetically under
 * letter headers or grouped under zone headers. onCreate registers a broadcast receiver and then
 * callWS starts a RestTask. The reply arrives as a broadcast carrying the raw response; the
 * receiver parses it, and populateList builds the two row lists items and itemsByZone and shows
 * the alphabetical one. The toggles and filter buttons swap the adapter between the two lists and
 * record the choice in azSelected, which the row click handler needs to index the right list. A
 * progress dialog on the parent activity covers the wait and is dismissed after parsing, on
 * failure or on pause.
 */
package sw.tytandroid.Activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.at.ATParams;
import com.at.ATTag;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;

import org.apache.http.client.methods.HttpGet;

import sw.tytandroid.R;
import sw.tytandroid.adapters.EsquiItem;
import sw.tytandroid.adapters.EsquiListAdapter;
import sw.tytandroid.adapters.EsquiSectionItem;
import sw.tytandroid.adapters.Item;
import sw.tytandroid.configuration.ConfigurationHelper;
import sw.tytandroid.md5.MD5Helper;
import sw.tytandroid.models.SkiResortElement;
import sw.tytandroid.parser.JsonParser;
import sw.tytandroid.shared.BackgroundUtil;
import sw.tytandroid.shared.XitiTags;
import sw.tytandroid.webservices.BaseResponse;
import sw.tytandroid.webservices.RestTask;
import sw.tytandroid.webservices.SkiResortsListResponse;

public class EsquiListActivity extends Activity {

	/**
	 * Broadcast action given to the RestTask and used in the receiver's filter, so this request's
	 * reply reaches this screen's receiver.
	 */
	private static final String SEARCH_ACTION = "sw.tiempoytemperatura.apicall.SKI_RESORT_LIST";
	private static final String SEARCH_URI = "http://forecastsite.example/api/skiResortsList.json";
	/**
	 * Method name mixed into the MD5 signature between the public and private keys.
	 */
	private static final String SEARCH_METHOD = "skiResortsList";
	
	/**
	 * Static analytics tag, replaced each time onCreate runs.
	 */
	public static ATTag attag = null;
	
	ListView list;
	/**
	 * Alphabetical rows: one section header per first letter, each followed by its resorts.
	 */
	ArrayList<Item> items = new ArrayList<Item>();
	/**
	 * Zone rows: one header each time the zone changes, followed by that zone's resorts.
	 */
	ArrayList<Item> itemsByZone = new ArrayList<Item>();
	private Context ctx;
	private Context parentContext;
	private ProgressDialog pd;
	private ImageButton azFilterBtn;
	private ImageButton zoneFilterBtn;
	private ToggleButton zonasToggle;
	private ToggleButton azToggle;
	private TextView msg;
	/**
	 * True while items is on screen and false for itemsByZone, so row clicks are looked up in the
	 * list shown. It starts true because populateList first shows items.
	 */
	private boolean azSelected = true;
	private ImageView background;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.esqui_list_activity);
		ctx = this;
		parentContext = this.getParent();
		setViews();		
		// The receiver stays registered until onDestroy, so a reply that lands while the screen is
		// paused still fills the list.
		registerReceiver(receiver, new IntentFilter(SEARCH_ACTION));
		callWS();
		setListeners();		
		
		attag = ATTag.init(this, XitiTags.SUBDOMAIN, XitiTags.SITEID, XitiTags.SUBSITE);
		ATParams atp = new ATParams();
		atp.setLevel2(XitiTags.OCIO_ESQUI);
		atp.xt_sendTag();
	}
	
	private void callWS() {
		// With no connection, no request is made and the no-connection message takes the list's
		// place.
		if (ConfigurationHelper.CheckConection(ctx)) {		      
			try {
	      	  String signature;
	      	  // The signature is the MD5 of public key, method name and private key joined
	      	  // together; the URL carries only the public key and the signature.
	      	  signature = MD5Helper.md5(MD5Helper.publicKey + SEARCH_METHOD + MD5Helper.privateKey);
	      	  HttpGet searchRequest = new HttpGet(new URI(SEARCH_URI + "?apiKey=" + MD5Helper.publicKey + "&signature=" + signature));
	              RestTask task = new RestTask(this, SEARCH_ACTION);
	              task.execute(searchRequest);
	              // The dialog is created after execute. If building the URI throws, pd is still
	              // null and the catch skips dismiss.
	              pd = ProgressDialog.show(parentContext, "Cargando datos", "Cargando estaciones de esquí");
			} catch (Exception e) {
				e.printStackTrace();
				if (pd != null)pd.dismiss();
			}
		} else {
			msg.setVisibility(View.VISIBLE);
			list.setVisibility(View.GONE);
		}
	}
	
	private void setViews() {
		list = (ListView)findViewById(R.id.esquiList);
		msg = (TextView)findViewById(R.id.no_connection_msg);
		azFilterBtn = (ImageButton)findViewById(R.id.azBtn);
		zoneFilterBtn = (ImageButton)findViewById(R.id.imageButton2);
		zonasToggle = (ToggleButton)findViewById(R.id.zonasToggle);
		azToggle = (ToggleButton)findViewById(R.id.azToggle);
		background = (ImageView) findViewById(R.id.backgroundImg);
		BackgroundUtil.setBackgroundActivity(background);		
	}
	
	private void setListeners() {
		// Each toggle checks itself and unchecks the other, so one shows as selected, and then it
		// sets a new adapter on its list.
		azToggle.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View arg0) {
				azSelected = true;
				azToggle.setChecked(true);
				zonasToggle.setChecked(false);
				EsquiListAdapter adapter = new EsquiListAdapter(ctx, items);
				list.setAdapter(adapter);
			}
		});
		
		zonasToggle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				azSelected = false;
				azToggle.setChecked(false);
				zonasToggle.setChecked(true);
				EsquiListAdapter adapter = new EsquiListAdapter(ctx, itemsByZone);
				list.setAdapter(adapter);				
			}
		});
		
		// The filter buttons switch the list and azSelected like the toggles but leave the toggle
		// states unchanged.
		azFilterBtn.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				azSelected = true;
				EsquiListAdapter adapter = new EsquiListAdapter(ctx, items);
				list.setAdapter(adapter);
			}
		});
		
		zoneFilterBtn.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				azSelected = false;
				EsquiListAdapter adapter = new EsquiListAdapter(ctx, itemsByZone);
				list.setAdapter(adapter);				
			}
		});
		
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				EsquiItem esquiItem;
				// Positions count header rows as well, since both lists mix section items with
				// resorts, so the index must go into the list currently shown.
				if (azSelected) {
					esquiItem = (EsquiItem)items.get(position);
				} else {
					esquiItem = (EsquiItem)itemsByZone.get(position);
				}
				Intent i = new Intent(getParent(), EsquiDetailsActivity.class);
				i.putExtra("skiID", esquiItem.getSkyID());
				i.putExtra("skiUrl",esquiItem.getUrl());
				((TabGroupActivity) getParent()).startChildActivity("DetallesEsqui", i);     
			}
		});
	}
	
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				String response = intent.getStringExtra("httpResponse");
				JsonParser parser = new JsonParser();
				// Selector 3 tells the parser which response type to build, and populateList casts
				// the result to SkiResortsListResponse. Any exception, including a failed cast,
				// only dismisses the dialog.
				BaseResponse baseResponse = parser.parseResponse(response, 3);
				populateList(baseResponse);
			} catch (Exception e) {
				if (pd != null)pd.dismiss();
			}
		}
		
	};
	
	private void populateList(BaseResponse baseResponse) {
		SkiResortsListResponse response;
		response = (SkiResortsListResponse)baseResponse;
		String section = "";
		if (response != null) {
			// Sorted by name before the zone flag is set; the zone order is sorted on a copy.
			ArrayList<SkiResortElement> sortList = response.getSkiResortsList();
			Collections.sort(sortList);
			// The copy holds the same element objects. Setting the zone flag below therefore also
			// marks sortList's elements, which are already in name order by then.
			ArrayList<SkiResortElement> sortListByZone = new ArrayList<SkiResortElement>(sortList);
			for (SkiResortElement e : sortListByZone) {
				e.setSortByZone(true);
			}
			Collections.sort(sortListByZone);
			for (SkiResortElement element : sortList) {
				// An empty section string means no header has been added yet. After that, a header
				// is added whenever the uppercased first letter changes. Example: Alp, Andorra,
				// baqueira give A, Alp, Andorra, B, baqueira.
				if (section.compareTo("") == 0) {
					items.add(new EsquiSectionItem(element.getName().toUpperCase().substring(0,1)));
					section = element.getName().toUpperCase().substring(0,1);
				}
				else {
					
					if (section.compareTo(element.getName().toUpperCase().substring(0,1)) != 0) {
						items.add(new EsquiSectionItem(element.getName().toUpperCase().substring(0,1)));
						section = element.getName().toUpperCase().substring(0,1);
					}
				}

				// Closed resorts get the red drawable; for every other status, 0 is passed as the
				// icon.
				if (element.getStatus().compareTo("closed") == 0) {
					items.add(new EsquiItem(element.getName(), element.getZoneName(), R.drawable.esquirojo, element.getId(),element.getUrl()));
				} else {
					items.add(new EsquiItem(element.getName(), element.getZoneName(), 0, element.getId(),element.getUrl()));	
				}
			}
			// Reset so the zone pass starts with its own first header.
			section = "";
			for (SkiResortElement element : sortListByZone) {
				if (section.compareTo("") == 0) {
					itemsByZone.add(new EsquiSectionItem(element.getZoneName()));
					section = element.getZoneName();
				}
				else {					
					// A header is added whenever the zone name differs from the previous
					// element's. A zone is therefore headed once only if the zone sort keeps its
					// resorts together.
					if (section.compareTo(element.getZoneName()) != 0) {
						itemsByZone.add(new EsquiSectionItem(element.getZoneName()));
						section = element.getZoneName();
					}
				}

				if (element.getStatus().compareTo("closed") == 0) {
					itemsByZone.add(new EsquiItem(element.getName(), element.getZoneName(), R.drawable.esquirojo, element.getId(),element.getUrl()));
				} else {
					itemsByZone.add(new EsquiItem(element.getName(), element.getZoneName(), 0, element.getId(),element.getUrl()));	
				}
			}
			
			// The alphabetical list is shown first, which matches azSelected's starting value.
			EsquiListAdapter m_adapter = new EsquiListAdapter(this, items);
			list.setAdapter(m_adapter);
		}
		// Also reached when the response is null, so the dialog never stays up after a reply that
		// parsed without an exception.
		if (pd != null)pd.dismiss();
	}
	
    @Override
    public void onPause() {
        super.onPause();
        // The receiver stays registered while paused, so the dismiss in populateList can still run
        // after this one.
        if (pd != null)pd.dismiss();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        unregisterReceiver(receiver);
    }
}
