/*
 * Drives the settings screen under Robolectric: each test clears the cached VideoSettings
 * instance, may write flags through a fresh VideoSettings on the application, then builds the
 * activity with open() and works on the rows of its ListView. Row taps go through tap(), which
 * idles the main looper so the rebuilt list is in place before checkBox() reads a row. Tests then
 * check the stored preference flags, the intents the screen starts, and the interstitial state
 * left in InterstitialManager statics by the back key.
 */
package com.ralmeria.popupvideoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.ads.l;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

	/**
	 * Set by open() and null before it, so checkBox() and tap() need open() first.
	 */
	private SettingsActivity settings;
	private ListView list;

	@Before
	public void forgetEarlierSettings() {
		// Static fields keep their values from one test to the next, so the cached instance is
		// cleared by reflection; otherwise a value cached by an earlier test could stand in for
		// the preferences this test writes.
		ReflectionHelpers.setStaticField(VideoSettings.class, "instance", null);
	}

	@Test
	public void rowsShowTheirLabelsAndTheStoredFlags() {
		// Written before open() so the screen finds these values in the shared preferences when it
		// builds its rows.
		VideoSettings stored = new VideoSettings(RuntimeEnvironment.getApplication());
		stored.setMultipleViewEnabled(false);
		stored.setShuffleEnabled(true);
		open();

		String[] labels = { "Enable Multiple Video Popups ", "Shake to Shuffle", "Rate App", "Share App", "More App" };
		// Only the first two rows are toggles; the other three still hold a check box but keep it
		// INVISIBLE, so it takes layout space without showing.
		assertEquals(5, list.getChildCount());
		for (int i = 0; i < 5; i++) {
			assertEquals(labels[i], ((TextView) list.getChildAt(i).findViewById(R.id.code)).getText().toString());
			assertEquals(i < 2 ? View.VISIBLE : View.INVISIBLE, checkBox(i).getVisibility());
		}
		// Row 0 mirrors the multiple-view flag and row 1 the shuffle flag set above.
		assertFalse(checkBox(0).isChecked());
		assertTrue(checkBox(1).isChecked());
	}

	@Test
	public void aRecycledRowShowsItsNewPosition() {
		// Only multiple view is turned off; shuffle keeps its default of true.
		new VideoSettings(RuntimeEnvironment.getApplication()).setMultipleViewEnabled(false);
		open();
		// Rows are asked for straight from the adapter with no convertView, so these views are not
		// the list's children.
		View rate = settings.menuAdapter.getView(2, null, list);
		View shake = settings.menuAdapter.getView(1, null, list);

		// Handing the Rate App row back as convertView for position 0 must rewrite its label, show
		// its check box and set it from the stored flag, since a recycled row keeps whatever its
		// old position left on it.
		settings.menuAdapter.getView(0, rate, list);
		assertEquals("Enable Multiple Video Popups ", ((TextView) rate.findViewById(R.id.code)).getText().toString());
		CheckBox box = rate.findViewById(R.id.checkBox1);
		assertEquals(View.VISIBLE, box.getVisibility());
		assertFalse(box.isChecked());
		assertTrue(((CheckBox) shake.findViewById(R.id.checkBox1)).isChecked());
	}

	@Test
	public void tappingTheFirstRowsFlipsTheirStoredFlags() {
		open();
		VideoSettings reader = new VideoSettings(settings);
		// With nothing written, both flags default to true.
		assertTrue(reader.isMultipleViewEnabled() && reader.isShuffleEnabled());

		tap(0);
		assertFalse(new VideoSettings(settings).isMultipleViewEnabled());
		assertTrue(new VideoSettings(settings).isShuffleEnabled());
		assertFalse(checkBox(0).isChecked());

		tap(1);
		assertFalse(new VideoSettings(settings).isShuffleEnabled());
		assertFalse(checkBox(1).isChecked());

		tap(0);
		// Reads the raw file and key with a default of false, so true here proves the flag was
		// written back, not merely absent.
		assertTrue(settings.getSharedPreferences("videosettings", 0).getBoolean("multipleview", false));
		assertTrue(checkBox(0).isChecked());
	}

	@Test
	public void rateAppOpensTheStorePageOfThisPackage() {
		open();

		tap(2);

		Intent rate = shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		assertEquals(App.storeUrlPrefix + settings.getPackageName(), rate.getDataString());
	}

	@Test
	public void rateAppWithoutAStoreAppLeavesTheScreenOpen() {
		open();
		// With activity checking on, starting an intent no activity resolves throws; the screen
		// must handle that, so nothing is recorded as started and it stays open.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);

		tap(2);

		assertNull(shadowOf(settings).getNextStartedActivity());
		assertFalse(settings.isFinishing());
	}

	@Test
	public void shareAppOffersTheNameAndStoreLink() {
		open();

		tap(3);

		Intent chooser = shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("text/plain", share.getType());
		assertEquals("Popup Video Player :\n" + App.storeUrlPrefix + settings.getPackageName(),
				share.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void moreAppOpensTheDeveloperPage() {
		open();

		tap(4);

		Intent more = shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, more.getAction());
		assertEquals("https://play.google.com/store/apps/developer?id=YOUR_DEVELOPER_NAME", more.getDataString());
	}

	@Test
	public void backLoadsAnInterstitialAndFinishes() {
		open();
		// Keeps the ad built while the screen opened and clears appContext, so the asserts below
		// can tell that back built a new ad and set the context itself.
		l loadedOnCreate = InterstitialManager.interstitialAd;
		InterstitialManager.appContext = null;
		// Leaves only log entries written by onBackPressed to count.
		ShadowLog.clear();

		settings.onBackPressed();

		assertTrue(settings.isFinishing());
		assertNotNull(InterstitialManager.interstitialAd);
		assertNotSame(loadedOnCreate, InterstitialManager.interstitialAd);
		assertSame(settings.getApplicationContext(), InterstitialManager.appContext);
		assertEquals("the failed interstitial falls back to AdsHelper.showInterstitial", 1,
				ShadowLog.getLogsForTag("StartAppAd").size());
	}

	private void open() {
		// setup() runs create, start, post-create, resume and visible, so the list is laid out
		// before its rows are read.
		settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		list = settings.findViewById(R.id.listview);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps a row the way the user does; the screen then rebuilds its list. */
	private void tap(int position) {
		list.performItemClick(list.getChildAt(position), position, 0);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private CheckBox checkBox(int row) {
		// Child indexes count from the first visible row, which is position 0 here because the
		// list is never scrolled.
		return list.getChildAt(row).findViewById(R.id.checkBox1);
	}
}
