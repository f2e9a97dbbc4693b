/*
 * Lists the provinces and islands that have warnings, filtered by a setting chosen in a spinner:
 * all, the current position, or favourites. Choosing a filter saves it, updates the title and the
 * empty-list message, and calls callWS, which shows a progress dialog and starts a signed
 * RestTask. The broadcast answer is parsed and passed to populatelist, which keeps only provinces
 * that have warnings and pass elementMatchFilter. Clicking a row opens WarningDetailsActivity
 * inside the parent tab group. The receiver and the city database are active only between onResume
 * and onPause, and answerLost repeats a request that a pause cut off.
 */
package sw.tytandroid.Activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.at.ATParams;
import com.at.ATTag;

import java.net.URI;
import java.util.ArrayList;

import org.apache.http.client.methods.HttpGet;

import sw.tytandroid.R;
import sw.tytandroid.adapters.Item;
import sw.tytandroid.adapters.WarningListAdapter;
import sw.tytandroid.adapters.WarningListItem;
import sw.tytandroid.bbdd.CitiesDataSource;
import sw.tytandroid.configuration.ConfigurationHelper;
import sw.tytandroid.md5.MD5Helper;
import sw.tytandroid.models.ProvinceElement;
import sw.tytandroid.parser.JsonParser;
import sw.tytandroid.shared.BackgroundUtil;
import sw.tytandroid.shared.XitiTags;
import sw.tytandroid.webservices.BaseResponse;
import sw.tytandroid.webservices.ProvincesListResponse;
import sw.tytandroid.webservices.RestTask;

public class WarningListActivity extends Activity {
	
	static final String SEARCH_URI = "http://weather-api.example/api/spanishProvincesIslandsList.json";
	private static final String SEARCH_ACTION = "sw.tiempoytemperatura.apicall.PROVINCE_LIST";
	static final String SEARCH_URI_METHOD="spanishProvincesIslandsList";

