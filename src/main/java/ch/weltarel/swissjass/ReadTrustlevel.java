/*
 * Computes a player's trust level for one game type from server counts of games played and
 * aborted, and stores it in the given SharedPreferences under "trustLevel" plus the game type. The
 * constructor runs the whole exchange. An empty pid stores 0 at once; otherwise readData fetches
 * the all-time counts and, only after that request succeeds, the current month's counts.
 * parsingData fills the shared count fields, which the second callback turns into percentages.
 * SyncHttpClient performs each request on the calling thread, so construction blocks until both
 * requests finish.
 */
package ch.weltarel.swissjass;

import android.content.SharedPreferences;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;

import cz.msebera.android.httpclient.Header;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReadTrustlevel {
	private SharedPreferences properties;
	private String pid;
	private int gameType;
	private int currentYear;
	private int currentMonth;
	private int overallGames;
	private int overallAborted;
	private int currentMonthGames;
	private int currentMonthAborted;
	
	private final int DATA_TYPE_OVERALL = 0;
	private final int DATA_TYPE_CURRENT = 1;
    private final String URL = "http://www.cardserver.example/android/getuserinfo.php";

    ReadTrustlevel(SharedPreferences aProperties, String aPID, int aGameType) {
		properties = aProperties;
		pid = aPID;
		gameType = aGameType;
		Calendar calendar = Calendar.getInstance();
		currentYear = calendar.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, so 1 is added to get a month from 1 to 12.
		currentMonth = calendar.get(Calendar.MONTH) + 1;
		if ("".equals(pid)) {
			SharedPreferences.Editor editor = properties.edit();
			editor.putInt("trustLevel" + gameType, 0);
			editor.commit();
		} else {
			readData();
		}
	}

	public void readData() {
		RequestParams params = new RequestParams();
		params.put("pid", pid);
		// This first request is parsed as DATA_TYPE_OVERALL; the nested second one sends the real
		// year and month.
		params.put("year", 0);
		params.put("month", 0);
		params.put("gameType", gameType);
		params.put("mpType", 3);

		SyncHttpClient client = new SyncHttpClient();
		client.get(URL, params, new AsyncHttpResponseHandler() {

			// A failure here ends the exchange and leaves the stored trust level unchanged.
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String result = new String(responseBody);
				parsingData(result, DATA_TYPE_OVERALL);
				RequestParams params = new RequestParams();
				params.put("pid", pid);
				params.put("year", currentYear);
				params.put("month", currentMonth);
				params.put("gameType", gameType);
				params.put("mpType", 3);
				SyncHttpClient client = new SyncHttpClient();
				client.get(URL, params, new AsyncHttpResponseHandler() {

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						int trustLevel = 0;
						int overall = 0;
						int monthly = 0;
						String result = new String(responseBody);
						parsingData(result, DATA_TYPE_CURRENT);
						if (overallGames > 0) {
							// Share of games not aborted, truncated: 3 aborted of 20 gives
							// 3/20*100 = 15, so overall = 85. With no games at all the player
							// counts as fully trusted at 100.
							overall = 100 - ((int)((float)overallAborted/(float)overallGames * 100));
						}  else {
							overall = 100;
						}
						
						// With no games this month, monthly stays 0, so the overall figure wins
						// the comparison below.
						if (currentMonthGames > 0) {
							monthly = 100 - ((int)((float)currentMonthAborted/(float)currentMonthGames * 100));
						}
						
						// The higher of the two percentages is stored, so a good month can lift a
						// poor overall record but cannot lower it.
						if (monthly > overall) {
							trustLevel = monthly;
						} else {
							trustLevel = overall;
						}
						SharedPreferences.Editor editor = properties.edit();
						editor.putInt("trustLevel" + gameType, trustLevel);
						editor.commit();
					}
				});
			}
		});
	}

	private void parsingData(String result, int dataType) {
		if (result != null && ! result.equalsIgnoreCase("")) {
			if (dataType == DATA_TYPE_OVERALL) {
				try {
					JSONArray json = new JSONArray(result);

					// Every array element overwrites the same fields, so only the last element's
					// counts remain. A parse error leaves the earlier values in place.
					for (int i = 0; i < json.length(); i++) {
						JSONObject obj = json.getJSONObject(i);
						overallGames = obj.getInt("games");
						overallAborted = obj.getInt("aborted");
					}
				} catch (Exception e) {
				}
			} else if (dataType == DATA_TYPE_CURRENT) {
				try {
					JSONArray json = new JSONArray(result);

					for (int i = 0; i < json.length(); i++) {
						JSONObject obj = json.getJSONObject(i);
						currentMonthGames = obj.getInt("games");
						currentMonthAborted = obj.getInt("aborted");
					}
				} catch (Exception e) {
				}
			}
		}
	}
}
