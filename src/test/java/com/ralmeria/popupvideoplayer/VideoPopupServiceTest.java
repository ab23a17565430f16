/*
 * Exercises the four popup video services under Robolectric, once per Popup record from popups(),
 * through the windows each adds to the window manager. setUp() resets the static fields
 * PopupModeActivity and the services share and fills App.leftItems with three clips, with clip 1
 * selected. Each test starts a service with run(), reaches its newest popup window through
 * popup(), acts on it with click(), touch(), prepare() and idle(), and reads state back from the
 * VideoView shadow, the window's layout params and the service statics named in the record. The
 * helpers read shared statics and live windows, so they need setUp() and a started service that
 * still holds its window.
 */
package com.ralmeria.popupvideoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The four popup players are near copies: every test runs once for each of them. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class VideoPopupServiceTest {

	/**
	 * A popup service with the names of its static fields (playing URL, resume state, saved
	 * position), the value minimize stores, its foreground and minimized notification ids, and the
	 * slot flags (one, two, three) once it is open, once it is closed, and that make the full-screen
	 * player's popup button pick it (null: "multiple video popups" off).
	 */
	record Popup(Class<? extends Service> type, String url, String state, int minimized, String position,
			int foregroundId, int notificationId, String slotsOpen, String slotsClosed, String slotsPicked) {
		/**
		 * Gives the parameterized runner a readable name for each run through the "{0}" pattern.
		 */
		@Override
		public String toString() {
			return type.getSimpleName();
		}
	}

	/**
	 * Slot strings start from TFF, set by resetStatics; for example VideoPopupService1 turns slot
	 * one off and slot two on when it opens (FTF), then gives slot one back when it closes (TTF),
	 * while VideoPopupService4 leaves the flags as they were.
	 */
	@Parameters(name = "{0}")
	public static List<Object[]> popups() {
		return List.of(new Object[][] {
				{ new Popup(VideoPopupService1.class, "videoUri", "resumeState", 100, "resumePosition", 400, 5, "FTF", "TTF", "TFF") },
				{ new Popup(VideoPopupService2.class, "pendingVideoUri", "playState", 300, "savedPosition", 500, 6, "FFT", "FTT", "FTF") },
				{ new Popup(VideoPopupService3.class, "resumeUrl", "launchState", 500, "savedPosition", 600, 7, "FFF", "FFT", "FFT") },
				{ new Popup(VideoPopupService4.class, "lastVideoUrl", "launchState", 1000, "savedPosition", 600, 8, "TFF", "TFF", null) } });
	}

	/**
	 * The runner builds a new test instance for every test and parameter, so this is fixed for the
	 * whole test.
	 */
	private final Popup p;

	public VideoPopupServiceTest(Popup popup) {
		p = popup;
	}

	@Before
	public void setUp() {
		resetStatics();
		App.leftItems = new ArrayList<>();
		for (int i = 0; i < 3; i++) {
			// Paths run /videos/clip0.mp4 to /videos/clip2.mp4, and path(i) reads them back.
			App.leftItems.add(new MediaItem(i, "/videos/clip" + i + ".mp4", MediaType.VIDEO, i));
		}
		// Path and position both point at clip 1, so next reaches clip 2 and previous reaches clip
		// 0.
		App.selectedVideoPath = path(1);
		PopupModeActivity.selectedPosition = 1;
	}

	@Test
	public void opensItsWindowInTheForegroundAndPlaysTheChosenVideoSizedWhenPrepared() {
		Service service = startPopup();

		assertEquals(p.foregroundId, shadowOf(service).getLastForegroundNotificationId());
		assertFalse(shadowOf(service).isForegroundStopped());
		assertEquals(WindowManager.LayoutParams.TYPE_PHONE, params().type);
		assertEquals(p.slotsOpen, slots());
		assertEquals(path(1), video().getVideoURIString());
		assertEquals(ShadowVideoView.START, video().getCurrentVideoState());
		// assertSame because the service's static URL field must hold the very string from
		// App.leftItems.
		assertSame(path(1), playing());

		// A square 720x720 video gives a 225x330 dp window and a 1280x720 one gives 310x200 dp;
		// dp() turns these into pixels, e.g. 225 dp at density 1.5 is 337.5 + 0.5, truncated to
		// 338.
		prepare(player(720, 720));
		assertEquals(dp(225), params().width);
		assertEquals(dp(330), params().height);
		prepare(player(1280, 720));
		assertEquals(dp(310), params().width);
		assertEquals(dp(200), params().height);
		// A second start command to the running service returns START_NOT_STICKY.
		assertEquals(Service.START_NOT_STICKY, service.onStartCommand(new Intent(app(), p.type).putExtra("mode", "popup"), 0, 1));
	}

	@Test
	public void playPausesAndNextAndPreviousWrapAround() {
		startPopup();
		click(R.id.play_btn);
		assertEquals(ShadowVideoView.PAUSE, video().getCurrentVideoState());
		click(R.id.play_btn);
		assertEquals(ShadowVideoView.START, video().getCurrentVideoState());

		// Next from clip 1 goes to clip 2 then wraps to clip 0; previous walks back from 0 to 2 to
		// 1.
		click(R.id.forword_btn);
		assertEquals(path(2), video().getVideoURIString());
		click(R.id.forword_btn);
		assertEquals(path(0), video().getVideoURIString());
		assertSame(path(0), playing());
		click(R.id.backword_btn);
		assertEquals(path(2), video().getVideoURIString());
		click(R.id.backword_btn);
		assertEquals(path(1), video().getVideoURIString());
		assertEquals(ShadowVideoView.START, video().getCurrentVideoState());
	}

	@Test
	public void completionMovesOnOnlyWithShuffleAndSoundMutesThroughAFreshPrepare() {
		startPopup();
		// With shuffle off, completion leaves the same clip loaded; once the shuffle button turns
		// it on, each completion steps to the next clip and wraps from 2 to 0.
		video().getOnCompletionListener().onCompletion(null);
		assertEquals(path(1), video().getVideoURIString());
		click(R.id.suffle_btn);
		assertEquals("Shuffle is ON", ShadowToast.getTextOfLatestToast());
		video().getOnCompletionListener().onCompletion(null);
		assertEquals(path(2), video().getVideoURIString());
		video().getOnCompletionListener().onCompletion(null);
		assertEquals(path(0), video().getVideoURIString());
		assertSame(path(0), playing());
		click(R.id.suffle_btn);
		assertEquals("Shuffle is OFF", ShadowToast.getTextOfLatestToast());
		video().getOnCompletionListener().onCompletion(null);
		assertEquals(path(0), video().getVideoURIString());

		// Volume is read only after a prepare because the sound state is applied when a video is
		// prepared; the third click mutes again, yet the next clip's player comes up at 100, so
		// moving to another video turns sound back on until a further click.
		MediaPlayer mp = player(1280, 720);
		click(R.id.sound);
		prepare(mp);
		assertEquals(0f, shadowOf(mp).getLeftVolume(), 0);
		assertEquals(path(0), video().getVideoURIString());
		click(R.id.sound);
		prepare(mp);
		assertEquals(100f, shadowOf(mp).getLeftVolume(), 0);
		click(R.id.sound);
		prepare(mp);
		click(R.id.forword_btn);
		MediaPlayer next = player(720, 720);
		prepare(next);
		assertEquals(dp(225), params().width);
		assertEquals(100f, shadowOf(next).getLeftVolume(), 0);
		click(R.id.sound);
		prepare(next);
		assertEquals(0f, shadowOf(next).getLeftVolume(), 0);
	}

	@Test
	public void fullSizeShowsTheOverlayAndTakesTheScreenThenGoesBack() {
		startPopup();
		prepare(player(1280, 720));
		// The overlay that full size adds is appended, so it sits at this index.
		int windows = windows().size();

		click(R.id.fullscreenbtn);
		assertEquals(windows + 1, windows().size());
		View overlay = windows().get(windows);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE,
				((WindowManager.LayoutParams) overlay.getLayoutParams()).screenOrientation);
		WindowManager wm = (WindowManager) app().getSystemService(Context.WINDOW_SERVICE);
		// In full size the width takes the display height and the height the display width less 20
		// dp, matching the landscape turn the overlay asks for.
		assertEquals(wm.getDefaultDisplay().getHeight(), params().width);
		assertEquals(wm.getDefaultDisplay().getWidth() - dp(20), params().height);

		// A second click removes the overlay and restores the 310x200 dp size of the last prepared
		// 1280x720 video.
		click(R.id.fullscreenbtn);
		assertFalse(windows().contains(overlay));
		assertEquals(dp(310), params().width);
		assertEquals(dp(200), params().height);
	}

	@Test
	public void dragMovesTheWindowTheSeekBarSeeksByPercentAndATapTogglesTheControls() {
		startPopup();
		View popup = popup();
		// The window ends at x 60, y 30, the offset of a drag from (100,100) to (160,130).
		touch(MotionEvent.ACTION_DOWN, 100, 100);
		touch(MotionEvent.ACTION_MOVE, 160, 130);
		touch(MotionEvent.ACTION_UP, 160, 130);
		assertEquals(60, params().x);
		assertEquals(30, params().y);

		// With a 200 s duration, progress 25 means 25 percent: 200000 * 25 / 100 = 50000 ms.
		video().setDuration(200_000);
		SeekBar bar = popup.findViewById(R.id.mplayer_seekbar);
		bar.setProgress(25);
		// Called by reflection on the SeekBar, which passes it to its listener as a real finger
		// lift would.
		ReflectionHelpers.callInstanceMethod(bar, "onStopTrackingTouch");
		assertEquals(50_000, view().getCurrentPosition());

		View controls = popup.findViewById(R.id.upper_layout);
		// Controls hide 20 s after start: visible at 19 s, gone at 20 s; a tap shows them again
		// and restarts the count, so they stay at 19 s after the tap and are gone by 21 s.
		idle(19);
		assertTrue(controls.isShown());
		idle(1);
		assertFalse(controls.isShown());
		assertFalse(popup.findViewById(R.id.bottom_layout).isShown());
		// A down and up at one point is a tap, not a drag.
		touch(MotionEvent.ACTION_DOWN, 160, 130);
		touch(MotionEvent.ACTION_UP, 160, 130);
		idle(1);
		assertTrue(controls.isShown());
		idle(18);
		assertTrue(controls.isShown());
		idle(2);
		assertFalse(controls.isShown());
	}

	@Test
	public void errorsSkipAheadRetryA1080VideoOnceAndCloseAfterTheLast() {
		Service service = startPopup();
		assertTrue(video().getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0));
		assertEquals(path(2), video().getVideoURIString());
		// The first previous after the error skip goes two clips back, from 2 to 0; a later next
		// and previous return to the same clip.
		click(R.id.backword_btn);
		assertEquals(path(0), video().getVideoURIString());
		click(R.id.forword_btn);
		click(R.id.backword_btn);
		assertEquals(path(0), video().getVideoURIString());

		// With a 1920x1080 video prepared, the first error reloads the same clip and only the
		// second moves on, here to clip 1.
		prepare(player(1920, 1080));
		video().getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		assertEquals(path(0), video().getVideoURIString());
		video().getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		assertEquals(path(1), video().getVideoURIString());

		prepare(player(1280, 720));
		click(R.id.forword_btn);
		// On the last clip with the full-size overlay open, an error stops the service: both
		// windows go, the slot is given back and the static URL is cleared.
		click(R.id.fullscreenbtn);
		video().getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		assertTrue(windows().isEmpty());
		assertEquals(p.slotsClosed, slots());
		assertNull(playing());
		assertTrue(shadowOf(service).isStoppedBySelf());
	}

	@Test
	public void closeAndBackRemoveItsWindowsFreeItsSlotAndBackOpensHome() {
		// Starts at 2 so closing can be seen to lower it by one.
		PopupModeActivity.popupCount = 2;
		Service service = startPopup();
		TextView time = popup().findViewById(R.id.mplayer_curpos);
		VideoView view = view();
		click(R.id.fullscreenbtn);
		click(R.id.cross);
		assertTrue(windows().isEmpty());
		assertEquals(p.slotsClosed, slots());
		assertEquals(1, PopupModeActivity.popupCount);
		assertNull(playing());
		assertTrue(shadowOf(service).isStoppedBySelf());
		// Robolectric only records stopSelf, so onDestroy is called here; seeking the old view
		// afterwards must not change the time label, showing its periodic update has stopped.
		service.onDestroy();
		CharSequence shown = time.getText();
		view.seekTo(65_000);
		idle(1);
		assertEquals(shown, time.getText());

		service = startPopup();
		click(R.id.fullscreenbtn);
		click(R.id.back);
		assertEquals(p.slotsClosed, slots());
		// From the 1 left by the close, back lowers the count to 0 for services 1 to 3 but leaves
		// it at 1 for service 4.
		assertEquals(p.type == VideoPopupService4.class ? 1 : 0, PopupModeActivity.popupCount);
		assertNull(playing());
		Intent home = shadowOf(app()).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
		// An activity started from a service context needs FLAG_ACTIVITY_NEW_TASK.
		assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		assertTrue(windows().isEmpty());
		assertTrue(shadowOf(service).isStoppedBySelf());
	}

	@Test
	public void aShakeMovesToTheNextVideoOnlyWithShakeToShuffleOn() {
		// Added first because a listener can only be registered for a sensor present when the
		// service starts.
		Shaker.addAccelerometer();
		startPopup();
		// Shake to shuffle is on by default, so one shake moves from clip 1 to clip 2.
		Shaker.shake();
		assertEquals(path(2), video().getVideoURIString());
		assertSame(path(2), playing());

		// The change reaches the running service with no restart.
		VideoSettings.getInstance(app()).setShuffleEnabled(false);
		Shaker.shake();
		assertEquals(path(2), video().getVideoURIString());
	}

	@Test
	public void minimizeKeepsThePlaceAndItsNotificationResumesTheSameVideo() throws Exception {
		Service service = startPopup();
		click(R.id.forword_btn);
		// Clip 2 at 30 s with the full-size overlay open, so minimize must close both windows and
		// keep that place.
		view().seekTo(30_000);
		click(R.id.fullscreenbtn);

		click(R.id.minimize);
		assertEquals("You Can Open Popup From Notification", ShadowToast.getTextOfLatestToast());
		// Minimize stores the record's per-service value in the state field and the position in
		// the position field, which the restart reads back.
		assertEquals(p.minimized, (int) ReflectionHelpers.getStaticField(p.type, p.state));
		assertEquals(30_000, (int) ReflectionHelpers.getStaticField(p.type, p.position));
		assertTrue(windows().isEmpty());
		assertTrue(shadowOf(service).isStoppedBySelf());
		NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(nm).getNotification(p.notificationId);
		assertEquals("click open popup", notification.tickerText.toString());

		// Sending the notification's PendingIntent starts MyServiceStart, which finishes at once
		// after starting the popup service again.
		notification.contentIntent.send();
		Intent open = shadowOf(app()).getNextStartedActivity();
		assertEquals(MyServiceStart.class.getName(), open.getComponent().getClassName());
		assertTrue(Robolectric.buildActivity(MyServiceStart.class, open).setup().get().isFinishing());
		Intent restart = shadowOf(app()).getNextStartedService();
		assertEquals(p.type.getName(), restart.getComponent().getClassName());

		run(restart);
		assertEquals(path(2), video().getVideoURIString());
		assertEquals(30_000, view().getCurrentPosition());
		assertEquals(ShadowVideoView.START, video().getCurrentVideoState());
		assertEquals(3, (int) ReflectionHelpers.getStaticField(p.type, p.state));
	}

	@Test
	public void theFullScreenPlayersPopupButtonHandsItsVideoOverAtItsPosition() {
		// Service 4 has no slot pattern, so multiple popups are turned off; for the others the
		// slot flags are set so the full-screen player picks this service.
		if (p.slotsPicked == null) {
			VideoSettings.getInstance(app()).setMultipleViewEnabled(false);
		} else {
			PopupModeActivity.popupOneAllowed = p.slotsPicked.charAt(0) == 'T';
			PopupModeActivity.popupTwoAllowed = p.slotsPicked.charAt(1) == 'T';
			PopupModeActivity.popupThreeAllowed = p.slotsPicked.charAt(2) == 'T';
		}
		FullScreenModeActivity.selectedVideoId = path(2);
		FullScreenModeActivity.selectedPosition = 2;
		FullScreenPlayer player = Robolectric.buildActivity(FullScreenPlayer.class).setup().get();
		// The full-screen player's VideoView is a static field; 42 s is the place the popup must
		// resume at.
		FullScreenPlayer.videoView.seekTo(42_000);

		player.findViewById(R.id.popup_btn).performClick();
		assertTrue(player.isFinishing());
		Intent intent = shadowOf(app()).getNextStartedService();
		assertEquals(p.type.getName(), intent.getComponent().getClassName());
		assertEquals("fullscreen", intent.getStringExtra("mode"));
		// With multiple popups off the count stays 0; picking a slot raises it to 1.
		assertEquals(p.slotsPicked == null ? 0 : 1, PopupModeActivity.popupCount);

		run(intent);
		assertEquals(path(2), video().getVideoURIString());
		assertEquals(42_000, view().getCurrentPosition());
		assertEquals(ShadowVideoView.START, video().getCurrentVideoState());
		assertSame(path(2), playing());
	}

	/** Clears the app's static state that popup mode and the popup services share. */
	static void resetStatics() {
		ReflectionHelpers.setStaticField(VideoSettings.class, "instance", null);
		// Slot one open and two and three closed give the TFF state the record's slot strings
		// start from.
		PopupModeActivity.popupOneAllowed = true;
		PopupModeActivity.popupTwoAllowed = false;
		PopupModeActivity.popupThreeAllowed = false;
		PopupModeActivity.popupCount = 0;
		PopupModeActivity.initialPosition = -1;
		VideoPopupService1.videoUri = null;
		VideoPopupService2.pendingVideoUri = null;
		VideoPopupService3.resumeUrl = null;
		VideoPopupService4.lastVideoUrl = null;
		VideoPopupService1.resumeState = 0;
		VideoPopupService2.playState = 0;
		VideoPopupService3.launchState = 0;
		VideoPopupService4.launchState = 0;
		VideoPopupService1.videoHeight = 0;
	}

	/** Creates and starts a service the app asked for, as Android would. */
	static Service run(Intent intent) {
		try {
			Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
			// create() then startCommand(0, 1) runs onCreate and onStartCommand with flags 0 and
			// start id 1, as for a first start.
			return Robolectric.buildService(type, intent).create().startCommand(0, 1).get();
		} catch (ClassNotFoundException e) {
			// A component naming a class missing from the classpath fails the test.
			throw new AssertionError(e);
		}
	}

	static List<View> windows() {
		Object wm = app().getSystemService(Context.WINDOW_SERVICE);
		// The views the window manager holds now, in the order added; the popups live here, not in
		// an activity.
		return ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
	}

	private Service startPopup() {
		return run(new Intent(app(), p.type).putExtra("mode", "popup"));
	}

	private Object playing() {
		return ReflectionHelpers.getStaticField(p.type, p.url);
	}

	private static String path(int index) {
		return App.leftItems.get(index).path;
	}

	private static String slots() {
		return (PopupModeActivity.popupOneAllowed ? "T" : "F") + (PopupModeActivity.popupTwoAllowed ? "T" : "F")
				+ (PopupModeActivity.popupThreeAllowed ? "T" : "F");
	}

	/** The newest popup window. */
	private static View popup() {
		// Keeps the last match, so with several popups the most recently added one is used;
		// returns null if none is open.
		View popup = null;
		for (View window : windows()) {
			if (window.findViewById(R.id.myvodView1) != null) {
				popup = window;
			}
		}
		return popup;
	}

	private static WindowManager.LayoutParams params() {
		return (WindowManager.LayoutParams) popup().getLayoutParams();
	}

	private static VideoView view() {
		return popup().findViewById(R.id.myvodView1);
	}

	private static ShadowVideoView video() {
		return shadowOf(view());
	}

	private static void click(int id) {
		popup().findViewById(id).performClick();
	}

	private static void prepare(MediaPlayer mp) {
		video().getOnPreparedListener().onPrepared(mp);
	}

	private static MediaPlayer player(int width, int height) {
		MediaPlayer mp = new MediaPlayer();
		// The shadow's size fields are set by reflection so the player reports this video size
		// without a real media file.
		ReflectionHelpers.setField(shadowOf(mp), "videoWidth", width);
		ReflectionHelpers.setField(shadowOf(mp), "videoHeight", height);
		return mp;
	}

	private static void touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// Down time and event time are the same clock reading; the final 0 is the meta state.
		popup().dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	private static void idle(int seconds) {
		// Advances the main looper's clock and runs tasks falling due, so timers fire without real
		// waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	private static int dp(int dp) {
		// Scales by screen density and rounds to the nearest pixel; e.g. 310 dp at density 2 is
		// 620 pixels.
		return (int) (dp * app().getResources().getDisplayMetrics().density + 0.5f);
	}

	private static Application app() {
		return RuntimeEnvironment.getApplication();
	}
}
