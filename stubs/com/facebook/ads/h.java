// Stand-in for the ad network SDK's banner size: only the size the app asks for.
package com.facebook.ads;

public final class h {
    public static final h c = new h();

    private h() {
    }
}
