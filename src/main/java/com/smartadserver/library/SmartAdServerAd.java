/*
 * Holds one downloaded ad's creative data and relays download and timer events to listeners. init
 * starts a download through the shared SmartAdServerAPI instance, which calls back into the
 * SmartAdServerAPIDelegate methods here. Those callbacks update the mInitialized/mLoading flags,
 * request the portrait and landscape images for banners, and pass each event to every delegate
 * still alive. Delegates are held weakly, and every notification is posted to mHandler, so
 * listener code runs on the looper thread that constructed the ad. reset clears content, flags,
 * listeners and the timer so a later init downloads afresh, and refresh chains the two.
 */
package com.smartadserver.library;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.location.Location;
import android.os.Handler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class SmartAdServerAd implements SmartAdServerAPI.SmartAdServerAPIDelegate {

	/*
	 * Constants
	 */
	// General keys
	public static final String KEY_AD = "ad";
	/**
	 * These key strings are public and are not read anywhere in this class; only their values are
	 * defined here.
	 */
	public static final String KEY_NO_AD = "noAdAvailable";
	public static final String KEY_CREATIVE_TYPE = "creativetype";
	public static final String KEY_CREATIVE_PORTRAIT_URL = "creativeurl";
	public static final String KEY_CREATIVE_LANDSCAPE_URL = "creativelandscapeurl";
	public static final String KEY_CREATIVE_HEIGHT = "creativeheight";
	public static final String KEY_CREATIVE_SCRIPT = "creativescript";
	public static final String KEY_PORTRAIT_CLICK_URL = "clickurl";
	public static final String KEY_PORTRAIT_COUNT_CLICK_URL = "countclickurl";
	public static final String KEY_LANDSCAPE_CLICK_URL = "clickurl_l";
	public static final String KEY_LANDSCAPE_COUNT_CLICK_URL = "countclickurl_l";
	public static final String KEY_DURATION = "duration";
	public static final String KEY_NO_AD_MESSAGE = "message";
	
	// Banner keys
	public static final String KEY_TEXT = "text";
	public static final String KEY_TEXT_COLOR = "textcolor";
	public static final String KEY_BACKGROUND_COLOR = "bgcolor";
	public static final String KEY_EXPAND = "expand";
	public static final String KEY_FROM_TOP = "fromtop";
	public static final String KEY_EXPANDED = "expanded";
	public static final String KEY_SKIP = "skip";
	public static final String KEY_SKIP_LANDSCAPE = "skiprectlandscape";
	public static final String KEY_SKIP_PORTRAIT = "skiprect";
	public static final String KEY_SKIP_RECT_X = "x";
	public static final String KEY_SKIP_RECT_Y = "y";
	public static final String KEY_SKIP_RECT_WIDTH = "width";
	public static final String KEY_SKIP_RECT_HEIGHT = "height";
	public static final String KEY_TRANSITION_TYPE = "transitiontype";
	
	
	/*
	 * Types
	 */
	public static enum SmartAdServerAdType {
		/**
		 * getValue gives the int form that is compared with mCreativeType; onAdDownloadComplete
		 * fetches images only when it equals BANNER's 0.
		 */
		BANNER(0),		// Banner ad
		VIDEO(1),		// Video ad
		AUDIO(2),		// Audio ad
		HTML5(3);		// Embedded web page (HTML)
		private int mValue;
		private SmartAdServerAdType(int value) {
			mValue = value;
		}
		public int getValue() {
			return mValue;
		}
	}
	
	/*
	 * The delegate interface receives events from the ad download process.
	 */
	public interface SmartAdServerAdDelegate {
		public void onAdDownloadComplete(SmartAdServerAd ad);
		/**
		 * Receives whatever defaultAd was handed to init, not this ad, so a listener can fall back
		 * to it.
		 */
		public void onAdDownloadFailed(SmartAdServerAd ad);
		public void onAdImageDownloadComplete(Bitmap bitmap, boolean portrait);
		public void onAdImageDownloadFailed(boolean portrait);
		public void onAdTimerTicked();
	}
	
	/*
	 * Members
	 */
	private SmartAdServerAPI mAPI;
	/**
	 * Weak references let a listener such as a view of a finished activity be collected; cleared
	 * slots are pruned during each notify pass. The list is null until the first init.
	 */
	private ArrayList<WeakReference<SmartAdServerAdDelegate>> mDelegates;
	/**
	 * Held as a plain int; reset sets it to 0, which is the BANNER value, not a distinct empty
	 * type.
	 */
	private int mCreativeType;
	private String mCreativePortraitUrl;
	private String mCreativeLandscapeUrl;
	private int mCreativeHeight;
	private String mCreativeScript;
	/**
	 * Kept after download so a later init on an already loaded ad can replay the image
	 * notifications.
	 */
	private Bitmap mPortraitImage;
	private Bitmap mLandscapeImage;
	/**
	 * Created in the constructor, so it is bound to the constructing thread's looper; the ad must
	 * be built on such a thread, normally the UI thread.
	 */
	private Handler mHandler;
	private String mPortraitClickUrl;
	private String mPortraitCountClickUrl;
	private String mLandscapeClickUrl;
	private String mLandscapeCountClickUrl;
	/**
	 * Read in seconds by setTimer, which multiplies it by 1000 for the delay; 0 means no timer is
	 * armed.
	 */
	private float mDuration;
	private String mText;
	private int mTextColor;
	/**
	 * Defaults to Color.TRANSPARENT in the constructor; the 0 written by reset is the same int
	 * value.
	 */
	private int mBackgroundColor;
	private boolean mExpand;
	private boolean mFromTop;
	private boolean mExpanded;
	private boolean mSkip;
	private Rect mSkipPortraitRect;
	private Rect mSkipLandscapeRect;
	private int mTransitionType;
	/**
	 * With mLoading this gives the states init branches on: idle when both are false, downloading
	 * when mLoading is set, loaded when mInitialized is set.
	 */
	private boolean mInitialized;
	private boolean mLoading;
	/**
	 * Set once the display timer fires or a click cancels it; it blocks a second tick notification
	 * and makes the banner view collapse instead of reopening.
	 */
	private boolean mTicked;
	private Timer mTimer;
	/**
	 * Kept so refresh can reuse the last timeout; -1 when the overload without a timeout was used.
	 */
	private int mTimeOut;
	
	/*
	 * Static methods
	 */
	public static void setSiteId(String siteId) {
		// Both setters forward to static API state, so they affect every ad, not one instance.
		SmartAdServerAPI.setSiteId(siteId);
	}
	public static void setLocation(Location location) {
		SmartAdServerAPI.setLocation(location);
	}
	
	/*
	 * Methods
	 */
	// Constructor (Default init)
	public SmartAdServerAd() {
		super();
		
		// Set the default value for properties
		mBackgroundColor = Color.TRANSPARENT;
		
		mHandler = new Handler();
	}

	// Initialize the ad without a timeout
	public void init(SmartAdServerAdDelegate delegate, Activity context, String siteId, String pageId, String formatId, String master, String target, SmartAdServerAd defaultAd) {
		// -1 stands for no timeout; the overload called next stores it again.
		mTimeOut = -1;
		this.init(delegate, context, siteId, pageId, formatId, master, target, defaultAd, -1);
	}
	public synchronized void init(SmartAdServerAdDelegate delegate, Activity context, String siteId, String pageId, String formatId, String master, String target, SmartAdServerAd defaultAd, int timeOut) {
		// Store the timeout
		mTimeOut = timeOut;
		
		// Three branches. When idle, a new delegate list is created and the download starts. When
		// loaded, the listener is swapped and the stored completion and images are replayed. While
		// downloading, only the listener is swapped, so the pending callbacks reach it. A failed
		// download leaves both flags false, so the next call takes the first branch again.
		if (!mInitialized && !mLoading) {
			// First time the ad is used
			mLoading = true;
			// Create the list
			mDelegates = new ArrayList<WeakReference<SmartAdServerAdDelegate>>();
			// Add the first delegate
			mDelegates.add(new WeakReference<SmartAdServerAdDelegate>(delegate));
			// Get the API wrapper
			mAPI = SmartAdServerAPI.getInstance(context);
			// Download the ad
			mAPI.downloadAd(this, siteId, pageId, formatId, master, target, defaultAd, timeOut);
		} else if (mInitialized && !mLoading) {
			// The ad has already been downloaded : clear the delegates and add the new one
			mDelegates.clear();
			// Only the newest listener is kept; any earlier ones stop receiving events.
			mDelegates.add(new WeakReference<SmartAdServerAdDelegate>(delegate));
			// Say hello again
			this.notifyAdDownloadComplete();
			// Also notify that the images are there
			if (mPortraitImage != null) {
				this.notifyAdImageDownloadComplete(mPortraitImage, true);
			}
			if (mLandscapeImage != null) {
				this.notifyAdImageDownloadComplete(mLandscapeImage, false);
			}
		} else {
			// The ad is in initialization process : the delegate will be notified at the end
			// Replace ALL the delegates by the new one to avoid nasty call on destroyed activities
			mDelegates.clear();
			// mDelegates already exists here because the first branch created it before setting
			// mLoading.
			mDelegates.add(new WeakReference<SmartAdServerAdDelegate>(delegate));
		}
	}
	
	// Reset the ad
	public synchronized void reset() {
		// Empty all resources
		mCreativeType = 0;
		// Every creative field returns to its Java default so nothing from the previous ad leaks
		// into the next download.
		mCreativePortraitUrl = null;
		mCreativeLandscapeUrl = null;
		mCreativeHeight = 0;
		mCreativeScript = null;
		mPortraitImage = null;
		mLandscapeImage = null;
		mPortraitClickUrl = null;
		mPortraitCountClickUrl = null;
		mLandscapeClickUrl = null;
		mLandscapeCountClickUrl = null;
		mDuration = 0;
		mText = null;
		mTextColor = 0;
		mBackgroundColor = 0;
		mExpand = false;
		mFromTop = false;
		mExpanded = false;
		mSkip = false;
		mSkipPortraitRect = null;
		mSkipLandscapeRect = null;
		mTransitionType = 0;
		
		// Also empty the delegates
		if (mDelegates != null) {
			// With the list emptied, any callback arriving afterwards loops over nothing and
			// reaches no listener.
			mDelegates.clear();
		}
		
		// Set flags
		mInitialized = false;
		mLoading = false;
		mTicked = false;
		if (mTimer != null) {
			// Cancelling stops a pending tick from firing on the Timer thread after the reset.
			mTimer.cancel();
		}
		mTimer = null;
		
		// Force GC call
		System.gc();
	}
	
	// Refresh the ad
	// Sugar method for resetting and re-initializing the ad and view
	public void refresh(SmartAdServerAdDelegate delegate, Activity context, String siteId, String pageId, String formatId, String master, String target, SmartAdServerAd defaultAd)
	{
		// Reset the view
		final SmartAdServerAdView view = (SmartAdServerAdView) delegate;
		// The delegate must be a SmartAdServerAdView, or this cast throws ClassCastException
		// before anything is reset. The view is cleared first, then this ad, then init runs with
		// the timeout stored by the last init, which takes the idle branch because reset cleared
		// both flags.
		view.reset();
		
		// Reset all the ad associative members to reload them. This can be done safely even if they are not empty.
		this.reset();
		
		// Load the ad content
		this.init(delegate, context, siteId, pageId, formatId, master, target, defaultAd, mTimeOut);
	}
	
	// Utility method
	private synchronized void notifyAdDownloadComplete() {
		// Walks backward so that removing a cleared reference at index i does not shift entries
		// still to visit; e.g. with three entries and index 1 cleared, removal leaves index 0 next
		// and unchanged.
		for (int i = mDelegates.size() - 1; i >= 0; --i) {
			final SmartAdServerAdDelegate delegate = mDelegates.get(i).get();
			if (delegate != null) {
				// Queued rather than called directly, so the listener runs later on the handler's
				// thread even when this is reached from the Timer thread.
				mHandler.post(new AdDownloadCompleteRunnable(delegate));
			} else {
				mDelegates.remove(i);
			}
		}
	}
	
	/**
	 * Holds the listener strongly until run, so a posted callback still reaches a listener whose
	 * weak reference clears in the meantime.
	 */
	private class AdDownloadCompleteRunnable implements Runnable {
		private SmartAdServerAdDelegate mDelegate;
		public AdDownloadCompleteRunnable(SmartAdServerAdDelegate delegate) {
			mDelegate = delegate;
		}
		public void run() {
			mDelegate.onAdDownloadComplete(SmartAdServerAd.this);
		}
	}
	
	// Utility method
	private synchronized void notifyAdDownloadFailed(SmartAdServerAd ad) {
		// Same backward prune-and-post pass as the other notify methods; the ad passed through is
		// the fallback from init.
		for (int i = mDelegates.size() - 1; i >= 0; --i) {
			final SmartAdServerAdDelegate delegate = mDelegates.get(i).get();
			if (delegate != null) {
				mHandler.post(new AdDownloadFailedRunnable(delegate, ad));
			} else {
				mDelegates.remove(i);
			}
		}
	}
	
	private class AdDownloadFailedRunnable implements Runnable {
		private SmartAdServerAdDelegate mDelegate;
		private SmartAdServerAd mDefaultAd;
		public AdDownloadFailedRunnable(SmartAdServerAdDelegate delegate, SmartAdServerAd defaultAd) {
			mDelegate = delegate;
			mDefaultAd = defaultAd;
		}
		public void run() {
			mDelegate.onAdDownloadFailed(mDefaultAd);
		}
	}
	
	// Utility method
	private synchronized void notifyAdImageDownloadComplete(Bitmap bitmap, boolean portrait) {
		// Posts the same bitmap and orientation flag to each live listener; cleared references are
		// removed during the pass.
		for (int i = mDelegates.size() - 1; i >= 0; --i) {
			final SmartAdServerAdDelegate delegate = mDelegates.get(i).get();
			if (delegate != null) {
				mHandler.post(new AdImageDownloadCompleteRunnable(delegate, bitmap, portrait));
			} else {
				mDelegates.remove(i);
			}
		}
	}
	
	private class AdImageDownloadCompleteRunnable implements Runnable {
		private SmartAdServerAdDelegate mDelegate;
		private Bitmap mBitmap;
		private boolean mPortrait;
		public AdImageDownloadCompleteRunnable(SmartAdServerAdDelegate delegate, Bitmap bitmap, boolean portrait) {
			mBitmap = bitmap;
			mPortrait = portrait;
			mDelegate = delegate;
		}
		public void run() {
			mDelegate.onAdImageDownloadComplete(mBitmap, mPortrait);
		}
	}
	
	// Utility method
	private synchronized void notifyAdImageDownloadFailed(boolean portrait) {
		for (int i = mDelegates.size() - 1; i >= 0; --i) {
			final SmartAdServerAdDelegate delegate = mDelegates.get(i).get();
			if (delegate != null) {
				mHandler.post(new AdImageDownloadFailedRunnable(delegate, portrait));
			} else {
				mDelegates.remove(i);
			}
		}
	}
	
	private class AdImageDownloadFailedRunnable implements Runnable {
		private SmartAdServerAdDelegate mDelegate;
		private boolean mPortrait;
		public AdImageDownloadFailedRunnable(SmartAdServerAdDelegate delegate, boolean portrait) {
			mPortrait = portrait;
			mDelegate = delegate;
		}
		public void run() {
			mDelegate.onAdImageDownloadFailed(mPortrait);
		}
	}
	
	// Utility method
	private synchronized void notifyAdTimerTicked() {
		// Called from the TimerTask on the Timer thread; posting moves the listener call onto the
		// handler's thread.
		for (int i = mDelegates.size() - 1; i >= 0; --i) {
			final SmartAdServerAdDelegate delegate = mDelegates.get(i).get();
			if (delegate != null) {
				mHandler.post(new AdTimerTickedRunnable(delegate));
			} else {
				mDelegates.remove(i);
			}
		}
	}
	
	private class AdTimerTickedRunnable implements Runnable {
		private SmartAdServerAdDelegate mDelegate;
		public AdTimerTickedRunnable(SmartAdServerAdDelegate delegate) {
			mDelegate = delegate;
		}
		public void run() {
			mDelegate.onAdTimerTicked();
		}
	}
	
	/*
	 * SmartAdServerAPIDelegate implementation
	 */
	public void onAdDownloadComplete() {
		// The flags change before the notifications are queued, so an init arriving later takes
		// the replay branch. For banners both images are then requested, and each result comes
		// back through onAdImageDownloadComplete with its orientation flag.
		mInitialized = true;
		mLoading = false;
		
		// Notify our delegates
		this.notifyAdDownloadComplete();
		
		// Download the images
		if (mCreativeType == SmartAdServerAdType.BANNER.getValue()) {
			// Download the portrait image
			mAPI.downloadAdImage(this, mCreativePortraitUrl, true);
			// Download the landscape image
			mAPI.downloadAdImage(this, mCreativeLandscapeUrl, false);
		}
	}
	public void onAdDownloadFailed(SmartAdServerAd defaultAd) {
		// Both flags end false, so the next init starts a fresh download rather than replaying.
		mInitialized = false;
		mLoading = false;
		
		// Let it know its delegates
		this.notifyAdDownloadFailed(defaultAd);
	}
	public void onAdImageDownloadComplete(Bitmap image, boolean isPortrait) {
		if (isPortrait) {
			// Stored before notifying so a later init on this loaded ad can replay the image.
			mPortraitImage = image;
			// Notify our delegates
			this.notifyAdImageDownloadComplete(image, true);
		} else {
			mLandscapeImage = image;
			// Notify our delegates
			this.notifyAdImageDownloadComplete(image, false);
		}
	}
	public void onAdImageDownloadFailed(boolean isPortrait) {
		// Notify our delegates
		this.notifyAdImageDownloadFailed(isPortrait);
	}

	/*
	 * Accessors
	 */
	public int getCreativeType() {
		return mCreativeType;
	}

	public void setCreativeType(int creativeType) {
		mCreativeType = creativeType;
	}

	public String getCreativePortraitUrl() {
		return mCreativePortraitUrl;
	}

	public void setCreativePortraitUrl(String creativeUrl) {
		mCreativePortraitUrl = creativeUrl;
	}

	public String getCreativeLandscapeUrl() {
		return mCreativeLandscapeUrl;
	}

	public void setCreativeLandscapeUrl(String creativeLandscapeUrl) {
		mCreativeLandscapeUrl = creativeLandscapeUrl;
	}

	public int getCreativeHeight() {
		return mCreativeHeight;
	}

	public void setCreativeHeight(int creativeHeight) {
		mCreativeHeight = creativeHeight;
	}

	public String getCreativeScript() {
		return mCreativeScript;
	}

	public void setCreativeScript(String creativeScript) {
		mCreativeScript = creativeScript;
	}

	public Bitmap getPortraitImage() {
		return mPortraitImage;
	}

	public void setPortraitImage(Bitmap portraitImage) {
		mPortraitImage = portraitImage;
	}

	public Bitmap getLandscapeImage() {
		return mLandscapeImage;
	}
	public void setLandscapeImage(Bitmap landscapeImage) {
		mLandscapeImage = landscapeImage;
	}

	public String getPortraitClickUrl() {
		return mPortraitClickUrl;
	}

	public void setPortraitClickUrl(String portraitClickUrl) {
		mPortraitClickUrl = portraitClickUrl;
	}
	
	public String getPortraitCountClickUrl() {
		return mPortraitCountClickUrl;
	}

	public void setPortraitCountClickUrl(String portraitCountClickUrl) {
		mPortraitCountClickUrl = portraitCountClickUrl;
	}

	public String getLandscapeClickUrl() {
		return mLandscapeClickUrl;
	}

	public void setLandscapeClickUrl(String landscapeClickUrl) {
		mLandscapeClickUrl = landscapeClickUrl;
	}

	public String getLandscapeCountClickUrl() {
		return mLandscapeCountClickUrl;
	}

	public void setLandscapeCountClickUrl(String landscapeCountClickUrl) {
		mLandscapeCountClickUrl = landscapeCountClickUrl;
	}

	public float getDuration() {
		return mDuration;
	}

	public void setDuration(float duration) {
		mDuration = duration;
	}

	public String getText() {
		return mText;
	}
	public void setText(String text) {
		mText = text;
	}

	public int getTextColor() {
		return mTextColor;
	}
	public void setTextColor(int textColor) {
		mTextColor = textColor;
	}
	
	public int getBackgroundColor() {
		return mBackgroundColor;
	}
	public void setBackgroundColor(int backgroundColor) {
		mBackgroundColor = backgroundColor;
	}
	
	public boolean isExpandable() {
		return mExpand;
	}
	public void setExpandable(boolean expand) {
		mExpand = expand;
	}
	public boolean isExpandableFromTop() {
		return mFromTop;
	}
	public void setExpandableFromTop(boolean fromTop) {
		mFromTop = fromTop;
	}
	public boolean isExpanded() {
		return mExpanded;
	}
	public void setExpanded(boolean expanded) {
		mExpanded = expanded;
	}
	public boolean hasSkip() {
		return mSkip;
	}
	public void setSkip(boolean skip) {
		mSkip = skip;
	}
	public Rect getSkipPortraitRect() {
		return mSkipPortraitRect;
	}
	public void setSkipPortraitRect(Rect skipRect) {
		mSkipPortraitRect = skipRect;
	}
	public Rect getSkipLandscapeRect() {
		return mSkipLandscapeRect;
	}
	public void setSkipLandscapeRect(Rect skipRect) {
		mSkipLandscapeRect = skipRect;
	}
	public int getTransitionType() {
		return mTransitionType;
	}
	public void setTransitionType(int transitionType) {
		mTransitionType = transitionType;
	}
	/**
	 * Read by the banner view to decide whether an image arrival should collapse the ad instead of
	 * opening it.
	 */
	public boolean hasTicked() {
		return mTicked;
	}
	public void setTicked() {
		mTicked = true;
	}
	public Timer getTimer() {
		return mTimer;
	}
	public void setTimer() {
		// Arms a one-shot Timer for mDuration seconds, e.g. 2.5 becomes a 2500 ms delay, and
		// clears mTicked so the new tick can report. With a duration of 0, no timer is made and
		// mTicked is unchanged.
		if (mDuration != 0) {
			mTicked = false;
			mTimer = new Timer();
			try	{
				mTimer.schedule(new TimerTask() {
					@Override
					public void run() {
						// Runs on the Timer's own thread; the check stops a notification if the ad
						// was already marked ticked.
						if (!mTicked) {
							mTicked = true;
							// Notify the timer ticked (on UI Thread)
							SmartAdServerAd.this.notifyAdTimerTicked();
						}
					}
				}, (long) (mDuration * 1000));
			} catch (IllegalStateException e) {
				// Do nothing
			}
		}
	}

}
