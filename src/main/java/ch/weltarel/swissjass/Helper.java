package ch.weltarel.swissjass;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class Helper {
	private static final String TAG					= "SwissJass";

	// Separator of the list entries: the multiplayer messages carry a card stock as
	// comma separated fields ("0,a06,...,d50,player,next") and read the color factors
	// room variable with split(","); the game log separates its fields with ";".
	private static final String SEPARATOR			= ",";

	private static final int CONNECT_TIMEOUT		= 10000;
	private static final int READ_TIMEOUT			= 15000;

	/**
	 * @param aList List of strings (e.g. a card stock)
	 * @return The entries joined by <b>SEPARATOR</b>, "" for an empty list
	 */
	public static String stringArrayToString(ArrayList<String> aList) {
		StringBuilder result = new StringBuilder();
		for (int i = 0; i < aList.size(); i++) {
			if (i > 0) result.append(SEPARATOR);
			result.append(aList.get(i));
		}
		return result.toString();
	}

	/**
	 * @param aString String written by <b>stringArrayToString</b>
	 * @return A new list of the entries, empty for "" or null
	 */
	public static ArrayList<String> stringToStringArray(String aString) {
		ArrayList<String> result = new ArrayList<String>();
		if (aString == null || aString.length() == 0) return result;
		for (String value : aString.split(SEPARATOR, -1)) {
			result.add(value);
		}
		return result;
	}

	/**
	 * @param aArray Array of ints (e.g. color factors)
	 * @return The numbers joined by <b>SEPARATOR</b>, "" for an empty array
	 */
	public static String intArrayToString(int[] aArray) {
		StringBuilder result = new StringBuilder();
		for (int i = 0; i < aArray.length; i++) {
			if (i > 0) result.append(SEPARATOR);
			result.append(aArray[i]);
		}
		return result.toString();
	}

	/**
	 * @param aString String written by <b>intArrayToString</b>
	 * @return The numbers, an empty array for "" or null
	 */
	public static int[] stringToIntArray(String aString) {
		if (aString == null || aString.trim().length() == 0) return new int[0];
		String[] values = aString.split(SEPARATOR, -1);
		int[] result = new int[values.length];
		for (int i = 0; i < values.length; i++) {
			result[i] = Integer.parseInt(values[i].trim());
		}
		return result;
	}

	/**
	 * Downloads <b>aUrl</b> into the private file <b>aFilename</b> of the app
	 * (read back with new File(ctx.getFilesDir(), aFilename)). When the download
	 * fails, no file of that name is left behind.
	 */
	public static void downloadFilefromUrl(Context aCtx, String aUrl, String aFilename) {
		HttpURLConnection connection = null;
		InputStream input = null;
		FileOutputStream output = null;
		boolean success = false;
		try {
			connection = (HttpURLConnection) new URL(aUrl).openConnection();
			connection.setConnectTimeout(CONNECT_TIMEOUT);
			connection.setReadTimeout(READ_TIMEOUT);
			connection.setInstanceFollowRedirects(true);
			int responseCode = connection.getResponseCode();
			if (responseCode == HttpURLConnection.HTTP_OK) {
				input = connection.getInputStream();
				output = aCtx.openFileOutput(aFilename, Context.MODE_PRIVATE);
				byte[] buffer = new byte[4096];
				int count;
				while ((count = input.read(buffer)) != -1) {
					output.write(buffer, 0, count);
				}
				output.flush();
				success = true;
			} else {
				Log.w(TAG, "Download of " + aUrl + " failed: HTTP " + responseCode);
			}
		} catch (IOException e) {
			Log.w(TAG, "Download of " + aUrl + " failed", e);
		} catch (RuntimeException e) {
			Log.w(TAG, "Download of " + aUrl + " failed", e);
		} finally {
			try {
				if (input != null) input.close();
			} catch (IOException e) {
			}
			try {
				if (output != null) output.close();
			} catch (IOException e) {
				success = false;
			}
			if (connection != null) connection.disconnect();
			if (!success) {
				File file = new File(aCtx.getFilesDir(), aFilename);
				if (file.exists()) file.delete();
			}
		}
	}

	/**
	 * @return The GCM registration id of this device, "" when not registered
	 */
	public static String getGCMRegId(Context aCtx) {
		return GCMRegistrar.getRegistrationId(aCtx);
	}

	/**
	 * @return true when an active network is connected
	 */
	public static boolean checkInternet(Context aCtx) {
		ConnectivityManager cm = (ConnectivityManager) aCtx.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) return false;
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		return networkInfo != null && networkInfo.isConnected();
	}
}
