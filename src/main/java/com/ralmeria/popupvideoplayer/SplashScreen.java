/*
 * Shows the splash layout, initializes ads through AdsHelper and checks storage and overlay
 * permissions; once they pass, openHome starts HomeActivity and finishes the splash. When a
 * request is needed, the flow resumes in onRequestPermissionsResult under request code 201.
 */
package com.ralmeria.popupvideoplayer;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

public class SplashScreen extends Activity {
	boolean timeoutPending = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Window features must be requested before any content is set; setContentView only runs
		// later in startSplash.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);// hide status bar
		super.onCreate(savedInstanceState);

		startSplash();

	}


	@Override
	public void onRequestPermissionsResult(int requestCode,
			String permissions[], int[] grantResults) {
		switch (requestCode) {
		// 201 matches checkPermissions; the grant check reads the first two results,
		// WRITE_EXTERNAL_STORAGE and READ_EXTERNAL_STORAGE in request order.
		case 201: {
			// If request is cancelled, the result arrays are empty.
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED  ) {

				// The delayed call opens home only if timeoutPending is true; openHome itself sets
				// it false.
				new Handler().postDelayed(new Runnable() {
					public void run() {
						if (timeoutPending) {
							openHome();
						}
					}
				}, 15000);

				openHome();

			} else {

				// On refusal the overlay settings screen opens and the permissions are requested
				// again, so this can repeat until they are granted. A refusal for good is denied at
				// once with no dialog, so it is not requested again.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION));
				}
				if (ActivityCompat.shouldShowRequestPermissionRationale(this,
						Manifest.permission.READ_EXTERNAL_STORAGE)) {
					checkPermissions();
				}
				Toast.makeText(this, "Permission not granted...",
						Toast.LENGTH_SHORT).show();

			}
			return;
		}
		}
	}
	
	/**
	 * Returns true at once below Android M. From M on it opens the overlay settings screen on
	 * every call and requests the three permissions only when none is granted: with
	 * READ_EXTERNAL_STORAGE granted but WRITE_EXTERNAL_STORAGE not, nothing is requested and it
	 * returns true. false means a request is pending.
	 */
	boolean checkPermissions(){

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION));
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

			if (!(ContextCompat.checkSelfPermission(this,
					Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
					|| ContextCompat.checkSelfPermission(this,
							Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED ||

			ContextCompat.checkSelfPermission(this,
					Manifest.permission.SYSTEM_ALERT_WINDOW) == PackageManager.PERMISSION_GRANTED)) {

				ActivityCompat.requestPermissions(this,
						new String[] {
								Manifest.permission.WRITE_EXTERNAL_STORAGE,
								Manifest.permission.READ_EXTERNAL_STORAGE,
								Manifest.permission.SYSTEM_ALERT_WINDOW },
						201);

				return false;
			}
		}

		return true;
	
	}
	
	

	private void startSplash() {
		setContentView(R.layout.activity_splash);

	AdsHelper.initAds(getApplicationContext());


		// On false, the home screen opens only from onRequestPermissionsResult.
		if (checkPermissions()) {

			new Handler().postDelayed(new Runnable() {
				public void run() {
					if (timeoutPending) {
						openHome();
					}
				}
			}, 15000);

			openHome();

		}

	}



	private void openHome() {

		timeoutPending = false;

		Intent i = new Intent(SplashScreen.this,
				HomeActivity.class);
		startActivity(i);

		// Finishing keeps back navigation from returning to the splash.
		finish();

	}
}
