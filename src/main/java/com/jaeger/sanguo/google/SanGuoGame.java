/*
 * Boots the Cocos2d-x Lua game activity. On creation it loads the native engine library, sets up
 * Facebook, Util and the event tracker, and sends an Install event only on the first launch. Each
 * lifecycle callback runs the super method and then forwards to Util and, for some,
 * ShareSdkManager. Activity results also go to Iab so that its purchase flow can finish, and
 * destroying the activity ends the whole process.
 */
package com.jaeger.sanguo.google;

import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import com.facebook.FacebookSdk;
import com.jaeger.sdk.EventTracker;
import com.jaeger.sdk.Iab;
import com.jaeger.util.ShareSdkManager;
import com.jaeger.util.Util;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONException;
import org.json.JSONObject;

public class SanGuoGame extends Cocos2dxActivity {
	static {
        // Runs once when the class loads, before onCreate, so the native Lua engine code is
        // present when Cocos2dxActivity starts the engine.
        System.loadLibrary("cocos2dlua");
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        FacebookSdk.sdkInitialize(getApplicationContext());

        //util
        Util.setContextAndInstance(this, this, savedInstanceState);

        //EventTracker
        EventTracker.setAppID(getString(R.string.appsflyer_app_id));
        EventTracker.startTracking(getString(R.string.appsflyer_app_key));

        // The flag is stored through Cocos2dxHelper and set only after trackEvent. Install is
        // therefore sent on the first launch and skipped on every later launch while the stored
        // data survives.
        boolean launched = Cocos2dxHelper.getBoolForKey("launched", false);
        if(!launched) {
            JSONObject jsEvent = new JSONObject();
            try {
                jsEvent.put("eventName", "Install");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            EventTracker.trackEvent(jsEvent.toString());
            Cocos2dxHelper.setBoolForKey("launched", true);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Util.onDestroy();
        ShareSdkManager.getInstance().onDestroy();
        // Runs after Util and ShareSdkManager clean up, and ends the process so the next launch
        // starts with fresh static state and a new engine.
        System.exit(0);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Util.onPause();
        ShareSdkManager.getInstance().onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        Util.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Util.onResume();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Util.onRestart();
    }

    @Override
    protected void onStart() {
        super.onStart();
        Util.onStart();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        ShareSdkManager.getInstance().onSaveInstanceState(outState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Util.onActivityResult(requestCode, resultCode, data);
        // Both receivers get every result; the request code 10001 from Iab's purchase flow must
        // reach its helper here for a purchase to complete.
        Iab.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Util sees the back press before the default handling, which may finish the activity.
        Util.onBackPressed();
        super.onBackPressed();
    }

    @Override
    public Cocos2dxGLSurfaceView onCreateGLSurfaceView() {
        return new LuaGLSurfaceView(this);
    }
}
