/*
 * Process-wide setup run once when the application is created. It stores the application context
 * in a static field for getContext, then initializes the shared-preference helper, the database
 * manager and the tracking library with it. getContext returns null until onCreate has run.
 */
package com.oplus.heartrate.detect;

import android.app.Application;
import android.content.Context;

import com.oplus.heartrate.detect.db.DBManager;
import com.oplus.heartrate.detect.db.SharedPrefHelper;
import com.oplus.statistics.OplusTrack;

public class HeartRateApplication extends Application {
    public static final String TAG = "HeartRateApplication";
    private static Context mApplicationContext;

    @Override
    public void onCreate() {
        super.onCreate();
        HeartRateApplication.setApplicationContextStatic(getApplicationContext());
        SharedPrefHelper.init(getApplicationContext());
        DBManager.init(getApplicationContext());
        OplusTrack.init(getApplicationContext());
    }

    public static void setApplicationContextStatic(Context context) {
        mApplicationContext = context;
    }

    public static Context getContext() {
        return mApplicationContext;
    }
}
