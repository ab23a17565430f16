/*
 * Runs a video player in a draggable, pinch-resizable overlay window drawn over other apps, and
 * steps through the paths in App.leftItems. onCreate builds the window parameters and calls
 * initPopup, which inflates the popup, wires the buttons, gestures and player listeners, and then
 * adds the view. onStartCommand then installs the prepared listener that sizes the window by video
 * orientation. It loads a resumed URL, App.selectedVideoPath or FullScreenPlayer's current URL.
 * The forward and backward buttons, completion, errors and the callback a() can each move
 * playlistIndex and reload the player, then restart the 100 ms progress loop on uiHandler. Static
 * fields and PopupModeActivity's slot flags and popupCount outlive this instance: minimizing
 * stores the URL and position there, and a start with launchState 600 resumes from them.
 */
package com.ralmeria.popupvideoplayer;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.v;
import android.util.Log;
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

/**
 * One instance owns one popup window; its view fields are filled in initPopup and then used by
 * listeners and by the two Handlers on the main thread.
 */
public class VideoPopupService3 extends Service implements com.a.a.a.a.a_2.a_3
{
    /**
     * These fields are static so they outlive the service instance: minimize writes savedPosition
     * and launchState, and onStartCommand reads them back in its resume branch.
     */
    public static int savedPosition;
    /**
     * Tracks the URL now loaded. Each load path sets it, while close, back and the last-item error
     * set it to null. soundButton and the resume branch reload from it.
     */
    public static String resumeUrl;
    public static String videoUrl ;
    /**
     * The URL picked by onStartCommand for a fresh start, before any playlist step.
     */
    public static String sourceUrl = "";
    public static VideoSettings settings;
    /**
     * 600 selects the resume branch in onStartCommand, which then sets it to 3; minimize sets it
     * to 500, which does not select that branch.
     */
    public static int launchState;
    private Runnable progressTask;

