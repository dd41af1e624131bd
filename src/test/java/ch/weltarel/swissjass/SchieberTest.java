package ch.weltarel.swissjass;

import static ch.weltarel.swissjass.TestSupport.field;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.andengine.entity.scene.Scene;
import org.andengine.entity.shape.RectangularShape;
import org.andengine.opengl.view.RenderSurfaceView;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Schieber and Coiffeur against the computer, played by touches on SchieberActivity's render view at the places of
 * the sprites the game shows (read from its Animation), the computer playing the other three seats.
 */
@RunWith(RobolectricTestRunner.class)
public class SchieberTest {
	private static final int TABLE_X = 1250, TABLE_Y = 420; // a spot of the table where no sprite lies

	private final Context ctx = RuntimeEnvironment.getApplication();
	private ActivityController<SchieberActivity> controller;
	private SchieberActivity activity;

	@After
	public void tearDown() {
		if (controller != null && !activity.isDestroyed()) {
			controller.pause().stop().destroy();
		}
	}

	// ---------------------------------------------------------------- the tests

	/** A whole game to 300 points (cards dragged, the default): the winner panel, the statistics, a new game. */
	@Test
	public void playsAWholeSchieberGameToTheWinnerPanel() {
		settings().putString("zielpunkte", "300").commit();
		start(Partie.GAME_TYP_SCHIEBER_EINFACH, 5);
		assertEquals(8, status());
		touchTable();
		assertEquals("the player announces on the trumpf panel", 3, status());
		assertEquals(9, hand().size());
		touchTrumpf("c");
		assertEquals("c", partie().getLastSpiel().getTrumpfColor());
		assertEquals(0, partie().getLastSpiel().getTrumpfPlayer());

		playUntil(7, 200);
		assertEquals("winner panel", 7, status());
		Counter counter = counter();
		int winner = counter.getWinnerTeam();
		assertTrue(winner > 0);
		assertTrue(counter.getTeamPartieTotalPoints(winner) >= 300);
		RectangularShape ok = sprite("mTouchTextMap", Animation.TOUCH_TEXT_OK);
		assertTrue(shown(ok));
		SharedPreferences stats = ctx.getSharedPreferences("GoogleGamesService", 0);
		assertEquals(1, stats.getInt("wonSchieberGames", 0) + stats.getInt("lostSchieberGames", 0));
		assertEquals(winner == 1 ? 1 : 0, stats.getInt("wonSchieberGames", 0));
		assertEquals(partie().getStichCount() / 9, stats.getInt("schieber_achievement", 0));

		touch(ok);
		touchTable();
		assertEquals("new game dialog", 25, status());
		touchText(Animation.TOUCH_TEXT_YES);
		assertEquals(8, status());
		assertEquals(0, partie().getStichCount());
		assertEquals(0, counter().getTeamPartieTotalPoints(winner));
		touchTable();
		assertTrue(status() == 3 || status() == 2);
		assertEquals(9, hand().size());
	}

