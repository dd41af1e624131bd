/*
 * Drives the app's start screens under Robolectric. StartupActivity's started intent opens
 * SettingsActivity, taps at camera coordinates (1280x768) scaled to the menu's render view press
 * its buttons and icons, and the intents the menu starts are checked for the extras a game reads.
 * The multiplayer helper answers the menu's dialogs item by item, and a game log written with
 * isGameSaved set changes what the first button starts. The preference listeners and the about
 * screen are checked directly.
 */
package ch.weltarel.swissjass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.Preference;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import web.WebStandIn;

/** The start: StartupActivity, the main menu and the settings screen. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

	/** The menu reads the config (the game server's address) from the web stand-in. */
	@Before
	public void startWebStandIn() throws Exception {
		WebStandIn.start();
		// Config.isReady is static and outlives each test, so it is cleared here to make the menu
		// read the config again from WebStandIn.
		Config.isReady = false;
	}

	@After
	public void stopWebStandIn() {
		WebStandIn.stop();
	}

	static void tap(View view, float camX, float camY) {
		// A 640-pixel-wide view gives a factor of 0.5, so camX 640 becomes 320; if the layout left
		// the view at size zero, coordinates pass through unscaled.
		float sx = view.getWidth() > 0 ? view.getWidth() / 1280f : 1f;
		float sy = view.getHeight() > 0 ? view.getHeight() / 768f : 1f;
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, camX * sx, camY * sy, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, camX * sx, camY * sy, 0));
		// Runs the main looper's pending tasks so whatever the tap triggered, such as a started
		// intent or a dialog, is in place before the caller checks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static SettingsActivity openMenu() {
		StartupActivity startup = Robolectric.buildActivity(StartupActivity.class).setup().get();
		Intent next = shadowOf(startup).getNextStartedActivity();
		assertEquals(SettingsActivity.class.getName(), next.getComponent().getClassName());
		// The menu is built from the intent StartupActivity started, so any extras it set reach
		// the menu.
		SettingsActivity menu = Robolectric.buildActivity(SettingsActivity.class, next).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return menu;
	}

	static View renderView(SettingsActivity menu) {
		// The first child of the content view is taken as the engine's render view that receives
		// the taps.
		return ((ViewGroup) menu.findViewById(android.R.id.content)).getChildAt(0);
	}

	/** The next game the menu started (ads and other intents passed over). */
	static Intent startedGame(SettingsActivity menu) {
		Intent game;
		// Drains the started-activity queue, skipping intents with no component, another package
		// or a class outside ch.weltarel; returns null once the queue is empty.
		do {
			game = shadowOf(menu).getNextStartedActivity();
		} while (game != null && (game.getComponent() == null
				|| !game.getComponent().getPackageName().equals(menu.getPackageName())
				|| !game.getComponent().getClassName().startsWith("ch.weltarel")));
		return game;
	}

	@Test
	public void schieberButtonStartsARunningGame() {
		SettingsActivity menu = openMenu();
		tap(renderView(menu), 640, SettingsActivity.BUTTON_Y[0] + 80);
		Intent game = startedGame(menu);
		assertEquals(SchieberActivity.class.getName(), game.getComponent().getClassName());
		assertEquals(0, game.getIntExtra("MPType", -1));

		SchieberActivity schieber = Robolectric.buildActivity(SchieberActivity.class, game).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		assertNotNull(schieber.getEngine().getScene());
		assertTrue(schieber.getEngine().getScene().getChildCount() > 0);
	}

	/** The game the menu starts in multiplayer mode for the game button after the dialogs' choices. */
	static Intent multiplayerGame(int button, int... items) {
		SettingsActivity menu = openMenu();
		View view = renderView(menu);
		// The fifth icon (index 4) is tapped before the game button; each item is then clicked on
		// the newest dialog, and the looper runs so the next dialog appears.
		tap(view, SettingsActivity.ICON_X + 4 * SettingsActivity.ICON_STEP + 80, SettingsActivity.ICON_Y + 80);
		tap(view, 640, SettingsActivity.BUTTON_Y[button] + 80);
		for (int item : items) {
			shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(item);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return startedGame(menu);
	}

	@Test
	public void multiplayerChoicesGiveTheBundleTheGameReads() {
		Intent game = multiplayerGame(2, 1, 1, 1); // Wi-Fi, join, second seat
		assertEquals(DifferenzlerActivity.class.getName(), game.getComponent().getClassName());
		assertEquals(6, game.getIntExtra("GameTyp", -1));
		assertEquals(2, game.getIntExtra("MPType", -1));
		assertEquals(2, game.getIntExtra("MPMode", -1));
		assertEquals(2, game.getIntExtra("ClientPlayer", -1));
	}

	@Test
	public void bluetoothHostStartsWithoutAskingForRemotePlayers() {
		Intent game = multiplayerGame(0, 2, 0); // Bluetooth, host
		assertEquals(SchieberActivity.class.getName(), game.getComponent().getClassName());
		assertEquals(1, game.getIntExtra("MPType", -1));
		assertEquals(1, game.getIntExtra("MPMode", -1));
	}

	@Test
	public void gameLeftByItsClosePanelResumesAndResetDropsIt() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		SettingsActivity menu = openMenu();
		tap(renderView(menu), 640, SettingsActivity.BUTTON_Y[2] + 80);
		Intent left = startedGame(menu);
		GameLog log = new GameLog();
		// A log of a Differenzler game with 12 rounds is written; receiving result code 1 for the
		// left game must then set isGameSaved.
		log.addEvent(0, 6, 1, 0, "1.0", "", 0, "", 12, 6, 1, 0);
		log.writeCSV(ctx, 99);
		shadowOf(menu).receiveResult(left, 1, null);
		assertTrue(ctx.getSharedPreferences("SwissJassPrefs", 0).getBoolean("isGameSaved", false));

		menu = openMenu();
		View view = renderView(menu);
		// With a save, the first button resumes the Differenzler game with its 12 rounds instead
		// of starting Schieber.
		tap(view, 640, SettingsActivity.BUTTON_Y[0] + 80);
		Intent game = startedGame(menu);
		assertEquals(DifferenzlerActivity.class.getName(), game.getComponent().getClassName());
		assertEquals(12, game.getIntExtra("Spiele", -1));

		// The second button drops the save, so the first button starts Schieber again.
		tap(view, 640, SettingsActivity.BUTTON_Y[1] + 80);
		assertFalse(ctx.getSharedPreferences("SwissJassPrefs", 0).getBoolean("isGameSaved", true));
		tap(view, 640, SettingsActivity.BUTTON_Y[0] + 80);
		assertEquals(SchieberActivity.class.getName(), startedGame(menu).getComponent().getClassName());
	}

	@Test
	public void settingsRefuseWhatTheyMust() {
		SJPreferenceActivityFull settings = Robolectric.buildActivity(SJPreferenceActivityFull.class).setup().get();
		// 99 target points are refused and 1500 accepted; only the accepted value appears as the
		// summary.
		assertFalse(change(settings, "zielpunkte", "99"));
		assertTrue(change(settings, "zielpunkte", "1500"));
		assertEquals("1500", settings.findPreference("zielpunkte").getSummary().toString());
		assertFalse(change(settings, "zielspiele", "3"));
		assertFalse(change(settings, "player1", "Hans\nPeter"));
		assertTrue(change(settings, "player1", "Hans"));

		// Turning on showHint is refused, and the settings start an intent to the app's store
		// page.
		assertFalse(change(settings, "showHint", true));
		Intent store = shadowOf(settings).getNextStartedActivity();
		assertEquals("market://details?id=ch.weltarel.swissjass", store.getDataString());
	}

	@Test
	public void infoIconOpensTheAboutScreen() {
		Context ctx = RuntimeEnvironment.getApplication();
		// The stored player_id appears after the version in the about screen's title.
		android.preference.PreferenceManager.getDefaultSharedPreferences(ctx).edit().putString("player_id", "p7").commit();
		SettingsActivity menu = openMenu();
		tap(renderView(menu), SettingsActivity.ICON_X + SettingsActivity.ICON_STEP + 80, SettingsActivity.ICON_Y + 80);
		Intent info = startedGame(menu);
		assertEquals(AboutActivity.class.getName(), info.getComponent().getClassName());
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class, info).setup().get();
		assertEquals(ctx.getString(R.string.app_name_free) + " (v1.0) p7",
				((android.widget.TextView) about.findViewById(R.id.app_name)).getText().toString());
		// The about text must contain the current calendar year.
		assertTrue(((android.widget.TextView) about.findViewById(R.id.about_text1)).getText().toString()
				.contains(String.valueOf(java.util.Calendar.getInstance().get(java.util.Calendar.YEAR))));
	}

	private static boolean change(SJPreferenceActivityFull settings, String key, Object value) {
		Preference pref = settings.findPreference(key);
		// Calls the preference's change listener directly and returns its verdict; a preference
		// without a listener throws here.
		return pref.getOnPreferenceChangeListener().onPreferenceChange(pref, value);
	}
}
