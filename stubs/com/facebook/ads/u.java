// Stand-in for the ad network SDK's native ad view: a loaded native ad never arrives, so the
// view is plain.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public final class u {
    public enum a_2 {
        HEIGHT_300
    }

    private u() {
    }

    public static View a(Context context, r ad, a_2 type) {
        return new View(context);
    }
}
