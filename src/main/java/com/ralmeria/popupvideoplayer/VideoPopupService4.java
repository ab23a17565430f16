/*
 * Runs a floating video player as a started service. onCreate reads the screen size, starts shake
 * detection and, on Ice Cream Sandwich or later, a foreground notification, then builds the
 * overlay, wires its controls and adds it to the window manager. onStartCommand installs the
 * prepared listener that sizes the window by video orientation, then loads a resumed URL, the
 * selected path or the full-screen player's URL, and starts playback. The forward, backward,
 * completion, error and shake handlers all move the shared currentIndex through App.leftItems,
 * reload the view and restart the 100 ms progress loop. Static fields such as lastVideoUrl,
 * savedPosition and launchState keep state for a later start.
 */
package com.ralmeria.popupvideoplayer;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.seismic.ShakeDetector;

public class VideoPopupService4 extends Service implements ShakeDetector.Listener {

	/**
	 * Request code 7 with FLAG_UPDATE_CURRENT makes repeated calls refresh one pending intent for
	 * MyServiceStart rather than add new ones.
	 */
	private PendingIntent createContentIntent() {
		return PendingIntent.getActivity(this, 7,
	               new Intent(this, MyServiceStart.class), PendingIntent.FLAG_UPDATE_CURRENT );
	}

