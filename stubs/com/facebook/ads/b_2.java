// Stand-in for the ad network SDK's ad type: the common type that listeners receive.
package com.facebook.ads;

public interface b_2 {
}
