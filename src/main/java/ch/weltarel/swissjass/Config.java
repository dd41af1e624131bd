/*
 * Loads the server-side app settings from a remote properties file into static fields, and then
 * sets up the in-app rating prompt. After the first successful load, later calls return right
 * away. If the download or parsing fails, the error is only printed: the fields assigned before
 * the failure keep their new values, the rest keep their old ones, and the next call tries again.
 * The rating prompt is set up on every call that does not return early, using whatever criteria
 * values are current at that point.
 */
package ch.weltarel.swissjass;

import android.content.Context;

import com.kobakei.ratethisapp.RateThisApp;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Properties;

public class Config {
	/**
	 * These starting values stay in use until a download succeeds.
	 */
	public static boolean online = true;
	public static boolean pidlogin;
	public static boolean useBlueBox;
	public static boolean showAdOnRestart;
	public static boolean showRateDialog;
	public static String valid = "31-12-2999";
	public static String ip = "203.0.113.10";
	public static String minver = "0";
	public static String message = "Server is not available! Try again later";
	public static int timelimit = 30;
	public static int minGamesPlayed;
	public static int criterialInstallDay = 7;
	public static int criterialLaunchTimes = 10;
	
	private static final String PATH = "https://config.example/android/";
	private static final String FILENAME = "config.properties";

	public static boolean isReady = false;
	
	public static void getProperties(Context ctx) {
		// The early return also skips setting up the rating prompt again.
		if(isReady){
			return;
		}
		Properties prop = null;
		InputStream input = null;
		
		try {
			prop = new Properties();
			// A failed connection throws an exception here, and the catch block below handles it.
			input = new URL(PATH + FILENAME).openConnection().getInputStream();
			
			if (input != null) {
				prop.load(input);
			} else {
				throw new FileNotFoundException("property file '" + FILENAME + "' not found");
			}
			// A missing key makes getProperty return null. The next equalsIgnoreCase or
			// Integer.valueOf call then throws, which ends the parse early.
			valid = prop.getProperty("valid");
			// Only the value "1", in any case, turns a flag on; any other value turns it off.
			if(prop.getProperty("online").equalsIgnoreCase("1")){
				online = true;
			}else{
				online = false;
			}
			message = prop.getProperty("message");
			ip = prop.getProperty("ip");
			minver = prop.getProperty("minver");
			
			if(prop.getProperty("pidlogin").equalsIgnoreCase("1")){
				pidlogin = true;
			}else{
				pidlogin = false;
			}
			if(prop.getProperty("useBlueBox").equalsIgnoreCase("1")){
				useBlueBox = true;
			}else{
				useBlueBox = false;
			}
			if(prop.getProperty("showAdOnRestart").equalsIgnoreCase("1")){
				showAdOnRestart = true;
			}else{
				showAdOnRestart = false;
			}
			if(prop.getProperty("showRateDialog").equalsIgnoreCase("1")){
				showRateDialog = true;
			}else{
				showRateDialog = false;
			}
			timelimit = Integer.valueOf(prop.getProperty("timelimit"));
			
			minGamesPlayed = Integer.valueOf(prop.getProperty("minGamesPlayed"));
			criterialInstallDay = Integer.valueOf(prop.getProperty("criterialInstallDay"));
			criterialLaunchTimes = Integer.valueOf(prop.getProperty("criterialLaunchTimes"));
			// This is set only after every key has been read and parsed.
			isReady = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
	    // The rating prompt is built even when loading fails, using the default values of 7
	    // install days and 10 launches.
	    RateThisApp.Config rateConfig = new RateThisApp.Config(criterialInstallDay, criterialLaunchTimes);
	    rateConfig.setTitle(R.string.rate_title);
	    rateConfig.setMessage(R.string.rate_message);
	    rateConfig.setYesButtonText(R.string.rate_yes);
	    RateThisApp.init(rateConfig);
    
		RateThisApp.onCreate(ctx);
    
	}

}
