/*
 * Opens a video in the full-screen player by way of the gallery. It checks the player's controls,
 * playlist order, shuffle and error handling, orientation changes, edge swipes for volume and
 * brightness, auto-hiding controls and shake handling. setUp clears the VideoSettings singleton
 * and adds three Camera videos dated 3000, 2000 and 1000, so gallery position i plays paths[i].
 * Each test must call play first, because play sets controller, player and video, which the other
 * helpers use. Timed behaviour is driven by idle, which moves the paused main looper's clock
 * forward.
 */
package com.ralmeria.popupvideoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class FullScreenPlayerTest {

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();
	private final String[] paths = new String[3];
	private ActivityController<FullScreenPlayer> controller;
	private FullScreenPlayer player;
	private ShadowVideoView video;

	@Before
	public void setUp() throws Exception {
		// VideoSettings keeps a static instance. It is cleared so that settings changed by one
		// test, such as shuffle, do not reach the next.
		ReflectionHelpers.setStaticField(VideoSettings.class, "instance", null);
		// Thumbnail tasks are dropped without running; these tests only need the grid to be
		// clickable.
		ShadowPausedAsyncTask.overrideExecutor(thumbnail -> { });
		Shaker.addAccelerometer();
		MediaLibrary library = MediaLibrary.install();
		for (int i = 0; i < 3; i++) {
			// Dates fall by 1000 per index, so newest-first order matches the order of paths.
			paths[i] = library.addVideo(dir.getRoot(), "Camera", i + ".mp4", 3000 - i * 1000);
		}
	}

	@Test
	public void tappedVideoPlaysAndTheControlsDriveIt() throws Exception {
		play(1);
		assertEquals(paths[1], video.getVideoURIString());
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());

		click(R.id.play_btn);
		assertEquals(ShadowVideoView.PAUSE, video.getCurrentVideoState());
		assertEquals(R.drawable.tab_play, image(R.id.play_btn));
		click(R.id.play_btn);
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
		assertEquals(R.drawable.tab_pos_blue, image(R.id.play_btn));

		// Next and previous wrap around the three-video list: forward from 2 goes to 0, and back
		// from 0 goes to 2.
		click(R.id.forword_btn);
		assertEquals(paths[2], video.getVideoURIString());
		click(R.id.forword_btn);
		assertEquals(paths[0], video.getVideoURIString());
		click(R.id.backword_btn);
		assertEquals(paths[2], video.getVideoURIString());
		click(R.id.backword_btn);
		assertEquals(paths[1], video.getVideoURIString());

		video.setDuration(3725000);
		// Lets the player's progress updates pick up the new duration before the seek.
		idle(100);
		Bundle seek = new Bundle();
		seek.putFloat(AccessibilityNodeInfo.ACTION_ARGUMENT_PROGRESS_VALUE, 1862000);
		// The seek bar is moved through its accessibility action, with no touch gesture, and the
		// video's position then reads 1862000 ms.
		player.findViewById(R.id.mplayer_seekbar).performAccessibilityAction(android.R.id.accessibilityActionSetProgress, seek);
		assertEquals(1862000, ((VideoView) player.findViewById(R.id.videoView)).getCurrentPosition());
		idle(100);
		// 1862000 ms is 31 min 2 s. 3725000 ms is 1 h 2 min 5 s, and the maximum label leaves the
		// minutes unpadded as "1:2:05".
		assertEquals("31:02", text(R.id.mplayer_curpos));
		assertEquals("1:2:05", text(R.id.mplayer_maxpos));
	}

	@Test
	public void shuffleAdvancesOnCompletionAndAnErrorWithoutItClosesThePlayer() throws Exception {
		play(1);
		MediaPlayer mp = new MediaPlayer();
		click(R.id.suffle_btn);
		assertEquals("Shuffle is ON", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.tab_suffle_blue1, image(R.id.suffle_btn));
		// With shuffle on, completion moves to the next video and wraps from the last to the
		// first, and the play button shows new_pos.
		video.getOnCompletionListener().onCompletion(mp);
		assertEquals(paths[2], video.getVideoURIString());
		assertEquals(R.drawable.new_pos, image(R.id.play_btn));
		video.getOnCompletionListener().onCompletion(mp);
		assertEquals(paths[0], video.getVideoURIString());
		// With shuffle on, an error is handled by moving on, here from 0 to 1; the listener
		// returns true and the player stays open.
		assertTrue(video.getOnErrorListener().onError(mp, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0));
		assertEquals(paths[1], video.getVideoURIString());
		assertFalse(player.isFinishing());

		click(R.id.suffle_btn);
		assertEquals("Shuffle is OFF", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.suffle_white, image(R.id.suffle_btn));
		// With shuffle off, completion keeps the same video and the play button shows new_ply.
		video.getOnCompletionListener().onCompletion(mp);
		assertEquals(paths[1], video.getVideoURIString());
		assertEquals(R.drawable.new_ply, image(R.id.play_btn));
		// With shuffle off, an error finishes the player.
		video.getOnErrorListener().onError(mp, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		assertTrue(player.isFinishing());
	}

	@Test
	public void rotateRequestsTheOtherOrientationAndTheLayoutFollowsIt() throws Exception {
		play(0);
		View topBar = player.findViewById(R.id.topbar);
		ViewGroup.LayoutParams root = player.findViewById(R.id.root_view).getLayoutParams();
		click(R.id.fullscreenbtn);
		// The button only requests the orientation. The layout changes when the configuration
		// change arrives, which is simulated here by new qualifiers followed by
		// configurationChange.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, player.getRequestedOrientation());
		RuntimeEnvironment.setQualifiers("+land");
		controller.configurationChange();
		assertEquals(View.GONE, topBar.getVisibility());
		// Robolectric's default screen is 320x470 at mdpi, so in landscape the root view takes the
		// swapped size 470x320 and the top bar is hidden.
		assertEquals("470x320", root.width + "x" + root.height);

		click(R.id.fullscreenbtn);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, player.getRequestedOrientation());
		RuntimeEnvironment.setQualifiers("+port");
		controller.configurationChange();
		assertEquals(View.VISIBLE, topBar.getVisibility());
		assertEquals("320x470", root.width + "x" + root.height);
	}

	@Test
	@Config(qualifiers = "xhdpi")
	public void landscapeFillsTheScreenOnADenseDisplay() throws Exception {
		play(0);
		RuntimeEnvironment.setQualifiers("+land");
		controller.configurationChange();
		ViewGroup.LayoutParams root = player.findViewById(R.id.root_view).getLayoutParams();
		// At xhdpi each dp is two pixels, so the landscape size doubles to 940x640 pixels.
		assertEquals("940x640", root.width + "x" + root.height);
	}

	@Test
	public void closingThePlayerStopsItsProgressUpdates() throws Exception {
		play(0);
		// progressHandler is private, so it is read by reflection to check that progressUpdater is
		// pending while the video plays.
		Handler progress = ReflectionHelpers.getField(player, "progressHandler");
		assertTrue(progress.hasCallbacks(player.progressUpdater));

		// Pause, stop and destroy must remove the pending updater so that no update stays queued.
		controller.pause().stop().destroy();
		assertFalse(progress.hasCallbacks(player.progressUpdater));
	}

	@Test
	public void verticalSwipesOnTheEdgesSetVolumeAndBrightness() throws Exception {
		play(0);
		AudioManager audio = (AudioManager) player.getSystemService(Context.AUDIO_SERVICE);
		// Volume starts at 5 so that a change can be seen.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
		View overlay = player.findViewById(R.id.operation_volume_brightness);
		View bar = player.findViewById(R.id.operation_percent);

		// x=300 lies on the right edge of the 320-wide screen. There, a 110 px upward swipe raises
		// music volume from 5 to 8, shows the overlay and sets the bar width to 80.
		touch(MotionEvent.ACTION_DOWN, 300, 400);
		touch(MotionEvent.ACTION_MOVE, 300, 290);
		assertEquals(8, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals(View.VISIBLE, overlay.getVisibility());
		assertEquals(80, bar.getLayoutParams().width);
		// Lifting the finger hides the overlay.
		touch(MotionEvent.ACTION_UP, 300, 290);
		assertEquals(View.GONE, overlay.getVisibility());

		// x=20 is on the left edge, where a 47 px swipe up sets the window brightness to 0.6 and
		// the bar width to 90.
		touch(MotionEvent.ACTION_DOWN, 20, 400);
		touch(MotionEvent.ACTION_MOVE, 20, 353);
		assertEquals(0.6f, player.getWindow().getAttributes().screenBrightness, 1e-6);
		assertEquals(90, bar.getLayoutParams().width);
		// Swiping to the top of the screen clamps brightness at 1.
		touch(MotionEvent.ACTION_MOVE, 20, 0);
		assertEquals(1f, player.getWindow().getAttributes().screenBrightness, 1e-6);
		touch(MotionEvent.ACTION_UP, 20, 0);

		// A swipe in the middle column changes neither volume nor brightness and shows no overlay.
		touch(MotionEvent.ACTION_DOWN, 160, 400);
		touch(MotionEvent.ACTION_MOVE, 160, 0);
		assertEquals(View.GONE, overlay.getVisibility());
		assertEquals(8, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	@Test
	public void aTapTogglesTheControlsWhichHideTwentySecondsAfterTheLastTap() throws Exception {
		play(0);
		View controls = player.findViewById(R.id.myplayer);
		View topBar = player.findViewById(R.id.topbar);
		tap();
		// The controls start visible, so the first tap hides them along with the top bar.
		assertEquals(View.GONE, controls.getVisibility());
		assertEquals(View.GONE, topBar.getVisibility());
		// The second tap comes 10 s later and shows the controls again, so the hide delay counts
		// from that tap.
		idle(10000);
		tap();
		assertEquals(View.VISIBLE, controls.getVisibility());
		// 19 s after the last tap the bars are still shown; they hide at 20 s.
		idle(19000);
		assertEquals(View.VISIBLE, topBar.getVisibility());
		idle(1000);
		assertEquals(View.GONE, controls.getVisibility());
		assertEquals(View.GONE, topBar.getVisibility());
	}

	@Test
	public void aShakeMovesToTheNextVideoOnlyWithShakeToShuffleOn() throws Exception {
		play(2);
		VideoSettings.getInstance(player).setShuffleEnabled(false);
		// A shake is ignored while shuffle is off, so the video stays paths[2].
		Shaker.shake();
		assertEquals(paths[2], video.getVideoURIString());
		VideoSettings.getInstance(player).setShuffleEnabled(true);
		// With shuffle on, a shake moves from the last video to the first and starts it.
		Shaker.shake();
		assertEquals(paths[0], video.getVideoURIString());
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
	}

	private void touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// Down time and event time are the same, which is enough for these single events.
		player.findViewById(R.id.root_view).dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	private void tap() {
		touch(MotionEvent.ACTION_DOWN, 160, 200);
		touch(MotionEvent.ACTION_UP, 160, 200);
		// Waiting 400 ms lets main-looper work due within that time after the tap run before the
		// test checks visibility.
		idle(400);
	}

	private void play(int position) throws InterruptedException {
		// Goes through the real gallery so the player receives the same intent a user tap
		// produces. Folder 0 is Camera, the only bucket.
		GridView grid = FullScreenModeActivityTest.openFolder(FullScreenModeActivityTest.open(), 0);
		grid.performItemClick(grid.getChildAt(position), position, position);
		controller = Robolectric.buildActivity(FullScreenPlayer.class,
				shadowOf((Activity) grid.getContext()).getNextStartedActivity()).setup();
		player = controller.get();
		video = shadowOf((VideoView) player.findViewById(R.id.videoView));
	}

	private void click(int id) {
		player.findViewById(id).performClick();
	}

	private int image(int id) {
		// Button state is read as the resource id that the background drawable was created from.
		return shadowOf(player.findViewById(id).getBackground()).getCreatedFromResId();
	}

	private String text(int id) {
		return ((TextView) player.findViewById(id)).getText().toString();
	}

	private static void idle(long millis) {
		// Runs everything due on the paused main looper within the given time and advances its
		// clock.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}
}
