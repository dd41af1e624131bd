// Stand-in for AndEngine's LimitedFPSEngine (org.andengine.engine.LimitedFPSEngine): an Engine whose update loop runs
// at most the given number of frames per second.
package org.andengine.engine;

import org.andengine.engine.options.EngineOptions;

public class LimitedFPSEngine extends Engine {
	public LimitedFPSEngine(final EngineOptions pEngineOptions, final int pFramesPerSecond) {
		super(pEngineOptions, 1000L / pFramesPerSecond);
	}
}
