package ch.weltarel.swissjass;

import static ch.weltarel.swissjass.TestSupport.field;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.andengine.entity.text.Text;
import org.andengine.extension.texturepacker.opengl.texture.util.texturepacker.TexturePackLoader;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.font.Font;
import org.andengine.opengl.font.FontFactory;
import org.andengine.opengl.font.FontManager;
import org.andengine.opengl.texture.TextureManager;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.andengine.opengl.texture.region.TextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import web.WebStandIn;

/**
 * The jobs that read the maker's web servers, here the stand-in web.WebStandIn (stubs/web, games.csv): the online
 * availability answers from config.properties, the statistic board filled for a player, the stored trust levels.
 */
@RunWith(RobolectricTestRunner.class)
public class WebServicesTest {

	@Rule public final TemporaryFolder tmp = new TemporaryFolder();

	private final Context ctx = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
	private File data;

	@Before
	public void startWebServer() throws Exception {
		// the server's files in a folder of this test, so that each case can publish its own config.properties
		data = tmp.newFolder("web");
		for (String f : new String[] {"config.properties", "games.csv", "webstandin.p12"}) {
			Files.copy(new File("stubs/web", f).toPath(), new File(data, f).toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		WebStandIn.start(80, 443, data);
	}

	@After
	public void stopWebServer() {
		WebStandIn.stop();
	}

	/** config.properties with some entries changed; Config keeps its first read, so it reads again. */
	private int availability(String... entries) throws Exception {
		List<String> lines = Files.readAllLines(new File("stubs/web/config.properties").toPath(), StandardCharsets.UTF_8);
		for (String e : entries) lines.add(e);
		Files.write(new File(data, "config.properties").toPath(), lines, StandardCharsets.UTF_8);
		Config.isReady = false;
		return SFSController.checkOnlineAvailability(ctx);
	}

	@Test
	public void onlineAvailabilityAnswers() throws Exception {
		SFSController.mValidText = null;
		assertEquals(SFSController.ONLINE_AVAILABILITY_NOT_VALID, availability("valid=31-12-20"));
		assertEquals("Online play is closed at the moment. Please try again later.", SFSController.mValidText);
		assertEquals(SFSController.ONLINE_AVAILABILITY_NOT_VALID, availability("online=0", "message=Closed today"));
		assertEquals("Closed today", SFSController.mValidText);

		// the manifest's versionCode is 1
		assertEquals(SFSController.ONLINE_AVAILABILITY_NEW_VERSION, availability("minver=2"));

		// no way through to the server: a network's login page answers in its place
		Files.write(new File(data, "config.properties").toPath(),
				"<html><body>Please log in to use this network</body></html>".getBytes(StandardCharsets.UTF_8));
		Config.isReady = false;
		assertEquals(SFSController.ONLINE_AVAILABILITY_NO_CONNECTION, SFSController.checkOnlineAvailability(ctx));

		// last, so that Config holds the published configuration again; over https, with nothing on the http port
		WebStandIn.stop();
		WebStandIn.start(8080, 443, data);
		Consts.SFS_IP = "203.0.113.10";
		assertEquals(SFSController.ONLINE_AVAILABILITY_OK, availability());
		assertEquals("game server from the config", "127.0.0.1", Consts.SFS_IP);
	}

	/** The statistic board's three pages for player-1 of games.csv (its pages are game types 0, 5 and 6, titled
	 * as in gameTypesPro). */
	@Test
	public void statisticBoardForAPlayer() throws Exception {
		StatisticBoardSprite sprite = board();

		sprite.setVisible(true);
		Text pageCounter = (Text) field(sprite, "pageCounterLabel");
		AdsTest.waitFor("statistics read in time", () -> "1 / 3".contentEquals(pageCounter.getText()));

		// online: games, won, lost, aborted, rating (won / (won + lost)), trust (100 - aborted %); offline: rating 10 * won / games
		DecimalFormat df = new DecimalFormat("##0.000");
		String[] rows = {
				"10 4 3 3 " + df.format(4 / 7d) + " 70 | 4 2 1 1 " + df.format(2 / 3d) + " 75 | 3 1 2 0 " + df.format(1 / 3d) + " 100"
				+ " || 5 3 2 " + df.format(6) + " | 3 2 1 " + df.format(20 / 3d) + " | 1 1 0 " + df.format(10),
				"3 1 1 1 " + df.format(0.5) + " 67 | 1 1 0 0 " + df.format(1) + " 100 | 0 0 0 0 " + df.format(0) + " 100"
				+ " || 2 1 1 " + df.format(5) + " | 0 0 0 " + df.format(0) + " | 2 1 1 " + df.format(5),
				"2 1 1 0 " + df.format(0.5) + " 100 | 1 0 1 0 " + df.format(0) + " 100 | 1 1 0 0 " + df.format(1) + " 100"
				+ " || 1 1 0 " + df.format(10) + " | 1 1 0 " + df.format(10) + " | 0 0 0 " + df.format(0) };
		for (int page = 1; page <= 3; page++) {
			if (page > 1) {
				// the arrow to the right, under the table
				sprite.onAreaTouched(new TouchEvent(0, 0, TouchEvent.ACTION_DOWN, 0, null),
						sprite.getWidth() / 2f + 250f, sprite.getHeight() - 50f);
			}
			assertEquals(page + " / 3", pageCounter.getText().toString());
			assertEquals("page " + page, rows[page - 1], table(sprite));
			assertEquals(ctx.getResources().getStringArray(R.array.gameTypesPro)[page - 1] + " Online",
					((ArrayList<ArrayList<Text>>) field(sprite, "table")).get(1).get(0).getText().toString());
		}
	}

	/** Without the statistics server the board says so in place of its loading message. */
	@Test
	public void statisticBoardWithoutServer() throws Exception {
		WebStandIn.stop();
		StatisticBoardSprite sprite = board();
		sprite.setVisible(true);
		Text message = (Text) field(sprite, "messageLabel");
		AdsTest.waitFor("error shown", () -> ctx.getString(R.string.connection_error_dialog_connection_error).contentEquals(message.getText()));
	}

	/** The loaded statistics reach the board on the main thread, and not at all once the board is closed. */
	@Test
	public void statisticBoardClosedWhileLoading() throws Exception {
		StatisticBoardSprite sprite = board();
		sprite.setVisible(true);
		((AsyncTask<?, ?, ?>) field(sprite, "task")).get(10, TimeUnit.SECONDS);
		Text pageCounter = field(sprite, "pageCounterLabel");
		assertEquals("", pageCounter.getText().toString());
		sprite.setVisible(false);
		ShadowLooper.idleMainLooper();
		assertEquals("", pageCounter.getText().toString());
	}

	/** The statistic board for player-1 of games.csv. */
	private StatisticBoardSprite board() {
		prefs.edit().putString("player_id", "player-1").commit();
		TextureManager tm = new TextureManager();
		BitmapTextureAtlas smileys = new BitmapTextureAtlas(tm, 525, 175, TextureOptions.BILINEAR);
		BitmapTextureAtlasTextureRegionFactory.createFromAsset(smileys, ctx, "gfx/smileys.png", 0, 0);
		Font font = FontFactory.createFromAsset(new FontManager(), new BitmapTextureAtlas(tm, 512, 512,
				TextureOptions.BILINEAR), ctx.getAssets(), "coopbl.ttf", 41.6f, true, 0xFFFFFFFF);
		TextureRegion board = new TexturePackLoader(tm, "gfx/spritesheets/").loadFromAsset(ctx.getAssets(), "spritesheets.xml")
				.getTexturePackTextureRegionLibrary().get(SpriteSheets.TAFEL_GROSS_ID);
		TextureRegion signIn = BitmapTextureAtlasTextureRegionFactory.createFromAsset(
				new BitmapTextureAtlas(tm, 8, 8, TextureOptions.BILINEAR), ctx, "gfx/chatWindow.png", 0, 0);
		return new StatisticBoardSprite(ctx, board, signIn, smileys, font, font,
				new VertexBufferObjectManager(), new Handler(Looper.getMainLooper()));
	}

	/** The numbers of the board's online rows 2..4 and offline rows 6..8, without the period names. */
	private static String table(StatisticBoardSprite sprite) throws Exception {
		@SuppressWarnings("unchecked")
		ArrayList<ArrayList<Text>> table = (ArrayList<ArrayList<Text>>) field(sprite, "table");
		StringBuilder sb = new StringBuilder();
		for (int row : new int[] {2, 3, 4, 6, 7, 8}) {
			if (sb.length() > 0) sb.append(row == 6 ? " || " : " | ");
			for (int col = 1; col < 7; col++) {
				String cell = table.get(row).get(col).getText().toString();
				if (!cell.equals("-")) sb.append(col > 1 ? " " : "").append(cell);
			}
		}
		return sb.toString();
	}

	/**
	 * The trust level kept per game type is the better of overall and current month (100 minus the aborted
	 * percentage; 100 without games), for player-2 of games.csv.
	 */
	@Test
	public void trustLevelOverallAgainstCurrentMonth() {
		new ReadTrustlevel(prefs, "player-2", 0);
		new ReadTrustlevel(prefs, "player-2", Partie.GAME_TYP_COIFFEUR);
		new ReadTrustlevel(prefs, "player-2", Partie.GAME_TYP_DIFFERENZLER_VERDECKT);
		// Schieber: 3 of 6 aborted overall (50), none of 2 this month (100)
		assertEquals(100, prefs.getInt("trustLevel0", -1));
		// Differenzler: 1 of 4 aborted overall (75), 1 of 1 this month (0)
		assertEquals(75, prefs.getInt("trustLevel6", -1));
		// Coiffeur: no games
		assertEquals(100, prefs.getInt("trustLevel5", -1));
	}
}
