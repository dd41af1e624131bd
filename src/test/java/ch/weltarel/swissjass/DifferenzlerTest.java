package ch.weltarel.swissjass;

import static ch.weltarel.swissjass.TestSupport.field;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.andengine.entity.Entity;
import org.andengine.entity.IEntity;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.text.Text;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.view.RenderSurfaceView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Differenzler against the computer, played by touches on the table (camera 1280x768). */
@RunWith(RobolectricTestRunner.class)
public class DifferenzlerTest {

	private final Context ctx = RuntimeEnvironment.getApplication();
	private final SharedPreferences stats = ctx.getSharedPreferences("GoogleGamesService", Context.MODE_PRIVATE);
	private ActivityController<DifferenzlerActivity> controller;
	private DifferenzlerActivity activity;
	private RenderSurfaceView view;
	private Scene scene;
	private Partie partie;
	private CounterDifferenzler counter;

	/** Starts the game as the menu does (GameTyp 6, MPType 0, Spiele), cards played by a touch, no animation delay. */
	private void start(int spiele) throws Exception {
		PreferenceManager.getDefaultSharedPreferences(ctx).edit()
				.putInt("speedRate", 100).putString("cardPlayType", "1").commit();
		Intent intent = new Intent(ctx, DifferenzlerActivity.class)
				.putExtra("GameTyp", Partie.GAME_TYP_DIFFERENZLER_VERDECKT).putExtra("MPType", 0).putExtra("Spiele", spiele);
		controller = Robolectric.buildActivity(DifferenzlerActivity.class, intent).setup();
		activity = controller.get();
		view = renderView(activity.getWindow().getDecorView());
		scene = activity.getEngine().getScene();
		partie = field(activity, "mPartie");
		counter = field(activity, "mCounter");
		assertEquals(Partie.STATUS_START_GAME, partie.mGameStatus);
	}

	@Test
	public void wholeGameByTouches_countsEachRoundAndRanks_leftGameResumes() throws Exception {
		start(2);
		int[] partieDiff = new int[4];

		touch(640, 300); // a touch starts: the cards are dealt, the announcements begin
		announce(21);
		int stiche = 0;
		while (partie.getSpieleCount() < 2 || partie.getLastSpiel().getStichCount() < 3) {
			playTrick();
			if (stiche++ == 0) { // Back shows the close panel; Cancel goes back to the game
				activity.onBackPressed();
				assertEquals(Partie.STATUS_STOP_SAVE_GAME, partie.mGameStatus);
				touchText(R.string.cancelButton);
				assertEquals(Partie.STATUS_STICH_END, partie.mGameStatus);
			}
			touch(640, 300); // the trick is taken
			if (partie.mGameStatus == Partie.STATUS_SPIEL_END) {
				checkRound(partieDiff, 21);
				touch(640, 300); // the round panel goes, the next round is dealt
				announce(21);
			}
		}
		assertEquals(11, stiche);

		// leaving: the activity ends while a round runs; the next start resumes the saved game
		controller.pause().stop().destroy();
		assertFalse("cards unloaded", ((BitmapTextureAtlas) field(activity, "mCardDeckTexture")).isLoadedToHardware());
		start(2);
		touch(640, 300);
		assertEquals(Partie.STATUS_CONTINUE, partie.mGameStatus);
		for (int i = 0; i < 4; i++) {
			assertEquals("restored total of player " + i, partieDiff[i], counter.getPartieDifferenzPoints(i));
		}
		assertEquals(21, counter.getSpielAnsagePoints(0));
		assertEquals(2, partie.getSpieleCount());
		assertEquals(7, partie.getPlayer(0).getCardStock().size()); // the trick under way when leaving is played anew
		activity.onBackPressed(); // Back on the continue panel, then Cancel: the game stays and the panel comes back
		touchText(R.string.cancelButton);
		assertFalse(activity.isFinishing());
		touchText(R.string.yesButton);

		while (partie.mGameStatus != Partie.STATUS_SPIEL_END) {
			playTrick();
			touch(640, 300);
		}
		checkRound(partieDiff, 21);
		touch(640, 300); // after the set number of rounds: the winner panel
		assertEquals(Partie.STATUS_PARTIE_END, partie.mGameStatus);

		// the ranking: fewest difference points first, a tie goes to the lower player
		List<Integer> order = new ArrayList<Integer>(Arrays.asList(0, 1, 2, 3));
		final int[] d = partieDiff;
		Collections.sort(order, (a, b) -> d[a] != d[b] ? Integer.compare(d[a], d[b]) : Integer.compare(a, b));
		Animation animation = field(activity, "mAnimation");
		List<Text> texts = field(animation, "mChangeableText");
		String[] names = animation.getPlayerNames();
		for (int rank = 0; rank < 4; rank++) {
			int p = order.get(rank);
			assertEquals("place of " + p, 163.2f + 32 + rank * 68.8f, texts.get(10 + p * 4).getY(), 0.01f);
			assertEquals(String.valueOf(d[p]), texts.get(13 + p * 4).getText().toString());
		}
		assertTrue(texts.get(43).getText().toString().contains(names[order.get(0)]));
		boolean won = order.get(0) == 0;
		assertEquals(won ? 1 : 0, stats.getInt("wonDifferenzlerGames", 0));
		assertEquals(won ? 0 : 1, stats.getInt("lostDifferenzlerGames", 0));

		// a new game
		touch(640, 300);
		touch(640, 300);
		touchText(R.string.yesButton);
		assertEquals(Partie.STATUS_START_GAME, partie.mGameStatus);
		touch(640, 300);
		assertEquals(Partie.STATUS_ANSAGE, partie.mGameStatus);
		assertEquals(1, partie.getSpieleCount());
		assertEquals(0, counter.getPartieDifferenzPoints(0));
	}

