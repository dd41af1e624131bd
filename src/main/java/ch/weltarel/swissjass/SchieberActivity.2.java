package ch.weltarel.swissjass;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import com.smartfoxserver.v2.entities.data.SFSObject;
import java.io.IOException;
import java.util.ArrayList;
import org.andengine.entity.scene.IOnSceneTouchListener;
import org.andengine.examples.adt.messages.client.ClientMessageFlags;
import org.andengine.examples.adt.messages.server.ServerMessageFlags;
import org.andengine.ui.activity.SimpleBaseGameActivity;

import sfs2x.client.SmartFox;
import sfs2x.client.core.IEventListener;
import sfs2x.client.entities.Room;
import sfs2x.client.requests.ExtensionRequest;
import sfs2x.client.requests.buddylist.AddBuddyRequest;

public class SchieberActivity extends SimpleBaseGameActivity implements IOnSceneTouchListener, ClientMessageFlags, ServerMessageFlags, IEventListener {

    private Context mCtx;

    private boolean mIsLeavePossible = true;

    private GameLog mLog;
    private Partie mPartie;
    private Spiel mSpiel;
    private Stich mStich;
    private ArrayList<Player> mPlayers;
    private Counter mCounter;
    private Animation mAnimation;

    private AutoPlayTimer mAutoPlayTimer;

    private SmartFox mSfsClient;
    private Room mRoom;

    private final Handler mSpriteHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            Bundle bundle = msg.getData();
            int cardNo = bundle.getInt("cardNo", 0);
            int trumpfPlayer = 0;
            int id = bundle.getInt("id", 0);

