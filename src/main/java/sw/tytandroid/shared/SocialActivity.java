/*
 * Base activity that shares a title and link to Facebook through the Facebook Android SDK feed
 * dialog, or sends explicit ACTION_SEND intents to specific installed Facebook, Twitter or Gmail
 * activities. The SDK path starts in shareOnFacebook, which restores a saved token from the
 * activity's private preferences. It then either shares at once or starts authorization. The
 * authorization result returns through onActivityResult, which hands it to the SDK and then shares
 * the title and link stored by shareOnFacebook. facebookContext must be set, to an Activity for
 * authorization, before shareOnFacebook or share is called.
 */
package sw.tytandroid.shared;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.text.Html;
import android.widget.Toast;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.Facebook.DialogListener;
import com.facebook.android.FacebookError;

import java.util.List;

public class SocialActivity extends Activity {

	Facebook facebook = new Facebook("YOUR_FACEBOOK_APP_ID");
	/**
	 * Set by the caller; used as the dialog context and cast to Activity for authorization.
	 */
	public Context facebookContext;
	/**
	 * Remembered by shareOnFacebook so the share can resume after authorization returns.
	 */
	private String facebookTitle = "";
	private String facebooklink = "";
	private SharedPreferences mPrefs;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The result goes to the SDK first, so that a completed authorization is reflected in the
		// session check below.
		facebook.authorizeCallback(requestCode, resultCode, data);
		