    @SuppressLint("RtlHardcoded")
    @Override
    public void onCreate()
    {
        super.onCreate();
        WindowManager manager = (WindowManager) getSystemService(WINDOW_SERVICE);

        // formatter must exist before initPopup, which formats the first position and duration
        // with it.
        formatter = new TimeFormatter();

        settings = VideoSettings.getInstance(this);
        com.a.a.a.a.a_2.a(this, this);

        // Read only here, so fullscreen sizing and the pinch limit keep the size measured when the
        // service was created.
        screenWidth = manager.getDefaultDisplay().getWidth();
        screenHeight = manager.getDefaultDisplay().getHeight();
        windowOverlay = new WindowOverlay(this);
        // TYPE_PHONE draws the popup above other apps, and FLAG_NOT_FOCUSABLE leaves key input to
        // the window behind it. WRAP_CONTENT holds until onPrepared sets a size in pixels.
        layoutParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        // With this gravity, x is measured from the left edge and y as an offset from the vertical
        // centre, and these are the values the drag handler changes.
        layoutParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;

        // layoutParams, windowManager and windowOverlay are all read by initPopup and its
        // listeners, so they are set before it runs.
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

        initPopup();
        gestureDetector = new GestureDetector(this, new TapListener());
        // The service runs in the foreground only on API 14 and up, under notification id 600,
        // which differs from the id 7 used by showNotification.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            v.c noti = new v.c(getApplicationContext())
                    .a(R.mipmap.ic_launcher)
                    .a("Video Popup player");
            Notification notification = noti.b();
            notification.flags |= Notification.FLAG_ONGOING_EVENT;
            startForeground(600, notification);
        }
    }


    /**
     * Called once from onCreate: looks up the popup's views, attaches every listener, and adds the
     * view to the window last.
     */
    private void initPopup()
    {
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

        popupView = inflater.inflate(R.layout.mypopup, null);

        scaleDetector = new ScaleGestureDetector(this, new ScaleListener());

        videoView = (Vodview) popupView.findViewById(R.id.myvodView1);
        bottomLayout = (LinearLayout)popupView.findViewById(R.id.bottom_layout);
        upperLayout = (RelativeLayout)popupView.findViewById(R.id.upper_layout);
        videoFrame = (RelativeLayout)popupView.findViewById(R.id.video_frm);
        seekBar = (SeekBar) popupView.findViewById(R.id.mplayer_seekbar);
        seekBar.setProgress(0);
        seekBar.setMax(100);
        playButton = (Button) popupView.findViewById(R.id.play_btn);
        forwardButton = (Button) popupView.findViewById(R.id.forword_btn);
        backwardButton = (Button) popupView.findViewById(R.id.backword_btn);
        fullscreenButton = (Button)popupView.findViewById(R.id.fullscreenbtn);
        shuffleButton = (Button)popupView.findViewById(R.id.suffle_btn);
        closeButton = (Button)popupView.findViewById(R.id.cross);
        minimizeButton = (Button)popupView.findViewById(R.id.minimize);
        soundButton = (Button)popupView.findViewById(R.id.sound);
        backButton = (Button)popupView.findViewById(R.id.back);
        currentPositionText = (TextView) popupView.findViewById(R.id.mplayer_curpos);
        durationText = (TextView) popupView.findViewById(R.id.mplayer_maxpos);
        // The starting playlist position comes from PopupModeActivity; forward, backward,
        // completion and errors move it from there through App.leftItems.
        playlistIndex=PopupModeActivity.selectedPosition;
        // Both runnables are created here, before any listener or onStartCommand schedules them.
        progressTask = new ProgressUpdater();
        hideControlsTask = new HideControlsTask();



        long duration = videoView.getDuration();
        currentPositionText.setText(formatter.formatDuration(videoView.getCurrentPosition()));
        durationText.setText(formatter.formatDuration(duration));
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toggle follows the player's own isPlaying state rather than a field, so the
                // icon matches whatever the player is doing.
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
                // Leaving fullscreen applies the same size rule as onPrepared: portrait or square
                // video gets 225x330 dp, landscape 310x200 dp (300x210 below API 14). For example,
                // 1280x720 video is landscape, so at density 2 the window becomes 620x400 px.
                if(fullScreen){
                    fullScreen=false;
                    windowOverlay.hide();
                    fullscreenButton.setBackgroundResource(R.drawable.scale);

                    if(videoWidth<=videoHeight)
                    {
                        layoutParams.width =dpToPx(225);
                        layoutParams.height = dpToPx(330);
                        windowManager.updateViewLayout(popupView, layoutParams);

                    }
                    else {
                        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH){
                            layoutParams.width =dpToPx(300);
                            layoutParams.height = dpToPx(210);
                            windowManager.updateViewLayout(popupView, layoutParams);
                        } else{
                            layoutParams.width =dpToPx(310);
                            layoutParams.height = dpToPx(200);
                            windowManager.updateViewLayout(popupView, layoutParams);


                        }
                    }

                } else{
                    // Entering fullscreen shows windowOverlay and sizes the surface to the screen
                    // size from onCreate. On a 1080x1920 screen at density 3, the window gets
                    // height 1080 - 60 = 1020 and width 1920.
                    fullScreen=true;
                    windowOverlay.show();
                    videoView.setSurfaceSize(screenWidth,screenHeight);
                    layoutParams.height=screenWidth-dpToPx(20);
                    layoutParams.width=screenHeight;

                    fullscreenButton.setBackgroundResource(R.drawable.screen_zoomout2);
                    windowManager.updateViewLayout(popupView, layoutParams);

                }

            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancels the pending auto-hide so the 20 s task does not fire after the popup is
                // gone.
                hideHandler.removeCallbacks(hideControlsTask);
                if(fullScreen)
                    windowOverlay.hide();
                // Close frees slot three, clears popupCodeThree and resumeUrl, and lowers
                // popupCount, so nothing remains for soundButton or the resume branch to reload.
                PopupModeActivity.popupThreeAllowed=true;
                resumeUrl=null;
                PopupModeActivity.popupCodeThree = 0;
                PopupModeActivity.popupCount--;
                windowManager.removeView(popupView);
                stopSelf();

            } });
        // All three slot flags are cleared while this popup is up. Close, back, the last-item
        // error and a failed addView each set only popupThreeAllowed back to true.
        PopupModeActivity.popupOneAllowed=false;
        PopupModeActivity.popupTwoAllowed=false;
        PopupModeActivity.popupThreeAllowed=false;
        minimizeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike close, minimize keeps resumeUrl, leaves popupCount and the slot flags
                // unchanged, and saves the position before posting the reopen notification and
                // removing the window.
                hideHandler.removeCallbacks(hideControlsTask);
                try {
                    if(fullScreen)
                        windowOverlay.hide();
                    Toast.makeText(VideoPopupService3.this,"You Can Open Popup From Notification",Toast.LENGTH_SHORT).show();
                    savedPosition =videoView.getCurrentPosition();
                    launchState=500;
                    showNotification(1);
                    stopSelf();
                    windowManager.removeView(popupView);
                }catch (Exception e){}
            }});
        soundButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{

                    // Reloading the same URL at the current position forces a fresh prepare, and
                    // the mute toggle below takes effect in that prepare.
                    int curPosition = videoView.getCurrentPosition();

                    videoView.setVideoURI(Uri.parse(resumeUrl));
                    videoView.seekTo(curPosition);
                    videoView.start();
                } catch (Exception e){}

                // This stands in for the listener set in onStartCommand for one prepare, then
                // puts it back, so later prepares resize the window and unmute again.
                videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                    public void onPrepared(MediaPlayer mp) {
                        videoView.setOnPreparedListener(preparedListener);
                        // muted is false after every normal prepare, so the first press mutes and
                        // the next one unmutes.
                        if (muted){
                            mp.setVolume(100, 100);
                            soundButton.setBackgroundResource(R.drawable.volume_icon);
                            muted = false;
                        }else{
                            mp.setVolume(0,0);
                            soundButton.setBackgroundResource(R.drawable.mute_blue_60);
                            muted = true;}
                    }
                });}});
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A service context needs FLAG_ACTIVITY_NEW_TASK to start an activity.
                Intent it = new Intent(VideoPopupService3.this, HomeActivity.class);
                it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(it);
                if(fullScreen)
                    windowOverlay.hide();
                // Back frees slot three and lowers popupCount like close does, but leaves
                // popupCodeThree as it is.
                PopupModeActivity.popupThreeAllowed=true;
                resumeUrl=null;
                PopupModeActivity.popupCount--;
                stopSelf();
                windowManager.removeView(popupView);
            } });
        forwardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The path is read before playlistIndex++, so if get fails the index stays where
                // it was.
                if(playlistIndex<App.leftItems.size()-1) {
                    try{
                        videoUrl=App.leftItems.get(playlistIndex+1).path;
                        playlistIndex++;
                        resumeUrl=videoUrl;
                        videoView.setVideoURI(Uri.parse(videoUrl));
                        // Progress is reset to 0 of 100 before scheduleProgressUpdate restarts the
                        // 100 ms loop for the new video.
                        seekBar.setProgress(0);
                        seekBar.setMax(100);
                        playButton.setBackgroundResource(R.drawable.pause_1);
                        videoView.start();
                        scheduleProgressUpdate();
                    }catch (Exception e){}}
                else{
                    {
                        // Reached at the last item, for example 3 items at index 2, since 2 < 2
                        // fails, and wraps to index 0. This branch has no try, so an empty list
                        // throws from get(0).
                        videoUrl=App.leftItems.get(0).path;
                        playlistIndex=0;
                        videoView.setVideoURI(Uri.parse(videoUrl));
                        resumeUrl=videoUrl;
                        seekBar.setProgress(0);
                        seekBar.setMax(100);
                        playButton.setBackgroundResource(R.drawable.pause_1);
                        videoView.start();
                        scheduleProgressUpdate();
                    }     }
            } });
        backwardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // errorState becomes 2 once onError has run. The next press drops the index one
                // extra step before the normal step back, and sets it back to 1.
                if(errorState==2) {
                    // Example: if an error skipped from index 2 to 3, this press drops the index
                    // to 2 and the step below then loads index 1.
                    playlistIndex--;
                    errorState=1;
                }
                // From index 0 (or below) it wraps to the last item; with 4 items it loads index
                // 3.
                if(playlistIndex>0){
                    try{
                        videoUrl=App.leftItems.get(playlistIndex-1).path;
                        playlistIndex--;
                        resumeUrl=videoUrl;
                        videoView.setVideoURI(Uri.parse(videoUrl));
                        seekBar.setProgress(0);
                        seekBar.setMax(100);
                        videoView.start();
                        playButton.setBackgroundResource(R.drawable.pause_1);
                        scheduleProgressUpdate();
                    }catch (Exception e){}}
                else{
                    try{
                        videoUrl=App.leftItems.get(App.leftItems.size()-1).path;
                        resumeUrl=videoUrl;
                        videoView.setVideoURI(Uri.parse(videoUrl));
                        seekBar.setProgress(0);
                        seekBar.setMax(100);
                        videoView.start();
                        scheduleProgressUpdate();
                        // The index is set only after the load calls, so a failure before this
                        // line leaves it unchanged.
                        playlistIndex=(App.leftItems.size()-1);
                    }catch (Exception e){}     }
            } });
        shuffleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // shuffleEnabled only changes the icon and the toast here; the completion listener
                // reads it to decide whether to advance.
                if(shuffleEnabled) {
                    shuffleEnabled=false;
                    shuffleButton.setBackgroundResource(R.drawable.shuffle_pop);
                    Toast.makeText(getApplicationContext(), "Shuffle is OFF", Toast.LENGTH_SHORT).show();
                } else{
                    shuffleEnabled=true;
                    shuffleButton.setBackgroundResource(R.drawable.popup_tab_shuffle_blue);
                    Toast.makeText(getApplicationContext(), "Shuffle is ON", Toast.LENGTH_SHORT).show();
                }
            } });

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
            @Override
            public void onCompletion(MediaPlayer mp) {

                // With shuffleEnabled on, completion moves to the next index in order and wraps to
                // 0 at the end (3 items: 0, 1, 2, 0). With it off, playback stops at the end of
                // the video.
                if (shuffleEnabled){
                    int nextIndex = playlistIndex;
                    int itemCount = App.leftItems.size();
                    try {
                        if (nextIndex<itemCount-1) {
                            videoUrl = App.leftItems.get(playlistIndex+1).path;
                            playlistIndex = playlistIndex+1;
                            resumeUrl=videoUrl;
                            videoView.setVideoURI(Uri.parse(videoUrl));
                            seekBar.setProgress(0);
                            seekBar.setMax(100);
                            videoView.start();
                            scheduleProgressUpdate();

                        } else {
                            videoUrl = App.leftItems.get(0).path;
                            playlistIndex = 0;
                            resumeUrl=videoUrl;
                            videoView.setVideoURI(Uri.parse(videoUrl));
                            seekBar.setProgress(0);
                            seekBar.setMax(100);
                            videoView.start();
                            scheduleProgressUpdate();
                        }
                    } catch (Exception e) {}
                }

                if (shuffleEnabled){
                    playButton.setBackgroundResource(R.drawable.pause_1);
                }else{
                    playButton.setBackgroundResource(R.drawable.play_arrow);
                }
            }});
       videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {

            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Setting errorState to 2 lets the next backward press account for the skip made
                // below.
                errorState=2;
                // A 1080-pixel-high video is retried once at the same index. Any other error
                // skips ahead. An error at the last item closes the popup.
                if(videoHeight==1080){
                    // videoHeight comes from the last onPrepared; zeroing it limits the retry to
                    // one, because a second error falls to the skip branch.
                    videoHeight=0;
                    try{
                        videoUrl=App.leftItems.get(playlistIndex).path;
                        Uri u = Uri.parse(videoUrl);
                        resumeUrl=videoUrl;
                        videoView.setVideoURI(u);
                        seekBar.setProgress(0);
                        seekBar.setMax(100);
                        videoView.start();
                        scheduleProgressUpdate();
                    }catch (Exception e){}}
                else {
                    if(playlistIndex<App.leftItems.size()-1) {
                        try{
                            videoUrl=App.leftItems.get(playlistIndex+1).path;
                            playlistIndex++;
                            Uri u = Uri.parse(videoUrl);
                            resumeUrl=videoUrl;
                            videoView.setVideoURI(u);
                            seekBar.setProgress(0);
                            seekBar.setMax(100);
                            videoView.start();
                            scheduleProgressUpdate();

                        }catch (Exception e){}}

                    else{
                        if(fullScreen)
                            windowOverlay.hide();
                        PopupModeActivity.popupThreeAllowed=true;
                        PopupModeActivity.popupCount--;
                        resumeUrl=null;
                        stopSelf();
                        windowManager.removeView(popupView);
                    }            }
                // Returning true marks the error as handled, so MediaPlayer does not go on to call
                // the completion listener.
                return true;
            }
        });
        scaleDetector = new ScaleGestureDetector(this, new ScaleListener());
        gestureDetector = new GestureDetector(this, new TapListener());
        popupView.setOnTouchListener(new View.OnTouchListener() {
            // params is the same object as layoutParams, so the dragged position is kept when
            // other code later resizes through layoutParams.
            WindowManager.LayoutParams params = layoutParams;
            double startX;
            double startY;
            double touchRawX;
            double touchRawY;

            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // feeds gestures to the detectors, then drags the popup window
                gestureDetector.onTouchEvent(event);
                scaleDetector.onTouchEvent(event);
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        // ACTION_DOWN records the window origin and the raw touch point, and
                        // ACTION_MOVE adds the finger's travel to that origin. For example, x 100
                        // with a down at rawX 300 and a move to 350 gives x 150.
                        startX = params.x;
                        startY = params.y;
                        touchRawX = event.getRawX();
                        touchRawY = event.getRawY();

                        break;}
                    case MotionEvent.ACTION_MOVE: {
                        params.x = (int) (startX + (event.getRawX() - touchRawX));
                        params.y = (int) (startY + (event.getRawY() - touchRawY));

                        windowManager.updateViewLayout(popupView, params);
                        break;}
                } return false;
            }
        });
                // While the thumb is dragged the updater is stopped, so it cannot overwrite the
                // user's position. On release the player seeks to formatter.applyPercent of the
                // 0-100 progress and the duration, and the loop restarts.
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        uiHandler.removeCallbacks(progressTask);
                        videoView.seekTo(formatter.applyPercent(seekBar.getProgress(), videoView.getDuration()));
                        scheduleProgressUpdate();
                    }
                    public void onStartTrackingTouch(SeekBar seekBar) {
                        uiHandler.removeCallbacks(progressTask);
                    }
                    public void onProgressChanged(SeekBar s, int process, boolean b) { }
                });
                try {
                    // If adding the overlay fails, slot three is freed and the service stops.
                    windowManager.addView(popupView, layoutParams);
                } catch (Exception e) {
                    PopupModeActivity.popupThreeAllowed=true;
                    PopupModeActivity.popupCount--;
                    stopSelf();
                }
    }

    /**
     * videoWidth and videoHeight are set by each onPrepared and choose the window shape;
     * screenWidth and screenHeight come from onCreate.
     */
    int videoWidth,videoHeight,screenWidth,screenHeight;
    /**
     * Kept so soundButton's one-shot listener can put this one back after its own prepare.
     */
    private MediaPlayer.OnPreparedListener preparedListener;

    public int dpToPx(int dp) {
        // Rounds to the nearest pixel: at density 1.5, 225 dp gives 337.5 + 0.5 = 338 px; at
        // density 2 it gives 450 px.
        float density = getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }
    /**
     * ProgressUpdater reposts itself, so any pending one is removed first to keep a single 100 ms
     * loop. onDestroy removes it for good.
     */
    public void scheduleProgressUpdate() {
        uiHandler.removeCallbacks(progressTask);
        uiHandler.postDelayed(progressTask, 100);
    }

    @Override
    public void onDestroy() {
        // Stops the progress loop so it no longer reads the player once the service is destroyed.
        uiHandler.removeCallbacks(progressTask);
        super.onDestroy();
    }

    /**
     * Refreshes both time labels and the seek bar from the player, then reposts itself every 100
     * ms until removed. Its progress value goes onto a bar whose max is 100.
     */
    class ProgressUpdater implements Runnable {
        public void run() {
            long duration = videoView.getDuration();
            long current = videoView.getCurrentPosition();
            durationText.setText(formatter.formatDuration(duration));
            currentPositionText.setText(formatter.formatDuration(current));
            seekBar.setProgress(formatter.computePercent(current, duration));
            uiHandler.postDelayed(this, 100);
        }
    }



    /**
     * Resizes the surface and the window together during a pinch, starting each gesture from the
     * video view's current size.
     */
    private class ScaleListener implements ScaleGestureDetector.OnScaleGestureListener
    {
        private int scaledWidth;
        private int scaledHeight;

        @Override
        public boolean onScale(ScaleGestureDetector scaleDetector)
        {
            // The compound assignment multiplies in float and truncates back to int on every
            // event: 400 px at factor 1.05 becomes 420, and at 0.99 becomes 396.
            scaledWidth *= scaleDetector.getScaleFactor();
            scaledHeight *= scaleDetector.getScaleFactor();

            if (videoHeight > videoWidth){
                // The size is applied only while the width stays above 100 dp and the height below
                // the screen height. Rejected steps still change scaledWidth and scaledHeight, so
                // the next event scales from them.
                if(scaledWidth>dpToPx(100) && scaledHeight<screenHeight) {
                    videoView.setSurfaceSize(scaledWidth, scaledHeight);
                    layoutParams.width = scaledWidth;
                    layoutParams.height = scaledHeight;

                    windowManager.updateViewLayout(popupView, layoutParams);
                }
            }else{
                if(scaledWidth > dpToPx(100) && scaledHeight<screenHeight) {
                videoView.setSurfaceSize(scaledWidth,scaledHeight);
                layoutParams.width=scaledWidth;
                layoutParams.height=scaledHeight;

                windowManager.updateViewLayout(popupView,layoutParams); }
            }
            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector)
        {
            // Seeds the running size from the view, so each pinch starts from what is on screen,
            // including a fullscreen size.
            scaledWidth = videoView.getWidth();
            scaledHeight = videoView.getHeight();
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector)
        {

        }
    }
    /**
     * Both bars hide only when both are shown; if either is hidden, both are made visible.
     */
    private void toggleControls()
    {
        if(upperLayout.isShown() && bottomLayout.isShown()){
            bottomLayout.setVisibility(View.GONE);
            upperLayout.setVisibility(View.GONE);
        } else{
            bottomLayout.setVisibility(View.VISIBLE);
            upperLayout.setVisibility(View.VISIBLE);
            bottomLayout.invalidate();
            upperLayout.invalidate();
        }
    }

    /**
     * Index into App.leftItems of the loaded video; initPopup replaces the initial 0.
     */
    private int playlistIndex = 0;
    /**
     * 1 normally, 2 after an error until the next backward press.
     */
    private int errorState=1;
    private boolean shuffleEnabled = false;
    /**
     * Created along with the service, so it posts to the main thread, where HideControlsTask
     * changes views.
     */
    private Handler hideHandler = new Handler();
    /**
     * Read by close, back, minimize and the last-item error, so they hide windowOverlay before
     * removing the popup.
     */
    boolean fullScreen =false;
    Button shuffleButton,soundButton;
    boolean stopped=false;
    Runnable hideControlsTask;
    Button closeButton,minimizeButton,backButton;
     /**
      * Id of the reopen notification; notifying again with 7 replaces the earlier one.
      */
     protected int notificationId = 7;
    public boolean muted;
    LinearLayout bottomLayout;
    RelativeLayout upperLayout,videoFrame;
    WindowOverlay windowOverlay;

     /**
      * ONGOING keeps the notification from being swiped away, AUTO_CANCEL removes it once tapped,
      * and tapping fires createOpenIntent.
      */
     private void showNotification(final int id) {

         notification = new Notification.Builder(
                this).setSmallIcon(R.drawable.notification_template_icon_bg).setContentTitle("open popup video").setContentText("open popup video").setContentIntent(createOpenIntent()).setTicker("click open popup").build();
        notification.flags = notification.flags | Notification.FLAG_ONGOING_EVENT | Notification.FLAG_AUTO_CANCEL;

        final NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.notify(notificationId, notification);
    }

    /**
     * Opens the MyServiceStart activity. With request code 7 and FLAG_UPDATE_CURRENT, the same
     * PendingIntent is reused and its extras are replaced on each call.
     */
    private PendingIntent createOpenIntent() {
        Intent intent = new Intent(this, MyServiceStart.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 7, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        return pendingIntent;
    }


    private View popupView;

    Vodview videoView;
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;

    private GestureDetector gestureDetector;
    private ScaleGestureDetector scaleDetector;
    Button backwardButton,fullscreenButton,forwardButton;
     String mode="";
    private Notification notification;


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    boolean pendingFlag = false;

    /**
     * Can run more than once on one instance; each call reinstalls the prepared listener and loads
     * a video again.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // A missing "mode" extra leaves mode null. The mode.equals calls below then throw inside
        // the try, and nothing is loaded.
        mode=intent.getStringExtra("mode");

        // Hides the controls 20 s after each start unless a tap reschedules it.
        try {hideHandler.postDelayed(hideControlsTask, 20000);}catch (Exception e){}
        // Every prepare resizes the window by orientation and unmutes. For example, 1080x1920
        // video is portrait since 1080 <= 1920, so it gets 225x330 dp.
        videoView.setOnPreparedListener(preparedListener = new MediaPlayer.OnPreparedListener() {
            public void onPrepared(MediaPlayer mp) {
                videoHeight = mp.getVideoHeight();
                videoWidth = mp.getVideoWidth();
                if (videoWidth<=videoHeight)
                {
                    Log.d("height==","ldcds");
                    layoutParams.width =dpToPx(225);
                    layoutParams.height = dpToPx(330);

                    windowManager.updateViewLayout(popupView, layoutParams);

                }
                else {
                    if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH){
                        layoutParams.width =dpToPx(300);
                        layoutParams.height = dpToPx(210);
                        windowManager.updateViewLayout(popupView, layoutParams);
                    } else{
                        layoutParams.width =dpToPx(310);
                        layoutParams.height = dpToPx(200);
                        windowManager.updateViewLayout(popupView, layoutParams);
                    }
                }
                mp.setVolume(100,100);
                soundButton.setBackgroundResource(R.drawable.volume_icon);
                muted = false;
            }
        });
        try {
        // The resume branch loads resumeUrl at savedPosition, and the second try then sets
        // launchState to 3 so a later start loads fresh.
        if(launchState==600){
            videoView.setVideoURI(Uri.parse(resumeUrl));
            videoView.seekTo(savedPosition);
            videoView.start();
            scheduleProgressUpdate();

        }

   else {
            // "popup" mode plays App.selectedVideoPath. Any other mode takes over FullScreenPlayer's
            // current URL.
            if (mode.equals("popup")) {
                sourceUrl=App.selectedVideoPath;
                resumeUrl=sourceUrl;
                videoView.setVideoURI(Uri.parse(sourceUrl));
            } else {
                sourceUrl=FullScreenPlayer.currentUrl;
                resumeUrl=sourceUrl;
                videoView.setVideoURI(Uri.parse(sourceUrl));
            }
        }
        } catch (Exception e){}
        try {
            if(launchState==600) {
                launchState=3;

            }else {
            if (mode.equals("popup")) {
                videoView.start();
                seekBar.setProgress(0);
                seekBar.setMax(100);
                scheduleProgressUpdate(); } else {
                // Starts from the fullscreen player's current position, so playback picks up where
                // that screen was.
                videoView.seekTo(FullScreenPlayer.videoView.getCurrentPosition());
                videoView.start();
                seekBar.setProgress(0);
                seekBar.setMax(100);
                scheduleProgressUpdate();

            }
            }} catch (Exception e){}


                // START_NOT_STICKY tells the system not to recreate the service after killing it.
                return START_NOT_STICKY;
    }





    // Listener callback: moves on to the next video when the setting allows it.
    @Override
    public void a() {
        // This follows the shared setting, not the popup's own shuffleEnabled flag.
        if (!settings.isShuffleEnabled()) return;

        // Same next-or-wrap step as the forward button: with 3 items, index 2 wraps to 0.
        int nextIndex = playlistIndex;
        int itemCount = App.leftItems.size();

        if (nextIndex<itemCount-1) {
            try {
                videoUrl = App.leftItems.get(playlistIndex+1).path;
                playlistIndex = playlistIndex+1;
                resumeUrl=videoUrl;
                videoView.setVideoURI(Uri.parse(videoUrl));
                seekBar.setProgress(0);
                seekBar.setMax(100);
                playButton.setBackgroundResource(R.drawable.pause_1);
                videoView.start();
                scheduleProgressUpdate();
            } catch (Exception e) {

            }
        } else {
            // The wrap branch sits outside any try, so an empty App.leftItems throws from get(0)
            // here.
            videoUrl = App.leftItems.get(0).path;
            playlistIndex = 0;
            videoView.setVideoURI(Uri.parse(videoUrl));
            resumeUrl=videoUrl;
            seekBar.setProgress(0);
            seekBar.setMax(100);
            playButton.setBackgroundResource(R.drawable.pause_1);
            videoView.start();
            scheduleProgressUpdate();
        }
    }


    /**
     * Fires only once a tap is known not to be a double tap. It toggles the controls and restarts
     * the 20 s auto-hide from this tap.
     */
    private class TapListener extends GestureDetector.SimpleOnGestureListener
    {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent event) {
            hideHandler.removeCallbacks(hideControlsTask);
            hideHandler.postDelayed(hideControlsTask, 20000);

            toggleControls();
            return true;
        }}
    /**
     * Only ever hides: when the bars are already gone it does nothing, so a late run never brings
     * them back.
     */
    class HideControlsTask implements Runnable {
        public void run() {
            if (upperLayout.isShown() && bottomLayout.isShown()) {
                toggleControls();
            }
        }
    }
    Button playButton;
    TextView durationText, currentPositionText;
    SeekBar seekBar;
    /**
     * Runs progressTask on the main thread every 100 ms while the loop is scheduled.
     */
    private Handler uiHandler = new Handler();
    private TimeFormatter formatter;



}
