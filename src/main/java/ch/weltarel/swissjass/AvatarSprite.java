/*
 * Builds a 96x96 avatar sprite with updates switched off and marks it as a buddy. Being a buddy
 * makes the plus-sign sprite visible, placed at offset -24,-24 and scaled to 70%.
 */
package ch.weltarel.swissjass;

import android.content.Context;

import org.andengine.entity.sprite.Sprite;
import org.andengine.opengl.texture.region.TextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class AvatarSprite extends Sprite {
	private boolean isBuddy = false;
	private Sprite plusSign;
	
	public AvatarSprite(final Context caller,final float x, final float y, final TextureRegion texture, final TextureRegion tex2, 
			final VertexBufferObjectManager vertexBufferObjectManager, int rotation, final String netzwerkImage, final Animation ani)
	{
		super(x, y, texture, vertexBufferObjectManager);
		this.setIgnoreUpdate(true);
		this.setSize(96, 96);
		
		this.isBuddy = true;
		
		plusSign = new Sprite(-24,-24,tex2, this.getVertexBufferObjectManager());
		plusSign.setScale(0.7f);
		plusSign.setVisible(this.isBuddy);
		
		
	}
}
