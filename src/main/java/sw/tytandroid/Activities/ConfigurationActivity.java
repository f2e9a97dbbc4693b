/*
 * Lets the user change five stored settings, two toggles and three spinners, each read from and
 * written back through ConfigurationHelper. Views are found once in onCreate. Every onResume
 * detaches the toggle listeners, loads the stored values into the widgets, then attaches new
 * listeners. Each listener saves its setting as soon as its widget changes, and a change to the
 * warning filter also refreshes MainTabActivity's warning counts. Creating the screen sends one
 * analytics tag.
 */
package sw.tytandroid.Activities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.ToggleButton;

import com.at.ATParams;
import com.at.ATTag;

import sw.tytandroid.R;
import sw.tytandroid.configuration.ConfigurationHelper;
import sw.tytandroid.shared.BackgroundUtil;
import sw.tytandroid.shared.XitiTags;

public class ConfigurationActivity extends Activity {
	
	private ToggleButton						tipBtn, gpsBtn;
	private Spinner								warningSpinner, tempSpinner, windSpinner;
	private Context								ctx;
	private ImageView							background;
	
	public	static ATTag 						attag = null;
	
	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		// The inflater comes from the parent activity, so this screen must run inside a host that
		// ConfigurationGroupActivity provides; with no parent, getParent() returns null.
		View viewToLoad = LayoutInflater.from( this.getParent() ).inflate( R.layout.configuration_activity, null );
        setContentView( viewToLoad );
		
		ctx = this;
		initViews();

		// Tag screen
		// -------------------------------------------------------------------------------------
		attag = ATTag.init(this, XitiTags.SUBDOMAIN, XitiTags.SITEID, XitiTags.SUBSITE );
		// The public static tag object is replaced on every onCreate, and this screen is reported
		// under the CONFIGURACION level.
		ATParams atp = new ATParams();
		atp.setLevel2( XitiTags.CONFIGURACION );
		atp.xt_sendTag();
		// -------------------------------------------------------------------------------------
	}	
	
	@Override
	protected void onResume() {
		// Listeners are removed before preloadValues so that setChecked on the toggles does not
		// call the save methods with values that were just read; they are added again afterwards,
		// replacing the earlier ones.
		removeListeners();
		preloadValues();
		initListeners();
		super.onResume();
	}
	
	private void removeListeners() {
		tipBtn.setOnCheckedChangeListener( null );
		gpsBtn.setOnCheckedChangeListener( null );
	}
	
	private void initListeners() {
		tipBtn.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged( CompoundButton buttonView, boolean isChecked ) {
				ConfigurationHelper.saveTipConf( ctx, isChecked );
			}
		});
		
		gpsBtn.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged( CompoundButton buttonView, boolean isChecked ) {
				ConfigurationHelper.saveGPSConf( ctx, isChecked );
			}
		});
		
		tempSpinner.setOnItemSelectedListener( new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected( AdapterView<?> arg0, View arg1, int arg2, long arg3 ) {
				// Position 0 stores true and any other position stores false; preloadValues
				// applies the same mapping in reverse.
				if ( arg2 == 0 ) {
					ConfigurationHelper.saveTempConf( ctx, true );
				} 
				else {
					ConfigurationHelper.saveTempConf( ctx, false );
				}
			}
			@Override
			public void onNothingSelected( AdapterView<?> arg0 ) {
			}
		});
		
		windSpinner.setOnItemSelectedListener( new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected( AdapterView<?> arg0, View arg1, int arg2, long arg3 ) {
				// This is the reverse of the temperature spinner: position 0 stores false and
				// position 1 stores true.
				if ( arg2 == 0 ) {
					ConfigurationHelper.saveWindConf( ctx, false );
				} 
				else {
					ConfigurationHelper.saveWindConf( ctx, true );
				}
				
			}
			@Override
			public void onNothingSelected( AdapterView<?> arg0 ) {
			}
		});
		
		warningSpinner.setOnItemSelectedListener( new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected( AdapterView<?> arg0, View arg1, int arg2, long arg3 ) {
				switch ( arg2 ) {
					case 0:
						ConfigurationHelper.saveWarningFilter( ctx, "todos" );
						break;
					case 1:
						ConfigurationHelper.saveWarningFilter( ctx, "favoritos" );
						break;
					case 2:
						ConfigurationHelper.saveWarningFilter( ctx, "posicion" );
					default:
						break;
					}
				MainTabActivity.updateWarningCounts();
			}
			@Override
			public void onNothingSelected( AdapterView<?> arg0 ) {
			}
		});
	}
	
	private void initViews() {
		tipBtn = (ToggleButton) this.findViewById( R.id.enableTip );
		gpsBtn = (ToggleButton) this.findViewById( R.id.enableGps );
		tempSpinner = (Spinner) this.findViewById( R.id.tempSpinner );
		windSpinner = (Spinner) this.findViewById( R.id.windSpinner );
		warningSpinner = (Spinner) this.findViewById( R.id.warningSpinner );
		background	= (ImageView) this.findViewById( R.id.backgroundImg );
		
		BackgroundUtil.setBackgroundActivity( background );
	}
	
	private void	preloadValues() {
		tipBtn.setChecked( ConfigurationHelper.retrieveTipConf( this ) );
		gpsBtn.setChecked( ConfigurationHelper.retrieveGPSConf( this ) );
		
		// A stored true selects position 0 and false selects position 1, matching the temperature
		// listener.
		tempSpinner.setSelection(( ConfigurationHelper.retrieveTempConf( this )) ? 0:1 );
		// A stored true selects position 1 and false selects position 0, matching the wind
		// listener.
		windSpinner.setSelection(( ConfigurationHelper.retrieveWindConf( this ) ) ? 1:0 );
		
		String warningFilter = ConfigurationHelper.retrieveWarningConf( this );
		if ( warningFilter.compareTo( "todos" ) == 0 )
			warningSpinner.setSelection( 0 ); 
		else if (  warningFilter.compareTo( "favoritos" ) == 0 )
			warningSpinner.setSelection( 1 );
		else	
			warningSpinner.setSelection( 2 );
	}
}
