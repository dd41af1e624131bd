/*
 * Draws and drives a tiled on-screen button that reports touches to an Android Handler. The button
 * id picks a row of two frames in the tiled texture: frame 2*y is shown at rest and 2*y+1 while
 * pressed. Ids 0 to 3 use their own row, the stop-play button uses row 6, and every other id
 * shares row 4. Each report is a Message whose what is the typ passed in, carrying the id under
 * the key "id".
 */
package ch.weltarel.swissjass;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import org.andengine.entity.sprite.TiledSprite;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.texture.region.TiledTextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class ButtonSprite extends TiledSprite {
	
	/**
	 * The id picks the texture row and is sent back to the handler, and typ becomes the message's
	 * what code.
	 */
	private int id, typ;
	private Handler mHandler;
	public static final int UNDO_BUTTON     = 0;
	public static final int HINT_BUTTON     = 1;
	public static final int INVITE_BUTTON   = 2;
	public static final int LOG_BUTTON      = 3;
	public static final int ARROW_UP_1_BUTTON  = 4;
	public static final int ARROW_UP_2_BUTTON  = 5;
	public static final int ARROW_UP_3_BUTTON  = 6;
	public static final int ARROW_DOWN_1_BUTTON  = 7;
	public static final int ARROW_DOWN_2_BUTTON  = 8;
	public static final int ARROW_DOWN_3_BUTTON  = 9;
	public static final int SETTINGS_BUTTON   = 10;
	public static final int STOP_PLAY_BUTTON   = 11;
	
	public ButtonSprite(final float pX, final float pY, final TiledTextureRegion pTextureRegion,
			final VertexBufferObjectManager pVertexBufferObjectManager, int id, int typ, Handler mHandler) {
		super(pX, pY, pTextureRegion, pVertexBufferObjectManager);

		this.setIgnoreUpdate(true);
		this.setCullingEnabled(true);
		this.id = id;
		this.typ = typ;
		this.mHandler = mHandler;

		// For example, HINT_BUTTON (1) starts on tile 2, an arrow button such as 7 starts on tile
		// 8, and STOP_PLAY_BUTTON starts on tile 12.
		int y = 0;
		if (id < 4){
			y = id;
		}else if(id == ButtonSprite.STOP_PLAY_BUTTON){
			y=6;
		}else {
			y = 4;
		}
		this.setCurrentTileIndex(2 * y);
	}

	@Override
    public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
		// This id-to-row mapping must match the constructor's, or touches would switch to frames
		// from another row.
		int y = 0;
		if (this.id < 4){
			y = this.id;
		}else if(this.id == ButtonSprite.STOP_PLAY_BUTTON){
			y=6;
		}else {
			y = 4;
		}

		switch(pSceneTouchEvent.getAction()) {
		
			case TouchEvent.ACTION_DOWN:
				// Ordinary buttons show their pressed frame and report as soon as the finger goes
				// down.
				if(y != 6){
					this.setCurrentTileIndex(2 * y + 1);
					Message msg = mHandler.obtainMessage(this.typ);
					Bundle bundle = new Bundle();
					bundle.putInt("id", this.id);
					msg.setData(bundle);
					mHandler.sendMessage(msg);
				}
	            break;
			// Lifting the finger restores the rest frame. The stop-play button never shows a
			// pressed frame and reports only here, on release.
			case TouchEvent.ACTION_UP:
				this.setCurrentTileIndex(2 * y);
				if(y == 6){
					Message msg = mHandler.obtainMessage(this.typ);
					Bundle bundle = new Bundle();
					bundle.putInt("id", this.id);
					msg.setData(bundle);
					mHandler.sendMessage(msg);
				}
				break;
		}

        // Returning true for every action consumes the touch, so areas underneath never receive
        // it.
        return true;
    }

	@Override
	public void setCurrentTileIndex(int id) {
		super.setCurrentTileIndex(id);
	}

}
