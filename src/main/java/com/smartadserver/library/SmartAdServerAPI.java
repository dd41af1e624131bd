/*
 * Fetches ad descriptions from an ad server, downloads creative images and sends click-count
 * pings, each on its own background thread that reports back through callbacks on a
 * SmartAdServerAd. getInstance(Activity) must run first: it captures the URL-encoded WebView user
 * agent, the ANDROID_ID, the connectivity manager and the display metrics, and these later become
 * parts of each request. DownloadAdThread posts a JSON form field, parses the JSON reply onto the
 * ad object, then calls onAdDownloadComplete or onAdDownloadFailed. Click-count URLs sit in a
 * shared list until a 200 reply removes them. After each attempt the list is written to a private
 * file, which a new instance reloads and resends.
 */
package com.smartadserver.library;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.webkit.WebView;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class SmartAdServerAPI {

	/**
	 * Sent to the server as the "version" field of the JSON request body.
	 */
	private static final String VERSION = "1.5.2";

	/**
	 * Gates most of the log calls, but not those that print the request and response JSON.
	 */
	private static final boolean DEBUG = true;
	/**
	 * DownloadAdThread.run appends the site, page, format, master, timestamp, target, device id
	 * and user agent to this base as path segments.
	 */
	private static final String API_BASE_URL = "https://mobile.smartadserver.com/call2/pubmj";

	/**
	 * mLocation and mSiteId are static so callers can set them before any instance exists; the
	 * instance reads them only when a request is built.
	 */
	private static SmartAdServerAPI mInstance = null;
	private static Location mLocation = null;
	private static String mSiteId = null;
	
	private String mUserAgent;
	private String mDeviceId;

	private DisplayMetrics mDisplayMetrics;
	private Context mContext;

	private ConnectivityManager mConnectivityManager;
	private ArrayList<String> mPendingCountClickRequests;

	private SmartAdServerAPI(Activity anActivity) {
		mContext = anActivity.getApplicationContext();
		WebView webView = new WebView(anActivity);
		// A throwaway WebView is built only to read the default user agent. The string is
		// URL-encoded and each '+' becomes %20 because it is placed in a URL path segment, where
		// '+' would not mean a space.
		mUserAgent = URLEncoder.encode(webView.getSettings().getUserAgentString()).replace("+", "%20");
		webView.destroy();

        // ANDROID_ID can be null, and a fixed placeholder keeps the device-id path segment from
        // reading "null".
        mDeviceId = Settings.Secure.getString(anActivity.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (mDeviceId == null) {
        	mDeviceId = "NO_ANDROID_ID";
        }
		mConnectivityManager = (ConnectivityManager) anActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
		
		mDisplayMetrics = new DisplayMetrics();
		anActivity.getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
		
		// Holds click-count URLs that have not yet received a 200 reply, stored in the file one
		// URL per line.
		mPendingCountClickRequests = new ArrayList<String>();
		// read pending count click requests stored to local storage
		FileInputStream fis = null;
		InputStreamReader isr = null;
		try {
			// If the file does not exist, the exception is swallowed and the list stays empty.
			fis = anActivity.openFileInput("pendingrequests.txt");
			isr = new InputStreamReader(fis);
			BufferedReader bufferedReader = new BufferedReader(isr);

		    String line = null;
		    while ((line = bufferedReader.readLine()) != null) {
		    	if (DEBUG) {
		    		Log.i("SmartAdServer", "Adding a pending request");
		    	}
				mPendingCountClickRequests.add(line);
			}
		} catch (Exception e) {
			
		}
		finally{
			// When openFileInput failed, fis is null, and the exception thrown here is swallowed.
			try {
				fis.close();
				isr.close();
			} catch (Exception e) {
				
			}
		}
		
		// URLs left over from an earlier run are resent at once; each resend removes its URL on
		// success and rewrites the file.
		if (!mPendingCountClickRequests.isEmpty()) {
			sendPendingCountClickRequests();
			
		}
	}

	/**
	 * Lazy singleton: the Activity is used only on the first call, and later calls return the
	 * existing instance whatever Activity is passed.
	 */
	public static SmartAdServerAPI getInstance(Activity anActivity) {
		if (mInstance == null) {
			mInstance = new SmartAdServerAPI(anActivity);
		}
		return mInstance;
	}
	
	/**
	 * Returns null until getInstance(Activity) has run.
	 */
	public static SmartAdServerAPI getInstance() {
		return mInstance;
	}
	
	/**
	 * A non-null global site id takes precedence over the site id passed to downloadAd.
	 */
	public static void setSiteId(String aSiteId) {
		mSiteId = aSiteId;
	}
	
	/**
	 * A null location leaves latitude and longitude out of the request.
	 */
	public static void setLocation(Location aLocation) {
		mLocation = aLocation;
	}

	/**
	 * A timeout of -1 means no timeout parameters are set, since DownloadAdThread applies them
	 * only when the value is positive.
	 */
	public void downloadAd(SmartAdServerAd aSmartAdServerAd, String aSiteId, String aPageId, String aFormatId, String aMaster, String aTarget, SmartAdServerAd aDefaultAd) {
		new DownloadAdThread(aSmartAdServerAd, mSiteId != null ? mSiteId : aSiteId, aPageId, aFormatId, aMaster, aTarget, aDefaultAd, -1).start();
	}
	
	/**
	 * The timeout in milliseconds is split in half between connect and read, so 4000 gives 2000
	 * for each.
	 */
	public void downloadAd(SmartAdServerAd aSmartAdServerAd, String aSiteId, String aPageId, String aFormatId, String aMaster, String aTarget, SmartAdServerAd aDefaultAd, int aTimeout) {
		new DownloadAdThread(aSmartAdServerAd, mSiteId != null ? mSiteId : aSiteId, aPageId, aFormatId, aMaster, aTarget, aDefaultAd, aTimeout).start();
	}
	
	/**
	 * A null or empty URL fails at once on the caller's thread; otherwise the callback arrives
	 * later from the download thread.
	 */
	public void downloadAdImage(SmartAdServerAd aSmartAdServerAd, String anUrlString, boolean isPortraitOrientation) {
		if (anUrlString != null && anUrlString.length() > 0) {
			new DownloadAdImageThread(aSmartAdServerAd, anUrlString, isPortraitOrientation).start();
		}
		else {
			aSmartAdServerAd.onAdImageDownloadFailed(isPortraitOrientation);
		}
	}
	
	/**
	 * Starts one thread per pending URL, so all pending pings run in parallel.
	 */
	private void sendPendingCountClickRequests() {
		int count = mPendingCountClickRequests.size();
		for (int i = 0 ; i < count ; i++) {
			new SendCountClickRequestThread(mPendingCountClickRequests.get(i)).start();
		}
	}
	
	/**
	 * Rewrites the whole file from the current list, because MODE_PRIVATE replaces earlier
	 * content. An empty list deletes the file instead, so the next startup resends nothing.
	 */
	private void storePendingCountClickRequests() {
		if (!mPendingCountClickRequests.isEmpty()) {
			FileOutputStream fos = null;
			OutputStreamWriter osr = null;
			try {
				fos =  mContext.openFileOutput("pendingrequests.txt", Context.MODE_PRIVATE);
				osr = new OutputStreamWriter(fos);
				int count = mPendingCountClickRequests.size();
				for (int i = 0 ; i < count ; i++) {
					osr.write(mPendingCountClickRequests.get(i) + "\n");
				}
				osr.flush();
			} catch (Exception e) {
				
			}
			finally{
				try {
					fos.close();
					osr.close();
				} catch (Exception e) {
					
				}
			}
		}
		else {
			mContext.deleteFile("pendingrequests.txt");
		}
	}

	/**
	 * The URL joins the pending list before the request starts, so a failed or interrupted send is
	 * persisted and retried on the next startup. Null or empty URLs are ignored.
	 */
	public void sendCountClickRequest(String aUrl) {
		if (aUrl != null && aUrl.length() > 0) {
			mPendingCountClickRequests.add(aUrl);
			new SendCountClickRequestThread(aUrl).start();
		}
	}

	/**
	 * Callback set matching the methods the worker threads call on SmartAdServerAd.
	 */
	public interface SmartAdServerAPIDelegate {
		public void onAdDownloadComplete();
		public void onAdDownloadFailed(SmartAdServerAd aDefaultAd);
		public void onAdImageDownloadComplete(Bitmap aBitmap, boolean aIsPortraitImage);
		public void onAdImageDownloadFailed(boolean aIsPortraitImage);
	}
	
	private class DownloadAdThread extends Thread {
		private String mSiteId;
		private String mPageId;
		private String mFormatId;
		private String mMaster;
		private String mTarget;
		private SmartAdServerAd mAd;
		private SmartAdServerAd mDefaultAd;
		private int mTimeout;

		public DownloadAdThread(SmartAdServerAd anAd, String aSiteId, String aPageId, String aFormatId, String aMaster, String aTarget, SmartAdServerAd aDefaultAd, int aTimeout) {
			// A null site id falls back to the static value as read when this thread is
			// constructed.
			if (aSiteId == null) {
				mSiteId = SmartAdServerAPI.mSiteId;
			}
			else {
				mSiteId = aSiteId;
			}
			mPageId = aPageId;
			mFormatId = aFormatId;
			mMaster = aMaster;
			mTarget = aTarget;
			mAd = anAd;
			mDefaultAd = aDefaultAd;
			mTimeout = aTimeout;
		}
		
		/**
		 * Chooses one density block from the "android" JSON. hdpi is used when the screen is at
		 * least DENSITY_HIGH and the block has both portrait and landscape creative URLs.
		 * Otherwise mdpi is used when the screen is at least DENSITY_DEFAULT and that block is
		 * complete, and otherwise ldpi whatever it holds. For example, a 240 dpi screen whose hdpi
		 * block lacks "creativelandscapeurl" is reset to 160 and tries mdpi, while a 120 dpi
		 * screen goes straight to ldpi.
		 */
		void setImagesClickAndCountUrlsForAndroidJSON(JSONObject jsonResponse) {
			// densityDpi is read by reflection; medium density is assumed if it is unavailable
			int screenDensity = DisplayMetrics.DENSITY_DEFAULT;
			try {
				// densityDpi is read through reflection, and any failure leaves the medium default
				// in place.
				Field density = DisplayMetrics.class.getField("densityDpi");
				screenDensity = (Integer) density.get(mDisplayMetrics);
			} catch (Exception e) {
				// notFound
			}
			
			boolean densitySet = false;
			
			JSONObject jsonDensity = null;
			
			if (DisplayMetrics.DENSITY_HIGH <= screenDensity) {
				
				jsonDensity = jsonResponse.optJSONObject("hdpi");
				if (jsonDensity != null) {
					String creativeUrl = jsonDensity.optString("creativeurl", null);
					String landscapeCreativeUrl = jsonDensity.optString("creativelandscapeurl", null);
					if (creativeUrl != null && creativeUrl.length() > 0 && landscapeCreativeUrl != null && landscapeCreativeUrl.length() > 0) {
						// this density case is OK
						densitySet = true;
					}
				}
				
				// reset to default if set didn't work properly
				if (!densitySet) {
					// Lowering the density here makes the mdpi test below pass, so a high-density
					// screen tries mdpi next.
					screenDensity = DisplayMetrics.DENSITY_DEFAULT;
				}
			}

			if (!densitySet && DisplayMetrics.DENSITY_DEFAULT <= screenDensity) {
				
				jsonDensity = jsonResponse.optJSONObject("mdpi");
				if (jsonDensity != null) {
					String creativeUrl = jsonDensity.optString("creativeurl", null);
					String landscapeCreativeUrl = jsonDensity.optString("creativelandscapeurl", null);
					if (creativeUrl != null && creativeUrl.length() > 0 && landscapeCreativeUrl != null && landscapeCreativeUrl.length() > 0) {
						// this density case is OK
						densitySet = true;
					}
				}
			}
			
			// When neither the hdpi nor the mdpi block qualified, jsonDensity is replaced by ldpi
			// even if an incomplete mdpi block was found.
			if (!densitySet) {
				// fall back to DENSITY_LOW
				jsonDensity = jsonResponse.optJSONObject("ldpi");
			}
			// An empty object makes every setter below receive null.
			if (jsonDensity == null) {
				// no ldpi block either: the ad has no creative nor click urls
				jsonDensity = new JSONObject();
			}
			

			mAd.setCreativePortraitUrl(jsonDensity.optString("creativeurl", null));
			mAd.setCreativeLandscapeUrl(jsonDensity.optString("creativelandscapeurl", null));
			
			mAd.setPortraitClickUrl(jsonDensity.optString("clickurl", null));
			mAd.setPortraitCountClickUrl(jsonDensity.optString("countclickurl", null));
			
			// Landscape click URLs use the same keys with a "_l" suffix.
			mAd.setLandscapeClickUrl(jsonDensity.optString("clickurl_l", null));
			mAd.setLandscapeCountClickUrl(jsonDensity.optString("countclickurl_l", null));
		}
		
		@Override
		public void run() {
			try {
				// The timestamp segment makes each request URL different. A null target becomes an
				// empty segment, while other null ids are written as the text "null".
				String urlString = API_BASE_URL + "/" + mSiteId + "/" + mPageId + "/" + mFormatId + "/" + mMaster + "/" + System.currentTimeMillis() + "/" + (mTarget == null ? "" : mTarget) + "/" + mDeviceId + "/" + mUserAgent + "/";
				if (DEBUG) {
					Log.i("DownloadAdThread", urlString);
				}
				BasicHttpParams params = new BasicHttpParams();
				if (mTimeout > 0) {
					HttpConnectionParams.setConnectionTimeout(params, mTimeout / 2);
					HttpConnectionParams.setSoTimeout(params, mTimeout / 2);
				}
				final HttpClient client = new DefaultHttpClient(params);
				HttpPost post = new HttpPost(urlString);
				
				JSONObject jsonRequest = new JSONObject();
				if (mLocation != null) {
					jsonRequest.put("latitude", Double.toString(mLocation.getLatitude()));
					jsonRequest.put("longitude", Double.toString(mLocation.getLongitude()));
				}

				// With no active network, or a type other than wifi or mobile, the "connexion" key
				// is left out.
				NetworkInfo networkInfo = mConnectivityManager.getActiveNetworkInfo();
				if (networkInfo != null) {
					int type = networkInfo.getType();
					if (type == ConnectivityManager.TYPE_WIFI) {
						jsonRequest.put("connexion", "wifi");
					}
					else if (type == ConnectivityManager.TYPE_MOBILE) {
						jsonRequest.put("connexion", "cell");
					}
				}

				jsonRequest.put("language", Locale.getDefault().getLanguage());
				jsonRequest.put("version", VERSION);
				
				List <NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				// The JSON travels as a single URL-encoded form field named jsonMessage.
				nameValuePairs.add(new BasicNameValuePair("jsonMessage", jsonRequest.toString()));
				Log.i("DownloadAdThread", jsonRequest.toString());
				post.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				HttpResponse response = client.execute(post);
				if (response != null) {
					int responseStatus = response.getStatusLine().getStatusCode();

					if (responseStatus == HttpStatus.SC_OK) {
						
						String responseString = EntityUtils.toString(response.getEntity());
						JSONObject jsonResponse = new JSONObject(responseString);
						Log.i("DownloadAdThread", jsonResponse.toString());

						// A reply carrying "noAdAvailable" counts as a failure and hands the
						// default ad to the callback.
						if (jsonResponse.has("noAdAvailable")) {
							JSONObject noAdAvailable = jsonResponse.optJSONObject("noAdAvailable");
							String message = noAdAvailable.optString("message");
							if (message != null) {
								Log.i("DownloadAdThread", message);
							}
							mAd.onAdDownloadFailed(mDefaultAd);
						}
						else {
							JSONObject ad = jsonResponse.optJSONObject("ad");
							if (ad != null) {
								try {
									// Numeric fields arrive as strings, and a parse failure leaves
									// the ad's earlier value unchanged.
									mAd.setCreativeType(Integer.parseInt(ad.optString("creativetype", "0")));
								} catch (NumberFormatException e) {
									// nop
								}
								
								// Without an "android" block, only the portrait click and count
								// URLs are read from the top level of the ad.
								JSONObject jsonAndroid = ad.optJSONObject("android");
								if (jsonAndroid != null) {
									setImagesClickAndCountUrlsForAndroidJSON(jsonAndroid);
								}
								else {
									mAd.setPortraitClickUrl(ad.optString("clickurl", null));
									mAd.setPortraitCountClickUrl(ad.optString("countclickurl", null));
								}
								
								// Creative height and script are read only for audio, video and
								// HTML5 creatives.
								if (mAd.getCreativeType() == SmartAdServerAd.SmartAdServerAdType.AUDIO.getValue() || mAd.getCreativeType() == SmartAdServerAd.SmartAdServerAdType.VIDEO.getValue() || mAd.getCreativeType() == SmartAdServerAd.SmartAdServerAdType.HTML5.getValue()) {

									try {
										int creativeHeight = Integer.parseInt(ad.optString("creativeheight", "0"));
										mAd.setCreativeHeight(creativeHeight);
									} catch (NumberFormatException e) {
										// nop
									}
									
									mAd.setCreativeScript(ad.optString("creativescript"));
								}
								
								try {
									mAd.setDuration(Float.parseFloat(ad.optString("duration", "0.0")));
								} catch (NumberFormatException e) {
									// nop
								}
								
								mAd.setText(ad.optString("text"));
								
								String textColorHex = ad.optString("textcolor", null);
								if (textColorHex != null && textColorHex.length() > 0) {
									// A '#' is added so Color.parseColor accepts values like
									// "FF0000"; an unparsable colour leaves the text colour unset.
									if (!textColorHex.startsWith("#")) {
										textColorHex = "#" + textColorHex;
									}
									try {
										mAd.setTextColor(Color.parseColor(textColorHex));
									} catch (IllegalArgumentException e) {
										// nop
									}
								}
								
								String bgColorHex = ad.optString("bgcolor", null);
								if (bgColorHex != null && bgColorHex.length() > 0) {
									if (!bgColorHex.startsWith("#")) {
										bgColorHex = "#" + bgColorHex;
									}
									try {
										mAd.setBackgroundColor(Color.parseColor(bgColorHex));
									} catch (IllegalArgumentException e) {
										// nop
									}
								}
								
								// Each flag is true only for the exact string "Yes"; a missing key
								// or any other value gives false.
								mAd.setExpandable(ad.optString("expand", "No").equals("Yes"));
								mAd.setExpandableFromTop(ad.optString("fromtop", "No").equals("Yes"));
								mAd.setExpanded(ad.optString("expanded", "No").equals("Yes"));
								mAd.setSkip(ad.optString("skip", "No").equals("Yes"));
								// Skip rectangles are read only when skip is enabled, and each
								// orientation is optional.
								if (mAd.hasSkip()) {
									JSONObject skipRect = ad.optJSONObject("skiprect");
									if (skipRect != null) {
										int x = 0;
										int y = 0;
										int width = 0;
										int height = 0;
										try {
											x = Integer.parseInt(skipRect.optString("x", "0"));
										} catch (NumberFormatException e) {
											// nop
										}
										
										try {
											y = Integer.parseInt(skipRect.optString("y", "0"));
										} catch (NumberFormatException e) {
											// nop
										}
										
										try {
											// Rect takes left, top, right and bottom, so width and
											// height become right and bottom by adding x and y.
											// For example, x=10, y=20, width=50 and height=30 give
											// Rect(10, 20, 60, 50). A failed parse leaves right or
											// bottom at 0.
											width = x + Integer.parseInt(skipRect.optString("width", "0"));
										} catch (NumberFormatException e) {
											// nop
										}
										
										try {
											height = y + Integer.parseInt(skipRect.optString("height", "0"));
										} catch (NumberFormatException e) {
											// nop
										}
										
										mAd.setSkipPortraitRect(new Rect(x, y, width, height));
									}
									
									// The landscape rectangle is built the same way from
									// "skiprectlandscape".
									skipRect = ad.optJSONObject("skiprectlandscape");
									if (skipRect != null) {
										int x = 0;
										int y = 0;
										int width = 0;
										int height = 0;
										try {
											x = Integer.parseInt(skipRect.optString("x", "0"));
										} catch (NumberFormatException e) {
											// nop
										}
										
										try {
											y = Integer.parseInt(skipRect.optString("y", "0"));
										} catch (NumberFormatException e) {
											// nop
										}
										
										try {
											width = x + Integer.parseInt(skipRect.optString("width", "0"));
										} catch (NumberFormatException e) {
											// nop
										}
										
										try {
											height = y + Integer.parseInt(skipRect.optString("height", "0"));
										} catch (NumberFormatException e) {
											// nop
										}
										
										mAd.setSkipLandscapeRect(new Rect(x, y, width, height));
									}
									
									
								}

								try {
									// A missing or unparsable transition type leaves the ad's
									// transition unchanged.
									mAd.setTransitionType(Integer.parseInt(ad.optString("transitiontype", SmartAdServerAdView.SmartAdServerAdViewTransition.NONE.toString())));
								} catch (NumberFormatException e) {
									// nop
								}
								
								
								// Runs only after every field above has been set, so the callback
								// sees a fully populated ad.
								mAd.onAdDownloadComplete();
							}
							else {
								mAd.onAdDownloadFailed(mDefaultAd);
							}
						}
					}
					else {
						Log.i("DownloadAdThread", Integer.toString(responseStatus));
						mAd.onAdDownloadFailed(mDefaultAd);
					}                	
				}
			} catch (JSONException e) {
				e.printStackTrace();
				mAd.onAdDownloadFailed(mDefaultAd);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				mAd.onAdDownloadFailed(mDefaultAd);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				mAd.onAdDownloadFailed(mDefaultAd);
			} catch (IOException e) {
				e.printStackTrace();
				mAd.onAdDownloadFailed(mDefaultAd);
			}
		}
	}
	
	private class DownloadAdImageThread extends Thread {
		private String mUrl;
		private boolean mPortrait;
		private SmartAdServerAd mAd;
		
		public DownloadAdImageThread(SmartAdServerAd anAd, String anUrl, boolean isPortrait) {
			mAd = anAd;
			mUrl = anUrl;
			mPortrait = isPortrait;
		}
		
		@Override
		public void run() {
			try {
				if (DEBUG) {
					Log.i("DownloadAdImageThread", mUrl);
				}

				URL url = new URL(mUrl);
				URLConnection connection = url.openConnection();
				connection.connect();
				
				InputStream inputStream = connection.getInputStream();
				Bitmap bitmap = null;
				// decodeStream returns null for undecodable data, and an OutOfMemoryError also
				// leaves bitmap null; both lead to onAdImageDownloadFailed.
				try {
					bitmap = BitmapFactory.decodeStream(inputStream);
				} catch (OutOfMemoryError e) {
					// nop
				}

				inputStream.close();
				
				if (bitmap != null) {
					mAd.onAdImageDownloadComplete(bitmap, mPortrait);
				}
				else {
					mAd.onAdImageDownloadFailed(mPortrait);
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
				mAd.onAdImageDownloadFailed(mPortrait);
			} catch (IOException e) {
				e.printStackTrace();
				mAd.onAdImageDownloadFailed(mPortrait);
			}
		}
	}
	
	private class SendCountClickRequestThread extends Thread {
		
		private String mUrl;

		public SendCountClickRequestThread(String anUrl) {
			mUrl = anUrl;
		}

		@Override
		public void run() {
			try {
				if (DEBUG) {
					Log.i("SendCountClickRequestThread", mUrl);
				}
				
				URL url = new URL(mUrl);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.connect();
				
				// Only a 200 reply removes the URL; any other status keeps it for the next
				// startup. remove(Object) drops just the first equal entry, so a URL queued twice
				// needs two successes.
				if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
					mPendingCountClickRequests.remove(mUrl);
				}
				// Persists the list after every completed request, so the file reflects which
				// pings remain.
				storePendingCountClickRequests();
				if (DEBUG) {
					Log.i("SendCountClickRequestThread", Integer.toString(conn.getResponseCode()));
				}
			} catch (IOException e) {
				// After a network failure, the URL stays in the list and is written back to the
				// file for a later retry.
				storePendingCountClickRequests();
				e.printStackTrace();
			}
		}
	}
}
