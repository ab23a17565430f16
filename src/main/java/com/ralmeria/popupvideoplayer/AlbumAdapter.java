/*
 * List adapter that turns Album items into rows showing the album name and item count, reusing row
 * views through a holder stored as the view tag.
 */
package com.ralmeria.popupvideoplayer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class AlbumAdapter extends ArrayBaseAdapter<Album>
{
	private Context context;

	public AlbumAdapter(Context context)
	{
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		AlbumViewHolder holder;

		// A fresh row is inflated and its two text views are looked up once; a recycled row brings
		// its holder back through getTag, which was set at the end of the previous call.
		if (convertView == null)
		{
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			holder = new AlbumViewHolder();
			convertView = inflater.inflate(R.layout.list_item_gallery_album, null);
			holder.nameView = (TextView) convertView.findViewById(R.id.list_gallery_album_tv_albumname);
			holder.countView = (TextView) convertView.findViewById(R.id.list_gallery_album_tv_count);
		}
		else
		{
			holder = (AlbumViewHolder) convertView.getTag();
		}
		Album album = getItem(position);
		holder.nameView.setText(album.getName());
		holder.countView.setText(String.valueOf(album.getCount()));
		convertView.setTag(holder);
		return convertView;
	}

	private class AlbumViewHolder
	{
		private TextView nameView;
		private TextView countView;
	}
}
