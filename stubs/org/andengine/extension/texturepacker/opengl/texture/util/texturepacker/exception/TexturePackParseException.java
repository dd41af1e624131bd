// Stand-in for AndEngine's TexturePackParseException
// (org.andengine.extension.texturepacker.opengl.texture.util.texturepacker.exception): a texture pack could not be read.
package org.andengine.extension.texturepacker.opengl.texture.util.texturepacker.exception;

public class TexturePackParseException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public TexturePackParseException(final String pMessage, final Throwable pCause) {
		super(pMessage, pCause);
	}
}
