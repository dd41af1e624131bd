// Stand-in for the licensing library's AESObfuscator (com.google.android.vending.licensing), written from
// its caller PrefUtil: new AESObfuscator(salt, packageName, deviceId). It holds no licence data and checks
// nothing; it only hides stored preference values with AES under a key made from salt, package and device id.
package com.google.android.vending.licensing;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class AESObfuscator {
	private static final String CIPHER = "AES/CBC/PKCS5Padding";
	private static final int IV_LENGTH = 16;

	private final SecretKeySpec mKey;

	public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
		try {
			char[] password = (applicationId + deviceId).toCharArray();
			PBEKeySpec spec = new PBEKeySpec(password, salt, 1024, 256);
			byte[] key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded();
			mKey = new SecretKeySpec(key, "AES");
		} catch (GeneralSecurityException e) {
			throw new RuntimeException("Obfuscator key could not be made", e);
		}
	}

	/** Hides a value stored under key; the key is bound into the result so it only reads back under the same key. */
	public String obfuscate(String original, String key) {
		if (original == null) {
			return null;
		}
		try {
			byte[] iv = new byte[IV_LENGTH];
			new SecureRandom().nextBytes(iv);
			Cipher cipher = Cipher.getInstance(CIPHER);
			cipher.init(Cipher.ENCRYPT_MODE, mKey, new IvParameterSpec(iv));
			byte[] body = cipher.doFinal((key + "\n" + original).getBytes(StandardCharsets.UTF_8));
			byte[] out = Arrays.copyOf(iv, IV_LENGTH + body.length);
			System.arraycopy(body, 0, out, IV_LENGTH, body.length);
			return Base64.getEncoder().encodeToString(out);
		} catch (GeneralSecurityException e) {
			throw new RuntimeException("Value could not be obfuscated", e);
		}
	}

	/** Reads back what obfuscate made under the same key, salt, package and device id. */
	public String unobfuscate(String obfuscated, String key) throws ValidationException {
		if (obfuscated == null) {
			return null;
		}
		try {
			byte[] in = Base64.getDecoder().decode(obfuscated);
			if (in.length <= IV_LENGTH) {
				throw new ValidationException("Value too short");
			}
			Cipher cipher = Cipher.getInstance(CIPHER);
			cipher.init(Cipher.DECRYPT_MODE, mKey, new IvParameterSpec(in, 0, IV_LENGTH));
			String plain = new String(cipher.doFinal(in, IV_LENGTH, in.length - IV_LENGTH), StandardCharsets.UTF_8);
			String prefix = key + "\n";
			if (!plain.startsWith(prefix)) {
				throw new ValidationException("Value stored under another key");
			}
			return plain.substring(prefix.length());
		} catch (IllegalArgumentException | GeneralSecurityException e) {
			throw new ValidationException("Value cannot be read: " + e.getMessage());
		}
	}
}
