/*
 * Runs one Differenzler card game session on an AndEngine scene. It loads the graphics, fonts and
 * sounds, deals each game (Spiel) through Partie, collects every player's announcement, and plays
 * tricks (Stich) card by card for the local human, computer players and remote players. Play is
 * driven by mPartie.mGameStatus: Animation reports finished moves and touches to mSpriteHandler,
 * which advances the state and calls back into runGame, checkNextStep and stichEnd. Multiplayer
 * runs over Bluetooth, a Wi-Fi socket server or a SmartFox server, chosen by mMultiplayerType, and
 * all three carry the same comma-separated "command,fields" strings, built by sendMessage and
 * parsed by applyMessage. Every event is also written to a GameLog, so an unfinished single-device
 * game can be saved in onDestroy and replayed by restoreGame.
 */
package ch.weltarel.swissjass;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.loopj.android.http.RequestParams;
import com.smartadserver.library.SmartAdServerAd;
import com.smartadserver.library.SmartAdServerAdBannerView;
import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;
import com.smartfoxserver.v2.exceptions.SFSException;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.andengine.audio.sound.Sound;
import org.andengine.audio.sound.SoundFactory;
import org.andengine.engine.LimitedFPSEngine;
import org.andengine.engine.camera.Camera;
import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;
import org.andengine.engine.options.EngineOptions;
import org.andengine.engine.options.ScreenOrientation;
import org.andengine.engine.options.WakeLockOptions;
import org.andengine.engine.options.resolutionpolicy.RatioResolutionPolicy;
import org.andengine.entity.scene.IOnSceneTouchListener;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.scene.background.RepeatingSpriteBackground;
import org.andengine.examples.adt.messages.client.ClientMessageFlags;
import org.andengine.examples.adt.messages.server.ConnectionCloseServerMessage;
import org.andengine.examples.adt.messages.server.ServerMessageFlags;
import org.andengine.extension.multiplayer.protocol.adt.message.IMessage;
import org.andengine.extension.multiplayer.protocol.adt.message.client.IClientMessage;
import org.andengine.extension.multiplayer.protocol.adt.message.server.IServerMessage;
import org.andengine.extension.multiplayer.protocol.adt.message.server.ServerMessage;
import org.andengine.extension.multiplayer.protocol.client.IServerMessageHandler;
import org.andengine.extension.multiplayer.protocol.client.SocketServerDiscoveryClient;
import org.andengine.extension.multiplayer.protocol.client.connector.ServerConnector;
import org.andengine.extension.multiplayer.protocol.client.connector.SocketConnectionServerConnector;
import org.andengine.extension.multiplayer.protocol.server.IClientMessageHandler;
import org.andengine.extension.multiplayer.protocol.server.SocketServer;
import org.andengine.extension.multiplayer.protocol.server.SocketServerDiscoveryServer;
import org.andengine.extension.multiplayer.protocol.server.connector.ClientConnector;
import org.andengine.extension.multiplayer.protocol.server.connector.SocketConnectionClientConnector;
import org.andengine.extension.multiplayer.protocol.shared.IDiscoveryData;
import org.andengine.extension.multiplayer.protocol.shared.SocketConnection;
import org.andengine.extension.multiplayer.protocol.util.IPUtils;
import org.andengine.extension.multiplayer.protocol.util.MessagePool;
import org.andengine.extension.multiplayer.protocol.util.WifiUtils;
import org.andengine.extension.texturepacker.opengl.texture.util.texturepacker.TexturePack;
import org.andengine.extension.texturepacker.opengl.texture.util.texturepacker.TexturePackLoader;
import org.andengine.extension.texturepacker.opengl.texture.util.texturepacker.TexturePackTextureRegionLibrary;
import org.andengine.extension.texturepacker.opengl.texture.util.texturepacker.exception.TexturePackParseException;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.font.Font;
import org.andengine.opengl.font.FontFactory;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.andengine.opengl.texture.atlas.bitmap.source.AssetBitmapTextureAtlasSource;
import org.andengine.opengl.texture.atlas.bitmap.source.FileBitmapTextureAtlasSource;
import org.andengine.opengl.texture.region.TextureRegion;
import org.andengine.opengl.texture.region.TiledTextureRegion;
import org.andengine.opengl.view.RenderSurfaceView;
import org.andengine.ui.activity.SimpleBaseGameActivity;
import org.andengine.util.debug.Debug;

import sfs2x.client.SmartFox;
import sfs2x.client.core.BaseEvent;
import sfs2x.client.core.IEventListener;
import sfs2x.client.entities.Room;
import sfs2x.client.entities.User;
import sfs2x.client.entities.variables.RoomVariable;
import sfs2x.client.entities.variables.SFSRoomVariable;
import sfs2x.client.entities.variables.SFSUserVariable;
import sfs2x.client.entities.variables.UserVariable;
import sfs2x.client.requests.CreateRoomRequest;
import sfs2x.client.requests.ExtensionRequest;
import sfs2x.client.requests.JoinRoomRequest;
import sfs2x.client.requests.LoginRequest;
import sfs2x.client.requests.PublicMessageRequest;
import sfs2x.client.requests.RoomExtension;
import sfs2x.client.requests.RoomSettings;
import sfs2x.client.requests.SetUserVariablesRequest;
import sfs2x.client.requests.SubscribeRoomGroupRequest;
import sfs2x.client.requests.UnsubscribeRoomGroupRequest;

/**
 * Implements IOnSceneTouchListener to receive raw scene touches in onSceneTouchEvent, and
 * IEventListener so SmartFox events arrive in dispatch. The message-flag interfaces supply
 * constants such as FLAG_MESSAGE_SERVER_CONNECTION_CLOSE, which initClient registers a handler
 * for.
 */
