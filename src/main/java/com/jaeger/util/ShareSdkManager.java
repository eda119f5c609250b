package com.jaeger.util;

import android.os.Bundle;

/**
 * The game's one share manager; SanGuoGame forwards its pause, destroy and state saving here.
 */
public class ShareSdkManager {
    private static ShareSdkManager instance;

    public static synchronized ShareSdkManager getInstance() {
        if(instance == null) {
            instance = new ShareSdkManager();
        }
        return instance;
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }
}
