/*
 * Extends the base ad view with a collapsible banner. When an expandable ad arrives while the view
 * is visible, a tappable text bar and a spinner are added above or below the image. Showing or
 * hiding the image expands or collapses the banner. Image arrivals, the ad's display timer and
 * taps on the bar drive this toggle, which also arms the ad's timer and reports to an optional
 * SmartAdServerAdBannerViewDelegate. The inner FocusableTextView draws a border when the bar is
 * focused or activated by key.
 */
package com.smartadserver.library;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class SmartAdServerAdBannerView extends SmartAdServerAdView {

	/*
	 * Constants
	 */
	private static final int EXPAND_LAYOUT_ID = 10002;
	private static final int EXPAND_TEXT_ID = 10003;
	
	public interface SmartAdServerAdBannerViewDelegate {
		// Expanding the ad view
		public void onExpand(SmartAdServerAdBannerView view);
		// Unexpanding the ad view
		public void onUnexpand(SmartAdServerAdBannerView view);
	}
	
	/*
	 * Private members
	 */
	private SmartAdServerAdBannerViewDelegate mBannerDelegate;
	/**
	 * Created only when an expandable ad arrives while this view is visible.
	 */
	private FocusableTextView mExpandTextView;
	private ProgressBar mProgressBar;
	
	public SmartAdServerAdBannerView(Context context) {
		this(context, null);
	}
	public SmartAdServerAdBannerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/*
	 * Ad lifecycle
	 */
	public void onAdDownloadComplete(SmartAdServerAd ad) {
		// Call the parent
		super.onAdDownloadComplete(ad);
		
		// Custom code only if the ad is displayed
		if (this.getVisibility() == View.VISIBLE && ad.isExpandable()) {
			// <- Expanded content creation
	        // Layout
	        RelativeLayout expandLayout = new RelativeLayout(this.getContext());
			// Set the id
			expandLayout.setId(SmartAdServerAdBannerView.EXPAND_LAYOUT_ID);
	        // Display text
	        mExpandTextView = new FocusableTextView(this.getContext());
	        mExpandTextView.setId(SmartAdServerAdBannerView.EXPAND_TEXT_ID);
	        
	        mExpandTextView.setText(ad.getText());
	        mExpandTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
	        mExpandTextView.setBackgroundColor(ad.getBackgroundColor());
	        mExpandTextView.setTextColor(ad.getTextColor());
	        mExpandTextView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
			// Taps on the bar come back to this view's onClick, where EXPAND_TEXT_ID selects the
			// expand toggle.
			mExpandTextView.setOnClickListener(this);
	        expandLayout.addView(mExpandTextView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));

	        // Progress
	        mProgressBar = new ProgressBar(this.getContext(), null, android.R.attr.progressBarStyleSmall);
	        // Spins until the image for the current rotation arrives in onAdImageDownloadComplete.
	        mProgressBar.setIndeterminate(true);
	        // Set the custom progress drawable if needed
            if (mProgressDrawable != null) {
            	mProgressBar.setProgressDrawable(mProgressDrawable);
			}
            RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	        progressParams.addRule(RelativeLayout.CENTER_VERTICAL);
			expandLayout.addView(mProgressBar, progressParams);

			// Layout params
	        RelativeLayout.LayoutParams expandLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

	        // When expanding from the top, the bar sits below the image. Otherwise the bar is
	        // added with default params and the image is moved below it with the new params.
	        if (ad.isExpandableFromTop()) {
	        	// Expand layout below image
				expandLayoutParams.addRule(RelativeLayout.BELOW, this.mImageView.getId());
				// Add the layout
				this.addView(expandLayout, expandLayoutParams);
	        } else {
	        	// Expand layout above image
				this.addView(expandLayout);
				expandLayoutParams.addRule(RelativeLayout.BELOW, expandLayout.getId());
				this.mImageView.setLayoutParams(expandLayoutParams);
	        }
			// ->

		}
	}
	
	public void onAdImageDownloadComplete(Bitmap image, boolean isPortrait) {
		// Call the parent
		super.onAdImageDownloadComplete(image, isPortrait);

		// Custom code
		if (mAd == null) {
			return;
		}
		
		// The second test groups as (expandable and not expanded) or ticked. An expandable ad
		// marked expanded that has not ticked opens. Expandable=true with expanded=false
		// collapses. Any ticked ad collapses. This runs on each image arrival, so the second image
		// repeats the decision.
		if (mAd.isExpandable() && mAd.isExpanded() && !mAd.hasTicked()) {
			this.expand();
		} else if (mAd.isExpandable() && !mAd.isExpanded() || mAd.hasTicked()) {
			this.unexpand();
		}
		
		// Hide the progress once the image for the current orientation is there
		if (mAd.isExpandable() && mProgressBar != null && isPortrait && (mRotation == Surface.ROTATION_0 || mRotation == Surface.ROTATION_180)) {
			// Portrait images count for rotation 0 or 180 and landscape images for 90 or 270; the
			// spinner hides only when the image matching the current rotation arrives.
			mProgressBar.setVisibility(View.GONE);
		} else if (mAd.isExpandable() && mProgressBar != null && !isPortrait && (mRotation == Surface.ROTATION_90 || mRotation == Surface.ROTATION_270)) {
			mProgressBar.setVisibility(View.GONE);
		}
	}
	
	public void onAdTimerTicked() {
		// A tick collapses the banner only while the image is still showing.
		if (mAd.isExpandable() && mImageView.getVisibility() == View.VISIBLE) {
			this.unexpand();
		}
	}
	
	/*
	 * Click management
	 */
	public void onClick(View v) {
		// Tapping the bar toggles the banner: a visible image collapses it, a hidden one reopens
		// it.
		if (v.getId() == SmartAdServerAdBannerView.EXPAND_TEXT_ID) {
			if (mImageView.getVisibility() == View.VISIBLE) {
				// If the timer is not null, cancel it so we know the ad is ticked
				if (mAd.getTimer() != null) {
					// Cancelling and marking the ad ticked stops the pending task from firing
					// later and makes later image arrivals collapse rather than reopen.
					synchronized (mAd.getTimer()) {
						mAd.getTimer().cancel();
						mAd.setTicked();
					}
				}
				this.unexpand();
			} else {
				// expand arms a new timer through setTimer, which clears mTicked again.
				this.expand();
			}
		} else {
			// Taps on anything other than the bar keep the base view's click handling.
			super.onClick(v);
		}
	}
	
	/*
	 * Delegate management
	 */
	public void setBannerDelegate(SmartAdServerAdBannerViewDelegate bannerDelegate) {
		mBannerDelegate = bannerDelegate;
	}
	
	/*
	 * Expand management
	 */
	private void expand() {
		// Make the image appear
		mImageView.setVisibility(View.VISIBLE);
		// Start the timer
		mAd.setTimer();
		
		// Call the delegate
		if (mBannerDelegate != null) {
			// Reported after the image is visible and the timer is armed.
			mBannerDelegate.onExpand(this);
		}
	}
	/**
	 * Collapsing leaves any armed timer alone; a later tick then does nothing because the image is
	 * already hidden.
	 */
	private void unexpand() {
		// Make the image disappear
		mImageView.setVisibility(View.GONE);
		
		// Call the delegate
		if (mBannerDelegate != null) {
			mBannerDelegate.onUnexpand(this);
		}
	}
	
	private class FocusableTextView extends TextView {
		/**
		 * Set by a key press and cleared after the next draw, so the pressed border lasts one draw
		 * pass.
		 */
		private boolean mPressed;
		private final Paint mPaint;
		public FocusableTextView(Context context) {
			super(context);
	        // Focusable 
			this.setFocusable(true);
			// Clickable
			this.setClickable(true);
			// Create the paint object
			mPaint = new Paint();
			// Each border line is 3 pixels wide.
			mPaint.setStrokeWidth(3);
		}
	    protected void onDraw(Canvas canvas) {
	    	super.onDraw(canvas);
	    	if (isFocused() || mPressed) {
	    		// Set the color
	    		if (mPressed) {
	    			// Integer.MAX_VALUE is treated as unset, so the built-in colour is used
	    			// instead.
	    			if (mPressedColor != Integer.MAX_VALUE) {
		    			mPaint.setColor(mPressedColor);
	    			} else {
		    			mPaint.setColor(Color.rgb(255, 243, 123));
	    			}
	    		} else {
	    			if (mFocusedColor != Integer.MAX_VALUE) {
    					mPaint.setColor(mFocusedColor);
	    			} else {
    					mPaint.setColor(Color.rgb(255, 102, 0));
	    			}
	    		}
	    		// Reinit the pressed state
	    		mPressed = false;
	    		// Draw the lines
	    		canvas.drawLine(0, 0, this.getWidth() - 1, 0, mPaint);
	    		// With the top line above, these lines outline the view's edges. The right and
	    		// bottom lines sit at width-1 and height-1 so they stay inside the drawn area.
	    		canvas.drawLine(this.getWidth() - 1, 0, this.getWidth() - 1, this.getHeight() - 1, mPaint);
	    		canvas.drawLine(this.getWidth(), this.getHeight() - 1, 0, this.getHeight() - 1, mPaint);
	    		canvas.drawLine(0, this.getHeight() - 1, 0, 0, mPaint);
	        }
	    }
	    public boolean onKeyDown(int keyCode, KeyEvent event) {
	    	if( event.getAction()==KeyEvent.ACTION_DOWN &&
	    	        keyCode==KeyEvent.KEYCODE_DPAD_CENTER || keyCode==KeyEvent.KEYCODE_ENTER){
    			// invalidate forces onDraw to show the pressed border.
    			mPressed = true;
    			this.invalidate();
	    	}
	        // The key still goes to TextView handling, so the click reaches onClick as usual.
	        return super.onKeyDown(keyCode, event);
	    }
	}

}
