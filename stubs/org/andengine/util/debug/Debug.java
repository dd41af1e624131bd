// Stand-in for AndEngine's Debug (org.andengine.util.debug.Debug): logs through android.util.Log.
package org.andengine.util.debug;

import android.util.Log;

public class Debug {
	private static final String TAG = "AndEngine";

	/**
	 * No debug level is checked here, unlike AndEngine's Debug.
	 */
	public static void d(final String pMessage) {
		Log.d(TAG, String.valueOf(pMessage));
	}

	public static void e(final String pMessage) {
		Log.e(TAG, String.valueOf(pMessage));
	}

	public static void e(final Throwable pThrowable) {
		Log.e(TAG, String.valueOf(pThrowable), pThrowable);
	}

	public static void e(final String pMessage, final Throwable pThrowable) {
		Log.e(TAG, String.valueOf(pMessage), pThrowable);
	}
}
