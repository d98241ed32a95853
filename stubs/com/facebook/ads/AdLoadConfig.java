// Stand-in for the ad service, which is not rebuilt here: no ad ever loads.
package com.facebook.ads;

/** What buildLoadAdConfig() gives: the listener that a load reports to. */
public class AdLoadConfig {
    private final Ad ad;
    private AdListener listener;

    AdLoadConfig(Ad ad) {
        this.ad = ad;
    }

    public AdLoadConfig withAdListener(AdListener listener) {
        this.listener = listener;
        return this;
    }

    public AdLoadConfig build() {
        return this;
    }

    /** Every load fails: the listener, if one was given, is told so. */
    void load() {
        if (listener != null) {
            listener.onError(ad, new AdError("No ad service in this build"));
        }
    }
}
