/*
 * Splash screen that sizes its loading view to the loading_1 drawable. It registers itself as the
 * AppsState load callback, then posts message 10 when needsLoad is set and message 15 otherwise.
 * When onLoaded arrives it opens AppTabActivity and closes itself.
 */
package net.zensaro.appmanager;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import net.zensaro.appmanager.tab.AppTabActivity;
import net.zensaro.appmanager.tab.AppsState;
import net.zensaro.appmanager.tab.OnLoadListener;

/**
 * 闪屏页， 加载数据
 */
public class SplashActivity extends Activity implements OnLoadListener {

	private static final String TAG = SplashActivity.class.getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		// Decoded only to read its width and height for the loading view.
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.loading_1);

		View rocketView = findViewById(R.id.pb_loading);
		ViewGroup.LayoutParams layoutParams = rocketView.getLayoutParams();
		layoutParams.width = bitmap.getWidth();
		layoutParams.height = bitmap.getHeight();
		rocketView.setLayoutParams(layoutParams);

		AppsState appsState = AppsState.getInstance(this);
		// The callback is set before either message is posted, so a load that finishes quickly
		// still finds it.
		appsState.setLoadCallback(this);
		if (appsState.needsLoad) {
			appsState.loaderHandler.sendEmptyMessage(10);
		} else {
			appsState.loaderHandler.sendEmptyMessage(15);
		}
	}

	@Override
	public void onLoaded() {
		// If the splash is already finishing, the tab screen is not opened.
		if (!isFinishing()) {
			Intent intent = new Intent(this, AppTabActivity.class);
			startActivity(intent);
			finish();
		}
	}
}
