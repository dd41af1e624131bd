// Stand-in for AndEngine's WakeLockOptions (org.andengine.engine.options.WakeLockOptions): kept as a value only.
package org.andengine.engine.options;

public enum WakeLockOptions {
	SCREEN_DIM
}
