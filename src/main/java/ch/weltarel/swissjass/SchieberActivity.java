package ch.weltarel.swissjass;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.smartadserver.library.SmartAdServerAd;
import com.smartadserver.library.SmartAdServerAdBannerView;
import java.util.ArrayList;

import org.andengine.audio.sound.Sound;
import org.andengine.engine.camera.Camera;
import org.andengine.entity.scene.IOnSceneTouchListener;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.scene.background.RepeatingSpriteBackground;
import org.andengine.examples.adt.messages.client.ClientMessageFlags;
import org.andengine.examples.adt.messages.server.ServerMessageFlags;
import org.andengine.extension.multiplayer.protocol.adt.message.IMessage;
import org.andengine.extension.multiplayer.protocol.client.SocketServerDiscoveryClient;
import org.andengine.extension.multiplayer.protocol.client.connector.ServerConnector;
import org.andengine.extension.multiplayer.protocol.server.SocketServer;
import org.andengine.extension.multiplayer.protocol.server.SocketServerDiscoveryServer;
import org.andengine.extension.multiplayer.protocol.server.connector.SocketConnectionClientConnector;
import org.andengine.extension.multiplayer.protocol.shared.IDiscoveryData;
import org.andengine.extension.multiplayer.protocol.shared.SocketConnection;
import org.andengine.extension.multiplayer.protocol.util.MessagePool;
import org.andengine.extension.texturepacker.opengl.texture.util.texturepacker.TexturePackTextureRegionLibrary;
import org.andengine.opengl.font.Font;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.region.TextureRegion;
import org.andengine.opengl.texture.region.TiledTextureRegion;
import org.andengine.ui.activity.SimpleBaseGameActivity;

import sfs2x.client.SmartFox;
import sfs2x.client.core.IEventListener;
import sfs2x.client.entities.Room;

/**
 * Main game activity, based on SimpleBaseGameActivity.
 */
public class SchieberActivity extends SimpleBaseGameActivity implements IOnSceneTouchListener, ClientMessageFlags,
        ServerMessageFlags, IEventListener {
    // ===========================================================
    // Constants
    // ===========================================================
    private static int ACHIEVEMENT_INCREMENT = 1;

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


    public static final int SEND_GAME_POINTS = 62;
    public static final int RESEND_CARD = 65;
    public static final int RESEND_CARDSTOCK = 66;

    public static final int SEND_CLIENT_PLAYER_ROLE = 51;
    public static final int SEND_CLIENT_CARD = 52;
    public static final int SEND_CLIENT_TRUMPF = 53;
    public static final int SEND_CLIENT_TOUCH = 54;
    public static final int SEND_CLIENT_RECEIPT = 55;

    // ===========================================================
    // Fields
    // ===========================================================

    private Camera mCamera;
    private Scene mScene;
    private RepeatingSpriteBackground mBackground;
    private BitmapTextureAtlas mButtonTexture;
    private TiledTextureRegion mButtonsTextureRegion;
    private BitmapTextureAtlas mCardDeckTexture;
    private BitmapTextureAtlas mSmileyTexture;
    private BitmapTextureAtlas mTrumpfColorTexture;
    private TextureRegion mChatFrameTextureRegion;
    private TextureRegion mChatWindowTextureRegion;
    private TexturePackTextureRegionLibrary mSpritesheetTexturePackTextureRegionLibrary;
    private Font mFontLarge;
    private Font mFontMedium;
    private Font mFontRegular;
    private Font mFontSmall;
    private Sound mBellSound;
    private Sound mDoorSound;
    private Animation mAnimation;
    private AutoPlayTimer mAutoPlayTimer;
    private Counter mCounter;
    private Partie mPartie;
    private Spiel mSpiel;
    private Stich mStich;
    private ArrayList<Player> mPlayers;
    private ArrayList<Card> mStoeckeCards;
    private EditText mChatText;
    private EditText ipEditText;
    private Button mHideButton;
    private Button mSendButton;
    private ProgressDialog mProgressDialog;
    private ProgressThread mProgressThread;
    private SharedPreferences prefs;
    private WifiManager mWifiManager;
    private WifiManager.WifiLock mWifiLock;
    private ServerConnector<SocketConnection> mServerConnector;
    private SocketServer<SocketConnectionClientConnector> mSocketServer;
    private SocketServerDiscoveryClient<IDiscoveryData.DefaultDiscoveryData> mSocketServerDiscoveryClient;
    private SocketServerDiscoveryServer<IDiscoveryData.DefaultDiscoveryData> mSocketServerDiscoveryServer;
    private final MessagePool<IMessage> mMessagePool = new MessagePool<>();
    private String mServerIP = "127.0.0.1";
    private boolean mIsLeavePossible = true;
    private boolean showAvatars = false;
    private String mConnectedDeviceName = null;
    private BluetoothService mBluetoothService = null;
    private BluetoothAdapter mBluetoothAdapter = null;
    private int mConnectStatus = -1;

    private SmartFox mSfsClient;
    private boolean mSFSAdmin;
    private boolean mIsReconnecting;
    private String mOnlineName;
    private String mRegId;
    private String mLoginError = "";
    private String mRoomName = "";
    private String mReconnectMessage;
    private Room mRoom;
    private ArrayList<Integer> mRemotePlayers = new ArrayList<>();
    private String mPassword;
    private int mReconnectId=-1;
    private boolean isRoomPasswordProtected = false;
    private Context mCtx;
    private GameLog mLog;
    private boolean showEmoji = false;
    private ArrayList<AsyncTask<String, Void, String>> mTasks = new ArrayList<AsyncTask<String, Void, String>>();
    private boolean mAdActive = false;
    private InterstitialAd mInterstitial;
    private AdView mAdView;
    private FrameLayout.LayoutParams adViewLayoutParams;
    private FrameLayout frameLayout;
    private SmartAdServerAd mAdServerAd;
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
            switch (msg.what) {
                case 1: // state change
                    if (msg.arg1 == 3) { // connected
                        mConnectStatus = 3;
                        if (mPartie.mMultiplayerMode == 2)
                            sendPlayerRoleName(); // for Client
                    }
                    break;

                case 2: // read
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
                    if (msg.getData().getInt("Action") == 0) {
                        mPartie.mSaveGame = false;
                        finish();
                    }
                    break;
            }
            setStatusMessage(msg.arg1);
        }
    };

}
