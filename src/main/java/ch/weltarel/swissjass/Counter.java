/*
 * Keeps score for a four-player Jass game. Points from tricks and Weis, and trick counts, are
 * added up per player at two levels: the current Spiel, which is reset between deals, and the
 * whole Partie. Players 0 and 2 form team 1 and players 1 and 3 form team 2. Every added score is
 * multiplied by the current trumpfFactor, which setTrumpfFactor derives from the chosen trump and
 * the colorFactors of the game type. In Coiffeur games the trump team's points are also kept per
 * factor column and turned into a separate total, and the winner is set explicitly instead of by
 * reaching endOfGamePoints. The constructor reads target points, colour factors, display settings
 * and the stored high score from the default SharedPreferences, and the Animation is updated on
 * each add, reset and show call.
 */
package ch.weltarel.swissjass;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import java.util.UUID;

public class Counter {
    // color factors per game type
    private final int[][] factorArray = new int[][]{
            {1, 1, 1, 1, 0, 0, 0, 0},
            {2, 1, 2, 1, 0, 0, 0, 0},
            {1, 1, 1, 1, 1, 1, 0, 0},
            {2, 1, 2, 1, 3, 3, 0, 0},
            {1, 1, 1, 1, 1, 1, 0, 0},
            {1, 2, 3, 4, 5, 6, 7, 8}};
    /**
     * Factors each team can still play in Coiffeur. setPlayedCoiffeurColor zeroes a slot, and
     * resetCoiffeurColorFactors copies a team's row into colorFactors.
     */
    private int[][] coiffeurTeamFactors = new int[][]{
            {1, 2, 3, 4, 5, 6, 7, 8},               // Team 1
            {1, 2, 3, 4, 5, 6, 7, 8}};              // Team 2
    /**
     * Rows are players 0 to 3. Column k holds the trump team's trick points already multiplied by
     * factor k+1, so only factors 1 to 8 fit.
     */
    private int[][] coiffeurSpielStichPoints = new int[][]{
            {0, 0, 0, 0, 0, 0, 0, 0},               // Player 1
            {0, 0, 0, 0, 0, 0, 0, 0},               // Player 2
            {0, 0, 0, 0, 0, 0, 0, 0},               // Player 3
            {0, 0, 0, 0, 0, 0, 0, 0}};              // Player 4
    /**
     * Targets picked by a "Points" extra of 0 to 4; larger values switch to the zielpunkte
     * preference.
     */
    private final int[] pointsArray = new int[]{1000, 1200, 1500, 2000, 2500};
    private int[] partieStichPoints = new int[4];
    private int[] partieWeisPoints = new int[4];
    private int[] partieStiche = new int[4];
    /**
     * resetSpielPoints replaces these public arrays with new ones, so a reference taken earlier
     * keeps the old values.
     */
    public int[] spielStichPoints = new int[4];
    public int[] spielWeisPoints = new int[4];
    private int[] spielStiche = new int[4];
    /**
     * Team of the player who chose trump; both setTrumpfFactor overloads set it.
     */
    private int trumpfTeam;
    private int[] colorFactors = new int[6];
    private int trumpfFactor = 1;
    private Context ctx;
    private int gameType;
    private Animation animation;
    /**
     * 0 means no winner yet; getWinnerTeam keeps the first non-zero result.
     */
    private int winnerTeam = 0;
    private int endOfGamePoints = 1000;
    private boolean pointsAdded = false;
    private int highScore;


    Counter(Context ctx, int gameType, Bundle extras, Animation animation, int endOfGamePoints) {
        this.ctx = ctx;
        this.gameType = gameType;
        // A gameType outside 0 to 5 throws ArrayIndexOutOfBoundsException here.
        colorFactors = factorArray[gameType];
        this.animation = animation;
        // Must follow the animation assignment because getPreferences passes its settings on to
        // the animation; it can also overwrite endOfGamePoints and entries of colorFactors.
        getPreferences(extras);

    }

