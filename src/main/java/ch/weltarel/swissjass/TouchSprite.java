/*
 * AndEngine sprite that turns a touch-down on its area into an Android Handler message whose what
 * is typ and whose data bundle holds id under the key "id".
 */
package ch.weltarel.swissjass;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import org.andengine.entity.sprite.Sprite;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.texture.region.TextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class TouchSprite extends Sprite {
	private int id;
	private int typ;
	private Handler mHandler;

	public TouchSprite(int aTyp, float pX, float pY, TextureRegion pTextureRegion, VertexBufferObjectManager pVertexBufferObjectManager, int aId, Handler aHandler) {
		// Per-frame updates are skipped and the sprite is not drawn while off screen.
		super(pX, pY, pTextureRegion, pVertexBufferObjectManager);
		setIgnoreUpdate(true);
		setCullingEnabled(true);
		this.id = aId;
		this.typ = aTyp;
		this.mHandler = aHandler;
	}

	@Override
	public boolean onAreaTouched(TouchEvent pSceneTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
		if (pSceneTouchEvent.getAction() == TouchEvent.ACTION_DOWN) {
			Message msg = mHandler.obtainMessage(typ);
			Bundle b = new Bundle();
			b.putInt("id", this.id);
			msg.setData(b);							
			mHandler.sendMessage(msg);
		}
		// Returns true for every action, so moves and lifts are consumed too although only
		// ACTION_DOWN sends a message.
		return true;
	}
}
