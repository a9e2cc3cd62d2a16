package com.rs.waterdrinking.ads;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for the ad service, which is not rebuilt here: an interstitial is only logged and
 * counted, nothing is fetched or drawn.
 */
public final class AdService {
    private static int interstitialsShown;

    private AdService() {
    }

    public static void showInterstitial(Activity activity) {
        interstitialsShown++;
        Log.i("AdService", "interstitial shown over " + activity.getClass().getSimpleName());
    }

    public static int getInterstitialsShown() {
        return interstitialsShown;
    }
}
