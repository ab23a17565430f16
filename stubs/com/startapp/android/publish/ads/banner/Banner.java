// Stand-in for the StartApp ad SDK's banner: no ad network is reachable, so it stays empty
// (an empty LinearLayout takes no room under wrap_content).
package com.startapp.android.publish.ads.banner;

import android.content.Context;
import android.widget.LinearLayout;

public class Banner extends LinearLayout {
    public Banner(Context context) {
        super(context);
    }
}
