/*
 * Lists the beaches of one locality and opens a beach's detail in the hosting tab group when one
 * is tapped. onCreate registers the receiver for SEARCH_ACTION before starting a RestTask with a
 * GET signed over the provinceId and localityId extras. The receiver parses the reply, and
 * populateList rebuilds items and the adapter, then closes the progress dialog. The click handler
 * indexes the same items list the adapter was given.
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
import org.apache.http.client.methods.HttpUriRequest;

import sw.tytandroid.R;
import sw.tytandroid.adapters.BeachListItem;
import sw.tytandroid.adapters.BeachProvinceListAdapter;
import sw.tytandroid.adapters.Item;
import sw.tytandroid.md5.MD5Helper;
import sw.tytandroid.parser.JsonParser;
import sw.tytandroid.shared.BackgroundUtil;
import sw.tytandroid.webservices.BaseResponse;
import sw.tytandroid.webservices.BeachPerLocalityElement;
import sw.tytandroid.webservices.BeachsPerLocalityResponse;
import sw.tytandroid.webservices.RestTask;

public class BeachListByLocalityActivity extends Activity {

	private ProgressDialog pd;
	private Context parentContext;

	private ArrayList<Item> items;
	private BeachProvinceListAdapter adapter;

	/**
	 * Any failure in parsing or in populateList is swallowed and only closes the dialog, leaving
	 * the list empty.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			try {
				String response = intent.getStringExtra("httpResponse");
				JsonParser parser = new JsonParser();
				// Selector 16 must yield a BeachsPerLocalityResponse, because populateList casts
				// the result to that type.
				populateList(parser.parseResponse(response, 16));
			} catch (Exception e) {
				if (pd != null) {
					pd.dismiss();
				}
			}
		};
	};

	private static final String SEARCH_ACTION = "sw.tiempoytemperatura.apicall.BEACH_LIST_LOCALITY";
	private static final String SEARCH_URI = "http://weatherapp.example/api/beachesList.json?provinceCode=";
	private static final String SEARCH_METHOD = "beachesList";

	private ListView list;
	private TextView titleTv;

	private ImageView background;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.beach_list_per_locality_activity);
		this.parentContext = this.getParent();
		setViews();
		setListeners();
		registerReceiver(this.receiver, new IntentFilter(SEARCH_ACTION));

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			String provinceId = extras.getString("provinceId");
			String localityId = extras.getString("localityId");
			this.titleTv.setText(extras.getString("barTitle"));

			try {
				// Shown on the parent's context, because this screen runs inside a tab group.
				this.pd = ProgressDialog.show(this.parentContext,
						"Cargando datos", "Cargando playas");

				// The signed string puts localityId before provinceId, though the URL lists
				// provinceCode first; this order must be kept.
				String hash = MD5Helper.md5(
						MD5Helper.publicKey+SEARCH_METHOD+localityId+provinceId+MD5Helper.privateKey);

				HttpUriRequest searchRequest = new HttpGet(new URI(SEARCH_URI+provinceId+"&localityCode="+localityId+"&apiKey="+MD5Helper.publicKey+"&signature="+hash));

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
		this.list = (ListView) findViewById(R.id.beachList);
		this.titleTv = (TextView) findViewById(R.id.barTitleTv);

		this.background = (ImageView) findViewById(R.id.backgroundImg);
		BackgroundUtil.setBackgroundActivity(background);

	}

	
	private void setListeners() {
		this.list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position indexes items directly, which holds because the adapter was built
				// from this list and populateList only adds BeachListItem.
				BeachListItem item = (BeachListItem) items.get(position);
				// The detail screen reads beachId and barTitle in its callWS and is started as a
				// child of the hosting TabGroupActivity.
				Intent i = new Intent(getParent(), BeachDetailActivity.class);
				i.putExtra("beachId", item.id);
				i.putExtra("barTitle", item.title);

				((TabGroupActivity) getParent()).startChildActivity(
						"beachDetail", i);
			}
		});
	}

	protected void populateList(BaseResponse parseResponse) {
		// Replaced even for a null response; in that case the adapter keeps its old list while
		// items is empty.
		this.items = new ArrayList<Item>();

		BeachsPerLocalityResponse bplr = (BeachsPerLocalityResponse) parseResponse;
		if (bplr != null) {
			for (BeachPerLocalityElement element : bplr.getBeachsPerLocality()) {
				items.add(new BeachListItem(element.getName(), "",
						element.getProvinceCode(), element.getLocalityCode(),
						element.getId()));
			}
			this.adapter = new BeachProvinceListAdapter(this, items);
			this.list.setAdapter(adapter);
		}
		if (this.pd != null) {
			this.pd.dismiss();
		}
	}


	@Override
	public void onPause() {
		super.onPause();
		// Closes the dialog when leaving the foreground; a later reply still runs populateList.
		if (this.pd != null) {
			this.pd.dismiss();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with registerReceiver in onCreate.
		unregisterReceiver(this.receiver);
	}

}
