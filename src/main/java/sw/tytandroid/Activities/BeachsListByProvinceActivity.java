/*
 * Shows the beach localities of one province chosen on the previous screen, and opens a locality's
 * beaches when it is tapped. onCreate reads provinceId and barTitle from the intent extras,
 * registers the receiver and sends a signed GET through RestTask. The receiver parses the JSON
 * reply, and populateList builds the adapter from it. The click listener set in setListeners reads
 * the items field that populateList replaces, so taps resolve only after a reply has filled the
 * list.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.net.URI;
import java.util.ArrayList;

import org.apache.http.client.methods.HttpGet;

import sw.tytandroid.R;
import sw.tytandroid.adapters.BeachListItem;
import sw.tytandroid.adapters.BeachProvinceListAdapter;
import sw.tytandroid.adapters.Item;
import sw.tytandroid.md5.MD5Helper;
import sw.tytandroid.models.LocalityBeachElement;
import sw.tytandroid.parser.JsonParser;
import sw.tytandroid.shared.BackgroundUtil;
import sw.tytandroid.webservices.BaseResponse;
import sw.tytandroid.webservices.BeachLocalitiesListResponse;
import sw.tytandroid.webservices.RestTask;

public class BeachsListByProvinceActivity extends Activity {

	/**
	 * This action differs from the province list's action, so each activity's receiver handles
	 * only its own reply.
	 */
	private static final String SEARCH_ACTION="sw.tiempoytemperatura.apicall.BEACH_LIST_PROVINCE";
	private static final String SEARCH_METHOD="beachLocalitiesList";
	/**
	 * The URL ends with the provinceCode parameter name, and onCreate appends the id directly
	 * after it.
	 */
	private static final String SEARCH_URI="http://forecast-api.example/api/"+SEARCH_METHOD+".json?provinceCode=";
	
	private ImageView background; 
	private Context parentContext;
	private ProgressDialog pd;
	private ListView list;
	private TextView tileBarTv;
	private ArrayList<Item> items;
	private BeachProvinceListAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.beach_list_by_province_activity);
		setViews();
		parentContext=this.getParent();
		registerReceiver(receiver, new IntentFilter(SEARCH_ACTION));
		Bundle extras = getIntent().getExtras(); 
		// Without extras no request is made, the title stays unset and the list stays empty.
		if(extras !=null){
			String provinceId=extras.getString("provinceId");
			tileBarTv.setText(extras.getString("barTitle"));
			try{
			    pd=ProgressDialog.show(parentContext,"Cargando datos", "Cargando playas");
				// The province id sits between the method name and the private key in the signed
				// string, so the signature differs for each province.
				String signature= MD5Helper.md5(MD5Helper.publicKey+SEARCH_METHOD+provinceId+MD5Helper.privateKey);
				HttpGet searchRequest = new HttpGet(new URI(SEARCH_URI+provinceId+"&apiKey="+MD5Helper.publicKey+"&signature="+signature));
				RestTask rTask= new RestTask(this, SEARCH_ACTION);
				rTask.execute(searchRequest);
			}catch(Exception e){
				e.printStackTrace();
				if(pd!=null){
					pd.dismiss();
				}
			}
		}
		// The listener is attached even when no request was made; with an empty list it never
		// fires.
		setListeners();
	}

	private void setViews(){
		tileBarTv=(TextView)findViewById(R.id.barTitleTv);
		list=(ListView)findViewById(R.id.beachList);
		background=(ImageView)findViewById(R.id.backgroundImg);
		BackgroundUtil.setBackgroundActivity(background);
 }
	
	private void setListeners(){
		list.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The cast holds because populateList adds only BeachListItem objects to items.
				BeachListItem item = (BeachListItem)items.get(position);
				Intent i = new Intent(BeachsListByProvinceActivity.this.getParent(), BeachListByLocalityActivity.class);
				i.putExtra("provinceId", item.provinceId);
				// The item's code field, filled from the locality's code, becomes the localityId
				// extra.
				i.putExtra("localityId", item.code);
				i.putExtra("barTitle", item.title);
				((TabGroupActivity)BeachsListByProvinceActivity.this.getParent()).startChildActivity("beachByLocality", i);
			}
			});
	}
	
	private void populateList(BaseResponse response) {
		items = new ArrayList<Item>();
		BeachLocalitiesListResponse bllr= (BeachLocalitiesListResponse)response;
		if(bllr!=null){
			// Unlike the province list, every locality is kept, including those with zero beaches,
			// and the server's order is left unsorted.
			for(LocalityBeachElement element : bllr.getLocalityBeachList()){
				// The count is shown with a unit suffix, so 3 becomes "3 playas".
				items.add(new BeachListItem(element.getName(), element.getNumBeaches()+" playas", element.getProvinceId(), element.getCode(), ""));
			}
	
			adapter= new BeachProvinceListAdapter( BeachsListByProvinceActivity.this, items);
			list.setAdapter(adapter);
		}
		if(pd!=null){
			pd.dismiss();
		}
		}	
	
		private BroadcastReceiver receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				try{
					String response = intent.getStringExtra("httpResponse");
					JsonParser parser = new JsonParser();
					populateList(parser.parseResponse(response, 6));
				}catch(Exception e){
					if(pd!=null){
						pd.dismiss();
					}
				}			
		}
		};
		
		@Override
		public void onPause() {
			super.onPause();
			// The dialog is not reopened on resume.
			if(pd!=null){
				pd.dismiss();
			}
		}
		
		@Override
		public void onDestroy() {
			super.onDestroy();
			// Pairs with registerReceiver in onCreate.
			unregisterReceiver(receiver);
		}
	}
