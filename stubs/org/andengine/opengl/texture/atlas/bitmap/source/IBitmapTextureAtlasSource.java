// Stand-in for AndEngine's IBitmapTextureAtlasSource (org.andengine.opengl.texture.atlas.bitmap.source): an image with
// a size.
package org.andengine.opengl.texture.atlas.bitmap.source;

public interface IBitmapTextureAtlasSource {
	int getTextureWidth();

	int getTextureHeight();
}
