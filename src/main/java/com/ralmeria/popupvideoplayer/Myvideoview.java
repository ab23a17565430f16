/*
 * A VideoView subclass whose only addition is setSurfaceSize. Its three constructors pass straight
 * through to VideoView, so the view can be built in code or inflated from XML.
 */
package com.ralmeria.popupvideoplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

public class Myvideoview extends VideoView {

	public Myvideoview(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public Myvideoview(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public Myvideoview(Context context) {
		super(context);
	}

	/**
	 * 
	 * used to set Surfaceview sized for resize
	 * 
	 *********/
	public void setSurfaceSize(int width, int height) {
		// Fixes the surface buffer at width by height pixels. The system then scales that buffer
		// to the view's bounds instead of sizing it to match the view.
		getHolder().setFixedSize(width, height);
	}
}
