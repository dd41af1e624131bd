/*
 * Builds a chat panel: a background sprite, a dark scrollable area holding the message text, and
 * an on/off toggle label. New messages are wrapped to 280 px and put in front of the older ones,
 * so the newest message is on top. The text is capped at MAX_TEXT_LENGTH characters, and the view
 * jumps back to the top after each message. Dragging inside the area moves the text label up or
 * down within limits. The toggle hides or shows the text and swaps its own caption.
 */
package ch.weltarel.swissjass;

import android.content.Context;
import android.view.GestureDetector;

import java.util.ArrayList;
import java.util.List;

import org.andengine.entity.Entity;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.AutoWrap;
import org.andengine.entity.text.Text;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.font.Font;
import org.andengine.opengl.font.FontUtils;
import org.andengine.opengl.texture.region.TextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.color.Color;

public class ChatBoxSprite extends Entity {

	/**
	 * The text label is shared between the scroll handler, the toggle and addText().
	 */
	private Text chatTextLabel, onOffButton;
	private Font font;
	private boolean isEnabled = true;
	private float lastYPos;
	/**
	 * The whole chat history, newest message first, with messages separated by blank lines.
	 */
	private CharSequence chatText = "";
	private String lineBreak = "\n\n";
	private GestureDetector gestureDetector;
	private int line = 0;
	private Context ctx;
	/**
	 * This is also the glyph capacity given to the Text, so chatText must never grow past it.
	 */
	private static final int MAX_TEXT_LENGTH = 10000;
	
	public ChatBoxSprite(float pX, float pY, Font chatFont, TextureRegion chatTextRegion, TextureRegion closeButtonTextRegion, VertexBufferObjectManager pVertexBufferObjectManager, Scene scene, Context ctx) {
		super(pX, pY);
		this.font = chatFont;
		this.ctx = ctx;
		
		// The panel only moves by touch and has nothing to animate, so per-frame updates are
		// switched off for it and its children.
		this.setIgnoreUpdate(true);
		this.setChildrenIgnoreUpdate(true);
		
		final Sprite chatSprite = new Sprite(0, 0, chatTextRegion, pVertexBufferObjectManager);
		
		final Rectangle scrollArea = new Rectangle(5, 100, 305, 475, pVertexBufferObjectManager){
			@Override
		    public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY){
				// Scroll only while the text stays within the area bounds;
				// snap back to the top when scrolled too far down
				if(pSceneTouchEvent.getAction() == TouchEvent.ACTION_DOWN){
					// The last finger position is kept so that each MOVE event shifts the text
					// only by the change since the previous event.
					lastYPos = pTouchAreaLocalY;
				}else if(pSceneTouchEvent.getAction() == TouchEvent.ACTION_MOVE){
					// For example, with the label at 105 and the finger going from 200 to 150,
					// yPos = 105 - 50 = 55.
					float yPos = chatTextLabel.getY() - (lastYPos - pTouchAreaLocalY);
					// Tall text, more than 400 px, may move as long as its top stays below 105 and
					// its bottom does not rise above the bottom of the area.
					if(yPos > -1 * chatTextLabel.getHeight() + getHeight() && yPos < 105 && chatTextLabel.getHeight() > 400){
						chatTextLabel.setY(yPos);
					}else if(yPos > -1 * chatTextLabel.getHeight() + getHeight() && yPos< 105 && chatTextLabel.getY() > getWidth()-chatTextLabel.getWidth()) {
						chatTextLabel.setY(yPos);
					}else if(yPos >95){
						chatTextLabel.setY(105);
					}
					lastYPos = pTouchAreaLocalY;
				}
		        return true;
		    }
		};
		
		scrollArea.setColor(Color.BLACK);
		scrollArea.setAlpha(0.7f);
		
		this.chatTextLabel = new Text(10,105, font,"",MAX_TEXT_LENGTH,pVertexBufferObjectManager);
		
		// Touches reach this rectangle only because it is registered with the scene; attaching it
		// as a child only makes it drawn.
		scene.registerTouchArea(scrollArea);
		
		this.chatTextLabel.setColor(Color.YELLOW);
		
		// The Text has room for 20 glyphs, so the on and off captions must fit within that.
		this.onOffButton = new Text(0,485,font,this.ctx.getString(R.string.chat_off), 20 , pVertexBufferObjectManager){

			@Override
			public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
				if(pSceneTouchEvent.getAction() == TouchEvent.ACTION_DOWN){
					if(isEnabled){
						this.setText(ctx.getString(R.string.chat_on));
						// The caption is centred in a 300 px band: a caption 100 px wide gets x =
						// 100.
						this.setX((300 - this.getWidth()) / 2);
						isEnabled = false;
					}else{
						this.setText(ctx.getString(R.string.chat_off));
						this.setX((300 - this.getWidth()) / 2);
						isEnabled = true;
					}
					// Only the text is hidden. addText() keeps collecting messages while the chat
					// is off.
					chatTextLabel.setVisible(isEnabled);
				}
				return true;
			}
		};

		this.onOffButton.setHeight(50);
		this.onOffButton.setX((300 - this.onOffButton.getWidth()) / 2);
		
		scene.registerTouchArea(this.onOffButton);
		
		Rectangle backLabel = new Rectangle(5,  475, 300, 50, pVertexBufferObjectManager);
		backLabel.setColor(Color.BLACK);
		
		// Children are drawn in the order they are attached, so the frame sprite, the black footer
		// and the toggle are drawn over the scrolling text.
		this.attachChild(scrollArea);
		this.attachChild(chatTextLabel);
		this.attachChild(chatSprite);
		this.attachChild(backLabel);
		this.attachChild(this.onOffButton);
	}
	
	public void addText(String text){
		text = splitText(text);
		chatText = text + lineBreak + chatText;
		// When the text grows too long, the first 5000 characters are kept, which are the newest
		// messages.
		if(chatText.toString().length() > MAX_TEXT_LENGTH){
			chatText = chatText.subSequence(0, MAX_TEXT_LENGTH/2);
		}
		chatTextLabel.setText(chatText);
		// Each new message resets the scroll position so that it is visible at the top.
		chatTextLabel.setY(105);
	}
	
	private String splitText(String str){
		List<CharSequence> lines = new ArrayList<CharSequence>();
		String wrappedText = "";
		// Words are wrapped to lines of at most 280 px in the chat font.
		FontUtils.splitLines(font, str, lines, AutoWrap.WORDS, 280);
		for(CharSequence s : lines){
			// The first line is added without a leading newline, and each later line is joined
			// with '\n'.
			if(wrappedText.equalsIgnoreCase("")){
				wrappedText = s.toString();
			}else{
				wrappedText = wrappedText + '\n' + s.toString();
			}
		}
		return wrappedText;
	}
}
