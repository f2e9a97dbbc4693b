/*
 * Shows the warnings of one province, split into today, tomorrow and the day after. onCreate binds
 * the views and listeners and registers the broadcast receiver. callWS then reads the province
 * from the intent extras, opens a progress dialog on the parent activity and starts a signed
 * RestTask. The answer comes back as a broadcast, is parsed and handed to populateInfo, which
 * fills three item lists and the counters, shows today's list and closes the dialog. The three day
 * buttons only swap which stored list backs the ListView, and the sharing layouts reuse the title
 * and link read in callWS.
 */
package sw.tytandroid.Activities;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.at.ATParams;
import com.at.ATTag;

import java.net.URI;
import java.util.ArrayList;

import org.apache.http.client.methods.HttpGet;

import sw.tytandroid.R;
import sw.tytandroid.adapters.Item;
import sw.tytandroid.adapters.WarningDetailListAdapter;
import sw.tytandroid.adapters.WarningDetailListItem;
import sw.tytandroid.configuration.ConfigurationHelper;
import sw.tytandroid.md5.MD5Helper;
import sw.tytandroid.models.WarningElement;
import sw.tytandroid.parser.JsonParser;
import sw.tytandroid.shared.BackgroundUtil;
import sw.tytandroid.shared.SocialActivity;
import sw.tytandroid.shared.XitiTags;
import sw.tytandroid.webservices.BaseResponse;
import sw.tytandroid.webservices.RestTask;
import sw.tytandroid.webservices.WarningDetailResponse;

public class WarningDetailsActivity extends SocialActivity {
	
	private static final String SEARCH_URI = "http://weather-api.example/api/warningsList.json?provinceCode=";
	private static final String SEARCH_ACTION = "sw.tiempoytemperatura.apicall.WARNING_DETAIL";
	private static final String SEARCH_URI_METHOD="warningsList";

