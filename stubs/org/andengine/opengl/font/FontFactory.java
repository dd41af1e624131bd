// Stand-in for AndEngine's FontFactory (org.andengine.opengl.font.FontFactory): makes a Font from a font asset, which
// must exist (it is opened, not parsed).
package org.andengine.opengl.font;

import java.io.IOException;

import android.content.res.AssetManager;

import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.util.color.Color;

public class FontFactory {
	public static Font createFromAsset(final FontManager pFontManager, final BitmapTextureAtlas pTexture,
			final AssetManager pAssetManager, final String pAssetPath, final float pSize, final boolean pAntiAlias,
			final int pColorARGBPackedInt) {
		// Used as given, without AndEngine's asset base path; the asset is only opened, not made
		// into a Typeface.
		final String path = pAssetPath;
		try {
			pAssetManager.open(path).close(); // the font exists
		} catch (final IOException e) {
			throw new RuntimeException("Font asset not found: " + path, e);
		}
		return new Font(pFontManager, pTexture, path, pSize, pAntiAlias, pColorARGBPackedInt);
	}

	public static Font createFromAsset(final FontManager pFontManager, final BitmapTextureAtlas pTexture,
			final AssetManager pAssetManager, final String pAssetPath, final float pSize, final boolean pAntiAlias,
			final Color pColor) {
		return createFromAsset(pFontManager, pTexture, pAssetManager, pAssetPath, pSize, pAntiAlias,
				pColor.getARGBPackedInt());
	}
}
