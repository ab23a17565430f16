// Stand-in for the ad network SDK's native ad: no network is reachable, so loading reports a
// failure to the listener.
package com.facebook.ads;

import android.content.Context;

public class r implements b_2 {
    private t listener;

    public r(Context context, String placementId) {
    }

    public void a(t listener) {
        this.listener = listener;
    }

    /** Load: fails at once. */
    public void j() {
        if (listener != null) {
            listener.a(this, new d("No ad network available"));
        }
    }
}