		// This runs on every activity result while the session is valid. It reuses the last title
		// and link, which are empty strings until shareOnFacebook is called.
		if(facebook.isSessionValid()){
			share(facebookTitle, facebooklink);
		}
	}

	/**
	 * Opens the SDK "feed" dialog with the link and a Spanish caption built from the title. The
	 * listener callbacks do nothing, and any exception is printed rather than thrown.
	 */
	protected void share(String title, String link) {
		try {
			 Bundle params = new Bundle();
			 params.putString("link", link);
		     params.putString("name", "He visitado " + title + " en weather-site.example");
		     
		     facebook.dialog(facebookContext, "feed", params, new DialogListener() {
		        @Override
		        public void onFacebookError(FacebookError e) {
		        }
				
				@Override
				public void onError(DialogError e) {
				}
				
				@Override
				public void onComplete(Bundle values) {
				}
				
				@Override
				public void onCancel() {
				}
		    
			});
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void shareOnFacebook(String title, String link) {
		this.facebookTitle = title;
		this.facebooklink = link;
		// The authorization listener below saves the token and expiry here, under "access_token"
		// and "access_expires".
		mPrefs = getPreferences(MODE_PRIVATE);
		
		String access_token = mPrefs.getString("access_token", null);
		
	    long expires = mPrefs.getLong("access_expires", 0);
	    if(access_token != null) {
	        facebook.setAccessToken(access_token);
	    }
	    // 0 is the default for a missing entry, so the expiry is set only when one was saved.
	    if(expires != 0) {
	        facebook.setAccessExpires(expires);
	    }
		
	    if(!facebook.isSessionValid()){
	    	// Does not share directly; the share happens in onActivityResult, once the SDK returns
	    	// with a valid session.
	    	facebook.authorize((Activity)facebookContext, new String[] {"publish_stream"}, new DialogListener(){

				@Override
	            public void onComplete(Bundle values) {
	                Editor editor = mPrefs.edit();
	                editor.putString("access_token", facebook.getAccessToken());
	                editor.putLong("access_expires", facebook.getAccessExpires());
	                editor.commit();
	            }

				@Override
				public void onFacebookError(FacebookError e) {}

				@Override
				public void onError(DialogError e) {}

				@Override
				public void onCancel() {}
		    });
		}else {
			share(title, link);
		}	    
	}

	/**
	 * Resolves every activity that accepts a plain-text ACTION_SEND and launches the one whose
	 * class name matches. If none matches, nothing happens and no message is shown. The extra on
	 * the probe intent does not affect which activities match.
	 */
	public void shareOnFacebookIntent(String title, String link) {
		final Intent sharingIntent = new Intent(Intent.ACTION_SEND);
		sharingIntent.setType("text/plain");
		sharingIntent.putExtra(Intent.EXTRA_TEXT, "shareBody");

		List<ResolveInfo> activityList = getPackageManager().queryIntentActivities(sharingIntent, 0);
		for (int i = 0, l = activityList.size(); i < l; i++) {
			ResolveInfo app = activityList.get(i);
			if ("com.facebook.katana.ShareLinkActivity"
					.equals(app.activityInfo.name)) {
				ActivityInfo activity = app.activityInfo;
				ComponentName name = new ComponentName(
						activity.applicationInfo.packageName, activity.name);
				final Intent sharingIntent2 = new Intent(Intent.ACTION_SEND);
				sharingIntent2.addCategory(Intent.CATEGORY_LAUNCHER);
				sharingIntent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
				sharingIntent2.setComponent(name);
				sharingIntent2.setType("text/html");
				sharingIntent2.putExtra(Intent.EXTRA_TEXT, "Viendo " + title
						+ " en http://weather-site.example " + link);
				startActivity(sharingIntent2);
				break;
			}
		}
	}

	/**
	 * Uses the same lookup as shareOnFacebookIntent, but for the Twitter post activity, and shows
	 * a Toast when that activity is not found. An ActivityNotFoundException from the launch is
	 * swallowed.
	 */
	public void shareOnTwitter(String title, String link) {
		try {
			boolean isInstalled = false;
			
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.putExtra(Intent.EXTRA_TEXT, "Hola");
			intent.setType("text/plain");

			List<ResolveInfo> activityList = getPackageManager().queryIntentActivities(intent, 0);
			for (int i = 0, l = activityList.size(); i < l; i++) {
				ResolveInfo app = activityList.get(i);
				if ("com.twitter.android.PostActivity".equals(app.activityInfo.name)) {
					isInstalled = true;
					ActivityInfo activity = app.activityInfo;
					ComponentName name = new ComponentName(activity.applicationInfo.packageName, activity.name);
					final Intent sharingIntent2 = new Intent(Intent.ACTION_SEND);
					sharingIntent2.addCategory(Intent.CATEGORY_LAUNCHER);
					sharingIntent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
					sharingIntent2.setComponent(name);
					sharingIntent2.setType("text/html");
					sharingIntent2.putExtra(Intent.EXTRA_TEXT, "Viendo " + title
							+ " en http://weather-site.example " + link + " vía @weathersite_example");
					startActivity(sharingIntent2);
					break;
				}
			}
			
			if(!isInstalled){
				Toast.makeText(this, "Para compartir en Twitter debes instalar su aplicación para Android", Toast.LENGTH_SHORT).show();
			}
		} catch (ActivityNotFoundException e) {
		}
	}

	/**
	 * Targets the Gmail compose activity with a subject and an HTML body, converted by
	 * Html.fromHtml, that holds the link and store links. Unlike the Twitter path, no message is
	 * shown when Gmail is absent.
	 */
	public void shareOnMail(String title, String link) {
		try {
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.putExtra(Intent.EXTRA_TEXT, "Hola");
			intent.setType("text/plain");

			List<ResolveInfo> activityList = getPackageManager().queryIntentActivities(intent, 0);
			for (int i = 0, l = activityList.size(); i < l; i++) {
				ResolveInfo app = activityList.get(i);
				if ("com.google.android.gm.ComposeActivityGmail".equals(app.activityInfo.name)) {
					ActivityInfo activity = app.activityInfo;
					ComponentName name = new ComponentName(activity.applicationInfo.packageName, activity.name);
					final Intent sharingIntent2 = new Intent(Intent.ACTION_SEND);
					sharingIntent2.addCategory(Intent.CATEGORY_LAUNCHER);
					sharingIntent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
					sharingIntent2.setComponent(name);
					sharingIntent2.setType("text/html");
					sharingIntent2.putExtra(Intent.EXTRA_SUBJECT, "El tiempo de " + title);
					sharingIntent2.putExtra(Intent.EXTRA_TEXT, Html.fromHtml("<p>Hola,<br>" + "<br>Acabo de consultar "+ title + " desde la aplicación de <a href=\"weather-site.example\">weather-site.example</a>" + "<br><br>Puedes verlo <a href=\""+ link + "\">aquí</a>"+"<br><br>Si quieres descargarla haz clic en el enlace correspondiente a tu móvil." +
							"<br><br>"+"<a href=\"http://phobos.apple.com/WebObjects/MZSearch.woa/wa/search?WOURLEncoding=ISO8859_1&lang=1&output=lm&country=ES&term=weathersite&media=software\">- iPhone</a>" + "<br><br>" + 
							" <a href=\"https://play.google.com/store/search?q=weather+site&c=apps\">- Android</a>" + "<br><br></p>"));
					startActivity(sharingIntent2);
					break;
				}
			}
		} catch (ActivityNotFoundException e) {
		}
	}

}
