// Stand-in for AndEngine's AutoWrap (org.andengine.entity.text.AutoWrap): how a Text wraps its lines.
package org.andengine.entity.text;

public enum AutoWrap {
	NONE, WORDS
}
