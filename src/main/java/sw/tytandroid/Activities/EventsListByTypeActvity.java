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
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.at.ATParams;
import com.at.ATTag;

import java.net.URI;
import java.util.ArrayList;
import java.util.Set;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;

import sw.tytandroid.R;
import sw.tytandroid.adapters.EventByTypeListItem;
import sw.tytandroid.adapters.EventsListByTypeAdapter;
import sw.tytandroid.adapters.Item;
import sw.tytandroid.bbdd.CitiesDataSource;
import sw.tytandroid.configuration.ConfigurationHelper;
import sw.tytandroid.md5.MD5Helper;
import sw.tytandroid.parser.JsonParser;
import sw.tytandroid.shared.BackgroundUtil;
import sw.tytandroid.shared.DateUtils;
import sw.tytandroid.shared.XitiTags;
import sw.tytandroid.webservices.BaseResponse;
import sw.tytandroid.webservices.EventsTypeListResponse;
import sw.tytandroid.webservices.RestTask;

/**
 * Activity on which we show a list of events ordered by type of
 * event.
 * 
 *
 */
public class EventsListByTypeActvity extends Activity{


	private static final String SEARCH_URI = "http://weather-api.example/api/eventsList.json";
	private static final String SEARCH_METHOD = "eventsList";
	private static final String SEARCH_ACTION = "sw.tiempoytemperatura.apicall.LIST_EVENTS_BY_TYPE";

	private TextView msg;		         //custom message to show
	private TextView conn_msg;			 //message to print if there's no connection avialable

	private ListView eventsList; 		 //events list to show


	private ArrayList<Item> items; 		 //list of events
	private BroadcastReceiver receiver;  //receiver to get webService response
	private ProgressDialog pd; 			 //progress dialog
	private Context parentContext;		 //the parent context
	private Context ctx;				 //the context

	EventsTypeListResponse events; 		 //response from api

	private Spinner eventsFilter;        //filter bar
	ArrayAdapter<CharSequence> filtersAdapter; //adapter for filter bar

	private CitiesDataSource dataSource; // DS for retrieve favoritos list
	
	private LinearLayout topBar; 		 //container for top bar

	private ImageView background; //view to show background theme


