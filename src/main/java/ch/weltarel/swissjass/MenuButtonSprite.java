/*
 * Draws a wide tiled menu button that posts a Handler message when released. The message's what is
 * the button type and its data bundle carries the id. While touched, the button sinks three pixels
 * and shows its pressed tile. The id doubles as the tile index, so the pressed look is the tile
 * right after it. Six children are attached in a fixed order and are later reached only by index.
 * They are two centred labels, then a room-count text with a sprite, then a second count text with
 * a sprite.
 */
package ch.weltarel.swissjass;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.sprite.TiledSprite;
import org.andengine.entity.text.Text;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.font.Font;
import org.andengine.opengl.texture.region.TextureRegion;
import org.andengine.opengl.texture.region.TiledTextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class MenuButtonSprite extends TiledSprite {
	
	/**
	 * Serves both as the unpressed tile index and as the value sent under the "id" key, so tile id
	 * + 1 must exist for the pressed state.
	 */
	private int id;
	private Handler mHandler;
	private int typ;
	
	public static final int BUTTON_TYPE_SCHIEBER = 0;
	public static final int BUTTON_TYPE_COIFFEUR = 1;
	public static final int BUTTON_TYPE_DIFFERENZLER = 2;
	public static final int BUTTON_TYPE_RESUME = 3;
	public static final int BUTTON_TYPE_RESET = 4;
	public static final int BUTTON_TYPE_LICENSE_MESSAGE = 5;
	
	public static final int WIDTH = 1100;
	public static final int HEIGHT = 160;
	
	@SuppressWarnings("deprecation")
	public MenuButtonSprite(float pX, float pY, TiledTextureRegion pTiledTextureRegion, TextureRegion bgRegion, TextureRegion playerRegion,
			VertexBufferObjectManager pVertexBufferObjectManager, Font font, Font smallFont, int pId, int pTyp, Handler pHandler) {
		super(pX, pY, pTiledTextureRegion, pVertexBufferObjectManager);
		
		id = pId;
		typ = pTyp;
		mHandler = pHandler;
		setCurrentTileIndex(pId);
		
		// Children must stay attached in this order, because setText reads indexes 0 and 1,
		// showOpenRooms reads 2 and 3, and showActiveRooms reads 4 and 5. Each text starts empty
		// with room for 200 characters.
		Text text = new Text(0, 0, font, "", 200, pVertexBufferObjectManager);
		attachChild(text);
		
		Text text2 = new Text(0, 0, smallFont, "", 200, pVertexBufferObjectManager);
		attachChild(text2);
		
		Text openRoomsText = new Text(10, -5, smallFont, "", 200, pVertexBufferObjectManager);
		attachChild(openRoomsText);
		
		Sprite playerSprite1 = new Sprite(-64, 0, bgRegion, getVertexBufferObjectManager());
		playerSprite1.setVisible(false);
		attachChild(playerSprite1);
		
		Text activeRoomsText = new Text(0, -5, smallFont, "", 200, pVertexBufferObjectManager);
		attachChild(activeRoomsText);
		
		Sprite playerSprite2 = new Sprite(getWidth() - 10, 0, playerRegion, getVertexBufferObjectManager());
		playerSprite2.setVisible(false);
		attachChild(playerSprite2);
		
		setIgnoreUpdate(true);
		setCullingEnabled(true);
	}
	
	@Override
	public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
		switch(pSceneTouchEvent.getAction()) {
		case TouchEvent.ACTION_DOWN:
			setCurrentTileIndex(id + 1);
			// This +3 shift is undone by the -3 on up or cancel; a down followed by neither leaves
			// the button offset.
			setPosition(getX() + 3, getY() + 3);
			break;
		case TouchEvent.ACTION_UP:
			setCurrentTileIndex(id);
			setPosition(getX() - 3, getY() - 3);
			Message m = mHandler.obtainMessage(typ);
			Bundle b = new Bundle();
			b.putInt("id", id);
			m.setData(b);
			mHandler.sendMessage(m);
			break;
		case TouchEvent.ACTION_CANCEL:
			setCurrentTileIndex(id);
			setPosition(getX() - 3, getY() - 3);
			break;
		default:
			break;
		}
		return true;
	}
	
	public void setText(int textNr, String text) {
		Text t1 = (Text)getChildByIndex(0);
		Text t2 = (Text)getChildByIndex(1);
		
		if(textNr == 1) {
			t1.setText(text);
		} else {
			t2.setText(text);
		}
		
		// The first line is centred vertically in the height left over by both texts. For example,
		// heights 50 and 30 leave 80, so it sits at y 40. The second line stays fixed at y 80, and
		// both are centred across WIDTH.
		float freeSpace = HEIGHT - t1.getHeight() - t2.getHeight();
		float offsetY1 = freeSpace / 2;
		
		t1.setPosition((WIDTH - t1.getWidth()) / 2, offsetY1);
		t2.setPosition((WIDTH - t2.getWidth()) / 2, 80);
	}
	
	@Override
	public void setVisible(boolean pVisible) {
		super.setVisible(pVisible);
		
		// A shown button snaps to x 90, and a hidden one moves a full WIDTH left of the origin.
		if(pVisible)
			setX(90);
		else
			setX(-(WIDTH));
	}
	
	public void showOpenRooms(int openRooms, String text) {
		if(openRooms > 0) {
			((Text)getChildByIndex(2)).setText(text);
			getChildByIndex(3).setVisible(true);
		} else {
			((Text)getChildByIndex(2)).setText("");
			getChildByIndex(3).setVisible(false);
		}
	}
	
	public void showActiveRooms(int activeRooms, String text) {
		if(activeRooms > 0) {
			Text t = (Text)getChildByIndex(4);
			t.setText(text);
			// The count is right-aligned 30 pixels inside the button, measured after the new text
			// has set its width.
			t.setX(getWidth() - t.getWidth() - 30);
			getChildByIndex(5).setVisible(true);
		} else {
			((Text)getChildByIndex(4)).setText("");
			getChildByIndex(5).setVisible(false);
		}
	}
}
