// Stand-in for the StartApp ad SDK (ad services are not rebuilt): it shows nothing.
package com.startapp.android.publish.adsCommon;

import android.content.Context;

public class StartAppAd {
    public StartAppAd(Context context) {
    }
}
