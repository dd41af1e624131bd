/*
 * Checks, under Robolectric, that AdController reads its ad properties from the files WebStandIn
 * serves, that a SmartAdServer banner view is filled or hidden by what AdServerStandIn returns,
 * that pending count clicks are sent at start, and that the carpet banner reaches the game table
 * and opens its link. Tests that need other server data copy stubs/web into a temporary folder,
 * edit the semicolon-separated records there, and start the servers on that copy. AdController's
 * fields are static, so setUp and tearDown reset its flags, and tearDown also stops both servers
 * and puts the banner provider back to AdMob. waitFor pumps the main looper while it polls, so
 * results posted to the main thread are delivered during the wait.
 */
package ch.weltarel.swissjass;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.smartadserver.library.SmartAdServerAPI;
import com.smartadserver.library.SmartAdServerAd;
import com.smartadserver.library.SmartAdServerAdBannerView;

import org.andengine.entity.IEntity;
import org.andengine.entity.scene.Scene;
import org.andengine.opengl.view.RenderSurfaceView;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import web.AdServerStandIn;
import web.WebStandIn;

/** Ads: the ad properties read into AdController, a SmartAdServer banner in the game, the carpet banner on the table. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

	/**
	 * Each test gets a fresh folder, deleted after the test, for its copied server data.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Before
	public void setUp() {
		// AdController keeps its state in statics, which outlive a test in Robolectric's sandbox
		AdController.adsInitialized = false;
		// Cleared so the carpet-banner test waits for this run's download and not a flag left by
		// an earlier test.
		AdController.mCarpetBannerReady = false;
	}

	@After
	public void tearDown() {
		// Both servers are stopped after every test, whichever of them the test started.
		AdServerStandIn.stop();
		WebStandIn.stop();
		AdController.adsInitialized = false;
		AdController.mCarpetBannerReady = false;
		// The SmartAdServer test switches the banner provider through its edited properties, so
		// the default is restored here.
		AdController.mAdProviderBanner = AdController.AD_PROVIDER_ADMOB;
	}

	/**
	 * Checks the condition first, so an already true condition returns at once; otherwise runs the
	 * main looper's queued tasks and sleeps about 20 ms per round, failing with the given
	 * description after 30 seconds.
	 */
	static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 30000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	/** A copy of the web stand-in's files, for a case that changes some of them. */
	private File webData() throws IOException {
		// TemporaryFolder refuses a second folder of the same name, so a test can call this at
		// most once.
		File data = tmp.newFolder("web");
		// Only the top level of stubs/web is listed; the path is relative to the working directory
		// of the test run.
		for (File f : new File("stubs/web").listFiles()) Files.copy(f.toPath(), new File(data, f.getName()).toPath());
		return data;
	}

	/** What the main menu does on start: read the ad properties. */
	static void readAdProperties() throws InterruptedException {
		// A bare activity is enough as the activity argument of getProperties.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		AdController.getProperties(RuntimeEnvironment.getApplication(), activity);
		// The properties arrive in the background; adsInitialized turning true is the signal that
		// they are read.
		waitFor("the ad properties", () -> AdController.adsInitialized);
	}

	/** A Schieber game against the computer, as the main menu starts it. */
	static SchieberActivity startSchieber() {
		// setup() takes the game through create, start and resume, so its views exist when this
		// returns.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SchieberActivity.class);
		intent.putExtra("GameTyp", 0);
		intent.putExtra("MPType", 0);
		intent.putExtra("MPMode", 0);
		intent.putExtra("CardTyp", Partie.CARD_TYPE_FRENCH);
		intent.putExtra("Weis", 0);
		intent.putExtra("bigWeis", true);
		intent.putExtra("four678Weis", true);
		intent.putExtra("Spiele", 16);
		intent.putExtra("OpenGamePlayer", 0);
		return Robolectric.buildActivity(SchieberActivity.class, intent).setup().get();
	}

	/**
	 * Depth-first search in child order: a matching view is returned before its children are
	 * looked at, the first match wins, and null means none under this view.
	 */
	static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view)) return type.cast(view);
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) return found;
			}
		}
		return null;
	}

	@Test
	public void adPropertiesAreReadIntoAdController() throws Exception {
		// The default start serves the unedited stubs/web files.
		WebStandIn.start();
		readAdProperties();

		// ad_properties_6_en (Robolectric's locale is en): AdMob banner and interstitials, carpet banner on
		assertEquals(AdController.AD_PROVIDER_ADMOB, AdController.mAdProviderBanner);
		assertEquals("ca-app-pub-3940256099942544/6300978111", AdController.mBannerID);
		assertEquals(320, AdController.mAdSize.getWidth());
		assertEquals(50, AdController.mAdSize.getHeight());
		assertEquals(AdController.AD_PROVIDER_ADMOB, AdController.mAdProviderInter);
		assertEquals("ca-app-pub-3940256099942544/1033173712", AdController.mMainmenuInterstitialID);
		assertEquals("ca-app-pub-3940256099942544/1033173712", AdController.mTrumpfInterstitialID);
		assertEquals(1, AdController.mBannerIntervall);
		assertEquals(2, AdController.mTrumpfInterstitalIntervall);
		assertTrue(AdController.mShowBanner);
		assertTrue(AdController.mShowTrumpfInterstitial);
		assertEquals(AdController.AD_POS_BOTTOM, AdController.mBannerPos);
		assertTrue(AdController.mShowCarpetBanner);
		assertEquals("carpet_banner.png", AdController.mCarpetBannerFileName);
		assertEquals("https://ads.example/android/carpet_banner.png", AdController.mCarpetBannerLink);
		// the main menu's interstitial is made with its id (play-services-ads; Google's ad service fills nothing)
		assertNotNull(AdController.mInterstitial);
		assertEquals(AdController.mMainmenuInterstitialID, AdController.mInterstitial.getAdUnitId());
	}

	@Test
	public void smartAdServerBannerIsFilledFromTheAdServer() throws Exception {
		// the same ad properties with provider 1 (SmartAdServer), its site, page, format, target, time-out, master
		File data = webData();
		// Each file is split with limit -1 so trailing empty fields survive: "a;;b;" gives four
		// fields, not three, and join writes back the same field count.
		for (String name : new String[] {"ad_properties_6", "ad_properties_6_en", "ad_properties_6_fr"}) {
			File file = new File(data, name);
			String[] p = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).split(";", -1);
			p[AdController.AD_PROP_PROVIDER_BANNER] = "1";
			p[AdController.AD_PROP_SIDE_ID] = "1000";
			p[AdController.AD_PROP_PAGE_ID] = "2000";
			p[AdController.AD_PROP_FORMAT_ID] = "3000";
			p[AdController.AD_PROP_TARGET] = "";
			p[AdController.AD_PROP_TIME_OUT] = "4000";
			p[AdController.AD_PROP_MASTER] = "M";
			p[AdController.AD_PROP_SHOW_CARPET_BANNER] = "0";
			Files.write(file.toPath(), String.join(";", p).getBytes(StandardCharsets.UTF_8));
		}
		// The edited copy is served instead of stubs/web.
		WebStandIn.start(80, 443, data);
		// The ad server reads its ads from the same copy, the file adserver_ads among them.
		AdServerStandIn.start(data);
		readAdProperties();
		// The provider value "1" written above is read as AD_PROVIDER_ADELLO.
		assertEquals(AdController.AD_PROVIDER_ADELLO, AdController.mAdProviderBanner);
		assertEquals("1000", AdController.mSiteID);
		assertEquals("2000", AdController.mPageID);
		assertEquals("3000", AdController.mFormatID);
		assertEquals(4000, AdController.mTimeOut);
		assertEquals("M", AdController.mMaster);

		SchieberActivity game = startSchieber();
		// The banner view sits somewhere below the content root, so the whole tree is searched.
		SmartAdServerAdBannerView banner = find(game.findViewById(android.R.id.content), SmartAdServerAdBannerView.class);
		assertNotNull("the game shows a SmartAdServer banner view", banner);
		// The image loads asynchronously; an ImageView may hold no drawable or a drawable without
		// a bitmap until then.
		waitFor("the banner's image", () -> {
			Drawable d = find(banner, ImageView.class).getDrawable();
			return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap() != null;
		});
		// the portrait creative of the ad the ad server chose for site 1000, page 2000, format 3000 (smart_banner.png)
		Bitmap bitmap = ((BitmapDrawable) find(banner, ImageView.class).getDrawable()).getBitmap();
		assertEquals(320, bitmap.getWidth());
		assertEquals(50, bitmap.getHeight());
		assertEquals(View.VISIBLE, banner.getVisibility());
		// Only the first recorded request is checked, and only its path prefix: site, page, format
		// and master in that order.
		assertTrue(AdServerStandIn.calls().get(0).startsWith("/call2/pubmj/1000/2000/3000/M/"));
	}

	@Test
	public void aBannerWhosePortraitImageIsMissingIsHidden() throws Exception {
		File data = webData();
		// One ad record for site 1000, page 2000, format 3000, whose portrait image missing.png is
		// not in the copied folder.
		Files.write(new File(data, "adserver_ads").toPath(), ("1000;2000;3000;0;https://ads.example/android/missing.png;"
				+ "https://ads.example/android/smart_banner_land.png;https://www.server.example/jass;FFFFFF;0\n").getBytes(StandardCharsets.UTF_8));
		WebStandIn.start(80, 443, data);
		AdServerStandIn.start(data);
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The banner is built outside any game, and init gets the same site, page, format, master,
		// empty target and 4000 time-out as the edited properties of the previous test.
		SmartAdServerAdBannerView banner = new SmartAdServerAdBannerView(activity);
		SmartAdServerAd ad = new SmartAdServerAd();
		ad.init(banner, activity, "1000", "2000", "3000", "M", "", null, 4000);
		// the screen is upright and its (portrait) image is not there: the banner hides
		waitFor("the banner to hide", () -> banner.getVisibility() == View.GONE);
	}

	@Test
	public void anExpandableAdLoadedWhileTheBannerIsHiddenTakesItsImage() {
		// No server runs here; the ad and its image are handed straight to the banner's callbacks.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		SmartAdServerAdBannerView banner = new SmartAdServerAdBannerView(activity);
		// Hiding the banner before the ad arrives is the case under test.
		banner.setVisibility(View.GONE);
		SmartAdServerAd ad = new SmartAdServerAd();
		ad.setExpandable(true);
		banner.onAdDownloadComplete(ad);
		// A blank 320 by 50 bitmap; its content is never checked.
		banner.onAdImageDownloadComplete(Bitmap.createBitmap(320, 50, Bitmap.Config.ARGB_8888), true);
		// expandable and not expanded: the image is folded away
		assertEquals(View.GONE, find(banner, ImageView.class).getVisibility());
	}

	@Test
	public void countClicksSentAtStartLeaveTheirFile() throws Exception {
		AdServerStandIn.start();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// One URL per line in the activity's files directory.
		File file = new File(activity.getFilesDir(), "pendingrequests.txt");
		Files.write(file.toPath(), "https://mobile.smartadserver.com/countclick/1000/2000/3000\n".getBytes(StandardCharsets.UTF_8));
		// the API reads the file when it is made, once per process
		Field instance = SmartAdServerAPI.class.getDeclaredField("mInstance");
		// Clearing the singleton makes getInstance build a new API object, which reads the file
		// written above; an instance left from an earlier test would not read it again.
		instance.setAccessible(true);
		instance.set(null, null);
		SmartAdServerAPI.getInstance(activity);
		// Only the request path is compared, so the host part of the pending URL does not matter.
		waitFor("the click", () -> AdServerStandIn.calls().contains("/countclick/1000/2000/3000"));
		// A removed file and an emptied file both count as sent.
		waitFor("the sent click to leave the file", () -> !file.exists() || file.length() == 0);
	}

	@Test
	public void carpetBannerIsShownOnTheTableOnceItsFileIsThere() throws Exception {
		WebStandIn.start();
		readAdProperties();
		// The carpet banner file downloads after the properties are read, so it is awaited
		// separately.
		waitFor("the carpet banner's file", () -> AdController.mCarpetBannerReady);
		File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), AdController.mCarpetBannerFileName);
		// The stored file must match the served stub byte for byte.
		assertArrayEquals(Files.readAllBytes(new File("stubs/web/carpet_banner.png").toPath()), Files.readAllBytes(file.toPath()));

		SchieberActivity game = startSchieber();
		// Runs posted tasks so the engine's scene is built before it is searched.
		shadowOf(Looper.getMainLooper()).idle();
		Scene scene = game.getEngine().getScene();
		BannerSprite banner = null;
		// Only the scene's direct children are looked at; if several are BannerSprites, the last
		// one is kept.
		for (int i = 0; i < scene.getChildCount(); i++) {
			IEntity child = scene.getChildByIndex(i);
			if (child instanceof BannerSprite) banner = (BannerSprite) child;
		}
		assertNotNull("the table shows the carpet banner", banner);
		// The size must be exactly 320 by 100, with zero tolerance.
		assertEquals(320f, banner.getWidth(), 0f);
		assertEquals(100f, banner.getHeight(), 0f);

		// touching it opens the banner's link
		MenuTest.tap(find(game.findViewById(android.R.id.content), RenderSurfaceView.class),
				banner.getX() + banner.getWidth() / 2, banner.getY() + banner.getHeight() / 2);
		// getNextStartedActivity returns the intent the touch started, or null if nothing was
		// started.
		Intent opened = shadowOf(game).getNextStartedActivity();
		assertNotNull(opened);
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals(AdController.mCarpetBannerLink, String.valueOf(opened.getData()));
	}
}
