/*
 * Builds the full-screen about screen of the free edition. onCreate fills the title view with the
 * app name, the installed version from getVersionName and the stored player id. It puts the
 * current year into the first text and applies one asset font to the texts and the button. It also
 * wires two buttons whose listeners each start an ACTION_VIEW intent for a fixed URI.
 */
package ch.weltarel.swissjass;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class AboutActivity extends Activity {
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView further down, or the framework
		// throws, so this order matters.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		// The block below runs only for a non-empty entry, which it reads as epoch milliseconds
		// and formats as yyyy-MM-dd; a non-numeric value makes Long.valueOf throw a
		// NumberFormatException.
		String timestamp = PrefUtil.getEntry(this,
				"com.android.vending.licensing.ServerManagedPolicy", "validityTimestamp");
		if (!timestamp.equalsIgnoreCase("")) {
			long time = Long.valueOf(timestamp).longValue();
			Date date = new Date(time);
			SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");
			String result = fmt.format(date);
		}
		
		setContentView(R.layout.about_free);
		String appname = this.getString(R.string.app_name_free);
	    String version = this.getVersionName();
	    // The title ends up as "<app name> (v<version>) <player id>"; with no stored player_id the
	    // id part is empty, which leaves a trailing space.
	    appname = appname+" (v"+version+")";
	    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
	    String buddyId = prefs.getString("player_id", "");
	    appname = appname+" "+buddyId;
	    Calendar c = Calendar.getInstance(); 
		int year = c.get(Calendar.YEAR);
		Typeface tf = Typeface.createFromAsset(getAssets(), "coopbl.ttf");
		TextView tv = (TextView) findViewById(R.id.about_text1);
		String s = tv.getText().toString();
		// Every occurrence of the placeholder 9999 in the layout text is replaced by the year from
		// the device calendar.
		s = s.replace("9999", String.valueOf(year));
		tv.setText(s);
		tv.setTypeface(tf);
		
		tv = (TextView) findViewById(R.id.about_text2);
		tv.setTypeface(tf);
		tv = (TextView) findViewById(R.id.about_text3);
		tv.setTypeface(tf);
		
		Button mGetFullButton = (Button) findViewById(R.id.getFullButton);
		mGetFullButton.setTypeface(tf);
	    mGetFullButton.setOnClickListener(fullButtonListener);
	    ImageButton mFacebookButton = (ImageButton) findViewById(R.id.facebookButton);
	    mFacebookButton.setOnClickListener(facebookButtonListener);
	    TextView mAboutText = (TextView) findViewById(R.id.app_name);
	    mAboutText.setTypeface(tf);
	    mAboutText.setText(appname);	
	}
	
	/**
	 * Reads the versionName of this app's own package from the PackageManager, and returns null
	 * when that package lookup fails.
	 */
	public String getVersionName() {
	    try {
	        return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
	    } catch (PackageManager.NameNotFoundException e) {
	        return null;
	    }
	}
	
	/**
	 * Starts an ACTION_VIEW intent with a market-scheme URI for this package, so the system picks
	 * the app that handles that scheme.
	 */
	private View.OnClickListener fullButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        	Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse("market://details?id=ch.weltarel.swissjass"));
            startActivity(i);
        }
     };
     
     /**
      * Starts an ACTION_VIEW intent for a fixed web address, letting the system choose a browser
      * or other handler.
      */
     private View.OnClickListener facebookButtonListener = new View.OnClickListener() {
         @Override
         public void onClick(View v) {
         	Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse("https://social.example/cardgame"));
            startActivity(i);
         }
      };
}
