package ch.weltarel.swissjass;
import android.content.Context;
import android.util.Log;
import com.smartfoxserver.v2.entities.data.SFSObject;
import java.util.ArrayList;
import org.andengine.entity.scene.IOnSceneTouchListener;
import org.andengine.examples.adt.messages.client.ClientMessageFlags;
import org.andengine.examples.adt.messages.server.ServerMessageFlags;
import org.andengine.ui.activity.SimpleBaseGameActivity;

import sfs2x.client.SmartFox;
import sfs2x.client.core.IEventListener;
import sfs2x.client.requests.ExtensionRequest;

public class SchieberActivity extends SimpleBaseGameActivity implements IOnSceneTouchListener, ClientMessageFlags, ServerMessageFlags, IEventListener {
	// ===========================================================
	// Fields
	// ===========================================================
	private SmartFox mSfsClient;

    private Context mCtx;

	private ArrayList<Player> mPlayers;
	private Partie mPartie;
    private Animation mAnimation;
    private Spiel mSpiel;
    private Stich mStich;
    private Counter mCounter;

    private boolean mIsLeavePossible = true;
    private ArrayList<Integer> mRemotePlayers = new ArrayList<Integer>();
    private boolean isRoomPasswordProtected = false;

    private AutoPlayTimer mAutoPlayTimer;


	// ===========================================================
	// Methods
	// ===========================================================