	/**
	 * The activity ends during a trick; the next start shows the continue panel and goes on at that trick, to the
	 * game's own target; No on that panel keeps the game as it is.
	 */
	@Test
	public void leavesAndResumesAtTheSameTrick() {
		settings().putString("zielpunkte", "2000").commit();
		start(Partie.GAME_TYP_SCHIEBER_EINFACH, 5);
		playUntil(-100, 11); // into the third trick of the second round
		while (status() != 2) move(null);
		int stich = partie().getStichCount();
		String trumpf = partie().getLastSpiel().getTrumpfColor();
		int team1 = counter().getTeamPartieTotalPoints(1), team2 = counter().getTeamPartieTotalPoints(2);
		ArrayList<ArrayList<String>> hands = new ArrayList<ArrayList<String>>();
		for (Player p : partie().getPlayers()) hands.add(new ArrayList<String>(p.getCardStock()));
		for (Card c : partie().getLastStich().getCards()) { // cards of this trick go back to their hands
			for (int p = 1; p < 4; p++) if (hands.get(p).size() < hands.get(0).size()) { hands.get(p).add(c.getCard()); break; }
		}

		activity.onBackPressed();
		assertEquals("close panel", 13, status());
		touchText(Animation.TOUCH_TEXT_CANCEL);
		assertEquals(2, status());
		controller.pause().stop().destroy(); // leaving: the game is saved
		assertTrue(ctx.getSharedPreferences("SwissJassPrefs", 0).getBoolean("isGameSaved", false));
		assertTrue(ctx.getFileStreamPath(GameLog.LOG_FILENAME).exists());

		settings().putString("zielpunkte", "1500").commit();
		for (int resume = 0; resume < 2; resume++) {
			start(Partie.GAME_TYP_SCHIEBER_EINFACH, 5);
			touchTable();
			assertEquals("continue panel", 0, status());
			assertEquals(stich - 1, partie().getStichCount());
			assertEquals(2000, counter().getEndOfGamePoints());
			if (resume == 0) {
				touchText(Animation.TOUCH_TEXT_NO);
				controller.pause().stop().destroy();
			}
		}
		assertFalse(ctx.getSharedPreferences("SwissJassPrefs", 0).getBoolean("isGameSaved", true));
		assertEquals(trumpf, partie().getLastSpiel().getTrumpfColor());
		assertEquals(team1, counter().getTeamPartieTotalPoints(1));
		assertEquals(team2, counter().getTeamPartieTotalPoints(2));
		for (int p = 0; p < 4; p++) {
			ArrayList<String> h = new ArrayList<String>(partie().getPlayers().get(p).getCardStock());
			Collections.sort(h);
			Collections.sort(hands.get(p));
			assertEquals("hand of " + p, hands.get(p), h);
		}
		activity.onBackPressed(); // Back on the continue panel, then Cancel: the game stays and the panel comes back
		touchText(Animation.TOUCH_TEXT_CANCEL);
		assertFalse(activity.isFinishing());
		touchText(Animation.TOUCH_TEXT_YES);
		while (status() != 2 && status() != 5) move(null);
		assertEquals(stich, partie().getStichCount());
		playUntil(5, 99);
		assertEquals(stich, partie().getStichCount());
		assertEquals(4, partie().getLastStich().getCardCount());

		activity.onBackPressed();
		touchText(Animation.TOUCH_TEXT_YES); // save and leave
		assertTrue(activity.isFinishing());
		assertEquals(1, shadowOf(activity).getResultCode());
	}

	/** The player pushes: the partner (seat 2, the computer) names the trumpf and the player still leads. */
	@Test
	public void pushesTheTrumpfToThePartner() {
		settings().commit();
		start(Partie.GAME_TYP_SCHIEBER_EINFACH, 0);
		touchTable();
		assertEquals(3, status());
		touchTrumpf("s");
		Spiel spiel = partie().getLastSpiel();
		assertEquals(0, spiel.getSchiebePlayer());
		assertEquals(2, spiel.getTrumpfPlayer());
		assertFalse(spiel.getTrumpfColor().isEmpty());
		assertEquals(2, status());
		assertEquals(0, spiel.getNextPlayer());
		assertEquals(0, partie().getLastStich().getCardCount());
	}

