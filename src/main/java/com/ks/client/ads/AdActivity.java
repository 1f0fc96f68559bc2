/*
 * Host activity that forwards each lifecycle callback to a delegate obtained from the ad provider,
 * chosen by the boolean "normal" intent extra. In create, the delegate receives an
 * ActivityForwarder, so it can reach the real Activity super methods when it wants default
 * behavior. If a delegate call returns normally, the host skips its own super call. If it throws,
 * the error is logged and the super method runs instead.
 */
package com.ks.client.ads;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

public class AdActivity extends Activity {
	private ActivityDelegate adDelegate;

	protected void onCreate(Bundle savedInstanceState) {
		try {
			// True selects createActivityDelegate through AdProviderLoader. An absent or false
			// extra selects getActivityDelegate through AdLoaderHolder, which reaches the same
			// cached provider.
			boolean normalSDK = getIntent().getBooleanExtra("normal", false);
			if (normalSDK) {
				adDelegate = AdProviderLoader.getInstance().getLoader(this)
						.createActivityDelegate(this);
			} else {
				adDelegate = AdLoaderHolder.getInstance().getLoader(this)
						.getActivityDelegate(this);
			}

			// Android requires super.onCreate to run, so the delegate must call it through the
			// forwarder's create.
			adDelegate.create(savedInstanceState, new ActivityForwarder());
		} catch (Throwable e) {
			AdLog.logException("STActivity onCreate error.", e);
			// On failure the activity finishes, and it still calls super.onCreate itself so
			// creation completes.
			finish();
			super.onCreate(savedInstanceState);
		}
	}

	protected void onStart() {
		if (adDelegate != null) {
			try {
				adDelegate.start();
				// Returning here skips super.onStart, which Android requires, so the delegate has
				// to reach it through the forwarder.
				return;
			} catch (Throwable e) {
				AdLog.logException("STActivity onStart error.", e);
			}
		}
		super.onStart();
	}

	protected void onResume() {
		if (adDelegate != null) {
			try {
				adDelegate.resume();
				return;
			} catch (Throwable e) {
				AdLog.logException("STActivity onResume error.", e);
			}
		}
		super.onResume();
	}

	protected void onPause() {
		if (adDelegate != null) {
			try {
				adDelegate.pause();
				return;
			} catch (Throwable e) {
				AdLog.logException("STActivity onPause error.", e);
			}
		}
		super.onPause();
	}

	protected void onStop() {
		if (adDelegate != null) {
			try {
				adDelegate.stop();
				return;
			} catch (Throwable e) {
				AdLog.logException("STActivity onStop error.", e);
			}
		}
		super.onStop();
	}

	protected void onDestroy() {
		if (adDelegate != null) {
			try {
				adDelegate.destroy();
				// Dropped after a successful destroy so the delegate is no longer referenced by
				// this activity.
				adDelegate = null;
				return;
			} catch (Throwable e) {
				AdLog.logException("STActivity onDestroy error.", e);
			}
		}
		super.onDestroy();
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (adDelegate != null) {
			try {
				adDelegate.activityResult(requestCode, resultCode, data);
				return;
			} catch (Throwable e) {
				AdLog.logException("STActivity onActivityResult error.", e);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (adDelegate != null) {
			try {
				// The delegate's result is returned as is, telling Android whether the key event
				// was consumed.
				return adDelegate.keyDown(keyCode, event);
			} catch (Throwable e) {
				AdLog.logException("STActivity onKeyDown error.", e);
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	public void onBackPressed() {
		if (adDelegate != null) {
			try {
				adDelegate.backPressed();
				return;
			} catch (Throwable e) {
				AdLog.logException("STActivity onBackPressed error.", e);
			}
		}
		super.onBackPressed();
	}

	private class ActivityForwarder implements ActivityDelegate {

		@Override
		public void create(Bundle savedInstanceState, ActivityDelegate parent) {
			callSuperOnCreate(savedInstanceState);
		}

		@Override
		public void destroy() {
			callSuperOnDestroy();
		}

		@Override
		public void start() {
			callSuperOnStart();
		}

		@Override
		public void stop() {
			callSuperOnStop();
		}

		@Override
		public void pause() {
			callSuperOnPause();
		}

		@Override
		public void resume() {
			callSuperOnResume();
		}

		@Override
		public void activityResult(int requestCode, int resultCode, Intent data) {
			callSuperOnActivityResult(requestCode, resultCode, data);
		}

		@Override
		public boolean keyDown(int keyCode, KeyEvent event) {
			return callSuperOnKeyDown(keyCode, event);
		}

		@Override
		public void backPressed() {
			callSuperOnBackPressed();
		}

	}

	/**
	 * Each helper calls only the Activity superclass method and bypasses this class's overrides,
	 * so a delegate calling back through the forwarder never re-enters the delegate.
	 */
	private void callSuperOnCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	private void callSuperOnDestroy() {
		super.onDestroy();
	}

	private void callSuperOnStart() {
		super.onStart();
	}

	private void callSuperOnStop() {
		super.onStop();
	}

	private void callSuperOnPause() {
		super.onPause();
	}

	private void callSuperOnResume() {
		super.onResume();
	}

	private void callSuperOnActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	private boolean callSuperOnKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	private void callSuperOnBackPressed() {
		super.onBackPressed();
	}
}
