package com.calravan.angelina;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings: the ad unit ids from the string resources and the stored auto-record switch.
 */
public class Preferences {
    private final Context context;
    private final SharedPreferences sharedPreferences;

    public Preferences(Context context) {
        this.context = context;
        // KaraokeTest writes to the file "pengaturan" under the key "autorekam" to switch
        // auto-record on. Renaming either one leaves the switch off.
        sharedPreferences = context.getSharedPreferences("pengaturan", Context.MODE_PRIVATE);
    }

    public String getAdmobBannerId() {
        return context.getString(R.string.banner_id);
    }

    public String getAdmobInterstitialId() {
        return context.getString(R.string.interstial_id);
    }

    /**
     * Off unless it has been stored as on.
     */
    public boolean getAutoRekam() {
        return sharedPreferences.getBoolean("autorekam", false);
    }
}
