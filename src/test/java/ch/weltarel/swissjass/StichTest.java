package ch.weltarel.swissjass;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Which card takes a trick and what the trick counts (Spiel needs a Context for its Carddesk). */
@RunWith(RobolectricTestRunner.class)
public class StichTest {

	private final JassTable table = new JassTable(Partie.GAME_TYP_SCHIEBER_UNDENUFE_OBENABE);

	private void check(String trumpf, int vorhand, String cards, int winner, int points) {
		Spiel spiel = table.spiel(7);
		spiel.setTrumpf(trumpf, 0);
		Stich stich = JassTable.trick(spiel, vorhand, cards.split(" "));
		assertEquals(trumpf + ": " + cards + " winner", winner, stich.getWinner());
		assertEquals(trumpf + ": " + cards + " points", points, stich.getPoints());
	}

	@Test
	public void winnerAndPointsUnderEachTrumpf() {
		String[] colours = {"a", "b", "c", "d"};
		for (int i = 0; i < 4; i++) {
			String t = colours[i], o = colours[(i + 1) % 4];
			// Nell (9) over the trumpf ace; an ace of another colour takes nothing
			check(t, 0, t + "50 " + t + "09 " + o + "50 " + t + "10", 1, 11 + 14 + 11 + 10);
			// the smallest trumpf beats the ace of the colour led
			check(t, 0, o + "06 " + o + "50 " + t + "06 " + o + "10", 2, 0 + 11 + 0 + 10);
			// the Under (trumpf jack) over the Nell; led from player 2, the winner wraps to player 0
			check(t, 2, o + "30 " + t + "09 " + t + "20 " + o + "20", 0, 3 + 14 + 20 + 2);
		}
		// Obenabe: the highest card of the colour led wins, eights count 8
		check("o", 3, "a10 a50 b50 a08", 0, 10 + 11 + 11 + 8);
		// Undenufe: the lowest card of the colour led wins, sixes count 11, aces nothing
		check("u", 1, "a10 a06 b06 a08", 2, 10 + 11 + 11 + 8);
	}

	/** A trick undone after three, then taken again: each trick's cards and points are tracked once. */
	@Test
	public void undoneTrickTakenAgainCountsEachTrickOnce() {
		Spiel spiel = table.spiel(7);
		spiel.setTrumpf("a", 0);
		JassTable.trick(spiel, 0, "b10", "b20", "b30", "b40");
		JassTable.trick(spiel, 0, "c10", "c20", "c30", "c40");
		JassTable.trick(spiel, 0, "d10", "d50", "d06", "d07");
		spiel.initNewStich();       // trick 4 begins
		spiel.removeCurrentStich(); // undone: trick 3 is on the table again
		spiel.initNewStich();
		assertEquals(Arrays.asList("b10", "b20", "b30", "b40", "c10", "c20", "c30", "c40", "d10", "d50", "d06", "d07"),
				spiel.getPlayedCards());
		assertEquals(19 + 19 + 21, spiel.getSpielPoints());
	}
}
