// Stand-in for the GCM client's GCMBaseIntentService (com.google.android.gcm), written from its caller
// GCMIntentService: constructed with the sender id, it sorts the intents GCMBroadcastReceiver hands it into
// onRegistered, onUnregistered, onMessage, onDeletedMessages, onError and onRecoverableError.
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {
	private static final String EXTRA_MESSAGE_TYPE = "message_type";
	private static final String VALUE_DELETED_MESSAGES = "deleted_messages";
	private static final String EXTRA_TOTAL_DELETED = "total_deleted";
	private static final String ERROR_SERVICE_NOT_AVAILABLE = "SERVICE_NOT_AVAILABLE";

	private final String[] mSenderIds;

	protected GCMBaseIntentService(String... senderIds) {
		super("GCMIntentService");
		mSenderIds = senderIds;
	}

	protected abstract void onRegistered(Context context, String registrationId);

	protected abstract void onUnregistered(Context context, String registrationId);

	protected abstract void onMessage(Context context, Intent intent);

	protected abstract void onError(Context context, String errorId);

	protected void onDeletedMessages(Context context, int total) {
	}

	/** Called for an error that may pass (service not available); true asks to register again. */
	protected boolean onRecoverableError(Context context, String errorId) {
		return true;
	}

	@Override
	protected final void onHandleIntent(Intent intent) {
		Context context = this;
		String action = intent.getAction();
		if (GCMRegistrar.INTENT_FROM_GCM_REGISTRATION_CALLBACK.equals(action)) {
			handleRegistration(context, intent);
		} else if (GCMRegistrar.INTENT_FROM_GCM_MESSAGE.equals(action)) {
			if (VALUE_DELETED_MESSAGES.equals(intent.getStringExtra(EXTRA_MESSAGE_TYPE))) {
				String total = intent.getStringExtra(EXTRA_TOTAL_DELETED);
				onDeletedMessages(context, total == null ? 0 : Integer.parseInt(total));
			} else {
				onMessage(context, intent);
			}
		}
	}

	private void handleRegistration(Context context, Intent intent) {
		String registrationId = intent.getStringExtra(GCMRegistrar.EXTRA_REGISTRATION_ID);
		String unregistered = intent.getStringExtra(GCMRegistrar.EXTRA_UNREGISTERED);
		String error = intent.getStringExtra(GCMRegistrar.EXTRA_ERROR);
		if (registrationId != null) {
			GCMRegistrar.setRegistrationId(context, registrationId);
			onRegistered(context, registrationId);
		} else if (unregistered != null) {
			String oldRegistrationId = GCMRegistrar.getRegistrationId(context);
			GCMRegistrar.setRegistrationId(context, "");
			onUnregistered(context, oldRegistrationId);
		} else if (ERROR_SERVICE_NOT_AVAILABLE.equals(error)) {
			if (onRecoverableError(context, error)) {
				// This stub registers again at once, unlike the library, which schedules the retry
				// with exponential backoff through an alarm.
				GCMRegistrar.register(context, mSenderIds);
			}
		} else if (error != null) {
			onError(context, error);
		}
	}
}
