// Stand-in for the StartApp ad SDK's interstitial: no ad network is reachable, so nothing is shown;
// it logs that under the tag "StartAppAd".
package com.startapp.android.publish.adsCommon;

import android.content.Context;
import android.util.Log;

public final class StartAppAd {
    private StartAppAd() {
    }

    public static void showAd(Context context) {
        Log.i("StartAppAd", "no ad network: nothing to show");
    }
}
