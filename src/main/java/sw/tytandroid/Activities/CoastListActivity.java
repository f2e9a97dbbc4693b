/*
 * Fetches the list of coasts from the web service and opens the detail screen for the one tapped.
 * onCreate registers the receiver and then sends a signed request through a RestTask. The
 * broadcast answer is parsed, and populateCoasts turns each entry into a CoastListItem shown
 * through a MapsAndCoastAdapter. A tap passes that item's mapCode and title as the regionCode and
 * regionName extras, which CoastDetailsActivity reads in its onCreate.
 */
package sw.tytandroid.Activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.client.methods.HttpGet;

import sw.tytandroid.R;
import sw.tytandroid.adapters.CoastListItem;
import sw.tytandroid.adapters.Item;
import sw.tytandroid.adapters.MapsAndCoastAdapter;
import sw.tytandroid.md5.MD5Helper;
import sw.tytandroid.models.CoastListElement;
import sw.tytandroid.parser.JsonParser;
import sw.tytandroid.shared.BackgroundUtil;
import sw.tytandroid.webservices.BaseResponse;
import sw.tytandroid.webservices.CoastsListResponse;
import sw.tytandroid.webservices.RestTask;

public class CoastListActivity extends Activity {

	private static final String SEARCH_URI_COAST = "http://maps-api.example/api/coastsList.json";
	private static final String COASTS_METHOD = "coastsList";
	/**
	 * Shared by the RestTask and the receiver's filter, so answers only arrive while the two
	 * strings match.
	 */
	private static final String SEARCH_ACTION_COAST = "sw.tiempoytemperatura.apicall.LIST_COAST";

	private ListView coastList;
	private ArrayList<Item> coasts;
	private ImageView background;

	HashMap<String, ArrayList<String>> enabledButtons;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.coast_list_activity);

		enabledButtons = new HashMap<String, ArrayList<String>>();

		setViews();
		setListeners();
		// Registered until onDestroy, so an answer that arrives while paused still fills the list.
		registerReceiver(receiver, new IntentFilter(SEARCH_ACTION_COAST));
		callWSListCoast();
	}

	@Override
	public void onDestroy(){
		super.onDestroy();
		unregisterReceiver(receiver);
	}
	private BroadcastReceiver receiver = new BroadcastReceiver(){

		@Override
		public void onReceive(Context context, Intent intent) {
			String response = intent.getStringExtra("httpResponse");
			JsonParser parser = new JsonParser();
			// populateCoasts casts the parsed result to CoastsListResponse; a null result leaves
			// the list unchanged.
			populateCoasts(parser.parseResponse(response, 7));
		}

	};
	
	private void callWSListCoast(){

		try {
			// Unlike the detail request, this digest covers only the public key, method name and
			// private key, because the list takes no parameters.
			String signature = MD5Helper.md5(MD5Helper.publicKey+COASTS_METHOD+MD5Helper.privateKey);
			HttpGet searchRequest = new HttpGet(new URI(SEARCH_URI_COAST+"?apiKey="+MD5Helper.publicKey+"&signature="+signature));
			RestTask task = new RestTask(this, SEARCH_ACTION_COAST);
			task.execute(searchRequest);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	private void setViews(){
		coastList = (ListView)findViewById(R.id.coastsList);
		background = (ImageView) findViewById(R.id.backgroundImg);
		BackgroundUtil.setBackgroundActivity(background);
	}

	private void setListeners(){
		coastList.setOnItemClickListener(new AdapterView.OnItemClickListener(){

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,
						long id) {
					// The adapter was given this same list, so row positions index into it
					// directly; rows exist only after a successful answer has filled it.
					CoastListItem coast = (CoastListItem) coasts.get(position);
					Intent i = new Intent(CoastListActivity.this, CoastDetailsActivity.class);
					i.putExtra("regionCode", coast.mapCode);
					i.putExtra("regionName", coast.title);
					startActivity(i);
				}

		});
	}

	protected void populateCoasts(BaseResponse parseResponse) {
		CoastsListResponse clr = (CoastsListResponse) parseResponse;
		if (clr == null) return;
		
		// Each answer replaces both the list and the adapter, so entries never pile up across
		// responses.
		coasts = new ArrayList<Item>();
		
		for (CoastListElement el : clr.getCoastsList()){
			coasts.add(new CoastListItem(el.getName(), el.getId()));
		}
		
		MapsAndCoastAdapter adapter = new MapsAndCoastAdapter(this, coasts);
		coastList.setAdapter(adapter);
		
		
	}

}
