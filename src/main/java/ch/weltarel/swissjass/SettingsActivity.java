/*
 * Runs the main menu as an AndEngine scene. onCreateEngineOptions, onCreateResources and
 * onCreateScene set up the 1280x768 camera, load the textures and fonts, and place three game
 * buttons, a Resume and Reset pair on the same rows, and five icons. Touches arrive as messages on
 * three Handlers. A game button goes through chooseGame and chooseRole to getGameBundle and
 * startGame, which launches SchieberActivity or DifferenzlerActivity. The "isGameSaved" flag in
 * "SwissJassPrefs" decides in updateButtons which buttons show; onActivityResult sets it and
 * resetGame clears it. A background thread started in onCreate builds SFSProperties, whose
 * messages refresh the room counts, and reads the trust levels.
 */
package ch.weltarel.swissjass;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;

import com.google.android.gcm.GCMRegistrar;

import org.andengine.engine.LimitedFPSEngine;
import org.andengine.engine.camera.Camera;
import org.andengine.engine.options.EngineOptions;
import org.andengine.engine.options.ScreenOrientation;
import org.andengine.engine.options.WakeLockOptions;
import org.andengine.engine.options.resolutionpolicy.RatioResolutionPolicy;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.scene.background.RepeatingSpriteBackground;
import org.andengine.extension.texturepacker.opengl.texture.util.texturepacker.TexturePack;
import org.andengine.extension.texturepacker.opengl.texture.util.texturepacker.TexturePackLoader;
import org.andengine.extension.texturepacker.opengl.texture.util.texturepacker.TexturePackTextureRegionLibrary;
import org.andengine.extension.texturepacker.opengl.texture.util.texturepacker.exception.TexturePackParseException;
import org.andengine.opengl.font.Font;
import org.andengine.opengl.font.FontFactory;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.andengine.opengl.texture.atlas.bitmap.source.AssetBitmapTextureAtlasSource;
import org.andengine.opengl.texture.region.TextureRegion;
import org.andengine.opengl.texture.region.TiledTextureRegion;
import org.andengine.ui.activity.SimpleBaseGameActivity;
import org.andengine.util.debug.Debug;

import signin.SignInStandIn;

/**
 * The main menu: game buttons (Schieber, Coiffeur, Differenzler, or Resume and Reset when a game is saved) and
 * icons (settings, info, rate, statistic, multiplayer / singleplayer). Camera 1280x768.
 */
public class SettingsActivity extends SimpleBaseGameActivity {

	// GCM sender id: the one GCMIntentService is made with
	private static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
	/**
	 * The market scheme hands the link to a store app; openStore ignores
	 * ActivityNotFoundException, so without such an app the tap does nothing.
	 */
	private static final String STORE_URI = "market://details?id=ch.weltarel.swissjass";

	// Layout (camera coordinates); a visible MenuButtonSprite always sits at x 90
	public static final int BUTTON_X = 90;
	/**
	 * Resume shares the Schieber row and Reset shares the Coiffeur row; updateButtons shows only
	 * one of the two sets at a time, so they never overlap.
	 */
	public static final int[] BUTTON_Y = { 40, 220, 400 };
	public static final int ICON_X = 90;
	/**
	 * addIcon places column c at ICON_X + c * ICON_STEP, so the five icons sit at x 90, 325, 560,
	 * 795 and 1030.
	 */
	public static final int ICON_STEP = 235;
	public static final int ICON_Y = 590;

	// Intent extras: MPType 0 computer, 1 Bluetooth, 2 Wi-Fi, 3 online; MPMode 1 host, 2 join;
	// Points above 4 makes Counter take the zielpunkte setting
	public static final int MP_TYPE_COMPUTER = 0;
	public static final int MP_TYPE_BLUETOOTH = 1;
	public static final int MP_TYPE_WIFI = 2;
	public static final int MP_TYPE_ONLINE = 3;
	public static final int MP_MODE_HOST = 1;
	public static final int MP_MODE_JOIN = 2;
	/**
	 * getGameBundle passes this value under "Points" for every game started from the menu.
	 */
	public static final int POINTS_ZIELPUNKTE = 5;

