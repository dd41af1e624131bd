/*
 * Runs one Jass card match on an AndEngine scene, against computer players or with remote players
 * over Bluetooth, a Wi-Fi socket server or a SmartFoxServer room. The match lives in shared
 * Partie, Spiel, Stich and Counter objects. Partie.mGameStatus acts as a state machine: sprite
 * callbacks arrive through mSpriteHandler, screen touches through touchScreen and remote input
 * through decodeMessage, and most branches test the status before acting. The host (multiplayer
 * mode 1) applies the rules and pushes each step as a comma-separated "id,payload" string through
 * sendMessage; clients (mode 2) mirror those steps and answer with SEND_CLIENT_* messages. Played
 * steps are also appended to a GameLog, which saveGame writes out and restoreGame replays to
 * resume an interrupted local game.
 */
package ch.weltarel.swissjass;

import android.Manifest;
import android.app.Activity;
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
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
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
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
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
import org.andengine.extension.multiplayer.protocol.client.connector.SocketConnectionServerConnector.ISocketConnectionServerConnectorListener;
import org.andengine.extension.multiplayer.protocol.client.connector.SocketConnectionServerConnector;
import org.andengine.extension.multiplayer.protocol.server.IClientMessageHandler;
import org.andengine.extension.multiplayer.protocol.server.SocketServer.ISocketServerListener;
import org.andengine.extension.multiplayer.protocol.server.SocketServer;
import org.andengine.extension.multiplayer.protocol.server.SocketServerDiscoveryServer.ISocketServerDiscoveryServerListener;
import org.andengine.extension.multiplayer.protocol.server.SocketServerDiscoveryServer;
import org.andengine.extension.multiplayer.protocol.server.connector.ClientConnector;
import org.andengine.extension.multiplayer.protocol.server.connector.SocketConnectionClientConnector.ISocketConnectionClientConnectorListener;
import org.andengine.extension.multiplayer.protocol.server.connector.SocketConnectionClientConnector;
import org.andengine.extension.multiplayer.protocol.shared.IDiscoveryData.DefaultDiscoveryData;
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
import sfs2x.client.requests.buddylist.AddBuddyRequest;

// --------------------------------------------------------------------------
// SchieberActivity
// --------------------------------------------------------------------------
/**
 * Main game activity, based on SimpleBaseGameActivity.
 */
