/*
 * A VideoView whose three constructors cover creation from code and from XML, with one extra call
 * to fix the surface size.
 */
package com.ralmeria.popupvideoplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

public class Vodview extends VideoView{

	
	public Vodview(Context context) {
		super(context);
	}

	public Vodview(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public Vodview(Context context, AttributeSet attrs, int defStyle) {
		super(context,attrs,defStyle);
	}

	public void setSurfaceSize(int width, int height) {
		// this forces surfaceView to resize
		getHolder().setFixedSize(width, height);
	}
	
}
