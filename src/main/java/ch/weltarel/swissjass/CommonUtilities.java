package ch.weltarel.swissjass;

import android.content.Context;
import android.content.Intent;

public final class CommonUtilities {
	/**
	 * Intent action used to display a message on the screen.
	 */
	public static final String DISPLAY_MESSAGE_ACTION	= "ch.weltarel.swissjass.DISPLAY_MESSAGE";

	/**
	 * Intent extra that holds the message to be displayed.
	 */
	public static final String EXTRA_MESSAGE			= "message";

	/**
	 * Notifies the UI to display a message.
	 *
	 * @param context application's context.
	 * @param message message to be displayed.
	 */
	static void displayMessage(Context context, String message) {
		Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
		intent.setPackage(context.getPackageName());
		intent.putExtra(EXTRA_MESSAGE, message);
		context.sendBroadcast(intent);
	}
}
