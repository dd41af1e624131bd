/*
 * Holds the state of one Jass match. This covers the four players, the settings read from a launch
 * Bundle, the Spiel rounds played so far, the dealer, and public status fields the game loop reads
 * and writes. New rounds are created through addSpiel, which also advances the round counter that
 * getStichCount relies on. reset clears match progress but keeps the players and settings.
 */
package ch.weltarel.swissjass;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;

public class Partie {
	
	/**
	 * Holds four players with ids 0 to 3, created in the constructor.
	 */
	private ArrayList<Player> mPlayers;
	private Context mContext = null;
	public int mGameTyp;
	public int mWeisSetting = 0;
	public boolean mBigWeis = true;
	public boolean mFour678Weis = true;
	public boolean m3Colors = false;
	public int mCarddesk = 0;
	public int mEndPoints = 1000;
	public int mEndSpiele = 16;
	private ArrayList<Spiel> mSpiele = new ArrayList<Spiel>();
	/**
	 * The dealer's seat, from 0 to 3.
	 */
	private int mGeber = 2;
	/**
	 * addSpiel and reset keep this equal to mSpiele.size(), while setSpieleCount sets it directly.
	 */
	private int mSpieleCount = 0;
	public boolean mEndOfGame = false;
	public int mWinner = 0;
	public int mWinnerTeam = 0;
	public boolean mContinueGame = false;
	public boolean mSaveGame = false;
	public int mGameStatus = -1;
	public int mGameStatusSaved = -1;
	public int mRemotePlayerCounter = 1;
	public Bundle mBundle;
	
	public String mCardSuffix;
	public int mMultiplayerMode;
	public int mMultiplayerType;
	public int mLocalPlayer;
	public String[] mCardColors;
	
	public static final int GAME_TYP_SCHIEBER_EINFACH = 0;
	public static final int GAME_TYP_SCHIEBER_DOPPELT = 1;
	public static final int GAME_TYP_SCHIEBER_UNDENUFE_OBENABE = 2;
	public static final int GAME_TYP_SCHIEBER_UNDENUFE_OBENABE_DREIFACH = 3;
	public static final int GAME_TYP_SCHIEBER_EIGENE_EINSTELLUNGEN = 4;
	public static final int GAME_TYP_COIFFEUR = 5;
	public static final int GAME_TYP_DIFFERENZLER_VERDECKT = 6;
	
	public static final int STATUS_STOPPED = -1;
	public static final int STATUS_CONTINUE = 0;
	public static final int STATUS_RUNNING = 1;
	public static final int STATUS_HUMAN = 2;
	public static final int STATUS_WAITING_FOR_TRUMPF = 3;
	public static final int STATUS_REMOTE = 4;
	public static final int STATUS_STICH_END = 5;
	public static final int STATUS_SPIEL_END = 6;
	public static final int STATUS_PARTIE_END = 7;
	public static final int STATUS_START_GAME = 8;
	public static final int STATUS_SHOW_WEIS = 9;
	public static final int STATUS_REMOVE_WEIS = 10;
	public static final int STATUS_WEIS_REMOVED = 11;
	public static final int STATUS_STOP_GAME = 12;
	public static final int STATUS_STOP_SAVE_GAME = 13;
	public static final int STATUS_WAITING_FOR_CLIENT_CARD = 14;
	public static final int STATUS_WAITING_FOR_SERVER = 15;
	
	public static final int STATUS_MOVE_COMP_CARD = 16;
	public static final int STATUS_MOVE_HUMAN_CARD = 17;
	public static final int STATUS_REMOVE_STICH = 18;
	public static final int STATUS_UNDO_CARD = 19;
	public static final int STATUS_WAITING_FOR_CLIENT_TRUMPF = 20;
	
	public static final int STATUS_WAITING_FOR_CLIENT_TOUCH = 21;
	public static final int STATUS_WAITING_FOR_TOUCH = 22;
	public static final int STATUS_SHOW_INVITATION = 23;
	public static final int STATUS_SEND_LOG = 24;
	public static final int STATUS_NEW_GAME = 25;
	public static final int STATUS_ANSAGE = 26;
	public static final int STATUS_WAITING_FOR_CLIENT_ANSAGE = 27;
	public static final int STATUS_HOLD_GAME = 28;
	
	public static final int CARD_TYPE_FRENCH = 0;
	public static final int CARD_TYPE_GERMAN = 1;
	
