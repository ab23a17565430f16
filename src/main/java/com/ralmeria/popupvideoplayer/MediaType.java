/*
 * Media kinds; ThumbnailTask loads PHOTO as an image and any other kind as video.
 */
package com.ralmeria.popupvideoplayer;

public enum MediaType
{
	VIDEO, PHOTO, AUDIO
}
