/*
 * Loads a player's statistics from one web endpoint in six chained GET requests and keeps the
 * parsed numbers in fields that the getters expose. The constructor fixes the current and previous
 * month, stores the player id and game type, then calls readUserData. Each success handler parses
 * its response into one field group through parsingData and only then sends the next request. The
 * groups therefore fill in a fixed order: overall, current month and previous month with mpType 3,
 * then the same three with mpType 0. An HTTP failure ends the chain with onResponseListener.error;
 * after the sixth response the listener gets error if any parse failed, otherwise success.
 */
package ch.weltarel.swissjass;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;

import cz.msebera.android.httpclient.Header;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

public class StatisticData {
	/**
	 * Selects the field group that parsingData fills. The first three are used for mpType 3
	 * responses; the three ending in 1 are used for mpType 0 responses, whose groups keep only
	 * games, won and lost.
	 */
	private final int DATA_TYPE_OVERALL				= 0;
	private final int DATA_TYPE_CURRENT				= 1;
	private final int DATA_TYPE_LAST					= 2;
	private final int DATA_TYPE_OVERALL1			= 3;
	private final int DATA_TYPE_CURRENT1			= 4;
	private final int DATA_TYPE_LAST1				= 5;
	
	/**
	 * All six requests go to this endpoint and differ only in the year, month and mpType
	 * parameters.
	 */
	private final String URL = "http://www.jassstats.example/android/getuserinfo.php";

	/**
	 * Gets one callback per request chain: error on the first failed request, or, after the last
	 * response, error or success depending on parsingError.
	 */
	private Listener.OnResponseListener onResponseListener;
	
	private String pid;
	private int gameType;

	/**
	 * Calendar.MONTH counts from 0, so one is added to get months 1 to 12 for the request.
	 */
	private int currentYear;
	private int currentMonth;

	/**
	 * Previous calendar month, used by the third and the sixth request.
	 */
	private int lastMonthYear;
	private int lastMonthMonth;
	
	/**
	 * The rating and count fields start at 0 and keep that value when a response is empty or an
	 * empty array, or when an earlier request failed so theirs never ran.
	 */
	private double overallRating = 0;
	private double currentMonthRating;
	private double lastMonthRating;

	private int overallGames = 0;
	private int overallWon = 0;
	private int overallLost = 0;
	private int overallAborted = 0;
	private float overallTrust;

	private int lastMonthGames;
	private int lastMonthWon;
	private int lastMonthLost;
	private int lastMonthAborted;
	private float lastMonthTrust;

	private int currentMonthGames;
	private int currentMonthWon;
	private int currentMonthLost;
	private int currentMonthAborted;
	private float currentMonthTrust;

	private int overallGames1;
	private int overallWon1;
	private int overallLost1;

	private int currentMonthGames1;
	private int currentMonthWon1;
	private int currentMonthLost1;

	private int lastMonthGames1;
	private int lastMonthWon1;
	private int lastMonthLost1;

	/**
	 * Holds the exception from the latest failed parse. Later successful parses do not clear it,
	 * so a bad response anywhere in the chain turns the final callback into error.
	 */
	private Exception parsingError;

    
    /**
     * The listener may be called before this constructor returns, because SyncHttpClient runs each
     * request and its handler on the calling thread.
     */
    StatisticData(String pid, int mpType, int trustType, int gameType, Listener.OnResponseListener onResponseListener) {
		Calendar now = Calendar.getInstance();
        currentYear	= now.get(Calendar.YEAR);
        currentMonth = now.get(Calendar.MONTH) + 1;

        // Calendar.add carries into the year: with a current month of 1 this gives month 12 of the
        // year before.
        now.add(Calendar.MONTH, -1);
        lastMonthYear	= now.get(Calendar.YEAR);
        lastMonthMonth	= now.get(Calendar.MONTH) + 1;
        
        this.onResponseListener = onResponseListener;

		this.pid = pid;
		this.gameType = gameType;

        // Must come after all the assignments above, since the requests read pid, gameType and
        // both periods, and success hands this object to the listener.
        readUserData(this);
    }

    public int getOverallGames1()   { return overallGames1; }
    public int getOverallWon1()     { return overallWon1; }
    public int getOverallLost1()    { return overallLost1; }

    public int getCurrentMonthGames1()  { return currentMonthGames1; }
    public int getCurrentMonthWon1()    { return currentMonthWon1; }
    public int getCurrentMonthLost1()   { return currentMonthLost1; }

    public int getLastMonthGames1() { return lastMonthGames1; }
    public int getLastMonthWon1()   { return lastMonthWon1; }
    public int getLastMonthLost1()  { return lastMonthLost1; }

