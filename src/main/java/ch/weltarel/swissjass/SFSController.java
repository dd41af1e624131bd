/*
 * Owns the one shared SmartFox client and the server check that decides whether online play may
 * start. checkOnlineAvailability is meant to run first: on success it copies the configured server
 * address into Consts.SFS_IP. getSFSClient reads that address when it builds the ConfigData for a
 * new client. connectToServer reuses that ConfigData, and reset discards the client so the next
 * getSFSClient call builds a fresh one.
 */
package ch.weltarel.swissjass;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import sfs2x.client.SmartFox;
import sfs2x.client.util.ConfigData;

public class SFSController {
	private static SmartFox mSfsClientInstance	= null;
	private static ConfigData mCfg;
	public static String mValidText;
	public static int mTimeLimit;
	public static boolean mPidlogin;
	public final static int ONLINE_AVAILABILITY_OK		= 0;
	public final static int ONLINE_AVAILABILITY_NO_CONNECTION	= 1;
	public final static int ONLINE_AVAILABILITY_NOT_VALID	= 2;
	public final static int ONLINE_AVAILABILITY_NEW_VERSION	= 3;
	public static int mMinVersion;

	/**
	 * Creates the client lazily under the class lock. mCfg is rebuilt only together with a new
	 * client, so a changed address takes effect only after reset.
	 */
	public synchronized static SmartFox getSFSClient() {
		if (mSfsClientInstance == null) {
			mCfg = new ConfigData();
			mCfg.setHost(Consts.SFS_IP);
			mCfg.setPort(9933);
			mCfg.setZone("SwissJass");
			mCfg.setUseBBox(true);
			mCfg.setHttpPort(80);
			mCfg.setBboxHost(Consts.SFS_IP);
			mCfg.setDebug(false);

			mSfsClientInstance = new SmartFox();
		}
		return mSfsClientInstance;
	}

	public static void reset() {
		if (mSfsClientInstance != null) {
			mSfsClientInstance.disconnect();
			mSfsClientInstance = null;
		}
	}

	public static void connectToServer() {
		final SmartFox sfs = SFSController.getSFSClient();
		if (!sfs.isConnected() && !sfs.isConnecting()) {
			// connect runs on its own thread so the caller is not held up; the isConnecting check
			// keeps a second attempt from starting while one is under way.
			new Thread() {
				@Override
				public void run() {
					sfs.connect(mCfg);
				}
			}.start();
		}
	}

    public static int checkOnlineAvailability(Context aContext) {
        try {
            Config.getProperties(aContext);
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yy", Locale.GERMANY);
            Date now = new Date();
            int versionCode = aContext.getPackageManager().getPackageInfo(aContext.getPackageName(), 0).versionCode;
            mMinVersion = Integer.valueOf(Config.minver);
            Date validDate = sdf.parse(Config.valid);
            // Online play is allowed only while the parsed validity date is not before the current
            // time and the online flag is set. A client whose versionCode is below minver gets
            // NEW_VERSION instead of OK.
            if (validDate.getTime() >= now.getTime() && Config.online) {
                Consts.SFS_IP = Config.ip;
                mTimeLimit = Config.timelimit;
                mPidlogin = Config.pidlogin;
                if (versionCode < mMinVersion) {
                    return ONLINE_AVAILABILITY_NEW_VERSION;
                } else {
                    return ONLINE_AVAILABILITY_OK;
                }
            } else {
                mValidText = Consts.SFS_VALID_TEXT = Config.message;
                return ONLINE_AVAILABILITY_NOT_VALID;
            }
        } catch (Exception e) {
            // Any failure, such as an unreadable config, a non-numeric minver or an unparsable
            // date, is reported as no connection.
            return ONLINE_AVAILABILITY_NO_CONNECTION;
        }
    }
}
