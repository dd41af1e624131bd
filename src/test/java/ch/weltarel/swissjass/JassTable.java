/*
 * Builds game objects for tests without starting an activity: a Partie made from a bundle holding
 * only the game type, rounds whose players hold fixed or seeded hands, tricks led by a chosen
 * player, and a Counter. Each spiel overload ends in spiel(List), which adds a round to the shared
 * partie and gives each player a sorted copy of its hand. The Counter is built from the same
 * bundle and partie, so it sees the same game type and multiplayer type.
 */
package ch.weltarel.swissjass;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.andengine.entity.scene.Scene;
import org.andengine.extension.texturepacker.opengl.texture.util.texturepacker.TexturePackLoader;
import org.andengine.opengl.font.Font;
import org.andengine.opengl.font.FontFactory;
import org.andengine.opengl.font.FontManager;
import org.andengine.opengl.texture.TextureManager;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.andengine.opengl.vbo.VertexBufferObjectManager;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/** Sets up a game the way SchieberActivity does: a Partie, a Spiel with the players' hands, a Counter. */
final class JassTable {
	final Context ctx = RuntimeEnvironment.getApplication();
	/**
	 * Passed to both the Partie and the Counter; it holds only GameTyp.
	 */
	final Bundle bundle = new Bundle();
	final Partie partie;

	JassTable(int gameTyp) {
		// GameTyp goes into the bundle before the Partie is built, because the Partie reads it in
		// its constructor.
		bundle.putInt("GameTyp", gameTyp);
		partie = new Partie(bundle, ctx);
	}

	/** A new round whose players hold the given hands (player 0 first). */
	Spiel spiel(List<List<String>> hands) {
		Spiel spiel = partie.addSpiel();
		for (int p = 0; p < 4; p++) {
			// Copying keeps the sort from reordering the caller's list, which may be a subList
			// view of the shuffled desk. Cards sort as strings, so "b50 a06" becomes "a06 b50".
			ArrayList<String> hand = new ArrayList<String>(hands.get(p));
			Collections.sort(hand);
			partie.getPlayer(p).setCardStock(hand);
		}
		return spiel;
	}

	Spiel spiel(String... hands) {
		List<List<String>> list = new ArrayList<List<String>>();
		// Each string is one player's hand, with the cards split on single spaces, so "d30" gives
		// a one-card hand. Fewer than four strings fail in spiel(List) when it reads a missing
		// hand.
		for (String h : hands) list.add(Arrays.asList(h.split(" ")));
		return spiel(list);
	}

	/** A new round with the 36 cards shuffled by the seed. */
	Spiel spiel(long seed) {
		List<String> desk = new ArrayList<String>(Arrays.asList(Carddesk.CARDDESK));
		// Sorting before the shuffle makes the deal depend only on the seed, not on the order of
		// Carddesk.CARDDESK.
		Collections.sort(desk);
		Collections.shuffle(desk, new Random(seed));
		List<List<String>> hands = new ArrayList<List<String>>();
		// Player p gets desk positions p*9 to p*9+8; for example, player 2 gets positions 18 to
		// 26.
		for (int p = 0; p < 4; p++) hands.add(desk.subList(p * 9, p * 9 + 9));
		return spiel(hands);
	}

	/** The trick the next player leads, with the cards played in turn. */
	static Stich trick(Spiel spiel, int vorhand, String... cards) {
		spiel.setNextPlayer(vorhand);
		Stich stich = spiel.initNewStich();
		// Cards go in the order given, starting with vorhand; with no cards the trick is returned
		// empty for the caller to fill.
		for (String c : cards) stich.addCard(new Card(c));
		return stich;
	}

	/** Counter as SchieberActivity makes it; it needs the Animation, built on the engine stand-in. */
	Counter counter() throws Exception {
		TextureManager tm = new TextureManager();
		BitmapTextureAtlas desk = atlas(tm, 1935, 1344, "gfx/carddesk_f.png");
		BitmapTextureAtlas trumpf = atlas(tm, 1122, 102, "gfx/trumpfcolors_f.png");
		BitmapTextureAtlas smileys = atlas(tm, 525, 175, "gfx/smileys.png");
		Font font = FontFactory.createFromAsset(new FontManager(), new BitmapTextureAtlas(tm, 512, 512,
				TextureOptions.BILINEAR), ctx.getAssets(), "coopbl.ttf", 41.6f, true, 0xFFFFFFFF);
		Animation animation = new Animation(ctx, new Scene(), desk, trumpf,
				new TexturePackLoader(tm, "gfx/spritesheets/").loadFromAsset(ctx.getAssets(), "spritesheets.xml")
						.getTexturePackTextureRegionLibrary(),
				BitmapTextureAtlasTextureRegionFactory.createTiledFromAsset(new BitmapTextureAtlas(tm, 1428, 102,
						TextureOptions.BILINEAR), ctx, "gfx/buttons.png", 0, 0, 14, 1),
				BitmapTextureAtlasTextureRegionFactory.createFromAsset(new BitmapTextureAtlas(tm, 310, 768,
						TextureOptions.BILINEAR), ctx, "gfx/chatFrame.png", 0, 0),
				BitmapTextureAtlasTextureRegionFactory.createFromAsset(new BitmapTextureAtlas(tm, 8, 8,
						TextureOptions.BILINEAR), ctx, "gfx/chatWindow.png", 0, 0),
				smileys, partie, font, font, font, font, new Handler(Looper.getMainLooper()),
				new VertexBufferObjectManager());
		// The game type and multiplayer type come from the partie, so the Counter matches the
		// table it was built for.
		return new Counter(ctx, partie.mGameTyp, bundle, animation, partie.mMultiplayerType);
	}

	private BitmapTextureAtlas atlas(TextureManager tm, int w, int h, String asset) {
		BitmapTextureAtlas atlas = new BitmapTextureAtlas(tm, w, h, TextureOptions.BILINEAR);
		// The returned region is not kept; the asset is placed at 0,0 of the atlas, and the atlas
		// is what the Animation receives.
		BitmapTextureAtlasTextureRegionFactory.createFromAsset(atlas, ctx, asset, 0, 0);
		return atlas;
	}
}
