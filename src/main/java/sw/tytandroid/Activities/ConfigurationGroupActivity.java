/*
 * Starts ConfigurationActivity as the first child of this tab group, under the id
 * "SeleccionarCiudad".
 */
package sw.tytandroid.Activities;

import android.content.Intent;
import android.os.Bundle;

public class ConfigurationGroupActivity extends TabGroupActivity {

	@Override
	public void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		this.startChildActivity( "SeleccionarCiudad", new Intent( this, ConfigurationActivity.class ) );
	}
}
