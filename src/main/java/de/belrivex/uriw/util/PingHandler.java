/*
 * Calls UrlandIW's ping every five seconds on an Android Handler bound to the thread that created
 * this object. startPing posts the self-rescheduling runnable once, guarded by started, and
 * stopPing removes it. immediatePing stops the timer, pings at once and restarts it, so the next
 * periodic ping comes a full five seconds later.
 */
package de.belrivex.uriw.util;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import de.belrivex.uriw.UrlandIW;

public class PingHandler {

    protected boolean started = false;
    protected Handler mHandler;
    private final UrlandIW app;

    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                UrlandIW.getInstance().ping();
            } catch (Exception e) {
                Log.e("Urland", e.getMessage(), e);
            }
            // Reposted after every run, failed pings included, so the loop continues until
            // stopPing removes it.
            mHandler.postDelayed(mRunnable, 5000);
        }
    };

    public PingHandler(UrlandIW app) {
        this.app = app;
        mHandler = new Handler();
    }

    public void immediatePing(Context ctx) {
        stopPing();

        // An exception here is not caught, so startPing below would not run and the timer would
        // stay stopped.
        UrlandIW.getInstance().ping();

        startPing();
    }

    public void startPing() {
        if (!started) {
            started = true;
            mHandler.postDelayed(mRunnable, 5000);
        }
    }

    public void stopPing() {
        if (started) {
            started = false;
            mHandler.removeCallbacks(mRunnable);
        }
    }
}