	/**
	 * A saved round with chosen hands, two tricks played, the first of the player's Stoecke cards among them: the three
	 * in a row (20) and the Stoecke (20) are counted once each.
	 */
	@Test
	public void countsWeisAndStoeckeOnce() throws Exception {
		settings().commit();
		GameLog log = round(1000, "a", 0, "a06 a07 a08 a30 a40 b06 c09 d06 d50", "a09 a50 b09 b30 c06 c10 c40 d08 d20",
				"a10 b07 b10 b40 c07 c20 c50 d09 d30", "a20 b08 b20 b50 c08 c30 d07 d10 d40");
		String[] tricks = {"0a30 1a09 2a10 3a20", "3b08 0b06 1b30 2b40"}; // won by player 3 (47), then player 2 (7)
		for (int t = 0; t < 2; t++) {
			log.addEvent(3, 0, 0, 0, "", "", 0, "", 0, 0, 0, 0);
			for (String c : tricks[t].split(" ")) log.addEvent(5, 1, t + 1, c.charAt(0) - '0', c.substring(1), "", 0, "", 0, 0, 0, 0);
			log.addEvent(7, 0, 0, 3 - t, "", "", 0, "", t == 0 ? 47 : 7, 0, 0, 0);
		}
		save(log);
		start(Partie.GAME_TYP_SCHIEBER_EINFACH, 0);
		touchTable();
		assertEquals(0, status());
		assertEquals("the Stoecke still to come", 1, partie().getLastSpiel().getWeisCount());
		touchText(Animation.TOUCH_TEXT_YES);
		boolean weisShown = false;
		for (int i = 0; i < 500 && status() != 6; i++) {
			if (status() == 9 || status() == 10) weisShown = true;
			move(null);
		}
		assertTrue(weisShown);
		assertEquals(6, status());
		Counter counter = counter();
		assertEquals(40, counter.getSpielWeisPoints(0));
		assertEquals(40, counter.getTeamPartieWeisPoints(1));
		assertEquals(0, counter.getTeamPartieWeisPoints(2));
		int stichPoints = counter.getTeamPartieStichPoints(1) + counter.getTeamPartieStichPoints(2);
		assertTrue(stichPoints == 157 || stichPoints == 257);
	}

	/** A game won by Weis or by Stoecke: after the winner panel's OK the table leads to the new game dialog. */
	@Test
	public void aGameWonByWeisOrStoeckeOffersANewGame() throws Exception {
		settings().commit();
		save(round(20, "c", 0, "a06 a07 a08 b06 b07 b08 c06 c09 d06", "a09 a20 a40 b10 b30 b50 c40 d07 d09",
				"a10 a30 a50 c07 c10 c30 d08 d10 d30", "b09 b20 b40 c08 c20 c50 d20 d40 d50"));
		playsToANewGame(); // the player's second Weis ends the game
		controller.pause().stop().destroy();
		save(round(20, "a", 8, "a06 a07 a08 a30 b06 c09 d06 d50 a40", "a09 a50 b09 b30 c06 c10 c40 d08 d20",
				"a10 b07 b10 b40 c07 c20 c50 d09 d30", "a20 b08 b20 b50 c08 c30 d07 d10 d40"));
		playsToANewGame(); // eight tricks saved, the Weis counted: the Stoecke, whole in the last trick, end it
	}

	/** Resumes the saved round to the winner panel; its OK and a touch of the table bring the new game dialog. */
	private void playsToANewGame() {
		start(Partie.GAME_TYP_SCHIEBER_EINFACH, 5);
		touchTable();
		touchText(Animation.TOUCH_TEXT_YES);
		playUntil(7, 9);
		assertEquals("winner panel", 7, status());
		touchText(Animation.TOUCH_TEXT_OK);
		touchTable();
		assertEquals("new game dialog", 25, status());
	}

	/** With undo on: the last trick goes back card by card into the hands, its points and trick off the count. */
	@Test
	public void undoesCardsAndTricks() {
		settings().putBoolean("showUndo", true).commit();
		start(Partie.GAME_TYP_SCHIEBER_EINFACH, 0);
		playUntil(-100, 1); // trick 2 begins: trick 1 is counted
		int[] points = new int[4], stiche = new int[4];
		for (int p = 0; p < 4; p++) {
			points[p] = counter().getPartieStichPoints(p);
			stiche[p] = counter().getPartieStiche(p);
		}
		playUntil(5, 99);
		assertEquals(2, partie().getStichCount());
		touchButton(0);
		assertEquals(5, status());
		assertEquals(1, partie().getStichCount());
		int allCards = 0;
		for (int p = 0; p < 4; p++) {
			assertEquals("points of " + p, points[p], counter().getPartieStichPoints(p));
			assertEquals("tricks of " + p, stiche[p], counter().getPartieStiche(p));
			allCards += partie().getPlayers().get(p).getCardStock().size();
		}
		assertEquals(32, allCards);

		touchButton(0); // and the first trick: all back to the start of the round
		assertEquals(1, partie().getStichCount());
		allCards = partie().getLastStich().getCardCount();
		for (int p = 0; p < 4; p++) {
			assertEquals("points of " + p, 0, counter().getPartieStichPoints(p));
			assertEquals("tricks of " + p, 0, counter().getPartieStiche(p));
			allCards += partie().getPlayers().get(p).getCardStock().size();
		}
		assertEquals(36, allCards);
		playUntil(5, 99);
		assertEquals(1, partie().getStichCount());
		assertEquals(4, partie().getLastStich().getCardCount());

		playUntil(-100, 1); // left in trick 2 and resumed: trick 1 as it was played again
		for (int p = 0; p < 4; p++) {
			points[p] = counter().getPartieStichPoints(p);
		}
		controller.pause().stop().destroy();
		start(Partie.GAME_TYP_SCHIEBER_EINFACH, 0);
		touchTable();
		assertEquals("continue panel", 0, status());
		assertEquals(1, partie().getStichCount());
		assertEquals(4, partie().getLastStich().getCardCount());
		for (int p = 0; p < 4; p++) {
			assertEquals("points of " + p, points[p], counter().getPartieStichPoints(p));
		}
	}

