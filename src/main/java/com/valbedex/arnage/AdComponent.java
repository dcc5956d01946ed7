/*
 * A frame view that shows a progress placeholder, loads a library through LibManager, asks the
 * library's factory for a core component and then swaps its own children for that component's
 * view. Until the core exists, the listener setters only store their listeners, lifecycle calls
 * return default answers and player calls are dropped. Once the core is created, the stored
 * listeners are re-applied and every call is forwarded to it. The first init starts the
 * asynchronous load, and both failure paths reset the initialized flag so a later init can retry;
 * failures are reported through the loading listener.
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

import com.valbedex.arnage.common.IAdComponent;
import com.valbedex.arnage.common.IAdComponentCore;
import com.valbedex.arnage.common.ProgressView;
import com.valbedex.arnage.common.ProxyUtil;
import com.valbedex.arnage.common.Util;
import com.valbedex.arnage.common.library.Manager;

import org.xmlpull.v1.XmlPullParser;

public class AdComponent
	extends FrameLayout
	implements IAdComponent {

	private static final String TAG = "Arnage.AdVideo";

	/**
	 * Kept here so they can be re-applied to the core once it has been created.
	 */
	private OnComponentListener mComponentListener = null;
	private OnRequestPlayerListener mRequestPlayerListener = null;
	private OnLoadingListener mLoadingListener = null;

	private Activity mActivity;
	private Bundle mParameters;
	/**
	 * Read from layout attributes; only the attribute constructor sets it, so it is null when the
	 * view is created in code.
	 */
	private Bundle mConfig;
	private ProgressView mProgressView;

	/**
	 * Created by the library factory in onComplete, and every forwarding method checks it for
	 * null.
	 */
	private IAdComponentCore mProxy;

	private LibManager mLibrary;
	/**
	 * Prevents a second library load while one is pending or has finished; it is cleared again on
	 * failure.
	 */
	private boolean mInitialized = false;

	public AdComponent(Context context) {
		super(context);
		// Only this constructor adds the progress placeholder.
		initAdComponentView();
	}

	public AdComponent(Context context, AttributeSet attrs) {
		super(context, attrs);

		if (attrs instanceof XmlPullParser) {
			mConfig = Util.getConfig((XmlPullParser)attrs);

		} else {
			mConfig = Util.getConfig(attrs);
		}
	}

	protected void initAdComponentView() {
		mProgressView = new ProgressView(getContext());
		addView(mProgressView, new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	@Override
	public void setOnComponentListener(final OnComponentListener listener) {
		mComponentListener = listener;
		// With no core yet, onComplete re-applies the listener later.
		if (mProxy != null) {
			mProxy.setOnComponentListenerProxy(mComponentListener);
		}
	}

	@Override
	public void setOnRequestPlayerListener(final OnRequestPlayerListener listener) {
		mRequestPlayerListener = listener;
		if (mProxy != null) {
			mProxy.setOnRequestPlayerListenerProxy(mRequestPlayerListener);
		}
	}

	@Override
	public void setOnLoadingListener(final OnLoadingListener listener) {
		mLoadingListener = listener;
		if (mProxy != null) {

			// Captured because inside the anonymous listener, `this` refers to the listener.
			final AdComponent frame = this;

			// The core gets a wrapper rather than the caller's listener, so the view swap happens
			// even when the caller set none.
			mProxy.setOnLoadingListenerProxy(new OnLoadingListener() {

				protected void showProxy() {
					// Takes the core's underlying View from ProxyUtil, makes it fill the frame and
					// replaces all children, including the progress view, with it.
					View proxified = (View)ProxyUtil.getProxified(mProxy);
					proxified.setLayoutParams(new FrameLayout.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.MATCH_PARENT ) );
					((FrameLayout)frame).removeAllViews();
					((FrameLayout)frame).addView(proxified);
				}

				@Override
				public void onLoadSucceeded(Object info) {
					showProxy();
					if (mLoadingListener != null) {
						mLoadingListener.onLoadSucceeded(info);
					}
				}

				@Override
				public void onLoadFailed(Object reason) {
					// On failure the core's view still replaces the progress view before the
					// caller is told.
					showProxy();
					if (mLoadingListener != null) {
						mLoadingListener.onLoadFailed(reason);
					}
				}
			});
		}
	}

	public void init(Activity activity) {
		init(activity, null);
	}

	@Override
	public void init(Activity activity, Bundle parameters) {
		// When the core already exists, parameters are copied first and the XML config second, so
		// the XML value wins on duplicate keys.
		if (mProxy != null) {
			mActivity = activity;
			mParameters = parameters;

			Bundle configuration = new Bundle();
			if (mParameters != null) {
				configuration.putAll(mParameters);
			}
			if (mConfig != null) {
				configuration.putAll(mConfig);
			}
			mProxy.init(mActivity, configuration);

		} else {
			mActivity = activity;
			mParameters = parameters;

			// Calls made before loading finishes only update mActivity and mParameters, which
			// onComplete reads when it runs.
			if (!mInitialized) {

				mInitialized = true;

				mLibrary = LibManager.getInstance();
				mLibrary.init(mActivity, parameters, new Manager.Listener() {

					@Override
					public void onComplete() {
						try {
							mProxy = mLibrary.getFactory().createComponent(mActivity);

							if (mProxy == null) {
								throw new Exception("Component not available.");
							}

							// setOnLoadingListener now installs the view-swapping wrapper, because
							// mProxy is set.
							setOnComponentListener(mComponentListener);
							setOnRequestPlayerListener(mRequestPlayerListener);
							setOnLoadingListener(mLoadingListener);

							// This order lets the caller's parameters win: if the XML sets key "a"
							// to false and the parameters set it to true, the core receives true.
							Bundle configuration = new Bundle();
							if (mConfig != null) {
								configuration.putAll(mConfig);
							}
							if (mParameters != null) {
								configuration.putAll(mParameters);
							}

							mProxy.init(mActivity, configuration);

						} catch(Exception ex) {
							// Dropping the library means onDestroy and onBackPressed won't dispose
							// it, and the reset flag lets a later init retry.
							mLibrary = null;
							mInitialized = false;
							Log.e(TAG, "Core initialization failed.", ex);
							onFatalError(ex);
						}
					}

					@Override
					public void onError(Throwable error) {
						mInitialized = false;
						Log.e(TAG, "Core loading failed.", error);
						onFatalError(error);
					}
				});
			}
		}
	}

	/**
	 * Does nothing without a loading listener, in which case the failure appears only in the log.
	 */
	private void onFatalError(Throwable reason) {
		if (mLoadingListener != null) {
			mLoadingListener.onLoadFailed(reason.getMessage());
		}
	}

	@Override
	public boolean onPause() {
		// Returns true before the core exists, so AbstractActivity runs the default handling.
		return (mProxy != null) ? mProxy.onPause() : true;
	}

	@Override
	public boolean onResume() {
		return (mProxy != null) ? mProxy.onResume() : true;
	}

	@Override
	public boolean onNewIntent(Intent intent) {
		return (mProxy != null) ? mProxy.onNewIntent(intent) : true;
	}

	@Override
	public boolean onDestroy() {
		// With no core yet but a library loading or loaded, destroying the view disposes the
		// library.
		boolean result = true;
		if (mProxy != null) {
			result = mProxy.onDestroy();

		} else if (mLibrary != null) {
			mLibrary.dispose(mActivity);
			mLibrary = null;
		}
		return result;
	}

	@Override
	public boolean onBackPressed() {
		// During loading, the first back press disposes the library and returns false, so the
		// default back handling is skipped; on a second press both fields are null, true is
		// returned and the activity handles back normally.
		boolean result = true;
		if (mProxy != null) {
			result = mProxy.onBackPressed();

		} else if (mLibrary != null) {
			mLibrary.dispose(mActivity);
			mLibrary = null;
			result = false;
		}
		return result;
	}

	@Override
	public boolean onActivityResult_2(int requestCode, int resultCode, android.content.Intent data) {
		return (mProxy != null) ? mProxy.onActivityResult_2(requestCode, resultCode, data) : true;
	}

	@Override
	public boolean onCreateOptionsMenu(android.view.Menu menu) {
		// Without a core the menu hooks return false, which makes AbstractActivity return false as
		// well.
		return (mProxy != null) ? mProxy.onCreateOptionsMenu(menu) : false;
	}

	@Override
	public boolean onPrepareOptionsMenu(android.view.Menu menu) {
		return (mProxy != null) ? mProxy.onPrepareOptionsMenu(menu) : false;
	}

	@Override
	public boolean onOptionsItemSelected(android.view.MenuItem item) {
		return (mProxy != null) ? mProxy.onOptionsItemSelected(item) : false;
	}

	@Override
	public boolean onKeyUp(int keyCode, android.view.KeyEvent event) {
		return (mProxy != null) ? mProxy.onKeyUp(keyCode, event) : true;
	}

	@Override
	public void dispose() {
		// Before the core exists this does nothing, and a loaded library is not disposed here.
		if (mProxy != null) {
			mProxy.dispose();
		}
	}

	@Override
	public void onPlayerStart(PreventDefaultCallback callback) {
		// Player callbacks that arrive before the core exists are dropped, not queued.
		if (mProxy != null) {
			mProxy.onPlayerStartProxy(callback);
		}
	}

	@Override
	public void onPlayerStateChanged(String state) {
		if (mProxy != null) {
			// Every overload funnels into onPlayerStateChangedProxy, passing null for any params
			// or callback that were left out.
			mProxy.onPlayerStateChangedProxy(state, null, null);
		}
	}

	@Override
	public void onPlayerStateChanged(String state, Bundle params) {
		if (mProxy != null) {
			mProxy.onPlayerStateChangedProxy(state, params, null);
		}
	}

	@Override
	public void onPlayerStateChanged(String state, PreventDefaultCallback callback) {
		if (mProxy != null) {
			mProxy.onPlayerStateChangedProxy(state, null, callback);
		}
	}

	@Override
	public void onPlayerStateChanged(String state, Bundle params, PreventDefaultCallback callback) {
		if (mProxy != null) {
			mProxy.onPlayerStateChangedProxy(state, params, callback);
		}
	}
	@Override
	public void onAdContainerSizeChanged(int width, int height, String mode) {
		if (mProxy != null) {
			mProxy.onAdContainerSizeChanged(width, height, mode);
		}
	}

	@Override
	public void onVolumeLevelChanged(float level) {
		if (mProxy != null) {
			mProxy.onVolumeLevelChanged(level);
		}
	}

	@Override
	public void addCuePoint(Bundle cuePoint) {
		// Cue points added before the core exists are lost; neither adding nor removing is queued.
		if (mProxy != null) {
			mProxy.addCuePoint(cuePoint);
		}
	}

	@Override
	public void removeCuePoint(int offset) {
		if (mProxy != null) {
			mProxy.removeCuePoint(offset);
		}
	}

}
