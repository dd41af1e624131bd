// Stand-in for AndEngine's TextureManager (org.andengine.opengl.texture.TextureManager): remembers the loaded textures.
package org.andengine.opengl.texture;

import java.util.ArrayList;
import java.util.List;

import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;

public class TextureManager {
	private final List<BitmapTextureAtlas> mTexturesLoaded = new ArrayList<BitmapTextureAtlas>();

	/**
	 * Only records it; AndEngine queues it for the GL thread.
	 */
	public void loadTexture(final BitmapTextureAtlas pTexture) {
		if (!this.mTexturesLoaded.contains(pTexture)) {
			this.mTexturesLoaded.add(pTexture);
		}
	}

	public void unloadTexture(final BitmapTextureAtlas pTexture) {
		this.mTexturesLoaded.remove(pTexture);
	}

	public List<BitmapTextureAtlas> getTexturesLoaded() {
		return this.mTexturesLoaded;
	}
}