	private ArrayList<Item> items = new ArrayList<Item>();
	private Context ctx;
	private Context parentContext;
	private ProgressDialog pd;
    private ListView list;
    private TextView msg;
    private TextView conn_msg;
    private ImageView background;
    private Spinner warningFilter;
    private LinearLayout topBar;
    /**
     * Opened in onCreate and again in every onResume, and closed in every onPause.
     * elementMatchFilter reads the favourites from it.
     */
    private CitiesDataSource dataSource;
    private ArrayAdapter<CharSequence> filtersAdapter;
    private TextView warningTitle;
    private boolean answerLost;		//a request was loading when paused
    public static ATTag attag=null;

	
	  @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.warning_list_activity);
	        dataSource = new CitiesDataSource(this);
	        dataSource.open(); 
	        ctx = this;
	        parentContext = this.getParent();
            initViews();
	        initListeners();
	        attag = ATTag.init(this, XitiTags.SUBDOMAIN, XitiTags.SITEID, XitiTags.SUBSITE);
			ATParams atp = new ATParams();
			atp.setLevel2(XitiTags.AVISOS);
			atp.xt_sendTag();
	    }

    
    /**
 * Fill views
 */
    private void initViews(){
        this.list = (ListView) findViewById(R.id.warningList);
        this.msg = (TextView) findViewById(R.id.msg);
        this.conn_msg = (TextView) findViewById(R.id.no_connection_msg);
        this.warningTitle  = (TextView) findViewById(R.id.warningTitle);
        this.topBar = (LinearLayout) findViewById(R.id.topBar);
        
        this.warningFilter = new Spinner(parentContext);
        this.filtersAdapter = new ArrayAdapter <CharSequence> (getParent(),android.R.layout.simple_spinner_item);
        this.filtersAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.filtersAdapter.add("Todos");
        this.filtersAdapter.add("Posici\u00F3n Actual");
        this.filtersAdapter.add("Favoritos");
        warningFilter.setAdapter(filtersAdapter);
        
        topBar.addView(warningFilter);
        // The spinner is set from the stored filter here, before initListeners attaches its
        // listener.
        this.setSpinnerSelection();
        this.background = (ImageView) findViewById(R.id.backgroundImg);
        BackgroundUtil.setBackgroundActivity(background);
    }
    
    /**
     * Set views listeners
     */
    private void initListeners(){
    	warningFilter.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				switch(arg2){
					case 0:
						ConfigurationHelper.saveWarningFilter(ctx, "todos");
						break;
					case 1:
						ConfigurationHelper.saveWarningFilter(ctx, "posicion");
						break;
					case 2:
						ConfigurationHelper.saveWarningFilter(ctx, "favoritos");
						break;
				}
				
				// After saving, the title and message follow the new filter, the warning counts
				// are refreshed, and any open dialog is closed before callWS opens a new one.
				// onCreate sends no request and onResume only repeats a lost one, so the first
				// list load comes from this callback.
				setTitleAndMsg();
				MainTabActivity.updateWarningCounts();
				if(pd != null)pd.dismiss();
				callWS();
			}

			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
		});
    }
    
    /**
     * Populate the list concerning filters
     * @param response
     */
    public void populatelist(BaseResponse response){
    	ProvincesListResponse plr = (ProvincesListResponse)response;
		
		if (plr != null){
			// The list is cleared first, so each answer replaces the rows instead of adding to
			// them.
			this.items.clear();
			for (ProvinceElement element : plr.getProvinceList()){
				// A province is kept only if it has warnings and passes the current filter. For
				// example, with "posicion" and a stored location id "28", only the element with id
				// "28" and numWarnings above 0 becomes a row.
				if(element.getNumWarnings() > 0){ 
					if(elementMatchFilter(this, dataSource, element))
						items.add(new WarningListItem(element.getName(), element.getNumWarnings(), element.getId(), element.getUrlWarnings()));
				}
            }
			
			WarningListAdapter adapter = new WarningListAdapter(this, items);
			list.setAdapter(adapter); 
			
			if(items.size() > 0){
				list.setVisibility(View.VISIBLE);				
				msg.setVisibility(View.GONE);
			}else{
				list.setVisibility(View.GONE);
				msg.setVisibility(View.VISIBLE);
			}
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
						long arg3) {
					// The click position indexes items directly, which holds because the adapter
					// was built over this same list.
					WarningListItem item = (WarningListItem)items.get(arg2);
					// WarningDetailsActivity.callWS reads these extras. The detail screen starts
					// as child "WarningDetail" of the parent TabGroupActivity, so this activity
					// must run inside one.
					Intent i = new Intent(getParent(), WarningDetailsActivity.class);
					i.putExtra("provinceId", item.getProvinceId());
					i.putExtra("provinceName", item.getCityName());
					i.putExtra("urlWarning", item.getUrl());
					((TabGroupActivity)getParent()).startChildActivity("WarningDetail",i);
				}
			});
		}else{
			// A null response is treated as a connection failure, and the no-connection message
			// replaces the list.
			list.setVisibility(View.GONE);
			conn_msg.setVisibility(View.VISIBLE);
		}
		if(pd != null)pd.dismiss();
    	
    }
    
    
    /**
     * Make WS call
     */
    private void callWS(){
    	// Without a connection there is no request and no dialog, and only the no-connection
    	// message shows.
    	if(ConfigurationHelper.CheckConection(this)){
    		this.conn_msg.setVisibility(TextView.GONE);
    		this.msg.setVisibility(TextView.GONE);
    		this.list.setVisibility(ListView.VISIBLE);
    	
	    	try{
	    		pd = ProgressDialog.show(parentContext, "Cargando", "Cargando avisos");
				// This uses the same signature scheme as the detail screen but without a province:
				// the MD5 of publicKey + "spanishProvincesIslandsList" + privateKey.
				String md5ToEncode = MD5Helper.publicKey + SEARCH_URI_METHOD + MD5Helper.privateKey;
				String md5 = MD5Helper.md5(md5ToEncode);
	            HttpGet searchRequest = new HttpGet(new URI(SEARCH_URI + "?apiKey=" + MD5Helper.publicKey + "&signature=" + md5));
	            RestTask task = new RestTask(this, SEARCH_ACTION);
	            task.execute(searchRequest);
			}
			catch (Exception e) {
				e.printStackTrace();
				if(pd != null)pd.dismiss();
			}
    	}else{
    		this.conn_msg.setVisibility(TextView.VISIBLE);
    		this.msg.setVisibility(TextView.GONE);
    		this.list.setVisibility(ListView.GONE);
    	}
    	
    }
    
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        
    	@Override
        public void onReceive(Context context, Intent intent) {
    		
    		try{
                String json = intent.getStringExtra("httpResponse");
                JsonParser parser = new JsonParser();
                // Code 5 yields the response that populatelist casts to ProvincesListResponse. Any
                // parse or cast failure ends in the catch, which shows the no-connection message.
                BaseResponse em = parser.parseResponse(json, 5);
                
                populatelist(em);
                
        	}catch(Exception e){
        		list.setVisibility(View.GONE);
        		conn_msg.setVisibility(View.VISIBLE);
        		if(pd != null)pd.dismiss();
        	}
        }
    };
    
    @Override
    public void onResume(){
    	super.onResume();
    	// Reopens the database closed in onPause, before any filter check can read the favourites.
    	this.dataSource.open();
    	setTitleAndMsg();
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
    		registerReceiver(this.receiver, new IntentFilter(SEARCH_ACTION), Context.RECEIVER_NOT_EXPORTED);
    	} else {
    		registerReceiver(this.receiver, new IntentFilter(SEARCH_ACTION));
    	}
    	
    	if(pd != null)pd.dismiss();
    	// The answer of a request still loading at pause went to no receiver: ask again.
    	if(answerLost)callWS();
    	// Re-syncs the spinner with the stored filter, which may have changed while the activity
    	// was paused.
    	setSpinnerSelection();
    }
    
    @Override
    public void onPause() {
        super.onPause();
        this.dataSource.close();
        // This must be computed before the dismiss below hides the dialog. True means the answer
        // would reach an unregistered receiver, so onResume must ask again.
        answerLost = pd != null && pd.isShowing();
        if(pd != null)pd.dismiss();
        unregisterReceiver(this.receiver);
    }
    
    private void setTitleAndMsg(){
    	String warningFilter = ConfigurationHelper.retrieveWarningConf(this);
    	if(warningFilter.compareTo("todos") == 0) {
    		this.msg.setText("Actualmente no hay ning\u00FAn aviso disponible\0");
    		this.warningTitle.setText("Avisos");
    	}
    	else{
			if(warningFilter.compareTo("posicion") == 0) {
				this.msg.setText("Actualmente no hay ning\u00FAn aviso disponible para tu " +
			    		"posici\u00F3n actual.");
				this.warningTitle.setText("Avisos para posici\u00F3n");
			}else {
				this.msg.setText("Actualmente no hay ning\u00FAn aviso disponible para tus ciudades " +
				"favoritas.");
				this.warningTitle.setText("Avisos para favoritos");
			}
			
    	}
    }
    
    static boolean elementMatchFilter(Context ctx, CitiesDataSource dataSource, ProvinceElement element){
    	boolean retval = false;
    	String warningFilter = ConfigurationHelper.retrieveWarningConf(ctx);
    	if(warningFilter.compareTo("todos") == 0)
    		retval =  true;
    	else if (warningFilter.compareTo("posicion") == 0){
    		if(element.getId().compareTo(ConfigurationHelper.retrieveMyLocationID(ctx)) == 0)
    			retval = true;
    	}else{
    		if (dataSource.getAllFavoriteProvinceCodes().contains(element.getId()))
    			retval = true;
    	}
    	return retval;
    }	
    
    private void setSpinnerSelection(){
    	if(ConfigurationHelper.retrieveWarningConf(this.ctx).compareTo("todos") == 0)
			this.warningFilter.setSelection(0);
		else if(ConfigurationHelper.retrieveWarningConf(this.ctx).compareTo("posicion") == 0)
			this.warningFilter.setSelection(1);
		else
			this.warningFilter.setSelection(2);
    }
}