	SeekBar seekBar;
	RelativeLayout upperLayout;
	Button backButton;
	/**
	 * screenWidth and screenHeight are read once in onCreate; videoWidth and videoHeight are set
	 * on each prepare and read by the fullscreen restore, the pinch handler and the error handler.
	 */
	int screenWidth, screenHeight, videoHeight, videoWidth;
	/**
	 * currentVideoUrl is the playlist item last chosen, while lastVideoUrl is what the sound
	 * toggle and a resume reload; close, back and the end of the list set lastVideoUrl to null.
	 */
	public static  String currentVideoUrl;
	Button minimizeButton;
	WindowOverlay windowOverlay;
	boolean isFullscreen = false;
	/**
	 * onStartCommand resumes when it finds 2000 here and then sets it to 3; minimize sets it to
	 * 1000.
	 */
	public static int launchState;
	public static int savedPosition;
	LinearLayout bottomLayout;
	Button playButton, forwardButton, backwardButton, closeButton,
			fullscreenButton, shuffleButton, soundButton;
	private Handler hideHandler = new Handler();
	Vodview videoView;
	TextView  durationText, currentTimeText;
	private Notification notification;
	/**
	 * Id of the minimize notification, kept apart from the foreground notification id 600.
	 */
	protected int notificationId = 8;
	RelativeLayout videoFrame;
    String mode = "";
	boolean controlsVisible = false;
	/**
	 * Index into App.leftItems, first taken from PopupModeActivity.selectedPosition while the view
	 * is set up.
	 */
	private int currentIndex = 0;
	public static String lastVideoUrl;
	/**
	 * Set to 2 by the error handler and reset to 1 by the backward handler.
	 */
	private int playbackState = 1;
	/**
	 * Kept in a field so the sound toggle can put it back after its one-off listener runs.
	 */
	private OnPreparedListener preparedListener;
	private View popupView;
	private WindowManager windowManager;
	private WindowManager.LayoutParams layoutParams;
	boolean prepared = false;
	public boolean muted;
	private Handler progressHandler = new Handler();
	private Runnable progressUpdater;
	private TimeFormatter timeFormatter;
	private GestureDetector gestureDetector;
	private ScaleGestureDetector scaleDetector;
	public static VideoSettings settings;
    public static String currentSource = "";

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@SuppressLint("RtlHardcoded")
	@Override
	public void onCreate() {
		super.onCreate();
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);	
        timeFormatter = new TimeFormatter();
        settings = VideoSettings.getInstance(this);
        new ShakeDetector(this).start((SensorManager) getSystemService(SENSOR_SERVICE));
		// Read from the default display once, so a later rotation does not change these fields.
		screenWidth = wm.getDefaultDisplay().getWidth();
		screenHeight = wm.getDefaultDisplay().getHeight();
		windowOverlay = new WindowOverlay(this);
		// WRAP_CONTENT holds only until the first prepare sets an explicit size;
		// FLAG_NOT_FOCUSABLE keeps the overlay from taking key focus.
		layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT,WindowManager.LayoutParams.TYPE_PHONE , WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
		// With this gravity, x is measured from the left edge and y is an offset from the vertical
		// centre; the drag handler moves both.
		layoutParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
		windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		// Must come after layoutParams, windowManager and timeFormatter are set, because the setup
		// adds the view with those params and formats times.
		setupPopupView();
		gestureDetector = new GestureDetector(this, new GestureListener());
		// Below Ice Cream Sandwich the service is never moved to the foreground.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			Notification notify = new NotificationCompat.Builder(
					getApplicationContext())
					.setSmallIcon(
							R.mipmap.ic_launcher)
					.setContentTitle("video_view Popup player").build();
			notify.flags |= Notification.FLAG_ONGOING_EVENT;
			startForeground(600, notify);
		}
	}

	class ProgressUpdater implements Runnable {

		@Override
		public void run() {
			// The seek bar max is 100, so computePercent maps the position to 0–100.
			long totalDuration = videoView.getDuration();
			long currentDuration = videoView.getCurrentPosition();

			durationText.setText(timeFormatter
					.formatDuration(totalDuration));
			currentTimeText.setText(timeFormatter
					.formatDuration(currentDuration));
			seekBar.setProgress(timeFormatter.computePercent(currentDuration,
					totalDuration));
			// Reposts itself every 100 ms until its callbacks are removed, at the latest in
			// onDestroy.
			progressHandler.postDelayed(this, 100);
		}
	}

	/**
	 * Removing first keeps a single repost chain alive, so calling this twice does not double the
	 * update rate.
	 */
	public void scheduleProgress() {
		progressHandler.removeCallbacks(progressUpdater);
		progressHandler.postDelayed(progressUpdater, 100);
	}

	@Override
	public void onDestroy() {
		progressHandler.removeCallbacks(progressUpdater);
		super.onDestroy();
	}

	/**
	 * Inflates the overlay, binds every control, attaches all listeners and adds the view; the
	 * listeners share currentIndex, layoutParams and the static URL fields.
	 */
	private void setupPopupView() {
		
		popupView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.mypopup, null);
		
		scaleDetector = new ScaleGestureDetector(this, new ScaleListener());

		
		videoView = (Vodview) popupView.findViewById(R.id.myvodView1);
		bottomLayout = (LinearLayout) popupView
				.findViewById(R.id.bottom_layout);
		upperLayout = (RelativeLayout) popupView
				.findViewById(R.id.upper_layout);
		videoFrame = (RelativeLayout) popupView.findViewById(R.id.video_frm);
		seekBar = (SeekBar) popupView.findViewById(R.id.mplayer_seekbar);
		seekBar.setProgress(0);
		seekBar.setMax(100);
		playButton = (Button) popupView.findViewById(R.id.play_btn);
		forwardButton = (Button) popupView.findViewById(R.id.forword_btn);
		backwardButton = (Button) popupView.findViewById(R.id.backword_btn);
		fullscreenButton = (Button) popupView.findViewById(R.id.fullscreenbtn);
		shuffleButton = (Button) popupView.findViewById(R.id.suffle_btn);
		closeButton = (Button) popupView.findViewById(R.id.cross);
		minimizeButton = (Button) popupView.findViewById(R.id.minimize);
		soundButton = (Button) popupView.findViewById(R.id.sound);
		backButton = (Button) popupView.findViewById(R.id.back);
		currentTimeText = (TextView) popupView
				.findViewById(R.id.mplayer_curpos);
		durationText = (TextView) popupView.findViewById(R.id.mplayer_maxpos);
		currentIndex = PopupModeActivity.selectedPosition;
		progressUpdater = new ProgressUpdater();
		// Created here so onStartCommand and the tap handler have a task to post and cancel.
		hideControlsTask = new ControlsHider();
		long totalDuration = videoView.getDuration();
		currentTimeText.setText(timeFormatter
				.formatDuration(videoView.getCurrentPosition()));
		durationText.setText(timeFormatter.formatDuration(totalDuration));
		// The icon shows the action the next press will take.
		playButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (videoView.isPlaying()) {
					playButton
							.setBackgroundResource(R.drawable.play_arrow);
					videoView.pause();
				} else {
					playButton
							.setBackgroundResource(R.drawable.pause_1);
					videoView.start();
				}

			}
		});
		fullscreenButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isFullscreen) {
					isFullscreen = false;
					windowOverlay.hide();
					fullscreenButton
							.setBackgroundResource(R.drawable.scale);

					// Restores the size that the prepared listener would pick: 225×330 dp for
					// portrait or square video, otherwise 310×200 dp (300×210 dp below Ice Cream
					// Sandwich); at density 2, 225 dp becomes 450 px.
					if (videoWidth <= videoHeight) {
						
						layoutParams.width = dpToPx(225);
						layoutParams.height = dpToPx(330);
						windowManager.updateViewLayout(
								popupView, layoutParams);

					} else {

						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
							layoutParams.width = dpToPx(300);
							layoutParams.height = dpToPx(210);
							windowManager.updateViewLayout(
									popupView, layoutParams);

						} else {
							layoutParams.width = dpToPx(310);
							layoutParams.height = dpToPx(200);
							windowManager.updateViewLayout(
									popupView, layoutParams);
						}

					}
				} else {
					isFullscreen = true;
					windowOverlay.show();

					// Fullscreen swaps the axes: on a 1080×1920 screen at density 3, width becomes
					// 1920 and height becomes 1080 − 60 = 1020.
					videoView.setSurfaceSize(screenWidth,
							screenHeight);

					layoutParams.height = screenWidth - (dpToPx(20));
					layoutParams.width = screenHeight;
					fullscreenButton
							.setBackgroundResource(R.drawable.screen_zoomout2);

					windowManager.updateViewLayout(
							popupView, layoutParams);
				}

	
			}
		});

		closeButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cancels the pending auto-hide before the view is removed.
				hideHandler.removeCallbacks(hideControlsTask);
				if (isFullscreen) {
					windowOverlay.hide();
				}
				lastVideoUrl = null;
				// Only the close button updates these PopupModeActivity counters; minimize and
				// back leave them alone.
				PopupModeActivity.popupCodeFour = 1;
				PopupModeActivity.popupCount--;
				windowManager.removeView(popupView);
				stopSelf();

			}
		});
		minimizeButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				 hideHandler.removeCallbacks(hideControlsTask);
			try{	
				if (isFullscreen) {
					windowOverlay.hide();
				}
				Toast.makeText(VideoPopupService4.this, "You Can Open Popup From Notification", Toast.LENGTH_SHORT).show();
				
					       // The position and launchState are saved in static fields so a restart from
					       // the notification can resume here.
					       savedPosition = videoView.getCurrentPosition();
					       launchState = 1000;
					       showPopupNotification(1);
					       stopSelf();
					       windowManager.removeView(popupView);

			}catch (Exception e) {}
			
			
			}
		});
		soundButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
           try{
           
                       // Reloading at the current position starts a fresh prepare, which is where
                       // the MediaPlayer volume is reachable; any exception from the reload is
                       // ignored.
                       int pos=videoView.getCurrentPosition();
						videoView.setVideoURI(Uri.parse(VideoPopupService4.lastVideoUrl));
						videoView.seekTo(pos);
						videoView.start();
           }catch (Exception e) {}			
           // This listener stands in for the one set in onStartCommand for one prepare and toggles
           // mute, then puts that one back, so later prepares resize the window and unmute.
           videoView.setOnPreparedListener(new OnPreparedListener() {
				
				@Override
				public void onPrepared(MediaPlayer mp) {
					videoView.setOnPreparedListener(preparedListener);
					if(muted){
						mp.setVolume(100, 100);
				          soundButton.setBackgroundResource(R.drawable.volume_icon);
							muted = false;
						}
						else{
							mp.setVolume(0, 0);
							soundButton.setBackgroundResource(R.drawable.mute_blue_60);
							muted = true;
						}
					
				}
			});
			}
		});
		
		backButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
					// FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a service
					// context.
					Intent intent = new Intent(VideoPopupService4.this,HomeActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
					if (isFullscreen) {
						windowOverlay.hide();
					}
					lastVideoUrl = null;
					stopSelf();
					windowManager.removeView(popupView);
			}
		});

		forwardButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Steps to the next item and wraps to the first after the last; with 5 items at
				// index 4, item 0 plays.
				if (currentIndex < App.leftItems.size() - 1) {
					try{
					currentVideoUrl = App.leftItems.get(
							currentIndex + 1).path;
					currentIndex++;
					lastVideoUrl = currentVideoUrl;
					videoView.setVideoURI(Uri.parse(currentVideoUrl));
					seekBar.setProgress(0);
					seekBar.setMax(100);
					playButton.setBackgroundResource(R.drawable.pause_1);
					videoView.start();
					scheduleProgress();
					}catch (Exception e) {}
				} else {
					currentVideoUrl = App.leftItems.get(0).path;
					currentIndex = 0;
					videoView.setVideoURI(Uri.parse(currentVideoUrl));
					lastVideoUrl = currentVideoUrl;
					seekBar.setProgress(0);
					seekBar.setMax(100);
					playButton.setBackgroundResource(R.drawable.pause_1);
					videoView.start();
					scheduleProgress();

				}

			}
		});

		backwardButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Example: at index 3 with state 2, the index drops to 2, item 1 loads, and the
				// index ends at 1.
				if (playbackState == 2) {
					currentIndex--;
					playbackState = 1;
				}
				// At index 0 the last item is loaded; with 5 items, index 4 plays and currentIndex
				// becomes 4.
				if (currentIndex > 0) {
					
					try{
					currentVideoUrl = App.leftItems.get(
							currentIndex - 1).path;
					currentIndex--;
					lastVideoUrl = currentVideoUrl;

					videoView.setVideoURI(Uri.parse(currentVideoUrl));
					seekBar.setProgress(0);
					seekBar.setMax(100);
					videoView.start();

					playButton
							.setBackgroundResource(R.drawable.pause_1);
					scheduleProgress();
					}catch (Exception e) {}
					

				} else {
					try{
					currentVideoUrl = App.leftItems.get(
							App.leftItems.size() - 1).path;
					lastVideoUrl = currentVideoUrl;

					videoView.setVideoURI(Uri.parse(currentVideoUrl));
					seekBar.setProgress(0);
					seekBar.setMax(100);
					videoView.start();
					scheduleProgress();
					currentIndex = App.leftItems.size() - 1;
					}catch (Exception e) {}

				}
			}
		});


		// The flag changes no order; it only decides whether completion moves to the next item in
		// sequence.
		shuffleButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isShuffle) {
					isShuffle = false;
				  shuffleButton.setBackgroundResource(R.drawable.shuffle_pop);
					
					Toast.makeText(getApplicationContext(), "Shuffle is OFF",
							Toast.LENGTH_SHORT).show();
				} 
				else {
					isShuffle = true;
					shuffleButton
							.setBackgroundResource(R.drawable.popup_tab_shuffle_blue);
					Toast.makeText(getApplicationContext(), "Shuffle is ON",
							Toast.LENGTH_SHORT).show();
				}
			}
		});


		videoView.setOnCompletionListener(new OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				
				// With the flag on, completion advances and wraps like forward; with it off,
				// playback stays stopped.
				if (isShuffle) {
					int current=currentIndex;
					int last=App.leftItems.size() - 1;
					try{
					if (current < last) {

						currentVideoUrl = App.leftItems.get(
								currentIndex + 1).path;
						currentIndex++;
						lastVideoUrl = currentVideoUrl;
						videoView.setVideoURI(Uri.parse(currentVideoUrl));
						seekBar.setProgress(0);
						seekBar.setMax(100);
						videoView.start();
						scheduleProgress();
					} else {

						currentVideoUrl = App.leftItems.get(0).path;
						currentIndex = 0;
						lastVideoUrl = currentVideoUrl;
						videoView.setVideoURI(Uri.parse(currentVideoUrl));
						seekBar.setProgress(0);
						seekBar.setMax(100);
						videoView.start();
						scheduleProgress();

					}
					}catch (Exception e) {}
				}
				
				
				
				// The icon follows whether playback went on to another item.
				if (isShuffle) {
					playButton.setBackgroundResource(R.drawable.pause_1);
					
				}
				else{
					playButton.setBackgroundResource(R.drawable.play_arrow);
				}
			}
		});
		
		// Returning true marks the error as handled, so MediaPlayer does not go on to call the
		// completion listener.
		videoView.setOnErrorListener(new OnErrorListener() {

			@Override
			public boolean onError(MediaPlayer arg0, int arg1, int arg2) {
				// playbackState 2 makes the next backward press step back one extra item before
				// its range check.
				playbackState = 2;
				// At height 1080 the same item is reloaded once; otherwise the list advances, and
				// on the last item the popup closes.
				if(videoHeight==1080){
					// Cleared so that a second error without a prepare in between takes the
					// advance branch and does not reload the same item again.
					videoHeight = 0;
					
					try{
				currentVideoUrl = App.leftItems.get(
						currentIndex).path;
				Uri url = Uri.parse(currentVideoUrl);
				lastVideoUrl = currentVideoUrl;
				videoView.setVideoURI(url);
				seekBar.setProgress(0);
				seekBar.setMax(100);
				videoView.start();
				scheduleProgress();
				
				}catch (Exception e) {
					}
				}else{
				if (currentIndex < App.leftItems.size() - 1) {
					try{
					currentVideoUrl = App.leftItems.get(
							currentIndex + 1).path;
					currentIndex++;
					Uri url = Uri.parse(currentVideoUrl);
					lastVideoUrl = currentVideoUrl;

					videoView.setVideoURI(url);
					seekBar.setProgress(0);
					seekBar.setMax(100);
					videoView.start();
					scheduleProgress();
					}catch (Exception e) {
					}

				} 
				else {
					// An error on the last item ends the service rather than wrapping.
					if (isFullscreen) {
						windowOverlay.hide();
					}
					lastVideoUrl=null;
					 stopSelf();
					 windowManager.removeView(popupView);
				 }
			}
			return true;
			}
			
		
		});
		scaleDetector = new ScaleGestureDetector(this,
				new ScaleListener());
		gestureDetector = new GestureDetector(this, new GestureListener());

		// On down it records the window position and raw pointer; on move it adds the pointer
		// delta: window x 50, press at rawX 200, move to 260 gives x 110.
		popupView.setOnTouchListener(new OnTouchListener() {
			// The same object as layoutParams, so drags and resizes edit one set of params.
			WindowManager.LayoutParams params = layoutParams;
			double y;
			double x;
			double pressedX;
			double pressedY;
 
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent motionEvent) {
				gestureDetector.onTouchEvent(motionEvent);	
				scaleDetector.onTouchEvent(motionEvent);
				
				switch (motionEvent.getAction()) {
				case MotionEvent.ACTION_DOWN:
					x = params.x;
					y = params.y;

					pressedX = motionEvent.getRawX();
					pressedY = motionEvent.getRawY();
					break;
				case MotionEvent.ACTION_MOVE:
					params.x = (int) (x + (motionEvent.getRawX() - pressedX));
					params.y = (int) (y + (motionEvent.getRawY() - pressedY));
					
					windowManager.updateViewLayout(popupView, params);
					break;
				default:
					break;
				}
				// Returning false leaves the event unconsumed; both detectors have already been
				// fed above.
				return false;
			}
		});
		
		seekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// The loop is stopped while dragging so it does not overwrite the thumb; on
				// release applyPercent turns the 0–100 progress into a position in the duration.
				progressHandler.removeCallbacks(progressUpdater);
				videoView.seekTo(timeFormatter.applyPercent(
						seekBar.getProgress(), videoView.getDuration()));
				scheduleProgress();

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				progressHandler.removeCallbacks(progressUpdater);
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {

			}
		});

		// Adding the overlay may fail, for example without overlay permission; the service then
		// stops.
		try {
			windowManager.addView(popupView, layoutParams);
		} catch (Exception e) {
			stopSelf();
		}

		
	}

	
