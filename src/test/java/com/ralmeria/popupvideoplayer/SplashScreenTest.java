/*
 * Checks the splash screen's storage-permission flow under Robolectric: building it with setup()
 * makes it ask for write and read storage under code 201, unless read access is already granted,
 * and answer() feeds back a reply the way the platform does. A grant opens HomeActivity and
 * finishes the splash; a refusal shows a toast and asks again only when the platform says a
 * rationale should be shown. answer() and lastStartedClass() are package-level helpers that
 * StartApp also uses.
 */
package com.ralmeria.popupvideoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {

	private static final int GRANTED = PackageManager.PERMISSION_GRANTED;
	private static final int DENIED = PackageManager.PERMISSION_DENIED;

	@Test
	public void grantedStoragePermissionsOpenHomeAndFinishTheSplash() {
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
		// Every answer below reuses 201 so the activity treats it as the reply to this request.
		assertEquals(201, request.requestCode);
		assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
		assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, request.requestedPermissions[1]);

		// Both requested permissions are granted; the third result has no name to pair with, and
		// the flow still opens home.
		answer(splash, 201, request.requestedPermissions, GRANTED, GRANTED, DENIED);

		assertEquals(HomeActivity.class.getName(), lastStartedClass(splash));
		assertTrue(splash.isFinishing());
	}

	@Test
	public void refusedPermissionsAreAskedForAgain() {
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		ShadowActivity shadow = shadowOf(splash);
		String[] asked = shadow.getLastRequestedPermission().requestedPermissions;
		// Drops anything started during setup() so lastStartedClass sees only what the answer
		// starts.
		shadow.clearNextStartedActivities();
		// Marks the read permission as one whose rationale should be shown, which is how a refusal
		// without "don't ask again" looks to the app.
		shadowOf(splash.getPackageManager()).setShouldShowRequestPermissionRationale(asked[1], true);

		answer(splash, 201, asked, GRANTED, DENIED, DENIED);

		assertEquals("Permission not granted...", ShadowToast.getTextOfLatestToast());
		// A second request under the same code is recorded after the refusal.
		assertEquals(201, shadow.getLastRequestedPermission().requestCode);
		assertEquals(null, lastStartedClass(splash));
		assertTrue(!splash.isFinishing());
	}

	@Test
	public void aRefusalForGoodIsNotAskedForAgain() {
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();

		answer(splash, 201, request.requestedPermissions, DENIED, DENIED, DENIED);

		// The same request object is still the last one, so no new request was made: with no
		// rationale flag the refusal counts as final.
		assertSame(request, shadowOf(splash).getLastRequestedPermission());
		assertEquals("Permission not granted...", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void alreadyGrantedStorageOpensHomeAtOnce() {
		// Only the read permission is granted beforehand, and that alone skips the request.
		shadowOf(org.robolectric.RuntimeEnvironment.getApplication())
				.grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();

		assertEquals(null, shadowOf(splash).getLastRequestedPermission());
		assertEquals(HomeActivity.class.getName(), lastStartedClass(splash));
		assertTrue(splash.isFinishing());
	}

	/** Delivers the user's answer to a permission request the way the platform does. */
	static void answer(android.app.Activity activity, int requestCode, String[] permissions, int... results) {
		Intent data = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, permissions)
				.putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
		// dispatchRequestPermissionsResult is hidden from the public API, so it is called by
		// reflection; it unpacks these extras and calls onRequestPermissionsResult with the given
		// code.
		ReflectionHelpers.callInstanceMethod(activity, "dispatchRequestPermissionsResult",
				ClassParameter.from(int.class, requestCode), ClassParameter.from(Intent.class, data));
	}

	/** The class of the last activity started by the app's own components, or null. */
	static String lastStartedClass(android.app.Activity activity) {
		// Drains the queue of started activities, so a second call returns null unless more were
		// started; intents with no component, such as implicit ones, are consumed but skipped.
		String last = null;
		Intent next;
		while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
			if (next.getComponent() != null) {
				last = next.getComponent().getClassName();
			}
		}
		return last;
	}
}
