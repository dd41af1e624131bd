// Stand-in for the GCM client's GCMBroadcastReceiver (com.google.android.gcm), written from its caller
// MyBroadcastReceiver, which overrides getGCMIntentServiceClassName. It hands every intent it receives
// (REGISTRATION, RECEIVE) to that service.
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GCMBroadcastReceiver extends BroadcastReceiver {

	@Override
	public final void onReceive(Context context, Intent intent) {
		Intent serviceIntent = new Intent(intent);
		serviceIntent.setClassName(context, getGCMIntentServiceClassName(context));
		context.startService(serviceIntent);
	}

	/** The service that handles the intents; by default <package>.GCMIntentService. */
	protected String getGCMIntentServiceClassName(Context context) {
		return context.getPackageName() + ".GCMIntentService";
	}
}
