package ch.weltarel.swissjass;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.widget.EditText;
import com.loopj.android.http.RequestParams;
import java.net.UnknownHostException;
import org.andengine.entity.scene.IOnSceneTouchListener;
import org.andengine.examples.adt.messages.client.ClientMessageFlags;
import org.andengine.examples.adt.messages.server.ServerMessageFlags;
import org.andengine.extension.multiplayer.protocol.client.connector.ServerConnector;
import org.andengine.extension.multiplayer.protocol.shared.SocketConnection;
import org.andengine.extension.multiplayer.protocol.util.WifiUtils;
import org.andengine.ui.activity.SimpleBaseGameActivity;
import sfs2x.client.core.IEventListener;

public class SchieberActivity extends SimpleBaseGameActivity implements IOnSceneTouchListener, ClientMessageFlags, ServerMessageFlags, IEventListener {

	private Partie mPartie;
	private Counter mCounter;

	private EditText ipEditText;

	private Context mCtx;

	private String mConnectedDeviceName = null;

	private ProgressDialog mProgressDialog;
	private ProgressThread mProgressThread;

	private Animation mAnimation;

	private ServerConnector<SocketConnection> mServerConnector;
	private String mServerIP = "127.0.0.1";

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
			case 8:
				return new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_info).setTitle(R.string.enter_server_ip).setCancelable(false).setView(this.ipEditText).setPositiveButton(R.string.connectButton, new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface pDialog, final int pWhich) {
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

			case 5:
				mProgressDialog = new ProgressDialog(this);
				mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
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

			case 10:
				return getConnectingDialog();

			case 11:
				return getConnectionErrorDialog();

			case 12:
				return getLoginDialog();

			case 21:
				return getPasswordDialog();

			case 13:
				return getLoginErrorDialog();

			case 14:
				return getConnectionLostDialog();

			case 15:
				return getRoomDialog();

			case 16:
				return getCreateRoomDialog();

			case 17:
				return getCreateRoomDialog();

			case 18:
				return getSubscriptionDialog();

			case 19:
				return getCreateRoomErrorDialog();

			case 20:
				return getUpdateDialog();

		}
		return mProgressDialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		removeDialog(id);
		switch (id) {

			case 5:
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
		showCounter();
		removeAd();
		hideChat();
		writeStatistic();

		mAnimation.showEndPanel(mCounter, pGameEndMode, mPartie.mMultiplayerMode, mPartie.mMultiplayerType);

		mPartie.mGameStatus = 7;

		if (mPartie.mMultiplayerMode == 1) {
			this.sendMessage(18, mCounter.getPartieStichPoints(0) + "," + mCounter.getPartieWeisPoints(0) + "," + mCounter.getPartieStiche(0) + "," + mCounter.getPartieStichPoints(1) + "," + mCounter.getPartieWeisPoints(1) + "," + mCounter.getPartieStiche(1) + "," + mCounter.getPartieStichPoints(2) + "," + mCounter.getPartieWeisPoints(2) + "," + mCounter.getPartieStiche(2) + "," + mCounter.getPartieStichPoints(3) + "," + mCounter.getPartieWeisPoints(3) + "," + mCounter.getPartieStiche(3) + "," + pGameEndMode);
		}

		// Report the finished hosted game to the online log
		if (mPartie.mMultiplayerMode == 1) {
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

}
