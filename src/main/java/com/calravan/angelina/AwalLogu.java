/*
 * Shows the logu_awal layout and, through Pindah, moves the user on to the CiboLogu screen.
 */
package com.calravan.angelina;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.startapp.android.publish.adsCommon.StartAppAd;

public class AwalLogu extends AppCompatActivity{
    private StartAppAd startAppAd = new StartAppAd(this);
    private boolean isClickedBackButton = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {super.onCreate(savedInstanceState);setContentView(R.layout.logu_awal);}
    /**
     * Takes a View so it can act as a click handler, and starts CiboLogu on top of this activity.
     */
    public void Pindah(View v) {Intent i = new Intent(AwalLogu.this, CiboLogu.class);startActivity(i);}
}
