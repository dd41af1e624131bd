/*
 * AndEngine text that turns a touch-down on its area into an Android Handler message whose what is
 * typ and whose data bundle holds id under the key "id".
 */
package ch.weltarel.swissjass;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import org.andengine.entity.text.Text;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.font.Font;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.HorizontalAlign;

public class TouchText extends Text{
	private int id;
	private int typ;
	private Handler mHandler;
	
	public TouchText(int aTyp, int aId, Handler aHandler, float pX, float pY, Font pFont, String pText, HorizontalAlign pHorizontalAlign, VertexBufferObjectManager pVertexBufferObjectManager) {
		super(pX, pY, pFont, pText, pVertexBufferObjectManager);
		// Per-frame updates are skipped and the text is not drawn while off screen.
		setIgnoreUpdate(true);
		setCullingEnabled(true);
		this.id		= aId;
		this.typ		= aTyp;
		this.mHandler	= aHandler;
	}

	@Override
	public boolean onAreaTouched(TouchEvent aTouchEvent, float pTouchAreaLocalX, float pTouchAreaLocalY) {
		if (aTouchEvent.getAction() == TouchEvent.ACTION_DOWN) {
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