	/** Coiffeur: sixteen rounds, each team playing each of its eight contracts once, then the end panel. */
	@Test
	public void coiffeurPlaysToItsEndPanel() {
		settings().commit();
		start(Partie.GAME_TYP_COIFFEUR, 0);
		playUntil(7, 200);
		assertEquals("end panel", 7, status());
		assertEquals(16, partie().getSpieleCount());
		assertEquals(144, partie().getStichCount());
		Counter counter = counter();
		for (int team = 1; team <= 2; team++) {
			assertArrayEquals("contracts of team " + team, new int[8], counter.getCoiffeurColorFactors(team));
		}
		int winner = counter.getWinnerTeam(), points1 = counter.getCoffeurTeamPartieTotalPoints(1);
		assertTrue(winner == 1 ? points1 > counter.getCoffeurTeamPartieTotalPoints(2)
				: points1 <= counter.getCoffeurTeamPartieTotalPoints(2));
		SharedPreferences stats = ctx.getSharedPreferences("GoogleGamesService", 0);
		assertEquals(16, stats.getInt("coiffeur_achievement", 0));
		assertEquals(winner == 1 ? points1 : -1, stats.getInt("coiffeur_high_score", -1));
		assertEquals(winner == 1 ? 1 : 0, stats.getInt("wonCoiffeurGames", 0));
		assertEquals(winner == 1 ? 0 : 1, stats.getInt("lostCoiffeurGames", 0));
		RectangularShape ok = sprite("mTouchTextMap", Animation.TOUCH_TEXT_OK);
		assertTrue(shown(ok));
		touch(ok);
		touchTable();
		assertEquals("new game dialog", 25, status());
	}

	/** With the hint on, the hint lifts a card the player may play; the log button mails the game log through the FileProvider. */
	@Test
	public void hintsACardAndSendsTheLog() throws Exception {
		settings().putBoolean("showHint", true).commit();
		start(Partie.GAME_TYP_SCHIEBER_EINFACH, 0);
		RectangularShape hint = sprite("mButtonSpriteMap", 1);
		BooleanSupplier following = () -> status() == 2 && shown(hint) && partie().getLastStich().getCardCount() > 0
				&& !KI.getPossibleCards(partie().getLastSpiel(), hand(), partie().getLastStich()).containsAll(hand());
		for (int i = 0; i < 500 && !following.getAsBoolean(); i++) {
			if (status() == 3) touchTrumpf(shownTrumpf());
			else move(null);
		}
		assertTrue("the player follows a trick, the hint button shown", following.getAsBoolean());
		Field ySave = CardTouchSprite.class.getDeclaredField("mYSave");
		ySave.setAccessible(true);
		for (String c : hand()) ySave.setFloat(sprite("mCardSpriteMap", c), -1); // the hint saves the place of its card
		touch(hint);
		String hinted = null;
		for (String c : hand()) if (this.<CardTouchSprite>sprite("mCardSpriteMap", c).getYSave() != -1) hinted = c;
		assertNotNull("a card hinted", hinted);
		assertTrue(hinted + " may be played", KI.isPossible(partie().getLastSpiel(), hinted, hand(), partie().getLastStich()));
		assertEquals(2, status());

		playUntil(5, 99);
		touchButton(3);
		assertEquals("send log dialog", 24, status());
		touchText(Animation.TOUCH_TEXT_OK);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		Uri log = mail.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals("content", log.getScheme());
		assertEquals("ch.weltarel.swissjass_free", log.getAuthority());
		assertEquals(GameLog.LOG_FILENAME, log.getLastPathSegment());
		assertTrue("the log written", ctx.getFileStreamPath(GameLog.LOG_FILENAME).length() > 0);
	}

