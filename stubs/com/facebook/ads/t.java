// Stand-in for the ad network SDK's native ad listener.
package com.facebook.ads;

public interface t {
    /** Loaded. */
    void a(b_2 ad);

    /** Failed to load. */
    void a(b_2 ad, d error);

    void b(b_2 ad);

    void c(b_2 ad);

    void d(b_2 ad);
}