    public int getCurrentYear()     { return currentYear; }
    public int getCurrentMonth()    { return currentMonth; }

    public int getLastMonthYear()   { return lastMonthYear; }
    public int getLastMonthMonth()  { return lastMonthMonth; }

    public double getOverallRating()        { return overallRating; }
    public double getCurrentMonthRating()   { return currentMonthRating; }
    public double getLastMonthRating()      { return lastMonthRating; }

    public int getOverallGames()    { return overallGames; }
    public int getOverallWon()      { return overallWon; }
    public int getOverallLost()     { return overallLost; }
    public int getOverallAborted()  { return overallAborted; }
    public float getOverallTrust()  { return overallTrust; }

    public int getLastMonthGames()      { return lastMonthGames; }
    public int getLastMonthWon()        { return lastMonthWon; }
    public int getLastMonthLost()       { return lastMonthLost; }
    public int getLastMonthAborted()    { return lastMonthAborted; }
    public float getLastMonthTrust()    { return lastMonthTrust; }

    public int getCurrentMonthGames()       { return currentMonthGames; }
    public int getCurrentMonthWon()         { return currentMonthWon; }
    public int getCurrentMonthLost()        { return currentMonthLost; }
    public int getCurrentMonthAborted()     { return currentMonthAborted; }
    public float getCurrentMonthTrust()     { return currentMonthTrust; }

