// Stand-in for the licensing library's PreferenceObfuscator (com.google.android.vending.licensing), written
// from its caller PrefUtil: new PreferenceObfuscator(prefs, obfuscator) and getString(key, default).
// It holds no licence data: it only reads values that AESObfuscator hid in the given preferences.
package com.google.android.vending.licensing;

import android.content.SharedPreferences;

public class PreferenceObfuscator {
	private final SharedPreferences mPreferences;
	private final AESObfuscator mObfuscator;

	public PreferenceObfuscator(SharedPreferences sp, AESObfuscator o) {
		mPreferences = sp;
		mObfuscator = o;
	}

	/** The stored value, or defValue when there is none or it cannot be read back. */
	public String getString(String key, String defValue) {
		String value = mPreferences.getString(key, null);
		if (value == null) {
			return defValue;
		}
		try {
			return mObfuscator.unobfuscate(value, key);
		} catch (ValidationException e) {
			return defValue;
		}
	}
}