	// ---------------------------------------------------------------- starting and reading the game

	private SharedPreferences.Editor settings() {
		return PreferenceManager.getDefaultSharedPreferences(ctx).edit().putInt("speedRate", 100);
	}

	/** Starts SchieberActivity with the extras the menu gives; the player (seat 0) opens the game. */
	private void start(int gameTyp, int points) {
		Intent intent = new Intent(ctx, SchieberActivity.class);
		intent.putExtra("GameTyp", gameTyp);
		intent.putExtra("MPType", 0);
		intent.putExtra("CardTyp", 0);
		intent.putExtra("Weis", 0);
		intent.putExtra("Points", points);
		intent.putExtra("OpenGamePlayer", 0);
		controller = Robolectric.buildActivity(SchieberActivity.class, intent).setup();
		activity = controller.get();
		idle();
	}

	/**
	 * The log of a round (hands of seats 0-3, the trumpf named by seat 0) in a game to the given target, after the
	 * given number of tricks: trick i takes the i-th card of each hand and goes to seat 0 with no points.
	 */
	private static GameLog round(int target, String trumpf, int stiche, String... hands) {
		GameLog log = new GameLog();
		log.addEvent(0, 0, 0, 0, "", "", 0, "", target, 0, 0, 0);
		log.addEvent(2, 0, 0, 0, "", "", 0, "", 0, 0, 0, 0);
		for (int p = 0; p < 4; p++) log.addEvent(1, 0, 0, p, "", hands[p].replace(' ', ','), 0, "", 0, 0, 0, 0);
		log.addEvent(4, 0, 0, 0, "", "", 1, trumpf, 0, 0, 0, -1);
		for (int i = 0; i < stiche; i++) {
			log.addEvent(3, 0, 0, 0, "", "", 0, "", 0, 0, 0, 0);
			for (int p = 0; p < 4; p++) log.addEvent(5, 0, 0, p, hands[p].split(" ")[i], "", 0, "", 0, 0, 0, 0);
			log.addEvent(7, 0, 0, 0, "", "", 0, "", 0, 0, 0, 0);
		}
		return log;
	}

	/** Saves the log for the next start to resume. */
	private void save(GameLog log) throws Exception {
		log.writeCSV(ctx, 99);
		ctx.getSharedPreferences("SwissJassPrefs", 0).edit().putBoolean("isGameSaved", true).commit();
	}

