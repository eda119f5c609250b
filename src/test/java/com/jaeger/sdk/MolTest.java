/*
 * Runs Mol's payment calls after launching SanGuoGame and checks what Lua gets for each pair of
 * handles: the time handle is called empty and released, then the back handle gets the result JSON
 * and is released. Each test waits in real time, because the calls finish on threads of their own.
 */
package com.jaeger.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jaeger.sanguo.google.SanGuoGame;

import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MolTest {
    @Before
    public void launch() {
        Robolectric.buildActivity(SanGuoGame.class).setup();
    }

    /** Checks the lines Lua got for an unpaid answer that came after the first poll and returns
     * the result JSON. Polling reaches Lua on the GL thread only, and stops before the result. */
    private static JSONObject unpaidResult(int onBack, int onTime) throws Exception {
        // Nothing may be logged for Lua while the main looper is left idle, even 1.5 seconds in.
        Thread.sleep(1500);
        assertEquals(List.of(), ShadowLog.getLogsForTag("Cocos2dxLuaJavaBridge"));
        List<String> lua = Lua.received(4, onBack, onTime);
        assertEquals(List.of("call " + onTime + " ", "release " + onTime), lua.subList(0, 2));
        assertEquals("release " + onBack, lua.get(3));
        // The result JSON is the third line after its "call <onBack> " prefix.
        JSONObject result = new JSONObject(lua.get(2).substring(("call " + onBack + " ").length()));
        assertEquals("NOT_PAID", result.getString("paymentStatus"));
        assertEquals("player", result.getString("customerId"));
        assertTrue(result.getBoolean("testMode"));
        return result;
    }

    @Test
    public void payWithAmountReportsTheTruncatedAmount() throws Exception {
        Mol.payWithAmount("secret", "app", "MYR", 9.99f, "RID1", "player", true, 11, 12);
        JSONObject result = unpaidResult(11, 12);
        assertEquals("RID1", result.getString("referenceId"));
        assertEquals("MYR", result.getString("currencyCode"));
        // 9.99f arrives as the integer 9, the fraction dropped.
        assertEquals(9, result.get("amount"));
    }

    @Test
    public void payWithRateReportsTheRate() throws Exception {
        Mol.payWithRate("secret", "app", "Gold", 1.5f, "RID2", "player", true, 21, 22);
        JSONObject result = unpaidResult(21, 22);
        assertEquals("RID2", result.getString("referenceId"));
        assertEquals("Gold", result.getString("virtualCurrencyName"));
        // 1.5 is exact as a float, so the delta can be 0.
        assertEquals(1.5, result.getDouble("virtualCurrencyRate"), 0);
    }

    @Test
    public void refusedPaymentStopsPollingLua() throws Exception {
        Mol.payWithAmount("secret", "app", "MYR", 10, "", "player", false, 31, 32);
        Thread.sleep(1500);
        // A count of 0 idles the main looper once and returns; no line for either handle may be
        // there.
        assertEquals(List.of(), Lua.received(0, 31, 32));
    }

    @Test
    public void makeReferenceIdKeepsTheLow32BitsOfTheClock() {
        // Only the low 32 bits are kept: at 0x100000005 ms the id would be RID5, and before and
        // after bracket the id's value.
        long before = System.currentTimeMillis() & 0xFFFFFFFFL;
        String id = Mol.makeReferenceId();
        long after = System.currentTimeMillis() & 0xFFFFFFFFL;
        assertTrue(id.startsWith("RID"));
        long time = Long.parseLong(id.substring(3));
        assertTrue(before <= time && time <= after);
    }
}
