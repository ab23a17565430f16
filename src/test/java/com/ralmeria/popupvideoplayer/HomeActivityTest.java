/*
 * Checks the home screen's buttons and ads. The full screen, popup and settings buttons each start
 * their activity, the first two with their mode extra. The popup button asks for write-settings
 * access, and also for overlay access when that is missing, instead of opening popup mode. The
 * banner is added while the native ad container stays hidden.
 */
package com.ralmeria.popupvideoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;

import com.startapp.android.publish.ads.banner.Banner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

	@Test
	public void fullScreenButtonOpensFullScreenMode() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();

		home.findViewById(R.id.fullscreen_fistscreen_btn).performClick();

		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(FullScreenModeActivity.class.getName(), next.getComponent().getClassName());
		// The extra's key and value both name the mode.
		assertEquals("fullscreen", next.getStringExtra("fullscreenmode"));
	}

	@Test
	public void popupButtonWithAccessOpensPopupMode() {
		// Robolectric's app ops allow writing settings unless told otherwise.
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();

		home.findViewById(R.id.popup_firstscreen_btn).performClick();

		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(PopupModeActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("popup", next.getStringExtra("popupmode"));
	}

	@Test
	public void popupButtonWithoutWriteAccessAsksForItAndForOverlayAccessWhenMissing() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// Denies write-settings through app ops, so the popup button asks for access instead of
		// opening popup mode.
		shadowOf((AppOpsManager) home.getSystemService(Context.APP_OPS_SERVICE)).setMode(
				AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), home.getPackageName(), AppOpsManager.MODE_ERRORED);
		ShadowActivity shadow = shadowOf(home);
		View popupButton = home.findViewById(R.id.popup_firstscreen_btn);

		ShadowSettings.setCanDrawOverlays(true);
		// With overlays allowed, only the write-settings screen opens; the null that follows shows
		// that nothing else started, popup mode included.
		popupButton.performClick();
		assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, shadow.getNextStartedActivity().getAction());
		assertNull(shadow.getNextStartedActivity());

		ShadowSettings.setCanDrawOverlays(false);
		// With overlays also denied, the overlay screen is started for a result, with this
		// package's URI and request code 0, after the write-settings screen.
		popupButton.performClick();
		ShadowActivity.IntentForResult overlay = shadow.getNextStartedActivityForResult();
		assertEquals("package:" + home.getPackageName(), overlay.intent.getDataString());
		assertEquals(0, overlay.requestCode);
		// getNextStartedActivity consumes the most recent start first.
		assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadow.getNextStartedActivity().getAction());
		assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, shadow.getNextStartedActivity().getAction());
		assertNull(shadow.getNextStartedActivity());
	}

	@Test
	public void settingsButtonOpensSettings() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();

		home.findViewById(R.id.setting_btn).performClick();

		assertEquals(SettingsActivity.class.getName(),
				shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void bannerIsAddedAndTheFailedNativeAdLeavesItsContainerHidden() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();

		ViewGroup banners = home.findViewById(R.id.fbadViewContainer);
		// Exactly one child is added to the container, and it is a Banner.
		assertEquals(1, banners.getChildCount());
		assertEquals(Banner.class, banners.getChildAt(0).getClass());
		// With the native ad failing, its container stays GONE.
		assertEquals(View.GONE, home.findViewById(R.id.native_ad_container).getVisibility());
	}
}
