/*
 * Counts down a per-turn time limit once a second on its own Timer thread. When the limit runs
 * out, it posts the message that makes the human's move automatically, chosen by the game status.
 * The constructor starts the schedule at once, but counting stays paused until resume, and pause
 * resets the count and adapts the limit. run, pause and resume synchronize on this object.
 */
package ch.weltarel.swissjass;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.Timer;
import java.util.TimerTask;

public class AutoPlayTimer extends TimerTask{
	private Handler handler;
	private Partie partie;
	private Animation animation;
	/**
	 * Starts paused, and resume unpauses only if the limit given to the constructor was above 0.
	 */
	private boolean paused = true;
	private int timeLimit = 0;
	private int fullTimeLimit = 0;
	private int timer = 0;
	private boolean enable = false;
	private String text;
	private Timer timerThread;
	
	public AutoPlayTimer(int time, Handler hd, Partie p, Animation ani, Context cxt) {
		partie = p;
		handler = hd;
		animation = ani;
		text = cxt.getResources().getString(R.string.timeLimit)+": ";
		timeLimit = time;
		fullTimeLimit = time;
		if (time>0) enable = true;
		timerThread = new Timer();
		timerThread.scheduleAtFixedRate(this, 1000, 1000 );
	}
	
	/**
	 * Also cancels the Timer, so its thread runs no further ticks.
	 */
	@Override
	public boolean cancel() {
		timerThread.cancel();
		return super.cancel();
		
	}
	
	@Override
	public synchronized void run() {
		if (!paused) {
			if (timer<=timeLimit) animation.showStatus(text+(timeLimit-timer));
			// Fires on every tick from the limit onward until pause is called, because timer keeps
			// growing; with a limit of 5 the action goes out at ticks 5, 6 and so on.
			if (timer>=timeLimit) {
				// time is up: act automatically depending on the game status
				switch(partie.mGameStatus) {
				case Partie.STATUS_WAITING_FOR_TRUMPF: makeTrumpf(); break;
				case Partie.STATUS_HUMAN: playCard(); break;
				case Partie.STATUS_ANSAGE: makeAnsage(); break;
				case Partie.STATUS_NEW_GAME: 
					Message msg = handler.obtainMessage(Animation.TOUCH_TEXT);
					Bundle bundle = new Bundle();
					bundle.putInt("id", Animation.TOUCH_TEXT_NO);
					msg.setData(bundle);
					handler.sendMessage(msg); break;
					
				}
			}
			timer++;
		}
	}
	
	public synchronized void pause() {
		paused = true;
		// The limit shrinks after a timeout and resets after a move in time: a full limit of 30
		// gives 20, then 10, and stays at 10 because only limits above 10 shrink, while a move
		// before expiry restores 30.
		if (timer>=timeLimit) {
			if (timeLimit>10) {
				timeLimit = timeLimit-10;
			}
		}
		else {
			timeLimit = fullTimeLimit;
		}
		timer = 0;
		
	}
	
	public synchronized void resume() {
		if (enable) {
			paused = false;
		}
	}
	
	private void playCard() {
		Message msg = handler.obtainMessage(Animation.CARD_SPRITE);
        Bundle bundle = new Bundle();
        bundle.putInt("cardNo", 99);
        msg.setData(bundle);
        handler.sendMessage(msg);
	}
	
	private void makeTrumpf() {
		Message msg = handler.obtainMessage(Animation.TRUMPF_COLOR_SPRITE);
        Bundle bundle = new Bundle();
        bundle.putInt("id", 99);  //trumpf id
        msg.setData(bundle);
        handler.sendMessage(msg);
	}
	
	private void makeAnsage() {
		Message msg = handler.obtainMessage(Animation.TOUCH_TEXT);
		Bundle bundle = new Bundle();
		bundle.putInt("id", 99);
		msg.setData(bundle);
		handler.sendMessage(msg);
	}
}
