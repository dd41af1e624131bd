package ch.weltarel.swissjass;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import org.andengine.entity.primitive.Vector2;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.Sprite;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.texture.region.TextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;

public class CardTouchSprite extends Sprite {

	private Partie mPartie;
	private Scene mScene;
	private String mCard;
	private float mXSave, mYSave, mRotSave, mRotCentXSave, mRotCentYSave;
	private int mZSave;
	private int mStockPos, mPlayMode;
	private Integer mTyp;
	private Handler mHandler;
	private boolean mGrabbed = false;
	private float mGrabbedPosY = 0;
	private boolean saved = false, restore;
	
	private Vector2 start, end;
	private float speed, distance, directionX, directionY;
	private boolean moving, sendEndEvent;
	
	public CardTouchSprite(int typ, float pX, float pY, float hand, TextureRegion pTextureRegion, VertexBufferObjectManager pVertexBufferObjectManager, String card, int stockPos, Handler mHandler, int playMode, Partie partie, Scene scene) {
		super(pX, pY, pTextureRegion, pVertexBufferObjectManager);
		
		this.setIgnoreUpdate(false);
		
		mCard = card;
		this.setRotation(hand);
		mStockPos = stockPos;
		mTyp = typ;
		this.mHandler = mHandler;
		speed = 1400;
		distance = 0;
		mPlayMode = playMode;
		mPartie = partie;
		mScene = scene;
    }
	
	public int getStockPos(){
		return mStockPos;
	}
	
	public String getCard(){
		return mCard;
	}
	
	public float getXSave(){
		return mXSave;
	}
	
	public float getYSave(){
		return mYSave;
	}
	
	public void setStockPos(int pos){
		mStockPos = pos;
	}

	@Override
    public boolean onAreaTouched(final TouchEvent pSceneTouchEvent, final float pTouchAreaLocalX, final float pTouchAreaLocalY) {
		if(this.mPartie.mGameStatus == Partie.STATUS_HUMAN) {
			// only react to cards that KI finds playable
			if(KI.isPossible(this.mPartie.getLastSpiel(), this.getCard(), this.mPartie.getPlayers().get(0).getCardStock(), this.mPartie.getLastStich())) {
				switch (pSceneTouchEvent.getAction()) {
				
				case TouchEvent.ACTION_DOWN:
					if (mPlayMode == Animation.PLAY_MODE_DRAG_AND_DROP) {
						if (this.getY() > 480) {
							save();
							this.setRotation(0);
							this.setPosition(pSceneTouchEvent.getX() - 107, pSceneTouchEvent.getY() - 168);
							this.setZIndex(20);
							mScene.sortChildren();
							mGrabbed = true;
							mGrabbedPosY = this.getY();
						}
					} else if (mPlayMode == Animation.PLAY_MODE_TOUCH) {
						playCard();
						return false;
					}
					break;
				case TouchEvent.ACTION_UP:
					if (mGrabbed) {
						mGrabbed = false;
						if ((mGrabbedPosY - this.getY() < 24) || this.mPartie.mGameStatus != Partie.STATUS_HUMAN) {
							restore();
							mScene.sortChildren();
							return true;
						} else {
							// User want to play this card
							playCard();
							return false;
						}
					}
					break;
				case TouchEvent.ACTION_MOVE:
					if (mGrabbed) {
						this.setPosition(pSceneTouchEvent.getX() - 107, pSceneTouchEvent.getY() - 168);
						return true;
					}
					break;
				}
			}
			return true;
		}else{
			return false;
		}
    }

    /**
     * Starts moving the card from its current position to the position (pX/pY).
     * @param pX
     * @param pY
     * @param speed
     * @param sendEndEvent whether or not to send end event after move is finished
     * @param restore whether or not to restore
     */
    public void move(float pX, float pY, float speed, boolean sendEndEvent, boolean restore){
    	this.move(this.getX(), this.getY(), pX, pY, speed, sendEndEvent, restore);
    }

    /**
     * Starts moving the card from (pStartX/pStartY) to the position (pX/pY)
     * @param pStartX
     * @param pStartY
     * @param pX
     * @param pY
     * @param speed
     * @param sendEndEvent
     * @param restore
     */
    public void move(float pStartX, float pStartY, float pX, float pY, float speed, boolean sendEndEvent, boolean restore){

        this.sendEndEvent = sendEndEvent;
        this.restore = restore;

        if(pStartX == pX && pStartY == pY){
            end = new Vector2(pX, pY);
            this.setEndPos();
            return;
        }

        this.setPosition(pStartX, pStartY);

        start = new Vector2(pStartX, pStartY);
        end = new Vector2(pX, pY);
        distance = (float) Math.sqrt((pStartX - pX) * (pStartX - pX) + (pStartY - pY) * (pStartY - pY));
        directionX = ( pX - pStartX ) / distance;
        directionY = ( pY - pStartY ) / distance;
        this.speed = speed;

        this.moving = true;
    }

    /**
     * Moves the card on by speed per second towards the end position of move()
     */
    @Override
    public void onUpdate(float pSecondsElapsed){
        if(moving){
            float covered = (float) Math.sqrt((this.getX() - start.x) * (this.getX() - start.x) + (this.getY() - start.y) * (this.getY() - start.y)) + speed * pSecondsElapsed;
            if(covered >= distance){
                this.setEndPos();
            } else {
                this.setPosition(start.x + directionX * covered, start.y + directionY * covered);
            }
        }
        super.onUpdate(pSecondsElapsed);
    }

    /**
     * Saves some parameters for the entity.
     * Use restore() method to restore entity with saved parameters
     */
	public void save(){
		mXSave = this.getX();
		mYSave = this.getY();
		mRotSave = this.getRotation();
		mRotCentXSave = this.getRotationCenterX();
		mRotCentYSave = this.getRotationCenterY();
		mZSave = this.getZIndex();
		saved = true;
	}

    /**
     * Restores the entity with the parameters that where saved by the save() method
     */
	public void restore(){
		if(saved){
			this.setRotationCenter(mRotCentXSave, mRotCentYSave);
			this.setRotation(mRotSave);
			this.setPosition(mXSave, mYSave);
			this.setZIndex(mZSave);
			mGrabbed = false;
			saved = false;
		}
	}

    /**
     * Sets the entity to the end position and stops the "moving" state
     */
    private void setEndPos(){
        this.setPosition(end.x, end.y);
        moving = false;
        if(restore){
            restore();
        }
    }

	/**
	 * Sends a message to the handler to play the card
	 */
	private void playCard(){
		saved = false;
    	Message msg = mHandler.obtainMessage(mTyp);
    	Bundle bundle = new Bundle();
		bundle.putInt("cardNo", mStockPos);
		msg.setData(bundle);
		mHandler.sendMessage(msg);
	}
}
