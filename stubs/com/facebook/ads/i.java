// Stand-in for the ad network SDK's banner view: no network is reachable, so it stays empty
// (an empty LinearLayout takes no room under wrap_content).
package com.facebook.ads;

import android.content.Context;
import android.widget.LinearLayout;

public class i extends LinearLayout {
    public i(Context context, String placementId, h size) {
        super(context);
    }

    /** Load: nothing to fetch, the banner stays empty. */
    public void a() {
    }

    /** Destroy: nothing is held. */
    public void b() {
    }
}
