package ch.weltarel.swissjass;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import com.google.android.gms.ads.AdView;
import com.smartfoxserver.v2.entities.data.SFSObject;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import org.andengine.entity.scene.IOnSceneTouchListener;
import org.andengine.examples.adt.messages.client.ClientMessageFlags;
import org.andengine.examples.adt.messages.server.ConnectionCloseServerMessage;
import org.andengine.examples.adt.messages.server.ServerMessageFlags;
import org.andengine.extension.multiplayer.protocol.adt.message.IMessage;
import org.andengine.extension.multiplayer.protocol.adt.message.client.IClientMessage;
import org.andengine.extension.multiplayer.protocol.adt.message.server.ServerMessage;
import org.andengine.extension.multiplayer.protocol.client.SocketServerDiscoveryClient;
import org.andengine.extension.multiplayer.protocol.client.connector.ServerConnector;
import org.andengine.extension.multiplayer.protocol.server.SocketServer;
import org.andengine.extension.multiplayer.protocol.server.SocketServerDiscoveryServer;
import org.andengine.extension.multiplayer.protocol.server.connector.SocketConnectionClientConnector;
import org.andengine.extension.multiplayer.protocol.shared.IDiscoveryData;
import org.andengine.extension.multiplayer.protocol.shared.SocketConnection;
import org.andengine.extension.multiplayer.protocol.util.MessagePool;
import org.andengine.ui.activity.SimpleBaseGameActivity;
import org.andengine.util.debug.Debug;

import sfs2x.client.SmartFox;
import sfs2x.client.core.IEventListener;
import sfs2x.client.entities.Room;
import sfs2x.client.requests.ExtensionRequest;

public class SchieberActivity extends SimpleBaseGameActivity implements IOnSceneTouchListener, ClientMessageFlags, ServerMessageFlags, IEventListener {

	private EditText ipEditText;
	private AdView mAdView;
	private Animation mAnimation;
	private AutoPlayTimer mAutoPlayTimer;
	private Counter mCounter;
	private Context mCtx;
	private Partie mPartie;
	private String mRegId;
	private Room mRoom;
	private ServerConnector<SocketConnection> mServerConnector;
	private SmartFox mSfsClient;
	private SocketServer<SocketConnectionClientConnector> mSocketServer;
	private SocketServerDiscoveryClient<IDiscoveryData.DefaultDiscoveryData> mSocketServerDiscoveryClient;
	private SocketServerDiscoveryServer<IDiscoveryData.DefaultDiscoveryData> mSocketServerDiscoveryServer;
	private Spiel mSpiel;
	private Stich mStich;
	private WifiManager.WifiLock mWifiLock;
	private WifiManager mWifiManager;
	private BluetoothService mBluetoothService = null;
	private ArrayList<AsyncTask<String, Void, String>> mTasks = new ArrayList<AsyncTask<String, Void, String>>();

	private GameLog mLog;
	private final MessagePool<IMessage> mMessagePool = new MessagePool<IMessage>();

	private boolean mIsLeavePossible = true;
	private boolean showAvatars = false;
	private boolean showEmoji = false;
	private SharedPreferences prefs;
	private EditText mChatText;

	public static class AddWIFIMessage extends ServerMessage implements IClientMessage {
		private int mID;
		private String mMessage;

		public AddWIFIMessage() {
		}

		public AddWIFIMessage(int mID, String mMessage) {
			this.mID = mID;
			this.mMessage = mMessage;
		}

		public void set(int mID, String mMessage) {
			this.mID = mID;
			this.mID = mID;
			this.mMessage = mMessage;
		}

		@Override
		protected void onReadTransmissionData(DataInputStream stream) throws IOException {
			mID = stream.readInt();
			mMessage = stream.readUTF();
		}

		@Override
		protected void onWriteTransmissionData(DataOutputStream stream) throws IOException {
			stream.writeInt(mID);
			stream.writeUTF(mMessage);
		}

		@Override
		public short getFlag() {
			return 1;
		}
	}

	public SchieberActivity() {
		initMessagePool();
	}

	private void initMessagePool() {
		mMessagePool.registerMessage((short) 1, AddWIFIMessage.class);
	}

