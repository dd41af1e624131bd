/*
 * Shows one ad inside a RelativeLayout, building a focusable image, a video with a tap-catching
 * overlay, or a script-driven WebView according to the creative type of the ad object it receives.
 * The ad object reports progress through the delegate callbacks implemented here. Each callback
 * first updates the view and then forwards to the optional view-level delegate. The display
 * rotation read in the constructor decides whether portrait or landscape images, URLs and click
 * targets are used throughout. Clicks send a count request and then open the click URL through an
 * intent, and dismiss plays the exit transition named by the ad before hiding the view.
 */
package com.smartadserver.library;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import fr.haploid.animation.Flip3DAnimation;

import java.lang.reflect.Method;

/**
 * SmartAdServerAdView is the ad view you can insert in your layout.
 * It is able to display banners, video and HTML5 / audio creatives.
 */
public abstract class SmartAdServerAdView extends RelativeLayout implements SmartAdServerAd.SmartAdServerAdDelegate, View.OnClickListener {

    /**
     * Transition types used when the ad view is dismissed.
     */
    public static enum SmartAdServerAdViewTransition {
        /**
         * Each constant carries the integer that dismiss compares against the ad's transition
         * type; the numbers run 0 to 8 in declaration order.
         */
        NONE(0), FADE(1), MOVE_IN(2), PUSH(3), REVEAL(4), FLIP_FROM_LEFT(5), FLIP_FROM_RIGHT(6), CURL_UP(7), CURL_DOWN(8);

        private int mValue;

        SmartAdServerAdViewTransition(int v) {
            mValue = v;
        }

        public int getValue() {
            return mValue;
        }

        /**
         * Returns the number rather than the name, so concatenating PUSH into a string yields "3".
         */
        public String toString() {
            return Integer.toString(mValue);
        }
    };

    /**
     * Duration in milliseconds, as Animation.setDuration takes it, shared by every dismiss
     * animation and by both halves of the flips.
     */
    protected static final int TRANSITION_DURATION = 500;

    /**
     * Image view that draws a 3-pixel border over its content while focused or right after a
     * select key, so d-pad users can see which ad is selected.
     */
    protected class FocusableImageView extends ImageView {

        private final Paint mPaint;
        /**
         * Set by a select key and cleared again by the next draw.
         */
        private boolean mPressed;

