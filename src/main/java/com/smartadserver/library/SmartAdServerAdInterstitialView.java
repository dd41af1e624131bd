package com.smartadserver.library;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Surface;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

/**
 * View representing the interstitial slot in the app
 */
public class SmartAdServerAdInterstitialView extends SmartAdServerAdView {

	/**
	 * 	Delegate interface for the interstitial view
	 */
	public interface SmartAdServerAdInterstitialViewDelegate {
		void onAppear(SmartAdServerAdInterstitialView view);
		void onDisappear(SmartAdServerAdInterstitialView view);
	}
	
	private SmartAdServerAdInterstitialViewDelegate mInterstitialDelegate;
	private Activity mActivity;
	private ProgressBar mProgressBar;
	private final static int SKIP_BUTTON_ID = 10001;
	
	// Constructors
	/**
	 * SmartAdServerAdInterstitialView constructor
	 * 
	 * @param activity	activity where this interstitial must be shown
	 */
	public SmartAdServerAdInterstitialView(Activity activity) {
		this(activity, 0);
	}
	
	/**
	 * SmartAdServerAdInterstitialView constructor
	 * 
	 * @param activity	activity where this interstitial must be shown
	 * @param resId	resource id for a loading image or 0 if no image is used for loading
	 */
	public SmartAdServerAdInterstitialView(Activity activity, int resId) {
		super(activity);
		
		initialize(activity);

		if ( resId != 0) {
			mImageView.setImageResource(resId);
		}
	}
	

	/**
	 * SmartAdServerAdInterstitialView constructor
	 * 
	 * @param activity	activity where this interstitial must be shown
	 * @param loadingImage	Bitmap to use as loading image or null if no image is used for loading
	 */
	public SmartAdServerAdInterstitialView(Activity activity, Bitmap loadingImage) {
		super(activity);
		
		initialize(activity);
		mImageView.setImageBitmap(loadingImage);
	}
	
	/**
	 * SmartAdServerAdInterstitialView constructor
	 * 
	 * @param activity	activity where this interstitial must be shown
	 * @param loadingImage	Drawable to use as loading image or null if no image is used for loading
	 */
	public SmartAdServerAdInterstitialView(Activity activity, Drawable loadingImage) {
		super(activity);
		
		initialize(activity);
		mImageView.setImageDrawable(loadingImage);
	}
	
	// {{{ Initialization
	private void initialize(Activity activity) {
		this.mActivity = activity;
		
		/* Loading progress bar */ 
		mProgressBar = new ProgressBar(activity);
		mProgressBar.setIndeterminate(true);	
		if( mProgressDrawable != null ) {
			mProgressBar.setProgressDrawable(mProgressDrawable);
		}
		
		RelativeLayout.LayoutParams progressBarLp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		progressBarLp.addRule(RelativeLayout.CENTER_IN_PARENT);
		
		addView(mProgressBar, progressBarLp);
		
		FrameLayout parentLayout = (FrameLayout) activity.getWindow().getDecorView().findViewById(android.R.id.content);
		
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		parentLayout.addView(this, lp);
	}
	// }}}

	// {{ Delegate
	/**
	 * Set the interstitial view delegate
	 * 
	 * @param interstitialDelegate	interstitial view delegate 
	 */
	public void setInterstitialDelegate(SmartAdServerAdInterstitialViewDelegate interstitialDelegate) {
		this.mInterstitialDelegate = interstitialDelegate;
	}
	
	// }}}
	
	//------------------------//
	// {{{ Skip button case method 
	
