// Stand-in for AndEngine's AssetBitmapTextureAtlasSource (org.andengine.opengl.texture.atlas.bitmap.source): an image
// asset; only its size is read (BitmapFactory bounds). A missing or unreadable asset is logged and has size 0 x 0.
package org.andengine.opengl.texture.atlas.bitmap.source;

import java.io.IOException;
import java.io.InputStream;

import android.content.res.AssetManager;
import android.graphics.BitmapFactory;

import org.andengine.util.debug.Debug;

public class AssetBitmapTextureAtlasSource implements IBitmapTextureAtlasSource {
	private final String mAssetPath;
	private final int mWidth;
	private final int mHeight;

	private AssetBitmapTextureAtlasSource(final String pAssetPath, final int pWidth, final int pHeight) {
		this.mAssetPath = pAssetPath;
		this.mWidth = pWidth;
		this.mHeight = pHeight;
	}

	/**
	 * Only the bounds are decoded: this stub has no onLoadBitmap, so unlike AndEngine's source it
	 * never gives the image's pixels.
	 */
	public static AssetBitmapTextureAtlasSource create(final AssetManager pAssetManager, final String pAssetPath) {
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		try (InputStream in = pAssetManager.open(pAssetPath)) {
			BitmapFactory.decodeStream(in, null, options);
		} catch (final IOException e) {
			Debug.e("Failed loading bitmap asset: " + pAssetPath, e);
		}
		return new AssetBitmapTextureAtlasSource(pAssetPath, Math.max(0, options.outWidth), Math.max(0, options.outHeight));
	}

	public String getAssetPath() {
		return this.mAssetPath;
	}

	@Override
	public int getTextureWidth() {
		return this.mWidth;
	}

	@Override
	public int getTextureHeight() {
		return this.mHeight;
	}
}