        public FocusableImageView(Context context) {
            super(context);
            setFocusable(true);
            setClickable(true);

            // The stroke width is fixed here, while the color is chosen on each draw from the
            // outer view's pressed or focused color.
            mPaint = new Paint();
            mPaint.setStrokeWidth(3);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // Pressed wins over focus when both hold. Integer.MAX_VALUE in either color field
            // means unset and selects the built-in fallback color.
            if ((isFocused()) || mPressed) {
                if (mPressed) {
                    if (mPressedColor != Integer.MAX_VALUE) {
                        mPaint.setColor(mPressedColor);
                    } else {
                        mPaint.setColor(Color.rgb(0xFF, 0xF3, 0x7B));
                    }
                } else {
                    if (mFocusedColor != Integer.MAX_VALUE) {
                        mPaint.setColor(mFocusedColor);
                    } else {
                        mPaint.setColor(Color.rgb(0xFF, 0x66, 0x00));
                    }
                }

                // The pressed look lasts for one draw only; the next invalidation shows the focus
                // color again, or no border if focus has gone.
                mPressed = false;

                // The four lines trace the outermost pixel row and column, e.g. for a 100x50 view
                // from (0,0) to (99,0) to (99,49) to (0,49) and back.
                canvas.drawLine(0, 0, getWidth() - 1, 0, mPaint);
                canvas.drawLine(getWidth() - 1, 0, getWidth() - 1, getHeight() - 1, mPaint);
                canvas.drawLine(getWidth(), getHeight() - 1, 0, getHeight() - 1, mPaint);
                canvas.drawLine(0, getHeight() - 1, 0, 0, mPaint);
            }
        }

        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event) {
            // D-pad center counts only on ACTION_DOWN, while ENTER is accepted on any action;
            // either marks the view pressed and forces a redraw so the pressed border appears.
            if ((event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DPAD_CENTER) || (keyCode == KeyEvent.KEYCODE_ENTER)) {
                mPressed = true;
                invalidate();
            }
            // Passing the key on keeps the standard View key handling for this clickable view.
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Delegate methods for <i>SmartAdServerAdView</i> loading
     */
    public static interface SmartAdServerAdViewDelegate {
        /**
         * Notify through {@link SmartAdServerAdViewDelegate} that ad download is complete
         * 
         * @param adview : the ad view passed to the result of the ad loading
         */
        public void onAdDownloadComplete(SmartAdServerAdView adview);

        /**
         * Notify through {@link SmartAdServerAdViewDelegate} that ad download is failed.
         * 
         * @param adview : the ad view passed to the result of the ad loading
         */
        public void onAdDownloadFailed(SmartAdServerAdView adview);

        /**
         * Notify through {@link SmartAdServerAdViewDelegate} that image download is complete.
         * 
         * @param adview : the ad view passed to the result of the ad loading
         * @param portrait : if false, the image for landscape is downloaded
         */
        public void onAdImageDownloadComplete(SmartAdServerAdView adview, boolean portrait);

        /**
         * Notify through {@link SmartAdServerAdViewDelegate} that image download is failed.
         * 
         * @param adview : the ad view passed to the result of the ad loading
         * @param portrait : if false, the image for landscape is downloaded
         */
        public void onAdImageDownloadFailed(SmartAdServerAdView adview, boolean portrait);

        /**
         * Notify through {@link SmartAdServerAdViewDelegate} that ad was clicked, before its URL is opened
         * 
         * @param adview : the ad view passed to the result of the ad loading
         */
        public void onClick(SmartAdServerAdView adview);
    }

    /**
     * Holds the banner image and receives every image that matches the current orientation; reset
     * replaces it with a new instance.
     */
    protected FocusableImageView mImageView;
    /**
     * Created only by setup, for HTML5 and audio creatives that carry a script.
     */
    protected WebView mWebView;
    /**
     * Created by setup for video creatives whose URL for the current orientation is non-empty.
     */
    protected VideoView mVideoView;
    /**
     * View that takes the ad's place in a flip dismiss; dismiss uses a flip only when this is
     * non-null.
     */
    protected View mRotatingView;
    /**
     * Ad currently shown; null until a download callback stores it, and onClick and dismiss do
     * nothing while it is null.
     */
    protected SmartAdServerAd mAd;
    /**
     * Optional listener; every forwarding call checks it for null first.
     */
    protected SmartAdServerAdViewDelegate mDelegate;
    /**
     * Holds a Surface.ROTATION_* value. ROTATION_0 and ROTATION_180 select portrait assets,
     * ROTATION_90 and ROTATION_270 select landscape assets.
     */
    protected Integer mRotation;

    /**
     * Color of the selection border when keys (d-pad) are used to select an ad
     */
    protected int mFocusedColor = Integer.MAX_VALUE;

    /**
     * Color of the selection border when the ad is pressed
     */
    protected int mPressedColor = Integer.MAX_VALUE;

    /**
     * Progress drawable
     */
    protected Drawable mProgressDrawable;

    /**
     * Fixed id given to the image view both at construction and in reset.
     */
    private static final int IMAGE_VIEW_ID = 10000;

    /**
     * Instantiates a new SmartAdServerAdView, reads the display rotation and adds the image view
     * 
     * @param context
     * @param attrs
     */
    public SmartAdServerAdView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Default display of the window manager; its rotation fixes the orientation this class
        // uses for the view's assets.
        Display display = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        mRotation = 0;
        // getRotation is looked up by reflection, falling back to getOrientation when unavailable
        try {
            // getMethod throws NoSuchMethodException rather than returning null when getRotation
            // is absent, so in that case the fallback to getOrientation runs from the catch block.
            Method getRotation = display.getClass().getMethod("getRotation", (Class[]) null);
            if (getRotation != null)
                mRotation = (Integer) getRotation.invoke(display, (Object[]) null);
            else
                mRotation = display.getOrientation();
        } catch (Exception e) {
            mRotation = display.getOrientation();
        }

        // The image view is the first child, wrapping its content and centered horizontally;
        // adjustViewBounds lets it keep the bitmap's aspect ratio when its size is constrained.
        mImageView = new FocusableImageView(getContext());
        mImageView.setId(IMAGE_VIEW_ID);
        mImageView.setOnClickListener(this);
        mImageView.setAdjustViewBounds(true);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(CENTER_HORIZONTAL);
        addView(mImageView, layoutParams);
    }