public class DifferenzlerActivity extends SimpleBaseGameActivity implements IOnSceneTouchListener,
        ClientMessageFlags, ServerMessageFlags, IEventListener {

	private RepeatingSpriteBackground mBackground;

	private BitmapTextureAtlas mCardDeckTexture;
	private BitmapTextureAtlas mTrumpfColorTexture;
	private BitmapTextureAtlas mSmileyTexture;
	private BitmapTextureAtlas mButtonTexture;
	private TiledTextureRegion mButtonsTextureRegion;
	private TexturePackTextureRegionLibrary mSpritesheetTexturePackTextureRegionLibrary;

	/**
	 * Set by the SmartFox connectionRetry event and cleared by connectionResume. While it is true,
	 * sendMessage sends nothing under multiplayer type 3 but keeps the command in mReconnectId and
	 * mReconnectMessage, so it can be sent again once the connection resumes.
	 */
	private boolean mIsReconnecting;

	/**
	 * Records every new partie, deal, hand, trump, card and trick result in play order.
	 * restoreGame replays exactly these events, so any new step that changes game state must also
	 * be logged here, or a restored game will diverge. resetGame replaces it with a fresh log.
	 */
	private GameLog mLog;

	private Scene mScene;
	/**
	 * mPartie holds the whole match and the shared mGameStatus state machine, mSpiel the current
	 * deal, and mStich the trick being played. initSpiel, initStich and SEND_NEW_STICH replace
	 * mSpiel and mStich, so other code must not keep older references to them.
	 */
	private Partie mPartie;
	private Spiel mSpiel;
	private Stich mStich;
	private Context mCtx;

	/**
	 * Holds per-seat announcements, trick points and difference points for the deal and the match,
	 * indexed by seat 0 to 3.
	 */
	private CounterDifferenzler mCounter;
	private Animation mAnimation;
	private Camera mCamera;

	/**
	 * showEmoji is read from a key that combines "showEmoji" with the game type, so each game type
	 * keeps its own setting, defaulting to true. showAvatars defaults to false.
	 */
	private SharedPreferences prefs;
	boolean showAvatars = false;
	private boolean showEmoji = false;

	/**
	 * Command numbers sent by the host that applyMessage also accepts. They share one numbering
	 * space with the SEND_* values below, because the receiver switches on the first
	 * comma-separated field alone.
	 */
	public static final int ASK_FOR_CARD = 19;
	public static final int RESEND_CARD = 65;
	public static final int RESEND_CARDSTOCK = 66;
	public static final int ASK_FOR_ANSAGE = 29;

	/**
	 * Dialog ids are only passed to showDialog and removeDialog and switched on in onCreateDialog.
	 * They are numbered apart from the message commands, so DIALOG_SFS_CREATE_ROOM_ERROR and
	 * ASK_FOR_CARD can both be 19 without clashing.
	 */
	private static final int DIALOG_PROGRESS = 5;
	private static final int DIALOG_UPLOAD_SCORE = 9;

	private static final int DIALOG_SFS_CONNECTING_ID = 10;
	private static final int DIALOG_SFS_CONNECTION_ERROR_ID = 11;
	private static final int DIALOG_SFS_LOGIN_ID = 12;
	private static final int DIALOG_SFS_LOGIN_ERROR_ID = 13;
	private static final int DIALOG_SFS_CONNECTION_LOST_ID = 14;
	private static final int DIALOG_SFS_ROOM_LIST = 15;
	private static final int DIALOG_SFS_CREATE_ROOM = 16;
	private static final int DIALOG_SFS_CHOOSE_PLAYER_ROLE = 17;
	private static final int DIALOG_SUBSCRIPTION = 18;
	private static final int DIALOG_SFS_CREATE_ROOM_ERROR = 19;
	private static final int DIALOG_UPDATE = 20;
	private static final int DIALOG_SFS_INPUT_PASSWORD = 21;
	private static final int DIALOG_CHOOSE_SERVER_OR_CLIENT_ID = 7;
	private static final int DIALOG_ENTER_SERVER_IP_ID = 8;

	/**
	 * mProgressDialog is created for DIALOG_PROGRESS, and onCreateDialog's default branch also
	 * returns it. ProgressThread dismisses it once a connection is up.
	 */
	private ProgressDialog mProgressDialog;
	private ProgressThread mProgressThread;
	private EditText ipEditText;

	/**
	 * Host-to-client commands, sent as the first field of a "command,field,field..." string. Each
	 * value must stay unique across this whole list and the constants above, because applyMessage
	 * dispatches on this number alone.
	 */
	public static final int SEND_PLAYERS = 2;
	public static final int SEND_COUNTER = 5;
	public static final int SEND_GAME_POINTS = 62;
	public static final int SEND_CLEAR_TABLE = 6;
	public static final int SEND_CARD = 1;
	public static final int SEND_CARDSTOCK = 0;
	public static final int SEND_STICH_POINTS = 8;
	public static final int SEND_TRUMPF = 4;
	public static final int SEND_TRUMPF_FACTORS = 11;
	public static final int SEND_NEW_STICH = 21;
	public static final int SEND_REMOVE_SPIEL_DIALOG = 16;
	public static final int SEND_REMOVE_WIN_DIALOG = 17;
	public static final int SEND_WIN_DIALOG = 18;
	public static final int SEND_SPIEL_DIALOG = 15;
	public static final int SEND_UNDO_CARD = 22;
	public static final int SEND_WRONG_ROLE = 23;
	public static final int SEND_RESET_PLAYGROUND = 25;
	public static final int SEND_GAME_TYP = 12;
	public static final int SEND_CHAT_MESSAGE = 26;
	public static final int SEND_END_SPIELE = 28;

	public static final int SEND_ANSAGE_POINTS = 30;
	public static final int SEND_WRONG_GAME_TYPE = 31;

	public static final int SEND_ASK_FOR_NEW_GAME = 33;
	public static final int SEND_ASK_FOR_TOUCH = 24;
	public static final int SEND_CLIENT_ANSAGE = 57;

	/**
	 * Client-to-host commands. In the Wi-Fi mode sendMessage checks for these exact ids to route a
	 * message through mServerConnector instead of broadcasting it from mSocketServer, so any new
	 * client command must be added to that check.
	 */
	public static final int SEND_CLIENT_PLAYER_ROLE = 52;
	public static final int SEND_CLIENT_CARD = 53;
	public static final int SEND_CLIENT_TRUMPF = 54;
	public static final int SEND_CLIENT_TOUCH = 55;
	public static final int SEND_CLIENT_RECEIPT = 56;

	/**
	 * When a client sends this, the host decrements mClientDialogCounter, and the status text is
	 * reset once it reaches zero.
	 */
	public static final int SEND_CLIENT_DIALOG_COUNTER = 51;

	/**
	 * Banner and interstitial views. They exist only when onSetContentView sets mAdActive, and
	 * showAd and removeAd touch them only under that flag.
	 */
	private SmartAdServerAd mAdServerAd;
	private SmartAdServerAdBannerView mAdServerView;
	private InterstitialAd mInterstitial;
	private AdView mAdView;
	private FrameLayout frameLayout;
	private FrameLayout.LayoutParams adViewLayoutParams;

	// Name of the connected device
	private String mConnectedDeviceName = null;

	// Service, um die Nachrichten über Bluetooth zu generieren
	private BluetoothService mBluetoothService = null;
	private BluetoothAdapter mBluetoothAdapter = null;

	// Pool of messages
	private final MessagePool<IMessage> mMessagePool = new MessagePool<IMessage>();

	/**
	 * Wi-Fi networking. A host creates mSocketServer and mSocketServerDiscoveryServer in
	 * initServer. A client creates mSocketServerDiscoveryClient in initServerDiscovery and
	 * mServerConnector in initClient. onDestroy terminates any that are not null.
	 */
	private ServerConnector<SocketConnection> mServerConnector;
	private SocketServer<SocketConnectionClientConnector> mSocketServer;
	private SocketServerDiscoveryServer<IDiscoveryData.DefaultDiscoveryData> mSocketServerDiscoveryServer;
	private SocketServerDiscoveryClient<IDiscoveryData.DefaultDiscoveryData> mSocketServerDiscoveryClient;

	/**
	 * Replaced by the text in the server-IP dialog before initClient opens the socket.
	 */
	private String mServerIP = "127.0.0.1";

	/**
	 * Same list that mPartie.getPlayers() returns, indexed by seat with seat 0 the local human. It
	 * is re-read after restore, room join, reset and SEND_GAME_TYP so it follows whatever list
	 * Partie currently returns.
	 */
	private ArrayList<Player> mPlayers;
	private TextureRegion mChatFrameTextureRegion;
	private TextureRegion mChatWindowTextureRegion;

	private Font mFontLarge;
	private Font mFontMedium;
	private Font mFontSmall;
	private Font mFontRegular;

	/**
	 * onBackPressed only opens the close panel while this is true. It is cleared while the user
	 * must act (announcement board, own turn) and set again at trick end or while waiting for
	 * remote players.
	 */
	private boolean mIsLeavePossible = true;

	/**
	 * Receives Animation.* message codes from Animation and AutoPlayTimer, both of which are given
	 * this handler. Each case first checks that mGameStatus still matches the state that started
	 * the animation, so late or repeated messages do nothing.
	 */
	private final Handler mSpriteHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Senders put the hand position in "cardNo" and the button or text id in "id". Both
			// default to 0 when missing.
			Bundle b = msg.getData();
			int cardNo = b.getInt("cardNo", 0);
			int id = b.getInt("id", 0);

			switch (msg.what) {

			case Animation.MOVE_HUMAN_CARD:

				// playHumanCard sets STATUS_MOVE_HUMAN_CARD, so this branch runs once per played
				// card. The card is taken out of the hand only after its move animation finishes.
				if (mPartie.mGameStatus == Partie.STATUS_MOVE_HUMAN_CARD) {
					mPlayers.get(0).removeCard(cardNo);
					mIsLeavePossible = true;
					// A client does not score the card itself: it sends the hand position and its
					// own seat as "53,pos,seat" and waits for the host's next command.
					if (mPartie.mMultiplayerMode == 2) {
						mPartie.mGameStatus = Partie.STATUS_WAITING_FOR_SERVER;
						DifferenzlerActivity.this.sendMessage(SEND_CLIENT_CARD, cardNo + ","
								+ mPartie.mLocalPlayer);
					} else {
						mPartie.mGameStatus = Partie.STATUS_RUNNING;
						// Offline or as host, checkNextStep decides between trick end and the next
						// player, then runGame plays on if the state is RUNNING again.
						checkNextStep();
						runGame();
					}
				}

				break;

			case Animation.MOVE_COMP_CARD:

				if (mPartie.mGameStatus == Partie.STATUS_MOVE_COMP_CARD) {
					mPartie.mGameStatus = Partie.STATUS_RUNNING;
					checkNextStep();
					runGame();
				}

				// Under SmartFox a RECEIPT extension request follows every finished computer-card
				// animation, whatever the game status is.
				if (mPartie.mMultiplayerType == 3) {
					SFSObject params = new SFSObject();
					mSfsClient.send(new ExtensionRequest("RECEIPT", params,
							mSfsClient.getLastJoinedRoom()));
				}

				break;

			case Animation.REMOVE_STICH_CARD:

				// Stich count above 8 means the ninth trick was just cleared, so the deal ends and
				// the deal panel is shown instead of a new trick.
				if (mPartie.mGameStatus == Partie.STATUS_REMOVE_STICH) {
					if (mSpiel.getStichCount() > 8) {
						mPartie.mGameStatus = Partie.STATUS_SPIEL_END;
						hideChat();
						mAnimation.showDifferenzlerSpielPanel(mCounter, mSpiel);

						if (mPartie.mMultiplayerMode == 1) {
							// Status seat is the dealer plus two, wrapped into 0 to 3: dealer 3
							// gives 5, then 5 - 4 = 1.
							int statusPlayer = mPartie.getGeber() + 2;
							if (statusPlayer > 3) {
								statusPlayer -= 4;
							}
							// Format is "15,d0,d1,d2,d3,next": four difference points by seat,
							// then the next player. applyMessage reads these as fields 1 to 5.
							String spielPoints = mCounter.getSpielDifferenzPoints(0) + ","
									+ mCounter.getSpielDifferenzPoints(1) + ","
									+ mCounter.getSpielDifferenzPoints(2) + ","
									+ mCounter.getSpielDifferenzPoints(3) + ","
									+ mSpiel.getNextPlayer();
							DifferenzlerActivity.this.sendMessage(SEND_SPIEL_DIALOG, spielPoints);
							mAnimation.showStatus(statusPlayer);
							// Counts dialogs sent to clients. Each SEND_CLIENT_DIALOG_COUNTER
							// reply decrements it.
							mClientDialogCounter++;
						}
						break;
					}

					// Any other trick end opens a new trick, which also broadcasts SEND_NEW_STICH
					// when hosting.
					initStich();
					mPartie.mGameStatus = Partie.STATUS_RUNNING;
					runGame();
				}

				break;

			case Animation.REMOVE_LAST_STICH_CARD:
			case Animation.MOVE_LAST_STOCK_CARD:

				if (mPartie.mMultiplayerType == 3) {
					SFSObject params = new SFSObject();
					mSfsClient.send(new ExtensionRequest("RECEIPT", params,
							mSfsClient.getLastJoinedRoom()));
				}

				break;

			case Animation.RESET_LAST_STOCK_CARD:

				// Only an offline game or the host returns to START_GAME here. A client waits for
				// the host instead.
				if (mPartie.mMultiplayerType == 0
						|| mPartie.mMultiplayerMode == 1) {
					mPartie.mGameStatus = Partie.STATUS_START_GAME;
				}

				break;

			case Animation.AUTO_CONTINUE:

				// Sent by the autoContinue timer that checkNextStep arms. It clears the trick
				// unless the user already touched the screen, undid or opened the log dialog, any
				// of which changes the status.
				if (mPartie.mGameStatus == Partie.STATUS_STICH_END) {
					stichEnd();
				}

				break;

			case Animation.BUTTON_SPRITE:

				// Undo works both during play (STATUS_UNDO_CARD) and right after a trick completed
				// (STATUS_STICH_END).
				if ((mPartie.mGameStatus == Partie.STATUS_UNDO_CARD || mPartie.mGameStatus == Partie.STATUS_STICH_END)
						&& id == ButtonSprite.UNDO_BUTTON) {

					// At trick end, the trick-result log entry and the points checkNextStep added
					// are reversed first. On the ninth trick this includes the extra 5. For
					// example, a last trick worth 20 was booked as 25, so -5 and then -20 are
					// added.
					if (mPartie.mGameStatus == Partie.STATUS_STICH_END) {
						// the trick's end in the log
						mLog.removeLastEvent();
						if (mSpiel.getStichCount() > 8) {
							mCounter.addStichPoints(mStich.getWinner(), -5);
						}
						mCounter.addStichPoints(mStich.getWinner(),
								mStich.getPoints() * (-1));
					}

					// With cards still on the table, one card is taken back and its log entry
					// removed. The host tells clients to undo too.
					if (mStich.getCardCount() > 0) {
						mPartie.mGameStatus = Partie.STATUS_UNDO_CARD;
						mLog.removeLastEvent();
						mAnimation.undoCard();
						if (mPartie.mMultiplayerMode == 1) {
							DifferenzlerActivity.this.sendMessage(SEND_UNDO_CARD, "");
						}
					} else {
						// With an empty trick, the previous trick is reopened and its winner made
						// next player again. In the first trick there is nothing earlier, so play
						// just resumes.
						if (mSpiel.getStichCount() > 1) {
							mPartie.mGameStatus = Partie.STATUS_STICH_END;
							mSpiel.removeCurrentStich();
							mStich = mSpiel.getLastStich();
							mLog.removeLastEvent();
							mAnimation.undoLastStich(mStich);
							mSpiel.setNextPlayer(mStich.getWinner());
							mAnimation.showUndoButton();
						} else {
							mPartie.mGameStatus = Partie.STATUS_RUNNING;
							runGame();
						}
					}
				}

				// Only shows the suggested card, without playing it.
				if (mPartie.mGameStatus == Partie.STATUS_HUMAN && id == ButtonSprite.HINT_BUTTON) {
					Card mHintCard = mSpiel.getPlayers().get(0).getHintCard(mPartie,
							mSpiel, mStich, mCounter);
					mAnimation.showHintCard(mHintCard);

				}

				// Toggles a paused online game. Stop pauses the auto-play timer and sends
				// GAME_STOP, and a second press of the same button resumes and sends
				// GAME_CONTINUE. This path uses mSfsClient.
				if (mPartie.mGameStatus == Partie.STATUS_HUMAN && id == ButtonSprite.STOP_PLAY_BUTTON) {
					mPartie.mGameStatus = Partie.STATUS_HOLD_GAME;
					mAnimation.showPlayButton();
					mAutoPlayTimer.pause();

					SFSObject params = new SFSObject();
					mSfsClient.send(new ExtensionRequest("GAME_STOP",
							params, mSfsClient.getLastJoinedRoom()));

				} else {
					if (mPartie.mGameStatus == Partie.STATUS_HOLD_GAME
							&& id == ButtonSprite.STOP_PLAY_BUTTON) {
						mPartie.mGameStatus = Partie.STATUS_HUMAN;
						mAnimation.showStopButton();
						mAutoPlayTimer.resume();

						SFSObject params = new SFSObject();
						mSfsClient.send(new ExtensionRequest(
								"GAME_CONTINUE", params, mSfsClient
										.getLastJoinedRoom()));

					}
				}


				// Opens the invite panel in any status. The panel's text depends on whether mRoom
				// has a password.
				if (id == ButtonSprite.INVITE_BUTTON) {
					mPartie.mGameStatus = Partie.STATUS_SHOW_INVITATION;
					mAnimation.showInvitePanel(mRoom.isPasswordProtected());
				}

				// Only offered while a finished trick is still shown. Leaving the dialog restores
				// STATUS_STICH_END in the TOUCH_TEXT case.
				if (id == ButtonSprite.LOG_BUTTON && mPartie.mGameStatus == Partie.STATUS_STICH_END) {
					mPartie.mGameStatus = Partie.STATUS_SEND_LOG;
					mAnimation.showSendLogDialog();
				}

				break;

			case Animation.REMOVE_SPIEL_PANEL:

				// Once the deal count equals mEndSpiele the match ends and the high score is
				// checked. Otherwise the next deal is dealt and announcements start again.
				if (mPartie.mGameStatus == Partie.STATUS_SPIEL_END) {
					if (mPartie.getSpieleCount() == mPartie.mEndSpiele) {
						setEndOfGame();
						setHighScore();
						return;
					}
					mPartie.mGameStatus = Partie.STATUS_RUNNING;
					initSpiel();
					setAnsagePoints();
				}

				break;

			case Animation.TOUCH_TEXT:

				// Answer to the new-game question. Online, it pauses the timer and sends a RECEIPT
				// to the server instead of resetting locally. Offline or on a local network it
				// resets at once, and "no" closes the activity.
				if (mPartie.mGameStatus == Partie.STATUS_NEW_GAME) {
					mAnimation.removeStandardDialog();
					if (id == Animation.TOUCH_TEXT_YES) {
						if (mPartie.mMultiplayerType == 3) {
							if (mAutoPlayTimer != null) {
								mAutoPlayTimer.pause();
							}
							SFSObject params = new SFSObject();
							mSfsClient.send(new ExtensionRequest("RECEIPT",
									params, mSfsClient.getLastJoinedRoom()));
						} else {
							resetGame();
						}
					} else if (id == Animation.TOUCH_TEXT_NO) {
						DifferenzlerActivity.this.finish();
					}
					showChat();
				}

				// Confirms the local announcement. Id 99 replaces the board value with the
				// player's computed announcement, and the board then closes.
				if (mPartie.mGameStatus == Partie.STATUS_ANSAGE) {
					if (mAutoPlayTimer != null) {
						mAutoPlayTimer.pause();
					}
					if (id == 99) {
						mCounter.setSpielAnsagePoints(0,
								mPlayers.get(0).getAnsagePoints(mSpiel));
					}
					mIsLeavePossible = true;
					mAnimation.removeAnsageTafel();
					mAnimation.setAnsagePoints(mCounter.getSpielAnsagePoints(0));
					mPartie.mGameStatus = Partie.STATUS_STOPPED;

					// A client sends "57,seat,value" to the host. Offline or as host,
					// setAnsagePoints moves on to the next seat. An interstitial may be shown
					// first.
					if (mPartie.mMultiplayerMode == 2) {
						DifferenzlerActivity.this.sendMessage(SEND_CLIENT_ANSAGE, mPartie.mLocalPlayer + ","
								+ mCounter.getSpielAnsagePoints(0));
					} else {
						displayInterstitial();
						setAnsagePoints();
					}
				}

				// Close panel opened by onBackPressed. "Yes" on the save variant writes the log
				// with result code 1. Both yes and no clear mSaveGame so that onDestroy does not
				// save again.
				if (mPartie.mGameStatus == Partie.STATUS_STOP_SAVE_GAME || mPartie.mGameStatus == Partie.STATUS_STOP_GAME) {
					mAnimation.removeStandardDialog();
					if (id == Animation.TOUCH_TEXT_YES) {
						if (mPartie.mGameStatus == Partie.STATUS_STOP_SAVE_GAME) {
							setResult(1);
							try {
								mLog.writeCSV(mCtx, mPartie.getStichCount());
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						mPartie.mSaveGame = false;
						DifferenzlerActivity.this.finish();
					} else if (id == Animation.TOUCH_TEXT_NO) {
						mPartie.mSaveGame = false;
						DifferenzlerActivity.this.finish();
					} else {
						// Any other id dismisses the panel and returns to the status saved in
						// onBackPressed. The host calls runGame again so play continues from that
						// state.
						mPartie.mGameStatus = mPartie.mGameStatusSaved;
						if (mPartie.mMultiplayerMode == 1) {
							runGame();
						}
						// A restored game still waiting for confirmation gets its continue panel
						// back. The break skips the remaining checks in this case.
						if (mPartie.mGameStatus == Partie.STATUS_CONTINUE) { // back to the continue panel of a restored game
							mAnimation.showContinuePanel(mSpiel.getNextPlayer());
							break;
						}
					}
				}

				// Closing the invite panel stops the game state. Only OK hides the invite button
				// and sends the invitation.
				if (mPartie.mGameStatus == Partie.STATUS_SHOW_INVITATION) {
					mPartie.mGameStatus = Partie.STATUS_STOPPED;
					mAnimation.removeStandardDialog();
					if (id == Animation.TOUCH_TEXT_OK) {
						mAnimation.hideInviteButton();
						sendInvitation();
					}
				}

				// The send-log dialog always returns to trick end, and OK also mails the log.
				if (mPartie.mGameStatus == Partie.STATUS_SEND_LOG) {
					mPartie.mGameStatus = Partie.STATUS_STICH_END;
					mAnimation.removeStandardDialog();
					if (id == Animation.TOUCH_TEXT_OK) {
						sendLog();
					}
				}

				// Continue panel shown by restoreGame: "yes" resumes play in a new trick, and
				// anything else closes the activity.
				if (mPartie.mGameStatus == Partie.STATUS_CONTINUE) {
					mAnimation.removeStandardDialog();
					if (id == Animation.TOUCH_TEXT_YES) {
						startSpiel();
					} else {
						DifferenzlerActivity.this.finish();
					}
				}

				break;

			case Animation.CARD_SPRITE:

				// Hand position 99 comes from auto play and is replaced by the hand position of
				// the hint card before it is played.
				if (mPartie.mGameStatus == Partie.STATUS_HUMAN) {
					mAnimation.hideStopButton();
					if (cardNo == 99) {
						Card mHintCard = mSpiel.getPlayers().get(0).getHintCard(
								mPartie, mSpiel, mStich, mCounter);
						cardNo = KIDifferenzler.getCardNumber(
								mHintCard.getCard(), mPartie.getPlayers()
										.get(0).getCardStock());
					}
					playHumanCard(cardNo);
				}
				
				break;

			case Animation.ARROW_BUTTON_SPRITE:
				
				// Edits the local announcement board in steps of 100, 10 and 1 and keeps it within
				// 0 to 157. Each step up only applies below its limit, and the final clamp catches
				// overshoot. For example, 95 with up-100 gives 195, clamped to 157, and 148 with
				// up-10 gives 158, clamped to 157. Steps down never go below 0.
				int ansageTable = mCounter.getSpielAnsagePoints(0);
				
				if (id == ButtonSprite.ARROW_UP_1_BUTTON && ansageTable < 100) {
					ansageTable += 100;
				}
				
				if (id == ButtonSprite.ARROW_UP_2_BUTTON && ansageTable < 150) {
					ansageTable += 10;
				}
				
				if (id == ButtonSprite.ARROW_UP_3_BUTTON && ansageTable < 157) {
					ansageTable += 1;
				}
				
				if (id == ButtonSprite.ARROW_DOWN_1_BUTTON && ansageTable >= 100) {
					ansageTable -= 100;
				}
				
				if (id == ButtonSprite.ARROW_DOWN_2_BUTTON && ansageTable >= 10) {
					ansageTable -= 10;
				}
				
				if (id == ButtonSprite.ARROW_DOWN_3_BUTTON && ansageTable > 0) {
					ansageTable -= 1;
				}
				
				if (ansageTable > 157) {
					ansageTable = 157;
				}
				
				mCounter.setSpielAnsagePoints(0, ansageTable);
				// The board is open, so leaving is blocked until the announcement is confirmed.
				mIsLeavePossible = false;
				mAnimation.showAnsageTafel(ansageTable);
				
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Avatar downloads started from dispatch. onDestroy cancels them, and onPostExecute skips
	 * cancelled tasks.
	 */
	private ArrayList<AsyncTask<String, Void, String>> mTasks = new ArrayList<AsyncTask<String, Void, String>>();

	private Sound mDoorSound;
	private Sound mBellSound;

	/**
	 * True only when ads are initialized and the game is not online (type 3). endAfterAd is only
	 * set, in loadInterstitial.
	 */
	private boolean mAdActive = false;
	private boolean endAfterAd = false;
	private AutoPlayTimer mAutoPlayTimer;
	/**
	 * Connection progress: -1 at start, 3 from the Bluetooth handler, 20 when a Wi-Fi client
	 * connects to this server, 21 when this client connects. ProgressThread polls it to decide
	 * when hosting can start.
	 */
	private int mConnectStatus = -1;
	private String mLoginError = "";
	private String mRoomName = "";
	/**
	 * Seats taken by remote clients, added in SEND_CLIENT_PLAYER_ROLE. isRemotePlayer and
	 * checkPlayerRole scan this list.
	 */
	private ArrayList<Integer> mRemotePlayers = new ArrayList<Integer>();
	private Button mHideButton;
	private EditText mChatText;
	private String mOnlineName;
	private String mPassword;
	private Room mRoom;

	/**
	 * Dialogs sent to clients that have not yet been acknowledged. It never goes below 0.
	 */
	private int mClientDialogCounter = 0;
	/**
	 * Announcements collected in the current deal. setAnsagePoints counts it from 0 to 4 and
	 * resets it when all four are in.
	 */
	private int mAnsageCounter = 0;
	/**
	 * Set just before sending CreateRoomRequest, so the roomJoin event that follows treats this
	 * client as the room creator in seat 0.
	 */
	private boolean mSFSAdmin;
	/**
	 * Last command passed to sendMessage, kept so connectionResume can send it again. A successful
	 * SmartFox send resets it to -1.
	 */
	private int mReconnectId = -1;
	private String mReconnectMessage;
	private Button mSendButton;
	private String mRegId;

	private SmartFox mSfsClient;

	/**
	 * Added to the deal counters in saveRoundCounter for every completed deal.
	 */
	private static int ACHIEVEMENT_INCREMENT = 1;

	private boolean isRoomPasswordProtected = false;

	/**
	 * The message pool must know AddWIFIMessage before any Wi-Fi send obtains one.
	 */
	public DifferenzlerActivity() {
		super();
		initMessagePool();
	}

	private void initMessagePool() {
		// Flag 1 must match AddWIFIMessage.getFlag and the (short) 1 registrations in initServer
		// and initClient, so that both sides build the same class for incoming data.
		this.mMessagePool.registerMessage((short) 1,
				AddWIFIMessage.class);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// permitAll lifts every StrictMode thread check, so blocking network work done from the
		// main thread, such as the Socket opened by initClient from a dialog click, is not
		// rejected by policy.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
		
		// Registration id used by sendInvitation for push invitations.
		mRegId = Helper.getGCMRegId(this);
		mCtx = getApplicationContext();
		
		// Created once and reused by the server-IP dialog. Wi-Fi discovery fills in the found
		// address before the dialog opens.
		ipEditText = new EditText(this);

		// mLog must exist before initGame, which logs the new partie, and mPartie must exist
		// before super.onCreate, because the engine setup callbacks started there, such as
		// onSetContentView, read it.
		mLog = new GameLog();
		initGame(getIntent().getExtras());
		super.onCreate(savedInstanceState);

		prefs = PreferenceManager.getDefaultSharedPreferences(mCtx);
		showAvatars = prefs.getBoolean("showAvatars", false);
		showEmoji = prefs.getBoolean("showEmoji" + mPartie.mGameTyp, true);
	}

	@Override
	public void onPause() {
		// Ad view pause and resume follow the activity lifecycle when a banner was created.
		if (null != mAdView) {
			mAdView.pause();
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (null != mAdView) {
			mAdView.resume();
		}
	}

	@Override
	public void onDestroy() {

		// Cancels pending avatar downloads so none of them builds a sprite after teardown.
		for (AsyncTask<String, Void, String> task : mTasks) {
			task.cancel(true);
		}

		if (null != mAdView) {
			mAdView.destroy();
		}

		if (null != mAutoPlayTimer) {
			mAutoPlayTimer.cancel();
		}

		super.onDestroy();

		// Sprites are unloaded after super.onDestroy.
		if (null != mAnimation) {
			mAnimation.unloadSprites();
		}

		// A game that has not ended and has saving enabled is saved if its first deal has at least
		// one trick or it is a multiplayer game. saveGame writes the log and sets the isGameSaved
		// flag that startPartie checks.
		if (!mPartie.mEndOfGame) {
			if (null != mPartie && null != mPartie.getSpiele()
					&& mPartie.getSpiele().size() > 0 && mPartie.mSaveGame) {

				if (mPartie.getSpiele().get(0).getStichCount() > 0
						|| mPartie.mMultiplayerMode > 0) {
					saveGame();
				}
			}
		}

		if (null != mBluetoothService) {
			mBluetoothService.stop();
		}

		// The close message is broadcast before terminating, so clients run their close handler
		// from initClient and finish, rather than only seeing the socket drop.
		if (null != this.mSocketServer) {
			try {
				this.mSocketServer
						.sendBroadcastServerMessage(new ConnectionCloseServerMessage());
			} catch (IOException e) {
				Debug.e(e);
			}
			this.mSocketServer.terminate();
		}
		if (null != this.mServerConnector) {
			this.mServerConnector.terminate();
		}

		if (null != this.mSocketServerDiscoveryServer) {
			this.mSocketServerDiscoveryServer.terminate();
		}
		if (null != this.mSocketServerDiscoveryClient) {
			this.mSocketServerDiscoveryClient.terminate();
		}

		// Listeners are removed before disconnecting, so no SmartFox event reaches this finished
		// activity.
		if (null != mSfsClient) {
			// Always good to release all listeners to avoid the
			// IllegalStateException
			mSfsClient.removeAllEventListeners();
			mSfsClient.disconnect();
		}
	}

	@Override
	public EngineOptions onCreateEngineOptions() {

		// Fixed logical resolution. RatioResolutionPolicy scales it to the screen while keeping
		// the aspect ratio.
		mCamera = new Camera(0, 0, Animation.CAMERA_WIDTH, Animation.CAMERA_HEIGHT);

		final EngineOptions engineOptions = new EngineOptions(true,
				ScreenOrientation.LANDSCAPE_FIXED, new RatioResolutionPolicy(
						Animation.CAMERA_WIDTH, Animation.CAMERA_HEIGHT), mCamera);

		// Keeps the screen on but dimmed during play.
		engineOptions.setWakeLockOptions(WakeLockOptions.SCREEN_DIM);
		engineOptions.getAudioOptions().setNeedsSound(true);

		return engineOptions;
	}

	@Override
	public void onCreateResources() {

		// Preload all graphic assets
		try {
			// Loads the sprite sheet described in spritesheets.xml. On a parse error it is only
			// logged, and the region library stays null.
			final TexturePackLoader texturePackLoader = new TexturePackLoader(
					this.getTextureManager(), "gfx/spritesheets/");
			final TexturePack texturePack = texturePackLoader
					.loadFromAsset(this.getAssets(), "spritesheets.xml");
			texturePack.loadTexture();
			this.mSpritesheetTexturePackTextureRegionLibrary = texturePack
					.getTexturePackTextureRegionLibrary();

		} catch (final TexturePackParseException e) {
			Debug.e(e);
		}

		// Card and trump graphics come from files whose names carry mPartie.mCardSuffix, so the
		// deck style chosen for the partie decides which image is loaded.
		this.mCardDeckTexture = new BitmapTextureAtlas(this.getTextureManager(),
				1935, 1344, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		BitmapTextureAtlasTextureRegionFactory.createFromAsset(
				this.mCardDeckTexture, this, "gfx/carddesk" + mPartie.mCardSuffix + ".png",
				0, 0);
		this.mCardDeckTexture.load();

		this.mTrumpfColorTexture = new BitmapTextureAtlas(
				this.getTextureManager(), 1122, 102,
				TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		BitmapTextureAtlasTextureRegionFactory.createFromAsset(
				this.mTrumpfColorTexture, this, "gfx/trumpfcolors" + mPartie.mCardSuffix + ".png",
				0, 0);
		this.mTrumpfColorTexture.load();

		this.mSmileyTexture = new BitmapTextureAtlas(this.getTextureManager(),
				525, 175, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		BitmapTextureAtlasTextureRegionFactory.createFromAsset(this.mSmileyTexture, this,
				"gfx/smileys.png", 0, 0);
		this.mSmileyTexture.load();

		this.mButtonTexture = new BitmapTextureAtlas(this.getTextureManager(),
				1428, 102, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		// The button strip is cut into 14 equal tiles in one row, one per button image.
		this.mButtonsTextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createTiledFromAsset(this.mButtonTexture, this,
						"gfx/buttons.png", 0, 0, 14, 1);
		this.mButtonTexture.load();

		// Load chatWindow and chatFrame Texture
		BitmapTextureAtlas chatWindowTexture = new BitmapTextureAtlas(
				this.getTextureManager(), 8, 8, TextureOptions.BILINEAR);
		this.mChatWindowTextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(chatWindowTexture, this,
						"gfx/chatWindow.png", 0, 0);
		chatWindowTexture.load();

		BitmapTextureAtlas chatFrameTexture = new BitmapTextureAtlas(
				this.getTextureManager(), 310, 768, TextureOptions.BILINEAR);
		this.mChatFrameTextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(chatFrameTexture, this,
						"gfx/chatFrame.png", 0, 0);
		chatFrameTexture.load();

		// Preload all fonts
		BitmapTextureAtlas fontSmallTexture = new BitmapTextureAtlas(
				this.getTextureManager(), 512, 512,
				TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		this.mFontSmall = FontFactory.createFromAsset(this.getFontManager(),
				fontSmallTexture, this.getAssets(), "coopbl.ttf", 41.6f, true,
				Color.WHITE);
		this.mFontSmall.load();
		
		BitmapTextureAtlas fontMediumTexture = new BitmapTextureAtlas(
				this.getTextureManager(), 512, 512,
				TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		this.mFontMedium = FontFactory.createFromAsset(this.getFontManager(),
				fontMediumTexture, this.getAssets(), "coopbl.ttf", 51.2f, true,
				Color.WHITE);
		this.mFontMedium.load();

		BitmapTextureAtlas fontLargeTexture = new BitmapTextureAtlas(
				this.getTextureManager(), 512, 512,
				TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		this.mFontLarge = FontFactory.createFromAsset(this.getFontManager(),
				fontLargeTexture, this.getAssets(), "coopbl.ttf", 76.8f, true,
				Color.WHITE);
		this.mFontLarge.load();
		
		BitmapTextureAtlas fontRegularTexture = new BitmapTextureAtlas(
				this.getTextureManager(), 512, 512,
				TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		this.mFontRegular = FontFactory.createFromAsset(this.getFontManager(),
				fontRegularTexture, this.getAssets(), "regular.otf", 32f, true,
				Color.WHITE);
		this.mFontRegular.load();

		// Load all Sounds
		SoundFactory.setAssetBasePath("mfx/");
		try {
			this.mBellSound = SoundFactory.createSoundFromAsset(this.mEngine
					.getSoundManager(), this, "boxing-bell.wav");
			this.mDoorSound = SoundFactory.createSoundFromAsset(this.mEngine
					.getSoundManager(), this, "door-slam.wav");
		} catch (final IOException e) {
			Debug.e(e);
		}

		// Tiles the playground image over the whole camera area at scale 1.
		this.mBackground = new RepeatingSpriteBackground(Animation.CAMERA_WIDTH,
				Animation.CAMERA_HEIGHT, this.getTextureManager(),
				AssetBitmapTextureAtlasSource.create(this.getAssets(),
						"gfx/playground.png"), 1, this
						.getVertexBufferObjectManager());
	}

	@Override
	public Scene onCreateScene() {

		this.mScene = new Scene();

		// The banner image is only added when AdController reports it ready, and
		// createCarpetBanner also checks that its file exists.
		if (AdController.mCarpetBannerReady) {
			createCarpetBanner();
		}
		
		this.mScene.setBackground(this.mBackground);
		// Touch areas are tested front to back, so the topmost sprite gets the touch. Binding on
		// down and move keeps a drag on the sprite where it started.
		this.mScene.setOnAreaTouchTraversalFrontToBack();
		this.mScene.setTouchAreaBindingOnActionDownEnabled(true);
		this.mScene.setTouchAreaBindingOnActionMoveEnabled(true);
		this.mScene.setOnSceneTouchListener(this);
		// Animation and the counter are built only after the scene exists, in onPopulateScene.
		onPopulateScene();

		return this.mScene;
	}

	@Override
	public LimitedFPSEngine onCreateEngine(EngineOptions pEngineOptions) {
		// Caps the engine at 60 updates per second.
		return new LimitedFPSEngine(pEngineOptions, 60);
	}

	/**
	 * Under SmartFox, screen touches only count while the game waits to be started, and all
	 * touches are consumed either way. A touch-down is passed to onTouchScreen on the UI thread.
	 */
	public boolean onSceneTouchEvent(Scene pScene, TouchEvent pTouchEvent) {

		if (mPartie.mMultiplayerType == 3
				&& mPartie.mGameStatus != Partie.STATUS_START_GAME) {
			return true;
		}

		if (pTouchEvent.isActionDown()) {
			this.runOnUiThread(new Runnable() {
				public void run() {
					DifferenzlerActivity.this.onTouchScreen();
				}
			});
		}
		return true;
	}

	/**
	 * Remembers the current status so the close panel's cancel branch in mSpriteHandler can
	 * restore it. Only single-device games (mode 0) offer the save variant.
	 */
	public void onBackPressed() {
		if (mPartie != null && mAnimation != null && mIsLeavePossible) {

			mPartie.mGameStatusSaved = mPartie.mGameStatus;

			if (mPartie.mMultiplayerMode == 0) {
				mPartie.mGameStatus = Partie.STATUS_STOP_SAVE_GAME;
				mAnimation.showClosePanel(true);
			} else {
				mPartie.mGameStatus = Partie.STATUS_STOP_GAME;
				mAnimation.showClosePanel(false);
			}

			// The trump color display is refreshed while the panel is open, provided a trump is
			// set.
			if (null != mSpiel
					&& !mSpiel.getTrumpfColor().equalsIgnoreCase("")) {
				mAnimation.showTrumpfColor(mSpiel.getTrumpfColor(),
						mSpiel.getTrumpfPlayer(), 1, mSpiel.getSchiebePlayer());
			}
		}
	}

	/**
	 * The power key closes the activity instead of being passed on.
	 */
	public boolean dispatchKeyEvent(KeyEvent event) {

		if (event.getKeyCode() == KeyEvent.KEYCODE_POWER) {
			this.finish();
			return true;
		}

		return super.dispatchKeyEvent(event);
	}

	/**
	 * Builds the Partie from the launching intent's extras and logs the first event, using the app
	 * version or an empty string if the package info cannot be read.
	 */
	private void initGame(Bundle extras) {

		mPartie = new Partie(extras, mCtx);
		mPlayers = mPartie.getPlayers();

		String version = "";

		try {
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e1) {
		}

		mLog.addEvent(GameLog.LOGTYPE_NEW_PARTIE, mPartie.mGameTyp, 1, 0, version, "", 0, "", mPartie.mEndSpiele, mPartie.mGameTyp, 1, 0);
	}

	/**
	 * Called from onCreateScene once resources exist. It builds Animation, which reports back to
	 * mSpriteHandler, and the counter, then starts the mode-specific setup.
	 */
	public void onPopulateScene() {

		mAnimation = new Animation(mCtx, mScene, mCardDeckTexture,
				mTrumpfColorTexture, mSpritesheetTexturePackTextureRegionLibrary,
				mButtonsTextureRegion, mChatFrameTextureRegion,
				mChatWindowTextureRegion, mSmileyTexture, mPartie, mFontLarge, mFontMedium, mFontSmall, mFontRegular,
				mSpriteHandler, this.getVertexBufferObjectManager());
		
		mCounter = new CounterDifferenzler(mPartie, mAnimation);

		// Online games send an HB heartbeat every 15 seconds for the life of the scene, and get an
		// auto-play timer limited by SFSController.mTimeLimit.
		if (mPartie.mMultiplayerType == 3) {
			// Heartbeat to the server every 15 seconds
			mScene.registerUpdateHandler(new TimerHandler(15, true,
					new ITimerCallback() {

						public void onTimePassed(TimerHandler pTimerHandler) {
							SFSObject params = new SFSObject();
							mSfsClient.send(new ExtensionRequest("HB", params,
									mSfsClient.getLastJoinedRoom()));
						}
					}));

			mAutoPlayTimer = new AutoPlayTimer(SFSController.mTimeLimit,
					mSpriteHandler, mPartie, mAnimation, mCtx);
		}

		setGameMode();
	}

	/**
	 * Starts the chosen transport. Type 1 is Bluetooth: the host starts listening and shows the
	 * progress dialog, and a client picks a device in DeviceListActivity. Type 2 is Wi-Fi: the
	 * host starts the socket server, and a client searches for one. Type 3 is SmartFox. Any other
	 * type is a local game that can start at once and may be saved.
	 */
	private void setGameMode() {

		if (mPartie.mMultiplayerType == 1) {
			mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			mBluetoothService = new BluetoothService(this, mBluetoothHandler);

			if (mPartie.mMultiplayerMode == 1) {
				mBluetoothService.start();
				this.runOnUiThread(new Runnable() {
					public void run() {
						DifferenzlerActivity.this.showDialog(DIALOG_PROGRESS);
					}
				});
			} else if (mPartie.mMultiplayerMode == 2) {
				// Initialize the BluetoothService to perform bluetooth
				// connections
				mBluetoothService = new BluetoothService(this, mBluetoothHandler);
				// Launch the DeviceListActivity to see devices and do scan
				Intent serverIntent = new Intent(this, DeviceListActivity.class);
				// Request code 1 is matched in onActivityResult, which connects to the chosen
				// device.
				startActivityForResult(serverIntent, 1);

			}
		} else if (mPartie.mMultiplayerType == 2) {
			if (mPartie.mMultiplayerMode == 1) {
				initServer();

				this.runOnUiThread(new Runnable() {
					public void run() {
						DifferenzlerActivity.this.showDialog(DIALOG_PROGRESS);
					}
				});

			} else if (mPartie.mMultiplayerMode == 2) {

				initServerDiscovery();

			}
		} else if (mPartie.mMultiplayerType == 3) {
			// Online play always takes the client role here. The SmartFox server extension sends
			// the host-side commands.
			mPartie.mMultiplayerMode = 2;
			// Check the State of Data Connection
			int status = SFSController.checkOnlineAvailability(mCtx);
			if (status == 0) {

				initSmartFox();

			} else if (status == 1) {
				toast(getString(R.string.no_data_connection));
				this.finish();

			} else if (status == 2) {

				// Invalid Billing Subscription
				this.runOnUiThread(new Runnable() {
					public void run() {
						DifferenzlerActivity.this.showDialog(DIALOG_SUBSCRIPTION);
					}
				});
			} else if (status == 3) {

				// Outdated Version
				this.runOnUiThread(new Runnable() {
					public void run() {
						DifferenzlerActivity.this.showDialog(DIALOG_UPDATE);
					}
				});

			}
		} else {
			mPartie.mGameStatus = Partie.STATUS_START_GAME;
			mPartie.mSaveGame = true;
		}
	}

	/**
	 * Dispatches a screen touch by game status. Statuses not listed here ignore touches.
	 */
	private void onTouchScreen() {

		switch (mPartie.mGameStatus) {
			
		case Partie.STATUS_STICH_END:
			stichEnd();
			break;
			
		case Partie.STATUS_START_GAME:
			
			// Switching to STOPPED first means a second quick touch cannot start the partie twice.
			mPartie.mGameStatus = Partie.STATUS_STOPPED;
			
			if (mPartie.mMultiplayerType != 0) {
				mAnimation.showStatus(0);
			}
			// Online, the server is asked to start the game via GAME_START instead of dealing
			// locally.
			if (mPartie.mMultiplayerType == 3) {

				SFSObject params = new SFSObject();
				mSfsClient.send(new ExtensionRequest("GAME_START", params,
						mSfsClient.getLastJoinedRoom()));

				mAnimation.hideInviteButton();
				
				mPartie.mGameStatus = Partie.STATUS_STOPPED;
			} else {
				removeAd();
				startPartie();
			}
			
			break;
			
		case Partie.STATUS_SPIEL_END:
			mAnimation.removeSpielPanel();
			showChat();
			removeAd();
			if (mPartie.mMultiplayerMode == 1) {
				sendMessage(SEND_REMOVE_SPIEL_DIALOG, "");
			}
			break;
			
		// Closing the final panel marks the match as ended, so onDestroy no longer saves it, and
		// the next touch offers a new game.
		case Partie.STATUS_PARTIE_END:
			mAnimation.removeEndPanel();
			
			mPartie.mEndOfGame = true;
			mPartie.mGameStatus = Partie.STATUS_NEW_GAME;

			if (mPartie.mMultiplayerMode == 1) {
				sendMessage(SEND_REMOVE_WIN_DIALOG, "");
			}
			break;

		// A client whose winning trick is waiting for it answers the host with SEND_CLIENT_TOUCH
		// and then waits.
		case Partie.STATUS_WAITING_FOR_TOUCH:
			if (mPartie.mMultiplayerMode == 2) {
				sendMessage(SEND_CLIENT_TOUCH, "");
				mPartie.mGameStatus = Partie.STATUS_WAITING_FOR_SERVER;
			}
			break;

		case Partie.STATUS_NEW_GAME:
			mAnimation.showNewGameDialog();
			break;

		}
	}

	/**
	 * A saved game is restored once and its flag cleared first, so a crash during restore does not
	 * loop. Otherwise the old log file is deleted and a fresh deal starts.
	 */
	private void startPartie() {

		SharedPreferences preferences = this.getSharedPreferences(
				"SwissJassPrefs", MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		
		if (preferences.getBoolean("isGameSaved", false)) {
			editor.putBoolean("isGameSaved", false);
			editor.commit();

			restoreGame();

		} else {
			
			mLog.delete(mCtx);
			initSpiel();
			setAnsagePoints();
		}
	}
	
	/**
	 * Starts a deal. The dealer moves on by one, a new Spiel is dealt, deal points are cleared and
	 * the board is redrawn. The log gets the deal, all four hands and the trump, in the same order
	 * restoreGame reads them.
	 */
	private void initSpiel() {

		mPartie.setGeber(mPartie.getGeber() + 1);
		mSpiel = mPartie.addSpiel();

		mCounter.resetSpielPoints();

		mAnimation.showTrumpfColor(mSpiel.getTrumpfColor(), mSpiel.getTrumpfPlayer(), 1, -1);
		mAnimation.showEndPoints(mPartie.mEndSpiele);

		mAnimation.setDifferenzlerPartiePoints(mCounter.getPartieDifferenzPoints(0));
		
		if (mPartie.mMultiplayerMode == 1) {
			for (int i = 0; i < 4; i++) {
				// The host sends each seat its hand as "0,card,...,card,seat,next". A client takes
				// the second-to-last field as the seat and the last as the next player.
				sendMessage(SEND_CARDSTOCK, Helper.stringArrayToString(mPlayers.get(i).getCardStock()) + "," + i + "," + mSpiel.getNextPlayer());
			}

			String trumpfStatus = mSpiel.getTrumpfColor() + "," + mSpiel.getTrumpfPlayer();
			mAnimation.showStatus(getString(R.string.waiting_for_ansage));
			sendMessage(SEND_TRUMPF, trumpfStatus);
		}

		// The first player is the seat after the dealer.
		mSpiel.setNextPlayer(mPartie.getGeber() + 1);
		mAnimation.initCardstock(mPlayers.get(0).getCardStock());

		mLog.addEvent(GameLog.LOGTYPE_NEW_SPIEL, 0, 0, 0, "", "", 0, "", 0, 0, 0, 0);

		for (Player player : mPlayers) {
			mLog.addEvent(GameLog.LOGTYPE_CARDSTOCK, 0, 0, player.getNumber(), "",
					Helper.stringArrayToString(player.getCardStock()), 0, "",
					0, 0, 0, 0);
		}
		mLog.addEvent(GameLog.LOGTYPE_TRUMPF, 0, 0, mSpiel.getTrumpfPlayer(), "", "",
				1, mSpiel.getTrumpfColor(), 0, 0, 0, mSpiel.getSchiebePlayer());
	}

	private void startSpiel() {
		initStich();
		mPartie.mGameStatus = Partie.STATUS_RUNNING;
		runGame();
	}

	/**
	 * Collects the announcement of each player in turn, starting with the
	 * next player. When all four players have announced, the game starts.
	 */
	private void setAnsagePoints() {

		// All four announcements are in: the host broadcasts them as "30,a0,a1,a2,a3,next", each
		// is logged, and the first trick starts.
		if (mAnsageCounter == 4) {
			mAnsageCounter = 0;

			if (mPartie.mMultiplayerMode == 1) {
				sendMessage(SEND_ANSAGE_POINTS, mCounter.getSpielAnsagePoints(0) + ","
						+ mCounter.getSpielAnsagePoints(1) + ","
						+ mCounter.getSpielAnsagePoints(2) + ","
						+ mCounter.getSpielAnsagePoints(3) + ","
						+ mSpiel.getNextPlayer());
				mAnimation.showStatus(mSpiel.getNextPlayer());
			}

			for (Player player : mPlayers) {
				mLog.addEvent(GameLog.LOGTYPE_ANSAGE, 0, 0, player.getNumber(), "", "",
						mCounter.getSpielAnsagePoints(player.getNumber()), "",
						0, 0, 0, 0);
			}

			startSpiel();

		} else {
			mPartie.mGameStatus = Partie.STATUS_ANSAGE;

			// Seats are asked in turn starting from the next player, wrapped into 0 to 3. For
			// example, next player 2 with counter 3 gives 5, then 5 - 4 = 1.
			int player = mSpiel.getNextPlayer() + mAnsageCounter;
			if (player > 3) {
				player -= 4;
			}

			mCounter.setSpielAnsagePoints(player, 0);
			mAnsageCounter++;

			// The local human uses the board, and the flow resumes from TOUCH_TEXT in
			// mSpriteHandler.
			if (player == 0) {
				mIsLeavePossible = false;
				mAnimation.showAnsageTafel(0);
			} else if (isRemotePlayer(player)) {
				sendMessage(ASK_FOR_ANSAGE, "" + player);
				mPartie.mGameStatus = Partie.STATUS_WAITING_FOR_CLIENT_ANSAGE;
			} else {
				// A computer seat announces at once, and the method calls itself for the next
				// seat. Since the counter rises on every call, this recursion runs at most four
				// levels deep.
				mCounter.setSpielAnsagePoints(player, mPlayers.get(player).getAnsagePoints(mSpiel));
				setAnsagePoints();
			}
		}
	}

	/**
	 * Every new trick is logged so restoreGame can rebuild tricks, and the host tells clients who
	 * leads.
	 */
	private void initStich() {
		mStich = mSpiel.initNewStich();
		if (mPartie.mMultiplayerMode == 1) {
			sendMessage(SEND_NEW_STICH, "" + mSpiel.getNextPlayer());
		}
		mLog.addEvent(GameLog.LOGTYPE_NEW_STICH, 0, 0, 0, "", "", 0, "", 0, 0, 0, 0);
	}

	/**
	 * Does nothing unless the status is RUNNING. Seat 0 is the local human, seats in
	 * mRemotePlayers are asked over the network, and any other seat plays a computer card.
	 */
	private void runGame() {

		if (mPartie.mGameStatus == Partie.STATUS_RUNNING) {
			mIsLeavePossible = false;
			if (mSpiel.getNextPlayer() == 0
					|| isRemotePlayer(mSpiel.getNextPlayer())) {
				if (isRemotePlayer(mSpiel.getNextPlayer())) {
					mIsLeavePossible = true;
					sendMessage(ASK_FOR_CARD, "" + mSpiel.getNextPlayer());
					mPartie.mGameStatus = Partie.STATUS_WAITING_FOR_CLIENT_CARD;
				} else {
					mPartie.mGameStatus = Partie.STATUS_HUMAN;
					int playedCard = mAnimation.setPossibleCards(mPartie
							.getPlayers().get(0).getCardStock(), mSpiel, mStich);

					// setPossibleCards marks the playable cards and returns a hand position or -1.
					// With auto resume on, a returned position is played at once.
					if (mAnimation.isAutoResume() && playedCard > -1) {
						playHumanCard(playedCard);
					}
				}

			} else {
				playCompStichCard(mSpiel.getNextPlayer());
			}
		}
	}

	/**
	 * Clears the table toward the trick winner. The REMOVE_STICH_CARD handler then starts the next
	 * trick or ends the deal.
	 */
	private void stichEnd() {

		mAnimation.hideUndoButton();
		mAnimation.hideLogButton();
		mPartie.mGameStatus = Partie.STATUS_REMOVE_STICH;
		mAnimation.removeStichCards(mStich.getWinner());

		if (mPartie.mMultiplayerMode == 1) {
			sendMessage(SEND_CLEAR_TABLE, "" + mStich.getWinner());
			mAnimation.showStatus(mStich.getWinner());
		}
	}

	/**
	 * Resets animation, counter, log and partie for a new match. The host then re-sends names,
	 * match length and game type, and online also asks the server to reset room properties with
	 * ReqNo 0.
	 */
	private void resetGame() {

		mAnimation.reset();
		mCounter.reset();
		mLog = new GameLog();

		mPartie.reset();

		if (mPartie.mMultiplayerMode == 1) {
			sendMessage(SEND_RESET_PLAYGROUND, "");
			sendMessage(SEND_PLAYERS, arrayToString(mAnimation.getPlayerNames()));
			sendMessage(SEND_END_SPIELE, "" + mPartie.mEndSpiele);
			sendMessage(SEND_GAME_TYP, "" + mPartie.mGameTyp);
			mAnimation.showStatus(getString(R.string.touch_screen_start));

			if (mPartie.mMultiplayerType == 3) {
				// Reset Multiplayer Game
				SFSObject sendObject = new SFSObject();
				sendObject.putInt("ReqNo", 0);
				mSfsClient.send(new ExtensionRequest("roomProp", sendObject));

				// Check if there are enough players
				if (mRoom.getUserCount() < 2) {
					mPartie.mGameStatus = Partie.STATUS_STOPPED;
					mAnimation.showStatus(getString(R.string.waiting_for_players));
				}
			}

		}
	}

	/**
	 * The computer's card goes into the trick before its animation. MOVE_COMP_CARD then continues
	 * play through checkNextStep.
	 */
	private void playCompStichCard(int nextPlayer) {
		Card bestCard = mPlayers.get(nextPlayer).getBestCard(mPartie,
				mSpiel, mStich, mCounter);
		mStich.addCard(bestCard);
		mAnimation.addStichCard(bestCard.getCard());
		mAnimation.moveComputerCard(nextPlayer, bestCard.getCard());

		mPartie.mGameStatus = Partie.STATUS_MOVE_COMP_CARD;

		if (mPartie.mMultiplayerMode == 1) {
			sendMessage(SEND_CARD, bestCard.getCard() + "," + nextPlayer);

			// For an incomplete trick, the status shows the following seat, wrapped: seat 3 moves
			// to seat 0.
			if (mStich.getCardCount() < 4) {
				nextPlayer++;
				if (nextPlayer > 3) {
					nextPlayer = 0;
				}
				mAnimation.showStatus(nextPlayer);
			}
		}

		mLog.addEvent(GameLog.LOGTYPE_STICH_CARD, mPartie.getSpieleCount(),
				mSpiel.getStichCount(), mSpiel.getNextPlayer(),
				bestCard.getCard(), "", 0, "", 0, 0, 0, 0);
	}

	/**
	 * With four cards on the table the trick is scored. Otherwise the turn passes to the next
	 * seat.
	 */
	private void checkNextStep() {
		if (mStich.getCardCount() > 3) {
			mPartie.mGameStatus = Partie.STATUS_STICH_END;
			mIsLeavePossible = true;

			int winner = mStich.getWinner();
			int points = mStich.getPoints();

			// Stich count above 8 marks the ninth, last trick of the deal. It adds 5 to its points
			// and counts a finished deal for achievements, so a 20-point last trick scores 25.
			if (mSpiel.getStichCount() > 8) {
				saveRoundCounter();
				points = points + 5;
			}

			mCounter.addStichPoints(winner, points);

			if (mPartie.mMultiplayerMode == 1) {

				sendMessage(SEND_STICH_POINTS, winner + "," + points);

				// Only a remote winner other than seat 0 is asked to touch. If the host's own seat
				// wins, the host touches the screen itself.
				int remote = 0;
				if (isRemotePlayer(winner)) {
					remote = winner;
				}

				if (remote > 0) {
					mPartie.mGameStatus = Partie.STATUS_WAITING_FOR_CLIENT_TOUCH;
					mAnimation.showStatus(getString(R.string.waiting_to_client));
					sendMessage(SEND_ASK_FOR_TOUCH, "" + remote);
				} else {
					mAnimation.showStatus(getString(R.string.touch_screen));
				}
			}
			// The trick winner leads the next trick.
			mSpiel.setNextPlayer(winner);

			// The points go into the ninth addEvent argument, which restoreGame reads back with
			// getEndOfGamePoints.
			mLog.addEvent(GameLog.LOGTYPE_STICH_POINTS, 0, 0, winner, "", "", 0, "",
					points, 0, 0, 0);

			mAnimation.showUndoButton();
			mAnimation.showLogButton();
			// After 3500 ms the AUTO_CONTINUE message clears the trick if no touch did it first.
			mAnimation.autoContinue(3500);

		} else {
			mSpiel.setNextPlayer(mSpiel.getNextPlayer() + 1);
		}
	}

	/**
	 * Rebuilds a saved game by replaying the logged events in order: each deal, hand, trump, card,
	 * trick result and announcement. A read error is only shown as a toast, and replay continues
	 * with whatever was loaded.
	 */
	private void restoreGame() {

		try {
			mLog.readCSV(mCtx);
		} catch (IOException e) {
			toast(e.toString());
		}

		for (GameLogEvent event : mLog.getLogEvents()) {

			switch (event.getLogType()) {
			case GameLog.LOGTYPE_NEW_PARTIE:
				mPlayers = mPartie.getPlayers();
				break;

			case GameLog.LOGTYPE_CARDSTOCK:
				mPlayers.get(event.getPlayer()).setCardStock(
						Helper.stringToStringArray(event.getCardStock()));
				mPlayers.get(event.getPlayer()).setNumber(event.getPlayer());
				break;

			case GameLog.LOGTYPE_NEW_SPIEL:
				mPartie.setGeber(mPartie.getGeber() + 1);
				mSpiel = mPartie.addSpiel();

				mCounter.resetSpielPoints();

				mSpiel.setNextPlayer(mPartie.getGeber() + 1);

				mAnimation.setDifferenzlerPartiePoints(mCounter.getPartieDifferenzPoints(0));
				mAnimation.setAnsagePoints(mCounter.getSpielAnsagePoints(0));
				
				mAnimation.showEndPoints(mPartie.mEndSpiele);
				break;

			case GameLog.LOGTYPE_NEW_STICH:
				mStich = mSpiel.initNewStich();
				break;

			case GameLog.LOGTYPE_TRUMPF:
				mSpiel.setTrumpf(event.getTrumpfColor(), event.getPlayer());
				mAnimation.showTrumpfColor(event.getTrumpfColor(), event.getPlayer(), 1, -1);
				break;

			case GameLog.LOGTYPE_STICH_CARD:
				mPlayers.get(event.getPlayer()).removeCard(event.getCard());
				mStich.addCard(new Card(event.getCard()));
				break;

			case GameLog.LOGTYPE_STICH_POINTS:
				// The trick points come back from the field checkNextStep logged them into, and
				// the winner leads next.
				mCounter.addStichPoints(event.getPlayer(), event.getEndOfGamePoints());
				mSpiel.setNextPlayer(event.getPlayer());
				mAnimation.showTrumpfCounter();
				break;
				
			case GameLog.LOGTYPE_SPIEL_POINTS:
				mCounter.addStichPoints(event.getPlayer(), event.getEndOfGamePoints());
				break;
			
			case GameLog.LOGTYPE_ANSAGE:
				// Announcements were logged in the seventh argument, which getTrumpfFactor
				// returns.
				mCounter.setSpielAnsagePoints(event.getPlayer(), event.getTrumpfFactor());
				mAnimation.setAnsagePoints(mCounter.getSpielAnsagePoints(0));
				break;
			}
		}

		mAnimation.initCardstock(mPlayers.get(0).getCardStock());
		// The restored game waits on the continue panel. "Yes" there calls startSpiel.
		mPartie.mGameStatus = Partie.STATUS_CONTINUE;

		mAnimation.showContinuePanel(mSpiel.getNextPlayer());
	}

	/**
	 * Saving means writing the log file and setting the isGameSaved flag that startPartie checks
	 * at the next start.
	 */
	private void saveGame() {

		writeLog();

		SharedPreferences preferences = this.getSharedPreferences(
				"SwissJassPrefs", MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("isGameSaved", true);
		editor.commit();
	}

	/**
	 * A write failure is shown as a toast, and the game goes on.
	 */
	private void writeLog() {
		try {
			mLog.writeCSV(mCtx, mPartie.getStichCount());

		} catch (IOException e) {
			toast(e.toString());
		}
	}

	/**
	 * Builds each dialog on first showDialog. The default branch returns the current
	 * mProgressDialog, which may still be null.
	 */
	protected Dialog onCreateDialog(int id) {
		switch (id) {
			
		case DIALOG_PROGRESS:
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog
					.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			// A Wi-Fi host shows its own address so clients can type it in. Bluetooth shows a
			// connecting text.
			if (mPartie.mMultiplayerType == 2) {
				try {
					mProgressDialog.setMessage(getString(R.string.server_ip)
							+ WifiUtils.getWifiIPv4Address(this));
				} catch (UnknownHostException e) {
					mProgressDialog
							.setMessage("Error retrieving IP of your Server: "
									+ e);
				}
			} else {
				mProgressDialog.setMessage("Bluetooth-Verbindung aufbauen...");
			}
			mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					DifferenzlerActivity.this.finish();
				}
			});

			return mProgressDialog;

		case DIALOG_ENTER_SERVER_IP_ID:
			return new AlertDialog.Builder(this)
					.setIcon(android.R.drawable.ic_dialog_info)
					.setTitle(R.string.enter_server_ip)
					.setCancelable(false)
					.setView(ipEditText)
					.setPositiveButton(R.string.connectButton,
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialogInterface, int i) {
									// The client connects with the typed address. If there is no
									// live connection afterwards, the activity closes. Otherwise
									// the client registers its seat and name.
									DifferenzlerActivity.this.mServerIP = ipEditText
											.getText().toString();
									initClient();

									if (mServerConnector != null
											&& mServerConnector.getConnection()
													.isAlive()) {
										sendPlayerRoleName();
									} else {
										finish();
									}
								}
							})
					.setNegativeButton(android.R.string.cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialogInterface, int i) {
									finish();
								}
							}).create();

		case DIALOG_SFS_CONNECTING_ID:
			return getConnectingDialog();

		case DIALOG_SFS_CONNECTION_ERROR_ID:
			return getConnectionErrorDialog();

		case DIALOG_SFS_LOGIN_ID:
			return getLoginDialog();
			
		case DIALOG_SFS_LOGIN_ERROR_ID:
			return getLoginErrorDialog();

		case DIALOG_SFS_CONNECTION_LOST_ID:
			return getConnectionLostDialog();

		case DIALOG_SFS_ROOM_LIST:
			return getRoomDialog();

		case DIALOG_SFS_CREATE_ROOM:
			return getCreateRoomDialog();

		case DIALOG_SFS_CHOOSE_PLAYER_ROLE:
			return getCreateRoomDialog();

		case DIALOG_SUBSCRIPTION:
			return getSubscriptionDialog();

		case DIALOG_SFS_CREATE_ROOM_ERROR:
			return getCreateRoomErrorDialog();

		case DIALOG_UPDATE:
			return getUpdateDialog();

		case DIALOG_SFS_INPUT_PASSWORD:
			return getPasswordDialog();

		default:

			break;
		}
		return mProgressDialog;
	}

	/**
	 * removeDialog drops the cached dialog for this id, so a later showDialog builds it again
	 * through onCreateDialog with current data. The progress dialog also starts a ProgressThread
	 * each time it is shown.
	 */
	protected void onPrepareDialog(int id, Dialog dialog) {

		removeDialog(id);

		if (id == DIALOG_PROGRESS) {
			mProgressThread = new ProgressThread();
			mProgressThread.start();
		}
	}

	/**
	 * Thread class for progress dialog
	 */
	private class ProgressThread extends Thread {

		/**
		 * Polls once a second until Bluetooth reports status 3, or the Wi-Fi server has status 20
		 * and no remote seats remain open. For example, with status 20 and one seat still open, it
		 * keeps waiting. It then dismisses the dialog and sends names, match length and game type,
		 * which is why a client's table only fills once everyone has joined.
		 */
		public void run() {
			while (mConnectStatus != 3 && (mConnectStatus != 20 || mPartie.mRemotePlayerCounter > 0)) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					Log.e("ERROR", "Thread Interrupted");
				}
			}

			mProgressDialog.dismiss();

			mPartie.mGameStatus = Partie.STATUS_START_GAME;
			sendMessage(SEND_PLAYERS, arrayToString(mAnimation.getPlayerNames()));
			sendMessage(SEND_END_SPIELE, "" + mPartie.mEndSpiele);
			sendMessage(SEND_GAME_TYP, "" + mPartie.mGameTyp);
			mAnimation.showStatus(getString(R.string.touch_screen_start));
		}
	}

	/**
	 * Ends the match: statistics, the final panel, PARTIE_END status, and for the host the final
	 * differences broadcast as "18,d0,d1,d2,d3,".
	 */
	private void setEndOfGame() {
		
		removeAd();
		hideChat();
		
		this.writeStatistic();
		mAnimation.showDifferenzlerEndPanel(mCounter, mPartie);
		mPartie.mGameStatus = Partie.STATUS_PARTIE_END;

		if (mPartie.mMultiplayerMode == 1) {
			sendMessage(SEND_WIN_DIALOG, mCounter
					.getPartieDifferenzPoints(0)
					+ ","
					+ mCounter.getPartieDifferenzPoints(1)
					+ ","
					+ mCounter.getPartieDifferenzPoints(2)
					+ ","
					+ mCounter.getPartieDifferenzPoints(3) + ",");
			mClientDialogCounter++;
		}
		
		// The host posts a usage record with the local name, app version, and either "WIFI" with
		// the connected player count or "BT" with 2. Failures are only printed.
		if (mPartie.mMultiplayerMode == 1) {
			try {
				
				PackageInfo pInfo = mCtx.getPackageManager().getPackageInfo(mCtx.getPackageName(), 0);
				String version = pInfo.versionName;
				String versionCode = String.valueOf(pInfo.versionCode);
				
				RequestParams params = new RequestParams();
				params.put("user", mAnimation.getPlayerNames()[0]);
				params.put("verName", version);
				params.put("verCode", versionCode);
				params.put("room", "");
				
				if (mPartie.mMultiplayerType == 2) {
					params.put("status", "WIFI");
					params.put("players", mPartie.mRemotePlayerCounter + 1);
				} else if (mPartie.mMultiplayerType == 1) {
					params.put("status", "BT");
					params.put("players", 2);
				}

			    ServerUtilities.post("http://www.onlinelog.example/android/onlinelog.php", params);
				
			} catch (PackageManager.NameNotFoundException e) {
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Only a local single-device win is recorded. A lower difference is better, and -1 means no
	 * score yet, so the first win always saves. Only match lengths of 8, 12 and 16 deals have a
	 * record. For example, stored 40 and new 35 saves 35.
	 */
	private void setHighScore() {

		if (mCounter.getBestPlayer() == 0 && mPartie.mMultiplayerType == 0) {

			SharedPreferences preferences = getApplicationContext().getSharedPreferences(AccomplishmentsOutbox.PREFERENCES, MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit();

			// A lower difference is a better score; -1 means no score saved yet
			if (mPartie.mEndSpiele == 8
					&& (mCounter.getPartieDifferenzPoints(0) < preferences.getInt("differenzler_8_high_score", -1)
					|| preferences.getInt("differenzler_8_high_score", -1) < 0)) {
				editor.putInt("differenzler_8_high_score", mCounter.getPartieDifferenzPoints(0));
				editor.commit();
			} else if (mPartie.mEndSpiele == 12
					&& (mCounter.getPartieDifferenzPoints(0) < preferences.getInt("differenzler_12_high_score", -1)
					|| preferences.getInt("differenzler_12_high_score", -1) < 0)) {
				editor.putInt("differenzler_12_high_score", mCounter.getPartieDifferenzPoints(0));
				editor.commit();
			} else if (mPartie.mEndSpiele == 16
					&& (mCounter.getPartieDifferenzPoints(0) < preferences.getInt("differenzler_16_high_score", -1)
					|| preferences.getInt("differenzler_16_high_score", -1) < 0)) {
				editor.putInt("differenzler_16_high_score", mCounter.getPartieDifferenzPoints(0));
				editor.commit();
			}
		}
	}
	
	/**
	 * Maps connection status codes to a title string: 0 or 1 not connected, 2 connecting, 3
	 * connected with the device name, 20 and 21 Wi-Fi connecting, 23 and 24 waiting.
	 */
	private void setStatusMessage(int status) {
		final CharSequence title;

		switch (status) {
		case 0:
		case 1:
			title = getString(R.string.title_not_connected);
			break;

		case 2:
			title = getString(R.string.title_connecting);
			break;

		case 3:
			title = getString(R.string.title_connected_to,
					mConnectedDeviceName);
			break;

		case 20:
			title = getString(R.string.title_wifi_connecting_to_client);
			break;

		case 21:
			title = getString(R.string.title_wifi_connecting_to_server);
			break;

		case 23:

			title = getString(R.string.waiting_to_client);
			break;

		case 24:

			title = getString(R.string.waiting_to_server);
			break;

		default:
			break;
		}
	}

	/**
	 * Sends "command,text" over the active transport. The command is remembered before sending, so
	 * a SmartFox reconnect can resend it.
	 */
	private void sendMessage(int message, String text) {

		mReconnectId = message;
		mReconnectMessage = text;
		
		String messageText = message + "," + text;

		// Commands that wait for a client's answer show the waiting-for-client title.
		if (message == ASK_FOR_CARD || message == SEND_SPIEL_DIALOG
				|| message == SEND_STICH_POINTS || message == SEND_WIN_DIALOG) {
			this.runOnUiThread(new Runnable() {
				public void run() {
					setStatusMessage(23);
				}
			});
		}

		if (mPartie.mMultiplayerType == 1) {

			// Check that we're actually connected before trying anything
			if (mBluetoothService.getState() != 3) {
				Toast.makeText(this, R.string.not_connected, Toast.LENGTH_SHORT).show();
				
				return;
			}

			// Check that there's actually something to send
			if (messageText.length() > 0) {
				// Get the message bytes and tell the BluetoothService to write
				byte[] send = messageText.getBytes();
				mBluetoothService.write(send);
			}

		} else if (mPartie.mMultiplayerType == 2) {

			try {
				// Wi-Fi reuses a pooled message object. The full "command,text" string travels as
				// its text, and the instance is recycled right after sending.
				final AddWIFIMessage addWIFIMessageServer = (AddWIFIMessage) this.mMessagePool
						.obtainMessage((short) 1);
				addWIFIMessageServer.set(message, messageText);

				// Client commands go to the one server connection, and everything else is
				// broadcast to all connected clients.
				if (message == SEND_CLIENT_PLAYER_ROLE
						|| message == SEND_CLIENT_CARD
						|| message == SEND_CLIENT_TRUMPF
						|| message == SEND_CLIENT_DIALOG_COUNTER
						|| message == SEND_CLIENT_TOUCH
						|| message == SEND_CLIENT_ANSAGE) {
					this.mServerConnector.sendClientMessage(addWIFIMessageServer);
				} else {
					this.mSocketServer.sendBroadcastServerMessage(addWIFIMessageServer);
				}
				this.mMessagePool.recycleMessage(addWIFIMessageServer);
			} catch (final IOException e) {
				Debug.e(e);
			}

		} else if (mPartie.mMultiplayerType == 3
				&& !mIsReconnecting) {

			mReconnectId = -1;
			mReconnectMessage = "";
			// Check that there's actually something to send
			if (messageText.length() > 0) {
				SFSObject sendObject = new SFSObject();
				sendObject.putUtfString("message", messageText);

				if (message == SEND_CLIENT_ANSAGE) {
					mSfsClient.send(new ExtensionRequest("CLIENT_ANSAGE",
							sendObject, mSfsClient.getLastJoinedRoom()));
				} else if (message == SEND_CLIENT_RECEIPT) {
					mSfsClient.send(new ExtensionRequest("RECEIPT",
							sendObject, mSfsClient.getLastJoinedRoom()));
				} else if (message == SEND_CLIENT_CARD) {
					mSfsClient.send(new ExtensionRequest("CLIENT_CARD",
							sendObject, mSfsClient.getLastJoinedRoom()));
				} else if (message == SEND_CLIENT_TOUCH) {
					mSfsClient.send(new ExtensionRequest("CLIENT_TOUCH",
							sendObject, mSfsClient.getLastJoinedRoom()));
				} else if (message == SEND_CHAT_MESSAGE) {
					mSfsClient.send(new PublicMessageRequest(messageText));
				}
			}

		}
	}

	/**
	 * Joins strings with commas and no trailing comma: {"A","B","C"} gives "A,B,C", and an empty
	 * array gives "".
	 */
	private String arrayToString(String[] array) {

		String output = "";

		for (int i = 0; i < array.length; i++) {
			output = output + array[i];
			if (i < array.length - 1) {
				output = output + ",";
			}
		}
		return output;
	}

	/**
	 * Sends "52,seat,name,gametype". The host checks the seat and game type in
	 * SEND_CLIENT_PLAYER_ROLE.
	 */
	private void sendPlayerRoleName() {
		sendMessage(SEND_CLIENT_PLAYER_ROLE,
				mPartie.mLocalPlayer + "," + mAnimation.getPlayerNames()[0]
						+ "," + mPartie.mGameTyp);
		mPartie.mGameStatus = Partie.STATUS_WAITING_FOR_SERVER;
	}

	/**
	 * Server side, one listener per connected client. Its start sets status 20, which
	 * ProgressThread waits for, and a disconnect closes the host without saving.
	 */
	private class ClientConnectorListener implements
			SocketConnectionClientConnector.ISocketConnectionClientConnectorListener {

		public void onStarted(
				final ClientConnector<SocketConnection> pConnector) {

			mConnectStatus = 20;
			setStatusMessage(mConnectStatus);
		}

		public void onTerminated(
				final ClientConnector<SocketConnection> pConnector) {
			toast("SERVER: Client disconnected: "
					+ pConnector.getConnection().getSocket().getInetAddress()
							.getHostAddress());
			mPartie.mSaveGame = false;
			DifferenzlerActivity.this.finish();
		}
	}

	/**
	 * Reports server start, stop and errors as toasts.
	 */
	private class ServerStateListener
			implements
			SocketServer.ISocketServerListener<SocketConnectionClientConnector> {

		public void onStarted(
				final SocketServer<SocketConnectionClientConnector> pSocketServer) {

			toast("SERVER: Started.");
		}

		public void onTerminated(
				final SocketServer<SocketConnectionClientConnector> pSocketServer) {

			toast("SERVER: Terminated.");
		}

		public void onException(
				final SocketServer<SocketConnectionClientConnector> pSocketServer,
				final Throwable pThrowable) {
			Debug.e(pThrowable);
			toast("SERVER: Exception: " + pThrowable);
		}
	}

	/**
	 * Client side. Connecting sets status 21, and losing the server closes the activity without
	 * saving.
	 */
	private class ExampleServerConnectorListener implements
			SocketConnectionServerConnector.ISocketConnectionServerConnectorListener {

		public void onStarted(final ServerConnector<SocketConnection> pConnector) {
			mConnectStatus = 21;
			setStatusMessage(mConnectStatus);
		}

		public void onTerminated(
				final ServerConnector<SocketConnection> pConnector) {
			toast("CLIENT: Disconnected from Server...");
			mPartie.mSaveGame = false;
			DifferenzlerActivity.this.finish();
		}
	}

	/**
	 * One Wi-Fi message type used in both directions: an int command id plus the full command
	 * string.
	 */
	public static class AddWIFIMessage extends ServerMessage implements
			IClientMessage {

		private int mID;
		private String mMessage;

		public AddWIFIMessage() {

		}

		public AddWIFIMessage(int pID, String pMessage) {

			this.mID = pID;
			this.mMessage = pMessage;
		}

		public void set(int pID, String pMessage) {

			this.mID = pID;
			this.mMessage = pMessage;
		}

		@Override
		protected void onReadTransmissionData(final DataInputStream pDataInputStream)
				throws IOException {

			// Read order must mirror onWriteTransmissionData: the int first, then the UTF string.
			// writeUTF limits the encoded string to 65535 bytes.
			this.mID = pDataInputStream.readInt();
			this.mMessage = pDataInputStream.readUTF();
		}

		@Override
		protected void onWriteTransmissionData(
				final DataOutputStream pDataOutputStream) throws IOException {

			pDataOutputStream.writeInt(this.mID);
			pDataOutputStream.writeUTF(this.mMessage);
		}

		@Override
		public short getFlag() {
			// Flag 1 ties this class to the (short) 1 registrations on both sides.
			return 1;
		}
	}

	// The Handler that gets information back from the BluetoothService
	private final Handler mBluetoothHandler = new Handler() {
		// Bluetooth service events. what 1 is a state change with the state in arg1 (3 marks
		// connected, after which a client registers its seat), 4 stores the device name, 5 shows a
		// toast and with Action 0 closes without saving, and 2 delivers received bytes.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Connection state changed
				switch (msg.arg1) {

				case 3:
					mConnectStatus = 3;

					if (mPartie.mMultiplayerMode == 2) {
						sendPlayerRoleName();
					}

					break;
				}
				break;

			case 4:
				// save the connected device's name
				mConnectedDeviceName = msg.getData().getString("device_name");
				Toast.makeText(mCtx,
						"Connected to " + mConnectedDeviceName,
						Toast.LENGTH_SHORT).show();
				break;

			case 5:
				Toast.makeText(mCtx,
						msg.getData().getString("toast"),
						Toast.LENGTH_LONG).show();
				if (msg.getData().getInt("Action") == 0) {
					mPartie.mSaveGame = false;
					DifferenzlerActivity.this.finish();
				}
				break;

			case 2:
				byte[] buf = (byte[]) msg.obj;

				// arg1 holds the number of bytes read, so only that part of the buffer becomes the
				// message.
				String readMessage = new String(buf, 0, msg.arg1);
				decodeMessage(readMessage);
				break;
			}

			// Runs for every message, so arg1 is also passed as a status code when it holds a byte
			// count.
			setStatusMessage(msg.arg1);
		};
	};

	/**
	 * Bad numbers or missing fields in a received string are logged and the message is dropped,
	 * leaving the game state as it was.
	 */
	private void decodeMessage(String message) {
		try {
			applyMessage(message);
		} catch (NumberFormatException e) {
			Debug.e(e);
		} catch (IndexOutOfBoundsException e) {
			Debug.e(e);
		}
	}

	/**
	 * Applies one received "command,field,..." string. Fields are split on every comma, so field
	 * values cannot contain commas. Chat is the exception, re-cut from the raw message.
	 */
	private void applyMessage(String message) {

		String[] message_array = message.split(",");

		String command;
		// A leading "O" is removed from the command field when more fields follow it in that
		// field: "O15" becomes command 15, while a lone "O" stays as it is.
		if (message_array[0].length() > 1
				&& message_array[0].substring(0, 1).equalsIgnoreCase("O")) {
			command = message_array[0].substring(1, message_array[0].length());
			Log.d("Error", "**********************");
		} else {
			command = message_array[0];
		}

		int pos;
		
		if (!command.equalsIgnoreCase("")) {
			
			switch (Integer.valueOf(command)) {

			// Client shows the deal result: four differences by seat, then the next player in
			// field 5. Clients count the finished deal for achievements here, and the panel closes
			// by itself after 10 seconds.
			case SEND_SPIEL_DIALOG:

				mAnimation.removeStandardDialog();

				mCounter.setSpielDifferenzPoints(0, Integer.valueOf(message_array[1]));
				mCounter.setSpielDifferenzPoints(1, Integer.valueOf(message_array[2]));
				mCounter.setSpielDifferenzPoints(2, Integer.valueOf(message_array[3]));
				mCounter.setSpielDifferenzPoints(3, Integer.valueOf(message_array[4]));
				
				mAnimation.showStatus(Integer.valueOf(message_array[5]));
				mAnimation.showDifferenzlerSpielPanel(mCounter, mSpiel);
				mAnimation.showStatus(0);
				
				if (mPartie.mMultiplayerMode == 2) {
					saveRoundCounter();
				}
				
				mIsLeavePossible = false;
				hideChat();
				showAd();
				mAnimation.autoContinue(10000);

				break;

			case SEND_REMOVE_SPIEL_DIALOG:

				mAnimation.removeSpielPanel();
				mCounter.resetSpielPoints();
				mIsLeavePossible = true;
				showChat();
				removeAd();

				sendReceipt();
				
				break;

			case SEND_REMOVE_WIN_DIALOG:
				mAnimation.removeEndPanel();
				mIsLeavePossible = true;
				showChat();
				break;

			case SEND_WIN_DIALOG:
				mAnimation.removeStandardDialog();

				mCounter.setPartieDifferenzPoints(0, Integer.valueOf(message_array[1]));
				mCounter.setPartieDifferenzPoints(1, Integer.valueOf(message_array[2]));
				mCounter.setPartieDifferenzPoints(2, Integer.valueOf(message_array[3]));
				mCounter.setPartieDifferenzPoints(3, Integer.valueOf(message_array[4]));

				mIsLeavePossible = false;
				hideChat();
				mAnimation.showDifferenzlerEndPanel(mCounter, mPartie);

				sendReceipt();
				mAnimation.showStatus(0);
				break;

			// Field count varies with the hand size: cards are fields 1 to length-3, the seat is
			// second to last, the next player last. Seat 0's hand comes first in initSpiel, so it
			// starts a new Spiel on the client.
			case SEND_CARDSTOCK:
			case RESEND_CARDSTOCK:
				mAnimation.hideInviteButton();

				if (Integer.valueOf(message_array[message_array.length - 2]) == 0) {
					mSpiel = mPartie.addSpiel();
				}
				
				ArrayList<String> cardStock = new ArrayList<String>();
				for (int i = 1; i < (message_array.length - 2); i++) {
					// Only the first three characters of each card field are kept.
					cardStock.add(message_array[i].substring(0, 3));
				}
				// Seats are mapped to the local view, so this client's own hand lands in index 0
				// and is drawn.
				pos = mAnimation.getRelativePlayer(Integer
						.valueOf(message_array[message_array.length - 2]));

				mPlayers.get(pos).setCardStock(cardStock);
				
				if (pos == 0) {
					mAnimation.initCardstock(cardStock);
				}
				pos = Integer
						.valueOf(message_array[message_array.length - 1]);

				mAnimation.showEndPoints(mPartie.mEndSpiele);
				mAnimation.showStatus(getString(R.string.waiting_for_ansage));

				mAnimation.setDifferenzlerPartiePoints(mCounter.getPartieDifferenzPoints(mPartie.mLocalPlayer));
				
				break;

			// Only the client whose seat is named closes. Others ignore it.
			case SEND_WRONG_ROLE:

				if (mPartie.mLocalPlayer == Integer.valueOf(message_array[1])) {
					toast(mCtx.getResources().getString(R.string.wrong_player_role) + "!");
					this.finish();
				}

				break;

			case SEND_WRONG_GAME_TYPE:
				if (mPartie.mLocalPlayer == Integer.valueOf(message_array[1])) {
					toast(mCtx.getResources().getString(R.string.wrong_game_type) + "!");
					this.finish();
				}

				break;

			case SEND_TRUMPF:
				mSpiel.setTrumpf(message_array[1], Integer.valueOf(message_array[2]));
				mAnimation.showTrumpfColor(mSpiel.getTrumpfColor(), mSpiel.getTrumpfPlayer(), 1, -1);
				
				sendReceipt();
				break;
			
			// Names arrive by seat in fields 1 to 4. The local seat keeps the locally typed name,
			// except online, where the server's name for that seat is used.
			case SEND_PLAYERS:
				// Fallunterscheidung für LocalPlayer
				String localName = mAnimation.getPlayerNames()[0];
				mAnimation.setPlayerName(localName, mPartie.mLocalPlayer);

				if (mPartie.mMultiplayerType == 3) {
					 mAnimation.setPlayerName(message_array[mPartie.mLocalPlayer + 1], mPartie.mLocalPlayer);
				}

				for (int i = 0; i < mAnimation.getPlayerNames().length; i++) {

					if (i != mPartie.mLocalPlayer) {
						mAnimation.setPlayerName(message_array[i + 1], i);
					}
				}

				mAnimation.showPlayerNames();
				mAnimation.showStatus(0);

				break;
				
			case SEND_STICH_POINTS:
				mCounter.addStichPoints(Integer.valueOf(message_array[1]),
						Integer.valueOf(message_array[2]));
				sendReceipt();
				break;

			case SEND_CLEAR_TABLE:
				mAnimation.removeStichCards(Integer.valueOf(message_array[1]));
				mAnimation.showStatus(Integer.valueOf(message_array[1]));
				break;

			// Only the client whose seat won waits for a touch, answered by SEND_CLIENT_TOUCH in
			// onTouchScreen.
			case SEND_ASK_FOR_TOUCH:
				int player_role = Integer.valueOf(message_array[1]);
				if (player_role == mPartie.mLocalPlayer) {
					mAnimation.showStatus(getString(R.string.touch_screen));
					mPartie.mGameStatus = Partie.STATUS_WAITING_FOR_TOUCH;
				}
				break;

			case SEND_END_SPIELE:
				mPartie.mEndSpiele = Integer.valueOf(message_array[1]);
				mAnimation.showEndPoints(mPartie.mEndSpiele);
				break;

			// Both commands reset the table. Online the new-game dialog is shown and the timer
			// resumes, while other transports just show seat 0's status.
			case SEND_ASK_FOR_NEW_GAME:
			case SEND_RESET_PLAYGROUND:
				
				mAnimation.reset();
				mCounter.reset();

				mPartie.reset();
				
				if (mPartie.mMultiplayerType == 3) {
					mAnimation.showStatus(getString(R.string.waiting_for_players));
					mPlayers = mPartie.getPlayers();
					mPartie.mGameStatus = Partie.STATUS_NEW_GAME;
					mAnimation.showNewGameDialog();
					if (mAutoPlayTimer != null) {
						mAutoPlayTimer.resume();
					}
				} else {
					mAnimation.showStatus(0);
				}
				mIsLeavePossible = true;
				
				break;

			case SEND_GAME_TYP:
				mPlayers = mPartie.getPlayers();
				break;

			// Host side: a free seat is given the client's name and counted off
			// mRemotePlayerCounter, which ProgressThread waits on. A taken seat or a different
			// game type gets a rejection that makes that client close.
			case SEND_CLIENT_PLAYER_ROLE:
				pos = Integer.valueOf(message_array[1]);
				// Check if Player Role is available
				if (checkPlayerRole(pos)) {
					mAnimation.setPlayerName(message_array[2], pos);
					mAnimation.showPlayerNames();
					mRemotePlayers.add(pos);
					mPartie.mRemotePlayerCounter--;
					toast("Connected with player: " + message_array[2]);
				} else {
					toast(mCtx.getResources().getString(R.string.wrong_player_role) + "!");
					sendMessage(SEND_WRONG_ROLE, "" + pos);
				}

				if (Integer.valueOf(message_array[3]) != mPartie.mGameTyp) {
					toast(mCtx.getResources().getString(R.string.wrong_game_type) + "!");
					sendMessage(SEND_WRONG_GAME_TYPE, "" + pos);
				}

				break;

			// If the undone card completed a trick, the points booked for that trick are taken
			// back first.
			case SEND_UNDO_CARD:
				if (mStich.getCardCount() == 4) {
					mCounter.addStichPoints(mStich.getWinner(), mStich.getPoints() * (-1));
				}
				mAnimation.undoCard();
				break;

			// The client's own card is already on the table from its animation, so only a receipt
			// is sent. Cards from other seats are animated and removed from that seat's hand.
			case SEND_CARD:
				if (Integer.valueOf(message_array[2]) != mPartie.mLocalPlayer) {

					mAnimation.addStichCard(message_array[1]);
					mStich.addCard(new Card(message_array[1]));
					mAnimation.moveComputerCard(
							Integer.valueOf(message_array[2]),
							message_array[1]);
					pos = mAnimation.getRelativePlayer(Integer.valueOf(message_array[2]));

					mPlayers.get(pos).removeCard(message_array[1]);
				} else {
					sendReceipt();
				}

				if (mStich.getCardCount() < 4) {
					pos = Integer.valueOf(message_array[2]) + 1;
					if (pos > 3) {
						pos = 0;
					}
					mAnimation.showStatus(pos);
				}

				break;

			// Puts a card on the table and animates it, so the MOVE_COMP_CARD handler continues
			// play once the animation ends.
			case RESEND_CARD:
				mAnimation.addStichCard(message_array[1]);
				mStich.addCard(new Card(message_array[1]));
				mAnimation.moveComputerCard(
						Integer.valueOf(message_array[2]),
						message_array[1]);
				mPartie.mGameStatus = Partie.STATUS_MOVE_COMP_CARD;
				break;

			case SEND_NEW_STICH:
				mStich = mSpiel.initNewStich();
				break;

			// Host side: the client sent a hand position and seat. The host turns it into the
			// card, plays it for that seat and broadcasts it as a normal SEND_CARD.
			case SEND_CLIENT_CARD:
				if (mPartie.mMultiplayerMode == 1) {
					Card addCard = mPlayers.get(
							Integer.valueOf(message_array[2])).getCardByPos(
							Integer.valueOf(message_array[1]));
					mStich.addCard(addCard);
					mAnimation.addStichCard(addCard.getCard());
					mPartie.mGameStatus = Partie.STATUS_MOVE_COMP_CARD;
					mAnimation.moveComputerCard(
							Integer.valueOf(message_array[2]),
							addCard.getCard());
					mPlayers.get(Integer.valueOf(message_array[2]))
							.removeCard(Integer.valueOf(message_array[1]).intValue());

					sendMessage(SEND_CARD,
							addCard.getCard() + ","
									+ Integer.valueOf(message_array[2]));
					
					if (mStich.getCardCount() < 4) {
						pos = Integer.valueOf(message_array[2]) + 1;
						if (pos > 3) {
							pos = 0;
						}
						mAnimation.showStatus(pos);
					}
				}
				break;

			// Only the named seat acts: it marks playable cards, may auto-play, restarts the turn
			// timer, and in password rooms offers the stop button.
			case ASK_FOR_CARD:
				if (Integer.valueOf(message_array[1]) == mPartie.mLocalPlayer) {

					mPartie.mGameStatus = Partie.STATUS_HUMAN;
					mIsLeavePossible = false;
					mAnimation.removeStandardDialog();
					int playedCard = mAnimation.setPossibleCards(mPlayers.get(0).getCardStock(), mSpiel, mStich);
					
					if (mAnimation.isAutoResume() && playedCard > -1) {
						playHumanCard(playedCard);
					}
					
					if (mAutoPlayTimer != null) {
						mAutoPlayTimer.resume();
					}
					
					if (isRoomPasswordProtected) {
						mAnimation.showStopButton();
					}
					
				}

				break;

			// Only the named seat opens an empty announcement board and restarts its timer.
			case ASK_FOR_ANSAGE:
				if (Integer.valueOf(message_array[1]) == mPartie.mLocalPlayer) {
					mAnimation.removeStandardDialog();
					mCounter.setSpielAnsagePoints(0, 0);
					mAnimation.showAnsageTafel(0);
					mIsLeavePossible = false;
					mPartie.mGameStatus = Partie.STATUS_ANSAGE;
					
					if (mAutoPlayTimer != null) {
						mAutoPlayTimer.resume();
					}
				}
				break;

			// Fields 1 to 4 hold the announcements by seat, and field 5 the next player.
			case SEND_ANSAGE_POINTS:
				for (int i = 0; i < 4; i++) {
					mCounter.setSpielAnsagePoints(i, Integer.valueOf(message_array[i + 1]));
				}
				mAnimation.showStatus(Integer.valueOf(message_array[5]));
				sendReceipt();
				break;

			// Four groups of four fields from field 1, one group per seat: match difference, deal
			// difference, announcement, total deal points. For seat 2 that is fields 9 to 12.
			// Field 17 holds the number of tricks.
			case SEND_GAME_POINTS:
				for (int i = 0; i < 4; i++) {
					mCounter.setPartieDifferenzPoints(i,
							Integer.valueOf(message_array[1 + (i * 4)]));
					mCounter.setSpielDifferenzPoints(i,
							Integer.valueOf(message_array[2 + (i * 4)]));
					mCounter.setSpielAnsagePoints(i,
							Integer.valueOf(message_array[3 + (i * 4)]));
					
					if (i == mPartie.mLocalPlayer) {
						mAnimation.setAnsagePoints(Integer.valueOf(message_array[3 + (i * 4)]));
					}
					
					mCounter.mTotalSpielPoints[i] = Integer
							.valueOf(message_array[4 + (i * 4)]);
					if (i == mPartie.mLocalPlayer) {
						mAnimation.setDifferenzlerStichPoints(
								mCounter.getTotalSpielPoints(i),
								mCounter.getSpielDifferenzPoints(i));
					}
				}
				// Adds empty tricks until the local deal has the server's trick count, then
				// continues in the last one.
				while (mSpiel.getStichCount() < Integer.valueOf(message_array[17])) {
					mSpiel.addStich();
				}
				mStich = mSpiel.getLastStich();
				break;

			// The counter is clamped at 0. At 0 the status title is redrawn, on the UI thread for
			// non-Bluetooth transports.
			case SEND_CLIENT_DIALOG_COUNTER:
				mClientDialogCounter--;
				if (mClientDialogCounter < 0) {
					mClientDialogCounter = 0;
				}
				if (mClientDialogCounter <= 0) {
					if (mPartie.mMultiplayerType == 1) {
						setStatusMessage(mBluetoothService.getState());
					} else {
						this.runOnUiThread(new Runnable() {
							public void run() {
								setStatusMessage(mConnectStatus);
							}
						});

					}
				}
				break;

			// Host side: the remote winner touched, so the trick is cleared as if the host had
			// touched.
			case SEND_CLIENT_TOUCH:
				if (mPartie.mMultiplayerMode == 1) {
					mPartie.mGameStatus = Partie.STATUS_STICH_END;
					mAnimation.showStatus(mSpiel.getNextPlayer());
					stichEnd();
				}
				break;
				
			// Chat keeps its commas because everything after the first comma is taken. "26,Nick:
			// hi, all" becomes "Nick: hi, all", with line breaks turned into spaces.
			case SEND_CHAT_MESSAGE:
				String chatMessage = message.substring(message.indexOf(",") + 1).replace("\n", " ");
				mAnimation.addChatMessage(chatMessage);
				
				break;
			
			// Host side: stores the remote announcement and asks the next seat.
			case SEND_CLIENT_ANSAGE:
				if (mPartie.mMultiplayerMode == 1) {
					pos = Integer.valueOf(message_array[1]);
					int ansage = Integer.valueOf(message_array[2]);
					
					mCounter.setSpielAnsagePoints(pos, ansage);
					
					setAnsagePoints();
				}
				break;
			}
		}
	}

	/**
	 * A seat is free when no remote client holds it yet. A second claim for seat 2 returns false.
	 */
	private boolean checkPlayerRole(int pos) {
		for (Integer remotePlayer : mRemotePlayers) {
			if (remotePlayer == pos) {
				return false;
			}
		}
		return true;
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 1:
			// When DeviceListActivity returns with a device to connect
			if (resultCode == RESULT_OK) {
				connectDevice(data, true);
			}
			break;
		}
	}

	/**
	 * Connects to the device address returned by DeviceListActivity. The boolean picks a secure or
	 * insecure connection.
	 */
	private void connectDevice(Intent data, boolean secure) {
		// Get the device MAC address
		String address = data.getExtras().getString(
				DeviceListActivity.EXTRA_DEVICE_ADDRESS);
		// Get the BluetoothDevice object
		BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
		// Attempt to connect to the device
		mBluetoothService.connect(device, secure);
	}

	/**
	 * Opens the game server on port 4444 and a discovery responder on port 4445. The responder
	 * answers with this device's Wi-Fi address and the game port. Discovery setup errors are only
	 * logged, leaving the game server running.
	 */
	private void initServer() {
		this.mSocketServer = new SocketServer<SocketConnectionClientConnector>(
				4444, new ClientConnectorListener(),
				new ServerStateListener()) {

			@Override
			protected SocketConnectionClientConnector newClientConnector(
					final SocketConnection pSocketConnection)
					throws IOException {
				final SocketConnectionClientConnector clientConnector = new SocketConnectionClientConnector(
						pSocketConnection);

				clientConnector
						.registerClientMessage(
								(short) 1,
								AddWIFIMessage.class,
								new IClientMessageHandler<SocketConnection>() {

									public void onHandleMessage(
											final ClientConnector<SocketConnection> pClientConnector,
											final IClientMessage pClientMessage)
											throws IOException {

										final AddWIFIMessage addWIFIMessageClient = (AddWIFIMessage) pClientMessage;
										// Client messages are decoded exactly like Bluetooth and
										// SmartFox strings.
										readWIFIMessage(
												addWIFIMessageClient.mID,
												addWIFIMessageClient.mMessage);
										setStatusMessage(mConnectStatus);
									}
								});

				return clientConnector;
			}
		};
		this.mSocketServer.start();

		try {
			final byte[] ipv4Address = WifiUtils
					.getWifiIPv4AddressRaw(DifferenzlerActivity.this);

			this.mSocketServerDiscoveryServer = new SocketServerDiscoveryServer<IDiscoveryData.DefaultDiscoveryData>(
					4445,
					new SocketServerDiscoveryServerListener()) {

				@Override
				protected IDiscoveryData.DefaultDiscoveryData onCreateDiscoveryResponse() {
					return new IDiscoveryData.DefaultDiscoveryData(ipv4Address,
							4444);
				}

			};
			this.mSocketServerDiscoveryServer.start();
		} catch (final Throwable pThrowable) {
			Debug.e(pThrowable);
		}
	}

	/**
	 * Only exceptions are logged. The other discovery events are ignored.
	 */
	public class SocketServerDiscoveryServerListener
			implements
			SocketServerDiscoveryServer.ISocketServerDiscoveryServerListener<IDiscoveryData.DefaultDiscoveryData> {

		public void onException(
				SocketServerDiscoveryServer<IDiscoveryData.DefaultDiscoveryData> pServer,
				Throwable pThrowable) {
			Debug.e(pThrowable);
		}

		@Override
		public void onDiscovered(
				SocketServerDiscoveryServer<IDiscoveryData.DefaultDiscoveryData> pServer,
				InetAddress pInetAddress, int pPort) {
		}

		@Override
		public void onStarted(
				SocketServerDiscoveryServer<IDiscoveryData.DefaultDiscoveryData> pServer) {
		}

		@Override
		public void onTerminated(
				SocketServerDiscoveryServer<IDiscoveryData.DefaultDiscoveryData> pServer) {
		}
	}

	/**
	 * Opens a blocking socket to mServerIP on port 4444 on the calling thread. On any failure it
	 * is only logged, and mServerConnector can stay null, which makes the IP dialog close the
	 * activity.
	 */
	private void initClient() {
		try {
			this.mServerConnector = new SocketConnectionServerConnector(
					new SocketConnection(new Socket(this.mServerIP,
							4444)),
					new ExampleServerConnectorListener());

			// When the server announces closing, this client closes without saving.
			this.mServerConnector
					.registerServerMessage(
							FLAG_MESSAGE_SERVER_CONNECTION_CLOSE,
							ConnectionCloseServerMessage.class,
							new IServerMessageHandler<SocketConnection>() {
								public void onHandleMessage(
										final ServerConnector<SocketConnection> pServerConnector,
										final IServerMessage pServerMessage)
										throws IOException {

									mPartie.mSaveGame = false;
									DifferenzlerActivity.this.finish();
								}
							});

			this.mServerConnector
					.registerServerMessage(
							(short) 1,
							AddWIFIMessage.class,
							new IServerMessageHandler<SocketConnection>() {
								public void onHandleMessage(
										final ServerConnector<SocketConnection> pServerConnector,
										final IServerMessage pServerMessage)
										throws IOException {

									final AddWIFIMessage addWIFIMessageServer = (AddWIFIMessage) pServerMessage;
									readWIFIMessage(
											addWIFIMessageServer.mID,
											addWIFIMessageServer.mMessage);
								}
							});
			this.mServerConnector.getConnection().start();
		} catch (final Throwable pThrowable) {
			Debug.e(pThrowable);
		}
	}

	/**
	 * Broadcasts a discovery request to port 4445 and listens on port 4446. Every outcome opens
	 * the IP dialog: prefilled with the found address when there is one, empty for manual entry
	 * otherwise.
	 */
	private void initServerDiscovery() {
		try {
			this.mSocketServerDiscoveryClient = new SocketServerDiscoveryClient<IDiscoveryData.DefaultDiscoveryData>(
					WifiUtils.getBroadcastIPAddressRaw(DifferenzlerActivity.this),
					4445,
					4446,
					IDiscoveryData.DefaultDiscoveryData.class,
					new SocketServerDiscoveryClient.ISocketServerDiscoveryClientListener<IDiscoveryData.DefaultDiscoveryData>() {
						public void onDiscovery(
								final SocketServerDiscoveryClient<IDiscoveryData.DefaultDiscoveryData> pClient,
								final IDiscoveryData.DefaultDiscoveryData pDiscoveryData) {

							try {
								ipEditText.setText(IPUtils.ipAddressToString(pDiscoveryData.getServerIP()));
								showEnterIPDialog();

							} catch (final UnknownHostException e) {
								showEnterIPDialog();
							}
						}

						public void onTimeout(
								final SocketServerDiscoveryClient<IDiscoveryData.DefaultDiscoveryData> pClient,
								final SocketTimeoutException pSocketTimeoutException) {
							Debug.e(pSocketTimeoutException);
							showEnterIPDialog();
						}

						public void onException(
								final SocketServerDiscoveryClient<IDiscoveryData.DefaultDiscoveryData> pClient,
								final Throwable pThrowable) {
							Debug.e(pThrowable);
							showEnterIPDialog();
						}
					});

			this.mSocketServerDiscoveryClient.discoverAsync();
		} catch (final Throwable pThrowable) {
			Debug.e(pThrowable);
			showEnterIPDialog();
		}
	}

	private void showEnterIPDialog() {
		this.runOnUiThread(new Runnable() {
			public void run() {
				showDialog(DIALOG_ENTER_SERVER_IP_ID);
			}
		});
	}

	/**
	 * The id is not needed because the message string already starts with it, as sendMessage
	 * builds it.
	 */
	public void readWIFIMessage(int id, String message) {
		decodeMessage(message);
	}

	private void log(String pMessage) {
		Debug.d(pMessage);
	}

	/**
	 * Logs the text and shows it on the UI thread, so it may be called from network threads.
	 */
	private void toast(final String pMessage) {
		DifferenzlerActivity.this.log(pMessage);
		this.runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(mCtx, pMessage, Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * Counts every call, and the banner only appears after the interval is reached, at which point
	 * the count restarts at 0. With an interval of 3, the third call shows the banner.
	 */
	private void showAd() {
		
		AdController.mBannerCount++;

		if (mAdActive && AdController.mBannerCount >= AdController.mBannerIntervall) {
			AdController.mBannerCount = 0;

			this.runOnUiThread(new Runnable() {
				public void run() {
					switch (AdController.mAdProviderBanner) {
					case 0:
						mAdView.setVisibility(View.VISIBLE);
						AdRequest adRequest = new AdRequest.Builder().build();
						mAdView.loadAd(adRequest);
						break;
					case 1:
						mAdServerView.setVisibility(View.VISIBLE);
						break;
					}
				}
			});
		}
	}

	/**
	 * Hides the banner. The second provider also refreshes its ad so the next showing has new
	 * content.
	 */
	private void removeAd() {

		if (mAdActive) {
			switch (AdController.mAdProviderBanner) {
			case 0:
				mAdView.setVisibility(View.INVISIBLE);
				break;
			case 1:
				mAdServerView.setVisibility(View.GONE);
				mAdServerAd.refresh(mAdServerView, this, AdController.mSiteID,
						AdController.mPageID, AdController.mFormatID,
						AdController.mMaster, AdController.mTarget, null);
				break;
			}
		}
	}

	/**
	 * Replaces the default layout. With ads it puts the render view and a banner in a FrameLayout.
	 * Online it puts the render view and a chat field in another FrameLayout. mAdActive is never
	 * true online, so only one of the two branches runs.
	 */
	@Override
	protected void onSetContentView() {
		super.onSetContentView();

		if (mPartie.mMultiplayerType != 3
				&& AdController.adsInitialized) {
			mAdActive = true;
		}

		if (mAdActive) {

			this.frameLayout = new FrameLayout(this);
			final FrameLayout.LayoutParams frameLayoutLayoutParams = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.FILL_PARENT,
					FrameLayout.LayoutParams.FILL_PARENT);

			int param;
			// Banner position 0 places the banner at the top, and any other value at the bottom,
			// centered both ways.
			if (AdController.mBannerPos == 0) {
				param = Gravity.TOP;
			} else {
				param = Gravity.BOTTOM;
			}

			this.adViewLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
					FrameLayout.LayoutParams.WRAP_CONTENT, param | Gravity.CENTER_HORIZONTAL);

			// A new render view is created and bound to the engine, because the layout here holds
			// it together with the banner.
			this.mRenderSurfaceView = new RenderSurfaceView(this);
			this.mRenderSurfaceView.setRenderer(this.mEngine, this);

			final FrameLayout.LayoutParams surfaceViewLayoutParams = new FrameLayout.LayoutParams(
					(ViewGroup.MarginLayoutParams) SimpleBaseGameActivity.createSurfaceViewLayoutParams());

			this.frameLayout
					.addView(this.mRenderSurfaceView, surfaceViewLayoutParams);
			surfaceViewLayoutParams.gravity = Gravity.CENTER;

			switch (AdController.mAdProviderBanner) {
			case 0:
				this.mAdView = new AdView(this);
				mAdView.setAdSize(AdController.mAdSize);
				mAdView.setAdUnitId(AdController.mBannerID);
				mAdView.refreshDrawableState();
				this.frameLayout.addView(this.mAdView, this.adViewLayoutParams);
				AdRequest adRequest = new AdRequest.Builder().build();
				this.mAdView.loadAd(adRequest);
				break;
			case 1:
				SmartAdServerAd.setSiteId(AdController.mSiteID);
				this.mAdServerAd = new SmartAdServerAd();
				this.mAdServerView = new SmartAdServerAdBannerView(this);
				this.mAdServerAd.init(this.mAdServerView, this,
						AdController.mSiteID, AdController.mPageID,
						AdController.mFormatID, AdController.mMaster,
						AdController.mTarget, null, AdController.mTimeOut);
				this.frameLayout
						.addView(this.mAdServerView, this.adViewLayoutParams);
				this.mAdServerAd.refresh(mAdServerView, this,
						AdController.mSiteID, AdController.mPageID,
						AdController.mFormatID, AdController.mMaster,
						AdController.mTarget, null);
				break;
			}

			// Each closed interstitial loads the next one, so one is usually ready when
			// displayInterstitial runs.
			if (AdController.mAdProviderInter == 0) {
				// Prepare an Interstitial Ad Listener
				this.mInterstitial = new InterstitialAd(this);
				this.mInterstitial.setAdUnitId(AdController.mTrumpfInterstitialID);

				AdListener adListener = new AdListener() {

					public void onAdLoaded() {
						super.onAdLoaded();
					}

					public void onAdClosed() {
						super.onAdClosed();
						loadInterstitial();
					}
				};
				this.mInterstitial.setAdListener(adListener);

				// Start loading the ad for the first time.
				loadInterstitial();
			}

			this.setContentView(this.frameLayout, frameLayoutLayoutParams);

		}

		// The chat field sits at the top right over the game. Pressing send on the keyboard runs
		// sendButtonListener.
		if (mPartie.mMultiplayerType == 3) {

			final FrameLayout chatLayout = new FrameLayout(this);

			final FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
					FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT);
			frameLayoutParams.setMargins(0, 0, 0, 0);

			this.mRenderSurfaceView = new RenderSurfaceView(this);
			this.mRenderSurfaceView.setRenderer(this.mEngine, this);

			final FrameLayout.LayoutParams surfaceViewLayoutParams = new FrameLayout.LayoutParams(
					(ViewGroup.MarginLayoutParams) SimpleBaseGameActivity.createSurfaceViewLayoutParams());
			surfaceViewLayoutParams.gravity = Gravity.CENTER;
			
			final LinearLayout l = new LinearLayout(this);
			l.setOrientation(LinearLayout.VERTICAL);

			mChatText = new EditText(this);
			mChatText.setEms(6);
			mChatText.setHint("Chat");
			mChatText.setMaxLines(1);
			mChatText.setImeOptions(EditorInfo.IME_ACTION_SEND);
			mChatText.setInputType(InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE
					| InputType.TYPE_TEXT_FLAG_AUTO_CORRECT
					| InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
			mChatText.setOnEditorActionListener(sendButtonListener);

			l.addView(mChatText);
			
			chatLayout.addView(this.mRenderSurfaceView, surfaceViewLayoutParams);
			chatLayout.addView(l, frameLayoutParams);
			
			this.setContentView(chatLayout);
		}
	}

	/**
	 * Chat is only shown or hidden in online games, where mChatText exists.
	 */
	private void showChat() {

		if (mPartie.mMultiplayerType == 3) {
			mChatText.setVisibility(View.VISIBLE);
		}
	}

	private void hideChat() {
		if (mPartie.mMultiplayerType == 3) {
			mChatText.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Plays a hand position for the local seat. The card joins the trick and the log right away,
	 * while the hand update and the next step wait for the MOVE_HUMAN_CARD message.
	 */
	private void playHumanCard(int cardNo) {
		if (mAutoPlayTimer != null) {
			mAutoPlayTimer.pause();
		}

		// Stich count 9 is the last trick, where a banner may be shown.
		if (mSpiel.getStichCount() == 9) {
			showAd();
		}
		
		Card humanCard = mPlayers.get(0).getCardByPos(cardNo);
		mPartie.mGameStatus = Partie.STATUS_MOVE_HUMAN_CARD;

		mAnimation.moveHumanCard(cardNo);
		mStich.addCard(humanCard);
		mSpiel.removeWeisCard(humanCard.getCard());
		mLog.addEvent(GameLog.LOGTYPE_STICH_CARD, mPartie.getSpieleCount(), mSpiel.getStichCount(), 0, humanCard.getCard(), "", 0, "", 0, 0, 0, 0);

		if (mPartie.mMultiplayerMode == 1) {
			// The host sends "1,card,0,trumpcolor". Clients read only fields 1 and 2.
			sendMessage(SEND_CARD, humanCard.getCard() + "," + "0" + "," + mSpiel.getTrumpfColor());

			if (mStich.getCardCount() < 4) {
				int player = mSpiel.getNextPlayer() + 1;
				if (player > 3) {
					player = 0;
				}
				mAnimation.showStatus(player);
			}
		}
	}

	/**
	 * Scans the remote seats. An empty list means every seat is local.
	 */
	private boolean isRemotePlayer(int nextPlayer) {
		boolean remotePlayer = false;
		for (Integer player : mRemotePlayers) {
			if (player == nextPlayer) {
				remotePlayer = true;
			}
		}
		return remotePlayer;
	}

	/**
	 * Resets the shared SmartFox client, registers this activity for every event type it handles
	 * in dispatch, and connects. The connection result arrives as a "connection" event.
	 */
	private void initSmartFox() {

		SFSController.reset();
		mSfsClient = SFSController.getSFSClient();

		if (mSfsClient.isConnected()) {
			this.finish();
		}

		mSfsClient.removeAllEventListeners();

		mSfsClient.addEventListener("connection", this);
		mSfsClient.addEventListener("connectionLost", this);
		mSfsClient.addEventListener("login", this);
		mSfsClient.addEventListener("loginError", this);
		mSfsClient.addEventListener("roomJoin", this);
		mSfsClient.addEventListener("publicMessage", this);
		mSfsClient.addEventListener("adminMessage", this);
		mSfsClient.addEventListener("moderatorMessage", this);
		mSfsClient.addEventListener("roomGroupSubscribe", this);
		mSfsClient.addEventListener("roomJoinError", this);
		mSfsClient.addEventListener("roomCreationError", this);
		mSfsClient.addEventListener("extensionResponse", this);
		mSfsClient.addEventListener("connectionRetry", this);
		mSfsClient.addEventListener("connectionResume", this);
		mSfsClient.addEventListener("userVariablesUpdate", this);
		mSfsClient.addEventListener("userExitRoom", this);
		mSfsClient.addEventListener("objectMessage", this);
		
		this.mAnimation.showStatus(getString(R.string.connecting_dialog_connecting));
		SFSController.connectToServer();
	}

	/**
	 * Every SmartFox event is handled on the UI thread. The usual flow is connection, login, group
	 * subscription, room list, join or create, then extension and message events during play.
	 */
	public void dispatch(final BaseEvent event) throws SFSException {
		Log.v("dispatch", event.getType());

		this.runOnUiThread(new Runnable() {
			public void run() {
				if (event.getType().equalsIgnoreCase("connection")) {
					// Logs in with the stored player name, or with the stored player id when one
					// exists and SFSController.mPidlogin is set.
					if (event.getArguments().get("success").equals(true)) {

						mOnlineName = prefs.getString("player1",
								mCtx.getString(R.string.player1Summary));

						String playerId = prefs.getString("player_id", "");
						if (!playerId.equalsIgnoreCase("")
								&& SFSController.mPidlogin) {
							mOnlineName = playerId;
						}

						mSfsClient.send(new LoginRequest(mOnlineName, "",
								"SwissJass"));

						mAnimation.showStatus(getString(R.string.login_dialog_login));

					} else {
						removeDialog(DIALOG_SFS_CONNECTING_ID);
						showDialog(DIALOG_SFS_CONNECTION_ERROR_ID);
					}

				} else if (event.getType().equalsIgnoreCase("connectionLost")) {

					try {
						mLoginError = event.getArguments().get("errorMessage").toString();
						showDialog(DIALOG_SFS_CONNECTION_LOST_ID);
					} catch (Exception ex) {
						finish();
					}

				} else if (event.getType().equalsIgnoreCase("login")) {

					mSfsClient.send(new SubscribeRoomGroupRequest("Differenzler"));
					
				} else if (event.getType().equalsIgnoreCase("loginError")) {

					// Login error code 6 retries with an empty user name. Any other code shows the
					// login error dialog.
					if (Integer.valueOf(event.getArguments().get("errorCode").toString()) == 6) {
						mSfsClient.send(new LoginRequest("", "", "SwissJass"));
						mAnimation.showStatus(getString(R.string.login_dialog_login));
					} else {
						mLoginError = event.getArguments().get("errorMessage")
								.toString();
						showDialog(DIALOG_SFS_LOGIN_ERROR_ID);
					}


				} else if (event.getType().equalsIgnoreCase("roomJoin")) {

					// On joining a room the group subscription ends. The creator takes seat 0, and
					// a joiner takes the match length from the room variable and places each user
					// by player id.
					Room newRoom = (Room) event.getArguments().get("room");

					mRoom = newRoom;

					mSfsClient.send(new UnsubscribeRoomGroupRequest("Differenzler"));

					if (mSFSAdmin) {

						mAnimation.showInviteButton();

						SharedPreferences.Editor editor = prefs.edit();
						editor.putString("room_name", mRoom.getName());
						editor.commit();

						mPartie.mLocalPlayer = 0;
						mAnimation.setClientPlayer(0);
						
						if (mRoom.isPasswordProtected()) {
							isRoomPasswordProtected = true;
						}

					} else {

						int pointsEnd = newRoom.getVariable("end_points").getIntValue();

						mPartie.mEndSpiele = pointsEnd;
						mAnimation.showEndPoints(mPartie.mEndSpiele);

						for (User user : newRoom.getUserList()) {
							if (user != mSfsClient.getMySelf()) {

								// Server player ids start at 1, seats at 0, so player id 3 sits in
								// seat 2. A nick variable takes priority over the user name.
								int pos = user.getPlayerId() - 1;

								// Setze den Namen
								if (user.getVariable("nick") != null
										&& !user.getVariable("nick").getStringValue().equalsIgnoreCase("")) {
									mAnimation.setPlayerName(user.getVariable("nick").getStringValue(), pos);
								} else {
									mAnimation.setPlayerName(user.getName(), pos);
								}

								if (showAvatars) {
									if (user.getVariable("url") != null) {

										// Setze das Avatar
										String imageUrl = user.getVariable("url").getStringValue();

										if (!(null == imageUrl) && !imageUrl.equalsIgnoreCase("")) {

											String pid = "";
											if (user.getVariable("pid") != null) {
												pid = user.getVariable("pid").getStringValue();
											}

											DownloadAvatarImage task = new DownloadAvatarImage();
											mTasks.add(task.execute(imageUrl,
													""
															+ (user.getPlayerId() - 1),
													pid));
										}
									}
								}

							} else {
								mPartie.mLocalPlayer = user.getPlayerId() - 1;
								mAnimation.setClientPlayer(user.getPlayerId() - 1);
							}
						}
					}

					mAnimation.showPlayerNames();
					mAnimation.showTeamNames();
					mPlayers = mPartie.getPlayers();
					mAnimation.showRoomName(newRoom.getName());

					String avatarUrl = prefs.getString("icon_image_url", "");
					
					String playerTag1 = prefs.getString("player_id", "");
					String gameStat = prefs.getString("stat", "");

					// Setze Player-Name manuell
					String playerName1 = prefs.getString("player1",
							mCtx.getString(R.string.player1Summary));

					// Publishes this player's id, nick, stat and emoji setting, plus the avatar
					// address when avatars are on, so other clients can show them.
					List<UserVariable> userVars = new ArrayList<UserVariable>();
					userVars.add(new SFSUserVariable("pid", playerTag1));
					userVars.add(new SFSUserVariable("nick", playerName1));
					userVars.add(new SFSUserVariable("stat", gameStat));
					userVars.add(new SFSUserVariable("trust", showEmoji));

					if (showAvatars) {
						userVars.add(new SFSUserVariable("url", avatarUrl));
					}

					mSfsClient.send(new SetUserVariablesRequest(userVars));

				} else if (event.getType().equalsIgnoreCase(
						"userVariablesUpdate")) {
					// A changed nick, and with avatars a changed url, update that seat. Unless the
					// game is on hold, the creator can start as soon as the room reports a user,
					// and others wait.
					List<String> changedVars = (List<String>) event
							.getArguments().get("changedVars");
					User u = (User) event.getArguments().get("user");
					int pos = u.getPlayerId() - 1;
					String name = u.getName();

					if (changedVars.indexOf("nick") != -1
							&& u.getVariable("nick") != null) {
						name = u.getVariable("nick").getStringValue();
					}

					if (showAvatars) {
						if (changedVars.indexOf("url") != -1) {
							if (u.getVariable("url") != null) {
								String imageUrl = u.getVariable("url")
										.getStringValue();

								if (!(null == imageUrl)
										&& !imageUrl.equalsIgnoreCase("")) {

									// Avatar-Icon mit Client-PID verknüpfen
									String pid = "";
									if (changedVars.indexOf("pid") != -1) {
										if (u.getVariable("pid") != null) {
											pid = u.getVariable("pid")
													.getStringValue();
										}
									}

									DownloadAvatarImage task = new DownloadAvatarImage();
									mTasks.add(task.execute(imageUrl,
											"" + (u.getPlayerId() - 1), pid));
								}
							}
						}
					}

					if (mPartie.mGameStatus != Partie.STATUS_HOLD_GAME) {
						mAnimation.setPlayerName(name, pos);
						if (mSFSAdmin && mRoom.getUserCount() >= 1) {
							// Start Game
							mAnimation.showStatus(getString(R.string.touch_screen_start));
							mPartie.mGameStatus = Partie.STATUS_START_GAME;
						} else {
							mAnimation.showStatus(getString(R.string.waiting_for_players));
							mPartie.mGameStatus = Partie.STATUS_STOPPED;
						}
					}

					mAnimation.showPlayerNames();
					mAnimation.showTeamNames();
					mAnimation.addChatMessage(name + " " + getString(R.string.player_has_join_room));

					mBellSound.play();

				} else if (event.getType().equalsIgnoreCase("roomJoinError")) {

					String errorCode = event.getArguments().get("errorCode").toString();
					mLoginError = event.getArguments().get("errorMessage").toString();

					// Join error code 21 asks for a room password. Other codes are shown as status
					// text.
					if (errorCode.equalsIgnoreCase("21")) {
						showDialog(DIALOG_SFS_INPUT_PASSWORD);
					} else {
						mAnimation.showStatus("ROOM_JOIN_ERROR: Code: "
								+ errorCode);
					}

				} else if (event.getType().equalsIgnoreCase("roomCreationError")) {
					mLoginError = event.getArguments().get("errorMessage").toString();
					showDialog(DIALOG_SFS_CREATE_ROOM_ERROR);
					
				} else if (event.getType().equals("roomGroupSubscribe")) {
					
					showDialog(DIALOG_SFS_ROOM_LIST);
					
				} else if (event.getType().equals("connectionRetry")) {
					
					// The reconnect flag makes sendMessage hold back sends until connectionResume.
					mIsReconnecting = true;
					toast("Try to reconnect!");

				} else if (event.getType().equals("connectionResume")) {
					
					mIsReconnecting = false;

					// We need to resend idle messages
					if (mReconnectId > -1) {
						// The last remembered command is sent again once the connection is back.
						sendMessage(mReconnectId, mReconnectMessage);
					}
					
					mAnimation.addChatMessage("Connection resume!");
					
				} else if (event.getType().equals("userExitRoom")) {
					
					// A seat whose user left gets the name "Comp" plus the seat number from 1, and
					// its avatar and smiley are removed.
					User user = (User) event.getArguments().get("user");
					
					if (user != null) {
					
						int playerNo = user.getPlayerId() - 1;
						
						String userName = user.getName();
						
						if (user.getVariable("nick") != null && !user.getVariable("nick").getStringValue().equalsIgnoreCase("")) {
							userName = user.getVariable("nick").getStringValue();
						}
	
						mAnimation.addChatMessage(userName + " " +  getString(R.string.player_has_left_room));
						mDoorSound.play();
						
						mAnimation.setPlayerName("Comp" + (playerNo + 1), playerNo);
						mAnimation.showPlayerNames();
						mAnimation.showTeamNames();
						mAnimation.removeAvatar(playerNo);
						mAnimation.removeSmiley(playerNo);
						
					}
					
				} else if (event.getType().equals("publicMessage")) {
					
					// Public messages carry commands too, and chat arrives as "26,text", so they
					// go through decodeMessage.
					User user = (User) event.getArguments().get("sender");
					String message = event.getArguments().get("message").toString();

					decodeMessage(message);
					
				} else if (event.getType().equals("moderatorMessage")) {
					
					String message = event.getArguments().get("message").toString();
					mAnimation.addChatMessage(message);
					
				} else if (event.getType().equals("adminMessage")) {
					
					String message = event.getArguments().get("message").toString();
					mAnimation.addChatMessage(message);
					
				} else if (event.getType().equals("objectMessage")) {
					
					// Keys "0" to "3" carry smiley ids by seat. Missing keys leave that seat
					// unchanged.
					if (showEmoji) {
					
						ISFSObject message = (SFSObject) event.getArguments().get("message");
						
						for (int i = 0; i <= 3; i++) {
							if (message.get(Integer.toString(i)) != null) {
								mAnimation.setPlayerSmiley(i, message.getInt(Integer.toString(i)));
							}
						}
						
						mAnimation.showPlayerNames();
						
					}
					
				} else if (event.getType().equals("extensionResponse")) {
					
					// Server commands come as a type and a text, joined into the same "type,text"
					// format decodeMessage expects. exit_room responses are ignored.
					String cmd = event.getArguments().get("cmd").toString();
					ISFSObject params = (ISFSObject) event.getArguments().get("params");
					
					if (!cmd.equalsIgnoreCase("exit_room")) {
						if (cmd.equalsIgnoreCase("server_message")) {
							decodeMessage(params.getInt("message_type") + "," + params.getUtfString("message"));
						} else if (cmd.equalsIgnoreCase("game_stop")) {
							mAnimation.showStatus(getString(R.string.game_stopped));
						} else if (cmd.equalsIgnoreCase("game_continue")) {
		                     mAnimation.showStatus(0);
						}
					}
				}
				
			}
		});
	}

	/**
	 * Downloads an avatar in the background. The parameters are the address, the seat and the
	 * player id, and the file is saved as "profilePic" plus the seat. The sprite is built on the
	 * UI thread unless the task was cancelled.
	 */
	private class DownloadAvatarImage extends AsyncTask<String, Void, String> {
		protected void onPreExecute() {
		}

		private int pos;
		private String pid;

		protected String doInBackground(String... params) {

			pos = Integer.valueOf(params[1]);
			pid = params[2];
			Helper.downloadFilefromUrl(mCtx, params[0], "profilePic" + params[1]);

			return "profilePic" + params[1];
		}

		protected void onProgressUpdate(Void... progress) {

		}

		protected void onPostExecute(String result) {

			if (!isCancelled()) {
				createAvatarIcon(result, pos, pid);
			}

		}
	}

	/**
	 * Lists joinable rooms: not full, not the lobby, not hidden, same game type, at least one
	 * user, and no password. Picking one joins it, and the positive button creates a room instead.
	 */
	private Dialog getRoomDialog() {

		String gameItems[];

		if (mPartie.mCardSuffix.equalsIgnoreCase("_f")) {
			gameItems = getResources().getStringArray(R.array.gameItemsFranzFull);
		} else {
			gameItems = getResources().getStringArray(R.array.gameItemsGermanFull);
		}

		final List<Room> rooms = mSfsClient.getRoomList();
		final List<HashMap<String, String>> roomList = new ArrayList<HashMap<String, String>>();

		final AlertDialog.Builder roomBuilder = new AlertDialog.Builder(this);

		for (Room r : rooms) {
			// Add the Room to the room list
			if (r.getUserCount() < r.getMaxUsers()
					&& !r.getName().equalsIgnoreCase(getString(R.string.lobbyRoom))
					&& !r.isHidden()) {
				if (r.getVariable("game_type") != null) {
					if (r.getVariable("game_type").getIntValue() == mPartie.mGameTyp
							&& r.getUserCount() > 0
							&& !r.isPasswordProtected()) {
						final HashMap<String, String> values = new HashMap<String, String>();
						values.put("name", r.getName());
						String redux = "";
						for (User user : r.getPlayerList()) {
							if (redux.equalsIgnoreCase("")) {
								redux += ", ";
							}
							redux += user.getName();
						}

						values.put("players", "" + r.getUserCount());
						values.put("gameType", gameItems[r.getVariable("game_type").getIntValue()].toString());
						values.put("endPoints", r.getVariable("end_points").getIntValue().toString());
						if (r.isPasswordProtected()) {
							values.put("protected", "J");
						} else {
							values.put("protected", "N");
						}

						roomList.add(values);
					}
				}
			}
		}

		// Each entry shows the room name, user count, game type name and match length, with an
		// extra line for protected rooms.
		final CharSequence[] items = new CharSequence[roomList.size()];

		for (int i = 0; i < roomList.size(); i++) {

			String protect = "";

			if (roomList.get(i).get("protected").equalsIgnoreCase("J")) {
				protect += getString(R.string.protected_room) + "\n";
			}

			items[i] = protect + getString(R.string.room) + ": "
					+ roomList.get(i).get("name") + " / "
					+ roomList.get(i).get("players") + " " + getString(R.string.player) + "\n"
					+ roomList.get(i).get("gameType") + ", " + getString(R.string.zielspieleTitle) + ": "
					+ roomList.get(i).get("endPoints");
		}

		roomBuilder.setTitle(getString(R.string.room_dialog_titel));

		roomBuilder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {

				// The dialog is dropped before acting, so the next room list is built from fresh
				// data.
				removeDialog(DIALOG_SFS_ROOM_LIST);

				if (roomList.get(item).get("protected").equalsIgnoreCase("J")) {
					mRoomName = roomList.get(item).get("name");
					showDialog(DIALOG_SFS_INPUT_PASSWORD);
				} else {
					mSfsClient.send(new JoinRoomRequest(roomList.get(item).get("name")));
				}
			}
		});

		roomBuilder.setPositiveButton(R.string.create_room_button,
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {

						removeDialog(DIALOG_SFS_ROOM_LIST);
						showDialog(DIALOG_SFS_CREATE_ROOM);

					}
				});

		roomBuilder.setCancelable(true);
		roomBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				DifferenzlerActivity.this.finish();
			}
		});

		return roomBuilder.create();
	}

	/**
	 * Cancelling the connecting dialog closes the activity.
	 */
	private Dialog getConnectingDialog() {

		ProgressDialog dialog = new ProgressDialog(this);
		dialog.setMessage(getString(R.string.connecting_dialog_connecting));
		dialog.setCancelable(true);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				DifferenzlerActivity.this.finish();
			}
		});

		return dialog;

	}

	/**
	 * "Try again" only closes the dialog, and cancel closes the activity.
	 */
	private Dialog getConnectionErrorDialog() {

		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.connection_error_dialog_connection_error)
				.setCancelable(false)
				.setPositiveButton(R.string.tryAgainButton,
						new DialogInterface.OnClickListener() {
							public void onClick(
									final DialogInterface dialog, final int id) {

								removeDialog(DIALOG_SFS_CONNECTION_ERROR_ID);
							}
						});

		builder.setNeutralButton(R.string.cancelButton,
				new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog,
							final int id) {

						removeDialog(DIALOG_SFS_CONNECTION_ERROR_ID);
						DifferenzlerActivity.this.finish();
					}
				});

		return builder.create();
	}

	/**
	 * Any answer closes the activity.
	 */
	private Dialog getSubscriptionDialog() {

		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(Consts.SFS_VALID_TEXT).setCancelable(false)
				.setPositiveButton(R.string.okButton,
						new DialogInterface.OnClickListener() {
							public void onClick(final DialogInterface dialog,
									final int id) {
								DifferenzlerActivity.this.finish();
							}
						});

		return builder.create();
	}

	/**
	 * The update button opens the store page for this package, and both buttons close the
	 * activity.
	 */
	private Dialog getUpdateDialog() {

		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.need_newest_version)
				.setCancelable(false)
				.setPositiveButton(R.string.updateButton,
						new DialogInterface.OnClickListener() {
							public void onClick(final DialogInterface dialog,
									final int id) {

								final Intent intent = new Intent(
										Intent.ACTION_VIEW, Uri.parse("market://details?id="
												+ getPackageName()));

								startActivity(intent);

								DifferenzlerActivity.this.finish();
							}
						})
				.setNegativeButton(R.string.cancelButton,
						new DialogInterface.OnClickListener() {
							public void onClick(final DialogInterface dialog, final int id) {

								DifferenzlerActivity.this.finish();
							}
						});

		return builder.create();
	}

	/**
	 * The name field is prefilled with the stored player name, and the entered name is sent as a
	 * new login.
	 */
	private Dialog getLoginDialog() {

		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.login_dialog,
				(ViewGroup) findViewById(R.id.login_dialog_layout_root));

		EditText input = (EditText) layout.findViewById(R.id.text_username);
		input.setText(prefs.getString("player1", mCtx.getString(R.string.player1Summary)));

		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(layout)
				.setCancelable(true)
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(final DialogInterface dialog) {
						DifferenzlerActivity.this.finish();
					}
				})
				.setPositiveButton(R.string.login_dialog_login,
						new DialogInterface.OnClickListener() {
							public void onClick(final DialogInterface dialog,
									final int id) {

								EditText inputText = (EditText) ((Dialog) dialog)
										.findViewById(R.id.text_username);
								final CharSequence userNameText = inputText.getText();

								removeDialog(DIALOG_SFS_LOGIN_ID);

								mSfsClient.send(new LoginRequest(userNameText.toString(), "", "SwissJass"));
							}
						});

		return builder.create();
	}

	/**
	 * Joins mRoomName with the entered password. The last error text is shown as the dialog
	 * message.
	 */
	private Dialog getPasswordDialog() {

		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.password_dialog,
				(ViewGroup) findViewById(R.id.password_dialog_layout_root));

		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(layout)
				.setMessage(mLoginError)
				.setCancelable(true)
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(final DialogInterface dialog) {
						DifferenzlerActivity.this.finish();
					}
				})
				.setPositiveButton(R.string.login_dialog_login,
						new DialogInterface.OnClickListener() {
							public void onClick(final DialogInterface dialog,
									final int id) {

								EditText inputText = (EditText) ((Dialog) dialog)
										.findViewById(R.id.password);
								final CharSequence password = inputText.getText();
								removeDialog(DIALOG_SFS_INPUT_PASSWORD);

								mSfsClient.send(new JoinRoomRequest(mRoomName, password.toString()));

								mLoginError = "";
							}
						});

		return builder.create();
	}

	/**
	 * The password checkbox is hidden, so the password field keeps whatever visibility the layout
	 * gives it. The room name defaults to the last created room.
	 */
	private Dialog getCreateRoomDialog() {

		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.create_room_dialog,
				(ViewGroup) findViewById(R.id.room_dialog_layout_root));
		
		final EditText textRoomPassword = (EditText) layout.findViewById(R.id.room_password);
		
		CheckBox checkBoxPassword = (CheckBox) layout.findViewById(R.id.is_protected);
		final TextView passwordTitle = (TextView) layout.findViewById(R.id.password_title);
				
		checkBoxPassword.setVisibility(View.GONE);
		
		checkBoxPassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					textRoomPassword.setVisibility(View.VISIBLE);
					passwordTitle.setVisibility(View.VISIBLE);
				} else {
					textRoomPassword.setVisibility(View.GONE);
					passwordTitle.setVisibility(View.GONE);
				}
				
			}
		});

		EditText roomEdit = (EditText) layout.findViewById(R.id.text_roomname);
		roomEdit.setText(prefs.getString("room_name", ""));
		roomEdit.selectAll();

		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(layout)
				.setCancelable(true)
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(final DialogInterface dialog) {
						DifferenzlerActivity.this.finish();
					}
				})
				.setPositiveButton(R.string.login_dialog_login,
						new DialogInterface.OnClickListener() {
							public void onClick(final DialogInterface dialog,
									final int id) {
								
								mAnimation.showStatus("Create room...");

								removeDialog(DIALOG_SFS_CREATE_ROOM);

								EditText inputText = (EditText) ((Dialog) dialog)
										.findViewById(R.id.text_roomname);
								mRoomName = inputText.getText().toString();
								mPassword = textRoomPassword.getText().toString();

								final RoomSettings settings = new RoomSettings(mRoomName);
								RoomExtension extension = new RoomExtension("swissjassDifferenzler", "ch.weltarel.sfs.SwissJassExtension");

								// Four seats, a game room in the Differenzler group using the
								// server-side extension, with game type and match length stored as
								// room variables. A joiner reads end_points in roomJoin.
								settings.setMaxUsers(4);
								settings.setGame(true);
								settings.setPassword(textRoomPassword.getText().toString());
								settings.setGroupId("Differenzler");
								settings.setExtension(extension);

								List<RoomVariable> roomVars = new ArrayList<RoomVariable>();
								roomVars.add(new SFSRoomVariable("game_type", mPartie.mGameTyp));
								roomVars.add(new SFSRoomVariable("weis_settings", 0));
								roomVars.add(new SFSRoomVariable("end_points", mPartie.mEndSpiele));
								roomVars.add(new SFSRoomVariable("color_factors", ""));

								settings.setVariables(roomVars);

								// Set before the request so the roomJoin event that follows takes
								// the creator path.
								mSFSAdmin = true;
								mSfsClient.send(new CreateRoomRequest(settings, true, mSfsClient.getLastJoinedRoom()));

							}
						});

		return builder.create();
	}

	private Dialog getLoginErrorDialog() {

		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.login_dialog,
				(ViewGroup) findViewById(R.id.login_dialog_layout_root));

		EditText userName = (EditText) layout.findViewById(R.id.text_username);
		userName.setSelectAllOnFocus(true);
		userName.setText(mOnlineName);

		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		if (!mLoginError.equalsIgnoreCase("")) {
			builder.setMessage(mLoginError);
		}
		
		builder.setView(layout)
				.setCancelable(true)
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(final DialogInterface dialog) {

						DifferenzlerActivity.this.finish();
					}
				})
				.setPositiveButton(R.string.login_dialog_login,
						new DialogInterface.OnClickListener() {
							public void onClick(final DialogInterface dialog,
									final int id) {

								EditText inputText = (EditText) ((Dialog) dialog)
										.findViewById(R.id.text_username);
								final CharSequence userNameText = inputText.getText();
								removeDialog(DIALOG_SFS_LOGIN_ID);

								mSfsClient.send(new LoginRequest(userNameText.toString(), "", "SwissJass"));
								mAnimation.showStatus(getString(R.string.login_dialog_login));

								mLoginError = "";
							}
						});


		return builder.create();
	}

	/**
	 * OK reopens the create-room dialog and clears the stored error.
	 */
	private Dialog getCreateRoomErrorDialog() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(mLoginError)
				.setCancelable(false)
				.setNeutralButton(R.string.okButton,
						new DialogInterface.OnClickListener() {
							public void onClick(final DialogInterface dialog,
									final int id) {

								removeDialog(DIALOG_SFS_CREATE_ROOM_ERROR);
								showDialog(DIALOG_SFS_CREATE_ROOM);
								mLoginError = "";

							}
						});

		return builder.create();
	}

	/**
	 * OK closes the activity.
	 */
	private Dialog getConnectionLostDialog() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.connection_lost_dialog_connection_lost)
				.setCancelable(false)
				.setNeutralButton(R.string.okButton,
						new DialogInterface.OnClickListener() {
							public void onClick(final DialogInterface dialog,
									final int id) {

								removeDialog(DIALOG_SFS_CONNECTION_LOST_ID);
								DifferenzlerActivity.this.finish();
							}
						});

		return builder.create();
	}

	/**
	 * Counts one finished deal in the single-player or the multiplayer achievement counter.
	 */
	private void saveRoundCounter() {

		SharedPreferences preferences = getApplicationContext().getSharedPreferences(AccomplishmentsOutbox.PREFERENCES, MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();

		if (mPartie.mMultiplayerType == 0) {
			editor.putInt("differenzler_achievement", preferences.getInt("differenzler_achievement", 0) + ACHIEVEMENT_INCREMENT);
		} else {
			editor.putInt("differenzler_multiplayer_achievement", preferences.getInt("differenzler_multiplayer_achievement", 0) + ACHIEVEMENT_INCREMENT);
		}

		editor.commit();
	}

	/**
	 * A match counts as won when the local seat is the best player.
	 */
	private void writeStatistic() {

		SharedPreferences preferences = getApplicationContext().getSharedPreferences(AccomplishmentsOutbox.PREFERENCES, MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();

		if (mCounter.getBestPlayer() == 0) {
			editor.putInt("wonDifferenzlerGames", preferences.getInt("wonDifferenzlerGames", 0) + 1);
		} else {
			editor.putInt("lostDifferenzlerGames", preferences.getInt("lostDifferenzlerGames", 0) + 1);
		}
		editor.commit();
	}

	/**
	 * Writes the current log and offers it as a mail attachment through FileProvider, with read
	 * permission granted to the chosen app.
	 */
	public void sendLog() {

		writeLog();

		Uri uri = FileProvider.getUriForFile(
				DifferenzlerActivity.this,
				"ch.weltarel.swissjass_free",
				new File(getFilesDir() + "/" + GameLog.LOG_FILENAME));

		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent.putExtra(Intent.EXTRA_SUBJECT, GameLog.SUBJECT);
		intent.putExtra(Intent.EXTRA_EMAIL,
				new String[] { GameLog.RECIPIENT_ADDRESS });
		intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.log_text));
		intent.putExtra(Intent.EXTRA_STREAM, uri);
		intent.setType("message/rfc822");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(Intent.createChooser(intent, "Send mail"));
	}

	/**
	 * Copies the whole source file in one channel transfer. Both channels are closed in the
	 * finally block, even when the transfer fails.
	 */
	private void copyFile(File sourceFile, File destFile) throws IOException {
		FileChannel source = new FileInputStream(sourceFile).getChannel();
		FileChannel destination = new FileOutputStream(destFile).getChannel();

		try {
			source.transferTo(0, source.size(), destination);
		} finally {
			if (source != null) {
				source.close();
			}
			if (destination != null) {
				destination.close();
			}
		}

	}

	/**
	 * Overwrites the local log file with a fixed file from external storage. Errors are only
	 * printed.
	 */
	public void copyLog() {
		File copy = new File(getFilesDir() + "/" + GameLog.LOG_FILENAME);
		File original = new File("/mnt/sdcard/Android/status_log");

		try {
			copyFile(original, copy);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * For a password room, a share intent carries the room name and password together with a
	 * launch link. For an open room, a push invitation is sent through ServerUtilities with this
	 * device's registration id.
	 */
	private void sendInvitation() {

			if (mRoom.isPasswordProtected()) {
				
				Intent intent = new Intent(android.content.Intent.ACTION_SEND);
				intent.putExtra(Intent.EXTRA_SUBJECT,
						getString(R.string.invitation));
				intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(String.format(
						mCtx.getResources().getString(
								R.string.invite_vip_notification),
						mSfsClient.getMySelf().getName(), mRoomName,
						mPassword)
						+ "<br><br><a href=\"ch.weltarel.swissjass://\">Click to launch SwissJass</a>"));
				intent.setType("text/html");
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(Intent.createChooser(intent, "Send mail"));
			
			} else {
				String message = String.format(mCtx.getResources().getString(
						R.string.invite_notification), mSfsClient.getMySelf()
						.getName(), mRoomName);
				ServerUtilities.invite(mRegId, message);
			}
	
	}

	/**
	 * Acknowledges a received command to the SmartFox server. Other transports send nothing.
	 */
	private void sendReceipt() {
		
		if (mPartie.mMultiplayerType == 3) {
			SFSObject params = new SFSObject();
			mSfsClient.send(new ExtensionRequest("RECEIPT", params, mSfsClient.getLastJoinedRoom()));
		}
		
	}
	
	/**
	 * Requests a new interstitial only when interstitials are enabled, the provider is 0, ads are
	 * active and the ad object exists.
	 */
	private void loadInterstitial() {

		if (AdController.mAdProviderInter == 0) {
			if (mAdActive) {
				if (this.mInterstitial != null) {
					if (AdController.mShowTrumpfInterstitial) {

						AdRequest interstitialRequest = new AdRequest.Builder().build();
						endAfterAd = true;
						this.mInterstitial.loadAd(interstitialRequest);
					}
				}
			}
		}
	}

	/** Shows a loaded interstitial ad on the UI thread once the interval is reached. */
	public void displayInterstitial() {

		// The count rises on each call until it reaches the interval. With an interval of 2, the
		// first two calls only count, and the third shows a loaded ad and resets the count on the
		// UI thread.
		if (AdController.mTrumpfInterstitalCount < AdController.mTrumpfInterstitalIntervall) {
			AdController.mTrumpfInterstitalCount++;
		} else {

			if (AdController.mAdProviderInter == 0) {
				if (this.mInterstitial != null) {
					if (this.mInterstitial.isLoaded()) {
						this.runOnUiThread(new Runnable() {
							public void run() {
								DifferenzlerActivity.this.mInterstitial.show();
								AdController.mTrumpfInterstitalCount = 0;
							}
						});
					}
				}
			}
		}
	}

	/**
	 * Reads only the image size first, so the texture can be made exactly as large as the
	 * downloaded avatar. It then loads the image, adds a 64-pixel remove icon, and makes the
	 * avatar touchable. A missing file is skipped.
	 */
	private void createAvatarIcon(String fileName, int player, final String pid) {

		final File file = new File(mCtx.getFilesDir(), fileName);

		if (file.exists()) {

			final BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(file.getAbsolutePath(), options);

			final int imageWidth = options.outWidth;
			final int imageHeight = options.outHeight;

			BitmapTextureAtlas mTexture = new BitmapTextureAtlas(
					getTextureManager(), imageWidth, imageHeight);
			TextureRegion trImage = BitmapTextureAtlasTextureRegionFactory
					.createFromSource(mTexture,
							FileBitmapTextureAtlasSource
									.createFromInternalStorage(this, "/"
											+ fileName, 0, 0), 0, 0);
			mTexture.load();

			BitmapTextureAtlas mRemoveTexture = new BitmapTextureAtlas(
					getTextureManager(), 64, 64, TextureOptions.BILINEAR);
			TextureRegion mRemoveTextureRegion = BitmapTextureAtlasTextureRegionFactory
					.createFromAsset(mRemoveTexture, this,
							"gfx/plus_64_hot.png", 0, 0);
			mRemoveTexture.load();

			AvatarSprite mAvatar = new AvatarSprite(mCtx, 0, 0, trImage,
					mRemoveTextureRegion, this.getVertexBufferObjectManager(), player, pid, mAnimation);
			this.mScene.registerTouchArea(mAvatar);
			mAnimation.setAvatar(mAvatar, player);
		}
	}
	
	/**
	 * Places the downloaded banner image at 510, 240 with z-index 1. sortChildren applies the
	 * z-index so the banner is drawn above children with a lower index.
	 */
	private void createCarpetBanner() {
		
		final File file = new File(mCtx.getFilesDir(), AdController.mCarpetBannerFileName);
		
		if (file.exists()) {
			
			BitmapTextureAtlas mTexture = new BitmapTextureAtlas(
					getTextureManager(), 320, 100);
			TextureRegion trImage = BitmapTextureAtlasTextureRegionFactory
					.createFromSource(mTexture,
							FileBitmapTextureAtlasSource
									.createFromInternalStorage(this, "/"
											+ AdController.mCarpetBannerFileName, 0, 0), 0, 0);
			mTexture.load();
			
			BannerSprite mBanner = new BannerSprite(0, 0, trImage, this.getVertexBufferObjectManager(), mCtx, AdController.mCarpetBannerLink, mPartie);


			mBanner.setPosition(510, 240);
			mBanner.setZIndex(1);
			
			mScene.attachChild(mBanner);
			mScene.registerTouchArea(mBanner);
			mScene.sortChildren();
		}
	}

	// Sends the chat text when the editor action is triggered
	private EditText.OnEditorActionListener sendButtonListener = new EditText.OnEditorActionListener() {
		// Empty text returns false, leaving the key event to default handling. Otherwise the text
		// is sent with the player's nick in front, the keyboard closes and the field is cleared.
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

			boolean changed = false;
			if (mChatText.getText().toString().equalsIgnoreCase("")) {
			} else {

				String message = mSfsClient.getMySelf().getVariable("nick").getStringValue() + ": " + mChatText.getText().toString();
				sendMessage(SEND_CHAT_MESSAGE, message);
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(mChatText.getWindowToken(), 0);
				mChatText.setText("");
				changed = true;
			}
			return changed;
		}
	};

}
