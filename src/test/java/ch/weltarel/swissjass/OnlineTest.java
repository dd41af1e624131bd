package ch.weltarel.swissjass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.smartfoxserver.v2.entities.data.SFSObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import sfs2x.client.SmartFox;
import sfs2x.client.core.BaseEvent;
import sfs2x.client.core.IEventListener;
import sfs2x.client.entities.Room;
import sfs2x.client.entities.variables.RoomVariable;
import sfs2x.client.entities.variables.SFSRoomVariable;
import sfs2x.client.requests.CreateRoomRequest;
import sfs2x.client.requests.ExtensionRequest;
import sfs2x.client.requests.JoinRoomRequest;
import sfs2x.client.requests.LoginRequest;
import sfs2x.client.requests.RoomSettings;
import sfs2x.client.util.ConfigData;
import sfs2x.server.SfsServerStandIn;
import web.WebStandIn;

/**
 * Online play (MPType 3) against the game server stand-in on 127.0.0.1:9933 and the web stand-in (config.properties
 * with ip 127.0.0.1). Events arrive on the client's reader thread; the tests poll and idle the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public class OnlineTest {
	private static final int PORT = 9933;
	/**
	 * Upper bound for each waitFor; with 20 ms sleeps that is about a thousand polls before the
	 * AssertionError.
	 */
	private static final long WAIT_MS = 20000;

	/**
	 * Started fresh for every test; failedConnectionShowsItsDialog sets it to null so that
	 * tearDown does not stop it a second time.
	 */
	private SfsServerStandIn server;
	/**
	 * Kept in start order, so the first test can reach the second player's controller at index 1.
	 */
	private final List<ActivityController<? extends Activity>> activities = new ArrayList<ActivityController<? extends Activity>>();
	/**
	 * Plain clients made by bot(); they are disconnected in tearDown before the server stops.
	 */
	private final List<SmartFox> bots = new ArrayList<SmartFox>();

	@Before
	public void setUp() throws Exception {
		WebStandIn.start();
		Config.isReady = false; // read config.properties from this web stand-in (ip 127.0.0.1)
		server = new SfsServerStandIn(RuntimeEnvironment.getApplication().getString(R.string.lobbyRoom));
		server.start(PORT);
		// The name is stored under "player1" before any activity starts, so the first login uses
		// it; tests that need a second player overwrite it.
		setPlayerName("Anna");
	}

	@After
	public void tearDown() throws Exception {
		// Controllers that a test already destroyed are skipped, as the first test does with the
		// second player.
		for (ActivityController<? extends Activity> c : activities) {
			if (!c.get().isDestroyed()) {
				c.pause().stop().destroy();
			}
		}
		// Bots disconnect before the server stops.
		for (SmartFox bot : bots) {
			bot.disconnect();
		}
		if (server != null) {
			server.stop();
		}
		WebStandIn.stop();
		// the next test's activity makes its own client
		setStatic(SFSController.class, "mSfsClientInstance", null);
	}

	/** Two players in one room: the second sees the first's name, chat, smiley and leaving; heartbeat, invitation. */
	@Test
	public void twoPlayersMeetInARoomAndChat() throws Exception {
		// Anna opens an online Schieber, gets the (empty) room list and creates a room without password
		SchieberActivity anna = startOnlineGame(Partie.GAME_TYP_SCHIEBER_EINFACH);
		assertEquals("127.0.0.1", Consts.SFS_IP);
		AlertDialog list = waitForRoomList();
		// No room exists yet, so the list is empty.
		assertEquals(0, shadowOf(list).getItems().length);
		// The positive button opens the create-room dialog that createRoom fills in.
		list.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		createRoom("Jasstisch", "");
		// Index 0 of the player names is the creator's seat.
		waitFor("Anna in her room", () -> inRoom(anna, "Jasstisch") && "Anna".equals(names(anna)[0]));
		assertTrue(chat(anna).contains("Anna " + anna.getString(R.string.player_has_join_room)));

		// Beat, on a second device, sees the room in his list and joins it
		setStatic(SFSController.class, "mSfsClientInstance", null);
		// The static client was cleared just above, so this second activity connects as its own
		// client and logs in under the new name.
		setPlayerName("Beat");
		SchieberActivity beat = startOnlineGame(Partie.GAME_TYP_SCHIEBER_EINFACH);
		list = waitForRoomList();
		CharSequence[] items = shadowOf(list).getItems();
		assertEquals(1, items.length);
		// A list item shows the room name followed by " / " and the user count, here 1.
		assertTrue(items[0].toString(), items[0].toString().contains("Jasstisch / 1 "));
		// Clicking a list item joins that room.
		shadowOf(list).clickOnItem(0);
		waitFor("Beat sees Anna's name", () -> inRoom(beat, "Jasstisch") && "Anna".equals(names(beat)[0]));
		waitFor("Anna sees Beat's name", () -> "Beat".equals(names(anna)[1]));
		assertTrue(chat(anna).contains("Beat " + anna.getString(R.string.player_has_join_room)));
		// The joining player takes seat 1, after the creator's seat 0.
		assertEquals(1, partie(beat).mLocalPlayer);

		// Anna writes in the chat; Beat reads it
		EditText chatText = (EditText) get(anna, "mChatText");
		chatText.setText("Hoi zaeme, wie gahts?");
		// The send action on the chat field triggers the app's editor listener, which posts the
		// message to the room.
		chatText.onEditorAction(EditorInfo.IME_ACTION_SEND);
		waitFor("Beat reads Anna's chat message", () -> chat(beat).contains("Anna: Hoi zaeme, wie gahts?"));

		// the server sends the smileys of the seats; Beat shows Anna's
		SFSObject smileys = new SFSObject();
		// Key "0" names the first seat; the value is passed on as it stands.
		smileys.putInt("0", 90);
		server.sendObjectMessage("Jasstisch", smileys);
		// The joiner's animation holds one smiley, the one for seat 0.
		waitFor("Beat shows Anna's smiley", () -> ((Map<?, ?>) get(animation(beat), "mPlayerSmiley")).size() == 1);

		// the heartbeat goes to the room every 15 seconds
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
		waitFor("Anna's heartbeat", () -> server.getExtensionRequests().contains("HB Jasstisch Anna"));

		// Anna, the room's admin, invites through the push server
		invoke(anna, "sendInvitation");
		waitFor("the invitation reaches the push server", () -> WebStandIn.invitations().size() == 1);
		String invitation = WebStandIn.invitations().get(0).get("message");
		assertTrue(invitation, invitation.contains("Anna") && invitation.contains("Jasstisch"));

		// Beat leaves: Anna is told and his seat goes back to the computer
		activities.get(1).pause().stop().destroy();
		waitFor("Anna sees Beat leave", () -> chat(anna).contains("Beat " + anna.getString(R.string.player_has_left_room)));
		// Seat 1 falls back to a computer player named "Comp2".
		assertEquals("Comp2", names(anna)[1]);
	}

	/** The room list holds joinable, visible, unprotected rooms with players; a name in use logs in as a guest. */
	@Test
	public void roomListShowsOnlyOpenRooms() throws Exception {
		// Each bot logs in and, when a room is named, creates it and joins it; the trailing
		// comments say which rooms the list should hide.
		bot("Anna", "Offen", "");                 // listed
		bot("Carla", "Privat", "geheim");         // protected
		SmartFox playing = bot("Dario", "Im Spiel", "");
		// GAME_START to the room extension marks the room as playing.
		playing.send(new ExtensionRequest("GAME_START", new SFSObject(), playing.getLastJoinedRoom()));
		bot("Emil", "Voll", "");
		for (String name : new String[] { "Fritz", "Gina", "Hans" }) {
			// The three extra bots fill the "Voll" room up to the four users that bot() sets as
			// its maximum.
			join(bot(name, null, null), "Voll", "");  // full: four players
		}

		// This player logs in under the name set in setUp, which a bot already holds.
		SchieberActivity player = startOnlineGame(Partie.GAME_TYP_SCHIEBER_EINFACH);
		AlertDialog list = waitForRoomList();
		List<String> items = new ArrayList<String>();
		for (CharSequence item : shadowOf(list).getItems()) {
			items.add(item.toString());
		}
		// Only one of the five rooms passes the filter.
		assertEquals(items.toString(), 1, items.size());
		// The item starts with the localized word for "room".
		assertTrue(items.get(0), items.get(0).startsWith(player.getString(R.string.room) + ": Offen / 1 "));
		// "Anna" was in use: the login was retried with an empty name and the server gave a guest name
		assertTrue(((SmartFox) get(player, "mSfsClient")).getMySelf().getName().startsWith("Guest#"));

		// a room name in use: the creation error dialog, then the create dialog again
		list.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The positive button of the room list opens the create dialog again.
		idle();
		createRoom("Offen", "");
		// The server's error text, which contains "already exists", is shown in the latest alert.
		waitFor("the room creation error", () -> latestAlertShows(player, "already exists"));
		// The neutral button of the error dialog leads back to the create-room dialog; the
		// room-name field proves which dialog it is.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		idle();
		assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.text_roomname));
	}

	/** A protected room asks the password; a wrong one is refused and asked again, the right one joins. */
	@Test
	public void wrongPasswordIsAskedAgain() throws Exception {
		// The bot creates a password-protected room, which the list does not show.
		bot("Carla", "Privat", "geheim");
		SchieberActivity player = startOnlineGame(Partie.GAME_TYP_COIFFEUR);
		AlertDialog list = waitForRoomList();
		assertEquals(0, shadowOf(list).getItems().length);

		// what the room list does for a protected room (it lists none): ask the password
		list.dismiss();
		set(player, "mRoomName", "Privat");
		// The room name was set above, because the room list would otherwise set it before opening
		// this dialog.
		player.showDialog(21);
		idle();
		// A wrong password is sent first.
		enterPassword("falsch");
		// The refusal brings back a password dialog that shows the server's message, and the
		// player stays out of the room.
		waitFor("the password dialog with the server's message", () -> latestAlertShows(player, "Wrong password"));
		assertFalse(inRoom(player, "Privat"));

		// The second attempt uses the dialog the refusal brought back.
		enterPassword("geheim");
		waitFor("in the protected room", () -> inRoom(player, "Privat") && "Carla".equals(names(player)[0]));
	}

	/** With pidlogin the player id is the login name. A dropped connection shows its dialog; OK ends the game. */
	@Test
	public void lostConnectionShowsItsDialog() throws Exception {
		// Loading here sets Config.isReady, as the last test checks, so the flag set on the next
		// line is already in place when the activity starts.
		Config.getProperties(RuntimeEnvironment.getApplication());
		Config.pidlogin = true;
		// The player id from preferences becomes the login name while pidlogin is on.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("player_id", "g4711").commit();
		SchieberActivity player;
		// Config fields are static and outlive a test, so pidlogin is reset in finally even when
		// the start fails; by then the login is over.
		try {
			player = startOnlineGame(Partie.GAME_TYP_SCHIEBER_EINFACH);
			waitForRoomList().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		} finally {
			Config.pidlogin = false;
		}
		idle();
		createRoom("Jasstisch", "");
		waitFor("in the room", () -> inRoom(player, "Jasstisch") && "Anna".equals(names(player)[0]));
		// The seat still shows the player name, while the client's own user carries the player id.
		assertEquals("g4711", ((SmartFox) get(player, "mSfsClient")).getMySelf().getName());

		// Stopping the server drops the open connection.
		server.stop();
		String lost = player.getString(R.string.connection_lost_dialog_connection_lost);
		waitFor("the connection-lost dialog", () -> latestAlertShows(player, lost));
		// The neutral button of the connection-lost dialog ends the activity.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		idle();
		assertTrue(player.isFinishing());
	}

	/** No game server: the connection error dialog. */
	@Test
	public void failedConnectionShowsItsDialog() throws Exception {
		// Without a game server the connection attempt fails.
		server.stop();
		// Null tells tearDown there is no server left to stop.
		server = null;
		SchieberActivity player = startOnlineGame(Partie.GAME_TYP_SCHIEBER_EINFACH);
		String error = player.getString(R.string.connection_error_dialog_connection_error);
		waitFor("the connection error dialog", () -> latestAlertShows(player, error));
	}

	/** Differenzler: a room with a password; its admin invites by e-mail. */
	@Test
	public void differenzlerRoomWithPasswordInvitesByMail() throws Exception {
		// The class-taking overload builds a Differenzler activity instead of the Schieber one.
		DifferenzlerActivity player = startOnlineGame(DifferenzlerActivity.class, Partie.GAME_TYP_DIFFERENZLER_VERDECKT);
		waitForRoomList().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		createRoom("Zielspiel", "pw");
		waitFor("in the protected room", () -> inRoom(player, "Zielspiel") && "Anna".equals(names(player)[0]));
		// The room the client joined carries the password flag from creation.
		assertTrue(((Room) get(player, "mRoom")).isPasswordProtected());

		invoke(player, "sendInvitation");
		// A password-protected room invites through a chooser wrapping a mail intent, not through
		// the push server.
		Intent chooser = shadowOf(player).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		String text = String.valueOf(mail.getCharSequenceExtra(Intent.EXTRA_TEXT));
		// The mail text carries both the room name and the password.
		assertTrue(text, text.contains("Zielspiel") && text.contains("pw"));
	}

	/** Online play closed by the configuration: the subscription dialog shows the server's message. */
	@Test
	public void closedOnlinePlayShowsTheServersMessage() throws Exception {
		Config.getProperties(RuntimeEnvironment.getApplication());
		assertTrue(Config.isReady);
		// Online play is switched off and restored in finally, because the static flag would carry
		// over into later tests.
		Config.online = false;
		try {
			SchieberActivity player = startOnlineGame(Partie.GAME_TYP_SCHIEBER_EINFACH);
			// The dialog's message is the server's text from the configuration.
			waitFor("the subscription dialog", () -> latestAlertShows(player, "Online play is closed at the moment."));
		} finally {
			Config.online = true;
		}
	}

	// ------------------------------------------------------------------ helpers

	private SchieberActivity startOnlineGame(int gameType) {
		// Schieber variant of the general starter.
		return startOnlineGame(SchieberActivity.class, gameType);
	}

	/**
	 * The bundle uses the keys the game activities read; MPType 3 selects online play, and the
	 * other values are passed as they stand. setup() runs the activity through create, start and
	 * resume, and the controller is kept for tearDown.
	 */
	private <T extends Activity> T startOnlineGame(Class<T> activity, int gameType) {
		Bundle bundle = new Bundle();
		bundle.putInt("GameTyp", gameType);
		bundle.putInt("MPType", 3);
		bundle.putInt("MPMode", 2);
		bundle.putInt("CardTyp", Partie.CARD_TYPE_FRENCH);
		bundle.putInt("Weis", 0);
		bundle.putInt("Spiele", 16);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), activity).putExtras(bundle);
		ActivityController<T> c = Robolectric.buildActivity(activity, intent).setup();
		activities.add(c);
		return c.get();
	}

	/**
	 * The latest alert is accepted only once it shows the room-list title, so an older dialog is
	 * not taken for it.
	 */
	private AlertDialog waitForRoomList() throws Exception {
		String title = RuntimeEnvironment.getApplication().getString(R.string.room_dialog_titel);
		waitFor("the room list", () -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			return d != null && d.isShowing() && title.equals(String.valueOf(shadowOf(d).getTitle()));
		});
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/**
	 * The create-room dialog must be the latest dialog; an empty password makes an open room.
	 */
	private void createRoom(String name, String password) {
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.text_roomname)).setText(name);
		((EditText) d.findViewById(R.id.room_password)).setText(password);
		((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/**
	 * Expects the password dialog to be the latest alert; confirming sends the join with this
	 * password.
	 */
	private void enterPassword(String password) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) d.findViewById(R.id.password)).setText(password);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/**
	 * Only a showing alert counts, so a dismissed one with the same text does not match.
	 */
	private static boolean latestAlertShows(Activity a, String text) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		return d != null && d.isShowing() && String.valueOf(shadowOf(d).getMessage()).contains(text);
	}

	/**
	 * mRoom stays null until the activity has joined a room.
	 */
	private static boolean inRoom(Activity a, String room) {
		Room r = (Room) get(a, "mRoom");
		return r != null && r.getName().equals(room);
	}

	/**
	 * The names are indexed by seat.
	 */
	private static String[] names(Activity a) {
		return animation(a).getPlayerNames();
	}

	private static Animation animation(Activity a) {
		return (Animation) get(a, "mAnimation");
	}

	private static Partie partie(Activity a) {
		return (Partie) get(a, "mPartie");
	}

	/**
	 * Line breaks in the chat box are turned into spaces, so a searched phrase matches even when a
	 * break falls inside it.
	 */
	private static String chat(Activity a) {
		return String.valueOf(get(get(animation(a), "chatBoxSprite"), "chatText")).replace('\n', ' ');
	}

	/** A plain client of the stand-in: logs in and, if a room is named, creates it (a Schieber room). */
	private SmartFox bot(String name, String room, String password) throws Exception {
		final SmartFox sfs = new SmartFox();
		// The listener runs on the client's own thread while waitFor reads on the test thread, so
		// the list must allow concurrent access.
		final List<String> events = new java.util.concurrent.CopyOnWriteArrayList<String>();
		IEventListener l = new IEventListener() {
			@Override
			public void dispatch(BaseEvent e) {
				events.add(e.getType());
			}
		};
		// Only these event types are recorded; the waits below look for them by name.
		for (String t : new String[] { "connection", "login", "roomJoin" }) {
			sfs.addEventListener(t, l);
		}
		ConfigData cfg = new ConfigData();
		cfg.setHost("127.0.0.1");
		cfg.setPort(PORT);
		cfg.setZone("SwissJass");
		bots.add(sfs);
		sfs.connect(cfg);
		// Waiting for the connection before sending the login keeps the request from going out on
		// a closed socket.
		waitFor(name + " connected", () -> events.contains("connection") && sfs.isConnected());
		// Empty password, and the zone matches the one in ConfigData.
		sfs.send(new LoginRequest(name, "", "SwissJass"));
		waitFor(name + " logged in", () -> events.contains("login"));
		if (room != null) {
			RoomSettings settings = new RoomSettings(room);
			// Four users at most, which the "Voll" room in roomListShowsOnlyOpenRooms relies on.
			settings.setMaxUsers(4);
			settings.setGame(true);
			settings.setPassword(password);
			List<RoomVariable> vars = new ArrayList<RoomVariable>();
			// The room variables are set as a Schieber room would carry them.
			vars.add(new SFSRoomVariable("game_type", Partie.GAME_TYP_SCHIEBER_EINFACH));
			vars.add(new SFSRoomVariable("weis_settings", 0));
			vars.add(new SFSRoomVariable("end_points", 2500));
			vars.add(new SFSRoomVariable("color_factors", "1,1,1,1,1,1,1,1"));
			settings.setVariables(vars);
			settings.setGroupId("SwissJass");
			// The second argument makes the creator join the new room at once, which the wait
			// below relies on.
			sfs.send(new CreateRoomRequest(settings, true, null));
			waitFor(name + " in room " + room, () -> sfs.getLastJoinedRoom() != null);
		}
		return sfs;
	}

	/**
	 * Waits until the last joined room is the named one, not just any room.
	 */
	private void join(SmartFox sfs, String room, String password) throws Exception {
		sfs.send(new JoinRoomRequest(room, password));
		waitFor("joined " + room, () -> sfs.getLastJoinedRoom() != null && sfs.getLastJoinedRoom().getName().equals(room));
	}

	/**
	 * The activities read the local player's name from this preference.
	 */
	private static void setPlayerName(String name) {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("player1", name).commit();
	}

	/**
	 * Runs everything posted to the main looper, including callbacks that client events handed to
	 * it.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * The looper is idled before each check so posted work has run, and the time limit is tested
	 * after the check, so a condition met at the last moment still passes.
	 */
	private static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + WAIT_MS;
		while (true) {
			idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			Thread.sleep(20);
		}
	}

	/**
	 * Finds the field on the runtime class or a superclass and wraps any reflection failure, so
	 * callers can use it inside lambdas.
	 */
	private static Object get(Object target, String name) {
		try {
			Field f = field(target.getClass(), name);
			return f.get(target);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Same lookup as get(); used to set activity state that the UI would otherwise set.
	 */
	private static void set(Object target, String name, Object value) {
		try {
			field(target.getClass(), name).set(target, value);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * The null target makes this work only on static fields.
	 */
	private static void setStatic(Class<?> c, String name, Object value) throws Exception {
		field(c, name).set(null, value);
	}

	/**
	 * Walks from the given class up through its superclasses, so a field declared in a parent of
	 * the runtime class is found; if no class declares it, NoSuchFieldException names the field.
	 */
	private static Field field(Class<?> c, String name) throws NoSuchFieldException {
		for (Class<?> k = c; k != null; k = k.getSuperclass()) {
			try {
				Field f = k.getDeclaredField(name);
				f.setAccessible(true);
				return f;
			} catch (NoSuchFieldException e) {
				// the superclass
			}
		}
		throw new NoSuchFieldException(name);
	}

	/**
	 * Looks only on the runtime class itself and only for a method without parameters.
	 */
	private static void invoke(Object target, String method) throws Exception {
		java.lang.reflect.Method m = target.getClass().getDeclaredMethod(method);
		m.setAccessible(true);
		m.invoke(target);
	}
}
