/*
 * Shows a portrait-only menu of three tappable layouts that open the ski, beach and events-by-type
 * lists as child screens of the enclosing TabGroupActivity. Each creation also sends an analytics
 * tag with level2 XitiTags.OCIO. The listeners cast getParent() to TabGroupActivity, so this
 * screen must be hosted in such a group, or a tap throws ClassCastException.
 */
package sw.tytandroid.Activities;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.at.ATParams;
import com.at.ATTag;

import sw.tytandroid.R;
import sw.tytandroid.shared.BackgroundUtil;
import sw.tytandroid.shared.XitiTags;

/**Activity to choose among beaches, ski resorts and events lists
 *
 */
public class LeisureActivity extends Activity {

	//////////////////////////////////////////////////
	//				ATInternet TAG					//
	//////////////////////////////////////////////////
	public static ATTag attag = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.leisure_activity);
		// Locks the screen to portrait whatever the device rotation.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		ImageView background = (ImageView) findViewById(R.id.backgroundImg);
        BackgroundUtil.setBackgroundActivity(background);
		// Runs after setContentView because the three layouts are looked up in the inflated view.
		setClickListeners();
		

		//////////////////////////////////////////////////
		//						ATInternet				//
		//////////////////////////////////////////////////
		attag = ATTag.init (this, XitiTags.SUBDOMAIN, XitiTags.SITEID, XitiTags.SUBSITE);
		// attag is a static field, so each new instance overwrites the tag set by the previous
		// one.
		ATParams atp = new ATParams();
		atp.setLevel2(XitiTags.OCIO);
		atp.xt_sendTag();
	}


	/**Sets click listeners to the different RelativeLayouts.
	 * 	
	 * 
	 */
	private void setClickListeners() {
		RelativeLayout beachs = (RelativeLayout) findViewById(R.id.beachsLayout);
		RelativeLayout esqui = (RelativeLayout) findViewById(R.id.esquiLayout);
		RelativeLayout events = (RelativeLayout) findViewById(R.id.eventsLayout);
		esqui.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// The string passed to startChildActivity names the child inside the group, and
				// each button uses its own name, here "EsquiList".
				Intent i = new Intent((LeisureActivity.this.getParent()), EsquiListActivity.class);
				((TabGroupActivity) LeisureActivity.this.getParent()).startChildActivity("EsquiList", i);
			}

		});

		beachs.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent i = new Intent((LeisureActivity.this.getParent()), BeachsListActivity.class);
				((TabGroupActivity) LeisureActivity.this.getParent()).startChildActivity("beachList", i);
			}

		});
		
		events.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent i = new Intent((LeisureActivity.this.getParent()), EventsListByTypeActvity.class);
				((TabGroupActivity) LeisureActivity.this.getParent()).startChildActivity("eventsList", i);
			}

		});

	}

}
