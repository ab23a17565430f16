/*
 * Drives popup mode's gallery and checks how taps start the popup services. With multiple popups
 * on, up to three numbered popups start in turn; with them off, every tap goes to a single popup.
 * A video that is already playing is refused, and cursor and thumbnail handling are checked too.
 * Every test opens the Camera album through openCameraAlbum, which waits for the grid filled on
 * another thread, and taps through tap, which returns the service the tap started or null.
 * VideoPopupServiceTest.run starts a returned intent's service, so later taps see that video as
 * playing.
 */
package com.ralmeria.popupvideoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.AbsListView.OnScrollListener;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ViewFlipper;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PopupModeActivityTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private PopupModeActivity activity;
	private GridView grid;
	private MediaLibrary library;

	@Before
	public void setUp() throws Exception {
		// Popup state such as popupCount and videoHeight is held in static fields, which are reset
		// before each test.
		VideoPopupServiceTest.resetStatics();
		library = MediaLibrary.install();
		for (int i = 0; i < 4; i++) {
			// Camera's four clips are all newer than Movies' one video, so Camera is the first
			// album.
			library.addVideo(folder.getRoot(), "Camera", "clip" + i + ".mp4", 2000 + i);
		}
		library.addVideo(folder.getRoot(), "Movies", "film.mp4", 1000);
	}

	@Test
	public void tapsFillTheThreePopupSlotsInTurnThenRefuseMore() throws Exception {
		openCameraAlbum();

		Intent first = tap(0);
		assertEquals(VideoPopupService1.class.getName(), first.getComponent().getClassName());
		assertEquals("popup", first.getStringExtra("mode"));
		assertEquals("You can resize the Popup by Pinch/Zoom", ShadowToast.getTextOfLatestToast());
		// Nothing counts as playing until the service has run.
		VideoPopupServiceTest.run(first);
		assertNull(tap(0));
		assertEquals("Video already Playing in Popup", ShadowToast.getTextOfLatestToast());
		// While the first popup's videoHeight is 1080, a tap on another video starts no service;
		// setting it back to 0 lets the next tap through.
		VideoPopupService1.videoHeight = 1080;
		assertNull(tap(1));
		VideoPopupService1.videoHeight = 0;

		Intent second = tap(1);
		assertEquals(VideoPopupService2.class.getName(), second.getComponent().getClassName());
		VideoPopupServiceTest.run(second);
		assertNull(tap(1));
		assertEquals("Video already Playing in Popup", ShadowToast.getTextOfLatestToast());
		// After two services have run, the third slot is the next one used.
		Intent third = tap(2);
		assertEquals(VideoPopupService3.class.getName(), third.getComponent().getClassName());
		assertEquals("popup", third.getStringExtra("mode"));
		VideoPopupServiceTest.run(third);
		assertEquals(3, PopupModeActivity.popupCount);

		// A fourth tap is refused, and VideoPopupService3.resumeUrl holds the path of the third
		// video tapped.
		assertNull(tap(3));
		assertEquals(" Maximum 3 popup allows.", ShadowToast.getTextOfLatestToast());
		assertEquals(App.leftItems.get(2).path, VideoPopupService3.resumeUrl);
	}

	@Test
	public void withMultiplePopupsOffEveryTapGoesToTheSinglePopup() throws Exception {
		// Turning multiple popups off sends every tap to VideoPopupService4 and leaves popupCount
		// at 0.
		VideoSettings.getInstance(org.robolectric.RuntimeEnvironment.getApplication()).setMultipleViewEnabled(false);
		openCameraAlbum();

		Intent first = tap(0);
		assertEquals(VideoPopupService4.class.getName(), first.getComponent().getClassName());
		assertEquals("popup", first.getStringExtra("mode"));
		VideoPopupServiceTest.run(first);
		assertNull(tap(0));
		assertEquals("Video already Playing in Popup", ShadowToast.getTextOfLatestToast());
		// A different video is not refused; it also goes to the single popup.
		assertEquals(VideoPopupService4.class.getName(), tap(1).getComponent().getClassName());
		assertEquals(0, PopupModeActivity.popupCount);
	}

	@Test
	public void onceTheGridRestsItLoadsItsVisibleCellsAndBackLeavesThroughAnInterstitial() throws Exception {
		List<Runnable> background = new ArrayList<>();
		ShadowPausedAsyncTask.overrideExecutor(background::add);
		openCameraAlbum();
		// Tasks queued when the grid was first bound are counted, so that only the ones queued by
		// the rest are run.
		int bound = background.size();

		for (int state : new int[] { OnScrollListener.SCROLL_STATE_FLING, OnScrollListener.SCROLL_STATE_IDLE }) {
			ReflectionHelpers.callInstanceMethod(grid, "reportScrollStateChange", ClassParameter.from(int.class, state));
		}
		// The rest queues one new task for each visible cell.
		assertEquals(bound + grid.getChildCount(), background.size());
		for (Runnable task : background.subList(bound, background.size())) {
			task.run();
		}
		shadowOf(Looper.getMainLooper()).idle();
		// No duration metadata is registered in these tests, so the cells show "00:00".
		assertEquals("00:00", ((GalleryAdapter.GalleryViewHolder) grid.getChildAt(0).getTag()).duration.getText().toString());

		InterstitialManager.appContext = null;
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
		assertSame(activity.getApplicationContext(), InterstitialManager.appContext);
	}

	@Test
	public void aVideoInAPopupIsRefusedAfterItsAlbumIsReopened() throws Exception {
		openCameraAlbum();
		VideoPopupServiceTest.run(tap(0));
		// The path identifies the playing video across the reload, where it is looked up again.
		String playing = App.leftItems.get(0).path;

		openCameraAlbum();
		int again = 0;
		// Finds the playing video's position in the reloaded list by matching its path.
		while (!App.leftItems.get(again).path.equals(playing)) {
			again++;
		}
		assertNull(tap(again));
		assertEquals("Video already Playing in Popup", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void countingTheAlbumsLeavesNoCursorOpen() {
		Robolectric.buildActivity(PopupModeActivity.class).setup();

		// Setting up the activity runs three queries against the provider, and each cursor must
		// have been closed.
		assertEquals(3, library.cursors.size());
		for (android.database.Cursor cursor : library.cursors) {
			assertTrue(cursor.isClosed());
		}
	}

	/** Opens popup mode, taps the newest album and waits for its videos to reach the grid. */
	private void openCameraAlbum() throws InterruptedException {
		activity = Robolectric.buildActivity(PopupModeActivity.class).setup().get();
		ListView albums = activity.findViewById(R.id.fragment_create_gallery_listview);
		assertEquals(2, albums.getAdapter().getCount());
		assertEquals("Camera", ((Album) albums.getAdapter().getItem(0)).getName());
		assertEquals(4, ((Album) albums.getAdapter().getItem(0)).getCount());

		// The album is chosen without a row view; only the position is used.
		albums.performItemClick(null, 0, 0);
		assertEquals(1, ((ViewFlipper) activity.findViewById(R.id.fragment_create_gallery_flipper)).getDisplayedChild());
		grid = activity.findViewById(R.id.gridview);
		// Right after the tap the grid has no adapter yet, because its videos are read off the
		// main thread.
		assertNull(grid.getAdapter());
		// Polls for at most 500 rounds of 10 ms, idling the main looper so that the posted result
		// lands.
		for (int i = 0; i < 500 && grid.getAdapter() == null; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(4, grid.getAdapter().getCount());
		assertEquals(4, App.leftItems.size());
	}

	/** Taps a video of the grid; returns the service it started, or null. */
	private Intent tap(int position) {
		grid.performItemClick(null, position, position);
		// Only the next started service is returned, so each call consumes at most one intent.
		return shadowOf(activity).getNextStartedService();
	}
}
