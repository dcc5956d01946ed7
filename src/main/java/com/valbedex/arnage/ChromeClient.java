/*
 * Intercepts a WebView's full-screen video requests and, when the custom view holds a focused
 * VideoView, replaces that VideoView with an AdVideo built around it. Subclasses decide how to
 * show and hide the result through onShowAdView and onHideAdView. The callback handed to
 * onShowAdView stops playback, clears mAdVideo and passes the hide on to the WebView's own
 * callback. Activity hooks forward to the current AdVideo and return true when there is none, so
 * they can be called at any time.
 */
package com.valbedex.arnage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.widget.MediaController;
import android.widget.VideoView;

import com.valbedex.arnage.common.ActivityStub;

public abstract class ChromeClient extends WebChromeClient implements ActivityStub {
	protected Activity mActivity;
	protected Bundle mParameters;
	/**
	 * Video currently shown in place of the web player; null before any is shown and after the
	 * subclass reports it hidden.
	 */
	protected AdVideo mAdVideo;
	
	public ChromeClient(Activity activity, Bundle parameters) {
		mActivity = activity;
		mParameters = parameters;
	}
	
	protected AdVideo getVideo() {
		return mAdVideo;
	}
	
	/**
	 * Overridable factory; the default gives the video a new MediaController, which AdVideo stores
	 * and replays onto its core once loaded.
	 */
	protected AdVideo createVideoView(Context context, VideoView videoView) {
		AdVideo video = new AdVideo(context, videoView);
		video.setMediaController(new MediaController(context));
		return video;
	}
	
	public abstract void onHideAdView();
	
	/**
	 * The subclass displays view and calls callback.onAdViewHidden once it has removed it; that
	 * call is what stops playback and tells the WebView.
	 */
	public abstract void onShowAdView(View view, AdViewCallback callback);
	
	
	/* (non-Javadoc)
	 * @see com.valbedex.arnage.common.ActivityStub#onPause()
	 */
	@Override
	public boolean onPause() {
		// Each activity hook forwards to the current AdVideo, or returns true when none is shown.
		return (mAdVideo!=null) ? mAdVideo.onPause() : true;
	}
	
	/* (non-Javadoc)
	 * @see com.valbedex.arnage.common.ActivityStub#onResume()
	 */
	@Override
	public boolean onResume() {
		return (mAdVideo!=null) ? mAdVideo.onResume() : true;
	}
	
	/* (non-Javadoc)
	 * @see com.valbedex.arnage.common.ActivityStub#onNewIntent(android.content.Intent)
	 */
	@Override
	public boolean onNewIntent(Intent intent) {
		return (mAdVideo!=null) ? mAdVideo.onNewIntent(intent) : true;
	}

	/* (non-Javadoc)
	 * @see com.valbedex.arnage.common.ActivityStub#onDestroy()
	 */
	@Override
	public boolean onDestroy() {
		return (mAdVideo!=null) ? mAdVideo.onDestroy() : true;
	}

	/* (non-Javadoc)
	 * @see com.valbedex.arnage.common.ActivityStub#onBackPressed()
	 */
	@Override
	public boolean onBackPressed() {
		return (mAdVideo!=null) ? mAdVideo.onBackPressed() : true;
	}

	/* (non-Javadoc)
	 * @see com.valbedex.arnage.common.ActivityStub#onActivityResult_2(int, int, android.content.Intent)
	 */
	@Override
	public boolean onActivityResult_2(int requestCode, int resultCode, Intent data) {
		return (mAdVideo!=null) ? mAdVideo.onActivityResult_2(requestCode, resultCode, data) : true;
	}

	/* (non-Javadoc)
	 * @see com.valbedex.arnage.common.ActivityStub#onCreateOptionsMenu(android.view.Menu)
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return (mAdVideo!=null) ? mAdVideo.onCreateOptionsMenu(menu) : true;
	}

	/* (non-Javadoc)
	 * @see com.valbedex.arnage.common.ActivityStub#onPrepareOptionsMenu(android.view.Menu)
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return (mAdVideo!=null) ? mAdVideo.onPrepareOptionsMenu(menu) : true;
	}

	/* (non-Javadoc)
	 * @see com.valbedex.arnage.common.ActivityStub#onOptionsItemSelected(android.view.MenuItem)
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return (mAdVideo!=null) ? mAdVideo.onOptionsItemSelected(item) : true;
	}
	
	/* (non-Javadoc)
	 * @see com.valbedex.arnage.common.ActivityStub#onKeyUp(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return (mAdVideo!=null) ? mAdVideo.onKeyUp(keyCode, event) : true;
	}
	
	/* (non-Javadoc)
	 * @see android.webkit.WebChromeClient#onHideCustomView()
	 */
	@Override
    public void onHideCustomView() {
		onHideAdView();
    }
	
	/* (non-Javadoc)
	 * @see android.webkit.WebChromeClient#onShowCustomView(android.view.View, android.webkit.WebChromeClient.CustomViewCallback)
	 */
	@Override
    public void onShowCustomView(View view, final CustomViewCallback callback) {
		// Only a ViewGroup whose focused child is a VideoView is replaced; anything else gets the
		// default WebChromeClient handling.
		if(view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup)view;
			View child = ((ViewGroup)group).getFocusedChild();

			if(child instanceof VideoView) {
				VideoView videoView = (VideoView)child;

				// Swap the web view's video view for an ad-enabled one
				mAdVideo = createVideoView(view.getContext(), videoView);

				// Completion and error both ask the subclass to hide the ad view.
				mAdVideo.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						onHideAdView();
					}
				});
				mAdVideo.setOnErrorListener(new MediaPlayer.OnErrorListener() {
					@Override
					public boolean onError(MediaPlayer mp, int what, int extra) {
						onHideAdView();
						return false;
					}
				});

				// The AdVideo takes the VideoView's slot and layout params; the VideoView itself
				// was passed to AdVideo, which hands it to the core factory once the library
				// loads.
				group.removeView(videoView);
				group.addView(mAdVideo, videoView.getLayoutParams());

				onShowAdView(view, new AdViewCallback() {
					@Override
					public void onAdViewHidden() {
						// Stops playback, then clears mAdVideo so the activity hooks fall back to
						// their defaults.
						if(mAdVideo!=null) {
							mAdVideo.stopPlayback();
						}

						mAdVideo = null;

						if(callback!=null) {
							callback.onCustomViewHidden();
						}
					}
				});

				// init comes last, after listeners are set and the view is in place, so loading
				// starts with everything the completion callback will replay.
				mAdVideo.init(mActivity, mParameters);
			} else {
				super.onShowCustomView(view, callback);
			}
		} else {
			super.onShowCustomView(view, callback);
		}
    }
	
	/**
	 * Passed to onShowAdView; the subclass calls onAdViewHidden after removing the ad view.
	 */
	public static interface AdViewCallback {
		
		public void onAdViewHidden();
	}
}
