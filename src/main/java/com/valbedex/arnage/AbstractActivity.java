/*
 * Base activity that hands lifecycle, back, new-intent, result, menu and key-up callbacks to an
 * ActivityStub supplied by the subclass, and lets the stub's boolean answer decide whether the
 * default Activity handling also runs. When the launching intent asks for it, the activity also
 * records named events into a Benchmark instance. onFatalError and onFinish close the activity and
 * return a result intent to the caller.
 */
package com.valbedex.arnage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import com.valbedex.arnage.common.ActivityStub;
import com.valbedex.arnage.common.Benchmark;

public abstract class AbstractActivity extends Activity {

	/**
	 * Stays null unless benchmarking was requested, which makes fireBenchEvent a no-op.
	 */
	private Benchmark mBenchmark;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Benchmarking is opt-in through the boolean "benchmark" extra, and a missing extra counts
		// as false.
		if (getIntent().getBooleanExtra("benchmark", false)) {
			initBenchmark();
		}
	}

	protected Bundle getConfig() {
		// May be null when the activity was started without any extras.
		return getIntent().getExtras();
	}

	protected void initBenchmark() {
		mBenchmark = Benchmark.getInstance();
		// Clears the instance from getInstance before this run records into it.
		mBenchmark.clear();
	}

	protected void fireBenchEvent(String eventname) {
		if (mBenchmark != null) {
			mBenchmark.recEvent(eventname);
		}
	}

	/**
	 * Closes with RESULT_CANCELED and hands the reason to the caller under the "reason" extra.
	 */
	protected void onFatalError(String reason) {
		fireBenchEvent("onFatalError");
		Intent intent = new Intent();
		intent.putExtra("reason", reason);
		setResult(Activity.RESULT_CANCELED, intent);
		finish();
	}

	protected void onFinish() {
		fireBenchEvent("onFinish");
		Intent intent = new Intent();
		// Reads Benchmark.getInstance() directly, so "data" is filled even when benchmarking was
		// never enabled.
		intent.putExtra("data", Benchmark.getInstance().toString());
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	@Override
	public void onBackPressed() {
		ActivityStub actStub = getActivityStub();

		// A null stub, or a stub returning true, lets the default handling run, while a false
		// return suppresses it; the lifecycle overrides below follow the same rule.
		if ((actStub == null) || (actStub.onBackPressed())) {
			super.onBackPressed();
		}
	}

	@Override
	public void onPause() {
		ActivityStub actStub = getActivityStub();

		if ((actStub == null) || (actStub.onPause())) {
			super.onPause();
		}
	}

	@Override
	public void onResume() {
		ActivityStub actStub = getActivityStub();

		if ((actStub == null) || (actStub.onResume())) {
			super.onResume();
		}
	}

	@Override
	public void onNewIntent(Intent intent) {
		ActivityStub actStub = getActivityStub();

		if ((actStub == null) || (actStub.onNewIntent(intent))) {
			super.onNewIntent(intent);
		}
	}

	@Override
	public void onDestroy() {
		ActivityStub actStub = getActivityStub();

		if ((actStub == null) || (actStub.onDestroy())) {
			super.onDestroy();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		ActivityStub actStub = getActivityStub();

		if ((actStub == null) || (actStub.onActivityResult_2(requestCode, resultCode, data))) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		ActivityStub actStub = getActivityStub();

		// Here the rule is inverted: a stub returning false makes this return false without
		// calling super, and otherwise the default result is returned.
		if ((actStub != null) && (!actStub.onCreateOptionsMenu(menu))) {
			return false;
		} else {
			return super.onCreateOptionsMenu(menu);
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		ActivityStub actStub = getActivityStub();

		if ((actStub != null) && (!actStub.onPrepareOptionsMenu(menu))) {
			return false;
		} else {
			return super.onPrepareOptionsMenu(menu);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		ActivityStub actStub = getActivityStub();

		if ((actStub != null) && (!actStub.onOptionsItemSelected(item))) {
			return false;
		} else {
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		ActivityStub actStub = getActivityStub();

		if ((actStub != null) && (!actStub.onKeyUp(keyCode, event))) {
			return false;
		} else {
			return super.onKeyUp(keyCode, event);
		}
	}

	/**
	 * May return null, for example before the subclass has built its stub.
	 */
	protected abstract ActivityStub getActivityStub();

}
