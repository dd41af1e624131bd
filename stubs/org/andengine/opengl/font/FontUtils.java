// Stand-in for AndEngine's FontUtils (org.andengine.opengl.font.FontUtils): text measuring and line splitting with the
// stand-in Font's simple metrics (a space is 0.3 x the font size wide, a narrow letter 0.3, a wide one 0.8, others 0.55).
package org.andengine.opengl.font;

import java.util.List;

import org.andengine.entity.text.AutoWrap;

public class FontUtils {

	public static float measureText(final Font pFont, final CharSequence pText) {
		float width = 0;
		for (int i = 0; i < pText.length(); i++) {
			width += charWidth(pFont, pText.charAt(i));
		}
		return width;
	}

	private static float charWidth(final Font pFont, final char pChar) {
		final float size = pFont.getSize();
		if (pChar == '\n') {
			return 0;
		}
		if (pChar == ' ' || "il.,:;'!|Ij1()[]".indexOf(pChar) >= 0) {
			return 0.3f * size;
		}
		if ("mwMW@".indexOf(pChar) >= 0) {
			return 0.8f * size;
		}
		return 0.55f * size;
	}

	/**
	 * Splits pText at its line breaks and, with AutoWrap.WORDS, wraps each line between words so that it is at most
	 * pAutoWrapWidth wide (a word wider than that is broken). The lines are added to pResult, which is returned.
	 */
	public static <L extends List<CharSequence>> L splitLines(final Font pFont, final CharSequence pText, final L pResult,
			final AutoWrap pAutoWrap, final float pAutoWrapWidth) {
		for (final String line : pText.toString().split("\n", -1)) {
			if (pAutoWrap == null || pAutoWrap == AutoWrap.NONE) {
				pResult.add(line);
			} else {
				splitWords(pFont, line, pResult, pAutoWrapWidth);
			}
		}
		return pResult;
	}

	private static void splitWords(final Font pFont, final String pLine, final List<CharSequence> pResult,
			final float pWidth) {
		StringBuilder current = new StringBuilder();
		for (final String word : pLine.split(" ", -1)) {
			final String candidate = current.length() == 0 ? word : current + " " + word;
			if (current.length() > 0 && measureText(pFont, candidate) > pWidth) {
				pResult.add(current.toString());
				current = new StringBuilder(word);
			} else {
				current = new StringBuilder(candidate);
			}
			while (measureText(pFont, current) > pWidth && current.length() > 1) {
				// a single word wider than the line: break it by letters
				int cut = current.length() - 1;
				while (cut > 1 && measureText(pFont, current.subSequence(0, cut)) > pWidth) {
					cut--;
				}
				pResult.add(current.substring(0, cut));
				current = new StringBuilder(current.substring(cut));
			}
		}
		pResult.add(current.toString());
	}
}