    public boolean getPointsAdded() {
        return pointsAdded;
    }

    public void setPointsAdded(boolean value) {
        pointsAdded = value;
    }

    /**
     * Points are weighted by trumpfFactor before being added to both the spiel and partie totals
     * and sent to the animation, e.g. 20 at factor 3 adds 60 to each.
     */
    public void addStichPoints(int player, int points) {
        spielStichPoints[player] += points * trumpfFactor;
        partieStichPoints[player] += points * trumpfFactor;
        // Only the trump team's tricks enter the Coiffeur table, in column trumpfFactor - 1, so
        // trumpfFactor must be 1 to 8 at this point.
        if (KI.getTeam(player) == trumpfTeam) {
            coiffeurSpielStichPoints[player][trumpfFactor - 1] += points * trumpfFactor;
        }

        animation.setStichPoints(player, points * trumpfFactor);
    }

    /**
     * Weighted like stich points, but Weis never enters the Coiffeur table.
     */
    public void addWeisPoints(int player, int points) {
        spielWeisPoints[player] += points * trumpfFactor;
        partieWeisPoints[player] += points * trumpfFactor;
        animation.setWeisPoints(player, points * trumpfFactor);
    }

    public void addStiche(int player, int stiche) {
        spielStiche[player] += stiche;
        partieStiche[player] += stiche;
    }

    /**
     * Any team value other than 1 yields team 2's sum of players 1 and 3; the same holds for the
     * team getters below.
     */
    public int getTeamPartieStichPoints(int team) {
        return team == 1 ?
                partieStichPoints[0] + partieStichPoints[2] :
                partieStichPoints[1] + partieStichPoints[3];
    }

    public int getTeamPartieWeisPoints(int team) {
        return team == 1 ?
                partieWeisPoints[0] + partieWeisPoints[2] :
                partieWeisPoints[1] + partieWeisPoints[3];
    }

    public int getTeamSpielStichPoints(int team) {
        return team == 1 ?
                spielStichPoints[0] + spielStichPoints[2] :
                spielStichPoints[1] + spielStichPoints[3];
    }

    public int getTeamSpielWeisPoints(int team) {
        return team == 1 ?
                spielWeisPoints[0] + spielWeisPoints[2] :
                spielWeisPoints[1] + spielWeisPoints[3];
    }

    public int getTeamSpielStiche(int team) {
        return team == 1 ?
                spielStiche[0] + spielStiche[2] :
                spielStiche[1] + spielStiche[3];
    }

    public int getTeamSpielTotalPoints(int team) {
        return team == 1 ?
                spielStichPoints[0] + spielStichPoints[2] + spielWeisPoints[0] + spielWeisPoints[2] :
                spielStichPoints[1] + spielStichPoints[3] + spielWeisPoints[1] + spielWeisPoints[3];
    }

    public int getTeamPartieTotalPoints(int team) {
        return team == 1 ?
                partieStichPoints[0] + partieStichPoints[2] + partieWeisPoints[0] + partieWeisPoints[2] :
                partieStichPoints[1] + partieStichPoints[3] + partieWeisPoints[1] + partieWeisPoints[3];
    }

    /**
     * For each factor column, the two players' weighted points are divided back by the factor, cut
     * to whole tens by integer division and multiplied by the factor again. For example, 471 at
     * factor 3 gives 157, then 15, then 45, so the result counts tens, not raw points.
     */
    public int getCoffeurTeamPartieTotalPoints(int team) {
        int points = 0;
        if (team == 1) {
            for (int fac = 8; fac > 0; fac--) {
                points += (coiffeurSpielStichPoints[0][fac - 1] + coiffeurSpielStichPoints[2][fac - 1]) / fac / 10 * fac;
            }
        } else {
            for (int fac = 8; fac > 0; fac--) {
                points += (coiffeurSpielStichPoints[1][fac - 1] + coiffeurSpielStichPoints[3][fac - 1]) / fac / 10 * fac;
            }
        }
         return points;
    }

