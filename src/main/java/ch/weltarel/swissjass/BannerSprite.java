/*
 * Shows a tappable banner that opens its link on touch down. Touches are handled only outside the
 * trick-end, weis, game-end and partie-end states and when the multiplayer type is not 3. In every
 * other case onAreaTouched returns false, so the touch is left to other areas.
 */
package ch.weltarel.swissjass;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import org.andengine.entity.sprite.Sprite;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.texture.region.TextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class BannerSprite extends Sprite {
	private Context context;
	private String  link;
	private Partie partie;
	
	public BannerSprite(final float x, final float y, final TextureRegion texture, 
			final VertexBufferObjectManager vertexBufferObjectManager, Context cxt, String url, Partie p)
	{
		super(x, y, texture, vertexBufferObjectManager);
		this.setIgnoreUpdate(true);
		
		link = url;
		context = cxt;
		partie = p;
	}
	
	@Override
	public boolean onAreaTouched( final TouchEvent sceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
		// the banner only reacts to touches in certain game states and multiplayer types
		if (partie.mGameStatus!=Partie.STATUS_STICH_END &&
				partie.mGameStatus!=Partie.STATUS_SHOW_WEIS &&
				partie.mGameStatus!=Partie.STATUS_REMOVE_WEIS &&
				partie.mGameStatus!=Partie.STATUS_SPIEL_END &&
				partie.mGameStatus!=Partie.STATUS_PARTIE_END &&
				partie.mMultiplayerType!=3) {
		if(sceneTouchEvent.getAction() == TouchEvent.ACTION_DOWN) {
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
    		// The flag is needed because the stored context may not be an Activity, and starting
    		// an activity from any other context requires a new task.
    		browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(browserIntent);
			
		}
		return true;
		}
		else return false;
	}
}
