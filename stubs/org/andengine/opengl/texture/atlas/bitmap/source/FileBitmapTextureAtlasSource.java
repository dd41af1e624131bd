// Stand-in for AndEngine's FileBitmapTextureAtlasSource (org.andengine.opengl.texture.atlas.bitmap.source): an image
// file; only its size is read (BitmapFactory bounds). An unreadable file is logged and has size 0 x 0.
package org.andengine.opengl.texture.atlas.bitmap.source;

import java.io.File;

import android.content.Context;
import android.graphics.BitmapFactory;

import org.andengine.util.debug.Debug;

public class FileBitmapTextureAtlasSource implements IBitmapTextureAtlasSource {
	private final File mFile;
	private final int mWidth;
	private final int mHeight;

	private FileBitmapTextureAtlasSource(final File pFile, final int pWidth, final int pHeight) {
		this.mFile = pFile;
		this.mWidth = pWidth;
		this.mHeight = pHeight;
	}

	public static FileBitmapTextureAtlasSource create(final File pFile) {
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(pFile.getAbsolutePath(), options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			Debug.e("Failed loading bitmap file: " + pFile);
		}
		return new FileBitmapTextureAtlasSource(pFile, Math.max(0, options.outWidth), Math.max(0, options.outHeight));
	}

	/** A file in the application's internal storage (its files directory); pFilePath starts with "/". */
	public static FileBitmapTextureAtlasSource createFromInternalStorage(final Context pContext, final String pFilePath,
			final int pTextureX, final int pTextureY) {
		return create(new File(pContext.getFilesDir().getAbsolutePath() + pFilePath));
	}

	public File getFile() {
		return this.mFile;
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
