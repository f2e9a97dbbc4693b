package sw.tytandroid.Activities;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import java.util.ArrayList;

import sw.tytandroid.R;
import sw.tytandroid.adapters.Item;
import sw.tytandroid.adapters.WarningListItem;
import sw.tytandroid.configuration.ConfigurationHelper;

/**
 * The app's five tabs (places, maps, leisure, warnings, settings), each a TabGroupActivity. The
 * warnings tab shows how many warnings the list of WarningListActivity holds.
 */
public class MainTabActivity extends TabActivity {

	/** Count view of the warnings tab. */
	private static TextView warningCount;
	/** Provinces WarningListActivity last listed, and the warnings filter they were listed under. */
	private static ArrayList<Item> warnings;
	private static String warningsFilter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_activity);
		addTab("Lugares", R.drawable.ic_tab_lugares, R.layout.tabicon, LugarGroupActivity.class);
		addTab("Mapas", R.drawable.ic_tab_mapas, R.layout.tabicon, MapGroupActivity.class);
		addTab("Ocio", R.drawable.ic_tab_ocio, R.layout.tabicon, LeisureGroupActivity.class);
		View warningTab = addTab("Avisos", R.drawable.ic_tab_avisos, R.layout.warning_tab, WarningsGroupActivity.class);
		addTab("Ajustes", R.drawable.ic_tab_config, R.layout.tabicon, ConfigurationGroupActivity.class);
		warningCount = (TextView) warningTab.findViewById(R.id.txtCount);
		warnings = null;
		updateWarningCounts();
	}

	/**
	 * Adds a tab that starts the given group, with its indicator inflated from layout.
	 */
	private View addTab(String title, int icon, int layout, Class<?> group) {
		TabHost tabHost = getTabHost();
		View indicator = LayoutInflater.from(this).inflate(layout, getTabWidget(), false);
		((ImageView) indicator.findViewById(R.id.icon)).setImageResource(icon);
		((TextView) indicator.findViewById(R.id.title)).setText(title);
		tabHost.addTab(tabHost.newTabSpec(title).setIndicator(indicator)
				.setContent(new Intent(this, group)));
		return indicator;
	}

	/**
	 * Shows on the warnings tab the sum of the warnings of the provinces WarningListActivity last
	 * listed. Until it lists them again under the saved filter (after a filter change), no count
	 * is shown; neither is a count of 0.
	 */
	public static void updateWarningCounts() {
		if (warningCount == null)
			return;
		int count = 0;
		if (warnings != null && warningsFilter.equals(
				ConfigurationHelper.retrieveWarningConf(warningCount.getContext()))) {
			for (Item i : warnings)
				count += ((WarningListItem) i).getImg();
		}
		warningCount.setText(count + "");
		warningCount.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
	}

	/**
	 * Called by WarningListActivity with the provinces it lists under the saved warnings filter.
	 */
	public static void updateWarningCounts(ArrayList<Item> items) {
		if (warningCount == null)
			return;
		warnings = items;
		warningsFilter = ConfigurationHelper.retrieveWarningConf(warningCount.getContext());
		updateWarningCounts();
	}
}
