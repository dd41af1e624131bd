/*
 * Fetches a remote, semicolon-separated ad configuration, stores it in static fields and drives
 * one interstitial ad. getProperties picks a language-specific file name, downloads it
 * asynchronously and reads each value at the position given by the index constants. It then sets
 * adsInitialized and calls initAd. initAd builds the interstitial for the main-menu unit and loads
 * it, displayInterstitial shows it once loaded, and each close triggers the next load. All state
 * is static and shared by every caller, and the field initializers act as defaults until a
 * download has been parsed.
 */
package ch.weltarel.swissjass;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.InterstitialAd;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Locale;

public class AdController {
	/**
	 * Set only after a complete parse, so until then each getProperties call starts the download
	 * again.
	 */
	public static boolean adsInitialized = false;
	private static String FILENAME ="ad_properties_6";
		
		//banner
		public final static int AD_PROP_PROVIDER_BANNER = 0;
		/**
		 * The index constants address positions in the downloaded text after splitting on ';'. The
		 * highest index is AD_PROP_DELAY at 27, so a complete file needs 28 entries. A shorter one
		 * throws during parsing, and the fields assigned before that point keep their new values.
		 */
		public final static int AD_PROP_SIDE_ID = 1;
		public final static int AD_PROP_PAGE_ID = 2;
		public final static int AD_PROP_FORMAT_ID = 3;
		public final static int AD_PROP_TARGET = 4;
		public final static int AD_PROP_TIME_OUT = 5;
		public final static int AD_PROP_MASTER = 6;
		public final static int AD_PROP_BANNER_INTERVALL = 7;
		public final static int AD_PROP_BANNER_ID = 8;
		
		//interstitial
		public final static int AD_PROP_PROVIDER_INTER = 26;
		/**
		 * AD_PROP_PROVIDER_INTER sits at index 26, after all the other entries except the delay.
		 */
		public final static int AD_PROP_STARTUP_INTERSTITIAL_ID = 9;
		public final static int AD_PROP_MAINMENU_INTERSTITIAL_ID = 10;
		public final static int AD_PROP_GAMEEND_INTERSTITIAL_ID = 11;
		
		//global
		public final static int AD_PROP_SHOW_BANNER = 12;
		public final static int AD_PROP_SHOW_STARTUP_INTERSTITIAL = 13;
		public final static int AD_PROP_SHOW_MAINMENU_INTERSTITIAL = 14;
		public final static int AD_PROP_SHOW_GAMEEND_INTERSTITIAL = 15;
		/**
		 * These defaults are overwritten from the file, where only the text "1" (in any case)
		 * counts as true.
		 */
		public static boolean mShowStartupInterstitial = false;
		public static boolean mShowMainMenuInterstitial = true;
		public static boolean mShowGameEndInterstitial = false;
		public final static int AD_PROP_BANNER_SIZE_WITH = 16;
		public final static int AD_PROP_BANNER_SIZE_HEIGHT = 17;
		public final static int AD_PROP_ENABLE_SMART_BANNER = 18;
		public final static int AD_PROP_BANNER_POS = 19;
		/**
		 * Holds AD_POS_TOP or AD_POS_BOTTOM as read from the file, with bottom as the default.
		 */
		public static int mBannerPos = 1;
		
		//trumpf Interstitial
		public final static int AD_PROP_SHOW_TRUMPF_INTERSTITIAL = 20; 
		public final static int AD_PROP_TRUMPF_INTERSTITIAL_ID = 21;
		public final static int AD_PROP_TRUMPF_INTERSTITAL_INTERVALL = 22;
		public static boolean mShowTrumpfInterstitial = false;
		public static int mTrumpfInterstitalIntervall = 2;
		public static int mBannerCount = 0;
		public static int mTrumpfInterstitalCount = 0;
		
		//carpetBanner
		public final static int AD_PROP_SHOW_CARPET_BANNER = 23;
		public final static int AD_PROP_CARPET_BANNER_FILE_NAME = 24;
		public final static int AD_PROP_CARPET_BANNER_LINK = 25;
		public static boolean mCarpetBannerReady = false;
		public static boolean mShowCarpetBanner = false;
		public static String mCarpetBannerFileName;
		public static String mCarpetBannerLink;
		
		 
		//delay banner
		public final static int AD_PROP_DELAY = 27;
		
