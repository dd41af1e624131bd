package ch.weltarel.swissjass;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.smartadserver.library.SmartAdServerAd;
import com.smartadserver.library.SmartAdServerAdBannerView;
import com.smartfoxserver.v2.entities.data.SFSObject;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import org.andengine.engine.camera.Camera;
import org.andengine.engine.options.EngineOptions;
import org.andengine.engine.options.ScreenOrientation;
import org.andengine.engine.options.WakeLockOptions;
import org.andengine.engine.options.resolutionpolicy.RatioResolutionPolicy;
import org.andengine.entity.scene.IOnSceneTouchListener;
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
import org.andengine.extension.multiplayer.protocol.client.connector.SocketConnectionServerConnector.ISocketConnectionServerConnectorListener;
import org.andengine.extension.multiplayer.protocol.server.IClientMessageHandler;
import org.andengine.extension.multiplayer.protocol.server.SocketServer;
import org.andengine.extension.multiplayer.protocol.server.SocketServer.ISocketServerListener;
import org.andengine.extension.multiplayer.protocol.server.SocketServerDiscoveryServer;
import org.andengine.extension.multiplayer.protocol.server.SocketServerDiscoveryServer.ISocketServerDiscoveryServerListener;
import org.andengine.extension.multiplayer.protocol.server.connector.ClientConnector;
import org.andengine.extension.multiplayer.protocol.server.connector.SocketConnectionClientConnector;
import org.andengine.extension.multiplayer.protocol.server.connector.SocketConnectionClientConnector.ISocketConnectionClientConnectorListener;
import org.andengine.extension.multiplayer.protocol.shared.IDiscoveryData;
import org.andengine.extension.multiplayer.protocol.shared.IDiscoveryData.DefaultDiscoveryData;
import org.andengine.extension.multiplayer.protocol.shared.SocketConnection;
import org.andengine.extension.multiplayer.protocol.util.IPUtils;
import org.andengine.extension.multiplayer.protocol.util.MessagePool;
import org.andengine.extension.multiplayer.protocol.util.WifiUtils;
import org.andengine.ui.activity.SimpleBaseGameActivity;
import org.andengine.util.debug.Debug;

import sfs2x.client.SmartFox;
import sfs2x.client.core.IEventListener;
import sfs2x.client.requests.ExtensionRequest;
import sfs2x.client.requests.PublicMessageRequest;

public class SchieberActivity extends SimpleBaseGameActivity implements IOnSceneTouchListener, ClientMessageFlags, ServerMessageFlags, IEventListener {   
		
	private FrameLayout.LayoutParams adViewLayoutParams;
	private FrameLayout frameLayout;	
	private EditText ipEditText;
	private boolean mAdActive = false;
	private Context mCtx;
	private SmartFox mSfsClient;
	
	// AdMob-----------------------
	private AdView mAdView;
	
	// bluetooth----------------
	private BluetoothService mBluetoothService = null;
	private BluetoothAdapter mBluetoothAdapter = null;
	
	// wifi--------------------------
	private final MessagePool<IMessage> mMessagePool = new MessagePool<IMessage>();	
	private ServerConnector<SocketConnection> mServerConnector;	
	private SocketServer<SocketConnectionClientConnector> mSocketServer;	
	private SocketServerDiscoveryServer<IDiscoveryData.DefaultDiscoveryData> mSocketServerDiscoveryServer;	
	private SocketServerDiscoveryClient<IDiscoveryData.DefaultDiscoveryData> mSocketServerDiscoveryClient;

	
	private String mServerIP = "127.0.0.1";
	private String mReconnectMessage;
	private int mConnectStatus = -1;
	private int mReconnectId = -1;
	private ArrayList<Integer> mRemotePlayers = new ArrayList<Integer>();
    
    private boolean mIsReconnecting;
    
    private Partie mPartie;
    private Animation mAnimation;
    private Camera mCamera;
    
    // smartadserver		
  	private SmartAdServerAdBannerView mAdServerView;
  	private SmartAdServerAd mAdServerAd;
   
	// PLAYERS-----------------------     
    
