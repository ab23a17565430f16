/*
 * Runs a floating video player as a service, drawn in an overlay window that the window manager
 * places above other apps. onCreate starts the foreground notification and the shake detector and
 * builds the window parameters, then setupPopupView inflates the layout, wires every control and
 * adds the window. onStartCommand must follow, because it installs the prepared listener that
 * sizes the window and picks the first source: a stored resume position, App.selectedVideoPath, or
 * the position of FullScreenPlayer. Forward, backward, completion, error and shake handling all
 * move one shared currentIndex over App.leftItems, rewrite videoUri and restart the progress loop.
 * Static fields carry slot flags and resume data to and from PopupModeActivity and the
 * notification path.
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
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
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
 * Floating video player run as a service. It adds an overlay window with its own controls and
 * plays entries from App.leftItems, starting at PopupModeActivity.selectedPosition. It also reacts
 * to seek bar drags and to shakes.
 */
public class VideoPopupService1 extends Service implements SeekBar.OnSeekBarChangeListener, ShakeDetector.Listener {
    /**
     * Static URI of the video now loaded. The sound button reloads it, a resume reads it, and
     * close, back or a final error set it to null.
     */
    public static String videoUri;
    /**
     * Path of the list item most recently chosen by forward, backward, completion, error or shake.
     */
    public static String currentVideoUrl;
    /**
     * Playback position in milliseconds saved by the minimize button so that a later start can
     * seek back to it.
     */
    public static int resumePosition;
    /**
     * Minimize sets this to 100. onStartCommand resumes only when it equals 200, and then sets it
     * to 3 so the resume runs once.
     */
    public static int resumeState;
    private WindowManager.LayoutParams layoutParams;
    private WindowManager windowManager;
    private View popupView;
    private Notification pendingNotification;
    RelativeLayout videoFrame;
    Vodview videoView;
    RelativeLayout upperLayout;
    LinearLayout bottomLayout;
    SeekBar seekBar;
    TextView currentPositionText;
    TextView maxPositionText;
    private TimeFormatter timeFormatter;
    Button playButton;
    Button forwardButton;
    Button closeButton;
    Button fullscreenButton;
    Button minimizeButton;
    WindowOverlay windowOverlay;
    Button soundButton;
    /**
     * True while the volume has been set to zero. The sound button's one-shot prepared listener
     * flips it, and the main prepared listener resets it to false.
     */
    public boolean muted;
    /**
     * Posted to hideHandler with a 20 s delay by onStartCommand and by single taps. Close and
     * minimize remove it before the window goes away.
     */
    Runnable hideControlsTask;
    Button backwardButton;
    Button shuffleButton;
    /**
     * Display size in pixels, read once in onCreate. Fullscreen sizing and the upper bound on
     * pinch height both use it.
     */
    int screenWidth;
    int screenHeight;
    /**
     * Set from the media player in each main prepare. Comparing width to height picks the portrait
     * or landscape window size.
     */
    int videoWidth;
    /**
     * Static. The error handler reads it (a value of 1080 triggers one reload of the same item)
     * and clears it to 0.
     */
    static int videoHeight;
    private GestureDetector gestureDetector;
    /**
     * Taken from the "mode" extra of each start intent. Only the value "popup" selects
     * App.selectedVideoPath as the source.
     */
    String mode = "";
    boolean autoPlayFlag = false;
    /**
     * Index into App.leftItems for the item playing. It starts at
     * PopupModeActivity.selectedPosition and wraps at both ends.
     */
    private int currentIndex = 0;
    /**
     * Becomes 2 on a playback error, which makes the next backward press step back one extra
     * place and set it back to 1.
     */
    private int playbackState = 1;
    /**
     * Tracks whether the window has been resized to fill the screen. The exit paths read it to
     * decide whether windowOverlay must be hidden first.
     */
    boolean fullscreen = false;
    Button backButton;
    boolean isPaused = false;
    protected int notificationId = 5;
    /**
     * Only read on completion. When true, the next item in list order is loaded; when false,
     * playback stops and the play icon is shown.
     */
    private boolean shuffle = false;
    public static String lastVideoUri = "";
    public static VideoSettings settings;
    private ScaleGestureDetector scaleDetector;
    /**
     * Main prepared listener from the latest onStartCommand, kept so the sound button's one-shot
     * listener can put it back.
     */
    private MediaPlayer.OnPreparedListener preparedListener;

