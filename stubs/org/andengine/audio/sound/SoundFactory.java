// Stand-in for AndEngine's SoundFactory (org.andengine.audio.sound.SoundFactory): makes a Sound from a sound asset,
// which must exist (an IOException otherwise).
package org.andengine.audio.sound;

import java.io.IOException;

import android.content.Context;

public class SoundFactory {
	private static String sAssetBasePath = "";

	public static void setAssetBasePath(final String pAssetBasePath) {
		sAssetBasePath = pAssetBasePath;
	}

	public static Sound createSoundFromAsset(final SoundManager pSoundManager, final Context pContext,
			final String pAssetPath) throws IOException {
		final String path = sAssetBasePath + pAssetPath;
		pContext.getAssets().open(path).close(); // the sound exists
		final Sound sound = new Sound(path);
		pSoundManager.add(sound);
		return sound;
	}
}