    public SmartAdServerAdView(Context context) {
        this(context, null);
    }

    @Override
    public void onAdDownloadComplete(SmartAdServerAd ad) {
        // The ad must be stored before setup runs, because setup reads every creative field from
        // mAd.
        mAd = ad;
        setBackgroundColor(ad.getBackgroundColor());
        setup();

        if (mDelegate != null) {
            // The view delegate hears of success only after setup has added any video or web
            // content.
            mDelegate.onAdDownloadComplete(this);
        }
    }

    @Override
    public void onAdDownloadFailed(SmartAdServerAd ad) {
        // A null ad leaves nothing to show, so the view is hidden; a non-null ad is still laid out
        // with whatever content it holds.
        if (ad == null) {
            setVisibility(View.GONE);
        } else {
            mAd = ad;
            setup();

            // Images already present in the ad are replayed through the image callback, so the
            // image view is filled and the delegate gets image notifications before the failure
            // notification.
            if (ad.getPortraitImage() != null) {
                onAdImageDownloadComplete(ad.getPortraitImage(), true);
            }

            if (ad.getLandscapeImage() != null) {
                onAdImageDownloadComplete(ad.getLandscapeImage(), false);
            }
        }

        if (mDelegate != null) {
            mDelegate.onAdDownloadFailed(this);
        }
    }

    @Override
    public void onAdImageDownloadComplete(Bitmap bmp, boolean portrait) {
        // A bitmap is shown only when it matches the current orientation; e.g. with mRotation at
        // ROTATION_90 a portrait bitmap is ignored and a landscape one is set. The delegate is
        // told in both cases.
        if ((portrait) && ((mRotation == Surface.ROTATION_0) || (mRotation == Surface.ROTATION_180))) {
            mImageView.setImageBitmap(bmp);
        } else if ((!portrait) && ((mRotation == Surface.ROTATION_90) || (mRotation == Surface.ROTATION_270))) {
            mImageView.setImageBitmap(bmp);
        }

        if (mDelegate != null) {
            mDelegate.onAdImageDownloadComplete(this, portrait);
        }
    }

    @Override
    public void onAdImageDownloadFailed(boolean portrait) {
        // Only a failure for the orientation in use hides the view; a failed landscape image while
        // upright leaves it visible, though the delegate still hears of it.
        if ((portrait) && ((mRotation == Surface.ROTATION_0) || (mRotation == Surface.ROTATION_180))) {
            setVisibility(View.GONE);
        } else if ((!portrait) && ((mRotation == Surface.ROTATION_90) || (mRotation == Surface.ROTATION_270))) {
            setVisibility(View.GONE);
        }

        if (mDelegate != null) {
            mDelegate.onAdImageDownloadFailed(this, portrait);
        }
    }

    /**
     * Serves both the image view and the transparent button over a video, so taps on either end up
     * here.
     */
    @Override
    public void onClick(View v) {
        if (mAd == null) {
            return;
        }

        // The count request goes out before the URL opens and is sent even when the click URL is
        // empty; a rotation outside the four Surface values does nothing.
        if ((mRotation == Surface.ROTATION_0) || (mRotation == Surface.ROTATION_180)) {
            SmartAdServerAPI.getInstance().sendCountClickRequest(mAd.getPortraitCountClickUrl());
            if (mAd.getPortraitClickUrl() != null && mAd.getPortraitClickUrl().length() > 0) {
                openUrl(mAd.getPortraitClickUrl());
            }
        } else if ((mRotation == Surface.ROTATION_90) || (mRotation == Surface.ROTATION_270)) {
            SmartAdServerAPI.getInstance().sendCountClickRequest(mAd.getLandscapeCountClickUrl());
            if (mAd.getLandscapeClickUrl() != null && mAd.getLandscapeClickUrl().length() > 0) {
                openUrl(mAd.getLandscapeClickUrl());
            }
        }
    }

    /**
     * Allows to set a delegate to the ad view
     * 
     * @param delegate : {@link SmartAdServerAdViewDelegate}
     */
    public void setDelegate(SmartAdServerAdViewDelegate delegate) {
        mDelegate = delegate;
    }

    /**
     * Set a rotating view for 3D transition
     * 
     * @param view : the view to rotate
     */
    public void setRotatingView(View view) {
        mRotatingView = view;
    }

