// Stand-in for AndEngine's HorizontalAlign (org.andengine.util.HorizontalAlign), written from the project's calls.
package org.andengine.util;

public enum HorizontalAlign {
	LEFT, CENTER, RIGHT
}
