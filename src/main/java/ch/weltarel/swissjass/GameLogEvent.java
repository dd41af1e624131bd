/*
 * Holds one entry of the game log: the log type, round, trick, player, card data, trump data,
 * points, game type, weis setting and schiebe player. Each entry is timestamped when it is
 * created. toString writes the entry as the semicolon-separated line that GameLog saves, and
 * GameLog reads it back by field position, so that order must stay fixed.
 */
package ch.weltarel.swissjass;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class GameLogEvent {
	private String mDate;
	private int mLogType;
	private int mSpiel;
	private int mStich;
	private int mPlayer;
	private String mCard;
	private String mCardStock;
	private int mTrumpfFactor;
	private String mTrumpfColor;
	/**
	 * Filled from the spielPoints argument of GameLog.addEvent.
	 */
	private int mEndOfGamePoints;
	private int mGameType;
	private int mWeisSetting;
	private int mSchiebePlayer;
	
	
	GameLogEvent(int logType,int spiel,int stich,int player,String card,	String cardStock,
    		int trumpfFactor,String trumpfColor, int endOfGamePoints, int gameType, int weisSetting, int schiebePlayer){
		
		// Millisecond precision keeps events logged in quick succession distinguishable.
		DateFormat df = new SimpleDateFormat("yyyy-MM-d-hh:mm:ss:SSS");
    	this.mLogType = logType;
    	this.mDate = df.format(new Date());
    	this.mSpiel = spiel;
    	this.mStich = stich;
    	this.mPlayer = player;
    	this.mCard = card;
    	this.mCardStock = cardStock;
    	this.mTrumpfFactor = trumpfFactor;
    	this.mTrumpfColor = trumpfColor;
    	this.mEndOfGamePoints = endOfGamePoints;
    	this.mGameType = gameType;
    	this.mWeisSetting = weisSetting;
    	this.mSchiebePlayer = schiebePlayer;
		
	}
	
	/**
	 * Used by GameLog.readCSV to put back the timestamp stored in the file.
	 */
	void setDate(String date){
		this.mDate = date;
	}
	
	public int getLogType(){		
		return this.mLogType;		
	}
	
	public int getSpiel(){		
		return this.mSpiel;		
	}
	
	public int getStich(){		
		return this.mStich;		
	}
	
	public int getPlayer(){		
		return this.mPlayer;		
	}
	
	public String getCard(){		
		return this.mCard;		
	}
	
	public String getCardStock(){	
		return this.mCardStock;		
	}
	
	 public int getTrumpfFactor(){	
		 return this.mTrumpfFactor;		 
	 }
	 
	 public String getTrumpfColor(){
		 return this.mTrumpfColor;		 
	 }
	 
	 public int getEndOfGamePoints(){
		return this.mEndOfGamePoints;		 
	 }
	 
	 public int getGameType(){
		 return this.mGameType;		 
	 }
	 
	 public int getWeisSetting(){
		 return this.mWeisSetting;		 
	 }
	 
	 public int getSchiebePlayer(){
		 return this.mSchiebePlayer;		 
	 }
	    	    
	 @Override
	 public String toString(){
		 return this.mDate + ";" + this.mLogType + ";" + 
				this.mSpiel + ";" + this.mStich + ";" + this.mPlayer + ";"+
				this.mCard + ";" + this.mCardStock + ";" +  this.mTrumpfFactor + ";" +
				this.mTrumpfColor + ";" + this.mEndOfGamePoints + ";" + this.mGameType + ";" + 
				this.mWeisSetting + ";" + this.mSchiebePlayer +"\n";
		 
	 }
	
}
