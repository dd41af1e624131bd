/*
 * Holds per-mode achievement increments, win and loss counts and best scores that are still
 * waiting to be pushed to the game services, and persists them in the private SharedPreferences
 * file named by PREFERENCES. loadLocal and saveLocal use the same sixteen keys, with defaults
 * equal to the field initializers, so a missing file loads as an empty outbox. isEmpty then
 * reports whether anything is left to send. The fields are public and carry no checks of their
 * own.
 */
package ch.weltarel.swissjass;

import android.content.Context;
import android.content.SharedPreferences;

public class AccomplishmentsOutbox {
	// Do we have any outstanding data to push to the game services?
    public int schieberAchievement = 0;
    /**
     * For the achievement and game counters, 0 means nothing pending, and isEmpty counts any value
     * of 1 or more as pending.
     */
    public int coiffeurAchievement = 0;
    public int differenzlerAchievement = 0;
    public int schieberMultiplayerAchievement = 0;
    public int coiffeurMultiplayerAchievement = 0;
    public int differenzlerMultiplayerAchievement = 0;
    /**
     * A high score of -1 means no pending score, and isEmpty counts any value of 0 or more as
     * pending.
     */
    public int coiffeurHighScore = -1;
    public int diffferenzler8HighScore = -1;
    public int diffferenzler12HighScore = -1;
    public int diffferenzler16HighScore = -1;
    public int lostSchieberGames = 0;
    public int wonSchieberGames = 0;
    public int lostCoiffeurGames = 0;
    public int wonCoiffeurGames = 0;
    public int lostDifferenzlerGames = 0;
    public int wonDifferenzlerGames = 0;
    
	public static final String PREFERENCES = "GoogleGamesService";
	
	/**
	 * Returns true only when every high score is negative and every counter is below 1; a single
	 * wonCoiffeurGames of 1 with everything else at its default makes it false.
	 */
	public boolean isEmpty() {
        return coiffeurHighScore < 0 &&
        	diffferenzler8HighScore < 0 &&
            diffferenzler12HighScore < 0 &&
            diffferenzler16HighScore < 0 &&
        	schieberAchievement < 1 &&
        	coiffeurAchievement < 1 &&
        	differenzlerAchievement < 1 &&
            schieberMultiplayerAchievement < 1 &&
	        coiffeurMultiplayerAchievement < 1 &&
	        differenzlerMultiplayerAchievement < 1 &&
            lostSchieberGames < 1 &&
            wonSchieberGames < 1 &&
            lostCoiffeurGames < 1 &&
            wonCoiffeurGames < 1 &&
            lostDifferenzlerGames < 1 &&
            wonDifferenzlerGames < 1;
    }
	
	public void loadLocal(Context ctx) {
        // Mode 0 is Context.MODE_PRIVATE, and each default here mirrors its field initializer, so
        // keys that were never written load as nothing pending.
        SharedPreferences sp = ctx.getSharedPreferences(PREFERENCES, 0);
        coiffeurHighScore = sp.getInt("coiffeur_high_score", -1);
        diffferenzler8HighScore = sp.getInt("differenzler_8_high_score", -1);
        diffferenzler12HighScore = sp.getInt("differenzler_12_high_score", -1);
        diffferenzler16HighScore = sp.getInt("differenzler_16_high_score", -1);
        schieberAchievement = sp.getInt("schieber_achievement", 0);
        coiffeurAchievement = sp.getInt("coiffeur_achievement", 0);
        differenzlerAchievement = sp.getInt("differenzler_achievement", 0);
        schieberMultiplayerAchievement = sp.getInt("schieber_multiplayer_achievement", 0);
        coiffeurMultiplayerAchievement = sp.getInt("coiffeur_multiplayer_achievement", 0);
        differenzlerMultiplayerAchievement = sp.getInt("differenzler_multiplayer_achievement", 0);
        lostSchieberGames = sp.getInt("lostSchieberGames", 0);
        wonSchieberGames = sp.getInt("wonSchieberGames", 0);
        lostCoiffeurGames = sp.getInt("lostCoiffeurGames", 0);
        wonCoiffeurGames = sp.getInt("wonCoiffeurGames", 0);
        lostDifferenzlerGames = sp.getInt("lostDifferenzlerGames", 0);
        wonDifferenzlerGames = sp.getInt("wonDifferenzlerGames", 0);
    }
	
	/**
	 * Writes all sixteen values under exactly the keys loadLocal reads; renaming a key on only one
	 * side would lose that value across restarts.
	 */
	public void saveLocal(Context ctx) {
        SharedPreferences.Editor spe = ctx.getSharedPreferences(
                PREFERENCES, 0).edit();
        spe.putInt("coiffeur_high_score", coiffeurHighScore);
        spe.putInt("differenzler_8_high_score", diffferenzler8HighScore);
        spe.putInt("differenzler_12_high_score", diffferenzler12HighScore);
        spe.putInt("differenzler_16_high_score", diffferenzler16HighScore);
        spe.putInt("schieber_achievement", schieberAchievement);
        spe.putInt("coiffeur_achievement", coiffeurAchievement);
        spe.putInt("differenzler_achievement", differenzlerAchievement);
        spe.putInt("schieber_multiplayer_achievement", schieberMultiplayerAchievement);
        spe.putInt("coiffeur_multiplayer_achievement", coiffeurMultiplayerAchievement);
        spe.putInt("differenzler_multiplayer_achievement", differenzlerMultiplayerAchievement);
        spe.putInt("lostSchieberGames", lostSchieberGames);
        spe.putInt("wonSchieberGames", wonSchieberGames);
        spe.putInt("lostCoiffeurGames", lostCoiffeurGames);
        spe.putInt("wonCoiffeurGames", wonCoiffeurGames);
        spe.putInt("lostDifferenzlerGames", lostDifferenzlerGames);
        spe.putInt("wonDifferenzlerGames", wonDifferenzlerGames);
        // commit writes synchronously on the calling thread, unlike apply.
        spe.commit();
    }
}
