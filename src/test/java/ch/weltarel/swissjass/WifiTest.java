/*
 * Runs Wi-Fi multiplayer end to end inside one JVM: a Schieber or Differenzler host activity and a
 * client activity talk over loopback sockets, while the test drives both through taps on their
 * scenes. The activities are built with Robolectric controllers kept in start order, so the host
 * is always the first entry and later helpers find it there. waitFor alternates short sleeps with
 * idling the main looper, so the network threads and the game loop both make progress while the
 * test checks a condition. Game state is read by reflection (mPartie, mSpiel, mStich, mCounter) to
 * compare what host and client hold.
 */
package ch.weltarel.swissjass;

import static ch.weltarel.swissjass.TestSupport.field;
import static ch.weltarel.swissjass.TestSupport.tap;
import static ch.weltarel.swissjass.TestSupport.touch;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;

import org.andengine.examples.adt.messages.server.ConnectionCloseServerMessage;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.shape.RectangularShape;
import org.andengine.extension.multiplayer.protocol.adt.message.client.IClientMessage;
import org.andengine.extension.multiplayer.protocol.adt.message.server.IServerMessage;
import org.andengine.extension.multiplayer.protocol.client.IServerMessageHandler;
import org.andengine.extension.multiplayer.protocol.client.connector.ServerConnector;
import org.andengine.extension.multiplayer.protocol.client.connector.SocketConnectionServerConnector;
import org.andengine.extension.multiplayer.protocol.server.IClientMessageHandler;
import org.andengine.extension.multiplayer.protocol.server.SocketServer;
import org.andengine.extension.multiplayer.protocol.server.connector.ClientConnector;
import org.andengine.extension.multiplayer.protocol.server.connector.SocketConnectionClientConnector;
import org.andengine.extension.multiplayer.protocol.shared.SocketConnection;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import web.WebStandIn;

/**
 * Wi-Fi multiplayer: a host and a client activity in one JVM over 127.0.0.1 (ports 4444, 4445, 4446 as the code
 * names them), Robolectric's WifiManager giving 127.0.0.1 as the device's address and broadcast address.
 */
@RunWith(RobolectricTestRunner.class)
public class WifiTest {
	/**
	 * Filled by start in launch order. host() runs before client(), so index 0 is the host, which
	 * hostLeaves relies on, and the last entry is the host when client() looks it up.
	 */
	private final List<ActivityController<?>> controllers = new ArrayList<ActivityController<?>>();