	/**
	 * Add the skip button to the skin
	 */
	private void addSkipButton() {
		Button skipButton = new Button(getContext());
		skipButton.setId(SKIP_BUTTON_ID);
		skipButton.setTextColor(Color.WHITE);
		skipButton.setText("x");
		skipButton.setTextSize(24);
		skipButton.setPadding(0, 0, 2, 2);
		skipButton.setOnClickListener(this);
		skipButton.setBackgroundColor(Color.BLACK);
		
		RelativeLayout.LayoutParams buttonLp = new RelativeLayout.LayoutParams(mAd.getSkipPortraitRect().right - mAd.getSkipPortraitRect().left, mAd.getSkipPortraitRect().bottom - mAd.getSkipPortraitRect().top);
		int pd = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32, getResources().getDisplayMetrics()));
		buttonLp.setMargins(mAd.getSkipPortraitRect().left, mAd.getSkipPortraitRect().top,0,0);
		buttonLp.width = pd;
		buttonLp.height = pd;
		addView(skipButton, buttonLp);
	}
	
	// }}}
	
	//-----------------------------//
	// {{ SmartAdServerAdLoading delegate
	public void onAdDownloadComplete(SmartAdServerAd ad) {
		super.onAdDownloadComplete(ad);
		
		if( ( mAd != null ) && ( !mAd.hasTicked() ) ) {
			/* Ad is downloaded we can start the timer */
			mAd.setTimer();
			
			/* rotations 0 and 2 are portrait */
			if( ( mRotation.intValue() == Surface.ROTATION_0 ) || ( mRotation.intValue() == Surface.ROTATION_180 ) ) {
				mProgressBar.setVisibility(View.GONE);
				if( mAd.hasSkip() ) {
					addSkipButton();
				}
	
				if( mInterstitialDelegate != null ) {
					mInterstitialDelegate.onAppear(this);
				}
			}
			/* rotations 1 and 3 are landscape */
			else if( ( mRotation.intValue() == Surface.ROTATION_90 ) || ( mRotation.intValue() == Surface.ROTATION_270 ) ) {
				mProgressBar.setVisibility(View.GONE);
				if( mAd.hasSkip() ) {
					addSkipButton();
				}
				
				if( mInterstitialDelegate != null ) {
					mInterstitialDelegate.onAppear(this);
				}
			}
		}
		else {
			this.setVisibility(View.GONE);
		}
	}
	
	public void onAdImageDownloadComplete(Bitmap image, boolean isPortrait){
		super.onAdImageDownloadComplete(image, isPortrait);
		
		if( ( mAd != null ) && ( !mAd.hasTicked() ) ) {
			/* Ad is downloaded we can start the timer */
			mAd.setTimer();
			if( isPortrait && ( ( mRotation.intValue() == Surface.ROTATION_0 ) || ( mRotation.intValue() == Surface.ROTATION_180 ) ) ) {			
				/* portrait image is here ! */
				/* remove progress bar and display image */
				mProgressBar.setVisibility(View.GONE);
				
				if( mAd.hasSkip() ) {
					addSkipButton();
				}
				
				if( mInterstitialDelegate != null ) {
					mInterstitialDelegate.onAppear(this);
				}
			} 
			/* landscape image is here ! */
			else if( !isPortrait && ( ( mRotation.intValue() == Surface.ROTATION_90 ) || ( mRotation.intValue() == Surface.ROTATION_270 ) ) ) {
				mProgressBar.setVisibility(View.GONE);
				if( mAd.hasSkip() ) {
					addSkipButton();
				}
	
				if( mInterstitialDelegate != null ) {
					mInterstitialDelegate.onAppear(this);
				}
			}
		}
		else {
			this.setVisibility(View.GONE);
		}
	}
	
	// }}}
	
	// {{ SmartAdServerAdTimerDelegate
	public void onAdTimerTicked() {
		dismiss();
		
		if( mInterstitialDelegate != null ) {
			mInterstitialDelegate.onDisappear(this);
		}
		
		FrameLayout parentLayout = (FrameLayout) mActivity.getWindow().getDecorView().findViewById(android.R.id.content);
		parentLayout.removeView(this);
	}
	// }}}
	
	// {{{ OnClickListener 
	public void onClick(View view) {
		if( view.getId() == SKIP_BUTTON_ID ) {
			// cancel timer if any
			if( mAd.getTimer() != null ) {
				synchronized( mAd.getTimer( ) ) {
					mAd.getTimer().cancel();
					mAd.setTicked();
				}
			}
			
			// hide this view
			dismiss();
			
			// notify the delegate
			if( mInterstitialDelegate != null ) {
				mInterstitialDelegate.onDisappear(this);
			}
			
			FrameLayout parentLayout = (FrameLayout) mActivity.getWindow().getDecorView().findViewById(android.R.id.content);
			parentLayout.removeView(this);
		}
		else {
			super.onClick(view);
		}
					
	}
	// }}}
}