            switch (msg.what) {
                case 7:
                    if (mPartie.mGameStatus == 9) {
                        if (mPartie.mMultiplayerMode == 2) {
                            mPartie.mGameStatus = 15;
                            if (mPartie.mMultiplayerType == 3) {
                                SFSObject params = new SFSObject();
                                mSfsClient.send(new ExtensionRequest("RECEIPT", params, mSfsClient.getLastJoinedRoom()));
                            }
                        } else {
                            mPartie.mGameStatus = 10;
                        }
                        mAnimation.autoContinue(3500L);
                    }
                    break;

                case 9:
                    if (mPartie.mGameStatus == 11) {
                        mIsLeavePossible = true;
                        if (mPartie.mMultiplayerMode == 2) {
                            mPartie.mGameStatus = 15;

                            if (mPartie.mMultiplayerType == 3) {
                                SFSObject params = new SFSObject();
                                mSfsClient.send(new ExtensionRequest("RECEIPT", params, mSfsClient.getLastJoinedRoom()));
                            }
                        } else {
                            mPartie.mGameStatus = 5;
                            if (mPartie.mMultiplayerMode == 1) {
                                // the winner, or else the partner of the winner, if that one is a remote player
                                trumpfPlayer = isRemotePlayer(mPartie.mWinner) ? mPartie.mWinner : isRemotePlayer(KI.getPartnerPlayer(mPartie.mWinner)) && mPartie.mWinner != 0 ? KI.getPartnerPlayer(mPartie.mWinner) : 0;

                                if ((trumpfPlayer > 0)
                                        && ((mPartie.mWeisSetting != 0) || (mSpiel.getWeisCount() <= 0) || (mSpiel.getWeise().get(mSpiel.getWeisCount() - 1).getQuantity() <= 2))
                                        && ((mSpiel.getStoeckeCount() != 2) || (mPartie.mWeisSetting != 0))) {
                                    mPartie.mGameStatus = 21;
                                    mAnimation.showStatus(getString(R.string.waiting_to_client));
                                    sendMessage(24, "" + trumpfPlayer);
                                } else {
                                    mAnimation.showStatus(getString(R.string.touch_screen));
                                }
                            }
                        }
                        mAnimation.autoContinue(3500L);
                    }
                    break;

                case 14:
                    touchScreen();
                    break;

                case 15:
                    mSfsClient.send(new AddBuddyRequest("JassFriend01"));
                    break;

                case 10:
                    if (mPartie.mGameStatus == 18) {
                        if (mSpiel.getStichCount() > 8) {
                            mPartie.mGameStatus = 6;
                            hideChat();
                            mAnimation.showSpielPanel(mCounter, mSpiel);

                            if (mPartie.mMultiplayerMode == 1) {
                                int geber = mPartie.getGeber() + 1 + 1;
                                if (geber > 3) {
                                    geber -= 4;
                                }
                                String params = mCounter.getTeamSpielStichPoints(1) + "," + mCounter.getTeamSpielStichPoints(2) + "," + mCounter.getTeamSpielWeisPoints(1) + "," + mCounter.getTeamSpielWeisPoints(2) + "," + mCounter.getTeamSpielStiche(1) + "," + mCounter.getTeamSpielStiche(2) + "," + geber;
                                sendMessage(15, params);

                                mAnimation.showStatus(geber);
                            }
                            mAnimation.autoContinue(10000L);
                        } else {
                            initStich();
                            mPartie.mGameStatus = 1;
                            runGame();
                        }
                    }
                    break;

                case 12:
                    if (mPartie.mMultiplayerType == 3) {
                        SFSObject params = new SFSObject();
                        mSfsClient.send(new ExtensionRequest("RECEIPT", params, mSfsClient.getLastJoinedRoom()));
                    }
                    if ((mPartie.mMultiplayerMode != 2) && (mPartie.mGameStatus != 0)) {
                        startSpiel();
                    }
                    break;

                case 11:
                    if (mPartie.mMultiplayerType == 3) {
                        SFSObject params = new SFSObject();
                        mSfsClient.send(new ExtensionRequest("RECEIPT", params, mSfsClient.getLastJoinedRoom()));
                    }
                    break;

                case 13:
                    if ((mPartie.mMultiplayerType == 0) || (mPartie.mMultiplayerMode == 1)) {
                        mPartie.mGameStatus = 8;
                    }
                    break;

                case 2:
                    if (mPartie.mGameStatus == 16) {
                        mPartie.mGameStatus = 1;
                        checkNextStep();
                        runGame();
                    }
                    if (mPartie.mMultiplayerType == 3) {
                        SFSObject params = new SFSObject();
                        mSfsClient.send(new ExtensionRequest("RECEIPT", params, mSfsClient.getLastJoinedRoom()));
                    }
                    break;

                case 0:
                    if (mPartie.mGameStatus == 17) {
                        mPlayers.get(0).removeCard(cardNo);
                        mIsLeavePossible = true;
                        if (mPartie.mMultiplayerMode == 2) {
                            mPartie.mGameStatus = 15;
                            sendMessage(52, cardNo + "," + mPartie.mLocalPlayer);
                        } else {
                            mPartie.mGameStatus = 1;
                            checkNextStep();
                            runGame();
                        }
                    }
                    break;

                case 23:
                    // undo the last card or the last stich
                    if (((mPartie.mGameStatus == 19) || (mPartie.mGameStatus == 5)) && (id == 0)) {

                        int points = 0;
                        if (mPartie.mGameStatus == 5) {
                            if (mSpiel.getStichCount() > 8) {
                                points = (mCounter.getMatchTeam() > 0) ? (100 + 5) : 5;
                            }
                            if (!mCounter.getPointsAdded()) {
                                mCounter.addStichPoints(mStich.getWinner(), mStich.getPoints());
                                mCounter.addStiche(mStich.getWinner(), 1);
                                mCounter.setPointsAdded(true);
                            }
                            // Calculate total = stich + possible match points
                            points = (points + mStich.getPoints()) * (-1);
                            mCounter.addStichPoints(mStich.getWinner(), points);
                            mCounter.addStiche(mPartie.mWinner, -1);

                            if (mPartie.mMultiplayerMode == 1) {
                                sendMessage(8, mStich.getWinner() + "," + points);
                            }
                        }

                        if (mStich.getCardCount() > 0) {
                            mPartie.mGameStatus = 19;
                            mLog.removeLastEvent();
                            mAnimation.undoCard();
                            if (mPartie.mMultiplayerMode == 1) {
                                sendMessage(22, "");
                            }
                        } else {
                            showCounter();
                            if (mSpiel.getStichCount() > 1) {
                                mPartie.mGameStatus = 5;
                                mSpiel.removeCurrentStich();

                                mStich = mSpiel.getLastStich();
                                mLog.removeLastEvent();
                                mAnimation.undoLastStich(mStich);
                                mSpiel.setNextPlayer(mStich.getWinner());
                                mAnimation.showUndoButton();

                                if (mPartie.mMultiplayerMode == 1) {
                                    sendMessage(32, "");
                                }

                                mAnimation.showTrumpfColor(mStich.getTrumpfColor(), mSpiel.getTrumpfPlayer(), mCounter.getTrumpfFactor(), mSpiel.getSchiebePlayer());
                            } else {
                                mPartie.mGameStatus = 1;
                                mCounter.setPointsAdded(false);
                                runGame();
                            }
                        }
                    }

                    if ((mPartie.mGameStatus == 2) && (id == 1)) {
                        Card c = mSpiel.getPlayers().get(0).getHintCard(mPartie, mSpiel, mStich, mCounter);
                        mAnimation.showHintCard(c);
                    }

                    if ((mPartie.mGameStatus == 2) && (id == 11)) {
                        mPartie.mGameStatus = 28;
                        mAnimation.showPlayButton();
                        mAutoPlayTimer.pause();
                        SFSObject params = new SFSObject();
                        mSfsClient.send(new ExtensionRequest("GAME_STOP", params, mSfsClient.getLastJoinedRoom()));
                    } else if ((mPartie.mGameStatus == 28) && (id == 11)) {
                        mPartie.mGameStatus = 2;
                        mAnimation.showStopButton();
                        mAutoPlayTimer.resume();
                        SFSObject params = new SFSObject();
                        mSfsClient.send(new ExtensionRequest("GAME_CONTINUE", params, mSfsClient.getLastJoinedRoom()));
                    }

                    if (id == 2) {
                        mPartie.mGameStatusSaved = mPartie.mGameStatus;
                        mPartie.mGameStatus = 23;
                        mAnimation.showInvitePanel(mRoom.isPasswordProtected());
                    }

                    if (id == 3) { // send log file
                        if (mPartie.mGameStatus == 5) {
                            mPartie.mGameStatus = 24;
                            mAnimation.showSendLogDialog();
                        }
                    }
                    break;

                case 20:

                    int cardNoToPlay = cardNo;
                    if (mPartie.mGameStatus == 2) {
                        mAnimation.hideStopButton();
                        if (cardNo == 99) {
                            Card c = mSpiel.getPlayers().get(0).getHintCard(mPartie, mSpiel, mStich, mCounter);
                            cardNoToPlay = KI.getCardNumber(c.getCard(), mPartie.getPlayers().get(0).getCardStock());
                        }
                        playHumanCard(cardNoToPlay);
                    }
                    break;

                case 21:
                    if (mPartie.mGameStatus == 3) {
                        if (mAutoPlayTimer != null) {
                            mAutoPlayTimer.pause();
                        }
                        int id2 = id;
                        if (id == 99) {
                            String trumpfColor = mPlayers.get(0).setTrumpfColor(mSpiel, mCounter.getColorFactors(), mPartie.mCardColors);
                            mSpiel.setTrumpf(trumpfColor, 0);
                            if (trumpfColor.length() > 1) {
                                trumpfColor = trumpfColor.substring(1, 2);
                            }
                            for (int i = 0; i < mAnimation.getCardColors().length; i++) {
                                if (mAnimation.getCardColors()[i].equalsIgnoreCase(trumpfColor)) {
                                    id2 = i;
                                    break;
                                }
                            }

                            if (trumpfColor.equalsIgnoreCase("X")) {
                                id2 = 8;
                            }
                        }
                        mAnimation.removeTrumpfPanel();

                        mIsLeavePossible = true;
                        showChat();

                        if ((mPartie.mMultiplayerMode == 2)) {
                            if ((mPartie.mGameTyp == 5) && ((id2 == 6) || (id2 == 7))) {
                                trumpfButtonPressed(id2);
                            } else {
                                mSpiel.setCoiffeurHasGeschoben(mPartie.mLocalPlayer);
                                mPartie.mGameStatus = 15;
                                if (mSpiel.getCoiffeurTrumpfColor().equalsIgnoreCase("")) {
                                    sendMessage(53, id2 + ",-");
                                } else {
                                    sendMessage(53, id2 + "," + mSpiel.getCoiffeurTrumpfColor());
                                }
                                mSpiel.setCoiffeurTrumpfColor("");
                            }
                        } else {
                            mPartie.mGameStatus = 1;
                            trumpfButtonPressed(id2);
                        }
                    }
                    break;

                case 24:

                    if (mPartie.mGameStatus == 6) {
                        if ((mPartie.mEndOfGame) || ((mPartie.mContinueGame) && (mSpiel.getStichCount() > 8))) {
                            mPartie.mGameStatus = 25;
                            mAnimation.showNewGameDialog();
                        } else {
                            if (mPartie.mGameTyp != 5 || mPartie.getSpieleCount() != 16) {
                                mPartie.mGameStatus = 1;
                                initSpiel();
                            } else {
                                // Coiffeur
                                mPartie.mGameStatus = 7;
                                mAnimation.showCoiffeurEndPanel(mCounter.getCoiffeurWinnerTeam(), mPartie.mMultiplayerMode);
                                if (mPartie.mMultiplayerMode == 1) {
                                    sendMessage(18, "" + mCounter.getCoiffeurWinnerTeam());
                                }
                                if ((mCounter.getWinnerTeam() == 1) && (mPartie.mMultiplayerType == 0)) {
                                    SharedPreferences pref = getApplicationContext().getSharedPreferences("GoogleGamesService", 0);
                                    SharedPreferences.Editor editor = pref.edit();
                                    if (mCounter.getCoffeurTeamPartieTotalPoints(1) > pref.getInt("coiffeur_high_score", -1)) {
                                        editor.putInt("coiffeur_high_score", mCounter.getCoffeurTeamPartieTotalPoints(1));
                                        editor.commit();
                                    }
                                }

                            }
                        }
                    }
                    break;

                case 25:

                    if (mPartie.mGameStatus == 7) {
                        mPartie.mGameStatus = 5;

                        if (mPartie.mGameTyp == 5) {
                            mAnimation.removeStandardDialog();
                            mPartie.mEndOfGame = true;
                        } else {
                            mAnimation.removeEndPanel();
                            showChat();

                            if (id == 26) {
                                mPartie.mEndOfGame = true;
                            } else if (id == 27) {
                                mPartie.mContinueGame = true;
                            }
                            if (mPartie.mMultiplayerMode == 1) {
                                sendMessage(17, "");
                            }
                        }

                    }

                    if (mPartie.mGameStatus == 25) {
                        mAnimation.removeStandardDialog();

                        if (id == 28) {
                            if (mPartie.mMultiplayerType == 3) {
                                if (mAutoPlayTimer != null) {
                                    mAutoPlayTimer.pause();
                                }
                                SFSObject params = new SFSObject();
                                mSfsClient.send(new ExtensionRequest("RECEIPT", params, mSfsClient.getLastJoinedRoom()));
                            } else {
                                resetGame();
                            }

                        } else if (id == 29) {
                            finish();
                        }

                        showChat();
                    }

                    if ((mPartie.mGameStatus == 13) || (mPartie.mGameStatus == 12)) {
                        mAnimation.removeStandardDialog();

                        if (id == 28) {
                            if (mPartie.mGameStatus == 13) {
                                setResult(1);

                                try {
                                    mLog.writeCSV(mCtx, mPartie.getStichCount());
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                            mPartie.mSaveGame = false;
                            finish();
                        } else if (id == 29) {
                            mPartie.mSaveGame = false;
                            finish();
                        } else {
                            mPartie.mGameStatus = mPartie.mGameStatusSaved;
                            if (mPartie.mMultiplayerMode == 1) {
                                runGame();
                            }
                        }
                    }

                    if (mPartie.mGameStatus == 23) {
                        mPartie.mGameStatus = mPartie.mGameStatusSaved;
                        mAnimation.removeStandardDialog();
                        if (id == 26) {
                            mAnimation.hideInviteButton();
                            sendInvitation();
                        }
                    }

                    if (mPartie.mGameStatus == 24) {
                        mPartie.mGameStatus = 5;
                        mAnimation.removeStandardDialog();
                        if (id == 26) {
                            sendLog();
                        }
                    }

                    if (mPartie.mGameStatus == 0) {
                        mAnimation.removeStandardDialog();
                        if (id == 28) {
                            startSpiel();
                        } else {
                            finish();
                        }
                    }
                    break;

                default:
                    break;
            }

        }
    };

}