    public int getPartieStichPoints(int player) {
        return partieStichPoints[player];
    }

    public int getPartieWeisPoints(int player) {
        return partieWeisPoints[player];
    }

    public int getSpielStichPoints(int player) {
        return spielStichPoints[player];
    }

    public int getSpielWeisPoints(int player) {
        return spielWeisPoints[player];
    }

    public int getEndOfGamePoints() {
        return endOfGamePoints;
    }

    /**
     * Player 0 is the starting value and the comparison is strict, so on a tie the lower player
     * index wins.
     */
    public int getPartieBestPlayer() {
        int bestPlayer = 0;
        int bestPoints = getPartieStichPoints(0) + getPartieWeisPoints(0);
        for (int i = 1; i < 4; i++) {
            if (getPartieStichPoints(i) + getPartieWeisPoints(i) > bestPoints) {
                bestPlayer = i;
                bestPoints = getPartieStichPoints(i) + getPartieWeisPoints(i);
            }
        }
        return bestPlayer;
    }

    public int getPartieBestStichPlayer() {
        int bestPlayer = 0;
        int bestPoints = getPartieStichPoints(0);
        for (int i = 1; i < 4; i++) {
            if (getPartieStichPoints(i) > bestPoints) {
                bestPlayer = i;
                bestPoints = getPartieStichPoints(i);
            }
        }
        return bestPlayer;
    }

    /**
     * Once a winner is set it is returned unchanged. Coiffeur games never compute it here; they
     * rely on setWinnerTeam or getCoiffeurWinnerTeam. Team 1 is tested first, so if both teams
     * pass the target in the same check, team 1 wins.
     */
    public int getWinnerTeam() {
        if (winnerTeam != 0 || gameType == Partie.GAME_TYP_COIFFEUR) {
            return winnerTeam;
        }
        if (getTeamPartieTotalPoints(1) >= endOfGamePoints) {
            winnerTeam = 1;
        } else if (getTeamPartieTotalPoints(2) >= endOfGamePoints) {
            winnerTeam = 2;
        }
        return winnerTeam;
    }

    /**
     * Recomputes on every call and overwrites winnerTeam; equal Coiffeur totals give team 2.
     */
    public int getCoiffeurWinnerTeam() {
        if (getCoffeurTeamPartieTotalPoints(1) > getCoffeurTeamPartieTotalPoints(2)) {
            winnerTeam = 1;
        } else {
            winnerTeam = 2;
        }
        return winnerTeam;
    }

    /**
     * Writes only when team 1 has won and its Coiffeur total beats the high score read at
     * construction; commit writes synchronously. The highScore field is not updated here, so a
     * later call still compares against the value loaded at startup.
     */
    public void saveHighScore(UUID gameUUID) {
        if (winnerTeam == 1) {
            if (getCoffeurTeamPartieTotalPoints(1) > highScore) {
                SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(ctx);
                SharedPreferences.Editor ed = settings.edit();
                ed.putInt("highScore", getCoffeurTeamPartieTotalPoints(winnerTeam));
                ed.putString("highScoreUUID", gameUUID.toString());
                ed.commit();
            }
        }
    }


    /**
     * Only the spiel level is cleared; partie totals and the Coiffeur table keep their values.
     */
    public void resetSpielPoints() {

        spielStichPoints = new int[4];
        spielWeisPoints = new int[4];
        spielStiche = new int[4];
        animation.removeSpielPanel();
    }

    /**
     * Returns the team that took all nine tricks of the spiel, or 0 when neither did.
     */
    public int getMatchTeam() {
        int team = 0;
        if (spielStiche[0] + spielStiche[2] == 9) {
            team = 1;
        } else if (spielStiche[1] + spielStiche[3] == 9) {
            team = 2;
        }
        return team;
    }