	/**
	 * Sends the first request with year 0 and month 0, whose response is parsed into the overall
	 * group; each nested success handler sends the next request. The statisticData argument is the
	 * object handed to onResponseListener.success at the end.
	 */
	public void readUserData(StatisticData statisticData) {
		RequestParams params = new RequestParams();
	    params.put("pid", pid);
	    params.put("year", 0);
	    params.put("month", 0);
	    params.put("gameType", gameType);
		params.put("mpType", 3);

		// Diese Gesamt Daten herauslesen ...
		AsyncHttpClient httpClient = new SyncHttpClient();
		httpClient.get(URL, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				// Decoded with the platform default charset.
				String str = new String(response);
				// Parsing happens before the next request is sent, and a parse error only sets
				// parsingError, so the chain goes on.
				parsingData(str, DATA_TYPE_OVERALL);
				
				// Dann die Daten des aktuellen Monats herauslesen ...
				RequestParams params = new RequestParams();
			    params.put("pid", pid);
			    // Same parameters as the first request except year and month, which now name the
			    // current month.
			    params.put("year", currentYear);
			    params.put("month", currentMonth);
			    params.put("gameType", gameType);
				params.put("mpType", 3);

				AsyncHttpClient httpClient = new SyncHttpClient();
				httpClient.get(URL, params, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] response) {
						String str = new String(response);
						parsingData(str, DATA_TYPE_CURRENT);
						
						// Und noch die Daten des Vormonat  herauslesen ...
						RequestParams params = new RequestParams();
					    params.put("pid", pid);
					    params.put("year", lastMonthYear);
					    params.put("month", lastMonthMonth);
					    params.put("gameType", gameType);
						params.put("mpType", 3);

						AsyncHttpClient httpClient = new SyncHttpClient();
						httpClient.get(URL, params, new AsyncHttpResponseHandler() {
							@Override
							public void onSuccess(int statusCode, Header[] headers, byte[] response) {
								String str = new String(response);
								parsingData(str, DATA_TYPE_LAST);
								
								// Diese Gesamt Daten herauslesen (mpType 0) ...
								RequestParams params = new RequestParams();
							    params.put("pid", pid);
							    params.put("year", 0);
							    params.put("month", 0);
							    params.put("gameType", gameType);
								// Second pass of three requests: the same periods as the first
								// three, but with mpType 0 and results stored in the fields ending
								// in 1.
								params.put("mpType", 0);

								AsyncHttpClient httpClient = new SyncHttpClient();
								httpClient.get(URL, params, new AsyncHttpResponseHandler() {
									@Override
									public void onSuccess(int statusCode, Header[] headers, byte[] response) {
										String str = new String(response);
										parsingData(str, DATA_TYPE_OVERALL1);
										
										// Dann die Daten des aktuellen Monats herauslesen ...
										RequestParams params = new RequestParams();
									    params.put("pid", pid);
									    params.put("year", currentYear);
									    params.put("month", currentMonth);
									    params.put("gameType", gameType);
										params.put("mpType", 0);

										AsyncHttpClient httpClient = new SyncHttpClient();
										httpClient.get(URL, params, new AsyncHttpResponseHandler() {
											@Override
											public void onSuccess(int statusCode, Header[] headers, byte[] response) {
												String str = new String(response);
												parsingData(str, DATA_TYPE_CURRENT1);
												
												// Und noch die Daten des Vormonat  herauslesen ...
												RequestParams params = new RequestParams();
											    params.put("pid", pid);
											    params.put("year", lastMonthYear);
											    params.put("month", lastMonthMonth);
											    params.put("gameType", gameType);
												params.put("mpType", 0);

												AsyncHttpClient httpClient = new SyncHttpClient();
												httpClient.get(URL, params, new AsyncHttpResponseHandler() {
													@Override
													public void onSuccess(int statusCode, Header[] headers, byte[] response) {
														String str = new String(response);
														// Last of the six responses; only here is a
														// successful chain reported.
														parsingData(str, DATA_TYPE_LAST1);
														
														// A parse error is reported with an empty code and
														// the exception text, unlike HTTP failures, which
														// pass the status code.
														if (parsingError != null) {
															onResponseListener.error("", String.valueOf(parsingError));
														} else {
															onResponseListener.success(statisticData);
														}
													}
												    @Override
												    public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable error) {
												    	onResponseListener.error(String.valueOf(statusCode), String.valueOf(error));
												    }
												});
											}
										    @Override
										    public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable error) {
										    	onResponseListener.error(String.valueOf(statusCode), String.valueOf(error));
										    }
										});
									}
								    @Override
								    public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable error) {
								    	onResponseListener.error(String.valueOf(statusCode), String.valueOf(error));
								    }
								});
							}
						    @Override
						    public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable error) {
						    	onResponseListener.error(String.valueOf(statusCode), String.valueOf(error));
						    }
						});
					}
				    @Override
				    public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable error) {
				    	// Each onFailure ends the chain at its level; groups parsed from earlier
				    	// responses stay filled.
				    	onResponseListener.error(String.valueOf(statusCode), String.valueOf(error));
				    }
				});
			}
		    @Override
		    public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable error) {
		    	// Failure of the first request: no further request is sent, every field keeps its
		    	// default, and the listener gets the status code and error text.
		    	onResponseListener.error(String.valueOf(statusCode), String.valueOf(error));
		    }
		});
	}
	
	/**
	 * Expects a JSON array of objects and copies their keys into the group chosen by dataType. For
	 * example, [{"games":10,"won":6,"lost":3,"aborted":1,"rating":1.5}] with DATA_TYPE_OVERALL
	 * sets overallGames 10, overallWon 6, overallLost 3, overallAborted 1 and overallRating 1.5.
	 */
	private void parsingData(String str, int dataType) {
		// A null or empty body is skipped without setting parsingError, so that group keeps its
		// earlier values.
		if (str != null && !str.equalsIgnoreCase("")) {
			try {
				JSONArray dataArray = new JSONArray(str);
				
				// Each array element overwrites the same fields, so with several elements the last
				// one wins; an empty array changes nothing.
				for (int i = 0; i < dataArray.length(); i++) {
					JSONObject json = dataArray.getJSONObject(i);
					
					// A dataType matching no case leaves all fields unchanged.
					switch (dataType) {
						case DATA_TYPE_OVERALL:
							overallGames	= json.getInt("games");
							overallWon		= json.getInt("won");
							overallLost		= json.getInt("lost");
							overallAborted	= json.getInt("aborted");
							overallRating	= json.getDouble("rating");
							break;

						case DATA_TYPE_CURRENT:
							currentMonthGames	= json.getInt("games");
							currentMonthWon		= json.getInt("won");
							currentMonthLost	= json.getInt("lost");
							currentMonthAborted	= json.getInt("aborted");
							currentMonthRating	= json.getDouble("rating");
							break;

						case DATA_TYPE_LAST:
							lastMonthGames		= json.getInt("games");
							lastMonthWon		= json.getInt("won");
							lastMonthLost		= json.getInt("lost");
							lastMonthAborted	= json.getInt("aborted");
							lastMonthRating		= json.getDouble("rating");
							break;
							
						// The groups ending in 1 read only games, won and lost; other keys in the
						// object are ignored.
						case DATA_TYPE_OVERALL1:
							overallGames1	= json.getInt("games");
							overallWon1		= json.getInt("won");
							overallLost1	= json.getInt("lost");
							break;

						case DATA_TYPE_CURRENT1:
							currentMonthGames1	= json.getInt("games");
							currentMonthWon1	= json.getInt("won");
							currentMonthLost1	= json.getInt("lost");
							break;

						case DATA_TYPE_LAST1:
							lastMonthGames1		= json.getInt("games");
							lastMonthWon1		= json.getInt("won");
							lastMonthLost1		= json.getInt("lost");
							break;
					}
				}
			} catch (Exception ex) {
				parsingError = ex;
			}
		}
	}
}