	@Test
	public void highScoreKeptOnlyWhenBetter() throws Exception {
		stats.edit().putInt("differenzler_8_high_score", 1000).commit();
		assertEquals(35 + 60, playLastRoundOfSavedGame(false));
		assertEquals(95, stats.getInt("differenzler_8_high_score", -1));
		assertEquals(1, stats.getInt("wonDifferenzlerGames", 0));

		controller.pause().stop().destroy();
		stats.edit().putInt("differenzler_8_high_score", 20).commit();
		playLastRoundOfSavedGame(false);
		assertEquals(20, stats.getInt("differenzler_8_high_score", -1));
		assertEquals(2, stats.getInt("wonDifferenzlerGames", 0));
	}

	/** An undo of the round's last trick, the trick played again: the round counts once (35 + 60, as without it). */
	@Test
	public void undoneLastTrickCountsTheRoundOnce() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(ctx).edit().putBoolean("showUndo", true).commit();
		assertEquals(35 + 60, playLastRoundOfSavedGame(true));
	}

	/**
	 * Saves an 8-round game before its last round, as the game's log holds it: each player holds one colour, spades
	 * ("b", player 1's) are trumpf, so player 1 takes every trick (157 points). Announced in rounds 1-7: 5, 0, 157, 157;
	 * in round 8: 60, 40, 40, 40. The game is resumed and its last round played, with an undo of its last trick if asked;
	 * returns the human's game total.
	 */
	private int playLastRoundOfSavedGame(boolean undo) throws Exception {
		String[] ranks = {"06", "07", "08", "09", "10", "20", "30", "40", "50"};
		GameLog log = new GameLog();
		log.addEvent(0, 6, 1, 0, "", "", 0, "", 8, 6, 1, 0);
		for (int spiel = 1; spiel <= 8; spiel++) {
			log.addEvent(2, 0, 0, 0, "", "", 0, "", 0, 0, 0, 0);
			for (int p = 0; p < 4; p++) {
				ArrayList<String> hand = new ArrayList<String>();
				for (String rank : ranks) hand.add("abcd".charAt(p) + rank);
				log.addEvent(1, 0, 0, p, "", Helper.stringArrayToString(hand), 0, "", 0, 0, 0, 0);
			}
			log.addEvent(4, 0, 0, 0, "", "", 1, "b", 0, 0, 0, -1);
			int[] ansage = spiel < 8 ? new int[] {5, 0, 157, 157} : new int[] {60, 40, 40, 40};
			for (int p = 0; p < 4; p++) {
				log.addEvent(10, 0, 0, p, "", "", ansage[p], "", 0, 0, 0, 0);
			}
			int vorhand = (3 + spiel) % 4; // the player after the dealer, then the winner
			int[] points = {0, 0, 0, 14, 40, 26, 12, 16, 49};
			for (int stich = 0; spiel < 8 && stich < 9; stich++) {
				log.addEvent(3, 0, 0, 0, "", "", 0, "", 0, 0, 0, 0);
				for (int i = 0; i < 4; i++) {
					int p = (vorhand + i) % 4;
					log.addEvent(5, spiel, stich + 1, p, "abcd".charAt(p) + ranks[stich], "", 0, "", 0, 0, 0, 0);
				}
				log.addEvent(7, 0, 0, 1, "", "", 0, "", points[stich], 0, 0, 0);
				vorhand = 1;
			}
		}
		log.writeCSV(ctx, 100);
		ctx.getSharedPreferences("SwissJassPrefs", Context.MODE_PRIVATE).edit().putBoolean("isGameSaved", true).commit();

		start(8);
		touch(640, 300);
		assertEquals(Partie.STATUS_CONTINUE, partie.mGameStatus);
		assertArrayEquals(new int[] {35, 1099, 1099, 1099}, new int[] {counter.getPartieDifferenzPoints(0),
				counter.getPartieDifferenzPoints(1), counter.getPartieDifferenzPoints(2), counter.getPartieDifferenzPoints(3)});
		touchText(R.string.yesButton);
		while (partie.mGameStatus != Partie.STATUS_SPIEL_END) {
			playTrick();
			if (undo && partie.getLastSpiel().getStichCount() == 9) {
				undo = false;
				Map<Integer, ButtonSprite> buttons = field(field(activity, "mAnimation"), "mButtonSpriteMap");
				touch(buttons.get(0), 10, 10);
			}
			touch(640, 300);
		}
		touch(640, 300);
		assertEquals(Partie.STATUS_PARTIE_END, partie.mGameStatus);
		return counter.getPartieDifferenzPoints(0);
	}

	/** The round panel: each player's difference is |announced - made|; the game's totals add it up. */
	private void checkRound(int[] partieDiff, int humanAnsage) {
		assertEquals(humanAnsage, counter.getSpielAnsagePoints(0));
		int made = 0;
		for (int i = 0; i < 4; i++) {
			int diff = Math.abs(counter.getSpielAnsagePoints(i) - counter.getTotalSpielPoints(i));
			assertEquals("difference of player " + i, diff, counter.getSpielDifferenzPoints(i));
			partieDiff[i] += diff;
			assertEquals("total of player " + i, partieDiff[i], counter.getPartieDifferenzPoints(i));
			made += counter.getTotalSpielPoints(i);
		}
		assertEquals(157, made);
	}

	/** Sets the human's announcement on the announcement panel with its arrows, then OK. */
	private void announce(int points) throws Exception {
		assertEquals(Partie.STATUS_ANSAGE, partie.mGameStatus);
		Animation animation = field(activity, "mAnimation");
		java.util.HashMap<Integer, Entity> entities = field(animation, "mEntityMap");
		Entity tafel = entities.get(Animation.ENTITIY_ANSAGE_TAFEL);
		for (int i = 0; i < tafel.getChildCount(); i++) {
			IEntity child = tafel.getChildByIndex(i);
			if (child instanceof ButtonSprite && child.getY() == 112) {
				int step = child.getX() == 360 ? 10 : child.getX() == 472 ? 1 : 100;
				for (int n = 0; n < points % (step * 10) / step; n++) {
					touch((Entity) child, 51, 51);
				}
			}
		}
		touchText(R.string.okButton);
		assertEquals(points, counter.getSpielAnsagePoints(0));
	}

	/** Plays until the trick is full (the human's card by a touch). */
	private void playTrick() {
		for (int step = 0; step < 200 && partie.mGameStatus != Partie.STATUS_STICH_END; step++) {
			if (partie.mGameStatus == Partie.STATUS_HUMAN) {
				playCard();
			} else {
				idle(50);
			}
		}
		assertEquals(Partie.STATUS_STICH_END, partie.mGameStatus);
	}

	/** Touches the first card of the human's hand that may be played. */
	private void playCard() {
		List<String> stock = partie.getPlayer(0).getCardStock();
		for (String card : stock) {
			if (KI.isPossible(partie.getLastSpiel(), card, partie.getPlayer(0).getCardStock(), partie.getLastStich())) {
				for (int i = 0; i < scene.getChildCount(); i++) {
					IEntity e = scene.getChildByIndex(i);
					if (e instanceof CardTouchSprite && ((CardTouchSprite) e).getCard().equals(card)) {
						touch((Entity) e, 20, 100);
						return;
					}
				}
			}
		}
		throw new AssertionError("no card to play in " + stock);
	}

	private void touchText(int stringId) {
		String s = ctx.getString(stringId);
		for (int i = 0; i < scene.getChildCount(); i++) {
			IEntity e = scene.getChildByIndex(i);
			if (e instanceof TouchText && ((TouchText) e).getText().toString().equals(s) && e.getX() >= 0) {
				touch((Entity) e, ((TouchText) e).getWidth() / 2, ((TouchText) e).getHeight() / 2);
				return;
			}
		}
		throw new AssertionError(s + " is not shown");
	}

	private void touch(Entity e, float localX, float localY) {
		float[] p = e.convertLocalToSceneCoordinates(localX, localY);
		touch(p[0], p[1]);
	}

	/** A tap on the render view at camera coordinates, then the game runs 100 ms. */
	private void touch(float x, float y) {
		float vx = view.getWidth() > 0 ? x * view.getWidth() / 1280f : x;
		float vy = view.getHeight() > 0 ? y * view.getHeight() / 768f : y;
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, vx, vy, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, vx, vy, 0));
		idle(100);
	}

	private static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS);
	}

	private static RenderSurfaceView renderView(View v) {
		if (v instanceof RenderSurfaceView) return (RenderSurfaceView) v;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				RenderSurfaceView r = renderView(((ViewGroup) v).getChildAt(i));
				if (r != null) return r;
			}
		}
		return null;
	}
}
