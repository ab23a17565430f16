/*
 * Plays a video in a floating, draggable overlay window owned by a started service, with play,
 * seek, previous and next, mute, full-screen, minimize and close controls. onCreate inflates the
 * layout, wires the control listeners and adds the window. onStartCommand, which the platform
 * calls after that, picks the source from the intent's mode or from saved state and starts
 * playback. Previous, next, shake, completion and error handling move playlistIndex through
 * App.leftItems and load the chosen path. The static fields pendingVideoUri, savedPosition and
 * playState carry the video across a minimize, and the PopupModeActivity flags and popupCount
 * change as the window opens and goes away.
 */
package com.ralmeria.popupvideoplayer;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.seismic.ShakeDetector;

/**
 * Implements ShakeDetector.Listener so the detector started in onCreate calls hearShake on each
 * detected shake.
 */
public class VideoPopupService2 extends Service implements ShakeDetector.Listener {

	/**
	 * Source selector from the start intent: "popup" takes App.selectedVideoPath, and any other
	 * value takes FullScreenPlayer.currentUrl and that player's position.
	 */
	String mode = "";

	Vodview videoView;
	/**
	 * Height in pixels reported by the player when prepared. It is read for window sizing, by the
	 * scale gesture, and by the error listener's one-time retry.
	 */
	int videoHeight;
	/**
	 * Kept in a field so the sound button's one-shot listener can reinstall it after its own
	 * prepare.
	 */
	private MediaPlayer.OnPreparedListener preparedListener;

	@Override
	public int onStartCommand(final Intent intent, int flags, int startId) {
		// The extras are read on every start. By now onCreate has already built and added the
		// window.
		mode = intent.getStringExtra("mode");
		try {
			// Schedules ControlsHider to hide the controls 20 seconds after start. A single tap
			// restarts this timer.
			controlsHandler.postDelayed(hideControlsTask, 20000);
		} catch (Exception e) {
		}

		// Sizes the window once the video's dimensions are known. Portrait or square video gets
		// 225x330 dp, and landscape gets 310x200 dp (300x210 dp below API 14), with the sound on.
		// The sound button's listener stands in for one prepare and then puts this one back.
		videoView.setOnPreparedListener(preparedListener = new MediaPlayer.OnPreparedListener() {
			public void onPrepared(MediaPlayer mp) {
				videoHeight = mp.getVideoHeight();
				videoWidth=mp.getVideoWidth();

				if (videoWidth<=videoHeight) {
					Log.d("height==", "ldcds");
					layoutParams.width = dpToPx(225);
					layoutParams.height = dpToPx(330);
					windowManager.updateViewLayout(popupView, layoutParams);

				} else {
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
						layoutParams.width = dpToPx(300);
						layoutParams.height = dpToPx(210);
						windowManager.updateViewLayout(popupView, layoutParams);
					} else {
						layoutParams.width = dpToPx(310);
						layoutParams.height = dpToPx(200);
						windowManager.updateViewLayout(popupView, layoutParams);
					}
				}

				mp.setVolume(100, 100);
				soundButton.setBackgroundResource(R.drawable.volume_icon);
				muted = false;
			}
		});

		try {
			// playState 400 resumes saved state: the stored URI is reloaded and playback continues
			// from savedPosition.
			if (playState == 400) {
				videoView.setVideoURI(Uri.parse(pendingVideoUri));
				videoView.seekTo(savedPosition);
				videoView.start();
				startProgressUpdates();
			} else if (mode.equals("popup")) {

				// Both fields record the source. pendingVideoUri is what the sound button reloads
				// and what a resume uses.
				lastVideoUri = App.selectedVideoPath;
				pendingVideoUri = lastVideoUri;
				videoView.setVideoURI(Uri.parse(App.selectedVideoPath));
			} else {
				lastVideoUri = FullScreenPlayer.currentUrl;
				pendingVideoUri = lastVideoUri;
				videoView.setVideoURI(Uri.parse(FullScreenPlayer.currentUrl));
			}
		} catch (Exception e) {
		}

