// Stand-in for the ad service, which is not rebuilt here: no ad ever loads.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

/** Where the banner would be: as no ad loads, it takes no room. */
public class AdView extends View implements Ad {
    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        setVisibility(GONE);
    }

    public AdLoadConfig buildLoadAdConfig() {
        return new AdLoadConfig(this);
    }

    public void loadAd() {
    }
}
