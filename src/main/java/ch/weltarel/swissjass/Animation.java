/*
 * Draws and animates a four-seat card table on an AndEngine scene: the local hand, the cards of
 * the trick in play, shown melds, trump icons, score boards and modal panels. Most of these
 * objects are built once in the constructor and afterwards only moved on screen or parked off
 * screen. Card animations go through moveCard, and its completion runs setEndPosition, which
 * updates the hand and trick lists and posts a message id to the shared Handler, so the game logic
 * learns when a move has ended. Seats are mapped through getRelativePlayer so the client player
 * always sits at the bottom. Nearly every method reads or writes the index-addressed label list
 * that initText fills, so that index layout must stay fixed.
 */
package ch.weltarel.swissjass;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.andengine.entity.Entity;
import org.andengine.entity.IEntity;
import org.andengine.entity.modifier.IEntityModifier;
import org.andengine.entity.modifier.MoveModifier;
import org.andengine.entity.primitive.Line;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.scene.Scene;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.entity.text.TextOptions;
import org.andengine.extension.texturepacker.opengl.texture.util.texturepacker.TexturePackTextureRegionLibrary;
import org.andengine.extension.texturepacker.opengl.texture.util.texturepacker.TexturePackerTextureRegion;
import org.andengine.opengl.font.Font;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.region.TextureRegion;
import org.andengine.opengl.texture.region.TextureRegionFactory;
import org.andengine.opengl.texture.region.TiledTextureRegion;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.andengine.util.HorizontalAlign;
import org.andengine.util.color.Color;
import org.andengine.util.modifier.IModifier;
import org.andengine.util.modifier.ease.EaseSineInOut;

/**
 * Several methods block the calling thread through waiting() to pace deals and hints. When
 * animation is on, a move's completion arrives later on the engine's update thread rather than
 * before the method returns, so callers must wait for the Handler message instead of assuming the
 * card already lies at its target.
 */
public class Animation {
    private static final String TAG = "Animation";
    private static final boolean D = false;
    /**
     * Hand sprites of the bottom seat in display order. After reorderCardStock renumbers them,
     * each sprite's stock position equals its list index, and the MOVE_HUMAN_CARD completion
     * depends on this when it removes a card by that position.
     */
    private ArrayList<CardTouchSprite> mCurrentCardStock = new ArrayList<CardTouchSprite>();
    /**
     * Sprites of the current trick in play order, starting with the vorhand player. showWinnerCard
     * and undoCard turn a list index back into a player with getPlayerFromPos, so the order must
     * never be changed.
     */
    private ArrayList<CardTouchSprite> mCurrentStich = new ArrayList<CardTouchSprite>();
    /**
     * Running sum shown by label 7 while a game is played. setSpielPoints and reset set it back to
     * zero.
     */
    private int mCurrentStichPoints = 0;
    /**
     * Running meld sum shown by label 42. It is reset together with the trick points.
     */
    private int mCurrentWeisPoints = 0;
    /**
     * Absolute seat drawn at the bottom of the screen. A local player of -1 is stored as 0, both
     * here and in setClientPlayer.
     */
    public int mClientPlayer;
    private Context mCtx;
    private Scene mScene;
    private Partie mPartie;
    private BitmapTextureAtlas mCardDeskTexture;
    private BitmapTextureAtlas mTrumpfColorTexture;
    private TexturePackTextureRegionLibrary mSpritesheetTexturePackTextureRegionLibrary;
    private TiledTextureRegion mButtonsTextureRegion;
    private VertexBufferObjectManager mVertexBufferObjectManager;
    /**
     * Every completion, button tap and auto-continue event leaves this class as a Message on this
     * handler, identified by its what-code.
     */
    private Handler mSpriteHandler;
    /**
     * What-codes posted to mSpriteHandler. Several of them also serve as move ids that moveCard
     * hands to setEndPosition. All of these values differ from each other and from the sprite ids
     * further down, which share the same handler.
     */
    public static final int REMOVE_LAST_STICH_CARD = 11;
    public static final int REMOVE_STICH_CARD = 10;
    public static final int MOVE_STOCK_CARD = 1;
    public static final int MOVE_TRUMPF_COLOR = 5;
    public static final int UNDO_HUMAN_CARD = 4;
    public static final int MOVE_HUMAN_CARD = 0;
    public static final int RESET_LAST_STOCK_CARD = 13;
    public static final int MOVE_LAST_STOCK_CARD = 12;
    public static final int AUTO_CONTINUE = 14;
    public static final int REMOVE_SPIEL_PANEL = 24;
    public static final int MOVE_WEIS_CARD = 6;
    public static final int MOVE_LAST_WEIS_CARD = 7;
    public static final int REMOVE_WEIS_CARD = 8;
    public static final int REMOVE_LAST_WEIS_CARD = 9;
    public static final int UNDO_COMP_CARD = 3;
    public static final int MOVE_COMP_CARD = 2;
    public static final int TOUCH_TEXT_CANCEL = 30;
    public static final int TOUCH_TEXT_NO = 29;
    public static final int TOUCH_TEXT_YES = 28;
    public static final int TOUCH_TEXT_CONTINUE_GAME = 27;
    public static final int TOUCH_TEXT_OK = 26;
    public static final int TOUCH_TEXT = 25;
    public static final int ADD_BUDDY = 15;
    /**
     * Horizontal centre used for the status line and the top and bottom seat names: a label of
     * width w is placed at x = 672 - w/2.
     */
    public static final int CARPET = 672;
    public static final int CARPET_MIDDLE_X = 672;
    public static final int CARPET_MIDDLE_Y = 256;
    /**
     * Virtual camera size. Hidden objects are parked at negative coordinates such as
     * (-CAMERA_WIDTH, -CAMERA_HEIGHT), fully outside this area.
     */
    public static final int CAMERA_WIDTH = 1280;
    public static final int CAMERA_HEIGHT = 768;
    public static final int CAMERA_SCALE = 1;
    public static final int TAFEL_SPRITE = 22;
    /**
     * Degrees between neighbouring hand cards in the drag-and-drop fan. WEIS_CARD_ANGLE is the
     * half-span of a meld fan, so a meld covers -30 to +30 degrees.
     */
    public static final int CARD_ANGLE = 15;
    public static final int WEIS_CARD_ANGLE = 30;
    public static final int BUTTON_SPRITE = 23;
    public static final int CARD_SPRITE = 20;
    public static final int TRUMPF_COLOR_SPRITE = 21;
    public static final int ARROW_BUTTON_SPRITE = 32;
    /**
     * Keys into mEntityMap for the boards and panels built in initSprites.
     */
    public static final int ENTITY_TAFEL_PARTIE_ENDE = 0;
    public static final int ENTITY_TAFEL_KLEIN = 1;
    public static final int ENTITY_TAFEL_SPIEL_ENDE = 2;
    public static final int ENTITY_RESULTATE_TAFEL = 3;
    public static final int ENTITY_TEPPICH = 4;
    public static final int ENTITIY_ANSAGE_TAFEL = 5;
    public static final int ENTITIY_CHAT_BOX = 5;
    /**
     * Multiplies line widths and some row spacings. For example, 60 * SCALE gives the 96 px step
     * between player rows in showEndPanel.
     */
    public static final float SCALE = 1.6f;
    private CharSequence[] STICH_TABLE_TITLE;
    private Text mStatusText;
    private String[] mPlayerNames;
    private String[] mTeamNames;
    private String[] mTeamNamesShort;
    private Text mRoomName;
    private Text mCoiffeurTeamName1;
    private Text mCoiffeurTeamName2;
    /**
     * Serves both as the MoveModifier duration in seconds and as a factor on the sleeps and timer
     * delays. It stays 0.4 until setGamePrefs replaces it.
     */
    private float mSpeedRate = 0.4f;
    private boolean mShowValidCards;
    private boolean mShowBestStichCard;
    private boolean mShowWinnerCard;
    private boolean mShowHighestCardStich;
    private boolean mShowHighestCardDesk;
    private boolean mShowTrumpfCounter;
    /**
     * When false, moveCard skips the tween and calls setEndPosition at once.
     */
    private boolean mAnimation;
    private boolean mAutoResume;
    public static final int PLAY_MODE_TOUCH = 1;
    public static final int PLAY_MODE_DRAG_AND_DROP = 0;
    /**
     * Factor applied to every board line width. It is set once from the display width.
     */
    private float mYRatio = 0;
    /**
     * A value above 0 adds the toolbar and the chat box. The value 3 gives fixed computer names,
     * turns auto-resume off and stars seat 0's name. Only 0 allows the log button.
     */
    private int mMultiplayerType = 0;
    private Font mFontLarge;
    private Font mFontMedium;
    private Font mFontSmall;
    private Font mFontRegular;
    /**
     * Card code to sprite, filled once in initSprites with 4 × 9 cards. unloadSprites sets the map
     * to null, after which no card method works.
     */
    private HashMap<String, CardTouchSprite> mCardSpriteMap = new HashMap<String, CardTouchSprite>();
    /**
     * Keyed by relative seat, like mPlayerSmiley. showAvatars places each avatar by that key.
     */
    private HashMap<Integer, AvatarSprite> mAvatarSpriteMap = new HashMap<Integer, AvatarSprite>();
    /**
     * Trump icon per colour code, plus the extra key "s" for the icon shown on the trump panel,
     * the schieber arrow and the score board.
     */
    private HashMap<String, TouchSprite> mTrumpfColorRegionMap = new HashMap<String, TouchSprite>();
    private HashMap<Integer, Entity> mEntityMap = new HashMap<Integer, Entity>();
    private HashMap<Integer, ButtonSprite> mButtonSpriteMap = new HashMap<Integer, ButtonSprite>();
    private HashMap<Integer, Sprite> mPlayerSmiley = new HashMap<Integer, Sprite>();
    /**
     * Tap targets keyed by the TOUCH_TEXT_ constants. Each one stays attached to the scene and is
     * only moved on or off screen.
     */
    private HashMap<Integer, TouchText> mTouchTextMap;
    /**
     * Index-addressed labels from initText: 0 is the dialog or meld line, 1 the trump factor, 7
     * the trick points, 8 and 9 the team totals, 10–25 four cells per player, 26–35 five cells per
     * team, and 36 onward the table headers. After those come 42 meld points, 43 panel title,
     * 44–47 seat names, 48 trick counter, 49 end points, 50 trump counter, 51–58 trump counts, 59
     * points title, and from 60 cells that depend on the game type.
     */
    private ArrayList<Text> mChangeableText = new ArrayList<Text>();
    private TextureRegion mChatFrameTextureRegion;
    private TextureRegion mChatWindowTextureRegion;
    private BitmapTextureAtlas mSmileyextureRegion;
    private int mGameType;
    /**
     * Chooses the row order of the card and colour textures for Coiffeur in initSprites.
     */
    private String mCardSuffix;
    /**
     * In touch mode the hand lies flat with cards 137 px apart. In drag-and-drop mode cards are 80
     * px apart and fanned by CARD_ANGLE around their bottom edge.
     */
    private int mPlayMode;
    /**
     * Created only when mMultiplayerType > 0, so addChatMessage needs that mode.
     */
    private ChatBoxSprite chatBoxSprite;
    private boolean mShowStichPoints;
    private boolean mShowHint;
    private boolean mShowUndo;
    private boolean mShowLog;

    Animation(Context ctx, Scene scene, BitmapTextureAtlas cardDeskTexture,
              BitmapTextureAtlas trumpfColorTexture, TexturePackTextureRegionLibrary spritesheetTextureRegionLibrary,
              TiledTextureRegion pButtonsTextureRegion, TextureRegion pChatFrameTextureRegion,
              TextureRegion pChatWindowTextureRegion, BitmapTextureAtlas pSmileyextureRegion,
              Partie partie, Font fontLarge, Font fontMedium, Font fontSmall,
              Font fontRegular, Handler spriteHandler,
              VertexBufferObjectManager vertexBufferObjectManager) {
        mCtx = ctx;
        mScene = scene;
        mPartie = partie;
        mCardDeskTexture = cardDeskTexture;
        mSpritesheetTexturePackTextureRegionLibrary = spritesheetTextureRegionLibrary;
        mTrumpfColorTexture = trumpfColorTexture;
        mButtonsTextureRegion = pButtonsTextureRegion;
        mChatFrameTextureRegion = pChatFrameTextureRegion;
        mChatWindowTextureRegion = pChatWindowTextureRegion;
        mSmileyextureRegion = pSmileyextureRegion;
        mTouchTextMap = new HashMap<Integer, TouchText>();
        mVertexBufferObjectManager = vertexBufferObjectManager;
        mFontLarge = fontLarge;
        mFontMedium = fontMedium;
        mFontSmall = fontSmall;
        mFontRegular = fontRegular;
        mSpriteHandler = spriteHandler;

        // Game settings are copied before initSprites, because it reads mGameType, mCardSuffix and
        // mCardColors.
        mGameType = mPartie.mGameTyp;
        mMultiplayerType = mPartie.mMultiplayerType;
        mCardSuffix = mPartie.mCardSuffix;

        // A local player of -1 stands for no seat of its own; seat 0 is then drawn at the bottom.
        if (mPartie.mLocalPlayer == -1) {
            mClientPlayer = 0;
        } else {
            mClientPlayer = mPartie.mLocalPlayer;
        }

        // Must be assigned before initSprites, which builds one trump icon per colour from this
        // array.
        mCardColors = mPartie.mCardColors;

        // Dark strip under the carpet: x = 672 - 400 = 272, y = 256 + 448 = 704, width 672 + 128 =
        // 800, height 64. It sits at z 98, just below the status text at z 99.
        if (mMultiplayerType > 0) {
            Rectangle toolbar = new Rectangle(Animation.CARPET - 400, Animation.CARPET_MIDDLE_Y + 448, Animation.CARPET + 128, 64, mVertexBufferObjectManager);
            toolbar.setColor(0, 0, 0, 0.8f);
            toolbar.setZIndex(98);
            toolbar.setIgnoreUpdate(true);
            mScene.attachChild(toolbar);
        }

        //Display ratio (integer division)
        WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
        // For example, a display 1920 px wide gives 1920 / 768 = 2, so a base line width of 4
        // becomes 4 * 2 * 1.6 = 12.8. A display 1280 px wide gives 1.
        mYRatio = wm.getDefaultDisplay().getWidth() / Animation.CAMERA_HEIGHT;

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mCtx);
        // The preference is stored as a string; "0" means drag-and-drop. It is read here, before
        // initSprites, so the card sprites receive this mode. setGamePrefs later replaces only
        // this field.
        mPlayMode = Integer.valueOf(prefs.getString("cardPlayType", "0"));

        // Team i is formed by seats i and i + 2, as setTeamNames assumes.
        mPlayerNames = new String[4];
        mTeamNames = new String[2];
        mTeamNamesShort = new String[2];

