// Stand-in for the Facebook SDK, whose AAR and its dependencies can't go on this build's class
// path: a social sign-in service is not rebuilt; it only keeps the context it is given.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private static Context applicationContext;

    public static synchronized void sdkInitialize(Context context) {
        applicationContext = context;
    }
}