		try {
			// Setting playState to 3 makes the next start choose a source from mode instead of
			// resuming again.
			if (playState == 400) {
				playState = 3;
			} else if (mode.equals("popup")) {
				videoView.start();
				progressBar.setProgress(0);
				progressBar.setMax(100);
				startProgressUpdates();
			} else {
				// Continues from the full-screen player's current position, so switching to the
				// popup does not restart the video.
				videoView.seekTo(FullScreenPlayer.videoView.getCurrentPosition());
				videoView.start();
				progressBar.setProgress(0);
				progressBar.setMax(100);
				startProgressUpdates();
			}
		} catch (Exception e) {
		}

		// With START_NOT_STICKY, the platform does not recreate the service after killing its
		// process unless start intents are still pending.
		return START_NOT_STICKY;

	}

	SeekBar progressBar;
	Button shuffleButton;
	Button forwardButton;
	Button backwardButton;
	Button fullscreenButton;
	Button playButton;
	RelativeLayout upperLayout, videoFrame;
	LinearLayout bottomLayout;
	Button minimizeButton, closeButton;
	TextView durationText, currentPosText;
	/**
	 * Width in pixels from onPrepared. It is compared with videoHeight to choose portrait or
	 * landscape sizing.
	 */
	int videoWidth;

	private TimeFormatter timeFormatter;

	@Override
	public void onCreate() {
		super.onCreate();
		WindowManager manager = (WindowManager) getSystemService(WINDOW_SERVICE);

		timeFormatter = new TimeFormatter();
		settings = VideoSettings.getInstance(this);

		// The detector reads the sensor service and calls hearShake on this service.
		new ShakeDetector(this).start((SensorManager) getSystemService(SENSOR_SERVICE));

		// Screen size in pixels is read only here. It sets the full-screen size and bounds the
		// scale gesture.
		screenWidth = manager.getDefaultDisplay().getWidth();
		screenHeight = manager.getDefaultDisplay().getHeight();

		windowOverlay = new WindowOverlay(this);

		// TYPE_PHONE draws over other apps, and FLAG_NOT_FOCUSABLE leaves key input to the windows
		// below while touches on the popup still reach it. Both sizes stay WRAP_CONTENT until
		// onPrepared resizes the window.
		layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_PHONE,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
		// With CENTER gravity, x and y are offsets from the screen center; the drag handler
		// changes these offsets.
		layoutParams.gravity = Gravity.CENTER;
		windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

		// layoutParams and windowManager must be set before this call, because initViews ends by
		// adding the window with them.
		initViews();

		// gesture detectors
		gestureDetector = new GestureDetector(this, new GestureListener());

		// keep the service in the foreground while the popup is shown
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			Notification notification = new NotificationCompat.Builder(getApplicationContext())
					.setSmallIcon(R.mipmap.ic_launcher)
					.setContentTitle("Video Popup player").build();
			notification.flags |= Notification.FLAG_ONGOING_EVENT;
			// ID 500 differs from the minimize notification's ID 6, so the two notifications do
			// not replace each other.
			startForeground(500, notification);

		}
	}

	/**
	 * True while the window is stretched to screen size and the WindowOverlay is shown. Close,
	 * back, minimize and the last-item error path hide the overlay when it is set.
	 */
	boolean isFullScreen = false;
	WindowOverlay windowOverlay;
	int screenWidth;
	int screenHeight;
	private WindowManager windowManager;
	private View popupView;
	boolean isMinimized = false;
	private GestureDetector gestureDetector;
	private ScaleGestureDetector scaleDetector;

	/**
	 * Inflates the popup, binds the controls, installs each listener, sets the PopupModeActivity
	 * slot flags and finally adds the window. Each handler that removes the window also calls
	 * stopSelf.
	 */
	private void initViews() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		popupView = inflater.inflate(R.layout.mypopup, null);
		scaleDetector = new ScaleGestureDetector(this, new ScaleListener());
		videoView = (Vodview) popupView.findViewById(R.id.myvodView1);
		bottomLayout = (LinearLayout) popupView.findViewById(R.id.bottom_layout);
		upperLayout = (RelativeLayout) popupView.findViewById(R.id.upper_layout);
		videoFrame = (RelativeLayout) popupView.findViewById(R.id.video_frm);
		progressBar = (SeekBar) popupView.findViewById(R.id.mplayer_seekbar);
		progressBar.setProgress(0);
		progressBar.setMax(100);
		playButton = (Button) popupView.findViewById(R.id.play_btn);
		forwardButton = (Button) popupView.findViewById(R.id.forword_btn);
		backwardButton = (Button) popupView.findViewById(R.id.backword_btn);
		fullscreenButton = (Button) popupView.findViewById(R.id.fullscreenbtn);
		shuffleButton = (Button) popupView.findViewById(R.id.suffle_btn);
		closeButton = (Button) popupView.findViewById(R.id.cross);
		minimizeButton = (Button) popupView.findViewById(R.id.minimize);
		soundButton = (Button) popupView.findViewById(R.id.sound);
		backButton = (Button) popupView.findViewById(R.id.back);
		currentPosText = (TextView) popupView.findViewById(R.id.mplayer_curpos);
		durationText = (TextView) popupView.findViewById(R.id.mplayer_maxpos);
		// Playback position in the list starts at the item chosen in PopupModeActivity.
		playlistIndex = PopupModeActivity.selectedPosition;

		progressUpdater = new ProgressUpdater();
		hideControlsTask = new ControlsHider();

		// No source has been set yet, so these labels show the player's initial values until
		// ProgressUpdater refreshes them.
		long totalDuration = videoView.getDuration();

		long currentDuration = videoView.getCurrentPosition();

		currentPosText.setText(timeFormatter.formatDuration(currentDuration));
		durationText.setText(timeFormatter.formatDuration(totalDuration));

		playButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The icon shows what the next tap will do: a play arrow while paused and a pause
				// icon while playing.
				if (videoView.isPlaying()) {
					playButton.setBackgroundResource(R.drawable.play_arrow);
					videoView.pause();
				} else {

					playButton.setBackgroundResource(R.drawable.pause_1);
					videoView.start();
				}

			}
		});

		fullscreenButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (isFullScreen) {
					isFullScreen = false;
					windowOverlay.hide();
					fullscreenButton.setBackgroundResource(R.drawable.scale);

					// Leaving full screen restores the size that onPrepared chose for the video's
					// orientation.
					if (videoWidth<=videoHeight) {
						layoutParams.width = dpToPx(225);
						layoutParams.height = dpToPx(330);
						windowManager.updateViewLayout(popupView, layoutParams);

					} else {
						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
							layoutParams.width = dpToPx(300);
							layoutParams.height = dpToPx(210);
							windowManager.updateViewLayout(popupView, layoutParams);
						} else {
							layoutParams.width = dpToPx(310);
							layoutParams.height = dpToPx(200);
							windowManager.updateViewLayout(popupView, layoutParams);
						}
					}

				} else {
					isFullScreen = true;
					windowOverlay.show();
					videoView.setSurfaceSize(screenWidth, screenHeight);
					// Height comes from the screen width and width from the screen height. For a
					// 720x1280 pixel screen at density 2, the window becomes 1280 wide and 720 -
					// 40 = 680 high.
					layoutParams.height = screenWidth - dpToPx(20);
					layoutParams.width = screenHeight;
					fullscreenButton.setBackgroundResource(R.drawable.screen_zoomout2);
					windowManager.updateViewLayout(popupView, layoutParams);
				}
			}
		});
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The pending hide task is removed so ControlsHider does not run after the window
				// is gone.
				controlsHandler.removeCallbacks(hideControlsTask);
				if (isFullScreen) {
					windowOverlay.hide();
				}
				// Frees slot two, clears the resume URI and decrements popupCount before the
				// window is removed and the service stops.
				PopupModeActivity.popupTwoAllowed = true;
				pendingVideoUri = null;
				PopupModeActivity.popupCodeTwo=4;
				PopupModeActivity.popupCount--;
				windowManager.removeView(popupView);
				stopSelf();
			}
		});

		// Marks slots one and two as not allowed and slot three as allowed. Close, back and the
		// last-item error path set popupTwoAllowed back to true.
		PopupModeActivity.popupOneAllowed = false;
		PopupModeActivity.popupTwoAllowed = false;
		PopupModeActivity.popupThreeAllowed = true;
		minimizeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				controlsHandler.removeCallbacks(hideControlsTask);
				try {
					if (isFullScreen) {
						windowOverlay.hide();
					}
					Toast.makeText(VideoPopupService2.this, "You Can Open Popup From Notification", Toast.LENGTH_SHORT).show();
					// savedPosition and playState stay in static fields after the service stops,
					// and pendingVideoUri stays set. onStartCommand resumes from them when
					// playState is 400.
					savedPosition = videoView.getCurrentPosition();
					playState = 300;
					// Posts the notification whose tap opens MyServiceStart.
					showNotification(1);
					stopSelf();
					windowManager.removeView(popupView);
				} catch (Exception e) {
				}

			}
		});

		soundButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					// Reloads the current stream at the same position to force a fresh prepare,
					// which is when a MediaPlayer is handed over to set the volume on.
					int cPos = videoView.getCurrentPosition();
					videoView.setVideoURI(Uri.parse(pendingVideoUri));
					videoView.seekTo(cPos);
					videoView.start();
				} catch (Exception e) {
				}
				// One-shot listener: it first reinstalls preparedListener, so only this prepare
				// toggles mute. This prepare also skips the window resizing.
				videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

					@Override
					public void onPrepared(MediaPlayer mp) {
						videoView.setOnPreparedListener(preparedListener);
						if (muted) {
							mp.setVolume(100, 100);
							soundButton.setBackgroundResource(R.drawable.volume_icon);
							muted = false;

						} else {
							mp.setVolume(0, 0);
							soundButton.setBackgroundResource(R.drawable.mute_blue_60);
							muted = true;
						}

					}
				});

			}
		});

		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a service context.
				Intent intent = new Intent(VideoPopupService2.this, HomeActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				if (isFullScreen) {
					windowOverlay.hide();
				}
				// Same cleanup as close, except that popupCodeTwo is left unchanged.
				PopupModeActivity.popupTwoAllowed = true;
				pendingVideoUri = null;
				PopupModeActivity.popupCount--;
				stopSelf();
				windowManager.removeView(popupView);
			}
		});

		shuffleButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only flips the flag and its icon. The flag is read when a video completes.
				if (isShuffle) {
					isShuffle = false;
					shuffleButton.setBackgroundResource(R.drawable.shuffle_pop);
					Toast.makeText(getApplicationContext(), "Shuffle is OFF", Toast.LENGTH_SHORT).show();
				} else {
					isShuffle = true;
					shuffleButton.setBackgroundResource(R.drawable.popup_tab_shuffle_blue);
					Toast.makeText(getApplicationContext(), "Shuffle is ON", Toast.LENGTH_SHORT).show();
				}
			}
		});

		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// With the flag on, completion advances to the next item and wraps to index 0
				// after the last one. For example, with 5 items at index 4 it plays index 0.
				// Exceptions in this block are swallowed.
				if (isShuffle) {
					int currentListIndex = playlistIndex;
					int maxListIndex = App.leftItems.size() - 1;
					try {
						if (currentListIndex < maxListIndex) {
							currentVideoUri = App.leftItems.get(playlistIndex + 1).path;
							playlistIndex += 1;
							pendingVideoUri = currentVideoUri;
							videoView.setVideoURI(Uri.parse(currentVideoUri));
							progressBar.setProgress(0);
							progressBar.setMax(100);
							videoView.start();
							startProgressUpdates();

						} else {
							currentVideoUri = App.leftItems.get(0).path;
							playlistIndex = 0;
							pendingVideoUri = currentVideoUri;
							videoView.setVideoURI(Uri.parse(currentVideoUri));
							progressBar.setProgress(0);
							progressBar.setMax(100);
							videoView.start();
							startProgressUpdates();

						}
					} catch (Exception e) {

					}
				}

				// The pause icon is shown when another item started, and the play arrow when
				// playback stopped.
				if (isShuffle) {
					playButton.setBackgroundResource(R.drawable.pause_1);
				} else {
					playButton.setBackgroundResource(R.drawable.play_arrow);
				}
			}

		});

		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {

			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				// Returning true marks the error as handled, so MediaPlayer does not also call
				// onCompletion. errorState 2 makes the next back press step one extra place. A video
				// 1080 pixels high is retried once at the same index. Any other error skips to the
				// next item, or closes the popup after the last one.
				errorState = 2;
				if (videoHeight == 1080) {
					// Clearing the height makes a second error on the same item take the skip
					// branch instead of retrying again.
					videoHeight = 0;
					try {
						currentVideoUri = App.leftItems.get(playlistIndex).path;
						Uri uri = Uri.parse(currentVideoUri);
						pendingVideoUri = currentVideoUri;
						videoView.setVideoURI(uri);
						progressBar.setProgress(0);
						progressBar.setMax(100);
						videoView.start();
						startProgressUpdates();
					} catch (Exception e) {
					}
				} else {
					if (playlistIndex < App.leftItems.size() - 1) {
						try {
							currentVideoUri = App.leftItems.get(playlistIndex + 1).path;
							playlistIndex += 1;
							Uri uri = Uri.parse(currentVideoUri);
							pendingVideoUri = currentVideoUri;
							videoView.setVideoURI(uri);
							progressBar.setProgress(0);
							progressBar.setMax(100);
							videoView.start();
							startProgressUpdates();
						} catch (Exception e) {
						}

					} else {
						// Past the last item, the popup closes with the same cleanup as the back
						// button.
						if (isFullScreen) {
							windowOverlay.hide();
						}
						PopupModeActivity.popupTwoAllowed = true;
						PopupModeActivity.popupCount--;
						pendingVideoUri = null;
						stopSelf();
						windowManager.removeView(popupView);
					}
				}

				return true;
			}

		});
		backwardButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// After an error, back steps one extra place. An error at index 3 skips to 4; the
				// next back press lowers the index to 3 and then plays index 2.
				if (errorState == 2) {
					playlistIndex -= 1;
					errorState = 1;
				}
				if (playlistIndex > 0) {
					try {
						currentVideoUri = App.leftItems.get(playlistIndex - 1).path;
						playlistIndex -= 1;

						pendingVideoUri = currentVideoUri;
						videoView.setVideoURI(Uri.parse(currentVideoUri));
						progressBar.setProgress(0);
						progressBar.setMax(100);
						videoView.start();
						playButton.setBackgroundResource(R.drawable.pause_1);
						startProgressUpdates();
					} catch (Exception e) {
					}

				} else {
					// At index 0, back wraps to the last item.
					try {
						currentVideoUri = App.leftItems.get(App.leftItems.size() - 1).path;
						pendingVideoUri = currentVideoUri;
						videoView.setVideoURI(Uri.parse(currentVideoUri));
						progressBar.setProgress(0);
						progressBar.setMax(100);
						videoView.start();
						startProgressUpdates();
						playlistIndex = App.leftItems.size() - 1;
					} catch (Exception e) {
					}

				}
			}
		});

		forwardButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Next wraps from the last item to index 0.
				if (playlistIndex < App.leftItems.size() - 1) {
					try {
						currentVideoUri = App.leftItems.get(playlistIndex + 1).path;
						playlistIndex += 1;
						pendingVideoUri = currentVideoUri;
						videoView.setVideoURI(Uri.parse(currentVideoUri));
						progressBar.setProgress(0);
						progressBar.setMax(100);
						playButton.setBackgroundResource(R.drawable.pause_1);
						videoView.start();
						startProgressUpdates();
					} catch (Exception e) {
					}

				} else {
					currentVideoUri = App.leftItems.get(0).path;
					playlistIndex = 0;
					videoView.setVideoURI(Uri.parse(currentVideoUri));
					pendingVideoUri = currentVideoUri;
					progressBar.setProgress(0);
					progressBar.setMax(100);
					playButton.setBackgroundResource(R.drawable.pause_1);
					videoView.start();
					startProgressUpdates();
				}

			}
		});

		scaleDetector = new ScaleGestureDetector(this, new ScaleListener());
		gestureDetector = new GestureDetector(this, new GestureListener());
		// Each touch is fed to both detectors before the drag logic runs.
		popupView.setOnTouchListener(new View.OnTouchListener() {
			// The window position and raw touch point are captured on ACTION_DOWN. Each move
			// places the window at that start plus the finger's offset.
			double initialX, initialY, initialTouchX, initialTouchY;
			// params is the same object as layoutParams, so dragging and resizing change one
			// shared set of window parameters.
			WindowManager.LayoutParams params = layoutParams;

			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				gestureDetector.onTouchEvent(event);
				scaleDetector.onTouchEvent(event);
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						initialX = params.x;
						initialY = params.y;
						initialTouchX = event.getRawX();
						initialTouchY = event.getRawY();

						break;
					case MotionEvent.ACTION_MOVE:

						// Raw coordinates are screen-based, so the delta does not depend on the
						// moving window. From x 0 with the touch at 300, a move to 350 sets x to
						// 50.
						params.x = (int) (initialX + (event.getRawX() - initialTouchX));
						params.y = (int) (initialY + (event.getRawY() - initialTouchY));
						windowManager.updateViewLayout(popupView, params);
						break;
				}
				// Returning false does not consume the event, so the view's own touch handling
				// still runs.
				return false;
			}
		});

		progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				// Stops the updater while the thumb is dragged, so it does not pull the thumb back
				// to the playing position.
				progressHandler.removeCallbacks(progressUpdater);
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				progressHandler.removeCallbacks(progressUpdater);
				int totalDuration = videoView.getDuration();
				// The 0 to 100 progress is converted into a position within the duration by
				// applyPercent, and updates then resume.
				videoView.seekTo(timeFormatter.applyPercent(seekBar.getProgress(), totalDuration));
				startProgressUpdates();
			}
		});
		// If adding the window fails, slot two is freed and the service stops.
		try {
			windowManager.addView(popupView, layoutParams);
		} catch (Exception e) {
			PopupModeActivity.popupTwoAllowed = true;
			PopupModeActivity.popupCount--;
			stopSelf();
		}
	}

	/**
	 * ID of the minimize notification. A later notify with this ID replaces it.
	 */
	protected int notificationId = 6;

	Button soundButton, backButton;

	private Notification clickNotification;
	private Runnable progressUpdater;

	/**
	 * Reads position and duration from the player, then updates both labels and the seek bar.
	 */
	class ProgressUpdater implements Runnable {
		@Override
		public void run() {
			long totalDuration = videoView.getDuration();
			long currentDuration = videoView.getCurrentPosition();

			durationText.setText(timeFormatter.formatDuration(totalDuration));
			currentPosText.setText(timeFormatter.formatDuration(currentDuration));
			progressBar.setProgress(timeFormatter.computePercent(currentDuration, totalDuration));
			// Reposts itself, so one start keeps it refreshing every 100 ms until its callbacks
			// are removed, at the latest in onDestroy.
			progressHandler.postDelayed(this, 100);
		}
	}

	/**
	 * Both handlers are created on the thread that constructs the service, the main thread, so
	 * posted tasks can touch views.
	 */
	private Handler progressHandler = new Handler();
	private Handler controlsHandler = new Handler();
	/**
	 * 1 normally and 2 after the error listener ran. The backward button reads it and resets it.
	 */
	private int errorState = 1;
	private boolean isShuffle = false;
	/**
	 * Index into App.leftItems of the item now loaded.
	 */
	private int playlistIndex = 0;
	/**
	 * Read by hearShake to decide whether a shake skips ahead.
	 */
	public static VideoSettings settings;

	/**
	 * Static, so these values outlive a stopped service instance and can be read by other code in
	 * the process.
	 */
	public static String pendingVideoUri;
	public static int savedPosition;
	/**
	 * onStartCommand resumes when this is 400 and then sets it to 3. Minimize writes 300.
	 */
	public static int playState;
	public static String lastVideoUri = "";
	public static String currentVideoUri;
	Runnable hideControlsTask;

	class ControlsHider implements Runnable {
		@Override
		public void run() {
			// Only hides. If the controls are already hidden, it does nothing instead of showing
			// them again.
			if (upperLayout.isShown() && bottomLayout.isShown()) {
				toggleControls();
			}
		}
	}

	public void startProgressUpdates() {
		// Removing first keeps at most one self-reposting chain. Without it, each call would add
		// another 100 ms loop.
		progressHandler.removeCallbacks(progressUpdater);
		progressHandler.postDelayed(progressUpdater, 100);
	}

	@Override
	public void onDestroy() {
		progressHandler.removeCallbacks(progressUpdater);
		super.onDestroy();
	}

	private void toggleControls() {
		// Both shown hides both. Any other state, including only one shown, shows both.
		if (upperLayout.isShown() && bottomLayout.isShown()) {
			bottomLayout.setVisibility(View.GONE);
			upperLayout.setVisibility(View.GONE);
		} else {
			bottomLayout.setVisibility(View.VISIBLE);
			upperLayout.setVisibility(View.VISIBLE);
			bottomLayout.invalidate();
			upperLayout.invalidate();
		}
	}

	private void showNotification(final int code) {
		clickNotification = new Notification.Builder(this)
				.setSmallIcon(R.drawable.notification_template_icon_bg)
				.setContentTitle("open popup video")
				.setContentText("open popup video").setContentIntent(buildContentIntent())
				.setTicker("click open popup").build();
		// ONGOING keeps the notification from being swiped away, and AUTO_CANCEL removes it when
		// tapped.
		clickNotification.flags = clickNotification.flags | Notification.FLAG_ONGOING_EVENT
				| Notification.FLAG_AUTO_CANCEL;

		NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		mNotificationManager.notify(notificationId, clickNotification);
	}

	private PendingIntent buildContentIntent() {
		Intent notifyIntent = new Intent(this, MyServiceStart.class);
		// FLAG_UPDATE_CURRENT reuses an existing PendingIntent with request code 6 and updates its
		// extras. The intent opens MyServiceStart as an activity.
		PendingIntent intent = PendingIntent.getActivity(this, 6,
				notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		return intent;
	}


	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients can only start this service, not bind to it.
		return null;
	}

	@Override
	public void hearShake() {
		// Shakes act only when the shuffle setting is on. A shake then behaves like the next
		// button and wraps to index 0 after the last item.
		if (!settings.isShuffleEnabled()) {
			return;
		}
		if (playlistIndex < App.leftItems.size() - 1) {
			try {
				currentVideoUri = App.leftItems.get(playlistIndex + 1).path;
				playlistIndex += 1;
				pendingVideoUri = currentVideoUri;
				videoView.setVideoURI(Uri.parse(currentVideoUri));
				progressBar.setProgress(0);
				progressBar.setMax(100);
				playButton.setBackgroundResource(R.drawable.pause_1);
				videoView.start();
				startProgressUpdates();
			} catch (Exception e) {
			}

		} else {
			currentVideoUri = App.leftItems.get(0).path;
			playlistIndex = 0;
			videoView.setVideoURI(Uri.parse(currentVideoUri));
			pendingVideoUri = currentVideoUri;
			progressBar.setProgress(0);
			progressBar.setMax(100);
			playButton.setBackgroundResource(R.drawable.pause_1);
			videoView.start();
			startProgressUpdates();
		}
	}

	public boolean muted;

	public int dpToPx(int dp) {
		float scale = getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel: 225 dp at density 1.5 gives
		// 337.5 + 0.5 = 338.
		return (int) (dp * scale + 0.5f);
	}

	private class GestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onSingleTapConfirmed(MotionEvent event) {
			controlsHandler.removeCallbacks(hideControlsTask);
			controlsHandler.postDelayed(hideControlsTask, 20000);
			toggleControls();
			return true;
		}
	}


	/**
	 * A pinch resizes both the window and the video surface, starting from the video view's size
	 * when the gesture begins.
	 */
	private class ScaleListener implements ScaleGestureDetector.OnScaleGestureListener {

		private int scaledWidth;
		private int scaledHeight;

		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			// The compound assignment truncates to int on each event. For example, 400 x 600
			// scaled by 1.1 becomes 440 x 660.
			scaledWidth *= detector.getScaleFactor();
			scaledHeight *= detector.getScaleFactor();
			if (videoHeight>videoWidth) {
				// A size is applied only while the width stays above 100 dp and the height below
				// the screen height. Otherwise the window keeps its last size, but the running
				// values still change.
				if (scaledWidth > dpToPx(100) && scaledHeight < screenHeight) {
					videoView.setSurfaceSize(scaledWidth, scaledHeight);
					layoutParams.width = scaledWidth;
					layoutParams.height = scaledHeight;
					windowManager.updateViewLayout(popupView, layoutParams);
				}
			}else{
				if (scaledWidth > dpToPx(100) && scaledHeight < screenHeight) {
					videoView.setSurfaceSize(scaledWidth, scaledHeight);
					layoutParams.width = scaledWidth;
					layoutParams.height = scaledHeight;
					windowManager.updateViewLayout(popupView, layoutParams);
				}
			}
			return true;
		}

		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector) {
			// Starting values come from the view, so each pinch continues from the current size.
			scaledWidth = videoView.getWidth();
			scaledHeight = videoView.getHeight();
			return true;
		}

		@Override
		public void onScaleEnd(ScaleGestureDetector detector) {
		    /* Nothing to do. */
		}

	}

	/**
	 * Window parameters for popupView, shared by the sizing code and the drag listener.
	 */
	private WindowManager.LayoutParams layoutParams;

}
