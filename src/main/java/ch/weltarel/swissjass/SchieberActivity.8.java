package ch.weltarel.swissjass;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.smartadserver.library.SmartAdServerAd;
import com.smartadserver.library.SmartAdServerAdBannerView;
import com.smartfoxserver.v2.entities.data.SFSObject;
import java.io.IOException;
import java.util.ArrayList;

import org.andengine.audio.sound.Sound;
import org.andengine.audio.sound.SoundFactory;
import org.andengine.engine.LimitedFPSEngine;
import org.andengine.engine.handler.timer.ITimerCallback;
import org.andengine.engine.handler.timer.TimerHandler;
import org.andengine.engine.options.EngineOptions;
import org.andengine.entity.scene.IOnSceneTouchListener;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.scene.background.RepeatingSpriteBackground;
import org.andengine.examples.adt.messages.client.ClientMessageFlags;
import org.andengine.examples.adt.messages.server.ServerMessageFlags;
import org.andengine.extension.texturepacker.opengl.texture.util.texturepacker.TexturePack;
import org.andengine.extension.texturepacker.opengl.texture.util.texturepacker.TexturePackLoader;
import org.andengine.extension.texturepacker.opengl.texture.util.texturepacker.TexturePackTextureRegionLibrary;
import org.andengine.extension.texturepacker.opengl.texture.util.texturepacker.exception.TexturePackParseException;
import org.andengine.input.touch.TouchEvent;
import org.andengine.opengl.font.Font;
import org.andengine.opengl.font.FontFactory;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.andengine.opengl.texture.atlas.bitmap.source.AssetBitmapTextureAtlasSource;
import org.andengine.opengl.texture.region.TextureRegion;
import org.andengine.opengl.texture.region.TiledTextureRegion;
import org.andengine.opengl.view.RenderSurfaceView;
import org.andengine.ui.activity.SimpleBaseGameActivity;
import org.andengine.util.debug.Debug;

import sfs2x.client.SmartFox;
import sfs2x.client.core.IEventListener;
import sfs2x.client.requests.ExtensionRequest;

