// Stand-in for AndEngine's TextureOptions (org.andengine.opengl.texture.TextureOptions): named filter options, kept
// only as values since nothing is drawn.
package org.andengine.opengl.texture;

public class TextureOptions {
	public static final TextureOptions DEFAULT = new TextureOptions(false, false);
	public static final TextureOptions BILINEAR = new TextureOptions(true, false);
	public static final TextureOptions BILINEAR_PREMULTIPLYALPHA = new TextureOptions(true, true);

	private final boolean mBilinear;
	private final boolean mPreMultiplyAlpha;

	private TextureOptions(final boolean pBilinear, final boolean pPreMultiplyAlpha) {
		this.mBilinear = pBilinear;
		this.mPreMultiplyAlpha = pPreMultiplyAlpha;
	}

	public boolean isBilinear() {
		return this.mBilinear;
	}

	public boolean isPreMultiplyAlpha() {
		return this.mPreMultiplyAlpha;
	}
}
