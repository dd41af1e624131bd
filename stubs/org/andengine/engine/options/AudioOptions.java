// Stand-in for AndEngine's AudioOptions (org.andengine.engine.options.AudioOptions).
package org.andengine.engine.options;

/**
 * Holds only the sound flag; AndEngine's AudioOptions also has a music flag and options.
 */
public class AudioOptions {
	private boolean mNeedsSound;

	public boolean needsSound() {
		return this.mNeedsSound;
	}

	public AudioOptions setNeedsSound(final boolean pNeedsSound) {
		this.mNeedsSound = pNeedsSound;
		return this;
	}
}