/**
 * Rounds half up: 225 dp at density 1.5 gives 337.5 + 0.5, truncated to 338 px.
 */
public int dpToPx(int dps) {
	   
	final float scale = getResources().getDisplayMetrics().density;
	return (int) (dps * scale + 0.5f);

	}
	/**
	 * Only hides; if the controls are already hidden it does nothing, so a delayed run never shows
	 * them.
	 */
	class ControlsHider implements Runnable {

		@Override
		public void run() {
			if (upperLayout.isShown() && bottomLayout.isShown()) {
				toggleControls();
			}
		}

	}

	Runnable hideControlsTask;

	/**
	 * Hides both bars only when both are shown; any other state shows both.
	 */
	private void toggleControls() {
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
	private boolean isShuffle = false;

	private void showPopupNotification(int icon) {
		notification = new Notification.Builder(this)
				.setSmallIcon(
						R.drawable.notification_template_icon_bg)
				.setContentTitle("open popup video").setContentText("open popup video")
				.setContentIntent(
						createContentIntent()).setTicker("click open popup").build();

		// Ongoing keeps the notification from being swiped away, and auto-cancel removes it when
		// it is tapped.
		notification.flags |= Notification.FLAG_ONGOING_EVENT
				| Notification.FLAG_AUTO_CANCEL;

		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.notify(notificationId, notification);

	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// "popup" loads App.selectedVideoPath; any other value loads FullScreenPlayer.currentUrl
		// and carries over that player's position.
		mode=intent.getStringExtra("mode");
		try {
			// Each start command schedules the first auto-hide 20 seconds later.
			hideHandler.postDelayed(hideControlsTask, 20000); } catch(Exception e){}
		// Runs on every prepare, including each playlist change: it resizes the window and resets
		// volume to full with muted false.
		videoView.setOnPreparedListener(preparedListener = new OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer mp) {
				videoHeight = mp.getVideoHeight();
				videoWidth = mp.getVideoWidth();
				// A square video counts as portrait.
				if (videoWidth <= videoHeight) {

					Log.d("height==", "ldcds");
					layoutParams.width = dpToPx(225);
					layoutParams.height = dpToPx(330);
					windowManager.updateViewLayout(
							popupView, layoutParams);

				} else {

					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
						layoutParams.width = dpToPx(300);
						layoutParams.height = dpToPx(210);
						windowManager.updateViewLayout(
								popupView, layoutParams);

					} else {
						layoutParams.width = dpToPx(310);
						layoutParams.height = dpToPx(200);
						windowManager.updateViewLayout(
								popupView, layoutParams);
					}

				}
				mp.setVolume(100, 100);
				soundButton.setBackgroundResource(R.drawable.volume_icon);
				muted = false;
			}
		});
		
	try{
// launchState 2000 resumes lastVideoUrl at savedPosition; it is then set to 3 below so a later
// start does not resume again.
if(launchState==2000){
	
	videoView.setVideoURI(Uri.parse(lastVideoUrl));
	videoView.seekTo(savedPosition);
	videoView.start();
	scheduleProgress();

	}
	
else	if(mode.equals("popup")){
			String url=App.selectedVideoPath;
			lastVideoUrl = url;
			currentSource = lastVideoUrl;
			videoView.setVideoURI(Uri.parse(url));
			
		}
		else{
				String url=FullScreenPlayer.currentUrl;
				lastVideoUrl = url;
				currentSource = lastVideoUrl;
			videoView.setVideoURI(Uri.parse(url));

		}
	}catch (Exception e) {}
	
		try{
			// The resume branch above has already started playback, so here it only moves
			// launchState on.
			if(launchState==2000){
                launchState = 3;
            }else{
		if(mode.equals("popup")){
				videoView.start();
				seekBar.setProgress(0);
				seekBar.setMax(100);
				scheduleProgress();
			
			}
			
			else{
				// Continues from the full-screen player's current position.
				videoView.seekTo(FullScreenPlayer.videoView.getCurrentPosition());
				videoView.start();
				seekBar.setProgress(0);
				seekBar.setMax(100);
				scheduleProgress();
			}
		}}catch (Exception e) {}
		// START_NOT_STICKY means the system does not recreate the service after it is killed.
		return START_NOT_STICKY;
	}

	@Override
	public void hearShake() {
		 // if the shuffle is disabled.
        if (!settings.isShuffleEnabled())
            return;
        // Moves through the list the same way as the forward button, wrapping after the last item.
        if (currentIndex < App.leftItems.size() - 1) {
			try{
			currentVideoUrl = App.leftItems.get(
					currentIndex + 1).path;
			currentIndex++;
			lastVideoUrl = currentVideoUrl;
			videoView.setVideoURI(Uri.parse(currentVideoUrl));
			seekBar.setProgress(0);
			seekBar.setMax(100);
			playButton.setBackgroundResource(R.drawable.pause_1);
			videoView.start();
			scheduleProgress();
			}catch (Exception e) {}
		} else {
			currentVideoUrl = App.leftItems.get(0).path;
			currentIndex = 0;
			videoView.setVideoURI(Uri.parse(currentVideoUrl));
			lastVideoUrl = currentVideoUrl;
			seekBar.setProgress(0);
			seekBar.setMax(100);
			playButton.setBackgroundResource(R.drawable.pause_1);
			videoView.start();
			scheduleProgress();

		}

	}
	/**
	 * A confirmed single tap toggles the bars and restarts the 20-second hide timer.
	 */
	private class GestureListener extends GestureDetector.SimpleOnGestureListener {
	    @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
	    hideHandler.removeCallbacks(hideControlsTask);
		hideHandler.postDelayed(hideControlsTask, 20000);
		toggleControls();
		return true;
	}
	}	
	
	/**
	 * Pinch scaling multiplies the size captured at the start by each step's factor; compound
	 * assignment truncates to int each time, so 400 × 1.05 gives 420.
	 */
	private class ScaleListener implements ScaleGestureDetector.OnScaleGestureListener {
		private int startWidth, startHeight;

		@Override
		public boolean onScale(ScaleGestureDetector scaleGestureDetector) {
			startWidth *= scaleGestureDetector.getScaleFactor();
			startHeight *= scaleGestureDetector.getScaleFactor();
			if (videoHeight > videoWidth) {
                // Both branches apply a new size only when width is over 100 dp and height is
                // below screenHeight.
                if ((startWidth > dpToPx(100)) && (startHeight < screenHeight)) {
                    videoView.setSurfaceSize(startWidth, startHeight);

					layoutParams.width = startWidth;
					layoutParams.height = startHeight;
					windowManager.updateViewLayout(popupView,
							layoutParams);
					}
			} else{
                if (startWidth > dpToPx(100) && (startHeight < screenHeight)) {
					videoView.setSurfaceSize(startWidth, startHeight);

					layoutParams.width = startWidth;
					layoutParams.height = startHeight;
					windowManager.updateViewLayout(popupView,
							layoutParams);
					
				}
				
				
			} 
			return true;
		}

		@Override
		public boolean onScaleBegin(ScaleGestureDetector scaleGestureDetector) {
			// The base size comes from the video view, not from the window params.
			startWidth = videoView.getWidth();
			startHeight = videoView.getHeight();
			return true;
		}
		@Override
		public void onScaleEnd(ScaleGestureDetector scaleGestureDetector) {
		}
	}
}