        // The order matters. initSprites creates the entities that drawPlayground attaches.
        // initText creates the labels that the name methods fill. initPlayerNames must fill the
        // names before showPlayerNames and showTeamNames display them.
        initSprites();
        drawPlayground();
        initText();
        initPlayerNames();
        showPlayerNames();
        showTeamNames();
    }

    private String[] mCardColors;

    /**
     * Returns the array held by Partie, not a copy.
     */
    public String[] getCardColors() {
        return mCardColors;
    }

    public String[] getPlayerNames() {
        return mPlayerNames;
    }

    /**
     * Player is an absolute seat. This updates the name and both team-name forms but no label, so
     * showPlayerNames or showTeamNames must run to show the change.
     */
    public void setPlayerName(String name, int player) {
        mPlayerNames[player] = name;
        setTeamNames();
    }

    /**
     * Creates the smiley for a seat only once, and only for a non-negative rating. It starts off
     * screen; showPlayerNames places it next to the name.
     */
    public void setPlayerSmiley(int player, int smileyRating) {
        player = getRelativePlayer(player);
        if (mPlayerSmiley.get(player) == null && smileyRating >= 0) {
            Sprite smiley;
            // Rating bands pick one of three 175 px tiles in a row: 80 and above the first, 50 to
            // 79 the second, below 50 the third.
            if (smileyRating >= 80) {
                smiley = new Sprite(-200, -200, TextureRegionFactory.extractFromTexture(mSmileyextureRegion, 0, 0, 175, 175, false).deepCopy(), mVertexBufferObjectManager);
            } else if (smileyRating >= 50) {
                smiley = new Sprite(-200, -200, TextureRegionFactory.extractFromTexture(mSmileyextureRegion, 175, 0, 175, 175, false).deepCopy(), mVertexBufferObjectManager);
            } else {
                smiley = new Sprite(-200, -200, TextureRegionFactory.extractFromTexture(mSmileyextureRegion, 350, 0, 175, 175, false).deepCopy(), mVertexBufferObjectManager);
            }
            // 175 px × 0.25 gives about 44 px on screen.
            smiley.setScale(0.25f);
            mPlayerSmiley.put(player, smiley);
            mScene.attachChild(smiley);
        }
    }

    private void initPlayerNames() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mCtx);
        // Multiplayer type 3 ignores the stored names and uses fixed labels.
        if (mMultiplayerType == 3) {
            mPlayerNames[0] = "Comp1";
            mPlayerNames[1] = "Comp2";
            mPlayerNames[2] = "Comp3";
            mPlayerNames[3] = "Comp4";
        } else {
            // The stored preference wins; the string resource is only the default.
            mPlayerNames[0] = prefs.getString("player1", mCtx.getString(R.string.player1Summary));
            mPlayerNames[1] = prefs.getString("player2", mCtx.getString(R.string.player2Summary));
            mPlayerNames[2] = prefs.getString("player3", mCtx.getString(R.string.player3Summary));
            mPlayerNames[3] = prefs.getString("player4", mCtx.getString(R.string.player4Summary));
        }
        setTeamNames();
    }

    /**
     * Builds team labels "first+second" by growing both name prefixes together, one character at a
     * time, until the label is too wide. The long form is limited to 240 px and the short form to
     * 120 px.
     */
    private void setTeamNames() {
        // A scratch label used only to measure widths. It is never attached to the scene.
        Text text = new Text(0, 0, mFontSmall, "", 20, mVertexBufferObjectManager);
        //Teams lang
        for (int i = 0; i < 2; i++) {
            int length = 0;
            String teamName = "";
            // The loop runs up to the longer name, so the shorter name stops growing once it is
            // complete and stays whole.
            if (mPlayerNames[i].length() > mPlayerNames[i + 2].length()) {
                length = mPlayerNames[i].length();
            } else {
                length = mPlayerNames[i + 2].length();
            }
            for (int j = 1; j <= length; j++) {
                String plus = "+";
                String firstTeamMember;
                if (j <= mPlayerNames[i].length()) {
                    firstTeamMember = mPlayerNames[i].substring(0, j);
                } else {
                    firstTeamMember = mPlayerNames[i];
                }
                if (j <= mPlayerNames[i + 2].length()) {
                    teamName = firstTeamMember + plus + mPlayerNames[i + 2].substring(0, j);
                } else {
                    teamName = firstTeamMember + plus + mPlayerNames[i + 2];
                }
                text.setText(teamName);
                // The label stored is the first one wider than 240 px, or both full names when no
                // prefix gets that wide. For "Anna" and "Benjamin" the labels go "A+B", "An+Be"
                // and so on, up to "Anna+Benjamin" unless the width limit is passed first.
                if (text.getWidth() > 240) {
                    break;
                }
            }
            mTeamNames[i] = teamName;
        }
        //Teams kurz
        for (int i = 0; i < 2; i++) {
            int length = 0;
            String teamName = "";
            if (mPlayerNames[i].length() > mPlayerNames[i + 2].length()) {
                length = mPlayerNames[i].length();
            } else {
                length = mPlayerNames[i + 2].length();
            }
            for (int j = 1; j <= length; j++) {
                String plus = "+";
                String firstTeamMember;
                if (j <= mPlayerNames[i].length()) {
                    firstTeamMember = mPlayerNames[i].substring(0, j);
                } else {
                    firstTeamMember = mPlayerNames[i];
                }
                if (j <= mPlayerNames[i + 2].length()) {
                    teamName = firstTeamMember + plus + mPlayerNames[i + 2].substring(0, j);
                } else {
                    teamName = firstTeamMember + plus + mPlayerNames[i + 2];
                }
                text.setText(teamName);
                if (text.getWidth() > 120) {
                    break;
                }
            }
            mTeamNamesShort[i] = teamName;
        }
    }

    public void addChatMessage(String text) {
        // chatBoxSprite exists only for multiplayer types above 0.
        chatBoxSprite.addText(text);
    }

    private void addCardStockCard(CardTouchSprite sprite) {
        mCurrentCardStock.add(sprite);
    }

    public void addStichCard(String card) {
        // Looks the sprite up by card code and appends it in play order. An unknown code appends
        // null.
        CardTouchSprite sprite = mCardSpriteMap.get(card);
        mCurrentStich.add(sprite);
    }

    public ArrayList<CardTouchSprite> getStich() {
        return mCurrentStich;
    }

    /**
     * Player is the absolute trick winner. Every trick card slides off screen toward that seat:
     * right (1495), top (-336), left (-215) or bottom (1104).
     */
    public void removeStichCards(int player) {
        player = getRelativePlayer(player);
        int count = mCurrentStich.size();
        for (int i = 0; i < count; i++) {
            int message_type = 0;
            // Only the last card gets a distinct id, so the handler sees exactly one
            // REMOVE_LAST_STICH_CARD per trick.
            if (i == count - 1) {
                message_type = Animation.REMOVE_LAST_STICH_CARD;
            } else {
                message_type = Animation.REMOVE_STICH_CARD;
            }
            // The head is always taken because each pass shortens the list. The count captured
            // above bounds the loop.
            CardTouchSprite sprite = mCurrentStich.get(0);
            mCurrentStich.remove(0);
            switch (player) {
                case 1:
                    moveCard(message_type, sprite.getX(), sprite.getY(), 1495, 384, sprite);
                    break;
                case 2:
                    moveCard(message_type, sprite.getX(), sprite.getY(), 640, -336, sprite);
                    break;
                case 3:
                    moveCard(message_type, sprite.getX(), sprite.getY(), -215, 384, sprite);
                    break;
                case 0:
                    moveCard(message_type, sprite.getX(), sprite.getY(), 640, 1104, sprite);
                    break;
            }
        }
        // Clears the trick-points counter once the trick is gone.
        mChangeableText.get(48).setText("");
    }

    /**
     * humanCard is an index into the hand list. The card is straightened and raised above the
     * cards already in the trick before it flies.
     */
    public void moveHumanCard(int humanCard) {
        hideHintButton();
        CardTouchSprite sprite = mCurrentCardStock.get(humanCard);

        sprite.setRotation(0);
        // Z-index is the number of cards in the trick + 1, so each new card is drawn above the
        // earlier ones.
        sprite.setZIndex(mPartie.getLastStich().getCardCount() + 1);
        mScene.sortChildren();

        // The start point is offset by half the card size (215 × 336). The target (565, 179.2) is
        // the bottom slot of the trick cross, the same one seat 0 uses in moveComputerCard. The
        // MOVE_HUMAN_CARD completion then moves the sprite from the hand into the trick.
        moveCard(MOVE_HUMAN_CARD, sprite.getX() - 107, sprite.getY() - 168, 565, 179.20001f, sprite);
    }

    public boolean isAutoResume() {
        // Type 3 never resumes automatically, whatever the preference says.
        if (mMultiplayerType == 3) {
            return false;
        } else {
            return mAutoResume;
        }
    }

    /**
     * Player is absolute; card is the code of the card played.
     */
    public void moveComputerCard(int player, String card) {
        // With animation off the move completes at once, so the caller thread pauses 700 * rate ms
        // instead (280 ms at rate 0.4).
        if (!mAnimation)
            waiting((long) (700 * mSpeedRate));
        CardTouchSprite sprite = mCardSpriteMap.get(card);
        sprite.setZIndex(mPartie.getLastStich().getCardCount() + 1);
        mScene.sortChildren();
        float xNew = 0;
        float yNew = 0;
        float xOld = 0;
        float yOld = 0;
        int rotation = 0;
        player = getRelativePlayer(player);
        // Each relative seat starts off screen at its own edge and ends in its own slot of a cross
        // around x ≈ 565. The rotation matches the seat: 270 right, 180 top, 90 left, 0 bottom.
        switch (player) {
            case 1:
                xNew = 624;
                yNew = 120;
                xOld = CAMERA_WIDTH;
                yOld = 128;
                rotation = 270;
                break;
            case 2:
                xNew = 565;
                yNew = 62.4f;
                xOld = 565;
                yOld = -336;
                rotation = 180;
                break;
            case 3://Linker Spieler
                xNew = 505.59998f;
                yNew = 120;
                xOld = 0;
                yOld = 152;
                rotation = 90;
                break;
            case 0:
                xNew = 565;
                yNew = 179.20001f;
                xOld = 565;
                yOld = 1104;
                rotation = 0;
                break;
        }
        sprite.setRotation(rotation);
        // Clears any grey or gold tint the card had in a hand.
        sprite.setColor(1, 1, 1);
        moveCard(MOVE_COMP_CARD, xOld, yOld, xNew, yNew, sprite);
    }

    /**
     * Takes back the last card of the current trick. The card returns to the hand when it belongs
     * to the bottom seat; otherwise it flies back off screen toward its owner.
     */
    public void undoCard() {
        hideUndoButton();
        mChangeableText.get(7).setPosition(-100, -100);
        // Index of the last card in the trick.
        int stichNobOld = mCurrentStich.size() - 1;
        // Turns the trick index into an absolute player. With vorhand 3 and index 2: 2 + 3 = 5,
        // which wraps to 1.
        int player = getPlayerFromPos(stichNobOld, mPartie.getLastStich().getVorhandPlayer(), 0);
        CardTouchSprite spriteStock = mCardSpriteMap.get(mCurrentStich.get(stichNobOld).getCard());
        float xOld = 0;
        float yOld = 0;
        float xNew = 0;
        float yNew = 0;
        boolean human = false;
        // The model is told whose turn it is while the player is still absolute; the conversion to
        // a relative seat comes after.
        mPartie.getLastSpiel().setNextPlayer(player);
        player = getRelativePlayer(player);
        switch (player) {
            case 1:
                xOld = spriteStock.getX();
                yOld = spriteStock.getY();
                xNew = 1616;
                yNew = 128;
                break;
            case 2:
                xOld = spriteStock.getX();
                yOld = spriteStock.getY();
                xNew = 565;
                yNew = -336;
                break;
            case 0:
                human = true;
                break;
            case 3:
                xOld = spriteStock.getX();
                yOld = spriteStock.getY();
                xNew = -336;
                yNew = 152;
                break;
        }
        // addCard returns the hand index the card re-enters at. That index drives both the gap
        // opened in the hand and the target slot.
        int undoPos = mPartie.getLastSpiel().getPlayers().get(player).addCard(mCurrentStich.get(stichNobOld).getCard());
        // The card is removed from the model trick before the counters refresh, so they show the
        // reduced trick.
        mPartie.getLastStich().undoAddCard();
        showStichPointsCounter();
        showTrumpfCounter();
        mCurrentStich.remove(stichNobOld);
        spriteStock.setColor(1, 1, 1);
        if (human) {
            // The gap is opened while the hand list still lacks the returned card; only then is
            // the card appended. The layout numbers below depend on this order.
            undoReorderCardStock(undoPos);
            addCardStockCard(mCardSpriteMap.get(spriteStock.getCard()));
            int offsetX = 0;
            // Computed after the card is added, so for the full hand. With 9 cards: (int)(-8/2 *
            // 15) = -60.
            int rotationStart = (int) (0 - (mCurrentCardStock.size() - 1) / 2.0f * CARD_ANGLE);
            if (mPlayMode == PLAY_MODE_TOUCH) {
                offsetX = 137;
            } else {
                offsetX = 80;
            }
            int startX = (int) (608 - (mCurrentCardStock.size() / 2.0f) * offsetX);
            spriteStock.setZIndex(10 + undoPos);
            if (mPlayMode != PLAY_MODE_TOUCH) {
                spriteStock.setRotationCenterY(336);
                spriteStock.setRotation(rotationStart + undoPos * CARD_ANGLE);
            }
            // When the move finishes, UNDO_HUMAN_CARD rebuilds the hand list in model order and
            // renumbers stock positions.
            moveCard(UNDO_HUMAN_CARD, spriteStock.getX(), spriteStock.getY(), startX + undoPos * offsetX, 512, spriteStock);
        } else {
            // For another seat the card flies to that seat's edge, and UNDO_COMP_CARD straightens
            // it afterwards.
            moveCard(UNDO_COMP_CARD, xOld, yOld, xNew, yNew, spriteStock);
        }
        mScene.sortChildren();
    }

    /**
     * Puts a finished trick back on the table, but only when no card of a new trick lies there.
     * Each card, including one from the bottom seat, is replayed through moveComputerCard in play
     * order.
     */
    public void undoLastStich(Stich pStich) {
        if (mCurrentStich.size() == 0) {
            //Rückgängig
            ArrayList<Card> cards = pStich.getCards();
            for (int i = 0; i < cards.size(); i++) {
                Card card = cards.get(i);
                moveComputerCard(getPlayerFromPos(i, pStich.getVorhandPlayer(), 0), card.getCard());
                mCurrentStich.add(mCardSpriteMap.get(card.getCard()));
            }
        }
        showUndoButton();
    }

    /**
     * Rebuilds the hand list from the card stock of the model's player 0 and renumbers stock
     * positions 0, 1, 2, ... in that order.
     */
    private void resetCardStockPos() {
        mCurrentCardStock = new ArrayList<CardTouchSprite>();
        int i = 0;
        ArrayList<Player> players = mPartie.getLastSpiel().getPlayers();
        for (String oldCard : players.get(0).getCardStock()) {
            CardTouchSprite sprite0 = mCardSpriteMap.get(oldCard);
            sprite0.setStockPos(i++);
            mCurrentCardStock.add(sprite0);
        }
    }

    /**
     * Shows a meld as a fan on the small board, with text 0 as its caption.
     */
    public void moveWeisCards(Weis weis) {
        ArrayList<Card> weisCards = weis.getWeisCards();
        // Degrees between meld cards. For 3 cards it is 60 / 2 = 30, so the cards turn -30, 0 and
        // +30.
        float fraction = WEIS_CARD_ANGLE * 2.0f / (weisCards.size() - 1);

        Entity panel = mEntityMap.get(Animation.ENTITY_TAFEL_KLEIN);
        panel.setPosition(224, 32);

        Text weisText = mChangeableText.get(0);
        weisText.setText(getWeisText(weis, mPlayerNames));
        weisText.setPosition((CAMERA_WIDTH - weisText.getWidth()) / 2, 64);
        weisText.setZIndex(300);

        for (int i = 0; i < weisCards.size(); i++) {
            CardTouchSprite sprite = mCardSpriteMap.get(weisCards.get(i).getCard());
            // The current state is saved so removeWeisCards can send the card back and restore it.
            sprite.save();
            sprite.setRotationCenterY(336);
            sprite.setRotation(-WEIS_CARD_ANGLE + i * fraction);
            sprite.setColor(1, 1, 1);
            sprite.setZIndex(i + 300);
            mScene.sortChildren();
            float xOld = sprite.getX();
            float yOld = sprite.getY();
            int player = getRelativePlayer(weis.getPlayerNo());
            // Cards of seat 0 start where they lie in the hand. The other seats start from their
            // screen edge.
            switch (player) {
                case 1:
                    xOld = CAMERA_WIDTH;
                    yOld = 128;
                    break;
                case 2:
                    xOld = 565;
                    yOld = -336;
                    break;
                case 3:
                    xOld = 0;
                    yOld = 128;
                    break;
            }
            // Only the last card reports MOVE_LAST_WEIS_CARD to the handler.
            if (i == weisCards.size() - 1) {
                moveCard(MOVE_LAST_WEIS_CARD, xOld, yOld, 512, 128, sprite);
            } else {
                moveCard(MOVE_WEIS_CARD, xOld, yOld, 512, 128, sprite);
            }
        }
    }

    /**
     * Hides the board and caption, then sends each meld card back to the position saved in
     * moveWeisCards.
     */
    public void removeWeisCards(Weis weis) {
        ArrayList<Card> weisCards = weis.getWeisCards();
        Entity entity = mEntityMap.get(Animation.ENTITY_TAFEL_KLEIN);
        entity.setPosition(-CAMERA_WIDTH, -CAMERA_HEIGHT);
        mChangeableText.get(0).setPosition(-CAMERA_WIDTH, -CAMERA_HEIGHT);
        for (int i = 0; i < weisCards.size(); i++) {
            CardTouchSprite spriteStock = mCardSpriteMap.get(weisCards.get(i).getCard());
            if (i == weisCards.size() - 1) {
                // The target is the saved position. setEndPosition then calls restore(), which
                // resets rotation and layering as well.
                moveCard(REMOVE_LAST_WEIS_CARD, 512, 128, spriteStock.getXSave(), spriteStock.getYSave(), spriteStock);
            } else {
                moveCard(REMOVE_WEIS_CARD, 512, 128, spriteStock.getXSave(), spriteStock.getYSave(), spriteStock);
            }
        }
        mScene.sortChildren();
    }

    /**
     * Deals the bottom seat's hand. Every card is first reset to the top-left corner, then the
     * cards fly in one at a time in list order.
     */
    public void initCardstock(ArrayList<String> cardsStock) {
        initPlayground();
        initCardDesk();

        int i = 0;
        // With 9 cards: (int)(-4 * 15) = -60, so the fan runs from -60 through 0 in the middle to
        // +60.
        int rotationStart = (int) (0 - (cardsStock.size() - 1) / 2.0f * CARD_ANGLE);
        int offsetX = 0;
        if (mPlayMode == PLAY_MODE_TOUCH) {
            offsetX = 137;
        } else {
            offsetX = 80;
        }
        // With 9 cards in touch mode: (int)(608 - 4.5 * 137) = -8, so slot i is at x = -8 + 137 *
        // i. In drag-and-drop mode 608 - 360 = 248 and slots are 80 apart.
        int startX = (int) (608 - (cardsStock.size() / 2.0f) * offsetX);
        for (String stockCard : cardsStock) {
            CardTouchSprite stockCardSprite = mCardSpriteMap.get(stockCard);
            stockCardSprite.setStockPos(i);
            stockCardSprite.setZIndex(10 + i);
            if (mPlayMode != PLAY_MODE_TOUCH) {
                // The pivot at y 336, the card's full height, makes the fan turn about the bottom
                // edge.
                stockCardSprite.setRotationCenterY(336);
                stockCardSprite.setRotation(rotationStart + i * CARD_ANGLE);
            }
            mScene.sortChildren();
            if (i == cardsStock.size() - 1) {
                moveCard(MOVE_LAST_STOCK_CARD, stockCardSprite.getX(), stockCardSprite.getY(), startX + i * offsetX, 512, stockCardSprite);
            } else {
                moveCard(MOVE_STOCK_CARD, stockCardSprite.getX(), stockCardSprite.getY(), startX + i * offsetX, 512, stockCardSprite);
            }
            // The hand list is built in deal order, matching the stock positions just set.
            addCardStockCard(mCardSpriteMap.get(stockCard));
            // Blocks the caller for 300 * rate ms per card. At rate 0.4 that is 120 ms, about 1.1
            // s for 9 cards.
            waiting((long) (300 * mSpeedRate));
            i++;
        }
    }

    /**
     * Turns all four seat names white again, undoing the highlights from showTrumpfColor and
     * showCoiffeurAnsagePlayer.
     */
    private void initPlayground() {
        for (int i = 0; i < 4; i++) {
            mChangeableText.get(44 + i).setColor(Color.WHITE);
        }
    }

    /**
     * Stacks every card unturned and untinted just off the top-left corner, so the deal starts
     * from there.
     */
    public void initCardDesk() {
        for (String card : Carddesk.CARDDESK) {
            mCardSpriteMap.get(card).setRotation(0);
            mCardSpriteMap.get(card).setPosition(-215, -336);
            mCardSpriteMap.get(card).setColor(1, 1, 1);
            mCardSpriteMap.get(card).reset();
        }
    }

    /**
     * Returns the table to the start of a game. The cards fly off screen, the trump and score
     * labels are cleared and both lists are replaced.
     */
    public void reset() {
        removeEndPanel();
        int i = 0;
        for (String card : Carddesk.CARDDESK) {
            CardTouchSprite cardSprite = mCardSpriteMap.get(card);
            cardSprite.setColor(1, 1, 1);
            cardSprite.setRotation(0);
            int toX = -320;
            int toY = -320;
            // Only the final card reports RESET_LAST_STOCK_CARD. The others use MOVE_STOCK_CARD,
            // which setEndPosition handles with positioning alone.
            if (i == Carddesk.CARDDESK.length - 1) {
                moveCard(RESET_LAST_STOCK_CARD, cardSprite.getX(), cardSprite.getY(), toX, toY, cardSprite);
            } else {
                moveCard(MOVE_STOCK_CARD, cardSprite.getX(), cardSprite.getY(), toX, toY, cardSprite);
            }
            i++;
        }
        removeTrumpfColor();
        mChangeableText.get(7).setPosition(-100, -100);
        mChangeableText.get(8).setText("0");
        mChangeableText.get(9).setText("0");
        mChangeableText.get(48).setPosition(-100, -100);
        // Coiffeur clears its 18 score cells, 60–77. Other types move labels 60 and 61 off screen.
        if (mGameType == Partie.GAME_TYP_COIFFEUR) {
            for (int j = 60; j <= 77; j++) {
                mChangeableText.get(j).setText("");
            }
        } else {
            mChangeableText.get(60).setPosition(-300, -100);
            mChangeableText.get(61).setPosition(-300, -100);
        }
        if (mGameType == Partie.GAME_TYP_DIFFERENZLER_VERDECKT) {
            mChangeableText.get(62).setPosition(-300, -100);
            mChangeableText.get(63).setPosition(-300, -100);
        }
        // New lists are created rather than cleared, so a list obtained earlier through getStich
        // keeps its old contents.
        mCurrentCardStock = new ArrayList<CardTouchSprite>();
        mCurrentStich = new ArrayList<CardTouchSprite>();
        mCurrentStichPoints = 0;
        mCurrentWeisPoints = 0;
    }

    /**
     * Hides the factor label and the icon of every entry in mCardColors, and clears the trump
     * counter.
     */
    public void removeTrumpfColor() {
        mChangeableText.get(1).setPosition(-CAMERA_WIDTH, -CAMERA_HEIGHT);
        for (int i = 0; i < mCardColors.length; i++) {
            TouchSprite trumpfColor = mTrumpfColorRegionMap.get(mCardColors[i]);
            trumpfColor.setScale(1);
            trumpfColor.setPosition(-CAMERA_WIDTH, -CAMERA_HEIGHT);
        }
        mChangeableText.get(50).setText("");
    }

    public void resetPossibleCards() {
        for (int i = 0; i < mCurrentCardStock.size(); i++) {
            mCurrentCardStock.get(i).setColor(1, 1, 1);
        }
    }

    /**
     * Sleeps the calling thread. An interruption only prints the stack trace and returns early.
     */
    private void waiting(long pWait) {
        try {
            Thread.currentThread().sleep(pWait);
        } catch (InterruptedException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Posts AUTO_CONTINUE after time * rate ms when auto-resume is on and the type is not 3. For
     * example, 2000 ms at rate 0.4 waits 800 ms.
     */
    public void autoContinue(long time) {
        if (!mAutoResume)
            return;
        if (mMultiplayerType == 3) {
            return;
        }
        // A one-shot Timer is created per call. Cancelling it inside run() ends its thread after
        // it fires once.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                TimerMethod();
                timer.cancel();
            }
        }, (long) (time * mSpeedRate)
        );
    }

    /**
     * Runs on the timer thread and passes control to the handler. Nothing is posted while the game
     * waits for the client's trump choice.
     */
    private void TimerMethod() {
        if (mPartie.mGameStatus != Partie.STATUS_WAITING_FOR_CLIENT_TRUMPF) {
            Message msg = mSpriteHandler.obtainMessage(Animation.AUTO_CONTINUE);
            mSpriteHandler.sendMessage(msg);
        }
    }

    /**
     * Closes the gap after a hand card is played. Cards before the removed position move right by
     * half a slot, the rest move left, which centres the shorter hand.
     */
    public void reorderCardStock(int undoPos) {
        int offset = 0;
        if (mPlayMode == PLAY_MODE_TOUCH) {
            offset = 68;
        } else {
            offset = 40;
        }
        // With 8 cards left: (int)(-3.5 * 15) = -52.
        float rotationStart = (int) (0 - (mCurrentCardStock.size() - 1) / 2.0f * CARD_ANGLE);
        for (int i = 0; i < mCurrentCardStock.size(); i++) {
            CardTouchSprite cardSprite = mCurrentCardStock.get(i);
            cardSprite.restore();
            float xCurrent = cardSprite.getX();
            float yCurrent = cardSprite.getY();
            // Example: 9 cards, the card at 3 is played. Positions 0–2 shift +68 in touch mode and
            // positions 4–8 shift -68, so the hand recentres over one slot less.
            if (cardSprite.getStockPos() < undoPos) {
                moveCard(MOVE_STOCK_CARD, xCurrent, yCurrent, xCurrent + offset, yCurrent, cardSprite);
            } else {
                moveCard(MOVE_STOCK_CARD, xCurrent, yCurrent, xCurrent - offset, yCurrent, cardSprite);
            }
            if (mPlayMode == PLAY_MODE_DRAG_AND_DROP) {
                cardSprite.setRotation(rotationStart + i * CARD_ANGLE);
            }
            // Renumbering keeps stock position equal to list index, which the next MOVE_HUMAN_CARD
            // relies on.
            cardSprite.setStockPos(i);
        }
    }

    /**
     * Opens a gap at undoPos for a card coming back. It runs before the card is added, so the list
     * is one short of the final hand.
     */
    public void undoReorderCardStock(int undoPos) {
        int offset = 0;
        if (mPlayMode == PLAY_MODE_TOUCH) {
            offset = 68;
        } else {
            offset = 40;
        }
        // Uses size / 2 instead of (size - 1) / 2 because the hand is about to grow by one. With 8
        // cards: (int)(-4 * 15) = -60, the start angle for 9 cards.
        float rotationStart = (int) (0 - mCurrentCardStock.size() / 2.0f * CARD_ANGLE);
        for (int i = 0; i < mCurrentCardStock.size(); i++) {
            CardTouchSprite cardSprite = mCurrentCardStock.get(i);
            float xCurrent = cardSprite.getX();
            float yCurrent = cardSprite.getY();
            if (cardSprite.getStockPos() < undoPos) {
                moveCard(MOVE_STOCK_CARD, xCurrent, yCurrent, xCurrent - offset, yCurrent, cardSprite);
            } else {
                moveCard(MOVE_STOCK_CARD, xCurrent, yCurrent, xCurrent + offset, yCurrent, cardSprite);
            }
            if (mPlayMode == PLAY_MODE_DRAG_AND_DROP) {
                if (cardSprite.getStockPos() < undoPos) {
                    cardSprite.setRotation(rotationStart + i * CARD_ANGLE);
                } else {
                    // Cards at or after the gap take the angle of the next slot, leaving slot
                    // undoPos for the returning card.
                    cardSprite.setRotation(rotationStart + (i + 1) * CARD_ANGLE);
                }
            }
            // Z-index from 10 upward keeps hand cards stacked left to right.
            cardSprite.setZIndex(10 + i);
        }
    }

    /**
     * Shared completion for every card move, reached straight from moveCard without animation or
     * from the tween's finish otherwise. The sprite is placed at its target first, then the work
     * for the move id runs.
     */
    private void setEndPosition(int what, CardTouchSprite sprite, float xNew, float yNew) {
        sprite.setPosition(xNew, yNew);
        switch (what) {
            case REMOVE_STICH_CARD:
                sprite.setRotation(0);
                Message msg = mSpriteHandler.obtainMessage(what);
                mSpriteHandler.sendMessage(msg);
                // no break: REMOVE_STICH_CARD is sent twice
            case REMOVE_LAST_STICH_CARD:
                sprite.setRotation(0);
                msg = mSpriteHandler.obtainMessage(what);
                mSpriteHandler.sendMessage(msg);
                break;
            case MOVE_HUMAN_CARD:
                // The bundle gets the hand index before the card is removed from the hand, because
                // afterwards getCardstockNumber would not find it.
                Bundle bundle = new Bundle();
                bundle.putInt("cardNo", getCardstockNumber(sprite));
                addStichCard(sprite.getCard());
                // remove(int) drops the card by its stock position, which equals its list index as
                // long as stock positions were renumbered.
                mCurrentCardStock.remove(sprite.getStockPos());
                // The trick highlights and counters are refreshed, the hand's tints are cleared
                // and the gap is closed before the handler is told, so the table is final when the
                // message arrives.
                showWinnerCard();
                showTrumpfCounter();
                showStichPointsCounter();
                resetPossibleCards();
                reorderCardStock(sprite.getStockPos());
                msg = mSpriteHandler.obtainMessage(MOVE_HUMAN_CARD);
                msg.setData(bundle);
                mSpriteHandler.sendMessage(msg);
                break;
            case MOVE_COMP_CARD:
                // Same refresh as for the bottom seat's card, without any change to the hand.
                showWinnerCard();
                showTrumpfCounter();
                showStichPointsCounter();
                msg = mSpriteHandler.obtainMessage(what);
                mSpriteHandler.sendMessage(msg);
                break;
            case UNDO_COMP_CARD:
                sprite.setRotation(0);
                // Posts a BUTTON_SPRITE message carrying UNDO_BUTTON under key "id".
                msg = mSpriteHandler.obtainMessage(BUTTON_SPRITE);
                bundle = new Bundle();
                bundle.putInt("id", ButtonSprite.UNDO_BUTTON);
                msg.setData(bundle);
                mSpriteHandler.sendMessage(msg);
                break;
            case UNDO_HUMAN_CARD:
                // The hand order is rebuilt from the model before the undo message goes out.
                resetCardStockPos();
                msg = mSpriteHandler.obtainMessage(BUTTON_SPRITE);
                bundle = new Bundle();
                bundle.putInt("id", ButtonSprite.UNDO_BUTTON);
                msg.setData(bundle);
                mSpriteHandler.sendMessage(msg);
                break;
            case MOVE_LAST_WEIS_CARD:
                msg = mSpriteHandler.obtainMessage(what);
                mSpriteHandler.sendMessage(msg);
                break;
            case REMOVE_WEIS_CARD:
                // Cards other than the last only restore their saved state; no message is posted
                // for them.
                sprite.restore();
                break;
            case REMOVE_LAST_WEIS_CARD:
                sprite.restore();
                // Restoring changed z-indices, so the children are re-sorted. The trick highlights
                // are then shown again, since the meld covered the table.
                mScene.sortChildren();
                showWinnerCard();
                msg = mSpriteHandler.obtainMessage(what);
                mSpriteHandler.sendMessage(msg);
                break;
            //-------------Karten im Stock--------------------------------------
            case MOVE_LAST_STOCK_CARD:
            case RESET_LAST_STOCK_CARD:
                msg = mSpriteHandler.obtainMessage(what);
                mSpriteHandler.sendMessage(msg);
                break;
            //-----------------------------------------------------------------------------
        }
    }

    /**
     * Tints the hand by legality and returns the hand index of the only legal card when exactly
     * one exists. With zero or several legal cards it shows the hint button and returns -1.
     */
    public int setPossibleCards(ArrayList<String> trumpfColors, Spiel spiel, Stich stich) {
        int possibleCards = 0;
        int possibleCardPos = -1;
        for (int i = 0; i < mCurrentCardStock.size(); i++) {
            if (!KI.isPossible(spiel, mCurrentCardStock.get(i).getCard(), trumpfColors, stich)) {
                if (mShowValidCards)
                    mCurrentCardStock.get(i).setColor(0.5882353f, 0.5882353f, 0.5882353f);
            } else {
                possibleCards++;
                possibleCardPos = i;
                // Gold marks a legal card that KI reports as the highest of its colour, if that
                // option is on.
                if (KI.isHighestColorCard(spiel, mCurrentCardStock.get(i).getCard()) && mShowHighestCardDesk) {
                    mCurrentCardStock.get(i).setColor(1, 0.8f, 0);
                }
            }
        }
        if (possibleCards == 1) {
            return possibleCardPos;
        } else {
            showHintButton();
        }
        return -1;
    }

    /**
     * Greys the cards that do not currently win the trick and gilds the winning card when it is
     * the highest of its colour, as far as the options allow.
     */
    private void showWinnerCard() {
        int curWinner = mPartie.getLastStich().getWinner();
        int vorhand = mPartie.getLastStich().getVorhandPlayer();
        for (int i = 0; i < mPartie.getLastStich().getCardCount(); i++) {
            int player = getPlayerFromPos(i, vorhand, 0);
            // Non-winners are greyed either on every card when best-card display is on, or only
            // once all 4 cards lie when winner display is on. The check on i guards against the
            // model trick holding more cards than the sprite list.
            if (i < mCurrentStich.size() && player != curWinner && (mShowBestStichCard || (mShowWinnerCard && mCurrentStich.size() == 4))) {
                mCurrentStich.get(i).setColor(0.5882353f, 0.5882353f, 0.5882353f);
            }
            if (i < mCurrentStich.size() && player == curWinner && KI.isHighestColorCard(mPartie.getLastSpiel(), mCurrentStich.get(i).getCard()) && mShowHighestCardStich) {
                mCurrentStich.get(i).setColor(1, 0.8f, 0);
            }
        }
    }

    public void showUndoButton() {
        // Undo is offered only when it is enabled and the game is at the end of a trick.
        if (mShowUndo && mPartie.mGameStatus == Partie.STATUS_STICH_END) {
            mButtonSpriteMap.get(ButtonSprite.UNDO_BUTTON).setPosition(1072, 3.2f);
            mButtonSpriteMap.get(ButtonSprite.UNDO_BUTTON).setVisible(true);
        }
    }

    public void showStopButton() {
        // Stop and play share one sprite and differ only in tile: 13 for stop, 12 for play.
        mButtonSpriteMap.get(ButtonSprite.STOP_PLAY_BUTTON).setPosition(972.8f, 3.2f);
        mButtonSpriteMap.get(ButtonSprite.STOP_PLAY_BUTTON).setVisible(true);
        mButtonSpriteMap.get(ButtonSprite.STOP_PLAY_BUTTON).setCurrentTileIndex(13);
    }

    public void showPlayButton() {
        mButtonSpriteMap.get(ButtonSprite.STOP_PLAY_BUTTON).setPosition(972.8f, 3.2f);
        mButtonSpriteMap.get(ButtonSprite.STOP_PLAY_BUTTON).setVisible(true);
        mButtonSpriteMap.get(ButtonSprite.STOP_PLAY_BUTTON).setCurrentTileIndex(12);
    }

    public void hideStopButton() {
        mButtonSpriteMap.get(ButtonSprite.STOP_PLAY_BUTTON).setPosition(-102.4f, -102.4f);
    }

    public void hideUndoButton() {
        mButtonSpriteMap.get(ButtonSprite.UNDO_BUTTON).setPosition(-102.4f, -102.4f);
    }

    public void showInviteButton() {
        mButtonSpriteMap.get(ButtonSprite.INVITE_BUTTON).setPosition(620.8f, 128);
    }

    public void hideInviteButton() {
        mButtonSpriteMap.get(ButtonSprite.INVITE_BUTTON).setPosition(-102.4f, -102.4f);
    }

    public void showHintButton() {
        // No hint is offered once 9 tricks have been counted.
        if (mShowHint && mPartie.getLastSpiel().getStichCount() < 9) {
            mButtonSpriteMap.get(ButtonSprite.HINT_BUTTON).setPosition(1072, 3.2f);
        }
    }

    public void hideHintButton() {
        mButtonSpriteMap.get(ButtonSprite.HINT_BUTTON).setPosition(-102.4f, -102.4f);
    }

    public void showLogButton() {
        // The log button appears only in single-player mode (type 0).
        if (mShowLog && mMultiplayerType == 0) {
            mButtonSpriteMap.get(ButtonSprite.LOG_BUTTON).setPosition(1174.4f, 3.2f);
        }
    }

    public void hideLogButton() {
        mButtonSpriteMap.get(ButtonSprite.LOG_BUTTON).setPosition(-102.4f, -102.4f);
    }

    /**
     * nextPlayer is an absolute index into the name array. The line is centred on x 672 at y 704,
     * inside the toolbar strip.
     */
    public void showStatus(int nextPlayer) {
        mStatusText.setText(mCtx.getResources().getString(R.string.next_player) + ": " + mPlayerNames[nextPlayer]);
        mStatusText.setPosition(CARPET - mStatusText.getWidth() / 2, 704);
    }

    public void showStatus(String text) {
        // Long texts are cut to their first 50 characters, the capacity the status label was built
        // with. A 60-character text keeps characters 0–49.
        if (text.length() > 49) {
            mStatusText.setText(text.substring(0, 50));
        } else {
            mStatusText.setText(text);
        }
        mStatusText.setPosition(CARPET - mStatusText.getWidth() / 2, 704);
    }

    /**
     * Animates a card from one point to another and then runs setEndPosition with the given id.
     * The id decides what the completion does.
     */
    private void moveCard(final int id, float xFrom, float yFrom, float xTo, float yTo, final CardTouchSprite sprite) {
        if (!mAnimation) {
            setEndPosition(id, sprite, xTo, yTo);
        } else {
            // Any move still registered on this sprite is dropped before the new one starts.
            sprite.clearEntityModifiers();
            // Updates are enabled only for the length of the tween; the listener turns them off
            // again when it ends.
            sprite.setIgnoreUpdate(false);
            sprite.registerEntityModifier(new MoveModifier(mSpeedRate, xFrom, xTo, yFrom, yTo,
                    new IEntityModifier.IEntityModifierListener() {
                        @Override
                        public void onModifierStarted(IModifier<IEntity> arg0, IEntity arg1) {
                        }

                        @Override
                        public void onModifierFinished(IModifier<IEntity> arg0, IEntity arg1) {
                            sprite.setIgnoreUpdate(true);
                            // Runs on the engine's update thread, so every completion in
                            // setEndPosition runs there when animation is on.
                            setEndPosition(id, sprite, xTo, yTo);
                        }
                    }, EaseSineInOut.getInstance()
            ));
        }
    }

    /**
     * Builds every reusable scene object once: the card sprites, the trump icons, the chat box,
     * the boards and panels, and the buttons. Each starts off screen; later methods only move
     * them.
     */
    private void initSprites() {
        int[] cardsRow = new int[]{0, 1, 2, 3};
        // Coiffeur reorders the texture rows depending on the card suffix, so each colour keeps
        // the sprite of its own row.
        if (mPartie.mGameTyp == Partie.GAME_TYP_COIFFEUR) {
            if (mCardSuffix.equalsIgnoreCase("_f")) {
                cardsRow = new int[]{0, 2, 3, 1};
            } else {
                cardsRow = new int[]{3, 1, 0, 2};
            }
        }
        //Farben
        int index = 0;
        String[] cardDeskSorted = Carddesk.CARDDESK;
        // Arrays.sort sorts Carddesk.CARDDESK itself in place, so every later loop over it, such
        // as in reset, initCardDesk and unloadSprites, sees sorted order.
        Arrays.sort(cardDeskSorted);
        for (int rows = 0; rows < 4; rows++) {
            for (int cols = 0; cols < 9; cols++) {
                // Cells are 215 × 336 in a 9-column grid. Sorted card index 10 maps to row 1,
                // column 1, so its cell starts at x 215 and y cardsRow[1] * 336.
                TextureRegion cardTextureRegion = TextureRegionFactory.extractFromTexture(mCardDeskTexture, cols * 215, cardsRow[rows] * 336, 215, 336, false);
                index = rows * 9 + cols;
                CardTouchSprite sprite = addCardSprite(cardTextureRegion, CARD_SPRITE, cardDeskSorted[index], 0,
                        -215, -336, 0);
                mCardSpriteMap.put(cardDeskSorted[index], sprite);
            }
        }
        //Trump Color Hand
        if (mGameType == Partie.GAME_TYP_COIFFEUR) {
            if (mCardSuffix.equalsIgnoreCase("_g")) {
                cardsRow = new int[]{3, 1, 0, 2, 5, 4, 8, 9};
            } else {
                cardsRow = new int[]{0, 2, 3, 1, 5, 4, 8, 9};
            }
            // Builds icons for all colours except the last. The extra "s" icon is created
            // separately below from slot 10 (x 1020).
            for (int i = 0; i < mCardColors.length - 1; i++) {
                TextureRegion trumpfColorTextureRegion = TextureRegionFactory.extractFromTexture(mTrumpfColorTexture, cardsRow[i] * 102, 0, 102, 102, false);
                TouchSprite trumpfColorRegion = addTouchSprite(trumpfColorTextureRegion, TRUMPF_COLOR_SPRITE, i, -102, -102);
                mTrumpfColorRegionMap.put(mCardColors[i], trumpfColorRegion);
            }
        } else {
            for (int i = 0; i < mCardColors.length - 1; i++) {
                TextureRegion trumpfColorTextureRegion = TextureRegionFactory.extractFromTexture(mTrumpfColorTexture, i * 102, 0, 102, 102, false);
                TouchSprite trumpfColorRegion = addTouchSprite(trumpfColorTextureRegion, TRUMPF_COLOR_SPRITE, i, -102, -102);
                mTrumpfColorRegionMap.put(mCardColors[i], trumpfColorRegion);
            }
        }
        //Aktive Karte
        TextureRegion trumpfColorTextureRegion = TextureRegionFactory.extractFromTexture(mTrumpfColorTexture, 1020, 0, 102, 102, false);
        TouchSprite trumpfColorRegion = addTouchSprite(trumpfColorTextureRegion, TRUMPF_COLOR_SPRITE, 8, -102, -102);
        mTrumpfColorRegionMap.put("s", trumpfColorRegion);

        if (mMultiplayerType > 0) {
            chatBoxSprite = new ChatBoxSprite(970, 0, mFontRegular, mChatFrameTextureRegion, mChatWindowTextureRegion, mVertexBufferObjectManager, mScene, mCtx);
            mScene.attachChild(chatBoxSprite);
        }

        //Tafel Partie-Ende
        Entity carpetEntity0 = new Entity();
        carpetEntity0.setChildrenIgnoreUpdate(true);
        carpetEntity0.setCullingEnabled(true);
        carpetEntity0.setZIndex(100);
        carpetEntity0.setPosition(-1270, -720);
        TexturePackerTextureRegion myBaseRegion = mSpritesheetTexturePackTextureRegionLibrary.get(SpriteSheets.TAFEL_GROSS_ID);
        Sprite carpet0 = new Sprite(0, 0, myBaseRegion, mVertexBufferObjectManager);
        carpet0.setCullingEnabled(true);
        carpetEntity0.attachChild(carpet0);
        if (mGameType == Partie.GAME_TYP_DIFFERENZLER_VERDECKT) {
            carpet0.setSize(852, 513);
            for (int i = 0; i < 4; i++) {
                Line one = new Line(20, i * 70 + 160, 800, i * 70 + 160, mVertexBufferObjectManager);
                one.setLineWidth(3 * mYRatio * SCALE);
                carpetEntity0.attachChild(one);
            }
            for (int i = 0; i < 2; i++) {
                Line one = new Line(i * 220 + 300, 120, i * 220 + 300, 450, mVertexBufferObjectManager);
                one.setLineWidth(3 * mYRatio * SCALE);
                carpetEntity0.attachChild(one);
            }
        } else {
            for (int i = 0; i < 4; i++) {
                Line one = new Line(50, i * 100 + 200, 1200, i * 100 + 200, mVertexBufferObjectManager);
                one.setLineWidth(4 * mYRatio * SCALE);
                carpetEntity0.attachChild(one);
            }
            for (int i = 0; i < 5; i++) {
                Line one = new Line(i * 195 + 225, 120, i * 195 + 225, 565, mVertexBufferObjectManager);
                one.setLineWidth(4 * mYRatio * SCALE);
                carpetEntity0.attachChild(one);
            }
        }
        mScene.attachChild(carpetEntity0);
        mEntityMap.put(ENTITY_TAFEL_PARTIE_ENDE, carpetEntity0);

        //Weis/Stich
        TexturePackerTextureRegion myBaseRegion1 = mSpritesheetTexturePackTextureRegionLibrary.get(SpriteSheets.TAFEL_GROSS_ID);
        // The small panel is kept as a plain Sprite under ENTITY_TAFEL_KLEIN, which is why
        // showTrumpfPanel can cast it back to Sprite.
        Sprite carpet1 = new Sprite(-852, -820.8f, myBaseRegion1, mVertexBufferObjectManager);
        carpet1.setIgnoreUpdate(true);
        carpet1.setCullingEnabled(true);
        carpet1.setSize(852, 513);
        carpet1.setZIndex(100);
        mScene.attachChild(carpet1);
        mEntityMap.put(ENTITY_TAFEL_KLEIN, carpet1);

        //Ansage Tafel mit Schieber-Buttons****************************************
        Entity entity5 = new Entity();
        entity5.setChildrenIgnoreUpdate(true);
        entity5.setCullingEnabled(true);
        entity5.setPosition(-852, -513);
        TexturePackerTextureRegion carpetTextureRegion0 = mSpritesheetTexturePackTextureRegionLibrary.get(SpriteSheets.TAFEL_GROSS_ID);
        Sprite carpet0Back = new Sprite(0, 0, carpetTextureRegion0, mVertexBufferObjectManager);
        carpet0Back.setCullingEnabled(true);
        carpet0Back.setSize(852, 513);
        entity5.attachChild(carpet0Back);

        // Three up arrows, turned 180 degrees, and three down arrows sit over the hundreds, tens
        // and ones digit columns of the announcement board.
        ButtonSprite buttonSprite = new ButtonSprite(248, 112, mButtonsTextureRegion.deepCopy(), mVertexBufferObjectManager, ButtonSprite.ARROW_UP_1_BUTTON, ARROW_BUTTON_SPRITE, mSpriteHandler);
        buttonSprite.setRotation(180);
        entity5.attachChild(buttonSprite);
        mScene.registerTouchArea(buttonSprite);

        buttonSprite = new ButtonSprite(360, 112, mButtonsTextureRegion.deepCopy(), mVertexBufferObjectManager, ButtonSprite.ARROW_UP_2_BUTTON, ARROW_BUTTON_SPRITE, mSpriteHandler);
        buttonSprite.setRotation(180);
        entity5.attachChild(buttonSprite);
        mScene.registerTouchArea(buttonSprite);

        buttonSprite = new ButtonSprite(472, 112, mButtonsTextureRegion.deepCopy(), mVertexBufferObjectManager, ButtonSprite.ARROW_UP_3_BUTTON, ARROW_BUTTON_SPRITE, mSpriteHandler);
        buttonSprite.setRotation(180);
        entity5.attachChild(buttonSprite);
        mScene.registerTouchArea(buttonSprite);

        buttonSprite = new ButtonSprite(240, 272, mButtonsTextureRegion.deepCopy(), mVertexBufferObjectManager, ButtonSprite.ARROW_DOWN_1_BUTTON, ARROW_BUTTON_SPRITE, mSpriteHandler);
        entity5.attachChild(buttonSprite);
        mScene.registerTouchArea(buttonSprite);

        buttonSprite = new ButtonSprite(360, 272, mButtonsTextureRegion.deepCopy(), mVertexBufferObjectManager, ButtonSprite.ARROW_DOWN_2_BUTTON, ARROW_BUTTON_SPRITE, mSpriteHandler);
        entity5.attachChild(buttonSprite);
        mScene.registerTouchArea(buttonSprite);

        buttonSprite = new ButtonSprite(472, 272, mButtonsTextureRegion.deepCopy(), mVertexBufferObjectManager, ButtonSprite.ARROW_DOWN_3_BUTTON, ARROW_BUTTON_SPRITE, mSpriteHandler);
        entity5.attachChild(buttonSprite);
        mScene.registerTouchArea(buttonSprite);

        Text ansageGroesse = new Text(272, 184, mFontLarge, "0", new TextOptions(HorizontalAlign.CENTER), mVertexBufferObjectManager);
        // The tags 100, 10 and 1 let showAnsageTafel find each digit with getChildByTag.
        ansageGroesse.setTag(100);
        entity5.attachChild(ansageGroesse);

        ansageGroesse = new Text(384, 184, mFontLarge, "0", new TextOptions(HorizontalAlign.CENTER), mVertexBufferObjectManager);
        ansageGroesse.setTag(10);
        entity5.attachChild(ansageGroesse);

        ansageGroesse = new Text(496, 184, mFontLarge, "0", new TextOptions(HorizontalAlign.CENTER), mVertexBufferObjectManager);
        ansageGroesse.setTag(1);
        entity5.attachChild(ansageGroesse);

        Text title = new Text(0, 0, mFontMedium, mCtx.getResources().getString(R.string.ansage_dialog_title), mVertexBufferObjectManager);
        title.setPosition((852 - title.getWidth()) / 2, 15);
        entity5.attachChild(title);

        entity5.setZIndex(100);
        mScene.attachChild(entity5);
        mEntityMap.put(ENTITIY_ANSAGE_TAFEL, entity5);

        //Resultat zwischen 2 Spielen
        TexturePackerTextureRegion myBaseRegion4 = mSpritesheetTexturePackTextureRegionLibrary.get(SpriteSheets.TAFEL_GROSS_ID);
        Sprite carpet4 = new Sprite(0, 0, myBaseRegion4, mVertexBufferObjectManager);
        carpet4.setCullingEnabled(true);
        carpet4.setSize(852, 513);
        Entity entity4 = new Entity();
        entity4.setCullingEnabled(true);
        entity4.setChildrenIgnoreUpdate(true);
        entity4.setPosition(-840, -500);
        entity4.attachChild(carpet4);
        int offset = 0;
        int top = 0;
        int lines = 0;
        int height = 0;
        int lineWidth = 0;
        // Differenzler needs four row lines and a taller grid; the other types use two.
        if (mGameType == Partie.GAME_TYP_DIFFERENZLER_VERDECKT) {
            offset = 70;
            top = 140;
            height = 430;
            lineWidth = 3;
            lines = 4;
        } else {
            offset = 100;
            top = 200;
            lineWidth = 4;
            height = 400;
            lines = 2;
        }
        for (int i = 0; i < lines; i++) {
            Line one = new Line(20, top + 20 + i * offset, 800, top + 20 + i * offset, mVertexBufferObjectManager);
            one.setLineWidth(lineWidth * mYRatio * SCALE);
            entity4.attachChild(one);
        }
        for (int i = 0; i < 4; i++) {
            Line one = new Line(i * 160 + 200, 120, i * 160 + 200, height, mVertexBufferObjectManager);
            one.setLineWidth(lineWidth * mYRatio * SCALE);
            entity4.attachChild(one);
        }
        entity4.setZIndex(100);
        mScene.attachChild(entity4);
        mEntityMap.put(ENTITY_TAFEL_SPIEL_ENDE, entity4);

        //Resultate-Tafel
        TexturePackerTextureRegion carpetTextureRegion1 = mSpritesheetTexturePackTextureRegionLibrary.get(SpriteSheets.TAFEL_ID);
        Sprite scoreBack = new Sprite(3.2f, 4.8f, carpetTextureRegion1, mVertexBufferObjectManager);
        scoreBack.setCullingEnabled(true);
        Entity entity6 = new Entity();
        entity6.setChildrenIgnoreUpdate(true);
        entity6.setCullingEnabled(true);
        if (mGameType == Partie.GAME_TYP_COIFFEUR) {
            // In Coiffeur the "s" icon is turned 90 degrees for good; showSchieberArrow and
            // showTrumpfPanel may set its rotation again later.
            mTrumpfColorRegionMap.get("s").setRotation(90);
            scoreBack.setScale(1, 1.2f);
            scoreBack.setY(54);
            entity6.attachChild(scoreBack);
            if (mCardSuffix.equalsIgnoreCase("_g")) {
                cardsRow = new int[]{3, 1, 0, 2, 5, 4, 8, 9};
            } else {
                cardsRow = new int[]{0, 2, 3, 1, 5, 4, 8, 9};
            }
            for (int i = 0; i < cardsRow.length; i++) {
                TextureRegion colorRegion = TextureRegionFactory.extractFromTexture(mTrumpfColorTexture, cardsRow[i] * 102, 0, 102, 102, false);
                // Rows are 32 * 1.6 = 51.2 px apart, the same step as the Coiffeur score labels in
                // initText.
                float y = i * 32 * SCALE;
                Sprite colorSprite = new Sprite(40, 72 + y, colorRegion, mVertexBufferObjectManager);
                colorSprite.setScale(0.6f, 0.6f);
                entity6.attachChild(colorSprite);
                Line one = new Line(64, y + 96, 320, y + 96, mVertexBufferObjectManager);
                one.setColor(Color.WHITE);
                one.setLineWidth(2 * mYRatio * SCALE);
                entity6.attachChild(one);
            }
            Line one = new Line(64, 505.6f, 320, 505.6f, mVertexBufferObjectManager);
            one.setColor(Color.WHITE);
            one.setLineWidth(2 * mYRatio * SCALE);
            entity6.attachChild(one);
            one = new Line(128, 64, 128, 560, mVertexBufferObjectManager);
            one.setColor(Color.WHITE);
            one.setLineWidth(2 * mYRatio * SCALE);
            entity6.attachChild(one);
            one = new Line(224, 64, 224, 560, mVertexBufferObjectManager);
            one.setColor(Color.WHITE);
            one.setLineWidth(2 * mYRatio * SCALE);
            entity6.attachChild(one);
        } else if (mGameType == Partie.GAME_TYP_DIFFERENZLER_VERDECKT) {
            entity6.attachChild(scoreBack);
            Line one = new Line(64, 280, 320, 280, mVertexBufferObjectManager);
            one.setLineWidth(4 * mYRatio * SCALE);
            one.setAlpha(0.8f);
            entity6.attachChild(one);
            entity6.attachChild(new Text(64, 160, mFontSmall, mCtx.getResources().getString(R.string.ansage), mVertexBufferObjectManager));
            entity6.attachChild(new Text(64, 224, mFontSmall, mCtx.getResources().getString(R.string.points), mVertexBufferObjectManager));
            entity6.attachChild(new Text(64, 288, mFontSmall, mCtx.getResources().getString(R.string.differenz), mVertexBufferObjectManager));
            Text total = new Text(64, 384, mFontSmall, mCtx.getResources().getString(R.string.total), mVertexBufferObjectManager);
            total.setColor(Color.YELLOW);
            entity6.attachChild(total);
        } else {
            entity6.attachChild(scoreBack);
            Line one = new Line(64, 256, 320, 256, mVertexBufferObjectManager);
            one.setLineWidth(4 * mYRatio * SCALE);
            entity6.attachChild(one);
        }
        mEntityMap.put(ENTITY_RESULTATE_TAFEL, entity6);

        //Teppich
        TexturePackerTextureRegion carpetTextureRegion = mSpritesheetTexturePackTextureRegionLibrary.get(SpriteSheets.TEPPICH_ID);
        Sprite carpetSprite = new Sprite(380.8f, 4.8f, carpetTextureRegion, mVertexBufferObjectManager);
        Entity entity = new Entity();
        entity.setChildrenIgnoreUpdate(true);
        entity.attachChild(carpetSprite);
        mEntityMap.put(ENTITY_TEPPICH, entity);

        //Buttons*************************************
        int spriteID = BUTTON_SPRITE;
        //Undo
        buttonSprite = new ButtonSprite(-163.2f, -163.2f, mButtonsTextureRegion.deepCopy(), mVertexBufferObjectManager, ButtonSprite.UNDO_BUTTON, spriteID, mSpriteHandler);
        buttonSprite.setIgnoreUpdate(true);
        mScene.attachChild(buttonSprite);
        mScene.registerTouchArea(buttonSprite);
        mButtonSpriteMap.put(ButtonSprite.UNDO_BUTTON, buttonSprite);

        //Hint
        buttonSprite = new ButtonSprite(-163.2f, -163.2f, mButtonsTextureRegion.deepCopy(), mVertexBufferObjectManager, ButtonSprite.HINT_BUTTON, spriteID, mSpriteHandler);
        buttonSprite.setIgnoreUpdate(true);
        mScene.attachChild(buttonSprite);
        mScene.registerTouchArea(buttonSprite);
        mButtonSpriteMap.put(ButtonSprite.HINT_BUTTON, buttonSprite);

        //Invite
        buttonSprite = new ButtonSprite(-163.2f, -163.2f, mButtonsTextureRegion.deepCopy(), mVertexBufferObjectManager, ButtonSprite.INVITE_BUTTON, spriteID, mSpriteHandler);
        buttonSprite.setIgnoreUpdate(true);
        buttonSprite.setZIndex(2);
        mScene.attachChild(buttonSprite);
        mScene.registerTouchArea(buttonSprite);
        mButtonSpriteMap.put(ButtonSprite.INVITE_BUTTON, buttonSprite);

        //Log
        buttonSprite = new ButtonSprite(-163.2f, -163.2f, mButtonsTextureRegion.deepCopy(), mVertexBufferObjectManager, ButtonSprite.LOG_BUTTON, spriteID, mSpriteHandler);
        buttonSprite.setIgnoreUpdate(true);
        mScene.attachChild(buttonSprite);
        mScene.registerTouchArea(buttonSprite);
        mButtonSpriteMap.put(ButtonSprite.LOG_BUTTON, buttonSprite);

        //Multiplayer-Button (Stop/Play)
        buttonSprite = new ButtonSprite(-163.2f, -163.2f, mButtonsTextureRegion.deepCopy(), mVertexBufferObjectManager, ButtonSprite.STOP_PLAY_BUTTON, BUTTON_SPRITE, mSpriteHandler);
        buttonSprite.setIgnoreUpdate(true);
        mScene.attachChild(buttonSprite);
        mScene.registerTouchArea(buttonSprite);
        mButtonSpriteMap.put(ButtonSprite.STOP_PLAY_BUTTON, buttonSprite);
    }

    /**
     * Attaches the carpet and score board that initSprites built, so it must run after
     * initSprites.
     */
    private void drawPlayground() {
        Entity carpetSprite = mEntityMap.get(ENTITY_TEPPICH);
        carpetSprite.setChildrenIgnoreUpdate(true);
        carpetSprite.setPosition(0, 0.32f);
        carpetSprite.setZIndex(0);
        mScene.attachChild(carpetSprite);
        Entity scorePanel = mEntityMap.get(ENTITY_RESULTATE_TAFEL);
        scorePanel.setChildrenIgnoreUpdate(true);
        scorePanel.setPosition(1.6f, 1.6f);
        scorePanel.setIgnoreUpdate(true);
        mScene.attachChild(scorePanel);
    }

    public CardTouchSprite addCardSprite(TextureRegion texturePackerTextureRegion, int spriteId, String card, float pAngle, int xTmp, int yTmp, int stockPos) {
        CardTouchSprite sprite = new CardTouchSprite(spriteId, xTmp, yTmp, pAngle, texturePackerTextureRegion, mVertexBufferObjectManager, card, stockPos, mSpriteHandler, mPlayMode, mPartie, mScene);
        mScene.attachChild(sprite);
        // Only real cards become touch areas; other sprite ids are attached but cannot be tapped.
        if (spriteId == CARD_SPRITE) {
            mScene.registerTouchArea(sprite);
        }
        return sprite;
    }

    public TouchSprite addTouchSprite(TextureRegion texturePackerTextureRegion, int spriteId, int tag, int xTmp, int yTmp) {
        TouchSprite sprite = new TouchSprite(spriteId, xTmp, yTmp, texturePackerTextureRegion, mVertexBufferObjectManager, tag, mSpriteHandler);
        sprite.setIgnoreUpdate(true);
        mScene.attachChild(sprite);
        mScene.registerTouchArea(sprite);
        return sprite;
    }

    /**
     * Shows the chosen trump icon with its factor and marks the current player's name yellow. In
     * the standard game it also points the schieber arrow.
     */
    public void showTrumpfColor(String trumpfColor, int curPlayer, int faktor, int schiebePlayer) {
        removeTrumpfColor();
        TouchSprite trumpf = mTrumpfColorRegionMap.get(trumpfColor);
        // An unknown colour leaves nothing shown, since the previous icon was already removed.
        if (trumpf == null)
            return;
        trumpf.setZIndex(1);
        Text faktor_txt = mChangeableText.get(1);
        faktor_txt.setText(faktor + "x");
        faktor_txt.setZIndex(1);
        int relPlayer = getRelativePlayer(curPlayer);
        for (int i = 0; i < 4; i++) {
            if (i == relPlayer) {
                mChangeableText.get(44 + i).setColor(Color.YELLOW);
            } else {
                mChangeableText.get(44 + i).setColor(Color.WHITE);
            }
        }
        float y = 0;
        if (mGameType == Partie.GAME_TYP_COIFFEUR) {
            // In Coiffeur the factor sits in black at the top of the score board and the icon is
            // shrunk to 0.6.
            faktor_txt.setPosition(208 - faktor_txt.getWidth() / 2, 1.6f);
            faktor_txt.setColor(0, 0, 0);
            trumpf.setPosition(104, -24);
            trumpf.setScale(0.6f);
        } else if (mGameType == Partie.GAME_TYP_DIFFERENZLER_VERDECKT) {
            trumpf.setPosition(64, 56);
        } else {
            //Zeile der Resultate-Tafel nach Team des (absoluten) Spielers
            switch (curPlayer) {
                case 0:
                    // Seats 0 and 2 give row y 112; seats 1 and 3 give y 320.
                    y = 112;
                    break;
                case 1:
                    y = 320;
                    break;
                case 2:
                    y = 112;
                    break;
                case 3:
                    y = 320;
                    break;
            }
            // The factor is centred on x 275.2, 80 px below the icon row.
            faktor_txt.setPosition(275.2f - faktor_txt.getWidth() / 2, 80 + y);
            trumpf.setPosition(224, y);
            showSchieberArrow(schiebePlayer);
        }
        mScene.sortChildren();
    }

    /**
     * Lays out the trump choice panel. Only colours with a count above 0 are shown, split over two
     * rows with their counts under the icons.
     */
    public void showTrumpfPanel(int[] cntTrumpfColors, Spiel spiel, int last_trumpf_player) {
        Sprite spriteBar = (Sprite) mEntityMap.get(ENTITY_TAFEL_KLEIN);
        spriteBar.setPosition(224, 32);
        int colorCnt = 0;
        for (int i = 0; i < cntTrumpfColors.length; i++) {
            if (cntTrumpfColors[i] > 0)
                colorCnt++;
        }
        TouchSprite trumpf = mTrumpfColorRegionMap.get("s");
        String geschoben = "";
        // The free "s" icon appears when nobody has pushed (standard), or in Coiffeur when the
        // next player has not pushed yet or no colour is left. Otherwise the title starts with a
        // "pushed" or "fass" prefix.
        if ((spiel.getSchiebePlayer() < 0 && mGameType != Partie.GAME_TYP_COIFFEUR)
                || (mGameType == Partie.GAME_TYP_COIFFEUR && (!spiel.getCoiffeurHasGeschoben(spiel.getNextPlayer()) || colorCnt == 0))) {
            trumpf.setZIndex(200);
            trumpf.setPosition(608, 400);
            if (mGameType == Partie.GAME_TYP_COIFFEUR) {
                spriteBar.setPosition(176, 32);
                spriteBar.setScaleX(0.8f);
            } else {
                trumpf.setRotation(0);
            }
        } else {
            if (mGameType != Partie.GAME_TYP_COIFFEUR) {
                geschoben = mCtx.getResources().getString(R.string.geschoben) + " - ";
            } else {
                geschoben = mCtx.getResources().getString(R.string.fass) + " - ";
                spriteBar.setPosition(176, 32);
                spriteBar.setScaleX(0.8f);
            }
        }
        if (mGameType == Partie.GAME_TYP_COIFFEUR && last_trumpf_player > -1) {
            Text faktor_txt = mChangeableText.get(1);
            faktor_txt.setText(mPlayerNames[last_trumpf_player]);
            faktor_txt.setZIndex(1);
            faktor_txt.setPosition(208 - faktor_txt.getWidth() / 2, 1.6f);
            faktor_txt.setColor(0, 0, 0);
        }
        Text text = mChangeableText.get(43);
        text.setText(geschoben + mCtx.getResources().getString(R.string.choose_contract));
        text.setPosition((CAMERA_WIDTH - text.getWidth()) / 2, 32);

        // Five available colours give 2 in the top row and 3 in the bottom row. The spacing is 816
        // / 3 = 272 and 816 / 4 = 204, so the top icons sit at x 464 and 736.
        int row1 = colorCnt / 2;
        int row2 = colorCnt - row1;
        int offset1 = (int) (816.0f / (row1 + 1));
        int index = 0;
        // i counts only the shown colours while index walks over all of them. The second loop
        // continues from the index where the first stopped.
        for (int i = 0; i < row1; ) {
            if (cntTrumpfColors[index] > 0) {
                i++;
                TouchSprite trumpf1 = mTrumpfColorRegionMap.get(mCardColors[index]);
                trumpf1.setPosition(i * offset1 + 192, 112);
                trumpf1.setZIndex(200);
                // Label 51 + index belongs to the colour at that index, so each count stays next
                // to its own icon.
                Text text1 = mChangeableText.get(index + 51);
                text1.setText(cntTrumpfColors[index] + "x");
                text1.setPosition(i * offset1 + 224, 192);
                text1.setZIndex(200);
            }
            index++;
        }
        offset1 = (int) (816.0f / (row2 + 1));
        for (int i = 0; i < row2; ) {
            if (cntTrumpfColors[index] > 0) {
                i++;
                TouchSprite trumpf1 = mTrumpfColorRegionMap.get(mCardColors[index]);
                trumpf1.setPosition(i * offset1 + 192, 256);
                trumpf1.setZIndex(200);
                Text text1 = mChangeableText.get(index + 51);
                text1.setText(cntTrumpfColors[index] + "x");
                text1.setPosition(i * offset1 + 224, 336);
                text1.setZIndex(200);
            }
            index++;
        }
        mScene.sortChildren();
    }

    public void removeTrumpfPanel() {
        mEntityMap.get(ENTITY_TAFEL_KLEIN).setPosition(-CAMERA_WIDTH, -CAMERA_HEIGHT);
        // Resets the 0.8 horizontal scale that showTrumpfPanel may have applied.
        mEntityMap.get(ENTITY_TAFEL_KLEIN).setScaleX(1);
        mChangeableText.get(43).setPosition(-CAMERA_WIDTH, -CAMERA_HEIGHT);
        mChangeableText.get(1).setPosition(-CAMERA_WIDTH, -CAMERA_HEIGHT);
        for (int i = 0; i < mCardColors.length - 1; i++) {
            mTrumpfColorRegionMap.get(mCardColors[i]).reset();
            mTrumpfColorRegionMap.get(mCardColors[i]).setPosition(-102.4f, -102.4f);
            mChangeableText.get(i + 51).setPosition(-CAMERA_WIDTH, -CAMERA_HEIGHT);
        }
        mTrumpfColorRegionMap.get("s").setPosition(-CAMERA_WIDTH, -CAMERA_HEIGHT);
    }

    /**
     * The spiel summary exists only for non-Coiffeur games. Team rows at y 272 and 368 show
     * tricks, trick points, meld points and total.
     */
    public void showSpielPanel(Counter counter, Spiel spiel) {
        removeTrumpfColor();
        if (mGameType != Partie.GAME_TYP_COIFFEUR) {
            mEntityMap.get(ENTITY_TAFEL_SPIEL_ENDE).setPosition(224, 32);
            Text text0 = mChangeableText.get(43);
            text0.setText(mCtx.getResources().getString(R.string.spiel) + " " + mPartie.getSpieleCount() + " (" + spiel.getTrumpfText() + ", " + counter.getTrumpfFactor() + "x)");
            text0.setPosition((CAMERA_WIDTH - text0.getWidth()) / 2, 72);

            for (int i = 0; i < mTeamNames.length; i++) {
                float y = i * 96f + 272;
                Text text = mChangeableText.get(26 + i * 5);
                text.setPosition(256, y);
                // Uses the short team name, which is limited to 120 px.
                mChangeableText.get(26 + i * 5).setText(mTeamNamesShort[i]);
                text = mChangeableText.get(27 + i * 5);
                text.setText(counter.getTeamSpielStiche(i + 1) + "");
                mChangeableText.get(27 + i * 5).setPosition(448, y);
                text = mChangeableText.get(28 + i * 5);
                text.setText(counter.getTeamSpielStichPoints(i + 1) + "");
                mChangeableText.get(28 + i * 5).setPosition(608, y);
                text = mChangeableText.get(29 + i * 5);
                text.setText(counter.getTeamSpielWeisPoints(i + 1) + "");
                mChangeableText.get(29 + i * 5).setPosition(768, y);
                text = mChangeableText.get(30 + i * 5);
                text.setText(counter.getTeamSpielTotalPoints(i + 1) + "");
                mChangeableText.get(30 + i * 5).setPosition(928, y);
            }
            // Header 37 is left out here; it heads the per-player columns used by the end panels.
            mChangeableText.get(36).setPosition(256, 176);
            mChangeableText.get(38).setPosition(448, 176);
            mChangeableText.get(39).setPosition(608, 176);
            mChangeableText.get(40).setPosition(768, 176);
            mChangeableText.get(41).setPosition(928, 176);
        }
    }

    /**
     * Shows one row per player, sorted by rank, with announcement, points, difference and the
     * running partie difference. The local player's row is yellow.
     */
    public void showDifferenzlerSpielPanel(CounterDifferenzler counterDifferenzler, Spiel spiel) {
        mEntityMap.get(ENTITY_TAFEL_SPIEL_ENDE).setPosition(224, 32);
        Text text0 = mChangeableText.get(43);
        text0.setText(mCtx.getResources().getString(R.string.spiel) + " " + mPartie.getSpieleCount());
        text0.setPosition((CAMERA_WIDTH - text0.getWidth()) / 2, 32);

        for (int i = 0; i < mPlayerNames.length; i++) {
            int rangListe = counterDifferenzler.getRank(i);
            int position = rangListe - 1;
            // The name grows a character at a time until it is wider than 120 px.
            for (int j = 1; j <= mPlayerNames[i].length(); j++) {
                mChangeableText.get(10 + i * 4).setText(mPlayerNames[i].substring(0, j));
                if (mChangeableText.get(10 + i * 4).getWidth() > 120) {
                    break;
                }
            }
            // Rank 1 gives y 195.2 and rank 4 gives 195.2 + 3 * 68.8 = 401.6.
            float y = 163.2f + 32 + position * 68.8f;

            Text text = mChangeableText.get(10 + i * 4);
            text.setPosition(256, y);
            if (i == mClientPlayer) {
                mChangeableText.get(10 + i * 4).setColor(Color.YELLOW);
            } else {
                mChangeableText.get(10 + i * 4).setColor(Color.WHITE);
            }

            text = mChangeableText.get(11 + i * 4);
            text.setText(counterDifferenzler.getSpielAnsagePoints(i) + "");
            mChangeableText.get(11 + i * 4).setPosition(448, y);
            if (i == mClientPlayer) {
                mChangeableText.get(11 + i * 4).setColor(Color.YELLOW);
            } else {
                mChangeableText.get(11 + i * 4).setColor(Color.WHITE);
            }

            text = mChangeableText.get(12 + i * 4);
            text.setText(counterDifferenzler.getTotalSpielPoints(i) + "");
            mChangeableText.get(12 + i * 4).setPosition(608, y);
            if (i == mClientPlayer) {
                mChangeableText.get(12 + i * 4).setColor(Color.YELLOW);
            } else {
                mChangeableText.get(12 + i * 4).setColor(Color.WHITE);
            }

            text = mChangeableText.get(13 + i * 4);
            text.setText(counterDifferenzler.getSpielDifferenzPoints(i) + "");
            mChangeableText.get(13 + i * 4).setPosition(768, y);
            if (i == mClientPlayer) {
                mChangeableText.get(13 + i * 4).setColor(Color.YELLOW);
            } else {
                mChangeableText.get(13 + i * 4).setColor(Color.WHITE);
            }

            text = mChangeableText.get(64 + i);
            text.setText(counterDifferenzler.getPartieDifferenzPoints(i) + "");
            mChangeableText.get(64 + i).setPosition(928, y);
            if (i == mClientPlayer) {
                mChangeableText.get(64 + i).setColor(Color.YELLOW);
            } else {
                mChangeableText.get(64 + i).setColor(Color.WHITE);
            }
        }
        mChangeableText.get(37).setPosition(256, 128);
        mChangeableText.get(38).setPosition(448, 128);
        mChangeableText.get(39).setPosition(608, 128);
        mChangeableText.get(40).setPosition(768, 128);
        mChangeableText.get(41).setPosition(928, 128);
    }

    /**
     * Shows the announcement board with the last value split into digits, plus the OK button.
     */
    public void showAnsageTafel(int lastAnsage) {
        Entity ansageTafel = mEntityMap.get(ENTITIY_ANSAGE_TAFEL);
        ansageTafel.setPosition(224, 32);
        int rest = 0;
        int value = 0;
        rest = lastAnsage;
        // Example: 157 gives hundreds 1, then 57 gives tens 5, then ones 7. A value of 1000 or
        // more would leave a multi-digit hundreds field.
        value = rest / 100;
        rest = rest - value * 100;
        Text ansageGroesse = ((Text) ansageTafel.getChildByTag(100));
        ansageGroesse.setText(value + "");
        value = rest / 10;
        rest = rest - value * 10;
        ansageGroesse = ((Text) ansageTafel.getChildByTag(10));
        ansageGroesse.setText(value + "");
        value = rest / 1;
        ansageGroesse = ((Text) ansageTafel.getChildByTag(1));
        ansageGroesse.setText(value + "");
        TouchText touchText = mTouchTextMap.get(TOUCH_TEXT_OK);
        touchText.setPosition((CAMERA_WIDTH - touchText.getWidth()) / 2, 432);
    }

    public void removeAnsageTafel() {
        mEntityMap.get(ENTITIY_ANSAGE_TAFEL).setPosition(-1000, -1000);
        mTouchTextMap.get(TOUCH_TEXT_OK).setPosition(-64, -64);
    }

    public void showCoiffeurEndPanel(int last_player, int cancel) {
        removeTrumpfColor();
        mEntityMap.get(ENTITY_TAFEL_KLEIN).setPosition(208, 32);
        mEntityMap.get(ENTITY_TAFEL_KLEIN).setScaleX(1);
        String title = "";
        // last_player is a 1-based team number, so 1 or 2 selects mTeamNames[0] or [1].
        title = String.format(mCtx.getResources().getString(R.string.winnerDialogTitle), mTeamNames[last_player - 1]);

        Text text = mChangeableText.get(43);
        text.setText(title);
        text.setPosition((CAMERA_WIDTH - text.getWidth()) / 2, 128);

        // A cancel value of 2 shows the panel without an OK button.
        if (cancel != 2) {
            TouchText touchText = mTouchTextMap.get(TOUCH_TEXT_OK);
            touchText.setPosition((CAMERA_WIDTH - touchText.getWidth()) / 2, 320);
        }
    }

    public void showClosePanel(boolean offline) {
        // Clears every other panel first so the close question stands alone.
        removeTrumpfPanel();
        removeSpielPanel();
        removeEndPanel();
        if (mGameType == Partie.GAME_TYP_DIFFERENZLER_VERDECKT) {
            removeAnsageTafel();
        }
        mEntityMap.get(ENTITY_TAFEL_KLEIN).setPosition(224, 32);
        Text text = mChangeableText.get(43);
        // Offline play offers yes, no and cancel; otherwise only yes and cancel.
        if (offline) {
            text.setText(mCtx.getResources().getString(R.string.saveGameDialogMessage));
            TouchText touchText = mTouchTextMap.get(TOUCH_TEXT_YES);
            touchText.setPosition(320 - touchText.getWidth() / 2, 352);
            touchText = mTouchTextMap.get(TOUCH_TEXT_NO);
            touchText.setPosition(576 - touchText.getWidth() / 2, 352);
            touchText = mTouchTextMap.get(TOUCH_TEXT_CANCEL);
            touchText.setPosition(864 - touchText.getWidth() / 2, 352);
        } else {
            text.setText(mCtx.getResources().getString(R.string.endGameDialogMessage));
            TouchText touchText = mTouchTextMap.get(TOUCH_TEXT_YES);
            touchText.setPosition(520 - touchText.getWidth() / 2, 352);
            touchText = mTouchTextMap.get(TOUCH_TEXT_CANCEL);
            touchText.setPosition(800 - touchText.getWidth() / 2, 352);
        }
        text.setPosition((CAMERA_WIDTH - text.getWidth()) / 2, 64);
    }

    public void showContinuePanel(int pNextPlayer) {
        mEntityMap.get(ENTITY_TAFEL_KLEIN).setPosition(224, 32);
        Text text = mChangeableText.get(43);
        text.setText(mCtx.getResources().getString(R.string.continue_game) + "?");
        text.setPosition((CAMERA_WIDTH - text.getWidth()) / 2, 80);

        text = mChangeableText.get(0);
        // pNextPlayer is an absolute index into the name array.
        text.setText(mCtx.getResources().getString(R.string.next_player) + ": " + mPlayerNames[pNextPlayer]);
        text.setPosition((CAMERA_WIDTH - text.getWidth()) / 2, 160);

        TouchText touchText = mTouchTextMap.get(TOUCH_TEXT_YES);
        touchText.setPosition(520 - touchText.getWidth() / 2, 352);
        touchText = mTouchTextMap.get(TOUCH_TEXT_NO);
        touchText.setPosition(800 - touchText.getWidth() / 2, 352);
    }

    public void showInvitePanel(boolean vip) {
        // Same layout as the other small dialogs: title on label 43, message on label 0, two tap
        // targets at x 520 and 800. removeStandardDialog hides them again.
        mEntityMap.get(ENTITY_TAFEL_KLEIN).setPosition(224, 32);
        Text text = mChangeableText.get(43);
        text.setText(mCtx.getResources().getString(R.string.invite_title));
        text.setPosition((CAMERA_WIDTH - text.getWidth()) / 2, 80);

        text = mChangeableText.get(0);
        if (vip) {
            text.setText(mCtx.getResources().getString(R.string.invite_vip_message));
        } else {
            text.setText(mCtx.getResources().getString(R.string.invite_message));
        }
        text.setPosition((CAMERA_WIDTH - text.getWidth()) / 2, 160);

        TouchText touchText = mTouchTextMap.get(TOUCH_TEXT_OK);
        touchText.setPosition(520 - touchText.getWidth() / 2, 352);
        touchText = mTouchTextMap.get(TOUCH_TEXT_CANCEL);
        touchText.setPosition(800 - touchText.getWidth() / 2, 352);
    }

    public void showSendLogDialog() {
        mEntityMap.get(ENTITY_TAFEL_KLEIN).setPosition(224, 32);
        Text text = mChangeableText.get(43);
        text.setText(mCtx.getResources().getString(R.string.send_log_dialog_title));
        text.setPosition((CAMERA_WIDTH - text.getWidth()) / 2, 80);

        text = mChangeableText.get(0);
        text.setText(mCtx.getResources().getString(R.string.send_log_dialog_message));
        text.setPosition((CAMERA_WIDTH - text.getWidth()) / 2, 160);

        TouchText touchText = mTouchTextMap.get(TOUCH_TEXT_OK);
        touchText.setPosition(520 - touchText.getWidth() / 2, 352);
        touchText = mTouchTextMap.get(TOUCH_TEXT_CANCEL);
        touchText.setPosition(800 - touchText.getWidth() / 2, 352);
    }

    public void showNewGameDialog() {
        mEntityMap.get(ENTITY_TAFEL_KLEIN).setPosition(224, 32);
        Text text = mChangeableText.get(43);
        text.setText(mCtx.getResources().getString(R.string.new_game_dialog_title));
        text.setPosition((CAMERA_WIDTH - text.getWidth()) / 2, 80);

        text = mChangeableText.get(0);
        text.setText(mCtx.getResources().getString(R.string.new_game_dialog_message));
        text.setPosition((CAMERA_WIDTH - text.getWidth()) / 2, 160);

        TouchText touchText = mTouchTextMap.get(TOUCH_TEXT_YES);
        touchText.setPosition(520 - touchText.getWidth() / 2, 352);
        touchText = mTouchTextMap.get(TOUCH_TEXT_NO);
        touchText.setPosition(800 - touchText.getWidth() / 2, 352);
    }

    /**
     * winner_team is 1-based. The board shows team totals and then per-player stats, with the
     * winning team, best player and best trick player marked yellow.
     */
    public void showEndPanel(Counter counter, int winner_team, int cancel, int continueGame) {
        mEntityMap.get(ENTITY_TAFEL_PARTIE_ENDE).setPosition(8, 24);
        String title = "";
        title = String.format(mCtx.getResources().getString(R.string.winnerDialogTitle), mTeamNames[winner_team - 1]);
        Text text = mChangeableText.get(43);
        text.setText(title);
        text.setPosition((CAMERA_WIDTH - text.getWidth()) / 2, 64);

        for (int i = 0; i < mTeamNames.length; i++) {
            float y = 240 + i * 192f;
            Text text1 = mChangeableText.get(26 + i * 5);
            text1.setPosition(48, y);
            mChangeableText.get(26 + i * 5).setText(mTeamNamesShort[i]);

            if (winner_team == i + 1) {
                mChangeableText.get(26 + i * 5).setColor(1, 1, 0);
            }
            text1 = mChangeableText.get(30 + i * 5);
            text1.setText(counter.getTeamPartieTotalPoints(i + 1) + "");
            mChangeableText.get(30 + i * 5).setPosition(1024, y);
        }

        // Order 0, 2, 1, 3 lists partners together: the first team, then the second.
        int[] rangListe = new int[]{0, 2, 1, 3};
        for (int i = 0; i < 4; i++) {
            int rang = rangListe[i];
            for (int j = 1; j <= mPlayerNames[rang].length(); j++) {
                mChangeableText.get(10 + rang * 4).setText(mPlayerNames[rang].substring(0, j));
                if (mChangeableText.get(10 + rang * 4).getWidth() > 120) {
                    break;
                }
            }
            // Rows are 60 * 1.6 = 96 px apart, starting at y 240.
            float y = 240 + i * 60 * SCALE;
            Text text1 = mChangeableText.get(10 + rang * 4);
            text1.setPosition(256, y);
            if (counter.getPartieBestPlayer() == rang) {
                mChangeableText.get(10 + rang * 4).setColor(1, 1, 0);
            }

            text1 = mChangeableText.get(11 + rang * 4);
            text1.setText(counter.getPartieStiche(rang) + "");
            mChangeableText.get(11 + rang * 4).setPosition(448, y);

            text1 = mChangeableText.get(12 + rang * 4);
            text1.setText(counter.getPartieStichPoints(rang) + "");
            mChangeableText.get(12 + rang * 4).setPosition(640, y);
            if (counter.getPartieBestStichPlayer() == rang) {
                mChangeableText.get(12 + rang * 4).setColor(1, 1, 0);
            }

            text1 = mChangeableText.get(13 + rang * 4);
            text1.setText(counter.getPartieWeisPoints(rang) + "");
            mChangeableText.get(13 + rang * 4).setPosition(832, y);
        }
        mChangeableText.get(36).setPosition(48, 144);
        mChangeableText.get(37).setPosition(256, 144);
        mChangeableText.get(38).setPosition(448, 144);
        mChangeableText.get(39).setPosition(640, 144);
        mChangeableText.get(40).setPosition(832, 144);
        mChangeableText.get(41).setPosition(1024, 144);

        // A cancel value of 2 hides both buttons. Continue appears only before the 9th trick and
        // when continueGame is not 3.
        if (cancel != 2) {
            TouchText touchText = mTouchTextMap.get(TOUCH_TEXT_OK);
            touchText.setPosition(384 - touchText.getWidth() / 2, 624);
            if (mPartie.getLastSpiel().getStichCount() < 9 && continueGame != 3) {
                touchText = mTouchTextMap.get(TOUCH_TEXT_CONTINUE_GAME);
                touchText.setPosition(864 - touchText.getWidth() / 2, 624);
            }
        }
    }

    /**
     * Final Differenzler ranking. The title names the best player, and each row shows the partie
     * difference and its average per game.
     */
    public void showDifferenzlerEndPanel(CounterDifferenzler counterDifferenzler, Partie partie) {
        mEntityMap.get(ENTITY_TAFEL_PARTIE_ENDE).setPosition(224, 32);
        Text text0 = new Text(0, 0, mFontSmall, "", 20, mVertexBufferObjectManager);
        for (int j = 1; j <= mPlayerNames[counterDifferenzler.getBestPlayer()].length(); j++) {
            text0.setText(mPlayerNames[counterDifferenzler.getBestPlayer()].substring(0, j));
            // The winner's name is cut once it is wider than 290 px before going into the title.
            if (text0.getWidth() > 290) {
                break;
            }
        }
        String title = "";
        title = String.format(mCtx.getResources().getString(R.string.winnerDialogTitleDifferenzler), text0.getText());
        Text text = mChangeableText.get(43);
        text.setText(title);
        text.setPosition((CAMERA_WIDTH - text.getWidth()) / 2, 32);

        for (int i = 0; i < mPlayerNames.length; i++) {
            for (int j = 1; j <= mPlayerNames[i].length(); j++) {
                mChangeableText.get(10 + i * 4).setText(mPlayerNames[i].substring(0, j));
                if (mChangeableText.get(10 + i * 4).getWidth() > 200) {
                    break;
                }
            }
            int rang = counterDifferenzler.getRank(i);
            int position = rang - 1;
            float y = 163.2f + 32 + position * 68.8f;

            Text text1 = mChangeableText.get(10 + i * 4);
            text1.setPosition(256, y);

            text1 = mChangeableText.get(13 + i * 4);
            text1.setText(counterDifferenzler.getPartieDifferenzPoints(i) + "");
            mChangeableText.get(13 + i * 4).setPosition(560, y);

            text1 = mChangeableText.get(64 + i);
            // Integer average: 85 difference points over 4 games gives 21.
            text1.setText(counterDifferenzler.getPartieDifferenzPoints(i) / mPartie.mEndSpiele + "");
            mChangeableText.get(64 + i).setPosition(768, y);

            if (mClientPlayer == i) {
                mChangeableText.get(10 + i * 4).setColor(Color.YELLOW);
                mChangeableText.get(13 + i * 4).setColor(Color.YELLOW);
                mChangeableText.get(64 + i).setColor(Color.YELLOW);
            } else {
                mChangeableText.get(10 + i * 4).setColor(Color.WHITE);
                mChangeableText.get(13 + i * 4).setColor(Color.WHITE);
                mChangeableText.get(64 + i).setColor(Color.WHITE);
            }
        }

        mChangeableText.get(37).setPosition(256, 128);
        mChangeableText.get(40).setPosition(560, 128);
        mChangeableText.get(36).setPosition(768, 128);
    }

    /**
     * Hides the spiel panel and labels 10–42 (plus 64–67 in Differenzler), then posts
     * REMOVE_SPIEL_PANEL with an empty bundle.
     */
    public void removeSpielPanel() {
        mEntityMap.get(ENTITY_TAFEL_SPIEL_ENDE).setPosition(-CAMERA_WIDTH, -CAMERA_HEIGHT);
        mChangeableText.get(43).setPosition(-CAMERA_WIDTH, -CAMERA_HEIGHT);
        for (int i = 10; i < 43; i++) {
            mChangeableText.get(i).setPosition(-CAMERA_WIDTH, -CAMERA_HEIGHT);
        }
        if (mGameType == Partie.GAME_TYP_DIFFERENZLER_VERDECKT) {
            mChangeableText.get(64).setPosition(-CAMERA_WIDTH, -CAMERA_HEIGHT);
            mChangeableText.get(65).setPosition(-CAMERA_WIDTH, -CAMERA_HEIGHT);
            mChangeableText.get(66).setPosition(-CAMERA_WIDTH, -CAMERA_HEIGHT);
            mChangeableText.get(67).setPosition(-CAMERA_WIDTH, -CAMERA_HEIGHT);
        }
        Message msg = mSpriteHandler.obtainMessage(REMOVE_SPIEL_PANEL);
        Bundle bundle = new Bundle();
        msg.setData(bundle);
        mSpriteHandler.sendMessage(msg);
    }

    public void removeEndPanel() {
        mEntityMap.get(ENTITY_TAFEL_PARTIE_ENDE).setPosition(-CAMERA_WIDTH, -CAMERA_HEIGHT);
        mEntityMap.get(ENTITY_TAFEL_KLEIN).setPosition(-CAMERA_WIDTH, -CAMERA_HEIGHT);
        mChangeableText.get(43).setPosition(-CAMERA_WIDTH, -CAMERA_HEIGHT);
        for (int i = 10; i < 43; i++) {
            mChangeableText.get(i).setPosition(-CAMERA_WIDTH, -CAMERA_HEIGHT);
            // Colours go back to white because the end panels colour winners yellow.
            mChangeableText.get(i).setColor(Color.WHITE);
        }
        if (mGameType == Partie.GAME_TYP_DIFFERENZLER_VERDECKT) {
            for (int i = 64; i < 68; i++) {
                mChangeableText.get(i).setPosition(-CAMERA_WIDTH, -CAMERA_HEIGHT);
            }
        }
        TouchText m = mTouchTextMap.get(TOUCH_TEXT_OK);
        m.setPosition(-CAMERA_WIDTH, -CAMERA_HEIGHT);
        m = mTouchTextMap.get(TOUCH_TEXT_CONTINUE_GAME);
        m.setPosition(-CAMERA_WIDTH, -CAMERA_HEIGHT);
    }

    public void removeStandardDialog() {
        mEntityMap.get(ENTITY_TAFEL_KLEIN).setPosition(-CAMERA_WIDTH, -CAMERA_HEIGHT);
        mEntityMap.get(ENTITY_TAFEL_KLEIN).setScaleX(1);
        mChangeableText.get(43).setPosition(-CAMERA_WIDTH, -CAMERA_HEIGHT);
        mChangeableText.get(0).setPosition(-CAMERA_WIDTH, -CAMERA_HEIGHT);
        mTouchTextMap.get(TOUCH_TEXT_YES).setPosition(-CAMERA_WIDTH, -CAMERA_HEIGHT);
        mTouchTextMap.get(TOUCH_TEXT_NO).setPosition(-CAMERA_WIDTH, -CAMERA_HEIGHT);
        mTouchTextMap.get(TOUCH_TEXT_CANCEL).setPosition(-CAMERA_WIDTH, -CAMERA_HEIGHT);
        mTouchTextMap.get(TOUCH_TEXT_OK).setPosition(-CAMERA_WIDTH, -CAMERA_HEIGHT);
    }

    /**
     * Places the "s" icon near the seat that pushed and turns it by -90 degrees per seat step. A
     * negative seat parks it off screen.
     */
    public void showSchieberArrow(int schiebePlayer) {
        schiebePlayer = getRelativePlayer(schiebePlayer);
        float posX = 0;
        float posY = 0;
        switch (schiebePlayer) {
            case 0:
                posX = 808;
                posY = 416;
                break;
            case 1:
                posX = 800;
                posY = 48;
                break;
            case 2:
                posX = 448;
                posY = 64;
                break;
            case 3:
                posX = 448;
                posY = 416;
                break;
            default:
                posX = -200;
                posY = -200;
                break;
        }
        TouchSprite icon = mTrumpfColorRegionMap.get("s");
        // Relative seat 3 turns the icon -270 degrees; seat 0 leaves it upright.
        icon.setRotation(-schiebePlayer * 90);
        icon.setPosition(posX, posY);
        icon.setZIndex(1);
        mScene.sortChildren();
    }

    /**
     * Marks only the given seat's name red and leaves the others as they are. A negative player
     * does nothing.
     */
    public void showCoiffeurAnsagePlayer(int player) {
        if (player > -1) {
            player = getRelativePlayer(player);
            for (int i = 0; i < 4; i++) {
                if (i == player) {
                    mChangeableText.get(44 + i).setColor(Color.RED);
                }
            }
        }
    }

    /**
     * Lifts the hinted card by 48 px above the hand, blocks the caller for one second, then
     * restores its saved state.
     */
    public void showHintCard(Card hintCard) {
        CardTouchSprite sprite = mCardSpriteMap.get(hintCard.getCard());
        sprite.save();
        sprite.setZIndex(100);
        sprite.setRotation(0);
        sprite.setPosition(sprite.getX(), sprite.getY() - 48);
        mScene.sortChildren();
        waiting(1000);
        sprite.restore();
        mScene.sortChildren();
    }

    /**
     * Writes each absolute player's name into the label of its relative seat and places any smiley
     * beside it. Bottom and top labels lie flat; right and left are turned 90 and 270 degrees.
     */
    public void showPlayerNames() {
        if (mGameType == Partie.GAME_TYP_COIFFEUR) {
            // Coiffeur team initials take the first character of each name, so each name needs at
            // least one character.
            mCoiffeurTeamName1.setText(mPlayerNames[0].substring(0, 1)
                    + "+" + mPlayerNames[2].substring(0, 1));
            mCoiffeurTeamName1.setPosition(136, 48);
            mCoiffeurTeamName2.setText(mPlayerNames[1].substring(0, 1)
                    + "+" + mPlayerNames[3].substring(0, 1));
            mCoiffeurTeamName2.setPosition(232, 48);
        }
        for (int i = 0; i < 4; i++) {
            int relPlayer = getRelativePlayer(i);
            String playerName = mPlayerNames[i];
            // In type 3 seat 0 is marked with asterisks.
            if (i == 0 && mMultiplayerType == 3) {
                playerName = "*" + playerName + "*";
            }
            switch (relPlayer) {
                case 0:
                    Text text = mChangeableText.get(44);
                    text.setText(playerName);
                    text.setPosition(CARPET - text.getWidth() / 2, 520);
                    if (mPlayerSmiley.get(0) != null) {
                        mPlayerSmiley.get(0).setPosition(CARPET - text.getWidth() / 2 - 120, 460);
                    }
                    break;
                case 1:
                    text = mChangeableText.get(45);
                    text.setText(playerName);
                    // With the rotation centre at the label's corner, the name turns about that
                    // corner and its width becomes a vertical extent, centred around y 256 + 40.
                    text.setRotationCenter(0, 0);
                    text.setRotation(90);
                    text.setPosition(960, 256 - text.getWidth() / 2 + 40);
                    if (mPlayerSmiley.get(1) != null) {
                        mPlayerSmiley.get(1).setRotation(90);
                        mPlayerSmiley.get(1).setPosition(844.4f, 256 - text.getWidth() / 2 - 80);
                    }
                    break;
                case 2:
                    text = mChangeableText.get(46);
                    text.setText(playerName);
                    text.setPosition(CARPET - text.getWidth() / 2, 8);
                    if (mPlayerSmiley.get(2) != null) {
                        mPlayerSmiley.get(2).setPosition(text.getWidth() / 2 + CARPET - 56, -52);
                    }
                    break;
                case 3:
                    text = mChangeableText.get(47);
                    text.setText(playerName);
                    text.setRotationCenter(0, 0);
                    text.setRotation(270);
                    text.setPosition(384, text.getWidth() / 2 + 256 + 40);
                    if (mPlayerSmiley.get(3) != null) {
                        mPlayerSmiley.get(3).setRotation(270);
                        mPlayerSmiley.get(3).setPosition(329.6f, text.getWidth() / 2 + 256 - 20);
                    }
                    break;
            }
        }
        mScene.sortChildren();
    }

    /**
     * Places each avatar by its relative seat. Seats without an avatar are skipped.
     */
    public void showAvatars() {
        for (int i = 0; i < 4; i++) {
            AvatarSprite avatarSprite = mAvatarSpriteMap.get(i);
            if (avatarSprite != null) {
                switch (i) {
                    case 0:
                        avatarSprite.setPosition(624, 411);
                        break;
                    case 1:
                        avatarSprite.setPosition(797, 236);
                        break;
                    case 2:
                        avatarSprite.setPosition(624, 81);
                        break;
                    case 3:
                        avatarSprite.setPosition(462, 236);
                        break;
                }
            }
        }
        mScene.sortChildren();
    }

    public void showTeamNames() {
        // Team names and totals appear only in the standard game. Coiffeur and Differenzler use
        // labels 62 and 63 differently.
        if (mGameType != Partie.GAME_TYP_COIFFEUR && mGameType != Partie.GAME_TYP_DIFFERENZLER_VERDECKT) {
            mChangeableText.get(62).setText(mTeamNames[0]);
            mChangeableText.get(63).setText(mTeamNames[1]);
            mChangeableText.get(8).setPosition(64, 96);
            mChangeableText.get(9).setPosition(64, 304);
        }
    }

    public void showEndPoints(int endPoints) {
        // Shows the target in black at the top of the score board: the end points, or "spiel N /
        // total" in Differenzler.
        if (mGameType != Partie.GAME_TYP_COIFFEUR) {
            Text text = mChangeableText.get(49);
            text.setPosition(192 - text.getWidth() / 2, 0);
            text.setColor(0, 0, 0);
            if (mGameType == Partie.GAME_TYP_DIFFERENZLER_VERDECKT) {
                text.setText(mCtx.getResources().getString(R.string.spiel) + " " + mPartie.getSpieleCount() + " / " + endPoints);
            } else {
                text.setText(endPoints + "");
            }
            // Centred again after setText, since the width changed with the new text.
            text.setPosition(192 - text.getWidth() / 2, 0);
            text.setColor(0, 0, 0);
        }
    }

    public void showRoomName(String roomName) {
        mRoomName.setText(mCtx.getString(R.string.room) + ": " + roomName);
        mRoomName.setColor(0, 0, 0);
        if (mPartie.mGameTyp == Partie.GAME_TYP_COIFFEUR) {
            mRoomName.setPosition(192 - mRoomName.getWidth() / 2, 568);
        } else {
            mRoomName.setPosition(192 - mRoomName.getWidth() / 2, 472);
        }
    }

    /**
     * Shows how many trumps are still out, next to the trump icon of the active game.
     */
    public void showTrumpfCounter() {
        if (mShowTrumpfCounter) {
            // Nine trumps per game: with 3 already played it shows 6.
            int trumpf_counter = 9 - mPartie.getLastSpiel().getTrumpfCounter();
            String trumpf = mPartie.getLastSpiel().getTrumpfColor().substring(0, 1);
            Text trumpf_counter_text = mChangeableText.get(50);
            trumpf_counter_text.setText("");
            float x = 264 - trumpf_counter_text.getWidth() / 2;
            float y = 4;
            if (mGameType != Partie.GAME_TYP_COIFFEUR) {
                if (mGameType == Partie.GAME_TYP_DIFFERENZLER_VERDECKT) {
                    x = 104 - trumpf_counter_text.getWidth() / 2;
                    y = 72;
                } else {
                    switch (mPartie.getLastSpiel().getTrumpfPlayer()) {
                        case 0:
                            y = 131.2f;
                            break;
                        case 1:
                            y = 339.2f;
                            break;
                        case 2:
                            y = 131.2f;
                            break;
                        case 3:
                            y = 339.2f;
                            break;
                    }
                }
            }
            // Colours whose code starts with "u" or "o" show no number. Coiffeur puts the number
            // in parentheses.
            if (!trumpf.equalsIgnoreCase("u") && !trumpf.equalsIgnoreCase("o")) {
                if (mGameType != Partie.GAME_TYP_COIFFEUR) {
                    trumpf_counter_text.setText(trumpf_counter + "");
                } else {
                    trumpf_counter_text.setText("(" + trumpf_counter + ")");
                }
            }
            trumpf_counter_text.setPosition(x, y);
        }
    }

    public void showStichPointsCounter() {
        if (mShowStichPoints) {
            // A trick worth 0 clears the counter instead of showing "0".
            int stichPoints = mPartie.getLastStich().getPoints();
            if (stichPoints > 0) {
                mChangeableText.get(48).setText(stichPoints + "");
            } else {
                mChangeableText.get(48).setText("");
            }
        }
    }

    /**
     * Creates the labels in the exact order that fixes the indices of mChangeableText. Any
     * insertion or removal here shifts every index used by the other methods.
     */
    private void initText() {
        // Index 0, with an 80-character capacity for dialog messages and meld captions.
        Text NumberPlate = new Text(-300, -300, mFontSmall, "", 80, mVertexBufferObjectManager);
        NumberPlate.setZIndex(300);
        mChangeableText.add(NumberPlate);
        // Indices 1–6. Index 1 holds the trump factor or the Coiffeur player name.
        for (int i = 0; i < 6; i++) {
            NumberPlate = new Text(-160, -160, mFontSmall, "", 12, mVertexBufferObjectManager);
            NumberPlate.setZIndex(300);
            mChangeableText.add(NumberPlate);
        }
        //Stichpunkte
        NumberPlate = new Text(-160, -160, mFontSmall, "000000", mVertexBufferObjectManager);
        mChangeableText.add(NumberPlate);
        //Punkte Team 1
        NumberPlate = new Text(-160, 160, mFontSmall, "0     ", mVertexBufferObjectManager);
        mChangeableText.add(NumberPlate);
        //Punkte Team 2
        NumberPlate = new Text(-160, -160, mFontSmall, "0     ", mVertexBufferObjectManager);
        mChangeableText.add(NumberPlate);
        //Spielernamen
        for (int i = 0; i < mPlayerNames.length; i++) {
            NumberPlate = new Text(-160, -160, mFontSmall, "", 20, mVertexBufferObjectManager);
            NumberPlate.setZIndex(300);
            mChangeableText.add(NumberPlate);

            NumberPlate = new Text(-160, -160, mFontSmall, "000", mVertexBufferObjectManager);
            NumberPlate.setZIndex(300);
            mChangeableText.add(NumberPlate);

            NumberPlate = new Text(-160, -160, mFontSmall, "00000", mVertexBufferObjectManager);
            NumberPlate.setZIndex(300);
            mChangeableText.add(NumberPlate);

            NumberPlate = new Text(-160, -160, mFontSmall, "00000", mVertexBufferObjectManager);
            NumberPlate.setZIndex(300);
            mChangeableText.add(NumberPlate);
        }
        //Teams
        for (int i = 0; i < mTeamNames.length; i++) {
            NumberPlate = new Text(-160, -160, mFontSmall, "", 16, mVertexBufferObjectManager);
            NumberPlate.setZIndex(300);
            mChangeableText.add(NumberPlate);

            NumberPlate = new Text(-160, -160, mFontSmall, "000", mVertexBufferObjectManager);
            NumberPlate.setZIndex(300);
            mChangeableText.add(NumberPlate);

            NumberPlate = new Text(-160, -160, mFontSmall, "00000", mVertexBufferObjectManager);
            NumberPlate.setZIndex(300);
            mChangeableText.add(NumberPlate);

            NumberPlate = new Text(-160, -160, mFontSmall, "00000", mVertexBufferObjectManager);
            NumberPlate.setZIndex(300);
            mChangeableText.add(NumberPlate);

            NumberPlate = new Text(-160, -160, mFontSmall, "00000", mVertexBufferObjectManager);
            NumberPlate.setZIndex(300);
            mChangeableText.add(NumberPlate);
        }
        if (mGameType == Partie.GAME_TYP_DIFFERENZLER_VERDECKT) {
            STICH_TABLE_TITLE = mCtx.getResources().getStringArray(R.array.stichTableTitleDifferenzler);
        } else {
            STICH_TABLE_TITLE = mCtx.getResources().getStringArray(R.array.stichTableTitle);
        }
        // Headers start at index 36. Labels 42 onward match the fixed indices used elsewhere only
        // when this array has six entries.
        for (int i = 0; i < STICH_TABLE_TITLE.length; i++) {
            NumberPlate = new Text(-160, -160, mFontSmall, STICH_TABLE_TITLE[i].toString(), mVertexBufferObjectManager);
            NumberPlate.setZIndex(300);
            mChangeableText.add(NumberPlate);
        }

        //OK-Button****************************************
        TouchText touchTextOk = new TouchText(TOUCH_TEXT,
                TOUCH_TEXT_OK, mSpriteHandler,
                -500, -500, mFontMedium, mCtx.getString(
                R.string.okButton), HorizontalAlign.CENTER,
                mVertexBufferObjectManager);
        touchTextOk.setCullingEnabled(true);
        touchTextOk.setIgnoreUpdate(true);
        touchTextOk.setZIndex(300);
        mScene.registerTouchArea(touchTextOk);
        mScene.attachChild(touchTextOk);
        mTouchTextMap.put(TOUCH_TEXT_OK, touchTextOk);
        //Weiterspielen-Button*******************************************
        touchTextOk = new TouchText(TOUCH_TEXT,
                TOUCH_TEXT_CONTINUE_GAME, mSpriteHandler,
                -500, -500, mFontMedium, mCtx.getString(
                R.string.continueButton), HorizontalAlign.CENTER,
                mVertexBufferObjectManager);
        touchTextOk.setCullingEnabled(true);
        touchTextOk.setIgnoreUpdate(true);
        touchTextOk.setZIndex(300);
        mScene.registerTouchArea(touchTextOk);
        mScene.attachChild(touchTextOk);
        mTouchTextMap.put(TOUCH_TEXT_CONTINUE_GAME, touchTextOk);
        //******************************************************
        NumberPlate = new Text(-160, -160, mFontSmall, "000000", mVertexBufferObjectManager);
        mChangeableText.add(NumberPlate);
        //Title
        NumberPlate = new Text(-800, -800, mFontMedium, "", 50, mVertexBufferObjectManager);
        NumberPlate.setZIndex(300);
        mChangeableText.add(NumberPlate);
        //Playernames
        for (int i = 0; i < mPlayerNames.length; i++) {
            NumberPlate = new Text(-160, -160, mFontSmall, "", 20, mVertexBufferObjectManager);
            NumberPlate.setZIndex(0);
            mChangeableText.add(NumberPlate);
        }
        //Stichpunkte-Zähler
        NumberPlate = new Text(784, 128, mFontSmall, "", 10, mVertexBufferObjectManager);
        NumberPlate.setColor(Color.GREEN);
        mChangeableText.add(NumberPlate);
        //Endpunkte
        NumberPlate = new Text(-160, -160, mFontSmall, "", 20, mVertexBufferObjectManager);
        mChangeableText.add(NumberPlate);
        //Trumpf-Zähler
        NumberPlate = new Text(-160, -160, mFontSmall, "", 10, mVertexBufferObjectManager);
        NumberPlate.setZIndex(2);
        if (mGameType == Partie.GAME_TYP_COIFFEUR)
            NumberPlate.setColor(Color.BLACK);
        mChangeableText.add(NumberPlate);

        //DIALOG*************************************************

        //ja-Button**********************************************
        TouchText touchTextYes = new TouchText(TOUCH_TEXT,
                TOUCH_TEXT_YES, mSpriteHandler,
                -500, -500, mFontMedium, mCtx.getString(
                R.string.yesButton), HorizontalAlign.CENTER,
                mVertexBufferObjectManager);
        touchTextYes.setIgnoreUpdate(true);
        touchTextYes.setCullingEnabled(true);
        touchTextYes.setZIndex(300);
        mScene.registerTouchArea(touchTextYes);
        mScene.attachChild(touchTextYes);
        mTouchTextMap.put(TOUCH_TEXT_YES, touchTextYes);
        TouchText touchTextNo = new TouchText(TOUCH_TEXT,
                TOUCH_TEXT_NO, mSpriteHandler,
                -500, -500, mFontMedium, mCtx.getString(
                R.string.noButton), HorizontalAlign.CENTER,
                mVertexBufferObjectManager);
        touchTextNo.setIgnoreUpdate(true);
        touchTextNo.setCullingEnabled(true);
        touchTextNo.setZIndex(300);
        mScene.registerTouchArea(touchTextNo);
        mScene.attachChild(touchTextNo);
        mTouchTextMap.put(TOUCH_TEXT_NO, touchTextNo);

        TouchText touchTextCancel = new TouchText(TOUCH_TEXT,
                TOUCH_TEXT_CANCEL, mSpriteHandler,
                -500, -500, mFontMedium, mCtx.getString(
                R.string.cancelButton), HorizontalAlign.CENTER,
                mVertexBufferObjectManager);
        touchTextCancel.setIgnoreUpdate(true);
        touchTextCancel.setCullingEnabled(true);
        touchTextCancel.setZIndex(300);
        mScene.registerTouchArea(touchTextCancel);
        mScene.attachChild(touchTextCancel);
        mTouchTextMap.put(TOUCH_TEXT_CANCEL, touchTextCancel);

        //Trumpf-Anzahl im Trumpf-Panel
        for (int i = 0; i < 8; i++) {
            NumberPlate = new Text(-160, -160, mFontSmall, "  ", mVertexBufferObjectManager);
            NumberPlate.setZIndex(300);
            mChangeableText.add(NumberPlate);
        }
        //Punktetabelle***********************************************************
        //title
        NumberPlate = new Text(-160, -160, mFontSmall, mCtx.getString(R.string.spielPointsCounterTitle), mVertexBufferObjectManager);
        mChangeableText.add(NumberPlate);
        // Coiffeur: 60–68 for team 1 and 69–77 for team 2, one row per factor with the last row
        // holding the total.
        if (mGameType == Partie.GAME_TYP_COIFFEUR) {
            //Team1
            for (int i = 0; i < 9; i++) {
                NumberPlate = new Text(136, i * 51.2f + 92.8f, mFontSmall, "", 3, mVertexBufferObjectManager);
                NumberPlate.setZIndex(0);
                mChangeableText.add(NumberPlate);
            }
            //Team2
            for (int i = 0; i < 9; i++) {
                NumberPlate = new Text(232, i * 51.2f + 92.8f, mFontSmall, "", 3, mVertexBufferObjectManager);
                NumberPlate.setZIndex(0);
                mChangeableText.add(NumberPlate);
            }
        } else if (mGameType == Partie.GAME_TYP_DIFFERENZLER_VERDECKT) {
            //Partietabelle
            NumberPlate = new Text(-160, -160, mFontSmall, "0000", new TextOptions(HorizontalAlign.RIGHT), mVertexBufferObjectManager);
            NumberPlate.setZIndex(0);
            mChangeableText.add(NumberPlate);
            NumberPlate = new Text(-160, -160, mFontSmall, "0000", new TextOptions(HorizontalAlign.RIGHT), mVertexBufferObjectManager);
            NumberPlate.setZIndex(0);
            mChangeableText.add(NumberPlate);
            NumberPlate = new Text(-160, -160, mFontSmall, "0000", new TextOptions(HorizontalAlign.RIGHT), mVertexBufferObjectManager);
            NumberPlate.setZIndex(0);
            mChangeableText.add(NumberPlate);
            NumberPlate = new Text(-160, -160, mFontSmall, "0000", new TextOptions(HorizontalAlign.RIGHT), mVertexBufferObjectManager);
            NumberPlate.setZIndex(0);
            mChangeableText.add(NumberPlate);
            for (int i = 0; i < mPlayerNames.length; i++) {
                NumberPlate = new Text(-160, -160, mFontSmall, "00000", mVertexBufferObjectManager);
                NumberPlate.setZIndex(300);
                mChangeableText.add(NumberPlate);
            }
        } else {
            // Standard game: 60 and 61, then 62 and 63 as the two team-name labels at y 48 and
            // 256.
            NumberPlate = new Text(-160, -160, mFontSmall, "", 50, mVertexBufferObjectManager);
            NumberPlate.setZIndex(99);
            mChangeableText.add(NumberPlate);

            NumberPlate = new Text(-160, -160, mFontSmall, "", 20, mVertexBufferObjectManager);
            NumberPlate.setZIndex(0);
            mChangeableText.add(NumberPlate);

            //Teamname 1
            NumberPlate = new Text(64, 48, mFontSmall, "", 20, mVertexBufferObjectManager);
            NumberPlate.setZIndex(0);
            mChangeableText.add(NumberPlate);

            //Teamname 2
            NumberPlate = new Text(64, 256, mFontSmall, "", 20, mVertexBufferObjectManager);
            NumberPlate.setZIndex(0);
            mChangeableText.add(NumberPlate);
        }
        // These four labels are kept in fields outside the list, so they take no index.
        mStatusText = new Text(-160, -160, mFontSmall, "", 50, mVertexBufferObjectManager);
        mStatusText.setZIndex(99);
        mStatusText.setIgnoreUpdate(true);
        mScene.attachChild(mStatusText);

        mRoomName = new Text(-160, -160, mFontSmall, "", 16, mVertexBufferObjectManager);
        mRoomName.setZIndex(0);
        mRoomName.setIgnoreUpdate(true);
        mScene.attachChild(mRoomName);

        mCoiffeurTeamName1 = new Text(-160, -160, mFontSmall, "", 3, mVertexBufferObjectManager);
        mCoiffeurTeamName1.setZIndex(0);
        mCoiffeurTeamName1.setIgnoreUpdate(true);
        mScene.attachChild(mCoiffeurTeamName1);

        mCoiffeurTeamName2 = new Text(-160, -160, mFontSmall, "", 3, mVertexBufferObjectManager);
        mCoiffeurTeamName2.setZIndex(0);
        mCoiffeurTeamName2.setIgnoreUpdate(true);
        mScene.attachChild(mCoiffeurTeamName2);


        // Every list label is attached only here, with updates off and culling on.
        for (Text text : mChangeableText) {
            text.setIgnoreUpdate(true);
            text.setCullingEnabled(true);
            mScene.attachChild(text);
        }
    }

    /**
     * Adds points to the running trick sum and shows it in yellow in the row of the absolute
     * player's team. Coiffeur shows nothing.
     */
    public void setStichPoints(int player, int points) {
        if (mGameType != Partie.GAME_TYP_COIFFEUR) {
            Text text = mChangeableText.get(7);
            mCurrentStichPoints = mCurrentStichPoints + points;
            // A sum of exactly 0 clears the label rather than showing "+0".
            if (mCurrentStichPoints != 0) {
                text.setText("+" + mCurrentStichPoints);
            } else {
                text.setText("");
            }
            text.setColor(1, 1, 0);
            float y = 0;
            switch (player) {
                case 0:
                    // Seats 0 and 2 use y 144; seats 1 and 3 use y 352.
                    y = 144;
                    break;
                case 1:
                    y = 352;
                    break;
                case 2:
                    y = 144;
                    break;
                case 3:
                    y = 352;
                    break;
            }
            text.setPosition(64, y);
            text.setZIndex(0);
            mScene.sortChildren();
        }
    }

    /**
     * Same as setStichPoints for meld points in red, 48 px lower: y 192 or 400.
     */
    public void setWeisPoints(int player, int points) {
        Text text = mChangeableText.get(42);
        mCurrentWeisPoints = mCurrentWeisPoints + points;
        text.setText("+" + mCurrentWeisPoints);
        text.setColor(1, 0, 0);
        float y = 0;
        switch (player) {
            case 0:
                y = 192;
                break;
            case 1:
                y = 400;
                break;
            case 2:
                y = 192;
                break;
            case 3:
                y = 400;
                break;
        }
        text.setPosition(64, y);
        text.setZIndex(0);
        mScene.sortChildren();
    }

    /**
     * Coiffeur writes the result into the factor row of the team given by action, plus both
     * totals. The other types write the team totals, hide the running labels and reset their sums.
     */
    public void setSpielPoints(int points0, int points1, int factor, int totalPoints0, int totalPoints1, int action) {
        if (mGameType == Partie.GAME_TYP_COIFFEUR) {
            Text text0 = mChangeableText.get(60 + (factor - 1));
            if (action == 1) {
                // Divides by the factor, drops the ones digit, then multiplies again. For 471
                // points at factor 3: 471 / 3 = 157, 157 / 10 = 15, 15 * 3 = 45.
                text0.setText((points0 / factor / 10 * factor) + "");
            }
            text0 = mChangeableText.get(69 + (factor - 1));
            if (action == 2) {
                text0.setText((points1 / factor / 10 * factor) + "");
            }
            mChangeableText.get(68).setText(totalPoints0 + "");
            mChangeableText.get(77).setText(totalPoints1 + "");
        } else {
            mChangeableText.get(8).setText(points0 + "");
            mChangeableText.get(9).setText(points1 + "");
            mChangeableText.get(7).setPosition(-CAMERA_WIDTH, -CAMERA_HEIGHT);
            mChangeableText.get(42).setPosition(-CAMERA_WIDTH, -CAMERA_HEIGHT);
            mCurrentStichPoints = 0;
            mCurrentWeisPoints = 0;
            // When the trump code is "os" the "us" icon is shown, and the other way round.
            if (mPartie.getLastSpiel().getTrumpfColor().equalsIgnoreCase("os")) {
                showTrumpfColor("us", mPartie.getLastSpiel().getTrumpfPlayer(), factor, mPartie.getLastSpiel().getSchiebePlayer());
            } else if (mPartie.getLastSpiel().getTrumpfColor().equalsIgnoreCase("us")) {
                showTrumpfColor("os", mPartie.getLastSpiel().getTrumpfPlayer(), factor, mPartie.getLastSpiel().getSchiebePlayer());
            }
        }
    }

    public void setDifferenzlerStichPoints(int vorhandStichPoints, int hinterStichPoints) {
        Text text0 = mChangeableText.get(61);
        text0.setText(vorhandStichPoints + "");
        // Right-aligned at x 320 (a quarter of 1280): a label of width w starts at 320 - w.
        text0.setPosition(CAMERA_WIDTH / 4 - text0.getWidth(), 224);
        text0 = mChangeableText.get(62);
        text0.setText(hinterStichPoints + "");
        text0.setPosition(CAMERA_WIDTH / 4 - text0.getWidth(), 288);
    }

    public void setDifferenzlerPartiePoints(int partiePoints) {
        // Labels 60–62 are set to "0" at y (40i + 100) * 1.6, which gives 160, 224 and 288. Label
        // 63 shows the partie total at y 384.
        for (int i = 0; i < 3; i++) {
            Text text0 = mChangeableText.get(60 + i);
            text0.setText("0");
            text0.setPosition(CAMERA_WIDTH / 4 - text0.getWidth(), (40 * i + 100) * SCALE);
        }
        Text text0 = mChangeableText.get(63);
        text0.setText(partiePoints + "");
        text0.setPosition(CAMERA_WIDTH / 4 - text0.getWidth(), 384);
    }

    public void setAnsagePoints(int ansagePoints) {
        Text text0 = mChangeableText.get(60);

        text0.setText(ansagePoints + "");
        text0.setPosition(CAMERA_WIDTH / 4 - text0.getWidth(), 160);
        // Label 61 is then set to 0 and label 62 to the announcement.
        setDifferenzlerStichPoints(0, ansagePoints);
    }

    /**
     * Builds the meld caption from a resource format. Type 0 takes name, quantity and value; types
     * 1 and 2 take name and value; any other type yields "".
     */
    private String getWeisText(Weis pWeis, String[] pPlayerNames) {
        String name = "";
        String weisText = "";
        // Label 0 is used as a measuring scratch. The name grows until it is wider than 260 px,
        // and moveWeisCards overwrites the label with the finished caption afterwards.
        for (int i = 1; i <= pPlayerNames[pWeis.getPlayerNo()].length(); i++) {
            name = pPlayerNames[pWeis.getPlayerNo()].substring(0, i);
            mChangeableText.get(0).setText(name);
            if (mChangeableText.get(0).getWidth() > 130 * 2) {
                break;
            }
        }
        switch (pWeis.getType()) {
            case 0:
                weisText = String.format(mCtx.getResources().getString(R.string.showWeisDialog1Title), name, pWeis.getQuantity(), pWeis.getValue());
                break;
            case 1:
                weisText = String.format(mCtx.getResources().getString(R.string.showWeisDialog2Title), name, pWeis.getValue());
                break;
            case 2:
                weisText = String.format(mCtx.getResources().getString(R.string.showWeisDialog3Title), name, pWeis.getValue());
                break;
        }
        return weisText;
    }

    /**
     * Turns an absolute seat into a screen seat counted clockwise from the bottom. With client 2,
     * seat 1 gives 1 - 2 = -1, which wraps to 3. Negative input is returned unchanged.
     */
    public int getRelativePlayer(int pPlayer) {
        if (pPlayer < 0) {
            return pPlayer;
        }
        pPlayer = pPlayer - mClientPlayer;
        if (pPlayer < 0) {
            pPlayer = pPlayer + 4;
        }
        return pPlayer;
    }

    public void setGamePrefs(float animationRate, boolean animation, boolean autoResume,
                             int playMode, int endPoints, boolean showValidCards,
                             boolean showBestStichCard, boolean showWinnerCard,
                             boolean showHighestCardStich, boolean showHighestCardDesk,
                             boolean networkCards, boolean showTrumpfCounter,
                             boolean showHint, boolean showStichPoints,
                             boolean allowUndo, boolean showUndo, boolean showLog) {
        // The slider percentage becomes a duration. 60 gives 1 - 0.6 = 0.4 seconds per move; 100
        // gives 0.
        mSpeedRate = 1f - animationRate / 100;
        mAnimation = animation;
        mPlayMode = playMode;
        mAutoResume = autoResume;
        mShowValidCards = showValidCards;
        mShowBestStichCard = showBestStichCard;
        mShowWinnerCard = showWinnerCard;
        mShowHighestCardStich = showHighestCardStich;
        mShowHighestCardDesk = showHighestCardDesk;
        mShowTrumpfCounter = showTrumpfCounter;
        mShowHint = showHint;
        mShowStichPoints = showStichPoints;
        mShowUndo = showUndo;
        mShowLog = showLog;
        // Refreshes the end-points label, the only visible effect of these settings right away.
        showEndPoints(endPoints);
    }

    public void setClientPlayer(int clientPlayer) {
        if (clientPlayer == -1) {
            mClientPlayer = 0;
        } else {
            mClientPlayer = clientPlayer;
        }
    }

    /**
     * Finds the hand index by identity, or -1 when the sprite is not in the hand.
     */
    private int getCardstockNumber(CardTouchSprite cardSprite) {
        for (int i = 0; i < mCurrentCardStock.size(); i++) {
            if (cardSprite == mCurrentCardStock.get(i)) {
                return i;
            }
        }
        return -1;
    }

    public void unloadSprites() {
        // Walks the sorted deck array once for each map entry. Afterwards the map is null, so this
        // must be the last call that touches cards.
        for (int i = 0; i < mCardSpriteMap.size(); i++) {
            CardTouchSprite sprite = mCardSpriteMap.get(Carddesk.CARDDESK[i]);
            sprite.dispose();
            mCardDeskTexture.unload();
            sprite.detachSelf();
        }
        mCardSpriteMap = null;
    }

    /**
     * The avatar is stored under the relative seat, attached above the carpet, and all avatars are
     * placed again.
     */
    public void setAvatar(AvatarSprite avatarSprite, int player) {
        player = getRelativePlayer(player);
        mAvatarSpriteMap.put(player, avatarSprite);
        avatarSprite.setZIndex(1);
        mScene.attachChild(avatarSprite);
        mScene.sortChildren();
        showAvatars();
    }

    /**
     * Moves the avatar off screen, disposes it and forgets it. A seat without an avatar is left
     * alone.
     */
    public void removeAvatar(int player) {
        player = getRelativePlayer(player);
        if (mAvatarSpriteMap.get(player) != null) {
            mAvatarSpriteMap.get(player).setPosition(-100, -100);
            mAvatarSpriteMap.get(player).dispose();
            mAvatarSpriteMap.remove(player);
        }
    }

    public void removeSmiley(int player) {
        // Same as removeAvatar for the smiley, so setPlayerSmiley can create a new one for that
        // seat.
        player = getRelativePlayer(player);
        if (mPlayerSmiley.get(player) != null) {
            mPlayerSmiley.get(player).setPosition(-100, -100);
            mPlayerSmiley.get(player).dispose();
            mPlayerSmiley.remove(player);
        }
    }

    /**
     * Maps a trick index to a player: (i + vorhand) mod 4, then shifted by relPlayer. With i = 2,
     * vorhand 3 and relPlayer 0: 5 wraps to 1, then 1 + 4 = 5 wraps to 1.
     */
    private int getPlayerFromPos(int i, int vorhand, int relPlayer) {
        int player = i + vorhand;
        if (player > 3) {
            player = player - 4;
        }
        player = player + (4 - relPlayer);
        if (player > 3) {
            player = player - 4;
        }
        return player;
    }

    /**
     * Posts a bare ADD_BUDDY message with no data attached.
     */
    public void showAddBuddyPanel(int fromPlayer, String playerName) {
        Message msg = mSpriteHandler.obtainMessage(ADD_BUDDY);
        mSpriteHandler.sendMessage(msg);
    }
}
