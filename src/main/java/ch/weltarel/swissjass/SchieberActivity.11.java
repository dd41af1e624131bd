package ch.weltarel.swissjass;
import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.Html;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.nio.channels.FileChannel;
import org.andengine.entity.scene.IOnSceneTouchListener;
import org.andengine.entity.scene.Scene;
import org.andengine.examples.adt.messages.client.ClientMessageFlags;
import org.andengine.examples.adt.messages.server.ServerMessageFlags;
import org.andengine.extension.multiplayer.protocol.adt.message.client.IClientMessage;
import org.andengine.extension.multiplayer.protocol.adt.message.server.ServerMessage;
import org.andengine.extension.multiplayer.protocol.client.connector.ServerConnector;
import org.andengine.extension.multiplayer.protocol.client.connector.SocketConnectionServerConnector;
import org.andengine.extension.multiplayer.protocol.server.SocketServer;
import org.andengine.extension.multiplayer.protocol.server.SocketServerDiscoveryServer;
import org.andengine.extension.multiplayer.protocol.server.connector.ClientConnector;
import org.andengine.extension.multiplayer.protocol.server.connector.SocketConnectionClientConnector;
import org.andengine.extension.multiplayer.protocol.shared.IDiscoveryData;
import org.andengine.extension.multiplayer.protocol.shared.SocketConnection;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.andengine.opengl.texture.atlas.bitmap.source.FileBitmapTextureAtlasSource;
import org.andengine.opengl.texture.region.TextureRegion;
import org.andengine.ui.activity.SimpleBaseGameActivity;
import org.andengine.util.debug.Debug;

import sfs2x.client.SmartFox;
import sfs2x.client.core.IEventListener;
import sfs2x.client.entities.Room;

