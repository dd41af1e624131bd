package ch.weltarel.swissjass;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The game log saved when a game is left and read back to resume it. */
@RunWith(RobolectricTestRunner.class)
public class GameLogTest {

	private static List<String> fields(GameLog log) {
		List<String> result = new ArrayList<String>();
		for (GameLogEvent e : log.getLogEvents()) {
			result.add(e.toString().substring(e.toString().indexOf(';')));   // without the date
		}
		return result;
	}

	@Test
	public void savedGameIsReadBackUpToTheRunningTrick() throws Exception {
		ArrayList<String> hand = new ArrayList<String>(Arrays.asList("a06", "a20", "b09", "b50", "c10", "c30", "d07", "d08", "d40"));
		GameLog log = new GameLog();
		// as SchieberActivity logs a new game, a round, its hands, the trumpf, a trick and the next one begun
		log.addEvent(GameLog.LOGTYPE_NEW_PARTIE, 2, 0, 0, "1.0", "", 0, "", 1000, 2, 0, 0);
		log.addEvent(GameLog.LOGTYPE_NEW_SPIEL, 0, 0, 0, "", "", 0, "", 0, 0, 0, 0);
		for (int p = 0; p < 4; p++) {
			log.addEvent(GameLog.LOGTYPE_CARDSTOCK, 0, 0, p, "", Helper.stringArrayToString(hand), 0, "", 0, 0, 0, 0);
		}
		log.addEvent(GameLog.LOGTYPE_TRUMPF, 0, 0, 3, "", "", 2, "o", 0, 0, 0, 1);
		log.addEvent(GameLog.LOGTYPE_NEW_STICH, 0, 0, 0, "", "", 0, "", 0, 0, 0, 0);
		for (int p = 0; p < 4; p++) {
			log.addEvent(GameLog.LOGTYPE_STICH_CARD, 1, 1, p, hand.get(p), "", 0, "", 0, 0, 0, 0);
		}
		log.addEvent(GameLog.LOGTYPE_STICH_POINTS, 0, 0, 2, "", "", 0, "", 24, 0, 0, 0);
		List<String> saved = fields(log);
		log.addEvent(GameLog.LOGTYPE_NEW_STICH, 0, 0, 0, "", "", 0, "", 0, 0, 0, 0);
		log.addEvent(GameLog.LOGTYPE_STICH_CARD, 1, 2, 2, "c10", "", 0, "", 0, 0, 0, 0);

		// leaving during the second trick (Partie.getStichCount() == 2) keeps what came before it
		log.writeCSV(RuntimeEnvironment.getApplication(), 2);
		GameLog read = new GameLog();
		read.readCSV(RuntimeEnvironment.getApplication());

		assertEquals(saved, fields(read));
		assertEquals(hand, Helper.stringToStringArray(read.getLogEvents().get(2).getCardStock()));
	}
}
