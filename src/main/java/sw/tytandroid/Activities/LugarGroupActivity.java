/*
 * Tab group whose first child is SelectCityActivity, started under the name "SeleccionarCiudad".
 */
package sw.tytandroid.Activities;

import android.content.Intent;
import android.os.Bundle;

import sw.tytandroid.configuration.ConfigurationHelper;

public class LugarGroupActivity extends TabGroupActivity{
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		Intent selectCityActivity = new Intent(this, SelectCityActivity.class);
		startChildActivity("SeleccionarCiudad", selectCityActivity);
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		// On resume, a stacked child plus a true stored flag send the group back to its first
		// screen; the flag is then saved as true.
		if((getmIdList().size() > 1) && ConfigurationHelper.retrieveTipFromResume(this)){
			backToFirstScreen();
		}
		ConfigurationHelper.saveTipResumeFromActivity(this, true);
        
	}

}
