/*
 * Lists the device's video folders from MediaStore and, once one is tapped, fills a grid with its
 * videos and starts one of the VideoPopupService classes for the tapped video. setupViews inflates
 * the layout and runs loadBuckets, which reads one row per folder, counts each folder's videos and
 * hands the albums to the list. A list tap calls loadVideosForBucket, which fills galleryItems and
 * the App lists, then a background thread posts the grid adapter, scroll listener and tap handler
 * to the UI thread. Thumbnail tasks start only while the grid is idle and are cancelled when it
 * moves. Public static fields expose the selection and popup counters to other classes.
 */
package com.ralmeria.popupvideoplayer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class PopupModeActivity extends Activity  {

	private ArrayList<Album> buckets;
	private AlbumAdapter albumAdapter;
	private ViewFlipper flipper;
	/**
	 * Only read in this class: in multiple-view mode a tap uses the first of popupOneAllowed,
	 * popupTwoAllowed and popupThreeAllowed that is true, in that order.
	 */
	public static boolean popupOneAllowed = true;
	public static boolean popupTwoAllowed;
	public static boolean popupThreeAllowed ;
	/**
	 * Replaced on every folder tap by the newest-first query for that folder.
	 */
	public static Cursor videoCursor;
	public static String selectedVideoPath;
	public static int selectedPosition;
	/**
	 * Thumbnail tasks started while the grid was idle; a HashSet, so the duplicate check relies on
	 * ThumbnailTask's equals and hashCode.
	 */
	public static Set<ThumbnailTask> pendingTasks = new HashSet<ThumbnailTask>();
	private GalleryAdapter galleryAdapter;
	private boolean listEnabled = true;
	private ListView albumsList;
	public static VideoSettings settings;
	Button settingsButton , restartButton ;
	/**
	 * Only incremented here, once for each popup service started in multiple-view mode; at 3 a tap
	 * only shows the limit toast.
	 */
	public static int popupCount;
	private com.facebook.ads.i bannerAd;
	/**
	 * -1 means no preset selection; any other value makes setupViews click that grid position.
	 */
	public static int initialPosition =-1;
	public static ArrayList<MediaItem> galleryItems;
	private GridView gridView=null;
	/**
	 * Each is set to a fixed value just before the matching VideoPopupService is started.
	 */
	public static int  popupCodeOne ,popupCodeTwo ,popupCodeThree,popupCodeFour;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// setupViews must run first: it calls setContentView, and setupBannerAd looks up
		// banner_container in that layout.
		setupViews();
		 setupBannerAd();
	}

	private void setupBannerAd() {
		bannerAd = new com.facebook.ads.i(this, getString(R.string.fbbanner), com.facebook.ads.h.c);
		
		// Add the ad view to your activity layout
        ((LinearLayout)findViewById(R.id.banner_container)).addView(bannerAd);

        // Request an ad
        bannerAd.a();
	}


	@Override
	protected void onDestroy() {
		// Destroy an ad
        if (bannerAd != null) {
            bannerAd.b();
        }

		super.onDestroy();
	}
	

	private void setupViews() {
		// Every findViewById below and the root view handed to AdsHelper.addBanner depend on this
		// layout being set first.
		setContentView(R.layout.activity_fullscreenmode);
		
		
		View v =  getWindow().getDecorView().getRootView();
		AdsHelper.addBanner(getApplicationContext(),v , R.id.fbadViewContainer);

		settings = VideoSettings.getInstance(this);

		gridView = (GridView) findViewById(R.id.gridview);
		settingsButton = (Button) findViewById(R.id.setting_btn);
		restartButton = (Button) findViewById(R.id.btn);
		flipper = (ViewFlipper) findViewById(R.id.fragment_create_gallery_flipper);
		albumsList = (ListView) findViewById(R.id.fragment_create_gallery_listview);

		albumsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> a, View view, final int position, long id) {

				// A folder's videos are loaded only when the flipper is on its first child;
				// showNext runs on every tap, so a tap from the first child both loads and flips.
				if (flipper.getDisplayedChild() == 0 && listEnabled) {
					// Folders are matched by display name, so two folders with the same name yield
					// one merged set of videos.
					loadVideosForBucket(buckets.get(position).getName());

				}
				flipper.showNext();

			}
		});

		

		settingsButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The animation only plays on the button; the action starts at once without
				// waiting for it.
				Animation animation = AnimationUtils.loadAnimation(PopupModeActivity.this, R.anim.viewpush);
				v.startAnimation(animation);
					openSettings();
			
			}
		});

		restartButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Animation animation = AnimationUtils.loadAnimation(PopupModeActivity.this, R.anim.viewpush);
				v.startAnimation(animation);
					restartActivity();
			
			}
		});
		
		// buckets must exist before loadBuckets, which appends to it.
		buckets = new ArrayList<Album>();
		loadBuckets();
		
		if(initialPosition!=-1){
			
			// Builds a fresh, unattached view for that position through the grid's adapter and
			// fires its click listener.
			gridView.getAdapter().getView(initialPosition, null, null).performClick();
			
		}
	}

	


	/**
	 * Finishing and starting a new instance reruns onCreate, so the folder query and counts are
	 * made again.
	 */
	protected void restartActivity() {
		this.finish();
		startActivity(new Intent(PopupModeActivity.this,
				PopupModeActivity.class));

	}

	protected void openSettings() {
		startActivity(new Intent(PopupModeActivity.this,
				SettingsActivity.class));
	}

	/**
	 * Method for load buckets
	 */
	@SuppressLint("ShowToast")
	private void loadBuckets() {
		String[] projection = { MediaStore.Video.VideoColumns.BUCKET_ID,
				MediaStore.Video.VideoColumns.BUCKET_DISPLAY_NAME,
				MediaStore.Video.VideoColumns.DATE_TAKEN,
				MediaStore.Video.VideoColumns.DATA };

		// content:// style URI for the "primary" external storage volume
		Uri videos = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

		// Make the query; the selection closes the WHERE clause early to group the rows by bucket.
		Cursor cur = getContentResolver().query(videos, projection,
				"1) GROUP BY 1,(2",
				null,
				"MAX(" + MediaStore.Video.Media.DATE_TAKEN + ") DESC"); // Put the most recent albums first
		Log.v("ListingImages", " query count=" + cur.getCount());
		// An empty result skips the loop, leaving buckets empty, so refreshBuckets below sets no
		// adapter.
		if (cur.moveToFirst()) {
			String bucket;
			String date;
			String data;
			long bucketId;
			int bucketColumn = cur
					.getColumnIndex(MediaStore.Video.Media.BUCKET_DISPLAY_NAME);
			int dateColumn = cur.getColumnIndex(MediaStore.Video.Media.DATE_TAKEN);
			int dataColumn = cur.getColumnIndex(MediaStore.Video.Media.DATA);
			int bucketIdColumn = cur.getColumnIndex(MediaStore.Video.Media.BUCKET_ID);

			do {
				// Get the field values
				bucket = cur.getString(bucketColumn);
				date = cur.getString(dateColumn);
				data = cur.getString(dataColumn);
				bucketId = cur.getInt(bucketIdColumn);
			
				// Do something with the values.
				if (bucket != null && bucket.length() > 0) {
					Album album = new Album();
				
					album.setId(bucketId);
					album.setName(bucket);
					album.setThumbnail(date);
					album.setPath(data);
					// Issues one more query per folder, so N folders cost N+1 queries in total.
					album.setCount(countVideosInBucket(bucket));
				
					buckets.add(album);
					Log.v("ListingImages", " bucket=" + bucket + "  date_taken=" + date + "  _data=" + data + " bucket_id=" + bucketId);

				}
			} while (cur.moveToNext());
		}
		cur.close();

		refreshBuckets();

	}

	/*** Method for count videos in buckets ****/
	private int countVideosInBucket(String name) {
		// Counts every video whose folder name equals name, e.g. 12 rows for a folder of 12
		// videos; any exception, including one from a null cursor, is logged and gives 0.
		try {
			Uri videos = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

			Cursor cur = getContentResolver().query(

					videos,
					null,
					MediaStore.Video.Media.BUCKET_DISPLAY_NAME + " = ?",
					new String[] { name },
					MediaStore.Video.VideoColumns.DATE_TAKEN + " DESC");
			if (cur.getCount() > 0) {
				int count = cur.getCount();
				cur.close();
				return count;
			} else {
				cur.close();
				
				return 0;
			}

		}

		catch (Exception e2) {
			e2.printStackTrace();
		}
		return 0;
	}

	private void refreshBuckets() {
		// With no albums the list keeps whatever adapter it had.
		if (buckets.size() > 0) {
			if (albumAdapter == null) {
				albumAdapter = new AlbumAdapter(this);
			} else {
				albumAdapter.notifyDataSetChanged();
			}
			// setItems clears the adapter's list before adding, so repeated calls replace rather
			// than append the albums.
			albumAdapter.setItems(buckets);
			albumsList.setAdapter(albumAdapter);

		}

	}

	private void loadVideosForBucket(String name) {
		try {

			// Newest first by date taken, with the same name filter as countVideosInBucket.
			videoCursor = getContentResolver()
					.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null,
							MediaStore.Video.Media.BUCKET_DISPLAY_NAME + " = ?", new String[] { name },
							MediaStore.Video.VideoColumns.DATE_TAKEN + " DESC");
			if (videoCursor.getCount() > 0) {
				galleryItems = new ArrayList<MediaItem>();
				
				// Items are read from the cursor on the calling thread; only the adapter setup
				// moves to the new thread.
				galleryItems.addAll(MediaUtils.loadMediaList(videoCursor, MediaType.VIDEO));
				Thread t = new Thread(loadVideosRunnable);
				t.start();
			
			}

			// App.leftItems, App.rightItems and galleryItems now all refer to one list, so the
			// shuffle reorders it for all three.
			if (galleryItems.size() > 0) {
				App.leftItems = galleryItems;
				
				Collections.shuffle(galleryItems);

				App.rightItems = galleryItems;
			}

		} catch (Exception e2) {
			e2.printStackTrace();
		}

	} // end load videos

	/**
	 * Runs on the thread started in loadVideosForBucket; it only builds the adapter there and
	 * posts all view changes through runOnUiThread, since views may only be touched on the UI
	 * thread.
	 */
	Runnable loadVideosRunnable = new Runnable() {

		@Override
		public void run() {
			if (!galleryItems.isEmpty()) {
				Log.v("cursorData.size",String.valueOf(galleryItems.size()));
				galleryAdapter=new GalleryAdapter(PopupModeActivity.this);
				
				PopupModeActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {

						// Items go into the adapter before it is attached to the grid below.
						galleryAdapter.setItems(galleryItems);
					
						gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
                            
                            @Override
                            public void onScrollStateChanged(AbsListView v, int scrollState) {

                                if (scrollState == SCROLL_STATE_IDLE) {
                                    // No longer scrolling, load thumbnails
                                	galleryAdapter.setLoadThumbnails(false);
                                    // Get the visible views
                                    final int visibleChildCount = v.getChildCount();
                                    // Iterate through the visible views
                                    for (int i = 0; i < visibleChildCount; i++) {
                                        // Get the view
                                        final GalleryAdapter.GalleryViewHolder holder = (GalleryAdapter.GalleryViewHolder) v.getChildAt(i).getTag();
                                        
                                        // Returns from the whole handler, so visible children
                                        // after the first one without a holder get no task.
                                        if (holder == null) {
                                        	return;
                                        }
                                        
                                        // One task per visible child, tied to that child's
                                        // thumbnail and duration views and its item's path and
                                        // type.
                                        ThumbnailTask task = new ThumbnailTask(PopupModeActivity.this, holder.thumbnail, holder.duration , holder.item.getPath() , holder.item.getType());

                                        
                                        if (pendingTasks == null) {
                                        	pendingTasks = new HashSet<ThumbnailTask>();
                                        }
                                        
                                        
                                        // Make sure the task is not already running
                                        if (pendingTasks.contains(task) == false) {
                                        	
											try {
												// Added only after execute returns, so a task whose
												// start throws is not tracked.
												task.execute(new Void[0]);
												pendingTasks.add(task);
											} catch (Exception e) {
												// Nothing to do.
											}
                                        	
                                        }
                                    }
                                } else {
                                    // Fling or scroll cancels the pending thumbnail tasks
                                    try {
										cancelPendingTasks();
									} catch (Exception e) {
										// Nothing to do.
									}
                                }
                            }
                            
                            // Cancels each tracked task and removes it through the iterator, which
                            // empties the set without a ConcurrentModificationException.
                            public void cancelPendingTasks() throws Exception
                    		{
                            	for (Iterator<ThumbnailTask> iter = pendingTasks.iterator(); iter.hasNext();)
                        		{
                        			iter.next().cancel(true);
                        			
                        			iter.remove();
                        		}
                            }
                            
                            @Override
                            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}

                        });	
					
						gridView.setAdapter(galleryAdapter);

						// The tapped position indexes App.leftItems, the shuffled list shared with
						// galleryItems.
						gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
								// The path is also stored as App.selectedVideoPath, which the
								// duplicate checks below compare against.
								selectedVideoPath = App.leftItems.get(position).path;
								App.selectedVideoPath = selectedVideoPath;
								selectedPosition = position;
							
							// Multiple-view mode: at popupCount 3 only the limit toast shows;
							// otherwise the first allowed slot is tried. Example: popupCount 1,
							// popupOneAllowed false and popupTwoAllowed true starts
							// VideoPopupService2 and makes popupCount 2, unless
							// VideoPopupService1.videoHeight is 1080 or the path equals
							// VideoPopupService1.videoUri or VideoPopupService2.pendingVideoUri.
							if(settings.isMultipleViewEnabled()){
								if(popupCount == 3){
									Toast.makeText(getApplicationContext() , " Maximum 3 popup allows." , Toast.LENGTH_SHORT).show();
								}
								else if(popupOneAllowed){
									// When the path equals VideoPopupService1.videoUri nothing
									// starts and no message is shown.
									if (!TextUtils.equals(VideoPopupService1.videoUri, App.selectedVideoPath)){
										
										popupCount ++;
										popupCodeOne =200;
										Intent svc = new Intent(
												PopupModeActivity.this,
												VideoPopupService1.class);
										svc.putExtra("mode", "popup");
										startService(svc);
									
										Toast.makeText(getApplicationContext() , "You can resize the Popup by Pinch/Zoom" , Toast.LENGTH_SHORT).show();
									}
									
								}
							
								else if(popupTwoAllowed) {
									
									if(VideoPopupService1.videoHeight == 1080){
										return;
									}
									else{
										
										if (TextUtils.equals(VideoPopupService1.videoUri, App.selectedVideoPath) || TextUtils.equals(VideoPopupService2.pendingVideoUri, App.selectedVideoPath)){
											Toast.makeText(PopupModeActivity.this , "Video already Playing in Popup" , Toast.LENGTH_SHORT).show();		
											return;
										}
										popupCount ++;
										
										popupCodeTwo =300;
										Intent svc = new Intent(
												PopupModeActivity.this,
												VideoPopupService2.class);
										svc.putExtra("mode", "popup");
										startService(svc);
									
										Toast.makeText(getApplicationContext() , "You can resize the Popup by Pinch/Zoom" , Toast.LENGTH_SHORT).show();
									}
									
								}
								
								else if(popupThreeAllowed){
										
										// Checks the path against all three services before
										// starting the third.
										if(TextUtils.equals(VideoPopupService3.resumeUrl, App.selectedVideoPath) || TextUtils.equals(VideoPopupService2.pendingVideoUri, App.selectedVideoPath)|| TextUtils.equals(VideoPopupService1.videoUri, App.selectedVideoPath) ){
											
											Toast.makeText(getApplicationContext() , "Video already Playing in Popup" , Toast.LENGTH_SHORT).show();		
											return;
										}

										popupCount ++;
										popupCodeThree =400;
										Intent svc = new Intent(
												PopupModeActivity.this,
												VideoPopupService3.class);
										svc.putExtra("mode", "popup");
										startService(svc);
									
										Toast.makeText(getApplicationContext() , "You can resize the Popup by Pinch/Zoom" , Toast.LENGTH_SHORT).show();
									
								}
								
								else if(popupCount == 3){
									Toast.makeText(getApplicationContext() , " Maximum Limit Over." , Toast.LENGTH_SHORT).show();
								}
								
								
								
							}else {
								
								// Single-view mode always uses VideoPopupService4 and leaves
								// popupCount unchanged.
								if(TextUtils.equals(VideoPopupService4.lastVideoUrl, App.selectedVideoPath)){
									
									Toast.makeText(getApplicationContext() , "Video already Playing in Popup" , Toast.LENGTH_SHORT).show();
									return;
								}
								
								popupCodeFour = 100;
								Intent svc = new Intent(
										PopupModeActivity.this,
										VideoPopupService4.class);
								// Every service gets the same mode extra; the path is not put in
								// the intent and is kept only in the static fields set above.
								svc.putExtra("mode", "popup");
								startService(svc);
								
								
								Toast.makeText(getApplicationContext() , "You can resize the Popup by Pinch/Zoom" , Toast.LENGTH_LONG).show();
								
							}
									
								}
							
							});
					}

				});

			}

		}

	};

	
	@Override
	public void onBackPressed() {
		// super finishes the activity first; the interstitial load still runs after it.
		super.onBackPressed();

		exitWithAd();
	}
	
	private void exitWithAd(){
		// Uses the application context, which stays valid after this activity is finished.
		InterstitialManager.loadInterstitial(getApplicationContext());
		closeActivity();
	}

	protected void closeActivity() {
		this.finish();
	}
	
	
}
