/*
 * Creates an instance of the ads library class l with the given context and a string id, registers
 * a listener on it, calls a() on it, and keeps the context in appContext; each call replaces the
 * static interstitialAd.
 */
package com.ralmeria.popupvideoplayer;

import android.content.Context;

public class InterstitialManager {
	
	public static com.facebook.ads.l interstitialAd;
	public static Context appContext;

	public static void loadInterstitial(final Context context) {
		interstitialAd = new com.facebook.ads.l(context, "YOUR_FB_PLACEMENT_ID");
        interstitialAd.a(new com.facebook.ads.n() {
            @Override
            public void a(com.facebook.ads.b_2 ad, com.facebook.ads.d adError) {
            	
            	// Passes the context captured from this call, not appContext, to
            	// AdsHelper.showInterstitial.
            	AdsHelper.showInterstitial(context);

            }

            @Override
            public void a(com.facebook.ads.b_2 ad) {
                // Show the ad when it's done loading.
                interstitialAd.b();
            }

            @Override
            public void b(com.facebook.ads.b_2 ad) {
            }

            @Override
            public void c(com.facebook.ads.b_2 ad) {
            }

            @Override
            public void d(com.facebook.ads.b_2 ad) {
            }

			@Override
			public void e(com.facebook.ads.b_2 ad) {
			}
        });
        
        // Load the ad
        interstitialAd.a();


		appContext = context;
	}
	
	

}
