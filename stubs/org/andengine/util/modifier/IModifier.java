// Stand-in for AndEngine's IModifier (org.andengine.util.modifier.IModifier), written from the project's calls.
package org.andengine.util.modifier;

public interface IModifier<T> {
	float getDuration();

	float getSecondsElapsed();

	boolean isFinished();

	/** Advances the modifier by pSecondsElapsed on pItem; returns the seconds it used. */
	float onUpdate(float pSecondsElapsed, T pItem);
}
