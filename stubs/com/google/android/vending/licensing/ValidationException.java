// Stand-in for the licensing library's ValidationException (com.google.android.vending.licensing),
// written from its use in AESObfuscator and PreferenceObfuscator of this stand-in. Holds no licence data.
package com.google.android.vending.licensing;

/** Thrown when a stored value cannot be read back by the obfuscator. */
public class ValidationException extends Exception {
	private static final long serialVersionUID = 1L;

	public ValidationException(String message) {
		super(message);
	}
}