	private Context mCtx;
	private SharedPreferences mPrefs;
	private Camera mCamera;
	private Scene mScene;
	private RepeatingSpriteBackground mBackground;
	private TexturePackTextureRegionLibrary mSpritesheetTexturePackTextureRegionLibrary;
	private TiledTextureRegion mMenuButtonTextureRegion;
	private TiledTextureRegion mMenuIconTextureRegion;
	private TextureRegion mPlusTextureRegion;
	private BitmapTextureAtlas mSmileyTexture;
	private Font mFontSmall;
	private Font mFontMedium;
	private Font mFontLarge;
	private Font mFontRegular;

	/**
	 * Null until onCreateScene runs. updateButtons returns early in that case, so a call from
	 * onResume or mSfsHandler before the scene exists changes nothing.
	 */
	private MenuButtonSprite[] mGameButtons;
	private MenuButtonSprite mResumeButton;
	private MenuButtonSprite mResetButton;
	/**
	 * The fifth icon, which toggles between the multiplayer and singleplayer types and always
	 * offers the mode the user is not in.
	 */
	private MenuIconSprite mModeIcon;
	private StatisticBoardSprite mStatisticBoard;

	/**
	 * Written by the background thread in onCreate and read on the UI thread by updateButtons;
	 * volatile makes that write visible. While it is still null, every room count shows 0.
	 */
	private volatile SFSProperties mSfsProperties;
	/**
	 * While false, a game button starts a game against the computer at once, without the
	 * multiplayer dialogs.
	 */
	private boolean mMultiplayer = false;