	@Override
	public void onCreate(Bundle bundle) {
		// lift all StrictMode restrictions on this thread
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
		getWindow().setSoftInputMode(3);
		mRegId = Helper.getGCMRegId(this);
		mCtx = getApplicationContext();
		mPartie = new Partie(getIntent().getExtras(), mCtx);
		ipEditText = new EditText(this);
		mLog = new GameLog();

		// keep the Wi-Fi radio awake while the game runs
		mWifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		mWifiLock = mWifiManager.createWifiLock("WakeLockPermissionTest");
		try {
			mWifiLock.acquire();
		} catch (SecurityException e) {
		}
		super.onCreate(bundle);

		prefs = PreferenceManager.getDefaultSharedPreferences(mCtx);
		showAvatars = prefs.getBoolean("showAvatars", false);
		if (mPartie.mGameTyp < 5) {
			showEmoji = prefs.getBoolean("showEmoji0", true);
		} else {
			showEmoji = prefs.getBoolean("showEmoji" + mPartie.mGameTyp, true);
		}
	}

	@Override
	public void onPause() {
		if (mAdView != null) { mAdView.pause(); }
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (mAdView != null) { mAdView.resume(); }
	}

	@Override
	public void onDestroy() {
		for (AsyncTask<String, Void, String> task : mTasks) {
			task.cancel(true);
		}
		if (mAdView != null) { mAdView.destroy(); }
		if (mAutoPlayTimer != null) { mAutoPlayTimer.cancel(); }
		super.onDestroy();
		if (mAnimation != null) { mAnimation.unloadSprites(); }

		if (!mPartie.mEndOfGame) {
			if (mPartie != null && mPartie.mSaveGame && mPartie.getStichCount() > 0 && mPartie.mWinnerTeam == 0) {
				saveGame();
			}
		}
		if (mBluetoothService != null) { mBluetoothService.stop(); }
		if (mSocketServer != null) {
			try {
				mSocketServer.sendBroadcastServerMessage(new ConnectionCloseServerMessage());
			} catch (IOException e) {
				Debug.e(e);
			}
			mSocketServer.terminate();
		}
		if (mServerConnector != null) { mServerConnector.terminate(); }
		if (mSocketServerDiscoveryServer != null) { mSocketServerDiscoveryServer.terminate(); }
		if (mSocketServerDiscoveryClient != null) { mSocketServerDiscoveryClient.terminate(); }
		if (mSfsClient != null) {
			mSfsClient.removeAllEventListeners();
			mSfsClient.disconnect();
		}
		mWifiLock.release();
	}