    @Override
    @SuppressLint("RtlHardcoded")
    public void onCreate() {
        super.onCreate();
        timeFormatter = new TimeFormatter();
        settings = VideoSettings.getInstance(this);
        // Registers this service so hearShake runs on each shake.
        new ShakeDetector(this).start((SensorManager) getSystemService(SENSOR_SERVICE));
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // Width and height come from the default display in its orientation at creation time.
        // Rotating later does not update them.
        screenWidth = wm.getDefaultDisplay().getWidth();
        screenHeight = wm.getDefaultDisplay().getHeight();
        windowOverlay = new WindowOverlay(this);
        // Starts as WRAP_CONTENT. The prepared listener later replaces both sizes with fixed dp
        // values. FLAG_NOT_FOCUSABLE keeps key input going to whatever window lies underneath.
        layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        // With this gravity, params.x is an offset from the left edge and params.y an offset from
        // the vertical centre, which the drag handler adjusts.
        layoutParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        // Must run before onStartCommand, which relies on videoView, the layouts and
        // hideControlsTask created here.
        setupPopupView();
        gestureDetector = new GestureDetector(this, new TapGestureListener());
        // Below API 14 the service is not made foreground. Id 400 keeps this notification apart
        // from the minimize notification, which uses notificationId 5.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            Notification notification = new NotificationCompat.Builder(getApplicationContext())
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle("Video Popup player")
                    .build();
            notification.flags |= Notification.FLAG_ONGOING_EVENT;
            startForeground(400, notification);
        }
    }

    private void setupPopupView() {
        // Inflated with no parent. Its size is set entirely by layoutParams once the view is added
        // to the window manager.
        popupView = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.mypopup, null, false);
        scaleDetector = new ScaleGestureDetector(this, new ScaleListener());
        videoView = (Vodview) popupView.findViewById(R.id.myvodView1);
        bottomLayout = (LinearLayout) popupView.findViewById(R.id.bottom_layout);
        upperLayout = (RelativeLayout) popupView.findViewById(R.id.upper_layout);
        videoFrame = (RelativeLayout) popupView.findViewById(R.id.video_frm);
        seekBar = (SeekBar) popupView.findViewById(R.id.mplayer_seekbar);
        seekBar.setOnSeekBarChangeListener(this);
        // The seek bar works on a 0 to 100 percent scale, not in milliseconds. Every reload below
        // resets it to 0 of 100.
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
        currentPositionText = (TextView) popupView.findViewById(R.id.mplayer_curpos);
        maxPositionText = (TextView) popupView.findViewById(R.id.mplayer_maxpos);
        currentIndex = PopupModeActivity.selectedPosition;
        hideControlsTask = new HideControlsTask();
        // The time labels are filled once here. progressUpdater keeps them current after
        // startProgressUpdates runs.
        long totalDuration = videoView.getDuration();
        currentPositionText.setText(timeFormatter.formatDuration(videoView.getCurrentPosition()));
        maxPositionText.setText(timeFormatter.formatDuration(totalDuration));
        // The icon shows the action the next tap will take: pause while playing, play while
        // paused.
        playButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (videoView.isPlaying()) {
                    playButton.setBackgroundResource(R.drawable.play_arrow);
                    videoView.pause();
                    return;
                }
                playButton.setBackgroundResource(R.drawable.pause_1);
                videoView.start();
            }
        });
        fullscreenButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Leaving fullscreen restores the same dp size that the prepared listener chooses.
                // Keep the two branch sets in step when changing either.
                if (fullscreen) {
                    fullscreen = false;
                    windowOverlay.hide();
                    fullscreenButton.setBackgroundResource(R.drawable.scale);
                    if (videoWidth <= videoHeight) {
                        layoutParams.width = dpToPx(225);
                        layoutParams.height = dpToPx(330);
                        windowManager.updateViewLayout(popupView, layoutParams);
                    } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                        layoutParams.width = dpToPx(300);
                        layoutParams.height = dpToPx(210);
                        windowManager.updateViewLayout(popupView, layoutParams);
                    } else {
                        layoutParams.width = dpToPx(310);
                        layoutParams.height = dpToPx(200);
                        windowManager.updateViewLayout(popupView, layoutParams);
                    }
                } else {
                    // Entering fullscreen swaps the display sides. On a 1080 x 1920 screen at
                    // density 3, width becomes 1920 and height becomes 1080 - 60 = 1020.
                    fullscreen = true;
                    windowOverlay.show();
                    videoView.setSurfaceSize(screenWidth, screenHeight);
                    layoutParams.height = screenWidth - dpToPx(20);
                    layoutParams.width = screenHeight;
                    fullscreenButton.setBackgroundResource(R.drawable.screen_zoomout2);
                    windowManager.updateViewLayout(popupView, layoutParams);
                }
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The pending auto-hide is cancelled first so HideControlsTask does not run
                // against a window that has been removed.
                hideHandler.removeCallbacks(hideControlsTask);
                if (fullscreen) {
                    windowOverlay.hide();
                }
                // Frees slot one, marks popupCodeOne as 2 (set only on this path) and lowers the
                // shared popup count before the window is removed.
                PopupModeActivity.popupOneAllowed = true;
                videoUri = null;
                PopupModeActivity.popupCodeOne = 2;
                PopupModeActivity.popupCount--;
                windowManager.removeView(popupView);
                stopSelf();
            }
        });
        // While this popup exists, slot one is blocked, slot two is opened and slot three is
        // closed for PopupModeActivity.
        PopupModeActivity.popupOneAllowed = false;
        PopupModeActivity.popupTwoAllowed = true;
        PopupModeActivity.popupThreeAllowed = false;
        // Unlike close, minimize leaves popupCount and popupOneAllowed untouched. It saves the
        // position, posts the reopen notification and removes the window, and any exception is
        // swallowed.
        minimizeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                hideHandler.removeCallbacks(hideControlsTask);
                try {
                    if (fullscreen) {
                        windowOverlay.hide();
                    }
                    Toast.makeText(VideoPopupService1.this, "You Can Open Popup From Notification", Toast.LENGTH_SHORT).show();
                    // resumePosition is read before stopSelf, while videoView still holds the
                    // playing media.
                    resumePosition = videoView.getCurrentPosition();
                    resumeState = 100;
                    showNotification(1);
                    stopSelf();
                    windowManager.removeView(popupView);
                } catch (Exception e) {
                }
            }
        });
        soundButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    int pos = videoView.getCurrentPosition();
                    // Reloading the URI forces a fresh prepare, which runs the listener below and
                    // flips the volume, and seekTo(pos) keeps the place. That listener puts the
                    // one from onStartCommand back, so later prepares size the window and unmute.
                    videoView.setVideoURI(Uri.parse(videoUri));
                    videoView.seekTo(pos);
                    videoView.start();
                } catch (Exception e) {
                }
                videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    public void onPrepared(MediaPlayer mp) {
                        videoView.setOnPreparedListener(preparedListener);
                        // Each press inverts the previous state. A muted player is turned back up
                        // and the icon changes to match; otherwise the volume drops to zero.
                        if (muted) {
                            mp.setVolume(100.0f, 100.0f);
                            soundButton.setBackgroundResource(R.drawable.volume_icon);
                            muted = false;
                            return;
                        }
                        mp.setVolume(0.0f, 0.0f);
                        soundButton.setBackgroundResource(R.drawable.mute_blue_60);
                        muted = true;
                    }
                });
            }
        });
        // The activity is started with FLAG_ACTIVITY_NEW_TASK because a service has no activity
        // task to launch into. This exit does not set popupCodeOne, unlike close.
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(VideoPopupService1.this, HomeActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                if (fullscreen) {
                    windowOverlay.hide();
                }
                PopupModeActivity.popupOneAllowed = true;
                videoUri = null;
                PopupModeActivity.popupCount--;
                stopSelf();
                windowManager.removeView(popupView);
            }
        });
        forwardButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The path is read before currentIndex++, so if get throws, the catch returns with
                // the index unchanged.
                if (currentIndex < App.leftItems.size() - 1) {
                    try {
                        currentVideoUrl = App.leftItems.get(currentIndex + 1).path;
                        currentIndex++;
                        videoUri = currentVideoUrl;
                        videoView.setVideoURI(Uri.parse(currentVideoUrl));
                        seekBar.setProgress(0);
                        seekBar.setMax(100);
                        playButton.setBackgroundResource(R.drawable.pause_1);
                        videoView.start();
                        startProgressUpdates();
                        return;
                    } catch (Exception e) {
                        return;
                    }
                }
                // Past the last item the list wraps. With 5 items at index 4, item 0 is loaded and
                // the index becomes 0. This branch runs outside any try.
                currentVideoUrl = App.leftItems.get(0).path;
                currentIndex = 0;
                videoView.setVideoURI(Uri.parse(currentVideoUrl));
                videoUri = currentVideoUrl;
                seekBar.setProgress(0);
                seekBar.setMax(100);
                playButton.setBackgroundResource(R.drawable.pause_1);
                videoView.start();
                startProgressUpdates();
            }
        });

        backwardButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // After an error the index is stepped back one extra time, once. From index 4 it
                // drops to 3, then item 2 is loaded and the index ends at 2.
                if (playbackState == 2) {
                    currentIndex--;
                    playbackState = 1;
                }
                // After an error at index 0 the extra step gives -1, which fails this test. The
                // last item then loads and the index becomes size - 1.
                if (currentIndex > 0) {
                    try {
                        currentVideoUrl = App.leftItems.get(currentIndex - 1).path;
                        currentIndex--;
                        videoUri = currentVideoUrl;
                        videoView.setVideoURI(Uri.parse(currentVideoUrl));
                        seekBar.setProgress(0);
                        seekBar.setMax(100);
                        videoView.start();
                        playButton.setBackgroundResource(R.drawable.pause_1);
                        startProgressUpdates();
                        return;
                    } catch (Exception e) {
                        return;
                    }
                }
                // The index is assigned last, so an exception anywhere above leaves it where it
                // was. Unlike the other branch, this one leaves the play icon as it is.
                try {
                    currentVideoUrl = App.leftItems.get(App.leftItems.size() - 1).path;
                    videoUri = currentVideoUrl;
                    videoView.setVideoURI(Uri.parse(currentVideoUrl));
                    seekBar.setProgress(0);
                    seekBar.setMax(100);
                    videoView.start();
                    startProgressUpdates();
                    currentIndex = App.leftItems.size() - 1;
                } catch (Exception e2) {
                }
            }
        });
        shuffleButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Only the flag, icon and toast change here. The effect appears in the completion
                // listener.
                if (shuffle) {
                    shuffle = false;
                    shuffleButton.setBackgroundResource(R.drawable.shuffle_pop);
                    Toast.makeText(getApplicationContext(), "Shuffle is OFF", Toast.LENGTH_SHORT).show();
                    return;
                }
                shuffle = true;
                shuffleButton.setBackgroundResource(R.drawable.popup_tab_shuffle_blue);
                Toast.makeText(getApplicationContext(), "Shuffle is ON", Toast.LENGTH_SHORT).show();
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Advances in list order, not at random. With 3 items, finishing index 2 wraps to
                // 0; finishing index 0 loads item 1.
                if(shuffle) {
                    int current = currentIndex;
                    int last = App.leftItems.size() - 1;
                    try {
                        if (current < last) {
                            currentVideoUrl = App.leftItems.get(currentIndex + 1).path;
                            currentIndex++;
                            videoUri = currentVideoUrl;
                            videoView.setVideoURI(Uri.parse(currentVideoUrl));
                            seekBar.setProgress(0);
                            seekBar.setMax(100);
                            videoView.start();
                            startProgressUpdates();
                        } else {
                            currentVideoUrl = App.leftItems.get(0).path;
                            currentIndex = 0;
                            videoUri = currentVideoUrl;
                            videoView.setVideoURI(Uri.parse(currentVideoUrl));
                            seekBar.setProgress(0);
                            seekBar.setMax(100);
                            videoView.start();
                            startProgressUpdates();
                        }
                    } catch (Exception e3) {
                    }
                }
                // The icon follows the outcome: pause when another video has been started, play
                // when playback has stopped.
                if(shuffle) {
                    playButton.setBackgroundResource(R.drawable.pause_1);
                } else {
                    playButton.setBackgroundResource(R.drawable.play_arrow);
                }
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            public boolean onError(MediaPlayer player, int arg1, int arg2) {
                // Marks the error for the backward button, so its next press steps back past the
                // item that failed.
                playbackState = 2;
                // If the last prepared video was exactly 1080 high, the same item is reloaded
                // once. Otherwise the next item is tried. An error on the last item closes the
                // popup.
                if (videoHeight == 1080) {
                    // Clearing the height limits the retry to once. A second error falls to the
                    // next-item branch unless a new prepare reports 1080 again.
                    videoHeight = 0;
                    try {
                        currentVideoUrl = App.leftItems.get(currentIndex).path;
                        Uri myUri = Uri.parse(currentVideoUrl);
                        videoUri = currentVideoUrl;
                        videoView.setVideoURI(myUri);
                        seekBar.setProgress(0);
                        seekBar.setMax(100);
                        videoView.start();
                        startProgressUpdates();
                    } catch (Exception e) {
                    }
                } else if (currentIndex < App.leftItems.size() - 1) {
                    try {
                        currentVideoUrl = App.leftItems.get(currentIndex + 1).path;
                        currentIndex++;
                        Uri myUri = Uri.parse(currentVideoUrl);
                        videoUri = currentVideoUrl;
                        videoView.setVideoURI(myUri);
                        seekBar.setProgress(0);
                        seekBar.setMax(100);
                        videoView.start();
                        startProgressUpdates();
                    } catch (Exception e) {
                    }
                } else {
                    // With no later item left, the popup closes through the same slot and count
                    // updates as the back button, without starting an activity.
                    if (fullscreen) {
                        windowOverlay.hide();
                    }
                    PopupModeActivity.popupOneAllowed = true;
                    PopupModeActivity.popupCount--;
                    videoUri = null;
                    stopSelf();
                    windowManager.removeView(popupView);
                }
                // Returning true marks the error as handled, so MediaPlayer does not also call the
                // completion listener.
                return true;
            }
        });
        // Both detectors are rebuilt here. The touch listener reads the fields on each event, so
        // whichever instances were assigned last receive input.
        scaleDetector = new ScaleGestureDetector(this, new ScaleListener());
        gestureDetector = new GestureDetector(this, new TapGestureListener());
        // Drags the popup window with the finger
        popupView.setOnTouchListener(new View.OnTouchListener() {
            double initialTouchX;
            double initialTouchY;
            double initialX;
            double initialY;
            // This is the same object as layoutParams, so drags and resizes change one shared set
            // of coordinates and sizes.
            WindowManager.LayoutParams params = layoutParams;

            @SuppressLint("ClickableViewAccessibility")
            public boolean onTouch(View v, MotionEvent event) {
                // Every event is fed to both detectors before the drag logic, so taps and pinches
                // are recognised alongside moves.
                gestureDetector.onTouchEvent(event);
                scaleDetector.onTouchEvent(event);
                switch (event.getAction()) {
                    // Records the window origin and the raw finger position.
                    case MotionEvent.ACTION_DOWN:
                        initialX = params.x;
                        initialY = params.y;
                        initialTouchX = event.getRawX();
                        initialTouchY = event.getRawY();
                        break;
                    // If the window is at x 50, the finger goes down at raw x 200 and moves to
                    // 260, the new x is 50 + 60 = 110.
                    case MotionEvent.ACTION_MOVE:
                        params.x = (int) (initialX + (event.getRawX() - initialTouchX));
                        params.y = (int) (initialY + (event.getRawY() - initialTouchY));
                        windowManager.updateViewLayout(popupView, params);
                        break;
                }
                return false;
            }
        });
        // If adding the window fails, slot one is freed and the service stops.
        try {
            windowManager.addView(popupView, layoutParams);
        } catch (Exception e) {
            PopupModeActivity.popupOneAllowed = true;
            PopupModeActivity.popupCount--;
            stopSelf();
        }
    }

    /**
     * A confirmed single tap restarts the 20 s auto-hide timer, then toggles the controls. Tapping
     * again within 20 s restarts the countdown.
     */
    private class TapGestureListener extends GestureDetector.SimpleOnGestureListener {
        public boolean onSingleTapConfirmed(MotionEvent e) {
            hideHandler.removeCallbacks(hideControlsTask);
            hideHandler.postDelayed(hideControlsTask, 20000);
            toggleControls();
            return true;
        }
    }

    /**
     * Keeps a running size seeded from the video view in onScaleBegin and multiplies it by each
     * scale factor. The result is applied to the surface and the window only inside the bounds.
     */
    private class ScaleListener implements ScaleGestureDetector.OnScaleGestureListener {
        private int height;
        private int width;

        public boolean onScale(ScaleGestureDetector detector) {
            // The scaled size is stored even when the bounds check rejects it, so later factors
            // compound from it. For example, 600 x 400 at factor 1.1 becomes 660 x 440, and
            // casting to int truncates.
            this.width = (int) (this.width * detector.getScaleFactor());
            this.height = (int) (this.height * detector.getScaleFactor());
            if (videoHeight > videoWidth) {
                // A step is applied only when width stays above 100 dp and height stays below the
                // display height in pixels.
                if (this.width > dpToPx(100) && this.height < screenHeight) {
                    videoView.setSurfaceSize(this.width, this.height);
                    layoutParams.width = this.width;
                    layoutParams.height = this.height;
                    windowManager.updateViewLayout(popupView, layoutParams);
                }
            } else if (this.width > dpToPx(100) && this.height < screenHeight) {
                videoView.setSurfaceSize(this.width, this.height);
                layoutParams.width = this.width;
                layoutParams.height = this.height;
                windowManager.updateViewLayout(popupView, layoutParams);
            }
            return true;
        }

        public boolean onScaleBegin(ScaleGestureDetector detector) {
            this.width = videoView.getWidth();
            this.height = videoView.getHeight();
            return true;
        }

        public void onScaleEnd(ScaleGestureDetector detector) {
        }
    }

    /**
     * Acts only when both bars are visible, so a delayed run can hide the controls but never shows
     * them.
     */
    class HideControlsTask implements Runnable {
        public void run() {
            if (upperLayout.isShown() && bottomLayout.isShown()) {
                toggleControls();
            }
        }
    }

    /**
     * Adding 0.5 before truncating rounds to the nearest pixel. At density 2.75, 225 dp gives
     * 618.75 + 0.5 = 619.25, which truncates to 619.
     */
    public int dpToPx(int dp) {
        return (int) ((dp * getResources().getDisplayMetrics().density) + 0.5f);
    }

    /**
     * Both handlers bind to the Looper of the thread that constructs the service, so their
     * runnables run on the main thread and may touch views.
     */
    private Handler progressHandler = new Handler();
    private Handler hideHandler = new Handler();
    /**
     * Refreshes both time labels and sets the seek bar to the percent returned by computePercent.
     * This matches the bar's max of 100.
     */
    private Runnable progressUpdater = new Runnable() {
        public void run() {
            long totalDuration = videoView.getDuration();
            long currentDuration = videoView.getCurrentPosition();
            maxPositionText.setText(timeFormatter.formatDuration(totalDuration));
            currentPositionText.setText(timeFormatter.formatDuration(currentDuration));
            seekBar.setProgress(timeFormatter.computePercent(currentDuration, totalDuration));
            // Reposts itself every 100 ms until the seek bar handlers or onDestroy remove it.
            progressHandler.postDelayed(this, 100);
        }
    };

    public void startProgressUpdates() {
        // Removing first keeps only one copy of the loop queued, however many reloads call this in
        // a row.
        progressHandler.removeCallbacks(progressUpdater);
        progressHandler.postDelayed(progressUpdater, 100);
    }

    @Override
    public void onDestroy() {
        // Stops the 100 ms refresh loop so it no longer reads videoView once the service is
        // destroyed.
        progressHandler.removeCallbacks(progressUpdater);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null because the service is only ever started, never bound.
        return null;
    }

    private void showNotification(int icon) {
        pendingNotification = new Notification.Builder(this).setSmallIcon(R.drawable.notification_template_icon_bg).setContentTitle("open popup video")
                .setContentText("open popup video").setContentIntent(createContentIntent()).setTicker("click open popup").build();
        // FLAG_ONGOING_EVENT stops the user from swiping the notification away, and
        // FLAG_AUTO_CANCEL removes it once it is tapped.
        pendingNotification.flags = (pendingNotification.flags | Notification.FLAG_ONGOING_EVENT) | Notification.FLAG_AUTO_CANCEL;
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).notify(notificationId, pendingNotification);
    }

    private PendingIntent createContentIntent() {
        // Tapping the notification opens MyServiceStart. FLAG_UPDATE_CURRENT reuses any
        // PendingIntent with request code 5 and replaces its extras.
        return PendingIntent.getActivity(this, 5,
                new Intent(this, MyServiceStart.class), PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private void toggleControls() {
        // If either bar is hidden, both are shown. Only when both are visible are both hidden, so
        // a mixed state always resolves to showing both.
        if (!upperLayout.isShown() || !bottomLayout.isShown()) {
            bottomLayout.setVisibility(View.VISIBLE);
            upperLayout.setVisibility(View.VISIBLE);
            bottomLayout.invalidate();
            upperLayout.invalidate();
        } else if (upperLayout.isShown() && bottomLayout.isShown()) {
            bottomLayout.setVisibility(View.GONE);
            upperLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on every start, so each start can change the source, restart the hide timer and
        // reinstall the prepared listener.
        mode = intent.getStringExtra("mode");
        try {
            hideHandler.postDelayed(hideControlsTask, 20000);
        } catch (Exception e5) {
        }
        // Sizes the window on each prepare. For example, a 1920 x 1080 video takes the landscape
        // branch at 310 x 200 dp, while a 720 x 1280 or square video gets 225 x 330 dp.
        videoView.setOnPreparedListener(preparedListener = new MediaPlayer.OnPreparedListener() {
            public void onPrepared(MediaPlayer mp) {
                videoHeight = mp.getVideoHeight();
                videoWidth = mp.getVideoWidth();
                if (videoWidth <= videoHeight) {
                    layoutParams.width = dpToPx(225);
                    layoutParams.height = dpToPx(330);
                    windowManager.updateViewLayout(popupView, layoutParams);
                } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    layoutParams.width = dpToPx(300);
                    layoutParams.height = dpToPx(210);
                    windowManager.updateViewLayout(popupView, layoutParams);
                } else {
                    layoutParams.width = dpToPx(310);
                    layoutParams.height = dpToPx(200);
                    windowManager.updateViewLayout(popupView, layoutParams);
                }
                // A new prepare always ends unmuted, which is why the sound button swaps this
                // listener out for one prepare only.
                soundButton.setBackgroundResource(R.drawable.volume_icon);
                mp.setVolume(100.0f, 100.0f);
                muted = false;
            }
        });
        try {
            // The URI comes from one of three places. A resume uses the stored videoUri. The
            // "popup" mode uses App.selectedVideoPath. Any other mode uses
            // FullScreenPlayer.currentUrl.
            if (resumeState == 200) {
                videoView.setVideoURI(Uri.parse(videoUri));
                videoView.seekTo(resumePosition);
                videoView.start();
                startProgressUpdates();
            } else if (mode.equals("popup")) {
                videoUri = App.selectedVideoPath;
                lastVideoUri = videoUri;
                videoView.setVideoURI(Uri.parse(videoUri));
            } else {
                videoUri = FullScreenPlayer.currentUrl;
                lastVideoUri = videoUri;
                videoView.setVideoURI(Uri.parse(videoUri));
            }
        } catch (Exception e5) {
        }
        try {
            // A resume has already started playback above. Here it only consumes the 200 state so
            // the next start goes through the mode branches.
            if (resumeState == 200) {
                resumeState = 3;
            } else if (mode.equals("popup")) {
                videoView.start();
                seekBar.setProgress(0);
                seekBar.setMax(100);
                startProgressUpdates();
            } else {
                // The handoff from the fullscreen player continues at that player's current
                // position rather than from the start.
                videoView.seekTo(FullScreenPlayer.videoView.getCurrentPosition());
                videoView.start();
                seekBar.setProgress(0);
                seekBar.setMax(100);
                startProgressUpdates();
            }
        } catch (Exception e) {
        }
        return START_NOT_STICKY;
    }

    /**
     * Dragging the bar does nothing here. The seek is applied only on release in
     * onStopTrackingTouch.
     */
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    public void onStartTrackingTouch(SeekBar bar) {
        // The loop is paused so it does not pull the thumb back to the playing position while the
        // user drags.
        progressHandler.removeCallbacks(progressUpdater);
    }

    public void onStopTrackingTouch(SeekBar bar) {
        progressHandler.removeCallbacks(progressUpdater);
        // Progress is on a 0–100 scale, since max is set to 100. applyPercent maps it to a
        // position against the current duration.
        videoView.seekTo(timeFormatter.applyPercent(bar.getProgress(), videoView.getDuration()));
        startProgressUpdates();
    }

    // Moves on to the next video when the detector fires and the setting allows it
    @Override
    public void hearShake() {
        // Shake navigation is gated by the stored setting, not by this popup's shuffle button.
        if (!settings.isShuffleEnabled()) {
            return;
        }

        // Uses the same next-or-wrap step as the forward button. The path is read before the index
        // moves, and only the forward branch is inside a try.
        if(currentIndex<App.leftItems.size()-1)
        {try{
            currentVideoUrl=App.leftItems.get(currentIndex+1).path;

            currentIndex=currentIndex+1;
            videoUri=currentVideoUrl;
            videoView.setVideoURI(Uri.parse(currentVideoUrl));
            seekBar.setProgress(0);
            seekBar.setMax(100);
            playButton.setBackgroundResource(R.drawable.pause_1);
            videoView.start();
            startProgressUpdates();
        }catch(Exception e2){}

        }
        else
        {
            // At the last item a shake wraps to index 0 and starts it, with the play button
            // showing the pause icon.
            currentVideoUrl=App.leftItems.get(0).path;

            currentIndex=0;
            videoView.setVideoURI(Uri.parse(currentVideoUrl));
            videoUri=currentVideoUrl;
            seekBar.setProgress(0);
            seekBar.setMax(100);
            playButton.setBackgroundResource(R.drawable.pause_1);
            videoView.start();
            startProgressUpdates();
        }
    }


}
