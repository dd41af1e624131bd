package ch.weltarel.swissjass;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Weis and Stoecke that Spiel finds when the trumpf is set. */
@RunWith(RobolectricTestRunner.class)
public class WeisTest {

	@Test
	public void weisFoundAndOnlyTheBestTeamKeepsItsWeis() {
		JassTable table = new JassTable(Partie.GAME_TYP_SCHIEBER_EINFACH);
		Spiel spiel = table.spiel(
				"a06 a07 a08 a40 b50 c10 c30 d07 d30",   // three in a row (20)
				"a30 a50 b30 b40 c06 c07 c08 c09 d50",   // four in a row (50) and Stoecke in trumpf b
				"a10 a20 b06 b20 c20 c50 d06 d20 d40",   // four Under (200)
				"a09 b07 b08 b09 b10 c40 d08 d09 d10");  // four in a row (50), three in a row (20)
		spiel.setTrumpf("b", 0);

		// team 0+2 holds the best Weis (four Under): the other team's Weise drop out, the Stoecke stay
		List<String> found = new ArrayList<String>();
		for (Weis w : spiel.getWeise()) {
			found.add(w.getPlayerNo() + ":" + w.getType() + ":" + w.getQuantity() + ":" + w.getValue());
		}
		Collections.sort(found);
		List<String> expected = new ArrayList<String>();
		expected.add("0:" + Weis.TYPE_NORMAL + ":3:20");
		expected.add("1:" + Weis.TYPE_STOECKE + ":2:20");
		expected.add("2:" + Weis.TYPE_4GLEICHE + ":4:200");
		assertEquals(expected, found);
		assertEquals(1, spiel.getStoeckePlayer());

		// the Stoecke count once both of its cards are played
		spiel.removeWeisCard("b30");
		assertEquals(1, spiel.getStoeckeCount());
		spiel.removeWeisCard("b40");
		assertEquals(2, spiel.getStoeckeCount());
	}
}
