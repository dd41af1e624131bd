// Stand-in for the GCM client's GCMRegistrar (com.google.android.gcm), written from its callers
// (GCMIntentService, ServerUtilities, Helper.getGCMRegId): register, unregister, getRegistrationId,
// isRegisteredOnServer, setRegisteredOnServer. Google's push service is a plain stand-in here: register()
// answers at once with a generated registration id and unregister() with its confirmation, each as the
// REGISTRATION broadcast to this app, so they run through the app's GCMBroadcastReceiver and its service.
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public final class GCMRegistrar {
	static final String INTENT_FROM_GCM_REGISTRATION_CALLBACK = "com.google.android.c2dm.intent.REGISTRATION";
	static final String INTENT_FROM_GCM_MESSAGE = "com.google.android.c2dm.intent.RECEIVE";
	static final String EXTRA_REGISTRATION_ID = "registration_id";
	static final String EXTRA_UNREGISTERED = "unregistered";
	static final String EXTRA_ERROR = "error";

	private static final String PREFERENCES = "com.google.android.gcm";
	private static final String PROPERTY_REG_ID = "regId";
	private static final String PROPERTY_ON_SERVER = "onServer";

	private GCMRegistrar() {
	}

	/** Asks the (stand-in) push service for a registration id; the answer arrives as REGISTRATION intent. */
	public static void register(Context context, String... senderIds) {
		Intent answer = newCallback(context);
		answer.putExtra(EXTRA_REGISTRATION_ID, "regid-" + UUID.randomUUID());
		context.sendBroadcast(answer);
	}

	/** Asks the (stand-in) push service to forget this app; the answer arrives as REGISTRATION intent. */
	public static void unregister(Context context) {
		Intent answer = newCallback(context);
		answer.putExtra(EXTRA_UNREGISTERED, context.getPackageName());
		context.sendBroadcast(answer);
	}

	/** The registration id, or "" when the app is not registered. */
	public static String getRegistrationId(Context context) {
		return getPreferences(context).getString(PROPERTY_REG_ID, "");
	}

	public static boolean isRegisteredOnServer(Context context) {
		return getPreferences(context).getBoolean(PROPERTY_ON_SERVER, false);
	}

	public static void setRegisteredOnServer(Context context, boolean flag) {
		getPreferences(context).edit().putBoolean(PROPERTY_ON_SERVER, flag).commit();
	}

	static void setRegistrationId(Context context, String regId) {
		getPreferences(context).edit().putString(PROPERTY_REG_ID, regId).commit();
	}

	private static Intent newCallback(Context context) {
		Intent intent = new Intent(INTENT_FROM_GCM_REGISTRATION_CALLBACK);
		intent.setPackage(context.getPackageName());
		intent.addCategory(context.getPackageName());
		return intent;
	}

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}
}
