package com.jaeger.sdk;

import android.app.Activity;

import com.appsflyer.AppsFlyerLib;
import com.jaeger.sanguo.google.SanGuoGame;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * AppsFlyer tracking for the game and its Lua scripts.
 */
public class EventTracker {
    private static String appID;

    public static void setAppID(String id) {
        appID = id;
    }

    public static void startTracking(String devKey) {
        AppsFlyerLib.getInstance().setAppId(appID);
        AppsFlyerLib.getInstance().startTracking(((Activity) SanGuoGame.getContext()).getApplication(), devKey);
    }

    /**
     * eventJson's "eventName" names the event and its other keys are the event's values. JSON that
     * does not parse, or has no "eventName", sends nothing.
     */
    public static void trackEvent(String eventJson) {
        try {
            JSONObject event = new JSONObject(eventJson);
            String eventName = event.getString("eventName");
            event.remove("eventName");
            Map<String, Object> eventValues = new HashMap<>();
            for(Iterator<String> keys = event.keys(); keys.hasNext(); ) {
                String key = keys.next();
                eventValues.put(key, event.get(key));
            }
            AppsFlyerLib.getInstance().trackEvent(SanGuoGame.getContext(), eventName, eventValues);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
