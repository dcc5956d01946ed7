package com.valbedex.arnage.common;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

/**
 * Activity callbacks that an ad component intercepts. Each returns true to let the activity run
 * its framework default, false to skip it.
 */
public interface ActivityStub
{
	boolean onPause();
	boolean onResume();
	boolean onNewIntent(Intent intent);
	boolean onDestroy();
	boolean onBackPressed();
	boolean onActivityResult_2(int requestCode, int resultCode, Intent data);
	boolean onCreateOptionsMenu(Menu menu);
	boolean onPrepareOptionsMenu(Menu menu);
	boolean onOptionsItemSelected(MenuItem item);
	boolean onKeyUp(int keyCode, KeyEvent event);
}
