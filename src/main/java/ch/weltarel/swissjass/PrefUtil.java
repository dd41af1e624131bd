/*
 * Reads one string from a private SharedPreferences file whose values are decrypted with a key
 * built from a salt, the package name and the device's ANDROID_ID.
 */
package ch.weltarel.swissjass;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.PreferenceObfuscator;

public class PrefUtil {
	public static String getEntry(Context context, String settings, String aKey) {
		SharedPreferences prefs						= context.getSharedPreferences(settings, Context.MODE_PRIVATE);
		String android_id							= Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		// Values stored under another package or device ID will not decrypt here.
		AESObfuscator obfuscator 					= new AESObfuscator(Consts.SALT, context.getPackageName(), android_id);
		PreferenceObfuscator preferenceObfuscator 	= new PreferenceObfuscator(prefs, obfuscator);
		// Returns an empty string when the key is absent.
		return preferenceObfuscator.getString(aKey, "");
	}
}
