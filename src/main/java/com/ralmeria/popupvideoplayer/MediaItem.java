/*
 * One media file found by a query: its id, path, kind and last-modified date, ordered newest
 * first.
 */
package com.ralmeria.popupvideoplayer;

public class MediaItem implements Comparable
{
	@Override
	public int compareTo(Object object)
	{
		MediaItem other = (MediaItem) object;
		return compareDate(other);
	}
	int id;

	String path;

	MediaType type;

	Long date;

	public MediaItem(int id, String path, MediaType type, long date)
	{
		this.id = id;
		this.path = path;
		this.type = type;
		this.date = date;
	}

	public MediaType getType()
	{
		return type;
	}

	public String getPath()
	{
		return path;
	}
	
	/**
	 * Reversed comparison: with this date 100 and other 200, the result is positive, so this item
	 * sorts after the newer one.
	 */
	public int compareDate(MediaItem other) {
		return other.date.compareTo(this.date);
	}


}