	Partie(Bundle pBundle, Context pContext) {		
		mBundle = pBundle;
		mContext = pContext;
		mPlayers = new ArrayList<Player>();
		
		mPlayers.add(new Player(0));
		mPlayers.add(new Player(1));
		mPlayers.add(new Player(2));
		mPlayers.add(new Player(3));
		
		// Each setting falls back to a default when its key is missing from the Bundle.
		mGameTyp = pBundle.getInt("GameTyp", 0);
		mMultiplayerMode = pBundle.getInt("MPMode", 0);
		mMultiplayerType = pBundle.getInt("MPType", 0);
		mLocalPlayer = pBundle.getInt("ClientPlayer", -1);
		mRemotePlayerCounter = pBundle.getInt("RemotePlayerCounter", 1);
		mWeisSetting = pBundle.getInt("Weis", 0);
		mBigWeis = pBundle.getBoolean("bigWeis", true);
		mFour678Weis = pBundle.getBoolean("four678Weis", true);
		m3Colors = pBundle.getBoolean("3Colors", false);
		mEndSpiele = pBundle.getInt("Spiele", 16);
		
		// Coiffeur always plays with weis setting 1, overriding the Bundle value.
		if(mGameTyp == GAME_TYP_COIFFEUR)
			mWeisSetting = 1;
		
		mCarddesk = pBundle.getInt("CardTyp", CARD_TYPE_FRENCH);
		
		if(mCarddesk == CARD_TYPE_FRENCH)
			mCardSuffix = "_f";
		else
			mCardSuffix = "_g";
		
		if(mGameTyp == GAME_TYP_COIFFEUR) {
			if(mCardSuffix.equalsIgnoreCase("_g"))
				mCardColors = Carddesk.COIFFEUR_CARD_COLORS_G;
			else
				mCardColors = Carddesk.COIFFEUR_CARD_COLORS_F;
		} else
			mCardColors = Carddesk.CARD_COLORS;
		
		// OpenGamePlayer 4 picks a random dealer. Otherwise the dealer is two seats on, wrapped
		// into 0 to 3; for example, 3 gives 5 and then 1.
		if(pBundle.getInt("OpenGamePlayer", 0) == 4)
			mGeber = (int)(Math.random() * 4); 		// random
		else {
			mGeber = pBundle.getInt("OpenGamePlayer", 0) + 2;
			
			if(mGeber > 3)
				mGeber -= 4; 
		}
	}
	
	public ArrayList<Player> getPlayers() {
		return mPlayers;
	}
	
	public Player getPlayer(int pPlayerId) {
		return mPlayers.get(pPlayerId);
	}
	
	public int getGeber() {
		return mGeber;
	}
	
	public ArrayList<Spiel> getSpiele() {
		return mSpiele;
	}
	
	public int getSpieleCount() {
		return mSpieleCount;
	}
	
	public Context getContext() {
		return mContext;
	}
	
	public void setGameTyp(int pGameTyp) {
		mGameTyp = pGameTyp;
	}
	
	public void setSpieleCount(int pSpieleCount) {
		 mSpieleCount = pSpieleCount;
	}
	
	/**
	 * Adds the round and bumps the counter together, so getLastSpiel and getStichCount see it at
	 * once.
	 */
	public Spiel addSpiel() {
		Spiel spiel = new Spiel(this);
		mSpiele.add(spiel);
		mSpieleCount++;
		return spiel;
	}
	
	public void setGeber(int pGeber) {
		// Only values above 3 wrap, to 0; negative seats pass through unchanged.
		if(pGeber > 3)
			pGeber = 0;
		
		mGeber = pGeber;
	}
	
	/**
	 * Counts each earlier round as 9 Stiche plus the Stiche in the current round; for example, 3
	 * rounds with 4 Stiche in the last give 22. mSpieleCount must not exceed the list size.
	 */
	public int getStichCount() {
		if(mSpieleCount > 0)
			return (mSpieleCount - 1) * 9 + mSpiele.get(mSpieleCount - 1).getStichCount();
		else
			return 0;
	}
	
	/**
	 * Needs at least one Spiel, because on an empty list ArrayList.get throws
	 * IndexOutOfBoundsException.
	 */
	public Spiel getLastSpiel() {
		return mSpiele.get(mSpiele.size() - 1);
	}
	
	/**
	 * Also needs the last Spiel to hold at least one Stich.
	 */
	public Stich getLastStich() {
		Spiel spiel = getLastSpiel();
		return spiel.getStiche().get(spiel.getStiche().size() - 1);
	}
	
	public void reset() {
		// A new list is assigned, so a list obtained earlier from getSpiele keeps the old rounds.
		mSpiele = new ArrayList<Spiel>();
		
		mGeber = (int)(Math.random() * 4);
		mSpieleCount = 0;
		mEndOfGame = false;
		mWinner = 0;
		mWinnerTeam = 0;
		mContinueGame = false;
		mSaveGame = false;
		mGameStatus = STATUS_STOPPED;
		mGameStatusSaved = STATUS_RUNNING;
		mRemotePlayerCounter = 1;
	}
	
	public int getCoiffeurAnsagePlayer() {
		// The Coiffeur announcer is the seat after the dealer, with seat 3 wrapping to 0.
		if(mGeber + 1 > 3)
			return 0;
		else
			return mGeber + 1;
	}
}
