package com.calravan.angelina;

import android.content.Context;

public class Utils {
    /**
     * The recordings folder, relative to the external storage directory.
     */
    public static String getFolder(Context context) {
        return context.getString(R.string.folder_rekaman);
    }

    /**
     * Milliseconds the voice moves for one step of the voice offset bar.
     */
    public static int getSpeedSuara(Context context) {
        // KaraokeTest assumes 100 here: it expects the voice at the music position plus offset ×
        // 100 ms.
        return context.getResources().getInteger(R.integer.speed_suara);
    }
}
