/*
 * Hosts an ad core loaded at run time inside a FrameLayout, showing a progress view until the core
 * reports it is ready and then putting the core's own view in its place. Listener setters record
 * each listener and forward it only once mProxy exists. init starts the library load once; its
 * completion callback creates the core, replays the recorded listeners and initializes the core
 * with a bundle merged from layout attributes and init parameters. Control calls do nothing and
 * queries return defaults while no core exists. Load and creation failures reach the caller's
 * error listener with code -1 and the exception's text.
 */
package com.valbedex.arnage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.valbedex.arnage.common.IAdView;
import com.valbedex.arnage.common.IAdViewCore;
import com.valbedex.arnage.common.ProgressView;
import com.valbedex.arnage.common.ProxyUtil;
import com.valbedex.arnage.common.Util;
import com.valbedex.arnage.common.library.Manager;

import org.xmlpull.v1.XmlPullParser;

public class AdView extends FrameLayout implements IAdView {
	static private final String TAG = "Arnage.AdView";
	private ProgressView mProgressView;
	private IAdViewCore mProxy;
	/**
	 * mConfig is read from layout attributes in the XML constructor and stays null otherwise;
	 * mParameters holds the parameters of the last init call.
	 */
	private Bundle mConfig, mParameters;
	private IAdView.OnErrorListener mErrorListener = null;
	private IAdView.OnReadyListener mReadyListener = null;
	private IAdView.OnCompleteListener mCompleteListener = null;
	private IAdView.OnMessageListener mMessageListener = null;
	private IAdView.OnLoadedListener mLoadedListener = null;
	private Activity mActivity;
	private LibManager mLibrary;
	/**
	 * Guards against starting a second library load while one is pending or done; reset when
	 * loading or core creation fails.
	 */
	private boolean mInitialized = false;
	
	public AdView(Context context) {
		super(context);
		
		initAdView();
	}
	
	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		// An attribute set that is also an XmlPullParser, as during layout inflation, is read
		// through the parser overload; otherwise the plain AttributeSet overload.
		if(attrs instanceof XmlPullParser) {
			mConfig = Util.getConfig((XmlPullParser)attrs);
		} else {
			mConfig = Util.getConfig(attrs);
		}
		
