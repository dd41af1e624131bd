/*
 * Builds the settings screen from a preferences XML resource and keeps each setting's summary line
 * showing its current choice. onCreate looks up the preferences and fills in their summaries,
 * titles and icons from string arrays and stored values. It then attaches change listeners; most
 * of them forward to setPref with an integer code. setPref validates the new value, updates the
 * matching summary and returns whether the change may be stored. Check boxes for helper displays
 * go through checkFullVersion, which opens the store page and rejects the change when the
 * preference title carries the full-version marker. setCardTypeProps swaps color titles and
 * game-type labels between the French and German card sets, and must run before the color and
 * game-type listeners are attached because it assigns those fields.
 */
package ch.weltarel.swissjass;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import java.io.File;

public class SJPreferenceActivityFull extends PreferenceActivity
{
	private EditTextPreference player1Pref;
	private EditTextPreference player2Pref;
	private EditTextPreference player3Pref;
	private EditTextPreference player4Pref;

	private ListPreference colorAPref;
	private ListPreference colorBPref;
	private ListPreference colorCPref;
	private ListPreference colorDPref;
	private ListPreference colorEPref;
	private ListPreference colorFPref;
	private ListPreference colorGPref;
	private ListPreference playCardTypePref;
	private ListPreference cardTypePref;
	private ListPreference gameTypePref;
	private ListPreference openGamePref;

	private EditTextPreference zielpunktePref;
	private EditTextPreference zielspielePref;

	private CheckBoxPreference showStichPointsPref;
	private CheckBoxPreference showTrumpfCounterPref;
	private CheckBoxPreference showHighestCardDeskPref;
	private CheckBoxPreference showBestStichCardPref;
	private CheckBoxPreference showHighestCardStichPref;
	private CheckBoxPreference showHintPref;
	private CheckBoxPreference showUndoPref;
	private CheckBoxPreference showAvatarPref;
	private CheckBoxPreference weisPref;
	private CheckBoxPreference bigWeisPref;
	private CheckBoxPreference four678WeisPref;

	/**
	 * Labels for color factor values. factorText is indexed by the stored value minus one (colors
	 * A to D), while factorText1 is indexed directly by the stored value (colors E to G).
	 */
	private String[] factorText;
	private String[] factorText1;
	/**
	 * Display labels indexed by the stored list value, which is parsed as an integer before use.
	 */
	private String[] playCardTypeEntries;
	private String[] cardTypeEntries;
	/**
	 * Replaced by setCardTypeProps whenever the card type changes, so setPref looks up game-type
	 * labels in the set that matches the current card type.
	 */
	private String[] gameTypeEntries;
	private String[] openGamePlayerEntries;

