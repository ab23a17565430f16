/*
 * Drives the full-screen gallery activity under Robolectric against the fake media provider that
 * MediaLibrary installs. It checks the folder list, the video grid of a tapped folder, and how
 * thumbnail and duration loading follows the grid's scroll state. setUp captures every AsyncTask
 * instead of running it, so each test decides when loading happens through runBackground and can
 * count or cancel the queued work. open and openFolder are static so the player tests can reuse
 * them to reach a video.
 */
package com.ralmeria.popupvideoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView.OnScrollListener;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.b.a.b.d_2;
import com.b.a.b.e_2;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;

@RunWith(RobolectricTestRunner.class)
public class FullScreenModeActivityTest {

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();
	private MediaLibrary library;
	/** Thumbnail tasks handed to AsyncTask's executor, run when the test says. */
	private final List<Runnable> background = new ArrayList<>();

	@Before
	public void setUp() {
		library = MediaLibrary.install();
		// Tasks go into background instead of an executor, so nothing loads until runBackground
		// runs them; JUnit makes a new instance per test, so the list starts empty each time.
		ShadowPausedAsyncTask.overrideExecutor(background::add);
	}

	@Test
	public void foldersListEachNamedBucketWithItsCountNewestFirstAndBackLeavesThroughAnInterstitial() throws Exception {
		// This activity is built before any video exists, so the folder list gets no adapter at
		// all rather than an empty one.
		FullScreenModeActivity empty = open();
		assertNull(((ListView) empty.findViewById(R.id.fragment_create_gallery_listview)).getAdapter());

		library.addVideo(dir.getRoot(), "Camera", "a.mp4", 1000);
		library.addVideo(dir.getRoot(), "WhatsApp", "b.mp4", 3000);
		library.addVideo(dir.getRoot(), "Camera", "c.mp4", 5000);
		library.addVideo(dir.getRoot(), "", "d.mp4", 6000);
		// The activity reads the library when it is created, so the videos added afterwards only
		// show once btn finishes it and the activity it starts is built from that intent.
		empty.findViewById(R.id.btn).performClick();
		assertTrue(empty.isFinishing());
		FullScreenModeActivity refreshed = Robolectric.buildActivity(FullScreenModeActivity.class,
				shadowOf(empty).getNextStartedActivity()).setup().get();
		// d.mp4, the newest video, has an empty bucket name and is left out. Camera (newest at
		// 5000) comes before WhatsApp (3000), and its two videos give the count 2.
		assertEquals("[Camera 2, WhatsApp 1]", rows(refreshed.findViewById(R.id.fragment_create_gallery_listview)));

		refreshed.findViewById(R.id.setting_btn).performClick();
		assertEquals(SettingsActivity.class.getName(),
				shadowOf(refreshed).getNextStartedActivity().getComponent().getClassName());

		// Cleared first so the assertion below proves that the back press itself stored the
		// application context.
		InterstitialManager.appContext = null;
		refreshed.onBackPressed();
		assertTrue(refreshed.isFinishing());
		assertSame(refreshed.getApplicationContext(), InterstitialManager.appContext);
	}

	@Test
	public void aFolderTapShowsItsVideosNewestFirstWithThumbnailAndDuration() throws Exception {
		// Other's single video is older than every Camera video, so Camera is position 0 in the
		// folder list.
		String old = library.addVideo(dir.getRoot(), "Camera", "old.mp4", 1000);
		String mid = library.addVideo(dir.getRoot(), "Camera", "mid.mp4", 2000);
		String last = library.addVideo(dir.getRoot(), "Camera", "new.mp4", 3000);
		library.addVideo(dir.getRoot(), "Other", "other.mp4", 500);
		// 125000 ms is 2 min 5 s, shown as "02:05". 3725999 ms truncates to 3725 s, which is 1 h 2
		// min 5 s, shown as "1:02:05" with padded minutes.
		duration(last, "125000");
		duration(mid, "3725999");
		// Reading the oldest video's metadata throws, and its cell shows "?:??".
		ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(old), new IllegalArgumentException());
		d_2.a().a(e_2.a(RuntimeEnvironment.getApplication()));
		Bitmap frame = Bitmap.createBitmap(8, 8, Bitmap.Config.RGB_565);
		// The frame passed here, keyed by the newest file's Uri followed by "_", is what the first
		// cell shows after its task runs.
		d_2.a().b().a(Uri.fromFile(new File(last)) + "_", frame);

