/*
 * Tab host for the maps section: it opens MapsActivity as its first child and, on resume, may
 * return to that first screen.
 */
package sw.tytandroid.Activities;

import android.content.Intent;
import android.os.Bundle;

import sw.tytandroid.configuration.ConfigurationHelper;

public class MapGroupActivity extends TabGroupActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startChildActivity("Mapas", new Intent(this, MapsActivity.class));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returns only when a child screen sits above the first one and the stored flag is set;
        // saving true afterwards sets it for the next resume unless a child clears it.
        if (getmIdList().size() > 1 && ConfigurationHelper.retrieveTipFromResume(this))
            backToFirstScreen();
        ConfigurationHelper.saveTipResumeFromActivity(this, true);
    }

}
