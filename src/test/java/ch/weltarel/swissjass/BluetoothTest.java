package ch.weltarel.swissjass;

import static ch.weltarel.swissjass.TestSupport.field;
import static ch.weltarel.swissjass.TestSupport.tap;
import static ch.weltarel.swissjass.TestSupport.touch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import org.andengine.entity.scene.Scene;
import org.andengine.entity.shape.RectangularShape;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.IOException;
import java.io.PipedOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.BooleanSupplier;

/**
 * Bluetooth play between two games in one process: a host (MPType 1, MPMode 1) waits for the connection, a client
 * (MPType 1, MPMode 2) picks the host in DeviceListActivity and connects. Robolectric's Bluetooth shadows stand in
 * for the devices; the test links the host's and the client's socket.
 */
@RunWith(RobolectricTestRunner.class)
public class BluetoothTest {
	private static final String HOST_ADDRESS = "00:11:22:33:44:55";
	private static final String CLIENT_ADDRESS = "66:77:88:99:AA:BB";

	private final List<ActivityController<?>> controllers = new ArrayList<ActivityController<?>>();
	private Activity host, client;
	private Link toHost, toClient;

	@Before
	public void grantBluetooth() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT,
				Manifest.permission.BLUETOOTH_SCAN);
	}

	@After
	public void endGames() {
		for (ActivityController<?> c : controllers) c.pause().stop().destroy();
		if (toHost != null) toHost.relay.interrupt();
		if (toClient != null) toClient.relay.interrupt();
	}

	@Test
	public void schieberHostAndClientPlayATrick() throws Exception {
		connect(SchieberActivity.class, Partie.GAME_TYP_SCHIEBER_DOPPELT, true);

		// the host starts the game and deals: the client holds the cards the host dealt to its seat (player 2)
		tap(host, 640, 300);
		idle(1000);
		assertEquals(players(host).get(2).getCardStock(), players(client).get(0).getCardStock());
		assertEquals(9, players(client).get(0).getCardStock().size());

		// the host leads and chooses the trumpf in its panel
		assertEquals(3, partie(host).mGameStatus);
		@SuppressWarnings("unchecked")
		Map<String, TouchSprite> trumpf = (Map<String, TouchSprite>) field(field(host, "mAnimation"), "mTrumpfColorRegionMap");
		tap(host, trumpf.get("a"));
		idle(1000);
		assertEquals("a", ((Spiel) field(client, "mSpiel")).getTrumpfColor());

		String[] played = playTrick();
		Stich hostStich = (Stich) field(host, "mStich"), clientStich = (Stich) field(client, "mStich");
		assertEquals(cards(hostStich), cards(clientStich));
		assertTrue(cards(clientStich).contains(played[0]));
		assertTrue(cards(hostStich).contains(played[1]));

		// the trick ends (by a touch of the host or, if it took the trick, the client's): both count the same
		endTrick(hostStich, clientStich);
		Counter hostCounter = (Counter) field(host, "mCounter"), clientCounter = (Counter) field(client, "mCounter");
		int team = hostStich.getWinner() % 2 + 1;
		assertEquals(hostStich.getPoints() * hostCounter.getTrumpfFactor(), hostCounter.getTeamSpielStichPoints(team));
		assertEquals(0, hostCounter.getTeamSpielStichPoints(3 - team));
		for (team = 1; team <= 2; team++) {
			assertEquals(hostCounter.getTeamSpielStichPoints(team), clientCounter.getTeamSpielStichPoints(team));
			assertEquals(hostCounter.getTeamSpielWeisPoints(team), clientCounter.getTeamSpielWeisPoints(team));
		}
	}

	@Test
	public void differenzlerTrickThenLostConnectionEndsBothGames() throws Exception {
		connect(DifferenzlerActivity.class, Partie.GAME_TYP_DIFFERENZLER_VERDECKT, false);

		tap(host, 640, 300);
		idle(1000);
		assertEquals(players(host).get(2).getCardStock(), players(client).get(0).getCardStock());

		// each announces its points in turn on its board (host, computer, client, computer)
		for (int i = 0; i < 10 && partie(host).mGameStatus != 2; i++) {
			for (Activity a : new Activity[] {host, client}) {
				if (partie(a).mGameStatus == 26) {
					@SuppressWarnings("unchecked")
					Map<Integer, TouchText> texts = (Map<Integer, TouchText>) field(field(a, "mAnimation"), "mTouchTextMap");
					tap(a, texts.get(Animation.TOUCH_TEXT_OK));
				}
			}
			idle(1000);
		}

		String[] played = playTrick();
		Stich hostStich = (Stich) field(host, "mStich"), clientStich = (Stich) field(client, "mStich");
		assertEquals(cards(hostStich), cards(clientStich));
		assertTrue(cards(clientStich).contains(played[0]));
		assertTrue(cards(hostStich).contains(played[1]));
		endTrick(hostStich, clientStich);
		CounterDifferenzler hostCounter = (CounterDifferenzler) field(host, "mCounter");
		CounterDifferenzler clientCounter = (CounterDifferenzler) field(client, "mCounter");
		assertEquals(hostStich.getPoints(), hostCounter.getTotalSpielPoints(hostStich.getWinner()));
		for (int p = 0; p < 4; p++) {
			assertEquals(hostCounter.getSpielAnsagePoints(p), clientCounter.getSpielAnsagePoints(p));
			assertEquals(hostCounter.getTotalSpielPoints(p), clientCounter.getTotalSpielPoints(p));
		}

		// the link goes down: both games end with the lost connection's toast
		toHost.cut();
		toClient.cut();
		await("both games end", 10000, () -> host.isFinishing() && client.isFinishing());
		String lost = host.getString(R.string.connection_lost_dialog_connection_lost);
		int toasts = 0;
		for (Toast t : shadowOf(RuntimeEnvironment.getApplication()).getShownToasts()) {
			if (lost.equals(field(Shadow.extract(t), "text"))) toasts++;
		}
		assertEquals(2, toasts);
	}

	// ---------------------------------------------------------------- the two games and their link

	/**
	 * Starts host and client; the client picks the host in DeviceListActivity (paired, or else found by discovery)
	 * and connects, the test links the two sockets; returns once the host has sent the game's set-up.
	 */
	private void connect(Class<? extends Activity> game, int gameTyp, boolean paired) throws Exception {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		BluetoothDevice hostDevice = adapter.getRemoteDevice(HOST_ADDRESS);
		shadowOf(hostDevice).setName("Host");
		BluetoothDevice clientDevice = adapter.getRemoteDevice(CLIENT_ADDRESS);
		shadowOf(clientDevice).setName("Client");
		if (paired) shadowOf(adapter).setBondedDevices(Collections.singleton(hostDevice));

		host = start(game, gameTyp, 1);
		client = start(game, gameTyp, 2);

		// the client's device list: it shows the host, a touch on it returns its address to the game
		Intent pick = shadowOf(client).getNextStartedActivityForResult().intent;
		ActivityController<DeviceListActivity> list = Robolectric.buildActivity(DeviceListActivity.class, pick).setup();
		controllers.add(list);
		if (!paired) {
			list.get().sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, hostDevice));
			idle(50);
		}
		ListView devices = (ListView) ((ViewGroup) list.get().findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(1, devices.getCount());
		assertTrue(devices.getItemAtPosition(0).toString().contains("Host"));
		shadowOf(devices).performItemClick(0);
		assertTrue(list.get().isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(list.get()).getResultCode());
		Intent result = shadowOf(list.get()).getResultIntent();
		assertEquals(HOST_ADDRESS, result.getStringExtra(DeviceListActivity.EXTRA_DEVICE_ADDRESS));

		// every device hands out the same shadow socket: the client's; the host's comes from its server socket
		BluetoothSocket clientSocket = hostDevice.createRfcommSocketToServiceRecord(UUID.randomUUID());
		BluetoothServerSocket server = (BluetoothServerSocket) field(field(service(host), "mSecureAcceptThread"),
				"mmServerSocket");
		BluetoothSocket hostSocket = shadowOf(server).deviceConnected(clientDevice);
		toClient = new Link(clientSocket);
		toHost = new Link(hostSocket);
		shadowOf(hostSocket).setOutputStream(toClient);
		shadowOf(clientSocket).setOutputStream(toHost);
		shadowOf(client).receiveResult(pick, Activity.RESULT_OK, result);

		await("connected", 10000, () -> service(host).getState() == 3 && service(client).getState() == 3);
		// the host's progress dialog sends names and settings, then waits for the touch that starts the game
		await("host ready", 15000, () -> partie(host).mGameStatus == 8 && !((Thread) field(host, "mProgressThread")).isAlive());
		idle(500);
		assertEquals(partie(host).mGameTyp, partie(client).mGameTyp);
	}

	private Activity start(Class<? extends Activity> game, int gameTyp, int mode) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), game);
		intent.putExtra("GameTyp", gameTyp);
		intent.putExtra("MPType", 1);
		intent.putExtra("MPMode", mode);
		if (mode == 2) intent.putExtra("ClientPlayer", 2);
		ActivityController<? extends Activity> c = Robolectric.buildActivity(game, intent).setup();
		controllers.add(c);
		return c.get();
	}

	/** Host and client (the partner, player 2) play their cards by touch, the computer the others'; returns theirs. */
	private String[] playTrick() {
		String[] played = new String[2];
		for (int i = 0; i < 12 && (played[0] == null || played[1] == null || stichSize(host) < 4 || stichSize(client) < 4); i++) {
			if (partie(host).mGameStatus == 2 && played[0] == null) played[0] = playCard(host);
			else if (partie(client).mGameStatus == 2 && played[1] == null) played[1] = playCard(client);
			idle(1000);
		}
		assertEquals(4, stichSize(host));
		assertEquals(4, stichSize(client));
		return played;
	}

	/** Touches on until both have started the next trick: the host's touch, or the client's if it took the trick. */
	private void endTrick(Stich hostStich, Stich clientStich) {
		for (int i = 0; i < 12 && (field(host, "mStich") == hostStich || field(client, "mStich") == clientStich); i++) {
			int hostStatus = partie(host).mGameStatus;
			if (hostStatus == 5 || hostStatus == 10) tap(host, 640, 300);
			else if (partie(client).mGameStatus == 22) tap(client, 640, 300);
			idle(1000);
		}
		assertTrue(field(host, "mStich") != hostStich);
		assertTrue(field(client, "mStich") != clientStich);
	}

	/**
	 * One direction of the link between the two sockets, a plain byte stream: a relay thread hands the bytes written
	 * on one side to the other side's input as they come, what was written meanwhile in one piece. cut() closes the
	 * other side's input: its read ends as when the connection is lost.
	 */
	private static final class Link extends PipedOutputStream {
		private static final byte[] END = new byte[0];
		private final BlockingQueue<byte[]> queue = new LinkedBlockingQueue<byte[]>();
		final Thread relay;

		Link(final BluetoothSocket to) {
			final PipedOutputStream feeder = ((ShadowBluetoothSocket) Shadow.extract(to)).getInputStreamFeeder();
			relay = new Thread(new Runnable() {
				public void run() {
					try {
						while (true) {
							byte[] message = queue.take();
							if (message == END) {
								feeder.close();
								return;
							}
							feeder.write(message);
							if (queue.isEmpty()) feeder.flush();
						}
					} catch (InterruptedException e) {
					} catch (IOException e) {
					}
				}
			}, "bluetooth-link");
			relay.setDaemon(true);
			relay.start();
		}

		@Override
		public void write(int b) {
			write(new byte[] {(byte) b}, 0, 1);
		}

		@Override
		public void write(byte[] b, int off, int len) {
			byte[] message = new byte[len];
			System.arraycopy(b, off, message, 0, len);
			queue.add(message);
		}

		@Override
		public void flush() {
		}

		@Override
		public void close() {
		}

		void cut() {
			queue.add(END);
		}
	}

	// ---------------------------------------------------------------- touches

	/**
	 * The local player drags a playable card of its hand up onto the table (trying the cards from the front of the
	 * fan); returns the card the game took.
	 */
	private static String playCard(Activity a) {
		Partie p = partie(a);
		List<CardTouchSprite> hand = new ArrayList<CardTouchSprite>();
		for (Scene.ITouchArea t : ((Scene) field(a, "mScene")).getTouchAreas()) {
			if (t instanceof CardTouchSprite && ((CardTouchSprite) t).getY() > 400) hand.add((CardTouchSprite) t);
		}
		Collections.reverse(hand);
		for (CardTouchSprite c : hand) {
			Stich stich = (Stich) field(a, "mStich");
			int before = stich.getCardCount();
			if (!KI.isPossible(p.getLastSpiel(), c.getCard(), p.getPlayers().get(0).getCardStock(), stich)) continue;
			float[] at = c.convertLocalToSceneCoordinates(c.getWidth() / 2, c.getHeight() / 4);
			touch(a, at[0], at[1], MotionEvent.ACTION_DOWN);
			touch(a, at[0], at[1] - 150, MotionEvent.ACTION_MOVE);
			touch(a, at[0], at[1] - 300, MotionEvent.ACTION_UP);
			idle(100);
			if (stich.getCardCount() > before) return stich.getCards().get(before).getCard();
		}
		fail("no card could be played");
		return null;
	}

	// ---------------------------------------------------------------- time and state

	/** Runs the main looper (the games' update loops and handlers) while the Bluetooth threads run in real time. */
	private static void idle(long ms) {
		for (long t = 0; t < ms; t += 50) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try {
				Thread.sleep(2);
			} catch (InterruptedException e) {
			}
		}
	}

	private static void await(String what, long timeoutMs, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + timeoutMs;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) fail("timed out waiting: " + what);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
			}
		}
	}

	private static BluetoothService service(Activity a) {
		return (BluetoothService) field(a, "mBluetoothService");
	}

	private static Partie partie(Activity a) {
		return (Partie) field(a, "mPartie");
	}

	@SuppressWarnings("unchecked")
	private static List<Player> players(Activity a) {
		return (List<Player>) field(a, "mPlayers");
	}

	private static int stichSize(Activity a) {
		Stich s = (Stich) field(a, "mStich");
		return s == null ? 0 : s.getCardCount();
	}

	private static List<String> cards(Stich s) {
		List<String> cards = new ArrayList<String>();
		for (Card c : s.getCards()) cards.add(c.getCard());
		return cards;
	}
}
