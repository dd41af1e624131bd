package ch.weltarel.swissjass;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.UUID;

/**
 * Sets up and runs the bluetooth connection between two games: a thread that
 * listens for an incoming connection (host), a thread that connects to a
 * device (client) and a thread that reads the connection while it lasts.
 * It reports to the game's handler:
 * 1 state change (state in arg1), 2 message read (count in arg1, bytes in obj),
 * 4 device name ("device_name"), 5 toast ("toast", "Action" 0: end the game).
 * Each message goes over the byte stream after its length, so that it is read whole.
 */
public class BluetoothService {
	// States (getState, arg1 of the state change message)
	private static final int STATE_NONE = 0;
	private static final int STATE_LISTEN = 1;
	private static final int STATE_CONNECTING = 2;
	private static final int STATE_CONNECTED = 3;

	// Handler messages
	private static final int MESSAGE_STATE_CHANGE = 1;
	private static final int MESSAGE_READ = 2;
	private static final int MESSAGE_DEVICE_NAME = 4;
	private static final int MESSAGE_TOAST = 5;

	private static final String NAME_SECURE = "SwissJassSecure";
	private static final String NAME_INSECURE = "SwissJassInsecure";
	private static final UUID UUID_SECURE = UUID.fromString("19e8df66-5d1c-44cd-8119-139615254995");
	private static final UUID UUID_INSECURE = UUID.fromString("cae6a133-c2f4-47a2-a99f-c4bf3bbde77f");

	private final Context mCtx;
	private final Handler mHandler;
	private final BluetoothAdapter mAdapter;
	private AcceptThread mSecureAcceptThread;
	private AcceptThread mInsecureAcceptThread;
	private ConnectThread mConnectThread;
	private ConnectedThread mConnectedThread;
	private int mState;

	public BluetoothService(Context context, Handler handler) {
		mCtx = context;
		mHandler = handler;
		mAdapter = BluetoothAdapter.getDefaultAdapter();
		mState = STATE_NONE;
	}

	private synchronized void setState(int state) {
		mState = state;
		mHandler.obtainMessage(MESSAGE_STATE_CHANGE, state, -1).sendToTarget();
	}

	public synchronized int getState() {
		return mState;
	}

	/** Host: waits for a client to connect (secure and insecure). */
	public synchronized void start() {
		cancelConnect();
		cancelConnected();
		setState(STATE_LISTEN);
		if (mSecureAcceptThread == null) {
			mSecureAcceptThread = new AcceptThread(true);
			mSecureAcceptThread.start();
		}
		if (mInsecureAcceptThread == null) {
			mInsecureAcceptThread = new AcceptThread(false);
			mInsecureAcceptThread.start();
		}
	}

	/** Client: connects to the host's device. */
	public synchronized void connect(BluetoothDevice device, boolean secure) {
		if (mState == STATE_CONNECTING) {
			cancelConnect();
		}
		cancelConnected();
		mConnectThread = new ConnectThread(device, secure);
		mConnectThread.start();
		setState(STATE_CONNECTING);
	}

	private synchronized void connected(BluetoothSocket socket, BluetoothDevice device) {
		mConnectThread = null;
		cancelConnected();
		cancelAccept();
		mConnectedThread = new ConnectedThread(socket);
		mConnectedThread.start();

		Message msg = mHandler.obtainMessage(MESSAGE_DEVICE_NAME);
		Bundle bundle = new Bundle();
		bundle.putString("device_name", device == null ? null : device.getName());
		msg.setData(bundle);
		mHandler.sendMessage(msg);

		setState(STATE_CONNECTED);
	}

	/** Ends every connection and stops listening. */
	public synchronized void stop() {
		cancelConnect();
		cancelConnected();
		cancelAccept();
		setState(STATE_NONE);
	}

	/** Sends the bytes to the connected device. */
	public void write(byte[] out) {
		ConnectedThread r;
		synchronized (this) {
			if (mState != STATE_CONNECTED) return;
			r = mConnectedThread;
		}
		r.write(out);
	}

	private void cancelConnect() {
		if (mConnectThread != null) {
			mConnectThread.cancel();
			mConnectThread = null;
		}
	}

	private void cancelConnected() {
		if (mConnectedThread != null) {
			ConnectedThread thread = mConnectedThread;
			mConnectedThread = null;
			thread.cancel();
		}
	}

