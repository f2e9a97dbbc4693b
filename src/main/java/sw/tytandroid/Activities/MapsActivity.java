/*
 * Shows a list of map regions plus a final coast entry, fetched by a signed web request each time
 * the screen resumes. onResume registers the broadcast receiver and calls callWSListMaps, which
 * shows a progress dialog and hands an HttpGet to RestTask. The task's result comes back as a
 * broadcast, which the receiver parses and passes to populateMaps. populateMaps builds the rows
 * and the per-zone enabledButtons map, then dismisses the dialog. Tapping a row reads that map to
 * open the map details, or opens the coast list inside the parent tab group.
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
import java.util.HashMap;

import org.apache.http.client.methods.HttpGet;

import sw.tytandroid.R;
import sw.tytandroid.adapters.CoastListItem;
import sw.tytandroid.adapters.Item;
import sw.tytandroid.adapters.MapListItem;
import sw.tytandroid.adapters.MapOrCoastItem;
import sw.tytandroid.adapters.MapsAndCoastAdapter;
import sw.tytandroid.configuration.ConfigurationHelper;
import sw.tytandroid.md5.MD5Helper;
import sw.tytandroid.models.MapElement;
import sw.tytandroid.parser.JsonParser;
import sw.tytandroid.shared.BackgroundUtil;
import sw.tytandroid.shared.XitiTags;
import sw.tytandroid.webservices.BaseResponse;
import sw.tytandroid.webservices.MapsListResponse;
import sw.tytandroid.webservices.RestTask;

public class MapsActivity extends Activity {

	private ImageView background;

	private ListView mapList;

	private TextView msg;

	/**
	 * Rows backing the adapter, rebuilt by populateMaps; click positions index into it directly,
	 * so it must keep the same order as the adapter's list.
	 */
	private ArrayList<Item> mapsAndCoast;

	private ProgressDialog pd;

	private static final String MAPS_METHOD = "mapsList";

	private static final String SEARCH_URI_MAPS = "http://weather-api.example/api/mapsList.json";

	private static final String SEARCH_ACTION_MAPS = "sw.tiempoytemperatura.apicall.LIST_MAPS";

	private static final String SEARCH_ACTION_COAST = "sw.tiempoytemperatura.apicall.LIST_COAST";

	// GLOBAL variable
	public static ATTag attag = null;

	private Context parentContext;

	/**
	 * Maps a zone id to the type strings listed for that zone, and is passed to the details screen
	 * as its enabled maps; populateMaps only ever adds to it.
	 */
	HashMap<String, ArrayList<String>> enabledButtons;

	/**
	 * Called when the activity is first created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.maps_activity);

		// The progress dialog is shown on this parent context, since the activity runs hosted
		// inside a parent (the coast click casts getParent() to TabGroupActivity).
		parentContext = getParent();
		enabledButtons = new HashMap<String, ArrayList<String>>();
		setViews();
		setListeners();

		// Re-creates the shared static tag on every creation of this activity and reports a visit
		// to the maps section.
		attag = ATTag.init(this, XitiTags.SUBDOMAIN, XitiTags.SITEID,
				XitiTags.SUBSITE);
		ATParams atp = new ATParams();
		atp.setLevel2(XitiTags.MAPAS);
		atp.xt_sendTag();
	}

	public void onResume() {
		super.onResume();
		// The same receiver is registered for both actions, but onReceive acts only on the maps
		// action; the list is then re-requested on every resume.
		registerReceiver(receiver, new IntentFilter(SEARCH_ACTION_COAST));
		registerReceiver(receiver, new IntentFilter(SEARCH_ACTION_MAPS));
		callWSListMaps();
	}

	public void onPause() {
		super.onPause();
		unregisterReceiver(receiver);
		// pd stays null until the first connected request, hence the check; dismissing here keeps
		// the dialog from outliving the paused screen.
		if (pd != null) {
			pd.dismiss();
		}
	}

	private void setViews() {
		mapList = (ListView) findViewById(R.id.mapTypeList);
		background = (ImageView) findViewById(R.id.backgroundImg);
		msg = (TextView) findViewById(R.id.no_connection_msg);
		BackgroundUtil.setBackgroundActivity(background);
	}

	private void setListeners() {
		mapList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {

				// arg2 is the row position, which indexes mapsAndCoast because the adapter was
				// built from that same list.
				MapOrCoastItem item = (MapOrCoastItem) mapsAndCoast.get(arg2);
				if (item.isMap()) {
					MapListItem map = (MapListItem) item;
					Intent i = new Intent(MapsActivity.this,
							MapDetailsActivity.class);
					i.putExtra("regionCode", map.mapCode);
					i.putExtra("regionName", map.title);
					i.putExtra("regionMaps", enabledButtons.get(map.mapCode));
					startActivity(i);
				} else {
					// The coast list is started as a child of the hosting TabGroupActivity rather
					// than as a standalone activity, so this path relies on the parent being that
					// type.
					Intent i = new Intent(MapsActivity.this,
							CoastListActivity.class);
					((TabGroupActivity) getParent()).startChildActivity(
							"ListaCostas", i);
				}
			}
		});
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				String response = intent.getStringExtra("httpResponse");

				JsonParser parser = new JsonParser();

				// check for the right action ...
				if (intent.getAction().compareTo(SEARCH_ACTION_MAPS) == 0) {
					populateMaps(parser.parseResponse(response, 14));
				}

			} catch (Exception e) {
				// Any parse or cast failure only closes the progress dialog; the list keeps
				// whatever adapter it already had.
				pd.dismiss();
			}
		}

	};

	private void populateMaps(BaseResponse response) {
		// Holds the previous element's zone name; a row is added only when the name changes, so
		// runs of equal names collapse. For elements named A, A, B the rows are A, B, then the
		// coast entry.
		String ant = "";
		ArrayList<String> l;
		mapsAndCoast = new ArrayList<Item>();
		MapsListResponse mlr = (MapsListResponse) response;
		if (mlr != null) {
			for (MapElement el : mlr.getMapsList()) {
				if (el.getZoneName().compareTo(ant) != 0) {
					mapsAndCoast.add(new MapListItem(el.getZoneName(), el
							.getZoneId()));
					ant = el.getZoneName();
				}
				// Every element, including those that added no row, appends its type string to its
				// zone's list, so a zone with two elements ends up with two entries.
				if (enabledButtons.containsKey(el.getZoneId())) {
					enabledButtons.get(el.getZoneId()).add(el.getTypeString());
				} else {
					l = new ArrayList<String>();
					l.add(el.getTypeString());
					enabledButtons.put(el.getZoneId(), l);
				}
			}
			// The coast entry is always appended last, after all map rows.
			mapsAndCoast.add(new CoastListItem("Ver costas", "-1"));
			MapsAndCoastAdapter adapter = new MapsAndCoastAdapter(
					MapsActivity.this, mapsAndCoast);

			mapList.setAdapter(adapter);
		} else {
			// A null response hides the list and shows the no-connection message instead.
			msg.setVisibility(View.VISIBLE);
			mapList.setVisibility(View.GONE);
		}
		pd.dismiss();
	}

	private void callWSListMaps() {
		if (ConfigurationHelper.CheckConection(this)) {
			msg.setVisibility(View.GONE);
			mapList.setVisibility(View.VISIBLE);
			pd = ProgressDialog.show(parentContext, "Cargando datos",
					"Cargando mapas");
			try {
				// The signature is the MD5 of the public key, method name and private key
				// concatenated; only the public key and this hash go into the URL.
				String signature = MD5Helper.md5(MD5Helper.publicKey
						+ MAPS_METHOD + MD5Helper.privateKey);
				HttpGet searchRequest = new HttpGet(new URI(SEARCH_URI_MAPS
						+ "?apiKey=" + MD5Helper.publicKey + "&signature="
						+ signature));
				// RestTask delivers its result as a broadcast with this action, which the receiver
				// registered in onResume picks up.
				RestTask task = new RestTask(this, SEARCH_ACTION_MAPS);
				task.execute(searchRequest);
			} catch (Exception e) {
				e.printStackTrace();
				pd.dismiss();
			}
		} else {
			// Without a connection no request is made and no dialog is shown, only the message.
			msg.setVisibility(View.VISIBLE);
			mapList.setVisibility(View.GONE);

		}

	}

}
