/*
 * Lists the device's video folders from the media store and, when one is tapped, flips to a grid
 * of that folder's videos. Tapping a cell in the grid opens FullScreenPlayer. onCreate builds the
 * views and the folder list on the UI thread. loadVideos then queries the chosen folder and starts
 * loadVideosTask on a new thread, which posts the grid setup back to the UI thread. The grid's
 * scroll listener starts thumbnail tasks for the visible cells when scrolling stops, cancels them
 * all when it starts again, and tracks them in runningTasks. The selection is kept in public
 * static fields and in App.leftItems and App.rightItems.
 */
package com.ralmeria.popupvideoplayer;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.MediaStore.Video.Media;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ViewFlipper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class FullScreenModeActivity extends Activity {

	Button settingsButton, refreshButton;
	ViewFlipper flipper;
	/**
	 * Grid position to reopen, with -1 meaning none. Any other value makes setupViews build that
	 * cell's view through the grid adapter and call performClick on it.
	 */
	public static int lastOpenedPosition = -1;	 
	private boolean folderClickEnabled = true;
	private ListView folderList;
	private GridView videoGrid = null;
	private AlbumAdapter folderAdapter;
	private GalleryAdapter videoAdapter;
	/**
	 * Holds the path of the last tapped video, read from App.leftItems and also sent to
	 * FullScreenPlayer under the extra "id".
	 */
	public static String selectedVideoId;
	public static int selectedPosition;
	private Cursor videoCursor = null;
	private ArrayList<Album> folders;
	private ArrayList<MediaItem> videos;
	com.facebook.ads.i bannerAd;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// setupViews must run first: it sets the content view, and setupBanner looks up
		// banner_container inside it.
		setupViews();
		setupBanner();
		InterstitialManager.loadInterstitial(getApplicationContext());
	}


	private void setupBanner() {
		bannerAd = new com.facebook.ads.i(FullScreenModeActivity.this,
				getString(R.string.fbbanner), com.facebook.ads.h.c);
		LinearLayout bannerAdPlaceHolder = (LinearLayout) findViewById(R.id.banner_container);
		bannerAdPlaceHolder.addView(bannerAd);
		bannerAd.a();

	}
	
	@Override
	protected void onDestroy() {
		// Guarded because bannerAd is assigned only in setupBanner.
		if (bannerAd != null) {

			bannerAd.b();
		}
		super.onDestroy();
	}	
	
	private void setupViews() {
		setContentView(R.layout.activity_fullscreenmode);		
		
		View root = getWindow().getDecorView().getRootView();
    	AdsHelper.addBanner(getApplicationContext(), root, R.id.fbadViewContainer);
		videoGrid = (GridView) findViewById(R.id.gridview);
		settingsButton = (Button) findViewById(R.id.setting_btn);		
		flipper = (ViewFlipper) findViewById(R.id.fragment_create_gallery_flipper);
		folderList = (ListView) findViewById(R.id.fragment_create_gallery_listview);
		refreshButton = (Button) findViewById(R.id.btn);

		
		// A tap loads videos only while the flipper shows child 0, the folder list. showNext runs
		// on every tap, so the flipper advances even when no load happens.
		folderList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (flipper.getDisplayedChild() == 0 && folderClickEnabled) {
					loadVideos(folders.get(position).getName());
				}
				flipper.showNext();
			}
		});
		// Refresh restarts the activity: the new instance runs onCreate again and queries the
		// folders from scratch, while static fields such as lastOpenedPosition keep their values.
		refreshButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				v.startAnimation(AnimationUtils.loadAnimation(
						FullScreenModeActivity.this, R.anim.viewpush));
				finish();
				startActivity(new Intent(FullScreenModeActivity.this, FullScreenModeActivity.class));
			}
		});

		settingsButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				v.startAnimation(AnimationUtils.loadAnimation(
						FullScreenModeActivity.this, R.anim.viewpush));
				openSettings();
			}
		});

		// Must exist before loadFolders, which appends to it.
		folders = new ArrayList<Album>();
		loadFolders();

		if (lastOpenedPosition != -1) {
			videoGrid.getAdapter()
					.getView(lastOpenedPosition, null, null).performClick();
		}
	}

	protected void openSettings() {
  
		Intent intent = new Intent(FullScreenModeActivity.this, SettingsActivity.class);
		startActivity(intent);
	}	
	@SuppressLint("ShowToast")
	private void loadFolders() {

		// The order matters: the GROUP BY below refers to columns 1 and 2, which are BUCKET_ID and
		// BUCKET_DISPLAY_NAME.
		String[] projection = { Media.BUCKET_ID, Media.BUCKET_DISPLAY_NAME,
				Media.DATE_TAKEN, Media.DATA };
		Uri uri = android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

		// selection trick that makes the provider group rows by bucket
		String BUCKET_GROUP_BY = "1) GROUP BY 1,(2";
		String BUCKET_ORDER_BY = "MAX(datetaken) DESC";

		// The provider wraps the selection in parentheses, so it becomes WHERE (1) GROUP BY 1,(2).
		// This gives one row per bucket id and name pair, and MAX(datetaken) DESC puts the bucket
		// with the newest video first.
		Cursor cur = getContentResolver().query(uri, projection, BUCKET_GROUP_BY,
				null, BUCKET_ORDER_BY);
		// With no rows the loop is skipped, but the cursor is still closed and showFolders still
		// runs, finding an empty list.
		if (cur.moveToFirst()) {
			int bucketColumn = cur.getColumnIndex(Media.BUCKET_DISPLAY_NAME);
			int dateColumn = cur.getColumnIndex(Media.DATE_TAKEN);
			int dataColumn = cur.getColumnIndex(Media.DATA);
			int idColumn = cur.getColumnIndex(Media.BUCKET_ID);
			do {
				String folderName = cur.getString(bucketColumn);
				String thumbnail = cur.getString(dateColumn);
				String path = cur.getString(dataColumn);
				long id = cur.getInt(idColumn);
				// Rows with a null or empty bucket name are dropped, so folders can hold fewer
				// entries than the cursor has rows.
				if (folderName != null && folderName.length() > 0) {
					Album album = new Album();
					album.setId(id);
					album.setName(folderName);
					album.setThumbnail(thumbnail);
					album.setPath(path);
					// Runs one extra query per folder. The count matches by display name, so two
					// buckets that share a name each get their combined total.
					album.setCount(countVideos(folderName));
					folders.add(album);
				}
			} while (cur.moveToNext());
		}
		cur.close();
		showFolders();
	}

	/**
	 * Returns how many media-store videos have the given bucket display name, so a folder holding
	 * 12 clips returns 12. Any exception, including one from a null cursor, is printed and gives
	 * 0.
	 */
	private int countVideos(String name) {
		try {
			ContentResolver cr = getContentResolver();
			Uri videosuri = Media.EXTERNAL_CONTENT_URI;
			String videoselection = Media.BUCKET_DISPLAY_NAME + " = ?";
			String[] videoselectionArgs = { name };
			String videoselectedOrder = MediaStore.Video.Media.DATE_TAKEN
					+ " DESC";
			Cursor countCursor = cr.query(videosuri, null, videoselection,
					videoselectionArgs, videoselectedOrder);

			if (countCursor.getCount() > 0) {
				int count = countCursor.getCount();
				countCursor.close();
				return count;
			} else {
				countCursor.close();
				return 0;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}

	/**
	 * Acts only when at least one folder was found. The first call creates the adapter, and later
	 * calls notify the existing one before setItems. Both paths attach the adapter to folderList
	 * again.
	 */
	private void showFolders() {

		if (folders.size() > 0) {
			if (folderAdapter == null) {
				folderAdapter = new AlbumAdapter(this);
			} else {
				folderAdapter.notifyDataSetChanged();
			}
			folderAdapter.setItems(folders);
			folderList.setAdapter(folderAdapter);
		}
	}

	/**
	 * Queries the named folder's videos newest first. If rows come back, it converts them into a
	 * new videos list and starts loadVideosTask on a fresh thread. Any exception is printed and
	 * swallowed.
	 */
	private void loadVideos(String name) {

		try {
			ContentResolver cr = getContentResolver();
			Uri videosuri = Media.EXTERNAL_CONTENT_URI;
			String videoselection = Media.BUCKET_DISPLAY_NAME + " = ?";
			String[] videoselectionArgs = { name };
			String videoselectedOrder = MediaStore.Video.Media.DATE_TAKEN
					+ " DESC";
			videoCursor = cr.query(videosuri, null, videoselection,
					videoselectionArgs, videoselectedOrder);
			if (videoCursor.getCount() > 0) {
				videos = new ArrayList<MediaItem>();
				videos.addAll(MediaUtils.loadMediaList(videoCursor,
						MediaType.VIDEO));
				new Thread(loadVideosTask).start();
			}
			// Both App fields end up referencing the same list object, and shuffle reorders that
			// list in place, so both see the shuffled order.
			if (videos.size() > 0) {
				App.leftItems = videos;
				Collections.shuffle(videos);
				App.rightItems = videos;

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * super.onBackPressed already finishes the activity. exitWithCleanup then calls
	 * InterstitialManager.loadInterstitial and calls finish a second time.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		exitWithCleanup();
	}

	private void exitWithCleanup() {
		InterstitialManager.loadInterstitial(getApplicationContext());		
		exitActivity();
	}
	
protected void exitActivity() {		
		finish();
	}
	
	/**
	 * Runs on the background thread started by loadVideos. It constructs GalleryAdapter there,
	 * then does all view work inside runOnUiThread, because views may only be touched from the UI
	 * thread.
	 */
	Runnable loadVideosTask = new Runnable() {

		@Override
		public void run() {
			if (!videos.isEmpty()) {
				Log.v("cursorData.size", String.valueOf(videos.size()));
				videoAdapter = new GalleryAdapter(FullScreenModeActivity.this);
				FullScreenModeActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						videoAdapter.setItems(videos);

						videoGrid.setOnScrollListener(new OnScrollListener() {
							@Override
							public void onScrollStateChanged(
									AbsListView view, int scrollState) {
								// Once scrolling stops, setLoadThumbnails(false) is passed to the
								// adapter and a ThumbnailTask is started for each visible child.
								// Any other scroll state cancels every tracked task.
								if (scrollState == SCROLL_STATE_IDLE) {

									videoAdapter.setLoadThumbnails(false);
									int childCount = view.getChildCount();

									// start thumbnail loading for the visible cells
									for (int y = 0; y < childCount; y++) {
										GalleryAdapter.GalleryViewHolder holder = (GalleryAdapter.GalleryViewHolder) view
												.getChildAt(y).getTag();

										// A visible child without a holder tag ends the whole
										// pass, so the children after it get no task.
										if (holder == null) {
											return;
										}
										ThumbnailTask task = new ThumbnailTask(
												FullScreenModeActivity.this,
												holder.thumbnail,
												holder.duration, holder.item
														.getPath(),
												holder.item.getType());

										if (runningTasks == null)
											runningTasks = new HashSet<ThumbnailTask>();

										// Deduplication goes through HashSet, so it depends on how
										// ThumbnailTask defines equals and hashCode.
										if (!runningTasks.contains(task)) {
											try {
												// A task is recorded only if execute returned
												// without throwing. Its doInBackground takes a
												// Void[], as the adapter passes.
												task.execute(new Void[0]);
												runningTasks.add(task);
											} catch (Exception e) {

											}
										}
									}
								} else {
									try {
										cancelTasks();
									} catch (Exception e) {
									}
								}
							}

							@Override
							public void onScroll(
									AbsListView view,
									int firstVisibleItem,
									int visibleItemCount,
									int totalItemCount) {
							}

							// Cancels each tracked task with interruption allowed and removes it
							// through the iterator. Removing through the iterator avoids a
							// ConcurrentModificationException while the set is emptied.
							public void cancelTasks() throws Exception {
								Iterator<ThumbnailTask> it = runningTasks
										.iterator();
								while (it.hasNext()) {
									it.next().cancel(true);
									it.remove();
								}
							}
						});

						videoGrid.setAdapter(videoAdapter);
						videoGrid
								.setOnItemClickListener(new OnItemClickListener() {
									@Override
									public void onItemClick(
											AdapterView<?> parent,
											View view, final int position,
											long id) {					

										// Reads App.leftItems rather than the adapter, so position
										// must index the same order the grid shows.
										selectedVideoId = App.leftItems
												.get(position).path;
										selectedPosition = position;
										
		                                            Intent i=new Intent(getApplicationContext(),FullScreenPlayer.class);
		                                            i.putExtra("id", selectedVideoId);
		                                            FullScreenModeActivity.this.startActivity(i);
		                                         
								                                          
									}
								});
					}
				});
			}
		}
	};

	/**
	 * Holds the tasks started in the current idle pass; cancelTasks empties it once scrolling
	 * resumes.
	 */
	Set<ThumbnailTask> runningTasks = new HashSet<ThumbnailTask>();
}