public class SchieberActivity extends SimpleBaseGameActivity implements IOnSceneTouchListener, ClientMessageFlags,
        ServerMessageFlags, IEventListener {
    // ===========================================================
    // Constants
    // ===========================================================
    private static int ACHIEVEMENT_INCREMENT = 1;

    /**
     * Dialog ids passed to showDialog; onCreateDialog maps each id to the builder method that
     * creates it, and onPrepareDialog drops the cached instance again.
     */
    private static final int DIALOG_PROGRESS = 5;
    private static final int DIALOG_CHOOSE_SERVER_OR_CLIENT_ID = 7;
    private static final int DIALOG_ENTER_SERVER_IP_ID = 8;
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

    /**
     * Message ids that form the first comma-separated field of every game message. decodeMessage
     * switches on this number, so a value must mean the same thing on the sending and the
     * receiving device.
     */
    public static final int SEND_CARDSTOCK = 0;
    public static final int SEND_CARD = 1;
    public static final int SEND_PLAYERS = 2;
    public static final int SEND_TRUMPF = 4;
    public static final int SEND_COUNTER = 5;
    public static final int SEND_CLEAR_TABLE = 6;
    public static final int SEND_STICH_POINTS = 8;
    public static final int SEND_END_POINTS = 10;
    public static final int SEND_TRUMPF_FACTORS = 11;
    public static final int SEND_GAME_TYP = 12;
    public static final int SEND_SHOW_WEIS = 13;
    public static final int SEND_REMOVE_WEIS = 14;
    public static final int SEND_SPIEL_DIALOG = 15;
    public static final int SEND_REMOVE_SPIEL_DIALOG = 16;
    public static final int SEND_REMOVE_WIN_DIALOG = 17;
    public static final int SEND_WIN_DIALOG = 18;
    /**
     * ASK_FOR_CARD and ASK_FOR_TRUMPF name a seat in their payload; on a client only the device
     * whose mLocalPlayer equals that seat reacts, while the others just update the status display.
     */
    public static final int ASK_FOR_CARD = 19;
    public static final int ASK_FOR_TRUMPF = 20;
    public static final int SEND_NEW_STICH = 21;
    public static final int SEND_UNDO_CARD = 22;
    public static final int SEND_WRONG_ROLE = 23;
    public static final int SEND_ASK_FOR_TOUCH = 24;
    public static final int SEND_RESET_PLAYGROUND = 25;
    public static final int SEND_CHAT_MESSAGE = 26;
    public static final int SEND_ASK_FOR_NEW_GAME = 33;
    public static final int SEND_UNDO_STICH = 32;
    public static final int SEND_WRONG_GAME_TYPE = 31;


    /**
     * Resend ids are decoded by the same switch as the normal ones: RESEND_CARDSTOCK shares the
     * SEND_CARDSTOCK branch, and RESEND_CARD animates a card without the SEND_CARD seat check.
     */
    public static final int SEND_GAME_POINTS = 62;
    public static final int RESEND_CARD = 65;
    public static final int RESEND_CARDSTOCK = 66;

    /**
     * Ids sent from a client to the host. In Wi-Fi mode sendMessage routes PLAYER_ROLE, CARD,
     * TRUMPF and TOUCH through the server connector instead of broadcasting, and in SmartFox mode
     * CARD, TRUMPF, TOUCH and RECEIPT become named extension requests.
     */
    public static final int SEND_CLIENT_PLAYER_ROLE = 51;
    public static final int SEND_CLIENT_CARD = 52;
    public static final int SEND_CLIENT_TRUMPF = 53;
    public static final int SEND_CLIENT_TOUCH = 54;
    public static final int SEND_CLIENT_RECEIPT = 55;

    // ===========================================================
    // Fields
    // ===========================================================

    private Camera mCamera;
    /**
     * Scene created in onCreateScene; Animation draws every game sprite into it, and avatar and
     * banner sprites register their touch areas on it.
     */
    private Scene mScene;
    private RepeatingSpriteBackground mBackground;
    private BitmapTextureAtlas mButtonTexture;
    /**
     * Button strip cut from buttons.png into 14 equal tiles in one row by onCreateResources.
     */
    private TiledTextureRegion mButtonsTextureRegion;
    private BitmapTextureAtlas mCardDeckTexture;
    private BitmapTextureAtlas mSmileyTexture;
    private BitmapTextureAtlas mTrumpfColorTexture;
    private TextureRegion mChatFrameTextureRegion;
    private TextureRegion mChatWindowTextureRegion;
    /**
     * Region library filled from spritesheets.xml; it stays null if that file cannot be parsed,
     * because the parse exception is only logged.
     */
    private TexturePackTextureRegionLibrary mSpritesheetTexturePackTextureRegionLibrary;
    private Font mFontLarge;
    private Font mFontMedium;
    private Font mFontRegular;
    private Font mFontSmall;
    private Sound mBellSound;
    private Sound mDoorSound;
    /**
     * Owns all sprites and panels and reports finished animations and touches back through
     * mSpriteHandler. It is created in onPopulateScene, so code that can run earlier
     * (onBackPressed, onDestroy) checks it for null.
     */
    private Animation mAnimation;
    /**
     * Exists only in SmartFox games (created in onPopulateScene for type 3), so every pause and
     * resume call is guarded by a null check.
     */
    private AutoPlayTimer mAutoPlayTimer;
    /**
     * Points bookkeeping for the match; resetGame and the reset message replace it with a new
     * instance, so references to the old one must not be kept.
     */
    private Counter mCounter;
    /**
     * Whole match: settings from the start intent, the status machine, the players and the list of
     * rounds. It is built in onCreate before any other callback needs it.
     */
    private Partie mPartie;
    /**
     * Round currently being played; replaced by mPartie.addSpiel when a new deal starts.
     */
    private Spiel mSpiel;
    /**
     * Trick currently on the table; mSpiel.initNewStich replaces it at the start of each trick.
     */
    private Stich mStich;
    /**
     * The four Player objects indexed by seat, taken from mPartie.getPlayers. Seat 0 is the local
     * human; on clients, absolute seats from messages are converted with getRelativePlayer before
     * indexing.
     */
    private ArrayList<Player> mPlayers;
    private ArrayList<Card> mStoeckeCards;
    /**
     * Chat input that exists only in SmartFox games; showChat and hideChat check the multiplayer
     * type before touching it.
     */
    private EditText mChatText;
    /**
     * Text field of the server-IP dialog; initServerDiscovery fills it with the discovered host
     * address before the dialog opens.
     */
    private EditText ipEditText;
    private Button mHideButton;
    private Button mSendButton;
    /**
     * Spinner shown by the host while it waits for peers; ProgressThread dismisses it once setup
     * messages are sent, and cancelling it ends the activity.
     */
    private ProgressDialog mProgressDialog;
    private ProgressThread mProgressThread;
    private SharedPreferences prefs;
    private WifiManager mWifiManager;
    /**
     * Wi-Fi lock acquired in onCreate and released at the end of onDestroy so the radio stays up
     * during network play.
     */
    private WifiManager.WifiLock mWifiLock;
    /**
     * Client side Wi-Fi connection to the host on TCP port 4444, created by initClient.
     */
    private ServerConnector<SocketConnection> mServerConnector;
    /**
     * Host side Wi-Fi server on TCP port 4444, created by initServer; it broadcasts every
     * non-client message to all connected clients.
     */
    private SocketServer<SocketConnectionClientConnector> mSocketServer;
    /**
     * Client side LAN discovery: broadcasts to port 4445 and listens on port 4446, see
     * initServerDiscovery.
     */
    private SocketServerDiscoveryClient<IDiscoveryData.DefaultDiscoveryData> mSocketServerDiscoveryClient;
    /**
     * Host side discovery responder on port 4445 that answers with the host's Wi-Fi address and
     * game port 4444.
     */
    private SocketServerDiscoveryServer<IDiscoveryData.DefaultDiscoveryData> mSocketServerDiscoveryServer;
    // wifi--------------------------
    private final MessagePool<IMessage> mMessagePool = new MessagePool<IMessage>();
    /**
     * Host address for the Wi-Fi client; stays at the loopback address until the IP dialog
     * overwrites it.
     */
    private String mServerIP = "127.0.0.1";
    /**
     * Gate for onBackPressed: cleared while a trump choice, card move or weis display is under way
     * and set again when that step ends, so the close panel only opens at stable points.
     */
    private boolean mIsLeavePossible = true;
    private boolean showAvatars = false;
    /**
     * Name of the paired Bluetooth device, stored by the "device name" handler message.
     */
    private String mConnectedDeviceName = null;
    // Bluetooth
    /** Member object for the device services */
    private BluetoothService mBluetoothService = null;
    /** Local Bluetooth adapter */
    private BluetoothAdapter mBluetoothAdapter = null;
    /**
     * Connection progress polled by ProgressThread: -1 before any connection, 3 once Bluetooth
     * reports connected, 20 when the Wi-Fi server starts a client connector, 21 when the Wi-Fi
     * client connector starts.
     */
    private int mConnectStatus = -1;

    // SmartFox
    private SmartFox mSfsClient;
    /**
     * Set when this device sends CreateRoomRequest; the roomJoin handler then treats this device
     * as the room creator in seat 0.
     */
    private boolean mSFSAdmin;
    /**
     * True between a connectionRetry and a connectionResume event; while set, sendMessage skips
     * the SmartFox branch and keeps the message for resending.
     */
    private boolean mIsReconnecting;
    private String mOnlineName;
    private String mRegId;
    private String mLoginError = "";
    private String mRoomName = "";
    /**
     * Payload kept for a resend after a SmartFox reconnect, paired with mReconnectId.
     */
    private String mReconnectMessage;
    /**
     * Room joined last; used for user counts, password state and the invitation text.
     */
    private Room mRoom;
    /**
     * Seats taken by remote players on the host. isRemotePlayer and checkPlayerRole scan it, and
     * it grows only in the SEND_CLIENT_PLAYER_ROLE branch.
     */
    private ArrayList<Integer> mRemotePlayers = new ArrayList<Integer>();
    private String mPassword;
    /**
     * Id of the last message to resend after reconnecting; -1 means nothing to resend. The
     * SmartFox branch of sendMessage resets it, so only a message attempted during a reconnect
     * survives to be replayed.
     */
    private int mReconnectId = -1;
    /**
     * Set for the creator of a password-protected room; such a player gets the stop button when
     * asked for a card.
     */
    private boolean isRoomPasswordProtected = false;
    private Context mCtx;
    private GameLog mLog;
    /**
     * Emoji preference for the current game type; sent to the room as the "trust" user variable
     * and required before smiley object messages are drawn.
     */
    private boolean showEmoji = false;
    // pointers to tasks
    private ArrayList<AsyncTask<String, Void, String>> mTasks = new ArrayList<AsyncTask<String, Void, String>>();
    // AdMob
    private boolean mAdActive = false;
    /**
     * Interstitial reloaded after every close through its AdListener, so the next
     * displayInterstitial finds one ready.
     */
    private InterstitialAd mInterstitial;
    private AdView mAdView;
    /**
     * Banner layout built in onSetContentView and reused by showAd when it re-adds the banner
     * view.
     */
    private FrameLayout.LayoutParams adViewLayoutParams;
    /**
     * Root view used when ads are active; holds the render surface and the banner.
     */
    private FrameLayout frameLayout;
    // AdServerSmart
    private SmartAdServerAd mAdServerAd;
    /**
     * Banner view for the second banner provider; shown by showAd and hidden and refreshed by
     * removeAd.
     */
    private SmartAdServerAdBannerView mAdServerView;

    // ===========================================================
    // Inner and Anonymous Classes
    // ===========================================================

    /**
     * Handles the messages of the bluetooth connection. Every message also
     * updates the status message with its arg1.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // msg.what selects the event posted by BluetoothService: state change, bytes read,
            // device name or toast. After the switch, arg1 is passed on to setStatusMessage.
            switch (msg.what) {
                case 1: // state change
                    // When a client (mode 2) reaches connected state it immediately announces its
                    // seat, name and game type, which the host checks in SEND_CLIENT_PLAYER_ROLE.
                    if (msg.arg1 == 3) { // connected
                        mConnectStatus = 3;
                        if (mPartie.mMultiplayerMode == 2)
                            sendPlayerRoleName(); // for Client
                    }
                    break;

                case 2: // read
                    // Only the first arg1 bytes of the read buffer are valid; they become one
                    // "id,payload" string and take the same decoding path as Wi-Fi and SmartFox
                    // messages.
                    byte[] readBuf = (byte[]) msg.obj;
                    String readMessage = new String(readBuf, 0, msg.arg1);
                    decodeMessage(readMessage);
                    break;

                case 4: // device name
                    // save the connected device's name
                    mConnectedDeviceName = msg.getData().getString("device_name");
                    Toast.makeText(mCtx, "Connected to " + mConnectedDeviceName, Toast.LENGTH_SHORT).show();
                    break;

                case 5: // toast
                    Toast.makeText(mCtx, msg.getData().getString("toast"), Toast.LENGTH_LONG).show();
                    // An Action value of 0 in the bundle ends the game without saving; any other
                    // value only shows the toast.
                    if (msg.getData().getInt("Action") == 0) {
                        mPartie.mSaveGame = false;
                        finish();
                    }
                    break;
            }
            setStatusMessage(msg.arg1);
        }
    };


    /**
     * Receives callbacks from Animation and the sprites: msg.what names the finished animation or
     * touched sprite, and the bundle carries cardNo and id, both defaulting to 0. Most branches
     * first test mGameStatus, so a callback that arrives outside the expected state does nothing.
     */
    private final Handler mSpriteHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            Bundle bundle = msg.getData();
            int cardNo = bundle.getInt("cardNo", 0);
            int remotePlayer = 0;
            int id = bundle.getInt("id", 0);

            switch (msg.what) {
                case Animation.MOVE_LAST_WEIS_CARD:
                    // The weis cards finished their counting animation. A client switches to
                    // waiting and, online, acknowledges with RECEIPT; host and local games move to
                    // STATUS_REMOVE_WEIS so that the auto-continue touch runs endOfStich, which
                    // removes the cards.
                    if (mPartie.mGameStatus == Partie.STATUS_SHOW_WEIS) {
                        if (mPartie.mMultiplayerMode == 2) {
                            mPartie.mGameStatus = Partie.STATUS_WAITING_FOR_SERVER;
                            if (mPartie.mMultiplayerType == 3) {
                                SFSObject params = new SFSObject();
                                mSfsClient.send(new ExtensionRequest("RECEIPT", params, mSfsClient.getLastJoinedRoom()));
                            }
                        } else {
                            mPartie.mGameStatus = Partie.STATUS_REMOVE_WEIS;
                        }
                        // After 3.5 seconds the AUTO_CONTINUE callback calls touchScreen, which
                        // dispatches on the status set just above.
                        mAnimation.autoContinue(3500L);
                    }
                    break;

                case Animation.REMOVE_LAST_WEIS_CARD:
                    // Weis cards left the table. Host and local games mark the trick as finished;
                    // a client waits for the server and acknowledges online.
                    if (mPartie.mGameStatus == Partie.STATUS_WEIS_REMOVED) {
                        mIsLeavePossible = true;
                        if (mPartie.mMultiplayerMode == 2) {
                            mPartie.mGameStatus = Partie.STATUS_WAITING_FOR_SERVER;

                            if (mPartie.mMultiplayerType == 3) {
                                SFSObject params = new SFSObject();
                                mSfsClient.send(new ExtensionRequest("RECEIPT", params, mSfsClient.getLastJoinedRoom()));
                            }
                        } else {
                            mPartie.mGameStatus = Partie.STATUS_STICH_END;
                            if (mPartie.mMultiplayerMode == 1) {
                                // the winner, or else the partner of the winner, if that one is a remote player
                                remotePlayer = isRemotePlayer(mPartie.mWinner) ? mPartie.mWinner : isRemotePlayer(KI.getPartnerPlayer(mPartie.mWinner)) && mPartie.mWinner != 0 ? KI.getPartnerPlayer(mPartie.mWinner) : 0;

                                // A remote tap is only requested when no further weis (last entry
                                // with quantity over 2) or Stöcke (count 2) must still be shown
                                // under weis setting 0; the same test appears in checkNextStep.
                                if ((remotePlayer > 0)
                                        && ((mPartie.mWeisSetting != 0) || (mSpiel.getWeisCount() <= 0) || (mSpiel.getWeise().get(mSpiel.getWeisCount() - 1).getQuantity() <= 2))
                                        && ((mSpiel.getStoeckeCount() != 2) || (mPartie.mWeisSetting != 0))) {
                                    mPartie.mGameStatus = Partie.STATUS_WAITING_FOR_CLIENT_TOUCH;
                                    mAnimation.showStatus(getString(R.string.waiting_to_client));
                                    SchieberActivity.this.sendMessage(SEND_ASK_FOR_TOUCH, "" + remotePlayer);
                                } else {
                                    mAnimation.showStatus(getString(R.string.touch_screen));
                                }
                            }
                        }
                        mAnimation.autoContinue(3500L);
                    }
                    break;

                // The timer started by autoContinue ran out, so continue exactly as if the local
                // player had tapped the screen.
                case Animation.AUTO_CONTINUE:
                    touchScreen();
                    break;

                // Sends a fixed buddy name through the SmartFox buddy list; this needs an
                // initialised SmartFox client.
                case Animation.ADD_BUDDY:
                    mSfsClient.send(new AddBuddyRequest("JassFriend01"));
                    break;

                case Animation.REMOVE_STICH_CARD:
                    // The trick cards have flown to the winner. With more than eight tricks
                    // counted the round is over: the round panel shows for ten seconds, otherwise
                    // the next trick starts at once.
                    if (mPartie.mGameStatus == Partie.STATUS_REMOVE_STICH) {
                        if (mSpiel.getStichCount() > 8) {
                            mPartie.mGameStatus = Partie.STATUS_SPIEL_END;
                            hideChat();
                            mAnimation.showSpielPanel(mCounter, mSpiel);

                            if (mPartie.mMultiplayerMode == 1) {
                                // First player of the next round, which is the current dealer plus
                                // two, since initSpiel advances the dealer by one and starts with
                                // the seat after it. Example: dealer 3 gives 5, wrapped to 1.
                                int geber = mPartie.getGeber() + 1 + 1;
                                if (geber > 3) {
                                    geber -= 4;
                                }
                                // Payload order is team 1 and team 2 trick points, team 1 and team
                                // 2 weis points, team 1 and team 2 trick counts, then the next
                                // starting seat; the SEND_SPIEL_DIALOG branch reads s[1] to s[7]
                                // in this order.
                                String params = mCounter.getTeamSpielStichPoints(1) + "," + mCounter.getTeamSpielStichPoints(2) + "," + mCounter.getTeamSpielWeisPoints(1) + "," + mCounter.getTeamSpielWeisPoints(2) + "," + mCounter.getTeamSpielStiche(1) + "," + mCounter.getTeamSpielStiche(2) + "," + geber;
                                SchieberActivity.this.sendMessage(SEND_SPIEL_DIALOG, params);

                                mAnimation.showStatus(geber);
                            }
                            mAnimation.autoContinue(10000L);
                        } else {
                            initStich();
                            mPartie.mGameStatus = Partie.STATUS_RUNNING;
                            runGame();
                        }
                    }
                    break;

                case Animation.MOVE_LAST_STOCK_CARD:
                    // The last dealt card reached the hand. Online clients acknowledge; host and
                    // local games start the round unless a restored game waits on its continue
                    // panel, whose YES starts it instead.
                    if (mPartie.mMultiplayerType == 3) {
                        SFSObject params = new SFSObject();
                        mSfsClient.send(new ExtensionRequest("RECEIPT", params, mSfsClient.getLastJoinedRoom()));
                    }
                    if ((mPartie.mMultiplayerMode != 2) && (mPartie.mGameStatus != Partie.STATUS_CONTINUE)) {
                        startSpiel();
                    }
                    break;

                case Animation.REMOVE_LAST_STICH_CARD:
                    if (mPartie.mMultiplayerType == 3) {
                        SFSObject params = new SFSObject();
                        mSfsClient.send(new ExtensionRequest("RECEIPT", params, mSfsClient.getLastJoinedRoom()));
                    }
                    break;

                case Animation.RESET_LAST_STOCK_CARD:
                    // The reset animation finished; local and host games now start a new game on
                    // the next tap.
                    if ((mPartie.mMultiplayerType == 0) || (mPartie.mMultiplayerMode == 1)) {
                        mPartie.mGameStatus = Partie.STATUS_START_GAME;
                    }
                    break;

                case Animation.MOVE_COMP_CARD:
                    // A computer or remote card reached the table. If that was expected,
                    // checkNextStep decides whether the trick is complete and runGame hands the
                    // turn on; online the receipt is sent in either case.
                    if (mPartie.mGameStatus == Partie.STATUS_MOVE_COMP_CARD) {
                        mPartie.mGameStatus = Partie.STATUS_RUNNING;
                        checkNextStep();
                        runGame();
                    }
                    if (mPartie.mMultiplayerType == 3) {
                        SFSObject params = new SFSObject();
                        mSfsClient.send(new ExtensionRequest("RECEIPT", params, mSfsClient.getLastJoinedRoom()));
                    }
                    break;

                case Animation.MOVE_HUMAN_CARD:
                    // The local card reached the table; only now is it taken out of the hand. A
                    // client forwards the hand position to the host, host and local games continue
                    // the loop.
                    if (mPartie.mGameStatus == Partie.STATUS_MOVE_HUMAN_CARD) {
                        mPlayers.get(0).removeCard(cardNo);
                        mIsLeavePossible = true;
                        if (mPartie.mMultiplayerMode == 2) {
                            mPartie.mGameStatus = Partie.STATUS_WAITING_FOR_SERVER;
                            // Sends the position in the hand plus the seat, not the card code; the
                            // host resolves it against its own copy of that hand with
                            // getCardByPos.
                            SchieberActivity.this.sendMessage(SEND_CLIENT_CARD, cardNo + "," + mPartie.mLocalPlayer);
                        } else {
                            mPartie.mGameStatus = Partie.STATUS_RUNNING;
                            checkNextStep();
                            runGame();
                        }
                    }
                    break;

                case Animation.BUTTON_SPRITE:
                    // undo the last card or the last stich
                    if (((mPartie.mGameStatus == Partie.STATUS_UNDO_CARD) || (mPartie.mGameStatus == Partie.STATUS_STICH_END)) && (id == ButtonSprite.UNDO_BUTTON)) {

                        int points = 0;
                        // Undoing a finished trick removes its points. After the last trick the
                        // 5-point bonus, or 105 with a match team, goes as well. Example: a final
                        // trick worth 30 without a match gives points = -(5 + 30) = -35.
                        if (mPartie.mGameStatus == Partie.STATUS_STICH_END) {
                            // the trick's end in the log: its points, and the round's points after the last trick
                            mLog.removeLastEvent();
                            if (mSpiel.getStichCount() > 8) {
                                points = (mCounter.getMatchTeam() > 0) ? (100 + 5) : 5;
                                mLog.removeLastEvent();
                            }
                            // If endOfStich has not booked this trick yet, book it now so the
                            // subtraction below cancels exactly what was added.
                            if (!mCounter.getPointsAdded()) {
                                mCounter.addStichPoints(mStich.getWinner(), mStich.getPoints());
                                mCounter.setPointsAdded(true);
                            }
                            // Calculate total = stich + possible match points
                            points = (points + mStich.getPoints()) * (-1);
                            mCounter.addStichPoints(mStich.getWinner(), points);
                            mCounter.addStiche(mStich.getWinner(), -1);

                            if (mPartie.mMultiplayerMode == 1) {
                                SchieberActivity.this.sendMessage(SEND_STICH_POINTS, mStich.getWinner() + "," + points);
                            }
                        }

                        // Cards on the table: only the last card is taken back, in animation and
                        // log, and clients are told to do the same.
                        if (mStich.getCardCount() > 0) {
                            mPartie.mGameStatus = Partie.STATUS_UNDO_CARD;
                            mLog.removeLastEvent();
                            mAnimation.undoCard();
                            if (mPartie.mMultiplayerMode == 1) {
                                SchieberActivity.this.sendMessage(SEND_UNDO_CARD, "");
                            }
                        } else {
                            // Empty trick: return to the previous trick if there is one, restore
                            // its cards and trump display, and let its winner lead again.
                            showCounter();
                            if (mSpiel.getStichCount() > 1) {
                                mPartie.mGameStatus = Partie.STATUS_STICH_END;
                                mSpiel.removeCurrentStich();

                                mStich = mSpiel.getLastStich();
                                mLog.removeLastEvent();
                                mAnimation.undoLastStich(mStich);
                                mSpiel.setNextPlayer(mStich.getWinner());
                                mAnimation.showUndoButton();

                                if (mPartie.mMultiplayerMode == 1) {
                                    SchieberActivity.this.sendMessage(SEND_UNDO_STICH, "");
                                }

                                mAnimation.showTrumpfColor(mStich.getTrumpfColor(), mSpiel.getTrumpfPlayer(), mCounter.getTrumpfFactor(), mSpiel.getSchiebePlayer());
                            } else {
                                // First trick with no cards played: nothing to undo, so play
                                // simply resumes.
                                mPartie.mGameStatus = Partie.STATUS_RUNNING;
                                mCounter.setPointsAdded(false);
                                runGame();
                            }
                        }
                    }

                    // The hint button only shows the card player 0's hint logic would choose;
                    // nothing is played.
                    if ((mPartie.mGameStatus == Partie.STATUS_HUMAN) && (id == ButtonSprite.HINT_BUTTON)) {
                        Card c = mSpiel.getPlayers().get(0).getHintCard(mPartie, mSpiel, mStich, mCounter);
                        mAnimation.showHintCard(c);
                    }

                    // The stop button toggles between STATUS_HUMAN and STATUS_HOLD_GAME, pausing
                    // or resuming the autoplay timer and telling the room extension to stop or
                    // continue the game.
                    if ((mPartie.mGameStatus == Partie.STATUS_HUMAN) && (id == ButtonSprite.STOP_PLAY_BUTTON)) {
                        mPartie.mGameStatus = Partie.STATUS_HOLD_GAME;
                        mAnimation.showPlayButton();
                        mAutoPlayTimer.pause();
                        SFSObject params = new SFSObject();
                        mSfsClient.send(new ExtensionRequest("GAME_STOP", params, mSfsClient.getLastJoinedRoom()));
                    } else if ((mPartie.mGameStatus == Partie.STATUS_HOLD_GAME) && (id == ButtonSprite.STOP_PLAY_BUTTON)) {
                        mPartie.mGameStatus = Partie.STATUS_HUMAN;
                        mAnimation.showStopButton();
                        mAutoPlayTimer.resume();
                        SFSObject params = new SFSObject();
                        mSfsClient.send(new ExtensionRequest("GAME_CONTINUE", params, mSfsClient.getLastJoinedRoom()));
                    }

                    if (id == ButtonSprite.INVITE_BUTTON) {
                        // Saves the current status so the STATUS_SHOW_INVITATION branch of
                        // TOUCH_TEXT can restore it when the panel closes.
                        mPartie.mGameStatusSaved = mPartie.mGameStatus;
                        mPartie.mGameStatus = Partie.STATUS_SHOW_INVITATION;
                        mAnimation.showInvitePanel(mRoom.isPasswordProtected());
                    }

                    if (id == ButtonSprite.LOG_BUTTON) { // send log file
                        // The log can only be sent between tricks; the send-log panel answers
                        // through TOUCH_TEXT.
                        if (mPartie.mGameStatus == Partie.STATUS_STICH_END) {
                            mPartie.mGameStatus = Partie.STATUS_SEND_LOG;
                            mAnimation.showSendLogDialog();
                        }
                    }
                    break;

                case Animation.CARD_SPRITE:

                    int cardNoToPlay = cardNo;
                    if (mPartie.mGameStatus == Partie.STATUS_HUMAN) {
                        mAnimation.hideStopButton();
                        // Card number 99 asks for the hint card instead of a chosen one;
                        // KI.getCardNumber turns that card back into its position in the hand.
                        if (cardNo == 99) {
                            Card c = mSpiel.getPlayers().get(0).getHintCard(mPartie, mSpiel, mStich, mCounter);
                            cardNoToPlay = KI.getCardNumber(c.getCard(), mPartie.getPlayers().get(0).getCardStock());
                        }
                        playHumanCard(cardNoToPlay);
                    }
                    break;

                case Animation.TRUMPF_COLOR_SPRITE:
                    // A trump was picked on the panel; id is the trump index. Id 99 lets player
                    // 0's logic choose: its answer may have two characters, and the second one is
                    // matched against Animation's color codes, while "X" maps to 8, the push.
                    if (mPartie.mGameStatus == Partie.STATUS_WAITING_FOR_TRUMPF) {
                        if (mAutoPlayTimer != null) {
                            mAutoPlayTimer.pause();
                        }
                        int trumpf = id;
                        if (id == 99) {
                            String trumpfColor = mPlayers.get(0).setTrumpfColor(mSpiel, mCounter.getColorFactors(), mPartie.mCardColors);
                            mSpiel.setTrumpf(trumpfColor, 0);
                            if (trumpfColor.length() > 1) {
                                trumpfColor = trumpfColor.substring(1, 2);
                            }
                            for (int i = 0; i < mAnimation.getCardColors().length; i++) {
                                if (mAnimation.getCardColors()[i].equalsIgnoreCase(trumpfColor)) {
                                    trumpf = i;
                                    break;
                                }
                            }

                            if (trumpfColor.equalsIgnoreCase("X")) {
                                trumpf = 8;
                            }
                        }
                        mAnimation.removeTrumpfPanel();

                        mIsLeavePossible = true;
                        showChat();

                        // On a client, Coiffeur choices 6 and 7 stay local because they only open
                        // a second panel; any other choice goes to the host as
                        // "trump,coiffeurColor", with "-" when no Coiffeur color was picked.
                        if ((mPartie.mMultiplayerMode == 2)) {
                            if ((mPartie.mGameTyp == Partie.GAME_TYP_COIFFEUR) && ((trumpf == 6) || (trumpf == 7))) {
                                trumpfButtonPressed(trumpf);
                            } else {
                                mSpiel.setCoiffeurHasGeschoben(mPartie.mLocalPlayer);
                                mPartie.mGameStatus = Partie.STATUS_WAITING_FOR_SERVER;
                                if (mSpiel.getCoiffeurTrumpfColor().equalsIgnoreCase("")) {
                                    SchieberActivity.this.sendMessage(SEND_CLIENT_TRUMPF, trumpf + ",-");
                                } else {
                                    SchieberActivity.this.sendMessage(SEND_CLIENT_TRUMPF, trumpf + "," + mSpiel.getCoiffeurTrumpfColor());
                                }
                                // Cleared after sending so a later trump choice does not repeat
                                // this Coiffeur color.
                                mSpiel.setCoiffeurTrumpfColor("");
                            }
                        } else {
                            mPartie.mGameStatus = Partie.STATUS_RUNNING;
                            trumpfButtonPressed(trumpf);
                        }
                    }
                    break;

                case Animation.REMOVE_SPIEL_PANEL:

                    // The round panel closed. At match end, or at the end of a continued game's
                    // round, a new game is offered; otherwise the next round is dealt, except that
                    // Coiffeur ends the match after 16 rounds.
                    if (mPartie.mGameStatus == Partie.STATUS_SPIEL_END) {
                        if ((mPartie.mEndOfGame) || ((mPartie.mContinueGame) && (mSpiel.getStichCount() > 8))) {
                            mPartie.mGameStatus = Partie.STATUS_NEW_GAME;
                            mAnimation.showNewGameDialog();
                        } else {
                            if (mPartie.mGameTyp != Partie.GAME_TYP_COIFFEUR || mPartie.getSpieleCount() != 16) {
                                mPartie.mGameStatus = Partie.STATUS_RUNNING;
                                initSpiel();
                            } else {
                                // Coiffeur
                                mPartie.mGameStatus = Partie.STATUS_PARTIE_END;
                                mPartie.mWinnerTeam = mCounter.getCoiffeurWinnerTeam();
                                writeStatistic();
                                mAnimation.showCoiffeurEndPanel(mCounter.getCoiffeurWinnerTeam(), mPartie.mMultiplayerMode);
                                if (mPartie.mMultiplayerMode == 1) {
                                    SchieberActivity.this.sendMessage(SEND_WIN_DIALOG, "" + mCounter.getCoiffeurWinnerTeam());
                                }
                                // Only local games won by team 1 update the Coiffeur high score,
                                // which keeps the largest team 1 total seen.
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

                // A panel button was tapped; id names the button. The status branches below run
                // one after another in one call, so a branch that changes the status must not set
                // a value that a later branch also handles.
                case Animation.TOUCH_TEXT:

                    if (mPartie.mGameStatus == Partie.STATUS_PARTIE_END) {
                        mPartie.mGameStatus = Partie.STATUS_STICH_END;

                        if (mPartie.mGameTyp == Partie.GAME_TYP_COIFFEUR) {
                            mAnimation.removeStandardDialog();
                            mPartie.mEndOfGame = true;
                        } else {
                            mAnimation.removeEndPanel();
                            showChat();

                            // OK ends the match; CONTINUE keeps playing past the target, and
                            // mContinueGame keeps endOfStich from ending the match again.
                            if (id == Animation.TOUCH_TEXT_OK) {
                                mPartie.mEndOfGame = true;
                            } else if (id == Animation.TOUCH_TEXT_CONTINUE_GAME) {
                                mPartie.mContinueGame = true;
                            }
                            if (mPartie.mMultiplayerMode == 1) {
                                SchieberActivity.this.sendMessage(SEND_REMOVE_WIN_DIALOG, "");
                            }
                        }

                    }

                    if (mPartie.mGameStatus == Partie.STATUS_NEW_GAME) {
                        mAnimation.removeStandardDialog();

                        if (id == Animation.TOUCH_TEXT_YES) {
                            // Online, the new-game answer is only acknowledged and the room
                            // extension drives the reset; other modes reset locally.
                            if (mPartie.mMultiplayerType == 3) {
                                if (mAutoPlayTimer != null) {
                                    mAutoPlayTimer.pause();
                                }
                                SFSObject params = new SFSObject();
                                mSfsClient.send(new ExtensionRequest("RECEIPT", params, mSfsClient.getLastJoinedRoom()));
                            } else {
                                resetGame();
                            }

                        } else if (id == Animation.TOUCH_TEXT_NO) {
                            finish();
                        }

                        showChat();
                    }

                    // Close panel. YES leaves, writing the log CSV first when saving was offered;
                    // NO leaves without the save in onDestroy; any other button restores the
                    // status saved by onBackPressed.
                    if ((mPartie.mGameStatus == Partie.STATUS_STOP_SAVE_GAME) || (mPartie.mGameStatus == Partie.STATUS_STOP_GAME)) {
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
                            finish();
                        } else if (id == Animation.TOUCH_TEXT_NO) {
                            mPartie.mSaveGame = false;
                            finish();
                        } else {
                            mPartie.mGameStatus = mPartie.mGameStatusSaved;
                            if (mPartie.mMultiplayerMode == 1) {
                                // The host restarts its loop after the panel closed; runGame only
                                // acts in STATUS_RUNNING.
                                runGame();
                            }
                            if (mPartie.mGameStatus == Partie.STATUS_CONTINUE) { // back to the continue panel of a restored game
                                mAnimation.showContinuePanel(mSpiel.getNextPlayer());
                                // The break keeps the STATUS_CONTINUE branch below from taking
                                // this same tap as its answer.
                                break;
                            }
                        }
                    }

                    if (mPartie.mGameStatus == Partie.STATUS_SHOW_INVITATION) {
                        // Restores the status saved by the invite button before the invitation is
                        // sent.
                        mPartie.mGameStatus = mPartie.mGameStatusSaved;
                        mAnimation.removeStandardDialog();
                        if (id == Animation.TOUCH_TEXT_OK) {
                            mAnimation.hideInviteButton();
                            sendInvitation();
                        }
                    }

                    if (mPartie.mGameStatus == Partie.STATUS_SEND_LOG) {
                        mPartie.mGameStatus = Partie.STATUS_STICH_END;
                        mAnimation.removeStandardDialog();
                        if (id == Animation.TOUCH_TEXT_OK) {
                            sendLog();
                        }
                    }

                    // Continue panel of a restored game: YES starts the saved round, any other
                    // answer leaves.
                    if (mPartie.mGameStatus == Partie.STATUS_CONTINUE) {
                        mAnimation.removeStandardDialog();
                        if (id == Animation.TOUCH_TEXT_YES) {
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


	/**
	 * Registers the Wi-Fi message type in the constructor so the pool can hand out messages before
	 * any network code runs.
	 */
	public SchieberActivity() {
		initMessagePool();
	}


	/**
	 * Flag 1 ties the pool to AddWIFIMessage; getFlag and the server and client connector
	 * registrations use the same value.
	 */
	private void initMessagePool() {
		mMessagePool.registerMessage((short) 1, AddWIFIMessage.class);
	}


	@Override
	public void onCreate(Bundle bundle) {
		// lift all StrictMode restrictions on this thread
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
		getWindow().setSoftInputMode(3);
		// The registration id is used later by sendInvitation for invitations to open rooms.
		mRegId = Helper.getGCMRegId(this);
		mCtx = getApplicationContext();
		// mPartie has to exist before super.onCreate, because AndEngine's setup calls
		// onSetContentView and onCreateResources, which read the multiplayer type and card suffix
		// from it.
		mPartie = new Partie(getIntent().getExtras(), mCtx);
		ipEditText = new EditText(this);
		mLog = new GameLog();

		// keep the Wi-Fi radio awake while the game runs
		mWifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		mWifiLock = mWifiManager.createWifiLock("WakeLockPermissionTest");
		// Without the wake-lock permission acquire throws SecurityException; the game then runs
		// without the lock.
		try {
			mWifiLock.acquire();
		} catch (SecurityException e) {
		}
		super.onCreate(bundle);

		prefs = PreferenceManager.getDefaultSharedPreferences(mCtx);
		showAvatars = prefs.getBoolean("showAvatars", false);
		// Game types below Coiffeur share the key "showEmoji0"; Coiffeur and higher types use
		// "showEmoji" followed by the type number.
		if (mPartie.mGameTyp < Partie.GAME_TYP_COIFFEUR) {
			showEmoji = prefs.getBoolean("showEmoji0", true);
		} else {
			showEmoji = prefs.getBoolean("showEmoji" + mPartie.mGameTyp, true);
		}
	}


	@Override
	public void onPause() {
		// Pauses and resumes the banner in step with the activity lifecycle.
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
		// Cancels avatar downloads, ads and the autoplay timer, saves an unfinished local game,
		// closes every transport and releases the Wi-Fi lock.
		for (AsyncTask<String, Void, String> task : mTasks) {
			task.cancel(true);
		}
		if (mAdView != null) { mAdView.destroy(); }
		if (mAutoPlayTimer != null) { mAutoPlayTimer.cancel(); }
		super.onDestroy();
		if (mAnimation != null) { mAnimation.unloadSprites(); }

		if (!mPartie.mEndOfGame) {
			// Saves only when saving is still allowed, at least one trick was played and no team
			// has won; dialogs that end the game clear mSaveGame first to skip this.
			if (mPartie != null && mPartie.mSaveGame && mPartie.getStichCount() > 0 && mPartie.mWinnerTeam == 0) {
				saveGame();
			}
		}
		if (mBluetoothService != null) { mBluetoothService.stop(); }
		if (mSocketServer != null) {
			try {
				// Tells Wi-Fi clients that the host is closing; their ConnectionCloseServerMessage
				// handler ends their game without saving.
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
		// Before any trick in a local game, Back simply leaves. Otherwise the close panel opens,
		// with a save option only in local play, and the current status is kept for the case that
		// the player cancels.
		if (mPartie != null && mAnimation != null && (mPartie.getStichCount() != 0 || mPartie.mMultiplayerMode != 0)) {
			if (mIsLeavePossible) {
				mPartie.mGameStatusSaved = mPartie.mGameStatus;
				if (mPartie.mMultiplayerMode == 0) {
					mPartie.mGameStatus = Partie.STATUS_STOP_SAVE_GAME;
					mAnimation.showClosePanel(true);
				} else {
					mPartie.mGameStatus = Partie.STATUS_STOP_GAME;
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
		// The power key ends the activity instead of letting the game run on.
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
			// Sends the chat line prefixed with the sender's "nick" user variable and clears the
			// field; empty text returns false so the editor keeps its default handling.
			if (!mChatText.getText().toString().equalsIgnoreCase("") && mSfsClient != null) {
				String message = mSfsClient.getMySelf().getVariable("nick").getStringValue() + ": " + mChatText.getText().toString();
				sendMessage(SEND_CHAT_MESSAGE, message);
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(mChatText.getWindowToken(), 0);
                mChatText.setText("");
                return true;
			}
			return false;
		}
	};


	/**
	 * Runs when a finished trick is acknowledged and handles one pending step per call, in this
	 * order: remove shown weis cards, show the next unshown weis, show Stöcke, then book the trick
	 * and clear the table. Because each display may push a team over the target, the winner is
	 * checked before it starts.
	 */
	private synchronized void endOfStich() {
		mAnimation.hideUndoButton();
		mAnimation.hideLogButton();

		if (mPartie.mGameStatus == Partie.STATUS_REMOVE_WEIS) {
			// Second pass after a weis was shown: remove its cards, tell clients which weis and
			// the trick winner, then decrement so the next call looks at the previous weis.
			mPartie.mGameStatus = Partie.STATUS_WEIS_REMOVED;
            mAnimation.removeWeisCards(mSpiel.getWeise().get(mSpiel.getWeisCount() - 1));
			if (mPartie.mMultiplayerMode == 1) {
                sendMessage(SEND_REMOVE_WEIS, weisToString(mSpiel.getWeise().get(mSpiel.getWeisCount() - 1)) +
						"," + mPartie.mWinner);
			}
			mSpiel.decreaseWeisCounter();
		} else if (!mPartie.mEndOfGame && mPartie.mWeisSetting == 0 && mSpiel.getWeisCount() > 0 && mSpiel.getWeise().get(mSpiel.getWeisCount() -1).getQuantity() > 2) {
			mPartie.mWinnerTeam = mCounter.getWinnerTeam();
			if (mPartie.mWinnerTeam > 0 && !mPartie.mContinueGame && mPartie.mGameTyp != Partie.GAME_TYP_COIFFEUR) {
				setEndOfGame(mPartie.mWinnerTeam);
			} else {
				Weis weis = mSpiel.getWeise().get(mSpiel.getWeisCount() - 1);
				showWeisDialog(weis, weis.getPlayerNo(), weis.getValue());
			}

		} else if (!mPartie.mEndOfGame && mSpiel.getStoeckeCount() == 2 && mPartie.mWeisSetting == 0) {
			mPartie.mWinnerTeam = mCounter.getWinnerTeam();
			if (mPartie.mWinnerTeam > 0 && !mPartie.mContinueGame && mPartie.mGameTyp != Partie.GAME_TYP_COIFFEUR) {
				setEndOfGame(mPartie.mWinnerTeam);
			} else {
				// Stöcke use the first weis entry and a fixed 20 points; the count is reset so
				// they are shown only once.
				Weis weis = mSpiel.getWeise().get(0);
				mSpiel.setStoeckeCount(0);
				showWeisDialog(weis, mSpiel.getStoeckePlayer(), 20);
			}

		} else {
			if (mPartie.mEndOfGame){
				mPartie.mGameStatus = Partie.STATUS_NEW_GAME;
				hideChat();
				mAnimation.showNewGameDialog();
			} else {
				showCounter();

				// getPointsAdded stops the same trick from being booked twice, for example after
				// undo booked it or an earlier call ended the game here.
				if (!mCounter.getPointsAdded()) {
					mCounter.addStichPoints(mPartie.mWinner, mStich.getPoints());
					mPartie.mWinnerTeam = mCounter.getWinnerTeam();
					if (mPartie.mWinnerTeam > 0 && !mPartie.mContinueGame && mPartie.mGameTyp != Partie.GAME_TYP_COIFFEUR) {
						mCounter.setPointsAdded(true);
						setEndOfGame(mPartie.mWinnerTeam);
						return;
					}
				}
				mCounter.setPointsAdded(false);
				// STATUS_REMOVE_STICH makes the REMOVE_STICH_CARD callback start the next trick or
				// end the round.
				mPartie.mGameStatus = Partie.STATUS_REMOVE_STICH;
				mAnimation.removeStichCards(mStich.getWinner());
				showCounter();

				if (mPartie.mMultiplayerMode == 1) {
					sendMessage(SEND_CLEAR_TABLE, "" + mStich.getWinner());
					mAnimation.showStatus(mStich.getWinner());
				}
			}
		}
	}


	private void trumpfButtonPressed(int trumpf) {
		initTrumpf(trumpf);
		// A trump string of "", "7" or "8" means no final trump yet, for example an open Coiffeur
		// second choice, so no trick starts.
		if (!mSpiel.getTrumpfColor().equalsIgnoreCase("") && !mSpiel.getTrumpfColor().equalsIgnoreCase("7")
				&& !mSpiel.getTrumpfColor().equalsIgnoreCase("8")) {
			initStich();
			runGame();
		}
	}


	private void resetGame() {
		// New Counter and log, reset Partie. The host then sends clients a reset, the target
		// points, the game type and the eight trump factors in that order.
		mAnimation.reset();
		mCounter = new Counter(mCtx, mPartie.mGameTyp, mPartie.mBundle, mAnimation, mPartie.mMultiplayerType);
		mLog = new GameLog();
		mPartie.reset();

		if (mPartie.mMultiplayerMode == 1) {
            sendMessage(SEND_RESET_PLAYGROUND, "");
			sendMessage(SEND_END_POINTS, "" + mCounter.getEndOfGamePoints());
			sendMessage(SEND_GAME_TYP, "" + mPartie.mGameTyp);
			int[] colorFactors = mCounter.getColorFactors();
			String colorFactorStr = "" + colorFactors[0] + "," + colorFactors[1]+ "," + colorFactors[2]+ "," + colorFactors[3]
					+ "," + colorFactors[4] + "," + colorFactors[5]+ "," + colorFactors[6]+ "," + colorFactors[7];
            sendMessage(SEND_TRUMPF_FACTORS, colorFactorStr);
			mAnimation.showStatus(getString(R.string.touch_screen_start));
			if (mPartie.mMultiplayerType == 3) {
				//request the room properties
                SFSObject params = new SFSObject();
                params.putInt("ReqNo", 0);
                ExtensionRequest request = new ExtensionRequest("roomProp", params);
                mSfsClient.send(request);
				// Online, a game with fewer than two users in the room stays stopped until more
				// players arrive.
				if (mRoom.getUserCount() < 2) {
					mPartie.mGameStatus = Partie.STATUS_STOPPED;
					mAnimation.showStatus(getString(R.string.waiting_for_players));
				}
			}
		}
		mIsLeavePossible = true;
	}


	private void runGame() {
		// Advances the game by one turn: a remote next player gets ASK_FOR_CARD, seat 0 gets its
		// playable cards enabled, a computer plays at once. The loop continues from the animation
		// callbacks, which call checkNextStep and runGame again.
		if (mPartie.mGameStatus == Partie.STATUS_RUNNING) {
			mIsLeavePossible = false;
			if (mSpiel.getNextPlayer() == 0 || isRemotePlayer(mSpiel.getNextPlayer())) {
				if (isRemotePlayer(mSpiel.getNextPlayer())) {
					mIsLeavePossible = true;
					sendMessage(ASK_FOR_CARD, "" + mSpiel.getNextPlayer());
					mPartie.mGameStatus = Partie.STATUS_WAITING_FOR_CLIENT_CARD;

				} else {
					mPartie.mGameStatus = Partie.STATUS_HUMAN;
					mIsLeavePossible = true;
					// setPossibleCards returns a card index or -1; with auto-resume on, a valid
					// index is played without waiting for a tap.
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
		// The computer card enters the trick immediately, but STATUS_MOVE_COMP_CARD holds the game
		// until the MOVE_COMP_CARD callback arrives.
		Card card = mSpiel.getPlayers().get(playerNo).getBestCard(mPartie, mSpiel, mStich, mCounter);
		mStich.addCard(card);
		mAnimation.addStichCard(card.getCard());
    	mAnimation.moveComputerCard(playerNo, card.getCard());
		mPartie.mGameStatus = Partie.STATUS_MOVE_COMP_CARD;

		if (mPartie.mMultiplayerMode == 1) {
            sendMessage(SEND_CARD, card.getCard() + "," + playerNo);
			if (mStich.getCardCount() < 4) {
				int next = playerNo + 1;
				// The next seat wraps from 3 to 0 for the status display, for example seat 3 leads
				// to seat 0.
				if (next > 3) { next = 0; }
                mAnimation.showStatus(next);
			}
		}
		// getNextPlayer still equals playerNo here, because the next player only advances in
		// checkNextStep.
		mLog.addEvent(GameLog.LOGTYPE_STICH_CARD, mPartie.getSpieleCount(), mSpiel.getStichCount(), mSpiel.getNextPlayer(), card.getCard(), "", 0, "", 0, 0, 0, 0);
	}


	private void checkNextStep() {
		// After the fourth card the trick is scored: winner and trick count, displayed points, a
		// remote tap request on the host, the winner leads next, and after the last trick the
		// round bonus. Otherwise the turn passes to the next seat.
		if (mStich.getCardCount() > 3) {
			mPartie.mGameStatus = Partie.STATUS_STICH_END;
			mIsLeavePossible = true;
			mPartie.mWinner = mStich.getWinner();
			mCounter.addStiche(mPartie.mWinner, 1);
			// The display shows the points times the trump factor, for example 25 points with
			// factor 2 show as 50; the counter receives the raw points later in endOfStich.
			mAnimation.setStichPoints(mPartie.mWinner, mStich.getPoints() * mCounter.getTrumpfFactor());

			if (mPartie.mMultiplayerMode == 1) {
                sendMessage(SEND_STICH_POINTS, mPartie.mWinner + "," + mStich.getPoints());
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
					mPartie.mGameStatus = Partie.STATUS_WAITING_FOR_CLIENT_TOUCH;
                    mAnimation.showStatus(getString(R.string.waiting_to_client));
                    sendMessage(SEND_ASK_FOR_TOUCH, "" + remotePlayer);
				} else {
					mAnimation.showStatus(getString(R.string.touch_screen));
				}
			}

			mSpiel.setNextPlayer(mPartie.mWinner);
			mLog.addEvent(GameLog.LOGTYPE_STICH_POINTS, 0, 0, mPartie.mWinner, "", "", 0, "", mStich.getPoints(), 0, 0, 0);

			// More than eight tricks counted means this was the round's last trick: the round
			// counter increases and the 5 or 105 bonus is booked.
			if (mSpiel.getStichCount() > 8) {
				saveRoundCounter();
				setSpielPoints(mPartie.mWinner);
			}
			mAnimation.showUndoButton();
			mAnimation.showLogButton();

			// The local player can go on after 3.5 seconds even without tapping.
			mAnimation.autoContinue(3500L);

		} else {
			mSpiel.setNextPlayer(mSpiel.getNextPlayer() + 1);
		}
	}


    private void initTrumpf(int trumpf) {
        // Trump codes: 0 to 5 index mPartie.mCardColors; 6 and 7 open a second Coiffeur panel or
        // are plain colors in other games; 8 is a push; 9 asks nextPlayer to decide. In Coiffeur,
        // 8 records the pusher and turns into 9 for the next seat.
        int coiffeurAnsagePlayer, nextPlayer, partnerPlayer;
        nextPlayer = mSpiel.getNextPlayer();
        partnerPlayer = KI.getPartnerPlayer(nextPlayer);
        coiffeurAnsagePlayer = mPartie.getCoiffeurAnsagePlayer();

        if (mPartie.mGameTyp == Partie.GAME_TYP_COIFFEUR && trumpf == 8) {
            mSpiel.setCoiffeurHasGeschoben(nextPlayer);
            trumpf++;
            nextPlayer++;
            if (nextPlayer > 3) nextPlayer = 0;
            mSpiel.setNextPlayer(nextPlayer);
        }

        switch(trumpf) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
                // When the chooser answers a push, the partner who pushed... rather, the trump is
                // credited to partnerPlayer; otherwise to nextPlayer, and the interstitial may
                // show.
                if(mSpiel.getSchiebePlayer() == nextPlayer) {
                    mSpiel.setTrumpf(mPartie.mCardColors[trumpf].toString(), partnerPlayer);
                } else {
                    displayInterstitial();
                    mSpiel.setTrumpf(mPartie.mCardColors[trumpf].toString(), nextPlayer);
                }
                break;
            case 6:
            case 7:
                if (mPartie.mGameTyp == Partie.GAME_TYP_COIFFEUR) {
                    // Coiffeur: 6 and 7 become 7 and 8, are stored as the Coiffeur color and
                    // reopen the trump panel for the second choice, so no trump is fixed yet.
                    trumpf++;
                    mPartie.mGameStatus = Partie.STATUS_WAITING_FOR_TRUMPF;
                    mCounter.resetCoiffeurColorFactors(KI.getTeam(nextPlayer), trumpf);
                    mSpiel.setCoiffeurTrumpfColor(""+trumpf);
                    mIsLeavePossible = false;
                    hideChat();
                    mAnimation.showTrumpfPanel(mCounter.getColorFactors(), mSpiel, mPartie.getCoiffeurAnsagePlayer());
                } else {
                    displayInterstitial();
                    mSpiel.setTrumpf(mPartie.mCardColors[trumpf].toString(), 0);
                }
                break;
            case 8:
                // Geschoben
                mSpiel.setSchiebePlayer(nextPlayer);
                if (nextPlayer == 0) {
                    // Mein Spiel -> Schieber sucht Trumpf
                    if (isRemotePlayer(partnerPlayer)) {
                        mPartie.mGameStatus = Partie.STATUS_WAITING_FOR_CLIENT_TRUMPF;
                        // ASK_FOR_TRUMPF payload is "pusher,chooser,coiffeurAnsagePlayer"; the
                        // client branch reads s[1], s[2] and the optional s[3].
                        sendMessage(ASK_FOR_TRUMPF, nextPlayer + "," + partnerPlayer + "," + coiffeurAnsagePlayer);
                    } else {
                        mSpiel.setTrumpf(mPlayers.get(partnerPlayer).setTrumpfColor(mSpiel, mCounter.getColorFactors(),
                                mPartie.mCardColors), partnerPlayer);
                    }
                } else if (partnerPlayer == 0) {
                    // Mein Spiel -> Schieber hat geschoben
                    mPartie.mGameStatus = Partie.STATUS_WAITING_FOR_TRUMPF;
                    mIsLeavePossible = false;
                    hideChat();
                    mAnimation.showTrumpfPanel(mCounter.getColorFactors(), mSpiel, mPartie.getCoiffeurAnsagePlayer());
                } else if(isRemotePlayer(partnerPlayer)) {
                    // Remote-Spiel
                    mPartie.mGameStatus = Partie.STATUS_WAITING_FOR_CLIENT_TRUMPF;
                    sendMessage(ASK_FOR_TRUMPF, nextPlayer + "," + partnerPlayer + "," + coiffeurAnsagePlayer);
                } else {
                    // KI-Spiel -> Schieber sucht den Trumpf
                    mSpiel.setTrumpf(mPlayers.get(partnerPlayer).setTrumpfColor(mSpiel, mCounter.getColorFactors(),
                            mPartie.mCardColors), partnerPlayer);
                }
                break;
            case 9:
                // Schieberunde, nochmals entscheiden lassen oder nächsten
                if(isRemotePlayer(nextPlayer)) {
                    mPartie.mGameStatus = Partie.STATUS_WAITING_FOR_CLIENT_TRUMPF;
                    mCounter.resetCoiffeurColorFactors(KI.getTeam(nextPlayer), 0);
                    if (mPartie.mGameTyp == Partie.GAME_TYP_COIFFEUR) mSpiel.setNextPlayer(nextPlayer);
                    // A first field of -1 means there is no pusher, so clients show no pusher
                    // arrow.
                    sendMessage(ASK_FOR_TRUMPF, "-1," + nextPlayer + "," + coiffeurAnsagePlayer);
                } else if (mPartie.mGameTyp == Partie.GAME_TYP_COIFFEUR) {
                    String str;
                    mSpiel.setCoiffeurTrumpfColor("");
                    if(nextPlayer == 0) {
                        mPartie.mGameStatus = Partie.STATUS_WAITING_FOR_TRUMPF;
                        mCounter.resetCoiffeurColorFactors(KI.getTeam(nextPlayer), 0);
                        mSpiel.setNextPlayer(nextPlayer);
                        mIsLeavePossible = false;
                        hideChat();
                        mAnimation.showTrumpfPanel(mCounter.getColorFactors(), mSpiel, mPartie.getCoiffeurAnsagePlayer());
                    } else {
                        // Each computer seat in turn picks a color or answers "X" to pass on; the
                        // loop stops at seat 0 or a remote seat. Example: seat 2 says X, seat 3
                        // says X, seat 0 is reached and gets the panel.
                        do {
                            mCounter.resetCoiffeurColorFactors(KI.getTeam(nextPlayer), 0);
                            mSpiel.setNextPlayer(nextPlayer);
                            str = mPlayers.get(nextPlayer).setTrumpfColor(mSpiel, mCounter.getColorFactors(),
                                    mPartie.mCardColors);
                            if (str.equalsIgnoreCase("X")) {
                                nextPlayer++;
                                if (nextPlayer > 3) nextPlayer = 0;
                            }
                        } while (str.equalsIgnoreCase("X") && nextPlayer != 0 && !isRemotePlayer(nextPlayer));
                        if (!str.equalsIgnoreCase("X")) {
                            mSpiel.setTrumpf(str, nextPlayer);
                        } else if (nextPlayer == 0) {
                            mPartie.mGameStatus = Partie.STATUS_WAITING_FOR_TRUMPF;
                            mCounter.resetCoiffeurColorFactors(KI.getTeam(nextPlayer), 0);
                            mSpiel.setNextPlayer(nextPlayer);
                            mIsLeavePossible = false;
                            hideChat();
                            mAnimation.showTrumpfPanel(mCounter.getColorFactors(), mSpiel,
                                    mPartie.getCoiffeurAnsagePlayer());
                        } else if (isRemotePlayer(nextPlayer)) {
                            mPartie.mGameStatus = Partie.STATUS_WAITING_FOR_CLIENT_TRUMPF;
                            mCounter.resetCoiffeurColorFactors(KI.getTeam(nextPlayer), 0);
                            mSpiel.setNextPlayer(nextPlayer);
                            sendMessage(ASK_FOR_TRUMPF, "-1," + nextPlayer + "," + coiffeurAnsagePlayer);
                        }
                    }
                } else {
                    // Schieberunde für KI-Spiel
                    String str = mPlayers.get(nextPlayer).setTrumpfColor(mSpiel, mCounter.getColorFactors(),
                            mPartie.mCardColors);
                    // Outside Coiffeur a computer answering "X" pushes, and its partner must
                    // choose.
                    if (!str.equalsIgnoreCase("X")) {
                        mSpiel.setTrumpf(str, nextPlayer);
                    } else {
                        mSpiel.setSchiebePlayer(nextPlayer);
                        if (partnerPlayer == 0) {
                            mPartie.mGameStatus = Partie.STATUS_WAITING_FOR_TRUMPF;
                            mIsLeavePossible = false;
                            hideChat();
                            mAnimation.showTrumpfPanel(mCounter.getColorFactors(), mSpiel,
                                    mPartie.getCoiffeurAnsagePlayer());
                        } else if (isRemotePlayer(partnerPlayer)) {
                            mPartie.mGameStatus = Partie.STATUS_WAITING_FOR_CLIENT_TRUMPF;
                            sendMessage(ASK_FOR_TRUMPF, nextPlayer + "," + partnerPlayer + "," + coiffeurAnsagePlayer);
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
        // Sets the factor for the chosen trump, records that color as played for the choosing team
        // (factor minus one), shows it, broadcasts it and logs it. In Coiffeur the pusher is
        // cleared once the trump is fixed.
        mCounter.setTrumpfFactor(mSpiel, mPartie.mCardSuffix);
        mCounter.setPlayedCoiffeurColor(KI.getTeam(mSpiel.getTrumpfPlayer()), mCounter.getTrumpfFactor() -1);
        mAnimation.showTrumpfColor(mSpiel.getTrumpfColor(), mSpiel.getTrumpfPlayer(), mCounter.getTrumpfFactor(),
                mSpiel.getSchiebePlayer());
        if (mPartie.mGameTyp == Partie.GAME_TYP_COIFFEUR) {
            mSpiel.setSchiebePlayer(-1);
            mAnimation.showCoiffeurAnsagePlayer(mPartie.getCoiffeurAnsagePlayer());
        }
        if (mPartie.mMultiplayerMode == 1) {
            // SEND_TRUMPF payload order: color, trump player, factor, pusher, next player,
            // Coiffeur announcer; the decoder reads s[1] to s[6], with s[6] optional.
            sendMessage(SEND_TRUMPF, mSpiel.getTrumpfColor() + "," + mSpiel.getTrumpfPlayer() + "," +
                    mCounter.getTrumpfFactor() + "," + mSpiel.getSchiebePlayer() + "," + mSpiel.getNextPlayer()
                    + "," + mPartie.getCoiffeurAnsagePlayer());
            mAnimation.showStatus(mSpiel.getNextPlayer());
        }
        if (mPartie.mGameTyp == Partie.GAME_TYP_COIFFEUR) {
            mLog.addEvent(GameLog.LOGTYPE_COIFFEUR_FACTORS, 0, 0, 1, "",
                    Helper.intArrayToString(mCounter.getCoiffeurColorFactors(1)), 0, "", 0, 0, 0, 0);
            mLog.addEvent(GameLog.LOGTYPE_COIFFEUR_FACTORS, 0, 0, 2, "",
                    Helper.intArrayToString(mCounter.getCoiffeurColorFactors(2)), 0, "", 0, 0, 0, 0);
        }
        mLog.addEvent(GameLog.LOGTYPE_TRUMPF, 0, 0, mSpiel.getTrumpfPlayer(), "", "", mCounter.getTrumpfFactor(),
                mSpiel.getTrumpfColor(), 0, 0, 0, mSpiel.getSchiebePlayer());
    }


    private void showCounter() {
        int team;
        // The host sends team 1 and team 2 match points; the receiving branch only redraws its own
        // counter.
        mCounter.showCounter();
        if(mPartie.mMultiplayerMode == 1) {
            team = 1;
            sendMessage(SEND_COUNTER, mCounter.getTeamPartieStichPoints(team) + "," +
                    mCounter.getTeamPartieStichPoints(team + 1));
        }
    }


    private int setSpielPoints(int winner) {
        // Books the last-trick bonus for the winner: 5, or 105 when getMatchTeam is above 0.
        // Returns that match team, or 0 when there is none.
        int matchTeam = 0, addPoints;
        if (mCounter.getMatchTeam() > 0) {
            matchTeam = mCounter.getMatchTeam();
            addPoints = 105;
        } else {
            addPoints = 5;
        }
        mCounter.addStichPoints(winner, addPoints);
        if (mPartie.mMultiplayerMode == 1) sendMessage(SEND_STICH_POINTS,
                winner + "," + addPoints);
        mLog.addEvent(GameLog.LOGTYPE_SPIEL_POINTS, 0, 0, winner, "", "", 0, "", addPoints,
                0, 0, 0);
        return matchTeam;
    }


    private void initGame() {
        // Gespeichertes Spiel wiederherstellen oder neues Spiel beginnen
        SharedPreferences preferences = getSharedPreferences("SwissJassPrefs", MODE_PRIVATE);
        SharedPreferences.Editor settingEditor = preferences.edit();
        // The saved-game flag is cleared before restoring, so a saved game is offered only once.
        boolean isGameSaved = preferences.getBoolean("isGameSaved", false);
        if (isGameSaved) {
            settingEditor.putBoolean("isGameSaved", false);
            settingEditor.commit();
            restoreGame();
        } else {
            // A fresh game deletes the previous log before logging the new match.
            mLog.delete(mCtx);
            initPartie();
            initSpiel();
        }
    }


    private void restoreGame() {
        // Rebuilds the interrupted local game by replaying the log; if the log cannot be read, the
        // error is shown and the activity ends.
        try {
            mLog.readCSV(mCtx);
        } catch (IOException e) {
            toast(e.toString());
            finish();
            return;
        }

        // Events are replayed in the order they were written, and each type repeats what the live
        // code did when it logged that event.
        for(GameLogEvent event : mLog.getLogEvents()) {
            switch(event.getLogType()) {
                case GameLog.LOGTYPE_NEW_PARTIE:
                    // Initialisiere die Spielerwerte und das Spielziel
                    mPlayers = mPartie.getPlayers();
                    mCounter.setEndOfGamePoints(event.getEndOfGamePoints());
                    break;
                case GameLog.LOGTYPE_CARDSTOCK:
                    mPlayers.get(event.getPlayer()).setCardStock(Helper.stringToStringArray(event.getCardStock()));
                    mPlayers.get(event.getPlayer()).setNumber(event.getPlayer());
                    break;
                case GameLog.LOGTYPE_NEW_SPIEL:
                    // Nächsten Geber setzen und neues Spiel anlegen
                    mPartie.setGeber(mPartie.getGeber()+1);
                    mCounter.resetSpielPoints();
                    mSpiel = mPartie.addSpiel();
                    mSpiel.setNextPlayer(mPartie.getGeber()+1);
                    break;
                case GameLog.LOGTYPE_NEW_STICH:
                    mStich = mSpiel.initNewStich();
                    break;
                case GameLog.LOGTYPE_TRUMPF:
                    mSpiel.setTrumpf(event.getTrumpfColor(), event.getPlayer());
                    if (mPartie.mGameTyp == Partie.GAME_TYP_COIFFEUR) {
                        mSpiel.setNextPlayer(event.getPlayer());
                    }
                    mSpiel.setSchiebePlayer(event.getSchiebePlayer());
                    mCounter.setTrumpfFactor(event.getTrumpfFactor(), event.getPlayer());
                    break;
                case GameLog.LOGTYPE_STICH_CARD:
                    // The played card leaves its owner's hand and the pending weis cards, as in
                    // playHumanCard.
                    mPlayers.get(event.getPlayer()).removeCard(event.getCard());
                    mStich.addCard(new Card(event.getCard()));
                    mSpiel.removeWeisCard(event.getCard());
                    break;
                case GameLog.LOGTYPE_STICH_POINTS:
                    // Bestimme den Sieger
                    mPartie.mWinner = event.getPlayer();
                    // Speichere die Punkte (Counter zeigt noch den alten Status)
                    mCounter.addStichPoints(mPartie.mWinner, event.getEndOfGamePoints());
                    mCounter.addStiche(mPartie.mWinner, 1);

                    // Setze den letzten Spieler, der die Stiche gewonnen hat
                    mSpiel.setNextPlayer(mPartie.mWinner);
                    // Buche die Weisse dazu
                    if (mPartie.mWeisSetting == 0) {
                        // Gibt es ungezählte Weisse? (die Stöcke stehen zuvorderst)
                        if (mSpiel.getWeisCount() > 0 && mSpiel.getWeise().get(mSpiel.getWeisCount() - 1).getQuantity() > 2) {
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
                        if (mSpiel.getStoeckeCount()==2) {
                            // Buche den Stöcke-Besitzer 20 Weispunkte auf
                            int stoeckeplayer = mSpiel.getStoeckePlayer();
                            mCounter.addWeisPoints(stoeckeplayer, 20);
                            mSpiel.setStoeckeCount(0);
                        }
                    }
                    // Zeige den neuen Punktestand an
                    mCounter.showCounter();
                    break;
                case GameLog.LOGTYPE_SPIEL_POINTS:
                    mCounter.addStichPoints(event.getPlayer(), event.getEndOfGamePoints());
                    mCounter.showCounter();
                    break;
                case GameLog.LOGTYPE_COIFFEUR_FACTORS:
                    mCounter.setCoiffeurColorFactors(event.getPlayer(),
                            Helper.stringToIntArray(event.getCardStock()));
                    break;
            }
        }

        // Shows the local hand and waits on the continue panel, whose YES answer calls startSpiel.
        mAnimation.initCardstock(mPlayers.get(0).getCardStock());
        mPartie.mGameStatus = Partie.STATUS_CONTINUE;
        mAnimation.showTrumpfColor(mSpiel.getTrumpfColor(), mSpiel.getTrumpfPlayer(), mCounter.getTrumpfFactor(),
                mSpiel.getSchiebePlayer());
        if (mPartie.mGameTyp == Partie.GAME_TYP_COIFFEUR) {
            mAnimation.showCoiffeurAnsagePlayer(mPartie.getCoiffeurAnsagePlayer());
        }
        mAnimation.showContinuePanel(mSpiel.getNextPlayer());
    }


    private void saveGame() {
        // Writes the log first and sets the flag only after that; initGame checks the flag on the
        // next start.
        writeLog();
        SharedPreferences preferences = getSharedPreferences("SwissJassPrefs", MODE_PRIVATE);
        SharedPreferences.Editor settingEditor = preferences.edit();
        settingEditor.putBoolean("isGameSaved", true);
        settingEditor.commit();
    }


    private void writeLog() {
        try {
            // in status 0 (the continue panel) the last trick is done: it stays in the log
            mLog.writeCSV(mCtx, mPartie.getStichCount() + (mPartie.mGameStatus == Partie.STATUS_CONTINUE ? 1 : 0));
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
        // The first log entry stores app version, game type, weis setting and target points;
        // restoreGame reads the target back from this NEW_PARTIE event.
        mLog.addEvent(GameLog.LOGTYPE_NEW_PARTIE, mPartie.mGameTyp, mPartie.mWeisSetting, 0,
                appVersionName, "", 0, "", mCounter.getEndOfGamePoints(), mPartie.mGameTyp,
                mPartie.mWeisSetting, 0);
    }


    private void initSpiel() {
        // Nächsten Geber setzen
        mPartie.setGeber(mPartie.getGeber()+1);
        // Erstelle ein neues Spiel im Spielstapel
        mSpiel = mPartie.addSpiel();
        // Setze den nächsten Spieler
        mSpiel.setNextPlayer(mPartie.getGeber()+1);
        // Im Multiplayer werden zusätzlich die Karten verschickt
        if(mPartie.mMultiplayerMode == 1) {
            // The host sends all four hands as "cards...,seat,nextPlayer"; the SEND_CARDSTOCK
            // branch reads the seat from s[length-2] and the next player from s[length-1].
            for(int player = 0; player < 4; player++) {
                sendMessage(SEND_CARDSTOCK, Helper.stringArrayToString(mPlayers.get(player).getCardStock()) + "," +
                        player + "," + mSpiel.getNextPlayer());
            }
        }

        mLog.addEvent(GameLog.LOGTYPE_NEW_SPIEL, 0, 0, 0, "", "", 0, "", 0, 0, 0, 0);
        // Every hand is logged so that restoreGame can rebuild the deal.
        for (Player player : mPlayers) {
            mLog.addEvent(GameLog.LOGTYPE_CARDSTOCK, 0, 0, player.getNumber(), "",
                    Helper.stringArrayToString(player.getCardStock()), 0, "", 0, 0, 0, 0);
        }
        mAnimation.initCardstock(mPlayers.get(0).getCardStock());
    }


    private void startSpiel() {
        // No trump yet: a remote next player is asked through initTrumpf(9), seat 0 gets the
        // panel, and a computer decides at once. Play only starts when a trump was fixed; a push
        // to the human leaves the game waiting for the panel.
        if (mSpiel.getTrumpfPlayer() < 0) {
            if (isRemotePlayer(mSpiel.getNextPlayer())) {
                // Nachricht an den Spieler schicken, der den Trumpf ansagen soll
                initTrumpf(9);
            } else {
                if (mSpiel.getNextPlayer() == 0) {
                    // Menschliches Spiel
                    mPartie.mGameStatus = Partie.STATUS_WAITING_FOR_TRUMPF;
                    if (mPartie.mGameTyp == Partie.GAME_TYP_COIFFEUR) mCounter.resetCoiffeurColorFactors(KI.getTeam(0), 0);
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
                        mPartie.mGameStatus = Partie.STATUS_RUNNING;
                        runGame();
                    }
                }
            }
        } else {
            // Starte den Stich
            initStich();
            // Spiel ist freigegeben
            mPartie.mGameStatus = Partie.STATUS_RUNNING;
            runGame();
        }
    }


    private void initStich() {
        // Lege einen neuen Stich an und starte den neuen Stich
        mStich = mSpiel.initNewStich();
        // Clients receive the leader so their trick starts with the same next player.
        if(mPartie.mMultiplayerMode == 1) sendMessage(SEND_NEW_STICH, "" + mSpiel.getNextPlayer());
        mLog.addEvent(GameLog.LOGTYPE_NEW_STICH, 0, 0, 0, "", "", 0, "", 0, 0, 0, 0);
    }


    private void showWeisDialog(Weis weis, int weisPlayer, int weisPoints) {
        // Books the weis points before animating; the MOVE_LAST_WEIS_CARD callback continues the
        // game.
        mPartie.mGameStatus = Partie.STATUS_SHOW_WEIS;
        mIsLeavePossible = false;
        // Sofort buchen
        mCounter.addWeisPoints(weisPlayer, weisPoints);
        // Animiere die Weisskarten zum Zaehlen
        mAnimation.moveWeisCards(weis);
        if (mPartie.mMultiplayerMode == 1) sendMessage(SEND_SHOW_WEIS,
                weisToString(weis));
    }


	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
			case DIALOG_ENTER_SERVER_IP_ID:
				return new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_info).setTitle(R.string.enter_server_ip).setCancelable(false).setView(this.ipEditText).setPositiveButton(R.string.connectButton, new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface pDialog, final int pWhich) {
						// Connects to the typed address; if no live connection results the
						// activity ends, otherwise the client announces its seat.
						SchieberActivity.this.mServerIP = SchieberActivity.this.ipEditText.getText().toString();
						SchieberActivity.this.initClient();
						if (SchieberActivity.this.mServerConnector == null || !SchieberActivity.this.mServerConnector.getConnection().isAlive()) {
							SchieberActivity.this.finish();
						} else {
							SchieberActivity.this.sendPlayerRoleName();
						}
					}
				}).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface pDialog, final int pWhich) {
						SchieberActivity.this.finish();
					}
				}).create();

			case DIALOG_PROGRESS:
				mProgressDialog = new ProgressDialog(this);
				mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				// The Wi-Fi host shows its own address so clients can type it; cancelling the
				// spinner ends the game.
				if (mPartie.mMultiplayerType == 2) {
					try {
						mProgressDialog.setMessage(getString(R.string.server_ip) + WifiUtils.getWifiIPv4Address(this));
					} catch (final UnknownHostException e) {
						mProgressDialog.setMessage("Error retrieving IP of your Server: " + e);
					}
				} else {
					mProgressDialog.setMessage("Bluetooth-Verbindung aufbauen...");
				}
				mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						finish();
					}
				});

				return mProgressDialog;

			case DIALOG_SFS_CONNECTING_ID:
				return getConnectingDialog();

			case DIALOG_SFS_CONNECTION_ERROR_ID:
				return getConnectionErrorDialog();

			case DIALOG_SFS_LOGIN_ID:
				return getLoginDialog();

			case DIALOG_SFS_INPUT_PASSWORD:
				return getPasswordDialog();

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

		}
		// Ids not listed fall back to the last progress dialog.
		return mProgressDialog;
	}


	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		// Each showing of the progress dialog starts a new ProgressThread that waits for peers.
		removeDialog(id);
		switch (id) {

			case DIALOG_PROGRESS:
				mProgressThread = new ProgressThread();
				mProgressThread.start();
				break;

		}

	}


	// ===========================================================
	// privates
	// ===========================================================

	@SuppressWarnings("deprecation")
	private void setEndOfGame(int pGameEndMode) {
		// Ends the match: shows counters, removes the ad, hides chat, counts a win or a loss and
		// shows the end panel; pGameEndMode goes to that panel and into the last field of
		// SEND_WIN_DIALOG.
		showCounter();
		removeAd();
		hideChat();
		writeStatistic();

		mAnimation.showEndPanel(mCounter, pGameEndMode, mPartie.mMultiplayerMode, mPartie.mMultiplayerType);

		mPartie.mGameStatus = Partie.STATUS_PARTIE_END;

		if (mPartie.mMultiplayerMode == 1) {
			// Payload: trick points, weis points and trick count for indices 0 to 3, followed by
			// the end mode; SEND_WIN_DIALOG reads s[1] to s[13].
			this.sendMessage(SEND_WIN_DIALOG, mCounter.getPartieStichPoints(0) + "," + mCounter.getPartieWeisPoints(0) + "," + mCounter.getPartieStiche(0) + "," + mCounter.getPartieStichPoints(1) + "," + mCounter.getPartieWeisPoints(1) + "," + mCounter.getPartieStiche(1) + "," + mCounter.getPartieStichPoints(2) + "," + mCounter.getPartieWeisPoints(2) + "," + mCounter.getPartieStiche(2) + "," + mCounter.getPartieStichPoints(3) + "," + mCounter.getPartieWeisPoints(3) + "," + mCounter.getPartieStiche(3) + "," + pGameEndMode);
		}

		// Report the finished hosted game to the online log
		if (mPartie.mMultiplayerMode == 1) {
			// The host reports its player name and app version online, with Wi-Fi counting
			// mRemotePlayerCounter plus one players and Bluetooth two; any failure is swallowed so
			// the end panel still shows.
			try {
				PackageInfo pInfo = mCtx.getPackageManager().getPackageInfo(mCtx.getPackageName(), 0);
				String versionName = pInfo.versionName;
				String versionCode = String.valueOf(pInfo.versionCode);
				RequestParams params = new RequestParams();
				params.put("user", mAnimation.getPlayerNames()[0]);
				params.put("verName", versionName);
				params.put("verCode", versionCode);
				params.put("room", "");
				if (mPartie.mMultiplayerType == 2) {
					params.put("status", "WIFI");
					params.put("players", mPartie.mRemotePlayerCounter + 1);
				} else if (mPartie.mMultiplayerType == 1) {
					params.put("status", "BT");
					params.put("players", 2);
				}
				ServerUtilities.post("http://www.jassstats.example/android/onlinelog.php", params);
			} catch (PackageManager.NameNotFoundException e) {
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}


	private void setStatusMessage(int status) {

		switch (status) {
			case 0:
			case 1:
				getString(R.string.title_not_connected);
				break;
			case 20:
				getString(R.string.title_wifi_connecting_to_client);
				break;
			case 21:
				getString(R.string.title_wifi_connecting_to_server);
				break;
			case 24:
				getString(R.string.waiting_to_server);
				break;
			case 23:
				getString(R.string.waiting_to_client);
				break;
			case 2:
				getString(R.string.title_connecting);
				break;
			case 3:
				getString(R.string.title_connected_to, mConnectedDeviceName);
				break;
		}

	}


	// ===========================================================
	// Methods
	// ===========================================================


    private void decodeMessage(String message) {
        // Splits the message at commas; s[0] is the message id, with a leading "O" stripped.
        // Number and index errors are logged and the message is dropped, so one bad message does
        // not stop the game. Bluetooth, Wi-Fi and SmartFox messages all end here.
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
	            case SEND_CARD:
	                // a card was added to the stich
	                if (Integer.valueOf(s[2]) != mPartie.mLocalPlayer) {
	                    mAnimation.addStichCard(s[1]);
	                    mStich.addCard(new Card(s[1]));
	                    mAnimation.moveComputerCard(Integer.valueOf(s[2]), s[1]);
	                    // The animation uses the absolute seat, but the hand list is indexed by
	                    // the seat relative to this device.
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
	            case SEND_PLAYERS:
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
	            case SEND_TRUMPF:
	                // trumpf color
	                mSpiel.setTrumpf(s[1], Integer.valueOf(s[2]));
	                mCounter.setTrumpfFactor(Integer.valueOf(s[3]), Integer.valueOf(s[2]));
	                mCounter.setPlayedCoiffeurColor(KI.getTeam(Integer.valueOf(s[2])), mCounter.getTrumpfFactor()-1);
	                mAnimation.showTrumpfColor(s[1], Integer.valueOf(s[2]), Integer.valueOf(s[3]), Integer.valueOf(s[4]));
	                if (mPartie.mGameTyp == Partie.GAME_TYP_COIFFEUR) {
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
	            case SEND_COUNTER:
	                mCounter.showCounter();
	                break;
	            case SEND_STICH_POINTS:
	                mCounter.addStichPoints(Integer.valueOf(s[1]), Integer.valueOf(s[2]));
	                mAnimation.showStatus(Integer.valueOf(s[1]));
	                break;
	            case SEND_END_POINTS:
	                mCounter.setEndOfGamePoints(Integer.valueOf(s[1]));
	                break;
	            case SEND_TRUMPF_FACTORS: {
	                // Reads the eight trump factors from s[1] to s[8].
	                int[] factors = new int[8];
	                for (int i = 0; i < 8; i++) {
	                    factors[i] = Integer.valueOf(s[i + 1]);
	                }
	                mCounter.setColorFactors(factors);
	                break;
	            }
	            case SEND_GAME_TYP:
	                // Only refreshes the player list; the type value in s[1] is not read.
	                mPlayers = mPartie.getPlayers();
	                break;
	            case SEND_SHOW_WEIS:
	                // weis dialog
	                mAnimation.removeStandardDialog();
	                // Layout from weisToString: player, value, quantity, best card, type, then the
	                // cards from s[6] on; only the first three characters of each card field are
	                // kept.
	                ArrayList<Card> cardStock = new ArrayList<Card>();
	                for (int i = 6; i < s.length; i++) {
	                    String cardCode = s[i].substring(0, 3);
	                    cardStock.add(new Card(cardCode));
	                }
	                Weis weis = new Weis(Integer.valueOf(s[1]), Integer.valueOf(s[3]), Integer.valueOf(s[2]), s[4], Integer.valueOf(s[5]), cardStock);
	                // Books value s[2] for player s[1] and animates the cards, as on the host.
	                showWeisDialog(weis, Integer.valueOf(s[1]), Integer.valueOf(s[2]));
	                mIsLeavePossible = false;
	                break;
	            case SEND_CLEAR_TABLE:
	                mAnimation.removeStichCards(Integer.valueOf(s[1]));
	                mAnimation.showStatus(Integer.valueOf(s[1]));
	                break;
	            case SEND_REMOVE_WEIS:
	                // remove the weis cards
	                ArrayList<Card> cardStock1 = new ArrayList<Card>();
	                // endOfStich appends the trick winner as the last field, so the card loop
	                // stops one field early and s[length-1] is shown as the status seat.
	                for (int i = 6; i < s.length-1; i++) {
	                    String cardCode = s[i].substring(0, 3);
	                    cardStock1.add(new Card(cardCode));
	                }
	                Weis weis1 = new Weis(Integer.valueOf(s[1]), Integer.valueOf(s[2]), Integer.valueOf(s[3]), s[4], Integer.valueOf(s[5]), cardStock1);
	                mPartie.mGameStatus = Partie.STATUS_WEIS_REMOVED;
	                mAnimation.removeWeisCards(weis1);
	                mAnimation.showStatus(Integer.valueOf(s[s.length - 1]));
	                mIsLeavePossible = true;
	                break;
	            case SEND_SPIEL_DIALOG:
	                // spiel panel
	                mAnimation.removeStandardDialog();
	                // Same field order as the host's SEND_SPIEL_DIALOG payload.
	                mCounter.setTeamSpielStichPoints(1, Integer.valueOf(s[1]));
	                mCounter.setTeamSpielStichPoints(2, Integer.valueOf(s[2]));
	                mCounter.setTeamSpielWeisPoints(1, Integer.valueOf(s[3]));
	                mCounter.setTeamSpielWeisPoints(2, Integer.valueOf(s[4]));
	                mCounter.setTeamSpielStiche(1, Integer.valueOf(s[5]));
	                mCounter.setTeamSpielStiche(2, Integer.valueOf(s[6]));
	                mAnimation.showStatus(Integer.valueOf(s[7]));
	                mAnimation.showSpielPanel(mCounter, mSpiel);
	                mAnimation.showStatus(0);
	                // Clients count their own round achievement here, since the host does it in
	                // checkNextStep.
	                if (mPartie.mMultiplayerMode == 2){
	                	saveRoundCounter();
	                }
	                mIsLeavePossible = false;
	                // hide chat
	                hideChat();
	                // show ad
	                showAd();
	                break;
	            case SEND_REMOVE_SPIEL_DIALOG:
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
	            case SEND_REMOVE_WIN_DIALOG:	            	
	                mAnimation.removeEndPanel();
	                mIsLeavePossible = true;
	                // Show chat
	                showChat();     	                
	                break;
	            case SEND_WIN_DIALOG:
	                // end panel
	            	mAnimation.removeStandardDialog();
	                mAnimation.showStatus(0);
	            	if (mPartie.mGameTyp == Partie.GAME_TYP_COIFFEUR) {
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
	            case SEND_GAME_POINTS:
	                // counter data
	                if (mPartie.mGameTyp != Partie.GAME_TYP_COIFFEUR) {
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
	            case RESEND_CARD: {
	                // Animates the resent card from the given seat without the seat check that
	                // SEND_CARD makes.
	                int cardPlayer = Integer.valueOf(s[2]);
	                mAnimation.addStichCard(s[1]);
	                mStich.addCard(new Card(s[1]));
	                mAnimation.moveComputerCard(cardPlayer, s[1]);
	                mPartie.mGameStatus = Partie.STATUS_MOVE_COMP_CARD;
	                break;
	            }
	            case SEND_NEW_STICH:
	                // start a new stich
	                mSpiel.setNextPlayer(Integer.valueOf(s[1]));
	                mStich = mSpiel.initNewStich();
	                break;
	            case SEND_UNDO_CARD:
	                mAnimation.undoCard();
	                break;
	            case SEND_UNDO_STICH:
	                mSpiel.removeCurrentStich();
	                mStich = mSpiel.getLastStich();
	                mAnimation.undoLastStich(mStich);
	                mSpiel.setNextPlayer(mStich.getWinner());
	                mAnimation.showTrumpfColor(mStich.getTrumpfColor(),
	                        mSpiel.getTrumpfPlayer(),
	                        mCounter.getTrumpfFactor(),
	                        mSpiel.getSchiebePlayer());
	                break;
	            case SEND_RESET_PLAYGROUND:
	            case SEND_ASK_FOR_NEW_GAME:
	            	// reset everything
	                mAnimation.reset();	                
	                // The target points carry over into the new Counter; online the trump factors
	                // carry over too and the new-game dialog waits for the players.
	                int[] colorFactors = mCounter.getColorFactors();
	                int endOfGamePoints = mCounter.getEndOfGamePoints();
	                mCounter = new Counter(mCtx, mPartie.mGameTyp, mPartie.mBundle, mAnimation, mPartie.mMultiplayerType);
	                mCounter.setEndOfGamePoints(endOfGamePoints);
	                mPartie.reset();
	                if (mPartie.mMultiplayerType == 3) {
	                	mCounter.setColorFactors(colorFactors);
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
	            case ASK_FOR_TRUMPF:
	                // schieben / trumpf selection
	                if (Integer.valueOf(s[2]) == mPartie.mLocalPlayer) {
	                    mSpiel.setSchiebePlayer(Integer.valueOf(s[1]));
	                    mAnimation.removeStandardDialog();
	                    mIsLeavePossible = false;
	                    // hide chat
	                    hideChat();
	                    if (mPartie.mGameTyp == Partie.GAME_TYP_COIFFEUR) {
	                    	mCounter.resetCoiffeurColorFactors(KI.getTeam(Integer.valueOf(s[2])), 0);
	                    	mSpiel.setNextPlayer(mPartie.mLocalPlayer);
	                	}	                    
	                    if (s.length > 3) {
	                    	mAnimation.showTrumpfPanel(mCounter.getColorFactors(), mSpiel, Integer.valueOf(s[3]));
	                    } else {
	                    	mAnimation.showTrumpfPanel(mCounter.getColorFactors(), mSpiel, -1);
	                    }	                    
	                    mPartie.mGameStatus = Partie.STATUS_WAITING_FOR_TRUMPF;
	                    
	                    // AutoPlay
	                    if (mAutoPlayTimer != null) {
	                        mAutoPlayTimer.resume();
	                    }
	                }
	                if (mPartie.mGameTyp != Partie.GAME_TYP_COIFFEUR) {
		                // Other players see an arrow at the pusher when there is one, that is when
		                // s[1] is 0 or more.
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
	            case SEND_WRONG_GAME_TYPE:
	                if (mPartie.mLocalPlayer == Integer.valueOf(s[1])) {
	                    toast(mCtx.getResources().getString(R.string.wrong_game_type) + "!");
	                    finish();
	                }
	                break;
	            case SEND_WRONG_ROLE:
	                if (mPartie.mLocalPlayer == Integer.valueOf(s[1])) {
	                    toast(mCtx.getResources().getString(R.string.wrong_player_role) + "!");
	                    finish();
	                }
	                break;
	            case SEND_ASK_FOR_TOUCH:
	                if (Integer.valueOf(s[1]) == mPartie.mLocalPlayer) {
	                	mAnimation.showStatus(getString(R.string.touch_screen));
	                	mPartie.mGameStatus = Partie.STATUS_WAITING_FOR_TOUCH;
	                }
	                break;
	            case ASK_FOR_CARD:
	                // the local player has to play a card
	                if (Integer.valueOf(s[1]) == mPartie.mLocalPlayer) {
	                	mPartie.mGameStatus = Partie.STATUS_HUMAN;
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
	            case SEND_CLIENT_PLAYER_ROLE:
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
	                	sendMessage(SEND_WRONG_ROLE, "" + Integer.valueOf(s[1]));
	                }
	                // Refused when one side plays Coiffeur and the other does not, or when the
	                // client's type is above Coiffeur.
	                if ((Integer.valueOf(s[3]) == Partie.GAME_TYP_COIFFEUR && mPartie.mGameTyp != Partie.GAME_TYP_COIFFEUR) || 
	                	(Integer.valueOf(s[3]) < Partie.GAME_TYP_COIFFEUR && mPartie.mGameTyp >= Partie.GAME_TYP_COIFFEUR) ||
	                	(Integer.valueOf(s[3]) > Partie.GAME_TYP_COIFFEUR)) {
	                	toast(mCtx.getResources().getString(R.string.wrong_game_type) + "!");
	                	sendMessage(SEND_WRONG_GAME_TYPE, "" + Integer.valueOf(s[1]));
	                }	                		                	                
	                break;
	            // s[2] holds the coiffeur color, or "-" if there is none
	            case SEND_CLIENT_TRUMPF:
	            	// Only the host acts on a client's trump choice.
	            	if (mPartie.mMultiplayerMode == 1) {
		                int trumpf = Integer.valueOf(s[1]);
		                String coiffeurColor = s[2];
		                // coiffeur color is received
		                if (!coiffeurColor.equalsIgnoreCase("-")) {
		                	mSpiel.setCoiffeurTrumpfColor(coiffeurColor);
		                }
		                // In GAME_TYP_DIFFERENZLER_VERDECKT a push code 8 is treated as 9, so the
		                // next player is asked instead.
		                if (mPartie.mGameTyp == Partie.GAME_TYP_DIFFERENZLER_VERDECKT && trumpf == 8) {
		                	trumpf = 9;
		                }
		                initTrumpf(trumpf);
		                // start the stich once the trumpf color is set
		                if (!mSpiel.getTrumpfColor().equalsIgnoreCase("") ) {
		                    initStich();
		                    mPartie.mGameStatus = Partie.STATUS_RUNNING;
		                    runGame();
		                }         		                
	            	}
	                break;
	            case SEND_CLIENT_TOUCH:
	            	if (mPartie.mMultiplayerMode == 1) {
		                // The remote player tapped; the host completes the trick as if tapped
		                // locally.
		                mPartie.mGameStatus = Partie.STATUS_STICH_END;
		                mAnimation.showStatus(mSpiel.getNextPlayer());
		                endOfStich();	                
	            	}
	                break;
	            case SEND_CLIENT_CARD:
	                // a remote player played a card
	            	if (mPartie.mMultiplayerMode == 1) {
				            // s[1] is the position in the hand and s[2] the seat. The host plays
				            // that card from its own copy of the hand and echoes SEND_CARD so
				            // every client animates it.
				            Card card = mPlayers.get(Integer.valueOf(s[2])).getCardByPos(Integer.valueOf(s[1]));
				            mStich.addCard(card);
				            mAnimation.addStichCard(card.getCard());
				            mPartie.mGameStatus = Partie.STATUS_MOVE_COMP_CARD;
				            mAnimation.moveComputerCard(Integer.valueOf(s[2]), card.getCard());
				            mPlayers.get(Integer.valueOf(s[2])).removeCard(Integer.valueOf(s[1]).intValue());
		                    sendMessage(SEND_CARD, card.getCard() + "," + Integer.valueOf(s[2]));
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
	            case SEND_CARDSTOCK:
	            case RESEND_CARDSTOCK:
	            	// hide invite button
	            	mAnimation.hideInviteButton();	            	
	        		// add a new spiel
	            	if (Integer.valueOf(s[s.length - 2]) == 0) {
	            		mSpiel = mPartie.addSpiel();
	            	}	            		            
	                // init cardstock
	                ArrayList<String> cardList = new ArrayList<String>();
	                // Cards are s[1] to s[length-3]; the last two fields are seat and next player.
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
	            case SEND_CHAT_MESSAGE:
	            	// chat message
	            	mAnimation.addChatMessage(message.substring(message.indexOf(",") + 1).replace("\n", " "));            	
	            	break;
	        }
	        } catch (NumberFormatException e) {
	            Log.w("SchieberActivity", "Ignoring malformed message", e);
	        } catch (IndexOutOfBoundsException e) {
	            Log.w("SchieberActivity", "Ignoring malformed message", e);
	        }
		}
    }

   
	// PLAYERS-----------------------     
    
    private boolean checkPlayerRole(int pPlayerID){
		// Returns true only when no remote player holds that seat yet.
		boolean result = true;
		for (Integer playerID : mRemotePlayers) {
			if(playerID == pPlayerID){
				result = false;
			}
		}				
		return result;
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	        // Request 1 is the DeviceListActivity started by setGameMode for Bluetooth clients.
	        switch (requestCode) {	       
	        case 1:
	            // When DeviceListActivity returns with a device to connect
	            if (resultCode == Activity.RESULT_OK) {
	                connectDevice(data, true);
	            }
	            break;
	        }
	    }

	
	private void connectDevice(Intent data, boolean secure) {
        // Get the device MAC address
        String address = data.getExtras().getString(DeviceListActivity.EXTRA_DEVICE_ADDRESS);
        // Get the BluetoothDevice object
        BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
        // Attempt to connect to the device

        mBluetoothService.connect(device, secure);
    }
      
	
	
	/**
	 * Single exit point for game messages: remembers the message for a reconnect, builds
	 * "id,payload" and sends it over the transport chosen by mMultiplayerType; with Bluetooth not
	 * connected the message is dropped after a toast.
	 */
	private void sendMessage(int pMessageId, String pMessage) {	
		String tmpMessage;
		
		// letzte message speichern für reconnect
		mReconnectId = pMessageId;
		mReconnectMessage = pMessage;
		
		tmpMessage = pMessageId + "," + pMessage;    

		// show the waiting status for these messages
		if(pMessageId == ASK_FOR_CARD || pMessageId == ASK_FOR_TRUMPF || pMessageId == SEND_SPIEL_DIALOG
				|| pMessageId == SEND_SHOW_WEIS || pMessageId == SEND_STICH_POINTS || pMessageId == SEND_WIN_DIALOG
				){
			runOnUiThread(new Runnable() {				
				@Override
				public void run() {				
				setStatusMessage(23);
				}
			});			
		}		

		// bluetooth
		if (mPartie.mMultiplayerType == 1){
			
			if (mBluetoothService.getState() != 3) {
	            Toast.makeText(this, R.string.not_connected, Toast.LENGTH_SHORT).show();
	            return;
	        }

	        // Check that there's actually something to send
	        if (tmpMessage.length() > 0) {
	            // Get the message bytes and tell the BluetoothService to write	           
	            byte[] send = tmpMessage.getBytes();
	            mBluetoothService.write(send);	     
	        }
		}
		
		// wifi
		if (mPartie.mMultiplayerType == 2){		
			
			AddWIFIMessage addWIFIMessage = null;
			try {
					// The pooled message is overwritten with set and recycled after sending; it
					// must not be kept afterwards.
					addWIFIMessage = (AddWIFIMessage) mMessagePool.obtainMessage((short) 1);
				
					addWIFIMessage.set(pMessageId, tmpMessage);
					
					// The four client-to-host ids go through the server connector; every other id
					// is broadcast by the host's socket server to all clients.
					if(pMessageId == SEND_CLIENT_PLAYER_ROLE || pMessageId == SEND_CLIENT_CARD || pMessageId == SEND_CLIENT_TRUMPF || pMessageId == SEND_CLIENT_TOUCH){
					    mServerConnector.sendClientMessage(addWIFIMessage);
					}else{
						mSocketServer.sendBroadcastServerMessage(addWIFIMessage); 
					}
					
					mMessagePool.recycleMessage(addWIFIMessage);
				
			} catch (final IOException e) {
				Debug.e(e);
			}
		}
		
		// smartfox
		if (mPartie.mMultiplayerType == 3 && !mIsReconnecting){
	
			// falls bei reconnect nochmals message wird leeren
			mReconnectId = -1;
			mReconnectMessage = "";
			
			// send via ExtensionRequest to the room, or as public message
			if (tmpMessage.length() > 0) {
				SFSObject myParams = new SFSObject();
				myParams.putUtfString("message", tmpMessage);
				// Only client ids and chat become SmartFox requests; other ids produce no request
				// here.
				if(pMessageId == SEND_CLIENT_TRUMPF){
					mSfsClient.send(new ExtensionRequest("CLIENT_TRUMPF", myParams, mSfsClient.getLastJoinedRoom()));
				}else if(pMessageId == SEND_CLIENT_RECEIPT){
					mSfsClient.send(new ExtensionRequest("RECEIPT", myParams, mSfsClient.getLastJoinedRoom()));
				}else if(pMessageId == SEND_CLIENT_CARD){
					mSfsClient.send(new ExtensionRequest("CLIENT_CARD", myParams, mSfsClient.getLastJoinedRoom()));
				}else if(pMessageId == SEND_CLIENT_TOUCH){
					mSfsClient.send(new ExtensionRequest("CLIENT_TOUCH", myParams, mSfsClient.getLastJoinedRoom()));
				}else if(pMessageId == SEND_CHAT_MESSAGE){
					mSfsClient.send(new PublicMessageRequest(tmpMessage));
				}
			}
		}		
	}
    
	
	private String weisToString(Weis weis){	
		// Builds "player,value,quantity,bestCard,type," followed by the card codes,
		// comma-separated without a trailing comma; the SEND_SHOW_WEIS and SEND_REMOVE_WEIS
		// branches read the cards from s[6].
		String message = weis.getPlayerNo() + "," + weis.getValue() + "," + weis.getQuantity() + "," + weis.getBestCard() + ","
		+ weis.getType()+ ",";
		
		ArrayList<Card> weisCards = weis.getWeisCards();				
		
		for(int i =0; i < weisCards.size(); i++){		
			message += weisCards.get(i).getCard();
			if(i < weisCards.size() - 1){
				message += ",";
			}
		}	
		
		return message;
	}

	
	private String arrayToString(String[] pStrArray){
		
		// Joins the names with commas and no trailing comma; an empty array gives an empty string.
		String message = "";		
		for(int i =0; i < pStrArray.length; i++){		
			message += pStrArray[i];
			if(i < pStrArray.length - 1){
				message += ",";
			}
		}				
		return message;
	}

	
    private void sendPlayerRoleName(){        
        // Payload "seat,name,gameType", checked by the host in SEND_CLIENT_PLAYER_ROLE; afterwards
        // the client waits for the server.
        sendMessage(SEND_CLIENT_PLAYER_ROLE, mPartie.mLocalPlayer +","+ mAnimation.getPlayerNames()[0]+","+ mPartie.mGameTyp);    
        mPartie.mGameStatus = Partie.STATUS_WAITING_FOR_SERVER;
    }

    
    // WLAN-----------------------------
    
    public static class AddWIFIMessage extends ServerMessage implements IClientMessage {
		// ===========================================================
		// Fields
		// ===========================================================
		
		private int mID;
		/**
		 * Wire form of each Wi-Fi game message: the id as a four-byte int, then the text through
		 * writeUTF, which limits it to 65535 encoded bytes. The text already starts with the id,
		 * so receivers decode only the text.
		 */
		private String mMessage;

		// ===========================================================
		// Constructors
		// ===========================================================

		public AddWIFIMessage() {
			
		}

		public AddWIFIMessage(final int pID, final String pMessage) {
			this.mID = pID;
			this.mMessage = pMessage;
		}

		// ===========================================================
		// Methods for/from SuperClass/Interfaces
		// ===========================================================

		@Override
		protected void onReadTransmissionData(final DataInputStream pDataInputStream) throws IOException {		
			// Reads in exactly the order onWriteTransmissionData writes.
			this.mID = pDataInputStream.readInt();
			this.mMessage = pDataInputStream.readUTF();
		}

		@Override
		protected void onWriteTransmissionData(final DataOutputStream pDataOutputStream) throws IOException {		
			pDataOutputStream.writeInt(this.mID);
			pDataOutputStream.writeUTF(mMessage);
		}
		
		public void set(final int pID, final String pMessage) {
			this.mID = pID;
			this.mMessage = pMessage;
		}

		@Override
		public short getFlag() {
			// Flag 1 must match the pool and connector registrations.
			return 1;
		}		
	}

    
    private class ServerStateListener implements ISocketServerListener<SocketConnectionClientConnector> {

		// ===========================================================
		// Methods for/from SuperClass/Interfaces
		// ===========================================================

		@Override
		public void onStarted(final SocketServer<SocketConnectionClientConnector> pSocketServer) {
			
		}

		@Override
		public void onTerminated(final SocketServer<SocketConnectionClientConnector> pSocketServer) {
			

		}

		@Override
		public void onException(final SocketServer<SocketConnectionClientConnector> pSocketServer, final Throwable pThrowable) {
			
			// Server state changes are ignored; exceptions are only logged.
			Debug.e(pThrowable);
		}
	}

    
    private class ExampleServerConnectorListener implements ISocketConnectionServerConnectorListener {

		// ===========================================================
		// Methods for/from SuperClass/Interfaces
		// ===========================================================

		@Override
		public void onStarted(final ServerConnector<SocketConnection> pConnector) {
			// Client connection started; 21 is what ProgressThread sees on the client side.
			mConnectStatus = 21;
			setStatusMessage(mConnectStatus);
		}

		@Override
		public void onTerminated(final ServerConnector<SocketConnection> pConnector) {
			
			// Losing the host ends the client's game without saving.
			mPartie.mSaveGame = false; //verhindet speichern von neuem spiel
			
			finish(); 
		}
	}

    
    private class ClientConnectorListener implements ISocketConnectionClientConnectorListener {

		// ===========================================================
		// Methods for/from SuperClass/Interfaces
		// ===========================================================

		@Override
		public void onStarted(final ClientConnector<SocketConnection> pConnector) {
			// A client connected to the host; ProgressThread accepts 20 as ready once no remote
			// seats are pending.
			mConnectStatus = 20;
			setStatusMessage(mConnectStatus);
		}

		@Override
		public void onTerminated(final ClientConnector<SocketConnection> pConnector) {
			
			
			// Any client disconnect ends the host's game without saving.
			mPartie.mSaveGame = false; //verhindet speichern von neuem spiel
			
			finish();
		}
	}

    
    public class SocketServerDiscoveryServerListener implements ISocketServerDiscoveryServerListener<DefaultDiscoveryData> {

		
		@Override
		public void onStarted(final SocketServerDiscoveryServer<DefaultDiscoveryData> pSocketServerDiscoveryServer) {
			
		}

		@Override
		public void onDiscovered(final SocketServerDiscoveryServer<DefaultDiscoveryData> pSocketServerDiscoveryServer, final InetAddress pInetAddress, final int pPort) {
			
			
		}

		@Override
		public void onTerminated(final SocketServerDiscoveryServer<DefaultDiscoveryData> pSocketServerDiscoveryServer) {
			
			
		}

		@Override
		public void onException(final SocketServerDiscoveryServer<DefaultDiscoveryData> pSocketServerDiscoveryServer, final Throwable pThrowable) {
			
			// Discovery events are ignored; exceptions are only logged.
			Debug.e(pThrowable);
		}

		
	}
    

	private void initServer() {
		
		// Each accepted client gets a connector that hands flag 1 messages to decodeMessage via
		// readWIFIMessage. A failing discovery server is only logged, so the game server keeps
		// running.
		this.mSocketServer = new SocketServer<SocketConnectionClientConnector>(4444, new ClientConnectorListener(), new ServerStateListener()) {
			@Override
			protected SocketConnectionClientConnector newClientConnector(final SocketConnection pSocketConnection) throws IOException {
				final SocketConnectionClientConnector clientConnector = new SocketConnectionClientConnector(pSocketConnection);

			
				/* Handle the AddWIFIMessage. */
				clientConnector.registerClientMessage((short) 1, AddWIFIMessage.class, new IClientMessageHandler<SocketConnection>() {
					@Override
					public void onHandleMessage(final ClientConnector<SocketConnection> pClientConnector, final IClientMessage pClientMessage) throws IOException {
						final AddWIFIMessage addWIFIMessage = (AddWIFIMessage) pClientMessage;					
						readWIFIMessage(addWIFIMessage.mID, addWIFIMessage.mMessage);
						setStatusMessage(mConnectStatus);
					}
				});
			
				return clientConnector;
			}
		};
		this.mSocketServer.start();

		try {
			
			/* Start a DiscoveryServer to reply to discovery requests, that devices on the LAN broadcast. */
			final byte[] wifiIPv4AddressRaw = WifiUtils.getWifiIPv4AddressRaw(this);
			this.mSocketServerDiscoveryServer = new SocketServerDiscoveryServer<DefaultDiscoveryData>(4445, new SocketServerDiscoveryServerListener()) {
				@Override
				protected DefaultDiscoveryData onCreateDiscoveryResponse() {
					// Answers discovery requests with this device's Wi-Fi address and the game
					// port.
					return new DefaultDiscoveryData(wifiIPv4AddressRaw, 4444);
				}
			};
			this.mSocketServerDiscoveryServer.start();
		} catch (final Throwable e) {
			Debug.e(e);
		}

	
	}

	
	private void initClient() {
		try {
			// The Socket constructor connects synchronously, so this blocks the dialog's click
			// handler; if it throws, the error is logged and mServerConnector stays as it was,
			// which the caller checks.
			this.mServerConnector = new SocketConnectionServerConnector(new SocketConnection(new Socket(this.mServerIP, 4444)), new ExampleServerConnectorListener());

			
			// Handler for ConnectionCloseServerMessage, which the host broadcasts from onDestroy:
			// the client then ends without saving.
			this.mServerConnector.registerServerMessage((short) -32768, ConnectionCloseServerMessage.class, new IServerMessageHandler<SocketConnection>() {
				@Override
				public void onHandleMessage(final ServerConnector<SocketConnection> pServerConnector, final IServerMessage pServerMessage) throws IOException {
				
					mPartie.mSaveGame = false; //verhindet speichern von neuem spiel
				
					finish();
					
					
				}
			});
			this.mServerConnector.registerServerMessage((short) 1, AddWIFIMessage.class, new IServerMessageHandler<SocketConnection>() {
				@Override
				public void onHandleMessage(final ServerConnector<SocketConnection> pServerConnector, final IServerMessage pServerMessage) throws IOException {					
					final AddWIFIMessage addWIFIMessage = (AddWIFIMessage) pServerMessage;
					readWIFIMessage(addWIFIMessage.mID, addWIFIMessage.mMessage);
					
				}
			});
			this.mServerConnector.getConnection().start();
		} catch (final Throwable e) {
			Debug.e(e);
		}
	}

	
	private void initServerDiscovery() {
		try {
			
			/* Start the SocketServerDiscoveryClient. */

			this.mSocketServerDiscoveryClient = new SocketServerDiscoveryClient<DefaultDiscoveryData>(WifiUtils.getBroadcastIPAddressRaw(this), 4445, 4446, DefaultDiscoveryData.class, new SocketServerDiscoveryClient.ISocketServerDiscoveryClientListener<DefaultDiscoveryData>() {
				@Override
				public void onDiscovery(final SocketServerDiscoveryClient<DefaultDiscoveryData> pSocketServerDiscoveryClient, final DefaultDiscoveryData pDiscoveryData) {
					try {
					
						SchieberActivity.this.ipEditText.setText(IPUtils.ipAddressToString(pDiscoveryData.getServerIP()));
						showEnterIPDialog();
					} catch (final UnknownHostException e) {
						showEnterIPDialog();
					}

					
				}

				@Override
				public void onTimeout(final SocketServerDiscoveryClient<DefaultDiscoveryData> pSocketServerDiscoveryClient, final SocketTimeoutException pSocketTimeoutException) {
					Debug.e(pSocketTimeoutException);
					showEnterIPDialog();
				}

				@Override
				public void onException(final SocketServerDiscoveryClient<DefaultDiscoveryData> pSocketServerDiscoveryClient, final Throwable pThrowable) {
					Debug.e(pThrowable);
					showEnterIPDialog();
				}
			});
			
			this.mSocketServerDiscoveryClient.discoverAsync();
		} catch (final Throwable e) {
			Debug.e(e);
			showEnterIPDialog();
		}
	}

	
	private void showEnterIPDialog(){
		// Discovery callbacks run off the UI thread, so showDialog is posted to it.
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				showDialog(DIALOG_ENTER_SERVER_IP_ID);
			}
		});
	}

	
	public void readWIFIMessage(int pWIFIMessageId, String pWIFIMessage){
		// The id is not used because the message text already starts with it.
		decodeMessage(pWIFIMessage);
	}
	
	
	// UTIL	
	
	private void log(String message){
		Debug.d(message);
	}

	
	private void toast(final String pMessage) {
		
		// Logs and posts the toast to the UI thread, so network threads can call it.
		log(pMessage);
		
		runOnUiThread(new Runnable() {			
			@Override
			public void run() {
				Toast.makeText(mCtx, pMessage, Toast.LENGTH_LONG).show();
			}
		});
	}

	
	private void showAd() {

		// Counts every call, even with ads off; the banner shows on every mBannerIntervall-th call
		// and the count restarts at 0. Example: interval 3 shows on the third call.
		AdController.mBannerCount += 1;

		if(!mAdActive){
			return;
		}

		if (AdController.mBannerCount >= AdController.mBannerIntervall) {
			AdController.mBannerCount = 0;
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					switch (AdController.mAdProviderBanner) {
					case 0:

						// AdMob
						frameLayout.removeView(mAdView);
						frameLayout.addView(mAdView, adViewLayoutParams);
						mAdView.setVisibility(View.VISIBLE);
						break;

					case 1:

						//smartadserver
						mAdServerView.setVisibility(View.VISIBLE);

						break;
					}
				}
			});
			return;
		}
	}

	
	
	private void removeAd(){
		if(!mAdActive){
			return;
		}	
		
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				switch (AdController.mAdProviderBanner) {
				case 0:
					// AdMob
					mAdView.setVisibility(View.INVISIBLE);
					AdRequest adRequest = new AdRequest.Builder().build();
					mAdView.loadAd(adRequest);
					break;

				case 1:

					//smartadserver
					mAdServerView.setVisibility(View.GONE);
					mAdServerAd.refresh(mAdServerView, SchieberActivity.this, AdController.mSiteID, AdController.mPageID,
							AdController.mFormatID, AdController.mMaster, AdController.mTarget, null);
					break;
				}
			}
		});
		return;
	}

	
	@Override
	public EngineOptions onCreateEngineOptions() {
		// Fixed landscape camera; RatioResolutionPolicy keeps the Animation aspect ratio on any
		// screen.
		this.mCamera = new Camera(0, 0, Animation.CAMERA_WIDTH, Animation.CAMERA_HEIGHT);
		final EngineOptions engineOptions = new EngineOptions(true, ScreenOrientation.LANDSCAPE_FIXED, new RatioResolutionPolicy(Animation.CAMERA_WIDTH, Animation.CAMERA_HEIGHT), this.mCamera);
		
		engineOptions.setWakeLockOptions(WakeLockOptions.SCREEN_DIM);
		engineOptions.getAudioOptions().setNeedsSound(true);
		return engineOptions;
	}


	// ===========================================================
	// Methods for/from SuperClass/Interfaces
	// ===========================================================

	@Override
	public void onCreateResources() {
		// Initialise Sheet/Atlas with tile/sprite positions.
		TexturePackLoader texturePackLoader = new TexturePackLoader(
				mEngine.getTextureManager(), "gfx/spritesheets/");
		// Loads every texture, font and sound before onCreateScene. Card deck and trump images
		// depend on mPartie.mCardSuffix, which is why mPartie is built in onCreate.
		try {
			TexturePack texturePack = texturePackLoader
					.loadFromAsset(getAssets(), "spritesheets.xml");
			texturePack.loadTexture();
			this.mSpritesheetTexturePackTextureRegionLibrary = texturePack
					.getTexturePackTextureRegionLibrary();
		} catch (TexturePackParseException e) {
			Debug.e(e);
		}

		// Graphics
		this.mCardDeckTexture = new BitmapTextureAtlas(
				this.getTextureManager(), 1935, 1344,
				TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		BitmapTextureAtlasTextureRegionFactory.createFromAsset(
				this.mCardDeckTexture, this, "gfx/carddesk"
						+ mPartie.mCardSuffix + ".png", 0, 0);
		this.mCardDeckTexture.load();
		this.mTrumpfColorTexture = new BitmapTextureAtlas(
				this.getTextureManager(), 1122, 102,
				TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		BitmapTextureAtlasTextureRegionFactory.createFromAsset(
				this.mTrumpfColorTexture, this, "gfx/trumpfcolors"
						+ mPartie.mCardSuffix + ".png", 0, 0);
		this.mTrumpfColorTexture.load();

		// Smileys
		this.mSmileyTexture = new BitmapTextureAtlas(this.getTextureManager(),
				525, 175, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		BitmapTextureAtlasTextureRegionFactory.createFromAsset(
				this.mSmileyTexture, this, "gfx/smileys.png", 0, 0);
		this.mSmileyTexture.load();

		// Buttons
		this.mButtonTexture = new BitmapTextureAtlas(this.getTextureManager(),
				1428, 102, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		// Cuts buttons.png into 14 equal tiles in one row; the atlas width of 1428 fits that
		// strip.
		this.mButtonsTextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createTiledFromAsset(this.mButtonTexture, this,
						"gfx/buttons.png", 0, 0, 14, 1);
		this.mButtonTexture.load();

		// Chatbox
		BitmapTextureAtlas bitmapTextureAtlas = new BitmapTextureAtlas(
				this.getTextureManager(), 8, 8, TextureOptions.BILINEAR);
		this.mChatWindowTextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(bitmapTextureAtlas, this,
						"gfx/chatWindow.png", 0, 0);
		bitmapTextureAtlas.load();
		BitmapTextureAtlas bitmapTextureAtlasFrame = new BitmapTextureAtlas(
				this.getTextureManager(), 310, 768, TextureOptions.BILINEAR);
		this.mChatFrameTextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(bitmapTextureAtlasFrame, this,
						"gfx/chatFrame.png", 0, 0);
		bitmapTextureAtlasFrame.load();

		// Fonts
		BitmapTextureAtlas fontSmall = new BitmapTextureAtlas(
				this.getTextureManager(), 512, 512,
				TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		// The same font file is loaded at four sizes, each into its own 512 by 512 atlas.
		this.mFontSmall = FontFactory.createFromAsset(this.getFontManager(),
				fontSmall, this.getAssets(), "coopbl.ttf", 41.600002f, true,
				0xFFFFFFFF);
		this.mFontSmall.load();

		BitmapTextureAtlas fontMedium = new BitmapTextureAtlas(
				this.getTextureManager(), 512, 512,
				TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		this.mFontMedium = FontFactory.createFromAsset(this.getFontManager(),
				fontMedium, this.getAssets(), "coopbl.ttf", 51.2f, true,
				0xFFFFFFFF);
		this.mFontMedium.load();

		BitmapTextureAtlas fontLarge = new BitmapTextureAtlas(
				this.getTextureManager(), 512, 512,
				TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		this.mFontLarge = FontFactory.createFromAsset(this.getFontManager(),
				fontLarge, this.getAssets(), "coopbl.ttf", 76.8f, true,
				0xFFFFFFFF);
		this.mFontLarge.load();

		BitmapTextureAtlas regularFont = new BitmapTextureAtlas(
				this.getTextureManager(), 512, 512,
				TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		this.mFontRegular = FontFactory.createFromAsset(this.getFontManager(),
				regularFont, this.getAssets(), "regular.otf", 32f, true,
				0xFFFFFFFF);
		this.mFontRegular.load();

		// Sounds
		SoundFactory.setAssetBasePath("mfx/");
		// If a sound file fails to load the error is logged and that sound stays null.
		try {
			this.mBellSound = SoundFactory.createSoundFromAsset(
					this.mEngine.getSoundManager(), this, "boxing-bell.wav");
			this.mDoorSound = SoundFactory.createSoundFromAsset(
					this.mEngine.getSoundManager(), this, "door-slam.wav");
		} catch (final IOException e) {
			Debug.e(e);
		}

		// Background
		mBackground = new RepeatingSpriteBackground(Animation.CAMERA_WIDTH, Animation.CAMERA_HEIGHT,
				getTextureManager(), AssetBitmapTextureAtlasSource.create(
						getAssets(), "gfx/playground.png"), 1,
				this.getVertexBufferObjectManager());
	}


	@Override
	public LimitedFPSEngine onCreateEngine(final EngineOptions pEngineOptions) {
		// Limits rendering to 60 frames per second.
		return new LimitedFPSEngine(pEngineOptions, 60);
	}


	@Override
	public Scene onCreateScene() {
		this.mScene = new Scene();

		// Load the carpet banner ad
		if (AdController.mCarpetBannerReady)
			createCarpetBanner();

		this.mScene.setBackground(this.mBackground);
		// Touches go to the front-most area first and stay bound to it while the finger moves.
		this.mScene.setOnAreaTouchTraversalFrontToBack();
		this.mScene.setTouchAreaBindingOnActionDownEnabled(true);
		this.mScene.setTouchAreaBindingOnActionMoveEnabled(true);
		this.mScene.setOnSceneTouchListener(this);

		onPopulateScene();
		return this.mScene;
	}


	public void onPopulateScene() {
		// Instantiate Animation class to be able to create sprites
		mAnimation = new Animation(mCtx, mScene, mCardDeckTexture,
				mTrumpfColorTexture, mSpritesheetTexturePackTextureRegionLibrary,
				mButtonsTextureRegion, mChatFrameTextureRegion,
				mChatWindowTextureRegion, mSmileyTexture, mPartie, mFontLarge,
				mFontMedium, mFontSmall, mFontRegular, mSpriteHandler,
				getVertexBufferObjectManager());
		// instantiate class containing game logic and initialisation
		mCounter = new Counter(mCtx, mPartie.mGameTyp, mPartie.mBundle,
				mAnimation, mPartie.mMultiplayerType);

		// Periodic Heartbeat message to SFS server
		if (mPartie.mMultiplayerType == 3) {
			// Register timer handler callback for Heartbeat
			mScene.registerUpdateHandler(new TimerHandler(15, true,
					new ITimerCallback() {
						@Override
						public void onTimePassed(TimerHandler pTimerHandler) {
							SFSObject obj = new SFSObject();
							mSfsClient.send(new ExtensionRequest("HB", obj,
									mSfsClient.getLastJoinedRoom()));
						}
					}));
			// Instantiate class containing autoplay function
			mAutoPlayTimer = new AutoPlayTimer(SFSController.mTimeLimit,
					mSpriteHandler, mPartie, mAnimation, mCtx);
		}

		// initial multiplayer setup to check if prior user action is necessary
		setGameMode();
	}


	private void setGameMode() {
		// Bluetooth Setup
		if (mPartie.mMultiplayerType == 1) {
			// Bluetooth host starts listening and shows the spinner; a client first picks a
			// device, and the result arrives in onActivityResult.
			mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			mBluetoothService = new BluetoothService(this, mHandler);

			switch (mPartie.mMultiplayerMode) {
			case 1:
				mBluetoothService.start();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showDialog(DIALOG_PROGRESS);
					}
				});
				break;
			case 2:
				mBluetoothService = new BluetoothService(this, mHandler);
				Intent serverIntent = new Intent(this, DeviceListActivity.class);
				startActivityForResult(serverIntent, 1);
				break;
			}
		}
		// Wifi Setup
		else if (mPartie.mMultiplayerType == 2) {
			switch (mPartie.mMultiplayerMode) {
			case 1:
				// Wi-Fi host starts the server and shows its address; a client searches the LAN
				// first.
				initServer();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showDialog(DIALOG_PROGRESS);
					}
				});
				break;
			case 2:
				initServerDiscovery();
				break;
			}
		}
		// SmartFox online Setup
		else if (mPartie.mMultiplayerType == 3) {
			// Online this device always plays as client, because the room extension runs the game.
			mPartie.mMultiplayerMode = 2;
			// Check whether the device can go online
			int networkStatus = SFSController.checkOnlineAvailability(mCtx);
			switch (networkStatus) {
			case 0:
				initSmartFox();
				break;
			case 1:
				toast(getString(R.string.no_data_connection));
				finish();
				break;
			case 2:
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showDialog(DIALOG_SUBSCRIPTION);
					}
				});
				break;
			case 3:
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showDialog(DIALOG_UPDATE);
					}
				});
				break;
			}
		}
		// Local practice setup
		else {
			// Start first roundstep
			mPartie.mGameStatus = Partie.STATUS_START_GAME;
			mPartie.mSaveGame = true;
		}
	}


	// Touch screen
	@Override
	public boolean onSceneTouchEvent(Scene pScene, TouchEvent pTouchEvent) {
		// Online, a screen tap only counts before the game has started; afterwards input comes
		// through sprites and server messages.
		if (mPartie.mMultiplayerType != 3 || mPartie.mGameStatus == Partie.STATUS_START_GAME) {
			if (pTouchEvent.isActionDown()) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						touchScreen();
					}
				});
			}
		}
		return true;
	}


	private void touchScreen() {
		// A tap advances the game according to the status: start, close the round panel, finish a
		// trick or acknowledge a host request.
		switch (mPartie.mGameStatus) {
		// Start new game
		case Partie.STATUS_START_GAME:
			// STATUS_STOPPED keeps a second tap from starting the game twice while it is being set
			// up.
			mPartie.mGameStatus = Partie.STATUS_STOPPED;
			if (mPartie.mMultiplayerType != 0)
				mAnimation.showStatus(0);
			// Online the room extension starts the game; other modes deal locally.
			if (mPartie.mMultiplayerType == 3) {
				SFSObject obj = new SFSObject();
				mSfsClient.send(new ExtensionRequest("GAME_START", obj,
						mSfsClient.getLastJoinedRoom()));
			} else {
				removeAd();
				initGame();
			}
			break;

		// Game over -> Start new game (Multiplayer)
		case Partie.STATUS_SPIEL_END:
			mCounter.resetSpielPoints();
			showChat();
			removeAd();
			if (mPartie.mMultiplayerMode == 1)
				sendMessage(SEND_REMOVE_SPIEL_DIALOG, "");
			break;

		// Stich Fertig -> Calculate points and start next stich
		case Partie.STATUS_STICH_END:
		case Partie.STATUS_REMOVE_WEIS:
			endOfStich();
			break;

		// Client notifies the server and waits
		case Partie.STATUS_WAITING_FOR_TOUCH:
			if (mPartie.mMultiplayerMode == 2) {
				// The client tells the host it tapped and waits for the next host message.
				sendMessage(SEND_CLIENT_TOUCH, "");
				mPartie.mGameStatus = Partie.STATUS_WAITING_FOR_SERVER;
			}
			break;
		}
	}


	@Override
	protected void onSetContentView() {
		// With ads, AndEngine's view is replaced by a FrameLayout holding the render surface and
		// the banner; SmartFox games instead get a layout with a chat field. Ads are off for
		// SmartFox, so at most one of the two branches runs.
		super.onSetContentView();

		// Only show ads if ads successfully initialized and not in SmartFox Multiplayer mode
		if (mPartie.mMultiplayerType != 3 && AdController.adsInitialized)
			mAdActive = true;

		if (mAdActive) {
			this.frameLayout = new FrameLayout(this);
			final FrameLayout.LayoutParams frameLayoutLayoutParams = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.FILL_PARENT,
					FrameLayout.LayoutParams.FILL_PARENT);

			int gravity;
			// Banner position 0 means top, any other value bottom, centred horizontally in both
			// cases.
			if (AdController.mBannerPos == 0)
				gravity = Gravity.TOP;
			else
				gravity = Gravity.BOTTOM;

			this.adViewLayoutParams = new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, gravity
							| Gravity.CENTER_HORIZONTAL);

			mRenderSurfaceView = new RenderSurfaceView(this);
			mRenderSurfaceView.setRenderer(mEngine, this);

			final android.widget.FrameLayout.LayoutParams surfaceViewLayoutParams = new FrameLayout.LayoutParams(
					(ViewGroup.MarginLayoutParams) createSurfaceViewLayoutParams());
			this.frameLayout.addView(this.mRenderSurfaceView,
					surfaceViewLayoutParams);
			surfaceViewLayoutParams.gravity = Gravity.CENTER;

			// Banner Ad
			switch (AdController.mAdProviderBanner) {

			// Admob
			case 0:
				mAdView = new AdView(this);
				mAdView.setAdSize(AdController.mAdSize);
				mAdView.setAdUnitId(AdController.mBannerID);
				mAdView.refreshDrawableState();
				this.frameLayout.addView(mAdView, this.adViewLayoutParams);
				AdRequest adRequest = new AdRequest.Builder().build();
				mAdView.loadAd(adRequest);
				break;

			// AdServerSmart
			case 1:
				// Create an ad request to load the ad to SmartAdserver
				SmartAdServerAd.setSiteId(AdController.mSiteID);
				this.mAdServerAd = new SmartAdServerAd();
				this.mAdServerView = new SmartAdServerAdBannerView(this);
				mAdServerAd.init(mAdServerView, this, AdController.mSiteID,
						AdController.mPageID, AdController.mFormatID,
						AdController.mMaster, AdController.mTarget, null,
						AdController.mTimeOut);

				// And add the view to your layout
				this.frameLayout.addView(mAdServerView, this.adViewLayoutParams);

				// And load the new ad view
				mAdServerAd.refresh(mAdServerView, this, AdController.mSiteID,
						AdController.mPageID, AdController.mFormatID,
						AdController.mMaster, AdController.mTarget, null);
				break;
			}

			// Interstitial Ad
			switch (AdController.mAdProviderInter) {

			// Admob
			case 0:

				// Create interstitial ad
				this.mInterstitial = new InterstitialAd(this);
				mInterstitial.setAdUnitId(AdController.mTrumpfInterstitialID);

				// load interstitial for next usage
				mInterstitial.setAdListener(new AdListener() {

					@Override
					public void onAdLoaded() {
						super.onAdLoaded();
					}

					@Override
					public void onAdClosed() {
						super.onAdClosed();
						loadInterstitial();
					}
				});
				loadInterstitial();
				break;
			}

			setContentView(frameLayout, frameLayoutLayoutParams);
		}
		// Only show chat when in multiplayer mode with SmartFox
		if (mPartie.mMultiplayerType == 3) {

			final FrameLayout frameLayout = new FrameLayout(this);
			final FrameLayout.LayoutParams frameLayoutLayoutParams = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.WRAP_CONTENT,
					FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP
							| Gravity.RIGHT);

			frameLayoutLayoutParams.setMargins(0, 0, 0, 0);

			mRenderSurfaceView = new RenderSurfaceView(this);
			mRenderSurfaceView.setRenderer(mEngine, this);

			final android.widget.FrameLayout.LayoutParams surfaceViewLayoutParams = new FrameLayout.LayoutParams(
					(ViewGroup.MarginLayoutParams) createSurfaceViewLayoutParams());
			surfaceViewLayoutParams.gravity = Gravity.CENTER;

			// Create a container for the chat
			LinearLayout chatLayout = new LinearLayout(this);
			chatLayout.setOrientation(LinearLayout.VERTICAL);

			mChatText = new EditText(this);
			mChatText.setEms(6);
			mChatText.setHint("Chat");
			mChatText.setMaxLines(1);
			// The keyboard's send action triggers sendButtonListener.
			mChatText.setImeOptions(EditorInfo.IME_ACTION_SEND);
			mChatText.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
					| InputType.TYPE_TEXT_FLAG_AUTO_CORRECT
					| InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE);
			mChatText.setOnEditorActionListener(sendButtonListener);
			chatLayout.addView(mChatText);

			frameLayout.addView(mRenderSurfaceView, surfaceViewLayoutParams);
			frameLayout.addView(chatLayout, frameLayoutLayoutParams);

			setContentView(frameLayout);
		}
	}


	private void showChat() {
		// Only show chat when in multiplayer mode with SmartFox
		if (mPartie.mMultiplayerType == 3)
			mChatText.setVisibility(View.VISIBLE);
	}


	private void hideChat() {
		if (mPartie.mMultiplayerType == 3)
			mChatText.setVisibility(View.INVISIBLE);
	}


	// ===========================================================
	// Methods
	// ===========================================================

	private void playHumanCard(int pCardPos) {

		// Pause timer
		if (mAutoPlayTimer != null)
			mAutoPlayTimer.pause();

		// Check for last stich
		if (mSpiel.getStichCount() == 9)
			showAd();

		// Retrieve chosen cardobject from list based on pCardPos
		Card lCard = mPlayers.get(0).getCardByPos(pCardPos);
		mPartie.mGameStatus = Partie.STATUS_MOVE_HUMAN_CARD;

		mAnimation.moveHumanCard(pCardPos);

		mStich.addCard(lCard);

		// Set new logical playingfield status
		mSpiel.removeWeisCard(lCard.getCard());
		mLog.addEvent(GameLog.LOGTYPE_STICH_CARD, mPartie.getSpieleCount(),
				mSpiel.getStichCount(), 0, lCard.getCard(), "", 0, "", 0, 0,
				0, 0);

		// Send message to other players about played card
		if (mPartie.mMultiplayerMode == 1) {
			// A third field with the trump color is appended; the SEND_CARD branch reads only s[1]
			// and s[2].
			sendMessage(SEND_CARD, lCard.getCard() + ",0," + mSpiel.getTrumpfColor());
			// only show status of next player if current stich has not
			// been finished.
			if (mStich.getCardCount() < 4) {
				// Status shows the next seat, wrapping from 3 to 0, only while the trick is not
				// complete.
				int nextPlayer = mSpiel.getNextPlayer();
				++nextPlayer;
				if (nextPlayer > 3)
					nextPlayer = 0;
				mAnimation.showStatus(nextPlayer);
			}
		}
	}

               
        
        
        // checks if a player id is in the list of remote players
        // --------------------------------------------------------------------------
        private boolean isRemotePlayer(int userId) {
         // Returns true if userId is one of the seats registered as remote.
         boolean flag = false;
         for (Integer player : mRemotePlayers) {
             if (player == userId) {
                 flag = true;
             }
         }
         return flag;
        }

 
        
        // SmartFox client initialization
        // --------------------------------------------------------------------------
        private void initSmartFox() {
            // Starts from a freshly reset shared client, registers this activity for every handled
            // event type and connects; dispatch answers each event.
            SFSController.reset();                  // first reset previous sfs client
            this.mSfsClient = SFSController.getSFSClient();
            
            if ( mSfsClient.isConnected()) {
                finish();
            }
            
            mSfsClient.removeAllEventListeners();
            
            // add event listeners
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
            mSfsClient.addEventListener("buddyAdd", this);
            mSfsClient.addEventListener("buddyError", this);
            mSfsClient.addEventListener("buddyListInit", this);
            mSfsClient.addEventListener("objectMessage", this);
            

            mAnimation.showStatus(getString(R.string.connecting_dialog_connecting));
            SFSController.connectToServer();
        }

        
        
        // Handle server events
        // --------------------------------------------------------------------------
        @Override
        public void dispatch(final BaseEvent event) throws SFSException {
        
            // SmartFox events arrive off the UI thread, so the whole handling is posted to it.
            Log.v("dispatch", event.getType());
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
       
                    // ########
                    // Connection established
                    if (event.getType().equalsIgnoreCase("connection")) {

                        // Logs in with the stored player name, or with the player id when pid
                        // login is on and an id is stored.
                        if (event.getArguments().get("success").equals(true)) {
                                
                                // get online-name
                                mOnlineName = prefs.getString("player1", mCtx.getString(R.string.player1Summary));
                                String pid = prefs.getString("player_id", "");
                                if (!pid.equalsIgnoreCase("") && SFSController.mPidlogin) {
                                    mOnlineName = pid;
                                }
                                mSfsClient.send(new LoginRequest(mOnlineName, "", "SwissJass"));
                                mAnimation.showStatus(getString(R.string.login_dialog_login));

                        } else {
                            // Connection failed
                            removeDialog(DIALOG_SFS_CONNECTING_ID);
                            showDialog(DIALOG_SFS_CONNECTION_ERROR_ID);
                        }
                    
                    // ########
                    // Connection lost
                    } else if (event.getType().equalsIgnoreCase("connectionLost")) {
                        
                        // Display error message
                        try {
                            String reason = event.getArguments().get("errorMessage").toString();
                            mLoginError = reason;
                            showDialog(DIALOG_SFS_CONNECTION_LOST_ID);
                        } catch(Exception e) {
                            SchieberActivity.this.finish();
                        }
                        
                    // ########
                    // Login
                    } else if (event.getType().equalsIgnoreCase("login")) {

                        // Join SwissJass or Coiffeur lobby
                        if (mPartie.mGameTyp == Partie.GAME_TYP_COIFFEUR) {
                            mSfsClient.send(new SubscribeRoomGroupRequest("Coiffeur"));
                        } else {
                            mSfsClient.send(new SubscribeRoomGroupRequest("SwissJass"));
                        }

                    // ########
                    // Login error
                    } else if (event.getType().equalsIgnoreCase("loginError")) {

                        // Error code 6 retries the login with an empty name; other errors show the
                        // login error dialog.
                        int ec = Integer.valueOf(event.getArguments().get("errorCode").toString());
                        if (ec == 6) {
                            // retry login with an empty name
                            mSfsClient.send(new LoginRequest("", "", "SwissJass"));
                            mAnimation.showStatus(getString(R.string.login_dialog_login));
                        } else {
                            mLoginError = event.getArguments().get("errorMessage").toString();
                            showDialog(DIALOG_SFS_LOGIN_ERROR_ID);
                        }

                    // ########
                    // roomJoin
                    } else if (event.getType().equalsIgnoreCase("roomJoin")) {

                        // Joined a room: leave the lobby group, then set up seats. The creator is
                        // seat 0; joiners read target points and trump factors from the room
                        // variables and place the other users by seat.
                        Room newRoom = (Room) event.getArguments().get("room");  // cast room       
                        mRoom = newRoom;
                        
                        if (mPartie.mGameTyp == Partie.GAME_TYP_COIFFEUR) {
                            mSfsClient.send(new UnsubscribeRoomGroupRequest("Coiffeur"));
                        } else {
                            mSfsClient.send(new UnsubscribeRoomGroupRequest("SwissJass"));
                        }
                        
                        if (mSFSAdmin) {
                            
                            mAnimation.showInviteButton();
                            
                            // save network-game-data
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putString("room_name", mRoom.getName());
                            editor.commit();
                                    
                            // admin is the local player 0
                            mPartie.mLocalPlayer = 0;
                            mAnimation.setClientPlayer(0);

                            if (mRoom.isPasswordProtected()) {
                                isRoomPasswordProtected = true;
                            }

                        } else {
                            
                            // get endpoints and color factors
                            int maxPoints = newRoom.getVariable("end_points").getIntValue();
                            mCounter.setEndOfGamePoints(maxPoints);                 
                            String faktors = newRoom.getVariable("color_factors").getStringValue();
                            String[] numbers = faktors.split(",");
                            int[] colorFactors = new int[8];
                            for (int i = 0; i < 8; i++) {
                                colorFactors[i] = Integer.valueOf(numbers[i]);
                            }
                            mCounter.setColorFactors(colorFactors);  
                                        
                            // get player names seatIds
                            for (User player : newRoom.getUserList()) {
                                if (player != mSfsClient.getMySelf()) {
                                    // SmartFox player ids start at 1, so seat = id - 1, for
                                    // example id 4 is seat 3.
                                    int seatId = player.getPlayerId()-1;

                                    if (player.getVariable("nick") != null && !player.getVariable("nick").getStringValue().equalsIgnoreCase("")) {
                                        mAnimation.setPlayerName(player.getVariable("nick").getStringValue(), seatId);
                                    } else {
                                            mAnimation.setPlayerName(player.getName(), seatId);
                                    }
                                    
                                    // download avatars
                                    if (showAvatars && player.getVariable("url") != null) {
                                        String userurl = player.getVariable("url").getStringValue();
                                        if (userurl != null && !userurl.equalsIgnoreCase("")) {
                                            String pid = "";
                                            if (player.getVariable("pid") != null) {
                                                pid = player.getVariable("pid").getStringValue();
                                            }
                                            // Avatar downloads run in the background; the task
                                            // receives url, seat and pid.
                                            mTasks.add(new DownloadAvatarImage().execute(new String[] { userurl, seatId+"", pid }));
                                        }
                                    }
                                    
                                } else {
                                    mPartie.mLocalPlayer = player.getPlayerId()-1;
                                    mAnimation.setClientPlayer(player.getPlayerId()-1);
                                }
                            }
                                
                        }
                        
                        mAnimation.showPlayerNames();
                        mAnimation.showTeamNames();
                        
                        mPlayers = mPartie.getPlayers();
                        mAnimation.showRoomName(mRoom.getName());

                        // send completed user-objekt
                        String icon_image_url = prefs.getString("icon_image_url", "");
                        String pid = prefs.getString("player_id", "");
                        String stat = prefs.getString("stat", "");
                        String nick = prefs.getString("player1", mCtx.getString(R.string.player1Summary));
                        
                        List<UserVariable> userVariables = new ArrayList<UserVariable>();
                        userVariables.add(new SFSUserVariable("pid", pid));
                        userVariables.add(new SFSUserVariable("nick", nick));
                        userVariables.add(new SFSUserVariable("stat", stat));
                        userVariables.add(new SFSUserVariable("trust", Boolean.valueOf(showEmoji)));
                        if (showAvatars) {
                            userVariables.add(new SFSUserVariable("url", icon_image_url));
                        }
                        mSfsClient.send(new SetUserVariablesRequest(userVariables));

                    
                    // ########
                    // user variable updates
                    } else if (event.getType().equalsIgnoreCase("userVariablesUpdate")) {
                                         
                        List<String>   changedVars  = (List<String>)event.getArguments().get("changedVars");
                        User           user         = (User)       event.getArguments().get("user");
                        // Updates the changed user's name and avatar, then sets whether the game
                        // can be started. A held game keeps its status.
                        int seatId = user.getPlayerId()-1;
                        String nick;
                        
                        if (changedVars.indexOf("nick") != -1 && user.getVariable("nick") != null) {
                            nick = user.getVariable("nick").getStringValue();
                        } else {
                            nick = user.getName();
                        }
                        
                        // check if icon_image is changed
                        if (showAvatars && changedVars.indexOf("url") != -1 && user.getVariable("url") != null) {
                            String userurl = user.getVariable("url").getStringValue();
                            if (userurl != null && !userurl.equalsIgnoreCase("")) {
                                
                                String pid = "";
                                if (changedVars.indexOf("pid") != -1 && user.getVariable("pid") != null) {
                                    pid = user.getVariable("pid").getStringValue();
                                }
                                
                                mTasks.add(new DownloadAvatarImage().execute(new String[] { userurl, (user.getPlayerId()-1)+"", pid }));
                            }
                        }
                        
                        // set online name

                        mAnimation.setPlayerName(nick, seatId);

                        // set game status or start game
                        if (mPartie.mGameStatus != Partie.STATUS_HOLD_GAME) {
                            if (mSFSAdmin && mRoom.getUserCount() >= 1) {
                                mAnimation.showStatus(getString(R.string.touch_screen_start));
                                mPartie.mGameStatus = Partie.STATUS_START_GAME;
                            } else {
                                mAnimation.showStatus(getString(R.string.waiting_for_players));
                                mPartie.mGameStatus = Partie.STATUS_STOPPED;
                            }
                        }

                        // show player name and team name
                        mAnimation.showPlayerNames();
                        mAnimation.showTeamNames();
                        
                        // show message in chat window
                        mAnimation.addChatMessage(nick + " " + getString(R.string.player_has_join_room));
                        mBellSound.play();
                        
                    // ########
                    // join-room error
                    } else if (event.getType().equalsIgnoreCase("roomJoinError")) {
                        // Error code "21" opens the password dialog; other codes only show the
                        // error message.
                        String errorCode = event.getArguments().get("errorCode").toString();
                        mLoginError = event.getArguments().get("errorMessage").toString();
                        if (errorCode.equalsIgnoreCase("21")) {
                            showDialog(DIALOG_SFS_INPUT_PASSWORD);
                        } else {
                            mAnimation.showStatus("ROOM_JOIN_ERROR: Code: " + mLoginError);
                        }
                        
                    // ########
                    // room-creation error
                    } else if (event.getType().equalsIgnoreCase("roomCreationError")) {
                        mLoginError = event.getArguments().get("errorMessage").toString();
                        showDialog(DIALOG_SFS_CREATE_ROOM_ERROR);
                        
                    // ########
                    // room group joined
                    } else if (event.getType().equals("roomGroupSubscribe")) {
                        showDialog(DIALOG_SFS_ROOM_LIST);
                    
                    // ########
                    // connection retry
                    } else if (event.getType().equals("connectionRetry")) {
                        // Marks reconnecting so sendMessage holds back SmartFox sends.
                        mIsReconnecting = true;     
                        mAnimation.addChatMessage("Try to reconnect!");
                    
                    // ########
                    // connection resumed
                    } else if (event.getType().equals("connectionResume")) {

                        mIsReconnecting = false;
                            
                        // Replays the message that could not be sent during the reconnect.
                        if (mReconnectId > -1) { //should reconnect
                            sendMessage(mReconnectId, mReconnectMessage);      
                        }
                        mAnimation.addChatMessage("Connection resume!");
                        
                    // ########
                    // buddy add
                    } else if (event.getType().equals("buddyAdd")) {
                        Toast.makeText(mCtx, "BUDDY_ADD: " + mSfsClient.getBuddyManager().getBuddyList().toString(), Toast.LENGTH_LONG).show();
                        
                    // ########
                    // buddy error
                    } else if (event.getType().equals("buddyError")) {
                        Toast.makeText(mCtx, "BUDDY_ERROR: " + event.getArguments().get("errorMessage").toString(), Toast.LENGTH_LONG).show();
                        
                    // ########
                    // buddy list init
                    } else if (event.getType().equals("buddyListInit")) {
                        Toast.makeText(mCtx, "BUDDY_LIST_INIT", Toast.LENGTH_LONG).show();
                      
                    // ########
                    // user leaving room
                    } else if (event.getType().equals("userExitRoom")) {
                            
                        // A leaving user's seat gets the name "Comp" plus seat + 1, and its avatar
                        // and smiley are removed.
                        User player = (User) event.getArguments().get("user");
                        if (player != null) {
                           
                            int seatId = player.getPlayerId()-1;                            
                            String playername;
                            if (player.getVariable("nick") != null && !player.getVariable("nick").getStringValue().equalsIgnoreCase(""))
                            {
                                playername = player.getVariable("nick").getStringValue();
                            } else {
                                playername = player.getName();
                            }

                            // show message in chat window
                            mAnimation.addChatMessage(playername + " " + getString(R.string.player_has_left_room));                    
                            mDoorSound.play();
                            
                            // delete name and avatars
                            mAnimation.setPlayerName("Comp" + (seatId+1), seatId);
                            mAnimation.showPlayerNames();
                            mAnimation.showTeamNames();
                            mAnimation.removeAvatar(seatId);
                            mAnimation.removeSmiley(seatId);
                        }
                        
                    // ########
                    // public message
                    } else if (event.getType().equals("publicMessage")) {
                        String message = event.getArguments().get("message").toString();
                        // Public messages carry "id,payload" game strings and use the same
                        // decoder.
                        decodeMessage(message);
                        
                    // ########
                    // admin message
                    } else if (event.getType().equals("adminMessage")) {
                        String message = event.getArguments().get("message").toString();
                        mAnimation.addChatMessage(message);
                    
                    // ########
                    // moderator message
                    } else if (event.getType().equals("moderatorMessage")) {
                        String message = event.getArguments().get("message").toString();
                        mAnimation.addChatMessage(message);
                        
                    // ########
                    // smileys
                    // ########
                    } else if (event.getType().equals("objectMessage")) {
                        // decode smiley object
                        if (showEmoji) {
                            // Keys "0" to "3" name seats; only the seats present in the object get
                            // a smiley.
                            ISFSObject smiley = (SFSObject) event.getArguments().get("message");
                            for (int i=0; i<=3; i++) {
                                if (smiley.get(Integer.toString(i)) != null) {
                                    mAnimation.setPlayerSmiley(i, smiley.getInt(Integer.toString(i)));
                                }
                            }
                            mAnimation.showPlayerNames();
                        }

                    // ########
                    // server messages
                    // ########
                    } else if (event.getType().equals("extensionResponse")) {
                        String cmd = event.getArguments().get("cmd").toString();
                        ISFSObject resObj = (ISFSObject)event.getArguments().get("params");

                        if (cmd.equalsIgnoreCase("exit_room")) {                            
                            // exit_room is ignored here
                        } else if (cmd.equalsIgnoreCase("server_message")) {
                            // Rebuilds "type,message" so server messages take the same decoding
                            // path as the other transports.
                            String message = resObj.getInt("message_type") + "," + resObj.getUtfString("message"); 
                            decodeMessage(message);
                        } else if (cmd.equalsIgnoreCase("game_stop")) {
                            mAnimation.showStatus(getString(R.string.game_stopped));
                        } else if (cmd.equalsIgnoreCase("game_continue")) {
                            mAnimation.showStatus(0);
                        }
                    }
                }
            });
        }


        // download-task for the player´s avatars
        // --------------------------------------------------------------------------
        private class DownloadAvatarImage extends AsyncTask<String, Void, String> {
             
             /**
              * Downloads an avatar to "profilePic" plus the seat in the background and creates the
              * sprite on the UI thread unless onDestroy cancelled the task.
              */
             private String pid;
             private int player;
             
             @Override
             protected String doInBackground(String... params) {   

                 // url to the image
                 String url = params[0];

                 // seat ID of the player = 0-3
                 player = Integer.valueOf(params[1]);
                 pid = params[2];
                 
                 // filename where the image has to be stored
                 String filename = "profilePic" + params[1];
                 Helper.downloadFilefromUrl(mCtx, url, filename);
                 return filename;
             }
             
             @Override
             protected void onPostExecute(String img) {
                 if (!isCancelled()) { 
                    createAvatarIcon(img, player, pid);
                 }
             }
             
             @Override
             protected void onPreExecute() {
             }
             
             @Override
             protected void onProgressUpdate(Void... nothing) {
             }
        }


	private Dialog getRoomDialog() {
		List<Room> roomList;
		final ArrayList roomEntries;
		String[] items;
		// Game names are chosen by card style; the "_f" suffix selects the French list.
		if (mPartie.mCardSuffix.equalsIgnoreCase("_f"))
			items = getResources().getStringArray(R.array.gameItemsFranzFull);
		else
			items = getResources().getStringArray(R.array.gameItemsGermanFull);
		final String[] weisItems = getResources().getStringArray(R.array.weisItems);

		roomList = mSfsClient.getRoomList();
		roomEntries = new ArrayList();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		// list only joinable, visible, unprotected game rooms that already have players
		for (Room room : roomList) {
			// Lists only rooms that are not full, not the lobby, visible, with a game_type of at
			// most 5, at least one user and no password.
			if ((room.getUserCount() < room.getMaxUsers()) && (!room.getName().equalsIgnoreCase(getString(R.string.lobbyRoom))) &&
					((room.isHidden() == false) && (room.getVariable("game_type") != null))) {
				if ((room.getVariable("game_type").getIntValue() <= 5) && (room.getUserCount() > 0) && (room.isPasswordProtected() == false)) {
					HashMap map = new HashMap();
					map.put("name", room.getName());
					String players = "";
					for (User user : room.getPlayerList()) {
						if (players.equalsIgnoreCase("")) players += ", ";
						players += user.getName();
					}
					map.put("players", "" + room.getUserCount());
					int gameType = room.getVariable("game_type").getIntValue();
					int weisSettings = room.getVariable("weis_settings").getIntValue();
					map.put("gameType", items[gameType]);
					// The game type indexes items; Differenzler shows target games, Coiffeur shows
					// no target, other types show target points and weis setting.
					if (gameType == Partie.GAME_TYP_DIFFERENZLER_VERDECKT) {
						map.put("endPoints", ", " + getString(R.string.zielspieleTitle) + ": " + room.getVariable("end_points").getIntValue().toString());
						map.put("weisSettings", "");
					} else if (gameType == Partie.GAME_TYP_COIFFEUR) {
						map.put("endPoints", "");
						map.put("weisSettings", "");
					} else {
						map.put("endPoints", ", " + getString(R.string.targetPoints) + ": " + room.getVariable("end_points").getIntValue().toString());
						map.put("weisSettings", ", " + weisItems[weisSettings]);
					}
					map.put("protected", (room.isPasswordProtected() ? "J" : "N"));
					roomEntries.add(map);
				}
			}
		}
		CharSequence[] cs = new CharSequence[roomEntries.size()];
		for (int i = 0; i < roomEntries.size(); i++) {
			// Each entry shows room name, user count, game type and settings on separate lines.
			cs[i] = ((((String) ((HashMap) roomEntries.get(i)).get("protected")).equalsIgnoreCase("J") ? (getString(R.string.protected_room) + "\n") : "") + getString(R.string.room) + ": " + (String) ((HashMap) roomEntries.get(i)).get("name") + " / " + (String) ((HashMap) roomEntries.get(i)).get("players") + " " +
					getString(R.string.player) + "\n" + (String) ((HashMap) roomEntries.get(i)).get("gameType") + (String) ((HashMap) roomEntries.get(i)).get("weisSettings") + (String) ((HashMap) roomEntries.get(i)).get("endPoints"));
		}
		builder.setTitle(getString(R.string.room_dialog_titel));
		builder.setItems(cs, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				removeDialog(DIALOG_SFS_ROOM_LIST);
				// Protected rooms ask for a password first; others are joined by name at once.
				if (((String) ((HashMap) roomEntries.get(item)).get("protected")).equalsIgnoreCase("J")) {
					mRoomName = (String) ((HashMap) roomEntries.get(item)).get("name");
					SchieberActivity.this.showDialog(DIALOG_SFS_INPUT_PASSWORD);
				} else {
					mSfsClient.send(new JoinRoomRequest((String) ((HashMap) roomEntries.get(item)).get("name")));
				}
			}
		});
		builder.setPositiveButton(R.string.create_room_button, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				removeDialog(DIALOG_SFS_ROOM_LIST);
				SchieberActivity.this.showDialog(DIALOG_SFS_CREATE_ROOM);

			}
		});
		builder.setCancelable(true);
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				// Cancelling the room list leaves the game.
				finish();
			}
		});
		return builder.create();
	}


	private Dialog getConnectingDialog() {
		ProgressDialog dialog = new ProgressDialog(this);
		dialog.setMessage(getString(R.string.connecting_dialog_connecting));
		dialog.setCancelable(true);

		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			public void onCancel(DialogInterface dialog) {
				// Cancelling the connect dialog ends the game.
				finish();
			}
		});

		return dialog;
	}


	private Dialog getConnectionErrorDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.connection_error_dialog_connection_error)
				.setCancelable(false)
				.setPositiveButton(R.string.tryAgainButton,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// Try-again only closes the dialog; cancel also ends the game.
								removeDialog(DIALOG_SFS_CONNECTION_ERROR_ID);
							}
						});
		builder.setNeutralButton(R.string.cancelButton,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						removeDialog(DIALOG_SFS_CONNECTION_ERROR_ID);
						finish();
					}
				});
		return builder.create();
	}


	private Dialog getSubscriptionDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(Consts.SFS_VALID_TEXT)
				.setCancelable(false)
				.setPositiveButton(R.string.okButton, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						finish();
					}
				});

		return builder.create();
	}


	private Dialog getUpdateDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.need_newest_version)
				.setCancelable(false)
				.setPositiveButton(R.string.updateButton,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								Intent intent = new Intent(Intent.ACTION_VIEW,
										Uri.parse("market://details?id=" + getPackageName()));
								startActivity(intent);
								finish();
							}
						})
				.setNegativeButton(R.string.cancelButton,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								finish();
							}
						});
		return builder.create();
	}


	private Dialog getLoginDialog() {
		LayoutInflater li = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = li.inflate(R.layout.login_dialog, (ViewGroup) findViewById(R.id.login_dialog_layout_root));

		EditText text = (EditText) layout.findViewById(R.id.text_username);
		// The login field starts with the stored player name.
		text.setText(prefs.getString("player1", mCtx.getString(R.string.player1Summary)));
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(layout)
				.setCancelable(true)
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						finish();
					}
				}).setPositiveButton(R.string.login_dialog_login, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				EditText text = (EditText) ((Dialog) dialog).findViewById(R.id.text_username);
				String username = text.getText().toString();
				removeDialog(DIALOG_SFS_LOGIN_ID);
				mSfsClient.send(new LoginRequest(username, "", "SwissJass"));
			}
		});
		return builder.create();
	}


	private Dialog getPasswordDialog() {
		LayoutInflater li = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = li.inflate(R.layout.password_dialog, (ViewGroup) findViewById(R.id.password_dialog_layout_root));
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(layout)
				.setMessage(mLoginError)
				.setCancelable(true)
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						finish();
					}
				}).setPositiveButton(R.string.login_dialog_login, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				EditText text = (EditText) ((Dialog) dialog).findViewById(R.id.password);
				String password = text.getText().toString();
				removeDialog(DIALOG_SFS_INPUT_PASSWORD);
				// Joins the room chosen in the room list with the typed password and clears the
				// old error.
				mSfsClient.send(new JoinRoomRequest(mRoomName, password));
				mLoginError = "";
			}
		});

		return builder.create();
	}


	private Dialog getCreateRoomDialog() {
		LayoutInflater li = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = li.inflate(R.layout.create_room_dialog, (ViewGroup) findViewById(R.id.room_dialog_layout_root));
		final EditText textRoomPassword = (EditText) layout.findViewById(R.id.room_password);
		final CheckBox isProtected = (CheckBox) layout.findViewById(R.id.is_protected);
		final TextView passwordTitle = (TextView) layout.findViewById(R.id.password_title);
		// The protection checkbox is hidden, but the password field's text is still used as the
		// room password.
		isProtected.setVisibility(View.GONE);
		EditText text = (EditText) layout.findViewById(R.id.text_roomname);
		text.setText(prefs.getString("room_name", ""));
		((EditText) layout.findViewById(R.id.text_roomname)).selectAll();
		isProtected.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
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

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(layout)
				.setCancelable(true)
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						finish();
					}
				}).setPositiveButton(R.string.login_dialog_login, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				mAnimation.showStatus("Create room...");
				removeDialog(DIALOG_SFS_CREATE_ROOM);
				EditText text = (EditText) ((Dialog) dialog).findViewById(R.id.text_roomname);
				mRoomName = text.getText().toString();
				mPassword = textRoomPassword.getText().toString();
				// Creates a game room for at most four users with the variables joiners read in
				// roomJoin. mSFSAdmin is set before the request so roomJoin treats this device as
				// creator.
				RoomSettings roomSetting = new RoomSettings(mRoomName);
				roomSetting.setMaxUsers(4);
				roomSetting.setGame(true);
				roomSetting.setPassword(textRoomPassword.getText().toString());
				final List<RoomVariable> roomVariables = new ArrayList<RoomVariable>();
				roomVariables.add(new SFSRoomVariable("game_type", mPartie.mGameTyp));
				roomVariables.add(new SFSRoomVariable("weis_settings", mPartie.mWeisSetting));
				roomVariables.add(new SFSRoomVariable("end_points", mCounter.getEndOfGamePoints()));
				roomVariables.add(new SFSRoomVariable("color_factors", Helper.intArrayToString(mCounter.getColorFactors())));
				roomSetting.setVariables(roomVariables);

				// The room goes into the Coiffeur or SwissJass group, the same groups the login
				// handler subscribes to.
				if (mPartie.mGameTyp == Partie.GAME_TYP_COIFFEUR) roomSetting.setGroupId("Coiffeur");
				else roomSetting.setGroupId("SwissJass");
				roomSetting.setExtension(new RoomExtension("swissjass", "ch.weltarel.sfs.SwissJassExtension"));
				mSFSAdmin = true;
				mSfsClient.send(new CreateRoomRequest(roomSetting, true, mSfsClient.getLastJoinedRoom()));
			}
		});

		return builder.create();
	}


	private Dialog getLoginErrorDialog() {
		LayoutInflater li = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = li.inflate(R.layout.login_dialog, (ViewGroup) findViewById(R.id.login_dialog_layout_root));

		EditText text = (EditText) layout.findViewById(R.id.text_username);
		text.setSelectAllOnFocus(true);
		text.setText(mOnlineName);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		if (mLoginError.equalsIgnoreCase("") == false) builder.setMessage(mLoginError);
		builder.setView(layout)
				.setCancelable(true)
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						finish();
					}
				}).setPositiveButton(R.string.login_dialog_login, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				EditText text = (EditText) ((Dialog) dialog).findViewById(R.id.text_username);
				String username = text.getText().toString();
				// Retries the login with the name typed in and clears the error.
				removeDialog(DIALOG_SFS_LOGIN_ID);
				mSfsClient.send(new LoginRequest(username, "", "SwissJass"));
				mAnimation.showStatus(getString(R.string.login_dialog_login));
				mLoginError = "";
			}
		});
		return builder.create();
	}


	private Dialog getCreateRoomErrorDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(mLoginError)
				.setCancelable(false)
				.setNeutralButton(R.string.okButton, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						removeDialog(DIALOG_SFS_CREATE_ROOM_ERROR);
						// After a creation error the create-room dialog opens again.
						SchieberActivity.this.showDialog(DIALOG_SFS_CREATE_ROOM);
						mLoginError = "";
					}
				});
		return builder.create();
	}


	private Dialog getConnectionLostDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.connection_lost_dialog_connection_lost)
				.setCancelable(false)
				.setNeutralButton(R.string.okButton,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								removeDialog(DIALOG_SFS_CONNECTION_LOST_ID);
								// Acknowledging a lost connection ends the game.
								finish();
							}
						});
		return builder.create();
	}


	private void saveRoundCounter() {
		SharedPreferences prefs = getApplicationContext().getSharedPreferences("GoogleGamesService", 0);
		SharedPreferences.Editor editor = prefs.edit();

		// Adds ACHIEVEMENT_INCREMENT to one of four round counters, chosen by Coiffeur or not and
		// by local or multiplayer.
		if (mPartie.mGameTyp == Partie.GAME_TYP_COIFFEUR) {
			if (mPartie.mMultiplayerType == 0) {
				int coiffeurRoundCounter = prefs.getInt("coiffeur_achievement", 0);
				coiffeurRoundCounter += ACHIEVEMENT_INCREMENT;
				editor.putInt("coiffeur_achievement", coiffeurRoundCounter);
			} else {
				int coiffeurMultiplayerRoundCounter = prefs.getInt("coiffeur_multiplayer_achievement", 0);
				coiffeurMultiplayerRoundCounter += ACHIEVEMENT_INCREMENT;
				editor.putInt("coiffeur_multiplayer_achievement", coiffeurMultiplayerRoundCounter);
			}
		} else {
			if (mPartie.mMultiplayerType == 0) {
				int schieberRoundCounter = prefs.getInt("schieber_achievement", 0);
				schieberRoundCounter += ACHIEVEMENT_INCREMENT;
				editor.putInt("schieber_achievement", schieberRoundCounter);
			} else {
				int schieberMultiplayerRoundCounter = prefs.getInt("schieber_multiplayer_achievement", 0);
				schieberMultiplayerRoundCounter += ACHIEVEMENT_INCREMENT;
				editor.putInt("schieber_multiplayer_achievement", schieberMultiplayerRoundCounter);
			}
		}
		editor.commit();
	}


	private void writeStatistic() {
		SharedPreferences prefs = getApplicationContext().getSharedPreferences("GoogleGamesService", 0);
		SharedPreferences.Editor editor = prefs.edit();
		int wonGames, lostGames;
		// Team 1 winning counts as a won game, anything else as a lost one, for Coiffeur and other
		// types separately.
		if (mPartie.mGameTyp == Partie.GAME_TYP_COIFFEUR) {
			if (mPartie.mWinnerTeam == 1) {
				wonGames = prefs.getInt("wonCoiffeurGames", 0);
				wonGames++;
				editor.putInt("wonCoiffeurGames", wonGames);
			} else {
				lostGames = prefs.getInt("lostCoiffeurGames", 0);
				lostGames++;
				editor.putInt("lostCoiffeurGames", lostGames);
			}
		} else {
			if (mPartie.mWinnerTeam == 1) {
				wonGames = prefs.getInt("wonSchieberGames", 0);
				wonGames++;
				editor.putInt("wonSchieberGames", wonGames);
			} else {
				lostGames = prefs.getInt("lostSchieberGames", 0);
				lostGames++;
				editor.putInt("lostSchieberGames", lostGames);
			}
		}
		editor.commit();
	}


	public void sendLog() {
		// Writes the log first so the shared file is current, then offers it to a mail app through
		// the FileProvider authority.
		writeLog();

		Uri uri = FileProvider.getUriForFile(this, "ch.weltarel.swissjass_free", new File(getFilesDir() + "/status_log"));

		final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		emailIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "SwissJass Log");
		emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@cardgame.example"});
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, getString(R.string.log_text));
		emailIntent.putExtra(Intent.EXTRA_STREAM, uri);
		emailIntent.setType("message/rfc822");
		emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(Intent.createChooser(emailIntent, "Send mail"));
	}


	private void copyFile(File src, File dst) throws IOException {
		// Without write permission a request is made (result in onRequestPermissionsResult); with
		// it the file is copied in one channel transfer, and both channels are closed even if the
		// copy fails.
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
			}
		} else {
			Environment.getExternalStorageDirectory().getAbsolutePath();
			FileChannel inChannel = new FileInputStream(src).getChannel();
			FileChannel outChannel = new FileOutputStream(dst).getChannel();
			try {
				inChannel.transferTo(0, inChannel.size(), outChannel);
			} finally {
				if (inChannel != null)
					inChannel.close();
				if (outChannel != null)
					outChannel.close();
			}
		}
	}


	public void copyLog() {
		// Copies the external status log into app storage when it exists; errors are ignored.
		File toFile = new File(getFilesDir() + "/status_log");
		File fromFile = new File("/sdcard/Android/status_log");
		try {
			if (fromFile.exists()) {
				copyFile(fromFile, toFile);
			}
		} catch (IOException e) {
		}
	}


	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case 1: {
				// Request 1 comes from copyFile; a granted permission retries the copy.
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					copyLog();
				}
			}
		}
	}


	private void sendInvitation() {
		// Protected rooms are shared by mail with name and password; open rooms go out as a
		// notification with the registration id.
		if (mRoom.isPasswordProtected()) {
			String message = String.format(mCtx.getResources().getString(R.string.invite_vip_notification), mSfsClient.getMySelf().getName(), mRoomName, mPassword) + "<br><br><a href=\"ch.weltarel.swissjass://\">Click to launch SwissJass</a>";
			Intent emailIntent = new Intent(Intent.ACTION_SEND);
			String subject = getString(R.string.invitation);
			emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
			emailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(message));
			emailIntent.setType("text/html");
			emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(Intent.createChooser(emailIntent, "Send mail"));
		} else {
			String message = String.format(mCtx.getResources().getString(R.string.invite_notification), mSfsClient.getMySelf().getName(), mRoomName);
			ServerUtilities.invite(mRegId, message);
		}
	}


	private class ProgressThread extends Thread {

		public void run() {

			// Wait until connected, or until the server is up and no remote players are pending
			while (mConnectStatus != 3) {
				if (mConnectStatus == 20) {
					if (mPartie.mRemotePlayerCounter <= 0) {
						break;
					}
				}
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					Log.e("ERROR", "Thread Interrupted");
				}
			}
			mPartie.mGameStatus = Partie.STATUS_START_GAME;
			sendMessage(SEND_PLAYERS, arrayToString(mAnimation.getPlayerNames()));
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				Log.e("ERROR", "Thread Interrupted");
			}
			sendMessage(SEND_END_POINTS, "" + mCounter.getEndOfGamePoints());
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				Log.e("ERROR", "Thread Interrupted");
			}
			sendMessage(SEND_GAME_TYP, "" + mPartie.mGameTyp);
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				Log.e("ERROR", "Thread Interrupted");
			}
			final int[] factors = mCounter.getColorFactors();
			String colorFactors = "" + factors[0] + ","
					+ factors[1] + ","
					+ factors[2] + ","
					+ factors[3] + ","
					+ factors[4] + ","
					+ factors[5] + ","
					+ factors[6] + ","
					+ factors[7];
			sendMessage(SEND_TRUMPF_FACTORS, colorFactors);
			mProgressDialog.dismiss();
			mAnimation.showStatus(getString(R.string.touch_screen_start));
		}
	}


	private void loadInterstitial() {
		// Only the first provider loads interstitials, and only when trump interstitials are
		// turned on.
		if (AdController.mAdProviderInter == 0 && mInterstitial != null && AdController.mShowTrumpfInterstitial) {
			AdRequest adRequest = new AdRequest.Builder().build();
			mInterstitial.loadAd(adRequest);
		}
	}


	public void displayInterstitial() {
		// Counts trump choices and shows an ad once the count reaches the interval and one is
		// loaded; the count then restarts at 1. Example: interval 3 counts 1, 2, 3 and shows on
		// the next call.
		if (AdController.mTrumpfInterstitalCount < AdController.mTrumpfInterstitalIntervall) {
			AdController.mTrumpfInterstitalCount++;
			return;
		}

		if (AdController.mAdProviderInter == 0 && mInterstitial != null) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (mInterstitial.isLoaded()) {
						mInterstitial.show();
						AdController.mTrumpfInterstitalCount = 1;
					}
				}
			});
		}
	}


	private void createAvatarIcon(String avatarFilename, int player, String pid) {
		File avatarFile = new File(mCtx.getFilesDir(), avatarFilename);
		if (avatarFile.exists()) {
			final BitmapFactory.Options option = new BitmapFactory.Options();
			// Decoding only the bounds gives the image size, so the atlas matches the avatar
			// exactly.
			option.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(avatarFile.getAbsolutePath(), option);
			int imageWidth = option.outWidth;
			int imageHeight = option.outHeight;
			final BitmapTextureAtlas avatarTextureAtlas = new BitmapTextureAtlas(
					this.getTextureManager(), imageWidth, imageHeight);
			final TextureRegion avatarTextureRegion = BitmapTextureAtlasTextureRegionFactory
					.createFromSource(
							avatarTextureAtlas,
							FileBitmapTextureAtlasSource
									.createFromInternalStorage(this,
											"/" + avatarFilename, 0, 0), 0, 0);
			avatarTextureAtlas.load();
			final BitmapTextureAtlas textureLoudspeaker = new BitmapTextureAtlas(
					this.getTextureManager(), 64, 64, TextureOptions.BILINEAR);
			final TextureRegion avatarHotRegion = BitmapTextureAtlasTextureRegionFactory
					.createFromAsset(textureLoudspeaker, this,
							"gfx/plus_64_hot.png", 0, 0);
			textureLoudspeaker.load();
			// The avatar sprite becomes a touch area and Animation places it at the player's seat.
			AvatarSprite avatarSprite = new AvatarSprite(mCtx,0f,0f,avatarTextureRegion, avatarHotRegion,getVertexBufferObjectManager(), player, pid, mAnimation);
			mScene.registerTouchArea(avatarSprite);
			mAnimation.setAvatar(avatarSprite, player);
		}
	}


	private void createCarpetBanner() {
		File carpetBanner = new File(mCtx.getFilesDir(), AdController.mCarpetBannerFileName);
		// The banner image from app storage goes into a 320 by 100 atlas, is placed at (510, 240)
		// with z-index 1, and sortChildren applies that order.
		if (carpetBanner.exists()) {
			final BitmapTextureAtlas carpetTextureAtlas = new BitmapTextureAtlas(
					this.getTextureManager(), 320, 100);
			final TextureRegion carpetTextureRegion = BitmapTextureAtlasTextureRegionFactory
					.createFromSource(
							carpetTextureAtlas,
							FileBitmapTextureAtlasSource
									.createFromInternalStorage(this,
											"/" + AdController.mCarpetBannerFileName, 0, 0), 0, 0);
			carpetTextureAtlas.load();
			BannerSprite bannerSprite = new BannerSprite(0f,0f,carpetTextureRegion,getVertexBufferObjectManager(), mCtx, AdController.mCarpetBannerLink, mPartie);
			bannerSprite.setPosition(510f, 240f);
			bannerSprite.setZIndex(1);
			mScene.attachChild(bannerSprite);
			mScene.registerTouchArea(bannerSprite);
			mScene.sortChildren();
		}
	}

}