    /**
     * Set the progress drawable
     * 
     * @param progressDrawable : Drawable to use
     */
    public void setProgressDrawable(Drawable progressDrawable) {
        mProgressDrawable = progressDrawable;
    }

    /**
     * Set focused color
     * 
     * @param color : Focused color
     */
    public void setFocusedColor(int color) {
        // Passing Integer.MAX_VALUE brings back the built-in focus border color.
        mFocusedColor = color;
    }

    /**
     * Set pressed color
     * 
     * @param color : Pressed color
     */
    public void setPressedColor(int color) {
        mPressedColor = color;
    }

    /**
     * Remove everything from the view and add a new image view.
     */
    public void reset() {
        // Removes every child, including any video, overlay button or web view added by setup,
        // then adds a fresh image view with the same id, listener and centering; mAd, mDelegate
        // and mRotation are left as they were.
        this.removeViews(0, this.getChildCount());

        mImageView = new FocusableImageView(getContext());
        mImageView.setId(IMAGE_VIEW_ID);
        mImageView.setOnClickListener(this);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(CENTER_HORIZONTAL);
        addView(mImageView, layoutParams);
    }

    /**
     * Builds the content for mAd's creative type and requires mAd to be non-null. A creative type
     * matching none of the branches adds nothing.
     */
    private void setup() {
        if (mAd.getCreativeType() == SmartAdServerAd.SmartAdServerAdType.BANNER.getValue()) {
            // A banner hides the view only when the current orientation has neither a creative URL
            // nor an image; the bitmap itself reaches the image view through the image callback.
            if ((mRotation == Surface.ROTATION_0) || (mRotation == Surface.ROTATION_180)) {
                if ((mAd.getCreativeType() == SmartAdServerAd.SmartAdServerAdType.BANNER.getValue())
                        && ((mAd.getCreativePortraitUrl() == null || mAd.getCreativePortraitUrl().length() == 0) && (mAd.getPortraitImage() == null))) {
                    setVisibility(View.GONE);
                }
            } else if ((mRotation == Surface.ROTATION_90) || (mRotation == Surface.ROTATION_270)) {
                if ((mAd.getCreativeType() == SmartAdServerAd.SmartAdServerAdType.BANNER.getValue())
                        && ((mAd.getCreativeLandscapeUrl() == null || mAd.getCreativeLandscapeUrl().length() == 0) && (mAd.getLandscapeImage() == null))) {
                    setVisibility(View.GONE);
                }
            }
        } else if (mAd.getCreativeType() == SmartAdServerAd.SmartAdServerAdType.VIDEO.getValue()) {
            final RelativeLayout.LayoutParams layoutParams;
            // Interstitials fill the parent; any other subclass takes the full width and the
            // creative's height, passed as a pixel size to LayoutParams.
            if (this instanceof SmartAdServerAdInterstitialView) {
                layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            } else {
                layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, mAd.getCreativeHeight());
            }
            if ((mRotation == Surface.ROTATION_0) || (mRotation == Surface.ROTATION_180)) {
                if ((mAd.getCreativePortraitUrl() == null) || (mAd.getCreativePortraitUrl().length() == 0)) {
                    setVisibility(View.GONE);
                } else {
                    mVideoView = new VideoView(getContext());
                    final Button b = new Button(getContext());
                    b.setBackgroundResource(0);
                    b.setOnClickListener(this);
                    addView(mVideoView, layoutParams);
                    // The button has no background and is added after the video with the same
                    // params, so it lies over the video and turns taps into onClick calls.
                    addView(b, layoutParams);

                    mVideoView.setVideoURI(Uri.parse(mAd.getCreativePortraitUrl()));
                    // Playback starts at once and the video takes focus.
                    mVideoView.start();
                    mVideoView.requestFocus();
                }
            } else if ((mRotation == Surface.ROTATION_90) || (mRotation == Surface.ROTATION_270)) {
                if ((mAd.getCreativeLandscapeUrl() == null) || (mAd.getCreativeLandscapeUrl().length() == 0)) {
                    setVisibility(View.GONE);
                } else {
                    mVideoView = new VideoView(getContext());
                    final Button b = new Button(getContext());
                    b.setBackgroundResource(0);
                    b.setOnClickListener(this);
                    addView(mVideoView, layoutParams);
                    addView(b, layoutParams);

                    mVideoView.setVideoURI(Uri.parse(mAd.getCreativeLandscapeUrl()));
                    mVideoView.start();
                    mVideoView.requestFocus();
                }
            }
        } else if ((mAd.getCreativeType() == SmartAdServerAd.SmartAdServerAdType.AUDIO.getValue()) || (mAd.getCreativeType() == SmartAdServerAd.SmartAdServerAdType.HTML5.getValue())) {
            final RelativeLayout.LayoutParams layoutParams;
            if (this instanceof SmartAdServerAdInterstitialView) {
                layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            } else {
                layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, mAd.getCreativeHeight());
            }

