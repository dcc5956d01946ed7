/*
 * Activity whose whole window is an AdView, with the view's error, ready, complete and message
 * callbacks wired to the base class's fatal-error, benchmark and finish handling.
 */
package com.valbedex.arnage;

import android.graphics.Color;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.valbedex.arnage.common.ActivityStub;
import com.valbedex.arnage.common.IAdView;

public class AdActivity extends AbstractActivity {

	/**
	 * Also serves as the activity stub, so the base class forwards lifecycle callbacks to it once
	 * it is assigned.
	 */
	protected AdView mAdView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			Bundle config = getConfig();

			mAdView = new AdView(this);

			mAdView.setOnErrorListener(new IAdView.OnErrorListener() {
				@Override
				public void onError(int type, String message) {
					// Every ad error closes the activity as canceled, using the message as the
					// reason; the error type is ignored.
					onFatalError(message);
				}
			});

			mAdView.setOnReadyListener(new IAdView.OnReadyListener() {
				@Override
				public void onReady() {
					fireBenchEvent("onReady");
				}
			});

			mAdView.setOnCompleteListener(new IAdView.OnCompleteListener() {
				@Override
				public void onComplete() {
					fireBenchEvent("onComplete");
					// Records the completion event before onFinish returns RESULT_OK with the
					// benchmark data.
					onFinish();
				}
			});

			mAdView.setOnMessageListener(new IAdView.OnMessageListener() {
			         @Override
			         public void onMessage(String eventName, Object param) {
					fireBenchEvent(eventName);
			         }
			});

			mAdView.setBackgroundColor(Color.TRANSPARENT);

			mAdView.setLayoutParams(new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT,
					0));

			// Forces autoPlay and activityOwner on, overriding any values the caller supplied in
			// the extras.
			config.putBoolean("autoPlay", true);
			config.putBoolean("activityOwner", true);
			mAdView.init(this, config);

			setContentView(mAdView);

		} catch (Throwable error) {
			// Any throwable during setup, including one from init, closes the activity as
			// canceled; the message may be null.
			onFatalError(error.getMessage());
		}
	}

	@Override
	protected ActivityStub getActivityStub() {
		// Null until onCreate assigns it, and the base class then falls back to default handling.
		return mAdView;
	}

}
