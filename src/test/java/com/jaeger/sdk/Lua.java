package com.jaeger.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.robolectric.shadows.ShadowLog;

/** Reads what Lua received: the Lua bridge stand-in's log lines for some handles. */
final class Lua {
    /** Runs main-thread work, for up to five seconds, until count lines for the handles are there.
     * A count of 0 reads what is there now. */
    static List<String> received(int count, Integer... handles) throws InterruptedException {
        List<String> lines = new ArrayList<>();
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            lines.clear();
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Cocos2dxLuaJavaBridge")) {
                if (Arrays.asList(handles).contains(Integer.valueOf(item.msg.split(" ")[1]))) {
                    lines.add(item.msg);
                }
            }
            if (lines.size() >= count) {
                break;
            }
            Thread.sleep(10);
        }
        return lines;
    }
}
