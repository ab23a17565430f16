/*
 * Background task that fills one gallery row: for non-photo items it fetches a cached thumbnail or
 * generates and caches one, then on the UI thread sets the image and a duration label. For photos
 * it hides the label and hands the file URI to the image loader field. GalleryAdapter creates one
 * per bound row and tracks running ones by path.
 */
package com.ralmeria.popupvideoplayer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.b.a.b.c_2;
import com.b.a.b.d_2;
import com.b.a.b.e_2;

import java.io.File;

public class ThumbnailTask extends AsyncTask<Void, Void, Bitmap>
{
	/**
	 * Static, so each new task overwrites the size for all tasks; the constructor sets both to the
	 * thumbnail_width dimension, making thumbnails square.
	 */
	private static int thumbnailWidth = 80;
	private static int thumbnailHeight = 80;
	protected d_2 imageLoader = d_2.a();
	@SuppressLint("NewApi")
	MediaMetadataRetriever retriever = new MediaMetadataRetriever();
	String path;
	ImageView thumbnailView;
	TextView durationView;
	MediaType type;
	c_2 displayOptions;
	Context context;

	public ThumbnailTask(Context context, ImageView thumbnail, TextView duration, String path, MediaType type)
	{
		thumbnailWidth = (int) thumbnail.getContext().getResources().getDimension(R.dimen.thumbnail_width);
		thumbnailHeight = thumbnailWidth;
		this.path = path;
		this.durationView = duration;
		this.thumbnailView = thumbnail;
		this.type = type;
		this.context = context;

		imageLoader.a(e_2.a(this.context));
		
		displayOptions = new c_2.a_2().a(R.drawable.exit_sample_loading).b(R.drawable.exit_sample_loading).c(R.drawable.exit_sample_loading)
				.a(true).b(true).d(true).a(Bitmap.Config.RGB_565).a();

	}

	@Override
	protected Bitmap doInBackground(Void... params)
	{
		Log.d(this.getClass().getSimpleName(), String.valueOf(Thread.getAllStackTraces().keySet().size()));
		Bitmap bitmap = null;
		// Photos return null here. Their image is loaded in onPostExecute.
		if (type != MediaType.PHOTO)
		{
			try
			{
				// cached video thumbnails are stored under the file URI with a "_" suffix
				bitmap = d_2.a().b().a(Uri.fromFile(new File(path)).toString() + "_");
			}
			catch (Exception e)
			{

			}

			// On a cache miss a MINI_KIND video frame is generated and stored under the same key;
			// an OutOfMemoryError or other failure leaves the result null.
			if (bitmap == null)
			{
				try
				{
					bitmap = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.MINI_KIND);
					
					if (bitmap != null)
					{
						d_2.a().b().a(Uri.fromFile(new File(path)).toString() + "_", bitmap);
					}
				}
				catch (OutOfMemoryError e)
				{

				}
				catch (Exception e)
				{
					Log.e(this.getClass().getSimpleName(), "Exception when rotating thumbnail for gallery", e);
				}
				
			}

		}

		return bitmap;
		

	}

	@Override
	protected void onPostExecute(Bitmap bitmap)
	{
		super.onPostExecute(bitmap);

		// Photos get no bitmap from the background step; the anonymous view wrapper returns the
		// static height from a() and width from b().
		if (this.type == MediaType.PHOTO)
		{
			durationView.setVisibility(View.GONE);
			
			imageLoader.a(Uri.fromFile(new File(path)).toString(), new com.b.a.b.e.b_2(thumbnailView)
			{

				
				@Override
				public int a()
				{
					return thumbnailHeight;
				}

				@Override
				public int b()
				{
					return thumbnailWidth;
				}
			}, displayOptions);
			
			
		}
		else
		{
			// The duration is read on the UI thread through the retriever, which is released
			// afterwards, and the bitmap is set even when null, clearing the placeholder.
			durationView.setText(MediaUtils.getDurationMark(path, retriever));
			durationView.setVisibility(View.VISIBLE);
			thumbnailView.setImageBitmap(bitmap);
		}
		try
		{
			retriever.release();
		}
		catch (Exception e)
		{

		}
	}

	@Override
	public int hashCode()
	{
		// Equality and hash follow the path, so GalleryAdapter's set treats two tasks for the same
		// file as one; a task with a null path equals no other task.
		return path != null ? path.hashCode() : super.hashCode();
	}

	@Override
	public boolean equals(Object o)
	{
		if (o == null || !(o instanceof ThumbnailTask))
			return false;
		ThumbnailTask other = (ThumbnailTask) o;
		return (path != null && other.path != null && this.path.equals(other.path));
	}

}
