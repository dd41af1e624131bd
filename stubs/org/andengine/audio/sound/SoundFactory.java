// Stand-in for AndEngine's SoundFactory (org.andengine.audio.sound.SoundFactory): makes a Sound from a sound asset,
// which must exist (an IOException otherwise).
package org.andengine.audio.sound;

import java.io.IOException;
import java.io.InputStream;

import android.content.Context;

public class SoundFactory {
	private static String sAssetBasePath = "";

	public static void setAssetBasePath(final String pAssetBasePath) {
		sAssetBasePath = pAssetBasePath;
	}

	public static Sound createSoundFromAsset(final SoundManager pSoundManager, final Context pContext,
			final String pAssetPath) throws IOException {
		final String path = sAssetBasePath + pAssetPath;
		try (InputStream in = pContext.getAssets().open(path)) {
			// the sound exists
		}
		final Sound sound = new Sound(path);
		pSoundManager.add(sound);
		return sound;
	}
}
