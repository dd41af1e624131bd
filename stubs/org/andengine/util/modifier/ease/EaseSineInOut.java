// Stand-in for AndEngine's EaseSineInOut (org.andengine.util.modifier.ease.EaseSineInOut): a sine curve, slow at both ends.
package org.andengine.util.modifier.ease;

public class EaseSineInOut implements IEaseFunction {
	private static EaseSineInOut INSTANCE;

	private EaseSineInOut() {
	}

	public static EaseSineInOut getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new EaseSineInOut();
		}
		return INSTANCE;
	}

	@Override
	public float getPercentage(final float pSecondsElapsed, final float pDuration) {
		// This stub returns 1 for a non-positive duration and clamps the share to 0..1; AndEngine
		// divides without these checks.
		if (pDuration <= 0) {
			return 1;
		}
		final float t = Math.min(1, Math.max(0, pSecondsElapsed / pDuration));
		return (float) (0.5 * (1 - Math.cos(Math.PI * t)));
	}
}
