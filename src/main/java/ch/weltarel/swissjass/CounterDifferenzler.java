/*
 * Tracks Differenzler scoring for four players, indexed 0 to 3: each player's announced points for
 * the round, the trick points collected so far and the absolute gap between the two. Gaps are
 * added to a running match total once the ninth trick is scored, and lower totals rank better.
 * addStichPoints drives all of it, so announcements must be set before tricks are added. The
 * constructor also reads the game preferences and hands them to the Animation.
 */
package ch.weltarel.swissjass;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class CounterDifferenzler{
		
	/**
	 * Sum of each player's per-round gaps over the whole match; lower is better.
	 */
	private int[] mPartieDifferenzPoints;
	private int[] mSpielDifferenzPoints;
	/**
	 * Points each player announced for the current round; the gap is measured against these.
	 */
	private int[] mSpielAnsagePoints;
	public int[] mTotalSpielPoints;			
	/**
	 * True once the current round's gaps have been added to mPartieDifferenzPoints, so an undo of
	 * the last trick subtracts them exactly once.
	 */
	private boolean mRoundCounted;
	private Animation mAnimation;
	private Context mCtx;
	private Partie mPartie;
	
	CounterDifferenzler(Partie partie,Animation animation){
		
		this.mTotalSpielPoints = new int[4];
		this.mPartieDifferenzPoints = new int[4];
		this.mSpielDifferenzPoints = new int[4];
		this.mSpielAnsagePoints = new int[4];
		this.mCtx = partie.getContext();
		this.mAnimation = animation;
		this.mPartie = partie;
		this.getPreferences();
		
	}
			
	public int getPartieDifferenzPoints(int player){
		
		return this.mPartieDifferenzPoints[player];			
		
	}
	
	public int getSpielDifferenzPoints(int player){			
		
		return this.mSpielDifferenzPoints[player];		 			
	
		
	}		
	
	public int getSpielAnsagePoints(int player){			
		
		return this.mSpielAnsagePoints[player];			
		
	}		
	
	public int getTotalSpielPoints(int player){			
		
		return this.mTotalSpielPoints[player];			
		
	}		
	
	public void setPartieDifferenzPoints(int player,int points){			
			
		this.mPartieDifferenzPoints[player] = points;
			
	}		
	
	public void setSpielAnsagePoints(int player,int points){			
			
		this.mSpielAnsagePoints[player] = points;
			
	}				
	
	public void setSpielDifferenzPoints(int player, int points){
		
		this.mSpielDifferenzPoints[player] = points;
		
	}
	
	/**
	 * Clears only the collected trick points; announcements, round gaps and match totals stay.
	 */
	public void resetSpielPoints(){
		this.mTotalSpielPoints = new int[4];
	}
	
	/**
	 * Negative stichPoints mark an undo. After adding, every player's gap is recomputed, e.g.
	 * announced 50 and collected 38 gives 12, and 62 collected would also give 12.
	 */
	public void addStichPoints(int player,int stichPoints){	
		 		
		int differenz;		
		
		// The first trick of a round starts from zero collected points and zero gaps.
		if(this.mPartie.getLastSpiel().getStichCount() == 1){
			
			this.mTotalSpielPoints = new int[4];
			this.mSpielDifferenzPoints = new int[4];
		}
		
		//an undo of the round's last trick takes the counted round off the totals again
		if (this.mPartie.getLastSpiel().getStichCount() == 9 && stichPoints < 0 && this.mRoundCounted){
			// Uses the gaps as they stood when the round was counted, before this undo changes the
			// player's total below.
			for (int i = 0;i<4;i++){
				this.mPartieDifferenzPoints[i] = this.mPartieDifferenzPoints[i] - this.mSpielDifferenzPoints[i];
			}
			this.mRoundCounted = false;
		}
		
		this.mTotalSpielPoints[player] = this.mTotalSpielPoints[player] + stichPoints;
																				
		for (int i=0;i<4;i++){
			
			differenz = this.mSpielAnsagePoints[i] - this.mTotalSpielPoints[i];
			
			if (differenz<0) differenz = differenz * (-1);
			this.mSpielDifferenzPoints[i] = differenz;
			
		}		
		
		// Only the local player's own numbers are pushed to the display.
		if(player == this.mAnimation.mClientPlayer)
			this.mAnimation.setDifferenzlerStichPoints(this.mTotalSpielPoints[player],this.mSpielDifferenzPoints[player]);
		
		//update differenzler totals
		if (this.mPartie.getLastSpiel().getStichCount() == 9 && stichPoints >= 0){
			for (int i = 0;i<4;i++){
				this.mPartieDifferenzPoints[i] = this.mPartieDifferenzPoints[i] + this.mSpielDifferenzPoints[i];
			}
			this.mRoundCounted = true;
		}
						
		
	}
			
	/**
	 * Returns the index with the lowest match total; a strict comparison means a tie goes to the
	 * lower index.
	 */
	public int getBestPlayer(){
		int min = this.mPartieDifferenzPoints[0]; 
		int rank = 0;
		
		for (int i=1;i<4;i++){
			if(this.mPartieDifferenzPoints[i] < min){
				min = this.mPartieDifferenzPoints[i];
				rank = i;
			}
		}
		
		return rank;
	}
	
	/**
	 * cardPlayType is stored as a string and parsed to an int here; each value falls back to its
	 * default when the key is missing.
	 */
	private void getPreferences(){
		
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this.mCtx);
		this.mAnimation.setGamePrefs(preferences.getInt("speedRate", 60),
				  preferences.getBoolean("cardAnimation", true),
				  preferences.getBoolean("autoResume", false),
				  Integer.valueOf(preferences.getString("cardPlayType", "0")), 
				  this.mPartie.mEndSpiele,
				  preferences.getBoolean("showValidCards", true),
				  preferences.getBoolean("showBestStichCard", false),
				  preferences.getBoolean("showWinnerCard", true),
				  preferences.getBoolean("showHighestCardStich", false),
				  preferences.getBoolean("showHighestCardDesk", false),
				  preferences.getBoolean("showPlayedCards", false),
				  preferences.getBoolean("showTrumpfCounter", false),
				  preferences.getBoolean("showHint", false),
				  preferences.getBoolean("showStichPoints", false),
				  preferences.getBoolean("showOpenSpielPoints", false),
				  preferences.getBoolean("showUndo",false),
				  preferences.getBoolean("logGame", true));
	}
	
	public void reset(){			
		
		this.mTotalSpielPoints = new int[4];
		this.mPartieDifferenzPoints = new int[4];
		this.mSpielDifferenzPoints = new int[4];
		this.mSpielAnsagePoints = new int[4];
			
	}		
	
	/**
	 * Adds player/10 to each total so ties break toward the lower index, then counts how many
	 * others score lower. With totals 20, 10, 20, 5, player 0 has 20.0 against 20.2, 10.1 and 5.3
	 * and gets rank 3, while player 2 gets rank 4.
	 */
	public int getRank(int player){
		
		int rank = 1;
		float t = 0;
		float w = 0;
		
		w = (float)player/10; // Tie rules - the lowest player wins
		
		for (int i=0;i<4;i++){
			t = this.mPartieDifferenzPoints[i] + (float)i/10;
			if(t<(this.mPartieDifferenzPoints[player] + w)   && i != player)  rank += 1;			
		}
		
		return rank;					
	}
}
