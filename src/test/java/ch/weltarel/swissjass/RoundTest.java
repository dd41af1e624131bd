/*
 * Plays twelve dealt rounds and one fixed deal, with the computer choosing every card, on a
 * SchieberActivity that is built but never started. Its private Partie, Counter and log fields are
 * pointed at the table's objects so its setSpielPoints can run. After each round the two teams'
 * points are summed and compared.
 */
package ch.weltarel.swissjass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Whole rounds played by the computer for all four players, joined as SchieberActivity joins them
 * (checkNextStep, endOfStich, setSpielPoints): each card is one the player may play, and the round
 * counts 152 + 5 for the last trick, or 257 for a match.
 */
@RunWith(RobolectricTestRunner.class)
public class RoundTest {

	private final JassTable table = new JassTable(Partie.GAME_TYP_SCHIEBER_UNDENUFE_OBENABE);
	private Counter counter;
	private SchieberActivity activity;
	private Method setSpielPoints;

	/**
	 * buildActivity without setup() runs no lifecycle, so only the injected fields are in use;
	 * setSpielPoints is private and reached by reflection.
	 */
	private void setUp() throws Exception {
		counter = table.counter();
		activity = Robolectric.buildActivity(SchieberActivity.class).get();
		set("mPartie", table.partie);
		set("mCounter", counter);
		set("mLog", new GameLog());
		setSpielPoints = SchieberActivity.class.getDeclaredMethod("setSpielPoints", int.class);
		setSpielPoints.setAccessible(true);
	}

	private void set(String name, Object value) throws Exception {
		Field f = SchieberActivity.class.getDeclaredField(name);
		f.setAccessible(true);
		f.set(activity, value);
	}

	/** Plays the round; returns the team that made every trick, or 0. */
	private int play(Spiel spiel, String trumpf, int trumpfPlayer) throws Exception {
		// One Counter serves every round, so the points are reset each time.
		counter.resetSpielPoints();
		// The trumpf player leads the first trick.
		spiel.setNextPlayer(trumpfPlayer);
		spiel.setTrumpf(trumpf, trumpfPlayer);
		counter.setTrumpfFactor(spiel, table.partie.mCardSuffix);
		// Nine tricks of four cards each.
		for (int t = 0; t < 9; t++) {
			Stich stich = spiel.initNewStich();
			for (int k = 0; k < 4; k++) {
				int p = spiel.getNextPlayer();
				Player player = spiel.getPlayers().get(p);
				ArrayList<String> allowed = KI.getPossibleCards(spiel, player.getCardStock(), stich);
				Card card = player.getBestCard(table.partie, spiel, stich, counter);
				assertTrue(trumpf + ", trick " + (t + 1) + ": " + card.getCard() + " not in " + allowed,
						allowed.contains(card.getCard()));
				stich.addCard(card);
				// Only the first three cards pass the turn on; after the fourth the trick's winner
				// leads.
				if (k < 3) spiel.setNextPlayer(p + 1);
			}
			int winner = stich.getWinner();
			counter.addStiche(winner, 1);
			spiel.setNextPlayer(winner);
			// At the ninth trick setSpielPoints runs before that trick's points are added, the
			// same order SchieberActivity uses.
			if (spiel.getStichCount() > 8) setSpielPoints.invoke(activity, winner);
			counter.addStichPoints(winner, stich.getPoints());
		}
		// The match team is nonzero only if one team took every trick.
		return counter.getMatchTeam();
	}

	private int roundPoints() {
		// The sum over both teams is the round's total.
		return counter.getTeamSpielStichPoints(1) + counter.getTeamSpielStichPoints(2);
	}

	@Test
	public void computerPlaysWholeRounds() throws Exception {
		setUp();
		// The six trumpf codes are cycled twice over the twelve seeds.
		String[] trumpfs = {"a", "b", "c", "d", "o", "u"};
		for (int seed = 0; seed < 12; seed++) {
			String trumpf = trumpfs[seed % trumpfs.length];
			// The seed picks the deal, the trumpf and the leading player: seed 7 plays trumpf "b"
			// with player 3 leading.
			int match = play(table.spiel(seed), trumpf, seed % 4);
			// 157 for an ordinary round, 257 when one team made every trick.
			assertEquals(trumpf + " seed " + seed, match > 0 ? 257 : 157, roundPoints());
		}
		// a match: player 0 holds all trumpf and leads
		int match = play(table.spiel("a06 a07 a08 a09 a10 a20 a30 a40 a50", "b06 b07 b08 b09 b10 b20 b30 b40 b50",
				"c06 c07 c08 c09 c10 c20 c30 c40 c50", "d06 d07 d08 d09 d10 d20 d30 d40 d50"), "a", 0);
		// Team 1 holds player 0, and it takes every trick.
		assertEquals(1, match);
		assertEquals(257, counter.getTeamSpielStichPoints(1));
		// The other team ends with nothing.
		assertEquals(0, counter.getTeamSpielStichPoints(2));
	}
}
