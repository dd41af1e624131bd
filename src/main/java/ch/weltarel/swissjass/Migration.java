/*
 * Copies settings from the older "SwissJassPrefs" store into the default shared preferences and
 * strips line feeds from stored player names. The string "99" marks a new key as unset, and 99 in
 * the old "Weis" entry marks it as already copied. Because of these markers, repeated calls leave
 * later choices alone.
 */
package ch.weltarel.swissjass;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;

public class Migration {
	public static void init(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		Editor prefsEditor = prefs.edit();
		SharedPreferences oldPrefs = context.getSharedPreferences("SwissJassPrefs", 0);
		Editor oldPrefsEditor = oldPrefs.edit();
		
		// Player2, 3 and 4 Names from R.string
		if(prefs.getString("player2", context.getString(R.string.player2Summary)).equalsIgnoreCase(context.getString(R.string.player2Summary)))
			prefsEditor.putString("player2", "Comp2");
		if(prefs.getString("player3", context.getString(R.string.player3Summary)).equalsIgnoreCase(context.getString(R.string.player3Summary)))
			prefsEditor.putString("player3", "Comp3");
		if(prefs.getString("player4", context.getString(R.string.player4Summary)).equalsIgnoreCase(context.getString(R.string.player4Summary)))
			prefsEditor.putString("player4", "Comp4");
		// This commit happens before the clean-up below, which reads player2 to player4 back from
		// prefs and so picks up the Comp names.
		prefsEditor.commit();
		
		// set gameType
		if(prefs.getString("gameType", "99").equalsIgnoreCase("99") && oldPrefs.getInt("GameTyp", 0) < 5)
			prefsEditor.putString("gameType", "" + oldPrefs.getInt("GameTyp", 0));
		
		// set player weis settings
		if(oldPrefs.getInt("Weis", 99) < 99) {
			// An old value of 1 turns weisen off, and any other value below 99 turns it on.
			if(oldPrefs.getInt("Weis", 0) == 1)
				prefsEditor.putBoolean("weisen", false);
			else
				prefsEditor.putBoolean("weisen", true);
			
			// Marks the old entry so this branch is skipped on the next run.
			oldPrefsEditor.putInt("Weis", 99);		
		}
		
		// set cardType and endPoints
		if(prefs.getString("cardType", "99").equalsIgnoreCase("99")) {
			prefsEditor.putString("cardType", "" + oldPrefs.getInt("CardTyp", 0));
			
			// Maps the old index to target points; for example, 2 gives "1500". Values outside 0
			// to 4 leave zielpunkte unchanged.
			switch(oldPrefs.getInt("Points", 0)) {
			case 0:
				prefsEditor.putString("zielpunkte", "" + 1000);
				break;
			case 1:
				prefsEditor.putString("zielpunkte", "" + 1200);
				break;
			case 2:
				prefsEditor.putString("zielpunkte", "" + 1500);
				break;
			case 3:
				prefsEditor.putString("zielpunkte", "" + 2000);
				break;
			case 4:
				prefsEditor.putString("zielpunkte", "" + 2500);
				break;
			}
		}
		
		// Remove LinefeedCharacters from Names
		prefsEditor.putString("player1", prefs.getString("player1", context.getString(R.string.player1Summary)).replaceAll("\n", ""));
		// An absent name becomes an empty string here, unlike player1, which falls back to its
		// summary resource.
		prefsEditor.putString("player2", prefs.getString("player2", "").replaceAll("\n", ""));
		prefsEditor.putString("player3", prefs.getString("player3", "").replaceAll("\n", ""));
		prefsEditor.putString("player4", prefs.getString("player4", "").replaceAll("\n", ""));
		
		prefsEditor.commit();
		oldPrefsEditor.commit();
	}
}
