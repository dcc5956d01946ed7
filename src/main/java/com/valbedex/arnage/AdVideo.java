/*
 * Wraps a video ad core that is loaded at run time, hosting it in a FrameLayout that shows a
 * progress view until the core reports it is ready. Every setter records its value in a field and
 * forwards it to the core only once mProxy exists. When the library finishes loading, init's
 * callback creates the core and replays the recorded listeners, source and media controller onto
 * it, then initializes it with a merged bundle. Until then, queries return false or 0 and activity
 * hooks return fixed defaults, so callers can use the view at any time. The core is only ever
 * created through init.
 */
package com.valbedex.arnage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.valbedex.arnage.common.IAdVideo;
import com.valbedex.arnage.common.IAdVideoCore;
import com.valbedex.arnage.common.ProgressView;
import com.valbedex.arnage.common.ProxyUtil;
import com.valbedex.arnage.common.Util;
import com.valbedex.arnage.common.library.Manager;

import org.xmlpull.v1.XmlPullParser;

public class AdVideo extends FrameLayout implements IAdVideo {
	static private final String TAG = "Arnage.AdVideo";
	/**
	 * Last path and URI given by the caller, kept so they can be replayed onto the core once it
	 * exists; if both were set, both are replayed, URI last.
	 */
	private String mPath;
	private Uri mUri;
	private MediaController mMediaController;
	private ProgressView mProgressView;
	/**
	 * Loaded core that does the real playback; null until the library's onComplete callback
	 * creates it, which is why every delegating method checks it first.
	 */
	private IAdVideoCore mProxy;
	/**
	 * mConfig comes from layout attributes and mParameters from the last init call; both are
	 * merged into the bundle handed to the core.
	 */
	private Bundle mConfig, mParameters;
	private MediaPlayer.OnErrorListener mErrorListener = null;
	private OnReadyListener mReadyListener = null;
	private MediaPlayer.OnPreparedListener mPreparedListener = null;
	private MediaPlayer.OnCompletionListener mCompletionListener = null;
	private OnMessageListener mMessageListener = null;
	private Activity mActivity;
	private LibManager mLibrary;
	/**
	 * Set while a library load is pending or done, so repeated init calls before the core exists
	 * start no second load; cleared again when loading or core creation fails.
	 */
	private boolean mInitialized = false;
	/**
	 * Existing video view handed to the core factory; null unless the VideoView constructor was
	 * used.
	 */
	private VideoView mVideoView;
	
	public AdVideo(Context context) {
		super(context);
		
		initAdVideoView();
	}
	
	public AdVideo(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		// When the attribute set is also an XmlPullParser, as for views inflated from a layout,
		// the parser overload is used; otherwise the plain AttributeSet overload.
		if(attrs instanceof XmlPullParser) {
			mConfig = Util.getConfig((XmlPullParser)attrs);
		} else {
			mConfig = Util.getConfig(attrs);
		}
	}
	
	public AdVideo(Context context, VideoView videoView) {
		super(context);
		
		mVideoView = videoView;
		
		initAdVideoView();
	}
	
	protected void initAdVideoView() {
		mProgressView = new ProgressView(getContext());
		
		// The progress view fills the frame until the ready wrapper removes it and adds the core's
		// view instead.
		addView(mProgressView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}
	
	@Override
	public void setOnReadyListener(OnReadyListener l) {
		// The wrapper below reads mReadyListener when it fires, not when it is built, so the
		// latest listener is the one notified.
		mReadyListener = l;
		
		if(mProxy!=null) {
			final ViewGroup frame = this;
		
			// The core gets a wrapper rather than l itself, so the progress view is swapped for
			// the core's own view before the caller hears of it; this happens even when l is null.
			mProxy.setOnReadyListenerProxy(new IAdVideo.OnReadyListener() {
				@Override
				public void onReady() {
					// Replace the progress view with the core's video view
					View view = (View)ProxyUtil.getProxified(mProxy);
					view.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
					// Removing all children drops the progress view, leaving the core's view as
					// the only child.
					frame.removeAllViews();
					frame.addView(view);
					
					if(mReadyListener!=null) {
						mReadyListener.onReady();
					}
				}
			});
		}
	}

	@Override
	public void setOnErrorListener(MediaPlayer.OnErrorListener l) {
		mErrorListener = l;
		
		if(mProxy!=null) {
			mProxy.setOnErrorListenerProxy(mErrorListener);
		}
	}

	@Override
	public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
		mPreparedListener = l;
		
		if(mProxy!=null) {
			mProxy.setOnPreparedListenerProxy(mPreparedListener);
		}
	}
	
	@Override
	public void setOnCompletionListener(MediaPlayer.OnCompletionListener l) {
		mCompletionListener = l;
		
		if(mProxy!=null) {
			mProxy.setOnCompletionListenerProxy(mCompletionListener);
		}
	}
	
	@Override
	public void setOnMessageListener(OnMessageListener l) {
		mMessageListener = l;
		
		if(mProxy!=null) {
			mProxy.setOnMessageListenerProxy(mMessageListener);
		}
	}
	