		FullScreenModeActivity activity = open();
		GridView grid = openFolder(activity, 0);
		assertEquals(1, ((ViewFlipper) activity.findViewById(R.id.fragment_create_gallery_flipper)).getDisplayedChild());
		assertEquals("[new.mp4, mid.mp4, old.mp4]", names(App.leftItems));
		for (int i = 0; i < 3; i++) {
			// Until the queued tasks run, every cell shows the loading drawable.
			assertEquals(R.drawable.exit_sample_loading, shadowOf(cell(grid, i).thumbnail.getDrawable()).getCreatedFromResId());
		}
		runBackground();
		assertEquals("[new.mp4 02:05, mid.mp4 1:02:05, old.mp4 ?:??]", cells(grid));
		assertEquals(frame, ((BitmapDrawable) cell(grid, 0).thumbnail.getDrawable()).getBitmap());
	}

	@Test
	public void onceTheGridRestsItLoadsItsVisibleCellsItselfAndRebindsLoadNothing() throws Exception {
		duration(library.addVideo(dir.getRoot(), "Camera", "a.mp4", 1000), "125000");
		GridView grid = openFolder(open(), 0);
		// Opening the folder bound its only cell, which queued one task.
		assertEquals(1, background.size());
		// A second bind of the same position with no recycled view queues nothing more.
		grid.getAdapter().getView(0, null, grid);
		assertEquals(1, background.size());

		// A fling followed by a rest makes the scroll listener queue a task for the visible cell,
		// the second one in the list.
		scroll(grid, OnScrollListener.SCROLL_STATE_FLING);
		scroll(grid, OnScrollListener.SCROLL_STATE_IDLE);
		assertEquals(2, background.size());
		// Rebinding the recycled row hides its duration and cancels the task queued at the first
		// bind; the test casts that task to Future to check this.
		grid.getAdapter().getView(0, grid.getChildAt(0), grid);
		assertEquals(View.INVISIBLE, cell(grid, 0).duration.getVisibility());
		assertTrue(((Future<?>) background.get(0)).isCancelled());
		// A new fling cancels the task that the last rest queued.
		scroll(grid, OnScrollListener.SCROLL_STATE_FLING);
		assertTrue(((Future<?>) background.get(1)).isCancelled());

		// Resting again queues a third task. After all three run, the cell holds its duration and
		// shows it again.
		scroll(grid, OnScrollListener.SCROLL_STATE_IDLE);
		assertEquals(3, background.size());
		runBackground();
		assertEquals("[a.mp4 02:05]", cells(grid));
		assertEquals(View.VISIBLE, cell(grid, 0).duration.getVisibility());
	}

	@Test
	public void aRowBoundAgainAfterItsThumbnailLoadedLoadsItAgain() {
		// The file is never written; only its path is used, for the item and for the frame's key.
		String path = new File(dir.getRoot(), "a.mp4").getPath();
		d_2.a().a(e_2.a(RuntimeEnvironment.getApplication()));
		Bitmap frame = Bitmap.createBitmap(8, 8, Bitmap.Config.RGB_565);
		d_2.a().b().a(Uri.fromFile(new File(path)) + "_", frame);
		GalleryAdapter adapter = new GalleryAdapter(RuntimeEnvironment.getApplication());
		adapter.setItems(new ArrayList<>(List.of(new MediaItem(1, path, MediaType.VIDEO, 1000))));
		// No parent is passed because the adapter is used outside any grid.
		View row = adapter.getView(0, null, null);
		runBackground();

		// Binding the same row again after its load has finished starts a new load, which after
		// running shows the same frame.
		adapter.getView(0, row, null);
		runBackground();
		assertEquals(frame, ((BitmapDrawable) ((GalleryAdapter.GalleryViewHolder) row.getTag()).thumbnail.getDrawable()).getBitmap());
	}

	static FullScreenModeActivity open() {
		FullScreenModeActivity activity = Robolectric.buildActivity(FullScreenModeActivity.class).setup().get();
		// Idling the main looper lets work posted during setup finish before the test reads any
		// views.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/** Taps a folder row and waits for the grid that the folder's background thread fills. */
	static GridView openFolder(FullScreenModeActivity activity, int position) throws InterruptedException {
		ListView folders = activity.findViewById(R.id.fragment_create_gallery_listview);
		folders.performItemClick(folders.getChildAt(position), position, position);
		GridView grid = activity.findViewById(R.id.gridview);
		// The folder's videos are read on another thread. The loop sleeps and idles the main
		// looper until the grid gets an adapter, for at most 500 rounds of 10 ms; on timeout the
		// grid is returned without one.
		for (int i = 0; i < 500 && grid.getAdapter() == null; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return grid;
	}

	private void runBackground() {
		// The list is never cleared, so tasks run by an earlier call are run again.
		for (Runnable task : background) {
			task.run();
		}
		// Results posted back to the main thread are delivered only when its looper idles.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void duration(String path, String millis) {
		// Durations are given as strings of milliseconds, the form in which the retriever returns
		// them.
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, millis);
	}

	private static void scroll(GridView grid, int state) {
		// reportScrollStateChange is not public, so it is called by reflection to hand the grid's
		// scroll listener a state change without a touch gesture.
		ReflectionHelpers.callInstanceMethod(grid, "reportScrollStateChange", ClassParameter.from(int.class, state));
	}

	private static GalleryAdapter.GalleryViewHolder cell(GridView grid, int position) {
		// Each grid child keeps its view holder as its tag, so this can only read cells that are
		// currently laid out.
		return (GalleryAdapter.GalleryViewHolder) grid.getChildAt(position).getTag();
	}

	private static String cells(GridView grid) {
		List<String> cells = new ArrayList<>();
		for (int i = 0; i < grid.getChildCount(); i++) {
			// Each entry is the file name and the duration text, for example "new.mp4 02:05".
			cells.add(new File(cell(grid, i).item.getPath()).getName() + " " + cell(grid, i).duration.getText());
		}
		return cells.toString();
	}

	private static String names(List<MediaItem> items) {
		List<String> names = new ArrayList<>();
		for (MediaItem item : items) {
			names.add(new File(item.getPath()).getName());
		}
		return names.toString();
	}

	private static String rows(ListView list) {
		List<String> rows = new ArrayList<>();
		// Rows are built fresh with no recycled view, so the list need not be laid out. Each row
		// gives "album count", for example "Camera 2".
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			rows.add(((TextView) row.findViewById(R.id.list_gallery_album_tv_albumname)).getText() + " "
					+ ((TextView) row.findViewById(R.id.list_gallery_album_tv_count)).getText());
		}
		return rows.toString();
	}
}