		//ADINCUBE
		public final static int AD_PROVIDER_ADMOB = 0;
		public final static int AD_PROVIDER_ADELLO = 1;  
		public final static int AD_PROVIDER_ADINCUBE = 2;
		public static String mAdinCubeAppId = "YOUR_ADINCUBE_APP_ID";
		/**
		 * These hold AD_PROVIDER_* values, and the interstitial methods below act only when
		 * mAdProviderInter is AD_PROVIDER_ADMOB.
		 */
		public static int mAdProviderBanner = 0; 
		public static int mAdProviderInter = 0;
		/**
		 * Holds the context from the last getProperties call that got past the adsInitialized
		 * check.
		 */
		public static Context mContext;  
		public static int mDelay = 0;
		
		//positions
		public final static int AD_POS_TOP = 0;
		public final static int AD_POS_BOTTOM = 1;
			
		public static boolean mIsAd = true;
		public static String mMaster = "M";
		public static int mTimeOut = 3000;
		public static String mTarget = "";
		public static String mFormatID = "";
		public static String mPageID = "";
		public static String mSiteID = "";
		public static int mBannerIntervall = 1;
		
		//startupInterstitial
		public static String mStartupInterstitialID = "YOUR_STARTUP_INTERSTITIAL_AD_UNIT_ID";
		public static String mMainmenuInterstitialID = "YOUR_MAINMENU_INTERSTITIAL_AD_UNIT_ID";
		public static String mGameEndInterstitialID = "YOUR_GAMEEND_INTERSTITIAL_AD_UNIT_ID";
		public static InterstitialAd mInterstitial;
		
		//trumpf interstitial
		public static String mTrumpfInterstitialID = "YOUR_TRUMPF_INTERSTITIAL_AD_UNIT_ID";
				
		//banner
		public static boolean mShowBanner = true;
		public static String mBannerID =  "YOUR_BANNER_AD_UNIT_ID";
		/**
		 * Stays 320x50 until the file selects a smart banner or an explicit size.
		 */
		public static AdSize mAdSize = new AdSize(320, 50);
		
