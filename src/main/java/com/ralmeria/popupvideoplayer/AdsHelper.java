/*
 * Static wrappers over the StartApp ad SDK: initialising it with fixed ids, showing an
 * interstitial, and adding a banner to a layout.
 */
package com.ralmeria.popupvideoplayer;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.startapp.android.publish.ads.banner.Banner;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;

public class AdsHelper
{
	public static void initAds(Context context)
	{
		StartAppSDK.init(context, "YOUR_DEVELOPER_ID", "YOUR_APP_ID");
	}

	public static void showInterstitial(Context context)
	{
		StartAppAd.showAd(context);
	}

	public static void addBanner(Context context, View view, int resID)
	{
		// The view must contain a RelativeLayout with this id, or the cast or addView fails; each
		// call adds another banner, centered horizontally at its natural size.
		RelativeLayout layout = (RelativeLayout) view.findViewById(resID);
		Banner banner = new Banner(context);
		RelativeLayout.LayoutParams adsFrameParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		adsFrameParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		layout.addView(banner, adsFrameParams);
	}
}
