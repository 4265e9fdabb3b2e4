package com.jalnedex;

import android.app.Activity;
import android.os.Bundle;

import com.jalnedex.util.AppData;

/** Launcher activity: loads the game's native library, shows the splash and starts the login. */
public class SplashActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        System.loadLibrary("jalnedex");
        setContentView(R.layout.splash_layout);
        // AppData is filled before the login starts, because the login check sends these values.
        AppData.getInstance().init(this);
        PlatformLoginUtil.getInstance().login(this);
    }
}
