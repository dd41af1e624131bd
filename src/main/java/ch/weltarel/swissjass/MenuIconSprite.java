/*
 * Draws a square menu icon with a centred caption, using tile typ * 2 for the normal look and typ
 * * 2 + 1 for the pressed look. On touch down it shifts 3 pixels and shows the pressed tile. On
 * touch up it restores itself and posts a Handler message with what set to the type and the id in
 * the data bundle, while cancel only restores it. setType can later swap the type and caption, so
 * the same icon then sends a different message.
 */
package ch.weltarel.swissjass;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import org.andengine.entity.sprite.TiledSprite;
import org.andengine.entity.text.Text;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.font.Font;
import org.andengine.opengl.texture.region.TiledTextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.HorizontalAlign;

public class MenuIconSprite extends TiledSprite {
	
	private int id;
	private Handler mHandler;
	private int typ;
	
	public static final int BUTTON_TYPE_SETTINGS = 0;
	public static final int BUTTON_TYPE_HELP = 1;
	public static final int BUTTON_TYPE_INFO = 2;
	public static final int BUTTON_TYPE_MULTIPLAYER = 3;
	public static final int BUTTON_TYPE_LIST = 4;
	public static final int BUTTON_TYPE_RATE = 5;
	public static final int BUTTON_TYPE_SINGLEPLAYER = 6;
	public static final int BUTTON_TYPE_STATISTIC = 7;
	
	public static final int WIDTH = 160;
	public static final int HEIGHT = 160;
	
	
	@SuppressWarnings("deprecation")
	public MenuIconSprite(float pX, float pY, TiledTextureRegion pTiledTextureRegion,
			VertexBufferObjectManager pVertexBufferObjectManager, String title, Font font, int pId, int pTyp, Handler pHandler) {
		super(pX, pY, pTiledTextureRegion, pVertexBufferObjectManager);
		setIgnoreUpdate(true);
		id = pId;
		mHandler = pHandler;
		// typ is still 0 here, so tile 0 shows until setType below stores the real type and its
		// tile.
		setCurrentTileIndex(typ * 2);
		
		// The caption holds at most 20 characters and is the only child attached here, which is
		// why index 0 refers to it.
		Text text = new Text(0, 0, font, "", 20, pVertexBufferObjectManager);
		text.setHorizontalAlign(HorizontalAlign.CENTER);
		attachChild(text);
		setType(pTyp, title);
		
		getChildByIndex(0).setPosition((WIDTH - ((Text)getChildByIndex(0)).getWidth()) / 2, 130);
		setAlpha(0.7f);
	}
	
	@Override
	public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
		switch(pSceneTouchEvent.getAction()) {
		case TouchEvent.ACTION_DOWN:
			setCurrentTileIndex(typ * 2 + 1);
			setPosition(getX() + 3, getY() + 3);
			break;
		case TouchEvent.ACTION_UP:
			setCurrentTileIndex(typ * 2);
			setPosition(getX() - 3, getY() - 3);
			Message m = mHandler.obtainMessage(typ);
			Bundle b = new Bundle();
			b.putInt("id", id);
			m.setData(b);
			mHandler.sendMessage(m);
			break;
		case TouchEvent.ACTION_CANCEL:
			setCurrentTileIndex(typ * 2);
			setPosition(getX() - 3, getY() - 3);
			break;
		default:
			break;
		}
		return true;
	}
	
	public void setType(int pTyp, String title) {
		typ = pTyp;
		setCurrentTileIndex(pTyp * 2);
		
		((Text)getChildByIndex(0)).setText(title);
		// The caption is re-centred across the 160-pixel width at y 130 because a new title
		// changes the text width. For example, a 60-wide caption goes to x 50.
		getChildByIndex(0).setPosition((WIDTH - ((Text)getChildByIndex(0)).getWidth()) / 2, 130);
	}
}
