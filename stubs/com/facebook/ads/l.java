// Stand-in for the ad network SDK's interstitial ad: no network is reachable, so loading reports
// a failure to the listener and there is never anything to show.
package com.facebook.ads;

import android.content.Context;

public class l implements b_2 {
    private n listener;

    public l(Context context, String placementId) {
    }

    public void a(n listener) {
        this.listener = listener;
    }

    /** Load: fails at once. */
    public void a() {
        if (listener != null) {
            listener.a(this, new d("No ad network available"));
        }
    }

    /** Show: nothing was loaded. */
    public void b() {
    }
}
