package com.jaeger.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Holds the game activity for the bridges; SanGuoGame forwards its lifecycle callbacks here.
 */
public class Util {
    private static Context context;
    private static Activity instance;
    private static Bundle savedInstanceState;

    public static void setContextAndInstance(Context context, Activity instance, Bundle savedInstanceState) {
        Util.context = context;
        Util.instance = instance;
        Util.savedInstanceState = savedInstanceState;
    }

    public static void onStart() {
    }

    public static void onRestart() {
    }

    public static void onResume() {
    }

    public static void onPause() {
    }

    public static void onStop() {
    }

    /**
     * Lets go of what Util holds, before SanGuoGame ends the process.
     */
    public static void onDestroy() {
        context = null;
        instance = null;
        savedInstanceState = null;
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public static void onBackPressed() {
    }
}
