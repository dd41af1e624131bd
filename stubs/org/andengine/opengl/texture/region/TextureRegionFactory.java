// Stand-in for AndEngine's TextureRegionFactory (org.andengine.opengl.texture.region.TextureRegionFactory).
package org.andengine.opengl.texture.region;

import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;

public class TextureRegionFactory {
	public static TextureRegion extractFromTexture(final BitmapTextureAtlas pTexture, final int pTextureX,
			final int pTextureY, final int pWidth, final int pHeight, final boolean pRotated) {
		return new TextureRegion(pTexture, pTextureX, pTextureY, pWidth, pHeight, pRotated);
	}
}
