package com.ralmeria.popupvideoplayer;

import android.app.Application;

import java.util.ArrayList;

/**
 * Application class holding process-wide static state: item lists, content endpoints, the store
 * link prefix, the font file and the selected video path.
 */
public class App extends Application
{
	public static ArrayList<MediaItem> leftItems;
	public static ArrayList<MediaItem> rightItems;
	
	public static String leftUrl = "http://content-server.example/2016/SamplePublisher/VideoPopUpPlayer/home_static_left.php";
	public static String rightUrl = "http://content-server.example/2016/SamplePublisher/VideoPopUpPlayer/home_static_right.php";
	/**
	 * The package name is appended to this to form the store link.
	 */
	public static String storeUrlPrefix = "https://play.google.com/store/apps/details?id=";

	public static String fontFileName = "Roboto-Regular.ttf";
	public static String selectedVideoPath;
}
