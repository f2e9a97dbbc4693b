package sw.tytandroid.Activities;

import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import java.net.URI;

import org.apache.http.client.methods.HttpGet;

import sw.tytandroid.R;
import sw.tytandroid.bbdd.CitiesDataSource;
import sw.tytandroid.configuration.ConfigurationHelper;
import sw.tytandroid.md5.MD5Helper;
import sw.tytandroid.models.ProvinceElement;
import sw.tytandroid.parser.JsonParser;
import sw.tytandroid.webservices.ProvincesListResponse;
import sw.tytandroid.webservices.RestTask;

/**
 * The app's five tabs (places, maps, leisure, warnings, settings), each a TabGroupActivity. The
 * warnings tab shows how many warnings the provinces that WarningListActivity lists hold.
 */
public class MainTabActivity extends TabActivity {

	/**
	 * The same action is handed to RestTask and used as the receiver's filter, so the answer to
	 * updateWarningCounts reaches warningsReceiver.
	 */
	private static final String WARNINGS_ACTION = "sw.tiempoytemperatura.apicall.WARNING_COUNT";

	/** Count view of the warnings tab. */
	private static TextView warningCount;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_activity);
		addTab("Lugares", R.drawable.ic_tab_lugares, R.layout.tabicon, LugarGroupActivity.class);
		addTab("Mapas", R.drawable.ic_tab_mapas, R.layout.tabicon, MapGroupActivity.class);
		addTab("Ocio", R.drawable.ic_tab_ocio, R.layout.tabicon, LeisureGroupActivity.class);
		View warningTab = addTab("Avisos", R.drawable.ic_tab_avisos, R.layout.warning_tab, WarningsGroupActivity.class);
		addTab("Ajustes", R.drawable.ic_tab_config, R.layout.tabicon, ConfigurationGroupActivity.class);
		// Must be found before updateWarningCounts runs, since that method returns early while
		// warningCount is null.
		warningCount = (TextView) warningTab.findViewById(R.id.txtCount);
		// From API 33, a receiver registered at runtime must say whether other apps may send to
		// it. RECEIVER_NOT_EXPORTED limits it to broadcasts from this app.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(warningsReceiver, new IntentFilter(WARNINGS_ACTION), Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(warningsReceiver, new IntentFilter(WARNINGS_ACTION));
		}
		// First count as soon as the tab exists. The method is public and static so it can be run
		// again without this instance.
		updateWarningCounts();
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registration in onCreate; a receiver left registered outlives the
		// activity.
		unregisterReceiver(warningsReceiver);
		super.onDestroy();
	}

	/**
	 * Adds a tab that starts the given group, with its indicator inflated from layout.
	 */
	private View addTab(String title, int icon, int layout, Class<?> group) {
		TabHost tabHost = getTabHost();
		// attachToRoot is false: the tab widget only supplies layout params, and TabHost adds the
		// indicator itself.
		View indicator = LayoutInflater.from(this).inflate(layout, getTabWidget(), false);
		((ImageView) indicator.findViewById(R.id.icon)).setImageResource(icon);
		((TextView) indicator.findViewById(R.id.title)).setText(title);
		// The title doubles as the tab's tag, so titles must differ.
		tabHost.addTab(tabHost.newTabSpec(title).setIndicator(indicator)
				.setContent(new Intent(this, group)));
		return indicator;
	}

	/**
	 * Asks the service for the provinces list; its answer brings the warnings tab's count up to
	 * date under the saved filter. Without a connection no count is shown.
	 */
	public static void updateWarningCounts() {
		// Nothing to update before onCreate has found the count view.
		if (warningCount == null)
			return;
		Context ctx = warningCount.getContext();
		if (!ConfigurationHelper.CheckConection(ctx)) {
			// Offline, the count is hidden rather than left stale.
			showWarningCount(0);
			return;
		}
		try {
			// The signature is the MD5 of publicKey + method + privateKey; only the public key and
			// the signature travel in the query.
			String md5 = MD5Helper.md5(MD5Helper.publicKey + WarningListActivity.SEARCH_URI_METHOD + MD5Helper.privateKey);
			HttpGet request = new HttpGet(new URI(WarningListActivity.SEARCH_URI + "?apiKey=" + MD5Helper.publicKey + "&signature=" + md5));
			new RestTask(ctx, WARNINGS_ACTION).execute(request);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Shows count on the warnings tab; a count of 0 is not shown. */
	private static void showWarningCount(int count) {
		warningCount.setText(count + "");
		warningCount.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
	}

	/** Sums the warnings of the provinces WarningListActivity lists under the saved filter. */
	private final BroadcastReceiver warningsReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			int count = 0;
			ProvincesListResponse plr = (ProvincesListResponse) new JsonParser()
					.parseResponse(intent.getStringExtra("httpResponse"), 5);
			// A null parse result gives a count of 0, which hides the count view.
			if (plr != null) {
				// The database is opened and closed on each broadcast.
				CitiesDataSource dataSource = new CitiesDataSource(context);
				dataSource.open();
				for (ProvinceElement element : plr.getProvinceList())
					if (WarningListActivity.elementMatchFilter(context, dataSource, element))
						count += element.getNumWarnings();
				dataSource.close();
			}
			showWarningCount(count);
		}
	};
}
