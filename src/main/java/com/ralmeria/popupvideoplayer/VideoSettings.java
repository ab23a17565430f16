/*
 * Stores the multiple-view, shuffle and log flags in the private videosettings SharedPreferences
 * file; getInstance lazily creates one instance that later getInstance calls return.
 */
package com.ralmeria.popupvideoplayer;

import android.content.Context;
import android.content.SharedPreferences;

public class VideoSettings {

	private  SharedPreferences preferences;
	private  SharedPreferences.Editor editor;
	
	private  String prefsName = "videosettings";
	private  String logFlagKey = "log_flag";
	private  String multipleViewKey = "multipleview";
	private  String shuffleKey = "shuffle";
	
	private static VideoSettings instance = null;
	
	public VideoSettings(Context context) {
		
		preferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		editor = preferences.edit();
		
	}
	
	public static VideoSettings getInstance(Context context){
		
		if(instance == null){
			
			// Only the first caller's context is used; later contexts are ignored.
			instance = new VideoSettings(context);
		}
		
		return instance;
	}
	
	public void setMultipleViewEnabled(boolean enable){
		
		// commit writes synchronously before returning.
		editor.putBoolean(multipleViewKey, enable).commit();
	}
	
	public boolean isMultipleViewEnabled(){
		
		// Both toggles read true when never set; the log flag defaults to false.
		return preferences.getBoolean(multipleViewKey, true);
	}
	
public void setShuffleEnabled(boolean enable){
		
		editor.putBoolean(shuffleKey, enable).commit();
		
	}
	
	public boolean isShuffleEnabled(){
		
		return preferences.getBoolean(shuffleKey, true);
	}
	
	public boolean isLogEnabled() {
		return preferences.getBoolean(logFlagKey, false);
	}
}