    private void decodeMessage(String message) {
        String[] s = message.split(",");
        String token = "";
        if(s[0].length() > 1 && s[0].substring(0, 1).equalsIgnoreCase("O")) {
        			token = s[0].substring(1, s[0].length());
        			Log.d("Error", "**********************");
        }else
            token = s[0];

        if (! token.equalsIgnoreCase("")) {

	        try {
	        switch (Integer.valueOf(token)) {
	            case 1:
	                // a card was added to the stich
	                if (Integer.valueOf(s[2]) != mPartie.mLocalPlayer) {
	                    mAnimation.addStichCard(s[1]);
	                    mStich.addCard(new Card(s[1]));
	                    mAnimation.moveComputerCard(Integer.valueOf(s[2]), s[1]);
	                    int player = mAnimation.getRelativePlayer(Integer.valueOf(s[2]));
	                    mPlayers.get(player).removeCard(s[1]);
	                } else {
	                	if (mPartie.mMultiplayerType == 3) {
	                    	SFSObject sfso = new SFSObject();
							mSfsClient.send(new ExtensionRequest( "RECEIPT", sfso, mSfsClient.getLastJoinedRoom() )); 	
	                	}
	                }
	                
	                if (mStich.getCardCount() < 4) {
	                    // next player
	                    int nextPlayer = Integer.valueOf(s[2]) + 1;
	                    if (nextPlayer > 3) {
	                        nextPlayer = 0;
	                    }
	                    mAnimation.showStatus(nextPlayer);
	                }
	                break;
	            case 2:
	                // player names
	                mAnimation.setPlayerName(mAnimation.getPlayerNames()[0], mPartie.mLocalPlayer);
	                if(mPartie.mMultiplayerType == 3) {
	                	mAnimation.setPlayerName(s[mPartie.mLocalPlayer + 1], mPartie.mLocalPlayer);
	                }
	                for (int i = 0; i < mAnimation.getPlayerNames().length; i++) {
	                    if (i != mPartie.mLocalPlayer) {
	                        mAnimation.setPlayerName(s[1 + i], i);
	                    }
	                }
	                mAnimation.showStatus(0);
	                mAnimation.showPlayerNames();
	                mAnimation.showTeamNames();
	                break;
	            case 4:
	                // trumpf color
	                mSpiel.setTrumpf(s[1], Integer.valueOf(s[2]));
	                mCounter.setTrumpfFactor(Integer.valueOf(s[3]), Integer.valueOf(s[2]));
	                mCounter.setPlayedCoiffeurColor(KI.getTeam(Integer.valueOf(s[2])), mCounter.getTrumpfFactor()-1);
	                mAnimation.showTrumpfColor(s[1], Integer.valueOf(s[2]), Integer.valueOf(s[3]), Integer.valueOf(s[4]));
	                if (mPartie.mGameTyp == 5) {
	                	if (s.length > 6) {
	                		mAnimation.showCoiffeurAnsagePlayer(Integer.valueOf(s[6]));	
	                	} else {
	                		mAnimation.showCoiffeurAnsagePlayer(-1);
	                	}
	                }
	               	mAnimation.showStatus(Integer.valueOf(s[5]));
	               	if (mPartie.mMultiplayerType == 3) {
	                	// send a receipt to the room extension
	                	SFSObject sfso = new SFSObject();
						mSfsClient.send(new ExtensionRequest( "RECEIPT", sfso, mSfsClient.getLastJoinedRoom() )); 
					}
	                break;
	            case 5:
	                mCounter.showCounter();
	                break;
	            case 8:
	                mCounter.addStichPoints(Integer.valueOf(s[1]), Integer.valueOf(s[2]));
	                mAnimation.showStatus(Integer.valueOf(s[1]));
	                break;
	            case 10:
	                mCounter.setEndOfGamePoints(Integer.valueOf(s[1]));
	                break;
	            case 11: {
	                int[] factors = new int[8];
	                for (int i = 0; i < 8; i++) {
	                    factors[i] = Integer.valueOf(s[i + 1]);
	                }
	                mCounter.setColorFactors(factors);
	                break;
	            }
	            case 12:
	                mPlayers = mPartie.getPlayers();
	                break;
	            case 13:
	                // weis dialog
	                mAnimation.removeStandardDialog();
	                ArrayList<Card> cardStock = new ArrayList<Card>();
	                for (int i = 6; i < s.length; i++) {
	                    String aa = s[i].substring(0, 3);
	                    cardStock.add(new Card(aa));
	                }
	                Weis weis = new Weis(Integer.valueOf(s[1]), Integer.valueOf(s[3]), Integer.valueOf(s[2]), s[4], Integer.valueOf(s[5]), cardStock);
	                showWeisDialog(weis, Integer.valueOf(s[1]), Integer.valueOf(s[2]));
	                mIsLeavePossible = false;
	                break;
	            case 6:
	                mAnimation.removeStichCards(Integer.valueOf(s[1]));
	                mAnimation.showStatus(Integer.valueOf(s[1]));
	                break;
	            case 14:
	                // remove the weis cards
	                ArrayList<Card> cardStock1 = new ArrayList<Card>();
	                for (int i = 6; i < s.length-1; i++) {
	                    String aa = s[i].substring(0, 3);
	                    cardStock1.add(new Card(aa));
	                }
	                Weis weis1 = new Weis(Integer.valueOf(s[1]), Integer.valueOf(s[2]), Integer.valueOf(s[3]), s[4], Integer.valueOf(s[5]), cardStock1);
	                mPartie.mGameStatus = 11;
	                mAnimation.removeWeisCards(weis1);
	                mAnimation.showStatus(Integer.valueOf(s[s.length - 1]));
	                mIsLeavePossible = true;
	                break;
	            case 15:
	                // spiel panel
	                mAnimation.removeStandardDialog();
	                mCounter.setTeamSpielStichPoints(1, Integer.valueOf(s[1]));
	                mCounter.setTeamSpielStichPoints(2, Integer.valueOf(s[2]));
	                mCounter.setTeamSpielWeisPoints(1, Integer.valueOf(s[3]));
	                mCounter.setTeamSpielWeisPoints(2, Integer.valueOf(s[4]));
	                mCounter.setTeamSpielStiche(1, Integer.valueOf(s[5]));
	                mCounter.setTeamSpielStiche(2, Integer.valueOf(s[6]));
	                mAnimation.showStatus(Integer.valueOf(s[7]));
	                mAnimation.showSpielPanel(mCounter, mSpiel);
	                mAnimation.showStatus(0);
	                if (mPartie.mMultiplayerMode == 2){
	                	saveRoundCounter();
	                }
	                mIsLeavePossible = false;
	                // hide chat
	                hideChat();
	                // show ad
	                showAd();
	                break;
	            case 16:
	                mAnimation.removeSpielPanel();
	            	if (mPartie.mMultiplayerType == 3) {
	                	// send a receipt to the room extension
	                	SFSObject sfso = new SFSObject();
						mSfsClient.send(new ExtensionRequest( "RECEIPT", sfso, mSfsClient.getLastJoinedRoom() )); 
					}	               
	                mIsLeavePossible = true;	                
	                // Show chat
	                showChat();
	                // remove ad
	                removeAd();
	                break;
	            case 17:	            	
	                mAnimation.removeEndPanel();
	                mIsLeavePossible = true;
	                // Show chat
	                showChat();     	                
	                break;
	            case 18:
	                // end panel
	            	mAnimation.removeStandardDialog();
	                mAnimation.showStatus(0);
	            	if (mPartie.mGameTyp == 5) {
	            		mAnimation.showCoiffeurEndPanel(Integer.valueOf(s[1]), mPartie.mMultiplayerMode);
	            	} else {	            	
		                mCounter.setPartieStichPoints(0, Integer.valueOf(s[1]));
		                mCounter.setPartieWeisPoints(0, Integer.valueOf(s[2]));
		                mCounter.setPartieStiche(0, Integer.valueOf(s[3]));
		                mCounter.setPartieStichPoints(1, Integer.valueOf(s[4]));
		                mCounter.setPartieWeisPoints(1, Integer.valueOf(s[5]));
		                mCounter.setPartieStiche(1, Integer.valueOf(s[6]));
		                mCounter.setPartieStichPoints(2, Integer.valueOf(s[7]));
		                mCounter.setPartieWeisPoints(2, Integer.valueOf(s[8]));
		                mCounter.setPartieStiche(2, Integer.valueOf(s[9]));
		                mCounter.setPartieStichPoints(3, Integer.valueOf(s[10]));
		                mCounter.setPartieWeisPoints(3, Integer.valueOf(s[11]));
		                mCounter.setPartieStiche(3, Integer.valueOf(s[12]));
	                
		                mAnimation.showEndPanel(mCounter, Integer.valueOf(s[13]), 2, mPartie.mMultiplayerType);
	            	}
	                
	            	if (mPartie.mMultiplayerType == 3) {
	                	// send a receipt to the room extension
	                	SFSObject sfso = new SFSObject();
						mSfsClient.send(new ExtensionRequest( "RECEIPT", sfso, mSfsClient.getLastJoinedRoom() )); 
					}	   
	            	
		            mIsLeavePossible = false;
	    	        // hide chat
	    	        hideChat();
	                break;
	            case 62:
	                // counter data
	                if (mPartie.mGameTyp != 5) {
	                    mCounter.setPartieStichPoints(0, Integer.valueOf(s[1]));
	                    mCounter.setPartieWeisPoints(0, Integer.valueOf(s[2]));
	                    mCounter.setPartieStiche(0, Integer.valueOf(s[3]));
	                    mCounter.setPartieStichPoints(1, Integer.valueOf(s[4]));
	                    mCounter.setPartieWeisPoints(1, Integer.valueOf(s[5]));
	                    mCounter.setPartieStiche(1, Integer.valueOf(s[6]));
	                    mCounter.setPartieStichPoints(2, Integer.valueOf(s[7]));
	                    mCounter.setPartieWeisPoints(2, Integer.valueOf(s[8]));
	                    mCounter.setPartieStiche(2, Integer.valueOf(s[9]));
	                    mCounter.setPartieStichPoints(3, Integer.valueOf(s[10]));
	                    mCounter.setPartieWeisPoints(3, Integer.valueOf(s[11]));
	                    mCounter.setPartieStiche(3, Integer.valueOf(s[12]));
	                    // spiel data
	                    mCounter.spielStichPoints[0] = Integer.valueOf(s[14]);
	                    mCounter.spielWeisPoints[0] = Integer.valueOf(s[15]);
	                    mCounter.spielStichPoints[1] = Integer.valueOf(s[16]);
	                    mCounter.spielWeisPoints[1] = Integer.valueOf(s[17]);
	                    mCounter.spielStichPoints[2] = Integer.valueOf(s[18]);
	                    mCounter.spielWeisPoints[2] = Integer.valueOf(s[19]);
	                    mCounter.spielStichPoints[3] = Integer.valueOf(s[20]);
	                    mCounter.spielWeisPoints[3] = Integer.valueOf(s[21]);
	                } else {
	                	int index = 1;
	                    // save the coiffeur points for each player
	                	for (int t = 0; t < 4; t++) {
		                	for (int i = 0; i < 8; i++) {
		                        mCounter.setCoiffeurSpielStichPoints(t, i, Integer.valueOf(s[index]));
		                        index++;
		                	}
	                	}
	                }
	                mCounter.showCounter();	                
	                break;
	            case 65: {
	                int cardPlayer = Integer.valueOf(s[2]);
	                mAnimation.addStichCard(s[1]);
	                mStich.addCard(new Card(s[1]));
	                mAnimation.moveComputerCard(cardPlayer, s[1]);
	                mPartie.mGameStatus = 16;
	                break;
	            }
	            case 21:
	                // start a new stich
	                mSpiel.setNextPlayer(Integer.valueOf(s[1]));
	                mStich = mSpiel.initNewStich();
	                break;
	            case 22:
	                mAnimation.undoCard();
	                break;
	            case 32:
	                mSpiel.removeCurrentStich();
	                mStich = mSpiel.getLastStich();
	                mAnimation.undoLastStich(mStich);
	                mSpiel.setNextPlayer(mStich.getWinner());
	                mAnimation.showTrumpfColor(mStich.getTrumpfColor(),
	                        mSpiel.getTrumpfPlayer(),
	                        mCounter.getTrumpfFactor(),
	                        mSpiel.getSchiebePlayer());
	                break;
	            case 25:
	            case 33:
	            	// reset everything
	                mAnimation.reset();	                
	                int[] colorFactors = mCounter.getColorFactors();
	                int endOfGamePoints = mCounter.getEndOfGamePoints();
	                mCounter = new Counter(mCtx, mPartie.mGameTyp, mPartie.mBundle, mAnimation, mPartie.mMultiplayerType);
	                mCounter.setEndOfGamePoints(endOfGamePoints);
	                mPartie.reset();
	                if (mPartie.mMultiplayerType == 3) {
	                	mCounter.setColorFactors(colorFactors);
	                	mAnimation.showStatus(getString(R.string.waiting_for_players));
	                	mPlayers = mPartie.getPlayers();
	                	mPartie.mGameStatus = 25;
	                	mAnimation.showNewGameDialog();
	                    if (mAutoPlayTimer != null) {
	                        mAutoPlayTimer.resume();
	                    }
	                } else {
	                	mAnimation.showStatus(0);
	                }
	                mIsLeavePossible = true;
	                break;
	            case 20:
	                // schieben / trumpf selection
	                if (Integer.valueOf(s[2]) == mPartie.mLocalPlayer) {
	                    mSpiel.setSchiebePlayer(Integer.valueOf(s[1]));
	                    mAnimation.removeStandardDialog();
	                    mIsLeavePossible = false;
	                    // hide chat
	                    hideChat();
	                    if (mPartie.mGameTyp == 5) {
	                    	mCounter.resetCoiffeurColorFactors(KI.getTeam(Integer.valueOf(s[2])), 0);
	                    	mSpiel.setNextPlayer(mPartie.mLocalPlayer);
	                	}	                    
	                    if (s.length > 3) {
	                    	mAnimation.showTrumpfPanel(mCounter.getColorFactors(), mSpiel, Integer.valueOf(s[3]));
	                    } else {
	                    	mAnimation.showTrumpfPanel(mCounter.getColorFactors(), mSpiel, -1);
	                    }	                    
	                    mPartie.mGameStatus = 3;
	                    
	                    // AutoPlay
	                    if (mAutoPlayTimer != null) {
	                        mAutoPlayTimer.resume();
	                    }
	                }
	                if (mPartie.mGameTyp != 5) {
		                if (Integer.valueOf(s[1]) >= 0 && Integer.valueOf(s[2]) != mPartie.mLocalPlayer) {
		                    mAnimation.showSchieberArrow(Integer.valueOf(s[1]));
		                }
	                } else {
	                	if (s.length > 3) {
	                		mAnimation.showCoiffeurAnsagePlayer(Integer.valueOf(s[3]));	
	                	}
	                }
	                mAnimation.showStatus(Integer.valueOf(s[2])) ;
	                break;
	            case 31:
	                if (mPartie.mLocalPlayer == Integer.valueOf(s[1])) {
	                    toast(mCtx.getResources().getString(R.string.wrong_game_type) + "!");
	                    finish();
	                }
	                break;
	            case 23:
	                if (mPartie.mLocalPlayer == Integer.valueOf(s[1])) {
	                    toast(mCtx.getResources().getString(R.string.wrong_player_role) + "!");
	                    finish();
	                }
	                break;
	            case 24:
	                if (Integer.valueOf(s[1]) == mPartie.mLocalPlayer) {
	                	mAnimation.showStatus(getString(R.string.touch_screen));
	                	mPartie.mGameStatus = 22;
	                }
	                break;
	            case 19:
	                // the local player has to play a card
	                if (Integer.valueOf(s[1]) == mPartie.mLocalPlayer) {
	                	mPartie.mGameStatus = 2;
	                	mIsLeavePossible = false;
	                    mAnimation.removeStandardDialog();
	                    int index = mAnimation.setPossibleCards(mPlayers.get(0).getCardStock(), mSpiel, mStich);
	                    
	                    // do Auto resume
	                    if (mAnimation.isAutoResume() && index > -1) {
	                        playHumanCard(index);	                      
	                    }
	                    
	                    // AutoPlay
	                    if (mAutoPlayTimer != null) {
	                        mAutoPlayTimer.resume();
	                    }
	                    
	                    // Show Stop Button
	                    if (isRoomPasswordProtected) {
	                    	mAnimation.showStopButton();
	                    }
	                }
	                
	                break;
	            case 51:
	                // a remote player connected
	                if (checkPlayerRole(Integer.valueOf(s[1]))) {
	                	// Set Player Name
	                	mAnimation.setPlayerName(s[2], Integer.valueOf(s[1]));
	                	mRemotePlayers.add(Integer.valueOf(s[1]));
	                    mPartie.mRemotePlayerCounter--;
	                	toast("Connected with player: " + s[2]);
	                	mAnimation.showPlayerNames();
	                	mAnimation.showTeamNames();	                	
	                } else {
	                	toast(mCtx.getResources().getString(R.string.wrong_player_role) + "!");
	                	sendMessage(23, "" + Integer.valueOf(s[1]));
	                }
	                if ((Integer.valueOf(s[3]) == 5 && mPartie.mGameTyp != 5) || 
	                	(Integer.valueOf(s[3]) < 5 && mPartie.mGameTyp >= 5) ||
	                	(Integer.valueOf(s[3]) > 5)) {
	                	toast(mCtx.getResources().getString(R.string.wrong_game_type) + "!");
	                	sendMessage(31, "" + Integer.valueOf(s[1]));
	                }	                		                	                
	                break;
	            // s[2] holds the coiffeur color, or "-" if there is none
	            case 53:
	            	if (mPartie.mMultiplayerMode == 1) {
		                int player = Integer.valueOf(s[1]);
		                String nMode = s[2];
		                // coiffeur color is received
		                if (!nMode.equalsIgnoreCase("-")) {
		                	mSpiel.setCoiffeurTrumpfColor(nMode);
		                }
		                if (mPartie.mGameTyp == 6 && player == 8) {
		                	player = 9;
		                }
		                initTrumpf(player);
		                // start the stich once the trumpf color is set
		                if (!mSpiel.getTrumpfColor().equalsIgnoreCase("") ) {
		                    initStich();
		                    mPartie.mGameStatus = 1;
		                    runGame();
		                }         		                
	            	}
	                break;
	            case 54:
	            	if (mPartie.mMultiplayerMode == 1) {
		                mPartie.mGameStatus = 5;
		                mAnimation.showStatus(mSpiel.getNextPlayer());
		                endOfStich();	                
	            	}
	                break;
	            case 52:
	                // a remote player played a card
	            	if (mPartie.mMultiplayerMode == 1) {
				            Card cardAll = mPlayers.get(Integer.valueOf(s[2])).getCardByPos(Integer.valueOf(s[1]));
				            mStich.addCard(cardAll);
				            mAnimation.addStichCard(cardAll.getCard());
				            mPartie.mGameStatus = 16;
				            mAnimation.moveComputerCard(Integer.valueOf(s[2]), cardAll.getCard());
				            mPlayers.get(Integer.valueOf(s[2])).removeCard(Integer.valueOf(s[1]).intValue());
		                    sendMessage(1, cardAll.getCard() + "," + Integer.valueOf(s[2]));
		                    if (mStich.getCardCount() < 4) {
			                    // next player
			                    int nextPlayer = Integer.valueOf(s[2]) + 1;
			                    if (nextPlayer > 3) {
			                        nextPlayer = 0;
			                    }
			                    mAnimation.showStatus(nextPlayer);
			                }
	            	}
	                break;
	            case 0:
	            case 66:
	            	// hide invite button
	            	mAnimation.hideInviteButton();	            	
	        		// add a new spiel
	            	if (Integer.valueOf(s[s.length - 2]) == 0) {
	            		mSpiel = mPartie.addSpiel();
	            	}	            		            
	                // init cardstock
	                ArrayList<String> cardList = new ArrayList<String>();
	                for (int i = 1; i < s.length-2; i++) {
	                    cardList.add(s[i].substring(0, 3));
	                }
	                int player = mAnimation.getRelativePlayer(Integer.valueOf(s[s.length-2]));
	                mPlayers.get(player).setCardStock(cardList);
	                if (player == 0) {
	                    mAnimation.initCardstock(cardList);
	                }	                
	                int nextPlayer = Integer.valueOf(s[s.length - 1]);
	                if (nextPlayer > 3) {
	                    nextPlayer = 0;
	                }
	                mAnimation.showStatus(nextPlayer);
	                break;
	            case 26:
	            	// chat message
	            	mAnimation.addChatMessage(s[1].replace("\n", " "));            	
	            	break;
	        }
	        } catch (NumberFormatException e) {
	            Log.w("SchieberActivity", "Ignoring malformed message", e);
	        } catch (IndexOutOfBoundsException e) {
	            Log.w("SchieberActivity", "Ignoring malformed message", e);
	        }
		}
    }




}
