/*
 * Full-screen video player activity that plays the entries of the shared App.leftItems list,
 * starting with the item FullScreenModeActivity selected. initViews, run once from onCreate, wires
 * all the views and listeners. The forward and rewind buttons, completion, errors and shakes each
 * step currentIndex through the list and reload the same videoView, then call
 * scheduleProgressUpdate so ProgressUpdater refreshes the seek bar and time labels every 100 ms.
 * Touches on the root layout feed three detectors: vertical edge scrolls set volume or window
 * brightness, single taps show or hide the control bars, and pinches resize the video. The popup
 * button hands playback to a popup service and closes the activity.
 */
package com.ralmeria.popupvideoplayer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ScaleGestureDetector.OnScaleGestureListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.seismic.ShakeDetector;


/**
 * Implementing ShakeDetector.Listener makes hearShake the callback for shakes while the detector
 * runs between onResume and onStop.
 */
public class FullScreenPlayer extends Activity implements ShakeDetector.Listener {
	
	public static final String TAG = "FullScreenPlayer";

	private long touchDownTime;
	private ShakeDetector shakeDetector;
	String sensibilityKey = "sensibility";
	String shakeNumberKey = "shake_number";
	String statusKey = "status";
	/**
	 * Index in App.leftItems of the loaded video; every navigation path updates it together with
	 * currentUrl and selectedUrl.
	 */
	private int currentIndex = 0;
	/**
	 * currentUrl is the loaded video's URI string, which the popup button compares with each popup
	 * service's URL; selectedUrl holds the target path just before it becomes currentUrl.
	 */
	public static String currentUrl, selectedUrl;
	public static FullScreenPlayer instance;
	boolean enabled = true;
	boolean isLandscape = false;
	/**
	 * Static copy of shuffleActive, kept equal to it by the shuffle button; only shuffleActive is
	 * read by the completion and error handlers here.
	 */
	public static boolean shuffleOn;
	private boolean shuffleActive = false;
	boolean wasLandscape = false;

	/**
	 * Filled in onPrepared from the MediaPlayer, so they stay 0 until the first video has
	 * prepared; the popup button reads videoWidth.
	 */
	public static int videoWidth;
    public static int videoHeight;

	int pressedState;

	WindowOverlay windowOverlay;

	private Handler progressHandler;
	Runnable progressUpdater;
	Runnable hideControlsTask;
	/**
	 * screenWidth and screenHeight are taken once from the display in initViews and reused to
	 * restore the portrait size; displayWidth is refreshed on each switch to landscape and is the
	 * width a pinch must exceed.
	 */
	int videoViewHeight;
	int videoViewWidth;
	int screenHeight;
	int screenWidth;
	int displayWidth;

	private Handler hideHandler;
	private ScaleGestureDetector scaleDetector;
	private View overlayView;
	private AudioManager audioManager;
	private int maxVolume;
	ImageView overlayIcon;
	ImageView percentBar;
	/**
	 * -1 is a sentinel for no gesture in progress: the first scroll step stores the starting value
	 * and hideOverlay resets it on finger lift, so each gesture is measured from the value it
	 * began with.
	 */
	private float originalBrightness = -1;
	private int originalVolume = -1;
	private boolean popupPressed=false;

	int shortDelay = 5000, mediumDelay = 5000, longDelay = 5000;

	public static VideoSettings settings;

	int seekOffset = 10 * 1000;

	SeekBar seekBar;
	private TimeFormatter timeFormatter;
	FrameLayout.LayoutParams rootLayoutParams;
	FrameLayout rootLayout;
	static Myvideoview videoView;
	TextView currentTimeView, totalTimeView;
	private GestureDetector scrollDetector;
	private GestureDetector tapDetector;
	Button playButton;
	Button shuffleButton;
	Button fullscreenButton;
	Button popupButton;
	Button forwardButton, rewindButton;
	RelativeLayout topBar;
	LinearLayout playerLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		// Shared settings object whose flags are read later by the popup, completion and shake
		// handlers.
		settings = VideoSettings.getInstance(this);
	
