/*
 * Names GCMIntentService as the service that receives Google Cloud Messaging broadcasts.
 */
package ch.weltarel.swissjass;

import android.content.Context;

import com.google.android.gcm.GCMBroadcastReceiver;

public class MyBroadcastReceiver extends GCMBroadcastReceiver {

	@Override
	protected String getGCMIntentServiceClassName(Context context) {
		return GCMIntentService.class.getName();
	}
}