            // Without a script nothing is added for these types and the view keeps its current
            // children.
            if (mAd.getCreativeScript() != null) {
                mWebView = new WebView(getContext());
                mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
                // JavaScript is enabled so that the creative's script can run inside the page.
                mWebView.getSettings().setJavaScriptEnabled(true);
                addView(mWebView, layoutParams);

                // Logs the whole creative markup at debug level under the tag "html".
                Log.d("html", mAd.getCreativeScript());
                // With a null base URL and null history URL the markup is loaded directly as UTF-8
                // HTML.
                mWebView.loadDataWithBaseURL(null, mAd.getCreativeScript(), "text/html", "utf-8", null);
            }
        }
    }

    /**
     * Notifies the delegate before any intent is built, so it hears of each click that reaches
     * here, even when no activity can handle the URL.
     */
    private void openUrl(String url) {
        if (mDelegate != null) {
            mDelegate.onClick(this);
        }

        Intent browserIntent = null;
        // Scheme prefixes are matched case-sensitively with startsWith.
        if (url.startsWith("tel:")) {
            browserIntent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
        } else if (url.startsWith("sms:")) {
            browserIntent = new Intent(Intent.ACTION_VIEW);

            // The address is everything after the four characters of "sms:"; a bare "sms:" opens
            // the messaging type with no address.
            if (url.length() > 4) {
                browserIntent.putExtra("address", url.substring(4));
            }

            browserIntent.setType("vnd.android-dir/mms-sms");
        } else if (url.startsWith("mailto:")) {
            browserIntent = new Intent(Intent.ACTION_SEND);
            browserIntent.setType("plain/text");

            // The recipient is everything after the seven characters of "mailto:", wrapped in the
            // one-element array that EXTRA_EMAIL takes.
            if (url.length() > 7) {
                String[] recipients = { url.substring(7) };
                browserIntent.putExtra(android.content.Intent.EXTRA_EMAIL, recipients);
            }
        } else {
            // Any other URL, http and https included, opens with ACTION_VIEW in whatever app
            // handles its scheme.
            browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        }

        try {
            getContext().startActivity(browserIntent);
        } catch (ActivityNotFoundException e) {
            // Silent
        }
    }

    /**
     * Starts the exit transition named by the ad's transition type and does nothing while mAd is
     * null. NONE, CURL_UP, CURL_DOWN, any unknown value, and flips without a rotating view all
     * hide the view at once.
     */
    protected void dismiss() {
        if (mAd != null) {
            int transitionType = mAd.getTransitionType();

            if (transitionType == SmartAdServerAdViewTransition.FADE.getValue()) {
                AlphaAnimation alphaAnim = new AlphaAnimation(1.0f, 0.0f);
                alphaAnim.setDuration(TRANSITION_DURATION);
                alphaAnim.setRepeatCount(0);
                // Fill-after holds the faded frame until the hide listener sets the view GONE, so
                // the view does not snap back to full opacity in between.
                alphaAnim.setFillAfter(true);
                alphaAnim.setAnimationListener(mHideAnimationListener);
                startAnimation(alphaAnim);
            } else if ((transitionType == SmartAdServerAdViewTransition.MOVE_IN.getValue()) || (transitionType == SmartAdServerAdViewTransition.PUSH.getValue())) {
                // Slides right by the view's own width, the same motion for MOVE_IN and PUSH; a
                // 320-pixel-wide view ends 320 pixels to the right.
                TranslateAnimation moveOutAnim = new TranslateAnimation(0, getWidth(), 0, 0);
                moveOutAnim.setDuration(TRANSITION_DURATION);
                moveOutAnim.setRepeatCount(0);
                moveOutAnim.setFillAfter(true);
                moveOutAnim.setAnimationListener(mHideAnimationListener);
                startAnimation(moveOutAnim);
            } else if (transitionType == SmartAdServerAdViewTransition.REVEAL.getValue()) {
                // With no pivot arguments the scale runs about the top-left corner, so the view
                // shrinks toward that corner.
                ScaleAnimation shrinkAnim = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f);
                shrinkAnim.setDuration(TRANSITION_DURATION);
                shrinkAnim.setRepeatCount(0);
                shrinkAnim.setFillAfter(true);
                shrinkAnim.setAnimationListener(mHideAnimationListener);
                startAnimation(shrinkAnim);
            } else if ((transitionType == SmartAdServerAdViewTransition.FLIP_FROM_LEFT.getValue()) && (mRotatingView != null)) {
                // The rotating view stays hidden through the first half and is shown only when the
                // listener starts the second half.
                mRotatingView.setVisibility(View.GONE);
                final float centerX = getWidth() / 2.0f;
                final float centerY = getHeight() / 2.0f;
                // First half of the flip, built with angles 0 and 90 around this view's center;
                // for a 300x250 view the pivot is (150, 125). Its listener continues the flip on
                // the rotating view.
                Flip3DAnimation rotation = new Flip3DAnimation(0, 90, centerX, centerY);
                rotation.setDuration(TRANSITION_DURATION);
                rotation.setRepeatCount(0);
                rotation.setInterpolator(new AccelerateInterpolator());
                rotation.setAnimationListener(mFlipFromLeftAnimationListener);
                startAnimation(rotation);
            } else if ((transitionType == SmartAdServerAdViewTransition.FLIP_FROM_RIGHT.getValue()) && (mRotatingView != null)) {
                mRotatingView.setVisibility(View.GONE);
                final float centerX = getWidth() / 2.0f;
                final float centerY = getHeight() / 2.0f;
                // Mirror of the left flip with -90; its listener then starts the rotating view
                // from 90.
                Flip3DAnimation rotation = new Flip3DAnimation(0, -90, centerX, centerY);
                rotation.setDuration(TRANSITION_DURATION);
                rotation.setRepeatCount(0);
                rotation.setInterpolator(new AccelerateInterpolator());
                rotation.setAnimationListener(mFlipFromRightAnimationListener);
                startAnimation(rotation);
            } else {
                setVisibility(View.GONE);
            }
        }
    }

    /**
     * Finishes a left flip: this view is hidden while the rotating view is shown, focused and
     * animated from -90 back to 0.
     */
    private Animation.AnimationListener mFlipFromLeftAnimationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Posting defers the swap until the end callback has returned, to a later pass of the
            // UI thread's message queue.
            post(new Runnable() {
                @Override
                public void run() {
                    // The pivot is measured on this view before it is set GONE and applied to the
                    // rotating view.
                    final float centerX = getWidth() / 2.0f;
                    final float centerY = getHeight() / 2.0f;
                    Flip3DAnimation rotation = new Flip3DAnimation(-90, 0, centerX, centerY);
                    setVisibility(GONE);
                    mRotatingView.setVisibility(VISIBLE);
                    mRotatingView.requestFocus();
                    rotation.setDuration(TRANSITION_DURATION);
                    rotation.setRepeatCount(0);
                    // Deceleration pairs with the accelerating first half.
                    rotation.setInterpolator(new DecelerateInterpolator());
                    mRotatingView.startAnimation(rotation);
                }
            });
        }
    };

    /**
     * Same sequence as the left flip, but the rotating view starts from 90.
     */
    private Animation.AnimationListener mFlipFromRightAnimationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            post(new Runnable() {
                @Override
                public void run() {
                    final float centerX = getWidth() / 2.0f;
                    final float centerY = getHeight() / 2.0f;
                    Flip3DAnimation rotation = new Flip3DAnimation(90, 0, centerX, centerY);
                    setVisibility(GONE);
                    mRotatingView.setVisibility(VISIBLE);
                    mRotatingView.requestFocus();
                    rotation.setDuration(TRANSITION_DURATION);
                    rotation.setRepeatCount(0);
                    rotation.setInterpolator(new DecelerateInterpolator());
                    mRotatingView.startAnimation(rotation);
                }
            });
        }
    };

    /**
     * Shared end step of the fade, slide and shrink transitions; the view ends GONE, so it no
     * longer takes space in the layout.
     */
    private Animation.AnimationListener mHideAnimationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            setVisibility(View.GONE);
        }
    };
}
