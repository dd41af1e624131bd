/*
 * Receives Firebase Cloud Messaging traffic for the app. A new registration token is posted to the
 * card server together with version data and whether the user accepts invitations. An incoming
 * data message is routed by its url field. With no url the message is dropped. An empty url is an
 * invitation that opens SettingsActivity for the given game type and is shown only when
 * showInviteNotification is enabled. Any other url becomes a notification that opens that address.
 * Both kinds go through sendNotification, which posts to the Invitation channel.
 */
package ch.weltarel.swissjass;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;

import cz.msebera.android.httpclient.Header;

public class SJFirebaseMessagingService extends FirebaseMessagingService {
	private static final int NOTIFICATION_ID = 1;
	private static final String NOTIFICATION_CHANNEL_ID = "my_notification_channel";

    @Override
    public void onNewToken(String token) {
		Context context = getApplicationContext();
		sendRegistrationToServer(context, token);
    }

	@Override
	public void onMessageReceived(RemoteMessage remoteMessage) {
		String message;
		String message_en;
		String message_fr;
		String url;
		String package_name;
		String game_type;
		Context context = getApplicationContext();
		message = remoteMessage.getData().get("message");
		message_en = remoteMessage.getData().get("message_en");
		message_fr = remoteMessage.getData().get("message_fr");
		url = remoteMessage.getData().get("url");
		package_name = remoteMessage.getData().get("package_name");
		game_type = remoteMessage.getData().get("game_type");
		// Messages without a url key are ignored, so invitations must still carry url as an empty
		// string.
		if (url == null) {
			return;
		}
		if (url.equalsIgnoreCase("")) {
			generateInviteNotification(context, message, game_type);
		} else {
			generateNotification(context, message, message_en, message_fr, url, package_name);
		}
	}

	private void generateInviteNotification(Context context, String message, String game_type) {
		// Invitations stay off unless the user enabled them; this is the same preference reported
		// as sendInvitation at registration.
		boolean isRun = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("showInviteNotification", false);
		if (isRun) {
			sendNotification(message, "", game_type);
		}
	}

	private void generateNotification(Context context, String message, String message_en, String message_fr, String url, String package_name) {
		// General notifications are shown regardless of the invitation setting.
		sendNotification(message, url, null);
	}

	private void sendNotification(String message, String url, String game_type) {
		Intent intent;
		if (url.equalsIgnoreCase("")) {
			intent = new Intent(this, SettingsActivity.class);
			// game_type must be a decimal integer string, otherwise Integer.valueOf throws
			// NumberFormatException.
			if (game_type != null) intent.putExtra("GameType", Integer.valueOf(game_type));
			intent.putExtra("GCMNotification", true);
		} else {
			intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(url));
		}
		// CLEAR_TOP brings an existing instance of the target activity forward by clearing the
		// activities above it in the task.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Request code 0 with FLAG_ONE_SHOT gives a PendingIntent that can be fired only once.
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);
		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "Invitation")
				.setSmallIcon(R.drawable.icon_gcm).setContentTitle("SwissJass").setContentText(message).setAutoCancel(true)
				.setWhen(System.currentTimeMillis()).setContentIntent(pendingIntent).setDefaults(Notification.DEFAULT_VIBRATE);

		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Since android Oreo notification channel is needed.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Creating a channel whose id already exists does not add a second channel, so this
			// can run for every notification.
			NotificationChannel channel = new NotificationChannel("Invitation", getString(R.string.invitation),
					NotificationManager.IMPORTANCE_DEFAULT);
			notificationManager.createNotificationChannel(channel);
		}

		// Every notification uses id 0, so a new one replaces any that is still shown.
		notificationManager.notify(0, notificationBuilder.build());
	}

	/**
	 * The version fields stay empty when the package lookup fails, and the request is sent anyway.
	 */
	private static void sendRegistrationToServer(Context context, String regId) {
		RequestParams params = new RequestParams();
		String version = "";
		String versionCode = "";
		try {
			PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			version = pInfo.versionName;
			versionCode = String.valueOf(pInfo.versionCode);
		} catch (PackageManager.NameNotFoundException e) {
		}
		params.put("regid", regId);
		params.put("email", "");
		params.put("verName", version);
		params.put("verCode", versionCode);
		params.put("package", context.getPackageName());
		params.put("osRelease", Build.VERSION.RELEASE);
		params.put("type", "FCM");
		params.put("action", "insert");
		// Sent as 1 or 0 to match the preference that gates invitation notifications.
		if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("showInviteNotification", false)) {
			params.put("sendInvitation", "1");
		} else {
			params.put("sendInvitation", "0");
		}
		try {
			// post runs synchronously on the calling thread; any exception is swallowed, so a
			// failed registration is not retried here.
			post("http://www.cardserver.example/android/gcmServer.php", params);
		} catch (Exception e) {
		}
	}

	/**
	 * SyncHttpClient completes the request before post returns, and every callback is empty, so
	 * the server response is discarded.
	 */
	public static void post(String url, RequestParams params) throws Exception {
		SyncHttpClient client = new SyncHttpClient();
		client.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onStart() {
			}

			@Override
			public void onRetry(int retryNo) {
				// called when request is retried
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// called when the request fails
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			}
		});
	}
}