	@Override
	public void onBackPressed() {
		if (mPartie != null && mAnimation != null && mPartie.getStichCount() != 0 || mPartie.mMultiplayerMode != 0) {
			if (mIsLeavePossible) {
				mPartie.mGameStatusSaved = mPartie.mGameStatus;
				if (mPartie.mMultiplayerMode == 0) {
					mPartie.mGameStatus = 13;
					mAnimation.showClosePanel(true);
				} else {
					mPartie.mGameStatus = 12;
					mAnimation.showClosePanel(false);
				}
				if (mSpiel != null && !mSpiel.getTrumpfColor().equalsIgnoreCase("")) {
					mAnimation.showTrumpfColor(mSpiel.getTrumpfColor(), mSpiel.getTrumpfPlayer(), mCounter.getTrumpfFactor(), mSpiel.getSchiebePlayer());
				}
			}
		} else {
			finish();
		}
	}

	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_POWER) {
			finish();
			return true;
		} else {
			return super.dispatchKeyEvent(event);
		}
	}

	private TextView.OnEditorActionListener sendButtonListener = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId, android.view.KeyEvent event) {
			if (!mChatText.getText().toString().equalsIgnoreCase("") && mSfsClient != null) {
				String message = mSfsClient.getMySelf().getVariable("nick").getStringValue() + ": " + mChatText.getText().toString();
				sendMessage(26, message);
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(mChatText.getWindowToken(), 0);
                mChatText.setText("");
                return true;
			}
			return false;
		}
	};


	private synchronized void endOfStich() {
		mAnimation.hideUndoButton();
		mAnimation.hideLogButton();

		if (mPartie.mGameStatus == 10) {
			mPartie.mGameStatus = 11;
            mAnimation.removeWeisCards(mSpiel.getWeise().get(mSpiel.getWeisCount() - 1));
			if (mPartie.mMultiplayerMode == 1) {
                sendMessage(14, weisToString(mSpiel.getWeise().get(mSpiel.getWeisCount() - 1)) +
						"," + mPartie.mWinner);
			}
			mSpiel.decreaseWeisCounter();
		} else if (mPartie.mWeisSetting == 0 && mSpiel.getWeisCount() > 0 && mSpiel.getWeise().get(mSpiel.getWeisCount() -1).getQuantity() > 2) {
			mPartie.mWinnerTeam = mCounter.getWinnerTeam();
			if (mPartie.mWinnerTeam > 0 && !mPartie.mContinueGame && mPartie.mGameTyp != 5) {
				setEndOfGame(mPartie.mWinnerTeam);
			} else {
				Weis weis = mSpiel.getWeise().get(mSpiel.getWeisCount() - 1);
				showWeisDialog(weis, weis.getPlayerNo(), weis.getValue());
			}

		} else if (mSpiel.getStoeckeCount() == 2 && mPartie.mWeisSetting == 0) {
			mPartie.mWinnerTeam = mCounter.getWinnerTeam();
			if (mPartie.mWinnerTeam > 0 && !mPartie.mContinueGame && mPartie.mGameTyp != 5) {
				setEndOfGame(mPartie.mWinnerTeam);
			} else {
				Weis weis = mSpiel.getWeise().get(0);
				mSpiel.setStoeckeCount(0);
				showWeisDialog(weis, mSpiel.getStoeckePlayer(), 20);
			}

		} else {
			if (mPartie.mEndOfGame){
				mPartie.mGameStatus = 25;
				hideChat();
				mAnimation.showNewGameDialog();
			} else {
				showCounter();

				if (!mCounter.getPointsAdded()) {
					mCounter.addStichPoints(mPartie.mWinner, mStich.getPoints());
					mPartie.mWinnerTeam = mCounter.getWinnerTeam();
					if (mPartie.mWinnerTeam > 0 && !mPartie.mContinueGame && mPartie.mGameTyp != 5) {
						mCounter.setPointsAdded(true);
						setEndOfGame(mPartie.mWinnerTeam);
						return;
					}
				}
				mCounter.setPointsAdded(false);
				mPartie.mGameStatus = 18;
				mAnimation.removeStichCards(mStich.getWinner());
				showCounter();

				if (mPartie.mMultiplayerMode == 1) {
					sendMessage(6, "" + mStich.getWinner());
					mAnimation.showStatus(mStich.getWinner());
				}
			}
		}
	}

	private void trumpfButtonPressed(int trumpf) {
		initTrumpf(trumpf);
		if (!mSpiel.getTrumpfColor().equalsIgnoreCase("") && !mSpiel.getTrumpfColor().equalsIgnoreCase("7")
				&& !mSpiel.getTrumpfColor().equalsIgnoreCase("8")) {
			initStich();
			runGame();
		}
	}

	private void resetGame() {
		mAnimation.reset();
		mCounter = new Counter(mCtx, mPartie.mGameTyp, mPartie.mBundle, mAnimation, mPartie.mMultiplayerType);
		mLog = new GameLog();
		mPartie.reset();

		if (mPartie.mMultiplayerMode == 1) {
            sendMessage(25, "");
			sendMessage(10, "" + mCounter.getEndOfGamePoints());
			sendMessage(12, "" + mPartie.mGameTyp);
			int[] colorFactors = mCounter.getColorFactors();
			String colorFactorStr = "" + colorFactors[0] + "," + colorFactors[1]+ "," + colorFactors[2]+ "," + colorFactors[3]
					+ "," + colorFactors[4] + "," + colorFactors[5]+ "," + colorFactors[6]+ "," + colorFactors[7];
            sendMessage(11, colorFactorStr);
			mAnimation.showStatus(getString(R.string.touch_screen_start));
			if (mPartie.mMultiplayerType == 3) {
				//request the room properties
                SFSObject params = new SFSObject();
                params.putInt("ReqNo", 0);
                ExtensionRequest request = new ExtensionRequest("roomProp", params);
                mSfsClient.send(request);
				if (mRoom.getUserCount() < 2) {
					mPartie.mGameStatus = -1;
					mAnimation.showStatus(getString(R.string.waiting_for_players));
				}
			}
		}
		mIsLeavePossible = true;
	}

	private void runGame() {
		if (mPartie.mGameStatus == 1) {
			mIsLeavePossible = false;
			if (mSpiel.getNextPlayer() == 0 || isRemotePlayer(mSpiel.getNextPlayer())) {
				if (isRemotePlayer(mSpiel.getNextPlayer())) {
					mIsLeavePossible = true;
					sendMessage(19, "" + mSpiel.getNextPlayer());
					mPartie.mGameStatus = 14;

				} else {
					mPartie.mGameStatus = 2;
					mIsLeavePossible = true;
					int cardIndex = mAnimation.setPossibleCards(mPartie.getPlayers().get(0).getCardStock(), mSpiel, mStich);
					// Autopilot:
					if (mAnimation.isAutoResume() && cardIndex > -1) {
						playHumanCard(cardIndex);
					}
				}
			} else {
				playCompStichCard(mSpiel.getNextPlayer());
			}
		}
	}

	private void playCompStichCard(int playerNo) {
		Card card = mSpiel.getPlayers().get(playerNo).getBestCard(mPartie, mSpiel, mStich, mCounter);
		mStich.addCard(card);
		mAnimation.addStichCard(card.getCard());
    	mAnimation.moveComputerCard(playerNo, card.getCard());
		mPartie.mGameStatus = 16;

		if (mPartie.mMultiplayerMode == 1) {
            sendMessage(1, card.getCard() + "," + playerNo);
			if (mStich.getCardCount() < 4) {
				int next = playerNo + 1;
				if (next > 3) { next = 0; }
                mAnimation.showStatus(next);
			}
		}
		mLog.addEvent(5, mPartie.getSpieleCount(), mSpiel.getStichCount(), mSpiel.getNextPlayer(), card.getCard(), "", 0, "", 0, 0, 0, 0);
	}

	private void checkNextStep() {
		if (mStich.getCardCount() > 3) {
			mPartie.mGameStatus = 5;
			mIsLeavePossible = true;
			mPartie.mWinner = mStich.getWinner();
			mCounter.addStiche(mPartie.mWinner, 1);
			mAnimation.setStichPoints(mPartie.mWinner, mStich.getPoints() * mCounter.getTrumpfFactor());

			if (mPartie.mMultiplayerMode == 1) {
                sendMessage(8, mPartie.mWinner + "," + mStich.getPoints());
				int remotePlayer = 0;
				if (isRemotePlayer(mPartie.mWinner )) {
					remotePlayer = mPartie.mWinner;
				} else if (isRemotePlayer(KI.getPartnerPlayer(mPartie.mWinner)) && mPartie.mWinner != 0){
					remotePlayer = KI.getPartnerPlayer(mPartie.mWinner);
				}

				if (remotePlayer > 0 &&
						(mPartie.mWeisSetting != 0 || mSpiel.getWeisCount() <= 0
								|| mSpiel.getWeise().get(mSpiel.getWeisCount() -1).getQuantity() <= 2) &&
						(mSpiel.getStoeckeCount() != 2 || mPartie.mWeisSetting != 0)) {
					mPartie.mGameStatus = 21;
                    mAnimation.showStatus(getString(R.string.waiting_to_client));
                    sendMessage(24, "" + remotePlayer);
				} else {
					mAnimation.showStatus(getString(R.string.touch_screen));
				}
			}

			mSpiel.setNextPlayer(mPartie.mWinner);
			mLog.addEvent(7, 0, 0, mPartie.mWinner, "", "", 0, "", mStich.getPoints(), 0, 0, 0);

			if (mSpiel.getStichCount() > 8) {
				saveRoundCounter();
				setSpielPoints(mPartie.mWinner);
			}
			mAnimation.showUndoButton();
			mAnimation.showLogButton();

			mAnimation.autoContinue(3500L);

		} else {
			mSpiel.setNextPlayer(mSpiel.getNextPlayer() + 1);
		}
	}

}
