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

@RunWith(RobolectricTestRunner.class)
public class MolTest {
    @Before
    public void launch() {
        Robolectric.buildActivity(SanGuoGame.class).setup();
    }

    /** Checks the lines Lua got for an unpaid answer and returns the result JSON. */
    private static JSONObject unpaidResult(int onBack, int onTime) throws Exception {
        List<String> lua = Lua.received(3, onBack, onTime);
        assertEquals("release " + onTime, lua.get(0));
        assertEquals("release " + onBack, lua.get(2));
        Thread.sleep(1200);
        assertEquals(lua, Lua.received(0, onBack, onTime));
        JSONObject result = new JSONObject(lua.get(1).substring(("call " + onBack + " ").length()));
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
        assertEquals(9, result.get("amount"));
    }

    @Test
    public void payWithRateReportsTheRate() throws Exception {
        Mol.payWithRate("secret", "app", "Gold", 1.5f, "RID2", "player", true, 21, 22);
        JSONObject result = unpaidResult(21, 22);
        assertEquals("RID2", result.getString("referenceId"));
        assertEquals("Gold", result.getString("virtualCurrencyName"));
        assertEquals(1.5, result.getDouble("virtualCurrencyRate"), 0);
    }

    @Test
    public void refusedPaymentKeepsPollingLua() throws Exception {
        Mol.payWithAmount("secret", "app", "MYR", 10, "", "player", false, 31, 32);
        assertEquals(List.of(), Lua.received(0, 31, 32));
        assertEquals(List.of("call 32 "), Lua.received(1, 31, 32));
    }

    @Test
    public void makeReferenceIdKeepsTheLow32BitsOfTheClock() {
        long before = System.currentTimeMillis() & 0xFFFFFFFFL;
        String id = Mol.makeReferenceId();
        long after = System.currentTimeMillis() & 0xFFFFFFFFL;
        assertTrue(id.startsWith("RID"));
        long time = Long.parseLong(id.substring(3));
        assertTrue(before <= time && time <= after);
    }
}
