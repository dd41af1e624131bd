/*
 * Turns raw room data into display strings once, in the constructor, and exposes them through
 * getters that never change them afterwards.
 */
package ch.weltarel.swissjass;

import android.content.Context;

import java.util.Iterator;
import java.util.List;

import sfs2x.client.entities.User;

public class OnlineRoom {
	
	private String mName;
	private String mGameType;
	private int mGameTypeNo;
	private String mPlayers;
	private String mWeisSettings;
	private String mTarget;
	private String mProtected;
	private boolean mIsHidden;
	
	OnlineRoom(Context context, int cardType, String name, int gameType, List<User> players, int weisSettings, int target, boolean isProtected, boolean isHidden) {
		String[] gameItems;
		
		if(cardType == Partie.CARD_TYPE_FRENCH)
			gameItems = context.getResources().getStringArray(R.array.gameItemsFranzFull);
		else
			gameItems = context.getResources().getStringArray(R.array.gameItemsGermanFull);
		
		String[] weisItems = context.getResources().getStringArray(R.array.weisItems);
		
		mName = context.getString(R.string.room) + ": " + name; 
		
		// A value of 99 or above means no game type and shows as blank, while lower values index
		// the name array.
		if(gameType < 99)
			mGameType = gameItems[gameType];
		else
			mGameType = "";
		
		mGameTypeNo = gameType;
		mIsHidden = isHidden;
		
		mPlayers = "";
		for(Iterator<User> i = players.iterator(); i.hasNext();) {
			User user = i.next();
			
			// Adds a separator before every name except the first; for example, users A, B and C
			// give "A, B, C".
			if(!mPlayers.equalsIgnoreCase(""))
				mPlayers += ", ";
			
			mPlayers += user.getName();
		}
		// weisSettings must be a valid index into weisItems.
		mWeisSettings = weisItems[weisSettings];
		
		// Coiffeur shows no target, Differenzler shows a game count, and every other type shows
		// target points.
		if(gameType == Partie.GAME_TYP_COIFFEUR)
			mTarget = "";
		else if(gameType == Partie.GAME_TYP_DIFFERENZLER_VERDECKT)
			mTarget = context.getString(R.string.zielspieleTitle) + ": " + target;
		else
			mTarget = context.getString(R.string.targetPoints) + ": " + target;
		
		// When the room is not protected, mProtected stays null, so getProtected returns null.
		if(isProtected)
			mProtected = context.getString(R.string.protected_room);
	}
	
	public String getName() {
		return mName;
	}
	
	public String getGameType() {
		return mGameType;
	}
	
	public int getGameTypeNo() {
		return mGameTypeNo;
	}
	
	public String getPlayers() {
		return mPlayers;
	}
	
	public String getWeisSettings() {
		return mWeisSettings;
	}
	
	public String getTarget() {
		return mTarget;
	}
	
	public String getProtected() {
		return mProtected;
	}
	
	public boolean getIsHidden() {
		return mIsHidden;
	}
}