public class SchieberActivity extends SimpleBaseGameActivity implements IOnSceneTouchListener,
		ClientMessageFlags, ServerMessageFlags, IEventListener {
	// ===========================================================
	// Fields
	// ===========================================================

	private Context mCtx;

	private AutoPlayTimer mAutoPlayTimer;

	private TexturePackTextureRegionLibrary mSpritesheetTexturePackTextureRegionLibrary;
	private TiledTextureRegion mButtonsTextureRegion;
	private TextureRegion mChatWindowTextureRegion;
	private TextureRegion mChatFrameTextureRegion;

	private Sound mBellSound, mDoorSound;
	private Font mFontSmall, mFontMedium, mFontLarge, mFontRegular;

	private BitmapTextureAtlas mCardDeckTexture;
	private BitmapTextureAtlas mTrumpfColorTexture;
	private BitmapTextureAtlas mButtonTexture;
	private BitmapTextureAtlas mSmileyTexture;

	private GameLog mLog;

	private Partie mPartie;
	private Spiel mSpiel;
	private Stich mStich;

	private ArrayList<Player> mPlayers;

	private Scene mScene;

	private Animation mAnimation;
	private Counter mCounter;

	private RepeatingSpriteBackground mBackground;

	// Bluetooth
	/** Local Bluetooth adapter */
	private BluetoothAdapter mBluetoothAdapter = null;
	/** Member object for the device services */
	private BluetoothService mBluetoothService = null;

	// SmartFox
	private SmartFox mSfsClient;
	private EditText mChatText;

	// AdMob
	private boolean mAdActive = false;
	private InterstitialAd mInterstitial;
	private AdView mAdView;
	private FrameLayout.LayoutParams adViewLayoutParams;
	private FrameLayout frameLayout;

	// AdServerSmart
	private SmartAdServerAdBannerView mAdServerView;
	private SmartAdServerAd mAdServerAd;

	// ===========================================================
	// Methods for/from SuperClass/Interfaces
	// ===========================================================

	@Override
	public void onCreateResources() {
		// Initialise Sheet/Atlas with tile/sprite positions.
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

		// Graphics
		this.mCardDeckTexture = new BitmapTextureAtlas(
				this.getTextureManager(), 1935, 1344,
				TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		BitmapTextureAtlasTextureRegionFactory.createFromAsset(
				this.mCardDeckTexture, this, "gfx/carddesk"
						+ mPartie.mCardSuffix + ".png", 0, 0);
		this.mCardDeckTexture.load();
		this.mTrumpfColorTexture = new BitmapTextureAtlas(
				this.getTextureManager(), 1122, 102,
				TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		BitmapTextureAtlasTextureRegionFactory.createFromAsset(
				this.mTrumpfColorTexture, this, "gfx/trumpfcolors"
						+ mPartie.mCardSuffix + ".png", 0, 0);
		this.mTrumpfColorTexture.load();

		// Smileys
		this.mSmileyTexture = new BitmapTextureAtlas(this.getTextureManager(),
				525, 175, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		BitmapTextureAtlasTextureRegionFactory.createFromAsset(
				this.mSmileyTexture, this, "gfx/smileys.png", 0, 0);
		this.mSmileyTexture.load();

		// Buttons
		this.mButtonTexture = new BitmapTextureAtlas(this.getTextureManager(),
				1428, 102, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		this.mButtonsTextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createTiledFromAsset(this.mButtonTexture, this,
						"gfx/buttons.png", 0, 0, 14, 1);
		this.mButtonTexture.load();

		// Chatbox
		BitmapTextureAtlas bitmapTextureAtlas = new BitmapTextureAtlas(
				this.getTextureManager(), 8, 8, TextureOptions.BILINEAR);
		this.mChatWindowTextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(bitmapTextureAtlas, this,
						"gfx/chatWindow.png", 0, 0);
		bitmapTextureAtlas.load();
		BitmapTextureAtlas bitmapTextureAtlasFrame = new BitmapTextureAtlas(
				this.getTextureManager(), 310, 768, TextureOptions.BILINEAR);
		this.mChatFrameTextureRegion = BitmapTextureAtlasTextureRegionFactory
				.createFromAsset(bitmapTextureAtlasFrame, this,
						"gfx/chatFrame.png", 0, 0);
		bitmapTextureAtlasFrame.load();

		// Fonts
		BitmapTextureAtlas fontSmall = new BitmapTextureAtlas(
				this.getTextureManager(), 512, 512,
				TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		this.mFontSmall = FontFactory.createFromAsset(this.getFontManager(),
				fontSmall, this.getAssets(), "coopbl.ttf", 41.600002f, true,
				0xFFFFFFFF);
		this.mFontSmall.load();

		BitmapTextureAtlas fontLarge = new BitmapTextureAtlas(
				this.getTextureManager(), 512, 512,
				TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		this.mFontMedium = FontFactory.createFromAsset(this.getFontManager(),
				fontLarge, this.getAssets(), "coopbl.ttf", 51.2f, true,
				0xFFFFFFFF);
		this.mFontMedium.load();

		BitmapTextureAtlas fontHuge = new BitmapTextureAtlas(
				this.getTextureManager(), 512, 512,
				TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		this.mFontLarge = FontFactory.createFromAsset(this.getFontManager(),
				fontHuge, this.getAssets(), "coopbl.ttf", 76.8f, true,
				0xFFFFFFFF);
		this.mFontLarge.load();

		BitmapTextureAtlas regularFont = new BitmapTextureAtlas(
				this.getTextureManager(), 512, 512,
				TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		this.mFontRegular = FontFactory.createFromAsset(this.getFontManager(),
				regularFont, this.getAssets(), "regular.otf", 32f, true,
				0xFFFFFFFF);
		this.mFontRegular.load();

		// Sounds
		SoundFactory.setAssetBasePath("mfx/");
		try {
			this.mBellSound = SoundFactory.createSoundFromAsset(
					this.mEngine.getSoundManager(), this, "boxing-bell.wav");
			this.mDoorSound = SoundFactory.createSoundFromAsset(
					this.mEngine.getSoundManager(), this, "door-slam.wav");
		} catch (final IOException e) {
			Debug.e(e);
		}

		// Background
		mBackground = new RepeatingSpriteBackground(1280, 768,
				getTextureManager(), AssetBitmapTextureAtlasSource.create(
						getAssets(), "gfx/playground.png"), 1,
				this.getVertexBufferObjectManager());
	}

	@Override
	public LimitedFPSEngine onCreateEngine(final EngineOptions pEngineOptions) {
		return new LimitedFPSEngine(pEngineOptions, 60);
	}

	@Override
	public Scene onCreateScene() {
		this.mScene = new Scene();

		// Load the carpet banner ad
		if (AdController.mCarpetBannerReady)
			createCarpetBanner();

		this.mScene.setBackground(this.mBackground);
		this.mScene.setOnAreaTouchTraversalFrontToBack();
		this.mScene.setTouchAreaBindingOnActionDownEnabled(true);
		this.mScene.setTouchAreaBindingOnActionMoveEnabled(true);
		this.mScene.setOnSceneTouchListener(this);

		onPopulateScene();
		return this.mScene;
	}

	public void onPopulateScene() {
		// Instantiate Animation class to be able to create sprites
		mAnimation = new Animation(mCtx, mScene, mCardDeckTexture,
				mTrumpfColorTexture, mSpritesheetTexturePackTextureRegionLibrary,
				mButtonsTextureRegion, mChatFrameTextureRegion,
				mChatWindowTextureRegion, mSmileyTexture, mPartie, mFontLarge,
				mFontMedium, mFontSmall, mFontRegular, mSpriteHandler,
				getVertexBufferObjectManager());
		// instantiate class containing game logic and initialisation
		mCounter = new Counter(mCtx, mPartie.mGameTyp, mPartie.mBundle,
				mAnimation, mPartie.mMultiplayerType);

		// Periodic Heartbeat message to SFS server
		if (mPartie.mMultiplayerType == 3) {
			// Register timer handler callback for Heartbeat
			mScene.registerUpdateHandler(new TimerHandler(15, true,
					new ITimerCallback() {
						@Override
						public void onTimePassed(TimerHandler pTimerHandler) {
							SFSObject obj = new SFSObject();
							mSfsClient.send(new ExtensionRequest("HB", obj,
									mSfsClient.getLastJoinedRoom()));
						}
					}));
			// Instantiate class containing autoplay function
			mAutoPlayTimer = new AutoPlayTimer(SFSController.mTimeLimit,
					mSpriteHandler, mPartie, mAnimation, mCtx);
		}

		// initial multiplayer setup to check if prior user action is necessary
		setGameMode();
	}

	private void setGameMode() {
		// Bluetooth Setup
		if (mPartie.mMultiplayerType == 1) {
			mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			mBluetoothService = new BluetoothService(this, mHandler);

			switch (mPartie.mMultiplayerMode) {
			case 1:
				mBluetoothService.start();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showDialog(5);
					}
				});
				break;
			case 2:
				mBluetoothService = new BluetoothService(this, mHandler);
				Intent serverIntent = new Intent(this, DeviceListActivity.class);
				startActivityForResult(serverIntent, 1);
				break;
			}
		}
		// Wifi Setup
		else if (mPartie.mMultiplayerType == 2) {
			switch (mPartie.mMultiplayerMode) {
			case 1:
				initServer();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showDialog(5);
					}
				});
				break;
			case 2:
				initServerDiscovery();
				break;
			}
		}
		// SmartFox online Setup
		else if (mPartie.mMultiplayerType == 3) {
			mPartie.mMultiplayerMode = 2;
			// Check whether the device can go online
			int networkStatus = SFSController.checkOnlineAvailability(mCtx);
			switch (networkStatus) {
			case 0:
				initSmartFox();
				break;
			case 1:
				toast(getString(R.string.no_data_connection));
				finish();
				break;
			case 2:
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showDialog(18);
					}
				});
				break;
			case 3:
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showDialog(20);
					}
				});
				break;
			}
		}
		// Local practice setup
		else {
			// Start first roundstep
			mPartie.mGameStatus = 8;
			mPartie.mSaveGame = true;
		}
	}

	// Touch screen
	@Override
	public boolean onSceneTouchEvent(Scene pScene, TouchEvent pTouchEvent) {
		if (mPartie.mMultiplayerType != 3 || mPartie.mGameStatus == 8) {
			if (pTouchEvent.isActionDown()) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						touchScreen();
					}
				});
			}
		}
		return true;
	}

	private void touchScreen() {
		switch (mPartie.mGameStatus) {
		// Start new game
		case 8:
			mPartie.mGameStatus = -1;
			if (mPartie.mMultiplayerType != 0)
				mAnimation.showStatus(0);
			if (mPartie.mMultiplayerType == 3) {
				SFSObject obj = new SFSObject();
				mSfsClient.send(new ExtensionRequest("GAME_START", obj,
						mSfsClient.getLastJoinedRoom()));
			} else {
				removeAd();
				initGame();
			}
			break;

		// Game over -> Start new game (Multiplayer)
		case 6:
			mCounter.resetSpielPoints();
			showChat();
			removeAd();
			if (mPartie.mMultiplayerMode == 1)
				sendMessage(16, "");
			break;

		// Stich Fertig -> Calculate points and start next stich
		case 5:
		case 10:
			endOfStich();
			break;

		// Client notifies the server and waits
		case 22:
			if (mPartie.mMultiplayerMode == 2) {
				sendMessage(54, "");
				mPartie.mGameStatus = 15;
			}
			break;
		}
	}

	@Override
	protected void onSetContentView() {
		super.onSetContentView();

		// Only show ads if ads successfully initialized and not in SmartFox Multiplayer mode
		if (mPartie.mMultiplayerType != 3 && AdController.adsInitialized)
			mAdActive = true;

		if (mAdActive) {
			this.frameLayout = new FrameLayout(this);
			final FrameLayout.LayoutParams frameLayoutLayoutParams = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.FILL_PARENT,
					FrameLayout.LayoutParams.FILL_PARENT);

			int gravity;
			if (AdController.mBannerPos == 0)
				gravity = Gravity.TOP;
			else
				gravity = Gravity.BOTTOM;

			this.adViewLayoutParams = new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, gravity
							| Gravity.CENTER_HORIZONTAL);

			mRenderSurfaceView = new RenderSurfaceView(this);
			mRenderSurfaceView.setRenderer(mEngine, this);

			final android.widget.FrameLayout.LayoutParams surfaceViewLayoutParams = new FrameLayout.LayoutParams(
					(ViewGroup.MarginLayoutParams) createSurfaceViewLayoutParams());
			this.frameLayout.addView(this.mRenderSurfaceView,
					surfaceViewLayoutParams);
			surfaceViewLayoutParams.gravity = Gravity.CENTER;

			// Banner Ad
			switch (AdController.mAdProviderBanner) {

			// Admob
			case 0:
				mAdView = new AdView(this);
				mAdView.setAdSize(AdController.mAdSize);
				mAdView.setAdUnitId(AdController.mBannerID);
				mAdView.refreshDrawableState();
				this.frameLayout.addView(mAdView, this.adViewLayoutParams);
				AdRequest adRequest = new AdRequest.Builder().build();
				mAdView.loadAd(adRequest);
				break;

			// AdServerSmart
			case 1:
				// Create an ad request to load the ad to SmartAdserver
				SmartAdServerAd.setSiteId(AdController.mSiteID);
				this.mAdServerAd = new SmartAdServerAd();
				this.mAdServerView = new SmartAdServerAdBannerView(this);
				mAdServerAd.init(mAdServerView, this, AdController.mSiteID,
						AdController.mPageID, AdController.mFormatID,
						AdController.mMaster, AdController.mTarget, null,
						AdController.mTimeOut);

				// And add the view to your layout
				this.frameLayout.addView(mAdServerView, this.adViewLayoutParams);

				// And load the new ad view
				mAdServerAd.refresh(mAdServerView, this, AdController.mSiteID,
						AdController.mPageID, AdController.mFormatID,
						AdController.mMaster, AdController.mTarget, null);
				break;
			}

			// Interstitial Ad
			switch (AdController.mAdProviderInter) {

			// Admob
			case 0:

				// Create interstitial ad
				this.mInterstitial = new InterstitialAd(this);
				mInterstitial.setAdUnitId(AdController.mTrumpfInterstitialID);

				// load interstitial for next usage
				mInterstitial.setAdListener(new AdListener() {

					@Override
					public void onAdLoaded() {
						super.onAdLoaded();
					}

					@Override
					public void onAdClosed() {
						super.onAdClosed();
						loadInterstitial();
					}
				});
				loadInterstitial();
				break;
			}

			setContentView(frameLayout, frameLayoutLayoutParams);
		}
		// Only show chat when in multiplayer mode with SmartFox
		if (mPartie.mMultiplayerType == 3) {

			final FrameLayout frameLayout = new FrameLayout(this);
			final FrameLayout.LayoutParams frameLayoutLayoutParams = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.WRAP_CONTENT,
					FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP
							| Gravity.RIGHT);

			frameLayoutLayoutParams.setMargins(0, 0, 0, 0);

			mRenderSurfaceView = new RenderSurfaceView(this);
			mRenderSurfaceView.setRenderer(mEngine, this);

			final android.widget.FrameLayout.LayoutParams surfaceViewLayoutParams = new FrameLayout.LayoutParams(
					(ViewGroup.MarginLayoutParams) createSurfaceViewLayoutParams());
			surfaceViewLayoutParams.gravity = Gravity.CENTER;

			// Create a container for the chat
			LinearLayout chatLayout = new LinearLayout(this);
			chatLayout.setOrientation(LinearLayout.VERTICAL);

			mChatText = new EditText(this);
			mChatText.setEms(6);
			mChatText.setHint("Chat");
			mChatText.setMaxLines(1);
			mChatText.setImeOptions(EditorInfo.IME_ACTION_SEND);
			mChatText.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
					| InputType.TYPE_TEXT_FLAG_AUTO_CORRECT
					| InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE);
			mChatText.setOnEditorActionListener(sendButtonListener);
			chatLayout.addView(mChatText);

			frameLayout.addView(mRenderSurfaceView, surfaceViewLayoutParams);
			frameLayout.addView(chatLayout, frameLayoutLayoutParams);

			setContentView(frameLayout);
		}
	}

	private void showChat() {
		// Only show chat when in multiplayer mode with SmartFox
		if (mPartie.mMultiplayerType == 3)
			mChatText.setVisibility(View.VISIBLE);
	}

	private void hideChat() {
		if (mPartie.mMultiplayerType == 3)
			mChatText.setVisibility(View.INVISIBLE);
	}

	// ===========================================================
	// Methods
	// ===========================================================

	private void playHumanCard(int pCardPos) {

		// Pause timer
		if (mAutoPlayTimer != null)
			mAutoPlayTimer.pause();

		// Check for last stich
		if (mSpiel.getStichCount() == 9)
			showAd();

		// Retrieve chosen cardobject from list based on pCardPos
		Card lCard = mPlayers.get(0).getCardByPos(pCardPos);
		mPartie.mGameStatus = 17;

		mAnimation.moveHumanCard(pCardPos);

		mStich.addCard(lCard);

		// Set new logical playingfield status
		mSpiel.removeWeisCard(lCard.getCard());
		mLog.addEvent(5, mPartie.getSpieleCount(),
				mSpiel.getStichCount(), 0, lCard.getCard(), "", 0, "", 0, 0,
				0, 0);

		// Send message to other players about played card
		if (mPartie.mMultiplayerMode == 1) {
			sendMessage(1, lCard.getCard() + ",0," + mSpiel.getTrumpfColor());
			// only show status of next player if current stich has not
			// been finished.
			if (mStich.getCardCount() < 4) {
				int lHumanCounter = mSpiel.getNextPlayer();
				++lHumanCounter;
				if (lHumanCounter > 3)
					lHumanCounter = 0;
				mAnimation.showStatus(lHumanCounter);
			}
		}
	}

}
