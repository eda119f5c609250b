// Stand-in for the Cocos2d-x Lua bridge, which no registry serves: there is no Lua VM here, so
// each call and release is written to the Android log under the tag "Cocos2dxLuaJavaBridge",
// as "call <handle> <value>" and "release <handle>".
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxLuaJavaBridge {
    private static final String TAG = "Cocos2dxLuaJavaBridge";

    public static void callLuaFunctionWithString(int luaFunctionId, String value) {
        Log.i(TAG, "call " + luaFunctionId + " " + value);
    }

    public static void releaseLuaFunction(int luaFunctionId) {
        Log.i(TAG, "release " + luaFunctionId);
    }
}