	@Before
	public void wifiOnLoopback() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		WifiManager wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		DhcpInfo dhcp = new DhcpInfo();
		// DhcpInfo holds the address low byte first, so 0x0100007F is 127.0.0.1. With the all-ones
		// netmask the broadcast address (ip | ~netmask) is that same address.
		dhcp.ipAddress = 0x0100007F;
		dhcp.netmask = 0xFFFFFFFF;
		shadowOf(wm).setDhcpInfo(dhcp);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setInetAddress(InetAddress.getByAddress(new byte[] {127, 0, 0, 1}));
		shadowOf(wm).setConnectionInfo(info);
		// cards are played by a touch (not dragged)
		pref("cardPlayType", "1");
	}

	/** The fixed ports must be free for the next test. */
	@After
	public void destroyActivities() {
		// hostLeaves may already have destroyed the host, so only activities that are still alive
		// are torn down; destroying them closes their sockets.
		for (ActivityController<?> c : controllers) {
			if (!c.get().isDestroyed()) {
				c.pause().stop().destroy();
			}
		}
		WebStandIn.stop();
		// Reset so the next test's activities set up their ads again rather than reusing the state
		// of this one.
		AdController.adsInitialized = false;
	}

	/** The banner ads of the web stand-in's ad properties (a banner at each game's end). */
	private static void bannerAds() throws Exception {
		// The ad properties are read only after WebStandIn is running, since readAdProperties is
		// served by it.
		WebStandIn.start();
		AdsTest.readAdProperties();
	}

	// ---------------------------------------------------------------- tests

	@Test
	public void addWifiMessageIsFramedByFlagAndReadBackThroughTheConnectors() throws Exception {
		// Checks the wire form first: a short flag 1, then the int id 52, then the UTF message,
		// and nothing after it.
		SchieberActivity.AddWIFIMessage out = new SchieberActivity.AddWIFIMessage(52, "52,3,2");
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		out.transmit(new DataOutputStream(bytes));
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
		assertEquals(1, in.readShort());
		assertEquals(52, in.readInt());
		assertEquals("52,3,2", in.readUTF());
		assertEquals(0, in.available());

		final BlockingQueue<String> atServer = new LinkedBlockingQueue<String>();
		final BlockingQueue<String> atClient = new LinkedBlockingQueue<String>();
		int port;
		// Binding port 0 lets the OS pick a free port, which is released again for the
		// SocketServer to bind.
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		// The server decodes client messages with flag 1 as DifferenzlerActivity.AddWIFIMessage,
		// while the client decodes server messages with flag 1 as SchieberActivity's class. Each
		// direction therefore crosses between the two games' message classes.
		SocketServer<SocketConnectionClientConnector> server = new SocketServer<SocketConnectionClientConnector>(port, null,
				new SocketServer.ISocketServerListener<SocketConnectionClientConnector>() {
					public void onStarted(SocketServer<SocketConnectionClientConnector> s) {
					}

					public void onTerminated(SocketServer<SocketConnectionClientConnector> s) {
					}

					public void onException(SocketServer<SocketConnectionClientConnector> s, Throwable t) {
						atServer.add("exception " + t);
					}
				}) {
			@Override
			protected SocketConnectionClientConnector newClientConnector(SocketConnection connection) {
				SocketConnectionClientConnector cc = new SocketConnectionClientConnector(connection);
				cc.registerClientMessage((short) 1, DifferenzlerActivity.AddWIFIMessage.class, new IClientMessageHandler<SocketConnection>() {
					public void onHandleMessage(ClientConnector<SocketConnection> c, IClientMessage m) {
						atServer.add(field(m, "mID") + " " + field(m, "mMessage"));
					}
				});
				return cc;
			}
		};
		server.start();
		ServerConnector<SocketConnection> connector = new SocketConnectionServerConnector(
				new SocketConnection(new Socket("127.0.0.1", port)), null);
		// The close message is registered under Short.MIN_VALUE; without a handler the client
		// could not decode the second broadcast.
		connector.registerServerMessage(Short.MIN_VALUE, ConnectionCloseServerMessage.class, new IServerMessageHandler<SocketConnection>() {
			public void onHandleMessage(ServerConnector<SocketConnection> c, IServerMessage m) {
				atClient.add("close");
			}
		});
		connector.registerServerMessage((short) 1, SchieberActivity.AddWIFIMessage.class, new IServerMessageHandler<SocketConnection>() {
			public void onHandleMessage(ServerConnector<SocketConnection> c, IServerMessage m) {
				atClient.add(field(m, "mID") + " " + field(m, "mMessage"));
			}
		});
		// The connection's reader must run before messages are sent, or nothing reaches the
		// handlers that fill the queues.
		connector.getConnection().start();
		try {
			DifferenzlerActivity.AddWIFIMessage up = new DifferenzlerActivity.AddWIFIMessage();
			up.set(57, "57,1,48");
			connector.sendClientMessage(up);
			assertEquals("57 57,1,48", atServer.poll(5, TimeUnit.SECONDS));
			// Both broadcasts go over one connection, so the queue must see the AddWIFIMessage
			// before "close".
			server.sendBroadcastServerMessage(new SchieberActivity.AddWIFIMessage(4, "4,a,2,1,-1,2,1"));
			server.sendBroadcastServerMessage(new ConnectionCloseServerMessage());
			assertEquals("4 4,a,2,1,-1,2,1", atClient.poll(5, TimeUnit.SECONDS));
			assertEquals("close", atClient.poll(5, TimeUnit.SECONDS));
		} finally {
			connector.terminate();
			server.terminate();
		}
	}

	@Test
	public void schieberHostAndClientPlayAGameAndTheNextDeal() throws Exception {
		bannerAds();
		Bundle game = new Bundle();
		game.putInt("GameTyp", 0);
		game.putInt("OpenGamePlayer", 2); // the client announces trumpf and leads
		final SchieberActivity host = host(SchieberActivity.class, game, "Anna");
		final SchieberActivity client = client(SchieberActivity.class, game, 2, "Beat");
		// Each side shows the other's name from the preference player1 set before it started: seat
		// 2 on the host is the client, seat 0 on the client is the host.
		assertEquals("Beat", ((Animation) field(host, "mAnimation")).getPlayerNames()[2]);
		assertEquals("Anna", ((Animation) field(client, "mAnimation")).getPlayerNames()[0]);

		tap(host, 640, 700); // "touch the screen to start"
		waitFor("the client's trumpf panel", () -> partie(client).mGameStatus == 3
				&& shown(client, TouchSprite.class, Animation.TRUMPF_COLOR_SPRITE, 0));
		tapArea(client, TouchSprite.class, Animation.TRUMPF_COLOR_SPRITE, 0);
		waitFor("the client's turn", () -> partie(client).mGameStatus == 2);
		// After the client picks the first trumpf colour, host and client must agree on both the
		// colour and the player who chose it.
		String trumpf = spiel(host).getTrumpfColor();
		assertFalse(trumpf.isEmpty());
		assertEquals(trumpf, spiel(client).getTrumpfColor());
		assertEquals(spiel(host).getTrumpfPlayer(), spiel(client).getTrumpfPlayer());

		String clientCard = tapPlayableCard(client);
		waitFor("the host's turn", () -> partie(host).mGameStatus == 2);
		assertTrue(cards(stich(host)).contains(clientCard));
		String hostCard = tapPlayableCard(host);
		// The trick is complete on both sides once each holds four cards; the lists are then
		// compared card for card and in order.
		waitFor("the full trick on both", () -> stich(host).getCardCount() == 4 && stich(client).getCardCount() == 4);
		assertEquals(cards(stich(host)), cards(stich(client)));
		assertTrue(cards(stich(client)).contains(hostCard));

		// the trick is over: the host, or the client when asked (it won the trick), touches the screen to go on,
		// also past a Weis or Stoecke shown after the first trick
		waitFor("the end of the trick", () -> partie(host).mGameStatus == 5 || partie(client).mGameStatus == 22);
		// The winner and points are taken before the next loop, which moves on to a new trick.
		final int winner = partie(host).mWinner;
		final int trickPoints = stich(host).getPoints();
		// waitFor calls this condition repeatedly, so each round taps whichever side is currently
		// asking to go on, until both have started trick 2.
		waitFor("the next trick", () -> {
			if (partie(client).mGameStatus == 22) {
				tapTable(client);
			} else if (partie(host).mGameStatus == 5 || partie(host).mGameStatus == 10) {
				tapTable(host);
			}
			return spiel(host).getStichCount() == 2 && spiel(client).getStichCount() == 2;
		});
		// Extra looper time lets both counters book the trick before they are compared.
		idle(500);
		Counter hc = (Counter) field(host, "mCounter"), cc = (Counter) field(client, "mCounter");
		// The trick's points are scaled by the trumpf factor and booked to the winner's team. For
		// example, 25 points at factor 2 give 50. Teams are indexed 1 and 2 in the counter.
		assertEquals(trickPoints * hc.getTrumpfFactor(), hc.getTeamPartieStichPoints(KI.getTeam(winner)));
		assertEquals(hc.getTeamPartieStichPoints(1), cc.getTeamPartieStichPoints(1));
		assertEquals(hc.getTeamPartieStichPoints(2), cc.getTeamPartieStichPoints(2));
		assertEquals(hc.getTeamPartieWeisPoints(1), cc.getTeamPartieWeisPoints(1));
		assertEquals(hc.getTeamPartieWeisPoints(2), cc.getTeamPartieWeisPoints(2));

		playToTheNextDeal(host, client);
		hostLeaves(client);
	}

	@Test
	public void schieberDealNamesThePlayerWhoOpens() throws Exception {
		Bundle game = new Bundle();
		game.putInt("GameTyp", 0);
		game.putInt("OpenGamePlayer", 2);
		SchieberActivity host = host(SchieberActivity.class, game, "Anna");
		client(SchieberActivity.class, game, 2, "Beat");
		// a second connection to the host receives its broadcasts as the client does
		final BlockingQueue<String> deal = new LinkedBlockingQueue<String>();
		// Connects to the host's port 4444 directly, so the test receives the same broadcasts the
		// client gets without going through an activity.
		ServerConnector<SocketConnection> listener = new SocketConnectionServerConnector(
				new SocketConnection(new Socket("127.0.0.1", 4444)), null);
		listener.registerServerMessage((short) 1, SchieberActivity.AddWIFIMessage.class, new IServerMessageHandler<SocketConnection>() {
			public void onHandleMessage(ServerConnector<SocketConnection> c, IServerMessage m) {
				String message = (String) field(m, "mMessage");
				// Only messages beginning "0," are kept; the test reads these as the deal.
				if (message.startsWith("0,")) deal.add(message);
			}
		});
		listener.getConnection().start();
		try {
			tap(host, 640, 700);
			for (int player = 0; player < 4; player++) {
				// Four deal messages are expected in seat order 0 to 3, each within 5 s. A timeout
				// leaves cards null, and the endsWith call then fails the test.
				String cards = deal.poll(5, TimeUnit.SECONDS);
				assertTrue(cards, cards.endsWith("," + player + ",2")); // the seat dealt to, then the client who opens
			}
		} finally {
			listener.terminate();
		}
	}

	@Test
	public void differenzlerHostAndClientPlayAGameAndTheNextDeal() throws Exception {
		bannerAds();
		Bundle game = new Bundle();
		game.putInt("GameTyp", 6);
		game.putInt("OpenGamePlayer", 1); // the client announces first and leads
		final DifferenzlerActivity host = host(DifferenzlerActivity.class, game, "Anna");
		final DifferenzlerActivity client = client(DifferenzlerActivity.class, game, 1, "Beat");

		tap(host, 640, 700);
		waitFor("the client's announcement", () -> partie(client).mGameStatus == 26
				&& shown(client, TouchText.class, Animation.TOUCH_TEXT, Animation.TOUCH_TEXT_OK));
		// The up arrows add 10 and 1, so the client announces 11; the host later adds only 10.
		tapArea(client, ButtonSprite.class, Animation.ARROW_BUTTON_SPRITE, ButtonSprite.ARROW_UP_2_BUTTON); // +10
		tapArea(client, ButtonSprite.class, Animation.ARROW_BUTTON_SPRITE, ButtonSprite.ARROW_UP_3_BUTTON); // +1
		idle(50);
		tapArea(client, TouchText.class, Animation.TOUCH_TEXT, Animation.TOUCH_TEXT_OK);
		waitFor("the host's announcement", () -> partie(host).mGameStatus == 26
				&& shown(host, TouchText.class, Animation.TOUCH_TEXT, Animation.TOUCH_TEXT_OK));
		tapArea(host, ButtonSprite.class, Animation.ARROW_BUTTON_SPRITE, ButtonSprite.ARROW_UP_2_BUTTON); // +10
		idle(50);
		tapArea(host, TouchText.class, Animation.TOUCH_TEXT, Animation.TOUCH_TEXT_OK);
		waitFor("the client's turn", () -> partie(client).mGameStatus == 2);
		CounterDifferenzler hc = (CounterDifferenzler) field(host, "mCounter");
		CounterDifferenzler cc = (CounterDifferenzler) field(client, "mCounter");
		// The client sits on seat 1 and the host on seat 0, so 11 and 10 appear there, and all
		// four seats must match on both sides.
		assertEquals(11, hc.getSpielAnsagePoints(1));
		assertEquals(10, cc.getSpielAnsagePoints(0));
		for (int p = 0; p < 4; p++) {
			assertEquals(hc.getSpielAnsagePoints(p), cc.getSpielAnsagePoints(p));
		}

		String clientCard = tapPlayableCard(client);
		waitFor("the host's turn", () -> partie(host).mGameStatus == 2);
		assertTrue(cards(stich(host)).contains(clientCard));
		String hostCard = tapPlayableCard(host);
		waitFor("the full trick on both", () -> stich(host).getCardCount() == 4 && stich(client).getCardCount() == 4);
		assertEquals(cards(stich(host)), cards(stich(client)));
		assertTrue(cards(stich(client)).contains(hostCard));
		waitFor("the end of the trick", () -> partie(host).mGameStatus == 5 || partie(host).mGameStatus == 21);
		final int winner = stich(host).getWinner();
		final int trickPoints = stich(host).getPoints();
		// On the first trick the winner's total equals that trick's points, so this waits until
		// the client has booked the trick before the arrays are compared.
		waitFor("the trick counted on the client", () -> cc.getTotalSpielPoints(winner) == trickPoints);
		int[] hostPoints = new int[4], clientPoints = new int[4];
		for (int p = 0; p < 4; p++) {
			hostPoints[p] = hc.getTotalSpielPoints(p);
			clientPoints[p] = cc.getTotalSpielPoints(p);
			assertEquals(hc.getSpielDifferenzPoints(p), cc.getSpielDifferenzPoints(p));
		}
		assertArrayEquals(hostPoints, clientPoints);
		assertEquals(trickPoints, hostPoints[winner]);

		playToTheNextDeal(host, client);
		hostLeaves(client);
	}

	// ---------------------------------------------------------------- set-up

	private static void pref(String key, String value) {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString(key, value).commit();
	}

	/** The game's other tricks, its end (where the client shows the banner ad) and the next game's deal on the client. */
	private void playToTheNextDeal(Activity host, Activity client) throws InterruptedException {
		// The client's current Spiel object is kept so that a fresh one can be told apart once the
		// next game is dealt.
		Spiel first = spiel(client);
		waitFor("the next game's deal on the client", () -> {
			playOn(host);
			playOn(client);
			// The deal is complete when the local hand, player 0, holds 9 cards (36 cards over 4
			// players).
			return spiel(client) != first && partie(client).getPlayers().get(0).getCardStock().size() == 9;
		});
	}

	/** One move of a player for the status its game is in: a trumpf, a card, a touch to go on. */
	private static void playOn(Activity a) {
		// Status values are the ones the tests wait on: 3 with the trumpf panel, 26 with the OK
		// text, 2 for a card to play, and 5, 6, 10 and 22 for a tap on the table. Any other status
		// does nothing, and the caller's loop simply tries again.
		int status = partie(a).mGameStatus;
		if (status == 3 && shown(a, TouchSprite.class, Animation.TRUMPF_COLOR_SPRITE, 0)) {
			tapArea(a, TouchSprite.class, Animation.TRUMPF_COLOR_SPRITE, 0);
		} else if (status == 26 && shown(a, TouchText.class, Animation.TOUCH_TEXT, Animation.TOUCH_TEXT_OK)) {
			tapArea(a, TouchText.class, Animation.TOUCH_TEXT, Animation.TOUCH_TEXT_OK);
		} else if (status == 2) {
			tapPlayableCard(a);
		} else if (status == 5 || status == 6 || status == 10 || status == 22) {
			tapTable(a);
		}
	}

	/** Starts the host (MPType 2, MPMode 1, one remote player); it shows its address while it waits. */
	private <T extends Activity> T host(Class<T> cls, Bundle game, String name) {
		// The name is stored before the activity starts, so the activity reads it as its own
		// player name.
		pref("player1", name);
		Bundle b = new Bundle(game);
		b.putInt("MPType", 2);
		b.putInt("MPMode", 1);
		b.putInt("RemotePlayerCounter", 1);
		T host = start(cls, b);
		idle(50);
		// The waiting dialog must already show the loopback address that wifiOnLoopback supplied.
		ProgressDialog waiting = (ProgressDialog) field(host, "mProgressDialog");
		assertTrue(waiting.isShowing());
		assertTrue(String.valueOf(shadowOf(waiting).getMessage()).endsWith("127.0.0.1"));
		return host;
	}

	/**
	 * Starts a client (MPType 2, MPMode 2) on the given seat: it finds the host by discovery, and the connect
	 * button of its address dialog sends its seat and name. Returns when the host has started the game.
	 */
	private <T extends Activity> T client(Class<T> cls, Bundle game, int seat, String name) throws Exception {
		// Must be called right after host(), since the last controller is taken to be the host.
		final Activity host = controllers.get(controllers.size() - 1).get();
		pref("player1", name);
		Bundle b = new Bundle(game);
		b.putInt("MPType", 2);
		b.putInt("MPMode", 2);
		b.putInt("ClientPlayer", seat);
		T client = start(cls, b);
		// The host's ProgressDialog is itself an AlertDialog, so the latest dialog only counts
		// once it is something other than a ProgressDialog.
		waitFor("the address dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		assertEquals("127.0.0.1", ((EditText) field(client, "ipEditText")).getText().toString());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// the host's progress thread sends the names and settings, then closes its dialog
		waitFor("the host ready", () -> partie(host).mGameStatus == 8 && !((Thread) field(host, "mProgressThread")).isAlive());
		// The host started with one remote player; this count reaching 0 means the client's seat
		// was filled.
		assertEquals(0, partie(host).mRemotePlayerCounter);
		idle(100);
		return client;
	}

	/** The host leaves: the client's game ends. */
	private void hostLeaves(final Activity client) throws Exception {
		// Index 0 is the host, because it was started first.
		controllers.get(0).pause().stop().destroy();
		waitFor("the client to end", client::isFinishing);
	}

	private <T extends Activity> T start(Class<T> cls, Bundle extras) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls).putExtras(extras);
		ActivityController<T> c = Robolectric.buildActivity(cls, intent);
		controllers.add(c);
		return c.setup().get();
	}

	// ---------------------------------------------------------------- helpers

	static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Waits for the network threads: short sleeps, the main looper (game loop, handlers) idled in between. */
	private void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
		// A 60 s deadline. On timeout, the error lists the game status of every activity to show
		// where play stopped.
		long end = System.currentTimeMillis() + 60000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				StringBuilder state = new StringBuilder();
				for (ActivityController<?> c : controllers) {
					state.append(", status ").append(partie(c.get()).mGameStatus);
				}
				throw new AssertionError("timed out waiting for " + what + state);
			}
			// The sleep gives socket threads time to run; idling then advances the main looper's
			// clock, so game-loop updates and posted handlers run.
			Thread.sleep(20);
			idle(50);
		}
	}

	static Partie partie(Activity a) {
		return (Partie) field(a, "mPartie");
	}

	static Spiel spiel(Activity a) {
		return (Spiel) field(a, "mSpiel");
	}

	static Stich stich(Activity a) {
		return (Stich) field(a, "mStich");
	}

	static List<String> cards(Stich stich) {
		List<String> list = new ArrayList<String>();
		for (Card c : stich.getCards()) {
			list.add(c.getCard());
		}
		return list;
	}

	static Scene scene(Activity a) {
		return (Scene) field(a, "mScene");
	}

	/** The middle (scene point) of the touch area of the given class whose typ and id match. */
	static float[] middle(Activity a, Class<?> cls, int typ, int id) {
		// Iterates over a copy of the scene's touch areas, so changes to that list during the loop
		// don't disturb the iteration. The typ and id are read reflectively from each area. The
		// first area whose class, typ and id all match wins.
		for (Scene.ITouchArea area : new ArrayList<Scene.ITouchArea>(scene(a).getTouchAreas())) {
			if (cls.isInstance(area) && (Integer) field(area, "typ") == typ && (Integer) field(area, "id") == id) {
				RectangularShape r = (RectangularShape) area;
				return r.convertLocalToSceneCoordinates(r.getWidth() / 2, r.getHeight() / 2);
			}
		}
		throw new AssertionError("no " + cls.getSimpleName() + " " + typ + "/" + id);
	}

	/** Whether that touch area is on the screen (panels are put off the screen when not shown). */
	static boolean shown(Activity a, Class<?> cls, int typ, int id) {
		float[] p = middle(a, cls, typ, id);
		// The scene is taken as 1280 by 768. A panel moved to x = -1000, for example, counts as
		// hidden.
		return p[0] >= 0 && p[0] < 1280 && p[1] >= 0 && p[1] < 768;
	}

	/** A tap on a spot of the table where no sprite lies (the carpet banner lies in the middle). */
	static void tapTable(Activity a) {
		// The point (100, 300) is used as an empty part of the table, since the middle may be
		// covered by the carpet banner.
		tap(a, 100, 300);
	}

	static void tapArea(Activity a, Class<?> cls, int typ, int id) {
		float[] p = middle(a, cls, typ, id);
		tap(a, p[0], p[1]);
	}

	/** Taps the uncovered left part of the first card of the local hand that may be played; returns the card. */
	static String tapPlayableCard(Activity a) {
		Partie partie = partie(a);
		ArrayList<String> hand = partie.getPlayers().get(0).getCardStock();
		for (Scene.ITouchArea area : new ArrayList<Scene.ITouchArea>(scene(a).getTouchAreas())) {
			if (area instanceof CardTouchSprite) {
				CardTouchSprite c = (CardTouchSprite) area;
				// A card counts only if it is still in the local hand and KI.isPossible accepts it
				// for the current Spiel and Stich. Sprites of cards already played are skipped
				// this way.
				if (hand.contains(c.getCard()) && KI.isPossible(partie.getLastSpiel(), c.getCard(), hand, partie.getLastStich())) {
					// The local point (40, 100) lies on the card's left part, which other cards of
					// the hand do not cover.
					float[] p = c.convertLocalToSceneCoordinates(40, 100);
					tap(a, p[0], p[1]);
					return c.getCard();
				}
			}
		}
		// Failing here means the local hand has no legal card under the current trick.
		throw new AssertionError("no playable card in " + hand);
	}
}