	/**
	 * Codes passed to setPref to choose which preference's summary to update; they only need to be
	 * distinct switch labels.
	 */
	private final int PLAYER1_PREF = 1;
	private final int PLAYER2_PREF = 2;
	private final int PLAYER3_PREF = 3;
	private final int PLAYER4_PREF = 4;
	private final int COLORA_PREF = 7;
	private final int COLORB_PREF = 8;
	private final int COLORC_PREF = 9;
	private final int COLORD_PREF = 10;
	private final int COLORE_PREF = 11;
	private final int COLORF_PREF = 12;
	private final int COLORG_PREF = 13;
	private final int ZIELPUNKTE_PREF = 14;
	private final int PLAY_CARD_TYPE_PREF = 15;
	private final int CARD_TYPE_PREF = 16;
	private final int GAME_TYPE_PREF = 17;
	private final int ZIELSPIELE_PREF = 18;
	private final int OPEN_GAME_PREF = 19;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences_full);

		// Both factor arrays must be loaded before setCardTypeProps runs, since it reads them to
		// build the color summaries.
		factorText = getResources().getStringArray(R.array.colorFactors);
		factorText1 = getResources().getStringArray(R.array.colorFactors1);

		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());

		// Runs before any listener is attached because this is where gameTypePref and colorAPref
		// to colorGPref get assigned. The stored string defaults to "0" when no card type was ever
		// saved.
		setCardTypeProps(Integer.valueOf(prefs.getString("cardType", "0")));

		playCardTypeEntries = getResources().getStringArray(R.array.playCardTypeEntries);
		playCardTypePref = (ListPreference) findPreference("cardPlayType");
		// The stored list value is used directly as an index, so a stored "2" shows
		// playCardTypeEntries[2].
		playCardTypePref.setSummary(playCardTypeEntries[Integer.valueOf(playCardTypePref.getValue())]);

		cardTypeEntries = getResources().getStringArray(R.array.cardTypeEntries);
		cardTypePref = (ListPreference) findPreference("cardType");
		cardTypePref.setSummary(cardTypeEntries[Integer.valueOf(cardTypePref.getValue())]);

		openGamePlayerEntries = getResources().getStringArray(R.array.openGamePlayerEntries);
		openGamePref = (ListPreference) findPreference("openGamePlayer");
		openGamePref.setSummary(openGamePlayerEntries[Integer.valueOf(openGamePref.getValue())]);

		CheckBoxPreference cardAnimationPref = (CheckBoxPreference) findPreference("cardAnimation");
		cardAnimationPref.setChecked(cardAnimationPref.isChecked());

		player1Pref = (EditTextPreference) findPreference("player1");
		// Summaries mirror the stored text so the current name is visible without opening the edit
		// dialog.
		player1Pref.setSummary(player1Pref.getText());

		player2Pref = (EditTextPreference) findPreference("player2");
		player2Pref.setSummary(player2Pref.getText());

		player3Pref = (EditTextPreference) findPreference("player3");
		player3Pref.setSummary(player3Pref.getText());

		player4Pref = (EditTextPreference) findPreference("player4");
		player4Pref.setSummary(player4Pref.getText());

		zielpunktePref = (EditTextPreference) findPreference("zielpunkte");
		zielpunktePref.setSummary(zielpunktePref.getText());

		zielspielePref = (EditTextPreference) findPreference("zielspiele");
		zielspielePref.setSummary(zielspielePref.getText());

		// No summaries are set for these check boxes; they are looked up so that listeners can be
		// attached further down.
		showStichPointsPref = (CheckBoxPreference) findPreference("showStichPoints");
		showTrumpfCounterPref = (CheckBoxPreference) findPreference("showTrumpfCounter");
		showHighestCardDeskPref = (CheckBoxPreference) findPreference("showHighestCardDesk");
		showBestStichCardPref = (CheckBoxPreference) findPreference("showBestStichCard");
		showHighestCardStichPref = (CheckBoxPreference) findPreference("showHighestCardStich");
		showHintPref = (CheckBoxPreference) findPreference("showHint");
		showUndoPref = (CheckBoxPreference) findPreference("showUndo");
		showAvatarPref = (CheckBoxPreference) findPreference("showAvatars");
		weisPref = (CheckBoxPreference) findPreference("weisen");
		bigWeisPref = (CheckBoxPreference) findPreference("bigWeis");
		four678WeisPref = (CheckBoxPreference) findPreference("four678Weis");

		final String imageUrl = prefs.getString("icon_image_url", "");
		File imageFile = new File(getFilesDir() + "/profilePic");

		// The avatar switch is usable only when both a saved image URL and the profilePic file in
		// app storage exist. Otherwise it is disabled and shows an explanatory summary instead of
		// an icon.
		if(imageFile.exists() && !imageUrl.equalsIgnoreCase("")) {
			BitmapDrawable drawable = new BitmapDrawable(getResources(), imageFile.getAbsolutePath());
			showAvatarPref.setIcon(drawable);
		}
		else {
			showAvatarPref.setEnabled(false);
			showAvatarPref.setSummary(getResources().getString(R.string.showAvatarsSummary));
		}

		// proItems[0], [1] and [2] label the three emoji switches, which read trustLevel0,
		// trustLevel5 and trustLevel6 in that order.
		String[] proItems = this.getResources().getStringArray(R.array.gameTypesPro);

		CheckBoxPreference showEmoji0 = (CheckBoxPreference) findPreference("showEmoji0");
		showEmoji0.setTitle(this.getResources().getString(R.string.showEmoji) + " (" + proItems[0] + ")");

		// A missing trust level reads as 0 and therefore keeps the sad icon.
		int trustLevel = prefs.getInt("trustLevel0", 0);

		Drawable emoji = getResources().getDrawable(R.drawable.emoji_sad);
		// 80 or more shows the happy icon. 50 to 79 shows the neutral icon and sets emojiSummary.
		// Anything below 50 keeps the sad icon; for example, 65 gives neutral.
		if(trustLevel >= 80) {
			emoji = getResources().getDrawable(R.drawable.emoji_happy);
		}
		else if(trustLevel >= 50) {
			emoji = getResources().getDrawable(R.drawable.emoji_neutral);
			showEmoji0.setSummary(this.getResources().getString(R.string.emojiSummary));
		}

		// Checked after the trust level so that an empty player_id overrides any summary set just
		// above.
		if(prefs.getString("player_id", "").equalsIgnoreCase(""))
			showEmoji0.setSummary(this.getResources().getString(R.string.emojiSummaryNoId));

		showEmoji0.setIcon(emoji);

		// Same trust-level steps as for showEmoji0, here for the second pro game type and
		// trustLevel5.
		CheckBoxPreference showEmoji5 = (CheckBoxPreference) findPreference("showEmoji5");
		showEmoji5.setTitle(this.getResources().getString(R.string.showEmoji) + " (" + proItems[1] + ")");

		trustLevel = prefs.getInt("trustLevel5", 0);

		emoji = getResources().getDrawable(R.drawable.emoji_sad);
		if(trustLevel >= 80) {
			emoji = getResources().getDrawable(R.drawable.emoji_happy);
		}
		else if(trustLevel >= 50) {
			emoji = getResources().getDrawable(R.drawable.emoji_neutral);
			showEmoji5.setSummary(this.getResources().getString(R.string.emojiSummary));
		}

		if(prefs.getString("player_id", "").equalsIgnoreCase(""))
			showEmoji5.setSummary(this.getResources().getString(R.string.emojiSummaryNoId));

		showEmoji5.setIcon(emoji);

		// Same steps again for the third pro game type, using trustLevel6.
		CheckBoxPreference showEmoji6 = (CheckBoxPreference) findPreference("showEmoji6");
		showEmoji6.setTitle(this.getResources().getString(R.string.showEmoji) + " (" + proItems[2] + ")");

		trustLevel = prefs.getInt("trustLevel6", 0);

		emoji = getResources().getDrawable(R.drawable.emoji_sad);
		if(trustLevel >= 80) {
			emoji = getResources().getDrawable(R.drawable.emoji_happy);
		}
		else if(trustLevel >= 50) {
			emoji = getResources().getDrawable(R.drawable.emoji_neutral);
			showEmoji6.setSummary(this.getResources().getString(R.string.emojiSummary));
		}

		if(prefs.getString("player_id", "").equalsIgnoreCase(""))
			showEmoji6.setSummary(this.getResources().getString(R.string.emojiSummaryNoId));

		showEmoji6.setIcon(emoji);

		// The two dependent Weis options start enabled only when the main Weis box is checked; the
		// weisPref listener keeps them in step afterwards.
		bigWeisPref.setEnabled(weisPref.isChecked());
		four678WeisPref.setEnabled(weisPref.isChecked());

		// Each listener's boolean result tells Android whether to store the new value. False
		// leaves both the stored value and the summary unchanged.
		player1Pref.setOnPreferenceChangeListener(new OnPreferenceChangeListener()
		{
			public boolean onPreferenceChange(Preference preference, Object newValue)
			{
				return setPref(PLAYER1_PREF, newValue, preference);
			}
		});
		player2Pref.setOnPreferenceChangeListener(new OnPreferenceChangeListener()
		{
			public boolean onPreferenceChange(Preference preference, Object newValue)
			{
				return setPref(PLAYER2_PREF, newValue, preference);
			}
		});
		player3Pref.setOnPreferenceChangeListener(new OnPreferenceChangeListener()
		{
			public boolean onPreferenceChange(Preference preference, Object newValue)
			{
				return setPref(PLAYER3_PREF, newValue, preference);
			}
		});
		player4Pref.setOnPreferenceChangeListener(new OnPreferenceChangeListener()
		{
			public boolean onPreferenceChange(Preference preference, Object newValue)
			{
				return setPref(PLAYER4_PREF, newValue, preference);
			}
		});

		colorAPref.setOnPreferenceChangeListener(new OnPreferenceChangeListener()
		{
			public boolean onPreferenceChange(Preference preference, Object newValue)
			{
				return setPref(COLORA_PREF, newValue, preference);
			}
		});
		colorBPref.setOnPreferenceChangeListener(new OnPreferenceChangeListener()
		{
			public boolean onPreferenceChange(Preference preference, Object newValue)
			{
				return setPref(COLORB_PREF, newValue, preference);
			}
		});
		colorCPref.setOnPreferenceChangeListener(new OnPreferenceChangeListener()
		{
			public boolean onPreferenceChange(Preference preference, Object newValue)
			{
				return setPref(COLORC_PREF, newValue, preference);
			}
		});
		colorDPref.setOnPreferenceChangeListener(new OnPreferenceChangeListener()
		{
			public boolean onPreferenceChange(Preference preference, Object newValue)
			{
				return setPref(COLORD_PREF, newValue, preference);
			}
		});
		colorEPref.setOnPreferenceChangeListener(new OnPreferenceChangeListener()
		{
			public boolean onPreferenceChange(Preference preference, Object newValue)
			{
				return setPref(COLORE_PREF, newValue, preference);
			}
		});
		colorFPref.setOnPreferenceChangeListener(new OnPreferenceChangeListener()
		{
			public boolean onPreferenceChange(Preference preference, Object newValue)
			{
				return setPref(COLORF_PREF, newValue, preference);
			}
		});
		colorGPref.setOnPreferenceChangeListener(new OnPreferenceChangeListener()
		{
			public boolean onPreferenceChange(Preference preference, Object newValue)
			{
				return setPref(COLORG_PREF, newValue, preference);
			}
		});
		zielpunktePref.setOnPreferenceChangeListener(new OnPreferenceChangeListener()
		{
			public boolean onPreferenceChange(Preference preference, Object newValue)
			{
				return setPref(ZIELPUNKTE_PREF, newValue, preference);
			}
		});
		zielspielePref.setOnPreferenceChangeListener(new OnPreferenceChangeListener()
		{
			public boolean onPreferenceChange(Preference preference, Object newValue)
			{
				return setPref(ZIELSPIELE_PREF, newValue, preference);
			}
		});
		playCardTypePref.setOnPreferenceChangeListener(new OnPreferenceChangeListener()
		{
			public boolean onPreferenceChange(Preference preference, Object newValue)
			{
				return setPref(PLAY_CARD_TYPE_PREF, newValue, preference);
			}
		});
		cardTypePref.setOnPreferenceChangeListener(new OnPreferenceChangeListener()
		{
			public boolean onPreferenceChange(Preference preference, Object newValue)
			{
				return setPref(CARD_TYPE_PREF, newValue, preference);
			}
		});
		gameTypePref.setOnPreferenceChangeListener(new OnPreferenceChangeListener()
		{
			public boolean onPreferenceChange(Preference preference, Object newValue)
			{
				return setPref(GAME_TYPE_PREF, newValue, preference);
			}
		});
		openGamePref.setOnPreferenceChangeListener(new OnPreferenceChangeListener()
		{
			public boolean onPreferenceChange(Preference preference, Object newValue)
			{
				return setPref(OPEN_GAME_PREF, newValue, preference);
			}
		});

		// These toggles are gated by their title: checkFullVersion rejects the change only when
		// the title contains the fullVersion string.
		showStichPointsPref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				return checkFullVersion(preference.getTitle().toString());
			}
		});
		showHighestCardDeskPref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				return checkFullVersion(preference.getTitle().toString());
			}
		});
		showTrumpfCounterPref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				return checkFullVersion(preference.getTitle().toString());
			}
		});
		showBestStichCardPref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				return checkFullVersion(preference.getTitle().toString());
			}
		});
		showHighestCardStichPref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				return checkFullVersion(preference.getTitle().toString());
			}
		});
		showHighestCardDeskPref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				return checkFullVersion(preference.getTitle().toString());
			}
		});
		showHintPref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				return checkFullVersion(preference.getTitle().toString());
			}
		});
		showUndoPref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				return checkFullVersion(preference.getTitle().toString());
			}
		});

		weisPref.setOnPreferenceChangeListener(new OnPreferenceChangeListener()
		{
			public boolean onPreferenceChange(Preference preference, Object newValue)
			{
				// newValue carries the check box's new state as a Boolean, so the dependent
				// options are enabled or disabled before that state is saved.
				bigWeisPref.setEnabled((Boolean) newValue);
				four678WeisPref.setEnabled((Boolean) newValue);
				return true;
			}
		});
	}

	/**
	 * Central validator and summary updater for the listeners above. pref selects the case,
	 * newValue is the proposed value, and the result is handed back to Android as accept or
	 * reject. A value containing a line break is rejected before the switch, so names and numbers
	 * stay on one line.
	 */
	private boolean setPref(int pref, Object newValue, Preference preference)
	{
		if(newValue.toString().contains("\n"))
			return false;

		String result = newValue.toString().replaceAll("\n", "");

		switch(pref)
		{
		case PLAYER1_PREF:
			player1Pref.setSummary(result);
			break;
		case PLAYER2_PREF:
			player2Pref.setSummary(result);
			break;
		case PLAYER3_PREF:
			player3Pref.setSummary(result);
			break;
		case PLAYER4_PREF:
			player4Pref.setSummary(result);
			break;
		// Colors A to D store one-based factor values, so a value of "3" shows factorText[2].
		case COLORA_PREF:
			colorAPref.setSummary(factorText[Integer.valueOf(newValue.toString()) - 1]);
			break;
		case COLORB_PREF:
			colorBPref.setSummary(factorText[Integer.valueOf(newValue.toString()) - 1]);
			break;
		case COLORC_PREF:
			colorCPref.setSummary(factorText[Integer.valueOf(newValue.toString()) - 1]);
			break;
		case COLORD_PREF:
			colorDPref.setSummary(factorText[Integer.valueOf(newValue.toString()) - 1]);
			break;
		// Colors E to G store zero-based values, so "3" shows factorText1[3].
		case COLORE_PREF:
			colorEPref.setSummary(factorText1[Integer.valueOf(newValue.toString())]);
			break;
		case COLORF_PREF:
			colorFPref.setSummary(factorText1[Integer.valueOf(newValue.toString())]);
			break;
		case COLORG_PREF:
			colorGPref.setSummary(factorText1[Integer.valueOf(newValue.toString())]);
			break;
		case ZIELPUNKTE_PREF:
			// An empty string is rejected before parsing. Otherwise the target must be at least
			// 100: "99" is rejected and "100" is accepted. A non-numeric entry makes
			// Integer.valueOf throw NumberFormatException.
			if(newValue.toString().equalsIgnoreCase("") || Integer.valueOf(newValue.toString()) < 100)
				return false;
			zielpunktePref.setSummary(newValue.toString());
			break;
		case PLAY_CARD_TYPE_PREF:
			playCardTypePref.setSummary(playCardTypeEntries[Integer.valueOf(newValue.toString())]);
			break;
		case CARD_TYPE_PREF:
			cardTypePref.setSummary(cardTypeEntries[Integer.valueOf(newValue.toString())]);
			// Reloads color titles and game-type labels for the new card set, so the other
			// summaries switch to that set's wording straight away.
			setCardTypeProps(Integer.valueOf(newValue.toString()));
			break;
		case GAME_TYPE_PREF:
			// Game types whose label contains the fullVersion text are passed to checkFullVersion
			// with the literal "Pro", and its result is returned directly. When that result
			// accepts the change, the game-type summary is not updated.
			if(gameTypeEntries[Integer.valueOf(newValue.toString())].contains(getString(R.string.fullVersion))) {
				return checkFullVersion("Pro");
			}
			else
				gameTypePref.setSummary(gameTypeEntries[Integer.valueOf(newValue.toString())]);
			break;
		case ZIELSPIELE_PREF:
			// At least four games are required: "3" is rejected and "4" is accepted. As with the
			// points target, empty input is rejected before parsing.
			if(newValue.toString().equalsIgnoreCase("") || Integer.valueOf(newValue.toString()) < 4)
				return false;
			zielspielePref.setSummary(newValue.toString());
			break;
		case OPEN_GAME_PREF:
			openGamePref.setSummary(openGamePlayerEntries[Integer.valueOf(newValue.toString())]);
			break;
		}
		return true;
	}

	/**
	 * When the given text contains the fullVersion string, opens the app's store listing through
	 * an ACTION_VIEW intent with a market URI and rejects the change. Any other text is accepted
	 * without side effects. Callers pass a preference title or the literal "Pro".
	 */
	private boolean checkFullVersion(String newValue)
	{
		if (newValue.toString().contains(getString(R.string.fullVersion)))
		{
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri
					.parse("market://details?id=ch.weltarel.swissjass"));
			startActivity(intent);
			return false;
		} else {
			return true;
		}
	}
	/**
	 * Picks color names and game-type labels for the card set, looks up the affected preferences
	 * again and refreshes their titles and summaries from the stored values. It is called from
	 * onCreate and on every card-type change, and it is what assigns gameTypePref and the seven
	 * color fields that setPref uses.
	 */
	private void setCardTypeProps(int cardType) {
		String[] colorItems;

		// Any value other than Partie.CARD_TYPE_FRENCH falls back to the German arrays.
		if(cardType == Partie.CARD_TYPE_FRENCH) {
			colorItems = getResources().getStringArray(R.array.franzColorsText);
			gameTypeEntries = getResources().getStringArray(R.array.gameItemsSchieberFranzFull);
		}
		else {
			colorItems = getResources().getStringArray(R.array.germanColorsText);
			gameTypeEntries = getResources().getStringArray(R.array.gameItemsSchieberGermanFull);
		}

		gameTypePref = (ListPreference) findPreference("gameType");


		// Only the displayed entries are replaced. The stored value is kept and is still used as
		// an index into gameTypeEntries, so a stored "1" shows the second label of the newly
		// chosen set.
		gameTypePref.setEntries(gameTypeEntries);
		gameTypePref.setSummary(gameTypeEntries[Integer.valueOf(gameTypePref.getValue())]);

		colorAPref = (ListPreference) findPreference("colorA");
		// colorItems must hold at least seven names, one for each color preference from A to G, in
		// that order.
		colorAPref.setTitle(colorItems[0]);
		colorAPref.setSummary(factorText[Integer.valueOf(colorAPref.getValue()) - 1]);

		colorBPref = (ListPreference) findPreference("colorB");
		colorBPref.setTitle(colorItems[1]);
		colorBPref.setSummary(factorText[Integer.valueOf(colorBPref.getValue()) - 1]);

		colorCPref = (ListPreference) findPreference("colorC");
		colorCPref.setTitle(colorItems[2]);
		colorCPref.setSummary(factorText[Integer.valueOf(colorCPref.getValue()) - 1]);

		colorDPref = (ListPreference) findPreference("colorD");
		colorDPref.setTitle(colorItems[3]);
		colorDPref.setSummary(factorText[Integer.valueOf(colorDPref.getValue()) - 1]);

		colorEPref = (ListPreference) findPreference("colorE");
		colorEPref.setTitle(colorItems[4]);
		colorEPref.setSummary(factorText1[Integer.valueOf(colorEPref.getValue())]);

		colorFPref = (ListPreference) findPreference("colorF");
		colorFPref.setTitle(colorItems[5]);
		colorFPref.setSummary(factorText1[Integer.valueOf(colorFPref.getValue())]);

		colorGPref = (ListPreference) findPreference("colorG");
		colorGPref.setTitle(colorItems[6]);
		colorGPref.setSummary(factorText1[Integer.valueOf(colorGPref.getValue())]);
	}
}
