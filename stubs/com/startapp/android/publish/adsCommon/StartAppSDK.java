// Stand-in for the StartApp ad SDK's setup: no ad network is reachable, so there is nothing
// to set up.
package com.startapp.android.publish.adsCommon;

import android.content.Context;

public final class StartAppSDK {
    private StartAppSDK() {
    }

    public static void init(Context context, String developerId, String appId) {
    }
}
