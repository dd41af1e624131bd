// Stand-in for Google sign-in and Google Play game services (player id, profile picture, achievements, leaderboards,
// events). A plain stand-in, no account or server behind it: the signed-in player is read from this stand-in's own
// SharedPreferences file "SignInStandIn" (entries player_id and icon_image_url); with no player_id set, nobody signs
// in. What the game sends (achievement steps, scores, event counts) is kept in the same file under
// "achievement_<id>", "score_<id>" and "event_<id>", where a test or a run can read it back.
package signin;

import android.content.Context;
import android.content.SharedPreferences;

public final class SignInStandIn {
	public static final String PREFERENCES = "SignInStandIn";
	public static final String PLAYER_ID = "player_id";
	public static final String ICON_IMAGE_URL = "icon_image_url";

	/** A signed-in player: the id and the address of the profile picture ("" when none). */
	public static final class Player {
		public final String id;
		public final String iconImageUrl;

		Player(String pId, String pIconImageUrl) {
			id = pId;
			iconImageUrl = pIconImageUrl;
		}
	}

	private SignInStandIn() {
	}

	/** Signs in the player of the stand-in's own setting; null when no player id is set. */
	public static Player signIn(Context context) {
		SharedPreferences prefs = getPreferences(context);
		String id = prefs.getString(PLAYER_ID, "");
		if (id == null || id.length() == 0) {
			return null;
		}
		return new Player(id, prefs.getString(ICON_IMAGE_URL, ""));
	}

	/** Adds steps to an incremental achievement. */
	public static void incrementAchievement(Context context, String achievementId, int steps) {
		SharedPreferences prefs = getPreferences(context);
		String key = "achievement_" + achievementId;
		prefs.edit().putInt(key, prefs.getInt(key, 0) + steps).commit();
	}

	/** Submits a score to a leaderboard (the last one submitted is kept). */
	public static void submitScore(Context context, String leaderboardId, long score) {
		getPreferences(context).edit().putLong("score_" + leaderboardId, score).commit();
	}

	/** Adds to the count of an event. */
	public static void incrementEvent(Context context, String eventId, int count) {
		SharedPreferences prefs = getPreferences(context);
		String key = "event_" + eventId;
		prefs.edit().putInt(key, prefs.getInt(key, 0) + count).commit();
	}

	public static int getAchievementSteps(Context context, String achievementId) {
		return getPreferences(context).getInt("achievement_" + achievementId, 0);
	}

	/** The last score submitted to the leaderboard, -1 when none. */
	public static long getScore(Context context, String leaderboardId) {
		return getPreferences(context).getLong("score_" + leaderboardId, -1);
	}

	public static int getEventCount(Context context, String eventId) {
		return getPreferences(context).getInt("event_" + eventId, 0);
	}

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}
}
