// Stand-in for AndEngine's TexturePackTextureRegionLibrary
// (org.andengine.extension.texturepacker.opengl.texture.util.texturepacker): the regions of a texture pack by id.
package org.andengine.extension.texturepacker.opengl.texture.util.texturepacker;

import java.util.HashMap;
import java.util.Map;

public class TexturePackTextureRegionLibrary {
	private final Map<Integer, TexturePackerTextureRegion> mRegionsByID = new HashMap<Integer, TexturePackerTextureRegion>();

	public void put(final TexturePackerTextureRegion pRegion) {
		this.mRegionsByID.put(pRegion.getID(), pRegion);
	}

	public TexturePackerTextureRegion get(final int pID) {
		return this.mRegionsByID.get(pID);
	}
}
