/*
 * Screen with no content of its own that closes itself on back, home, stop or a local
 * GREEN_SVR_ACTION_FINISH broadcast. The receiver is registered in onCreate and removed in finish.
 * finish also broadcasts GREEN_UI_ACTION_DISMISS locally, so listeners learn the screen is gone.
 * Each resume clears the back flag and starts a FinishDelayThread.
 */
package com.app.green;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;

public class GreenEmptyActivity extends android.support.v4.app.FragmentActivity {
	private LocalBroadcastManager broadcastManager;
	boolean backPressed = false;
	BroadcastReceiver finishReceiver = new FinishReceiver(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		broadcastManager = LocalBroadcastManager
				.getInstance(this);
		broadcastManager.registerReceiver(finishReceiver, new IntentFilter(
				"GREEN_SVR_ACTION_FINISH"));
	}

	@Override
	protected void onResume() {
		super.onResume();
		startRecheck();
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	protected void onStop() {
		super.onStop();
		finish();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back needs two releases. The first sets backPressed and returns false, reporting the key
		// as unhandled. The flag is cleared again by startRecheck on every resume and by finish.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// the first back key release is ignored, the second one closes
			if (backPressed)
				finish();
			else {
				backPressed = true;
				return false;
			}
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_HOME) {
			finish();
			return true;
		}

		return false;
	}

	@Override
	public void finish() {
		backPressed = false;
		broadcastManager.unregisterReceiver(finishReceiver);
		Intent intent = new Intent("GREEN_UI_ACTION_DISMISS");
		broadcastManager.sendBroadcast(intent);
		super.finish();
	}

	private void startRecheck() {
		backPressed = false;
		Thread thread = new FinishDelayThread(this);
		thread.start();
	}

}