	private void idle() {
		for (int i = 0; i < 6; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
	}

	private Partie partie() {
		return field(activity, "mPartie");
	}

	private Counter counter() {
		return field(activity, "mCounter");
	}

	private Animation animation() {
		return field(activity, "mAnimation");
	}

	private int status() {
		return partie().mGameStatus;
	}

	private <T> T sprite(String map, Object key) {
		Map<Object, T> m = field(animation(), map);
		return m.get(key);
	}

	private static boolean onScreen(float[] p) {
		return p[0] >= 0 && p[0] < 1280 && p[1] >= 0 && p[1] < 768;
	}

	private static boolean shown(RectangularShape s) {
		return onScreen(s.convertLocalToSceneCoordinates(s.getWidth() / 2, s.getHeight() / 2));
	}

	// ---------------------------------------------------------------- touches on the render view

	private View renderView() {
		View v = find(activity.getWindow().getDecorView());
		assertNotNull("render view", v);
		return v;
	}

	private static View find(View v) {
		if (v instanceof RenderSurfaceView) return v;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i));
				if (f != null) return f;
			}
		}
		return null;
	}

	/** One touch action at camera coordinates (1280 x 768) on the render view. */
	private void touchAction(int action, float x, float y) {
		View v = renderView();
		float sx = v.getWidth() > 0 ? v.getWidth() / 1280f : 1;
		float sy = v.getHeight() > 0 ? v.getHeight() / 768f : 1;
		long t = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(t, t, action, x * sx, y * sy, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	private void touch(float x, float y) {
		touchAction(MotionEvent.ACTION_DOWN, x, y);
		touchAction(MotionEvent.ACTION_UP, x, y);
		idle();
	}

	private void touchTable() {
		touch(TABLE_X, TABLE_Y);
	}

	private void touch(RectangularShape s) {
		float[] p = s.convertLocalToSceneCoordinates(s.getWidth() / 2, s.getHeight() / 2);
		assertTrue("sprite shown", onScreen(p));
		touch(p[0], p[1]);
	}

	/** Touches the text button (Animation.TOUCH_TEXT_*) the game shows. */
	private void touchText(int id) {
		touch(this.<RectangularShape>sprite("mTouchTextMap", id));
	}

	/** Touches the trumpf button of the trumpf panel ("a".."os", or "s" to push). */
	private void touchTrumpf(String color) {
		touch(this.<RectangularShape>sprite("mTrumpfColorRegionMap", color));
	}

	private void touchButton(int id) {
		touch(this.<RectangularShape>sprite("mButtonSpriteMap", id));
	}

	/** Plays the card by touch or by dragging it up, per the cardPlayType setting, where no other hand card lies over it. */
	private void playCard(String card) {
		List<CardTouchSprite> hand = field(animation(), "mCurrentCardStock");
		CardTouchSprite sprite = this.<CardTouchSprite>sprite("mCardSpriteMap", card);
		float[] at = null;
		for (int x = 20; x < 200 && at == null; x += 10) {
			float[] p = sprite.convertLocalToSceneCoordinates(x, 60);
			boolean covered = !onScreen(p);
			for (CardTouchSprite other : hand) {
				if (other != sprite && other.getZIndex() > sprite.getZIndex() && other.contains(p[0], p[1])) covered = true;
			}
			if (!covered) at = p;
		}
		assertNotNull("a free spot of " + card, at);
		touchAction(MotionEvent.ACTION_DOWN, at[0], at[1]);
		touchAction(MotionEvent.ACTION_MOVE, at[0], at[1] - 150);
		touchAction(MotionEvent.ACTION_UP, at[0], at[1] - 150);
		idle();
	}

	private ArrayList<String> hand() {
		return partie().getPlayers().get(0).getCardStock();
	}

	private String firstPossibleCard() {
		for (String c : hand()) {
			if (KI.isPossible(partie().getLastSpiel(), c, hand(), partie().getLastStich())) return c;
		}
		throw new AssertionError("no card to play in " + hand());
	}

	/** One move of the player for the status the game is in (a touch of the table, a trumpf, a card), else a wait. */
	private void move(String trumpf) {
		switch (status()) {
			case 8: case 5: case 10: case 6:
				touchTable();
				break;
			case 3:
				touchTrumpf(trumpf);
				break;
			case 2:
				playCard(firstPossibleCard());
				break;
			default:
				idle();
		}
	}

	/** In status 3 the first trumpf the panel shows (not "s", which pushes), else "s" when the panel offers only that. */
	private String shownTrumpf() {
		for (String c : partie().mCardColors) {
			RectangularShape s = sprite("mTrumpfColorRegionMap", c);
			if (!c.equals("s") && s != null && shown(s)) return c;
		}
		assertTrue("no trumpf shown", shown(this.<RectangularShape>sprite("mTrumpfColorRegionMap", "s")));
		return "s";
	}

	private void playUntil(int wantedStatus, int maxStichCount) {
		for (int i = 0; i < 5000 && status() != wantedStatus && partie().getStichCount() <= maxStichCount; i++) {
			if (status() == 3) touchTrumpf(shownTrumpf());
			else move(null);
		}
	}
}
