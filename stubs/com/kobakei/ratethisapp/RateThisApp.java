// Stand-in for the RateThisApp library (com.kobakei.ratethisapp), written from its caller Config:
// new RateThisApp.Config(installDays, launchTimes), its setTitle/setMessage/setYesButtonText,
// RateThisApp.init(config) and RateThisApp.onCreate(context). onCreate keeps the first launch date and
// counts launches in SharedPreferences; nothing in the game asks for the rating dialog itself.
package com.kobakei.ratethisapp;

import android.content.Context;
import android.content.SharedPreferences;

public class RateThisApp {
	private static final String PREFS_NAME = "RateThisApp";
	private static final String KEY_INSTALL_DATE = "install_date";
	private static final String KEY_LAUNCH_TIMES = "launch_times";

	private static Config sConfig = new Config(7, 10);

	/** The criteria (days since the first launch, number of launches) and the texts of the rating dialog. */
	public static class Config {
		private final int mCriteriaInstallDays;
		private final int mCriteriaLaunchTimes;
		private int mTitleId;
		private int mMessageId;
		private int mYesButtonId;

		public Config(int criteriaInstallDays, int criteriaLaunchTimes) {
			mCriteriaInstallDays = criteriaInstallDays;
			mCriteriaLaunchTimes = criteriaLaunchTimes;
		}

		public void setTitle(int stringId) {
			mTitleId = stringId;
		}

		public void setMessage(int stringId) {
			mMessageId = stringId;
		}

		public void setYesButtonText(int stringId) {
			mYesButtonId = stringId;
		}
	}

	public static void init(Config config) {
		sConfig = config;
	}

	/** Called once per start of the app: keeps the first launch date and counts the launches. */
	public static void onCreate(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		if (prefs.getLong(KEY_INSTALL_DATE, 0) == 0) {
			editor.putLong(KEY_INSTALL_DATE, System.currentTimeMillis());
		}
		editor.putInt(KEY_LAUNCH_TIMES, prefs.getInt(KEY_LAUNCH_TIMES, 0) + 1);
		editor.apply();
	}
}
