/*
 * Helpers that build MediaItem lists from a media cursor and format a file's duration as a short
 * clock string for the gallery.
 */
package com.ralmeria.popupvideoplayer;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MediaUtils
{
	/**
	 * Column 0 must be the id and column 1 the file path. The date is the file's last-modified
	 * time. The cursor is closed, with rows or without.
	 */
	public static List<MediaItem> loadMediaList(Cursor cursor, MediaType mediaType)
	{
		List<MediaItem> mediaList = new ArrayList<MediaItem>();

		// A null cursor yields an empty list.
		if (cursor != null)
		{
			if (cursor.moveToFirst())
			{
				do
				{
					String dataPath = cursor.getString(1);
					MediaItem media = new MediaItem(cursor.getInt(0), dataPath, mediaType, getLastModified(dataPath));
					mediaList.add(media);
				}
				while (cursor.moveToNext());
			}
			cursor.close();
		}

		return mediaList;
	}
	
	private static long getLastModified(String dataPath)
	{
		// File.lastModified gives 0 when the file is missing or unreadable, so such items sort
		// last.
		return (new File(dataPath)).lastModified();
	}
	


	@SuppressLint("NewApi")
	public static String getDurationMark(String path, MediaMetadataRetriever retriever)
	{
		// Any failure from setDataSource, parsing or formatting leaves this fallback as the
		// result.
		String durationMark = "?:??";
		try
		{
			retriever.setDataSource(path);
			String time = null;
			try
			{
				Log.e("file", path);
				time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
			}
			catch (Exception e)
			{
				Log.e("getDurationMark", e.toString());
			}

			// Missing or empty metadata counts as zero, giving "00:00".
			if (time == null)
			{
				time = "0";
			}
			else if (time.isEmpty())
			{
				time = "0";
			}

			// Milliseconds are truncated to whole seconds; 3725000 gives 3725 s, so 1 hour, 2
			// minutes, 5 seconds and "1:02:05", while 65000 gives "01:05" with no hour part.
			int timeInMillis = Integer.parseInt(time);
			timeInMillis = timeInMillis / 1000;
			int hours = timeInMillis / 3600;
			int minutes = (timeInMillis % 3600) / 60;
			int seconds = timeInMillis % 60;

			StringBuilder sb = new StringBuilder();

			if(hours > 0){
				sb.append(hours).append(":");
			}
			if (minutes < 10)
				sb.append("0").append(minutes);
			else
				sb.append(minutes);
			sb.append(":");
			if (seconds < 10)
				sb.append("0").append(seconds);
			else
				sb.append(seconds);

			durationMark = sb.toString();
		}
		catch (Exception e)
		{
			Log.e("getDurationMark", e.toString());
		}

		return durationMark;
	}
	
	
}