public class SchieberActivity extends SimpleBaseGameActivity implements
		IOnSceneTouchListener, ClientMessageFlags, ServerMessageFlags,
		IEventListener {

	private int mConnectStatus = -1;

	private Partie mPartie;
	private Counter mCounter;
	private Animation mAnimation;

	private Context mCtx;
	private Scene mScene;

	private String mRoomName = "";
	private ProgressDialog mProgressDialog;

	private void copyFile(File src, File dst) throws IOException {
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
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					copyLog();
				}
			}
		}
	}

	private String mRegId;
	private SmartFox mSfsClient;
	private Room mRoom;
	private String mPassword;

	private void sendInvitation() {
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

	private class ServerStateListener implements
			SocketServer.ISocketServerListener<SocketConnectionClientConnector> {

		@Override
		public void onStarted(
				final SocketServer<SocketConnectionClientConnector> pSocketServer) {
		}

		@Override
		public void onTerminated(
				SocketServer<SocketConnectionClientConnector> pSocketServer) {
		}

		@Override
		public void onException(
				SocketServer<SocketConnectionClientConnector> pSocketServer,
				Throwable pThrowable) {
			Debug.e(pThrowable);
		}
	}

	private class ExampleServerConnectorListener implements
			SocketConnectionServerConnector.ISocketConnectionServerConnectorListener {

		@Override
		public void onStarted(
				final ServerConnector<SocketConnection> pConnector) {
			mConnectStatus = 21;
			setStatusMessage(mConnectStatus);
		}

		@Override
		public void onTerminated(
				final ServerConnector<SocketConnection> pConnector) {
			mPartie.mSaveGame=false;
			finish();
		}
	}

	private class ClientConnectorListener implements
			SocketConnectionClientConnector.ISocketConnectionClientConnectorListener {

		@Override
		public void onStarted(
				final ClientConnector<SocketConnection> pConnector) {
			mConnectStatus = 20;
			SchieberActivity.this.setStatusMessage(mConnectStatus);
		}

		@Override
		public void onTerminated(
				final ClientConnector<SocketConnection> pConnector) {
			mPartie.mSaveGame=false;
			finish();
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
			mPartie.mGameStatus = 8;
			sendMessage(2, arrayToString(mAnimation.getPlayerNames()));
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				Log.e("ERROR", "Thread Interrupted");
			}
			sendMessage(10, "" + mCounter.getEndOfGamePoints());
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				Log.e("ERROR", "Thread Interrupted");
			}
			sendMessage(12, "" + mPartie.mGameTyp);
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
			sendMessage(11, colorFactors);
			mProgressDialog.dismiss();
			mAnimation.showStatus(getString(R.string.touch_screen_start));
		}
	}

	private void loadInterstitial() {
		if (AdController.mAdProviderInter == 0 && mInterstitial != null && AdController.mShowTrumpfInterstitial) {
			AdRequest adRequest = new AdRequest.Builder().build();
			mInterstitial.loadAd(adRequest);
		}
	}

	public void displayInterstitial() {
		if (AdController.mTrumpfInterstitalCount < AdController.mTrumpfInterstitalIntervall) {
			AdController.mTrumpfInterstitalCount++;
			return;
		}

		if (AdController.mAdProviderInter == 0 && mInterstitial != null && mInterstitial.isLoaded()) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mInterstitial.show();
					AdController.mTrumpfInterstitalCount = 1;
				}
			});
		}
	}

	private InterstitialAd mInterstitial;

	private class DownloadAvatarImage extends AsyncTask<String, Void, String> {
		private int player;
		private String pid;
		@Override
		protected void onPreExecute() {
		}

		@Override
		protected String doInBackground(String... params) {
			player = Integer.valueOf(params[1]);
			pid = params[2];
			Helper.downloadFilefromUrl(mCtx, params[0], "profilePic" + params[1]);
			return "profilePic" + params[1];
		}

		@Override
		protected void onProgressUpdate(Void... values) {
		}

		@Override
		protected void onPostExecute(String filename) {
			if (!isCancelled()) {
				createAvatarIcon(filename, player, pid);
			}
		}
	}

	private void createAvatarIcon(String avatarFilename, int player, String pid) {
		File avatarFile = new File(mCtx.getFilesDir(), avatarFilename);
		if (avatarFile.exists()) {
			final BitmapFactory.Options option = new BitmapFactory.Options();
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
			AvatarSprite avatarSprite = new AvatarSprite(mCtx,0f,0f,avatarTextureRegion, avatarHotRegion,getVertexBufferObjectManager(), player, pid, mAnimation);
			mScene.registerTouchArea(avatarSprite);
			mAnimation.setAvatar(avatarSprite, player);
		}
	}

	private void createCarpetBanner() {
		File carpetBanner = new File(mCtx.getFilesDir(), AdController.mCarpetBannerFileName);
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

	public static class AddWIFIMessage extends ServerMessage implements
			IClientMessage {
		private int mID;
		private String mMessage;

		public AddWIFIMessage() {
		}

		public AddWIFIMessage(final int pID, final String pMessage) {
			this.mID = pID;
			this.mMessage = pMessage;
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

		@Override
		protected void onReadTransmissionData(
				final DataInputStream pDataInputStream) throws IOException {
			this.mID = pDataInputStream.readInt();
			this.mMessage = pDataInputStream.readUTF();
		}

		@Override
		protected void onWriteTransmissionData(
				final DataOutputStream pDataOutputStream) throws IOException {
			pDataOutputStream.writeInt(this.mID);
			pDataOutputStream.writeUTF(this.mMessage);
		}
	}

	public class SocketServerDiscoveryServerListener
			implements
			SocketServerDiscoveryServer.ISocketServerDiscoveryServerListener<IDiscoveryData.DefaultDiscoveryData> {

		@Override
		public void onStarted(
				SocketServerDiscoveryServer<IDiscoveryData.DefaultDiscoveryData> pSocketServerDiscoveryServer) {
		}

		@Override
		public void onTerminated(
				SocketServerDiscoveryServer<IDiscoveryData.DefaultDiscoveryData> pSocketServerDiscoveryServer) {
		}

		@Override
		public void onException(
				SocketServerDiscoveryServer<IDiscoveryData.DefaultDiscoveryData> pSocketServerDiscoveryServer,
				final Throwable pThrowable) {
			Debug.e(pThrowable);
		}

		@Override
		public void onDiscovered(
				SocketServerDiscoveryServer<IDiscoveryData.DefaultDiscoveryData> pSocketServerDiscoveryServer,
				final InetAddress pInetAddress, final int pServerPort) {
		}
	}

}
