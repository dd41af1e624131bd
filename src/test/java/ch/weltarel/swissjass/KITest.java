package ch.weltarel.swissjass;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules for the cards a player may play, and the computer's trumpf. */
@RunWith(RobolectricTestRunner.class)
public class KITest {

	private final JassTable table = new JassTable(Partie.GAME_TYP_SCHIEBER_UNDENUFE_OBENABE);

	private static ArrayList<String> hand(String cards) {
		return new ArrayList<String>(Arrays.asList(cards.split(" ")));
	}

	private void mayPlay(Spiel spiel, String trick, String hand, String allowed) {
		Stich stich = JassTable.trick(spiel, 0, trick.split(" "));
		assertEquals("trick " + trick + ", hand " + hand, hand(allowed), KI.getPossibleCards(spiel, hand(hand), stich));
	}

	@Test
	public void cardsAPlayerMayPlay() {
		Spiel spiel = table.spiel(3);
		spiel.setTrumpf("a", 0);
		// follow the colour led or trumpf
		mayPlay(spiel, "b10", "a06 b06 b50 c10", "a06 b06 b50");
		// without the colour led, any card
		mayPlay(spiel, "b10", "a06 c10 d10", "a06 c10 d10");
		// trumpf led: the Under alone need not be played ...
		mayPlay(spiel, "a10", "a20 c10 d10", "a20 c10 d10");
		// ... but another trumpf must follow
		mayPlay(spiel, "a10", "a06 a20 c10", "a06 a20");
		// no undertrumping a trumpf in the trick, unless only trumpf is left
		mayPlay(spiel, "b10 a09", "a06 c10", "c10");
		mayPlay(spiel, "b10 a09", "a06 a07", "a06 a07");
	}

	@Test
	public void computerAnnouncesTheTrumpfOfAStrongHand() {
		int[] factors = {1, 1, 1, 1, 1, 1, 0, 0};   // Counter's factors of this game type
		String[][] hands = {
				{"a09 a10 a20 a40 a50 b50 c50 d06 d07", "a"},
				{"a30 a40 a50 b30 b40 b50 c30 c40 c50", "o"},
				{"a06 a07 a08 b06 b07 b08 c06 c07 c08", "u"}};
		for (String[] h : hands) {
			Spiel spiel = table.spiel(h[0], "d30", "d40", "d50");
			String trumpf = table.partie.getPlayer(0).setTrumpfColor(spiel, factors, table.partie.mCardColors);
			assertEquals(h[0], h[1], trumpf);
		}
	}

	@Test
	public void computerChoosesTheStrongerSideOfCombinedUndeufeAndObeabe() {
		int[] factors = {1, 1, 1, 1, 1, 1, 1, 1};   // own settings with "us" and "os"
		Spiel spiel = table.spiel("a06 a07 a08 b06 b07 b08 c40 c50 d50", "d30", "d40", "d06");
		assertEquals("us", table.partie.getPlayer(0).setTrumpfColor(spiel, factors, table.partie.mCardColors));
	}

	@Test
	public void computerWeighsTheMatchWithTheTrumpfOfItsOwnMove() throws Exception {
		Counter counter = table.counter();
		Spiel spiel = table.spiel("a07 a09 b07 b08 b09 b10 b50 c09 c10", "a20 b06 b20 b30 b40 c20 c30 c40 d07",
				"a06 a10 a30 a40 a50 c06 c07 c08 d06", "a08 c50 d08 d09 d10 d20 d30 d40 d50");
		spiel.setWeisSetting(1);
		spiel.setTrumpf("a", 1);
		for (Card c : JassTable.trick(spiel, 1, "a20", "a06", "a08", "a07").getCards())
			for (int p = 0; p < 4; p++) table.partie.getPlayer(p).getCardStock().remove(c.getCard());
		Stich stich = JassTable.trick(spiel, 1);
		stich.addCard(table.partie.getPlayer(1).getBestCard(table.partie, spiel, stich, counter));
		// with one trumpf left outside its hand, player 2 trumps rather than discards
		assertEquals("a30", table.partie.getPlayer(2).getHintCard(table.partie, spiel, stich, counter).getCard());
	}

	@Test
	public void computerDiscardsFromItsShortestColor() throws Exception {
		Spiel spiel = table.spiel("a07 c09 c10 c20 c30 c40 d10 d30 d40", "a30 a40 a50 b20 b30 b40 c50 d50",
				"a06 c06 c07 c08 d06 d07 d08 d09 d20", "a08 a09 a10 a20 b06 b07 b08 b09 b10");
		spiel.setWeisSetting(1);
		spiel.setTrumpf("o", 1);
		Stich stich = JassTable.trick(spiel, 1, "b50");
		assertEquals("a06", table.partie.getPlayer(2).getHintCard(table.partie, spiel, stich, table.counter()).getCard());
	}
}
