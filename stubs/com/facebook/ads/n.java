// Stand-in for the ad network SDK's interstitial listener: the native ad listener's callbacks
// plus e.
package com.facebook.ads;

public interface n extends t {
    void e(b_2 ad);
}