	/**
	 * Load and creation failures happen before any player exists, so they are reported with a null
	 * MediaPlayer, what -1 and extra 0.
	 */
	private void onFatalError(Throwable tr) {
		tr.printStackTrace();
		
		if(mErrorListener!=null) {
			mErrorListener.onError(null, -1, 0);
		}
	}

	public void init(Activity activity) {
		init(activity, null);
	}
	
	/* (non-Javadoc)
	 * @see com.valbedex.arnage.common.IAdVideoCore#init(android.app.Activity, android.os.Bundle)
	 */
	public void init(final Activity activity, Bundle parameters) {
		// Core already loaded: re-initialize it directly. Parameters go in first and mConfig
		// second, so a key present in both takes the layout value.
		if(mProxy!=null) {
			mActivity = activity;
			mParameters = parameters;

			Bundle bundle = new Bundle(); 
			if(mParameters!=null) {
				bundle.putAll(mParameters); 
			}
			if(mConfig!=null) {
				bundle.putAll(mConfig); 
			}
			
			mProxy.init(mActivity, bundle);
		} else {
			mActivity = activity;
			mParameters = parameters;
			
			// Only the first call starts loading; later calls while loading just update mActivity
			// and mParameters, which the callback reads when it runs.
			if(!mInitialized) {
				mInitialized = true;
		
				mLibrary = LibManager.getInstance();
				
				mLibrary.init(mActivity, parameters, new Manager.Listener() {
					@Override
					public void onComplete() {
						try {
							// mVideoView may be null here; a null core is turned into an exception
							// so the catch block treats it like any other failure.
							mProxy = mLibrary.getFactory().createVideo(mActivity, mVideoView);
							if(mProxy==null) {
								throw new Exception("Video Ad component not available.");
							}
							// Now that mProxy is set, the public setters forward every value
							// recorded before loading finished; listeners come before the source
							// and init so the core has them when it starts work.
							setOnErrorListener(mErrorListener);
							setOnPreparedListener(mPreparedListener);
							setOnCompletionListener(mCompletionListener);
							setOnMessageListener(mMessageListener);
							setOnReadyListener(mReadyListener);
							if(mPath!=null) {
								setVideoPath(mPath);
							}
							if(mUri!=null) {
								setVideoURI(mUri);
							}
							if(mMediaController!=null) {
								setMediaController(mMediaController);
							}
							
							// On this first initialization mConfig goes in first and mParameters
							// last, so a key present in both takes the init parameter's value.
							Bundle bundle = new Bundle(); 
							if(mConfig!=null) {
								bundle.putAll(mConfig); 
							}
							if(mParameters!=null) {
								bundle.putAll(mParameters); 
							}

							mProxy.init(mActivity, bundle);
						} catch (Exception e) {
							// Clearing both lets a later init start a fresh load, and leaves
							// onDestroy and onBackPressed nothing to dispose.
							mLibrary = null;
							mInitialized = false;
							
							Log.e(TAG, "Core initialization failed.", e);
							
							onFatalError(e);
						}		
					}

					@Override
					public void onError(Throwable tr) {
						// mLibrary stays set, so onDestroy or onBackPressed can still dispose it.
						mInitialized = false;
						
						Log.e(TAG, "Core loading failed.", tr);	
						onFatalError(tr);
					}
				});
			}
		}
	}

	/* (non-Javadoc)
	 * @see com.valbedex.arnage.common.IAdVideoCore#canPause()
	 */
	public boolean canPause() {
		// Queries report false or 0 while no core exists.
		return (mProxy!=null) ? mProxy.canPause() : false;
	}

	/* (non-Javadoc)
	 * @see com.valbedex.arnage.common.IAdVideoCore#canSeekBackward()
	 */
	public boolean canSeekBackward() {
		return (mProxy!=null) ? mProxy.canSeekBackward() : false;
	}

	/* (non-Javadoc)
	 * @see com.valbedex.arnage.common.IAdVideoCore#canSeekForward()
	 */
	public boolean canSeekForward() {
		return (mProxy!=null) ? mProxy.canSeekForward() : false;
	}

	/* (non-Javadoc)
	 * @see com.valbedex.arnage.common.IAdVideoCore#getBufferPercentage()
	 */
	public int getBufferPercentage() {
		return (mProxy!=null) ? mProxy.getBufferPercentage() : 0;
	}

	/* (non-Javadoc)
	 * @see com.valbedex.arnage.common.IAdVideoCore#getCurrentPosition()
	 */
	public int getCurrentPosition() {
		return (mProxy!=null) ? mProxy.getCurrentPosition() : 0;
	}

	/* (non-Javadoc)
	 * @see com.valbedex.arnage.common.IAdVideoCore#getDuration()
	 */
	public int getDuration() {
		return (mProxy!=null) ? mProxy.getDuration() : 0;
	}

	/* (non-Javadoc)
	 * @see com.valbedex.arnage.common.IAdVideoCore#isPlaying()
	 */
	public boolean isPlaying() {
		return (mProxy!=null) ? mProxy.isPlaying() : false;
	}

