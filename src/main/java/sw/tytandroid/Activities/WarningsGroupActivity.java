/*
 * Tab group for warnings that starts on the province list and, on resume, returns to it unless a
 * share started from a detail screen.
 */
package sw.tytandroid.Activities;

import android.content.Intent;
import android.os.Bundle;

import sw.tytandroid.configuration.ConfigurationHelper;

public class WarningsGroupActivity extends TabGroupActivity{


	 @Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        // start with the list of warnings
	        startChildActivity("Avisos", new Intent(this, WarningListActivity.class));

	 }
	 
	 @Override
	 protected void onResume() {
		 super.onResume();
		 // A size above one means a detail screen is open. Sharing clicks clear the flag, which is
		 // set back to true after each resume.
		 if((getmIdList().size() > 1) && ConfigurationHelper.retrieveTipFromResume(this)){
			 backToFirstScreen();
		 }
		 ConfigurationHelper.saveTipResumeFromActivity(this, true);
		 
	 }
}