	private String cityName;
	private String provinceId;
	private TextView provinceName;
	private LinearLayout facebookLayout;
	private LinearLayout twitterLayout;
	private LinearLayout mailLayout;
	private String titleToShare;
	private String urlToShare;
	private TextView numToday;
	private TextView numTomorrow;
	private TextView numPastTomorrow;
	private Button todayBtn;
	private Button tomorrowBtn;
	private Button pastTomorrowBtn;
	private ListView list;
	/**
	 * Items for each day, filled by populateInfo and read by the day buttons. They start empty, so
	 * a tap before the answer arrives shows the no-warnings message.
	 */
	private ArrayList<Item> itemsToday = new ArrayList<Item>();
	private ArrayList<Item> itemsTomorrow = new ArrayList<Item>();
	private ArrayList<Item> itemsPastTomorrow = new ArrayList<Item>();
	/**
	 * Both contexts are set in onCreate: ctx is this activity, used for adapters and settings, and
	 * parentContext is the activity that embeds it, used for the progress dialog.
	 */
	private Context ctx;
	private Context parentContext;
    private ProgressDialog pd;
    private ImageView background;
    /**
     * Static, so the analytics tag from the most recently created instance is shared by the whole
     * class.
     */
    public static ATTag attag;
    private TextView msg;
    
	
	  @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.warning_details_activity);
	        ctx = this;
	        // The progress dialog is shown on this parent, and facebookContext of the base class
	        // gets the same parent.
	        parentContext = this.getParent();
	        facebookContext = parentContext;
            // Views must be bound before setListeners and callWS, because both read the fields
            // that setViews fills.
            setViews();
	        setListeners();
	        // From API 33 a receiver registered at runtime must declare whether it is exported.
	        // NOT_EXPORTED limits it to broadcasts from this app. It stays registered until
	        // onDestroy, so an answer that arrives while the activity is paused still fills it.
	        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
	        	registerReceiver(receiver, new IntentFilter(SEARCH_ACTION), Context.RECEIVER_NOT_EXPORTED);
	        } else {
	        	registerReceiver(receiver, new IntentFilter(SEARCH_ACTION));
	        }
	        // The request starts only after the receiver is registered, so its broadcast cannot
	        // arrive before anyone is listening.
	        callWS();    
	        // Sends one analytics page tag for the warning detail screen each time the activity is
	        // created.
	        attag = ATTag.init(this, XitiTags.SUBDOMAIN, XitiTags.SITEID, XitiTags.SUBSITE);
			ATParams atp = new ATParams();
			atp.setLevel2(XitiTags.AVISOS_AVISO);
			atp.xt_sendTag();
	    }

    
    /**
 * Fill Views
 */
    private void setViews(){
    	this.provinceName = (TextView)findViewById(R.id.provinceName);
        this.numToday = (TextView) findViewById(R.id.numTodayTv);
        this.numTomorrow = (TextView) findViewById(R.id.numTomorrowTv);
        this.numPastTomorrow = (TextView) findViewById(R.id.numPastTomorrowTv);
        this.todayBtn = (Button)findViewById(R.id.todayBtn);
        this.tomorrowBtn = (Button)findViewById(R.id.tomorrowbtn);
        this.pastTomorrowBtn = (Button)findViewById(R.id.pastTomorrowBtn);
        this.facebookLayout = (LinearLayout) findViewById(R.id.facebookLayout);
        this.twitterLayout = (LinearLayout) findViewById(R.id.twitterLayout);
        this.mailLayout = (LinearLayout) findViewById(R.id.mailLayout);
        this.background = (ImageView) findViewById(R.id.backgroundImg);
        this.msg = (TextView) findViewById(R.id.warning_day_msg);
        this.list = (ListView) findViewById(R.id.listdetailswarnings);
        BackgroundUtil.setBackgroundActivity(background);
    }
    
    /**
     * Set listeners for the views
     */
    private void setListeners(){
    	// Each day button follows the same pattern. It builds a fresh adapter over that day's
    	// stored list, shows the message instead of the list when that list is empty, and gives
    	// only its own button the selected background.
    	this.todayBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				WarningDetailListAdapter adapter = new WarningDetailListAdapter(ctx, itemsToday);
				list.setAdapter(adapter);
				
				if(itemsToday.size() == 0){
					msg.setVisibility(View.VISIBLE);
					list.setVisibility(View.GONE);
				}else{
					msg.setVisibility(View.GONE);
					list.setVisibility(View.VISIBLE);
				}
				
				todayBtn.setBackgroundResource(R.drawable.warning_buttons_background_selected);
				tomorrowBtn.setBackgroundResource(R.drawable.warning_buttons_background);
				pastTomorrowBtn.setBackgroundResource(R.drawable.warning_buttons_background);
			}
		});
        
        this.tomorrowBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				WarningDetailListAdapter adapter = new WarningDetailListAdapter(ctx, itemsTomorrow);
				list.setAdapter(adapter);
				
				if(itemsTomorrow.size() == 0){
					msg.setVisibility(View.VISIBLE);
					list.setVisibility(View.GONE);
				}else{
					msg.setVisibility(View.GONE);
					list.setVisibility(View.VISIBLE);
				}
				
				todayBtn.setBackgroundResource(R.drawable.warning_buttons_background);
				tomorrowBtn.setBackgroundResource(R.drawable.warning_buttons_background_selected);
				pastTomorrowBtn.setBackgroundResource(R.drawable.warning_buttons_background);
			}
		});
        
        this.pastTomorrowBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				WarningDetailListAdapter adapter = new WarningDetailListAdapter(ctx, itemsPastTomorrow);
				list.setAdapter(adapter);
				
				if(itemsPastTomorrow.size() == 0){
					msg.setVisibility(View.VISIBLE);
					list.setVisibility(View.GONE);
				}else{
					msg.setVisibility(View.GONE);
					list.setVisibility(View.VISIBLE);
				}
				
				todayBtn.setBackgroundResource(R.drawable.warning_buttons_background);
				tomorrowBtn.setBackgroundResource(R.drawable.warning_buttons_background);
				pastTomorrowBtn.setBackgroundResource(R.drawable.warning_buttons_background_selected);
			}
		});
        
        this.facebookLayout.setOnClickListener( new View.OnClickListener() {
			
			public void onClick(View v) {
				// The flag is cleared before sharing, so that WarningsGroupActivity.onResume keeps
				// this detail screen on return instead of going back to the province list.
				ConfigurationHelper.saveTipResumeFromActivity(ctx, false);
				// titleToShare and urlToShare are set in callWS and stay null if the intent had no
				// extras.
				shareOnFacebook(titleToShare, urlToShare);
			}
		});
        
        this.twitterLayout.setOnClickListener( new View.OnClickListener() {
			
			public void onClick(View v) {
				ConfigurationHelper.saveTipResumeFromActivity(ctx, false);
				shareOnTwitter(titleToShare, urlToShare);
			}
		});
        
        this.mailLayout.setOnClickListener( new View.OnClickListener() {
			
			public void onClick(View v) {
				ConfigurationHelper.saveTipResumeFromActivity(ctx, false);
				shareOnMail(titleToShare, urlToShare);
			}
		});
    }
    
	
    /**
     * Make WS call with the province ID stored from bundle
     */
    private void callWS(){
    	// The extras carry provinceId, provinceName and urlWarning, put there by
    	// WarningListActivity when a row is clicked. Without extras, no request is made and no
    	// dialog opens.
    	Bundle extras = getIntent().getExtras();
    	
    	if (extras !=null){
    		this.provinceId = extras.getString("provinceId");
        	this.cityName = extras.getString("provinceName");
        	this.provinceName.setText(cityName);
        	// For example, a provinceName of "Madrid" gives the share title "los avisos de
        	// Madrid".
        	this.titleToShare = "los avisos de "+cityName;
        	this.urlToShare = extras.getString("urlWarning");
        	
        	try{
        		pd = ProgressDialog.show(parentContext, "Cargando", "Cargando avisos");
    			// The signature is the MD5 of the public key, the method name "warningsList", the
    			// provinceId and the private key, joined in that order. For province "28" the
    			// hashed string is publicKey + "warningsList28" + privateKey, and the hash is sent
    			// as signature next to apiKey.
    			String md5ToEncode = MD5Helper.publicKey + SEARCH_URI_METHOD + provinceId+ MD5Helper.privateKey;
    			String md5 = MD5Helper.md5(md5ToEncode);
    			  HttpGet searchRequest = new HttpGet(new URI(SEARCH_URI + provinceId + "&apiKey=" + MD5Helper.publicKey + "&signature=" + md5));
    		        // RestTask broadcasts its result under SEARCH_ACTION, to the receiver
    		        // registered in onCreate.
    		        RestTask task = new RestTask(this, SEARCH_ACTION);
    		        task.execute(searchRequest);
    		}
    		catch (Exception e) {
    			// If building the URI or starting the task throws, the dialog is dismissed here
    			// and the screen keeps its empty lists.
    			e.printStackTrace();
    			if(pd != null)pd.dismiss();
    		}
    	}
    }
    
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        
    	@Override
        public void onReceive(Context context, Intent intent) {

        	try{
                // "httpResponse" is the extra under which the RestTask broadcast carries the raw
                // response body.
                String json = intent.getStringExtra("httpResponse");
                JsonParser parser = new JsonParser();
                // The parser code 17 selects the response type that populateInfo casts to
                // WarningDetailResponse. A mismatch throws a ClassCastException, and this catch
                // logs it and closes the dialog.
                BaseResponse em = parser.parseResponse(json, 17);
                
                // A receiver registered without a handler runs onReceive on the main thread, so
                // populateInfo can update views directly.
                populateInfo(em);
                
        	}catch(Exception e){
        		e.printStackTrace();
        		if(pd != null)pd.dismiss();
        	}
        }
    };
    
    /**
     * Populates the information from the parsed response
     * @param parseResponse
     */
    protected void populateInfo(BaseResponse parseResponse) {
    	
    	// A null response skips the filling below. The empty today list then shows the message,
    	// and the dialog still closes.
    	WarningDetailResponse wdr = (WarningDetailResponse)parseResponse;
    	if (wdr != null){
    		// All three days have the same shape. getList().getList() yields the WarningElement
    		// entries, and each becomes a row with source, start time, type, place, risk name and
    		// risk level id. Rows are appended to whatever the lists already hold.
    		for(WarningElement warning : wdr.getToday().getList().getList()){
    			itemsToday.add(new WarningDetailListItem(warning.getSource(), warning.getStartTime(), warning.getTypeName(),
    					warning.getWhere(), warning.getRiskName(), warning.getRiskLevelId()));
    		}
    		
    		for(WarningElement warning : wdr.getTomorrow().getList().getList()){
    			itemsTomorrow.add(new WarningDetailListItem(warning.getSource(), warning.getStartTime(), warning.getTypeName(),
    					warning.getWhere(), warning.getRiskName(), warning.getRiskLevelId()));
    		}
    		
    		for(WarningElement warning : wdr.getPastTomorrow().getList().getList()){
    			itemsPastTomorrow.add(new WarningDetailListItem(warning.getSource(), warning.getStartTime(), warning.getTypeName(),
    					warning.getWhere(), warning.getRiskName(), warning.getRiskLevelId()));
    		}
    		
    		// Today's tab is shown first, its button selected even if another day was tapped before.
    		WarningDetailListAdapter adapter = new WarningDetailListAdapter(this, itemsToday);
    		list.setAdapter(adapter); 
    		todayBtn.setBackgroundResource(R.drawable.warning_buttons_background_selected);
    		tomorrowBtn.setBackgroundResource(R.drawable.warning_buttons_background);
    		pastTomorrowBtn.setBackgroundResource(R.drawable.warning_buttons_background);
    		
    		//Set counts
    		numToday.setText(wdr.getToday().getCountWarnings()+"");
    		// The counters show getCountWarnings from the response, not the sizes of the lists
    		// built above. Appending an empty string turns each count into text.
    		numTomorrow.setText(wdr.getTomorrow().getCountWarnings()+"");
    		numPastTomorrow.setText(wdr.getPastTomorrow().getCountWarnings()+"");
    		
    	}
    	
    	// This check sits outside the null test, so a missing response still leaves a defined
    	// screen: the message when today has no items, the list otherwise.
    	if(itemsToday.size() == 0){
			msg.setVisibility(View.VISIBLE);
			list.setVisibility(View.GONE);
		}else{
			msg.setVisibility(View.GONE);
			list.setVisibility(View.VISIBLE);
		}
    	
    	if(pd != null)pd.dismiss();
    }
    
    @Override
    public void onPause() {
        super.onPause();
        // No dialog outlives the window; a result still on its way fills the screen unseen.
        if(pd != null)pd.dismiss();
    }
    
    @Override
    protected void onDestroy() {
        // This pairs with the registration in onCreate, so no broadcast reaches the receiver after
        // the activity is destroyed.
        unregisterReceiver(receiver);
        super.onDestroy();
    }
}