	private void cancelAccept() {
		if (mSecureAcceptThread != null) {
			mSecureAcceptThread.cancel();
			mSecureAcceptThread = null;
		}
		if (mInsecureAcceptThread != null) {
			mInsecureAcceptThread.cancel();
			mInsecureAcceptThread = null;
		}
	}

	private void connectionFailed() {
		setState(STATE_NONE);
		sendToast(mCtx.getString(R.string.connection_error_dialog_connection_error));
	}

	private void connectionLost() {
		setState(STATE_NONE);
		sendToast(mCtx.getString(R.string.connection_lost_dialog_connection_lost));
	}

	// the game ends with these toasts (Action 0)
	private void sendToast(String text) {
		Message msg = mHandler.obtainMessage(MESSAGE_TOAST);
		Bundle bundle = new Bundle();
		bundle.putString("toast", text);
		bundle.putInt("Action", 0);
		msg.setData(bundle);
		mHandler.sendMessage(msg);
	}

	/** Listens on a server socket until a client connects or it is cancelled. */
	private class AcceptThread extends Thread {
		private final BluetoothServerSocket mmServerSocket;

		public AcceptThread(boolean secure) {
			BluetoothServerSocket tmp = null;
			try {
				if (secure) {
					tmp = mAdapter.listenUsingRfcommWithServiceRecord(NAME_SECURE, UUID_SECURE);
				} else {
					tmp = mAdapter.listenUsingInsecureRfcommWithServiceRecord(NAME_INSECURE, UUID_INSECURE);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			mmServerSocket = tmp;
		}

		public void run() {
			if (mmServerSocket == null) return;
			while (true) {
				BluetoothSocket socket;
				try {
					socket = mmServerSocket.accept();
				} catch (IOException e) {
					break; // closed by cancel
				}
				synchronized (BluetoothService.this) {
					if (mState == STATE_LISTEN || mState == STATE_CONNECTING) {
						connected(socket, socket.getRemoteDevice());
						return;
					}
					try {
						socket.close(); // not ready or already connected
					} catch (IOException e) {
					}
				}
			}
		}

		public void cancel() {
			try {
				if (mmServerSocket != null) mmServerSocket.close();
			} catch (IOException e) {
			}
			interrupt();
		}
	}

	/** Connects to a device; the game ends when that fails. */
	private class ConnectThread extends Thread {
		private final BluetoothSocket mmSocket;
		private final BluetoothDevice mmDevice;

		public ConnectThread(BluetoothDevice device, boolean secure) {
			mmDevice = device;
			BluetoothSocket tmp = null;
			try {
				if (secure) {
					tmp = device.createRfcommSocketToServiceRecord(UUID_SECURE);
				} else {
					tmp = device.createInsecureRfcommSocketToServiceRecord(UUID_INSECURE);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			mmSocket = tmp;
		}

		public void run() {
			mAdapter.cancelDiscovery();
			try {
				mmSocket.connect();
			} catch (IOException e) {
				try {
					mmSocket.close();
				} catch (IOException e2) {
				}
				synchronized (BluetoothService.this) {
					if (mConnectThread != this) return; // cancelled
					mConnectThread = null;
				}
				connectionFailed();
				return;
			}
			synchronized (BluetoothService.this) {
				if (mConnectThread != this) return; // cancelled
				connected(mmSocket, mmDevice);
			}
		}

		public void cancel() {
			try {
				mmSocket.close();
			} catch (IOException e) {
			}
		}
	}

	/** Reads the connection while it lasts; the game ends when it is lost. */
	private class ConnectedThread extends Thread {
		private final BluetoothSocket mmSocket;

		public ConnectedThread(BluetoothSocket socket) {
			mmSocket = socket;
		}

		public void run() {
			try {
				DataInputStream in = new DataInputStream(mmSocket.getInputStream());
				while (true) {
					byte[] buffer = new byte[in.readInt()];
					in.readFully(buffer);
					mHandler.obtainMessage(MESSAGE_READ, buffer.length, -1, buffer).sendToTarget();
				}
			} catch (IOException e) {
				synchronized (BluetoothService.this) {
					if (mConnectedThread != this) return; // stopped
					mConnectedThread = null;
				}
				connectionLost();
			}
		}

		public synchronized void write(byte[] buffer) {
			try {
				DataOutputStream out = new DataOutputStream(mmSocket.getOutputStream());
				out.writeInt(buffer.length);
				out.write(buffer);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		public void cancel() {
			try {
				mmSocket.close();
			} catch (IOException e) {
			}
			interrupt();
		}
	}
}