	/* (non-Javadoc)
	 * @see com.valbedex.arnage.common.IAdVideoCore#pause()
	 */
	public void pause() {
		if(mProxy!=null) {
			mProxy.pause();
		}
	}

	/* (non-Javadoc)
	 * @see com.valbedex.arnage.common.IAdVideoCore#seekTo(int)
	 */
	public void seekTo(int msec) {
		if(mProxy!=null) {
			mProxy.seekTo(msec);
		}
	}

	/* (non-Javadoc)
	 * @see com.valbedex.arnage.common.IAdVideoCore#start()
	 */
	public void start() {
		if(mProxy!=null) {
			mProxy.start();
		}
	}

	/* (non-Javadoc)
	 * @see com.valbedex.arnage.common.IAdVideoCore#getAudioSessionId()
	 */
	public int getAudioSessionId() {
		return (mProxy!=null) ? mProxy.getAudioSessionId() : 0;
	}
	
	/* (non-Javadoc)
	 * @see com.valbedex.arnage.common.IAdVideoCore#onPause()
	 */
	@Override
	public boolean onPause() {
		// Before the core exists the activity hooks report true, while the menu hooks below report
		// false.
		return (mProxy!=null) ? mProxy.onPause() : true;
	}
	
	/* (non-Javadoc)
	 * @see com.valbedex.arnage.common.IAdVideoCore#onResume()
	 */
	@Override
	public boolean onResume() {
		return (mProxy!=null) ? mProxy.onResume() : true;
	}
	
	/* (non-Javadoc)
	 * @see com.valbedex.arnage.common.IAdVideoCore#onNewIntent(android.content.Intent)
	 */
	@Override
	public boolean onNewIntent(Intent intent) {
		return (mProxy!=null) ? mProxy.onNewIntent(intent) : true;
	}

	/* (non-Javadoc)
	 * @see com.valbedex.arnage.common.IAdVideoCore#onDestroy()
	 */
	@Override
	public boolean onDestroy() {
		// Destroyed before the core was created: dispose the library that init started loading and
		// drop the reference so it is disposed only once.
		if(mProxy!=null) {
			return mProxy.onDestroy();
		} else if(mLibrary!=null) {
			mLibrary.dispose(mActivity);
			mLibrary = null;
		}
		return true;
	}

	/* (non-Javadoc)
	 * @see com.valbedex.arnage.common.IAdVideoCore#onBackPressed()
	 */
	@Override
	public boolean onBackPressed() {
		// Same disposal as onDestroy, but returning false when a pending library had to be
		// disposed and true when nothing was started.
		if(mProxy!=null) {
			return mProxy.onBackPressed();
		} else if(mLibrary!=null) {
			mLibrary.dispose(mActivity);
			mLibrary = null;
			return false;
		}
		return true;
	}

	/* (non-Javadoc)
	 * @see com.valbedex.arnage.common.IAdVideoCore#onActivityResult_2(int, int, android.content.Intent)
	 */
	@Override
	public boolean onActivityResult_2(int requestCode, int resultCode, Intent data) {
		return (mProxy!=null) ? mProxy.onActivityResult_2(requestCode, resultCode, data) : true;
	}

	/* (non-Javadoc)
	 * @see com.valbedex.arnage.common.IAdVideoCore#onCreateOptionsMenu(android.view.Menu)
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return (mProxy!=null) ? mProxy.onCreateOptionsMenu(menu) : false;
	}

	/* (non-Javadoc)
	 * @see com.valbedex.arnage.common.IAdVideoCore#onPrepareOptionsMenu(android.view.Menu)
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return (mProxy!=null) ? mProxy.onPrepareOptionsMenu(menu) : false;

	}

	/* (non-Javadoc)
	 * @see com.valbedex.arnage.common.IAdVideoCore#onOptionsItemSelected(android.view.MenuItem)
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return (mProxy!=null) ? mProxy.onOptionsItemSelected(item) : false;
	}
	
	/* (non-Javadoc)
	 * @see com.valbedex.arnage.common.IAdVideoCore#onKeyUp(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return (mProxy!=null) ? mProxy.onKeyUp(keyCode, event) : true;
	}
	
	/* (non-Javadoc)
	 * @see com.valbedex.arnage.common.IAdVideoCore#setMediaController(android.widget.MediaController)
	 */
	@Override
	public void setMediaController(MediaController controller) {
		mMediaController = controller;
		
		if(mProxy!=null) {
			mProxy.setMediaController(mMediaController);
		}
	}
	
	@Override
	public void setVideoURI(Uri uri) {
		// Stored even before the core exists so init's callback can replay it.
		mUri = uri;
		
		if(mProxy!=null) {
			mProxy.setVideoURI(mUri);
		}
	}

	@Override
	public void setVideoPath(String path) {
		mPath = path;
		
		if(mProxy!=null) {
			mProxy.setVideoPath(path);
		}
	}

	@Override
	public void stopPlayback() {
		if(mProxy!=null) {
			mProxy.stopPlayback();
		}
	}
}