	public static void getProperties(final Context context, final Activity activity) {
    	
		// After a completed parse later calls return at once, but a download still in flight does
		// not stop a second call from starting another.
		if (adsInitialized==true) return;
		mContext = context;
		
		try {
	    	
			// A device language of "fr" requests FILENAME plus "_fr", "en" requests "_en", and any
			// other language requests the base file.
			String lang = Locale.getDefault().getLanguage();
			String fileString = "https://ads.example/android/"+FILENAME;
			if (lang.equalsIgnoreCase("fr")) 
			{
				fileString = "https://ads.example/android/"+FILENAME+"_fr";
			}
			else if (lang.equalsIgnoreCase("en")) {
				fileString = "https://ads.example/android/"+FILENAME+"_en";
			}
	    	AsyncHttpClient client = new AsyncHttpClient();
	    	// The handler stores the response in a file and calls back later, so getProperties
	    	// returns before any field changes.
	    	client.get(fileString, new FileAsyncHttpResponseHandler(context) {
	    		
	    	    // A failed download changes nothing, so the defaults stay and adsInitialized
	    	    // remains false.
	    	    @Override
	    	    public void onFailure(int statusCode, Header[] headers, Throwable e,File response) {
	    	    }
	    	    @Override
	    	    public void onSuccess(int statusCode, Header[] headers, File response) {
	    	    	//read file
	    	    	int len = (int) this.file.length();
	    	    	// The buffer is sized from the file length and filled by one read call; an
	    	    	// IOException is only printed, and parsing goes on with whatever the buffer
	    	    	// holds.
	    	    	byte data[] = new byte[len];
	    	    	try {
						final BufferedInputStream inputStream = new BufferedInputStream(
								new FileInputStream(this.file));
						inputStream.read(data, 0, len);
						inputStream.close();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
	    	    	// The bytes are decoded with the platform default charset.
	    	    	String fileText = new String(data);
	    	    	String[]properties = fileText.split(";");
	    	    	try {
	    	    	int id = Integer.valueOf(properties[AD_PROP_PROVIDER_BANNER]);
	    	    	switch(id) {
		    	    	case AD_PROVIDER_ADMOB: 
		    	    		mAdProviderBanner = AD_PROVIDER_ADMOB;
	    	    			mBannerID = properties[AD_PROP_BANNER_ID]; 
	    	    			// A flag of 0 selects SMART_BANNER; any other number uses entries 16
	    	    			// and 17 as width and height, so "468" and "60" give AdSize(468, 60).
	    	    			if (Integer.valueOf(properties[AD_PROP_ENABLE_SMART_BANNER])==0) {
	    	    				mAdSize = AdSize.SMART_BANNER;
	    	    			}
	    	    			else {
	    	    				mAdSize = new AdSize(Integer.valueOf(properties[AD_PROP_BANNER_SIZE_WITH]),Integer.valueOf(properties[AD_PROP_BANNER_SIZE_HEIGHT]));
	    	    			}
	    	    			break;
		    	    	// This provider reads only its own site, page, format, target, timeout and
		    	    	// master entries, so mBannerID and mAdSize keep their earlier values.
		    	    	case AD_PROVIDER_ADELLO:
		    	    		mAdProviderBanner = AD_PROVIDER_ADELLO;
		    	    		mSiteID = properties[AD_PROP_SIDE_ID];
		    	    		mPageID = properties[AD_PROP_PAGE_ID];
		    	    		mFormatID = properties[AD_PROP_FORMAT_ID];
		    	    		mTarget = properties[AD_PROP_TARGET];
		    	    		mTimeOut = Integer.valueOf(properties[AD_PROP_TIME_OUT]);
		    	    		mMaster = properties[AD_PROP_MASTER];
		    	    		break;
		    	    	// Only the provider is recorded, and no IDs are read for it.
		    	    	case AD_PROVIDER_ADINCUBE:
		    	    		mAdProviderBanner = AD_PROVIDER_ADINCUBE;
		    	    		break;
	    	    	}
	    	    	// The interstitial provider is chosen independently of the banner provider,
	    	    	// and its ADMOB case sets mAdSize again from the same entries.
	    	    	id = Integer.valueOf(properties[AD_PROP_PROVIDER_INTER]);
	    	    	switch(id) {
		    	    	case AD_PROVIDER_ADMOB: 
		    	    		mAdProviderInter = AD_PROVIDER_ADMOB;
		    	    		mStartupInterstitialID = properties[AD_PROP_STARTUP_INTERSTITIAL_ID];
		    	    		mMainmenuInterstitialID = properties[AD_PROP_MAINMENU_INTERSTITIAL_ID];
		    	    		mGameEndInterstitialID = properties[AD_PROP_GAMEEND_INTERSTITIAL_ID];
		    	    		mTrumpfInterstitialID = properties[AD_PROP_TRUMPF_INTERSTITIAL_ID];
		    	    		if (Integer.valueOf(properties[AD_PROP_ENABLE_SMART_BANNER])==0) {
		    	    			mAdSize = AdSize.SMART_BANNER;
		    	    		}
		    	    		else {
		    	    			mAdSize = new AdSize(Integer.valueOf(properties[AD_PROP_BANNER_SIZE_WITH]),Integer.valueOf(properties[AD_PROP_BANNER_SIZE_HEIGHT]));
		    	    		}
		    	    		break;
		    	    	case AD_PROVIDER_ADINCUBE:
		    	    		mAdProviderInter = AD_PROVIDER_ADINCUBE;
		    	    		break;
	    	    	}
	    	    	mBannerIntervall =  Integer.valueOf(properties[AD_PROP_BANNER_INTERVALL]);
	    	    	
	    	    	mTrumpfInterstitalIntervall=Integer.valueOf(properties[AD_PROP_TRUMPF_INTERSTITAL_INTERVALL]);
	    	    	
	    	    	mCarpetBannerFileName = properties[AD_PROP_CARPET_BANNER_FILE_NAME];
	    	    	mCarpetBannerLink = properties[AD_PROP_CARPET_BANNER_LINK];
	    	    	
	    	    	// Each flag is true only for the text "1", so "0", "yes" or an empty entry all
	    	    	// give false.
	    	    	mShowBanner = properties[AD_PROP_SHOW_BANNER].equalsIgnoreCase("1");
	    	    	mShowStartupInterstitial = properties[AD_PROP_SHOW_STARTUP_INTERSTITIAL].equalsIgnoreCase("1");
	    	    	mShowMainMenuInterstitial = properties[AD_PROP_SHOW_MAINMENU_INTERSTITIAL].equalsIgnoreCase("1");
	    	    	mShowGameEndInterstitial = properties[AD_PROP_SHOW_GAMEEND_INTERSTITIAL].equalsIgnoreCase("1");
	    	    	mShowTrumpfInterstitial = properties[AD_PROP_SHOW_TRUMPF_INTERSTITIAL].equalsIgnoreCase("1");
	    	    	mShowCarpetBanner = properties[AD_PROP_SHOW_CARPET_BANNER].equalsIgnoreCase("1");
	    	    	if (mShowCarpetBanner) {
	    	    		// The file name is resolved against the address this request used, so a
	    	    		// plain name such as "carpet.png" is fetched from the same directory as
	    	    		// the properties file.
	    	    		final String carpetBannerUrl = getRequestURI().resolve(mCarpetBannerFileName).toString();
	    	    		// The download runs on its own thread, so mCarpetBannerReady can stay
	    	    		// false for a while after parsing and turns true only once the file exists
	    	    		// in the app's files directory.
	    	    		new Thread(new Runnable() { public void run() {
	    	    			Helper.downloadFilefromUrl(context, carpetBannerUrl, mCarpetBannerFileName);
	    	    			mCarpetBannerReady = new File(context.getFilesDir(), mCarpetBannerFileName).exists();
	    	    		}}).start();
	    	    	}
	    	    	
	    	    	mBannerPos = Integer.valueOf(properties[AD_PROP_BANNER_POS]);
	    	    	
	    	    	mDelay = Integer.valueOf(properties[AD_PROP_DELAY]);
	    	    	// Any exception thrown above this point leaves the flag false, so the next
	    	    	// getProperties call downloads again.
	    	    	adsInitialized = true;
	    	    	
	    	    	// Builds the interstitial at once, using the IDs just parsed.
	    	    	initAd(activity);
	    	    	}
	    	    	catch (Exception ex) {
	    	    		
	    	    	}
	    	    	
	    	    	
	    	    }
	    	});
			
		} catch (Exception e) {
			return;
		}
    			
    }
	
	/**
	 * Acts only for the ADMOB provider, after initAd has created the interstitial and it has
	 * finished loading; show is posted to the UI thread, and otherwise nothing happens.
	 */
	public static void displayInterstitial(final Activity activity) {
		if (mAdProviderInter==AD_PROVIDER_ADMOB)
		if (mInterstitial != null) {
			if(mInterstitial.isLoaded()) {
				activity.runOnUiThread(new Runnable(){
				    public void run(){
				    	mInterstitial.show();
				    }
				});
				
			}
		}
	}
	
	public static void loadInterstitial(final Activity activity){
		// Requests a new ad only for the ADMOB provider, only after initAd has created the
		// interstitial, and only while mShowMainMenuInterstitial is true.
		if (mAdProviderInter==AD_PROVIDER_ADMOB)
	        {
	            AdRequest adRequest = new AdRequest.Builder().build();
	            if(mInterstitial != null && mShowMainMenuInterstitial)
	                mInterstitial.loadAd(adRequest);
	        }
	}
	
	/**
	 * Each call replaces mInterstitial with a new one, bound to this activity and the main-menu
	 * unit ID.
	 */
	public static void initAd(final Activity activity) {
		if (mAdProviderInter==AD_PROVIDER_ADMOB) {
			mInterstitial = new InterstitialAd(activity);
	        mInterstitial.setAdUnitId(mMainmenuInterstitialID);
	        mInterstitial.setAdListener(new AdListener(){
	                  
	                 @Override public void onAdLoaded() {
	                	 super.onAdLoaded();
	                 }
	                  
	                 // Reloading on close keeps an ad ready for the next displayInterstitial call.
	                 @Override public void onAdClosed(){
	                	 super.onAdClosed();
	                     loadInterstitial(activity);
	                 }
	          });
	        
	        loadInterstitial(activity);
		}
	}
	
}