    private boolean checkPlayerRole(int pPlayerID){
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
	
	
	private void sendMessage(int pReconnectId, String pReconnectMessage) {	
		String tmpMessage;
		
		// letzte message speichern für reconnect
		mReconnectId = pReconnectId;
		mReconnectMessage = pReconnectMessage;
		
		tmpMessage = pReconnectId + "," + pReconnectMessage;    

		// show the waiting status for these messages
		if(pReconnectId == 19 || pReconnectId == 20 || pReconnectId == 15
				|| pReconnectId == 13 || pReconnectId == 8 || pReconnectId == 18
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
					addWIFIMessage = (AddWIFIMessage) mMessagePool.obtainMessage((short) 1);
				
					addWIFIMessage.set(pReconnectId, tmpMessage);
					
					if(pReconnectId == 51 || pReconnectId == 52 || pReconnectId == 53 || pReconnectId == 54){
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
				if(pReconnectId == 53){
					mSfsClient.send(new ExtensionRequest("CLIENT_TRUMPF", myParams, mSfsClient.getLastJoinedRoom()));
				}else if(pReconnectId == 55){
					mSfsClient.send(new ExtensionRequest("RECEIPT", myParams, mSfsClient.getLastJoinedRoom()));
				}else if(pReconnectId == 52){
					mSfsClient.send(new ExtensionRequest("CLIENT_CARD", myParams, mSfsClient.getLastJoinedRoom()));
				}else if(pReconnectId == 54){
					mSfsClient.send(new ExtensionRequest("CLIENT_TOUCH", myParams, mSfsClient.getLastJoinedRoom()));
				}else if(pReconnectId == 26){
					mSfsClient.send(new PublicMessageRequest(tmpMessage));
				}
			}
		}		
	}    
	
	private String weisToString(Weis mWeis){	
		String message = "";		
		message = mWeis.getPlayerNo() + "," + mWeis.getValue() + "," + mWeis.getQuantity() + "," + mWeis.getBestCard() + ","
		+ mWeis.getType()+ ",";
		
		ArrayList<Card> mWeisCards = mWeis.getWeisCards();				
		
		for(int i =0; i < mWeisCards.size(); i++){		
			message += mWeisCards.get(i).getCard();
			if(i < mWeisCards.size() - 1){
				message += ",";
			}
		}	
		
		return message;
	}
	
	private String arrayToString(String[] pStrArray){
		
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
        sendMessage(51, mPartie.mLocalPlayer +","+ mAnimation.getPlayerNames()[0]+","+ mPartie.mGameTyp);    
        mPartie.mGameStatus = 15;
    }
    
    // WLAN-----------------------------
    
    public static class AddWIFIMessage extends ServerMessage implements IClientMessage {
		// ===========================================================
		// Fields
		// ===========================================================
		
		private int mID;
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
			this.mID = pID;
			this.mMessage = pMessage;
		}

		@Override
		public short getFlag() {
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
			
			Debug.e(pThrowable);
		}
	}
    
    private class ExampleServerConnectorListener implements ISocketConnectionServerConnectorListener {

		// ===========================================================
		// Methods for/from SuperClass/Interfaces
		// ===========================================================

		@Override
		public void onStarted(final ServerConnector<SocketConnection> pConnector) {
			mConnectStatus = 21;
			setStatusMessage(mConnectStatus);
		}

		@Override
		public void onTerminated(final ServerConnector<SocketConnection> pConnector) {
			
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
			mConnectStatus = 20;
			setStatusMessage(mConnectStatus);
		}

		@Override
		public void onTerminated(final ClientConnector<SocketConnection> pConnector) {
			
			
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
			
			Debug.e(pThrowable);
		}

		
	}    

	private void initServer() {
		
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
			this.mServerConnector = new SocketConnectionServerConnector(new SocketConnection(new Socket(this.mServerIP, 4444)), new ExampleServerConnectorListener());

			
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
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				showDialog(8);
			}
		});
	}
	
	public void readWIFIMessage(int pWIFIMessageId, String pWIFIMessage){
		decodeMessage(pWIFIMessage);
	}	
	
	// UTIL	
	
	private void log(String message){
		Debug.d(message);
	}
	
	private void toast(final String pMessage) {
		
		log(pMessage);
		
		runOnUiThread(new Runnable() {			
			@Override
			public void run() {
				Toast.makeText(mCtx, pMessage, Toast.LENGTH_LONG).show();
			}
		});
	}
	
	private void showAd() {

		AdController.mBannerCount += 1;

		if(!mAdActive){
			return;
		}

		if (AdController.mBannerCount >= AdController.mBannerIntervall) {
			AdController.mBannerCount = 0;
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
			return;
		}
	}
	
	
	private void removeAd(){
		if(!mAdActive){
			return;
		}	
		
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
		return;
	}
	
	@Override
	public EngineOptions onCreateEngineOptions() {
		this.mCamera = new Camera(0, 0, 1280, 768);
		final EngineOptions engineOptions = new EngineOptions(true, ScreenOrientation.LANDSCAPE_FIXED, new RatioResolutionPolicy(1280, 768), this.mCamera);
		
		engineOptions.setWakeLockOptions(WakeLockOptions.SCREEN_DIM);
		engineOptions.getAudioOptions().setNeedsSound(true);
		return engineOptions;
	}
}