    public int getPartieStiche(int player) {
        return partieStiche[player];
    }

    /**
     * The whole team value goes to the first player (0 or 1) and the partner is zeroed, so the
     * team getters return exactly this value. A team other than 1 or 2 changes nothing, and the
     * next two setters work the same way.
     */
    public void setTeamSpielStichPoints(int team, int points) {
        if (team == 1) {
            spielStichPoints[0] = points;
            spielStichPoints[2] = 0;
        }
        else if (team == 2){
            spielStichPoints[1] = points;
            spielStichPoints[3] = 0;
        }
    }
    public void setTeamSpielWeisPoints(int team, int points) {
        if (team == 1) {
            spielWeisPoints[0] = points;
            spielWeisPoints[2] = 0;
        }
        else if (team == 2){
            spielWeisPoints[1] = points;
            spielWeisPoints[3] = 0;
        }
    }
    public void setTeamSpielStiche(int team, int stiche) {
        if (team == 1) {
            spielStiche[0] = stiche;
            spielStiche[2] = 0;
        }
        else if (team == 2){
            spielStiche[1] = stiche;
            spielStiche[3] = 0;
        }
    }
    /**
     * The partie setters write one player directly, with no trumpfFactor weighting.
     */
    public void setPartieStichPoints(int player, int points) {
        partieStichPoints[player] = points;
    }

    public void setPartieWeisPoints(int player, int points) {
        partieWeisPoints[player] = points;
    }

    public void setPartieStiche(int player, int stiche) {
        partieStiche[player] = stiche;
    }


    /**
     * Returns the live array, so a caller's changes affect later trump factors.
     */
    public int[] getColorFactors() {
        return colorFactors;
    }

    public void setColorFactors(int[] factors) {
        colorFactors = factors;
    }

    public int getTrumpfFactor() {
        return trumpfFactor;
    }

    private void getPreferences(Bundle extras) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(ctx);
        // For custom Schieber settings the factors are parsed from string preferences; a
        // non-numeric value throws NumberFormatException.
        if (gameType == Partie.GAME_TYP_SCHIEBER_EIGENE_EINSTELLUNGEN) {
            // Get color factors from the preferences
            colorFactors[0] = Integer.valueOf(settings.getString("colorA", "1"));
            colorFactors[1] = Integer.valueOf(settings.getString("colorB", "1"));
            colorFactors[2] = Integer.valueOf(settings.getString("colorC", "1"));
            colorFactors[3] = Integer.valueOf(settings.getString("colorD", "1"));
            colorFactors[4] = Integer.valueOf(settings.getString("colorE", "1"));
            colorFactors[5] = Integer.valueOf(settings.getString("colorF", "1"));
            colorFactors[6] = Integer.valueOf(settings.getString("colorG", "1"));
            colorFactors[7] = Integer.valueOf(settings.getString("colorG", "1"));
        }

        // get points
        if (extras.getInt("Points", 0) > 4) {
            // Reached when the Points extra is above 4; an empty zielpunkte keeps the default of
            // 1000.
            if (!settings.getString("zielpunkte", "1000").equalsIgnoreCase("")) {
                endOfGamePoints = Integer.valueOf(settings.getString("zielpunkte", "1000"));
            }
        } else {
            // A Points extra of 0 to 4 indexes pointsArray, e.g. 2 gives 1500; a missing extra
            // reads as 0 and gives 1000, and a negative one throws.
            endOfGamePoints = pointsArray[extras.getInt("Points", 0)];
        }

