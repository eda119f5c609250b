/*
 * Launches SanGuoGame under Robolectric and reads the log lines written under the tag "AppsFlyer"
 * to check what was tracked; ShadowLog keeps lines across launches within one test, which the
 * install check relies on.
 */
package com.jaeger.sanguo.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.view.WindowManager;

import com.jaeger.sdk.EventTracker;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SanGuoGameTest {
    /** What the AppsFlyer stand-in was handed. */
    private static List<String> tracked() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AppsFlyer")) {
            messages.add(item.msg);
        }
        return messages;
    }

    @Test
    public void launchShowsTheLuaViewAndTracksInstallOnce() {
        ActivityController<SanGuoGame> controller = Robolectric.buildActivity(SanGuoGame.class).setup();
        SanGuoGame game = controller.get();
        assertNotEquals(0, game.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        ViewGroup content = game.findViewById(android.R.id.content);
        assertTrue(content.getChildAt(0) instanceof LuaGLSurfaceView);
        // Pausing and resuming must add no AppsFlyer lines, since the expected list has none
        // between the two launches.
        controller.pause().resume();

        Robolectric.buildActivity(SanGuoGame.class).setup();
        // The second launch repeats setAppId and startTracking but sends no second Install event.
        assertEquals(List.of("setAppId ", "startTracking com.jaeger.sanguo.google ", "trackEvent Install {}",
                "setAppId ", "startTracking com.jaeger.sanguo.google "), tracked());
    }

    @Test
    public void trackEventSendsItsValuesAndNothingForBadJson() {
        Robolectric.buildActivity(SanGuoGame.class).setup();
        // Clearing after launch leaves only the lines from the three trackEvent calls.
        ShadowLog.clear();
        EventTracker.trackEvent("{\"eventName\":\"af_purchase\",\"af_revenue\":5}");
        EventTracker.trackEvent("{\"af_revenue\":5}");
        EventTracker.trackEvent("not json");
        // Only the first call parses and has an eventName, so one line is expected, with the
        // remaining key printed as a map.
        assertEquals(List.of("trackEvent af_purchase {af_revenue=5}"), tracked());
    }
}