	//////////////////////////////////////////////////
	//				ATInternet TAG					//
	//////////////////////////////////////////////////
	public static ATTag attag = null;

	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.events_list);

		//////////////////////////////////////////////////
		//						init					//
		//////////////////////////////////////////////////
		parentContext = this.getParent();
		ctx = this;
		dataSource = new CitiesDataSource(this);
		dataSource.open();
		initViews();
		initListeners();

		//Creating receiver
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				//After receive, process it and populate list
				try{
					String response = intent.getStringExtra("httpResponse");
					JsonParser parser = new JsonParser();
					// Any parse or cast failure lands in the catch below, which shows the message
					// view, as for an answer that can't be parsed, and dismisses the dialog.
					BaseResponse parseResponse = parser.parseResponse(response, 20);
					populateList(parseResponse);
				}catch (Exception e) {
					e.printStackTrace();
					msg.setVisibility(View.VISIBLE);
					if(pd!=null){
						pd.dismiss();
					}
				}
			}
		};
		// Registered until onDestroy, so an answer that arrives while paused still fills the list.
		registerReceiver(receiver, new IntentFilter(SEARCH_ACTION));

		//////////////////////////////////////////////////
		//						call WS					//
		//////////////////////////////////////////////////
		callWS();

		//////////////////////////////////////////////////
		//						ATInternet				//
		//////////////////////////////////////////////////
		attag = ATTag.init (this, XitiTags.SUBDOMAIN, XitiTags.SITEID, XitiTags.SUBSITE);
		ATParams atp = new ATParams();
		atp.setLevel2(XitiTags.OCIO_EVENTOS);
		atp.xt_sendTag();
	}
	
	public void callWS(){
		if(ConfigurationHelper.CheckConection(this)){
			try{
				//Opening progress dialog
				pd = ProgressDialog.show(parentContext, "Cargando datos...", "Cargando eventos");

				//Calling rest service
				String signature = MD5Helper.md5(MD5Helper.publicKey + SEARCH_METHOD + MD5Helper.privateKey);
				// The request is signed with an MD5 of public key, method name and private key in
				// that order; changing SEARCH_METHOD changes the signature the server expects.
				HttpUriRequest searchRequest = new HttpGet(new URI(SEARCH_URI + "?apiKey=" + MD5Helper.publicKey + "&signature=" + signature));
				RestTask task = new RestTask(this, SEARCH_ACTION);
				task.execute(searchRequest);
			}catch (Exception e) {
				e.printStackTrace();
				if(pd!=null){
					pd.dismiss();
				}
			}
		}else{
			msg.setVisibility(View.GONE);
			conn_msg.setVisibility(View.VISIBLE);
			eventsList.setVisibility(View.GONE);
		}
	}

	private void initViews() {
		eventsList = (ListView) findViewById(R.id.eventslist);
		msg = (TextView) findViewById(R.id.msg);
		conn_msg = (TextView) findViewById(R.id.no_connection_msg);

		topBar = (LinearLayout) findViewById(R.id.top_bar);
		//Creacion y adicion de SELECT
		eventsFilter = new Spinner(parentContext);

		// The adapter uses the parent context so the dropdown is styled and attached through the
		// tab group's window.
		filtersAdapter  = new ArrayAdapter<CharSequence>(this.getParent(), android.R.layout.simple_spinner_item);
		filtersAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		//Filters filled in first by static data. Then we'll add types of events.
		filtersAdapter.add("Todos");
		filtersAdapter.add("Posición Actual");
		filtersAdapter.add("Favoritos");

		eventsFilter.setAdapter(filtersAdapter);
		topBar.addView(eventsFilter);

		//Setting background theme
		background = (ImageView) findViewById(R.id.backgroundImg);
		BackgroundUtil.setBackgroundActivity(background);
	}


	private void initListeners(){
		eventsFilter.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				ArrayList<Item> filterItems = new ArrayList<Item>();
				// Filters are matched by their display text, so these literals must stay identical
				// to the entries added in initViews.
				String selectedFilter = filtersAdapter.getItem(pos).toString();
				if(selectedFilter.compareTo("Todos")==0){
					//In this case we show all events
					if(items!=null){
						EventsListByTypeAdapter adapter = new EventsListByTypeAdapter(ctx, items);
						eventsList.setAdapter(adapter);
						if(items.size()>0){
							msg.setVisibility(View.GONE);
						}else{
							msg.setVisibility(View.VISIBLE);
						}
					}
				}else if(selectedFilter.compareTo("Posición Actual")==0){
					//In this case we show the events in the province of the current location
					if(items!=null){
						for(Item item : items){
							EventByTypeListItem event = (EventByTypeListItem)item;
							// The location ID is read again for every event; events without a
							// province code never match.
							if((event.provinceCode!=null) && (event.provinceCode.compareTo(ConfigurationHelper.retrieveMyLocationID(ctx)) ==0)){
								filterItems.add(item);
							}
						}//end for
						if(filterItems.size()>0){
							msg.setVisibility(View.GONE);
						}else{
							msg.setVisibility(View.VISIBLE);
						}
						EventsListByTypeAdapter adapter = new EventsListByTypeAdapter(ctx, filterItems);
						eventsList.setAdapter(adapter);
					}
				}else if(selectedFilter.compareTo("Favoritos")==0){
					//In this case we show the events whose locality is in our favorite list.
					if(items!=null){
						//Retrieve all favorites
						Set<String> codes = dataSource.getAllFavoriteCodes();
						for(Item item : items){
							EventByTypeListItem event = (EventByTypeListItem)item;
							//If this event has a locationID that is in our favorite list then we'll show it
							if(codes.contains(String.valueOf(event.localityId))){
								filterItems.add(item);
							}
						}//end for
						if(filterItems.size()>0){
							msg.setVisibility(View.GONE);
						}else{
							msg.setVisibility(View.VISIBLE);
						}
						EventsListByTypeAdapter adapter = new EventsListByTypeAdapter(ctx, filterItems);
						eventsList.setAdapter(adapter);
					}
				}else{
					//In this case we show the events of the selected type.
					if(items!=null){
						for(Item item : items){
							EventByTypeListItem event = (EventByTypeListItem)item;
							// Assumes every event has a non-null type title; a null one throws
							// here.
							if(event.typeEvent.compareTo(selectedFilter)==0){
								filterItems.add(item);
							}
						}//end for
						if(filterItems.size()>0){
							msg.setVisibility(View.GONE);
						}else{
							msg.setVisibility(View.VISIBLE);
						}
						EventsListByTypeAdapter adapter = new EventsListByTypeAdapter(ctx, filterItems);
						eventsList.setAdapter(adapter);
					}
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			} 


		});

	}

	@Override
	public void onResume() {
		super.onResume();
		// The data source is reopened here because onPause closes it; onCreate also opens it
		// before the first resume.
		dataSource.open();
	}

	@Override
	public void onPause() {
		super.onPause();
		dataSource.close();
		if(pd!=null){
			pd.dismiss();
		}
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	/**Populates list
	 * 
	 * 
	 * @param parseResponse
	 */
	protected void populateList(BaseResponse parseResponse) {
		items = new ArrayList<Item>();
		ArrayList<String> types = new ArrayList<String>();
		// A null response shows the message view instead of the list; a non-null response of
		// another type throws ClassCastException into the receiver's catch.
		EventsTypeListResponse etlr = (EventsTypeListResponse)parseResponse;
		if(etlr!=null){
			if(etlr.getItems().size()>0){
				for(EventsTypeListResponse.EventTypeItem item : etlr.getItems()){
					// The start timestamp arrives as a string; a non-numeric value throws
					// NumberFormatException and aborts the whole population loop.
					long ts = Long.parseLong(item.getStartDatetimeTS());
					items.add(new EventByTypeListItem(item.getTitle(), DateUtils.dateFromTSSeparedByChar("-", ts) + ", " + item.getLocalityName(), item.getId(), null,item.getTypeTitle(),item.getProvinceCode(),item.getLocalityId()));

					//Add new type to adapter filter list
					if(insertType(item.getTypeTitle(),types)){
						types.add(item.getTypeTitle());
						filtersAdapter.add(item.getTypeTitle());
					}

				}
				filtersAdapter.notifyDataSetChanged();
				events = etlr;
				EventsListByTypeAdapter adapter = new EventsListByTypeAdapter(this, items);
				eventsList.setAdapter(adapter);
				eventsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					// When a list item is clicked start the event detail activity.

					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

						Intent i = new Intent(EventsListByTypeActvity.this.getParent(), EventsDetailActivity.class);
						// The row's item in the adapter shown, so a filtered list opens the tapped event.
						i.putExtra("eventID", ((EventByTypeListItem) parent.getItemAtPosition(position)).id);
						((TabGroupActivity) EventsListByTypeActvity.this.getParent())
						.startChildActivity("EventDetail", i);

					}

				});
				msg.setVisibility(View.GONE);
			}else{
				msg.setVisibility(View.VISIBLE);
			}
		}else{
			msg.setVisibility(View.VISIBLE);
		}
		if(pd!=null){
			pd.dismiss();
		}
	}


	private boolean insertType(String type, ArrayList<String> typesToCompare) {
		boolean result = true;
		for(String t : typesToCompare){
			if(t.compareTo(type)==0){
				result = false;
				break;
			}
		}
		return result;
	}




}
