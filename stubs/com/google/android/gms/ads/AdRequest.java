/*
 * The builder ignores addTestDevice's id, unlike the ads SDK, which marks that device to receive
 * test ads.
 */
package com.google.android.gms.ads;

/**
 * Stand-in for the ads SDK's request, which can't be had here: it asks for nothing.
 */
public final class AdRequest {
    private AdRequest() {
    }

    public static final class Builder {
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