	// Game buttons
	private final Handler mButtonHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MenuButtonSprite.BUTTON_TYPE_SCHIEBER:
				// Schieber takes its variant from the "gameType" setting, which
				// getSchieberGameType limits to the Schieber range.
				chooseGame(getSchieberGameType());
				break;
			case MenuButtonSprite.BUTTON_TYPE_COIFFEUR:
				chooseGame(Partie.GAME_TYP_COIFFEUR);
				break;
			case MenuButtonSprite.BUTTON_TYPE_DIFFERENZLER:
				chooseGame(Partie.GAME_TYP_DIFFERENZLER_VERDECKT);
				break;
			case MenuButtonSprite.BUTTON_TYPE_RESUME:
				resumeGame();
				break;
			case MenuButtonSprite.BUTTON_TYPE_RESET:
				resetGame();
				break;
			}
		}
	};

	// Icons, and the statistic board's sign-in button (what 4, id 1)
	private final Handler mIconHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MenuIconSprite.BUTTON_TYPE_SETTINGS:
				startActivity(new Intent(SettingsActivity.this, SJPreferenceActivityFull.class));
				break;
			case MenuIconSprite.BUTTON_TYPE_INFO:
				startActivity(new Intent(SettingsActivity.this, AboutActivity.class));
				break;
			case MenuIconSprite.BUTTON_TYPE_RATE:
				openStore();
				break;
			case MenuIconSprite.BUTTON_TYPE_STATISTIC:
				mStatisticBoard.setVisible(true);
				break;
			case MenuIconSprite.BUTTON_TYPE_MULTIPLAYER:
			case MenuIconSprite.BUTTON_TYPE_SINGLEPLAYER:
				// The icon then switches to the opposite type and label, so the same icon
				// alternates between the two messages; updateButtons fills in or zeroes the room
				// counts.
				mMultiplayer = msg.what == MenuIconSprite.BUTTON_TYPE_MULTIPLAYER;
				mModeIcon.setType(mMultiplayer ? MenuIconSprite.BUTTON_TYPE_SINGLEPLAYER : MenuIconSprite.BUTTON_TYPE_MULTIPLAYER,
						getString(mMultiplayer ? R.string.menu_singleplayer : R.string.menu_multiplayer));
				updateButtons();
				break;
			case MenuIconSprite.BUTTON_TYPE_LIST:
				// Only a successful signIn re-reads the trust levels on a new thread and shows the
				// board; if sign-in fails, nothing happens.
				if (msg.getData().getInt("id") == 1 && signIn()) {
					startReadTrustlevel();
					mStatisticBoard.setVisible(true);
				}
				break;
			}
		}
	};

	// SFSProperties: online availability and the room counts are known
	private final Handler mSfsHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Every message, whatever its what, only refreshes the buttons, which reads the
			// current room counts from mSfsProperties.
			updateButtons();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The context, the preferences and Migration.init are in place before super.onCreate runs.
		mCtx = getApplicationContext();
		mPrefs = PreferenceManager.getDefaultSharedPreferences(mCtx);
		Migration.init(mCtx);
		super.onCreate(savedInstanceState);

		AdController.getProperties(mCtx, this);
		final String regId = GCMRegistrar.getRegistrationId(mCtx);
		// An empty id means GCM registration has not happened yet, so it is started here. The
		// final regId stays "" for this run, so the background thread skips the push server
		// registration until a later start.
		if (regId.equals("")) {
			GCMRegistrar.register(mCtx, SENDER_ID);
		}
		// A player id stored by an earlier signIn makes the app sign in again at start, which also
		// hands over any pending achievements.
		if (!mPrefs.getString("player_id", "").equals("")) {
			signIn();
		}

		// Config, online availability and rooms, registration on the push server, trust levels; the thread has a
		// looper because the HTTP response handlers of ServerUtilities and ReadTrustlevel ask for one
		final int cardType = getIntPref("cardType", Partie.CARD_TYPE_FRENCH);
		new Thread() {
			@Override
			public void run() {
				Looper.prepare();
				mSfsProperties = new SFSProperties(mCtx, mSfsHandler, cardType);
				// Sent only after the constructor has returned and the field is set, so the
				// updateButtons it triggers finds mSfsProperties already there.
				mSfsHandler.sendEmptyMessage(SFSProperties.SFS_INIT_OK);
				// The push server registration happens only when GCM already had an id and has no
				// record of it being registered on the server.
				if (!regId.equals("") && !GCMRegistrar.isRegisteredOnServer(mCtx)) {
					ServerUtilities.register(mCtx, regId);
				}
				readTrustlevel();
			}
		}.start();

		// A launch from an invitation notification opens the online game straight away;
		// onNewIntent does the same when the activity is already running.
		openInvitation(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the held intent, so a later getIntent returns this one and not the first launch
		// intent.
		setIntent(intent);
		openInvitation(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		updateButtons();
	}

	@Override
	public EngineOptions onCreateEngineOptions() {
		// RatioResolutionPolicy keeps the 1280x768 aspect ratio, so the fixed camera coordinates
		// of the buttons and icons hold on any screen.
		this.mCamera = new Camera(0, 0, 1280, 768);
		final EngineOptions engineOptions = new EngineOptions(true, ScreenOrientation.LANDSCAPE_FIXED, new RatioResolutionPolicy(1280, 768), this.mCamera);
		// Keeps the screen from switching off while the menu is shown; it may still dim.
		engineOptions.setWakeLockOptions(WakeLockOptions.SCREEN_DIM);
		return engineOptions;
	}

	@Override
	public LimitedFPSEngine onCreateEngine(final EngineOptions pEngineOptions) {
		// Caps the engine's updates at 60 per second.
		return new LimitedFPSEngine(pEngineOptions, 60);
	}

	@Override
	public void onCreateResources() {
		// Sprite sheet: the plain boards give the button and icon tiles (normal and pressed) and the statistic board
		TexturePackLoader texturePackLoader = new TexturePackLoader(
				mEngine.getTextureManager(), "gfx/spritesheets/");
		try {
			TexturePack texturePack = texturePackLoader
					.loadFromAsset(getAssets(), "spritesheets.xml");
			texturePack.loadTexture();
			this.mSpritesheetTexturePackTextureRegionLibrary = texturePack
					.getTexturePackTextureRegionLibrary();
		} catch (TexturePackParseException e) {
			Debug.e(e);
		}
		TextureRegion board = this.mSpritesheetTexturePackTextureRegionLibrary.get(SpriteSheets.TAFEL_GROSS_ID);
		// Both regions start at the big board's origin in the sprite sheet. The button region is
		// one column of two tiles, normal and pressed; the icon region is a 4 x 4 grid of
		// icon-sized tiles.
		this.mMenuButtonTextureRegion = new TiledTextureRegion(board.getTexture(), board.getTextureX(), board.getTextureY(),
				MenuButtonSprite.WIDTH, MenuButtonSprite.HEIGHT * 2, 1, 2);
		this.mMenuIconTextureRegion = new TiledTextureRegion(board.getTexture(), board.getTextureX(), board.getTextureY(),
				MenuIconSprite.WIDTH * 4, MenuIconSprite.HEIGHT * 4, 4, 4);

		// Smileys (statistic board) and the plus (room marks, sign-in button)
		this.mSmileyTexture = new BitmapTextureAtlas(this.getTextureManager(),
				525, 175, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		BitmapTextureAtlasTextureRegionFactory.createFromAsset(
				this.mSmileyTexture, this, "gfx/smileys.png", 0, 0);
		this.mSmileyTexture.load();
		BitmapTextureAtlas plusTexture = new BitmapTextureAtlas(this.getTextureManager(),
				64, 64, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		this.mPlusTextureRegion = BitmapTextureAtlasTextureRegionFactory.createFromAsset(
				plusTexture, this, "gfx/plus_64_hot.png", 0, 0);
		plusTexture.load();

		// Fonts
		BitmapTextureAtlas fontSmall = new BitmapTextureAtlas(
				this.getTextureManager(), 512, 512,
				TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		// Each font gets its own 512x512 atlas. The small and large fonts go to the game buttons,
		// the regular font to the icons and the board, and the medium font to the board.
		this.mFontSmall = FontFactory.createFromAsset(this.getFontManager(),
				fontSmall, this.getAssets(), "coopbl.ttf", 41.600002f, true,
				0xFFFFFFFF);
		this.mFontSmall.load();

		BitmapTextureAtlas fontMedium = new BitmapTextureAtlas(
				this.getTextureManager(), 512, 512,
				TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		this.mFontMedium = FontFactory.createFromAsset(this.getFontManager(),
				fontMedium, this.getAssets(), "coopbl.ttf", 51.2f, true,
				0xFFFFFFFF);
		this.mFontMedium.load();

		BitmapTextureAtlas fontLarge = new BitmapTextureAtlas(
				this.getTextureManager(), 512, 512,
				TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		this.mFontLarge = FontFactory.createFromAsset(this.getFontManager(),
				fontLarge, this.getAssets(), "coopbl.ttf", 76.8f, true,
				0xFFFFFFFF);
		this.mFontLarge.load();

		BitmapTextureAtlas regularFont = new BitmapTextureAtlas(
				this.getTextureManager(), 512, 512,
				TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		this.mFontRegular = FontFactory.createFromAsset(this.getFontManager(),
				regularFont, this.getAssets(), "regular.otf", 32f, true,
				0xFFFFFFFF);
		this.mFontRegular.load();

		// Background
		mBackground = new RepeatingSpriteBackground(1280, 768,
				getTextureManager(), AssetBitmapTextureAtlasSource.create(
						getAssets(), "gfx/playground.png"), 1,
				this.getVertexBufferObjectManager());
	}

	@Override
	public Scene onCreateScene() {
		this.mScene = new Scene();
		this.mScene.setBackground(this.mBackground);
		// With binding on action down, the sprite that got ACTION_DOWN keeps receiving the move
		// and up events of that touch even after the finger leaves it.
		this.mScene.setOnAreaTouchTraversalFrontToBack();
		this.mScene.setTouchAreaBindingOnActionDownEnabled(true);

		// The first three entries label the game buttons; the Schieber button's second line of
		// text is set later by updateButtons.
		String[] gameNames = getResources().getStringArray(R.array.gameTypesPro);
		mGameButtons = new MenuButtonSprite[] {
				addButton(BUTTON_Y[0], MenuButtonSprite.BUTTON_TYPE_SCHIEBER, gameNames[0]),
				addButton(BUTTON_Y[1], MenuButtonSprite.BUTTON_TYPE_COIFFEUR, gameNames[1]),
				addButton(BUTTON_Y[2], MenuButtonSprite.BUTTON_TYPE_DIFFERENZLER, gameNames[2]) };
		mResumeButton = addButton(BUTTON_Y[0], MenuButtonSprite.BUTTON_TYPE_RESUME, getString(R.string.continue_game));
		mResetButton = addButton(BUTTON_Y[1], MenuButtonSprite.BUTTON_TYPE_RESET, getString(R.string.new_game_dialog_title));

		addIcon(0, MenuIconSprite.BUTTON_TYPE_SETTINGS, R.string.menu_settings);
		addIcon(1, MenuIconSprite.BUTTON_TYPE_INFO, R.string.menu_info);
		addIcon(2, MenuIconSprite.BUTTON_TYPE_RATE, R.string.rate_yes);
		addIcon(3, MenuIconSprite.BUTTON_TYPE_STATISTIC, R.string.statisticMenuItem);
		mModeIcon = addIcon(4, MenuIconSprite.BUTTON_TYPE_MULTIPLAYER, R.string.menu_multiplayer);

		// on top of all, so that it takes the touches while it is open
		mStatisticBoard = new StatisticBoardSprite(mCtx, mSpritesheetTexturePackTextureRegionLibrary.get(SpriteSheets.TAFEL_GROSS_ID),
				mPlusTextureRegion, mSmileyTexture, mFontRegular, mFontMedium, getVertexBufferObjectManager(), mIconHandler);
		mScene.attachChild(mStatisticBoard);
		mScene.registerTouchArea(mStatisticBoard);

		// Every sprite starts out visible, so this call sets the first mix of game buttons and
		// Resume and Reset.
		updateButtons();
		return this.mScene;
	}

	private MenuButtonSprite addButton(float pY, int pTyp, String pTitle) {
		MenuButtonSprite button = new MenuButtonSprite(BUTTON_X, pY, mMenuButtonTextureRegion.deepCopy(), mPlusTextureRegion,
				mPlusTextureRegion, getVertexBufferObjectManager(), mFontLarge, mFontSmall, 0, pTyp, mButtonHandler);
		button.setText(1, pTitle);
		mScene.attachChild(button);
		mScene.registerTouchArea(button);
		return button;
	}

	private MenuIconSprite addIcon(int pColumn, int pTyp, int pTitleId) {
		MenuIconSprite icon = new MenuIconSprite(ICON_X + pColumn * ICON_STEP, ICON_Y, mMenuIconTextureRegion.deepCopy(),
				getVertexBufferObjectManager(), getString(pTitleId), mFontRegular, pColumn, pTyp, mIconHandler);
		mScene.attachChild(icon);
		mScene.registerTouchArea(icon);
		return icon;
	}

	/** Resume and Reset while a game is saved, else the game buttons (with the online rooms in multiplayer). */
	private void updateButtons() {
		if (mGameButtons == null) return;
		// The saved flag lives in the "SwissJassPrefs" file, not in the default preferences held
		// in mPrefs.
		boolean saved = getSharedPreferences("SwissJassPrefs", MODE_PRIVATE).getBoolean("isGameSaved", false);
		mResumeButton.setVisible(saved);
		mResetButton.setVisible(saved);

		// The Schieber subtitle comes from the German or French full list, depending on card type,
		// indexed by the Schieber variant; for example, gameType "2" shows the third name.
		String[] schieberNames = getResources().getStringArray(getIntPref("cardType", Partie.CARD_TYPE_FRENCH) == Partie.CARD_TYPE_GERMAN
				? R.array.gameItemsSchieberGermanFull : R.array.gameItemsSchieberFranzFull);
		mGameButtons[0].setText(2, schieberNames[getSchieberGameType()]);
		int[] gameTypes = { getSchieberGameType(), Partie.GAME_TYP_COIFFEUR, Partie.GAME_TYP_DIFFERENZLER_VERDECKT };
		for (int i = 0; i < mGameButtons.length; i++) {
			mGameButtons[i].setVisible(!saved);
			// In singleplayer mode, or while SFSProperties does not exist yet, both counts stay 0
			// and are passed on as 0.
			int open = 0, active = 0;
			if (mMultiplayer && mSfsProperties != null) {
				open = mSfsProperties.getOpenRoomCount(gameTypes[i]);
				active = mSfsProperties.getActiveRoomCount(gameTypes[i]);
			}
			mGameButtons[i].showOpenRooms(open, getString(R.string.menu_open_rooms, open));
			mGameButtons[i].showActiveRooms(active, getString(R.string.menu_active_rooms, active));
		}
	}

	/** Against the computer at once; with others: online, Wi-Fi or Bluetooth, then host or join. */
	private void chooseGame(final int gameType) {
		if (!mMultiplayer) {
			// MPMode 0 marks a game against the computer, with neither host nor join.
			startGame(getGameBundle(gameType, MP_TYPE_COMPUTER, 0));
			return;
		}
		// The item order fixes the index: 0 is online, which always joins; 1 is Wi-Fi and 2 is
		// Bluetooth, and both then ask for host or join.
		String[] items = { getString(R.string.menu_online), getString(R.string.menu_wifi), getString(R.string.menu_bluetooth) };
		new AlertDialog.Builder(this).setTitle(R.string.menu_multiplayer).setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == 0) {
					startGame(getGameBundle(gameType, MP_TYPE_ONLINE, MP_MODE_JOIN));
				} else {
					chooseRole(gameType, which == 1 ? MP_TYPE_WIFI : MP_TYPE_BLUETOOTH);
				}
			}
		}).show();
	}

	private void chooseRole(final int gameType, final int mpType) {
		String[] items = { getString(R.string.menu_host), getString(R.string.menu_join) };
		new AlertDialog.Builder(this).setTitle(R.string.menu_multiplayer).setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				final boolean host = which == 0;
				// The Bluetooth host skips the count dialog and puts no "RemotePlayerCounter" into
				// the bundle.
				if (host && mpType == MP_TYPE_BLUETOOTH) { // one device connects: Partie's one remote player
					startGame(getGameBundle(gameType, mpType, MP_MODE_HOST));
					return;
				}
				// A host picks the number of remote players and a joiner picks a seat; which + 1
				// is stored, so the second item gives 2 remote players or ClientPlayer 2.
				String[] choices = host ? new String[] { "1", "2", "3" }
						: new String[] { getString(R.string.player2Summary), getString(R.string.player3Summary), getString(R.string.player4Summary) };
				new AlertDialog.Builder(SettingsActivity.this).setTitle(host ? R.string.menu_remote_players : R.string.menu_seat)
						.setItems(choices, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Bundle bundle = getGameBundle(gameType, mpType, host ? MP_MODE_HOST : MP_MODE_JOIN);
						bundle.putInt(host ? "RemotePlayerCounter" : "ClientPlayer", which + 1);
						startGame(bundle);
					}
				}).show();
			}
		}).show();
	}

	/** The bundle Partie, Counter and DifferenzlerActivity read, from the settings. */
	private Bundle getGameBundle(int gameType, int mpType, int mpMode) {
		Bundle bundle = new Bundle();
		bundle.putInt("GameTyp", gameType);
		bundle.putInt("MPType", mpType);
		bundle.putInt("MPMode", mpMode);
		bundle.putInt("CardTyp", getIntPref("cardType", Partie.CARD_TYPE_FRENCH));
		// The flag is inverted: "Weis" is 0 when weisen is on and 1 when it is off.
		bundle.putInt("Weis", mPrefs.getBoolean("weisen", true) ? 0 : 1);
		bundle.putBoolean("bigWeis", mPrefs.getBoolean("bigWeis", true));
		bundle.putBoolean("four678Weis", mPrefs.getBoolean("four678Weis", true));
		// Comes from the zielspiele setting, 16 by default; resumeGame overrides it for
		// Differenzler with the points from the log.
		bundle.putInt("Spiele", getIntPref("zielspiele", 16));
		bundle.putInt("Points", POINTS_ZIELPUNKTE);
		bundle.putInt("OpenGamePlayer", getIntPref("openGamePlayer", 0));
		return bundle;
	}

	private void startGame(Bundle bundle) {
		int gameType = bundle.getInt("GameTyp");
		// the Pro variants of Schieber are not played here: the store page instead, as in the settings
		if (gameType >= 0 && gameType < Partie.GAME_TYP_COIFFEUR && getResources().getStringArray(R.array.gameItemsSchieberFranzFull)[gameType]
				.contains(getString(R.string.fullVersion))) {
			openStore();
			return;
		}
		// Only Differenzler verdeckt goes to DifferenzlerActivity; Coiffeur and every Schieber
		// variant go to SchieberActivity.
		Intent intent = new Intent(this, gameType == Partie.GAME_TYP_DIFFERENZLER_VERDECKT
				? DifferenzlerActivity.class : SchieberActivity.class);
		intent.putExtras(bundle);
		startActivityForResult(intent, 0);
	}

	/** A game left by its close panel answers 1: its log is written, so it can be resumed. */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The interstitial is shown after every return from a game, before the result is looked
		// at.
		AdController.displayInterstitial(this);
		// Only result 1 sets the flag; any other result leaves it as it was.
		if (resultCode == 1) {
			getSharedPreferences("SwissJassPrefs", MODE_PRIVATE).edit().putBoolean("isGameSaved", true).commit();
		}
	}

	/** The saved game's type and settings come from its log; the game restores itself while isGameSaved is set. */
	private void resumeGame() {
		GameLog log = new GameLog();
		try {
			// A log that cannot be read, or one with no events, leads to resetGame, which clears
			// the flag and deletes the log, so Resume disappears.
			log.readCSV(mCtx);
		} catch (Exception e) {
			resetGame();
			return;
		}
		if (log.getLogEvents().isEmpty()) {
			resetGame();
			return;
		}
		// The first event holds the game's type and settings; a resumed game always runs against
		// the computer.
		GameLogEvent partie = log.getLogEvents().get(0);
		Bundle bundle = getGameBundle(partie.getGameType(), MP_TYPE_COMPUTER, 0);
		if (partie.getGameType() == Partie.GAME_TYP_DIFFERENZLER_VERDECKT) {
			// Differenzler takes its "Spiele" from the saved end points, and the other games take
			// their "Weis" setting from the log in place of the current preference.
			bundle.putInt("Spiele", partie.getEndOfGamePoints());
		} else {
			bundle.putInt("Weis", partie.getWeisSetting());
		}
		startGame(bundle);
	}

	private void resetGame() {
		getSharedPreferences("SwissJassPrefs", MODE_PRIVATE).edit().putBoolean("isGameSaved", false).commit();
		new GameLog().delete(mCtx);
		updateButtons();
	}

	/** From an invitation notification: the online game of its type. */
	private void openInvitation(Intent intent) {
		if (intent != null && intent.getBooleanExtra("GCMNotification", false)) {
			// Clears the flag on the held intent, so the same intent does not open the game a
			// second time.
			intent.removeExtra("GCMNotification");
			// Without a "GameType" extra, type 0 is used.
			startGame(getGameBundle(intent.getIntExtra("GameType", 0), MP_TYPE_ONLINE, MP_MODE_JOIN));
		}
	}

	/** Signs in (stand-in for Google sign-in), then hands the pending achievements and scores over and clears them. */
	private boolean signIn() {
		SignInStandIn.Player player = SignInStandIn.signIn(mCtx);
		// If sign-in fails, nothing is stored and the outbox is left for a later attempt.
		if (player == null) return false;
		// The stored player_id is what onCreate and readTrustlevel check for a known player.
		mPrefs.edit().putString("player_id", player.id).putString("icon_image_url", player.iconImageUrl).commit();

		AccomplishmentsOutbox outbox = new AccomplishmentsOutbox();
		outbox.loadLocal(mCtx);
		if (!outbox.isEmpty()) {
			// Names and values are paired by index, so both arrays of each group must stay in the
			// same order.
			String[] achievements = { "schieber_achievement", "coiffeur_achievement", "differenzler_achievement",
					"schieber_multiplayer_achievement", "coiffeur_multiplayer_achievement", "differenzler_multiplayer_achievement" };
			int[] steps = { outbox.schieberAchievement, outbox.coiffeurAchievement, outbox.differenzlerAchievement,
					outbox.schieberMultiplayerAchievement, outbox.coiffeurMultiplayerAchievement, outbox.differenzlerMultiplayerAchievement };
			for (int i = 0; i < steps.length; i++) {
				if (steps[i] > 0) SignInStandIn.incrementAchievement(mCtx, achievements[i], steps[i]);
			}
			String[] leaderboards = { "coiffeur_high_score", "differenzler_8_high_score", "differenzler_12_high_score",
					"differenzler_16_high_score" };
			int[] scores = { outbox.coiffeurHighScore, outbox.diffferenzler8HighScore, outbox.diffferenzler12HighScore,
					outbox.diffferenzler16HighScore };
			for (int i = 0; i < scores.length; i++) {
				// Scores are submitted from 0 up, while achievement steps and event counts of 0
				// are skipped.
				if (scores[i] >= 0) SignInStandIn.submitScore(mCtx, leaderboards[i], scores[i]);
			}
			String[] events = { "wonSchieberGames", "lostSchieberGames", "wonCoiffeurGames", "lostCoiffeurGames",
					"wonDifferenzlerGames", "lostDifferenzlerGames" };
			int[] counts = { outbox.wonSchieberGames, outbox.lostSchieberGames, outbox.wonCoiffeurGames,
					outbox.lostCoiffeurGames, outbox.wonDifferenzlerGames, outbox.lostDifferenzlerGames };
			for (int i = 0; i < counts.length; i++) {
				if (counts[i] > 0) SignInStandIn.incrementEvent(mCtx, events[i], counts[i]);
			}
			// An empty outbox is saved over the local one, so the results just handed over are not
			// sent again.
			new AccomplishmentsOutbox().saveLocal(mCtx);
		}
		return true;
	}

	/**
	 * Used after sign-in from the statistic board; it runs the same reads as onCreate's thread, on
	 * a thread of its own with a prepared looper.
	 */
	private void startReadTrustlevel() {
		new Thread() {
			@Override
			public void run() {
				Looper.prepare();
				readTrustlevel();
			}
		}.start();
	}

	/** Trust levels of Schieber, Coiffeur and Differenzler from the statistics server, when a player id is known. */
	private void readTrustlevel() {
		String pid = mPrefs.getString("player_id", "");
		if (pid.equals("")) return;
		// Type 0 is the first Schieber variant. One ReadTrustlevel is built per game, and none is
		// kept, so its constructor does the whole job.
		for (int gameType : new int[] { 0, Partie.GAME_TYP_COIFFEUR, Partie.GAME_TYP_DIFFERENZLER_VERDECKT }) {
			new ReadTrustlevel(mPrefs, pid, gameType);
		}
	}

	private void openStore() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(STORE_URI));
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
		}
	}

	private int getSchieberGameType() {
		int gameType = getIntPref("gameType", 0);
		// An out-of-range value, for example 7 or -1, falls back to 0.
		return gameType >= 0 && gameType < Partie.GAME_TYP_COIFFEUR ? gameType : 0;
	}

	private int getIntPref(String key, int defValue) {
		try {
			// The numbers are stored as strings. A value that does not parse, for example "abc",
			// or a stored value that is not a string, returns defValue.
			return Integer.valueOf(mPrefs.getString(key, "" + defValue));
		} catch (Exception e) {
			return defValue;
		}
	}
}
