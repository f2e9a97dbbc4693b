/*
 * Tab group whose first child is LeisureActivity, started under the name "Ocio".
 */
package sw.tytandroid.Activities;

import android.content.Intent;
import android.os.Bundle;

import sw.tytandroid.configuration.ConfigurationHelper;

public class LeisureGroupActivity extends TabGroupActivity{
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		Intent leisureActivity = new Intent(this, LeisureActivity.class);
		startChildActivity("Ocio", leisureActivity);		
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Goes back to the first screen only when a child is stacked above it and the stored flag
		// is true; the flag is then saved as true.
		if((getmIdList().size() > 1) && ConfigurationHelper.retrieveTipFromResume(this)){
			backToFirstScreen();
		}
		ConfigurationHelper.saveTipResumeFromActivity(this, true);
        
	}
	
}
