/*
 * Adapter that shows MediaItem rows sorted newest first, each with a placeholder image that a
 * ThumbnailTask later replaces with a thumbnail and duration. Started tasks are kept in
 * runningTasks, which deduplicates by path because ThumbnailTask equality is by path; finished
 * ones are pruned on each bind. With thumbnail loading off, the next bind cancels every tracked
 * task and hides durations.
 */
package com.ralmeria.popupvideoplayer;

import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class GalleryAdapter extends ArrayBaseAdapter<MediaItem> {

	private static final String TAG = "f";

	private Context context;

	private boolean loadThumbnails = true;

	public Set<ThumbnailTask> runningTasks = new HashSet<ThumbnailTask>();
	
	GalleryAdapter(Context context) {
		this.context = context;
	}

	public void setLoadThumbnails(boolean loadThumbnails) {
		this.loadThumbnails = loadThumbnails;
	}

	@Override
	public View getView(int position, View row, ViewGroup parent) {

		GalleryViewHolder holder;
		if (row == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			holder = new GalleryViewHolder();
			row = inflater.inflate(R.layout.list_item_gallery, parent, false);
			holder.thumbnail = (ImageView) row.findViewById(R.id.imgThumbnail);
			holder.duration = (TextView) row.findViewById(R.id.txtDuration);
		} else {
			holder = (GalleryViewHolder) row.getTag();
		}
		// The ImageView's id becomes the row position, and the loading placeholder shows until a
		// task sets the real image.
		holder.thumbnail.setId(position);
		holder.thumbnail.setImageResource(R.drawable.exit_sample_loading);
		holder.item = getItem(position);
		row.setTag(holder);

		if (loadThumbnails) {
			ThumbnailTask task = new ThumbnailTask(context, holder.thumbnail,
					holder.duration, holder.item.getPath(), holder.item.getType());
			if (runningTasks == null) {
				runningTasks = new HashSet<ThumbnailTask>();
			}
			// A finished task is forgotten, so a row bound again to its path loads it again.
			for (Iterator<ThumbnailTask> iterator = runningTasks.iterator(); iterator.hasNext();) {
				if (iterator.next().getStatus() == AsyncTask.Status.FINISHED) {
					iterator.remove();
				}
			}
			// A new task runs only when no unfinished task for the same path is tracked; if
			// execute throws, the task is not added.
			if (!runningTasks.contains(task)) {
				try {
					
					task.execute(new Void[0]);
					runningTasks.add(task);
				} catch (Exception e) {
				}
			}
		} else {
			try {
				// With loading off, every bound row cancels all tracked tasks and hides its
				// duration label.
				cancelAll();
			} catch (Exception e) {
			}
			holder.duration.setVisibility(View.INVISIBLE);
		}
		return row;
	}


	@Override
	public void setItems(List<MediaItem> items) {
		if (items != null) {
			// Sorting happens in place on the caller's list, newest date first per
			// MediaItem.compareTo; null is handed on unsorted.
			Collections.sort(items);
		}
		
		super.setItems(items);
	}


	public static class GalleryViewHolder {
		public MediaItem item;
		public ImageView thumbnail;
		public TextView duration;
	}


	public void cancelAll() throws Exception {
		for (Iterator<ThumbnailTask> iterator = runningTasks.iterator(); iterator.hasNext();) {
			ThumbnailTask task = iterator.next();
			task.cancel(true);
			iterator.remove();
		}
	}

}
