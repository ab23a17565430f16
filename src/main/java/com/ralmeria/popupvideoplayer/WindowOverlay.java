/*
 * Adds an invisible, zero-size window whose layout params request landscape orientation, and
 * removes it again; show must come before hide, and each instance holds one view.
 */
package com.ralmeria.popupvideoplayer;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.view.View;
import android.view.WindowManager;

public class WindowOverlay

{
	private final WindowManager windowManager;

	private final View overlayView;

	public WindowOverlay(Context context)
	{
		windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		overlayView = new View(context);
	}

	public void show()
	{
		windowManager.addView(overlayView, createLayoutParams());
		overlayView.setVisibility(View.VISIBLE);
	}

	public void hide()
	{
		windowManager.removeView(overlayView);
	}

	private WindowManager.LayoutParams createLayoutParams()
	{
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		
		// TYPE_TOAST with zero size, zero alpha and the not-touchable and not-focusable flags
		// keeps the window from being seen or taking input.
		params.type = WindowManager.LayoutParams.TYPE_TOAST;
		params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		params.width = 0;
		params.height = 0;
		params.format = PixelFormat.TRANSPARENT;
		params.alpha = 0f;
		params.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
		return params;
	}

}
