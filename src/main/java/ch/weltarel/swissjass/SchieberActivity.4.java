package ch.weltarel.swissjass;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import java.io.IOException;
import java.util.ArrayList;
import org.andengine.entity.scene.IOnSceneTouchListener;
import org.andengine.examples.adt.messages.client.ClientMessageFlags;
import org.andengine.examples.adt.messages.server.ServerMessageFlags;
import org.andengine.ui.activity.SimpleBaseGameActivity;
import sfs2x.client.core.IEventListener;

public class SchieberActivity extends SimpleBaseGameActivity implements IOnSceneTouchListener, ClientMessageFlags,
        ServerMessageFlags, IEventListener {
    private ArrayList<Player> mPlayers;
    private Partie mPartie;
    private Spiel mSpiel;
    private Stich mStich;
    private Counter mCounter;
    private Animation mAnimation;
    private GameLog mLog;
    private Context mCtx;
    private ArrayList<Card> mStoeckeCards;
    private boolean mIsLeavePossible = true;

    private void initTrumpf(int ansagePlayer) {
        int coiffeurAnsagePlayer, weisNextPlayer, partnerPlayer;
        weisNextPlayer = mSpiel.getNextPlayer();
        partnerPlayer = KI.getPartnerPlayer(weisNextPlayer);
        coiffeurAnsagePlayer = mPartie.getCoiffeurAnsagePlayer();

        if (mPartie.mGameTyp == 5 && ansagePlayer == 8) {
            mSpiel.setCoiffeurHasGeschoben(weisNextPlayer);
            ansagePlayer++;
            weisNextPlayer++;
            if (weisNextPlayer > 3) weisNextPlayer = 0;
            mSpiel.setNextPlayer(weisNextPlayer);
        }

        switch(ansagePlayer) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
                if(mSpiel.getSchiebePlayer() == weisNextPlayer) {
                    mSpiel.setTrumpf(mPartie.mCardColors[ansagePlayer].toString(), partnerPlayer);
                } else {
                    displayInterstitial();
                    mSpiel.setTrumpf(mPartie.mCardColors[ansagePlayer].toString(), weisNextPlayer);
                }
                break;
            case 6:
            case 7:
                if (mPartie.mGameTyp == 5) {
                    ansagePlayer++;
                    mPartie.mGameStatus = 3;
                    mCounter.resetCoiffeurColorFactors(KI.getTeam(weisNextPlayer), ansagePlayer);
                    mSpiel.setCoiffeurTrumpfColor(""+ansagePlayer);
                    mIsLeavePossible = false;
                    hideChat();
                    mAnimation.showTrumpfPanel(mCounter.getColorFactors(), mSpiel, mPartie.getCoiffeurAnsagePlayer());
                } else {
                    displayInterstitial();
                    mSpiel.setTrumpf(mPartie.mCardColors[ansagePlayer].toString(), 0);
                }
                break;
            case 8:
                // Geschoben
                mSpiel.setSchiebePlayer(weisNextPlayer);
                if (weisNextPlayer == 0) {
                    // Mein Spiel -> Schieber sucht Trumpf
                    if (isRemotePlayer(partnerPlayer)) {
                        mPartie.mGameStatus = 20;
                        sendMessage(20, weisNextPlayer + "," + partnerPlayer + "," + coiffeurAnsagePlayer);
                    } else {
                        mSpiel.setTrumpf(mPlayers.get(partnerPlayer).setTrumpfColor(mSpiel, mCounter.getColorFactors(),
                                mPartie.mCardColors), partnerPlayer);
                    }
                } else if (partnerPlayer == 0) {
                    // Mein Spiel -> Schieber hat geschoben
                    mPartie.mGameStatus = 3;
                    mIsLeavePossible = false;
                    hideChat();
                    mAnimation.showTrumpfPanel(mCounter.getColorFactors(), mSpiel, mPartie.getCoiffeurAnsagePlayer());
                } else if(isRemotePlayer(partnerPlayer)) {
                    // Remote-Spiel
                    mPartie.mGameStatus = 20;
                    sendMessage(20, weisNextPlayer + "," + partnerPlayer + "," + coiffeurAnsagePlayer);
                } else {
                    // KI-Spiel -> Schieber sucht den Trumpf
                    mSpiel.setTrumpf(mPlayers.get(partnerPlayer).setTrumpfColor(mSpiel, mCounter.getColorFactors(),
                            mPartie.mCardColors), partnerPlayer);
                }
                break;
            case 9:
                // Schieberunde, nochmals entscheiden lassen oder nächsten
                if(isRemotePlayer(weisNextPlayer)) {
                    mPartie.mGameStatus = 20;
                    mCounter.resetCoiffeurColorFactors(KI.getTeam(weisNextPlayer), 0);
                    if (mPartie.mGameTyp == 5) mSpiel.setNextPlayer(weisNextPlayer);
                    sendMessage(20, "-1," + weisNextPlayer + "," + coiffeurAnsagePlayer);
                } else if (mPartie.mGameTyp == 5) {
                    String str;
                    mSpiel.setCoiffeurTrumpfColor("");
                    if(weisNextPlayer == 0) {
                        mPartie.mGameStatus = 3;
                        mCounter.resetCoiffeurColorFactors(KI.getTeam(weisNextPlayer), 0);
                        mSpiel.setNextPlayer(weisNextPlayer);
                        mIsLeavePossible = false;
                        hideChat();
                        mAnimation.showTrumpfPanel(mCounter.getColorFactors(), mSpiel, mPartie.getCoiffeurAnsagePlayer());
                    } else {
                        do {
                            mCounter.resetCoiffeurColorFactors(KI.getTeam(weisNextPlayer), 0);
                            mSpiel.setNextPlayer(weisNextPlayer);
                            str = mPlayers.get(weisNextPlayer).setTrumpfColor(mSpiel, mCounter.getColorFactors(),
                                    mPartie.mCardColors);
                            if (str.equalsIgnoreCase("X")) {
                                weisNextPlayer++;
                                if (weisNextPlayer > 3) weisNextPlayer = 0;
                            }
                        } while (str.equalsIgnoreCase("X") && weisNextPlayer != 0 && !isRemotePlayer(weisNextPlayer));
                        if (!str.equalsIgnoreCase("X")) {
                            mSpiel.setTrumpf(str, weisNextPlayer);
                        } else if (weisNextPlayer == 0) {
                            mPartie.mGameStatus = 3;
                            mCounter.resetCoiffeurColorFactors(KI.getTeam(weisNextPlayer), 0);
                            mSpiel.setNextPlayer(weisNextPlayer);
                            mIsLeavePossible = false;
                            hideChat();
                            mAnimation.showTrumpfPanel(mCounter.getColorFactors(), mSpiel,
                                    mPartie.getCoiffeurAnsagePlayer());
                        } else if (isRemotePlayer(weisNextPlayer)) {
                            mPartie.mGameStatus = 20;
                            mCounter.resetCoiffeurColorFactors(KI.getTeam(weisNextPlayer), 0);
                            mSpiel.setNextPlayer(weisNextPlayer);
                            sendMessage(20, "-1," + weisNextPlayer + "," + coiffeurAnsagePlayer);
                        }
                    }
                } else {
                    // Schieberunde für KI-Spiel
                    String str = mPlayers.get(weisNextPlayer).setTrumpfColor(mSpiel, mCounter.getColorFactors(),
                            mPartie.mCardColors);
                    if (!str.equalsIgnoreCase("X")) {
                        mSpiel.setTrumpf(str, weisNextPlayer);
                    } else {
                        mSpiel.setSchiebePlayer(weisNextPlayer);
                        if (partnerPlayer == 0) {
                            mPartie.mGameStatus = 3;
                            mIsLeavePossible = false;
                            hideChat();
                            mAnimation.showTrumpfPanel(mCounter.getColorFactors(), mSpiel,
                                    mPartie.getCoiffeurAnsagePlayer());
                        } else if (isRemotePlayer(partnerPlayer)) {
                            mPartie.mGameStatus = 20;
                            sendMessage(20, weisNextPlayer + "," + partnerPlayer + "," + coiffeurAnsagePlayer);
                        } else {
                            mSpiel.setTrumpf(mPlayers.get(partnerPlayer).setTrumpfColor(mSpiel, mCounter.getColorFactors(),
                                    mPartie.mCardColors), partnerPlayer);
                        }
                    }
                }
                break;
        }
        // Nur weiter, wenn ein Trumpf festgelegt wurde
        if (!mSpiel.getTrumpfColor().equalsIgnoreCase("") && !mSpiel.getTrumpfColor().equalsIgnoreCase("7") &&
                !mSpiel.getTrumpfColor().equalsIgnoreCase("8")) setTrumpfData();
    }

    private void setTrumpfData() {
        mCounter.setTrumpfFactor(mSpiel, mPartie.mCardSuffix);
        mCounter.setPlayedCoiffeurColor(KI.getTeam(mSpiel.getTrumpfPlayer()), mCounter.getTrumpfFactor() -1);
        mAnimation.showTrumpfColor(mSpiel.getTrumpfColor(), mSpiel.getTrumpfPlayer(), mCounter.getTrumpfFactor(),
                mSpiel.getSchiebePlayer());
        if (mPartie.mGameTyp == 5) {
            mSpiel.setSchiebePlayer(-1);
            mAnimation.showCoiffeurAnsagePlayer(mPartie.getCoiffeurAnsagePlayer());
        }
        if (mPartie.mMultiplayerMode == 1) {
            sendMessage(4, mSpiel.getTrumpfColor() + "," + mSpiel.getTrumpfPlayer() + "," +
                    mCounter.getTrumpfFactor() + "," + mSpiel.getSchiebePlayer() + "," + mSpiel.getNextPlayer()
                    + "," + mPartie.getCoiffeurAnsagePlayer());
            mAnimation.showStatus(mSpiel.getNextPlayer());
        }
        if (mPartie.mGameTyp == 5) {
            mLog.addEvent(9, 0, 0, 1, "",
                    Helper.intArrayToString(mCounter.getCoiffeurColorFactors(1)), 0, "", 0, 0, 0, 0);
            mLog.addEvent(9, 0, 0, 2, "",
                    Helper.intArrayToString(mCounter.getCoiffeurColorFactors(2)), 0, "", 0, 0, 0, 0);
        }
        mLog.addEvent(4, 0, 0, mSpiel.getTrumpfPlayer(), "", "", mCounter.getTrumpfFactor(),
                mSpiel.getTrumpfColor(), 0, 0, 0, mSpiel.getSchiebePlayer());
    }

    private void showCounter() {
        int team;
        mCounter.showCounter();
        if(mPartie.mMultiplayerMode == 1) {
            team = 1;
            sendMessage(5, mCounter.getTeamPartieStichPoints(team) + "," +
                    mCounter.getTeamPartieStichPoints(team + 1));
        }
    }

    private int setSpielPoints(int winnerTeam) {
        int matchTeam = 0, addPoints;
        if (mCounter.getMatchTeam() > 0) {
            matchTeam = mCounter.getMatchTeam();
            addPoints = 105;
        } else {
            addPoints = 5;
        }
        mCounter.addStichPoints(winnerTeam, addPoints);
        if (mPartie.mMultiplayerMode == 1) sendMessage(8,
                winnerTeam + "," + addPoints);
        mLog.addEvent(8, 0, 0, winnerTeam, "", "", 0, "", addPoints,
                0, 0, 0);
        return matchTeam;
    }

    private void initGame() {
        // Gespeichertes Spiel wiederherstellen oder neues Spiel beginnen
        SharedPreferences preferences = getSharedPreferences("SwissJassPrefs", MODE_PRIVATE);
        SharedPreferences.Editor settingEditor = preferences.edit();
        boolean isGameSaved = preferences.getBoolean("isGameSaved", false);
        if (isGameSaved) {
            settingEditor.putBoolean("isGameSaved", false);
            settingEditor.commit();
            restoreGame();
        } else {
            mLog.delete(mCtx);
            initPartie();
            initSpiel();
        }
    }

    private void restoreGame() {
        try {
            mLog.readCSV(mCtx);
        } catch (IOException e) {
            toast(e.toString());
            finish();
            return;
        }

        for(GameLogEvent event : mLog.getLogEvents()) {
            switch(event.getLogType()) {
                case 0:
                    // Initialisiere die Spielerwerte
                    mPlayers = mPartie.getPlayers();
                    break;
                case 1:
                    mPlayers.get(event.getPlayer()).setCardStock(Helper.stringToStringArray(event.getCardStock()));
                    mPlayers.get(event.getPlayer()).setNumber(event.getPlayer());
                    break;
                case 2:
                    // Nächsten Geber setzen und neues Spiel anlegen
                    mPartie.setGeber(mPartie.getGeber()+1);
                    mCounter.resetSpielPoints();
                    mSpiel = mPartie.addSpiel();
                    mSpiel.setNextPlayer(mPartie.getGeber()+1);
                    break;
                case 3:
                    mStich = mSpiel.initNewStich();
                    break;
                case 4:
                    mSpiel.setTrumpf(event.getTrumpfColor(), event.getPlayer());
                    if (mPartie.mGameTyp == 5) {
                        mSpiel.setNextPlayer(event.getPlayer());
                    }
                    mSpiel.setSchiebePlayer(event.getSchiebePlayer());
                    mCounter.setTrumpfFactor(event.getTrumpfFactor(), event.getPlayer());
                    break;
                case 5:
                    mPlayers.get(event.getPlayer()).removeCard(event.getCard());
                    mStich.addCard(new Card(event.getCard()));
                    break;
                case 7:
                    // Bestimme den Sieger
                    mPartie.mWinner = event.getPlayer();
                    // Speichere die Punkte (Counter zeigt noch den alten Status)
                    mCounter.addStichPoints(mPartie.mWinner, event.getEndOfGamePoints());
                    mCounter.addStiche(mPartie.mWinner, 1);

                    // Setze den letzten Spieler, der die Stiche gewonnen hat
                    mSpiel.setNextPlayer(mPartie.mWinner);
                    // Buche die Weisse dazu
                    if (mPartie.mWeisSetting == 0) {
                        // Gibt es Weisse?
                        if (mSpiel.getWeisCount() > 0) {
                            // Gehe alle Weise durch
                            for (Weis weis : mSpiel.getWeise()) {
                                // Weise mit Menge 2 werden hier nicht gezählt
                                if (weis.getQuantity() != 2) {
                                    int weisKartenPlayer = weis.getPlayerNo();
                                    int weisPoints = weis.getValue();
                                    // Addiere der Team die Weisspunkte dazu
                                    mCounter.addWeisPoints(weisKartenPlayer, weisPoints);
                                    mSpiel.decreaseWeisCounter();
                                }
                            }
                        }
                        // Gibt es Stöcke?
                        if (mSpiel.getStoeckeCount()==2 && mStoeckeCards != null) {
                            // Buche den Stöcke-Besitzer 20 Weispunkte auf
                            int stoeckeplayer = mSpiel.getStoeckePlayer();
                            mCounter.addWeisPoints(stoeckeplayer, 20);
                            mSpiel.decreaseWeisCounter();
                        }
                    }
                    // Zeige den neuen Punktestand an
                    mCounter.showCounter();
                    break;
                case 8:
                    mCounter.addStichPoints(event.getPlayer(), event.getEndOfGamePoints());
                    mCounter.showCounter();
                    break;
                case 9:
                    mCounter.setCoiffeurColorFactors(event.getPlayer(),
                            Helper.stringToIntArray(event.getCardStock()));
                    break;
            }
        }

        mAnimation.initCardstock(mPlayers.get(0).getCardStock());
        mPartie.mGameStatus = 0;
        mAnimation.showTrumpfColor(mSpiel.getTrumpfColor(), mSpiel.getTrumpfPlayer(), mCounter.getTrumpfFactor(),
                mSpiel.getSchiebePlayer());
        if (mPartie.mGameTyp == 5) {
            mAnimation.showCoiffeurAnsagePlayer(mPartie.getCoiffeurAnsagePlayer());
        }
        mAnimation.showContinuePanel(mSpiel.getNextPlayer());
    }

    private void saveGame() {
        writeLog();
        SharedPreferences preferences = getSharedPreferences("SwissJassPrefs", MODE_PRIVATE);
        SharedPreferences.Editor settingEditor = preferences.edit();
        settingEditor.putBoolean("isGameSaved", true);
        settingEditor.commit();
    }

    private void writeLog() {
        try {
            mLog.writeCSV(mCtx, mPartie.getStichCount());
        } catch (IOException e) {
            toast(e.toString());
        }
    }

    private void initPartie() {
        // Die Spieler einlesen
        mPlayers = mPartie.getPlayers();
        // Lege die AppVersion im Log ab
        String appVersionName = "";
        try {
            appVersionName = getPackageManager().
                    getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // Keine Versionsnummer dann
        }
        mLog.addEvent(0, mPartie.mGameTyp, mPartie.mWeisSetting, 0,
                appVersionName, "", 0, "", mCounter.getEndOfGamePoints(), mPartie.mGameTyp,
                mPartie.mWeisSetting, 0);
    }

    private void initSpiel() {
        // Nächsten Geber setzen
        mPartie.setGeber(mPartie.getGeber()+1);
        // Erstelle ein neues Spiel im Spielstapel
        mSpiel = mPartie.addSpiel();
        // Im Multiplayer werden zusätzlich die Karten verschickt
        if(mPartie.mMultiplayerMode == 1) {
            for(int player = 0; player < 4; player++) {
                sendMessage(0, Helper.stringArrayToString(mPlayers.get(player).getCardStock()) + "," +
                        player + "," + mSpiel.getNextPlayer());
            }
        }
        // Setze den nächsten Spieler
        mSpiel.setNextPlayer(mPartie.getGeber()+1);

        mLog.addEvent(2, 0, 0, 0, "", "", 0, "", 0, 0, 0, 0);
        for (Player player : mPlayers) {
            mLog.addEvent(1, 0, 0, player.getNumber(), "",
                    Helper.stringArrayToString(player.getCardStock()), 0, "", 0, 0, 0, 0);
        }
        mAnimation.initCardstock(mPlayers.get(0).getCardStock());
    }

    private void startSpiel() {
        if (mSpiel.getTrumpfPlayer() < 0) {
            if (isRemotePlayer(mSpiel.getNextPlayer())) {
                // Nachricht an den Spieler schicken, der den Trumpf ansagen soll
                initTrumpf(9);
            } else {
                if (mSpiel.getNextPlayer() == 0) {
                    // Menschliches Spiel
                    mPartie.mGameStatus = 3;
                    if (mPartie.mGameTyp == 5) mCounter.resetCoiffeurColorFactors(KI.getTeam(0), 0);
                    hideChat();
                    mIsLeavePossible = false;
                    mAnimation.showTrumpfPanel(mCounter.getColorFactors(), mSpiel, mPartie.getCoiffeurAnsagePlayer());
                } else {
                    // KI, Trumpf anfragen
                    initTrumpf(9);
                    if(mSpiel.getTrumpfPlayer() >= 0) {
                        // Starte den Stich
                        initStich();
                        // Spiel ist freigegeben
                        mPartie.mGameStatus = 1;
                        runGame();
                    }
                }
            }
        } else {
            // Starte den Stich
            initStich();
            // Spiel ist freigegeben
            mPartie.mGameStatus = 1;
            runGame();
        }
    }

    private void initStich() {
        // Lege einen neuen Stich an und starte den neuen Stich
        mStich = mSpiel.initNewStich();
        if(mPartie.mMultiplayerMode == 1) sendMessage(21, "" + mSpiel.getNextPlayer());
        mLog.addEvent(3, 0, 0, 0, "", "", 0, "", 0, 0, 0, 0);
    }

    private void showWeisDialog(Weis weis, int weisPlayer, int weisPoints) {
        mPartie.mGameStatus = 9;
        mIsLeavePossible = false;
        // Sofort buchen
        mCounter.addWeisPoints(weisPlayer, weisPoints);
        // Animiere die Weisskarten zum Zaehlen
        mAnimation.moveWeisCards(weis);
        if (mPartie.mMultiplayerMode == 1) sendMessage(13,
                weisToString(weis));
    }
}
