// Stand-in for the StartApp ad SDK's interstitial: no ad network is reachable, so nothing is shown.
package com.startapp.android.publish.adsCommon;

import android.content.Context;

public final class StartAppAd {
    private StartAppAd() {
    }

    public static void showAd(Context context) {
    }
}