		initAdView();
	}
	
	protected void initAdView() {
		mProgressView = new ProgressView(getContext());
		
		addView(mProgressView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}
	
	@Override
	public void setOnErrorListener(OnErrorListener l) {
		mErrorListener = l;
		
		if(mProxy!=null) {
			mProxy.setOnErrorListenerProxy(mErrorListener);
		}
	}
	
	@Override
	public void setOnLoadedListener(OnLoadedListener l) {
		mLoadedListener = l;
		
		if(mProxy!=null) {
			mProxy.setOnLoadedListenerProxy(mLoadedListener);
		}
	}
	
	@Override
	public void setOnReadyListener(OnReadyListener l) {
		// The wrapper below reads mReadyListener when it fires, so the latest listener set is the
		// one notified.
		mReadyListener = l;
		
		if(mProxy!=null) {
			final ViewGroup frame = this;
		
			// The core gets a wrapper so the progress view is swapped for the core's view before
			// the caller is notified; it is registered even when l is null so the swap still
			// happens.
			mProxy.setOnReadyListenerProxy(new IAdView.OnReadyListener() {
				@Override
				public void onReady() {
					// Replace the progress view with the core's ad view
					View view = (View)ProxyUtil.getProxified(mProxy);
					view.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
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
	public void setOnCompleteListener(OnCompleteListener l) {
		mCompleteListener = l;
		
		if(mProxy!=null) {
			mProxy.setOnCompleteListenerProxy(mCompleteListener);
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
	 * With no error listener set, the failure is only logged by the caller of this method.
	 */
	private void onFatalError(int framework_code, String framework_msg) {
		if(mErrorListener!=null) {
			mErrorListener.onError(framework_code, framework_msg);
		}
	}

	public void init(Activity activity) {
		init(activity, null);
	}
	
	/* (non-Javadoc)
	 * @see com.valbedex.arnage.common.IAdViewCore#init(android.app.Activity, android.os.Bundle)
	 */
	public void init(final Activity activity, Bundle parameters) {
		// Core already loaded: re-initialize it. Parameters are added before mConfig, so a key
		// present in both takes the layout value.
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
			
			// Later calls while loading only refresh mActivity and mParameters, which the
			// completion callback reads when it runs.
			if(!mInitialized) {
				mInitialized = true;
		
				mLibrary = LibManager.getInstance();
				
				mLibrary.init(mActivity, parameters, new Manager.Listener() {
					@Override
					public void onComplete() {
						try {
							// A null core is turned into an exception so the catch block handles
							// it like any other creation failure.
							mProxy = mLibrary.getFactory().createView(mActivity);
							if(mProxy==null) {
								throw new Exception("Ad view not available.");
							}
							// Calling the setters now forwards the listeners recorded before the
							// core existed, before init so the core has them when it starts.
							setOnErrorListener(mErrorListener);
							setOnReadyListener(mReadyListener);
							setOnCompleteListener(mCompleteListener);
							setOnMessageListener(mMessageListener);
							setOnLoadedListener(mLoadedListener);
							
							// Here mConfig goes in first and mParameters last, so a key present in
							// both takes the init parameter's value.
							Bundle bundle = new Bundle(); 
							if(mConfig!=null) {
								bundle.putAll(mConfig); 
							}
							if(mParameters!=null) {
								bundle.putAll(mParameters); 
							}

							mProxy.init(mActivity, bundle);
						} catch (Exception e) {
							// Clearing both lets a later init start a fresh load.
							mLibrary = null;
							mInitialized = false;
							
							Log.e(TAG, "Core initialization failed.", e);
							
							onFatalError(-1, e.toString());
						}		
					}

					@Override
					public void onError(Throwable tr) {
						// mLibrary is kept, so onDestroy or onBackPressed can still dispose it.
						mInitialized = false;
						
						Log.e(TAG, "Core loading failed.", tr);	
						
						onFatalError(-1, tr.toString());
					}
				});
			}
		}
	}

	/* (non-Javadoc)
	 * @see com.valbedex.arnage.common.IAdViewCore#startAd()
	 */
	@Override
	public void startAd() {
		// Ad controls do nothing until the core exists.
		if(mProxy!=null) {
			mProxy.startAd();
		}
	}

	/* (non-Javadoc)
	 * @see com.valbedex.arnage.common.IAdViewCore#stopAd()
	 */
	@Override
	public void stopAd() {
		if(mProxy!=null) {
			mProxy.stopAd();
		}
	}

	/* (non-Javadoc)
	 * @see com.valbedex.arnage.common.IAdViewCore#pauseAd()
	 */
	@Override
	public void pauseAd() {
		if(mProxy!=null) {
			mProxy.pauseAd();
		}
	}

	/* (non-Javadoc)
	 * @see com.valbedex.arnage.common.IAdViewCore#resumeAd()
	 */
	@Override
	public void resumeAd() {
		if(mProxy!=null) {
			mProxy.resumeAd();
		}
	}

	/* (non-Javadoc)
	 * @see com.valbedex.arnage.common.IAdViewCore#skipAd()
	 */
	@Override
	public void skipAd() {
		if(mProxy!=null) {
			mProxy.skipAd();
		}	
	}

	/* (non-Javadoc)
	 * @see com.valbedex.arnage.common.IAdViewCore#expandAd()
	 */
	@Override
	public void expandAd() {
		if(mProxy!=null) {
			mProxy.expandAd();
		}
	}

	/* (non-Javadoc)
	 * @see com.valbedex.arnage.common.IAdViewCore#collapseAd()
	 */
	@Override
	public void collapseAd() {
		if(mProxy!=null) {
			mProxy.collapseAd();
		}
	}

	/* (non-Javadoc)
	 * @see com.valbedex.arnage.common.IAdViewCore#adLinear()
	 */
	@Override
	public boolean adLinear() {
		// Without a core the ad is reported as linear and not expanded.
		return (mProxy!=null) ? mProxy.adLinear() : true;
	}

	/* (non-Javadoc)
	 * @see com.valbedex.arnage.common.IAdViewCore#adExpanded()
	 */
	@Override
	public boolean adExpanded() {
		return (mProxy!=null) ? mProxy.adExpanded() : false;
	}
	
	/* (non-Javadoc)
	 * @see com.valbedex.arnage.common.IAdViewCore#onPause()
	 */
	@Override
	public boolean onPause() {
		// Every activity and menu hook below returns true while no core exists.
		return (mProxy!=null) ? mProxy.onPause() : true;
	}
	
	/* (non-Javadoc)
	 * @see com.valbedex.arnage.common.IAdViewCore#onResume()
	 */
	@Override
	public boolean onResume() {
		return (mProxy!=null) ? mProxy.onResume() : true;
	}
	
	/* (non-Javadoc)
	 * @see com.valbedex.arnage.common.IAdViewCore#onNewIntent(android.content.Intent)
	 */
	@Override
	public boolean onNewIntent(Intent intent) {
		return (mProxy!=null) ? mProxy.onNewIntent(intent) : true;
	}

	/* (non-Javadoc)
	 * @see com.valbedex.arnage.common.IAdViewCore#onDestroy()
	 */
	@Override
	public boolean onDestroy() {
		// Destroyed before the core was created: dispose the library that init started loading,
		// and drop it so it is disposed only once.
		if(mProxy!=null) {
			return mProxy.onDestroy();
		} else if(mLibrary!=null) {
			mLibrary.dispose(mActivity);
			mLibrary = null;
		}

		return true;
	}
	
	/* (non-Javadoc)
	 * @see com.valbedex.arnage.common.IAdViewCore#onBackPressed()
	 */
	@Override
	public boolean onBackPressed() {
		// Same disposal as onDestroy; unlike AdVideo, true is returned even when a pending library
		// was disposed.
		if(mProxy!=null) {
			return mProxy.onBackPressed();
		} else if(mLibrary!=null) {
			mLibrary.dispose(mActivity);
			mLibrary = null;
		}
		return true;
	}

	/* (non-Javadoc)
	 * @see com.valbedex.arnage.common.IAdViewCore#onActivityResult_2(int, int, android.content.Intent)
	 */
	@Override
	public boolean onActivityResult_2(int requestCode, int resultCode, Intent data) {
		return (mProxy!=null) ? mProxy.onActivityResult_2(requestCode, resultCode, data) : true;
	}

	/* (non-Javadoc)
	 * @see com.valbedex.arnage.common.IAdViewCore#onCreateOptionsMenu(android.view.Menu)
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return (mProxy!=null) ? mProxy.onCreateOptionsMenu(menu) : true;
	}

	/* (non-Javadoc)
	 * @see com.valbedex.arnage.common.IAdViewCore#onPrepareOptionsMenu(android.view.Menu)
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return (mProxy!=null) ? mProxy.onPrepareOptionsMenu(menu) : true;
	}

	/* (non-Javadoc)
	 * @see com.valbedex.arnage.common.IAdViewCore#onOptionsItemSelected(android.view.MenuItem)
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return (mProxy!=null) ? mProxy.onOptionsItemSelected(item) : true;
	}
	
	/* (non-Javadoc)
	 * @see com.valbedex.arnage.common.IAdViewCore#onKeyUp(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return (mProxy!=null) ? mProxy.onKeyUp(keyCode, event) : true;
	}
}
