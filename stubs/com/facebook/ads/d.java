// Stand-in for the ad network SDK's ad error: carries a message describing why a load failed.
package com.facebook.ads;

public class d {
    private final String message;

    public d(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return message;
    }
}
