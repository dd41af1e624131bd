// Stand-in for AndEngine's Text (org.andengine.entity.text.Text): a text in a font. Nothing is drawn; its lines are
// kept (split at line breaks and, with auto-wrap, at the wrap width) and its size follows them: the width is the
// widest line (with auto-wrap: the wrap width), the height is the line count x the font's line height.
package org.andengine.entity.text;

import java.util.ArrayList;
import java.util.List;

import org.andengine.entity.shape.RectangularShape;
import org.andengine.opengl.font.Font;
import org.andengine.opengl.font.FontUtils;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.HorizontalAlign;

public class Text extends RectangularShape {
	private final Font mFont;
	private final int mCharactersMaximum;
	private CharSequence mText = "";
	private final List<CharSequence> mLines = new ArrayList<CharSequence>();
	private HorizontalAlign mHorizontalAlign;
	private AutoWrap mAutoWrap;
	private float mAutoWrapWidth;

	public Text(final float pX, final float pY, final Font pFont, final CharSequence pText,
			final VertexBufferObjectManager pVertexBufferObjectManager) {
		this(pX, pY, pFont, pText, pText.length(), new TextOptions(HorizontalAlign.LEFT), pVertexBufferObjectManager);
	}

	public Text(final float pX, final float pY, final Font pFont, final CharSequence pText, final int pCharactersMaximum,
			final VertexBufferObjectManager pVertexBufferObjectManager) {
		this(pX, pY, pFont, pText, pCharactersMaximum, new TextOptions(HorizontalAlign.LEFT), pVertexBufferObjectManager);
	}

	public Text(final float pX, final float pY, final Font pFont, final CharSequence pText, final TextOptions pTextOptions,
			final VertexBufferObjectManager pVertexBufferObjectManager) {
		this(pX, pY, pFont, pText, pText.length(), pTextOptions, pVertexBufferObjectManager);
	}

	public Text(final float pX, final float pY, final Font pFont, final CharSequence pText, final int pCharactersMaximum,
			final TextOptions pTextOptions, final VertexBufferObjectManager pVertexBufferObjectManager) {
		super(pX, pY, 0, 0, pVertexBufferObjectManager);
		this.mFont = pFont;
		this.mCharactersMaximum = pCharactersMaximum;
		this.mHorizontalAlign = pTextOptions.getHorizontalAlign();
		this.mAutoWrap = pTextOptions.getAutoWrap();
		this.mAutoWrapWidth = pTextOptions.getAutoWrapWidth();
		this.setText(pText);
		// rotation and scale turn about the middle of the first text
		this.mRotationCenterX = this.mWidth / 2;
		this.mRotationCenterY = this.mHeight / 2;
		this.mScaleCenterX = this.mWidth / 2;
		this.mScaleCenterY = this.mHeight / 2;
	}

	public Font getFont() {
		return this.mFont;
	}

	public int getCharactersMaximum() {
		return this.mCharactersMaximum;
	}

	public CharSequence getText() {
		return this.mText;
	}

	public void setText(final CharSequence pText) {
		this.mText = pText;
		this.updateLines();
	}

	public List<CharSequence> getLines() {
		return this.mLines;
	}

	public HorizontalAlign getHorizontalAlign() {
		return this.mHorizontalAlign;
	}

	public void setHorizontalAlign(final HorizontalAlign pHorizontalAlign) {
		this.mHorizontalAlign = pHorizontalAlign;
	}

	public AutoWrap getAutoWrap() {
		return this.mAutoWrap;
	}

	public void setAutoWrap(final AutoWrap pAutoWrap) {
		this.mAutoWrap = pAutoWrap;
		this.updateLines();
	}

	public float getAutoWrapWidth() {
		return this.mAutoWrapWidth;
	}

	public void setAutoWrapWidth(final float pAutoWrapWidth) {
		this.mAutoWrapWidth = pAutoWrapWidth;
		this.updateLines();
	}

	/** The widest line's width, or the wrap width when the text wraps. */
	private void updateLines() {
		this.mLines.clear();
		FontUtils.splitLines(this.mFont, this.mText, this.mLines, this.mAutoWrap, this.mAutoWrapWidth);
		float width = 0;
		if (this.mAutoWrap != AutoWrap.NONE) {
			width = this.mAutoWrapWidth;
		} else {
			for (final CharSequence line : this.mLines) {
				width = Math.max(width, FontUtils.measureText(this.mFont, line));
			}
		}
		this.mWidth = width;
		this.mHeight = this.mLines.size() * this.mFont.getLineHeight();
	}
}
