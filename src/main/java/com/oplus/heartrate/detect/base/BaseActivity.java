package com.oplus.heartrate.detect.base;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the app's screens. Each screen sets its COUIToolbar as the support action bar.
 */
public class BaseActivity extends AppCompatActivity {
}
