/*
 * Queues an intent as JobIntentService work and, when that work is handled, starts the service the
 * intent names, as a foreground service on Android O and later. enqueueWork must run first,
 * because it stores the context that onHandleWork uses.
 */
package com.pelmerex.android.service;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

public class GeoQJobIntentService extends JobIntentService {
    private static final String TAG = "GeoQ";
    public static final int JOB_ID = 1;
    private static Context _context;

    public static void enqueueWork(Context ctx, Intent intent) {
        Log.d(TAG, "enqueueWork");

        // Static, so each call replaces the context used by all later handled work.
        _context = ctx;

        enqueueWork(ctx, GeoQJobIntentService.class, JOB_ID, intent);
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        try {
            if (_context != null && intent != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    _context.startForegroundService(intent);
                } else {
                    _context.startService(intent);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
