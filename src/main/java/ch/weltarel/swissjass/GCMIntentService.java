/*
 * Receives push callbacks from Google Cloud Messaging and turns them into user feedback.
 * Registration and unregistration are reported on screen and forwarded to the app's server through
 * ServerUtilities, and errors are logged and shown. Incoming messages become one of two
 * notifications, chosen by the url extra: an invitation that opens SettingsActivity, or a link
 * that opens the url in a viewer. Both notifications use id 0 and request code 0, so a later one
 * replaces an earlier one still shown.
 */
package ch.weltarel.swissjass;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;

/**
 * IntentService responsible for handling GCM messages.
 */
public class GCMIntentService extends GCMBaseIntentService {

	@SuppressWarnings("hiding")
	private static final String TAG = "GCMIntentService";

	public GCMIntentService() {
		// The base class takes the sender id used for registration here.
		super("YOUR_GCM_SENDER_ID");
	}

	@Override
	protected void onRegistered(Context context, String registrationId) {
		Log.i(TAG, "Device registered: regId = " + registrationId);
		CommonUtilities.displayMessage(context, getString(R.string.gcm_registered));
		// The device is only known to the app's server after this call succeeds.
		ServerUtilities.register(context, registrationId);
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
		Log.i(TAG, "Device unregistered");
		CommonUtilities.displayMessage(context, getString(R.string.gcm_unregistered));
		// Only asks the server to forget the id if the registrar records a successful server
		// registration.
		if (GCMRegistrar.isRegisteredOnServer(context)) {
			ServerUtilities.unregister(context, registrationId);
		} else {
			// This callback results from the call to unregister made on
			// ServerUtilities when the registration to the server failed.
			Log.i(TAG, "Ignoring unregister callback");
		}
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		// The message_en and message_fr extras are read and passed on, but the notification text
		// uses only message.
		String message   = intent.getStringExtra("message");
		String messageEn = intent.getStringExtra("message_en");
		String messageFr = intent.getStringExtra("message_fr");
		String url       = intent.getStringExtra("url");
		String packageName = intent.getStringExtra("package_name");
		String gameType  = intent.getStringExtra("game_type");
		// A message without a url extra produces no notification at all.
		if(url == null) return; // no message to display
		// An empty url marks an invitation notification
		if (url.equalsIgnoreCase("")){
			GCMIntentService.generateInviteNotification(context, message, gameType);
			return;
		}
		// notifies user
		GCMIntentService.generateNotification(context, message, messageEn, messageFr, url, packageName);
	}

	@Override
	protected void onDeletedMessages(Context context, int total) {
		Log.i(TAG, "Received deleted messages notification");
		String message = getString(R.string.gcm_deleted, total);
		CommonUtilities.displayMessage(context, message);
	}

	@Override
	public void onError(Context context, String errorId) {
		Log.i(TAG, "Received error: " + errorId);
		CommonUtilities.displayMessage(context, getString(R.string.gcm_error, errorId));
	}

	@Override
	protected boolean onRecoverableError(Context context, String errorId) {
		// log message
		Log.i(TAG, "Received recoverable error: " + errorId);
		CommonUtilities.displayMessage(context, getString(R.string.gcm_recoverable_error,
				errorId));
		// Whether a retry happens is left to the base class's answer.
		return super.onRecoverableError(context, errorId);
	}

	private static void generateInviteNotification(Context context, String message, String gameType){
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		// Invitations stay silent unless the user has turned this preference on; it is off by
		// default.
		if(! preferences.getBoolean("showInviteNotification", false)) return;
		
		long when = System.currentTimeMillis();
		
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
			.setSmallIcon(R.drawable.icon_gcm)
			.setContentTitle("SwissJass")
			.setContentText(message)
			.setWhen(when)
			.setAutoCancel(true)
			.setDefaults(Notification.DEFAULT_VIBRATE);
		Notification notification = builder.build();
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
			
	 	Intent intent = new Intent(context,SettingsActivity.class);
	 	// game_type arrives as a string and is parsed to an int, so a non-numeric value throws
	 	// NumberFormatException; without it no GameType extra is sent.
	 	if(gameType != null) intent.putExtra("GameType", Integer.valueOf(gameType));
	 	intent.putExtra("GCMNotification", true);
	 	// CLEAR_TOP with SINGLE_TOP reuses a running SettingsActivity instead of stacking a new
	 	// copy.
	 	intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |Intent.FLAG_ACTIVITY_SINGLE_TOP);
	 	TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
	 	// Adds the back stack for the Intent (but not the Intent itself)
	 	stackBuilder.addParentStack(SettingsActivity.class);
	 	// Adds the Intent that starts the Activity to the top of the stack
	 	stackBuilder.addNextIntent(intent);
	 	// FLAG_UPDATE_CURRENT replaces the extras of an existing pending intent with request code
	 	// 0, so tapping always carries the latest game type.
	 	PendingIntent resultPendingIntent =
	 			stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
	 	builder.setContentIntent(resultPendingIntent);
		
		NotificationManager notificationManager =
				(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Built again so the content intent set above is included.
		notificationManager.notify(0, builder.build());
	}
	
	/**
	 * Issues a notification to inform the user that server has sent a message.
	 */
	private static void generateNotification(Context context, String message, String messageEn, String messageFr, String url, String packageName) {
		// Messages addressed to another package, or with no package_name, are dropped; the
		// comparison ignores case.
		if(! context.getPackageName().equalsIgnoreCase(packageName)) return;
		long when = System.currentTimeMillis();
		
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
			.setSmallIcon(R.drawable.icon_gcm)
			.setContentTitle("SwissJass")
			.setContentText(message)
			.setWhen(when)
			.setAutoCancel(true)
			.setDefaults(Notification.DEFAULT_VIBRATE);
		Notification notification = builder.build();
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
	 	// ACTION_VIEW with the url lets the system pick an app, such as a browser, to open the
	 	// link.
	 	Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(url));
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |Intent.FLAG_ACTIVITY_SINGLE_TOP);
		TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
		// Adds the back stack for the Intent (but not the Intent itself)
		stackBuilder.addParentStack(SettingsActivity.class);
		// Adds the Intent that starts the Activity to the top of the stack
		stackBuilder.addNextIntent(intent);
		PendingIntent resultPendingIntent =
				stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
		builder.setContentIntent(resultPendingIntent);
	 	
		NotificationManager notificationManager =
				(NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.notify(0, builder.build());

	}

}
