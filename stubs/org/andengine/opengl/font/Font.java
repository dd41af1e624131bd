// Stand-in for AndEngine's Font (org.andengine.opengl.font.Font): a font of a size and colour. No glyphs are rendered;
// its metrics are simple: a line is 1.2 x the size high, and FontUtils gives each character a width from the size.
package org.andengine.opengl.font;

import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;

public class Font {
	private final FontManager mFontManager;
	private final BitmapTextureAtlas mTexture;
	private final String mAssetPath;
	private final float mSize;
	private final boolean mAntiAlias;
	private final int mColorARGBPackedInt;

	public Font(final FontManager pFontManager, final BitmapTextureAtlas pTexture, final String pAssetPath,
			final float pSize, final boolean pAntiAlias, final int pColorARGBPackedInt) {
		this.mFontManager = pFontManager;
		this.mTexture = pTexture;
		this.mAssetPath = pAssetPath;
		this.mSize = pSize;
		this.mAntiAlias = pAntiAlias;
		this.mColorARGBPackedInt = pColorARGBPackedInt;
	}

	public void load() {
		if (this.mTexture != null) {
			this.mTexture.load();
		}
		if (this.mFontManager != null) {
			this.mFontManager.loadFont(this);
		}
	}

	public BitmapTextureAtlas getTexture() {
		return this.mTexture;
	}

	public String getAssetPath() {
		return this.mAssetPath;
	}

	public float getSize() {
		return this.mSize;
	}

	public boolean isAntiAlias() {
		return this.mAntiAlias;
	}

	public int getColorARGBPackedInt() {
		return this.mColorARGBPackedInt;
	}

	public float getLineHeight() {
		return this.mSize * 1.2f;
	}
}
