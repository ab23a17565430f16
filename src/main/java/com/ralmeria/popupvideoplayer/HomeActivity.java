/*
 * Start screen with three buttons, each of which plays the viewpush animation and then opens the
 * full-screen video browser, the popup player or the settings screen. onCreate runs initViews
 * first, which sets the layout, loads a font, builds image options and adds a banner. loadNativeAd
 * then fills native_ad_container. The popup path sends the user to system permission screens until
 * writing system settings is allowed.
 */
package com.ralmeria.popupvideoplayer;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.b.a.b.c_2;
import com.b.a.b.d_2;
import com.b.a.b.e_2;
import com.facebook.ads.r;
import com.facebook.ads.t;
import com.facebook.ads.u;

public class HomeActivity extends Activity {
	ImageView popupButton, fullscreenButton, settingsButton;
	Typeface fontTypeface;
	protected d_2 imageLoader = d_2.a();
	c_2 imageOptions;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
		loadNativeAd(this);
	}
	
	/**
	 * Registers a listener on the native ad before calling j(). Of the listener's callbacks, only
	 * the one-argument a does anything. It ignores any ad other than the one created here, makes
	 * the container visible and replaces its children with the view returned by u.a at HEIGHT_300.
	 */
	public void loadNativeAd(final Activity activity) {
		final LinearLayout nativeAdContainer = (LinearLayout) activity
				.findViewById(R.id.native_ad_container);
		final r nativeAd = new r(activity, getResources().getString(
				R.string.fbnative));
		nativeAd.a(new t() {

			@Override
			public void a(com.facebook.ads.b_2 ad) {
				if (ad != nativeAd) {
					return;
				}
				// Render the Native Ad into the Container
				nativeAdContainer.setVisibility(View.VISIBLE);
				View adView = u.a(activity, nativeAd, u.a_2.HEIGHT_300);
				nativeAdContainer.removeAllViews();
				nativeAdContainer.addView(adView);
			}

			@Override
			public void a(com.facebook.ads.b_2 ad, com.facebook.ads.d error) {

			}

			@Override
			public void b(com.facebook.ads.b_2 ad) {

			}

			@Override
			public void c(com.facebook.ads.b_2 ad) {

			}

			@Override
			public void d(com.facebook.ads.b_2 ad) {

			}
		});

		// Load the Native Ad
		nativeAd.j();

	}

	void initViews() {
		setContentView(R.layout.activity_home);
		fontTypeface = Typeface.createFromAsset(getAssets(),
				App.fontFileName);
		imageLoader.a(e_2.a(this));
		// Uses exit_sample_loading in all three drawable slots and RGB_565, which stores each
		// pixel in 2 bytes instead of 4.
		imageOptions = new c_2.a_2()
				.a(R.drawable.exit_sample_loading)
				.b(R.drawable.exit_sample_loading)
				.c(R.drawable.exit_sample_loading).a(true).b(true)
				.d(true).a(Bitmap.Config.RGB_565).a();
		View root = getWindow().getDecorView().getRootView();
		AdsHelper.addBanner(getApplicationContext(), root,
				R.id.fbadViewContainer);
		popupButton = (ImageView) findViewById(R.id.popup_firstscreen_btn);
		fullscreenButton = (ImageView) findViewById(R.id.fullscreen_fistscreen_btn);

		settingsButton = (ImageView) findViewById(R.id.setting_btn);
		fullscreenButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				v.startAnimation(AnimationUtils.loadAnimation(HomeActivity.this,
						R.anim.viewpush));
				openFullScreenMode();
			}
		});

		popupButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				v.startAnimation(AnimationUtils.loadAnimation(HomeActivity.this,
						R.anim.viewpush));
				openPopupMode();
			}
		});
		settingsButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				v.startAnimation(AnimationUtils.loadAnimation(HomeActivity.this,
						R.anim.viewpush));
				openSettings();
			}
		});

	}

	protected void openSettings() {

		Intent intent = new Intent(HomeActivity.this, SettingsActivity.class);
		startActivity(intent);
	}

	/**
	 * PopupModeActivity opens only when the app may already write system settings. Otherwise the
	 * write-settings screen is started, and if drawing overlays is also not allowed, the overlay
	 * permission screen for this package follows with request code 0. The user then has to press
	 * the button again.
	 */
	protected void openPopupMode() {
		if (!Settings.System.canWrite(getApplicationContext())) {
			Intent intent = new Intent(
					android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
			startActivity(intent);
			if (!android.provider.Settings.canDrawOverlays(this)) {
				Intent overlay_intent = new Intent(
						Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
						Uri.parse("package:" + getPackageName()));
				startActivityForResult(overlay_intent, 0);
			}

		} else {
			Intent intent = new Intent(HomeActivity.this, PopupModeActivity.class);
			intent.putExtra("popupmode", "popup");
			startActivity(intent);
		}

	}

	protected void openFullScreenMode() {
		Intent intent = new Intent(HomeActivity.this, FullScreenModeActivity.class);
		intent.putExtra("fullscreenmode", "fullscreen");
		startActivity(intent);
		
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();		
	}
	
}