        // set prefs in animation
        animation.setGamePrefs(settings.getInt("speedRate", 60),
                settings.getBoolean("cardAnimation", true),
                settings.getBoolean("autoResume", false),
                Integer.valueOf(settings.getString("cardPlayType", "0")),
                endOfGamePoints,
                settings.getBoolean("showValidCards", true),
                settings.getBoolean("showBestStichCard", false),
                settings.getBoolean("showWinnerCard", true),
                settings.getBoolean("showHighestCardStich", false),
                settings.getBoolean("showHighestCardDesk", false),
                settings.getBoolean("showPlayedCards", false),
                settings.getBoolean("showTrumpfCounter", false),
                settings.getBoolean("showHint", false),
                settings.getBoolean("showStichPoints", false),
                settings.getBoolean("showOpenSpielPoints", false),
                settings.getBoolean("showUndo", false),
                settings.getBoolean("logGame", true));

        // Get HighScore
        highScore = settings.getInt("highScore", 0);
    }

    /**
     * Sets the factor directly without any colour lookup, and the player's team becomes
     * trumpfTeam.
     */
    public void setTrumpfFactor(int factor, int player) {
        trumpfFactor = factor;
        trumpfTeam = KI.getTeam(player);

    }

    public void setTrumpfFactor(Spiel spiel, String trumpf) {
        // Trumpf factor from the trumpf color of the game
        String trCol;

        int player = spiel.getTrumpfPlayer();
        trCol = spiel.getTrumpfColor();
        trumpfTeam = KI.getTeam(player);
        // A two-character value starting with 8 or 7 carries the factor itself, e.g. "7x" gives 7,
        // and clears the Coiffeur trump colour on spiel. "us" and "os" are also two characters but
        // fall through to the colour lookup.
        if (trCol.length() == 2 && (trCol.substring(0, 1).equalsIgnoreCase("8") || trCol.substring(0, 1).equalsIgnoreCase("7"))) {
            // factor given directly by the first digit (8 or 7)
            trumpfFactor = Integer.valueOf(trCol.substring(0, 1));
            spiel.setCoiffeurTrumpfColor("");
        } else if (gameType == Partie.GAME_TYP_COIFFEUR) {
            // Coiffeur
            if (trCol.equalsIgnoreCase("a")) {
                // In Coiffeur, u reads slot 5 and o reads slot 4; an unmatched colour gives factor
                // 1.
                trumpfFactor = colorFactors[0];
            } else if (trCol.equalsIgnoreCase("b")) {
                trumpfFactor = colorFactors[1];
            } else if (trCol.equalsIgnoreCase("c")) {
                trumpfFactor = colorFactors[2];
            } else if (trCol.equalsIgnoreCase("d")) {
                trumpfFactor = colorFactors[3];
            } else if (trCol.equalsIgnoreCase("u")) {
                trumpfFactor = colorFactors[5];
            } else if (trCol.equalsIgnoreCase("o")) {
                trumpfFactor = colorFactors[4];
            } else if (trCol.equalsIgnoreCase("us")){
                trumpfFactor = colorFactors[6];
            } else if (trCol.equalsIgnoreCase("os")){
                trumpfFactor = colorFactors[7];
            } else {
                trumpfFactor = 1;
            }
        } else {
            // Not Coiffeur
            if (trCol.equalsIgnoreCase("a")) {
                // Outside Coiffeur, u reads slot 4 and o reads slot 5; an unmatched colour gives
                // factor 1.
                trumpfFactor = colorFactors[0];
            } else if (trCol.equalsIgnoreCase("b")) {
                trumpfFactor = colorFactors[1];
            } else if (trCol.equalsIgnoreCase("c")) {
                trumpfFactor = colorFactors[2];
            } else if (trCol.equalsIgnoreCase("d")) {
                trumpfFactor = colorFactors[3];
            } else if (trCol.equalsIgnoreCase("u")) {
                trumpfFactor = colorFactors[4];
            } else if (trCol.equalsIgnoreCase("o")) {
                trumpfFactor = colorFactors[5];
            }  else if (trCol.equalsIgnoreCase("us")){
                trumpfFactor = colorFactors[6];
            } else if (trCol.equalsIgnoreCase("os")){
                trumpfFactor = colorFactors[6];
            } else {
                trumpfFactor = 1;
            }
        }
    }

    /**
     * The first index picks one of the four per-player rows and fac is the 0-based column; the
     * value replaces the entry unweighted.
     */
    public void setCoiffeurSpielStichPoints(int team, int fac, int points) {
        coiffeurSpielStichPoints[team][fac] = points;
    }

    /**
     * In Coiffeur it shows each team's points in the current factor column plus their Coiffeur
     * totals; other game types show partie totals and zeros in the Coiffeur slots.
     */
    public void showCounter() {
        if (gameType == Partie.GAME_TYP_COIFFEUR) {
            animation.setSpielPoints(
                    (coiffeurSpielStichPoints[0][trumpfFactor - 1] + coiffeurSpielStichPoints[2][trumpfFactor - 1]),
                    (coiffeurSpielStichPoints[1][trumpfFactor - 1] + coiffeurSpielStichPoints[3][trumpfFactor - 1]),
                    trumpfFactor,
                    getCoffeurTeamPartieTotalPoints(1),
                    getCoffeurTeamPartieTotalPoints(2),
                    trumpfTeam);
        } else {
            animation.setSpielPoints(getTeamPartieTotalPoints(1), getTeamPartieTotalPoints(2), trumpfFactor, 0, 0, trumpfTeam);
        }
    }

    /**
     * Also pushes the new target to the animation; a winnerTeam that is already set is not
     * recomputed.
     */
    public void setEndOfGamePoints(int points) {
        endOfGamePoints = points;
        animation.showEndPoints(endOfGamePoints);
    }

    /**
     * Does nothing outside Coiffeur, and coiffeurTeam must be 1 or 2. With counterWert of 0 or
     * less, the team's remaining factors are copied in, including zeros for played slots.
     * Otherwise the first six slots get counterWert and the last two get 0, e.g. 2 gives
     * {2,2,2,2,2,2,0,0}.
     */
    public void resetCoiffeurColorFactors(int coiffeurTeam, int counterWert) {
        if (gameType != Partie.GAME_TYP_COIFFEUR) {
            return;
        }
        if (counterWert <= 0) {
            for (int fac = 0; fac < coiffeurTeamFactors[coiffeurTeam - 1].length; fac++) {
                colorFactors[fac] = coiffeurTeamFactors[coiffeurTeam - 1][fac];
            }
        } else {
            // fixed value for the first six colors, the rest cleared
            for (int fac = 0; fac < coiffeurTeamFactors[coiffeurTeam - 1].length; fac++) {
                if (fac < 6) {
                    colorFactors[fac] = counterWert;
                } else {
                    colorFactors[fac] = 0;
                }
            }
        }
    }

    /**
     * Returns the live row for team 1 or 2.
     */
    public int[] getCoiffeurColorFactors(int team) {
        return coiffeurTeamFactors[team - 1];
    }

    /**
     * Stores the given array itself as the team's row.
     */
    public void setCoiffeurColorFactors(int team, int[] factors) {
        coiffeurTeamFactors[team - 1] = factors;
    }

    /**
     * factor is the 0-based slot, and in the initial rows slot k holds factor k+1.
     */
    public void setPlayedCoiffeurColor(int team, int factor) {
        // remove factor
        coiffeurTeamFactors[team - 1][factor] = 0;
    }
    public void setWinnerTeam(int team){
        winnerTeam = team;
    }

    /**
     * Value read from the preferences at construction.
     */
    public int getHighScore(){
        return highScore;
    }

    /**
     * Points still missing to the target, counting partie stich and Weis points; negative once the
     * team has passed it.
     */
    public int getOpenPoints(int team) {
        int points = getTeamPartieStichPoints(team) + getTeamPartieWeisPoints(team);
        return endOfGamePoints - points;
    }
}
