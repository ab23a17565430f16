/*
 * An activity with no layout that starts at most one popup service and then closes itself. It
 * checks each service's public static state field in turn. The first field holding its expected
 * value (100, 300, 500 or 1000) is moved to the next value, so resumeState 100 becomes 200, and
 * only that service is started.
 */
package com.ralmeria.popupvideoplayer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class MyServiceStart extends Activity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(VideoPopupService1.resumeState == 100)
		{
			VideoPopupService1.resumeState = 200;
			startService(new Intent(MyServiceStart.this,
					VideoPopupService1.class));
			
			
		}
		else if(VideoPopupService2.playState == 300)
		{
			VideoPopupService2.playState = 400;
			startService(new Intent(MyServiceStart.this,VideoPopupService2.class));
		}
		else if(VideoPopupService3.launchState == 500)
		{
			VideoPopupService3.launchState = 600;
			startService(new Intent(MyServiceStart.this,
					VideoPopupService3.class));
		}
		else if(VideoPopupService4.launchState == 1000)
		{
			VideoPopupService4.launchState = 2000;
			startService(new Intent(MyServiceStart.this,VideoPopupService4.class));
		}		
		// Runs in every branch, whether or not a service was started.
		finish();
	}
	
}
