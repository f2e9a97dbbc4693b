/*
 * Loads the provinces that have beaches from the forecast web service and shows them inside a tab
 * group. onCreate registers a broadcast receiver and, when a connection is available, sends a
 * signed HTTP GET through RestTask. The receiver parses the JSON reply and passes it to
 * populateList, which fills the ListView and wires each tap to open that province's beach list as
 * a child activity. The progress dialog is shared state that is closed by whichever path ends the
 * load, and also by onPause.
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

import com.at.ATParams;
import com.at.ATTag;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;

import org.apache.http.client.methods.HttpGet;

import sw.tytandroid.R;
import sw.tytandroid.adapters.BeachListItem;
import sw.tytandroid.adapters.BeachsListAdapter;
import sw.tytandroid.configuration.ConfigurationHelper;
import sw.tytandroid.md5.MD5Helper;
import sw.tytandroid.models.ProvinceElement;
import sw.tytandroid.parser.JsonParser;
import sw.tytandroid.shared.BackgroundUtil;
import sw.tytandroid.shared.XitiTags;
import sw.tytandroid.webservices.BaseResponse;
import sw.tytandroid.webservices.ProvincesListResponse;
import sw.tytandroid.webservices.RestTask;

public class BeachsListActivity extends Activity{

	/**
	 * The action string links RestTask's broadcast to the receiver registered in onCreate, so both
	 * must use the same value or the reply is never received.
	 */
	private static final String SEARCH_ACTION="sw.tiempoytemperatura.apicall.PROVINCE_LIST";
	/**
	 * The method name appears in both the URL path and the signed string, so changing it also
	 * changes the signature.
	 */
	private static final String SEARCH_METHOD="spanishProvincesIslandsList";
	private static final String SEARCH_URI="http://forecast-api.example/api/"+SEARCH_METHOD+".json";
	
	private ImageView background;
	private ListView list;
	private ArrayList<BeachListItem> items;
	/**
	 * Reassigned on every onCreate, so it holds the tag of the most recently created instance.
	 */
	public static ATTag attag = null;
	private Context parentContext;
	private ProgressDialog pd;
	private TextView msg;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.beachs_list_activity);
		list = (ListView)findViewById(R.id.beachList);
		msg = (TextView)findViewById(R.id.no_connection_msg);
		background=(ImageView)findViewById(R.id.backgroundImg);
		BackgroundUtil.setBackgroundActivity(background);
		parentContext=this.getParent();
		// The receiver is registered before the request is executed, so it already exists when the
		// reply broadcast is sent.
		registerReceiver(receiver, new IntentFilter(SEARCH_ACTION));
		// When offline, no request is sent and pd stays null, so the later dismiss checks do
		// nothing.
		if(ConfigurationHelper.CheckConection(this)){
			try{	
			    pd=ProgressDialog.show(parentContext,"Cargando datos", "Cargando playas");
				// The signature is the MD5 of the public key, method name and private key joined
				// in that order; the query carries only the public key and the signature.
				String signature= MD5Helper.md5(MD5Helper.publicKey+SEARCH_METHOD+MD5Helper.privateKey);
				HttpGet searchRequest = new HttpGet(new URI(SEARCH_URI+"?apiKey="+MD5Helper.publicKey+"&signature="+signature));
				RestTask rTask= new RestTask(this, SEARCH_ACTION);
				rTask.execute(searchRequest);
			}catch(Exception e){
				e.printStackTrace();
				if(pd!=null){
					pd.dismiss();
				}
			}
		}else{
			list.setVisibility(View.GONE);
			msg.setVisibility(View.VISIBLE);
		}
		// Analytics tagging runs whether or not the request was made.
		attag = ATTag.init(this, XitiTags.SUBDOMAIN, XitiTags.SITEID, XitiTags.SUBSITE);
		ATParams atp = new ATParams();
		atp.setLevel2(XitiTags.OCIO_PLAYAS);
		atp.xt_sendTag();
	
	}

	private void populateList(BaseResponse response) {
		final ProvincesListResponse plr= (ProvincesListResponse)response;
		items = new ArrayList<BeachListItem>();
		// A null response shows the no-connection message instead of a list.
		if(plr!=null){
			for(ProvinceElement element: plr.getProvinceList()){
				// Provinces with zero beaches are dropped, and the count is passed on as a string,
				// so 12 becomes "12".
				if(element.getNumBeaches()>0){
					items.add(new BeachListItem(element.getName(), element.getNumBeaches()+"", element.getId(), "", ""));				
				}
			}
			// The list is sorted by BeachListItem's natural order before the adapter is built, so
			// adapter positions match the indexes in items that the click handler reads.
			Collections.sort(items);
			BeachsListAdapter adapter = new BeachsListAdapter( BeachsListActivity.this, items);
			list.setAdapter(adapter);			
			list.setOnItemClickListener(new AdapterView.OnItemClickListener(){
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,
						long id) {				
					BeachListItem item = items.get(position);
					// The child is started through the parent TabGroupActivity so that the
					// province screen opens inside the same tab; the cast fails if this activity
					// is not hosted by one.
					Intent i = new Intent(BeachsListActivity.this.getParent(), BeachsListByProvinceActivity.class);	
					i.putExtra("provinceId", item.provinceId);
					i.putExtra("barTitle", item.title);
					((TabGroupActivity)BeachsListActivity.this.getParent()).startChildActivity("BeachsByProvince", i);
				}
				});				
		}else{
			list.setVisibility(View.GONE);
			msg.setVisibility(View.VISIBLE);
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
				// Any parse, cast or population error goes to the catch below, which hides the
				// list and shows the message.
				populateList(parser.parseResponse(response, 5));
			}catch(Exception e){
				list.setVisibility(View.GONE);
				msg.setVisibility(View.VISIBLE);
				if(pd!=null){
					pd.dismiss();
				}
			}
	}
	};
	
	@Override
	public void onPause() {
		super.onPause();
		// The dialog is not shown again on resume, even if the load is still running.
		if(pd!=null){
			pd.dismiss();
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregistering pairs with the registration in onCreate, so a broadcast that arrives while
		// paused still fills the list.
		unregisterReceiver(receiver);
	}
}