		// Registers this activity for shake events. Detection starts in onResume and stops in
		// onStop, which always runs before onDestroy.
		shakeDetector = new ShakeDetector(this);
		initViews();
	}

	private void initViews() {
		// The content view must be set before the findViewById calls below, which would otherwise
		// return null.
		setContentView(R.layout.activity_fullscreen_player);
		
		windowOverlay = new WindowOverlay(this);

		// Handlers built with no Looper argument bind to the main thread's looper, so
		// ProgressUpdater and HideControlsTask run where views may be changed.
		progressHandler = new Handler();
		hideHandler = new Handler();

		hideControlsTask = new HideControlsTask();
		progressUpdater = new ProgressUpdater();

		rootLayoutParams = (FrameLayout.LayoutParams) findViewById(R.id.root_view).getLayoutParams();
		playerLayout = (LinearLayout) findViewById(R.id.myplayer);
		topBar = (RelativeLayout) findViewById(R.id.topbar);
		rootLayout = (FrameLayout) findViewById(R.id.root_view);
		videoView = (Myvideoview) findViewById(R.id.videoView);
		playButton = (Button) findViewById(R.id.play_btn);
		seekBar = (SeekBar) findViewById(R.id.mplayer_seekbar);
		fullscreenButton = (Button) findViewById(R.id.fullscreenbtn);
		forwardButton = (Button) findViewById(R.id.forword_btn);
		rewindButton = (Button) findViewById(R.id.backword_btn);
		popupButton = (Button) findViewById(R.id.popup_btn);
		currentTimeView = (TextView) findViewById(R.id.mplayer_curpos);
		totalTimeView = (TextView) findViewById(R.id.mplayer_maxpos);
		
		overlayView = findViewById(R.id.operation_volume_brightness);
		audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		timeFormatter = new TimeFormatter();

		// Upper bound of the music stream, used by adjustVolume both as the scale for a
		// full-screen swipe and as the clamp.
		maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		overlayIcon = (ImageView) findViewById(R.id.video_volumn_bg);
		percentBar = (ImageView) findViewById(R.id.operation_percent);
		shuffleButton = (Button) findViewById(R.id.suffle_btn);

		// No video is set yet, so these labels show what the view reports before loading;
		// ProgressUpdater overwrites them on its first tick.
		long position = videoView.getCurrentPosition();

		totalTimeView.setText(timeFormatter.formatDuration(videoView.getDuration()));
		currentTimeView.setText(timeFormatter.formatDuration(position));
		
		scrollDetector = new GestureDetector(this, new ScrollListener());

		// Display size in pixels; the width becomes both displayWidth and screenWidth.
		Display display = getWindowManager().getDefaultDisplay();
		final int dw = display.getWidth();
		final int dh = display.getHeight();
		displayWidth = dw;
		screenWidth = dw;
		screenHeight = dh;
		videoViewWidth = videoView.getWidth();
		videoViewHeight = videoView.getHeight();
		
			// The starting URL and index come from static fields of FullScreenModeActivity; any
			// exception, such as Uri.parse on a null URL, is swallowed and the activity stays open
			// with no playback.
			try {
				currentUrl =  FullScreenModeActivity.selectedVideoId;
				currentIndex = FullScreenModeActivity.selectedPosition;
				Uri uri = Uri.parse(currentUrl);
				videoView.setVideoURI(uri);
				videoView.start();
				seekBar.setProgress(0);
				// The duration may not be known before preparation; ProgressUpdater resets the max
				// on every tick, so the range corrects itself once the video is prepared.
				seekBar.setMax(videoView.getDuration());
				scheduleProgressUpdate();
			} catch (Exception e) {
			}
		
		// Advances one item, wrapping to index 0 after the last: with 5 items and currentIndex 4
		// the else branch loads item 0. The wrap branch has no try block, so with an empty list
		// get(0) throws out of the click handler.
		forwardButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (currentIndex < App.leftItems.size() - 1) {
					try {
						selectedUrl = App.leftItems.get(currentIndex + 1).path;
						Uri uri;
						currentIndex = currentIndex +1;
						uri = Uri.parse(selectedUrl);
						currentUrl = selectedUrl;
						videoView.setVideoURI(uri);
						seekBar.setProgress(0);
						// The range of 100 lasts only until the next ProgressUpdater tick, which
						// replaces it with the new video's duration.
						seekBar.setMax(100);
						playButton.setBackgroundResource(R.drawable.tab_pause);
						videoView.start();
						scheduleProgressUpdate();
					} catch (Exception e) {
					}
				} else {
					selectedUrl = App.leftItems.get(0).path;
					currentIndex = 0;
					Uri uri = Uri.parse(selectedUrl);
					videoView.setVideoURI(uri);
					currentUrl = selectedUrl;
					seekBar.setProgress(0);
					seekBar.setMax(100);
					playButton.setBackgroundResource(R.drawable.tab_pause);
					videoView.start();
					scheduleProgressUpdate();

				}
			}
		});

		// Steps back one item, wrapping from index 0 to the last item: with 5 items and
		// currentIndex 0 it loads item 4. In the wrap branch currentIndex changes only after
		// start, so an exception before it leaves the index at 0.
		rewindButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (currentIndex > 0) {
					try {
						selectedUrl = App.leftItems.get(currentIndex - 1).path;
						Uri uri;
						currentIndex = currentIndex - 1;
						uri = Uri.parse(selectedUrl);
						currentUrl = selectedUrl;
						videoView.setVideoURI(uri);
						seekBar.setProgress(0);
						seekBar.setMax(100);
						videoView.start();
						playButton.setBackgroundResource(R.drawable.tab_pause);
						scheduleProgressUpdate();
					} catch (Exception e) {
					}
				} else {
					try {
						selectedUrl = App.leftItems.get(App.leftItems.size() - 1).path;
						Uri uri = Uri.parse(selectedUrl);
						currentUrl = selectedUrl;
						videoView.setVideoURI(uri);
						seekBar.setProgress(0);
						seekBar.setMax(100);
						videoView.start();
						scheduleProgressUpdate();
						currentIndex = App.leftItems.size() - 1;
					} catch (Exception e) {

					}
				}

			}
		});
		// When Play/Pause is clicked
		playButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				
			// Posted on every click, whether this click pauses or resumes.
			scheduleProgressUpdate();

				// Pause and change button picture
				if (videoView.isPlaying()) {
					
					playButton.setBackgroundResource(R.drawable.tab_play);
				
					videoView.pause();
				} else {
					// Else - resume and change button picture
					try {
						// The resume icon, tab_pos_blue, differs from the tab_pause icon that the
						// navigation paths set.
						playButton.setBackgroundResource(R.drawable.tab_pos_blue);
					videoView.start();
					} catch (Exception kk) {
						
					}
				}
			}
		});

		videoView.setOnPreparedListener(new OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer mp) {

				// Preparation is the point at which the duration and frame size become known; the
				// size goes into the static fields that the popup button reads.
				scheduleProgressUpdate();
				videoWidth = mp.getVideoWidth();
                videoHeight = mp.getVideoHeight();
			}
		});
		
		
		// Flips shuffleActive and shuffleOn together. Order is not randomised: completion and
		// error both move on to currentIndex + 1.
		shuffleButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				if (shuffleActive) {
					shuffleActive = false;
					shuffleOn = false;
					shuffleButton.setBackgroundResource(R.drawable.suffle_white);
					Toast.makeText(getApplicationContext(), "Shuffle is OFF",Toast.LENGTH_SHORT).show();
				} else {
					shuffleActive = true;
					shuffleOn = true;
					shuffleButton.setBackgroundResource(R.drawable.tab_suffle_blue1);
					Toast.makeText(getApplicationContext(), "Shuffle is ON",Toast.LENGTH_SHORT).show();
				}
			}
		});	
		
		
		// With shuffle on, a failing item is skipped for the next one; otherwise the activity
		// closes. Returning true marks the error as handled, so MediaPlayer does not go on to call
		// the OnCompletionListener.
		videoView.setOnErrorListener(new OnErrorListener() {

			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				if (shuffleActive) {

					// With an empty list the modulo divides by zero; the ArithmeticException is
					// caught and nothing is loaded.
					try {
						// Past the last item it wraps to item 0, as on completion.
						currentIndex = (currentIndex + 1) % App.leftItems.size();
						selectedUrl = App.leftItems.get(currentIndex).path;
						currentUrl = selectedUrl;
						Uri uri = Uri.parse(selectedUrl);
						videoView.setVideoURI(uri);
						seekBar.setProgress(0);
						seekBar.setMax(videoView.getDuration());
						videoView.start();
						scheduleProgressUpdate();
					} catch (Exception e) {

					}
				}else{
					finish();
				}
				return true;
			}
		});
		
		// Without shuffle, playback just stops and only the play button icon changes. With
		// shuffle, the next item is loaded, or item 0 once currentIndex reaches size - 1: with 3
		// items at index 2 it goes back to index 0.
		videoView.setOnCompletionListener(new OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
			
				if (shuffleActive) {
					// length is only a copy of the index; it is compared with max, the last valid
					// index.
					int length = currentIndex;
					int max = App.leftItems.size() - 1;                 
					try {
                        if (length < max) {
                            selectedUrl = App.leftItems.get(currentIndex + 1).path;
                            currentUrl = selectedUrl;
                            currentIndex = currentIndex + 1;
                            Uri uri = Uri.parse(selectedUrl);
                            if (settings.isLogEnabled()) {
                                Log.i("shuffle url=", selectedUrl);
                            }
                            videoView.setVideoURI(uri);
                            seekBar.setProgress(0);
                            seekBar.setMax(videoView.getDuration());
                            if (settings.isLogEnabled()) {

                            }
                            videoView.start();
                            scheduleProgressUpdate();
                        } else {
                            selectedUrl = App.leftItems.get(0).path;
                            currentIndex = 0;
                            currentUrl = selectedUrl;
                            Uri uri = Uri.parse(selectedUrl);
                            if (settings.isLogEnabled()) {
                                Log.i("shuffle url=", selectedUrl);
                            }
                            videoView.setVideoURI(uri);
                            seekBar.setProgress(0);
                            seekBar.setMax(videoView.getDuration());
                            if (settings.isLogEnabled()) {

                            }
                            videoView.start();
                            scheduleProgressUpdate();
                        }
                    } catch (Exception e) {
                    }
				}
				// The icon is chosen after the reload attempt, from the same flag, even if that
				// attempt threw.
				if (shuffleActive) {
					playButton.setBackgroundResource(R.drawable.new_pos);
				} else {
					playButton.setBackgroundResource(R.drawable.new_ply);
				}
			}
		});

		

		// Created after the listeners above and fed by the root layout's touch listener below.
		scaleDetector = new ScaleGestureDetector(this, new ScaleListener());
		tapDetector = new GestureDetector(this, new TapListener());
		rootLayout.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// All three detectors see every event, so scroll, tap and pinch are recognised
				// from the same stream. Returning true consumes ACTION_DOWN, which is what keeps
				// the rest of the gesture coming to this listener.
				scrollDetector.onTouchEvent(event);
				tapDetector.onTouchEvent(event);
				scaleDetector.onTouchEvent(event);
				
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					touchDownTime = System.currentTimeMillis();
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					final long upTime = System.currentTimeMillis();
					final long timeDifference = upTime - touchDownTime;

					// On finger lift hideOverlay clears the stored baselines, so the next scroll
					// starts again from the current volume or brightness.
					hideOverlay();
				}
				return true;
			}
		});

		
		// Requests the orientation opposite to isLandscape. onConfigurationChanged also sets
		// isLandscape true, so after a rotation to landscape the next click asks for portrait.
		fullscreenButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// The press-effect touch listener is attached on the first click and swaps icons
				// on later presses; since it returns false the click still fires.
				setPressEffect(fullscreenButton);
				
				if (isLandscape) {
					fullscreenButton.setBackgroundResource(R.drawable.screen_rotation);
					isLandscape = false;
				
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				} else {
					
					fullscreenButton.setBackgroundResource(R.drawable.screen_rotation);
					isLandscape = true;
					
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				}
			}
		});
	  
		
		// In multiple-view mode at most three popups are counted in PopupModeActivity.popupCount,
		// and the first allowed slot of one, two, three is tried; a slot's service is started with
		// mode "fullscreen" only when currentUrl is not already shown in the checked services.
		// Otherwise the single VideoPopupService4 is used. The activity finishes on every path,
		// including those that start nothing.
		popupButton.setOnClickListener(new OnClickListener() {
			@SuppressLint("ShowToast")
			@Override
			public  void onClick(View v) {
				
				if(!popupPressed){
					popupButton.setBackgroundResource(R.drawable.tab_popup);
				}
				
				if (settings.isMultipleViewEnabled()) {
					if (PopupModeActivity.popupCount == 3) {
						Toast.makeText(getApplicationContext(),
								" Maximum 3 popup allows.",
								Toast.LENGTH_SHORT).show();
					} else {
						if (PopupModeActivity.popupOneAllowed) {
							// TextUtils.equals treats two nulls as equal; when slot one already
							// shows currentUrl, nothing starts and no toast appears.
							if (!TextUtils.equals(VideoPopupService1.videoUri, FullScreenPlayer.currentUrl)) {
								// The count rises before the service starts; the code field set
								// next marks which slot was requested.
								PopupModeActivity.popupCount = PopupModeActivity.popupCount + 1;

								PopupModeActivity.popupCodeOne = 200;
								Intent i1 = new Intent(FullScreenPlayer.this,
										VideoPopupService1.class);
								i1.putExtra("mode","fullscreen");
								startService(i1);
								Toast.makeText(
										getApplicationContext(),
										"You can resize the Popup by Pinch/Zoom",
										Toast.LENGTH_SHORT).show();
								
							}
							
						}
						else if (PopupModeActivity.popupTwoAllowed) {

							if (videoWidth==1080) {

							} else {
								if (!TextUtils.equals(VideoPopupService1.videoUri, FullScreenPlayer.currentUrl)
										&& !TextUtils.equals(VideoPopupService2.pendingVideoUri, FullScreenPlayer.currentUrl)) {
									PopupModeActivity.popupCount = PopupModeActivity.popupCount + 1;
									PopupModeActivity.popupCodeTwo = 300;
									Intent i1 = new Intent(FullScreenPlayer.this,
											VideoPopupService2.class);
									i1.putExtra("mode","fullscreen");
									startService(i1);
									Toast.makeText(
											getApplicationContext(),
											"You can resize the Popup by Pinch/Zoom",
											Toast.LENGTH_SHORT).show();
								} else {

									Toast.makeText(FullScreenPlayer.this,
											"Video already Playing in Popup",
											Toast.LENGTH_SHORT).show();
								}
							}
						} 
						else if (PopupModeActivity.popupThreeAllowed) {
							
							// Slot three is checked against the URLs of all three popup services.
							if (!TextUtils.equals(VideoPopupService3.resumeUrl, FullScreenPlayer.currentUrl)
									&& !TextUtils.equals(VideoPopupService2.pendingVideoUri, FullScreenPlayer.currentUrl)
									&& !TextUtils.equals(VideoPopupService1.videoUri, FullScreenPlayer.currentUrl)) {
								PopupModeActivity.popupCount = PopupModeActivity.popupCount + 1;

								PopupModeActivity.popupCodeThree = 400;
								Intent i1 = new Intent(FullScreenPlayer.this,
										VideoPopupService3.class);
								i1.putExtra("mode","fullscreen");
								startService(i1);
								Toast.makeText(
										getApplicationContext(),
										"You can resize the Popup by Pinch/Zoom",
										Toast.LENGTH_SHORT).show();
							} else {

								Toast.makeText(getApplicationContext(),
										"Video already Playing in Popup",
										Toast.LENGTH_SHORT).show();
							}
						} else {
							if (PopupModeActivity.popupCount == 3) {
								Toast.makeText(
										getApplicationContext(),
										" Maximum Limit Over.",
										Toast.LENGTH_SHORT).show();
							}
						}
					}
				}else{
					// Single-popup mode compares only with the last URL of VideoPopupService4.
					if (TextUtils.equals(VideoPopupService4.lastVideoUrl, FullScreenPlayer.currentUrl)) {
						
						Toast.makeText(getApplicationContext(),"Video already Playing in Popup", Toast.LENGTH_SHORT).show();
					}else {
						PopupModeActivity.popupCodeFour = 100;
						Intent i1 = new Intent(FullScreenPlayer.this,VideoPopupService4.class);
						i1.putExtra("mode","fullscreen");
						startService(i1);
						Toast.makeText(getApplicationContext(),"You can resize the Popup by Pinch/Zoom",Toast.LENGTH_SHORT).show();
					}
					
				}
				// Runs after every branch above.
				finish();
			}
		});	 
	
		
		// Dragging the seek bar seeks the video.
		seekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				seekOffset = seekOffset + 10000;
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Only user drags seek; the setProgress calls from ProgressUpdater arrive with
				// fromUser false, so they cause no seeks.
				if (fromUser) {
					// The max is set to the duration, so the progress value is a position in
					// milliseconds for seekTo.
					seekBar.setMax(videoView.getDuration());
					videoView.seekTo(seekBar.getProgress());
				}

			}
		});
	}
	
	/**
	 * Press shows the blue rotation icon, release restores the normal one.
	 */
	protected void setPressEffect(View button) {
		button.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
	
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					v.setBackgroundResource(R.drawable.screen_rotation_blue);
					pressedState = 5;
					v.invalidate();
					break;
				case MotionEvent.ACTION_UP:
					v.setBackgroundResource(R.drawable.screen_rotation);
					v.invalidate();
					break;
				default:
					break;
				}
				return false;
			}
		});
	}

	/**
	 * Resets both baselines to their -1 sentinel so adjustVolume and adjustBrightness re-read the
	 * system values on the next gesture, and hides the overlay.
	 */
	protected void hideOverlay() {
		originalVolume = -1;
		originalBrightness = -1f;
		overlayView.setVisibility(View.GONE);
	}


	/**
	 * Each call posts progressUpdater once more; because ProgressUpdater reposts itself, each
	 * posting keeps a loop alive until onDestroy removes all pending postings.
	 */
	protected void scheduleProgressUpdate() {
		progressHandler.postDelayed(progressUpdater, 100);
	}
	
	
	// Vertical scrolls on the right edge change the volume, on the left edge the brightness
	private class ScrollListener extends SimpleOnGestureListener {
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
				float distanceY) {
			// e1 is the scroll's down event, so the side is fixed by where the finger first
			// touched, and movement is measured from that start rather than from distanceY steps.
			final float fingerXPos = e1.getX();
			final float fingerYPos = e1.getRawY();
			
			final int rawYEnd = (int) e2.getRawY();

			Display display = getWindowManager().getDefaultDisplay();
			final int w = display.getWidth();
			final int h = display.getHeight();

			// Only the outer fifths react: on a 1080 px wide display the thresholds are 216 and
			// 864, and scrolls starting between them are ignored.
			final double leftWidthSegment = w / 5d;
			final double rightWidthSegment = w * 4 / 5d;
			
			// Screen y grows downward, so moving up gives a positive value: starting at y 1200 and
			// ending at 720 on a 1920 px display gives 480, or 0.25.
			float onScreenYMovement= (fingerYPos - rawYEnd);
			final float movementAsPercentageOfScreenHeight = (onScreenYMovement / h);

			if (fingerXPos > rightWidthSegment) {
				adjustVolume(movementAsPercentageOfScreenHeight);
			} else if (fingerXPos < leftWidthSegment) {
				adjustBrightness(movementAsPercentageOfScreenHeight);
			}

			// The touch listener ignores this return value.
			return super.onScroll(e1, e2, distanceX, distanceY);
		}
	}
	
	private class TapListener extends SimpleOnGestureListener {
		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			// Removing before posting leaves only the latest tap's 20 second hide timer pending.
			hideHandler.removeCallbacks(hideControlsTask);
			hideHandler.postDelayed(hideControlsTask, 20000);

			toggleControls();
			return true;
		}
	}

	
	
	/**
	 * The new volume is the baseline plus the swipe fraction of maxVolume, clamped to
	 * 0..maxVolume: maxVolume 15, baseline 5 and fraction 0.25 give (int) 3.75 = 3, so 8; a
	 * fraction of -0.5 gives -7 + 5 = -2, clamped to 0.
	 */
	public void adjustVolume(final float movementAsPercentageOfScreenHeight) {
		if (originalVolume == -1) {
			originalVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			if (originalVolume < 0) {
				originalVolume = 0;
			}
			overlayIcon.setImageResource(R.drawable.video_volumn_bg);
			overlayView.setVisibility(View.VISIBLE);
		}
		
		int newVolume = (int) (maxVolume * movementAsPercentageOfScreenHeight) + originalVolume;
		
		if (newVolume > maxVolume) {
			newVolume = maxVolume;
		} else if (newVolume < 0) {
			newVolume = 0;
		}
		
		// Flags 0 set the volume without the system volume UI; the overlay shows the level
		// instead.
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, newVolume, 0);
		ViewGroup.LayoutParams lp = percentBar.getLayoutParams();
		// The bar width is operation_full's layout width scaled by the volume ratio, with integer
		// division after multiplying: a width of 200 at volume 8 of 15 gives 1600 / 15 = 106.
		lp.width = findViewById(R.id.operation_full).getLayoutParams().width * newVolume / maxVolume;
		percentBar.setLayoutParams(lp);
		
	}

	
	/**
	 * The size is held as ints and multiplied by each event's scale factor, starting from the
	 * view's actual size at onScaleBegin. It is applied only while wider than displayWidth and
	 * shorter than screenHeight: 1080 by 608 with factor 1.1 becomes 1188 by 668, which is applied
	 * on a 1080 px wide display.
	 */
	private class ScaleListener implements OnScaleGestureListener {
		private int currentHeight;
		private int currentWidth;

		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			currentWidth = (int) (currentWidth * detector.getScaleFactor());
			currentHeight = (int) (currentHeight * detector.getScaleFactor());
			
			if (currentWidth > displayWidth && currentHeight < screenHeight) {

				videoView.setSurfaceSize(currentWidth, currentHeight);
				rootLayoutParams.width = currentWidth;
				rootLayoutParams.height = currentHeight;
				videoView.setLayoutParams(rootLayoutParams);
				
			}
			
			else if (wasLandscape && currentWidth > displayWidth && currentHeight < screenHeight) {

				videoView.setSurfaceSize(currentWidth, currentHeight);
				rootLayoutParams.width = currentWidth;
				rootLayoutParams.height = currentHeight;
				videoView.setLayoutParams(rootLayoutParams);
			}
			
			return true;
		}

		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector) {
			// Reads the view's current size so each pinch starts from what is on screen.
			currentWidth = videoView.getWidth();
			currentHeight = videoView.getHeight();

			return true;
		}

		@Override
		public void onScaleEnd(ScaleGestureDetector detector) {
			
		}
	}

	/**
	 * Window screenBrightness is negative when the window follows the system setting, so a
	 * non-positive start is treated as 0.5. The result is the baseline plus the swipe fraction,
	 * clamped to 0.01..1: 0.5 plus 0.25 gives 0.75, and a bar of full width 200 becomes 150.
	 */
	public void adjustBrightness(final float movementAsPercentageOfScreenHeight) {
		if (originalBrightness < 0) {
			originalBrightness = getWindow().getAttributes().screenBrightness;
			if (originalBrightness <= 0) {
				originalBrightness = 0.5f;
			}
			if (originalBrightness < 0.01f) {
				originalBrightness = 0.01f;
			}
			overlayIcon.setImageResource(R.drawable.video_brightness_bg);
			overlayView.setVisibility(View.VISIBLE);
		}
		
		final WindowManager.LayoutParams attributes = getWindow().getAttributes();
		attributes.screenBrightness = originalBrightness + movementAsPercentageOfScreenHeight;
		
		if (attributes.screenBrightness > 1f) {
			attributes.screenBrightness = 1f;
		} else if (attributes.screenBrightness < 0.01f) {
			attributes.screenBrightness = 0.01f;
		}
		
		// The changed attributes take effect only once set back on the window; only this window's
		// brightness changes.
		getWindow().setAttributes(attributes);
		ViewGroup.LayoutParams lp = percentBar.getLayoutParams();
		lp.width = (int) (findViewById(R.id.operation_full).getLayoutParams().width *
				attributes.screenBrightness);
		percentBar.setLayoutParams(lp);
	}

	/**
	 * Landscape sizes the root to the display and hides the top bar; portrait restores the size
	 * captured in initViews and shows it again. Any exception is swallowed.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		try {
			if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
				isLandscape = true;
				// wasLandscape is never cleared in the shown code, so it stays true after the
				// first landscape change.
				wasLandscape = true;
				
				Display display = getWindowManager().getDefaultDisplay();
				final int dw = display.getWidth();
				final int dh = display.getHeight();
				
				displayWidth = dw;
				
				// Landscape sizes the root to the display size, already in pixels, and hides the
				// top bar.
				rootLayoutParams.width = dw;
				rootLayoutParams.height = dh;
				topBar.setVisibility(View.GONE);
				topBar.invalidate();
				
			} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
				rootLayoutParams.width = screenWidth;
				rootLayoutParams.height = screenHeight;
				topBar.setVisibility(View.VISIBLE);
				topBar.invalidate();
					
			}
		} catch (Exception exe) {}
	}

	/**
	 * Adding 0.5 before truncating rounds to the nearest pixel: 5 dp at density 1.5 gives 7.5 +
	 * 0.5 = 8.
	 */
	public int dpToPx(int dp) {
		float density = getResources().getDisplayMetrics().density;
		return (int) (dp * density + 0.5f);
	}

	/**
	 * Resets the max to the duration on each tick so the progress is in the same milliseconds as
	 * getCurrentPosition, then reposts itself every 100 ms.
	 */
	class ProgressUpdater implements Runnable {
		@Override
		public void run() {
		
			seekBar.setMax(videoView.getDuration()); 
			seekBar.setProgress(videoView.getCurrentPosition());
	
			long position = videoView.getCurrentPosition();	
			totalTimeView.setText(timeFormatter.formatDuration(videoView.getDuration()));
			currentTimeView.setText(timeFormatter.formatDuration(position));
			
			progressHandler.postDelayed(this, 100);
		}
	}
	
	
	/**
	 * Hides both bars only when both are shown; if just one is visible, both are shown. isShown is
	 * also false when an ancestor is hidden.
	 */
	public void toggleControls() {
		
		if (playerLayout.isShown() && topBar.isShown()) {
			playerLayout.setVisibility(View.GONE);
			topBar.setVisibility(View.GONE);
		} else {	
			playerLayout.setVisibility(View.VISIBLE);
			topBar.setVisibility(View.VISIBLE);
			
			playerLayout.invalidate();
			topBar.invalidate();
		}
			
	}
	
	
	/**
	 * The check means this task only ever hides the bars and never re-shows bars a later tap
	 * already hid.
	 */
	class HideControlsTask implements Runnable {
		@Override
		public void run() {
			if (playerLayout.isShown() && topBar.isShown()) {
				toggleControls();
			}
		}
	}

	@Override
	public void onBackPressed() {
		try{
			// Drops the pending hide timer before the activity closes.
			hideHandler.removeCallbacks(hideControlsTask);
		}catch (Exception e) {
		}
	
		super.onBackPressed();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Started again on each resume, because onStop stops it whenever the activity leaves the
		// screen.
		shakeDetector.start((SensorManager) getSystemService(SENSOR_SERVICE));

	}
	@Override
	protected void onStop() {
		super.onStop();

		shakeDetector.stop();

	}
	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Removes every pending posting of progressUpdater, ending all update loops started by
		// scheduleProgressUpdate.
		progressHandler.removeCallbacks(progressUpdater);

	}

	// Moves on to the next video in the list, wrapping to the first, if enabled in the settings
	@Override
	public void hearShake() {
		
		// Gated by the shuffle setting in VideoSettings, not by the shuffle button's
		// shuffleActive.
		if(settings.isShuffleEnabled()==false)
			return;
		
		// Same stepping as the forward button: with 4 items at index 3 it wraps to index 0.
		if (currentIndex < App.leftItems.size() - 1) {
			try {
				selectedUrl = App.leftItems.get(currentIndex + 1).path;
				Uri uri;
				currentIndex = currentIndex +1;
				uri = Uri.parse(selectedUrl);
				currentUrl = selectedUrl;
				videoView.setVideoURI(uri);
				seekBar.setProgress(0);
				seekBar.setMax(100);
				playButton.setBackgroundResource(R.drawable.tab_pause);
				videoView.start();
				scheduleProgressUpdate();
			} catch (Exception e) {
			}
		} else {
			selectedUrl = App.leftItems.get(0).path;
			currentIndex = 0;
			Uri uri = Uri.parse(selectedUrl);
			videoView.setVideoURI(uri);
			currentUrl = selectedUrl;
			seekBar.setProgress(0);
			seekBar.setMax(100);
			playButton.setBackgroundResource(R.drawable.tab_pause);
			videoView.start();
			scheduleProgressUpdate();

		}	
	}

}
