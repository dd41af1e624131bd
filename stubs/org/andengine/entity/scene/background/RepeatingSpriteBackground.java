// Stand-in for AndEngine's RepeatingSpriteBackground (org.andengine.entity.scene.background): a background of the
// given size tiled with an image; the image is placed on its own atlas (repeated to fill the size when drawn).
package org.andengine.entity.scene.background;

import org.andengine.opengl.texture.TextureManager;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.andengine.opengl.texture.atlas.bitmap.source.AssetBitmapTextureAtlasSource;
import org.andengine.opengl.texture.region.TextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class RepeatingSpriteBackground {
	private final float mWidth;
	private final float mHeight;
	private final float mScale;
	private final TextureRegion mTextureRegion;

	public RepeatingSpriteBackground(final float pCameraWidth, final float pCameraHeight,
			final TextureManager pTextureManager, final AssetBitmapTextureAtlasSource pAssetBitmapTextureAtlasSource,
			final float pScale, final VertexBufferObjectManager pVertexBufferObjectManager) {
		this.mWidth = pCameraWidth;
		this.mHeight = pCameraHeight;
		this.mScale = pScale;
		// The atlas here takes TextureOptions.DEFAULT and nothing is ever drawn; AndEngine's
		// RepeatingSpriteBackground loads the image with a repeating texture option and draws it
		// tiled over the given width and height.
		final BitmapTextureAtlas atlas = new BitmapTextureAtlas(pTextureManager,
				pAssetBitmapTextureAtlasSource.getTextureWidth(), pAssetBitmapTextureAtlasSource.getTextureHeight(),
				TextureOptions.DEFAULT);
		this.mTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromSource(atlas,
				pAssetBitmapTextureAtlasSource, 0, 0);
		atlas.load();
	}

	public float getWidth() {
		return this.mWidth;
	}

	public float getHeight() {
		return this.mHeight;
	}

	public float getScale() {
		return this.mScale;
	}

	public TextureRegion getTextureRegion() {
		return this.mTextureRegion;
	}
}
